/*
 * Reads one CROSS APPLY result column from a cursor, either as a typed value (isRaw) or as text
 * that the cursor converts, and describes that column.
 */
package RenvaVio;

/**
 * Reads one result column of a CROSS APPLY row: from the input cursor, from a table function, or
 * from an expression of its own.
 */
interface ColumnReader {
    /** True when read gives the value as it is; false when readString gives text that the cursor converts. */
    boolean isRaw();

    Object read(Cursor source, int type) throws Exception;

    String readString(Cursor source) throws Exception;

    /** The result column that the reader gives. */
    ColumnInfo getColumnMeta() throws Exception;
}
