/*
 * Converts 32-bit integer values between strings, Integer objects and literal text, and keeps them
 * within -2147483648 to 2147483647. parseInteger parses through a long, so input just past the int
 * range is reported as a range error rather than overflowing. formatInteger and toLiteral render
 * decimal text, and toText passes the value to ValueFormatter. The Object and untyped overrides
 * cast their arguments and forward to the typed methods.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

public class IntegerType extends AbstractValueConverter {
    public static final IntegerType INSTANCE = new IntegerType();

    /**
     * The bounds are held as longs so that a parsed value such as 3000000000 can exceed MAX_VALUE
     * and be rejected, which a comparison done in int could not do.
     */
    private static final long MIN_VALUE = -2147483648l;
    private static final long MAX_VALUE = 2147483647l;

    public Integer parseInteger(
            Object object,
            FieldContext field,
            Connection2 connection)
            throws ConversionException {
        String value = (String) object;
        // drop a fraction made only of zeros, e.g. "12.00" -> "12"
        if (value.indexOf('.') > -1) {
            // The loop walks back past trailing zeros: "7.000" stops on the dot and becomes "7",
            // while "7.010" stops at '1' and is left for Long.valueOf to reject.
            int i = value.length() - 1;
            for (; i >= 0 && value.charAt(i) == '0'; --i) ;
            if (value.charAt(i) == '.')
                value = value.substring(0, i);
        }
        long longValue;
        try {
            // Long.valueOf also throws for values beyond the long range, such as a twenty-digit
            // number, so those take the lenient-or-error path instead of reaching the range
            // checks.
            longValue = Long.valueOf(value);
        } catch (NumberFormatException e) {
            // If the field or its settings are lenient, a bad string yields null.
            if (field.isLenient() || field.getSettings().isLenientConversion())
                return null;
            throw ErrorFactory.conversionError(connection, field, e, null);
        }
        if (longValue < MIN_VALUE) {
            // The trimmed string is the one reported, so "2147483648.0" appears in the error as
            // "2147483648".
            throw connection.errors().outOfRange(value, MIN_VALUE);
        }
        if (longValue > MAX_VALUE) {
            throw connection.errors().outOfRange(value, MAX_VALUE);
        }
        return ValueFactory.toInteger(longValue);
    }

    public Object formatInteger(
            Integer object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        if (object < MIN_VALUE) {
            throw connection.errors().outOfRange(object, MIN_VALUE);
        }
        if (object > MAX_VALUE) {
            throw connection.errors().outOfRange(object, MAX_VALUE);
        }
        // The text comes from the inherited asInt, because IntegerType does not override it.
        return Integer.toString(asInt(object, field, connection));
    }

    public Object toLiteral(
            Integer object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        // A null value becomes "null" for the JAVA and NULL_KEYWORD kinds and "" for EMPTY; any
        // other kind returns a Java null.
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
        // The literal is plain decimal with no suffix, so 42 gives "42".
        return Integer.toString(object);
    }

    public String toText(
            Integer object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        return ValueFormatter.format(object);
    }

    /**
     * These overloads cast the value to Integer, so a value of any other boxed type throws
     * ClassCastException.
     */
    @Override
    public Object toLiteralObject(Object object, FieldContext field, Connection2 connection) throws ConversionException {
        return this.toLiteral((Integer) object, field, connection);
    }

    @Override
    public Object formatObject(Object value, FieldContext field, Connection2 connection) throws ConversionException {
        return this.formatInteger((Integer) value, field, connection);
    }

    /**
     * The untyped forms also require field to be a FieldContext and connection to be a
     * Connection2.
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
        return this.formatInteger((Integer) value, (FieldContext) field, (Connection2) connection);
    }

    @Override
    public Object parseObjectUntyped(Object object, Object field, Object connection) throws ConversionException {
        return this.parseInteger(object, (FieldContext) field, (Connection2) connection);
    }
}
