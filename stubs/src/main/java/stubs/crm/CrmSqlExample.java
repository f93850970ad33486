/*
 * Example program of the CRM-API driver's SQL layer (README, "CRM-API driver"): signs in with the
 * given connection options, lists the tables of the organization and runs one SELECT.
 *
 *   java stubs.crm.CrmSqlExample "LoginHost=localhost;User=...;Password=..." "SELECT ..."
 */
package stubs.crm;

import com.ibm.fluidquery.jdbc.sforce.adapter.SforceAdapter;
import com.ibm.fluidquery.jdbc.sforce.adapter.SforcePropertyDefinitions;
import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;

public class CrmSqlExample {

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: CrmSqlExample <options> [select]");
            System.exit(2);
        }
        SforceAdapter adapter = new SforceAdapter();
        SqlSession session = new SqlSession(adapter, SforcePropertyDefinitions.INSTANCE.load(adapter, args[0]));
        session.open();
        try {
            for (TableMetadata t : session.getTables()) {
                System.out.println("table " + t.getName() + " (" + t.getColumnCount() + " columns)");
            }
            if (args.length > 1) {
                ProcedureResult r = session.executeQuery(args[1]);
                StringBuilder head = new StringBuilder();
                for (int i = 0; i < r.getColumnCount(); i++) {
                    head.append(i > 0 ? " | " : "").append(r.getColumnName(i));
                }
                System.out.println(head);
                for (int row = 0; row < r.getRowCount(); row++) {
                    StringBuilder line = new StringBuilder();
                    Object[] values = r.getRow(row);
                    for (int i = 0; i < values.length; i++) {
                        line.append(i > 0 ? " | " : "").append(values[i]);
                    }
                    System.out.println(line);
                }
            }
        } finally {
            session.close();
        }
    }
}
