package com.ibm.fluidquery.sforcephoenix.api.props;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;

/**
 * A driver's configuration options (the ConfigOptions of its schema map), parsed like its
 * connection options; the groups name the options shown together.
 */
public class DefaultsLoader extends SettingsLoader
{
    public static final String[] CUSTOM_PREFIX_VALUES = {"Include", "Strip"};

    public static final String[] CUSTOM_SUFFIX_VALUES = {"Include", "Strip"};

    public static final String[] DELETED_ROWS_BEHAVIOR_VALUES = {"Exclude", "Include"};

    public static final String[] IDENTIFIER_CASE_VALUES = {"Upper", "Lower", "Preserve"};

    public static final String[] SPECIAL_CHAR_BEHAVIOR_VALUES = {"Strip", "Include"};

    /** The hooks of the configuration options. */
    public static class Validators
    {
        /** A comma-separated list of table names, none of them empty. */
        public static final SettingsHook TABLE_LIST = new SettingsHook()
        {
            @Override
            public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
            {
            }

            @Override
            public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
            {
                String list = effectiveProps.getString(spec.getName());
                if (list != null && !list.trim().isEmpty())
                {
                    for (String table : list.split(",", -1))
                    {
                        if (table.trim().isEmpty())
                            throw PropertyValidators.invalid(spec.getName(), "a table name is empty");
                    }
                }
            }
        };
    }

    private final Map<String, String[]> groups = new LinkedHashMap<String, String[]>();

    public DefaultsLoader(OptionSpec... specs)
    {
        super(specs);
    }

    /** A loader whose options the driver adds with getDefinitions(). */
    public DefaultsLoader(String bundle)
    {
        super(bundle);
    }

    protected void addGroup(String name, String... options)
    {
        groups.put(name, options);
    }

    /** Null when the driver names no groups (the dialog then groups its options itself). */
    public Map<String, String[]> getGroups()
    {
        return groups.isEmpty() ? null : groups;
    }
}
