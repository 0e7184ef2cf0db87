/*
 * Static helpers on column types. They give the sizes of a type through DataTypeDescriptor, map
 * between script type names, JDBC codes and SQL names, and recognise the DUAL table.
 */
package RenvaVio;

/**
 * Facts about table names and column types; the sizes of a type under a connection's settings.
 */
final class ColumnSizes {
    private ColumnSizes() {
    }

    /**
     * The size, precision and scale of a column type under the connection's settings (null or -1
     * for a value not given); a key column's text is within MaxKeyColumnSize.
     */
    public static int[] getSizes(ConnectionProperties3 connection, int type, Object size, Object precision, Object scale,
            boolean isKey) throws ActionException {
        try {
            // The array is always of length three, in the order size, precision, scale.
            TypeSpec spec = new DataTypeDescriptor(connection).buildTypeSpec(type, size, precision, scale, isKey);
            return new int[] { spec.size, spec.precision, spec.scale };
        } catch (ActionException e) {
            // An ActionException passes through unchanged; any other failure is wrapped in
            // CsvException.
            throw e;
        } catch (Exception e) {
            throw new CsvException(e);
        }
    }

    /** The JDBC type code of a script type name (xs:type: integer, double, string, ...). */
    public static int getTypeCode(String name) {
        return ScriptCursor.getSqlType(name);
    }

    /** The SQL name of a JDBC type code (a java.sql.Types value), such as VARCHAR; OTHER for an unknown code. */
    public static String getTypeName(int type) {
        try {
            // JDBCType.valueOf throws IllegalArgumentException for a code that is not a
            // java.sql.Types value; for example, 12 gives VARCHAR.
            return java.sql.JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException e) {
            return "OTHER";
        }
    }

    /** DUAL, the one-row table of a SELECT without a table (when IncludeDualTable is set). */
    public static boolean isDualTable(String catalog, String schema, String table) {
        // Only the table name decides, with case ignored; catalog and schema play no part.
        return "DUAL".equalsIgnoreCase(table);
    }

    /** Whether a name is a sequence; the data source has none. */
    public static boolean isSequence(String catalog, String schema, String table) {
        return false;
    }
}
