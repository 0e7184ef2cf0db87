package RenvaVio;

import java.util.Map;
import java.util.TreeMap;

/**
 * What SelectResolver knows beyond the statement: the functions, and the columns of the tables in
 * scope (by alias, or by name for a table without one).
 */
class Session {
    private final Map<String, ColumnInfo[]> tables = new TreeMap<String, ColumnInfo[]>(String.CASE_INSENSITIVE_ORDER);
    private final ValueFormatter formatter = new ValueFormatter();

    public FunctionRegistry getFunctionCatalog(int scope) {
        return FunctionRegistry.INSTANCE;
    }

    public ValueFormatter getValueFormatter() {
        return formatter;
    }

    /** Records the columns of a table in scope; null when they are not known before the table is read. */
    public void addTable(String exposedName, ColumnInfo[] columns) {
        tables.put(exposedName, columns);
    }

    /**
     * False when the table is in scope with known columns and has no column of that name, or when no
     * table of that name is in scope; * is a column of every table, and any name a column of a
     * nested join, which has no name.
     */
    public boolean hasColumn(TableRef table, String column) {
        String name = table.getExposedName();
        if (name == null) return true;
        if (!tables.containsKey(name)) return false;
        ColumnInfo[] columns = tables.get(name);
        if (columns == null || "*".equals(column)) return true;
        for (ColumnInfo c : columns) {
            if (c.getColumnName().equalsIgnoreCase(column)) return true;
        }
        return false;
    }
}
