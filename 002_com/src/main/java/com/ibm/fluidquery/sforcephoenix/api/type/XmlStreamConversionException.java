package com.ibm.fluidquery.sforcephoenix.api.type;

import javax.xml.stream.XMLStreamException;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;

/**
 * A value could not be read from the XML stream of a response.
 */
public class XmlStreamConversionException extends ConversionException
{
    private static final long serialVersionUID = 1L;

    public XmlStreamConversionException(XMLStreamException cause)
    {
        super(cause.getMessage(), ErrorFactory.getSqlState(9936), 9936, cause);
    }
}
