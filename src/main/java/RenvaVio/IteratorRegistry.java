/*
 * Tracks open iterator ids by connection object and then by query id, all under one class lock;
 * release drops a query's entry, and getIteratorIds gathers whatever remains for a connection.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The server-side iterators that operations open for a query, by connection, so that closing the
 * result can release them. No operation of this driver opens one, so the registry stays empty.
 */
public final class IteratorRegistry {
  /**
   * Weak keys let a connection's entry disappear once nothing else refers to that connection
   * object.
   */
  private static final Map<Object, Map<String, ArrayList<String>>> ITERATORS = new WeakHashMap<Object, Map<String, ArrayList<String>>>();

  private IteratorRegistry() {
  }

  public static synchronized void release(Object context, String queryId) {
    Map<String, ArrayList<String>> queries = ITERATORS.get(context);
    if (queries != null) {
      queries.remove(queryId);
    }
  }

  /** The iterators still open on the connection, or null when there are none. */
  public static synchronized ArrayList<String> getIteratorIds(Object context) {
    Map<String, ArrayList<String>> queries = ITERATORS.get(context);
    ArrayList<String> ids = new ArrayList<String>();
    if (queries != null) {
      queries.values().forEach(ids::addAll);
    }
    // An empty result becomes null, so callers test for null rather than for size.
    return ids.isEmpty() ? null : ids;
  }
}
