/*
 * Buffers one page of string values, at most maxRows rows of the given columns, in a single flat
 * array. A caller adds a row with addRow and then fills it with setValue; isFull reports when
 * maxRows rows are present, flush hands the page to the owner's writePage, and reset empties it
 * for the next page.
 */
package RenvaVio;

import java.util.Arrays;

class QueryPageBuffer implements PageBuffer {

    private QueryPageSink owner;
    private String[] buffer;
    private int rowIndex;
    private int maxRows;
    private String[] columnNames;

    public QueryPageBuffer(QueryPageSink owner, String[] columnNames, int maxRows) {
        this.owner = owner;
        this.columnNames = columnNames;
        this.maxRows = maxRows;
        // One slot per cell, allocated once: 100 rows of 3 columns give 300 slots, reused across
        // resets.
        this.buffer = new String[maxRows * this.getColumnCount()];
    }

    @Override
    public void addRow() throws ActionException {
        // A row past maxRows throws instead of growing the array.
        if (this.rowIndex >= this.maxRows) {
            throw ErrorFactory.formatError("QueryPageBuffer", "Too many rows added to the page.");
        }
        ++this.rowIndex;
    }

    @Override
    public void setValue(int columnIndex, String value) throws ActionException {
        if (columnIndex < 0 || columnIndex >= this.getColumnCount()) {
            throw ErrorFactory.formatError("QueryPageBuffer", "Invalid column index");
        }
        // Before the first addRow there is no row to write into.
        if (this.rowIndex <= 0) {
            throw ErrorFactory.formatError("QueryPageBuffer", "Invalid row.");
        }
        // values are stored row by row; the current row is the last one added
        int row = this.rowIndex - 1;
        // With 3 columns, column 2 of the second row (rowIndex 2) lands at 1 * 3 + 2 = 5.
        this.buffer[row * this.getColumnCount() + columnIndex] = value;
    }

    @Override
    public boolean isFull() {
        return this.rowIndex == this.maxRows;
    }

    @Override
    public void reset() {
        this.rowIndex = 0;
        // Clearing to null keeps the previous page's values out of cells the next page leaves
        // unset.
        Arrays.fill(this.buffer, null);
    }

    @Override
    public String[] getColumnNames() {
        return this.columnNames;
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public int getRowCount() {
        return this.rowIndex;
    }

    @Override
    public String getValue(int rowIndex, int columnIndex) throws ActionException {
        if (rowIndex < 0 || rowIndex >= this.rowIndex) {
            throw ErrorFactory.formatError("QueryPageBuffer", "Invalid row index");
        }
        if (columnIndex < 0 || columnIndex >= this.getColumnCount()) {
            throw ErrorFactory.formatError("QueryPageBuffer", "Invalid column index");
        }
        return this.buffer[rowIndex * this.getColumnCount() + columnIndex];
    }

    @Override
    public void flush() throws ActionException {
        // Flushing leaves the rows in place until reset is called.
        this.owner.writePage(this);
    }
}
