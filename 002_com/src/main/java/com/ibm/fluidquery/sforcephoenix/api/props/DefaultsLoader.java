package com.ibm.fluidquery.sforcephoenix.api.props;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A driver's configuration options (the ConfigOptions of its schema map), parsed like its
 * connection options; the groups name the options shown together.
 */
public class DefaultsLoader extends SettingsLoader
{
    private final Map<String, String[]> groups = new LinkedHashMap<String, String[]>();

    public DefaultsLoader(OptionSpec... specs)
    {
        super(specs);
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
