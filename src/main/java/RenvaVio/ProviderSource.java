/*
 * Wraps a connection's settings as the last node of a SourceNode chain; a null from getNextSource
 * marks the end.
 */
package RenvaVio;

/**
 * The source of a connection: the data source its settings open. It ends its chain.
 */
class ProviderSource implements SourceNode {
    private final ConnectionProperties3 connection;

    public ProviderSource(ConnectionProperties3 connection) {
        this.connection = connection;
    }

    public ConnectionProperties3 getConnection() {
        return connection;
    }

    @Override
    public SourceNode getNextSource() {
        return null;
    }
}
