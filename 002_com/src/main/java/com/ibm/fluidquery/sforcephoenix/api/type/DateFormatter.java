package com.ibm.fluidquery.sforcephoenix.api.type;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The ISO text of a date (yyyy-MM-dd) in the default time zone.
 */
public final class DateFormatter
{
    private DateFormatter()
    {
    }

    public static String format(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
