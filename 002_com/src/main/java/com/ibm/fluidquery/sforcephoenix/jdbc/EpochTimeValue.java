/*
 * Holds one epoch-based timestamp column value and a null flag for the JDBC layer, and converts it
 * to java.sql.Date. setValue, read and populate fill the value, and write and read move it through
 * field streams in a fixed order. The getDate variants return null for SQL NULL and turn failures
 * other than SQLException into error 6024. The calendar is taken from the connection at
 * construction and kept for subclasses.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.FieldInput;
import com.ibm.fluidquery.postgresql.jdbc.base.FieldOutput;
import com.ibm.fluidquery.postgresql.jdbc.base.DateTimeValue;
import com.ibm.fluidquery.sforcephoenix.sql.types.EpochTimestamp;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

public class EpochTimeValue extends ColumnDataBase
  implements ValueSetter
{
  EpochTimestamp epochValue;

  Calendar calendar = null;

  EpochTimeValue(BaseConnection conn, int typeCode)
  {
    connection = conn;
    type = typeCode;

    // conn.implConnection must be a CloudConnectionImpl, or the cast throws ClassCastException.
    calendar = ((CloudConnectionImpl)conn.implConnection).getCalendar();
  }

  @Override
  public void setValue(Object val)
    throws SQLException
  {
    if (val == null) {
      epochValue = null;
      isNull = true;
    }
    else
    {
      // Non-null input must be an EpochTimestamp, and the reference itself is stored.
      epochValue = ((EpochTimestamp)val);

      isNull = false;
    }
  }

  public void write(FieldOutput out)
    throws SQLException
  {
    // The null flag, seconds, nanos and offset must be written in the same order that read uses,
    // and a null value writes only the flag.
    out.writeBoolean(isNull);
    if (!isNull) {
      out.writeLong(epochValue.getSeconds());
      out.writeInt(epochValue.getNanos());
      out.writeInt(epochValue.getOffset());
    }
  }

  public void read(FieldInput in)
    throws SQLException
  {
    isNull = in.readBoolean();
    if (isNull)
      epochValue = null;
    else {
      long seconds = in.readLong();
      int nanos = in.readInt();
      int offset = in.readInt();

      epochValue = new EpochTimestamp(seconds, nanos, offset);
    }
  }

  public void setNull(int jdbcType)
    throws SQLException
  {
    epochValue = null;
    isNull = true;
  }

  public Date getDateNoConvert()
    throws SQLException
  {
    return toDate(null);
  }

  public Date getDate(int maxStringLength, BaseExceptions exceptions)
    throws SQLException
  {
    if (isNull)
      return null;
    try {
      return toDate(null);
    }
    catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }

      throw exceptions.getException(6024);
    }
  }

  public Date getDate(int maxStringLength, Calendar cal, BaseExceptions exceptions)
    throws SQLException
  {
    if (isNull)
      return null;
    try {
      return toDate(cal);
    }
    catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }

      throw exceptions.getException(6024);
    }
  }

  protected Date toDate(Calendar cal)
  {
    // Only whole seconds are used, so the nanos and the stored offset do not change the date. The
    // result is shifted back by the default zone's offset at that instant: 86400 s in a zone one
    // hour ahead gives 86400000 - 3600000 = 82800000 ms.
    long truncatedMillis = 1000L * epochValue.getSeconds();
    int offsetMillis = TimeZone.getDefault().getOffset(truncatedMillis);

    return new Date(truncatedMillis - offsetMillis);
  }

  public void populate(ColumnDataBase value) throws SQLException
  {
    super.populate(value);

    if (isNull)
      epochValue = null;
    else if ((value instanceof EpochTimeValue))
      epochValue = ((EpochTimeValue)value).epochValue;
    else {
      // Other column types are read as a timestamp and split into whole seconds and nanos, and no
      // offset is carried over.
      DateTimeValue timestamp = value.getTimestamp(-9999, connection.getExceptions());
      long seconds = timestamp.getMillis() / 1000L;
      int nanos = timestamp.getNanos();
      epochValue = new EpochTimestamp(seconds, nanos);
    }
  }

  protected Calendar getCalendar()
  {
    return this.calendar;
  }
}
