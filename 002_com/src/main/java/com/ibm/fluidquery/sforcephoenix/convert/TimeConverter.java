/*
 * Converts a column value to a TimeValue. BigInt is read as milliseconds, Integer as whole seconds
 * and decimal or floating types as fractional seconds, while text is parsed by TimeValueConverter
 * with the column's format. Time values pass through, and every other listed type is reported as
 * unsupported. If the fractional seconds have more digits than scale allows, the result is
 * floored, rounded half-even or rejected according to the DecimalRoundingMethod setting. A PxTime
 * trace entry is written when the session logger is enabled.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.type.TimeValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.type.TimeValueConverter;

import java.math.RoundingMode;

public class TimeConverter extends ValueConverter {
  private static final TimeConverter instance = new TimeConverter();

  private TimeConverter() {}

  public static TimeConverter getInstance() { return instance; }

  public TimeValue toTime(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    TimeValue result = null;

    DataType type = data.getType();
    DataValue value = (DataValue) data;

    switch (type) {
    case BigInt:
    {
      // The long is read as milliseconds. For example, 5,250 gives 5 s and 250,000,000 ns. A
      // negative value takes the second before, so -1,500 gives -2 s and 500,000,000 ns.
      long longValue = (Long) value.getValue();
      // floorDiv and floorMod keep the nanosecond part within 0 to 999,999,999 even for negative
      // input. The seconds are then cast to int.
      result = ValueFactory.createTime(
          (int) Math.floorDiv(longValue, 1000L),
          (int) Math.floorMod(longValue, 1000L) * 1000000,
          getTimeZone(session));
    }
    break;

    case Bit:
    case Boolean:
    case Binary:
    case Blob:
    case GUID:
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
    case JSON:
    case LongVarBinary:
    case Map:
    case Raw:
    case Row:
    case Set:
    case List:
    case Position:
    case Hierarchy:
    case SmallInt:
    case TinyInt:
    case Date:
    case Timestamp:
    case TimestampWithTimeZone:
    case VarBinary:
    case Tuple:
    case UDT:
      reportUnsupportedConversion(info, type, DataType.Time, value.getValue());
      break;

    case Char:
    case Clob:
    case NVarChar:
    case LongVarChar:
    case VarChar:
    case VarCharIgnoreCase:
      String strValue = getString(info, value);
      // Null or empty text gives null without any report.
      if (!StringUtils.isEmpty(strValue)) {
        // A SQL literal such as time'10:15:00' is unwrapped to 10:15:00 before parsing. The prefix
        // is five characters long.
        if (strValue.startsWith("time'") && strValue.charAt(strValue.length() - 1) == '\'') {
          strValue = strValue.substring(5, strValue.length() - 1);
        }

        try {
          String tz = null;
          boolean strict = false;

          // Without column info, the text is read in the SQL default form (no pattern).
          if (info != null) {
            // The field's format string is passed to the parser as its second argument, and
            // isNullOnError is passed as the strict flag.
            FieldContext ctx = (FieldContext)info.getField();
            tz = ctx.getFormat();
            strict = ctx.isNullOnError();
          }

          result = TimeValueConverter.parseWithFormat(strValue, tz, strict);
        } catch (Exception e) {
          result = null;
          // Any exception during parsing is reported by its class name and gives null.
          reportConversionError(info, type, DataType.Time, value.getValue(), e.getClass().getSimpleName());
        }
      }
      break;

    case Time:
    case TimeWithTimeZone:
      result = (TimeValue) value.getValue();
      break;

    case Integer:
      // An Integer is taken as whole seconds with zero nanoseconds, so 90 gives 90 s.
      result = ValueFactory.createTime(((Integer) value.getValue()).intValue(), 0, getTimeZone(session));
      break;

    case Decimal:
    case Numeric:
    case Double:
    case Float:
    case Real:
    {
      Double r = null;
      try {
        // Parsing via toString lets BigDecimal and Double values share one path. The value is read
        // as seconds, so 1.5 gives 1 s and 500,000,000 ns, and -1.5 gives -2 s and 500,000,000 ns.
        // Any exception is reported and gives null.
        r = Double.parseDouble(value.getValue().toString());
        // The value is scaled to nanoseconds and rounded only once, so 1.0000000004 becomes
        // 1,000,000,000 ns, which is 1 s and 0 ns.
        result = ValueFactory.createTime((int) Math.floorDiv(Math.round(r * 1000000000L), 1000000000L),
                                      (int) Math.floorMod(Math.round(r * 1000000000L), 1000000000L),
                                      getTimeZone(session));
      } catch (Exception e) {
        result = null;
        String strval = e.getClass().getSimpleName();
        reportConversionError(info, type, DataType.Time, value.getValue(), strval);
      }
    }
    break;
    default:
    }

    if (result != null) {
      int nanos = result.getNanos();
      int digits = getNanosPrecision(nanos);

      // the fraction has more digits than the requested scale allows
      if (!(scale < 0 || digits <= scale)) {
        int rounding = session.getSettings().getInt("DecimalRoundingMethod");

        // truncate the extra digits based on the rounding method
        int secondsValue = (int) result.getSeconds();
        // The seconds and the zone offset are kept, so the rebuilt value differs only in its
        // nanoseconds, plus one second on a carry.
        int tzOffset = result.getZoneOffset();

        switch (rounding) {
        case 2: // truncate
        {
          // FLOOR drops the extra digits, and the rebuilt value is reported as a truncation.
          nanos = roundNanos(scale, secondsValue, nanos, RoundingMode.FLOOR);
          result = ValueFactory.createTime(secondsValue, nanos, tzOffset);
          reportTruncation(info, type, DataType.Time, value.getValue(), result, false);
        }
        break;

        case 1: // round to nearest
        {
          nanos = roundNanos(scale, secondsValue, nanos, RoundingMode.HALF_EVEN);
          // Check for the special case where we need to increase the seconds
          if (nanos >= 1000000000) {
            nanos -= 1000000000;
            secondsValue++;
          }

          result = ValueFactory.createTime(secondsValue, nanos, tzOffset);
          reportTruncation(info, type, DataType.Time, value.getValue(), result, false);
        }
        break;

        case 3: // fail
          // Error 9968 names the Time type and the scale. A rounding setting other than 1, 2 or 3
          // leaves the value unchanged.
          throw ErrorFactory.create(9968, new Object[] {"Time", Integer.valueOf(scale)});
        }
      }
    }

    // TRACE LOG INFO
    RecordLogger logger = session.getLogger();
    if (logger.isEnabled()) {
      logger(logger, type, value, data, (result == null) ? null : result.toString(),
          "PxTime");
    }

    return result;
  }

  @Override
  public Object convert(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    return toTime(session, info, data, maxLength, scale);
  }
}
