package RenvaVio;

import java.math.BigDecimal;
import java.sql.*;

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

  /** The SQLException of an engine error; a numeric code of a script error (rsb:throw) is its error code. */
  static SQLException error(Exception e) {
    String code = e instanceof ServiceException ? ((ServiceException) e).getCode() : null;
    int errorCode = code != null && code.matches("\\d{1,9}") ? Integer.parseInt(code) : 0;
    return e instanceof SQLException ? (SQLException) e : new SQLException(ConnectorException.messageOf(e), null, errorCode, e);
  }

  private static SQLFeatureNotSupportedException unsupported() {
    return FacebookConnection.unsupported();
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

  @Override public java.math.BigDecimal getBigDecimal(int a, int b) throws SQLException { throw unsupported(); }
  @Override public java.io.InputStream getAsciiStream(int a) throws SQLException { throw unsupported(); }
  @Override public java.io.InputStream getUnicodeStream(int a) throws SQLException { throw unsupported(); }
  @Override public java.io.InputStream getBinaryStream(int a) throws SQLException { throw unsupported(); }
  @Override public java.math.BigDecimal getBigDecimal(String a, int b) throws SQLException { throw unsupported(); }
  @Override public java.io.InputStream getAsciiStream(String a) throws SQLException { throw unsupported(); }
  @Override public java.io.InputStream getUnicodeStream(String a) throws SQLException { throw unsupported(); }
  @Override public java.io.InputStream getBinaryStream(String a) throws SQLException { throw unsupported(); }
  @Override public String getCursorName() throws SQLException { throw unsupported(); }
  @Override public java.io.Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
  @Override public java.io.Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
  @Override public boolean isLast() throws SQLException { throw unsupported(); }
  @Override public void beforeFirst() throws SQLException { throw unsupported(); }
  @Override public void afterLast() throws SQLException { throw unsupported(); }
  @Override public boolean first() throws SQLException { throw unsupported(); }
  @Override public boolean last() throws SQLException { throw unsupported(); }
  @Override public boolean absolute(int a) throws SQLException { throw unsupported(); }
  @Override public boolean relative(int a) throws SQLException { throw unsupported(); }
  @Override public boolean previous() throws SQLException { throw unsupported(); }
  @Override public boolean rowUpdated() throws SQLException { throw unsupported(); }
  @Override public boolean rowInserted() throws SQLException { throw unsupported(); }
  @Override public boolean rowDeleted() throws SQLException { throw unsupported(); }
  @Override public void updateNull(int a) throws SQLException { throw unsupported(); }
  @Override public void updateBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
  @Override public void updateByte(int a, byte b) throws SQLException { throw unsupported(); }
  @Override public void updateShort(int a, short b) throws SQLException { throw unsupported(); }
  @Override public void updateInt(int a, int b) throws SQLException { throw unsupported(); }
  @Override public void updateLong(int a, long b) throws SQLException { throw unsupported(); }
  @Override public void updateFloat(int a, float b) throws SQLException { throw unsupported(); }
  @Override public void updateDouble(int a, double b) throws SQLException { throw unsupported(); }
  @Override public void updateBigDecimal(int a, java.math.BigDecimal b) throws SQLException { throw unsupported(); }
  @Override public void updateString(int a, String b) throws SQLException { throw unsupported(); }
  @Override public void updateBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
  @Override public void updateDate(int a, Date b) throws SQLException { throw unsupported(); }
  @Override public void updateTime(int a, Time b) throws SQLException { throw unsupported(); }
  @Override public void updateTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
  @Override public void updateAsciiStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  @Override public void updateBinaryStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  @Override public void updateCharacterStream(int a, java.io.Reader b, int c) throws SQLException { throw unsupported(); }
  @Override public void updateObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
  @Override public void updateObject(int a, Object b) throws SQLException { throw unsupported(); }
  @Override public void updateNull(String a) throws SQLException { throw unsupported(); }
  @Override public void updateBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
  @Override public void updateByte(String a, byte b) throws SQLException { throw unsupported(); }
  @Override public void updateShort(String a, short b) throws SQLException { throw unsupported(); }
  @Override public void updateInt(String a, int b) throws SQLException { throw unsupported(); }
  @Override public void updateLong(String a, long b) throws SQLException { throw unsupported(); }
  @Override public void updateFloat(String a, float b) throws SQLException { throw unsupported(); }
  @Override public void updateDouble(String a, double b) throws SQLException { throw unsupported(); }
  @Override public void updateBigDecimal(String a, java.math.BigDecimal b) throws SQLException { throw unsupported(); }
  @Override public void updateString(String a, String b) throws SQLException { throw unsupported(); }
  @Override public void updateBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
  @Override public void updateDate(String a, Date b) throws SQLException { throw unsupported(); }
  @Override public void updateTime(String a, Time b) throws SQLException { throw unsupported(); }
  @Override public void updateTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
  @Override public void updateAsciiStream(String a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  @Override public void updateBinaryStream(String a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  @Override public void updateCharacterStream(String a, java.io.Reader b, int c) throws SQLException { throw unsupported(); }
  @Override public void updateObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
  @Override public void updateObject(String a, Object b) throws SQLException { throw unsupported(); }
  @Override public void insertRow() throws SQLException { throw unsupported(); }
  @Override public void updateRow() throws SQLException { throw unsupported(); }
  @Override public void deleteRow() throws SQLException { throw unsupported(); }
  @Override public void refreshRow() throws SQLException { throw unsupported(); }
  @Override public void cancelRowUpdates() throws SQLException { throw unsupported(); }
  @Override public void moveToInsertRow() throws SQLException { throw unsupported(); }
  @Override public void moveToCurrentRow() throws SQLException { throw unsupported(); }
  @Override public Object getObject(int a, java.util.Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
  @Override public Ref getRef(int a) throws SQLException { throw unsupported(); }
  @Override public Blob getBlob(int a) throws SQLException { throw unsupported(); }
  @Override public Clob getClob(int a) throws SQLException { throw unsupported(); }
  @Override public Array getArray(int a) throws SQLException { throw unsupported(); }
  @Override public Object getObject(String a, java.util.Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
  @Override public Ref getRef(String a) throws SQLException { throw unsupported(); }
  @Override public Blob getBlob(String a) throws SQLException { throw unsupported(); }
  @Override public Clob getClob(String a) throws SQLException { throw unsupported(); }
  @Override public Array getArray(String a) throws SQLException { throw unsupported(); }
  @Override public Date getDate(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Date getDate(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Time getTime(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Time getTime(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Timestamp getTimestamp(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Timestamp getTimestamp(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public java.net.URL getURL(int a) throws SQLException { throw unsupported(); }
  @Override public java.net.URL getURL(String a) throws SQLException { throw unsupported(); }
  @Override public void updateRef(int a, Ref b) throws SQLException { throw unsupported(); }
  @Override public void updateRef(String a, Ref b) throws SQLException { throw unsupported(); }
  @Override public void updateBlob(int a, Blob b) throws SQLException { throw unsupported(); }
  @Override public void updateBlob(String a, Blob b) throws SQLException { throw unsupported(); }
  @Override public void updateClob(int a, Clob b) throws SQLException { throw unsupported(); }
  @Override public void updateClob(String a, Clob b) throws SQLException { throw unsupported(); }
  @Override public void updateArray(int a, Array b) throws SQLException { throw unsupported(); }
  @Override public void updateArray(String a, Array b) throws SQLException { throw unsupported(); }
  @Override public RowId getRowId(int a) throws SQLException { throw unsupported(); }
  @Override public RowId getRowId(String a) throws SQLException { throw unsupported(); }
  @Override public void updateRowId(int a, RowId b) throws SQLException { throw unsupported(); }
  @Override public void updateRowId(String a, RowId b) throws SQLException { throw unsupported(); }
  @Override public void updateNString(int a, String b) throws SQLException { throw unsupported(); }
  @Override public void updateNString(String a, String b) throws SQLException { throw unsupported(); }
  @Override public void updateNClob(int a, NClob b) throws SQLException { throw unsupported(); }
  @Override public void updateNClob(String a, NClob b) throws SQLException { throw unsupported(); }
  @Override public NClob getNClob(int a) throws SQLException { throw unsupported(); }
  @Override public NClob getNClob(String a) throws SQLException { throw unsupported(); }
  @Override public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
  @Override public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
  @Override public void updateSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
  @Override public void updateSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
  @Override public String getNString(int a) throws SQLException { throw unsupported(); }
  @Override public String getNString(String a) throws SQLException { throw unsupported(); }
  @Override public java.io.Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
  @Override public java.io.Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
  @Override public void updateNCharacterStream(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateNCharacterStream(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateAsciiStream(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateBinaryStream(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateCharacterStream(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateAsciiStream(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateBinaryStream(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateCharacterStream(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateBlob(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateBlob(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateClob(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateClob(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateNClob(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateNClob(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void updateNCharacterStream(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void updateNCharacterStream(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void updateAsciiStream(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void updateBinaryStream(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void updateCharacterStream(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void updateAsciiStream(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void updateBinaryStream(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void updateCharacterStream(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void updateBlob(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void updateBlob(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void updateClob(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void updateClob(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void updateNClob(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void updateNClob(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public <T> T getObject(int a, Class<T> b) throws SQLException { throw unsupported(); }
  @Override public <T> T getObject(String a, Class<T> b) throws SQLException { throw unsupported(); }
}
