/*
 * Converts between decimal text and whole numbers in the 32-bit int range, kept as Integer values.
 * parse reads text as a long after cutting off an all-zero fraction, then checks the bounds before
 * boxing. format and toLiteral check the same bounds and write decimal text, and toLiteral chooses
 * a null spelling from the column's source type. The Object-typed overrides cast their arguments
 * and delegate to the Integer-typed methods.
 */
package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionContext;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.ResultColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.StringFormatter;

public class IntegerType extends AbstractDataType 
{
	public static IntegerType instance = new IntegerType();
    /**
     * 2L << 30 is 2^31, so the bounds are -2147483648 and 2147483647. They are computed as long so
     * that a parsed value beyond int can still be compared.
     */
    private static long min = -(2L << 30), max = (2L << 30) - 1;

    public Integer parse(Object value, ResultColumn column, ConversionContext context) throws ConversionException
    {
    	String s = (String) value; 
        if (s.indexOf('.') > -1) // cut off a fraction made only of zeros, e.g. "12.000"
    	{
        	// Trims trailing zeros. The scan always halts at the dot or before it, so "7.00"
        	// becomes "7", while "7.01" is left as it is and later fails to parse.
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
			// Parsing as long lets text such as "3000000000" be read and then rejected by the
			// range check rather than by the parser.
			l = Long.valueOf(s);
		} catch (NumberFormatException e) {
			// Unparsable text becomes null when the column or its type is lenient; otherwise the
			// error is wrapped for the column.
			if (column.isLenient() || column.getTypeObject().isLenientParsing())
			{
				return null;
			}
			throw ErrorFactory.create(column, e, null);
		}
        // The value reported is s, the text after the fraction was cut, so "2147483648.0" is
        // reported as "2147483648".
        if (l < min)
            throw context.getErrors().outOfRange(s, min);
        if (l > max)
        	throw context.getErrors().outOfRange(s, max);
        return NumberBoxing.toInteger(l);
    }

    public Object format (Integer f, ResultColumn column, ConversionContext context) throws ConversionException
    {
        if (f < min)
            throw context.getErrors().outOfRange(f, min);
        if (f > max)
        	throw context.getErrors().outOfRange(f, max);
        return Integer.toString(toInt((Object)f, column, context));
    }
    public Object toLiteral(Integer i, ResultColumn column, ConversionContext context) throws ConversionException
    {
    	// For null, ODATA2 and ODATA4 get the text null, ELOQUA gets an empty string, and any
    	// other source type gets a Java null.
    	if (i == null)
        {
    		if (column.getTypeObject().getSourceType() == "ODATA2")
    		{
    			return "null";
    		}
    		if (column.getTypeObject().getSourceType() == "ODATA4")
    		{
    			return "null";
    		}
    		if (column.getTypeObject().getSourceType() == "ELOQUA")
    		{
    			return "";
    		}
    		return null;
        }
        if (i < min)
            throw context.getErrors().outOfRange(i, min);
        if (i > max)
        	throw context.getErrors().outOfRange(i, max);
        return Integer.toString(i);
    }

	public String stringify(Integer value, ResultColumn column, ConversionContext context) throws ConversionException {
		return StringFormatter.format(value);
	}

	@Override
	public Object toLiteral(Object value, ResultColumn column, ConversionContext context) throws ConversionException {
		return toLiteral((Integer)value, column, context);
	}

	@Override
	public Object format(Object value,  ResultColumn column, ConversionContext context) throws ConversionException {
		return format((Integer)value, column, context);
	}

	@Override
	public String stringify(Object value, Object column, Object context) throws ConversionException {
		return stringify((Integer)value, (ResultColumn) column, (ConversionContext) context);
	}

	@Override
	public Object toLiteralValue(Object value, Object column, Object context) throws ConversionException {
		// toLiteralValue goes through toLiteral, so a null value follows the same source-type
		// rules.
		return toLiteral((Integer)value, (ResultColumn) column, (ConversionContext) context);
	}

	@Override
	public Object format(Object value, Object column, Object context) throws ConversionException {
		return format((Integer)value, (ResultColumn) column, (ConversionContext) context);
	}

	@Override
	public Object parse(Object string, Object column, Object context) throws ConversionException {
		return parse(string, (ResultColumn) column, (ConversionContext) context);
	}
}
