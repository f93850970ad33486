package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * The rows behind a result set. fetchNext moves to the next row; getValue gives a column of the
 * current row, first from getMetaValue (a value the driver computes) and else from the row itself.
 */
public abstract class AbstractColumnCursor {
	public ConnectionImpl connection;
	public BaseExceptions exceptions;
	public int columnCount;
	public int currentRow;
	public int rowCount = -1;
	public ValueDefaults valueFactory = ValueDefaults.DEFAULT;
	public int fixedValue;
	public QueryInfo queryInfo = new QueryInfo(0);
	public int cursorState;

	protected AbstractColumnCursor() {
	}

	/** The value of a column of the current row as the row holds it. */
	public BinaryCodec getColumnCodec(int column, int type) throws SQLException {
		return null;
	}

	/** Moves to the next row; rows counted by rowCount by default. */
	public boolean fetchNext(int rel) throws SQLException {
		return currentRow < rowCount;
	}

	public int getCursorType() {
		return 0;
	}

	protected boolean isRowAvailable(int rel) throws SQLException {
		return true;
	}

	public void prepareFetch() throws SQLException {
	}

	public NativeBlob loadBlob(RandomAccessFile raf) throws SQLException, IOException {
		return null;
	}

	public NativeClob loadClob(RandomAccessFile raf) throws SQLException, IOException {
		return null;
	}

	public void storeBlob(RandomAccessFile raf, NativeBlob v) throws SQLException, IOException {
	}

	public void storeClob(RandomAccessFile raf, NativeClob r) throws SQLException, IOException {
	}

	public void setFetchSize(int rows) {
	}

	public int getColumnCount() {
		return columnCount;
	}

	/** A value the driver computes for the column of this row, or null to take the row's own. */
	public BinaryCodec getMetaValue(int column, int type) throws SQLException {
		return null;
	}

	/** Called when the cursor moves to another row. */
	public boolean invalidateCache(int row) throws SQLException {
		return true;
	}

	public BinaryCodec getValue(int column, int type) throws SQLException {
		BinaryCodec v = getMetaValue(column, type);
		return v != null ? v : getColumnCodec(column, type);
	}

	public boolean next() throws SQLException {
		invalidateCache(currentRow + 1);
		boolean ok = fetchNext(1);
		if (ok)
			currentRow++;
		return ok;
	}

	public void reset() {
		currentRow = 0;
	}

	public void close() throws SQLException {
	}
}
