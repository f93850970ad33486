package com.ibm.fluidquery.jdbc.autorest;

import com.ibm.fluidquery.autorestpxrest.PxRestLocalMessages;

/**
 * AutoREST's LocalMessages for I18N
 */
public class AutoRESTLocalMessages extends PxRestLocalMessages {
  //-----------------------------------------------------------------------
  //                              S T A T I C
  //-----------------------------------------------------------------------

  public static final int MESSAGE_BASE_CODE = 10800;
}
