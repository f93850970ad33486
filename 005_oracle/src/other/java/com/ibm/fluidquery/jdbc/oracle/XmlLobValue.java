/*
 * Holds a value of a named object type as its raw image bytes, together with the ColumnDescriptor
 * that says how to decode them. The image is stored by readFromNet, readStream, populate or read.
 * getString, getClob, getArray and getObject each wrap the buffer in a new LobStreamReader and
 * decode it with the static readers. readStructValue and readArrayValue recurse through nested
 * struct and array descriptors, and readColumnValue builds each leaf value through the connection.
 * The referenced flag is passed to the decoders as convertNumeric, and the continuation must be
 * set before network reads and writes.
 */
package com.ibm.fluidquery.jdbc.oracle;

import com.ibm.fluidquery.jdbc.oracle.net8.LobStreamReader;
import com.ibm.fluidquery.jdbc.oracle.net8.PacketReader;
import com.ibm.fluidquery.jdbc.oracle.net8.PacketWriter;
import com.ibm.fluidquery.jdbc.oracle.net8.ValueReader;
import com.ibm.fluidquery.jdbc.oraclebase.BaseArray;
import com.ibm.fluidquery.jdbc.oraclebase.BaseBlobData;
import com.ibm.fluidquery.jdbc.oraclebase.BaseConnection;
import com.ibm.fluidquery.jdbc.oraclebase.BaseContext;
import com.ibm.fluidquery.jdbc.oraclebase.BaseData;
import com.ibm.fluidquery.jdbc.oraclebase.BaseExceptions;
import com.ibm.fluidquery.jdbc.oraclebase.DataContext;
import com.ibm.fluidquery.jdbc.oraclebase.StructData;
import com.ibm.fluidquery.jdbc.oraclebase.StructObject;
import com.ibm.fluidquery.jdbc.oraclebase.ValueAttributes;
import com.ibm.fluidquery.jdbc.oraclebase.ValueInput;
import com.ibm.fluidquery.jdbc.oraclebase.ValueOutput;
import com.ibm.fluidquery.oracleutil.ByteLobBuffer;
import com.ibm.fluidquery.oracleutil.Transliterator;
import com.ibm.fluidquery.oracleutil.UtilException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Clob;
import java.sql.SQLException;

public class XmlLobValue extends BaseBlobData implements LobValueAccessor
{
  private static String footprint =
    "$Revision$";

  /**
   * Decodes the image: getObject reads it as a struct when isStruct is true and otherwise as a
   * VARRAY. It should change only through setDescriptor, so that isXmlType stays in step.
   */
  private ColumnDescriptor descriptor;
  /**
   * Copied by populate and the copy constructor, serialized by write, and passed down as the
   * convertNumeric argument, which the decoders in this class only forward.
   */
  boolean referenced;
  /**
   * True only when the descriptor's typeName is exactly XMLTYPE; isCLOB reports this flag.
   */
  boolean isXmlType;

  ContinuationHandler continuation;

  public XmlLobValue(XmlLobValue original)
  {
    super(original.baseConnection, original.type);

    // Copies the null flag, descriptor (with isXmlType) and referenced, but not the image bytes.
    isNull = original.isNull;
    setDescriptor(original.descriptor);
    referenced = original.referenced;
  }

  public XmlLobValue(OracleImplConnection c, DataContext ff)
  {
    // Type code 172 is the code populate checks before copying from another value.
    super(c.baseConnection, 172);
    byteBuffer = new ByteLobBuffer(Integer.MAX_VALUE);
  }

  public boolean isCLOB()
  {
    return isXmlType;
  }

  public ColumnDescriptor getDescriptor()
  {
    return descriptor;
  }

  public void setDescriptor(ColumnDescriptor value)
  {
    descriptor = value;
    isXmlType = false;
    // compareTo equal to zero is an exact, case-sensitive match, and a null descriptor leaves
    // isXmlType false.
    if (descriptor != null && descriptor.typeName.compareTo("XMLTYPE") == 0)
    {
      isXmlType = true;
    }
  }

  public void setContinuation(ContinuationHandler c)
  {
    continuation = c;
  }

  public void setReferenced(boolean value)
  {
    referenced = value;
  }

  public void readFromNet(ValueReader r) throws UtilException, SQLException
  {
    byteBuffer.clear();
    
    // Skips the header plus 4 bytes to reach the long length field; the flags after it are read
    // whether or not the value is NULL.
    r.skip(r.headerSize() + 4);
    int ll = (int) r.readLongLength();
    r.readFlags();
    // A length of 0 marks NULL, and the method reads nothing more before the continuation.
    if (ll == 0)
    {
      isNull = true;
    }
    else
    {
      isNull = false;
      // A leading zero byte precedes the image data.
      byteBuffer.writeByte(0, (byte) 0);
      try
      {
        // Image bytes are appended from position 1, after the leading byte at position 0.
        r.readBlob(1, byteBuffer);
      }
      catch (Exception e)
      {
        throw baseConnection.getExceptions().toSQLException(e);
      }
    }
    continuation.continueRead(r);
  }

  public void readFromNetAlt(ValueReader r) throws UtilException, SQLException
  {
    readFromNet(r);
  }

  public void readStream(PacketReader r, int length) throws UtilException, SQLException
  {
    // Unlike readFromNet, this adds no leading byte: the image is stored exactly as read, and zero
    // bytes means NULL.
    byteBuffer.clear();
    byte bytes[] = new byte[length];
    r.readBytes(bytes, 0, length);
    byteBuffer.write(byteBuffer.getSize(), bytes);

    isNull = byteBuffer.getSize() == 0;
  }

  public void writeStream(PacketWriter w) throws UtilException, SQLException
  {
    // Walks the layout that readFromNet reads: the header plus 4 bytes, the long length, then 2
    // more bytes. The value itself is skipped only when its length is non-zero.
    w.skip(w.headerSize() + 4);
    int ll = (int) w.readLongLength();
    w.skip(2);
    if (ll != 0)
    {
      w.skipValue();
    }
    continuation.continueWrite(w);
  }

  public void reset()
  {
  }

  public BaseData createValueCopy() throws SQLException
  {
    return new XmlLobValue(this);
  }

  public void populate(BaseData a) throws SQLException
  {
    super.populate(a);

    // For a non-null source with code 172, copies the descriptor (through setDescriptor, so
    // isXmlType follows), the referenced flag, and the image read directly from the source's
    // buffer.
    if (!isNull && a.getType() == 172)
    {
      XmlLobValue rval = (XmlLobValue) a;
      setDescriptor(rval.descriptor);
      referenced = rval.referenced;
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
        byteBuffer.writeStream(0, rval.byteBuffer.getInputStream());
      }
      catch (Exception e)
      {
        throw baseConnection.getExceptions().toSQLException(e);
      }
    }
  }

  public void write(ValueOutput p) throws SQLException
  {
    p.writeBoolean(isNull);
    if (!isNull)
    {
      // The serialized form is the null flag, then schema, typeName, referenced and the image
      // bytes, and read consumes them in this order. Only the type's names are written, not the
      // descriptor itself.
      p.writeString(descriptor.schema);
      p.writeString(descriptor.typeName);
      p.writeBoolean(referenced);
      p.writeBinaryStream(byteBuffer.getInputStream(), false);
    }
  }

  public void read(ValueInput u) throws SQLException
  {
    isNull = u.readBoolean();
    if (!isNull)
    {
      String owner = u.readString();
      String name = u.readString();
      // The descriptor is rebuilt by looking up the owner and name on the connection, and
      // setDescriptor then recomputes isXmlType.
      ColumnDescriptor cd =
        ((OracleImplConnection) baseConnection.implConnection).lookupDescriptor(owner, name);
      setDescriptor(cd);
      referenced = u.readBoolean();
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
    modified = false;
    cachedValue = null;
  }

  /**
   * Builds one leaf value through the connection from the descriptor's dataType. The created value
   * has to implement LobValueAccessor, because non-empty data is always read through its
   * readStream. For example, maxLength 0 and length 12 create a value sized 12 and read 12 bytes,
   * while length 0 or less leaves a NULL value and reads nothing.
   */
  public static BaseData readColumnValue(int length,
                                         PacketReader reader,
                                         ColumnDescriptor column,
                                         BaseExceptions jdbcEx,
                                         OracleImplConnection c,
                                         boolean convertNumeric)
    throws SQLException
  {
    try
    {
      // The descriptor's length sizes the value unless it is zero; the
      // given length is what is read from the stream.
      ValueDescriptor cd = (ValueDescriptor) column;
      int maxLength = cd.maxLength;
      if (maxLength == 0)
      {
        maxLength = length;
      }

      BaseData ans = c.createValue(cd.dataType,
                                   cd,
                                   maxLength);

      if (length <= 0)
      {
        ans.setNull();
      }
      else
      {
        LobValueAccessor sva = (LobValueAccessor) ans;

        sva.readStream(reader, length);
      }
      return ans;
    }
    catch (UtilException e)
    {
      // UtilExceptions from reading are converted to SQLException.
      throw jdbcEx.toSQLException(e);
    }
  }

  /**
   * Decodes one struct at the reader's position. It returns a StructValue with one entry per
   * attribute, a single leaf value for an attribute-less struct, a NULL instance created with code
   * 20 when the header length is -1, or null. The preceded flag picks the layout: a headed value
   * starts with a length, while an unheaded one with attributes may start with a one-byte null
   * marker.
   */
  public static BaseData readStructValue(StructDescriptor sd,
                                         PacketReader reader,
                                         boolean preceded,
                                         BaseExceptions jdbcEx,
                                         OracleImplConnection c,
                                         boolean convertNumeric)
    throws SQLException
  {
    try
    {
      int elemCount = sd.attributes.size();

      // Only preceded values and attribute-less structs carry a header.
      if (!preceded && elemCount != 0)
      {
        // An unheaded NULL takes up only its marker byte; the recursive callers here turn the null
        // result into a NULL value created with code 10.
        if (reader.nextIsNull())
        {
          reader.skip(1);
          return null;
        }
      }
      else
      {
        int len = reader.readLength();
        if (len == -1)
        {
          BaseData ans = c.createDataInstance(20, ValueAttributes.DEFAULT);
          ans.setNull();
          return ans;
        }
        // Two bytes after the length are consumed without being examined.
        reader.readByte();

        reader.skip(1);

        if (elemCount == 0)
        {
          // An attribute-less struct holds at most a single value.
          boolean hasValue = true;
          int l1;
          // The first byte gives the remaining length l2. If it is -2, a short follows and 7 is
          // subtracted; otherwise the byte is read unsigned and 3 is subtracted. For example, byte
          // 0xC8 gives 200 - 3 = 197, and -2 followed by short 300 gives 293.
          byte b1 = reader.readByte();
          byte b2;
          int l2;
          if (b1 == -2)
          {
            l2 = reader.readShort() - 7;
          }
          else
          {
            int l1_u = b1 & 0xff;
            l2 = l1_u - 3;
          }
          ValueDescriptor cd = c.defaultDescriptor;

          reader.skip(1);
          b1 = reader.readByte();

          // After this point l1 counts the bytes to skip before the value and l2 the value's
          // length. There is no value when this byte is 1, or when the byte read two steps later
          // is 2.
          if (b1 == 1)
          {
            hasValue = false;
            // With no value, the rest of the block becomes the skip count; for example, l2 61
            // leaves l1 59, or 57 in the later case.
            l1 = l2 - 2;
            l2 = 0;
          }
          else if (reader.readByte() == 2)
          {
            b1 = reader.readByte();
            if (b1 == 2)
            {
              hasValue = false;
              l1 = l2 - 2 - 2;
              l2 = 0;
            }
            else
            {
              b2 = reader.readByte();
              // A kind byte of 25 means 20 bytes are skipped and the length drops by 25; for
              // example, l2 61 becomes 36. Any other kind skips nothing, drops the length by 5,
              // and uses alternateDescriptor when the kind is 4 or 20.
              if (b2 == 25)
              {
                l1 = 20;
                l2 = l2 - 25;
              }
              else
              {
                l1 = 0;
                l2 = l2 - 5;
                if (b2 == 4 || b2 == 20)
                {
                  cd = c.alternateDescriptor;
                }
                else
                {
                  cd = c.defaultDescriptor;
                }
              }
            }
          }
          else
          {
            // Handles the kind byte the same way as the branch above, after consuming the same
            // number of bytes, one skipped here instead of one read.
            reader.skip(1);
            b2 = reader.readByte();
            if (b2 == 25)
            {
              l1 = 20;
              l2 = l2 - 25;
            }
            else
            {
              l1 = 0;
              l2 = l2 - 5;
              if (b2 == 4 || b2 == 20)
              {
                cd = c.alternateDescriptor;
              }
              else
              {
                cd = c.defaultDescriptor;
              }
            }
          }

          // Skip remainder of this block.
          if (l1 > 0)
          {
            reader.skip(l1);
          }

          if (hasValue)
          {
            // The remaining data is read as a single value.
            BaseData elem =
              readColumnValue(l2,
                              reader,
                              cd,
                              jdbcEx,
                              c,
                              convertNumeric);
            return elem;
          }
          return null;
        }

        // Consumes one more length field before the attributes; its value is not used.
        reader.readLength();
      }

      // Attributes are read in descriptor order, each directly after the previous one on the same
      // reader, so the order of sd.attributes must match the image.
      StructValue csv = new StructValue(sd, false, c.baseConnection);

      ColumnDescriptor acd;
      for (int i = 0; i < elemCount; i++)
      {
        acd = (ColumnDescriptor) sd.attributes.get(i);

        // Nested structs are read unheaded, so each may consist of just the null marker; a null
        // result is stored as a NULL value with code 10.
        if (acd.isStruct)
        {
          BaseData csv2 =
            readStructValue((StructDescriptor) acd,
                            reader,
                            false,
                            jdbcEx,
                            c,
                            convertNumeric);
          if (csv2 == null)
          {
            BaseData nval = c.createDataInstance(10, ValueAttributes.DEFAULT);
            nval.setNull();
            csv.values[i] = nval;
          }
          else
          {
            csv.values[i] = csv2;
          }
        }
        else if (acd.isArray)
        {
          // The result of readArrayValue, including null for a NULL array, is stored as returned.
          BaseData aval =
            readArrayValue((ArrayDescriptor) acd,
                           reader,
                           jdbcEx,
                           c,
                           convertNumeric);
          csv.values[i] = aval;
        }
        else
        {
          // A scalar attribute is a length field followed by that many bytes, which
          // readColumnValue turns into a value.
          int len = reader.readLength();

          BaseData elem =
            readColumnValue(len,
                            reader,
                            acd,
                            jdbcEx,
                            c,
                            convertNumeric);
          csv.values[i] = elem;
        }
      }

      return csv;
    }
    catch (UtilException e)
    {
      throw jdbcEx.toSQLException(e);
    }
  }

  /**
   * Reads a VARRAY: a leading length of -1 returns null. Otherwise several header fields are
   * consumed, an element count sizes the ArrayValue, and the elements are decoded in order by
   * element kind. For example, a count of 3 for a scalar element type reads three length-prefixed
   * values.
   */
  public static ArrayValue readArrayValue(ArrayDescriptor ad,
                                          PacketReader reader,
                                          BaseExceptions jdbcEx,
                                          OracleImplConnection c,
                                          boolean convertNumeric)
    throws SQLException
  {
    try
    {
      int birdType = reader.readLength();
      if (birdType == -1)
      {
        return null;
      }

      // These header fields are read only to keep the reader aligned; their values are not used.
      reader.skip(1);
      reader.skip(1);
      reader.readLength();
      reader.readInt();

      reader.skip(1);

      int len = reader.readLength();
      ArrayValue av = new ArrayValue(ad, len, c.baseConnection);

      if (ad.elementType.isStruct)
      {
        StructDescriptor sd = (StructDescriptor) ad.elementType;
        for (int i = 0; i < len; i++)
        {
          BaseData v;
          // Struct elements are read with preceded true, so each starts with its own length
          // header; a null result becomes a NULL value with code 10.
          v = readStructValue(sd,
                              reader,
                              true,
                              jdbcEx,
                              c,
                              convertNumeric);
          if (v == null)
          {
            BaseData nval = c.createDataInstance(10, ValueAttributes.DEFAULT);
            nval.setNull();
            av.values[i] = nval;
          }
          else
          {
            av.values[i] = v;
          }
        }
      }
      else if (ad.elementType.isArray)
      {
        ArrayDescriptor ad2 = (ArrayDescriptor) ad.elementType;

        for (int i = 0; i < len; i++)
        {
          BaseData v;
          // Nested arrays recurse on the same reader, and the inner result is stored as returned.
          v = readArrayValue(ad2, reader, jdbcEx, c, convertNumeric);
          av.values[i] = v;
        }
      }
      else
      {
        for (int i = 0; i < len; i++)
        {
          int l = reader.readLength();
          BaseData v =
            readColumnValue(l,
                            reader,
                            ad.elementType,
                            jdbcEx,
                            c,
                            convertNumeric);
          av.values[i] = v;
        }
      }

      return av;
    }
    catch (UtilException e)
    {
      throw jdbcEx.toSQLException(e);
    }
  }

  public Clob getClob(BaseConnection conn, BaseExceptions jdbcEx) throws SQLException
  {
    BaseData v;

    // Each call decodes the buffered image from its start; descriptor must be a struct descriptor
    // here, and without one the conversion is unsupported.
    if (descriptor == null)
    {
      throw unsupportedConversion(jdbcEx);
    }
    LobStreamReader r = new LobStreamReader(byteBuffer.getInputStream());
    v = readStructValue((StructDescriptor) descriptor,
                        r,
                        true,
                        jdbcEx,
                        (OracleImplConnection) baseConnection.implConnection,
                        referenced);

    // A decode that yields null raises exception 7051; otherwise the decoded value performs the
    // Clob conversion.
    if (v == null)
    {
      throw jdbcEx.createException(7051);
    }
    return v.getClob(conn, jdbcEx);
  }

  /**
   * Decodes the image again on each call and wraps the resulting ArrayValue in a BaseArray on this
   * value's connection. NULL returns null, and a missing or struct descriptor is rejected.
   */
  public BaseArray getArray(int length,
                            BaseExceptions jdbcEx)
    throws SQLException
  {
    if (isNull)
    {
      return null;
    }

    if (descriptor == null || descriptor.isStruct)
    {
      // If this is not a VARRAY.
      throw unsupportedConversion(jdbcEx);
    }

    LobStreamReader r = new LobStreamReader(byteBuffer.getInputStream());

    ArrayValue array = readArrayValue((ArrayDescriptor) descriptor,
                                      r,
                                      jdbcEx,
                                      (OracleImplConnection) baseConnection.implConnection,
                                      referenced);
    return new BaseArray(baseConnection, array);
  }

  /**
   * Behaves like the overload above, but takes its exception factory from the BaseContext.
   */
  public BaseArray getArray(int length, BaseContext t) throws SQLException
  {
    if (isNull)
    {
      return null;
    }

    if (descriptor == null || descriptor.isStruct)
    {
      // If this is not a VARRAY.
      throw unsupportedConversion(t.getExceptions());
    }

    LobStreamReader r = new LobStreamReader(byteBuffer.getInputStream());

    ArrayValue array = readArrayValue((ArrayDescriptor) descriptor,
                                      r,
                                      t.getExceptions(),
                                      (OracleImplConnection) baseConnection.implConnection,
                                      referenced);
    return new BaseArray(baseConnection, array);
  }

  /**
   * Only an XMLTYPE descriptor can be read as text: the image is decoded as a struct, and that
   * value's getString applies length.
   */
  public String getString(int length, BaseExceptions jdbcEx) throws SQLException
  {
    BaseData v;

    if (isNull)
    {
      return null;
    }

    if (descriptor == null ||
        descriptor.typeName.compareTo("XMLTYPE") != 0)
    {
      throw unsupportedConversion(jdbcEx);
    }

    LobStreamReader r = new LobStreamReader(byteBuffer.getInputStream());
    v = readStructValue((StructDescriptor) descriptor,
                        r,
                        true,
                        jdbcEx,
                        (OracleImplConnection) baseConnection.implConnection,
                        referenced);

    if (v == null)
    {
      throw jdbcEx.createException(7051);
    }
    return v.getString(length, jdbcEx);
  }

  public byte[] getBytes(int length, Transliterator c, BaseExceptions jdbcEx) throws SQLException
  {
    // A non-null value always throws. A NULL value returns null only when the connection exists
    // and its conversionMode is 0, and otherwise throws as well.
    if (isNull && baseConnection != null && baseConnection.conversionMode == 0)
    {
      return null;
    }

    throw unsupportedConversion(jdbcEx);
  }

  public Object getObject(int length,
                          int offset,
                          int outputClass,
                          BaseConnection c,
                          BaseExceptions jdbcEx)
    throws SQLException
  {
    BaseData v;

    if (isNull)
    {
      return null;
    }

    // Without a descriptor, getClob reports the conversion as unsupported.
    if (descriptor == null)
    {
      return getClob(c, jdbcEx);
    }

    LobStreamReader r = new LobStreamReader(byteBuffer.getInputStream());
    // Struct images yield a StructObject on connection c when the decoded value's type is 23, and
    // otherwise that value's Clob. Every other descriptor is decoded as a VARRAY and wrapped in a
    // BaseArray on c.
    if (descriptor.isStruct)
    {
      v = readStructValue((StructDescriptor) descriptor,
                          r,
                          true,
                          jdbcEx,
                          (OracleImplConnection) baseConnection.implConnection,
                          referenced);

      if (v == null)
      {
        throw jdbcEx.createException(7051);
      }
      if (v.getType() == 23)
      {
        return new StructObject(c, (StructData) v);
      }
      return v.getClob(c, jdbcEx);
    }
    ArrayValue array =
      readArrayValue((ArrayDescriptor) descriptor,
                     r,
                     jdbcEx,
                     (OracleImplConnection) baseConnection.implConnection,
                     referenced);
    return new BaseArray(c, array);
  }

  public InputStream getBinaryStream(int length,
                                     BaseConnection c,
                                     BaseExceptions jdbcEx,
                                     boolean checkSpecial)
    throws SQLException
  {
    // Built on getBytes, so it returns null only for a NULL value under conversionMode 0, and
    // otherwise propagates the unsupported-conversion exception.
    byte v[] = getBytes(-1, null, jdbcEx);
    if (v == null)
    {
      return null;
    }

    return new ByteArrayInputStream(v, 0, v.length);
  }
}
