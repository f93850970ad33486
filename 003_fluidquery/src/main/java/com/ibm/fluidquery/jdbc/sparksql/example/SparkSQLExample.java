/*
 * Connects to a SparkSQL server through DriverManager, recreates a small table, inserts one row
 * with executeUpdate and two more as a batch through the same prepared statement, reads all three
 * back in id order, then prints table and column names from DatabaseMetaData. Every SQLException,
 * from any step, ends the program with status 1.
 */
package com.ibm.fluidquery.jdbc.sparksql.example;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Short example of the SparkSQL driver: connects (URL from the first argument), creates a table,
 * fills it with a prepared statement and a batch, queries it and lists it through
 * DatabaseMetaData.
 * Usage: SparkSQLExample [url [user password]]
 */
public final class SparkSQLExample {
    private SparkSQLExample() {
    }

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "jdbc:datadirect:sparksql://127.0.0.1:10099";
        // User and password are taken only when at least three arguments are given: with two
        // arguments the second one is ignored and both stay "app".
        String user = args.length > 2 ? args[1] : "app";
        String password = args.length > 2 ? args[2] : "app";
        Class.forName("com.ibm.fluidquery.jdbc.sparksql.SparkSQLDriver");
        try (Connection c = DriverManager.getConnection(url, user, password)) {
            // The metadata object is fetched once and reused after the inserts for the table and
            // column listings.
            DatabaseMetaData md = c.getMetaData();
            System.out.println("Connected to " + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
            try (Statement s = c.createStatement()) {
                s.execute("drop table if exists example_items");
                s.execute("create table example_items (id int, name string, price decimal(10,2))");
            }
            try (PreparedStatement p = c.prepareStatement("insert into example_items values (?, ?, ?)")) {
                p.setInt(1, 1);
                p.setString(2, "apple");
                p.setBigDecimal(3, new java.math.BigDecimal("0.50"));
                p.executeUpdate();
                // The loop adds id 2 "pear" and id 3 "plum". BigDecimal(i) has scale 0, so the
                // prices are 2 and 3 for the decimal(10,2) column.
                for (int i = 2; i <= 3; i++) {
                    p.setInt(1, i);
                    p.setString(2, i == 2 ? "pear" : "plum");
                    p.setBigDecimal(3, new java.math.BigDecimal(i));
                    p.addBatch();
                }
                p.executeBatch();
            }
            // A bound value of 1 makes the filter match every id that was inserted.
            try (PreparedStatement p = c.prepareStatement("select id, name, price from example_items where id >= ? order by id")) {
                p.setInt(1, 1);
                try (ResultSet r = p.executeQuery()) {
                    while (r.next())
                        System.out.println(r.getInt(1) + " " + r.getString(2) + " " + r.getBigDecimal(3));
                }
            }
            // Columns 3 and 4 of getTables are TABLE_NAME and TABLE_TYPE. Columns 4 and 6 of
            // getColumns are COLUMN_NAME and TYPE_NAME.
            print(md.getTables(null, "default", "example%", null), 3, 4);
            print(md.getColumns(null, "default", "example_items", "%"), 4, 6);
        } catch (SQLException e) {
            System.err.println(e.getMessage() + " (SQLState " + e.getSQLState() + ")");
            System.exit(1);
        }
    }

    /**
     * Closes the result set it is given, even when reading it throws.
     */
    private static void print(ResultSet r, int first, int second) throws SQLException {
        try (ResultSet rs = r) {
            while (rs.next())
                System.out.println(rs.getString(first) + " " + rs.getString(second));
        }
    }
}
