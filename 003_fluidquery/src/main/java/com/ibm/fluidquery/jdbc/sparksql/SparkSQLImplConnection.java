/*
 * Implements the driver's connection for SparkSQL, Impala and other CLI-service servers, holding
 * every per-connection setting that statements, metadata and the SQL translator read from its
 * fields. The constructor fixes impalaMode, sparkSqlMode and dialectName. open then, in order, may
 * pick a server through discovery, reads the properties, builds a socket or HTTP transport, and
 * creates an internal statement whose protocol handler becomes executionChannel. It then runs the
 * Kerberos handshake when asked, switches to the schema, reads and parses the server version, and
 * derives the feature flags before building metadata and the translator. close releases the
 * internal statement, the channel, the transport and the SASL client in that order.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;
import com.ibm.fluidquery.jdbc.sparksql.SqlTranslator.SqlTranslatorBuilder;
import com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.ProtocolVersion;
import com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.ServerKind;
import com.ibm.fluidquery.jdbc.sparksql.network.HttpTransport;
import com.ibm.fluidquery.jdbc.sparksql.network.SocketConnection;
import com.ibm.fluidquery.jdbc.sparksql.network.TransportBase;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.BinaryValue;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.BooleanValue;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.DoubleValue2;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.FloatValue2;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.IntegerValue2;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.LongValue;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.NumericValue;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.Server2Protocol;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.ShortValue;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamStringValue;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.TimestampStringValue;
import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.TinyIntValue;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriverPropertyInfos;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionBase;
import com.ibm.fluidquery.postgresql.jdbc.base.DatabaseMetaDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.EscapeTranslatorBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ImplBulkLoadBase;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseBulkLoad;
import com.ibm.fluidquery.postgresql.jdbc.base.StatementBase;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatement2;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.KerberosSupport;
import com.ibm.fluidquery.postgresql.util.KerberosTicket;

import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**************************************************************************
 * SparkSQLImplConnection
 *
 * Holds global state for the SparkSQL Connection
 *
 *   - connection properties
 *
 ***************************************************************************/
public class SparkSQLImplConnection extends ConnectionBase {

    private static String footprint = "$Revision$";

    /**
     * Transport built by open, a SocketConnection or an HttpTransport; every statement's protocol
     * handler shares it, and close sets it back to null.
     */
    public TransportBase serverSession;
    /**
     * Statement created through jdbcConnection during open; its protocol handler becomes
     * executionChannel, and it is closed when open fails or in close.
     */
    Statement internalStatement;

    /**
     * Handler of the internal statement that open uses for the schema switch, the version query
     * and session settings; open casts it to Server2Protocol, so createImplStatement must keep
     * producing that type or a subclass.
     */
    public SparkSqlHandler executionChannel;

    /**
     * Null until open completes, and createImplDatabaseMetaData returns it as it is.
     */
    public SparkSQLDatabaseMetaData metaData;

    /**
     * java.sql.Types codes chosen in open: LONGVARCHAR or LONGVARBINARY only when the
     * describe-type property names that type, otherwise VARCHAR or VARBINARY.
     */
    int stringDescribeCode;
    int binaryDescribeCode;
    /**
     * Built as the last step of open from the final feature flags; alterSQL uses it, so SQL can be
     * altered only after a successful open.
     */
    SqlTranslator sqlTranslator;
    /**
     * Holds TRANSACTION_MODE_IGNORE or TRANSACTION_MODE_NONE; it decides whether
     * rollbackTransaction throws and which isolation level getTransactionIsolation reports.
     */
    int transactionMode;
    public static final int TRANSACTION_MODE_NONE = 0;
    public static final int TRANSACTION_MODE_IGNORE = 1;
    /**
     * Used for both arrayFetchSize and arrayInsertSize when their properties are unset or empty;
     * the text form is the default advertised in getImplPropertyInfo.
     */
    public static final int DEFAULT_ARRAY_SIZE = 20000;
    public static final String DEFAULT_ARRAY_SIZE_TEXT = "20000";
    public static final int MAX_PORT_NUMBER = 65535;
    public static final int MAX_BYTE_VALUE = 255;
    public static final int MAX_INT_VALUE = 0x7FFFFFFF;
    public static final int DECIMAL_RADIX = 10;
    public static final int ZERO_VALUE = 0;
    public static final int NO_LIMIT_VALUE = -1;
    public static final boolean FALSE_DEFAULT = false;
    public static final boolean TRUE_DEFAULT_ONE = true;
    public static final boolean TRUE_DEFAULT_TWO = true;
    public static final boolean TRUE_DEFAULT_THREE = true;

    /**
     * Group 1 takes everything after "serverUri=" up to the last ";version" that is followed by at
     * least one more character, so "serverUri=h2:10000;version=x" yields "h2:10000".
     */
    private static final String SERVER_URI_PATTERN = "serverUri=(.+);version.+";

    // fetch/insert info
    private int maxStringSize = Integer.MAX_VALUE;

    /**
     * Set in open from USECURRENTSCHEMA; only the text TRUE, in any case, turns it on.
     */
    boolean useCurrentSchema = false;
    public String schemaName;

    /**
     * Set from the server version in open and then overridden by useAsyncExecute when that
     * property is present; supportsCancel returns it.
     */
    boolean asyncExecuteEnabled = false;
    /**
     * Replaced from asyncPollDelayInterval only when async execution ends up enabled; otherwise it
     * stays 100.
     */
    public long asyncPollDelayInterval  = 100;

    /**
     * Both are read from properties in open and passed to the SqlTranslator builder; the SQL
     * parser stays on unless ENABLESQLPARSER is FALSE.
     */
    boolean removeColumnQualifiers;
    public boolean useKerberos = false;
    public boolean noAuthentication = false;
    boolean sqlParserEnabled;
    /**
     * Set once in the constructor; at most one ends up true, because the fallback runs only when
     * both are false and chooses a single mode.
     */
    public boolean impalaMode = false;
    public boolean sparkSqlMode = false;
    /**
     * Becomes the lower-cased Impala or SparkSQL name when one mode is set, and is the first part
     * of the default service principal built in open.
     */
    public String dialectName = "sparksql";

    /**
     * Specifies the mixing mode for query/native catalog modes
     */
    public enum CatalogMode {MIXED, NATIVE, QUERY};
    /**
     * Computed in open: QUERY in sparkSqlMode, otherwise from CATALOGMODE or the older
     * USENATIVECATALOGFUNCTIONS setting, with MIXED when neither decides.
     */
    public CatalogMode catalogMode = CatalogMode.MIXED;
    public static final String CATALOG_MODE_KEY = "CATALOGMODE";
    public static final String CATALOG_MODE_MIXED = "mixed";
    public static final String CATALOG_MODE_QUERY = "query";
    public static final String CATALOG_MODE_NATIVE = "native";

    /**
     * Read in open from the upper-case IMPERSONATE_USER_KEY; null when the property is absent.
     */
    public String impersonateUser = null;

    /**
     * Stays NO_LIMIT_VALUE unless modifyUserSpecifiedConnectProperties parses a
     * defaultOrderByLimit value.
     */
    public int defaultOrderByLimit = NO_LIMIT_VALUE;

    // spark convenience functions
    public boolean nullBehaviorIsString;
    /**
     * Capability flags that open resets to false and then raises according to the mode and the
     * parsed server version; other classes read them directly.
     */
    public boolean supportsTypedColumns;
    public boolean supportsComplexTypes;
    public boolean supportsMetadataQueries;
    public boolean supportsNativeCatalog;
    public boolean supportsNewProtocol;
    public boolean useMultiRowInsert;
    public boolean supportsArrayInsert;
    public int arrayInsertSize;
    /**
     * Starts at NONE; open may raise it to SIMPLE or FULL for older server versions and passes it
     * to the SqlTranslator builder.
     */
    public SqlTranslatorBuilder.FeatureLevel sqlFeatureLevel = SqlTranslatorBuilder.FeatureLevel.NONE;

    /**
     * One of CROSS_JOIN_SERVER, CROSS_JOIN_ENABLE or CROSS_JOIN_DISABLE, recording what open sent
     * to the server; CROSS_JOIN_SERVER means nothing was sent.
     */
    public String crossJoinSetting;
    public int defaultFetchDirection = 1;


    //version settings
    public ProtocolVersion protocolVersion;
    /**
     * Parsed in open from the arrayFetchSize property, or DEFAULT_ARRAY_SIZE when unset; a
     * non-numeric value makes open throw NumberFormatException.
     */
    public int arrayFetchSize;
    /**
     * Derived in open from protocolVersion: SPARKSQL_SERVER2 below V6, SPARKSQL_SERVER2C at V6 or
     * above.
     */
    public ServerKind serverKind;
    public SparkSQLResultSet primaryCache;
    public SparkSQLResultSet secondaryCache;
    public PacketReader parkedReader;
    public String servicePrincipalName = null;


    //Constants
    static final int AUTH_STEP_LIMIT = 5;
    /**
     * Steps of the Kerberos handshake loop, which runs START, RESPONSE, FINAL and stops at
     * COMPLETE; AUTH_STEP_RESPONSE is also the acknowledgement byte the server must send back.
     */
    static final int AUTH_STEP_NONE = 0;
    static final int AUTH_STEP_START = 1;
    static final int AUTH_STEP_RESPONSE = 2;
    static final int AUTH_STEP_FINAL = 3;
    static final int AUTH_STEP_COMPLETE = 4;

    /**
     * Set by performKerberosHandshake; open passes it to enableSecurityLayer, and close cleans it
     * up when it is not null.
     */
    KerberosTicket saslClient = null;

    /**
     * Lower-cased in the constructor, both to search the object's string form and to become
     * dialectName.
     */
    static final char[] IMPALA_NAME = {'I', 'm', 'p', 'a', 'l', 'a'};
    static final char[] SPARKSQL_NAME = {'S', 'p', 'a', 'r', 'k', 'S', 'Q', 'L'};
    // User delegation impersonation property
    public static final String IMPERSONATE_USER_PROPERTY = "impersonateUser";
    /**
     * Upper-case forms of property names, used for getProperty lookups and as the upper-case
     * argument of equalsUpperCase.
     */
    public static final String IMPERSONATE_USER_KEY = IMPERSONATE_USER_PROPERTY.toUpperCase();

    public static final String TRANSPORT_MODE_PROPERTY = "transportMode";
    private static final String TRANSPORT_MODE_KEY = TRANSPORT_MODE_PROPERTY.toUpperCase();
    private static final String TRANSPORT_BINARY_VALUE = "binary";
    public static final String TRANSPORT_BINARY = TRANSPORT_BINARY_VALUE;
    private static final String TRANSPORT_HTTP_VALUE = "http";
    /**
     * Must stay upper-case, because equalsUpperCase upper-cases only its first argument.
     */
    private static final String TRANSPORT_HTTP_KEY = TRANSPORT_HTTP_VALUE.toUpperCase();

    public static final String HTTP_PATH_PROPERTY = "httpPath";
    public static final String HTTP_PATH_KEY = HTTP_PATH_PROPERTY.toUpperCase();
    public static final String DEFAULT_HTTP_PATH = "cliservice";

    public static final String COOKIE_AUTH_PROPERTY = "enableCookieAuthentication";
    public static final String COOKIE_AUTH_KEY = COOKIE_AUTH_PROPERTY.toUpperCase();
    public static final String COOKIE_NAME_PROPERTY = "cookieName";
    public static final String COOKIE_NAME_KEY = COOKIE_NAME_PROPERTY.toUpperCase();
    public static final String DEFAULT_COOKIE_NAME = "hive.server2.auth";
    public static final String SESSION_COOKIE_NAME = "JSESSIONID";
    public static final String HADOOP_AUTH_COOKIE = "hadoop.auth";

    public static final String BATCH_MECHANISM_PROPERTY = "batchMechanism";
    public static final String BATCH_MECHANISM_KEY = BATCH_MECHANISM_PROPERTY.toUpperCase();
    /**
     * Batch mechanism values: useMultiRowInsert is true when the property is unset, empty or
     * multiRowInsert in any case, so only another value such as nativeBatch turns it off.
     */
    public static final String BATCH_NATIVE_VALUE = "nativeBatch";
    public static final String BATCH_MULTI_ROW_VALUE = "multiRowInsert";

    public static final String BATCH_MULTI_ROW_INSERT_VALUE = "multiRowInsert";
    public static final String VALIDATE_CERT_KEY = "VALIDATESERVERCERTIFICATE";
    public static final String VALIDATE_CERT_PROPERTY = "validateServerCertificate";
    public static final String ENCRYPTION_METHOD_PROPERTY = "encryptionMethod";
    public static final String ENCRYPTION_NONE_VALUE = "NoEncryption";
    public static final String ENCRYPTION_SSL_VALUE = "SSL";
    public static final String ENCRYPTION_DEFAULT_VALUE = ENCRYPTION_NONE_VALUE;
    public static final String BINARY_DESCRIBE_TYPE_PROPERTY = "binaryDescribeType";
    public static final String BINARY_DESCRIBE_TYPE_KEY = BINARY_DESCRIBE_TYPE_PROPERTY.toUpperCase();
    public static final String BINARY_TYPE_VARBINARY = "varbinary";
    public static final String BINARY_TYPE_LONGVARBINARY = "longvarbinary";
    public static final String BINARY_TYPE_DEFAULT = BINARY_TYPE_VARBINARY;
    public static final String MAX_BINARY_SIZE_PROPERTY = "maxBinarySize";
    public static final String MAX_BINARY_SIZE_KEY = MAX_BINARY_SIZE_PROPERTY.toUpperCase();
    public static final int MAX_BINARY_SIZE_LIMIT = Integer.MAX_VALUE;
    /**
     * Replaced in open only by a positive value read under MAX_BINARY_SIZE_PROPERTY;
     * getMaxBinarySize returns it.
     */
    int maxBinarySize = MAX_BINARY_SIZE_LIMIT;

    public static final String CRYPTO_PROTOCOL_VERSION_KEY = "CRYPTOPROTOCOLVERSION";
    public static final String AUTH_METHOD_PROPERTY = "authenticationMethod";
    public static final String AUTH_METHOD_KEY = AUTH_METHOD_PROPERTY.toUpperCase();
    public static final String AUTH_KERBEROS_VALUE = "kerberos";
    public static final String AUTH_USER_PASSWORD_VALUE = "useridpassword";
    public static final String AUTH_NONE_VALUE = "none";
    public static final String ARRAY_INSERT_SIZE_PROPERTY = "arrayInsertSize";
    public static final String ARRAY_INSERT_SIZE_KEY = ARRAY_INSERT_SIZE_PROPERTY.toUpperCase();
    public static final String ARRAY_FETCH_SIZE_PROPERTY = "arrayFetchSize";
    public static final String ARRAY_FETCH_SIZE_KEY = ARRAY_FETCH_SIZE_PROPERTY.toUpperCase();
    public static final String CROSS_JOIN_KEY = "EnableCrossJoin";
    public static final String CROSS_JOIN_SERVER = "server";
    public static final String CROSS_JOIN_ENABLE = "enable";
    public static final String CROSS_JOIN_DISABLE = "disable";

    /**
     * Placeholder until open reads the real version from the server, which parseServerVersion then
     * splits into the three numeric parts below.
     */
    public String serverVersion = "00.00.0000";
    public String productName = "ApacheSparkSQL";
    /**
     * Start at zero and change only where parseServerVersion parses a segment, so a failed parse
     * leaves them at zero and the feature rules treat the server as version 0.0.
     */
    public int majorVersion;
    public int minorVersion;
    public int patchVersion;

    /**
     * Discovery state kept across calls to open: the server list is fetched once, and each open
     * removes the entry it used.
     */
    boolean discoveryDone = false;
    List<String> alternateServers = null;
    ZooKeeperServerLocator discovery;

    /**
     * Plain flags set only on the Impala Kerberos path of this class and exposed through their
     * getters.
     */
    private boolean readyForQuery;
    private boolean inBatchMode;

    private void parseServerVersion(){
        try {
            int len = serverVersion.length();
            int prev = 0;
            int numDot = 0;
            int index = 0;
            while (index < len) {
                char ch = serverVersion.charAt(index);
                if (ch == '.') {
                    String tmp = serverVersion.substring(prev, index);
                    // numDot counts the dots already seen, so it picks which field the segment
                    // just ended fills.
                    if (numDot == 0) {
                        majorVersion = Integer.parseInt(tmp);
                    } else if (numDot == 1) {
                        minorVersion = Integer.parseInt(tmp);
                    } else if (numDot == 2) {
                        patchVersion = Integer.parseInt(tmp);
                        break;
                    }
                    prev = index + 1;
                    numDot++;
                } else if (ch < '0' || ch > '9') {
                    // An empty segment, as in "v1.2" where prev and index are both 0, makes
                    // parseInt throw, and the catch ends parsing with the remaining parts
                    // unchanged.
                    patchVersion = Integer.parseInt(serverVersion.substring(prev, index));
                    break;
                }
                index++;
            }
        } catch(Exception e) {
            // Ignore; version parts that cannot be parsed are left unchanged.
        }
    }

    /**
     * Chooses the server dialect once, for the whole life of the object, before any property is
     * read.
     */
    public SparkSQLImplConnection() {
        String impalaCheck = new String(IMPALA_NAME).toLowerCase();
        // Looks for the lower-cased mode name in this object's own string form; if neither name is
        // found, the fallback below decides the mode.
        impalaMode = (toString().indexOf(impalaCheck) != -1);
        String sparkCheck = new String(SPARKSQL_NAME).toLowerCase();
        sparkSqlMode = (toString().indexOf(sparkCheck) != -1);
        // Fall back to an environment variable or system property to choose the mode
        if(sparkSqlMode == false && impalaMode == false){
            // The environment variable wins over the system property; the property is consulted
            // only when the variable is not set.
            String env = System.getenv("DDSparkSQLFlag");
            if(env == null) {
                env = System.getProperty("ddtek.sparksql.flag");
            }
            if (env != null) {
                // 1 selects Impala mode and 2 SparkSQL mode, and any other number selects neither;
                // a non-numeric value throws NumberFormatException from the constructor.
                int flag = Integer.parseInt(env);
                if (flag == 1)
                    impalaMode = true;
                else if (flag == 2)
                    sparkSqlMode = true;
            }
        }
        // With neither mode set, dialectName keeps its initial "sparksql".
        if (impalaMode)
            dialectName = impalaCheck;
        else if (sparkSqlMode)
            dialectName = sparkCheck;
    }

    /////////////////////////// Abstract Methods Below ////////////////////////////////////

    @Override
    protected DatabaseMetaDataBase createImplDatabaseMetaData() throws SQLException {
        // Returns the instance built at the end of open, so before open it is null.
        return metaData;
    }

    @Override
    protected StatementBase createImplStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        // Each statement gets its own protocol handler bound to the shared serverSession; Impala
        // without Kerberos uses the session-opener subclass, and every other case uses
        // Server2Protocol directly.
        SparkSqlStatement stmt = new SparkSqlStatement(serverSession, resultSetType, resultSetConcurrency, exceptions);
        Server2Protocol createdProtocol;
        if (impalaMode && !useKerberos){
            createdProtocol = new com.ibm.fluidquery.jdbc.sparksql.imp.SparkSQLImplSessionOpener(serverSession, stmt);
        } else {
            createdProtocol = new Server2Protocol(serverSession, stmt);
        }
        // The handler must be attached before the statement is returned, because open reads
        // protocolHandler from the internal statement right after creating it.
        stmt.setProtocolHandler(createdProtocol);
        return stmt;
    }

    // Case-insensitive compare against an upper-case text
    boolean equalsUpperCase(String value, String upperCase) {
        // upperCase must already be upper-case, because only characters of value are upper-cased.
        // ("Http", "HTTP") matches. A null value gives false, and a null upperCase throws.
        int len = upperCase.length();
        // The null check comes after upperCase.length(), so a null upperCase throws even when
        // value is null.
        if (value == null)
            return false;
        // Different lengths fail at once, which also keeps charAt on value within range in the
        // loop.
        if (value.length() != len)
            return false;
        for (int i = 0; i < len; i++) {
            char c1 = value.charAt(i);
            char c2 = upperCase.charAt(i);
            if (c1 != c2) {
                // Only the character from value is upper-cased, so a lower-case letter in
                // upperCase can match only an identical character.
                if (Character.toUpperCase(c1) != c2)
                    return false;
            }
        }
        return true;
    }

    /**
     * Describes the properties this connection accepts, with defaults and allowed values, for the
     * driver's property info. It depends on impalaMode from the constructor: Impala lists port
     * 21050 and defaultOrderByLimit, while other modes list authenticationMethod, port 10000,
     * useNativeCatalogFunctions and, further down, the transport, HTTP path, cookie and
     * impersonation settings.
     */
    @Override
    protected void getImplPropertyInfo(BaseDriverPropertyInfos prop) {
        prop.addProperty("TransactionMode", "Specifies how the driver handles manual transactions.",  "noTransactions", new String[] {"noTransactions", "ignore"}, false);
        prop.addProperty("StringDescribeType", "Specifies whether all string columns are described as VARCHAR or LONGVARCHAR.", "VARCHAR", new String[] {"VARCHAR", "LONGVARCHAR"}, false);
        prop.addProperty("binaryDescribeType", "Specifies how the binary type columns will be described.", BINARY_TYPE_DEFAULT, new String[] {"varbinary", "longvarbinary"}, false);
        String booleanTrueFalse[] = {"true", "false"};
        prop.addProperty("UseCurrentSchema", "Specifies whether results are restricted to the tables and views in the "
                + "current schema if a DatabaseMetaData.getTables() or DatabaseMetaData.getColumns() method is "
                + "called without specifying a schema.", "false", booleanTrueFalse, false);
        prop.addProperty("RemoveColumnQualifiers", "Specifies whether the driver removes 3-part column qualifiers and replaces them with alias.column qualifiers.", "false", booleanTrueFalse, false);
        prop.addProperty("maxStringSize", "Specifies maximum number of characters the driver should read for string columns. The driver will skip/discard any characters exceeding this length. This option also affects how the column is described.", Integer.toString(Integer.MAX_VALUE), null, false);
        prop.addProperty("maxBinarySize", "Specifies the maximum number of bytes the driver should read for binary columns.", Integer.toString(Integer.MAX_VALUE), null, false);
        if(impalaMode){
            prop.addProperty("portNumber", "Port number", "21050", null, true);
            prop.addProperty("defaultOrderByLimit", "Specifies the default value of the LIMIT clause to be specified to the server at connect time", "-1", null, false);
        }else{
            prop.addProperty("authenticationMethod", "Authentication method used to connect",  "UserIdPassword",
                    new String[] {AUTH_KERBEROS_VALUE, "UserIdPassword", AUTH_NONE_VALUE}, false);
            prop.addProperty("portNumber", "Port number", "10000", null, false);
            prop.addProperty("useNativeCatalogFunctions", "Specifies whether the driver should use native catalog functions (when possible) for support of DatabaseMetaData functions", null, booleanTrueFalse, false);
        }
        prop.addProperty("arrayFetchSize", "Specifies the number of cells the driver uses to calculate the maximum number of rows for a fetch.", DEFAULT_ARRAY_SIZE_TEXT, null , false);
        prop.addProperty("arrayInsertSize", "Specifies the max number of rows the driver uses per packet for a multi-row insert", DEFAULT_ARRAY_SIZE_TEXT, null , false);
        prop.addProperty("user", "Login ID",  "", null, false);
        prop.addProperty("password", "Login Password",  "", null, false);
        prop.addProperty("databaseName", "Database name", "", null, false);
        prop.addProperty("serverName", "Server name", "", null, true);
        prop.addProperty("loginTimeout", "Specifies the amount of time, in seconds, that the driver waits for a connection", "0", null, false);
        prop.addProperty("longDataCacheSize", "Specifies the maximum amount of memory, in kilobytes, the driver will use to buffer long data", "2048", null, false);

        prop.addProperty(ENCRYPTION_METHOD_PROPERTY, "Specifies the driver encryption method. The encryption method determines "
                + "whether the driver encrypts and decrypts the data sent between the driver and "
                + "the database server.", ENCRYPTION_DEFAULT_VALUE, new String[]{ ENCRYPTION_NONE_VALUE, ENCRYPTION_SSL_VALUE }, false);

        prop.addProperty("keyStore", "The location of the key store used for SSL client authentication", "", null, false);
        prop.addProperty("keyStorePassword", "The password needed to access the contents of the key store", "", null, false);
        prop.addProperty("keyPassword", "The password of the key in the key store used for SSL client authentication", "", null, false);
        prop.addProperty("trustStore", "The location of the trust store used for SSL server authentication", "", null, false);
        prop.addProperty("trustStorePassword", "The password needed to access the contents of the trust store", "", null, false);
        prop.addProperty(VALIDATE_CERT_PROPERTY, "Specifies whether the driver will validate the server certificate returned by the "
                + "database server.", Boolean.toString(TRUE_DEFAULT_TWO), null, false);
        prop.addProperty("hostNameInCertificate", "Specifies the name the driver will use to compare with the Common Name "
                + "in the certificate returned by the database server during the SSL session "
                + "establishment.", "", null, false);

        // The first entry of each array is also passed as the default value, so reordering the
        // array changes the advertised default.
        String[] batchMechanisms = {BATCH_MULTI_ROW_VALUE, BATCH_NATIVE_VALUE};
        prop.addProperty(BATCH_MECHANISM_PROPERTY, "Specifies which mechanism should be used by the batch execution.", batchMechanisms[0],
                batchMechanisms, FALSE_DEFAULT);

        if(!impalaMode) {
            String transportModes[] = { TRANSPORT_BINARY_VALUE, TRANSPORT_HTTP_VALUE};
            prop.addProperty("transportMode", "The transport mode used to communicate with the server.", transportModes[0], transportModes, FALSE_DEFAULT);
            prop.addProperty("httpPath", "The HTTP endpoint to use when transportMode is set to http.", DEFAULT_HTTP_PATH, null, false);
            prop.addProperty("cookieName", "The HTTP authentication cookie name.", DEFAULT_COOKIE_NAME, null, FALSE_DEFAULT);
            prop.addProperty(COOKIE_AUTH_KEY, "Whether the driver will attempt to use cookie authentication when connecting via HTTP transport mode.", Boolean.toString(TRUE_DEFAULT_ONE), null, FALSE_DEFAULT);
            prop.addProperty("impersonateUser", "The user to pass as the impersonated user.", "", null, false);
        }
    }

    /**
     * Sets up the session in a fixed order, because each step needs the ones before it: discovery
     * may rewrite the host, port, transport, encryption and principal properties. Those settings
     * choose the transport; the transport must exist before the internal statement, and the
     * statement's channel must exist before the handshake, the schema switch and the version
     * query. The version must be parsed before the feature flags are derived, and the flags must
     * be final before metadata and the translator are built.
     */
    @Override
    public void open() throws SQLException {

        String transportMode;
        String arraysizeProperty;
        // Set before any work, so it stays true even when open throws.
        opened = true;
        try {
            // For discovery mode, pre-connect to discover the alternateservers
            // and add them as properties in the connection
            if (jdbcConnection.discoveryEnabled) {
                // We will read the server metadata before connecting to server.
                // Read the encryption type, transport type and authentication type.
                // These new connection settings may override the original connection settings
                int serverIndex = 0;
                // Only the first open queries the locator; later opens on the same object reuse
                // the remaining alternateServers list with serverIndex left at 0.
                if (!discoveryDone) {
                    discovery = new ZooKeeperServerLocator(exceptions);
                    // Cleared before the lookup, so a failed lookup leaves no stale alternate
                    // servers behind.
                    connectionProperties.put("alternateservers", "");
                    String servers = connectionProperties.get("servername");

                    // Check if multiple comma-delimited addresses are used for ZooKeeper connection.
                    // If not, servers will be the servername:port combination.
                    if (!servers.contains(","))
                    {
                        // A single host gets the port appended, for example "zk1" with port 2181
                        // becomes "zk1:2181"; a comma-separated list is passed unchanged.
                        servers += ':' + connectionProperties.get("portnumber");
                    }

                    try {
                        alternateServers = discovery.listServers(servers, connectionProperties.get("zookeeperNamespace"),
                                connectionProperties.get("loginTimeout"));
                        if (alternateServers != null) {
                            // Randomly assign live server
                            Random rand = new Random();
                            // A random entry is chosen as the server to connect to, so successive
                            // connections spread across the discovered servers.
                            serverIndex = rand.nextInt(alternateServers.size());
                            StringBuilder altServerNames = new StringBuilder();
                            Matcher m = null;
                            Pattern   r = Pattern.compile(SERVER_URI_PATTERN);
                            // Skip the first entry
                            for (int i = 0; i < alternateServers.size(); i++) {
                                // Entry 0 is never matched; each later entry contributes its
                                // serverUri group plus a comma, so entries ["a",
                                // "serverUri=h2:10000;version=x"] give "h2:10000,". Entries that
                                // do not match are dropped.
                                m = (i == 0) ? null : r.matcher(alternateServers.get(i));
                                if (i != 0 && m.matches()) {
                                    altServerNames.append(m.group(1));
                                    altServerNames.append(',');
                                }
                            }
                            connectionProperties.put("alternateservers", altServerNames.toString());
                            // The comma list is parsed back into the JDBC connection's
                            // alternate-server list.
                            ArrayList altServerList = jdbcConnection.parseAlternateServers(null, connectionProperties, connectionProperties.get("alternateservers"), false);
                            jdbcConnection.setAlternateServers(altServerList);
                            discoveryDone = true;
                        }
                    } catch (SQLException e) {
                        throw e;
                    }
                }

                // The chosen entry is applied and then removed, so a later open that reuses the
                // list takes index 0 of what remains.
                if ((alternateServers != null) && (alternateServers.size() > serverIndex)) {
                // Read the nextServer and use it to override connection properties
                    try {
                        applyDiscoveredServer(discovery, alternateServers.get(serverIndex));
                        alternateServers.remove(serverIndex);
                    } catch (SQLException e) {
                        throw exceptions.wrap(e);
                    }
                }
            }
            // Both comparisons ignore case, and an absent property makes both flags false.
            useKerberos = (AUTH_KERBEROS_VALUE.equalsIgnoreCase(connectionProperties.getProperty(AUTH_METHOD_KEY )));
            noAuthentication = (AUTH_NONE_VALUE.equalsIgnoreCase(connectionProperties.getProperty(AUTH_METHOD_KEY)));
            protocolVersion = ProtocolVersion.QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V6;
            String protocol = connectionProperties.get("CliServiceProtocol");
            // CliServiceProtocol chooses a ProtocolVersion by ordinal, and numbers outside the
            // enum's range keep V6; a non-numeric value throws NumberFormatException.
            if (protocol != null && protocol.length() > 0) {
                int protocolNumber = Integer.parseInt(protocol);
                if (protocolNumber >= ProtocolVersion.values()[0].ordinal() &&
                        protocolNumber < ProtocolVersion.values().length){
                    protocolVersion = ProtocolVersion.values()[protocolNumber];
                }
            }
            if (protocolVersion.ordinal() < ProtocolVersion.QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V6.ordinal())
                serverKind = ServerKind.SPARKSQL_SERVER2;
            else
                serverKind = ServerKind.SPARKSQL_SERVER2C;

            arraysizeProperty = connectionProperties.getProperty(ARRAY_FETCH_SIZE_KEY);
            arrayFetchSize = (arraysizeProperty != null && arraysizeProperty.length() > 0 ?
                    Integer.parseInt(arraysizeProperty) : DEFAULT_ARRAY_SIZE);
            String dbName = super.getDatabaseName();
            int dbNameLength = null == dbName ? 0 : dbName.length();
            // Backticks are stripped only when the name has at least two characters and both ends
            // are backticks: "`sales`" becomes "sales", and "``" becomes empty and so falls back
            // to "default".
            if (1 < dbNameLength
                    && '`' == dbName.charAt(0)
                    && '`' == dbName.charAt(dbNameLength - 1)) {
                dbName = dbName.substring(1, dbNameLength - 1);
                dbNameLength = dbNameLength - 2; // length without the delimiters
            }
            schemaName = 0 < dbNameLength ? dbName : "default";
            impersonateUser = connectionProperties.getProperty(IMPERSONATE_USER_KEY);
            // Determine principal
            String servername = connectionProperties.get("servername");
            // Without an explicit principal, one is built as dialectName, a slash and the server
            // name, for example "sparksql/host1"; without a server name it stays empty.
            servicePrincipalName = connectionProperties.getProperty("servicePrincipalName", "");
            if (servicePrincipalName == null || servicePrincipalName.length() <= 0) {
                if (servername != null && servername.length() > 0) {
                    servicePrincipalName = dialectName;
                    servicePrincipalName += "/";
                    servicePrincipalName += servername;
                } else {
                    servicePrincipalName = "";
                }
            }
            // Initialize server session
            boolean useHttpTransport = false;
            // Impala mode always uses the binary socket; transportMode is read, ignoring case,
            // only for the other modes.
            if (!impalaMode){
                transportMode = connectionProperties.getProperty(TRANSPORT_MODE_KEY);
                useHttpTransport = equalsUpperCase(transportMode, TRANSPORT_HTTP_KEY);
            }
            if (useHttpTransport) {
                serverSession = new HttpTransport(connectionProperties, warnings, exceptions, this);
            } else {
                serverSession = new SocketConnection(connectionProperties, warnings, exceptions, this);
            }
            // Set timeout for operations such as read from socket
            // If not defined, or defined as 0, no timeout should be set
            int defaultTimeout = 0;
            // A missing or unparseable defaultNetworkTimeout leaves 0, and only a positive value
            // is applied to the transport.
            try {
                defaultTimeout = connectionProperties.getInt("defaultNetworkTimeout");
            } catch (Exception ignored){}
            if (defaultTimeout > 0) {
                try {
                    setNetworkTimeout(defaultTimeout);
                } catch (IOException e) {
                    // There's no interface to handle the exception, re-throw as SQLException
                    throw exceptions.fromIOException(e, "HY000", 7011);
                }
            }

            // createStatement goes through jdbcConnection to createImplStatement, so the cast
            // below expects a SparkSqlStatement wrapped in a BaseStatement2.
            internalStatement = jdbcConnection.createStatement();
            executionChannel = (((SparkSqlStatement) ((BaseStatement2) internalStatement).getImplStatement()).protocolHandler);
            // Over HTTP the handshake, applyProperties and the probe below are skipped here.
            if (!useHttpTransport) {
                if (useKerberos) {
                    // In Impala mode readyForQuery is set before the handshake starts.
                    if (impalaMode)
                        setReadyForQuery(true);
                    performKerberosHandshake(serverSession, (Server2Protocol)executionChannel, internalStatement);

                } else {
                    if (!impalaMode) {
                        // Only non-Impala, non-Kerberos sessions get the properties here; Impala
                        // without Kerberos relies on its session-opener handler.
                        executionChannel.applyProperties(connectionProperties); //Pass all connection properties
                    }
                }
                // Probe the server; an HY000/1001 failure here is reported as a failed connection
                // An HY000 error with code 1001 is reported as error 7011, the same code used when
                // setting the network timeout fails. Other errors pass through unchanged.
                try {
                    // hasMoreResults is used as the first round trip, so connection failures
                    // surface here.
                    executionChannel.hasMoreResults();
                } catch (SQLException se) {
                    if (se.getSQLState().equals("HY000") && (se.getErrorCode() == 1001)) {
                        throw exceptions.newException(7011);
                    } else {
                        throw se;
                    }
                }
            }
            // Must be set before the translator is built, because withFetchSize reads this value.
            serverSession.fetchSize = 9;
            // The security layer wraps the transport only after the handshake has produced
            // saslClient; in Impala mode batch mode is switched off afterwards.
            if (useKerberos && !useHttpTransport) {
                ((Server2Protocol)executionChannel).enableSecurityLayer(saslClient);
                if (impalaMode)
                    setInBatchMode(false);
            }

            // State is reset before the schema switch; any failure of "use" is replaced by error
            // 7008 carrying the schema name, and the original exception is dropped.
            executionChannel.resetState();
            try{
            executionChannel.executeSql("use " + schemaName);
            } catch (SQLException e){
                throw exceptions.getExceptionWithArgs(7008, new String[]{schemaName});
            }
            // readingVersion is raised only for the two getInfo calls; both flags are cleared
            // afterwards whether or not the query ran, so each later result starts clean.
            if (!((Server2Protocol) executionChannel).currentResult.versionLoaded){
                ((Server2Protocol) executionChannel).currentResult.readingVersion = true;
                serverVersion = ((Server2Protocol) executionChannel).getInfo(18);
                productName = ((Server2Protocol) executionChannel).getInfo(17);
            }
            ((Server2Protocol) executionChannel).currentResult.readingVersion = false;
            ((Server2Protocol) executionChannel).currentResult.versionLoaded = false;
            // Enforce that the MODE property is consistent with the Server Version
            if (isSparkSqlServer()) {
                // A product name containing "Spark" requires sparkSqlMode and fails with 7010
                // otherwise, while sparkSqlMode against another server only adds warning 7009.
                if (!sparkSqlMode) {
                    // SparkSQL Database requires the SparkSqlMode=true
                    throw exceptions.newException(7010);
                }
            } else if (sparkSqlMode) {
                // Driver was configured for SparkSQL but the server is not Spark
                warnings.addWarning(7009);
            }
            // Compute the catalog mode, which is a newer way to describe the setting
            if (sparkSqlMode) {
                // sparkSqlMode forces QUERY; otherwise CATALOGMODE takes priority over
                // USENATIVECATALOGFUNCTIONS.
                catalogMode = CatalogMode.QUERY;
            } else {
                catalogMode = CatalogMode.MIXED;
                String catalogSetting = connectionProperties.getProperty(CATALOG_MODE_KEY);
                // With CATALOGMODE unset, USENATIVECATALOGFUNCTIONS "true" gives NATIVE, any other
                // value gives QUERY, and absence keeps MIXED; an unrecognised CATALOGMODE value
                // also keeps MIXED.
                if (null == catalogSetting) {
                    // Look at old boolean setting
                    String nativeSetting = connectionProperties.getProperty("USENATIVECATALOGFUNCTIONS");
                    if (null != nativeSetting) {
                        if (equalsUpperCase(nativeSetting, "TRUE")) {
                            catalogMode = CatalogMode.NATIVE;
                        } else {
                            catalogMode = CatalogMode.QUERY;
                        }
                    }
                } else {
                    // If catalog mode is defined, then need to check if it is valid and use it
                    if (equalsUpperCase(catalogSetting, "NATIVE"))
                        catalogMode = CatalogMode.NATIVE;
                    else if (equalsUpperCase(catalogSetting, "QUERY"))
                        catalogMode = CatalogMode.QUERY;
                }
            }
            // Is cross join enabled by default?
            crossJoinSetting = CROSS_JOIN_SERVER;  // Default
            // Only sparkSqlMode sends a cross-join setting, and only for the enable and disable
            // values; a server that rejects the statement is ignored and the connection proceeds.
            if (sparkSqlMode) {
                String crossJoinValue = null;
                String crossJoin = connectionProperties.getProperty("ENABLECROSSJOIN");
                if (equalsUpperCase(crossJoin, CROSS_JOIN_ENABLE)) {
                    crossJoinValue = "true";
                    crossJoinSetting = CROSS_JOIN_ENABLE;
                } else if (equalsUpperCase(crossJoin, CROSS_JOIN_DISABLE)) {
                    crossJoinSetting = CROSS_JOIN_DISABLE;
                    crossJoinValue = "false";
                }
                if (null != crossJoinValue) {
                    try {
                        executionChannel.executeSql("set spark.sql.crossJoin.enabled = "+crossJoinValue);
                    } catch (SQLException e) {
                        // Ignore if the server does not support it
                    }
                }
            }

            // Get other options
            String transactionOpt = connectionProperties.getProperty("TRANSACTIONMODE");
            // Anything other than IGNORE, including an absent property, gives
            // TRANSACTION_MODE_NONE.
            transactionMode = equalsUpperCase(transactionOpt, "IGNORE") ? TRANSACTION_MODE_IGNORE : TRANSACTION_MODE_NONE;
            // Default is to describe all string columns as VARCHAR columns vs. LONGVARCHAR.
            stringDescribeCode = equalsUpperCase(connectionProperties.getProperty("STRINGDESCRIBETYPE"), "LONGVARCHAR") ? Types.LONGVARCHAR : Types.VARCHAR;
            // Each flag below is true only when its property equals the given text ignoring case,
            // except sqlParserEnabled, which is false only for FALSE.
            binaryDescribeCode = (equalsUpperCase(connectionProperties.getProperty(BINARY_DESCRIBE_TYPE_KEY), BINARY_TYPE_LONGVARBINARY)) ?  Types.LONGVARBINARY : Types.VARBINARY;
            useCurrentSchema = equalsUpperCase(connectionProperties.getProperty("USECURRENTSCHEMA"), "TRUE");
            removeColumnQualifiers = equalsUpperCase(connectionProperties.getProperty("REMOVECOLUMNQUALIFIERS"), "TRUE");
            sqlParserEnabled = !equalsUpperCase(connectionProperties.getProperty("ENABLESQLPARSER"), "FALSE");
            nullBehaviorIsString = equalsUpperCase(connectionProperties.getProperty("NULLBEHAVIOR"), "STRING");
            // Start with not being stale
            stale = false;
            // The local variable shadows the field, so the positive value is stored through this;
            // zero, negative or unparseable text keeps the previous limit.
            String maxStringSizeText = connectionProperties.get("MAXSTRINGSIZE");
            try {
                if (null != maxStringSizeText && maxStringSizeText.length() > 0) {
                    int maxStringSize = Integer.parseInt(maxStringSizeText);
                    if (maxStringSize > 0) {
                        this.maxStringSize = maxStringSize;
                    }
                }
            } catch (Exception ignore) {

            }
            String maxBinarySizeText = connectionProperties.get(MAX_BINARY_SIZE_PROPERTY);
            try {
                if (null != maxBinarySizeText && maxBinarySizeText.length() > 0) {
                    int maxBinarySize = Integer.parseInt(maxBinarySizeText);
                    if (maxBinarySize > 0) {
                        this.maxBinarySize = maxBinarySize;
                    }
                }
            } catch (Exception ignore) {

            }

            //Server Version setup
            parseServerVersion();
            // Read only now because the feature rules below need the parsed version numbers.
            String batchMode = connectionProperties.getProperty(BATCH_MECHANISM_KEY);
            useMultiRowInsert =  (batchMode == null) || (batchMode.length() == 0) || batchMode.equalsIgnoreCase(BATCH_MULTI_ROW_VALUE);
            // Starts as true and is cleared by the version rules below for servers that cannot
            // take array inserts.
            supportsArrayInsert = true; // Begin assuming this is true

            String arrayInsertSizeText = connectionProperties.get(ARRAY_INSERT_SIZE_PROPERTY);
            // A non-numeric arrayInsertSize throws NumberFormatException, which the catch below
            // does not handle.
            arrayInsertSize = (arrayInsertSizeText != null && arrayInsertSizeText.length() > 0 ? Integer.parseInt(arrayInsertSizeText) : DEFAULT_ARRAY_SIZE);
            supportsTypedColumns = false;
            supportsComplexTypes = false;
            supportsMetadataQueries = false;
            supportsNativeCatalog = false;
            // supportsNewProtocol starts from the negotiated protocol version, and the rules below
            // can only turn it off.
            supportsNewProtocol = protocolVersion.compareTo(ProtocolVersion.QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V6) >= 0;
            sqlFeatureLevel = SqlTranslatorBuilder.FeatureLevel.NONE;
            // In sparkSqlMode, major version 2 or higher enables async execution; older servers
            // get SIMPLE translation, FULL for exactly 1.2, and lose the new protocol. Array
            // insert is off for every Spark version.
            if(sparkSqlMode) {
                supportsNativeCatalog = true;
                supportsTypedColumns = true;
                supportsMetadataQueries = true;
                if (majorVersion >= 2) {
                    asyncExecuteEnabled = true;
                } else {
                    sqlFeatureLevel = SqlTranslatorBuilder.FeatureLevel.SIMPLE;
                    if (majorVersion == 1 && minorVersion == 2) {
                        sqlFeatureLevel = SqlTranslatorBuilder.FeatureLevel.FULL;
                    }
                    supportsNewProtocol = false;
                }
                supportsArrayInsert = false;
            } else if (impalaMode) {
                // In Impala mode, 2.x enables typed columns, metadata queries and complex types;
                // 1.4 and later 1.x enable typed columns only. Version 1.0 or anything below 1
                // loses array insert, so 1.3 keeps array insert but gets no typed columns.
                supportsNewProtocol = false;
                if (majorVersion >= 2) {
                    supportsTypedColumns = true;
                    supportsMetadataQueries = true;
                    supportsComplexTypes = true;
                } else if (majorVersion == 1 && minorVersion > 3) {
                    supportsTypedColumns = true;
                } else if (majorVersion < 1 || 0 == minorVersion) {
                    supportsArrayInsert = false;
                }
            } else {
                // Servers in neither mode: 1.x and later get all four capabilities plus async,
                // with SIMPLE translation up to 1.2. For 0.x, translation is SIMPLE: 0.11 adds
                // typed columns; 0.12 adds metadata queries and the native catalog; 0.13 and later
                // add complex types. Minor versions below 14 lose array insert, so 0.13 has
                // everything except array insert.
                if (majorVersion > 0) {
                    supportsTypedColumns = true;
                    supportsMetadataQueries = true;
                    supportsComplexTypes = true;
                    supportsNativeCatalog = true;
                    asyncExecuteEnabled = true;
                    if (majorVersion == 1 && minorVersion <= 2) {
                        sqlFeatureLevel = SqlTranslatorBuilder.FeatureLevel.SIMPLE;
                    }
                } else {
                    sqlFeatureLevel = SqlTranslatorBuilder.FeatureLevel.SIMPLE;
                    if (minorVersion > 11) {
                        supportsTypedColumns = true;
                        supportsMetadataQueries = true;
                        supportsNativeCatalog = true;
                        if (minorVersion > 12) {
                            supportsComplexTypes = true;
                        }
                    } else if (minorVersion > 10) {
                        supportsTypedColumns = true;
                    }
                    if (majorVersion < 0 || minorVersion < 14) {
                        supportsArrayInsert = false;
                    }
                }
            }
            // Manual override option
            String async = connectionProperties.get("useAsyncExecute");
            // useAsyncExecute overrides the version rules: "true", in any case, enables async
            // execution, and any other value disables it.
            if (null != async)
                asyncExecuteEnabled = async.equalsIgnoreCase("true");
            if (asyncExecuteEnabled) {
                String pollDelay = connectionProperties.get("asyncPollDelayInterval");
                if (null != pollDelay && pollDelay.length() > 0)
                    asyncPollDelayInterval = Long.parseLong(pollDelay);
            }

            // Close the ZooKeeper discovery connection
            if (jdbcConnection.discoveryEnabled)
                discovery.close();
            // Create the metadata here
            metaData = new SparkSQLDatabaseMetaData(this);
            // Create the SqlTranslator here
            sqlTranslator = new SqlTranslator(new SqlTranslatorBuilder()
                    .withSqlParser(sqlParserEnabled)
                    .withImpalaMode(impalaMode)
                    .withFetchSize(serverSession.fetchSize)
                    .withRemoveColumnQualifiers(removeColumnQualifiers)
                    .withArrayInsert(supportsArrayInsert)
                    .withFeatureLevel(sqlFeatureLevel)
            );
        } catch (SQLException e) {
            // If statement has been allocated, clean it up
            if (internalStatement != null) {
                // Only the internal statement is closed here; the original SQLException is
                // rethrown and any cleanup failure is ignored.
                try {
                    internalStatement.close();
                    // Ignore exceptions rendered from cleanup
                } catch (SQLException ignore) {
                }
            }
            // re-throw original exception
            throw e;
        }

    }

    private boolean isSparkSqlServer()
    {
        // The match is case-sensitive; when the version query is skipped, productName keeps its
        // default, which contains "Spark".
        if (productName.indexOf("Spark") != -1)
        {
            return true;
        }
        return false;
    }

    @Override
    public String getDatabaseName() {
        // Returns the schema resolved in open, with backticks stripped and "default" used for an
        // empty name; before open it is null.
        return schemaName;
    }

    @Override
    public void close() throws SQLException {
        // Teardown runs statement, channel, transport, then SASL client; errors from the first two
        // are swallowed so the transport is still closed.
        if (internalStatement != null) {
            try {
                internalStatement.close();
            } catch (SQLException e) {
                // Ignore exceptions
            }
            internalStatement = null;
        }
        if (executionChannel != null) {
            try {
                executionChannel.onExecuteComplete();
            } catch (SQLException e) {
                // Ignore exceptions
            }
        }
        if (serverSession != null) {
            serverSession.close();
            // Nulling the transport turns later setNetworkTimeout calls into no-ops.
            serverSession = null;
        }
        // saslClient is set only after a Kerberos handshake, and a cleanup failure is reported as
        // a SQLException.
        if (null != saslClient) {
            try {
                saslClient.cleanup();
            }
            catch (CharsetException e)
            {
                throw exceptions.toSQLException(e);
            }
        }
    }

    @Override
    protected void startManualTransactionMode() throws SQLException { /* do nothing - not supported */ }
    @Override
    protected void stopManualTransactionMode() throws SQLException   { /* do nothing - not supported */ }
    @Override
    protected void rollbackTransaction() throws SQLException {
        // Manual transactions are not supported: in IGNORE mode a rollback raises 7004 with
        // SQLSTATE 25000, and in NONE mode it does nothing.
        if (TRANSACTION_MODE_IGNORE == transactionMode)
            throw exceptions.newException(7004, "25000");
    }
    @Override
    protected void commitTransaction() throws SQLException   { /* always succeeds, ignored */ }

    ///////////////// Abstract Methods ///////////////////////////////////////////////////

    @Override
    public EscapeTranslatorBase createEscapeTranslator() throws SQLException {
        return new SparkSQLEscapeTranslator(this);
    }

    @Override
    public ColumnDataBase createDataInstance(int typeCode, ColumnDescriptor cd){
        // Maps the type codes used by this driver to its value classes; any code outside 160 to
        // 170 is delegated to the base class.
        switch (typeCode){
            case 160:
                return new StreamStringValue(this,cd);
            case 161:
                return new IntegerValue2(this,cd);
            case 162:
                return new LongValue(this,cd);
            case 163:
                return new ShortValue(this,cd);
            case 164:
                return new TinyIntValue(this,cd);
            case 165:
                return new DoubleValue2(this,cd);
            case 166:
                return new FloatValue2(this,cd);
            case 167:
                return new BooleanValue(this,cd);
            case 168:
                return new TimestampStringValue(this,cd);
            case 169:
                return new BinaryValue(this,cd);
            case 170:
                return new NumericValue(this,cd);
            default:
                // Other types are handled by the parent
                return super.createDataInstance(typeCode, cd);
        }
    }

    @Override
    public DDBulkLoad createBulkLoadObject() throws SQLException {
        // Returns a generic bulk-load object over the JDBC connection, separate from the loader
        // that createImplBulkLoad returns.
        return new BaseBulkLoad(jdbcConnection);
    }

    @Override
    protected int getTransactionIsolation() throws SQLException {
        // TRANSACTION_MODE_NONE reports TRANSACTION_NONE and IGNORE reports
        // TRANSACTION_READ_UNCOMMITTED.
        return TRANSACTION_MODE_NONE == transactionMode ? Connection.TRANSACTION_NONE :  Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    @Override
    protected void setTransactionIsolation(int level) throws SQLException {
        // Only the level already reported is accepted; in IGNORE mode READ_UNCOMMITTED passes,
        // while SERIALIZABLE raises 7003 with SQLSTATE HY024.
        if (getTransactionIsolation() != level)
            throw exceptions.newException(7003, "HY024");
    }

    /**
     * Get socket used for query timeouts and cancel request.
     */
    @Override
    public Socket getQueryTimeoutSocket() {
        // Delegates to the transport, so it needs an open connection; after close serverSession is
        // null.
        return serverSession.getSocket();
    }
    @Override
    public boolean supportsNetworkTimeout() {
        return true;
    }

    /**
     * Set a socket timeout to a new value.
     * @param timeout New timeout value
     * @throws IOException
     */
    @Override
    public void setNetworkTimeout(int timeout) throws IOException {
        // Before open or after close there is no transport, and the call does nothing.
        if (serverSession != null)
            serverSession.setSocketTimeout(timeout);
    }

    @Override
    public void addClientInfoAttributesToProperties(Properties props)
            throws SQLException {
    }

    @Override
    public String getAttribute(String name) throws SQLException {
        return null;
    }

    @Override
    public void setAttribute(String name, Object value) throws SQLException {

    }

    @Override
    protected String[] getAggregateFunctions() {
        return null;
    }

    @Override
    public boolean getBatchIsJDBCCompliant() {
        return true;
    }

    @Override
    protected String getCatalog() throws SQLException {
        return null;
    }

    @Override
    public int getEmptyRowInsertSyntax() {
        // Fixed value handed to the base class; it stays the same in every mode.
        return 3;
    }

    @Override
    public void mergeAlternateConnectProps(BaseConnectionProperties connProps, BaseConnectionProperties altConnProps) throws SQLException {
        super.mergeAlternateConnectProps(connProps, altConnProps);
    }

    @Override
    public void modifyUserSpecifiedConnectProperties(
            BaseConnectionProperties connProps,
            BaseConnection netConn,
            BaseExceptions netExceptions) throws SQLException {
        // connProps contains user specified options...
        String s = connProps.get("defaultOrderByLimit");
        // Read from the user-specified properties; text that Integer.valueOf cannot parse leaves
        // the previous limit, so "abc" keeps -1 and "500" gives 500.
        if( null != s && s.length() > 0 ) {
            try {
                defaultOrderByLimit = Integer.valueOf(s).intValue();
            } catch( Exception e ) {
                // Ignore exception
            }
        }
    }

    @Override
    protected void releaseSavepoint(String name) throws SQLException {

    }

    @Override
    protected void setSavepoint(String name) throws SQLException {

    }

    @Override
    protected void rollbackTransaction(String name) throws SQLException {

    }

    @Override
    protected void implicitReleaseSavepoint(String name) throws SQLException {

    }

    @Override
    public boolean requiresColDescriptionsForGeneratedKeys() {
        return true;
    }

    @Override
    public boolean requiresUserId() {
        return false;
    }

    @Override
    public void reset() throws SQLException {

    }

    @Override
    protected boolean supportsReauthentication() {
        return false;
    }

    @Override
    public boolean supportsArrayType() {
        return false;
    }

    @Override
    public boolean supportsCancel() {
        // Cancel is advertised only when open enabled async execution, through the version rules
        // or useAsyncExecute.
        return asyncExecuteEnabled;
    }

    @Override
    public boolean supportsStructType() {
        return false;
    }

    // Override method used to determine when to use x-lob types
    @Override
    protected boolean enableXlobOnLongVarX() {
        return true;
    }

    /**
     * Get AutoIncrement Attribute
     * @param schemaname schema to check for table
     * @param tablename table to check for autoincrement column.
     */
    @Override
    protected boolean getAutoIncrementAttribute(String schemaname, String tablename) throws SQLException {
        return false;
    }

    /**
     * Each call creates a new loader bound to this connection.
     */
    public SparkSQLBulkLoader createBulkLoader() {
        return new SparkSQLBulkLoader(this);
    }

    @Override
    public String alterSQL(String text) {
        // Rewrites SQL with the current schemaName; it needs the translator that open builds.
        return sqlTranslator.translate(text, schemaName);
    }

    /**
     * Runs the SASL exchange over the binary transport as three sends. The START step sends the
     * startHeader with the initial token. Each later step answers the server's token, marked
     * with responseStatus at RESPONSE and finalStatus at FINAL. Every send except the last must be
     * acknowledged with a byte equal to AUTH_STEP_RESPONSE. Otherwise the statement, SASL client
     * and transport are closed and error 7001 is thrown. On success saslClient stays set, because
     * open passes it to enableSecurityLayer and close cleans it up.
     */
    private void performKerberosHandshake(TransportBase serverSession, Server2Protocol impl, Statement internalStatement) throws SQLException
    {
        // Fixed status headers sent as they are before each token.
        byte[] startHeader = {1, 0, 0, 0, 6, 71, 83, 83, 65, 80, 73, 2};
        byte[] responseStatus = {2};
        byte[] finalStatus = {5};
        int step = 0;
        byte[] mechByte = null;
        byte[] serverResp = null;
        byte[] clientResp = null;
        int serverRespLength = 0;
        int confirmationNumber;
        int variableLength = 0;
        try {
            // The login configuration name defaults to JDBC_DRIVER_01 when the property is absent.
            String login = connectionProperties.getProperty("loginConfigName", "JDBC_DRIVER_01");
            saslClient = KerberosSupport.createClient(servicePrincipalName, login);
            saslClient.login();
            // The client's initial token is produced before any data comes from the server.
            mechByte = saslClient.initialResponse(null);
            step = AUTH_STEP_START;
            try {
                // The socket timeout is cleared so the exchange is not cut off while waiting for
                // server replies.
                serverSession.setSocketTimeout(0);
            } catch (IOException ie) {
                //  Should never happen, but if it does ignore
            }
            while (step < AUTH_STEP_COMPLETE) {
                switch (step) {
                    case AUTH_STEP_START:
                        clientResp = startHeader;
                        variableLength = mechByte.length;
                        serverResp = mechByte;
                        break;
                    default:
                        // Copies the server token whose length was read at the previous
                        // acknowledgement out of the current result buffer, then lets the SASL
                        // client answer it.
                        byte[] buffer = new byte[serverRespLength];
                        System.arraycopy(impl.currentResult.buf, 5, buffer, 0, serverRespLength);
                        serverResp = saslClient.respond(buffer, serverRespLength, 7);
                        // finalStatus is the default header, and the branches below pick the
                        // header that matches the step.
                        clientResp = finalStatus;
                        variableLength = serverResp.length;

                        if (step == AUTH_STEP_RESPONSE)
                            clientResp = responseStatus;
                        else if (step == AUTH_STEP_FINAL)
                            clientResp = finalStatus;
                        break;
                }

                // Sends the header, the token length and the token; at START the token is the
                // initial response.
                impl.sendKeyValue(clientResp, variableLength, serverResp);
                // For Impala, batch mode is switched on after every send. open switches it off
                // again once enableSecurityLayer is done.
                if (impalaMode)
                    setInBatchMode(true);
                // No acknowledgement is read after the FINAL send, so the loop ends right after
                // it.
                if (step == AUTH_STEP_FINAL)
                    step = AUTH_STEP_COMPLETE;
                else {
                    // Trace: START is sent and acknowledged, so step becomes 2 and the first
                    // server token length is read; RESPONSE is sent and acknowledged, so step
                    // becomes 3; FINAL is sent and the loop ends.
                    confirmationNumber = impl.readByteValue();
                    switch (confirmationNumber) {
                        case AUTH_STEP_RESPONSE:
                            if (step == AUTH_STEP_START || step == AUTH_STEP_RESPONSE) {
                                step++;
                                serverRespLength = impl.readLengthAndSkip();

                            }

                            break;
                        default:
                            // Any acknowledgement other than AUTH_STEP_RESPONSE closes everything
                            // and fails with 7001.
                            internalStatement.close();
                            saslClient.cleanup();
                            serverSession.close();
                            // Close and throw invalid authentication exception
                            throw exceptions.newException(7001);
                    }
                }

            }
        } catch (CharsetException ae) {
            // Only a SASL CharsetException is cleaned up here. A SQLException from the
            // transport reaches the catch in open instead, which closes the internal statement.
            // saslClient is cleared so close does not clean it up a second time.
            internalStatement.close();
            // Cleanup errors are ignored here, so the original CharsetException is the one
            // reported.
            if (null != saslClient) {
                try {
                    saslClient.cleanup();
                } catch (CharsetException ignored) {

                }
                saslClient = null;
            }
            // Close and throw invalid authentication exception
            serverSession.close();
            throw exceptions.toSQLException(ae);
        }
    }

    /**
     * Positive maxStringSize from the properties, or Integer.MAX_VALUE when none was given.
     */
    public int getMaxStringSize() {
        return maxStringSize;
    }

    public int getMaxBinarySize() {
        return maxBinarySize;
    }

    /**
     * Reads the server configuration for one discovery entry and rewrites the connection
     * properties from it. Host and port always go to both the data-source and connection
     * properties, while encryption, transport, HTTP path, authentication and principal are written
     * only when discovery returns them. The principal is then rebuilt for the discovered host, so
     * "svc/oldhost@REALM" becomes "svc/h2@REALM" and "svc/oldhost" becomes "svc/h2".
     */
    private void applyDiscoveredServer(ZooKeeperServerLocator discovery, String bindInfo) throws SQLException {
        discovery.readServerConfig(bindInfo);
        String authenticationMethod = discovery.getAuthenticationMethod();
        String encryptionMethod = discovery.getEncryptionMethod();
        String transportMode = discovery.getTransportMode();
        String serverName = discovery.getBindHost();
        String portNumber = discovery.getPort();
        String httpPath = discovery.getHttpPath();

        // The data-source properties are updated as well, so the discovered host and port also
        // appear there.
        BaseConnectionProperties dataSource = jdbcConnection.getDataSourceProperties();
        dataSource.put("servername", serverName);
        dataSource.put("portnumber", portNumber);
        connectionProperties.put("servername", serverName);
        connectionProperties.put("portnumber", portNumber);
        if (encryptionMethod != null)
            connectionProperties.put(ENCRYPTION_METHOD_PROPERTY, encryptionMethod);
        if (transportMode != null) {
            connectionProperties.put(TRANSPORT_MODE_KEY, transportMode);
            // The HTTP path is written only when the discovered transport is http, ignoring case.
            if (transportMode.equalsIgnoreCase(TRANSPORT_HTTP_VALUE) && httpPath != null) {
                connectionProperties.put(HTTP_PATH_KEY, httpPath);
            }
        }
        if (authenticationMethod != null) {
            connectionProperties.put(AUTH_METHOD_PROPERTY, authenticationMethod);
            String kerberosPrincipal = discovery.getKerberosPrincipal();
            // The discovered principal replaces the configured one only when the method is exactly
            // "kerberos" in lower case.
            if (authenticationMethod.equals(AUTH_KERBEROS_VALUE) && kerberosPrincipal != null) {
                connectionProperties.put("servicePrincipalName", kerberosPrincipal);
            }
        }
        // Rebuild the principal with the discovered host
        String kerberosServicePrincipal = connectionProperties.get("servicePrincipalName");
        // A principal with no slash, such as "svc", is left unchanged, because only the part after
        // the slash names a host.
        if(kerberosServicePrincipal != null && !kerberosServicePrincipal.isEmpty()){
            String[] tokens = kerberosServicePrincipal.split("/");
            if(tokens.length > 1){
                String serviceType = tokens[0];
                // The realm is taken from after the first "@"; without one the rebuilt principal
                // has no realm suffix.
                tokens = kerberosServicePrincipal.split("@");
                String realm = tokens.length > 1 ? tokens[1] : null;
                String newKerberosServicePrincipal = serviceType + "/" + serverName + (realm != null ? "@" + realm : "");
                connectionProperties.put("servicePrincipalName", newKerberosServicePrincipal);
            }
        }
    }

    public boolean getReadyForQuery() {
        return readyForQuery;
    }

    public void setReadyForQuery(boolean flag) {
        readyForQuery = flag;
    }

    public boolean getInBatchMode() {
        return inBatchMode;
    }

    public void setInBatchMode(boolean flag) {
        inBatchMode = flag;
    }

    @Override
    public ImplBulkLoadBase createImplBulkLoad() {
        // Returns a new SparkSQLBulkLoader on each call, through createBulkLoader.
        return createBulkLoader();
    }
}
