package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.RestTypeFactory;
import com.ibm.fluidquery.autorestpxrest.adapter.RestAdapterFactory;
import com.ibm.fluidquery.phoenix6_00_1342.api.io.SessionSource;
import com.ibm.fluidquery.phoenix6_00_1342.api.metadata.PhoenixMetaData;
import com.ibm.fluidquery.phoenix6_00_1342.api.metadata.DatabaseInfo;
import com.ibm.fluidquery.phoenix6_00_1342.api.props.PhoenixProperties;
import com.ibm.fluidquery.phoenix6_00_1342.api.query.QueryExpressionVisitor;
import com.ibm.fluidquery.phoenix6_00_1342.api.type.TypeSystem;
import com.ibm.fluidquery.phoenix6_00_1342.api.PhoenixSession;
import com.ibm.fluidquery.phoenix6_00_1342.sql.PhoenixSQLException;

/**
 * AutoREST's Factory.
 * <P>
 * @see com.ibm.fluidquery.autorestpxrest.adapter.RestAdapterFactory
 * @see com.ibm.fluidquery.autorestpxrest.adapter.AbstractRestSession
 *
 */
public class AutoRESTFactory extends RestAdapterFactory {
  //-----------------------------------------------------------------------
  //                            C O N S T R U C T O R
  //-----------------------------------------------------------------------
  
  /**
   * Constructor AutoRESTFactory.
   */
  public AutoRESTFactory()
  {
    // This is the same name string the driver registers under.
    super( "AutoREST" );
  }
  
  //-----------------------------------------------------------------------
  //                            P U B L I C
  //-----------------------------------------------------------------------
  /**
   * Method createSession.
   * @param source SessionSource
   * @param props PhoenixProperties
   * @param extendedProps PhoenixProperties
   * @param dbInfos DatabaseInfo
   * @return PhoenixSession
   */
  @Override
  public PhoenixSession createSession( SessionSource source, 
                                      PhoenixProperties props, 
                                      PhoenixProperties extendedProps, 
                                      DatabaseInfo dbInfos )
  {
    // Builds a new session on every call, bound to this factory.
    return( new AutoRESTSession( this, source, props, extendedProps, dbInfos ) );
  }

  /**
   * Method createQueryExpressionVisitorClass.
   * @param session PhoenixSession
   * @return QueryExpressionVisitor
   */
  @Override
  public QueryExpressionVisitor createQueryExpressionVisitorClass( PhoenixSession session )
  {
    // Always throws. Callers must not obtain a query expression visitor from this factory.
    throw new UnsupportedOperationException( "AutoRESTFactory.createQueryExpressionVisitorClass(PhoenixSession)" );  
  }

  /**
   * Method createMetaData.
   * @param dbInfos DatabaseInfo
   * @param props PhoenixProperties
   * @return PhoenixMetaData
   */
  @Override
  public PhoenixMetaData createMetaData( DatabaseInfo dbInfos, 
                                                    PhoenixProperties props )
  {
    // Builds a new metadata object on every call.
    return( new AutoRESTMetaData( dbInfos, this, props ) );
  }

  /**
   * Method supportsRemoteQuery.
   * @return boolean
   */
  @Override
  public boolean supportsRemoteQuery()
  { 
    return( true );
  }

  /**
   * Method getVersion.
   * @return String
   */
  @Override
  public String getVersion()
  {
    // Agrees with AutoRESTMetaData, whose major version is 1 and whose version string falls back
    // to "1".
    return( "1" );
  }

  /**
   * Method getTypeFactory.
   * @return RestTypeFactory
   */
  public RestTypeFactory getTypeFactory()
  {
    return( RestTypeFactory.INSTANCE );
  }

  /**
   * Method getTypeSystem.
   * @return TypeSystem
   */
  @Override
  public TypeSystem getTypeSystem()
  {
    // Returns the same RestTypeFactory singleton as getTypeFactory, so both views of the types
    // always agree.
    return( getTypeFactory() );
  }

  /**
   * Method openSession.
   * @param source SessionSource
   * @param props PhoenixProperties
   * @param extendedProps PhoenixProperties
   * @param dbInfos DatabaseInfo
   * @return DataSession
   * @throws PhoenixSQLException
   */
  @Override
  public com.ibm.fluidquery.phoenix6_00_1342.api.io.DataSession openSession( SessionSource source, 
                                                           PhoenixProperties props,   
                                                           PhoenixProperties extendedProps, 
                                                           DatabaseInfo dbInfos )
                                                           throws PhoenixSQLException
  {
    // Delegates to createSession, so overriding createSession changes what openSession returns as
    // well.
    return( createSession( source, props, extendedProps, dbInfos ) );
  }
}
