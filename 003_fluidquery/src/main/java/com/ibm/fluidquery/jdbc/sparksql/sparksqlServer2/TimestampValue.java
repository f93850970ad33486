/*
 * Holds one timestamp column from a columnar result batch as text bytes and converts them to
 * strings, timestamps, dates and times. On row 0, advanceRow checks the column header and loads
 * each length-prefixed value of the batch and the null bitmap. It then points the inherited data
 * and dataLength at the requested row. getString pads the text to 29 characters with a nine-digit
 * fraction, while the Calendar-based and java.sql getters read the digits at fixed positions
 * through parseFields. Each getter checks isNull before reading data.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.FixedStringValue;
import com.ibm.fluidquery.postgresql.jdbc.base.SparkTimestamp;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimestampValue extends FixedStringValue implements ColumnAccessor {
	 
    private static String footprint = "$Revision$";
    /**
     * Scratch buffer for getString, allocated once at 29 chars and reused afterwards.
     */
    char charBuffer[];

    SparkSqlHandler        rowSource;
    byte[][]         valueBytes;
    byte[]           nullBitmap;
    /**
     * Filled by parseFields from the current row's text; each getter calls parseFields again
     * before using these fields.
     */
    int              year;
    int              month;
    int              day;
    int              hour;
    int              minute;
    int              second;
    int              nanos;

    public TimestampValue(SparkSqlStatement statement, ColumnDescriptor columnDesc) {
        super(((SparkSQLImplConnection)(statement.connection)).jdbcConnection, 168, 30);
        rowSource = statement.protocolHandler;
    }

    public TimestampValue(SparkSQLImplConnection connection, ColumnDescriptor columnDesc) {
        super(connection.jdbcConnection, 168, 30);
        rowSource = connection.executionChannel;
    }

    /**
     * The copy takes the value through copyFrom but no batch arrays. An exception from copyFrom is
     * caught and ignored.
     */
    public TimestampValue(TimestampValue other) {
        super(other.connection, other.type, 30);
        rowSource = other.rowSource;
        
        try {
            this.copyFrom(other);
        } catch (Exception e) {
        }
    }

    @Override
    public ColumnDataBase createValueCopy()
            throws SQLException {
        return new TimestampValue(this);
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
            
            // Reads stop at the first wrong marker, and a keep-alive is sent before the exception
            // is thrown.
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
            
            // A zero or negative count leaves valueBytes null, and every row then reads as null.
            if(rowCount > 0) {
                valueBytes = new byte[rowCount][];
                
                for(int i = 0; i < rowCount; i++) {
                    int len = currentResult.readInt();
                    
                    // Zero or negative lengths become null entries, which the bitmap then marks as
                    // null or not.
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
                ((Server2Protocol)rowSource).sendKeepAlive();
                throw ((Server2Protocol)rowSource).statement.networkConnection.exceptions.createException(7001);                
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
                ((Server2Protocol)rowSource).sendKeepAlive();
                throw ((Server2Protocol)rowSource).statement.networkConnection.exceptions.createException(7001);                
            }
        }

        if(null != valueBytes) {
            //  Extract the row we need
            
            if(valueBytes[currentRow] != null) {
                dataLength = valueBytes[currentRow].length;
                // data refers to the batch array itself and stays valid until the next row-0 call.
                this.data = valueBytes[currentRow];
            } else {
                // data keeps the previous row's bytes; only dataLength changes.
                dataLength = 0;
            }
            // The row is null only when the entry has no bytes and bit (row & 7) of byte (row >>
            // 3) is set.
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
            BaseExceptions e)
            throws SQLException {

        if(isNull) {
            return null;
        }
        
        if(charBuffer == null) {
            charBuffer = new char[29];
        }
        
        // Each byte becomes one char directly, so the text is taken as single-byte characters.
        int l = dataLength;

        for (int i = 0; i < l; i++) {
            charBuffer[i] = (char) data[i];
        }

        // Pad the fraction with zeros to nine digits
        for (int i = l; i < 29; i++) {
            charBuffer[i] = '0';
        }

        // Forces the separator at index 19 even when the value had no fraction. A 19-char
        // yyyy-MM-dd HH:mm:ss value becomes yyyy-MM-dd HH:mm:ss.000000000, and one ending in .5
        // becomes .500000000.
        charBuffer[19] = '.';

        return new String(charBuffer, 0, 29);
    }

    @Override
    public SparkTimestamp getTimestamp(int maxSize, BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        
        // getString returns 29 characters whatever size is passed to it.
        String ts = getString(30, exceptions);
        
        // A maxSize of -9999 selects SparkTimestamp.valueOf on the trimmed text; any other size
        // goes through SparkTimestamp.parse with the connection.
        if(maxSize != -9999) {
            return SparkTimestamp.parse(ts, this.connection);
        } else {
            return SparkTimestamp.valueOf(ts.trim());
        }
    }

    // Reads the fields of a yyyy-MM-dd HH:mm:ss[.fraction] value; the fraction
    // is scaled to nanoseconds.
    void parseFields() {
        // Index 19 is where the fraction separator sits. The digits before it are read at fixed
        // offsets by subtracting 48, the code of '0'.
        int i = 19;
        this.year  = 1000 * (this.data[0] - 48) + 100 * (this.data[1] - 48) + 10 * (this.data[2] - 48) + (this.data[3] - 48);
        this.month = 10 * (this.data[5] - 48) + (this.data[6] - 48);
        this.day   = 10 * (this.data[8] - 48) + (this.data[9] - 48);
        this.hour = 10 * (this.data[11] - 48) + (this.data[12] - 48);
        this.minute = 10 * (this.data[14] - 48) + (this.data[15] - 48);
        this.second = 10 * (this.data[17] - 48) + (this.data[18] - 48);
        
        this.nanos = 0;
        
        // For example, text ending in .123 gives j = 3 digits and n = 123, and the second loop
        // multiplies six times to reach 123000000 nanos. With no fraction, nanos stays 0.
        if(i < this.dataLength) {
            int j;
            ++i;
            j = this.dataLength - i;
            int n = 0;
            
            for(int k = 1; k <= j; ++k) {
                n = (n * 10) + (this.data[i++] - 48);
            }
            
            this.nanos = n;
            
            for(int k = 9; k > j; --k) {
                this.nanos *= 10;
            }
        }
    }
    
    @Override
    public Timestamp getTimestampValue(Calendar cal, BaseExceptions exceptions)
            throws SQLException {
        if(isNull) {
            return null;
        }
        
        parseFields();
        
        // clear() zeroes the milliseconds and the other fields, so only the parsed values count;
        // months are zero-based, hence month - 1.
        cal.clear();
        cal.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
        
        Timestamp ts = new Timestamp(cal.getTimeInMillis());
        // setNanos replaces the whole fractional second, including any millisecond part from the
        // calendar.
        ts.setNanos(this.nanos);
        return ts;
    }

    @Override
    public java.sql.Date getDate(int col, BaseExceptions exceptions)
            throws SQLException {

        if (isNull) {
            return null;
        }
        
        parseFields();
        // This deprecated constructor takes the year as an offset from 1900 and a zero-based
        // month, and works in the default time zone.
        java.sql.Date d = new java.sql.Date(this.year - 1900, this.month - 1, this.day);

        return d;
    }

    @Override
    public java.sql.Date getDate(int col, java.util.Calendar cal, BaseExceptions exceptions)
            throws SQLException {

        if (isNull) {
            return null;
        }

        parseFields();
        cal.clear();
        // Midnight of the parsed date in the calendar's time zone.
        cal.set(this.year, this.month - 1, this.day, 0, 0, 0);
        
        return new java.sql.Date(cal.getTimeInMillis());
    }

    @Override
    public java.sql.Time getTime(int col, BaseExceptions exceptions)
            throws SQLException {

        if(isNull) {
            return null;
        }

        parseFields();
        // This deprecated constructor works in the default time zone and leaves the date part at
        // the epoch.
        java.sql.Time t = new java.sql.Time(this.hour, this.minute, this.second);

        return t;
    }

    @Override
    public java.sql.Time getTime(int col, java.util.Calendar cal, BaseExceptions exceptions)
            throws SQLException {

        if(isNull) {
            return null;
        }
        
        parseFields();
        cal.clear();
        // Fixes the date part at the epoch day, so only the time of day in the calendar's zone is
        // kept.
        cal.set(1970, 0, 1, this.hour, this.minute, this.second);
        return new java.sql.Time(cal.getTimeInMillis());
    }
}
