package com.ibm.fluidquery.autorestpxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.RowReader;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;

import java.net.URI;
import java.net.URL;

/**
 * A connection of a REST driver. Its configuration (the tables and their endpoints) is loaded on
 * first use through the driver's metadata loader; each query gets a reader of the driver's.
 */
public abstract class AbstractRestSession extends Connection2 {

  private final ParsedSettings  sessionProps;
  private final MetadataContext dbInfo;
  private RestConfig            config;

  protected AbstractRestSession( DriverInfo factory, IoContext source, ParsedSettings props,
                                 ParsedSettings extendedProps, MetadataContext dbInfo )
  {
    super( factory, source, props, extendedProps, dbInfo );
    this.sessionProps = props;
    this.dbInfo       = dbInfo;
  }

  protected abstract RowReader createReader( Query query, RestConfig config );

  /** The address relative endpoints of the configuration are resolved against; null for none. */
  protected abstract URL getSourceUrl();

  /** The configuration's address; null for none. */
  public abstract URI getConfigUri();

  public ParsedSettings getSessionProperties()
  {
    return( sessionProps );
  }

  /**
   * Whether the tables come from the user's configuration, that is no Sample is given.
   */
  public boolean isUserMode()
  {
    return( sessionProps.getString( "Sample" ) == null );
  }

  public RestConfig getConfig()
  {
    if( config == null ) {
      AbstractRestMetaData metaData = (AbstractRestMetaData) ( (RestAdapterFactory) getEnvironment() ).createMetadataListener( dbInfo, sessionProps );
      config = metaData.loadConfig( getConfigUri(), getSourceUrl() );
    }
    return( config );
  }

  /** The JSON answer of an endpoint, fetched with this connection's sign-in options. */
  public JsonNode get( RestUri uri )
  {
    return( new RestRequest( sessionProps ).get( uri ) );
  }

  public RowReader openQueryCursor( Query query, long modifiedSince, boolean skipWhere )
  {
    return( createReader( query, getConfig() ) );
  }
}
