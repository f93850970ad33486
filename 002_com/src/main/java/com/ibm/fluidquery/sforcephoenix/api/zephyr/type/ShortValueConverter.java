/*
 * Converts unsigned 16-bit values between text and Integer. parse strips trailing fractional
 * zeros, reads the text as a long, checks it against the 0..65535 bounds and wraps it with
 * ValueFactory. On the write side, toValue and toStringValue go through validateShort, and
 * toLiteral and toLiteralValue go through formatShort. Both recheck the same bounds, so all three
 * paths reject the same values. toText formats through ValueFormatter, and INSTANCE is a shared,
 * stateless instance.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

public class ShortValueConverter extends AbstractValueConverter
		{

		public final static ShortValueConverter INSTANCE = new ShortValueConverter();
	
		/**
		 * Inclusive bounds, held as long so they compare directly against the parsed long without
		 * narrowing it.
		 */
		private final static long MIN_VALUE = 0;
		private final static long MAX_VALUE = 65535;


		///////////////////////////////////////////////////////////////////////
		// Conversion Support for SELECT
		///////////////////////////////////////////////////////////////////////

		public
			Integer
		parseUnsignedShort
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			String text = (String)data;

			// Only zeros after a point are removed, and the point goes only when nothing but zeros
			// follows it. "42.000" and "42." both become "42". "42.50" stops at '5', stays
			// unchanged and then fails to parse.
			if( text.indexOf( '.') > -1 )
				{ //  start from right edge, eat up following zero's
				int end = text.length() - 1;
				while( (end >= 0) && (text.charAt( end) == '0') )
					end--;

				if( text.charAt( end) == '.' )
					text = text.substring( 0, end);
				}
			long number;
			try
				{ number = Long.valueOf(text); }
			catch (NumberFormatException pdc)
				{
				// A parse failure throws only when the field is neither null-on-error nor in a
				// lenient parent; otherwise the result is null.
				if (! fieldCx.isNullOnError() && ! fieldCx.getParent().isLenient())
					throw ErrorFactory.conversionError(connCx, fieldCx, pdc, null);
				return null;
				}
			// Range errors ignore those flags and always throw. For example, "70000" reports
			// MAX_VALUE and "-1" reports MIN_VALUE.
			if( number < MIN_VALUE )
				throw connCx.getErrors().outOfRange(text, MIN_VALUE );

			if( number > MAX_VALUE )
				throw connCx.getErrors().outOfRange(text, MAX_VALUE );

			return ValueFactory.ofInteger(number);
			}


		///////////////////////////////////////////////////////////////////////
		// Conversion Support for UPDATE
		///////////////////////////////////////////////////////////////////////

		public Object validateShort
			(	Integer data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			// A null data throws NullPointerException on unboxing here. Inside the range, the
			// masking in asInt leaves the value unchanged.
			if( data < MIN_VALUE )
				throw connCx.getErrors().outOfRange(data, MIN_VALUE );
			else if( data > MAX_VALUE )
				throw connCx.getErrors().outOfRange(data, MAX_VALUE );

            /// already good
            return this.asInt( data, fieldCx, connCx );
			}

		public Object formatShort
			(	Integer data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			// Null is written as an empty string for PLAIN and as the word null for any other
			// format.
			if (data == null) {
				if ((fieldCx.getParent().getFormat() == SqlTypeKind.SQL_LITERAL) || (fieldCx.getParent().getFormat() == SqlTypeKind.QUOTED))
					return "null";
				if (fieldCx.getParent().getFormat() == SqlTypeKind.PLAIN)
					return "";
				return "null";
				}
			// A value in range is written as plain decimal text, so 300 gives "300".
			if( data < MIN_VALUE )
				throw connCx.getErrors().outOfRange(data, MIN_VALUE );
			else if( data > MAX_VALUE )
				throw connCx.getErrors().outOfRange(data, MAX_VALUE );
            else
            	return Integer.toString( data );
			}

		public String toDisplayString
			(	Integer data
			, FieldContext fieldCx
			, Connection2 connCx
			)
			throws ConversionException
			{ return ValueFormatter.formatInteger( data ); }

		/**
		 * Keeps only the low 16 bits, so -1 gives 65535 and 65536 gives 0. Values from 0 to 65535
		 * pass through unchanged.
		 */
		@Override
		public
			int
		asInt
			(	Object data
			, FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return ((Integer) data) & 0xFFFF; }

		/**
		 * Both the typed and untyped literal paths are overridden to reach formatShort directly,
		 * and the value paths reach validateShort.
		 */
		@Override
		public Object toLiteralValue
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return formatShort( (Integer) data, fieldCx, connCx ); }

		@Override
		public Object toStringValue
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return validateShort( (Integer) data, fieldCx, connCx ); }

		@Override
		public String toText
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return toDisplayString( (Integer) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		@Override
		public Object toLiteral
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return formatShort( (Integer) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		@Override
		public Object toValue
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return validateShort( (Integer) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		/**
		 * parseUnsignedShort casts data to String, so input that is not a String throws
		 * ClassCastException.
		 */
		@Override
		public Object parse
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return parseUnsignedShort( data, (FieldContext) fieldCx, (Connection2) connCx ); }


		}
