package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * The outcome of one row of a write batch that failed: its position in the batch and in the
 * statement, the message, SQL state and vendor code.
 */
public class RowResult
{
    private final int batchRow;

    private final int row;

    private String message;

    private String sqlState;

    private int errorCode;

    public RowResult(int batchRow, int row)
    {
        this.batchRow = batchRow;
        this.row = row;
    }

    /**
     * The same error reported for the batch of the given number (the rows of a statement are
     * written in several batches).
     */
    public RowResult(int batchRow, RowResult error)
    {
        this(batchRow, error.row);
        this.message = error.message;
        this.sqlState = error.sqlState;
        this.errorCode = error.errorCode;
    }

    public int getBatchRow()
    {
        return batchRow;
    }

    public int getRow()
    {
        return row;
    }

    public String getMessage()
    {
        return message;
    }

    public String getSQLState()
    {
        return sqlState;
    }

    public int getVendorCode()
    {
        return errorCode;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setSqlState(String sqlState)
    {
        this.sqlState = sqlState;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
}
