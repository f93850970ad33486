/*
 * Part of the Db2 stand-in (see DB2Driver): rewrites the Db2 syntax H2 lacks into H2's, on the way
 * from the caller to H2. A table function call TABLE(f(args)) reads the plain table TABLEFN.F, whose
 * rows a user loads and changes; the arguments filter its rows on the columns that TABLEFN.ARGS
 * names for each position (null, and -1 or -2 for a member, mean all rows).
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInSql {

    private static final int CI = Pattern.CASE_INSENSITIVE;
    private static final Pattern TABLE_FUNCTION = Pattern.compile("(?:\\bFROM\\s+)?\\bTABLE\\s*\\(\\s*(?:\\w+\\s*\\.\\s*)?(\\w+)\\s*\\(", CI);
    /** The correlation name after a FROM item: a name that is not the next clause's keyword. */
    private static final Pattern TABLE_ALIAS = Pattern.compile("\\s+(?:AS\\s+)?(?!(?:WHERE|JOIN|LEFT|RIGHT|INNER|FULL|CROSS|ON|GROUP|ORDER"
            + "|HAVING|UNION|EXCEPT|INTERSECT|FETCH|FOR|WITH|OPTIMIZE|LIMIT)\\b)[A-Za-z_]\\w*", CI);
    private static final Pattern RID_BIT = Pattern.compile("\\bRID_BIT\\s*\\(\\s*([\\w.]+)\\s*\\)", CI);
    private static final Pattern ROW_CHANGE = Pattern.compile("\\bROW\\s+CHANGE\\s+(TOKEN|TIMESTAMP)\\s+FOR\\s+([\\w.]+)", CI);
    private static final Pattern RCT_COLUMN = Pattern.compile(
            "\\bGENERATED\\s+(?:ALWAYS|BY\\s+DEFAULT)\\s+FOR\\s+EACH\\s+ROW\\s+ON\\s+UPDATE\\s+AS\\s+ROW\\s+CHANGE\\s+TIMESTAMP", CI);
    private static final Pattern CAST_FUNCTION = Pattern.compile(
            "(?<!\\bAS\\s{0,20})(?<![\\w.])(DOUBLE|FLOAT|REAL|INTEGER|INT|BIGINT|SMALLINT|DEC|DECIMAL|DECFLOAT|VARCHAR|CHAR)\\s*\\(", CI);
    private static final Pattern STRIP = Pattern.compile("(?<![\\w.])(STRIP)\\s*\\(", CI);
    private static final Pattern HEX = Pattern.compile("(?<![\\w.])(HEX)\\s*\\(", CI);
    private static final Pattern XMLSERIALIZE = Pattern.compile("(?<![\\w.])(XMLSERIALIZE)\\s*\\(", CI);
    private static final Pattern XMLAGG_TEXT = Pattern.compile(
            "XMLAGG\\s*\\(\\s*XMLTEXT\\s*\\((.*)\\)\\s*\\)\\s+AS\\s+(.*)", CI | Pattern.DOTALL);
    private static final Pattern NAMED_CTE = Pattern.compile("(?<=\\bWITH\\s{1,400}|,\\s{0,400})(\\w+)\\s*\\(([\\w\\s,]+)\\)\\s+AS\\s*(\\()", CI);
    private static final Pattern COUNT = Pattern.compile("(?<!CAST\\()(?<![\\w.])(COUNT)\\s*\\(", CI);
    private static final Pattern XMLTABLE = Pattern.compile("(?<![\\w.])(XMLTABLE)\\s*\\(", CI);
    private static final Pattern XMLTABLE_DOC = Pattern.compile("'\\$\\w+/([\\w/]+)'\\s+PASSING\\s+XMLPARSE\\s*\\(\\s*DOCUMENT\\s+"
            + "(\\w+)\\.(\\w+)\\s*\\)\\s+AS\\s+\"?\\w+\"?\\s+COLUMNS\\s+(.*)", CI | Pattern.DOTALL);
    private static final Pattern XMLTABLE_COLUMN = Pattern.compile("(\\w+)\\s+(\\w+)\\s+PATH\\s*'([^']*)'", CI);
    private static final Pattern XMLTABLE_ROW = Pattern.compile("\\(SELECT _ROWID_ AS XMLTABLE_ROW_OF_(\\w+),", CI);
    private static final Pattern DDL = Pattern.compile("^(?:\\s*--[^\\n]*\\n|\\s*/\\*.*?\\*/)*\\s*(CREATE|ALTER|DECLARE)\\b", CI | Pattern.DOTALL);
    private static final String[][] WORDS = {
        {"\\bSELECT\\s+UNIQUE\\b", "SELECT DISTINCT"},
        {"\\bCURRENT\\s+TIMEZONE\\b", "CAST(EXTRACT(TIMEZONE_HOUR FROM CURRENT_TIMESTAMP) * 10000"
                + " + EXTRACT(TIMEZONE_MINUTE FROM CURRENT_TIMESTAMP) * 100 AS DECIMAL(6, 0))"},
        {"\\bCURRENT[ _]SERVER\\b", "CURRENT_CATALOG"},
        {"\\bCURRENT\\s+MEMBER\\b", "(SELECT CAST(VAL AS INTEGER) FROM STANDIN.SETTINGS WHERE NAME = 'CURRENT_MEMBER')"},
        {"(\\bTRUNCATE\\s+TABLE\\s+[\\w.]+)\\s+IMMEDIATE\\b", "$1"},
        // a table's table space: H2 has none
        {"^(\\s*CREATE\\s+TABLE\\s.*\\))\\s+IN\\s+(?:\"[^\"]*\"|\\w+)\\s*$", "$1"},
        {"\\bOPTIMIZE\\s+FOR\\s+\\d+\\s+ROWS?\\b", ""},
        // names H2 reserves, used by Db2 callers as column aliases
        {"(\\bAS\\s+|\\.)(CURRENT_TIME|CURRENT_DATE|CURRENT_TIMESTAMP|CURRENT_USER)\\b", "$1\"$2\""},
        {"(?<=[,(]\\s{0,5})GROUP(?=\\s*[,)])", "\"GROUP\""},
    };

    private final Connection h2;
    private Map<String, String[]> functionArgs;

    StandInSql(Connection h2) {
        this.h2 = h2;
    }

    String rewrite(String sql) throws SQLException {
        String s = sql;
        for (String[] w : WORDS) {
            s = replaceAll(s, Pattern.compile(w[0], CI), m -> expand(m, w[1]));
        }
        s = replaceAll(s, RCT_COLUMN, m -> "DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP");
        s = replaceAll(s, RID_BIT, m -> "CAST(" + m.group(1) + "._ROWID_ AS BINARY(8))");
        s = replaceRowChange(s);
        s = xmlTables(s);
        s = namedCtes(s);
        s = replaceCalls(s, TABLE_FUNCTION, this::tableFunction);
        if (!DDL.matcher(s).find()) {
            s = replaceCalls(s, CAST_FUNCTION, StandInSql::castFunction);
        }
        s = replaceCalls(s, STRIP, StandInSql::strip);
        // Db2's COUNT gives INTEGER (COUNT_BIG gives BIGINT); H2's gives BIGINT.
        s = countInteger(s);
        s = replaceCalls(s, XMLSERIALIZE, StandInSql::xmlAggText);
        s = replaceCalls(s, HEX, (name, args, sqlText) -> "UPPER(RAWTOHEX(" + String.join(",", args) + "))");
        return s;
    }

    private static String expand(Matcher m, String replacement) {
        StringBuffer b = new StringBuffer();
        m.appendReplacement(b, replacement);
        return b.substring(m.start());
    }

    /** Whether a statement's parameters are written into its text (see StandInProxy): parameters inside WITH. */
    static boolean inlinesParameters(String sql) {
        String m = mask(sql).replaceAll("/\\*.*?\\*/", " ").trim();
        return m.regionMatches(true, 0, "WITH", 0, 4) && m.indexOf('?') >= 0;
    }

    /**
     * Whether the statement computes the column it names label (expression AS label) from a DECFLOAT,
     * which Db2 then types DECFLOAT: the expression, back to its comma, parenthesis or SELECT, names it.
     */
    static boolean fromDecfloat(String sql, String label) {
        String s = mask(sql).toUpperCase(Locale.ROOT);
        for (Matcher as = Pattern.compile("\\bAS\\s+" + Pattern.quote(label.toUpperCase(Locale.ROOT)) + "\\b").matcher(s); as.find();) {
            int i = as.start();
            for (int depth = 0; i > 0 && (depth > 0 || ",(".indexOf(s.charAt(i - 1)) < 0 && !s.startsWith("SELECT", i)); i--) {
                depth += s.charAt(i - 1) == ')' ? 1 : s.charAt(i - 1) == '(' ? -1 : 0;
            }
            if (s.substring(i, as.start()).contains("DECFLOAT")) {
                return true;
            }
        }
        return false;
    }

    static int countParameters(String sql) {
        return (int) mask(sql).chars().filter(c -> c == '?').count();
    }

    /** The statement with each parameter marker replaced by its value as an SQL literal. */
    static String inline(String sql, Map<Integer, Object> params) {
        String masked = mask(sql);
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (int i = 0; i < sql.length(); i++) {
            if (masked.charAt(i) == '?') {
                Object v = params.get(++n);
                out.append(v == null ? "NULL"
                        : v instanceof Number || v instanceof Boolean ? v.toString()
                        : v instanceof byte[] ? "X'" + java.util.HexFormat.of().formatHex((byte[]) v) + "'"
                        : v instanceof java.sql.Timestamp ? "TIMESTAMP '" + v + "'"
                        : v instanceof java.sql.Date ? "DATE '" + v + "'"
                        : "'" + v.toString().replace("'", "''") + "'");
            } else {
                out.append(sql.charAt(i));
            }
        }
        return out.toString();
    }

    // ---- text helpers: literals and quoted names are masked so that no rule looks inside them

    private static String mask(String s) {
        char[] c = s.toCharArray();
        char quote = 0;
        for (int i = 0; i < c.length; i++) {
            if (quote != 0) {
                if (c[i] == quote) {
                    quote = 0;
                } else {
                    c[i] = ' ';
                }
            } else if (c[i] == '\'' || c[i] == '"') {
                quote = c[i];
            } else if (c[i] == '-' && i + 1 < c.length && c[i + 1] == '-') {
                // a comment, to the end of its line
                for (; i < c.length && c[i] != '\n'; i++) {
                    c[i] = ' ';
                }
            }
        }
        return new String(c);
    }

    interface Rule {
        String apply(Matcher m) throws SQLException;
    }

    private static String replaceAll(String s, Pattern p, Rule rule) throws SQLException {
        StringBuilder out = new StringBuilder();
        Matcher m = p.matcher(mask(s));
        int last = 0;
        while (m.find()) {
            Matcher real = p.matcher(s);
            real.find(m.start());
            out.append(s, last, m.start()).append(rule.apply(real));
            last = m.end();
        }
        return out.append(s.substring(last)).toString();
    }

    interface CallRule {
        String apply(String name, List<String> args, String text) throws SQLException;
    }

    /** Replaces each call that p finds (p ends at the call's open parenthesis), innermost last. */
    private static String replaceCalls(String s, Pattern p, CallRule rule) throws SQLException {
        int from = 0;
        while (true) {
            String masked = mask(s);
            Matcher m = p.matcher(masked);
            if (!m.find(from)) {
                return s;
            }
            int open = m.end() - 1;
            int close = closing(masked, open);
            List<String> args = splitArgs(s, masked, open + 1, close);
            int end = close + 1;
            String name = m.group(1);
            if (p == TABLE_FUNCTION) {
                // TABLE( f( args ) ): the call ends at the parenthesis after f's own, or with its correlation name.
                end = closing(masked, s.indexOf('(', m.start())) + 1;
                Matcher alias = TABLE_ALIAS.matcher(masked).region(end, masked.length());
                end = alias.lookingAt() ? alias.end() : end;
            }
            String repl = rule.apply(name, args, s.substring(m.start(), end));
            if (repl == null) {
                from = m.end();
                continue;
            }
            s = s.substring(0, m.start()) + repl + s.substring(end);
            from = m.start();
        }
    }

    private static int closing(String masked, int open) {
        int depth = 0;
        for (int i = open; i < masked.length(); i++) {
            char c = masked.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        return masked.length() - 1;
    }

    private static List<String> splitArgs(String s, String masked, int from, int to) {
        List<String> args = new ArrayList<>();
        int depth = 0;
        int start = from;
        for (int i = from; i < to; i++) {
            char c = masked.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                args.add(s.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (to > from && !s.substring(start, to).isBlank() || !args.isEmpty()) {
            args.add(s.substring(start, to).trim());
        }
        return args;
    }

    // ---- the rules

    /** DOUBLE(x), INTEGER(x), DEC(x, p, s), VARCHAR(x, n), ... written as functions: CAST(x AS type). */
    private static String castFunction(String name, List<String> args, String text) {
        if (args.isEmpty()) {
            return null;
        }
        String type = name.toUpperCase(Locale.ROOT);
        switch (type) {
            case "DOUBLE":
            case "FLOAT":
            case "REAL":
                type = "DOUBLE PRECISION";
                break;
            case "INT":
                type = "INTEGER";
                break;
            case "DEC":
            case "DECIMAL":
                type = "DECIMAL(" + (args.size() > 1 ? args.get(1) : "31") + ", " + (args.size() > 2 ? args.get(2) : "0") + ")";
                break;
            case "VARCHAR":
            case "CHAR":
                type = args.size() > 1 && args.get(1).matches("\\d+") ? "VARCHAR(" + args.get(1) + ")" : "VARCHAR";
                break;
            default:
        }
        return "CAST(" + args.get(0) + " AS " + type + ")";
    }

    /**
     * XMLTABLE(XMLNAMESPACES(...), '$d/root' PASSING XMLPARSE(DOCUMENT t.col) AS "d" COLUMNS c type PATH 'p', ...) AS e:
     * a derived table of t's rows with each column read from t.col by STANDIN.XML_VALUE, joined to
     * t's row by H2's row id (the first WHERE after it gets the join condition).
     */
    private static String xmlTables(String s) throws SQLException {
        s = replaceCalls(s, XMLTABLE, (name, args, text) -> {
            // the arguments: the namespaces, then the row expression and the columns (split at their commas)
            Matcher doc = XMLTABLE_DOC.matcher(String.join(",", args.subList(Math.min(1, args.size()), args.size())));
            if (!doc.matches()) return null;
            StringBuilder sel = new StringBuilder("(SELECT _ROWID_ AS XMLTABLE_ROW_OF_" + doc.group(2));
            Matcher c = XMLTABLE_COLUMN.matcher(doc.group(4));
            while (c.find()) {
                sel.append(", CAST(STANDIN.XML_VALUE(").append(doc.group(3)).append(", '/").append(doc.group(1)).append('/')
                        .append(c.group(3)).append("') AS ").append(c.group(2)).append(") AS ").append(c.group(1));
            }
            return sel.append(" FROM XMLTABLE_TABLE_OF_").append(doc.group(2)).append(")").toString();
        });
        Matcher m;
        while ((m = XMLTABLE_ROW.matcher(s)).find()) {
            String corr = m.group(1);
            Matcher table = Pattern.compile("([\\w.]+)\\s+AS\\s+" + corr + "\\b", CI).matcher(s);
            Matcher where = Pattern.compile("\\)\\s*AS\\s+(\\w+)\\s+WHERE\\b", CI).matcher(s);
            int close = closing(mask(s), m.start());
            if (!table.find() || !where.find(close) || where.start() != close) {
                throw new SQLException("The stand-in's XMLTABLE needs a correlation name of a table and a WHERE after it", "42601", -104);
            }
            s = s.substring(0, m.start()) + "(SELECT _ROWID_ AS XMLTABLE_ROW" + s.substring(m.end() - 1, where.end())
                    .replace("XMLTABLE_TABLE_OF_" + corr, table.group(1)) + " " + where.group(1) + ".XMLTABLE_ROW = " + corr
                    + "._ROWID_ AND" + s.substring(where.end());
        }
        return s;
    }

    /** STRIP(x [, BOTH|LEADING|TRAILING [, c]]): TRIM. */
    private static String strip(String name, List<String> args, String text) {
        String how = args.size() > 1 ? args.get(1).toUpperCase(Locale.ROOT) : "BOTH";
        how = how.startsWith("L") ? "LEADING" : how.startsWith("T") ? "TRAILING" : "BOTH";
        return "TRIM(" + how + " " + (args.size() > 2 ? args.get(2) : "' '") + " FROM " + args.get(0) + ")";
    }

    /** XMLSERIALIZE(XMLAGG(XMLTEXT(x)) AS type): the values of x joined, as LISTAGG does. */
    private static String xmlAggText(String name, List<String> args, String text) {
        Matcher m = args.size() == 1 ? XMLAGG_TEXT.matcher(args.get(0)) : null;
        return m != null && m.matches() ? "CAST(LISTAGG(" + m.group(1) + ", '') AS " + m.group(2) + ")" : null;
    }

    private static String countInteger(String s) {
        String masked = mask(s);
        Matcher m = COUNT.matcher(masked);
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (m.find()) {
            int close = closing(masked, m.end() - 1);
            if (m.start() < last || masked.substring(close + 1).stripLeading().toUpperCase(Locale.ROOT).startsWith("OVER")) {
                continue;
            }
            out.append(s, last, m.start()).append("CAST(").append(s, m.start(), close + 1).append(" AS INTEGER)");
            last = close + 1;
        }
        return out.append(s.substring(last)).toString();
    }

    /**
     * A common table expression with a column list, name(a, b) AS (...): H2 loses the column names
     * when another expression reads it, so they name the columns of a derived table instead.
     */
    private static String namedCtes(String s) {
        Matcher m = NAMED_CTE.matcher(mask(s));
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (m.find()) {
            int open = m.start(3);
            int close = closing(mask(s), open);
            out.append(s, last, m.start()).append(m.group(1)).append(" AS (SELECT * FROM (")
                    .append(s, open + 1, close).append(") AS V_").append(m.group(1)).append("(").append(m.group(2)).append("))");
            last = close + 1;
        }
        return out.append(s.substring(last)).toString();
    }

    /** [FROM] TABLE(f(args)): the rows of TABLEFN.F that the arguments select. */
    private String tableFunction(String name, List<String> args, String text) throws SQLException {
        String fn = name.toUpperCase(Locale.ROOT);
        String[] cols = functionArgs().getOrDefault(fn, new String[0]);
        String from = text.substring(0, text.toUpperCase(Locale.ROOT).indexOf("TABLE"));
        String alias = text.substring(text.lastIndexOf(')') + 1);
        String t = alias.isBlank() ? "T" : alias.trim().replaceFirst("(?i)^AS\\s+", "");
        boolean outer = false;
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            String col = i < cols.length && !cols[i].equals("-") ? cols[i] : null;
            boolean member = col != null && (col.equals("MEMBER") || col.equals("DBPARTITIONNUM"));
            boolean column = !from.isEmpty() && col != null && a.matches("(?i)[a-z_]\\w*\\.\\w+");
            outer |= column;
            String cond;
            if (a.matches("(?i)null|''|cast\\s*\\(\\s*null\\b.*")) {
                continue;
            } else if (a.contains("?") || column) {
                // A parameter stays in the text once, so the caller's parameter numbers hold. A column
                // of an outer row (the call is the first table of its FROM) filters as a parameter does;
                // a NULL one selects every row, those whose column is NULL too.
                cond = col == null ? "CAST(" + a + " AS VARCHAR) IS NOT DISTINCT FROM CAST(" + a + " AS VARCHAR)"
                        : member ? "CAST(" + a + " AS INTEGER) IN (-1, -2, " + t + "." + col + ")"
                        : t + "." + col + " IS NOT DISTINCT FROM COALESCE(" + a + ", " + t + "." + col + ")";
                if (col == null) {
                    throw new SQLException("Parameter at position " + (i + 1) + " of " + fn + " selects no column", "42884", 42884);
                }
            } else if (col == null || !a.matches("'[^']*'|[-+]?\\d+")) {
                // A column of a table before this one in FROM, or an argument that selects nothing:
                // the caller's join condition filters the rows.
                continue;
            } else if (member && (a.equals("-1") || a.equals("-2"))) {
                continue;
            } else {
                cond = t + "." + col + " = " + a;
            }
            where.append(" AND ").append(cond);
        }
        // H2's derived tables see no outer row, but a join's ON does; the join takes the call's
        // correlation name as its table's, since H2 drops a name after a parenthesized join in a
        // common table expression.
        return from + (outer ? "(TABLEFN." + fn + " " + t + " JOIN (SELECT FROM DUAL) ON 1 = 1" + where + ")"
                : "(SELECT " + t + ".* FROM TABLEFN." + fn + " " + t + " WHERE 1 = 1" + where + ")" + alias);
    }

    private Map<String, String[]> functionArgs() throws SQLException {
        if (functionArgs == null) {
            Map<String, String[]> map = new HashMap<>();
            try (Statement st = h2.createStatement();
                    ResultSet rs = st.executeQuery("SELECT FUNCNAME, COLNAMES FROM TABLEFN.ARGS")) {
                while (rs.next()) {
                    map.put(rs.getString(1).toUpperCase(Locale.ROOT), rs.getString(2).toUpperCase(Locale.ROOT).split("\\s*,\\s*"));
                }
            }
            functionArgs = map;
        }
        return functionArgs;
    }

    /** ROW CHANGE TOKEN FOR t: a hash of the row's values; ROW CHANGE TIMESTAMP FOR t: its row change timestamp column. */
    private String replaceRowChange(String s) throws SQLException {
        return replaceAll(s, ROW_CHANGE, m -> {
            String table = m.group(2);
            String bare = table.substring(table.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
            List<String> cols = new ArrayList<>();
            String rct = null;
            try (PreparedStatement ps = h2.prepareStatement("SELECT COLUMN_NAME, COLUMN_ON_UPDATE FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_NAME = ? AND TABLE_SCHEMA = CURRENT_SCHEMA ORDER BY ORDINAL_POSITION")) {
                ps.setString(1, bare);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        cols.add(table + "." + rs.getString(1));
                        if (rs.getString(2) != null) {
                            rct = table + "." + rs.getString(1);
                        }
                    }
                }
            }
            if (m.group(1).equalsIgnoreCase("TIMESTAMP")) {
                if (rct == null) {
                    throw new SQLException("Table " + table + " has no row change timestamp column", "42703", 42122);
                }
                return rct;
            }
            return "ORA_HASH(CONCAT_WS('|', " + String.join(", ", cols) + "))";
        });
    }
}
