package RenvaVio;

/**
 * The item that a script run hands to its result handlers when it pushes a row.
 */
public class PropertySet extends ResultRow {
  public PropertySet() {
  }

  /** An item holding a row of values: each column of the map takes the value at its index, as text. */
  public PropertySet(String name, RowValues row) {
    for (java.util.Map.Entry<String, Integer> column : row.getColumnMap().entrySet()) {
      Object value = row.getValues().get(column.getValue());
      setValue(column.getKey(), value == null ? null : value.toString());
    }
  }
}
