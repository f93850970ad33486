package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * What a type system knows of one column type when it creates it: its id, name and label, its
 * kind (which Java values it holds) and SQL type, the converter of its values, and its default
 * precision (length) and scale.
 */
public class TypeDescriptor
{
    /** The kinds of value a type holds. */
    public enum Kind
    {
        STRING, LONG_STRING, BOOLEAN, INTEGER, DOUBLE, DECIMAL, DATE, TIME, TIMESTAMP, BINARY
    }

    final int id;

    final String name;

    final String label;

    final Kind kind;

    final int sqlType;

    final TypeConverter converter;

    final TextOptions textOptions;

    final int precision;

    final int scale;

    public TypeDescriptor(int id, String name, String label, Kind kind, int sqlType, TypeConverter converter,
        TextOptions textOptions, int precision, int scale)
    {
        this.id = id;
        this.name = name;
        this.label = label;
        this.kind = kind;
        this.sqlType = sqlType;
        this.converter = converter;
        this.textOptions = textOptions;
        this.precision = precision;
        this.scale = scale;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public Kind getKind()
    {
        return kind;
    }
}
