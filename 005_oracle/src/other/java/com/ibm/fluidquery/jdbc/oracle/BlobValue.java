/*
 * Holds a binary LOB value in a growable byte buffer and moves it between three forms: a network
 * reply (readFromNet, readStream), another data value (populate), and a serialized
 * ValueInput/ValueOutput form (read, write). Each network read refills the buffer and derives the
 * null flag from its size, so zero bytes read means NULL. readFromNet and writeStream then hand
 * the reader or writer to the ContinuationHandler, so setContinuation has to be called before
 * either of them.
 */
package com.ibm.fluidquery.jdbc.oracle;

import com.ibm.fluidquery.jdbc.oracle.net8.PacketReader;
import com.ibm.fluidquery.jdbc.oracle.net8.PacketWriter;
import com.ibm.fluidquery.jdbc.oracle.net8.ValueReader;
import com.ibm.fluidquery.jdbc.oraclebase.BaseBlobData;
import com.ibm.fluidquery.jdbc.oraclebase.BaseData;
import com.ibm.fluidquery.jdbc.oraclebase.DataContext;
import com.ibm.fluidquery.jdbc.oraclebase.ValueInput;
import com.ibm.fluidquery.jdbc.oraclebase.ValueOutput;
import com.ibm.fluidquery.oracleutil.ByteLobBuffer;
import com.ibm.fluidquery.oracleutil.UtilException;

import java.io.InputStream;
import java.sql.SQLException;

public class BlobValue extends BaseBlobData implements LobValueAccessor
{
  private static String footprint =
    "$Revision$";

  /**
   * Receives the reader at the end of readFromNet and the writer in writeStream; both methods use
   * it without a null check, so it must be set first.
   */
  ContinuationHandler continuation;

  /**
   * Copies only the connection, the type code and the null flag; this constructor does not assign
   * byteBuffer, and populate and read create one when they find it null.
   */
  public BlobValue(BlobValue original)
  {
    super(original.baseConnection, original.type);

    isNull = original.isNull;
  }

  public BlobValue(OracleImplConnection c, DataContext ff)
  {
    super(c.baseConnection, 164);
    byteBuffer = new ByteLobBuffer(Integer.MAX_VALUE);
  }

  public boolean isBLOB()
  {
    return true;
  }

  public void setContinuation(ContinuationHandler value)
  {
    continuation = value;
  }

  public void readFromNet(ValueReader r) throws UtilException, SQLException
  {
    // Clearing first means a reused value never keeps bytes from an earlier row; readBlob is then
    // given start position 0, whereas XmlLobValue passes 1 after writing its own leading byte.
    byteBuffer.clear();
    try
    {
      r.readBlob(0, byteBuffer);
    }
    catch (Exception e)
    {
      // Any failure from the reader, checked or unchecked, is turned into a SQLException by the
      // connection's exception factory.
      throw baseConnection.getExceptions().toSQLException(e);
    }
    isNull = byteBuffer.getSize() == 0;
    // The continuation gets the same reader after the LOB bytes have been consumed.
    continuation.continueRead(r);
  }

  public void readFromNetAlt(ValueReader r) throws UtilException, SQLException
  {
    readFromNet(r);
  }

  /**
   * Reads exactly length bytes and appends them at the buffer's current size, which is 0 right
   * after clear; a length of 0 therefore yields a NULL value.
   */
  public void readStream(PacketReader r, int length) throws UtilException, SQLException
  {
    byteBuffer.clear();
    byte bytes[] = new byte[length];
    r.readBytes(bytes, 0, length);
    byteBuffer.write(byteBuffer.getSize(), bytes);

    isNull = byteBuffer.getSize() == 0;
  }

  public void writeStream(PacketWriter w) throws UtilException, SQLException
  {
    // No buffered bytes are written here: the writer only skips over the value before the
    // continuation takes over.
    w.skipValue();
    continuation.continueWrite(w);
  }

  public void reset()
  {
  }

  public BaseData createValueCopy() throws SQLException
  {
    return new BlobValue(this);
  }

  public void populate(BaseData a) throws SQLException
  {
    super.populate(a);

    // Bytes are copied only when isNull is false after super.populate and the source has the same
    // type code 164 this class is built with.
    if (!isNull && a.getType() == 164)
    {
      BlobValue rval = (BlobValue) a;
      if (byteBuffer == null)
      {
        byteBuffer = new ByteLobBuffer(Integer.MAX_VALUE);
      }
      else
      {
        // An existing buffer is truncated to zero length before the refill, so bytes beyond the
        // new length cannot survive.
        try
        {
          byteBuffer.truncate(0);
        }
        catch (UtilException e)
        {
          throw baseConnection.getExceptions().toSQLException(e);
        }
      }
      try
      {
        byteBuffer.writeStream(0, a.getBinaryStream(-1, baseConnection, baseConnection.getExceptions(), false));
      }
      catch (Exception e)
      {
        throw baseConnection.getExceptions().toSQLException(e);
      }
    }
  }

  public void write(ValueOutput p) throws SQLException
  {
    // The serialized form is a null flag followed by the bytes only when not null; read consumes
    // them in exactly this order.
    p.writeBoolean(isNull);
    if (!isNull)
    {
      p.writeBinaryStream(byteBuffer.getInputStream(), false);
    }
  }

  public void read(ValueInput u) throws SQLException
  {
    isNull = u.readBoolean();
    if (!isNull)
    {
      InputStream in = u.readBinaryStream();
      if (byteBuffer == null)
      {
        byteBuffer = new ByteLobBuffer(Integer.MAX_VALUE);
      }
      else
      {
        try
        {
          byteBuffer.truncate(0);
        }
        catch (UtilException e)
        {
          throw baseConnection.getExceptions().toSQLException(e);
        }
      }
      try
      {
        byteBuffer.writeStream(0, in);
      }
      catch (Exception e)
      {
        throw baseConnection.getExceptions().toSQLException(e);
      }
    }
    // A freshly read value starts unmodified, and any cached value converted from earlier content
    // is dropped.
    modified = false;
    cachedValue = null;
  }
}
