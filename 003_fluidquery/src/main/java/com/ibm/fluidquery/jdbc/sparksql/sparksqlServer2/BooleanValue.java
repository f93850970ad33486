/*
 * Reads a boolean column one row per call, with no block caching. Each advanceRow checks a header,
 * reads a presence marker, then either the boolean byte or nothing for null, and finally checks
 * the trailing zero bytes. The value and null flag are left in the inherited booleanValue and
 * isNull fields for the base getters.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BooleanValueBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;

import java.sql.SQLException;

/**
 * Container class for a scalar boolean value.
 * 
 */

public class BooleanValue extends BooleanValueBase implements ColumnAccessor
{
    private static String  footprint = "$Revision$";
    
    /** execution context used to read incoming data */
    SparkSqlHandler     context;
    
    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param statement used to retrieve a values
     * @param column description
     */

    public BooleanValue( SparkSqlStatement statement, final ColumnDescriptor column )
    {
        super( ((SparkSQLImplConnection)statement.connection).jdbcConnection, 167 );
        context = statement.protocolHandler;
    }

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param connection context
     * @param column description
     */

    public BooleanValue( SparkSQLImplConnection connection, final ColumnDescriptor column )
    {
        super( connection.jdbcConnection, 167 );
        context = connection.executionChannel;
    }
    
    /**
     * {@inheritDoc}
     */

    @Override
    public int getType()
    {
        return type;
    }
    
    /**
     * {@inheritDoc}
     */

    @Override
    public int advanceRow( final int index, final boolean forward )
        throws SQLException
    {
        // The reader is shared with the other columns, so this call must consume exactly this
        // row's bytes in stream order.
        PacketReader reader = context.currentResult;
        byte zeroOrOne;
        

        // A header mismatch sends a keep-alive before throwing error 7001; short-circuiting stops
        // reading at the first bad value.
        if( (12 != reader.readByte())        ||
            (1 != reader.readShort()) )
        {
            ((Server2Protocol)context).sendKeepAlive();
            throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
        }
        
        zeroOrOne = reader.readByte();        
        
        // Marker 2 means a value follows: two bytes are skipped, then the boolean byte, where only
        // 1 means true and any other byte means false, then a zero byte. Marker 0 means null, with
        // no value bytes. Any other marker is a protocol error.
        switch (zeroOrOne) {
        case 2:
        	isNull=false;
        	reader.skip(2);
            booleanValue = (1 == reader.readByte());
            if (0 != reader.readByte())
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }
            break;
        case 0:
            isNull = true;
            break;
        default:
            ((Server2Protocol)context).sendKeepAlive();
            throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
        }
        // One terminator byte is always required. A second is read only when forward is true, so
        // the flag must match how the server framed the row.
        if( (0 != reader.readByte())                             ||
            ((forward) && (0 != reader.readByte())) )
        {
            ((Server2Protocol)context).sendKeepAlive();
            throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
        }
        
        // Each call covers exactly one row, so the count is always 1.
        return 1;
    }    
}
