/*
 * Holds a single immutable token: type, text and position. is matches keywords case-insensitively,
 * while equals and hashCode compare only the type and the exact text.
 */
package RenvaVio;

/**
 * One token of SQL text. For a quoted identifier or a string the text is the unquoted value.
 * The position is the 1-based character position of the token in the statement (0 when unknown).
 */
class SqlToken {
    /**
     * Shared constants with position 0. Because equals ignores position, they equal any
     * parenthesis token read from text.
     */
    public static final SqlToken OPEN_PAREN = new SqlToken(TokenType.SYMBOL, "(");
    public static final SqlToken CLOSE_PAREN = new SqlToken(TokenType.SYMBOL, ")");

    public final TokenType type;
    public final String text;
    public final int position;

    public SqlToken(TokenType type, String text) {
        this(type, text, 0);
    }

    public SqlToken(TokenType type, String text, int position) {
        this.type = type;
        this.text = text;
        this.position = position;
    }

    /** True for a word or symbol with this text, ignoring case (quoted names never match a keyword). */
    public boolean is(String s) {
        return (type == TokenType.WORD || type == TokenType.SYMBOL) && text.equalsIgnoreCase(s);
    }

    /** A word or a quoted identifier: something that can name a table or a column. */
    public boolean isName() {
        return type == TokenType.WORD || type == TokenType.IDENTIFIER;
    }

    @Override
    public boolean equals(Object o) {
        // Position is left out and text is compared with case, so the words "SELECT" and "select"
        // are unequal here even though is treats them alike.
        return o instanceof SqlToken && ((SqlToken) o).type == type && ((SqlToken) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + text.hashCode();
    }

    @Override
    public String toString() {
        // END has empty text, so error messages name it in words instead.
        return type == TokenType.END ? "end of statement" : text;
    }
}
