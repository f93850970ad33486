package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.Arrays;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Element;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.type.CharConverter;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeConverter;
import com.ibm.fluidquery.sforcephoenix.api.type.XmlStreamConversionException;

/**
 * Base converter for Salesforce column values.
 *
 * @param <T> Type to return
 */
abstract class SForceValueConverter<T> implements TypeConverter
{
    static String footprint = "$Revision$";

    /**
     * Format the value, returning a string
     * 
     * @param val Object to be formatted
     * @param metadata Metadata for column
     * @param context 
     * @return "&lt;NULL&gt;" for null values, otherwise the value's string form
     */
    public String formatNullable(Object val, ColumnMetadata metadata, ReadContext context)
    {
        if (val == null)
        {
            return "<NULL>";
        }

        return val.toString();
    }
    
    /**
     * Convert a value to its text form; returns an element holding the text when a context is given
     * @param val Object to be converted - must not be null
     * @param metadata Metadata for column
     * @param context 
     * @return the text object
     * @throws ConversionException on errors
     */
    public Object convertToTarget(Object val, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
        // Throws NullPointerException on a null val, so callers must deal with null first, for
        // example through formatNullable.
        return createTextResult(val.toString(), metadata, context);
    }
    
    /**
     * Return the character sequence as the value
     * @param cs Object to be converted
     * @param metadata Metadata for column
     * @param context 
     * @return the Object
     * @throws ConversionException on errors
     */
    public T fromCharSequence(CharSequence cs, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
         // Unchecked cast: nothing checks the type here, so a wrong T only shows up where the
         // caller uses the result.
         return (T)cs;
    }
    
    /**
     * Returns the value represented by val.
     * @param val Object to be extracted
     * @param metadata Metadata for column
     * @param context 
     * @return the extracted object
     * @throws ConversionException on errors
     */
    public Object convertValue(Object val, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
        return convertToTarget(val, metadata, context);
    }

    /**
     * Returns the value represented by val as a string.
     * @param val Object to be extracted
     * @param metadata Metadata for column
     * @param context 
     * @return the extracted object
     * @throws ConversionException on errors
     */
    String convertToString(Object val, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
        // With a context, the value comes back as a DOM element, so its text content is used;
        // toPlainString gives the raw value.
        Object result = convertValue(val, metadata, context);
        return (result instanceof Element) ? ((Element)result).getTextContent() : result.toString();
    }
    
    /**
     * Returns the value's string form.
     * @param val Object to be extracted
     * @param metadata Metadata for column
     * @param context 
     * @return the extracted object
     * @throws ConversionException on errors
     */
    public String toPlainString(Object val, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
        return val.toString();
    }

    /**
     * Returns the value's text as a report parameter carries it.
     * @param val Object to be converted
     * @param metadata Metadata for column, may be null
     * @param context 
     * @return the text
     * @throws ConversionException on errors
     */
    public String toReportParameterText(Object val, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
        return toPlainString(val, metadata, context);
    }

    /**
     * Returns the value represented by val.
     * @param val Object to be converted
     * @param metadata Metadata for column
     * @param context 
     * @return the extracted object
     * @throws ConversionException on errors
     */
    public Object toOutputValue(Object val, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
        return convertValue(val, metadata, context);
    }
    
    /**
     * Not supported by default
     * @param val Object to be converted
     * @param metadata Metadata for column
     * @param context 
     * @return never returns
     * @throws ConversionException on errors
     */
    public T rejectValue(Object val, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
        // Throws UnsupportedOperationException, not ConversionException, so subclasses that accept
        // values must override it.
        throw new UnsupportedOperationException();
    }
    
    // Create a text result element - the plain string when there is no context
    private Object createTextResult(String val, ColumnMetadata metadata, ReadContext context)
    throws ConversionException
    {
        if (context == null)
        {
            return val;
        }
        
        // The context's document creates the element but does not attach it here; the caller
        // decides where it goes.
        Element el = context.document.createElement(metadata.getElementName());
        el.appendChild(context.document.createTextNode(val));
        return el;
    }

    // Reusable buffer collecting the character content of an XML element
    static class XmlTextBuffer
    {
        private int length = 0;
        /**
         * Starts at 128 * 1024 = 131072 chars and grows only when a text chunk does not fit.
         */
        private char [] chars = new char [128 * 1024];
        
        void appendText(XMLStreamReader r) throws XMLStreamException
        {
            int newLen = r.getTextLength();
            // Grows to exactly the needed size with no spare room. At length 131000, a 200-char
            // chunk makes the array 131200 long.
            if (this.chars.length < length + newLen)
            {
                this.chars = Arrays.copyOf(this.chars, length + newLen);
            }
            // The reader's character array is valid only for the current event, so the text is
            // copied out before the reader advances.
            System.arraycopy(r.getTextCharacters(), r.getTextStart(), this.chars, length, newLen);
            this.length += newLen;
        }
        
        void reset()
        {
            // Only the length is cleared; the array keeps its size and its old contents.
            length = 0;
        }
        
        @Override
        public String toString()
        {
            return new String(this.chars, 0, length);
        }
        
        boolean isFalse()
        {
            // Only the length and the first character are checked, so any five-character text
            // starting with 'f' matches.
            return (length == 5 && chars[0] == 'f');
        }
        
        boolean isTrue()
        {
            return (length == 4 && chars[0] == 't');
        }
        
        byte [] toBytes()
        {
            return CharConverter.toBytes(this.chars, 0, null, 0, length);
        }
        
        int getLength()
        {
            return this.length;
        }
        
        char [] getChars()
        {
            // Returns the backing array itself, which is usually longer than the text. Read only
            // getLength() chars from it.
            return this.chars;
        }
    }
    
    protected static XmlTextBuffer readElementText(XMLStreamReader reader, XmlTextBuffer result)
    throws ConversionException
    {
        boolean isNil = false;
        // Read before advancing, because attributes are available only while the reader is on the
        // start element.
        String val = reader.getAttributeValue(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil");
        if (val != null && val.equals("true"))
            isNil = true;
        
        result.reset();

        try
        {
            // Only CHARACTERS events are collected. The loop stops at the first END_ELEMENT and
            // leaves the reader on it.
            int event = reader.next();
            while (event != XMLStreamReader.END_ELEMENT)
            {
                if (event == XMLStreamReader.CHARACTERS)
                    result.appendText(reader);
                event = reader.next();
            }
        }
        catch (XMLStreamException ex)
        {
            throw new XmlStreamConversionException(ex);
        }

        // A nil element returns null even though the buffer was filled. Otherwise the passed-in
        // buffer itself is returned, so its contents last only until the next reset.
        return (isNil ? null : result);
    }
    
    /**
     * These bridging overrides cast their arguments, so a wrong metadata or context type throws
     * ClassCastException. Null passes through the casts.
     */
    @Override
    public String toPlainString(Object val, Object metadata, Object context) throws ConversionException
    {
        return toPlainString(val, (ColumnMetadata)metadata, (ReadContext)context);
    }

    @Override
    public Object fromCharSequence(CharSequence cs, Object metadata, Object context) throws ConversionException
    {
        return fromCharSequence(cs, (ColumnMetadata)metadata, (ReadContext)context);
    }

    @Override
    public Object toOutputValue(Object val, Object metadata, Object context) throws ConversionException
    {
        return toOutputValue(val, (ColumnMetadata)metadata, (ReadContext)context);
    }

    @Override
    public Object rejectValue(Object val, Object metadata, Object context) throws ConversionException
    {
        return rejectValue(val, (ColumnMetadata)metadata, (ReadContext)context);
    }

    @Override
    public String formatNullable(Object val, Object metadata, Object context) throws ConversionException
    {
        return formatNullable(val, (ColumnMetadata)metadata, (ReadContext)context);
    }

    @Override
    public Object convertValue(Object val, Object metadata, Object context) throws ConversionException
    {
        return convertValue(val, (ColumnMetadata)metadata, (ReadContext)context);
    }

    @Override
    public Object convertToTarget(Object val, Object metadata, Object context) throws ConversionException
    {
        return convertToTarget(val, (ColumnMetadata)metadata, (ReadContext)context);
    }
}
