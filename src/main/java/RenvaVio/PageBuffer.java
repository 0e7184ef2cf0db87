/*
 * A page of text cells: rows are added and filled one at a time, and when the page is full it is
 * flushed to its owner and reset for the next rows.
 */
package RenvaVio;

/**
 * A page of rows of text cells: rows are added one at a time and filled cell by cell, and a full page
 * is flushed to its owner.
 */
interface PageBuffer {
    /** Starts the next row of the page. */
    void addRow() throws ActionException;

    /** Sets a cell (column from 0) of the row added last. */
    void setValue(int columnIndex, String value) throws ActionException;

    /**
     * Tells the filler to flush before adding another row.
     */
    boolean isFull();

    /** Empties the page for the next rows. */
    void reset();

    /**
     * Column names in column order, matching the indexes that setValue and getValue use.
     */
    String[] getColumnNames();

    int getColumnCount();

    int getRowCount();

    /** A cell of a row added so far (both from 0). */
    String getValue(int rowIndex, int columnIndex) throws ActionException;

    /** Hands the page to its owner. */
    void flush() throws ActionException;
}
