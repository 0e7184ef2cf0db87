/*
 * Clause-tree node for a subquery of one column; it passes its arguments unchanged to
 * SubqueryNode.
 */
package RenvaVio;

/**
 * A subquery of one column compared with a value, in a clause tree.
 */
class ScalarSubqueryNode extends SubqueryNode {
    public ScalarSubqueryNode(SubqueryExpression subquery, String columnName, QueryNode parent, boolean isSearch,
            QueryContext context, NameResolver names) {
        super(subquery, columnName, parent, isSearch, context, names);
    }
}
