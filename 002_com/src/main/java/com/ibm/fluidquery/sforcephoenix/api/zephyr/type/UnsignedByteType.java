/*
 * Converts unsigned 8-bit values, 0 to 255, between text and Integer values. parse takes
 * whole-number text, also with a fraction made only of zeros, and reads it as a long. It then
 * rejects anything outside MIN_VALUE to MAX_VALUE by throwing the session's out-of-range error.
 * formatValue and formatLiteral run the same range check before writing, and asInt masks with
 * 0xFF, which leaves any in-range value unchanged. Unparseable text gives null when the field
 * allows null on error or lenient parsing is on, and a conversion error otherwise. The
 * Object-typed overrides only cast their arguments and forward.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;

/**
 * <p>
 * Implements conversion methods for unsigned 8-bit integer values.
 * </p>
 * 
 */
public class UnsignedByteType extends AbstractValueConverter {
    
    /** Shared instance of this class. */
    public static final UnsignedByteType INSTANCE = new UnsignedByteType();

    /**
     * The bounds are longs, so a parsed value is compared at full width: 300 and -1 fail the check
     * instead of wrapping into the byte range.
     */
    private static final long MIN_VALUE = 0L;
    private static final long MAX_VALUE = 255L;

    public Integer parse(Object object,
                         FieldContext fieldContext,
                         Connection2 session) throws ConversionException {
        String stringValue = (String) object;
        // A fractional part made only of zeros is dropped.
        if (stringValue.indexOf('.') > -1) {
            // Scans back over trailing zeros and stops at the dot at the latest, since the string
            // contains one. "5.00" stops on the dot and becomes "5". "5.10" stops on the 1 and is
            // left as is, so Long.valueOf rejects it. ".0" becomes "", which also fails to parse.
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
            // Long.valueOf accepts a leading sign, so "-3" parses here and is then rejected by the
            // range check.
            value = Long.valueOf(stringValue);
        } catch (NumberFormatException e) {
            if (fieldContext.isNullOnError() || fieldContext.getSettings().isLenientParsing())
                return null;
            else
                throw ErrorFactory.conversionError(session,
                        fieldContext, e, null);
        }
        // The error is built from the text after any zero fraction was dropped, and it is thrown,
        // not returned.
        if (value < MIN_VALUE) throw session.getErrors().outOfRange(stringValue, MIN_VALUE);
        if (value > MAX_VALUE) throw session.getErrors().outOfRange(stringValue, MAX_VALUE);
        return ValueFactory.unsignedByte(value);
    }

    @Override
    public int asInt(Object object,
                     FieldContext fieldContext,
                     Connection2 session) throws ConversionException {
        // Keeps the low 8 bits: 255 stays 255, 256 gives 0 and -1 gives 255. formatValue checks
        // the range before it calls this, but toDisplayString does not.
        return ((Number) object).intValue() & 0xFF;
    }

    public Object formatValue(Integer value, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        // The Integer is unboxed and widened to long to compare with the bounds.
        if (value < MIN_VALUE) throw session.getErrors().outOfRange(value, MIN_VALUE);
        if (value > MAX_VALUE) throw session.getErrors().outOfRange(value, MAX_VALUE);
        // The result is the int from asInt boxed as an Integer, not text.
        return asInt(value, fieldContext, session);
    }
    
    /**
     * Hex style writes bare lowercase hex digits with no prefix or padding: 255 gives "ff" and 10
     * gives "a". Other styles write decimal. A null gives "" in empty-nulls style and "null" in
     * every other style.
     */
    public Object formatLiteral(Integer value, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        // The null cases come before any comparison, because comparing a null Integer with the
        // bounds would unbox it and throw a NullPointerException.
        if (value == null &&
                (fieldContext.getSettings().getLiteralStyle() == SqlTypeKind.HEX_LITERALS || fieldContext
                        .getSettings().getLiteralStyle() == SqlTypeKind.BASE64_LITERALS))
            return "null";
        else if (value == null && fieldContext
                .getSettings().getLiteralStyle() == SqlTypeKind.EMPTY_NULLS)
            return "";
        else if (value == null)
            return "null";
        else if (value < MIN_VALUE)
            throw session.getErrors().outOfRange(value, MIN_VALUE);
        else if (value > MAX_VALUE)
            throw session.getErrors().outOfRange(value, MAX_VALUE);
        else if (fieldContext.getSettings().getLiteralStyle() == SqlTypeKind.HEX_LITERALS)
            return Integer.toHexString(value.intValue() & 0xFF);
        else
            return Integer.toString(value.intValue() & 0xFF);
    }
    
    public String toDisplayString(Integer value, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        // No range check runs here, so an out-of-range Integer is shown after asInt masks it.
        return Integer.toString(asInt(value, fieldContext, session));
    }

    @Override
    public Object toLiteral(Object value,
                            FieldContext fieldContext,
                            Connection2 session) throws ConversionException {
        return formatLiteral((Integer) value, fieldContext, session);
    }

    @Override
    public Object format(Object value,
                         FieldContext fieldContext,
                         Connection2 session) throws ConversionException {
        return formatValue((Integer) value, fieldContext, session);
    }

    @Override
    public String toDisplayStringUntyped(Object value,
                                         Object fieldContext,
                                         Object session) throws ConversionException {
        return toDisplayString((Integer) value, (FieldContext) fieldContext, (Connection2) session);
    }

    @Override
    public Object toLiteralUntyped(Object value,
                                   Object fieldContext,
                                   Object session) throws ConversionException {
        return formatLiteral((Integer) value, (FieldContext) fieldContext, (Connection2) session);
    }

    @Override
    public Object formatUntyped(Object value,
                                Object fieldContext,
                                Object session) throws ConversionException {
        return formatValue((Integer) value, (FieldContext) fieldContext, (Connection2) session);
    }

    @Override
    public Object parseUntyped(Object value,
                               Object fieldContext,
                               Object session) throws ConversionException {
        // parse casts the value to String itself, so input of any other type fails there.
        return parse(value, (FieldContext) fieldContext, (Connection2) session);
    }
}
