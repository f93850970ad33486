package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.AbstractRestReader;
import com.ibm.fluidquery.autorestpxrest.adapter.AbstractRestSession;
import com.ibm.fluidquery.autorestpxrest.adapter.RestConfig;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;

/**
 * AutoREST's RowReader implementatioon
 */
public class AutoRESTReader extends AbstractRestReader {
  //-----------------------------------------------------------------------
  //                            C O N S T R U C T O R
  //-----------------------------------------------------------------------

  /**
   * Constructor AutoRESTReader.
   * @param query Query
   * @param session AbstractRestSession
   * @param config RestConfig
   */
  AutoRESTReader( Query query,
                      AbstractRestSession session,
                      RestConfig config )
  {
    // The constructor is package-private, so only classes in this package, such as
    // AutoRESTSession, create readers. All reading behaviour comes from AbstractRestReader.
    super( query, session, config );
  }
}
