package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * A holder a row source reads one column value into, in the Java type the reader asks for.
 */
public class FieldValue
{
    private final Class<?> targetType;

    private Object value;

    public FieldValue(Class<?> targetType)
    {
        this.targetType = targetType;
    }

    public Class<?> getTargetType()
    {
        return targetType;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
