package com.ibm.fluidquery.sforcephoenix.sql;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

/**
 * An error of the SQL layer (parsing, planning or executing a statement).
 */
public class SqlException extends DriverException
{
    private static final long serialVersionUID = 1L;

    public SqlException(String message, String sqlState, int errorCode, Throwable cause)
    {
        super(message, sqlState, errorCode, cause);
    }
}
