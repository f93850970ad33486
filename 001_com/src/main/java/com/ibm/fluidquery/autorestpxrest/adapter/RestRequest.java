/*
 * Sends one HTTP GET to a REST address and returns the body parsed as a Jackson tree. get reads
 * the connection options and adds credentials either to the query string or as a header. It
 * applies WSTimeout both to connecting and to the whole request, and it follows redirects.
 * Transport failures, non-2xx statuses and bodies that cannot be parsed become driver errors.
 * parse can also be used on its own for JSON text from another source.
 */
package com.ibm.fluidquery.autorestpxrest.adapter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fluidquery.autorestpxrest.PxRestLocalMessages;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/**
 * One GET of a REST endpoint that answers JSON, signed in as the connection's
 * AuthenticationMethod says (None, Basic, BearerToken, HTTPHeader, URLParameter).
 */
public class RestRequest {

  /**
   * One shared mapper serves every request and every parse call.
   */
  static final ObjectMapper JSON = new ObjectMapper();

  private final ParsedSettings props;

  public RestRequest( ParsedSettings props )
  {
    this.props = props;
  }

  /**
   * Without settings, every option reads as null.
   */
  private String option( String name )
  {
    return( props == null ? null : props.getString( name ) );
  }

  /**
   * The JSON answer of the endpoint; a failed request, an HTTP error status or an answer that is
   * no JSON is a driver error naming the address.
   */
  public JsonNode get( RestUri address )
  {
    URI uri = address.toURI();
    String method = option( "AuthenticationMethod" );
    String token  = option( "SecurityToken" );
    if( "URLParameter".equalsIgnoreCase( method ) ) {
      // Example: AuthParam key and token a b give key=a+b, appended with & when the address
      // already has a query, else with ?.
      String param = option( "AuthParam" ) + "=" + URLEncoder.encode( String.valueOf( token ), StandardCharsets.UTF_8 );
      uri = URI.create( uri + ( uri.getRawQuery() == null ? "?" : "&" ) + param );
    }
    Integer timeout = ( props == null ) ? null : props.getInteger( "WSTimeout" );
    // A missing or zero WSTimeout means 120 seconds.
    int seconds = ( timeout == null || timeout == 0 ) ? 120 : timeout;
    HttpRequest.Builder request = HttpRequest.newBuilder( uri ).GET()
        .timeout( Duration.ofSeconds( seconds ) ).header( "Accept", "application/json" );
    if( "Basic".equalsIgnoreCase( method ) ) {
      // Basic sends User:Password encoded as UTF-8 and then Base64.
      String userPass = option( "User" ) + ":" + option( "Password" );
      request.header( "Authorization", "Basic " + Base64.getEncoder().encodeToString( userPass.getBytes( StandardCharsets.UTF_8 ) ) );
    } else if( "BearerToken".equalsIgnoreCase( method ) ) {
      request.header( "Authorization", "Bearer " + token );
    } else if( "HTTPHeader".equalsIgnoreCase( method ) ) {
      request.header( option( "AuthHeader" ), String.valueOf( token ) );
    }
    HttpResponse<String> response;
    try {
      HttpClient client = HttpClient.newBuilder().connectTimeout( Duration.ofSeconds( seconds ) )
          .followRedirects( HttpClient.Redirect.NORMAL ).build();
      response = client.send( request.build(), HttpResponse.BodyHandlers.ofString( StandardCharsets.UTF_8 ) );
    } catch( IOException | IllegalArgumentException e ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.REQUEST_FAILED, address, e.toString() );
    } catch( InterruptedException e ) {
      // Restores the interrupt flag before reporting the failure, so callers can still see the
      // interruption.
      Thread.currentThread().interrupt();
      throw PxRestLocalMessages.create( PxRestLocalMessages.REQUEST_FAILED, address, e.toString() );
    }
    // Any 2xx status passes, for example 204; a 404 or 500 is an error.
    if( response.statusCode() / 100 != 2 ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.HTTP_STATUS, address, response.statusCode() );
    }
    return( parse( response.body(), address.toString() ) );
  }

  static JsonNode parse( String text, String source )
  {
    try {
      return( JSON.readTree( text ) );
    } catch( JsonProcessingException e ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.NOT_JSON, source, e.getOriginalMessage() );
    }
  }
}
