/*
 * Defines the base protocol handler that a SparkSqlStatement calls to run SQL, read rows and clean
 * up results. Nearly every hook is a no-op that returns zero or null, and hasMoreResults is the
 * only abstract member, so a subclass overrides only what its wire protocol needs. Three concrete
 * helpers are shared: releaseLastResultSet refills the connection's cached result set and then
 * reloads the reader; mapSqlState turns server error text into an SQLSTATE; sendKeepAlive skips
 * unread packet bytes under a temporarily raised network timeout. These helpers dereference
 * statement, currentResult and statementContext without null checks, so those fields must be set
 * before the helpers are called.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;

public abstract class SparkSqlHandler {
	public static String	footprint		= "$Revision$";

	InputStream				inputStream		= null;
	public SparkSqlStatement	statement;

	/**
	 * Reader for the result being consumed. releaseLastResultSet replaces it, and sendKeepAlive
	 * reads and moves its pos, count and headerOffset.
	 */
	public PacketReader	currentResult	= null;
	/**
	 * Writer whose connection.connection chain leads to the SparkSQLImplConnection whose result
	 * caches releaseLastResultSet manages.
	 */
	protected PacketWriter			statementContext	= null;

	/**
	 * Each subclass must say whether the server still has results pending for the statement.
	 */
	public abstract boolean hasMoreResults() throws SQLException;

	public void closeResultSet() throws SQLException {
	}

	public int fetchResultRows(SparkSQLResultSet rs, int maxRows) throws SQLException {
		return 0;
	}

	public void handleResultSet(SparkSQLResultSet resultSet, int rowsRemaining, int fetchSize, boolean hasMore)
			throws SQLException {
	}

	public void onExecuteComplete() throws SQLException {
	}

	public void executeSql(String statement) throws SQLException {
	}

	public int describeTable(String tableName, ArrayList<String> columnNames, ArrayList<String> columnTypes,
			ArrayList<String> remarks, boolean describeFormatted) throws SQLException {
		return 0;
	}

	public void flushResults() throws SQLException {
	}

	public int executeShow(String what, ArrayList<String> names) throws SQLException {
		return 0;
	}

	public int fetchRows(int maxRows) throws SQLException {
		return 0;
	}

	public int getFetchSize() {
		return 0;
	}

	public String getInfo(int infoType) throws SQLException {
		return null;
	}

	public InputStream getBlobStream(int length) {
		return null;
	}

	public InputStream getClobStream(int length) {
		return null;
	}

	public void resetState() throws SQLException {
	}

	public void handleCancelResponse() throws SQLException {
	}

	public int writeParameter(ColumnData value, int i) throws SQLException {
		return 0;
	}

	public int writeParameterBatch(ColumnData value, int i) throws SQLException {
		return 0;
	}

	public void readRow(boolean lastRow) throws SQLException {
	}

	public void setRowBuffer(PacketReader rowBuffer) {
	}

	public void skipRow(boolean lastRow) throws SQLException {
	}

	public void applyProperties(BaseConnectionProperties connProperties) throws SQLException {
	}

	/**
	 * Frees the connection's primary cached result set, then rebinds currentResult to the reader
	 * that the statement's network connection now supplies.
	 */
	protected void releaseLastResultSet() throws SQLException {
		SparkSQLImplConnection conn = statementContext.connection.connection;

		SparkSQLResultSet rs = conn.primaryCache;
		SparkSQLResultSet secondaryRs = conn.secondaryCache;
		// Refill only a primary cache that exists and is not also the secondary cache. The field
		// is cleared before refillBatch runs, so the connection stops pointing at that result set.
		if (null != rs && rs != secondaryRs) {
			conn.primaryCache = null;
			rs.refillBatch();
		}

		// Always obtain the latest reader for the connection.
		currentResult = statement.networkConnection.getReader();
	}

	protected String mapSqlState(SparkSQLImplConnection conn, String message) {
		final String upperCaseMessage = message.toUpperCase();
		int pos1 = -1;
		int pos2 = -1;

		if (upperCaseMessage.indexOf("PARSEEXCEPTION") != -1) {
			return "42000";
		}
		if (upperCaseMessage.indexOf("PARSE ERROR") != -1) {
			return "42000";
		}

		if (upperCaseMessage.indexOf("TABLE NOT FOUND") != -1 || upperCaseMessage.indexOf("INVALIDTABLEEXCEPTION") != -1) {
			return "42S02";
		}

		// For the insert mismatch, 21S01 is returned only if "COLUMNS, BUT QUERY HAS" appears
		// after the phrase. If it does not, the else-if branches below are skipped, and the
		// message goes on to the impalaMode checks or to HY000.
		if ((pos1 = upperCaseMessage.indexOf("CANNOT INSERT INTO TARGET TABLE BECAUSE COLUMN NUMBER/TYPES ARE DIFFERENT")) != -1) {
			pos2 = upperCaseMessage.indexOf("COLUMNS, BUT QUERY HAS", pos1 + 1);
			if (pos2 != -1) {
				return "21S01";
			}
		} else if ((pos1 = upperCaseMessage.indexOf("NUMBER OF COLUMNS PRODUCED BY THE SELECT CLAUSE DOES NOT MATCH")) != -1) {
			return "21S02";
		} else if ((pos1 = upperCaseMessage.indexOf("INVALID TABLE ALIAS OR COLUMN REFERENCE")) != -1) {
			return "42S22";
		} else if ((pos1 = upperCaseMessage.indexOf("INVALID INDEX")) != -1) {
			return "42S12";
		}

		// Patterns that apply only in impalaMode are tried after the generic ones, so a generic
		// match takes precedence.
		if (conn.impalaMode) {
			if ((pos1 = upperCaseMessage.indexOf("SYNTAX ERROR")) != -1) {
				return "42000";
			}
			else if ((pos1 = upperCaseMessage.indexOf("COULD NOT MATCH INPUT")) != -1) {
				return "42000";
			}
			// Check for the "NOT A VALID OBJECT NAME" pattern
			else if ((pos1 = upperCaseMessage.indexOf("NOT A VALID OBJECT NAME")) != -1) {
				return "42000";
			} else if ((pos1 = upperCaseMessage.indexOf("UNKNOWN TABLE")) != -1) {
				return "42S02";
			} else if ((pos1 = upperCaseMessage.indexOf("TABLE DOES NOT EXIST")) != -1) {
				return "42S02";
			} else if (upperCaseMessage.indexOf("COULDN'T RESOLVE COLUMN REFERENCE") != -1) {
				return "42S22";
			}
		}

		// HY000 is the fallback for any message that matches no pattern.
		return "HY000";
	}

	/**
	 * Marks the buffered packet as fully read, then drains the bytes of the packet that have not
	 * yet arrived.
	 */
	protected void sendKeepAlive() throws SQLException {
		int status = currentResult.connection.status;
		currentResult.pos = currentResult.count;

		// The count is headerOffset + 4 minus the bytes already received. Example: headerOffset 10
		// and status 6 give 8 bytes to skip, while zero or less skips nothing.
		int bytesUnsent = currentResult.headerOffset + 4 - status;
		if (bytesUnsent > 0) {
			int originalNetworkTimeout = statement.connection.jdbcConnection.getNetworkTimeout();
			int threadTimeoutMs = 1000;

			// Use a timeout of at least one second while skipping the unsent bytes.
			if (threadTimeoutMs < originalNetworkTimeout) {
				threadTimeoutMs = originalNetworkTimeout;
			}
			// The timeout is changed only when it differs from the original. The finally block
			// checks the same condition, so it restores the timeout exactly when it was changed.
			// An original of 0 becomes 1000 ms during the skip.
			if (originalNetworkTimeout != threadTimeoutMs) {
				statement.connection.jdbcConnection.setNetworkTimeout(threadTimeoutMs);
			}
			try {
				currentResult.skip(bytesUnsent);
			} catch (SQLException e) {
				// Failures while skipping are ignored.
				return;
			} finally {
				// Restore the network timeout
				if (originalNetworkTimeout != threadTimeoutMs) {
					statement.connection.jdbcConnection.setNetworkTimeout(originalNetworkTimeout);
				}
			}
		}
	}
}
