/*
 * Turns SQL text into a token list in one pass at construction, then serves the list to the parser
 * through a cursor (current, peek, next, accept, expect) that stops on the final END token. It
 * also numbers the parameters handed to newParameter and builds syntax errors that cite the
 * current token's position. split builds one tokenizer over the whole batch, then one per
 * statement over a slice of its tokens.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens and walks them for the parser. Strings are quoted with ' (doubled ''
 * or a backslash escapes the next character), identifiers with [ ], " " or ` `; line (--) and block
 * comments are skipped. The token list always ends with an END token.
 */
class SqlTokenizer {
    private final String sql;
    private final List<SqlToken> tokens = new ArrayList<SqlToken>();
    /**
     * Cursor into tokens. It never passes the last index, so current() keeps returning END once
     * END is reached.
     */
    private int index = 0;
    private final List<ParamValue> parameters = new ArrayList<ParamValue>();
    /**
     * Count of bare ? parameters so far in this tokenizer, so numbering starts at 1 in each one.
     */
    private int positional = 0;

    public SqlTokenizer(String sql) throws Exception {
        this.sql = sql == null ? "" : sql;
        tokenize();
    }

    /** A tokenizer over a part of another one's tokens (one statement of a batch). */
    SqlTokenizer(String sql, List<SqlToken> part) {
        // The part must end with an END token, which split appends; the cursor and peek rely on
        // it. No tokenizing runs here.
        this.sql = sql;
        tokens.addAll(part);
    }

    List<SqlToken> getTokens() {
        return tokens;
    }

    public SqlToken current() {
        return tokens.get(index);
    }

    /** The token n places after the current one (the END token past the end). */
    public SqlToken peek(int n) {
        // Clamped to the last token, so looking past the end yields END rather than an exception.
        return tokens.get(Math.min(index + n, tokens.size() - 1));
    }

    /** Moves to the next token and returns it. */
    public SqlToken next() {
        if (index < tokens.size() - 1) index++;
        return current();
    }

    /** Consumes the current token when it is the given keyword or symbol. */
    public boolean accept(String s) {
        if (!current().is(s)) return false;
        next();
        return true;
    }

    /** Consumes the given keyword or symbol, or fails with the position of what stands there. */
    public void expect(String s) throws Exception {
        if (!accept(s)) throw error("'" + s + "'");
    }

    /** A new ? parameter, numbered after the ? parameters read before, or a named one (@name). */
    ParamValue newParameter(String text) {
        // Only a bare ? is numbered; @name, and a ? followed by word characters, keep their own
        // text. Example: "?", "@id", "?" give 1, @id, 2.
        ParamValue p = new ParamValue(text.equals("?") ? String.valueOf(++positional) : text);
        parameters.add(p);
        return p;
    }

    List<ParamValue> getParameters() {
        return parameters;
    }

    public boolean atEnd() {
        return current().type == TokenType.END;
    }

    /** The syntax error at the current token, naming what was expected there. */
    public Exception error(String expected) {
        SqlToken t = current();
        // In a tokenizer over the whole text, END sits at length + 1, the same value used here.
        int pos = t.type == TokenType.END ? sql.length() + 1 : t.position;
        return ErrorFactory.create("SqlParser", "Syntax error at position {0} near '{1}': {2} expected.",
                new Object[] { pos, t, expected });
    }

    private void tokenize() throws Exception {
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') i++;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                // An unclosed block comment runs to the end of the text. A line comment stops at
                // the newline, which the next pass skips as whitespace.
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                i = readQuoted(i, '\'', true, sb);
                // start + 1 makes positions 1-based; the value has its quotes and escapes already
                // removed.
                tokens.add(new SqlToken(TokenType.STRING, sb.toString(), start + 1));
            } else if (c == '[' || c == '"' || c == '`') {
                StringBuilder sb = new StringBuilder();
                // [ closes with ], while " and ` close with themselves. Names take no backslash
                // escapes, only a doubled closing character.
                i = readQuoted(i, c == '[' ? ']' : c, false, sb);
                tokens.add(new SqlToken(TokenType.IDENTIFIER, sb.toString(), start + 1));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) i++;
                // Digits and dots are taken greedily, so 1.2.3 is one number. An exponent joins
                // only when digits follow it: 1e5 is one number, but in 1e the number is 1 and e
                // becomes a word.
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < n && (sql.charAt(j) == '+' || sql.charAt(j) == '-')) j++;
                    if (j < n && Character.isDigit(sql.charAt(j))) {
                        i = j;
                        while (i < n && Character.isDigit(sql.charAt(i))) i++;
                    }
                }
                tokens.add(new SqlToken(TokenType.NUMBER, sql.substring(start, i), start + 1));
            } else if (c == '?' || c == '@') {
                i++;
                while (i < n && isWordChar(sql.charAt(i))) i++;
                // A parameter is ? or @ plus any word characters after it, so ?1 and @id are
                // single tokens.
                tokens.add(new SqlToken(TokenType.PARAMETER, sql.substring(start, i), start + 1));
            } else if (isWordChar(c)) {
                while (i < n && isWordChar(sql.charAt(i))) i++;
                // Words may start with _, $ or #, so #temp is one word; a leading digit has
                // already been taken by the number branch.
                tokens.add(new SqlToken(TokenType.WORD, sql.substring(start, i), start + 1));
            } else {
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                // Only these five pairs form two-character symbols; anything else, such as =, ( or
                // ;, is one character. Example: a<=b gives <=, while a=-1 gives = and - before the
                // number 1.
                String sym = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")
                        || two.equals("||") ? two : String.valueOf(c);
                i += sym.length();
                tokens.add(new SqlToken(TokenType.SYMBOL, sym, start + 1));
            }
        }
        // Always added, even for empty text, so the list is never empty and every cursor method
        // has a token to return.
        tokens.add(new SqlToken(TokenType.END, "", n + 1));
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /** Reads a quoted string or name from its opening quote; a doubled closing quote stands for itself. */
    private int readQuoted(int i, char close, boolean escapes, StringBuilder sb) throws Exception {
        // start keeps the opening quote's index for the error, and i moves past that quote.
        int start = i++;
        while (i < sql.length()) {
            char c = sql.charAt(i++);
            // A backslash that is the last character has nothing to escape and is kept as text.
            if (escapes && c == '\\' && i < sql.length()) {
                sb.append(sql.charAt(i++));
            } else if (c == close) {
                // A doubled closing character stands for one: 'it''s' reads it's, and [a]]b] reads
                // a]b.
                if (i < sql.length() && sql.charAt(i) == close) {
                    sb.append(close);
                    i++;
                } else {
                    // Returns the index just after the closing quote, where tokenize resumes.
                    return i;
                }
            } else {
                sb.append(c);
            }
        }
        // Reaching the end without a closing quote fails the whole tokenizing at the opening
        // quote's position.
        throw ErrorFactory.create("SqlParser", "Syntax error at position {0}: the quoted text is not closed.",
                new Object[] { start + 1 });
    }
}
