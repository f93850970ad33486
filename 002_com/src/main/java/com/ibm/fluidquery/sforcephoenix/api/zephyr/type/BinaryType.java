/*
 * Converts binary column values between BinaryValue objects and text. parse decodes Base64 text
 * into bytes and wraps them as a BinaryValue, and decode turns the bytes back into Base64 text.
 * formatLiteral writes a SQL literal whose shape depends on the literal style in the field
 * settings: X'hex', binary'Base64', or bare Base64. The Object-typed overrides below only cast
 * their arguments and forward to these methods, so a value of another type fails with a
 * ClassCastException.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.Base64Codec;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryCodec;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;
import com.ibm.fluidquery.sforcephoenix.api.type.CharSequences;
import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFactory;
import com.ibm.fluidquery.sforcephoenix.api.type.ValueFormatter;

/**
 * <p>
 * Implements conversion methods for binary values written as Base64 text.
 * </p>
 * 
 */
public class BinaryType extends AbstractValueConverter {
    
    /** Shared instance of this class. */
    public static final BinaryType INSTANCE = new BinaryType();

    public BinaryValue parse(Object object,
                             FieldContext fieldContext,
                             Connection2 session) throws ConversionException {
        // The input must be a CharSequence; the whole array is decoded from offset 0, and
        // ValueFactory.binary wraps the resulting bytes.
        char[] charArray = CharSequences.toCharArray((CharSequence) object);
        return ValueFactory.binary(Base64Codec.decode(charArray, 0, null, 0, charArray.length));
    }

    public Object decode(BinaryValue value, FieldContext fieldContext, Connection2 session)
            throws ConversionException {
        byte[] byteArray = value.getBytes();
        // Encodes every byte with no quotes or prefix; format and formatUntyped return this same
        // text.
        return new String(Base64Codec.encode(byteArray, 0, null, 0, byteArray.length));
    }
    
    public String formatLiteral(BinaryValue value,
                                FieldContext fieldContext,
                                Connection2 session) throws ConversionException {
        // The null check comes before getBytes, so a null value gives the text null whatever the
        // literal style.
        if (value == null)
            return "null";
        byte[] byteArray = value.getBytes();
        if (fieldContext.getSettings()
                .getLiteralStyle() == SqlTypeKind.HEX_LITERALS) {
            // X'<two characters per byte>'
            char[] convertedValue = new char[byteArray.length * 2 + 3];
            // The array holds two digits per byte plus X, the opening quote and the closing quote,
            // so 2 bytes need 2*2+3 = 7 chars. The closing quote goes into the last slot, and the
            // digits fill the slots from index 2 up to it.
            int pos = 0;
            convertedValue[pos++] = 'X';
            convertedValue[pos++] = '\'';
            convertedValue[convertedValue.length - 1] = '\'';
            BinaryCodec.encode(byteArray, 0, convertedValue, 2, byteArray.length);
            return new String(convertedValue);
        } else if (fieldContext.getSettings().getLiteralStyle() == SqlTypeKind.BASE64_LITERALS) {
            // binary'<Base64 text>'
            int bx = byteArray.length % 3 == 1 ? 2 : 0;
            // Rounds the byte count up to a multiple of 3: a remainder of 1 adds 2, a remainder of
            // 2 adds 1, and no remainder adds nothing.
            bx += byteArray.length % 3 == 2 ? 1 : 0;
            // Each 3-byte group takes 4 Base64 chars, plus 7 for binary' and 1 for the closing
            // quote. For 4 bytes, bx is 2, so (4+2)/3*4 = 8 and the array holds 16 chars. For 0
            // bytes it holds 8, giving binary''.
            char[] convertedValue = new char[(byteArray.length + bx) / 3 * 4 + 8];
            int pos = 0;
            convertedValue[pos++] = 'b';
            convertedValue[pos++] = 'i';
            convertedValue[pos++] = 'n';
            convertedValue[pos++] = 'a';
            convertedValue[pos++] = 'r';
            convertedValue[pos++] = 'y';
            convertedValue[pos++] = '\'';
            convertedValue[convertedValue.length - 1] = '\'';
            // The encoder starts at index 7, just after the seven-char prefix binary'.
            Base64Codec.encode(byteArray, 0, convertedValue, 7, byteArray.length);
            return new String(convertedValue);
        } else {
            // In any other style the literal is bare Base64 text with no quotes, the same as
            // decode.
            return new String(Base64Codec.encode(byteArray, 0, null, 0, byteArray.length));
        }       
    }

    public String formatBase64(BinaryValue value,
                               FieldContext fieldContext,
                               Connection2 session) throws ConversionException {
        // Display text comes from ValueFormatter.formatBinary, not from the Base64Codec path that
        // decode and formatLiteral use.
        return ValueFormatter.formatBinary(value, 64);
    }
    
    @Override
    public Object toLiteral(Object value,
                            FieldContext fieldContext,
                            Connection2 session) throws ConversionException {
        return formatLiteral((BinaryValue) value, fieldContext, session);
    }

    @Override
    public Object format(Object value,
                         FieldContext fieldContext,
                         Connection2 session) throws ConversionException {
        return decode((BinaryValue) value, fieldContext, session);
    }

    /**
     * Untyped display uses formatBase64, while formatUntyped uses decode, so the two untyped text
     * outputs come from different formatters.
     */
    @Override
    public String toDisplayStringUntyped(Object value,
                                         Object fieldContext,
                                         Object session) throws ConversionException {
        return formatBase64((BinaryValue) value, (FieldContext) fieldContext,
                (Connection2) session);
    }

    @Override
    public Object toLiteralUntyped(Object value,
                                   Object fieldContext,
                                   Object session) throws ConversionException {
        return formatLiteral((BinaryValue) value, (FieldContext) fieldContext,
                (Connection2) session);
    }

    @Override
    public Object formatUntyped(Object value,
                                Object fieldContext,
                                Object session) throws ConversionException {
        return decode((BinaryValue) value, (FieldContext) fieldContext,
                (Connection2) session);
    }

    @Override
    public Object parseUntyped(Object value,
                               Object fieldContext,
                               Object session) throws ConversionException {
        // parse already takes an Object, so only the context and session are cast here; parse
        // itself does the cast to CharSequence.
        return parse(value, (FieldContext) fieldContext, (Connection2) session);
    }
}
