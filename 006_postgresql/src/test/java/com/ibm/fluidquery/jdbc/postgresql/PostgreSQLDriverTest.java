/*
 * End-to-end tests of the PostgreSQL driver through DriverManager, run against the local server
 * that PgServer finds and skipped when that server is down. Most tests connect with
 * PgServer.connect. Tests that need URL options such as BatchMechanism or TransactionErrorBehavior
 * build their own URL after PgServer.assumeRunning. rows flattens a result set into |-joined
 * strings and closes it, so a single assertEquals can compare a whole result. pass builds a socket
 * relay that lets one test silence the server's replies without closing any connection.
 */
package com.ibm.fluidquery.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The PostgreSQL driver's jobs, through DriverManager as a program uses it.
 */
@Timeout(60)
class PostgreSQLDriverTest {

	@Test
	void logsInWithScramMd5AndCleartextAndRefusesAWrongPassword() throws SQLException {
		PgServer.assumeRunning();
		// Each pair logs in as a different user, so one loop covers SCRAM, MD5 and cleartext;
		// current_user confirms the session belongs to that user.
		for (String[] login : new String[][] { { "scramuser", "scrampw" }, { "md5user", "md5pw" },
				{ "clearuser", "clearpw" } }) {
			try (Connection c = DriverManager.getConnection(PgServer.URL, login[0], login[1]);
					Statement s = c.createStatement();
					ResultSet rs = s.executeQuery("select current_user")) {
				assertTrue(rs.next());
				assertEquals(login[0], rs.getString(1));
			}
		}
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(PgServer.URL, "md5user", "wrong"));
		// 28P01 is PostgreSQL's invalid_password SQLSTATE, so the server's refusal reaches the
		// caller with its own state.
		assertEquals("28P01", e.getSQLState());
	}

	@Test
	void logsInWithKerberosAndRefusesNoOrAWrongTicket() throws SQLException {
		PgServer.assumeRunning();
		// the KDC, app's JAAS entry and the server's keytab of the SparkSQL host (.ci/spark/start.sh)
		File dir = new File(System.getenv().getOrDefault("SPARK_HOST_DIR", "/tmp/spark-host"), "kerberos");
		assumeTrue(new File(dir, "postgres.keytab").exists(), "no KDC with the service postgres/localhost");
		// The Kerberos and JAAS files are set as system properties, and refresh makes the JAAS
		// configuration reread, so a configuration loaded earlier in this JVM does not hide the
		// new file.
		System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
		System.setProperty("java.security.auth.login.config", new File(dir, "jaas.conf").getPath());
		javax.security.auth.login.Configuration.getConfiguration().refresh();
		// user, servicePrincipalName and loginConfigName are all given in the URL, so
		// getConnection is called without a user and password.
		String url = PgServer.URL + ";user=app;servicePrincipalName=postgres/localhost@EXAMPLE.COM;loginConfigName=JDBC_DRIVER_01";
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			assertEquals(List.of("app"), rows(s.executeQuery("select current_user")));
		}
		SQLException noTicket = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url.replace("JDBC_DRIVER_01", "none")));
		assertTrue(noTicket.getMessage().startsWith("Kerberos"), noTicket.getMessage());
		SQLException otherService = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url.replace("postgres/", "hive/")));
		assertEquals("28000", otherService.getSQLState(), otherService.getMessage());
	}

	@Test
	void encryptsWithSslAndChecksTheCertificate() throws SQLException {
		PgServer.assumeRunning();
		try (Connection c = DriverManager.getConnection(
				PgServer.URL + ";encryptionMethod=SSL;validateServerCertificate=false", "scramuser", "scrampw");
				Statement s = c.createStatement()) {
			// pg_stat_ssl, read for the session's own backend pid, shows whether the server sees
			// this connection as encrypted.
			assertEquals(List.of("true"), rows(s.executeQuery("select ssl from pg_stat_ssl where pid = pg_backend_pid()")));
		}
		// With validation left on and no trust store in the URL, the connection must fail with
		// 08001, the SQLSTATE for a client unable to establish a connection.
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(PgServer.URL + ";encryptionMethod=SSL", "scramuser", "scrampw"));
		assertEquals("08001", e.getSQLState());
	}

	static List<String> rows(ResultSet rs) throws SQLException {
		List<String> out = new ArrayList<>();
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(i > 1 ? "|" : "").append(rs.getString(i));
			out.add(sb.toString());
		}
		rs.close();
		return out;
	}

	@Test
	void runsQueriesAndUpdates() throws SQLException {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			s.execute("create temp table q (id int, name varchar(10), amount numeric(6,2), d date, ok boolean)");
			// 'a''b' is SQL's doubled quote and reads back as a'b; executeUpdate counts both rows
			// of the one multi-row insert.
			assertEquals(2, s.executeUpdate("insert into q values (1, 'a''b', 1.5, '2020-01-02', true), (2, null, -3, null, false)"));
			ResultSet rs = s.executeQuery("select id, name, amount, d, ok from q order by id");
			assertEquals("amount", rs.getMetaData().getColumnName(3));
			assertTrue(rs.next());
			assertEquals("a'b", rs.getString(2));
			// numeric(6,2) keeps two decimals, so 1.5 comes back as 1.50, and BigDecimal.equals
			// compares scale as well as value.
			assertEquals(new BigDecimal("1.50"), rs.getBigDecimal(3));
			assertEquals(Date.valueOf("2020-01-02"), rs.getDate(4));
			assertTrue(rs.getBoolean(5));
			assertTrue(rs.next());
			assertEquals(null, rs.getString(2));
			assertTrue(rs.wasNull());
			assertEquals(-3, rs.getInt(3));
			rs.close();
			// The value is ab repeated 20000 times, 40000 characters. getSubString is 1-based, so
			// position 39997 takes the last four characters, abab.
			rs = s.executeQuery("select repeat('ab', 20000)::text");
			assertTrue(rs.next());
			assertEquals(40000, rs.getClob(1).length());
			assertEquals("abab", rs.getClob(1).getSubString(39997, 4));
			rs.close();
			rs = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("select 'text ' || i from generate_series(1, 3) i");
			// A scroll-insensitive result set allows last followed by a move back with
			// absolute(1).
			assertTrue(rs.last());
			assertEquals("text 3", rs.getString(1));
			assertTrue(rs.absolute(1));
			assertEquals("text 1", rs.getString(1));
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select * from no_such_table"));
			assertEquals("42P01", e.getSQLState());
			// The statement still runs queries after the failed one, because the connection is in
			// the default auto-commit mode.
			assertEquals(List.of("1"), rows(s.executeQuery("select count(*) from q where id = 1")));
		}
	}

	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a stream out of step blocks in a read
	void describesAColumnSelectedTwiceWithExtendedColumnMetaData() throws SQLException {
		PgServer.assumeRunning();
		// Column 3 repeats column 1, and the rows are read after all three columns are described.
		// isNullable values 0 and 1 are columnNoNulls and columnNullable, matching id not null and
		// name.
		try (Connection c = DriverManager.getConnection(PgServer.URL + ";ExtendedColumnMetaData=true", "scramuser",
				"scrampw"); Statement s = c.createStatement()) {
			s.execute("create temp table em (id int not null, name text)");
			s.execute("insert into em values (1, 'a')");
			ResultSet rs = s.executeQuery("select id, name, id from em");
			List<String> described = new ArrayList<>();
			for (int i = 1; i <= 3; i++)
				described.add(rs.getMetaData().getColumnName(i) + "|" + rs.getMetaData().getTableName(i) + "|"
						+ rs.getMetaData().isNullable(i));
			assertEquals(List.of("id|em|0", "name|em|1", "id|em|0"), described);
			assertEquals(List.of("1|a|1"), rows(rs));
		}
	}

	@Test
	void getObjectGivesTheColumnsTypeInTextAndBinaryFormat() throws SQLException {
		try (Connection c = PgServer.connect()) {
			String sql = "select 42::int4, 1099511627776::int8, 1.5::float8, 2.5::float4, 7::int2, date '2020-01-02',"
					+ " timestamp '2020-01-02 03:04:05', timestamptz '2020-01-02 03:04:05+00', 3.5::numeric, true, B'1'::bit(1),"
					+ " 'x'::text, '<a/>'::xml, time '03:04:05', timetz '03:04:05+02', '\\x01'::bytea, B'10'::varbit,"
					+ " 'v'::varchar(5), 'c'::char(2), repeat('x', 20000)::text";
			// a scrollable result set gives the classes of its copied rows
			for (int type : new int[] { ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE })
				for (boolean binary : new boolean[] { false, true }) {
					// The binary flag picks a prepared statement and its absence a plain
					// statement, each in forward-only and in scroll-insensitive form, four runs in
					// all.
					ResultSet rs = binary ? c.prepareStatement(sql, type, ResultSet.CONCUR_READ_ONLY).executeQuery()
							: c.createStatement(type, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
					assertTrue(rs.next());
					List<Object> got = List.of(rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4));
					String mode = "type " + type + ", binary " + binary;
					// int4, int8, float8 and float4 must map to Integer, Long, Double and Float;
					// 1L << 40 equals the second literal, 1099511627776.
					assertEquals(List.of(42, 1L << 40, 1.5, 2.5f), got,
							mode + ": " + got.stream().map(o -> o.getClass().getSimpleName()).toList());
					// For each column, including the 20000-character text, getObject must return
					// the class that getColumnClassName names.
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
						assertEquals(rs.getMetaData().getColumnClassName(i), rs.getObject(i).getClass().getName(),
								mode + ", column " + i);
					rs.close();
				}
		}
	}

	@Test
	void readsAnEmptyByteaAfterANull() throws SQLException {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			// With escape output, the empty bytea that follows a NULL must read as \x and not as
			// null.
			s.execute("set bytea_output = escape");
			assertEquals(List.of("null", "\\x"),
					rows(s.executeQuery("select v from (values (1, null::bytea), (2, ''::bytea)) t(k, v) order by k")));
		}
	}

	@Test
	void bindsParametersOfEachType() throws Exception {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			s.execute("create temp table p (i int, l bigint, t text, n numeric(8,3), ts timestamp, b bytea, f float8)");
			PreparedStatement ins = c.prepareStatement("insert into p values (?, ?, ?, ?, ?, ?, ?)");
			ins.setInt(1, 7);
			ins.setLong(2, 1L << 40);
			// The ? inside the string value is data, not a parameter marker.
			ins.setString(3, "x?y");
			ins.setBigDecimal(4, new BigDecimal("12.345"));
			ins.setTimestamp(5, Timestamp.valueOf("2021-02-03 04:05:06.5"));
			ins.setBytes(6, new byte[] { 0, 1, (byte) 255 });
			ins.setDouble(7, 0.25);
			assertEquals(1, ins.executeUpdate());
			PreparedStatement q = c.prepareStatement("select i, l, t, n, ts, b, f from p where i = ? and t = ?");
			q.setInt(1, 7);
			q.setString(2, "x?y");
			ResultSet rs = q.executeQuery();
			assertTrue(rs.next());
			assertEquals(1L << 40, rs.getLong(2));
			assertEquals(new BigDecimal("12.345"), rs.getBigDecimal(4));
			assertEquals(Timestamp.valueOf("2021-02-03 04:05:06.5"), rs.getTimestamp(5));
			assertEquals(255, rs.getBytes(6)[2] & 0xff);
			assertEquals(0.25, rs.getDouble(7));
			// Asking for scale 2 turns the stored 12.345 into 12.35.
			assertEquals(new BigDecimal("12.35"), rs.getBigDecimal("n", 2));
			assertArrayEquals(new byte[] { 0, 1, (byte) 255 }, rs.getBinaryStream("b").readAllBytes());
			assertEquals("x?y", new BufferedReader(rs.getCharacterStream("t")).readLine());
			// The question marks in the string literal, the block comment and the line comment are
			// not markers, so only one parameter is bound and the row is ?|5.
			PreparedStatement marks = c.prepareStatement("select '?' /* ? */, ? -- ?\n");
			marks.setInt(1, 5);
			assertEquals(List.of("?|5"), rows(marks.executeQuery()));
			// A timestamp, a date and a time set with a calendar are stored as that calendar's wall time and day.
			Calendar newYork = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
			PreparedStatement zoned = c.prepareStatement("select ?::text, ?::text, ?::text");
			// New York is five hours behind UTC in winter. The instant 09:05:06.25 UTC is stored
			// as 04:05:06.25 wall time, 03:00 UTC is still the previous evening there so the date
			// is one day earlier, and 15:15:30 UTC becomes 10:15:30.
			zoned.setTimestamp(1, Timestamp.from(Instant.parse("2021-02-03T09:05:06.25Z")), newYork);
			zoned.setDate(2, new Date(Instant.parse("2021-02-03T03:00:00Z").toEpochMilli()), newYork);
			zoned.setTime(3, new Time(Instant.parse("1970-01-01T15:15:30Z").toEpochMilli()), newYork);
			assertEquals(List.of("2021-02-03 04:05:06.25|2021-02-02|10:15:30"), rows(zoned.executeQuery()));
		}
	}

	@Test
	void callsFunctionsAndProceduresWithOutputParameters() throws SQLException {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			// pg_temp puts the function and the procedure in the session's temporary schema, so
			// they disappear with the connection.
			s.execute("create or replace function pg_temp.add_one(x int) returns int language sql as 'select x + 1'");
			s.execute("create or replace procedure pg_temp.swap(inout a int, inout b text) language plpgsql"
					+ " as $$ begin a := a * 10; b := upper(b); end $$");
			// In the {? = call ...} escape, parameter 1 is the function's result and parameter 2
			// is its argument.
			CallableStatement f = c.prepareCall("{? = call pg_temp.add_one(?)}");
			f.registerOutParameter(1, Types.INTEGER);
			f.setInt(2, 41);
			f.execute();
			assertEquals(42, f.getInt(1));
			// Both INOUT parameters are set and registered, so 4 comes back as 40 and x comes back
			// as X.
			CallableStatement p = c.prepareCall("{call pg_temp.swap(?, ?)}");
			p.setInt(1, 4);
			p.setString(2, "x");
			p.registerOutParameter(1, Types.INTEGER);
			p.registerOutParameter(2, Types.VARCHAR);
			p.execute();
			assertEquals(40, p.getInt(1));
			assertEquals("X", p.getString(2));
		}
	}

	@Test
	void runsBatchesNativelyAsMultiRowInsertsAndByCopy() throws SQLException {
		PgServer.assumeRunning();
		// Each mechanism runs the same batch on a new connection, and the temp table b ends with
		// each connection, so the create never finds an existing table.
		for (String mechanism : new String[] { "NativeBatch", "MultiRowInsert", "Copy" }) {
			try (Connection c = DriverManager.getConnection(PgServer.URL + ";BatchMechanism=" + mechanism, "scramuser",
					"scrampw"); Statement s = c.createStatement()) {
				s.execute("create temp table b (id int, name text, ts timestamp)");
				PreparedStatement ps = c.prepareStatement("insert into b (id, name, ts) values (?, ?, ?)");
				for (int i = 1; i <= 3; i++) {
					ps.setInt(1, i);
					// Each name holds a comma and a double quote, which every mechanism must carry
					// through as data.
					ps.setString(2, "n,\"" + i);
					ps.setTimestamp(3, Timestamp.valueOf("2022-01-0" + i + " 10:00:00"));
					ps.addBatch();
				}
				ps.executeBatch();
				s.addBatch("update b set id = id + 10 where id = 1");
				s.addBatch("delete from b where id = 2");
				// A plain statement's batch gives one update count for each SQL string.
				assertArrayEquals(new int[] { 1, 1 }, s.executeBatch());
				// Row 1 was renumbered to 11 and row 2 was deleted. In descending name order, n,"3
				// comes before n,"1.
				assertEquals(List.of("3|n,\"3|2022-01-03 10:00:00", "11|n,\"1|2022-01-01 10:00:00"),
						rows(s.executeQuery("select id, name, ts from b order by name desc")));
			}
		}
	}

	@Test
	void runsABatchWhoseParameterTypesDifferFromTheColumns() throws SQLException {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			s.execute("create temp table bt (l bigint, n numeric)");
			// Int parameters go into a bigint column and string parameters into a numeric one, so
			// the batch's parameter types differ from the columns' types; the strings 1.5 and 2.5
			// arrive as numbers.
			PreparedStatement ps = c.prepareStatement("insert into bt values (?, ?)");
			for (int i = 1; i <= 2; i++) {
				ps.setInt(1, i);
				ps.setString(2, i + ".5");
				ps.addBatch();
			}
			ps.executeBatch();
			assertEquals(List.of("1|1.5", "2|2.5"), rows(s.executeQuery("select l, n from bt order by l")));
		}
	}

	@Test
	void copiesLocalFilesInAndOut() throws Exception {
		PgServer.assumeRunning();
		Path file = Files.createTempFile("copy", ".csv");
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			s.execute("create temp table src (id int, name text)");
			s.execute("insert into src values (1, 'one'), (2, 'two')");
			// executeUpdate returns the number of copied rows, 2 here, for COPY in both
			// directions.
			assertEquals(2, s.executeUpdate("COPY src TO '" + file + "' WITH (FORMAT csv)"));
			assertEquals("1,one\n2,two\n", Files.readString(file));
			s.execute("create temp table dst (id int, name text)");
			assertEquals(2, s.executeUpdate("COPY dst FROM '" + file + "' WITH (FORMAT csv)"));
			assertEquals(List.of("1|one", "2|two"), rows(s.executeQuery("select * from dst order by id")));
		} finally {
			// The temporary file is deleted even when an assertion fails.
			Files.deleteIfExists(file);
		}
	}

	@Test
	void readsATimestampWithZoneAtItsOffsetWhenTheSessionZoneDiffersFromTheJvms() throws SQLException {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			for (String zone : new String[] { "Asia/Tokyo", "Africa/Monrovia" }) { // +09, -00:44:30 in 1960
				s.execute("set time zone '" + zone + "'");
				// A timestamptz literal at +00 is one instant in any session zone, and
				// getTimestamp must return that instant even when the zone's offset has seconds.
				ResultSet rs = s.executeQuery("select timestamptz '1960-01-02 03:04:05.5+00'");
				assertTrue(rs.next());
				assertEquals(Instant.parse("1960-01-02T03:04:05.5Z"), rs.getTimestamp(1).toInstant(), zone);
			}
		}
	}

	@Test
	void commitsRollsBackAndKeepsSavepoints() throws SQLException {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			s.execute("create temp table tx (id int)");
			// Trace: row 1 is rolled back, and row 3 is undone by the rollback to the savepoint
			// while row 2 is committed. The final rollback removes whatever later inserts
			// survived, so only 2 remains.
			c.setAutoCommit(false);
			s.execute("insert into tx values (1)");
			c.rollback();
			s.execute("insert into tx values (2)");
			Savepoint sp = c.setSavepoint("before3");
			s.execute("insert into tx values (3)");
			c.rollback(sp);
			c.commit();
			s.execute("insert into tx values (4)");
			assertThrows(SQLException.class, () -> s.execute("select * from no_such_table"));
			// This insert is not wrapped in assertThrows, so it must succeed after the failed
			// query under the default settings.
			s.execute("insert into tx values (5)");
			c.rollback();
			c.setAutoCommit(true);
			assertEquals(List.of("2"), rows(s.executeQuery("select id from tx")));
		}
	}

	@Test
	void handlesAnErrorInATransactionAsTransactionErrorBehaviorSays() throws SQLException {
		PgServer.assumeRunning();
		// Each pair gives a mode and the expected row count. Under None the later insert fails
		// with 25P02 and the commit keeps no row; both rollback modes end with one row.
		for (String[] mode : new String[][] { { "None", "0" }, { "RollbackTransaction", "1" }, { "RollbackSavepoint", "1" } }) {
			try (Connection c = DriverManager.getConnection(PgServer.URL + ";TransactionErrorBehavior=" + mode[0],
					"scramuser", "scrampw"); Statement s = c.createStatement()) {
				s.execute("create temp table te (id int)");
				c.setAutoCommit(false);
				s.execute("insert into te values (1)");
				assertThrows(SQLException.class, () -> s.execute("select * from no_such_table"));
				try {
					s.execute("insert into te values (2)");
				} catch (SQLException e) {
					// A failing insert is allowed only when it reports 25P02,
					// in_failed_sql_transaction.
					assertEquals("25P02", e.getSQLState(), mode[0]);
				}
				c.commit();
				c.setAutoCommit(true);
				assertEquals(List.of(mode[1]), rows(s.executeQuery("select count(*) from te")), mode[0]);
			}
		}
	}

	@Test
	void cancelsARunningStatement() throws Exception {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			// A second thread cancels the statement half a second into a twenty-second sleep.
			Thread canceller = new Thread(() -> {
				try {
					Thread.sleep(500);
					s.cancel();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			canceller.start();
			long start = System.nanoTime();
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select pg_sleep(20)"));
			canceller.join(5000);
			// Ten seconds is well below the sleep, so passing shows the cancel ended the query
			// early; the exception's message is shown if the check fails.
			assertTrue(System.nanoTime() - start < 10_000_000_000L, e.getMessage());
			// The connection must still run queries after the cancel.
			assertEquals(List.of("1"), rows(c.createStatement().executeQuery("select 1")));
		}
	}

	@Test
	void describesTablesColumnsProceduresAndKeys() throws SQLException {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			s.execute("drop table if exists md_child");
			s.execute("drop table if exists md_parent");
			s.execute("create table md_parent (id int primary key, name varchar(20) not null)");
			s.execute("create table md_child (id int, parent int references md_parent(id))");
			s.execute("grant select on md_parent to md5user");
			s.execute("create or replace function md_add(x int) returns int language sql as 'select x + 1'");
			DatabaseMetaData md = c.getMetaData();
			assertEquals("PostgreSQL", md.getDatabaseProductName());
			assertTrue(rows(md.getTables(null, "public", "md_parent", null)).get(0).startsWith("testdb|public|md_parent|TABLE|"));
			assertEquals(List.of("id|4|INTEGER|NO", "name|12|CHARACTER VARYING|NO"),
					rows(md.getColumns(null, "public", "md_parent", null)).stream().map(r -> {
						String[] f = r.split("\\|");
						return f[3] + "|" + f[4] + "|" + f[5] + "|" + f[17];
					}).toList());
			assertEquals(List.of("testdb|public|md_parent|id|1|md_parent_pkey"), rows(md.getPrimaryKeys(null, "public", "md_parent")));
			assertTrue(rows(md.getImportedKeys(null, "public", "md_child")).get(0)
					.startsWith("testdb|public|md_parent|id|testdb|public|md_child|parent|1|"));
			assertEquals(1, rows(md.getProcedures(null, "public", "md_add")).size());
			// md_add must give two rows.
			assertEquals(2, rows(md.getProcedureColumns(null, "public", "md_add", null)).size());
			assertEquals(PgServer.URL, md.getURL());
			assertEquals(List.of("testdb"), rows(md.getCatalogs()));
			// The row fields are catalog, schema, table, grantor, grantee, privilege and
			// grantable; this row comes from the grant to md5user made above.
			assertTrue(rows(md.getTablePrivileges(null, "public", "md_par%")).contains("null|public|md_parent|scramuser|md5user|SELECT|NO"));
			List<String> columnPrivileges = rows(md.getColumnPrivileges(null, "public", "md_parent", "na%"));
			assertTrue(columnPrivileges.contains("null|public|md_parent|name|scramuser|md5user|SELECT|NO"));
			// The pattern na% matches only the name column, so the privilege rows must all be for
			// name.
			assertEquals(List.of("name"), columnPrivileges.stream().map(r -> r.split("\\|")[3]).distinct().toList());
			assertEquals(List.of("null|xmin|4|integer|10|4|0|2"), rows(md.getPseudoColumns(null, "public", "md_parent", null)));
		}
	}

	@Test
	void isValidAnswersWithinItsTimeoutWhenTheServerStopsAnswering() throws Exception {
		PgServer.assumeRunning();
		// Bytes from the driver always reach the server. Bytes from the server reach the driver
		// only while answering is true, so clearing it makes the server go silent without closing
		// either socket.
		AtomicBoolean answering = new AtomicBoolean(true);
		Socket[] client = new Socket[1];
		// The relay listens on an ephemeral loopback port with a backlog of 1, and the server-side
		// socket is opened before the driver connects.
		try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket server = new Socket("127.0.0.1", Integer.parseInt(PgServer.PORT))) {
			Thread accept = new Thread(() -> {
				try {
					// The accepted socket is stored in an array so the finally block can close it
					// from outside the lambda.
					client[0] = relay.accept();
					pass(client[0], server, new AtomicBoolean(true));
					pass(server, client[0], answering);
				} catch (IOException e) {
					// the relay was closed
				}
			});
			accept.setDaemon(true);
			accept.start();
			Connection c = DriverManager.getConnection(
					PgServer.URL.replace(":" + PgServer.PORT, ":" + relay.getLocalPort()), "scramuser", "scrampw");
			assertTrue(c.isValid(2));
			answering.set(false);
			// isValid(1) must return false within its own timeout, and assertTimeoutPreemptively
			// fails the test if the call is still blocked after ten seconds.
			assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> c.isValid(1)));
		} finally {
			// the server goes away, which ends the connection's wait for its answer
			if (client[0] != null)
				client[0].close();
		}
	}

	@Test
	void bindsACharacterStreamUpToItsLength() throws SQLException {
		try (Connection c = PgServer.connect()) {
			PreparedStatement ps = c.prepareStatement("select ?::text");
			// A length of 3 limits what is read from the reader, so abcdef binds as abc.
			ps.setCharacterStream(1, new StringReader("abcdef"), 3);
			assertEquals(List.of("abc"), rows(ps.executeQuery()));
		}
	}

	@Test
	void scrollsNoFurtherBackThanBeforeTheFirstRowAndKeepsMaxRows() throws SQLException {
		try (Connection c = PgServer.connect();
				Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			ResultSet rs = s.executeQuery("select i from generate_series(1, 5) i");
			// previous before the first row stays there and returns false. relative(-3) from row 2
			// would reach row -1, so it also stops before the first row.
			assertFalse(rs.previous());
			assertTrue(rs.isBeforeFirst());
			assertTrue(rs.absolute(2));
			assertFalse(rs.relative(-3));
			assertTrue(rs.isBeforeFirst());
			// An empty result has no last row, so isLast is false.
			assertFalse(s.executeQuery("select 1 where false").isLast());
			// setMaxRows(2) caps the next query, so its last row is row 2, which holds the value
			// 2.
			s.setMaxRows(2);
			rs = s.executeQuery("select i from generate_series(1, 5) i");
			assertTrue(rs.last());
			assertEquals(2, rs.getInt(1));
		}
	}

	@Test
	void refusesANumericBeyondTheLongRangeAsALong() throws SQLException {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			// 18446744073709551617 is 2^64 + 1, beyond Long.MAX_VALUE, so getLong and getInt must
			// fail instead of returning a wrapped value.
			ResultSet rs = s.executeQuery("select 18446744073709551617::numeric");
			assertTrue(rs.next());
			assertThrows(SQLException.class, () -> rs.getLong(1));
			assertThrows(SQLException.class, () -> rs.getInt(1));
			s.execute("create temp table big (v bigint)");
			PreparedStatement ins = c.prepareStatement("insert into big values (?)");
			// The same value bound for a bigint column must fail, and the count of 0 shows that no
			// row was inserted.
			ins.setBigDecimal(1, new BigDecimal("18446744073709551617"));
			assertThrows(SQLException.class, ins::executeUpdate);
			assertEquals(List.of("0"), rows(s.executeQuery("select count(*) from big")));
		}
	}

	@Test
	void readsAClobStreamToItsEndAfterASkipOrAReset() throws Exception {
		try (Connection c = PgServer.connect(); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery("select repeat('ab', 20000)::text");
			assertTrue(rs.next());
			Reader r = rs.getClob(1).getCharacterStream();
			// After skipping 10 characters, transferTo must read the remaining 39990 of the 40000.
			assertEquals(10, r.skip(10));
			assertEquals(39990, r.transferTo(Writer.nullWriter()));
			r = rs.getClob(1).getCharacterStream();
			assertEquals(10, r.read(new char[10]));
			// The mark is set after 10 characters, and the reset after 10 more returns to that
			// point, so 39990 characters remain again.
			r.mark(100);
			assertEquals(10, r.read(new char[10]));
			r.reset();
			assertEquals(39990, r.transferTo(Writer.nullWriter()));
		}
	}

	/** Passes on what in sends to out while passOn is set; drops it after. */
	static void pass(Socket in, Socket out, AtomicBoolean passOn) {
		Thread t = new Thread(() -> {
			byte[] b = new byte[8192];
			try {
				// read returns -1 at the end of the stream, which ends the loop. While passOn is
				// false, the bytes are still read but dropped, so nothing is forwarded and the
				// sender is not blocked.
				for (int n; (n = in.getInputStream().read(b)) > 0;)
					if (passOn.get())
						out.getOutputStream().write(b, 0, n);
			} catch (IOException e) {
				// a socket was closed
			}
		});
		// As daemon threads, the relay threads do not keep the JVM running after the tests end.
		t.setDaemon(true);
		t.start();
	}
}
