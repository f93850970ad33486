/*
 * Declares the reads that mirror FieldOutput's writes: boolean, int, long, bytes into an array
 * range, string and reader.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.Reader;
import java.sql.SQLException;

/** Reads back what a FieldOutput wrote. */
public interface FieldInput {
	boolean readBoolean() throws SQLException;

	int readInt() throws SQLException;

	long readLong() throws SQLException;

	void readFully(byte[] b, int off, int len) throws SQLException;

	String readString() throws SQLException;

	Reader readReader() throws SQLException;
}
