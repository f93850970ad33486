package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataListener;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableReference;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;

/**
 * The catalog of an organization: one schema (SFORCE) with a table per queryable sObject,
 * described through a connection, and the relationships between them. It also holds the names
 * the schema map gives objects and fields, and the results of DDL statements that changed it.
 */
class MessageListener extends MetadataListener
{
    private final Map<String, String> mappedNames = new HashMap<String, String>();

    private final List<HashMap<String, Integer>> results = new ArrayList<HashMap<String, Integer>>();

    private final SforceSchema schema;

    private volatile String apiUsage;

    MessageListener(MetadataContext parent, DriverInfo driver, ParsedSettings settings)
    {
        super(parent, driver, settings);
        schema = new SforceSchema(this);
        schema.setName("SFORCE");
        addSchema(schema);
    }

    /** The column type of a describe field. */
    static SforceColumnType toColumnType(Field f)
    {
        FieldType type = f.getType();
        return SforceColumnTypes.INSTANCE.lookup(type == null ? null : type.value());
    }

    /**
     * Describes the queryable objects through the connection and replaces the tables with them,
     * then links each reference field to the table it references.
     */
    void loadTables(SfSession connection)
    {
        List<DescribeSObjectResult> described = connection.describeQueryableObjects(new HashSet<String>());
        schema.loadTables(described);
        linkReferences();
    }

    @Override
    public void load(com.ibm.fluidquery.sforcephoenix.api.Connection2 connection)
    {
        loadTables((SfSession) connection);
    }

    private void linkReferences()
    {
        for (int t = 0; t < schema.getTableCount(); t++)
        {
            TableMetadata table = schema.getTableMetadata(t);
            for (int c = 0; c < table.getColumnCount(); c++)
            {
                FieldMetadata f = table.getColumn(c);
                if (!(f instanceof ColumnMetadata))
                    continue;
                ColumnMetadata col = (ColumnMetadata) f;
                TableMetadata target = col.getReferenceTo() == null ? null : schema.findTableMetadata(col.getReferenceTo());
                if (target == null || col.getRelationshipName() == null)
                    continue;
                TableReference ref = table.addReference(c);
                ref.setName(col.getRelationshipName());
                ref.setReferencedTable(target);
                ((SforceReference) ref).setSforceName(col.getRelationshipName());
            }
        }
    }

    /** Keeps the API usage the server last reported (api-usage=used/limit). */
    void setApiUsage(String usage)
    {
        this.apiUsage = usage;
    }

    String getApiUsage()
    {
        return apiUsage;
    }

    /** Whether time literals are read in the local time zone (TimeLiteralDefaultTimezone=Local). */
    boolean isLocalTimezone()
    {
        return "Local".equals(settings.getString("TimeLiteralDefaultTimezone"));
    }

    /** Gives the object or field of the data source a name in the schema map. */
    void putMappedName(String name, String mappedName)
    {
        mappedNames.put(name, mappedName);
    }

    boolean hasMappedName(String name)
    {
        return mappedNames.containsKey(name);
    }

    String getMappedName(String name)
    {
        return mappedNames.get(name);
    }

    /** Keeps the results (object name to the number of changes) of a DDL statement. */
    void addResults(HashMap<String, Integer> map)
    {
        results.add(map);
    }

    /**
     * Forgets the tables named in the map (objects changed by DDL), so that they are described
     * again when next used.
     */
    void refreshTables(HashMap<String, Integer> map)
    {
        for (String name : map.keySet())
        {
            TableMetadata t = schema.findTableMetadata(name);
            if (t != null)
                t.setLoaded(false);
        }
    }

    /** The precision of the column type of the id (0 for an unknown id). */
    int getPrecision(int typeId)
    {
        SforceColumnType t = SforceColumnTypes.INSTANCE.getColumn(typeId);
        return t == null ? 0 : t.getPrecision();
    }

    /** The largest scale of the column type of the id, or null where scale does not apply. */
    Integer getScale(Integer typeId)
    {
        SforceColumnType t = SforceColumnTypes.INSTANCE.getColumn(typeId.intValue());
        return t == null ? null : t.getMaxScale();
    }

    /** 1 when values of the column type of the id may be null, else 0. */
    Integer getNullability(int typeId)
    {
        SforceColumnType t = SforceColumnTypes.INSTANCE.getColumn(typeId);
        return Integer.valueOf(t == null || t.isNullable() ? 1 : 0);
    }
}
