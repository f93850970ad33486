/*
 * Static helpers for a text-mode monitor. They work on query results held as Object[][] rows:
 * clamped numeric conversion, column ratios, sums and min/max row lookups, and event-based row
 * colors. They also parse a statement snapshot text stream into per-cursor subsection records and
 * open JDBC connections from the static settings in TxtConn. Over those connections they detect
 * PureScale/DPF, fetch the last executed SQL text for an application handle, and build lock
 * chains. Database state is shared through TxtConn static fields (active, driverType, credentials,
 * osName and the cached isPureScale/isDPF Booleans), so checkPureScale and checkDPF fill both
 * caches on whichever is called first.
 */
package com.ibm.datatools.dsweb.otstext.internal;

import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.custom.WinTextArea;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class Utility {
    /**
     * Values for the columnFlag argument of getColorByEvents; they choose which color an executing
     * event gets.
     */
    public static final int COLOR_APPLICATION_HANDLE = 1;
    public static final int COLOR_EVENTS = 2;

    /**
     * Null gives 0.0 or null according to zeroOnNull; Long, Integer and BigDecimal are widened and
     * anything else is cast to Double, so another type such as Float throws ClassCastException.
     * Negative values are clamped by Math.max, e.g. Long -5 gives 0.0 and BigDecimal 2.5 gives
     * 2.5.
     */
    public static Double getDouble(Object numericVal, boolean zeroOnNull) {

	if (numericVal == null) {
	    if (zeroOnNull) {
		return 0D;
	    } else {
		return null;
	    }

	}

	if (numericVal instanceof Long) {
	    return Math.max(0D, ((Long) numericVal).doubleValue());
	}

	if (numericVal instanceof Integer) {
	    return Math.max(0D, ((Integer) numericVal).doubleValue());
	}

	if (numericVal instanceof BigDecimal) {
	    return Math.max(0D, ((BigDecimal) numericVal).doubleValue());
	}

	return Math.max(0D, ((Double) numericVal).doubleValue());

    }

    /**
     * The total counts null cells as 0 and negatives as 0 through getDouble, while a null target
     * cell gives null; a total of 0 also gives null instead of dividing. Example: column values 2,
     * 6, null with rowIx 1 gives total 8 and ratio 6/8 = 0.75.
     */
    public static Double getCellOfTotalColRatio(Object value[][],
	    int rowIx, int colIx) {

	Double total = 0.0;
	for (int row = 0; row < value.length; row++) {
	    total += getDouble(value[row][colIx], true);
	}

	Double ratio = null;
	Double currentVal = getDouble(value[rowIx][colIx], false);
	if (currentVal != null) {
	    if (total > 0) {
		ratio = currentVal / total;
	    }
	}

	return ratio;
    }

    /**
     * The first non-null cell seeds the maximum, so -1 means the array is empty or the column is
     * all null; non-null cells must be Long or the cast fails. The strict comparison keeps the
     * earliest row on ties, e.g. null, 5, 9, 9 returns 2.
     */
    public static int getMaxValueRowIndex(Object value[][], int colIx) {
	Long maxVal = null;
	int maxIx = -1;

	for (int row = 0; row < value.length; row++) {
	    if (value[row][colIx] != null) {
		maxVal = (Long) value[row][colIx];
		maxIx = row;
		break;
	    }
	}

	if (maxIx >= 0) {
	    for (int row = maxIx + 1; row < value.length; row++) {
		Long val = (Long) value[row][colIx];
		if (val != null) {
		    if (val > maxVal) {
			maxIx = row;
			maxVal = val;
		    }
		}
	    }
	}

	return maxIx;
    }

    /**
     * Mirror of getMaxValueRowIndex with a strict less-than, so ties keep the earliest row and an
     * all-null column returns -1.
     */
    public static int getMinValueRowIndex(Object value[][], int colIx) {
	Long minVal = null;
	int minIx = -1;

	for (int row = 0; row < value.length; row++) {
	    if (value[row][colIx] != null) {
		minVal = (Long) value[row][colIx];
		minIx = row;
		break;
	    }
	}

	if (minIx >= 0) {
	    for (int row = minIx + 1; row < value.length; row++) {
		Long val = (Long) value[row][colIx];
		if (val != null) {
		    if (val < minVal) {
			minIx = row;
			minVal = val;
		    }
		}
	    }
	}
	return minIx;
    }

    /**
     * Takes both operands from the same row and delegates to the Object overload, which does the
     * null, type and zero handling.
     */
    public static Double getValueRatio(Object value[][], int rowIx, int colIx1,
	    int colIx2) {
	Object val1 = value[rowIx][colIx1];
	Object val2 = value[rowIx][colIx2];
	return getValueRatio(val1, val2);

    }

    /**
     * Either operand null gives null; the Long and Double pairings are handled explicitly, and any
     * other type falls to the last branch and fails its Double cast.
     */
    public static Double getValueRatio(Object val1, Object val2) {
	Double ratio = null;

	if (val1 == null || val2 == null) {
	    return ratio;
	}

	if (val1 instanceof Long && val2 instanceof Long) {
	    // Multiplying by 1.0 forces floating division, so Long 3 over Long 4 yields 0.75 rather
	    // than 0.
	    ratio = (((Long) val1) * 1.0) / ((Long) val2);

	} else {
	    if (val1 instanceof Long && val2 instanceof Double) {
		ratio = (((Long) val1) * 1.0) / ((Double) val2);

	    } else if (val1 instanceof Double && val2 instanceof Long) {
		ratio = (((Double) val1) * 1.0) / ((Long) val2);

	    } else {
		ratio = (((Double) val1) * 1.0) / ((Double) val2);
	    }
	}

	// A zero divisor yields Infinity (5/0) or NaN (0/0), and both are reported as null so callers
	// only see finite ratios.
	if (ratio.isNaN() || ratio.isInfinite()) {
	    ratio = null;
	}

	return ratio;
    }

    /**
     * Skips null cells and returns 0.0 for an empty array; non-null cells must be Double, since
     * the cast does not convert Long.
     */
    public static Double getSumOfAllRowsInDouble(Object value[][], int colIx) {
	Double sum = new Double(0D);
	for (int i = 0; i < value.length; i++) {
	    if (value[i][colIx] != null) {
		sum += (Double) value[i][colIx];
	    }
	}
	return sum;
    }

    /**
     * Same as the Double version but cells must be Long; the sum can wrap on overflow because long
     * addition is unchecked.
     */
    public static Long getSumOfAllRowsInLong(Object value[][], int colIx) {
	Long sum = new Long(0L);
	for (int i = 0; i < value.length; i++) {
	    if (value[i][colIx] != null) {
		sum += (Long) value[i][colIx];
	    }
	}
	return sum;
    }

    /**
     * Lines are matched case-insensitively by substring, and each value is the trimmed text after
     * the first "=", so anything after a second "=" is dropped. The result maps cursor name to its
     * records, each an Object[13] laid out as: 0 cursor, 1 subsection Integer, 2 member number
     * String, 3 user+system CPU Double, 4 to 8 Long row and tablequeue counters, 9 elapsed Double,
     * 10 agents Integer, 11 status, 12 wait id. Non-numeric text in a numeric field throws
     * NumberFormatException to the caller.
     */
    public static HashMap<String, ArrayList<Object[]>> getSubsecFromStmtSnapshotOutput(
	    BufferedReader input) throws IOException {
	String line = null;

	String CURSOR_NAME = "cursor name";
	String SUBSEC_NUM = "subsection number";
	String SUBSEC_NODE_NUM = "subsection database member number";
	String USER_CPU_TIME = "total user cpu time";
	String SYSTEM_CPU_TIME = "total system cpu time";
	String ROWS_READ = "rows read";
	String ROWS_WRITTEN = "rows written";
	String TQ_ROWS_READ = "rows received on tablequeues";
	String TQ_ROWS_WRITTEN = "rows sent on tablequeues";
	String TQ_TOT_SEND_SPILLS = "total number of tablequeue buffers overflowed";
	String SUBSECTION_STATUS = "subsection status";
	String NUM_AGENTS = "number of agents working on subsection";
	String EXEC_TIME = "execution elapsed time";
	String WAIT = "wait";
	String TABLE_QUEUE = "table queue";
	String ENDING = "memory usage for application";

	String curCursorVal = null;
	HashMap<String, ArrayList<Object[]>> stmtSecMap = new HashMap<String, ArrayList<Object[]>>();
	ArrayList<Object[]> subsecList = null;
	Object[] subsecArray = null;

	while ((line = input.readLine()) != null) {

	    String line_lc = line.toLowerCase();

	    // Stops reading at the memory-usage section, leaving the rest of the reader unread.
	    if (line_lc.contains(ENDING)) {
		break;
	    }

	    if (line_lc.contains(CURSOR_NAME)) {
		String val[] = line.split("=");
		if (val.length > 1) {
		    String cursorName = line.split("=")[1].trim();
		    // Consecutive lines with the same cursor name keep adding to one list; a new name
		    // starts a fresh list, and a name seen again later replaces its earlier map entry.
		    if (curCursorVal == null || !curCursorVal.equals(cursorName)) {
			subsecList = new ArrayList<Object[]>();
			stmtSecMap.put(cursorName, subsecList);
			curCursorVal = cursorName;
		    }
		}

		continue;
	    }

	    // Subsection lines before any cursor line are ignored because no list exists yet.
	    if (subsecList != null && line_lc.contains(SUBSEC_NUM)) {
		String val[] = line.split("=");
		if (val.length > 1) {
		    subsecArray = new Object[13];
		    subsecArray[0] = curCursorVal; // CURSOR_NAME
		    String subsecNum = line.split("=")[1].trim();
		    subsecArray[1] = new Integer(subsecNum); // SUBSEC_NUM

		    subsecList.add(subsecArray);
		}
		continue;
	    }

	    // Field lines apply to the most recent subsection record; before the first subsection they
	    // are skipped.
	    if (subsecArray != null) {
		if (line_lc.contains(SUBSEC_NODE_NUM)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String subsecNodeNum = line.split("=")[1].trim();
			subsecArray[2] = subsecNodeNum; // SUBSEC_NODE_NUM
		    }
		    continue;
		}

		if (line_lc.contains(USER_CPU_TIME)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String userCpuTime = line.split("=")[1].trim();
			subsecArray[3] = new Double(userCpuTime); // USER_CPU_TIME
		    }
		    continue;
		}

		if (line_lc.contains(SYSTEM_CPU_TIME)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String sysCpuTime = line.split("=")[1].trim();
			// System CPU time is added to the user CPU time already in slot 3, so the user CPU
			// line must come first for that subsection, or the unboxing of a null slot throws
			// NullPointerException.
			double totalCpuTIme = ((Double) subsecArray[3]).doubleValue()
				+ new Double(sysCpuTime).doubleValue(); // add both user cpu and system
									// cpu
			subsecArray[3] = new Double(totalCpuTIme);
		    }
		    continue;
		}

		if (line_lc.contains(ROWS_READ)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String rowsRead = line.split("=")[1].trim();
			subsecArray[4] = new Long(rowsRead); // ROWS_READ
		    }
		    continue;
		}

		if (line_lc.contains(ROWS_WRITTEN)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String rowsWriten = line.split("=")[1].trim();
			subsecArray[5] = new Long(rowsWriten); // ROWS_WRITTEN
		    }
		    continue;
		}

		if (line_lc.contains(TQ_ROWS_READ)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String tqRowsRead = line.split("=")[1].trim();
			subsecArray[6] = new Long(tqRowsRead); // TQ_ROWS_READ
		    }
		    continue;
		}

		if (line_lc.contains(TQ_ROWS_WRITTEN)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String tqRowsWriten = line.split("=")[1].trim();
			subsecArray[7] = new Long(tqRowsWriten); // TQ_ROWS_WRITTEN
		    }
		    continue;
		}

		if (line_lc.contains(TQ_TOT_SEND_SPILLS)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String tqTotSpill = line.split("=")[1].trim();
			subsecArray[8] = new Long(tqTotSpill); // TQ_TOT_SEND_SPILLS
		    }
		    continue;
		}

		if (line_lc.contains(EXEC_TIME)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String execTime = line.split("=")[1].trim();
			subsecArray[9] = new Double(execTime); // EXEC_TIME
		    }
		    continue;
		}

		if (line_lc.contains(NUM_AGENTS)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String numAgents = line.split("=")[1].trim();
			subsecArray[10] = new Integer(numAgents); // NUM_AGENTS
		    }
		    continue;
		}

		if (line_lc.contains(SUBSECTION_STATUS)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String subsecStatus = line.split("=")[1].trim();
			subsecArray[11] = subsecStatus; // SUBSECTION_STATUS
		    }
		    continue;
		}

		// Both words must appear so that only the table-queue wait line fills slot 12.
		if (line_lc.contains(WAIT) && line_lc.contains(TABLE_QUEUE)) {
		    String val[] = line.split("=");
		    if (val.length > 1) {
			String waitId = line.split("=")[1].trim();
			subsecArray[12] = waitId; // WAIT
		    }
		    continue;
		}

	    }

	}

	return stmtSecMap;
    }

    public static void handleExceptionWithErrorMessage(String errorMsg,
	    Exception ex) {
	// The window shows the caller's message and the exception text, and the exception is also
	// logged with its stack trace before the window goes onto the shared GUI screen.
	WinTextArea errWin = new WinTextArea("Error", 78, 40, new String[] {
		errorMsg, ex.getMessage() });
	TxtMain.logMsg(ex.getMessage());
	TxtMain.logOrPrintStack(ex);
	TxtMain.getGuiScreen()
		.showWindow(errWin, GUIScreen.Position.CENTER);
    }

    /**
     * 
     * @return true if the system is Windows, otherwise, return false
     */
    public static boolean isWindowsSystem() {
	// A case-insensitive search for WINDOWS anywhere in the name; a null name counts as not
	// Windows.
	String osName = TxtConn.osName;
	if (osName != null) {
	    if (osName.toUpperCase().indexOf("WINDOWS") != -1) {
		return true;
	    }
	}
	return false;
    }

    /**
     * 
     * @return an instance of Connection object
     * @throws SQLException
     */
    public static Connection getJDBC_Connection() throws SQLException {

	Connection con = null;

	// Driver type 4 passes the user id and password separately; every other type connects with the
	// URL alone.
	if (TxtConn.driverType == 4) {
	    con = DriverManager.getConnection(TxtConn.getDbUrl(),
		    TxtConn.userId, TxtConn.userPw); // Get a connection (JDBC)
	} else {
	    con = DriverManager.getConnection(TxtConn.getDbUrl());
	}

	CallableStatement ciStmt = null;
	try {
	    // Tags the new session through wlm_set_client_info; failure is only logged and the
	    // untagged connection is still returned, which the caller must close.
	    ciStmt = con
		    .prepareCall("call wlm_set_client_info(null,null,(select 'IBM DSM: dsmtop' from sysibm.sysdummy1),null,null)");
	    ciStmt.execute();
	} catch (SQLException sqle) {
		TxtMain.logMsg("Unable to tag connection via wlm_set_client_info: "
			+ sqle.getMessage());
		TxtMain.logOrPrintStack(sqle);
	} finally {
	    try {
		if (ciStmt != null)
		    ciStmt.close();
	    } catch (SQLException e) {

	    }
	}

	return con;
    }

    /**
     * 
     * @return true if the database type could be determined, otherwise, return false
     * @description query db2_get_instance_info to check whether the current database is
     *              PureScale and/or DPF
     */
    private static boolean checkDB2Type() {
	// Counts CF rows and distinct partition numbers of MEMBER rows: any CF means PureScale, and
	// more than one member partition means DPF, e.g. 2 CFs and 1 member is PureScale but not DPF.
	// Both flags are cached in TxtConn, and true is returned only when a row was read; an inactive
	// connection returns false without querying.
	boolean result = false;
	if (TxtConn.active) {
	    ResultSet rs = null;
	    PreparedStatement stmt = null;
	    Connection conn = null;
	    String selectQuery = "select count( case when ii.type = 'CF' then 1 else null end) as cf_num , count( distinct case when ii.type = 'MEMBER' then ii.db_partition_num else null end) as member_num from table(db2_get_instance_info(null, null, null, null, null)) ii";
	    try {
		conn = getJDBC_Connection();
		if (conn != null) {
		    stmt = conn.prepareStatement(TxtRtmonQueries
			    .tagInternalQuery(selectQuery));
		    try {
			rs = stmt.executeQuery();
			if (rs.next()) {

			    // PureScale check
			    boolean isPureScale = false;
			    if (rs.getInt("CF_NUM") > 0) {
				isPureScale = true;
			    } else {
				isPureScale = false;
			    }
			    TxtConn.isPureScale = new Boolean(isPureScale);

			    // DPF check
			    boolean isDPF = false;
			    if (rs.getInt("MEMBER_NUM") > 1) {
				isDPF = true;
			    } else {
				isDPF = false;
			    }
			    TxtConn.isDPF = new Boolean(isDPF);

			    result = true;
			}
		    } catch (SQLException sqle) {
			// Only SQLState 42501 is reported; other SQL errors leave the result false without a
			// message.
			if (sqle.getSQLState().equals("42501")) {
			    TxtMain.logOrPrintMsg("checkPureScale: failure. "
				    + sqle.getMessage());
			}
		    } catch (Exception e) {
			TxtMain.logOrPrintStack(e);
		    }
		}
	    } catch (Exception e) {
		result = false;
	    } finally {
		try {
		    if (stmt != null)
			stmt.close();
		    if (conn != null)
			conn.close();
		} catch (SQLException e) {

		}
	    }
	}
	return result;
    }

    /**
     * 
     * @return true if the database is PureScale, otherwise, return false
     */
    public static boolean checkPureScale() {
	boolean isPureScale = false;
	// The cached flag is returned when present; otherwise one query fills both flags. If that
	// query fails, false is returned without caching, so the next call tries again.
	if (TxtConn.isPureScale != null) {
	    return TxtConn.isPureScale;
	} else {
	    if (checkDB2Type()) {
		return TxtConn.isPureScale;
	    } else {
		return isPureScale;
	    }
	}
    }

    /**
     * 
     * @return true if the database is DPF, otherwise, return false
     */
    public static boolean checkDPF() {
	boolean isDPF = false;
	// Shares the cache and the single query with checkPureScale, so after either call has
	// succeeded both flags are known.
	if (TxtConn.isDPF != null) {
	    return TxtConn.isDPF;
	} else {
	    if (checkDB2Type()) {
		return TxtConn.isDPF;
	    } else {
		return isDPF;
	    }
	}
    }

    public static Terminal.Color getColorByEvents(QueryResult qr, Object value[][],
	    int valRow, int columnFlag) {
	// Lock and lock-escalation events are red whatever the column flag is, and they take
	// precedence over the executing state. Executing events are green in the application handle
	// column and magenta in the events column; null means no special color. The three event
	// columns must hold Strings.
	int colIxES = qr.getColIndex("EVENT_STATE");
	int colIxET = qr.getColIndex("EVENT_TYPE");
	int colIxEO = qr.getColIndex("EVENT_OBJECT");

	String eventState = (String) value[valRow][colIxES];
	String eventType = (String) value[valRow][colIxET];
	String eventObject = (String) value[valRow][colIxEO];

	if (eventObject != null
		&& (eventObject.equals("LOCK_ESCALATION") || eventObject
			.equals("LOCK"))) {
	    return Terminal.Color.RED;
	}

	if (eventState != null && eventState.equals("EXECUTING")) {

	    if (columnFlag == COLOR_APPLICATION_HANDLE) {
		return Terminal.Color.GREEN;
	    }

	    if (columnFlag == COLOR_EVENTS) {
		return Terminal.Color.MAGENTA;
	    }
	}

	return null;
    }

    public static String getLastExecuteSQL(long applHandle) {
	if (TxtConn.active) {
	    String resultText = null;
	    byte curExecId[] = null;
	    ResultSet rs = null;
	    PreparedStatement stmt = null;
	    Connection conn = null;
	    // The union combines executable ids of activities in progress with the connection's last
	    // executable id, both filtered by the same handle; with no ORDER BY, rows arrive in
	    // whatever order the database returns.
	    String sql = "select wlo.application_handle, wlo.executable_id  "
		    + "from table(wlm_get_workload_occurrence_activities(null, -2)) as wlo  where wlo.application_handle = ? "
		    + "and executable_id is not null union  "
		    + "select conn.application_handle, conn.last_executable_id as executable_id "
		    + "from table(mon_get_connection(null,-2)) conn  where application_handle = ? "
		    + "and last_executable_id is not null";

	    try {
		conn = getJDBC_Connection();
		if (conn != null) {
		    stmt = conn.prepareStatement(sql);
		    stmt.setLong(1, applHandle);
		    stmt.setLong(2, applHandle);
		    rs = stmt.executeQuery();
		    // Each id is looked up in turn and the first one that yields text is returned; null
		    // comes back when the monitor is inactive, no id resolves, or an error is logged.
		    while (rs.next()) {
			curExecId = rs.getBytes(2);
			resultText = getExecuteStatementText(conn, curExecId);
			if (resultText != null) {
			    // Resources are closed before the early return, and the finally block closes the
			    // statement and connection again, which JDBC permits on already-closed objects.
			    rs.close();
			    stmt.close();
			    conn.close();
			    return resultText;
			}

		    }
		    rs.close();
		}
	    } catch (Exception ex) {
		TxtMain.logOrPrintStack(ex);

	    } finally {
		try {
		    if (stmt != null)
			stmt.close();
		    if (conn != null)
			conn.close();
		} catch (SQLException e) {

		}
	    }
	}
	return null;
    }

    private static String getExecuteStatementText(Connection conn, byte execId[]) {

	String resultText = null;
	ResultSet rs = null;
	try {

	    // A null execId ends the loop at once and returns null; otherwise the dynamic cache entry
	    // is tried first, then the static one, and the first row's text wins.
	    for (int i = 0; i < 2; i++) { // try dynamic first, then static
		if (execId != null) {
		    String sql = "select STMT_TEXT from table(MON_GET_PKG_CACHE_STMT(?, ?, null, -2)) AS t";
		    PreparedStatement pstmt = conn.prepareStatement(TxtRtmonQueries.tagInternalQuery(sql));
		    if (i == 0) {
			pstmt.setString(1, "D"); // dynamic sql
		    } else {
			pstmt.setString(1, "S"); // static sql
		    }
		    pstmt.setBytes(2, execId);
		    rs = pstmt.executeQuery();
		    if (rs.next()) {
			resultText = rs.getString(1);
			rs.close();
			pstmt.close();
			return resultText;
		    }
		    rs.close();
		    pstmt.close();
		} else {
		    break;
		}

	    }

	} catch (Exception ex) {
	    TxtMain.logOrPrintStack(ex);
	}
	return resultText;
    }

    /**
     * Each chain lists locks so that lock2 comes directly before lock1 for every pair recorded.
     * Example: from [[A,B]], adding (C,B) appends to give [A,B,C]; adding (A,Z) prepends to give
     * [Z,A,B,C]; adding (D,A) finds A followed by B, not D, so a new chain [A,D] is created. A
     * null lock2 records nothing.
     */
    public static void addToLockChain(Vector<LinkedList<String>> chains,
	    String lock1, String lock2) {
	if (lock2 == null) {
	    return;
	}
	if (chains.isEmpty()) {
	    LinkedList<String> list = new LinkedList<String>();
	    list.add(lock2);
	    list.add(lock1);
	    chains.add(list);
	    return;
	}

	Iterator<LinkedList<String>> itr = chains.listIterator();
	boolean found = false;
	while (itr.hasNext()) {
	    LinkedList<String> list = itr.next();

	    int n = list.indexOf(lock2);
	    if (n >= 0) {
		// When lock2 ends a chain, lock1 is appended there, and the scan keeps going, so every
		// chain ending in lock2 is extended.
		if (n == list.size() - 1) {
		    list.add(n + 1, lock1);
		    found = true;
		} else {
		    Object o = list.get(n + 1);
		    // The pair is already present in this chain, so nothing is added.
		    if (o.equals(lock1)) {
			found = true;
			break;
		    }
		}
	    } else {
		n = list.indexOf(lock1);
		// lock1 heading a chain with lock2 absent means lock2 can be placed in front of it.
		if (n == 0) {
		    list.addFirst(lock2);
		    found = true;
		} else if (n > 0) {
		    Object o = list.get(n - 1);
		    if (o.equals(lock2)) {
			found = true;
			break;
		    }
		}
	    }
	}
	// No chain could take the pair, so it starts a new two-element chain.
	if (!found) {
	    LinkedList<String> list = new LinkedList<String>();
	    list.add(lock2);
	    list.add(lock1);
	    chains.add(list);
	}

    }
}
