/*
 * Converts long column values between Long objects and text, with a separate parser for each
 * source. XML element text (readValue) must be a plain integer for Long.parseLong, while plain
 * text (parseTextValue, fromCharSequence) and bulk or rejected values (parseBulkValue,
 * rejectValue) go through BigDecimal, which also accepts fractions and exponents. Only the bulk
 * path checks the long bounds, and only it returns null for unparseable text in optional or
 * nillable columns. Failures are logged at FINE level when the context's logger is enabled. For
 * output, convertValue adds .0 to values outside the range from MIN_INT to MAX_INT.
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
class LongAccessor extends SForceValueConverter {

  @SuppressWarnings("unused") static String footprint = "$Revision$";

  static final SForceValueConverter<Long> ACCESSOR = new LongAccessor();

  static final long MAX_INT = Integer.MAX_VALUE;
  /**
   * MIN_INT is -2147483647, so Integer.MIN_VALUE itself falls outside the range convertValue
   * treats as plain.
   */
  static final long MIN_INT = Integer.MIN_VALUE + 1;

  public Long readLong(Object dataCache, ColumnMetadata attr, ReadContext ses) {
    SForceValueConverter.XmlTextBuffer value = readElementText(ses.reader, (SForceValueConverter.XmlTextBuffer) dataCache);
    if (value == null) {
      return null;
    }
    try {
      // Long.parseLong accepts only an optional sign and digits, so 1.5 or 1E3 fails here even
      // though the text path accepts both.
      return Long.parseLong(value.toString());
    } catch (NumberFormatException exception) {
      final RecordLogger log = ses.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), value.toString());
        log.log(Level.FINE, "SfAccessorLong.toJava", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    }
  }

  @Override
  public Object convertValue(Object jdbcValue, ColumnMetadata attr, ReadContext session) {
    long l = ((Long) jdbcValue).longValue();
    String value = Long.toString(l);
    boolean outsideIntRange = l < MIN_INT || l > MAX_INT;
    // For example, 5 gives 5, 2147483648 gives 2147483648.0 and -2147483648 gives -2147483648.0,
    // the same text IntegerAccessor writes for Integer.MIN_VALUE.
    return outsideIntRange ? value + ".0" : value;
  }

  public Long parseLong(CharSequence value, ColumnMetadata attr, ReadContext session) {
    if (value == null || value.length() < 1) {
      return null;
    }
    long longValue;
    try {
      // longValue drops any fraction, so 1.9 gives 1 and 1E3 gives 1000.
      longValue = new java.math.BigDecimal(value.toString()).longValue();
    } catch (NumberFormatException exception) {
      final RecordLogger log = session.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), value.toString());
        log.log(Level.FINE, "SfAccessorLong.toJavaFromText", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    } catch (Exception throwable) {
      throw ErrorFactory.create(null, throwable, 458);
    }
    return ValueFactory.toLong(longValue);
  }

  public Long parseBulkLong(Object jdbcValue, ColumnMetadata attr, ReadContext session) {
    if (jdbcValue == null) {
      return null;
    }
    final String sValue = (String) jdbcValue;
    try {
      BigDecimal bd = new BigDecimal(sValue);
      // The bounds are compared before the fraction is dropped, so text just past Long.MAX_VALUE
      // is rejected and 1.5 passes and gives 1.
      if (
      bd.compareTo(new BigDecimal(Long.MIN_VALUE)) < 0
          || bd.compareTo(new BigDecimal(Long.MAX_VALUE)) > 0) {
        throw ErrorFactory.valueOutOfRange((Object) sValue);
      }
      return bd.longValue();
    } catch (NumberFormatException exception) {
      // Text BigDecimal cannot parse, an empty string included, gives null for optional or
      // nillable columns and an error for all others.
      if (        attr.isOptional() || attr.isNillable() ) {
        return null;
      }
      final RecordLogger log = session.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), sValue);
        log.log(Level.FINE, "SfAccessorLong.toJavaFromBulk", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    }
  }

  @Override
  public Object rejectValue(Object jdbcValue, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    return parseBulkLong(jdbcValue, attr, session);
  }

  @Override
  public Object fromCharSequence(CharSequence text, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    return parseLong(text, attr, session);
  }

  @Override
  public Object parseTextValue(CharSequence text, Object attr, Object session)
      throws ConversionException {
    return parseLong(text, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object parseBulkValue(Object jdbcValue, Object attr, Object session)
      throws ConversionException {
    return parseBulkLong(jdbcValue, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object readValue(Object dataCache, Object attr, Object session)
      throws ConversionException {
    return readLong(dataCache, (ColumnMetadata) attr, (ReadContext) session);
  }
}
