/*
 * Column reader for constant select items: every row gives the literal's value, reported as
 * VARCHAR.
 */
package RenvaVio;

import java.sql.Types;

/**
 * Reads a select item that is neither a column of the input nor of a table function: the value of
 * its literal, the same in every row.
 */
class ExpressionColumnReader implements ColumnReader {
    private final SelectItem column;

    public ExpressionColumnReader(SelectItem column) {
        this.column = column;
    }

    @Override
    public boolean isRaw() {
        return true;
    }

    @Override
    public Object read(Cursor source, int type) {
        // Uses the item's own expression when one is set, else the item itself; a non-literal
        // gives null. The cursor and the requested type play no part.
        LiteralValue value = (column.getExpression() != null ? column.getExpression() : column).getValue();
        return value == null ? null : value.toObject();
    }

    @Override
    public String readString(Cursor source) {
        Object value = read(source, Types.VARCHAR);
        return value == null ? null : value.toString();
    }

    @Override
    public ColumnInfo getColumnMeta() {
        // Named by the alias, else by the item's SQL text, and always VARCHAR(2000).
        return new ColumnInfo(column.getAlias() != null ? column.getAlias() : column.getText(), Types.VARCHAR, 2000);
    }
}
