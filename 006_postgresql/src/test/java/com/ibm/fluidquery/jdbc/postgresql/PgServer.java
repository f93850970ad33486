/*
 * Locates the shared local test server through FQ_PG_PORT and turns its absence into a skipped
 * test instead of a failure. assumeRunning probes a port with a TCP connect that has a one-second
 * limit. connect calls it before logging in as the SCRAM user, so tests that use connect need no
 * check of their own.
 */
package com.ibm.fluidquery.jdbc.postgresql;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The local server of .ci/setup-postgres.sh; tests are skipped when it is not running.
 */
final class PgServer {
	static final String PORT = System.getenv().getOrDefault("FQ_PG_PORT", "55432");
	static final String URL = "jdbc:datadirect:postgresql://127.0.0.1:" + PORT + ";DatabaseName=testdb";

	static void assumeRunning() {
		assumeRunning(PORT);
	}

	static void assumeRunning(String port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 1000);
		} catch (Exception e) {
			// Any failure, including a port string that is not a number, marks the test as skipped
			// through the JUnit assumption.
			assumeTrue(false, "no PostgreSQL on port " + port + " (run .ci/setup-postgres.sh)");
		}
	}

	static Connection connect() throws SQLException {
		assumeRunning();
		return DriverManager.getConnection(URL, "scramuser", "scrampw");
	}

	private PgServer() {
	}
}
