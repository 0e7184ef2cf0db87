/*
 * Adds nothing to ServiceException: both constructors pass the code, the message and, where given,
 * the cause straight up.
 */
package RenvaVio;

/**
 * The error of an operation or script statement.
 */
public class ActionException extends ServiceException {
  public ActionException(String code, String message) {
    super(code, message);
  }

  public ActionException(String code, String message, Throwable cause) {
    super(code, message, cause);
  }
}
