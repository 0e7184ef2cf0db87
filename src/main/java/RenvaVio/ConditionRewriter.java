/*
 * Walks a WHERE tree and rebuilds only the AND, OR and NOT nodes whose operands changed. Any other
 * node is returned as it is, so a subclass overrides rewrite to replace leaves and calls back up
 * for the logical nodes. rewriteWhere stores the statement first so that an override can read it.
 */
package RenvaVio;

/**
 * Rewrites the conditions of a statement's WHERE: rewrite(condition) is called for the whole
 * condition and, through this class, for each operand of its AND, OR and NOT. The statement stays
 * as it is; the rewritten condition is a new tree where anything changed.
 */
abstract class ConditionRewriter {
    /** The statement whose WHERE is rewritten. */
    protected SelectStatement query;

    /** The statement's WHERE rewritten; null when it has none. */
    public SearchCondition rewriteWhere(SelectStatement query) throws Exception {
        // The statement is stored before the walk begins, so every rewrite call during the walk
        // can read it.
        this.query = query;
        return query.getWhere() == null ? null : rewrite(query.getWhere());
    }

    protected SearchCondition rewrite(SearchCondition condition) throws Exception {
        if (condition instanceof LogicalCondition) {
            LogicalCondition c = (LogicalCondition) condition;
            // The left operand is rewritten before the right, which matters to an override that
            // has side effects.
            SearchCondition l = rewrite((SearchCondition) c.getLeft()), r = rewrite((SearchCondition) c.getRight());
            // The identity check keeps the original node when neither operand changed, so
            // unchanged subtrees are shared, not copied.
            return l == c.getLeft() && r == c.getRight() ? c : new LogicalCondition(l, c.getOperator(), r);
        }
        if (condition instanceof NotCondition) {
            SearchCondition operand = rewrite((SearchCondition) ((NotCondition) condition).getOperand());
            return operand == ((NotCondition) condition).getOperand() ? condition : new NotCondition(operand);
        }
        // A comparison or any other leaf comes back unchanged at this level.
        return condition;
    }
}
