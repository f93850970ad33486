/*
 * Parses time-of-day strings into TimeValue objects and picks the parser according to whether the
 * field carries a format. Without a format, strings shaped like H:MM:SS go to parseWithFormat and
 * all other strings go to the parent's parseTime. With a format, TimeParser parses the string
 * using that format. A ParseException from any branch becomes null for lenient fields and a
 * conversion error otherwise.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.TimeValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;

import java.text.ParseException;
import java.util.regex.Pattern;

public class TimeOfDayConverter extends TimeValueConverter {
    public static final TimeOfDayConverter INSTANCE3 = new TimeOfDayConverter();

    /**
     * The pattern accepts hours 0 to 23 with an optional leading zero, then minutes and seconds,
     * an optional offset such as +05:30 or -0800, and any trailing text; "7:05:09.250" matches,
     * but "24:00:00" does not.
     */
    private static final Pattern TIME_PATTERN2 = Pattern.compile(
            "(0?[0-9]|1[0-9]|2[0-3])" + ":" + "[0-5][0-9]" + ":" +
                    "[0-5][0-9]" + "([-+][01][0-9]:?[0-5][0-9])?" + ".*");

    @Override
    public TimeValue parseTime(
            Object object,
            FieldContext field,
            Connection2 connection)
            throws ConversionException {
        String value = field.getFormat();
        try {
            if (value == null) {
                // A null input fails the match and so goes to the parent parser.
                if (matchesTimePattern((String) object)) {
                    return parseWithFormat((String) object, field.getFormat(), field.isLenient());
                }
                return super.parseTime(object, field, connection);
            } else {
                return ValueFactory.toTime(TimeParser.parse((String)object, connection, value));
            }
        } catch (ParseException e) {
            if (field.isLenient() || field.getSettings().isLenientConversion()) {
                return null;
            }
            throw ErrorFactory.conversionError(connection, field, e, null);
        }
    }

    private static boolean matchesTimePattern(String str) {
        return str != null && TIME_PATTERN2.matcher(str).matches();
    }

    @Override
    public Object parseUntyped(
            Object object,
            Object field,
            Object connection)
            throws ConversionException {
        // The field and connection are cast, so they must be a FieldContext and a Connection2.
        return this.parseTime(object, (FieldContext) field, (Connection2) connection);
    }
}
