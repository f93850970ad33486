package com.ibm.datatools.dsweb.otstext.gui;

import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Holds the SQL text, per-column roles and grid column layouts for the text monitor views. Each
 * view is named by a string constant, and that same string is used as the tblName of its grid
 * columns.
 */
public class TxtRtmonQueries {

    /**
     * Short aliases keep the role and priority arrays below readable. They are the same enum
     * constants, not copies.
     */
    private static final ColRole DELTA = ColRole.DELTA;
    private static final ColRole RAW = ColRole.RAW;
    private static final ColRole ROW_ID = ColRole.ROW_ID;
    private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
    private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
    private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;

    /**
     * Each statement running on the connection becomes one row. Activity values come first; the
     * package cache entry for the connection's last executable id fills in when there is no
     * activity row. The per-member rows are then summed per executable id. Rows are kept only
     * where the left-joined agent is ACTIVE, so a connection with no active agent returns nothing.
     */
    public static final String podApplHandleDetailStmtSummarySql_10_5 = "with stmt_info as"
            + "\t(select"
            + "\t\t coalesce(act.member, pcs.member)"
            + "\t\t\tas member"
            + "\t\t,case when act.activity_type is not null then act.activity_type"
            + "\t\t      else (case when pcs.section_type = 'D' then 'Dynamic statement'"
            + "\t\t                 when pcs.section_type = 'S' then 'Static statement'"
            + "\t\t                 else 'Unknown' end) end"
            + "\t\t\tas activity_type"
            + "\t\t,case when act.activity_type is not null then agent.request_type"
            + "\t\t\t  else 'Close' end"
            + "\t\t\tas request_type"
            + "\t\t,act.entry_time"
            + "\t\t,coalesce(act.total_cpu_time, pcs.total_cpu_time)"
            + "\t\t\tas total_cpu_time_us"
            + "\t\t,coalesce(act.stmt_exec_time, pcs.stmt_exec_time)"
            + "\t\t   \tas stmt_exec_time_ms"
            + "\t\t,coalesce(act.query_cost_estimate, pcs.query_cost_estimate)"
            + "\t\t   \tas query_cost_estimate"
            + "\t\t,act.query_card_estimate"
            + "\t\t,act.agents_top"
            + "\t\t,coalesce(act.total_section_sort_time, pcs.total_section_sort_time)"
            + "\t\t   \tas total_section_sort_time_ms"
            + "\t\t,coalesce(act.sort_overflows, pcs.sort_overflows)"
            + "\t      \tas sort_overflows"
            + "\t\t,coalesce(act.total_sorts, pcs.total_sorts)"
            + "\t\t   \tas total_sorts"
            + "\t\t,act.query_actual_degree"
            + "\t\t,act.num_agents"
            + "\t\t,coalesce(act.pool_data_l_reads+act.pool_temp_data_l_reads"
            + "\t\t\t    + act.pool_xda_l_reads + act.pool_temp_xda_l_reads"
            + "\t\t\t\t+ act.pool_index_l_reads + act.pool_temp_index_l_reads"
            + "\t\t\t\t+ act.pool_col_l_reads + act.pool_temp_col_l_reads,"
            + "\t\t        pcs.pool_data_l_reads+pcs.pool_temp_data_l_reads"
            + "\t\t\t\t+ pcs.pool_xda_l_reads + pcs.pool_temp_xda_l_reads"
            + "\t\t\t\t+ pcs.pool_index_l_reads + pcs.pool_temp_index_l_reads"
            + "\t\t\t\t+ pcs.pool_col_l_reads + pcs.pool_temp_col_l_reads)"
            + "\t\t\tas pool_l_reads"
            + "\t\t,coalesce(act.pool_data_p_reads + act.pool_index_p_reads + act.pool_xda_p_reads"
            + "\t\t\t\t+ act.pool_temp_data_p_reads + act.pool_temp_index_p_reads"
            + "\t\t\t\t+ act.pool_temp_xda_p_reads + act.pool_col_p_reads + act.pool_temp_col_p_reads,"
            + "\t\t\t    pcs.pool_data_p_reads + pcs.pool_index_p_reads + pcs.pool_xda_p_reads"
            + "\t\t\t\t+ pcs.pool_temp_data_p_reads + pcs.pool_temp_index_p_reads"
            + "\t\t\t\t+ pcs.pool_temp_xda_p_reads + pcs.pool_col_p_reads + pcs.pool_temp_col_p_reads)"
            + "\t\t\tas pool_p_reads"
            + "\t\t,coalesce(act.pool_data_l_reads, pcs.pool_data_l_reads)"
            + "\t\t    as pool_data_l_reads"
            + "\t\t,coalesce(act.pool_index_l_reads, pcs.pool_index_l_reads)"
            + "\t\t\tas pool_index_l_reads"
            + "\t\t,coalesce(act.pool_temp_data_l_reads + act.pool_temp_xda_l_reads + act.pool_temp_index_l_reads,"
            + "\t\t\t\tpcs.pool_temp_data_l_reads + pcs.pool_temp_xda_l_reads + pcs.pool_temp_index_l_reads)"
            + "\t\t\tas temp_l_reads"
            + "\t\t,coalesce(act.int_rows_deleted, pcs.int_rows_deleted)"
            + "\t\t    as int_rows_deleted"
            + "\t\t,coalesce(act.int_rows_updated, pcs.int_rows_updated)"
            + "\t\t    as int_rows_updated"
            + "\t\t,coalesce(act.int_rows_inserted, pcs.int_rows_inserted)"
            + "\t\t    as int_rows_inserted"
            + "\t\t,coalesce(case when length(act.stmt_text) <= 30 then cast(act.stmt_text as varchar(30)) "
            + "                    else cast(substr(act.stmt_text,1,27) || '...' as varchar(30)) end,"
            + "\t\t          case when length(pcs.stmt_text) <= 30 then cast(pcs.stmt_text as varchar(30))"
            + "\t\t               else cast(substr(pcs.stmt_text,1,27) || '...' as varchar(30)) end)"
            + "\t\t\tas stmt_text"
            + "\t\t,conn.application_handle"
            + "\t\t,coalesce(act.executable_id, pcs.executable_id) as executable_id"
            + "\t from table(mon_get_connection(null,xxx, 1)) as conn"
            + "\t\t  left outer join table(mon_get_activity(null,xxx)) as act"
            + "\t\t\t\ton  conn.application_handle=act.application_handle "
            + " and"
            + "\t\t            conn.member=act.member"
            + "\t\t  left outer join table(mon_get_agent(null, null, null, xxx)) as agent"
            + "\t\t        on  conn.application_handle=agent.application_handle "
            + " and"
            + "\t\t            conn.member=agent.member"
            + "\t\t  left outer join table(mon_get_pkg_cache_stmt(null, null, null, xxx)) as pcs"
            + "\t\t        on \tconn.last_executable_id = pcs.executable_id and"
            + "\t\t            conn.member = pcs.member" + "\t where conn.application_handle = ? and"
            + "\t\t   conn.application_handle = ? and" + "\t\t   agent.agent_state='ACTIVE'),"
            + "max_cpu_member as" + "\t(select" + "\t\t stmt_info.executable_id"
            + "\t\t,member as maxCpuMember"
            + "\t\t,max_total_cpu_time_us"
            + "\t from stmt_info,"
            + "\t\t  (select"
            + "\t\t   \t\t executable_id"
            + "\t\t \t\t,max(stmt_info.total_cpu_time_us) as max_total_cpu_time_us"
            + "\t\t   from stmt_info"
            + "\t\t   group by executable_id) as t"
            + "\t where \tstmt_info.executable_id = t.executable_id and"
            + "\t\t   \tstmt_info.total_cpu_time_us = t.max_total_cpu_time_us)"
            + " select"
            + "\t    min(application_handle) as application_handle"
            + "\t   ,max(stmt_text) as stmt_text"
            + "\t   ,max(activity_type) as activity_type"
            + "\t   ,max(request_type) as request_type"
            + "\t   ,min(entry_time) as entry_time"
            + "\t   ,cast(sum(total_cpu_time_us)/1000.0 as double) as total_cpu_time_ms"
            + "\t   ,sum(stmt_exec_time_ms) as stmt_exec_time_ms"
            + "\t   ,max(query_cost_estimate) as query_cost_estimate"
            + "\t   ,max(query_card_estimate) as query_card_estimate"
            + "\t   ,max(agents_top) as agents_top"
            + "\t   ,sum(total_section_sort_time_ms) as total_section_sort_time_ms"
            + "\t   ,sum(sort_overflows) as sort_overflows"
            + "\t   ,sum(total_sorts) as total_sorts"
            + "\t   ,max(query_actual_degree) as query_actual_degree"
            + "\t   ,sum(num_agents) as num_agents"
            + "\t   ,sum(pool_l_reads) as pool_l_reads"
            + "\t   ,sum(pool_p_reads) as pool_p_reads"
            + "\t   ,sum(pool_data_l_reads) as pool_data_l_reads"
            + "\t   ,sum(pool_index_l_reads) as pool_index_l_reads"
            + "\t   ,sum(temp_l_reads) as temp_l_reads"
            + "\t   ,case when sum(pool_l_reads) = 0 then 1"
            + "\t         else cast(1 - sum(pool_p_reads) * 1.0 / sum(pool_l_reads) as double) end"
            + "\t\t\tas hit_ratio" + "\t   ,min(maxCpuMember) as maxCpuMember"
            + "\t   ,cast(max(max_total_cpu_time_us) / 1000.0 as double) as maxDBP_cpu_time_ms"
            + "\t   ,sum(int_rows_deleted) as int_rows_deleted"
            + "\t   ,sum(int_rows_updated) as int_rows_updated"
            + "\t   ,sum(int_rows_inserted) as int_rows_inserted"
            + "\t   ,stmt_info.executable_id" + " from stmt_info "
            + "     left outer join max_cpu_member" + "\t   \t\ton \tstmt_info.executable_id = max_cpu_member.executable_id"
            + " group by stmt_info.executable_id" + " order by total_cpu_time_ms desc";

    public static final String POD_APPL_HANDLE_DETAIL_SUBSEC_AGG = "podApplHandleDetailSubSecAgg";
    /**
     * tblName on each column repeats the value of POD_APPL_HANDLE_DETAIL_SUBSEC_AGG. Cursor name
     * and subsection number are the only HI-priority columns, and DBP and agent counts are LO.
     */
    public static final GridColDesc podApplHandleDetailSubSecAggGridGCD[] = {
            // Header1 Header2 Fmt Cols tblName sqlName sortPri
            new GridColDesc("Cursor", "Name", GridColFmt.LJ_TEXT, 6, "podApplHandleDetailSubSecAgg",
                    "CURSOR_NAME", HI),
            new GridColDesc("Sub", "Sec", GridColFmt.INT, 3,
                    "podApplHandleDetailSubSecAgg", "SUBSEC_NUM", HI),
            new GridColDesc("Cpu", "(Sys+Usr)", GridColFmt.DOUBLE6, 9,
                    "podApplHandleDetailSubSecAgg", "CPU_TOTAL", MD),
            new GridColDesc("Cpu", "Skew", GridColFmt.PERCENT, 4,
                    "podApplHandleDetailSubSecAgg", "CPU_SKEW", MD),
            new GridColDesc("Row", "Skew", GridColFmt.PERCENT, 4,
                    "podApplHandleDetailSubSecAgg", "ROW_SKEW", MD),
            new GridColDesc("Rows", "Read", GridColFmt.LONG, 4,
                    "podApplHandleDetailSubSecAgg", "ROW_READ", MD),
            new GridColDesc("Rows", "Written", GridColFmt.LONG, 7,
                    "podApplHandleDetailSubSecAgg", "ROW_WRITTEN", MD),
            new GridColDesc("TqRows", "Read", GridColFmt.LONG, 6,
                    "podApplHandleDetailSubSecAgg", "TQROWS_READ", MD),
            new GridColDesc("TqRows", "Written", GridColFmt.LONG, 7,
                    "podApplHandleDetailSubSecAgg", "TQROWS_WRITTEN", MD),
            new GridColDesc("Tq", "Spills", GridColFmt.LONG, 6,
                    "podApplHandleDetailSubSecAgg", "TQ_SPILLS", MD),
            new GridColDesc("Exec", "Time", GridColFmt.DOUBLE6, 4,
                    "podApplHandleDetailSubSecAgg", "EXEC_TIME", MD),
            new GridColDesc("# of", "DBP", GridColFmt.INT, 4,
                    "podApplHandleDetailSubSecAgg", "DBP_NUM", LO),
                    
            new GridColDesc("# of", "Agents", GridColFmt.INT, 6,
                    "podApplHandleDetailSubSecAgg", "AGENTS_NUM", LO),
            new GridColDesc("SubSection", "Status", GridColFmt.LJ_TEXT, 10,
                    "podApplHandleDetailSubSecAgg", "SUBSEC_STATUS", MD),
            new GridColDesc("Waiting", "TQueue(s)", GridColFmt.LJ_TEXT, 9,
                    "podApplHandleDetailSubSecAgg", "WAIT_TQ", MD) };

    // Variables for Agent Detail grid
    public static final String POD_APPL_HANDLE_DETAIL_AGENT = "podApplHandleDetailAgent";
    /**
     * There are five RAW roles, one for each of the five columns selected by the agent queries.
     */
    public static final ColRole podApplHandleDetailAgentColRole[] = { RAW, RAW, RAW, RAW, RAW };
    /**
     * This uses the snapshot functions and identifies the agent by agent_id. The 10.5 statement
     * instead identifies it by application_handle and reports associated as "yes"/"no" from a
     * different test.
     */
    public static final String podApplHandleDetailAgentSql_OLD = " select"
            + "\t agent.agent_pid as agent_tid"
            + "\t,case when agent.agent_pid = appl.coord_agent_pid and"
            + "\t\t       agent.member = appl.coord_node_num then 'no'"
            + "\t\t  else 'yes' end  "
            + "\tas associated" + "\t,agent.member"
            + "\t,memory_pool_type" + "\t,memory_pool_used * 1024 as memory_pool_used_bytes"
            + " from table(snap_get_agent(current_server, xxx)) as agent "
            + "     left outer join sysibmadm.applications as appl"
            + "\t\t\ton agent.agent_id = appl.agent_id and" + "\t\t\t   agent.member=appl.member"
            + "      left outer join table(mon_get_memory_pool(null,null,xxx)) as memory "
            + "   \t\ton agent.agent_pid = memory.edu_id" + " where agent.agent_id = ?";

    /**
     * memory_pool_used is multiplied by 1024 before the PROMOTE_BYTES_LABEL column formats it, so
     * 64 becomes 65536. The left join to memory pools can give one row per pool for the same
     * agent.
     */
    public static final String podApplHandleDetailAgentSql_10_5 = " select"
            + "\t agent_tid"
            + "\t,case when agent_state = 'ASSOCIATED' then 'Yes' "
            + "       else 'No' end  "
            + "\tas associated" 
            + "\t,agent.member"
            + "\t,memory_pool_type" 
            + "\t,memory_pool_used * 1024 as memory_pool_used_bytes"
            + " from table(mon_get_agent(null,null,null,xxx)) as agent "
            + "     left outer join table(mon_get_memory_pool(null,null,xxx)) as memory "
            + "   \t\ton agent.agent_tid = memory.edu_id"
            + " where agent.application_handle = ?";

    /**
     * Each sqlName matches an upper-cased alias from the agent query, for example
     * MEMORY_POOL_USED_BYTES. The grid order differs from the select order.
     */
    public static final GridColDesc podApplHandleAgentDetailGridGCD[] = {
            // Header1 Header2 Fmt Cols tblName sqlName sortPri
            new GridColDesc("", "Associated", GridColFmt.LJ_TEXT, 6,
                    "podApplHandleDetailAgent", "ASSOCIATED", HI),
            new GridColDesc("Agent", "Tid", GridColFmt.LONG, 6,
                    "podApplHandleDetailAgent", "AGENT_TID", HI),
            new GridColDesc("Node", "Number", GridColFmt.INT, 6,
                    "podApplHandleDetailAgent", "MEMBER", MD),
            new GridColDesc("Memory", "Size",
                    GridColFmt.PROMOTE_BYTES_LABEL, 6,
                    "podApplHandleDetailAgent", "MEMORY_POOL_USED_BYTES", MD),
            new GridColDesc("Memory", "Pool Type", GridColFmt.LJ_TEXT, 6,
                    "podApplHandleDetailAgent", "MEMORY_POOL_TYPE", MD) };

    public static final String GLOBAL_BUFFER_POOL = "globalBufferPool";
    public static final String OD_GLOBAL_BUFFER_POOL = "odGlobalBufferPool";
    /**
     * There are four roles, one for each column of globalBufferPool_DB2_10_1_2, and all four are
     * DELTA. Changing the select list means changing this array too.
     */
    public static final ColRole globalBufferPoolColRole[] = { DELTA, DELTA, DELTA, DELTA };
    /**
     * This matches globalBufferPoolColRole in length, but the values are shown RAW instead of as
     * deltas.
     */
    public static final ColRole odGlobalBufferPoolColRole[] = { RAW, RAW, RAW, RAW };

    public static final String globalBufferPool_DB2_10_1_2 = "  select "
            + " sum(ssc.pool_data_gbp_l_reads) as pool_data_gbp_l_reads"
            + " , sum(ssc.pool_data_gbp_p_reads) as pool_data_gbp_p_reads"
            + " , sum(gbp.num_gbp_full) as num_gbp_full"
            + " , sum(ssc.total_app_commits) as total_app_commits"
            + " from table(mon_get_service_subclass(null,null,xxx)) as ssc"
            + " join table(mon_get_group_bufferpool(xxx)) as gbp on ssc.member=gbp.member";

    // CF info variables and values

    public static final String CF_INFO = "cfInfo";
    public static final String OD_CF_INFO = "odCfInfo";

    /**
     * There is one role per selected column, in select order: id, home host, current host, state,
     * XI requests, XI time, CPU, memory, first for the first CF and then for the second. Only the
     * two cross-invalidate counters are DELTA.
     */
    public static final ColRole cfInfoColRole[] = { ROW_ID, RAW, RAW, RAW, DELTA, DELTA, RAW, RAW,
            ROW_ID, RAW, RAW, RAW, DELTA, DELTA, RAW, RAW };

    /**
     * This is the same 16-column layout as cfInfoColRole, but every value is RAW, including the
     * counters.
     */
    public static final ColRole odCfInfoColRole[] = { ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
            ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW };

    /**
     * Two CFs are folded into one row by joining cf_info to itself on a.id<>b.id. With a single
     * CF, the b columns, which are the second half, come back null.
     */
    public static final String cfInfo_DB2_10_1_2 = " with cf_sys as ( " + "\t select  id "
            + "\t , max(case when name='HOST_NAME' then value else null end) as host_name "
            + "\t , max(case when name='CPU_USAGE_TOTAL' then value else null end) as cpu_usage_total "
            + "\t , max(case when name='MEMORY_TOTAL' then value else null end) as memory_total "
            + "\t , max(case when name='MEMORY_TOTAL' then unit else null end) as memory_total_units "
            + "\t from sysibmadm.env_cf_sys_resources " + "\t group by id), " + " xi_count as ( "
            + "\t select id " + "\t , total_cf_requests as xi_requests "
            + "\t , total_cf_cmd_time_micro as xi_cmd_time " + "\t from table(mon_get_cf_cmd(null)) "
            + " where cf_cmd_name = 'CrossInvalidate'), " + " cf_info as ( " + "\t select  ii.id"
            + "\t\t\t\t\t\t\t\t , ii.home_host as home_host"
            + "\t\t\t , ii.current_host as current_host"
            + "\t\t , ii.state as state"
            + "\t\t\t\t\t , xi.xi_requests"
            + "\t\t\t\t\t\t , xi.xi_cmd_time"
            + "\t\t\t\t\t\t , cast(cf.cpu_usage_total as double) as cpu_usage_total"
            + "\t\t , case "
            + "\t when cf.memory_total_units = 'KB' then cast(cf.memory_total as double) "
            + "\t when cf.memory_total_units = 'MB' then cast(cf.memory_total as double) * 1024.0 "
            + "\t when cf.memory_total_units = 'GB' then cast(cf.memory_total as double) * 1048576.0 "
            + "\t else null " + "\t end as memory_total"
            + "\t\t\t\t\t from " + "\t table(db2_get_instance_info(null, null, null, null, null)) as ii "
            + "\t left join cf_sys as cf on ii.id=cf.id " + "\t left join xi_count as xi on ii.id=xi.id "
            + "  where ii.Type='CF' ) " + " select a.id as id1 "
            + "\t, a.home_host as home_host1 " + "\t, a.current_host as current_host1 "
            + "\t, a.state as state1 " + "\t, a.xi_requests as xi_requests1 "
            + "\t, a.xi_cmd_time as xi_cmd_time1 "
            + "\t, a.cpu_usage_total as cpu_usage_total1 "
            + "\t, a.memory_total as memory_total1 " + "\t, b.id as id2 "
            + "\t, b.home_host as home_host2 " + "\t, b.current_host as current_host2 "
            + "\t, b.state as state2 " + "\t, b.xi_requests as xi_requests2 "
            + "\t, b.xi_cmd_time as xi_cmd_time2 "
            + "\t, b.cpu_usage_total as cpu_usage_total2 "
            + "\t, b.memory_total as memory_total2 " + " from cf_info a left join cf_info b "
            + " on a.id<>b.id " + " fetch first rows only ";

    private static int n1 = 0;

    /**
     * Static fields initialise in textual order, so n1 is already 0 here and n2 starts at 13.
     * Declaring n2 first would make this a compile error.
     */
    private static int n2 = n1 + 13;

}
