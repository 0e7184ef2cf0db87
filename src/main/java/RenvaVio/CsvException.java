package RenvaVio;

/**
 * The general error of an operation's data work (files, columns, media), with no code of its own.
 */
public class CsvException extends ActionException {
  public CsvException(String message) {
    super("", message);
  }
}
