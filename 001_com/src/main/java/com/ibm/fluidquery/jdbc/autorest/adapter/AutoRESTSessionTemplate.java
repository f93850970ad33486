/*
 * Declares, in one singleton, every connection property the AutoREST driver accepts and the
 * authenticators it offers. The private constructor registers each property through
 * getDefinitions(), passing the public constants above it as defaults and bounds.
 * getAuthenticators then supplies one authenticator for each named entry of AUTH_METHOD_NAMES. The
 * two halves are linked both ways: the AuthenticationMethod choice property takes its list from
 * AUTH_METHOD_NAMES, and the authenticators name the properties they use by their lowercase names.
 * Because INSTANCE is built during class initialization, every non-constant static field its
 * constructor reads must be declared above it.
 */
package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.CustomAuthenticator;
import com.ibm.fluidquery.autorestpxrest.adapter.SecurityTokenValidator;
import com.ibm.fluidquery.sforcephoenix.api.auth.AuthMethod;
import com.ibm.fluidquery.sforcephoenix.api.auth.BasicAuthenticator;
import com.ibm.fluidquery.sforcephoenix.api.auth.DigestAuthenticator;
import com.ibm.fluidquery.sforcephoenix.api.auth.HeaderAuthenticator;
import com.ibm.fluidquery.sforcephoenix.api.auth.NoAuthenticator;
import com.ibm.fluidquery.sforcephoenix.api.auth.OAuth2Authenticator;
import com.ibm.fluidquery.sforcephoenix.api.auth.UrlParameterAuthenticator;
import com.ibm.fluidquery.sforcephoenix.api.props.DatabaseNameValidator;
import com.ibm.fluidquery.sforcephoenix.api.props.DebugFileValidator;
import com.ibm.fluidquery.sforcephoenix.api.props.LogLevelValidator;
import com.ibm.fluidquery.sforcephoenix.api.props.PasswordValidator;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;
import com.ibm.fluidquery.sforcephoenix.api.props.SizeValidator;

/**
 * Session template that declares the connection properties and the
 * authenticators supported by the AutoREST driver.
 */
public class AutoRESTSessionTemplate extends SettingsLoader {

    public static final String EMPTY_STRING = "";

    /**
     * Name of the choice property registered at the end of the constructor, whose value list is
     * AUTH_METHOD_NAMES and whose default is AUTH_METHOD_DEFAULT.
     */
    public static final String AUTHENTICATION_METHOD_KEY = "AuthenticationMethod";

    // Indexes into AUTH_METHOD_NAMES.
    public static final int AUTH_NONE_CODE = 0;
    public static final int AUTH_BASIC_CODE = 1;
    /**
     * The codes jump from 1 to 15 to 25 because each one is the array index of its name, and the
     * gaps are null slots in AUTH_METHOD_NAMES.
     */
    public static final int AUTH_URL_PARAMETER_CODE = 15;
    public static final int AUTH_OAUTH2_CODE = 25;
    public static final int AUTH_HTTP_HEADER_CODE = 26;
    public static final int AUTH_CUSTOM_CODE = 30;
    public static final int AUTH_DIGEST_CODE = 31;
    /**
     * 35 is the last index of the 36-slot AUTH_METHOD_NAMES, so a higher code would require
     * extending that array to reach it.
     */
    public static final int AUTH_BEARER_TOKEN_CODE = 35;

    /**
     * Sparse table with 36 slots, eight names and nulls elsewhere, written in groups of four. For
     * example, AUTH_OAUTH2_CODE = 25 falls in the seventh group (24..27) at its second slot, which
     * holds "OAuth2", and AUTH_BEARER_TOKEN_CODE = 35 reads the very last slot, "BearerToken".
     * Moving a name without its code, or a code without its name, breaks the pairing.
     */
    public static final String[] AUTH_METHOD_NAMES = new String[]{"None", "Basic", null, null,
            null, null, null, null,

            null, null, null, null,
            null, null, null, "URLParameter",

            null, null, null, null,
            null, null, null, null,

            null, "OAuth2", "HTTPHeader", null,
            null, null, "Custom", "Digest",

            null, null, null, "BearerToken"};

    /**
     * Equals the entry at index 0 (AUTH_NONE_CODE), so the default is present in the
     * AuthenticationMethod choice list.
     */
    public static final String AUTH_METHOD_DEFAULT = "None";

    /**
     * Default for BinaryTruncationMethod, so it must stay one of the inherited
     * BINARY_TRUNCATION_METHOD_VALUES.
     */
    public static final String KEEP_BEHAVIOR = "Keep";

    /**
     * The DEFAULT_* values below are passed straight into the constructor's registrations, so each
     * one becomes the default of its matching property.
     */
    public static final int DEFAULT_BULK_LOAD_BATCH_SIZE = 10000;

    public static final int DEFAULT_CATALOG_OPTIONS = 2;

    public static final int DEFAULT_CONNECTION_RETRY_COUNT = 5;

    public static final int DEFAULT_CONNECTION_RETRY_DELAY = 1;

    public static final boolean DEFAULT_CONVERT_NULL = true;

    /**
     * Choice list for CreateMap, and DEFAULT_CREATE_MAP, "Session", sits at index 3 of it.
     */
    public static final String[] CREATE_MAP_VALUES = new String[]{"NotExist", "ForceNew", "No", "Session", null};

    public static final String DEFAULT_CREATE_MAP = "Session";

    /**
     * Used both for the CustomAuthParams registration and, in lowercase form, in the Custom
     * authenticator's property lists.
     */
    public static final String CUSTOM_AUTH_PARAMS_KEY = "CustomAuthParams";

    public static final boolean DEFAULT_PROTOCOL_TRACE_EBCDIC = false;

    public static final boolean DEFAULT_PROTOCOL_TRACE_ENABLE = false;

    public static final boolean DEFAULT_PROTOCOL_TRACE_FILE = false;

    public static final String DEFAULT_PROTOCOL_TRACE_LOCATION = "";

    public static final int DEFAULT_PROTOCOL_TRACE_MAX_BYTES = 0;

    public static final int DEFAULT_PROTOCOL_TRACE_MAX_LINE = 0;

    public static final String DEFAULT_PROTOCOL_TRACE_PREFIX = "";

    public static final boolean DEFAULT_PROTOCOL_TRACE_SCOPE = false;

    public static final boolean DEFAULT_PROTOCOL_TRACE_SCOPE_EXIT = false;

    public static final boolean DEFAULT_PROTOCOL_TRACE_SHOW_TIME = false;

    /**
     * Choice defaults for DecimalRoundingMethod, encryptionMethod and FailoverGranularity follow,
     * each of which must appear in the matching inherited values array.
     */
    public static final String DECIMAL_ROUNDING_ROUND = "Round";

    public static final String ENCRYPTION_SSL = "SSL";

    public static final boolean DEFAULT_ENFORCE_DECIMAL_DOUBLE_ROUNDING = true;

    public static final String FAILOVER_NON_ATOMIC = "NonAtomic";

    public static final int DEFAULT_FETCH_SIZE = 100;

    public static final boolean DEFAULT_HTTP_CACHE_SHARE = false;

    public static final long DEFAULT_HTTP_CACHE_SIZE = 0L;

    public static final long HTTP_CACHE_SIZE_MIN = 0L;

    /**
     * 137438953472 is larger than Integer.MAX_VALUE (2147483647), which is why HTTPCacheSize is
     * registered with addLongProperty and its bounds are longs.
     */
    public static final long HTTP_CACHE_SIZE_MAX = 137438953472L;

    public static final int HTTP_CACHE_TIMEOUT_MIN = 0;

    /**
     * Bounds for HTTPCacheTimeout, which is registered with no default, so only a supplied value
     * is held to 0..3600.
     */
    public static final int HTTP_CACHE_TIMEOUT_MAX = 3600;

    public static final boolean DEFAULT_INJECT_IN_CLAUSE = false;

    public static final int DEFAULT_INSENSITIVE_BUFFER_SIZE = 2048;

    public static final int DEFAULT_IN_VALUES_LIMIT = 100;

    /**
     * The JDBCBehavior registration passes the literal 1, equal to JDBC_BEHAVIOR_MODE_ON, and
     * bounds it by JDBC_BEHAVIOR_MIN and JDBC_BEHAVIOR_MAX, so 0 and 1 are the only in-range
     * values.
     */
    public static final int JDBC_BEHAVIOR_MODE_OFF = 0;

    public static final int JDBC_BEHAVIOR_MODE_ON = 1;

    public static final int JDBC_BEHAVIOR_MIN = 0;

    public static final int JDBC_BEHAVIOR_MAX = 1;

    /**
     * Default value of the LogConfigFile property.
     */
    public static final String LOG_CONFIG_FILE_NAME = "ddlogging.properties";

    public static final int DEFAULT_LOGIN_TIMEOUT = 0;

    public static final int LOGIN_TIMEOUT_MIN = 0;

    /**
     * 24 × 60 × 60 = 86400 is the upper bound for loginTimeout, and its default 0 is the lower
     * bound.
     */
    public static final int LOGIN_TIMEOUT_MAX = 24 * 60 * 60;

    public static final int DEFAULT_LOGIN_TIMEOUT_INTERRUPT = 0;

    public static final int LOGIN_TIMEOUT_INTERRUPT_MIN = 0;

    /**
     * LoginTimeoutInterrupt therefore accepts three values: 0, 1 and 2.
     */
    public static final int LOGIN_TIMEOUT_INTERRUPT_MAX = 2;

    public static final int MAX_POOLED_STATEMENTS_DEFAULT = 0;

    public static final int DEFAULT_PORT = 0;

    public static final int PORT_MIN = 0;

    public static final int PORT_MAX = 65535;

    public static final boolean DEFAULT_PRE_EXECUTE_CORRELATED = false;

    public static final int DEFAULT_PROXY_PORT = 0;

    public static final int PROXY_PORT_MIN = 0;

    /**
     * Reusing PORT_MAX gives portnumber and ProxyPort the same range of 0..65535, and both default
     * to 0, the lower bound.
     */
    public static final int PROXY_PORT_MAX = PORT_MAX;

    public static final int DEFAULT_QUERY_TIMEOUT = 0;

    /**
     * Default for RandomGenerator, which must appear in the inherited RANDOM_GENERATOR_VALUES.
     */
    public static final String RANDOM_GENERATOR_DEFAULT = "SecureRandom";

    public static final int DEFAULT_READ_AHEAD = 0;

    public static final int READ_AHEAD_MIN = 0;

    /**
     * ReadAhead accepts 0..100 and defaults to the minimum.
     */
    public static final int READ_AHEAD_MAX = 100;

    public static final boolean DEFAULT_READ_ONLY = true;

    public static final boolean DEFAULT_RECORD_REST_EVENTS = false;

    public static final boolean DEFAULT_REFRESH_DIRTY_CACHE = true;

    public static final boolean DEFAULT_REFRESH_SCHEMA = false;

    public static final boolean DEFAULT_REGISTER_STATEMENT_POOL_MONITOR_MBEAN = false;

    /**
     * Default for SchemaView, which must appear in the inherited SCHEMA_VIEW_VALUES.
     */
    public static final String SCHEMA_VIEW_BOTH = "Both";

    /**
     * 0xF000 = 61440 is the upper bound for Scope, the one text property registered with a lower
     * bound of 1 instead of 0.
     */
    public static final int SCOPE_MAX = 0xF000;

    public static final int DEFAULT_STMT_CALL_LIMIT = 0;

    /**
     * Choice defaults for StmtCallLimitBehavior, StringTruncationMethod and
     * TimeLiteralDefaultTimezone follow, each checked against its inherited values array.
     */
    public static final String STMT_CALL_LIMIT_ERROR_ALWAYS = "ErrorAlways";

    public static final String STRING_TRUNCATE = "Truncate";

    public static final String TIME_LITERAL_TIMEZONE_LOCAL = "Local";

    public static final long DEFAULT_TIMESTAMP_FACTOR = 0L;

    /**
     * TimestampFactor accepts a signed range of ±1,000,000,000 around its default 0, and it is
     * registered as a long property.
     */
    public static final long TIMESTAMP_FACTOR_MIN = -1000000000L;

    public static final long TIMESTAMP_FACTOR_MAX = 1000000000L;

    /**
     * Choice list for TransactionMode, where the default "NoTransactions" is index 0.
     */
    public static final String[] TRANSACTION_MODE_VALUES = new String[]{"NoTransactions", "Ignore", null, null};

    public static final String TRANSACTION_MODE_DEFAULT = "NoTransactions";

    public static final boolean DEFAULT_USE_SYSTEM_PROXY_OPTIONS = true;

    public static final boolean DEFAULT_VALIDATE_SERVER_CERTIFICATE = true;

    public static final int DEFAULT_WS_FETCH_SIZE = 2000;
    /**
     * WSFetchSize defaults to 2000 within 0..10000, and WSPoolSize defaults to 1 within 0..1000.
     */
    public static final int WS_FETCH_SIZE_MIN = 0;
    public static final int WS_FETCH_SIZE_MAX = 10000;
    public static final int DEFAULT_WS_POOL_SIZE = 1;
    public static final int WS_POOL_SIZE_MIN = 0;
    public static final int WS_POOL_SIZE_MAX = 1000;
    public static final int DEFAULT_WS_RETRY_COUNT = 5;
    public static final int DEFAULT_WS_TIMEOUT = 120;
    public static final int WS_TIMEOUT_MIN = 0;
    /**
     * 2147483 is Integer.MAX_VALUE / 1000 rounded down, so any in-range WSTimeout multiplied by
     * 1000 still fits in an int (2147483 × 1000 = 2147483000).
     */
    public static final int WS_TIMEOUT_MAX = 2147483;

    /**
     * Created during class initialization, after the static fields above it in textual order. The
     * String arrays such as AUTH_METHOD_NAMES are not compile-time constants, so moving this line
     * above them would make the constructor register choice properties with null value lists.
     */
    public static final AutoRESTSessionTemplate INSTANCE = new AutoRESTSessionTemplate();

    /**
     * Private so that INSTANCE is the only template. Each registration follows one argument
     * pattern per kind: name, alias (null where none), a numeric flag, a default, then lower and
     * upper bounds for the text, integer and long kinds or a values array for choices, and last a
     * validator or null.
     */
    private AutoRESTSessionTemplate() {
        super("com.ibm.fluidquery.jdbc.autorest.AutoRESTLocal");

        // _userhash has no alias and defaults to EMPTY_STRING, and its value goes through the
        // UserHashValidator nested in SettingsLoader.
        getDefinitions().addTextProperty("_userhash", null, 9, EMPTY_STRING, 0, Integer.MAX_VALUE, SettingsLoader.UserHashValidator.INSTANCE);
        // Sensitive registrations take no default, only an optional validator; here it is
        // AccessTokenValidator from SettingsLoader.
        getDefinitions().addSensitiveProperty("AccessToken", "atok", 0, SettingsLoader.AccessTokenValidator.INSTANCE);
        getDefinitions().addTextProperty("AccountingInfo", "ai", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("alternateservers", "asrv", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("ApplicationName", "an", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("AuthHeader", "ah", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("AuthParam", "ap", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("AuthURI", "o2au", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("BatchPerformanceWorkaround", "bpw", 8, null, null);
        // Choice defaults such as KEEP_BEHAVIOR must appear in the matching values array, here
        // inherited from SettingsLoader.
        getDefinitions().addChoiceProperty("BinaryTruncationMethod", "btm", 11, KEEP_BEHAVIOR, BINARY_TRUNCATION_METHOD_VALUES, null);
        // This call boxes with Integer.valueOf while later ones pass int constants and rely on
        // autoboxing, and both forms give the same Integer default.
        getDefinitions().addIntegerProperty("BulkLoadBatchSize", "blbs", 8, Integer.valueOf(DEFAULT_BULK_LOAD_BATCH_SIZE), 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("CatalogIncludesSynonyms", "cis", 8, null, null);
        getDefinitions().addIntegerProperty("CatalogOptions", "co", 8, Integer.valueOf(DEFAULT_CATALOG_OPTIONS), 0, Integer.MAX_VALUE, null);
        // ClientCredentialsMode has no default and appears among the properties the OAuth2
        // authenticator lists.
        getDefinitions().addChoiceProperty("ClientCredentialsMode", "clcm", 1, null, CLIENT_CREDENTIALS_MODE_VALUES, null);
        getDefinitions().addTextProperty("ClientHostName", "chn", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addSensitiveProperty("ClientID", "cid", 1, null);
        getDefinitions().addSensitiveProperty("ClientSecret", "clse", 1, null);
        getDefinitions().addTextProperty("ClientUser", "cu", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("ConfigOptions", "cfgo", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("ConnectionRetryCount", "crc", 8, Integer.valueOf(DEFAULT_CONNECTION_RETRY_COUNT), 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("ConnectionRetryDelay", "crd", 8, Integer.valueOf(DEFAULT_CONNECTION_RETRY_DELAY), 0, Integer.MAX_VALUE, null);
        // ConvertNull defaults to true through DEFAULT_CONVERT_NULL.
        getDefinitions().addBooleanProperty("ConvertNull", "cn", 8, Boolean.valueOf(DEFAULT_CONVERT_NULL), null);
        // Satisfies the choice-default rule because "Session" is an entry of CREATE_MAP_VALUES.
        getDefinitions().addChoiceProperty("CreateMap", "cm", 0, DEFAULT_CREATE_MAP, CREATE_MAP_VALUES, null);
        getDefinitions().addTextProperty("CryptoProtocolVersion", "cpv", 0, null, 0, Integer.MAX_VALUE, null);

        // CustomAuthenticator refers to this property by the lowercase name customauthparams.
        getDefinitions().addSensitiveProperty(CUSTOM_AUTH_PARAMS_KEY, "cap", 0, null);

        // Registered with no alias and no default, so it has only a name and its
        // 0..Integer.MAX_VALUE bound.
        getDefinitions().addIntegerProperty("D2CDatastoreID", null, 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("DatabaseName", "db", 3, null, 0, Integer.MAX_VALUE, DatabaseNameValidator.INSTANCE);
        // The DDTDBG.* entries all lack aliases; within the group, JITLogLevel is the only one
        // given a validator, LogLevelValidator.
        getDefinitions().addTextProperty("DDTDBG.JITAlertErrors", null, 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("DDTDBG.JITAlertExceptions", null, 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("DDTDBG.JITBytesPerLine", null, 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("DDTDBG.JITEnable", null, 8, null, null);
        getDefinitions().addTextProperty("DDTDBG.JITLogLevel", null, 8, null, 0, Integer.MAX_VALUE, LogLevelValidator.INSTANCE);
        getDefinitions().addIntegerProperty("DDTDBG.JITMaxBytes", null, 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("DDTDBG.JITMaxElements", null, 8, null, 0, Integer.MAX_VALUE, null);
        // The ProtocolTrace settings take their defaults from the DEFAULT_PROTOCOL_TRACE_*
        // constants, which are all false, 0 or the empty string.
        getDefinitions().addBooleanProperty("DDTDBG.ProtocolTraceEBCDIC", null, 8, Boolean.valueOf(DEFAULT_PROTOCOL_TRACE_EBCDIC), null);
        getDefinitions().addBooleanProperty("DDTDBG.ProtocolTraceEnable", null, 8, Boolean.valueOf(DEFAULT_PROTOCOL_TRACE_ENABLE), null);
        getDefinitions().addBooleanProperty("DDTDBG.ProtocolTraceFile", null, 8, Boolean.valueOf(DEFAULT_PROTOCOL_TRACE_FILE), null);
        getDefinitions().addTextProperty("DDTDBG.ProtocolTraceLocation", null, 8, DEFAULT_PROTOCOL_TRACE_LOCATION, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("DDTDBG.ProtocolTraceMaxBytes", null, 8, Integer.valueOf(DEFAULT_PROTOCOL_TRACE_MAX_BYTES), 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("DDTDBG.ProtocolTraceMaxLine", null, 8, Integer.valueOf(DEFAULT_PROTOCOL_TRACE_MAX_LINE), 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("DDTDBG.ProtocolTracePrefix", null, 8, DEFAULT_PROTOCOL_TRACE_PREFIX, 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("DDTDBG.ProtocolTraceScope", null, 8, Boolean.valueOf(DEFAULT_PROTOCOL_TRACE_SCOPE), null);
        getDefinitions().addBooleanProperty("DDTDBG.ProtocolTraceScopeExit", null, 8, Boolean.valueOf(DEFAULT_PROTOCOL_TRACE_SCOPE_EXIT), null);
        getDefinitions().addBooleanProperty("DDTDBG.ProtocolTraceShowTime", null, 8, Boolean.valueOf(DEFAULT_PROTOCOL_TRACE_SHOW_TIME), null);
        // DebugPlayback and DebugRecord share DebugFileValidator.INSTANCE.
        getDefinitions().addTextProperty("DebugPlayback", "dbgplayback", 0, null, 0, Integer.MAX_VALUE, DebugFileValidator.INSTANCE);
        getDefinitions().addTextProperty("DebugRecord", "dbgrecord", 0, null, 0, Integer.MAX_VALUE, DebugFileValidator.INSTANCE);
        getDefinitions().addChoiceProperty("DecimalRoundingMethod", "drm", 11, DECIMAL_ROUNDING_ROUND, DECIMAL_ROUNDING_METHOD_VALUES, null);
        getDefinitions().addMapProperty("DefaultQueryOptions", "dqo", 8, null, null);
        getDefinitions().addTextProperty("Description", "desc", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("Domain", "dom", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("EnableBulkLoad", "ebl", 0, null, null);
        // Defaults to ENCRYPTION_SSL, "SSL", which must be one of the inherited
        // ENCRYPTION_METHOD_VALUES.
        getDefinitions().addChoiceProperty("encryptionMethod", "em", 3, ENCRYPTION_SSL, ENCRYPTION_METHOD_VALUES, null);
        getDefinitions().addBooleanProperty("EnforceDecimalDoubleRounding", "eddr", 8, Boolean.valueOf(DEFAULT_ENFORCE_DECIMAL_DOUBLE_ROUNDING), null);
        getDefinitions().addChoiceProperty("FailoverGranularity", "fg", 8, FAILOVER_NON_ATOMIC, FAILOVER_GRANULARITY_VALUES, null);
        getDefinitions().addChoiceProperty("FailoverMode", "fm", 8, null, FAILOVER_MODE_VALUES, null);
        getDefinitions().addBooleanProperty("FailoverPreconnect", "fp", 8, null, null);

        // FetchSize is checked by SizeValidator, as WSFetchSize and WSPoolSize are.
        getDefinitions().addIntegerProperty("FetchSize", "fs", 0, Integer.valueOf(DEFAULT_FETCH_SIZE), 0, Integer.MAX_VALUE, SizeValidator.INSTANCE);
        getDefinitions().addTextProperty("GSSCredentials", "gss", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("hostNameInCertificate", "hnic", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("HTTPCacheShare", "hcsh", 9, Boolean.valueOf(DEFAULT_HTTP_CACHE_SHARE), null);
        // Registered as a long because its upper bound exceeds the int range.
        getDefinitions().addLongProperty("HTTPCacheSize", "hcsz", 9, Long.valueOf(DEFAULT_HTTP_CACHE_SIZE), HTTP_CACHE_SIZE_MIN, HTTP_CACHE_SIZE_MAX, null);
        // With a null default, the 0..3600 bound applies only when a value is supplied.
        getDefinitions().addIntegerProperty("HTTPCacheTimeout", "hcto", 9, null, HTTP_CACHE_TIMEOUT_MIN, HTTP_CACHE_TIMEOUT_MAX, null);
        getDefinitions().addTextProperty("ImportStatementPool", "isp", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("InitializationString", "is", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("InitialPoolSize", "inps", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("InjectInClause", "inc", 8, Boolean.valueOf(DEFAULT_INJECT_IN_CLAUSE), null);
        getDefinitions().addIntegerProperty("InsensitiveResultSetBufferSize", "irsb", 8, Integer.valueOf(DEFAULT_INSENSITIVE_BUFFER_SIZE), 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("InValuesLimit", "ivl", 0, Integer.valueOf(DEFAULT_IN_VALUES_LIMIT), 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("IsTLSTunnel", "tlst", 8, null, null);
        getDefinitions().addBooleanProperty("JavaDoubleToString", "jd2s", 8, null, null);
        // The default is the literal 1, equal to JDBC_BEHAVIOR_MODE_ON, and the range is 0..1.
        getDefinitions().addIntegerProperty("JDBCBehavior", "jb", 8, 1, JDBC_BEHAVIOR_MIN, JDBC_BEHAVIOR_MAX, null);
        getDefinitions().addSensitiveProperty("KeyPassword", "kp", 1, null);
        getDefinitions().addTextProperty("Keystore", "ks", 3, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addSensitiveProperty("KeystorePassword", "ksp", 1, null);
        getDefinitions().addBooleanProperty("LoadBalancing", "lb", 8, null, null);
        getDefinitions().addTextProperty("LoadLibraryPath", "dll", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("LogConfigFile", "lgcf", 0, LOG_CONFIG_FILE_NAME, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("loginConfigName", "lcn", 8, null, 0, Integer.MAX_VALUE, null);
        // Bounded by 0..86400 through LOGIN_TIMEOUT_MIN and LOGIN_TIMEOUT_MAX.
        getDefinitions().addIntegerProperty("loginTimeout", "lt", 0, DEFAULT_LOGIN_TIMEOUT, LOGIN_TIMEOUT_MIN, LOGIN_TIMEOUT_MAX, null);
        getDefinitions().addIntegerProperty("LoginTimeoutInterrupt", "lti", 8, DEFAULT_LOGIN_TIMEOUT_INTERRUPT, LOGIN_TIMEOUT_INTERRUPT_MIN,
                LOGIN_TIMEOUT_INTERRUPT_MAX, null);
        getDefinitions().addTextProperty("LogoffURI", "o2lu", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("MaxIdleTime", "mxit", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("MaxPooledStatements", "mxpo", 8, MAX_POOLED_STATEMENTS_DEFAULT, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("MaxPoolSize", "mxps", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("MinPoolSize", "mnps", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addSensitiveProperty("OAuthCode", "oac", 0, null);
        // Password is one of three sensitive properties given a validator here, alongside
        // AccessToken and SecurityToken.
        getDefinitions().addSensitiveProperty("Password", "pwd", 1, PasswordValidator.INSTANCE);
        // Lowercase name, with default 0 inside the range 0..65535.
        getDefinitions().addIntegerProperty("portnumber", "port", 11, DEFAULT_PORT, PORT_MIN, PORT_MAX, null);
        getDefinitions().addBooleanProperty("PreExecuteCorrelated", "pec", 8, Boolean.valueOf(DEFAULT_PRE_EXECUTE_CORRELATED), null);
        getDefinitions().addTextProperty("ProgramID", "prog", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("PropertyCycle", "pcyc", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("ProxyHost", "pxhn", 1, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addSensitiveProperty("ProxyPassword", "pxpw", 1, null);
        // Shares the port range through PROXY_PORT_MAX = PORT_MAX.
        getDefinitions().addIntegerProperty("ProxyPort", "pxpt", 1, DEFAULT_PROXY_PORT, PROXY_PORT_MIN, PROXY_PORT_MAX, null);
        getDefinitions().addTextProperty("ProxyUser", "pxun", 1, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("QueryTimeout", "qt", 8, DEFAULT_QUERY_TIMEOUT, 0, Integer.MAX_VALUE, null);
        getDefinitions().addChoiceProperty("RandomGenerator", "rand", 8, RANDOM_GENERATOR_DEFAULT, RANDOM_GENERATOR_VALUES, null);
        getDefinitions().addIntegerProperty("ReadAhead", "ra", 0, DEFAULT_READ_AHEAD, READ_AHEAD_MIN, READ_AHEAD_MAX, null);
        getDefinitions().addBooleanProperty("ReadOnly", "ro", 0, Boolean.valueOf(DEFAULT_READ_ONLY), null);
        getDefinitions().addBooleanProperty("RecordRESTEvents", "ddrx", 8, Boolean.valueOf(DEFAULT_RECORD_REST_EVENTS), null);
        getDefinitions().addTextProperty("RedirectURI", "o2ru", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("RefreshDirtyCache", "rdc", 1, Boolean.valueOf(DEFAULT_REFRESH_DIRTY_CACHE), null);
        getDefinitions().addBooleanProperty("RefreshSchema", "rs", 0, Boolean.valueOf(DEFAULT_REFRESH_SCHEMA), null);
        getDefinitions().addSensitiveProperty("RefreshToken", "rtok", 1, null);
        getDefinitions().addBooleanProperty("RegisterStatementPoolMonitorMBean", "rspm", 8, Boolean.valueOf(DEFAULT_REGISTER_STATEMENT_POOL_MONITOR_MBEAN), null);
        getDefinitions().addIntegerProperty("ResultSetMetadataOptions", "rsmdo", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("RoleName", "role", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("SchemaMap", "smp", 3, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addChoiceProperty("SchemaView", "svw", 8, SCHEMA_VIEW_BOTH, SCHEMA_VIEW_VALUES, null);
        // Scope is bounded by 1..61440 instead of the 0..Integer.MAX_VALUE that every other text
        // property here uses.
        getDefinitions().addTextProperty("Scope", "oas", 0, null, 1, SCOPE_MAX, null);
        getDefinitions().addTextProperty("SecureRandomAlgorithm", "sra", 8, null, 0, Integer.MAX_VALUE, null);
        // SecurityToken is validated by SecurityTokenValidator and is listed by the BearerToken,
        // HTTPHeader and URLParameter authenticators.
        getDefinitions().addSensitiveProperty("SecurityToken", "st", 1, SecurityTokenValidator.INSTANCE);
        getDefinitions().addTextProperty("servername", "srvr", 3, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("ServerPath", "srvp", 11, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("servicePrincipalName", "spn", 8, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addTextProperty("SpyAttributes", "spy", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("StmtCallLimit", "scl", 0, DEFAULT_STMT_CALL_LIMIT, 0, Integer.MAX_VALUE, null);
        getDefinitions().addChoiceProperty("StmtCallLimitBehavior", "sclb", 0, STMT_CALL_LIMIT_ERROR_ALWAYS, STMT_CALL_LIMIT_BEHAVIOR_VALUES, null);
        getDefinitions().addChoiceProperty("StringTruncationMethod", "stm", 11, STRING_TRUNCATE, STRING_TRUNCATION_METHOD_VALUES, null);
        getDefinitions().addChoiceProperty("TimeLiteralDefaultTimezone", "tltz", 8, TIME_LITERAL_TIMEZONE_LOCAL, TIME_LITERAL_DEFAULT_TIMEZONE_VALUES, null);
        // Long property with bounds of -1000000000..1000000000 and default 0.
        getDefinitions().addLongProperty("TimestampFactor", "tsu", 8, Long.valueOf(DEFAULT_TIMESTAMP_FACTOR), TIMESTAMP_FACTOR_MIN, TIMESTAMP_FACTOR_MAX, null);
        getDefinitions().addTextProperty("TokenURI", "o2tu", 0, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addChoiceProperty("TransactionMode", "tm", 0, TRANSACTION_MODE_DEFAULT, TRANSACTION_MODE_VALUES, null);
        getDefinitions().addTextProperty("Truststore", "ts", 3, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addSensitiveProperty("TruststorePassword", "tsp", 1, null);
        // User has no alias, and the Basic, OAuth2 and Custom authenticators list it as "user".
        getDefinitions().addTextProperty("User", null, 3, null, 0, Integer.MAX_VALUE, null);
        getDefinitions().addBooleanProperty("UseSystemProxyOptions", "pxup", 8, Boolean.valueOf(DEFAULT_USE_SYSTEM_PROXY_OPTIONS), null);
        getDefinitions().addBooleanProperty("ValidateIsClosed", "vis", 8, null, null);
        getDefinitions().addBooleanProperty("ValidateServerCertificate", "vsc", 0, Boolean.valueOf(DEFAULT_VALIDATE_SERVER_CERTIFICATE), null);
        getDefinitions().addIntegerProperty("Workarounds", "wa", 8, null, 0, Integer.MAX_VALUE, null);
        // The WS* properties below take their defaults and ranges from the DEFAULT_WS_* and
        // WS_*_MIN/MAX constants declared above INSTANCE.
        getDefinitions().addIntegerProperty("WSFetchSize", "wsfs", 0, DEFAULT_WS_FETCH_SIZE, WS_FETCH_SIZE_MIN, WS_FETCH_SIZE_MAX, SizeValidator.INSTANCE);
        getDefinitions().addIntegerProperty("WSPoolSize", "wsps", 0, DEFAULT_WS_POOL_SIZE, WS_POOL_SIZE_MIN, WS_POOL_SIZE_MAX, SizeValidator.INSTANCE);
        getDefinitions().addIntegerProperty("WSRetryCount", "wsrc", 0, DEFAULT_WS_RETRY_COUNT, 0, Integer.MAX_VALUE, null);
        getDefinitions().addIntegerProperty("WSTimeout", "wst", 0, DEFAULT_WS_TIMEOUT, WS_TIMEOUT_MIN, WS_TIMEOUT_MAX, null);
        // The choice list is the sparse AUTH_METHOD_NAMES, so the names it offers are its eight
        // non-null entries, and the default "None" is one of them.
        getDefinitions().addChoiceProperty(AutoRESTSessionTemplate.AUTHENTICATION_METHOD_KEY, "am", 3, AUTH_METHOD_DEFAULT, AUTH_METHOD_NAMES, null);
    }

    /**
     * The authenticators supported by this driver, one for each AuthenticationMethod value.
     */
    @Override
    public AuthMethod[] getAuthenticators() {

        // Builds a new array on every call, so a caller that changes it does not affect other
        // callers. The eight entries match the eight non-null names of AUTH_METHOD_NAMES, though
        // not in code order: BearerToken comes before OAuth2 here even though its code is 35.
        // Every lowercase string in the String[] arguments that is not a quoted literal names,
        // ignoring case, a property declared in the constructor, so renaming a property means
        // updating these strings as well. The first BearerToken array mixes the quoted literals
        // 'Bearer' and ' ' with the securitytoken name.
        final AuthMethod[] authenticators = new AuthMethod[]{new NoAuthenticator(),
                new BasicAuthenticator("Basic", null, null, null, new String[]{"user", "password", "authheader"}),
                new HeaderAuthenticator("BearerToken", null, new String[]{"'Bearer'", "' '", "securitytoken"},
                        new String[]{"securitytoken"}), new OAuth2Authenticator("OAuth2", null, null, true,
                false, null, null, null, null,
                null, null, null, null,
                new String[]{"user", "password", "clientid", "clientsecret", "clientcredentialsmode", "accesstoken",
                        "refreshtoken", "oauthcode", "scope", "authuri", "tokenuri", "redirecturi", "logoffuri"}),
                new HeaderAuthenticator("HTTPHeader", null, new String[]{"securitytoken"},
                        new String[]{"authheader", "securitytoken"}),
                new UrlParameterAuthenticator("URLParameter", null, new String[]{"securitytoken"}, new String[]{"authparam", "securitytoken"}),
                new DigestAuthenticator("Digest", null, null), new CustomAuthenticator("Custom", new String[]{"customauthparams"}, new String[]{"user", "password", "customauthparams"})};
        return authenticators;
    }
}
