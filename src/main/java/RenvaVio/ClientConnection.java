/*
 * Keeps a session's id, its server, the databases it may use and one mutable State object.
 * getState hands out that same object, so every holder sees changes made through it.
 */
package RenvaVio;

/**
 * A client's session on a server: its id, the databases it may use and its state.
 */
class ClientConnection {
    /** The state of a session. */
    static class State {
        /** The current database, or null before the first USE. */
        public String database;
        /** The sequence id of the last packet read from the client; a response continues from it. */
        public int sequenceId;
    }

    private final String id;
    private final ServerAdapter server;
    private final DatabaseList databases;
    private final State state = new State();

    public ClientConnection(String id, ServerAdapter server, String... databases) {
        this.id = id;
        this.server = server;
        // The names are wrapped in a DatabaseList; hasDatabase asks it to resolve a name, and a
        // null result means the database is not allowed.
        this.databases = new DatabaseList(databases);
    }

    public String getId() {
        return id;
    }

    public ServerAdapter getServer() {
        return server;
    }

    public State getState() {
        return state;
    }

    /** Whether the session may use the database of that name (matched ignoring case). */
    public boolean hasDatabase(String name) {
        return databases.resolveName(name) != null;
    }
}
