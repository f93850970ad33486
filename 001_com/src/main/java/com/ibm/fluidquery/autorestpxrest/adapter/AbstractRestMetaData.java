package com.ibm.fluidquery.autorestpxrest.adapter;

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
   * The tables of the configuration at configUri (null for none), relative endpoints resolved
   * against base (null for none).
   */
  public RestConfig loadConfig( URI configUri, URL base )
  {
    try {
      return( createConfigLoader().load( configUri, base == null ? null : base.toURI() ) );
    } catch( URISyntaxException e ) {
      throw new IllegalArgumentException( e );
    }
  }
}
