/*
 * Runs the AutoREST driver the way a user would: through its main method, through DriverManager by
 * way of the service file, and through PortalServer over HTTP. The shared server serves the
 * bundled people data, mapped by a temporary .rest file whose URI sits in the shared JDBC url.
 * Tests that need other data start their own server on a temp folder and use the Sample and Table
 * options instead of a configuration file. The class-wide timeout fails any test that runs past 60
 * seconds.
 */
package com.ibm.fluidquery.jdbc.autorest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.fluidquery.sforcephoenix.portal.PortalServer;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import standin.rest.JsonRestServer;

/** The driver's command line, portal and DatabaseMetaData against the REST stand-in, started as a user starts them. */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class AutoRESTToolsTest {
    private static HttpServer server;
    private static String url;

    @BeforeAll
    static void start() throws Exception {
        server = JsonRestServer.start(0, Path.of(AutoRESTToolsTest.class.getResource("/standin/rest/autorest").toURI()));
        Path rest = Files.createTempFile("tools", ".rest");
        // The config maps only the people table, and the port is read back from the started
        // server.
        Files.writeString(rest, "{\"people\": \"http://localhost:" + server.getAddress().getPort() + "/people\"}");
        url = "jdbc:datadirect:autorest://localhost;Config=" + rest.toUri();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void commandLineRunsASelect() {
        // System.out is swapped to capture what main prints. The finally block restores it even if
        // main throws.
        PrintStream previous = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            AutoRESTDriver.main(new String[] {url, "SELECT NAME FROM PEOPLE WHERE CITY = 'London' AND AGE > 40"});
        } finally {
            System.setOut(previous);
        }
        // endsWith lets main print anything before the result, which must be the NAME header
        // followed by one row.
        assertTrue(out.toString().endsWith("NAME\nAlan Turing\n"), out.toString());
    }

    @Test
    void driverManagerConnectsWithTheUrlAndGivesTheSizeOfEachType() throws Exception {
        // Not loaded by name: DriverManager takes the driver from META-INF/services/java.sql.Driver.
        assertTrue(ServiceLoader.load(Driver.class).stream().anyMatch(p -> p.type() == AutoRESTDriver.class));
        List<String> columns = new ArrayList<>();
        // DriverManager finds the driver through the service entry checked above, not through
        // Class.forName.
        try (Connection c = DriverManager.getConnection(url)) {
            try (ResultSet rs = c.createStatement().executeQuery("SELECT NAME FROM PEOPLE WHERE AGE > 80")) {
                assertTrue(rs.next());
                assertEquals("Grace Hopper", rs.getString(1));
            }
            // The pattern "%" matches every column of PEOPLE.
            try (ResultSet rs = c.getMetaData().getColumns(null, null, "PEOPLE", "%")) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME") + "|" + rs.getString("TYPE_NAME") + "|" + rs.getInt("COLUMN_SIZE"));
                }
            }
        }
        // A number's size is its precision, a boolean's 1, a VARCHAR's the sampled size, JSON text's the longest.
        assertEquals(List.of("ID|INTEGER|10", "NAME|VARCHAR|64", "CITY|VARCHAR|64", "AGE|INTEGER|10", "ACTIVE|BOOLEAN|1",
                "ADDRESS_STREET|VARCHAR|64", "ADDRESS_ZIP|VARCHAR|64", "TAGS|JSON|" + Integer.MAX_VALUE), columns);
    }

    @Test
    void getObjectGivesTheClassTheMetaDataNames(@TempDir Path dir) throws Exception {
        // A number past the int range makes a BIGINT column (19 digits, of JDBC type DECIMAL).
        Files.writeString(dir.resolve("files.json"), "[{\"name\": \"a.txt\", \"size\": 1099511627776, \"ratio\": 0.5, \"ok\": true, \"parts\": [1]}]");
        // This server maps files.json in the temp folder to /files.
        HttpServer files = JsonRestServer.start(0, dir);
        try (Connection c = DriverManager.getConnection("jdbc:datadirect:autorest://localhost;Sample=http://localhost:"
                + files.getAddress().getPort() + "/files;Table=files"); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM FILES")) {
            assertTrue(rs.next());
            // For each column, the runtime class of getObject must equal getColumnClassName, and
            // the column name is used as the failure message.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                assertEquals(rs.getObject(i).getClass().getName(), rs.getMetaData().getColumnClassName(i), rs.getMetaData().getColumnName(i));
            }
        } finally {
            files.stop(0);
        }
    }

    @Test
    void aNumberTheServiceLaterGivesAsTextKeepsItsValue(@TempDir Path dir) throws Exception {
        // The sampled value is past the int range, so the column is typed when the connection
        // opens.
        Files.writeString(dir.resolve("files.json"), "[{\"size\": 1099511627776}]");
        HttpServer files = JsonRestServer.start(0, dir);
        try (Connection c = DriverManager.getConnection("jdbc:datadirect:autorest://localhost;Sample=http://localhost:"
                + files.getAddress().getPort() + "/files;Table=files")) {
            // The file is rewritten after the connection sampled it. The quoted text must still
            // come back as a BigDecimal with the same digits.
            Files.writeString(dir.resolve("files.json"), "[{\"size\": \"1099511627777\"}]");
            try (ResultSet rs = c.createStatement().executeQuery("SELECT SIZE FROM FILES")) {
                assertTrue(rs.next());
                assertEquals(new BigDecimal("1099511627777"), rs.getObject(1));
            }
        } finally {
            files.stop(0);
        }
    }

    @Test
    void portalTestsAConnection() throws Exception {
        PortalServer portal = new PortalServer(new AutoRESTDriver(), false);
        // serve returns the port the portal listens on.
        String base = "http://127.0.0.1:" + portal.serve(0, 5);
        HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        // The form sends the JDBC url as dv and the SQL as sql, and the JSON reply carries the
        // result rows.
        JSONObject result = new JSONObject(post(http, base + "/connect", "dv=" + URLEncoder.encode(url, StandardCharsets.UTF_8)
                + "&sql=" + URLEncoder.encode("SELECT NAME FROM PEOPLE WHERE CITY = 'London' AND AGE > 40", StandardCharsets.UTF_8)));
        assertEquals("[[\"Alan Turing\"]]", result.getJSONArray("rows").toString(), result.toString());
        // Posting to /quit ends the portal. join waits up to 10 seconds before the isAlive check.
        post(http, base + "/quit", "");
        portal.join(10000);
        assertTrue(!portal.isAlive());
    }

    private static String post(HttpClient http, String uri, String body) throws Exception {
        // Each request is sent form-encoded with a 30-second limit, and the body comes back as a
        // string.
        return http.send(HttpRequest.newBuilder(URI.create(uri)).timeout(Duration.ofSeconds(30)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
