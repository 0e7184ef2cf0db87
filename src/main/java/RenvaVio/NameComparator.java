/*
 * A case-insensitive comparator for names that may be null.
 */
package RenvaVio;

import java.util.Comparator;

/**
 * Orders names ignoring case; null comes first.
 */
class NameComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        // Two nulls compare equal, and a null sorts before any string.
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return a.compareToIgnoreCase(b);
    }
}
