package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * The JDBC callable statement; its statement runs as a prepared statement.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement {

	public BaseCallableStatement(BaseConnection connection, String sql, int type, int concur, int hold)
			throws SQLException {
		super(connection, sql, type, concur, hold, false, null, null);
	}

	// unsupported
	public void registerOutParameter(int a0, int a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void registerOutParameter(int a0, int a1, int a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean wasNull() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getString(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean getBoolean(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public byte getByte(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public short getShort(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public int getInt(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public long getLong(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public float getFloat(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public double getDouble(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.math.BigDecimal getBigDecimal(int a0, int a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public byte[] getBytes(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Time getTime(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Timestamp getTimestamp(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.math.BigDecimal getBigDecimal(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(int a0, java.util.Map a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Ref getRef(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Blob getBlob(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Clob getClob(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Array getArray(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(int a0, java.util.Calendar a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Time getTime(int a0, java.util.Calendar a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void registerOutParameter(int a0, int a1, java.lang.String a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void registerOutParameter(java.lang.String a0, int a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void registerOutParameter(java.lang.String a0, int a1, int a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void registerOutParameter(java.lang.String a0, int a1, java.lang.String a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.net.URL getURL(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setURL(java.lang.String a0, java.net.URL a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNull(java.lang.String a0, int a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBoolean(java.lang.String a0, boolean a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setByte(java.lang.String a0, byte a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setShort(java.lang.String a0, short a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setInt(java.lang.String a0, int a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setLong(java.lang.String a0, long a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setFloat(java.lang.String a0, float a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setDouble(java.lang.String a0, double a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBigDecimal(java.lang.String a0, java.math.BigDecimal a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setString(java.lang.String a0, java.lang.String a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBytes(java.lang.String a0, byte[] a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setDate(java.lang.String a0, java.sql.Date a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTime(java.lang.String a0, java.sql.Time a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTimestamp(java.lang.String a0, java.sql.Timestamp a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setAsciiStream(java.lang.String a0, java.io.InputStream a1, int a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBinaryStream(java.lang.String a0, java.io.InputStream a1, int a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setObject(java.lang.String a0, java.lang.Object a1, int a2, int a3) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setObject(java.lang.String a0, java.lang.Object a1, int a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setObject(java.lang.String a0, java.lang.Object a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setCharacterStream(java.lang.String a0, java.io.Reader a1, int a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setDate(java.lang.String a0, java.sql.Date a1, java.util.Calendar a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTime(java.lang.String a0, java.sql.Time a1, java.util.Calendar a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTimestamp(java.lang.String a0, java.sql.Timestamp a1, java.util.Calendar a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNull(java.lang.String a0, int a1, java.lang.String a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getString(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean getBoolean(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public byte getByte(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public short getShort(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public int getInt(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public long getLong(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public float getFloat(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public double getDouble(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public byte[] getBytes(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Time getTime(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Timestamp getTimestamp(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.math.BigDecimal getBigDecimal(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(java.lang.String a0, java.util.Map a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Ref getRef(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Blob getBlob(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Clob getClob(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Array getArray(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(java.lang.String a0, java.util.Calendar a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Time getTime(java.lang.String a0, java.util.Calendar a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Timestamp getTimestamp(java.lang.String a0, java.util.Calendar a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.net.URL getURL(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.RowId getRowId(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.RowId getRowId(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setRowId(java.lang.String a0, java.sql.RowId a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNString(java.lang.String a0, java.lang.String a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNCharacterStream(java.lang.String a0, java.io.Reader a1, long a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(java.lang.String a0, java.sql.NClob a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(java.lang.String a0, java.io.Reader a1, long a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(java.lang.String a0, java.io.InputStream a1, long a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(java.lang.String a0, java.io.Reader a1, long a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.NClob getNClob(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.NClob getNClob(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setSQLXML(java.lang.String a0, java.sql.SQLXML a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.SQLXML getSQLXML(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.SQLXML getSQLXML(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getNString(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getNString(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getNCharacterStream(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getNCharacterStream(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getCharacterStream(int a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getCharacterStream(java.lang.String a0) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(java.lang.String a0, java.sql.Blob a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(java.lang.String a0, java.sql.Clob a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setAsciiStream(java.lang.String a0, java.io.InputStream a1, long a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBinaryStream(java.lang.String a0, java.io.InputStream a1, long a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setCharacterStream(java.lang.String a0, java.io.Reader a1, long a2) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setAsciiStream(java.lang.String a0, java.io.InputStream a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBinaryStream(java.lang.String a0, java.io.InputStream a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setCharacterStream(java.lang.String a0, java.io.Reader a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNCharacterStream(java.lang.String a0, java.io.Reader a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(java.lang.String a0, java.io.Reader a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(java.lang.String a0, java.io.InputStream a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(java.lang.String a0, java.io.Reader a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public <T> T getObject(int a0, java.lang.Class<T> a1) throws java.sql.SQLException {
		throw notSupported();
	}

	public <T> T getObject(java.lang.String a0, java.lang.Class<T> a1) throws java.sql.SQLException {
		throw notSupported();
	}
}
