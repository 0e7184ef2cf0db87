/*
 * Checked ActionException with an empty code, or with a ServiceException cause's code; when built
 * from a cause, the message comes from that cause.
 */
package RenvaVio;

/**
 * The general error of an operation's data work (files, columns, media), with no code of its own.
 */
public class CsvException extends ActionException {
  public CsvException(String message) {
    super("", message);
  }

  /** The error of a cause: its message, and the code of an engine error. */
  public CsvException(Throwable cause) {
    super(cause instanceof ServiceException ? ((ServiceException)cause).getCode() : "", PlatformUtils.getErrorMessage(cause), cause);
  }
}
