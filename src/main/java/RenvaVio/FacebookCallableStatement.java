/*
 * Runs a {call name(?, ...)} text through the prepared-statement machinery, changing only the
 * command kind it reports. Inputs are bound with the inherited positional setters before
 * executing, and the procedure's output is read from its result set. Everything CallableStatement
 * adds beyond PreparedStatement, whether output registration, output getters or named parameters,
 * throws what unsupported() returns at once. There is therefore no call order among those methods
 * to keep.
 */
package RenvaVio;

import java.sql.*;

/**
 * A stored-procedure call in the JDBC escape form {call name(?, ...)}; its input parameters are set
 * as a prepared statement's. Output parameters are not supported: procedures return their results as
 * a result set.
 */
class FacebookCallableStatement extends FacebookPreparedStatement implements CallableStatement {
  FacebookCallableStatement(FacebookConnection connection, String sql) {
    // Connection and SQL text go unchanged to the superclass constructor; nothing else is set up
    // here.
    super(connection, sql);
  }

  @Override
  protected int commandType() {
    // The only override with behavior: COMMAND_CALL in place of the prepared statement's own
    // command kind.
    return COMMAND_CALL;
  }

  /**
   * Output registration by index throws, so no parameter can become OUT or INOUT; values come back
   * only through the result set.
   */
  @Override public void registerOutParameter(int a, int b) throws SQLException { throw unsupported(); }
  @Override public void registerOutParameter(int a, int b, int c) throws SQLException { throw unsupported(); }
  /**
   * wasNull describes the value of the last output getter; since no output getter works, it throws
   * as well.
   */
  @Override public boolean wasNull() throws SQLException { throw unsupported(); }
  /**
   * Index-based output getters, from here through getTimestamp(int, Calendar), all throw; read the
   * same values with the result set's getters after executing.
   */
  @Override public String getString(int a) throws SQLException { throw unsupported(); }
  /**
   * Primitive getters would need wasNull to tell SQL NULL from 0 or false; both throw, so that
   * pairing never comes up.
   */
  @Override public boolean getBoolean(int a) throws SQLException { throw unsupported(); }
  @Override public byte getByte(int a) throws SQLException { throw unsupported(); }
  @Override public short getShort(int a) throws SQLException { throw unsupported(); }
  @Override public int getInt(int a) throws SQLException { throw unsupported(); }
  @Override public long getLong(int a) throws SQLException { throw unsupported(); }
  @Override public float getFloat(int a) throws SQLException { throw unsupported(); }
  @Override public double getDouble(int a) throws SQLException { throw unsupported(); }
  /**
   * The scale-taking getBigDecimal is the deprecated JDBC form and throws like the rest.
   */
  @Override public java.math.BigDecimal getBigDecimal(int a, int b) throws SQLException { throw unsupported(); }
  @Override public byte[] getBytes(int a) throws SQLException { throw unsupported(); }
  /**
   * Date, Time and Timestamp outputs throw with or without a Calendar, so no time zone conversion
   * happens here.
   */
  @Override public Date getDate(int a) throws SQLException { throw unsupported(); }
  @Override public Time getTime(int a) throws SQLException { throw unsupported(); }
  @Override public Timestamp getTimestamp(int a) throws SQLException { throw unsupported(); }
  @Override public Object getObject(int a) throws SQLException { throw unsupported(); }
  @Override public java.math.BigDecimal getBigDecimal(int a) throws SQLException { throw unsupported(); }
  /**
   * The type-map getObject throws too, so custom SQL type mapping never applies to a call.
   */
  @Override public Object getObject(int a, java.util.Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
  /**
   * Ref, Blob, Clob and Array outputs by index throw as well.
   */
  @Override public Ref getRef(int a) throws SQLException { throw unsupported(); }
  @Override public Blob getBlob(int a) throws SQLException { throw unsupported(); }
  @Override public Clob getClob(int a) throws SQLException { throw unsupported(); }
  @Override public Array getArray(int a) throws SQLException { throw unsupported(); }
  @Override public Date getDate(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Time getTime(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Timestamp getTimestamp(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  /**
   * Registration by SQL type name, and every name-based registration below, throws.
   */
  @Override public void registerOutParameter(int a, int b, String c) throws SQLException { throw unsupported(); }
  @Override public void registerOutParameter(String a, int b) throws SQLException { throw unsupported(); }
  @Override public void registerOutParameter(String a, int b, int c) throws SQLException { throw unsupported(); }
  @Override public void registerOutParameter(String a, int b, String c) throws SQLException { throw unsupported(); }
  /**
   * getURL by index throws like the other index-based getters.
   */
  @Override public java.net.URL getURL(int a) throws SQLException { throw unsupported(); }
  /**
   * Named setters, from setURL through setNull(String, int, String), throw; bind inputs instead by
   * their 1-based position in the order of the ? marks, using the inherited setXxx(int, ...)
   * methods.
   */
  @Override public void setURL(String a, java.net.URL b) throws SQLException { throw unsupported(); }
  /**
   * setNull by name throws even for a null input; pass null by position instead.
   */
  @Override public void setNull(String a, int b) throws SQLException { throw unsupported(); }
  @Override public void setBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
  @Override public void setByte(String a, byte b) throws SQLException { throw unsupported(); }
  @Override public void setShort(String a, short b) throws SQLException { throw unsupported(); }
  @Override public void setInt(String a, int b) throws SQLException { throw unsupported(); }
  @Override public void setLong(String a, long b) throws SQLException { throw unsupported(); }
  @Override public void setFloat(String a, float b) throws SQLException { throw unsupported(); }
  @Override public void setDouble(String a, double b) throws SQLException { throw unsupported(); }
  @Override public void setBigDecimal(String a, java.math.BigDecimal b) throws SQLException { throw unsupported(); }
  /**
   * setString by name throws; setString(int, String) from the superclass is the form to use.
   */
  @Override public void setString(String a, String b) throws SQLException { throw unsupported(); }
  @Override public void setBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
  @Override public void setDate(String a, Date b) throws SQLException { throw unsupported(); }
  @Override public void setTime(String a, Time b) throws SQLException { throw unsupported(); }
  @Override public void setTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
  /**
   * Stream setters by name throw whatever the length.
   */
  @Override public void setAsciiStream(String a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  @Override public void setBinaryStream(String a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  /**
   * All three named setObject forms throw, with or without a target type or scale.
   */
  @Override public void setObject(String a, Object b, int c, int d) throws SQLException { throw unsupported(); }
  @Override public void setObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
  @Override public void setObject(String a, Object b) throws SQLException { throw unsupported(); }
  @Override public void setCharacterStream(String a, java.io.Reader b, int c) throws SQLException { throw unsupported(); }
  @Override public void setDate(String a, Date b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  @Override public void setTime(String a, Time b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  @Override public void setTimestamp(String a, Timestamp b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  @Override public void setNull(String a, int b, String c) throws SQLException { throw unsupported(); }
  /**
   * Name-based getters, from getString(String) through getURL(String), throw; no output parameter
   * has a name to look up.
   */
  @Override public String getString(String a) throws SQLException { throw unsupported(); }
  @Override public boolean getBoolean(String a) throws SQLException { throw unsupported(); }
  @Override public byte getByte(String a) throws SQLException { throw unsupported(); }
  @Override public short getShort(String a) throws SQLException { throw unsupported(); }
  @Override public int getInt(String a) throws SQLException { throw unsupported(); }
  @Override public long getLong(String a) throws SQLException { throw unsupported(); }
  @Override public float getFloat(String a) throws SQLException { throw unsupported(); }
  @Override public double getDouble(String a) throws SQLException { throw unsupported(); }
  @Override public byte[] getBytes(String a) throws SQLException { throw unsupported(); }
  @Override public Date getDate(String a) throws SQLException { throw unsupported(); }
  @Override public Time getTime(String a) throws SQLException { throw unsupported(); }
  @Override public Timestamp getTimestamp(String a) throws SQLException { throw unsupported(); }
  @Override public Object getObject(String a) throws SQLException { throw unsupported(); }
  @Override public java.math.BigDecimal getBigDecimal(String a) throws SQLException { throw unsupported(); }
  @Override public Object getObject(String a, java.util.Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
  @Override public Ref getRef(String a) throws SQLException { throw unsupported(); }
  @Override public Blob getBlob(String a) throws SQLException { throw unsupported(); }
  @Override public Clob getClob(String a) throws SQLException { throw unsupported(); }
  @Override public Array getArray(String a) throws SQLException { throw unsupported(); }
  @Override public Date getDate(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Time getTime(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public Timestamp getTimestamp(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  @Override public java.net.URL getURL(String a) throws SQLException { throw unsupported(); }
  /**
   * RowId output throws whether it is asked for by index or by name.
   */
  @Override public RowId getRowId(int a) throws SQLException { throw unsupported(); }
  @Override public RowId getRowId(String a) throws SQLException { throw unsupported(); }
  /**
   * The named RowId, national string and LOB setters added in JDBC 4.0 throw too.
   */
  @Override public void setRowId(String a, RowId b) throws SQLException { throw unsupported(); }
  @Override public void setNString(String a, String b) throws SQLException { throw unsupported(); }
  @Override public void setNCharacterStream(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void setNClob(String a, NClob b) throws SQLException { throw unsupported(); }
  @Override public void setClob(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  @Override public void setBlob(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void setNClob(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  /**
   * NClob outputs throw either way.
   */
  @Override public NClob getNClob(int a) throws SQLException { throw unsupported(); }
  @Override public NClob getNClob(String a) throws SQLException { throw unsupported(); }
  /**
   * Setting and reading SQLXML throw in every form.
   */
  @Override public void setSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
  @Override public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
  @Override public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
  /**
   * National string and character stream outputs throw, by index and by name.
   */
  @Override public String getNString(int a) throws SQLException { throw unsupported(); }
  @Override public String getNString(String a) throws SQLException { throw unsupported(); }
  @Override public java.io.Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
  @Override public java.io.Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
  @Override public java.io.Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
  @Override public java.io.Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
  /**
   * Named Blob and Clob setters that take objects rather than streams throw.
   */
  @Override public void setBlob(String a, Blob b) throws SQLException { throw unsupported(); }
  @Override public void setClob(String a, Clob b) throws SQLException { throw unsupported(); }
  /**
   * Named stream setters with a long length throw.
   */
  @Override public void setAsciiStream(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void setBinaryStream(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  @Override public void setCharacterStream(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  /**
   * The length-free named stream setters, including NCharacterStream, Clob, Blob and NClob, throw.
   */
  @Override public void setAsciiStream(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void setBinaryStream(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void setCharacterStream(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void setNCharacterStream(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void setClob(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  @Override public void setBlob(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  @Override public void setNClob(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  /**
   * The typed getObject forms of JDBC 4.1 throw too, which completes the interface without any
   * method that reads an output.
   */
  @Override public <T> T getObject(int a, Class<T> b) throws SQLException { throw unsupported(); }
  @Override public <T> T getObject(String a, Class<T> b) throws SQLException { throw unsupported(); }
}
