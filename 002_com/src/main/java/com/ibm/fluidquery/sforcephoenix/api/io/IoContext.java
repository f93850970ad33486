package com.ibm.fluidquery.sforcephoenix.api.io;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;

/**
 * The context of one statement's work with the data source: it is checked before every remote
 * call, so a cancelled statement or one past its timeout stops there, and it counts the units of
 * work (batches) done.
 */
public class IoContext
{
    private volatile boolean cancelled;

    private final long deadline;

    private int totalUnits;

    /** timeoutSeconds of 0 means no timeout. */
    public IoContext(int timeoutSeconds)
    {
        deadline = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : Long.MAX_VALUE;
    }

    public void cancel()
    {
        cancelled = true;
    }

    /** Throws if the statement was cancelled (HY008) or its time is up (HYT00). */
    public void check()
    {
        if (cancelled)
        {
            throw new ConversionException("Operation cancelled", "HY008", 0, null);
        }
        if (System.currentTimeMillis() > deadline)
        {
            throw new ConversionException("Timeout expired", "HYT00", 0, null);
        }
    }

    public void beforeCall()
    {
        check();
    }

    public void setTotalUnits(int totalUnits)
    {
        this.totalUnits = totalUnits;
    }
}
