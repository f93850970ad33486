package com.ibm.fluidquery.sforcephoenix.api.type;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;

/**
 * The conversions of one column type between its native value and text: parse reads a source
 * value, toValue gives the value's text for the source, toLiteral its literal in a request and
 * toText its display text. The field is a FieldContext, the connection a Connection2.
 */
public interface TypeHandler
{
    Object parse(Object data, Object field, Object connection) throws ConversionException;

    Object toValue(Object data, Object field, Object connection) throws ConversionException;

    Object toLiteral(Object data, Object field, Object connection) throws ConversionException;

    String toText(Object data, Object field, Object connection) throws ConversionException;
}
