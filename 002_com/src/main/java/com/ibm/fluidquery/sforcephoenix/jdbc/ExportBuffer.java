/*
 * Export buffer of a given size that reports utf-8 as its column code page and keeps a data value
 * and its ValueSetter in package fields.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.jdbc.sforcebase.BaseExportBuffer;
import com.ibm.fluidquery.jdbc.sforcebase.BaseDataValue;

public class ExportBuffer extends BaseExportBuffer
{
  static String footprint = "$Revision$";
  BaseDataValue value;
  ValueSetter setter;

  ExportBuffer(int size)
  {
    super(size);
  }

  public String getExportColumnCodePage()
  {
    return "utf-8";
  }
}
