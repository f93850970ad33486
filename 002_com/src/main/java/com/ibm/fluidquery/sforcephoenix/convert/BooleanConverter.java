/*
 * Converts one data item of any supported source type into a Boolean, returning null when the
 * value cannot be mapped. The generic convert entry forwards to toBoolean. toBoolean switches on
 * the item's declared type, casts the stored value to the matching Java form and accepts only
 * values equal to one or zero, or a small set of literal words for text. Other values go to the
 * inherited reporting helpers instead of producing a result. Unless a text match returns early,
 * the outcome is then logged when the connection's logger is enabled. One shared instance is
 * handed out by getInstance.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;

import java.math.BigDecimal;

public class BooleanConverter extends ValueConverter
{
    /**
     * One shared instance serves every caller; the converter keeps no per-call state in fields.
     */
    private static final BooleanConverter INSTANCE = new BooleanConverter();

    /**
     * Private, so callers can obtain the converter only through getInstance.
     */
    private BooleanConverter()
    {
    }

    public static BooleanConverter getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns TRUE, FALSE or null. Precision and scale are used only when the item is a small
     * integer type, where they are passed on to the integer converter. The item is cast to
     * DataValue without a check, so it must be one.
     */
    public Boolean toBoolean(Connection2 conn, ColumnInfo col, DataItem item, long precision, int scale)
    {
        DataType itemType = item.getType();
        DataValue dv = (DataValue)item;
        Boolean ret = null;

        switch (itemType)
        {
            case Boolean:
                ret = (Boolean)dv.getValue();
                break;

            case Bit:
            case Binary:
            case VarBinary:
            case LongVarBinary:
            case Blob:
            {
                // Binary-like values must be exactly one byte holding 0 or 1. For example {1}
                // gives TRUE, {0,1} is reported as a truncation, and {} or {2} is reported as
                // invalid, each leaving ret null.
                byte[] bytes = ((BinaryValue)dv.getValue()).getBytes();
                if (bytes.length > 1)
                {
                    reportTruncation(col, itemType, DataType.Boolean, dv.getValue(), bytes, false);
                }
                else if (bytes.length == 0)
                {
                    reportInvalidValue(col, itemType, DataType.Boolean, dv.getValue());
                }
                else if (bytes[0] == (byte)1)
                {
                    ret = Boolean.TRUE;
                }
                else if (bytes[0] == (byte)0)
                {
                    ret = Boolean.FALSE;
                }
                else
                {
                    reportInvalidValue(col, itemType, DataType.Boolean, dv.getValue());
                }
                break;
            }
            case TinyInt:
            case SmallInt:
            case Integer:
            {
                // A TinyInt may come as hexadecimal text under option bit 2, which IntegerConverter reads.
                Integer i = IntegerConverter.getInstance().toInteger(conn, col, item, precision, scale);
                // A null from the integer converter leaves ret null and skips the range check, so
                // no second report is made here.
                if (i == null)
                {
                    break;
                }
                if (i == 1)
                {
                    ret = Boolean.TRUE;
                }
                else if (i == 0)
                {
                    ret = Boolean.FALSE;
                }
                else
                {
                    reportInvalidValue(col, itemType, DataType.Boolean, dv.getValue());
                }
                break;
            }
            case BigInt:
            {
                // The stored value is unboxed from Long and compared numerically: 1 gives TRUE, 0
                // gives FALSE, and 2 or -1 is reported as invalid.
                long l = (Long)dv.getValue();
                if (l == 1)
                {
                    ret = Boolean.TRUE;
                }
                else if (l == 0)
                {
                    ret = Boolean.FALSE;
                }
                else
                {
                    reportInvalidValue(col, itemType, DataType.Boolean, dv.getValue());
                }
                break;
            }
            case Float:
            case Real:
            case Double:
            {
                // The floating comparison is exact. 1.0 and 0.0 map to booleans, and -0.0 also
                // counts as 0 under ==, while 0.9999 is reported as invalid.
                double d = (Double)dv.getValue();
                if (d == 1)
                {
                    ret = Boolean.TRUE;
                }
                else if (d == 0)
                {
                    ret = Boolean.FALSE;
                }
                else
                {
                    reportInvalidValue(col, itemType, DataType.Boolean, dv.getValue());
                }
                break;
            }
            case Decimal:
            case Numeric:
            {
                // compareTo ignores scale, so 1.00 matches ONE and 0.000 matches ZERO, which
                // equals() would treat as different.
                BigDecimal big = (BigDecimal)dv.getValue();
                if (big.compareTo(BigDecimal.ONE) == 0)
                {
                    ret = Boolean.TRUE;
                }
                else if (big.compareTo(BigDecimal.ZERO) == 0)
                {
                    ret = Boolean.FALSE;
                }
                else
                {
                    reportInvalidValue(col, itemType, DataType.Boolean, dv.getValue());
                }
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
                    // Trimming and upper-casing make the match tolerant of case and surrounding
                    // spaces; for example " t " becomes "T" and yields TRUE.
                    value = value.trim().toUpperCase();
                    // Each match returns at once, so a matched text value skips the logging step
                    // at the end of the method.
                    if (value.equals("TRUE")) { return Boolean.TRUE; }
                    if (value.equals("FALSE")) { return Boolean.FALSE; }
                    if (value.equals("T")) { return Boolean.TRUE; }
                    if (value.equals("F")) { return Boolean.FALSE; }
                    if (value.equals("1")) { return Boolean.TRUE; }
                    if (value.equals("0")) { return Boolean.FALSE; }
                }
                // Text that matches none of the six forms, such as "yes", falls through with ret
                // null and no report.
                break;
            }

            // Structured, temporal, interval and other non-scalar types have no boolean form and
            // are reported as unsupported.
            case Row:
            case UDT:
            case Tuple:
            case Set:
            case List:
            case Map:
            case Hierarchy:
            case GUID:
            case Raw:
            case JSON:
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
                reportUnsupportedConversion(col, itemType, DataType.Boolean, dv.getValue());
                break;
        }

        // Logs the source type, the original item and the result as text, or null when nothing was
        // produced, under the target tag.
        RecordLogger logger = conn.getLogger();
        if (logger.isEnabled())
        {
            String value = ret == null ? null : ret.toString();
            logger(logger, itemType, dv, item, value, "PxBoolean");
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
        return toBoolean(connection, info, data, precision, scale);
    }
}
