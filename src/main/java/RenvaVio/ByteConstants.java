/*
 * Holds fixed byte sequences as shared static arrays; every user sees the same arrays, so they
 * must not be changed.
 */
package RenvaVio;

/**
 * Byte sequences of MIME parsing.
 */
final class ByteConstants {
    static final byte[] HEADER_END = {13, 10, 13, 10};
    static final byte[] CANON_PREFIX = {10};
    static final byte[] CANON_SUFFIX = {13, 10};
    static final byte[] EMPTY_BYTES = new byte[0];

    private ByteConstants() {
    }
}
