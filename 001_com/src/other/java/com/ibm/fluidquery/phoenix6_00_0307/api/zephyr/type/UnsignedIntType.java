package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionContext;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.ResultColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.StringFormatter;

/**
 * Unsigned 32-bit type with values 0 to 4294967295, held as Long because they exceed int.
 */
@SuppressWarnings({"cast", "null"})
public class UnsignedIntType extends AbstractDataType {

  /** One instance for general use. */
  public static UnsignedIntType INSTANCE = new UnsignedIntType();

  /** determine minimum allowed value. */
  private static long MIN_VALUE = 0L;

  /** determine maximum allowed value. */
  private static long MAX_VALUE = 4294967295L;

  /**
   * parse data buffer.
   * @param buf input text
   * @param r meta data
   * @param ctx conversion context
   * @return value to produce
   * @throws ConversionException on parsing error
   */
  public Long parse(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    String txt = (String)buf;
    // Only all-zero fractions are stripped, so "7.00" becomes "7", while "7.5" is left whole and
    // rejected by Long.valueOf.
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
      // Parsing as long lets values above the int range, up to 4294967295 and past it, be read and
      // then range-checked; text past the long range fails here instead.
      val = Long.valueOf(txt).longValue();
    } catch (final NumberFormatException ex) {
      // Lenient columns, or types that ignore errors, get null rather than an exception.
      if (r.isLenient() || r.getTypeObject().ignoresErrors()) {
        return null;
      }
      throw ErrorFactory.create(r, ex, null);
    }
    // test for value to be undersized
    if (val < MIN_VALUE) {
      // A leading minus parses, so "-5" is rejected here.
      throw ctx.getErrors().outOfRange(txt, MIN_VALUE);
    }
    // test for value to be oversized
    if (val > MAX_VALUE) {
      throw ctx.getErrors().outOfRange(txt, MAX_VALUE);
    }
    // produce value to produce
    return NumberBoxing.toLong(val);
  }

  /**
   * Validate and format integer value.
   * @param i value
   * @param r meta data
   * @param ctx conversion context
   * @return result string in characters
   * @throws ConversionException on parsing error
   */
  public String validateAndFormat(final Long i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    // test for value to be undersized
    if (i.longValue() < MIN_VALUE) {
      throw ctx.getErrors().outOfRange(i, MIN_VALUE);
    }
    // test for value to be oversized
    if (i.longValue() > MAX_VALUE) {
      throw ctx.getErrors().outOfRange(i, MAX_VALUE);
    }
    // produce string representing 32 bit unsigned
    return Long.toString(maskLong(i, r, ctx));
  }

  /**
   * Format integer value.
   * @param i value
   * @param r meta data
   * @param ctx conversion context
   * @return result string in characters
   * @throws ConversionException on parsing error
   */
  public Object format(final Long i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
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
      return null;
      }
    // test for value to be undersized
    if (i.longValue() < MIN_VALUE) {
      throw ctx.getErrors().outOfRange(i, MIN_VALUE);
    }
    // test for value to be oversized
    if (i.longValue() > MAX_VALUE) {
      throw ctx.getErrors().outOfRange(i, MAX_VALUE);
    }
    // return value to produce
    return Long.toString(i.longValue());
  }

  /**
   * Convert to text.
   * @param i value
   * @param r meta data
   * @param ctx conversion context
   * @return converted string in characters
   * @throws ConversionException on parsing error
   */
  public String toText(final Long i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    return StringFormatter.format(i);
  }

  /**
   * Mask long value.
   * @param i value
   * @param r meta data
   * @param ctx conversion context
   * @return formatted long value
   * @throws ConversionException on parsing error
   */
  @Override
  public long maskLong(final Object i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    // MAX_VALUE is thirty-two one bits, so after the range checks in validateAndFormat the value
    // is unchanged; for example, 4294967295 stays 4294967295.
    return ((Long)i).longValue() & MAX_VALUE;
  }

  @Override
  public Object format(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    return format((Long)buf, r, ctx);
  }

  // Unlike the byte and short types, validation here returns text rather than the masked number.
  @Override
  public Object validate(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    return validateAndFormat((Long)buf, r, ctx);
  }

  @Override
  public String toText(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return toText((Long)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public Object format(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return format((Long)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public Object validate(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return validateAndFormat((Long)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public Object parse(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return parse(buf, (ResultColumn)r, (ConversionContext)ctx);
  }

}
