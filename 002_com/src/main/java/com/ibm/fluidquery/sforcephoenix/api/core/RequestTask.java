package com.ibm.fluidquery.sforcephoenix.api.core;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;

/**
 * One request of a cursor for a page of rows, run on the caller's thread or ahead of it on the
 * connection's executor (see AbstractCursor): prepare, run (once; the error it raised is kept),
 * then complete hands the page on.
 */
public abstract class RequestTask implements Runnable
{
    private volatile boolean done;

    private ConversionException error;

    private TaskResult result;

    /** Called on the caller's thread before the task runs there. */
    public void prepare()
    {
    }

    /** Runs the request unless it has run already (ahead of the caller). */
    @Override
    public final synchronized void run()
    {
        if (done)
            return;
        try
        {
            result = execute();
        }
        catch (ConversionException e)
        {
            error = e;
        }
        catch (RuntimeException e)
        {
            error = ErrorFactory.wrap(e);
        }
        finally
        {
            done = true;
        }
    }

    /** Sends the request; returns what it fetched. */
    protected abstract TaskResult execute();

    /** Called on the caller's thread once the task ran without error. */
    public void complete()
    {
    }

    public ConversionException getError()
    {
        return error;
    }

    /** The result, or null before the task ran. */
    public TaskResult getResult()
    {
        return result;
    }
}
