package com.ibm.fluidquery.autorestpxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The tables a REST configuration maps: for each table the endpoint whose JSON answer holds its
 * rows, where in the answer the rows stand, and the columns that sampling the answer found.
 */
public class RestConfig {

  /** One column: the path of field names that leads to its value inside a row object. */
  public static class Column {
    private final String   name;
    private final String[] path;
    private RestType       type;
    private int            size;

    public Column( String name, String[] path, RestType type, int size )
    {
      this.name = name;
      this.path = path;
      this.type = type;
      this.size = size;
    }

    public String getName()     { return( name ); }
    public RestType getType()   { return( type ); }
    public int getSize()        { return( size ); }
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
        case "BIGINT":  return( v.asLong() );
        case "DECIMAL": return( v.decimalValue() );
        case "DOUBLE":  return( v.asDouble() );
        default:        return( v.isValueNode() ? v.asText() : v.toString() );
      }
    }
  }

  /** One table: its endpoint, the path of its rows in the answer, and its columns. */
  public static class Table {
    private final String       name;
    private final RestUri      uri;
    private final String[]     rowsPath;
    private final List<Column> columns = new ArrayList<>();

    public Table( String name, RestUri uri, String rowsPath )
    {
      this.name     = name;
      this.uri      = uri;
      this.rowsPath = ( rowsPath == null || rowsPath.isEmpty() ) ? new String[0] : rowsPath.split( "\\." );
    }

    public String getName()            { return( name ); }
    public RestUri getUri()            { return( uri ); }
    public List<Column> getColumns()   { return( Collections.unmodifiableList( columns ) ); }
    void addColumn( Column c )         { columns.add( c ); }

    public Column findColumn( String columnName )
    {
      for( Column c : columns ) {
        if( c.getName().equalsIgnoreCase( columnName ) ) {
          return( c );
        }
      }
      return( null );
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
        values[i] = columns.get( i ).valueOf( row );
      }
      return( values );
    }
  }

  private final Map<String, Table> tables = new LinkedHashMap<>();

  public void addTable( Table table )
  {
    tables.put( table.getName().toUpperCase( Locale.ROOT ), table );
  }

  public Collection<Table> getTables()
  {
    return( Collections.unmodifiableCollection( tables.values() ) );
  }

  /**
   * The table of a name, without regard to case; null when the configuration maps none.
   */
  public Table getTable( String name )
  {
    return( name == null ? null : tables.get( name.toUpperCase( Locale.ROOT ) ) );
  }
}
