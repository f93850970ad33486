/*
 * Interface of eight write methods taking single bytes, byte ranges, whole arrays, strings or a
 * Reader; each throws SQLException, and writeFromReader may also throw IOException.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public interface ProtocolWriter {
	public void writeByte(byte v) throws SQLException;
	public void writeBytes(byte[] buf, int off, int len) throws SQLException;
	public void writeCode(byte v) throws SQLException;
	public void writeByteArray(byte[] inBytes) throws SQLException;
	public void writeString(String s) throws SQLException;
	public void writeCString(String s) throws SQLException;
	public void writeFromReader(Reader reader) throws SQLException, IOException;
	public void writeDelimiter(byte v) throws SQLException;
}
