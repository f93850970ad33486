package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.List;

import org.w3c.dom.Node;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldContainer;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;

/**
 * A field of an sObject as a column: its Salesforce column type and what the describe call tells
 * of it (length, or a number's precision, scale, nillable, custom, the object it references). Its values are written in
 * requests and SOQL through the type's converter.
 */
class ColumnMetadata extends FieldContext
{
    /** The labels of a checkbox field's values. */
    static final class BooleanFormat
    {
        private final String trueLabel;

        private final String falseLabel;

        BooleanFormat(String trueLabel, String falseLabel)
        {
            this.trueLabel = trueLabel;
            this.falseLabel = falseLabel;
        }

        String getTrueLabel()
        {
            return trueLabel;
        }

        String getFalseLabel()
        {
            return falseLabel;
        }
    }

    private static final BooleanFormat BOOLEAN_FORMAT = new BooleanFormat("true", "false");

    /** The standard fields the server maintains on every record. */
    private static final List<String> AUDIT_COLUMNS =
        java.util.Arrays.asList("CreatedById", "CreatedDate", "LastModifiedById", "LastModifiedDate", "SystemModstamp");

    private Field field;

    private String label;

    private int length;

    private int scale;

    private boolean custom;

    private String referenceTo;

    private String relationshipName;

    ColumnMetadata(FieldContainer owner, SforceColumnType type)
    {
        super(owner, type);
    }

    /** Takes the column's attributes from its describe field. */
    void loadField(MessageListener catalog, Field f, DescribeSObjectResult dto)
    {
        this.field = f;
        this.name = f.getName();
        this.label = f.getLabel();
        this.length = f.getLength() > 0 ? f.getLength() : f.getPrecision();
        this.scale = f.getScale();
        this.custom = f.isCustom();
        this.relationshipName = f.getRelationshipName();
        List<String> targets = f.getReferenceTo();
        this.referenceTo = targets == null || targets.isEmpty() ? null : targets.get(0);
    }

    @Override
    public SforceColumnType getType()
    {
        return (SforceColumnType) type;
    }

    /** The Metadata API type a field of this column's type is created with. */
    com.sforce.soap._2006._04.metadata.FieldType getFieldType()
    {
        return getType().getFieldType();
    }

    /** Whether the describe call marked the field nillable. */
    boolean isNillable()
    {
        return field != null && field.isNillable();
    }

    @Override
    public boolean isNullable()
    {
        return isNillable();
    }

    String getLabel()
    {
        return label;
    }

    int getTypeId()
    {
        return type.getTypeId();
    }

    int getTypeCode()
    {
        return type.getTypeId();
    }

    int getSqlType()
    {
        return type.getSqlType();
    }

    int getLength()
    {
        return length > 0 ? length : type.getPrecision();
    }

    @Override
    public int getMaxLength()
    {
        return getLength();
    }

    @Override
    public int getScale()
    {
        return scale;
    }

    boolean isCustom()
    {
        return custom;
    }

    /** The object a reference field points at, or null. */
    String getReferenceTo()
    {
        return referenceTo;
    }

    String getRelationshipName()
    {
        return relationshipName;
    }

    /** Whether a value may be left out (the field is nillable or the server sets a default). */
    boolean isOptional()
    {
        return field == null || field.isNillable() || field.isDefaultedOnCreate();
    }

    boolean isAuditColumn()
    {
        return AUDIT_COLUMNS.contains(name);
    }

    /** A required reference: the detail side of a master-detail relationship. */
    boolean isMasterDetail()
    {
        return getType().isReference() && field != null && !field.isNillable();
    }

    @Override
    public boolean isGroupable()
    {
        return getType().isSortable();
    }

    BooleanFormat getBooleanFormat()
    {
        return BOOLEAN_FORMAT;
    }

    /** The name of the field's element in a record. */
    String getElementName()
    {
        return name;
    }

    private SForceValueConverter<?> converter()
    {
        return (SForceValueConverter<?>) type.getConverter();
    }

    /** Appends the SOQL literal of a value in the column's internal form. */
    void appendLiteral(StringBuilder soql, Object value) throws ConversionException
    {
        if (value == null)
        {
            soql.append("null");
            return;
        }
        String text = converter().convertValue(value, this, null).toString();
        if (getType().isString() || getType().isIdType() || getType().isReference())
        {
            soql.append('\'');
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                if (c == '\'' || c == '\\')
                    soql.append('\\');
                soql.append(c);
            }
            soql.append('\'');
        }
        else
            soql.append(text);
    }

    /** Appends a key value to an IN list of a SOQL statement. */
    void appendValue(StringBuilder soql, Object value) throws ConversionException
    {
        appendLiteral(soql, value);
    }

    /** The element of the value in a record written with the context's document. */
    Node toElement(Object value, ReadContext context) throws ConversionException
    {
        return (Node) converter().convertToTarget(value, this, context);
    }
}
