/*
 * Decodes one binary column of a fetched result block and exposes one row's value at a time
 * through the inherited valueBuffer. On row index 0, advanceRow reads the whole column from the
 * execution context's shared packet reader. That column data is a header, a row count, each row's
 * length-prefixed bytes, a null bitmap and two zero terminator bytes. Later indexes only select
 * among the stored rows. Each row's bytes land either in an inline array in chunks or, when that
 * allocation runs out of memory, in a per-row ChunkedByteBuffer kept in overflowChunks. getBytes
 * then copies from whichever buffer the last advanceRow selected.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryValueBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Container class for binary column values.
 *  
 */

public class BinaryValue extends BinaryValueBase implements ColumnAccessor
{
    private static String footprint = "$Revision$";

    Exception                 exception;

    /** execution context used to read incoming data */
    SparkSqlHandler     context;
    
    /** value bytes of each row */
    byte[][]                  chunks;

    /** null value flags, one bit per row */
    byte[]                    nullBitmap;
    
    /** overflow values */
    HashMap<Integer,ChunkedByteBuffer> overflowChunks = null;
    
    /**
     * Single reusable holder that advanceRow points at the current row's inline array via setData.
     * Because valueBuffer refers to it for inline rows, its content changes on every row advance
     * rather than one buffer being allocated per row.
     */
    ChunkedByteBuffer               buffer            = null;
    
    /**
     * Upper bound in bytes kept per row. A longer value is cut to this size and the rest is
     * skipped in the stream: with a limit of 600, a 1000-byte value stores 600 bytes and skips
     * 400.
     */
    final int                 maxBinarySize;

    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param connection context
     * @param column descriptor
     */
    
    public BinaryValue( final SparkSQLImplConnection connection, final ColumnDescriptor column )
    {
        super( connection.jdbcConnection, 169 );
        this.context = connection.executionChannel;
        // Created once here so inline rows never allocate a new holder; advanceRow only swaps its
        // backing array.
        this.buffer = new ChunkedByteBuffer(1);
        // The limit is captured at construction, and advanceRow uses this copy for every block
        // read by this instance.
        this.maxBinarySize = connection.getMaxBinarySize();
    }
    
    /**
     * Create a new instance based on the incoming column description.
     * 
     * @param statement executing
     * @param column descriptor
     */

    public BinaryValue( final SparkSqlStatement statement, final ColumnDescriptor column )
    {
        this( (SparkSQLImplConnection)statement.connection, column );
    }
    
    /**
     * Copy constructor.
     * 
     * @param source instance to copy
     */

    public BinaryValue( final BinaryValue source )
    {
        // The constructor above never reads its column argument, so passing null here is harmless.
        this( (SparkSQLImplConnection)source.connection.implConnection, null );
        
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
        // The copy comes from the copy constructor, which swallows any copy failure instead of
        // throwing it here.
        return new BinaryValue( this );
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
    public byte[] getBytes( int maximumValueLength, final Decoder encoding, final BaseExceptions exceptions )
        throws SQLException
    {
        // Null rows return before valueBuffer is touched, since advanceRow does not set
        // valueBuffer for a null row.
        if( isNull )
            return null;

        // The value is cut to the caller's limit: a 5000-byte value with maximumValueLength 1024
        // returns only its first 1024 bytes.
        int length = (int)valueBuffer.length();

        if( length > maximumValueLength )
        {
            length = maximumValueLength;
        }
        
        // This local hides the field of the same name. The result is a fresh array that belongs to
        // the caller.
        byte[] buffer = new byte[ length ];
        
        try
        {
            valueBuffer.read( 0, buffer, 0, length );

            return buffer;
        }
        catch( Exception e )
        {
            // Read failures are mapped through the connection's exception helper, so callers only
            // ever see SQLException.
            throw connection.getExceptions().toSQLException( e );
        }
    }
    
    /**
     * {@inheritDoc}
     */

    @Override
    public int advanceRow( final int index, final boolean forward )
        throws SQLException
    {
        // The reader is shared by every column of the block, so each column's index-0 call
        // consumes exactly its own bytes. Columns must therefore be advanced in the order the
        // server wrote them.
        PacketReader reader = context.currentResult;
        // Later indexes return 1. Only index 0 returns the row count read from the stream.
        int rowCount = 1;
        
        try
        {
            // the whole column block is read on the first row
            
            if( 0 == index )
            {
                // Each header value must match exactly. Because of short-circuit evaluation, the
                // first mismatch stops reading; a keep-alive is sent and error 7001 is thrown.
                if( (12 != reader.readByte()) ||
                    (8 != reader.readShort()) ||
                    (15 != reader.readByte()) ||
                    (1 != reader.readShort()) ||
                    (11 != reader.readByte()) )
                {
                    ((Server2Protocol)context).sendKeepAlive();
                    throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
                }

                rowCount = reader.readInt();
                
                int length;
                
                if( rowCount > 0 )
                {
                    // Reallocated for every block, so rows of an earlier block never leak into
                    // this one.
                    chunks = new byte[rowCount][];
                    
                    // The loop variable indexes rows. Each row is a 4-byte length followed by that
                    // many bytes.
                    for( int col=0; col<rowCount; col++ )
                    {
                        length = reader.readInt();
                        
                        if( length > 0 )
                        {
                            // bytes beyond maxBinarySize are skipped

                            int skipped = 0;
                            
                            // Truncation is decided before allocation, so the inline array is
                            // never larger than maxBinarySize.
                            if( length > maxBinarySize )
                            {
                                skipped = length - maxBinarySize;
                                length  = maxBinarySize;
                            }
                            
                            try
                            {
                                // Once the inline copy succeeds, any overflow buffer left for this
                                // row index from an earlier block is dropped. That matters because
                                // the lookup below falls back to overflowChunks when chunks[index]
                                // is null.
                                chunks[col] = new byte[length];
                                
                                reader.readBytes( chunks[col], 0, chunks[col].length );
                                
                                if( null != overflowChunks )
                                    overflowChunks.remove( col );
                            }
                            catch( OutOfMemoryError ex )        /* indicates the data will not fit into a buffer */
                            {
                                // The failed inline slot is cleared so the row resolves through
                                // overflowChunks instead.
                                chunks[col] = null;
                                
                                // reuse or create the overflow buffer of this row
                                
                                ChunkedByteBuffer overflow;
                                
                                if( null == overflowChunks )
                                {
                                    overflowChunks = new HashMap<Integer,ChunkedByteBuffer>();
                                    
                                    overflow = null;
                                }
                                else
                                    overflow = overflowChunks.get(col);
                                    
                                // An existing overflow buffer for this row is reused after
                                // setMode(2). Otherwise a new one is created with argument 16384
                                // and registered under the row index.
                                if( null == overflow )
                                {
                                    overflow = new ChunkedByteBuffer(16384);
                                    overflowChunks.put( col, overflow );
                                }
                                else
                                    overflow.setMode(2);
                                
                                // append data into overflow stream in small chunks
                                
                                while( true )
                                {
                                    int appendSize;                         // append each windowful...
                                    
                                    // Bytes are copied straight from the reader's internal window,
                                    // taking whatever is buffered up to the remaining length. For
                                    // example, with 100 bytes buffered and length 250, it writes
                                    // 100, leaves 150, refills, and repeats.
                                    if( reader.count - reader.pos <= length )
                                        appendSize = reader.count - reader.pos;
                                    else
                                        appendSize = length;
                                    
                                    overflow.write( reader.buf, reader.pos, appendSize );
                                    reader.pos += appendSize;               // advance window position
                                    
                                    length -= appendSize;                   // drain remaining bytes to be appended
                                    
                                    if( 0 == length )
                                        break;
                                    
                                    // The refill asks for at most one full window, so the reader
                                    // never has to hold more than reader.buf.length bytes at once.
                                    reader.ensureBytes( (length > reader.buf.length) ? reader.buf.length : length );
                                }
                            }
                            // Runs after either path so the truncated tail is discarded and the
                            // next row's length is read from the right position.
                            reader.skip( skipped );
                        }
                        else
                        {
                            // A zero or negative length consumes no value bytes and also clears
                            // any stale overflow entry for this row.
                            chunks[col] = null;
                            
                            if( null != overflowChunks )
                                overflowChunks.remove( col );
                        }
                    }
                }
                else
                    chunks = null;
                
                // null bitmap
                
                if( (11 != reader.readByte()) ||
                    (2 != reader.readShort()) )
                {
                    ((Server2Protocol)context).sendKeepAlive();
                    throw ((Server2Protocol)context).statement.networkConnection.exceptions.createException( 7001 );
                }
                
                // One bit per row: row i is bit (i & 7) of byte (i >> 3). An empty or absent
                // bitmap leaves every row non-null by the check below.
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
            
            // A block with zero rows leaves chunks null, so every index is reported null.
            if( null != chunks )
            {
                if( chunks[index] != null )                     // select inline buffer
                {
                    buffer.setData( chunks[index] );
                    // valueBuffer now aliases the shared holder, so its contents are only valid
                    // until the next advanceRow.
                    valueBuffer = buffer;
                    isNull = false;
                }
                else if( (null != overflowChunks) &&
                         null != (valueBuffer = overflowChunks.get(index)) )
                {
                    // Here valueBuffer was already assigned inside the condition, to the row's
                    // overflow buffer.
                    isNull = false;
                }
                else
                {
                    // Example: index 10 reads byte 1 with mask 1 << 2 = 4. If the bitmap is
                    // shorter than the byte index, the row counts as non-null.
                    isNull = ((((index >> 3) < nullBitmap.length) && ((nullBitmap[index>>3] & (1<<(index&7))) != 0)));
                    
                    if( !isNull )
                    {
                        // A non-null row with no bytes gets the shared holder with its data
                        // cleared, giving an empty value rather than null.
                        buffer.setData( null );
                        valueBuffer = buffer;
                    }
                }
            }
            else
                isNull = true;
        }
        catch( Exception e )
        {
            // Every failure, including protocol errors, leaves as SQLException through the
            // connection's exception helper.
            throw connection.getExceptions().toSQLException( e );
        }

        return rowCount;
    }
}
