/*
 * Singleton converter that returns the field's stored value unchanged and ignores the connection,
 * column, length and scale arguments. The field must be a DataValue, or the cast throws
 * ClassCastException.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;

public class RawValueConverter extends ValueConverter<Object>
{
  private static final RawValueConverter INSTANCE = new RawValueConverter();

  private RawValueConverter()
  {
  }

  public static RawValueConverter getInstance()
  {
    return INSTANCE;
  }

  @Override
  public Object convert(Connection2 conn, ColumnInfo columnInfo, DataItem field, long maxLength, int scale)
  {
    return ((DataValue)field).getValue();
  }
}
