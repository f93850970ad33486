/*
 * Reads a timestamp column sent as ASCII text into the fixed byte buffer inherited from
 * FixedStringValue, after the same marker-byte checks used by the other column readers. getString
 * builds a 29-character text: an 8-byte value is treated as time only and prefixed with today's
 * date, missing characters become '0', and position 19 is forced to '.'. parseFields turns the raw
 * bytes into numeric fields that the date, time and Calendar-based timestamp getters assemble.
 * Each of those getters calls parseFields first, because the fields hold whatever the previous
 * call left.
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

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 TimestampStringValue holds the ASCII value of a timestamp column.
 The value is converted into a timestamp format as:
 "1969-01-01 00:00:01.000100000"
 */

public class TimestampStringValue extends FixedStringValue
        implements ColumnAccessor {

    private static String footprint = "$Revision$";

    /**
     Buffer used converting byte[] backing to a String.
     */

    char textBuffer[];

    SparkSqlHandler protocolHandler;

    /**
     * Overwritten by each parseFields call and read only right after one.
     */
    int year, month, day;
    int hour, minute, second;
    int nanos;


    /** Constructor creates an instance of this class for use with a Resultset.
     @param statement Statement the column belongs to.
     @param descriptor Column description.
     */

    public TimestampStringValue(SparkSqlStatement statement,
                                ColumnDescriptor descriptor) {
        // 168 is the type getType returns; 30 is the third superclass argument, the same as in the
        // copy constructor.
        super(((SparkSQLImplConnection) statement.connection).jdbcConnection,
                168, 30);

        this.protocolHandler = statement.protocolHandler;
    }

    public TimestampStringValue(SparkSQLImplConnection connection,
                                ColumnDescriptor descriptor) {
        super(connection.jdbcConnection,
                168, 30);
        this.protocolHandler = connection.executionChannel;
    }


    /**
     Create a shallow copy of self
     */

    public TimestampStringValue(TimestampStringValue v) {
        // Copies the handler and then the value via copyFrom; any exception from copyFrom is
        // swallowed.
        super(v.connection, v.type, 30);
        protocolHandler = v.protocolHandler;
        try {
            copyFrom(v);
        } catch (Exception ex) {
            // shouldn't really fail but...
        }
    }

    // create a copy of the value

    @Override
    public ColumnDataBase createValueCopy() throws SQLException {

        return new TimestampStringValue(this);
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     Read the data in a row for this column.

     @return 1 once the column has been read.
     @throws SQLException if the row layout is not the expected one.
     */

    @Override
    public int advanceRow(int column, boolean forward)
            throws SQLException {

        PacketReader rowStream = protocolHandler.currentResult;

        int nextByte;
        // Same opening check as the other readers: byte 12, then short 7, or a keep-alive and
        // error 7001.
        if (12 != rowStream.readByte()
                || 7 != rowStream.readShort()) {
            // unexpected row layout
            ((Server2Protocol) protocolHandler).sendKeepAlive();
            throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                    createException(7001);
        }
        if (11 == (nextByte = rowStream.readByte())) {
            isNull = false;
            // Two bytes are skipped, then a four-byte length is read.
            rowStream.skip(2);
            int valueLength = rowStream.readInt();
            // A negative length or one larger than data is rejected before readBytes, so the
            // buffer is never overrun.
            if (valueLength < 0 || valueLength > data.length) {
                // unexpected row layout
                ((Server2Protocol) protocolHandler).sendKeepAlive();
                throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                        createException(7001);
            }
            rowStream.readBytes(data, 0, valueLength);
            if (0 != (nextByte = rowStream.readByte())) {
                ((Server2Protocol) protocolHandler).sendKeepAlive();
                throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                        createException(7001);
            }
            // dataLength changes only after the trailing 0 has been checked.
            dataLength = valueLength;
        } else if (0 == nextByte) {
            // A NULL leaves data and dataLength from the previous row; every getter checks isNull
            // first.
            isNull = true;
        } else {
            // unexpected row layout
            ((Server2Protocol) protocolHandler).sendKeepAlive();
            throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                    createException(7001);
        }

        // One trailing 0 always, and a second when forward is true.
        if (0 != (nextByte = rowStream.readByte())
                || forward && 0 != (nextByte = rowStream.readByte())) {
            // unexpected row layout
            ((Server2Protocol) protocolHandler).sendKeepAlive();
            throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                    createException(7001);
        }
        return 1;
    }

    @Override
    public String getString(int column, BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        if (textBuffer == null) {
            textBuffer = new char[29];
        }
        int offset = 0;
        int i = 0;
        // Example: an 8-byte value such as 12:34:56 gets today's yyyy-mm-dd (10 chars) and a space
        // in front, starting its own bytes at index 11.
        if (dataLength == 8) {
            // time only
            java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
            today.toString().getChars(0, 10, textBuffer, 0);
            textBuffer[10] = ' ';
            offset = 11;
        }
        // Each byte is widened to a char one to one.
        for (i = offset; i < dataLength + offset; i++) {
            textBuffer[i] = (char) data[i - offset];
        }
        // Pads to 29 with '0'. Example: a 19-char value gets indexes 19 to 28 set to '0', and
        // index 19 then becomes '.', giving a .000000000 fraction.
        for (i = offset + dataLength; i < 29; i++) {
            textBuffer[i] = '0';
        }
        // Forcing '.' at index 19 also covers values that stop at seconds, where that slot held
        // padding.
        textBuffer[19] = '.';
        return new String(textBuffer, 0, 29);
    }

    @Override
    public SparkTimestamp getTimestamp(int column, BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        // getString returns 29 characters here; the argument it is given is only its column
        // parameter.
        String s = getString(30, exceptions);
        // A column argument of -9999 selects SparkTimestamp.valueOf on the trimmed text; any other
        // value goes through fromString with the connection.
        if (column == -9999) {
            return SparkTimestamp.valueOf(s.trim());
        }
        return SparkTimestamp.fromString(s, connection);
    }

    /**
     Parse the buffer data to build up the fields for the timestamp.
     */

    void parseFields() {
        // Fields are taken by fixed position as yyyy-MM-dd hh:mm:ss with an optional .fraction.
        // Each digit is its byte minus 0x30 ('0'), and separators are skipped by position.
        int i = 0;
        int len = dataLength;
        // An 8-byte value has no date part, so the date fields come from the current Calendar and
        // time parsing starts at offset 0.
        if (len == 8) {
            // time only: the date fields take today's date, as getString does
            Calendar today = Calendar.getInstance();
            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH) + 1;
            day = today.get(Calendar.DAY_OF_MONTH);
        } else {
            // Four digits d1 to d4 give 1000*d1 + 100*d2 + 10*d3 + d4.
            year = 1000 * (data[i++] - 0x30) + 100 * (data[i++] - 0x30) + 10 * (data[i++] - 0x30) + (data[i++] - 0x30);
            i++;
            // skip '-'
            month = 10 * (data[i++] - 0x30) + (data[i++] - 0x30);
            i++;
            // skip '-'
            day = 10 * (data[i++] - 0x30) + (data[i++] - 0x30);
            i++;
            // skip space
        }

        hour = 10 * (data[i++] - 0x30) + (data[i++] - 0x30);
        i++;
        // skip ':'
        minute = 10 * (data[i++] - 0x30) + (data[i++] - 0x30);
        i++;
        // skip ':'
        second = 10 * (data[i++] - 0x30) + (data[i++] - 0x30);

        nanos = 0;
        // True only when bytes follow the seconds, that is a '.' and fraction digits.
        if (i < len) {
            i++;
            // skip '.'
            int fractionLength = len - i;
            int fraction = 0;
            // Example: fraction 0001 (four digits) accumulates to 1, and the loop below multiplies
            // it by 10 five times to get 100000 nanoseconds.
            for (int j = 1; j <= fractionLength; j++) {
                fraction *= 10;
                fraction += data[i++] - 0x30;
            }
            nanos = fraction;
            // Scales the fraction up to nine digits so it is in nanoseconds.
            while (fractionLength < 9) {
                nanos *= 10;
                fractionLength++;
            }
        }
    }

    @Override
    public Timestamp getTimestampValue(Calendar cal, BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        // clear() resets every field of the caller's Calendar, so leftover values such as
        // milliseconds do not reach the result; the fields are read in cal's time zone.
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        Timestamp ts = new Timestamp(cal.getTimeInMillis());
        // setNanos also sets the sub-second part of the time value, so the fraction comes only
        // from parseFields.
        ts.setNanos(nanos);
        return ts;
    }

    @Override
    public java.sql.Date getDate(int column, BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        // The deprecated Date constructor takes year minus 1900 and a zero-based month, and reads
        // them in the default time zone.
        return new java.sql.Date(year - 1900, month - 1, day);
    }

    @Override
    public java.sql.Date getDate(int column, Calendar cal,
                                 BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        cal.clear();
        // Midnight of the parsed day, in cal's time zone.
        cal.set(year, month - 1, day, 0, 0, 0);
        return new java.sql.Date(cal.getTimeInMillis());
    }

    @Override
    public java.sql.Time getTime(int column, BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        // The deprecated Time constructor places the time on the epoch day in the default time
        // zone.
        return new Time(hour, minute, second);
    }

    @Override
    public java.sql.Time getTime(int column, Calendar cal,
                                 BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        cal.clear();
        // The time is anchored to the epoch day (month 0 is January) in cal's time zone.
        cal.set(1970, 0, 1, hour, minute, second);
        return new Time(cal.getTimeInMillis());
    }
}
