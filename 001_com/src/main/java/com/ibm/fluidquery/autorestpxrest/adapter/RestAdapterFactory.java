package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.RequestPool;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataListener;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

/**
 * The framework entry of a REST driver: its sessions, metadata and types come from the driver's
 * subclass.
 */
public abstract class RestAdapterFactory extends DriverInfo {

  protected RestAdapterFactory( String name )
  {
    super( name );
  }

  /** Whether the driver evaluates a query's WHERE itself (AbstractRestReader does). */
  public abstract boolean supportsRemoteQuery();

  /** REST requests are single GETs: there are no web-service sessions to pool. */
  @Override
  public RequestPool createRequestPool()
  {
    return( null );
  }

  @Override
  public abstract MetadataListener createMetadataListener( MetadataContext dbInfos, ParsedSettings props );
}
