/*
 * Carries a bound table reference, the single-table statement and the listed columns. It turns
 * reads, procedure calls and changes into calls on the connection's ResourceManager. Every
 * operation first passes through scripts, which strips null inputs and fails when the connection
 * has no scripts; execute and modify then pass on the table name, the inputs and the statement.
 * setTable must come before any operation, because all of them read the table's name.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table or stored procedure that is neither a system table nor a local view: the connection's
 * scripts (ResourceManager) serve it. This is the one join between the SQL layer and the script
 * engine.
 */
class TableSource extends SqlNode {
    /** The operations, with the script engine's request codes. */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int MERGE = 2;
    public static final int DELETE = 3;
    /**
     * EXEC makes execute use scripts.call, and makes the missing-scripts error use the
     * stored-procedure wording.
     */
    public static final int EXEC = -1;

    private final ConnectionProperties3 connection;
    private TableRef table;
    private ItemList<?> columns;
    private RequestNode statement;

    public TableSource(ConnectionProperties3 connection) {
        this.connection = connection;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }

    public TableRef getTableName() {
        return table;
    }

    /** The statement on this table alone, which the table's operations read; null for another. */
    public void setStatement(RequestNode statement) {
        this.statement = statement;
    }

    /** The columns the source names, for a statement that lists them. */
    public void setColumns(ItemList<?> columns) {
        this.columns = columns;
    }

    /**
     * Reads the rows of the table (GET; the inputs are the WHERE equalities, column to value) or runs
     * the procedure (EXEC; the inputs are its arguments), through the connection's scripts.
     */
    public Cursor execute(int operation, Map<String, Object> inputs) throws Exception {
        ResourceManager scripts = scripts(operation, inputs);
        // Every code other than EXEC reads through select with the inputs as given; EXEC first
        // renames positional arguments.
        return operation == EXEC ? scripts.call(table.getName(), named(scripts, inputs)) : scripts.select(table.getName(), inputs, statement);
    }

    /** The arguments given by position ("1", "2", ...) take the names of the procedure's inputs, in order. */
    private Map<String, Object> named(ResourceManager scripts, Map<String, Object> inputs) throws Exception {
        // The procedure's description is looked up under its own name, then with the SYS_ prefix;
        // if neither exists, every argument keeps its key.
        List<ResultRow> info = scripts.getMetadata(table.getName() + ".rsb");
        if (info == null) info = scripts.getMetadata("SYS_" + table.getName() + ".rsb");
        List<String> names = new ArrayList<String>();
        for (ResultRow row : info == null ? new ArrayList<ResultRow>() : info) {
            // Only input elements count, in the order the description lists them, and that order
            // fixes which name positions 1, 2, ... take.
            if ("input".equals(row.getValue("@element"))) names.add(row.getValue("name"));
        }
        Map<String, Object> named = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : inputs.entrySet()) {
            // A key of digits is a position: with inputs x and y, {"1": a, "2": b} becomes {x: a,
            // y: b}. Key 0, a key past the last input and a non-numeric key are kept as they
            // stand, in the order the inputs map yields them.
            int position = e.getKey().matches("[0-9]+") ? Integer.parseInt(e.getKey()) : 0;
            named.put(position > 0 && position <= names.size() ? names.get(position - 1) : e.getKey(), e.getValue());
        }
        return named;
    }

    /**
     * Inserts (POST), updates (MERGE) or deletes (DELETE) a row of the table; the inputs are the
     * WHERE equalities and the new values. Returns the number of rows the script gives back.
     */
    public int modify(int operation, Map<String, Object> inputs) throws Exception {
        // The row count is whatever the script's modify returns.
        return scripts(operation, inputs).modify(table.getName(), operation, inputs, statement);
    }

    /** The connection's scripts; the inputs lose their NULL values, which the scripts take as not given. */
    private ResourceManager scripts(int operation, Map<String, Object> inputs) throws Exception {
        // Entries are removed from the caller's own map, so a caller holding that map sees its
        // NULL values gone after the call.
        inputs.values().removeIf(java.util.Objects::isNull);
        ResourceManager scripts = connection == null ? null : connection.getResourceManager();
        if (scripts == null) {
            // With no connection or no scripts, the table or procedure is reported as unknown
            // under its full name.
            throw ErrorFactory.create("SqlStatement", operation == EXEC ? "Unknown stored procedure '{0}'."
                    : "Unknown table '{0}'.", new Object[] { table.getFullName() });
        }
        return scripts;
    }

    @Override
    public String toString() {
        return table.getFullName() + (columns == null ? "" : " (" + columns + ")");
    }
}
