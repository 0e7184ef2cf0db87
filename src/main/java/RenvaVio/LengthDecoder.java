/*
 * Combines size bytes from off into an int, most significant byte first; for example, 0x01 0x00
 * gives 256.
 */
package RenvaVio;

/**
 * Reads the bytes of a long-form DER length.
 */
final class LengthDecoder {
    private LengthDecoder() {
    }

    /** The big-endian number in the size bytes at off. */
    public static int decode(byte[] b, int off, int size) {
        int value = 0;
        for (int k = 0; k < size; k++) {
            value = (value << 8) | (b[off + k] & 0xFF);
        }
        return value;
    }
}
