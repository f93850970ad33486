/*
 * Decodes one column of length-prefixed byte values from a columnar result batch and returns them
 * as text through the connection's character decoder. On row 0, advanceRow reads and checks the
 * column header, loads each value of the batch into its own array along with the null bitmap, and
 * checks the end markers. Other rows only index into those arrays. The selected row's array is
 * exposed through the inherited data and dataLength, which getString decodes unless the row is
 * null.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.BaseColumn;
import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.util.Decoder;
import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.sql.SQLException;

public class BinaryValue2 extends BaseColumn implements ColumnAccessor {
    
    private static String footprint = "$Revision$";
    /**
     * Taken from the server session's charEncoding when the column is built, and used only by
     * getString.
     */
    Decoder decoder;
    /**
     * One array per row; an entry is null when its length prefix was zero or negative.
     */
    byte[][]         valueBytes;
    byte[]           nullBitmap;

    public BinaryValue2(SparkSqlStatement statement, ColumnDescriptor columnDesc, int columnType) {
        super(statement, 160, columnType);
        decoder = ((SparkSQLImplConnection)(statement.connection)).serverSession.charEncoding;
    }
  
    @Override
    public int getType() {
        return type;
    }
  
    @Override
    public int advanceRow(int currentRow, boolean resultOrder) throws SQLException {
        
        // fetcher is the inherited row source. It is cast to Server2Protocol to send a keep-alive
        // and throw when a header check fails.
        PacketReader currentResult = fetcher.currentResult; 
        int          rowCount;
        
        rowCount = 1;
        
        if(0 == currentRow) {
            
            // The markers are read in order with short-circuiting, so a mismatch stops reading at
            // the first wrong field.
            if(12        != currentResult.readByte()  ||
               7         != currentResult.readShort() ||
               15        != currentResult.readByte()  ||
               1         != currentResult.readShort() ||
               11        != currentResult.readByte()) {
                ((Server2Protocol)fetcher).sendKeepAlive();
                throw ((Server2Protocol)fetcher).statement.networkConnection.exceptions.createException(7001);                
            }
            
            // Value array length plus extra values...
            
            rowCount = currentResult.readInt();
            
            // A zero or negative count leaves valueBytes null, and every row of the batch then
            // reads as null.
            if(rowCount > 0) {
                valueBytes = new byte[rowCount][];
                
                for(int i = 0; i < rowCount; i++) {
                    int len = currentResult.readInt();
                    
                    // Zero-length and negative-length values both become null entries, and the
                    // bitmap decides whether such a row is null or merely empty.
                    if(len > 0) {
                        valueBytes[i] = new byte[len];
                        currentResult.readBytes(valueBytes[i], 0, valueBytes[i].length);
                    } else {
                        valueBytes[i] = null;
                    }
                }
            } else {
                valueBytes = null;
            }
 
            // Null bitmap plus extra values...
            
            if(11 != currentResult.readByte() ||
               2  != currentResult.readShort()) {
                ((Server2Protocol)fetcher).sendKeepAlive();
                throw ((Server2Protocol)fetcher).statement.networkConnection.exceptions.createException(7001);                
            }
            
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
                ((Server2Protocol)fetcher).sendKeepAlive();
                throw ((Server2Protocol)fetcher).statement.networkConnection.exceptions.createException(7001);                
            }
        }

        if(null != valueBytes) {
            //  Extract the row we need
            
            if(valueBytes[currentRow] != null) {
                dataLength = valueBytes[currentRow].length;
                // data points at the batch array itself, so it stays valid until the next row-0
                // call replaces valueBytes.
                this.data = valueBytes[currentRow];
            } else {
                // data is left unchanged here; dataLength 0 makes getString decode no bytes from
                // it.
                dataLength = 0;
            }
            // A row is null only when it has no bytes and bit (row & 7) of byte (row >> 3) is set,
            // so row 9 checks mask 2 of byte 1. A set bit on a row that has bytes is ignored.
            isNull = (valueBytes[currentRow] == null && (((currentRow >> 3) < nullBitmap.length) &&
                     (nullBitmap[currentRow >> 3] & (1 << (currentRow & 7))) != 0));        
        } else {
            isNull = true;
        }

        // Row 0 returns the batch's value count; other rows return 1.
        return rowCount;
    }
 
    @Override
    public String getString(int maxSize,
            BaseExceptions exceptions)
            throws SQLException {
        
        if (isNull) {
            return null;
        }

        try {
            return this.decoder.decode(this.data,
                    0, this.dataLength);
        } catch (CharsetException e) {
            // A charset failure from the decoder is turned into an SQLException through the
            // caller's exceptions object.
            throw exceptions.toSQLException(e);
        }
    }
}
