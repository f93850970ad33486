package com.ibm.fluidquery.sforcephoenix.api.props;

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
    private final Map<String, OptionSpec> byName = new LinkedHashMap<>();

    private final Map<String, OptionSpec> byKey = new LinkedHashMap<>();

    public OptionSet(OptionSpec... specs)
    {
        for (OptionSpec spec : specs)
        {
            byName.put(spec.getName(), spec);
            byKey.put(spec.getName().toLowerCase(Locale.ROOT), spec);
            if (spec.getShortName() != null)
            {
                byKey.put(spec.getShortName().toLowerCase(Locale.ROOT), spec);
            }
        }
    }

    public Collection<OptionSpec> getAll()
    {
        return Collections.unmodifiableCollection(byName.values());
    }

    public OptionSpec findByName(String name)
    {
        return name == null ? null : byKey.get(name.toLowerCase(Locale.ROOT));
    }
}
