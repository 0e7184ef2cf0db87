/*
 * Walks a list of rows with an index that starts before the first row and stops one past the last;
 * close releases nothing.
 */
package RenvaVio;

import java.util.List;

/**
 * A cursor over rows held in memory.
 */
class ListCursor implements Cursor {
    private final ColumnInfo[] columns;
    private final List<Object[]> rows;
    private int index = -1;

    public ListCursor(ColumnInfo[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean next() {
        // The index never goes beyond rows.size(), so repeated calls after the end keep returning
        // false.
        if (index < rows.size()) index++;
        return index < rows.size();
    }

    /** The value of a column of the current row; null out of range. */
    @Override
    public Object getObject(int n) {
        Object[] row = index >= 0 && index < rows.size() ? rows.get(index) : null;
        return row == null || n < 0 || n >= row.length ? null : row[n];
    }

    @Override
    public ColumnInfo[] getColumns() {
        return columns;
    }

    @Override
    public void close() {
    }
}
