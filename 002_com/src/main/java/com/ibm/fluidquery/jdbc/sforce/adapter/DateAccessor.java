/*
 * Converts date column values between TimestampValue objects and several text forms, each input
 * format having its own parser. readValue parses element text from the context's XML stream with
 * DateParser, parseTextValue and fromCharSequence read the MM/dd/yyyy pattern, and parseBulkValue
 * and rejectValue read fixed-position yyyy-mm-dd text. For output, formatValue and convertValue
 * render year-month-day from local calendar fields, convertToString wraps that text in a DATEVALUE
 * call, and toReportParameterText uses the session's own date format. Several steps shift an
 * instant by the default zone's offset before reading or formatting it, so the results depend on
 * the JVM's default time zone.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.type.DateFormatter;
import com.ibm.fluidquery.sforcephoenix.api.type.NumberText;
import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.sql.DateParser;
import com.ibm.fluidquery.sforcephoenix.sql.types.EpochTimestamp;

/**
 * Accessors that write/read SForce xml or csv format to/from Java types.
 *
 */
class DateAccessor extends SForceValueConverter {

  @SuppressWarnings("unused") static String footprint = "$Revision$";

  static final SForceValueConverter<TimestampValue> ACCESSOR = new DateAccessor();

  public TimestampValue readDate(Object dataCache, ColumnMetadata attr, ReadContext ses) {
    SForceValueConverter.XmlTextBuffer value = readElementText(ses.reader, (SForceValueConverter.XmlTextBuffer) dataCache);
    if (value == null) {
      return null;
    }
    // The element text is parsed to epoch milliseconds and wrapped as an EpochTimestamp without
    // any zone adjustment.
    long milliseconds = DateParser.parseMillis(value.toString());
    return new EpochTimestamp(milliseconds);
  }

  @Override
  public Object convertToTarget(Object value, ColumnMetadata col, ReadContext ses) {
    TimestampValue dt = (TimestampValue) value;
    // Adds the value's offset seconds to its epoch seconds before scaling to milliseconds, so ts
    // is the instant shifted by that offset.
    final long ts = 1000l * (dt.getEpochSeconds() + dt.getOffsetSeconds());
    // Calculate the value to subtract from the initial date as follows
    int si = TimeZone.getDefault().getOffset(ts);
    // Subtracting the default zone's offset at ts moves the instant by the local offset before it
    // is formatted, so a zone of UTC+2 gives an offset of 7,200,000 ms and a Date two hours
    // earlier than ts.
    value = DateFormatter.format((java.util.Date) new Date(ts - si));
    return super.convertToTarget(value, col, ses);
  }

  public String formatDate(TimestampValue value, ColumnMetadata attr, ReadContext session) {
    long milliseconds = value.getEpochSeconds() * 1000l;
    Calendar calendar = Calendar.getInstance();
    // Shifting by the negative zone offset makes the local calendar fields equal the UTC fields of
    // the original instant: epoch 0 in a UTC-5 zone has an offset of -18,000,000, so the calendar
    // is set to 18,000,000 ms, which reads as local midnight on the UTC day of epoch 0.
    calendar.setTimeInMillis(milliseconds - calendar.getTimeZone().getOffset(milliseconds));
    String year = NumberText.pad(calendar.get(Calendar.YEAR), 10, 4);
    // Calendar months start at 0, so 1 is added before padding to two digits.
    String month = NumberText.pad(calendar.get(Calendar.MONTH) + 1, 10, 2);
    String day = NumberText.pad(calendar.get(Calendar.DAY_OF_MONTH), 10, 2);
    return year + '-' + month + '-' + day;
  }

  @Override
  public String convertToString(Object value, ColumnMetadata attr, ReadContext session) {
    value = (String) convertValue(value, attr, session);
    // The yyyy-mm-dd text from convertValue is wrapped in a DATEVALUE function call with the date
    // quoted.
    return "DATEVALUE('" + value + "')";
  }

  @Override
  public Object convertValue(Object value, ColumnMetadata attr, ReadContext session) {
    return formatDate((TimestampValue) value, attr, session);
  }

  @Override
  public String toReportParameterText(Object value, ColumnMetadata attr, ReadContext session) {
    long milliseconds = 1000l * ((TimestampValue) value).getEpochSeconds();
    java.sql.Date date = new java.sql.Date(milliseconds);
    // Only whole epoch seconds are used, and the text comes from the date format the owning
    // session supplies.
    return session.owner.getDateFormat().format(date);
  }

  public TimestampValue parseDate(CharSequence value, ColumnMetadata attr, ReadContext session) {
    if (value == null || value.length() < 1) {
      return null;
    }
    // A new SimpleDateFormat is built on each call, and it parses in the default time zone with
    // the default lenient setting.
    DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    java.util.Date parsed;
    try {
      parsed = sdf.parse(value.toString());
    } catch (ParseException cause) {
      // Text that does not match the pattern becomes a conversion error carrying the
      // ParseException as its cause.
      throw ErrorFactory.create(null, cause, 458);
    }
    // Integer division drops the milliseconds, and the offset part is always 0.
    return ValueFactory.timestamp(parsed.getTime() / 1000l, 0);
  }

  public TimestampValue parseIsoDate(Object jdbcValue, ColumnMetadata attr, ReadContext session) {
    if (jdbcValue == null) {
      return null;
    }
    String date = (String) jdbcValue;
    // Reads fixed positions without checking them: digits 0 to 3 are the year, 5 and 6 the month
    // and 8 and 9 the day, and subtracting 48 turns each digit character into its value, so '7'
    // gives 7; the separator characters at positions 4 and 7 are never looked at.
    int year = (date.charAt(0) - 48) * 1000 + (date.charAt(1) - 48) * 100
        + (date.charAt(2) - 48) * 10 + (date.charAt(3) - 48);
    int month = (date.charAt(5) - 48) * 10 + (date.charAt(6) - 48);
    int day = (date.charAt(8) - 48) * 10 + (date.charAt(9) - 48);

    Calendar calendar =
        Calendar.getInstance(StringUtils.DEFAULT_TIME_ZONE);

    // Calendar months are zero-based, hence month - 1, and the time of day is set to midnight in
    // StringUtils.DEFAULT_TIME_ZONE.
    calendar.set(year, month - 1, day, 0, 0, 0);
    // set(year, month, day, hour, minute, second) leaves the milliseconds of the current time in
    // place, so they must be cleared or the result would carry a random sub-second part.
    calendar.set(Calendar.MILLISECOND, 0);
    return ValueFactory.timestampFromMillis(calendar.getTimeInMillis());
  }

  @Override
  public Object rejectValue(Object jdbcValue, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    // Rejected values use the same yyyy-mm-dd parser as bulk values.
    return parseIsoDate(jdbcValue, attr, session);
  }

  @Override
  public Object fromCharSequence(CharSequence text, ColumnMetadata attr, ReadContext session)
      throws ConversionException {
    return parseDate(text, attr, session);
  }

  @Override
  public Object parseTextValue(CharSequence text, Object attr, Object session)
      throws ConversionException {
    return parseDate(text, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object parseBulkValue(Object jdbcValue, Object attr, Object session)
      throws ConversionException {
    return parseIsoDate(jdbcValue, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public String formatValue(Object value, Object attr, Object session)
      throws ConversionException {
    return formatDate((TimestampValue) value, (ColumnMetadata) attr, (ReadContext) session);
  }

  @Override
  public Object readValue(Object dataCache, Object attr, Object session)
      throws ConversionException {
    return readDate(dataCache, (ColumnMetadata) attr, (ReadContext) session);
  }
}
