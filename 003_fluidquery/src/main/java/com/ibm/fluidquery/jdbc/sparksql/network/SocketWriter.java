package com.ibm.fluidquery.jdbc.sparksql.network;

import com.ibm.fluidquery.jdbc.sparksql.PacketWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Writes packets directly to the socket's output stream.
 */
public class SocketWriter extends PacketWriter {
  private static String footprint = "$Revision$";
  private OutputStream outputStream;

  public SocketWriter(SocketConnection connection, int size) {
    super(connection, size);
    try {
      outputStream = connection.openOutputStream();
    } catch (Exception e) {
      // ignored
    }
  }

  @Override
  public void sendRaw(byte[] bytes, int offset, int length, boolean flush)
      throws SQLException {
    try {
      outputStream.write(bytes, offset, length);
      // Flushed only when flush is true, so other writes may stay buffered. I/O errors keep their
      // message and cause, with SQLState 08S01.
      if (flush) {
        outputStream.flush();
      }
    } catch (IOException e) {
      throw connection.exceptions.fromIOException(e, "08S01");
    }
  }
}
