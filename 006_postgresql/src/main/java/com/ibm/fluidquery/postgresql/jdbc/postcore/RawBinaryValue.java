/*
 * Reads a length-prefixed binary column straight into a ChunkedByteBuffer under type code 172,
 * with no hex or text decoding; a negative length marks NULL. copyFrom refills the buffer from a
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

public class RawBinaryValue extends LobValue implements StreamOwner,
		StreamDecodable {

	// Block size for new byte buffers, taken from the connection.
	int defaultBlockSize = ((AbstractPostgresConnection) connection.implConnection).diskOverflowThreshold;

	public RawBinaryValue(AbstractPostgresConnection conn) {
		super(conn.jdbcConnection, 172);
	}

	@Override
	public void readFrom(ByteStream input) throws SQLException {
		// A buffer left incomplete while a reset is pending is discarded; otherwise the existing
		// one is switched by setMode(2) and overwritten from offset 0.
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
				InputStream rawStream = input.readStream(raw);
				bytes.write(0L, rawStream);
			} catch (Exception ex) {
				throw connection.getExceptions().translate(ex);
			}
		}
		isNull = raw < 0;
	}

	@Override
	public void copyFrom(BinaryCodec source) throws SQLException {
		super.copyFrom(source);
		// When the copy is NULL or the source has another type, only what the base copyFrom set is
		// kept.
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
