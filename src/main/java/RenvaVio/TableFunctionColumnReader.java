/*
 * Adapts a table function to the ColumnReader interface: every read asks the function for the
 * column's value in its current row, so the values follow the function's advance and reset calls.
 */
package RenvaVio;

/**
 * Reads a WITH column of a table function in the function's current row, as text of the column's
 * declared type.
 */
class TableFunctionColumnReader implements ColumnReader {
    private final TableFunction function;
    private final ColumnDefinition column;
    private final String alias;

    public TableFunctionColumnReader(int index, TableFunction function, ColumnDefinition column, String alias) {
        this.function = function;
        this.column = column;
        this.alias = alias;
    }

    @Override
    public boolean isRaw() {
        return false;
    }

    @Override
    public Object read(Cursor source, int type) {
        return readString(source);
    }

    @Override
    public String readString(Cursor source) {
        return function.getValue(column);
    }

    @Override
    public ColumnInfo getColumnMeta() {
        // The metadata takes the alias when one is given, otherwise the WITH column's name,
        // together with its declared type, size and scale.
        return new ColumnInfo(alias != null ? alias : column.getName(), column.getType(), column.getSize(), column.getScale());
    }
}
