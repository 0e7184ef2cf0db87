/*
 * Adds constructors and helpers on top of ResultRow's named text values: one constructor fills the
 * item from a RowValues column map, another shares another row's storage, and the helpers read
 * numbers and select or drop attributes by a name mask. Storage, mask matching and merging all
 * come from ResultRow.
 */
package RenvaVio;

/**
 * The item that a script run hands to its result handlers when it pushes a row.
 */
public class PropertySet extends ResultRow {
  public PropertySet() {
  }

  /** An item holding a row of values: each column of the map takes the value at its index, as text. */
  public PropertySet(String name, RowValues row) {
    // The column map gives each column name its position in the row's value list; a null value is
    // stored as null rather than as the text "null".
    for (java.util.Map.Entry<String, Integer> column : row.getColumnMap().entrySet()) {
      Object value = row.getValues().get(column.getValue());
      setValue(column.getKey(), value == null ? null : value.toString());
    }
  }

  /** A view of an item: a write through either is seen by both. */
  PropertySet(ResultRow shared) {
    super(shared);
  }

  /** The value as a number; 0 when it is absent or not a number. */
  public int getInt(String name) {
    // Example: "12" gives 12, while "abc" or a missing name gives 0.
    return PlatformUtils.parseInt(getValue(name), 0);
  }

  /** The attribute names that match a mask such as "*" or "ds:*". */
  public java.util.Vector<String> getVector(String mask) {
    return new java.util.Vector<String>(java.util.Arrays.asList(getNamesWithPrefix(mask)));
  }

  /** Drops the attributes whose names match a mask such as "ds:*". */
  public void removeAll(String mask) {
    // The matching names are collected into an array first, so removing values does not change
    // what the loop walks.
    for (String name : getNamesWithPrefix(mask)) {
      removeValue(name);
    }
  }

  /** The item's values, as a row that setValues can copy. */
  public ResultRow getValues() {
    // Returns the item itself, not a copy, so changes made through the result change this item.
    return this;
  }

  /** Sets every value of the row given (each name keeps all its values). */
  public void setValues(ResultRow values) {
    merge(values, true);
  }
}
