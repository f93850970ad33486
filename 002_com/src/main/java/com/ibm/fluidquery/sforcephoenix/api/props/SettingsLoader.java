package com.ibm.fluidquery.sforcephoenix.api.props;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.auth.AuthMethod;

/**
 * A driver's option definitions and the parser of its options strings. Parsing sets each given
 * option, then lets every option's hook fill in defaults and check the result.
 */
public class SettingsLoader
{
    private final OptionSet definitions;

    public SettingsLoader(OptionSpec... specs)
    {
        definitions = new OptionSet(specs);
    }

    public OptionSet getDefinitions()
    {
        return definitions;
    }

    public SettingsLoader getParser()
    {
        return this;
    }

    /**
     * Parses name=value pairs separated by ';'. A value that does not fit its option is left
     * out and reported in errors under the option's name.
     */
    public ParsedSettings parse(DriverInfo driverInfo, String text, Map<String, ParsedSettings.SettingEntry> errors)
    {
        ParsedSettings settings = new ParsedSettings(definitions, text);
        if (text != null)
        {
            for (String pair : text.split(";"))
            {
                int eq = pair.indexOf('=');
                String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
                if (name.isEmpty())
                {
                    continue;
                }
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try
                {
                    settings.put(name, value);
                }
                catch (IllegalArgumentException e)
                {
                    OptionSpec spec = definitions.findByName(name);
                    boolean hidden = spec != null && spec.getType() == OptionType.SECRET;
                    errors.put(spec.getName(), new ParsedSettings.SettingEntry(spec.getName(),
                            "Invalid value for " + spec.getName() + ": " + e.getMessage(), hidden));
                }
            }
        }
        for (OptionSpec spec : definitions.getAll())
        {
            if (spec.getHook() != null)
            {
                spec.getHook().applyDefaults(driverInfo, spec, settings);
            }
        }
        for (OptionSpec spec : definitions.getAll())
        {
            if (spec.getHook() != null)
            {
                spec.getHook().validate(driverInfo, spec, settings);
            }
        }
        return settings;
    }

    /** The sign-in methods, one for each choice of the AuthenticationMethod option; none here. */
    public AuthMethod[] getAuthenticators()
    {
        return new AuthMethod[0];
    }

    /**
     * Parses an options string; the first value that does not fit its option fails the load
     * (SQL state HY024, invalid attribute value).
     */
    public ParsedSettings load(DriverInfo driverInfo, String text)
    {
        Map<String, ParsedSettings.SettingEntry> errors = new LinkedHashMap<>();
        ParsedSettings settings = parse(driverInfo, text, errors);
        if (!errors.isEmpty())
        {
            throw new ConversionException(errors.values().iterator().next().message, "HY024", 0, null);
        }
        return settings;
    }
}
