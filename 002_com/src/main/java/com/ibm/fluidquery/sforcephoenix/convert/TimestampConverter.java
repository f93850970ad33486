/*
 * Turns a column value of many source types into a TimestampValue, then limits its fractional
 * seconds to the requested scale. Text is unwrapped from datetime'…' and dateTimeOffset'…'
 * literals, and is then either read as a number or parsed with the column's date format. Integer
 * and decimal values are scaled by the connection's TimestampFactor setting, and date and
 * timestamp values pass through. When the nanoseconds have more digits than scale allows,
 * DecimalRoundingMethod chooses between an error, floor and half-even rounding. Conversion
 * failures are reported and yield null, and the result is logged when the connection logger is
 * enabled.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.type.DateFormatCache;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.regex.Pattern;

public class TimestampConverter extends ValueConverter
{
  private static final TimestampConverter INSTANCE = new TimestampConverter();

  /**
   * Matches plain and exponent decimals such as "12", "-3.5" or "1.2e3", which are read as seconds
   * rather than as date text.
   */
  private static final Pattern NUMERIC_PATTERN = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+([eE][+-]?[0-9]+)?");
  private static final BigDecimal NANOS_SCALE = new BigDecimal(1000000000);
  /**
   * Divisor that keeps scale digits of nanoseconds, at index scale-1: scale 3 uses 1000000, so
   * 123456789 ns becomes 123000000.
   */
  private static final int[] TRUNCATE_FACTORS = { 100000000, 10000000, 1000000, 100000, 10000, 1000, 100, 10 };

  private TimestampConverter()
  {
  }

  public static TimestampConverter getInstance()
  {
    return INSTANCE;
  }

  public TimestampValue convertTimestamp(Connection2 conn, ColumnInfo columnInfo, DataItem field, long maxLength, int scale)
  {
    DataType fieldType = field.getType();
    DataValue fieldValue = (DataValue) field;
    TimestampValue retVal = null;
    switch (fieldType) {
      case Char:
      case Clob:
      case LongVarChar:
      case NVarChar:
      case VarChar:
      case VarCharIgnoreCase:
        String val = getString(columnInfo, fieldValue);
        // Null or empty text yields null with no error report.
        if (!(StringUtils.isNullOrEmpty(val))) {
          // strip datetime'...' and dateTimeOffset'...' wrappers
          if (val.length() > 0 && val.charAt(val.length() - 1) == '\'') {
            if (val.startsWith("datetime'")) {
              val = val.substring(9, val.length() - 1);
            }
            else if (val.startsWith("dateTimeOffset'")) {
              val = val.substring(15, val.length() - 1);
            }
          }
          else if (NUMERIC_PATTERN.matcher(val).matches()) {
            retVal = fromDecimalString(columnInfo, fieldType, val, scale, conn.getSettings().getLong("TimestampFactor").longValue());
            break;
          }
          try {
            String fmt = null;
            boolean isJDBCFmt = false;
            // Without column info, null is passed as the format and the JDBC flag stays false.
            if (columnInfo != null) {
              FieldContext fc = (FieldContext) columnInfo.getField();
              fmt = fc.getDateFormat();
              isJDBCFmt = fc.isJdbcFormat();
            }
            retVal = DateFormatCache.parse(val, Types.TIMESTAMP, fmt, isJDBCFmt);
          }
          catch (Exception e) {
            retVal = null;
            reportConversionError(columnInfo, fieldType, DataType.Timestamp, fieldValue.getValue(), e.getClass().getSimpleName());
          }
        }
        break;
      case BigInt:
        // After the factor the value is read as milliseconds: 1500 gives 1 s and 500000000 ns, and
        // floor division makes -1500 give -2 s and 500000000 ns.
        long ts = applyTimestampFactor(conn, ((Long)fieldValue.getValue()).longValue());
        retVal = ValueFactory.createTimestamp(Math.floorDiv(ts, 1000L), (int)Math.floorMod(ts, 1000L) * 1000000, getTimeZone(conn));
        break;
      case Integer:
        // Integer values are taken as whole seconds after the factor, with no fraction.
        retVal = ValueFactory.createTimestamp(applyTimestampFactor(conn, ((Integer)fieldValue.getValue()).intValue()), 0, getTimeZone(conn));
        break;
      case Row:
      case UDT:
      case Tuple:
      case Set:
      case List:
      case Map:
      case Binary:
      case Blob:
      case LongVarBinary:
      case VarBinary:
      case GUID:
      case JSON:
      case Raw:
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
      case Position:
      case Hierarchy:
      case Bit:
      case Boolean:
      case Time:
      case TimeWithTimeZone:
      case SmallInt:
      case TinyInt:
        reportUnsupportedConversion(columnInfo, fieldType, DataType.Timestamp, fieldValue.getValue());
        break;

      case Double:
      case Float:
      case Decimal:
      case Real:
      case Numeric:
        long factor = conn.getSettings().getLong("TimestampFactor").longValue();
        retVal = fromDecimalString(columnInfo, fieldType, fieldValue.getValue().toString(), scale, factor);
        break;

      case Date:
        // Date and timestamp fields must already hold a TimestampValue, which is returned as is
        // before the scale check.
        retVal = (TimestampValue)fieldValue.getValue();
        break;
      case Timestamp:
      case TimestampWithTimeZone:
        retVal = (TimestampValue)fieldValue.getValue();
        break;
      default:
        break;
    }
    if (retVal != null) {
      int nanos = retVal.getNanos();
      int precision = getNanosPrecision(nanos);
      // A negative scale skips the limit, as does a value whose nanosecond digits already fit.
      if (scale >= 0 && precision > scale) {
        int roundMode = conn.getSettings().getInteger("DecimalRoundingMethod").intValue();
        long seconds = retVal.getSeconds();
        int offsetSeconds = retVal.getOffset();
        switch (roundMode) {

          case 3:
            // Method 3 refuses to drop digits and throws error 9968 with the type name and scale.
            throw ErrorFactory.create(9968, new Object[] { DataType.Timestamp.toString(), Integer.valueOf(scale) });

          case 2:
            nanos = roundNanos(scale, seconds, nanos, RoundingMode.FLOOR);
            retVal = ValueFactory.createTimestamp(seconds, nanos, offsetSeconds);
            reportTruncation(columnInfo, fieldType, DataType.Timestamp, fieldValue.getValue(), retVal, false);
            break;
          case 1:
            nanos = roundNanos(scale, seconds, nanos, RoundingMode.HALF_EVEN);
            // If rounding reaches 1000000000 ns or more, for example 999999999 rounded up, the
            // excess is carried into seconds so nanos stay below one second.
            if (nanos >= 1000000000) {
              nanos -= 1000000000;
              seconds++;
            }
            retVal = ValueFactory.createTimestamp(seconds, nanos, offsetSeconds);
            reportTruncation(columnInfo, fieldType, DataType.Timestamp, fieldValue.getValue(), retVal, false);
            break;
          default:
            break;

        }
      }
    }
    RecordLogger logger = conn.getLogger();
    if (logger.isEnabled()) logger(logger, fieldType, fieldValue, field, (retVal == null) ? null : retVal.toString(), "PxTimestamp");
    return retVal;
  }

  // a negative factor divides the value, a positive one multiplies it
  private long applyTimestampFactor(Connection2 conn, long tsValue)
  {
    long factor = conn.getSettings().getLong("TimestampFactor").longValue();
    // Factors -1, 0 and 1 leave the value unchanged. Factor 1000 turns 5 into 5000, and -1000
    // turns 5999 into 5 because long division truncates.
    if (factor < -1L)
      tsValue /= -factor;
    else if (factor > 1L) {
      tsValue *= factor;
    }
    return tsValue;
  }

  /**
   * Reads a decimal string as seconds plus a fraction and applies the factor as
   * applyTimestampFactor does, but on BigDecimal, dividing to nine places and rounding down. The
   * fraction is then truncated to scale digits, and any parse or arithmetic error is reported and
   * returns null.
   */
  private TimestampValue fromDecimalString(ColumnInfo columnInfo, DataType fieldType, String s, int scale, long factor)
  {
    try {
      BigDecimal bd = new BigDecimal(s);
      if (factor < -1L || factor > 1L) {
        if (factor < 0L)
          bd = bd.divide(BigDecimal.valueOf(-factor), 9, RoundingMode.DOWN);
        else
          bd = bd.multiply(BigDecimal.valueOf(factor));
      }
      long seconds = bd.longValue();
      int nanos = bd.subtract(BigDecimal.valueOf(seconds)).multiply(NANOS_SCALE).intValue();
      // longValue truncates toward zero, so a negative fraction needs this fix: -1.5 first gives
      // -1 s and -500000000 ns, which becomes -2 s and 500000000 ns.
      if (nanos < 0) {
        nanos += 1000000000;
        seconds -= 1L;
      }
      // Scale 0 drops the fraction and 1 to 8 truncate to that many digits without rounding. Any
      // other scale keeps all nine digits.
      switch (scale)
      {
      case 0:
        nanos = 0;
        break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        nanos = nanos / TRUNCATE_FACTORS[(scale - 1)] * TRUNCATE_FACTORS[(scale - 1)];
      }

      // The result always carries a zero offset.
      return ValueFactory.createTimestamp(seconds, nanos, 0);
    }
    catch (Exception e)
    {
      reportConversionError(columnInfo, fieldType, DataType.Timestamp, s, e.getClass().getSimpleName());
      return null;
    }
  }

  @Override
  public Object convert(Connection2 conn, ColumnInfo columnInfo, DataItem field, long maxLength, int scale)
  {
    return convertTimestamp(conn, columnInfo, field, maxLength, scale);
  }
}
