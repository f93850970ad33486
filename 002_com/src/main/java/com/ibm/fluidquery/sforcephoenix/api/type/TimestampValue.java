package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * A point in time: seconds since 1970-01-01T00:00:00Z, the nanoseconds within that second
 * (the fraction), and the offset in seconds of the zone it was given in. A DATE value is the
 * timestamp of midnight UTC of its day.
 */
public class TimestampValue implements Comparable<TimestampValue>
{
    private final long seconds;

    private final int nanos;

    private final int offsetSeconds;

    public TimestampValue(long seconds, int nanos, int offsetSeconds)
    {
        this.seconds = seconds;
        this.nanos = nanos;
        this.offsetSeconds = offsetSeconds;
    }

    public long getSeconds()
    {
        return seconds;
    }

    public long getEpochSeconds()
    {
        return seconds;
    }

    public int getNanos()
    {
        return nanos;
    }

    public int getFraction()
    {
        return nanos;
    }

    public int getOffsetSeconds()
    {
        return offsetSeconds;
    }

    public int getOffset()
    {
        return offsetSeconds;
    }

    public long toMillis()
    {
        return seconds * 1000L + nanos / 1000000;
    }

    @Override
    public int compareTo(TimestampValue o)
    {
        int c = Long.compare(seconds, o.seconds);
        return c != 0 ? c : Integer.compare(nanos, o.nanos);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof TimestampValue && compareTo((TimestampValue) o) == 0;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(seconds) * 31 + nanos;
    }

    @Override
    public String toString()
    {
        return new java.sql.Timestamp(toMillis()).toInstant().toString();
    }
}
