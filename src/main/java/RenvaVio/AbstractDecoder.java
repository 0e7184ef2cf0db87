/*
 * Holds the input buffer and the output that every piecewise decoder shares. addInput appends
 * bytes to the BitInput, a subclass consumes them in decodeChunk and writes the decoded bytes to
 * output, and getOutput reads them back.
 */
package RenvaVio;

import java.io.ByteArrayOutputStream;

/**
 * Base of the decoders that take their input in pieces. The caller adds input as it arrives and calls
 * decodeChunk, which decodes what it can and returns true once the stream is finished; when no more input
 * will come it calls markFinished and decodeChunk once more. The decoded bytes collect in the output.
 */
abstract class AbstractDecoder {

    /** The decoder's own state; 0 when nothing has been read. */
    protected int state;

    protected final BitInput input = new BitInput();

    protected final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public void addInput(byte[] data) {
        input.append(data);
    }

    public byte[] getOutput() {
        // Returns a copy of everything decoded so far, each time it is called.
        return output.toByteArray();
    }

    protected abstract boolean decodeChunk();

    public abstract void markFinished();
}
