package com.ibm.fluidquery.autorestpxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.fluidquery.sforcephoenix.api.type.ColumnTypes;
import com.ibm.fluidquery.sforcephoenix.api.type.TextOptions;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeDescriptor;

/**
 * The REST engine's types and the type a JSON value gets. Sampling several rows widens a column's
 * type to one that holds every value seen (INTEGER, then BIGINT, then DECIMAL, then DOUBLE; any
 * mix with text is VARCHAR). The type of id 0, VARCHAR, stands for an unknown type name.
 */
public class RestTypeFactory extends ColumnTypes<RestType> {

  public static final RestTypeFactory INSTANCE = new RestTypeFactory();

  final RestType varchar     = createStringType( 0, "VARCHAR", "VARCHAR", null, TextOptions.getDefault(), 4000, null );
  final RestType longVarchar = createLongStringType( 1, "LONGVARCHAR", "LONGVARCHAR", null, TextOptions.getDefault(), Integer.MAX_VALUE, null );
  /** Arrays and objects kept whole, as their JSON text (JSONType=JSON). */
  final RestType json        = createLongStringType( 2, "JSON", "JSON", null, TextOptions.getDefault(), Integer.MAX_VALUE, null );
  final RestType bool        = createBooleanType( 3, "BOOLEAN", "BOOLEAN", null, null );
  final RestType integer     = createIntegerType( 4, "INTEGER", "INTEGER", null, 10, null );
  final RestType bigint      = createDecimalType( 5, "BIGINT", "BIGINT", null, 19, 0, null );
  final RestType decimal     = createDecimalType( 6, "DECIMAL", "DECIMAL", null, 38, 0, null );
  final RestType dbl         = createDoubleType( 7, "DOUBLE", "DOUBLE", null, null );

  public static final RestType VARCHAR     = INSTANCE.varchar;
  public static final RestType LONGVARCHAR = INSTANCE.longVarchar;
  public static final RestType JSON        = INSTANCE.json;
  public static final RestType BOOLEAN     = INSTANCE.bool;
  public static final RestType INTEGER     = INSTANCE.integer;
  public static final RestType BIGINT      = INSTANCE.bigint;
  public static final RestType DECIMAL     = INSTANCE.decimal;
  public static final RestType DOUBLE      = INSTANCE.dbl;

  private final RestType[] numeric = { integer, bigint, decimal, dbl };

  protected RestTypeFactory()
  {
  }

  @Override
  public RestType newColumnType( TypeDescriptor descriptor )
  {
    return( new RestType( this, descriptor ) );
  }

  /**
   * The type of an id; null for an id the engine has no type of.
   */
  public RestType getType( int typeId )
  {
    return( getColumn( typeId ) );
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
      return( bool );
    }
    if( value.isInt() ) {
      return( integer );
    }
    if( value.isIntegralNumber() ) {
      return( value.canConvertToLong() ? bigint : decimal );
    }
    if( value.isBigDecimal() ) {
      return( decimal );
    }
    if( value.isNumber() ) {
      return( dbl );
    }
    if( value.isContainerNode() ) {
      return( jsonType );
    }
    return( varchar );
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
      return( numeric[ Math.max( ia, ib ) ] );
    }
    return( a == longVarchar || b == longVarchar || a == json || b == json ) ? longVarchar : varchar;
  }

  private int indexOf( RestType t )
  {
    for( int i = 0; i < numeric.length; i++ ) {
      if( numeric[i] == t ) {
        return( i );
      }
    }
    return( -1 );
  }
}
