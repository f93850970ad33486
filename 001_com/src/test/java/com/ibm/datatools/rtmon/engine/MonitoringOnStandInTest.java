/*
 * Monitors the Db2StandIn database through RtmonEngine, set up as the monitor does it: 500 ms
 * cycles, a 1 s cache width, the monitor's queries registered and monitoring started at once. The
 * test waits for a first dbSummary result and raises TOTAL_APP_COMMITS in the server's
 * MON_GET_DATABASE table. It then waits for a result collected later and checks that TOTAL_TXNS is
 * a delta column with a positive value. stopMonitoringAll runs in finally, so monitoring stops
 * even after a failed assertion, and @Timeout limits each test method to 60 s.
 */
package com.ibm.datatools.rtmon.engine;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.datatools.dsweb.otstext.gui.Db2StandIn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The engine monitors the Db2 stand-in as the monitor sets it up: rows, and deltas after the data changes. */
@Timeout(60)
class MonitoringOnStandInTest {

    @Test
    void summaryShowsRowsAndDeltasOfChangedCounters() throws Exception {
        Db2StandIn.start();
        RtmonEngine engine = new RtmonEngine();
        engine.setLogLevel(0);
        engine.setMonCycleTimeMsAll(500);
        engine.setMonCacheWidthMsAll(1000);
        engine.addMonDatabase("db", Db2StandIn.url, "db2inst1", "db2inst1");
        TxtRtmonQueries.initRtmonQueries(engine, -2);
        engine.startMonitoringImmediate("db");
        try {
            QueryResult first = waitForData(engine, 0);
            try (Connection con = DriverManager.getConnection(Db2StandIn.url, "db2inst1", "db2inst1");
                    Statement st = con.createStatement()) {
                // Raises the commit counter between two collections; the test expects dbSummary's
                // TOTAL_TXNS to reflect the change.
                st.executeUpdate("UPDATE TABLEFN.MON_GET_DATABASE SET TOTAL_APP_COMMITS = TOTAL_APP_COMMITS + 36000");
            }
            // Only a result with a timestamp later than the first one is accepted, so the delta is
            // taken from a later collection.
            QueryResult later = waitForData(engine, first.getTimestamp());
            int col = later.getColIndex("TOTAL_TXNS");
            // The role abbreviation of a delta column starts with "D".
            assertEquals("D", later.getColRoleAbbrs()[col].substring(0, 1));
            assertTrue(((Number) later.getData()[0][col]).doubleValue() > 0, "delta after the change");
        } finally {
            engine.stopMonitoringAll();
        }
    }

    /** Waits (at most 20 s) for dbSummary rows collected after the time given. */
    private static QueryResult waitForData(RtmonEngine engine, long after) throws Exception {
        // nanoTime sets the 20 s deadline because it does not move with changes to the wall clock.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true) {
            Map<String, QueryResult> data = engine.getMonDataSingleDb("db", new String[] {"dbSummary"});
            QueryResult qr = data.get("dbSummary");
            // A result counts only when it is present, has at least one row and was collected
            // after the given time; otherwise polling goes on.
            if (qr != null && qr.getData() != null && qr.getData().length > 0 && qr.getTimestamp() > after) {
                return qr;
            }
            if (System.nanoTime() > end) {
                // The failure message shows the result names returned when dbSummary is missing,
                // or else the last timestamp and rows.
                fail("no dbSummary rows collected after " + after + "; last seen: "
                        + (qr == null ? data.keySet() : qr.getTimestamp() + " " + Arrays.deepToString(qr.getData())));
            }
            // Polls every 200 ms until a result qualifies or the deadline passes.
            Thread.sleep(200);
        }
    }
}
