/*
 * Converts a column value to a BinaryValue by having the session build one from the data item,
 * through a single shared instance that callers reach via convert.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.core.ValueBuilder;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;

public class BinaryConverter extends ValueConverter {
  public static final BinaryConverter instance = new BinaryConverter();

  private BinaryConverter() {}

  public static BinaryConverter getInstance() { return instance; }

  /**
   * info, maxLength and scale are ignored here. A new ValueBuilder is filled by
   * session.createValue with the flag false, and build() yields the result.
   */
  public BinaryValue toBinary(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    ValueBuilder b = new ValueBuilder();
    return session.createValue(b, data, false).build();
  }

  @Override
  public Object convert(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    return toBinary(session, info, data, maxLength, scale);
  }
}
