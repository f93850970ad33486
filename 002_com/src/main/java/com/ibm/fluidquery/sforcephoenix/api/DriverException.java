package com.ibm.fluidquery.sforcephoenix.api;

import java.sql.SQLException;

/**
 * An error raised by the driver framework or an adapter: a message with an SQL state and a vendor
 * error code. It is unchecked, so it passes through the Session and cursor methods that declare
 * no exceptions; the JDBC layer turns it into an SQLException with toSQLException.
 */
public class DriverException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final String sqlState;

    private final int errorCode;

    public DriverException(String message, String sqlState, int errorCode, Throwable cause)
    {
        super(message, cause);
        this.sqlState = sqlState;
        this.errorCode = errorCode;
    }

    public String getSQLState()
    {
        return sqlState;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * The message of the cause when there is one, else this error's own message.
     */
    public String getDetail()
    {
        return getCause() != null && getCause().getMessage() != null ? getCause().getMessage() : getMessage();
    }

    public SQLException toSQLException()
    {
        SQLException e = new SQLException(getMessage(), sqlState, errorCode);
        e.initCause(this);
        return e;
    }
}
