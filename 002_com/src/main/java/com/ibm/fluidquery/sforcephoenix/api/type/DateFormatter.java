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

    /** The JDBC text (yyyy-MM-dd HH:mm:ss.SSS) of epoch milliseconds in the calendar's zone, built in buf. */
    public static String format(long millis, Calendar calendar, char[] buf)
    {
        calendar.setTimeInMillis(millis);
        int n = put(buf, 0, calendar.get(Calendar.YEAR), 4, '-');
        n = put(buf, n, calendar.get(Calendar.MONTH) + 1, 2, '-');
        n = put(buf, n, calendar.get(Calendar.DAY_OF_MONTH), 2, ' ');
        n = put(buf, n, calendar.get(Calendar.HOUR_OF_DAY), 2, ':');
        n = put(buf, n, calendar.get(Calendar.MINUTE), 2, ':');
        n = put(buf, n, calendar.get(Calendar.SECOND), 2, '.');
        n = put(buf, n, calendar.get(Calendar.MILLISECOND), 3, (char) 0);
        return new String(buf, 0, n - 1);
    }

    private static int put(char[] buf, int at, int value, int digits, char after)
    {
        for (int i = digits - 1; i >= 0; i--, value /= 10)
            buf[at + i] = (char) ('0' + value % 10);
        buf[at + digits] = after;
        return at + digits + 1;
    }

    public static String format(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
