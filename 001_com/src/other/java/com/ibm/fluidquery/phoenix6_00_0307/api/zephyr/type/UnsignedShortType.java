package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionContext;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.ResultColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.StringFormatter;

/**
 * Unsigned 16-bit type with values 0 to 65535, held as Integer though parsed as long.
 */
@SuppressWarnings({"cast", "null"})
public class UnsignedShortType extends AbstractDataType {

  /** One instance for general use. */
  public static UnsignedShortType INSTANCE = new UnsignedShortType();

  /** determine minimum allowed value. */
  private static long MIN_VALUE = 0L;

  /** determine maximum allowed value. */
  private static long MAX_VALUE = 65535L;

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
    // A decimal point is accepted only when every digit after it is zero. For example, "42.000"
    // and "42." both become "42", while "4.50" is left whole and fails in Long.valueOf.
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
      // Text beyond the long range, such as twenty nines, fails here and takes the lenient or
      // error path, never the range check.
      val = Long.valueOf(txt).longValue();
    } catch (final NumberFormatException ex) {
      // Lenient columns, or types that ignore errors, yield null instead of an exception.
      if (r.isLenient() || r.getTypeObject().ignoresErrors()) {
        return null;
      }
      throw ErrorFactory.create(r, ex, null);
    }
    // test for value to be undersized
    if (val < MIN_VALUE) {
      // Long.valueOf accepts a sign, so "-1" parses and is rejected here.
      throw ctx.getErrors().outOfRange(txt, MIN_VALUE);
    }
    // test for value to be oversized
    if (val > MAX_VALUE) {
      throw ctx.getErrors().outOfRange(txt, MAX_VALUE);
    }
    // produce output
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
      // Same limits as parse, applied to a value already held as Integer.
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
    // return value to produce
    return Integer.toString(i.intValue());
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
    return StringFormatter.format(i);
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
    // 65535 is sixteen one bits, so after the range checks in validate the value is unchanged; for
    // example, 300 stays 300.
    return ((Integer)i).intValue() & (int)MAX_VALUE;
  }


  // These Object overloads only cast and delegate, so a value of another type raises
  // ClassCastException.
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
