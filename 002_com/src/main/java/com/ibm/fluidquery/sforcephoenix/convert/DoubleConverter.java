package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;

import java.math.BigDecimal;

public class DoubleConverter extends ValueConverter
{
    private static final DoubleConverter INSTANCE = new DoubleConverter();

    private DoubleConverter()
    {
    }

    public static DoubleConverter getInstance()
    {
        return INSTANCE;
    }

    /**
     * Precision and scale are only passed on to the integer converter for the small integer types.
     * The item is cast to DataValue without a check.
     */
    public Double toDouble(Connection2 conn, ColumnInfo col, DataItem item, long precision, int scale)
    {
        DataType itemType = item.getType();
        DataValue dv = (DataValue)item;
        Double ret = null;

        switch (itemType)
        {
            case Integer:
            case SmallInt:
            case TinyInt:
            {
                // A TinyInt may come as hexadecimal text under option bit 2, which IntegerConverter reads.
                Integer i = IntegerConverter.getInstance().toInteger(conn, col, item, precision, scale);
                ret = i == null ? null : Double.valueOf(i);
                break;
            }

            case BigInt:
            {
                long l = ((Long)dv.getValue());
                // Widening a long to double can lose low bits beyond 2^53, and the exact
                // BigDecimal comparison detects it. For example 9007199254740993 becomes
                // 9007199254740992.0, which is reported as truncation and leaves ret null.
                double d = l;
                if (new BigDecimal(d).compareTo(BigDecimal.valueOf(l)) != 0)
                {
                    reportTruncation(col, itemType, DataType.Double, dv.getValue(), d, false);
                }
                else
                {
                    ret = Double.valueOf(d);
                }
                break;
            }

            case Float:
            case Real:
            case Double:
                ret = (Double)dv.getValue();
                break;

            case Decimal:
            case Numeric:
            {
                BigDecimal big = (BigDecimal)dv.getValue();
                // doubleValue yields an infinity when the magnitude exceeds the double range; that
                // case is reported as invalid.
                double d = big.doubleValue();
                if ((d == Double.NEGATIVE_INFINITY) || (d == Double.POSITIVE_INFINITY))
                {
                    reportInvalidValue(col, itemType, DataType.Double, dv.getValue());
                }
                else
                {
                    // A value with no exact double form, such as 0.1, is rejected only in strict
                    // mode; otherwise the nearest double is returned.
                    if ((big.compareTo(new BigDecimal(d)) != 0) && isStrict(conn))
                    {
                        reportTruncation(col, itemType, DataType.Double, dv.getValue(), big, false);
                    }
                    else
                    {
                        ret = d;
                    }
                }
                break;
            }
            case Bit:
            case Boolean:
            {
                // true gives 1.0, and false gives the shared zero constant from ValueFactory.
                ret = ((Boolean)dv.getValue()) ? new Double(1) : ValueFactory.DOUBLE_ZERO;
                break;
            }
            case Char:
            case VarChar:
            case VarCharIgnoreCase:
            case LongVarChar:
            case NVarChar:
            case Clob:
            {
                String value = getString(col, dv);
                if (value != null)
                {
                    int len = value.length();

                    // Strip a trailing 'd' or 'f' suffix.
                    if ((len > 0) && (((value.charAt(len-1)) == 'd') || (value.charAt(len-1) == 'f')))
                    {
                        // Only lowercase suffixes are removed here; for example "2.5f" is parsed
                        // as 2.5.
                        value = value.substring(0, len-1);
                    }

                    try
                    {
                        // parseDouble ignores leading and trailing whitespace and accepts forms
                        // such as "1e3", "NaN" and "Infinity". Other text throws and is reported
                        // with the exception's class name.
                        ret = Double.parseDouble(value);
                    }
                    catch (Exception e)
                    {
                        ret = null;
                        reportConversionError(col, itemType, DataType.Double, dv.getValue(), e.getClass().getSimpleName());
                    }
                }
                break;
            }

            case Row:
            case UDT:
            case Tuple:
            case Set:
            case List:
            case Map:
            case Hierarchy:
            case Date:
            case Time:
            case TimeWithTimeZone:
            case Timestamp:
            case TimestampWithTimeZone:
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
            case VarBinary:
            case LongVarBinary:
            case Binary:
            case Blob:
            case GUID:
            case Raw:
            case JSON:
                // Temporal, interval, binary and structured types have no double form and are
                // reported as unsupported.
                reportUnsupportedConversion(col, itemType, DataType.Double, dv.getValue());
                break;

        }

        // Logs the source item and the result text, or null, under the double tag.
        RecordLogger logger = conn.getLogger();
        if (logger.isEnabled())
        {
            String value = ret == null ? null : ret.toString();
            logger(logger, itemType, dv, item, value, "PxDouble");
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
        return toDouble(connection, info, data, precision, scale);
    }
}
