/*
 * Decides which Salesforce objects and fields become visible tables and columns, and what external
 * names they get. initialize must run first: it reads the datastore type, the audit-column setting
 * and the custom-suffix mode that the skip and naming methods use. Table and column names may lose
 * their custom suffix unless that would clash with another name, and system fields get fixed
 * names. addRelationships walks the catalog and, for each kept foreign key whose target reference
 * exists, adds a relationship when either side is navigable.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.io.DatastoreType;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Relationship;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Schema;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableReference;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TargetModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SforceCacheFilter extends com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataFilter
{
    private static String footprint = "$Revision$";
    
    public SforceCacheFilter(DriverInfo di)
    {
        super(di);
    }
    
    
    private static String customTag = "c";
    /**
     * Suffixes after the last double underscore that shouldSkipTable looks past to find a leading
     * part of the name; matched in lower case.
     */
    private static Set<String> reservedSuffixes = toLowerCaseSet(
        "Feed", "History", "Share", "DataCategorySelection", "ViewStat", "VoteStat", "ka", "kav");
    private static Set<String> serviceMaxNames = toLowerCaseSet("");
    private static Set<String> veevaNames = toLowerCaseSet("");
    private static Set<String> financialForceNames = toLowerCaseSet("");

    /**
     * A mode of 0 strips custom suffixes from table and column names; other values keep names as
     * they are.
     */
    private int customSuffixMode;
    private String auditColumns;
    private DatastoreType datastoreType;
    
    Connection2 sourceSchema;
    List<com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable> cachedSources;

    private static Set<String> toLowerCaseSet(String ... names)
    {
        Set<String> set = new HashSet<String>();
        for(String name : names)
            set.add(name.toLowerCase());
        return set;
    }
    
    @Override
    public void initialize(Connection2 sourceSchema)
    {
        datastoreType = DatastoreType.fromId(sourceSchema.getSettings().getInteger("D2CDatastoreID"));
        auditColumns = vendorInfo.getString("AuditColumns");
        customSuffixMode = vendorInfo.getInt("CustomSuffix");
        this.sourceSchema = sourceSchema;
    }
    
    /**
     * A null datastore type allows every name, as does the Salesforce type; the three other listed
     * types allow only names in their own set, compared in lower case, and any other type allows
     * none.
     */
    private boolean isAllowedForDatastore(String attrName)
    {
        boolean allowed = true;
        if(this.datastoreType != null)
        {
            switch(this.datastoreType)
            {
                case SERVICEMAX:
                    allowed = serviceMaxNames.contains(attrName.toLowerCase());
                    break;
                case VEEVACRM:
                    allowed = veevaNames.contains(attrName.toLowerCase());
                    break;
                case FINANCIALFORCE:
                    allowed = financialForceNames.contains(attrName.toLowerCase());
                    break;
                case SALESFORCE:
                    allowed = true; //all SFORCE attributes names are allowed
                    break;
                default :
                    allowed = false; //anything else is not allowed
                    break;
            }
        }
        return allowed;
    }

    /**
     * Examples: Invoice__c becomes Invoice and Foo__c_ns becomes Foo__ns, while Foo__Bar and
     * Invoice are returned unchanged, because only a suffix of exactly c or one starting with c_
     * counts.
     */
    private static String stripCustomSuffix(String name)
    {
        String externalName = name;
        
        int npos = name.lastIndexOf("__");
        if(npos != -1)
        {
            String base = name.substring(0, npos);
            String suffix = name.substring(npos + 2);
            
            boolean customAttributeName = suffix.equals(customTag);
            boolean customManagedAttributeName = 
                suffix.startsWith(customTag + '_');

            if(customAttributeName || customManagedAttributeName)
            {
                //strip "__c" or "__c_"
                externalName = base;
                if(customManagedAttributeName)
                    externalName += "__" + suffix.substring(2);
            }
        }
        return externalName;
    }
    
    @Override
    protected boolean shouldSkipTable(TableSource _table)
    {
        // Non-queryable objects are always hidden, before any name check.
        if(!_table.isQueryable())
            return true;

        String name = _table.getName();
        
        boolean isCustomObject = false;
        
        // Only the part before a double underscore is checked against the datastore.
        // Abc__Widget__c has the retained suffix c, so the search moves back and checks Abc;
        // Widget__c has nothing before its suffix and is not checked; Foo__Bar checks Foo.
        int npos = name.lastIndexOf("__");
        if(npos != -1)
        {
            //special cases which are to retain the custom suffix              
            String base = name.substring(0, npos);
            String suffix = name.substring(npos + 2);
            
            boolean retainsuffix = 
                reservedSuffixes.contains(suffix.toLowerCase()) ||   
                suffix.equals(customTag) ||
                suffix.startsWith(customTag + '_');
            
            isCustomObject = !retainsuffix;
            if(retainsuffix)
            {   
                npos = base.lastIndexOf("__");
                isCustomObject = npos >= 0;
                if(isCustomObject)
                    base = base.substring(0, npos);
            }

            if(isCustomObject && !isAllowedForDatastore(base))
                return true;
        }
        
        // Names that pass, or that have no double underscore, still go through the parent's rules.
        return super.shouldSkipTable(_table);
    }
    
    @Override
    protected boolean shouldSkipColumn(FieldMetadata _column)
    {
        ColumnMetadata col = (ColumnMetadata)_column;
        // auditColumns is set in initialize, so this needs initialize to have run. None hides both
        // audit columns and MasterRecordId, MasterOnly hides only audit columns, AuditOnly hides
        // only MasterRecordId, and any other value hides neither here.
        if ((auditColumns.equals("None") || auditColumns.equals("MasterOnly")) && col.isAuditColumn())
            return true;
        if ((auditColumns.equals("None") || auditColumns.equals("AuditOnly")) && col.getName().compareTo("MasterRecordId") == 0)
            return true;
        //columns of these type codes are never exposed
        if (col.getTypeCode() == SforceTypeCodes.UNKNOWN_TYPE_ID || col.getTypeCode() == SforceTypeCodes.LOCATION_TYPE_ID)
            return true;
        
        return super.shouldSkipColumn(_column);
    }
    
    @Override
    protected String toExternalTableName(TableSource _table)
    {
        String externalName = _table.getName();
        
        // Only custom objects are stripped, and only in mode 0; the cast requires the table to be
        // an SObjectTable.
        boolean stripCustomSuffix = customSuffixMode == 0 && ((SObjectTable)_table).isCustom();
        // A stripped name that already names a table in the first schema is dropped below, so
        // Invoice__c keeps its name when Invoice exists.
        if (stripCustomSuffix)
            externalName = stripCustomSuffix(externalName);
        
        //make sure we don't horriblly clobber something
        if(!externalName.equals(_table.getName()))
        {
            //check for name clash with an existing table
            //of the same name.
            if(_table.getCatalog().getSchema(0).findTable(externalName) != null)
                externalName = _table.getName();
        }

        return externalName;
    }

    
    
    @Override
    protected String toExternalColumnName(FieldMetadata _column)
    {
        MessageListener ml = (com.ibm.fluidquery.jdbc.sforce.adapter.MessageListener)_column.getTable().getCatalog();
        
        String name = _column.getName();
        
        String externalName = name;
                
        // A mapped name from the catalog takes precedence and skips stripping, the clash check and
        // identifier validation.
        if(ml.hasMappedName(name))
            return ml.getMappedName(name);

        // The same mode-0 rule as for tables, but decided by whether the column itself is custom.
        boolean stripCustomSuffix = customSuffixMode == 0 && ((ColumnMetadata)_column).isCustom();
        if(stripCustomSuffix)
            externalName = stripCustomSuffix(externalName);
        
        //make sure we don't horriblly clobber something
        if(!externalName.equals(name))
        {
            TableSource table = _column.getTable();
            int icount = table.getColumnCount();
            // A stripped name is compared with the external name that every other visible,
            // non-custom column would get, mapped or default; on a match the column falls back to
            // its raw name, so Status__c reverts when a standard Status column is present.
            for(int inx = 0; inx < icount; inx++)
            {
                FieldMetadata _field = table.getColumn(inx);
                if(_field == _column)
                    continue;
                // Skipped columns are never exposed and so cannot clash; this depends on the same
                // audit settings.
                if(shouldSkipColumn(_field))
                    continue;

                ColumnMetadata field = (ColumnMetadata)_field; 
                name = field.getName();
                
                if(field.isCustom())
                    continue;
                
                String otherName;
                if(ml.hasMappedName(name))
                    otherName = ml.getMappedName(name);
                else
                    otherName = toDefaultColumnName(name);
                
                if(externalName.equals(otherName))
                {
                    externalName = _column.getName(); //return base name
                    break;
                }
            }
        }

        // The result, stripped or reverted, goes through toValidIdentifier; a mapped name returned
        // earlier does not.
        return toValidIdentifier(externalName);
    }

    
    
    @Override
    protected List<com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable> getSources(TargetModel _db)
    {
        // Sources are fetched once and reused, so later changes to the connection's source tables
        // are not seen; the list is fixed-size.
        if(cachedSources == null)
            cachedSources = Arrays.asList(sourceSchema.getSourceTables());
        return cachedSources;
    }    
    
    /**
     * Salesforce system fields mapped to fixed column names, such as Id to ROWID.
     */
    private static final HashMap<String, String> systemFieldNames = 
        new HashMap<String, String>();
    
    static
    {
        systemFieldNames.put("Id", "ROWID");
        systemFieldNames.put("Name", "SYS_NAME");
        systemFieldNames.put("IsDeleted", "SYS_ISDELETED");
        systemFieldNames.put("CreatedDate", "SYS_CREATEDDATE");
        systemFieldNames.put("CreatedById", "SYS_CREATEDBYID");
        systemFieldNames.put("LastModifiedDate", "SYS_LASTMODIFIEDDATE");
        systemFieldNames.put("LastModifiedById", "SYS_LASTMODIFIEDBYID");
        systemFieldNames.put("SystemModstamp", "SYS_SYSTEMMODSTAMP");
        systemFieldNames.put("LastActivityDate", "SYS_LASTACTIVITYDATE");
        systemFieldNames.put("OwnerId", "SYS_OWNERID");
    }
    
    @Override
    protected String getSystemColumnName(FieldMetadata _column)
    {
        // Fields not in the map give null.
        return systemFieldNames.get(_column.getName());
    }
    
    
    @Override
    protected void addRelationships(
        TargetModel _owner, ArrayList<Relationship> relationships)
    {
        // Visits every schema of the catalog and every table in it, applying the same skip rules
        // as the rest of the model.
        int igroup = catalog.getSchemaCount();
        
        for(int igroupInx = 0; igroupInx < igroup; igroupInx++)
        {
            Schema group = catalog.getSchema(igroupInx);
            boolean skipGroup = shouldSkipSchema(group); 
            if(skipGroup)
                continue;
            
            int itblCount = group.getTableCount();
            for(int i = 0; i < itblCount; i++)
            {
                TableSource table = group.getTable(i).getSource();
                if(shouldSkipTable(table))
                    continue;
                    
                for(int j = 0; j < table.getForeignKeyCount(); j++)
                {
                    ForeignKey field = table.getForeignKey(j);
                    if(shouldSkipForeignKey(field))
                        continue;
                    
                    // Looks up the reference at the target table that matches this foreign key; if
                    // there is none, no relationship is added.
                    TableReference ref = field.getTarget().findReference(field);
                    
                    if(ref != null && (ref.isNavigable() || field.isNavigable()))
                    {
                        // The referenced table's mapped table comes first and the foreign key's
                        // owning table second.
                        Relationship relationship = new Relationship(targetModel, 
                            targetModel.mapTable(ref.getOwnerTable()), 
                            targetModel.mapTable(field.getOwnerTable()),
                            field, ref);
                        relationships.add(relationship);
                    }
                }
            }
        }
    }
}
