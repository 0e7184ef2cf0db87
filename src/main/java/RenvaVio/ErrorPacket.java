/*
 * Immutable; encode returns only the payload, with no length or sequence header.
 */
package RenvaVio;

import java.nio.charset.StandardCharsets;

/**
 * The payload of a MySQL protocol ERR packet (protocol 4.1): 0xFF, the error code (2 bytes,
 * little-endian), '#' and the 5-character SQLSTATE, then the message in UTF-8.
 */
class ErrorPacket {
    private final int code;
    private final String sqlState;
    private final String message;

    public ErrorPacket(int code, String sqlState, String message) {
        this.code = code;
        this.sqlState = sqlState;
        this.message = message;
    }

    public byte[] encode() {
        // sqlState is not checked; the protocol reads exactly five characters after '#'.
        byte[] text = ("#" + sqlState + message).getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[3 + text.length];
        payload[0] = (byte) 0xFF;
        // Little-endian: code 1064 (0x0428) gives byte 0x28 then 0x04; bits above 16 are dropped.
        payload[1] = (byte) code;
        payload[2] = (byte) (code >> 8);
        System.arraycopy(text, 0, payload, 3, text.length);
        return payload;
    }
}
