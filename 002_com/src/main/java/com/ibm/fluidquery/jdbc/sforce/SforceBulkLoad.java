package com.ibm.fluidquery.jdbc.sforce;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseBulkLoad;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;

/**
 * The bulk-load extension of a Salesforce connection (DDBulkLoad): the framework's bulk load over
 * the connection, whose writes the driver sends through the Bulk API when EnableBulkLoad is set.
 */
public class SforceBulkLoad extends BaseBulkLoad
{
    public SforceBulkLoad(BaseConnection connection)
    {
        super(connection);
    }
}
