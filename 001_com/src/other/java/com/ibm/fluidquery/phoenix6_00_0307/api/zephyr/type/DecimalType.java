package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionContext;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.ResultColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.StringFormatter;

/**
 * Decimal type backed by BigDecimal, whose parse skips stray characters.
 */
public class DecimalType extends AbstractDataType {

  /** One instance for general use. */
  public static DecimalType INSTANCE = new DecimalType();

  /** parse data buffer.
   * @param buf input text
   * @param r meta data
   * @param ctx conversion context
   * @return value to produce
   * @throws ConversionException on parsing error
   */
  public BigDecimal parse(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    final String txt = (String)buf;
    // Holds the code of '.', the only separator recognised; it is set to -1 once seen.
    int notUsed = 46; // 0x002E
    final char chars[] = new char[txt.length()];
    int len = 0;
    // minus sign always a first character
    if (txt.indexOf('-') > -1) {
      // A minus anywhere in the text makes the result negative, so "12.5-" gives -12.5.
      chars[len++] = '-';
    }
    // process all characters
    for (int i = 0; i < txt.length(); i++) {
      // Only digits, the first point and a minus count. Commas, spaces, '+' and letters are
      // dropped, so "1,234.5" gives 1234.5.
      final char c = txt.charAt(i);
      /* plausibility tests */
      if (c == notUsed) {
        // Only the first point is kept and later points are dropped, so "1.2.3" reads as 1.23.
        chars[len++] = '.';
        // catch multiple occurences of decimal points
        notUsed = -1;
        // catch numbers
      } else if (c >= '0' && c <= '9') {
        chars[len++] = c;
      }
    }
    final BigDecimal val_dbl;
    try {
      // Input with no digits, such as "abc" or "-", leaves nothing valid and throws here.
      val_dbl = new BigDecimal(chars, 0, len);
    } catch (final NumberFormatException ex) {
      // ignore if allowed
      if (r.isLenient() || r.getTypeObject().ignoresErrors()) {
        return null;
      }
      // throw error
      throw ErrorFactory.create(r, ex, null);
    }
    // cap scale from attribute
    final int scale = r.getScale();
    // Scale is only reduced, never padded, and HALF_DOWN rounds ties toward zero. With scale 2,
    // 1.005 becomes 1.00 and 1.006 becomes 1.01.
    if (val_dbl.scale() > scale) {
      return NumberBoxing.toDecimal(val_dbl.setScale(scale, RoundingMode.HALF_DOWN));
    }
    return NumberBoxing.toDecimal(val_dbl);
  }

  /**
   * Format decimal value.
   * @param i value
   * @param r meta data
   * @param ctx conversion context
   * @return result string in characters
   * @throws ConversionException on parsing error
   */
  public String formatPlain(final BigDecimal i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    // toPlainString never uses exponent notation, so 1E+3 prints as "1000".
    return adjustDecimal(i, r, ctx).toPlainString();
  }

  /**
   * Convert decimal literal.
   * @param i value
   * @param r meta data
   * @param ctx conversion context
   * @return string in characters
   * @throws ConversionException on parsing error
   */
  public String formatLiteral(final BigDecimal i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    // check null or default value
    final String s = r.getTypeObject().getTarget();
    // ODATA2 literals carry an 'm' suffix, so 12.5 becomes "12.5m", and null becomes "null".
    if (s == "ODATA2") {
      // return value to produce
      return i == null ? "null" : i.toPlainString() + 'm';
      }
    if (i == null) {
      // return value to produce
      return "null";
      }
    // return value to produce
    return i.toPlainString();
  }

  /**
   * Convert to text.
   * @param i value
   * @param r meta data
   * @param ctx conversion context
   * @return converted string in characters
   * @throws ConversionException on parsing error
   */
  public String toText(final BigDecimal i, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    return StringFormatter.format(i);
  }


  @Override
  public Object format(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return formatLiteral((BigDecimal)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public Object validate(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return formatPlain((BigDecimal)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public String toText(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return toText((BigDecimal)buf, (ResultColumn)r, (ConversionContext)ctx);
  }

  @Override
  public Object format(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    return formatLiteral((BigDecimal)buf, r, ctx);
  }

  @Override
  public Object validate(final Object buf, final ResultColumn r, final ConversionContext ctx) throws ConversionException {
    return formatPlain((BigDecimal)buf, r, ctx);
  }

  @Override
  public Object parse(final Object buf, final Object r, final Object ctx) throws ConversionException {
    return parse(buf, (ResultColumn)r, (ConversionContext)ctx);
  }

}
