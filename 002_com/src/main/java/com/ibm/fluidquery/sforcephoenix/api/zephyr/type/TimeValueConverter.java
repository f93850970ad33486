/*
 * Converts time-of-day values. parse reads the text either as hour, minute and second fields
 * through Converter.parseFields or through a cached SimpleDateFormat, and a failure becomes null
 * or a ConversionException depending on the field's flags. toValue and toStringValue use
 * formatTime, which gives raw milliseconds, the default DateFormatter output or a custom pattern.
 * toLiteral and toLiteralValue use formatTimeLiteral, which builds HH:MM:SS[.mmm], optionally
 * wrapped in time'...'. Every SimpleDateFormat comes from DateFormatCache and is used only while
 * DateFormatCache.LOCK is held. The RuntimeContext calendar is shared and is mutated by several
 * methods.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.type.DateFormatter;
import com.ibm.fluidquery.sforcephoenix.api.type.DateUtil;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.TimeValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.convert.Converter;
import com.ibm.fluidquery.sforcephoenix.sql.RuntimeContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeValueConverter extends AbstractValueConverter
		{

		public final static TimeValueConverter INSTANCE = new TimeValueConverter();
	

		///////////////////////////////////////////////////////////////////////
		// Conversion Support for SELECT
		///////////////////////////////////////////////////////////////////////

		public
			TimeValue
		parseTime
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			try
				{ return parseWithFormat( (String)data, fieldCx.getFormat(), fieldCx.isNullOnError() ); }
			catch (ParseException pdc)
				{
				// Same rule as for the other converters: the error is thrown only when the field
				// is not null-on-error and its parent is not lenient.
				if (! fieldCx.isNullOnError() && ! fieldCx.getParent().isLenient())
					throw ErrorFactory.conversionError(connCx, fieldCx, pdc, null);
				else
					return null;
				}
			}

		public static
			TimeValue
		parseWithFormat
			(	String expr
			,	String formatPattern
			,	boolean nullOnError
		  )
			throws ParseException
		{
		// A null or empty format, or one of these constant instances (compared by reference),
		// means field parsing. The first three elements of the returned array are taken as hour,
		// minute and second.
		if (formatPattern == null || formatPattern.isEmpty() || formatPattern == SqlTypeKind.DEFAULT || formatPattern == SqlTypeKind.MILLIS
			|| formatPattern == SqlTypeKind.SQL_LITERAL || formatPattern == SqlTypeKind.QUOTED) // normalized SQL defaults
		{
			long[] x = Converter.parseFields(expr, 2, 0);
			//noinspection deprecation
			return ValueFactory.timeOf((int)x[0], (int)x[1], (int)x[2]);
		}
		else {
			long msec;
			// SimpleDateFormat keeps mutable parse state, so the cached instance is fetched and
			// used entirely under the lock. Returning inside the block still releases the lock.
			synchronized (DateFormatCache.LOCK)
			{
				SimpleDateFormat pattern = DateFormatCache.forPattern(formatPattern);

				// The remainder keeps only the offset within one day. 90061000 (one day plus 1h 1m
				// 1s) becomes 3661000. Java's % follows the sign of the dividend, so an instant
				// before the epoch gives a negative offset.
				try	{ msec = pattern.parse(expr).getTime() % 86400000; }
				catch (java.text.ParseException pdc)
					{ if (nullOnError)
							return null;
						else
		  					throw pdc; }
			}	// synchronized
			return ValueFactory.timeOfMillis(msec);
		}	// formatPattern != null
		}		// parseWithFormat()

		public
			Object
		formatTime
			(	TimeValue data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			// MILLIS is tested first, so it never reaches DateFormatter. An offset of 3661000
			// returns "3661000".
			long msec = DateUtil.toMillis( data );
			String formatPattern = fieldCx.getFormat();

			if (formatPattern == SqlTypeKind.MILLIS)
				return Long.toString(msec);
			else if (formatPattern == null || formatPattern.isEmpty() || formatPattern == SqlTypeKind.DEFAULT
					|| formatPattern == SqlTypeKind.SQL_LITERAL || formatPattern == SqlTypeKind.QUOTED)
			{
				// Uses a fresh 30-character buffer on each call and the calendar of the current
				// RuntimeContext.
				return DateFormatter.format(msec
					, RuntimeContext.current().getCalendar()
					, new char[30]
					);
			}

			else
				{
				String dvalue;
				synchronized (DateFormatCache.LOCK)
					{
					SimpleDateFormat format = DateFormatCache.forPattern(formatPattern);
					dvalue = format.format( data );
					}	// synchronized
				return dvalue;
				}
			}

		private
		static
			String
		padTwoDigits( int value )
		{
		// 7 gives "07" and 12 gives "12".
		if (value <= 9)
			return "0" + value;
		else
			return Integer.toString(value);
		}

		private
		static
			String
		padThreeDigits( int value )
		{
		// 5 gives "005", 45 gives "045" and 450 gives "450".
		if (value <= 9)
			return "00" + value;
		else if (value <= 99)
			return "0" + value;
		else
			return Integer.toString(value);
		}


		public
			Object
		formatTimeLiteral
			(	TimeValue value
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			// Null gives the word null in every format, unlike the PLAIN handling in the string
			// converter.
			if( value == null )
				return "null";

			// This calendar belongs to the current RuntimeContext, and setTimeInMillis below
			// overwrites its time for any later user.
			GregorianCalendar gcal = RuntimeContext.current().getCalendar();
			boolean timeLiteral = (fieldCx.getParent().getFormat() == SqlTypeKind.SQL_LITERAL);
			boolean quoted =  timeLiteral
											||   (fieldCx.getParent().getFormat() == SqlTypeKind.QUOTED);


			if( quoted  )
				{
				StringBuilder sb = new StringBuilder();
				gcal.setTimeInMillis( DateUtil.toMillis(value) );

				// For 13:05:09.045, SQL_LITERAL gives "time'13:05:09.045'" and QUOTED gives
				// "13:05:09.045" with no quotes. Zero milliseconds drop the fraction, giving
				// "time'13:05:09'".
				if( timeLiteral )
					sb.append( "time'" );
				sb.append( padTwoDigits( gcal.get(Calendar.HOUR_OF_DAY) ));
				sb.append( ':' );
				sb.append( padTwoDigits( gcal.get(Calendar.MINUTE) ));
				sb.append( ':' );
				sb.append( padTwoDigits( gcal.get(Calendar.SECOND) ));
				int msecpart = gcal.get( Calendar.MILLISECOND );
				if( msecpart > 0 )
					sb.append( '.' ).append( padThreeDigits( msecpart ));
				if( timeLiteral )
					sb.append( '\'' );
		
				return sb.toString();
				}

			// Any other format is written by DateFormatter with the same shared calendar.
			return DateFormatter.format(DateUtil.toMillis(value)
				, gcal
				, new char[30]
				);
			}


		public String toDisplayString
			(	TimeValue data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return DateUtil.formatTime( data ); }

		// Ad hoc function
		
		private static final Pattern TIME_PATTERN = Pattern.compile(
				"^([0-9]{1,2}):([0-9]{1,2}):([0-9]{1,2})(?:\\.([0-9]+))?(.*)");

		/**
		 * Accepts one- or two-digit h:m:s text with an optional fraction and any trailing text,
		 * which is used as a time zone ID. "1:02:03.5" gives 500000000 nanoseconds, so 500 ms, and
		 * a total of 3723500 ms. Text that does not match is read as a raw millisecond count, and
		 * non-numeric text throws NumberFormatException.
		 */
		@SuppressWarnings("deprecation")
		static TimeValue fromTimeString(String msecStrg) {
			long msec = 0;
			int h = 0, m = 0, s = 0, nanos = 0;
			// What time zone?
			String timeZoneId = null;
			Matcher matcher = TIME_PATTERN.matcher(msecStrg);
			if (matcher.matches()) {
				h = Integer.parseInt(matcher.group(1));
				m = Integer.parseInt(matcher.group(2));
				s = Integer.parseInt(matcher.group(3));
				// TIME_PATTERN always has five groups, so this reduces to whether a fraction was
				// present.
				if (matcher.groupCount() > 3 && matcher.group(4) != null) {
					// Allow for fractional seconds
					nanos = Integer.parseInt(StringUtils.padEnd(matcher.group(4), 9, '0'));
				}
				// Group 5 always matches, possibly as an empty string, so only non-empty trailing
				// text sets the zone. TimeZone.getTimeZone falls back to GMT for an unknown ID.
				if (matcher.groupCount() > 4) {
					String zoneText = matcher.group(5);
					if (zoneText != null && !zoneText.isEmpty()) {
						timeZoneId = zoneText;
					}
				}
				// With at most two digits per field, the int products stay well within range; 99
				// hours is 356400000.
				msec = h * 3600000 + m * 60000 + s * 1000 + nanos / 1000000;
			} else {
				msec = Long.valueOf(msecStrg);
			}
			RuntimeContext context = RuntimeContext.current();
			Calendar cal;
			if (timeZoneId == null) cal = context.getCalendar();
			else cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
			// Clearing resets the shared context calendar's fields. The total seconds, such as
			// 3723, go into SECOND, and lenient Calendar normalization carries them into hours and
			// minutes on 1970-01-01 in that calendar's zone.
			cal.clear();
			cal.set(1970, 0, 1);
			cal.set(Calendar.SECOND, (int)(msec / 1000));
			cal.set(Calendar.MILLISECOND, (int)(msec % 1000));
			return ValueFactory.timeOfMillis(cal.getTimeInMillis());
		}								// fromTimeString()

		/**
		 * Both the typed and untyped entry points are overridden, so literal and value output go
		 * straight to their formatters.
		 */
		@Override
		public Object toLiteralValue
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return formatTimeLiteral( (TimeValue) data, fieldCx, connCx ); }

		@Override
		public Object toStringValue
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return formatTime( (TimeValue) data, fieldCx, connCx ); }

		@Override
		public String toText
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return toDisplayString( (TimeValue) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		@Override
		public Object toLiteral
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return formatTimeLiteral( (TimeValue) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		@Override
		public Object toValue
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return formatTime( (TimeValue) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		/**
		 * parseTime casts data to String, so input that is not a String throws ClassCastException.
		 */
		@Override
		public Object parse
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return parseTime( data, (FieldContext) fieldCx, (Connection2) connCx ); }

	}
