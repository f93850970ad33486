/*
 * Declares every connection option of the driver, in order, as an OptionSpec given to the settings
 * loader, along with the two sign-in methods. Small factory methods build the common kinds of
 * spec: text, secret, boolean, bounded integer and enumerated choice. LoginHost and
 * DeletedRowsBehavior are built directly because they carry a defaulter or validator object, and
 * TimestampFactor because it is a long.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.auth.AuthMethod;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionLabels;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionSpec;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionType;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;

/**
 * The connection options of the SForce driver, their types and defaults. Timeouts are in
 * seconds; the thresholds are row counts.
 */
public class SforcePropertyDefinitions extends SettingsLoader
{
    /**
     * The single instance, since the constructor is private.
     */
    public static final SforcePropertyDefinitions INSTANCE = new SforcePropertyDefinitions();

    private SforcePropertyDefinitions()
    {
        // Specs are passed in the order listed. Each integer spec gives a default, a minimum and a
        // maximum; WSFetchSize, for example, defaults to 2000 and allows 0 to 10000.
        super(
            string("User"),
            secret("Password"),
            secret("SecurityToken"),
            choice("AuthenticationMethod", 0, "UserIDPassword", "OAuth2"),
            secret("AccessToken"),
            secret("RefreshToken"),
            string("ClientID"),
            secret("ClientSecret"),
            new OptionSpec("LoginHost", null, OptionType.STRING, null, null, null,
                    "Host of the login service; defaults to the server name.", LoginHostDefaulter.INSTANCE),
            integer("WSFetchSize", 2000, 0, 10000),
            integer("WSTimeout", 120, 0, Integer.MAX_VALUE),
            integer("WSRetryCount", 0, 0, 100),
            integer("WSPoolSize", 1, 1, 1000),
            choice("WSCompressData", 1, "Compress", "Disable"),
            flag("EnableHTTPChunking", false),
            flag("LogSOAP", false),
            string("LogConfigFile"),
            string("ProxyHost"),
            integer("ProxyPort", 0, 0, 65535),
            string("ProxyUser"),
            secret("ProxyPassword"),
            integer("MaxDescribeObjects", 100, 1, 100),
            integer("MaxSOQLLength", 100000, 1, Integer.MAX_VALUE),
            flag("EnableBulkFetch", true),
            integer("BulkFetchThreshold", 30000, 0, Integer.MAX_VALUE),
            flag("EnablePKChunking", true),
            integer("PKChunkSize", 100000, 1, 250000),
            flag("EnableBulkLoad", true),
            integer("BulkLoadThreshold", 4000, 0, Integer.MAX_VALUE),
            integer("BulkLoadBatchSize", 10000, 1, 10000),
            integer("BulkLoadJobSize", 1000000, 1, Integer.MAX_VALUE),
            flag("BulkLoadAsync", false),
            integer("BulkLoadPollInterval", 10, 1, 3600),
            choice("BulkLoadVersion", 0, "V1", "V2"),
            choice("BulkLoadConcurrencyMode", 0, "Parallel", "Serial"),
            new OptionSpec("DeletedRowsBehavior", null, OptionType.ENUM, (short) 1, OptionLabels.OPTION_NAMES,
                    null, "Whether queries return deleted rows.", DeletedRowsValidator.INSTANCE),
            choice("AuditColumns", 0, "All", "AuditOnly", "MasterOnly", "None"),
            integer("StringTruncationMethod", 0, 0, 3),
            integer("DecimalRoundingMethod", 1, 0, 3),
            new OptionSpec("TimestampFactor", null, OptionType.LONG, 1L, 1L, Long.MAX_VALUE, null, null),
            flag("PushDownAggregates", true),
            flag("ShowInternalTables", false),
            string("SubtractTables"),
            flag("SerializeCreateColumns", false),
            flag("ApplyToLabel", false),
            flag("EnableTestProcs", false),
            flag("EnableReportParameters", false),
            flag("RefreshSchema", false),
            flag("PersistMetaMap", true),
            flag("EnableSchemaMigration", false),
            string("ConfigOptions"));
    }

    /**
     * The choices of AuthenticationMethod: UserIDPassword signs in with user, password and
     * security token, OAuth2 with the tokens and the client's ID and secret.
     */
    @Override
    public AuthMethod[] getAuthenticators()
    {
        // Each method lists, in lower case, the option names it uses; the two boolean arguments
        // are true for UserIDPassword and false for OAuth2.
        return new AuthMethod[] { new AuthMethod("UserIDPassword", true, true, "user", "password", "securitytoken"),
            new AuthMethod("OAuth2", false, false, "accesstoken", "refreshtoken", "clientid", "clientsecret") };
    }

    private static OptionSpec string(String name)
    {
        // A text option with no default, no bounds and no description.
        return new OptionSpec(name, null, OptionType.STRING, null, null, null, null, null);
    }

    private static OptionSpec secret(String name)
    {
        // Like string, but typed SECRET.
        return new OptionSpec(name, null, OptionType.SECRET, null, null, null, null, null);
    }

    private static OptionSpec flag(String name, boolean value)
    {
        // The default is boxed to a Boolean, with no bounds.
        return new OptionSpec(name, null, OptionType.BOOLEAN, value, null, null, null, null);
    }

    private static OptionSpec integer(String name, int value, int min, int max)
    {
        // Default, minimum and maximum are boxed as Integers; integer("WSPoolSize", 1, 1, 1000)
        // allows 1 to 1000, with 1 as the default.
        return new OptionSpec(name, null, OptionType.INTEGER, value, min, max, null, null);
    }

    private static OptionSpec choice(String name, int value, String... choices)
    {
        // The default number is cast to short, and the labels follow in the order given, as in
        // AuthenticationMethod with 0 and the labels UserIDPassword and OAuth2.
        return new OptionSpec(name, null, OptionType.ENUM, (short) value, choices, null, null, null);
    }
}
