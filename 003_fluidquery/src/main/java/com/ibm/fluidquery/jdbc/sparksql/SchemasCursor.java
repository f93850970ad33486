/*
 * Lists schema names for a JDBC getSchemas request, one name per row in column 1. The first fetch
 * collects every matching name at once and stays on the first. Each later fetch only steps
 * schemaIndex forward, and getData reads the name at that index.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.RowCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.StringColumn;

import java.sql.SQLException;
import java.util.ArrayList;

public class SchemasCursor extends SparkSQLResultSet {
	private static String footprint = "$Revision$";
	RowCursor arguments;
	boolean initPending;
	SparkSQLImplConnection connection;
	ArrayList<String> schemaNames = new ArrayList<String>(); 
	int schemaCount;
	int schemaIndex;
	ColumnDataBase stringValue;
	
	SchemasCursor(SparkSqlStatement stmt, RowCursor arguments) {
		super(stmt);
		this.initPending = true;
		this.schemaCount = 0;
		this.connection = (SparkSQLImplConnection)stmt.connection;
		this.arguments = arguments;
		this.stringValue = new StringColumn();
		this.type = 3;
	}
	
	@Override
	public ColumnDataBase getData(int column, int row) throws SQLException {
		// Valid only after a fetch has returned true, since schemaIndex reaches schemaCount once
		// the names are used up.
		if (1 == column)
			stringValue.setString(schemaNames.get(schemaIndex));
		else
			stringValue.setNull();
		return stringValue;
	}
	
	@Override
	public boolean fetchAtPosition(int position) throws SQLException {
		if (finished)
			return false;
		// The first call collects the names and stays on index 0 instead of advancing.
		if (initPending) {
			initPending = false;
			if (null == arguments)
				// no arguments: list all schemas
				schemaCount = collectMatches("schemas", schemaNames, null, true);
			else {
				// schema filtering
				if ("".equals((String)arguments.getObject(2)))
					arguments.setNull(2); // replace an empty string with null value				
				// The pattern and its boolean flag are both taken from argument 1.
				schemaCount = collectMatches("schemas", schemaNames, null == arguments ? null : (String)arguments.getObject(1), arguments.getBoolean(1));
			}
			// No match ends the cursor without producing a row.
			if (0 == schemaCount) {
				finished = true;
				return false;
			}
			schemaIndex = 0;
			return true;
		}
		schemaIndex++;
		// Find the next schema, if any
		if (schemaIndex < schemaCount)
			return true;
		finished = true;
		return false;
	}
		
	@Override
	public void close() throws SQLException {
		if (finished)
			return;
		// Nothing else needs releasing, since this cursor holds no statement.
		finished = true;
    }
}
