/*
 * Converts one data item into a date held as a TimestampValue, returning null when conversion
 * fails or the type has no date meaning. Text is parsed through the shared date-format cache,
 * using the column's configured format when column metadata is supplied. Whole numbers and
 * decimals are read as an offset from 1970 and moved down to the start of their day. A timestamp
 * is then built in the connection's time zone. Date and timestamp items pass through unchanged.
 * Failures go to the inherited reporting helpers, and the result is logged when the connection's
 * logger is enabled.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.type.DateFormatCache;

import java.sql.Types;

public class DateConverter extends ValueConverter
{
    private static final DateConverter INSTANCE = new DateConverter();

    private DateConverter()
    {
    }

    public static DateConverter getInstance()
    {
        return INSTANCE;
    }

    /**
     * None of the branches below reads precision or scale. The item is cast to DataValue without a
     * check.
     */
    public TimestampValue toDate(Connection2 conn, ColumnInfo col, DataItem item, long precision, int scale)
    {
        DataType itemType = item.getType();
        DataValue dv = (DataValue)item;
        TimestampValue ret = null;

        switch (itemType)
        {
            case Boolean:
            case Bit:
            case Binary:
            case VarBinary:
            case LongVarBinary:
            case Blob:
            case Time:
            case TimeWithTimeZone:
            case TinyInt:
            case SmallInt:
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
                reportUnsupportedConversion(col, itemType, DataType.Date, dv.getValue());
                break;

            case Char:
            case VarChar:
            case VarCharIgnoreCase:
            case LongVarChar:
            case NVarChar:
            case Clob:
            {
                String value = getString(col, dv);
                // Null or empty text skips parsing and leaves ret null without any report.
                if (!StringUtils.isEmpty(value))
                {
                    try
                    {
                        String  df = null;
                        boolean wc = false;
                        // Without column metadata, the parse gets a null format and the option
                        // flag stays false.
                        if (col != null)
                        {
                            // The column's field is cast to FieldContext. That object supplies the
                            // format string and whether a date-format option is set.
                            FieldContext cntx = (FieldContext)col.getField();
                            df = cntx.getDateFormat();
                            wc = cntx.hasDateFormatOption();
                        }
                        // 91 is the JDBC DATE type code
                        ret = DateFormatCache.parse(value, Types.DATE, df, wc);
                    }
                    catch (Exception e)
                    {
                        ret = null;
                        // Any exception from the parse is reported with its simple class name as
                        // the detail, and ret stays null.
                        reportConversionError(col, itemType, DataType.Date, value, e.getClass().getSimpleName());
                    }
                }
                break;
            }
            case BigInt:
            {
                // assume milliseconds since 1970
                long millis = (Long)dv.getValue();
                // floorMod stays non-negative for negative inputs, unlike %, so instants before
                // 1970 also move down to the start of their day. For example -1 ms has floorMod
                // 86399999 and becomes -86400000, the previous day.
                millis = millis - Math.floorMod(millis, 24*60*60*1000L);
                // The day-aligned millisecond count always divides evenly by 1000, so whole
                // seconds with a zero fraction lose nothing.
                ret = ValueFactory.createTimestamp(millis / 1000, 0, getTimeZone(conn));
                break;
            }
            case Integer:
            {
                // assume seconds since 1970
                long millis = ((Integer)dv.getValue()) * 1000L;
                millis = millis - Math.floorMod(millis, 24*60*60*1000L);
                ret = ValueFactory.createTimestamp(millis / 1000, 0, getTimeZone(conn));
                break;
            }
            case Decimal:
            case Numeric:
            case Float:
            case Real:
            case Double:
            {
                try
                {
                    // assume seconds since 1970
                    double val = Double.parseDouble(dv.getValue().toString());
                    long millis = (long)(val * 1000);
                    millis = millis - Math.floorMod(millis, 24*60*60*1000L);
                    ret = ValueFactory.createTimestamp(millis / 1000, 0, getTimeZone(conn));
                }
                catch (Exception e)
                {
                    ret = null;
                    // The original value and the exception's class name are reported, and ret is
                    // left null.
                    reportConversionError(col, itemType, DataType.Date, dv.getValue(), e.getClass().getSimpleName());
                }
                break;
            }

            case Date:
            case Timestamp:
            case TimestampWithTimeZone:
                // These items already hold a TimestampValue and are returned as is, including any
                // time-of-day part of a timestamp.
                ret = (TimestampValue)dv.getValue();
                break;

        }

        // Logs the source item and the result text, or null, under the date tag.
        RecordLogger logger = conn.getLogger();
        if (logger.isEnabled())
        {
            String value = ret == null ? null : ret.toString();
            logger(logger, itemType, dv, item, value, "PxDate");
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
        return toDate(connection, info, data, precision, scale);
    }
}
