package com.ibm.clpplus.server.common.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.clpplus.ShellExample.sql;

import com.ibm.clpplus.common.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class HandlersTest {

	private static final String DONE = "DB250000I";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private final Settings s = Settings.getSettings();
	private Connection conn;
	private Connection other;

	@BeforeEach
	void connect() throws SQLException {
		String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=DB2;DB_CLOSE_DELAY=-1";
		conn = DriverManager.getConnection(url);
		conn.setAutoCommit(false);
		other = DriverManager.getConnection(url);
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
		other.createStatement().execute("SHUTDOWN");
		conn.close();
		other.close();
	}

	private DefaultDBHandler handler(Class<?> type) throws Exception {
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
		return out.toString().split(text, -1).length - 1;
	}

	@ParameterizedTest
	@ValueSource(classes = { IDSDBHandler.class, ZOSDBHandler.class })
	void dmlGivesFeedbackOnlyWhenOn(Class<?> type) throws Exception {
		DefaultDBHandler h = handler(type);
		sql(h, "insert into t values (1, 'a')", s);
		sql(h, "select * from t", s);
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
		assertTrue(out.toString().matches("(?s).*\\nNAME +\\S.*"), out.toString());
		h.listObject("tables public", s);
		assertTrue(out.toString().matches("(?s).*PUBLIC +T\\s.*"), out.toString());
		s.isConnectedDB = false;
		h.listObject("tables", s);
		assertTrue(out.toString().contains("DB250201E"));
	}

	@ParameterizedTest
	@ValueSource(classes = { IDSDBHandler.class, ZOSDBHandler.class })
	void commitAndRollback(Class<?> type) throws Exception {
		DefaultDBHandler h = handler(type);
		sql(h, "insert into t values (1, 'a')", s);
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
