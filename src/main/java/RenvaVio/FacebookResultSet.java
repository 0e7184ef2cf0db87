package RenvaVio;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The JDBC result set: a forward-only, read-only facade over the engine's Cursor. JDBC column
 * indexes start at 1, the cursor's at 0; engine errors become SQLExceptions.
 */
class FacebookResultSet implements ResultSet {
  private final Statement statement;
  private final Cursor cursor;
  private final ColumnInfo[] columns;
  private boolean closed;
  private boolean wasNull;
  private int row;
  private boolean after;

  FacebookResultSet(Statement statement, Cursor cursor) throws SQLException {
    this.statement = statement;
    this.cursor = cursor;
    try {
      this.columns = cursor.getColumns();
    } catch (Exception e) {
      throw error(e);
    }
  }

  static SQLException error(Exception e) {
    return e instanceof SQLException ? (SQLException) e : new SQLException(ConnectorException.messageOf(e), e);
  }

  private void checkOpen() throws SQLException {
    if (closed) throw new SQLException("The result set is closed.");
  }

  /** The value of a column (from 1) of the current row, noting whether it was null. */
  private Object value(int column) throws SQLException {
    checkOpen();
    if (row == 0 || after) throw new SQLException("The result set has no current row.");
    if (column < 1 || column > columns.length) throw new SQLException("There is no column " + column + ".");
    try {
      Object value = cursor.getObject(column - 1);
      wasNull = value == null;
      return value;
    } catch (Exception e) {
      throw error(e);
    }
  }

  private static SQLException conversion(Object value, String type) {
    return new SQLException("The value '" + value + "' cannot be read as " + type + ".", "22018");
  }

  private Number number(int column, String type) throws SQLException {
    Object value = value(column);
    if (value == null) return null;
    if (value instanceof Number) return (Number) value;
    if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
    try {
      return new BigDecimal(value.toString().trim());
    } catch (NumberFormatException e) {
      throw conversion(value, type);
    }
  }

  @Override public boolean next() throws SQLException {
    checkOpen();
    if (after) return false;
    try {
      if (cursor.next()) {
        row++;
        return true;
      }
    } catch (Exception e) {
      throw error(e);
    }
    after = true;
    return false;
  }

  @Override public void close() throws SQLException {
    if (closed) return;
    closed = true;
    try {
      cursor.close();
    } catch (Exception e) {
      throw error(e);
    }
  }

  @Override public boolean isClosed() { return closed; }
  @Override public boolean wasNull() throws SQLException { checkOpen(); return wasNull; }
  @Override public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return new FacebookResultSetMetaData(columns); }
  @Override public int findColumn(String label) throws SQLException {
    checkOpen();
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getColumnName().equalsIgnoreCase(label)) return i + 1;
    }
    throw new SQLException("There is no column " + label + ".");
  }

  @Override public Object getObject(int column) throws SQLException { return value(column); }
  @Override public String getString(int column) throws SQLException { Object v = value(column); return v == null ? null : v.toString(); }
  @Override public boolean getBoolean(int column) throws SQLException {
    Object v = value(column);
    if (v == null) return false;
    if (v instanceof Boolean) return (Boolean) v;
    if (v instanceof Number) return ((Number) v).doubleValue() != 0;
    String s = v.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
    if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
    throw conversion(v, "a boolean");
  }
  @Override public byte getByte(int column) throws SQLException { Number n = number(column, "a byte"); return n == null ? 0 : n.byteValue(); }
  @Override public short getShort(int column) throws SQLException { Number n = number(column, "a short"); return n == null ? 0 : n.shortValue(); }
  @Override public int getInt(int column) throws SQLException { Number n = number(column, "an int"); return n == null ? 0 : n.intValue(); }
  @Override public long getLong(int column) throws SQLException { Number n = number(column, "a long"); return n == null ? 0 : n.longValue(); }
  @Override public float getFloat(int column) throws SQLException { Number n = number(column, "a float"); return n == null ? 0 : n.floatValue(); }
  @Override public double getDouble(int column) throws SQLException { Number n = number(column, "a double"); return n == null ? 0 : n.doubleValue(); }
  @Override public BigDecimal getBigDecimal(int column) throws SQLException {
    Number n = number(column, "a decimal");
    return n == null ? null : n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
  }
  @Override public byte[] getBytes(int column) throws SQLException {
    Object v = value(column);
    return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }
  @Override public Timestamp getTimestamp(int column) throws SQLException {
    Object v = value(column);
    if (v == null) return null;
    if (v instanceof Timestamp) return (Timestamp) v;
    if (v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
    try {
      String s = v.toString().trim();
      return s.length() == 10 ? new Timestamp(Date.valueOf(s).getTime()) : Timestamp.valueOf(s);
    } catch (IllegalArgumentException e) {
      throw conversion(v, "a timestamp");
    }
  }
  @Override public Date getDate(int column) throws SQLException { Timestamp t = getTimestamp(column); return t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate()); }
  @Override public Time getTime(int column) throws SQLException {
    Object v = value(column);
    if (v == null) return null;
    if (v instanceof Time) return (Time) v;
    if (v instanceof java.util.Date) return new Time(((java.util.Date) v).getTime());
    try {
      return Time.valueOf(v.toString().trim());
    } catch (IllegalArgumentException e) {
      throw conversion(v, "a time");
    }
  }

  @Override public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
  @Override public String getString(String label) throws SQLException { return getString(findColumn(label)); }
  @Override public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
  @Override public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
  @Override public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
  @Override public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
  @Override public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
  @Override public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
  @Override public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
  @Override public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
  @Override public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
  @Override public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
  @Override public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
  @Override public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }

  @Override public int getRow() throws SQLException { checkOpen(); return after ? 0 : row; }
  @Override public boolean isBeforeFirst() throws SQLException { checkOpen(); return row == 0 && !after; }
  @Override public boolean isAfterLast() throws SQLException { checkOpen(); return after && row > 0; }
  @Override public boolean isFirst() throws SQLException { checkOpen(); return row == 1 && !after; }
  @Override public Statement getStatement() throws SQLException { checkOpen(); return statement; }
  @Override public int getType() throws SQLException { checkOpen(); return TYPE_FORWARD_ONLY; }
  @Override public int getConcurrency() throws SQLException { checkOpen(); return CONCUR_READ_ONLY; }
  @Override public int getHoldability() throws SQLException { checkOpen(); return CLOSE_CURSORS_AT_COMMIT; }
  @Override public int getFetchDirection() throws SQLException { checkOpen(); return FETCH_FORWARD; }
  @Override public void setFetchDirection(int direction) throws SQLException { checkOpen(); if (direction != FETCH_FORWARD) throw FacebookConnection.unsupported("scrolling result sets"); }
  @Override public int getFetchSize() throws SQLException { checkOpen(); return 0; }
  /** A hint the driver does not use: the engine fetches its own pages. */
  @Override public void setFetchSize(int rows) throws SQLException { checkOpen(); }
  @Override public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
  @Override public void clearWarnings() throws SQLException { checkOpen(); }

  @Override public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) return iface.cast(this);
    throw new SQLException("The result set does not wrap " + iface.getName() + ".");
  }
  @Override public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

  @Override public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw FacebookConnection.unsupported("getBigDecimal"); }
  @Override public java.io.InputStream getAsciiStream(int a0) throws SQLException { throw FacebookConnection.unsupported("getAsciiStream"); }
  @Override public java.io.InputStream getUnicodeStream(int a0) throws SQLException { throw FacebookConnection.unsupported("getUnicodeStream"); }
  @Override public java.io.InputStream getBinaryStream(int a0) throws SQLException { throw FacebookConnection.unsupported("getBinaryStream"); }
  @Override public java.math.BigDecimal getBigDecimal(String a0, int a1) throws SQLException { throw FacebookConnection.unsupported("getBigDecimal"); }
  @Override public java.io.InputStream getAsciiStream(String a0) throws SQLException { throw FacebookConnection.unsupported("getAsciiStream"); }
  @Override public java.io.InputStream getUnicodeStream(String a0) throws SQLException { throw FacebookConnection.unsupported("getUnicodeStream"); }
  @Override public java.io.InputStream getBinaryStream(String a0) throws SQLException { throw FacebookConnection.unsupported("getBinaryStream"); }
  @Override public String getCursorName() throws SQLException { throw FacebookConnection.unsupported("getCursorName"); }
  @Override public java.io.Reader getCharacterStream(int a0) throws SQLException { throw FacebookConnection.unsupported("getCharacterStream"); }
  @Override public java.io.Reader getCharacterStream(String a0) throws SQLException { throw FacebookConnection.unsupported("getCharacterStream"); }
  @Override public boolean isLast() throws SQLException { throw FacebookConnection.unsupported("isLast"); }
  @Override public void beforeFirst() throws SQLException { throw FacebookConnection.unsupported("beforeFirst"); }
  @Override public void afterLast() throws SQLException { throw FacebookConnection.unsupported("afterLast"); }
  @Override public boolean first() throws SQLException { throw FacebookConnection.unsupported("first"); }
  @Override public boolean last() throws SQLException { throw FacebookConnection.unsupported("last"); }
  @Override public boolean absolute(int a0) throws SQLException { throw FacebookConnection.unsupported("absolute"); }
  @Override public boolean relative(int a0) throws SQLException { throw FacebookConnection.unsupported("relative"); }
  @Override public boolean previous() throws SQLException { throw FacebookConnection.unsupported("previous"); }
  @Override public boolean rowUpdated() throws SQLException { throw FacebookConnection.unsupported("rowUpdated"); }
  @Override public boolean rowInserted() throws SQLException { throw FacebookConnection.unsupported("rowInserted"); }
  @Override public boolean rowDeleted() throws SQLException { throw FacebookConnection.unsupported("rowDeleted"); }
  @Override public void updateNull(int a0) throws SQLException { throw FacebookConnection.unsupported("updateNull"); }
  @Override public void updateBoolean(int a0, boolean a1) throws SQLException { throw FacebookConnection.unsupported("updateBoolean"); }
  @Override public void updateByte(int a0, byte a1) throws SQLException { throw FacebookConnection.unsupported("updateByte"); }
  @Override public void updateShort(int a0, short a1) throws SQLException { throw FacebookConnection.unsupported("updateShort"); }
  @Override public void updateInt(int a0, int a1) throws SQLException { throw FacebookConnection.unsupported("updateInt"); }
  @Override public void updateLong(int a0, long a1) throws SQLException { throw FacebookConnection.unsupported("updateLong"); }
  @Override public void updateFloat(int a0, float a1) throws SQLException { throw FacebookConnection.unsupported("updateFloat"); }
  @Override public void updateDouble(int a0, double a1) throws SQLException { throw FacebookConnection.unsupported("updateDouble"); }
  @Override public void updateBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException { throw FacebookConnection.unsupported("updateBigDecimal"); }
  @Override public void updateString(int a0, String a1) throws SQLException { throw FacebookConnection.unsupported("updateString"); }
  @Override public void updateBytes(int a0, byte[] a1) throws SQLException { throw FacebookConnection.unsupported("updateBytes"); }
  @Override public void updateDate(int a0, java.sql.Date a1) throws SQLException { throw FacebookConnection.unsupported("updateDate"); }
  @Override public void updateTime(int a0, java.sql.Time a1) throws SQLException { throw FacebookConnection.unsupported("updateTime"); }
  @Override public void updateTimestamp(int a0, java.sql.Timestamp a1) throws SQLException { throw FacebookConnection.unsupported("updateTimestamp"); }
  @Override public void updateAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("updateAsciiStream"); }
  @Override public void updateBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("updateBinaryStream"); }
  @Override public void updateCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException { throw FacebookConnection.unsupported("updateCharacterStream"); }
  @Override public void updateObject(int a0, Object a1, int a2) throws SQLException { throw FacebookConnection.unsupported("updateObject"); }
  @Override public void updateObject(int a0, Object a1) throws SQLException { throw FacebookConnection.unsupported("updateObject"); }
  @Override public void updateNull(String a0) throws SQLException { throw FacebookConnection.unsupported("updateNull"); }
  @Override public void updateBoolean(String a0, boolean a1) throws SQLException { throw FacebookConnection.unsupported("updateBoolean"); }
  @Override public void updateByte(String a0, byte a1) throws SQLException { throw FacebookConnection.unsupported("updateByte"); }
  @Override public void updateShort(String a0, short a1) throws SQLException { throw FacebookConnection.unsupported("updateShort"); }
  @Override public void updateInt(String a0, int a1) throws SQLException { throw FacebookConnection.unsupported("updateInt"); }
  @Override public void updateLong(String a0, long a1) throws SQLException { throw FacebookConnection.unsupported("updateLong"); }
  @Override public void updateFloat(String a0, float a1) throws SQLException { throw FacebookConnection.unsupported("updateFloat"); }
  @Override public void updateDouble(String a0, double a1) throws SQLException { throw FacebookConnection.unsupported("updateDouble"); }
  @Override public void updateBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException { throw FacebookConnection.unsupported("updateBigDecimal"); }
  @Override public void updateString(String a0, String a1) throws SQLException { throw FacebookConnection.unsupported("updateString"); }
  @Override public void updateBytes(String a0, byte[] a1) throws SQLException { throw FacebookConnection.unsupported("updateBytes"); }
  @Override public void updateDate(String a0, java.sql.Date a1) throws SQLException { throw FacebookConnection.unsupported("updateDate"); }
  @Override public void updateTime(String a0, java.sql.Time a1) throws SQLException { throw FacebookConnection.unsupported("updateTime"); }
  @Override public void updateTimestamp(String a0, java.sql.Timestamp a1) throws SQLException { throw FacebookConnection.unsupported("updateTimestamp"); }
  @Override public void updateAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("updateAsciiStream"); }
  @Override public void updateBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("updateBinaryStream"); }
  @Override public void updateCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException { throw FacebookConnection.unsupported("updateCharacterStream"); }
  @Override public void updateObject(String a0, Object a1, int a2) throws SQLException { throw FacebookConnection.unsupported("updateObject"); }
  @Override public void updateObject(String a0, Object a1) throws SQLException { throw FacebookConnection.unsupported("updateObject"); }
  @Override public void insertRow() throws SQLException { throw FacebookConnection.unsupported("insertRow"); }
  @Override public void updateRow() throws SQLException { throw FacebookConnection.unsupported("updateRow"); }
  @Override public void deleteRow() throws SQLException { throw FacebookConnection.unsupported("deleteRow"); }
  @Override public void refreshRow() throws SQLException { throw FacebookConnection.unsupported("refreshRow"); }
  @Override public void cancelRowUpdates() throws SQLException { throw FacebookConnection.unsupported("cancelRowUpdates"); }
  @Override public void moveToInsertRow() throws SQLException { throw FacebookConnection.unsupported("moveToInsertRow"); }
  @Override public void moveToCurrentRow() throws SQLException { throw FacebookConnection.unsupported("moveToCurrentRow"); }
  @Override public Object getObject(int a0, java.util.Map<String, Class<?>> a1) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
  @Override public java.sql.Ref getRef(int a0) throws SQLException { throw FacebookConnection.unsupported("getRef"); }
  @Override public java.sql.Blob getBlob(int a0) throws SQLException { throw FacebookConnection.unsupported("getBlob"); }
  @Override public java.sql.Clob getClob(int a0) throws SQLException { throw FacebookConnection.unsupported("getClob"); }
  @Override public java.sql.Array getArray(int a0) throws SQLException { throw FacebookConnection.unsupported("getArray"); }
  @Override public Object getObject(String a0, java.util.Map<String, Class<?>> a1) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
  @Override public java.sql.Ref getRef(String a0) throws SQLException { throw FacebookConnection.unsupported("getRef"); }
  @Override public java.sql.Blob getBlob(String a0) throws SQLException { throw FacebookConnection.unsupported("getBlob"); }
  @Override public java.sql.Clob getClob(String a0) throws SQLException { throw FacebookConnection.unsupported("getClob"); }
  @Override public java.sql.Array getArray(String a0) throws SQLException { throw FacebookConnection.unsupported("getArray"); }
  @Override public java.sql.Date getDate(int a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getDate"); }
  @Override public java.sql.Date getDate(String a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getDate"); }
  @Override public java.sql.Time getTime(int a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getTime"); }
  @Override public java.sql.Time getTime(String a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getTime"); }
  @Override public java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getTimestamp"); }
  @Override public java.sql.Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getTimestamp"); }
  @Override public java.net.URL getURL(int a0) throws SQLException { throw FacebookConnection.unsupported("getURL"); }
  @Override public java.net.URL getURL(String a0) throws SQLException { throw FacebookConnection.unsupported("getURL"); }
  @Override public void updateRef(int a0, java.sql.Ref a1) throws SQLException { throw FacebookConnection.unsupported("updateRef"); }
  @Override public void updateRef(String a0, java.sql.Ref a1) throws SQLException { throw FacebookConnection.unsupported("updateRef"); }
  @Override public void updateBlob(int a0, java.sql.Blob a1) throws SQLException { throw FacebookConnection.unsupported("updateBlob"); }
  @Override public void updateBlob(String a0, java.sql.Blob a1) throws SQLException { throw FacebookConnection.unsupported("updateBlob"); }
  @Override public void updateClob(int a0, java.sql.Clob a1) throws SQLException { throw FacebookConnection.unsupported("updateClob"); }
  @Override public void updateClob(String a0, java.sql.Clob a1) throws SQLException { throw FacebookConnection.unsupported("updateClob"); }
  @Override public void updateArray(int a0, java.sql.Array a1) throws SQLException { throw FacebookConnection.unsupported("updateArray"); }
  @Override public void updateArray(String a0, java.sql.Array a1) throws SQLException { throw FacebookConnection.unsupported("updateArray"); }
  @Override public java.sql.RowId getRowId(int a0) throws SQLException { throw FacebookConnection.unsupported("getRowId"); }
  @Override public java.sql.RowId getRowId(String a0) throws SQLException { throw FacebookConnection.unsupported("getRowId"); }
  @Override public void updateRowId(int a0, java.sql.RowId a1) throws SQLException { throw FacebookConnection.unsupported("updateRowId"); }
  @Override public void updateRowId(String a0, java.sql.RowId a1) throws SQLException { throw FacebookConnection.unsupported("updateRowId"); }
  @Override public void updateNString(int a0, String a1) throws SQLException { throw FacebookConnection.unsupported("updateNString"); }
  @Override public void updateNString(String a0, String a1) throws SQLException { throw FacebookConnection.unsupported("updateNString"); }
  @Override public void updateNClob(int a0, java.sql.NClob a1) throws SQLException { throw FacebookConnection.unsupported("updateNClob"); }
  @Override public void updateNClob(String a0, java.sql.NClob a1) throws SQLException { throw FacebookConnection.unsupported("updateNClob"); }
  @Override public java.sql.NClob getNClob(int a0) throws SQLException { throw FacebookConnection.unsupported("getNClob"); }
  @Override public java.sql.NClob getNClob(String a0) throws SQLException { throw FacebookConnection.unsupported("getNClob"); }
  @Override public java.sql.SQLXML getSQLXML(int a0) throws SQLException { throw FacebookConnection.unsupported("getSQLXML"); }
  @Override public java.sql.SQLXML getSQLXML(String a0) throws SQLException { throw FacebookConnection.unsupported("getSQLXML"); }
  @Override public void updateSQLXML(int a0, java.sql.SQLXML a1) throws SQLException { throw FacebookConnection.unsupported("updateSQLXML"); }
  @Override public void updateSQLXML(String a0, java.sql.SQLXML a1) throws SQLException { throw FacebookConnection.unsupported("updateSQLXML"); }
  @Override public String getNString(int a0) throws SQLException { throw FacebookConnection.unsupported("getNString"); }
  @Override public String getNString(String a0) throws SQLException { throw FacebookConnection.unsupported("getNString"); }
  @Override public java.io.Reader getNCharacterStream(int a0) throws SQLException { throw FacebookConnection.unsupported("getNCharacterStream"); }
  @Override public java.io.Reader getNCharacterStream(String a0) throws SQLException { throw FacebookConnection.unsupported("getNCharacterStream"); }
  @Override public void updateNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateNCharacterStream"); }
  @Override public void updateNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateNCharacterStream"); }
  @Override public void updateAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateAsciiStream"); }
  @Override public void updateBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateBinaryStream"); }
  @Override public void updateCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateCharacterStream"); }
  @Override public void updateAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateAsciiStream"); }
  @Override public void updateBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateBinaryStream"); }
  @Override public void updateCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateCharacterStream"); }
  @Override public void updateBlob(int a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateBlob"); }
  @Override public void updateBlob(String a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateBlob"); }
  @Override public void updateClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateClob"); }
  @Override public void updateClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateClob"); }
  @Override public void updateNClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateNClob"); }
  @Override public void updateNClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("updateNClob"); }
  @Override public void updateNCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("updateNCharacterStream"); }
  @Override public void updateNCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("updateNCharacterStream"); }
  @Override public void updateAsciiStream(int a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("updateAsciiStream"); }
  @Override public void updateBinaryStream(int a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("updateBinaryStream"); }
  @Override public void updateCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("updateCharacterStream"); }
  @Override public void updateAsciiStream(String a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("updateAsciiStream"); }
  @Override public void updateBinaryStream(String a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("updateBinaryStream"); }
  @Override public void updateCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("updateCharacterStream"); }
  @Override public void updateBlob(int a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("updateBlob"); }
  @Override public void updateBlob(String a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("updateBlob"); }
  @Override public void updateClob(int a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("updateClob"); }
  @Override public void updateClob(String a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("updateClob"); }
  @Override public void updateNClob(int a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("updateNClob"); }
  @Override public void updateNClob(String a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("updateNClob"); }
  @Override public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
  @Override public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
}
