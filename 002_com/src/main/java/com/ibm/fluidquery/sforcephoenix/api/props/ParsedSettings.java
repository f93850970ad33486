package com.ibm.fluidquery.sforcephoenix.api.props;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The settings of one connection: the typed value of each option given in the options string
 * (name=value;name=value ...), the option's default for the others. Names are matched without
 * regard to case; a name the driver does not define keeps its text. ENUM options hold the index
 * of their choice: getInt gives the index and getString the choice name.
 */
public class ParsedSettings
{
    /** A setting that could not be applied, and why. */
    public static class SettingEntry
    {
        public final String name;

        public final String message;

        public final boolean hidden;

        public SettingEntry(String name, String message, boolean hidden)
        {
            this.name = name;
            this.message = message;
            this.hidden = hidden;
        }
    }

    private final OptionSet options;

    private final String optionsString;

    /** Keyed by lower-case name; defined options under their own name. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ParsedSettings(OptionSet options, String optionsString)
    {
        this.options = options;
        this.optionsString = optionsString == null ? "" : optionsString;
    }

    public OptionSet getOptions()
    {
        return options;
    }

    /** The options string the settings were parsed from. */
    public String getOptionsString()
    {
        return optionsString;
    }

    /**
     * Sets an option from its text, parsed into the option's type.
     */
    public void put(String name, String text)
    {
        OptionSpec spec = options.findByName(name);
        if (spec == null)
        {
            values.put(key(name), text);
        }
        else
        {
            values.put(key(spec.getName()), text == null ? null : spec.parse(text));
        }
    }

    private static String key(String name)
    {
        return name.toLowerCase(Locale.ROOT);
    }

    /** The value given for the option, else its default; null for neither. */
    private Object get(String name)
    {
        OptionSpec spec = options.findByName(name);
        String k = key(spec == null ? name : spec.getName());
        if (values.containsKey(k))
        {
            return values.get(k);
        }
        return spec == null ? null : spec.getDefaultValue();
    }

    public String getString(String name)
    {
        Object v = get(name);
        OptionSpec spec = options.findByName(name);
        if (v instanceof Short && spec != null && spec.getType() == OptionType.ENUM)
        {
            return ((String[]) spec.getMin())[(Short) v];
        }
        if (v instanceof char[])
        {
            return new String((char[]) v);
        }
        return v == null ? null : v.toString();
    }

    public Integer getInteger(String name)
    {
        Object v = get(name);
        if (v == null)
        {
            return null;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    public Long getLong(String name)
    {
        Object v = get(name);
        if (v == null)
        {
            return null;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    /** Like getInteger, but 0 for an option with neither value nor default. */
    public Integer getInt(String name)
    {
        Integer v = getInteger(name);
        return v == null ? Integer.valueOf(0) : v;
    }

    public boolean getBoolean(String name)
    {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString().trim());
    }

    /** The value of each option (given, else its default), keyed by the upper-case option name. */
    public Map<String, Object> getValues()
    {
        Map<String, Object> all = new LinkedHashMap<>();
        for (OptionSpec spec : options.getAll())
        {
            all.put(spec.getName().toUpperCase(Locale.ROOT), get(spec.getName()));
        }
        return all;
    }

    /** The value of a URI option; null when it is not set. */
    public java.net.URI getUri(String name)
    {
        Object v = get(name);
        return v == null || v instanceof java.net.URI ? (java.net.URI) v : java.net.URI.create(v.toString().trim());
    }

    /** The value of a SECRET option; null when it is not set. */
    public char[] getChars(String name)
    {
        Object v = get(name);
        if (v == null)
        {
            return null;
        }
        return v instanceof char[] ? ((char[]) v).clone() : v.toString().toCharArray();
    }
}
