/*
 * Opens a server session: resetState writes an open-session request from the connection's protocol
 * version, credentials and optional default ORDER BY limit, sends it, and parses the reply,
 * storing the returned session handle on the statement context. Input reset, request preparation
 * and keep-alive do nothing here. handleResultSet either drains and discards the reply rows or
 * installs the connection's reader as the row buffer, depending on the current result's spare
 * value.
 */
package com.ibm.fluidquery.jdbc.sparksql.imp;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLResultSet;
import com.ibm.fluidquery.jdbc.sparksql.network.TransportBase;
import com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.Server2Protocol;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class SparkSQLImplSessionOpener extends Server2Protocol {

  public SparkSQLImplSessionOpener(TransportBase transport, SparkSqlStatement statement) {
    super(transport, statement);
  }

  @Override
  protected void resetInput() {
    // not needed
  }

  @Override
  protected void prepareRequest(int size) throws SQLException {
    // not needed
  }

  @Override
  public void handleResultSet(SparkSQLResultSet resultSet, int count, int fetchSize, 
      boolean hasMore) throws SQLException {
    // Each of the count rows is skipped with lastRow false except the last, which sets it true.
    // The result set and primary cache are then dropped.
    if (0 == currentResult.spare) {
      boolean close = false;
      while (count > 0) {
        close = false;
        if (1 == count) {
          close = true;
        }
        count--;
        skipRow(close);
      }
      closeResultSet();
      currentResult.connection.connection.primaryCache = null;
    } else {
      // With a nonzero spare the rows are left unread and the connection's reader is installed as
      // the row buffer.
      this.setRowBuffer(currentResult.connection.getReader());
    }
  }

  @Override
  protected void sendKeepAlive() throws SQLException {
    // not needed
  }

  @Override
  public void resetState() throws SQLException {
    SparkSQLImplConnection conn = statementContext.connection.connection;
    pendingError = null;

    // Each value is written as a type byte and a short field number, the layout the reply loop
    // below parses; fields 1 to 4 sit inside the structure opened by the first type 12 field.
    statementContext.writeBytes(CliProtocol.OPEN_SESSION_HEADER.length, CliProtocol.OPEN_SESSION_HEADER);
    statementContext.writeSequenceId();

    statementContext.writeByte((byte)12);
    statementContext.writeShort((short)1);

    statementContext.writeByte((byte)8);
    statementContext.writeShort((short)1);
    // The enum's ordinal is sent, so reordering the protocol version constants changes the number
    // written.
    statementContext.writeInt(statementContext.connection.connection.protocolVersion.ordinal());

    statementContext.writeByte((byte)11);
    statementContext.writeShort((short)2);
    // User and password are length-prefixed UTF-8 bytes. Null or empty values write length 0.
    char[] user = conn.credentials.getUser();
    if (user != null && user.length > 0) {
      byte[] userBytes = new String(user).getBytes(StandardCharsets.UTF_8);
      statementContext.writeInt(userBytes.length);
      statementContext.writeBytes(userBytes.length, userBytes);
    } else {
      statementContext.writeInt(0);
    }

    statementContext.writeByte((byte)11);
    statementContext.writeShort((short)3);
    char[] password = conn.credentials.getPassword();
    if (password != null && password.length > 0) {
      byte[] passwordBytes = new String(password).getBytes(StandardCharsets.UTF_8);
      statementContext.writeInt(passwordBytes.length);
      statementContext.writeBytes(passwordBytes.length, passwordBytes);
    } else {
      statementContext.writeInt(0);
    }

    // A limit of -1 omits field 4. Otherwise a one-entry map is written: two type bytes, count 1,
    // then the length-prefixed key and value, so a limit of 500 goes out as length 3 and the ASCII
    // bytes "500".
    if (conn.defaultOrderByLimit != -1) {
      statementContext.writeByte((byte)13);
      statementContext.writeShort((short)4);
      statementContext.writeByte((byte)11);
      statementContext.writeByte((byte)11);
      statementContext.writeInt(1);

      statementContext.writeInt(CliProtocol.ORDER_BY_LIMIT_KEY.length);
      statementContext.writeBytes(CliProtocol.ORDER_BY_LIMIT_KEY.length, CliProtocol.ORDER_BY_LIMIT_KEY);

      byte[] buf = null;
      try {
        buf = ((String.valueOf(conn.defaultOrderByLimit))).getBytes("ASCII");
      } catch (Exception e) {
        // ignore for now
      }
      statementContext.writeInt(buf.length);
      statementContext.writeBytes(buf.length, buf);
    }

    // Each zero byte ends one level of fields: first the structure opened as field 1, then the
    // request.
    statementContext.writeByte((byte)0);
    statementContext.writeByte((byte)0);
    statementContext.flush();
    // The reply is read until a zero type byte; only field 0 of type 12 is parsed, and every other
    // field, including a field 0 of another type that falls through to default, is skipped.
    sendAndCheck(CliProtocol.OPEN_SESSION_NAME);
    byte type = -1;
    while (true) {
      type = currentResult.readByte();
      if (0 == type) {
        break;
      }
      short control = currentResult.readShort();
      switch (control) {
      case 0:
        if (12 == type) {
          // Inner fields must arrive in ascending order: i jumps to each field number read, and a
          // number below i or above 4 is skipped, so a repeated field is ignored.
          for (int i = 1; i <= 4; i++) {
            byte thisType = currentResult.readByte();
            if (0 == thisType) {
              break;
            }
            control = currentResult.readShort();
            if (control < i || control > 4) {
              currentResult.skipValue(true, thisType);
              continue;
            }
            i = control;
            switch (control) {
              case 1:
                if (12 == thisType) {
                  readStatusMessages();
                }
                break;
              case 2:
                if (8 == thisType) {
                  currentResult.readInt();
                }
                break;
              case 3:
                if (12 == thisType) {
                  // Fixed 54-byte handle: three bytes set here, 50 read from the reply, then one
                  // trailing reply byte skipped, so the reply must carry exactly that many handle
                  // bytes.
                  statementContext.sessionHandle = new byte[54];
                  statementContext.sessionHandle[0] = 12;
                  statementContext.sessionHandle[1] = 0;
                  statementContext.sessionHandle[2] = 1;
                  currentResult.readBytes(statementContext.sessionHandle, 3, 50);
                  currentResult.skip(1);
                }
                break;
              case 4:
                if (13 == thisType) {
                  currentResult.skipValue(true, thisType);
                }
                break;
              default:
                break;
            }
          }
          break;
        }
        default:
          currentResult.skipValue(false, type);
          break;
      }
    }
    // An error recorded while parsing is thrown only after the whole reply has been read.
    if (null != pendingError) {
      throw pendingError;
    }
  }
}
