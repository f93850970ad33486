/*
 * Timestamp variant of EpochTimeValue, created with type code 58, that exposes the stored epoch
 * seconds as java.sql.Date, String, DateTimeValue or java.sql.Timestamp. The Date, String and
 * Timestamp results are shifted by the default zone offset, while DateTimeValue results are built
 * on a calendar, and none of them keep the nanoseconds. A null value gives null, and failures
 * other than SQLException become error 6024.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.DateTimeValue;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

public class TimestampFieldValue extends EpochTimeValue
{
  TimestampFieldValue(BaseConnection conn)
  {
    super(conn, 58);
  }

  public ColumnDataBase createValueCopy()
    throws SQLException
  {
    TimestampFieldValue value = new TimestampFieldValue(this.connection);
    // The copy shares the same EpochTimestamp reference.
    value.epochValue = this.epochValue;
    value.isNull = this.isNull;
    return value;
  }

  public Object getObject() throws SQLException {
    if (isNull) {
      return null;
    }
    return toDate(null);
  }

  public String getStringNoConvert()
    throws SQLException
  {
    return toDate(null).toString();
  }

  public String getString(int maxStringLength, BaseExceptions exceptions)
    throws SQLException
  {
    if (isNull) {
      return null;
    }
    try {
      String s = toDate(null).toString();

      // A maxStringLength of -1 means no limit, otherwise the text is cut to that many characters.
      if ((maxStringLength != -1) && (s.length() > maxStringLength)) {
        s = s.substring(0, maxStringLength);
      }

      return s;
    }
    catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }

      throw exceptions.getException(6024);
    }
  }

  public DateTimeValue getTimestampNoConvert()
    throws SQLException
  {
    return toTimestamp(null);
  }

  public DateTimeValue getTimestamp(int maxStringLength, BaseExceptions exceptions)
    throws SQLException
  {
    if (isNull) {
      return null;
    }
    try {
      return toTimestamp(null);
    }
    catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }

      throw exceptions.getException(6024);
    }
  }

  public DateTimeValue getTimestamp(int maxStringLength, Calendar cal, BaseExceptions exceptions)
    throws SQLException
  {
    if (isNull) {
      return null;
    }
    try {
      return toTimestamp(cal);
    }
    catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }

      throw exceptions.getException(6024);
    }
  }

  private DateTimeValue toTimestamp(Calendar cal)
  {
    if (cal == null) {
      cal = getCalendar();
    }

    // When no calendar is passed, the stored calendar is reused, so it is cleared and overwritten
    // on each call.
    cal.clear();

    cal.setTimeInMillis(1000L * epochValue.getSeconds());

    return new DateTimeValue(cal, 0);
  }

  public Timestamp getTimestampValue(BaseExceptions exceptions)
    throws SQLException
  {
    // Checks epochValue rather than isNull and applies the same default-zone shift as toDate.
    if (epochValue == null)
      return null;

    long truncatedMillis = 1000L * epochValue.getSeconds();
    int offsetMillis = TimeZone.getDefault().getOffset(truncatedMillis);

    return new Timestamp(truncatedMillis - offsetMillis);
  }

  public void populate(ColumnDataBase value) throws SQLException
  {
    super.populate(value);
    // After copying from another value, the type code is set to 11 in place of 58.
    this.type = 11;
  }
}
