package com.ibm.fluidquery.postgresql.jdbc.postcore.wire;

import com.ibm.fluidquery.postgresql.jdbc.postcore.ProtocolWriter;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Writes COPY data in UTF-8 whatever the connection's encoding (the COPY command names
 * ENCODING 'UTF8'), through the message sender.
 */
public class EncodingMessageWriter implements ProtocolWriter {
	private final MessageSender sender;

	public EncodingMessageWriter(MessageSender sender) {
		this.sender = sender;
	}

	private void utf8(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		sender.writeBytes(b, 0, b.length);
	}

	@Override
	public void writeByte(byte v) {
		sender.writeByte(v);
	}

	@Override
	public void writeBytes(byte[] buf, int off, int siz) {
		sender.writeBytes(buf, off, siz);
	}

	@Override
	public void writeCode(byte v) {
		sender.writeByte(v);
	}

	@Override
	public void writeByteArray(byte[] inBytes) {
		sender.writeByteArray(inBytes);
	}

	@Override
	public void writeString(String s) {
		utf8(s);
	}

	@Override
	public void writeCString(String s) {
		String q = String.valueOf((char) 0x7f);
		utf8(q + s.replace(q, q + q) + q);
	}

	@Override
	public void writeFromReader(Reader reader) throws SQLException, IOException {
		StringBuilder sb = new StringBuilder();
		char[] chunk = new char[4096];
		int n;
		while ((n = reader.read(chunk)) > 0)
			sb.append(chunk, 0, n);
		writeCString(sb.toString());
	}

	public void writeDelimiter(byte b) {
		sender.writeByte(b);
	}
}
