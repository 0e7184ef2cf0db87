/*
 * Wraps query data as a QueryResult; the constructor ignores its arguments, and open requires the
 * data to be a Cursor.
 */
package RenvaVio;

/**
 * Opens the cursor over the data of a query result.
 */
class CursorFactory {
    public CursorFactory(ConnectionProperties3 provider, Object options) {
    }

    /** The data as an opened result: a cursor is its own cursor. */
    public QueryResult open(Object data, ItemList<SelectItem> columns) {
        return new QueryResult(data, (Cursor) data);
    }
}
