package com.ibm.fluidquery.jdbc.extensions;

import com.ibm.fluidquery.jdbc.base.BaseConnectionInternal;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseMessages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 *  This  class provides a public way for an application to instantiate a DDBulkLoad object.
 */

public final class DDBulkLoadFactory {

    /**
     * Static footprint String constant.
     */
    static  final String footprint = "$Revision: #1 $";
    
    /**
     * Returns a DDBulkLoad object for the specified connection.
     * 
     * @param conn
     *            {@link Connection} for which to get the Bulk Load Object
     * @return DDBulkLoad object associated with the specified connection
     * @exception SQLException
     */
    public static final DDBulkLoad getInstance(Connection conn) throws SQLException {
	    // Zero means no problem was found. The checks run in this order so isClosed is never
	    // called on a null connection, and a closed connection is reported before its class is
	    // checked.
	    int msgCode = 0;
	
	    if (conn == null){
            msgCode = 6164;
	    }
	    else if (conn.isClosed()){
		     msgCode = 6166;
        }
	    else if (!(conn instanceof com.ibm.fluidquery.jdbc.base.BaseConnectionInternal)){
            msgCode = 6165;
	    }
	    // Only a connection that passed all three checks is cast. Every failure becomes an
	    // SQLException with SQLState HY000.
	    if (msgCode == 0){
		    return ((com.ibm.fluidquery.jdbc.base.BaseConnectionInternal) conn).createBulkLoadObject();
	    }
	    else{
   	        BaseMessages messages = new BaseMessages();
		    throw new SQLException(messages.getMessage(msgCode, null), "HY000");
	    }
    }
}
