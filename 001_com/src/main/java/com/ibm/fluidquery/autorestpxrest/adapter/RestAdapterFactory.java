package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.RequestPool;
import com.ibm.fluidquery.sforcephoenix.api.Session;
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

  /**
   * REST requests are single GETs that sign in each time, so the pooled sessions keep no state
   * and do nothing on attach and detach.
   */
  @Override
  public RequestPool createRequestPool()
  {
    return( new RequestPool() {
      @Override
      protected Session createSession( Connection2 conn )
      {
        return( new Session( conn ) {
          @Override
          public void onAttach( Connection2 c )
          {
          }

          @Override
          public void onDetach( Connection2 c )
          {
          }
        } );
      }

      @Override
      protected void closeSession( Connection2 conn )
      {
      }
    } );
  }

  @Override
  public abstract MetadataListener createMetadataListener( MetadataContext dbInfos, ParsedSettings props );
}
