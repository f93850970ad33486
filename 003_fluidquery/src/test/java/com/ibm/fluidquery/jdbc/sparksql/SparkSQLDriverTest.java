/*
 * Runs the SparkSQL driver end to end against a live Thrift server, and skips every test when the
 * binary port refuses a connection for one second. The tests cover binary, HTTP and TLS
 * transports, JDBC escapes, getObject classes, the row and column protocols, parameters and
 * batches, DatabaseMetaData, cancel, a JNDI data source, XA, ZooKeeper discovery, Kerberos, the
 * command-line HTTP portal and scrollable results. Each test opens its own connections through
 * connect with fixed credentials. Several tests drop and create tables in the default schema or in
 * schema q, so the server must accept writes.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.ibm.fluidquery.jdbcx.sparksql.SparkSQLDataSourceFactory;
import com.ibm.fluidquery.jdbcx.sparksql.SparkSQLImplXAResource;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The SparkSQL driver against the Spark Thrift Server of .ci/spark/start.sh (binary 10099, HTTP
 * 10098, TLS 10097 on 127.0.0.1); skipped when that host is not running.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class SparkSQLDriverTest {
    static final String HOST = "jdbc:datadirect:sparksql://127.0.0.1:";
    static final String BINARY = HOST + "10099";

    @BeforeAll
    static void hostRuns() throws Exception {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 10099), 1000);
        } catch (IOException e) {
            assumeTrue(false, "Spark Thrift Server host not running (bash .ci/spark/start.sh)");
        }
        Class.forName("com.ibm.fluidquery.jdbc.sparksql.SparkSQLDriver");
    }

    static Connection connect(String url) throws SQLException {
        return DriverManager.getConnection(url, "app", "app");
    }

    /**
     * Returns the first column of the first row as a string and fails when the query gives no row.
     * Both the statement and the result are closed before returning.
     */
    static String one(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            assertTrue(r.next());
            return r.getString(1);
        }
    }

    @Test
    void connectsAndQueriesOverBinaryHttpAndTls() throws Exception {
        // The trust store lies under the directory named by SPARK_HOST_DIR, with a fixed fallback
        // directory when that variable is unset.
        String trust = ";encryptionMethod=SSL;trustStore=" + System.getenv().getOrDefault("SPARK_HOST_DIR", "/tmp/spark-host")
            + "/host.jks;trustStorePassword=changeit";
        // The same query runs over each transport. The URL is passed as the assertion message, so
        // a failure names the transport.
        for (String url : new String[] { BINARY, HOST + "10098;transportMode=http", HOST + "10097" + trust }) {
            try (Connection c = connect(url)) {
                assertEquals("Spark SQL", c.getMetaData().getDatabaseProductName(), url);
                try (Statement s = c.createStatement(); ResultSet r = s.executeQuery("select 7 as n, 'seven' as t")) {
                    assertEquals("n", r.getMetaData().getColumnName(1));
                    // The literal 7 must be described as Types.INTEGER. This matches the "int"
                    // entry of getTypeInfo in SparkSQLDatabaseMetaData.
                    assertEquals(Types.INTEGER, r.getMetaData().getColumnType(1));
                    assertTrue(r.next());
                    assertEquals(7, r.getInt(1));
                    assertEquals("seven", r.getString(2));
                    assertFalse(r.next());
                }
            }
        }
        // A port with nothing listening, and TLS without a trust store, both fail with SQLState
        // 08001.
        SQLException refused = assertThrows(SQLException.class, () -> connect(HOST + "10096"));
        assertEquals("08001", refused.getSQLState());
        SQLException untrusted = assertThrows(SQLException.class, () -> connect(HOST + "10097;encryptionMethod=SSL"));
        assertEquals("08001", untrusted.getSQLState());
    }

    @Test
    void jdbcEscapesBecomeSparkSql() throws Exception {
        // The escapes must be rewritten while the same text inside a string literal stays as it
        // is. timestampdiff in days from the 1st to the 11th gives 11 - 1 = 10.
        try (Connection c = connect(BINARY); Statement s = c.createStatement();
             ResultSet r = s.executeQuery("select {fn ifnull(null, 3)}, {fn left('abcdef', 2)}, {d '2024-01-02'}, '{fn x}',"
                 + " {fn timestampdiff(SQL_TSI_DAY, {d '2024-01-01'}, {d '2024-01-11'})}")) {
            assertTrue(r.next());
            assertEquals(3, r.getInt(1));
            assertEquals("ab", r.getString(2));
            assertEquals(java.sql.Date.valueOf("2024-01-02"), r.getDate(3));
            assertEquals("{fn x}", r.getString(4));
            assertEquals(10, r.getInt(5));
            // A procedure call escape is refused with SQLState 42000.
            SQLException call = assertThrows(SQLException.class, () -> s.execute("{call p()}"));
            assertEquals("42000", call.getSQLState());
        }
    }

    @Test
    void getObjectGivesTheClassTheMetaDataNames() throws Exception {
        // One literal per server type, so that each getObject class is compared against
        // getColumnClassName.
        String sql = "select cast(1 as tinyint), cast(2 as smallint), 3, cast(4 as bigint), cast(1.5 as float), 2.5d,"
            + " cast(3.25 as decimal(10,2)), true, false, 'text', cast('ab' as binary), date '2024-01-02', timestamp '2024-01-02 03:04:05'";
        // a scrollable result set's copied row reads as the forward-only one
        List<String> forward = null;
        try (Connection c = connect(BINARY)) {
            // The same query runs forward-only and then scroll-insensitive. The string and byte
            // forms of every column in the second run must equal those of the first run.
            for (int type : new int[] { ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE })
                try (Statement s = c.createStatement(type, ResultSet.CONCUR_READ_ONLY); ResultSet r = s.executeQuery(sql)) {
                    assertTrue(r.next());
                    List<String> got = new ArrayList<>();
                    for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                        assertEquals(r.getObject(i).getClass().getName(), r.getMetaData().getColumnClassName(i), "type " + type + ", column " + i);
                        got.add(r.getString(i) + " " + Arrays.toString(r.getBytes(i)));
                    }
                    if (forward == null)
                        forward = got;
                    else
                        assertEquals(forward, got);
                }
        }
    }

    /**
     * Both protocols are tried. 12345678901234567 is above 2^53 = 9007199254740992, so a round
     * trip through double would change its last digits.
     */
    @Test
    void timestampsReadAsDatesAndDecimalsAsLongsOverEachProtocol() throws Exception {
        // CliServiceProtocol=4 (V5): the server sends rows; by default (V6) columns
        for (String url : new String[] { BINARY, BINARY + ";CliServiceProtocol=4" })
            try (Connection c = connect(url); Statement s = c.createStatement(); ResultSet r = s.executeQuery(
                    "select timestamp '2024-01-02 03:04:05', cast(12345678901234567 as decimal(20,0))")) {
                assertTrue(r.next());
                // a date has no time of day, with a calendar as without
                assertEquals("2024-01-02 00:00:00.0", new Timestamp(r.getDate(1, Calendar.getInstance()).getTime()).toString(), url);
                // more digits than a double holds
                assertEquals(12345678901234567L, r.getLong(2), url);
            }
    }

    /**
     * range(1, 4) gives ids 1, 2 and 3, and the second column is null only for id 2. A query on
     * the same connection runs between the first and the second next, and the later rows must keep
     * both the null and the value 3.
     */
    @Test
    void rowsWithANullStayReadableWhileAnotherStatementRuns() throws Exception {
        // protocol V5: the open result's rows are copied aside before the other statement is sent
        try (Connection c = connect(BINARY + ";CliServiceProtocol=4"); Statement s = c.createStatement();
             ResultSet r = s.executeQuery("select id, if(id = 2, null, cast(id as int)) from range(1, 4)")) {
            assertTrue(r.next());
            assertEquals("1", one(c, "select 1"));
            assertTrue(r.next());
            assertNull(r.getObject(2));
            assertTrue(r.next());
            assertEquals(3, r.getInt(2));
            assertFalse(r.next());
        }
    }

    @Test
    void preparedStatementsAndBatchesSendTheirValues() throws Exception {
        try (Connection c = connect(BINARY)) {
            try (Statement s = c.createStatement()) {
                s.execute("drop table if exists test_prepared");
                // The table is dropped and created again, so every run starts with it empty.
                s.execute("create table test_prepared (id int, name string, amount decimal(10,2), data binary, made timestamp, day date)");
            }
            Timestamp made = Timestamp.valueOf("2024-03-05 06:07:08.9");
            Date day = Date.valueOf("2024-03-05");
            try (PreparedStatement p = c.prepareStatement("insert into test_prepared values (?, ?, ?, ?, ?, ?)")) {
                p.setInt(1, 1);
                // Single and double quotes in a bound string must come back unchanged.
                p.setString(2, "it's \"quoted\"");
                p.setBigDecimal(3, new BigDecimal("12.50"));
                p.setBytes(4, new byte[] { 1, 2, 3 });
                p.setTimestamp(5, made);
                p.setDate(6, day);
                p.executeUpdate();
                // Row 2 sends a null binary and row 3 sends a null string and an empty byte array.
                // Both rows go in one batch, and each reports SUCCESS_NO_INFO rather than a row
                // count.
                p.setInt(1, 2);
                p.setString(2, "two");
                p.setBigDecimal(3, BigDecimal.ONE);
                p.setNull(4, Types.BINARY);
                p.addBatch();
                p.setInt(1, 3);
                p.setNull(2, Types.VARCHAR);
                p.setBigDecimal(3, BigDecimal.TEN);
                p.setBytes(4, new byte[0]);
                p.addBatch();
                assertArrayEquals(new int[] { Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO }, p.executeBatch());
            }
            // ORDER BY id fixes the order of the three rows that the assertions below walk
            // through.
            try (PreparedStatement p = c.prepareStatement("select name, amount, data, made, day from test_prepared where id >= ? order by id")) {
                p.setInt(1, 1);
                try (ResultSet r = p.executeQuery()) {
                    assertTrue(r.next());
                    assertEquals("it's \"quoted\"", r.getString(1));
                    assertEquals(new BigDecimal("12.50"), r.getBigDecimal(2));
                    assertArrayEquals(new byte[] { 1, 2, 3 }, r.getBytes(3));
                    // The timestamp carries a fraction of .9 second, which must survive the round
                    // trip exactly.
                    assertEquals(made, r.getTimestamp(4));
                    assertEquals(day, r.getDate(5));
                    assertTrue(r.next());
                    // Row 2 must read its binary as null, not as an empty array.
                    assertNull(r.getBytes(3));
                    assertTrue(r.next());
                    assertNull(r.getString(1));
                    assertFalse(r.next());
                }
            }
        }
    }

    @Test
    void databaseMetaDataListsSchemasTablesAndColumns() throws Exception {
        try (Connection c = connect(BINARY)) {
            try (Statement s = c.createStatement()) {
                s.execute("drop table if exists test_meta");
                // This column list gives the expected DATA_TYPE and COLUMN_SIZE values below:
                // bigint 19, varchar(20) 20, decimal(12,3) 12.
                s.execute("create table test_meta (id bigint, label varchar(20), price decimal(12,3), day date)");
            }
            DatabaseMetaData md = c.getMetaData();
            try (ResultSet r = md.getSchemas()) {
                boolean found = false;
                // The |= keeps found true once any row is "default", so the order of schemas does
                // not matter.
                while (r.next())
                    found |= "default".equals(r.getString("TABLE_SCHEM"));
                assertTrue(found);
            }
            // The pattern must match exactly one table, and that table must be reported as
            // "TABLE".
            try (ResultSet r = md.getTables(null, "default", "test_me%", null)) {
                assertTrue(r.next());
                assertEquals("test_meta", r.getString("TABLE_NAME"));
                assertEquals("TABLE", r.getString("TABLE_TYPE"));
                assertFalse(r.next());
            }
            try (ResultSet r = md.getColumns(null, "default", "test_meta", "%")) {
                int[] types = { Types.BIGINT, Types.VARCHAR, Types.DECIMAL };
                // For "decimal(12,3)", getColumnMetadata takes the text between "(" and "," as the
                // precision 12 and the text between "," and ")" as the scale 3.
                int[] sizes = { 19, 20, 12 };
                for (int i = 0; i < 3; i++) {
                    assertTrue(r.next());
                    assertEquals(types[i], r.getInt("DATA_TYPE"));
                    assertEquals(sizes[i], r.getInt("COLUMN_SIZE"));
                }
                // After the loop the cursor is on the decimal column, so DECIMAL_DIGITS is its
                // scale 3.
                assertEquals(3, r.getInt("DECIMAL_DIGITS"));
                // a date has no buffer length: NULL, not the int read last
                assertTrue(r.next());
                assertEquals(0, r.getInt("BUFFER_LENGTH"));
                assertTrue(r.wasNull());
                assertFalse(r.next());
            }
        }
    }

    @Test
    void useAndMetaDataScansKeepTheCurrentSchema() throws Exception {
        try (Connection c = connect(BINARY); Statement s = c.createStatement()) {
            // Creates schema q and a table in it, then checks that USE switches what the
            // database() escape reports.
            s.execute("create database if not exists q");
            s.execute("drop table if exists q.test_scan");
            s.execute("create table q.test_scan (id int, label string)");
            s.execute("use q");
            assertEquals("q", one(c, "select {fn database()}"));
            s.execute("use default");
            // each scan finds its row in schema q and is closed before its end
            DatabaseMetaData md = c.getMetaData();
            // All three scans are opened while the array is built, before the first of them is
            // read. They use schema pattern % or null, so they must find the table in q.
            for (ResultSet r : new ResultSet[] { md.getTables(null, "%", "test_scan", null),
                    md.getColumns(null, "%", "test_scan", "%"), md.getIndexInfo(null, null, "test_scan", false, false) }) {
                assertTrue(r.next());
                assertEquals("q", r.getString("TABLE_SCHEM"));
                r.close();
                // After each scan is closed early, the session must still report "default" as its
                // current schema.
                assertEquals("default", one(c, "select {fn database()}"));
            }
        }
    }

    @Test
    void cancelStopsARunningQuery() throws Exception {
        try (Connection c = connect(BINARY); Statement s = c.createStatement()) {
            // The other thread cancels after 1.5 seconds, while a sum over 200 billion ids is
            // still running.
            Thread canceller = new Thread(() -> {
                try {
                    Thread.sleep(1500);
                    s.cancel();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            canceller.start();
            long start = System.nanoTime();
            SQLException e = assertThrows(SQLException.class,
                () -> s.executeQuery("select sum(id) from range(0, 200000000000)"));
            canceller.join();
            // The cancelled query must fail with SQLState HY008 within 25 seconds.
            assertEquals("HY008", e.getSQLState());
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(25));
            // The connection must stay usable after the cancel.
            assertEquals("1", one(c, "select 1"));
        }
    }

    @Test
    void dataSourceFromJndiReferenceConnects() throws Exception {
        Reference ref = new Reference("com.ibm.fluidquery.jdbcx.sparksql.SparkSQLDataSource");
        // Every property goes into the Reference as a string address, including the number
        // arrayFetchSize. The factory must turn them into a data source that connects over HTTP.
        String[][] props = { { "serverName", "127.0.0.1" }, { "portNumber", "10098" }, { "user", "app" },
            { "password", "app" }, { "transportMode", "http" }, { "arrayFetchSize", "5000" } };
        for (String[] p : props)
            ref.add(new StringRefAddr(p[0], p[1]));
        DataSource ds = (DataSource) new SparkSQLDataSourceFactory().getObjectInstance(ref, null, null, null);
        try (Connection c = ds.getConnection()) {
            assertEquals("3", one(c, "select 1 + 2"));
        }
    }

    @Test
    void xaResourceRunsABranchOnTheConnection() throws Exception {
        try (Connection c = connect(BINARY)) {
            // Runs one branch through start, end, prepare and commit, with a query on the
            // connection in between.
            XAResource xa = new SparkSQLImplXAResource((BaseConnection) c).getXAResource();
            // A fixed branch id: format 1, global id {1}, qualifier {2}.
            Xid xid = new Xid() {
                public int getFormatId() {
                    return 1;
                }

                public byte[] getGlobalTransactionId() {
                    return new byte[] { 1 };
                }

                public byte[] getBranchQualifier() {
                    return new byte[] { 2 };
                }
            };
            xa.start(xid, XAResource.TMNOFLAGS);
            assertEquals("1", one(c, "select 1"));
            xa.end(xid, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, xa.prepare(xid));
            xa.commit(xid, false);
            // recover at the start of a scan must return null, not an empty array.
            assertNull(xa.recover(XAResource.TMSTARTRSCAN));
            assertTrue(xa.isSameRM(xa));
        }
    }

    @Test
    void zooKeeperDiscoveryFindsTheServer() throws Exception {
        File dir = Files.createTempDirectory("zk").toFile();
        // An in-process ZooKeeper server with a tick of 2000 ms. Port 0 lets the system pick a
        // free port.
        ZooKeeperServer server = new ZooKeeperServer(dir, dir, 2000);
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
        factory.startup(server);
        try {
            String zk = "127.0.0.1:" + factory.getLocalPort();
            // The server's registration, as a Thrift server publishes itself
            ZooKeeper client = new ZooKeeper(zk, 10000, event -> { });
            try {
                // Without zookeeperNamespace, the first connection below must find the server
                // through this node. The node's name carries serverUri, and its data carries the
                // host and port keys.
                client.create("/hiveserver2", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
                client.create("/hiveserver2/serverUri=127.0.0.1:10099;version=3.5.1;sequence=0000000000",
                    "hive.server2.thrift.bind.host=127.0.0.1;hive.server2.thrift.port=10099"
                        .getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
                // a server that asks for Kerberos, which the URL below does not name
                client.create("/kerberos", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
                // The node data also names the authentication method and the principal, which the
                // URL of the later connection does not give.
                client.create("/kerberos/serverUri=localhost:10095;version=3.5.1;sequence=0000000000",
                    ("hive.server2.thrift.bind.host=localhost;hive.server2.thrift.port=10095;hive.server2.authentication=KERBEROS;"
                        + "hive.server2.authentication.kerberos.principal=hive/_HOST@EXAMPLE.COM").getBytes(StandardCharsets.UTF_8),
                    ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            } finally {
                client.close();
            }
            // The port in this URL belongs to ZooKeeper, not to the Thrift server.
            try (Connection c = connect(HOST + factory.getLocalPort() + ";zookeeperDiscovery=true;loginTimeout=10")) {
                assertEquals("1", one(c, "select 1"));
            }
            // A namespace with no nodes must fail with a message that mentions ZooKeeper.
            SQLException none = assertThrows(SQLException.class, () -> connect(
                HOST + factory.getLocalPort() + ";zookeeperDiscovery=true;zookeeperNamespace=nothere;loginTimeout=10"));
            assertTrue(none.getMessage().contains("ZooKeeper"), none.getMessage());
            File krb = new File(System.getenv().getOrDefault("SPARK_HOST_DIR", "/tmp/spark-host"), "kerberos");
            // The rest of the test is skipped unless the Kerberos host has left its pid file. The
            // two system properties are set and then the login Configuration is refreshed, so that
            // it reads them.
            assumeTrue(new File(krb, "pid").exists(), "Kerberos host not running");
            System.setProperty("java.security.krb5.conf", new File(krb, "krb5.conf").getPath());
            System.setProperty("java.security.auth.login.config", new File(krb, "jaas.conf").getPath());
            javax.security.auth.login.Configuration.getConfiguration().refresh();
            try (Connection c = connect(HOST + factory.getLocalPort() + ";zookeeperDiscovery=true;zookeeperNamespace=kerberos;loginTimeout=10")) {
                assertEquals("3", one(c, "select 3"));
            }
        } finally {
            // Both the connection factory and the ZooKeeper server are shut down even when an
            // assertion fails.
            factory.shutdown();
            server.shutdown();
        }
    }

    @Test
    void commandLinePortalRunsAQuery() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that is free for the portal.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String[] args = { String.valueOf(port), "5" };
        Thread portal = new Thread(() -> SparkSQLDriver.main(args));
        // Daemon, so the portal thread does not keep the JVM alive after the test.
        portal.setDaemon(true);
        portal.start();
        // The form fields are URL-encoded. "select+41%2B1+as+answer" decodes to "select 41+1 as
        // answer".
        String form = "dv=" + java.net.URLEncoder.encode(BINARY, StandardCharsets.UTF_8) + "&us=app&pw=app&sql=select+41%2B1+as+answer";
        String body = null;
        // Retries up to 100 times, 100 ms apart, about 10 seconds in all. An IOException means the
        // portal is not listening yet.
        for (int i = 0; i < 100 && body == null; i++) {
            try {
                java.net.HttpURLConnection h = (java.net.HttpURLConnection) new java.net.URL(
                    "http://127.0.0.1:" + port + "/connect").openConnection();
                h.setRequestMethod("POST");
                h.setReadTimeout(30000);
                h.setDoOutput(true);
                h.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
                body = new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        // The JSON body must carry the single row with the value as the string "42".
        assertTrue(body != null && body.contains("\"rows\":[[\"42\"]]"), body);
    }

    @Test
    void kerberosSignsIn() throws Exception {
        File dir = new File(System.getenv().getOrDefault("SPARK_HOST_DIR", "/tmp/spark-host"), "kerberos");
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 10095), 1000);
        } catch (IOException e) {
            assumeTrue(false, "Kerberos host not running");
        }
        System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
        System.setProperty("java.security.auth.login.config", new File(dir, "jaas.conf").getPath());
        javax.security.auth.login.Configuration.getConfiguration().refresh();
        String url = HOST + "10095;authenticationMethod=kerberos;servicePrincipalName=hive/localhost@EXAMPLE.COM";
        // The first session stays open while five more connections sign in and close one after
        // another.
        try (Connection c = connect(url)) {
            assertEquals("1", one(c, "select 1"));
            // five more sign-ins in a row, each closed while the first session stays open
            for (int i = 0; i < 5; i++)
                try (Connection d = connect(url)) {
                    assertEquals("1", one(d, "select 1"));
                }
        }
        // The HTTP transport signs in with the HTTP service principal instead of the binary one.
        try (Connection c = connect(HOST + "10094;transportMode=http;authenticationMethod=kerberos;"
            + "servicePrincipalName=HTTP/localhost@EXAMPLE.COM")) {
            assertEquals("2", one(c, "select 2"));
        }
        // A login configuration name that does not resolve must fail with a message starting with
        // "Kerberos".
        SQLException noLogin = assertThrows(SQLException.class, () -> connect(url + ";loginConfigName=none"));
        assertTrue(noLogin.getMessage().startsWith("Kerberos"), noLogin.getMessage());
    }

    @Test
    void scrollableResultSetKeepsEachRowsBinaryValue() throws Exception {
        // ORDER BY x puts 'ab' first, so first() must return the bytes of the first row from the
        // scroll-insensitive copy.
        try (Connection c = connect(BINARY);
             Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
             ResultSet r = s.executeQuery("select cast(x as binary) from (select 'ab' x union all select 'cd' x) t order by x")) {
            assertTrue(r.first());
            assertArrayEquals(new byte[] { 'a', 'b' }, r.getBytes(1));
        }
    }
}
