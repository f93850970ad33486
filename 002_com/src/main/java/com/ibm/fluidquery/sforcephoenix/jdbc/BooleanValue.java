package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BooleanValueBase;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;

import java.sql.SQLException;

public class BooleanValue extends BooleanValueBase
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
      // Only the first byte counts: zero gives false and anything else true. An empty array throws
      // ArrayIndexOutOfBoundsException.
      booleanValue = ((BinaryValue)obj).getBytes()[0] != 0;
      isNull = false;
    }
  }
}
