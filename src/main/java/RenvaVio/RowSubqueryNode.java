package RenvaVio;

/**
 * A subquery of several columns compared with a row, in a clause tree.
 */
class RowSubqueryNode extends SubqueryNode {
    private final int columnCount;

    public RowSubqueryNode(SubqueryExpression subquery, String columnName, QueryNode parent, boolean isSearch,
            QueryContext context, NameResolver names, int columnCount) {
        super(subquery, columnName, parent, isSearch, context, names);
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }
}
