/*
 * Converts unsigned 32-bit values, 0 to 4294967295, between text and Long values. parse drops a
 * fraction made only of zeros, reads the text as a long and throws the session's out-of-range
 * error outside the bounds. formatValue and formatLiteral repeat that range check, and asLong
 * masks to the low 32 bits, which leaves in-range values unchanged. Unparseable text gives null
 * when the field allows null on error or lenient parsing is on, and a conversion error otherwise.
 * The Object-typed overrides only cast their arguments and forward.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

/**
 * <p>
 * Implements conversion methods for unsigned 32-bit integer values.
 * </p>
 * 
 */
public class UnsignedIntegerType extends AbstractValueConverter {
    
    /** Shared instance of this class. */
    public static final UnsignedIntegerType INSTANCE = new UnsignedIntegerType();

    private static final long MIN_VALUE = 0L;
    /**
     * The maximum is 2^32 - 1. Since values are parsed as long, 4294967296 still parses and is
     * then rejected by the range check.
     */
    private static final long MAX_VALUE = 4294967295L;

    public Long parse(Object object, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        String stringValue = (String) object;
        // A fractional part made only of zeros is dropped.
        if (stringValue.indexOf('.') > -1) {
            // Same trimming as for the other unsigned types: "7.000" becomes "7", while "7.5" is
            // kept and then fails to parse.
            int pos = stringValue.length() - 1;
            while (pos >= 0 && stringValue.charAt(pos) == '0') {
                pos--;
            }
            if (stringValue.charAt(pos) == '.') {
                stringValue = stringValue.substring(0, pos);
            }
        }
        long value;
        try {
            // Text beyond the long range, such as a 20-digit number, throws here and takes the
            // null-or-conversion-error path, not the range check.
            value = Long.valueOf(stringValue);
        } catch (NumberFormatException e) {
            if (fieldContext.isNullOnError() || fieldContext.getSettings().isLenientParsing())
                return null;
            else
                throw ErrorFactory.conversionError(session,
                        fieldContext, e, null);
        }
        // The error is built from the text after any zero fraction was dropped.
        if (value < MIN_VALUE) throw session.getErrors().outOfRange(stringValue, MIN_VALUE);
        if (value > MAX_VALUE) throw session.getErrors().outOfRange(stringValue, MAX_VALUE);
        return ValueFactory.unsignedInt(value);
    }

    @Override
    public long asLong(Object object, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        // The object must be a Long. Keeps the low 32 bits: -1 gives 4294967295 and 4294967296
        // gives 0.
        return (Long) object & 0xFFFFFFFFL;
    }

    public String formatValue(Long value, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        // The range is checked before asLong, so the mask never changes a value written here.
        if (value < MIN_VALUE) throw session.getErrors().outOfRange(value, MIN_VALUE);
        if (value > MAX_VALUE) throw session.getErrors().outOfRange(value, MAX_VALUE);
        return Long.toString(asLong(value, fieldContext, session));
    }
    
    public Object formatLiteral(Long value, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        // The null cases come first so that no null Long is unboxed by the bound checks. A null in
        // any style other than the three named here gives a null reference rather than text.
        if (value == null &&
                (fieldContext.getSettings().getLiteralStyle() == SqlTypeKind.HEX_LITERALS || fieldContext
                        .getSettings().getLiteralStyle() == SqlTypeKind.BASE64_LITERALS))
            return "null";
        else if (value == null && fieldContext
                .getSettings().getLiteralStyle() == SqlTypeKind.EMPTY_NULLS)
            return "";
        else if (value == null)
            return null;
        else if (value < MIN_VALUE)
            throw session.getErrors().outOfRange(value, MIN_VALUE);
        else if (value > MAX_VALUE)
            throw session.getErrors().outOfRange(value, MAX_VALUE);
        // No style has its own branch here, so every in-range value is written in decimal, even in
        // hex style: 255 gives "255".
        return Long.toString(value.longValue());
    }
    
    public String toDisplayString(Long value, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        // Display text comes from ValueFormatter.format, with no range check.
        return ValueFormatter.format(value);
    }
    
    @Override
    public Object toLiteral(Object value,
                            FieldContext fieldContext,
                            Connection2 session) throws ConversionException {
        return formatLiteral((Long) value, fieldContext, session);
    }

    @Override
    public Object format(Object value,
                         FieldContext fieldContext,
                         Connection2 session) throws ConversionException {
        return formatValue((Long) value, fieldContext, session);
    }

    @Override
    public String toDisplayStringUntyped(Object value,
                                         Object fieldContext,
                                         Object session) throws ConversionException {
        return toDisplayString((Long) value, (FieldContext) fieldContext, (Connection2) session);
    }

    @Override
    public Object toLiteralUntyped(Object value,
                                   Object fieldContext,
                                   Object session) throws ConversionException {
        return formatLiteral((Long) value, (FieldContext) fieldContext, (Connection2) session);
    }

    @Override
    public Object formatUntyped(Object value,
                                Object fieldContext,
                                Object session) throws ConversionException {
        return formatValue((Long) value, (FieldContext) fieldContext, (Connection2) session);
    }

    @Override
    public Object parseUntyped(Object value,
                               Object fieldContext,
                               Object session) throws ConversionException {
        // parse casts the value to String itself, so input of any other type fails there.
        return parse(value, (FieldContext) fieldContext, (Connection2) session);
    }
}
