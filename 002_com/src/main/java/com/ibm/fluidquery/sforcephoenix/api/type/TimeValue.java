/*
 * Holds a time of day, and orders, compares and hashes it by seconds, then nanoseconds. The zone
 * offset is kept but takes no part in ordering or equality.
 */
package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * A time of day: seconds since midnight, nanoseconds, and the offset in seconds of its zone.
 */
public class TimeValue implements Comparable<TimeValue>
{
    private final long seconds;

    private final int nanos;

    private final int zoneOffset;

    public TimeValue(long seconds, int nanos, int zoneOffset)
    {
        this.seconds = seconds;
        this.nanos = nanos;
        this.zoneOffset = zoneOffset;
    }

    public long getSeconds()
    {
        return seconds;
    }

    public int getNanos()
    {
        return nanos;
    }

    public int getZoneOffset()
    {
        return zoneOffset;
    }

    @Override
    public int compareTo(TimeValue o)
    {
        int c = Long.compare(seconds, o.seconds);
        return c != 0 ? c : Integer.compare(nanos, o.nanos);
    }

    @Override
    public boolean equals(Object o)
    {
        // Times with the same seconds and nanos but different zone offsets are equal, consistent
        // with hashCode, which also ignores the offset.
        return o instanceof TimeValue && compareTo((TimeValue) o) == 0;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(seconds) * 31 + nanos;
    }

    @Override
    public String toString()
    {
        return DateUtil.formatTime(this);
    }
}
