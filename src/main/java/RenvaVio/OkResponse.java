/*
 * An OK reply whose status always has the autocommit flag and adds the more-results flag when
 * another result follows in the same reply.
 */
package RenvaVio;

/**
 * A command that succeeded: an OK packet. The server runs in autocommit mode; when more results
 * follow in the same reply, the status says so.
 */
class OkResponse extends Response {
    static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;
    static final int SERVER_MORE_RESULTS_EXISTS = 0x0008;

    private final OkPacket packet;
    private final boolean moreResults;

    public OkResponse(ClientConnection session, OkPacket packet, boolean moreResults) {
        super(session);
        this.packet = packet;
        this.moreResults = moreResults;
    }

    @Override
    protected byte[] payload() {
        // The status is 0x0002 alone, or 0x000A when more results follow.
        return packet.encode(SERVER_STATUS_AUTOCOMMIT | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0));
    }
}
