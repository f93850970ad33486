/*
 * Part of the Db2 stand-in (see DB2Driver): the event monitor statements, which H2 cannot carry out,
 * done as plain table work. CREATE EVENT MONITOR ... WRITE TO TABLE creates the monitor's target
 * table (the rows of events a user loads into it), SET EVENT MONITOR ... STATE and DROP EVENT MONITOR
 * keep its entry in STANDIN.EVENTMONITORS (read by SYSCAT.EVENTMONITORS and EVENT_MON_STATE);
 * CREATE PROCEDURE and the administrative task scheduler (SYSPROC.ADMIN_TASK_ADD/UPDATE/REMOVE)
 * are recorded in STANDIN.PROCEDURES and STANDIN.ADMIN_TASKS (nothing runs them). A positioned
 * DELETE ... WHERE CURRENT OF deletes the row the named cursor (ResultSet.getCursorName) is on.
 * A locking event monitor writes to an unformatted event table; the content of its events is what
 * a user loads into STANDIN.LOCK_EVENT, LOCK_PARTICIPANTS, LOCK_PARTICIPANT_ACTIVITIES and
 * LOCK_ACTIVITY_VALUES (rows of one event share its XMLID), which EVMON_FORMAT_UE_TO_TABLES moves
 * into the formatted tables of the schema it is given. ADMIN_CMD's UPDATE DB CFG sets values of
 * TABLEFN.DB_GET_CFG. An activities event monitor writes to its ACTIVITY and ACTIVITYSTMT tables (rows a
 * user loads, the metrics of each activity as XML in DETAILS_XML, read by STANDIN.XML_VALUE through
 * StandInSql's XMLTABLE); ALTER TABLE ... ACTIVATE NOT LOGGED INITIALLY has no logging to suspend.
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
    private static final Pattern NOT_LOGGED = Pattern.compile("\\s*ALTER\\s+TABLE\\s+\\S+\\s+ACTIVATE\\s+NOT\\s+LOGGED\\s+INITIALLY\\s*", CI);
    private static final Pattern DROP = Pattern.compile("\\s*DROP\\s+EVENT\\s+MONITOR\\s+(\\w+)\\s*", CI);
    private static final Pattern PROCEDURE = Pattern.compile("\\s*(?:CREATE\\s+(?:OR\\s+REPLACE\\s+)?|DROP\\s+)PROCEDURE\\s+([\\w.]+)(.*)", CI);
    private static final Pattern CURRENT_OF = Pattern.compile("\\s*DELETE\\s+FROM\\s+([\\w.]+)\\s+WHERE\\s+CURRENT\\s+OF\\s+(\\w+)\\s*", CI);
    private static final Pattern DB_CFG = Pattern.compile("\\s*UPDATE\\s+(?:DB|DATABASE)\\s+(?:CFG|CONFIGURATION)\\s+USING\\s+(.*)", CI);
    /** The formatted tables of a locking event, in the order they are moved. */
    private static final String[][] LOCK_TABLES = {
        {"LOCK_EVENT", "XMLID VARCHAR(256), EVENT_ID BIGINT, EVENT_TYPE VARCHAR(128), EVENT_TIMESTAMP TIMESTAMP, MEMBER SMALLINT,"
            + " DL_CONNS INTEGER, ROLLED_BACK_PARTICIPANT_NO INTEGER"},
        {"LOCK_PARTICIPANTS", "XMLID VARCHAR(256), PARTICIPANT_NO INTEGER, PARTICIPANT_TYPE VARCHAR(10), PARTICIPANT_NO_HOLDING_LK INTEGER,"
            + " APPLICATION_HANDLE BIGINT, APPL_ID VARCHAR(128), APPL_NAME VARCHAR(128), AUTH_ID VARCHAR(128), AGENT_TID BIGINT,"
            + " COORD_AGENT_TID BIGINT, AGENT_STATUS VARCHAR(32), LOCK_TIMEOUT_VAL BIGINT, LOCK_WAIT_VAL BIGINT, WORKLOAD_ID INTEGER,"
            + " WORKLOAD_NAME VARCHAR(128), SERVICE_CLASS_ID SMALLINT, SERVICE_SUBCLASS_NAME VARCHAR(128), CURRENT_REQUEST VARCHAR(32),"
            + " LOCK_ESCALATION VARCHAR(1), PAST_ACTIVITIES_WRAPPED VARCHAR(10), CLIENT_USERID VARCHAR(255), CLIENT_WRKSTNNAME VARCHAR(255),"
            + " CLIENT_APPLNAME VARCHAR(255), CLIENT_ACCTNG VARCHAR(255), OBJECT_REQUESTED VARCHAR(16), LOCK_NAME VARCHAR(32),"
            + " LOCK_OBJECT_TYPE VARCHAR(32), LOCK_OBJECT_TYPE_ID VARCHAR(1), LOCK_ATTRIBUTES VARCHAR(16), LOCK_CURRENT_MODE VARCHAR(10),"
            + " LOCK_MODE_REQUESTED VARCHAR(10), LOCK_MODE VARCHAR(10), LOCK_COUNT BIGINT, LOCK_HOLD_COUNT BIGINT, LOCK_RRIID BIGINT,"
            + " LOCK_STATUS VARCHAR(10), LOCK_RELEASE_FLAGS VARCHAR(16), LOCK_WAIT_START_TIME TIMESTAMP, LOCK_WAIT_END_TIME TIMESTAMP,"
            + " TABLE_FILE_ID BIGINT, TABLE_NAME VARCHAR(128), TABLE_SCHEMA VARCHAR(128), TABLESPACE_NAME VARCHAR(128),"
            + " THRESHOLD_ID INTEGER, THRESHOLD_NAME VARCHAR(128)"},
        {"LOCK_PARTICIPANT_ACTIVITIES", "XMLID VARCHAR(256), PARTICIPANT_NO INTEGER, ACTIVITY_ID BIGINT, ACTIVITY_TYPE VARCHAR(10),"
            + " UOW_ID INTEGER, PACKAGE_NAME VARCHAR(128), PACKAGE_SCHEMA VARCHAR(128), PACKAGE_VERSION_ID VARCHAR(64),"
            + " CONSISTENCY_TOKEN VARCHAR(8), SECTION_NUMBER BIGINT, REOPT VARCHAR(10), INCREMENTAL_BIND VARCHAR(1),"
            + " EFFECTIVE_ISOLATION VARCHAR(2), EFFECTIVE_QUERY_DEGREE INTEGER, STMT_LOCK_TIMEOUT INTEGER, STMT_TYPE VARCHAR(32),"
            + " STMT_QUERY_ID BIGINT, STMT_NEST_LEVEL INTEGER, STMT_INVOCATION_ID BIGINT, STMT_SOURCE_ID BIGINT, STMT_PKGCACHE_ID BIGINT,"
            + " STMT_FIRST_USE_TIME TIMESTAMP, STMT_LAST_USE_TIME TIMESTAMP, STMT_TEXT CLOB"},
        {"LOCK_ACTIVITY_VALUES", "XMLID VARCHAR(256), PARTICIPANT_NO INTEGER, ACTIVITY_ID BIGINT, UOW_ID INTEGER, STMT_VALUE_INDEX INTEGER,"
            + " STMT_VALUE_ISREOPT INTEGER, STMT_VALUE_ISNULL INTEGER, STMT_VALUE_TYPE VARCHAR(16), STMT_VALUE_DATA CLOB"},
    };
    /** Columns of the target tables, by the logical group the monitor writes. */
    private static final Map<String, String> GROUP_COLUMNS = Map.of("ACTIVITY",
            "PARTITION_KEY INTEGER, APPL_ID VARCHAR(64), UOW_ID INTEGER, ACTIVITY_ID BIGINT, PARTITION_NUMBER SMALLINT,"
            + " AGENT_ID BIGINT, APPL_NAME VARCHAR(256), SESSION_AUTH_ID VARCHAR(128), TPMON_ACC_STR VARCHAR(255),"
            + " TPMON_CLIENT_APP VARCHAR(255), TPMON_CLIENT_USERID VARCHAR(255), TPMON_CLIENT_WKSTN VARCHAR(255),"
            + " ADDRESS VARCHAR(255), TIME_CREATED TIMESTAMP, TIME_STARTED TIMESTAMP, TIME_COMPLETED TIMESTAMP,"
            + " QUERY_COST_ESTIMATE BIGINT, QUERY_CARD_ESTIMATE BIGINT, QUERY_ACTUAL_DEGREE SMALLINT, WORKLOAD_ID INTEGER,"
            + " SERVICE_SUPERCLASS_NAME VARCHAR(128), SERVICE_SUBCLASS_NAME VARCHAR(128), SC_WORK_ACTION_SET_ID INTEGER,"
            + " SC_WORK_CLASS_ID INTEGER, DB_WORK_ACTION_SET_ID INTEGER, DB_WORK_CLASS_ID INTEGER, SQLCODE INTEGER,"
            + " SQLWARN VARCHAR(11), ACTIVITY_TYPE VARCHAR(64), COORD_PARTITION_NUM SMALLINT, PARTIAL_RECORD SMALLINT,"
            + " DETAILS_XML CLOB",
            "ACTIVITYSTMT",
            "PARTITION_KEY INTEGER, APPL_ID VARCHAR(64), UOW_ID INTEGER, ACTIVITY_ID BIGINT, PARTITION_NUMBER SMALLINT,"
            + " STMT_TEXT CLOB, EXECUTABLE_ID VARBINARY(32), PLANID BIGINT, PREP_TIME BIGINT, ROUTINE_ID INTEGER,"
            + " STMT_ISOLATION BIGINT, SECTION_NUMBER BIGINT, STMT_FIRST_USE_TIME TIMESTAMP, STMT_LAST_USE_TIME TIMESTAMP",
            "UE",
            "EVENT_ID BIGINT, EVENT_TIMESTAMP TIMESTAMP, EVENT_TYPE VARCHAR(128), MEMBER SMALLINT, PARTITION_KEY INTEGER,"
            + " APPL_ID VARCHAR(64), APPL_NAME VARCHAR(128), WORKLOAD_NAME VARCHAR(128), SERVICE_SUPERCLASS_NAME VARCHAR(128),"
            + " SERVICE_SUBCLASS_NAME VARCHAR(128), EVENT_DATA BLOB",
            "THRESHOLDVIOLATIONS",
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
        String name = method.getName();
        Matcher m = CURRENT_OF.matcher(sql);
        // Only a prepared positioned DELETE is handled here, and the cursor is looked up when it
        // runs; Db2's JDBC driver also takes one through Statement.executeUpdate, but here that
        // text goes on to H2 unchanged.
        if (m.matches() && name.startsWith("prepare")) {
            return positionedDelete(h2, m.group(1), m.group(2).toUpperCase(Locale.ROOT));
        }
        if (name.startsWith("prepare")) {
            for (Pattern p : new Pattern[] {CREATE, NOT_LOGGED, STATE, DROP, PROCEDURE}) {
                if (p.matcher(sql).matches()) return prepared(h2, sql);
            }
        }
        if (!name.startsWith("execute")) return null;
        if ((m = CREATE.matcher(sql)).matches()) {
            Matcher t = TARGET.matcher(m.group(3));
            String first = null;
            // Each target table needs an explicit (TABLE name) clause, and a group clause with no
            // TABLE is skipped; Db2 derives default table names from the monitor and group, but
            // here a monitor with no named table is refused below.
            while (t.find()) {
                String group = t.group(1) == null ? "UE" : t.group(1).toUpperCase(Locale.ROOT);
                String columns = GROUP_COLUMNS.get(group);
                if (columns == null) throw new SQLException("The stand-in has no table for event group " + group, "42601", -104);
                String table = t.group(2);
                update(h2, "CREATE SCHEMA IF NOT EXISTS " + table.substring(0, Math.max(0, table.indexOf('.'))));
                update(h2, "CREATE TABLE " + table + " (" + columns + ")");
                if (first == null) first = table;
            }
            if (first == null) throw new SQLException("The event monitor has no target table: " + sql, "42601", -104);
            update(h2, "INSERT INTO STANDIN.EVENTMONITORS VALUES (?, ?, ?, 0)", m.group(1).toUpperCase(Locale.ROOT),
                    m.group(2).toUpperCase(Locale.ROOT), first.toUpperCase(Locale.ROOT));
        } else if (NOT_LOGGED.matcher(sql).matches()) {
            // no logging to suspend in the stand-in
        } else if ((m = STATE.matcher(sql)).matches()) {
            // Any single digit is stored as the state, and EVENT_MON_STATE later returns it as
            // given; Db2 accepts only 0 or 1.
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
                // MERGE replaces an existing entry, so a plain CREATE PROCEDURE of a name already
                // recorded succeeds here, whereas Db2 rejects a duplicate routine that lacks OR
                // REPLACE.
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

    /** A prepared event monitor statement: carried out as above when it is executed. */
    private static PreparedStatement prepared(Connection h2, String sql) {
        return (PreparedStatement) Proxy.newProxyInstance(StandInEvmon.class.getClassLoader(), new Class<?>[] {PreparedStatement.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.startsWith("execute") && (args == null || args.length == 0)) return intercept(h2, method, sql);
                    // isClosed gives false even after close, unlike a JDBC statement, which
                    // reports true once closed.
                    if (name.equals("isClosed")) return false;
                    // Parameter setters and settings are accepted and ignored, so bound values
                    // never reach the intercepted statement.
                    if (name.equals("close") || name.startsWith("set") || name.endsWith("Warnings")) return null;
                    throw new SQLException("The stand-in's event monitor statement has no " + name, "0A000", -4450);
                });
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
                            // This also gives false after close; close only forgets the cursor
                            // name, so a later execute fails with SQLSTATE 24501.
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
        // The row is found by its column values, not its position, so among rows with equal values
        // any one of them may be deleted; Db2 deletes exactly the row the cursor is on.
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

    /** The catalog objects, routines and records the statements above use (made once, with the database: StandInServer). */
    static void setup(Connection h2) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS STANDIN.EVENTMONITORS (EVMONNAME VARCHAR(128) PRIMARY KEY,"
                    + " EVENT_TYPES VARCHAR(256), TARGET VARCHAR(256), EVMON_STATE INTEGER)");
            st.execute("CREATE TABLE IF NOT EXISTS STANDIN.PROCEDURES (PROCNAME VARCHAR(256) PRIMARY KEY, TEXT CLOB)");
            st.execute("CREATE TABLE IF NOT EXISTS STANDIN.ADMIN_TASKS (NAME VARCHAR(128) PRIMARY KEY, BEGIN_TIME TIMESTAMP,"
                    + " MAX_INVOCATIONS INTEGER, SCHEDULE VARCHAR(1024), PROCEDURE_SCHEMA VARCHAR(128), PROCEDURE_NAME VARCHAR(128))");
            st.execute("CREATE SCHEMA IF NOT EXISTS SYSCAT");
            // Only EVMONNAME and TARGET are exposed, while Db2's SYSCAT.EVENTMONITORS has many
            // more columns.
            st.execute("CREATE VIEW IF NOT EXISTS SYSCAT.EVENTMONITORS AS SELECT EVMONNAME, TARGET FROM STANDIN.EVENTMONITORS");
            st.execute("CREATE ALIAS IF NOT EXISTS EVENT_MON_STATE FOR 'com.ibm.db2.jcc.StandInEvmon.eventMonState'");
            st.execute("CREATE SCHEMA IF NOT EXISTS SYSPROC");
            st.execute("CREATE ALIAS IF NOT EXISTS SYSPROC.ADMIN_TASK_ADD FOR 'com.ibm.db2.jcc.StandInEvmon.adminTaskAdd'");
            st.execute("CREATE ALIAS IF NOT EXISTS SYSPROC.ADMIN_TASK_UPDATE FOR 'com.ibm.db2.jcc.StandInEvmon.adminTaskUpdate'");
            st.execute("CREATE ALIAS IF NOT EXISTS SYSPROC.ADMIN_TASK_REMOVE FOR 'com.ibm.db2.jcc.StandInEvmon.adminTaskRemove'");
            st.execute("CREATE ALIAS IF NOT EXISTS STANDIN.XML_VALUE FOR 'com.ibm.db2.jcc.StandInEvmon.xmlValue'");
            st.execute("CREATE SCHEMA IF NOT EXISTS SYSIBM");
            st.execute("CREATE VIEW IF NOT EXISTS SYSIBM.SYSEVENTMONITORS AS SELECT EVMONNAME AS NAME FROM STANDIN.EVENTMONITORS");
            st.execute("CREATE SCHEMA IF NOT EXISTS SYSTOOLS");
            // Only three columns are exposed, while Db2's SYSTOOLS.ADMIN_TASK_LIST also reports
            // the schedule, begin and end times and other task details.
            st.execute("CREATE VIEW IF NOT EXISTS SYSTOOLS.ADMIN_TASK_LIST AS SELECT NAME, PROCEDURE_SCHEMA, PROCEDURE_NAME FROM STANDIN.ADMIN_TASKS");
            st.execute("CREATE ALIAS IF NOT EXISTS EVMON_FORMAT_UE_TO_TABLES FOR 'com.ibm.db2.jcc.StandInEvmon.evmonFormatUeToTables'");
            for (String[] t : LOCK_TABLES) st.execute("CREATE TABLE IF NOT EXISTS STANDIN." + t[0] + " (" + t[1] + ")");
        }
    }

    /** The text an XML path (elements from the root, namespaces left aside) selects in a document; null if none. */
    public static String xmlValue(String doc, String path) throws SQLException {
        if (doc == null) return null;
        try {
            org.w3c.dom.Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(doc)));
            String v = javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate(path, d).trim();
            return v.isEmpty() ? null : v;
        } catch (Exception e) {
            throw new SQLException("The document is not well-formed XML: " + e.getMessage(), "2200M", -16110);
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

    /**
     * EVMON_FORMAT_UE_TO_TABLES for LOCKING: moves the loaded content of the events the query selects
     * (by EVENT_ID) from the STANDIN.LOCK_* tables into the formatted tables of the schema.
     */
    public static void evmonFormatUeToTables(Connection con, String type, String xsr, String firstConnect, String tablePrefix,
            String schema, String tableSpace, String options, Integer recursive, String eventSelect) throws SQLException {
        if (!"LOCKING".equalsIgnoreCase(type)) throw new SQLException("The stand-in formats LOCKING events only", "42601", -104);
        // Of the arguments, only type, schema and eventSelect are used; in particular tablePrefix,
        // which in Db2 prefixes the formatted table names, is ignored, so the tables keep the
        // LOCK_* names.
        String target = schema == null ? "PUBLIC" : schema.toUpperCase(Locale.ROOT);
        String events = "SELECT XMLID FROM STANDIN.LOCK_EVENT WHERE EVENT_ID IN (SELECT EVENT_ID FROM (" + eventSelect + ") AS UE)";
        try (Statement st = con.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS " + target);
            for (String[] t : LOCK_TABLES) {
                st.execute("CREATE TABLE IF NOT EXISTS " + target + "." + t[0] + " (" + t[1] + ")");
            }
            // LOCK_EVENT last: the other tables find their event's rows through it
            for (int i = LOCK_TABLES.length - 1; i >= 0; i--) {
                String from = "FROM STANDIN." + LOCK_TABLES[i][0] + " WHERE XMLID IN (" + events + ")";
                st.executeUpdate("INSERT INTO " + target + "." + LOCK_TABLES[i][0] + " SELECT * " + from);
                st.executeUpdate("DELETE " + from);
            }
        }
    }

    /** ADMIN_CMD's UPDATE DB CFG USING name value ...: sets the values in TABLEFN.DB_GET_CFG. */
    static boolean updateDbCfg(Connection con, String command) throws SQLException {
        Matcher m = DB_CFG.matcher(command);
        if (!m.matches()) return false;
        String[] words = m.group(1).trim().split("\\s+");
        // Values go in unchecked as text, and a trailing name with no value is silently skipped;
        // for example, "USING LOCKTIMEOUT 30 MAXLOCKS" sets only locktimeout to "30".
        for (int i = 0; i + 1 < words.length; i += 2) {
            if (update(con, "UPDATE TABLEFN.DB_GET_CFG SET \"VALUE\" = ? WHERE NAME = ?", words[i + 1], words[i].toLowerCase(Locale.ROOT)) == 0) {
                throw new SQLException("\"" + words[i] + "\" is not a database configuration parameter.", "42601", -104);
            }
        }
        return true;
    }

    public static void adminTaskAdd(Connection con, String name, Timestamp begin, Timestamp end, Integer maxInvocations,
            String schedule, String procSchema, String procName, String procInput, String options, String remarks) throws SQLException {
        // The end time, procedure input, options and remarks are ignored and not stored, and no
        // name is generated for a null name, so the primary key rejects it.
        update(con, "INSERT INTO STANDIN.ADMIN_TASKS VALUES (?, ?, ?, ?, ?, ?)", name, begin, maxInvocations, schedule, procSchema, procName);
    }

    public static void adminTaskUpdate(Connection con, String name, Timestamp begin, Timestamp end, Integer maxInvocations,
            String schedule, String options, String remarks) throws SQLException {
        // The end time, options and remarks are ignored, and each call overwrites the begin time,
        // maximum invocations and schedule, null ones included.
        if (update(con, "UPDATE STANDIN.ADMIN_TASKS SET BEGIN_TIME = ?, MAX_INVOCATIONS = ?, SCHEDULE = ? WHERE NAME = ?",
                begin, maxInvocations, schedule, name) == 0) notFound(name);
    }

    public static void adminTaskRemove(Connection con, String name, String creator) throws SQLException {
        // The creator argument is ignored; the task is removed by name alone.
        if (update(con, "DELETE FROM STANDIN.ADMIN_TASKS WHERE NAME = ?", name) == 0) notFound(name);
    }
}
