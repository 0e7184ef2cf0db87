/*
 * Walks an input string with a cursor and returns the text between successive delimiters. Only the
 * cursor is kept between calls, so the delimiter can be switched at any point and the next token
 * uses the new one.
 */
package RenvaVio;

/**
 * Splits a text at a delimiter that may change between tokens; the position is kept when it
 * changes, and adjacent delimiters give empty tokens ("a;;b" gives a, "", b).
 */
class Tokenizer {
    private String input = "";
    private int position;
    private char delimiter = ',';

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public void setInput(String input) {
        this.input = StringUtil.asString(input);
        position = 0;
    }

    public boolean hasMoreTokens() {
        return position < input.length();
    }

    /** The text up to the next delimiter (or the end), which is passed; null when none is left. */
    public String nextToken() {
        if (!hasMoreTokens()) {
            return null;
        }
        int end = input.indexOf(delimiter, position);
        if (end < 0) {
            end = input.length();
        }
        String token = input.substring(position, end);
        // The cursor steps past the delimiter, so a trailing delimiter ends the input: "a," yields
        // only "a", with no empty last token.
        position = end + 1;
        return token;
    }

    /** The text not yet returned. */
    public String remainder() {
        return hasMoreTokens() ? input.substring(position) : "";
    }
}
