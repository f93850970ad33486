package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableRef;
import com.sforce.soap._2006._04.metadata.CustomField;

/**
 * A column of a CREATE TABLE or ADD COLUMN statement as a custom field of the Metadata API: its
 * name, Salesforce type, length or precision and scale, whether it is required, and the table it
 * references when it is a foreign key.
 */
class SforceColumnDefinition implements ColumnDescriptor
{
    private final String name;

    private final SforceColumnType type;

    private final int length;

    private final int scale;

    private final boolean required;

    private final TableRef referencedTable;

    private final FieldMetadata columnMetadata;

    SforceColumnDefinition(String name, SforceColumnType type, int length, int scale, boolean required,
        TableRef referencedTable, FieldMetadata columnMetadata)
    {
        this.name = name;
        this.type = type;
        this.length = length;
        this.scale = scale;
        this.required = required;
        this.referencedTable = referencedTable;
        this.columnMetadata = columnMetadata;
    }

    @Override
    public String getName()
    {
        return name;
    }

    SforceColumnType getType()
    {
        return type;
    }

    /** The table the column references, or null. */
    TableRef getReferencedTable()
    {
        return referencedTable;
    }

    /** The column of the table the statement changes, or null for a new column. */
    FieldMetadata getColumnMetadata()
    {
        return columnMetadata;
    }

    /** The custom field of the column (its full name is set by the caller). */
    CustomField getCustomField()
    {
        CustomField f = new CustomField();
        f.setFullName(name);
        f.setLabel(name);
        f.setType(type.getFieldType());
        if (SforceColumnType.PARAM_LENGTH.equals(type.getTypeParams()))
            f.setLength(Integer.valueOf(length > 0 ? length : type.getPrecision()));
        else if (SforceColumnType.PARAM_PRECISION_SCALE.equals(type.getTypeParams()))
        {
            f.setPrecision(Integer.valueOf(length > 0 ? length : type.getPrecision()));
            f.setScale(Integer.valueOf(scale));
        }
        if (required && type.getTypeId() != SforceTypeCodes.BOOLEAN_TYPE_ID)
            f.setRequired(Boolean.TRUE);
        return f;
    }
}
