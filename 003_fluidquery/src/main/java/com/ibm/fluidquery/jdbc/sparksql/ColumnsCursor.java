/*
 * Produces the rows of a JDBC getColumns result for a Spark SQL connection by walking schemas,
 * then tables, then the column lines of each table's description. fetchAtPosition advances a
 * three-level position (schemaIndex, tableIndex, describeIndex) and loads each list only when it
 * is needed. getData reads the current row from those lists and from the ColumnMetadata looked up
 * for the column's type. While a schema is being read, connection.schemaName is switched to it,
 * and it is set back when the scan ends or fails, or when the cursor is closed mid-scan.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnMetadata;
import com.ibm.fluidquery.postgresql.jdbc.base.IntColumn;
import com.ibm.fluidquery.postgresql.jdbc.base.RowCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.ShortColumn;
import com.ibm.fluidquery.postgresql.jdbc.base.StringColumn;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ColumnsCursor extends SparkSQLResultSet {
	private static String footprint = "$Revision$";
	/**
	 * True until the first fetch builds the schema list and creates the statement; close checks it
	 * to know whether connection.schemaName may have been changed.
	 */
	boolean initPending;
	StringColumn stringValue;
	IntColumn intValue;
	ShortColumn shortValue;
	Statement statement;
	SparkSQLImplConnection connection;
	RowCursor arguments;
	/**
	 * Schemas to visit; schemaIndex is the next one to take, not the one being read.
	 */
	ArrayList<String> schemaNames = new ArrayList<String>(); 
	int schemaCount;
	int schemaIndex;
	ArrayList<String> tableNames = new ArrayList<String>(); 
	int tableCount;
	int tableIndex;
	/**
	 * One entry per line of the current table's description, aligned by index with columnTypes and
	 * columnRemarks; describeIndex is one past the row getData reports.
	 */
	ArrayList<String> describeLines = new ArrayList<String>(); 
	int describeCount;
	int describeIndex;
	ArrayList<String> columnTypes = new ArrayList<String>(); 
	ArrayList<String> columnRemarks = new ArrayList<String>(); 
	/**
	 * The connection's schema as found at the first fetch, put back when the scan stops.
	 */
	String previousSchema;
	String currentSchema;
	String currentTable;
	/**
	 * Metadata for the type of the current column, looked up by fetchAtPosition just before it
	 * returns true.
	 */
	ColumnMetadata columnInfo;
	
	ColumnsCursor(SparkSqlStatement stmt, RowCursor arguments) {
		super(stmt);
		this.connection = (SparkSQLImplConnection)stmt.connection;
		this.arguments = arguments;
		this.initPending = true;
		this.schemaCount = 0;
		this.tableCount = 0;
		this.stringValue = new StringColumn();
		this.intValue = new IntColumn(stmt.connection.jdbcConnection);
		this.shortValue = new ShortColumn(stmt.connection.jdbcConnection);
		this.type = 1;
	}

	@Override
	public ColumnDataBase getData(int column, int row) throws SQLException {
		// fetchAtPosition increments describeIndex after choosing a column, so the current column
		// sits one slot back; after the first row describeIndex is 1 and index is 0.
		int index = describeIndex - 1;
		int counter = 0;
		// Every case fills one of three shared holders and returns it, so a returned value is
		// overwritten by the next getData call; columns with no case, such as TABLE_CAT, come back
		// null.
		switch (column) {
		case 2:	// TABLE_SCHEM
			stringValue.setString(currentSchema);
			return stringValue;
		case 3:	// TABLE_NAME
			stringValue.setString(currentTable);
			return stringValue;
		case 4:	// COLUMN_NAME
			stringValue.setString(describeLines.get(index));
			return stringValue;
		case 5:	// DATA_TYPE
		case 14:	// SQL_DATA_TYPE
			intValue.setInt(columnInfo.dataType);
			return intValue;
		case 6:	// TYPE_NAME
			{
				// The length or precision suffix is dropped to leave the bare type, e.g.
				// "varchar(20)" becomes "varchar" and "decimal(10,2)" becomes "decimal"; other
				// names pass unchanged.
				String typeName = columnTypes.get(index);
				if (typeName.startsWith("varchar")) {
					typeName = "varchar";
				} 
				if (typeName.startsWith("char")) {
					typeName = "char";
				} 
				if (typeName.startsWith("decimal")) {
					typeName = "decimal";
				} 
				stringValue.setString(typeName);
				return stringValue;
			}
		case 7: // COLUMN_SIZE
			{
				String typeName = columnTypes.get(index);
				if (typeName.startsWith("varchar") || typeName.startsWith("char")) {
					int columnLength = 0;
					// For "varchar(20)" the parentheses sit at 7 and 10, so the text between them
					// is "20" and the size is 20.
					int openParen = typeName.indexOf('(');
					int closeParen = typeName.indexOf(')');
					if (openParen != -1 && closeParen != -1)
						columnLength = Integer.parseInt(typeName.substring(openParen+1, closeParen));
					else
						// it must be a string (no length specified)
						columnLength = columnInfo.columnSize;
					intValue.setInt(columnLength);
				} else
				if (typeName.startsWith("decimal")) {
					// Precision defaults to 10 when there are no parentheses; the number ends at
					// the comma, or at the closing parenthesis when no scale is given, so
					// "decimal(12,3)" and "decimal(12)" both give 12.
					int precision = 10;
					int openParen = typeName.indexOf('(');
					int comma = typeName.indexOf(',');
					if (-1 == comma)
						comma = typeName.indexOf(')');
					if (openParen != -1 && comma != -1)
						precision = Integer.parseInt(typeName.substring(openParen+1, comma));
					intValue.setInt(precision);
				} else
					// other special data types
					intValue.setInt(columnInfo.columnSize);
				return intValue;
			}
		case 8: // BUFFER_LENGTH
			{
				String typeName = columnTypes.get(index);
				if (typeName.startsWith("varchar") || typeName.startsWith("char")) {
					// varying length strings
					int columnLength = 0;
					int openParen = typeName.indexOf('(');
					int closeParen = typeName.indexOf(')');
					if (openParen != -1 && closeParen != -1)
						columnLength = Integer.parseInt(typeName.substring(openParen+1, closeParen));
					else
						// it must be a string (no length specified)
						columnLength = columnInfo.columnSize;
					intValue.setInt(columnLength);
				} else // decimal (with scale)
				if (typeName.startsWith("decimal")) {
					int precision = 10;
					int openParen = typeName.indexOf('(');
					int comma = typeName.indexOf(',');
					if (-1 == comma)
						comma = typeName.indexOf(')');
					if (openParen != -1 && comma != -1)
						precision = Integer.parseInt(typeName.substring(openParen+1, comma));
					// For decimals the buffer length is the precision plus 2, so "decimal(10,2)"
					// gives 12, and so does a bare "decimal" through the default of 10.
					intValue.setInt(precision + 2);
				} else // string (no length specified)
				if (typeName.startsWith("string") || typeName.startsWith("binary")) {
					intValue.setInt(columnInfo.columnSize);
				} else // numbers
				if ("int".equals(typeName) || "float".equals(typeName)) {
					intValue.setInt(4);
				} else
				if ("bigint".equals(typeName) || "double".equals(typeName)) {
					intValue.setInt(8);
				} else
				if ("boolean".equals(typeName) || "tinyint".equals(typeName)) {
					intValue.setInt(1);
				} else
				if ("smallint".equals(typeName)) {
					intValue.setInt(2);
				} else
				if ("timestamp".equals(typeName)) {
					intValue.setInt(16);
				} else
					intValue.setNull();
				return intValue;
			}
		case 9: // DECIMAL_DIGITS
			{
				String typeName = columnTypes.get(index);
				Short digits = null;
				// The scale is the text between the comma and the closing parenthesis, e.g.
				// "decimal(10,2)" gives 2; a decimal with no scale gives 0, and every other type
				// uses decimalDigits from the metadata, which may be null.
				if (typeName.startsWith("decimal")) {
					int comma = typeName.indexOf(',');
					int closeParen = typeName.indexOf(')');
					if (comma != -1 && closeParen != -1)
						digits = Short.parseShort(typeName.substring(comma+1, closeParen));
					else
						digits = 0;
				} else
				digits = columnInfo.decimalDigits;
				if (null == digits)
					shortValue.setNull();
				else
					shortValue.setShort(digits.shortValue());
				return shortValue;
			}
		case 10: // NUM_PREC_RADIX
			{
				Integer radix = columnInfo.numPrecRadix;
				if (null == radix)
					intValue.setNull();
				else
					intValue.setInt(radix);
			}
			return intValue;
		case 11: // NULLABLE
			// Every column is reported as nullable, both here and in IS_NULLABLE, whatever the
			// table declares.
			intValue.setInt(DatabaseMetaData.columnNullable);
			return intValue;
		case 12: // REMARKS
			{
				String remark = columnRemarks.get(index);
				if (null == remark)
					stringValue.setNull();
				else
					stringValue.setString(remark);
				return stringValue;
			}
		case 15: // SQL_DATETIME_SUB
			// Only the exact type name "timestamp" gets a value here; every other type gets null.
			if (columnTypes.get(index).equals("timestamp"))
				intValue.setInt(3);
			else
				intValue.setNull();
			return intValue;
		case 16: // CHAR_OCTET_LENGTH
			{ // max length for char or varchar. Otherwise typelen
				String typeName = columnTypes.get(index);
				// Character types use the same parenthesis parsing as COLUMN_SIZE; complex, string
				// and binary types report columnSize, and the rest get null.
				if (typeName.startsWith("varchar") || typeName.startsWith("char")) {
					int columnLength = 0;
					int openParen = typeName.indexOf('(');
					int closeParen = typeName.indexOf(')');
					if (openParen != -1 && closeParen != -1)
						columnLength = Integer.parseInt(typeName.substring(openParen+1, closeParen));
					else
						// it must be a string (no length specified)
						columnLength = columnInfo.columnSize;
					intValue.setInt(columnLength);
				} else
				if (
					typeName.startsWith("array") || 
					typeName.startsWith("map") || 
					typeName.startsWith("struct") || 
					typeName.startsWith("string") || 
					typeName.startsWith("binary")) {
					intValue.setInt(columnInfo.columnSize);
				} else
					intValue.setNull();
				return intValue;
			}
		case 17: // ORDINAL_POSITION
			// describeIndex is already one past the current slot, so it serves directly as the
			// 1-based position, e.g. 1 for the first description line.
			intValue.setInt(describeIndex);
			return intValue;
		case 18: // IS_NULLABLE
			stringValue.setString("YES");
			return stringValue;
		case 23: // IS_AUTOINCREMENT
			stringValue.setString("NO");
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
			// Try to read more column rows from the current table
			String describeTrim;
			// A line is still pending in the current description; it is trimmed, and a null line
			// counts as empty.
			if (describeIndex < describeCount) {
				describeTrim = describeLines.get(describeIndex);
				if (null == describeTrim)
					describeTrim = "";			
				describeTrim = describeTrim.trim();
				// Detect partition information
				if (describeTrim.startsWith("#") && 0 == columnTypes.get(describeIndex).length()
				|| describeTrim.isEmpty() && describeIndex + 1 < describeCount && describeLines.get(describeIndex + 1).trim().equals("# Partition Information")) {
					describeIndex = 0;
					describeCount = 0;
					// the following processing will find the next table
				}
				else {					
					// assume a column in a regular table
					columnInfo = connection.metaData.getColumnMetadata(columnTypes.get(describeIndex));
					describeIndex++;
					return true;
				}
			} else {
				// The description is used up, so the table loop below loads the next table.
				describeIndex = 0;
				describeCount = 0;
			}
			// Arguments can't find an empty set of tables
			// No empty schema patterns, either
			if (initPending) {
				// An empty schema pattern yields no rows; this return comes before the statement
				// is created and before initPending is cleared, so each later fetch returns false
				// the same way.
				String schemaPattern = (String)arguments.getObject(2);
				if (null != schemaPattern && 0 == schemaPattern.length())
					return false;
				statement = connection.jdbcConnection.createStatement();
				initPending = false;
				previousSchema = connection.schemaName;
				// With useCurrentSchema set, a null or "%" pattern becomes the database name
				// alone; a pattern with "%" or "_" is expanded through collectMatches, and any
				// other text is taken as one literal schema name.
				if (connection.useCurrentSchema && (schemaPattern == null || schemaPattern.equals("%"))) {
					schemaNames.add(connection.getDatabaseName());
					schemaCount = 1;
				} else 
				if (null == schemaPattern || schemaPattern.contains("%") || schemaPattern.contains("_")) {
					schemaCount = collectMatches("schemas", schemaNames, schemaPattern, arguments.getBoolean(2));
				} else { // use the schema pattern exactly as given
					schemaNames.add(schemaPattern);
					schemaCount = 1;
				}
				schemaIndex = 0;
			}
			// Try a new table
			while (true) {
				// Each pass starts the next schema, tries the next table, or clears currentSchema
				// when the tables run out; the loop breaks only when the schemas run out.
				if (null == currentSchema) {
					// Find the next schema, if any
					if (schemaIndex >= schemaCount)
						break;
					String tableName = (String)arguments.getObject(3);
					boolean tableNameIsPattern = arguments.getBoolean(3);
					tableNames.clear();
					currentSchema = schemaNames.get(schemaIndex++);
					// The schema is made current on the connection before its tables are listed
					// and described.
					connection.schemaName = currentSchema;
					// Table names follow the same rule as schemas: null or a name holding "%" or
					// "_" is matched, and any other name is used as it stands.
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
					describeCount = collectNames(currentTable, describeLines, columnTypes, columnRemarks, false);
					// An empty description returns to the top of the loop, which tries the next
					// table.
					if (0 < describeCount) {
						describeTrim = describeLines.get(0);
						// A "does not exist" first line skips the rest of this schema's tables and
						// moves on to the next schema.
						if (describeTrim.startsWith("Table ") && describeTrim.endsWith(" does not exist")) {
							describeCount = 0;
							currentSchema = null;
							continue;
						}
						// The new table's first column is returned at once with describeIndex set
						// to 1, which matches the index - 1 that getData uses.
						columnInfo = connection.metaData.getColumnMetadata(columnTypes.get(0));
						describeIndex = 1;
						return true;
					}
				} else
					currentSchema = null;
			}
		}
		catch (SQLException e) {
			// The connection's schema is put back before the failure propagates, so the connection
			// is not left on the scanned schema.
			connection.schemaName = previousSchema;
			throw e;
		}
		connection.schemaName = previousSchema;
		return false;
	}
	
	@Override
	public void close() throws SQLException {
		if (finished)
			return;
		finished = true;
		// connection.schemaName differs from previousSchema only while a schema is being read, so
		// it is put back only in that case.
		if (!initPending && null != currentSchema)
			connection.schemaName = previousSchema;
		if (null != statement)
			statement.close();
	}
}
