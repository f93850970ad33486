package com.ibm.fluidquery.sforcephoenix.sql;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The context of the statement a thread is executing: the calendar (time zone) its date and time
 * values are read in. The SQL layer enters it around each execution.
 */
public final class RuntimeContext
{
    private static final ThreadLocal<RuntimeContext> CURRENT = new ThreadLocal<RuntimeContext>();

    public final Calendar calendar;

    public RuntimeContext(TimeZone zone)
    {
        this.calendar = new GregorianCalendar(zone);
    }

    /** The context of the current thread's statement, or null outside a statement. */
    public static RuntimeContext current()
    {
        return CURRENT.get();
    }

    /** Makes this the current thread's context; returns the one it replaces. */
    public RuntimeContext enter()
    {
        RuntimeContext previous = CURRENT.get();
        CURRENT.set(this);
        return previous;
    }

    /** Restores the context enter replaced. */
    public static void leave(RuntimeContext previous)
    {
        if (previous == null)
            CURRENT.remove();
        else
            CURRENT.set(previous);
    }

    public GregorianCalendar getCalendar()
    {
        return (GregorianCalendar) calendar;
    }

    /** The offset of the calendar's zone from UTC now, in seconds. */
    public int getZoneOffset()
    {
        return calendar.getTimeZone().getOffset(System.currentTimeMillis()) / 1000;
    }
}
