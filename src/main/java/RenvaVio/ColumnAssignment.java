/*
 * Holds the column name and the value expression of one SET item, printed as "column = value".
 */
package RenvaVio;

/**
 * column = value, in the SET list of an UPDATE.
 */
class ColumnAssignment extends SqlNode {
    private final String column;
    private final Expression value;

    public ColumnAssignment(String column, Expression value) {
        this.column = column;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public Expression getValue() {
        return value;
    }

    @Override
    public String toString() {
        return column + " = " + value;
    }
}
