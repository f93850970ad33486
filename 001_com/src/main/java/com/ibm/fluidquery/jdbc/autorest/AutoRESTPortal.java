package com.ibm.fluidquery.jdbc.autorest;

import com.ibm.fluidquery.phoenix6_00_1342.portal.PhoenixPortal;

/**
 * AutoREST Portal
 * <P>
 * Static - no discrete methods
 *<P>
 *@see com.ibm.fluidquery.phoenix6_00_1342.portal.PhoenixPortal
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
      new PhoenixPortal( new AutoRESTDriver(), false ).show();
    } else {
      AutoRESTDriver.main( args );
    }
  }
}
