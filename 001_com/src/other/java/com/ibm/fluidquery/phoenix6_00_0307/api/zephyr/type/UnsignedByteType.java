package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionContext;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.ResultColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;

/**
 * Unsigned 8-bit type with values 0 to 255, held as Integer.
 */
@SuppressWarnings({"cast", "null"})
public class UnsignedByteType extends AbstractDataType {

  /** One instance for general use. */
  public static UnsignedByteType INSTANCE = new UnsignedByteType();

  /** determine minimum allowed value. */
  private static long MIN_VALUE = 0L;

  /** determine maximum allowed value. */
  private static long MAX_VALUE = 255L;

  /**
  * parse data buffer.
  * @param buf input text
  * @param r meta data
  * @param ctx conversion context
  * @return value to produce
  * @throws ConversionException on parsing error
  */
  public Integer parse(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    String txt = (String)buf;
    // Trailing zeros after a point are stripped, so "12.0" becomes "12", while any other fraction,
    // such as "12.5", fails in Long.valueOf.
    if (txt.indexOf('.') > -1) {
      int i = txt.length() - 1;
      while (i >= 0 && txt.charAt(i) == '0') {
        i--;
      }
      if (txt.charAt(i) == '.') {
        txt = txt.substring(0, i);
      }
    }
    long val;
    try {
      // Text past the long range fails here and goes to the lenient or error path, never to the
      // range check.
      val = Long.valueOf(txt).longValue();
    } catch (final NumberFormatException ex) {
      // Lenient columns, or types that ignore errors, get null instead of an exception.
      if (r.isLenient() || r.getTypeObject().ignoresErrors()) {
        return null;
      }
      throw ErrorFactory.create(r, ex, null);
    }
    // test for value to be undersized
    if (val < MIN_VALUE) {
      // Signed text parses, so "-3" is rejected here.
      throw ctx.getErrors().outOfRange(txt, MIN_VALUE);
    }
    // test for value to be oversized
    if (val > MAX_VALUE) {
      throw ctx.getErrors().outOfRange(txt, MAX_VALUE);
    }
    // produce value to produce
    return NumberBoxing.toInteger(val);
  }

  /**
  * Validate a value.
  * @param i source value
  * @param r meta data
  * @param ctx conversion context
  * @return validated and formatted value
  * @throws ConversionException on parsing error
  */
  public Object validate(final Integer i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    // test for value to be undersized
    if (i.intValue() < MIN_VALUE) {
      throw ctx.getErrors().outOfRange(i, MIN_VALUE);
    }
    // test for value to be oversized
    if (i.intValue() > MAX_VALUE) {
      throw ctx.getErrors().outOfRange(i, MAX_VALUE);
    }
    // produce masked value
    return mask(i, r, ctx);
  }

  /**
   * Format a value.
   * @param i source value
   * @param r meta data
   * @param ctx conversion context
   * @return formatted value
   * @throws ConversionException on parsing error
   */
  public Object format(final Integer i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    // check null or default value
    if (i == null
     && (r.getTypeObject().getTarget() == "ODATA2" || r.getTypeObject().getTarget() == "ODATA4")) {
      // return value to produce
      return "null";
      }
    if (i == null && r.getTypeObject().getTarget() == "ELOQUA") {
      // return value to produce
      return "";
      }
    if (i == null) {
      // return value to produce
      return "null";
      }
    // test for value to be undersized
    if (i.intValue() < MIN_VALUE) {
      throw ctx.getErrors().outOfRange(i, MIN_VALUE);
    }
    // test for value to be oversized
    if (i.intValue() > MAX_VALUE) {
      throw ctx.getErrors().outOfRange(i, MAX_VALUE);
    }
    // hexadecimal text for ODATA2
    if (r.getTypeObject().getTarget() == "ODATA2") {
      // ODATA2 gets lowercase hex with no padding, so 255 gives "ff", 10 gives "a" and 5 gives
      // "5". The 0xff mask leaves any value that passed the range checks unchanged.
      return Integer.toHexString(i.intValue() & 0xff);
    }
    // return value to produce
    return Integer.toString(i.intValue() & 0xff);
  }

  /**
  * Convert to text.
  * @param i value
  * @param r meta data
  * @param ctx conversion context
  * @return converted string in characters
  * @throws ConversionException on parsing error
  */
  public String toText(final Integer i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    // Unlike format, this path has no range check, and the mask keeps only the low eight bits; for
    // example, 300 gives "44".
    return Integer.toString(mask(i, r, ctx));
  }

  /**
  * Mask integer value.
  * @param i value
  * @param r meta data
  * @param ctx conversion context
  * @return formatted integer value
  * @throws ConversionException on parsing error
  */
  @Override
  public int mask(final Object i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    // accepts Byte as well as Integer values
    return ((Number)i).intValue() & (int)MAX_VALUE;
  }

  @Override
  public Object format(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    return format((Integer)buf, r, ctx);
  }

  @Override
  public Object validate(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    return validate((Integer)buf, r, ctx);
  }

  @Override
  public String toText(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return toText((Integer)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public Object format(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return format((Integer)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public Object validate(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return validate((Integer)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public Object parse(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return parse(buf, (ResultColumn)r, (ConversionContext)ctx);
  }

}
