package RenvaVio;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

/**
 * A statement prepared with SQL text whose ? parameters are set by index (from 1) before it runs.
 */
class FacebookPreparedStatement extends FacebookStatement implements PreparedStatement {
  protected final String sql;
  /** The parameter values by index; a set null is held as null. */
  protected final Map<Integer, Object> parameters = new TreeMap<Integer, Object>();

  FacebookPreparedStatement(FacebookConnection connection, String sql) {
    super(connection);
    this.sql = sql;
  }

  /** The command type that runs this statement's text. */
  protected int commandType() {
    return COMMAND_TEXT;
  }

  protected void set(int index, Object value) throws SQLException {
    checkOpen();
    if (index < 1) throw new SQLException("Parameter indexes start at 1: " + index + ".");
    parameters.put(index, value);
  }

  @Override public boolean execute() throws SQLException { return run(sql, commandType()); }
  @Override public ResultSet executeQuery() throws SQLException {
    if (!execute()) throw new SQLException("The statement did not return a result set.");
    return resultSet;
  }
  @Override public int executeUpdate() throws SQLException {
    if (execute()) throw new SQLException("The statement returned a result set.");
    return updateCount;
  }
  @Override public void clearParameters() throws SQLException { checkOpen(); parameters.clear(); }
  /** The columns are known only once the statement has run. */
  @Override public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return resultSet == null ? null : resultSet.getMetaData(); }
  @Override public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported("parameter metadata"); }
  @Override public void setNull(int index, int sqlType) throws SQLException { set(index, null); }
  @Override public void setNull(int index, int sqlType, String typeName) throws SQLException { set(index, null); }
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
  @Override public void setObject(int index, Object x, int targetSqlType) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x, int targetSqlType, int scale) throws SQLException { set(index, x); }
  @Override public void addBatch() throws SQLException { throw unsupported("batches"); }

  @Override public void setAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("setAsciiStream"); }
  @Override public void setUnicodeStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("setUnicodeStream"); }
  @Override public void setBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("setBinaryStream"); }
  @Override public void setCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException { throw FacebookConnection.unsupported("setCharacterStream"); }
  @Override public void setRef(int a0, java.sql.Ref a1) throws SQLException { throw FacebookConnection.unsupported("setRef"); }
  @Override public void setBlob(int a0, java.sql.Blob a1) throws SQLException { throw FacebookConnection.unsupported("setBlob"); }
  @Override public void setClob(int a0, java.sql.Clob a1) throws SQLException { throw FacebookConnection.unsupported("setClob"); }
  @Override public void setArray(int a0, java.sql.Array a1) throws SQLException { throw FacebookConnection.unsupported("setArray"); }
  @Override public void setDate(int a0, java.sql.Date a1, java.util.Calendar a2) throws SQLException { throw FacebookConnection.unsupported("setDate"); }
  @Override public void setTime(int a0, java.sql.Time a1, java.util.Calendar a2) throws SQLException { throw FacebookConnection.unsupported("setTime"); }
  @Override public void setTimestamp(int a0, java.sql.Timestamp a1, java.util.Calendar a2) throws SQLException { throw FacebookConnection.unsupported("setTimestamp"); }
  @Override public void setURL(int a0, java.net.URL a1) throws SQLException { throw FacebookConnection.unsupported("setURL"); }
  @Override public void setRowId(int a0, java.sql.RowId a1) throws SQLException { throw FacebookConnection.unsupported("setRowId"); }
  @Override public void setNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setNCharacterStream"); }
  @Override public void setNClob(int a0, java.sql.NClob a1) throws SQLException { throw FacebookConnection.unsupported("setNClob"); }
  @Override public void setClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setClob"); }
  @Override public void setBlob(int a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setBlob"); }
  @Override public void setNClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setNClob"); }
  @Override public void setSQLXML(int a0, java.sql.SQLXML a1) throws SQLException { throw FacebookConnection.unsupported("setSQLXML"); }
  @Override public void setAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setAsciiStream"); }
  @Override public void setBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setBinaryStream"); }
  @Override public void setCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setCharacterStream"); }
  @Override public void setAsciiStream(int a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("setAsciiStream"); }
  @Override public void setBinaryStream(int a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("setBinaryStream"); }
  @Override public void setCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("setCharacterStream"); }
  @Override public void setNCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("setNCharacterStream"); }
  @Override public void setClob(int a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("setClob"); }
  @Override public void setBlob(int a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("setBlob"); }
  @Override public void setNClob(int a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("setNClob"); }
}
