/*
 * Converts between decimal text and whole numbers limited to the signed 8-bit range, -128 to 127,
 * kept as Integer values. parse reads text into an Integer after cutting off an all-zero fraction.
 * format and toLiteral check the range and write the number back as decimal text, and toLiteral
 * also picks a spelling for null from the column's source type. The Object-typed overrides only
 * cast their arguments and forward to the Integer-typed methods.
 */
package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionContext;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.ResultColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.StringFormatter;

public class ByteType extends AbstractDataType
{
	/**
	 * Shared instance; the class keeps no per-instance state.
	 */
	public static ByteType instance = new ByteType();
	/**
	 * Bounds are held as long so that a parsed long can be compared without overflow: 1L << 7 is
	 * 128, giving -128 and 127.
	 */
	private static long min = -(1L << 7), max = (1L << 7) - 1;

    public Integer parse(Object value, ResultColumn column, ConversionContext context) throws ConversionException {
    	String s = (String) value; 
    	if (s.indexOf('.') > -1) // cut off a fraction made only of zeros, e.g. "12.000"
    	{
    		// Walks back over trailing zeros. Because the text holds a dot, the scan stops at the
    		// dot at the latest, so digit never drops below zero. "12.000" stops on the dot and
    		// becomes "12"; "12.50" stops on '5', stays as it is and then fails to parse.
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
    		// Long.valueOf also rejects a non-zero fraction and text beyond the long range.
    		l = Long.valueOf(s);
    	} catch (NumberFormatException e) {
    		// A lenient column or lenient type turns unparsable text into null instead of an
    		// error.
    		if (column.isLenient() || column.getTypeObject().isLenientParsing())
    		{
    			return null;
    		}
    		throw ErrorFactory.create(column, e, null);
    	}
        // The check runs on the long before it is narrowed. For example, "200" gives 200 > 127 and
        // throws, reporting the caller's original value and the bound that was broken.
        if (l < min)
            throw context.getErrors().outOfRange(value, min);
        if (l > max)
        	throw context.getErrors().outOfRange(value, max);
        return NumberBoxing.toInteger(l);
    }

    public Object format (Integer f, ResultColumn column, ConversionContext context) throws ConversionException
    {
        // This check must come first because toInt keeps only the low byte, so 200 would otherwise
        // print as -56.
        if (f < min)
        	throw context.getErrors().outOfRange(f, min);
        if (f > max)
        	throw context.getErrors().outOfRange(f, max);
        return Integer.toString(toInt(f, column, context));
    }

	@Override
    public int toInt(Object value, ResultColumn column, ConversionContext context) throws ConversionException
    {
        // values may arrive as Integer (from parse) or as Byte
        return ((Number)value).byteValue();
    }

    public Object toLiteral(Integer i, ResultColumn column, ConversionContext context) throws ConversionException
    {
    	// A null value maps to a spelling by source type: the text null for ODATA2 and ODATA4, an
    	// empty string for ELOQUA, and a Java null for any other source type.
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

	@Override
    public Object toLiteral(Object value, ResultColumn column, ConversionContext context) throws ConversionException
    {
		return toLiteral((Integer)value, column, context);
    }

	public String stringify(Integer value, ResultColumn column, ConversionContext context) throws ConversionException {
		return StringFormatter.format(value);
	}

	@Override
	public Object format(Object value, ResultColumn column, ConversionContext context) throws ConversionException {
		return format((Integer)value, column, context);
	}

	@Override
	public String stringify(Object value, Object column, Object context) throws ConversionException {
		// The Object-typed entry points cast without checking, so a value that is not an Integer
		// raises ClassCastException.
		return stringify((Integer)value, (ResultColumn) column, (ConversionContext) context);
	}

	@Override
	public Object toLiteralValue(Object value, Object column, Object context) throws ConversionException {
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
