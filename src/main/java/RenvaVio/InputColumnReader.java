/*
 * Reads one column of a source cursor at a fixed position and passes the value through without
 * conversion, which isRaw reports. read ignores the type it is asked for, and readString uses
 * toString while keeping null as null.
 */
package RenvaVio;

/**
 * Reads a column of the input cursor as it is.
 */
class InputColumnReader implements ColumnReader {
    private final ColumnInfo column;
    private final int index;

    public InputColumnReader(ColumnInfo column, int index) {
        this.column = column;
        this.index = index;
    }

    @Override
    public boolean isRaw() {
        return true;
    }

    @Override
    public Object read(Cursor source, int type) throws Exception {
        return source.getObject(index);
    }

    @Override
    public String readString(Cursor source) throws Exception {
        Object value = source.getObject(index);
        return value == null ? null : value.toString();
    }

    @Override
    public ColumnInfo getColumnMeta() {
        return column;
    }
}
