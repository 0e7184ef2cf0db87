/*
 * Reports a rejected script element or a failed render as an ActionException carrying the keyword
 * and message.
 */
package RenvaVio;

/**
 * A script element that a statement cannot take (an unknown or forbidden attribute), or a statement
 * that fails to render its text.
 */
public class ParseException extends ActionException {
  public ParseException(String keyword, String message, ElementNode node) {
    super(keyword, message);
  }
}
