/*
 * Wraps an ArrayList of strings. get and removeAt throw IndexOutOfBoundsException out of range,
 * and indexOf compares with equals and gives -1 when the value is absent.
 */
package RenvaVio;

import java.util.ArrayList;

/**
 * An ordered list of strings.
 */
public class ReferenceList {
    private final ArrayList<String> items = new ArrayList<>();

    public void add(String value) {
        items.add(value);
    }

    public String get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public int indexOf(String value) {
        return items.indexOf(value);
    }

    public void removeAt(int index) {
        items.remove(index);
    }
}
