/*
 * Parses a parameter string of the form NAME=value, where a value is either a single token or one
 * or more parenthesised (NAME=value) groups that may nest, into upper-cased ParamEntry objects.
 * parse drives the recursive descent: it reads a name, requires "=", then calls parseValue, which
 * either takes one token or hands off to parseList. The inner Tokenizer holds the read position
 * for the whole parse, and peekToken lets the parser look ahead without consuming anything. Both
 * lookups only work after parse has run, since that is where names and parameters are created.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The OracleParams class parses an Oracle parameter string.
 */
class OracleParams {

  /**
   * Kept only so that fail can quote the whole input in its error message.
   */
  private String parameterString;
  /**
   * Names in the order they were parsed; a repeated name appears again here, while parameters
   * keeps only its last entry.
   */
  private List<String> names;
  /**
   * Keyed by the upper-cased name, so getParameter needs the name in upper case.
   */
  private Hashtable<String, ParamEntry> parameters;

  /**
   * Parse the parameter string.
   * @param parameterString The string to parse.
   * @throws Exception Thrown if the string is malformed.
   */
  public void parse(String parameterString) throws Exception {

    this.parameterString = parameterString;
    names = new ArrayList<String>();
    parameters = new Hashtable<String, ParamEntry>();
    Tokenizer tokens = new Tokenizer(parameterString);
    String name;
    // The tokenizer returns null at the end of the text and an empty string when only whitespace
    // remains, so either ends the loop.
    while ((name = tokens.nextToken()) != null && name.length() > 0) {
      expectToken(tokens, "=");
      Object value = parseValue(tokens);
      // parseValue returns null when no value token follows "=", for example in "A=", and the loop
      // then stops without adding an entry.
      if (name == null || name.length() <= 0 || value == null) break;
      ParamEntry entry = new ParamEntry(name.toUpperCase(), value);
      names.add(entry.getName());
      parameters.put(entry.getName(), entry);
    }
  }

  /**
   * Retrieve an entry for the specified parameter.
   * @param name Name of the parameter to retrieve.
   * @return The entry for the specified parameter.
   */
  public ParamEntry getParameter(String name) {
    return parameters.get(name);
  }

  /**
   * Retrieves the parsed parameter names.
   * @return The names of the parameters.
   */
  public List<String> getNames() {
    return names;
  }

  /**
   * Reads consecutive groups until the next token is not "("; for example "(B=1)(C=2)" yields the
   * entries B=1 and C=2, and any group's value may itself be a list.
   */
  private Vector parseList(Tokenizer tokens) throws Exception {
    Vector values = new Vector();
    String name;
    do {
      expectToken(tokens, "(");
      name = tokens.nextToken();
      expectToken(tokens, "=");
      Object value = parseValue(tokens);
      expectToken(tokens, ")");
      values.add(new ParamEntry(name.toUpperCase(), value));
      name = tokens.peekToken();
    } while (name != null && name.equals("("));
    return values;
  }

  private Object parseValue(Tokenizer tokens) throws Exception {
    String name = tokens.peekToken();
    if (PlatformUtils.isEmpty(name)) {
      return null;
    } else if (name.equals("(")) {
      return parseList(tokens);
    } else {
      return tokens.nextToken();
    }
  }

  /**
   * The reported position is the one after the offending token has been consumed.
   */
  private void expectToken(Tokenizer tokens, String expectedToken) throws Exception {
    String token = tokens.nextToken();
    if (token == null || !token.equals(expectedToken)) {
      fail(PlatformUtils.format("Expected {0} but found {1} instead at position {2}.",
          new String[] {expectedToken, token, "" + tokens.getPosition()}));
    }
  }

  private void fail(String message) throws Exception {
    throw new Exception("Malformed Oracle Parameters: " + parameterString + "\r\n " + message);
  }

  class Tokenizer {
    private String text;
    private int position;
    private StringBuilder buffer;

    public Tokenizer(String text) {
      this.text = text;
      position = 0;
      buffer = new StringBuilder();
    }

    /**
     * Saves and restores the position around nextToken; the shared buffer is cleared inside
     * nextToken, so a peek leaves no state behind.
     */
    public String peekToken() {
      int pos = position;
      String token = nextToken();
      position = pos;
      return token;
    }

    public String nextToken() {

      if (position >= text.length()) return null;

      while (position < text.length()) {

        char c = text.charAt(position);

        // Leading whitespace is skipped, while whitespace after some text ends the current token.
        if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
          if (buffer.length() > 0) break;
          position++;
          continue;
        }

        // "=", "(" and ")" are one-character tokens; when text is already buffered they end that
        // token and are left in place for the next call, so "A=1" gives "A", "=", "1".
        if (c == '=' || c == '(' || c == ')') {

          if (buffer.length() == 0) {
            buffer.append(c);
            position++;
          }

          break;
        }

        buffer.append(c);
        position++;
      }

      String value = buffer.toString();
      buffer.setLength(0);

      return value;
    }

    public int getPosition() {
      return position;
    }
  }
}
