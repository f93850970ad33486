package com.ibm.fluidquery.autorestpxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.fluidquery.autorestpxrest.PxRestLocalMessages;
import com.ibm.fluidquery.sforcephoenix.api.CatalogMetadata;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a connection's RestConfig. The configuration (option Config) is a JSON object that maps
 * each table name to the address of its endpoint, or to an object {"uri": address, "rows":
 * "path.to.array"} when the rows stand deeper in the answer. A relative Config is a file in the
 * working folder, else a resource beside the driver's loader class; an http(s) Config is fetched.
 * Relative endpoints resolve against an http(s) Config, else against the base given. The option
 * Sample adds one table (named by option Table, else by the address's last segment). Each endpoint
 * is then fetched once and its rows sampled for the columns: nested objects are flattened into
 * PARENT_CHILD columns, arrays are kept as JSON text (option JSONType).
 */
public abstract class RestConfigLoader {

  protected final CatalogMetadata catalog;
  protected final ParsedSettings  props;

  /**
   * @param catalog CatalogMetadata the catalog the configuration is a schema of (null for none)
   * @param props ParsedSettings the connection's options
   */
  protected RestConfigLoader( CatalogMetadata catalog, ParsedSettings props )
  {
    this.catalog = catalog;
    this.props   = props;
  }

  private String option( String name, String dflt )
  {
    String v = ( props == null ) ? null : props.getString( name );
    return( v == null || v.isEmpty() ? dflt : v );
  }

  /**
   * The configuration of the given config address (null for none) and the Sample option; the
   * relative endpoints of a configuration read from a file are resolved against base.
   */
  public RestConfig load( URI configUri, URI base )
  {
    RestConfig config = new RestConfig( catalog );
    String sample = option( "Sample", null );
    String text = ( configUri == null ) ? null : readConfig( configUri, sample == null );
    if( text != null ) {
      if( "http".equals( configUri.getScheme() ) || "https".equals( configUri.getScheme() ) ) {
        base = configUri;
      }
      JsonNode tables = RestRequest.parse( text, configUri.toString() );
      for( Iterator<Map.Entry<String, JsonNode>> it = tables.fields(); it.hasNext(); ) {
        Map.Entry<String, JsonNode> e = it.next();
        JsonNode v = e.getValue();
        String address = v.isObject() ? v.path( "uri" ).asText() : v.asText();
        config.addTable( new RestConfig.Table( config, identifier( e.getKey() ), restUri( base, address ),
                                               v.isObject() ? v.path( "rows" ).asText( null ) : null ) );
      }
    }
    if( sample != null ) {
      RestUri uri = restUri( null, sample );
      config.addTable( new RestConfig.Table( config, identifier( option( "Table", uri.getResourceName() ) ), uri, null ) );
    }
    if( text == null && sample == null ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.NO_CONFIG );
    }
    RestRequest request = new RestRequest( props );
    for( RestConfig.Table table : config.getTables() ) {
      sample( table, table.rowsOf( request.get( table.getUri() ) ) );
    }
    return( config );
  }

  private RestUri restUri( URI base, String text )
  {
    try {
      return( new RestUri( base, text ) );
    } catch( URISyntaxException | NullPointerException e ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.BAD_OPTION_VALUE, text );
    }
  }

  /**
   * The text of the configuration; null when it is missing and need not be there.
   */
  private String readConfig( URI configUri, boolean required )
  {
    try {
      String scheme = configUri.getScheme();
      if( "http".equals( scheme ) || "https".equals( scheme ) ) {
        return( new RestRequest( props ).get( new RestUri( null, configUri.toString() ) ).toString() );
      }
      Path file = ( scheme == null ) ? Path.of( configUri.getPath() ) : Path.of( configUri );
      if( Files.isRegularFile( file ) ) {
        return( Files.readString( file, StandardCharsets.UTF_8 ) );
      }
      if( scheme == null ) {
        try( InputStream in = getClass().getResourceAsStream( configUri.getPath() ) ) {
          if( in != null ) {
            return( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
          }
        }
      }
      if( !required ) {
        return( null );
      }
      throw new IOException( "not found" );
    } catch( IOException | URISyntaxException | IllegalArgumentException e ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.CONFIG_UNREADABLE, configUri, e.getMessage() );
    }
  }

  /**
   * A name as an identifier: characters other than letters, digits and '_' stripped, upper case
   * unless UppercaseIdentifiers=false.
   */
  private String identifier( String name )
  {
    String id = name.replaceAll( "[^A-Za-z0-9_]", "" );
    return( Boolean.parseBoolean( option( "UppercaseIdentifiers", "true" ) ) ? id.toUpperCase( Locale.ROOT ) : id );
  }

  /**
   * Adds to the table a column for each value found in its sample rows.
   */
  protected void sample( RestConfig.Table table, List<JsonNode> rows )
  {
    RestType jsonType = RestTypeFactory.LONGVARCHAR;
    String jt = option( "JSONType", "JSON" );
    if( "JSON".equalsIgnoreCase( jt ) ) {
      jsonType = RestTypeFactory.JSON;
    } else if( "Varchar".equalsIgnoreCase( jt ) ) {
      jsonType = RestTypeFactory.VARCHAR;
    }
    Map<String, RestConfig.Column> columns = new LinkedHashMap<>();
    Map<String, Integer> lengths = new LinkedHashMap<>();
    for( JsonNode row : rows ) {
      collect( table, row, new ArrayList<>(), columns, lengths, jsonType );
    }
    for( RestConfig.Column c : columns.values() ) {
      if( c.getType() == null ) {
        c.setType( RestTypeFactory.VARCHAR );
      }
      if( c.getType() == RestTypeFactory.VARCHAR ) {
        c.setSize( varcharSize( lengths.get( c.getName() ) ) );
      }
      table.addColumn( c );
    }
  }

  private void collect( RestConfig.Table table, JsonNode node, List<String> path, Map<String, RestConfig.Column> columns,
                        Map<String, Integer> lengths, RestType jsonType )
  {
    for( Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> e = it.next();
      List<String> p = new ArrayList<>( path );
      p.add( e.getKey() );
      if( e.getValue().isObject() ) {
        collect( table, e.getValue(), p, columns, lengths, jsonType );
        continue;
      }
      String name = identifier( String.join( "_", p ) );
      RestConfig.Column c = columns.computeIfAbsent( name, n -> new RestConfig.Column( table, n, p.toArray( new String[0] ), null, 0 ) );
      c.setType( RestTypeFactory.INSTANCE.widen( c.getType(), RestTypeFactory.INSTANCE.typeOf( e.getValue(), jsonType ) ) );
      int length = e.getValue().isValueNode() ? e.getValue().asText().length() : e.getValue().toString().length();
      lengths.merge( name, length, Math::max );
    }
  }

  /**
   * The size of a VARCHAR column: DefaultVarcharSize as a factor of the longest value seen
   * ("1.5x") or as a number, within MinVarcharSize and MaxVarcharSize.
   */
  private int varcharSize( Integer longest )
  {
    String dflt = option( "DefaultVarcharSize", "1.5x" ).trim();
    int size = dflt.toLowerCase( Locale.ROOT ).endsWith( "x" )
        ? (int) Math.ceil( ( longest == null ? 0 : longest ) * Double.parseDouble( dflt.substring( 0, dflt.length() - 1 ) ) )
        : Integer.parseInt( dflt );
    int min = Integer.parseInt( option( "MinVarcharSize", "64" ) );
    int max = Integer.parseInt( option( "MaxVarcharSize", "4000" ) );
    return( Math.min( max, Math.max( min, size ) ) );
  }
}
