package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.RestConfigLoader;

/**
 * AutoREST's configuration loader: reads the options of the connection, and finds a relative
 * configuration such as the default USER.rest beside this class when the working folder has none.
 */
public class AutoRESTConfigLoader extends RestConfigLoader {

  AutoRESTConfigLoader( AutoRESTMetaData metaData )
  {
    super( metaData, metaData.getSettings() );
  }
}
