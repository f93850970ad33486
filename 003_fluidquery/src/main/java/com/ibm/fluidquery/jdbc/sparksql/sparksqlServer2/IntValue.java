/*
 * Decodes one column of 2-byte or 4-byte integers from a columnar result batch into the inherited
 * shortValue. On row 0, advanceRow checks the column header, learns the element size from one
 * header byte, reads the batch's values and null bitmap, and checks the end markers. Later rows
 * compute a byte offset from the row index and the stored size. The element size is kept in shift,
 * so it carries over to every later row of the same batch.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.ShortValueBase;

import java.sql.SQLException;

public class IntValue extends ShortValueBase implements ColumnAccessor {
    
    private static String footprint = "$Revision$";
    
    SparkSqlHandler           rowSource;
    byte[]           valueBytes;
    byte[]           nullBitmap;
    /**
     * Log2 of the element width: 1 for 2-byte values and 2 for 4-byte values. It starts at 1 and
     * is set again on each row-0 call.
     */
    int              shift;

    public IntValue(SparkSqlStatement statement, ColumnDescriptor columnDesc) {
        super(((SparkSQLImplConnection)((statement.connection))).jdbcConnection, 163);
        rowSource = statement.protocolHandler;
        valueBytes = null;
        shift = 1;
    }

    public IntValue(SparkSQLImplConnection connection, ColumnDescriptor columnDesc) {
        super(connection.jdbcConnection, 163);
        rowSource = connection.executionChannel;
        valueBytes = null;
        shift = 1;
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
        
        if(0 == currentRow) {
            short typeCode;
            
            // Two type codes (3 or 4) and two element bytes (6 or 8) are accepted, and the element
            // byte is read straight into shift and converted below. Because of short-circuiting, a
            // failed earlier check leaves the later fields unread.
            if(12        != currentResult.readByte()  ||
               ((3        != (typeCode = currentResult.readShort())) &&
                 4        != typeCode) ||
               15        != currentResult.readByte()  ||
               1         != currentResult.readShort() ||
               (6        != (shift = currentResult.readByte())) &&
               (8        != shift)) {
                ((Server2Protocol)rowSource).sendKeepAlive();
                throw ((Server2Protocol)rowSource).statement.networkConnection.exceptions.createException(7001);                
            }
            
            // Element type 6 holds 2-byte values, type 8 holds 4-byte values
            shift = (6 == shift)? 1 : 2;
            
            // Value array length plus extra values...
            
            rowCount = currentResult.readInt();
            
            if(rowCount > 0) {
                // The buffer is rowCount << shift bytes, so 100 rows of 4-byte values take 400
                // bytes.
                valueBytes = new byte[rowCount << shift];
                currentResult.readBytes(valueBytes, 0, valueBytes.length);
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
            
            int nullLen = currentResult.readInt();
            
            // An empty bitmap means that no row can be flagged null.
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

        if(null != valueBytes) {
            //  Extract the row we need and set value based on the element size
            
            currentRow <<= shift;
            
            // Both branches are big-endian. Only the first byte is left unmasked, so its sign
            // carries into the result.
            shortValue = (short)((shift == 1)?
                    (short)(((short)(valueBytes[currentRow    ] & 255) << 8) |
                              (short)(valueBytes[currentRow + 1] & 255))
                    : ((valueBytes[currentRow    ] << 24) |
                             ((valueBytes[currentRow + 1] & 255) << 16) |
                             ((valueBytes[currentRow + 2] & 255) << 8) |
                             (valueBytes[currentRow + 3] & 255)));
            // Restores the plain row index for the null-bitmap lookup.
            currentRow >>= shift;
            
            // A zero value is null when its bit is set in the null bitmap
            isNull = (0 == shortValue && (((currentRow >> 3) < nullBitmap.length) &&
                     (nullBitmap[currentRow >> 3] & (1 << (currentRow & 7))) != 0));        
        } else {
            isNull = true;
        }

        // Row 0 returns the batch's value count; other rows return 1.
        return rowCount;
    }    
}
