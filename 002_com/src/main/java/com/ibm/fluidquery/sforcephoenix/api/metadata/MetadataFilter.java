package com.ibm.fluidquery.sforcephoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.CatalogMetadata;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

/**
 * The filter of a schema map: which schemas, tables, columns and keys of the catalog it keeps,
 * the names they get there (valid SQL identifiers), and the relationships between the tables.
 * Drivers refine it; the defaults keep everything under its own name.
 */
public class MetadataFilter extends CacheFilter
{
    protected final DriverInfo driverInfo;

    /** The catalog being mapped. */
    protected CatalogMetadata catalog;

    /** The model being built. */
    protected TargetModel targetModel = new TargetModel();

    /** The driver's settings of the connection the map is built through. */
    protected ParsedSettings vendorInfo;

    public MetadataFilter(DriverInfo driverInfo)
    {
        this.driverInfo = driverInfo;
    }

    /** Prepares the filter for the connection; vendorInfo and catalog are set before. */
    public void initialize(Connection2 sourceSchema)
    {
    }

    /** Builds the model: the names of the tables kept, then their relationships. */
    public TargetModel build(Connection2 sourceSchema, ArrayList<Relationship> relationships)
    {
        this.vendorInfo = sourceSchema.getSettings();
        this.catalog = sourceSchema.getCatalog();
        initialize(sourceSchema);
        for (int s = 0; catalog != null && s < catalog.getSchemaCount(); s++)
        {
            Schema schema = catalog.getSchema(s);
            if (shouldSkipSchema(schema))
                continue;
            for (int t = 0; t < schema.getTableCount(); t++)
            {
                TableSource table = schema.getTable(t).getSource();
                if (!shouldSkipTable(table))
                    targetModel.putTable(table, toValidIdentifier(toExternalTableName(table)));
            }
        }
        addRelationships(targetModel, relationships);
        return targetModel;
    }

    protected boolean shouldSkipSchema(Schema schema)
    {
        return false;
    }

    protected boolean shouldSkipTable(TableSource table)
    {
        return false;
    }

    protected boolean shouldSkipColumn(FieldMetadata column)
    {
        return false;
    }

    /** A key the model cannot follow is left out. */
    protected boolean shouldSkipForeignKey(ForeignKey key)
    {
        return !key.isNavigable();
    }

    protected String toExternalTableName(TableSource table)
    {
        return table.getName();
    }

    protected String toExternalColumnName(FieldMetadata column)
    {
        return toDefaultColumnName(column.getName());
    }

    /** The name a column gets when the driver gives it none of its own. */
    protected String toDefaultColumnName(String name)
    {
        return toValidIdentifier(name);
    }

    /** The name with each character that cannot stand in an SQL identifier replaced by '_'. */
    protected String toValidIdentifier(String name)
    {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0)))
            sb.insert(0, '_');
        return sb.toString();
    }

    /** The name the map gives a system column of every table, or null. */
    protected String getSystemColumnName(FieldMetadata column)
    {
        return null;
    }

    /** The tables of the data source the model is built from. */
    protected List<SourceTable> getSources(TargetModel model)
    {
        return new ArrayList<SourceTable>();
    }

    /** Adds the relationships between the tables of the model. */
    protected void addRelationships(TargetModel owner, ArrayList<Relationship> relationships)
    {
    }
}
