/*
 * Keeps the unread input bytes in buf from pos, and the loaded but unread bits in bits (bitCount
 * of them, the next bit lowest). readBits loads whole bytes only as it needs them, and append
 * joins the unread tail with new data.
 */
package RenvaVio;

/**
 * Reads bits, lowest bit of each byte first, from bytes that are appended as they arrive. A read that
 * needs more bits than are at hand returns -1 and takes nothing, so it can be repeated after more input.
 */
class BitInput {

    private byte[] buf = new byte[0];

    private int pos;

    private long bits;

    private int bitCount;

    void append(byte[] data) {
        byte[] next = new byte[buf.length - pos + data.length];
        System.arraycopy(buf, pos, next, 0, buf.length - pos);
        System.arraycopy(data, 0, next, buf.length - pos, data.length);
        buf = next;
        pos = 0;
    }

    /** Whole bytes not read yet. */
    int available() {
        return buf.length - pos + (bitCount >> 3);
    }

    /** The next n bits (at most 32) as a number, the first bit read lowest; -1 when fewer are at hand. */
    int readBits(int n) {
        while (bitCount < n && pos < buf.length) {
            bits |= (long) (buf[pos++] & 0xFF) << bitCount;
            bitCount += 8;
        }
        if (bitCount < n) {
            return -1;
        }
        // For example, after appending 0xB5, readBits(3) gives 5 (the low bits 101) and leaves 22
        // in five buffered bits.
        int value = (int) (bits & ((1L << n) - 1));
        bits >>>= n;
        bitCount -= n;
        return value;
    }
}
