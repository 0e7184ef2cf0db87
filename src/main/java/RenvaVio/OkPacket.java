/*
 * Builds the payload of a MySQL OK packet from affected rows, last insert id, warning count and
 * message; encode gets the status flags from its caller.
 */
package RenvaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The payload of a MySQL protocol OK packet (protocol 4.1): 0x00, the affected rows and the last
 * insert id as length-encoded integers, the status flags and the warning count (2 bytes each,
 * little-endian), then the message in UTF-8 to the end of the packet.
 */
class OkPacket {
    private final long affectedRows;
    private final long lastInsertId;
    private final int warnings;
    private final String message;

    public OkPacket(long affectedRows, long lastInsertId, int warnings, String message) {
        this.affectedRows = affectedRows;
        this.lastInsertId = lastInsertId;
        this.warnings = warnings;
        this.message = message;
    }

    public byte[] encode(int status) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header byte that marks the packet as OK.
        out.write(0x00);
        writeLength(out, affectedRows);
        writeLength(out, lastInsertId);
        // ByteArrayOutputStream.write keeps the low eight bits, so each pair writes the low byte
        // first, then the high byte.
        out.write(status);
        out.write(status >> 8);
        out.write(warnings);
        out.write(warnings >> 8);
        // The message has no length prefix; it runs to the end of the payload.
        out.writeBytes(message.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** A length-encoded integer: one byte below 251, else 0xFC, 0xFD or 0xFE and 2, 3 or 8 bytes. */
    private static void writeLength(ByteArrayOutputStream out, long n) {
        int bytes;
        // For 300, the bytes written are 0xFC, then 0x2C and 0x01, low byte first.
        if (n < 251) {
            out.write((int) n);
            return;
        } else if (n < 0x10000) {
            out.write(0xFC);
            bytes = 2;
        } else if (n < 0x1000000) {
            out.write(0xFD);
            bytes = 3;
        } else {
            out.write(0xFE);
            bytes = 8;
        }
        // Writes the value in little-endian order, one byte per shift.
        for (int i = 0; i < bytes; i++) out.write((int) (n >> (8 * i)));
    }
}
