/*
 * Implements a JDBC connection to Hive, Impala and Spark SQL servers over Thrift, using either a
 * TCP or an HTTP channel. The constructor fixes the server flavour. That flavour decides which
 * options are registered, which session class each new statement gets, and the Kerberos service
 * prefix. b() runs the connect sequence: optional ZooKeeper discovery, channel creation,
 * authentication, opening the session, switching schema, reading the server version, and deriving
 * feature flags from properties and version numbers. d() closes the statement, session, channel
 * and GSS context.
 */
package com.ibm.fluidquery.jdbc.hive;

import com.ibm.fluidquery.hiveutil.GssContext;
import com.ibm.fluidquery.hiveutil.GssContextFactory;
import com.ibm.fluidquery.hiveutil.HiveUtilException;
import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetCatalogsOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetColumnsOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetCrossReferenceOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetFunctionsOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetIndexInfoOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetPrimaryKeysOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetProcedureOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetSchemasOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetTableTypesOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetTablesOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.GetTypeInfoOperation;
import com.ibm.fluidquery.jdbc.hive.hiveServer2.HiveServer2Session;
import com.ibm.fluidquery.jdbc.hive.imp.ImpalaSession;
import com.ibm.fluidquery.jdbc.hive.network.HttpChannel;
import com.ibm.fluidquery.jdbc.hive.network.ServerChannel;
import com.ibm.fluidquery.jdbc.hive.network.TcpChannel;
import com.ibm.fluidquery.jdbc.hive.network.ThriftProtocol;
import com.ibm.fluidquery.jdbc.hivebase.BaseConnection;
import com.ibm.fluidquery.jdbc.hivebase.BaseStatement;
import com.ibm.fluidquery.jdbc.hivebase.ConnectionProperties;
import com.ibm.fluidquery.jdbc.hivebase.ConnectionSettings;
import com.ibm.fluidquery.jdbc.hivebase.HiveBulkLoad;
import com.ibm.fluidquery.jdbc.hivebase.MetaDataOperation;
import com.ibm.fluidquery.jdbc.hivebase.MetaDataProvider;
import com.ibm.fluidquery.jdbc.hivebase.OperationContext;
import com.ibm.fluidquery.jdbc.hivebase.OptionRegistry;
import com.ibm.fluidquery.jdbc.hivebase.StatementOptions;
import com.ibm.fluidquery.jdbc.hivebase.StatementWrapper;
import com.ibm.fluidquery.jdbc.hivebase.BaseHiveConnection;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiveImplConnection extends BaseHiveConnection {
	
	private static String footprint = "$Revision: #52 $";

	/**
	 * Session taken from the statement created in b(). It is an ImpalaSession or a
	 * HiveServer2Session, and b() casts it to HiveServer2Session throughout.
	 */
	public HiveSession protocol;

	/**
	 * Built in b() as an HttpChannel or a TcpChannel, and set to null by d(). While it is null,
	 * b(int) does nothing.
	 */
	public ServerChannel networkChannel;
	
	/**
	 * Statement created during b() to carry the session. d() closes and clears it, and b() closes
	 * it when the connect fails.
	 */
	Statement statement;

	public HiveDatabaseMetaData metadata;

	/**
	 * Types.VARCHAR or Types.LONGVARCHAR, chosen in b() from the StringDescribeType property.
	 */
	int stringSqlType;

	/**
	 * Types.VARBINARY or Types.LONGVARBINARY, chosen in b() from the binaryDescribeType property.
	 */
	int binarySqlType;
	
	// Should we use current database for Meta data
	boolean useCurrentSchema = false;

	// Current Database Name
	public String schemaName;

	// Async execution settings
	boolean useAsyncExecute = false;
	/**
	 * Milliseconds value that stays 100 unless asyncPollDelayInterval is set and async execution
	 * ends up enabled in b().
	 */
	public long asyncPollDelayInterval = 100;

	// Should we clean up column labels in result set
	boolean removeColumnQualifiers;

	// Should we use Kerberos auth
	public boolean kerberosAuth = false;

	// Should we use None auth
	public boolean noneAuth = false;

	// Should we enable query translation
	boolean enableSqlParser;

	// Is this Impala server?
	public boolean isImpala = false;
	
	// Is this Spark server?
	public boolean isSpark = false;

	// default Kerberos service name
	public String kerberosServicePrefix = "hive";

	// CatalogMode
	public enum CatalogMode {
		MIXED, NATIVE, QUERY
	}

	/**
	 * Reset on every connect. Spark always gets QUERY; other modes read CATALOGMODE or
	 * USENATIVECATALOGFUNCTIONS and fall back to MIXED.
	 */
	public CatalogMode catalogMode = CatalogMode.MIXED;

	// Support for impersonation
	public String impersonateUserName = null;
	
	// Support for DefaultOrderByLimit
	public int defaultOrderByLimit = -1;

	/**
	 * True only when NULLBEHAVIOR equals STRING, ignoring case.
	 */
	public boolean nullBehaviorString;

	/**
	 * This flag and the next three are cleared and then recomputed in b() from the server flavour
	 * and the parsed version, so they only carry meaning after a successful connect.
	 */
	public boolean supportsFetchFeatures;
	
	public boolean supportsExtendedFeatures;

	public boolean supportsRowSetFetch;

	public boolean supportsStreamingResults;

	// Is protocol V6 available
	public boolean supportsProtocolV6;

	/**
	 * True when batchMechanism is unset, empty or multiRowInsert; nativeBatch or any other value
	 * clears it.
	 */
	public boolean useMultiRowInsert;

	/**
	 * Set to true in b(), then turned off for Spark, for Impala 1.0 and 0.x, and for Hive 0.x
	 * below minor 14.
	 */
	public boolean supportsNativeFetch;

	/**
	 * Rows per multi-row insert packet, 20000 unless arrayInsertSize is set; a non-numeric value
	 * throws NumberFormatException out of b().
	 */
	public int arrayInsertSize;

	/**
	 * FetchMode passed to the ResultOptions builder. It stays NONE unless b() picks SIMPLE or FULL
	 * for older Spark and Hive versions.
	 */
	public ResultOptions.ResultOptionsBuilder.FetchMode optimizationLevel = ResultOptions.ResultOptionsBuilder.FetchMode.NONE;

	// Spark properties
	public String crossJoinMode;
	
	public int fetchDirection = 1;

	/**
	 * Defaults to V6 in b(); a CliServiceProtocol property holding a valid ordinal selects another
	 * constant.
	 */
	public ThriftProtocol.CliServiceProtocol cliServiceProtocol;

	/**
	 * Cell count used to size fetches, 20000 unless arrayFetchSize is set.
	 */
	public int arrayFetchSize;

	/**
	 * HIVE_SERVER2 for protocols ordered before V6, HIVE_SERVER2C for V6 and later.
	 */
	public ThriftProtocol.ServerType serverType;

	public Channel tcpChannel;
	
	public Channel httpChannel;
	
	public HivePacketBuffer packetBuffer;
	
	//GSS auth
	public String servicePrincipalName = null;
	/**
	 * Created by authenticateGss, handed to the session after the handshake and released in d();
	 * it stays null when authenticateGss does not run.
	 */
	GssContext gssContext = null;
	
	// Impala Server check string
	static final char[] impalaMarker = { 'I', 'm', 'p', 'a', 'l', 'a' };

	// Spark Server check string
	static final char[] sparkMarker = { 'S', 'p', 'a', 'r', 'k', 'S', 'Q', 'L' };

	// Session property impersonateUser
	public static final String impersonateUserKey = "impersonateUser"
			.toUpperCase();

	// Session property transportMode
	private static final String transportModeKey = "transportMode".toUpperCase();
	/**
	 * Upper-case form compared against transportMode; matchesIgnoreCase makes the case of the
	 * property value irrelevant.
	 */
	private static final String httpValue = "http".toUpperCase();
	//Session property httpPath
	public static final String httpPathKey = "httpPath".toUpperCase();
	//Session property enableCookieAuthentication
	public static final String enableCookieAuthenticationKey = "enableCookieAuthentication".toUpperCase();
	//Session property cookieName
	public static final String cookieNameKey = "cookieName".toUpperCase();
	
	public static final String batchMechanismKey = "batchMechanism".toUpperCase();
	
	// Session property describeBinaryAs
	public static final String binaryDescribeTypeKey = "binaryDescribeType"
			.toUpperCase();

	// Session property maxBinarySize
	public static final String maxBinarySizeKey = "maxBinarySize"
			.toUpperCase();
	/**
	 * Only a positive parsed maxBinarySize replaces this bound; zero, negative or unparseable
	 * values leave Integer.MAX_VALUE.
	 */
	int maxBinarySize = Integer.MAX_VALUE;

	// Session property authenticationMethod
	public static final String authenticationMethodKey = "authenticationMethod".toUpperCase();
	
	public static final String arrayInsertSizeKey = "arrayInsertSize".toUpperCase();
	public static final String arrayFetchSizeKey = "arrayFetchSize".toUpperCase();
	
	/**
	 * Kept when b() skips the server info request; parseServerVersion then yields major 0 and
	 * minor 0.
	 */
	public String serverVersion = "00.00.0000";
	
	/**
	 * Kept unless b() fetches the product name; isSparkServer searches this text for Spark.
	 */
	public String productName = "ApacheHive";
	
	public int majorVersion;
	
	public int minorVersion;
	
	public int patchVersion;
	
	/**
	 * Attempt to parse server version into parts for easier comparison
	 */
	private final void parseServerVersion() {
		// Any exception from substring or parseInt is swallowed, so the version fields keep
		// whatever was parsed before the failure.
		try {
			String subStr;
			int len = serverVersion.length();
			int offset = 0;
			char next;
			int idx = 0;
			for (int i = 0; i < len; i++) {
				next = serverVersion.charAt(i);
				// Look for dot separator
				if (next == '.') {
					// offset marks the start of the current segment; idx counts the dots seen so
					// far and picks the field the segment goes into.
					subStr = serverVersion.substring(offset, i);
					if (idx == 0) {
						majorVersion = Integer.parseInt(subStr);
					} else if (idx == 1) {
						minorVersion = Integer.parseInt(subStr);
					} else if (idx == 2) {
						patchVersion = Integer.parseInt(subStr);
						break;
					}
					idx++;
					offset = i + 1;
				} else if(next < '0' || next > '9') {
					// Stop at the first non-numeric character
					patchVersion = Integer.parseInt(serverVersion.substring(offset, i));
					break;
				}
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Makes discovery in b() run only once per connection object, so a later b() call keeps
	 * consuming serverUris instead of asking ZooKeeper again.
	 */
	boolean alternateServersLoaded = false;

	/**
	 * Server entries returned by ZooKeeper; b() applies and removes the head entry on each connect
	 * attempt.
	 */
	List<String> serverUris = null;

	ZooKeeperServerLocator zooKeeperLocator;
	

	/**
	 * Searches this object's toString() text for the lowercase markers impala and sparksql. If
	 * neither occurs, the DDHiveFlag environment variable is read, or the ddtek.hive.flag system
	 * property when the variable is absent: 1 selects Impala, 2 selects Spark, and any other
	 * number leaves plain Hive. A non-numeric flag makes Integer.parseInt throw out of the
	 * constructor.
	 */
	public HiveImplConnection() {
		//Detect Server type
		String impala = new String(impalaMarker).toLowerCase();
		isImpala = toString().indexOf(impala) != -1;
		
		String spark = new String(sparkMarker).toLowerCase();
		isSpark = toString().indexOf(spark) != -1;

		if (!isSpark && !isImpala) {
			String flag = System.getenv("DDHiveFlag");
			if(flag == null){
				flag = System.getProperty("ddtek.hive.flag");
			}
			if (flag != null) {
				int num = Integer.parseInt(flag);
				if (num == 1) {
					isImpala = true;
				} else if (num == 2) {
					isSpark = true;
				}

			}
		}
		// The Kerberos prefix becomes the same lowercase marker text, so b() builds impala/host or
		// sparksql/host principals in those modes.
		if (isImpala) {
			kerberosServicePrefix = impala;
		} else {
			if (isSpark) {
				kerberosServicePrefix = spark;
			}
		}
	}

	/**
	 * Returns the metadata object built at the end of b(); it is null before a successful connect.
	 */
	@Override
	protected MetaDataProvider a() throws SQLException {
		return metadata;
	}

	@Override
	protected BaseStatement a(int paramInt1, int paramInt2)
			throws SQLException {
		// Each new statement gets its own session on the shared network channel. Impala mode
		// attaches an ImpalaSession and every other mode a HiveServer2Session. statement.a hands
		// the session back, so the statement and session reference each other.
		HiveStatement statement = new HiveStatement(networkChannel, paramInt1,
				paramInt2, super.f);
		HiveServer2Session protocol = null;
		if (isImpala) {
			protocol = new ImpalaSession(networkChannel, statement);
		} else {
			protocol = new HiveServer2Session(networkChannel, statement);
		}
		statement.a(protocol);
		return statement;
	}
	
	/**
	 * Both strings are folded to upper case, so the comparison ignores case whichever case
	 * testString is written in. A null checkString or one of a different length never matches.
	 */
	final boolean matchesIgnoreCase(String checkString, String testString) {
		// testString is dereferenced first, so it must be non-null. Each caller in this class
		// passes a literal or a constant there and the property value as checkString.
		int len = testString.length();
		if(checkString == null || checkString.length() != len) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			char nextA = checkString.charAt(i);
			char nextB = testString.charAt(i);
			// The exact comparison runs first, so case folding happens only for characters that
			// differ.
			if(nextA != nextB && Character.toUpperCase(nextA) != Character.toUpperCase(nextB)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The registered options differ by flavour. Impala gets port 21050 and defaultOrderByLimit.
	 * Other modes get authenticationMethod, port 10000 and useNativeCatalogFunctions, and further
	 * down the transport, HTTP path, cookie and impersonation options. This relies on the
	 * constructor having already set isImpala.
	 */
	@Override
	protected void a(OptionRegistry registry) {
		registry.a("TransactionMode",
				"Specifies how the driver handles manual transactions.", "noTransactions", new String[] { "noTransactions", "ignore" }, false);

		registry.a(
						"StringDescribeType",
						"Specifies whether all string columns are described as VARCHAR or LONGVARCHAR.",
						"VARCHAR", new String[] { "VARCHAR", "LONGVARCHAR" }, false);

		registry.a(
						"binaryDescribeType",
						"Specifies how the binary type columns will be described.",
						"varbinary", new String[] { "varbinary", "longvarbinary" }, false);

		registry.a(
						"UseCurrentSchema",
						"Specifies whether results are restricted to the tables and views in the current schema if a DatabaseMetaData.getTables() or DatabaseMetaData.getColumns() method is called without specifying a schema.",
						"false", new String[] { "true", "false" }, false);

		registry.a(
						"RemoveColumnQualifiers",
						"Specifies whether the driver removes 3-part column qualifiers and replaces them with alias.column qualifiers.",
						"false", new String[] { "true", "false" }, false);
		
		
		
		// The default is Integer.MAX_VALUE as text; b() accepts only a positive replacement.
		registry.a(
				"maxStringSize",
				"Specifies maximum number of characters the driver should read for string columns. The driver will skip/discard any characters exceeding this length. This option also affects how the column is described.",
				Integer.toString(Integer.MAX_VALUE), null, false);
		
		registry.a(
				"maxBinarySize",
				"Specifies the maximum number of bytes the driver should read for binary columns.",
				Integer.toString(Integer.MAX_VALUE), null, false);
		
		if(isImpala) {
			registry.a(
					"portNumber",
					"Port number",
					"21050", null, true);
			
			registry.a(
					"defaultOrderByLimit",
					"Specifies the default value of the LIMIT clause to be specified to the server at connect time",
					"-1", null, false);
		} else {
			registry.a("authenticationMethod", "Authentication method used to connect",
					"UserIdPassword", new String[] { "kerberos", "UserIdPassword", "none" }, false);
			
			registry.a(
					"portNumber",
					"Port number",
					"10000", null, false);
			
			registry.a(
					"useNativeCatalogFunctions",
					"Specifies whether the driver should use native catalog functions (when possible) for support of DatabaseMetaData functions",
					null, new String[] { "true", "false" }, false);
		}
		
		registry.a(
				"arrayFetchSize",
				"Specifies the number of cells the driver uses to calculate the maximum number of rows for a fetch.",
				"20000", null, false);
		
		registry.a(
				"arrayInsertSize",
				"Specifies the max number of rows the driver uses per packet for a multi-row insert",
				"20000", null, false);
		
		
		registry.a(
				"user",
				"Login ID",
				"", null, false);
		
		registry.a(
				"password",
				"Login Password",
				"", null, false);
		
		registry.a(
				"databaseName",
				"Database name",
				"", null, false);

		registry.a(
				"serverName",
				"Server name",
				"", null, true);
		
		registry.a(
				"loginTimeout",
				"Specifies the amount of time, in seconds, that the driver waits for a connection",
				"0", null, false);
		
		registry.a(
				"longDataCacheSize",
				"Specifies the maximum amount of memory, in kilobytes, the driver will use to buffer long data",
				"2048", null, false);
		
		
		//SSL options
		registry.a(
				"encryptionMethod",
				"Specifies the driver encryption method. The encryption method determines whether the driver encrypts and decrypts the data sent between the driver and the database server.",
				"NoEncryption", new String[] { "NoEncryption", "SSL" }, false);
		
		registry.a(
				"keyStore",
				"The location of the key store used for SSL client authentication",
				"", null, false);
		
		registry.a(
				"keyStorePassword", 
				"The password needed to access the contents of the key store",
				"", null, false);

		registry.a(
				"keyPassword", 
				"The password of the key in the key store used for SSL client authentication",
				"", null, false);


		registry.a(
				"trustStore", 
				"The location of the trust store used for SSL server authentication",
				"", null, false);

		registry.a(
				"trustStorePassword", 
				"The password needed to access the contents of the trust store",
				"", null, false);
		
		
		registry.a(
				"validateServerCertificate", 
				"Specifies whether the driver will validate the server certificate returned by the database server.",
				"true", null, false);
		
		registry.a(
				"hostNameInCertificate", 
				"Specifies the name the driver will use to compare with the Common Name in the certificate returned by the database server during the SSL session establishment.",
				"", null, false);
		
		// The first entry, multiRowInsert, is the default, which matches b() treating an unset
		// value as multi-row insert.
		String batchModes[] = new String[] { "multiRowInsert", "nativeBatch" };
		registry.a(
				"batchMechanism", 
				"Specifies which mechanism should be used by the batch execution.",
				batchModes[0], batchModes, false);
		
		
		
		if (!isImpala) {
			// binary is the default; b() switches to HTTP only on a case-insensitive match of
			// http.
			String transportMode[] = new String[] { "binary", "http" };
			registry.a(
					"transportMode", 
					"The transport mode used to communicate with the server.",
					transportMode[0], transportMode, false);
			
			registry.a(
					"httpPath", 
					"The HTTP endpoint to use when transportMode is set to http.",
					"cliservice", null, false);
			
			registry.a(
					"cookieName", 
					"The HTTP authentication cookie name.",
					"hive.server2.auth", null, false);
			
			registry.a(
					enableCookieAuthenticationKey, 
					"Whether the driver will attempt to use cookie authentication when connecting via HTTP transport mode.",
					String.valueOf(true), null, false);
			
			registry.a("impersonateUser",
					"The user to pass as the impersonated user.", "", null,
					false);
		}
	}

	/**
	 * Order matters because later steps read fields set by earlier ones. The auth flags are set
	 * before the channel and handshake, and the session is opened before the use statement and the
	 * version query. parseServerVersion runs before the feature flags, and those flags exist
	 * before the metadata and ResultOptions objects are built at the end. Any SQLException closes
	 * the statement if one was created and is then rethrown.
	 */
	@Override
	public void b() throws SQLException {		
		//Set properties before connection attempt
		kerberosAuth = "kerberos".equalsIgnoreCase(super.c
				.getProperty(authenticationMethodKey));
		noneAuth = "none".equalsIgnoreCase(super.c
				.getProperty(authenticationMethodKey));

		super.m = true;
		
		
		try {
			//Determine if ZooKeeper service discovery is enabled
			if (a_3.bu) {
				if(!alternateServersLoaded) {
					// The first pass asks ZooKeeper for servers. A single server name gets the
					// port appended, e.g. host1 with portnumber 10000 gives host1:10000; a comma
					// list is passed unchanged.
					zooKeeperLocator = new ZooKeeperServerLocator(super.f);
					//Reset alternate servers before discovery
					super.c.a("alternateservers", "");
					String serverNames = super.c.a("servername");
					if(!serverNames.contains(",")) {
						//Single server so append port number
						serverNames += ':' + super.c.a("portnumber");
					}
					try {
						serverUris = zooKeeperLocator.a(serverNames, super.c.a("zookeeperNamespace"),
								super.c.a("loginTimeout"));
						if(serverUris != null) {
							//Loop over each server and parse out server uri
							StringBuilder sb = new StringBuilder();
							// Entries from index 1 onward become the alternateservers list,
							// because entry 0 is used by this attempt. For example
							// serverUri=h2:10000;version=x yields h2:10000. Entries that do not
							// match the pattern are skipped, and the built list ends with a comma.
							Pattern pattern = Pattern.compile("serverUri=(.+);version.+");
							Matcher matcher = null;
							//First entry is used for this connection
							for (int i = 1; i < serverUris.size(); i++) {
								//Parse uri
								matcher = pattern.matcher(serverUris.get(i));
								if (matcher.matches()) {
									sb.append(matcher.group(1));
									sb.append(',');
								}
							}
							super.c.a("alternateservers", sb.toString());
							//Process alternate servers just like alternate host property
							ArrayList alternateHosts = a_3.a(
									null, super.c, super.c.a("alternateservers"), false);
							a_3.a(alternateHosts);
							alternateServersLoaded = true;
						}
					} catch(SQLException e) {
						throw e;
					}
				}
				
				//Find next available server
				if(serverUris !=null && serverUris.size() > 0) {
					try {
						applyServerConnection(zooKeeperLocator, serverUris.get(0));
						//Remove server from the list
						serverUris.remove(0);
					} catch(SQLException e) {
						throw super.f.a(e);
					}
				}
			}
			cliServiceProtocol = ThriftProtocol.CliServiceProtocol.QE_HIVE_CLI_SERVICE_PROTOCOL_V6;
			//Check cliServiceProtocol property
			String version = super.c.a("CliServiceProtocol");
			if(version != null && version.length() > 0) {
				//Try to determine integer value
				int protocolVersion = Integer.parseInt(version);
				// The property is read as an enum ordinal. Values from 0 to values().length - 1
				// select that protocol, anything outside that range is ignored and V6 stays, and a
				// non-numeric value throws NumberFormatException.
				if(protocolVersion >= ThriftProtocol.CliServiceProtocol.values()[0].ordinal() && protocolVersion < ThriftProtocol.CliServiceProtocol.values().length) {
					cliServiceProtocol = ThriftProtocol.CliServiceProtocol.values()[protocolVersion];
				}
			}
			
			serverType = cliServiceProtocol.ordinal() < ThriftProtocol.CliServiceProtocol.QE_HIVE_CLI_SERVICE_PROTOCOL_V6.ordinal() ? ThriftProtocol.ServerType.HIVE_SERVER2 : ThriftProtocol.ServerType.HIVE_SERVER2C;
			String property = super.c.getProperty(arrayFetchSizeKey);
			arrayFetchSize = (property != null && property.length() > 0) ? Integer.parseInt(property) : 20000;
			String schema = super.c();
			int len = null == schema ? 0 : schema.length();
			// Backticks around the database name are stripped, e.g. `sales` becomes sales. A
			// one-character name is left alone. A null name, or one that becomes empty after
			// stripping such as two backticks, falls back to default.
			if(len > 1) {
				//Need to check for quotes
				if('`' == schema.charAt(0) && '`' == schema.charAt(len-1)) {
					schema = schema.substring(1, len - 1);
					len -= 2;
				} 
			}
			schemaName = len > 0 ? schema: "default";
			impersonateUserName = super.c
					.getProperty(impersonateUserKey);
			// Determine Kerberos service principal name
			String server = super.c.a("servername");
			// An explicit servicePrincipalName wins. Otherwise the principal is built as
			// prefix/servername, e.g. hive/node1, or set empty when no server name is known.
			servicePrincipalName = super.c.getProperty("servicePrincipalName", "");
			boolean success = (servicePrincipalName != null && servicePrincipalName.length() > 0);
			if(!success) {
				if(server != null && server.length() > 0) {
					servicePrincipalName = kerberosServicePrefix;
					servicePrincipalName += "/";
					servicePrincipalName += server;
				} else {
					servicePrincipalName = "";
				}
			}
			boolean useHttp = false;
			if(!isImpala) {
				// HTTP transport is possible only outside Impala mode and needs transportMode to
				// equal http, ignoring case; everything else uses TCP.
				useHttp = matchesIgnoreCase(super.c.getProperty(transportModeKey), httpValue);
			}
			
			if(useHttp) {
				networkChannel = new HttpChannel(super.c, super.e, super.f, this);
			} else {
				networkChannel = new TcpChannel(super.c, super.e, super.f, this);
			}
			// A failure reading defaultNetworkTimeout is ignored, and only a positive value is
			// applied, through b(int) on the channel just built. An IOException there becomes
			// error 7011 with SQLState HY000.
			int timeout = 0;
			try {
			timeout = super.c.d("defaultNetworkTimeout");
			}catch(Exception e) {}
			// override timeout after connection if needed
			if (timeout > 0) {
				try {
					b(timeout);
	
				} catch (IOException ex) {
					throw super.f.a(ex, "HY000", 7011);
				}
			}
			// The session comes from the statement that a_3 creates, reached through the
			// StatementWrapper and the HiveStatement field l, so this connection shares it with
			// that statement.
			statement = a_3.createStatement();
			protocol = ((HiveStatement)((StatementWrapper)statement).t()).l;
			// The explicit handshake runs only for non-Impala binary transport. Kerberos goes
			// through authenticateGss and other methods through protocol.a with the properties,
			// and protocol.f() follows. A HY000 failure with code 1001 from it is reported as
			// error 7011 instead.
			if(!isImpala && !useHttp) {
				if (kerberosAuth) {
					authenticateGss(networkChannel, (HiveServer2Session) protocol, statement);
				} else {
					protocol.a(super.c);
				}
				try {
					protocol.f();
				} catch (SQLException e) {
					if (e.getSQLState().equals("HY000") && e.getErrorCode() == 1001) {
						throw super.f.a(7011);
					} else {
						throw e;
					}
				}
			}
			networkChannel.h = 9;
			if (kerberosAuth && !useHttp) {
				((HiveServer2Session) protocol).a(gssContext);
			}
			protocol.d();
			try {
				// Switching to schemaName is required; any failure becomes error 7008 carrying the
				// schema name.
				protocol.a("use " + schemaName);
			} catch (SQLException e) {
				throw super.f.a(7008, new String[]{schemaName});
			}
			
			//Get Server version and product information
			if(!((HiveServer2Session)protocol).c_2.h) {
				((HiveServer2Session)protocol).c_2.i = true;
				// Unless c_2.h is already set, c_2.i is raised while server info items 18 and 17
				// are read into serverVersion and productName. Both flags are cleared afterwards
				// either way; when the read is skipped, 00.00.0000 and ApacheHive remain.
				serverVersion = ((HiveServer2Session)protocol).d(18);
				productName = ((HiveServer2Session)protocol).d(17);
			}
			((HiveServer2Session)protocol).c_2.i = false;
			((HiveServer2Session)protocol).c_2.h = false;
			//Check for Spark mode
			boolean sparkServer = isSparkServer();
			// A Spark server requires Spark mode and otherwise fails with error 7010. Spark mode
			// against a server that is not Spark only adds warning 7009.
			if(sparkServer) {
				if(!isSpark) {
					throw super.f.a(7010);
				} 
			} else if(isSpark) {
				//Warn that driver is in Spark mode
				super.e.a(7009);
			}
			//Determine catalog function mode
			if (isSpark) {
				// Spark always uses QUERY. Elsewhere CATALOGMODE wins when present: NATIVE or
				// QUERY select that mode, and any other text keeps MIXED. Without it,
				// USENATIVECATALOGFUNCTIONS set to true gives NATIVE, any other value gives QUERY,
				// and no value keeps MIXED.
				catalogMode = CatalogMode.QUERY;
			} else {
				catalogMode = CatalogMode.MIXED;
				String prop = super.c.getProperty("CATALOGMODE");
				if (null == prop) {
					prop = super.c.getProperty("USENATIVECATALOGFUNCTIONS");
					if(null != prop) {
						if(matchesIgnoreCase(prop, "TRUE")) {
							catalogMode = CatalogMode.NATIVE;
						} else {
							catalogMode = CatalogMode.QUERY;
						}
					}
				} else {
					if (matchesIgnoreCase(prop, "NATIVE")) {
						catalogMode = CatalogMode.NATIVE;
					} else if (matchesIgnoreCase(prop, "QUERY")) {
						catalogMode = CatalogMode.QUERY;
					}
				}
			}

			// Check for crossJoinMode property and determine for Spark
			crossJoinMode = "server";
			// Only enable or disable, ignoring case, send a set statement to the server, and a
			// failure of that statement is ignored. Any other value leaves crossJoinMode at server
			// and sends nothing.
			if (isSpark) {
				String queryProp = null;
				String prop = super.c.getProperty("ENABLECROSSJOIN");
				if (matchesIgnoreCase(prop, "enable")) {
					crossJoinMode = "enable";
					queryProp = "true";
				} else if (matchesIgnoreCase(prop, "disable")) {
					crossJoinMode = "disable";
					queryProp = "false";
				}
				if(queryProp != null) {	
					try {
						protocol.a("set spark.sql.crossJoin.enabled = "
								+ queryProp);
					} catch (SQLException e) {
					}
				}
			}

			// Check for transactionMode property
			transactionMode = (matchesIgnoreCase(
					super.c.getProperty("TRANSACTIONMODE"), "IGNORE")) ? 1 : 0;

			// Check for StringDescribeType property
			stringSqlType = matchesIgnoreCase(
					super.c.getProperty("STRINGDESCRIBETYPE"), "LONGVARCHAR") ? Types.LONGVARCHAR
					: Types.VARCHAR;

			// Check for BinaryDescribeType property
			binarySqlType = matchesIgnoreCase(
					super.c.getProperty(binaryDescribeTypeKey),
					"longvarbinary") ? Types.LONGVARBINARY
					: Types.VARBINARY;

			// Check for UseCurrentSchema property
			useCurrentSchema = matchesIgnoreCase(
					super.c.getProperty("USECURRENTSCHEMA"), "TRUE");

			// Check for RemoveColumnQualifiers property
			removeColumnQualifiers = matchesIgnoreCase(
					super.c.getProperty("REMOVECOLUMNQUALIFIERS"), "TRUE");

			// Check for EnableSqlParser property
			enableSqlParser = !matchesIgnoreCase(
					super.c.getProperty("ENABLESQLPARSER"), "FALSE");

			// Check for NullBehavior property
			nullBehaviorString = matchesIgnoreCase(
					super.c.getProperty("NULLBEHAVIOR"), "STRING");

			super.l = false;

			// Check for MaxStringSize property
			String maxSize = super.c.a("MAXSTRINGSIZE");
			// Only a positive integer replaces the limit. Empty, zero, negative or unparseable
			// values keep the current value, which is Integer.MAX_VALUE by default; the
			// maxBinarySize block below follows the same rule.
			try {
				if (maxSize != null && maxSize.length() > 0) {
					int size = Integer.parseInt(maxSize);
					if(size > 0) {
						maxStringSize = size;
					}
				}
			} catch (Exception e) {
			}
			// Check for maxBinarySize property
			maxSize = super.c.a("maxBinarySize");
			try {
				if (maxSize != null && maxSize.length() > 0) {
					int size = Integer.parseInt(maxSize);
					if(size > 0) {
						maxBinarySize = size;
					}
				}
			} catch (Exception e) {
			}
			// Must run before the feature flags below, which branch on majorVersion and
			// minorVersion.
			parseServerVersion();
			//Check batch mechanism
			String batchMechanism = super.c.getProperty(batchMechanismKey);
			useMultiRowInsert = batchMechanism == null || batchMechanism.length() == 0 || batchMechanism.equalsIgnoreCase("multiRowInsert");
			supportsNativeFetch = true;
			maxSize = super.c.a("arrayInsertSize");
			arrayInsertSize = (maxSize != null && maxSize.length() > 0) ? Integer.parseInt(maxSize) : 20000;
			
			// Reset feature flags
			supportsFetchFeatures = false;
			supportsExtendedFeatures = false;
			supportsRowSetFetch = false;
			supportsStreamingResults = false;
			
			// Check for protocol V6 support
			supportsProtocolV6 = cliServiceProtocol.compareTo(ThriftProtocol.CliServiceProtocol.QE_HIVE_CLI_SERVICE_PROTOCOL_V6) >= 0;

			optimizationLevel = ResultOptions.ResultOptionsBuilder.FetchMode.NONE;
			// Spark always streams, fetches by rowset and disables native fetch. Version 2 and
			// later also turns on async execution. Older versions get SIMPLE fetch mode, FULL for
			// exactly 1.2, and lose V6 support.
			if (isSpark) {
				supportsStreamingResults = true;
				supportsFetchFeatures = true;
				supportsRowSetFetch = true;
				if(majorVersion >=2) {
					useAsyncExecute = true;
				} else {
					optimizationLevel = ResultOptions.ResultOptionsBuilder.FetchMode.SIMPLE;
					if(majorVersion == 1 && minorVersion == 2) {
						optimizationLevel = ResultOptions.ResultOptionsBuilder.FetchMode.FULL;
					}
					supportsProtocolV6 = false;
				}
				supportsNativeFetch = false;
			} else if (isImpala) {
				supportsProtocolV6 = false;
				// Impala never keeps V6. Version 2 and later gets fetch, rowset and extended
				// features. Within 1.x, 1.4 and up gets fetch only and 1.1 to 1.3 change nothing.
				// 1.0 and any 0.x lose native fetch.
				if(majorVersion >= 2) {
					supportsFetchFeatures = true;
					supportsRowSetFetch = true;
					supportsExtendedFeatures = true;
				} else if(majorVersion == 1 && minorVersion > 3) {
					supportsFetchFeatures = true;
				} else if(majorVersion >= 1 && 0 != minorVersion) {
					//Not sure does Impala actually support 1.X?
				} else {
					//Disable native fetch for pre 1.x Impala
					supportsNativeFetch = false;
				}
			} else {
				// Any Hive version from 1 up enables every feature and async execution, with
				// SIMPLE fetch mode for 1.0 to 1.2. For 0.x the mode is SIMPLE and features grow
				// with the minor number: 0.11 gets fetch only, 0.12 adds rowset and streaming,
				// 0.13 adds extended features. Native fetch stays off below 0.14.
				if(majorVersion > 0) {
					supportsFetchFeatures = true;
					supportsRowSetFetch = true;
					supportsExtendedFeatures = true;
					supportsStreamingResults = true;
					useAsyncExecute = true;
					if(majorVersion == 1 && minorVersion <=2) {
						optimizationLevel = ResultOptions.ResultOptionsBuilder.FetchMode.SIMPLE;
					}
				} else {
					optimizationLevel = ResultOptions.ResultOptionsBuilder.FetchMode.SIMPLE;
					if (minorVersion > 11) {
						supportsFetchFeatures = true;
						supportsRowSetFetch = true;
						supportsStreamingResults = true;
						if(minorVersion > 12) {
							supportsExtendedFeatures = true;
						}
					} else if(minorVersion > 10) {
						supportsFetchFeatures = true;
					}
					//Disable native fetch for older versions of server
					if((majorVersion < 0 || minorVersion < 14)) {
						supportsNativeFetch = false;
					}
				}
			}
			String useAsyncExecuteCached = super.c.a("useAsyncExecute");
			// An explicit useAsyncExecute overrides the computed choice: true, ignoring case,
			// enables it and any other value disables it. The poll interval is read only when
			// async ends up enabled, and a non-numeric value throws NumberFormatException.
			if(useAsyncExecuteCached != null ) {
				useAsyncExecute = useAsyncExecuteCached.equalsIgnoreCase("true") ? true : false;
			}
			if(useAsyncExecute) {
				String asyncPollDelayIntervalCached = super.c.a("asyncPollDelayInterval");
				if(asyncPollDelayIntervalCached != null && asyncPollDelayIntervalCached.length() > 0) {
					asyncPollDelayInterval = Long.parseLong(asyncPollDelayIntervalCached);
				}
			}
			// Runs only in discovery mode, where zooKeeperLocator was created by this call or an
			// earlier one.
			if (a_3.bu) {
				zooKeeperLocator.h();
			}
			metadata = new HiveDatabaseMetaData(this);
			// Built last because the builder receives the parser, Impala, channel, qualifier,
			// native-fetch and fetch-mode settings computed above. enableSqlParser is on unless
			// ENABLESQLPARSER equals false, ignoring case.
			translator = new ResultOptions(new ResultOptions.ResultOptionsBuilder().a(
					enableSqlParser).c(isImpala)
					.a(networkChannel.h).b(
							removeColumnQualifiers).d(supportsNativeFetch).a(optimizationLevel));
		} catch(SQLException sql) {
			// A failure while closing is ignored, so the original SQLException is the one
			// rethrown.
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException se) {
				}
			}
			throw sql;
		}
	}

	private final boolean isSparkServer() {
		// Spark servers report Spark in the product name
		int idx = productName.indexOf("Spark");
		if (idx != -1) {
			return true;
		}
		return false;
	}

	ResultOptions translator;

	int transactionMode;

	private int maxStringSize = Integer.MAX_VALUE;

	@Override
	public String c() {
		return schemaName;
	}

	/**
	 * Failures closing the statement or the session are ignored, but a failure releasing the GSS
	 * context is converted and thrown. The statement and channel fields are cleared, so a repeated
	 * call skips them.
	 */
	@Override
	public void d() throws SQLException {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
			}
			statement = null;
		}
		if (protocol != null) {
			try {
				protocol.b();
			} catch (SQLException e) {
			}
		}
		if (networkChannel != null) {
			networkChannel.g();
			networkChannel = null;
		}
		//Release GSS context 
		if(null != gssContext) {
			try {
				gssContext.a();
			} catch(HiveUtilException e) {
				throw super.f.a(e);
			}
		}
	}

	@Override
	protected void e() throws SQLException {
	}

	@Override
	protected void f() throws SQLException {
	}

	@Override
	protected void g() throws SQLException {
		// In ignore mode (transactionMode 1, from TRANSACTIONMODE=ignore) this throws error 7004
		// with SQLState 25000; in the default mode it does nothing.
		if (1 == transactionMode)
			throw super.f.a(7004, "25000");
	}

	@Override
	protected void h() throws SQLException {
	}

	@Override
	public StatementOptions i() throws SQLException {
		return new HiveResultSetFactory(this);
	}

	/**
	 * Operation codes 160 to 170 map to Hive-specific catalog operations bound to this connection;
	 * every other code goes to the base class.
	 */
	@Override
	public MetaDataOperation a(int type, OperationContext context) {
		// Check for Hive specific function
		switch (type) {
		case 160:
			return new GetTablesOperation(this, context);
		case 161:
			return new GetColumnsOperation(this, context);
		case 162:
			return new GetSchemasOperation(this, context);
		case 163:
			return new GetCatalogsOperation(this, context);
		case 164:
			return new GetFunctionsOperation(this, context);
		case 165:
			return new GetTableTypesOperation(this, context);
		case 166:
			return new GetTypeInfoOperation(this, context);
		case 167:
			return new GetPrimaryKeysOperation(this, context);
		case 168:
			return new GetCrossReferenceOperation(this, context);
		case 169:
			return new GetIndexInfoOperation(this, context);
		case 170:
			return new GetProcedureOperation(this, context);
		default:
			return super.a(type, context);
		}
	}

	@Override
	public DDBulkLoad j() throws SQLException {
		return new HiveBulkLoad(a_3);
	}

	@Override
	protected int k() throws SQLException {
		// Returns 0 for noTransactions and 1 for ignore, as set from TRANSACTIONMODE in b().
		return transactionMode == 0 ? 0 : 1;
	}

	@Override
	protected void a(int mode) throws SQLException {
		// Any requested mode other than the one fixed at connect time is rejected with error 7003,
		// SQLState HY024.
		if (k() != mode)
			throw super.f.a(7003, "HY024");
	}

	@Override
	public Socket l() {
		return networkChannel.d();
	}

	@Override
	public boolean m() {
		return true;
	}

	@Override
	public void b(int milliseconds) throws IOException {
		// Does nothing before b() builds the channel or after d() clears it, so a timeout given
		// then is not kept.
		if (networkChannel != null) {
			networkChannel.a(milliseconds);
		}
	}

	@Override
	public void a(Properties paramProperties) throws SQLException {
	}

	@Override
	public String a(String key) throws SQLException {
		return null;
	}

	@Override
	public void a(String key, Object value) throws SQLException {
	}

	@Override
	protected String[] n() {
		return null;
	}

	@Override
	public boolean o() {
		return true;
	}

	@Override
	protected String p() throws SQLException {
		return null;
	}

	@Override
	public int q() {
		return 3;
	}

	@Override
	public void a(ConnectionProperties paramConnectionProperties1,
			ConnectionProperties paramConnectionProperties2)
			throws SQLException {
		super.a(paramConnectionProperties1, paramConnectionProperties2);
	}

	@Override
	public void a(ConnectionProperties paramConnectionProperties,
			BaseConnection paramBaseConnection,
			ConnectionSettings paramConnectionSettings) throws SQLException {
		// Only defaultOrderByLimit is read here; an unparseable value is ignored and the field
		// keeps -1 or its earlier value.
		String str = paramConnectionProperties.a("defaultOrderByLimit");
		if(str != null && str.length() > 0) {
			try {
				defaultOrderByLimit = Integer.valueOf(str);
			} catch(Exception e) {}
		}
	}

	@Override
	protected void b(String paramString) throws SQLException {
	}

	@Override
	protected void c(String paramString) throws SQLException {
	}

	@Override
	protected void d(String paramString) throws SQLException {
	}

	@Override
	protected void e(String paramString) throws SQLException {
	}

	@Override
	public boolean r() {
		return true;
	}

	@Override
	public boolean s() {
		return false;
	}

	@Override
	public void t() throws SQLException {
	}

	@Override
	protected boolean u() {
		return false;
	}

	@Override
	public boolean v() {
		return false;
	}

	@Override
	public boolean w() {
		// Reflects the async decision made in b(), including any useAsyncExecute override.
		return useAsyncExecute;
	}

	@Override
	public boolean x() {
		return false;
	}

	@Override
	protected boolean y() {
		return true;
	}
	
	
	@Override
	protected boolean b(String paramString1, String paramString2)
			throws SQLException {
		return false;
	}

	@Override
	public HiveTransactionSupport z() {
		return new HiveTransactionSupport(this);
	}
	
	@Override
	public String f(String query) {
		// Rewrites the query through the ResultOptions built in b(), passing the current schema;
		// translator stays null until b() completes.
		return translator.b(query, schemaName);		
	}
	
	/**
	 * Runs a three-message token exchange on the session before the session is opened. The first
	 * message sends startMessage with the initial token from gssContext.a(null). Each later
	 * message copies replyLen bytes from the session's packet buffer, starting at offset 5, passes
	 * them to gssContext.a with 7, and sends the result with mesgCont and then mesgEnd. After each
	 * of the first two sends the server must answer with status 2, which also supplies the next
	 * replyLen; the third send ends the loop without a read.
	 */
	private final void authenticateGss(ServerChannel channel, HiveServer2Session protocol, Statement statement) throws SQLException {
		byte[] startMessage = {0x01, 0x00, 0x00, 0x00, 0x06, 0x47, 0x53, 0x53, 0x41, 0x50, 0x49, 0x02};
		byte[] mesgCont = {0x02};
		byte[] mesgEnd = {0x05};
		byte[] mesg = null;
		byte[] token = null;
		// length of the token sent to the server
		int len = 0;
		// length of the token received from the server
		int replyLen = 0;
		try { 
			// The login configuration name is JDBC_DRIVER_01 unless loginConfigName is set.
			String configName = super.c.getProperty("loginConfigName","JDBC_DRIVER_01");
			gssContext = GssContextFactory.b(servicePrincipalName, configName);
			gssContext.b();
			token = gssContext.a(null);
			int messageType = 1;
			try {
				// Passes 0 to the same channel call that b(int) uses for its millisecond value; an
				// IOException here is ignored.
				channel.a(0);
			} catch (IOException ex) { }
			while(messageType < 4) {
				switch(messageType) {
					case 1:
						mesg = startMessage;
						len = token.length;
						break;
					case 2:
						byte[] reply = new byte[replyLen];
						System.arraycopy(((HivePacketBuffer)protocol.c_2).b, 5, reply, 0, replyLen);
						token = gssContext.a(reply, replyLen, 7);
						len = token.length;
						mesg = mesgCont;
						break;
					default:
						byte[] lastReply = new byte[replyLen];
						System.arraycopy(((HivePacketBuffer)protocol.c_2).b, 5, lastReply, 0, replyLen);
						token = gssContext.a(lastReply, replyLen, 7);
						len = token.length;
						mesg = mesgEnd;
				}
				protocol.a(mesg, len, token);
				//Break out of loop after sending last message
				if(messageType == 3) {
					break;
				}
				// Any status other than 2 aborts the exchange: the statement is closed, the GSS
				// context released and the channel closed before error 7001 is thrown.
				switch(protocol.n()) {
					case 2:
						messageType++;
						replyLen = protocol.m();
						break;
					default:
						//Bad response from server
						statement.close();
						gssContext.a();
						channel.g();
						throw super.f.a(7001);
				}
			}
		} catch (HiveUtilException e) {
			// Failures from the GSS library get the same cleanup. Release errors are ignored here,
			// and gssContext is cleared so d() does not release it again.
			statement.close();
			if(null != gssContext) {
				try {
					gssContext.a();
				} catch (HiveUtilException he) {}
				gssContext = null;
			}
			channel.g();
			throw super.f.a(e);
		}
	}
	
	/**
	 * Positive value from MAXSTRINGSIZE, or Integer.MAX_VALUE when it is unset or invalid.
	 */
	public int getMaxStringSize() {
		return maxStringSize;
	}
	
	public int getMaxBinarySize() {
		return maxBinarySize;
	}
	
	
	private final void applyServerConnection(ZooKeeperServerLocator locator, String serverUri) throws SQLException {
		// The locator parses the entry first, and its accessors then return the parsed parts. Host
		// and port are always written into the properties. Encryption, transport and
		// authentication are written only when present, httpPath only for http transport ignoring
		// case, and the principal only when the method equals kerberos exactly, case included.
		locator.a(serverUri);
		//Apply the uri
		String authMethod = locator.e();
		String encryptionMethod = locator.d();
		String transportMode = locator.c();
		String host = locator.a();
		String port = locator.b();
		//Can be null when not using http mode
		String httpPath = locator.f();
		//Can be null when not using http mode or kerberos
		String servicePrincipalName = locator.g();
		// Apply server values needed
		super.c.a("servername", host);
		super.c.a("portnumber", port);
		if (encryptionMethod != null) {
			super.c.a("encryptionMethod", encryptionMethod);
		}
		if (transportMode != null) {
			super.c.a(HiveImplConnection.transportModeKey,
					transportMode);
			if (transportMode.equalsIgnoreCase("http") && httpPath != null) {
				super.c.a(HiveImplConnection.httpPathKey,
						httpPath);
			}
		}
		if (authMethod != null) {
			super.c.a("authenticationMethod",
					authMethod);
			if (authMethod.equals("kerberos") && servicePrincipalName != null) {
				super.c.a("servicePrincipalName",
						servicePrincipalName);
			}
		}
		// we may have to substitute hostname into SPN name
		String spn = super.c.a("servicePrincipalName");
		// A principal containing a slash gets its host part replaced by the discovered host,
		// keeping service and realm. For example hive/old@REALM with host node2 becomes
		// hive/node2@REALM, and hive/old becomes hive/node2. A principal without a slash is left
		// unchanged.
		if (spn != null && !spn.isEmpty()) {
			String[] split = spn.split("/");
			String serviceName = null;
			String realm = null;
			String[] splitAgain = null;
			if (split.length > 1) {
				serviceName = split[0];
				splitAgain = spn.split("@");
				if (splitAgain.length > 1) {
					realm = splitAgain[1];
				}
				spn = serviceName + '/' + host + (realm != null ? "@" + realm : "");
				super.c.a("servicePrincipalName", spn);
			}
		}

	}
}
