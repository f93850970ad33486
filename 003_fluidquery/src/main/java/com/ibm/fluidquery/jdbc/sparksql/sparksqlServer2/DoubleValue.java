/*
 * Decodes a double-precision column block. On row index 0, advanceRow reads from the shared packet
 * reader a header, a row count, 8 bytes per row, a null bitmap and two zero terminator bytes.
 * Every later index only decodes its 8 bytes from rawBytes into the inherited doubleValue and sets
 * isNull.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.DoubleValueBase;

import java.sql.SQLException;

/**
 * Container class for a scalar double precision floating point value.
 * 
 *  
 */

public class DoubleValue extends DoubleValueBase implements ColumnAccessor
{
    private static String  footprint = "$Revision$";
    
    /** execution context used to read incoming data */
    SparkSqlHandler     context;
    
    /** the byte array to cast to doubles */
    byte[]                    rawBytes;
    
    /** null value flags, one bit per row */
    byte[]                    nullBitmap;

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param statement instance executing
     * @param column description
     */
    
    public DoubleValue( final SparkSqlStatement statement, final ColumnDescriptor column )
    {
        super( ((SparkSQLImplConnection)statement.connection).jdbcConnection, 165 );
        this.context = statement.protocolHandler;
    }

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param connection instance executing
     * @param column description
     */
    
    public DoubleValue( final SparkSQLImplConnection connection, final ColumnDescriptor column )
    {
        super( connection.jdbcConnection, 165 );
        this.context = connection.executionChannel;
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
            // we need to read array of doubles from the stream
            
            if( (12  != reader.readByte()) ||
                (6 != reader.readShort()) ||
                (15 != reader.readByte()) ||
                (1 != reader.readShort()) ||
                (4 != reader.readByte()) )
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }

            rowCount = reader.readInt();
            
            // Guards the shift below: Integer.MAX_VALUE >> 3 is 268435455, and 268435455 × 8 =
            // 2147483640 still fits in an int. One more row would overflow rowCount << 3.
            if( rowCount > (Integer.MAX_VALUE >> 3) )
            {
                ((Server2Protocol)context).sendKeepAlive();
                throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
            }
            
            // A zero or negative count reads no value bytes and leaves rawBytes null, which makes
            // every row null below.
            if( rowCount > 0 )
            {
                rawBytes = new byte[rowCount<<3];
                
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
            // Each value occupies 8 bytes, so row 3 starts at offset 24. The index must be below
            // the row count read at index 0.
            int offset = index<<3;                    // x8
            
            // The 8 bytes are assembled big-endian. Only the first byte is left unmasked, because
            // its sign-extended high bits are shifted out. The others are masked with 0xff so a
            // negative byte cannot smear ones over higher bits. For example, 3F F0 00 00 00 00 00
            // 00 gives 0x3FF0000000000000, which is 1.0.
            doubleValue = Double.longBitsToDouble( ((long)rawBytes[offset]<<56)      |
                                       ((long)(rawBytes[offset+1]&0xff)<<48) |
                                       ((long)(rawBytes[offset+2]&0xff)<<40) |
                                       ((long)(rawBytes[offset+3]&0xff)<<32) |
                                       ((long)(rawBytes[offset+4]&0xff)<<24) |
                                       ((long)(rawBytes[offset+5]&0xff)<<16) |
                                       ((long)(rawBytes[offset+6]&0xff)<< 8) |
                                        (rawBytes[offset+7]&0xff) );

            // A row is null only when its decoded value is exactly 0.0 and its bitmap bit is set.
            // A nonzero value is reported as non-null whatever its bit says, and a bitmap shorter
            // than the byte index also means non-null.
            isNull   = ((0.0 == doubleValue) &&
                        (((index >> 3) < nullBitmap.length) && ((nullBitmap[index>>3] & (1<<(index&7))) != 0)));
        }
        else
            isNull = true;

        // Only index 0 returns the count read from the stream; later indexes return 1.
        return rowCount;
    }
}
