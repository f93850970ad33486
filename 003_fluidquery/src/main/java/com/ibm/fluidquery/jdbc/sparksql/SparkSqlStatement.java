/*
 * Runs SQL through a SparkSqlHandler by rewriting each parameter marker as literal text, so
 * parameter values are never sent separately. setSQL sorts the statement into a result-type code
 * and a hasResultSet flag, and prepare only records a flag. execute then substitutes literals from
 * the first parameter row, strips one trailing semicolon, notices "use <schema>", retranslates SQL
 * that carries base64 binary literals, and passes the final text to the handler. describeColumns
 * gets metadata by running the query wrapped so that it returns no rows. setProtocolHandler must
 * be called before execute, describeColumns or processCancelResponse.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import com.ibm.fluidquery.jdbc.sparksql.network.TransportBase;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ResultSetBase;
import com.ibm.fluidquery.postgresql.jdbc.base.StatementBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ParameterValue;
import com.ibm.fluidquery.postgresql.jdbc.base.CachedRow;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.ParsedSql;
import com.ibm.fluidquery.postgresql.util.StringAccess;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Types;

public class SparkSqlStatement extends StatementBase {
	private static String			footprint					= "$Revision$";
	/**
	 * The prefix and suffix wrap base64-encoded binary parameters, and needsLiteralRewrite looks
	 * for the pair in the SQL text.
	 */
	private static final String		UNBASE64_PREFIX				= "unbase64('";
	private static final String		UNBASE64_SUFFIX				= "')";
	public TransportBase			networkConnection;
	private String					sql;
	public ColumnDescriptions		columnDescriptions;
	byte[]							buffer;
	/**
	 * Result-type code handed out by getNextResultType, which resets it to 1 after each read.
	 */
	public int						resultType;
	public boolean				hasResultSet;
	public boolean					cancelRequested;
	public boolean					cancelSupported;
	/**
	 * Saved by setSQL so that each execute of a prepared statement restores resultType after
	 * getNextResultType has overwritten it.
	 */
	int								initialResultType;
	boolean							prepared;
	/**
	 * Cleared at the start of execute and before each describe query.
	 */
	SQLException					pendingException;
	public SparkSqlHandler	protocolHandler;
	protected BaseExceptions			exceptions;
	byte[]							scratch;
	boolean							flag;
	public boolean					useLiteralMultiRowInsert;
	/**
	 * When true, binary parameters become unbase64('...') literals and needsLiteralRewrite can
	 * report true.
	 */
	private boolean					useBase64Literals			= true;

	/**
	 * The result set type and concurrency are not stored. Cancel support follows the connection's
	 * asyncExecuteEnabled setting.
	 */
	protected SparkSqlStatement(TransportBase aConnection, int resultSetType, int resultSetConcurrency,
			BaseExceptions aExceptions) {
		networkConnection = aConnection;
		buffer = new byte[32];
		exceptions = aExceptions;

		useLiteralMultiRowInsert = false;

		cancelSupported = networkConnection.connection.asyncExecuteEnabled;
	}

	public void setProtocolHandler(SparkSqlHandler handler) {
		protocolHandler = handler;
	}

	@Override
	public void execute() throws SQLException {

		// Query timeouts are rejected when asynchronous execution is enabled.
		try {
			// With asynchronous execution on, any positive socket timeout is refused with error
			// 6003. Exceptions other than SQLException from this check are dropped, and execution
			// continues.
			if (cancelSupported && networkConnection.getSocketTimeout() > 0) {
				String[] data = {
					"Statement.setQueryTimeout"
				};
				throw networkConnection.exceptions.createException(6003, data);
			}
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
		}
		boolean switchSchema = false;
		String newSchema = null;
		pendingException = null;

		// A prepared statement gets back its initial result type, and its markers are replaced by
		// the first row's literals before the text is trimmed.
		if (prepared) {
			resultType = initialResultType;
			replaceParametersWithLiterals();
		}

		// check for use schema before doing anything
		sql = sql.trim();
		// Only one trailing semicolon is removed, so "x;;" becomes "x;".
		if (';' == sql.charAt(sql.length() - 1)) {
			sql = sql.substring(0, sql.length() - 1).trim();
		}
		// Case-insensitive "use" plus whitespace, and more than four characters: "use db" (6)
		// matches and newSchema becomes "db".
		if (sql.length() > 4 && ('U' == sql.charAt(0) || 'u' == sql.charAt(0)) && ('S' == sql.charAt(1) || 's' == sql.charAt(1))
				&& ('E' == sql.charAt(2) || 'e' == sql.charAt(2)) && Character.isWhitespace(sql.charAt(3))) {
			switchSchema = true;
			newSchema = sql.substring(4).trim();
		}

		// Retranslates from originalSql when available, with the translator cache off for this
		// call. The finally block restores the cache flag even when translate throws.
		if (statementType == 3 && needsLiteralRewrite()) {
			SparkSQLImplConnection conn = (SparkSQLImplConnection) connection;
			boolean fqCacheState = conn.sqlTranslator.options.cacheEnabled;
			try {
				conn.sqlTranslator.options.cacheEnabled = false;
				sql = conn.sqlTranslator.translate(originalSql != null ? originalSql : sql, conn.schemaName);
			} finally {
				conn.sqlTranslator.options.cacheEnabled = fqCacheState;
			}
		}
		protocolHandler.executeSql(sql);

		// The schema name changes only after executeSql returns, so a failing "use" leaves the
		// connection's schema as it was.
		if (switchSchema) {
			protocolHandler.closeResultSet();
			resultType = 0;
			((SparkSQLImplConnection) connection).schemaName = newSchema;
		} else if (2 == resultType && columnDescriptions == null) {
			protocolHandler.flushResults();
		}
	}

	@Override
	public int getNextResultType() throws SQLException {
		// Returns the pending code once. Example: after setSQL for a SHOW verb, the first call
		// returns 2 and later calls return 1.
		int temp = resultType;
		resultType = 1;
		return temp;
	}

	@Override
	public ColumnDescriptions describeColumns(ColumnDescriptions colDescriptions) throws SQLException {
		// A describe query runs only when neither a cached nor a passed-in description exists. The
		// method returns the field as it stands after the handler calls and does not assign it.
		if (null == columnDescriptions && null == colDescriptions) {
			// Set the parameter markers to null and describe the columns
			// from a query that returns no rows.
			int numParms = parsedSql.getParameterCount();
			// Each marker becomes null so that the wrapped query parses without values.
			for (int i = 0; i < numParms; i++) {
				parsedSql.setParameterText(i, "null");
			}

			String describeSql = "select * from (" + parsedSql.getSqlText() + ") T_aLiAs347 LIMIT 0";
			// Servers up to version 1.3 in this mode limit the inner query and
			// filter with an always false condition instead.
			if (((SparkSQLImplConnection) connection).impalaMode && ((SparkSQLImplConnection) connection).majorVersion == 1
					&& ((SparkSQLImplConnection) connection).minorVersion <= 3 && parsedSql.isSimpleQuery()) {
				// Example: "select a from t" becomes "select * from (select a from t LIMIT 1)
				// T_aLiAs347 where 0 = 1".
				describeSql = "select * from (" + parsedSql.getSqlText() + " LIMIT 1) T_aLiAs347 where 0 = 1";
			}

			pendingException = null;
			protocolHandler.executeSql(describeSql);
			protocolHandler.flushResults();
			protocolHandler.closeResultSet();
		}
		return columnDescriptions;
	}

	@Override
	public ResultSetBase getNextResultSet() throws SQLException {
		// Each call builds a new result set bound to this statement.
		return new SparkSQLResultSet(this);
	}

	@Override
	public int getNextRowsAffectedCount() throws SQLException {
		return -1;
	}

	@Override
	public int getRequiredSQLProcessing(String sql) {
		return 4;
	}

	@Override
	public void close() throws SQLException {
		if (protocolHandler != null) {
			protocolHandler.closeResultSet();
		}
	}

	public boolean isStreamingEnabled() {
		return false;
	}

	@Override
	public boolean allowCancelOfCurrentOperation() {
		return cancelSupported;
	}

	@Override
	public void cancel() throws SQLException {
		// The request is recorded only when cancellation is supported, and otherwise the flag is
		// reset to false.
		cancelRequested = cancelSupported;
	}

	@Override
	public void processCancelResponse() throws SQLException {
		// Prints a trace line to standard output, then lets the handler process the server's
		// reply.
		System.out.println("Executing stmt.processCancelResponse()");
		protocolHandler.handleCancelResponse();
	}

	@Override
	public ColumnDescriptions describeAutoGeneratedKeyColumns() throws SQLException {
		return null;
	}

	@Override
	public boolean supportsBatchParameters() {
		// Batch parameters, batch statements and concatenation-based batch emulation are all
		// reported as unsupported.
		return false;
	}

	@Override
	public boolean supportsBatchStatements() {
		return false;
	}

	@Override
	public boolean useStatementConcatenationForBatchEmulation(BaseConnectionProperties properties) {
		return false;
	}

	@Override
	public ResultSetBase getNextResultSet(int columnIndex) throws SQLException {
		// Also registers the new result set as the connection's primaryCache.
		SparkSQLResultSet rs = (SparkSQLResultSet) getNextResultSet();
		((SparkSQLImplConnection) connection).primaryCache = rs;
		return rs;
	}

	@Override
	public void prepare() throws SQLException {
		// Only a flag is set, and no server call happens. execute later uses the flag to
		// substitute literals.
		prepared = true;
	}

	@Override
	public void prepare(CachedRow statement) throws SQLException {
		prepare();
	}

	@Override
	public void setSQL(ParsedSql statement) throws SQLException {
		// hasResultSet starts at cancelSupported, and the parsed type or verb then sets a
		// result-type code. Example: verb "drop" gives 1 and true, "show" gives 2 with the flag
		// unchanged, and any verb starting with "create" gives 1 and true.
		hasResultSet = cancelSupported;
		resultType = 0;

		// determine the result type from the statement type or verb
		int type = statement.getType();
		if (type == 1) {
			resultType = 2;
		} else if (type == 4) {
			resultType = 3;
			hasResultSet = true;
		} else if (type == 6 || type == 2 || type == 5) {
			resultType = 1;
			hasResultSet = true;
		} else {
			String verb = statement.getVerb();
			char[] chars = StringAccess.chars(verb);
			// Verbs are compared letter by letter, ignoring case. A verb of any other length or
			// spelling leaves resultType at 0.
			if (4 == verb.length()) {
				if (('D' == chars[0] || 'd' == chars[0]) && ('R' == chars[1] || 'r' == chars[1]) && ('O' == chars[2] || 'o' == chars[2])
						&& ('P' == chars[3] || 'p' == chars[3])) {
					resultType = 1;
					hasResultSet = true;
				} else if (('S' == chars[0] || 's' == chars[0]) && ('H' == chars[1] || 'h' == chars[1]) && ('O' == chars[2] || 'o' == chars[2])
						&& ('W' == chars[3] || 'w' == chars[3])) {
					resultType = 2;
				} else if (('L' == chars[0] || 'l' == chars[0]) && ('O' == chars[1] || 'o' == chars[1]) && ('A' == chars[2] || 'a' == chars[2])
						&& ('D' == chars[3] || 'd' == chars[3])) {
					resultType = 1;
				}
			} else if (5 == verb.length() && ('A' == chars[0] || 'a' == chars[0]) && ('L' == chars[1] || 'l' == chars[1])
					&& ('T' == chars[2] || 't' == chars[2]) && ('E' == chars[3] || 'e' == chars[3]) && ('R' == chars[4] || 'r' == chars[4])) {
				resultType = 1;
				hasResultSet = true;
			} else if (8 == verb.length() && ('D' == chars[0] || 'd' == chars[0]) && ('E' == chars[1] || 'e' == chars[1])
					&& ('S' == chars[2] || 's' == chars[2]) && ('C' == chars[3] || 'c' == chars[3]) && ('R' == chars[4] || 'r' == chars[4])
					&& ('I' == chars[5] || 'i' == chars[5]) && ('B' == chars[6] || 'b' == chars[6]) && ('E' == chars[7] || 'e' == chars[7])) {
				resultType = 2;
			} else if (verb.length() >= 6 && ('C' == chars[0] || 'c' == chars[0]) && ('R' == chars[1] || 'r' == chars[1])
					&& ('E' == chars[2] || 'e' == chars[2]) && ('A' == chars[3] || 'a' == chars[3]) && ('T' == chars[4] || 't' == chars[4])
					&& ('E' == chars[5] || 'e' == chars[5])) {
				resultType = 1;
				hasResultSet = true;
			}
		}

		// The saved code lets prepared re-executions restart from it. Clearing the descriptions
		// makes describeColumns query again for the new SQL.
		initialResultType = resultType;
		columnDescriptions = null;
		sql = statement.getSqlText();
		super.setSQL(statement);
	}

	@Override
	public void setupNextResultSet(ResultSetBase resultSet) throws SQLException {
		((SparkSQLImplConnection) connection).primaryCache = (SparkSQLResultSet) resultSet;

		// Propagate information to the resultSet so we can refetch if needed
		((SparkSQLResultSet) resultSet).setFetchSize(fetchSize);
		((SparkSQLResultSet) resultSet).cursor = protocolHandler;
		((SparkSQLResultSet) resultSet).rowSet = columnDescriptions;
	}

	/**
	 * Escapes single quotes, double quotes and backslashes with a backslash and encloses the
	 * string in single quotes.
	 */
	private String escapeLiteral(String str) {
		// The builder is created only at the first quote, double quote or backslash. It starts
		// with the opening quote and the whole string, and addedCharacters counts that quote plus
		// each inserted backslash.
		int addedCharacters = 0;
		StringBuilder output = null;

		final int strlen = str.length();
		char[] chars = StringAccess.chars(str);
		int offset = StringAccess.start(str);
		int pos = offset;
		int limit = pos + strlen;

		// Starts true so the scan runs once. Each pass resumes just past the last escaped
		// character.
		boolean found = true;

		while (found) {
			found = false;
			for (; pos < limit; pos++) {
				char ch = chars[pos];
				if (ch == '\'' || ch == '"' || ch == '\\') {
					found = true;
					break;
				}
			}

			if (found && pos <= limit) {
				if (output == null) {
					output = new StringBuilder(strlen + (strlen >> 2) + 2);
					output.append('\'');
					output.append(str);

					addedCharacters++;
				}
				// Example: for "a'b", the quote at pos 1 gives the builder "'a'b" with
				// addedCharacters 1. The backslash goes in at index 2, giving "'a\'b", and the
				// closing quote then yields "'a\'b'".
				output.insert(pos + addedCharacters - offset, '\\');
				addedCharacters++;
				pos++;
			}
		}

		// A string with nothing to escape is just wrapped in quotes, without a builder.
		if (output == null) {
			return '\'' + str + '\'';
		}

		// Add ending quote.
		output.append('\'');
		return output.toString();
	}

	/**
	 * Substitutes literals only from the first parameter row. It returns with the SQL unchanged
	 * when there are no rows or the first row is null.
	 */
	private void replaceParametersWithLiterals() throws SQLException {

		if (parameterRows == null) {
			return;
		}

		CachedRow nextBatchParameters = (CachedRow) parameterRows.elementAt(0);
		if (nextBatchParameters == null) {
			return;
		}

		/*
		 * Translate the original SQL again before the literals are inserted.
		 */
		if (needsLiteralRewrite()) {
			SparkSQLImplConnection conn = (SparkSQLImplConnection) connection;
			boolean fqCacheState = conn.sqlTranslator.options.cacheEnabled;
			try {
				conn.sqlTranslator.options.cacheEnabled = false;
				// The translator is reset and rerun on the original text with its cache off, and
				// the result is reparsed against the previous parsedSql.
				conn.sqlTranslator.reset();
				String newSql = conn.alterSQL(originalSql != null ? originalSql : sql);
				parsedSql = new ParsedSql(newSql, parsedSql);
			} finally {
				conn.sqlTranslator.options.cacheEnabled = fqCacheState;
			}
		}

		// Values are indexed from 1 and marker text from 0, so parameter 1 fills marker 0.
		int nParm = parsedSql.getParameterCount();
		for (int i = 1; i <= nParm; i++) {
			ParameterValue value = nextBatchParameters.getValue(i, 1);
			String replacement = getParameterValueAsLiterals(value);
			parsedSql.setParameterText(i - 1, replacement);
		}
		sql = parsedSql.getSqlText();
	}

	/**
	 * Reports true when the first parameter row holds a value whose codec type is 2, 14 or 19. It
	 * also reports true when the SQL already contains unbase64(' followed later by '). Example:
	 * "select unbase64('QQ==')" returns true.
	 */
	private boolean needsLiteralRewrite() {
		if (!useBase64Literals) {
			return false;
		}
		try {
			if (parsedSql != null && parameterRows != null && parameterRows.size() != 0) {
				int nParm = parsedSql.getParameterCount();
				CachedRow currentParameters = (CachedRow) parameterRows.elementAt(0);
				if (nParm != 0 && currentParameters != null) {
					for (int i = 1; i <= nParm; i++) {
						ParameterValue value = currentParameters.getValue(i, 1);
						if (value == null) {
							continue;
						}
						BinaryCodec columnData = value.getValue();
						if (columnData == null) {
							continue;
						}

						int type = columnData.getType();
						if (type == 2 || type == 14 || type == 19) {
							return true;
						}
					}
				}
			}
		} catch (SQLException e) {
			// Best effort scan; fall through to the SQL text check.
		}

		// Check parameterized sql (for statements inside batches)
		if (sql != null) {
			// If we find the unbase64( prefix followed by the suffix, return true.
			final int pos = sql.indexOf(UNBASE64_PREFIX);
			if (pos != -1 && sql.indexOf(UNBASE64_SUFFIX, pos) != -1) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getParameterValueAsLiterals(ParameterValue value) throws SQLException {
		String replacement = null;
		SparkSQLImplConnection conn = (SparkSQLImplConnection) connection;
		// A null value gives the bare word null. Codec type 10 is escaped as a string whatever the
		// declared SQL type.
		if (value.isNull()) {
			replacement = "null";
		} else if (value.getValue().getType() == 10) {
			replacement = escapeLiteral(value.getValue().getString(-1, exceptions));
		} else {
			switch (value.sqlType) {
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.LONGNVARCHAR:
				case Types.CLOB: {
					// Character and CLOB values are read with no length cap and quoted with
					// escapes.
					replacement = escapeLiteral(value.getString(Integer.MAX_VALUE, exceptions));
					break;
				}
				case Types.BOOLEAN:
				case Types.BIT: {
					replacement = value.getBoolean(exceptions) ? "true" : "false";
					break;
				}
				case Types.TINYINT:
				case Types.SMALLINT: {
					replacement = value.getShort(exceptions) + "";
					break;
				}
				case Types.INTEGER: {
					replacement = value.getInt(exceptions) + "";
					break;
				}
				case Types.BIGINT: {
					replacement = value.getLong(exceptions) + "";
					break;
				}
				case Types.DECIMAL:
				case Types.NUMERIC: {
					replacement = value.getBigDecimal(exceptions).toString();
					break;
				}
				case Types.FLOAT:
				case Types.REAL: {
					// In impalaMode the string form is used, and a leading dot gets a zero, so
					// ".5" becomes "0.5". Otherwise Java's float text is used, such as "1.0E10".
					if (conn.impalaMode) {
						String token = value.getString(-1, exceptions);
						if (token.charAt(0) == '.') {
							token = "0" + token;
						}
						replacement = token;
					} else {
						// Use JAVA representation so it can be fed to Float.valueOf
						replacement = value.getFloat(exceptions) + "";
					}
					break;
				}
				case Types.DOUBLE: {
					if (conn.impalaMode) {
						String token = value.getString(-1, exceptions);
						if (token.indexOf('.') == 0) {
							token = "0" + token;
						}
						replacement = token;
					} else {
						// Use JAVA representation so it can be fed to Double.valueOf
						replacement = value.getDouble(exceptions) + "";
					}
					break;
				}
				case Types.DATE: {
					replacement = "'" + value.getDate(exceptions).toString() + "'";
					break;
				}
				case Types.TIME: {
					// TIME is read as a timestamp, so it is quoted as full timestamp text.
					replacement = "'" + value.getTimestamp(exceptions).toString() + "'";
					break;
				}
				case Types.TIMESTAMP: {
					replacement = "'" + value.getTimestamp(exceptions).toString() + "'";
					break;
				}
				case Types.BLOB:
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY: {
					byte[] bytes = value.getBytes(Integer.MAX_VALUE, exceptions);
					// Example: the single byte 0x41 becomes unbase64('QQ=='). Without base64, each
					// byte maps to one ISO-8859-1 character inside quotes, with no escaping.
					if (useBase64Literals) {
						// The base64 text is not chunked so it stays a single quoted string
						byte[] base64 = Base64.encodeBase64(bytes, false);
						replacement = UNBASE64_PREFIX + StringUtils.newStringUtf8(base64) + UNBASE64_SUFFIX;
					} else {
						// Lossy encoding of the binary without base64
						String byteString = new String(bytes, Charset.forName("ISO-8859-1"));
						replacement = "'" + byteString + "'";
					}
					break;
				}
				default:
				{
					// Any other SQL type, for example Types.ARRAY, fails with error 6024.
					throw exceptions.createException(6024);
				}

			}
		}
		return replacement;
	}

	/**
	 * Allows a multi-row insert only for parsed type 4 with more than one batch row, when the flag
	 * and both connection capabilities are true.
	 */
	boolean canUseMultiRowInsert(boolean useLiteralMultiRowInsert) {

		if (parsedSql.getType() != 4) {
			return false;
		}

		if (batchRows.rowCount() <= 1) {
			return false;
		}

		// Only on DB server with support for multi row insert
		return useLiteralMultiRowInsert && (((SparkSQLImplConnection) connection).useMultiRowInsert)
				&& (((SparkSQLImplConnection) connection).supportsArrayInsert);
	}

	@Override
	public boolean useSingleMultiRowInsertForParamBatchEmulation() {
		// Passing false makes the final condition false, so this method returns false for every
		// statement.
		return canUseMultiRowInsert(false);
	}

	@Override
	public boolean useSingleMultiRowInsertWithLiteralsForParamBatchEmulation() {
		// Stores the decision in the field as well as returning it.
		return useLiteralMultiRowInsert = canUseMultiRowInsert(true);
	}

	@Override
	public int getMaxNumberOfParametersInSQL() {
		// The connection's arrayInsertSize caps the number of parameters in one SQL text.
		return ((SparkSQLImplConnection) connection).arrayInsertSize;
	}

}
