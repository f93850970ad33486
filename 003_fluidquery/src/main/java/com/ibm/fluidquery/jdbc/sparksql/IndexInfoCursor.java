/*
 * Answers a JDBC getIndexInfo request with at most one placeholder row per schema in which the
 * requested table exists; no real index details are reported. The constructor copies the catalog,
 * schema and table arguments and then resets the argument cursor. fetchAtPosition visits the
 * chosen schemas one at a time and switches connection.schemaName to each. The earlier schema is
 * restored when the scan ends or fails, or when the cursor is closed mid-scan.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.RowCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.StringColumn;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class IndexInfoCursor extends SparkSQLResultSet {
	private static String footprint = "$Revision$";
	boolean initPending;
	StringColumn stringValue;
	Statement statement;
	SparkSQLImplConnection connection;
	ArrayList<String> schemaNames = new ArrayList<String>(); 
	int schemaCount;
	int schemaIndex;
	ArrayList<String> resultNames = new ArrayList<String>(); 
	String previousSchema;
	String currentSchema;
	String currentTable;
	String catalogName;
	String schemaPattern;
	String tablePattern;
	
	IndexInfoCursor(SparkSqlStatement stmt, RowCursor arguments) {
		super(stmt);
		this.connection = (SparkSQLImplConnection)stmt.connection;
		catalogName = (String)arguments.getObject(1);
		schemaPattern = (String)arguments.getObject(2);
		tablePattern = (String)arguments.getObject(3);
		// The three arguments are read before the reset, so all later fetches work only from these
		// copies.
		arguments.reset();
		this.initPending = true;
		this.schemaCount = 0;
		this.stringValue = new StringColumn();
		this.type = 2;
	}

	@Override
	public ColumnDataBase getData(int column, int row) throws SQLException {
		// NON_UNIQUE, TYPE and ORDINAL_POSITION are the string "0" on every row, and every column
		// other than these and the schema and table names is null.
		switch (column) {
		case 2:	// TABLE_SCHEM
			stringValue.setString(currentSchema);
			return stringValue;
		case 3:	// TABLE_NAME
			stringValue.setString(currentTable);
			return stringValue;
		case 4:	// NON_UNIQUE
			stringValue.setString("0");
			return stringValue;
		case 7:	// TYPE
			stringValue.setString("0");
			return stringValue;
		case 8:	// ORDINAL_POSITION
			stringValue.setString("0");
			return stringValue;
		}
		stringValue.setNull();
		return stringValue;
	}
	
	@Override
	public boolean fetchAtPosition(int position) throws SQLException {
		if (finished)
			return false;
		try {
			if (initPending) {
				// The table argument is used as a literal name and is never matched as a pattern.
				currentTable = tablePattern;
				// A named catalog matches no tables
				if (null != catalogName && !"".equals(catalogName))
					return false;
				statement = connection.jdbcConnection.createStatement();
				initPending = false;
				previousSchema = connection.schemaName;
				// Unlike the columns and tables cursors, a non-null schema pattern is always taken
				// literally here; all schemas are listed only when the pattern is null and
				// useCurrentSchema is off.
				if (connection.useCurrentSchema && schemaPattern == null) {
					schemaNames.add(connection.getDatabaseName());
					schemaCount = 1;
				} else 
				if (schemaPattern != null) { // use the schema pattern exactly as given
					schemaNames.add(schemaPattern);
					schemaCount = 1;
				} else
					schemaCount = collectMatches("schemas", schemaNames, null, false);
				schemaIndex = 0;
			}
			// Find the next schema, if any
			while (schemaIndex < schemaCount) {
				currentSchema = schemaNames.get(schemaIndex++);
				connection.schemaName = currentSchema;
				// Try the table in the current schema
				if (0 < collectNames(currentTable, resultNames, null, null, false)) {
					String desc = resultNames.get(0);
					if (desc.startsWith("Table ") && desc.endsWith(" does not exist"))
						continue; // judge next schema
					return true;
				}
			}
		}
		catch (SQLException e) {
			connection.schemaName = previousSchema;
			throw e;
		}
		connection.schemaName = previousSchema;
		// Clearing currentSchema marks the connection as already restored, so close does not set
		// it again.
		currentSchema = null;
		return false;
	}
	
	@Override
	public void close() throws SQLException {
		if (finished)
			return;
		finished = true;
		if (!initPending && null != currentSchema)
			connection.schemaName = previousSchema;
		if (statement != null) {
			statement.close();
			statement = null;
		}
	}
}
