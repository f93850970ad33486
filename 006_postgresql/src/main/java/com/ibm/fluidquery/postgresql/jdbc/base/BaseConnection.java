/*
 * Implements java.sql.Connection over a driver implementation held in implConnection. open wires
 * up that implementation and connects, and most later calls forward to it, while statements and
 * metadata come from ConnectionFactory.creator. Auto-commit is tracked on this side: with it off,
 * commit and rollback each start the next transaction at once. runCheck, armed by checkPending,
 * starts a transaction when transactionState says the server is idle. A closed flag, true until
 * open succeeds, guards statement creation, metadata and the commit calls. Savepoints are sent by
 * quoted name, and isValid probes the server on a separate thread.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.jdbc.base.BaseConnectionInternal;
import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The JDBC connection. It holds the driver's ConnectionImpl (implConnection) and turns the JDBC
 * calls into its hooks: transactions, savepoints, statements and metadata.
 */
public class BaseConnection implements Connection, BaseConnectionInternal {
	/**
	 * Must be set before open, which otherwise fails with SQLState 08001. open gives it
	 * back-references to this connection, the exceptions and the warning queue.
	 */
	public ConnectionImpl implConnection;
	public String driverName;
	public int failoverMode;
	public int identifierCaseMode;
	/** Set (with auto-commit off) when runCheck must run before the next request goes out. */
	public boolean checkPending;
	public final TransactionState transactionState = new TransactionState();
	/** The open session; its state turns 1 when the connection is closed. */
	public SessionState session;
	/**
	 * Used for errors raised before open; open replaces it with one built from the driver's
	 * message bundle.
	 */
	protected BaseExceptions exceptions = BaseExceptions.DEFAULT;
	protected WarningQueue warnings;
	private boolean autoCommit = true;
	/**
	 * True until open succeeds, and again after close. checkOpen throws 08003 while it is set.
	 */
	private boolean closed = true;
	private boolean readOnly;
	/**
	 * getTransactionIsolation returns this without asking the server. It changes only when
	 * setTransactionIsolation gets through to the implementation.
	 */
	private int isolation = Connection.TRANSACTION_READ_COMMITTED;
	/**
	 * Shared by named and unnamed savepoints, so each savepoint of this connection gets a distinct
	 * id, starting at 1.
	 */
	private int savepointCounter;
	String url;

	public static class SessionState {
		public int state;
	}

	/** What the server last reported about the transaction. */
	public static class TransactionState {
		public boolean idle = true;
	}

	public BaseConnection() {
	}

	/**
	 * Opens the connection: the URL and info properties go to the implementation, which connects,
	 * logs in and reads the server settings.
	 */
	public void open(String url, BaseConnectionProperties properties) throws SQLException {
		if (implConnection == null)
			throw exceptions.createException(6001, new String[] { "No implementation for driver " + driverName }, "08001");
		this.url = url;
		exceptions = new BaseExceptions("com.ibm.fluidquery.postgresql.jdbc.base.messages");
		warnings = new WarningQueue(exceptions);
		implConnection.jdbcConnection = this;
		implConnection.exceptions = exceptions;
		implConnection.warnings = warnings;
		// The merge runs before the implementation initializes and connects. translate in
		// BaseCallableStatement later reads CALLESCAPEBEHAVIOR from this merged set.
		implConnection.mergeConnectionProperties(properties, implConnection.connectionProperties);
		implConnection.initializeConnection(properties, this, exceptions);
		// Open while the implementation connects: it may run statements of its own (SparkSQL).
		closed = false;
		try {
			implConnection.openConnection();
		} catch (SQLException | RuntimeException e) {
			closed = true;
			throw e;
		}
		session = new SessionState();
		try {
			implConnection.readServerSettings();
		} catch (SQLException e) {
			implConnection.close();
			closed = true;
			throw e;
		}
	}

	public BaseExceptions getExceptions() {
		return exceptions;
	}

	public Object getEncodingContext() {
		return this;
	}

	public int getLongDataCacheSize() {
		return 2048;
	}

	/**
	 * How identifiers are cased: [0] unquoted lowered, [1] quoted lowered, [2] unquoted raised,
	 * [3] quoted raised; bit n of identifierCaseMode sets flag n.
	 */
	public boolean[] getIdentifierCaseFlags() {
		// Example: identifierCaseMode 5, binary 101, gives [true, false, true, false]. Bits above
		// bit 3 are ignored.
		boolean[] flags = new boolean[4];
		for (int i = 0; i < 4; i++)
			flags[i] = (identifierCaseMode & (1 << i)) != 0;
		return flags;
	}

	/**
	 * With auto-commit off, a server that is outside a transaction (after a commit, or after the
	 * rollback that followed an error) gets a new one before the next request.
	 */
	public void runCheck() throws SQLException {
		// Nothing to do when closed, in auto-commit mode, or when a transaction is already open.
		if (closed || autoCommit || !transactionState.idle)
			return;
		// checkPending is false while the transaction starts. The finally block rearms it whenever
		// auto-commit is off, even if startTransaction throws. idle is cleared only on success, so
		// a failed start is tried again on the next check.
		checkPending = false;
		try {
			implConnection.startTransaction();
			transactionState.idle = false;
		} finally {
			checkPending = !autoCommit;
		}
	}

	/** After a failed statement nothing of it stays pending on the connection. */
	public void cleanupAfterError(BaseStatement2 statement) {
	}

	public boolean isFatalError(SQLException e) {
		// SQLState class 08 is the standard connection-exception class. For example, "08006"
		// counts as fatal and "42P01" does not. An exception with no state is never fatal.
		return e.getSQLState() != null && e.getSQLState().startsWith("08");
	}

	/** With auto-commit on, a transaction the server reports as open is committed. */
	public void closeOpenTransaction() throws SQLException {
		// Nothing is sent on a closed connection.
		if (autoCommit && !closed)
			implConnection.commitTransaction();
	}

	public void rollbackTransaction() throws SQLException {
		implConnection.rollbackTransaction();
	}

	public void executeSql(String sql) throws SQLException {
		// try-with-resources closes the statement even if execute fails; any result is discarded.
		try (Statement s = createStatement()) {
			s.execute(sql);
		}
	}

	public boolean useDatabaseAsCatalog() {
		return true;
	}

	public String getDatabaseName() {
		return implConnection.getDatabaseName();
	}

	@Override
	public DDBulkLoad createBulkLoadObject() throws SQLException {
		return implConnection.createBulkLoadObject();
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw exceptions.createException(6001, new String[] { "Connection is closed" }, "08003");
	}

	@Override
	public Statement createStatement() throws SQLException {
		// The short overloads fill in forward-only, read-only and CLOSE_CURSORS_AT_COMMIT and end
		// in the three-argument form, which is the one that checks the connection is open.
		// prepareStatement and prepareCall follow the same pattern.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public Statement createStatement(int type, int concur) throws SQLException {
		return createStatement(type, concur, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public Statement createStatement(int type, int concur, int hold) throws SQLException {
		checkOpen();
		return ConnectionFactory.creator.newStatement(this, type, concur, hold);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int type, int concur) throws SQLException {
		return prepareStatement(sql, type, concur, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int type, int concur, int hold) throws SQLException {
		checkOpen();
		return ConnectionFactory.creator.newPreparedStatement(this, sql, type, concur, hold, false, null, null);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// The cast holds because newPreparedStatement returns a BasePreparedStatement. Any value
		// other than RETURN_GENERATED_KEYS leaves the flag false.
		BasePreparedStatement ps = (BasePreparedStatement) prepareStatement(sql);
		ps.returnGeneratedKeys = autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS;
		return ps;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw notSupported();
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		checkOpen();
		// The column names go through as generatedColumnNames, with the same defaults as
		// prepareStatement(sql).
		return ConnectionFactory.creator.newPreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT, false, null, columnNames);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public CallableStatement prepareCall(String sql, int type, int concur) throws SQLException {
		return prepareCall(sql, type, concur, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public CallableStatement prepareCall(String sql, int type, int concur, int hold) throws SQLException {
		checkOpen();
		return ConnectionFactory.creator.newCallableStatement(this, sql, type, concur, hold);
	}

	@Override
	public String nativeSQL(String sql) {
		// SQL is returned as written; call escapes are translated only in BaseCallableStatement.
		return sql;
	}

	@Override
	public void setAutoCommit(boolean on) throws SQLException {
		checkOpen();
		// Setting the current mode again sends nothing to the server.
		if (on == autoCommit)
			return;
		// The mode changes first: the answers to COMMIT or BEGIN already belong to the new mode.
		autoCommit = on;
		checkPending = false;
		// Turning auto-commit on commits the open transaction. Turning it off starts a transaction
		// at once and then arms checkPending for runCheck.
		if (on)
			implConnection.commitTransaction();
		else
			implConnection.startTransaction();
		checkPending = !on;
	}

	@Override
	public boolean getAutoCommit() {
		return autoCommit;
	}

	@Override
	public void commit() throws SQLException {
		checkOpen();
		// commit and rollback are silent no-ops in auto-commit mode. Otherwise the next
		// transaction starts right after the commit or rollback, so one stays open while
		// auto-commit is off.
		if (autoCommit)
			return;
		implConnection.commitTransaction();
		implConnection.startTransaction();
	}

	@Override
	public void rollback() throws SQLException {
		checkOpen();
		if (autoCommit)
			return;
		implConnection.rollbackTransaction();
		implConnection.startTransaction();
	}

	@Override
	public void close() throws SQLException {
		// A second close does nothing. The flag is set before the implementation closes, so the
		// connection counts as closed even if that call throws.
		if (closed)
			return;
		closed = true;
		session.state = 1;
		implConnection.status = 1;
		implConnection.close();
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		// The implementation builds the metadata description; its connection field is filled in
		// here before the creator wraps it.
		MetaDataInfo info = implConnection.createMetaData();
		info.connection = implConnection;
		return ConnectionFactory.creator.newDatabaseMetaData(this, info);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Only stored for isReadOnly; nothing is sent to the server.
		this.readOnly = readOnly;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setCatalog(String catalog) {
	}

	@Override
	public String getCatalog() throws SQLException {
		return implConnection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		// The field changes only after the implementation accepts the level; if that call throws,
		// the old value stays.
		implConnection.setTransactionIsolation(level);
		isolation = level;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return isolation;
	}

	@Override
	public SQLWarning getWarnings() {
		// Null before open, when no warning queue exists yet.
		return warnings == null ? null : warnings.getWarnings();
	}

	@Override
	public void clearWarnings() {
		if (warnings != null)
			warnings.clear();
	}

	private static final class NamedSavepoint implements Savepoint {
		final int id;
		final String name;

		NamedSavepoint(int id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public int getSavepointId() {
			return id;
		}

		@Override
		public String getSavepointName() {
			return name;
		}
	}

	private String savepointSql(Savepoint sp) throws SQLException {
		// Names are sent as quoted identifiers with inner quotes doubled, so a name a"b becomes
		// "a""b" and its case and special characters are kept.
		return "\"" + sp.getSavepointName().replace("\"", "\"\"") + "\"";
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		// The counter advances first, so the first unnamed savepoint has id 1 and the name SP1.
		int id = ++savepointCounter;
		return setSavepoint(id, "SP" + id);
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		// Named savepoints take an id from the same counter.
		return setSavepoint(++savepointCounter, name);
	}

	private Savepoint setSavepoint(int id, String name) throws SQLException {
		// Refused with SQLState 3B000 in auto-commit mode, after the id has already been used up.
		if (autoCommit)
			throw exceptions.createException(6001, new String[] { "Savepoints need auto-commit off" }, "3B000");
		NamedSavepoint sp = new NamedSavepoint(id, name);
		implConnection.setNamedSavepoint(savepointSql(sp));
		return sp;
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		// Only the savepoint's name is used, quoted as in setSavepoint.
		implConnection.rollbackToNamedSavepoint(savepointSql(savepoint));
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		implConnection.releaseSavepoint(savepointSql(savepoint));
	}

	/**
	 * Holdability is not kept: the value is ignored, and getHoldability always answers
	 * CLOSE_CURSORS_AT_COMMIT.
	 */
	@Override
	public void setHoldability(int holdability) {
	}

	@Override
	public int getHoldability() {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public boolean isValid(int timeout) {
		if (closed)
			return false;
		// The probe runs on a thread of its own, so a server that stops answering cannot hold the
		// caller past the timeout (in seconds, 0 for none).
		FutureTask<Boolean> probe = new FutureTask<>(() -> {
			try (Statement s = createStatement()) {
				s.execute("select 1");
				return true;
			}
		});
		// As a daemon thread, the probe does not keep the JVM running if the server never answers.
		Thread thread = new Thread(probe, "isValid");
		thread.setDaemon(true);
		thread.start();
		try {
			// A timeout of 0 or less waits without limit. A timeout, a failed query or an
			// interrupt all yield false rather than an exception.
			return timeout > 0 ? probe.get(timeout, TimeUnit.SECONDS) : probe.get();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Client info is accepted and dropped. getClientInfo gives null for each name and a new empty
	 * Properties for the whole set.
	 */
	@Override
	public void setClientInfo(String name, String value) {
	}

	@Override
	public void setClientInfo(Properties properties) {
	}

	@Override
	public String getClientInfo(String name) {
		return null;
	}

	@Override
	public Properties getClientInfo() {
		return new Properties();
	}

	@Override
	public String getSchema() throws SQLException {
		// Asks the server with current_schema(); the result is null if no row comes back.
		try (Statement s = createStatement(); ResultSet rs = s.executeQuery("select current_schema()")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only types this object already is can be unwrapped; any other type throws notSupported.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notSupported();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

	SQLException notSupported() {
		// SQLState 0A000 is the standard feature-not-supported class; the methods below raise it
		// for features the connection lacks.
		return exceptions.createException(6069, new String[] { "" }, "0A000");
	}

	// unsupported
	public java.util.Map getTypeMap() throws java.sql.SQLException {
		throw notSupported();
	}

	public void setTypeMap(java.util.Map map) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Clob createClob() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Blob createBlob() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.NClob createNClob() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Array createArrayOf(java.lang.String typeName, java.lang.Object[] elements) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.Struct createStruct(java.lang.String typeName, java.lang.Object[] attributes) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setSchema(java.lang.String schema) throws java.sql.SQLException {
		throw notSupported();
	}

	public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
		throw notSupported();
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
		throw notSupported();
	}

	public int getNetworkTimeout() throws java.sql.SQLException {
		// Answers only when the implementation is a ConnectionBase. The value is the last one
		// given to setNetworkTimeout(int), or 0 before that.
		if (implConnection instanceof ConnectionBase)
			return networkTimeout;
		throw notSupported();
	}

	// Used by the SparkSQL driver (ConnectionBase): service discovery, alternate servers and the
	// socket timeouts of its transport.

	/** Set by the property zookeeperDiscovery=true: the servers come from ZooKeeper. */
	public boolean discoveryEnabled;
	/** The socketTimeout property in seconds (0 none). */
	public int socketTimeout;
	private int networkTimeout;
	private java.util.ArrayList<String> alternateServers = new java.util.ArrayList<>();
	private BaseConnectionProperties dataSourceProperties = new BaseConnectionProperties();

	/** Sets the timeout (milliseconds) of the driver's socket. */
	public void setNetworkTimeout(int milliseconds) throws java.sql.SQLException {
		// implConnection must be a ConnectionBase; otherwise the cast throws ClassCastException
		// after the value has already been stored. An IOException from the socket is wrapped
		// through exceptions.
		networkTimeout = milliseconds;
		try {
			((ConnectionBase) implConnection).setNetworkTimeout(milliseconds);
		} catch (java.io.IOException e) {
			throw exceptions.wrap(e);
		}
	}

	/** The "host:port" entries of a comma-separated list of alternate servers. */
	public java.util.ArrayList<String> parseAlternateServers(String url, BaseConnectionProperties props, String servers,
			boolean withDatabase) {
		// Entries are split on commas and trimmed, and blank ones are dropped: " h1:5432,
		// ,h2:5433" gives [h1:5432, h2:5433], and null gives an empty list. The list is only
		// returned; setAlternateServers is what stores one.
		java.util.ArrayList<String> list = new java.util.ArrayList<>();
		if (servers != null)
			for (String s : servers.split(","))
				if (s.trim().length() > 0)
					list.add(s.trim());
		return list;
	}

	public void setAlternateServers(java.util.ArrayList<String> servers) {
		alternateServers = servers;
	}

	/** The properties the connection was opened with, as a data source would give them again. */
	public BaseConnectionProperties getDataSourceProperties() {
		// Returns the same instance on every call, created together with the connection.
		return dataSourceProperties;
	}
}
