/*
 * Part of the Db2 stand-in (see DB2Driver): wraps H2's connection, statements and metadata so that
 * every SQL text passes StandInSql, every error passes StandInErrors, and the metadata names the
 * Db2 product and its version (the setting PRODUCT_VERSION of table STANDIN.SETTINGS).
 */
package com.ibm.db2.jcc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

final class StandInProxy implements InvocationHandler {

    private static final java.util.regex.Pattern EXPLAIN_CALL = java.util.regex.Pattern.compile(
            "^\\s*CALL\\s+SYSPROC\\.EXPLAIN_FROM_SECTION\\s*\\(", java.util.regex.Pattern.CASE_INSENSITIVE);

    private final Object target;
    private final Connection h2;
    private final String url;
    private final StandInSql sql;
    private Object connectionProxy;
    private Object owner;
    // A statement with parameters inside common table expressions: H2 mixes up such parameters when
    // an expression is read more than once, so their values are written into the text at execution.
    private String inlineSql;
    private final Map<Integer, Object> params = new TreeMap<>();
    private Statement inlineStatement;
    // The CALL of SYSPROC.EXPLAIN_FROM_SECTION, whose output parameters H2 cannot give: its values.
    private boolean explainCall;
    private Object[] explainOut;
    // A statement's SQL text (as rewritten), kept by its result sets for the types of their columns.
    private String text;

    private StandInProxy(Object target, Connection h2, String url, StandInSql sql, Object connectionProxy) {
        this.target = target;
        this.h2 = h2;
        this.url = url;
        this.sql = sql;
        this.connectionProxy = connectionProxy;
    }

    static Connection connection(Connection h2, String url) {
        StandInProxy handler = new StandInProxy(h2, h2, url, new StandInSql(h2), null);
        handler.connectionProxy = Proxy.newProxyInstance(DB2Driver.class.getClassLoader(),
                new Class<?>[] {Connection.class}, handler);
        return (Connection) handler.connectionProxy;
    }

    private Object wrap(Object o, Class<?> type) {
        return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class<?>[] {type},
                new StandInProxy(o, h2, url, sql, connectionProxy));
    }

    private Object wrapResultSet(Object rs, Object statement) {
        Object wrapped = wrap(rs, ResultSet.class);
        ((StandInProxy) Proxy.getInvocationHandler(wrapped)).owner = statement;
        ((StandInProxy) Proxy.getInvocationHandler(wrapped)).text = text;
        return wrapped;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (target instanceof DatabaseMetaData) {
            switch (name) {
                case "getDatabaseProductName":
                    // The product name is fixed here, whatever the server runs on, unlike Db2's
                    // driver, which reports the name the server sends for its platform.
                    return "DB2/LINUXX8664";
                case "getDatabaseProductVersion":
                    return productVersion();
                case "getURL":
                    return url;
                case "getConnection":
                    return connectionProxy;
                default:
            }
        }
        if (name.equals("getStatement") && target instanceof ResultSet) {
            return owner;
        }
        if (name.equals("getConnection") && target instanceof Statement) {
            return connectionProxy;
        }
        if (name.equals("getCursorName") && target instanceof ResultSet) {
            return StandInEvmon.cursorName((ResultSet) target);
        }
        if (args != null && args.length > 0 && args[0] instanceof String && (name.startsWith("prepare") || name.startsWith("execute"))) {
            Object done = StandInEvmon.intercept(h2, method, (String) args[0]);
            if (done != null) {
                return done;
            }
        }
        if (name.equals("nativeSQL") || (args != null && args.length > 0 && args[0] instanceof String
                && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")))) {
            try {
                args[0] = sql.rewrite((String) args[0]);
            } catch (SQLException e) {
                throw StandInErrors.map(e);
            }
            if (target instanceof Statement) {
                text = (String) args[0];
            }
        }
        boolean explain = name.equals("prepareCall") && EXPLAIN_CALL.matcher((String) args[0]).find();
        if (explain) {
            // The EXPLAIN_FROM_SECTION call never reaches a procedure here: H2 prepares a
            // placeholder CALL and the outputs come from StandInFunctions, unlike Db2, where the
            // server runs SYSPROC.EXPLAIN_FROM_SECTION.
            args[0] = "CALL 0";
        }
        String inlined = null;
        if (name.equals("prepareStatement") && StandInSql.inlinesParameters((String) args[0])) {
            // H2 prepares the text with each parameter null, for the result's description.
            inlined = (String) args[0];
            args[0] = StandInSql.inline(inlined, params);
        }
        if (explainCall) {
            if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                params.put((Integer) args[0], args[1]);
                return null;
            } else if (name.equals("registerOutParameter")) {
                // Registering an output parameter is accepted and ignored here with no check of
                // its index, unlike Db2's driver, which rejects an index outside the call's
                // parameters.
                return null;
            } else if (name.equals("execute") && args == null) {
                try {
                    explainOut = StandInFunctions.explainFromSection(h2, (byte[]) params.get(1));
                } catch (SQLException e) {
                    throw StandInErrors.map(e);
                }
                return false;
            } else if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer) {
                Object v = explainOut[(Integer) args[0] - 5];
                return name.equals("getString") && v != null ? v.toString() : v;
            }
        }
        if (inlineSql != null) {
            if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                params.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
                return null;
            } else if (name.equals("clearParameters")) {
                params.clear();
                return null;
            } else if ((name.equals("executeQuery") || name.equals("execute")) && args == null) {
                try {
                    inlineStatement = h2.createStatement();
                    String text = StandInSql.inline(inlineSql, params);
                    return name.equals("execute") ? inlineStatement.execute(text)
                            : wrapResultSet(inlineStatement.executeQuery(text), proxy);
                } catch (SQLException e) {
                    throw StandInErrors.map(e);
                }
            } else if (name.equals("getParameterMetaData")) {
                int count = StandInSql.countParameters(inlineSql);
                // Parameter metadata here gives only the count taken from the text, with every
                // parameter typed OTHER, mode IN and nullability unknown, and 0, false or null for
                // anything else, unlike Db2's driver, which describes each parameter from the
                // server.
                return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class<?>[] {ParameterMetaData.class},
                        (p, m, a) -> m.getName().equals("getParameterCount") ? count
                                : m.getName().equals("getParameterMode") ? ParameterMetaData.parameterModeIn
                                : m.getName().equals("isNullable") ? ParameterMetaData.parameterNullableUnknown
                                : m.getName().equals("getParameterType") ? Types.OTHER
                                : m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null);
            } else if (inlineStatement != null && (name.equals("getResultSet") || name.equals("getUpdateCount"))) {
                Object r = method.invoke(inlineStatement, args);
                return r instanceof ResultSet ? wrapResultSet(r, proxy) : r;
            }
        }
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof SQLException ? StandInErrors.map((SQLException) cause) : cause;
        }
        if (target instanceof ResultSet && name.equals("getString") && result != null) {
            // As Db2's driver does, binary data (FOR BIT DATA) is read as text in hexadecimal.
            ResultSet rs = (ResultSet) target;
            int col = args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0]);
            int type = rs.getMetaData().getColumnType(col);
            if (type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
                return HexFormat.of().withUpperCase().formatHex(rs.getBytes(col));
            }
        }
        if (target instanceof ResultSet && name.equals("getObject") && result instanceof BigDecimal
                && args.length == 1) {
            // H2 types sums of BIGINT as NUMERIC (and divides them with a scale), and a CASE of
            // DOUBLE and decimal values as DECFLOAT, where Db2 gives BIGINT (dividing as integers)
            // and DOUBLE; a value the statement computes from a DECFLOAT stays DECFLOAT in Db2.
            ResultSet rs = (ResultSet) target;
            int col = args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0]);
            String type = rs.getMetaData().getColumnTypeName(col);
            BigDecimal value = (BigDecimal) result;
            if ("NUMERIC".equals(type)) {
                return value.longValue();
            } else if ("DECFLOAT".equals(type)
                    && (text == null || !StandInSql.fromDecfloat(text, rs.getMetaData().getColumnLabel(col)))) {
                return value.doubleValue();
            }
        }
        if (result instanceof CallableStatement) {
            Object cs = wrap(result, CallableStatement.class);
            ((StandInProxy) Proxy.getInvocationHandler(cs)).explainCall = explain;
            return cs;
        } else if (result instanceof PreparedStatement) {
            Object ps = wrap(result, PreparedStatement.class);
            ((StandInProxy) Proxy.getInvocationHandler(ps)).inlineSql = inlined;
            ((StandInProxy) Proxy.getInvocationHandler(ps)).text = (String) args[0];
            return ps;
        } else if (result instanceof Statement) {
            return wrap(result, Statement.class);
        } else if (result instanceof ResultSet) {
            return wrapResultSet(result, target instanceof Statement ? proxy : null);
        } else if (result instanceof DatabaseMetaData) {
            return wrap(result, DatabaseMetaData.class);
        }
        return result;
    }

    /** The version the stand-in reports, SQLvvrrm (for instance SQL11050), from its setting. */
    private String productVersion() throws SQLException {
        try (Statement st = h2.createStatement();
                ResultSet rs = st.executeQuery("SELECT VAL FROM STANDIN.SETTINGS WHERE NAME = 'PRODUCT_VERSION'")) {
            // With no PRODUCT_VERSION row this gives null, unlike Db2's driver, which reports the
            // version the connected server sends.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
