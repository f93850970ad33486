/*
 * Converts Time text such as 18:30:00 or 18:30:00.000 to and from TimeValue. Values read from an
 * XML element are turned into seconds since midnight by a small hand-written scanner and given a
 * zone offset. Plain strings lose any fraction and go to DateUtil.parseTime. Output uses
 * DateUtil.formatTime, with a trailing Z added in convertValue.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FluidQueryException;
import com.ibm.fluidquery.sforcephoenix.api.type.DateUtil;
import com.ibm.fluidquery.sforcephoenix.api.type.TimeValue;
import com.ibm.fluidquery.sforcephoenix.sql.RuntimeContext;

/**
 * Value converter for Time.
 * e.g. "18:30:00[.000]"
 */
class TimeConverter extends SForceValueConverter {

    @SuppressWarnings("unused")
    static String footprint = "$Revision$";

    // singleton instance
    static final SForceValueConverter<TimeValue> INSTANCE = new TimeConverter();

    /**
     * Read time value from the element text and convert it to a time value.
     * Ignores any fractional part.
     * 
     * @return a time value, or null when there is no element text
     */
    public com.ibm.fluidquery.sforcephoenix.api.type.TimeValue toTimeValue(Object value, 
            ColumnMetadata meta, 
            ReadContext context) {
        
        XmlTextBuffer textBuffer = readElementText(context.reader, (XmlTextBuffer)value);
        
        if ( textBuffer == null )
            return null;

        // Any fractional part is dropped by parseSeconds, and the value below is created with
        // fraction 0.
        int seconds = parseSeconds(textBuffer);

        // A local-timezone context gets offset 0; otherwise the offset comes from the current
        // RuntimeContext, which must then be set.
        TimeValue timeValue = 
            com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory.createTime(
                    seconds, 
                    0,
                    context.localTimezone 
                    ? 0 
                    : RuntimeContext.current().getZoneOffset());
        
        return timeValue;
    }

    /**
     * Parse "HH:MM:SS" into seconds; parsing stops at the first unexpected character.
     */
    int parseSeconds(XmlTextBuffer time) {
        
        int seconds = 0, minutes = 0, hours = 0;
        
        // The state moves from h to m to s at each colon, so digits accumulate into hours, then
        // minutes, then seconds.
        char state = 'h';
        
        for ( int i = 0; i < time.getLength() ; ) {
            
            char c = time.getChars()[i++];

            // A dot, a third colon or any other non-digit ends the scan and keeps what was read so
            // far.
            if ( c == '.' )
                break;
            
            else if ( c == ':' ) {
                if ( state == 'h' ) {
                    state = 'm';
                }
                else if ( state == 'm' ) {
                    state = 's';
                }
                else
                    break;
            }
            
            else if ( c >= '0' && c <= '9') {

                switch( state ) {
                    
                case 'h':
                    hours = hours * 10 + c - '0';
                    break;

                case 'm':
                    minutes = minutes * 10 + c - '0';
                    break;
                    
                default:
                    seconds = seconds * 10 + c - '0';
                    break;
                }
                
            }
            
            else
                break;
        }
        
        // Example: 18:30:05.250 gives 18*3600 + 30*60 + 5 = 66605; fields are not range-checked,
        // so 25:00:00 gives 90000.
        return ( hours * 3600 + minutes * 60 + seconds);

    }

    /**
     * Convert a time value to its string form.
     */
    @Override
	public Object convertToTarget(Object value, 
            ColumnMetadata meta, 
            ReadContext context) {
        
        return super.convertToTarget(
                DateUtil.formatTime((TimeValue)value), meta, context);
    }
    
    @Override
	public Object convertValue(Object value, 
            ColumnMetadata meta, 
            ReadContext context) {
        String msg = DateUtil.formatTime((TimeValue)value);
        // For example, text 18:30:00 from formatTime becomes 18:30:00Z.
        return msg + 'Z';
    }


    /**
     * Convert from String to Time value.
     */
    public com.ibm.fluidquery.sforcephoenix.api.type.TimeValue parseNumber(Object value, 
    		ColumnMetadata meta, 
    		ReadContext context) {
        
        if ( value == null )
            return null;
        
        try {
        	String t = ((String)value);
        	int p = t.indexOf('.');
        	// Only a dot after the first character is cut: 18:30:00.000 becomes 18:30:00, while a
        	// leading dot is left for parseTime.
        	if ( p > 0 )
        		t = t.substring(0, p);
            return DateUtil.parseTime( t );
        }
        catch( NumberFormatException e ) {
            // Number errors from parseTime are wrapped as error 458.
            throw ErrorFactory.wrap( null, e, 458);
        }
    }

    @Override
    public Object rejectValue(
            Object value, 
            ColumnMetadata metadata, 
            ReadContext context) throws FluidQueryException {
        // rejectValue and parseString handle plain strings, while readValue reads the element text
        // through the context reader.
        return parseNumber(value, metadata, context);
    }

    @Override
    public Object parseString(
            Object value, 
            Object metadata, 
            Object context) throws FluidQueryException {
        return parseNumber(value, (ColumnMetadata) metadata, (ReadContext) context);
    }

    @Override
    public Object readValue(
            Object value, 
            Object metadata, 
            Object context) throws FluidQueryException {
        return toTimeValue(value, (ColumnMetadata) metadata, (ReadContext) context);
    }
    
}
