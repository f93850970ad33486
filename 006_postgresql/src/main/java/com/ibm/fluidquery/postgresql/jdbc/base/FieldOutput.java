package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.Reader;
import java.sql.SQLException;

/** Where a value writes itself when it is cached outside the wire buffer. */
public interface FieldOutput {
	void writeBoolean(boolean v) throws SQLException;

	void writeInt(int v) throws SQLException;

	void writeLong(long v) throws SQLException;

	void write(byte[] b, int off, int len) throws SQLException;

	void writeString(String s) throws SQLException;

	void writeReader(Reader r) throws SQLException;
}
