/*
 * Decodes one column of string values from a columnar result batch into the inherited character
 * accumulator. On row 0, advanceRow checks the column header and reads each value into its own
 * array, truncated to the connection's maximum string size. When one array cannot be allocated, it
 * falls back to a per-row ChunkedByteBuffer, then reads the null bitmap and end markers. For every
 * row it feeds that row's bytes through the session's CharDecoder in CHUNK_SIZE pieces and appends
 * the chars to the accumulator, which getString and the date and timestamp getters read. Any
 * Exception raised while advancing reaches the caller as an SQLException.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStringValue;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.CharAccumulator;
import com.ibm.fluidquery.postgresql.jdbc.base.SparkTimestamp;
import com.ibm.fluidquery.postgresql.util.CharDecoder;
import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;

public class StreamedStringValue extends BaseStringValue implements ColumnAccessor {
    
    private static String footprint = "$Revision$";
    Decoder  decoder;
    /**
     * Passed to the CharAccumulator constructor when the accumulator is first created.
     */
    private int                     bufferSize = 2048;
    CharDecoder      charDecoder;
    SparkSqlHandler        rowSource;
    /**
     * Number of bytes decoded per call and the size of charBuffer. It equals the chunk size given
     * to each ChunkedByteBuffer, so chunk boundaries in an overflow buffer line up with decode
     * steps.
     */
    final static int CHUNK_SIZE = 16384;
    char[] charBuffer;
    /**
     * Cleared at the start of every advanceRow; getString throws it when it is set.
     */
    Exception pendingError;
    /**
     * Largest number of bytes kept for one value; longer values are cut to this length.
     */
    private int                   maxStringSize;

    byte[][]         valueBytes;
    byte[]           nullBitmap;
    /**
     * Maps a row index to the chunked bytes of a value that could not be held in one array. It is
     * created on first need and kept across batches.
     */
    HashMap<Integer, ChunkedByteBuffer> overflowBuffers = null;
    
    public StreamedStringValue(SparkSqlStatement statement, ColumnDescriptor columnDesc) {
        super(((SparkSQLImplConnection)(statement.connection)).jdbcConnection, 160);
        decoder = ((SparkSQLImplConnection)(statement.connection)).serverSession.charEncoding;
        charDecoder = ((SparkSQLImplConnection)(statement.connection)).serverSession.charDecoder;
        rowSource = statement.protocolHandler;
        charBuffer = new char[CHUNK_SIZE];
        valueBytes = null;
        this.maxStringSize = ((SparkSQLImplConnection)(statement.connection)).getMaxStringSize();
    }
    
    public StreamedStringValue(SparkSQLImplConnection connection, ColumnDescriptor columnDesc) {
        super(connection.jdbcConnection, 160);
        rowSource = connection.executionChannel;
        charDecoder = connection.serverSession.charDecoder;
        charBuffer = new char[CHUNK_SIZE];
        valueBytes = null;
        this.maxStringSize = connection.getMaxStringSize();
    }
    
    /**
     * The copy keeps the value taken by copyFrom, along with the decoders and row source, but no
     * batch arrays. An exception from copyFrom is caught and ignored.
     */
    public StreamedStringValue(StreamedStringValue other) {
        super(other.connection, other.type);
        decoder = other.decoder;
        charDecoder = other.charDecoder;
        rowSource = other.rowSource;
        charDecoder = other.charDecoder;
        
        this.maxStringSize = other.maxStringSize;
        
        try {
            this.copyFrom(other);
        } catch (Exception e) {
        }
        
        valueBytes = null;
    }

    @Override
    public ColumnDataBase createValueCopy()
            throws SQLException {
        return new StreamedStringValue(this);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int advanceRow(int currentRow, boolean resultOrder) throws SQLException {
        
        PacketReader currentResult = rowSource.currentResult; 
        int          rowCount;
        
        rowCount = 1;
        // Cleared before any reading, so an error kept from an earlier row does not survive into
        // this one.
        pendingError = null;
        
        try {
            if(0 == currentRow) {
                
                // Reads stop at the first wrong marker, and a keep-alive is sent before the
                // exception is thrown.
                if(12        != currentResult.readByte()  ||
                   7         != currentResult.readShort() ||
                   15        != currentResult.readByte()  ||
                   1         != currentResult.readShort() ||
                   11        != currentResult.readByte()) {
                    ((Server2Protocol)rowSource).sendKeepAlive();
                    throw ((Server2Protocol)rowSource).statement.networkConnection.exceptions.createException(7001);                
                }
                
                // Value array length plus extra values...
                
                rowCount = currentResult.readInt();
                int len;
                int streamLength;
                
                if(rowCount > 0) {
                    valueBytes = new byte[rowCount][];
                    
                    for(int i = 0; i < rowCount; i++) {
                        len = currentResult.readInt();
                        
                        if(len > 0) {
                            int overflow = 0;
                            
                            // Truncate values longer than the maximum string size
                            // and skip the excess bytes.
                            
                            if(len > maxStringSize) {
                                // For example, with maxStringSize 1000 a 1500-byte value keeps
                                // 1000 bytes, and the other 500 are skipped after the kept part is
                                // read.
                                overflow = len - maxStringSize;
                                len = maxStringSize;
                            }
                            
                            try {
                                // OutOfMemoryError is an Error, not an Exception, so only this
                                // catch handles it; the outer catch would let it through.
                                valueBytes[i] = new byte[len];
                                currentResult.readBytes(valueBytes[i], 0, valueBytes[i].length);
                            } catch (OutOfMemoryError oome) {
                                
                                // Not enough memory for one array - collect the
                                // bytes in chunks instead.
                                
                                valueBytes[i] = null;
                                ChunkedByteBuffer buff;
                                
                                // A buffer left at this row index from an earlier batch is reused
                                // after setMode(2) instead of being allocated again.
                                if(null == overflowBuffers) {
                                    overflowBuffers = new HashMap<Integer, ChunkedByteBuffer>();
                                    buff = null;
                                } else {
                                    buff = overflowBuffers.get(i);
                                }
                                
                                if(null == buff) {
                                    buff = new ChunkedByteBuffer(16384);
                                    overflowBuffers.put(i, buff);
                                } else {
                                    buff.setMode(2);
                                }

                                while(true) {
                                    // Copies whatever the reader already holds, up to the bytes
                                    // still owed, straight out of its buffer, and then moves its
                                    // position past them.
                                    streamLength = (currentResult.count - currentResult.pos);
                                    
                                    if(streamLength > len) {
                                        streamLength = len;
                                    }
                                    
                                    buff.write(currentResult.buf, currentResult.pos, streamLength);
                                    currentResult.pos += streamLength;
                                    len -= streamLength;
                                    
                                    if(0 == len) {
                                        break;
                                    }
                                    
                                    // Asks for no more than the reader buffer can hold, since the
                                    // remaining length may exceed it.
                                    currentResult.ensureBytes((len > currentResult.buf.length)? currentResult.buf.length : len);
                                }
                            }
                            
                            // Runs after either path, so the truncated tail is discarded in both
                            // cases; overflow is 0 for values within the limit.
                            currentResult.skip(overflow);
                            
                        } else {
                            valueBytes[i] = null;
                            
                            if(null != overflowBuffers) {
                                // Dropping any overflow buffer at this index keeps a stale one
                                // from being decoded for this empty row.
                                overflowBuffers.remove(i);
                            }
                        }
                    }
                } else {
                    // With no rows, every row of the batch reads as null.
                    valueBytes = null;
                }
     
                // Null bitmap plus extra values...
                
                if(11 != currentResult.readByte() ||
                   2  != currentResult.readShort()) {
                    ((Server2Protocol)rowSource).sendKeepAlive();
                    throw ((Server2Protocol)rowSource).statement.networkConnection.exceptions.createException(7001);                
                }
                
                // len is reused here for the bitmap's byte count.
                len = currentResult.readInt();
                
                if(len > 0) {
                    nullBitmap = new byte[len];
                    currentResult.readBytes(nullBitmap, 0, nullBitmap.length);
                } else {
                    // No nulls in this batch
                    nullBitmap = new byte[0];
                }
                
                // End markers, no extra values...
                
                if(0 != currentResult.readByte() ||
                   0 != currentResult.readByte()) {
                    ((Server2Protocol)rowSource).sendKeepAlive();
                    throw ((Server2Protocol)rowSource).statement.networkConnection.exceptions.createException(7001);                
                }
            }

            if(null != valueBytes) {
                //  Extract the row we need and decode it into the accumulator
                
                int inIndex = 0;
                int inLength;
                // Resets the previous row's value before the accumulator is reopened or created.
                clearValue();
                
                if(this.accumulator == null) {
                    this.accumulator = new CharAccumulator(bufferSize, this.connection.getExceptions());
                } else {
                    this.accumulator.open();
                }
                
                this.accumulatorOpen = true;
                // Clears the decoder state so that a partial sequence from the previous row cannot
                // carry into this one.
                charDecoder.reset();
                
                // Overflow buffers are consulted only for rows whose array entry is null, so a
                // stale buffer is ignored when the row was read normally.
                if(valueBytes[currentRow] == null && null != overflowBuffers) {
                    ChunkedByteBuffer buff = overflowBuffers.get(currentRow);
                    
                    if(null != buff) {
                        long bigLength = buff.length();
                        long gigaIndex = 0;
                        
                        // Feeds full chunks with end-of-input false and the remainder with true. A
                        // 40000-byte value decodes 16384, then 16384, then 7232 bytes.
                        while((bigLength - gigaIndex) > CHUNK_SIZE) {
                            inLength = charDecoder.decode(buff.getChunk(gigaIndex),  0, CHUNK_SIZE, charBuffer, 0, CHUNK_SIZE, false);
                            this.accumulator.append(charBuffer, 0, inLength);
                            gigaIndex += CHUNK_SIZE;
                        }
                        
                        inLength = charDecoder.decode(buff.getChunk(gigaIndex),  0, (int)(bigLength  - gigaIndex), charBuffer, 0, CHUNK_SIZE, true);
                        this.accumulator.append(charBuffer, 0, inLength);
                        
                        // This path returns before the bitmap check, so a value stored in chunks
                        // is never reported null.
                        isNull = false;
                        return rowCount;
                    }
                }

                if(valueBytes[currentRow] != null) {
                    // Array rows use the same chunking, advancing inIndex by CHUNK_SIZE while more
                    // than one chunk remains.
                    while((valueBytes[currentRow].length - inIndex) > CHUNK_SIZE) {
                        inLength = charDecoder.decode(valueBytes[currentRow],  inIndex, CHUNK_SIZE, charBuffer, 0, CHUNK_SIZE, false);
                        this.accumulator.append(charBuffer, 0, inLength);
                        inIndex += CHUNK_SIZE;
                    }
                }
                    
                // The final call runs even for a null entry, with length 0, so the last decode
                // step always carries end-of-input true.
                inLength = charDecoder.decode(valueBytes[currentRow],  inIndex, (valueBytes[currentRow]  == null)? 0 : (valueBytes[currentRow].length  - inIndex), charBuffer, 0, CHUNK_SIZE, true);
                this.accumulator.append(charBuffer, 0, inLength);
                // A row is null only when it has no bytes and bit (row & 7) of byte (row >> 3) is
                // set. Otherwise it is not null and holds whatever the final decode appended.
                isNull = (valueBytes[currentRow] == null && (((currentRow >> 3) < nullBitmap.length) &&
                         (nullBitmap[currentRow >> 3] & (1 << (currentRow & 7))) != 0));        
            } else {
                isNull = true;
            }

            // Row 0 returns the batch's value count; other rows return 1.
            return rowCount;
        } catch (Exception e) {
            // The SQLExceptions created for header mismatches also pass through toSQLException
            // here.
            throw this.connection.getExceptions().toSQLException(e);
        }
    }
    
    @Override
    public String getString(int maxSize, BaseExceptions exceptions)
            throws SQLException {
        
        if (pendingError != null) {
            throw this.connection.getExceptions().toSQLException(pendingError);
        }
        return super.getString(maxSize, exceptions);
    }
    
    @Override
    public Date getDate(int maxSize, BaseExceptions exceptions)
            throws SQLException {
        
        if (isNull) {
            return null;
        }

        try {
            // Date.valueOf receives the first 10 characters of the trimmed text. A shorter string
            // or a bad format raises an exception that becomes the 6024 exception, while an
            // SQLException from getString is rethrown as it is.
            return Date.valueOf(getString(-1, exceptions).trim().substring(0, 10));
        } catch (Exception e) {
            if(e instanceof SQLException) {
                throw (SQLException)e;
            }
            
            throw exceptions.createException(6024);
        }
    }

    @Override
    public SparkTimestamp getTimestamp(int maxSize, BaseExceptions exceptions)
            throws SQLException {

        if (isNull) {
            return null;
        }

        try {
            // The whole trimmed text goes to SparkTimestamp.parse, and any failure that is not an
            // SQLException becomes the 6024 exception.
            return SparkTimestamp.parse(getString(-1, exceptions).trim(), this.connection);
        } catch (Exception e) {
            if(e instanceof SQLException) {
                throw (SQLException)e;
            }
            
            throw exceptions.createException(6024);
        }
    }

    @Override
    public Date getDate(int maxSize, Calendar cal,
            BaseExceptions exceptions)
            throws SQLException {
        // Builds the date without a calendar first, then passes it with cal to applyCalendar.
        return applyCalendar(getDate(maxSize, exceptions), cal, false);
    }
}
