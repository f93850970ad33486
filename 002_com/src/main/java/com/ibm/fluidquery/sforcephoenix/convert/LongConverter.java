/*
 * Converts one typed column value to a nullable Long, in the same way as IntegerConverter but with
 * the long range and BigInt as the target type in its reports. Text may carry a trailing L and a
 * fractional part made only of zeros. Narrower integer types are delegated to IntegerConverter and
 * widened. Failures go to the inherited report methods and leave the result null, and a PxLong
 * trace entry is written when the session logger is enabled.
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

public class LongConverter extends ValueConverter {
	private static final LongConverter instance = new LongConverter();

	private LongConverter() {}

	public static LongConverter getInstance() { return instance; }

	/**
	 * 
	 * precision is not used in this method
	 */
	public Long toLong(Connection2 session, ColumnInfo info, DataItem data, long precision, int scale) {
		Long result = null;

		DataType type = data.getType();
		DataValue value = (DataValue) data;

		switch (type) {
		case BigInt:
			// BigInt already holds a Long box, which is returned unchanged.
			result = (Long) value.getValue();
			break;

		case Bit:
		case Boolean:
			result = (((Boolean) value.getValue()).booleanValue()) ? 1L : ValueFactory.ZERO_LONG;
			break;

		case Char:
		case Clob:
		case NVarChar:
		case LongVarChar:
		case VarChar:
		case VarCharIgnoreCase:
			String strValue = getString(info, value);
			if (strValue != null) {
				// strip a trailing 'L' suffix, as in 123L
				int length = strValue.length();
				// The length check keeps charAt in range on an empty string, which then fails to
				// parse and is reported.
				if (length > 0 && strValue.charAt(length - 1) == 'L') {
				  strValue = strValue.substring(0, length - 1);
				}
			  try {
					result = ValueFactory.toLong(Long.parseLong(strValue));
				} catch (Exception e) {
					if (strValue.indexOf('.') > -1) {
						// if the string value is long followed by decimal point with all zeros
						// then remove the decimal point & zeros and then cast
						int len;
						// This is the same zero-stripping as in IntegerConverter: "42.000" becomes
						// "42" and parses, while "42.5" is left as is. The error is then reported
						// with the class name of the first exception and the original value.
						for (len = strValue.length() - 1; len >= 0 && strValue.charAt(len) == '0'; len--)
							;
						if (strValue.charAt(len) == '.') {
							strValue = strValue.substring(0, len);
						}
					}
					try {
						result = Long.valueOf(strValue);
					} catch (NumberFormatException nfe) {
						result = null;
						reportConversionError(info, type, DataType.BigInt, value.getValue(), e.getClass().getSimpleName());
					}
				}
			}
			break;

		case Decimal:
		case Numeric:
			BigDecimal decValue = (BigDecimal) value.getValue();
			// The bounds come from DecimalLimits. An in-range value that isExact rejects is
			// reported as a truncation and is not rounded.
			if (decValue.compareTo(DecimalLimits.MAX_LONG) > 0 || decValue.compareTo(DecimalLimits.MIN_LONG) < 0) {
				reportInvalidValue(info, type, DataType.BigInt, value.getValue());
			} else if (!isExact(decValue)) {
				reportTruncation(info, type, DataType.BigInt, value.getValue(), decValue, false);
			} else {
				result = ValueFactory.toLong(decValue.longValue());
			}
			break;

		case Double:
		case Float:
		case Real:
			double dblValue = ((Double) value.getValue()).doubleValue();
			// >= is needed because Long.MAX_VALUE converts to the double 2^63, which is one past
			// the largest long. Long.MIN_VALUE is exactly -2^63, so < keeps it in range.
			if (dblValue >= Long.MAX_VALUE || dblValue < Long.MIN_VALUE) {
				reportInvalidValue(info, type, DataType.BigInt, value.getValue());
			} else {
				long longValue = (long) dblValue;
				// 1.25 casts to 1, which differs, so truncation is reported and null is returned,
				// while 1.0 gives 1.
				if (longValue != dblValue) {
					reportTruncation(info, type, DataType.BigInt, value.getValue(), Long.valueOf(longValue), false);
				} else {
					result = ValueFactory.toLong(longValue);
				}
			}
			break;

		case Integer:
		case Position:
		case SmallInt:
		case TinyInt:
			// These narrower integer types are read as Integer (a TinyInt may come as hexadecimal
			// text under option bit 2), so widening them cannot lose data.
			Integer intValue = IntegerConverter.getInstance().toInteger(session, info, data, precision, scale);
			// A null from IntegerConverter, for example from bad hexadecimal text, stays null.
			// That call also writes its own PxInteger trace entry before this method writes
			// PxLong.
			result = intValue == null ? null : ValueFactory.toLong(intValue);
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
      reportUnsupportedConversion(info, type, DataType.BigInt, value.getValue());

		default:
			;
		}

		// TRACE LOG INFO
		RecordLogger logger = session.getLogger();
		if (logger.isEnabled()) {
			logger(logger, type, value, data, (result == null ? null : result.toString()),
					"PxLong");
		}

		return result;
	}

	@Override
  public Object convert(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    return toLong(session, info, data, maxLength, scale);
  }
}
