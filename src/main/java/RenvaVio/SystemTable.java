package RenvaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A table that the driver computes itself (sys_sqlinfo, sys_catalogs): its own columns, then any
 * extra columns, and the rows getRows builds for a SELECT on it.
 */
abstract class SystemTable {
    protected final String tableName;
    protected ColumnInfo[] columns;
    protected int ownColumnCount;
    protected ExtraColumn[] extraColumns = new ExtraColumn[0];
    /** Column name to index in each row's value vector. */
    protected HashMap<String, Integer> columnMap;

    protected SystemTable(String tableName) {
        this.tableName = tableName;
    }

    protected ColumnInfo createColumn(int index, String name, int size) {
        return new ColumnInfo(name, Types.VARCHAR, size);
    }

    /** Completes the columns once the constructor has set them: adds the extra ones and the map. */
    protected void initialize() {
        for (int i = 0; i < extraColumns.length; i++) {
            columns[ownColumnCount + i] = createColumn(ownColumnCount + i, extraColumns[i].getName(), 2000);
        }
        columnMap = new HashMap<String, Integer>();
        for (int i = 0; i < columns.length; i++) columnMap.put(columns[i].getColumnName(), i);
    }

    /** The columns that the configuration adds to a system table; no setting adds any. */
    protected ExtraColumn[] getCustomColumns(String table) {
        return new ExtraColumn[0];
    }

    /** Fills the extra columns of a row from the object the row describes (none are defined). */
    protected void fillCustomColumns(Vector row, Object source) {
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    /** The rows for a SELECT on the table; a table may filter them by the statement's WHERE. */
    public abstract List<ResultRow> getRows(SourceNode source, SelectStatement statement, QueryContext context)
            throws Exception;

    /** The rows of getRows as a cursor, each value read by its column name. */
    public Cursor open(ConnectionProperties3 connection, SelectStatement statement) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (ResultRow row : getRows(new ProviderSource(connection), statement, new QueryContext(connection))) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.getValue(columns[i].getColumnName());
            rows.add(values);
        }
        return new ListCursor(columns, rows);
    }
}
