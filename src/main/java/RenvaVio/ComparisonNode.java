/*
 * A clause-tree node for a ComparisonCondition. Its child 0 is the left operand and child 1 the
 * right, set through setLeft and setRight; the SQL joins them with the condition's operator.
 */
package RenvaVio;

/**
 * A comparison in a clause tree.
 */
class ComparisonNode extends ExpressionNode {
    private final ComparisonCondition condition;

    public ComparisonNode(ComparisonCondition condition, QueryNode parent, Join join, boolean isSearch) {
        super(parent, isSearch);
        this.condition = condition;
    }

    public void setLeft(ExpressionNode node) {
        setChild(0, node);
    }

    public void setRight(ExpressionNode node) {
        setChild(1, node);
    }

    /** True when both sides are single values (=, <>, <, ...), not a list or a pattern. */
    public boolean isValueComparison() {
        // NOT IN ends with IN, NOT LIKE ends with LIKE, and IS NOT NULL starts with IS, so all of
        // them give false; <= and <> give true.
        String op = condition.getOperator();
        return !op.endsWith("IN") && !op.endsWith("LIKE") && !op.startsWith("IS");
    }

    @Override
    public String toSql() {
        return childSql(0) + " " + condition.getOperator() + " " + childSql(1);
    }
}
