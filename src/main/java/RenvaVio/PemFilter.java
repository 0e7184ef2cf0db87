/*
 * Strips PEM armor from streamed bytes through repeated filter calls and one final flush. The held
 * buffer keeps bytes not yet released, the four flags record how far the input has got, and data
 * with length describe what the last filter call released. A caller feeds every chunk to filter,
 * uses getData() up to getLength() when it returns true, and calls flush() at the end for any held
 * tail.
 */
package RenvaVio;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Takes the Base64 body out of PEM input ("-----BEGIN ...-----" lines) while it streams in. The
 * first bytes are held until it is known whether the input is PEM; PEM body lines are passed on
 * whole, and the END line and all after it are dropped. Other input passes unchanged.
 */
class PemFilter {
    private static final byte[] BEGIN = "-----BEGIN".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] END = "-----END".getBytes(StandardCharsets.US_ASCII);
    private ScanBuffer held = new ScanBuffer();
    private boolean decided;
    private boolean pem;
    private boolean ended;
    private boolean flushed;
    private byte[] data = new byte[0];
    private int length;

    /**
     * Takes the next bytes. Returns false when they are to be used as they are; true when the
     * bytes to use are getData() from getOffset() for getLength() (possibly none yet).
     */
    public boolean filter(byte[] buffer, int offset, int count) {
        // After flush, or once the input is known not to be PEM, chunks pass straight through.
        if (flushed || decided && !pem) {
            return false;
        }
        length = 0;
        if (ended) {
            return true;
        }
        held.append(buffer, offset, offset + count);
        data = held.toByteArray();
        if (!decided) {
            int n = Math.min(data.length, BEGIN.length);
            // Only as many bytes as have arrived are compared, so a first chunk of "-----" still
            // counts as a possible BEGIN line and stays held.
            if (!Arrays.equals(data, 0, n, BEGIN, 0, n)) {
                decided = true;
                held = new ScanBuffer();
                // Releasing all of data rather than just this chunk also passes on the bytes held
                // back by earlier calls.
                length = data.length;
                return true;
            }
            int lineEnd = ScanBuffer.search(data, ByteConstants.CANON_PREFIX);
            if (data.length < BEGIN.length || lineEnd < 0) {
                return true;
            }
            decided = true;
            pem = true;
            held.remove(0, lineEnd + 1);
            data = held.toByteArray();
        }
        int end = ScanBuffer.search(data, END);
        if (end >= 0) {
            ended = true;
            length = end;
        } else {
            // Releases only up to the last line break: with "QUJD\nRE" held, length 5 releases
            // "QUJD\n", and "RE" waits for the rest of its line.
            for (length = data.length; length > 0 && data[length - 1] != '\n'; length--) {
            }
        }
        held.remove(0, ended ? data.length : length);
        return true;
    }

    /** The bytes still held at the end of the input, or null. */
    public byte[] flush() {
        flushed = true;
        byte[] rest = held.toByteArray();
        held = new ScanBuffer();
        return rest.length > 0 ? rest : null;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return 0;
    }

    public boolean isPem() {
        return pem;
    }
}
