/*
 * Supplies packet bytes from the HTTP transport's response stream, with the packet length fixed at
 * construction instead of read from the data.
 */
package com.ibm.fluidquery.jdbc.sparksql.network;

import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.io.IOException;
import java.sql.SQLException;

public class HttpStreamReader extends PacketReader {

  private final HttpTransport source;
  private long size;

  public HttpStreamReader(HttpTransport source, int size) {
    super(source, size);
    this.source = source;
    this.size = size;
    spare = 0;
  }

  @Override
  public int readRaw(byte[] bytes, int offset, int length)
      throws SQLException {
    int bytesRead = 0;
    int total = 0;
    if (null == source.responseStream) {
      // Fails with 1001 when the transport has no response stream.
      throw connection.exceptions.toSQLException(new CharsetException(1001, true));
    }
    // Reads until at least length bytes arrived. I/O errors become 6017 with SQLState 08S01.
    while (length > 0) {
      try {
        // Each read may fill up to the end of bytes, so total can exceed length.
        bytesRead = source.responseStream.read(bytes, offset, bytes.length - offset);
      } catch (IOException e) {
        throw connection.exceptions.createException(6017, "08S01");
      }
      if (bytesRead < 0) {
        throw connection.exceptions.createException(6017, "08S01");
      }
      length -= bytesRead;
      offset += bytesRead;
      total += bytesRead;
      connection.status += bytesRead;
    }
    return total;
  }

  @Override
  public int readHeaderInt() throws SQLException {
    // Returns the constructor's size on every call, whatever the stream holds.
    return (int)size;
  }
}
