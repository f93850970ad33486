/*
 * Keeps the metadata for one cloud schema behind a connection, plus a static, case-insensitive
 * registry of providers keyed by name. Each entry holds the provider's driver class, settings and
 * defaults loaders, mapper and serializer classes and descriptor, and the constructor finds its
 * provider there. open() resolves the createMap mode, writes or reuses the schema's config map
 * file, loads it through MetadataLoader, checks stored options against the requested ones,
 * connects, then restores or builds metadata and rewrites the map file when it changed. The first
 * successful open fixes createMapMode and currentSchema, and later opens must agree with them.
 * refresh and refreshMetadata rebuild metadata on an opened instance, and diffSchemas and
 * diffColumns merge an old schema into a newly created one.
 */
package com.ibm.fluidquery.sforcephoenix.api.metadata;

import com.ibm.fluidquery.jdbc.sforcebase.BaseDriver;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.RequestPool;
import com.ibm.fluidquery.sforcephoenix.api.core.ArrayLookup;
import com.ibm.fluidquery.sforcephoenix.api.core.DriverDescriptor;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.io.OpenResult;
import com.ibm.fluidquery.sforcephoenix.api.props.CreateMapOptions;
import com.ibm.fluidquery.sforcephoenix.api.props.DefaultsLoader;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;
import com.ibm.fluidquery.sforcephoenix.api.schematool.DroppedTable;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeUtil;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.ResultAppender;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.ZephyrSession;
import com.ibm.fluidquery.sforcephoenix.jdbc.q;
import com.ibm.fluidquery.sforcephoenix.sql.ae;
import com.ibm.fluidquery.sforcephoenix.sql.j;
import com.ibm.fluidquery.sforcephoenix.sql.lib.s;
import com.ibm.fluidquery.sforcephoenix.sql.persist.HsqlProperties;
import com.ibm.fluidquery.sforceutil.ResourceProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

public class MetaDatabase extends SfConfig implements MetaListener {

	static String footprint = "$Revision$";
	/**
	 * Suffixes appended to schemaName to name the files removeSchemaFiles deletes; the ".native"
	 * file is handled apart because its name also carries the upper-cased provider name.
	 */
	private static final String[] fileSuffixes = new String[] { ".config", 
		".log", ".script", ".cache", ".properties", ".backup", ".app.log",".rest"  };

	/**
	 * Set only at the very end of a successful open, so a failed open leaves the instance on the
	 * first-open path for the next attempt.
	 */
	private boolean opened;
	
	/**
	 * Checked by refreshMetadata, which rejects a refresh of a migrated schema.
	 */
	private boolean migrated;

	public void setMigrated(boolean migrated) {
		this.migrated = migrated;
	}

	final String schemaName;
	private final String connectionName;
	/**
	 * Derived once from the schema name, e.g. schema "db" gives "db.config"; open, writeMapFile
	 * and the error cleanup all use this name.
	 */
	final String configFileName;
	MetaMap metaMap;
	Adapter adapter;
	
	public HostSession hostSession;
	TableInfo[] tables;
	/**
	 * Looked up by findSchemaTable and resolveOwner; open uses the user id as the key, so a
	 * missing entry there becomes error 9037.
	 */
	final HashMap<String, SchemaItem> itemsByName = new HashMap<String, SchemaItem>();
	final HashMap<String, TableInfo> tablesByName = new HashMap<String, TableInfo>();

	/**
	 * Fixed by the first open; later opens in create mode (1 or 3) must request the same value or
	 * fail with 9090.
	 */
	private int createMapMode;
	private TableInfo currentSchema;
	final RecordLogger log;

	public final ErrorFactory errorFactory;
	private j session;
	DriverInfo provider;
	private String schemaOverride;
	private boolean hosted;
	public String getSchemaOverride() {
		return schemaOverride;
	}

	public void setSchemaOverride(String schemaOverride) {
		this.schemaOverride = schemaOverride;
	}

	/**
	 * Starts empty rather than null, but the setter accepts null, which is why isRefreshMapNew
	 * checks for it.
	 */
	private Object[] refreshOptions = new Object[0];
	private final RequestPool engineProperties;


	public boolean isReady() {
		return provider.isReady();
	}

	/**
	 * The provider must already be registered under providerName, because findProvider returns
	 * null otherwise and reading its engine properties then throws NullPointerException.
	 */
	public MetaDatabase(final String providerName, final String connectionName, final String schemaName) {
		this.log = new RecordLogger(
				Logger.getLogger("datadirect.cloud.sql." + connectionName));
		this.errorFactory = new ErrorFactory(null, this.log);
		this.connectionName = connectionName;
		this.schemaName = schemaName;
		this.configFileName = this.schemaName + ".config";
		this.hostSession = null;
		this.provider = findProvider(providerName);
		// Captured once; a non-null value later makes open treat the connection as hosted.
		this.engineProperties = this.provider.getEngineProperties();
	}

	public RequestPool getEngineProperties() {
		return engineProperties;
	}

	RecordLogger getLog() {
		return this.log;
	}

	public DriverInfo getProvider() {
		return this.provider;
	}

	public String getSchemaName() {
		return this.schemaName;
	}

	/**
	 * Immutable record of everything registered for one provider name, built once by register and
	 * read only under the registry lock.
	 */
	private static class DriverEntry {
		private final Class<? extends BaseDriver> driverClass;
		private final DriverInfo provider;
		private final SettingsLoader driverProps;
		private final DefaultsLoader driverOptions;
		private final Class<? extends ZephyrSession> mapperClass;
		private final Class<? extends ResultAppender> serializerClass;
		private final DriverDescriptor driverInfo;
		private final String buildId;

		@SuppressWarnings("unchecked")
		private DriverEntry(final String providerName, final DriverInfo provider, final SettingsLoader props,
				final DefaultsLoader options, final Class<? extends ZephyrSession> mapperClass,
				final Class<? extends ResultAppender> serializerClass) {

			// Driver classes follow a naming convention from the provider name, e.g. provider
			// "Foo" gives "com.ibm.fluidquery.jdbc.foo.FooDriver".
			String driverName = "com.ibm.fluidquery.jdbc." + providerName.toLowerCase() + '.' + providerName
					+ "Driver";
			try {
				this.provider = provider;
				this.driverProps = props;
				this.driverOptions = options;
				this.mapperClass = mapperClass;
				this.serializerClass = serializerClass;

				this.driverClass = (Class<? extends BaseDriver>) Class.forName(driverName);
				// A descriptor already held in pendingDrivers is taken over and removed from it;
				// otherwise one is loaded from "<provider in lower case>.properties" found through
				// the driver class.
				DriverDescriptor descriptor = MetaDatabase.pendingDrivers.get(providerName);
				if (descriptor == null) {
					ResourceProperties loader = new ResourceProperties(this.driverClass, providerName.toLowerCase() + ".properties");
					this.driverInfo = new DriverDescriptor(loader);
				} else {
					MetaDatabase.pendingDrivers.remove(providerName);
					this.driverInfo = descriptor;
				}
				// "????" is the same placeholder getBuildId returns for an unregistered provider.
				this.buildId = this.driverInfo.getProperty("buildid", "????");
			} catch (ClassNotFoundException e) {
				throw ErrorFactory.wrap(null, e, 9970, new Object[] { driverName });
			} catch (Exception e) {
				throw new ae(e, e.getMessage(), "HY000", 6013);
			}

		}

	}

	/**
	 * Case-insensitive ordering means "FOO" and "foo" refer to the same entry; every lookup below
	 * synchronizes on this map.
	 */
	private static final Map<String, DriverEntry> registry = new TreeMap<String, DriverEntry>(String.CASE_INSENSITIVE_ORDER);
	private static final Map<String, DriverDescriptor> pendingDrivers = new TreeMap<String, DriverDescriptor>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * The first registration for a name wins; later calls with the same name in any case leave the
	 * existing entry untouched, so changed arguments are ignored.
	 */
	public static synchronized void register(final String driverName, final DriverInfo provider,
			final SettingsLoader props, final DefaultsLoader options,
			final Class<? extends ZephyrSession> mapperClass, final Class<? extends ResultAppender> serializerClass) {

		synchronized (registry) {
			DriverEntry entry = registry.get(driverName);
			if (entry == null) {
				entry = new DriverEntry(driverName, provider, props, options, mapperClass, serializerClass);
				registry.put(driverName, entry);
			}
		}

	}

	/**
	 * Returns null for an unknown name; the constructor and open depend on the provider being
	 * registered.
	 */
	public static DriverInfo findProvider(final String providerName) {
		synchronized (registry) {
			DriverEntry entry = registry.get(providerName);
			return entry == null ? null : entry.provider;
		}
	}

	/**
	 * Scans every entry and compares class names, so the result depends only on the driver's fully
	 * qualified class name.
	 */
	public static DriverInfo findProviderByDriver(final BaseDriver driver) {
		String driverName = driver.getClass().getName();

		synchronized (registry) {
			for (DriverEntry entry : registry.values()) {
				if (driverName.equals(entry.driverClass.getName()))
					return entry.provider;
			}
			return null;
		}
	}

	public static SettingsLoader findProps(final String providerName) {
		synchronized (registry) {
			DriverEntry entry = registry.get(providerName);
			return entry == null ? null : entry.driverProps;
		}
	}

	public static DefaultsLoader findOptions(final String providerName) {
		synchronized (registry) {
			DriverEntry entry = registry.get(providerName);
			return entry == null ? null : entry.driverOptions;
		}
	}

	public static Class<? extends ZephyrSession> findMapperClass(final String providerName) {
		synchronized (registry) {
			DriverEntry entry = registry.get(providerName);
			return entry == null ? null : entry.mapperClass;
		}
	}

	public static Class<? extends ResultAppender> findSerializerClass(final String providerName) {
		synchronized (registry) {
			DriverEntry entry = registry.get(providerName);
			return entry == null ? null : entry.serializerClass;
		}
	}

	/**
	 * Unlike the other finders this never returns null: an unregistered name falls back to
	 * pendingDrivers, then to loading the descriptor from the driver's properties file, failing
	 * with 6013.
	 */
	public static DriverDescriptor findDriverDescriptor(final String providerName) {
		synchronized (registry) {
			DriverEntry entry = registry.get(providerName);
			if (entry == null) {
				DriverDescriptor descriptor = pendingDrivers.get(providerName);
				if (descriptor == null) {
					try {
						Class<?> driverClass = Class
								.forName("com.ibm.fluidquery.jdbc."
										+ providerName.toLowerCase() + '.' + providerName
										+ "Driver");
						ResourceProperties loader = new ResourceProperties(driverClass, providerName.toLowerCase()
								+ ".properties");
						descriptor = new DriverDescriptor(loader);
					} catch (Exception e1) {
						throw new ae(e1, e1.getMessage(), "HY000", 6013);
					}
				}
				// The freshly loaded descriptor is stored in neither map, so each call for an
				// unregistered name loads the properties again.
				return descriptor;
			}
			return entry.driverInfo;
		}
	}

	public static String getBuildId(final String providerName) {
		synchronized (registry) {
			DriverEntry entry = registry.get(providerName);
			return entry == null ? "????" : entry.buildId;
		}
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends BaseDriver> findDriverClass(final String providerName) {
		synchronized (registry) {
			DriverEntry entry = registry.get(providerName);
			if (entry != null) {
				return entry.driverClass;
			}
		}

		String driverName = "com.ibm.fluidquery.jdbc." + providerName.toLowerCase() + '.' + providerName
				+ "Driver";

		try {
			return (Class<? extends BaseDriver>) Class.forName(driverName);
		} catch (ClassNotFoundException e) {
			throw ErrorFactory.wrap(null, e, 9970, new Object[] { driverName });
		}
	}

	/**
	 * Returns a snapshot taken under the lock, in the registry's case-insensitive sorted order.
	 */
	public static String[] getRegisteredNames() {
		synchronized (registry) {
			String[] result = new String[registry.size()];
			int i = 0;
			for (String s : registry.keySet()) {
				result[i++] = s;
			}
			return result;
		}
	}

	/**
	 * The first call builds the schema's state from the map file and the cloud connection; later
	 * calls reuse it and only check that the request matches. On an ae failure the original error
	 * is rethrown, and any other exception is wrapped as 458, in both cases after removing a
	 * config file this call wrote.
	 */
	public OpenResult open(HsqlProperties properties, j session) 
	{
		this.session = session;
		// A missing user becomes the empty string, which is then the key for findSchemaTable
		// below.
		String userId = properties.getProperty("clouduser");
		if (userId == null) {
			userId = "";
		}
		String connectionString = properties.getProperty("cloudconnectionstring");
		String configOptions = properties.getProperty("cloudconfigoptions");
		String requestSchema = properties.getProperty("cloudschema");
		String providerName = properties.getProperty("cloudadapter");
		MapWriter mapWriter = null;
		OpenResult result = new OpenResult(this.connectionName);

		// Modes 1 and 3 count as create mode; mode 2 requires an existing map and fails with 465
		// when one would have to be written.
		int requestedCreateMap = resolveCreateMap(properties);
		boolean createMapped = false;
		// true once this call (re)writes the config file, so it is removed again on failure
		boolean cleanupOnError = false;
		List<DroppedTable> dropTables = null;
		boolean createMode = requestedCreateMap == 1 || requestedCreateMap == 3;

		try {
			if (!this.opened) {
				this.createMapMode = requestedCreateMap;
				// Starts as the negation of the storage's gE check on the config file name, and
				// when true the map file is written below.
				cleanupOnError = !session.uX().gE(this.configFileName);
				DriverInfo driverInfo = findProvider(providerName);
				// The provider is configured with the connection properties before isHosted is
				// read.
				driverInfo.configure(properties);

				// Hosted mode lets a second user open an already opened schema (see the user check
				// further down), and only then is the user id handed to MetadataLoader.
				this.hosted = driverInfo.isHosted() || engineProperties != null;
				this.hostedUser = hosted ? userId : null;

				if (!cleanupOnError) {
					// In create mode an existing schema's files are removed first and cleanup is
					// armed, so the map written next replaces them and is removed again if open
					// fails.
					if (createMode) {
						this.removeSchemaFiles(providerName);
						cleanupOnError = true;
					}
				}
				
				ParsedSettings connectionProps = driverInfo.parseConnectionOptions(connectionString);
				ParsedSettings configOps = driverInfo.parseConfigOptions(configOptions);
				if (cleanupOnError) {
					if (requestedCreateMap == 2) {
						throw ErrorFactory.error(465, this.schemaName);
					}
					String cnct = connectionProps.toOptionString();
					String cfg = configOps.toOptionString();
					mapWriter = new MapWriter();
					createMapped = writeMapFile(session, mapWriter, providerName, userId, requestSchema, cnct, cfg,dropTables, configOps);		

				}
				try{
					MetadataLoader.load(this, session.uX(), driverInfo,
						hostedUser, createMode, connectionProps, configOps);
				
				} catch (ConversionException e) {
					// Error -9525 carries the old build in its message between "version of " and
					// ", but "; e.g. "...version of 3, but ..." yields oldBuild "3".
					if (e.getErrorCode() == -9525) {
						String errText = e.getMessage();
						String oldBuild = errText.substring(
								errText.indexOf("version of ")
								+ "version of ".length(),
								errText.indexOf(", but "));
						// Migration needs both EnableSchemaMigration and the provider's consent
						// for that build; build "1" keeps only the .config file, other builds also
						// keep .script, and the map is then rewritten and reloaded without option
						// overrides.
						if (connectionProps.getBoolean("EnableSchemaMigration")
								&& driverInfo.canMigrate(oldBuild)) {
							try {
								if("1".equals(oldBuild)) {
									removeSchemaFiles(providerName, ".config");
								} else
									removeSchemaFiles(providerName, ".config",".script");
							} catch (ae e1) {
								// Only a -9089 deletion failure aborts the upgrade; other ae
								// errors from the removal are dropped and migration goes on.
								if (e1.n() == -9089) {
									throw ErrorFactory.error(9089,	"Auto Upgrade of Map files failed.");
								}
									
							}
							cleanupOnError = true;
							String cnct = connectionProps.toOptionString();
							String cfg = configOps.toOptionString();
							mapWriter = new MapWriter();
							createMapped = writeMapFile(session, mapWriter, providerName, userId,requestSchema, cnct, cfg, dropTables, configOps);		
							MetadataLoader.load(this, session.uX(), driverInfo,
									hostedUser, createMode, null, null);
							
						} else {
							throw e;
						}	
					}
				}
				// Stored config options are compared with the given ones only when an existing map
				// was reused and the mode is not 2.
				if (!cleanupOnError && requestedCreateMap != 2)
					this.verifyAdapter(configOptions);
			}
			else {
				// On a later open a different create mode is logged and rejected with 9090, since
				// the files on disk were produced under the first mode.
				if (createMode && this.createMapMode != requestedCreateMap) {
					if (this.log.isLoggable(Level.CONFIG)) {
						this.log.begin();
						this.log.add("CONFIG_OPTIONS_MISMATCH", Integer.valueOf(3));
						this.log.field("createMap")
							.add("old", this.createMapMode)
							.add("new", requestedCreateMap)
							.end();
						this.log.log(Level.CONFIG, "MetaDatabase.open");
					}
					throw ErrorFactory.error(9090,
							"\"createMap=" + this.createMapMode + "\" vs. \"createMap=" + requestedCreateMap + '"');
				}
				
				if (requestedCreateMap != 2)
					this.verifyAdapter(configOptions);
			}

			// The schema table is keyed by the user id; an unknown user fails with 9037 before any
			// connection is made.
			TableInfo schemaTable = findSchemaTable(userId);
			if (schemaTable == null) {
				throw ErrorFactory.error(9037, userId);
			}

			// A later open by another user fails with 9038 unless hosted; the comparison ignores
			// case.
			if (this.opened) {
				String openSchemaName = this.currentSchema.getName();
				if (!openSchemaName.equalsIgnoreCase(userId) && !hosted) {
					throw ErrorFactory.create(9038, new Object[] { openSchemaName, userId });
				}
			} 
			else {
				this.currentSchema = schemaTable;
			}
		 
			// Initialize the FQ adapter configuration
			final DriverInfo fquery = findProvider(this.adapter.getProviderName());
			StringBuilder strbld = new StringBuilder();
			strbld.append(this.adapter.getConnectionOptions());
			strbld.append(";");
			strbld.append(connectionString);
			final ParsedSettings combinedProps = fquery.parseConnectionOptions(strbld.toString());

			final ParsedSettings storedProps = fquery.parseConnectionOptions(this.adapter.getConnectionOptions());
			final String storedCompareString = storedProps.toCompareString();
			final String combinedCompareString = combinedProps.toCompareString();
			combinedProps.toOptionString();
			this.verifyOptions(1, combinedCompareString, storedCompareString, 9091);
			ParsedSettings configOps = fquery.parseConfigOptions(this.adapter.getConfigOptions());
			Connection2 connection = fquery.connect(result, combinedProps, configOps, this);
			connection.setConnectionId(properties.getProperty("__connectionid")); //$NON-NLS-1$
			// On a reopen the existing metaMap is attached before connection.open(); on the first
			// open it is attached only after loadMetadata has built it.
			if (this.opened)
				connection.setMetaMap(this.metaMap);
			connection.open();
			
			if (!this.opened) {
				// A refresh comes from the RefreshSchema option, a refresh request in the config
				// options, or, except in mode 2, the connection's own isRefreshNeeded check using
				// the map's schema override when a map exists.
				boolean refreshMetadata = combinedProps.getBoolean("RefreshSchema");
				if (configOps.isMapWriteNeeded()) {
					if (mapWriter == null) {
						mapWriter = new MapWriter();
					}
					writeMapFile(session, mapWriter, providerName,userId, requestSchema, combinedProps.toOptionString(),configOps.toOptionString(), dropTables, configOps);
					configOps.setMapWriteNeeded(false);
				}
				if (configOps.isRefreshRequested()) {
					refreshMetadata = true;
					configOps.setRefreshRequested(false);
				}
				if ((!refreshMetadata) && (requestedCreateMap != 2)) {
					refreshMetadata = connection.isRefreshNeeded((this.metaMap != null)
							? this.metaMap.getSchemaOverride() : this.schemaOverride);
				}

				// Without an explicit IdentifierCase the default is 0 for providers with
				// upper-case identifiers and 1 otherwise; it is passed to session.dk before
				// metadata is loaded.
				Integer identifierCase = configOps.getInteger("IdentifierCase");
				if (identifierCase == null) {
					identifierCase = Integer.valueOf(
							fquery.isUpperCaseIdentifiers() ? 0 : 1);
				}
				session.dk(identifierCase.intValue());

				this.loadMetadata(connection, refreshMetadata, false, null,session);

				// After a new map, a refresh or a pending write, the schema name taken from the
				// built map's default schema is copied to the schema table and the map, and the
				// map file is rewritten with an empty dropped-table list.
				if (createMapped || refreshMetadata || configOps.isMapWriteNeeded()) {
					LinkedList<DroppedTable> droppedList = new LinkedList<DroppedTable>();
					String refreshedSchema = this.metaMap.getDefaultSchema().name;
					schemaTable.setSchemaName(refreshedSchema);
					metaMap.setSchemaName(refreshedSchema);

					if (mapWriter == null) {
						mapWriter = new MapWriter();
					}
					writeMapFile(session, mapWriter, providerName,
							userId, refreshedSchema, combinedProps.toOptionString(),
							configOps.toOptionString(), droppedList, configOps);
					configOps.setMapWriteNeeded(false);
				}
				connection.setMetaMap(this.metaMap);
			}

			// Every table of the current map is reported in the result against this connection.
			int tableCount = this.metaMap.getTableCount();
			for (int t = 0; t < tableCount; t++)
				result.addTable(connection, this.metaMap.getTableAt(t).getName());

			this.opened = true;
		} 
		catch (ae sqlError) {
			// Cleanup runs only when this call armed it, so a map file that existed beforehand and
			// was not rewritten is left in place; a cleanup failure is only logged so the original
			// error still propagates.
			if (cleanupOnError) {
				try {
					session.uX().gG(this.configFileName);
				}
				catch (Throwable th) {
					if (this.log.isLoggable(Level.CONFIG)) {
						this.log.note("failed cleanup of config file");
						this.log.log(Level.CONFIG, "MetaDatabase.open", th);
					}
				}
			}
			if (this.log.isLoggable(Level.CONFIG))
				this.log.log(Level.CONFIG, "MetaDatabase.open.he", sqlError);
			throw sqlError;
		}
		catch (Exception e) {
			if (cleanupOnError) {
				try {
					session.uX().gG(this.configFileName);
				}
				catch (Throwable th) {
					if (this.log.isLoggable(Level.CONFIG)) {
						this.log.note("failed cleanup of config file");
						this.log.log(Level.CONFIG, "MetaDatabase.open", th);
					}
				}
			}
			if (this.log.isLoggable(Level.CONFIG))
				this.log.log(Level.CONFIG, "MetaDatabase.open.e", e);
			throw ErrorFactory.wrap(e , 458, null);
		}
		return result;
	}
	
	/**
	 * Deletes every schema file whose suffix is not in keepers, e.g. schema "db", provider "foo"
	 * and keeper ".config" delete db.log through db.rest plus db.FOO.native; passing ".native"
	 * keeps the native file.
	 */
	protected void removeSchemaFiles(String providerName, String... keepers) {
		List<String> deletionList = new ArrayList<String>();
		List<String> safeList = Arrays.asList(keepers);
		
		for (int t = 0; t < fileSuffixes.length; t++) {
			if (!safeList.contains(fileSuffixes[t])) {
				deletionList.add(schemaName + fileSuffixes[t]);
			}
		}
		if (!safeList.contains(".native"))
			deletionList.add(schemaName + '.' + providerName.toUpperCase() + ".native");
		// checkDeletable stops at the first file it cannot remove, so files earlier in the list
		// may already be gone when 9089 is thrown.
		checkDeletable(deletionList);
	}

	/**
	 * Returns true only when both strings are equal; otherwise it logs the differing options and
	 * throws the given code. Options are paired by position, so one option inserted early makes
	 * every later pair appear different in the log.
	 */
	private boolean verifyOptions(int division, String fq, String st, int code) {
		if (fq.equals(st)) {
			return true;
		}

		if (this.log.isLoggable(Level.CONFIG)) {
			this.log.begin().add("CONFIG_OPTIONS_MISMATCH", Integer.valueOf(division));
			if (this.adapter != null)
				this.log.add("adapter", this.adapter.getProviderName()).add("name", this.adapter.getName());
		}

		int fqOps = 0, stOps = 0;
		int to, so;
		for (; (fqOps < fq.length()) && (stOps < st.length()); fqOps = to + 1, stOps = so + 1) {
			to = findOptionEnd(fq, fqOps);
			so = findOptionEnd(st, stOps);
			String fqOption = fq.substring(fqOps, to);
			String stOption = st.substring(stOps, so);
			if (!fqOption.equals(stOption)) {
				String op = optionName(fqOption), os = optionName(stOption);
				String vp = optionValue(fqOption), vs = optionValue(stOption);
				if (op.equals(os)) {
					this.log.field(op).add("old", vp).add("new", vs).end();
				} else {
					this.log.field(op).add("old", vp).end();
					this.log.field(os).add("new", vs).end();
				}
			}
		}

		if (this.log.isLoggable(Level.CONFIG)) {
			this.log.log(Level.CONFIG, "MetaDatabase.open");
		}

		// narrow the reported difference to the options between the common prefix and suffix
		int i = 0;
		int et = fq.length(), ut = st.length();
		int start = 0, eo = et, uo = ut;
		for (; (i < et) && (i < ut) && (fq.charAt(i) == st.charAt(i)); i++) {
			if (fq.charAt(i) == ';')
				start = i + 1;
		}

		// The i < et and i < ut checks keep the suffix scan from overlapping the prefix already
		// matched.
		while ((i < et) && (i < ut) && (fq.charAt(et - 1) == st.charAt(ut - 1))) {
			et--;
			ut--;
			if (fq.charAt(et) == ';') {
				eo = et;
				uo = ut;
			}
		}

		throw ErrorFactory.error(code,
				'"' + fq.substring(start, eo) + "\" vs. \"" + st.substring(start, uo) + '"');
	}

	/**
	 * The text before the first '=', or the whole option when it has none.
	 */
	private static String optionName(String op) {
		int so = op.indexOf('=');
		return so == -1 ? op : op.substring(0, so);
	}

	/**
	 * The text after the first '='; with no '=' indexOf gives -1, so the whole option is returned.
	 */
	private static String optionValue(String op) {
		return op.substring(op.indexOf('=') + 1);
	}

	/**
	 * Finds the next ';' that is not inside '...', "..." or {...}, e.g. "A={x;y};B=1" from 0
	 * returns 7; an unclosed quote or no separator returns the string length.
	 */
	private static int findOptionEnd(String op, int s) {
		char quote = ' ';
		for (; s < op.length(); s++) {
			char c = op.charAt(s);
			if (quote == ' ') {
				if (c == ';')
					return s;
				if ((c == '\'') || (c == '"') || (c == '{')) {
					quote = c == '{' ? '}' : c;
					continue;
				}
			} else if (quote == c)
				quote = ' ';
		}
		return op.length();
	}
	

	private void loadMetadata(Connection2 connection, boolean refreshSchema,boolean createAllow, HashMap<String, Integer> pkCounters, j session) {
		MetaDatabase.buildMetadata(this, this.schemaName, connection, refreshSchema, createAllow, pkCounters, session);
	}

	/**
	 * Restores the schema from its .native file when allowed, otherwise builds or creates it, then
	 * applies the adapter's mappings and produces db.metaMap. Along the way it writes a fresh
	 * .native file, rebuilds a stale cache and optionally persists the map.
	 */
	private static void buildMetadata(MetaDatabase db, String schemaName, Connection2 connection, boolean refreshSchema, boolean createAllow, HashMap<String, Integer> pkCounters,
			j session)
	{	
		DriverInfo provider = connection.getProvider();
		ParsedSettings config = provider.parseConfigOptions(db.adapter.getConfigOptions());
		String nativeFileName = null;
		String nativeFileName2 = null;

		s storage = session.uX();

		// The previous schema must be read before db.metaMap is replaced further down, because the
		// create path merges it into the new one.
		SchemaMeta oldSchema = db.metaMap == null ? null : db.metaMap.schema;
		
		try {
			SchemaMeta schemaMeta = provider.createSchemaMeta(db, config);
			schemaMeta.prepare(connection);
			nativeFileName = schemaName + '.' + provider.getName().toUpperCase() + ".native";

			boolean restored = false;
			boolean nativeSupport = schemaMeta.supportsNative();
			// The .native file is read only if the schema supports it, the storage's gE check on
			// it holds, no refresh was asked for and no key counters were passed.
			if (nativeSupport && storage.gE(nativeFileName) && !refreshSchema && pkCounters == null) {
				// The native file is validated against the config before it is read.
				provider.nativeFileChecker(session.uX(), db.log).validate(nativeFileName, config);
				if (db.log.isFineEnabled()) {
					db.log.begin();
					db.log.text(")|( Reading .native");
					db.log.log(Level.FINE, "MetaDatabase.loadNativeFileInternal");
				}
				try (InputStream in = session.uX().gC(nativeFileName)) {
					restored = schemaMeta.readNative(in, schemaName);
				}
			}
			
			if (!restored) {
				if (db.log.isFineEnabled()) {
					db.log.begin();
					db.log.text(")|( Creating Metadata");
					db.log.log(Level.FINE, "MetaDatabase");
				}
				
				// createAllow picks create() over buildFrom(), and only the create path merges
				// tables and columns from the previous schema through diffSchemas.
				if (!createAllow) {
					schemaMeta.buildFrom(connection);
				}
				else {
					schemaMeta.create(connection, createAllow);
					if (oldSchema != null) {
						db.diffSchemas(oldSchema, schemaMeta);
					}
				}
			}

			schemaMeta.applyMappings(connection, db.adapter.getMappings());
			
			// A freshly built schema is saved to .native; if writing fails the storage's gG is
			// called on that file name and the exception is rethrown.
			if (!restored && nativeSupport) {
				int nativeOpenFlag = s.b(nativeFileName, config);
				try {
					try (OutputStream output = new BufferedOutputStream(storage.r(nativeFileName, nativeOpenFlag), 16384)) {
						schemaMeta.writeNative(output);
					}
				} catch (Exception ex) {
					storage.gG(nativeFileName);
					throw ex;
				}
			}

			if (connection.hasCache() && connection.getCache().isStale()) {
				connection.getCache().rebuild(connection);
			}

			MetadataBuilder meta = provider.createMetadataBuilder();
			meta.withConfig(config).withSchema(schemaMeta).withDatabase(db);
			meta.prepare(connection);

			if (db.log.isFineEnabled()) {
				db.log.begin();
				db.log.text(")|( Normalizing");
				db.log.log(Level.FINE, "MetaDatabase");
			}
			// From here readers such as findTableByName and getTableAt see the new map.
			db.metaMap = meta.build(connection);

			schemaMeta.finish(connection);

			// Batch mode for DITA content generation
			String outdir = System.getProperty("dd.dita");
			if (outdir != null) {
				File outFile = new File(outdir);
				if (outFile.isDirectory()) {
					BatchContent batchdita = new BatchContent();
					String fileName = batchdita.generate(outFile, db, System.getProperty("dd.long"));
					// The generated file's name is published through the "dd.emit" system
					// property.
					System.setProperty("dd.emit", fileName);
				}
			}

			
			// With PersistMetaMap the map is written to "<schema>.<adapter name>.map"; an XML
			// failure becomes 452, and if the stream was not closed normally it is closed and gG
			// is called on the file.
			if (config.getBoolean("PersistMetaMap")) {
				OutputStream output = null;
				try {
					String mapFile = schemaName + '.' + db.adapter.getName() + ".map";
					output = new BufferedOutputStream(storage.r(mapFile, 0),16384);
					db.metaMap.write(output);
					output.close();
					output = null;
				} catch (XMLStreamException ex) {
					throw ErrorFactory.wrap(ex, 452, schemaName + '.' + db.adapter.getName() + ".map");
				} 
				finally {
					if (output != null) {
						output.close();
						storage.gG(schemaName + '.' + db.adapter.getName() + ".map");
					}
				}
			}
		} catch (FileNotFoundException e) {
			throw ErrorFactory.wrap(e, 467, nativeFileName2 == null ? nativeFileName : nativeFileName2);
		} catch (IOException e) {
			throw ErrorFactory.wrap(e, 452, nativeFileName2 == null ? nativeFileName : nativeFileName2);
		}
	}

	/**
	 * Rewrites the config map from the session's clouduser, cloudadapter and cloudschema
	 * properties and the connection's current settings, with no dropped tables.
	 */
	public void saveMap(j session, Connection2 connection) {
		
		String userName = session.aSJ.getProperty("clouduser");
		if (userName == null)
			userName = "";
		writeMapFile(session , new MapWriter(), 
				session.aSJ.getProperty("cloudadapter"),userName, 
				session.aSJ.getProperty("cloudschema"), 
				connection.getConnectionSettings().toOptionString(), 
				connection.getConfigSettings().toOptionString(),null, connection.getConfigSettings());
	}

	/**
	 * Returns true or throws. When the storage's JO check holds, the config path is prepared on
	 * the local file system first: an existing directory of that name fails with 9549, a parent
	 * that is a plain file fails with 9550, and a missing parent is created.
	 */
	private boolean writeMapFile(j session, MapWriter mapWriter, String adapterName, String userId, String configSchema, String cnct,
				String cfg,List<DroppedTable> dropTables, ParsedSettings configOps) {
		int mapFileFlags = 0;

		try {
			OutputStream projectMetaStream = null;
			try {
				if (session.uX().JO()) { 

						// Create folders to contain the config file					
						File configFile = new File(this.configFileName);
						if (configFile.exists()){
							if (configFile.isDirectory()) {
								// can't write a config file over a folder
								throw ErrorFactory.error( 9549 );
							}
						}else {
						
							File parent = configFile.getParentFile();
							if (null != parent) {
								if (parent.exists()){
									if (!parent.isDirectory()){
										// can't write a config file to a db.config where db is a file
										throw ErrorFactory.error( 9550, parent.getPath() );
									}
								}else{
									// the parent folder doesn't exist so create it
									try{
										parent.mkdirs();
									}catch(Exception e){
										// most likely cause of mkdirs failure is a java.lang.SecurityException
										throw ErrorFactory.wrap( e, 9273 , this.configFileName);
									}
								}
							}
						}	
				}
				// Open flags come from s.b for the config file name and options.
				mapFileFlags = s.b(configFileName, configOps);
				projectMetaStream = new BufferedOutputStream(session.uX().r( this.configFileName, mapFileFlags), 16384);
				mapWriter.write(this, adapterName, userId, configSchema, cnct, cfg, dropTables,projectMetaStream, configOps);

				projectMetaStream.close();
				projectMetaStream = null;
			} finally {
				// Reached with a stream still set only when writing failed, in which case it is
				// closed and gG is called on the config file.
				if (projectMetaStream != null) {
					projectMetaStream.close();
					session.uX().gG(this.configFileName);
				}
			}
		} catch (FileNotFoundException fileNotFound) {
			throw ErrorFactory.wrap( fileNotFound, 9273 , this.configFileName);
		} catch (IOException e) {
			throw ErrorFactory.wrap( e, 452, this.configFileName );
		}

		return true;
	}

	/**
	 * Depends on the session stored by open, so open must have run first.
	 */
	public void refresh(Connection2 connection, MetaTable table, boolean refreshMeta, HashMap<String, Integer> pkCounters) {

		this.loadMetadata(connection, refreshMeta, false, pkCounters,session);
		this.saveMap(session, connection);
	}

	public void setRefreshOptions(Object[] options) {
		this.refreshOptions = options;

	}

	/**
	 * True only when the options contain "REFRESH_MAP_NEW"; null options give false.
	 */
	public Boolean isRefreshMapNew() {
		return this.refreshOptions != null
				&& ArrayLookup.indexOf(this.refreshOptions, "REFRESH_MAP_NEW") > -1;
	}
	
	private String hostedUser=null;

	/**
	 * Migrated schemas reject a refresh with 9936; otherwise the stored map is reloaded with the
	 * connection's settings, metadata is rebuilt and the map saved again.
	 */
	public void refreshMetadata(Connection2 c, boolean refreshMeta, boolean createAllow) {
	
		if(this.migrated && refreshMeta) {
			throw ErrorFactory.error(9936, new Object[] {"Migrated schemas are unable to be refreshed"});
		}
	
		ParsedSettings connectionProps = c.getConnectionSettings();
		ParsedSettings configOps = c.getConfigSettings();
		DriverInfo driver = c.getProvider();
		
		MetadataLoader.load(this, session.uX(), driver, 
			this.hostedUser, false, connectionProps, configOps);	
		this.loadMetadata(c, refreshMeta, createAllow, null,session);
		this.saveMap(session, c);
	}

	/**
	 * Applies only when config options were given; the given string is passed first, so the log
	 * shows the stored values as "new", and a mismatch fails with 9090.
	 */
	private void verifyAdapter(String configOptions) {
		if (configOptions != null && configOptions.length() != 0) {
			final ParsedSettings storedSettings = this.provider.parseConfigOptions(this.adapter.getConfigOptions());
			final ParsedSettings givenSettings = this.provider.parseConfigOptions(configOptions);
			String c = storedSettings.toConfigString();
			this.verifyOptions(2, givenSettings.toConfigString(), c, 9090);
		}
	}

	/**
	 * Uses the table's own owner when known, then the value from the session's aTG.Ee() object,
	 * and "PUBLIC" when neither is available.
	 */
	public String resolveOwner(String tableName) {
		TableInfo tableInfo = this.tablesByName.get(tableName);
		if (tableInfo != null) {
			String string = tableInfo.getOwner();
			if (string != null)
				return string;
		}
		com.ibm.fluidquery.sforcephoenix.sql.af.a defaultUser = this.session.aTG.Ee();
		if (defaultUser != null) {
			return defaultUser.mp();
		}
		return "PUBLIC";
	}

	/**
	 * Needs a built metaMap; before metadata is first loaded metaMap is null and this throws
	 * NullPointerException.
	 */
	public MetaTable findTableByName(String name) {
		return this.metaMap.tablesByName.get(name);
	}

	public TableInfo findSchemaTable(String name) {
		return this.tablesByName.get(name);
	}

	public j getSession() {
		return this.session;
	}

	public Query findColumnMeta(com.ibm.fluidquery.sforcephoenix.sql.af.a column) {
		return findTableByName(column.bak.eV).findColumn(column.eV);
	}

	public MetaTable getTableAt(int i) {
		return this.metaMap.tables[i];
	}

	public int getTableCount() {
		return this.metaMap.tables.length;
	}

	/**
	 * Indexes the schema tables held in tables, which are separate from the mapped tables served
	 * by getTableAt.
	 */
	public TableInfo getSchemaTableAt(int t) {
		return this.tables[t];
	}

	public int getSchemaTableCount() {
		return this.tables.length;
	}

	/**
	 * A file fails the check when the storage's gE holds for it and gG returns false; the first
	 * such file is logged at FINE and stops the loop with 9089.
	 */
	private void checkDeletable(List<String> fileNames) {
		s storage = session.uX();
		int count = fileNames.size();
		for (int t = 0; t < count; t++) {
			String fileName = fileNames.get(t);
			if (storage.gE(fileName) && !storage.gG(fileName)) {
				if(log.isLoggable(Level.FINE))
					this.log.log(Level.FINE, "CREATEMODE: Unable to delete: " + fileName);
				throw ErrorFactory.error(9089);
			}
		}
	}

	/**
	 * A name is first matched case-insensitively against CreateMapOptions.NAMES, then read as a
	 * number that must be a valid index into it; anything else gives -1.
	 */
	private static int findCreateMapIndex(String name) {
		for (int t = 0; t < CreateMapOptions.NAMES.length; t++) {
			if (CreateMapOptions.NAMES[t].equalsIgnoreCase(name))
				return t;
		}
		int index = TypeUtil.toInt(name);
		return (index < 0 || index >= CreateMapOptions.NAMES.length) ? -1
				: index;
	}

	/**
	 * An empty or unrecognised createMap value falls back to the provider's "CreateMap" default,
	 * which must be a Short.
	 */
	private int resolveCreateMap(HsqlProperties properties) {
		int requested = -1;
		String valueString = q.d(properties.mH());
		if (valueString != null && !valueString.isEmpty()) {
			requested = findCreateMapIndex(valueString);
		}
		if (requested == -1) {
			SettingsLoader props = findProps(this.provider.getName());
			Short defaultCreateMap = (Short) props.getDefinitions().get("CreateMap").getDefaultValue();
			requested = defaultCreateMap.intValue();
		}
		return requested;
	}

	public MetaMap getMetaMap() {
		return metaMap;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Tables of the old schema missing from the new one are moved into it, then every new table
	 * found in the old one is unmarked as added and gains the old columns it lacks before columns
	 * are compared. Returns true when the new schema has a table or column the old one did not.
	 */
	public boolean diffSchemas(SchemaMeta schema, SchemaMeta exemplar) {
		if (this.log.isFineEnabled()) {
			this.log.begin();
			this.log.text(")|( Schema diffing");
			this.log.log(Level.FINE, "MetaDatabase");
		}
		boolean schemaChanged = false;
		
		int count = schema.getTableCount();
		for (int t = 0; t < count; t++) {
			TableMeta schemaTable = schema.getTableAt(t);
			TableMeta exemplarTable = exemplar.findTable(schemaTable.name);
			if (exemplarTable == null) {
				schemaTable.schema = exemplar;
				exemplar.addTable(schemaTable);				
			}
		}
		
		count = exemplar.getTableCount();
		for (int t = 0; t < count; t++) {
			TableMeta exemplarTable = exemplar.getTableAt(t);
			TableMeta schemaTable = schema.findTable(exemplarTable.name);
			if (schemaTable == null)
				schemaChanged = true;
			else {
				exemplarTable.setAdded(false);

				int schemaCount = schemaTable.getColumnCount();
				for (int c = 0; c < schemaCount; c++) {
					TableSource schemaColumn = schemaTable.getColumnAt(c);
					if (exemplarTable.findColumn(schemaColumn.name) == null) {
						schemaColumn.table = exemplarTable;
						exemplarTable.addColumn(schemaColumn);
					}
				}
				
				int exemplarCount = exemplarTable.getColumnCount();
				for (int c = 0; c < exemplarCount; c++) {
					TableSource exemplarColumn = exemplarTable.getColumnAt(c);
					TableSource schemaColumn = schemaTable.findColumn(exemplarColumn.name);
					if (schemaColumn == null)
						schemaChanged = true;
					else {
						exemplarColumn.setAdded(false);
						schemaChanged |= this.diffColumns(schemaColumn, exemplarColumn);
					}
				}
			}
		}

		return schemaChanged;
	}

	/**
	 * Members are compared by position, and the result is true when the old container has fewer
	 * members. Each pair gets a status from composite flags, e.g. a non-composite old member and a
	 * composite new one give 1 + 0 = 1.
	 */
	boolean diffColumns(ColumnSet schemaContainer, ColumnSet exemplarContainer) {
		int schemaCount = schemaContainer.getMembers().size();
		boolean differs = schemaCount < exemplarContainer.getMembers().size();
		for (int c = 0; c < schemaCount; c++) {
			BulkJob schemaColumn = schemaContainer.getMember(c), defaultVariant;
			BulkJob exemplarColumn = exemplarContainer.getMember(c);
		
			int status = (schemaColumn.isComposite() ? 0 : 1) + (exemplarColumn.isComposite() ? 0 : 2);
			switch (status) {
			// Both composite: matching kinds are unmarked and compared recursively, a VARIANT in
			// the new schema adopts the old kind's variant, and other kind changes are left as
			// they are.
			case 0:
				ColumnDef schemaDef = (ColumnDef) schemaColumn;
				ColumnDef exemplarDef = (ColumnDef) exemplarColumn;
				if (schemaDef.getKind() == exemplarDef.getKind()) {
					exemplarColumn.setAdded(false);
					differs |= this.diffColumns(((ColumnDef) schemaColumn), ((ColumnDef) exemplarColumn));
				} else if (exemplarDef.getKind() == ColumnKind.VARIANT) {
					exemplarColumn.setAdded(false);
					exemplarColumn.setVariant(true);
					BulkJob exemplarVariant = ((ColumnDef) exemplarColumn)
							.findVariant(schemaDef.getKind().getDataType());
					exemplarVariant.setAdded(false);
					exemplarVariant.setVariant(true);
				}
				// else - ignore
				break;

			// The new member has become composite: its DEFAULT variant stands in for the old
			// member, and without one the change fails with 9931.
			case 1:
				differs = true;
				defaultVariant = ((ColumnDef) exemplarColumn).findVariant(DataType.DEFAULT);
				if (defaultVariant != null) {
					defaultVariant.setAdded(false);
					defaultVariant.setVariant(true);
				} else
					throw ErrorFactory.error(9931,
							new Object[] {schemaColumn, exemplarColumn });
				break;

			// A composite old member against a non-composite new one cannot be reconciled and
			// fails with 9931.
			case 2:
				throw ErrorFactory.error(9931,
						new Object[] { schemaColumn, exemplarColumn });

			// Neither member is composite, so the new one only loses its added mark.
			default:
				exemplarColumn.setAdded(false);
			}
		}
		return differs;
	}

}
