/*
 * Bundles a log with a DatabaseList built from the given names; handlers read both through the
 * fields.
 */
package RenvaVio;

/**
 * The server that hosts the statement handlers (CommandHandler): the databases it serves and its
 * log.
 */
class ServerAdapter {
    public final DatabaseList databases;
    final Logger logger;

    public ServerAdapter(Logger logger, String... databases) {
        this.logger = logger;
        this.databases = new DatabaseList(databases);
    }
}
