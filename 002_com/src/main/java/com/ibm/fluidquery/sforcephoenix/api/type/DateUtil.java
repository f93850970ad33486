package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * Text forms of times of day (HH:mm:ss).
 */
public final class DateUtil
{
    private DateUtil()
    {
    }

    public static String formatTime(TimeValue value)
    {
        long s = value.getSeconds();
        return NumberText.pad((int) (s / 3600), 10, 2) + ':' + NumberText.pad((int) (s / 60 % 60), 10, 2) + ':'
            + NumberText.pad((int) (s % 60), 10, 2);
    }

    /** The milliseconds since midnight of a time of day. */
    public static long toMillis(TimeValue value)
    {
        return value.getSeconds() * 1000L + value.getNanos() / 1000000;
    }

    /**
     * Parses H:mm[:ss]; a malformed number raises NumberFormatException.
     */
    public static TimeValue parseTime(String text)
    {
        String[] parts = text.trim().split(":");
        if (parts.length < 2 || parts.length > 3)
            throw new NumberFormatException(text);
        int h = Integer.parseInt(parts[0]);
        int m = Integer.parseInt(parts[1]);
        int s = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
        if (h > 23 || m > 59 || s > 59 || h < 0 || m < 0 || s < 0)
            throw new NumberFormatException(text);
        return new TimeValue(h * 3600L + m * 60L + s, 0, 0);
    }
}
