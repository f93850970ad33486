/*
 * Reads a binary column from the wire into the inherited ChunkedByteBuffer. On servers the
 * connection flags for it, the code checks for a leading backslash-x marker and reads the rest as
 * hex; other servers' data goes through readEncodedStream. copyFrom refills the buffer from a
 * source of type 166, and getObject returns the inherited string form.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.LobValue;
import com.ibm.fluidquery.postgresql.jdbc.base.StreamOwner;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;

import java.io.InputStream;
import java.sql.SQLException;

public class ByteaValue extends LobValue implements StreamOwner,
		StreamDecodable {

	// Block size for new byte buffers, taken from the connection.
	int defaultBlockSize = ((AbstractPostgresConnection) connection.implConnection).diskOverflowThreshold;

	public ByteaValue(AbstractPostgresConnection conn, int typeOid) {
		super(conn.jdbcConnection, typeOid);
	}

	@Override
	public void readFrom(ByteStream input) throws SQLException {
		// An incomplete buffer left while a reset is pending is discarded rather than reused.
		if (needsReset && ((bytes != null) && (!bytes.complete))) {
			bytes = null;
		}
		needsReset = false;
		int raw = input.readInt();
		if (raw >= 0) {
			try {
				if (bytes == null) {
					bytes = new ChunkedByteBuffer(defaultBlockSize);
				} else {
					bytes.setMode(2);
				}
				long offset = 0;
				// A zero length is an empty, non-NULL value: the reused buffer is truncated and
				// nothing more is read.
				if (raw == 0) {
					bytes.truncate(0L);
					isNull = false;
					return;
				}
				InputStream rawStream = null;
				AbstractPostgresConnection realConn = ((AbstractPostgresConnection) connection.implConnection);
				// On these servers, check for a leading \x hex prefix
				if (realConn.isDenodo
						|| (realConn.isPlainPostgres && (realConn.serverMajorVersion >= 9))
						|| (realConn.isGreenplum && (realConn.serverMajorVersion >= 6))) {
					char ch1, ch2;
					ch1 = (char) input.readByte();
					ch2 = (char) input.readByte();
					// With a length of 10 and "\x" first, 8 hex characters go to readHexStream.
					// Otherwise both bytes are kept at offsets 0 and 1, and the remaining 8 bytes
					// follow from offset 2.
					raw -= 2; // For the two data already read
					if ((ch1 == '\\') && (ch2 == 'x')) {
						rawStream = input.readHexStream(raw);
					} else {
						bytes.write(offset++, (byte) ch1);
						bytes.write(offset++, (byte) ch2);
						rawStream = input.readStream(raw);
					}
				} else {
					rawStream = input.readEncodedStream(raw);
				}
				bytes.write(offset, rawStream);
			} catch (Exception ex) {
				throw connection.getExceptions().translate(ex);
			}
		}
		// A negative length marks NULL and leaves the buffer as it is.
		isNull = raw < 0;
	}

	@Override
	public void copyFrom(BinaryCodec source) throws SQLException {
		super.copyFrom(source);
		if (isNull || (source.getType() != 166)) {
			return;
		}
		if (bytes == null) {
			bytes = new ChunkedByteBuffer(defaultBlockSize);
		} else {
			try {
				bytes.truncate(0L);
			} catch (CharsetException e) {
				throw connection.getExceptions().translate(e);
			}
		}
		try {
			bytes.write(0L, source.getBinaryStream(-1, connection, connection
					.getExceptions(), false));
		} catch (Exception e) {
			throw connection.getExceptions().translate(e);
		}
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		} else {
			return getString(-1, null);
		}
	}
}
