/*
 * Checks that the monitor started by startJmon polls two REST endpoints, turns YARN cluster
 * metrics into an hourly rate and gauges, and reads Oozie workflow start times even under a German
 * default locale. The test writes the JSON files into a temp folder and serves them with
 * JsonRestServer. It starts the engine, then rewrites the YARN file mid-cycle and polls jmonData
 * until the new values appear. The finally block stops monitoring and the server, and it puts the
 * old locale back.
 */
package com.ibm.datatools.rtmon.example;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.datatools.rtmon.engine.QueryResult;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.rest.JsonRestServer;

class RtmonEngineExampleTest {

    @Test
    void jmonPollsRestJson(@TempDir Path dir) throws Exception {
        Path yarn = dir.resolve("ws/v1/cluster/metrics.json");
        Files.createDirectories(yarn.getParent());
        Files.createDirectories(dir.resolve("oozie/v1"));
        Files.writeString(yarn, "{\"clusterMetrics\":{\"appsSubmitted\":100,\"appsRunning\":3,\"availableMB\":2048}}");
        Files.writeString(dir.resolve("oozie/v1/jobs.json"), "{\"workflows\":[{\"id\":\"w1\",\"appName\":\"load\","
                + "\"status\":\"RUNNING\",\"startTime\":\"Thu, 17 Dec 2026 01:00:00 GMT\"}]}");
        // Port 0 lets the system pick a free port, and the URL reads the real port back from the
        // server's address.
        HttpServer server = JsonRestServer.start(0, dir);
        String url = "http://localhost:" + server.getAddress().getPort();
        // on a machine whose language is not English: Oozie's times stay English
        Locale locale = Locale.getDefault();
        // The locale is switched before the engine starts, so any formatter the engine creates
        // sees German, yet the English GMT date in jobs.json must still parse.
        Locale.setDefault(Locale.GERMANY);
        RtmonEngine engine = RtmonEngineExample.startJmon(url, url);
        try {
            // Waiting half a cycle puts the file change after the first poll, so a later poll sees
            // 10 more submitted applications than the one before it.
            Thread.sleep(RtmonEngineExample.CYCLE_MS / 2);
            Files.writeString(yarn, "{\"clusterMetrics\":{\"appsSubmitted\":110,\"appsRunning\":5,\"availableMB\":1024}}");
            Object[] row = null;
            // The loop tries up to 50 times at 100 ms, about 5 seconds, until row[1] holds 5, the
            // appsRunning of the rewritten file. r is null until a first result exists.
            for (int i = 0; i < 50 && (row == null || ((Number) row[1]).intValue() != 5); i++) {
                Thread.sleep(100);
                QueryResult r = RtmonEngineExample.jmonData(engine).get("yarn").get("yarnClusterMetrics");
                row = r == null ? null : r.getData()[0];
            }
            assertNotNull(row);
            assertEquals(5L, row[1]);
            assertEquals(1024.0, row[2]);
            // 10 more applications since the cycle before (at least half a cycle ago), as a rate per hour
            double perHour = (Double) row[0];
            // The delta of 10 apps is spread over at least CYCLE_MS/2 ms, which caps the hourly
            // rate. For example, if CYCLE_MS were 2000, the cap would be 10 * 3600000 / 1000 =
            // 36000.
            assertTrue(perHour > 0 && perHour <= 10 * 3600000.0 / (RtmonEngineExample.CYCLE_MS / 2), "rate " + perHour);

            HashMap<String, HashMap<String, QueryResult>> data = RtmonEngineExample.jmonData(engine);
            Object[] wf = data.get("oozie").get("oozieWorkflows").getData()[0];
            assertEquals("w1", wf[0]);
            // The expected Date is the instant of the startTime written into jobs.json, read in
            // GMT.
            assertEquals(new Date(1797469200000L), wf[3]);
            // each connection's status block
            String json = engine.monDataToJson(data);
            assertTrue(json.contains("\"dbconnId\":\"yarn\"") && json.contains("\"dbconnId\":\"oozie\""), json);
        } finally {
            engine.jmonStopMonitoringAll();
            server.stop(0);
            Locale.setDefault(locale);
        }
    }
}
