/*
 * Integration tests of the Greenplum URL form of the driver, run against a second local server on
 * FQ_GP_PORT and skipped through PgServer.assumeRunning when that port does not answer. Each test
 * opens its own connection and recreates its tables. Metadata result sets are read through
 * PostgreSQLDriverTest.rows, which joins each row's columns with |. Assertions then split the rows
 * and compare chosen fields by their zero-based index.
 */
package com.ibm.fluidquery.jdbc.postgresql;

import static com.ibm.fluidquery.jdbc.postgresql.PostgreSQLDriverTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Greenplum driver on the same code, against the Greenplum stand-in of .ci/setup-postgres.sh (a
 * PostgreSQL 11 server, whose catalog has Greenplum 6's columns, and whose version() names Greenplum).
 */
@Timeout(60)
class GreenplumDriverTest {
	static final String PORT = System.getenv().getOrDefault("FQ_GP_PORT", "55433");
	static final String URL = "jdbc:datadirect:greenplum://127.0.0.1:" + PORT + ";DatabaseName=testdb";

	@Test
	void servesGreenplumServersOnly() throws Exception {
		PgServer.assumeRunning(PORT);
		try (Connection c = DriverManager.getConnection(URL, "gpuser", "gppw"); Statement s = c.createStatement()) {
			DatabaseMetaData md = c.getMetaData();
			// The product name and version are joined with a space, so one assertion checks both
			// values.
			assertEquals("Greenplum 6.20.0", md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
			s.execute("drop table if exists gp_t");
			s.execute("create table gp_t (id int, name text)");
			ResultSet rs = s.executeQuery("select count(*) from gp_t");
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
		// The second half needs the plain PostgreSQL server, and the same driver pointed at it
		// must be refused with error code 7001.
		PgServer.assumeRunning();
		// Only the port changes, because the replace matches :port; together with the semicolon,
		// so the host and DatabaseName stay the same.
		String postgres = URL.replace(":" + PORT + ";", ":" + PgServer.PORT + ";");
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(postgres, "md5user", "md5pw"));
		assertEquals(7001, e.getErrorCode());
	}

	@Test
	void describesTablesColumnsIndexesAndPseudoColumns() throws SQLException {
		PgServer.assumeRunning(PORT);
		try (Connection c = DriverManager.getConnection(URL, "gpuser", "gppw"); Statement s = c.createStatement()) {
			s.execute("drop table if exists gp_md");
			s.execute("create table gp_md (id int primary key, name varchar(20) default 'none', n int check (n > 0)) with oids");
			s.execute("create index gp_md_name on gp_md (name)");
			DatabaseMetaData md = c.getMetaData();
			assertTrue(rows(md.getTables(null, "public", "gp_md", null)).get(0).startsWith("testdb|public|gp_md|TABLE|"));
			// Fields 3, 4, 12 and 17 of getColumns are COLUMN_NAME, DATA_TYPE, COLUMN_DEF and
			// IS_NULLABLE; the data types 4 and 12 are Types.INTEGER and Types.VARCHAR.
			assertEquals(List.of("id|4|null|NO", "name|12|'none'::character varying|YES", "n|4|null|YES"),
					rows(md.getColumns(null, "public", "gp_md", null)).stream().map(r -> {
						String[] f = r.split("\\|");
						return f[3] + "|" + f[4] + "|" + f[12] + "|" + f[17];
					}).toList());
			// the table's statistics row, the indexes and the check constraints (with their source)
			assertEquals(List.of("gp_md_n_check|n|1|(n > 0)", "gp_md_name|name|1|null", "gp_md_pkey|id|0|null", "null|null|0|null"),
					rows(md.getIndexInfo(null, "public", "gp_md", false, false)).stream().map(r -> {
						// Fields 5, 8, 3 and 12 are INDEX_NAME, COLUMN_NAME, NON_UNIQUE and
						// FILTER_CONDITION, and sorting makes the order of the server's rows
						// irrelevant.
						String[] f = r.split("\\|");
						return f[5] + "|" + f[8] + "|" + f[3] + "|" + f[12];
					}).sorted().toList());
			// a table with oids has the oid pseudo column too
			assertEquals(List.of("null|oid|4|oid|10|4|0|2", "null|xmin|4|integer|10|4|0|2"),
					rows(md.getPseudoColumns(null, "public", "gp_md", null)).stream().sorted().toList());
		}
	}

	@Test
	void reportsKeyColumnPositionsAndDeferrability() throws SQLException {
		PgServer.assumeRunning(PORT);
		try (Connection c = DriverManager.getConnection(URL, "gpuser", "gppw"); Statement s = c.createStatement()) {
			s.execute("drop table if exists gp_fk");
			s.execute("drop table if exists gp_pk");
			s.execute("create table gp_pk (a int, b int, c int, primary key (c, a))");
			s.execute("create table gp_fk (x int, y int, foreign key (y, x) references gp_pk (c, a) deferrable initially immediate)");
			DatabaseMetaData md = c.getMetaData();
			// KEY_SEQ and ORDINAL_POSITION count the key's columns, not the table's
			assertEquals(List.of("a|2", "c|1"), rows(md.getPrimaryKeys(null, "public", "gp_pk")).stream()
					.map(r -> r.split("\\|")[3] + "|" + r.split("\\|")[4]).sorted().toList());
			// Fields 5, 7 and 8 are INDEX_NAME, ORDINAL_POSITION and COLUMN_NAME. The key declared
			// as (c, a) gives c position 1 and a position 2, although a is the table's first
			// column.
			assertEquals(List.of("gp_pk_pkey|1|c", "gp_pk_pkey|2|a"), rows(md.getIndexInfo(null, "public", "gp_pk", false, false))
					.stream().map(r -> r.split("\\|")).filter(f -> f[5].equals("gp_pk_pkey")).map(f -> f[5] + "|" + f[7] + "|" + f[8])
					.sorted().toList());
			// Field 13 is DEFERRABILITY, and 6 is DatabaseMetaData.importedKeyInitiallyImmediate;
			// it appears once for each column of the two-column foreign key.
			assertEquals(List.of("6", "6"), rows(md.getImportedKeys(null, "public", "gp_fk")).stream()
					.map(r -> r.split("\\|")[13]).toList());
		}
	}
}
