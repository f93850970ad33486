package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;

/**
 * Accessors that write/read SForce xml or csv format to/from Java strings.
 */
class StringAccessor extends SForceValueConverter<String>
{
    static final SForceValueConverter<String> ACCESSOR = new StringAccessor();

    /** The text of the element the context's reader is on; null for a nil element. */
    @Override
    public Object readValue(Object dataCache, Object attr, Object session) throws ConversionException
    {
        XmlTextBuffer value = readElementText(((ReadContext) session).reader, (XmlTextBuffer) dataCache);
        return value == null ? null : value.toString();
    }

    @Override
    public String fromCharSequence(CharSequence cs, ColumnMetadata metadata, ReadContext context)
    {
        return cs == null ? null : cs.toString();
    }

    /** A bulk value is the text itself. */
    @Override
    public String rejectValue(Object value, ColumnMetadata metadata, ReadContext context)
    {
        return value == null ? null : value.toString();
    }
}
