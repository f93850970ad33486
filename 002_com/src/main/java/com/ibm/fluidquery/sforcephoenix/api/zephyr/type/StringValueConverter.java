/*
 * Converts string column values. On read, parse runs applyFormatPattern, which chooses a transform
 * by the first character of the field's format: padding, a substring counted from the start or the
 * end, nulling a matching value, or a regex capture. It then cuts the result to the field's
 * maximum length. On write, toValue and toStringValue only truncate. toLiteral and toLiteralValue
 * return a single-quoted SQL literal or the plain text, depending on the parent's format. toText
 * passes the text to ValueFormatter.formatText with a limit of 128.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

import java.util.regex.Matcher;

public class StringValueConverter extends AbstractValueConverter
		{

		public final static StringValueConverter INSTANCE = new StringValueConverter();
		

		///////////////////////////////////////////////////////////////////////
		// Conversion Support for SELECT
		///////////////////////////////////////////////////////////////////////

		public
			String
		applyFormatPattern
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			if( data == null )
				return null;
			String expr = (String) data;
	
			String format = fieldCx.getFormat();

			// A missing or one-character format becomes " ", which falls to the default case, so
			// the value is only truncated. The next check compares by reference, so only the
			// SqlTypeKind constant instances themselves are mapped to " ".
			if( (format == null) || (format.length() <= 1) )
				format = " ";
			if (format == SqlTypeKind.SQL_LITERAL || format == SqlTypeKind.QUOTED || format == SqlTypeKind.PLAIN) 
				format = " ";
			char formatKind = format.charAt( 0 );
			switch( formatKind )
				{
				case( '*' ):     //  - fixed width: pad character, then width
					{
					// Character 1 is the pad and the rest is the width. "*08" pads with '0' and
					// passes width 7 to StringUtils.pad. A non-numeric width throws
					// NumberFormatException.
					int width = Integer.parseInt( format.substring( 2 ));
					char padChar = format.charAt( 1 );
					expr = StringUtils.pad(expr, width-1, padChar );
					break;
					}

				case( '-' ):     //  - from the end
				case( '+' ):     //  - from the beginning
					{
					int commaIndex = format.indexOf( ',' );
					int begin;
					int end;
					// On "abcdef": "+3" gives begin 3 and end 6, so "def". "-2" gives begin 4, so
					// "ef". "+1,2" gives "bc". "-4,2" gives begin 2 and end min(6, 4), so "cd".
					// Math.max keeps a long count from the end at index 0.
					if( commaIndex == -1 )
						{
						begin = Integer.parseInt( format.substring( 1 ));
						if( format.charAt( 0 ) == '-' )
							begin = Math.max( 0, expr.length() - begin );
						end = expr.length();
						}
					else
						{
						begin = Integer.parseInt( format.substring( 1, commaIndex ));
						if( format.charAt( 0 ) == '-' )
							begin = Math.max( 0, expr.length() - begin );
						end = Math.min( expr.length(), begin + Integer.parseInt( format.substring( commaIndex + 1 )));
						}
					// A start past the end yields an empty string. For example, "+10" on "abc"
					// gives begin 10 and end 3, so the result is "".
					if( begin > end )
						expr = "";
					else
						expr = expr.substring( begin, end );
					break;
					}

				case( '^' ):     //  - null the value when it equals the text after '^'
					{
					// The comparison is an exact, case-sensitive equals. "^N/A" nulls only the
					// value "N/A".
					String val = format.substring( 1 );
					if( val.equals( expr ))
						expr = null;
					break;
					}

				case( '~' ):     //  - regular expression parsing
					{
					// The regex comes from fieldCx.getPattern(), not from the format text. It must
					// match the whole value, and group 1 is returned. Group 1 can be null if it
					// did not take part, and a pattern with no groups throws
					// IndexOutOfBoundsException.
					Matcher matcher = fieldCx.getPattern().matcher( expr );
					if( ! matcher.matches() )
						expr = null;
					else
						expr = matcher.group( 1 );
					break;
					}

				default:
					break;
				}
	
			// This runs after every case, including the default one. With a maximum length of 5,
			// "abcdefg" becomes "abcde", and null passes through.
			if( (expr != null) && (expr.length() > fieldCx.getMaxLength()) )
				expr = expr.substring( 0, fieldCx.getMaxLength() );
			return ValueFactory.ofString( expr );
			}


		///////////////////////////////////////////////////////////////////////
		// Conversion Support for UPDATE
		///////////////////////////////////////////////////////////////////////

		/**
		 * Truncates the value to the field's maximum length.
		 */
		public
			Object
		truncate
			(	String data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			String v = data;
			// A null data throws NullPointerException here.
			if (v.length() > fieldCx.getMaxLength())
				v = v.substring(0, fieldCx.getMaxLength());
			return v;
			}

		public Object toSqlLiteral
			( String data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{
			String v = data;

			// In SQL_LITERAL or QUOTED format, each quote is doubled and the result is wrapped.
			// "O'Neil" becomes "'O''Neil'", and null becomes the bare word null.
			if ((fieldCx.getParent().getFormat() == SqlTypeKind.SQL_LITERAL)
			|| (fieldCx.getParent().getFormat() == SqlTypeKind.QUOTED))
			{
				if (v == null) {v = "null";}
				else if (v.indexOf('\'') == -1) { v = '\'' + v + '\''; }
				else { v = '\'' + v.replace("'", "''") +'\''; }
				return v;
			}
			else
			{
				// The inner if binds to the PLAIN check. Only PLAIN turns null into "", and other
				// formats return null and non-null text unchanged.
				if (fieldCx.getParent().getFormat() == SqlTypeKind.PLAIN)
				if (v == null) {v = "";}
				return v;
			}
			}

		/**
		 * fieldCx and connCx are not used; the limit is fixed at 128 for every field.
		 */
		public String escapeString
			(	String data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return ValueFormatter.formatText( data, 128 );  }

		/**
		 * Both the typed and untyped entry points are overridden, so each path reaches the helper
		 * directly.
		 */
		@Override
		public Object toLiteralValue
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return toSqlLiteral( (String) data, fieldCx, connCx ); }

		@Override
		public Object toStringValue
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return truncate( (String) data, fieldCx, connCx ); }

		@Override
		public String toText
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return escapeString( (String) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		@Override
		public Object toLiteral
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return toSqlLiteral( (String) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		@Override
		public Object toValue
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return truncate( (String) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		@Override
		public Object parse
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return applyFormatPattern( data, (FieldContext) fieldCx, (Connection2) connCx ); }


		}
