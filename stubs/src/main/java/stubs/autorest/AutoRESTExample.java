/*
 * Example program of the AutoREST driver (README, "AutoREST driver"): connects with the given
 * connection options (Config=<file.rest> or Sample=<address>; none reads USER.rest), lists the
 * tables the configuration maps and runs one SELECT.
 *
 *   java stubs.autorest.AutoRESTExample "Config=my.rest" "SELECT NAME FROM PEOPLE WHERE CITY = 'London'"
 */
package stubs.autorest;

import com.ibm.fluidquery.jdbc.autorest.adapter.AutoRESTFactory;
import com.ibm.fluidquery.jdbc.autorest.adapter.AutoRESTSessionTemplate;
import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;

import java.util.Arrays;

public class AutoRESTExample {

    public static void main(String[] args) {
        AutoRESTFactory factory = new AutoRESTFactory();
        SqlSession session = new SqlSession(factory, AutoRESTSessionTemplate.INSTANCE.load(factory, args.length > 0 ? args[0] : ""));
        session.open();
        try {
            for (TableMetadata t : session.getTables()) {
                System.out.println("table " + t.getName() + " (" + t.getColumnCount() + " columns)");
            }
            if (args.length > 1) {
                ProcedureResult r = session.executeQuery(args[1]);
                for (int row = 0; row < r.getRowCount(); row++) {
                    System.out.println(Arrays.toString(r.getRow(row)));
                }
            }
        } finally {
            session.close();
        }
    }
}
