/*
 * Each test builds a SqlSession over AutoRESTFactory, with settings loaded by
 * AutoRESTSessionTemplate. open samples every mapped endpoint, so one endpoint the server lacks
 * makes open fail. select copies each ProcedureResult row into a list so results compare with
 * List.of. The second test checks SQL null handling in WHERE.
 */
package com.ibm.fluidquery.jdbc.autorest.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.rest.JsonRestServer;

/**
 * The query path of the driver as the example program joins it (AutoRESTFactory under the SQL
 * layer, options of AutoRESTSessionTemplate): the tables the configuration maps, SELECT with a WHERE.
 */
class AutoRESTReaderTest {
    /**
     * Arrays.asList wraps each row array in a list, and the rows keep the order the result gives
     * them.
     */
    static List<List<Object>> select(SqlSession session, String sql) {
        ProcedureResult r = session.executeQuery(sql);
        List<List<Object>> rows = new ArrayList<>();
        for (int i = 0; i < r.getRowCount(); i++) {
            rows.add(Arrays.asList(r.getRow(i)));
        }
        return rows;
    }

    @Test
    void tablesOfTheConfigurationAndRowsMeetingTheWhere(@TempDir Path dir) throws Exception {
        HttpServer server = JsonRestServer.start(0, Path.of(getClass().getResource("/standin/rest/autorest").toURI()));
        try {
            String base = "http://localhost:" + server.getAddress().getPort() + "/";
            String tables = "{\"people\": \"" + base + "people\", \"orders\": {\"uri\": \"" + base + "orders\", \"rows\": \"items\"}";
            // The server has no gone resource, so opening the session fails with 10704.
            Path rest = Files.writeString(dir.resolve("test.rest"), tables + ", \"gone\": \"" + base + "gone\"}");
            ParsedSettings props = AutoRESTSessionTemplate.INSTANCE.load(null, "Config=" + rest.toUri());
            assertEquals(10704, assertThrows(DriverException.class, () -> new SqlSession(new AutoRESTFactory(), props).open()).getErrorCode());

            // The same props, holding only the file URI, work once the file is rewritten without
            // gone.
            Files.writeString(rest, tables + "}");
            SqlSession session = new SqlSession(new AutoRESTFactory(), props);
            session.open();
            assertEquals(List.of("PEOPLE", "ORDERS"), session.getTables().stream().map(t -> t.getName()).collect(Collectors.toList()));
            // Of the people rows, only Alan Turing is in London and over 40.
            assertEquals(List.of(List.of("Alan Turing", 41)),
                    select(session, "SELECT NAME, AGE FROM PEOPLE WHERE CITY = 'London' AND AGE > 40"));
            // A row meeting either the LIKE prefix or ID <= 1 is kept, and here IDs 1 and 2 come
            // back in that order.
            assertEquals(List.of(List.of(1), List.of(2)),
                    select(session, "SELECT ID FROM PEOPLE WHERE ADDRESS_STREET LIKE 'Main%' OR ID <= 1"));
            // TOTAL < 50 filters the orders, and ORDER BY puts 7.0 before 12.5.
            assertEquals(List.of(List.of(102, 7.0), List.of(100, 12.5)),
                    select(session, "SELECT ORDERID, TOTAL FROM ORDERS WHERE TOTAL < 50 ORDER BY TOTAL"));
            session.close();
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aNullValueMeetsNeitherAConditionNorItsNegation(@TempDir Path dir) throws Exception {
        // Row 2 has a null city.
        Files.writeString(dir.resolve("people.json"), "[{\"id\": 1, \"city\": \"London\"}, {\"id\": 2, \"city\": null}, {\"id\": 3, \"city\": \"Paris\"}]");
        HttpServer server = JsonRestServer.start(0, dir);
        try {
            SqlSession session = new SqlSession(new AutoRESTFactory(), AutoRESTSessionTemplate.INSTANCE.load(null,
                    "Sample=http://localhost:" + server.getAddress().getPort() + "/people;Table=people"));
            session.open();
            // London fails NOT LIKE 'Lon%'. The null city makes both conditions unknown, so row 2
            // is dropped, and only Paris remains.
            assertEquals(List.of(List.of(3)), select(session, "SELECT ID FROM PEOPLE WHERE CITY NOT LIKE 'Lon%' AND CITY NOT IN ('Rome')"));
            session.close();
        } finally {
            server.stop(0);
        }
    }
}
