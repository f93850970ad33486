package com.ibm.fluidquery.jdbc.sparksql.buffered;

import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.network.TransportBase;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reader that serves bytes from an in-memory ChunkedByteBuffer rather than a network stream.
 */
public class BufferedStreamReader extends PacketReader {

  public ChunkedByteBuffer buffer;
  private InputStream inputStream = null;

  public BufferedStreamReader(TransportBase transport, int size) {
    super(transport, size);
    spare = 1;
    buffer = new ChunkedByteBuffer(16384);
    // The work array is at least 4 KB, or the requested size if that is larger.
    int bufferSize = 4 * 1024;
    if (bufferSize < size) {
      bufferSize = size;
    }
    buf = new byte[bufferSize];
  }

  @Override
  public void reset() {
    super.reset();
    inputStream = null;
    // Parks this reader on the connection for reuse and empties the buffer. The stream is
    // reopened lazily on the next read.
    connection.connection.parkedReader = this;
    try {
      buffer.release(true);
    } catch (CharsetException e) {
      // ignore for now
    }
  }

  @Override
  public int readRaw(byte[] bytes, int offset, int length) throws SQLException {
    int totalRead = 0;
    if (null == inputStream) {
      try {
        inputStream = buffer.getInputStream();
        // Opened once per reset and marked at its start.
        inputStream.mark(Integer.MAX_VALUE);
      } catch (Exception e) {
        // ignore for now
      }
    }
    while (length > 0) {
      try {
        int read = inputStream.read(bytes, offset, length);
        if (read < 0) {
          throw connection.exceptions.createException(6017, "HY000");
        }
        length -= read;
        totalRead += read;
        offset += read;
        connection.status += read;
      } catch (IOException e) {
        throw connection.exceptions.createException(6017, "HY000");
      }
    }
    return totalRead;
  }
}
