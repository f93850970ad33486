/*
 * Collects big-endian integers, raw bytes and typed values in a fixed-capacity buffer and passes
 * them to a subclass's sendRaw when the next value does not fit, or on flush, which marks the send
 * as the last packet. With security enabled, each send goes through wrapAndSend, which wraps the
 * data with the GSS context in pieces of at most maxWrapSize bytes, each preceded by its wrapped
 * length. resetFirstPacket sets firstPacket again, and the next wrapped send then leaves out its
 * leading 4 bytes. Runs longer than the buffer are sent directly after the buffered bytes, so
 * output order is kept.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.jdbc.sparksql.network.TransportBase;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.StringAccess;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

public abstract class PacketWriter
{

  public TransportBase connection;

  protected byte buffer[];
  /**
   * Count of bytes waiting in buffer, which is also where the next value is written.
   */
  protected int pos;
  int capacity;
  public  byte sessionHandle[];
  /**
   * Holds an encoded string that does not fit in the free buffer space; starts at 2048 bytes and
   * only grows.
   */
  byte   wrapBuf[];
  protected boolean firstPacket = true;

  protected boolean securityEnabled;
  protected GSSContext gssContext;
  protected MessageProp messageProp;

  protected int maxWrapSize;
  private   int qop;

  public PacketWriter(TransportBase connection, int capacity)
  {
    this.capacity = capacity;
    buffer = new byte[capacity];
    wrapBuf = new byte[2048];
    this.connection = connection;
  }

  public void resetFirstPacket()
  {
    firstPacket = true;
  }

  /**
   * Like the other fixed-size writers, this flushes pending bytes when too little space is left,
   * then writes at pos.
   */
  public void writeByte(byte value)
  throws SQLException
  {
    if (capacity - pos < 1)
    {
      flushBuffer(false);
    }
    buffer[pos++] = value;
  }

  public void writeShort(short value)
  throws SQLException
  {
    if (capacity - pos < 2)
    {
      flushBuffer(false);
    }
    buffer[pos] = (byte)(value >> 8);
    buffer[pos + 1] = (byte)value;
    pos += 2;
  }

  public void writeInt(int value)
  throws SQLException
  {
    if (capacity - pos < 4)
    {
      flushBuffer(false);
    }
    buffer[pos] = (byte)(value >> 24);
    buffer[pos + 1] = (byte)(value >> 16);
    buffer[pos + 2] = (byte)(value >> 8);
    buffer[pos + 3] = (byte)value;
    pos += 4;
  }

  public void writeLength(int value)
  throws SQLException
  {
    writeInt(value);
  }

  public void writeSequenceId()
  throws SQLException
  {
    writeInt(connection.sequenceId);
  }

  /**
   * Flushes only if something is buffered and the bytes do not fit; bytes longer than capacity
   * skip the buffer through writeRaw.
   */
  public void writeBytes(int length, byte bytes[])
  throws SQLException
  {
    if ((0 < pos) && (capacity - pos < length))
    {
      flushBuffer(false);
    }
    if (capacity < length)
    {
      writeRaw(bytes, 0, length);
    }
    else
    {
      System.arraycopy(bytes, 0, buffer, pos, length);
      pos += length;
    }
  }

  /**
   * 7 bytes: tag 8, the 2-byte type, then the 4-byte value.
   */
  public void writeTypedInt(short type, int value)
  throws SQLException
  {
    if (capacity - pos < 7)
    {
      flushBuffer(false);
    }
    buffer[pos] = 8;
    buffer[pos + 1] = (byte)(type >> 8);
    buffer[pos + 2] = (byte)type;
    buffer[pos + 3] = (byte)(value >> 24);
    buffer[pos + 4] = (byte)(value >> 16);
    buffer[pos + 5] = (byte)(value >> 8);
    buffer[pos + 6] = (byte)value;
    pos += 7;
  }

  /**
   * 11 bytes: tag 10, the 2-byte type, then the 8-byte value.
   */
  public void writeTypedLong(short type, long value)
  throws SQLException
  {
    if (capacity - pos < 11)
    {
      flushBuffer(false);
    }
    buffer[pos] = 10;
    buffer[pos + 1] = (byte)(type >> 8);
    buffer[pos + 2] = (byte)type;
    buffer[pos + 3] = (byte)(value >> 56);
    buffer[pos + 4] = (byte)(value >> 48);
    buffer[pos + 5] = (byte)(value >> 40);
    buffer[pos + 6] = (byte)(value >> 32);
    buffer[pos + 8] = (byte)(value >> 16);
    buffer[pos + 7] = (byte)(value >> 24);
    buffer[pos + 9] = (byte)(value >> 8);
    buffer[pos + 10] = (byte)value;
    pos += 11;
  }

  public void writeTypedString(short type, String value)
  throws SQLException
  {
    // Worst case of maxBytesPerChar bytes per char, plus the 4-byte length.
    int size = value.length() * connection.maxBytesPerChar + 4;
    // 7 covers the 3 header bytes and the 4-byte length, which are written with no further check.
    if (capacity - pos < 7)
    {
      flushBuffer(false);
    }
    try
    {
      buffer[pos] = 11;
      buffer[pos + 1] = (byte)(type >> 8);
      buffer[pos + 2] = (byte)type;
      pos += 3;
      // If the encoding may not fit, the string is encoded into wrapBuf and copied out across as
      // many flushes as needed.
      if (capacity - pos < size)
      {
        if (wrapBuf.length < size)
        {
          // Adds 1024 and clears the low 10 bits, which is never below size: 3000 becomes 4024,
          // rounded down to 3072.
          wrapBuf = new byte[(size + 1024) & 2147482624];
        }
        int blen = connection.charEncoding.encode(StringAccess.chars(value), StringAccess.start(value), value.length(), wrapBuf, 0);
        buffer[pos] = (byte)(blen >> 24);
        buffer[pos + 1] = (byte)(blen >> 16);
        buffer[pos + 2] = (byte)(blen >> 8);
        buffer[pos + 3] = (byte)blen;
        pos += 4;
        int srcoff = 0;
        do
        {
          int len = capacity - pos > blen ? blen : capacity - pos;
          System.arraycopy(wrapBuf, srcoff, buffer, pos, len);
          blen -= len;
          srcoff += len;
          pos += len;
          if (0 == blen)
          {
            return;
          }
          flushBuffer(false);
        }
        while (true);
      }
      // Encodes straight into the buffer after a 4-byte gap, then fills the gap with the actual
      // byte count.
      int blen = connection.charEncoding.encode(StringAccess.chars(value), StringAccess.start(value), value.length(), buffer, pos + 4);
      buffer[pos] = (byte)(blen >> 24);
      buffer[pos + 1] = (byte)(blen >> 16);
      buffer[pos + 2] = (byte)(blen >> 8);
      buffer[pos + 3] = (byte)blen;
      pos += 4 + blen;
    }
    catch (CharsetException _ex)
    {
      throw connection.exceptions.toSQLException(_ex);
    }
  }




  public void enableSecurity( GSSContext context, MessageProp prop, int qop, int maxWrapSize)
  {
    gssContext = context;
    messageProp = prop;
    this.maxWrapSize = maxWrapSize;
    this.qop = qop;
    securityEnabled = true;
  }

  public void disableSecurity()
  {
    securityEnabled = false;
    gssContext = null;
  }

  public void flush()
  throws SQLException
  {
    flushBuffer(true);
  }

  /**
   * pos is reset before the send, so the bytes of a failed send do not go out with the next
   * request. An InterruptedIOException is mapped to error 1018, and any other IOException to
   * SQLState 08S01.
   */
  public void flushBuffer(boolean flush)
  throws SQLException
  {
    if (pos == 0)
    {
      return;
    }
    int length = pos;
    pos = 0;
    try
    {
      connection.status = 0;
      if (securityEnabled)
      {
        wrapAndSend( buffer, 0, length, flush );
      } else {
        sendRaw( buffer, 0, length, flush );
      }
    }
    catch (InterruptedIOException tx)
    {
      throw connection.exceptions.createException(1018, new String[] { CharsetException.messageFor(1033, null) });
    }
    catch (IOException _ex)
    {
      throw connection.exceptions.fromIOException(_ex, "08S01");
    }
  }

  /**
   * Buffered bytes go out first so they come before these; a zero length sends nothing beyond that
   * flush, and errors are mapped as in flushBuffer.
   */
  protected void writeRaw(byte bytes[], int offset, int length)
  throws SQLException
  {
    if (0 != pos)
    {

      flushBuffer(false);
    }
    if (length == 0)
    {
      return;
    }
    try
    {
      connection.status = 0;
      if (securityEnabled)
      {
        wrapAndSend(bytes, offset, length, false);
      }
      else
      {
        sendRaw(bytes, offset, length, false);
      }
    }
    catch (InterruptedIOException tx)
    {
      throw connection.exceptions.createException(1018, new String[] { CharsetException.messageFor(1033, null) });
    }
    catch (IOException _ex)
    {
      throw connection.exceptions.fromIOException(_ex, "08S01");
    }
    pos = 0;
  }

  byte[] lengthBuf = new byte[4];


  public void wrapAndSend( byte[] array, int offset, int length, boolean lastPacket )
  throws SQLException, IOException
  {
    // The 4-byte length at the start of the first packet is not wrapped.
    // The rest is wrapped in chunks of at most maxWrapSize bytes, each sent
    // after its own 4-byte length.

    int startOffset;
    int bytesToWrap;
    // First packet of 10000 bytes with maxWrapSize 4096: 4 bytes are skipped, then 4096, 4096 and
    // 1804 are wrapped.
    if ( firstPacket )
    {
      startOffset = offset + 4; // Jump over packet length
      firstPacket = false;
      bytesToWrap = length - 4;
    } else {
      startOffset = offset;
      bytesToWrap = length;
    }

    while ( bytesToWrap > 0 )
    {
      int size = bytesToWrap <= maxWrapSize ? bytesToWrap : maxWrapSize;
      byte[] wrappedBytes;
      try
      {
        wrappedBytes = gssContext.wrap( array, startOffset, size, messageProp );
      } catch ( GSSException e ) {
        // GSS failures become error 1072 carrying the exception message.
        throw connection.exceptions.createException(1072, new String[] { e.getMessage() });
      }

      // Big-endian length of the wrapped token; lengthBuf is reused for every piece.
      lengthBuf[0] = (byte) (wrappedBytes.length >> 24);
      lengthBuf[1] = (byte) (wrappedBytes.length >> 16);
      lengthBuf[2] = (byte) (wrappedBytes.length >> 8);
      lengthBuf[3] = (byte) wrappedBytes.length;

      // Only the token send carries lastPacket; the length prefix is always sent with false.
      sendRaw( lengthBuf, 0, 4, false );
      sendRaw( wrappedBytes, 0, wrappedBytes.length, lastPacket );

      startOffset += size;
      bytesToWrap -= size;
    }
  }

  public abstract void sendRaw(byte[] bytes, int offset, int length, boolean lastPacket)
      throws SQLException, IOException;
}
