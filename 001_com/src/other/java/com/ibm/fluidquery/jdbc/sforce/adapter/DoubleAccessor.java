/*
 * Converts double field values from XML, plain text and bulk text, and formats them for bulk and
 * wire output. Parsing uses Double.parseDouble throughout. On a NumberFormatException, each input
 * path logs the field name and raw text at FINE when the context logger is enabled, then wraps the
 * exception as an ErrorFactory error.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.math.BigDecimal;
import java.util.logging.Level;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.core.Logger;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.ValueException;

class DoubleAccessor extends Accessor<Double>
{
    @SuppressWarnings("hiding")
    static String revision = "$Revision: #7 $";

    static Accessor<Double> instance = new DoubleAccessor();

    @Override
    public Double fromXml(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ValueException
    {
        char[] chars = (char[]) obj;
        // A negative count from readText stands for a nil value and maps to null.
        int numRead = readText(xmlContext.xmlReader, chars);
        if (numRead < 0)
            return null;

        Double value;
        // Only the first numRead characters of the buffer hold this value.
        String s = new String(chars, 0, numRead);
        try
        {
            value = Double.parseDouble(s);
            // Both 0.0 and -0.0 compare equal to 0, so either one returns the
            // NumberBoxing.ZERO_DOUBLE constant.
            if (value == 0)
                return NumberBoxing.ZERO_DOUBLE;
        }
        catch (NumberFormatException ex)
        {
            Logger logger = xmlContext.logger;
            if (logger.isEnabled())
            {
                logger.begin();
                logger.logValue(fieldMeta.getName(), (Object) s);
                logger.log(Level.FINE, "SfAccessorDouble.toJava", ex);
            }
            throw ErrorFactory.wrap(458, ex);
        }
        return value;
    }

    @Override
    public Object toBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ValueException
    {
        // Bulk text never uses exponent notation and always has a decimal point. For example,
        // 1.0E10 becomes 10000000000.0 and 1.5E-5 becomes 0.000015.
        double value = ((Double) obj).doubleValue();
        String s = String.valueOf(value);
        if (s.indexOf('E') != -1)
            s = BigDecimal.valueOf(value).toPlainString();
        if (s.indexOf('.') == -1)
            s += ".0";
        return s;
    }

    @Override
    public Object toWire(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ValueException
    {
        double doubleValue = ((Double) obj).doubleValue();

        // infinite values are rejected before they are sent

        if (doubleValue == Double.POSITIVE_INFINITY || doubleValue == Double.NEGATIVE_INFINITY)
            throw ErrorFactory.nonFiniteValue(Double.valueOf(doubleValue));

        return super.toWire(obj, fieldMeta, xmlContext);
    }

    @Override
    public Double fromText(CharSequence obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ValueException
    {
        if ((obj == null) || (obj.length() < 1))
            return null;

        try
        {
            // Null or empty text gives null. Any failure is wrapped, not only
            // NumberFormatException, but only number-format failures are logged.
            double d = Double.parseDouble(obj.toString());
            if (d == 0)
                return NumberBoxing.ZERO_DOUBLE;
            return d;
        }
        catch (NumberFormatException ex)
        {
            Logger logger = xmlContext.logger;
            if (logger.isEnabled())
            {
                logger.begin();
                logger.logValue(fieldMeta.getName(), (Object) obj.toString());
                logger.log(Level.FINE, "SfAccessorDouble.toJavaFromText", ex);
            }
            throw ErrorFactory.wrap(458, ex);
        }
        catch (Exception ex)
        {
            throw ErrorFactory.wrap(458, ex);
        }
    }

    @Override
    public Double fromBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ConversionException
    {
        // Null bulk input gives null. Unlike fromText, an empty string is not treated as null and
        // fails to parse. Bulk input is parsed as it is, so -0.0 keeps its sign here.
        if (obj == null)
            return null;

        try
        {
            return Double.parseDouble((String) obj);
        }
        catch (NumberFormatException ex)
        {
            Logger logger = xmlContext.logger;
            if (logger.isEnabled())
            {
                logger.begin();
                logger.logValue(fieldMeta.getName(), obj);
                logger.log(Level.FINE, "SfAccessorDouble.toJavaFromBulk", ex);
            }
            throw ErrorFactory.wrap(458, ex);
        }
    }
}
