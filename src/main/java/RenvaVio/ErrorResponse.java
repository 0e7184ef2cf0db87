/*
 * A Response subclass whose payload is the wrapped ErrorPacket, encoded anew on each payload()
 * call.
 */
package RenvaVio;

/**
 * A command that failed: an ERR packet.
 */
class ErrorResponse extends Response {
    private final ErrorPacket packet;

    public ErrorResponse(ClientConnection session, ErrorPacket packet) {
        super(session);
        this.packet = packet;
    }

    @Override
    protected byte[] payload() {
        return packet.encode();
    }
}
