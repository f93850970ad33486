/*
 * Parses PostgreSQL-style timestamp text without a zone, held as bytes, into numeric fields and
 * converts them into java.sql values. parseFields runs once per value and sets cached, and every
 * getter except getString calls it before reading the fields. Because no offset is parsed, the
 * getters without a calendar read the wall-clock fields in the zone of one lazily created default
 * Calendar. The getters given a calendar use that calendar's zone. copy builds a separate value
 * over its own byte buffer.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimestampValue extends AbstractByteValue {
    private static String footprint = "$Revision$";
    private Calendar calendar;
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;
    int nanos;

    public TimestampValue(AbstractPostgresConnection server, int bytelength) {
        super(server.jdbcConnection, 160, bytelength);
    }

    /**
     * Gives the new value its own buffer of the source's size, copies only the dataLength bytes in
     * use and the null flag, and leaves the parsed fields to be rebuilt by parseFields.
     */
    public TimestampValue(TimestampValue src) { //deep clone
        super(src.connection, 160, src.data.length);
        this.dataLength = src.dataLength;
        if (this.dataLength > 0) {
            System.arraycopy(src.data, 0, this.data, 0, src.dataLength);
        }
        this.isNull = src.isNull;
    }

    @Override
    public BinaryCodec copy() throws SQLException {
        return new TimestampValue(this);
    }

    Calendar getCalendar() {
        if (calendar == null) {
            calendar = createCalendar();
        }
        return calendar;
    }

    @Override
    public Date getDate(int maxLength, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        // This Date constructor takes years since 1900 and a 0-based month, so year 2000 becomes
        // 100 and month 3 becomes 2; the result is local midnight in the default zone, and the
        // time of day is dropped.
        return new java.sql.Date((year - 1900), month - 1, day);
    }

    Calendar createCalendar() {
        return Calendar.getInstance();
    }

    /**
     * The date and time loops do not check dataLength, so the bytes must hold each '-', ' ' and
     * ':' separator; from the seconds on, the text may end at any point.
     */
    void parseFields() {
        if (cached) {
            return;
        }
        int i = 0;

        this.year = 0;
        while (this.data[i] != '-') {
            this.year = this.year * 10 + (this.data[i++] - (byte) '0');
        }
        i++;

        this.month = 0;
        while (this.data[i] != '-') {
            this.month = this.month * 10 + (this.data[i++] - (byte) '0');
        }
        i++;

        this.day = 0;
        while (this.data[i] != ' ') {
            this.day = this.day * 10 + (this.data[i++] - (byte) '0');
        }
        i++;

        this.hour = 0;
        while (this.data[i] != ':') {
            this.hour = this.hour * 10 + (this.data[i++] - (byte) '0');
        }
        i++;

        this.minute = 0;
        while (this.data[i] != ':') {
            this.minute = this.minute * 10 + (this.data[i++] - (byte) '0');
        }
        i++;

        this.second = 0;
        while (i < this.dataLength && this.data[i] != '.') {
            this.second = this.second * 10 + (this.data[i++] - (byte) '0');
        }

        this.nanos = 0;
        if (i < this.dataLength && this.data[i] == '.') {
            i++;
            int start = i;
            // The fraction is taken to run to the end of the data, so every remaining byte is read
            // as a digit, with no rounding.
            int fractionLen = this.dataLength - start;
            int digit = 1;
            int val = 0;
            while (digit <= fractionLen) {
                val = val * 10 + (this.data[i++] - (byte) '0');
                digit++;
            }
            this.nanos = val;
            // Scales up to nine digits: ".123" gives fractionLen 3, so 123 is multiplied by 10 six
            // times to give 123000000.
            digit = 9;
            while (digit > fractionLen) {
                this.nanos *= 10;
                digit--;
            }
        }

        cached = true;

        return;
    }

    @Override
    public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        int pos = 0;
        maxLength &= 0x7fffffff;
        int len = maxLength < this.dataLength ? maxLength : this.dataLength;
        char[] buf = new char[len];
        while (pos < len) {
            buf[pos] = (char) data[pos++];
        }
        return new String(buf, 0, len);
    }

    @Override
    public Time getTime(int columnIndex, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        Calendar cal = getCalendar();
        // Clearing drops fields from any earlier call on the shared calendar; the milliseconds are
        // then set from nanos by integer division.
        cal.clear();
        cal.set(this.year,
                this.month - 1,
                this.day,
                this.hour,
                this.minute,
                this.second);
        cal.set(Calendar.MILLISECOND, this.nanos / 1000000);
        return new java.sql.Time(cal.getTimeInMillis());
    }

    @Override
    public Timestamp getTimestamp(BaseExceptions exceptions) {
        if (isNull) {
            return null;
        }
        parseFields();
        Calendar cal = getCalendar();
        cal.clear();
        cal.set(this.year,
                this.month - 1,
                this.day,
                this.hour,
                this.minute,
                this.second);
        // The instant uses the default zone of the shared calendar; setNanos then replaces the
        // fractional second with the full nine digits.
        Timestamp ts = new java.sql.Timestamp(cal.getTimeInMillis());
        ts.setNanos(this.nanos);
        return ts;
    }

    @Override
    public Timestamp getTimestamp(Calendar calendar, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        Calendar cal = calendar;
        // The caller's calendar is cleared and filled, so its zone, not the default one, decides
        // the instant.
        cal.clear();
        cal.set(this.year,
                this.month - 1,
                this.day,
                this.hour,
                this.minute,
                this.second);
        Timestamp ts = new java.sql.Timestamp(cal.getTimeInMillis());
        ts.setNanos(this.nanos);
        return ts;
    }

    @Override
    public Object getObject(int column, int baseType, int modifier, BaseConnection conn, BaseExceptions exceptions) throws SQLException {
        // Answers with the default-zone Timestamp whatever baseType and modifier ask for.
        return getTimestamp(exceptions);
    }

}
