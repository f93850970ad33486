/*
 * Builds the boxed numbers, binary, decimal, time and timestamp values of the column types. Times
 * and timestamps are held as whole seconds, nanoseconds and a zone offset in seconds; the helpers
 * without an offset use 0.
 */
package com.ibm.fluidquery.sforcephoenix.api.type;

import java.math.BigDecimal;

/**
 * Creates the internal values of the column types.
 */
public final class ValueFactory
{
    public static final Double DOUBLE_ZERO = Double.valueOf(0.0d);

    private ValueFactory()
    {
    }

    public static final Integer ZERO_INT = Integer.valueOf(0);

    public static final Long ZERO_LONG = Long.valueOf(0L);

    public static BinaryValue binary(byte[] bytes)
    {
        return new BinaryValue(bytes);
    }

    public static Integer toInteger(int value)
    {
        return Integer.valueOf(value);
    }

    public static Long toLong(long value)
    {
        return Long.valueOf(value);
    }

    /** The decimal without trailing zeros of its fraction (scale not below 0). */
    public static BigDecimal normalizeDecimal(BigDecimal value)
    {
        // A zero of any scale, such as 0.00, gives BigDecimal.ZERO with scale 0.
        if (value.signum() == 0)
            return BigDecimal.ZERO;
        BigDecimal v = value.stripTrailingZeros();
        // Stripping can leave a negative scale: 1200 becomes 1.2E+3 (scale -2), and setScale(0)
        // turns it back into 1200. 1.500 stays at 1.5.
        return v.scale() < 0 ? v.setScale(0) : v;
    }

    public static TimestampValue createTimestamp(long seconds, int nanos, int offsetSeconds)
    {
        return new TimestampValue(seconds, nanos, offsetSeconds);
    }

    public static TimestampValue timestamp(long seconds, int nanos)
    {
        return new TimestampValue(seconds, nanos, 0);
    }

    public static TimestampValue timestampFromMillis(long millis)
    {
        // floorDiv and floorMod keep the nanoseconds in 0..999999999 for times before the epoch:
        // -1 ms gives -1 second and 999000000 nanos, not 0 seconds and -1000000.
        return new TimestampValue(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000, 0);
    }

    /** The time of day h:m:s. */
    public static TimeValue timeOf(int hours, int minutes, int seconds)
    {
        // Longs keep the sum from overflowing: 1:02:03 gives 3723 seconds.
        return new TimeValue(hours * 3600L + minutes * 60L + seconds, 0, 0);
    }

    /** The time of day of milliseconds since midnight UTC. */
    public static TimeValue timeOfMillis(long millis)
    {
        // Negative millis split the same way as in timestampFromMillis: -1 gives -1 second and
        // 999000000 nanos.
        return new TimeValue(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000, 0);
    }

    public static TimeValue createTime(long seconds, int nanos, int zoneOffset)
    {
        return new TimeValue(seconds, nanos, zoneOffset);
    }
}
