/*
 * Converts Boolean field values from XML, plain text and bulk text, and passes Boolean values to
 * bulk output unchanged.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.ValueException;

class BooleanAccessor extends Accessor<Boolean>
{
    @SuppressWarnings("hiding")
    static String revision = "$Revision: #4 $";

    static Accessor<Boolean> instance = new BooleanAccessor();

    @Override
    public Boolean fromXml(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ValueException
    {
        int numRead = readText(xmlContext.xmlReader, (char[]) obj);
        if (numRead < 0)
            return null;
        // Only a 4-character value starting with 't', as in true, yields TRUE. Any other non-nil
        // text, such as 1 or false, yields FALSE.
        return NumberBoxing.boxBoolean(Boolean.valueOf(numRead == 4 && ((char[]) obj)[0] == 't'));
    }

    @Override
    public Boolean fromText(CharSequence obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ValueException
    {
        if ((obj == null) || (obj.length() < 1))
            return null;
        // Matching ignores case. 1, t and true give TRUE; 0, f and false give FALSE; any other
        // text raises an ErrorFactory error.
        String s = obj.toString().toLowerCase();
        if (s.equals("1") || s.equals("true") || s.equals("t"))
            return Boolean.TRUE;
        if (s.equals("0") || s.equals("false") || s.equals("f"))
            return Boolean.FALSE;
        throw ErrorFactory.create(458);
    }

    @Override
    public Boolean fromBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        String s = (String) obj;
        // Bulk text must equal the configured true or false text exactly, including case; anything
        // else raises an error.
        if (fieldMeta.getSettings().getTrueText().equals(s))
            return Boolean.TRUE;
        if (fieldMeta.getSettings().getFalseText().equals(s))
            return Boolean.FALSE;
        throw ErrorFactory.create(458);
    }

    @Override
    public Object toBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ValueException
    {
        return obj;
    }

}
