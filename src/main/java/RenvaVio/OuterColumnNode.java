/*
 * A subquery expression node that reads a column of a table from the outer statement.
 */
package RenvaVio;

/**
 * A column of a subquery that reads a table of the outer statement.
 */
class OuterColumnNode extends ExpressionNode {
    private final ColumnNode column;

    public OuterColumnNode(ColumnNode column) {
        // Takes the column's parent as its own, so it sits where the column sat.
        super(column.getParent());
        this.column = column;
    }

    public ColumnNode getColumn() {
        return column;
    }

    @Override
    public String toSql() {
        // Prints as the column itself.
        return column.toSql();
    }
}
