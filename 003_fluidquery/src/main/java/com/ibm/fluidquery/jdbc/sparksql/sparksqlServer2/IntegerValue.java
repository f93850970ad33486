/*
 * Decodes a 32-bit integer column block. On row index 0, advanceRow reads from the shared packet
 * reader a header, a row count, 4 big-endian bytes per row, a null bitmap and two zero terminator
 * bytes. Each later index only decodes its 4 bytes into the inherited intValue and sets isNull.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.IntegerValueBase;

import java.sql.SQLException;

/**
 * Container class for a scalar integer value.
 * 
 *  
 */

public class IntegerValue extends IntegerValueBase implements ColumnAccessor
{
    private static String  footprint = "$Revision$";
    
    /** execution context used to read incoming data */
    SparkSqlHandler     context;
    
    /** the byte array to cast to integers */
    byte[]                    rawBytes;
    
    /** null value flags, one bit per row */
    byte[]                    nullBitmap;

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param statement instance executing
     * @param column description
     */
    
    public IntegerValue( final SparkSqlStatement statement, final ColumnDescriptor column )
    {
        super( ((SparkSQLImplConnection)statement.connection).jdbcConnection, 161 );
        this.context = statement.protocolHandler;
        rawBytes = null;
    }

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param connection instance executing
     * @param column description
     */
    
    public IntegerValue( final SparkSQLImplConnection connection, final ColumnDescriptor column )
    {
        super( connection.jdbcConnection, 161 );
        this.context = connection.executionChannel;
        rawBytes = null;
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
                    
        if( 0 == index )
        {
            if( (12  != reader.readByte()) ||
                (4 != reader.readShort()) ||
                (15 != reader.readByte()) ||
                (1 != reader.readShort()) ||
                (8 != reader.readByte()) )
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }

            rowCount = reader.readInt();
            
            // Keeps rowCount << 2 within int range: Integer.MAX_VALUE >> 2 is 536870911, and × 4
            // gives 2147483644.
            if( rowCount > (Integer.MAX_VALUE >> 2) )
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }
            
            // A zero or negative count reads no value bytes and leaves rawBytes null, so every row
            // is null below.
            if( rowCount > 0 )
            {
                rawBytes = new byte[rowCount<<2];
                
                reader.readBytes( rawBytes, 0, rawBytes.length );
            }
            else
                rawBytes = null;

            // null bitmap
            
            if( (11 != reader.readByte()) ||
                (2 != reader.readShort()) )
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }
            
            // One bit per row: row i is bit (i & 7) of byte (i >> 3).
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

        if( null != rawBytes )
        {
            // Row 7 starts at byte 28. The index must be below the count read at index 0.
            int offset = index<<2;                // x4

            // The top byte keeps its sign, which supplies the sign of the result, while the lower
            // three bytes are masked with 0xff. For example, FF FF FF FE decodes to -2, and 00 00
            // 01 00 decodes to 256.
            intValue = ((rawBytes[offset]<<24)            |
                        ((rawBytes[offset+1]&0xff)<<16) |
                        ((rawBytes[offset+2]&0xff)<< 8) |
                         (rawBytes[offset+3]&0xff) );

            // Null only when the value is 0 and its bitmap bit is set. Any nonzero value is
            // non-null whatever the bitmap says.
            isNull   = ((0 == intValue) &&
                        (((index >> 3) < nullBitmap.length) && ((nullBitmap[index>>3] & (1<<(index&7))) != 0)));
        }
        else
            isNull = true;

        // Only index 0 returns the count read from the stream; every other index returns 1.
        return rowCount;
    }
}
