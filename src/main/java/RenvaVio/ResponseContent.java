/*
 * A body bound to one response context; a subclass writes its bytes and reports their length.
 */
package RenvaVio;

/**
 * The body of an HTTP response: writeContent writes it to the output of its response, and getSize
 * gives the length a host announces for it.
 */
public abstract class ResponseContent {
  protected final HttpResponseContext context;

  protected ResponseContent(HttpResponseContext context) {
    this.context = context;
  }

  public abstract void writeContent();

  public abstract long getSize();
}
