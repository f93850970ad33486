/*
 * Exercises the driver through one connection and one statement, printing each result: a batched
 * insert, a parameterized query, a COPY round trip, a transaction with a rolled-back savepoint, a
 * cancelled query and a metadata lookup. The steps share one temp table, so their order matters.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Arrays;

/**
 * Example program of the PostgreSQL and Greenplum drivers: connect, query, prepared statements,
 * a batch, COPY out and in, a transaction with a savepoint, cancel and metadata.
 * Arguments: URL user password (defaults: the local test server of .ci/setup-postgres.sh).
 */
public class PostgresExample {
	public static void main(String[] args) throws Exception {
		// Each missing argument falls back to its default, so one argument replaces only the URL.
		String url = args.length > 0 ? args[0] : "jdbc:datadirect:postgresql://127.0.0.1:55432;DatabaseName=testdb";
		String user = args.length > 1 ? args[1] : "scramuser";
		String password = args.length > 2 ? args[2] : "scrampw";
		try (Connection c = DriverManager.getConnection(url, user, password); Statement s = c.createStatement()) {
			DatabaseMetaData md = c.getMetaData();
			System.out.println("Connected to " + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
			s.execute("create temp table example (id int primary key, name text)");

			PreparedStatement insert = c.prepareStatement("insert into example values (?, ?)");
			for (int i = 1; i <= 3; i++) {
				insert.setInt(1, i);
				insert.setString(2, "row " + i);
				insert.addBatch();
			}
			// The three queued rows are sent here, and the array holds one update count per row.
			System.out.println("Batch: " + Arrays.toString(insert.executeBatch()));

			PreparedStatement query = c.prepareStatement("select id, name from example where id >= ? order by id");
			query.setInt(1, 2);
			try (ResultSet rs = query.executeQuery()) {
				while (rs.next())
					System.out.println("Row: " + rs.getInt(1) + " " + rs.getString(2));
			}

			Path file = Files.createTempFile("example", ".csv");
			// COPY with a file name works on the server's file system, so the server must see this
			// client temp path.
			System.out.println("COPY out: " + s.executeUpdate("COPY example TO '" + file + "' WITH (FORMAT csv)"));
			s.execute("delete from example");
			System.out.println("COPY in: " + s.executeUpdate("COPY example FROM '" + file + "' WITH (FORMAT csv)"));
			Files.delete(file);

			c.setAutoCommit(false);
			s.execute("insert into example values (10, 'kept')");
			Savepoint sp = c.setSavepoint("example");
			s.execute("insert into example values (11, 'rolled back')");
			// Row 11 is undone and row 10 is kept, so the count below prints 4: the three rows
			// copied back in plus row 10.
			c.rollback(sp);
			c.commit();
			c.setAutoCommit(true);
			try (ResultSet rs = s.executeQuery("select count(*) from example")) {
				rs.next();
				System.out.println("Rows after the transaction: " + rs.getInt(1));
			}

			// After half a second this thread cancels the 30-second pg_sleep below, which then
			// ends with the caught SQLException.
			new Thread(() -> {
				try {
					Thread.sleep(500);
					s.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			try {
				s.execute("select pg_sleep(30)");
			} catch (SQLException e) {
				System.out.println("Cancelled: " + e.getMessage());
			}

			try (ResultSet rs = md.getTables(null, null, "pg_cl%", null)) {
				while (rs.next())
					System.out.println("Table: " + rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME") + " " + rs.getString("TABLE_TYPE"));
			}
		}
	}
}
