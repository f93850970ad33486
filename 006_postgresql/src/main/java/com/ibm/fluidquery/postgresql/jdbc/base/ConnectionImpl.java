/*
 * Holds the state a driver's connection shares with its JDBC connection object (the owning
 * BaseConnection, properties, exceptions, warnings, protocol and mode values, closed status) and
 * declares the hooks for opening, settings, transactions, savepoints, escaping and capability
 * checks that a concrete driver class must supply. Concrete defaults cover bulk-load objects,
 * value codecs built on ScalarValue, merging of connection properties and two capability flags
 * that drivers may override.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;

import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The driver-specific side of a connection. BaseConnection (the JDBC object) drives it through
 * these hooks; a driver's ImplConnection class overrides them.
 */
public abstract class ConnectionImpl {
	/** The JDBC connection this implementation serves. */
	public BaseConnection jdbcConnection;
	/**
	 * Starts as a fresh instance, so code that reads the properties before initializeConnection
	 * runs does not meet null.
	 */
	public BaseConnectionProperties connectionProperties = new BaseConnectionProperties();
	/**
	 * The shared default stays in place until a driver assigns its own exceptions object.
	 */
	public BaseExceptions exceptions = BaseExceptions.DEFAULT;
	/**
	 * The queue is built from BaseExceptions.DEFAULT itself, so assigning a different object to
	 * exceptions later does not reach this queue.
	 */
	public WarningQueue warnings = new WarningQueue(BaseExceptions.DEFAULT);
	public int protocolLevel;
	public boolean plainPostgresBehavior;
	/**
	 * Starts enabled; only code that assigns the field turns it off.
	 */
	public boolean serverFeatureEnabled = true;
	/** 1 once the connection is closed. */
	public int status;
	public int sqlMode;

	protected abstract BaseStatementFactory createStatementFactory() throws SQLException;

	protected abstract BaseStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException;

	protected abstract void addDriverProperties(BaseDriverPropertyInfos infos);

	public abstract void openConnection() throws SQLException;

	protected abstract void readServerSettings() throws SQLException;

	public abstract void close() throws SQLException;

	protected abstract void startTransaction() throws SQLException;

	protected abstract void endTransaction() throws SQLException;

	protected abstract void rollbackTransaction() throws SQLException;

	protected abstract void commitTransaction() throws SQLException;

	public abstract MetaDataInfo createMetaData() throws SQLException;

	public DDBulkLoad createBulkLoadObject() throws SQLException {
		// The bulk loader is bound to jdbcConnection as it is at call time, so the field must
		// already be set or the loader gets null.
		return new BaseBulkLoad(jdbcConnection);
	}

	/** Value handlers of the framework's own types; drivers handle their codes first. */
	public BinaryCodec createTypeHandler(int type, TypeInfo info) {
		// The info argument is ignored here: every code gets a plain ScalarValue, and drivers
		// override this to handle their own type codes first, then fall back to it.
		return new ScalarValue(jdbcConnection, type);
	}

	public BinaryCodec createString() {
		// Each call builds a new codec for the fixed string type code; createInt and createBoolean
		// below work the same way for their codes.
		return new ScalarValue(jdbcConnection, BinaryCodec.TYPE_STRING);
	}

	public BinaryCodec createInt() {
		return new ScalarValue(jdbcConnection, BinaryCodec.TYPE_INT);
	}

	public BinaryCodec createBoolean() {
		return new ScalarValue(jdbcConnection, BinaryCodec.TYPE_BOOLEAN);
	}

	protected abstract int getTransactionIsolation() throws SQLException;

	protected abstract void setTransactionIsolation(int level) throws SQLException;

	public abstract void applyProperties(Properties properties) throws SQLException;

	public abstract String getServerParameter(String name) throws SQLException;

	public abstract void setAttribute(String name, Object value) throws SQLException;

	protected abstract String escapeSqlString(String sql) throws SQLException;

	protected abstract String escapeIdentifierString(String sql) throws SQLException;

	protected abstract String[] getAdditionalTableTypes();

	protected abstract boolean supportsStoredProcedureCall();

	public abstract boolean supportsMultiStatements();

	protected abstract String getCatalog() throws SQLException;

	public abstract Socket getSocket();

	public abstract String getDatabaseName();

	public abstract int getDriverFeatureLevel();

	protected abstract boolean isBatchSupported(int type);

	/** Properties given for the connection override the driver's (pp: URL/properties, tp: target). */
	public void mergeConnectionProperties(BaseConnectionProperties pp, BaseConnectionProperties tp) throws SQLException {
		// A null on either side makes the merge a no-op; otherwise each name in pp overwrites tp
		// and names found only in tp are kept, e.g. pp {user=a} and tp {user=b, port=5} leave tp
		// {user=a, port=5}.
		if (pp != null && tp != null)
			for (String name : pp.stringPropertyNames())
				tp.put(name, pp.getProperty(name));
	}

	public abstract void initializeConnection(BaseConnectionProperties pp, BaseConnection connection,
			BaseExceptions ex) throws SQLException;

	protected abstract void releaseSavepoint(String name) throws SQLException;

	protected abstract void setNamedSavepoint(String name) throws SQLException;

	protected abstract void rollbackToNamedSavepoint(String name) throws SQLException;

	protected abstract void releaseSavepointAlias(String name) throws SQLException;

	public abstract boolean supportsTransactions();

	public abstract boolean supportsSchemas();

	public abstract boolean supportsSynonyms();

	public abstract void reset() throws SQLException;

	protected abstract String getCurrentUser() throws SQLException;

	public abstract boolean supportsArrays();

	public abstract boolean supportsRowIds();

	public abstract boolean supportsGeneratedKeys();

	public abstract boolean supportsLocators();

	public abstract boolean supportsStructs();

	protected abstract boolean supportsCatalogFunctions();

	protected abstract boolean isSameIdentifier(String first, String second) throws SQLException;

	public abstract int[] getFeatureFlags() throws SQLException;

	/** Whether result rows may arrive in several portal suspensions. */
	public boolean isPortalCapable() {
		// Defaults to false; a driver that can deliver rows over several portal suspensions
		// overrides it.
		return false;
	}

	/** Whether large character values are read through a buffer. */
	public boolean isBuffered() {
		// Defaults to true, so large character values are read through a buffer unless a driver
		// overrides it.
		return true;
	}
}
