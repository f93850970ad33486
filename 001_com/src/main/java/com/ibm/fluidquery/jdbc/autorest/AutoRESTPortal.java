package com.ibm.fluidquery.jdbc.autorest;

import com.ibm.fluidquery.sforcephoenix.portal.PortalServer;

/**
 * AutoREST Portal
 * <P>
 * Static - no discrete methods
 *<P>
 *@see com.ibm.fluidquery.sforcephoenix.portal.PortalServer
 *
 */
public class AutoRESTPortal {
  //-----------------------------------------------------------------------
  //                              S T A T I C
  //-----------------------------------------------------------------------

  /**
   * Method main.
   * @param args String[]
   */
  public static void main( String[] args )
  {
    // With no arguments it opens the portal window. With any arguments it takes the command-line
    // path instead.
    if( args.length == 0 ) {
      new PortalServer( new AutoRESTDriver(), false ).start();
    } else {
      AutoRESTDriver.main( args );
    }
  }
}
