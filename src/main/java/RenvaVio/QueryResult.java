/*
 * Immutable pair of a run plan's data and the cursor over it; the data is typed Object, so readers
 * must cast it.
 */
package RenvaVio;

/**
 * The result of a run query plan: its data (a Cursor) and the cursor opened over that data.
 */
class QueryResult {
    private final Object data;
    private final Cursor cursor;

    public QueryResult(Object data, Cursor cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public Object getData() {
        return data;
    }

    public Cursor getCursor() {
        return cursor;
    }
}
