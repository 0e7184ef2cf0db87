/*
 * Renders a NOT node of a clause tree as NOT placed before the SQL of its first child.
 */
package RenvaVio;

/**
 * NOT in a clause tree.
 */
class NotConditionNode extends ExpressionNode {
    public NotConditionNode(NotCondition condition, QueryNode parent, Join join, boolean isSearch) {
        super(parent, isSearch);
    }

    @Override
    public String toSql() {
        return "NOT " + childSql(0);
    }
}
