/*
 * Passes its code and message straight to ActionException.
 */
package RenvaVio;

/**
 * An operation's error for an object the service does not know.
 */
public class KeyNotFoundException extends ActionException {
  public KeyNotFoundException(String code, String message) {
    super(code, message);
  }
}
