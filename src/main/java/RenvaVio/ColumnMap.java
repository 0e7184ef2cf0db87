/*
 * Wraps the ColumnInfo array of a table script and gives access by index or by case-insensitive
 * name. Every per-index getter reads straight from the array, so an index out of range throws,
 * except in getTableName.
 */
package RenvaVio;

/**
 * The columns of a table script, by position and by name, with the attributes of their attr
 * elements (AbstractGraphConnector's column map; ColumnTypes.getColumns makes them).
 */
class ColumnMap {
  private final ColumnInfo[] columns;

  public ColumnMap(ColumnInfo[] columns) {
    this.columns = columns;
  }

  public String getAttribute(int i, String name) {
    return columns[i].getAttribute(name);
  }

  public ColumnInfo getColumn(int i) {
    return columns[i];
  }

  /** The column of a name (case ignored), or null. */
  public ColumnInfo getColumn(String name) {
    for (ColumnInfo c : columns) {
      // The first column whose name matches wins when two names differ only in case; a null name
      // matches nothing, so the result is null.
      if (c.getColumnName().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public String getName(int i) {
    return columns[i].getColumnName();
  }

  /** The name of the table whose script declares the column. */
  public String getTableName(int i) {
    // Only this getter checks the upper bound: an index past the end gives null instead of
    // throwing.
    return i < columns.length ? columns[i].getTableName() : null;
  }

  /** The column's java.sql.Types code. */
  public int getType(int i) {
    return columns[i].getDataType();
  }

  public boolean hasColumn(String name) {
    return getColumn(name) != null;
  }
}
