/*
 * Reads packet bytes from the socket connection's input stream. enableSecurity wraps that stream
 * in a GssInputStream and disableSecurity swaps the inner stream back, so readRaw always goes
 * through whichever stream is current. Failures map to numbered errors: a timeout matching the
 * configured socket timeout, another interrupt, a reset connection, or end of stream.
 */
package com.ibm.fluidquery.jdbc.sparksql.network;

import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.MessageProp;

public class SecureSocketReader extends PacketReader {
  private static String footprint = "$Revision$";

  private InputStream inputStream = null;

  SecureSocketReader(SocketConnection connection, int size) {
    super(connection, size);
    spare = 0;
    try {
      inputStream = connection.openInputStream();
    } catch (Exception e) {
      // ignored
    }
  }

  @Override
  public int readHeaderInt() throws SQLException {
    int n = 0;
    // With security on no header int is read from the stream: one byte is made available and 0 is
    // returned.
    if (securityEnabled) {
      ensureBytes(1);
    } else {
      n = super.readHeaderInt();
    }
    return n;
  }

  @Override
  public void enableSecurity(GSSContext context, MessageProp prop,
      int qop) {
    super.enableSecurity(context, prop, qop);
    inputStream = new GssInputStream(this, inputStream, context, prop,
        qop, buf.length);
  }

  @Override
  @SuppressWarnings("resource")
  public void disableSecurity() {
    // The cast relies on enableSecurity having wrapped the stream; the flag check keeps a plain
    // stream from being unwrapped.
    if (securityEnabled) {
      super.disableSecurity();
      GssInputStream stream = (GssInputStream)inputStream;
      inputStream = stream.getInnerStream();
    }
  }

  /**
   * Reads until at least length bytes have arrived. Each read may fill up to the rest of bytes,
   * so the total can exceed length.
   */
  @Override
  public int readRaw(byte[] bytes, int offset, int length)
      throws SQLException {
    int bytesRead, total = 0;
    endOfData = false;
    while (length > 0) {
      try {
        bytesRead = inputStream.read(bytes, offset, bytes.length - offset);
        // End of stream with an error already recorded throws that error once and clears it.
        if (-1 == bytesRead && null != pendingError) {
          SQLException thrown = pendingError;
          pendingError = null;
          throw thrown;
        }
      } catch (InterruptedIOException ie) {
        int actual = -1;
        try {
          actual = connection.getSocketTimeout();
        } catch (Exception e) {
          // don't want another bad one to get through
        }
        SQLException got;
        // A timeout equal to the connection's configured socket timeout is reported as 1069; any
        // other value, including -1 when the timeout can't be read, marks endOfData and gives
        // 1029.
        if (actual == connection.connection.jdbcConnection.socketTimeout) {
          got = connection.exceptions.toSQLException(new CharsetException(1069));
        } else {
          endOfData = true;
          got = connection.exceptions.toSQLException(new CharsetException(1029));
        }
        throw got;
      } catch (IOException e) {
        if (wasNull) {
          lastWasNull = true;
          wasNull = false;
        }
        // Messages containing "recv failed" or "Connection reset" give 1032 with the message;
        // other I/O errors give 1001.
        if (e.getMessage() != null && (e.getMessage().indexOf("recv failed") != -1
            || e.getMessage().indexOf("Connection reset") != -1)) {
          throw connection.exceptions.toSQLException(new CharsetException(
              1032, e.getMessage(), true));
        }
        throw connection.exceptions.toSQLException(new CharsetException(
            1001, true));
      }
      if (bytesRead == -1) {
        // -1 indicates end of stream before all data was read
        if (wasNull) {
          lastWasNull = true;
          wasNull = false;
        }
        String s = CharsetException.getMessageText(1001,
            (String[])null);
        throw new SQLException(s, "HY000", 1001);
      }
      length -= bytesRead;
      offset += bytesRead;
      total += bytesRead;
      connection.status += bytesRead;
    }
    return total;
  }
}
