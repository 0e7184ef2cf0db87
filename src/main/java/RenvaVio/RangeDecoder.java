/*
 * Decodes symbols from a bit stream with range coding. The constructor loads four bytes into code.
 * Each symbol then takes a threshold call, which finds the count the code falls on, followed by a
 * decode call with the chosen symbol's interval. The calls must alternate, because threshold
 * leaves range divided by total for decode to use.
 */
package RenvaVio;

/**
 * The carry-less range decoder of PPMd variant I: 32-bit low, range and code (held as unsigned in ints),
 * refilled a byte at a time whenever the range grows too small or the top byte of low is settled.
 */
class RangeDecoder {

    private static final int TOP = 1 << 24;

    private static final int BOT = 1 << 15;

    private final BitInput in;

    private int low;

    /**
     * -1 has all 32 bits set, the full unsigned range.
     */
    private int range = -1;

    private int code;

    RangeDecoder(BitInput in) {
        this.in = in;
        for (int i = 0; i < 4; i++) {
            code = (code << 8) | next();
        }
    }

    private int next() {
        int b = in.readBits(8);
        if (b < 0) {
            throw new ExceptionText(130, "Out of input.");
        }
        return b;
    }

    /** Scales the range to total and returns the count that the code falls on (0 to total-1 in a good stream). */
    int threshold(int total) {
        range = Integer.divideUnsigned(range, total);
        int count = Integer.divideUnsigned(code, range);
        // A negative count, which is above 2^31 when read as unsigned, is clamped to
        // Integer.MAX_VALUE.
        return count < 0 ? Integer.MAX_VALUE : count;
    }

    /** Takes the interval [start, start+size) of the total last given to threshold. */
    void decode(int start, int size) {
        low += start * range;
        code -= start * range;
        range *= size;
        for (;;) {
            if (((low ^ (low + range)) & -TOP) != 0) {
                if ((range & -BOT) != 0) {
                    return;
                }
                // When low's top byte is not settled and range is below 2^15, range is cut so that
                // low + range reaches the next multiple of 2^15, which lets the top byte be
                // shifted out.
                range = -low & (BOT - 1);
            }
            code = (code << 8) | next();
            range <<= 8;
            low <<= 8;
        }
    }
}
