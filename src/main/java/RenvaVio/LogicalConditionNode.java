/*
 * Mirrors a LogicalCondition in a clause tree, with the operand nodes as children 0 and 1.
 */
package RenvaVio;

/**
 * AND or OR in a clause tree.
 */
class LogicalConditionNode extends ExpressionNode {
    private final LogicalCondition condition;

    public LogicalConditionNode(LogicalCondition condition, QueryNode parent, Join join, boolean isSearch) {
        super(parent, isSearch);
        this.condition = condition;
    }

    public void setLeft(ExpressionNode node) {
        setChild(0, node);
    }

    public void setRight(ExpressionNode node) {
        setChild(1, node);
    }

    @Override
    public String toSql() {
        // Prints children 0 and 1, which setLeft and setRight set, around the upper-cased operator
        // name, inside parentheses.
        return "(" + childSql(0) + " " + condition.getOperator().name().toUpperCase() + " " + childSql(1) + ")";
    }
}
