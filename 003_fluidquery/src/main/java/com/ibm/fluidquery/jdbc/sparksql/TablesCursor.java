/*
 * Builds the rows of a JDBC getTables result for a Spark SQL connection by walking matching
 * schemas and then the tables in each. For every table it reads the table's description and scans
 * those rows for a type label and a comment entry, which fill TABLE_TYPE and REMARKS.
 * connection.schemaName is set to the schema being read and put back, with the statement closed,
 * when the scan ends or fails. close restores the schema if a scan is abandoned partway.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.RowCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.StringColumn;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class TablesCursor extends SparkSQLResultSet {
	private static String footprint = "$Revision$";
	boolean initPending;
	StringColumn stringValue;
	Statement statement;
	SparkSQLImplConnection connection;
	RowCursor arguments;
	ArrayList<String> schemaNames = new ArrayList<String>(); 
	int schemaCount;
	int schemaIndex;
	ArrayList<String> tableNames = new ArrayList<String>(); 
	int tableCount;
	int tableIndex;
	/**
	 * Label, type and comment text of each description row, aligned by index.
	 */
	ArrayList<String> rowLabels = new ArrayList<String>(); 
	ArrayList<String> rowTypes = new ArrayList<String>(); 
	ArrayList<String> rowComments = new ArrayList<String>(); 
	String previousSchema;
	String currentSchema;
	String currentTable;
	String tableType;
	String tableComment;
	
	TablesCursor(SparkSqlStatement stmt, RowCursor arguments) {
		super(stmt);
		this.connection = (SparkSQLImplConnection)stmt.connection;
		this.arguments = arguments;
		this.initPending = true;
		this.schemaCount = 0;
		this.tableCount = 0;
		this.stringValue = new StringColumn();
		this.type = 4;
	}

	@Override
	public ColumnDataBase getData(int column, int row) throws SQLException {
		switch (column) {
		case 2:	// TABLE_SCHEM
			stringValue.setString(currentSchema);
			return stringValue;
		case 3:	// TABLE_NAME
			stringValue.setString(currentTable);
			return stringValue;
		case 4:	// TABLE_TYPE
			stringValue.setString(tableType);
			return stringValue;
		case 5:	// REMARKS
			stringValue.setString(tableComment);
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
			// An empty catalog is treated like no catalog
			if ("".equals((String)arguments.getObject(1)))
				arguments.setNull(1); // replace the empty string with null value
			// Reset the values of the previous table
			tableType = null;
			tableComment = null;
			if (initPending) {
				String schemaPattern = (String)arguments.getObject(2);
				statement = connection.jdbcConnection.createStatement();
				initPending = false;
				previousSchema = connection.schemaName;
				// Schema selection follows the same rule as the columns cursor; an empty pattern
				// has no wildcard, so it is used as one literal schema name.
				if (connection.useCurrentSchema && (schemaPattern == null || schemaPattern.equals("%"))) {
					schemaNames.add(connection.getDatabaseName());
					schemaCount = 1;
				} else 
				if (schemaPattern == null || schemaPattern.contains("%") || schemaPattern.contains("_"))
					schemaCount = collectMatches("schemas", schemaNames, schemaPattern, arguments.getBoolean(2));
				else { // use the schema name directly
					schemaNames.add(schemaPattern);
					schemaCount = 1;
				}
				schemaIndex = 0;
			}
			// Try a new table in the current schema
			int row;
			String describeTrim;
			// Each pass starts the next schema, tries the next table, or ends the current schema;
			// only running out of schemas breaks the loop, and each true return yields one table.
			while (true) {
				if (null == currentSchema) {
					// Find the next schema, if any
					if (schemaIndex >= schemaCount)
						break;
					String tableName = (String)arguments.getObject(3);
					boolean tableNameIsPattern = arguments.getBoolean(3);
					tableNames.clear();
					currentSchema = schemaNames.get(schemaIndex++);
					connection.schemaName = currentSchema;
					if (null == tableName || tableName.contains("%") || tableName.contains("_"))
						tableCount = collectMatches("tables", tableNames, tableName, tableNameIsPattern);
					else { // use the table name exactly as given
						tableNames.add(tableName);
						tableCount = 1;
					}
					tableIndex = 0;
				}
				if (tableIndex < tableCount) {
					currentTable = tableNames.get(tableIndex++);
					int describeCount = collectNames(currentTable, rowLabels, rowTypes, rowComments, true);
					// A table with no description rows is skipped without producing a row.
					if (0 >= describeCount)
						continue; // judge next table
					describeTrim = rowLabels.get(0).trim();
					// The "does not exist" message skips the rest of this schema's table list.
					if (describeTrim.startsWith("Table ") && describeTrim.endsWith(" does not exist")) {
						currentSchema = null;
						continue; // judge next schema
					}
					// Every row is scanned and a later match overwrites an earlier one, so the
					// last type row and the last comment row decide the values.
					for (row = 0; row < describeCount; row++) {
						describeTrim = rowLabels.get(row).trim();
						if ("Table Type:".equals(describeTrim) || "Type".equals(describeTrim)) {
							tableType = rowTypes.get(row).trim();
							// map the table type to a JDBC table type
							if ("INDEX_TABLE".equals(tableType))
								tableType = "SYSTEM TABLE";
							else
							if ("VIRTUAL_VIEW".equals(tableType))
								tableType = "VIEW";
							else
								tableType = "TABLE";
						} else
						if ("".equals(describeTrim) && "comment".equals(rowTypes.get(row).trim())) {
							tableComment = rowComments.get(row).trim();
						}
					}
					return true;
				} else
					currentSchema = null;
			}
		}
		catch (SQLException e) {
			connection.schemaName = previousSchema;
			// The statement is closed here because a failed scan gets no further fetch that would
			// close it.
			if (null != statement)
				statement.close();
			throw e;
		}
		// Restores the schema that was current before the scan, and closes the scan's statement.
		connection.schemaName = previousSchema;
		statement.close();
		return false;
	}
	
	@Override
	public void close() throws SQLException {
		if (finished)
			return;
		finished = true;
		// connection.schemaName was switched only if a schema is still being read, so it is
		// restored only then.
		if (!initPending && null != currentSchema)
			connection.schemaName = previousSchema;
		if (null != statement)
			statement.close();
	}
}
