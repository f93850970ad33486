/*
 * Converts Salesforce decimal values between their text forms and BigDecimal for one column.
 * Values read from XML, bulk rows or plain text are parsed, and the XML and bulk paths fit the
 * scale to the column's scale before normalizing. The output paths instead reject values whose
 * scale exceeds the column's, then either hand off to the parent converter or format a plain
 * string. The overrides at the end only cast their arguments and forward to these methods.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.logging.Level;

class SfAccessorBigDecimal extends SForceValueConverter
{
    static String footprint = "$Revision$";
    
    /**
     * One shared instance used as the decimal converter.
     */
    static final SForceValueConverter<BigDecimal> DECIMAL_ACCESSOR = 
        new SfAccessorBigDecimal();

    public BigDecimal toJavaDecimal(Object _value, ColumnMetadata field, ReadContext ctx)
    {
        // Reads the current element's text from the context's reader; a null result, meaning no
        // value, yields null.
        XmlTextBuffer value = readElementText(ctx.reader, (XmlTextBuffer)_value);
        if (value == null)
            return null;

        try
        {
            BigDecimal dec = new BigDecimal(value.toString());
            
            int columnScale = field.getScale();
            // Extra digits are rounded half-even and short values are padded, so a scale-2 column
            // turns 1.235 into 1.24, 1.225 into 1.22 and 1.5 into 1.50.
            if (dec.scale() > columnScale)
                dec = dec.setScale(columnScale, RoundingMode.HALF_EVEN);
            else if (dec.scale() < columnScale)
                dec = dec.setScale(columnScale); //pad to schema
                
            return ValueFactory.normalizeDecimal(dec);
        }
        catch (NumberFormatException _e)
        {
            RecordLogger logger = ctx.log;
            // Details are logged only when debug is enabled; the failure is rethrown either way
            // through the error factory.
            if (logger.isDebugEnabled())
            {
                logger.entry();
                logger.with(field.getName(), value.toString());
                logger.log(Level.FINE, "SfAccessorBigDecimal.toJava", _e);
            }
                        
            throw ErrorFactory.create(null, _e, 
                    458);
        }
    }

    // Converts a BigDecimal value into its plain string form,
    // always with a decimal point.
    @Override
    public Object convertValue(Object _value, ColumnMetadata field, ReadContext ctx)
    {   
        String sval = ((BigDecimal)_value).toPlainString();
        if (sval.indexOf('.') == -1) {
            sval = sval + ".0";
        }   
        return sval;
    }
    
    /**
     * Unlike the read paths, nothing is rounded here: a scale-2 column rejects 1.234 but accepts
     * 1.2 unchanged.
     */
    private static BigDecimal checkScale(BigDecimal value, ColumnMetadata field, ReadContext ctx)
    {
        int columnScale = field.getScale();
        if (value.scale() > columnScale)
            throw ErrorFactory.scaleExceeded(value);

        return value;
    }

    @Override
    public Object convertToTarget(Object _value, ColumnMetadata field,
                                  ReadContext ctx)
    {
        BigDecimal dec = (BigDecimal)_value;
        
        dec = checkScale(dec, field, ctx);
        return super.convertToTarget(dec, field, ctx);
    }

    @Override
    public Object toOutputValue(Object _value, ColumnMetadata field, ReadContext ctx)
    {
        BigDecimal dec = (BigDecimal)_value;

        dec = checkScale(dec, field, ctx);
        
        // The output text comes from convertValue, so 12.50 stays 12.50 and 1E+3 becomes 1000.0.
        return convertValue(dec, field, ctx);
    }

    public BigDecimal parseText(CharSequence seq, ColumnMetadata field, ReadContext ctx)
    {
        // Null or empty text gives null rather than an error; this path applies no scale
        // adjustment.
        if (seq == null || seq.length() < 1)
            return null;

        BigDecimal dec;
        try
        {
            dec = new BigDecimal(seq.toString());
        }
        catch (NumberFormatException _e)
        {
            RecordLogger logger = ctx.log;
            if (logger.isDebugEnabled())
            {
                logger.entry();
                logger.with(field.getName(), seq.toString());
                logger.log(Level.FINE, "SfAccessorBigDecimal.toJavaFromText", _e);
            }

            throw ErrorFactory.create(null, _e, 458);
        }
        catch (Exception _e)
        {
            throw ErrorFactory.create(null, _e, 458);
        }
        return ValueFactory.normalizeDecimal(dec);
    }

    public BigDecimal parseBulk(Object _value, ColumnMetadata field, ReadContext ctx)
    {
        if (_value == null)
            return null;
                       
        try
        {
            // The value must be a String; a failed cast is not caught by the handler below.
            BigDecimal dec = new BigDecimal((String)_value);            
            int columnScale = field.getScale();
            // Rounds only when the scale is too large; unlike toJavaDecimal, a shorter scale is
            // not padded, so 1.5 stays 1.5 for a scale-2 column.
            if (dec.scale() > columnScale)
                dec = dec.setScale(columnScale, RoundingMode.HALF_EVEN);
            return ValueFactory.normalizeDecimal(dec);
        }
        catch (NumberFormatException _e)
        {
            RecordLogger logger = ctx.log;
            if (logger.isDebugEnabled())
            {
                logger.entry();                
                logger.with(field.getName(), _value);
                logger.log(Level.FINE, "SfAccessorBigDecimal.toJavaFromBulk", _e);
            }
                      
            throw ErrorFactory.create(null, _e, 
                    458);
        }
    }

    @Override
    public Object rejectValue(Object _value, ColumnMetadata field, ReadContext ctx) 
        throws ConversionException
    {
        // Rejected values are parsed again as bulk text.
        return parseBulk(_value, field, ctx);
    }

    @Override
    public Object fromCharSequence(CharSequence seq, ColumnMetadata field, ReadContext ctx)
        throws ConversionException
    {
        return parseText(seq, field, ctx);
    }

    @Override
    public Object convertCharSequence(CharSequence seq, Object field, Object ctx)
        throws ConversionException
    {
        return parseText(seq, (ColumnMetadata)field, (ReadContext)ctx);
    }

    @Override
    public Object convertBulkValue(Object _value, Object field, Object ctx)
        throws ConversionException
    {
        return parseBulk(_value, (ColumnMetadata)field, (ReadContext)ctx);
    }

    @Override
    public Object readValue(Object _value, Object field, Object ctx) throws ConversionException
    {
        return toJavaDecimal(_value, (ColumnMetadata)field, (ReadContext)ctx);
    }
}
