package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.HashMap;
import java.util.Map;

import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;

/**
 * The date formats of the field patterns, one shared SimpleDateFormat per pattern. SimpleDateFormat
 * is not thread-safe: every use of a cached format holds LOCK.
 */
public final class DateFormatCache
{
    public static final Object LOCK = new Object();

    private static final Map<String, SimpleDateFormat> FORMATS = new HashMap<String, SimpleDateFormat>();

    /** yyyy-MM-dd, then optionally a time (after a space or T) with up to nine fraction digits and a zone. */
    private static final DateTimeFormatter JDBC = new DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_LOCAL_DATE)
        .optionalStart().appendLiteral('T').appendPattern("HH:mm").optionalStart().appendPattern(":ss")
        .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().optionalEnd()
        .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd().optionalEnd().toFormatter();

    private DateFormatCache()
    {
    }

    /** The shared format of a pattern; the caller holds LOCK while it uses it. */
    public static SimpleDateFormat forPattern(String pattern)
    {
        synchronized (LOCK)
        {
            SimpleDateFormat format = FORMATS.get(pattern);
            if (format == null)
            {
                format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                FORMATS.put(pattern, format);
            }
            return format;
        }
    }

    /**
     * Parses the text of a DATE (sqlType 91) or TIMESTAMP (93) value: with the pattern when one is
     * given, else (or when the pattern does not match and patternOnly is not set) in the JDBC form
     * yyyy-MM-dd[ HH:mm[:ss[.f...]]][zone]; a time without zone is in the default zone. A DATE is
     * midnight UTC of its day.
     */
    public static TimestampValue parse(String text, int sqlType, String pattern, boolean patternOnly)
        throws ParseException
    {
        String s = text.trim();
        if (pattern != null && !pattern.isEmpty())
        {
            try
            {
                long millis;
                synchronized (LOCK)
                {
                    millis = forPattern(pattern).parse(s).getTime();
                }
                if (sqlType == Types.DATE)
                    return day(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay() * 86400L);
                return ValueFactory.timestampFromMillis(millis);
            }
            catch (ParseException e)
            {
                if (patternOnly)
                    throw e;
            }
        }
        if (s.length() > 10 && s.charAt(10) == ' ')
            s = s.substring(0, 10) + 'T' + s.substring(11).trim();
        try
        {
            TemporalAccessor t = JDBC.parseBest(s, OffsetDateTime::from, LocalDateTime::from,
                LocalDate::from);
            if (t instanceof LocalDate)
                return day(((LocalDate) t).toEpochDay() * 86400L);
            OffsetDateTime odt = t instanceof OffsetDateTime ? (OffsetDateTime) t
                : ((LocalDateTime) t).atZone(ZoneId.systemDefault()).toOffsetDateTime();
            if (sqlType == Types.DATE)
                return day(odt.toLocalDate().toEpochDay() * 86400L);
            return ValueFactory.createTimestamp(odt.toEpochSecond(), odt.getNano(), odt.getOffset().getTotalSeconds());
        }
        catch (DateTimeParseException e)
        {
            throw new ParseException(text, e.getErrorIndex());
        }
    }

    private static TimestampValue day(long seconds)
    {
        return ValueFactory.createTimestamp(seconds, 0, 0);
    }
}
