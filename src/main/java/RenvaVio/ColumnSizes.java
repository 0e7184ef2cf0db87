package RenvaVio;

/**
 * Facts about table names and column types.
 */
final class ColumnSizes {
    private ColumnSizes() {
    }

    /** The SQL name of a JDBC type code (a java.sql.Types value), such as VARCHAR; OTHER for an unknown code. */
    public static String getTypeName(int type) {
        try {
            return java.sql.JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException e) {
            return "OTHER";
        }
    }

    /** DUAL, the one-row table of a SELECT without a table (when IncludeDualTable is set). */
    public static boolean isDualTable(String catalog, String schema, String table) {
        return "DUAL".equalsIgnoreCase(table);
    }

    /** Whether a name is a sequence; the data source has none. */
    public static boolean isSequence(String catalog, String schema, String table) {
        return false;
    }
}
