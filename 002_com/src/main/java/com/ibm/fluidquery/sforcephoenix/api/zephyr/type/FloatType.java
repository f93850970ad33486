/*
 * Converts float columns in the same way as double columns, but parses at float precision and
 * stores the result widened to Double. Incoming text goes through parseFloat. Outgoing values go
 * through toSqlLiteral for literal and plain-string output, formatDouble for string values and
 * ValueFormatter for display. The overridden asDouble accepts either a Float or a Double, so both
 * boxed forms can be read.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;
import java.math.BigDecimal;

public class FloatType extends AbstractValueConverter
{
	public static final FloatType INSTANCE = new FloatType();
	
	public Double parseFloat(Object jdbcValue, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		try
		{
			// The text is parsed at float precision and then widened: "0.1" gives 0.1f, stored as
			// the Double 0.10000000149011612.
			float f = Float.parseFloat((String)jdbcValue);
			// This also holds for -0.0f, so a negative zero returns the unsigned shared constant.
			if (f == 0x0)
				return ValueFactory.DOUBLE_ZERO;
			return new Double(f);
		}
		catch (NumberFormatException e)
		{
			// As for doubles, leniency on either the context or the column type yields null
			// instead of an error.
			if (ctx.isLenient() || ctx.getColumnType().ignoresConversionErrors())
				return null;
			throw ErrorFactory.conversionError(conn, ctx, e, null);
		}
	}
	
	public String formatDouble(Double value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return Double.toString(asDouble(value, ctx, conn));
	}
	
	public String toSqlLiteral(Double value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		if (ctx.getColumnType().getSqlTypeKind() == SqlTypeKind.TYPED_LITERAL || ctx.getColumnType().getSqlTypeKind() == SqlTypeKind.PLAIN_LITERAL)
		{
			if (value == null)
				return "null";
			
			// These tokens come first because BigDecimal cannot parse NaN or infinity text.
			if (Double.isNaN(value.doubleValue()))
				return "NaN";
			else if (value.doubleValue() == Double.NEGATIVE_INFINITY)
				return "-INF";
			else if (value.doubleValue() == Double.POSITIVE_INFINITY)
				return "INF";
			
			// plain decimal notation without an exponent
			BigDecimal bd = new BigDecimal(value.toString());
			// This uses the widened Double's text, so a value parsed from "0.1" prints as
			// "0.10000000149011612".
			String backStr = bd.toPlainString();
			// Only TYPED_LITERAL appends f, giving for example "2.5f".
			if (ctx.getColumnType().getSqlTypeKind() == SqlTypeKind.TYPED_LITERAL)
				backStr += 'f';
			return backStr;
		}
		else
		{
			if (value == null)
				return "null";
			// Narrowing back to float restores the short form: the widened 0.10000000149011612
			// prints as "0.1".
			return Float.toString(value.floatValue());
		}
	}
	
	public String toFormatted(Double value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return ValueFormatter.formatNumber(value);
	}
	
	@Override
	public double asDouble(Object value, FieldContext ctx, Connection2 conn)
			throws ConversionException
	{
		// Any other type fails the Double cast with ClassCastException, and null fails on
		// doubleValue with NullPointerException.
		if (value instanceof Float)
			return ((Float)value).floatValue();
		return ((Double)value).doubleValue();
	}
	
	@Override
	public Object toLiteralValue(Object object, FieldContext ctx, Connection2 conn)
			throws ConversionException
	{
		return toSqlLiteral((Double)object, ctx, conn);
	}
	
	@Override
	public Object toStringValue(Object object, FieldContext ctx, Connection2 conn)
			throws ConversionException
	{
		return formatDouble((Double)object, ctx, conn);
	}
	
	@Override
	public String toDisplayStringRaw(Object object, Object ctx, Object conn)
			throws ConversionException
	{
		return toFormatted((Double)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object toPlainStringRaw(Object object, Object ctx, Object conn)
			throws ConversionException
	{
		return toSqlLiteral((Double)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object toStringValueRaw(Object object, Object ctx, Object conn)
			throws ConversionException
	{
		return formatDouble((Double)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object parseRaw(Object object, Object ctx, Object conn)
			throws ConversionException
	{
		return parseFloat(object, (FieldContext)ctx, (Connection2)conn);
	}
}
