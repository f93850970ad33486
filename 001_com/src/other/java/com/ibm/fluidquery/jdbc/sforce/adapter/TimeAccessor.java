/*
 * Converts TimeValue field values from XML and bulk text with TemporalValues.parseTime, and
 * formats them with TemporalValues.formatTime for wire and bulk output.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.TemporalValues;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.TimeValue;

class TimeAccessor extends Accessor<TimeValue>
{
    @SuppressWarnings("hiding")
    static String revision = "$Revision: #6 $";

    static Accessor<TimeValue> instance = new TimeAccessor();

    @Override
    public TimeValue fromXml(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        // A negative count from readText stands for nil and gives null.
        int valueLen = readText(xmlContext.xmlReader, (char[]) obj);
        if (valueLen < 0)
            return null;

        // the fractional seconds part is dropped
        String s = new String((char[]) obj, 0, valueLen);
        // Text from the first dot onward is cut: 10:15:30.250 becomes 10:15:30. A dot at index 0
        // is kept, since only i > 0 cuts.
        int i = s.indexOf('.');
        if (i > 0)
            s = s.substring(0, i);
        return TemporalValues.parseTime(s);
    }

    @Override
    public Object toWire(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        return super.toWire(TemporalValues.formatTime((TimeValue) obj), fieldMeta, xmlContext);
    }

    @Override
    public Object toBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ConversionException
    {
        String s = TemporalValues.formatTime((TimeValue) obj);
        // Bulk output differs from wire output only by the trailing Z.
        return s + "Z";
    }

    @Override
    public TimeValue fromBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        if (obj == null)
            return null;
        try
        {
            String s = (String) obj;
            // Bulk input gets the same fractional-second cut as XML. Null gives null, and a
            // NumberFormatException from parsing is wrapped as an ErrorFactory error.
            int i = s.indexOf('.');
            if (i > 0)
                s = s.substring(0, i);
            return TemporalValues.parseTime(s);
        }
        catch (NumberFormatException ex)
        {
            throw ErrorFactory.wrap(458, ex);
        }
    }
}
