/*
 * Builds and indexes the column types a driver declares. Each create method fixes the kind and the
 * default precision and scale, then calls create. Create makes the type through newColumnType and
 * records it in declaration order and under its lower-cased name. Lookups by name fall back to the
 * type of id 0, and lookups by id scan in declaration order.
 */
package com.ibm.fluidquery.sforcephoenix.api.type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A type system whose column types a driver declares with the create methods (in declaration
 * order); the driver's newColumnType makes each type object. Types are looked up by the data
 * source's type name (case ignored), an unknown name giving the type of id 0 when there is one.
 *
 * @param <T> the driver's column type class
 */
public abstract class ColumnTypes<T extends ColumnType> extends TypeSystem
{
    /**
     * All declared types in declaration order. getColumn scans this list, and getTypes returns the
     * list itself, not a copy.
     */
    private final List<T> all = new ArrayList<T>();

    /**
     * Keys are lower-cased with Locale.ROOT so lookup ignores case. A second type with the same
     * name replaces the first here, while both stay in the list.
     */
    private final Map<String, T> byName = new LinkedHashMap<String, T>();

    public abstract T newColumnType(TypeDescriptor descriptor);

    private T create(int id, String name, String label, TypeDescriptor.Kind kind, TypeConverter converter,
        TextOptions options, int precision, int scale)
    {
        // The SQL type is derived from the kind; for example, LONG_STRING gives Types.LONGVARCHAR
        // and STRING falls to VARCHAR.
        T type = newColumnType(new TypeDescriptor(id, name, label, kind, ColumnType.sqlTypeOf(kind), converter, options,
            precision, scale));
        all.add(type);
        byName.put(name.toLowerCase(Locale.ROOT), type);
        return type;
    }

    /** The last argument, the type's parameters, is null for types without any. */
    protected T createStringType(int id, String name, String label, TypeConverter converter, TextOptions options,
        int length, Object params)
    {
        return create(id, name, label, TypeDescriptor.Kind.STRING, converter, options, length, 0);
    }

    protected T createLongStringType(int id, String name, String label, TypeConverter converter, TextOptions options,
        int length, Object params)
    {
        return create(id, name, label, TypeDescriptor.Kind.LONG_STRING, converter, options, length, 0);
    }

    protected T createBooleanType(int id, String name, String label, TypeConverter converter, Object params)
    {
        return create(id, name, label, TypeDescriptor.Kind.BOOLEAN, converter, null, 1, 0);
    }

    protected T createIntegerType(int id, String name, String label, TypeConverter converter, int precision,
        Object params)
    {
        return create(id, name, label, TypeDescriptor.Kind.INTEGER, converter, null, precision, 0);
    }

    protected T createDoubleType(int id, String name, String label, TypeConverter converter, Object params)
    {
        // A double's precision is always 15 and its scale 0.
        return create(id, name, label, TypeDescriptor.Kind.DOUBLE, converter, null, 15, 0);
    }

    protected T createDecimalType(int id, String name, String label, TypeConverter converter, int precision, int scale,
        Object params)
    {
        return create(id, name, label, TypeDescriptor.Kind.DECIMAL, converter, null, precision, scale);
    }

    protected T createDateType(int id, String name, String label, TypeConverter converter, Object params)
    {
        // A date's precision is 10, the length of yyyy-MM-dd.
        return create(id, name, label, TypeDescriptor.Kind.DATE, converter, null, 10, 0);
    }

    protected T createTimeType(int id, String name, String label, TypeConverter converter, int scale, Object params)
    {
        return create(id, name, label, TypeDescriptor.Kind.TIME, converter, null, 8, scale);
    }

    protected T createTimestampType(int id, String name, String label, TypeConverter converter, int scale,
        Object params)
    {
        // Precision 19 is the length of yyyy-MM-dd HH:mm:ss; the driver's scale is passed on
        // separately.
        return create(id, name, label, TypeDescriptor.Kind.TIMESTAMP, converter, null, 19, scale);
    }

    protected T createBinaryType(int id, String name, String label, TypeConverter converter, int length,
        Object params)
    {
        return create(id, name, label, TypeDescriptor.Kind.BINARY, converter, null, length, 0);
    }

    @Override
    public T lookup(String name)
    {
        // A null name skips the map and falls to the id-0 type. For example, lookup("TEXT") finds
        // a type declared as "text".
        T type = name == null ? null : byName.get(name.toLowerCase(Locale.ROOT));
        // Returns null when the name is unknown and no type has id 0.
        return type != null ? type : getColumn(0);
    }

    /** The type of the id, or null. */
    @Override
    public T getColumn(int id)
    {
        // Linear scan, so with duplicate ids the first declared type wins.
        for (T t : all)
            if (t.getTypeId() == id)
                return t;
        return null;
    }

    public List<T> getTypes()
    {
        return all;
    }
}
