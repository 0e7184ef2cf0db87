package RenvaVio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The server-side iterators that operations open for a query, by connection, so that closing the
 * result can release them.
 */
public final class IteratorRegistry {
  private static final Map<Object, Map<String, ArrayList<String>>> ITERATORS = new WeakHashMap<Object, Map<String, ArrayList<String>>>();

  private IteratorRegistry() {
  }

  public static synchronized void register(Object context, String queryId, String iteratorId) {
    ITERATORS.computeIfAbsent(context, k -> new LinkedHashMap<String, ArrayList<String>>())
        .computeIfAbsent(queryId, k -> new ArrayList<String>()).add(iteratorId);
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
    return ids.isEmpty() ? null : ids;
  }
}
