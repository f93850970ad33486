/*
 * Converts signed byte values between strings, Integer objects and literal text, and accepts only
 * values from -128 to 127. parseByte turns a string into an Integer. formatByte and toLiteral turn
 * an Integer back into decimal text, and toText passes the value to ValueFormatter. The Object and
 * untyped overrides cast their arguments and forward to these typed methods, so callers that hold
 * only Object references reach the same range checks. Range errors come from the connection's
 * error factory, and a string that fails to parse yields either null or a conversion error,
 * depending on the field's leniency.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

public class ByteType extends AbstractValueConverter {
    public static final ByteType INSTANCE = new ByteType();

    /**
     * The bounds are longs so the parsed long can be compared without narrowing first; "300"
     * parses to 300L and fails the upper check instead of wrapping around.
     */
    private static final long MIN_VALUE = -128l;
    private static final long MAX_VALUE = 127l;

    public Integer parseByte(
            Object object,
            FieldContext field,
            Connection2 connection)
            throws ConversionException {
        String value = (String) object;
        // drop a fraction made only of zeros, e.g. "12.00" -> "12"
        if (value.indexOf('.') > -1) {
            // The loop walks back over trailing zeros and cuts only if it stops on the dot, so
            // "1.50" stops at '5', is kept whole, and then fails Long.valueOf; the loop cannot run
            // past the start because the string contains a '.', which halts it.
            int i = value.length() - 1;
            for (; i >= 0 && value.charAt(i) == '0'; --i) ;
            if (value.charAt(i) == '.') {
                value = value.substring(0, i);
            }
        }
        long longValue;
        try {
            longValue = Long.valueOf(value);
        } catch (NumberFormatException e) {
            // If either the field or its settings are lenient, an unparseable string such as "abc"
            // or "1.5" comes back as null instead of raising an error.
            if (field.isLenient() || field.getSettings().isLenientConversion()) {
                return null;
            }
            throw ErrorFactory.conversionError(connection, field, e, null);
        }
        if (longValue < MIN_VALUE) {
            // The error reports the original input object, not the trimmed string, so "-129.0" is
            // reported exactly as it was given.
            throw connection.errors().outOfRange(object, MIN_VALUE);
        }
        if (longValue > MAX_VALUE) {
            throw connection.errors().outOfRange(object, MAX_VALUE);
        }
        return ValueFactory.toInteger(longValue);
    }

    public Object formatByte(
            Integer object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        // The Integer is unboxed and widened for the comparison, so even a value already held in
        // memory is checked, and 200 is rejected before any text is produced.
        if (object < MIN_VALUE) {
            throw connection.errors().outOfRange(object, MIN_VALUE);
        }
        if (object > MAX_VALUE) {
            throw connection.errors().outOfRange(object, MAX_VALUE);
        }
        // The text comes from asInt, which this class overrides to accept any Number.
        return Integer.toString(asInt(object, field, connection));
    }

    public Object toLiteral(
            Integer object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        // A null value becomes a literal according to the field's literal kind: JAVA and
        // NULL_KEYWORD give the word "null", EMPTY gives "", and any other kind returns a Java
        // null.
        if (object == null) {
            if (field.getSettings().getLiteralKind() == SqlTypeKind.JAVA ||
                    field.getSettings().getLiteralKind() == SqlTypeKind.NULL_KEYWORD) {
                return "null";
            } else if (field.getSettings().getLiteralKind() == SqlTypeKind.EMPTY) {
                return "";
            }
            return null;
        }
        if (object < MIN_VALUE) {
            throw connection.errors().outOfRange(object, MIN_VALUE);
        }
        if (object > MAX_VALUE) {
            throw connection.errors().outOfRange(object, MAX_VALUE);
        }
        return Integer.toString(object);
    }

    public String toText(
            Integer object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        return ValueFormatter.format(object);
    }

    @Override
    public int asInt(Object object, FieldContext field, Connection2 connection) throws ConversionException {
        // values are held as Integer here, but a Byte is accepted as well
        return ((Number) object).intValue();
    }

    /**
     * Each Object overload casts to Integer, so a value of any other boxed type fails with
     * ClassCastException before the range checks run.
     */
    @Override
    public Object toLiteralObject(Object object, FieldContext field, Connection2 connection) throws ConversionException {
        return this.toLiteral((Integer) object, field, connection);
    }

    @Override
    public Object formatObject(Object value, FieldContext field, Connection2 connection) throws ConversionException {
        return this.formatByte((Integer) value, field, connection);
    }

    /**
     * The untyped forms also cast field and connection, so those arguments must be a FieldContext
     * and a Connection2.
     */
    @Override
    public String toTextUntyped(Object value, Object field, Object connection) throws ConversionException {
        return this.toText((Integer) value, (FieldContext) field, (Connection2) connection);
    }

    @Override
    public Object toLiteralUntyped(Object value, Object field, Object connection) throws ConversionException {
        return this.toLiteral((Integer) value, (FieldContext) field, (Connection2) connection);
    }

    @Override
    public Object formatUntyped(Object value, Object field, Object connection) throws ConversionException {
        return this.formatByte((Integer) value, (FieldContext) field, (Connection2) connection);
    }

    @Override
    public Object parseObjectUntyped(Object object, Object field, Object connection) throws ConversionException {
        return this.parseByte(object, (FieldContext) field, (Connection2) connection);
    }
}
