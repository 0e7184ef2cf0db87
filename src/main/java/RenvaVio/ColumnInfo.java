package RenvaVio;

/**
 * A column of a result: its name, its JDBC type (a java.sql.Types code) and its size.
 */
class ColumnInfo {
  private final String columnName;
  private final int dataType;
  private final int columnSize;

  public ColumnInfo(String columnName, int dataType, int columnSize) {
    this.columnName = columnName;
    this.dataType = dataType;
    this.columnSize = columnSize;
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
}
