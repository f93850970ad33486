/*
 * Holds a character LOB value in a CharLobBuffer. Bytes from the network are decoded through a
 * Transliterator, and the buffer is filled from a network reply, another value, or a serialized
 * ValueInput. getString returns the whole text or a prefix of it, and keeps the full string in
 * cachedString with cacheState 10. readFromNet, readStream and read each reset cacheState to -1
 * because they replace the buffer's contents. getBytes builds on getString and re-encodes the
 * text. As with BLOBs, readFromNet and writeStream pass control to the ContinuationHandler, so it
 * has to be set first.
 */
package com.ibm.fluidquery.jdbc.oracle;

import com.ibm.fluidquery.jdbc.oracle.net8.LobStreamReader;
import com.ibm.fluidquery.jdbc.oracle.net8.PacketReader;
import com.ibm.fluidquery.jdbc.oracle.net8.PacketWriter;
import com.ibm.fluidquery.jdbc.oracle.net8.ValueReader;
import com.ibm.fluidquery.jdbc.oraclebase.BaseClobData;
import com.ibm.fluidquery.jdbc.oraclebase.BaseData;
import com.ibm.fluidquery.jdbc.oraclebase.BaseExceptions;
import com.ibm.fluidquery.jdbc.oraclebase.CharLobBuffer;
import com.ibm.fluidquery.jdbc.oraclebase.DataContext;
import com.ibm.fluidquery.jdbc.oraclebase.ValueInput;
import com.ibm.fluidquery.jdbc.oraclebase.ValueOutput;
import com.ibm.fluidquery.oracleutil.Transliterator;
import com.ibm.fluidquery.oracleutil.UtilException;

import java.io.Reader;
import java.sql.SQLException;

public class ClobValue extends BaseClobData implements LobValueAccessor
{
  private static String footprint =
    "$Revision$";

  ContinuationHandler continuation;
  /**
   * Decodes network bytes into characters. It is taken from the DataContext at creation, from the
   * source value in the copy constructor and populate, and from the connection after read.
   */
  Transliterator    transliterator;

  /**
   * cachedString holds the full text once getString has loaded it whole; cacheState 10 marks that
   * cache as current and -1 marks it stale.
   */
  Object cachedString;
  int    cacheState;

  /**
   * Copies the connection, type code and transliterator, then lets populate copy the rest; any
   * exception from populate is caught and not rethrown.
   */
  public ClobValue(ClobValue original)
  {
    super(original.baseConnection, original.type);

    transliterator = original.transliterator;

    try
    {
      populate(original);
    }
    catch (Exception e)
    {
    }
  }

  public ClobValue(OracleImplConnection c, DataContext ff)
  {
    super(c.baseConnection, 163);

    transliterator = ff.getTransliterator(null);
  }

  public boolean isCLOB()
  {
    return true;
  }
  
  public void setContinuation(ContinuationHandler value)
  {
    continuation = value;
  }

  public void readFromNet(ValueReader r) throws UtilException, SQLException
  {
    // The buffer is created on first use and afterwards truncated and reused rather than replaced.
    if (charBuffer == null)
    {
      charBuffer = new CharLobBuffer(Integer.MAX_VALUE, baseConnection.getExceptions());
    }
    else
    {
      charBuffer.truncate(0);
    }

    try
    {
      // readClob decodes the incoming bytes into characters with this value's transliterator.
      r.readClob(charBuffer, transliterator);
    }
    catch (Exception e)
    {
      throw baseConnection.getExceptions().toSQLException(e);
    }

    // Empty text after the read counts as NULL.
    isNull = charBuffer.getLength() == 0;
    continuation.continueRead(r);
    // The buffer now holds new text, so any full string cached by getString is stale.
    cachedString = null;
    cacheState = -1;
  }
  
  public void readFromNetAlt(ValueReader r) throws UtilException, SQLException
  {
    readFromNet(r);
  }

  public void readStream(PacketReader r, int length) throws UtilException, SQLException
  {
    if (charBuffer == null)
    {
      charBuffer = new CharLobBuffer(Integer.MAX_VALUE, baseConnection.getExceptions());
    }
    else
    {
      charBuffer.truncate(0);
    }

    // Values longer than 4000 bytes arriving on a LobStreamReader are decoded straight from its
    // input stream into the buffer. Shorter values, or any other reader, go through readBytes and
    // decode; for example, length 5000 on a plain PacketReader reads all 5000 bytes into an array
    // first.
    if (length > 4000 && r instanceof LobStreamReader)
    {
      Reader data = transliterator.toReader(((LobStreamReader) r).input);
      charBuffer.load(data);
    }
    else
    {
      byte bytes[] = new byte[length];
      r.readBytes(bytes, 0, length);
      // The decoded character count can differ from length when the encoding uses several bytes
      // per character. The characters are appended at the buffer's current length, which is 0
      // after truncate.
      String s    = transliterator.decode(bytes, 0, length);
      char   data[] = s.toCharArray();
      charBuffer.write(charBuffer.getLength(), data);
    }

    isNull = charBuffer.getLength() == 0;
    cachedString = null;
    cacheState = -1;
  }

  public void writeStream(PacketWriter w) throws UtilException, SQLException
  {
    // As for BLOBs, the writer only skips the value and the continuation continues writing.
    w.skipValue();
    continuation.continueWrite(w);
  }

  public void reset()
  {
  }

  public void populate(BaseData a) throws SQLException
  {
    super.populate(a);

    // The transliterator is taken from the source only when the value is non-null and the source
    // has type code 163; the code check comes before the cast to ClobValue.
    if (!isNull && a.getType() == 163)
    {
      ClobValue rval = (ClobValue) a;
      transliterator = rval.transliterator;
    }
  }

  public void write(ValueOutput p) throws SQLException
  {
    // The serialized form is a null flag, then the characters only when not null; read expects the
    // same order.
    p.writeBoolean(isNull);
    if (!isNull)
    {
      p.writeCharacterStream(charBuffer.getReader());
    }
  }

  public void read(ValueInput u) throws SQLException
  {
    // The cache is invalidated before anything is read, because the buffer is about to be
    // replaced.
    cachedString = null;
    cacheState = -1;

    isNull = u.readBoolean();
    if (!isNull)
    {
      Reader data = u.readCharacterStream();

      if (charBuffer == null)
      {
        charBuffer = new CharLobBuffer(Integer.MAX_VALUE, baseConnection.getExceptions());
      }
      else
      {
        charBuffer.truncate(0);
      }
      charBuffer.load(data);
    }
    modified = false;
    cachedValue = null;

    // On every completed read, the transliterator is replaced by the one on the
    // OracleImplConnection behind baseConnection.
    transliterator = ((OracleImplConnection) baseConnection.implConnection).transliterator;
  }

  public BaseData createValueCopy() throws SQLException
  {
    return new ClobValue(this);
  }

  public String getString(int length, BaseExceptions jdbcE) throws SQLException
  {
    // Called on null value.
    if (isNull)
    {
      return null;
    }

    // Clearing the top bit makes -1 and Integer.MAX_VALUE both mean the whole value, while any
    // other value is a character limit. For example, -1 & 0x7fffffff gives 2147483647.
    int ll = (length & (~0x80000000));
    if (ll == Integer.MAX_VALUE)
    {
      if (cacheState == 10)
      {
        return (String) cachedString;
      }
      // When the whole value is requested, the entire LOB is read into
      // the cache.
      long slen64 = charBuffer.getLength();
      // A length of Integer.MAX_VALUE or more cannot fit in a char array, so the code raises
      // exception 6024.
      if (slen64 >= Integer.MAX_VALUE)
      {
        throw jdbcE.createException(6024);
      }
      char[] s_tmp = new char[(int) slen64];
      charBuffer.readData(s_tmp, 0, 1, s_tmp.length);
      String s = new String(s_tmp);
      cachedString = s;
      // Only a whole-value request fills the cache; later whole or prefix requests reuse it until
      // the buffer is reloaded.
      cacheState = 10;
      return s;
    }

    String s;
    // A prefix request uses the cached full text when it exists; otherwise it reads the whole
    // buffer but does not cache the result.
    if (cacheState == 10)
    {
      s = (String) cachedString;
    }
    else
    {
      long slen64 = charBuffer.getLength();
      if (slen64 >= Integer.MAX_VALUE)
      {
        throw jdbcE.createException(6024);
      }
      char[] s_tmp = new char[(int) slen64];
      charBuffer.readData(s_tmp, 0, 1, s_tmp.length);
      s = new String(s_tmp);
    }
    // Cuts the text to ll characters. For example, ll 5 on "abcdefgh" gives "abcde", and ll 20
    // returns it unchanged.
    if (ll < s.length())
    {
      s = s.substring(0, ll);
    }

    return s;
  }

  public byte[] getBytes(int raw_size, Transliterator c, BaseExceptions jdbcE) throws SQLException
  {
    // Called on null value.
    if (isNull)
    {
      return null;
    }

    try
    {
      // Always encodes the full text, requested with length -1, and then cuts the bytes to
      // raw_size, where -1 means no limit. For example, 10 encoded bytes with raw_size 4 return
      // the first 4.
      String s     = getString(-1, jdbcE);
      byte   b1[]  = encode(s, null, jdbcE);

      if (raw_size == -1 || b1.length <= raw_size)
      {
        return b1;
      }
      byte nb[] = new byte[raw_size];
      System.arraycopy(b1, 0, nb, 0, raw_size);
      return nb;
    }
    catch (Exception e)
    {
      // SQLExceptions pass through unchanged, and every other failure becomes exception 6024.
      if (e instanceof SQLException)
      {
        throw (SQLException) e;
      }
      else
      {
        throw jdbcE.createException(6024);
      }

    }
  }
}
