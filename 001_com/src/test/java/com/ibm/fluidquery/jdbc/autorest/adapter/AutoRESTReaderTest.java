package com.ibm.fluidquery.jdbc.autorest.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.fluidquery.autorestpxrest.adapter.AbstractRestSession;
import com.ibm.fluidquery.autorestpxrest.adapter.RestAdapterFactory;
import com.ibm.fluidquery.autorestpxrest.adapter.RestConfig;
import com.ibm.fluidquery.autorestpxrest.adapter.RestTypeFactory;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataListener;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;
import com.ibm.fluidquery.sforcephoenix.api.query.ExpressionVisitor;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeSystem;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;
import com.sun.net.httpserver.HttpServer;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.rest.JsonRestServer;

/** The query path of the driver under the SQL layer: the tables the configuration maps, SELECT with a WHERE. */
class AutoRESTReaderTest {
    /** Plays the factory and session the framework builds (AutoRESTFactory, AutoRESTSession). */
    static class Factory extends RestAdapterFactory {
        Factory() { super("AutoREST"); }
        @Override public Connection2 createSession(IoContext io, ParsedSettings props, ParsedSettings o, MetadataContext c) {
            return new Session(this, io, props, o, c);
        }
        @Override public MetadataListener createMetadataListener(MetadataContext c, ParsedSettings props) {
            return new AutoRESTMetaData(c, this, props);
        }
        @Override public boolean supportsRemoteQuery() { return true; }
        @Override public String getVersion() { return "1"; }
        @Override public TypeSystem getTypeSystem() { return RestTypeFactory.INSTANCE; }
        @Override public ExpressionVisitor createExpressionVisitor(Connection2 session) { return null; }
    }

    static class Session extends AbstractRestSession {
        Session(Factory f, IoContext io, ParsedSettings p, ParsedSettings o, MetadataContext c) { super(f, io, p, o, c); }
        @Override protected RowSource createReader(com.ibm.fluidquery.sforcephoenix.api.query.Query q, RestConfig c) {
            return new AutoRESTReader(q, this, c);
        }
        @Override protected URL getSourceUrl() { return null; }
        @Override public URI getConfigUri() { return URI.create(getSessionProperties().getString("Config")); }
    }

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
            Path rest = Files.writeString(dir.resolve("test.rest"), tables + ", \"gone\": \"" + base + "gone\"}");
            ParsedSettings props = new SettingsLoader().load(null, "Config=" + rest.toUri());
            assertEquals(10704, assertThrows(DriverException.class, () -> new SqlSession(new Factory(), props).open()).getErrorCode());

            Files.writeString(rest, tables + "}");
            SqlSession session = new SqlSession(new Factory(), props);
            session.open();
            assertEquals(List.of("PEOPLE", "ORDERS"), session.getTables().stream().map(t -> t.getName()).collect(Collectors.toList()));
            assertEquals(List.of(List.of("Alan Turing", 41)),
                    select(session, "SELECT NAME, AGE FROM PEOPLE WHERE CITY = 'London' AND AGE > 40"));
            assertEquals(List.of(List.of(1), List.of(2)),
                    select(session, "SELECT ID FROM PEOPLE WHERE ADDRESS_STREET LIKE 'Main%' OR ID <= 1"));
            assertEquals(List.of(List.of(102, 7.0), List.of(100, 12.5)),
                    select(session, "SELECT ORDERID, TOTAL FROM ORDERS WHERE TOTAL < 50 ORDER BY TOTAL"));
            session.close();
        } finally {
            server.stop(0);
        }
    }
}
