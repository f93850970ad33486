package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Constants pairing monitoring SQL with column roles and grid column descriptions for the
 * throughput members and workload assignment reports. Live and od variants share one column order.
 */
public class TxtRtmonQueries {
  private static final ColRole DELTA = ColRole.DELTA;
  private static final ColRole RAW = ColRole.RAW;
  private static final ColRole ROW_ID = ColRole.ROW_ID;

  private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
  private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;

  /**
   * One role per column of the throughput members query, 17 in all. The two DELTA entries are
   * total_buffers_sent and total_buffers_rcvd, the same columns throughputMembersGCD shows per
   * second. Adding or removing a select column needs the same change here, in the od array and in
   * the GCD.
   */
  public static final ColRole[] throughputMembersColRole =
    // row id, raw, raw, delta, delta, then raw
    new ColRole[] {ROW_ID,      RAW, RAW,         DELTA,  DELTA,  RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW};

  /**
   * Same 17 positions for the od report, which shows the two buffer counters as plain totals under
   * the "Actual" headings.
   */
  public static final ColRole[] odThroughputMembersColRole =
    // row id, then raw values only
    new ColRole[] {ROW_ID,      RAW, RAW,         RAW,    RAW,    RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW};

  /**
   * log_used_pct is a fraction, not a value times 100: used/(used+available), and null when both
   * are zero so the division cannot fail. Adding 0.00005 before the truncating DECIMAL(6,5) cast
   * rounds to four places, so 0.12345 becomes 0.12350. conn_tab groups by member and
   * connection_status, so a member with connections in several states yields one row per state,
   * each repeating that member's other values. Members without FCM connection rows are absent, and
   * members missing from the other tables get nulls. Pool sizes are multiplied by 1024 for the
   * byte-formatted Pool columns. mem_tab1 leaves out PRIVATE sets, and mem_tab2 counts only
   * APPLICATION and DATABASE pools.
   */
  public static final String throughputMembersSql_OLD =
    "with conn_tab as(" +
    "select member, substr(connection_status,1,10) as connection_status," +
           "sum(total_buffers_sent) as total_buffers_sent, " +
           "sum(total_buffers_rcvd) as total_buffers_rcvd " +
    "from table(mon_get_fcm_connection_list(xxx)) " +
    "group by member, connection_status), " +
    "mem_tab1 as(" +
    "select member, sum(memory_pool_used)*1024 as mem_pool_used, " +
                   "sum(memory_pool_used_hwm)*1024 as mem_pool_used_hwm " +
    "from table(mon_get_memory_pool(null,current_server,xxx)) " +
    "where memory_set_type not in('PRIVATE') " +
    "group by member), " +
    "mem_tab2 as(" +
    "select member, count(*) as num_mem_pool " +
    "from table(mon_get_memory_pool(null,current_server,xxx)) " +
    "where memory_set_type in('APPLICATION','DATABASE') " +
    "group by member), " +
    "tsp_tab as(" +
    "select member, sum(tbsp_used_pages*tbsp_page_size) as space_used, " +
                   "sum(tbsp_total_pages*tbsp_page_size) as total_space " +
    "from table(mon_get_tablespace('',xxx)) " +
    "group by member), " +
    "log_tab as(" +
    "select member, current_active_log, first_active_log, last_active_log, " +
                   "total_log_used, " +
                   "cast(case (total_log_used+total_log_available) when 0 then null else " +
    "dec(cast(total_log_used as double)/(total_log_used+total_log_available)+0.00005,6,5) " +
                   "end as double) as log_used_pct, " +
                   "applid_holding_oldest_xact " +
    "from table(mon_get_transaction_log(xxx))" +
    ")" +
    "select conn_tab.member,conn_tab.connection_status,fcm.buff_free_bottom," +
           "conn_tab.total_buffers_sent,conn_tab.total_buffers_rcvd," +
           "mem_tab1.mem_pool_used,mem_tab1.mem_pool_used_hwm,fcm.ch_free," +
           "tsp_tab.space_used,tsp_tab.total_space," +
           "log_tab.current_active_log,log_tab.first_active_log,log_tab.last_active_log," +
           "mem_tab2.num_mem_pool,log_tab.total_log_used,log_tab.log_used_pct," +
           "log_tab.applid_holding_oldest_xact " +
    "from conn_tab left outer join table(mon_get_fcm (xxx)) as fcm " +
    "\ton conn_tab.member=fcm.member left outer join mem_tab1 " +
    "\ton conn_tab.member=mem_tab1.member left outer join tsp_tab " +
    "\ton conn_tab.member=tsp_tab.member left outer join log_tab " +
    "\ton conn_tab.member=log_tab.member left outer join mem_tab2" +
    "\ton conn_tab.member=mem_tab2.member order by member";

  /**
   * Same text as throughputMembersSql_OLD. The 17 selected columns match throughputMembersColRole
   * and throughputMembersGCD position by position.
   */
  public static final String throughputMembersSql_10_5 =
    "with conn_tab as(" +
    "select member, substr(connection_status,1,10) as connection_status," +
           "sum(total_buffers_sent) as total_buffers_sent, " +
           "sum(total_buffers_rcvd) as total_buffers_rcvd " +
    "from table(mon_get_fcm_connection_list(xxx)) " +
    "group by member, connection_status), " +
    "mem_tab1 as(" +
    "select member, sum(memory_pool_used)*1024 as mem_pool_used, " +
                   "sum(memory_pool_used_hwm)*1024 as mem_pool_used_hwm " +
    "from table(mon_get_memory_pool(null,current_server,xxx)) " +
    "where memory_set_type not in('PRIVATE') " +
    "group by member), " +
    "mem_tab2 as(" +
    "select member, count(*) as num_mem_pool " +
    "from table(mon_get_memory_pool(null,current_server,xxx)) " +
    "where memory_set_type in('APPLICATION','DATABASE') " +
    "group by member), " +
    "tsp_tab as(" +
    "select member, sum(tbsp_used_pages*tbsp_page_size) as space_used, " +
                   "sum(tbsp_total_pages*tbsp_page_size) as total_space " +
    "from table(mon_get_tablespace('',xxx)) " +
    "group by member), " +
    "log_tab as(" +
    "select member, current_active_log, first_active_log, last_active_log, " +
                   "total_log_used, " +
                   "cast(case (total_log_used+total_log_available) when 0 then null else " +
    "dec(cast(total_log_used as double)/(total_log_used+total_log_available)+0.00005,6,5) " +
                   "end as double) as log_used_pct, " +
                   "applid_holding_oldest_xact " +
    "from table(mon_get_transaction_log(xxx))" +
    ")" +
    "select conn_tab.member,conn_tab.connection_status,fcm.buff_free_bottom," +
           "conn_tab.total_buffers_sent,conn_tab.total_buffers_rcvd," +
           "mem_tab1.mem_pool_used,mem_tab1.mem_pool_used_hwm,fcm.ch_free," +
           "tsp_tab.space_used,tsp_tab.total_space," +
           "log_tab.current_active_log,log_tab.first_active_log,log_tab.last_active_log," +
           "mem_tab2.num_mem_pool,log_tab.total_log_used,log_tab.log_used_pct," +
           "log_tab.applid_holding_oldest_xact " +
    "from conn_tab left outer join table(mon_get_fcm (xxx)) as fcm " +
    "\ton conn_tab.member=fcm.member left outer join mem_tab1 " +
    "\ton conn_tab.member=mem_tab1.member left outer join tsp_tab " +
    "\ton conn_tab.member=tsp_tab.member left outer join log_tab " +
    "\ton conn_tab.member=log_tab.member left outer join mem_tab2" +
    "\ton conn_tab.member=mem_tab2.member order by member";


  /**
   * Entries follow the select order. Each gives the live report heading and format first, then the
   * od heading and format, and ends with the result column name as aliased in the SQL.
   */
  public static final GridColDesc[] throughputMembersGCD =
  // Note that this report is sorted by member.
  {new GridColDesc("Partition",  "Number",      "throughputMembers",GridColFmt.INT,   "Partition", "Number",      "odThroughputMembers",GridColFmt.INT,  9,  "MEMBER", HI),
//    !!! this is a text field
   new GridColDesc("Partition",  "Status",      "throughputMembers",GridColFmt.LJ_TEXT, "Partition", "Status",      "odThroughputMembers",GridColFmt.LJ_TEXT, 10, "CONNECTION_STATUS", MD),

   new GridColDesc("Buffer",     "LWM",         "throughputMembers",GridColFmt.LONG,"Buffer",   "LWM",    "odThroughputMembers",GridColFmt.LONG, 7, "BUFF_FREE_BOTTOM", MD),
  // delta values are shown per second
   new GridColDesc("Delta",      "BufSent/s",   "throughputMembers",GridColFmt.PER_SEC_LABEL,"Actual",   "BufSent", "odThroughputMembers",GridColFmt.LONG, 9, "TOTAL_BUFFERS_SENT", MD),
   new GridColDesc("Delta",      "BufRcvd/s",   "throughputMembers",GridColFmt.PER_SEC_LABEL,"Actual",   "BufRcvd","odThroughputMembers",GridColFmt.LONG, 9, "TOTAL_BUFFERS_RCVD", MD),

  // bytes have a promote format
   new GridColDesc("Pool",       "CurrSize",    "throughputMembers",GridColFmt.PROMOTE_BYTES_LABEL,    "Pool",   "CurrSize", "odThroughputMembers",GridColFmt.PROMOTE_BYTES_LABEL, 12, "MEM_POOL_USED",     MD),
   new GridColDesc("Pool",       "HWM",         "throughputMembers",GridColFmt.PROMOTE_BYTES_LABEL,    "Pool",   "HWM", "odThroughputMembers",GridColFmt.PROMOTE_BYTES_LABEL, 12, "MEM_POOL_USED_HWM", MD),
   new GridColDesc("Channels",   "Free",        "throughputMembers",GridColFmt.LONG, "Channels", "Free", "odThroughputMembers",GridColFmt.LONG, 7,  "CH_FREE", MD),
   new GridColDesc("Space",      "Used",        "throughputMembers",GridColFmt.PROMOTE_BYTES_LABEL,    "Space",  "Used", "odThroughputMembers",GridColFmt.PROMOTE_BYTES_LABEL, 12, "SPACE_USED", MD),
   new GridColDesc("Total",      "Space",       "throughputMembers",GridColFmt.PROMOTE_BYTES_LABEL,    "Total",  "Space", "odThroughputMembers",GridColFmt.PROMOTE_BYTES_LABEL, 12, "TOTAL_SPACE", MD),
   new GridColDesc("Log",        "Current",     "throughputMembers",GridColFmt.LONG, "Log",    "Current", "odThroughputMembers",GridColFmt.LONG, 7,    "CURRENT_ACTIVE_LOG", MD),
   new GridColDesc("Log",        "First",       "throughputMembers",GridColFmt.LONG, "Log",    "First", "odThroughputMembers",GridColFmt.LONG, 7,   "FIRST_ACTIVE_LOG", MD),
   new GridColDesc("Log",        "Last",        "throughputMembers",GridColFmt.LONG, "Log",    "Last", "odThroughputMembers",GridColFmt.LONG, 7,    "LAST_ACTIVE_LOG", MD),
   new GridColDesc("Number",     "of Pools",    "throughputMembers",GridColFmt.INT, "Number", "of Pools", "odThroughputMembers",GridColFmt.INT,    12,   "NUM_MEM_POOL", MD),
   new GridColDesc("Log Space",  "Used",        "throughputMembers",GridColFmt.PROMOTE_BYTES_LABEL,    "Log Space",  "Used", "odThroughputMembers",GridColFmt.PROMOTE_BYTES_LABEL, 12, "TOTAL_LOG_USED", MD),
  // percent does not have a promote format
   new GridColDesc("Percent of", "Log Used",    "throughputMembers",GridColFmt.PERCENT, "Percent of", "Log Used", "odThroughputMembers",GridColFmt.PERCENT, 12, "LOG_USED_PCT", MD),
   new GridColDesc("Agent ID",   "Holding 1st Log", "throughputMembers",GridColFmt.INT, "Agent ID",  "Holding 1st Log", "odThroughputMembers",GridColFmt.INT, 12, "APPLID_HOLDING_OLDEST_XACT", MD)
  };

  /**
   * Report keys. The summary ColRole arrays below follow these names.
   */
  public static final String THROUGHPUT_MEMBERS_SUMMARY = "throughputMembersSummary";
  public static final String OD_THROUGHPUT_MEMBERS_SUMMARY = "odThroughputMembersSummary";

  // skew and max pairs
  public static final ColRole[] throughputMembersSummaryColRole =
        new ColRole[] {RAW,         RAW, RAW, RAW, DELTA, DELTA,  DELTA, DELTA};

  /**
   * No ROW_ID here because the summary query returns a single aggregate row. All eight columns
   * stay raw for the od report, while the live array takes the two buffer pairs as DELTA.
   */
  public static final ColRole[] odThroughputMembersSummaryColRole =
        new ColRole[] {RAW,         RAW, RAW, RAW, RAW, RAW,  RAW, RAW};
  /**
   * Each skew is max minus mean. The mean is the column sum over the joined rows divided by the
   * row count of that CTE, so members at 10, 20 and 30 give 60/3 = 20 and a skew of 10. Rows are
   * driven by conn_tab, so a member with memory pools but no FCM connection rows is left out of
   * the memory sums yet still counted in mem_tab. Memory sums here are not scaled by 1024. The
   * eight columns come out as skew/max pairs, in the order of the summary ColRole arrays.
   */
  public static final String throughputMembersSummarySql =
    "with mem_tab as(" +
         "select member, sum(memory_pool_used) as mem_pool_used, " +
                        "sum(memory_pool_used_hwm) as mem_pool_used_hwm " +
         "from table(mon_get_memory_pool(null,current_server,xxx)) group by member)," +
    "conn_tab as(" +
         "select member," +
                "sum(total_buffers_sent) as total_buffers_sent," +
                "sum(total_buffers_rcvd) as total_buffers_rcvd " +
           "from table(mon_get_fcm_connection_list(xxx)) " +
          "group by member)" +
    "select (max(mem_pool_used)-sum(mem_pool_used)/(select count(*) from mem_tab))" +
             " as skew_mem_pool_used," +
            "max(mem_pool_used) as max_mem_pool_used," +
           "(max(mem_pool_used_hwm)-sum(mem_pool_used_hwm)/(select count(*) from mem_tab))" +
             " as skew_mem_pool_used_hwm," +
            "max(mem_pool_used_hwm) as max_mem_pool_used_hwm," +
           "(max(total_buffers_sent)-sum(total_buffers_sent)/(select count(*) from conn_tab as))" +
             " as skew_total_buffers_sent," +
            "max(total_buffers_sent) as max_total_buffers_sent," +
           "(max(total_buffers_rcvd)-sum(total_buffers_rcvd)/(select count(*) from conn_tab as))" +
             " as skew_total_buffers_rcvd," +
            "max(total_buffers_rcvd) as max_total_buffers_rcvd " +
    "from conn_tab left outer join mem_tab " +
    "     on mem_tab.member=conn_tab.member";

  public static final String OD_THROUGHPUT_MEMBERS_SIDE_SUMMARY = "odThroughputMembersSideSummary";
  public static final ColRole[] odThroughputMembersSideSummaryColRole =
    new ColRole[] {ROW_ID,      RAW};
  /**
   * One row per member with the same non-PRIVATE pool sum, scaled by 1024, as mem_tab1. Member is
   * the row id in odThroughputMembersSideSummaryColRole.
   */
  public static final String throughputMembersSideSummarySql =
    "select member," +
    "sum(memory_pool_used)*1024 as mem_pool_used from table(mon_get_memory_pool(null,current_server,xxx)) where memory_set_type not in('PRIVATE')"
    + " group by member";

  public static final String WORKLOAD_ASSIGNMENT = "workloadAssignment";
  public static final String OD_WORKLOAD_ASSIGNMENT = "odWorkloadAssignment";
  /**
   * Positions 17 to 21 are the five summed counters, act_completed_total through
   * thresh_violations, taken as deltas. Everything else, including connection_start_time and the
   * '-' text columns, is raw.
   */
  public static final ColRole[] workloadAssignmentColRole =
        //    1     2    3    4   5   6   7  8   9  10  11  12  13  14  15  16   17     18     19    20    21    22   23   24  25  26
        new ColRole[] {ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, DELTA, DELTA,DELTA,DELTA,DELTA, RAW, RAW, RAW, RAW, RAW};

  /**
   * Same 26 positions, with the counters kept raw for the od report.
   */
  public static final ColRole[] odWorkloadAssignmentColRole =
        //    1     2    3    4   5   6   7  8   9  10  11  12  13  14  15  16   17     18     19    20    21    22   23   24  25  26
    new ColRole[] {ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,RAW, RAW,RAW,RAW,RAW, RAW, RAW, RAW, RAW, RAW};

 /**
  * Same 26 columns as workloadAssigmentSQL, but agents come from wlm_get_service_class_agents and
  * internal_appl is always the constant '?'. The role and group lists concatenate ", name" per
  * row. substr from position 3 drops the leading ", " and keeps at most 27 characters, so ", R1,
  * R2" becomes "R1, R2" and longer lists are cut.
  */
 public static final String workloadAssigmentSQL_OLD =
 "with mgc as " +
 "(select application_handle,member,session_auth_id,coord_member," +
        "connection_start_time,act_completed_total,act_aborted_total," +
        "act_rejected_total,wlm_queue_assignments_total,thresh_violations," +
        "last_executable_id " +
   "from table(mon_get_connection(null, xxx))), " +
 "mga as " +
 "(select application_handle,member,agent_type,event_type,event_object,event_state " +
 "from table(wlm_get_service_class_agents(null,null,null,xxx))), " +
   "roleauth as " +
   "(select  grantee,substr( xmlserialize( xmlagg( xmltext( concat( ', ', rolename))) as varchar( 30000 )), 3, 27 ) as rolename " +
    "from syscat.roleauth group by grantee) " +
   // note this query does NOT group by member.
 "select wlm.application_handle as application_handle,event_type,event_object,event_state," +
         "wlm.coord_member as coord_member," +
         "min(connection_start_time) as connection_start_time," +
         "wlm.workload_name as workload_name," +
         "wlm.system_auth_id as system_auth_id," +
         "wlm.session_auth_id as session_auth_id," +
         "wlm.application_name as application_name," +
         "wlm.client_wrkstnname as client_wrkstnname," +
         "wlm.client_acctng as client_acctng," +
         "wlm.client_user as client_user," +
         "wlm.client_applname as client_applname," +
         "rolename," +
         "(select substr( xmlserialize( xmlagg( xmltext( concat( ', ', group))) as varchar( 30000 )), 3, 27 )" +
         " FROM table(auth_list_groups_for_authid(system_auth_id))) as group_list," +
         "sum(act_completed_total) as act_completed_total," +
         "sum(act_aborted_total) as act_aborted_total," +
         "sum(act_rejected_total) as act_rejected_total," +
         "sum(mgc.wlm_queue_assignments_total) as wlm_queue_assignments_total," +
         "sum(mgc.thresh_violations) as thresh_violations," +
         "last_executable_id as executable_id," +
         "'-' as stmt_text," +
         "'-' as short_stmt_text," +
         "wlm.address as address," +
         "varchar('?', 3) as internal_appl " +
           "from table(wlm_get_service_class_workload_occurrences('', '', xxx)) as wlm " +
                "left outer join mgc on wlm.application_handle = mgc.application_handle and wlm.member = mgc.member " +
               "join mga on wlm.application_handle = mga.application_handle and wlm.member = mga.member " +
                  "and mga.agent_type = 'COORDINATOR' left outer join roleauth " +
               "on wlm.system_auth_id = roleauth.grantee " +
                 "GROUP BY wlm.application_handle,event_type,event_object,event_state,wlm.coord_member," +
                           "wlm.workload_name,wlm.system_auth_id,wlm.session_auth_id,wlm.application_name," +
                           "wlm.client_wrkstnname,wlm.client_acctng,wlm.client_user,wlm.client_applname,rolename," +
                           "last_executable_id,address " +
        "ORDER BY wlm.application_handle";


 /**
  * mga reads mon_get_agent and maps is_system_appl 0 to 'No' and anything else to 'Yes'. The
  * varchar(3) gives internal_appl the same type as the '?' constant. Because internal_appl is no
  * longer a constant, it also has to appear in the GROUP BY. Only COORDINATOR agents are joined,
  * with an inner join, so an occurrence without a coordinator agent row on the same member is
  * dropped. The left join to mgc leaves the counters null when no connection row matches. The
  * result is not grouped by member: counters are summed across members for each application
  * handle, and the earliest connection_start_time is kept.
  */
 public static final String workloadAssigmentSQL =
 "with mgc as " +
 "(select application_handle,member,session_auth_id,coord_member," +
        "connection_start_time,act_completed_total,act_aborted_total," +
        "act_rejected_total,wlm_queue_assignments_total,thresh_violations," +
        "last_executable_id " +
   "from table(mon_get_connection(null, xxx, 1))), " +
 "mga as " +
 "(select application_handle,member,agent_type,event_type,event_object,event_state" +
 ",case when is_system_appl = 0 then varchar('No', 3)"+
 "\t\t  else varchar('Yes', 3) end"+
 "\t\t  as internal_appl " +
 "from table(mon_get_agent(null,null,null,xxx))), " +
   "roleauth as " +
   "(select  grantee,substr( xmlserialize( xmlagg( xmltext( concat( ', ', rolename))) as varchar( 30000 )), 3, 27 ) as rolename " +
    "from syscat.roleauth group by grantee) " +
   // note this query does NOT group by member.
 "select wlm.application_handle as application_handle,event_type,event_object,event_state," +
         "wlm.coord_member as coord_member," +
         "min(connection_start_time) as connection_start_time," +
         "wlm.workload_name as workload_name," +
         "wlm.system_auth_id as system_auth_id," +
         "wlm.session_auth_id as session_auth_id," +
         "wlm.application_name as application_name," +
         "wlm.client_wrkstnname as client_wrkstnname," +
         "wlm.client_acctng as client_acctng," +
         "wlm.client_user as client_user," +
         "wlm.client_applname as client_applname," +
         "rolename," +
         "(select substr( xmlserialize( xmlagg( xmltext( concat( ', ', group))) as varchar( 30000 )), 3, 27 )" +
         " FROM table(auth_list_groups_for_authid(system_auth_id))) as group_list," +
         "sum(act_completed_total) as act_completed_total," +
         "sum(act_aborted_total) as act_aborted_total," +
         "sum(act_rejected_total) as act_rejected_total," +
         "sum(mgc.wlm_queue_assignments_total) as wlm_queue_assignments_total," +
         "sum(mgc.thresh_violations) as thresh_violations," +
         "last_executable_id as executable_id," +
         "'-' as stmt_text," +
         "'-' as short_stmt_text," +
         "wlm.address as address," +
         "internal_appl " +
           "from table(wlm_get_service_class_workload_occurrences('', '', xxx)) as wlm " +
                "left outer join mgc on wlm.application_handle = mgc.application_handle and wlm.member = mgc.member " +
               "join mga on wlm.application_handle = mga.application_handle and wlm.member = mga.member " +
                  "and mga.agent_type = 'COORDINATOR' left outer join roleauth " +
               "on wlm.system_auth_id = roleauth.grantee " +
                 "GROUP BY wlm.application_handle,event_type,event_object,event_state,wlm.coord_member," +
                           "wlm.workload_name,wlm.system_auth_id,wlm.session_auth_id,wlm.application_name," +
                           "wlm.client_wrkstnname,wlm.client_acctng,wlm.client_user,wlm.client_applname,rolename," +
                           "last_executable_id,address,internal_appl " +
        "ORDER BY wlm.application_handle";

}
