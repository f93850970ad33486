package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Character data held by the driver, read and written at 1-based positions.
 */
public interface NativeClob {
	long getLength() throws SQLException;

	/** Reads up to len chars from position pos (1-based) into buf at off; returns the count. */
	int read(char[] buf, int off, long pos, int len) throws SQLException;

	/** Writes len chars from chars at offset to position pos (1-based); returns the count. */
	int write(long pos, char[] chars, int offset, int len) throws SQLException;

	void truncate(long len) throws SQLException;

	/** The 1-based position of search at or after start, or -1. */
	long position(String search, long start) throws SQLException;

	void close() throws SQLException;

	boolean isSeekable();

	boolean hasKnownLength();

	/** Size of a read buffer worth putting in front of this clob; 0 for none. */
	long getBufferSize();
}
