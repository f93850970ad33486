package com.ibm.fluidquery.sforcephoenix.api;

/**
 * An error while a value, a request or a response is converted between the driver and the data
 * source; the error most adapter calls raise.
 */
public class ConversionException extends DriverException
{
    private static final long serialVersionUID = 1L;

    public ConversionException(String message, String sqlState, int errorCode, Throwable cause)
    {
        super(message, sqlState, errorCode, cause);
    }
}
