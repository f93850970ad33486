/*
 * Runs stored procedures and functions written as JDBC call escapes. The static translate rewrites
 * the escape into plain SQL before the parent statement is built, and the constructor records
 * whether the escape had a return-value placeholder. Callers register output parameters by number.
 * After the parent executes, run reads the first row of the returned result set into outValues and
 * hides that result set, but only when outputs are registered. Each numbered getter reads through
 * out, which also records the null flag that wasNull reports, so outputs can be read only after an
 * execution that returned a row.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JDBC callable statement. The call escapes {call p(...)} and {? = call f(...)} become
 * "call p(...)" or "select * from f(...)" as the connection's CALLESCAPEBEHAVIOR says (Call,
 * Select, or CallIfNoReturn: call without a return value, select with one). Output parameters are
 * read from the first row the call returns, in the order of their numbers; an output-only
 * parameter is passed as NULL.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement {
	/**
	 * Matches a whole escape, ignoring case and spanning line breaks. Group 1 is the optional "?
	 * =" return placeholder and group 2 is the procedure text up to the closing brace. For "{ ? =
	 * call f(?, ?) }", group 1 is "? = " and group 2 is "f(?, ?)". SQL without braces does not
	 * match.
	 */
	private static final Pattern ESCAPE = Pattern.compile("(?is)^\\s*\\{\\s*(\\?\\s*=\\s*)?call\\s+(.*?)\\s*\\}\\s*$");

	/** Registered output parameters by JDBC number, with their java.sql.Types codes. */
	private final TreeMap<Integer, Integer> outTypes = new TreeMap<>();
	/**
	 * Output values of the last execution, keyed like outTypes. run clears them at its start, so
	 * values from one execution are never read after the next.
	 */
	private final TreeMap<Integer, ScalarValue> outValues = new TreeMap<>();
	/**
	 * Whether the value last read through out was SQL NULL; false before any read.
	 */
	private boolean outWasNull;

	/**
	 * The statement is built on the translated SQL, so the server never sees the braces. The
	 * offset is taken from the original text because the rewritten text no longer has the "? ="
	 * part.
	 */
	public BaseCallableStatement(BaseConnection connection, String sql, int type, int concur, int hold)
			throws SQLException {
		super(connection, translate(connection, sql), type, concur, hold, false, null, null);
		Matcher m = ESCAPE.matcher(sql);
		// For a "{? = call ...}" escape the offset is 1: JDBC parameter 1 is the return value and
		// has no placeholder in the rewritten SQL, so parameter 2 maps to input slot 0. For every
		// other statement the offset is 0.
		parameterOffset = m.matches() && m.group(1) != null ? 1 : 0;
	}

	/**
	 * Rewrites a call escape into SQL the server runs; any other text is returned unchanged. With
	 * CALLESCAPEBEHAVIOR CallIfNoReturn, "{call p(?)}" gives "call p(?)" and "{? = call f(?)}"
	 * gives "select * from f(?)".
	 */
	static String translate(BaseConnection connection, String sql) {
		Matcher m = ESCAPE.matcher(sql);
		if (!m.matches())
			return sql;
		boolean returns = m.group(1) != null;
		String call = m.group(2);
		// A procedure named without an argument list gets empty parentheses, so "{call p}" becomes
		// "call p()". Any '(' in the text counts as a list.
		if (call.indexOf('(') < 0)
			call = call + "()";
		String behavior = connection.implConnection.connectionProperties.getString("CALLESCAPEBEHAVIOR");
		// Select forces a select for every escape. Call forces call even when there is a return
		// value. Any other value selects only when the escape has a return placeholder.
		boolean select = "Select".equalsIgnoreCase(behavior)
				|| (returns && !"Call".equalsIgnoreCase(behavior));
		return (select ? "select * from " : "call ") + call;
	}

	@Override
	public void registerOutParameter(int index, int sqlType) throws SQLException {
		// Registering an index again replaces its type code.
		outTypes.put(index, sqlType);
		// The return slot, at an index up to parameterOffset, has no input placeholder and is
		// skipped. Any other output whose input is still unset is bound to NULL, so the call gets
		// a value for that placeholder. An input set earlier is kept, which makes the parameter
		// in-out. With offset 1, index 2 checks inputValues[0].
		if (index > parameterOffset && row.inputValues[index - parameterOffset - 1] == null)
			setNull(index, sqlType);
	}

	@Override
	public void registerOutParameter(int index, int sqlType, int scale) throws SQLException {
		// The scale is not used; the output is typed by sqlType alone, as in the two-argument
		// form.
		registerOutParameter(index, sqlType);
	}

	@Override
	public void registerOutParameter(int index, int sqlType, String typeName) throws SQLException {
		// typeName is likewise not used.
		registerOutParameter(index, sqlType);
	}

	@Override
	protected boolean run(String sql, CachedRow row) throws SQLException {
		boolean results = super.run(sql, row);
		outValues.clear();
		// The first row is taken as output values only when the call returned a result set and at
		// least one output is registered. With no registered outputs, the result set stays with
		// the statement as an ordinary query result.
		if (results && !outTypes.isEmpty()) {
			ResultSet rs = currentResultSet;
			// When the set has no row, outValues stays empty and every output getter throws 07009.
			if (rs.next()) {
				int column = 1;
				// Outputs map to columns by rank, not by number: the TreeMap yields indexes in
				// ascending order, so the lowest registered index reads column 1, the next reads
				// column 2, and so on. Registering 1 and 3 reads index 1 from column 1 and index 3
				// from column 2.
				for (int index : outTypes.keySet()) {
					// The holder gets the type that BinaryCodec gives for the registered
					// java.sql.Types code, and it is filled with the column's object.
					ScalarValue v = new ScalarValue(connection, BinaryCodec.forSqlType(outTypes.get(index)).getType());
					v.setValue(rs.getObject(column++));
					outValues.put(index, v);
				}
			}
			// The row has been used as output, so the result set is closed and dropped, and run
			// reports no result set to its caller.
			rs.close();
			currentResultSet = null;
			results = false;
		}
		return results;
	}

	/**
	 * Throws 6001 with SQLState 07009 when the index was never registered, when the statement has
	 * not run yet, or when the last run returned no row.
	 */
	private ScalarValue out(int index) throws SQLException {
		ScalarValue v = outValues.get(index);
		if (v == null)
			throw exceptions().createException(6001, new String[] { "Parameter " + index + " is no output parameter" },
					"07009");
		// Every successful read overwrites the flag, so wasNull refers only to the most recent
		// getter call.
		outWasNull = v.isNullValue();
		return v;
	}

	/**
	 * Reports only on the last value read through a numbered getter.
	 */
	@Override
	public boolean wasNull() {
		return outWasNull;
	}

	/**
	 * Every numbered getter below goes through out. So each one throws for an index that holds no
	 * output value, and each one updates the flag that wasNull reads.
	 */
	@Override
	public String getString(int i) throws SQLException {
		return out(i).getString(-1, exceptions());
	}

	@Override
	public boolean getBoolean(int i) throws SQLException {
		return out(i).getBoolean(exceptions());
	}

	@Override
	public short getShort(int i) throws SQLException {
		return out(i).getShort(exceptions());
	}

	@Override
	public int getInt(int i) throws SQLException {
		return out(i).getInt(exceptions());
	}

	@Override
	public long getLong(int i) throws SQLException {
		return out(i).getLong(exceptions());
	}

	@Override
	public double getDouble(int i) throws SQLException {
		return out(i).getDouble(exceptions());
	}

	@Override
	public BigDecimal getBigDecimal(int i) throws SQLException {
		return out(i).getBigDecimal(exceptions());
	}

	@Override
	public Date getDate(int i) throws SQLException {
		return out(i).getDate(-1, exceptions());
	}

	@Override
	public Time getTime(int i) throws SQLException {
		return out(i).getTime(-1, exceptions());
	}

	@Override
	public Timestamp getTimestamp(int i) throws SQLException {
		return out(i).getTimestamp(exceptions());
	}

	@Override
	public Object getObject(int i) throws SQLException {
		return out(i).getObject();
	}

	// unsupported
	public byte getByte(int parameterIndex) throws java.sql.SQLException {
		// The following also throw notSupported: byte, float and byte-array outputs, BigDecimal
		// with a scale, reads with a type map or a Calendar, and Ref, Blob, Clob, Array and URL
		// values.
		throw notSupported();
	}

	public float getFloat(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws java.sql.SQLException {
		throw notSupported();
	}

	public byte[] getBytes(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(int parameterIndex, java.util.Map map) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Ref getRef(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Blob getBlob(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Clob getClob(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Array getArray(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Parameter names are not supported. Every registration, setter and getter below that takes a
	 * name throws, so callers must address parameters by number.
	 */
	public void registerOutParameter(java.lang.String parameterName, int sqlType) throws java.sql.SQLException {
		throw notSupported();
	}

	public void registerOutParameter(java.lang.String parameterName, int sqlType, int scale) throws java.sql.SQLException {
		throw notSupported();
	}

	public void registerOutParameter(java.lang.String parameterName, int sqlType, java.lang.String typeName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.net.URL getURL(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setURL(java.lang.String parameterName, java.net.URL val) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNull(java.lang.String parameterName, int sqlType) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBoolean(java.lang.String parameterName, boolean x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setByte(java.lang.String parameterName, byte x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setShort(java.lang.String parameterName, short x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setInt(java.lang.String parameterName, int x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setLong(java.lang.String parameterName, long x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setFloat(java.lang.String parameterName, float x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setDouble(java.lang.String parameterName, double x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBigDecimal(java.lang.String parameterName, java.math.BigDecimal x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setString(java.lang.String parameterName, java.lang.String x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBytes(java.lang.String parameterName, byte[] x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setDate(java.lang.String parameterName, java.sql.Date x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTime(java.lang.String parameterName, java.sql.Time x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTimestamp(java.lang.String parameterName, java.sql.Timestamp x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setObject(java.lang.String parameterName, java.lang.Object x, int targetSqlType, int scale) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setObject(java.lang.String parameterName, java.lang.Object x, int targetSqlType) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setObject(java.lang.String parameterName, java.lang.Object x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setDate(java.lang.String parameterName, java.sql.Date x, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTime(java.lang.String parameterName, java.sql.Time x, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTimestamp(java.lang.String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNull(java.lang.String parameterName, int sqlType, java.lang.String typeName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getString(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean getBoolean(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public byte getByte(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public short getShort(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public int getInt(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public long getLong(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public float getFloat(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public double getDouble(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public byte[] getBytes(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Time getTime(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Timestamp getTimestamp(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.math.BigDecimal getBigDecimal(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(java.lang.String parameterName, java.util.Map map) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Ref getRef(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Blob getBlob(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Clob getClob(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Array getArray(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(java.lang.String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Time getTime(java.lang.String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Timestamp getTimestamp(java.lang.String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.net.URL getURL(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * RowId, NClob, SQLXML, national-character and character-stream reads by number throw as well.
	 */
	public java.sql.RowId getRowId(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.RowId getRowId(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setRowId(java.lang.String parameterName, java.sql.RowId x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNString(java.lang.String parameterName, java.lang.String value) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNCharacterStream(java.lang.String parameterName, java.io.Reader value, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(java.lang.String parameterName, java.sql.NClob value) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(java.lang.String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(java.lang.String parameterName, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(java.lang.String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.NClob getNClob(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.NClob getNClob(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setSQLXML(java.lang.String parameterName, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.SQLXML getSQLXML(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.SQLXML getSQLXML(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getNString(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getNString(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getNCharacterStream(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getNCharacterStream(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getCharacterStream(int parameterIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getCharacterStream(java.lang.String parameterName) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(java.lang.String parameterName, java.sql.Blob x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(java.lang.String parameterName, java.sql.Clob x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNCharacterStream(java.lang.String parameterName, java.io.Reader value) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(java.lang.String parameterName, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(java.lang.String parameterName, java.io.InputStream inputStream) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(java.lang.String parameterName, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Typed reads with a target class throw too, whether by number or by name.
	 */
	public <T> T getObject(int parameterIndex, java.lang.Class<T> type) throws java.sql.SQLException {
		throw notSupported();
	}

	public <T> T getObject(java.lang.String parameterName, java.lang.Class<T> type) throws java.sql.SQLException {
		throw notSupported();
	}
}
