/*
 * Clause-tree node for a subquery of several columns; it hands the subquery and its context to
 * SubqueryNode.
 */
package RenvaVio;

/**
 * A subquery of several columns compared with a row, in a clause tree.
 */
class RowSubqueryNode extends SubqueryNode {
    public RowSubqueryNode(SubqueryExpression subquery, String columnName, QueryNode parent, boolean isSearch,
            QueryContext context, NameResolver names, int columnCount) {
        super(subquery, columnName, parent, isSearch, context, names);
    }
}
