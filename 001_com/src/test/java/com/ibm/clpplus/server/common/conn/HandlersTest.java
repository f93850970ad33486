package com.ibm.clpplus.server.common.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.clpplus.ShellExample.sql;

import com.ibm.clpplus.common.Settings;
import com.ibm.db2.jcc.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class HandlersTest {

	/**
	 * The message code counted as feedback for a finished statement.
	 */
	private static final String DONE = "DB250000I";
	private static String URL;
	private static Server db2;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The real System.out, kept so that close() can put it back.
	 */
	private final PrintStream console = System.out;
	/**
	 * Settings is shared across tests, so connect() resets every field the tests change:
	 * connection, isConnectedDB, feedback, autocommit and autocommitRows.
	 */
	private final Settings s = Settings.getSettings();
	private Connection conn;
	private Connection other;

	@BeforeAll
	static void startDb2() throws Exception {
		int port;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		URL = "jdbc:db2://localhost:" + port + "/SHELL";
		db2 = StandInServer.start(port, Files.createTempDirectory("shelldb2").toFile(), "SHELL",
				"db2inst1", "db2inst1", true);
	}

	@AfterAll
	static void stopDb2() {
		db2.stop();
	}

	@BeforeEach
	void connect() throws SQLException {
		conn = DriverManager.getConnection(URL, "db2inst1", "db2inst1");
		// With autocommit off, only the handler's commit, rollback or autocommit counting decides
		// what other can see.
		conn.setAutoCommit(false);
		// A new JDBC connection autocommits by default, so other's statements take effect at once.
		other = DriverManager.getConnection(URL, "db2inst1", "db2inst1");
		s.connection = conn;
		s.isConnectedDB = true;
		s.feedback = "ON";
		s.autocommit = "OFF";
		s.autocommitRows = 1;
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void close() throws SQLException {
		System.setOut(console);
		// Ends conn's open transaction before t is dropped through other.
		conn.rollback();
		other.createStatement().execute("drop table t");
		conn.close();
		other.close();
	}

	private DefaultDBHandler handler(Class<?> type) throws Exception {
		// Reflection needs a constructor taking a Connection. The handler then creates t itself,
		// so every test starts with an empty t.
		DefaultDBHandler h = (DefaultDBHandler) type.getConstructor(Connection.class).newInstance(conn);
		sql(h, "create table t (id int not null, name varchar(20))", s);
		return h;
	}

	/** Rows of t seen from another connection: only committed ones. */
	private int committedRows() throws SQLException {
		try (ResultSet rs = other.createStatement().executeQuery("select count(*) from t")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private int count(String text) {
		// Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus one.
		// For example, "xDB250000IyDB250000I" splits into 3 pieces, giving 2. The text is used as
		// a regex.
		return out.toString().split(text, -1).length - 1;
	}

	@ParameterizedTest
	@ValueSource(classes = { IDSDBHandler.class, ZOSDBHandler.class })
	void dmlGivesFeedbackOnlyWhenOn(Class<?> type) throws Exception {
		DefaultDBHandler h = handler(type);
		sql(h, "insert into t values (1, 'a')", s);
		sql(h, "select * from t", s);
		// With feedback ON, the insert and the select each print DONE once, which makes 2. The
		// update after feedback goes OFF adds none.
		assertEquals(2, count(DONE));
		s.feedback = "OFF";
		sql(h, "update t set name = 'b'", s);
		assertEquals(2, count(DONE));
	}

	@ParameterizedTest
	@ValueSource(classes = { IDSDBHandler.class, ZOSDBHandler.class })
	void autocommitCountsStatements(Class<?> type) throws Exception {
		DefaultDBHandler h = handler(type);
		s.autocommit = "ON";
		// With autocommitRows 2, the first insert is still uncommitted (0 rows seen). The second
		// insert reaches the count and commits both rows (2 rows seen).
		s.autocommitRows = 2;
		sql(h, "insert into t values (1, 'a')", s);
		assertEquals(0, committedRows());
		sql(h, "insert into t values (2, 'b')", s);
		assertEquals(2, committedRows());
	}

	@ParameterizedTest
	@ValueSource(classes = { IDSDBHandler.class, ZOSDBHandler.class })
	void describeAndList(Class<?> type) throws Exception {
		DefaultDBHandler h = handler(type);
		h.describeObject("t", s);
		// The describe output must have a line starting with the NAME column followed by its type.
		assertTrue(out.toString().matches("(?s).*\\nNAME +\\S.*"), out.toString());
		h.listObject("tables public", s);
		// Listing tables of schema public must show PUBLIC followed by T.
		assertTrue(out.toString().matches("(?s).*PUBLIC +T\\s.*"), out.toString());
		// Once the settings say there is no connected database, listing prints DB250201E instead.
		s.isConnectedDB = false;
		h.listObject("tables", s);
		assertTrue(out.toString().contains("DB250201E"));
	}

	@ParameterizedTest
	@ValueSource(classes = { IDSDBHandler.class, ZOSDBHandler.class })
	void describeUnqualifiedNameShowsTheCurrentSchemasTable(Class<?> type) throws Exception {
		DefaultDBHandler h = handler(type);
		// A table other.t with a single column CODE is added in another schema. Describing the
		// unqualified t must show the current schema's t (NAME) and never CODE. The finally block
		// drops the schema so later tests do not see it.
		other.createStatement().execute("create schema other");
		try {
			other.createStatement().execute("create table other.t (code char(3))");
			h.describeObject("t", s);
			assertTrue(out.toString().matches("(?s).*\\nNAME +\\S.*"), out.toString());
			assertFalse(out.toString().contains("CODE"), out.toString());
		} finally {
			other.createStatement().execute("drop schema other cascade");
		}
	}

	@ParameterizedTest
	@ValueSource(classes = { IDSDBHandler.class, ZOSDBHandler.class })
	void commitAndRollback(Class<?> type) throws Exception {
		DefaultDBHandler h = handler(type);
		sql(h, "insert into t values (1, 'a')", s);
		// The first insert is rolled back and the second committed, so other sees exactly one row,
		// and its id is 2.
		h.rollback(s);
		sql(h, "insert into t values (2, 'b')", s);
		h.commit(s);
		assertEquals(1, committedRows());
		try (ResultSet rs = other.createStatement().executeQuery("select id from t")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}
}
