package com.ibm.fluidquery.autorestpxrest.adapter;

/**
 * A column type of the REST engine: the SQL type a JSON value is shown as.
 */
public class RestType {

  private final String name;
  private final int    sqlType;

  RestType( String name, int sqlType )
  {
    this.name    = name;
    this.sqlType = sqlType;
  }

  public String getName()
  {
    return( name );
  }

  public int getSqlType()
  {
    return( sqlType );
  }

  @Override
  public String toString()
  {
    return( name );
  }
}
