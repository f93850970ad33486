package com.ibm.datatools.dsweb.otstext.gui;

import static com.ibm.datatools.dsweb.otstext.gui.MonitorTerminal.ENTER;
import static com.ibm.datatools.dsweb.otstext.gui.MonitorTerminal.ESC;
import static com.ibm.datatools.dsweb.otstext.gui.MonitorTerminal.TAB;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.db2.jcc.StandInServer;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The monitor's jobs on its screens, typed as a user types them, against the Db2 stand-in and its sample data. */
@Timeout(180)
class MonitorScreensTest {
    /** An application handle at the start of a grid row. */
    private static final Pattern GRID_HANDLE = Pattern.compile("(?m)^\\s*\\S (10\\d) ");
    /** The sample's shared sort pool (2560 of its HWM 10240 KB) in the memory pools' gauge. */
    private static final Pattern SORT_HEAP_GAUGE = Pattern.compile("Sort heap % of HWM +25%");
    /** The sample's lock manager pool row: 16384 KB used and HWM, 33.83% of all pools' memory. */
    private static final Pattern LOCK_MGR_ROW = Pattern.compile("\\(DATABASE\\) +LOCK_MGR +- +16\\.0M +16\\.0M +33\\.83%");
    /** The instance memory sets' database rows (in sortable name order, Number of Pools shown): 1 pool of member 1, 7 of member 0. */
    private static final Pattern DATABASE_SETS = Pattern.compile(
            "DATABASE +1 +2\\.4M +2\\.6M +1 +host2\\.SAMPLE\\.DATABASE\\.1[\\s\\S]*DATABASE +0 +44\\.0M +48\\.0M +7 +localhost\\.SAMPLE\\.DATABASE\\.0");
    /** The DBMS memory set of member 0 with no database name, and its 1 pool. */
    private static final Pattern DBMS_SET = Pattern.compile("- +DBMS +0 +1\\.4M +1\\.6M +1 +localhost\\.\\.DBMS\\.0");
    /** The lock statistics rows' Locks Held and Idle Time (103's coordinator alone is idle and waiting: seconds since its last update). */
    private static final Pattern IDLE_TIMES = Pattern.compile("UOWEXEC +1996 +0 [\\s\\S]*UOWWAIT +2996 +0 [\\s\\S]*UOWEXEC +3996 +[1-9]\\d* ");

    private static Server db;
    private static int port;
    private static String url;

    @TempDir
    Path home;

    @BeforeAll
    static void standIn() throws Exception {
        db = Db2StandIn.startOwn();
        port = db.getPort();
        url = "jdbc:db2://localhost:" + port + "/SAMPLE";
        // the tables that the sample's statements read (explain needs them)
        try (Connection con = DriverManager.getConnection(url, "db2inst1", "db2inst1");
                Reader script = new InputStreamReader(MonitorScreensTest.class.getResourceAsStream("/optimisticlocking.sql"), StandardCharsets.UTF_8)) {
            StandInServer.runScript(con, script);
        }
    }

    @AfterAll
    static void stop() {
        db.stop();
    }

    private MonitorTerminal start() throws Exception {
        return start(false);
    }

    /** Started, on the Sessions view (alt-l) with its rows. */
    private MonitorTerminal startOnSessions() throws Exception {
        return start(true);
    }

    private MonitorTerminal start(boolean sessions) throws Exception {
        MonitorTerminal t = new MonitorTerminal(home, port);
        try {
            t.waitFor("DB Overview");
            if (sessions) {
                t.type(ESC + "l");
                t.waitFor("the sessions 101 and 102", s -> handles(s).containsAll(List.of("101", "102")));
            }
            return t;
        } catch (Throwable e) {
            t.close();
            throw e;
        }
    }

    private static List<String> handles(String screen) {
        List<String> h = new ArrayList<>();
        for (Matcher m = GRID_HANDLE.matcher(screen); m.find();) {
            h.add(m.group(1));
        }
        return h;
    }

    private static long rows(String sql) throws Exception {
        try (Connection con = DriverManager.getConnection(url, "db2inst1", "db2inst1");
                Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /** The database name of the DBMS memory set and of its pool. */
    private static void dbmsSetDatabase(String name) throws Exception {
        try (Connection con = DriverManager.getConnection(url, "db2inst1", "db2inst1")) {
            for (String table : List.of("MON_GET_MEMORY_SET", "MON_GET_MEMORY_POOL")) {
                try (PreparedStatement ps = con.prepareStatement("UPDATE TABLEFN." + table + " SET DB_NAME = ? WHERE MEMORY_SET_TYPE = 'DBMS'")) {
                    ps.setString(1, name);
                    ps.executeUpdate();
                }
            }
        }
    }

    @Test
    void sortFilterAndChooseColumns() throws Exception {
        try (MonitorTerminal t = startOnSessions()) {
            t.typeAndWaitFor("z", "Column postion for Descending sort");
            t.type("0" + ENTER);
            t.waitFor("descending handles", s -> handles(s).equals(List.of("102", "101")));
            t.typeAndWaitFor("Z", "Column postion for Ascending sort");
            t.type("0" + ENTER);
            t.waitFor("ascending handles", s -> handles(s).equals(List.of("101", "102")));
            // an invalid position keeps the order
            t.typeAndWaitFor("z", "Column postion for Descending sort");
            t.typeAndWaitFor("99" + ENTER, "Invalid column position");
            t.type(ENTER);
            t.waitFor("the sort window closed", s -> !s.contains("Column postion"));
            t.type("Z");
            t.waitFor("column 0 still ascending", s -> s.contains("Column postion for Ascending sort") && s.contains(".  Asc"));
            t.type(ESC);
            // a position typed after an invalid one sorts the way the window asked
            t.waitFor("the sort window closed", s -> !s.contains("Column postion"));
            t.typeAndWaitFor("z", "Column postion for Descending sort");
            t.typeAndWaitFor("x" + TAB, "Invalid column position");
            t.type(ENTER);
            t.waitFor("the message closed", s -> !s.contains("Invalid column position"));
            t.type("\u007f0" + ENTER);
            t.waitFor("descending handles again", s -> handles(s).equals(List.of("102", "101")));

            t.typeAndWaitFor("/", "Enter Java Regex Pattern");
            t.type("IDLE" + ENTER);
            t.waitFor("the idle session alone", s -> handles(s).equals(List.of("102")) && s.contains("Regex:Y"));

            t.typeAndWaitFor("c", "Column to hide");
            t.type(TAB + "4" + ENTER);
            t.waitFor("Visible cols ..: 9/42");
            t.type(ESC);
            t.waitFor("the grid without Memory %", s -> s.contains("9/42 cols shown") && s.contains("Session CPU %")
                    && !s.contains("Memory %"));
        }
    }

    @Test
    void exportAndTraceHoldTheirOwnRows() throws Exception {
        Path export = home.resolve("export.csv"), trace = home.resolve("trace.csv");
        try (MonitorTerminal t = startOnSessions()) {
            t.typeAndWaitFor("F", "Trace...             [t]");
            t.typeAndWaitFor("t", "Enter CSV FileName(with path):");
            t.type(trace + ENTER);
            t.waitFor("Trace:Y");
            t.typeAndWaitFor("F", "Export...            [e]");
            t.typeAndWaitFor("e", "Enter CSV FileName(with path):");
            t.type(export + ENTER);
            t.waitFor("the export written", s -> s.contains("Export:N") && export.toFile().length() > 0);
        }
        String csv = Files.readString(export), traced = Files.readString(trace);
        assertTrue(Pattern.compile("(?m)^\"101\",\"\\S").matcher(csv).find(), csv);
        // the trace has its own rows of the grid, with no cells of the export's rows run together
        assertTrue(Pattern.compile("(?m)^\"[-\\d :.]+\",\"101\",").matcher(traced).find(), traced);
        assertFalse(traced.contains("\"101\"\""), traced);
    }

    @Test
    void startsWithAHandWrittenColumnKey() throws Exception {
        // a column key without the column's name (as writeConfig never writes it) is skipped
        Files.writeString(home.resolve(".dsmtoprc"), "column.connections=Hidden\n");
        try (MonitorTerminal t = start()) {
            t.waitFor("no fatal error", s -> !s.contains("Fatal error"));
        }
    }

    @Test
    void forceApplication() throws Exception {
        try (MonitorTerminal t = start()) {
            t.typeAndWaitFor("a", "Enter application handle value");
            t.type("103" + TAB + ENTER);
            t.waitFor("SELECT COUNT(*) FROM SYSIBM.SYSTABLES");
            t.typeAndWaitFor("\u0006", "Are you sure you want to force application 103?");
            t.type(ENTER);
            t.waitFor("No data is available for application handle 103");
        }
        assertEquals(0, rows("SELECT COUNT(*) FROM TABLE(MON_GET_CONNECTION(103, -2)) AS C"));
    }

    @Test
    void statementTextAndExplain() throws Exception {
        try (MonitorTerminal t = start()) {
            t.type(ESC + "D");
            Matcher hash = Pattern.compile("(\\d{13}) SELECT \\* FROM EMPLOYEE").matcher(t.waitFor("SELECT * FROM EMPLOYEE"));
            assertTrue(hash.find());
            t.typeAndWaitFor("L", "Enter Statement Hash Value");
            t.type(hash.group(1) + TAB + ENTER);
            t.waitFor("SELECT * FROM EMPLOYEE WHERE EMPNO = ?");
            // db2exfmt's file opens in vi
            t.type("x");
            t.waitFor("the plan in vi", s -> s.contains("Access Plan") && s.contains("Original Statement"));
            t.type(":q!" + ENTER);
            t.waitFor("the monitor again", s -> s.contains("HashValue") && !s.contains("Access Plan"));
        }
    }

    @Test
    void memberPick() throws Exception {
        try (MonitorTerminal t = startOnSessions()) {
            t.typeAndWaitFor("m", "Enter Database partition number value");
            t.typeAndWaitFor("x1" + TAB + ENTER, "Entered database partition number \"x1\" is invalid");
            t.type(ENTER);
            t.waitFor("the message closed", s -> !s.contains("is invalid"));
            t.typeAndWaitFor("m", "Enter Database partition number value");
            t.type("0" + TAB + ENTER);
            t.waitFor("member 0's session alone", s -> s.contains("member[0/") && handles(s).equals(List.of("101"))
                    && !s.contains("Fatal error"));
        }
    }

    @Test
    void databaseMemoryPools() throws Exception {
        try (MonitorTerminal t = start()) {
            t.type(ESC + "m");
            t.waitFor("the memory pools from the sample rows", s -> SORT_HEAP_GAUGE.matcher(s).find() && LOCK_MGR_ROW.matcher(s).find());
            t.type(ESC + "d");
            t.waitFor("the overview", s -> !s.contains("Sort heap"));
            t.typeAndWaitFor("V", "Memory           [m]");
            t.typeAndWaitFor("m", "Database memory pools [m]");
            t.type("m");
            t.waitFor("the memory pools again", s -> SORT_HEAP_GAUGE.matcher(s).find() && LOCK_MGR_ROW.matcher(s).find());
            // each memory set counts the pools of its own database and member
            t.typeAndWaitFor("V", "Memory           [m]");
            t.typeAndWaitFor("m", "Instance memory sets  [i]");
            t.typeAndWaitFor("i", "localhost.SAMPLE.DBMS.0");
            t.typeAndWaitFor("c", "Column to show");
            t.type("10" + ENTER);
            t.waitFor("Number of Pools shown", s -> s.contains("Number of Pools ................... 9       Y      Show"));
            t.type(ESC);
            t.waitFor("7 pools of member 0 and 1 of member 1", s -> DATABASE_SETS.matcher(s).find());
            // a DBMS set has no database name (as Db2 gives it): a NULL name selects its member's pools of every database
            try {
                dbmsSetDatabase(null);
                t.waitFor("the DBMS set's 1 pool", s -> DBMS_SET.matcher(s).find());
            } finally {
                dbmsSetDatabase("SAMPLE");
            }
        }
    }

    @Test
    void cfGroupBufferPoolHitRatio() throws Exception {
        try (Connection con = DriverManager.getConnection(url, "db2inst1", "db2inst1"); Statement st = con.createStatement()) {
            st.executeUpdate("UPDATE TABLEFN.MON_GET_SERVICE_SUBCLASS SET POOL_DATA_GBP_L_READS = 200, POOL_DATA_GBP_P_READS = 50");
        }
        try (MonitorTerminal t = start()) {
            t.typeAndWaitFor("V", "IO               [I]");
            t.typeAndWaitFor("I", "CF Status             [c]");
            t.typeAndWaitFor("c", "GBP data hit ratio");
            // the counts: 600 logical and 150 physical reads are 75% hits
            t.type("k");
            t.waitFor("the hit ratio 75%", s -> Pattern.compile("GBP data hit ratio +75").matcher(s).find());
        }
    }

    @Test
    void lockStatisticsIdleTimeThenBlockers() throws Exception {
        try (MonitorTerminal t = start()) {
            t.typeAndWaitFor("V", "Locking          [L]");
            t.typeAndWaitFor("L", "Lock Statistics     [s]");
            t.typeAndWaitFor("s", "UOWWAIT");
            // Idle Time (seconds computed as a DECFLOAT), hidden at this width
            t.typeAndWaitFor("c", "Column to show");
            t.typeAndWaitFor("17" + ENTER, "Idle Time ......................... 10      Y      Show");
            t.type(ESC);
            t.waitFor("the idle times", s -> IDLE_TIMES.matcher(s).find());
            t.typeAndWaitFor("V", "Locking          [L]");
            t.typeAndWaitFor("L", "Blockers, waiters   [b]");
            t.type("b");
            t.waitFor("the blocker 101 with its waiter's 2030 ms", s -> s.contains("Transactions Blocked")
                    && Pattern.compile("101 db2bp +UOWEXEC +DB2INST1 +1 +2030 ").matcher(s).find() && !s.contains("Fatal error"));
        }
    }

    @Test
    void schemaFilter() throws Exception {
        try (Connection con = DriverManager.getConnection(url, "db2inst1", "db2inst1"); Statement st = con.createStatement()) {
            st.executeUpdate("UPDATE TABLEFN.MON_GET_PKG_CACHE_STMT SET SECTION_TYPE = 'D' WHERE STMT_TEXT LIKE '%SYSIBM.SYSTABLES'");
        }
        try (MonitorTerminal t = start()) {
            t.type(ESC + "D");
            t.waitFor("statements of two schemas", s -> s.contains("SELECT COUNT(*) FROM SYSIBM") && s.contains("SELECT * FROM EMPLOYEE"));
            t.typeAndWaitFor("S", "Please enter the schema");
            t.type("SYSIBM" + TAB + ENTER);
            t.waitFor("the SYSIBM statement alone", s -> s.contains("SELECT COUNT(*) FROM SYSIBM") && !s.contains("EMPLOYEE")
                    && !s.contains("[Ljava"));
        }
    }

    @Test
    void helpAndQuit() throws Exception {
        Properties v = new Properties();
        v.load(TxtMain.class.getResourceAsStream("/build/resources/dsmtopVersion.properties"));
        try (MonitorTerminal t = start()) {
            t.type("h");
            t.waitFor("the shortcuts with q - Quit", s -> s.contains("Global keyboard shortcuts") && s.contains("q - Quit"));
            t.type(ENTER);
            t.waitFor("the shortcuts closed", s -> !s.contains("Global keyboard shortcuts"));
            t.typeAndWaitFor("H", "About");
            t.typeAndWaitFor("a", "dsmtop version: " + v.getProperty("majorVersion") + "." + v.getProperty("minorVersion"));
            t.type(ENTER);
            t.typeAndWaitFor("q", "Quit dsmtop?");
            t.type(ENTER);
            assertEquals(0, t.exitValue());
        }
    }
}
