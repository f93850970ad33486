/*
 * Column holder for binary data with type code 57. It takes a BinaryValue and stores that value's
 * byte array reference directly, not a copy.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryValueBase;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;

import java.sql.SQLException;

public class BytesValue extends BinaryValueBase
  implements ValueSetter
{
  protected BytesValue(BaseConnection conn)
  {
    setConnection(conn);
    type = 57;
  }

  @Override
  public void setValue(Object val) throws SQLException
  {
    if (val == null) {
      clearValue();
    }
    else {
      byte[] b = ((BinaryValue)val).getBytes();

      // Earlier streamed content is discarded so later reads use the byte array.
      streamed = false;
      stream = null;

      // A BinaryValue holding a null array also becomes SQL NULL.
      if (b == null) {
        isNull = true;
        data = null;
      }
      else {
        isNull = false;
        data = b;
      }
    }
  }
}
