package com.ibm.fluidquery.autorestpxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.fluidquery.sforcephoenix.api.CatalogMetadata;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.SchemaMetadata;
import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldContainer;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The tables a REST configuration maps, as the schema of the driver's catalog: for each table the
 * endpoint whose JSON answer holds its rows, where in the answer the rows stand, and the columns
 * that sampling the answer found.
 */
public class RestConfig extends SchemaMetadata {

  /** One column: the path of field names that leads to its value inside a row object. */
  public static class Column extends FieldContext {
    private final String[] path;
    private int            size;

    public Column( FieldContainer owner, String name, String[] path, RestType type, int size )
    {
      super( owner, type );
      setName( name );
      this.path = path;
      this.size = size;
    }

    @Override
    public RestType getType()   { return( (RestType) type ); }
    @Override
    public int getMaxLength()   { return( size > 0 ? size : super.getMaxLength() ); }
    void setType( RestType t )  { type = t; }
    void setSize( int s )       { size = s; }

    /**
     * The value of this column in one row object, as the Java value of its type.
     */
    public Object valueOf( JsonNode row )
    {
      JsonNode v = row;
      for( String field : path ) {
        v = ( v == null ) ? null : v.get( field );
      }
      if( v == null || v.isNull() ) {
        return( null );
      }
      switch( type.getName() ) {
        case "BOOLEAN": return( v.asBoolean() );
        case "INTEGER": return( v.asInt() );
        case "BIGINT":
        case "DECIMAL": return( decimalOf( v ) );
        case "DOUBLE":  return( v.asDouble() );
        default:        return( v.isValueNode() ? v.asText() : v.toString() );
      }
    }

    private static BigDecimal decimalOf( JsonNode v )
    {
      if( v.isTextual() ) {
        try {
          return( new BigDecimal( v.asText().trim() ) );
        } catch( NumberFormatException e ) {
          return( BigDecimal.ZERO );
        }
      }
      return( v.decimalValue() );
    }
  }

  /** One table: its endpoint, the path of its rows in the answer, and its columns. */
  public static class Table extends TableMetadata {
    private final RestUri  uri;
    private final String[] rowsPath;

    public Table( RestConfig schema, String name, RestUri uri, String rowsPath )
    {
      super( schema );
      setName( name );
      setQueryable( true );
      this.uri      = uri;
      this.rowsPath = ( rowsPath == null || rowsPath.isEmpty() ) ? new String[0] : rowsPath.split( "\\." );
    }

    public RestUri getUri()            { return( uri ); }
    void addColumn( Column c )         { columns.add( c ); }

    @SuppressWarnings( "unchecked" )
    public List<Column> getColumns()
    {
      return( Collections.unmodifiableList( (List<Column>) (List<?>) columns ) );
    }

    @Override
    public Column findColumn( String columnName )
    {
      return( (Column) super.findColumn( columnName ) );
    }

    @Override
    public FieldContext newColumn( FieldContainer owner, String columnName )
    {
      return( new Column( owner, columnName, new String[] { columnName }, RestTypeFactory.VARCHAR, 0 ) );
    }

    @Override
    public FieldMetadata newField( FieldContainer owner, String name )
    {
      return( newColumn( owner, name ) );
    }

    /**
     * The row objects of an answer. Without a rows path an array answer is the rows, and an
     * object answer gives the first of its fields that holds an array of objects, else it is
     * itself the one row.
     */
    public List<JsonNode> rowsOf( JsonNode answer )
    {
      JsonNode node = answer;
      for( String field : rowsPath ) {
        node = ( node == null ) ? null : node.get( field );
      }
      List<JsonNode> rows = new ArrayList<>();
      if( node == null || node.isNull() ) {
        return( rows );
      }
      if( node.isObject() && rowsPath.length == 0 ) {
        for( Iterator<JsonNode> it = node.elements(); it.hasNext(); ) {
          JsonNode f = it.next();
          if( f.isArray() && f.size() > 0 && f.get( 0 ).isObject() ) {
            node = f;
            break;
          }
        }
      }
      if( node.isArray() ) {
        node.forEach( rows::add );
      } else {
        rows.add( node );
      }
      return( rows );
    }

    /**
     * One row object as the values of the table's columns, in column order.
     */
    public Object[] toRow( JsonNode row )
    {
      Object[] values = new Object[ columns.size() ];
      for( int i = 0; i < values.length; i++ ) {
        values[i] = ( (Column) columns.get( i ) ).valueOf( row );
      }
      return( values );
    }
  }

  private final List<Table> tables = new ArrayList<>();

  public RestConfig( CatalogMetadata catalog )
  {
    super( catalog );
  }

  public void addTable( Table table )
  {
    tables.add( table );
    setTables( tables );
  }

  public List<Table> getTables()
  {
    return( Collections.unmodifiableList( tables ) );
  }

  /**
   * The table of a name, without regard to case; null when the configuration maps none.
   */
  public Table getTable( String name )
  {
    return( name == null ? null : (Table) findTableMetadata( name ) );
  }

  @Override
  public TableMetadata newTable()
  {
    return( new Table( this, null, null, null ) );
  }

  @Override
  public TableSource newTableSource()
  {
    return( newTable() );
  }
}
