/*
 * Names a group of source tables and assigns the given column definitions to it.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

class SchemaGroup extends com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable
{
    SchemaGroup(String name, ColumnDef[] coldefs)
    {
        setName(name);
        setColumnDefinitions(coldefs);
    }
}
