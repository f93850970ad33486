/*
 * Implements a read-only JDBC ResultSet over an AbstractColumnCursor, with the column descriptions
 * taken from an ExecutionOptions list. A forward-only statement reads straight from the cursor,
 * counting rows and stopping at the statement's maxRows. Any other type drains the cursor into
 * copied rows in the constructor, and every navigation method then works on that list through
 * absolute. Each getter goes through value, which checks the open state, the current row and the
 * column index and records wasNull before any conversion. Many JDBC features, including every
 * update method, throw the not-supported exception with SQLSTATE 0A000.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The JDBC result set over a driver cursor. A scrollable result set copies all rows first.
 */
public class BaseResultSet implements ResultSet {
	protected final BaseStatement2 statement;
	protected final ExecutionOptions columns;
	/**
	 * close() closes this cursor. For a scrollable set it has already been read to its end in the
	 * constructor.
	 */
	protected final AbstractColumnCursor cursor;
	private final BaseExceptions exceptions;
	private boolean closed;
	/**
	 * Set by value on each getter call, so wasNull reports the last column read.
	 */
	private boolean wasNull;
	/**
	 * True only while positioned on a row; getters throw 24000 otherwise.
	 */
	private boolean onRow;
	/**
	 * 1-based position, with 0 meaning before the first row. For scrollable sets, rows.size()+1
	 * means after the last row.
	 */
	private int rowNumber;
	/** Rows of a scrollable result set, or null. */
	private List<BinaryCodec[]> rows;

	public BaseResultSet(BaseStatement2 statement, ExecutionOptions columns, AbstractColumnCursor cursor)
			throws SQLException {
		this.statement = statement;
		// A null column list becomes an empty ExecutionOptions. getColumnCount is then 0, so every
		// column index is out of range.
		this.columns = columns == null ? new ExecutionOptions() : columns;
		this.cursor = cursor;
		this.exceptions = statement.connection.getExceptions();
		// The cursor gets this connection's exceptions and driver connection only where it has
		// none, so values already set on the cursor are kept.
		if (cursor.exceptions == null)
			cursor.exceptions = exceptions;
		if (cursor.connection == null)
			cursor.connection = statement.connection.implConnection;
		// The cursor's column count is set to the number of described columns when it is 1 or
		// less, or smaller than that number. Examples: cursor 1 with 5 columns becomes 5; cursor 7
		// with 5 columns stays 7; cursor 1 with no columns becomes 0.
		if (cursor.columnCount <= 1 || cursor.columnCount < this.columns.size())
			cursor.columnCount = this.columns.size();
		// Any type other than forward-only buffers the whole result here, capped at maxRows when
		// that is positive. The cursor is left past the last row read.
		if (statement.getResultSetType() != TYPE_FORWARD_ONLY) {
			rows = new ArrayList<>();
			int max = statement.getMaxRows();
			while ((max <= 0 || rows.size() < max) && cursor.next()) {
				// The row width is the number of described columns, not the cursor's column count.
				BinaryCodec[] r = new BinaryCodec[getColumnCount()];
				for (int i = 0; i < r.length; i++)
					r[i] = cursor.getValue(i + 1, 0).copy();
				rows.add(r);
			}
		}
	}

	int getColumnCount() {
		return columns.size();
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw exceptions.createException(6001, new String[] { "Result set is closed" }, "HY010");
	}

	/**
	 * The common path of every getter. It checks, in this order, that the set is open, that a row
	 * is current and that 1 ≤ column ≤ getColumnCount, then reads the buffered row or the cursor.
	 * Example: with 3 columns, column 4 throws 07009 even when a row is current.
	 */
	private BinaryCodec value(int column) throws SQLException {
		checkOpen();
		if (!onRow)
			throw exceptions.createException(6001, new String[] { "No current row" }, "24000");
		if (column < 1 || column > getColumnCount())
			throw exceptions.createException(6001, new String[] { "Column index " + column + " is out of range" }, "07009");
		BinaryCodec v = rows != null ? rows.get(rowNumber - 1)[column - 1] : cursor.getValue(column, 0);
		// A missing value counts as NULL, as does one whose isNullValue is true; getters then
		// return null, false or 0 without converting.
		wasNull = v == null || v.isNullValue();
		return v;
	}

	@Override
	public boolean next() throws SQLException {
		checkOpen();
		// Scrollable sets move through the buffer. Moving past the end leaves rowNumber at size+1
		// and returns false.
		if (rows != null)
			return absolute(rowNumber + 1);
		int max = statement.getMaxRows();
		// maxRows is enforced here for forward-only sets, since their rows are not buffered.
		// Example: with maxRows 2, the third call returns false without reading the cursor.
		if (max > 0 && rowNumber >= max) {
			onRow = false;
			return false;
		}
		// onRow stays false once the cursor ends, so later getters throw 24000.
		onRow = cursor.next();
		if (onRow)
			rowNumber++;
		return onRow;
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		checkOpen();
		if (rows == null)
			throw exceptions.createException(6001, new String[] { "The result set is forward-only" }, "HY106");
		// Negative rows count from the end. Example: with 5 rows, -1 is row 5 and -5 is row 1,
		// while -6 gives 0.
		int target = row < 0 ? rows.size() + 1 + row : row;
		if (target < 1 || target > rows.size()) {
			// An out-of-range target parks before the first row (0) or after the last (size+1) and
			// returns false. Row 0 is how beforeFirst works.
			rowNumber = target < 1 ? 0 : rows.size() + 1;
			onRow = false;
			return false;
		}
		rowNumber = target;
		onRow = true;
		return true;
	}

	@Override
	public boolean relative(int n) throws SQLException {
		// Targets below 0 are clamped to 0, so a large backward move parks before the first row
		// instead of being read as counting from the end. Example: rowNumber 2 with n -5 calls
		// absolute(0). On a forward-only set this throws HY106 through absolute.
		int target = rowNumber + n;
		return absolute(target < 0 ? 0 : target);
	}

	@Override
	public boolean previous() throws SQLException {
		// From row 1 this moves to position 0, before the first row, and returns false.
		return relative(-1);
	}

	@Override
	public boolean first() throws SQLException {
		return absolute(1);
	}

	@Override
	public boolean last() throws SQLException {
		// -1 selects the last row. On an empty set the target is 0, so the set parks before the
		// first row and returns false.
		return absolute(-1);
	}

	@Override
	public void beforeFirst() throws SQLException {
		absolute(0);
	}

	@Override
	public void afterLast() throws SQLException {
		// On a forward-only set this calls absolute(0), which throws HY106.
		absolute(rows == null ? 0 : rows.size() + 1);
	}

	@Override
	public boolean isBeforeFirst() {
		// True whenever rowNumber is 0, which also holds for a set with no rows and for a
		// forward-only set not yet read.
		return rowNumber == 0;
	}

	@Override
	public boolean isAfterLast() {
		// Forward-only sets never report after-last, because their rowNumber stops at the last row
		// read.
		return rows != null && rowNumber > rows.size();
	}

	@Override
	public boolean isFirst() {
		return rowNumber == 1 && onRow;
	}

	@Override
	public boolean isLast() {
		// Only a buffered set knows its size, so a forward-only set never reports being on its
		// last row.
		return onRow && rows != null && rowNumber == rows.size();
	}

	@Override
	public int getRow() {
		// Off a row, including after the end, the row number is reported as 0.
		return onRow ? rowNumber : 0;
	}

	@Override
	public void close() throws SQLException {
		// Second and later calls return at once, so the cursor is closed only once.
		if (closed)
			return;
		closed = true;
		cursor.close();
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean wasNull() {
		return wasNull;
	}

	@Override
	public String getString(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getString(-1, exceptions);
	}

	@Override
	public boolean getBoolean(int i) throws SQLException {
		BinaryCodec v = value(i);
		// NULL reads as false. The other getters return 0 or null for NULL, using the wasNull flag
		// that value has just set.
		return !wasNull && v.getBoolean(exceptions);
	}

	@Override
	public byte getByte(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? 0 : v.getByte(exceptions);
	}

	@Override
	public short getShort(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? 0 : v.getShort(exceptions);
	}

	@Override
	public int getInt(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? 0 : v.getInt(exceptions);
	}

	@Override
	public long getLong(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? 0 : v.getLong(exceptions);
	}

	@Override
	public float getFloat(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? 0 : v.getFloat(exceptions);
	}

	@Override
	public double getDouble(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? 0 : v.getDouble(exceptions);
	}

	@Override
	public BigDecimal getBigDecimal(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getBigDecimal(exceptions);
	}

	@Override
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
		BigDecimal d = getBigDecimal(i);
		// Rounds half up to the requested scale. Example: 2.345 at scale 2 gives 2.35.
		return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	@Override
	public byte[] getBytes(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getBytes(-1, exceptions);
	}

	@Override
	public Date getDate(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getDate(-1, exceptions);
	}

	@Override
	public Date getDate(int i, Calendar cal) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getDate(-1, cal, exceptions);
	}

	@Override
	public Time getTime(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getTime(-1, exceptions);
	}

	@Override
	public Time getTime(int i, Calendar cal) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getTime(-1, cal, exceptions);
	}

	@Override
	public Timestamp getTimestamp(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getTimestamp(exceptions);
	}

	@Override
	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getTimestamp(cal, exceptions);
	}

	@Override
	public InputStream getBinaryStream(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getBinaryStream(-1, statement.connection, exceptions, false);
	}

	@Override
	public InputStream getAsciiStream(int i) throws SQLException {
		// Returns the same stream as getBinaryStream, with no character conversion here.
		return getBinaryStream(i);
	}

	@Override
	public Reader getCharacterStream(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getCharacterStream(-1, statement.connection, exceptions);
	}

	@Override
	public java.sql.Clob getClob(int i) throws SQLException {
		BinaryCodec v = value(i);
		return wasNull ? null : v.getClob(statement.connection, exceptions);
	}

	@Override
	public Object getObject(int i) throws SQLException {
		BinaryCodec v = value(i);
		// getMetaData is called on each getObject to read the column's JDBC type for the
		// conversion.
		return wasNull ? null : v.getObject(i, getMetaData().getColumnType(i), 0, statement.connection, exceptions);
	}

	@Override
	public int findColumn(String label) throws SQLException {
		// Linear, case-insensitive match on the column label. The first match wins, so with
		// duplicate labels the leftmost column is used. Entries that are not ColumnInfo are
		// skipped.
		for (int i = 0; i < columns.size(); i++) {
			Object c = columns.get(i);
			if (c instanceof ColumnInfo && label.equalsIgnoreCase(((ColumnInfo) c).getLabel()))
				return i + 1;
		}
		// A label with no match throws SQLSTATE 42S22.
		throw exceptions.createException(6001, new String[] { "Column " + label + " not found" }, "42S22");
	}

	@Override
	public String getString(String c) throws SQLException {
		// Every label getter resolves through findColumn first, so a missing label throws 42S22
		// before the row or open check in value.
		return getString(findColumn(c));
	}

	@Override
	public boolean getBoolean(String c) throws SQLException {
		return getBoolean(findColumn(c));
	}

	@Override
	public byte getByte(String c) throws SQLException {
		return getByte(findColumn(c));
	}

	@Override
	public short getShort(String c) throws SQLException {
		return getShort(findColumn(c));
	}

	@Override
	public int getInt(String c) throws SQLException {
		return getInt(findColumn(c));
	}

	@Override
	public long getLong(String c) throws SQLException {
		return getLong(findColumn(c));
	}

	@Override
	public float getFloat(String c) throws SQLException {
		return getFloat(findColumn(c));
	}

	@Override
	public double getDouble(String c) throws SQLException {
		return getDouble(findColumn(c));
	}

	@Override
	public BigDecimal getBigDecimal(String c) throws SQLException {
		return getBigDecimal(findColumn(c));
	}

	@Override
	public BigDecimal getBigDecimal(String c, int scale) throws SQLException {
		return getBigDecimal(findColumn(c), scale);
	}

	@Override
	public InputStream getBinaryStream(String c) throws SQLException {
		return getBinaryStream(findColumn(c));
	}

	@Override
	public Reader getCharacterStream(String c) throws SQLException {
		return getCharacterStream(findColumn(c));
	}

	@Override
	public byte[] getBytes(String c) throws SQLException {
		return getBytes(findColumn(c));
	}

	@Override
	public Date getDate(String c) throws SQLException {
		return getDate(findColumn(c));
	}

	@Override
	public Time getTime(String c) throws SQLException {
		return getTime(findColumn(c));
	}

	@Override
	public Timestamp getTimestamp(String c) throws SQLException {
		return getTimestamp(findColumn(c));
	}

	@Override
	public Object getObject(String c) throws SQLException {
		return getObject(findColumn(c));
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// A new metadata object over the same column list is created on each call.
		return ConnectionFactory.creator.newResultSetMetaData(columns, exceptions);
	}

	@Override
	public Statement getStatement() {
		return statement;
	}

	@Override
	public SQLWarning getWarnings() {
		// No warnings are collected, so this returns null and clearWarnings has nothing to clear.
		return null;
	}

	@Override
	public void clearWarnings() {
	}

	@Override
	public int getType() {
		// The reported type depends on whether rows were buffered, so any non-forward-only request
		// is reported as scroll-insensitive.
		return rows == null ? TYPE_FORWARD_ONLY : TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public int getConcurrency() {
		return CONCUR_READ_ONLY;
	}

	@Override
	public int getFetchDirection() {
		// The direction is fixed, and setFetchDirection ignores its argument.
		return FETCH_FORWARD;
	}

	@Override
	public void setFetchDirection(int d) {
	}

	@Override
	public int getFetchSize() {
		// Reports 0 whatever setFetchSize was given, because the size is passed to the cursor and
		// not kept here.
		return 0;
	}

	@Override
	public void setFetchSize(int rows) {
		// For a scrollable set the cursor was drained in the constructor.
		cursor.setFetchSize(rows);
	}

	@Override
	public int getHoldability() {
		// Fixed, whatever holdability the statement was created with.
		return CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only interfaces this object already implements can be unwrapped; any other class gets
		// the not-supported exception.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notSupported();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

	protected SQLException notSupported() {
		// Message code 6069 with an empty argument and SQLSTATE 0A000, shared by every unsupported
		// method below.
		return exceptions.createException(6069, new String[] { "" }, "0A000");
	}

	// unsupported
	public java.io.InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.InputStream getAsciiStream(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.InputStream getUnicodeStream(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getCursorName() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean rowUpdated() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean rowInserted() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean rowDeleted() throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNull(int columnIndex) throws java.sql.SQLException {
		// The update methods throw, matching the CONCUR_READ_ONLY that getConcurrency reports.
		throw notSupported();
	}

	public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateByte(int columnIndex, byte x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateShort(int columnIndex, short x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateInt(int columnIndex, int x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateLong(int columnIndex, long x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateFloat(int columnIndex, float x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateDouble(int columnIndex, double x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateString(int columnIndex, java.lang.String x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBytes(int columnIndex, byte[] x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateDate(int columnIndex, java.sql.Date x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateTime(int columnIndex, java.sql.Time x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateObject(int columnIndex, java.lang.Object x, int scaleOrLength) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateObject(int columnIndex, java.lang.Object x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNull(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBoolean(java.lang.String columnLabel, boolean x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateByte(java.lang.String columnLabel, byte x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateShort(java.lang.String columnLabel, short x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateInt(java.lang.String columnLabel, int x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateLong(java.lang.String columnLabel, long x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateFloat(java.lang.String columnLabel, float x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateDouble(java.lang.String columnLabel, double x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBigDecimal(java.lang.String columnLabel, java.math.BigDecimal x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateString(java.lang.String columnLabel, java.lang.String x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBytes(java.lang.String columnLabel, byte[] x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateDate(java.lang.String columnLabel, java.sql.Date x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateTime(java.lang.String columnLabel, java.sql.Time x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateTimestamp(java.lang.String columnLabel, java.sql.Timestamp x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader, int length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateObject(java.lang.String columnLabel, java.lang.Object x, int scaleOrLength) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateObject(java.lang.String columnLabel, java.lang.Object x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void insertRow() throws java.sql.SQLException {
		// The row-change and insert-row methods throw as well, so the position is never moved to
		// an insert row.
		throw notSupported();
	}

	public void updateRow() throws java.sql.SQLException {
		throw notSupported();
	}

	public void deleteRow() throws java.sql.SQLException {
		throw notSupported();
	}

	public void refreshRow() throws java.sql.SQLException {
		throw notSupported();
	}

	public void cancelRowUpdates() throws java.sql.SQLException {
		throw notSupported();
	}

	public void moveToInsertRow() throws java.sql.SQLException {
		throw notSupported();
	}

	public void moveToCurrentRow() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(int columnIndex, java.util.Map map) throws java.sql.SQLException {
		// getObject with a type map throws, while the plain getObject converts by the column's
		// JDBC type.
		throw notSupported();
	}

	public java.sql.Ref getRef(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Blob getBlob(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Array getArray(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.Object getObject(java.lang.String columnLabel, java.util.Map map) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Ref getRef(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Blob getBlob(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Clob getClob(java.lang.String columnLabel) throws java.sql.SQLException {
		// getClob by label throws, while getClob by index, above, returns the value's Clob.
		throw notSupported();
	}

	public java.sql.Array getArray(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(java.lang.String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
		// The label-and-Calendar forms of getDate, getTime and getTimestamp throw, while the
		// index-and-Calendar forms above convert using the calendar.
		throw notSupported();
	}

	public java.sql.Time getTime(java.lang.String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Timestamp getTimestamp(java.lang.String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.net.URL getURL(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.net.URL getURL(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateRef(int columnIndex, java.sql.Ref x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateRef(java.lang.String columnLabel, java.sql.Ref x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBlob(int columnIndex, java.sql.Blob x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBlob(java.lang.String columnLabel, java.sql.Blob x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateClob(int columnIndex, java.sql.Clob x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateClob(java.lang.String columnLabel, java.sql.Clob x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateArray(int columnIndex, java.sql.Array x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateArray(java.lang.String columnLabel, java.sql.Array x) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.RowId getRowId(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.RowId getRowId(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateRowId(int columnIndex, java.sql.RowId x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateRowId(java.lang.String columnLabel, java.sql.RowId x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNString(int columnIndex, java.lang.String nString) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNString(java.lang.String columnLabel, java.lang.String nString) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNClob(int columnIndex, java.sql.NClob nClob) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNClob(java.lang.String columnLabel, java.sql.NClob nClob) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.NClob getNClob(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.NClob getNClob(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.SQLXML getSQLXML(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.SQLXML getSQLXML(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateSQLXML(java.lang.String columnLabel, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getNString(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getNString(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getNCharacterStream(int columnIndex) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.io.Reader getNCharacterStream(java.lang.String columnLabel) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNCharacterStream(java.lang.String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBlob(java.lang.String columnLabel, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateClob(java.lang.String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNClob(java.lang.String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNCharacterStream(java.lang.String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateBlob(java.lang.String columnLabel, java.io.InputStream inputStream) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateClob(java.lang.String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public void updateNClob(java.lang.String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
		throw notSupported();
	}

	public <T> T getObject(int columnIndex, java.lang.Class<T> type) throws java.sql.SQLException {
		// Typed getObject throws for both the index and the label form.
		throw notSupported();
	}

	public <T> T getObject(java.lang.String columnLabel, java.lang.Class<T> type) throws java.sql.SQLException {
		throw notSupported();
	}
}
