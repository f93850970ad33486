package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.rtmon.engine.ColRole;

// Query text constants and column role arrays for the real-time monitor's HADR and
// application handle views.
public class TxtRtmonQueries {
   /**
    * These are short aliases so that the role arrays below fit one entry per column on a line.
    */
   private static final ColRole RAW    = ColRole.RAW;
   private static final ColRole ROW_ID = ColRole.ROW_ID;
  
	/**
	 * heartbeat is time_since_last_recv minus heartbeat_interval, clamped at 0. For example, 45 -
	 * 30 gives 15, while 20 - 30 gives 0. hadr_timeout is divided by 1000.0, so 120000 becomes
	 * 120.0. Log positions are rendered as hex with leading zeros stripped, so 0x12A3F40 shows as
	 * '12A3F40', and a position of 0 comes out as an empty string. An unrecognised role maps to
	 * '', while the other code columns map to 'Unknown'. The -1 argument asks mon_get_hadr for
	 * every member.
	 */
	public final static String odHadrRoleSummarySql_10_5 = 
		  " select"
		+"\t case when hadr_role = 'PRIMARY' then 'Primary' "
		+"       when hadr_role = 'STANDBY' then 'Standby'"
		+"\t\t  else '' end"
		+"\t\t\tas hadr_role"
		+"\t,case when hadr_connect_status = 'CONNECTED' then 'Connected'"
		+"\t      when hadr_connect_status = 'CONGESTED' then 'Congested' "
		+"       when hadr_connect_status = 'DISCONNECTED' then 'Disconnected'"
		+"\t\t  else 'Unknown' end"
		+"\t\t\tas hadr_status"
		+"\t,hadr_connect_status_time"
		+"\t,case when hadr_state = 'DISCONNECTED' then 'Disconnected'"
		+"\t\t  when hadr_state = 'LOCAL_CATCHUP' then 'Local catchup'"
		+"\t\t  when hadr_state = 'REMOTE_CATCHUP_PENDING' then 'Remote catchup pending'"
		+"\t\t  when hadr_state = 'REMOTE_CATCHUP' then 'Remote catchup'"
		+"\t\t  when hadr_state = 'PEER' then 'Peer'"
		+"\t\t  when hadr_state = 'DISCONNECTED_PEER' then 'Disconnected peer'"
		+"\t\t  else 'Unknown' end"
		+"\t\t\tas hadr_state"
		+"\t,case when hadr_syncmode = 'ASYNC' then 'Asynchronous'"
		+"\t\t  when hadr_syncmode = 'SYNC' then 'Synchronous' "
		+"       when hadr_syncmode = 'NEARSYNC' then 'Near synchronous'"
		+"\t\t  when hadr_syncmode = 'SUPERASYNC' then 'Super asynchronous'"
		+"\t\t  else 'Unknown' end"
		+"\t\t\tas hadr_syncmode"
		+"\t,hadr_log_gap"
		+"\t,case when time_since_last_recv-heartbeat_interval <= 0 then 0"
		+"\t      else time_since_last_recv-heartbeat_interval end"
		+"\t\t\tas heartbeat"
		+"\t,double(hadr_timeout/1000.0) as hadr_timeout_sec"
		+"\t,primary_member_host"
		+"\t,standby_member_host"
		+"\t,primary_instance"
		+"\t,standby_instance"
		+"\t,primary_log_file"
		+"\t,standby_log_file"
		+"\t,varchar(primary_log_page) as primary_log_page"
		+"\t,varchar(standby_log_page) as standby_log_page"
		+"\t,strip(hex(primary_log_pos),leading,'0') as primary_log_pos"
		+"\t,strip(hex(standby_log_pos),leading,'0') as standby_log_pos"
		+"  ,STANDBY_ID"
		+"  ,LOG_STREAM_ID"
		+"  ,PRIMARY_MEMBER"
		+"  ,STANDBY_MEMBER"
		+"  ,PEER_WINDOW"
		+"  ,STANDBY_REPLAY_LOG_FILE"
		+"  ,varchar(STANDBY_REPLAY_LOG_PAGE) as STANDBY_REPLAY_LOG_PAGE"
		+"  ,strip(hex(STANDBY_REPLAY_LOG_POS),leading,'0') as STANDBY_REPLAY_LOG_POS"
		+"  ,STANDBY_RECV_REPLAY_GAP"
		+"  ,PRIMARY_LOG_TIME"
		+"  ,STANDBY_LOG_TIME"
		+"  ,STANDBY_REPLAY_LOG_TIME"
		+"  ,HADR_FLAGS"
		+"  ,STANDBY_ERROR_TIME"
		+" from table(mon_get_hadr(-1))";
                                                                                                      
	/**
	 * This holds no column descriptors.
	 */
	public final static GridColDesc[] odHadrDummyGridGCD = new GridColDesc[] { };

	public final static String POD_APPL_HANDLE_DETAIL_APP = "podApplHandleDetailApp";
	/**
	 * There is one role per column of the application handle detail queries, 30 in all. The first
	 * column, application_handle, is the row id. If a column is added to or removed from either
	 * detail query, this array must change with it, or the roles fall out of step with the
	 * columns.
	 */
	public final static ColRole[]  odApplHandleDetailColRole = new ColRole[] {
		ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,   //[0..14] 
		RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW       //[15..29]
    };

	/**
	 * This produces the same 30 columns in the same order as podApplicationHandleDetailSql_10_5.
	 * Metrics it cannot supply are selected as null, so both queries fit
	 * odApplHandleDetailColRole. The coordinator agent comes from sysibmadm.applications, matched
	 * on agent_id. Its three ? markers are bound in order: agent_id, the mem_pool application
	 * handle, and the outer where clause.
	 */
	public final static String podApplicationHandleDetailSql_OLD = 
		  " with coord_agent as"
		+"\t(select"
		+"      member"
		+"\t   ,coord_agent_pid as agent_tid"
		+"\t from sysibmadm.applications"
		+"   where db_name = current_server and"
		+"\t\t   agent_id = ?"
		+") ,mem_pool as"
		+"\t(select"
		+"\t    member"
		+"\t   ,sum(memory_pool_used)*1024 as memory_pool_used_bytes"
		+"\t from table(mon_get_memory_pool(null, current_server, xxx))"
		+"\t where application_handle = ?"
		+"\t group by member"
		+") select"
		+"\t\tc.application_handle"
		+"     ,min(c.application_name) as application_name"
		+"\t   ,min(c.connection_start_time) as connection_start_time"
		+"\t   ,null as uow_start_time"
		+"     ,min(c.system_auth_id) as system_auth_id"
		+"\t   ,null as execution_id"
		+"\t   ,min(c.coord_member) as coord_member"
		+"\t   ,min(agent_tid) as agent_tid"
		+"\t   ,min(c.client_pid) as client_pid"
		+"\t   ,null as total_hash_joins"
		+"\t   ,null as total_hash_loops"
		+"\t   ,null as hash_join_ovf"
		+"\t   ,null as sql_stmts"
		+"\t   ,sum(c.total_sorts) as total_sorts"
		+"\t   ,sum(c.total_section_sort_time) as total_section_sort_time_ms"
		+"\t   ,sum(c.sort_overflows) as sort_overflows"
		+"\t   ,sum(c.rows_read) as rows_read"
		+"\t   ,sum(c.rows_returned) as rows_returned"
		+"\t   ,case when sum(c.rows_returned) = 0 then null"
		+"\t\t     else cast(sum(rows_read)*1.0/sum(c.rows_returned) as double) end"
		+"\t\t\t\tas average_reads_per_row"
		+"\t   ,sum(c.rows_modified) as rows_modified"
		+"\t   ,null as rows_inserted"
		+"\t   ,null as rows_updated"
		+"\t   ,null as rows_deleted"
		+"\t   ,sum(c.num_locks_held) as num_locks_held"
		+"\t   ,sum(c.total_app_commits + c.total_app_rollbacks) as total_trans"
		+"\t   ,sum(mem_pool.memory_pool_used_bytes) as memory_pool_used_bytes"
		+"\t   ,null as dynamic_sql_stmts"
		+"\t   ,null as static_sql_stmts"
        +"     ,cast(sum(total_cpu_time)/1000.0 as double) as total_cpu_time_ms"	
        +"\t   ,null as avg_cpu_time_ms_per_stmt"

		+" from table(mon_get_connection(null, -1)) c"
		+"\t\tleft outer join coord_agent on c.member=coord_agent.member"
		+"\t\tleft outer join mem_pool on c.member=mem_pool.member"
		+" where c.application_handle = ?"
		+" group by c.application_handle";
	
	
	/**
	 * The three ? markers are bound in order: coord_agent, then mem_pool, then the outer where
	 * clause. All three take the same application handle. The left outer joins on member keep
	 * every connection row even when a member has no coordinator agent or memory pool row, and
	 * those columns then come back null. Grouping by application_handle collapses the per-member
	 * rows into one: descriptive values use min(), counters use sum(). memory_pool_used is
	 * multiplied by 1024, so 512 becomes 524288 bytes. average_reads_per_row is null when nothing
	 * was returned, which avoids dividing by zero. Multiplying by 1.0 forces a fractional result,
	 * so 1000 reads over 40 rows gives 25.0. The average CPU per statement works the same way:
	 * 2,500,000 / 1000.0 = 2500 ms over 50 statements gives 50.0, and the result is null when the
	 * statement count is 0.
	 */
	public final static String podApplicationHandleDetailSql_10_5 = 
		  " with coord_agent as"
		+"\t(select"
		+"      member"
		+"\t   ,min(agent_tid) as agent_tid"
		+"\t from table (mon_get_agent(null, null, null, xxx)) "
		+"  where agent_type = 'COORDINATOR' and"
		+"\t\t   application_handle = ?"
		+"   group by member"
		+"),mem_pool as"
		+"\t(select"
		+"\t    member"
		+"\t   ,sum(memory_pool_used)*1024 as memory_pool_used_bytes"
		+"\t from table(mon_get_memory_pool(null, current_server, xxx))"
		+"\t where application_handle = ?"
		+"\t group by member"
		+") select"
		+"\t\tc.application_handle"
		+"     ,min(c.application_name) as application_name"
		+"\t   ,min(c.connection_start_time) as connection_start_time"
		+"\t   ,min(c.uow_start_time) as uow_start_time"
		+"     ,min(c.system_auth_id) as system_auth_id"
		+"\t   ,min(c.execution_id) as execution_id"
		+"\t   ,min(c.coord_member) as coord_member"
		+"\t   ,min(agent_tid) as agent_tid"
		+"\t   ,min(c.client_pid) as client_pid"
		+"\t   ,sum(c.total_hash_joins) as total_hash_joins"
		+"\t   ,sum(c.total_hash_loops) as total_hash_loops"
		+"\t   ,sum(c.hash_join_overflows + hash_join_small_overflows) as hash_join_ovf"
		+"\t   ,sum(c.select_sql_stmts + c.ddl_sql_stmts + c.uid_sql_stmts) as sql_stmts"
		+"\t   ,sum(c.total_sorts) as total_sorts"
		+"\t   ,sum(c.total_section_sort_time) as total_section_sort_time_ms"
		+"\t   ,sum(c.sort_overflows) as sort_overflows"
		+"\t   ,sum(c.rows_read) as rows_read"
		+"\t   ,sum(c.rows_returned) as rows_returned"
		+"\t   ,case when sum(c.rows_returned) = 0 then null"
		+"\t\t     else cast(sum(rows_read)*1.0/sum(c.rows_returned) as double) end"
		+"\t\t\t\tas average_reads_per_row"
		+"\t   ,sum(c.rows_modified) as rows_modified"
		+"\t   ,sum(c.rows_inserted) as rows_inserted"
		+"\t   ,sum(c.rows_updated) as rows_updated"
		+"\t   ,sum(c.rows_deleted) as rows_deleted"
		+"\t   ,sum(c.num_locks_held) as num_locks_held"
		+"\t   ,sum(c.total_app_commits + c.total_app_rollbacks) as total_trans"
		+"\t   ,sum(mem_pool.memory_pool_used_bytes) as memory_pool_used_bytes"
		+"\t   ,sum(c.dynamic_sql_stmts) as dynamic_sql_stmts"
		+"\t   ,sum(c.static_sql_stmts) as static_sql_stmts"
        +"     ,cast(sum(total_cpu_time)/1000.0 as double) as total_cpu_time_ms"	
        +"\t   ,case when sum(c.dynamic_sql_stmts + c.static_sql_stmts) = 0 then null"
		+"           else cast(sum(total_cpu_time)/1000.0/sum(c.dynamic_sql_stmts + c.static_sql_stmts) as double) end"
		+"\t\t\t\tas avg_cpu_time_ms_per_stmt"

		+" from table(mon_get_connection(null, -1, 1)) c"
		+"\t\tleft outer join coord_agent on c.member=coord_agent.member"
		+"\t\tleft outer join mem_pool on c.member=mem_pool.member"
		+" where c.application_handle = ?"
		+" group by c.application_handle";
	
	
	public final static String POD_APPL_HANDLE_DETAIL_STMT = "podApplHandleDetailStmt"; 
	/**
	 * There is one role per column of the statement summary query, 27 in all, from
	 * application_handle through executable_id. None of them is a row id, because one application
	 * handle can yield many statement rows.
	 */
	public final static ColRole[]  podApplHandleDetailStmtSummaryColRole = new ColRole[] {
		RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,   //[0..14] 
		RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW                  //[15..26]
	};
	
	public final static String podApplHandleDetailStmtSummarySql_OLD = 
		  "with stmt_info as"
        +"\t(select"
        +"\t\t pcs.member"
        +"\t\t,case when pcs.section_type = 'D' then 'Dynamic statement'"
        +"\t\t      when pcs.section_type = 'S' then 'Static statement'"
        +"\t\t      else 'Unknown' end"
        +"\t\t\tas activity_type"
        +"\t\t,'Close' as request_type"
        +"\t\t,null as entry_time"
        +"\t\t,pcs.total_cpu_time as total_cpu_time_us"
        +"\t\t,pcs.stmt_exec_time as stmt_exec_time_ms"
        +"\t\t,pcs.query_cost_estimate"
        +"\t\t,pcs.total_section_sort_time as total_section_sort_time_ms"
        +"\t\t,pcs.sort_overflows"
        +"\t\t,pcs.total_sorts"
        +"\t\t,null as query_actual_degree"
        +"\t\t,pcs.pool_data_l_reads+pcs.pool_temp_data_l_reads"
        +"\t\t\t\t+ pcs.pool_xda_l_reads + pcs.pool_temp_xda_l_reads"
        +"\t\t\t\t+ pcs.pool_index_l_reads + pcs.pool_temp_index_l_reads"
        +"\t\t\tas pool_l_reads"
        +"\t\t,pcs.pool_data_p_reads + pcs.pool_index_p_reads + pcs.pool_xda_p_reads"
        +"\t\t\t\t+ pcs.pool_temp_data_p_reads + pcs.pool_temp_index_p_reads"
        +"\t\t\t\t+ pcs.pool_temp_xda_p_reads"
        +"\t\t\tas pool_p_reads"
        +"\t\t,pcs.pool_data_l_reads"
        +"\t\t,pcs.pool_index_l_reads"
        +"\t\t,pcs.pool_temp_data_l_reads + pcs.pool_temp_xda_l_reads + pcs.pool_temp_index_l_reads"
        +"\t\t\tas temp_l_reads"
        +"\t\t,case when length(pcs.stmt_text) <= 30 then cast(pcs.stmt_text as varchar(30))"
        +"\t\t      else cast(substr(pcs.stmt_text,1,27) || '...' as varchar(30)) end"
        +"\t\t\tas stmt_text"
        +"\t\t,conn.application_handle"
        +"\t\t,pcs.executable_id"
        +"\t from table(mon_get_connection(null,xxx)) as conn "
        +"\t\t  left outer join table(wlm_get_workload_occurrence_activities(null, xxx)) as wlo "           
        +"\t\t\t\ton\tconn.application_handle=wlo.application_handle and"
        +"\t\t\t\t    conn.member=wlo.dbpartitionnum"
        +"\t\t  left outer join table(mon_get_pkg_cache_stmt(null, null, null, xxx)) as pcs"
        +"\t\t        on \tconn.last_executable_id = pcs.executable_id and"
        +"\t\t            conn.member = pcs.member"
        +"\t where conn.application_handle = ? and"
        +"\t       wlo.uow_id is null and" 
        +"         wlo.activity_id is null"  
        +"   union"
        +"\t select"
        +"\t\t wlo.member"
        +"\t\t,wlo.activity_type"
        +"\t\t,null as request_type"
        +"\t\t,wlo.entry_time"
        +"\t\t,wlo.total_cpu_time as total_cpu_time_us"
        +"\t\t,det.stmt_exec_time as stmt_exec_time_ms"
        +"\t\t,wlo.query_cost_estimate"
        +"\t\t,det.total_section_sort_time as total_section_sort_time_ms"
        +"\t\t,det.sort_overflows"
        +"\t\t,det.total_sorts"
        +"\t\t,det.query_actual_degree"
        +"\t\t,det.pool_data_l_reads+det.pool_temp_data_l_reads"
        +"\t\t\t\t+ det.pool_xda_l_reads + det.pool_temp_xda_l_reads"
        +"\t\t\t\t+ det.pool_index_l_reads + det.pool_temp_index_l_reads"
        +"\t\t\tas pool_l_reads"
        +"\t\t,det.pool_data_p_reads + det.pool_index_p_reads + det.pool_xda_p_reads"
        +"\t\t\t\t+ det.pool_temp_data_p_reads + det.pool_temp_index_p_reads"
        +"\t\t\t\t+ det.pool_temp_xda_p_reads"
        +"\t\t\tas pool_p_reads"
        +"\t\t,det.pool_data_l_reads"
        +"\t\t,det.pool_index_l_reads"
        +"\t\t,det.pool_temp_data_l_reads + det.pool_temp_xda_l_reads + det.pool_temp_index_l_reads"
        +"\t\t\tas temp_l_reads"
        +"\t\t,case when length(det.stmt_text) <= 30 then cast(det.stmt_text as varchar(30))"
        +"            else cast(substr(det.stmt_text,1,27) || '...' as varchar(30)) end"
        +"\t\t\tas stmt_text"
        +"\t\t,conn.application_handle"
        +"\t\t,wlo.executable_id"
        +"\t from table(mon_get_connection(null,xxx)) as conn"
        +"\t\t  left outer join table(wlm_get_workload_occurrence_activities(null, xxx)) as wlo"          
        +"\t\t\t\ton  conn.application_handle=wlo.application_handle  and"
        +"\t\t            conn.member=wlo.dbpartitionnum, " 
        +"       TABLE(MON_GET_ACTIVITY_DETAILS(wlo.application_handle," 
        +"\t\t\t\t\t\t\t\t\t\t wlo.uow_id,"
        +"\t\t\t\t\t\t\t\t\t\t wlo.activity_id,"
        +"\t\t\t\t\t\t\t\t\t\t wlo.dbpartitionnum)) as actdetails, "
        +"\t\t\tXMLTABLE (XMLNAMESPACES( DEFAULT 'http://www.ibm.com/xmlns/prod/db2/mon'), '$actmetrics/db2_activity_details' "
        +"\t\t\tPASSING XMLPARSE(DOCUMENT ACTDETAILS.DETAILS) as \"actmetrics\" "
        +"\t\t\tCOLUMNS \"STMT_EXEC_TIME\"   \t\tBIGINT \t\tPATH 'activity_metrics/stmt_exec_time', "
        +"\t\t   \t\t\t\"TOTAL_SECTION_SORT_TIME\" BIGINT \t\tPATH 'activity_metrics/total_section_sort_time', "
        +"\t\t   \t\t\t\"SORT_OVERFLOWS\"          BIGINT \t\tPATH 'activity_metrics/sort_overflows', "
        +"\t\t   \t\t\t\"TOTAL_SORTS\"       \t\tBIGINT \t\tPATH 'activity_metrics/total_sorts', "
        +"\t\t   \t\t\t\"QUERY_ACTUAL_DEGREE\"  \tBIGINT \t\tPATH 'query_actual_degree', "
        +"\t\t   \t\t\t\"POOL_DATA_L_READS\"       BIGINT \t\tPATH 'activity_metrics/pool_data_l_reads', "
        +"\t\t   \t\t\t\"POOL_TEMP_DATA_L_READS\"  BIGINT \t\tPATH 'activity_metrics/pool_temp_data_l_reads', "
        +"\t\t   \t\t\t\"POOL_XDA_L_READS\"      \tBIGINT \t\tPATH 'activity_metrics/pool_xda_l_reads', "
        +"\t\t   \t\t\t\"POOL_TEMP_XDA_L_READS\"   BIGINT \t\tPATH 'activity_metrics/pool_temp_xda_l_reads', "
        +"\t\t   \t\t\t\"POOL_INDEX_L_READS\"      BIGINT \t\tPATH 'activity_metrics/pool_index_l_reads', "
        +"\t\t   \t\t\t\"POOL_TEMP_INDEX_L_READS\" BIGINT \t\tPATH 'activity_metrics/pool_temp_index_l_reads', "
        +"\t\t   \t\t\t\"POOL_DATA_P_READS\"       BIGINT \t\tPATH 'activity_metrics/pool_data_p_reads', "
        +"\t\t   \t\t\t\"POOL_TEMP_DATA_P_READS\" \tBIGINT \t\tPATH 'activity_metrics/pool_temp_data_p_reads', "
        +"\t\t   \t\t\t\"POOL_XDA_P_READS\"      \tBIGINT \t\tPATH 'activity_metrics/pool_xda_p_reads', "
        +"\t\t   \t\t\t\"POOL_TEMP_XDA_P_READS\"  \tBIGINT \t\tPATH 'activity_metrics/pool_temp_xda_p_reads', "
        +"\t\t   \t\t\t\"POOL_INDEX_P_READS\"     \tBIGINT \t\tPATH 'activity_metrics/pool_index_p_reads', "
        +"\t\t   \t\t\t\"POOL_TEMP_INDEX_P_READS\"\tBIGINT \t\tPATH 'activity_metrics/pool_temp_index_p_reads', "
        +"\t\t   \t\t\t\"STMT_TEXT\"         \t\tVARCHAR(32) PATH 'stmt_text') as det"
        +"\t where wlo.application_handle = ? and"
        +"\t       wlo.uow_id is not null and" 
        +"         wlo.activity_id is not null"  
        +"),max_cpu_member as"
        +"\t(select"
        +"\t\t stmt_info.executable_id"
        +"\t\t,member as maxCpuMember"
        +"\t\t,max_total_cpu_time_us"
        +"\t from stmt_info,"
        +"\t\t  (select"
        +"\t\t   \t\t executable_id"
        +"\t\t \t\t,max(stmt_info.total_cpu_time_us) as max_total_cpu_time_us"
        +"\t\t   from stmt_info"
        +"\t\t   group by executable_id) as t"
        +"\t where \tstmt_info.executable_id = t.executable_id and"
        +"\t\t   \tstmt_info.total_cpu_time_us = t.max_total_cpu_time_us"
        +")"
        +" select"
        +"\t    min(application_handle) as application_handle"
        +"\t   ,max(stmt_text) as stmt_text"
        +"\t   ,max(activity_type) as activity_type"
        +"\t   ,max(request_type) as request_type"
        +"\t   ,min(entry_time) as entry_time"
        +"\t   ,cast(sum(total_cpu_time_us)/1000.0 as double) as total_cpu_time_ms"
        +"\t   ,sum(stmt_exec_time_ms) as stmt_exec_time_ms"
        +"\t   ,max(query_cost_estimate) as query_cost_estimate"
        +"\t   ,null as query_card_estimate"  
        +"\t   ,null as agents_top"           
        +"\t   ,sum(total_section_sort_time_ms) as total_section_sort_time_ms"
        +"\t   ,sum(sort_overflows) as sort_overflows"
        +"\t   ,sum(total_sorts) as total_sorts"
        +"\t   ,max(query_actual_degree) as query_actual_degree"
        +"\t   ,null as num_agents"           
        +"\t   ,sum(pool_l_reads) as pool_l_reads"
        +"\t   ,sum(pool_p_reads) as pool_p_reads"
        +"\t   ,sum(pool_data_l_reads) as pool_data_l_reads"
        +"\t   ,sum(pool_index_l_reads) as pool_index_l_reads"
        +"\t   ,sum(temp_l_reads) as temp_l_reads"
        +"\t   ,case when sum(pool_l_reads) = 0 then 1"
        +"\t         else cast(1 - sum(pool_p_reads) * 1.0 / sum(pool_l_reads) as double) end"
        +"\t\t\tas hit_ratio"
        +"\t   ,min(maxCpuMember) as maxCpuMember"
        +"\t   ,cast(max(max_total_cpu_time_us) / 1000.0 as double) as maxDBP_cpu_time_ms"
        +"\t   ,null as int_rows_deleted"  
        +"\t   ,null as int_rows_updated"  
        +"\t   ,null as int_rows_inserted" 
        +"\t   ,stmt_info.executable_id"
        +" from stmt_info"
        +"      left outer join max_cpu_member"
        +"\t   \t\ton \tstmt_info.executable_id = max_cpu_member.executable_id"
        +" group by stmt_info.executable_id"
        +" order by total_cpu_time_ms desc" ; 

}
