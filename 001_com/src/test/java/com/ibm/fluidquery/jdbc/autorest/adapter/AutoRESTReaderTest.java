package com.ibm.fluidquery.jdbc.autorest.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.fluidquery.autorestpxrest.adapter.AbstractRestSession;
import com.ibm.fluidquery.autorestpxrest.adapter.RestAdapterFactory;
import com.ibm.fluidquery.autorestpxrest.adapter.RestConfig;
import com.ibm.fluidquery.autorestpxrest.adapter.RestTypeFactory;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.SchemaMetadata;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataListener;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;
import com.ibm.fluidquery.sforcephoenix.api.query.ColumnReference;
import com.ibm.fluidquery.sforcephoenix.api.query.Comparison;
import com.ibm.fluidquery.sforcephoenix.api.query.Conjunction;
import com.ibm.fluidquery.sforcephoenix.api.query.Disjunction;
import com.ibm.fluidquery.sforcephoenix.api.query.Expression;
import com.ibm.fluidquery.sforcephoenix.api.query.ExpressionVisitor;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeSystem;
import com.sun.net.httpserver.HttpServer;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.rest.JsonRestServer;

/** The query path of the driver: catalog from the configuration, rows of a table with a WHERE. */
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

    static List<List<Object>> select(AbstractRestSession session, String table, String column, Expression where) {
        com.ibm.fluidquery.sforcephoenix.api.metadata.Query t = session.getConfig().findTable(table);
        RowSource rows = session.openQueryCursor(new Query(t, List.of(t.findColumn(column)), where), 0, false);
        List<List<Object>> result = new ArrayList<>();
        while (rows.next()) {
            result.add(List.of(rows.getValue(0)));
        }
        rows.close();
        return result;
    }

    @Test
    void tablesOfTheConfigurationAndRowsMeetingTheWhere(@TempDir Path dir) throws Exception {
        HttpServer server = JsonRestServer.start(0, Path.of(getClass().getResource("/standin/rest/autorest").toURI()));
        try {
            String base = "http://localhost:" + server.getAddress().getPort() + "/";
            Path rest = Files.writeString(dir.resolve("test.rest"), "{\"people\": \"" + base + "people\", "
                    + "\"orders\": {\"uri\": \"" + base + "orders\", \"rows\": \"items\"}, \"gone\": \"" + base + "gone\"}");
            ParsedSettings props = new SettingsLoader().load(null, "Config=" + rest.toUri());
            AbstractRestSession session = (AbstractRestSession) new Factory().createSession(new IoContext(0), props, props, null);
            assertEquals(10704, assertThrows(DriverException.class, session::getConfig).getErrorCode());

            Files.writeString(rest, Files.readString(rest).replace(", \"gone\": \"" + base + "gone\"", ""));
            session = (AbstractRestSession) new Factory().createSession(new IoContext(0), props, props, null);
            session.getConfig();
            SchemaMetadata schema = session.getMetaData().findSchema(AutoRESTMetaData.METADATA_NAME);
            assertEquals(List.of("PEOPLE", "ORDERS"),
                    List.of(schema.getTableMetadata(0).getName(), schema.getTableMetadata(1).getName()));

            com.ibm.fluidquery.sforcephoenix.api.metadata.Query people = schema.findTable("PEOPLE");
            Expression londonOver40 = new Conjunction(List.of(
                    new Comparison(Expression.EQ, new ColumnReference(people.findColumn("CITY")), "London"),
                    new Comparison(Expression.GT, new ColumnReference(people.findColumn("AGE")), 40)));
            assertEquals(List.of(List.of("Alan Turing")), select(session, "PEOPLE", "NAME", londonOver40));
            Expression likeOrBig = new Disjunction(List.of(
                    new Comparison(Expression.LIKE, new ColumnReference(people.findColumn("ADDRESS_STREET")), "Main%"),
                    new Comparison(Expression.LE, new ColumnReference(people.findColumn("ID")), 1)));
            assertEquals(List.of(List.of(1), List.of(2)), select(session, "PEOPLE", "ID", likeOrBig));
            assertEquals(3, select(session, "ORDERS", "TOTAL", null).size());
        } finally {
            server.stop(0);
        }
    }
}
