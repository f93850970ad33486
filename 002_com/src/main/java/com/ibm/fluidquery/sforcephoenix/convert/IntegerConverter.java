/*
 * Converts one typed column value to a nullable Integer, choosing the path from the item's
 * DataType. Out-of-range numbers, inexact decimals or doubles, unparsable text and unsupported
 * types are passed to the report methods inherited from ValueConverter, and the result stays null.
 * Each call ends by writing a trace entry tagged PxInteger when the session logger is enabled.
 * LongConverter calls into this class for its narrower integer types, so the TinyInt hexadecimal
 * option applies there as well.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.sql.types.DecimalLimits;

import java.math.BigDecimal;

public class IntegerConverter extends ValueConverter {
	private static final IntegerConverter instance = new IntegerConverter();

	private IntegerConverter() {}

	public static IntegerConverter getInstance() { return instance; }

	public Integer toInteger(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
		Integer result = null;

		DataType type = data.getType();
		DataValue value = (DataValue) data;

		// The item was cast to DataValue up front, so every branch reads the boxed value through
		// getValue(). The box class must match the branch: a Long for BigInt, a Double for Double,
		// Float and Real, and a BigDecimal for Decimal and Numeric.
		switch (type) {
		case BigInt:
			long bigintValue = (long)value.getValue();
			// The range is checked before the cast because (int) on a long silently wraps:
			// 3,000,000,000 would become -1,294,967,296.
			if (bigintValue > Integer.MAX_VALUE || bigintValue < Integer.MIN_VALUE) {
				reportInvalidValue(info, type, DataType.Integer, value.getValue());
			} else {
				result = ValueFactory.toInteger((int) bigintValue);
			}
			break;

		case Bit:
		case Boolean:
			result = (((Boolean) value.getValue()).booleanValue()) ? 1 : ValueFactory.ZERO_INT;
			break;

		case Char:
		case Clob:
		case LongVarChar:
		case NVarChar:
		case VarChar:
		case VarCharIgnoreCase:
			String strValue = getString(info, value);
			if (strValue != null) {
				try {
					// This is the fast path for plain integer text such as "-17". Anything else,
					// including "12.00", falls to the catch.
					result = ValueFactory.toInteger(Integer.parseInt(strValue));
				} catch (Exception e) {
					if (strValue.indexOf('.') > -1) {
						// if the string value is Integer followed by decimal point with all
						// zeros
						// then remove the decimal point & zeros and then cast
						int len;
						// The loop walks back over trailing zeros. The '.' found above always
						// stops it, so len never drops below zero. "12.00" stops at index 2 and
						// becomes "12", while "12.50" stops at '5' and is left as is.
						for (len = strValue.length() - 1; len >= 0 && strValue.charAt(len) == '0'; len--)
							;
						if (strValue.charAt(len) == '.') {
							strValue = strValue.substring(0, len);
						}
					}
					try {
						result = Integer.valueOf(strValue);
					} catch (NumberFormatException nfe) {
						result = null;
						// The class name reported comes from the first parse failure, not from the
						// second.
						reportConversionError(info, type, DataType.Integer, strValue, e.getClass().getSimpleName());
					}
				}
			}
			break;

		case Decimal:
		case Numeric:
			BigDecimal decValue = (BigDecimal) value.getValue();
			// The bounds come from DecimalLimits. An in-range value that isExact rejects is
			// reported as a truncation, and it is not rounded.
			if (decValue.compareTo(DecimalLimits.MAX_INT) > 0 || decValue.compareTo(DecimalLimits.MIN_INT) < 0) {
				reportInvalidValue(info, type, DataType.Integer, value.getValue());
			} else if (!isExact(decValue)) {
				reportTruncation(info, type, DataType.Integer, value.getValue(), decValue, false);
			} else {
				result = ValueFactory.toInteger(decValue.intValue());
			}
			break;

		case Double:
		case Float:
		case Real:
			double dblValue = ((Double) value.getValue()).doubleValue();
			if (dblValue > Integer.MAX_VALUE || dblValue < Integer.MIN_VALUE) {
				reportInvalidValue(info, type, DataType.Integer, value.getValue());
			} else {
				int intValue = (int) dblValue;
				// A fractional double such as 3.7 casts to 3, which differs, so truncation is
				// reported and null is returned, while 5.0 gives 5. NaN passes the range test
				// because its comparisons are all false, and it also ends up here.
				if (intValue != dblValue) {
					reportTruncation(info, type, DataType.Integer, value.getValue(), Integer.valueOf(intValue), false);
				} else {
					result = ValueFactory.toInteger(intValue);
				}
			}
			break;

		case Integer:
		case Position:
		case SmallInt:
			// These types already hold an Integer box, which is returned unchanged.
			result = (Integer) value.getValue();
			break;

		case TinyInt:
			// option bit 2: a TinyInt may arrive as a hexadecimal string
			if (((session.getOptions() & 2) != 0) && (value.getValue() instanceof String)) {
				// "ff" parses to 255. A string that is not valid hex is reported and gives null.
				try {
					result = Integer.parseInt((String) value.getValue(), 16);
				} catch (NumberFormatException nfe) {
					result = null;
					reportConversionError(info, type, DataType.Integer, (String) value.getValue(), nfe.getClass().getSimpleName());
				}
			} else {
				result = (Integer) value.getValue();
			}
			break;

		case Binary:
		case Blob:
		case Date:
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
		case Time:
		case TimeWithTimeZone:
		case Timestamp:
		case TimestampWithTimeZone:
		case VarBinary:
		case Tuple:
		case UDT:
		case Hierarchy:
	      reportUnsupportedConversion(info, type, DataType.Integer, value.getValue());

		default:
		}

		// TRACE LOG INFO
		RecordLogger logger = session.getLogger();
		if (logger.isEnabled()) {
			logger(logger, type, value, data, (result == null ? null : result.toString()),
					"PxInteger");
		}

		return result;
	}

	@Override
	public Object convert(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
		return toInteger(session, info, data, maxLength, scale);
	}
}
