/*
 * Converts double columns between jdbc text, Double values and the SQL or display text built from
 * them. parseDouble turns incoming text into a Double and, depending on leniency, turns bad text
 * into null or a conversion error. toSqlLiteral chooses its output by the column's SqlTypeKind:
 * literal kinds get exponent-free text, with special tokens for NaN and the infinities, and other
 * kinds get Java's own double text. The Raw overrides cast their untyped arguments and delegate to
 * the typed methods.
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

public class DoubleType extends AbstractValueConverter
{
	public static final DoubleType INSTANCE = new DoubleType();
	
	/**
	 * Parses the jdbc text of a double value; zero yields the shared zero constant.
	 */
	public Double parseDouble(Object jdbcValue, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		try
		{
			// Expects a String: a null reaches Double.parseDouble and throws NullPointerException,
			// which the catch below does not handle.
			double d = Double.parseDouble((String)jdbcValue);
					
			// -0.0 also compares equal to zero, so "-0" returns the shared constant and loses its
			// sign.
			if (d == 0x0)
				return ValueFactory.DOUBLE_ZERO;
			
			return d;
		}
		catch (NumberFormatException e)
		{
			// Lenient contexts, or column types that ignore conversion errors, turn bad text into
			// null instead of failing.
			if (ctx.isLenient() || ctx.getColumnType().ignoresConversionErrors())
				return null;
			throw ErrorFactory.conversionError(conn, ctx, e, null);
		}
	}
	
	public String formatDouble(Double value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		// Double.toString keeps an exponent for large or small values, as in "1.0E10".
		return Double.toString(asDouble(value, ctx, conn));
	}
	
	public String toSqlLiteral(Double value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		if (ctx.getColumnType().getSqlTypeKind() == SqlTypeKind.TYPED_LITERAL || ctx.getColumnType().getSqlTypeKind() == SqlTypeKind.PLAIN_LITERAL)
		{
			if (value == null)
				return "null";
			
			// Special values are handled first because BigDecimal cannot parse "NaN" or "Infinity"
			// and would throw NumberFormatException.
			if (Double.isNaN(value.doubleValue()))
				return "NaN";
			else if (value.doubleValue() == Double.NEGATIVE_INFINITY)
				return "-INF";
			else if (value.doubleValue() == Double.POSITIVE_INFINITY)
				return "INF";
			
			// plain decimal notation without an exponent
			BigDecimal bd = new BigDecimal(value.toString());
			// The BigDecimal is built from the Double's text, not its binary value, so 0.1 stays
			// "0.1"; 1.0E10 becomes "10000000000" and 1.0E-5 becomes "0.000010".
			String backStr = bd.toPlainString();
			// Only TYPED_LITERAL adds the d suffix: 2.5 gives "2.5d", while PLAIN_LITERAL gives
			// "2.5".
			if (ctx.getColumnType().getSqlTypeKind() == SqlTypeKind.TYPED_LITERAL)
				backStr += 'd';
			
			return backStr;
		}
		else
		{
			if (value == null)
				return "null";
			// Other kinds use Java's text, which may keep an exponent, as in "1.0E10".
			return Double.toString(value.doubleValue());
		}
	}
	
	public String toFormatted(Double value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return ValueFormatter.formatNumber(value);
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
		return parseDouble(object, (FieldContext)ctx, (Connection2)conn);
	}
}
