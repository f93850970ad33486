/*
 * Converts integer column values between Integer objects and text, and keeps every result within
 * the int range. XML element text (readValue) and plain text (parseTextValue, fromCharSequence)
 * are parsed as BigDecimal and passed through checkRange, which truncates toward zero before
 * testing the bounds. Bulk and rejected values go through parseBulkInteger, which tests the bounds
 * on the unrounded number and returns null for text it cannot parse when the column is optional or
 * nillable. Failures are logged at FINE level when the context's logger is enabled. For output,
 * convertValue writes the plain decimal digits, except that Integer.MIN_VALUE gets a trailing .0.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.math.BigDecimal;
import java.util.logging.Level;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;

/**
 * Accessors that write/read SForce xml or csv format to/from Java types.
 *
 */
class IntegerAccessor extends SForceValueConverter {

  @SuppressWarnings("unused") static String footprint = "$Revision$";
  /**
   * Holds -2147483648.0, the text convertValue returns for Integer.MIN_VALUE.
   */
  private static final String MIN_INT_TEXT = Integer.toString(Integer.MIN_VALUE) + ".0";

  static final SForceValueConverter<Integer> ACCESSOR = new IntegerAccessor();

  public Integer readInteger(Object dataCache, ColumnMetadata attr, ReadContext ses) {
    SForceValueConverter.XmlTextBuffer value = readElementText(ses.reader, (SForceValueConverter.XmlTextBuffer) dataCache);
    if (value == null) {
      return null;
    }
    try {
      // BigDecimal accepts fractions and exponents. The fraction is dropped, so "1.9" gives 1; a
      // value outside the int range, such as "2147483648", fails as out of range.
      return ValueFactory.toInteger(checkRange(new java.math.BigDecimal(value.toString()), value));
    } catch (NumberFormatException exception) {
      final RecordLogger log = ses.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), value.toString());
        log.log(Level.FINE, "SfAccessorInteger.toJava", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    }
  }

  @Override
  public Object convertValue(Object jdbcValue, ColumnMetadata attr, ReadContext session) {
    int value = ((Integer) jdbcValue).intValue();
    // Every other value is written as plain digits, so 42 gives 42 and -2147483647 gives
    // -2147483647.
    return value == Integer.MIN_VALUE ? MIN_INT_TEXT : Integer.toString(value);
  }

  public Integer parseInteger(CharSequence value, ColumnMetadata attr, ReadContext session) {
    if (value == null || value.length() < 1) {
      return null;
    }
    BigDecimal bd;
    try {
      // Same truncation and range check as readInteger.
      bd = new java.math.BigDecimal(value.toString());
    } catch (NumberFormatException exception) {
      final RecordLogger log = session.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), value.toString());
        log.log(Level.FINE, "SfAccessorInteger.toJavaFromText", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    } catch (Exception throwable) {
      throw ErrorFactory.create(null, throwable, 458);
    }
    return ValueFactory.toInteger(checkRange(bd, value));
  }

  private static int checkRange(BigDecimal value, Object text) {
    // Rounding mode DOWN truncates toward zero, so -1.9 gives -1 and 2147483647.9 gives
    // 2147483647, which still passes the check.
    BigDecimal whole = value.setScale(0, java.math.RoundingMode.DOWN);
    if (whole.compareTo(new BigDecimal(Integer.MIN_VALUE)) < 0 || whole.compareTo(new BigDecimal(Integer.MAX_VALUE)) > 0) {
      // The error reports the original text, for example 2147483648, not the truncated number.
      throw ErrorFactory.valueOutOfRange((Object) text.toString());
    }
    return whole.intValue();
  }

  public Integer parseBulkInteger(Object jdbcValue, ColumnMetadata attr, ReadContext session) {
    if (jdbcValue == null) {
      return null;
    }
    final String sValue = ((String) jdbcValue);

    try {
      BigDecimal bd = new BigDecimal(sValue);
      // Bounds are compared before the fraction is dropped, so 2147483647.5 is out of range here
      // although checkRange would accept it, and 1.5 passes and becomes 1.
      if (
      bd.compareTo(new BigDecimal(Integer.MIN_VALUE)) < 0
          || bd.compareTo(new BigDecimal(Integer.MAX_VALUE)) > 0) {
        throw ErrorFactory.valueOutOfRange((Object) sValue);
      }
      return bd.intValue();
    } catch (NumberFormatException exception) {
      // Text BigDecimal cannot parse, an empty string included, gives null for optional or
      // nillable columns and an error for all others.
      if (      attr.isOptional() || attr.isNillable() ) {
        return null;
      }
      final RecordLogger log = session.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), sValue);
        log.log(Level.FINE, "SfAccessorInteger.toJavaFromBulk", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    }
  }

  @Override
  public Object rejectValue(Object jdbcValue, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    // Rejected values share the bulk parser, including its null result for unparseable text in
    // optional or nillable columns.
    return parseBulkInteger(jdbcValue, attr, session);
  }

  @Override
  public Object fromCharSequence(CharSequence text, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    return parseInteger(text, attr, session);
  }

  @Override
  public Object parseTextValue(CharSequence text, Object attr, Object session)
      throws ConversionException {
    return parseInteger(text, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object parseBulkValue(Object jdbcValue, Object attr, Object session)
      throws ConversionException {
    return parseBulkInteger(jdbcValue, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object readValue(Object dataCache, Object attr, Object session)
      throws ConversionException {
    return readInteger(dataCache, (ColumnMetadata) attr, (ReadContext) session);
  }
}
