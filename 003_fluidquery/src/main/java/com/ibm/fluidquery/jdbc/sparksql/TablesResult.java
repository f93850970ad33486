/*
 * Serves the rows of a table-metadata query over the Server2 protocol in JDBC getTables form.
 * setImplStatement binds the statement's session and protocol handler and sets firstFetch. The
 * first fetchAtPosition then sends getTables with the row cursor's filter values and adopts the
 * statement's column descriptions as the row layout. getData passes schema and table name through,
 * renames two server table types, turns empty remarks into null and reports every other column as
 * null.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.Server2Protocol;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.StatementBase;
import com.ibm.fluidquery.postgresql.jdbc.base.RowCursor;

import java.sql.SQLException;

/**
 * ResultSet implementation to support the results of the DatabaseMetadata getTables API.
 */
public class TablesResult extends SparkSQLResultSet {
	private static String footprint = "$Revision$";
    ColumnDataBase textValue;
    boolean firstFetch;
    RowCursor rowCursor;
        
    TablesResult(RowCursor r) {
    	rowCursor = r;
    }
    
    @Override
    public void setImplStatement(StatementBase s) {
		super.setImplStatement(s);
		
        SparkSqlStatement ss = (SparkSqlStatement) s;
        session = ss.networkConnection;
        cursor = ss.protocolHandler;
        setFetchSize(ss.fetchSize);
        ss.resultType = 2;
        this.firstFetch = true;       
        textValue = s.connection.createStringData();
        type = 4;        
    }
    
    @Override
    public ColumnDataBase getData(int col, int row) throws SQLException {
       ColumnDataBase retval= null;
       switch (col) {
       // Column 1 is always SQL null; no server value is read for it.
       case 1:
           textValue.setNull();
           retval = textValue;
    	   break;
       case 2:
       case 3:
       	   retval = super.getData(col, row);
       	   break;
       case 4:
    	   retval = super.getData(col, row);
           String type = retval.getString(-1, exceptions);
    	   // Only INDEX_TABLE and VIRTUAL_VIEW are renamed, to SYSTEM TABLE and VIEW; any other
    	   // server type string passes through unchanged.
    	   if (type.equals("INDEX_TABLE")) {
    		   textValue.setString("SYSTEM TABLE");
    		   retval = textValue;
    	   } else if (type.equals("VIRTUAL_VIEW")) {
    		   textValue.setString("VIEW"); 
    		   retval = textValue;
    	   }       	   
       	   break;
       case 5:
    	   retval = super.getData(col, row);
    	   String remarks = retval.getString(-1, exceptions);
    	   // Both null and empty remarks become SQL null.
    	   if (remarks == null || remarks.length() == 0) {
    		   textValue.setNull();
    		   retval = textValue;
    	   }
           
       	   break;
       default:
           textValue.setNull();
    	   retval = textValue;
    	   
       }
       return retval;
    }

    /**
     * The first call sends getTables. Any SQLException is passed on to the caller. An empty
     * catalog is cleared before the request.
     */
    @Override
    public boolean fetchAtPosition(int position) throws SQLException {
		if (finished)
			return false;
		
        // An empty-string catalog is cleared from the row cursor on every call, before the first
        // request uses it.
        String catalog = (String) rowCursor.getValue(1);
        if ("".equals(catalog)) {
	    	rowCursor.clearValue(1);
	    }
		
		
		if (firstFetch) {
			
			boolean retval =false;
    		try {
    			retval = ((Server2Protocol) cursor).getTables(rowCursor); 
    		} catch (SQLException e) {
    			throw e;
	    	}	
			// A false reply from getTables marks the result finished, so every later call returns
			// false.
			if (!retval) {
				finished = true;
				return false;
			}
			
			// The row layout is taken only after the reply is flushed, and clearing firstFetch
			// makes later calls just move through rows.
			cursor.flushResults();
			super.rowSet = ((SparkSqlStatement) implStatement).columnDescriptions;
			firstFetch = false;
		}

		return super.fetchAtPosition(position);
    }  
    @Override
    public void close() throws SQLException {

		// Close sends nothing to the server; it only sets finished so later fetches return false.
		if (finished) {
			return;
		}
		finished = true;
    }
	
}
