package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Static tables for the text monitor: SQL text, per-column roles and grid column descriptors that
 * must stay in step with each other.
 */
public class TxtRtmonQueries
{
  // Column display priorities
  private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
  private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
  private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;

  /**
   * Each entry gives two views of one column. The "workloadAssignment" view shows the counters as
   * rates, with headers ending in /m and PER_MIN_LABEL. The "odWorkloadAssignment" view shows the
   * same counters as LONG totals. The number is the display width, and the string after it is the
   * result column name the entry reads. Changing a column name here without changing the query
   * that feeds these views leaves the column unmatched.
   */
  public static final GridColDesc[] workloadAssignmentGCD = {
    new GridColDesc("Application", "Handle", "workloadAssignment", GridColFmt.LONG, "Application","Handle", "odWorkloadAssignment", GridColFmt.LONG, 12, "APPLICATION_HANDLE"  , HI),
    new GridColDesc("Event", "State", "workloadAssignment", GridColFmt.LJ_TEXT, "Event","State", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "EVENT_STATE"  , MD),
    new GridColDesc("Event", "Type", "workloadAssignment", GridColFmt.LJ_TEXT, "Event","Type", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "EVENT_TYPE"  , MD),
    new GridColDesc("Event", "Object", "workloadAssignment", GridColFmt.LJ_TEXT, "Event","Object", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "EVENT_OBJECT"  , MD),
    new GridColDesc("Coordinator", "Member", "workloadAssignment", GridColFmt.INT, "Coordinator","Member", "odWorkloadAssignment", GridColFmt.INT, 7, "COORD_MEMBER"  , LO),
    new GridColDesc("Connection", "Start Time", "workloadAssignment", GridColFmt.TS2DATETIME, "Connection","Start Time", "odWorkloadAssignment", GridColFmt.TS2DATETIME, 19, "CONNECTION_START_TIME"  , LO),
    new GridColDesc("Workload", "Name", "workloadAssignment", GridColFmt.LJ_TEXT, "Workload","Name", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 22, "WORKLOAD_NAME"  , MD),
    new GridColDesc("User", "ID", "workloadAssignment", GridColFmt.LJ_TEXT, "User","ID", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "SYSTEM_AUTH_ID"  , MD),
    new GridColDesc("Session", "User ID", "workloadAssignment", GridColFmt.LJ_TEXT, "Session","User ID", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "SESSION_AUTH_ID"  , MD),
    new GridColDesc("Application", "Name", "workloadAssignment", GridColFmt.LJ_TEXT, "Application","Name", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 15, "APPLICATION_NAME"  , MD),
    new GridColDesc("Client", "Workstation", "workloadAssignment", GridColFmt.LJ_TEXT, "Client","Workstation", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "CLIENT_WRKSTNNAME"  , MD),
    new GridColDesc("Client", "Accounting String", "workloadAssignment", GridColFmt.LJ_TEXT, "Client","Accounting String", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "CLIENT_ACCTNG"  , MD),
    new GridColDesc("Client", "User ID", "workloadAssignment", GridColFmt.LJ_TEXT, "Client","User ID", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "CLIENT_USER"  , MD),
    new GridColDesc("Client", "Application Name", "workloadAssignment", GridColFmt.LJ_TEXT, "Client","Application Name", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "CLIENT_APPLNAME"  , MD),
    new GridColDesc("Role", "ID", "workloadAssignment", GridColFmt.LJ_TEXT, "Role","ID", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 30, "ROLENAME"  , MD),
    new GridColDesc("Group", "ID", "workloadAssignment", GridColFmt.LJ_TEXT, "Group","ID", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 30, "GROUP_LIST"  , MD),
    new GridColDesc("Activities", "Completed/m", "workloadAssignment", GridColFmt.PER_MIN_LABEL, "Activities","Completed", "odWorkloadAssignment", GridColFmt.LONG, 12, "ACT_COMPLETED_TOTAL"  , MD),
    new GridColDesc("Activities", "Aborted/m", "workloadAssignment", GridColFmt.PER_MIN_LABEL, "Activities","Aborted", "odWorkloadAssignment", GridColFmt.LONG, 12, "ACT_ABORTED_TOTAL"  , LO),
    new GridColDesc("Activities", "Rejected/m", "workloadAssignment", GridColFmt.PER_MIN_LABEL, "Activities","Rejected", "odWorkloadAssignment", GridColFmt.LONG, 12, "ACT_REJECTED_TOTAL"  , LO),
    new GridColDesc("WLM Queue", "Assignments/m", "workloadAssignment", GridColFmt.PER_MIN_LABEL, "WLM Queue","Assignments", "odWorkloadAssignment", GridColFmt.LONG, 12, "WLM_QUEUE_ASSIGNMENTS_TOTAL"  , MD),
    new GridColDesc("Threshold", "Violations/m", "workloadAssignment", GridColFmt.PER_MIN_LABEL, "Threshold","Violations", "odWorkloadAssignment", GridColFmt.LONG, 12, "THRESH_VIOLATIONS", MD),
    new GridColDesc("Recent", "SQL", "workloadAssignment", GridColFmt.CUSTOM_LJ, "Recent","SQL", "odWorkloadAssignment", GridColFmt.CUSTOM_LJ, 30, "SHORT_STMT_TEXT", MD),
    new GridColDesc("", "Address", "workloadAssignment", GridColFmt.LJ_TEXT, "","Address", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 12, "ADDRESS"  , MD),
    new GridColDesc("Internal", "Application", "workloadAssignment", GridColFmt.LJ_TEXT, "Internal","Application", "odWorkloadAssignment", GridColFmt.LJ_TEXT, 11, "INTERNAL_APPL"  , LO),
  };


  /**
   * Every column of the statement query uses this role. Adding a column to odStatementsSql needs a
   * new entry in odStatementsColRole at the same position.
   */
  private static final ColRole RAW = ColRole.RAW;

  // One role per result column of odStatementsSql
  public static final ColRole odStatementsColRole[] = {
    // APPLICATION_HANDLE
    RAW,
    // STMTNO
    RAW,
    // TOTAL_CPU_TIME
    RAW,
    // APPLICATION_NAME
    RAW,
    // ACTIVITY_STATE
    RAW,
    // ELAPSED_TIME_SEC
    RAW,
    // LAST_REQUEST_TYPE
    RAW,
    // ACTIVITY_TYPE
    RAW,
    // ROWS_READ
    RAW,
    // ROWS_RETURNED
    RAW,
    // DIRECT_READS
    RAW,
    // DIRECT_WRITES
    RAW,
    // SECTION_NUMBER
    RAW,
    // QUERY_COST_ESTIMATE
    RAW,
    // QUERY_CARD_ESTIMATE
    RAW,
    // AUTH_ID
    RAW,
    // UOW_ID
    RAW,
    // ACTIVITY_ID
    RAW,
    // STMT_TEXT
    RAW,
    // COMPLETE_TEXT
    RAW,
  };

    /**
     * Each activity's metrics are read from the XML document returned by MON_GET_ACTIVITY_DETAILS
     * through XMLTABLE, with one M row per member. MM sums those rows per activity, and joining M
     * to MM repeats the totals on every member row. The output columns have the same names and
     * order as odStatementsSql, so odStatementsColRole and odStatementsGCD also describe this
     * result. STMT_TEXT is first cut to 32 characters inside M, so COMPLETE_TEXT here holds at
     * most 32.
     */
    public static final String odStatementsSql_OLD = "" 
      + "with "
      + "M AS (" 
      + "select  " 
      + "act.application_handle as application_handle , " 
      + "act.uow_id as uow_id , " 
      + "act.activity_id as activity_id , "    
      + "act.member as member , "
      + "det.stmtno as stmtno , "  
      + "det.TOTAL_CPU_TIME as total_cpu_time , " 
      + "det.local_start_time , " 
      + "det.activity_state , "
      + "det.activity_type , "
      + "det.section_number , "
      + "det.coord_member as coord_member , "
      + "det.rows_read , "
      + "det.rows_returned , "            
      + "det.query_cost_estimate , "
      + "det.query_card_estimate , "
      + "det.direct_reads , "
      + "det.direct_writes , "   
      + "substr(det.stmt_text,1,32) as stmt_text "
      + "from table(wlm_get_workload_occurrence_activities_v97(null, xxx)) woa, "
      + "table(mon_get_activity_details( "
      + "woa.application_handle, woa.uow_id, woa.activity_id, xxx)) as act, "
      + "xmltable (xmlnamespaces( default 'http://www.ibm.com/xmlns/prod/db2/mon'),   " 
      + "'$actmetrics/db2_activity_details'   "  
      + "   passing xmlparse(document act.details) as \"actmetrics\"  "     
      + "     columns     "       
      + "    \"STMTNO\" integer path 'stmtno'    "    
      + "  , \"TOTAL_ACT_TIME\" integer path 'activity_metrics/total_act_time'    "
      + " , \"TOTAL_CPU_TIME\" integer path 'activity_metrics/total_cpu_time'    "  
      + " , \"SECTION_NUMBER\" integer path 'activity_metrics/section_number'     "  
      + "  , \"LOCAL_START_TIME\" timestamp path 'local_start_time'     "    
      + " , \"COORD_MEMBER\" integer path 'activity_metrics/coord_member'    " 
      + ", \"ACTIVITY_STATE\" varchar(20) path 'activity_state'     "    
      + " , \"ACTIVITY_TYPE\" varchar(32) path 'activity_type'     "    
      + " , \"QUERY_COST_ESTIMATE\" integer path 'query_cost_estimate'      "      
      + " , \"QUERY_CARD_ESTIMATE\" integer path 'query_card_estimate'      "      
      + " , \"ROWS_READ\" integer path 'activity_metrics/rows_read'   " 
      + " , \"ROWS_RETURNED\" integer path 'activity_metrics/rows_returned'    "  
      + " , \"DIRECT_READS\" integer path 'activity_metrics/direct_reads'      "      
      + " ,\"DIRECT_WRITES\" integer path 'activity_metrics/direct_writes'     "    
      + " , \"STMT_TEXT\" varchar(1024) path 'stmt_text' "  
      + "    ) as det "
      + "where woa.application_handle = act.application_handle "
      + "and  woa.uow_id             = act.uow_id "
      + "and  woa.activity_id        = act.activity_id "
      + "and  woa.dbpartitionnum     = act.member"
      + ") "
      + ", MM AS (SELECT APPLICATION_HANDLE, UOW_ID, ACTIVITY_ID, MIN(COORD_MEMBER) AS COORD_MEMBER, SUM(TOTAL_CPU_TIME) AS TOTAL_CPU_TIME, SUM(ROWS_READ) AS ROWS_READ, SUM(ROWS_RETURNED) AS ROWS_RETURNED, SUM(DIRECT_READS) AS DIRECT_READS, SUM(DIRECT_WRITES) AS DIRECT_WRITES FROM M GROUP BY APPLICATION_HANDLE, UOW_ID, ACTIVITY_ID) "
      + "select " 
      + " c.application_handle as application_handle , "
      + "m.stmtno as stmtno , " 
      + "(case when m.ACTIVITY_ID is null then 0.0 else CAST(m.TOTAL_CPU_TIME  * 1.0 / 1000000 AS DOUBLE) end) AS TOTAL_CPU_TIME , " 
      + "C.APPLICATION_NAME AS APPLICATION_NAME , "
      + "m.ACTIVITY_STATE as ACTIVITY_STATE , "
      + "((  (JULIAN_DAY(CURRENT TIMESTAMP) - JULIAN_DAY(m.LOCAL_START_TIME)) * 24 "
        + "+ (HOUR(CURRENT TIMESTAMP)       - HOUR(m.LOCAL_START_TIME))) * 60  "
        + "+ (MINUTE(CURRENT TIMESTAMP) - MINUTE(m.LOCAL_START_TIME))) * 60  "
        + "+ (SECOND(CURRENT TIMESTAMP)     - SECOND(m.LOCAL_START_TIME))  AS ELAPSED_TIME_SEC , "
      + "C.LAST_REQUEST_TYPE as LAST_REQUEST_TYPE , "
      + "m.ACTIVITY_TYPE as ACTIVITY_TYPE , "
      + "(case when M.ACTIVITY_ID is null then 0 else MM.ROWS_READ end) AS ROWS_READ , " 
      + "(case when M.ACTIVITY_ID is null then 0 else MM.ROWS_RETURNED end) AS ROWS_RETURNED , "
      + "(case when M.ACTIVITY_ID is null then 0 else MM.DIRECT_READS end) AS DIRECT_READS , "
      + "(case when M.ACTIVITY_ID is null then 0 else MM.DIRECT_WRITES end) AS DIRECT_WRITES , "
      + "(case when M.ACTIVITY_ID is null then 0 else M.SECTION_NUMBER end) AS SECTION_NUMBER , "
      + "(case when M.ACTIVITY_ID is null then 0 else M.QUERY_COST_ESTIMATE end) AS QUERY_COST_ESTIMATE , "
      + "(case when M.ACTIVITY_ID is null then 0 else M.QUERY_CARD_ESTIMATE end) AS QUERY_CARD_ESTIMATE , "
      + "C.SESSION_AUTH_ID AS AUTH_ID , "
      + "M.UOW_ID AS UOW_ID , "
      + "M.ACTIVITY_ID AS ACTIVITY_ID , "
      + "(case when length(stmt_text) <= 18 then cast(stmt_text as varchar(18)) else cast(substr(stmt_text,1,15) || '...' as varchar(18)) end) AS STMT_TEXT, "
      + " stmt_text as COMPLETE_TEXT  "     
      + "from  "
      + "m  "
      + "join mm on m.APPLICATION_HANDLE = mm.APPLICATION_HANDLE " 
      + " AND m.UOW_ID = mm.UOW_ID AND m.ACTIVITY_ID = mm.ACTIVITY_ID "      
      + " right outer join "
      + "TABLE(MON_GET_CONNECTION(NULL, xxx)) AS C "
      + "ON C.APPLICATION_HANDLE = M.APPLICATION_HANDLE and C.MEMBER = m.member "
      + "WHERE C.LAST_REQUEST_TYPE IS NOT NULL "
      + "AND M.UOW_ID IS NOT NULL";
  
    public static final String odStatementsSql = "" 
            + "WITH WLM_METRICS AS ("
          + "SELECT APPLICATION_HANDLE, UOW_ID, ACTIVITY_ID, MIN(COORD_MEMBER) AS COORD_MEMBER, "
          + "SUM(TOTAL_CPU_TIME) AS TOTAL_CPU_TIME, SUM(ROWS_READ) AS ROWS_READ, SUM(ROWS_RETURNED) AS ROWS_RETURNED, "
          + "SUM(DIRECT_READS) AS DIRECT_READS, SUM(DIRECT_WRITES) AS DIRECT_WRITES "
          + "FROM TABLE(MON_GET_ACTIVITY(NULL, xxx)) "
          + "GROUP BY APPLICATION_HANDLE, UOW_ID, ACTIVITY_ID ) "
          + "SELECT C.APPLICATION_HANDLE AS APPLICATION_HANDLE, W.STMTNO as STMTNO, "
          + "(case when M.ACTIVITY_ID is null then 0.0 else CAST(M.TOTAL_CPU_TIME  * 1.0 / 1000000 AS DOUBLE) end) AS TOTAL_CPU_TIME, "
          + "C.APPLICATION_NAME AS APPLICATION_NAME, "
          + "(case when M.ACTIVITY_ID is null then C.WORKLOAD_OCCURRENCE_STATE else W.ACTIVITY_STATE end) as ACTIVITY_STATE, "
          + "((  (JULIAN_DAY(CURRENT TIMESTAMP) - JULIAN_DAY(W.LOCAL_START_TIME)) * 24 "
            + "+ (HOUR(CURRENT TIMESTAMP)       - HOUR(W.LOCAL_START_TIME))) * 60  "
            + "+ (MINUTE(CURRENT TIMESTAMP) - MINUTE(W.LOCAL_START_TIME))) * 60  "
            + "+ (SECOND(CURRENT TIMESTAMP)     - SECOND(W.LOCAL_START_TIME))  AS ELAPSED_TIME_SEC, "
          + "C.LAST_REQUEST_TYPE as LAST_REQUEST_TYPE, "
          + "W.ACTIVITY_TYPE as ACTIVITY_TYPE, "
          + "(case when M.ACTIVITY_ID is null then 0 else M.ROWS_READ end) AS ROWS_READ, "
          + "(case when M.ACTIVITY_ID is null then 0 else M.ROWS_RETURNED end) AS ROWS_RETURNED, "
          + "(case when M.ACTIVITY_ID is null then 0 else M.DIRECT_READS end) AS DIRECT_READS, "
          + "(case when M.ACTIVITY_ID is null then 0 else M.DIRECT_WRITES end) AS DIRECT_WRITES, "
          + "(case when M.ACTIVITY_ID is null then 0 else W.SECTION_NUMBER end) AS SECTION_NUMBER, "
          + "(case when M.ACTIVITY_ID is null then 0 else W.QUERY_COST_ESTIMATE end) AS QUERY_COST_ESTIMATE, "
          + "(case when M.ACTIVITY_ID is null then 0 else W.QUERY_CARD_ESTIMATE end) AS QUERY_CARD_ESTIMATE, "
          + "C.SESSION_AUTH_ID AS AUTH_ID, "
          + "M.UOW_ID AS UOW_ID, "
          + "M.ACTIVITY_ID AS ACTIVITY_ID, "
          + "(case when length(stmt_text) <= 18 then cast(stmt_text as varchar(18)) else cast(substr(stmt_text,1,15) || '...' as varchar(18)) end) AS STMT_TEXT, "
          + "STMT_TEXT AS COMPLETE_TEXT "
          + "FROM WLM_METRICS AS M JOIN TABLE(MON_GET_ACTIVITY(NULL, xxx)) "
          + "AS W ON W.APPLICATION_HANDLE = M.APPLICATION_HANDLE AND W.MEMBER = M.COORD_MEMBER AND W.UOW_ID = M.UOW_ID AND W.ACTIVITY_ID = M.ACTIVITY_ID "
          + "RIGHT OUTER JOIN "
          + "TABLE(MON_GET_CONNECTION(NULL, xxx, 1)) AS C "
          + "ON C.APPLICATION_HANDLE = M.APPLICATION_HANDLE AND C.MEMBER = M.COORD_MEMBER "
          + "WHERE C.LAST_REQUEST_TYPE IS NOT NULL "
          + "AND W.UOW_ID IS NOT NULL";
  
  
  /**
   * Each last-but-one argument must be an alias produced by odStatementsSql, and the entries
   * follow its select order. The header names Time(sec) for CPU and elapsed time rely on the
   * query's conversion to seconds. The Statement Text width of 18 equals the longest value the
   * query produces for STMT_TEXT.
   */
  public static final GridColDesc[] odStatementsGCD = {
    new GridColDesc("Application", "Handle", GridColFmt.LONG, 12, "odStatements", "APPLICATION_HANDLE", HI),
    new GridColDesc("Stmt", "Num", GridColFmt.INT, 5, "odStatements", "STMTNO", LO),
    new GridColDesc("Cpu", "Time(sec)", GridColFmt.DOUBLE6, 7, "odStatements", "TOTAL_CPU_TIME", MD),
    new GridColDesc("Application", "Name", GridColFmt.LJ_TEXT, 15, "odStatements", "APPLICATION_NAME", MD),
    new GridColDesc("Activity", "State", GridColFmt.LJ_TEXT, 12, "odStatements", "ACTIVITY_STATE", LO),
    new GridColDesc("Elapsed", "Time(sec)", GridColFmt.LJ_TEXT, 12, "odStatements", "ELAPSED_TIME_SEC", HI),
    new GridColDesc("Last", "Request Type", GridColFmt.LJ_TEXT, 12, "odStatements", "LAST_REQUEST_TYPE", MD),
    new GridColDesc("Activity", "Type", GridColFmt.LJ_TEXT, 12, "odStatements", "ACTIVITY_TYPE", LO),
    new GridColDesc("Rows", "Read", GridColFmt.LONG, 12, "odStatements", "ROWS_READ", HI),
    new GridColDesc("Rows", "Returned", GridColFmt.LONG, 12, "odStatements", "ROWS_RETURNED", HI),
    new GridColDesc("Direct", "Reads", GridColFmt.LONG, 12, "odStatements", "DIRECT_READS", LO),
    new GridColDesc("Direct", "Writes", GridColFmt.LONG, 12, "odStatements", "DIRECT_WRITES", LO),
    new GridColDesc("Sec", "Nbr", GridColFmt.LONG, 4, "odStatements", "SECTION_NUMBER", LO),
    new GridColDesc("Cost", "Estimate", GridColFmt.LONG, 12, "odStatements", "QUERY_COST_ESTIMATE", LO),
    new GridColDesc("Card", "Estimate", GridColFmt.LONG, 12, "odStatements", "QUERY_CARD_ESTIMATE", MD),
    new GridColDesc("DB", "User", GridColFmt.LJ_TEXT, 8, "odStatements", "AUTH_ID", MD),
    new GridColDesc("UOW", "Id", GridColFmt.LJ_TEXT, 8, "odStatements", "UOW_ID", MD),
    new GridColDesc("Activity", "Id", GridColFmt.LJ_TEXT, 8, "odStatements", "ACTIVITY_ID", MD),
    new GridColDesc("Statement", "Text", GridColFmt.LJ_TEXT, 18, "odStatements", "STMT_TEXT", HI),
    new GridColDesc("Complete", "Text", GridColFmt.LJ_TEXT, 0, "odStatements", "COMPLETE_TEXT", HI),
  };

  /**
   * There are thirteen roles, one per result column of the matching query, so the length must
   * change whenever that query gains or loses a column.
   */
  public static final ColRole odDbHierMemSetPoolColRole[] = {
    RAW, RAW, RAW, RAW, RAW, RAW, RAW,
    RAW, RAW, RAW, RAW, RAW, RAW,
  };

}
