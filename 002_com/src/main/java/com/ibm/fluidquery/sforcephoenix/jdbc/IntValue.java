/*
 * Integer column holder with type code 54, which is given both to the base constructor and to
 * setData on each setValue.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.IntegerValueBase;

import java.sql.SQLException;

public class IntValue extends IntegerValueBase
  implements ValueSetter
{
  public IntValue(BaseConnection conn)
  {
    super(conn, 54);
  }

  @Override
  public void setValue(Object obj)
    throws SQLException
  {
    setData(54, obj);
  }
}
