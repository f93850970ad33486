/*
 * Builds the single schema named SFORCE from a list of describe results, turning each result into
 * a loaded SObjectTable and recording a named source entry per object. Both table factories
 * produce SObjectTable, so tables created while loading cached metadata have the same type.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.CatalogMetadata;
import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.sforce.soap.partner.DescribeSObjectResult;

import java.util.ArrayList;
import java.util.List;

public class SforceSchema extends com.ibm.fluidquery.sforcephoenix.api.SchemaMetadata
{
    SforceSchema(CatalogMetadata owner_)
    {
        super(owner_);
    }

    @Override
    public TableMetadata newTable()
    {
        return new SObjectTable(this);
    }
    
    void loadTables(List<DescribeSObjectResult> entries)
    {    
        setName("SFORCE");
        int itotal = entries.size();
        ArrayList<TableMetadata> tables = new ArrayList<TableMetadata>(itotal);
        // Each object is also a source of the schema, which the report listing looks up by name.
        ArrayList<com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable> sources = new ArrayList<>(itotal);
        for(int i = 0; i < itotal; i++)
        {
            DescribeSObjectResult entry = entries.get(i);
            SObjectTable table = new SObjectTable(this);
            table.loadDescribe(entry);
            tables.add(table);
            // One entry is added per iteration, so get(i) is the entry just added and lines up
            // with the table at the same index.
            sources.add(new com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable());
            sources.get(i).setName(entry.getName());
        }
        setTables(tables);
        // These name-only entries are stored as the schema's procedures.
        setProcedures(sources);
    }
    
    @Override
    public TableSource newTableSource()
    {
        return newTable();
    }
}
