/*
 * Converts date-time column values between their text form and TimestampValue, and back out as
 * epoch milliseconds or display text. parseDateTime picks one of three parsers from the characters
 * in the text, then shifts the result by the JVM default zone's offset before wrapping it. The
 * outgoing methods read milliseconds through DateUtil, returning a number from the string-value
 * methods and its decimal text from the literal and plain-string ones. The Raw overrides only cast
 * their untyped arguments and delegate.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.DateUtil;
import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;
import com.ibm.fluidquery.sforcephoenix.convert.Converter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateTimeType extends AbstractValueConverter
{
	/**
	 * The constructor is protected, so INSTANCE is the shared instance, but subclasses can still
	 * be created.
	 */
	protected DateTimeType() {}
	public static final DateTimeType INSTANCE = new DateTimeType();
	
	public static final TimeZone ESTZone = TimeZone.getTimeZone("EST");
	public static final int rawOffset = ESTZone.getRawOffset();
	
	public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * The slash formats are shared SimpleDateFormat objects, which are not thread-safe, so every
	 * parse below locks the instance it uses.
	 */
	public static final SimpleDateFormat slashFormat = new SimpleDateFormat("M/d/yyyy HH:mm:ss");
	public static final SimpleDateFormat slashAmPmFormat = new SimpleDateFormat("M/d/yyyy h:mm:ss a");
	
	static
	{
		// Slash text is read as New York wall-clock time, including its daylight-saving rules.
		slashFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		slashAmPmFormat.setTimeZone(TimeZone.getTimeZone("America/New_York")); 
	}
	
	public TimestampValue parseDateTime(Object jdbcValue, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		// Null passes through as null; any non-String value fails the cast below with
		// ClassCastException.
		if (jdbcValue == null)
			return null;
		
		String strValue = (String)jdbcValue;
		
		try
		{
			// The separator checks use > 0, so a leading sign is not a separator: in "-1.5" the
			// '-' is at index 0, and the text falls through to the scaled-number branch.
			long ms;
			
			// '-' marks ISO text, '/' marks month/day/year text, anything else is a scaled number
			if (strValue.indexOf('-') > 0)
			{
				ms = Converter.parseTimestamp(strValue);
			}
			else if (strValue.indexOf('/') > 0)
			{
				// A trailing M selects the 12-hour pattern, as in "3/4/2021 1:05:09 PM"; without
				// it, "3/4/2021 13:05:09" uses the 24-hour pattern.
				if (strValue.endsWith("M"))
				{
					synchronized (slashAmPmFormat)
					{
						ms = slashAmPmFormat.parse(strValue).getTime();
					}
				}
				else
				{
					synchronized (slashFormat)
					{
						ms = slashFormat.parse(strValue).getTime();
					}
				}
			}
			else
			{
				ms = Converter.parseScaled(strValue, 1000);
			}
			
			// shift by the local time zone offset
			ms += TimeZone.getDefault().getOffset(ms);
			
			// The offset was taken at the unshifted instant; in a zone two hours ahead of UTC it
			// adds 7,200,000 ms.
			return ValueFactory.timestamp(ms);
		}
		catch (ParseException e)
		{
			// Both kinds of parse failure become conversion errors that carry the original text.
			throw ErrorFactory.conversionError(conn, ctx, e, strValue);
		}
		catch (NumberFormatException e)
		{
			throw ErrorFactory.conversionError(conn, ctx, e, strValue);
		}
	}
	
	/**
	 * Returns the timestamp's epoch milliseconds as a number; toStringValue and toStringValueRaw
	 * use this form.
	 */
	public Object toMillis(TimestampValue value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return DateUtil.getMillis(value);
	}

	/**
	 * Gives the same milliseconds as toMillis, but as decimal text: an epoch of 0 becomes "0". The
	 * literal and plain-string methods use this form.
	 */
	public Object toMillisString(TimestampValue value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return Long.toString(DateUtil.getMillis(value));
	}
	
	public String toDisplayString(TimestampValue value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return ValueFormatter.formatTimestamp(value);
	}
	
	@Override
	public Object toLiteralValue(Object object, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return toMillisString((TimestampValue)object, ctx, conn);
	}
	
	@Override
	public Object toStringValue(Object object, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return toMillis((TimestampValue)object, ctx, conn);
	}
	
	@Override
	public String toDisplayStringRaw(Object object, Object ctx, Object conn) throws ConversionException
	{
		return toDisplayString((TimestampValue)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object toPlainStringRaw(Object object, Object ctx, Object conn) throws ConversionException
	{
		return toMillisString((TimestampValue)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object toStringValueRaw(Object object, Object ctx, Object conn) throws ConversionException
	{
		return toMillis((TimestampValue)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object parseRaw(Object object, Object ctx, Object conn) throws ConversionException
	{
		return parseDateTime(object, (FieldContext)ctx, (Connection2)conn);
	}
}
