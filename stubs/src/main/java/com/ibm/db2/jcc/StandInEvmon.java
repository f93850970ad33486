/*
 * Part of the Db2 stand-in (see DB2Driver): the event monitor statements, which H2 cannot carry out,
 * done as plain table work. CREATE EVENT MONITOR ... WRITE TO TABLE creates the monitor's target
 * table (the rows of events a user loads into it), SET EVENT MONITOR ... STATE and DROP EVENT MONITOR
 * keep its entry in STANDIN.EVENTMONITORS (read by SYSCAT.EVENTMONITORS and EVENT_MON_STATE);
 * CREATE PROCEDURE and the administrative task scheduler (SYSPROC.ADMIN_TASK_ADD/UPDATE/REMOVE)
 * are recorded in STANDIN.PROCEDURES and STANDIN.ADMIN_TASKS (nothing runs them). A positioned
 * DELETE ... WHERE CURRENT OF deletes the row the named cursor (ResultSet.getCursorName) is on.
 */
package com.ibm.db2.jcc;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInEvmon {

    private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern CREATE = Pattern.compile(
            "\\s*CREATE\\s+EVENT\\s+MONITOR\\s+(\\w+)\\s+FOR\\s+(.+?)\\s+WRITE\\s+TO\\s+(?:UNFORMATTED\\s+EVENT\\s+)?TABLE\\s*(.*)", CI);
    private static final Pattern TARGET = Pattern.compile("(\\w+)?\\s*\\(\\s*TABLE\\s+([\\w.]+)", CI);
    private static final Pattern STATE = Pattern.compile("\\s*SET\\s+EVENT\\s+MONITOR\\s+(\\w+)\\s+STATE\\s*=?\\s*(\\d)\\s*", CI);
    private static final Pattern DROP = Pattern.compile("\\s*DROP\\s+EVENT\\s+MONITOR\\s+(\\w+)\\s*", CI);
    private static final Pattern PROCEDURE = Pattern.compile("\\s*(?:CREATE\\s+(?:OR\\s+REPLACE\\s+)?|DROP\\s+)PROCEDURE\\s+([\\w.]+)(.*)", CI);
    private static final Pattern CURRENT_OF = Pattern.compile("\\s*DELETE\\s+FROM\\s+([\\w.]+)\\s+WHERE\\s+CURRENT\\s+OF\\s+(\\w+)\\s*", CI);
    private static final Pattern NEEDS_SETUP = Pattern.compile("EVENT_MON_STATE|EVENTMONITORS|EVENT\\s+MONITOR|ADMIN_TASK_|PROCEDURE", CI);
    /** Columns of the target tables, by the logical group the monitor writes. */
    private static final Map<String, String> GROUP_COLUMNS = Map.of("THRESHOLDVIOLATIONS",
            "PARTITION_KEY INTEGER, ACTIVATE_TIMESTAMP TIMESTAMP, ACTIVITY_COLLECTED CHAR(1), ACTIVITY_ID INTEGER,"
            + " AGENT_ID BIGINT, APPL_ID VARCHAR(64), APPLICATION_NAME VARCHAR(256), CLIENT_ACCTNG VARCHAR(255),"
            + " CLIENT_APPLNAME VARCHAR(255), CLIENT_HOSTNAME VARCHAR(255), CLIENT_PID BIGINT, CLIENT_PLATFORM VARCHAR(12),"
            + " CLIENT_PORT_NUMBER INTEGER, CLIENT_PRDID VARCHAR(128), CLIENT_PROTOCOL VARCHAR(10), CLIENT_USERID VARCHAR(255),"
            + " CLIENT_WRKSTNNAME VARCHAR(255), CONNECTION_START_TIME TIMESTAMP, COORD_PARTITION_NUM SMALLINT,"
            + " DESTINATION_SERVICE_CLASS_ID SMALLINT, PARTITION_NUMBER SMALLINT, SESSION_AUTH_ID VARCHAR(128),"
            + " SOURCE_SERVICE_CLASS_ID SMALLINT, SYSTEM_AUTH_ID VARCHAR(128), THRESHOLD_ACTION VARCHAR(8),"
            + " THRESHOLD_MAXVALUE BIGINT, THRESHOLD_PREDICATE VARCHAR(64), THRESHOLD_QUEUESIZE INTEGER, THRESHOLDID INTEGER,"
            + " TIME_OF_VIOLATION TIMESTAMP, UOW_ID INTEGER, WORKLOAD_ID INTEGER");
    private static final Map<String, ResultSet> CURSORS = new ConcurrentHashMap<>();
    private static final AtomicInteger CURSOR_IDS = new AtomicInteger();

    private StandInEvmon() {
    }

    /**
     * Called for each statement text on its way to H2: carries out the event monitor statements
     * itself (the value the JDBC method returns) or returns null to let the statement go on.
     */
    static Object intercept(Connection h2, Method method, String sql) throws SQLException {
        if (NEEDS_SETUP.matcher(sql).find()) setup(h2);
        String name = method.getName();
        Matcher m = CURRENT_OF.matcher(sql);
        if (m.matches() && name.startsWith("prepare")) {
            return positionedDelete(h2, m.group(1), m.group(2).toUpperCase(Locale.ROOT));
        }
        if (!name.startsWith("execute")) return null;
        if ((m = CREATE.matcher(sql)).matches()) {
            Matcher t = TARGET.matcher(m.group(3));
            if (!t.find()) throw new SQLException("The event monitor has no target table: " + sql, "42601", -104);
            String group = t.group(1) == null ? "UE" : t.group(1).toUpperCase(Locale.ROOT);
            String columns = GROUP_COLUMNS.get(group);
            if (columns == null) throw new SQLException("The stand-in has no table for event group " + group, "42601", -104);
            String table = t.group(2);
            update(h2, "CREATE SCHEMA IF NOT EXISTS " + table.substring(0, Math.max(0, table.indexOf('.'))));
            update(h2, "CREATE TABLE " + table + " (" + columns + ")");
            update(h2, "INSERT INTO STANDIN.EVENTMONITORS VALUES (?, ?, ?, 0)", m.group(1).toUpperCase(Locale.ROOT),
                    m.group(2).toUpperCase(Locale.ROOT), table.toUpperCase(Locale.ROOT));
        } else if ((m = STATE.matcher(sql)).matches()) {
            if (update(h2, "UPDATE STANDIN.EVENTMONITORS SET EVMON_STATE = ? WHERE EVMONNAME = ?", Integer.valueOf(m.group(2)),
                    m.group(1).toUpperCase(Locale.ROOT)) == 0) notFound(m.group(1));
        } else if ((m = DROP.matcher(sql)).matches()) {
            if (update(h2, "DELETE FROM STANDIN.EVENTMONITORS WHERE EVMONNAME = ?", m.group(1).toUpperCase(Locale.ROOT)) == 0) {
                notFound(m.group(1));
            }
        } else if ((m = PROCEDURE.matcher(sql)).matches()) {
            String proc = m.group(1).toUpperCase(Locale.ROOT);
            if (sql.trim().toUpperCase(Locale.ROOT).startsWith("DROP")) {
                if (update(h2, "DELETE FROM STANDIN.PROCEDURES WHERE PROCNAME = ?", proc) == 0) notFound(proc);
            } else {
                update(h2, "MERGE INTO STANDIN.PROCEDURES KEY (PROCNAME) VALUES (?, ?)", proc, m.group(2).trim());
            }
        } else {
            return null;
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return Boolean.FALSE;
        if (type == long.class) return Long.valueOf(0);
        return Integer.valueOf(0);
    }

    /** ResultSet.getCursorName: a name under which DELETE ... WHERE CURRENT OF finds the result set. */
    static String cursorName(ResultSet rs) {
        String name = "SQL_CURSH" + CURSOR_IDS.incrementAndGet();
        CURSORS.put(name, rs);
        return name;
    }

    private static PreparedStatement positionedDelete(Connection h2, String table, String cursor) {
        return (PreparedStatement) Proxy.newProxyInstance(StandInEvmon.class.getClassLoader(), new Class<?>[] {PreparedStatement.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "executeUpdate":
                        case "execute":
                            ResultSet rs = CURSORS.get(cursor);
                            if (rs == null) throw new SQLException("The cursor " + cursor + " is not open", "24501", -501);
                            int n = deleteCurrentRow(h2, table, rs);
                            if (method.getReturnType() == boolean.class) return Boolean.FALSE;
                            return n;
                        case "close":
                            CURSORS.remove(cursor);
                            return null;
                        case "isClosed":
                            return false;
                        default:
                            // settings such as the query timeout, and warnings: none apply to it
                            if (method.getName().startsWith("set") || method.getName().endsWith("Warnings")) return null;
                            throw new SQLException("The stand-in's positioned delete has no " + method.getName(), "0A000", -4450);
                    }
                });
    }

    private static int deleteCurrentRow(Connection h2, String table, ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder sql = new StringBuilder("DELETE FROM " + table + " WHERE ");
        Object[] values = new Object[md.getColumnCount()];
        for (int i = 1; i <= values.length; i++) {
            if (i > 1) sql.append(" AND ");
            sql.append('"').append(md.getColumnName(i)).append("\" IS NOT DISTINCT FROM ?");
            values[i - 1] = rs.getObject(i);
        }
        return update(h2, sql.append(" FETCH FIRST 1 ROW ONLY").toString(), values);
    }

    private static void notFound(String name) throws SQLException {
        throw new SQLException("\"" + name + "\" is an undefined name.", "42704", -204);
    }

    private static int update(Connection h2, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        }
    }

    /** The catalog objects, routines and records the statements above use. */
    private static void setup(Connection h2) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS STANDIN.EVENTMONITORS (EVMONNAME VARCHAR(128) PRIMARY KEY,"
                    + " EVENT_TYPES VARCHAR(256), TARGET VARCHAR(256), EVMON_STATE INTEGER)");
            st.execute("CREATE TABLE IF NOT EXISTS STANDIN.PROCEDURES (PROCNAME VARCHAR(256) PRIMARY KEY, TEXT CLOB)");
            st.execute("CREATE TABLE IF NOT EXISTS STANDIN.ADMIN_TASKS (NAME VARCHAR(128) PRIMARY KEY, BEGIN_TIME TIMESTAMP,"
                    + " MAX_INVOCATIONS INTEGER, SCHEDULE VARCHAR(1024), PROCEDURE_SCHEMA VARCHAR(128), PROCEDURE_NAME VARCHAR(128))");
            st.execute("CREATE SCHEMA IF NOT EXISTS SYSCAT");
            st.execute("CREATE VIEW IF NOT EXISTS SYSCAT.EVENTMONITORS AS SELECT EVMONNAME, TARGET FROM STANDIN.EVENTMONITORS");
            st.execute("CREATE ALIAS IF NOT EXISTS EVENT_MON_STATE FOR 'com.ibm.db2.jcc.StandInEvmon.eventMonState'");
            st.execute("CREATE SCHEMA IF NOT EXISTS SYSPROC");
            st.execute("CREATE ALIAS IF NOT EXISTS SYSPROC.ADMIN_TASK_ADD FOR 'com.ibm.db2.jcc.StandInEvmon.adminTaskAdd'");
            st.execute("CREATE ALIAS IF NOT EXISTS SYSPROC.ADMIN_TASK_UPDATE FOR 'com.ibm.db2.jcc.StandInEvmon.adminTaskUpdate'");
            st.execute("CREATE ALIAS IF NOT EXISTS SYSPROC.ADMIN_TASK_REMOVE FOR 'com.ibm.db2.jcc.StandInEvmon.adminTaskRemove'");
        }
    }

    /** EVENT_MON_STATE(name): 1 when the event monitor is active, else 0. */
    public static int eventMonState(Connection con, String name) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT EVMON_STATE FROM STANDIN.EVENTMONITORS WHERE EVMONNAME = ?")) {
            ps.setString(1, name.toUpperCase(Locale.ROOT));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    public static void adminTaskAdd(Connection con, String name, Timestamp begin, Timestamp end, Integer maxInvocations,
            String schedule, String procSchema, String procName, String procInput, String options, String remarks) throws SQLException {
        update(con, "INSERT INTO STANDIN.ADMIN_TASKS VALUES (?, ?, ?, ?, ?, ?)", name, begin, maxInvocations, schedule, procSchema, procName);
    }

    public static void adminTaskUpdate(Connection con, String name, Timestamp begin, Timestamp end, Integer maxInvocations,
            String schedule, String options, String remarks) throws SQLException {
        if (update(con, "UPDATE STANDIN.ADMIN_TASKS SET BEGIN_TIME = ?, MAX_INVOCATIONS = ?, SCHEDULE = ? WHERE NAME = ?",
                begin, maxInvocations, schedule, name) == 0) notFound(name);
    }

    public static void adminTaskRemove(Connection con, String name, String creator) throws SQLException {
        if (update(con, "DELETE FROM STANDIN.ADMIN_TASKS WHERE NAME = ?", name) == 0) notFound(name);
    }
}
