/*
 * Salesforce connection that reports its connection and product names, declares native bulk load
 * support and supplies the matching bulk load object. It also resolves column names by position
 * through the shared column type list.
 */
package com.ibm.fluidquery.jdbc.sforce;

import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;
import com.ibm.fluidquery.jdbc.sforce.adapter.SforceColumnTypes;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixImplConnection;

import java.sql.SQLException;

/**
 * Salesforce specific connection implementation.
 */
public class SForceImplConnection extends PhoenixImplConnection
{
	public static final String NAME = "SForce";
     public static final String PRODUCT_NAME = "Salesforce";

      @Override
      public String getName()
      {
             return NAME;
     }

        
      @Override
      public String getProductName()
      {
             return PRODUCT_NAME;
     }

	
	@Override
	public boolean supportsNativeBulkLoad()
	{
		return true;
	}
	
	@Override
	public DDBulkLoad createBulkLoadObject() throws SQLException
	{
		// Each call creates a new bulk loader over the connection field inherited from the parent
		// class.
		return new SforceBulkLoad(this.connection);
	}

		
	@Override
	public String getColumnName(int columnInList)
	{
		return SforceColumnTypes.INSTANCE.getColumn(columnInList).getName();
	}
}
