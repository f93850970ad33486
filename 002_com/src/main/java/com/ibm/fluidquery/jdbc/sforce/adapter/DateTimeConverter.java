/*
 * Converts DateTime text to and from TimestampValue. Incoming text, either a plain string or an
 * XML element read through the context's reader, is parsed by an XMLGregorianCalendar into whole
 * epoch seconds. It also gets a zone offset, taken from the runtime context's calendar or, when
 * there is none, from the parsed zone. Outgoing values become an XML date-time, a formatted UTC
 * string, or a DATETIMEVALUE literal. The XML and output paths reject any timestamp with a nonzero
 * fraction.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FluidQueryException;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;
import com.ibm.fluidquery.sforcephoenix.sql.RuntimeContext;

/**
 * Value converter for DateTime.
 * 
 * <pre>
 * e.g. '2010-02-02T23:20:00.000Z'
 * </pre>
 */
class DateTimeConverter extends SForceValueConverter {

    @SuppressWarnings("unused")
    static String footprint = "$Revision$";

    // singleton instance
    static final SForceValueConverter<TimestampValue> INSTANCE = new DateTimeConverter();
    
    private DatatypeFactory datatypeFactory;
    
    /**
     * Construct the converter.
     */
    DateTimeConverter() {
    		try {
            // A configuration failure is rethrown unchecked, so creating INSTANCE during class
            // initialisation would fail.
            datatypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
        		throw new RuntimeException(e.getMessage());
        }
    }
    
    /**
     * Read date time value from the element text and convert it to a timestamp value.
     * 
     * @return a timestamp value, or null when there is no element text
     */
    public com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue toDateTimeValue(Object value, 
            ColumnMetadata meta, 
            ReadContext context) {
    
        XmlTextBuffer textBuffer = readElementText(context.reader, (XmlTextBuffer)value );
        
        if ( textBuffer == null )
            return null;
        
        XMLGregorianCalendar cal = datatypeFactory.newXMLGregorianCalendar(textBuffer.toString());
        GregorianCalendar gc = cal.toGregorianCalendar();
        // Fractional seconds are truncated by the division below: 2010-02-02T23:20:00.500Z gives
        // 1265152800500 ms and 1265152800 seconds, with fraction 0.
        long millis = gc.getTimeInMillis();
        
        int offset = 0;
        RuntimeContext rtcx = RuntimeContext.current();
        if (rtcx!=null) {
        		// getOffset gives milliseconds for that instant, daylight saving included, and is
        		// divided by 1000; a UTC zone gives 0, and a zone one hour east gives 3600.
        		offset = rtcx.calendar.getTimeZone().getOffset(millis);
        } else {
            offset = gc.getTimeZone().getOffset(millis);
        }
        return com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory.createTimestamp(
                millis/1000, 0, offset/1000);

    }
    
    /**
     * Convert internal value to an XML date time string; fractional seconds are rejected.
     */
    @Override
	public Object convertToTarget(Object value, 
            ColumnMetadata meta, 
            ReadContext context) {
       
        TimestampValue dt = (TimestampValue) value;
        
        if ( dt.getFraction() != 0 )
            throw ErrorFactory.forCode(9533);
        
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only whole seconds reach here because a nonzero fraction was rejected above; e.g.
        // 1265152800 seconds becomes 1265152800000 ms in a UTC calendar.
        gc.setTimeInMillis(dt.getSeconds()*1000L);
                
        return super.convertToTarget(datatypeFactory.newXMLGregorianCalendar(gc).toXMLFormat(), meta, context);
    
    }
        
    @Override
	public Object convertValue(Object value, 
            ColumnMetadata meta,
            ReadContext context) {
        long millis = ((TimestampValue)value).getSeconds()*1000L;
        Date d = new Date(millis);
        // SimpleDateFormat keeps mutable state, so the one shared static formatter is locked while
        // in use.
        synchronized (dateFormat) {
            return dateFormat.format(d);
        }
    }
    
    @Override
	String convertToString(Object value, 
            ColumnMetadata meta,
            ReadContext context) {
        // A fresh formatter is made on each call; e.g. 1265152800 seconds gives
        // DATETIMEVALUE('2010-02-02 23:20:00').
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = ((TimestampValue)value).getSeconds()*1000L;
        String msg = f.format( new Date( millis )); 
        
        // Wrap the UTC text in a DATETIMEVALUE function.
        return "DATETIMEVALUE('" + msg + "')";
    }
    
    /**
     * Used only by convertValue, under its lock.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
        dateFormat.setTimeZone(StringUtils.UTC);
    }
    
    static String formatTimestamp(long millis) {
        Timestamp t = new Timestamp(millis);
        // A new formatter on each call avoids sharing dateFormat and its lock.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(t);
    }
    
    /**
     * Convert to XML String
     * Ensure no milliseconds.
     */
    @Override
    public Object toOutputValue(Object value, 
            ColumnMetadata meta,
            ReadContext context) {
       
        if ( ((TimestampValue)value).getFraction() != 0 )
            throw ErrorFactory.forCode(9533);
        return super.toOutputValue(value, meta, context);
    }    

	
	@Override
	public String formatNullable(Object value, 
			ColumnMetadata metadata, 
			ReadContext context)  {
		// Null prints as the marker <NULL>, and a failed conversion prints as an empty string.
		if ( value == null )
			return "<NULL>";
		try {
			return convertValue(value, metadata, context).toString();
		} catch ( FluidQueryException e ) {
			return "";
		}
	}
	/**
     * Convert from String to date time value.
     */
    public TimestampValue parseDateTimeString(Object value, 
    		ColumnMetadata meta, 
    		ReadContext context) {
        
        // A null string means a null value; the calendar factory reports malformed text with
        // IllegalArgumentException, and both catches wrap it as error 458.
        if ( value == null )
            return null;
        
        try {
            XMLGregorianCalendar cal = datatypeFactory.newXMLGregorianCalendar((String)value);
            GregorianCalendar gc = cal.toGregorianCalendar();
            long millis = gc.getTimeInMillis();
            
            int offset = 0;
            RuntimeContext rtcx = RuntimeContext.current();
            if (rtcx!=null) {
            		offset = rtcx.calendar.getTimeZone().getOffset(millis);
            } else {
                offset = gc.getTimeZone().getOffset(millis);
            }
            return com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory.createTimestamp(
                    millis/1000, 0, offset/1000);
        }
        catch( NumberFormatException e ) {
            throw ErrorFactory.wrap( null, e, 458);
        }
        catch( IllegalArgumentException e ) {
            throw ErrorFactory.wrap( null, e, 458);
        }
    }

    @Override
    public Object rejectValue(
            Object value, 
            ColumnMetadata metadata, 
            ReadContext context) throws FluidQueryException {
        // rejectValue and parseString take plain strings, while readValue reads from the XML
        // element; BatchCursor.getValue reaches this method through parseString.
        return parseDateTimeString(value, metadata, context);
    }

    @Override
    public Object parseString(
            Object value, 
            Object metadata, 
            Object context) throws FluidQueryException {
        return parseDateTimeString(value, (ColumnMetadata) metadata, (ReadContext) context);
    }

    @Override
    public Object readValue(
            Object value, 
            Object metadata, 
            Object context) throws FluidQueryException {
        return toDateTimeValue(value, (ColumnMetadata) metadata, (ReadContext) context);
    }
    
}
