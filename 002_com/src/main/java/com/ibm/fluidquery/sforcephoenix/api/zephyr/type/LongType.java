/*
 * Converts 64-bit integer values between strings, Long objects and literal text. parseLong strips
 * a fraction made only of zeros and parses with Long.valueOf; it has no range check of its own,
 * because any string that parses already fits in a long. formatLong renders decimal text through
 * the inherited asLong, and toLiteral writes a literal whose form depends on the field's literal
 * kind. The Object and untyped overrides cast the value to Long, and the context arguments to
 * their types, before forwarding.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

public class LongType extends AbstractValueConverter {
    public static final LongType INSTANCE = new LongType();

    public Long parseLong(
            Object object,
            FieldContext field,
            Connection2 connection)
            throws ConversionException {
        long longValue;
        String value = (String) object;
        // drop a fraction made only of zeros, e.g. "12.00" -> "12"
        if (value.indexOf('.') > -1) {
            // The loop walks back over trailing zeros and cuts only at the dot, so "100.00"
            // becomes "100" while "100.50" is kept whole and fails to parse.
            int i = value.length() - 1;
            for (; i >= 0 && value.charAt(i) == '0'; --i) ;
            if (value.charAt(i) == '.') {
                value = value.substring(0, i);
            }
        }
        try {
            // Input past the long range, such as "9223372036854775808", throws
            // NumberFormatException here and is therefore handled as unparseable.
            longValue = Long.valueOf(value);
        } catch (NumberFormatException e) {
            // If the field or its settings are lenient, an unparseable string returns null instead
            // of an error.
            if (field.isLenient() || field.getSettings().isLenientConversion()) {
                return null;
            }
            throw ErrorFactory.conversionError(connection, field, e, null);
        }
        return ValueFactory.toLong(longValue);
    }

    public Object formatLong(
            Long object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        // The text comes from the inherited asLong.
        return Long.toString(asLong(object, field, connection));
    }

    public String toLiteral(
            Long object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        // The JAVA kind is checked before null: 12 gives "12L", so Java source reads it as a long,
        // and null gives "null".
        if (field.getSettings().getLiteralKind() == SqlTypeKind.JAVA) {
            return object == null ? "null" : Long.toString(object.longValue()) + 'L';
        }
        // For the other kinds, a null gives "null" under NULL_KEYWORD and under any unlisted kind,
        // and "" under EMPTY, so this method never returns a Java null, unlike the converters
        // built on Integer.
        if (object == null) {
            if (field.getSettings().getLiteralKind() == SqlTypeKind.NULL_KEYWORD) {
                return "null";
            } else if (field.getSettings().getLiteralKind() == SqlTypeKind.EMPTY) {
                return "";
            }
            return "null";
        }
        // Outside the JAVA kind there is no suffix, so -5 gives "-5".
        return Long.toString(object.longValue());
    }

    public String toText(
            Long object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        return ValueFormatter.format(object);
    }

    /**
     * The value is cast to Long, so an Integer argument throws ClassCastException.
     */
    @Override
    public Object toLiteralObject(Object object, FieldContext field, Connection2 connection) throws ConversionException {
        return this.toLiteral((Long) object, field, connection);
    }

    @Override
    public Object formatObject(Object value, FieldContext field, Connection2 connection) throws ConversionException {
        return this.formatLong((Long) value, field, connection);
    }

    @Override
    public String toTextUntyped(Object value, Object field, Object connection) throws ConversionException {
        return this.toText((Long) value, (FieldContext) field, (Connection2) connection);
    }

    @Override
    public Object toLiteralUntyped(Object value, Object field, Object connection) throws ConversionException {
        return this.toLiteral((Long) value, (FieldContext) field, (Connection2) connection);
    }

    @Override
    public Object formatUntyped(Object value, Object field, Object connection) throws ConversionException {
        return this.formatLong((Long) value, (FieldContext) field, (Connection2) connection);
    }

    @Override
    public Object parseObjectUntyped(Object object, Object field, Object connection) throws ConversionException {
        return this.parseLong(object, (FieldContext) field, (Connection2) connection);
    }
}
