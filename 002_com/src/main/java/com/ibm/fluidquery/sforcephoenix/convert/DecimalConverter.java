/*
 * Converts one data item into a BigDecimal, then fits it to the requested precision and scale.
 * toDecimal first maps the source type to a BigDecimal: booleans become 0 or 1, integers go
 * through the integer converter, doubles may use a 34-digit context, and text loses an 'm' suffix.
 * In strict mode, a value whose precision is too large is then reported and dropped. Next the
 * scale is padded, or rounded by the connection's DecimalRoundingMethod setting. Method 3 throws
 * on any rounding that changes the value. The final value is logged when logging is enabled.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DecimalConverter extends ValueConverter
{
    private static final DecimalConverter INSTANCE = new DecimalConverter();

    private DecimalConverter()
    {
    }

    public static DecimalConverter getInstance()
    {
        return INSTANCE;
    }

    /**
     * A precision equal to this value makes double sources use a 34-digit context and suppresses
     * scale padding.
     */
    private final int MAX_PRECISION = 68;
    /**
     * A scale equal to this value has the same two effects as precision MAX_PRECISION: a 34-digit
     * context for doubles and no scale padding.
     */
    private final int DOUBLE_PRECISION_LIMIT = 34;

    public BigDecimal toDecimal(Connection2 conn, ColumnInfo col, DataItem item, long precision, int scale)
    {
        DataType itemType = item.getType();
        DataValue dv = (DataValue)item;
        BigDecimal ret = null;
        // Read once up front; it decides later whether an over-precision value is dropped.
        boolean strict = isStrict(conn);

        switch (itemType)
        {
            case Bit:
            case Boolean:
                // Bit and Boolean items both carry a Boolean here; true maps to 1 and false to 0.
                ret = (Boolean)dv.getValue() ? BigDecimal.ONE : BigDecimal.ZERO;
                break;

            case Integer:
            case TinyInt:
            case SmallInt:
            {
                // A TinyInt may come as hexadecimal text under option bit 2, which IntegerConverter reads.
                Integer i = IntegerConverter.getInstance().toInteger(conn, col, item, precision, scale);
                ret = i == null ? null : new BigDecimal(i);
                break;
            }

            case BigInt:
                ret = new BigDecimal((Long)dv.getValue());
                break;

            case Float:
            case Real:
            case Double:
            {
                if ((precision == MAX_PRECISION) || (scale == DOUBLE_PRECISION_LIMIT))
                {
                    // DECIMAL128 rounds the double's exact binary value to 34 significant digits.
                    // For example 0.1 becomes 0.1000000000000000055511151231257827 rather than the
                    // 55-digit full expansion.
                    ret = new BigDecimal((Double)dv.getValue(), MathContext.DECIMAL128);
                }
                else
                {
                    // The plain constructor keeps every digit of the double's binary value, so the
                    // precision and scale steps below see that full expansion.
                    ret = new BigDecimal((Double)dv.getValue());
                }
                break;
            }
            case Decimal:
            case Numeric:
            {
                // Already a BigDecimal, so it goes unchanged to the precision and scale steps.
                ret = (BigDecimal)dv.getValue();
                break;
            }
            case VarBinary:
            case LongVarBinary:
            case Binary:
            case Blob:
            {
                reportUnsupportedConversion(col, itemType, DataType.Decimal, dv.getValue());
                break;
            }
            case Char:
            case VarChar:
            case VarCharIgnoreCase:
            case LongVarChar:
            case NVarChar:
            case Clob:
            {
                String data = getString(col, dv);
                if (data != null)
                {
                    int len = data.length();

                    // Strip a trailing 'm' or 'M' suffix, which BigDecimal does not accept.
                    if ((len > 0) && (((data.charAt(len-1)) == 'm') || (data.charAt(len-1) == 'M')))
                    {
                        data = data.substring(0, len-1);
                    }

                    try
                    {
                        // For example "12.5M" parses as 12.5 and "1.5E3" is accepted. Text with
                        // surrounding spaces or letters fails here and is reported with the
                        // exception message, leaving ret null.
                        ret = new BigDecimal(data);
                    }
                    catch (NumberFormatException e)
                    {
                        reportConversionError(col, itemType, DataType.Decimal, dv.getValue(), e.getMessage());
                    }
                }
                break;
            }

            case Date:
            case Time:
            case TimeWithTimeZone:
            case Timestamp:
            case TimestampWithTimeZone:
            case GUID:
            case Row:
            case UDT:
            case Tuple:
            case Set:
            case List:
            case Map:
            case Hierarchy:
            case JSON:
            case Raw:
            case IntervalYearToMonth:
            case IntervalMonth:
            case IntervalYear:
            case IntervalDayToHour:
            case IntervalDay:
            case IntervalHourToMinute:
            case IntervalHour:
            case IntervalDayToMinute:
            case IntervalHourToSecond:
            case IntervalMinuteToSecond:
            case IntervalDayToSecond:
            case IntervalSecond:
            case IntervalMinute:
            case Position:
                reportUnsupportedConversion(col, itemType, DataType.Decimal, dv.getValue());
                break;
        }

        // In strict mode, reject values that exceed the requested precision
        if ((ret != null) && (precision > 0) && (ret.precision() > precision))
        {
            // Outside strict mode an over-precision value is kept. For example 12345 with
            // precision 3 has precision 5; it is reported and set to null only when strict.
            if (strict)
            {
                reportTruncation(col, itemType, DataType.Decimal, dv.getValue(), ret, true);
                ret = null;
            }
        }
        // A negative scale skips all scale adjustment.
        if ((ret != null) && (scale >= 0))
        {
            // Adding trailing zeros is exact, so setScale needs no rounding mode; for example 1.5
            // at scale 3 becomes 1.500. Padding is skipped when precision is MAX_PRECISION or
            // scale is DOUBLE_PRECISION_LIMIT.
            if ((ret.scale() < scale) && ((precision != MAX_PRECISION) && (scale != DOUBLE_PRECISION_LIMIT)))
            {
                ret = ret.setScale(scale);
            }
            else if (ret.scale() > scale)
            {
                // A setting other than 1, 2 or 3 leaves the extra fraction digits in place.
                switch (conn.getSettings().getInt("DecimalRoundingMethod"))
                {
                    case 1: // round half to even
                    {
                        // Under HALF_EVEN, 2.345 at scale 2 becomes 2.34 and 2.355 becomes 2.36. A
                        // change in value is reported, but the rounded value is still used.
                        BigDecimal rounded = ret.setScale(scale, RoundingMode.HALF_EVEN);
                        if (rounded.compareTo(ret) != 0)
                        {
                            reportTruncation(col, itemType, DataType.Decimal, dv.getValue(), rounded, false);
                        }
                        ret = rounded;
                        break;
                    }

                    case 2: // round toward negative infinity to the specified decimal places
                    {
                        // FLOOR always moves toward negative infinity, so -1.231 at scale 2
                        // becomes -1.24 while 1.239 becomes 1.23.
                        BigDecimal rounded = ret.setScale(scale, RoundingMode.FLOOR);
                        if (rounded.compareTo(ret) != 0)
                        {
                            reportTruncation(col, itemType, DataType.Decimal, dv.getValue(), rounded, false);
                        }
                        ret = rounded;
                        break;
                    }

                    case 3: // throw exception for all truncations
                    {
                        // Rounding that changes nothing is accepted, such as 1.500 to scale 1. Any
                        // change in value throws error 9959, with the precision and scale as
                        // arguments.
                        BigDecimal rounded = ret.setScale(scale, RoundingMode.HALF_EVEN);
                        if (rounded.compareTo(ret) != 0)
                        {
                            throw ErrorFactory.create(9959, new Object[]{Long.valueOf(precision), Integer.valueOf(scale)});
                        }
                        ret = rounded;
                        break;
                    }
                }
            }
        }

        RecordLogger logger = conn.getLogger();
        if (logger.isEnabled())
        {
            // toPlainString keeps exponent notation out of the logged value.
            String value = ret == null ? null : ret.toPlainString();
            logger(logger, itemType, dv, item, value, "PxDecimal");
        }
        return ret;
    }

    @Override
    public Object convert(Connection2 connection,
                          ColumnInfo info,
                          DataItem data,
                          long precision,
                          int scale)
    {
        return toDecimal(connection, info, data, precision, scale);
    }
}
