package com.ibm.fluidquery.autorestpxrest.adapter;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The address of one REST endpoint: an http(s) URI, resolved against a base when it is relative.
 */
public class RestUri {

  private final URI uri;

  /**
   * @param base URI the address a relative text is resolved against; null for none
   * @param text String the endpoint address
   */
  public RestUri( URI base, String text ) throws URISyntaxException
  {
    URI parsed = new URI( text.trim() );
    uri = ( base == null ) ? parsed : base.resolve( parsed );
    if( uri.getScheme() == null || uri.getHost() == null ) {
      throw new URISyntaxException( text, "not an absolute http(s) address" );
    }
  }

  public URI toURI()
  {
    return( uri );
  }

  /**
   * The last path segment without its extension: the name a table sampled from it gets.
   */
  public String getResourceName()
  {
    String path = uri.getPath();
    while( path.endsWith( "/" ) ) {
      path = path.substring( 0, path.length() - 1 );
    }
    String name = path.substring( path.lastIndexOf( '/' ) + 1 );
    int dot = name.indexOf( '.' );
    return( dot > 0 ? name.substring( 0, dot ) : name.isEmpty() ? uri.getHost() : name );
  }

  @Override
  public String toString()
  {
    return( uri.toString() );
  }
}
