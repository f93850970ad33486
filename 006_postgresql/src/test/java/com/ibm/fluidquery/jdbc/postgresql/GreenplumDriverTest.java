package com.ibm.fluidquery.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Greenplum driver on the same code, against the local server whose version() names
 * Greenplum for gpuser (.ci/setup-postgres.sh).
 */
@Timeout(60)
class GreenplumDriverTest {
	static final String URL = "jdbc:datadirect:greenplum://127.0.0.1:" + PgServer.PORT + ";DatabaseName=testdb";

	@Test
	void servesGreenplumServersOnly() throws Exception {
		PgServer.assumeRunning();
		try (Connection c = DriverManager.getConnection(URL, "gpuser", "gppw"); Statement s = c.createStatement()) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals("Greenplum 6.20.0", md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
			s.execute("drop table if exists gp_t");
			s.execute("create table gp_t (id int, name text)");
			ResultSet rs = s.executeQuery("select count(*) from gp_t");
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
			rs = md.getTables(null, "public", "gp_t", null);
			assertTrue(rs.next());
			assertEquals("TABLE", rs.getString(4));
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "md5user", "md5pw"));
		assertEquals(7001, e.getErrorCode());
	}
}
