/*
 * Frames one MySQL protocol packet: a subclass supplies the payload, and getBytes puts a four-byte
 * header of length and sequence id in front of it.
 */
package RenvaVio;

/**
 * A server's answer to a client's command: one MySQL protocol packet.
 */
abstract class Response {
    protected final ClientConnection session;

    protected Response(ClientConnection session) {
        this.session = session;
    }

    /** The packet's payload. */
    protected abstract byte[] payload();

    /**
     * The packet as sent: the payload's length (3 bytes, little-endian), the sequence id that
     * follows the session's last one, and the payload.
     */
    public byte[] getBytes() {
        byte[] payload = payload();
        byte[] packet = new byte[payload.length + 4];
        // The length takes three bytes, lowest first: a 300-byte payload gives 0x2C, 0x01, 0x00.
        packet[0] = (byte) payload.length;
        packet[1] = (byte) (payload.length >> 8);
        packet[2] = (byte) (payload.length >> 16);
        // Reads the session's sequence id without advancing it; the byte cast wraps 255 + 1 to 0.
        packet[3] = (byte) (session.getState().sequenceId + 1);
        System.arraycopy(payload, 0, packet, 4, payload.length);
        return packet;
    }
}
