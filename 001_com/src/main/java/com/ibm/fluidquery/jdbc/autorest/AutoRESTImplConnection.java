package com.ibm.fluidquery.jdbc.autorest;

import com.ibm.fluidquery.autorestpxrest.adapter.RestTypeFactory;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixImplConnection;

/**
 * AutoREST subclass of default PhoenixConnection.
 */
public class AutoRESTImplConnection extends PhoenixImplConnection {
  //-----------------------------------------------------------------------
  //                            P U B L I C
  //-----------------------------------------------------------------------
  /**
   * Method getProductName.
   * @return String
   */
  @Override
  public String getProductName()
  {
    return "AutoREST";
  }

  /**
   * Method getTypeName.
   * @param typeID int
   * @return String
   */
  @Override
  public String getTypeName( int typeID )
  {
    return ( RestTypeFactory.INSTANCE.getType( typeID ).getName() );
  }

  /**
   * Method resolveUserName.
   * @param userID String
   * @return String
   */
  @Override
  public String resolveUserName( String userID )
  {
    // A null or empty ID becomes "USER", so the result is never empty.
    if( (userID == null) || userID.isEmpty() ) {
      userID = "USER";
    }
    
    // The server name is appended only when it is set and non-empty. For example, "u1" with
    // servername "srv" gives "u1_srv", and a null ID with no server name gives just "USER".
    String serverName = connectionProperties.get( "servername" );
    if( (serverName != null) && !serverName.isEmpty() ) {
      userID += "_";
      userID += serverName;
    }

    return( userID );
  }
}
