/*
 * Connects the generic JDBC connection (ConnectionImpl) to a SparkSQL driver. The driver supplies
 * the abstract hooks, and the overrides here forward the framework's calls to them: openConnection
 * calls open, createStatement calls createImplStatement, and transactions and savepoints map to
 * the matching hooks. initializeConnection must run before use; it binds the JDBC connection,
 * fills property defaults and reads discovery and socket-timeout settings. The remaining overrides
 * report fixed capabilities or derive them from the driver's hooks.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The driver side of a SparkSQL connection. The driver implements open, createImplStatement,
 * createImplDatabaseMetaData and the other hooks below; this class answers the JDBC connection's
 * calls (ConnectionImpl) with them.
 */
public abstract class ConnectionBase extends ConnectionImpl {
	/** Set once open started. */
	public boolean opened;
	/** Cleared when the session is usable. */
	public boolean stale = true;
	/** The user and password of the connection. */
	public BaseConnectionProperties credentials = connectionProperties;
	/** Timestamp escapes become plain text literals instead of casts. */
	public boolean plainTimestampLiterals;
	/** Empty REMARKS in DatabaseMetaData results instead of the server's text. */
	public boolean useEmptyRemarks;

	public abstract void open() throws SQLException;

	protected abstract StatementBase createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException;

	protected abstract DatabaseMetaDataBase createImplDatabaseMetaData() throws SQLException;

	protected abstract void getImplPropertyInfo(BaseDriverPropertyInfos infos);

	public abstract EscapeTranslatorBase createEscapeTranslator() throws SQLException;

	public abstract ImplBulkLoadBase createImplBulkLoad();

	protected abstract void startManualTransactionMode() throws SQLException;

	protected abstract void stopManualTransactionMode() throws SQLException;

	protected abstract void rollbackTransaction(String savepoint) throws SQLException;

	protected abstract void setSavepoint(String name) throws SQLException;

	protected abstract void implicitReleaseSavepoint(String name) throws SQLException;

	public abstract Socket getQueryTimeoutSocket();

	public abstract boolean supportsNetworkTimeout();

	public abstract void setNetworkTimeout(int timeout) throws IOException;

	public abstract void addClientInfoAttributesToProperties(Properties props) throws SQLException;

	public abstract String getAttribute(String name) throws SQLException;

	protected abstract String[] getAggregateFunctions();

	public abstract boolean getBatchIsJDBCCompliant();

	public abstract int getEmptyRowInsertSyntax();

	public abstract void modifyUserSpecifiedConnectProperties(BaseConnectionProperties props, BaseConnection connection,
			BaseExceptions exceptions) throws SQLException;

	public abstract boolean requiresColDescriptionsForGeneratedKeys();

	public abstract boolean requiresUserId();

	protected abstract boolean supportsReauthentication();

	public abstract boolean supportsArrayType();

	public abstract boolean supportsCancel();

	public abstract boolean supportsStructType();

	protected abstract boolean enableXlobOnLongVarX();

	protected abstract boolean getAutoIncrementAttribute(String schema, String table) throws SQLException;

	public abstract String alterSQL(String text);

	/** A value for a driver type code; the framework has none of its own beyond text. */
	public ColumnDataBase createDataInstance(int typeCode, ColumnDescriptor descriptor) {
		// The type code and descriptor are not used; every value made here is a StringColumn.
		return new StringColumn(jdbcConnection);
	}

	/** Properties of alternate servers (failover) take the connection's values they lack. */
	public void mergeAlternateConnectProps(BaseConnectionProperties props, BaseConnectionProperties alternate)
			throws SQLException {
		// Only missing names are copied, so a value that the alternate server sets keeps priority
		// over the primary connection's value.
		if (props != null && alternate != null)
			for (String name : props.stringPropertyNames())
				if (alternate.getProperty(name) == null)
					alternate.put(name, props.getProperty(name));
	}

	public StringColumn createStringData() {
		return new StringColumn(jdbcConnection);
	}

	public IntColumn createIntData() {
		return new IntColumn(jdbcConnection);
	}

	/** The databaseName property. */
	@Override
	public String getDatabaseName() {
		return connectionProperties.getProperty("databaseName");
	}

	/** Each reply is read whole from its frame (no streaming of rows across replies). */
	public boolean isStreamingMode() {
		return false;
	}

	public boolean usesChunkHeaders() {
		return false;
	}

	// The JDBC connection's side (ConnectionImpl).

	@Override
	public void initializeConnection(BaseConnectionProperties pp, BaseConnection connection, BaseExceptions ex)
			throws SQLException {
		// Bound first, because later steps and the value factories use jdbcConnection.
		jdbcConnection = connection;
		// The driver's own messages (its package's "messages" bundle).
		exceptions = new BaseExceptions(getClass().getPackage().getName() + ".messages");
		// credentials was taken from connectionProperties at construction; it is set again here to
		// the current properties.
		credentials = connectionProperties;
		// Properties not given take the defaults the driver lists for them.
		BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
		getImplPropertyInfo(infos);
		// Defaults are filled before modifyUserSpecifiedConnectProperties runs, so the driver's
		// hook sees each default as if the user had given it. Values that the user set are never
		// replaced.
		for (java.sql.DriverPropertyInfo info : infos.toArray(null))
			if (info.value != null && connectionProperties.getProperty(info.name) == null)
				connectionProperties.put(info.name, info.value);
		if (pp != null)
			connection.getDataSourceProperties().putAll(pp);
		// Discovery is on only for the text "true", ignoring case; a missing or other value turns
		// it off.
		connection.discoveryEnabled = "true".equalsIgnoreCase(connectionProperties.getProperty("zookeeperDiscovery"));
		String timeout = connectionProperties.getProperty("socketTimeout");
		// A blank or missing socketTimeout leaves the connection's timeout unchanged.
		if (timeout != null && timeout.trim().length() > 0)
			connection.socketTimeout = Integer.parseInt(timeout.trim());
		modifyUserSpecifiedConnectProperties(connectionProperties, connection, ex);
	}

	@Override
	protected BaseStatementFactory createStatementFactory() throws SQLException {
		// Returns no statement factory; statements come from createStatement.
		return null;
	}

	@Override
	protected BaseStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createImplStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	protected void addDriverProperties(BaseDriverPropertyInfos infos) {
		getImplPropertyInfo(infos);
	}

	@Override
	public void openConnection() throws SQLException {
		open();
	}

	@Override
	protected void readServerSettings() throws SQLException {
	}

	@Override
	protected void startTransaction() throws SQLException {
		startManualTransactionMode();
	}

	@Override
	protected void endTransaction() throws SQLException {
		stopManualTransactionMode();
	}

	@Override
	public MetaDataInfo createMetaData() throws SQLException {
		return createImplDatabaseMetaData();
	}

	@Override
	public DDBulkLoad createBulkLoadObject() throws SQLException {
		return super.createBulkLoadObject();
	}

	@Override
	public void applyProperties(Properties properties) throws SQLException {
	}

	@Override
	public String getServerParameter(String name) throws SQLException {
		return getAttribute(name);
	}

	@Override
	protected String escapeSqlString(String sql) throws SQLException {
		// Backslashes are doubled before quotes are escaped, so the added backslashes are not
		// doubled again: O'Brien becomes O\'Brien, and a\b becomes a\\b.
		return sql.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	protected String escapeIdentifierString(String sql) throws SQLException {
		// Wraps the name in backquotes and doubles any backquote inside it: a`b becomes `a``b`.
		return "`" + sql.replace("`", "``") + "`";
	}

	@Override
	protected String[] getAdditionalTableTypes() {
		return new String[0];
	}

	@Override
	protected boolean supportsStoredProcedureCall() {
		return false;
	}

	@Override
	public boolean supportsMultiStatements() {
		return false;
	}

	@Override
	public Socket getSocket() {
		return getQueryTimeoutSocket();
	}

	@Override
	public int getDriverFeatureLevel() {
		return 0;
	}

	@Override
	protected boolean isBatchSupported(int type) {
		return false;
	}

	@Override
	protected void setNamedSavepoint(String name) throws SQLException {
		setSavepoint(name);
	}

	@Override
	protected void rollbackToNamedSavepoint(String name) throws SQLException {
		rollbackTransaction(name);
	}

	@Override
	protected void releaseSavepointAlias(String name) throws SQLException {
		implicitReleaseSavepoint(name);
	}

	@Override
	public boolean supportsTransactions() {
		// Reports no transaction support, although the transaction and savepoint overrides still
		// forward to the driver's hooks.
		return false;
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
	protected String getCurrentUser() throws SQLException {
		return connectionProperties.getProperty("user");
	}

	@Override
	public boolean supportsArrays() {
		return supportsArrayType();
	}

	@Override
	public boolean supportsRowIds() {
		return false;
	}

	@Override
	public boolean supportsGeneratedKeys() {
		return false;
	}

	@Override
	public boolean supportsLocators() {
		return false;
	}

	@Override
	public boolean supportsStructs() {
		return supportsStructType();
	}

	@Override
	protected boolean supportsCatalogFunctions() {
		return true;
	}

	@Override
	protected boolean isSameIdentifier(String first, String second) throws SQLException {
		// Compares names ignoring case; null matches only null.
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}

	@Override
	public int[] getFeatureFlags() throws SQLException {
		// Returns a new empty array on each call, so this connection reports no feature flags.
		return new int[0];
	}
}
