/*
 * Converts date fields held as DateTimeValue, whose value is counted in epoch seconds, to and from
 * XML, bulk, wire, query-literal and formatted text. Output paths multiply the seconds by 1000 to
 * build a java.sql.Date, then format it with DateValues.formatDate or the configured date format.
 * XML and bulk input go through TemporalValues.parseDate.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.DateTimeValue;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.DateValues;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.TemporalValues;

class DateAccessor extends Accessor<DateTimeValue>
{
    @SuppressWarnings("hiding")
    static String revision = "$Revision: #9 $";

    static Accessor<DateTimeValue> instance = new DateAccessor();

    @Override
    public DateTimeValue fromXml(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        int valueLen = readText(xmlContext.xmlReader, (char[]) obj);
        if (valueLen < 0)
            return null;

        return TemporalValues.parseDate(new String((char[]) obj, 0, valueLen));
    }

    @Override
    public Object toWire(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        // Seconds become milliseconds for java.sql.Date: 86400 seconds gives 86400000 ms.
        long epochtime = ((DateTimeValue) obj).getEpochSeconds() * 1000L;
        return super.toWire(DateValues.formatDate(new Date(epochtime)), fieldMeta, xmlContext);
    }

    @Override
    public String toQueryLiteral(Object javaValue, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ConversionException
    {
        // The literal reuses the bulk text, wrapped as DATEVALUE('...') for the query.
        String s = (String) toBulk(javaValue, fieldMeta, xmlContext);
        return "DATEVALUE('" + s + "')";
    }

    @Override
    public Object toBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        long epochtime = ((DateTimeValue) obj).getEpochSeconds() * 1000L;
        return DateValues.formatDate(new Date(epochtime));
    }

    @Override
    public String toFormattedText(Object obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ConversionException
    {
        long epochtime = ((DateTimeValue) obj).getEpochSeconds() * 1000L;
        Date formatMe = new java.sql.Date(epochtime);
        // Needs an XmlContext built with a ConnectorConfig. The EMPTY context and the
        // stream-reader context leave config null.
        return xmlContext.config.getDateFormat().format(formatMe);
    }

    @Override
    public DateTimeValue fromText(CharSequence obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ConversionException
    {
        if ((obj == null) || (obj.length() < 1))
            return null;
        java.util.Date javaDate;
        // Plain text must follow month/day/year with slashes and is parsed in the JVM default time
        // zone. The resulting milliseconds are cut to whole seconds and passed to
        // NumberBoxing.toDateTime with 0 as the second argument.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        try
        {
            javaDate = df.parse(obj.toString());
        }
        catch (ParseException ex)
        {
            throw ErrorFactory.wrap(458, ex);
        }
        return NumberBoxing.toDateTime((javaDate.getTime()) / 1000L, 0);
    }

    @Override
    public DateTimeValue fromBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ConversionException
    {
        if (obj == null)
            return null;
        try
        {
            // Null input gives null, and a NumberFormatException from parsing is wrapped as an
            // ErrorFactory error.
            return TemporalValues.parseDate((String) obj);
        }
        catch (NumberFormatException ex)
        {
            throw ErrorFactory.wrap(458, ex);
        }
    }
}
