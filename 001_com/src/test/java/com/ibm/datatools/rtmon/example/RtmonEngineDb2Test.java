/*
 * Runs RtmonEngineExample's jobs against a server started by Db2StandIn.startOwn, with one
 * repository database on that same server. server writes a profiles file with an "aix" console
 * database and a repository, names it through the dsm.profiles property, loads
 * stubs/db2/rtmon-example.sql, stores this JVM's pid as db2_process_id and creates the repository.
 * The tests raise workload counters through work and cycles, then check series, aggregates,
 * baselines, history, event-monitor transfer to the repository, pruning, and CPU figures collected
 * over SSH. Several tests change JVM-wide system properties such as user.home and
 * RTMON_AUTO_BASELINE_TEST, and restore or clear them in finally.
 */
package com.ibm.datatools.rtmon.example;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.datatools.rtmon.engine.AggOp;
import com.ibm.datatools.rtmon.engine.AggResult;
import com.ibm.datatools.rtmon.engine.BaselineResult;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonLog;
import com.ibm.datatools.rtmon.engine.SeriesResult;
import com.ibm.datatools.rtmon.ssh.SSHMaster;
import com.ibm.datatools.dsweb.otstext.gui.Db2StandIn;
import com.ibm.db2.jcc.StandInServer;
import com.jcraft.jsch.JSchException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ssh.LocalSshServer;

/**
 * The engine's jobs on the Db2 stand-in, run as the example program runs them. The engine keeps
 * one repository id map per JVM, so every engine here uses the same repository database, directly
 * or as the console's registered repository.
 */
class RtmonEngineDb2Test {
    /**
     * These credentials are used both for the monitored database and for the repository.
     */
    static final String USER = "db2inst1", PW = "db2inst1";
    /**
     * Set once in server from the port of the server it starts; every test connects through it.
     */
    static String URL;
    /**
     * A static TempDir shared by all tests; it holds the profiles file and serves as user.home in
     * the SSH test.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void server() throws Exception {
        URL = "jdbc:db2://localhost:" + Db2StandIn.startOwn().getPort() + "/SAMPLE";
        Path profiles = dir.resolve("profiles.properties");
        // Both profiles point at the same URL: "aix" is the monitored database, declared with
        // OSType AIX on localhost, and "repository" is where collected rows are stored.
        Files.writeString(profiles, "aix.url=" + URL + "\naix.user=" + USER + "\naix.password=" + PW
                + "\naix.databaseName=SAMPLE\naix.host=localhost\naix.OSType=AIX\n"
                + "repository.url=" + URL + "\nrepository.user=" + USER + "\nrepository.password=" + PW + "\n");
        // dsm.profiles names the file that startConsoleDatabase later reads the "aix" profile
        // from.
        System.setProperty("dsm.profiles", profiles.toString());
        try (Connection con = DriverManager.getConnection(URL, USER, PW);
                Reader script = Files.newBufferedReader(Path.of("stubs/db2/rtmon-example.sql"))) {
            // The example script runs on the same connection before the pid update, which writes
            // into its data.
            StandInServer.runScript(con, script);
            PreparedStatement ps = con.prepareStatement("update tablefn.env_get_db2_system_resources set db2_process_id = ?");
            // Stores the current JVM's pid, so the process id the monitor reads names a process
            // that exists on this machine.
            ps.setLong(1, ProcessHandle.current().pid());
            ps.executeUpdate();
        }
        // Creates the repository after the script has run; every test's engine then writes to this
        // one repository.
        RtmonEngineExample.createRepository(URL, USER, PW);
    }

    /** Adds n activities per member to every workload, as the database would count them. */
    private static void work(int n) throws Exception {
        // Each row's act_completed_total grows by n times (member + 1), so for n = 10 member 0
        // gains 10 and member 1 gains 20. Each row's total_cpu_time grows by 1000.
        try (Connection con = DriverManager.getConnection(URL, USER, PW); PreparedStatement ps = con.prepareStatement(
                "update tablefn.mon_get_workload set act_completed_total = act_completed_total + ? * (member + 1),"
                + " total_cpu_time = total_cpu_time + 1000")) {
            ps.setInt(1, n);
            ps.executeUpdate();
        }
    }

    /**
     * Each loop sleeps one cycle and then adds work, so each cycle sees a new increase. The final
     * sleep of one cycle plus 300 ms lets the last change be collected.
     */
    private static void cycles(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Thread.sleep(RtmonEngineExample.CYCLE_MS);
            work(10);
        }
        Thread.sleep(RtmonEngineExample.CYCLE_MS + 300);
    }

    @Test
    void seriesAndAggregatesOfOneWorkload() throws Exception {
        long start = System.currentTimeMillis();
        // The three repository arguments are null, so this run keeps its data in the engine only.
        RtmonEngine engine = RtmonEngineExample.startMonitor(URL, USER, PW, null, null, null);
        try {
            cycles(3);
            SeriesResult series = RtmonEngineExample.series(engine, start, "SYSDEFAULTADMWORKLOAD").get(RtmonEngineExample.WORKLOADS);
            Object[][][] data = series.getData();
            // Three cycles of work should give at least three series entries.
            assertTrue(data.length >= 3, "entries " + data.length);
            double max = 0;
            for (Object[][] entry : data) {
                assertEquals(1, entry.length); // only the filtered workload's one row
                assertEquals("SYSDEFAULTADMWORKLOAD", entry[0][1]);
                // Column 2 holds the value compared; the largest value over all entries must equal
                // the aggregate MAX below.
                max = Math.max(max, (Double) entry[0][2]);
            }
            assertTrue(max > 0);
            AggResult agg = RtmonEngineExample.aggregates(engine, start, "SYSDEFAULTADMWORKLOAD").get(RtmonEngineExample.WORKLOADS);
            // The series maximum and the aggregate MAX must agree within 1e-6.
            assertEquals(max, (Double) agg.getData(AggOp.MAX)[0][2], 1e-6);
            String json = engine.monAggToJsonSingleDb(RtmonEngineExample.aggregates(engine, start, "SYSDEFAULTADMWORKLOAD")).toString();
            // The JSON must hold the MAX operation and the filtered workload, and not the other
            // workload.
            assertTrue(json.contains("\"MAX\"") && json.contains("SYSDEFAULTADMWORKLOAD") && !json.contains("SYSDEFAULTUSERWORKLOAD"), json);
        } finally {
            engine.stopMonitoringAll();
        }
    }

    @Test
    void historyAndUserBaselineFromTheRepository() throws Exception {
        long start = System.currentTimeMillis();
        // With a repository given, collected rows are persisted there for the baseline and for the
        // later history check.
        RtmonEngine engine = RtmonEngineExample.startMonitor(URL, USER, PW, URL, USER, PW);
        try {
            cycles(3);
            // Monitoring stops before the baseline is built, so the baseline is computed from a
            // finished set of rows.
            engine.stopMonitoringAll();
            HashMap<String, BaselineResult> baseline = RtmonEngineExample.userBaseline(engine, "test-" + start, start);
            HashMap<String, double[]> act = baseline.get(RtmonEngineExample.WORKLOADS).getData().get("ACT_COMPLETED_TOTAL");
            // Baseline keys are the member and the workload name joined by a colon.
            double[] user = act.get("0:SYSDEFAULTUSERWORKLOAD");
            // average, maximum, minimum, count, sample standard deviation
            assertTrue(user[3] >= 2, "count " + user[3]);
            // The maximum must be positive, and maximum ≥ average ≥ minimum.
            assertTrue(user[1] > 0 && user[1] >= user[0] && user[0] >= user[2], java.util.Arrays.toString(user));
            // one baseline per row: member 1 completes twice the activities of member 0 (work)
            assertEquals(2 * user[0], act.get("1:SYSDEFAULTUSERWORKLOAD")[0], 1e-6 * user[0]);
            // a query the repository does not know is left out
            assertTrue(engine.getUserBaselineSingleDb("test-" + start, new String[] {"noSuchQuery"}).isEmpty());
        } finally {
            engine.stopMonitoringAll();
        }
        // a later run's history holds what this run persisted
        long restart = System.currentTimeMillis();
        // A fresh engine on the same repository; a first timestamp earlier than restart shows the
        // history came from the previous run's rows.
        RtmonEngine later = RtmonEngineExample.startMonitor(URL, USER, PW, URL, USER, PW);
        try {
            long[] ts = RtmonEngineExample.history(later, "db").get(RtmonEngineExample.WORKLOADS).getTimestamps();
            assertTrue(ts.length >= 3 && ts[0] < restart, java.util.Arrays.toString(ts));
        } finally {
            later.stopMonitoringAll();
        }
    }

    /**
     * Binds the parameters by position and returns the first column of the first row as an int; it
     * is also used for single values such as sums and event ids.
     */
    private static int count(Statement st, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = st.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    @Test
    void eventMonitorsMoveEventsToTheRepository() throws Exception {
        // Starts the event monitors with the repository on the same server, so the monitored and
        // repository tables are queried over one connection.
        RtmonEngine engine = RtmonEngineExample.startEventMonitors(URL, USER, PW, URL, USER, PW);
        try (Connection con = DriverManager.getConnection(URL, USER, PW); Statement st = con.createStatement()) {
            // Threshold ids 7 and 8 are inserted here; their sum of 15 is checked after the
            // transfer.
            st.executeUpdate("insert into ibm_rtmon.thresh_violations (thresholdid, appl_id, threshold_action, time_of_violation)"
                    + " values (7, 'appl-1', 'STOP', current timestamp), (8, 'appl-2', 'CONTINUE', current timestamp)");
            // a deadlock of two participants: its content, then its unformatted event
            st.executeUpdate("insert into standin.lock_event (xmlid, event_id, event_type, event_timestamp, member, dl_conns)"
                    + " values ('LK41', 41, 'DEADLOCK', current timestamp, 0, 2)");
            st.executeUpdate("insert into standin.lock_participants (xmlid, participant_no, appl_name, table_name, lock_mode)"
                    + " values ('LK41', 1, 'app1', 'T1', 'X'), ('LK41', 2, 'app2', 'T1', 'S')");
            st.executeUpdate("insert into standin.lock_participant_activities (xmlid, participant_no, activity_id, stmt_text)"
                    + " values ('LK41', 1, 5, 'update t1 set c = 1 where id = 7')");
            st.executeUpdate("insert into ibm_rtmon.lock_ue (event_id, event_timestamp, event_type, member)"
                    + " values (41, current timestamp, 'LOCKING', 0)");
            // a completed activity as the monitor writes it: its metrics in DETAILS_XML, its statement beside it
            st.executeUpdate("insert into ibm_rtmon.activity (appl_id, uow_id, activity_id, partition_number, appl_name,"
                    + " time_started, time_completed, partial_record, details_xml) values ('appl-9', 1, 3, 0, 'app9',"
                    + " current timestamp, current timestamp, 0, '<activity_metrics xmlns=\"http://www.ibm.com/xmlns/prod/db2/mon\">"
                    + "<rows_read>120</rows_read><total_cpu_time>4500</total_cpu_time></activity_metrics>')");
            st.executeUpdate("insert into ibm_rtmon.activity_stmt (appl_id, uow_id, activity_id, partition_number, stmt_text)"
                    + " values ('appl-9', 1, 3, 0, 'select * from t1')");
            // two more completed activities: the one that ran longer completed earlier; each is read
            // (longest first) and goes to the repository once
            st.executeUpdate("insert into ibm_rtmon.activity_stmt (appl_id, uow_id, activity_id, partition_number, stmt_text)"
                    + " values ('appl-10', 1, 11, 0, 'select 11 from t1'), ('appl-10', 1, 12, 0, 'select 12 from t1')");
            // Activity 11 started 70 s ago, ended 60 s ago and reports 60000 as stmt_exec_time.
            // Activity 12 ran for the last second and reports 1000.
            PreparedStatement ps = con.prepareStatement("insert into ibm_rtmon.activity (appl_id, uow_id, activity_id,"
                    + " partition_number, appl_name, time_started, time_completed, partial_record, details_xml) values"
                    + " ('appl-10', 1, 11, 0, 'app10', ?, ?, 0, ?), ('appl-10', 1, 12, 0, 'app10', ?, ?, 0, ?)");
            long now = System.currentTimeMillis();
            String xml = "<activity_metrics xmlns=\"http://www.ibm.com/xmlns/prod/db2/mon\"><stmt_exec_time>%d</stmt_exec_time></activity_metrics>";
            Object[] params = {new java.sql.Timestamp(now - 70000), new java.sql.Timestamp(now - 60000), String.format(xml, 60000),
                    new java.sql.Timestamp(now - 1000), new java.sql.Timestamp(now), String.format(xml, 1000)};
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
            String stored = "select count(*) from ibm_rtmon_evmon.event_activity where appl_id = 'appl-10'";
            // Polls at most 50 times, 200 ms apart (about 10 s), until every target table holds
            // the expected rows; if they never arrive, the assertions below fail.
            for (int i = 0; i < 50 && (count(st, "select count(*) from ibm_rtmon_evmon.thresh_violations") < 2
                    || count(st, "select count(*) from ibm_rtmon_evmon.lock_participant_activities") < 1
                    || count(st, "select count(*) from ibm_rtmon_evmon.event_activity") < 3 || count(st, stored) < 2); i++) {
                Thread.sleep(200);
            }
            // Three more cycles give the engine time to copy an activity twice, which the count
            // below would then show.
            Thread.sleep(3 * RtmonEngineExample.CYCLE_MS);
            assertEquals(2, count(st, stored));
            int dbconn = engine.getDbconnIntFromDbconnId("db");
            // 7 + 8 = 15: both violations arrived, tagged with the dbconn_int the engine assigned
            // to "db".
            assertEquals(15, count(st, "select sum(thresholdid) from ibm_rtmon_evmon.thresh_violations where dbconn_int = ?", dbconn));
            // The source table must be empty once its rows have been moved.
            assertEquals(0, count(st, "select count(*) from ibm_rtmon.thresh_violations"));
            assertEquals(1, count(st, "select event_mon_state(evmonname) from syscat.eventmonitors where evmonname = 'RTMON_EVMON_THRESH'"));
            assertEquals(2, count(st, "select count(*) from ibm_rtmon_evmon.lock_participants where xmlid = 'LK41' and dbconn_int = ?", dbconn));
            // The deadlock's event id 41 is stored with its content.
            assertEquals(41, count(st, "select event_id from ibm_rtmon_evmon.lock_event where xmlid = 'LK41'"));
            // The unformatted lock event has also been removed from its source table.
            assertEquals(0, count(st, "select count(*) from ibm_rtmon.lock_ue"));
            // rows_read and total_cpu_time are taken out of DETAILS_XML into columns of their own.
            assertEquals(120, count(st, "select rows_read from ibm_rtmon_evmon.event_activity where appl_name = 'app9' and dbconn_int = ?", dbconn));
            assertEquals(4500, count(st, "select total_cpu_time from ibm_rtmon_evmon.event_activity where appl_id = 'appl-9'"));
            // The completed activities have been removed from their source table.
            assertEquals(0, count(st, "select count(*) from ibm_rtmon.activity"));
            // the locking monitor's lock wait threshold, set through ADMIN_CMD
            assertEquals(30000000, count(st, "select cast(value as integer) from table(db_get_cfg()) where name = 'mon_lw_thresh'"));
        } finally {
            engine.stopMonitoringAll();
        }
    }

    /**
     * Automatic baselines in one-minute slots (-DRTMON_AUTO_BASELINE_TEST, read when the engine is
     * created) and the repository's pruning, which first runs two minutes after the repository is
     * added; with 90 s of retention it deletes what was collected in the first 30 s.
     */
    @Test
    void automaticBaselinesAndPruning() throws Exception {
        long start = System.currentTimeMillis();
        // The property is read only when the engine is created, so it is cleared right after
        // startMonitor, even if the start throws.
        System.setProperty("RTMON_AUTO_BASELINE_TEST", "true");
        RtmonEngine engine;
        try {
            engine = RtmonEngineExample.startMonitor(URL, USER, PW, URL, USER, PW);
        } finally {
            System.clearProperty("RTMON_AUTO_BASELINE_TEST");
        }
        try (Connection con = DriverManager.getConnection(URL, USER, PW); Statement st = con.createStatement()) {
            // With 90 s of retention, rows older than 90 s are removed at each pruning.
            engine.setRepoRetentionMsAll(90000);
            // Thirty cycles of work give the automatic baselines a run of samples.
            cycles(30);
            int dbconn = engine.getDbconnIntFromDbconnId("db");
            // The cut-off is 20 s after start, shifted by the engine's JVM time-zone offset before
            // it is compared with collected.
            java.sql.Timestamp early = new java.sql.Timestamp(start + 20000 - engine.getJvmTzOffsetMs());
            String old = "select count(*) from ibm_rtmon_data.\"exWorkloads\" where dbconn_int = ? and collected < ?";
            assertTrue(count(st, old, dbconn, early) > 0, "rows of the first 20 s before pruning");
            // Adds the five wk0 to wk4 _mo0 columns of each baseline row, counting nulls as 0, and
            // takes the largest sum; a result of 2 or more means one slot holds at least two
            // samples.
            String samples = "select max(coalesce(wk0_mo0, 0) + coalesce(wk1_mo0, 0) + coalesce(wk2_mo0, 0) + coalesce(wk3_mo0, 0)"
                    + " + coalesce(wk4_mo0, 0)) from ibm_rtmon_baseline.\"exWorkloads\" where dbconn_int = ?";
            // Keeps working one cycle at a time until the early rows are pruned and a slot has two
            // samples, or until 125 s after start, which is past the first pruning two minutes
            // after the repository was added.
            while (System.currentTimeMillis() < start + 125000 && (count(st, old, dbconn, early) > 0 || count(st, samples, dbconn) < 2)) {
                cycles(1);
            }
            assertEquals(0, count(st, old, dbconn, early));
            assertTrue(count(st, samples, dbconn) >= 2, "samples in an automatic baseline slot");
        } finally {
            engine.stopMonitoringAll();
        }
    }

    @Test
    void consoleDatabaseWithAixCpuOverSsh() throws Exception {
        // Starts a local SSH server on port 22 that accepts the test credentials and is given
        // stubs/bin.
        SshServer ssh = LocalSshServer.start(22, USER, PW, Path.of("stubs/bin"));
        String home = System.getProperty("user.home");
        // user.home is redirected so that SSHMaster reads known_hosts under the temporary
        // directory.
        System.setProperty("user.home", dir.toString());
        // the host's key is checked against ~/.ssh/known_hosts: no login before it is recorded there
        assertThrows(JSchException.class, () -> new SSHMaster("localhost", USER, PW, new RtmonLog()).connect2Master());
        Files.createDirectories(dir.resolve(".ssh"));
        // Records the SSH server's first public key for localhost, so the following login can
        // check the host.
        Files.writeString(dir.resolve(".ssh/known_hosts"),
                "localhost " + PublicKeyEntry.toString(ssh.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
        long start = System.currentTimeMillis();
        // Starts monitoring the "aix" profile read from the dsm.profiles file.
        RtmonEngine engine = RtmonEngineExample.startConsoleDatabase("aix", true);
        try {
            // Four cycles plus 1 s should yield at least two entries, which the interval check
            // below needs.
            Thread.sleep(4 * RtmonEngineExample.CYCLE_MS + 1000);
            SeriesResult cpu = engine.getMonSeriesSingleDb("aix", new String[] {RtmonEngineExample.SYSTEM}, start,
                    System.currentTimeMillis()).get(RtmonEngineExample.SYSTEM);
            long[] ts = cpu.getTimestamps();
            Object[][][] data = cpu.getData();
            assertTrue(ts.length >= 2, "entries " + ts.length);
            int last = ts.length - 1;
            // user + system + I/O wait + idle per hour over the last interval: 100 % of that interval
            double total = 0;
            // Columns 2 to 5 of the last entry's single row are summed.
            for (int col = 2; col <= 5; col++) total += (Double) data[last][0][col];
            // The rates are per hour, so the sum times the last interval in hours must be about
            // 100, within 3. With a 5000 ms interval, for example, the sum must be near 72000.
            assertEquals(100, total * (ts[last] - ts[last - 1]) / 3600000.0, 3);
            assertTrue((Double) data[last][0][0] >= 0);
        } finally {
            // The engine, the SSH server and user.home are all restored in finally, so later tests
            // do not see them.
            engine.stopMonitoringAll();
            ssh.stop(true);
            System.setProperty("user.home", home);
        }
        // both queries' rows saved in the console's repository
        try (Connection con = DriverManager.getConnection(URL, USER, PW); Statement st = con.createStatement()) {
            // The engine has stopped, but it still maps "aix" to its dbconn_int.
            int dbconn = engine.getDbconnIntFromDbconnId("aix");
            for (String query : new String[] {RtmonEngineExample.SYSTEM, RtmonEngineExample.WORKLOADS}) {
                // Each query's rows are stored in a table named after the query, quoted because
                // the names are mixed case.
                assertTrue(count(st, "select count(*) from ibm_rtmon_data.\"" + query + "\" where dbconn_int = ?", dbconn) > 0, query);
            }
        }
    }
}
