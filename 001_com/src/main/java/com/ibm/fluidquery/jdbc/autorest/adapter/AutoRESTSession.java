package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.AbstractRestSession;
import com.ibm.fluidquery.autorestpxrest.adapter.RestConfig;
import com.ibm.fluidquery.phoenix6_00_1342.api.PhoenixFactory;
import com.ibm.fluidquery.phoenix6_00_1342.api.io.SessionSource;
import com.ibm.fluidquery.phoenix6_00_1342.api.io.RowReader;
import com.ibm.fluidquery.phoenix6_00_1342.api.metadata.DatabaseInfo;
import com.ibm.fluidquery.phoenix6_00_1342.api.props.PhoenixProperties;
import com.ibm.fluidquery.phoenix6_00_1342.api.query.PhoenixQuery;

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
   * @param factory PhoenixFactory
   * @param source SessionSource
   * @param props PhoenixProperties
   * @param extendedProps PhoenixProperties
   * @param dbInfo DatabaseInfo
   */
  public AutoRESTSession( PhoenixFactory factory, 
                            SessionSource source, 
                            PhoenixProperties props, 
                            PhoenixProperties extendedProps, 
                            DatabaseInfo dbInfo )
  {
    super( factory, source, props, extendedProps, dbInfo );
  }

  //-----------------------------------------------------------------------
  //                            P R O T E C T E D
  //-----------------------------------------------------------------------
  /**
   * Method createReader.
   * @param query PhoenixQuery
   * @param config RestConfig
   * @return RowReader
   */
  @Override
  protected RowReader createReader( PhoenixQuery query, 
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
