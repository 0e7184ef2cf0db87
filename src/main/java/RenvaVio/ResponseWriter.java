/*
 * Parses a successful S3 response body into the given client's state.
 */
package RenvaVio;

/**
 * Writes the results of a successful S3 response into the client's lists and events.
 */
public abstract class ResponseWriter {
  public abstract void read(String body, CloudStorageBase client);
}
