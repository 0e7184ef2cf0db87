/*
 * Turns any response with status 300 or higher into a ConnectorException that carries the status.
 */
package RenvaVio;

import java.util.List;
import org.w3c.dom.Element;

/**
 * Raises a Wasabi error response (status 300 or above, body &lt;Error&gt;&lt;Code/&gt;&lt;Message/&gt;&lt;/Error&gt;)
 * as a ConnectorException with the HTTP status as its code.
 */
public class WasabiErrorHandler extends ResponseReader {
  @Override
  public void check(int status, String body) throws ConnectorException {
    if (status < 300) {
      return;
    }
    List<Element> errors = CloudStorageBase.elements(body, "Error");
    // Uses the first Error element's Code and Message, written as "Code: Message"; a body without
    // one gives text such as "HTTP 404".
    String message = errors.isEmpty() ? "HTTP " + status
      : CloudStorageBase.textOf(errors.get(0), "Code") + ": " + CloudStorageBase.textOf(errors.get(0), "Message");
    throw new ConnectorException(status, message);
  }
}
