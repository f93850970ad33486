/*
 * Carries out DDL against the server's Metadata API through one SfSession: creating a custom
 * object with its fields, adding or dropping a field, converting a field into a lookup or
 * master-detail relationship, and dropping objects with an optional cascade. Each operation sends
 * create or delete requests through the session and grants field access to newly created fields.
 * Each also returns or fills a map from table name to an integer code (1, 2 or 3) marking the
 * tables it affected. createObject alone passes its map to the catalog's refreshTables, and it
 * deletes the object again when field deployment fails.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnSpec;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableRef;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSpec;
import com.sforce.soap._2006._04.metadata.CustomField;
import com.sforce.soap._2006._04.metadata.CustomObject;
import com.sforce.soap._2006._04.metadata.FieldType;

import java.util.ArrayList;
import java.util.HashMap;

class SforceMetadataDdl
{
  private static String footprint = "$Revision$";

  /**
   * createObject rejects a table with more custom fields than this before anything is deployed.
   */
  private final static int MAX_FIELDS_PER_OBJECT = 500;

  /**
   * createObject rejects more than this many fields marked as external ids, reporting error 9538
   * with the limit as its argument.
   */
  private final static int MAX_EXTERNAL_ID_FIELDS = 7;

  private final SfSession client;

  SforceMetadataDdl(SfSession client)
  {
    this.client = client;
  }

  /**
   * Validates field limits, deploys the object, then its fields in batches, then grants field
   * access; all checks run before the first server call, so an over-limit table leaves nothing on
   * the server. Returns the same map it passes to refreshTables: the new object with 2 and each
   * table referenced by a column with 3.
   */
  HashMap<String, Integer> createObject(SforceTableDefinition pTable)
    throws DriverException
  {
    ArrayList fields = pTable.getCustomFields();
    int fieldCount = fields.size();
    if (fieldCount > MAX_FIELDS_PER_OBJECT)
    {
      throw client.errors.tooManyColumns(MAX_FIELDS_PER_OBJECT);
    }

    int extIdCount = 0;
    for (int i = 0; i < fieldCount; ++i)
    {
      CustomField field = (CustomField) fields.get(i);
      // A null isExternalId is not counted.
      Boolean isExtId = field.isExternalId();
      if (isExtId != null && isExtId.booleanValue())
      {
        ++extIdCount;
      }
    }
    if (extIdCount > MAX_EXTERNAL_ID_FIELDS)
    {
      throw ErrorFactory.createException(
        client, null,
        9538, new Object[]
      { Integer.valueOf(MAX_EXTERNAL_ID_FIELDS) });
    }

    // Session-level field count check, separate from the per-object limit of 500 above.
    client.checkFieldCount(fields.size());

    // Read once and used both to prefix field names after deployment and to decide whether the
    // rollback name needs a prefix.
    String customPrefix = client.getNamespacePrefix();

    // Deploy a custom object
    CustomObject obj = pTable.getCustomObject();
    // The object is deployed alone and before its fields, whose full names start with the object
    // name followed by a dot.
    ArrayList objList = new ArrayList(1);
    objList.add(obj);
    if (!client.createMetadata(objList))
    {
      throw client.errors.createException(null, "Failed to create metadata.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
    }

    // Deploy custom fields to an object created on the previous step
    try
    {
      // Deploy fields in chunks
      ArrayList chunkFields = new ArrayList();
      int subsetOffset = 0;
      int remaining = fields.size();
      // For example 25 fields with a batch size of 10 go out as requests of 10, 10 and 5, with
      // subsetOffset at 0, 10 and 20.
      int chunkSize = client.getBinding().getMetadataClient(client).getBatchSize();
      while (remaining > 0)
      {
        int size = Math.min(remaining, chunkSize);
        // One list is reused for every batch, so it is cleared before being refilled.
        chunkFields.clear();
        for (int i = 0; i < size; ++i)
        {
          chunkFields.add(fields.get(i + subsetOffset));
        }
        if (!client.createMetadata(chunkFields))
        {
          throw client.errors.createException(null, "Failed to create metadata.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
        }
        subsetOffset += size;
        remaining -= size;
      }

      // If namespace prefix is present, update field names with the prefix.
      if (customPrefix != null && customPrefix.length() > 0)
      {
        // Example: with prefix ns, Obj__c.Amount__c becomes Obj__c.ns__Amount__c; only the part
        // after the first dot gets the prefix, and it is applied after deployment, so only the
        // local field objects passed to enableFieldAccess carry it.
        for (int i = 0; i < fields.size(); ++i)
        {
          CustomField field = (CustomField) fields.get(i);
          String fieldMetaName = field.getFullName();
          String objName = fieldMetaName.substring(0, fieldMetaName.indexOf("."));
          String namespacePrefixedMetaFieldName = objName + "." + client.getNamespacePrefix() + "__"
            + fieldMetaName.substring(fieldMetaName.indexOf(".") + 1);
          field.setFullName(namespacePrefixedMetaFieldName);
        }
      }

      // Grants access using the possibly prefixed names; a DriverException here also leads into
      // the rollback below.
      client.enableFieldAccess(fields);
    }
    catch (DriverException ex)
    {
      String sqlState = ex.getSQLState();
      // Timeout and invalid-session errors are rethrown at once, leaving the created object in
      // place.
      if (sqlState.equals(SForceErrorFactory.SQL_STATE_TIMEOUT) || sqlState.equals(SForceErrorFactory.SQL_STATE_INVALID_SESSION))
      {
        throw ex;
      }

      // Delete the custom object on the Salesforce Server if adding columns
      // failed.
      try
      {
        // The rollback name is the prefix and two underscores when a prefix exists, then the
        // object's full name.
        String customobjName = "";
        if (customPrefix != null && customPrefix.length() > 0)
        {
          customobjName += client.getNamespacePrefix();
          customobjName += "__";
        }
        customobjName += obj.getFullName();
        ArrayList delList = new ArrayList(1);
        delList.add(customobjName);
        if (!client.deleteMetadata("CustomObject", delList))
        {
          throw client.errors.createException(null, "Failed to delete metadata.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
        }
      }
      catch (DriverException ex1)
      {
      }

      // Any cleanup failure was discarded above, so the caller always receives the original field
      // deployment error.
      throw ex;
    }
    HashMap map = new HashMap();
    String objName = obj.getFullName();
    // Code 2 marks the new object; referenced tables get 3, and a column referencing this same
    // object would overwrite its 2 with 3.
    map.put(objName, 2);
    int numOfColumns = pTable.getColumnCount();
    for (int i = 0; i < numOfColumns; i++)
    {
      TableRef fk = pTable.getColumn(i).getReferencedTable();
      if (fk != null)
      {
        String referencedTableName = fk.getName();
        map.put(referencedTableName, 3);
      }
    }
    // sync the local table
    ((MessageListener) client.getCatalog()).refreshTables(map);
    return map;
  }

  /**
   * Deploys one custom field and grants access to it, then returns 3 for the table and, when the
   * column references another table, 3 for that table too; unlike createObject it makes no count
   * checks.
   */
  HashMap<String, Integer> addColumn(
    TableSpec table,
    SforceColumnDefinition pColumn,
    int pTimeout)
    throws DriverException
  {
    // Table metadata
    SObjectTable metaTable = (SObjectTable) table.getMetadata();

    // Column metadata
    CustomField mfield = pColumn.getCustomField();

    // Create a col
    ArrayList fields = new ArrayList(1);
    fields.add(mfield);
    if (!client.createMetadata(fields))
    {
      throw client.errors.createException(null, "Failed to create metadata.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
    }

    // Create the data struct for deploy
    // and define the same field's data as in table metadata
    ArrayList listMetaFieldsLocal = new ArrayList();
    listMetaFieldsLocal.add(mfield);

    client.enableFieldAccess(listMetaFieldsLocal);

    HashMap rtnTableAction;

    // table definition has changed
    rtnTableAction = new HashMap();
    rtnTableAction.put(metaTable.getName(), 3);

    // If this column creation results in a constraint creation as well
    TableRef fk = pColumn.getReferencedTable();
    if (fk != null)
    {
      String pkTable = fk.getName();
      rtnTableAction.put(pkTable, 3);
    }

    return rtnTableAction;
  }

  /**
   * Delete a column in Salesforce.com by deleting its custom field metadata on the server.
   * 
   * @param pAlterSpec
   * @throws DriverException
   */
  HashMap<String, Integer> alterDropColumn(
    ColumnSpec pAlterSpec)
    throws DriverException
  {
    // get the deleted column metadata
    ColumnMetadata cTarget = (ColumnMetadata) pAlterSpec.getColumnMetadata();
    // The server name of the field is object name, dot, column name, as in Obj__c.Col__c.
    SObjectTable metaTable = (SObjectTable) pAlterSpec.getTable().getMetadata();
    String metaFieldName = metaTable.getName() + "." + cTarget.getName();
    ArrayList metaNameList = new ArrayList(1);
    metaNameList.add(metaFieldName);
    if (!client.deleteMetadata("CustomField", metaNameList))
    {
      throw client.errors.createException(null, "Failed to delete metadata.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
    }
    HashMap tableMap = new HashMap();

    tableMap.put(metaTable.getName(), 3);

    // Only a reference column is looked up for a foreign key; when the table records one for it,
    // the related table is also marked 3.
    if (cTarget.getTypeId() == SforceTypeCodes.REFERENCE_TYPE_ID)
    {
      // get the referenced table
      final ForeignKey fk = metaTable.findForeignKey(cTarget);
      if (fk != null)
      {
        tableMap.put(fk.getRelatedTable().getName(), 3);
      }
    }

    return tableMap;
  }

  /**
   * Turns an existing 18-character string column into a relationship to pRefTable by deleting the
   * field and recreating it as a lookup or master-detail field, then grants access and marks both
   * tables 3. Fails with 9521 for any other column type or length and with 9522 when the table
   * already has a foreign key, both before any server call.
   */
  HashMap<String, Integer> alterAddForeignKey(
    TableSpec pTable,
    ColumnSpec pColumn,
    TableRef pRefTable)
    throws DriverException
  {
    String columnName = pColumn.getName();

    ColumnMetadata colMetadata = (ColumnMetadata) pColumn.getColumnMetadata();

    if ((colMetadata.getLength() != 18) ||
      (colMetadata.getTypeId() != SforceTypeCodes.STRING_TYPE_ID))
    {
      throw client.errors.forCode(9521);
    }

    SObjectTable metaTable = (SObjectTable) pTable.getMetadata();

    int numOfFK = metaTable.getForeignKeyCount();
    if (numOfFK != 0)
    {
      throw client.errors.forCode(9522);
    }

    String metaFieldName = metaTable.getName() + "." + colMetadata.getName();

    // Built from the column's current metadata before the delete; the type set here is replaced
    // below.
    CustomField cField = new CustomField();
    cField.setFullName(metaFieldName);
    cField.setType(colMetadata.getFieldType());

    ArrayList metaNameList = new ArrayList(1);
    metaNameList.add(metaFieldName);
    if (!client.deleteMetadata("CustomField", metaNameList))
    {
      throw client.errors.createException(null, "Failed to delete metadata.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
    }

    // Label must have a value too
    cField.setLabel(columnName);

    // A master-detail field is created as the first relationship and unique; any other column
    // becomes a lookup.
    if (colMetadata.isMasterDetail())
    {
      cField.setType(FieldType.MASTER_DETAIL);
      cField.setRelationshipOrder(0); // First relationship
      cField.setUnique(true);
    }
    else
    {
      cField.setType(FieldType.LOOKUP);
    }

    String referencedTable = pRefTable.getName();
    cField.setReferenceTo(referencedTable);
    String tableStem = metaTable.getName(); // drop/reset __c suffix
    if (tableStem.endsWith("__c"))
    {
      tableStem = tableStem.substring(0, tableStem.length() - 3);
    }
    // 40 character limit for relationship name; truncate if too big
    String relationshipName = tableStem + columnName;
    // For example table Invoice__c and column AccountId give InvoiceAccountId, 16 characters; any
    // name over 40 characters keeps only its first 40.
    if (relationshipName.length() > SforceTypeCodes.RELATIONSHIP_NAME_LENGTH)
    {
      relationshipName = relationshipName.substring(0, SforceTypeCodes.RELATIONSHIP_NAME_LENGTH);
    }
    cField.setRelationshipName(relationshipName);
    // The same possibly truncated string serves as both relationship name and label.
    cField.setRelationshipLabel(relationshipName);

    ArrayList metaList = new ArrayList(1);
    metaList.add(cField);
    if (!client.createMetadata(metaList))
    {
      throw client.errors.createException(null, "Failed to create metadata.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
    }

    ArrayList listMetaFieldsLocal = new ArrayList();

    listMetaFieldsLocal.add(cField);

    client.enableFieldAccess(listMetaFieldsLocal);

    HashMap tableMap = new HashMap();
    tableMap.put(metaTable.getName(), 3);
    tableMap.put(pRefTable.getName(), 3);

    return tableMap;
  }

  /**
   * Deletes objectTable and records what changed in deletedTables: 1 for each dropped table and 3
   * for child tables not already recorded. With cascade it first drops the custom objects this
   * table references, skipping direct self-references and tables already marked 1.
   */
  void dropObject(
    SObjectTable objectTable,
    boolean cascade,
    HashMap<String, Integer> deletedTables)
    throws DriverException
  {
    String tableName = objectTable.getName();
    // Recorded before the cascade, so mutual references between custom objects end the recursion
    // instead of looping.
    deletedTables.put(tableName, Integer.valueOf(1));

    if (cascade)
    {
      int keyCount = objectTable.getForeignKeyCount();
      for (int i = 0; i < keyCount; ++i)
      {
        final SObjectTable referencedTable = (SObjectTable) objectTable.getForeignKey(i).getReferencedTable();
        // Only custom objects are dropped in the cascade. A direct self-reference, or a table
        // already recorded with 1, is skipped.
        if (((referencedTable != null) &&
            (referencedTable.isCustom() == true)) &&
          (referencedTable != objectTable) &&
          !Integer.valueOf(1).equals(deletedTables.get(referencedTable.getName())))
        {
          // Depth first: a referenced object is deleted before the object that refers to it.
          dropObject(referencedTable, true, deletedTables);
        }
      }
    }

    ArrayList objList = new ArrayList(1);
    objList.add(tableName);
    if (!client.deleteMetadata("CustomObject", objList))
    {
      throw client.errors.createException(null, "Failed to delete metadata.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
    }

    // Children are marked only after the delete succeeds and never overwrite an entry, so a table
    // already dropped keeps 1.
    int columnCount = objectTable.getChildRelationshipCount();
    for (int i = 0; i < columnCount; ++i)
    {
      String childObjectName = objectTable.getChildRelationship(i).getRelatedTable().getName();
      if (!deletedTables.containsKey(childObjectName))
      {
        deletedTables.put(childObjectName, Integer.valueOf(3));
      }
    }
  }
}
