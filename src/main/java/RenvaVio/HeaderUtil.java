/*
 * Copies every entry of a header table onto the session, one setHeader call per entry.
 */
package RenvaVio;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sets the request headers of a statement ("@x-http-method", "@info", ...) on its session.
 */
public final class HeaderUtil {
  private HeaderUtil() {
  }

  public static void apply(ServerSession session, Hashtable<?, ?> headers) {
    for (Map.Entry<?, ?> e : headers.entrySet()) {
      // Keys and values need not be strings; String.valueOf turns each into text.
      session.setHeader(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
    }
  }
}
