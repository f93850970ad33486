/*
 * Maps string column values onto the column type's enumerated values and renders them as SQL text.
 * lookupColumn is the core step: it normalises the input and resolves it through the
 * ZephyrColumnType held in the field context, so every path except display needs that column type.
 * Parsing returns the matched value wrapped as a string literal, the string-value methods return
 * the matched value itself, and the SQL methods quote it when the column's SqlTypeKind asks for a
 * literal.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.ZephyrColumnType;

public class StringType2 extends AbstractValueConverter
{
	/**
	 * The constructor is private, so INSTANCE is the only instance.
	 */
	private StringType2() {}
	public static final StringType2 INSTANCE = new StringType2();
	
	public String toLiteral(Object object, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		// Casts the matched value to String; a lenient miss passes null on to
		// ValueFactory.stringLiteral.
		return ValueFactory.stringLiteral((String)lookupColumn((String)object, ctx, conn));
	}
	
	public Object lookupColumn(String value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		// Matching ignores surrounding whitespace and case: " open " is looked up as "OPEN". A
		// null value fails here with NullPointerException.
		String v = value.trim().toUpperCase();
		int index = ((ZephyrColumnType)ctx.getColumnType()).getEnumIndex(v);
		// An index of 0 is treated as no match.
		if (index == 0)
		{
			// Strict contexts fail and report the original untrimmed text; lenient ones return
			// null.
			if (! (ctx.isLenient() || ctx.getColumnType().ignoresConversionErrors()))
				throw ErrorFactory.conversionError(conn, ctx, null, value.toString());
			
			return null;
		}
		
		// Returns the stored enum value, not the normalised input, so the spelling comes from the
		// column type.
		return ((ZephyrColumnType)ctx.getColumnType()).getEnumValue(index);
	}
	
	public Object toSqlLiteral(String value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		if (value == null)
			return "null";
		
		String v = (String)lookupColumn(value, ctx, conn);
		// Unlike lookupColumn, this method always fails on a miss, even in a lenient context,
		// because a null lookup result throws.
		if (v == null)
			throw ErrorFactory.conversionError(conn, ctx, null, value.toString());
		
		// Literal kinds quote the looked-up value and double its
		// single quotes: O'Neil becomes 'O''Neil'.
		if (ctx.getColumnType().getSqlTypeKind() == SqlTypeKind.TYPED_LITERAL || ctx.getColumnType().getSqlTypeKind() == SqlTypeKind.PLAIN_LITERAL)
			return '\''+v.replace("'", "''")+'\'';
		
		// Other kinds return the matched value unquoted.
		return v;
	}
	
	public String toDisplayString(String value, FieldContext ctx, Connection2 conn) throws ConversionException
	{
		return ValueFormatter.formatString(value);
	}
	
	@Override
	public Object toLiteralValue(Object object, FieldContext ctx, Connection2 conn)
			throws ConversionException
	{
		return toSqlLiteral((String)object, ctx, conn);
	}
	
	@Override
	public Object toStringValue(Object object, FieldContext ctx, Connection2 conn)
			throws ConversionException
	{
		return lookupColumn((String)object, ctx, conn);
	}
	
	@Override
	public String toDisplayStringRaw(Object object, Object ctx, Object conn)
			throws ConversionException
	{
		return toDisplayString((String)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object toPlainStringRaw(Object object, Object ctx, Object conn)
			throws ConversionException
	{
		return toSqlLiteral((String)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object toStringValueRaw(Object object, Object ctx, Object conn)
			throws ConversionException
	{
		return lookupColumn((String)object, (FieldContext)ctx, (Connection2)conn);
	}
	
	@Override
	public Object parseRaw(Object object, Object ctx, Object conn)
			throws ConversionException
	{
		// Parsing goes through toLiteral, so a parsed value is the matched value wrapped by
		// ValueFactory.stringLiteral, not the raw input.
		return toLiteral(object, (FieldContext)ctx, (Connection2)conn);
	}
}
