/*
 * Runs one SQL statement over a newly opened connection and returns the outcome as a JSON object,
 * always with status 200. connect chooses the SQL: the request's "sql", else the driver's test
 * query, else a catalog table listing. It opens the connection through ConnectionOpener. runQuery
 * then fills rows, names and types, or an update-count message. When the catalog has the ENTITY
 * column, loadRestEvent adds a stored entity for the same SQL text. Failures are recorded under
 * "error" instead of thrown.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import org.json.JSONArray;
import org.json.JSONObject;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSource;
import com.ibm.fluidquery.postgresql.portal.impl.show.ColumnTypes;
import com.ibm.fluidquery.postgresql.portal.impl.util.PortalUtils;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * Handles the /connect flow: executes SQL, builds result JSON.
 */
public class ConnectHandler {

    private final BaseDriver driver;
    private final Caller caller;

    /**
     * Fallback SQL when neither the request nor the driver supplies one; it lists user tables
     * sorted by schema, then name.
     */
    private static final String TABLES_QUERY = "SELECT t.TABLE_SCHEM,t.TABLE_NAME " +
            "FROM INFORMATION_SCHEMA.SYSTEM_TABLES t " +
            "WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', "
            + "'SYSTEM_LOBS') AND t.TABLE_NAME <> '_CONFIGURATION' ORDER BY 1,2";

    /**
     * Matches on the exact SQL text that was run, so any difference in whitespace or case finds no
     * stored entity.
     */
    static final String REST_EVENT_QUERY = "SELECT TOP 1 ENTITY,MIME " +
            "FROM INFORMATION_SCHEMA.SYSTEM_REST_EVENTS WHERE SQL = ?";

    /**
     * Returns one row only when the ENTITY column exists, which is how hasEntityColumn decides
     * whether loadRestEvent can be run.
     */
    private static final String COLUMNS_QUERY = "SELECT t.COLUMN_NAME FROM " +
            "INFORMATION_SCHEMA.SYSTEM_COLUMNS t WHERE t.TABLE_SCHEM = 'INFORMATION_SCHEMA' " +
            "AND t.TABLE_NAME = 'SYSTEM_REST_EVENTS' AND t.COLUMN_NAME='ENTITY'";

    ConnectHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Handles /connect requests — executes SQL and builds result JSON.
     *
     * @param params request parameters (us, dv, top, sql)
     * @return response builder with JSON result
     */
    public ResponseBuilder connect(Map<String, String> params) {
        String us = params.get("us");
        String dv = params.get("dv");
        // A missing, zero or digit-free "top" becomes 100, so runQuery gets a positive limit
        // whenever it is reached from here.
        Integer top = getIntParam(params, "top", 100);
        String sql = params.get("sql");
        Connection cn = null;
        if (PortalUtils.isBlank(sql)) {
            String uiTestConnectQuery = driver.getUITestConnectQuery();
            if (PortalUtils.isBlank(uiTestConnectQuery)) {
                sql = TABLES_QUERY;
            } else {
                sql = uiTestConnectQuery;
            }
        }
        JSONObject connectJSON = new JSONObject();
        connectJSON.put("connection", dv);
        connectJSON.put("sql", sql);
        try {
            // If opening fails, cn stays null and only "connection", "sql" and "error" reach the
            // response.
            cn = ConnectionOpener.open(dv, us, params, false);
        } catch (Exception e) {
            connectJSON.put("error", e.getMessage());
        }
        if (cn != null) {
            try {
                // The isolation level is set on every sub-protocol prefix except "datadirect",
                // matched ignoring case.
                if (!"datadirect".equalsIgnoreCase(BaseDataSource.getSubProtocolPrefix())) {
                    cn.setTransactionIsolation(2112);
                }
                // The query runs before the entity lookup, so an exception from the query skips
                // loadRestEvent and leaves a partial "rows" array with "error".
                runQuery(cn, sql, top, connectJSON);
                if (hasEntityColumn(cn)) {
                    loadRestEvent(cn, sql, connectJSON);
                }
            } catch (Exception ex) {
                connectJSON.put("error", ex.getMessage());
            } finally {
                // The connection is closed on success and on failure, after all statements on it
                // are done.
                PortalUtils.closeQuietly(cn);
            }
        }
        return new ResponseBuilder().status(200).contentType(MIME.JSON)
                .jsonBody(connectJSON);
    }

    /**
     * Puts an empty "rows" array into the JSON before executing, so the key is present even when
     * the statement fails or returns no result set.
     */
    private void runQuery(Connection connection, final String sql, Integer maxRows,
            JSONObject connectJSON) throws SQLException {
        // Create rows array
        JSONArray rows = new JSONArray();
        connectJSON.put("rows", rows);

        // Handle query row count
        String query = "SELECT * FROM NULL";
        if(maxRows >= 0){
            query = sql;
        }

        try (Statement st = connection.createStatement()) {
            // execute returns true for a result set and false for an update count, which picks
            // between column data and the "information" message.
            if (st.execute(query)) {
                try (ResultSet rs = st.getResultSet()) {
                    // Result is a result set, iterate and collect data
                    JSONArray names = new JSONArray();
                    JSONArray types = new JSONArray();
                    connectJSON.put("names", names);
                    connectJSON.put("types", types);
                    int colCount = rs.getMetaData().getColumnCount();
                    for (int i = 1; i <= colCount; i++) {
                        names.put(rs.getMetaData().getColumnLabel(i));
                        types.put(ColumnTypes.typeName(rs.getMetaData(), i));
                    }
                    int rowNum = 0;
                    while (rs.next()) {
                        // Stops after maxRows rows; with maxRows 2, rows 0 and 1 are added, and
                        // the third call sees 2 >= 2 and breaks.
                        if (rowNum++ >= maxRows) {
                            break;
                        }
                        JSONArray row = new JSONArray();
                        rows.put(row);
                        for (int col = 1; col <= colCount; col++) {
                            // Every value is read as a string, so types are reported only through
                            // the separate "types" array.
                            row.put(rs.getString(col));
                        }
                    }
                }
            } else {
                // This is the branch for statements such as INSERT or DDL, which have no result
                // set.
                int cnt = st.getUpdateCount();
                connectJSON.put("information", String.format(
                    "Statement executed successfully. The number of affected rows was %d.", cnt));
            }
        }
    }

    /**
     * Adds "entityResponse" and "responseType" from the first matching row only; when no row
     * matches, the JSON is left unchanged.
     */
    private void loadRestEvent(Connection cn, String sql, JSONObject connectJSON) throws SQLException {
        try (PreparedStatement ps = cn.prepareStatement(REST_EVENT_QUERY)) {
            ps.setString(1, sql);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    connectJSON.put("entityResponse", rs.getString("ENTITY"));
                    connectJSON.put("responseType", rs.getString("MIME"));
                }
            }
        }
    }

    /**
     * A failing probe query is treated the same as an absent column and returns false.
     */
    private boolean hasEntityColumn(Connection cn) {
        try (PreparedStatement ps = cn.prepareStatement(COLUMNS_QUERY)) {
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
        }
        return false;
    }

    /**
     * Keeps only the digits and ignores other characters: "1a2" gives 12, "abc" gives the default,
     * and "0" also gives the default because it is not positive.
     */
    private int getIntParam(Map<String, String> params, String key, int defaultValue) {
        String val = params.get(key);
        if (val == null) {
            return defaultValue;
        }
        Integer num = null;
        for (int i = 0; i < val.length(); ++i) {
            char c = val.charAt(i);
            if (c < '0' || c > '9') {
                continue;
            }
            num = (num == null ? 0 : num * 10) + (c - '0');
        }
        return (num == null || num <= 0) ? defaultValue : num;
    }
}
