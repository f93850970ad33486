/*
 * Socket transport: the constructor opens a plain or SSL socket to the server name and port held
 * by TransportBase, using SSL when encryptionMethod equals "SSL" in any case, then builds a 16 KB
 * SecureSocketReader and a 64 KB SocketWriter that take their streams from this socket. close
 * shuts the socket, drops both buffers and then closes the base.
 */
package com.ibm.fluidquery.jdbc.sparksql.network;

import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.PacketWriter;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.WarningQueue;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.SocketFactoryUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;

public class SocketConnection extends TransportBase {
  private final Socket socket;
  private SecureSocketReader inputBuffer;
  private PacketWriter outputBuffer;

  public SocketConnection(BaseConnectionProperties props, WarningQueue context, 
      BaseExceptions e, SparkSQLImplConnection connection) throws SQLException {
    super(props, context, e, connection);

    try {
      // Both buffer-size properties are set to "0" in the shared properties before the socket
      // factory reads them, so the change stays in props afterwards.
      props.getProperties().setProperty("SOCKETDEFAULTSENDBUFFERSIZE",
          Integer.toString(0));
      props.getProperties().setProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE",
          Integer.toString(0));

      if (encryptionMethod != null && encryptionMethod.equalsIgnoreCase("SSL")) {
        socket = SocketFactoryUtil.createSslSocket(serverName, portNumber,
            props.getProperties());
      } else {
        socket = SocketFactoryUtil.createSocket(serverName, portNumber,
            props.getProperties());
      }
    } catch (CharsetException ce) {
      // A failure creating the socket becomes an exception with SQLState 08001.
      throw e.getException(ce, "08001");
    }

    // The reader and writer open their streams in their constructors, so they must be created
    // after the socket exists.
    inputBuffer = new SecureSocketReader(this, 16 * 1024);
    outputBuffer = new SocketWriter(this, 64 * 1024);
  }

  InputStream openInputStream() throws IOException {
    return socket.getInputStream();
  }

  OutputStream openOutputStream() throws IOException {
    return socket.getOutputStream();
  }

  @Override
  public void setSocketTimeout(int timeout) throws IOException {
    // SecureSocketReader compares this value with the configured timeout to tell a query timeout
    // from other interrupts.
    this.socket.setSoTimeout(timeout);
  }

  @Override
  public int getSocketTimeout() throws IOException {
    return this.socket.getSoTimeout();
  }

  @Override
  public Socket getSocket() {
    return socket;
  }

  @Override
  public PacketReader getReader() {
    return inputBuffer;
  }

  @Override
  public PacketWriter getWriter() {
    return outputBuffer;
  }

  @Override
  public void close() {
    try {
      socket.close();
    } catch (Exception e) {
      // cannot complain since shutting down
    }
    inputBuffer = null;
    outputBuffer = null;
    super.close();
  }
}
