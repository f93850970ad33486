/*
 * Parses decimal text into BigDecimal values fitted to the field scale, and writes them back as
 * plain text or as literals. parse first reduces the input to an optional minus, one decimal point
 * and digits. It then builds a BigDecimal and rounds it down to the field scale when it has more
 * fraction digits. A parse failure gives null when the field allows null on error or lenient
 * parsing is on, and a conversion error otherwise. The Object-typed overrides cast their arguments
 * and forward to the typed methods.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * <p>
 * Implements conversion methods for decimal values.
 * </p>
 * 
 */
public class DecimalType extends AbstractValueConverter {
    
    /** Shared instance of this class. */
    public static final DecimalType INSTANCE = new DecimalType();

    public BigDecimal parse(Object object,
                            FieldContext fieldContext,
                            Connection2 session) throws ConversionException {
        String inputString = (String) object;
        // Only a leading sign, the first dot and the digits are kept.
        int dot = '.';
        // The buffer cannot overflow: a minus is written only when the input has one, the loop
        // copies no minus, and each other input char adds at most one char.
        char[] nextInput = new char[inputString.length()];
        int resultPos = 0;
        // A minus anywhere in the input puts a single minus at the front, before any digit is
        // copied.
        if (inputString.indexOf('-') > -1) {
            nextInput[resultPos++] = '-';
        }
        // Any other char, such as a comma, a space or a letter, is skipped, so "1,234.50 USD"
        // becomes "1234.50".
        for (int srcPos = 0; srcPos < inputString.length(); srcPos++) {
            char nextChar = inputString.charAt(srcPos);
            if (nextChar == dot) {
                nextInput[resultPos++] = '.';
                dot = -1;
            } else if (nextChar >= '0' && nextChar <= '9') {
                nextInput[resultPos++] = nextChar;
            }
        }

        BigDecimal decimalValue;
        try {
            // Throws NumberFormatException when nothing usable is left, as with "", "-" or ".".
            decimalValue = new BigDecimal(nextInput, 0, resultPos);
        } catch (NumberFormatException nfe) {
            if (fieldContext.isNullOnError() || fieldContext.getSettings().isLenientParsing())
                return null;
            else
                throw ErrorFactory.conversionError(session,
                        fieldContext, nfe, null);
        }

        int scale = fieldContext.getScale();
        int realScale = decimalValue.scale();
        // Only a larger scale is reduced. HALF_DOWN moves an exact half toward zero, so with field
        // scale 2, 1.235 gives 1.23 and 1.236 gives 1.24. A value such as 1.5 keeps scale 1 and is
        // not padded.
        if (realScale > scale) {
            decimalValue = decimalValue.setScale(scale, RoundingMode.HALF_DOWN);
        }

        return ValueFactory.decimal(decimalValue);
    }

    public String formatValue(BigDecimal object,
                              FieldContext fieldContext,
                              Connection2 session) throws ConversionException {
        // toPlainString writes no exponent, so a value held as 1E+3 comes out as 1000.
        return asBigDecimal(object, fieldContext, session).toPlainString();
    }
    
    public String formatLiteral(BigDecimal value,
                                FieldContext fieldContext,
                                Connection2 session) throws ConversionException {
        String kind = fieldContext.getSettings().getLiteralStyle();
        // Hex style adds an 'm' suffix to the plain number. A null is written "null" in every
        // style.
        if (kind == SqlTypeKind.HEX_LITERALS) {
            // For example, 12.50 in hex style gives 12.50m.
            return value == null ? "null" : value.toPlainString() + 'm';
        } else if (value == null)
            return "null";
        else
            return value.toPlainString();
    }
    
    public String toDisplayString(BigDecimal value, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        // Display text comes from ValueFormatter.format, not from the plain-string path of
        // formatValue.
        return ValueFormatter.format(value);
    }
    
    @Override
    public Object toLiteral(Object value,
                            FieldContext fieldContext,
                            Connection2 session) throws ConversionException {
        return formatLiteral((BigDecimal) value, fieldContext, session);
    }

    @Override
    public Object format(Object value,
                         FieldContext fieldContext,
                         Connection2 session) throws ConversionException {
        return formatValue((BigDecimal) value, fieldContext, session);
    }

    @Override
    public String toDisplayStringUntyped(Object value,
                                         Object fieldContext,
                                         Object session) throws ConversionException {
        return toDisplayString((BigDecimal) value, (FieldContext) fieldContext,
                (Connection2) session);
    }

    @Override
    public Object toLiteralUntyped(Object value,
                                   Object fieldContext,
                                   Object session) throws ConversionException {
        return formatLiteral((BigDecimal) value, (FieldContext) fieldContext,
                (Connection2) session);
    }

    @Override
    public Object formatUntyped(Object value,
                                Object fieldContext,
                                Object session) throws ConversionException {
        return formatValue((BigDecimal) value, (FieldContext) fieldContext,
                (Connection2) session);
    }

    @Override
    public Object parseUntyped(Object value,
                               Object fieldContext,
                               Object session) throws ConversionException {
        // parse casts the value to String itself, so input of any other type fails there with a
        // ClassCastException.
        return parse(value, (FieldContext) fieldContext, (Connection2) session);
    }
}
