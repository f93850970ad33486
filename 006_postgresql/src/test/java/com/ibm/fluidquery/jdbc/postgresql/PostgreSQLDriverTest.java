package com.ibm.fluidquery.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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
		assertEquals("28P01", e.getSQLState());
	}
}
