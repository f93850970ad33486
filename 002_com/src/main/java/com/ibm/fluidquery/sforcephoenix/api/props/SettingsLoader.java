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
    public static final String[] BINARY_TRUNCATION_METHOD_VALUES = {"Keep", "Truncate", "Error"};

    public static final String[] CLIENT_CREDENTIALS_MODE_VALUES = {"Basic", "Form"};

    public static final String[] DECIMAL_ROUNDING_METHOD_VALUES = {"Truncate", "Round"};

    public static final String[] ENCRYPTION_METHOD_VALUES = {"NoEncryption", "SSL"};

    public static final String[] FAILOVER_GRANULARITY_VALUES = {"NonAtomic", "Atomic"};

    public static final String[] FAILOVER_MODE_VALUES = {"Connect", "Select"};

    public static final String[] RANDOM_GENERATOR_VALUES = {"SecureRandom", "Random"};

    public static final String[] SCHEMA_VIEW_VALUES = {"Both", "Tables", "Views"};

    public static final String[] STMT_CALL_LIMIT_BEHAVIOR_VALUES = {"ErrorAlways", "Warn"};

    public static final String[] STRING_TRUNCATION_METHOD_VALUES = {"Keep", "Truncate", "Error"};

    public static final String[] TIME_LITERAL_DEFAULT_TIMEZONE_VALUES = {"Local", "UTC"};

    /** The internal _userhash option: when empty, the hash of the User option (or of no user). */
    public static class UserHashValidator implements SettingsHook
    {
        public static final UserHashValidator INSTANCE = new UserHashValidator();

        @Override
        public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
        {
            String hash = localProps.getString(spec.getName());
            if (hash == null || hash.isEmpty())
            {
                String user = localProps.getString("User");
                localProps.put(spec.getName(), Integer.toHexString(user == null ? 0 : user.hashCode()));
            }
        }

        @Override
        public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
        {
        }
    }

    /** OAuth2 sign-in needs an AccessToken or a RefreshToken. */
    public static class AccessTokenValidator implements SettingsHook
    {
        public static final AccessTokenValidator INSTANCE = new AccessTokenValidator();

        @Override
        public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
        {
        }

        @Override
        public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
        {
            char[] token = effectiveProps.getChars(spec.getName());
            char[] refresh = effectiveProps.getChars("RefreshToken");
            if ("OAuth2".equalsIgnoreCase(effectiveProps.getString("AuthenticationMethod"))
                    && (token == null || token.length == 0) && (refresh == null || refresh.length == 0))
            {
                throw PropertyValidators.invalid(spec.getName(), "OAuth2 needs an access token or a refresh token");
            }
        }
    }

    private final OptionSet definitions;

    public SettingsLoader(OptionSpec... specs)
    {
        definitions = new OptionSet(specs);
    }

    /**
     * A loader whose options the driver adds with getDefinitions(); bundle names the driver's
     * messages class.
     */
    public SettingsLoader(String bundle)
    {
        this();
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
                    String key = spec == null ? name : spec.getName();
                    errors.put(key, new ParsedSettings.SettingEntry(key,
                            "Invalid value for " + key + ": " + e.getMessage(), hidden));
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
