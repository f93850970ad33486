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
 * Container class for a boolean array value.
 * 
 */

public class BooleanArrayValue extends BooleanValueBase implements ColumnAccessor
{
    private static String  footprint = "$Revision$";
    
    /** execution context used to read incoming data */
    SparkSqlHandler context;
    
    /** the byte array of ones or zeroes */
    byte[]                 flags;
    
    /** null value flags, one bit per row */
    byte[]                    nullBitmap;

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param statement instance executing
     * @param column description
     */
    
    public BooleanArrayValue( final SparkSqlStatement statement, final ColumnDescriptor column )
    {
        super( ((SparkSQLImplConnection)statement.connection).jdbcConnection, 167 );
        context = statement.protocolHandler;
        flags = null;
    }

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param connection instance executing
     * @param column description
     */
    
    public BooleanArrayValue( final SparkSQLImplConnection connection, final ColumnDescriptor column )
    {
        super( connection.jdbcConnection, 167 );
        context = connection.executionChannel;
        flags = null;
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
        PacketReader reader = context.currentResult;
        int rowCount = 1;
        
        // we need to read array of bytes from the stream
        
        if( 0 == index )
        {
            if( (12  != reader.readByte()) ||
                (1 != reader.readShort()) ||
                (15 != reader.readByte()) ||
                (1 != reader.readShort()) ||
                (2 != reader.readByte()) )
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }

            rowCount = reader.readInt();
            
            if( rowCount > 0 )
            {
                flags = new byte[rowCount];
                
                reader.readBytes( flags, 0, flags.length );
            }
            else
                flags = null;
            
            // null bitmap
            
            if( (11 != reader.readByte()) ||
                (2 != reader.readShort()) )
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }
            
            int bitmapLength = reader.readInt();
            
            if( bitmapLength > 0 )
            {
                nullBitmap = new byte[bitmapLength];
                
                reader.readBytes( nullBitmap, 0, nullBitmap.length );
            }
            else
                nullBitmap = new byte[0];

            // check for terminator bytes
            
            if( (0 != reader.readByte()) ||
                (0 != reader.readByte()) )
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }
            
        }
        if( null != flags )
        {
            booleanValue         = (1 == flags[index]);
            isNull   = ((((index >> 3) < nullBitmap.length) && ((nullBitmap[index>>3] & (1<<(index&7))) != 0)));
        }
        else
            isNull = true;

        return rowCount;
    }
}
