/*
 * Holds the options of one object listing; the constructor calls reset, which sets all three to
 * empty strings, so none of them starts as null.
 */
package RenvaVio;

/**
 * Options of an object listing: the key prefix, the delimiter that folds deeper keys into folders,
 * and the marker where the next page starts (empty for the first page).
 */
public class ListOptions {
    String prefix;
    String delimiter;
    String marker;

    public ListOptions() {
        reset();
    }

    public void reset() {
        prefix = "";
        delimiter = "";
        marker = "";
    }
}
