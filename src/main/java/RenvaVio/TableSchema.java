/*
 * Looks up column lists for the tables a SELECT reads and answers name lookups against one such
 * list. load walks every table of the statement. It takes the columns from the system table of
 * that name, or else from the connection's scripts, and keeps each non-empty list under the
 * lower-case table name.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The columns of a table a statement reads: a system table's, or those of a script's rsb:info.
 */
final class TableSchema {
    private final ColumnInfo[] columns;

    TableSchema(ColumnInfo[] columns) {
        this.columns = columns;
    }

    /**
     * The schemas of the statement's tables (of its joins too) by table name in lower case; a local
     * view, a derived table and a name that no script serves have none.
     */
    static Hashtable<String, TableSchema> load(ConnectionProperties3 connection, SelectStatement query) throws Exception {
        Hashtable<String, TableSchema> schemas = new Hashtable<String, TableSchema>();
        List<TableRef> tables = new ArrayList<TableRef>();
        // collectTables fills one flat list, so tables inside joins are looked up the same way as
        // top-level ones.
        for (TableRef t : query.getTables()) SqlParser.collectTables(t, tables);
        for (TableRef t : tables) {
            String name = t.getName();
            // A null name marks a nested join or derived table; neither that nor a local view gets
            // a schema here.
            if (name == null || connection.getParseContext().getView(name) != null) continue;
            SystemTable system = SystemTables.create(name);
            ColumnInfo[] columns = system != null ? system.getColumns()
                    : connection.getResourceManager() == null ? null : connection.getColumnInfos(null, null, name, null);
            // Null and empty lists are dropped. A name seen twice keeps the list read last under
            // its lower-case key, so lookups must lower-case the name too.
            if (columns != null && columns.length > 0) schemas.put(name.toLowerCase(), new TableSchema(columns));
        }
        return schemas;
    }

    /** The position of a column of that name (the qualifier is the table's own), or -1. */
    public int findColumn(String name, String qualifier) {
        // Matching ignores case and returns the first hit, so of two columns Id and ID only the
        // first is ever found.
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getColumnName().equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    public ColumnInfo getColumn(String name) {
        int i = findColumn(name, null);
        return i < 0 ? null : columns[i];
    }
}
