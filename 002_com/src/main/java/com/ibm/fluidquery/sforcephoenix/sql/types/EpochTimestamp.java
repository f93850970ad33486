package com.ibm.fluidquery.sforcephoenix.sql.types;

import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;

/**
 * A timestamp given in milliseconds since 1970-01-01T00:00:00Z, or in seconds, nanoseconds and zone
 * offset.
 */
public class EpochTimestamp extends TimestampValue
{
    public EpochTimestamp(long millis)
    {
        super(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000, 0);
    }

    public EpochTimestamp(long seconds, int nanos, int offsetSeconds)
    {
        super(seconds, nanos, offsetSeconds);
    }

    public EpochTimestamp(long seconds, int nanos)
    {
        super(seconds, nanos, 0);
    }
}
