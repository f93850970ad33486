/*
 * Example program of the CRM-API JDBC driver (README, "CRM-API driver"): connects with the given
 * URL, lists the tables through DatabaseMetaData, names the connection's bulk-load object
 * (DDBulkLoadFactory) and runs the statements given, in turn: a SELECT
 * prints its rows, an INSERT, UPSERT, UPDATE or DELETE the count of rows written.
 *
 *   java stubs.crm.CrmSqlExample "jdbc:datadirect:sforce://localhost;User=...;Password=..." "SELECT ..." ...
 */
package stubs.crm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class CrmSqlExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: CrmSqlExample <url> [statement ...]");
            System.exit(2);
        }
        Class.forName("com.ibm.fluidquery.jdbc.sforce.SForceDriver");
        try (Connection c = DriverManager.getConnection(args[0])) {
            try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
                while (rs.next()) {
                    System.out.println("table " + rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"));
                }
            }
            System.out.println("bulk load object: "
                    + com.ibm.fluidquery.jdbc.extensions.DDBulkLoadFactory.getInstance(c).getClass().getName());
            for (int a = 1; a < args.length; a++) {
                try (Statement st = c.createStatement()) {
                    if (!st.execute(args[a])) {
                        System.out.println(st.getUpdateCount() + " rows written");
                        continue;
                    }
                    ResultSet rs = st.getResultSet();
                    ResultSetMetaData md = rs.getMetaData();
                    StringBuilder head = new StringBuilder();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        head.append(i > 1 ? " | " : "").append(md.getColumnLabel(i));
                    }
                    System.out.println(head);
                    while (rs.next()) {
                        StringBuilder line = new StringBuilder();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            line.append(i > 1 ? " | " : "").append(rs.getString(i));
                        }
                        System.out.println(line);
                    }
                }
            }
        }
    }
}
