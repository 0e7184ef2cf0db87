package RenvaVio;

/**
 * Interface for abstracting a sequence of rows from a data source.
 */
public interface RowCursor extends Iterable<ResultRow>
{
    /** 
     * True if there is another row, false otherwise 
     * @throws ActionException 
     */
    boolean hasNext() throws ActionException;

    /**
     * Move the cursor to the desired index
     * @param position row number to move to
     * @throws ActionException
     */
    boolean seek(int position) throws ActionException;

    /**
     *  Get the next row
     * @throws ActionException 
     */
    ResultRow next() throws ActionException;

    /**
     * Besides hasNext/next, the cursor is Iterable, so rows can also be read with a for-each loop.
     */
    ResultRow peek() throws ActionException;

    /** 
     * Add a filter that each row must pass 
     *  @throws ActionException 
     */
    void setFilter(RowFilter filter) throws ActionException;

    /**
     * Reset the cursor
     * @throws ActionException
     */
    void reset() throws ActionException;

    /**
     * Reports an error to the cursor
     * @throws ActionException
     */
    void setError(ActionException error) throws ActionException;

    /**
     * the last row in the cursor
     * @throws ActionException
     */
    ResultRow getLast() throws ActionException;

    boolean isOpen();

    /**
     * position of current element in the cursor
     */
    int getPosition();

    /**
     * Unlike seek, this gives no result saying whether the position was reached.
     */
    void setPosition(int position) throws ActionException;

    /**
     * Get the size of the cursor
     */
    int getSize();

    /**
     * set size limit
     * @param limit
     * @throws ActionException
     */
    void setLimit(int limit) throws ActionException;

    /**
     * Get the current count
     */
    int getCount();

    /**
     * set the offset (the position in the cursor to start returning rows at)
     * @param offset
     * @throws ActionException
     */
    void setOffset(int offset) throws ActionException;
}
