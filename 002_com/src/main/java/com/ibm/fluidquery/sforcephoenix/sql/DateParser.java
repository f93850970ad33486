package com.ibm.fluidquery.sforcephoenix.sql;

import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * Dates in ISO text (yyyy-MM-dd, anything after the day ignored).
 */
public final class DateParser
{
    private DateParser()
    {
    }

    /** The milliseconds of midnight UTC of the date. */
    public static long parseMillis(String text)
    {
        return LocalDate.parse(text.trim().substring(0, 10)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
