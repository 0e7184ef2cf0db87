/*
 * A checked exception that carries a source code next to its message. The optional cause is passed
 * to Exception.
 */
package RenvaVio;

/**
 * The error of the script engine and its operations: a message with the code of its source (an
 * operation, keyword or table name). ActionException and CsvException are its kinds.
 */
public class ServiceException extends Exception {
  /**
   * Set once in the constructor; it can be null if a caller passes null.
   */
  private final String code;

  public ServiceException(String code, String message) {
    super(message);
    this.code = code;
  }

  public ServiceException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
