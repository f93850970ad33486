package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.AbstractRestSession;
import com.ibm.fluidquery.autorestpxrest.adapter.RestConfig;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * AutoREST's AbstractSession implementatioon.
 */
public class AutoRESTSession extends AbstractRestSession {
  //-----------------------------------------------------------------------
  //                            C O N S T R U C T O R
  //-----------------------------------------------------------------------
  /**
   * Constructor AutoRESTSession.
   * @param factory DriverInfo
   * @param source IoContext
   * @param props ParsedSettings
   * @param extendedProps ParsedSettings
   * @param dbInfo MetadataContext
   */
  public AutoRESTSession( DriverInfo factory, 
                            IoContext source, 
                            ParsedSettings props, 
                            ParsedSettings extendedProps, 
                            MetadataContext dbInfo )
  {
    super( factory, source, props, extendedProps, dbInfo );
  }

  //-----------------------------------------------------------------------
  //                            P R O T E C T E D
  //-----------------------------------------------------------------------
  /**
   * Method createReader.
   * @param query Query
   * @param config RestConfig
   * @return RowSource
   */
  @Override
  protected RowSource createReader( Query query, 
                                  RestConfig config )
  {
    // Each query gets its own new reader, built from this session and the given config.
    return( new AutoRESTReader( query, this, config ) );
  }

  /**
   * Method getSourceUrl.
   * @return URL
   */
  @Override
  protected URL getSourceUrl()
  {
    // Always null. This session supplies no source URL of its own.
    return( null );
  }

  /**
   * Method getConfigUri.
   * @return URI
   */
  @Override
  public URI getConfigUri()
  {
    // An explicit Config property always wins.
    URI configUri = getSessionProperties().getUri( AutoRESTConfigTemplate.CONFIG_KEY );
    if( configUri == null ) {
      // Outside user mode a missing Config property leaves the result null.
      if( isUserMode() ) {
        try {
          // fall back to the default user configuration
          configUri = new URI( "USER.rest" );  
        } catch ( URISyntaxException ignore ) {}
      }
    }

    // "USER.rest" parses as a valid relative URI, so the empty catch is not reached. If it were,
    // the result would stay null.
    return( configUri );
  }
}
