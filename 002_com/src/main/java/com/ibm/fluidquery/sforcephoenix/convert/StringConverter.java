/*
 * Renders a column value as a String: numbers through toString, character types through the
 * inherited getString, binary types through BinaryCodec.encode, and dates and times through fixed
 * SimpleDateFormat patterns. Interval and composite types are reported as unsupported and give
 * null. After conversion, text longer than a nonzero maxLength is handled according to the
 * StringTruncationMethod session setting. A PxString trace entry is written when the session
 * logger is enabled.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryCodec;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.type.TimeValue;
import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringConverter extends ValueConverter {
  private static final StringConverter instance = new StringConverter();

  public static final String DATE_PATTERN = "yyyy-MM-dd";
  public static final String TIME_PATTERN = "HH:mm:ss.SSS";
  public static final String TIME_TZ_PATTERN = "HH:mm:ss.SSSZ";
  public static final String DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
  public static final String DATETIME_TZ_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  /**
   * SimpleDateFormat keeps mutable state, so these shared instances are used only inside
   * synchronized blocks in formatTime and formatTimestamp. Having no explicit zone, they format in
   * the JVM default time zone.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);
  private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(TIME_PATTERN);
  private static final SimpleDateFormat TIME_TZ_FORMAT = new SimpleDateFormat(TIME_TZ_PATTERN);
  private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat(DATETIME_PATTERN);
  private static final SimpleDateFormat DATETIME_TZ_FORMAT = new SimpleDateFormat(DATETIME_TZ_PATTERN);

  private StringConverter() {}

  public static StringConverter getInstance() { return instance; }

  public String toStringValue(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    DataType type = data.getType();
    // An item that is not a DataValue gives null here. Of the branches below, only the
    // unsupported-type branch and the GUID branch check for that null.
    DataValue value = (data instanceof DataValue) ? ((DataValue) data) : null;
    String strValue = null;

    switch (type) {
    case BigInt:
    case Bit:
    case Boolean:
    case Decimal:
    case Double:
    case Float:
    case Integer:
    case Numeric:
    case Position:
    case Hierarchy:
    case Real:
    case SmallInt:
    case TinyInt:
      // In following case - the data item is the real boxed value
      strValue = value.getValue().toString();
      break;

    case Char:
    case Clob:
    case JSON:
    case LongVarChar:
    case NVarChar:
    case VarChar:
    case VarCharIgnoreCase:
      strValue = getString(info, value);
      break;

    case Binary:
    case Blob:
    case LongVarBinary:
    case VarBinary:
    case Raw:
      BinaryValue binValue = (BinaryValue) value.getValue();
      // Binary types box a BinaryValue, and its bytes are turned into text by BinaryCodec.
      strValue = BinaryCodec.encode(binValue.getBytes());
      break;

    case IntervalDay:
    case IntervalDayToHour:
    case IntervalDayToMinute:
    case IntervalDayToSecond:
    case IntervalHour:
    case IntervalHourToMinute:
    case IntervalHourToSecond:
    case IntervalMinute:
    case IntervalMinuteToSecond:
    case IntervalMonth:
    case IntervalSecond:
    case IntervalYear:
    case IntervalYearToMonth:
    case Row:
    case UDT:
    case Tuple:
    case Set:
    case List:
    case Map:
      // When the item is not a DataValue, its own toString is reported instead of a boxed value.
      reportUnsupportedConversion(info, type, DataType.VarChar, ((value != null) ? value.getValue() : data.toString()));
      break;

    case GUID:
      // A GUID is boxed as a String.
      strValue = ((value != null) ? (String) value.getValue() : null);
      break;

    case Date:
      // In following case - the data item is the real boxed value
      strValue = formatTimestamp(DATE_FORMAT, (TimestampValue) value.getValue());
      break;

    case Time:
      // In following case - the data item is the real boxed value
      strValue = formatTime(TIME_FORMAT, (TimeValue) value.getValue());
      break;

    case TimeWithTimeZone:
      strValue = formatTime(TIME_TZ_FORMAT, (TimeValue) value.getValue());
      break;

    case Timestamp:
      // In following case - the data item is the real boxed value
      strValue = formatTimestamp(DATETIME_FORMAT, (TimestampValue) value.getValue());
      break;

    case TimestampWithTimeZone:
      strValue = formatTimestamp(DATETIME_TZ_FORMAT, (TimestampValue) value.getValue());
      break;

    default:
    }

    // A maxLength of 0 means no limit. A setting value other than 1, 2 or 3 leaves the over-long
    // string unchanged.
    if (strValue != null && maxLength != 0 && strValue.length() > maxLength) {
      // truncation allowed for strings
      switch (session.getSettings().getInt("StringTruncationMethod")) {
      case 1: // drop the value
        // Setting 1 reports the value with the drop flag set to true and returns null.
        reportTruncation(info, type, DataType.VarChar, value.getValue(), strValue, true);
        strValue = null;
        break;

      case 2: // truncate to maxLength
        reportTruncation(info, type, DataType.VarChar, value.getValue(), strValue, false);
        // With maxLength 4, "abcdef" becomes "abcd". The int cast cannot overflow, because
        // maxLength is already below the string's int length.
        strValue = strValue.substring(0, (int)maxLength);
        break;

      case 3: // fail
        reportTruncation(info, type, DataType.VarChar, value.getValue(), strValue, false);
        // Error 9958 carries the actual length and the limit.
        throw ErrorFactory.create(9958,
            new Object[] {Integer.valueOf(strValue.length()), Long.valueOf(maxLength)});
      }
    }

    // TRACE LOG INFO
    RecordLogger logger = session.getLogger();
    if (logger.isEnabled()) {
      logger(logger, type, value, data, strValue, "PxString");
    }

    return strValue;
  }

  private static String formatTime(SimpleDateFormat format, TimeValue time) {
    // Seconds and nanos are merged into epoch milliseconds, so 3 s and 250,000,000 ns give 3,250
    // ms. Anything below a millisecond is dropped.
    long v = (time.getSeconds() * 1000L) + (time.getNanos() / 1000000);
    synchronized (format) {
      return format.format(new Date(v));
    }
  }

  private static String formatTimestamp(SimpleDateFormat format, TimestampValue time) {
    // This uses the same millisecond arithmetic as formatTime. It serves Date values as well,
    // where DATE_FORMAT shows only the day.
    long v = (time.getSeconds() * 1000L) + (time.getNanos() / 1000000);
    synchronized (format) {
      return format.format(new Date(v));
    }
  }

  @Override
  public Object convert(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    return toStringValue(session, info, data, maxLength, scale);
  }

}
