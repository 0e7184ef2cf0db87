package RenvaVio;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * A stored-procedure call in the JDBC escape form {call name(?, ...)}; its input parameters are set
 * as a prepared statement's. Output parameters are not supported: procedures return their results as
 * a result set.
 */
class FacebookCallableStatement extends FacebookPreparedStatement implements CallableStatement {
  FacebookCallableStatement(FacebookConnection connection, String sql) {
    super(connection, sql);
  }

  @Override
  protected int commandType() {
    return COMMAND_CALL;
  }

  @Override public void registerOutParameter(int a0, int a1) throws SQLException { throw FacebookConnection.unsupported("registerOutParameter"); }
  @Override public void registerOutParameter(int a0, int a1, int a2) throws SQLException { throw FacebookConnection.unsupported("registerOutParameter"); }
  @Override public boolean wasNull() throws SQLException { throw FacebookConnection.unsupported("wasNull"); }
  @Override public String getString(int a0) throws SQLException { throw FacebookConnection.unsupported("getString"); }
  @Override public boolean getBoolean(int a0) throws SQLException { throw FacebookConnection.unsupported("getBoolean"); }
  @Override public byte getByte(int a0) throws SQLException { throw FacebookConnection.unsupported("getByte"); }
  @Override public short getShort(int a0) throws SQLException { throw FacebookConnection.unsupported("getShort"); }
  @Override public int getInt(int a0) throws SQLException { throw FacebookConnection.unsupported("getInt"); }
  @Override public long getLong(int a0) throws SQLException { throw FacebookConnection.unsupported("getLong"); }
  @Override public float getFloat(int a0) throws SQLException { throw FacebookConnection.unsupported("getFloat"); }
  @Override public double getDouble(int a0) throws SQLException { throw FacebookConnection.unsupported("getDouble"); }
  @Override public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw FacebookConnection.unsupported("getBigDecimal"); }
  @Override public byte[] getBytes(int a0) throws SQLException { throw FacebookConnection.unsupported("getBytes"); }
  @Override public java.sql.Date getDate(int a0) throws SQLException { throw FacebookConnection.unsupported("getDate"); }
  @Override public java.sql.Time getTime(int a0) throws SQLException { throw FacebookConnection.unsupported("getTime"); }
  @Override public java.sql.Timestamp getTimestamp(int a0) throws SQLException { throw FacebookConnection.unsupported("getTimestamp"); }
  @Override public Object getObject(int a0) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
  @Override public java.math.BigDecimal getBigDecimal(int a0) throws SQLException { throw FacebookConnection.unsupported("getBigDecimal"); }
  @Override public Object getObject(int a0, java.util.Map<String, Class<?>> a1) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
  @Override public java.sql.Ref getRef(int a0) throws SQLException { throw FacebookConnection.unsupported("getRef"); }
  @Override public java.sql.Blob getBlob(int a0) throws SQLException { throw FacebookConnection.unsupported("getBlob"); }
  @Override public java.sql.Clob getClob(int a0) throws SQLException { throw FacebookConnection.unsupported("getClob"); }
  @Override public java.sql.Array getArray(int a0) throws SQLException { throw FacebookConnection.unsupported("getArray"); }
  @Override public java.sql.Date getDate(int a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getDate"); }
  @Override public java.sql.Time getTime(int a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getTime"); }
  @Override public java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getTimestamp"); }
  @Override public void registerOutParameter(int a0, int a1, String a2) throws SQLException { throw FacebookConnection.unsupported("registerOutParameter"); }
  @Override public void registerOutParameter(String a0, int a1) throws SQLException { throw FacebookConnection.unsupported("registerOutParameter"); }
  @Override public void registerOutParameter(String a0, int a1, int a2) throws SQLException { throw FacebookConnection.unsupported("registerOutParameter"); }
  @Override public void registerOutParameter(String a0, int a1, String a2) throws SQLException { throw FacebookConnection.unsupported("registerOutParameter"); }
  @Override public java.net.URL getURL(int a0) throws SQLException { throw FacebookConnection.unsupported("getURL"); }
  @Override public void setURL(String a0, java.net.URL a1) throws SQLException { throw FacebookConnection.unsupported("setURL"); }
  @Override public void setNull(String a0, int a1) throws SQLException { throw FacebookConnection.unsupported("setNull"); }
  @Override public void setBoolean(String a0, boolean a1) throws SQLException { throw FacebookConnection.unsupported("setBoolean"); }
  @Override public void setByte(String a0, byte a1) throws SQLException { throw FacebookConnection.unsupported("setByte"); }
  @Override public void setShort(String a0, short a1) throws SQLException { throw FacebookConnection.unsupported("setShort"); }
  @Override public void setInt(String a0, int a1) throws SQLException { throw FacebookConnection.unsupported("setInt"); }
  @Override public void setLong(String a0, long a1) throws SQLException { throw FacebookConnection.unsupported("setLong"); }
  @Override public void setFloat(String a0, float a1) throws SQLException { throw FacebookConnection.unsupported("setFloat"); }
  @Override public void setDouble(String a0, double a1) throws SQLException { throw FacebookConnection.unsupported("setDouble"); }
  @Override public void setBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException { throw FacebookConnection.unsupported("setBigDecimal"); }
  @Override public void setString(String a0, String a1) throws SQLException { throw FacebookConnection.unsupported("setString"); }
  @Override public void setBytes(String a0, byte[] a1) throws SQLException { throw FacebookConnection.unsupported("setBytes"); }
  @Override public void setDate(String a0, java.sql.Date a1) throws SQLException { throw FacebookConnection.unsupported("setDate"); }
  @Override public void setTime(String a0, java.sql.Time a1) throws SQLException { throw FacebookConnection.unsupported("setTime"); }
  @Override public void setTimestamp(String a0, java.sql.Timestamp a1) throws SQLException { throw FacebookConnection.unsupported("setTimestamp"); }
  @Override public void setAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("setAsciiStream"); }
  @Override public void setBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw FacebookConnection.unsupported("setBinaryStream"); }
  @Override public void setObject(String a0, Object a1, int a2, int a3) throws SQLException { throw FacebookConnection.unsupported("setObject"); }
  @Override public void setObject(String a0, Object a1, int a2) throws SQLException { throw FacebookConnection.unsupported("setObject"); }
  @Override public void setObject(String a0, Object a1) throws SQLException { throw FacebookConnection.unsupported("setObject"); }
  @Override public void setCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException { throw FacebookConnection.unsupported("setCharacterStream"); }
  @Override public void setDate(String a0, java.sql.Date a1, java.util.Calendar a2) throws SQLException { throw FacebookConnection.unsupported("setDate"); }
  @Override public void setTime(String a0, java.sql.Time a1, java.util.Calendar a2) throws SQLException { throw FacebookConnection.unsupported("setTime"); }
  @Override public void setTimestamp(String a0, java.sql.Timestamp a1, java.util.Calendar a2) throws SQLException { throw FacebookConnection.unsupported("setTimestamp"); }
  @Override public void setNull(String a0, int a1, String a2) throws SQLException { throw FacebookConnection.unsupported("setNull"); }
  @Override public String getString(String a0) throws SQLException { throw FacebookConnection.unsupported("getString"); }
  @Override public boolean getBoolean(String a0) throws SQLException { throw FacebookConnection.unsupported("getBoolean"); }
  @Override public byte getByte(String a0) throws SQLException { throw FacebookConnection.unsupported("getByte"); }
  @Override public short getShort(String a0) throws SQLException { throw FacebookConnection.unsupported("getShort"); }
  @Override public int getInt(String a0) throws SQLException { throw FacebookConnection.unsupported("getInt"); }
  @Override public long getLong(String a0) throws SQLException { throw FacebookConnection.unsupported("getLong"); }
  @Override public float getFloat(String a0) throws SQLException { throw FacebookConnection.unsupported("getFloat"); }
  @Override public double getDouble(String a0) throws SQLException { throw FacebookConnection.unsupported("getDouble"); }
  @Override public byte[] getBytes(String a0) throws SQLException { throw FacebookConnection.unsupported("getBytes"); }
  @Override public java.sql.Date getDate(String a0) throws SQLException { throw FacebookConnection.unsupported("getDate"); }
  @Override public java.sql.Time getTime(String a0) throws SQLException { throw FacebookConnection.unsupported("getTime"); }
  @Override public java.sql.Timestamp getTimestamp(String a0) throws SQLException { throw FacebookConnection.unsupported("getTimestamp"); }
  @Override public Object getObject(String a0) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
  @Override public java.math.BigDecimal getBigDecimal(String a0) throws SQLException { throw FacebookConnection.unsupported("getBigDecimal"); }
  @Override public Object getObject(String a0, java.util.Map<String, Class<?>> a1) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
  @Override public java.sql.Ref getRef(String a0) throws SQLException { throw FacebookConnection.unsupported("getRef"); }
  @Override public java.sql.Blob getBlob(String a0) throws SQLException { throw FacebookConnection.unsupported("getBlob"); }
  @Override public java.sql.Clob getClob(String a0) throws SQLException { throw FacebookConnection.unsupported("getClob"); }
  @Override public java.sql.Array getArray(String a0) throws SQLException { throw FacebookConnection.unsupported("getArray"); }
  @Override public java.sql.Date getDate(String a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getDate"); }
  @Override public java.sql.Time getTime(String a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getTime"); }
  @Override public java.sql.Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException { throw FacebookConnection.unsupported("getTimestamp"); }
  @Override public java.net.URL getURL(String a0) throws SQLException { throw FacebookConnection.unsupported("getURL"); }
  @Override public java.sql.RowId getRowId(int a0) throws SQLException { throw FacebookConnection.unsupported("getRowId"); }
  @Override public java.sql.RowId getRowId(String a0) throws SQLException { throw FacebookConnection.unsupported("getRowId"); }
  @Override public void setRowId(String a0, java.sql.RowId a1) throws SQLException { throw FacebookConnection.unsupported("setRowId"); }
  @Override public void setNString(String a0, String a1) throws SQLException { throw FacebookConnection.unsupported("setNString"); }
  @Override public void setNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setNCharacterStream"); }
  @Override public void setNClob(String a0, java.sql.NClob a1) throws SQLException { throw FacebookConnection.unsupported("setNClob"); }
  @Override public void setClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setClob"); }
  @Override public void setBlob(String a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setBlob"); }
  @Override public void setNClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setNClob"); }
  @Override public java.sql.NClob getNClob(int a0) throws SQLException { throw FacebookConnection.unsupported("getNClob"); }
  @Override public java.sql.NClob getNClob(String a0) throws SQLException { throw FacebookConnection.unsupported("getNClob"); }
  @Override public void setSQLXML(String a0, java.sql.SQLXML a1) throws SQLException { throw FacebookConnection.unsupported("setSQLXML"); }
  @Override public java.sql.SQLXML getSQLXML(int a0) throws SQLException { throw FacebookConnection.unsupported("getSQLXML"); }
  @Override public java.sql.SQLXML getSQLXML(String a0) throws SQLException { throw FacebookConnection.unsupported("getSQLXML"); }
  @Override public String getNString(int a0) throws SQLException { throw FacebookConnection.unsupported("getNString"); }
  @Override public String getNString(String a0) throws SQLException { throw FacebookConnection.unsupported("getNString"); }
  @Override public java.io.Reader getNCharacterStream(int a0) throws SQLException { throw FacebookConnection.unsupported("getNCharacterStream"); }
  @Override public java.io.Reader getNCharacterStream(String a0) throws SQLException { throw FacebookConnection.unsupported("getNCharacterStream"); }
  @Override public java.io.Reader getCharacterStream(int a0) throws SQLException { throw FacebookConnection.unsupported("getCharacterStream"); }
  @Override public java.io.Reader getCharacterStream(String a0) throws SQLException { throw FacebookConnection.unsupported("getCharacterStream"); }
  @Override public void setBlob(String a0, java.sql.Blob a1) throws SQLException { throw FacebookConnection.unsupported("setBlob"); }
  @Override public void setClob(String a0, java.sql.Clob a1) throws SQLException { throw FacebookConnection.unsupported("setClob"); }
  @Override public void setAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setAsciiStream"); }
  @Override public void setBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setBinaryStream"); }
  @Override public void setCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw FacebookConnection.unsupported("setCharacterStream"); }
  @Override public void setAsciiStream(String a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("setAsciiStream"); }
  @Override public void setBinaryStream(String a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("setBinaryStream"); }
  @Override public void setCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("setCharacterStream"); }
  @Override public void setNCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("setNCharacterStream"); }
  @Override public void setClob(String a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("setClob"); }
  @Override public void setBlob(String a0, java.io.InputStream a1) throws SQLException { throw FacebookConnection.unsupported("setBlob"); }
  @Override public void setNClob(String a0, java.io.Reader a1) throws SQLException { throw FacebookConnection.unsupported("setNClob"); }
  @Override public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
  @Override public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw FacebookConnection.unsupported("getObject"); }
}
