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
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/** Every query the monitor's views register runs on the Db2 stand-in, text unchanged, with the columns of its roles. */
class MonitorSqlOnStandInTest {

    // Queries the stand-in does not serve yet (see README, Db2 stand-in).
    private static final Set<String> NOT_YET = Set.of(
            "bufferPool", "cfInfo", "connectionGrid", "deltatsSystem", "logPerformance", "odAllConnection",
            "odBufferPool", "odCfInfo", "odConnectionGrid", "odDbHierMemSetPool", "odLogPerformance",
            "odStatusBarTop", "odTableSpaceGrid", "odThroughputMembers", "odThroughputWorkload", "odUtilAll",
            "odWorkloadAssignment", "odtsSystem", "podApplHandleDetailStmt", "statusBarTop",
            "tableSpaceGrid", "throughputMembers", "throughputWorkload", "workloadAssignment");

    @Test
    void everyViewQueryRunsWithItsColumns() throws Exception {
        Db2StandIn.start();
        RtmonEngine engine = new RtmonEngine();
        TxtRtmonQueries.initRtmonQueries(engine, -2);
        TxtRtmonQueries.addExpensiveViewsQueries(engine, -2);
        Set<String> ids = new TreeSet<>(Arrays.asList(engine._queryVault.getMonQueryIds()));
        ids.addAll(Arrays.asList(engine._queryVault.luwGetGroupQueryIds(new String[] {QueryVault.GROUP_ID_DEMAND})));
        List<String> failed = new ArrayList<>();
        try (Connection con = DriverManager.getConnection(Db2StandIn.url, "db2inst1", "db2inst1")) {
            for (String id : ids) {
                MonQueryAbstract q = engine._queryVault.getMonQuery(id);
                MonQueryLuw query = (MonQueryLuw) (q != null ? q : engine.getDemandQuery(id));
                if (NOT_YET.contains(id) || query.getQueryText(Db2Vers.DB2_10_6, false) == null) {
                    continue;
                }
                try (PreparedStatement ps = con.prepareStatement(query.getQueryText(Db2Vers.DB2_10_6, false))) {
                    for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++) {
                        ps.setObject(i, 101);
                    }
                    try (ResultSet rs = ps.executeQuery()) {
                        ResultSetMetaData md = rs.getMetaData();
                        if (md.getColumnCount() != query.getColRoles().length) {
                            failed.add(id + ": " + md.getColumnCount() + " columns for " + query.getColRoles().length + " roles");
                        }
                    }
                } catch (Exception e) {
                    failed.add(id + ": " + e.getMessage());
                }
            }
        }
        assertEquals(List.of(), failed);
    }
}
