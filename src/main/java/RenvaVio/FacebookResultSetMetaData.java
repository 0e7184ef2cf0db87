package RenvaVio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The columns of a result set, from the engine's ColumnInfo. Column indexes start at 1.
 */
class FacebookResultSetMetaData implements ResultSetMetaData {
  private final ColumnInfo[] columns;

  FacebookResultSetMetaData(ColumnInfo[] columns) {
    this.columns = columns;
  }

  private ColumnInfo column(int index) throws SQLException {
    if (index < 1 || index > columns.length) throw new SQLException("There is no column " + index + ".");
    return columns[index - 1];
  }

  @Override public int getColumnCount() { return columns.length; }
  @Override public String getColumnName(int column) throws SQLException { return column(column).getColumnName(); }
  @Override public String getColumnLabel(int column) throws SQLException { return column(column).getColumnName(); }
  @Override public int getColumnType(int column) throws SQLException { return column(column).getDataType(); }
  @Override public String getColumnTypeName(int column) throws SQLException { return ColumnSizes.getTypeName(column(column).getDataType()); }
  @Override public String getColumnClassName(int column) throws SQLException {
    switch (column(column).getDataType()) {
      case java.sql.Types.BIT: case java.sql.Types.BOOLEAN: return Boolean.class.getName();
      case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER: return Integer.class.getName();
      case java.sql.Types.BIGINT: return Long.class.getName();
      case java.sql.Types.REAL: return Float.class.getName();
      case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE: return Double.class.getName();
      case java.sql.Types.NUMERIC: case java.sql.Types.DECIMAL: return java.math.BigDecimal.class.getName();
      case java.sql.Types.DATE: return java.sql.Date.class.getName();
      case java.sql.Types.TIME: return java.sql.Time.class.getName();
      case java.sql.Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
      case java.sql.Types.BINARY: case java.sql.Types.VARBINARY: case java.sql.Types.LONGVARBINARY: return byte[].class.getName();
      default: return String.class.getName();
    }
  }
  @Override public int getColumnDisplaySize(int column) throws SQLException { return column(column).getColumnSize(); }
  @Override public int getPrecision(int column) throws SQLException { return column(column).getColumnSize(); }
  @Override public int getScale(int column) throws SQLException { column(column); return 0; }
  @Override public int isNullable(int column) throws SQLException { column(column); return columnNullableUnknown; }
  @Override public boolean isAutoIncrement(int column) throws SQLException { column(column); return false; }
  @Override public boolean isCaseSensitive(int column) throws SQLException { column(column); return false; }
  @Override public boolean isSearchable(int column) throws SQLException { column(column); return true; }
  @Override public boolean isCurrency(int column) throws SQLException { column(column); return false; }
  @Override public boolean isSigned(int column) throws SQLException {
    int type = column(column).getDataType();
    return type == java.sql.Types.TINYINT || type == java.sql.Types.SMALLINT || type == java.sql.Types.INTEGER
        || type == java.sql.Types.BIGINT || type == java.sql.Types.REAL || type == java.sql.Types.FLOAT
        || type == java.sql.Types.DOUBLE || type == java.sql.Types.NUMERIC || type == java.sql.Types.DECIMAL;
  }
  @Override public String getSchemaName(int column) throws SQLException { column(column); return ""; }
  @Override public String getTableName(int column) throws SQLException { column(column); return ""; }
  @Override public String getCatalogName(int column) throws SQLException { column(column); return ""; }
  @Override public boolean isReadOnly(int column) throws SQLException { column(column); return true; }
  @Override public boolean isWritable(int column) throws SQLException { column(column); return false; }
  @Override public boolean isDefinitelyWritable(int column) throws SQLException { column(column); return false; }

  @Override public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) return iface.cast(this);
    throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
  }
  @Override public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
