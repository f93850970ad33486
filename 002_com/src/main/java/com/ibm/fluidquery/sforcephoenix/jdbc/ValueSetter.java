/*
 * Contract for column value holders that are filled through setValue with an object whose expected
 * class depends on the implementation. The numbered constants match the literal type codes 54, 55,
 * 57, 58 and 61 that the implementations use.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import java.sql.SQLException;

public abstract interface ValueSetter
{
  public static final int TYPE_CODE_51 = 51;
  public static final int TYPE_CODE_52 = 52;
  public static final int TYPE_CODE_53 = 53;
  public static final int TYPE_CODE_54 = 54;
  public static final int TYPE_CODE_55 = 55;
  public static final int TYPE_CODE_56 = 56;
  public static final int TYPE_CODE_57 = 57;
  public static final int TYPE_CODE_58 = 58;
  public static final int TYPE_CODE_59 = 59;
  public static final int TYPE_CODE_60 = 60;
  public static final int TYPE_CODE_61 = 61;

  public abstract void setValue(Object value)
    throws SQLException;
}
