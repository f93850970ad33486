package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.io.TableAccessor;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableMetadata;

/**
 * Access to the rows of an sObject table, which are read and written through the session.
 */
class SforceTableAccessor extends TableAccessor
{
    SforceTableAccessor(TableMetadata table)
    {
        super(table);
    }
}
