package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.RestConfigLoader;
import com.ibm.fluidquery.autorestpxrest.adapter.AbstractRestMetaData;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

/**
 * AutoREST specific meta-data
 */
public class AutoRESTMetaData extends AbstractRestMetaData {
  //-----------------------------------------------------------------------
  //                              S T A T I C
  //-----------------------------------------------------------------------

  public static final String METADATA_NAME = "AUTOREST";
  
  //-----------------------------------------------------------------------
  //                            C O N S T R U C T O R
  //-----------------------------------------------------------------------
  /**
   * Constructor AutoRESTMetaData.
   * @param dbInfo MetadataContext
   * @param fact DriverInfo
   * @param props ParsedSettings
   */
  public AutoRESTMetaData( MetadataContext dbInfo, 
                             DriverInfo fact, 
                             ParsedSettings props )
  {
    super( dbInfo, fact, props );
  }

  //-----------------------------------------------------------------------
  //                            P U B L I C
  //-----------------------------------------------------------------------
  
  /**
   * Method getMajorVersion.
   * @return int
   */
  @Override
  public int getMajorVersion()
  {
    return( 1 );
  }

  /**
   * Method getVersionString.
   * @return String
   */
  @Override
  public String getVersionString()
  {
    // The inherited version field may be null. In that case "1" is reported, matching
    // getMajorVersion.
    return( version == null ? "1" : version );
  }

  //-----------------------------------------------------------------------
  //                            P R O T E C T E D
  //-----------------------------------------------------------------------
  
  /**
   * Method getName.
   * @return String
   */
  @Override
  protected String getName()
  {
    // This name is upper case and is a different string from the "AutoREST" used by the driver and
    // factory.
    return( METADATA_NAME );
  }
    
  /**
   * Method createConfigLoader.
   * @return RestConfigLoader
   */
  @Override
  protected RestConfigLoader createConfigLoader()
  {
    // Each call builds a new loader bound to this metadata object.
    return( new AutoRESTConfigLoader( this ) );
  }
}
