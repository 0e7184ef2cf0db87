/*
 * Keeps a connection's local views by table name so later statements can find them; both calls
 * lock the object.
 */
package RenvaVio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The parsing context of one connection: the local views that CREATE LOCAL VIEW defined on it,
 * which later statements read like tables.
 */
class ParseContext {
    /**
     * Names compare ignoring case, so a view added as "Orders" is found as "ORDERS" and replaces
     * any earlier view of that name.
     */
    private final Map<String, CreateViewStatement> views =
            new TreeMap<String, CreateViewStatement>(String.CASE_INSENSITIVE_ORDER);

    public synchronized void addView(CreateViewStatement view) {
        views.put(view.getTable().getName(), view);
    }

    /** The local view of that name, or null. */
    public synchronized CreateViewStatement getView(String name) {
        // The case-insensitive comparator throws on a null key, hence the guard.
        return name == null ? null : views.get(name);
    }
}
