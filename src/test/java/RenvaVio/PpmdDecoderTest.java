/*
 * Drives PpmdDecoder incrementally. Bytes are appended with addInput, and decodeChunk is called
 * after each piece; it returns true only once decoding is done. markFinished declares that no more
 * input will come, which lets the next pass use the remaining bytes. Each test compares the public
 * state field with a fixed value at each stop. The resource samples are fed in pieces of different
 * sizes, so output must not depend on how the input is split.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The .bin samples are zip method 98 entry data (header and stream) written by Debian's 7zip (7zz -mm=PPMd). */
class PpmdDecoderTest {

    /**
     * A whole 19-byte stream, header included, whose decoded text is the 23-character string
     * checked below. Tests use it whole and in slices.
     */
    private static final byte[] HELLO = {0x23, 0x01, 0x67, (byte) 0xfb, (byte) 0x83, 0x54, (byte) 0xd7, 0x35,
            (byte) 0x97, 0x47, 0x76, (byte) 0xc1, 0x5a, 0x6a, (byte) 0xa5, (byte) 0xd3, 0x06, (byte) 0x8e, 0x00};

    /**
     * getResourceAsStream gives null for a missing sample, so a missing file shows up as a
     * NullPointerException at readAllBytes.
     */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = PpmdDecoderTest.class.getResourceAsStream("/ppmd/" + name)) {
            return in.readAllBytes();
        }
    }

    /** Feeds the stream in pieces of the given size, decoding after each, then finishes. */
    private static byte[] decode(byte[] stream, int piece) {
        // The 1 GB allowance (1 << 30) covers every sample. The test further down shows that 1 <<
        // 20 is too little for HELLO.
        PpmdDecoder decoder = new PpmdDecoder(1L << 30);
        boolean done = false;
        // The loop stops feeding as soon as a pass reports done. Math.min trims the last piece:
        // for example, 30 bytes in pieces of 7 end with a 2-byte piece, bytes 28 and 29.
        for (int at = 0; at < stream.length && !done; at += piece) {
            decoder.addInput(Arrays.copyOfRange(stream, at, Math.min(stream.length, at + piece)));
            done = decoder.decodeChunk();
        }
        // Only when all input was fed without finishing does the final pass run, and it must then
        // complete.
        if (!done) {
            decoder.markFinished();
            assertTrue(decoder.decodeChunk());
        }
        assertEquals(7, decoder.state);
        return decoder.getOutput();
    }

    @Test
    void vectorDecodesOnTheFinalPass() {
        PpmdDecoder decoder = new PpmdDecoder(1L << 30);
        decoder.addInput(HELLO);
        // Too few bytes to be sure of a whole symbol while more input may come.
        assertFalse(decoder.decodeChunk());
        assertEquals(1, decoder.state);
        decoder.markFinished();
        assertTrue(decoder.decodeChunk());
        assertEquals(7, decoder.state);
        // A call after finishing reports false and leaves the output as it was.
        assertFalse(decoder.decodeChunk());
        assertEquals("hello hello hello PPMd\n", new String(decoder.getOutput(), StandardCharsets.US_ASCII));
    }

    @Test
    void textRoundTripsAtOrdersSixAndTwo() throws IOException {
        byte[] text = resource("text.txt");
        assertArrayEquals(text, decode(resource("text-o6.bin"), 100));
        assertArrayEquals(text, decode(resource("text-o2.bin"), 7));
    }

    @Test
    void modelRestartsWhenItsMemoryIsFull() throws IOException {
        // 60000 bytes of words at order 16 fill the 1 MB model, which then starts over.
        String[] words = {"alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta", "iota", "kappa",
                "lambda", "mu", "nu", "xi", "omicron", "pi"};
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // A linear congruential sequence with a fixed seed, masked to 31 bits, gives the same text
        // on every run; x stays below 2^31, so the long product cannot overflow. Bits 16 to 19
        // pick one of the 16 words. Bits 8 to 10 being zero, one time in eight, ends the word with
        // a newline instead of a space.
        for (long x = 12345; text.size() < 60000; ) {
            x = (x * 1103515245 + 12345) & 0x7fffffff;
            text.writeBytes(words[(int) (x >> 16) & 15].getBytes(StandardCharsets.US_ASCII));
            text.write(((x >> 8) & 7) == 0 ? '\n' : ' ');
        }
        // The loop overshoots 60000 by at most one word and separator, so the text is cut to
        // exactly 60000 bytes.
        byte[] expected = Arrays.copyOf(text.toByteArray(), 60000);
        assertArrayEquals(expected, decode(resource("restart-o16.bin"), 4096));
    }

    @Test
    void badHeadersRaiseTheDecodersErrors() {
        PpmdDecoder decoder = new PpmdDecoder(1L << 30);
        decoder.addInput(new byte[] {0x00, 0x00, 0x00, 0x00});
        // Four zero bytes are rejected on the first pass, with code 101.
        ExceptionText e = assertThrows(ExceptionText.class, decoder::decodeChunk);
        assertEquals(101, e.getCode());
        assertEquals("Bad model order.", e.getMessage());

        // The header asks for 19 MB, more than the decoder was given.
        PpmdDecoder small = new PpmdDecoder(1L << 20);
        small.addInput(HELLO);
        assertEquals(153, assertThrows(ExceptionText.class, small::decodeChunk).getCode());
    }

    @Test
    void truncatedInputWaitsForMore() {
        PpmdDecoder decoder = new PpmdDecoder(1L << 30);
        // One byte is too little for a header, so the pass returns false without raising.
        decoder.addInput(new byte[] {0x23});
        assertFalse(decoder.decodeChunk());
        assertEquals(0, decoder.state);

        // This brings the input to 9 of HELLO's 19 bytes.
        decoder.addInput(Arrays.copyOfRange(HELLO, 1, 9));
        assertFalse(decoder.decodeChunk());
        decoder.markFinished();
        // The final pass runs out of input: no error, and not finished.
        assertFalse(decoder.decodeChunk());
        assertEquals(14, decoder.state);
        String part = new String(decoder.getOutput(), StandardCharsets.US_ASCII);
        assertTrue("hello hello hello PPMd\n".startsWith(part) && part.length() < 23, part);
    }
}
