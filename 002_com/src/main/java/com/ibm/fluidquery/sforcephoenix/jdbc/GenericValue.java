/*
 * Object column holder with type code 55. setValue passes the same code to setData, so the stored
 * data and the declared type agree.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseObjectData;

import java.sql.SQLException;

public class GenericValue extends BaseObjectData
  implements ValueSetter
{
  protected GenericValue(BaseConnection conn)
  {
    setConnection(conn);
    type = 55;
  }

  @Override
  public void setValue(Object val) throws SQLException
  {
    setData(55, val);
  }
}
