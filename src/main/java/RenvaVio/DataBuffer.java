/*
 * Keeps output and input separate: the no-argument constructor is for writing and the byte-array
 * one for reading, and each side ignores the other.
 */
package RenvaVio;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Big-endian 16-bit identifiers and 32-bit values, written to or read from a byte array.
 */
class DataBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteBuffer in;

    DataBuffer() {
        in = ByteBuffer.allocate(0);
    }

    DataBuffer(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    public int readInt() {
        return in.getInt();
    }

    public int readTag() {
        // Masking reads the tag unsigned, so the bytes FF FF give 65535, not -1.
        return in.getShort() & 0xFFFF;
    }

    public int remaining() {
        return in.remaining();
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }

    public void writeInt(int value) {
        out.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
    }

    public void writeTag(int value) {
        // Only the low 16 bits are written; 0x12345 is written as 23 45.
        out.writeBytes(ByteBuffer.allocate(2).putShort((short) value).array());
    }
}
