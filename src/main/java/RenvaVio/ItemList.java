/*
 * Holds parsed items in order and renders them as a comma list.
 */
package RenvaVio;

import java.util.ArrayList;

/**
 * An ordered list of parsed items (select items, tables, GROUP BY and ORDER BY items, ...).
 */
class ItemList<T> extends ArrayList<T> {
    /** The items' SQL text joined with ", ". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (T item : this) {
            // The separator goes before each item after the first, so an empty list gives an empty
            // string.
            if (sb.length() > 0) sb.append(", ");
            sb.append(item);
        }
        return sb.toString();
    }
}
