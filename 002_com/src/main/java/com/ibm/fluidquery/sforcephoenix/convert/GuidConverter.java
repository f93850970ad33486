/*
 * Produces a GUID as text from a GUID, binary or text item, returning null when none can be
 * formed. Binary values are turned into the string form by GuidBytes. Text is unwrapped from an
 * optional guid'...' literal and normalised through java.util.UUID. Every other source type is
 * reported as unsupported through the inherited helpers. The result is logged when the
 * connection's logger is enabled. The generic convert entry forwards to toGuid, and getInstance
 * returns the one shared instance.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.type.GuidBytes;

import java.util.UUID;

public class GuidConverter extends ValueConverter
{
    private static final GuidConverter INSTANCE = new GuidConverter();

    private GuidConverter()
    {
    }

    public static GuidConverter getInstance()
    {
        return INSTANCE;
    }

    /**
     * Precision and scale are not used by any branch. The item is cast to DataValue without a
     * check.
     */
    public String toGuid(Connection2 conn, ColumnInfo col, DataItem item, long precision, int scale)
    {
        DataType itemType = item.getType();
        DataValue dv = (DataValue)item;
        String ret = null;

        switch (itemType)
        {
            case GUID:
                ret = (String)dv.getValue();
                // The length check only reports; the stored string is kept as ret either way.
                if (ret.length() != 36)
                {
                    reportInvalidValue(col, itemType, DataType.GUID, dv.getValue());
                }
                break;

            case VarBinary:
            case Binary:
            case LongVarBinary:
            case Blob:
            {
                BinaryValue bv = (BinaryValue)dv.getValue();
                // Exactly 16 bytes form a GUID. Fewer are reported invalid and leave ret null,
                // while more are still passed whole to GuidBytes and also reported as truncation.
                if (bv.length() == 16)
                {
                    ret = GuidBytes.toGuidString(bv.getBytes());
                }
                else if (bv.length() < 16)
                {
                    reportInvalidValue(col, itemType, DataType.GUID, dv.getValue());
                }
                else
                {
                    ret = GuidBytes.toGuidString(bv.getBytes());
                    reportTruncation(col, itemType, DataType.GUID, dv.getValue(), ret, false);
                }
                break;
            }

            case NVarChar:
            case VarChar:
            case VarCharIgnoreCase:
            case LongVarChar:
            case Char:
            case Clob:
            {
                String value = getString(col, dv);
                if (value != null)
                {
                    // Strips a guid'...' wrapper and keeps the inner text. The length test keeps
                    // the bare "guid'" unchanged; without it, substring(5, 4) would throw.
                    if (value.length() > 5 && value.startsWith("guid'") && value.charAt(value.length()-1) == '\'')
                    {
                        value = value.substring(5, value.length()-1);
                    }
                    try
                    {
                        // The UUID round trip returns standard lowercase hexadecimal grouping, so
                        // uppercase input comes back lowercase. Text that UUID rejects is reported
                        // as an unsupported conversion, and ret stays null.
                        UUID uuid = UUID.fromString(value);
                        ret = uuid.toString();
                    }
                    catch (Exception e)
                    {
                        reportUnsupportedConversion(col, itemType, DataType.GUID, dv.getValue());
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
            case BigInt:
            case Bit:
            case Boolean:
            case Date:
            case Decimal:
            case Double:
            case Float:
            case Integer:
            case Numeric:
            case Real:
            case SmallInt:
            case Time:
            case TimeWithTimeZone:
            case Timestamp:
            case TimestampWithTimeZone:
            case TinyInt:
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
            case JSON:
            case Raw:
            case Position:
                // Numeric, temporal, interval and structured types have no GUID form and are
                // reported as unsupported.
                reportUnsupportedConversion(col, itemType, DataType.GUID, dv.getValue());
                break;
        }

        RecordLogger logger = conn.getLogger();
        if (logger.isEnabled())
        {
            // ret is already a String or null, so it is logged directly under the GUID tag.
            logger(logger, itemType, dv, item, ret, "PxGUID");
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
        return toGuid(connection, info, data, precision, scale);
    }
}
