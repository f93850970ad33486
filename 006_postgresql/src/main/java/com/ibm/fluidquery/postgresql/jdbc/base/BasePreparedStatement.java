/*
 * Implements a JDBC PreparedStatement over one SQL text whose parameter count is fixed at
 * construction by parsing it. Each setter turns its argument into a ScalarValue tagged with a JDBC
 * type and stores it in the current CachedRow, which execute, executeQuery and executeUpdate hand
 * to run. addBatch queues the current row and continues with a copy. executeBatch either rewrites
 * an INSERT into statements with many rows in VALUES, or binds the rows on a fresh driver
 * statement. Setters for LOBs, arrays, refs, URLs, row ids, XML, national strings and ASCII or
 * Unicode streams throw the not-supported exception.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ObjectList;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * The JDBC prepared statement: its '?' parameters are kept in a CachedRow and bound by the driver
 * statement on each execution.
 */
public class BasePreparedStatement extends BaseStatement2 implements PreparedStatement {
	protected final String sql;
	/**
	 * Values for the next execution, one slot per parameter marker. addBatch and clearParameters
	 * replace this object rather than clearing it, so rows already queued keep their values.
	 */
	protected CachedRow row;
	/**
	 * CachedRow objects queued by addBatch until executeBatch or clearBatch empties the list.
	 */
	protected final ObjectList batch = new ObjectList();
	/**
	 * Fixed for the statement's life. It sizes every CachedRow and is the upper bound of the index
	 * check in set.
	 */
	private final int parameterCount;
	/** JDBC parameter numbers this far below the statement's markers (a callable's return value). */
	protected int parameterOffset;

	public BasePreparedStatement(BaseConnection connection, String sql, int type, int concur, int hold,
			boolean command, ExecutionOptions options, String[] generatedColumnNames) throws SQLException {
		super(connection, type, concur, hold);
		this.sql = sql;
		this.generatedColumnNames = generatedColumnNames;
		// The SQL is parsed here only to count its markers; executeBatch parses it again to build
		// the driver statement.
		this.parameterCount = parse(sql).getParameterCount();
		this.row = new CachedRow(parameterCount);
	}

	private void set(int jdbcIndex, int sqlType, int valueType, Object value) throws SQLException {
		checkOpen();
		// JDBC indexes are shifted by parameterOffset before the range check. Example: with offset
		// 1, JDBC index 2 maps to marker 1, which is slot 0; JDBC index 1 maps to 0 and is
		// rejected with 07009.
		int index = jdbcIndex - parameterOffset;
		if (index < 1 || index > parameterCount)
			throw exceptions().createException(6001, new String[] { "Parameter index " + jdbcIndex + " is out of range" },
					"07009");
		// A fresh ScalarValue and ParameterValue are made on each call, so a row already queued by
		// addBatch keeps its own ParameterValue objects when later setters run.
		ScalarValue v = new ScalarValue(connection, valueType);
		v.setValue(value);
		row.inputValues[index - 1] = new ParameterValue(sqlType, v);
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		// run reports whether a result set was produced. false raises SQLSTATE 07000 instead of
		// returning null.
		if (!run(sql, row))
			throw exceptions().createException(6001, new String[] { "The statement did not return a result set" }, "07000");
		return currentResultSet;
	}

	@Override
	public int executeUpdate() throws SQLException {
		run(sql, row);
		// A negative updateCount is reported as 0.
		return Math.max(updateCount, 0);
	}

	@Override
	public boolean execute() throws SQLException {
		return run(sql, row);
	}

	@Override
	public void addBatch() throws SQLException {
		checkOpen();
		// The current row object itself is queued, and a new row takes its place. The new row is
		// seeded with the same ParameterValue references, so parameters that are not set again
		// carry over to the next batch entry.
		batch.add(row);
		CachedRow next = new CachedRow(parameterCount);
		System.arraycopy(row.inputValues, 0, next.inputValues, 0, parameterCount);
		row = next;
	}

	@Override
	public void clearBatch() {
		batch.clear();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		checkOpen();
		finishPrevious();
		// An empty batch returns an empty array without building a driver statement.
		if (batch.isEmpty())
			return new int[0];
		// Each batch run gets a new driver statement from a fresh parse of the SQL.
		impl = newImpl(parse(sql));
		// The rows are moved into a new list and the batch is cleared before anything runs, so the
		// batch is empty afterwards even if execution throws.
		ObjectList rows = new ObjectList();
		rows.addAll(batch);
		batch.clear();
		impl.batchRows.rows.addAll(rows);
		// The first queued row serves as the template row of the batch.
		impl.batchRows.templateRow = (CachedRow) rows.get(0);
		// When the driver statement reports a multi-row INSERT batch, the rows are sent as
		// rewritten statements instead of through runBatch.
		if (impl.isMultiRowInsertBatch())
			return runMultiRowInsert(rows);
		impl.parameterRows = rows;
		// The full list goes into parameterRows, and only the first row is bound before runBatch.
		impl.bindParameters((CachedRow) rows.get(0));
		return runBatch();
	}

	/**
	 * Runs an INSERT batch as INSERT statements with many rows in their VALUES list, as many rows
	 * each as the driver's parameter limit allows.
	 */
	private int[] runMultiRowInsert(ObjectList rows) throws SQLException {
		String lower = sql.toLowerCase();
		// The last "values" is found case-insensitively through the lowered copy, and the first
		// '(' after it opens the row template.
		int open = sql.indexOf('(', lower.lastIndexOf("values"));
		int close = open;
		// The scan counts nesting so that parentheses inside the row, such as function calls, do
		// not end it; close stops on the matching ')'. Example: "INSERT INTO t VALUES (?, f(?))"
		// gives the rowText "(?, f(?))".
		for (int depth = 0; close < sql.length(); close++) {
			char ch = sql.charAt(close);
			if (ch == '(')
				depth++;
			else if (ch == ')' && --depth == 0)
				break;
		}
		String rowText = sql.substring(open, close + 1);
		// Rows per statement is the driver's max batch size divided by the parameters per row, and
		// at least 1. Example: a limit of 1000 and 3 parameters give 333, so 700 rows run as
		// statements of 333, 333 and 34 rows.
		int perStatement = Math.max(1, impl.getMaxBatchSize() / Math.max(1, parameterCount));
		int[] counts = new int[rows.size()];
		for (int first = 0; first < rows.size(); first += perStatement) {
			int n = Math.min(perStatement, rows.size() - first);
			// Each statement keeps the original text up to the first row's ')', adds ",rowText"
			// once for each further row, and then appends the original tail.
			StringBuilder text = new StringBuilder(sql.substring(0, close + 1));
			// The parameters of row r fill slots r*parameterCount up to (r+1)*parameterCount-1 of
			// the combined row, which matches the order of the markers in the rewritten text.
			CachedRow all = new CachedRow(n * parameterCount);
			for (int r = 0; r < n; r++) {
				if (r > 0)
					text.append(',').append(rowText);
				System.arraycopy(((CachedRow) rows.get(first + r)).inputValues, 0, all.inputValues, r * parameterCount,
						parameterCount);
			}
			text.append(sql.substring(close + 1));
			run(text.toString(), all);
			// Each row is reported with a count of 1, whatever update count the combined statement
			// produced.
			for (int r = 0; r < n; r++)
				counts[first + r] = 1;
		}
		return counts;
	}

	@Override
	public void clearParameters() {
		// A new row rather than cleared slots, so rows already queued by addBatch are unaffected.
		row = new CachedRow(parameterCount);
	}

	/**
	 * The value type comes from BinaryCodec's mapping for the JDBC type, and the value is null.
	 */
	@Override
	public void setNull(int i, int sqlType) throws SQLException {
		set(i, sqlType, BinaryCodec.forSqlType(sqlType).getType(), null);
	}

	/**
	 * typeName is ignored; only sqlType decides the binding.
	 */
	@Override
	public void setNull(int i, int sqlType, String typeName) throws SQLException {
		setNull(i, sqlType);
	}

	@Override
	public void setBoolean(int i, boolean x) throws SQLException {
		set(i, Types.BOOLEAN, BinaryCodec.TYPE_BOOLEAN, x);
	}

	@Override
	public void setByte(int i, byte x) throws SQLException {
		set(i, Types.TINYINT, BinaryCodec.TYPE_BYTE, x);
	}

	@Override
	public void setShort(int i, short x) throws SQLException {
		set(i, Types.SMALLINT, BinaryCodec.TYPE_SHORT, x);
	}

	@Override
	public void setInt(int i, int x) throws SQLException {
		set(i, Types.INTEGER, BinaryCodec.TYPE_INT, x);
	}

	@Override
	public void setLong(int i, long x) throws SQLException {
		set(i, Types.BIGINT, BinaryCodec.TYPE_LONG, x);
	}

	@Override
	public void setFloat(int i, float x) throws SQLException {
		set(i, Types.REAL, BinaryCodec.TYPE_FLOAT, x);
	}

	@Override
	public void setDouble(int i, double x) throws SQLException {
		set(i, Types.DOUBLE, BinaryCodec.TYPE_DOUBLE, x);
	}

	@Override
	public void setBigDecimal(int i, BigDecimal x) throws SQLException {
		set(i, Types.NUMERIC, BinaryCodec.TYPE_DECIMAL, x);
	}

	@Override
	public void setString(int i, String x) throws SQLException {
		set(i, Types.VARCHAR, BinaryCodec.TYPE_STRING, x);
	}

	@Override
	public void setBytes(int i, byte[] x) throws SQLException {
		set(i, Types.VARBINARY, BinaryCodec.TYPE_BYTES, x);
	}

	@Override
	public void setDate(int i, Date x) throws SQLException {
		set(i, Types.DATE, BinaryCodec.TYPE_DATE, x);
	}

	@Override
	public void setDate(int i, Date x, Calendar cal) throws SQLException {
		// The date is passed through DateTimeValue with the calendar and back to a Date before the
		// plain setDate stores it. A null date passes straight through as SQL NULL.
		setDate(i, x == null ? null : DateTimeValue.of(new Timestamp(x.getTime()), cal).toDate(null));
	}

	@Override
	public void setTime(int i, Time x) throws SQLException {
		set(i, Types.TIME, BinaryCodec.TYPE_TIME, x);
	}

	@Override
	public void setTime(int i, Time x, Calendar cal) throws SQLException {
		setTime(i, x == null ? null : DateTimeValue.of(new Timestamp(x.getTime()), cal).toTime(null));
	}

	/**
	 * Timestamps are stored as a DateTimeValue built from the Timestamp, unlike dates and times,
	 * which are stored as given.
	 */
	@Override
	public void setTimestamp(int i, Timestamp x) throws SQLException {
		set(i, Types.TIMESTAMP, BinaryCodec.TYPE_TIMESTAMP, x == null ? null : DateTimeValue.of(x));
	}

	@Override
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException {
		set(i, Types.TIMESTAMP, BinaryCodec.TYPE_TIMESTAMP, x == null ? null : DateTimeValue.of(x, cal));
	}

	/**
	 * The stream is wrapped in a SizedInputStream with the declared length; a null stream stays
	 * null.
	 */
	@Override
	public void setBinaryStream(int i, InputStream x, int length) throws SQLException {
		set(i, Types.LONGVARBINARY, BinaryCodec.TYPE_BINARY_STREAM,
				x == null ? null : new SizedInputStream(x, length, connection, exceptions()));
	}

	@Override
	public void setBinaryStream(int i, InputStream x, long length) throws SQLException {
		setBinaryStream(i, x, (int) length);
	}

	/**
	 * Without a length the stream is stored as given, without a SizedInputStream wrapper.
	 */
	@Override
	public void setBinaryStream(int i, InputStream x) throws SQLException {
		set(i, Types.LONGVARBINARY, BinaryCodec.TYPE_BINARY_STREAM, x);
	}

	/**
	 * A negative length stands for an unknown length, so the reader is stored unwrapped; a null
	 * reader stays null.
	 */
	@Override
	public void setCharacterStream(int i, Reader x, int length) throws SQLException {
		set(i, Types.LONGVARCHAR, BinaryCodec.TYPE_CHAR_STREAM, x == null || length < 0 ? x : limit(x, length));
	}

	/** Ends the reader after length chars; with no length of its own, its count is not checked. */
	private Reader limit(Reader x, int length) {
		BoundedLengthReader r = new BoundedLengthReader(x, -1, connection, exceptions());
		r.limit = length;
		return r;
	}

	@Override
	public void setCharacterStream(int i, Reader x, long length) throws SQLException {
		setCharacterStream(i, x, (int) length);
	}

	@Override
	public void setCharacterStream(int i, Reader x) throws SQLException {
		// -1 sends the reader down the unwrapped path of the three-argument form.
		setCharacterStream(i, x, -1);
	}

	@Override
	public void setObject(int i, Object x) throws SQLException {
		// The value is dispatched by its runtime class, and null binds as a VARCHAR NULL. Any
		// class not listed is bound as Types.OTHER using its toString() text.
		if (x == null)
			setNull(i, Types.VARCHAR);
		else if (x instanceof String)
			setString(i, (String) x);
		else if (x instanceof Integer)
			setInt(i, (Integer) x);
		else if (x instanceof Long)
			setLong(i, (Long) x);
		else if (x instanceof Short)
			setShort(i, (Short) x);
		else if (x instanceof Byte)
			setByte(i, (Byte) x);
		else if (x instanceof Float)
			setFloat(i, (Float) x);
		else if (x instanceof Double)
			setDouble(i, (Double) x);
		else if (x instanceof BigDecimal)
			setBigDecimal(i, (BigDecimal) x);
		else if (x instanceof Boolean)
			setBoolean(i, (Boolean) x);
		else if (x instanceof byte[])
			setBytes(i, (byte[]) x);
		else if (x instanceof Timestamp)
			setTimestamp(i, (Timestamp) x);
		else if (x instanceof Date)
			setDate(i, (Date) x);
		else if (x instanceof Time)
			setTime(i, (Time) x);
		else
			set(i, Types.OTHER, BinaryCodec.TYPE_OBJECT, x.toString());
	}

	@Override
	public void setObject(int i, Object x, int targetSqlType) throws SQLException {
		// With a target type the value's class is not checked. The value is stored as is, under
		// the value type that BinaryCodec maps from targetSqlType.
		if (x == null)
			setNull(i, targetSqlType);
		else
			set(i, targetSqlType, BinaryCodec.forSqlType(targetSqlType).getType(), x);
	}

	@Override
	public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException {
		// scale is ignored.
		setObject(i, x, targetSqlType);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Metadata comes from the last execution's result set, so it is null before any execution
		// or when currentResultSet is null.
		return currentResultSet == null ? null : currentResultSet.getMetaData();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Built from the current parameter row.
		return ConnectionFactory.creator.newParameterMetaData(row);
	}

	// unsupported
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
		// These setters throw the statement's not-supported exception without touching the
		// parameter row.
		throw notSupported();
	}

	public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setRef(int parameterIndex, java.sql.Ref x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(int parameterIndex, java.sql.Blob x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(int parameterIndex, java.sql.Clob x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setArray(int parameterIndex, java.sql.Array x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setURL(int parameterIndex, java.net.URL x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setRowId(int parameterIndex, java.sql.RowId x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNString(int parameterIndex, java.lang.String value) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(int parameterIndex, java.sql.NClob value) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setClob(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNClob(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}
}
