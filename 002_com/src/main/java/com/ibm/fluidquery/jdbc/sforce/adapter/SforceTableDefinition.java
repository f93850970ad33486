package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.io.DdlStatement;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Query;
import com.sforce.soap._2006._04.metadata.CustomField;
import com.sforce.soap._2006._04.metadata.CustomObject;

/**
 * A CREATE TABLE statement as a custom object of the Metadata API, and the DDL text of existing
 * tables (the native form names the Salesforce types, the ANSI form the JDBC types getColumns
 * reports, strings with their length, numbers of a precision and scale as DECIMAL(precision,scale)).
 */
class SforceTableDefinition implements DdlStatement
{
    private final String tableName;

    private final List<SforceColumnDefinition> columns;

    SforceTableDefinition(String tableName, List<SforceColumnDefinition> columns)
    {
        this.tableName = tableName;
        this.columns = new ArrayList<SforceColumnDefinition>(columns);
    }

    @Override
    public String getTableName()
    {
        return tableName;
    }

    @Override
    public int getColumnCount()
    {
        return columns.size();
    }

    @Override
    public SforceColumnDefinition getColumn(int i)
    {
        return columns.get(i);
    }

    /** The custom fields of the columns, named object.field. */
    ArrayList<CustomField> getCustomFields()
    {
        ArrayList<CustomField> fields = new ArrayList<CustomField>();
        for (SforceColumnDefinition c : columns)
        {
            CustomField f = c.getCustomField();
            f.setFullName(tableName + "." + c.getName());
            fields.add(f);
        }
        return fields;
    }

    /** The custom object of the table, deployed with a text name field. */
    CustomObject getCustomObject()
    {
        CustomObject obj = new CustomObject();
        obj.setFullName(tableName);
        obj.setLabel(tableName);
        obj.setPluralLabel(tableName);
        obj.setDeploymentStatus("Deployed");
        obj.setSharingModel("ReadWrite");
        CustomField nameField = new CustomField();
        nameField.setLabel("Name");
        nameField.setType(com.sforce.soap._2006._04.metadata.FieldType.TEXT);
        obj.setNameField(nameField);
        return obj;
    }

    /** CREATE TABLE text of the table with its Salesforce types. */
    static String nativeDdl(Query table)
    {
        return ddl(table, true);
    }

    /** CREATE TABLE text of the table with SQL types. */
    static String ansiDdl(Query table)
    {
        return ddl(table, false);
    }

    private static String ddl(Query table, boolean nativeTypes)
    {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(table.getName()).append(" (");
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            ColumnInstance c = table.getColumn(i);
            ColumnMetadata col = (ColumnMetadata) c.getMetadata();
            if (i > 0)
                sb.append(", ");
            sb.append(col.getName()).append(' ');
            SforceColumnType type = col.getType();
            boolean decimal = SforceColumnType.PARAM_PRECISION_SCALE.equals(type.getTypeParams());
            sb.append(nativeTypes ? type.getLabel()
                : java.sql.JDBCType.valueOf(decimal ? java.sql.Types.DECIMAL : type.getJdbcType()).getName());
            if (SforceColumnType.PARAM_LENGTH.equals(type.getTypeParams()) || !nativeTypes && type.isString())
                sb.append('(').append(col.getLength()).append(')');
            else if (decimal)
                sb.append('(').append(col.getLength()).append(',').append(col.getScale()).append(')');
            if (c.getKeyPosition() == 0)
                sb.append(" PRIMARY KEY");
            else if (!col.isOptional())
                sb.append(" NOT NULL");
        }
        return sb.append(')').toString();
    }
}
