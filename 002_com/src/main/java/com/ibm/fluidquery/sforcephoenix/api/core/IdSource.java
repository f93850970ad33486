package com.ibm.fluidquery.sforcephoenix.api.core;

/**
 * Numbers sessions and requests. Counters start from the clock, so the numbers of one run do not
 * repeat those of an earlier run in the same log.
 */
public final class IdSource
{
    private static long last = initialValue();

    private IdSource()
    {
    }

    public static long initialValue()
    {
        return System.currentTimeMillis() % 1000000L * 1000L;
    }

    public static synchronized long nextId()
    {
        return ++last;
    }
}
