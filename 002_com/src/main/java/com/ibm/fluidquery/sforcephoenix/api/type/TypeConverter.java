package com.ibm.fluidquery.sforcephoenix.api.type;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.FluidQueryException;

/**
 * Converts the values of one column type between the driver's internal form and the forms the
 * data source uses: XML elements of responses (readValue), text (parseTextValue), values of bulk
 * results (parseBulkValue) and the text sent in requests (convertToTarget, convertValue). The
 * metadata and context arguments are the adapter's own column and read context. Several names
 * stand for one conversion; their defaults hand on to the one the adapters implement.
 */
public interface TypeConverter
{
    Object convertToTarget(Object val, Object metadata, Object context) throws ConversionException;

    Object convertValue(Object val, Object metadata, Object context) throws ConversionException;

    String formatNullable(Object val, Object metadata, Object context) throws ConversionException;

    Object fromCharSequence(CharSequence cs, Object metadata, Object context) throws ConversionException;

    Object rejectValue(Object val, Object metadata, Object context) throws ConversionException;

    Object toOutputValue(Object val, Object metadata, Object context) throws ConversionException;

    String toPlainString(Object val, Object metadata, Object context) throws ConversionException;

    /** Reads the value of the XML element the reader of the context is on. */
    default Object readValue(Object dataCache, Object attr, Object session) throws ConversionException
    {
        throw new UnsupportedOperationException();
    }

    /** The value of its text form. */
    default Object parseTextValue(CharSequence text, Object attr, Object session) throws ConversionException
    {
        return fromCharSequence(text, attr, session);
    }

    /** The value of a bulk result field. */
    default Object parseBulkValue(Object value, Object attr, Object session) throws ConversionException
    {
        return rejectValue(value, attr, session);
    }

    default Object parseString(Object value, Object metadata, Object context) throws FluidQueryException
    {
        return parseBulkValue(value, metadata, context);
    }

    default Object convertBulkValue(Object value, Object field, Object ctx) throws ConversionException
    {
        return parseBulkValue(value, field, ctx);
    }

    default Object convertCharSequence(CharSequence seq, Object field, Object ctx) throws ConversionException
    {
        return parseTextValue(seq, field, ctx);
    }

    /** The text of a value as a request carries it. */
    default String formatValue(Object value, Object attr, Object session) throws ConversionException
    {
        return String.valueOf(convertValue(value, attr, session));
    }
}
