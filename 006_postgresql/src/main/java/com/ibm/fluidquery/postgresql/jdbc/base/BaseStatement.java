/*
 * Holds the state the JDBC statement layer sets on a driver statement: connection, warning queue,
 * current query, bind rows, batch, and fetch and cursor options. It also declares the operations
 * that each concrete statement must supply. Only a few methods have bodies here. initialize stores
 * the connection and warnings, beginQuery records the query, commandKind defers to
 * SqlQuery.kindOf, and wrapBatchException converts a failure into a batch exception. Callers read
 * and set the fields directly.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ObjectList;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * The driver-specific side of a statement. The JDBC statement calls beginQuery, bindParameters
 * (with parameters), execute and then getFetchStatus until it returns 1: 2 means a result set
 * is ready (getReturnedRows, createResultCursor), 3 an update count (getUpdateCount).
 */
public abstract class BaseStatement {
	public SqlQuery currentQuery;
	public ObjectList parameterRows;
	/**
	 * Created with the statement, so batchRows is never null at first, while parameterRows starts
	 * as null.
	 */
	public BatchRows batchRows = new BatchRows();
	public ConnectionImpl context;
	public int escapeMode;
	public int fetchSize;
	/** 0 forward-only, otherwise scrollable. */
	public int cursorType;
	/** 0 throws errors met while reading rows. */
	public int errorMode;
	public WarningQueue warningQueue;
	public boolean returnGeneratedKeys;
	public String[] generatedColumnNames;

	/**
	 * Must run before getConnection returns anything other than null; neither argument is checked.
	 */
	public void initialize(ConnectionImpl conn, WarningQueue warnings) {
		context = conn;
		warningQueue = warnings;
	}

	public void beginQuery(SqlQuery query) throws SQLException {
		// Only stores the query; getActiveQuery returns it until the next beginQuery.
		currentQuery = query;
	}

	public SqlQuery getActiveQuery() {
		return currentQuery;
	}

	public ConnectionImpl getConnection() {
		return context;
	}

	/** 1 select, 3 call, 4 insert, 2 any other statement. */
	public int commandKind(String sql) {
		return SqlQuery.kindOf(sql);
	}

	/**
	 * Carries over the message, SQLState and error code, and keeps the original as the cause, so
	 * both the per-row counts and the underlying error reach the caller. The exception is
	 * returned, not thrown.
	 */
	public BatchUpdateException wrapBatchException(SQLException original, int[] counts) throws SQLException {
		PgBatchUpdateException e = new PgBatchUpdateException(original.getMessage(), original.getSQLState(),
				original.getErrorCode(), counts, original);
		return e;
	}

	public abstract void bindParameters(CachedRow row) throws SQLException;

	public abstract void execute() throws SQLException;

	/**
	 * Callers poll this after execute until it returns 1. A result of 2 means rows are ready and 3
	 * means an update count is ready.
	 */
	public abstract int getFetchStatus() throws SQLException;

	public abstract ExecutionOptions getReturnedRows(ExecutionOptions options) throws SQLException;

	public abstract int getUpdateCount() throws SQLException;

	public abstract void close() throws SQLException;

	public abstract void cancel() throws SQLException;

	public abstract void discardPending() throws SQLException;

	public abstract ExecutionOptions getParameterTuple() throws SQLException;

	public abstract AbstractColumnCursor getResultColumns() throws SQLException;

	public abstract boolean isBatchSplittable();

	public abstract boolean isMultiRowInsertBatch();

	public abstract int getMaxBatchSize();

	public abstract boolean supportsBatchUpdates();

	public abstract void runBatch() throws SQLException;

	public abstract int[] getBatchResults() throws SQLException;

	public abstract AbstractColumnCursor createResultCursor(int resultType) throws SQLException;

	public abstract AbstractColumnCursor createCursor() throws SQLException;

	public abstract int getResultSetType();

	public abstract String getCursorName();

	public abstract void describeParameters(CachedRow row) throws SQLException;

	public abstract void ignoreResult(ConnectionImpl connection);

	public abstract void bindCursor(AbstractColumnCursor cursor) throws SQLException;

	public abstract String getStatementName();

	public abstract void setStatementName(String name);
}
