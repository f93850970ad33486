/*
 * Reads big-endian integers, longs, doubles, byte runs and decoded strings from a byte buffer that
 * a subclass fills through readRaw, with pos as the read point and count as the end of valid data.
 * Most typed reads call syncPosition first. When the connection uses chunk headers and neither
 * security nor streaming mode is on, syncPosition counts down headerOffset, the bytes left in the
 * current chunk. When a value crosses a chunk boundary, it reads the next 4-byte header and cuts
 * it out of the buffer before the value is decoded. ensureBytes is the only caller of readRaw, and
 * skipValue walks nested typed values without decoding them.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.jdbc.sparksql.network.TransportBase;
import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.MessageProp;

public abstract class PacketReader
{
  public static String footprint = "$Revision$";

  protected static final int DEFAULT_BUFFER_SIZE = 4096;

  public TransportBase connection;

  /**
   * Never reassigned after construction, so a local copy of this reference stays valid across
   * ensureBytes; only positions must be reloaded after a refill.
   */
  public byte buf[];

  public int pos;

  /**
   * Set by readHeaderInt and counted down by syncPosition.
   */
  public int headerOffset;

  public int count;

  /**
   * Scratch output for strings of at least buf.length bytes, grown to buf.length on demand and
   * kept for reuse.
   */
  private   char charBuf[];

  public int spare;

  public static final int STATE_IDLE   =  0;
  public static final int STATE_ACTIVE =  1;


  public boolean lastWasNull;
  public boolean wasNull;
  /**
   * When true, syncPosition does nothing, so no chunk headers are cut out.
   */
  protected boolean securityEnabled;
  private   GSSContext gssContext;
  private   MessageProp messageProp;
  private   int qop;

  public boolean endOfData;

  /** Set once the server version has been read; open reads it only while this is false. */
  public boolean versionLoaded;
  /** Set while open reads the server version and product name. */
  public boolean readingVersion;
  /** Result sets still reading from this reader; the operation is closed only at 0. */
  public int openCount;

  protected SQLException pendingError;

  public PacketReader(TransportBase connection, int size)
  {
    // The buffer is the larger of the two sizes: 1000 gives 4096, 10000 gives 10000.
    buf = new byte[(DEFAULT_BUFFER_SIZE > size) ? DEFAULT_BUFFER_SIZE : size];
    this.connection = connection;
  }


  public void enableSecurity(GSSContext context, MessageProp prop, int qop)
  {
    gssContext      = context;
    messageProp     = prop;
    this.qop        = qop;
    securityEnabled = true;
  }

  public void disableSecurity()
  {
    securityEnabled = false;
    gssContext      = null;
  }

  /**
   * Makes nbytes unread bytes available: unread bytes count toward nbytes and only the shortfall
   * is requested from readRaw, appended at count. Example: pos 4090, count 4096, nbytes 8 moves
   * the 6 unread bytes to the front, then reads 2 more.
   */
  public void ensureBytes(int nbytes)
  throws SQLException
  {
    int unread = count - pos;
    if (unread > 0)
    {
      // In streaming mode unread bytes stay where they are and new data is appended after them.
      if (!connection.connection.isStreamingMode())
      {
        System.arraycopy(buf, pos, buf, 0, unread);
        count = unread;
        pos = 0;
      }
      nbytes -= unread;
    }
    else
    {
      count = 0;
      pos = 0;
    }
    count += readRaw(buf, count, nbytes);
  }

  public abstract int readRaw(byte bytes[], int offset, int length)
  throws SQLException;

  /**
   * Unlike the other reads, this skips syncPosition, because the value it reads is the chunk size
   * itself.
   */
  public int readHeaderInt()
  throws SQLException
  {
    if (count - pos < 4)
    {
      ensureBytes(4);
    }
    headerOffset = buf[pos] << 24 |
                (buf[pos + 1] & 0xFF) << 16 |
                (buf[pos + 2] & 0xFF) << 8 |
                buf[pos + 3] & 0xFF;
    pos += 4;
    return headerOffset;
  }

  public byte readByte()
  throws SQLException
  {
    // syncPosition runs before the refill so that a chunk header inside the value is removed
    // before the byte is taken.
    syncPosition(headerOffset, 1);
    if (count - pos < 1)
    {
      ensureBytes(1);
    }
    int start = pos;
    pos++;
    return buf[start];
  }

  public short readShort()
  throws SQLException
  {
    syncPosition(headerOffset, 2);
    int start = pos;
    int available = count - start;

    byte bytes[] = buf;
    if (2 > available)
    {
      ensureBytes(2);
      // Reloaded because ensureBytes may have moved the unread bytes to the front.
      start = pos;
    }
    pos += 2;
    // The high byte keeps its sign and the low byte is masked, so 0xFF 0xFE gives -2.
    return (short) (bytes[start] << 8 | bytes[start + 1] & 0xff);
  }

  public int readInt()
  throws SQLException
  {
    syncPosition(headerOffset, 4);
    int start = pos;
    int available = count - start;

    byte bytes[] = buf;
    if (4 > available)
    {
      ensureBytes(4);
      start = pos;
      // OK not to recompute
    }
    pos += 4;
    return bytes[start] << 24 | (bytes[start + 1] & 0xff) << 16 | (bytes[start + 2] & 0xff) << 8 | bytes[start + 3] & 0xff;
  }

  public long readLong()
  throws SQLException
  {
    syncPosition(headerOffset, 8);
    int start = pos;
    int available = count - start;

    byte bytes[] = buf;
    if (8 > available)
    {
      ensureBytes(8);
      start = pos;
    }
    pos += 8;
    return (long)bytes[start] << 56 |
    (long)(bytes[start+1]&0xFF) << 48 |
    (long)(bytes[start+2]&0xFF) << 40 |
    (long)(bytes[start+3]&0xFF) << 32 |
    (long)(bytes[start+4]&0xFF) << 24 |
    (long)(bytes[start+5]&0xFF) << 16 |
    (long)(bytes[start+6]&0xFF) << 8  |
    (long)(bytes[start+7]&0xFF);
  }

  /**
   * Advances past the bytes only on a full match; on a mismatch pos still points at the first
   * compared byte.
   */
  public boolean matchBytes(byte bytes[], int nbytes)
  throws SQLException
  {
    syncPosition(headerOffset, nbytes);

    byte buffer[] = buf;
    int start = pos;

    if (count - start < nbytes)
    {
      ensureBytes(nbytes);
      start = pos;
    }
    for (int i = 0; i < nbytes; i++)
    {
      if (bytes[i] != buffer[start + i])
      {
        return false;
      }
    }
    pos += nbytes;
    return true;
  }

  public String readString()
  throws SQLException
  {
    syncPosition(headerOffset, 4);

    int length = 0;


    byte buffer[] = buf;
    int start = pos;

    if (count - start < 4)
    {
      ensureBytes(4);
      start = pos;
    }
    length = buffer[start] << 24 |
         (buffer[start + 1] & 0xFF) << 16 |
         (buffer[start + 2] & 0xFF) << 8 |
         buffer[start + 3] & 0xFF;
    pos += 4;
    return readStringOfLength(length);
  }


  /**
   * Picks one of three paths by comparing nbytes with the buffered bytes and with the buffer size;
   * a negative length is rejected before anything is read.
   */
  public String readStringOfLength(int nbytes)
  throws SQLException
  {
    checkLength(nbytes);
    String s = null;


    int buffered = count - pos;
    try
    {
      if (nbytes <= buffered)
      {
        syncPosition(headerOffset, nbytes);
        s = connection.charEncoding.decode(buf, pos, nbytes);
        pos += nbytes;
      }
      else
      {
        // Fits in the buffer but is only partly read: one reset decoder handles the buffered part
        // and then the refill, and only the second call passes true. Example: nbytes 100 with 30
        // buffered decodes 30, refills, then decodes the other 70.
        if (nbytes < buf.length)
        {
          connection.charDecoder.reset();

          syncPosition(headerOffset, buffered);


          char chars[] = new char[nbytes];

          int charCount = 0;


          charCount = connection.charDecoder.decode(buf, pos, buffered, chars, charCount, nbytes, false);

          int remaining = nbytes - buffered;
          pos += buffered;
          ensureBytes(remaining);

          syncPosition(headerOffset, remaining);


          charCount += connection.charDecoder.decode(buf, pos, remaining, chars, charCount, remaining, true);


          s = new String(chars, 0, charCount);
          pos += remaining;
        }
        else
        {
          // At least the buffer size: decoded one buffer-load at a time into charBuf and joined in
          // a StringBuilder.
          if ((null == charBuf) || (charBuf.length < buf.length))
          {
            charBuf = new char[buf.length];
          }

          StringBuilder sb = new StringBuilder();

          connection.charDecoder.reset();

          while (nbytes > 0)
          {
            int available = count - pos;


            if (nbytes > available)
            {
              int charCount = connection.charDecoder.decode(buf, pos, available, charBuf, 0, available, false);
              sb.append(charBuf, 0, charCount);

              nbytes -= available;
              syncPosition(headerOffset, available);
              pos = count;
              // Refills are capped at buf.length; with 10000 bytes left and a 4096-byte buffer,
              // 4096 are requested.
              ensureBytes(nbytes >= buf.length?buf.length:nbytes);
            }
            else
            {
              syncPosition(headerOffset, nbytes);


              int charCount = connection.charDecoder.decode(buf, pos, nbytes, charBuf, 0, nbytes, true);
              sb.append(charBuf, 0, charCount);


              pos += nbytes;
              nbytes = 0;
            }
          }

          s = sb.toString();
        }
      }
    }
    catch (CharsetException _ex)
    {


      throw connection.exceptions.toSQLException(_ex);
    }

    return s;
  }


  /**
   * Copies destLen bytes, draining the buffer and refilling at most buf.length bytes at a time,
   * and returns the requested length; syncPosition is applied once for the whole run.
   */
  public int readBytes(byte bytes[], int destPos, int destLen)
  throws SQLException
  {

    syncPosition(headerOffset, destLen);

    int requested = destLen;
    int available = 0;
    while ((available = count - pos) < destLen)
    {
      System.arraycopy(buf, pos, bytes, destPos, available);
      destPos += available;
      destLen -= available;
      pos = count;
      ensureBytes(destLen > buf.length?buf.length:destLen);
    }
    System.arraycopy(buf, pos, bytes, destPos, destLen);
    pos += destLen;
    return requested;
  }


  public double readDouble()
  throws SQLException
  {
    syncPosition(headerOffset, 8);

    byte back_buf[] = buf;
    int back_pos = pos;

    if (count - back_pos < 8)
    {
      ensureBytes(8);
      back_pos = pos;
    }
    pos += 8;
    long bits =  (long) back_buf[back_pos] << 56 |
      (long)(back_buf[back_pos+1]&0xFF) << 48 |
      (long)(back_buf[back_pos+2]&0xFF) << 40 |
      (long)(back_buf[back_pos+3]&0xFF) << 32 |
      (long)(back_buf[back_pos+4]&0xFF) << 24 |
      (long)(back_buf[back_pos+5]&0xFF) << 16 |
      (long)(back_buf[back_pos+6]&0xFF) << 8  |
      (long)(back_buf[back_pos+7]&0xFF);
    return Double.longBitsToDouble(bits);
  }


  /**
   * The given array must hold the length read from the stream, since the bytes are copied from its
   * index 0.
   */
  public int readPrefixedBytes(byte bytes[])
  throws SQLException
  {
    syncPosition(headerOffset, 4);
    int length = 0;
    byte back_buf[] = buf;
    int back_pos = pos;

    if (count - back_pos < 4)
    {
      ensureBytes(4);
      back_pos = pos;
    }
    length = back_buf[back_pos] << 24 |
             (back_buf[back_pos + 1] & 0xFF) << 16 |
             (back_buf[back_pos + 2] & 0xFF) << 8 |
             back_buf[back_pos + 3] & 0xFF;
    pos += 4;
    checkLength(length);
    return readBytes(bytes, 0, length);
  }

  private void checkLength(int length)
  throws SQLException
  {
    if (length < 0)
    {
      // SQLState 08S01 marks the length as coming from bad server data.
      throw new SQLException("Invalid length " + length + " in server data", "08S01");
    }
  }


  public void skip(int nbytes)
  throws SQLException
  {
    // Only a count below the buffered bytes takes the fast path; an equal count goes through the
    // loop, which consumes it without a refill.
    if (nbytes < count - pos)
    {
      syncPosition(headerOffset, nbytes);
      pos += nbytes;
    }
    else
    {
      int skipped = 0;
      int remaining = nbytes;
      while (remaining > 0)
      {
        int available = count - pos;
        if (remaining > available)
        {
          remaining -= available;
          skipped += available;
          syncPosition(headerOffset, available);
          pos += available;
          ensureBytes((remaining < buf.length)?remaining:buf.length);
          continue;
        }
        skipped += remaining;
        syncPosition(headerOffset, remaining);
        pos += remaining;
        remaining = 0;
      }
    }
  }


  /**
   * Skips one value of the given type and returns false only for type 0. Without metadata, a 2-byte
   * prefix is consumed first. If exactly 2 bytes are buffered and the type is 0, nothing is
   * consumed. Types with no case consume nothing and return true.
   */
  public boolean skipValue(boolean hasMetadata, int type)
  throws SQLException
  {
    int buffered = count - pos;
    if (!hasMetadata)
    {
      // A type 0 with exactly 2 bytes buffered is left unread and ends the walk.
      if ((2 == buffered) && (0 == type))
      {
        return false;
      }
      syncPosition(headerOffset, 2);
      if (buffered < 2)
      {
        ensureBytes(2);
      }
      pos += 2;
      buffered = count - pos;
    }
    switch (type)
    {
    default:
      return true;

    case 0: // '\0'
      return false;

    case 12: // '\f'
      int fieldType = readByte();
      for (; 0 != fieldType && skipValue(false, fieldType); fieldType = readByte());
      return true;

    case 15: // '\017'
      // A 1-byte element type and a 4-byte count, then each element; type 8 with count 3 consumes
      // 5 + 3 × 4 = 17 bytes.
      syncPosition(headerOffset, 5);
      if (buffered < 5)
      {
        ensureBytes(5);
      }
      byte elementType = buf[pos];
      int elementCount = buf[pos + 1] << 24 |
                  (buf[pos + 2] & 0xFF) << 16 |
                  (buf[pos + 3] & 0xFF) << 8 |
                  buf[pos + 4] & 0xFF;
      pos += 5;
      while (0 < elementCount--)
      {
        skipValue(true, elementType);
      }
      return true;

    // Key type byte, value type byte, 4-byte pair count, the pairs, then one trailing byte.
    case 13: // '\r'
      byte keyType = readByte();
      byte valueType = readByte();
      int pairCount = readInt();
      for (int i = 0; i < pairCount; i++)
      {
        skipValue(true, keyType);
        skipValue(true, valueType);
      }
      skip(1);
      return true;

    // Fixed sizes: type 8 takes 4 bytes, types 4, 9 and 10 take 8, type 6 takes 2, and types 2 and
    // 3 take 1.
    case 8: // '\b'
      syncPosition(headerOffset, 4);
      if (buffered < 4)
      {
        ensureBytes(4);
      }
      pos += 4;
      return true;

    case 4: // '\004'
    case 9: // '\t'
    case 10: // '\n'
      syncPosition(headerOffset, 8);
      if (buffered < 8)
      {
        ensureBytes(8);
      }
      pos += 8;
      return true;

    case 6: // '\006'
      syncPosition(headerOffset, 2);
      if (buffered < 2)
      {
        ensureBytes(2);
      }
      pos += 2;
      return true;

    case 2: // '\002'
    case 3: // '\003'
      syncPosition(headerOffset, 1);
      if (buffered < 1)
      {
        ensureBytes(1);
      }
      pos++;
      return true;

    case 11: // '\013'
      syncPosition(headerOffset, 4);
      if (count - pos < 4)
      {
        ensureBytes(4);
      }
      int length = buf[pos] << 24 |
                  (buf[pos + 1] & 0xFF) << 16 |
                  (buf[pos + 2] & 0xFF) << 8 |
                  buf[pos + 3] & 0xFF;
      pos += 4;
      checkLength(length);
      // Drops whole buffer-loads while more is left than buffered: length 10000 with 1000 buffered
      // drops 1000, then refills up to buf.length of the 9000 left.
      for (buffered = count - pos; buffered < length; buffered = count - pos)
      {
        pos = count;
        length -= buffered;
        ensureBytes((buf.length < length) ? buf.length : length);
      }

      syncPosition(headerOffset, length);
      pos += length;
      return true;
    }
  }

  /**
   * Leaves headerOffset and the security state unchanged.
   */
  public void reset()
  {
    pos = 0;
    count = 0;
  }

  public void setPendingError(SQLException exception)
  {
    pendingError = exception;
  }

  public void setEndOfData(boolean flag)
  {
    endOfData = flag;
  }

  // Tracks the bytes left in the current chunk; when a value runs past it,
  // the next 4-byte chunk header is read and removed from the buffer.
  public void syncPosition( int offset, int valueLength ) throws SQLException
  {
    if ( ! connection.connection.usesChunkHeaders() || securityEnabled )
      return;
    if ( connection.connection.isStreamingMode() )
      return;

    // diff is what the chunk has left after this value; zero or more means the value fits and diff
    // becomes the new count.
    int diff = offset - valueLength;

    if ( diff < 0 )
    {
      // The value runs into the next chunk, and the header sits valueStartPos bytes after pos:
      // offset 2 with valueLength 4 gives absDiff 2 and the header at pos + 2.
      int absDiff = Math.abs(diff);
      int valueStartPos = valueLength - absDiff;
      ensureBytes(absDiff);

      int unread = count - pos;

      if ( unread < 4)
      {
        ensureBytes(4);
      }

      int headerPos = pos + valueStartPos;
      headerOffset = buf[headerPos] << 24 |
               (buf[headerPos + 1] & 0xFF) << 16 |
               (buf[headerPos + 2] & 0xFF) << 8 |
               buf[headerPos + 3] & 0xFF;

      // Shifts everything after the header down 4 bytes so that the two parts of the value are
      // contiguous.
      System.arraycopy(buf, headerPos + 4, buf, headerPos, buf.length - (headerPos + 4));

      count -= 4;
      // The new chunk's size minus the part of the value it holds: a header of 100 with absDiff 2
      // leaves 98.
      headerOffset -= absDiff;
    }
    else
      headerOffset = diff;
  }
}
