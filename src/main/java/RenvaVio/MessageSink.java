/*
 * Takes each piece of content as a byte range of a buffer.
 */
package RenvaVio;

/**
 * Receives the encapsulated content of a signed message while it is parsed.
 */
interface MessageSink {
    void write(byte[] buffer, int offset, int length);
}
