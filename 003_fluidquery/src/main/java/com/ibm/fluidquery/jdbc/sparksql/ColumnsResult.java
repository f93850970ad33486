/*
 * Serves the rows of a column-metadata query over the Server2 protocol, rewriting most columns of
 * each server row into JDBC getColumns form. setImplStatement must run first to bind the
 * statement's session, protocol handler and value holders. The first fetchAtPosition then sends
 * the protocol request and adopts the statement's column descriptions as the row layout. For each
 * row, getData loads and caches the lowercased type name and its type info, then derives size,
 * scale, type code and fixed flags from them. If the server rejects the request with either of two
 * known messages, later fetches, reads and closes go to a ColumnsCursor built from
 * describeColumns.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.Server2Protocol;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.StatementBase;
import com.ibm.fluidquery.postgresql.jdbc.base.RowCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnMetadata;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * ResultSet implementation to support the results of the DatabaseMetadata getColumns API.
 */
public class ColumnsResult extends SparkSQLResultSet {
	private static String footprint = "$Revision$";
    /**
     * Reusable holders returned by getData; each call overwrites them, so a value returned earlier
     * changes when another column is read.
     */
    ColumnDataBase textValue;    
    ColumnDataBase intValue;
    SparkSQLImplConnection connection;
    /**
     * Type info and normalized type name for the current row, filled lazily by loadTypeName and
     * cleared by fetchAtPosition before each row.
     */
    ColumnMetadata columnInfo;
    String typeName = null;
    /**
     * When set, varchar BUFFER_LENGTH and CHAR_OCTET_LENGTH, and decimal BUFFER_LENGTH, are
     * computed from the server's COLUMN_SIZE column looked up by name.
     */
    boolean hasColumnSize;
    RowCursor rowCursor;
    
    /**
     * Once set, takes over all fetches, reads and closes of this result.
     */
    ColumnsCursor fallback = null;
    
    ColumnsResult(RowCursor cursor, boolean hasPatches) {
    	this.rowCursor = cursor;
    	this.hasColumnSize = hasPatches;
    }
    ColumnsResult(RowCursor cursor) {
    	this(cursor, false);
    }
    
    @Override
    public void setImplStatement(StatementBase s) {
		super.setImplStatement(s);
		
        SparkSqlStatement ss = (SparkSqlStatement) s;
        session = ss.networkConnection;
        cursor = ss.protocolHandler;
        setFetchSize(ss.fetchSize);
        ss.resultType = 2;
        // Makes the next fetchAtPosition send the protocol request before any row is read.
        this.pendingReset = true;       
        textValue = s.connection.createStringData();
        intValue = s.connection.createIntData();
        connection = (SparkSQLImplConnection)s.connection;
        type = 4;
        
    }
    
    @Override
    public ColumnDataBase getData(int col, int row) throws SQLException {
       if (fallback != null) {
    	   return fallback.getData(col, row);
       }  
       // The server's value is read first and returned unchanged for the pass-through columns
       // below; loadTypeName runs on every read so derived columns see the current row's type.
       ColumnDataBase retval = super.getData(col, row);
       loadTypeName();
       try {
    	   switch (col) {
    	   case 2: // TABLE_SCHEM
    	   case 3: // TABLE_NAME
    	   case 4: // COLUMN_NAME
    	   case 13: // COLUMN_DEF
    	   case 17: // ORDINAL_POSITION
    	   case 19: // SCOPE_CATALOG
    	   case 20: // SCOPE_SCHEMA
    	   case 21: // SCOPE_TABLE
    		   break;

    	   // Falls through with no break: SQL_DATA_TYPE takes column 5's value and is then mapped
    	   // exactly like DATA_TYPE.
    	   case 14: // SQL_DATA_TYPE, derived from DATA_TYPE
    		   retval = super.getData(5, row);
    	   case 5: // DATA_TYPE
    		   retval = mapTypeCode(retval);
    		   break;

    	   case 6: // TYPE_NAME
    		   textValue.setString(typeName);
    		   retval = textValue;
    		   break;

    	   case 7: // COLUMN_SIZE
    		   retval = columnLength(retval);
    		   break;

    	   case 8: // BUFFER_LENGTH
    		   retval = columnSize(retval);
    		   break;

    	   case 9: // DECIMAL_DIGITS
    		   retval = decimalScale(retval);  
    		   break;

    	   case 10: // NUM_PREC_RADIX
    		   if (null != columnInfo && null != columnInfo.numPrecRadix)
    			   intValue.setInteger(columnInfo.numPrecRadix);
    		   else
    			   intValue.setNull();
    		   retval = intValue;        
    		   break;

    	   case 11: // NULLABLE
    		   intValue.setInteger(DatabaseMetaData.columnNullable);
    		   retval = intValue;
    		   break;

    	   case 12: // REMARKS
    		   // A null server remark becomes an empty string or the text "None", chosen by the
    		   // connection's useEmptyRemarks flag.
    		   if (retval.getString(-1, exceptions) == null) {
    			   textValue.setString(connection.useEmptyRemarks ? "" : "None");
    			   retval = textValue;
    		   }
    		   break;

    	   case 15: // SQL_DATETIME_SUB
    		   // Only timestamp gets a subtype code of 3; every other type reports SQL null.
    		   if (typeName.equals("timestamp"))
    			   intValue.setInteger(3);
    		   else
    			   intValue.setNull();
    		   retval = intValue;        
    		   break;

    	   case 16: // CHAR_OCTET_LENGTH
    		   retval = columnPrecision(retval);
    		   break;

    	   case 18: // IS_NULLABLE
    		   textValue.setString("YES");
    		   retval = textValue;
    		   break;

    	   case 23: // IS_AUTOINCREMENT
    		   textValue.setString("NO");
    		   retval = textValue;
    		   break;

    	   // Columns not listed, such as 1 and 22, always read as SQL null.
    	   default:
    		   textValue.setNull();
    		   retval = textValue;
    	   }
       } catch(Exception e) {
    	   // Non-SQL exceptions, for example a NumberFormatException from a bad length inside
    	   // parentheses, are wrapped so callers see only SQLException.
    	   if (e instanceof SQLException)
    		   throw (SQLException) e;
    	   throw new SQLException(e);
       }

       return retval;        
    }

	/**
	 * Derives DECIMAL_DIGITS: timestamp reports 9, decimal reports the server's scale or 0 when
	 * null, string/double/float report null, and any other type keeps the server's value.
	 */
	private ColumnDataBase decimalScale(ColumnDataBase retval) throws SQLException {
			if ("timestamp".equals(typeName)) {
				intValue.setInteger(9);
				retval = intValue;
			} else if ("decimal".equals(typeName)) {
				if (retval.isNull())
					intValue.setInteger(0);
				else
					intValue.setInteger(retval.getInt(exceptions));
				retval = intValue;
			} else if ("string".equals(typeName) || "double".equals(typeName) || "float".equals(typeName)) {
				intValue.setNull();
				retval = intValue;
			}
		
		return retval;
	}

	/**
	 * Matches on prefixes, so "varchar(20)" also matches.
	 * Complex types (array, union, struct, map) are reported with the string code.
	 * Unlisted types keep the server's code.
	 */
	private ColumnDataBase mapTypeCode(ColumnDataBase retval) throws SQLException {
		if (typeName.startsWith("float")) {
			intValue.setInteger(java.sql.Types.REAL);
			retval = intValue;
		} else if (typeName.startsWith("varchar") || typeName.startsWith("string") 
				|| typeName.startsWith("array") || typeName.startsWith("union") 
				|| typeName.startsWith("struct") || typeName.startsWith("map")) {
			// String and binary codes come from connection settings rather than fixed
			// java.sql.Types values, so the reported code can differ per connection.
			intValue.setInteger(connection.stringDescribeCode );
			retval = intValue;
		} else if (typeName.startsWith("binary")) {
			intValue.setInteger(connection.binaryDescribeCode);
			retval = intValue;
		} else if (typeName.startsWith("boolean")) {
			intValue.setInteger(java.sql.Types.BOOLEAN);
			retval = intValue;
		} 

		return retval;
	}
	/**
	 * Derives CHAR_OCTET_LENGTH and always returns intValue, ignoring the passed value. With
	 * hasColumnSize, varchar takes COLUMN_SIZE as adjusted by columnLength. Otherwise, a raw type
	 * name of "varchar(20)" gives 20 from the parentheses, a name without them uses the type info
	 * precision, and types that are neither character nor binary report null.
	 */
	private ColumnDataBase columnPrecision(ColumnDataBase retval) throws SQLException {
		if (hasColumnSize && typeName.equals("varchar")) {

			int columnPos = rowSet.findColumn("COLUMN_SIZE");

		    int precision =  0;
		    ColumnDataBase sz = super.getData(columnPos, rowSet.getColumn(columnPos).getSqlType());
		   	sz = columnLength(sz);
			precision = sz.getInt(exceptions);
			intValue.setInteger(precision);

		} else if (typeName.equals("varchar") || typeName.equals("char")) {
			// Re-reads the raw TYPE_NAME because loadTypeName has already stripped the
			// parenthesized length from typeName.
			String name = super.getData(6, 12).getString(-1, exceptions).toLowerCase();
			int columnLength = 0;
			int openParen = name.indexOf('(');
			int closeParen = name.indexOf(')');
			if (openParen == -1 || closeParen == -1)
				columnLength = columnInfo.precision;
			else
				columnLength  = Integer.parseInt(name.substring(openParen+1, closeParen));;
			intValue.setInteger(columnLength);
		} else if (columnInfo != null && 
			(columnInfo.dataType.shortValue() == java.sql.Types.CHAR
			|| columnInfo.dataType.shortValue() == java.sql.Types.CLOB
			|| columnInfo.dataType.shortValue() == java.sql.Types.VARCHAR
			|| columnInfo.dataType.shortValue() == java.sql.Types.LONGVARCHAR
			|| columnInfo.dataType.shortValue() == java.sql.Types.BINARY
			|| columnInfo.dataType.shortValue() == java.sql.Types.VARBINARY
			|| columnInfo.dataType.shortValue() == java.sql.Types.LONGVARBINARY )) {
			intValue.setInteger(columnInfo.precision);
		} else
			intValue.setNull();

		return intValue;    		
	}
	/**
	 * Derives BUFFER_LENGTH and always returns intValue. With hasColumnSize, decimal adds size,
	 * scale and 2, so COLUMN_SIZE 10 with DECIMAL_DIGITS 2 gives 14. Otherwise fixed-width types
	 * report byte widths (int 4, bigint 8, timestamp 16), a null decimal reports 12, and unlisted
	 * types fall back to the type info precision, or 0 when there is none.
	 */
	private ColumnDataBase columnSize(ColumnDataBase retval) throws SQLException {
		if (hasColumnSize && (typeName.equals("varchar") || typeName.equals("decimal"))) {
			int columnPos = rowSet.findColumn("COLUMN_SIZE");

		    int length =  0;
		    ColumnDataBase sz = super.getData(columnPos, rowSet.getColumn(columnPos).getSqlType());
		   	sz = columnLength(sz);
			length += sz.getInt(exceptions);
			if (typeName.equals("decimal")) {			
				// length is: size + decimal digits + 2
				columnPos = rowSet.findColumn("DECIMAL_DIGITS");
				int precision = 0;
				sz = super.getData(columnPos, rowSet.getColumn(columnPos).getSqlType());
				sz = decimalScale(sz);
				precision = sz.getInt(exceptions);
				length += precision;
				length += 2;
			}
			intValue.setInteger(length);
		} else if (typeName.equals("varchar") || typeName.equals("char")) {
			String name = super.getData(6, 12).getString(-1, exceptions).toLowerCase();
			int columnLength = 0;
			int openParen = name.indexOf('(');
			int closeParen = name.indexOf(')');
			if (openParen == -1 || closeParen == -1)
				columnLength = columnInfo.precision;
			else
				columnLength  = Integer.parseInt(name.substring(openParen+1, closeParen));;
			intValue.setInteger(columnLength);
		} else if ("decimal".equals(typeName)) {
				if (retval.isNull())
					intValue.setInteger(12);
				else
					intValue.setInteger(retval.getInt(exceptions));
		} else if ("int".equals(typeName) || "float".equals(typeName)) { 
			intValue.setInteger(4);
		} else if ("bigint".equals(typeName) || "double".equals(typeName)) {
			intValue.setInteger(8);
		} else if ("boolean".equals(typeName) || "tinyint".equals(typeName)) {
			intValue.setInteger(1);
		} else if ("smallint".equals(typeName)) {
			intValue.setInteger(2);
		} else if ("timestamp".equals(typeName)) {
			intValue.setInteger(16);
		} else if (null == columnInfo)
			intValue.setInteger(0);
		else    		
			intValue.setInteger(columnInfo.precision);
		
		return intValue;    		
	}
	/**
	 * Derives COLUMN_SIZE. A non-null server value is overwritten in place, timestamp to 29 and
	 * string to the type info precision, and other non-null values pass through. A null value is
	 * replaced through intValue: varchar/char parse the raw type name, decimal becomes 10, and
	 * other types use the type info precision, or 0 when there is none.
	 */
	private ColumnDataBase columnLength(ColumnDataBase retval) throws SQLException {
		if (!retval.isNull()) {
			if ("timestamp".equals(typeName))
				retval.setInteger( 29);
			else if ("string".equalsIgnoreCase(typeName))
				retval.setInteger( columnInfo.precision);
		} else {
			if (typeName.equals("varchar") || typeName.equals("char")) {
				String name = super.getData(6, 12).getString(-1, exceptions).toLowerCase();
				int columnLength = 0;
				int openParen = name.indexOf('(');
				int closeParen = name.indexOf(')');
				if (openParen == -1 || closeParen == -1)
					columnLength = columnInfo.precision;
				else
					columnLength  = Integer.parseInt(name.substring(openParen+1, closeParen));;
				intValue.setInteger(columnLength);
			} else if ("decimal".equals(typeName)) {
					if (retval.isNull())
						intValue.setInteger(10);
					else
						intValue.setInteger(retval.getInt(exceptions));
			} else 
				if (null == columnInfo)
					intValue.setInteger(0);
				else    		
					intValue.setInteger(columnInfo.precision);
			
			retval = intValue;
		}

		return retval;    		
	}
	
	/**
	 * Runs once per row because fetchAtPosition clears typeName. "varchar(20)" and "char(5)"
	 * collapse to "varchar" and "char", so the type info lookup and the equality checks elsewhere
	 * see the bare name.
	 */
	private void loadTypeName() throws SQLException {
		if (typeName == null) {
			typeName = super.getData(6, 12).getString(-1, exceptions).toLowerCase();
			if (typeName.startsWith("varchar"))
				typeName = "varchar";
			else if (typeName.startsWith("char"))
				typeName = "char";
			columnInfo = connection.metaData.getTypeInfo(typeName);
		}
	}
	
    /**
     * The first call sends getColumns. If the server rejects it with one of the two messages
     * below, the result switches to a describeColumns-based cursor for the rest of its life. Any
     * other SQLException is passed on to the caller.
     */
    @Override
    public boolean fetchAtPosition(int position) throws SQLException {
    	if (fallback != null) {
    		return fallback.fetchAtPosition(position);
    	}
		if (finished)
			return false;
		
        // An empty-string catalog in slot 1 is cleared before the request; this check runs on
        // every call, not only the first.
        String catalog = (String) rowCursor.getValue(1);
        if ("".equals(catalog)) {
	    	rowCursor.clearValue(1);
	    }
		
		
		if (this.pendingReset) {
			
    		boolean retval =false;
    		try {
    			// The request is the protocol handler's getSchemas call, passed the row cursor's
    			// filter values.
    			retval =  ((Server2Protocol) cursor).getSchemas(rowCursor); 
    		} catch (SQLException e) {
	    		// Only these two message texts switch to the fallback: describeColumns runs on the
	    		// connection's metadata with the same row cursor, then the new ColumnsCursor
	    		// serves the requested position.
	    		if (e.getMessage().indexOf( "Invalid primitive type")  != -1
	    			|| e.getMessage().indexOf("Storage schema reading not supported") != -1	) {
	    			
	    			SparkSqlStatement statement = (SparkSqlStatement) implStatement;
	    			SparkSQLImplConnection connection = (SparkSQLImplConnection) statement.connection;	    			
    				connection.metaData.describeColumns(rowCursor);
    				fallback = new ColumnsCursor(statement, rowCursor);
    				return fallback.fetchAtPosition(position);

	    		}
	    		throw e;
	    	}
			// A false reply ends the result, so later calls return false without another request.
			if (!retval) {
				finished = true;
				return false;
			}
			
			// After the reply is flushed, the statement's column descriptions become the row
			// layout, which the by-name lookups of COLUMN_SIZE and DECIMAL_DIGITS depend on.
			cursor.flushResults();
			super.rowSet = ((SparkSqlStatement) implStatement).columnDescriptions;
			this.pendingReset = false;
		}

		// Clearing typeName makes the next getData reload the type name and type info for the new
		// row.
		typeName = null;
		return super.fetchAtPosition(position);
    }  
    @Override
    public void close() throws SQLException {
    	// Closing only closes the fallback, if any, and sets finished; without a fallback, later
    	// fetches then return false.
    	if (fallback != null)
			fallback.close();
    	
		if (finished) 
			return;
		
		finished = true;
    }
	
}
