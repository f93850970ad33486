/*
 * Converts binary column values between BinaryValue objects and the character form produced by
 * BinaryCodec, in both directions. The inherited Object-typed entry points cast their arguments
 * and route each source to one method: readValue to readBlob for element text on the context's XML
 * stream, parseTextValue and fromCharSequence to parseBlobText, and parseBulkValue and rejectValue
 * to parseBlob. Output goes the other way: convertToTarget and formatNullable encode the bytes to
 * a String, and convertToTarget then hands that String on to the inherited conversion. The shared
 * ACCESSOR instance has no instance fields, so each call depends only on its arguments and the
 * context.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryCodec;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;
import com.ibm.fluidquery.sforcephoenix.api.type.CharSequences;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;

/**
 * Accessors that write/read SForce xml or csv format to/from Java types.
 *
 */
class BlobAccessor extends SForceValueConverter {

  @SuppressWarnings("unused") static String footprint = "$Revision$";

  /**
   * Single shared instance typed to BinaryValue, used wherever a blob column needs converting.
   */
  static final SForceValueConverter<BinaryValue> ACCESSOR = new BlobAccessor();

  @Override
  public Object convertToTarget(Object value, ColumnMetadata col, ReadContext ses) {
    // Accepts either a BinaryValue or a plain byte array, and the whole array from offset 0 to its
    // length is encoded.
    byte[] rawValue = value instanceof BinaryValue ? ((BinaryValue) value).getBytes() : (byte[]) value;
    char[] chars = BinaryCodec.encode(rawValue, 0, null, 0, rawValue.length);
    value = new String(chars);
    return super.convertToTarget(value, col, ses);
  }

  public BinaryValue readBlob(Object dataCache, ColumnMetadata attr, ReadContext ses) {
    // dataCache is cast to the XmlTextBuffer that readElementText fills from the context's stream
    // reader; a null from that read is passed back as null.
    SForceValueConverter.XmlTextBuffer value = readElementText(ses.reader, (SForceValueConverter.XmlTextBuffer) dataCache);
    if (value == null) {
      return null;
    }
    byte[] rawData = value.toBytes();
    return ValueFactory.binary(rawData);
  }

  @Override
  public String formatNullable(Object value, ColumnMetadata attr, ReadContext session) {
    if (value == null) {
      // A null value formats as the literal marker <NULL> instead of going through the encoder.
      return "<NULL>";
    }
    byte[] rawValue = value instanceof BinaryValue ? ((BinaryValue) value).getBytes() : (byte[]) value;
    char[] chars = BinaryCodec.encode(rawValue, 0, null, 0, rawValue.length);
    value = new String(chars);
    return (String) value;
  }

  public BinaryValue parseBlob(Object input, ColumnMetadata attr, ReadContext session) {
    if (input == null) {
      return null;
    }
    // input must be a CharSequence holding encoded text; it is copied into a char array and
    // decoded over its full length.
    char[] chars = CharSequences.toCharArray((CharSequence) input);
    return ValueFactory.binary(BinaryCodec.decode(chars, 0, null, 0, chars.length));
  }

  public BinaryValue parseBlobText(CharSequence input, ColumnMetadata attr, ReadContext session) {
    // Unlike parseBlob, an empty text also returns null here instead of being decoded.
    if (input == null || input.length() < 1) {
      return null;
    }
    byte[] rawValue = BinaryCodec.decodeText(input, 0, input.length());
    return ValueFactory.binary(rawValue);
  }

  @Override
  public Object rejectValue(Object jdbcValue, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    // Rejected values are decoded the same way as bulk values, through parseBlob.
    return parseBlob(jdbcValue, attr, session);
  }

  @Override
  public Object fromCharSequence(CharSequence text, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    return parseBlobText(text, attr, session);
  }

  @Override
  public Object parseTextValue(CharSequence text, Object attr, Object session)
      throws ConversionException {
    return parseBlobText(text, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object parseBulkValue(Object jdbcValue, Object attr, Object session)
      throws ConversionException {
    return parseBlob(jdbcValue, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object readValue(Object dataCache, Object attr, Object session)
      throws ConversionException {
    return readBlob(dataCache, (ColumnMetadata) attr, (ReadContext) session);
  }
}
