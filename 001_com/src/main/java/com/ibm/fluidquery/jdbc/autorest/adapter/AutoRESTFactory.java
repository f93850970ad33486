package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.RestTypeFactory;
import com.ibm.fluidquery.autorestpxrest.adapter.RestAdapterFactory;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataListener;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.ExpressionVisitor;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeSystem;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.sql.SqlException;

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
   * @param source IoContext
   * @param props ParsedSettings
   * @param extendedProps ParsedSettings
   * @param dbInfos MetadataContext
   * @return Connection2
   */
  @Override
  public Connection2 createSession( IoContext source, 
                                      ParsedSettings props, 
                                      ParsedSettings extendedProps, 
                                      MetadataContext dbInfos )
  {
    // Builds a new session on every call, bound to this factory.
    return( new AutoRESTSession( this, source, props, extendedProps, dbInfos ) );
  }

  /**
   * Method createExpressionVisitor.
   * @param session Connection2
   * @return ExpressionVisitor
   */
  @Override
  public ExpressionVisitor createExpressionVisitor( Connection2 session )
  {
    // Always throws. Callers must not obtain a query expression visitor from this factory.
    throw new UnsupportedOperationException( "AutoRESTFactory.createExpressionVisitor(Connection2)" );  
  }

  /**
   * Method createMetadataListener.
   * @param dbInfos MetadataContext
   * @param props ParsedSettings
   * @return MetadataListener
   */
  @Override
  public MetadataListener createMetadataListener( MetadataContext dbInfos, 
                                                    ParsedSettings props )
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
   * Method createIoSession.
   * @param source IoContext
   * @param props ParsedSettings
   * @param extendedProps ParsedSettings
   * @param dbInfos MetadataContext
   * @return IoSession
   * @throws SqlException
   */
  @Override
  public com.ibm.fluidquery.sforcephoenix.api.io.IoSession createIoSession( IoContext source, 
                                                           ParsedSettings props,   
                                                           ParsedSettings extendedProps, 
                                                           MetadataContext dbInfos )
                                                           throws SqlException
  {
    // Delegates to createSession, so overriding createSession changes what openSession returns as
    // well.
    return( createSession( source, props, extendedProps, dbInfos ) );
  }
}
