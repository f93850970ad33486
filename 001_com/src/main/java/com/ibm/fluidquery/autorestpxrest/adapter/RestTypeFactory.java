package com.ibm.fluidquery.autorestpxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Types;

/**
 * The REST engine's types and the type a JSON value gets. Sampling several rows widens a column's
 * type to one that holds every value seen (INTEGER, then BIGINT, then DECIMAL, then DOUBLE; any
 * mix with text is VARCHAR).
 */
public class RestTypeFactory {

  public static final RestTypeFactory INSTANCE = new RestTypeFactory();

  public static final RestType BOOLEAN     = new RestType( "BOOLEAN", Types.BOOLEAN );
  public static final RestType INTEGER     = new RestType( "INTEGER", Types.INTEGER );
  public static final RestType BIGINT      = new RestType( "BIGINT", Types.BIGINT );
  public static final RestType DECIMAL     = new RestType( "DECIMAL", Types.DECIMAL );
  public static final RestType DOUBLE      = new RestType( "DOUBLE", Types.DOUBLE );
  public static final RestType VARCHAR     = new RestType( "VARCHAR", Types.VARCHAR );
  public static final RestType LONGVARCHAR = new RestType( "LONGVARCHAR", Types.LONGVARCHAR );
  /** Arrays and objects kept whole, as their JSON text (JSONType=JSON). */
  public static final RestType JSON        = new RestType( "JSON", Types.LONGVARCHAR );

  private static final RestType[] NUMERIC = { INTEGER, BIGINT, DECIMAL, DOUBLE };

  protected RestTypeFactory()
  {
  }

  /**
   * The type of an SQL type code (java.sql.Types); VARCHAR for a code the engine has no type of.
   */
  public RestType getType( int sqlType )
  {
    for( RestType t : new RestType[] { BOOLEAN, INTEGER, BIGINT, DECIMAL, DOUBLE, VARCHAR, LONGVARCHAR } ) {
      if( t.getSqlType() == sqlType ) {
        return( t );
      }
    }
    return( VARCHAR );
  }

  /**
   * The type of one JSON value; null for JSON null, which fits every type.
   */
  public RestType typeOf( JsonNode value, RestType jsonType )
  {
    if( value == null || value.isNull() || value.isMissingNode() ) {
      return( null );
    }
    if( value.isBoolean() ) {
      return( BOOLEAN );
    }
    if( value.isInt() ) {
      return( INTEGER );
    }
    if( value.isIntegralNumber() ) {
      return( value.canConvertToLong() ? BIGINT : DECIMAL );
    }
    if( value.isBigDecimal() ) {
      return( DECIMAL );
    }
    if( value.isNumber() ) {
      return( DOUBLE );
    }
    if( value.isContainerNode() ) {
      return( jsonType );
    }
    return( VARCHAR );
  }

  /**
   * The narrowest type that holds values of both types.
   */
  public RestType widen( RestType a, RestType b )
  {
    if( a == null || a == b ) {
      return( b == null ? a : b );
    }
    if( b == null ) {
      return( a );
    }
    int ia = indexOf( a ), ib = indexOf( b );
    if( ia >= 0 && ib >= 0 ) {
      return( NUMERIC[ Math.max( ia, ib ) ] );
    }
    return( a == LONGVARCHAR || b == LONGVARCHAR || a == JSON || b == JSON ) ? LONGVARCHAR : VARCHAR;
  }

  private static int indexOf( RestType t )
  {
    for( int i = 0; i < NUMERIC.length; i++ ) {
      if( NUMERIC[i] == t ) {
        return( i );
      }
    }
    return( -1 );
  }
}
