package RenvaVio;

/**
 * Reads the status of an S3 response and raises its error.
 */
public abstract class ResponseReader {
  /** Throws a ConnectorException when the response is an error. */
  public abstract void check(int status, String body) throws ConnectorException;
}
