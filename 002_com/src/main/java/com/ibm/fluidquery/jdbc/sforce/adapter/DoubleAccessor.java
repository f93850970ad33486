/*
 * Converts double column values between Double objects and text, with one parser for each source.
 * The Object-typed entry points cast their arguments and route here: readValue to readDouble for
 * XML element text, parseTextValue and fromCharSequence to parseDouble, and parseBulkValue and
 * rejectValue to parseBulkDouble. When a parse fails, the column name and the bad text are written
 * to the context's RecordLogger at FINE level, but only if that logger is enabled, and then a
 * conversion error is thrown. For output, convertValue renders a plain decimal string that always
 * contains a point, and convertToTarget refuses both infinities before deferring to the inherited
 * conversion.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.logging.Level;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;

/**
 * Accessors that write/read SForce xml or csv format to/from Java types.
 *
 */
class DoubleAccessor extends SForceValueConverter {

  @SuppressWarnings("unused") static String footprint = "$Revision$";

  static final SForceValueConverter<Double> ACCESSOR = new DoubleAccessor();

  public Double readDouble(Object dataCache, ColumnMetadata attr, ReadContext ses) {
    SForceValueConverter.XmlTextBuffer value = readElementText(ses.reader, (SForceValueConverter.XmlTextBuffer) dataCache);
    if (value == null) {
      return null;
    }
    String s = value.toString();
    try {
      final double v = Double.parseDouble(s);
      // Both 0.0 and -0.0 compare equal to 0.0d, so either sign is returned as the shared zero
      // value.
      if (v == 0.0d) {
        return ValueFactory.DOUBLE_ZERO;
      }
      return v;
    } catch (NumberFormatException exception) {
      // Logging is optional and never replaces the error: the exception below is thrown whether or
      // not the logger is enabled.
      final RecordLogger log = ses.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), s);
        log.log(Level.FINE, "SfAccessorDouble.toJava", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    }
  }

  @Override
  public Object convertValue(Object jdbcValue, ColumnMetadata attr, ReadContext session) {
    double v = ((Double) jdbcValue).doubleValue();
    jdbcValue = String.valueOf(v);
    // String.valueOf switches to scientific notation for large and small magnitudes; 1.0E10 is
    // rewritten through BigDecimal as 10000000000.
    if (((String) jdbcValue).indexOf('E') != -1) {
      jdbcValue = java.math.BigDecimal.valueOf(v).toPlainString();
    }
    // A result without a decimal point gets .0 appended, so 10000000000 becomes 10000000000.0,
    // while 2.5 stays as it is.
    if (((String) jdbcValue).indexOf('.') == -1) {
      jdbcValue = jdbcValue + ".0";
    }
    return jdbcValue;
  }

  @Override
  public Object convertToTarget(Object value, ColumnMetadata attr, ReadContext session) {
    final double doubleValue = ((Double) value).doubleValue();
    // Only the two infinities are rejected here; every other value, NaN included, is passed to the
    // inherited conversion.
    if (doubleValue == Double.POSITIVE_INFINITY || doubleValue == Double.NEGATIVE_INFINITY) {
      throw ErrorFactory.valueOutOfRange(Double.valueOf(doubleValue));
    }
    return super.convertToTarget(value, attr, session);
  }

  public Double parseDouble(CharSequence value, ColumnMetadata attr, ReadContext session) {
    if (value == null || value.length() < 1) {
      return null;
    }
    try {
      final double v = Double.parseDouble(value.toString());
      if (v == 0.0d) {
        // both 0.0 and -0.0 map to the shared zero value
        return ValueFactory.DOUBLE_ZERO;
      }
      return v;
    } catch (NumberFormatException exception) {
      final RecordLogger log = session.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), value.toString());
        log.log(Level.FINE, "SfAccessorDouble.toJavaFromText", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    } catch (Exception throwable) {
      throw ErrorFactory.create(null, throwable, 458);
    }
  }

  public Double parseBulkDouble(Object jdbcValue, ColumnMetadata attr, ReadContext session) {
    if (jdbcValue == null) {
      return null;
    }
    try {
      // Unlike parseDouble, this has no empty-text shortcut and no zero normalization: an empty
      // string fails to parse, and -0.0 keeps its sign.
      return Double.parseDouble((String) jdbcValue);
    } catch (NumberFormatException exception) {
      final RecordLogger log = session.log;
      if (log.isEnabled()) {
        log.entry();
        log.with(attr.getName(), jdbcValue);
        log.log(Level.FINE, "SfAccessorDouble.toJavaFromBulk", exception);
      }
      throw ErrorFactory.create(null, exception, 458);
    }
  }

  @Override
  public Object rejectValue(Object jdbcValue, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    // Rejected values are parsed the same way as bulk values.
    return parseBulkDouble(jdbcValue, attr, session);
  }

  @Override
  public Object fromCharSequence(CharSequence text, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    return parseDouble(text, attr, session);
  }

  @Override
  public Object parseTextValue(CharSequence text, Object attr, Object session)
      throws ConversionException {
    return parseDouble(text, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object parseBulkValue(Object jdbcValue, Object attr, Object session)
      throws ConversionException {
    return parseBulkDouble(jdbcValue, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object readValue(Object dataCache, Object attr, Object session)
      throws ConversionException {
    return readDouble(dataCache, (ColumnMetadata) attr, (ReadContext) session);
  }
}
