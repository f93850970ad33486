/*
 * Holds one option's immutable definition and turns the option's text form into a typed value.
 * parse picks a conversion by type. CHARACTER, ENUM, BOOLEAN and the numeric types read the
 * trimmed text, while SECRET and any type without its own case keep the raw text. INTEGER and LONG
 * also pass through checkRange against min and max.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

/**
 * The definition of one connection option: its name and optional short name, its type, its
 * default, its limits (for ENUM options getMin holds the choice names) and an optional hook.
 */
public class OptionSpec
{
    private final String name;

    private final String shortName;

    private final OptionType type;

    private final Object defaultValue;

    private final Object min;

    private final Object max;

    private final String description;

    private final SettingsHook hook;

    public OptionSpec(String name, String shortName, OptionType type, Object defaultValue,
            Object min, Object max, String description, SettingsHook hook)
    {
        this.name = name;
        this.shortName = shortName;
        this.type = type;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.description = description;
        this.hook = hook;
    }

    public String getName()
    {
        return name;
    }

    public String getShortName()
    {
        return shortName;
    }

    public OptionType getType()
    {
        return type;
    }

    public Object getDefaultValue()
    {
        return defaultValue;
    }

    public Object getMin()
    {
        return min;
    }

    public Object getMax()
    {
        return max;
    }

    public String getDescription()
    {
        return description;
    }

    SettingsHook getHook()
    {
        return hook;
    }

    /**
     * Parses the text of a value into this option's type; throws IllegalArgumentException with
     * the reason when the text does not fit.
     */
    Object parse(String text)
    {
        // text must not be null, or trim throws NullPointerException.
        String t = text.trim();
        switch (type)
        {
            case CHARACTER:
                if (t.length() == 1)
                    return t.charAt(0);
                // "x" gives 'x' and "0x41" parses the hex digits after the prefix to code point
                // 65, while "ab" fails.
                if (t.startsWith("0x") || t.startsWith("0X"))
                    return (char) Integer.parseInt(t.substring(2), 16);
                throw new IllegalArgumentException("a single character or 0x code point is expected");
            case ENUM:
                String[] choices = (String[]) min;
                for (short i = 0; i < choices.length; i++)
                {
                    if (t.equalsIgnoreCase(choices[i]))
                        return i;
                }
                // A name matches case-insensitively; otherwise a digit string below the choice
                // count is taken as the index. With three choices, "lower" gives 1, "2" gives 2
                // and "3" fails. Digit strings too long for an int throw NumberFormatException,
                // which is itself an IllegalArgumentException.
                if (t.matches("\\d+") && Integer.parseInt(t) < choices.length)
                    return Short.valueOf(t);
                throw new IllegalArgumentException("one of " + String.join(", ", choices) + " is expected");
            case URI:
                return java.net.URI.create(t);
            case SECRET:
                // Untrimmed, so a secret keeps leading and trailing spaces.
                return text.toCharArray();
            case BOOLEAN:
                if (t.equalsIgnoreCase("true") || t.equals("1") || t.equalsIgnoreCase("yes") || t.equalsIgnoreCase("on"))
                    return Boolean.TRUE;
                if (t.equalsIgnoreCase("false") || t.equals("0") || t.equalsIgnoreCase("no") || t.equalsIgnoreCase("off"))
                    return Boolean.FALSE;
                throw new IllegalArgumentException("true or false is expected");
            case INTEGER:
                // The range is checked on the long before narrowing; with min 1 and max 10, "11"
                // fails with "a number from 1 to 10 is expected".
                return Integer.valueOf((int) checkRange(Long.parseLong(t)));
            case LONG:
                return Long.valueOf(checkRange(Long.parseLong(t)));
            case DOUBLE:
                // Double.valueOf throws NumberFormatException for bad text, which keeps the
                // IllegalArgumentException contract of parse; no range applies.
                return Double.valueOf(t);
            default:
                return text;
        }
    }

    private long checkRange(long value)
    {
        // A bound that is not a Number, such as null, sets no limit.
        if ((min instanceof Number && value < ((Number) min).longValue())
                || (max instanceof Number && value > ((Number) max).longValue()))
        {
            throw new IllegalArgumentException("a number from " + min + " to " + max + " is expected");
        }
        return value;
    }
}
