package com.ibm.fluidquery.autorestpxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.Expression;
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
  private AbstractRestMetaData  metaData;
  private RestConfig            config;

  protected AbstractRestSession( DriverInfo factory, IoContext source, ParsedSettings props,
                                 ParsedSettings extendedProps, MetadataContext dbInfo )
  {
    super( factory, source, props, extendedProps, dbInfo );
    this.sessionProps = props;
    this.dbInfo       = dbInfo;
  }

  protected abstract RowSource createReader( Query query, RestConfig config );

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

  /**
   * The driver's catalog for this connection (the schema map's when there is one); its schema is
   * the configuration once loaded.
   */
  public AbstractRestMetaData getMetaData()
  {
    if( metaData == null ) {
      metaData = (AbstractRestMetaData) ( dbInfo != null && dbInfo.getMessageListener() != null
          ? dbInfo.getMessageListener() : getEnvironment().createMetadataListener( dbInfo, sessionProps ) );
    }
    return( metaData );
  }

  public RestConfig getConfig()
  {
    if( config == null ) {
      config = getMetaData().loadConfig( getConfigUri(), getSourceUrl() );
    }
    return( config );
  }

  /** The JSON answer of an endpoint, fetched with this connection's sign-in options. */
  public JsonNode get( RestUri uri )
  {
    return( new RestRequest( sessionProps ).get( uri ) );
  }

  /**
   * The reader applies a WHERE itself when the driver says so (supportsRemoteQuery) and the
   * condition holds nothing it cannot evaluate (functions, references).
   */
  @Override
  public boolean canPushDownFilter( Query query, Expression filter )
  {
    return( ( (RestAdapterFactory) getEnvironment() ).supportsRemoteQuery() && new RestFilter( filter ).canBuild( filter ) );
  }

  @Override
  public RowSource openQueryCursor( Query query, long modifiedSince, boolean skipWhere )
  {
    return( createReader( query, getConfig() ) );
  }
}
