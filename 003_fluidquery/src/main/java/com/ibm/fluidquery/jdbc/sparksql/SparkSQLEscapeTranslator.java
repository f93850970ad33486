/*
 * Rewrites JDBC escape sequences into Spark SQL or Impala text for one connection. Function
 * escapes go through a lazily built map from function-type numbers to small handler objects, each
 * appending its rewrite to one reused builder; types with no handler keep their own text. Date,
 * time and timestamp escapes become quoted literals, with timestamps cast unless the connection is
 * in Impala or plain-literal mode. Call and LIKE-escape clauses are refused with error 7006 and
 * SQLSTATE 42000. The connection's sparkSqlMode, impalaMode and plainTimestampLiterals flags and
 * its schemaName choose between output forms.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.CallEscape;
import com.ibm.fluidquery.postgresql.jdbc.base.DateTimeEscape;
import com.ibm.fluidquery.postgresql.jdbc.base.EscapeTranslatorBase;
import com.ibm.fluidquery.postgresql.jdbc.base.FunctionEscape;
import com.ibm.fluidquery.postgresql.jdbc.base.LikeEscapeClause;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SparkSQLEscapeTranslator extends EscapeTranslatorBase {
  private static String footprint = "$Revision$";

  SparkSQLImplConnection connection;

  /**
   * The connection is read at translate time, so its mode flags take effect on each call rather
   * than being captured here.
   */
  SparkSQLEscapeTranslator(SparkSQLImplConnection connection) {
    this.connection = connection;
  }

  /**
   * Escape type 8208 answers 1 and every other type answers 2; the base class decides what each
   * answer means.
   */
  public int getTranslationNeeded(int escapeType) {
    if (8208 == escapeType)
      return 1;
    return 2;
  }

  /**
   * Call escapes are never rewritten; every one raises error 7006 with SQLSTATE 42000.
   */
  public String translateCallEscape(CallEscape escape) throws SQLException {
    throw exceptions.createException(7006, "42000");
  }

  /**
   * One builder serves every function translation on this translator, so each result is copied out
   * with toString before the next call empties it.
   */
  StringBuilder buffer = null;

  /**
   * Created on first use, then emptied rather than replaced, so repeated translations reuse one
   * allocation.
   */
  private StringBuilder getBuffer() {
    if (null == buffer)
      buffer = new StringBuilder();
    else
      buffer.setLength(0);
    return buffer;
  }

  /**
   * The handler is chosen by function-type number; with none registered, the escape's own function
   * text is returned as is. For example, type 37 with argument x yields ln(x).
   */
  public String translateFunctionEscape(FunctionEscape escape) throws SQLException {
    StringBuilder s = getBuffer();
    FunctionHandler functionHandler = getHandler(escape.getFunctionType());

    if (null != functionHandler)
      functionHandler.translate(s, escape);
    else
      s.append(escape.getFunctionText());
    return s.toString();
  }

  /**
   * Gives the function names a translation of type n emits. Without a handler it falls back to
   * FunctionEscape.functionNames[n], so n must be a valid index there; IfNull and QuoteLiteral
   * report an empty array.
   */
  String[] getHandlerNames(int n) {
    FunctionHandler functionHandler = getHandler(n);
    if (null != functionHandler)
      return functionHandler.getNames();
    return new String[] { FunctionEscape.functionNames[n] };
  }

  private Map<Integer, FunctionHandler> handlers;

  /**
   * Each key equals the getFunctionType of the handler stored under it; lookup goes by the key
   * alone, so a new handler must be put under its own number. An unregistered type returns null.
   */
  private FunctionHandler getHandler(int n) {
    if (null == handlers) {
      handlers = new HashMap<Integer, SparkSQLEscapeTranslator.FunctionHandler>();
      handlers.put(14, new CotFunction());
      handlers.put(15, new CurrentDateOdbc());
      handlers.put(16, new CurrentDate());
      handlers.put(17, new CurrentTime());
      handlers.put(18, new CurrentTimestamp());
      handlers.put(19, new CurrentTimeOdbc());
      handlers.put(20, new QuoteLiteral());
      handlers.put(31, new IfNull());
      handlers.put(32, new ConcatSubstring());
      handlers.put(34, new Substring());
      handlers.put(37, new NaturalLog());
      handlers.put(41, new PositiveModulo());
      handlers.put(44, new CurrentTimestampOdbc());
      handlers.put(49, new Quarter());
      handlers.put(53, new RegexpReplace());
      handlers.put(54, new SubstringFromEnd());
      handlers.put(63, new SubstringWithOffset());
      handlers.put(65, new TimestampAddDay());
      handlers.put(66, new DateDiff());
      handlers.put(70, new WeekOfYear());
    }
    return handlers.get(n);
  }

  /**
   * Type 8196 takes the timestamp, 8194 the date and 8193 the time, each wrapped in single quotes;
   * any other type returns null. A timestamp ts normally becomes cast('ts' AS TIMESTAMP), but in
   * Impala or plain-literal mode it stays 'ts'.
   */
  public String translateTimestampEscape(DateTimeEscape escape) throws SQLException {
    String s = null;
    if (escape.getEscapeType() == 8196) {
      if (!connection.impalaMode && !connection.plainTimestampLiterals)
        s = "cast('" + escape.getTimestamp() + "' AS TIMESTAMP)";
      else
        s = "'" + escape.getTimestamp() + "'";
    } else if (escape.getEscapeType() == 8194)
      s = "'" + escape.getDate() + "'";
    else if (escape.getEscapeType() == 8193)
      s = "'" + escape.getTime() + "'";
    return s;
  }

  /**
   * LIKE escape clauses are refused with the same error as call escapes.
   */
  public String translateEscapeEscape(LikeEscapeClause escape) throws SQLException {
    throw connection.exceptions.createException(7006, "42000");
  }

  /**
   * Braces are not treated as comment markers in this dialect.
   */
  public boolean supportBraceAsCommentSymbol() {
    return false;
  }

  /**
   * Each handler reports its type number, the names its output uses and appends its rewrite to the
   * given builder.
   */
  private abstract class FunctionHandler {
    abstract int getFunctionType();

    abstract String[] getNames();

    abstract void translate(StringBuilder s, FunctionEscape escape) throws SQLException;
  }

  // --- The functions begin here.
  private class ConcatSubstring extends FunctionHandler {
    int getFunctionType() {
      return 32;
    }

    String[] getNames() {
      return new String[] { "CONCAT", "SUBSTR" };
    }

    /**
     * Arguments 1 to 4 are string, start, count and replacement, rebuilt as prefix, replacement,
     * then suffix. With 'abcdef', 3, 2, 'X' the prefix substr('abcdef', 1, 2) is 'ab' and the
     * suffix substr('abcdef', 5) is 'ef', giving 'abXef'.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      StringBuilder arg1 = escape.getArgument(1);
      StringBuilder arg2 = escape.getArgument(2);
      // In Spark SQL mode the start and count are wrapped in cast(... as int) before the
      // arithmetic.
      if (connection.sparkSqlMode) {
        s.append("concat(substr(")
            .append(arg1)
            .append(", 1, ")
            .append("cast(" + arg2 + " as int)").append("-1), ") //$NON-NLS-1$
            .append(escape.getArgument(4)).append(", substr(") //$NON-NLS-1$
            .append(arg1).append(',')
            .append("cast(" + arg2 + " as int)").append('+') //$NON-NLS-1$//$NON-NLS-2$
            .append("cast(" + escape.getArgument(3) + " as int)").append("))");
      } else {
        s.append("concat(substr(").append(arg1).append(", 1, ") //$NON-NLS-1$//$NON-NLS-2$
            .append(arg2).append("-1), ") //$NON-NLS-1$
            .append(escape.getArgument(4)).append(", substr(") //$NON-NLS-1$
            .append(arg1).append(',').append(arg2).append('+')
            .append(escape.getArgument(3)).append("))"); //$NON-NLS-1$
      }
    }
  }

  private class Substring extends FunctionHandler {
    int getFunctionType() {
      return 34;
    }

    String[] getNames() {
      return new String[] { "SUBSTR" }; //$NON-NLS-1$
    }

    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      // The first characters of the string, as substr(str, 1, count).
      s.append("substr(") //$NON-NLS-1$
          .append(escape.getArgument(1))
          .append(", 1, ").append(escape.getArgument(2)).append(')'); //$NON-NLS-1$
    }
  }

  private class RegexpReplace extends FunctionHandler {
    int getFunctionType() {
      return 53;
    }

    String[] getNames() {
      return new String[] { "REGEXP_REPLACE" }; //$NON-NLS-1$
    }

    /**
     * The escape's own text is kept and only prefixed with regexp_, so a text of replace(a,b,c)
     * would become regexp_replace(a,b,c).
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      s.append("regexp_").append(escape.getFunctionText()); //$NON-NLS-1$
    }

  }

  private class SubstringFromEnd extends FunctionHandler {
    int getFunctionType() {
      return 54;
    }

    String[] getNames() {
      return new String[] { "SUBSTR", "LENGTH" }; //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Takes the last n characters by starting at length+1-n: for 'abcdef' and 2 the start is 7-2 =
     * 5, giving 'ef'.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      StringBuilder arg1 = escape.getArgument(1);
      s.append("substr(").append(arg1) //$NON-NLS-1$
          .append(", length(").append(arg1) //$NON-NLS-1$
          .append(")+1-").append(escape.getArgument(2)) //$NON-NLS-1$
          .append(')');
    }
  }

  private class CotFunction extends FunctionHandler {
    int getFunctionType() {
      return 14;
    }

    String[] getNames() {
      return new String[] { "TAN" }; //$NON-NLS-1$
    }

    /**
     * The cotangent is built as the reciprocal of tan of the single argument.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      s.append("1/tan(").append(escape.getArgument(1)).append(')');//$NON-NLS-1$
    }
  }

  private class PositiveModulo extends FunctionHandler {
    int getFunctionType() {
      return 41;
    }

    String[] getNames() {
      return new String[] { "PMOD" }; //$NON-NLS-1$
    }

    /**
     * Only the letter p is put before the escape's own text, so a text of mod(a,b) would become
     * pmod(a,b).
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      s.append('p').append(escape.getFunctionText());
    }
  }

  // Written as if(arg IS NOT NULL, arg, replacement).
  private class IfNull extends FunctionHandler {
    int getFunctionType() {
      return 31;
    }

    String[] getNames() {
      return new String[0];
    }

    /**
     * The first argument's text is written twice, once in the test and once as the result.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      StringBuilder arg1 = escape.getArgument(1);
      s.append("if(").append(arg1).append(" IS NOT NULL, ").append(arg1).append(',').append(escape.getArgument(2)).append(')');
    }
  }

  private class QuoteLiteral extends FunctionHandler {
    int getFunctionType() {
      return 20;
    }

    String[] getNames() {
      return new String[0];
    }

    /**
     * The escape's arguments are ignored; the result is always the connection's schemaName in
     * single quotes.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      s.append('\'').append(connection.schemaName).append('\'');
    }
  }

  private class WeekOfYear extends FunctionHandler {
    int getFunctionType() {
      return 70;
    }

    String[] getNames() {
      return new String[] { "WEEKOFYEAR" }; //$NON-NLS-1$
    }

    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      s.append("weekofyear(").append(escape.getArgument(1)).append(')');
    }
  }

  private class Quarter extends FunctionHandler {
    int getFunctionType() {
      return 49;
    }

    String[] getNames() {
      return new String[] { "CEIL", "MONTH" }; //$NON-NLS-1$
    }

    /**
     * Quarter is month divided by 3, rounded up: month 5 gives ceil(5/3) = 2. Outside Impala mode
     * the result is cast to int; the Impala form ends with a trailing space.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      if (connection.impalaMode)
        s.append("ceil(month(").append(escape.getArgument(1)).append(")/3) ");
      else
        s.append("cast(ceil(month(").append(escape.getArgument(1)).append(")/3) as int)");
    }
  }

  private class CurrentTimestamp extends FunctionHandler {
    int getFunctionType() {
      return 18;
    }

    String[] getNames() {
      return new String[] { "FROM_UNIXTIME", "UNIX_TIMESTAMP" }; //$NON-NLS-1$
    }

    /**
     * unix_timestamp() counts whole seconds, so this current timestamp has no fractional part.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      s.append("cast(from_unixtime(unix_timestamp()) as timestamp)"); //$NON-NLS-1$
    }
  }

  /**
   * Inherits the names and text of CurrentTimestamp; only the type number differs.
   */
  private class CurrentTimestampOdbc extends CurrentTimestamp {
    int getFunctionType() {
      return 44;
    }
  }

  private class CurrentDate extends FunctionHandler {
    int getFunctionType() {
      return 16;
    }

    String[] getNames() {
      return new String[] { "TO_DATE", "FROM_UNIXTIME", "UNIX_TIMESTAMP" }; //$NON-NLS-1$
    }

    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      s.append("to_date(from_unixtime(unix_timestamp()))"); // $NON-NLS-1$
    }
  }

  /**
   * Same output as CurrentDate under a different type number.
   */
  private class CurrentDateOdbc extends CurrentDate {
    int getFunctionType() {
      return 15;
    }
  }

  final static boolean enabled = true;

  private class CurrentTime extends FunctionHandler {
    int getFunctionType() {
      return 17;
    }

    String[] getNames() {
      return new String[] { "SUBSTR", "FROM_UNIXTIME", "UNIX_TIMESTAMP" }; // $NON-NLS-1$
    }

    /**
     * from_unixtime's default text is yyyy-MM-dd HH:mm:ss, so from character 12 onward only
     * HH:mm:ss remains.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      // Essentially 'now finessed to only get 'time part.
      s.append("substr(from_unixtime(unix_timestamp()), 12)"); // $NON-NLS-1$
    }
  }

  /**
   * Same output as CurrentTime under a different type number.
   */
  private class CurrentTimeOdbc extends CurrentTime {
    int getFunctionType() {
      return 19;
    }
  }

  private class TimestampAddDay extends FunctionHandler {
    int getFunctionType() {
      return 65;
    }

    String[] getNames() {
      return new String[] { "CONCAT", "TO_DATE", "FROM_UNIXTIME", "UNIX_TIMESTAMP", "DATE_ADD" };
    }

    /**
     * Arguments 1 to 3 are the interval name, the count and the timestamp. The timestamp
     * argument's builder is edited in place, and it must hold a non-blank character or charAt
     * throws.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      StringBuilder arg3 = escape.getArgument(3);

      // strip trailing and leading blanks
      int i = arg3.length() - 1;

      while (' ' == arg3.charAt(i)) {
        arg3.deleteCharAt(i--);
      }
      i = 0;
      // i stays 0 because each deletion shifts the next character to the front.
      while (' ' == arg3.charAt(i)) {
        arg3.deleteCharAt(i);
      }

      int length = arg3.length();
      // A quoted literal of 10 to 20 characters is widened to a full timestamp. 'yyyy-mm-dd' has
      // '-' at index 5, so its first 11 characters are kept and ' 00:00:00.0' plus a closing quote
      // are appended; 'hh:mm:ss' has ':' at index 3 and gets today's date put in front.
      if (9 < length && arg3.charAt(0) == '\'' && length < 21) { // a quoted literal
        if (arg3.charAt(5) == '-') { // a date: 'yyyy-mm-dd
          arg3.setLength(11); // keep only the quoted date
          arg3.append(" 00:00:00.0'");
        } else if (arg3.charAt(3) == ':') { // a time: 'hh:mm
          arg3.insert(0, "concat(to_date(from_unixtime(unix_timestamp())), ' ',"); // prefix today's date
          arg3.append(")");
        }
      }

      // Only SQL_TSI_DAY is accepted; any other interval raises error 7005 with SQLSTATE 42000.
      // The non-Impala form adds the days with date_add, which gives a date, then appends the
      // original time of day formatted as ' HH:mm:ss.S' and casts back to timestamp.
      if ("SQL_TSI_DAY".equalsIgnoreCase(escape.getArgument(1).toString())) { // $NON-NLS-1$
        if (connection.impalaMode)
          s.append("date_add(")
              .append(arg3).append(", ")
              .append(escape.getArgument(2)).append(")");
        else
          s.append("cast(concat(date_add(cast(").append(arg3).append(" as string), ").append(escape.getArgument(2)).append("), from_unixtime(unix_timestamp(cast(").append(arg3)
                  .append(" as string)),' HH:mm:ss.S')) as timestamp)");
      }
      else
        throw exceptions.createException(7005, "42000"); //$NON-NLS-1$
    }
  }

  private class DateDiff extends FunctionHandler {
    int getFunctionType() {
      return 66;
    }

    String[] getNames() {
      return new String[] { "DATEDIFF" }; //$NON-NLS-1$
    }

    /**
     * Only day units are accepted, and they map to datediff(arg3, arg2).
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      if ("SQL_TSI_DAY".equalsIgnoreCase(escape.getArgument(1).toString())) //$NON-NLS-1$ .
        s.append("datediff(").append(escape.getArgument(3)).append(',').append(escape.getArgument(2)).append(')');
      else
        throw exceptions.createException(7005, "42000"); //$NON-NLS-1$
    }
  }

  private class NaturalLog extends FunctionHandler {
    int getFunctionType() {
      return 37;
    }

    String[] getNames() {
      return new String[] { "LN" }; //$NON-NLS-1$
    }

    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      s.append("ln(").append(escape.getArgument(1)).append(')');
    }
  }

  private class SubstringWithOffset extends FunctionHandler {
    int getFunctionType() {
      return 63;
    }

    String[] getNames() {
      return new String[] { "SUBSTR" }; //$NON-NLS-1$
    }

    /**
     * The arguments are string, start and length; outside Spark SQL mode the escape's own text is
     * returned unchanged, and the cast form ends with a trailing space.
     */
    void translate(StringBuilder s, FunctionEscape escape) throws SQLException {
      // In Spark SQL mode the position and length are cast to int.
      if (connection.sparkSqlMode) {
        s.append("substr(").append(escape.getArgument(1)).append(",cast(" + escape.getArgument(2) + " as int), "). // $NON-NLS-1$
                append("cast(" + escape.getArgument(3) + " as int)) ");
      } else
        s.append(escape.getFunctionText());
    }
  }

} // end class.
