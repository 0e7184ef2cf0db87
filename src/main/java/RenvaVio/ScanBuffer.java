/*
 * Holds the streaming bytes of a MIME message in an array that grows on demand, with size marking
 * how much of it is in use. Searches and the replace pass work on a trimmed copy from toByteArray,
 * while append and remove shift bytes in place. Searching is a plain byte-by-byte scan from a
 * start index.
 */
package RenvaVio;

import java.util.Arrays;

/**
 * A growing byte buffer that is searched and cut while a MIME message streams through it.
 */
class ScanBuffer {
    private byte[] data = new byte[0];
    private int size;

    /** Appends the bytes of value from index from up to index to. */
    public void append(byte[] value, int from, int to) {
        if (to <= from) {
            return;
        }
        if (size + to - from > data.length) {
            // Grows to double the length or to what is needed, whichever is more: a length of 4
            // holding 3 bytes, when 5 are appended, grows to 8.
            data = Arrays.copyOf(data, Math.max(2 * data.length, size + to - from));
        }
        System.arraycopy(value, from, data, size, to - from);
        size += to - from;
    }

    /** The bytes from index from up to index to. */
    public byte[] copyRange(int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    public int indexOf(byte[] pattern) {
        // Scans a fresh copy of the used bytes, so every call allocates and costs time in
        // proportion to the buffer size.
        return search(toByteArray(), pattern);
    }

    /** Removes count bytes from index from. */
    public void remove(int from, int count) {
        // The count is clamped so a removal reaching past the end drops only up to size.
        count = Math.min(count, size - from);
        System.arraycopy(data, from + count, data, from, size - from - count);
        size -= count;
    }

    /** Replaces every occurrence of pattern with replacement. */
    public void replace(byte[] pattern, byte[] replacement) {
        byte[] text = toByteArray();
        ScanBuffer out = new ScanBuffer();
        int start = 0;
        // Scanning the original copy means replacement text is never scanned again: replacing "ab"
        // with "b" in "aab" gives "ab", not "b".
        for (int at = search(text, pattern, 0); at >= 0; at = search(text, pattern, start)) {
            out.append(text, start, at);
            out.append(replacement, 0, replacement.length);
            start = at + pattern.length;
        }
        out.append(text, start, text.length);
        setData(out.toByteArray());
    }

    /** The index of the first occurrence of pattern in text, or -1. */
    public static int search(byte[] text, byte[] pattern) {
        return search(text, pattern, 0);
    }

    private static int search(byte[] text, byte[] pattern, int from) {
        // Stops where the pattern would run past the end, so a pattern longer than the text gives
        // -1.
        for (int i = from; i + pattern.length <= text.length; i++) {
            if (Arrays.equals(text, i, i + pattern.length, pattern, 0, pattern.length)) {
                return i;
            }
        }
        return -1;
    }

    public void setData(byte[] value) {
        data = value.clone();
        size = value.length;
    }

    public int size() {
        return size;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }
}
