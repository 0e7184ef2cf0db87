/*
 * Only the pending characters carry over between calls, so one instance follows one stream.
 */
package RenvaVio;

import java.util.Base64;

/**
 * Decodes Base64 text that arrives in pieces; characters outside the alphabet are skipped, and an
 * unfinished group of four waits for the next piece.
 */
class Base64Decoder {
    private final StringBuilder pending = new StringBuilder();

    public byte[] decode(byte[] buffer, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // Each byte is read as a single character. The c < 128 test restricts isLetterOrDigit
            // to ASCII letters and digits.
            char c = (char) (buffer[i] & 0xFF);
            if (c < 128 && (Character.isLetterOrDigit(c) || c == '+' || c == '/' || c == '=')) {
                pending.append(c);
            }
        }
        // Only whole groups of four are decoded. Ten kept characters decode eight of them, and the
        // other two wait for the next call.
        int whole = pending.length() - pending.length() % 4;
        byte[] out = Base64.getDecoder().decode(pending.substring(0, whole));
        pending.delete(0, whole);
        return out;
    }
}
