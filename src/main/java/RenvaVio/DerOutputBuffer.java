/*
 * Accumulates encoded bytes and, once a tag is set, wraps them as one DER element with a minimal
 * length.
 */
package RenvaVio;

import java.io.ByteArrayOutputStream;

/**
 * Collects the DER encoding of an element's parts; with a tag set, toByteArray puts the tag and the
 * length in front of them.
 */
class DerOutputBuffer {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    /**
     * -1 means no tag, and toByteArray then returns the body bare.
     */
    private int tag = -1;

    public void append(byte[] value) {
        data.writeBytes(value);
    }

    public void setTag(int value) {
        tag = value;
    }

    public byte[] toByteArray() {
        byte[] body = data.toByteArray();
        if (tag < 0) {
            return body;
        }
        int n = body.length;
        // Uses DER's minimal length form: under 128 the length is one byte, 200 becomes 0x81 0xC8
        // and 300 becomes 0x82 0x01 0x2C.
        int size = n < 0x80 ? 0 : n < 0x100 ? 1 : n < 0x10000 ? 2 : n < 0x1000000 ? 3 : 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        out.write(size == 0 ? n : 0x80 | size);
        for (int k = size - 1; k >= 0; k--) {
            // Writes the length big-endian; write keeps only the low 8 bits of each shifted value.
            out.write(n >>> (8 * k));
        }
        out.writeBytes(body);
        return out.toByteArray();
    }
}
