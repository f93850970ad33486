/*
 * Converts any data item to text by letting the item append its own value to a fresh
 * StringBuilder.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;

public class TextConverter extends ValueConverter {
  public static final TextConverter instance = new TextConverter();

  private TextConverter() {}

  public static TextConverter getInstance() { return instance; }

  /**
   * session, info, maxLength and scale are ignored, so unlike StringConverter no length limit or
   * trace logging applies here.
   */
  public String toText(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    StringBuilder sb = new StringBuilder();
    String result = data.appendValue(sb, false).toString();

    return result;
  }

  @Override
  public Object convert(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale) {
    return toText(session, info, data, maxLength, scale);
  }
}
