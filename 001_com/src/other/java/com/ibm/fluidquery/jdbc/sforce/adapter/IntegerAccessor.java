/*
 * Converts int field values from XML, plain text and bulk text, and formats them for bulk output.
 * XML and text input are read as BigDecimal, truncated toward zero and range-checked against int
 * limits held as longs. Bulk input is parsed as a long after any trailing zeroes behind a decimal
 * point are dropped. It can yield null instead of an error when the field or its settings allow
 * lenient numbers.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.logging.Level;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.core.Logger;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.ValueException;

class IntegerAccessor extends Accessor<Integer>
{
    @SuppressWarnings("hiding")
    static String revision = "$Revision: #5 $";

    /**
     * The int limits are stored as longs, so wider parsed values can be compared before they are
     * narrowed.
     */
    private static long minValue = -2147483648l;
    private static long maxValue = 2147483647l;

    static Accessor<Integer> instance = new IntegerAccessor();

    /**
     * Bulk text used for Integer.MIN_VALUE: -2147483648.0.
     */
    private static final String minValueText = Integer.toString(Integer.MIN_VALUE) + ".0";

    @Override
    public Integer fromXml(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ValueException
    {
        char[] chars = (char[]) obj;
        int numRead = readText(xmlContext.xmlReader, chars);
        if (numRead < 0)
            return null;

        // The fraction is dropped: "12.9" gives 12. A value outside the int range, such as
        // "2147483648", fails as out of range.
        BigInteger whole = new BigDecimal(chars, 0, numRead).toBigInteger();
        // Truncation is toward zero, so -12.9 gives -12.
        if (whole.compareTo(BigInteger.valueOf(minValue)) < 0 || whole.compareTo(BigInteger.valueOf(maxValue)) > 0)
            throw ErrorFactory.outOfRange(new String(chars, 0, numRead));
        return NumberBoxing.boxInteger(whole.intValue());
    }

    @Override
    public Object toBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ValueException
    {
        Integer i = (Integer) obj;
        // Only Integer.MIN_VALUE gets the .0 suffix; every other value uses Integer.toString.
        if (i == Integer.MIN_VALUE)
            return minValueText;
        else
            return Integer.toString(i);
    }

    @Override
    public Integer fromText(CharSequence obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ValueException
    {
        // Null or empty text gives null. Any parse failure is wrapped, but only
        // NumberFormatException is logged.
        if ((obj == null) || (obj.length() < 1))
            return null;
        BigInteger whole;
        try
        {
            // The same truncation and range check apply as for XML: "7.8" gives 7.
            whole = (new BigDecimal(obj.toString())).toBigInteger();
        }
        catch (NumberFormatException ex)
        {
            Logger logger = xmlContext.logger;
            if (logger.isEnabled())
            {
                logger.begin();
                logger.logValue(fieldMeta.getName(), (Object) obj.toString());
                logger.log(Level.FINE, "SfAccessorInteger.toJavaFromText", ex);
            }
            throw ErrorFactory.wrap(458, ex);
        }
        catch (Exception ex)
        {
            throw ErrorFactory.wrap(458, ex);
        }
        if (whole.compareTo(BigInteger.valueOf(minValue)) < 0 || whole.compareTo(BigInteger.valueOf(maxValue)) > 0)
            throw ErrorFactory.outOfRange(obj.toString());
        return NumberBoxing.boxInteger(whole.intValue());
    }

    @Override
    public Integer fromBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ConversionException
    {
        if (obj == null)
            return null;

        String value = (String) obj;

        // Example: 42.000 is trimmed back past its zeroes to the point and becomes 42. By
        // contrast, 42.50 stops at the 5, stays as it is and then fails Long.valueOf.
        if (value.indexOf('.') > -1)
        {
            // drop the decimal point when only zeroes follow it
            int i = value.length() - 1;
            while (i >= 0 && value.charAt(i) == '0')
                i--;
            if (value.charAt(i) == '.')
                value = value.substring(0, i);
        }

        long longvalue;
        try
        {
            longvalue = Long.valueOf(value);
        }
        catch (NumberFormatException ex)
        {
            // A value that is not a whole long gives null when either the field or its settings
            // allow lenient numbers. Otherwise the failure is logged when logging is enabled and
            // raised as an error.
            if (!fieldMeta.isLenient() && !fieldMeta.getSettings().isLenientNumbers())
            {
                Logger logger = xmlContext.logger;
                if (logger.isEnabled())
                {
                    logger.begin();
                    logger.logValue(fieldMeta.getName(), obj);
                    logger.log(Level.FINE, "SfAccessorInteger.toJavaFromBulk", ex);
                }
                throw ErrorFactory.wrap(458, ex);
            }
            else
                return null;
        }

        // Values that parse as a long but lie outside the int range, such as 3000000000, are
        // reported out of range with the trimmed text.
        if (longvalue < minValue)
            throw ErrorFactory.outOfRange(value);
        if (longvalue > maxValue)
            throw ErrorFactory.outOfRange(value);
        return (int) longvalue;
    }

}
