package RenvaVio;

/**
 * Facts about table names and column types.
 */
final class ColumnSizes {
    private ColumnSizes() {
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
