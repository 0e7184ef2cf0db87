/*
 * Keeps SQL text and a sorted map of parameter values, and hands both to FacebookStatement.
 * execute calls run with the text and commandType, and the base class reads the values through the
 * parameters() override. executeQuery and executeUpdate wrap execute and check which kind of
 * result it produced, then read the resultSet or updateCount the base class left. Parameters must
 * be set before execute; the text is fixed at construction.
 */
package RenvaVio;

import java.math.BigDecimal;
import java.sql.*;
import java.util.Map;
import java.util.TreeMap;

/**
 * A statement prepared with SQL text whose ? parameters are set by index (from 1) before it runs.
 */
class FacebookPreparedStatement extends FacebookStatement implements PreparedStatement {
  /**
   * The text given at construction, run unchanged on every execute.
   */
  protected final String sql;
  /** The parameter values by index; a set null is held as null. */
  protected final Map<Integer, Object> parameters = new TreeMap<Integer, Object>();

  /**
   * The connection goes to the base class; nothing is sent until execute runs.
   */
  FacebookPreparedStatement(FacebookConnection connection, String sql) {
    super(connection);
    this.sql = sql;
  }

  /** The command type that runs this statement's text. */
  protected int commandType() {
    // A subclass can override this to run the same text as another kind of command.
    return COMMAND_TEXT;
  }

  @Override
  protected Map<Integer, Object> parameters() {
    // Returns the live map rather than a copy, so the base class sees every value set so far, in
    // index order because the map is a TreeMap.
    return parameters;
  }

  protected void set(int index, Object value) throws SQLException {
    // Setting a value on a closed statement fails before the index is checked.
    checkOpen();
    // Indexes start at 1; no upper bound is checked here.
    if (index < 1) throw new SQLException("Parameter indexes start at 1: " + index + ".");
    // Setting an index again replaces its value. A stored null still counts as set.
    parameters.put(index, value);
  }

  /**
   * Returns true when the run produced a result set, which executeQuery and executeUpdate depend
   * on.
   */
  @Override public boolean execute() throws SQLException { return run(sql, commandType()); }
  @Override public ResultSet executeQuery() throws SQLException {
    // A statement that yields only an update count makes executeQuery throw rather than return
    // null.
    if (!execute()) throw new SQLException("The statement did not return a result set.");
    return resultSet;
  }
  @Override public int executeUpdate() throws SQLException {
    // Likewise, a statement that returns a result set makes executeUpdate throw instead of
    // returning a count.
    if (execute()) throw new SQLException("The statement returned a result set.");
    return updateCount;
  }
  /**
   * Clearing empties the map, so every index must be set again before the next run.
   */
  @Override public void clearParameters() throws SQLException { checkOpen(); parameters.clear(); }
  /** The columns are known only once the statement has run. */
  @Override public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return resultSet == null ? null : resultSet.getMetaData(); }
  @Override public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported("parameter metadata"); }
  /**
   * The SQL type and type name are dropped; only null is stored.
   */
  @Override public void setNull(int index, int sqlType) throws SQLException { set(index, null); }
  @Override public void setNull(int index, int sqlType, String typeName) throws SQLException { set(index, null); }
  /**
   * Primitives are boxed, so the map holds Boolean, Integer, Long and so on, and they are passed
   * on as they are.
   */
  @Override public void setBoolean(int index, boolean x) throws SQLException { set(index, x); }
  @Override public void setByte(int index, byte x) throws SQLException { set(index, x); }
  @Override public void setShort(int index, short x) throws SQLException { set(index, x); }
  @Override public void setInt(int index, int x) throws SQLException { set(index, x); }
  @Override public void setLong(int index, long x) throws SQLException { set(index, x); }
  @Override public void setFloat(int index, float x) throws SQLException { set(index, x); }
  @Override public void setDouble(int index, double x) throws SQLException { set(index, x); }
  @Override public void setBigDecimal(int index, BigDecimal x) throws SQLException { set(index, x); }
  @Override public void setString(int index, String x) throws SQLException { set(index, x); }
  @Override public void setNString(int index, String x) throws SQLException { set(index, x); }
  @Override public void setBytes(int index, byte[] x) throws SQLException { set(index, x); }
  @Override public void setDate(int index, Date x) throws SQLException { set(index, x); }
  @Override public void setTime(int index, Time x) throws SQLException { set(index, x); }
  @Override public void setTimestamp(int index, Timestamp x) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x) throws SQLException { set(index, x); }
  /**
   * The target type and scale are ignored; the value is stored as given.
   */
  @Override public void setObject(int index, Object x, int targetSqlType) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x, int targetSqlType, int scale) throws SQLException { set(index, x); }
  /**
   * Batches are not supported, which agrees with supportsBatchUpdates answering false in the
   * metadata.
   */
  @Override public void addBatch() throws SQLException { throw unsupported("batches"); }

  /**
   * Streams, LOBs, refs, arrays, URLs, row IDs and SQLXML all throw. Only the plain value setters
   * above store anything.
   */
  @Override public void setAsciiStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  @Override public void setUnicodeStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  @Override public void setBinaryStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  @Override public void setCharacterStream(int a, java.io.Reader b, int c) throws SQLException { throw unsupported(); }
  @Override public void setRef(int a, Ref b) throws SQLException { throw unsupported(); }
  @Override public void setBlob(int a, Blob b) throws SQLException { throw unsupported(); }
  @Override public void setClob(int a, Clob b) throws SQLException { throw unsupported(); }
  @Override public void setArray(int a, Array b) throws SQLException { throw unsupported(); }
  /**
   * The Calendar overloads throw, even though the plain setDate, setTime and setTimestamp store
   * their values.
   */
  @Override public void setDate(int a, Date b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  @Override public void setTime(int a, Time b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  @Override public void setTimestamp(int a, Timestamp b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  @Override public void setURL(int a, java.net.URL b) throws SQLException { throw unsupported(); }
  @Override public void setRowId(int a, RowId b) throws SQLException { throw unsupported(); }
  @Override public void setNCharacterStream(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void setNClob(int a, NClob b) throws SQLException { throw unsupported(); }
  @Override public void setClob(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void setBlob(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void setNClob(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void setSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
  @Override public void setAsciiStream(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void setBinaryStream(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void setCharacterStream(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void setAsciiStream(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void setBinaryStream(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void setCharacterStream(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void setNCharacterStream(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void setClob(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void setBlob(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void setNClob(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
}
