/*
 * Implements the PostgreSQL wire-level connection: it opens the session, optionally negotiates
 * SSL, sends the startup message and answers the authentication exchange, then reads server
 * settings, picks the character decoder, parses the version reply and loads custom type names.
 * openConnection must run before readServerSettings, because the latter reads the encodings and
 * key data that authenticate stores and sends queries over pgStream. After that, transaction and
 * savepoint commands go out as simple queries or as named prepared statements keyed by a
 * one-letter marker, and server type oids and java.sql.Types codes are mapped to column metadata
 * and value handler objects. Flags that the constructor derives from this.toString() choose the
 * server-specific properties, version parsing and behavior, and one StringBuilder and one
 * ColumnInfo are reused across calls.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriverPropertyInfos;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.EncodingMap;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseBulkLoad;
import com.ibm.fluidquery.postgresql.jdbc.base.TypeInfo;
import com.ibm.fluidquery.postgresql.jdbc.base.MetaDataInfo;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionImpl;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatementFactory;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseResultSet;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatement2;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.DigestUtil;
import com.ibm.fluidquery.postgresql.util.KerberosHelper;
import com.ibm.fluidquery.postgresql.util.Decoder;
import com.ibm.fluidquery.postgresql.util.Utf8Decoder;

import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The core of the Postgres driver.
 */
public abstract class AbstractPostgresConnection extends ConnectionImpl {

	static private String footprint = "$Revision: #21 $";

	/**
	 * The queryExecutor is the lower level connection to the client
	 */
	com.ibm.fluidquery.postgresql.jdbc.postcore.wire.PgSession queryExecutor;
	/**
	 * Message reader and writer wrapped around queryExecutor. Every request in this class is
	 * started with startMessageDefault and its reply is read after claimInput, and openConnection
	 * builds a new one after enableSsl.
	 */
	com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler pgStream;

	/**
	 * All fields and parameters that use sqlBuilder should use borrowStringBuilder() instead of accessing 
	 * sqlBuilder directly.
	 */
	private StringBuilder sqlBuilder = null;

	/**
	 * Counter for assigning a unique identifier to newly created ResultSets.
	 */
	private int idCounter = 1;

	/**
	 * Threshold above which binary columns will use DD query interface.
	 */
	public int binaryStorageThreshold = 32768;

	/**
	 * Threshold above which columns will use disk instead of memory storage.
	 */
	public int diskOverflowThreshold = 2048;

	/**
	 * Threshold above which character columns will use DD query interface.
	 */
	public int charStorageThreshold = 32768;

	/**
	 * Whether or not bind parameters will be used as hints for setting column types in stored procedures calls.
	 */
	public boolean useParamBindingsAsHints = true;

	/**
	 * Threshold above which varchar columns will support getClob.
	 */
	public int m_varcharClobThreshold = 32768;

	/**
	 * Fetch TWFS type as TIME type.
	 */
	public boolean fetchTwfsAsTime = false;
	
	/**
	 * Target database name.
	 */
	private String databaseName;
	
	/**
	 * Target database product name.
	 */
	public String serverProduct;

	/**
	 * Version of target database server.
	 */
	public String serverVersion;

	/**
	 * Version number of target database server.
	 */
	public long serverVersionNumber;

	/**
	 * Set by parseServerVersion from the first two dotted parts of serverVersion;
	 * isPostgresVersionSupported compares serverMajorVersion against 9.
	 */
	public int serverMajorVersion;
	public int serverMinorVersion;

	/**
	 * Specifies whether the driver will make an extra roundtrip to DB for exteneded result set metadata.
	 */
	public boolean extendedColumnMetaData = false;

	/**
	 * Filled from ParameterStatus messages during authenticate. configureCharset requires
	 * clientEncoding and serverEncoding to be equal and derives javaEncoding from them.
	 */
	private String clientEncoding;
	public String javaEncoding;
	private String serverEncoding;
	/**
	 * Set from the server's on or off report during authenticate and left unchanged for any other
	 * value; parseServerVersion forces it true on isRedshift connections.
	 */
	public boolean standardConformingStrings;
	/**
	 * Both values are taken from the 'K' message read after authentication succeeds.
	 */
	public int backendPid;
	public int backendSecretKey;

    /**
     * Maximum size of a VARCHAR.
     */
    public int maxVarcharSize = 10 * 1024 * 1024;      

    /**
     * Maximum size of a LONG VARCHAR.
     */
    public int maxLongVarcharSize = 1024 * 1024 * 1024 - 1;      

    /**
     * Maximum scale of a NUMERIC.
     */
    public int maxNumericScale = 998;      

    /**
    * Maximum precision of a NUMERIC.
    */
    public int maxNumericPrecision = 1000;

	/**
	 * Starts true; readServerSettings overwrites it from the supportsCatalogs property when that
	 * property is present.
	 */
	private boolean supportsCatalogs = true;

	/**
	 * Property key for the code page override
	 */
	private final static String codePageOverrideKey = "codePageOverride";

	/**
	 * Flag for plain Postgres databases.
	 */
	boolean isPlainPostgres;

	/**
	 * Flag for Greenplum database servers.
	 */
	boolean isGreenplum;
	
	/**
	 * Flag for Redshift database servers.
	 */
	boolean isRedshift;

	/**
	 * Flag for Yellowbrick database servers.
	 */
	boolean isYellowbrick;

	/**
	 * Flag for Denodo database servers.
	 */
	boolean isDenodo;

	/**
	 * Marks whether protocol commands
	 * have been sent
	 */
	public static final char	beginMarker = 'B';
	/**
	 * Each *Sent flag records whether executeProtocolCommand has already parsed the statement for
	 * its marker on this connection. Once a flag is set, later calls send only Bind and Execute
	 * and reuse the statement named by that single character.
	 */
	private boolean 	beginSent;

	private static final char	commitMarker = 'C';
	private boolean 	commitSent;

	private static final char	rollbackMarker = 'R';
	private boolean 	rollbackSent;

	private static final char	endMarker = 'E';
	private boolean 	endSent;

	private static final char	savepointMarker = 'S';
	private boolean 	savepointSent;

	/**
	 * Savepoint label for auto commit
	 */
	public String savepointName = "ISP";

	/**
	 * Code page override for database conversion
	 */
	public String codePageOverride;

	/**
	 * Whether or not functions should be included in getProcedures call
	 */
	private boolean includeFunctionsInGetProcedures = false;

	public boolean getSupportsCatalogs() {
		return supportsCatalogs;
	}
	
	public void setSupportsCatalogs(boolean value) {
		supportsCatalogs = value;
	}
	
	/** 
	 * Encryption method for the connection
	 */
	public String encryptionMethod;

	/**
	 * Maximum number of keys allowed in an index.
	 */
	public String maxIndexKeys;

	/**
	 * These property keys are read by loadEnablePrepareThreshold and loadPrepareThreshold and are
	 * advertised in addDriverProperties, in each case only when supportsPrepareThreshold returns
	 * true.
	 */
	private final String enablePrepareThresholdKey = "enablePrepareThreshold"; 
	private boolean enablePrepareThreshold = false;
	private final String prepareThresholdKey = "prepareThreshold"; 
	/**
	 * The initializer calls an overridable method, so a subclass override of
	 * getPrepareThresholdDefaultValue supplies the starting value; loadPrepareThreshold may
	 * replace it later.
	 */
	private int prepareThreshold = getPrepareThresholdDefaultValue(); // Force this many executions of a
	                                                                // prepared statement
	                                                                 // before switching to
	                                                                // server-side prepare

	public static final String callEscapeBehaviorKey = "CALLESCAPEBEHAVIOR";


	/**
	 * Name for EnterpriseDB database server.
	 */
	static final String enterpriseDbName = "EnterpriseDB";

	/**
	 * Cache of custom data type names like CITEXT.
	 */
	public HashMap<Integer,String> oidTypeNames = new HashMap<>();

	/**
	 *  Something we need to handle specially
	 */
	public static final String citextType = "CITEXT";
    /**
     * These names, like citextType, become ColumnInfo.typeName in fillTypeInfoByOid, where the
     * geometric types are reported as VARCHAR columns read through CharValue.
     */
    public static final String lineType = "LINE";
    public static final String pointType = "POINT";
    public static final String lsegType = "LSEG";
    public static final String boxType = "BOX";
    public static final String polygonType = "POLYGON";
    public static final String pathType = "PATH";
    public static final String circleType = "CIRCLE";

	/**
	 * fillTypeInfoByOid uses this as the length of an unbounded bpchar or varchar column when
	 * isYellowbrick is set, instead of 10485760.
	 */
	public static final int maxEdbCharLength = 64000;

	/**
	 * Precision and scale caps that fillTypeInfoByOid applies when isYellowbrick is set and the
	 * declared numeric value exceeds maxNumericPrecision or maxNumericScale.
	 */
	public static final int edbMaxNumericPrecision = 38;    
	public static final short edbMaxNumericScale = 37;

	/**
	 * detectServerType tests whether the version string contains these prefixes, and
	 * parseServerVersion uses their lengths as the offset where the version text starts.
	 */
	public static final String denodoVersionPrefix = "Denodo Virtual DataPort ";
	public static final String yellowbrickVersionPrefix = "Yellowbrick Database version ";

	/**
	 * Checked after the two prefixes in detectServerType; parseServerVersion also uses them to
	 * find the product name inside the version string.
	 */
	public static final String greenplumName = "Greenplum";
	public static final String redshiftName = "Redshift";

    /**
     * Parameter status messages that we are interested in:
     * client_encoding, server_encoding and standard_conforming_strings.
     */
	public static final byte[][]	parameterNames = {
		{ 99,108,105,101,110,116,95,101,110,99,111,100,105,110,103 },
		{ 115,101,114,118,101,114,95,101,110,99,111,100,105,110,103 },
	    { 115,116,97,110,100,97,114,100,95,99,111,110,102,111,114,109,105,110,103,95,115,116,114,105,110,103,115 }
	};
	
	/**
	 * Default port for Postgres
	 */
	static protected final int defaultPort = 5432;

	/**
	 * Default value for a missing or non-numeric part of the version number
	 */
	static String defaultVersionDigit = "0";

    /**
     * Per-connection temporary field info record. Reused across calls
     * to avoid allocating temporary garbage.
     */
    private ColumnInfo fieldInfo = new ColumnInfo();

	/**
	 * Type of server we are talking to.
	 */
	enum ServerType {
		/**
		 * Returned by detectServerType. When the detected kind does not match the connection's
		 * isGreenplum or isRedshift flag, parseServerVersion reports OTHER as POSTGRESQL and any
		 * other kind by its constant name.
		 */
		DENODO,
		YELLOWBRICK,
		GREENPLUM,
		REDSHIFT,
		OTHER
	};
	
    	
	/**
	 * Decides the server family once, from the text of this.toString(): a match on greenplum wins
	 * and skips the redshift test, and isPlainPostgres is true only when neither matches.
	 * addDriverProperties, parseServerVersion, the transaction methods and the type mapping all
	 * read these flags later.
	 */
	public AbstractPostgresConnection() 
	{
		protocolLevel = 2;
		
		isGreenplum = this.toString().indexOf("greenplum") != -1;
		if (!isGreenplum)
			isRedshift = this.toString().indexOf("redshift") != -1;
		isPlainPostgres = !isRedshift && !isGreenplum;

		// plainPostgresBehavior is a superclass field, and this constructor only ever switches it
		// on, never off.
		if (isPlainPostgres)
			plainPostgresBehavior = true; // Plain postgres database handles this way.
	}


	/**
	 * @return the sqlBuilder
	 */
	public StringBuilder borrowStringBuilder () {
		// One builder is shared by the whole connection, and each borrow empties it with
		// setLength(0). A caller must finish with the text, for example by calling toString,
		// before anything else borrows it, or the content is lost. The first borrow allocates 1024
		// chars of capacity, which grows as needed.
		if (sqlBuilder == null) {
			sqlBuilder = new StringBuilder(1024);		// Allocate no more than 1024 for starters.
		} else {
			// Set length back to 0, thus picking up where we started for reuse.
			sqlBuilder.setLength(0);
		}

		return sqlBuilder;
	}

	@Override
	protected BaseStatementFactory createStatementFactory () throws SQLException {
		// The factory receives this connection, which gives statements it creates access to the
		// connection's stream and helpers.
		return new PostgresStatementFactory (this);
	}
	
	@Override
	protected BaseStatement createStatement (int resultSetType, int resultSetConcurrency) throws SQLException {
		// QueryHandle is built the same way for every resultSetType and resultSetConcurrency;
		// neither argument is passed on.
		return new QueryHandle(this);
	}

    @Override
    protected void addDriverProperties(BaseDriverPropertyInfos m) {
    	// The advertised list depends on the family flags set in the constructor. Each addProperty
    	// call passes a name, a description, default text, the allowed choices (null for free
    	// text) and a final flag that is true only for serverName.
    	m.addProperty("user", "Login ID", "", null, false);
    	m.addProperty("password", "Login Password", "", null, false);

		m.addProperty("databaseName", "Database name", "", null, false);
		m.addProperty("serverName", "Server name", "", null, true);
		m.addProperty("portNumber", "Port number", Integer.toString(this.getDefaultPort()), null, false);
		
		// Left out when isRedshift is set, and checkAuthenticationMethod rejects the property on
		// such connections.
		if (!isRedshift)
			m.addProperty("authenticationMethod", "Authentication method to connect", "userIdPassword", new String[]{"userIdPassword", "kerberos"}, false);
			
		m.addProperty("encryptionMethod", "Type of encryption to use for the connection", "noEncryption", new String[]{"noEncryption", "SSL", "requestSSL"}, false);
		m.addProperty("keyStore", "The location of the key store used for SSL client authentication", "", null, false);
		m.addProperty("keyStorePassword", "The password needed to access the contents of the key store", "", null, false);
		m.addProperty("keyPassword", "The password of the key in the key store used for SSL client authentication", "", null, false);
		m.addProperty("trustStore", "The location of the trust store used for SSL server authentication", "", null, false);
		m.addProperty("trustStorePassword", "The password needed to access the contents of the trust store", "", null, false);
		
		m.addProperty("validateServerCertificate", "Specifies whether the driver will validate the server certificate returned by the database server.", "true", null, false);
		m.addProperty("hostNameInCertificate", "Specifies the name the driver will use to compare with the Common Name in the certificate returned by the database server during the SSL session establishment.", "", null, false);

		m.addProperty("varcharClobThreshold", "Specifies the threshold above which varchar columns will support the getClob method.", "32768", null, false);
		m.addProperty("supportsCatalogs", "Specifies whether the driver will emulate support for Catalogs or not.", "true", null, false);
		m.addProperty("maxVarcharSize", "Specifies the display size and max precision for a varchar column described in ResultSetMetaData resultsets.", "10485760", null, false);
		m.addProperty("maxNumericScale", "Specifies the max scale for a numeric column described in ResultSetMetaData resultsets.", "998", null, false);
		m.addProperty("maxNumericPrecision", "Specifies the max precision for a numeric column described in ResultSetMetaData resultsets.", "1000", null, false);
		m.addProperty("maxLongVarcharSize", "Specifies the display size and max precision for a long varchar column described in ResultSetMetaData resultsets.", "1073741823", null, false);
		m.addProperty("codePageOverride", "Code page override", null, null, false);

		// The RollbackSavepoint choice is offered only when neither isGreenplum nor isRedshift is
		// set.
		if (!isGreenplum && !isRedshift)
			m.addProperty("TransactionErrorBehavior", "Determines how the driver handles errors that occur within a transaction.", "RollbackTransaction", new String[]{"None", "RollbackTransaction", "RollbackSavepoint"}, false);
		else
			m.addProperty("TransactionErrorBehavior", "Determines how the driver handles errors that occur within a transaction.", "RollbackTransaction", new String[]{"None", "RollbackTransaction"}, false);
			
		// The empty string is both the first choice and the default. Copy is added only for
		// connections with one of the three family flags set.
		String[] batchMechanismValues = null;
		if (isPlainPostgres || isRedshift || isGreenplum)
			batchMechanismValues = new String[]{ "", "NativeBatch", "MultiRowInsert", "Copy" };
		else
			batchMechanismValues = new String[]{ "", "NativeBatch", "MultiRowInsert" };

		m.addProperty("BatchMechanism", "Indicates what mechanism should be used by the batch execution.", "", batchMechanismValues, false);

		m.addProperty("ExtendedColumnMetaData", "Specifies whether the driver will make an extra roundtrip to DB for exteneded result set metadata", "false", null, false);

		// Batch-transfer properties are advertised only when isRedshift is set; isGreenplum
		// instead gets a stream server name and a port that defaults to 50007.
		if (isRedshift) {
			m.addProperty("S3Region", "Specifies the region that will be used for batch transfer.", "", null, false);
			m.addProperty("S3AccessKey", "An access key that has rights to upload to the S3 bucket.", "", null, false);
			m.addProperty("S3SecretAccessKey", "The secret key that corresponds to the S3AccessKey", "", null, false);
			m.addProperty("S3Host", "The hostname for the batch transfer", "", null, false);
			m.addProperty("S3Bucket", "The bucket name for the batch transfer", "", null, false);
			m.addProperty("S3Folder", "An optional folder under the hostname for the batch transfer", "", null, false); 
			m.addProperty("S3Role", "A role that has rights to execute a COPY FROM an S3 file", "", null, false);
		} 
		else if (isGreenplum) {
			m.addProperty("StreamServerName", "The hostname for the stream server, if different from the database", "", null, false);
			m.addProperty("StreamServerPort", "The port number for the stream server", "50007", null, false);
		}

		// Both prepare-threshold properties appear only when supportsPrepareThreshold returns
		// true, which this class does not do. Their defaults come from the overridable getters, so
		// a subclass advertises its own values.
		if (supportsPrepareThreshold()) {
			m.addProperty(enablePrepareThresholdKey, "Enable prepare statements to be sent during execute calls", 
				String.valueOf(getEnablePrepareThresholdDefaultValue()), null, false);

			m.addProperty(prepareThresholdKey, "Threshold limit after which server side prepare can be used", 
				String.valueOf(getPrepareThresholdDefaultValue()), null, false);
		}

		// CALLESCAPEBEHAVIOR is not advertised when isGreenplum is set; elsewhere it defaults to
		// CallIfNoReturn.
		if (!isGreenplum)
			m.addProperty(callEscapeBehaviorKey, "Specifies to what call sql in callable statement should be mapped to", "CallIfNoReturn", new String[]{"Select", "Call", "CallIfNoReturn"}, false);
    }    
	
	public int getDefaultPort() {
		// Also used as the advertised portNumber default in addDriverProperties.
		return defaultPort;
	}


    private void authenticate()
    throws SQLException
    {

	    // Builds the startup packet: a protocol version int, then name/value string pairs, ended
	    // by a null byte. After sending it, the loop answers authentication requests until code 0,
	    // then reads key data and parameter reports up to ReadyForQuery ('Z').
	    com.ibm.fluidquery.postgresql.jdbc.postcore.wire.MessageSender msg = pgStream.startMessageDefault((char)0);

		msg.writeInt(196608);		//protocol version 3.0
        msg.writeString("user");
        char [] user = connectionProperties.getUser();
        // An empty user falls back to the JVM's user.name system property, and if that is absent
        // too the empty array is sent. The resulting user is also used for the MD5 and SCRAM
        // answers and as the default database name.
        if (0 == user.length) {
        	String userName = System.getProperties().getProperty("user.name");
        	if (null != userName) user = userName.toCharArray();
        }
        msg.writeChars(user);
        
    	// If the caller specified a database name, we send it
    	// to the backend; otherwise, the backend will
    	// default to using the user name as the database name.
        String setting = connectionProperties.getString("databaseName");
        // A null or empty databaseName sends no database pair. databaseName then records the user
        // name, the server's own default, so getCatalog and getDatabaseName still return a value.
        if (setting != null && setting.length() > 0) {
            msg.writeString("database");
            msg.writeString(setting);
            databaseName = setting;
        } else {
        	databaseName = new String(user);
        }

        // Sets the session's date output style to ISO, YMD and extra_float_digits to 2, which
        // fixes the date text layout and float digit count in text replies.
        msg.writeString("DateStyle");
        msg.writeString("ISO, YMD");
        
        msg.writeString("extra_float_digits");
        msg.writeString("2");
        
        // This null byte ends the list of name/value pairs; without it the startup packet has no
        // terminator.
        msg.writeNullByte();

	    // claimInput returns the stream from which every authentication code, salt and key value
	    // below is read; readMessage loads the first reply.
	    com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream stream = pgStream.claimInput();
	    byte wireMessageId = pgStream.readMessage();
	
	    boolean finished = false;
	    ScramAuthentication sa = null;
	    // Each pass reads the int at the start of the current reply. Codes that need an answer
	    // send a 'p' message, read the next reply and continue, code 0 ends the loop, and
	    // unsupported or unknown codes throw 7000 with a short label and SQLState 08001.
	    while (!finished) {
	        int code = stream.readInt();
	        switch (code) {
	        	case 0:
	        		finished = true;
	        		continue;
	        	case 2: // AuthenticationKerberosV5
	        		throw exceptions.createException(7000, new String[]{"KRBV5"}, "08001");
	        	case 3: // AuthenticationCleartextPassword
	                // Cleartext answer: the password chars go out as a 'p' message, and
	                // releaseOwner is called first so that a new message can be started after the
	                // read phase.
	                pgStream.releaseOwner();
	                pgStream.startMessageDefault('p');
	                msg.writeChars(connectionProperties.getPassword());
			    	pgStream.claimInput();
				    wireMessageId = pgStream.readMessage();
	        		continue;
	        	case 4: // AuthenticationCryptPassword
	        		throw exceptions.createException(7000, new String[]{"CRYPT"}, "08001");

	        	case 5: // AuthenticationMD5Password
			        // The MD5 answer is md5(hex(md5(password + user)) + 4-byte salt) as hex,
			        // prefixed by md5. Chars are narrowed to bytes with a cast, so only the low 8
			        // bits of each password and user char enter the digest.
			        char[] md5Salt = connectionProperties.getPassword();
			        byte[] cMD5Salt = new byte[md5Salt.length + user.length];
			        for (int i = 0; i < md5Salt.length; ++i)
			        	cMD5Salt[i] = (byte)md5Salt[i];
			        for (int i = 0; i < user.length; ++i)
			        	cMD5Salt[md5Salt.length + i] = (byte)user[i];
		
			        MessageDigest md = null;
		            try {
		            	md = DigestUtil.getDigest("MD5");
		            } catch (Exception e) {
		                throw exceptions.createException(6001, new String[] {e.getMessage()});
		            }
	
			        // Digest of the password followed by the user name
		            md.update(cMD5Salt, 0, md5Salt.length + user.length);
		            cMD5Salt = md.digest();
		            // 16 digest bytes become 32 hex chars, so the 37 bytes hold the hex text in
		            // 0..31, the server's 4 salt bytes in 32..35 and one spare byte for a null
		            // terminator.
		            byte[] bufPwd = new byte[(cMD5Salt.length * 2) + 4 + 1];
		            com.ibm.fluidquery.postgresql.util.ByteCodec.toHex(cMD5Salt, bufPwd);
		            bufPwd[32] = 0;
			        // The salt follows the code in the same message and is read straight into
			        // positions 32..35, overwriting the 0 just written at index 32.
			        stream.read(bufPwd, 32, 4);
					// Second round: the digest covers 36 bytes, the 32 hex chars of the first
					// digest followed by the 4 salt bytes.
					md.update(bufPwd, 0, 36);
			        cMD5Salt = md.digest();
			        com.ibm.fluidquery.postgresql.util.ByteCodec.toHex(cMD5Salt, bufPwd);
			        bufPwd[32] = 0;
	
	                pgStream.releaseOwner();
	                pgStream.startMessageDefault('p');
	                // Sent as the raw text md5 followed by 33 bytes: the 32 hex chars of the
	                // second digest and the null terminator written at index 32.
	                msg.writeRawString("md5");
	                msg.writeBytes(bufPwd, 0, 33);
			    	pgStream.claimInput();
				    wireMessageId = pgStream.readMessage();
	        		continue;
	        	case 6:
	        		throw exceptions.createException(7000, new String[]{"SCM_CREDENTIAL"}, "08001");
	        	case 7: // AuthenticationGSS
	        		// GSS: the service principal name falls back to serverName when it is unset or
	        		// empty. A token from a new Kerberos context, built with the LOGINCONFIGNAME
	        		// property, is sent as the 'p' message body.
	        		String servicePrincipalName = connectionProperties.getString("servicePrincipalName");
			        if (servicePrincipalName == null || servicePrincipalName.equalsIgnoreCase(""))
			        	servicePrincipalName = connectionProperties.getString("serverName");
		            pgStream.releaseOwner();
		        	pgStream.startMessageDefault('p');
		        	try {
						byte[] cValidator = KerberosHelper.createContext(servicePrincipalName, connectionProperties.getProperty("LOGINCONFIGNAME")).createToken(null);
				    	msg.writeBytes(cValidator, 0, cValidator.length);
				    	pgStream.claimInput();
					} catch (CharsetException e) {
						throw exceptions.wrapException(e);
					}
				    wireMessageId = pgStream.readMessage();
	        		continue;

	        	case 8: // AuthenticationGSSContinue
			        // The token length is the message length less the 4 bytes of the code already
			        // read. Reading those bytes leaves the stream at the next message for
			        // readMessage.
			        int tokenLength = pgStream.getMessageLength() - 4;
			        byte[] gssToken = new byte[tokenLength]; 
			        stream.read(gssToken, 0, tokenLength);
				    wireMessageId = pgStream.readMessage();
	        		continue;
	        	case 9: // AuthenticationSSPI
	        		throw exceptions.createException(7000, new String[]{"SSPI"}, "08001");

	        	case 10: // AuthenticationSASL
	            	// The ScramAuthentication object created here is kept in sa. Codes 11 and 12
	            	// call methods on it, so they can only be handled after a code 10 reply in the
	            	// same exchange.
	            	sa = new ScramAuthentication(new String(user), new String(connectionProperties.getPassword()), pgStream, this);
	            	sa.startAuthentication();
	            	sa.sendClientFinalMessage();
					wireMessageId = pgStream.readMessage();
					continue;

	        	case 11: // AuthenticationSASLContinue
					// Passes the payload length (message length less the 4-byte code) to the SCRAM
					// object so it can read the server-first data; verifyServerFinalMessage below
					// takes its length the same way.
					sa.receiveServerFirstMessage(pgStream.getMessageLength() - 4);
					wireMessageId = pgStream.readMessage();
					continue;
					
	        	case 12: // AuthenticationSASLFinal
	        		sa.verifyServerFinalMessage(pgStream.getMessageLength() - 4);
					wireMessageId = pgStream.readMessage();
					continue;
			        
	        	default:
	        		throw exceptions.createException(7000, new String[]{"UNKNOWN ID: " + code}, "08001");
	        }
	    }
		
		// Now we have to parse some things
	    while (wireMessageId != 'Z') {
			// Once authentication succeeds, messages up to ReadyForQuery are scanned: 'K' gives
			// the backend pid and secret key, 'S' parameter reports are matched against
			// parameterNames, and all other types are passed over without reading their body here.
			switch (wireMessageId) {
				case 'K':
				    backendPid = stream.readInt();
				    backendSecretKey = stream.readInt();
					break;
				case 'S':
		            // matchString returns the index of the matching parameterNames entry: 0 fills
		            // clientEncoding, 1 serverEncoding and 2 standardConformingStrings. The value
		            // of any other parameter is skipped.
		            switch (pgStream.matchString(parameterNames)) {
				        case 0:
				        	clientEncoding = pgStream.readString();
				        	break;
				        case 1:
				        	serverEncoding = pgStream.readString();
				        	break;
				        case 2:
				            String scs = pgStream.readString();

				            if ( scs.equals("on"))
				                standardConformingStrings = true;
				            else if ( scs.equals("off"))
				                standardConformingStrings = false;
				            break;

				        default:
							pgStream.skipString();
			            	break;
		            }
		            break;
		        default:
		            break;
			}
			wireMessageId = pgStream.readMessage();
		}
		
		// Called only after 'Z' has been read, as in every request and reply method in this class.
		pgStream.finishCompletion();
    }


	private void configureCharset ()
	throws SQLException 
	{
	    // Runs from readServerSettings once authenticate has stored both encodings. Differing
	    // client and server encodings throw 6001 instead of choosing one.
	    if (!clientEncoding.equals(serverEncoding)) {
            throw exceptions.createException(6001, new String[] {"Unexpected mismatch of client_encoding and server_encoding"});
        }
        if (serverEncoding.equals("UNICODE")) {
            // Servers which returned a client_encoding of "UNICODE"
            // are mapped to "UTF-8".
            clientEncoding = "UTF-8";
        }
		
        String encoding = clientEncoding;

	    // Resolution order: a non-null codePageOverride wins outright. Otherwise WIN1252 and
	    // WIN1251 become the decoder names 1252 and 1251 with fixed Java names, and UTF8 or UTF-8
	    // give UTF-8. Any other encoding keeps its server name and leaves javaEncoding unset for
	    // the lookup below.
	    if (null != codePageOverride) {
	    	// This override takes priority over the other method
			encoding = codePageOverride;
	        javaEncoding = EncodingMap.toJavaEncoding(encoding);
	    } else {
	        if (clientEncoding.equals("WIN1252")) {
	            encoding = "1252";
	    		javaEncoding = "windows-1252";
	    	} else if (clientEncoding.equals("WIN1251")) {
	    		encoding = "1251";
	            javaEncoding = "windows-1251";
	        } else if (clientEncoding.equals("UTF8") || clientEncoding.equals("UTF-8")) {
			    javaEncoding = "UTF-8";
	        }
	    }

		Decoder decoder = null;
        try {
            // The decoder is built from the resolved name and the connection's encoding context. A
            // CharsetException from this call or from the lookup below takes the UTF-8 fallback
            // path.
            decoder = Decoder.forEncoding(encoding, jdbcConnection.getEncodingContext());
        	// Encodings without a fixed mapping above take their Java name from the decoder's
        	// mapping (LATIN7 is ISO-8859-13), and that name must also be known to EncodingMap.
        	if (null == javaEncoding) {

			    // We must get a Java encoding facsimile for all character set encoding codes
        		javaEncoding = Charset.forName(Decoder.toJavaName(encoding)).name(); 
                // Charset.forName(...).name() gives the canonical Java charset name. If
                // EncodingMap does not know that name, CharsetException 1009 is thrown, which the
                // catch below turns into the UTF-8 fallback rather than a connection failure.
                if (EncodingMap.findEncoding(javaEncoding) == null) {
					throw new com.ibm.fluidquery.postgresql.util.CharsetException(1009, encoding);
        		}
        	}
        } catch (CharsetException cEx) {
            // Fallback: setClientEncoding asks the server to switch client_encoding to UTF8 and
            // throws if the server reports another value; replies are then decoded as UTF-8.
            setClientEncoding("UTF8");
        	decoder = new Utf8Decoder();
    		javaEncoding = "UTF-8";
        }

        // Replaces the provisional decoder installed by openConnection, so only replies read after
        // this point use the server's real encoding.
        queryExecutor.setDecoder(decoder);
    }


	public String queryVersionString ()
	throws SQLException 
	{
	    // Returns the first column of the last row of the version query as a single string;
	    // parseServerVersion takes it apart by spaces, commas and prefixes.
	    return queryFirstString ("select version()");
	}
	
	/**
	 * Determine the type of server we're talking to.
	 * 
	 * @param versionString
	 * 		A string returned by the select version() query..
	 * @return
	 * 		An enumeration of server types.
	 * @see ServerType
	 */
	private ServerType detectServerType(String versionString)
	{
		// The tests run in a fixed order, so a string containing several markers gets the first
		// match: the two prefixes, then greenplumName, then redshiftName. Matching is by
		// case-sensitive containment.
		if (versionString.contains(denodoVersionPrefix))
			return ServerType.DENODO;
		else if (versionString.contains(yellowbrickVersionPrefix))
			return ServerType.YELLOWBRICK;
		else if (versionString.contains(greenplumName))
			return ServerType.GREENPLUM;
		else if (versionString.contains(redshiftName))
			return ServerType.REDSHIFT;
		else 
			return ServerType.OTHER;
	}

	/**
	 * Reads the server product and version from the result of select version(),
	 * then splits the dotted version into its numeric parts.
	 * 
	 * @throws SQLException
	 */
	private void parseServerVersion ()
	throws SQLException 
	{
		// readServerSettings calls this after configureCharset. It fills serverProduct and
		// serverVersion, may set isDenodo or isYellowbrick, and then packs the version into the
		// numeric fields.
		String versionString = queryVersionString ();
		
		// Holds the detected and expected kind names passed to exception 7001 on a mismatch.
		String[] dnames = new String[2];

		ServerType serverType = detectServerType(versionString);
		
		// For plain connections the detected kind picks the parsing rule. GREENPLUM or REDSHIFT
		// detected here fall to default and set no version text.
		if (isPlainPostgres) {
			switch (serverType) {
			case DENODO:
				// isDenodo case: the version is the token right after the prefix, up to the next
				// space; the prefix followed by 1.2 x gives 1.2.
				String theRest = versionString.substring(denodoVersionPrefix.length());
				serverVersion = theRest.substring(0, theRest.indexOf(" "));
				serverProduct = "Denodo";
				isDenodo = true;
				break;
			case YELLOWBRICK:
				// isYellowbrick case: the version runs from the end of the prefix to the first '-'
				// in the string; the prefix followed by 1.2.3-4 gives 1.2.3.
				serverVersion = versionString.substring(yellowbrickVersionPrefix.length(), versionString.indexOf('-'));
				serverProduct = "Yellowbrick";
				isYellowbrick = true;
				break;
			case OTHER:
				// Other servers: the product is the first word and the version the second, with a
				// trailing comma dropped. For example, Product 1.2.3, built by cc gives Product
				// and 1.2.3, and Product 1.2 with no second space takes the rest of the string.
				int start = versionString.indexOf(' ');
				serverProduct = versionString.substring(0, start);
				int end = versionString.indexOf(' ', start+1);
				if (end == -1) {	
					// End of string
					end = versionString.length();
				}
				else {
					// First white space encountered, look backwards for comma.
					if (versionString.charAt(end-1) == ',')
						end = end-1;
				}
				serverVersion = versionString.substring(start+1, end);
				break;
			default:
				break;
			}
		}
		else if (isGreenplum) {
				
			// A connection flagged isGreenplum refuses a server whose version string does not
			// identify as that kind. It throws 7001 with, for example, {POSTGRESQL, GREENPLUM}
			// when no marker matched.
			if (serverType != ServerType.GREENPLUM) {
				dnames[0] = (serverType == ServerType.OTHER)? "POSTGRESQL" : serverType.toString();
				dnames[1] = "GREENPLUM"; 
				throw exceptions.createException(7001, dnames);
			}

			int pgStart = versionString.indexOf(greenplumName); 
			int pgEnd;
			
			// When the fixed four-letter marker is present, it names the product and the version
			// is the word right after it. Otherwise the product is greenplumName and the word
			// following it is skipped, so greenplumName followed by Db 4.3 build gives 4.3.
			int hawqIndex = versionString.indexOf("HAWQ");
			if (hawqIndex != -1) {
				serverProduct = versionString.substring(hawqIndex, hawqIndex + "HAWQ".length());
				pgEnd = hawqIndex + "HAWQ".length();
			}
			else {
				serverProduct = versionString.substring(pgStart, pgStart + greenplumName.length());
				pgEnd = versionString.indexOf(' ', pgStart + greenplumName.length() + 1);
			}
				
			serverVersion = versionString.substring(pgEnd + 1, versionString.indexOf(' ', pgEnd + 1));
		}
		
		else if (isRedshift) {
			
			if (serverType != ServerType.REDSHIFT) {
				dnames[0] = (serverType == ServerType.OTHER)? "POSTGRESQL" : serverType.toString();
				dnames[1] = "REDSHIFT";
				throw exceptions.createException(7001, dnames);
			}

			int pgStart = versionString.indexOf(redshiftName); 
			serverProduct = redshiftName;
			// isRedshift connections always treat strings as standard conforming, whatever the
			// startup reports said.
			standardConformingStrings = true;

			// The version is the word after the first space following redshiftName, with a
			// trailing comma dropped, and with no later space it runs to the end. For example,
			// redshiftName followed by 1.0.5, x gives 1.0.5.
			int verEnd = versionString.indexOf(" ", pgStart);
			int spaceOffset = versionString.indexOf(' ', verEnd + 1);
			if (spaceOffset == -1)
				// End of string
				spaceOffset = versionString.length();
			else 
				// First white space encountered, look backwards for comma.
				if (versionString.charAt(spaceOffset-1) == ',')
					spaceOffset = spaceOffset-1;
			serverVersion = versionString.substring(verEnd + 1, spaceOffset);
		}

		// Defaults of 0 mean that missing parts count as zero. At most four dotted parts are read,
		// and any part beyond the fourth is ignored.
		String[] versionParts = {"0", "0", "0", "0"};
		int startNumber = 0;
		int partIdx     = 0;
		boolean restDotted = false;
		
	    // Splits serverVersion at dots, each part running to the next dot; the last part, with no
	    // dot after it, ends the loop through restDotted. For example, 1..3 gives the parts 1, 0,
	    // 3 and 0, because the empty part keeps its default.
	    do {
	    	int endNumber = serverVersion.indexOf('.', startNumber);
	    	if (endNumber == -1) {
	    		restDotted = true;
		    	endNumber = serverVersion.length();
	    	}
	    	if (startNumber < endNumber) { // If substring has a 0 length, default
	    		versionParts[partIdx] = parseVersionPart(serverVersion.substring(startNumber, endNumber));
	    	}
	    	++partIdx;
	    	startNumber = endNumber + 1;
	    } while (!restDotted && partIdx < versionParts.length);
	    
	    // Packs the parts as a*1000000 + b*10000 + c*100 + d, so each part after the first
	    // occupies two decimal digits; 1.2.3 gives 1020300.
	    serverVersionNumber = Long.parseLong(versionParts[0]) * 1000000L 
	    		+ Long.parseLong(versionParts[1]) * 10000L
	    		+ Long.parseLong(versionParts[2]) * 100L
	    		+ Long.parseLong(versionParts[3]);

		serverMajorVersion = Integer.parseInt(versionParts[0]);
		serverMinorVersion = Integer.parseInt(versionParts[1]);
	}
	
	private String parseVersionPart(String part) {
		// Keeps only the leading decimal digits, so 4rc1 gives 4. A part that starts with a
		// non-digit, such as beta, gives defaultVersionDigit.
		int count = 0;
		while (count < part.length()) {
			char c = part.charAt(count);
			if (!(c >= '0' && c <= '9'))
				break;
			++count;
		}
		if (0 == count) {
			return defaultVersionDigit;
		}
		else {
			return part.substring(0, count);
		}
	}
	
	
    
	@Override
	public void openConnection()
	throws SQLException 
	{
		// Connect up, set the code pages
		Decoder decoder = null;
	    // Read here and again in readServerSettings. A non-empty override picks the provisional
	    // decoder; otherwise 1252 is used until configureCharset chooses the real encoding after
	    // authentication.
	    codePageOverride = connectionProperties.getString(codePageOverrideKey);
		try {
			String encoding = (null != codePageOverride && !codePageOverride.isEmpty()) ? codePageOverride : "1252";
			decoder = Decoder.forEncoding(encoding, jdbcConnection.getEncodingContext());
		} catch (CharsetException cEx) {
			throw exceptions.wrapException(cEx);
		}
		// Runs before the session objects are created, so a rejected authenticationMethod on an
		// isRedshift connection fails first.
		checkAuthenticationMethod();

	    queryExecutor = new com.ibm.fluidquery.postgresql.jdbc.postcore.wire.PgSession (this); 
		queryExecutor.setDecoder(decoder);
		pgStream = new com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler(queryExecutor, warnings);

	    // encryptionMethod is compared without regard to case. SSL requires the server to accept
	    // and otherwise throws 7007 with SQLState 08001, requestSSL only adds warning 7008 and
	    // continues without encryption, and any other value, noEncryption included, sends no
	    // request.
	    String sslMode = connectionProperties.getString("encryptionMethod");	   
	    if (sslMode != null && (sslMode.equalsIgnoreCase("REQUESTSSL") || sslMode.equalsIgnoreCase("SSL")) ) {
		    if (checkSslSupported()) {
		    	queryExecutor.enableSsl();
		    	pgStream = new com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler(queryExecutor, warnings);
		    }
		    else {
		    	if (sslMode.equalsIgnoreCase("SSL"))
		    		throw exceptions.createException(7007, "08001");
		    	else
		    		warnings.addWarning(7008);
		    }
	    }
	    
	    
		// The thresholds are loaded before authenticate and only when supportsPrepareThreshold is
		// true; otherwise the field defaults stand.
		if (supportsPrepareThreshold()) {
			loadEnablePrepareThreshold();
			loadPrepareThreshold();
		}

		// Authentication is the last step. readServerSettings depends on it, because
		// configureCharset reads the encodings that authenticate stores.
		authenticate();
		
	}

	private void loadEnablePrepareThreshold() {
		String ept = connectionProperties.getString(enablePrepareThresholdKey);
		// A missing property keeps the current value. Boolean.parseBoolean maps anything other
		// than true, in any case, to false.
		if (null != ept) {
			try {
				enablePrepareThreshold = Boolean.parseBoolean(ept);
			} catch (Exception e) {
				enablePrepareThreshold = getEnablePrepareThresholdDefaultValue();
			}
		}
	}

	private void loadPrepareThreshold() {
		String pt = connectionProperties.getString(prepareThresholdKey);
		// Unparseable text keeps the value already in the field. A negative number is replaced by
		// getPrepareThresholdDefaultValue, so 0 is accepted but -1 is not.
		if (null != pt) {
			try {
				prepareThreshold = Integer.parseInt(pt);
			} catch (Exception e) {
				// No need to throw an exception 
			}
			if (prepareThreshold < 0)
				prepareThreshold = getPrepareThresholdDefaultValue();
		}
	}

	protected boolean supportsPrepareThreshold() {
		// Hook for subclasses: returning true both advertises the two prepare-threshold properties
		// and makes openConnection read them.
		return false;
	}
	
	protected boolean getEnablePrepareThresholdDefaultValue() {
		return false;
	}

	protected int getPrepareThresholdDefaultValue() {
		// Used for the advertised default, for replacing a negative setting and as the initial
		// prepareThreshold.
		return 1;
	}

	@Override
	protected void readServerSettings()
	throws SQLException 
	{
		String strValue;

		// Order matters: the override is read again, then the decoder is configured, then the
		// version is parsed, because the later steps read serverProduct, isDenodo and
		// isYellowbrick and run further queries once the final decoder is set.
		codePageOverride = connectionProperties.getString(codePageOverrideKey);

		// Let everything else settle, then do the decoders
		configureCharset();

		// Discover server type, get some preliminary info
        parseServerVersion();

		try {
			// Any failure, SQLException or otherwise, leaves maxIndexKeys as the text 32.
			maxIndexKeys = queryFirstString ("select current_setting('max_index_keys')");
		}
		catch (Exception e) {
			maxIndexKeys = "32";
		}
		
		// Sets the session time zone to the JVM default zone ID, quoted as-is, for example SET
		// TIME ZONE 'UTC'.
		TimeZone tzClient = TimeZone.getDefault();
		try {
			executeSimpleQuery("SET TIME ZONE '" + tzClient.getID() +"'");
		}
		catch (SQLException sqx) {
			// Failing to set the time zone is not fatal
		}
		
		// fetchTWFSasTime decides whether fillTypeInfoByOid reports time and timetz columns as
		// TIME or as TIMESTAMP.
		strValue = connectionProperties.getString("fetchTWFSasTime");
		if (null != strValue) {
			try {
				fetchTwfsAsTime = Boolean.parseBoolean(strValue);
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}

		// Read the include functions setting
		readIncludeFunctionsSetting();

		// Read the transaction error behavior setting
		strValue = connectionProperties.getString("TransactionErrorBehavior");
		// Passed to queryExecutor only when set; otherwise the session's own default applies.
		if (null != strValue) {
			queryExecutor.setTransactionErrorBehavior(strValue);
		}

		// The integer properties in this method share one rule: absent or unparseable text keeps
		// the field's initial value and adds no warning.
		strValue = connectionProperties.getString("varcharClobThreshold");
		if (null != strValue) {
			try {
				m_varcharClobThreshold = Integer.parseInt(strValue);
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}

		
		strValue = connectionProperties.getString("useParamBindingsAsHintsForStoredProcCall");
		if (null != strValue) {
			try {
				useParamBindingsAsHints = Boolean.parseBoolean(strValue);
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}
		
		strValue = connectionProperties.getString("charStorageThreshold");
		if (null != strValue) {
			try {
				charStorageThreshold = Integer.parseInt(strValue);
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}
 
		strValue = connectionProperties.getString("binaryStorageThreshold");
		if (null != strValue) {
			try {
				binaryStorageThreshold = Integer.parseInt(strValue);
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}

		strValue = connectionProperties.getString("thresholdForDiskOverflow");
		if (null != strValue) {
			try {
				diskOverflowThreshold = Integer.parseInt(strValue);
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}

		// Unlike the other flags this one has no null check. Boolean.parseBoolean returns false
		// for null, so a missing property resets extendedColumnMetaData to false.
		strValue = connectionProperties.getString("ExtendedColumnMetaData");
		try {
			extendedColumnMetaData = Boolean.parseBoolean(strValue);
		} catch (Exception e) {
			// No need to throw an exception 
		}

		strValue = connectionProperties.getString("maxVarcharSize");
		if (null != strValue) {
			try {
				int value = Integer.parseInt(strValue);
				// Range-checked properties: a value outside the bounds keeps the default and adds
				// warning 7009 with the property name and its limits. For example, maxVarcharSize
				// 0 warns with 1 and 10485760.
				if (1 <= value && value <= 10485760)
					maxVarcharSize = value;
				else
			    	warnings.addWarningWithArgs(7009, new String[]{"maxVarcharSize", "1", "10485760"});
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}
		
		strValue = connectionProperties.getString("maxLongVarcharSize");
		if (null != strValue) {
			try {
				int value = Integer.parseInt(strValue);
				if (1 <= value && value <= 1073741823)
					maxLongVarcharSize = value;
				else
			    	warnings.addWarningWithArgs(7009, new String[]{"maxLongVarcharSize", "1", "1073741823"});
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}

		strValue = connectionProperties.getString("maxNumericScale");
		if (null != strValue) {
			try {
				int value = Integer.parseInt(strValue);
				if (0 <= value && value <= 998)
					maxNumericScale = value;
				else
			    	warnings.addWarningWithArgs(7009, new String[]{"maxNumericScale", "0", "998"});
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}

		strValue = connectionProperties.getString("maxNumericPrecision");
		if (null != strValue) {
			try {
				int value = Integer.parseInt(strValue);
				if (1 <= value && value <= 1000)
					maxNumericPrecision = value;
				else
			    	warnings.addWarningWithArgs(7009, new String[]{"maxNumericPrecision", "1", "1000"});
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}
		
		strValue = connectionProperties.getString("supportsCatalogs");
		if (null != strValue) {
			try {
				this.setSupportsCatalogs(Boolean.parseBoolean(strValue));
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}

		// When parseServerVersion named the product after the four-letter marker,
		// serverFeatureEnabled is turned off; getFeatureFlags checks the same value.
		if (serverProduct.equals("HAWQ"))
			serverFeatureEnabled = false;

		// Support for custom types, except on Redshift.
		if (!isRedshift)
			loadCustomTypes();

		// isDenodo connections drop a Copy batch mechanism. This runs last so that the flag set by
		// parseServerVersion is known.
		if (isDenodo) {
			disableCopyBatchMechanism();
		}
	}


	private void disableCopyBatchMechanism() {
		// No support for the Copy batch mechanism in Denodo
		String temp = "BATCHMECHANISM"; 
		// Only a value of Copy, in any case, is reset, and it becomes the empty string that
		// addDriverProperties lists as the first choice.
		if (this.connectionProperties.getString(temp).equalsIgnoreCase("Copy"))
			this.connectionProperties.setProperty(temp, "");
	}

	@Override
	public void close()
	throws SQLException
	{
        // Sends a Terminate ('X') message if a session was opened. The finally block closes
        // queryExecutor even when that send fails, and both null checks let close run on a
        // connection whose openConnection stopped early.
        try {
        if (pgStream != null) {
            pgStream.startMessageDefault('X');
            pgStream.claimInput();
        }
        } finally {
        if(queryExecutor != null)
        queryExecutor.close();     
        }
	}

	@Override
	protected void startTransaction()
	throws SQLException {

		// The first BEGIN goes out at once and parses the marker statement. Later ones only set
		// queryExecutor.deferredBegin, and executeDeferredBegin then binds and executes the
		// statement already parsed.
		if (beginSent)
			queryExecutor.deferredBegin = true; 
		else {
			executeProtocolCommand("BEGIN", beginMarker);
			beginSent = true;
		}
		    
		// When transactionErrorMode is 2, a savepoint named by savepointName is opened right after
		// the begin is sent or deferred.
		if (queryExecutor.transactionErrorMode == 2) {
	    	createSavepoint();
		}

	}

	@Override
	protected void endTransaction() 
	throws SQLException
	{
		// The first call parses END into the statement named by endMarker; later calls pass null,
		// so only Bind and Execute are sent.
		if (endSent)
			executeProtocolCommand(null, endMarker);
		else {
			executeProtocolCommand("END", endMarker);
			endSent = true;
		}
	}

    @Override
    protected void rollbackTransaction()
    throws SQLException {
    	
	    // isGreenplum connections send ROLLBACK as a simple query every time and never set
	    // rollbackSent; the others use the marker statement like commit and end.
	    if (isGreenplum) {
	        // Greenplum doesn't use the protocol method for sending rollback.
	    	executeSimpleQuery("ROLLBACK");
	    } else if (rollbackSent)
			executeProtocolCommand(null, rollbackMarker);
		else {
			executeProtocolCommand("ROLLBACK", rollbackMarker);
			rollbackSent = true;
		}
    }

    public void createSavepoint()
    throws SQLException {
		// savepointName is built into the parsed text only once, so changing savepointName after
		// the first call does not change what later calls execute.
		if (savepointSent)
		    executeProtocolCommand(null, savepointMarker);
		else {
			executeProtocolCommand("SAVEPOINT " + savepointName, savepointMarker);
			savepointSent = true;
		}
    }

    public void rollbackToSavepoint()
    throws SQLException {
		// Uses the current savepointName on every call, as a simple query. The builder's text is
		// turned into a String before executeSimpleQuery runs, so a later borrow cannot change it.
		StringBuilder sql = borrowStringBuilder();
		sql.append("ROLLBACK TO SAVEPOINT ");
		sql.append(savepointName);
		executeSimpleQuery(sql.toString());
    }

    @Override
    protected void commitTransaction()
    throws SQLException
    {
		// The same parse-once, then bind-and-execute scheme, under commitMarker.
		if (commitSent)
    		executeProtocolCommand(null, commitMarker);
		else {
			executeProtocolCommand("COMMIT", commitMarker);
			commitSent = true;
		}
    }

	@Override
	public MetaDataInfo createMetaData() throws SQLException {
		return new PostgresMetaData ();
	}

	@Override
	public DDBulkLoad createBulkLoadObject() 
		throws SQLException {
		return new BaseBulkLoad(jdbcConnection);
	}

	/**
	 * Creates the value handler for a driver type code.
	 */
	@Override
	public BinaryCodec createTypeHandler (int type, TypeInfo info)
	{
		BinaryCodec handler = null;

		// Maps driver type codes to value handlers, giving the sized ones info.getSize(); the
		// BufferedValue, ByteaValue and BitStreamValue codes are passed their own code. Any code
		// not listed leaves handler null and is handed to the superclass.
		switch (type) {
			case StreamDecodable.BIT_TYPE:	handler = new BitStringValue(this, info.getSize()); break;
			case StreamDecodable.BOOL_TYPE:	handler = new BooleanValue(this); break;
			case 153:	handler = new SmallIntValue(this, info.getSize()); break;
			case 154:	handler = new TextIntegerValue(this, info.getSize()); break;
			case StreamDecodable.TEXT_TYPE:	handler = new TextValue(this, info.getSize()); break;
			case 156:	handler = new NumericValue(this, info.getSize()); break;
			case 157:	handler = new DateValue(this, info.getSize()); break;
			case 158:	handler = new TimeValue(this, info.getSize()); break;
			case 159:	handler = new TimeTzValue(this, info.getSize()); break;
			case 160:	handler = new TimestampValue(this, info.getSize()); break;
			case 161:	handler = new TimestampTzValue(this, info.getSize()); break;
			case 162:	handler = new BufferedValue(this, 162); break;
			case 163:	handler = new BufferedValue(this, 163); break;
			case 164:	handler = new BufferedValue(this, 164); break;
			case 165:	handler = new BufferedValue(this, 165); break;
			case 166:	handler = new ByteaValue(this, 166); break;
			case 167:	handler = new BitStreamValue(this, 167); break;
			case 168:	handler = new CharValue(this, info.getSize()); break;
			case 169:	handler = new BinarySmallIntValue(this); break;
			case 170:	handler = new LengthPrefixedValue(this); break;
			case 171:	handler = new TypedValue(this); break;
			case 172:	handler = new RawBinaryValue(this); break;
			case 173:	handler = new BinaryRealValue(this); break;
			case 174:	handler = new BinaryDoubleValue(this); break;
		}
		
		return (null != handler) ? handler : super.createTypeHandler(type, info);
	}

	@Override
	protected int getTransactionIsolation() throws SQLException {
		// Always reports 2, the JDBC TRANSACTION_READ_COMMITTED value, whatever
		// setTransactionIsolation last sent.
		return 2;
	}

	@Override
	protected void setTransactionIsolation(int level) throws SQLException {
		StringBuilder sb = borrowStringBuilder();
		sb.append("SET TRANSACTION ISOLATION LEVEL ");
		// The level codes are the JDBC Connection constants 1, 2, 4 and 8. Any other value,
		// including 0 for TRANSACTION_NONE, throws 7004 with the level.
		switch (level) {
			case 1:
				sb.append("READ UNCOMMITTED");
				break;
			case 2:
				sb.append("READ COMMITTED");
				break;
			case 4:
				sb.append("REPEATABLE READ");
				break;
			case 8:
				sb.append("SERIALIZABLE");
				break;
			default:
				throw exceptions.createException(7004, new String[]{String.valueOf(level)});
		}
		executeSimpleQuery(sb.toString());
	}

	@Override
	public void applyProperties(Properties properties) 
	throws SQLException
	{
	}

	@Override
	public String getServerParameter(String parm) throws SQLException {
		return null;
	}

	@Override
	public void setAttribute(String name, Object value) throws SQLException {}

	@Override
	protected String escapeSqlString(String sql) 
	throws SQLException {
		// Returns the text unchanged, as escapeIdentifierString does; no quoting or escaping is
		// applied in either.
		return sql;
	}

	@Override
	protected String escapeIdentifierString(String sql) 
	throws SQLException {
		return sql;
	}

	@Override
	protected String[] getAdditionalTableTypes() {
		return null;
	}

	@Override
	protected boolean supportsStoredProcedureCall() {
		return false;
	}

	@Override
	public boolean supportsMultiStatements() {
		return true;
	}

	@Override
	protected String getCatalog()
	throws SQLException 
	{
		// databaseName is set during authenticate, to the given database or else the login used,
		// and is null before that.
		return databaseName;
	}

	@Override
	public Socket getSocket() {
		// Reads the socket field of queryExecutor, so the session must already exist from
		// openConnection.
		return queryExecutor.socket;
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	public boolean getEnablePrepareThreshold() {
		return enablePrepareThreshold;
	}

	public int getPrepareThreshold() {
		return prepareThreshold;
	}
	
	@Override
	public int getDriverFeatureLevel() {
		return 3;
	}
    
    @Override
	protected boolean isBatchSupported(int eType) {
    	return true;
    }
    
    @Override
	public void mergeConnectionProperties(BaseConnectionProperties pp, BaseConnectionProperties tp) throws SQLException {
    	super.mergeConnectionProperties(pp, tp);
    }
    
    @Override
	public void initializeConnection(BaseConnectionProperties pp, BaseConnection connection, BaseExceptions ex) throws SQLException {}
	
	@Override
	protected void releaseSavepoint(String name)
		throws SQLException {
		StringBuilder sb = borrowStringBuilder();
		sb.append ("RELEASE SAVEPOINT ");
		sb.append (name); // The responsibility to quote is the caller's
		executeSimpleQuery(sb.toString());
	}

	@Override
	protected void setNamedSavepoint(String name)
	throws SQLException 
	{
		StringBuilder sb = borrowStringBuilder();
		sb.append ("SAVEPOINT ");
		sb.append (name); // The responsibility to quote is the caller's
		executeSimpleQuery(sb.toString());
	}

	@Override
	protected void rollbackToNamedSavepoint(String name) 
	throws SQLException 
	{
		StringBuilder sb = borrowStringBuilder();
		sb.append ("ROLLBACK TO SAVEPOINT ");
		sb.append (name); // The responsibility to quote is the caller's
		executeSimpleQuery(sb.toString());
	}

	@Override
	protected void releaseSavepointAlias(String name)
		throws SQLException {
		releaseSavepoint(name);
	}

	/**
	 * Sends the SSL request code and reports whether the server accepted it.
	 */
	public boolean checkSslSupported() throws SQLException {
		boolean supported = false;
		// Writes the fixed request code as one int. The server's answer is a single byte, and only
		// 'S' counts as accepted.
		pgStream.startMessageDefault('\0').writeInt(80877103);
		if ((char) pgStream.claimInput().readByte() == 'S') {
			supported = true;
		}
		// releaseOwner is called in both outcomes, so openConnection can start its next message
		// whether it enables SSL or goes on without it.
		pgStream.releaseOwner();
		return supported;
	}

	@Override
	public boolean supportsTransactions() {
		return true;
	}

	@Override
	public boolean supportsSchemas() {
		return true;
	}

	@Override
	public boolean supportsSynonyms() {
		return false;
	}

	@Override
	public void reset() throws SQLException {}

	@Override
	protected String getCurrentUser() throws SQLException {
		// Builds a new String from the configured user chars on each call, so an empty login gives
		// an empty string even when authenticate substituted user.name.
		return new String(connectionProperties.getUser());
	}

	@Override
	public boolean supportsArrays() {
		return false;
	}

	@Override
	public boolean supportsRowIds() {
		return false;
	}

	@Override
	public boolean supportsGeneratedKeys() {
		return true;
	}

	@Override
	public boolean supportsLocators() {
		return false;
	}

	@Override
	public boolean supportsStructs() {
		return false;
	}

	@Override
	protected boolean supportsCatalogFunctions() {
		return true;
	}

	@Override
	protected boolean isSameIdentifier(String first, String second) throws SQLException {
		return false;
	}

	/**
	 * Runs a simple query and returns the first column of its result.
	 */
	private String queryFirstString(String sql) throws SQLException {
		// Simple query: a 'T' description sets up the column handlers and each 'D' row overwrites
		// their values, so the result is the first column of the last row. Other messages are
		// skipped until 'Z', and at least one 'T' must arrive because columns starts as null.
		pgStream.startMessageDefault('Q').writeString(sql);
		pgStream.claimInput();
		byte messageType = pgStream.readMessage();
		ColumnDescriptor[] columns = null;
		for (; messageType != 'Z'; messageType = pgStream.readMessage()) {
			if (messageType == 'T') {
				columns = pgStream.readColumnInfos(this, false);
			} else if (messageType == 'D') {
				pgStream.readColumnValues(columns);
			} else {
				pgStream.skipMessageBody();
			}
		}
		pgStream.finishCompletion();
		return columns[0].resultValue.getString(-1, exceptions);
	}

	private void setClientEncoding(String encoding) throws SQLException {
		// The encoding name is inserted into the SQL text as given, between single quotes.
		pgStream.startMessageDefault('Q').writeString("SET CLIENT_ENCODING TO '" + encoding + "'");
		pgStream.claimInput();
		byte messageType = pgStream.readMessage();
		// Expects CommandComplete and at most one ParameterStatus, in either order (the server
		// may report the new setting after CommandComplete), then ReadyForQuery.
		if (messageType == 'C') {
			pgStream.parseUpdateCount();
			messageType = pgStream.readMessage();
		}
		if (messageType == 'S') {
			// A client_encoding report that differs from the requested name throws 6001; a report
			// of any other parameter is skipped.
			if (0 == pgStream.matchString(parameterNames)) {
				if (!pgStream.readString().equals(encoding)) {
					throw exceptions.createException(6001, new String[] {"Returned client_encoding does not match specified client_encoding"});
				}
			} else {
				pgStream.skipString();
			}
			messageType = pgStream.readMessage();
		}
		if (messageType == 'C') {
			pgStream.parseUpdateCount();
			messageType = pgStream.readMessage();
		}
		// finishCompletion runs only if the reply reaches 'Z' at this point.
		if (messageType == 'Z') {
			pgStream.finishCompletion();
		}
	}

	public void executeSimpleQuery(String sql) throws SQLException {
		// Reads replies until ReadyForQuery: CommandComplete goes to parseUpdateCount, 'E' and 'N'
		// are neither parsed nor skipped here, and every other body is skipped. Nothing is
		// returned to the caller.
		pgStream.startMessageDefault('Q').writeString(sql);
		pgStream.claimInput();
		for (byte messageType = pgStream.readMessage(); messageType != 'Z'; messageType = pgStream.readMessage()) {
			if (messageType == 'C') {
				pgStream.parseUpdateCount();
			} else if (messageType != 'E' && messageType != 'N') {
				pgStream.skipMessageBody();
			}
		}
		pgStream.finishCompletion();
	}

	/**
	 * Executes a transaction command through a prepared statement named by its marker.
	 * The statement is parsed only when sql is given; later calls only bind and execute it.
	 */
	protected void executeProtocolCommand(String sql, char marker) throws SQLException {
		com.ibm.fluidquery.postgresql.jdbc.postcore.wire.MessageSender msg;
		// With sql, a Parse message names the statement by the marker byte plus a null and
		// declares zero parameter types, and Bind follows in the same batch. Without sql, the
		// statement parsed earlier under that marker is reused, which is why the *Sent flags pass
		// sql only on the first use.
		if (sql == null) {
			msg = pgStream.startMessageDefault('B');
		} else {
			msg = pgStream.startMessageDefault('P');
			msg.writeByte((byte) marker);
			msg.writeNullByte();
			msg.writeString(sql);
			msg.writeZeroShort();
			msg.nextMessage('B');
		}
		// Bind: an empty portal name, the marker statement, then three zero counts for parameter
		// formats, parameters and result formats.
		msg.writeNullByte();
		msg.writeByte((byte) marker);
		msg.writeNullByte();
		msg.writeZeroShort();
		msg.writeZeroShort();
		msg.writeZeroShort();
		// Execute on the unnamed portal with a row limit of 0, which the protocol treats as no
		// limit, then Sync so that the server answers with ReadyForQuery.
		msg.nextMessage('E');
		msg.writeNullByte();
		msg.writeInt(0);
		msg.nextMessage('S');
		pgStream.claimInput();
		// Reads to 'Z', handing CommandComplete to parseUpdateCount and passing every other
		// message type to skipMessageBody.
		for (byte messageType = pgStream.readMessage(); messageType != 'Z'; messageType = pgStream.readMessage()) {
			if (messageType == 'C') {
				pgStream.parseUpdateCount();
			} else {
				pgStream.skipMessageBody();
			}
		}
		pgStream.finishCompletion();
	}

	/**
	 * Sends the BEGIN that startTransaction deferred; the wire session calls it before the next
	 * statement.
	 */
	public void executeDeferredBegin() throws SQLException {
		// Passes null, so it depends on startTransaction having parsed BEGIN earlier;
		// deferredBegin is set only after that has happened.
		executeProtocolCommand(null, beginMarker);
	}

	public int nextUniqueId() {
		// Returns 1 on the first call, then 2, 3 and so on. The counter belongs to this connection
		// and wraps to negative values after Integer.MAX_VALUE.
		return idCounter++;
	}

	/**
	 * Returns subPrecision when it is set; otherwise the type length less
	 * its four byte header, or 0 when the length is -1.
	 * @param typeLength
	 * @return
	 */
	private int resolveTypeModifier (int subPrecision, int typeLength) {
		int returnedValue;

		// Examples: (-1, 14) gives 10, (-1, -1) gives 0 and (5, 14) gives 5. A typeLength below 4,
		// other than -1, gives a negative result.
		if (subPrecision < 0) { 
			returnedValue = 0;
			
			if (typeLength != -1) {
				returnedValue = typeLength - 4;
			}
		}
		else {
			returnedValue = subPrecision;
		}
		
		return returnedValue;
	}

	/**
	 * @param oid
	 * @return 1 for int2, int4, int8, float4, float8 and bytea, else 0
	 */
	public static byte isNumericOid(int oid) {
		// The oids 21, 23, 20, 700, 701 and 17 are exactly the cases of fillTypeInfoByOid that get
		// a separate binary handler when callerFlag is 1.
		if (oid != 21 && oid != 23 && oid != 20 && oid != 700 && oid != 701 && oid != 17) {
			return 0;
		}
		return 1;
	}

	/**
	 * Per-connection fieldInfo sharing allows one single instance of fieldInfo reused across calls to allocate less temporary garbage.
	 * @param typeCode 
	 * @param typeName 
	 * @param precision 
	 * @param scale 
	 * @param notNull 
	 * @param caller 
	 * @return 
	 */
	public ColumnInfo fillFieldInfo(int typeCode, String typeName, int precision, int scale, boolean nullable, int caller) {
		// Writes into the fieldInfo object that this connection shares and returns it, so each
		// call overwrites the previous result. A caller must copy what it needs before the next
		// fill, and fields not set here keep their values from the last fill.
		fieldInfo.typeCode = typeCode;
		fieldInfo.typeName = typeName;
		fieldInfo.precision = precision;
		fieldInfo.scale = scale;
		// caller 2 keeps the given precision and scale and maps nullable to the DatabaseMetaData
		// constants; a caller other than 2 or 6 leaves nullable as it was.
		if (caller == 2) {
			fieldInfo.nullable = (nullable) ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
		}
		else if (caller == 6) {
			// caller 6 replaces precision and scale with fixed values per type: DECIMAL becomes
			// 31,16, TIMESTAMP 29,9 and VARCHAR takes maxVarcharSize, while any unlisted type gets
			// 0,0.
			switch (typeCode) {
				case Types.BIGINT:
					fieldInfo.precision = 19;
					break;
				case Types.DECIMAL:
					fieldInfo.precision = 31;
					fieldInfo.scale = 16;
					break;
				case Types.INTEGER:
					fieldInfo.precision = 10;
					break;
				case Types.FLOAT:
					fieldInfo.precision = 7;
					break;
				case Types.DOUBLE:
					fieldInfo.precision = 15;
					break;
				case Types.VARCHAR:
					fieldInfo.precision = maxVarcharSize;
					break;
				case Types.BOOLEAN:
					fieldInfo.precision = 1;
					break;
				case Types.DATE:
					fieldInfo.precision = 10;
					break;
				case Types.TIMESTAMP:
					fieldInfo.precision = 29;
					fieldInfo.scale = 9;
					break;
				case Types.BLOB:
                    fieldInfo.precision = Integer.MAX_VALUE;
					break;
				case Types.TIMESTAMP_WITH_TIMEZONE:
					fieldInfo.precision = 23;
					fieldInfo.scale = 3;
					break;
				default:
					fieldInfo.precision = 0;
					fieldInfo.scale = 0;
					break;
			}
			
			fieldInfo.nullable = (nullable) ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
		}

		return fieldInfo;
	}

	/**
	 * Per-connection fieldInfo sharing allows one single instance of fieldInfo reused across calls to allocate less temporary garbage.
	 * @param fieldOid
	 * @param atttypmod
	 * @param typeLength
	 * @param nullable
	 * @return
	 */
	public ColumnInfo fillTypeInfoByOid(int fieldOid, int atttypmod, int typeLength, int nullable, int callerFlag) {
		// Shares fieldInfo with fillFieldInfo, so a result is valid only until the next call of
		// either method. encoding, nullable, displaySize and caseSensitive are reset on every
		// call; the other fields are set only by the branch taken.
		fieldInfo.encoding = queryExecutor.getEncoding();
		fieldInfo.nullable = nullable;
		fieldInfo.displaySize = 4;
		fieldInfo.caseSensitive = false;

        // callerFlag controls handler creation. For most oids -1 leaves resultValue as it was from
        // the previous call, and for int2, int4, int8, float4, float8 and bytea 1 picks a binary
        // handler, 0 a text one and any other value none. The geometric, network, range, json,
        // interval, uuid and non-CITEXT custom branches create a handler whatever the flag.
        switch (fieldOid) {
            case 16: // bool
                fieldInfo.typeCode = Types.BOOLEAN;
                fieldInfo.radix = 1; 
           	 	fieldInfo.precision = 1; 
           	 	fieldInfo.signed = false;
           	 	fieldInfo.scale = 0;
                fieldInfo.typeName = "BOOLEAN";
            	if (callerFlag != -1) {
					fieldInfo.resultValue = new BooleanValue(this);                 	
            	}
                break;
            case 17: // bytea
            	fieldInfo.typeCode = Types.LONGVARBINARY;
                fieldInfo.radix = Integer.MAX_VALUE;
           	 	fieldInfo.precision = Integer.MAX_VALUE; 
           	 	fieldInfo.scale = 0;
           	 	fieldInfo.typeName = "BYTEA";
           	 	fieldInfo.signed = false;
            	if (callerFlag == 1) {
					fieldInfo.resultValue = new RawBinaryValue(this);              		
            	}
            	else if (callerFlag == 0) {
					fieldInfo.resultValue = new ByteaValue(this, 166);              		
            	}
                break;
            case 19: // name
            	fieldInfo.typeCode = Types.CHAR;
                // The name length comes from resolveTypeModifier, and the CharValue size is that
                // length times maxBytesPerChar; for example, 63 chars at 4 bytes per char gives
                // 252.
                fieldInfo.radix = fieldInfo.precision = resolveTypeModifier(atttypmod, typeLength);
           	 	fieldInfo.scale = 0; 
                fieldInfo.signed = false;
                fieldInfo.typeName = "NAME";
            	if (callerFlag != -1) {
            		fieldInfo.resultValue = new CharValue(this, fieldInfo.precision * queryExecutor.maxBytesPerChar);
            	}
                break;
            case 20: // int8
                fieldInfo.typeCode = Types.BIGINT;
                fieldInfo.radix = 20; 
           	 	fieldInfo.precision = 19; 
           	 	fieldInfo.scale = 0;
                fieldInfo.typeName = "BIGINT";
                fieldInfo.signed = true;
            	if (callerFlag == 1) {
					fieldInfo.resultValue = new TypedValue(this);              		
            	}
            	else if (callerFlag == 0) {
					fieldInfo.resultValue = new TextValue(this, fieldInfo.precision);
            	}
                break;
            case 21: // int2
                fieldInfo.typeCode = Types.SMALLINT;
                fieldInfo.radix = 6;
                fieldInfo.precision = 5; 
                fieldInfo.scale = 0;
                fieldInfo.typeName = "SMALLINT";
                fieldInfo.signed = true;
            	if (callerFlag == 1) {
					fieldInfo.resultValue = new BinarySmallIntValue(this);              		
            	}
            	else if (callerFlag == 0) {
					fieldInfo.resultValue = new SmallIntValue(this, fieldInfo.precision);
            	}
                break;
            case 23: // int4
                fieldInfo.typeCode = Types.INTEGER;
                fieldInfo.radix = 11; 
           	 	fieldInfo.precision = 10; 
           	 	fieldInfo.scale = 0;
                fieldInfo.typeName = "INTEGER";
                fieldInfo.signed = true;
            	if (callerFlag == 1) {
					fieldInfo.resultValue = new LengthPrefixedValue(this);              		
            	}
            	else if (callerFlag == 0) {
					fieldInfo.resultValue = new TextIntegerValue(this, fieldInfo.precision);
            	}
                break;
            case 25: // text
            	fieldInfo.typeCode = Types.LONGVARCHAR;
                fieldInfo.radix = maxLongVarcharSize;
           	 	fieldInfo.precision = maxLongVarcharSize; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "TEXT";
                fieldInfo.signed = false;
            	if (callerFlag != -1) {
					fieldInfo.resultValue = new BufferedValue(this, 164);              		
            	}
                break;
            case 114: case 3802: // json, jsonb
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = Integer.MAX_VALUE;
           	 	fieldInfo.precision = Integer.MAX_VALUE; 
           	 	fieldInfo.scale = 0; 
           	 	fieldInfo.typeName = (fieldOid == 114)? "JSON" : "JSONB";
                fieldInfo.caseSensitive = true;
                fieldInfo.signed = false;
				// json and jsonb always get a handler and are capped at maxVarcharSize after it is
				// created, so with the default they report precision 10485760 instead of
				// Integer.MAX_VALUE.
				fieldInfo.resultValue = new BufferedValue(this, 163);              		

            	if (fieldInfo.radix > maxVarcharSize) 
            		fieldInfo.radix = fieldInfo.precision = maxVarcharSize;

				break;
            case 142: // xml
            	fieldInfo.typeCode = Types.SQLXML;
                fieldInfo.radix = 10485760;
           	 	fieldInfo.precision = 10485760;
           	 	fieldInfo.scale = 0; 
           	 	fieldInfo.typeName = "XML";
           	 	fieldInfo.displaySize = 1;
           	 	fieldInfo.signed = false;
            	if (callerFlag != -1) {
					fieldInfo.resultValue = new BufferedValue(this, 165);              		
            	}
                break;
            // The text-form types from here on report fixed VARCHAR sizes and pass the constant
            // 163 to CharValue, unlike name, bpchar, varchar and uuid, which pass precision times
            // maxBytesPerChar.
            case 600:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 64; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = pointType;
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 601:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 128; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = lsegType;
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 602:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = maxVarcharSize; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = pathType;
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 603:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 128; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = boxType;
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 604:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = maxVarcharSize; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = polygonType;
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 628:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = maxVarcharSize; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = lineType;
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 650:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.typeName = "CIDR";
                fieldInfo.radix = fieldInfo.precision = 128; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		

            	if (fieldInfo.radix > maxVarcharSize) 
            		fieldInfo.radix = fieldInfo.precision = maxVarcharSize;
            	
                break;
            case 700: // float4
                fieldInfo.typeCode = Types.REAL;
                fieldInfo.radix = 13;
           	 	fieldInfo.precision = 7; 
           	 	fieldInfo.scale = 0;
           	 	fieldInfo.typeName = "REAL";
           	 	fieldInfo.signed = true;
            	if (callerFlag == 1) {
					fieldInfo.resultValue = new BinaryRealValue(this);              		
            	}
            	else if (callerFlag == 0) {
					fieldInfo.resultValue = new NumericValue(this, fieldInfo.precision);              		
            	}
                break;
            case 701: // float8
                fieldInfo.typeCode = Types.DOUBLE;
                fieldInfo.radix = 22;
           	 	fieldInfo.precision = 15; 
           	 	fieldInfo.scale = 0;
           	 	fieldInfo.typeName = "DOUBLE PRECISION";
           	 	fieldInfo.signed = true;
            	if (callerFlag == 1) {
					fieldInfo.resultValue = new BinaryDoubleValue(this);              		
            	}
            	else if (callerFlag == 0) {
					fieldInfo.resultValue = new NumericValue(this, fieldInfo.precision);              		
            	}
                break;
            case 718:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.precision = 96;
                fieldInfo.radix = fieldInfo.precision;
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = circleType;
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 774:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.typeName = "MACADDR8";
                fieldInfo.radix = fieldInfo.precision = 23; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 790:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.typeName = "MONEY";
                fieldInfo.radix = fieldInfo.precision = 27; 
                fieldInfo.scale = 2;
                fieldInfo.signed = true;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 829:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.typeName = "MACADDR";
                fieldInfo.radix = fieldInfo.precision = 17; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 869:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.typeName = "INET";
                fieldInfo.radix = fieldInfo.precision = 128; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		

            	if (fieldInfo.radix > maxVarcharSize) 
            		fieldInfo.radix = fieldInfo.precision = maxVarcharSize;

                break;
            case 1042: // bpchar
            	fieldInfo.typeCode = Types.CHAR;
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "CHARACTER";
                fieldInfo.signed = false;
                
            	// bpchar: a positive resolved length is used as it is, otherwise 64000 when
            	// isYellowbrick is set or 10485760. Up to charStorageThreshold (default 32768)
            	// chars a CharValue sized precision times maxBytesPerChar is used, beyond that a
            	// BufferedValue, so an unbounded column gets 10485760 and a BufferedValue.
            	int charTypeLength = resolveTypeModifier(atttypmod, typeLength);
            	
            	if (0 < charTypeLength) {
            		fieldInfo.radix = fieldInfo.precision = charTypeLength;
               	}
            	else {
            		fieldInfo.radix = fieldInfo.precision = isYellowbrick? maxEdbCharLength : 10485760;
            	}

               	if (callerFlag != -1) {
               		if (fieldInfo.precision <= charStorageThreshold)
               			fieldInfo.resultValue = new CharValue(this, fieldInfo.precision * queryExecutor.maxBytesPerChar);
               		else {
               			// Reading from file in large blocks.
               	    	fieldInfo.resultValue = new BufferedValue(this, 162);            	
               		}
                }

                break;
            case 1043: // varchar
            	fieldInfo.scale = 0; 
                fieldInfo.typeName = "CHARACTER VARYING";
                fieldInfo.signed = false;

                // varchar: the length rule is the same as for bpchar. The type code and the
                // handler both switch at m_varcharClobThreshold, so a length of 40000 with the
                // default 32768 gives LONGVARCHAR and a BufferedValue.
                int varcharLen = resolveTypeModifier(atttypmod, typeLength);

            	if (0 < varcharLen) {
            		fieldInfo.radix = fieldInfo.precision = varcharLen;
               	}
            	else {
            		fieldInfo.radix = fieldInfo.precision = isYellowbrick? maxEdbCharLength : 10485760;
            	}

            	if (fieldInfo.precision <= m_varcharClobThreshold) {
            		fieldInfo.typeCode = Types.VARCHAR;
            	}
                else {
            		fieldInfo.typeCode = Types.LONGVARCHAR;
                }

            	if (callerFlag != -1) {
                    if (fieldInfo.precision <= m_varcharClobThreshold)
                		fieldInfo.resultValue = new CharValue(this, fieldInfo.precision * queryExecutor.maxBytesPerChar);
                    else
                    	fieldInfo.resultValue = new BufferedValue(this, 163);              		
            	}

            	// The maxVarcharSize cap is applied after the handler is chosen, so it changes the
            	// reported size but not the handler choice.
            	if (fieldInfo.radix > maxVarcharSize) 
            		fieldInfo.radix = fieldInfo.precision = maxVarcharSize;

                break;
            case 1082: // date
                fieldInfo.typeCode = Types.DATE;
                fieldInfo.radix = 10;
           	 	fieldInfo.precision = 10; 
           	 	fieldInfo.scale = 0;
                fieldInfo.typeName = "DATE";
                fieldInfo.signed = false;
            	if (callerFlag != -1) {
					fieldInfo.resultValue = new DateValue(this, fieldInfo.precision);              	
            	}
                break;
            case 1083: // time
            	fieldInfo.signed = false;
                fieldInfo.typeName = "TIME";

                // time: scale is the typeLength, or 6 when it is -1. Precision is 8 + scale as
                // TIME or 19 + scale as TIMESTAMP, plus 1 for the point when scale > 0, so
                // typeLength -1 with fetchTwfsAsTime false gives scale 6 and precision 26.
                if (typeLength == -1) {
                	fieldInfo.scale = 6;
                }
                else {
                	fieldInfo.scale = typeLength;
				}

                if (fetchTwfsAsTime) {
					fieldInfo.typeCode = Types.TIME;
	               	fieldInfo.precision = 8 + fieldInfo.scale; 
            	} else {
            		fieldInfo.typeCode = Types.TIMESTAMP;
	               	fieldInfo.precision = 19 + fieldInfo.scale; 
            	}

            	if (fieldInfo.scale > 0)  
            		fieldInfo.precision++; // Make room for decimal point

               	fieldInfo.radix = fieldInfo.precision;
               	    
                if (callerFlag != -1) {
					fieldInfo.resultValue = new TimeValue(this, fieldInfo.precision);              
            	}
                break;
            case 1114: // timestamp
            	fieldInfo.typeCode = Types.TIMESTAMP;

            	fieldInfo.typeName = "TIMESTAMP";

                // timestamp: typeLength is taken as the scale. 0 gives precision 19, -1 becomes
                // scale 6 and precision 26, and 3 gives 23.
                fieldInfo.scale = typeLength;
                fieldInfo.signed = false;
                if (0 == fieldInfo.scale) {
	               	fieldInfo.radix = fieldInfo.precision = 19; 
                }
                else {
                	if (fieldInfo.scale == -1) fieldInfo.scale = 6;

                	// Always one for the separator
	               	fieldInfo.radix = fieldInfo.precision = 20 + fieldInfo.scale;
                }

                if (callerFlag != -1) {
					fieldInfo.resultValue = new TimestampValue(this, fieldInfo.precision);              	
            	}
                break;
            case 1184: // timestamptz
            	fieldInfo.typeCode = Types.TIMESTAMP;
            	fieldInfo.typeName = "TIMESTAMP WITH TIME ZONE";
            	fieldInfo.signed = false;

                // timestamptz follows the same rule with a base of 25: a scale of 0 gives 25, and
                // -1 gives scale 6 and precision 32.
                fieldInfo.scale = typeLength;

                if (0 == fieldInfo.scale) {
	               	fieldInfo.radix = fieldInfo.precision = 25; 
                }
                else {
                	if (fieldInfo.scale == -1) fieldInfo.scale = 6;

                	// Always one for the separator
	               	fieldInfo.radix = fieldInfo.precision = 26 + fieldInfo.scale;
                }

                if (callerFlag != -1) {
					fieldInfo.resultValue = new TimestampTzValue(this, fieldInfo.precision);              	
            	}
                break;
            case 1186:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.precision = 64; 
                fieldInfo.radix = fieldInfo.precision;
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "INTERVAL";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 1266: // timetz
            	fieldInfo.signed = false;
            	fieldInfo.typeName = "TIME WITH TIME ZONE";

                // timetz mirrors time with bases 14 for TIME and 25 for TIMESTAMP, so typeLength
                // -1 gives precision 21 or 32.
                if (typeLength == -1) {
                	fieldInfo.scale = 6;
				}
                else {
                	fieldInfo.scale = typeLength;
				}

                if (fetchTwfsAsTime) {
					fieldInfo.typeCode = Types.TIME;
	               	fieldInfo.precision = 14 + fieldInfo.scale; 
            	} else {
            		fieldInfo.typeCode = Types.TIMESTAMP;
	               	fieldInfo.precision = 25 + fieldInfo.scale; 
            	}
            	
            	if (fieldInfo.scale > 0)  
            		fieldInfo.precision++; // Make room for decimal point
            		
               	fieldInfo.radix = fieldInfo.precision;

                if (callerFlag != -1) {
					fieldInfo.resultValue = new TimeTzValue(this, fieldInfo.precision);              
            	}
                break;
            case 1560: // bit
            	// bit: the size comes from atttypmod, else typeLength, else 0. Exactly 1 bit is
            	// Types.BIT and any other size, 0 included, is BINARY; sizes up to
            	// binaryStorageThreshold use BitStringValue and larger ones BitStreamValue.
            	if (atttypmod != -1) {
            		fieldInfo.radix = atttypmod;
            		fieldInfo.precision = atttypmod;
            	} else if (typeLength != -1) {
            		fieldInfo.radix = typeLength;
            		fieldInfo.precision = typeLength;
            	} else {
            		fieldInfo.radix = 0;
            		fieldInfo.precision = 0;
            	}
            	fieldInfo.signed = false;
            	fieldInfo.scale = 0;
            	if (fieldInfo.precision == 1) {
            		fieldInfo.typeCode = Types.BIT;
            	} else {
            		fieldInfo.typeCode = Types.BINARY;
            	}
            	fieldInfo.typeName = "BIT";
            	if (callerFlag != -1) {
            		if (fieldInfo.precision <= binaryStorageThreshold)
            			fieldInfo.resultValue = new BitStringValue(this, fieldInfo.precision);
            		else
            			fieldInfo.resultValue = new BitStreamValue(this, 167);
            	}
            	break;
            case 1562: // varbit
            	if (atttypmod != -1) {
            		fieldInfo.radix = atttypmod;
            		fieldInfo.precision = atttypmod;
            	} else if (typeLength != -1) {
            		fieldInfo.radix = typeLength;
            		fieldInfo.precision = typeLength;
            	} else {
            		// varbit with neither a modifier nor a length defaults to 83886080, which
            		// exceeds the default binaryStorageThreshold of 32768 and so gets a
            		// BitStreamValue.
            		fieldInfo.radix = 83886080;
            		fieldInfo.precision = 83886080;
            	}
            	fieldInfo.signed = false;
            	fieldInfo.scale = 0;
            	fieldInfo.typeCode = Types.VARBINARY;
            	fieldInfo.typeName = "BIT VARYING";
            	if (callerFlag != -1) {
            		if (fieldInfo.precision <= binaryStorageThreshold)
            			fieldInfo.resultValue = new BitStringValue(this, fieldInfo.precision);
            		else
            			fieldInfo.resultValue = new BitStreamValue(this, 167);
            	}
            	break;
            case 1700: // numeric
            	fieldInfo.typeCode = Types.NUMERIC;

            	// numeric: typeLength packs the precision in its upper 16 bits and the scale plus
            	// 4 in its lower 16. For example, (10 << 16) | 6 = 655366 gives precision 10,
            	// scale 2 and radix 12 (precision + 1, plus 1 when scale > 0). With typeLength -1
            	// both halves are 65535, clamped to 1000 and 998 by default (38 and 37 when
            	// isYellowbrick is set), giving radix 1002.
            	fieldInfo.precision = (typeLength >> 16) & (0xffff);
            	if (fieldInfo.precision > maxNumericPrecision)
            		fieldInfo.precision =  isYellowbrick? edbMaxNumericPrecision : maxNumericPrecision; // Bring it in line with any set precision
           	 	
            	fieldInfo.scale = (typeLength & (0xffff)) - 4; // Discount the 4-byte overhead
            	if (fieldInfo.scale > maxNumericScale)
            		fieldInfo.scale = isYellowbrick ? edbMaxNumericScale : maxNumericScale; // Bring it in line with the set scale.

                fieldInfo.radix = fieldInfo.precision + 1;
                    
                if (fieldInfo.scale > 0) 
                	fieldInfo.radix++; 
                	
           	 	fieldInfo.signed = true;
                fieldInfo.typeName = "NUMERIC";
            	if (callerFlag != -1) {
					fieldInfo.resultValue = new NumericValue(this, fieldInfo.precision);              		
            	}
                break;
            case 2950: // uuid
				fieldInfo.typeCode = Types.VARCHAR;

                fieldInfo.radix = 36;
           	 	fieldInfo.precision = 36; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "UUID";
                fieldInfo.signed = false;

				// uuid always gets a CharValue of 36 times maxBytesPerChar, and it is capped at
				// maxVarcharSize only if that was set below 36.
				fieldInfo.resultValue = new CharValue(this, fieldInfo.precision * queryExecutor.maxBytesPerChar);

            	if (fieldInfo.radix > maxVarcharSize) 
            		fieldInfo.radix = fieldInfo.precision = maxVarcharSize;
            	
            	break;
            case 2970:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = maxVarcharSize; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "TXID_SNAPSHOT";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 3220:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 17; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "PG_LSN";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
			case 3904:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 38; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "INT4RANGE";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 3906:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 1350; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "NUMRANGE";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 3908:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 57; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "TSRANGE";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 3910:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 65; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "TSTZRANGE";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 3912:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 25; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "DATERANGE";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            case 3926:
                fieldInfo.typeCode = Types.VARCHAR;
                fieldInfo.radix = fieldInfo.precision = 56; 
           	 	fieldInfo.scale = 0; 
                fieldInfo.typeName = "INT8RANGE";
                fieldInfo.signed = false;
				fieldInfo.resultValue = new CharValue(this, 163);              		
                break;
            default:
            	// REFCURSOR (1790) and output parameter (2278) oids only get a name here and then
            	// fall through to the generic VARCHAR sizing below.
            	if (fieldOid == 1790) {
            		fieldInfo.typeName = "REFCURSOR";
            	}
            	else if (fieldOid == 2278) {
            		fieldInfo.typeName = "OUTPUT PARAM";
            	}
            	else {
	            	// Names come from oidTypeNames as loadCustomTypes stored them, in uppercase.
	            	// Only a type named citext matches citextType and is treated like text; any
	            	// other loaded name becomes a VARCHAR of maxVarcharSize.
	            	String customTypeName = oidTypeNames.get(fieldOid);
	    			if (customTypeName != null && customTypeName.equals(citextType)) {
	                    fieldInfo.typeCode = Types.LONGVARCHAR;
	                    fieldInfo.radix = maxLongVarcharSize;
	               	 	fieldInfo.precision = maxLongVarcharSize; 
	               	 	fieldInfo.scale = 0; 
	                    fieldInfo.typeName = citextType;
	                    fieldInfo.signed = false;
	                	if (callerFlag != -1) {
	    					fieldInfo.resultValue = new BufferedValue(this, 164);              		
	                	}
	                	break;
	    			}
	            	if (customTypeName != null) {
	            		// Custom data type
	            		fieldInfo.typeCode = Types.VARCHAR;
						fieldInfo.radix = maxVarcharSize;
						fieldInfo.precision = maxVarcharSize;
						fieldInfo.scale = 0;
						fieldInfo.typeName = customTypeName;
						fieldInfo.signed = false;
						fieldInfo.resultValue = new CharValue(this, 163);
	                	break;
	    			}
	            	// Oids missing from oidTypeNames, including every custom type when
	            	// loadCustomTypes did not run, are reported as UNKNOWN.
	            	fieldInfo.typeName = "UNKNOWN";
            	}

				fieldInfo.typeCode = Types.VARCHAR;
				fieldInfo.signed = false;
                // The generic size is resolveTypeModifier times maxBytesPerChar: (-1, 36) with 2
                // bytes per char gives 64, and when both inputs are -1 the size is 0.
                fieldInfo.radix = fieldInfo.precision = resolveTypeModifier(atttypmod, typeLength) * queryExecutor.maxBytesPerChar;

            	if (callerFlag != -1) {
					fieldInfo.resultValue = new CharValue(this, fieldInfo.precision);              		
            	}
            	break;
        }         

        return fieldInfo;
    }

    /**
     * Convert Java SQL types to Postgres type oids.
     */
    public static int sqlTypeToOid(int tid, boolean binaryAssumed) {
        // Chooses a PostgreSQL oid for a java.sql.Types code. Binary types give bytea (17) only
        // when binaryAssumed is true and 0 otherwise, and BLOB gives 17 or bpchar (1042); TINYINT
        // maps to int2, and FLOAT and REAL both map to float4.
        switch (tid) {
            case Types.BIT:
                return 1560;
            case Types.TINYINT:
            case Types.SMALLINT:
                return 21;
            case Types.BIGINT:
                return 20;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
                return (binaryAssumed ? 17 : 0);
            case Types.LONGVARCHAR:
                return 25;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 1700;
            case Types.INTEGER:
                return 23;
            case Types.FLOAT:
            case Types.REAL:
                return 700;
            case Types.DOUBLE:
                return 701;
            case Types.VARCHAR:
                return 1043;
            case Types.BOOLEAN:
                return 16;
            case Types.DATE:
                return 1082;
            case Types.TIME:
                return 1083;
            case Types.TIMESTAMP:
                return 1114;
            case Types.BLOB:
                return (binaryAssumed ? 17 : 1042);
            case Types.SQLXML:
                return 142;
            default:
                // Any other type code, CHAR included, maps to bpchar (1042).
                return 1042;
        }
    }
    
	/**
	 * Returns the feature flag array for this server.
	 */
	@Override
	public int[] getFeatureFlags()
	throws SQLException
	{
		// lesserHawq is true when parseServerVersion named the product after the four-letter
		// marker. It lowers slot 1 from 7 to 3 and drops bit 32768 from slot 13, leaving every
		// other slot unchanged.
		boolean lesserHawq = serverProduct.equals("HAWQ");
		
        // Every slot from 0 to 29 gets an explicit value, with slots 23 to 27 assigned out of
        // order.
        int[] fa = new int[30];
        fa[0] = 2;
        fa[1] = lesserHawq ? 3 : 7;
        fa[2] = 3;
        fa[3] = 13855;
        fa[4] = 1;
        fa[5] = 1;
        fa[6] = 7;
        fa[7] = 5;
        fa[8] = 7;
        fa[9] = 0;
        fa[10] = 0;
        fa[11] = 1;
        fa[12] = 4225;
        fa[13] = 7 | (lesserHawq ? 0 : 32768);
        fa[14] = 65705;
        fa[15] = 7664;
        fa[16] = 63;
        fa[17] = 16263;
        fa[18] = 1022;
        fa[19] = 30192;
        fa[20] = 3;
        fa[21] = 15;
        fa[22] = 0;
        fa[25] = 63;
        fa[27] = 63;
        fa[24] = 63;
        fa[23] = 63;
        fa[26] = 0;
        fa[28] = 1;
        fa[29] = 2;
        if (30 != fa.length) {
        	throw exceptions.createInternalException(6195);
        }
    	return fa;
	}


	/**
	 * Redshift connections reject the authenticationMethod property.
	 * 
	 * @throws SQLException
	 * 		If the authenticationMethod property is set on a Redshift connection.
	 */
	private void checkAuthenticationMethod () 
		throws SQLException 
	{
		// Does nothing unless isRedshift is set. In that case any non-null authenticationMethod
		// value throws 7011 with that value.
		if (!isRedshift) 
			return;
		
		String[] propertyKeys = new String[]{
			"authenticationMethod"
		};
		String propertyValue;
		
		for (int i = 0; i < propertyKeys.length; ++i) {
			propertyValue = connectionProperties.getString("authenticationMethod");
			if (null != propertyValue) {
				String[] messageValues = new String[]{
					propertyValue
				};
			    throw exceptions.createException(7011, messageValues);
			}
		}
	}

	/**
	 * Load custom data type names from server
	 */
	private void loadCustomTypes() {
		// Selects the oid and name of types named citext, or with typtype 'e' (enum types), in the
		// current schema, public or pg_catalog. The query runs through jdbcConnection's own
		// statements, so it needs the connection set up; readServerSettings calls it near its end.
		final String loadCustomTypes = "SELECT t.oid,"
							+ "t.typname "
						 + "FROM pg_catalog.pg_type t "
						 + "JOIN pg_catalog.pg_namespace n ON t.typnamespace = n.oid "
						 + "where (t.typname = 'citext' or t.typtype = 'e') "
						 + "and (n.nspname = (select current_schema()) "
						 + "or n.nspname = 'public' " 
						 + "or n.nspname = 'pg_catalog')";
		
		BaseResultSet rs = null;
		BaseStatement2 stmt = null;
		try {
			stmt = (BaseStatement2) this.jdbcConnection.createStatement();
			rs = (BaseResultSet) stmt.executeQuery(loadCustomTypes);
			while (rs.next()) {
				int oid = rs.getInt(1);
				// Rows with an oid of 0 or less are skipped. Names are uppercased, so citext is
				// stored as CITEXT and matches citextType, and a repeated oid overwrites the
				// earlier name.
				if (oid > 0) {
					String name = rs.getString(2);

					// Always uppercase the custom type names
					if (null != name)
						name = name.toUpperCase();
					oidTypeNames.put(oid, name);
				}
			}
		} catch (SQLException sx) {
			// Custom types are optional
		}
		finally {
			// An SQLException leaves oidTypeNames with whatever rows were read before it. The
			// finally block closes the result set before the statement and ignores close errors.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException sxblow) {
				// Ignore close failures
			}

		}
	}


	/**
	 * Do semantic check of PG server major/minor version.
	 * 
	 * @return
	 * 		True for presently accepted servers.
	 */
	public boolean isPostgresVersionSupported () {
		// Only isPlainPostgres connections with serverMajorVersion below 9 are rejected;
		// connections of every other family pass whatever their version.
		boolean isSupported = true;
		
		// Only plain Postgres 9.0 and up.
		if (isPlainPostgres && serverMajorVersion < 9) 
			isSupported = false;
		
		return isSupported;
	}

	public boolean getIncludeFunctionsInGetProcedures() {
		return includeFunctionsInGetProcedures;
	}

	public void setIncludeFunctionsInGetProcedures(boolean value) {
		includeFunctionsInGetProcedures = value;
	}

	/**
	 * Parse the includeFunctionsInGetProcedures property
	 */
	void readIncludeFunctionsSetting() {
		// The property is read first but applied only on isPlainPostgres connections, so others
		// keep false. A missing property keeps the current value.
		String strValue = connectionProperties.getString("includeFunctionsInGetProceduresCall");

		if (!isPlainPostgres)
		    return;

		if (null != strValue) {
			try {
				setIncludeFunctionsInGetProcedures(Boolean.parseBoolean(strValue));
			} catch (Exception e) {
				// No need to throw an exception 
			}
		}
	}
	
}
