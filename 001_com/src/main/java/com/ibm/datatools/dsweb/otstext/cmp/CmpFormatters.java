/*
 * Turns raw query-result values into lanterna Labels sized to a grid column's payload width.
 * gcdLabel picks a builder from the column's format, which can differ when deltas are shown. Most
 * builders return a dash-ended blank label for null. Otherwise they convert the value to a number,
 * time or string and pad it with a String.format pattern built from the width. Byte output depends
 * on the global memory-format switch in TxtRootWin, and time output on the database time zone in
 * TxtConn. Separator and word-wrap helpers support drawing grid rules and wrapped text.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.internal.Utility;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class CmpFormatters {

    /**
     * Binary multiples computed in long arithmetic: 1024, 1048576, 1073741824 and 1099511627776,
     * all well inside the long range.
     */
    private static final long _kbUnit = 1024L;
    private static final long _mbUnit = _kbUnit*_kbUnit;
    private static final long _gbUnit = _mbUnit*_kbUnit;
    private static final long _tbUnit = _gbUnit*_kbUnit;

    /**
     * Dispatches on the column's format for the given delta mode, passing the effective payload
     * width to every width-aware builder. Formats with no case here get a left-justified "****".
     * Any exception thrown by a builder, such as a ClassCastException from an unexpected value
     * type, is logged with the value, query id, column name and format. It then triggers a fatal
     * shutdown, and "****" is returned only if control comes back.
     */
    public static Label gcdLabel(Object value, GridColDesc gcd, boolean showDeltas) {
        try {
            switch (gcd.getFormat(showDeltas)) {
            case LJ_TEXT:
                return mkLjTextLabel(value);
            case RJ_TEXT:
                return mkRjTextLabel(value, gcd.getEffectivePayloadWidth());
            case INT:
                return mkIntLabel(value, gcd.getEffectivePayloadWidth());
            case LONG:
                return mkLongLabel(value, gcd.getEffectivePayloadWidth());
            case DOUBLE:
                return mkDoubleLabel(value, gcd.getEffectivePayloadWidth());
            case DOUBLE_US_LABEL:
                return mkDoubleUSLabel(value, gcd.getEffectivePayloadWidth());
            case DOUBLE_MS_LABEL:
                return mkDoubleMSLabel(value, gcd.getEffectivePayloadWidth());
            case DOUBLE_SEC_LABEL:
                return mkDoubleSECLabel(value, gcd.getEffectivePayloadWidth());
            case DOUBLE6:
                return mkDouble6Label(value, gcd.getEffectivePayloadWidth());
            case TS2DATETIME:
                return mkRjTs2DateTimeLabel(value, gcd.getEffectivePayloadWidth());
            case TS2DATE:
                return mkRjTs2DateLabel(value, gcd.getEffectivePayloadWidth());
            case TS2TIME:
                return mkRjTs2TimeLabel(value, gcd.getEffectivePayloadWidth());
            case PER_MIN_LABEL:
                return mkPerMinLabel(value, gcd.getEffectivePayloadWidth());
            case PER_SEC_LABEL:
                return mkPerSecLabel(value, gcd.getEffectivePayloadWidth());
            case MICROSEC_TO_SEC_LABEL:
                // The three-argument mkPerSecLabel divides by the given unit and prints six
                // decimals, so 2,500,000 microseconds become 2.500000. The two-argument overload
                // instead divides by 3600 and prints two.
                return mkPerSecLabel(value, 1E06, gcd.getEffectivePayloadWidth());
            case MILLISEC_TO_SEC_LABEL:
                return mkPerSecLabel(value, 1000.0, gcd.getEffectivePayloadWidth());
            case PERCENT_SEC:
                // The percent denominators are one hour in the value's unit: 3600 seconds, 3.6E06
                // ms or 3.6E09 us. So 1800 seconds shows as 50.00%.
                return mkPercentageLabel(value, 3600.0, gcd.getEffectivePayloadWidth());
            case PERCENT_MS:
                return mkPercentageLabel(value, 3.6E06, gcd.getEffectivePayloadWidth());
            case PERCENT_US:
                return mkPercentageLabel(value, 3.6E09, gcd.getEffectivePayloadWidth());
            case PROMOTE_BYTES_LABEL:
                return mkPromoteBytesLabel(value, 1.00, gcd.getEffectivePayloadWidth());
            case PERCENT: 
                return mkPercentageLabel(value, 1.00, gcd.getEffectivePayloadWidth());
            case PROMOTE_BYTES_PER_SEC_LABEL:
                // Same byte scaling as PROMOTE_BYTES_LABEL, but the value is first divided by
                // 3600.
                return mkPromoteBytesLabel(value, 3600.0, gcd.getEffectivePayloadWidth());

            default:
                return mkLjTextLabel("****");
            }
        } catch(Exception ex) {
            TxtMain.logMsg("Error in CmpFormatters.gcdLabel()");
            TxtMain.logMsg("  value  : "+value);
            TxtMain.logMsg("  queryID: "+gcd.getQueryID(showDeltas));
            TxtMain.logMsg("  colName: "+gcd.colName);
            TxtMain.logMsg("  format : "+gcd.getFormat(showDeltas));
            TxtMain.logOrPrintStack(ex);
            TxtRootWin.shutdownFatal(ex.getMessage());
            return mkLjTextLabel("****");
        }
    }

    /**
     * Left-justified with no padding, so the label is only as wide as the text; null shows a bare
     * "-" rather than a padded null label.
     */
    public static Label mkLjTextLabel(Object value) {
        if (value!=null) {
            return new Label(value.toString());
        } else {
            return new Label("-");
        }
    }

    public static Label mkLjTextLabel(Object value, Terminal.Color textColor) {
        if (value!=null) {
            return new Label(value.toString(), textColor);
        } else {
            return new Label("-", textColor);
        }
    }
    
    /**
     * The value must be a String, and a longer string is not truncated. For width 12 the built
     * pattern is "%12s", which right-justifies within 12 characters.
     */
    public static Label mkRjTextLabel(Object value, int fieldWidth) {
        if (value!=null) {
            String valString= (String)value;
            String format = String.format("%%%ds", fieldWidth);
            String valFormatted= String.format(format, valString);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }
    
    /**
     * The null case falls back to mkNullLabel, so the requested text colour is not applied to it.
     */
    public static Label mkRjTextLabel(Object value, int fieldWidth, Terminal.Color textColor) {
        if (value!=null) {
            String valString= (String)value;
            String format = String.format("%%%ds", fieldWidth);
            String valFormatted= String.format(format, valString);
            return new Label(valFormatted, textColor);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    /**
     * Accepts Integer, Long or BigDecimal. Long and BigDecimal are narrowed with intValue, which
     * keeps only the low 32 bits of a Long and drops any BigDecimal fraction. Any other type fails
     * the Integer cast.
     */
    public static Label mkIntLabel(Object value, int fieldWidth) {
        if (value!=null) {
            Integer valInteger;
            if (value instanceof Long) {
               valInteger = ((Long) value).intValue();
            } else if (value instanceof BigDecimal) {
               valInteger = ((BigDecimal) value).intValue();
            } else {
               valInteger= (Integer)value;
            }

            // For width 8 this yields "%8d", so 42 becomes six spaces followed by "42".
            String format = String.format("%%%dd", fieldWidth);
            String valFormatted= String.format(format, valInteger);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    /**
     * Long counterpart of mkIntLabel. Integer widens without loss, while a BigDecimal loses its
     * fraction through longValue.
     */
    public static Label mkLongLabel(Object value, int fieldWidth) {
        if (value!=null) {
            Long valLong;
            if (value instanceof Integer) {
               valLong = ((Integer) value).longValue();
            } else if (value instanceof BigDecimal) {
               valLong = ((BigDecimal) value).longValue();
            } else {
               valLong = (Long)value;
            }

            String format = String.format("%%%dd", fieldWidth);
            String valFormatted= String.format(format, valLong);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    /**
     * Conversion to Double is delegated to Utility.getDouble. With width 8, 3.14159 becomes "
     * 3.14".
     */
    public static Label mkDoubleLabel(Object value, int fieldWidth) {
        if (value!=null) {
            Double valDouble = Utility.getDouble(value, true);
            String format = String.format("%%%d.2f", fieldWidth);
            String valFormatted= String.format(format, valDouble);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    public static Label mkDoubleUSLabel(Object value, int fieldWidth) {
        if (value!=null) {
            Double valDouble = Utility.getDouble(value, true);
            String unit = "us";
            // The unit follows the padded number, so the label is two characters wider than
            // fieldWidth: width 6 and 1.5 give "  1.50us". The ms variant adds the same two
            // characters, and the sec variant adds three.
            String format = String.format("%%%d.2f"+unit, fieldWidth);
            String valFormatted= String.format(format, valDouble);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    public static Label mkDoubleMSLabel(Object value, int fieldWidth) {
        if (value!=null) {
            Double valDouble = Utility.getDouble(value, true);
            String unit = "ms";
            String format = String.format("%%%d.2f"+unit, fieldWidth);
            String valFormatted= String.format(format, valDouble);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    public static Label mkDoubleSECLabel(Object value, int fieldWidth) {
        if (value!=null) {
            Double valDouble = Utility.getDouble(value, true);
            String unit = "sec";
            String format = String.format("%%%d.2f"+unit, fieldWidth);
            String valFormatted= String.format(format, valDouble);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    /**
     * Only the exact classes Long and Integer are converted; anything else must be a Double. The
     * value is divided by the denominator before any unit scaling.
     */
    public static Label mkPromoteBytesLabel(Object value, double denominator, int fieldWidth) {
        if (value != null) {
            Double valDouble = null;
            if (value.getClass().equals(Long.class)) {
                valDouble = new Double(((Long)value).longValue());
            } else if (value.getClass().equals(Integer.class)) {
                valDouble = new Double(((Integer)value).intValue());
            } else {
                valDouble = (Double)value;
            }
            valDouble = valDouble/denominator;
            String unit = "";
            // With K/M/G formatting on, the largest unit the value reaches is chosen: 5,242,880 is
            // at least _mbUnit, so it becomes 5.0 with suffix "M". Values below 1024 stay in bytes
            // with no suffix. With the switch off, every value is shown in megabytes without a
            // suffix.
            if (TxtRootWin.getMemoryFormatKMG()) {
               if (valDouble >= _tbUnit) {
                    valDouble = valDouble/((double) _tbUnit);
                    unit = "T";
               } else if (valDouble >= _gbUnit) {
                    valDouble = valDouble/((double) _gbUnit);
                    unit = "G";
               } else if (valDouble >= _mbUnit) {
                    valDouble = valDouble/((double) _mbUnit);
                    unit = "M";
               } else if (valDouble >= _kbUnit) {
                    valDouble = valDouble/((double) _kbUnit);
                    unit = "K";
               }
            } else {
               valDouble = valDouble/((double) _mbUnit);
            }
            // The pattern width is one less than the field to leave room for a one-character
            // suffix. Width 10 with "M" gives "%9.1fM", and an empty suffix leaves the label one
            // character narrower.
            String format = String.format("%%%d.1f"+unit, fieldWidth-1);
            String valFormatted= String.format(format, valDouble);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    /**
     * The value must be a Double; it is printed with six decimals and no unit scaling.
     */
    public static Label mkDouble6Label(Object value, int fieldWidth) {
        if (value!=null) {
            Double valDouble = (Double)value;
            String format = String.format("%%%d.6f", fieldWidth);
            String valFormatted= String.format(format, valDouble);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    public static Label mkPerSecLabel(Object value, double denominator, int fieldWidth) {
        if (value!=null) {
            Double valDouble = (Double)value;
            Double dblValueInSec = valDouble/denominator;

            String format = String.format("%%%d.6f", fieldWidth);
            String valFormatted= String.format(format, dblValueInSec);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    // Zero-padded absolute hash code of the string value.
    public static Label mkHashcodeLabel(Object value, int fieldWidth) {
        if (value!=null) {
            String valString= (String)value;
            // Zero-padding is applied to the decimal text of the absolute value. A hash of 12345
            // in width 8 becomes "00012345", and longer codes are not cut.
            int hashcode= Math.abs(valString.hashCode());
            String stringVal = String.valueOf(hashcode);
            int len = stringVal.length();
            for(int i=0; i<(fieldWidth-len); i++) {
                stringVal = "0" + stringVal;
            }
            return new Label(stringVal);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    /**
     * Expects epoch milliseconds as a Long. java.sql.Date.toString renders yyyy-mm-dd in the JVM's
     * default zone, not the database zone used by the time and date-time builders.
     */
    public static Label mkRjTs2DateLabel(Object value, int fieldWidth) {
        if (value != null) {
            Timestamp t = new Timestamp((Long)value);
            Date d = new Date(t.getTime());
            String valString = d.toString();
            String format = String.format("%%%ds", fieldWidth);
            String valFormatted= String.format(format, valString);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }
    
    public static Label mkRjTs2TimeLabel(Object value, int fieldWidth) {
        if (value != null) {
            // A new SimpleDateFormat is made per call because instances are not thread-safe. When
            // no database zone is known, the JVM default zone applies.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            if (TxtConn.dbTimeZone != null) {
                sdf.setTimeZone(TxtConn.dbTimeZone);
            }
            // DateFormat.format accepts a Number and reads it as epoch milliseconds.
            String valString = sdf.format((Long)value);
            String format = String.format("%%%ds", fieldWidth);
            String valFormatted= String.format(format, valString);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }

    public static Label mkRjTs2DateTimeLabel(Object value, int fieldWidth) {
        if (value != null) {
            //format: yyyy-MM-dd HH:mm:ss
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (TxtConn.dbTimeZone != null) {
                sdf.setTimeZone(TxtConn.dbTimeZone);
            }
            String valString = sdf.format((Long)value);
            String format = String.format("%%%ds", fieldWidth);
            String valFormatted= String.format(format, valString);
            return new Label(valFormatted);
        } else {
            return mkNullLabel(fieldWidth);
        }
    }
    
    public static Label mkPerMinLabel(Object value, int fieldWidth) {
       if (value!=null) {
           // Divides by 60, so 120.0 shows as 2.00; the value must be a Double.
           Double valDouble = ((Double)value)/60.0;
           String format = String.format("%%%d.2f", fieldWidth);
           String valFormatted= String.format(format, valDouble);
           return new Label(valFormatted);
       } else {
           return mkNullLabel(fieldWidth);
       }
    }

    public static Label mkPerSecLabel(Object value, int fieldWidth) {
       if (value!=null) {
           // Divides by 3600, so 7200.0 shows as 2.00.
           Double valDouble = ((Double)value)/3600.0;
           String format = String.format("%%%d.2f", fieldWidth);
           String valFormatted= String.format(format, valDouble);
           return new Label(valFormatted);
       } else {
           return mkNullLabel(fieldWidth);
       }
    }

    public static Label mkPerMilliSecLabel(Object value, int fieldWidth) {
       if (value!=null) {
           // Divides by 3,600,000, so 7,200,000.0 shows as 2.00.
           Double valDouble = ((Double)value)/(3600.0*1000.0);
           String format = String.format("%%%d.2f", fieldWidth);
           String valFormatted= String.format(format, valDouble);
           return new Label(valFormatted);
       } else {
           return mkNullLabel(fieldWidth);
       }
    }

    public static Label mkPercentageLabel(Object value, Double denominator, int fieldWidth) {
       // A null or zero denominator yields the null label instead of dividing by zero. The value
       // itself must be a Double.
       if (value!=null && denominator != null && denominator.doubleValue() != 0.0) {
           Double percentage = (100.0*((Double) value))/denominator;
           // For width 8 this builds "%7.2f%%", so the number plus a literal percent sign fills 8
           // characters: 1800 over 3600 gives "  50.00%".
           String format = String.format("%%%d.2f%%%%", fieldWidth-1);
           String valFormatted= String.format(format, percentage);
           return new Label(valFormatted);
       } else {
           return mkNullLabel(fieldWidth);
       }
    }

    /**
     * Produces fieldWidth-1 spaces and a final dash, so the dash lines up with the last digit of
     * right-justified numbers. Width 0 or less yields just "-".
     */
    public static Label mkNullLabel(int fieldWidth) {
        StringBuilder sb = new StringBuilder(fieldWidth);
        for (int j=0; j < fieldWidth-1 ; j++) {
            sb.append(' ');
        }
        sb.append('-');
        return new Label(sb.toString());
    }

    /**
     * Returns null for every type except Double and Long, including Integer and BigDecimal.
     */
    public static Double doubleFromObj(Object value) {
       if (value instanceof Double) {
           return (Double)value;
       } else if (value instanceof Long) {
           return new Double(((Long)value).longValue());
       } else {
           return null;
       }
    }

    /**
     * The whole separator string is repeated fieldWidth times, so a multi-character separator
     * gives a label that many times wider.
     */
    public static Label mkSeparatorLabel(int fieldWidth, String separatorChar) {
        StringBuilder sb = new StringBuilder(fieldWidth);
        for (int j=0; j < fieldWidth ; j++) {
            sb.append(separatorChar);
        }
        return new Label(sb.toString());
    }


    /**
     * The first character marks display priority: "+" for HI, "=" for MD and "-" for LO, followed
     * by "=" up to expectedWidth. Any other priority adds no marker, leaving the label one
     * character short.
     */
    public static Label mkTaggedSeparatorLabel(GridColDesc gcd) {
        int fieldWidth = gcd.expectedWidth();
        StringBuilder sb = new StringBuilder(fieldWidth);
        switch (gcd.displayPriority) {
            case HI:
                sb.append("+");
                break;
            case MD:
                sb.append("=");
                break;
            case LO:
                sb.append("-");
                break;
        }

        for (int j=1; j < fieldWidth ; j++) {
            sb.append('=');
        }
        return new Label(sb.toString());
    }

    /**
     * Breaks at the last space at or before width and drops that space. For "the quick brown fox"
     * at width 10 the array has (19/10)*2+1 = 3 slots: "the quick", "brown fox" and null. Unused
     * slots stay null, so callers should stop at the first null. Width must be positive, or the
     * slot count divides by zero.
     */
    public static String[] wrapWords(String inString, int width) {
       int maxLines = (inString.length()/width)*2 + 1;
       String outStrings[] = new String[maxLines];

       String curString= null;
       int curLine = 0;
       String remainder = inString;

       while (remainder.length() > width) {
          // A space exactly at index width still counts, giving a line of width characters.
          int breakPos = remainder.lastIndexOf(' ',width);
          if (breakPos != -1) {
             curString = remainder.substring(0, breakPos);
             remainder = remainder.substring(breakPos+1);
          } else {
             // A word with no space to break at is cut after width-1 characters, and the rest
             // continues on the next line.
             curString = remainder.substring(0, width-1);
             remainder = remainder.substring(width-1);
          }
          outStrings[curLine++] = curString;
       }
       // The final piece is added only if non-empty, so text ending in a breaking space adds no
       // blank line.
       if (remainder.length() > 0) {
          outStrings[curLine++] = remainder;
       }
       for(int i=curLine; i<outStrings.length; i++) {
          outStrings[i] = null;
       }
       return outStrings;
    }
}
