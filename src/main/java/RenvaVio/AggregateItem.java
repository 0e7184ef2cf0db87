/*
 * Wraps the node it computes and answers for it: isSameAs and toSql both go to that node, so
 * matching and the SQL text follow the wrapped expression.
 */
package RenvaVio;

/**
 * An expression that a batch of rows computes once per group (a grouping key or an aggregate). In
 * a clause tree it takes the place of the leaves that are the same expression, which then read the
 * group's value. The base item keeps nothing between the runs of a plan: prepare and close have
 * nothing to do for it.
 */
class AggregateItem extends ExpressionNode {
    /**
     * The expression this item computes. It is set once and never replaced.
     */
    private final QueryNode expression;

    public AggregateItem(QueryNode expression) {
        // Passes a null parent, and the cast selects ExpressionNode's QueryNode constructor.
        super((QueryNode) null);
        this.expression = expression;
    }

    /** Readies the item for a run of the plan. */
    public void prepare(QueryPlan plan) throws Exception {
    }

    /** Ends the item's part in a run of the plan. */
    public void close(QueryPlan plan) throws Exception {
    }

    /** True for a node that is the same expression as the one the item computes. */
    @Override
    public boolean isSameAs(QueryNode other) {
        return expression.isSameAs(other);
    }

    @Override
    public String toSql() {
        return expression.toSql();
    }
}
