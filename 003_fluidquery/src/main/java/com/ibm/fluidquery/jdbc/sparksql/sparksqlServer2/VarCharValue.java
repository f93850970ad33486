/*
 * Holds a string column block as raw bytes per row, and converts the current row to numbers by
 * parsing its text. On row index 0, advanceRow reads the whole block from the base class's
 * fetcher: a header, a count, each row's length-prefixed bytes, a null bitmap and two zero
 * terminator bytes. Later indexes point the inherited data and dataLength at the stored row. The
 * numeric getters all go through getString and then getDouble or getBigDecimal, range-checking
 * before narrowing, so their results depend on the text decoded for the current row.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.BaseColumn;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * String implementation backed by an encoded byte array.
 *
 */

public class VarCharValue extends BaseColumn
{
    private static String  footprint      = "$Revision$";

    Exception                 exception;

    /** value bytes of each row */
    byte[][]                  chunks;

    /** null value flags, one bit per row */
    byte[]                    nullBitmap;

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param statement instance executing
     * @param column description
     */
    
    public VarCharValue( final SparkSqlStatement statement, final ColumnDescriptor column )
    {
        super( statement, 170, 40 );
    }

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param connection instance executing
     * @param column description
     */
    
    public VarCharValue( final SparkSQLImplConnection connection, final ColumnDescriptor column )
    {
        super( connection, 170, 40 );
    }

    /**
     * Copy constructor.
     * 
     * @param source instance to copy
     */

    public VarCharValue( final VarCharValue source )
    {
        // The copy starts with the source's current dataLength, and copyFrom then fills in the
        // rest.
        super( (SparkSQLImplConnection)source.connection.implConnection, 170, source.dataLength );
        
        try
        {
            copyFrom( source );
        }
        catch( Exception ignore )        /* copy errors are ignored */
        {
        }
    }

    /**
     * {@inheritDoc}
     */
    
    @Override
    public ColumnDataBase createValueCopy()
        throws SQLException
    {
        return new VarCharValue( this );
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public int advanceRow( final int index, final boolean forward )
        throws SQLException
    {
        // The fetcher's reader is shared with the other columns of the block, so index-0 calls
        // must follow the server's column order.
        PacketReader reader = fetcher.currentResult;
        int rowCount = 1;
                    
        if( 0 == index )
        {
            // Any header mismatch sends a keep-alive and throws error 7001; reading stops at the
            // first bad value.
            if( (12  != reader.readByte()) ||
                (7 != reader.readShort()) ||
                (15 != reader.readByte()) ||
                (1 != reader.readShort()) ||
                (11 != reader.readByte()) )
            {
                ((Server2Protocol)fetcher).sendKeepAlive();
                throw ((Server2Protocol)fetcher).statement.networkConnection.exceptions.createException( 7001 );
            }

            rowCount = reader.readInt();
            
            if( rowCount > 0 )
            {
                chunks = new byte[rowCount][];
                
                // Unlike the binary column, rows are stored whole with no size cap, and a zero or
                // negative length stores null and consumes no bytes.
                for( int col=0; col<rowCount; col++ )
                {
                    int length = reader.readInt();
                    
                    if( length > 0 )
                    {
                        chunks[col] = new byte[length];
                            
                        reader.readBytes( chunks[col], 0, chunks[col].length );
                    }
                    else
                    {
                        chunks[col] = null;
                    }
                }
            }
            else
                chunks = null;

            // null bitmap
            
            if( (11 != reader.readByte()) ||
                (2 != reader.readShort()) )
            {
                ((Server2Protocol)fetcher).sendKeepAlive();
                throw ((Server2Protocol)fetcher).statement.networkConnection.exceptions.createException( 7001 );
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
                ((Server2Protocol)fetcher).sendKeepAlive();
                throw ((Server2Protocol)fetcher).statement.networkConnection.exceptions.createException( 7001 );
            }
        }

        if( null != chunks )
        {
            // For a row without bytes only dataLength is reset to 0, and data keeps its previous
            // reference.
            if( null != chunks[index] )
            {
                dataLength = chunks[index].length;
                data = chunks[index];        
            }
            else
                dataLength = 0;

            // A row without bytes is null only when its bitmap bit is set; otherwise it is a
            // non-null empty value. A row with bytes is never null.
            isNull   = (chunks[index] == null) &&
                ((((index >> 3) < nullBitmap.length) && ((nullBitmap[index>>3] & (1<<(index&7))) != 0)));
        }
        else
            isNull = true;

        return rowCount;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public final BigDecimal getBigDecimal( final BaseExceptions exceptions )
        throws SQLException 
    {
        // The BigDecimal constructor throws NumberFormatException for text that is not a plain
        // decimal number.
        return (isNull ? null : new BigDecimal( getString( -1, exceptions ) ));
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public final boolean getBoolean(  final BaseExceptions exceptions )
        throws SQLException
    {
        // True for any nonzero parsed number, so "2.5" gives true and "0" or "0.0" give false.
        // Text that does not parse throws from getDouble.
        return (isNull ? false : (0.0 != getDouble(exceptions)));
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public final byte getByte( final BaseExceptions exceptions )
        throws SQLException
    {
        if( isNull )            return 0;
        
        double value = getDouble(exceptions);
        
        // The range is checked on the double before narrowing. "127.9" exceeds 127 and fails,
        // while "12.7" passes and truncates toward zero to 12. A failure raises error 6104 with
        // state 22007.
        if( (value < Byte.MIN_VALUE) || (value > Byte.MAX_VALUE) )
        {
            throw exceptions.createException(6104, "22007");
        }
        
        return (byte)value;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public double getDouble( final BaseExceptions exceptions )
        throws SQLException
    {
        // Double.parseDouble ignores surrounding whitespace and throws NumberFormatException for
        // non-numeric text. Every numeric getter except getLong and getBigDecimal funnels through
        // here.
        return (isNull ? 0.0 : Double.parseDouble( getString( Integer.MAX_VALUE, exceptions) ) );
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public float getFloat( final BaseExceptions exceptions )
        throws SQLException
    {
        // Narrowing rounds to the nearest float, and there is no range check, so values beyond
        // float range become infinity.
        return (isNull ? 0 : (float)getDouble(exceptions));
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public final int getInt( final BaseExceptions exceptions )
        throws SQLException
    {
        if( isNull )            return 0;
        
        double value = getDouble(exceptions);
        
        // "2147483648" exceeds Integer.MAX_VALUE and fails, while "-3.9" passes and truncates to
        // -3.
        if( (value < Integer.MIN_VALUE) || (value > Integer.MAX_VALUE) )
        {
            throw exceptions.createException(6104, "22007");
        }
        
        return (int)value;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public final long getLong( final BaseExceptions exceptions )
        throws SQLException
    {
        if( isNull )            return 0;
        
        // Parsing through BigDecimal keeps digits a double would lose; for example,
        // "9007199254740993" stays exact. toBigInteger drops any fraction toward zero.
        BigInteger value = getBigDecimal(exceptions).toBigInteger();
       
        
        // A bit length over 63 means the value lies outside long: 2^63 has bit length 64 and
        // fails, while -2^63 has bit length 63 and passes.
        if( value.bitLength() > 63 )
        {
            throw exceptions.createException(6104, "22007");

        }
        
        return value.longValue();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public final short getShort( final BaseExceptions exceptions )
        throws SQLException
    {
        if( isNull )            return 0;
        
        double value = getDouble(exceptions);
        
        // "32768" fails, while "-32768.5" passes because it is not below Short.MIN_VALUE as a
        // double, and then truncates to -32768.
        if( (value < Short.MIN_VALUE) || (value > Short.MAX_VALUE) )
        {
            throw exceptions.createException(6104, "22007");

        }
        
        return (short)value;
    }
}
