/*
 * Registers a driver's option definitions and looks them up without regard to case. Each add
 * stores the spec twice: once under its exact name, which keeps definition order for getAll, and
 * once under the lower-cased name and lower-cased short name for findByName. The typed add helpers
 * only build an OptionSpec of the matching type from their arguments and pass it to add.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The options a driver defines, found by name or short name without regard to case.
 */
public class OptionSet
{
    /**
     * Exact-name map; the source of getAll.
     */
    private final Map<String, OptionSpec> byName = new LinkedHashMap<>();

    /**
     * Lower-case name and short-name keys; a later option whose name or short name matches an
     * earlier key replaces it here.
     */
    private final Map<String, OptionSpec> byKey = new LinkedHashMap<>();

    public OptionSet(OptionSpec... specs)
    {
        for (OptionSpec spec : specs)
        {
            add(spec);
        }
    }

    /**
     * Defines an option. The add*Property forms below take the option's name, its short name (or
     * null), the driver's flags for it, its default and limits, and its hook (or null).
     */
    public void add(OptionSpec spec)
    {
        byName.put(spec.getName(), spec);
        // The root locale keeps lower-casing independent of the platform's language, so
        // "DatabaseName" with short name "DB" becomes the keys "databasename" and "db".
        byKey.put(spec.getName().toLowerCase(Locale.ROOT), spec);
        if (spec.getShortName() != null)
        {
            byKey.put(spec.getShortName().toLowerCase(Locale.ROOT), spec);
        }
    }

    public Collection<OptionSpec> getAll()
    {
        // Read-only view, in the order the options were added.
        return Collections.unmodifiableCollection(byName.values());
    }

    public OptionSpec findByName(String name)
    {
        // A null name yields null rather than failing on toLowerCase.
        return name == null ? null : byKey.get(name.toLowerCase(Locale.ROOT));
    }

    public void addTextProperty(String name, String shortName, int flags, String value, int minLength, int maxLength, SettingsHook hook)
    {
        add(new OptionSpec(name, shortName, OptionType.STRING, value, minLength, maxLength, null, hook));
    }

    public void addSensitiveProperty(String name, String shortName, int flags, SettingsHook hook)
    {
        add(new OptionSpec(name, shortName, OptionType.SECRET, null, null, null, null, hook));
    }

    public void addBooleanProperty(String name, String shortName, int flags, Boolean value, SettingsHook hook)
    {
        add(new OptionSpec(name, shortName, OptionType.BOOLEAN, value, null, null, null, hook));
    }

    /** The default is a choice name; the option holds the index of its choice. */
    public void addChoiceProperty(String name, String shortName, int flags, String value, String[] choices, SettingsHook hook)
    {
        // indexOf compares exactly. With choices {"Upper","Lower","Preserve"}, "Lower" gives 1,
        // while a default of "lower" or one not listed gives -1, which becomes a null default.
        int index = value == null ? -1 : Arrays.asList(choices).indexOf(value);
        // The choice names go in the min slot, where OptionSpec.parse reads them.
        add(new OptionSpec(name, shortName, OptionType.ENUM, index < 0 ? null : (short) index, choices, null, null, hook));
    }

    public void addIntegerProperty(String name, String shortName, int flags, Integer value, int min, int max, SettingsHook hook)
    {
        // min and max are boxed into the spec, where checkRange compares them when a value is
        // parsed.
        add(new OptionSpec(name, shortName, OptionType.INTEGER, value, min, max, null, hook));
    }

    public void addLongProperty(String name, String shortName, int flags, Long value, long min, long max, SettingsHook hook)
    {
        add(new OptionSpec(name, shortName, OptionType.LONG, value, min, max, null, hook));
    }

    public void addMapProperty(String name, String shortName, int flags, String value, SettingsHook hook)
    {
        add(new OptionSpec(name, shortName, OptionType.MAP, value, null, null, null, hook));
    }

    public void addProperty(String name, String shortName, int flags, URI value, SettingsHook hook)
    {
        add(new OptionSpec(name, shortName, OptionType.URI, value, null, null, null, hook));
    }

    public void addProperty(String name, String shortName, int flags, String value, String[] choices, SettingsHook hook)
    {
        addChoiceProperty(name, shortName, flags, value, choices, hook);
    }

    /**
     * value must be a String or null, or the cast throws ClassCastException; an Integer value
     * picks the Integer overload below, because it is more specific.
     */
    public void addProperty(String name, String shortName, int flags, Object value, int minLength, int maxLength, SettingsHook hook)
    {
        addTextProperty(name, shortName, flags, (String) value, minLength, maxLength, hook);
    }

    public void addProperty(String name, String shortName, int flags, Integer value, int min, int max, SettingsHook hook)
    {
        addIntegerProperty(name, shortName, flags, value, min, max, hook);
    }

    public void addProperty(String name, String shortName, int flags, Boolean value, SettingsHook hook)
    {
        addBooleanProperty(name, shortName, flags, value, hook);
    }

    public void addProperty(String name, String shortName, int flags, Double value, SettingsHook hook)
    {
        add(new OptionSpec(name, shortName, OptionType.DOUBLE, value, null, null, null, hook));
    }
}
