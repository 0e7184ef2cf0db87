/*
 * Runs each handler against the session in array order.
 */
package RenvaVio;

/**
 * Applies the request handlers of a statement to its session.
 */
public final class HandlerUtil {
  private HandlerUtil() {
  }

  public static void register(ServerSession session, RequestHandler[] handlers) throws ActionException {
    for (RequestHandler handler : handlers) {
      // A handler that throws stops the loop, so the handlers after it are not applied.
      handler.handle(session);
    }
  }
}
