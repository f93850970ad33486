/*
 * Holds the metadata of one object in the schema, filled either from a describe result or from
 * cached XML. loadDescribe copies the object's flags, label, custom, key-prefix and retrievable
 * values, builds one column per typed field, then marks the table loaded. readXml and writeXml
 * carry the custom, retrievable and key-prefix values as namespaced attributes, so a cached copy
 * keeps them. The column factories pick a column type from a type name.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldContainer;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableReference;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

class SObjectTable extends com.ibm.fluidquery.sforcephoenix.api.TableMetadata
{
    static String footprint = "$Revision$";
    
    private boolean isCustom;
    private String keyPrefix;
    /**
     * Also the default that readXml uses when the canRetrieve attribute is absent, matching
     * writeXml, which writes that attribute only when it is false.
     */
    private boolean retrievable = true; //defaults to true
    
    SObjectTable(SforceSchema sschema)
    {
        super(sschema);
        // Tables start cacheable; loadDescribe then turns caching off only for the object named
        // User.
        setCacheable(true);
    }
    
    void loadDescribe(DescribeSObjectResult dto)
    {      
        setName(dto.getName());
        setQueryable(dto.isQueryable());
        setCreateable(dto.isCreateable());
        setUpdateable(dto.isUpdateable());
        setDeletable(dto.isDeletable());
        setCacheable(!name.equals("User"));
        label = dto.getLabel();
        isCustom = dto.isCustom();
        keyPrefix = dto.getKeyPrefix();
        retrievable = dto.isRetrieveable();
        
        List<Field> fields = dto.getFields();
        int itotal = fields.size();
        ArrayList<ColumnMetadata> columns = 
            new ArrayList<ColumnMetadata>(itotal);
        for(int i = 0; i < itotal; i++)
        {
            Field f = fields.get(i);
            // Fields without a type are left out entirely, so the column list can be shorter than
            // the describe's field list.
            if (f.getType() == null)
                continue;
            SforceColumnType type = 
                MessageListener.toColumnType(f);
            ColumnMetadata field = new ColumnMetadata(this, type);
            // Needs the catalog to be a MessageListener; the cast fails otherwise.
            field.loadField((MessageListener)getCatalog(), f, dto);
            columns.add(field);
        }
        setColumns(columns);
        setLoaded(true); 
    }       

    @Override
    public FieldContext newColumn(FieldContainer owner, String name)
    {
        // The column type is chosen from the name passed in, through the shared type lookup.
        SforceColumnType type = SforceColumnTypes.INSTANCE.lookup(name);
        return new ColumnMetadata(owner, type);
    }

    @Override
    protected TableReference createReference(int ordinal)
    {
        return new SforceReference(this, ordinal);
    }

    @Override
    protected void readXml(XMLStreamReader reader) throws XMLStreamException
    {
        // Absent attributes fall back to false for custom and true for canRetrieve, the same
        // values writeXml omits, so a round trip keeps them; keyPrefix stays null when absent.
        isCustom = readBooleanAttribute(reader, "http://datadirect.com/cloud/native/sforce", "custom", false);        
        keyPrefix = reader.getAttributeValue("http://datadirect.com/cloud/native/sforce", "keyPrefix");
        retrievable = readBooleanAttribute(reader, "http://datadirect.com/cloud/native/sforce", "canRetrieve", true);        
        super.readXml(reader);
    }

    @Override
    protected void writeXml(XMLStreamWriter writer) throws XMLStreamException
    {
        if (isCustom)
            writer.writeAttribute("sf", "http://datadirect.com/cloud/native/sforce", "custom", "true");
        if (!retrievable)
            writer.writeAttribute("sf", "http://datadirect.com/cloud/native/sforce", "canRetrieve", "false");
        if (keyPrefix != null)
            writer.writeAttribute("sf", "http://datadirect.com/cloud/native/sforce", "keyPrefix", keyPrefix);
    }

    boolean isCustom()
    {
        return isCustom;
    }

    String getKeyPrefix()
    {
        return keyPrefix;
    }
    
    boolean isRetrievable()
    {
        return retrievable;
    }
    
    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public FieldMetadata newField(FieldContainer owner, String name)
    {
        return newColumn(owner, name);
    }
}
