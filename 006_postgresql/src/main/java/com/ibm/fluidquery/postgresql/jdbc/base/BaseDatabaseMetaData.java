/*
 * Implements JDBC DatabaseMetaData for one connection. Each catalog call is mapped to a numeric
 * kind and sent through query. There, the rows come either from a cursor the MetaDataInfo object
 * builds itself or from executing the SQL that MetaDataInfo returns for that kind. Either way, the
 * column headings come from MetaDataInfo and every column is typed VARCHAR. Fixed capabilities are
 * constants, and a few are asked of the implementation connection. Most of the remaining methods
 * throw the error built by notSupported. The connection and info are set once in the constructor
 * and shared by every call.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * JDBC database metadata. Catalog results come from the driver's MetaDataInfo queries, read
 * through a metadata cursor of the query kind (see MetaDataInfo).
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {
	/**
	 * The JDBC-level connection: its implConnection and exception factory are handed to every
	 * cursor, and its driverName and url answer getDriverName and getURL directly.
	 */
	protected final BaseConnection connection;
	/**
	 * Supplies, per kind, the column names and SQL text, plus the product name and version; when
	 * it is also a DatabaseMetaDataBase it may build the row cursor itself.
	 */
	protected final MetaDataInfo info;

	/**
	 * Neither argument is checked; a null info fails only at the first catalog or product call.
	 */
	public BaseDatabaseMetaData(BaseConnection connection, MetaDataInfo info) {
		this.connection = connection;
		this.info = info;
	}

	/**
	 * The args go unchanged to both getQuery and createCursor, so their meaning per kind is set
	 * there, not here. Names and SQL are both computed before the own-cursor check, so getQuery
	 * runs even when its result is not used. All paths return a result set whose headings are
	 * exactly getColumnNames(kind).
	 */
	protected ResultSet query(int kind, Object... args) throws SQLException {
		String[] names = info.getColumnNames(kind);
		String sql = info.getQuery(kind, args);
		// A new statement is made on every call and owns the returned result set; it is created
		// before a path is chosen because all three paths hand it to BaseResultSet.
		BaseStatement2 st = new BaseStatement2(connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 0);
		// Each name becomes one VARCHAR column in the given order; for example three names give
		// three VARCHAR columns numbered 1 to 3, whatever type the values really have.
		ExecutionOptions columns = new ExecutionOptions();
		for (String n : names)
			columns.add(new ColumnInfo(n, Types.VARCHAR, "VARCHAR"));
		// A driver with its own metadata cursors (SparkSQL, PhoenixMetaData) gives the rows without a catalog query.
		AbstractColumnCursor own = info instanceof DatabaseMetaDataBase
				? ((DatabaseMetaDataBase) info).createCursor(kind, args) : null;
		// A driver-built cursor gets the same connection, exception factory and column count as an
		// executed one, but no QueryInfo, and no SQL is parsed or run.
		if (own != null) {
			own.connection = connection.implConnection;
			own.exceptions = connection.getExceptions();
			// Setting columnCount to the number of headings keeps the cursor's width equal to the
			// column list given to BaseResultSet.
			own.columnCount = names.length;
			// The statement keeps this result set as its current one, as the executed path below
			// does.
			st.currentResultSet = new BaseResultSet(st, columns, own);
			return st.currentResultSet;
		}
		// A null query means this kind has no catalog SQL for the driver. The caller gets a result
		// set with the kind's headings over a ResultArrayCursor given null, instead of an
		// exception. Unlike the other paths, it is not stored as the statement's current result
		// set.
		if (sql == null) {
			return new BaseResultSet(st, columns, new ResultArrayCursor(null));
		}
		// The parsed SQL must be turned into an implementation before execute can be called on it.
		st.impl = st.newImpl(st.parse(sql));
		st.impl.execute();
		// Only fetch status 2 goes on to read rows; any other status gives the same fallback as a
		// null query.
		if (st.impl.getFetchStatus() != 2)
			return new BaseResultSet(st, columns, new ResultArrayCursor(null));
		st.impl.getReturnedRows(null);
		AbstractColumnCursor cursor = st.impl.createResultCursor(1);
		// Only this path tags the cursor with its kind, so the cursor can tell which catalog query
		// it is reading.
		cursor.queryInfo = new QueryInfo(kind);
		cursor.connection = connection.implConnection;
		cursor.exceptions = connection.getExceptions();
		// As on the own-cursor path, the width is the heading count rather than whatever the
		// executed SQL returned.
		cursor.columnCount = names.length;
		st.currentResultSet = new BaseResultSet(st, columns, cursor);
		return st.currentResultSet;
	}

	@Override
	public ResultSet getTables(String catalog, String schema, String table, String[] types) throws SQLException {
		// The types array is passed as one argument, so a null array reaches getQuery as null.
		return query(1, catalog, schema, table, types);
	}

	@Override
	public ResultSet getColumns(String catalog, String schema, String table, String column) throws SQLException {
		// Kind numbers are the only link to MetaDataInfo; changing one here changes which query
		// and column names are used.
		return query(2, catalog, schema, table, column);
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String column)
			throws SQLException {
		return query(3, catalog, schema, table, column);
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schema, String table) throws SQLException {
		return query(4, catalog, schema, table);
	}

	@Override
	public ResultSet getCatalogs() throws SQLException {
		return query(8);
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schema, String table, String column)
			throws SQLException {
		return query(17, catalog, schema, table, column);
	}

	@Override
	public ResultSet getProcedures(String catalog, String schema, String proc) throws SQLException {
		return query(5, catalog, schema, proc);
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schema, String proc, String column)
			throws SQLException {
		return query(6, catalog, schema, proc, column);
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return query(9, catalog, schema, table);
	}

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return query(12, catalog, schema, table);
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return query(10, catalog, schema, table);
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
			throws SQLException {
		// Six arguments, the three parent names first and the three foreign names after, in that
		// order.
		return query(11, parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		// Only unique is passed, as the text "true" or "false"; approximate is not. For example
		// getIndexInfo(null, "s", "t", true, false) becomes query(13, null, "s", "t", "true").
		return query(13, catalog, schema, table, Boolean.toString(unique));
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		// Same kind as the two-argument form, with both filters null, so it is equivalent to
		// getSchemas(null, null).
		return query(15, null, null);
	}

	@Override
	public ResultSet getSchemas(String catalog, String schema) throws SQLException {
		return query(15, catalog, schema);
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public String getDatabaseProductName() throws SQLException {
		return info.getProductName();
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		// The version comes only from info as text; getDatabaseMajorVersion and
		// getDatabaseMinorVersion do not parse it and throw instead.
		return info.getProductVersion();
	}

	@Override
	public String getDriverName() {
		return connection.driverName;
	}

	@Override
	public String getDriverVersion() {
		// Agrees with the major 1 and minor 0 reported by the two methods below.
		return "1.0";
	}

	@Override
	public int getDriverMajorVersion() {
		return 1;
	}

	@Override
	public int getDriverMinorVersion() {
		return 0;
	}

	@Override
	public String getUserName() throws SQLException {
		// Asked of the implementation connection on every call; nothing is cached here.
		return connection.implConnection.getCurrentUser();
	}

	@Override
	public String getURL() {
		return connection.url;
	}

	@Override
	public boolean supportsTransactions() {
		// This depends on the implementation connection, while savepoints and batch updates below
		// are reported as supported for every driver.
		return connection.implConnection.supportsTransactions();
	}

	@Override
	public boolean supportsSavepoints() {
		return true;
	}

	@Override
	public boolean supportsBatchUpdates() {
		return true;
	}

	@Override
	public boolean supportsGetGeneratedKeys() {
		return connection.implConnection.supportsGeneratedKeys();
	}

	@Override
	public String getIdentifierQuoteString() {
		// Identifiers are quoted with a double quote, and in pattern arguments a backslash escapes
		// the LIKE wildcards % and _.
		return "\"";
	}

	@Override
	public String getSearchStringEscape() {
		return "\\";
	}

	@Override
	public String getSchemaTerm() {
		return "schema";
	}

	@Override
	public String getCatalogTerm() {
		// Catalogs are called databases and procedures functions, while the calls still go through
		// getCatalogs and getProcedures.
		return "database";
	}

	@Override
	public String getProcedureTerm() {
		return "function";
	}

	@Override
	public int getDefaultTransactionIsolation() {
		return Connection.TRANSACTION_READ_COMMITTED;
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) {
		// Every level except TRANSACTION_NONE is reported supported; for example
		// TRANSACTION_SERIALIZABLE (8) gives true and TRANSACTION_NONE (0) gives false.
		return level != Connection.TRANSACTION_NONE;
	}

	@Override
	public RowIdLifetime getRowIdLifetime() {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	@Override
	public int getJDBCMajorVersion() {
		// Reports JDBC 4.2.
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() {
		return 2;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping only works to types this object already is. For example
		// unwrap(DatabaseMetaData.class) returns this, while unwrap(Connection.class) throws the
		// not-supported error; isWrapperFor answers false for that same case.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notSupported();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

	protected SQLException notSupported() {
		// Builds, but does not throw, an error with code 6069, one empty message argument and
		// SQLState 0A000, the standard class for a feature not supported; callers throw what it
		// returns.
		return connection.getExceptions().createException(6069, new String[] { "" }, "0A000");
	}

	// unsupported
	public boolean allProceduresAreCallable() throws java.sql.SQLException {
		// From here on each method throws rather than returning a default, so a tool probing
		// capabilities gets an SQLException instead of false or zero and must catch it.
		throw notSupported();
	}

	public boolean allTablesAreSelectable() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Tools that ask this while opening a connection must handle the exception.
	 */
	public boolean isReadOnly() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean nullsAreSortedHigh() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean nullsAreSortedLow() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean nullsAreSortedAtStart() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean nullsAreSortedAtEnd() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean usesLocalFiles() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean usesLocalFilePerTable() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean storesMixedCaseIdentifiers() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * No keyword or function lists are given; all five of these string methods throw.
	 */
	public java.lang.String getSQLKeywords() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getNumericFunctions() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getStringFunctions() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getSystemFunctions() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getTimeDateFunctions() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getExtraNameCharacters() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsColumnAliasing() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean nullPlusNonNullIsNull() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsConvert() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsConvert(int fromType, int toType) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsTableCorrelationNames() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsOrderByUnrelated() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsGroupBy() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsGroupByUnrelated() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsLikeEscapeClause() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsMultipleResultSets() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsMultipleTransactions() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsNonNullableColumns() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsCoreSQLGrammar() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsANSI92FullSQL() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsOuterJoins() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsFullOuterJoins() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsLimitedOuterJoins() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean isCatalogAtStart() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Throws even though getCatalogTerm names catalogs.
	 */
	public java.lang.String getCatalogSeparator() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsPositionedDelete() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsPositionedUpdate() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSelectForUpdate() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Throws even though getProcedures answers through kind 5.
	 */
	public boolean supportsStoredProcedures() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSubqueriesInExists() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSubqueriesInIns() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsUnion() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsUnionAll() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxBinaryLiteralLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxCharLiteralLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxColumnNameLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxColumnsInGroupBy() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxColumnsInIndex() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxColumnsInOrderBy() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxColumnsInSelect() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxColumnsInTable() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxConnections() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxCursorNameLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxIndexLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxSchemaNameLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxProcedureNameLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxCatalogNameLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxRowSize() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxStatementLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxStatements() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxTableNameLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxTablesInSelect() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getMaxUserNameLength() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * The table type names accepted by the getTables types filter cannot be learned through this
	 * call.
	 */
	public java.sql.ResultSet getTableTypes() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.ResultSet getBestRowIdentifier(java.lang.String catalog, java.lang.String schema, java.lang.String table, int scope, boolean nullable) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.ResultSet getVersionColumns(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Type information is not given; column types from getColumns arrive only as the text values
	 * of its rows.
	 */
	public java.sql.ResultSet getTypeInfo() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Throws even though query itself always builds forward-only, read-only result sets.
	 */
	public boolean supportsResultSetType(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean ownUpdatesAreVisible(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean ownDeletesAreVisible(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean ownInsertsAreVisible(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean othersUpdatesAreVisible(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean othersDeletesAreVisible(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean othersInsertsAreVisible(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean updatesAreDetected(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean deletesAreDetected(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean insertsAreDetected(int type) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.ResultSet getUDTs(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, int[] types) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsNamedParameters() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Throws, as do the holdability methods below.
	 */
	public boolean supportsMultipleOpenResults() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.ResultSet getSuperTypes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.ResultSet getSuperTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.ResultSet getAttributes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, java.lang.String attributeNamePattern) throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsResultSetHoldability(int holdability) throws java.sql.SQLException {
		throw notSupported();
	}

	public int getResultSetHoldability() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * The product version is only available as text from getDatabaseProductVersion.
	 */
	public int getDatabaseMajorVersion() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getDatabaseMinorVersion() throws java.sql.SQLException {
		throw notSupported();
	}

	public int getSQLStateType() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean locatorsUpdateCopy() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsStatementPooling() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException {
		throw notSupported();
	}

	public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.ResultSet getClientInfoProperties() throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * Throws although the procedure term is "function"; function listings go only through
	 * getProcedures and getProcedureColumns.
	 */
	public java.sql.ResultSet getFunctions(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.sql.ResultSet getFunctionColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
		throw notSupported();
	}

	/**
	 * The last of the unsupported calls; like every one above, it throws the error from
	 * notSupported.
	 */
	public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
		throw notSupported();
	}
}
