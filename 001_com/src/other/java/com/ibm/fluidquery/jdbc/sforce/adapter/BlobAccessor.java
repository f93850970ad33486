/*
 * Converts binary field values between byte arrays or BlobValue objects and their
 * CharCodec-encoded text, for XML, bulk and plain-text input and for wire output. Incoming XML is
 * pulled from the XmlContext stream reader, which must be positioned on the value's start element.
 * Decoded bytes are boxed with NumberBoxing.toBlob.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import com.ibm.fluidquery.phoenix6_00_0307.api.Checks;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.BlobValue;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.CharCodec;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.ValueException;

/**
 * Accessor for binary values, which are exchanged as encoded character data and held as byte arrays in Java.
 */

class BlobAccessor extends Accessor<BlobValue>
{
    static String revision = "$Revision: #4 $";

    static Accessor<BlobValue> instance = new BlobAccessor();

    @Override
    public Object toWire(Object value, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        // Accepts a BlobValue or a raw byte[], and encodes all b.length bytes.
        byte[] b;
        if (value instanceof BlobValue)
            b = ((BlobValue) value).getBytes();
        else
            b = (byte[]) value;
        char[] c = CharCodec.encode(b, 0, null, 0, b.length);
        return super.toWire(new String(c), fieldMeta, xmlContext);
    }

    @Override
    public BlobValue fromXml(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ValueException
    {
        char[] chars = (char[]) obj;
        int numRead = 0;

        // The nil attribute is read while the reader is still on the start element. The content is
        // consumed below even for a nil value, so on success the reader ends on END_ELEMENT.
        String nilAttr = xmlContext.xmlReader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil");
        boolean isNull = (nilAttr != null) && nilAttr.equals("true");
        boolean builderInUse = false;
        StringBuilder builder = null;

        try
        {
            int xmlEvent = xmlContext.xmlReader.next();
            while (xmlEvent != XMLStreamConstants.END_ELEMENT)
            {
                switch (xmlEvent)
                {
                // Only character events add text. A chunk that fits in the space left is copied
                // into the buffer at offset numRead.
                case XMLStreamConstants.CHARACTERS:
                    int ccLen = xmlContext.xmlReader.getTextLength();
                    int maxRead = chars.length - numRead;
                    if (ccLen <= maxRead)
                    {
                        numRead += xmlContext.xmlReader.getTextCharacters(0, chars, numRead, maxRead);
                        break;
                    }
                    // A larger chunk switches to a StringBuilder, which is seeded once with the
                    // text read so far. The buffer grows only when the chunk exceeds its full
                    // length, and it is then reused from offset 0 as a staging area. Example: an
                    // 8-char buffer holding 5 chars meets a 6-char chunk. 6 exceeds the 3 chars
                    // left but fits in 8, so the builder gets 5 then 6 chars and numRead becomes
                    // 11.
                    if (ccLen > chars.length)
                    {
                        char[] newValue = new char[ccLen];
                        System.arraycopy(chars, 0, newValue, 0, chars.length);
                        chars = newValue;
                    }
                    if (!builderInUse)
                    {
                        builder = new StringBuilder(numRead + ccLen);
                        builder.append(chars, 0, numRead);
                        builderInUse = true;
                    }
                    int copied = xmlContext.xmlReader.getTextCharacters(0, chars, 0, chars.length);
                    Checks.verify(copied == ccLen, "Expecting STAX parser to return entire chunk");
                    builder.append(chars, 0, copied);
                    numRead += copied;
                }
                xmlEvent = xmlContext.xmlReader.next();
            }
        }
        catch (XMLStreamException ex)
        {
            throw new ValueException(ex);
        }

        if (isNull)
            return null;

        char[] returnChars;

        // After a switch to the builder, the builder's contents are the characters to decode.
        if (builderInUse)
        {
            returnChars = new char[builder.length()];
            builder.getChars(0, returnChars.length, returnChars, 0);
        }
        else
            returnChars = chars;

        byte[] bytes = null;
        try
        {
            bytes = CharCodec.decode(returnChars, 0, bytes, 0, numRead);
        }
        catch (ConversionException ex)
        {
            // A ValueException from CharCodec passes through as it is; other conversion failures
            // are wrapped.
            if (ex instanceof ValueException)
                throw (ValueException) ex;
            else
                throw new ValueException(ex);
        }
        return NumberBoxing.toBlob(bytes);
    }

    @Override
    public String toDisplayString(Object obj, FieldMeta fieldMeta, XmlContext xmlContext)
    {
        byte[] bytes;
        // Null shows as <NULL>; otherwise the display text equals the encoded form that toWire
        // sends.
        if (obj == null)
            return "<NULL>";

        StringBuilder sb = new StringBuilder();
        if (obj instanceof BlobValue)
            bytes = ((BlobValue) obj).getBytes();
        else
            bytes = (byte[]) obj;
        char[] c = CharCodec.encode(bytes, 0, null, 0, bytes.length);
        sb.append(new String(c));
        return sb.toString();
    }

    @Override
    public BlobValue fromBulk(Object obj, FieldMeta fieldMeta, XmlContext xmlContext) throws ConversionException
    {
        if (obj == null)
            return null;

        char[] c = CharCodec.toChars((CharSequence) obj);
        byte[] b = CharCodec.decode(c, 0, null, 0, c.length);
        return NumberBoxing.toBlob(b);
    }

    @Override
    public BlobValue fromText(CharSequence obj, FieldMeta fieldMeta, XmlContext xmlContext)
        throws ConversionException
    {
        // Null or empty text gives a null value, not an empty array.
        if ((obj == null) || (obj.length() < 1))
            return null;
        return NumberBoxing.toBlob(CharCodec.decodeText(obj, 0, obj.length()));
    }
}
