/*
 * Decodes one column of 64-bit integers from a columnar result batch, read through the handler's
 * current PacketReader. On row 0, advanceRow checks the column header, reads the whole batch of
 * big-endian 8-byte values and the null bitmap into fields, and then checks the end markers. Later
 * rows only index into those arrays. Each call sets the inherited longValue and isNull for the
 * requested row, so row 0 of a batch must be advanced before any other row of it.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.LongValueBase;

import java.sql.SQLException;

public class BigIntValue extends LongValueBase implements ColumnAccessor {
   
    private static String footprint = "$Revision$";
    
    /**
     * Source of currentResult, taken from the statement's protocolHandler or the connection's
     * executionChannel. It is cast to Server2Protocol when a header check fails.
     */
    SparkSqlHandler           rowSource;
    /**
     * Holds rowCount values of 8 bytes each, with row n at offset n * 8; it is null when the batch
     * reported no rows.
     */
    byte[]           longBytes;
    /**
     * Bit (row & 7) of byte (row >> 3) flags a row, so row 10 is mask 4 of byte 1.
     */
    byte[]           nullBitmap;

    public BigIntValue(SparkSqlStatement statement, ColumnDescriptor columnDesc) {
        super(((SparkSQLImplConnection)((statement.connection))).jdbcConnection, 162);
        rowSource = statement.protocolHandler;
        longBytes = null;
    }

    public BigIntValue(SparkSQLImplConnection connection, ColumnDescriptor columnDesc) {
        super(connection.jdbcConnection, 162);
        rowSource = connection.executionChannel;
        longBytes = null;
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
        
        // Only the first row of a batch reads from the stream, and the arrays it fills stay in
        // place until the next row-0 call replaces them.
        if(0 == currentRow) {
            // Each read happens only if the earlier ones matched. On any mismatch a keep-alive is
            // sent and the 7001 exception is thrown, leaving the stream partway through the
            // header.
            if(12        != currentResult.readByte()  ||
               5         != currentResult.readShort() ||
               15        != currentResult.readByte()  ||
               1         != currentResult.readShort() ||
               10        != currentResult.readByte())  {
                ((Server2Protocol)rowSource).sendKeepAlive();
                throw ((Server2Protocol)rowSource).statement.networkConnection.exceptions.createException(7001);                
            }
            
            // Value array length plus extra values...
            
            rowCount = currentResult.readInt();
            
            // A zero or negative count leaves longBytes null, so every row of that batch then
            // reports null.
            if(rowCount > 0) {
                longBytes = new byte[rowCount << 3];
                currentResult.readBytes(longBytes, 0, longBytes.length);
            } else {
                longBytes = null;
            }
 
            // Null bitmap plus extra values...
            
            if(11 != currentResult.readByte() ||
               2  != currentResult.readShort()) {
                ((Server2Protocol)rowSource).sendKeepAlive();
                throw ((Server2Protocol)rowSource).statement.networkConnection.exceptions.createException(7001);                
            }
            
            // An empty bitmap means that no row can be flagged null.
            int nullLen = currentResult.readInt();
            
            if(nullLen > 0) {
                nullBitmap = new byte[nullLen];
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

        if(null != longBytes) {
            //  Extract the row we need
            
            currentRow <<= 3;
            
            // The value is assembled big-endian. The first byte is sign-extended, and the rest are
            // masked with 255 so each adds only its low 8 bits; row 3 reads bytes 24 to 31.
            longValue = ((long)longBytes[currentRow    ] << 56) |
                        ((long)(longBytes[currentRow + 1] & 255) << 48) |
                        ((long)(longBytes[currentRow + 2] & 255) << 40) |
                        ((long)(longBytes[currentRow + 3] & 255) << 32) |
                        ((long)(longBytes[currentRow + 4] & 255) << 24) |
                        ((long)(longBytes[currentRow + 5] & 255) << 16) |
                        ((long)(longBytes[currentRow + 6] & 255) <<  8) |
                        (            longBytes[currentRow + 7] & 255);
            // Restores the plain row index for the bitmap lookup below.
            currentRow >>= 3;
            
            // A zero value is null when its bit is set in the null bitmap
            isNull = (0 == longValue && (((currentRow >> 3) < nullBitmap.length) &&
                     (nullBitmap[currentRow >> 3] & (1 << (currentRow & 7))) != 0));        
        } else {
            isNull = true;
        }

        // Row 0 returns the batch's value count; any other row returns 1.
        return rowCount;
    }    
}
