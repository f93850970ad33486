package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataListener;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The metadata of a REST driver: its name and version, and the loader of the configuration that
 * tells its tables.
 */
public abstract class AbstractRestMetaData extends MetadataListener {

  /** The version of the data source; null when it reports none. */
  protected String version;

  protected AbstractRestMetaData( MetadataContext dbInfo, DriverInfo fact, ParsedSettings props )
  {
    super( dbInfo, fact, props );
  }

  public abstract int getMajorVersion();

  public abstract String getVersionString();

  protected abstract String getName();

  protected abstract RestConfigLoader createConfigLoader();

  /**
   * Reads the catalog through a connection of the driver: its configuration's tables.
   */
  public void load( Connection2 connection )
  {
    ( (AbstractRestSession) connection ).getConfig();
  }

  /**
   * The tables of the configuration at configUri (null for none), relative endpoints resolved
   * against base (null for none); they become the schema of this catalog named getName().
   */
  public RestConfig loadConfig( URI configUri, URL base )
  {
    RestConfig config;
    try {
      config = createConfigLoader().load( configUri, base == null ? null : base.toURI() );
    } catch( URISyntaxException e ) {
      throw new IllegalArgumentException( e );
    }
    config.setName( getName() );
    addSchema( config );
    return( config );
  }
}
