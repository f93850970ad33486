package com.ibm.fluidquery.sforcephoenix.api;

/**
 * An error of the query engine while it reads rows (bulk batches, cursors, value conversion).
 */
public class FluidQueryException extends ConversionException
{
    private static final long serialVersionUID = 1L;

    public FluidQueryException(String message, String sqlState, int errorCode, Throwable cause)
    {
        super(message, sqlState, errorCode, cause);
    }
}
