/*
 * Runs the monitor's registered SQL against the Db2StandIn server over plain JDBC. The first test
 * registers the view queries and the expensive-view queries in a fresh RtmonEngine and collects
 * every id from the vault's monitor queries and from its demand group. It then prepares each
 * query's 10.6 text, binds every parameter and checks that the result has one column per column
 * role, collecting all failures so that a single run reports every broken query. The other two
 * tests check the column count of the pre-10.1 buffer pool query and that each time-spent grid's
 * 'Others' rows hold the remainder of their parent's time.
 */
package com.ibm.datatools.rtmon.engine;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.datatools.dsweb.otstext.gui.Db2StandIn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/** Every query the monitor's views register runs on the Db2 stand-in, text unchanged, with the columns of its roles. */
class MonitorSqlOnStandInTest {

    /**
     * Bound only for rtmonOdSqlText; every other query's parameters get the long value 101.
     */
    private static final byte[] EXECUTABLE_ID = HexFormat.of().parseHex("0100000000000000070000000000000100000000000000000000000000000001");

    @Test
    void everyViewQueryRunsWithItsColumns() throws Exception {
        Db2StandIn.start();
        RtmonEngine engine = new RtmonEngine();
        TxtRtmonQueries.initRtmonQueries(engine, -2);
        TxtRtmonQueries.addExpensiveViewsQueries(engine, -2);
        // The TreeSet sorts the ids and drops any id found both among the monitor queries and in
        // the demand group, so such a query runs once.
        Set<String> ids = new TreeSet<>(Arrays.asList(engine._queryVault.getMonQueryIds()));
        ids.addAll(Arrays.asList(engine._queryVault.luwGetGroupQueryIds(new String[] {QueryVault.GROUP_ID_DEMAND})));
        List<String> failed = new ArrayList<>();
        try (Connection con = DriverManager.getConnection(Db2StandIn.url, "db2inst1", "db2inst1")) {
            for (String id : ids) {
                MonQueryAbstract q = engine._queryVault.getMonQuery(id);
                // Demand-group ids are not found by getMonQuery, which then returns null, so their
                // query comes from getDemandQuery; both kinds are cast to MonQueryLuw.
                MonQueryLuw query = (MonQueryLuw) (q != null ? q : engine.getDemandQuery(id));
                // A query with no text for this version is skipped and not counted as a failure.
                if (query.getQueryText(Db2Vers.DB2_10_6, false) == null) {
                    continue;
                }
                try (PreparedStatement ps = con.prepareStatement(query.getQueryText(Db2Vers.DB2_10_6, false))) {
                    // The parameter count comes from the prepared statement's metadata, so queries
                    // with no parameters bind nothing.
                    for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++) {
                        // the statement text's executable id (a row of the sample data), else an application handle
                        ps.setObject(i, id.equals("rtmonOdSqlText") ? EXECUTABLE_ID : (Object) 101L);
                    }
                    try (ResultSet rs = ps.executeQuery()) {
                        ResultSetMetaData md = rs.getMetaData();
                        // A mismatch between the number of columns and the number of roles is
                        // recorded with both counts.
                        if (md.getColumnCount() != query.getColRoles().length) {
                            failed.add(id + ": " + md.getColumnCount() + " columns for " + query.getColRoles().length + " roles");
                        }
                    }
                } catch (Exception e) {
                    failed.add(id + ": " + e.getMessage());
                }
            }
        }
        // Comparing with an empty list puts every recorded failure into the assertion message.
        assertEquals(List.of(), failed);
    }

    /** The buffer pool query for servers before 10.1 has a column for each role, pool and direct writes apart. */
    @Test
    void oldBufferPoolQueryHasItsColumns() throws Exception {
        Db2StandIn.start();
        // tagMemberQuery gets the same -2 that the first test passes to initRtmonQueries.
        try (Connection con = DriverManager.getConnection(Db2StandIn.url, "db2inst1", "db2inst1");
                PreparedStatement ps = con.prepareStatement(TxtRtmonQueries.tagMemberQuery(TxtRtmonQueries.bufferPoolSql_OLD, -2));
                ResultSet rs = ps.executeQuery()) {
            assertEquals(TxtRtmonQueries.bufferPoolColRole.length, rs.getMetaData().getColumnCount());
            // findColumn is 1-based, so DIRECT_WRITES must be the ninth column.
            assertEquals(9, rs.findColumn("DIRECT_WRITES"));
        }
    }

    /** In each version's time-spent grid, an 'Others' row is its parent's time less the times of the rows beside it. */
    @Test
    void timeSpentOthersAreTheRemainder() throws Exception {
        Db2StandIn.start();
        try (Connection con = DriverManager.getConnection(Db2StandIn.url, "db2inst1", "db2inst1")) {
            for (String sql : new String[] {TxtRtmonQueries.tsSystemGrid_10_1, TxtRtmonQueries.tsSystemGrid_10_5_3,
                    TxtRtmonQueries.tsSystemGrid_10_5_4, TxtRtmonQueries.tsSystemGrid_10_6}) {
                List<long[]> rows = new ArrayList<>(); // level, Milliseconds, 1 for 'Others'
                try (PreparedStatement ps = con.prepareStatement(TxtRtmonQueries.tagMemberQuery(sql, -2));
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // A row's level is the first of columns 3, 4 or 5 that is not null, giving
                        // 1, 2 or 3; a row with all three null has level 4.
                        int level = rs.getObject(3) != null ? 1 : rs.getObject(4) != null ? 2 : rs.getObject(5) != null ? 3 : 4;
                        // Each entry keeps the level, column 7 as the time in milliseconds, and 1
                        // when column 2 reads "Others".
                        rows.add(new long[] {level, rs.getLong(7), rs.getString(2).equals("Others") ? 1 : 0});
                    }
                }
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i)[2] == 1) {
                        long rest = 0;
                        int p = i - 1;
                        // Walks upward, summing the times of adjacent rows at the 'Others' row's
                        // level, and stops at the first row on a different level, which is taken
                        // as the parent. For example, a parent of 100 with siblings of 30 and 50
                        // must give 'Others' 20.
                        for (; rows.get(p)[0] == rows.get(i)[0]; p--) rest += rows.get(p)[1];
                        // The message gives the row as 1-based.
                        assertEquals(rows.get(p)[1] - rest, rows.get(i)[1], "row " + (i + 1));
                    }
                }
            }
        }
    }
}
