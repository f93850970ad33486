package com.ibm.fluidquery.sforcephoenix.api.type;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The ISO text of a date (yyyy-MM-dd) in the default time zone.
 */
public final class DateFormatter
{
    private DateFormatter()
    {
    }

    /** The JDBC text (yyyy-MM-dd HH:mm:ss.SSS) of epoch milliseconds in the calendar's zone (buf is not needed). */
    public static String format(long millis, Calendar calendar, char[] buf)
    {
        calendar.setTimeInMillis(millis);
        return String.format(java.util.Locale.ROOT, "%tF %<tT.%<tL", calendar);
    }

    public static String format(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
