/*
 * Tests RestConfigLoader against JsonRestServer serving the bundled autorest JSON files. A .rest
 * file maps each table name either to a URI string or to an object with uri and a rows key.
 * Loading samples each endpoint to infer column names, types and VARCHAR sizes. Further checks
 * cover the Sample, Table and DefaultVarcharSize options, and the driver errors for a missing
 * resource, a refused connection and no source at all. One server serves all tests.
 */
package com.ibm.fluidquery.autorestpxrest.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;
import com.sun.net.httpserver.HttpServer;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.rest.JsonRestServer;

class RestConfigLoaderTest {
    static HttpServer server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        server = JsonRestServer.start(0, Path.of(RestConfigLoaderTest.class.getResource("/standin/rest/autorest").toURI()));
        base = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static RestConfig load(String options, URI config) {
        // The trailing {} makes an anonymous subclass of the loader. The options string is parsed
        // by SettingsLoader before load reads the config URI.
        return new RestConfigLoader(null, new SettingsLoader().load(null, options)) {}.load(config, null);
    }

    @Test
    void configMapsTablesAndSamplesTheirColumns(@TempDir Path dir) throws Exception {
        Path rest = Files.writeString(dir.resolve("test.rest"),
                "{\"people\": \"" + base + "people\", \"orders\": {\"uri\": \"" + base + "orders\", \"rows\": \"items\"}}");
        RestConfig config = load("", rest.toUri());
        // Table names come back upper-cased, in the order the .rest file lists them.
        assertEquals(List.of("PEOPLE", "ORDERS"),
                config.getTables().stream().map(RestConfig.Table::getName).collect(Collectors.toList()));
        RestConfig.Table people = config.getTable("people");
        // The nested address object is flattened into ADDRESS_STREET and ADDRESS_ZIP, and the tags
        // array becomes a single JSON column.
        assertEquals("ID:INTEGER NAME:VARCHAR CITY:VARCHAR AGE:INTEGER ACTIVE:BOOLEAN ADDRESS_STREET:VARCHAR "
                + "ADDRESS_ZIP:VARCHAR TAGS:JSON", people.getColumns().stream()
                .map(c -> c.getName() + ":" + c.getType()).collect(Collectors.joining(" ")));
        // Without DefaultVarcharSize, a VARCHAR gets a size of 64 (compare with 200 below).
        assertEquals(64, people.findColumn("NAME").getMaxLength());
        RestConfig.Table orders = config.getTable("ORDERS");
        assertEquals("DOUBLE", orders.findColumn("TOTAL").getType().getName());
        RestRequest get = new RestRequest(null);
        // rowsOf picks the items array of the orders response. The third row (index 2) is
        // converted into the table's column order.
        assertArrayEquals(new Object[] {102, 1, 7.0, "2024-03-20"}, orders.toRow(orders.rowsOf(get.get(orders.getUri())).get(2)));
    }

    @Test
    void sampleOptionAndBadEndpointsGiveDriverErrors() {
        // Sample with Table defines the one table STAFF from the people endpoint, and
        // DefaultVarcharSize raises VARCHAR sizes to 200.
        RestConfig config = load("Sample=" + base + "people;Table=staff;DefaultVarcharSize=200", null);
        assertEquals(200, config.getTable("STAFF").findColumn("CITY").getMaxLength());
        DriverException missing = assertThrows(DriverException.class, () -> load("Sample=" + base + "nothing", null));
        assertEquals(10704, missing.getErrorCode());
        // Port 1 on localhost has no listener, and the refused connection surfaces as SQLState
        // 08S01.
        DriverException refused = assertThrows(DriverException.class, () -> load("Sample=http://localhost:1/people", null));
        assertEquals("08S01", refused.getSQLState());
        // With neither Config nor Sample, loading fails with code 10701.
        assertEquals(10701, assertThrows(DriverException.class, () -> load("", null)).getErrorCode());
    }
}
