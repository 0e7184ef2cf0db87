package RenvaVio;

/**
 * A column of a result: its name, its JDBC type (a java.sql.Types code), its size and, for a
 * decimal, its scale.
 */
class ColumnInfo {
  private final String columnName;
  private final int dataType;
  private final int columnSize;
  private final int scale;

  public ColumnInfo(String columnName, int dataType, int columnSize) {
    this(columnName, dataType, columnSize, 0);
  }

  public ColumnInfo(String columnName, int dataType, int columnSize, int scale) {
    this.columnName = columnName;
    this.dataType = dataType;
    this.columnSize = columnSize;
    this.scale = scale;
  }

  public String getColumnName() {
    return columnName;
  }

  public int getDataType() {
    return dataType;
  }

  public int getColumnSize() {
    return columnSize;
  }

  public int getScale() {
    return scale;
  }
}
