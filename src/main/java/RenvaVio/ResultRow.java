/*
 * Stores a script item's attributes as lists of text values, keyed by the lower-cased name in
 * first-set order. Lookups therefore ignore case, while getNames returns the spelling first used.
 * getValue, setValue and their index helpers share one parser, indexMark, which treats a final "#"
 * followed only by digits as an index or count marker. merge copies whole value lists between
 * rows, and setValues feeds a vector through the column map into merge when column mapping is on.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A script item: an ordered multimap of attribute names to values. Names match without regard to
 * case and keep the spelling they were first set with. "name#n" is the n-th value (from 1) and
 * "name#" the number of values.
 */
public class ResultRow {
  private static final class Attribute {
    final String name;
    /**
     * getValues hands out this list itself, so a caller that changes it changes the row.
     */
    final List<String> values = new ArrayList<String>();

    Attribute(String name) {
      this.name = name;
    }
  }

  /**
   * Removing a name and setting it again moves it to the end of getNames.
   */
  private final Map<String, Attribute> attributes;
  private Map<String, Integer> columnMap;
  private boolean columnMapping;

  public ResultRow() {
    this.attributes = new LinkedHashMap<String, Attribute>();
  }

  /** A row that shares the attributes of another: a write through either is seen by both. */
  protected ResultRow(ResultRow shared) {
    // Only the attributes are shared; the new row starts with no column map and column mapping
    // off.
    this.attributes = shared.attributes;
  }

  /** The number of values of a name. */
  public int getCount(String name) {
    List<String> values = getValues(name);
    return values == null ? 0 : values.size();
  }

  /** The value, the n-th value for "name#n", the count for "name#"; null when absent. */
  public String getValue(String name) {
    int hash = indexMark(name);
    if (hash < 0) {
      List<String> values = getValues(name);
      // An attribute holding no values reads as null, the same as a missing one.
      return values == null || values.isEmpty() ? null : values.get(0);
    }
    List<String> values = getValues(name.substring(0, hash));
    if (hash == name.length() - 1) {
      // Gives the count as text: "a#" on a row with three a values gives "3", and "0" when a is
      // absent.
      return String.valueOf(values == null ? 0 : values.size());
    }
    // A digit run beyond the int range makes parseInt throw NumberFormatException.
    int n = Integer.parseInt(name.substring(hash + 1));
    // With values ["x","y"], "a#2" gives "y", while "a#0" and "a#3" give null.
    return values == null || n < 1 || n > values.size() ? null : values.get(n - 1);
  }

  /** The value at an index (from 0) of a name; null when it has fewer. */
  public String getAt(String name, int index) {
    return getValueAt(name, index + 1);
  }

  /** The value of a name, or "" (when emptyIfMissing) or null for an absent one. */
  public String getString(String name, boolean emptyIfMissing) {
    String value = getValue(name);
    return value == null && emptyIfMissing ? "" : value;
  }

  /** The n-th value of a name, counted from 1; null when it has fewer. */
  public String getValueAt(String name, int n) {
    return getValue(name + "#" + n);
  }

  /** All values of a plain name, or null when the item has no such attribute. */
  public List<String> getValues(String name) {
    Attribute a = attributes.get(name.toLowerCase());
    return a == null ? null : a.values;
  }

  /** Replaces the values of a name with one value; "name#n" replaces only the n-th value. */
  public void setValue(String name, String value) {
    int hash = indexMark(name);
    // Digits must follow the "#"; "a#" has none and is set as a plain name.
    if (hash > 0 && hash < name.length() - 1) {
      List<String> values = attribute(name.substring(0, hash)).values;
      int n = Integer.parseInt(name.substring(hash + 1));
      // Pads with empty strings: setting "a#3" to "z" on ["x"] gives ["x","","z"].
      while (values.size() < n) {
        values.add("");
      }
      values.set(n - 1, value);
      return;
    }
    List<String> values = attribute(name).values;
    // Clearing before adding means a plain set leaves exactly one value.
    values.clear();
    values.add(value);
  }

  /** Sets the value at an index (from 0) of a name; the values before it are filled with "". */
  public void setIndexedValue(String name, String value, int index) {
    setValue(name + "#" + (index + 1), value);
  }

  /** Adds a value after those the name already has; "name#" adds to name. */
  public void addValue(String name, String value) {
    // Only a final "#" is dropped, so "a#" adds to a.
    attribute(name.endsWith("#") ? name.substring(0, name.length() - 1) : name).values.add(value);
  }

  /** Adds a column of a table to the "Column" values: the name of each column a request reads. */
  public void addParameter(ColumnInfo column) {
    addValue("Column", column.getColumnName());
  }

  public void removeValue(String name) {
    attributes.remove(name.toLowerCase());
  }

  /** The attribute names in the order they were first set. */
  public List<String> getNames() {
    List<String> names = new ArrayList<String>();
    for (Attribute a : attributes.values()) {
      names.add(a.name);
    }
    return names;
  }

  /** The attribute names that match a mask such as "rec:*" ("*" any run of characters, ignoring case). */
  public String[] getNamesWithPrefix(String mask) {
    return getNames().stream().filter(n -> PlatformUtils.matchesWildcard(n, mask)).toArray(String[]::new);
  }

  /** Copies every attribute of another row into this one; existing names are kept unless overwrite. */
  public void merge(ResultRow other, boolean overwrite) {
    for (Attribute a : other.attributes.values()) {
      // Existing names keep their own spelling; new ones take the other row's spelling.
      if (overwrite || getValues(a.name) == null) {
        List<String> values = attribute(a.name).values;
        values.clear();
        // The values are copied element by element, so later changes to the other row's lists do
        // not reach this one.
        values.addAll(a.values);
      }
    }
  }

  /** Whether setValues takes the row's values as a vector read through the column map. */
  public void setColumnMapping(boolean columnMapping) {
    this.columnMapping = columnMapping;
  }

  /** The column map of setValues: each column's index in the vector of values. */
  public void setColumnMap(Map<String, Integer> columnMap) {
    this.columnMap = columnMap;
  }

  /** With column mapping on, sets each column of the map to the value at its index, as text. */
  public void setValues(java.util.Vector<?> values) {
    if (columnMapping) {
      // Merging with overwrite makes mapped columns replace values already set; with mapping off,
      // the vector is ignored.
      merge(new PropertySet("", new RowValues(false, columnMap, values, null)), true);
    }
  }

  private Attribute attribute(String name) {
    // computeIfAbsent keeps the first spelling, and later sets in another case reuse it.
    return attributes.computeIfAbsent(name.toLowerCase(), k -> new Attribute(name));
  }

  /** The position of the "#" of an indexed name ("a#", "a#2"), or -1. */
  private static int indexMark(String name) {
    int hash = name.lastIndexOf('#');
    // A "#" at the start, or none at all, means no index, so "#2" is a plain name.
    if (hash <= 0) {
      return -1;
    }
    for (int i = hash + 1; i < name.length(); i++) {
      // Any non-digit after the last "#" makes the whole name plain, so "a#b" is looked up as it
      // stands.
      if (!Character.isDigit(name.charAt(i))) {
        return -1;
      }
    }
    return hash;
  }
}
