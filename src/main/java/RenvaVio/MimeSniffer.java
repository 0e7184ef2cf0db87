/*
 * Static checks on raw bytes: whether they begin with a header block, and whether they look like
 * Base64.
 */
package RenvaVio;

import java.nio.charset.StandardCharsets;

/**
 * Guesses what a piece of a MIME message holds.
 */
final class MimeSniffer {
    private MimeSniffer() {
    }

    /**
     * Whether the data begins with header lines ("Name: value", folded lines beginning with a
     * blank), up to the first empty line. With complete false the data may stop inside the headers:
     * its last line is not judged, and data that has no whole line yet passes.
     */
    public static boolean hasHeaders(byte[] data, boolean complete) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        String[] lines = (end >= 0 ? text.substring(0, end) : text).split("\r\n", -1);
        // Without the blank line and with complete false, the last line may be cut off and is not
        // checked: A: b\r\nC gives two lines, and only the first is checked.
        int count = complete || end >= 0 ? lines.length : lines.length - 1;
        for (int i = 0; i < count; i++) {
            // A name is one or more printable ASCII characters other than colon, followed by a
            // colon. The first line may not be a continuation line.
            if (!lines[i].matches("[!-9;-~]+:.*") && !(i > 0 && lines[i].matches("[ \t].*"))) {
                return false;
            }
        }
        return count > 0 || !complete;
    }

    /** Whether the bytes are all Base64 characters or line breaks and blanks. */
    public static boolean isBase64(byte[] buffer, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            int c = buffer[i];
            // c < 128 limits letters and digits to ASCII; bytes from 0x80 up are negative as an
            // int and fail isLetterOrDigit.
            if (!(Character.isLetterOrDigit(c) && c < 128 || c == '+' || c == '/' || c == '=' || c == '\r' || c == '\n' || c == ' ' || c == '\t')) {
                return false;
            }
        }
        // An empty range gives false.
        return length > 0;
    }
}
