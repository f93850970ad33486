/*
 * Converts 16-bit values, held in memory as Integer, between strings and literal text, and accepts
 * only -32768 to 32767. parseShort strips a fraction of zeros, parses through a long, range-checks
 * the result and returns an Integer. formatShort and toLiteral check the range again before
 * writing decimal text, and toText passes the value to ValueFormatter. The overridden asInt
 * requires an Integer, and the Object and untyped overrides cast their arguments and forward to
 * the typed methods.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

public class ShortType extends AbstractValueConverter {
    public static final ShortType INSTANCE = new ShortType();

    /**
     * The bounds are longs so they compare directly with the parsed long, which can hold values
     * far outside the short range.
     */
    private static final long MIN_VALUE = -32768l;
    private static final long MAX_VALUE = 32767l;

    public Integer parseShort(
            Object object,
            FieldContext field,
            Connection2 connection)
            throws ConversionException {
        String value = (String) object;
        // drop a fraction made only of zeros, e.g. "12.00" -> "12"
        if (value.indexOf('.') > -1) {
            // The loop walks back over trailing zeros and cuts at the dot, so "-32768.0" becomes
            // "-32768" and then passes the lower bound.
            int i = value.length() - 1;
            for (; i >= 0 && value.charAt(i) == '0'; --i) ;
            if (value.charAt(i) == '.') {
                value = value.substring(0, i);
            }
        }
        long longValue;
        try {
            // Anything Long.valueOf rejects, including a non-zero fraction such as "5.5", goes to
            // the catch block.
            longValue = Long.valueOf(value);
        } catch (NumberFormatException e) {
            // If the field or its settings are lenient, a bad string yields null.
            if (field.isLenient() || field.getSettings().isLenientConversion()) {
                return null;
            }
            throw ErrorFactory.conversionError(connection, field, e, null);
        }
        if (longValue < MIN_VALUE) {
            // The trimmed string is reported; "40000" fails the upper check and "-40000" fails the
            // lower one.
            throw connection.errors().outOfRange(value, MIN_VALUE);
        }
        if (longValue > MAX_VALUE) {
            throw connection.errors().outOfRange(value, MAX_VALUE);
        }
        // ValueFactory.toInteger builds the result from the checked long, so callers receive an
        // Integer, not a Short.
        return ValueFactory.toInteger(longValue);
    }

    public Object formatShort(
            Integer object,
            FieldContext field,
            Connection2 connection
    ) throws ConversionException {
        // Integers already in memory are range-checked again, so 40000 held as an Integer is
        // rejected here.
        if (object < MIN_VALUE) {
            throw connection.errors().outOfRange(object, MIN_VALUE);
        }
        if (object > MAX_VALUE) {
            throw connection.errors().outOfRange(object, MAX_VALUE);
        }
        // The text comes from this class's asInt, which unboxes the same Integer.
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
        // The literal is plain decimal, so -7 gives "-7".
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
     * Only an Integer unboxes here; a Short or Byte argument throws ClassCastException.
     */
    @Override
    public int asInt(Object object, FieldContext field, Connection2 connection) throws ConversionException {
        return (Integer) object;
    }

    /**
     * These overloads cast the value to Integer before forwarding.
     */
    @Override
    public Object toLiteralObject(Object object, FieldContext field, Connection2 connection) throws ConversionException {
        return this.toLiteral((Integer) object, field, connection);
    }

    @Override
    public Object formatObject(Object value, FieldContext field, Connection2 connection) throws ConversionException {
        return this.formatShort((Integer) value, field, connection);
    }

    /**
     * The untyped forms also cast field and connection to FieldContext and Connection2.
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
        return this.formatShort((Integer) value, (FieldContext) field, (Connection2) connection);
    }

    @Override
    public Object parseObjectUntyped(Object object, Object field, Object connection) throws ConversionException {
        return this.parseShort(object, (FieldContext) field, (Connection2) connection);
    }
}
