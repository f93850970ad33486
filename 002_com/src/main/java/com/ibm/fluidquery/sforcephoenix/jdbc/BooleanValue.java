package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.jdbc.sforcebase.BaseConnection;
import com.ibm.fluidquery.jdbc.sforcebase.BaseBooleanData;
import com.ibm.fluidquery.sforcephoenix.sql.types.BinaryValue;

import java.sql.SQLException;

public class BooleanValue extends BaseBooleanData
  implements ValueSetter
{
  public BooleanValue(BaseConnection conn)
  {
    super(conn, 61);
  }

  @Override
  public void setValue(Object obj)
    throws SQLException
  {
    if (obj == null)
      clearValue();
    else {
      // Only the first byte counts: zero gives 0 and anything else gives 1. An empty array throws
      // ArrayIndexOutOfBoundsException.
      byteValue = (byte)(((BinaryValue)obj).getBytes()[0] == 0 ? 0 : 1);
    }
  }
}
