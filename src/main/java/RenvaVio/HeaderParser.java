/*
 * Splits header text into fields after unfolding continuation lines.
 */
package RenvaVio;

import java.util.Vector;

/**
 * Reads MIME header lines into HeaderFields.
 */
final class HeaderParser {
    private HeaderParser() {
    }

    /** Adds a HeaderField to fields for each "Name: value" line of the text; folded lines are joined. */
    public static void parse(Vector fields, String text) {
        // Folding is removed first: a line "A: x" followed by a line that starts with a tab and y
        // becomes the single line "A: x y".
        for (String line : text.replaceAll("\r?\n[ \t]+", " ").split("\r?\n")) {
            int colon = line.indexOf(':');
            // Lines with no colon, or that start with one, add nothing.
            if (colon > 0) {
                fields.add(new HeaderField(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
            }
        }
    }
}
