/*
 * Converts between decimal text and 64-bit whole numbers held as Long values. parse reads text
 * after cutting off an all-zero fraction and applies no bounds of its own beyond those of the long
 * type. toLiteral writes a literal whose form depends on the column's source type, and format
 * writes plain decimal text. The Object-typed overrides cast their arguments to Long and forward
 * to these methods.
 */
package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionContext;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.ResultColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.StringFormatter;

public class LongType extends AbstractDataType 
{
	public static LongType instance = new LongType();
	
    public Long parse(Object value, ResultColumn column, ConversionContext context) throws ConversionException 
    {
    	String s = (String) value; 
        if (s.indexOf('.') > -1) // cut off a fraction made only of zeros, e.g. "12.000"
    	{
        	// Drops a fraction made only of zeros. "5.0" becomes "5", while "5.5" is kept and then
        	// fails in Long.valueOf.
        	int digit = s.length() - 1;
    		for (; digit >= 0 && s.charAt(digit) == '0'; --digit)
    			;
    		if (s.charAt(digit) == '.')
    		{
    			s = s.substring(0, digit);
    		}
        }

        long l;
		try {
			// No range check follows. Text outside the long range makes Long.valueOf throw, which
			// lands in the same lenient-or-error branch below.
			l = Long.valueOf(s);
		} catch (NumberFormatException e) {
			// A lenient column or type yields null; otherwise ErrorFactory builds the exception
			// for this column.
			if (column.isLenient() || column.getTypeObject().isLenientParsing())
			{
				return null;
			}
			throw ErrorFactory.create(column, e, null);
		}
        return NumberBoxing.toLong(l);
    }

    public Object format (Long f, ResultColumn column, ConversionContext context) throws ConversionException
    {
        return Long.toString(toLong((Object) f, column, context));
    }
    public String toLiteral(Long l, ResultColumn column, ConversionContext context) throws ConversionException 
    {
    	// ODATA2 is checked before null, so it also governs non-null values: 42 becomes "42L" and
    	// null becomes "null".
    	if (column.getTypeObject().getSourceType() == "ODATA2")
    	{
    		return l == null ? "null" : Long.toString(l) + 'L';
    	}
    	// Unlike the byte and integer types, a null value here yields the text null by default,
    	// and an empty string only for ELOQUA.
    	if (l == null)
        {
    		if (column.getTypeObject().getSourceType() == "ODATA4")
    		{
    			return "null";
    		}
    		if (column.getTypeObject().getSourceType() == "ELOQUA")
    		{
    			return "";
    		}
    		return "null";
        }
        return Long.toString(l);
    }

	public String stringify(Long value, ResultColumn column, ConversionContext context) throws ConversionException {
		return StringFormatter.format(value);
	}

	@Override
	public Object toLiteral(Object value, ResultColumn column, ConversionContext context) throws ConversionException {
		return toLiteral((Long)value, column, context);
	}

	@Override
	public Object format(Object value, ResultColumn column, ConversionContext context) throws ConversionException {
		return format((Long)value, column, context);
	}

	@Override
	public String stringify(Object value, Object column, Object context) throws ConversionException {
		return stringify((Long)value, (ResultColumn) column, (ConversionContext) context);
	}

	@Override
	public Object toLiteralValue(Object value, Object column, Object context) throws ConversionException {
		// toLiteralValue returns the same String as toLiteral, including the ODATA2 suffix.
		return toLiteral((Long)value, (ResultColumn) column, (ConversionContext) context);
	}

	@Override
	public Object format(Object value, Object column, Object context) throws ConversionException {
		return format((Long)value, (ResultColumn) column, (ConversionContext) context);
	}

	@Override
	public Object parse(Object string, Object column, Object context) throws ConversionException {
		return parse(string, (ResultColumn) column, (ConversionContext) context);
	}
}
