/*
 * The base of per-session statement handlers. It takes its logger from the server adapter and
 * keeps the client connection it serves.
 */
package RenvaVio;

/**
 * Answers the statements of one client session on a server (ServerAdapter) with a response.
 */
abstract class CommandHandler {
    protected final Logger logger;
    protected final ClientConnection session;

    protected CommandHandler(ServerAdapter adapter, ClientConnection cd) {
        this.logger = adapter.logger;
        this.session = cd;
    }

    public abstract Response executeUse(UseCommand q) throws Exception;
}
