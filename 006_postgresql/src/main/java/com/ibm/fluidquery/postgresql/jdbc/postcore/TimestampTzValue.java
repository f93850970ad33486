/*
 * Parses PostgreSQL-style timestamp-with-zone text, held as bytes, into numeric fields and turns
 * them into java.sql String, Date, Time or Timestamp results. parseFields fills the fields and
 * sets cached, and every getter except getString calls it first, so repeated calls reuse one parse
 * while cached stays true. The getters without a calendar share one lazily made Calendar. They
 * clear it, load the wall-clock fields, and force ZONE_OFFSET from the parsed text with DST_OFFSET
 * at zero. The getters given a calendar write into the caller's calendar instead and ignore the
 * parsed offset.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Text form is "yyyy-MM-dd HH:mm:ss[.fraction]{+|-}HH[:MM[:SS]]". The getters without a calendar build
 * instants from the wall-clock fields at the parsed zone offset; those given a calendar read the
 * fields in the calendar's zone.
 */
public class TimestampTzValue extends AbstractDateTimeValue {
    private static String footprint = "$Revision$";
    /**
     * Parsed fields: month is 1-based as written, nanos is the whole fraction in nanoseconds, and
     * the three zone parts all carry the offset's sign.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;
    int nanos;
    int zoneHours;
    int zoneMinutes;
    int zoneSeconds;
    /**
     * Created on first use by getCalendar and reused by each getter without a calendar argument;
     * each of them clears it before setting fields.
     */
    private Calendar calendar;

    public TimestampTzValue(AbstractPostgresConnection server, int bytelength) {
        super(server, 161, bytelength);
    }

    Calendar getCalendar() {
        if (calendar == null) {
            calendar = createCalendar();
        }
        return calendar;
    }

    /**
     * Returns a Calendar in the default zone; the getters that use it overwrite ZONE_OFFSET and
     * DST_OFFSET, so that zone does not shift their result.
     */
    Calendar createCalendar() {
        return Calendar.getInstance();
    }

    /**
     * The date and time loops do not check dataLength, so the bytes must hold each '-', ' ' and
     * ':' separator and then a zone sign after the seconds.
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
        // Seconds end at a fraction point or at the zone sign, whichever comes first.
        while (this.data[i] != '.'
                && this.data[i] != '-'
                && this.data[i] != '+') {
            this.second = this.second * 10 + (this.data[i++] - (byte) '0');
        }

        this.nanos = 0;
        if (this.data[i] == '.') {
            i++;
            // digit counts fractional positions from 1: only the first nine build val, the tenth
            // can round it up, and later digits are skipped.
            int digit = 1;
            int val = 0;
            while (this.data[i] != '-'
                    && this.data[i] != '+') {
                if (digit < 10) {
                    val = val * 10 + (this.data[i] - (byte) '0');
                } else if (digit == 10) {
                    // round on the tenth fractional digit
                    if (this.data[i] >= '5') {
                        val++;
                        // A round-up past 999999999 carries into the seconds: ".9999999995" gives
                        // val 999999999, the tenth digit makes it 1000000000, so second goes up by
                        // one and nanos becomes 0.
                        if (val > 999999999) {
                            this.second++;
                            val = 0;
                        }
                    }
                }
                digit++;
                i++;
            }
            this.nanos = val;
            // Scales a short fraction up to nine digits: ".5" leaves digit at 2, so nanos is
            // multiplied by 10 eight times to give 500000000; with ten or more digits, digit
            // exceeds 10 and nothing is scaled.
            int pad = 10;
            while (pad > digit) {
                this.nanos *= 10;
                pad--;
            }
        }

        // Every part takes the sign, so "-03:30" gives zoneHours -3 and zoneMinutes -30.
        boolean neg = this.data[i] == '-';
        // Skips the sign; unlike the earlier loops, the zone loops stop at dataLength, because the
        // text may end right after the hours.
        i++;

        this.zoneHours = 0;
        while (i < this.dataLength && this.data[i] != ':') {
            this.zoneHours = this.zoneHours * 10 + (this.data[i++] - (byte) '0');
        }
        if (neg) {
            this.zoneHours = -this.zoneHours;
        }

        this.zoneMinutes = 0;
        // Minutes are optional, and so are seconds after them (as in a local mean time offset).
        if (i < this.dataLength && this.data[i] == ':') {
            i++;
            while (i < this.dataLength && this.data[i] != ':') {
                this.zoneMinutes = this.zoneMinutes * 10 + (this.data[i++] - (byte) '0');
            }
        }
        this.zoneSeconds = 0;
        if (i < this.dataLength && this.data[i] == ':') {
            i++;
            while (i < this.dataLength) {
                this.zoneSeconds = this.zoneSeconds * 10 + (this.data[i++] - (byte) '0');
            }
        }
        // Minutes and seconds are negated only after both have been read, matching the sign
        // already applied to the hours.
        if (neg) {
            this.zoneMinutes = -this.zoneMinutes;
            this.zoneSeconds = -this.zoneSeconds;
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
        // Clearing the sign bit turns a negative limit into a large positive one, so -1 becomes
        // Integer.MAX_VALUE and the whole text is returned.
        maxLength &= 0x7fffffff;
        int len = maxLength < this.dataLength ? maxLength : this.dataLength;
        char[] buf = new char[len];
        while (pos < len) {
            // Each byte becomes one char, which reproduces the text as long as it is ASCII.
            buf[pos] = (char) data[pos++];
        }
        return new String(buf, 0, len);
    }

    @Override
    public Date getDate(int columnIndex, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        Calendar cal = getCalendar();
        // Clearing first drops fields and milliseconds left on the shared calendar by an earlier
        // getter call.
        cal.clear();
        // Calendar months are 0-based, so the parsed month is reduced by one.
        cal.set(this.year,
                this.month - 1,
                this.day,
                this.hour,
                this.minute,
                this.second);
        // Offset in milliseconds: "+05:30" gives ((5 * 60 + 30) * 60 + 0) * 1000 = 19800000, and
        // "-03:30" gives -12600000 because every part is negative.
        cal.set(Calendar.ZONE_OFFSET, ((this.zoneHours * 60 + this.zoneMinutes) * 60 + this.zoneSeconds) * 1000);
        // With DST_OFFSET forced to 0, the instant depends only on the parsed offset and not on
        // the daylight rules of the calendar's zone.
        cal.set(Calendar.DST_OFFSET, 0);
        // No millisecond is set, so the Date holds whole seconds only.
        return new java.sql.Date(cal.getTimeInMillis());
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        // The caller's calendar is cleared and refilled, so its zone, not the parsed offset,
        // decides the instant.
        cal.clear();
        cal.set(this.year,
                this.month - 1,
                this.day,
                this.hour,
                this.minute,
                this.second);
        return new java.sql.Date(cal.getTimeInMillis());
    }

    @Override
    public Time getTime(int columnIndex, BaseExceptions exceptions) throws SQLException {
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
        cal.set(Calendar.ZONE_OFFSET, ((this.zoneHours * 60 + this.zoneMinutes) * 60 + this.zoneSeconds) * 1000);
        cal.set(Calendar.DST_OFFSET, 0);
        // Nanoseconds are cut to milliseconds by integer division, so 123456789 becomes 123.
        cal.set(Calendar.MILLISECOND, this.nanos / 1000000);
        return new java.sql.Time(cal.getTimeInMillis());
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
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
        cal.set(Calendar.ZONE_OFFSET, ((this.zoneHours * 60 + this.zoneMinutes) * 60 + this.zoneSeconds) * 1000);
        cal.set(Calendar.DST_OFFSET, 0);
        Timestamp ts = new java.sql.Timestamp(cal.getTimeInMillis());
        // setNanos replaces the whole fractional second, so all nine fraction digits survive even
        // though the calendar held none.
        ts.setNanos(this.nanos);
        return ts;
    }

    @Override
    public Timestamp getTimestamp(Calendar calendar, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        parseFields();
        // The caller's calendar is cleared and filled with the wall-clock fields, so that
        // calendar's zone decides the instant.
        Calendar cal = calendar;
        cal.clear();
        cal.set(this.year,
                this.month - 1,
                this.day,
                this.hour,
                this.minute,
                this.second);

        cal.set(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
        Timestamp ts = new java.sql.Timestamp(cal.getTimeInMillis());
        ts.setNanos(this.nanos);
        return ts;
    }

    @Override
    public Object getObject(int column, int baseType, int modifier, BaseConnection conn, BaseExceptions exceptions) throws SQLException {
        // Answers with the zone-adjusted Timestamp whatever baseType and modifier ask for.
        return getTimestamp(exceptions);
    }

}
