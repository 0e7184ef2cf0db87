/*
 * Gives computed tables a shared frame. A subclass constructor passes its name to super, fills
 * columns and ownColumnCount, then calls initialize to build the name-to-index map that its rows
 * use. getRows produces ResultRow objects, and open reads them into typed arrays behind a
 * ListCursor. Subclasses can pull simple filters out of the WHERE tree with getStringParam and
 * getColumnFilter.
 */
package RenvaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A table that the driver computes itself (sys_sqlinfo, sys_catalogs, sys_keycolumns, sys_tables,
 * sys_columns): its own columns, then any extra columns, and the rows getRows builds for a SELECT on
 * it.
 */
abstract class SystemTable {
    protected final String tableName;
    protected ColumnInfo[] columns;
    protected int ownColumnCount;
    /**
     * Starts empty; initialize places each entry after the own columns.
     */
    protected ExtraColumn[] extraColumns = new ExtraColumn[0];
    /** Column name to index in each row's value vector. */
    protected HashMap<String, Integer> columnMap;

    protected SystemTable(String tableName) {
        this.tableName = tableName;
    }

    /** A column that holds a name or note: text of that size. */
    protected ColumnInfo createColumn(int index, String name, int size) {
        return new ColumnInfo(name, Types.VARCHAR, size);
    }

    /** A column that holds true or false. */
    protected ColumnInfo createBooleanColumn(int index, String name) {
        return new ColumnInfo(name, Types.BOOLEAN, 1);
    }

    /** Completes the columns once the constructor has set them: adds the extra ones and the map. */
    protected void initialize() {
        // Each extra column goes right after the own ones as text of size 2000, so the columns
        // array must already have room for it.
        for (int i = 0; i < extraColumns.length; i++) {
            columns[ownColumnCount + i] = createColumn(ownColumnCount + i, extraColumns[i].getName(), 2000);
        }
        columnMap = new HashMap<String, Integer>();
        // If two columns share a name, the later index replaces the earlier one in the map.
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

    /** The value that the statement's WHERE (its top-level ANDs) gives a column with =, or null. */
    protected String getStringParam(SelectStatement statement, String column, QueryContext context) {
        return compared(statement.getWhere(), column, "=");
    }

    /** The name (with =) or LIKE pattern that the statement's WHERE gives a column; each may be null. */
    protected ColumnFilter getColumnFilter(SelectStatement statement, String column, QueryContext context) {
        ColumnFilter filter = new ColumnFilter();
        filter.name = compared(statement.getWhere(), column, "=");
        filter.pattern = compared(statement.getWhere(), column, "LIKE");
        return filter;
    }

    private static String compared(Expression where, String column, String operator) {
        // AND branches are searched left first, so TableName = 'a' AND TableName = 'b' gives "a";
        // OR and any other node give null, so a comparison under OR is never used.
        if (where instanceof LogicalCondition && ((LogicalCondition) where).getOperator() == LogicalOperator.And) {
            String left = compared(((LogicalCondition) where).getLeft(), column, operator);
            return left != null ? left : compared(((LogicalCondition) where).getRight(), column, operator);
        }
        // The operator must equal the text given, such as "=" or "LIKE", and the column name is
        // matched ignoring case; 'a' = TableName, with the literal on the left, is not recognized.
        if (where instanceof ComparisonCondition && operator.equals(((ComparisonCondition) where).getOperator())) {
            ComparisonCondition c = (ComparisonCondition) where;
            if (c.getLeft() instanceof ColumnReference && ((ColumnReference) c.getLeft()).getName().equalsIgnoreCase(column)
                    && c.getRight() instanceof Literal) {
                // A NULL literal gives null, the same as no filter.
                Object value = c.getRight().getValue().toObject();
                return value == null ? null : value.toString();
            }
        }
        return null;
    }

    /** The rows for a SELECT on the table; a table may filter them by the statement's WHERE. */
    public abstract List<ResultRow> getRows(SourceNode source, SelectStatement statement, QueryContext context)
            throws Exception;

    /** The rows of getRows as a cursor, each value read by its column name as the column's type. */
    public Cursor open(ConnectionProperties3 connection, SelectStatement statement) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Each call makes a new source and query context from the connection and reads all rows
        // into memory before the cursor is built.
        for (ResultRow row : getRows(new ProviderSource(connection), statement, new QueryContext(connection))) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Each value is fetched by column name and converted to that column's SQL type, in
                // the order of the columns array.
                values[i] = ScriptCursor.toValue(row.getValue(columns[i].getColumnName()), columns[i].getDataType());
            }
            rows.add(values);
        }
        return new ListCursor(columns, rows);
    }

    /** A column's filter in a WHERE: a name it must equal (ignoring case) or a LIKE pattern it must match. */
    protected static final class ColumnFilter {
        /**
         * Either field is null when the WHERE holds no matching comparison for the column.
         */
        public String name;
        public String pattern;
    }
}
