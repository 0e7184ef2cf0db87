/*
 * Converts between a frame's type, flags and payload and its byte form. serialize writes the
 * 9-byte header with the length, type and flags, and deserialize reads them back.
 */
package RenvaVio;

import java.util.Arrays;

/**
 * An HTTP/2 frame (RFC 7540 section 4.1): a 9-byte header (24-bit payload length, type, flags,
 * 31-bit stream identifier, here always 0) and the payload.
 */
class Message {
    private int type;
    private int flags;
    private byte[] payload = new byte[0];

    public void deserialize(byte[] data) {
        // The 24-bit length is big-endian in bytes 0 to 2, so 00 01 00 means 256.
        int length = ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        type = data[3] & 0xFF;
        flags = data[4] & 0xFF;
        // Bytes 5 to 8, the stream identifier, are not read. If data holds fewer than 9 plus
        // length bytes, copyOfRange pads the payload with zeros.
        payload = Arrays.copyOfRange(data, 9, 9 + length);
    }

    public int getFlags() {
        return flags;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] serialize() {
        byte[] frame = new byte[9 + payload.length];
        frame[0] = (byte) (payload.length >>> 16);
        frame[1] = (byte) (payload.length >>> 8);
        frame[2] = (byte) payload.length;
        frame[3] = (byte) type;
        frame[4] = (byte) flags;
        System.arraycopy(payload, 0, frame, 9, payload.length);
        return frame;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public void setPayload(byte[] value) {
        payload = value;
    }

    public void setType(int value) {
        type = value;
    }
}
