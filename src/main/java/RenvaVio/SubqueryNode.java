/*
 * Places a subquery value in a clause tree under its parent node; its SQL is the subquery's own
 * text, parentheses included.
 */
package RenvaVio;

/**
 * A subquery used as a value, in a clause tree.
 */
class SubqueryNode extends ExpressionNode {
    protected final SubqueryExpression subquery;

    public SubqueryNode(SubqueryExpression subquery, String columnName, QueryNode parent, boolean isSearch,
            QueryContext context, NameResolver names) {
        super(parent);
        this.subquery = subquery;
    }

    @Override
    public String toSql() {
        return subquery.toString();
    }
}
