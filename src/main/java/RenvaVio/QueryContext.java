/*
 * Holds the connection one statement run uses; it is set at construction and never changed.
 */
package RenvaVio;

/**
 * The context of one statement run: the connection it runs on.
 */
class QueryContext {
    private final ConnectionProperties3 connection;

    public QueryContext(ConnectionProperties3 connection) {
        this.connection = connection;
    }

    public ConnectionProperties3 getConnection() {
        return connection;
    }
}
