package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Column role and priority constants plus the SQL text and column-role arrays for the
 * real-time monitoring queries (database summary, memory pool, connection time and
 * connection gauge). The token "xxx" in the SQL text marks where the member is substituted.
 */
public class TxtRtmonQueries
{
	/**
	 * Short aliases keep the role arrays readable in rows of eight.
	 */
	private static final ColRole		DELTA = ColRole.DELTA;
	private static final ColRole		RAW = ColRole.RAW;
	private static final ColRole		ROW_ID = ColRole.ROW_ID;
	
	private static final GridColDesc.GridColPriority		HI = GridColDesc.GridColPriority.HI;
	private static final GridColDesc.GridColPriority		MD = GridColDesc.GridColPriority.MD;
	private static final GridColDesc.GridColPriority		LO = GridColDesc.GridColPriority.LO;
	
	/**
	 * Every occurrence of this token in the SQL below marks a member position, so the text must
	 * not contain it anywhere else.
	 */
	private static final String memberReplacement = "xxx";
	
	/**
	 * One role per selected column, in order. odMemPoolDbSummarySql selects seven columns, so this
	 * array must keep seven entries.
	 */
	public static final ColRole[]			odMemPoolDbSummaryColRole
	= {RAW, RAW, RAW, RAW, RAW, RAW, RAW};
	
	/**
	 * The temp CTE sums DATABASE memory per member. Skew is the largest member total minus the
	 * mean, so totals of 100, 200 and 300 give 300 - 600/3 = 100. Selecting from sysdummy1 gives
	 * exactly one row.
	 */
	public static final String				odMemPoolDbSummarySql = 
		  " with temp as (select sum(memory_pool_used) as sum_memory from table(mon_get_memory_pool(null, null," + memberReplacement  + ")) where memory_set_type = 'DATABASE' group by member)"
		+ " select (select sum(memory_pool_used) from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + "))) as memory_pool_used ,"
		+ " (select sum(memory_pool_used_hwm) from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + "))) as memory_pool_used_hwm ,"
		+ " (select sum(memory_pool_used) from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + ")) where memory_pool_type='SHARED_SORT') as shared_sort_memory_used ,"
		+ " (select sum(memory_pool_used_hwm) from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + ")) where memory_pool_type='SHARED_SORT') as shared_sort_memory_used_hwm ,"
		+ " (select  max(temp.sum_memory) - (sum(temp.sum_memory) / count(temp.sum_memory)) from temp) as skew_memory_used ,"
		+ " (select  max(temp.sum_memory) from temp) as max_memory_used ,"
		+ " (select sum(memory_pool_used) from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + ")) where memory_pool_type='BP') as bufferpool_memory_used"
		+ " from sysibm.sysdummy1";

	/**
	 * The self-tuning setting is read from member 0 whatever member is substituted. SORT_HWM uses
	 * a fixed -1 rather than the token, and its CASE turns an empty sum into 0. The other columns
	 * stay null when no pool matches.
	 */
	public static final String				odLeftMemPoolDbSummaryOldSql
	= " select (select (CASE WHEN SUBSTR(VALUE,1, 2) = 'ON' then 'On' ELSE 'Off' END)" +
	  " from sysibmadm.dbcfg where NAME = 'self_tuning_mem' and member = 0) as SELF_TUNING_MEM," +
	  " (select (case when sum(memory_pool_used_hwm) is null then 0 else sum(memory_pool_used_hwm) end) from table(mon_get_memory_pool(null,current_server,-1)) where" +
	  " memory_pool_type = 'SORT') as  SORT_HWM,"+
	  " (select sum(memory_pool_used) from table(mon_get_memory_pool(null,current_server," + memberReplacement  + ")) where memory_pool_type = 'LOCK_MGR') as LOCK_MGR,"+
	  " (select sum(memory_pool_used) from table(mon_get_memory_pool(null,current_server," + memberReplacement  + ")) where memory_pool_type = 'SHARED_SORT') as SHARED_SORT"+
	  " from sysibm.sysdummy1";
	/**
	 * Four columns, like the left-hand query. This is separate text, and its results are not
	 * covered by odLeftMemPoolDbSummaryColRole.
	 */
	public static final String				odRightMemPoolDbSummaryOldSql
	= " select (select sum(memory_pool_used) from table(mon_get_memory_pool(null,current_server," + memberReplacement  + ")) where memory_pool_type = 'SORT') as SORT_HEAP,"+
	  " (select sum(memory_set_COMMITTED) from table(mon_get_memory_set('PRIVATE',current_server," + memberReplacement  + "))) as  PRIVATE_MEM,"+
	  " (select sum(memory_pool_used) from table(mon_get_memory_pool('DATABASE',current_server," + memberReplacement  + ")) where memory_pool_type = 'SORT') as PRIVATE_SORT,"+
	  " (select sum(memory_pool_used_hwm) from table(mon_get_memory_pool(null,current_server," + memberReplacement  + ")) where memory_pool_type = 'SHARED_SORT') as SHARED_SORT_HWM"+
	  " from sysibm.sysdummy1";
	
	/**
	 * Four entries, matching the four columns of each left-hand memory query above.
	 */
	public static final ColRole[]			odLeftMemPoolDbSummaryColRole
	= {RAW, RAW, RAW, RAW};

	/**
	 * sort_hwm is selected as null so this query keeps the four columns that
	 * odLeftMemPoolDbSummaryColRole describes. shared_sort is scaled by 4, so an allocation of 250
	 * reports 1000.
	 */
	public static final String				odLeftMemPoolDbSummarySql_10_5_3
	= " select (select (CASE WHEN SUBSTR(VALUE,1, 2) = 'ON' then 'On' ELSE 'Off' END)" +
	  " from sysibmadm.dbcfg where NAME = 'self_tuning_mem' and member = 0) as SELF_TUNING_MEM," +
	  " null as sort_hwm, sum(lock_list_in_use) / 1024 as lock_list_in_use, sum(sort_shrheap_allocated) * 4 as shared_sort from table(mon_get_database(" + memberReplacement
	  + ")) "
	;

	/**
	 * This matches the 10_5_3 form, except that sort_hwm is sort_heap_top * 4 instead of null. The
	 * column count and order must stay identical.
	 */
	public static final String				odLeftMemPoolDbSummarySql_10_5_4
	= " select (select (CASE WHEN SUBSTR(VALUE,1, 2) = 'ON' then 'On' ELSE 'Off' END)" +
	  " from sysibmadm.dbcfg where NAME = 'self_tuning_mem' and member = 0) as SELF_TUNING_MEM," +
	  " sum(sort_heap_top) * 4 as sort_hwm, sum(lock_list_in_use) / 1024 as lock_list_in_use, sum(sort_shrheap_allocated) * 4 as shared_sort from table(mon_get_database(" + memberReplacement
	  + ")) "
	;

	/**
	 * Name used to identify the connection time query. It must stay distinct from OD_DB_CONN_TIME.
	 */
	public static final String				DB_CONN_TIME = "dbConnTime";
	
	public static final String				OD_DB_CONN_TIME = "odDbConnTime";
			
	/**
	 * Two entries, matching the two columns of dbConnTime_OLD and dbConnTime_10_5.
	 */
	public static final ColRole[]			odDbConnTimeColRole
	= {RAW, RAW};
	
	/**
	 * Both values come from the database server, so their difference does not depend on the client
	 * clock. min picks the earliest connect time when several rows are returned.
	 */
	public static final String				dbConnTime_OLD="" 
		+ " select min(db_conn_time) as db_conn_time, current timestamp as db_current_time"
		+ " from table(snap_get_db_v97('', " + memberReplacement  + "))";
	
	/**
	 * Same two columns as dbConnTime_OLD, read from mon_get_database.
	 */
	public static final String				dbConnTime_10_5="" 
		+ " select min(db_conn_time) as db_conn_time, current timestamp as db_current_time"
		+ " from table(mon_get_database(" + memberReplacement  + "))";
	
	public static final String				OD_CONNECTION_GAUGE = "odConnectionGauge";
	
	/**
	 * Two entries. Both connection gauge queries select two columns, but the old form returns
	 * active_conn first while the newer one returns total_conn first.
	 */
	public static final ColRole[]			odConnectionGaugeColRole
	= {RAW, RAW};

	/**
	 * Sums across all rows of SNAPDBM, so the result is a single row.
	 */
	public static final String				odConnectionGaugeSql_OLD
	= "select sum(rem_cons_in_exec+local_cons_in_exec) as active_conn,"
		+ "sum(rem_cons_in+local_cons) as total_conn from SYSIBMADM.SNAPDBM";

	// an agent counts as active when it is executing a request and was updated less than 15 seconds ago
	public static final String				odConnectionGaugeSql_10_5
	= "with agent_tab as("
	+"select"
	+"\tevent_state " 
	+" ,event_type " 
	+" ,cast(((cast(julian_day(current timestamp) as decfloat(34)) * 86400 " 
	+" \t\t+ extract(hour from current timestamp) * 60 * 60"
	+"\t\t+ extract(minute from current timestamp) * 60"
	+"\t\t+ extract(second from current timestamp)"
	+"\t\t- (cast(julian_day(agent_state_last_update_time) as decfloat(34)) * 86400"
	+"\t\t+ extract(hour from agent_state_last_update_time) * 60 * 60"
	+"\t\t+ extract(minute from agent_state_last_update_time) * 60"
	+"\t\t+ extract(second from agent_state_last_update_time)))"
	+") as double) as idle_duration"
	+" from table(mon_get_agent(null,null,null," + memberReplacement  + "))"
	+" where application_handle<>0 and agent_state = 'ACTIVE' ),"
	+" "
	+"total_tab as"
	+"\t(select count(*) as total_conn "
	+"\tfrom agent_tab),"
	+" "
	+"act_tab as" 
	+" \t(select count(*) as active_conn"
	+"\tfrom agent_tab"
	+"\twhere event_state='EXECUTING' and"
	+"\tevent_type='PROCESS' and"
	+"\tidle_duration < 15)"
	+"select " 
	+"\ttotal_conn " 
	+" ,active_conn from " 
	+"\ttotal_tab " 
	+" ,act_tab"
	;

	/**
	 * Name used to identify the database summary query. It must stay distinct from OD_DB_SUMMARY.
	 */
	public static final String				DB_SUMMARY = "dbSummary";

	public static final String				OD_DB_SUMMARY = "odDbSummary";
	
	/**
	 * Roles are positional: entry i describes column i of dbSummary_OLD and dbSummary_10_5, which
	 * both select 45 columns. RAW is used for the first eight columns, locks_held (13), lock_waits
	 * (31), total_log_used and total_log. Adding, removing or reordering a select column means
	 * editing this array at the same index.
	 */
	public static final ColRole[]			dbSummaryColRole
	= {RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
	DELTA, DELTA, DELTA, DELTA, RAW, DELTA, DELTA, DELTA,
	DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
	DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, RAW, DELTA,
	DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
	DELTA, DELTA, DELTA, RAW, RAW};
	
    /**
     * Same 45 positions as dbSummaryColRole, all RAW, so each value is shown as read.
     */
    public static final ColRole[]			odDbSummaryColRole
    = {RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
    RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
    RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
    RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
    RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
    RAW, RAW, RAW, RAW, RAW};
	
    
	/**
	 * db_activation_state is the literal '(unknown)' and the four hash columns are null here, so
	 * this text keeps the same 45 columns and order as dbSummary_10_5. Both can then share one
	 * role array. Here total_txns comes from mon_get_unit_of_work, not the database row.
	 */
	public static final String				dbSummary_OLD
	="with db_tab as" 
	+"\t(select" 
	+"\t\t max(db_status) as db_status"
	+"\t\t,'(unknown)' as db_activation_state  "
	+"\t,max(last_backup) as last_backup  "
	+"\t,sum(pool_async_data_reads + pool_async_index_reads + pool_async_xda_reads) "
	+"\t\t\tas async_reads  "
	+"\t,sum(pool_async_data_writes + pool_async_index_writes + pool_async_xda_writes)  "
	+"\t\tas async_writes  "
	+"\t,sum(locks_held) as locks_held  "
	+"\t,sum(select_sql_stmts) as select_sql_stmts  "
	+"\t,sum(uid_sql_stmts) as uid_sql_stmts"
	+"\t from table(snap_get_db_v97('', " + memberReplacement  + "))) "
	+",memset_tab as"
	+"\t(select" 
	+"\t\t (select sum(memory_set_committed)     "
	+"\t  from table(mon_get_memory_set('DBMS',CURRENT_SERVER," + memberReplacement  + ")))  "
	+"\t\tas instance_memory_committed"
	+"\t\t,(select sum(memory_set_committed)     "
	+"\t  from table(mon_get_memory_set('DATABASE',CURRENT_SERVER," + memberReplacement  + ")))  "
	+"\t\tas database_memory_committed"
	+"\t from sysibm.sysdummy1) "
	+",mempool_tab as"
	+"\t(select" 
	+"\t\t (select sum(memory_pool_used)        "
	+"from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + "))"
	+"        where memory_pool_type='SHARED_SORT')"
	+"\t\t\tas shared_sort_memory_used   "
	+"\t,(select sum(memory_pool_used)"
	+"\t      from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + "))"
	+"        where memory_pool_type='BP')"
	+"\t \t\tas bufferpool_memory_used"
	+"\t from sysibm.sysdummy1) "
	+",env_tab as"
	+"\t(select" 
	+"\t\t sum(memory_total) as memory_total"
	+"   from table(sysproc.env_get_system_resources())) "
	+",txn_tab as"
	+"\t(select" 
	+"\t\t sum(log_reads) as log_reads"
	+"\t\t,sum(log_writes) as log_writes"
	+"      ,sum(total_log_used) as total_log_used"
	+"      ,sum(total_log_used + total_log_available) as total_log"
	+"   from table(mon_get_transaction_log(" + memberReplacement  + "))) "
	+",uow_tab as"
	+"\t(select" 
	+"\t\t sum(total_app_commits + total_app_rollbacks) as total_txns"
	+"   from table(mon_get_unit_of_work(null, " + memberReplacement  + "))) "
	+",sc_tab as"
	+"\t(select  " 
	+"\t sum(act_completed_total) as act_completed_total     " 
	+"\t,sum(act_aborted_total) as act_aborted_total"  
	+"      ,sum(pool_data_l_reads + pool_index_l_reads + pool_xda_l_reads +"
	+"\t\t\tpool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads)"
	+"\t\t\tas logical_reads"  
	+"      ,sum(pool_data_p_reads + pool_index_p_reads + pool_xda_p_reads +"
	+"          pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)"
	+"\t      \tas physical_reads" 
	+"      ,sum(pool_data_writes + pool_index_writes + pool_xda_writes)"     
	+"        \tas writes" 
	+"      ,sum(pool_read_time) as pool_read_time" 
	+"      ,sum(pool_write_time) as pool_write_time" 
	+"      ,sum(direct_reads) as direct_reads" 
	+"      ,sum(direct_writes) as direct_writes" 
	+"      ,sum(direct_read_time) as direct_read_time" 
	+"      ,sum(direct_write_time) as direct_write_time" 
	+"      ,sum(wlm_queue_time_total) as wlm_queue_time_total"  
	+"      ,sum(total_rqst_time) as total_rqst_time"  
	+"      ,sum(client_idle_wait_time) as client_idle_wait_time"  
	+"      ,sum(lock_waits) as lock_waits"  
	+"      ,sum(lock_timeouts) as lock_timeouts"   
	+"      ,sum(lock_escals) as lock_escals"   
	+"      ,sum(lock_wait_time) as lock_wait_time"   
	+"      ,sum(deadlocks) as deadlocks"  
	+"      ,sum(wlm_queue_assignments_total) as wlm_queue_assignments_total"  
	+"      ,sum(thresh_violations) as thresh_violations"  
	+"      ,sum(total_sorts) as total_sorts"   
	+"      ,sum(sort_overflows) as sort_overflows"   
	+"\t from   "   
	+"\ttable(mon_get_service_subclass(null,null," + memberReplacement  + ")))"   
	+" select"
	+ "\t\t db_status"
	+"\t\t,db_activation_state"
	+"\t\t,last_backup"
	+"\t\t,instance_memory_committed"
	+"\t\t,database_memory_committed"
	+"\t\t,shared_sort_memory_used"
	+"\t\t,bufferpool_memory_used"	
	+"\t\t,memory_total"
	+"\t\t,log_reads"
	+"\t\t,log_writes"
	+"\t\t,async_reads"
	+"\t\t,async_writes"
	+"\t\t,locks_held"
	+"\t\t,total_txns"
	+"\t\t,select_sql_stmts"
	+"\t\t,uid_sql_stmts"
	+"\t\t,act_completed_total"
	+"\t\t,act_aborted_total"
	+"\t\t,logical_reads"
	+"\t\t,physical_reads"
	+"\t\t,writes"
	+"\t\t,pool_read_time"
	+"\t\t,pool_write_time"
	+"\t\t,direct_reads"
	+"\t\t,direct_writes"
	+"\t\t,direct_read_time"
	+"\t\t,direct_write_time"
	+"\t\t,wlm_queue_time_total"
	+"\t\t,total_rqst_time"
	+"\t\t,client_idle_wait_time"
	+"\t\t,lock_waits"
	+"\t\t,lock_timeouts"
	+"\t\t,lock_escals"
	+"\t\t,lock_wait_time"
	+"\t\t,deadlocks"
	+"\t\t,wlm_queue_assignments_total"
	+"\t\t,thresh_violations"
	+"\t\t,total_sorts"
	+"\t\t,sort_overflows"
	+"\t\t,null as total_hash_joins"
	+"\t\t,null as hash_join_overflows"
	+"\t\t,null as total_hash_grpbys"
	+"\t\t,null as hash_grpby_overflows"	
	+"\t\t,total_log_used"
	+"\t\t,total_log from "
	+"\t db_tab"
	+"\t,memset_tab"
	+"\t,mempool_tab"
	+"\t,env_tab"
	+"\t,sc_tab"
	+"\t,uow_tab"
	+"\t,txn_tab"
	;

	/**
	 * Each CTE is an aggregate with no GROUP BY, so each yields exactly one row, even with no
	 * input rows. The comma join therefore returns one row. A CTE that could return several rows
	 * would multiply the result. Read counters here also add the column-organized pools, but
	 * writes does not.
	 */
	public static final String				dbSummary_10_5
	= "with db_tab as" 
	+"\t(select" 
	+"\t\t max(db_status) as db_status"
	+"\t\t,max(db_activation_state) as db_activation_state"
	+"      ,max(last_backup) as last_backup"
	+"      ,sum(pool_async_data_reads + pool_async_index_reads + pool_async_xda_reads + pool_async_col_reads)"
	+"      \tas async_reads"
	+"      ,sum(pool_async_data_writes + pool_async_index_writes + pool_async_xda_writes + pool_async_col_writes)"
	+"        \tas async_writes"
	+"      ,sum(num_locks_held) as locks_held"
	+"      ,sum(total_app_commits + total_app_rollbacks) as total_txns"	
	+"      ,sum(select_sql_stmts) as select_sql_stmts"
	+"      ,sum(uid_sql_stmts) as uid_sql_stmts"
	+"\t from table(mon_get_database(" + memberReplacement  + "))) "
	+",memset_tab as"
	+"\t(select" 
	+"\t\t (select sum(memory_set_committed)"    
	+"        from table(mon_get_memory_set('DBMS',CURRENT_SERVER," + memberReplacement  + ")))"
	+"        \tas instance_memory_committed "
	+"\t\t,(select sum(memory_set_committed)"    
	+"        from table(mon_get_memory_set('DATABASE',CURRENT_SERVER," + memberReplacement  + ")))"
	+"       \tas database_memory_committed"
	+"\t from sysibm.sysdummy1) "
	+",mempool_tab as"
	+"\t(select" 
	+"\t\t (select sum(memory_pool_used)"
	+"        from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + "))"
	+"        where memory_pool_type='SHARED_SORT')"
	+"\t\t\tas shared_sort_memory_used "
	+"\t\t,(select sum(memory_pool_used)"
	+"        from table(mon_get_memory_pool('DATABASE',null," + memberReplacement  + "))"
	+"        where memory_pool_type='BP')"
	+"\t\t  \tas bufferpool_memory_used"
	+"\t from sysibm.sysdummy1) "
	+",env_tab as"
	+"\t(select" 
	+"\t\t sum(memory_total) as memory_total"
	+"   from table(sysproc.env_get_system_resources())) "
	+",txn_tab as"
	+"\t(select  "	
	+"\t sum(log_reads) as log_reads"
	+"\t\t,sum(log_writes) as log_writes"
	+"      ,sum(total_log_used) as total_log_used"
	+"      ,sum(total_log_used + total_log_available) as total_log"
	+"   from table(mon_get_transaction_log(" + memberReplacement  + "))) "
	+",sc_tab as"
	+"\t(select" 
	+"\t\t sum(act_completed_total) as act_completed_total"
	+"      ,sum(act_aborted_total) as act_aborted_total"
	+"      ,sum(pool_data_l_reads + pool_index_l_reads + pool_xda_l_reads + pool_temp_data_l_reads"
	+"      \t+ pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_col_l_reads + pool_temp_col_l_reads)"
	+"      \tas logical_reads"
	+"      ,sum(pool_data_p_reads + pool_index_p_reads + pool_xda_p_reads + pool_temp_data_p_reads"
	+"          + pool_temp_index_p_reads + pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads)"
	+"\t      \tas physical_reads"
	+"      ,sum(pool_data_writes + pool_index_writes + pool_xda_writes) as writes"
	+"      ,sum(pool_read_time) as pool_read_time"
	+"      ,sum(pool_write_time) as pool_write_time"
	+"      ,sum(direct_reads) as direct_reads"
	+"      ,sum(direct_writes) as direct_writes"
	+"      ,sum(direct_read_time) as direct_read_time"
	+"      ,sum(direct_write_time) as direct_write_time"
	+"      ,sum(wlm_queue_time_total) as wlm_queue_time_total"
	+"      ,sum(total_rqst_time) as total_rqst_time"
	+"      ,sum(client_idle_wait_time) as client_idle_wait_time"
	+"      ,sum(lock_waits) as lock_waits"
	+"      ,sum(lock_timeouts) as lock_timeouts"
	+"      ,sum(lock_escals) as lock_escals"
	+"      ,sum(lock_wait_time) as lock_wait_time"
	+"      ,sum(deadlocks) as deadlocks"
	+"      ,sum(wlm_queue_assignments_total) as wlm_queue_assignments_total"
	+"      ,sum(thresh_violations) as thresh_violations"
	+"      ,sum(total_sorts) as total_sorts"
	+"      ,sum(sort_overflows) as sort_overflows"
	+"      ,sum(total_hash_joins) as total_hash_joins"
	+"      ,sum(hash_join_overflows) as hash_join_overflows"
	+"      ,sum(total_hash_grpbys) as total_hash_grpbys"
	+"      ,sum(hash_grpby_overflows) as hash_grpby_overflows"
	+"\t from   "  
	+"\ttable(mon_get_service_subclass(null,null," + memberReplacement  + ")))" 
	+" select" 
	+"\t\t db_status"
	+"\t\t,db_activation_state"
	+"\t\t,last_backup"
	+"\t\t,instance_memory_committed"
	+"\t\t,database_memory_committed"
	+"\t\t,shared_sort_memory_used"
	+"\t\t,bufferpool_memory_used"	
	+"\t\t,memory_total"
	+"\t\t,log_reads"
	+"\t\t,log_writes"
	+"\t\t,async_reads"
	+"\t\t,async_writes"
	+"\t\t,locks_held"
	+"\t\t,total_txns"
	+"\t\t,select_sql_stmts"
	+"\t\t,uid_sql_stmts"
	+"\t\t,act_completed_total"
	+"\t\t,act_aborted_total"
	+"\t\t,logical_reads"
	+"\t\t,physical_reads"
	+"\t\t,writes"
	+"\t\t,pool_read_time"
	+"\t\t,pool_write_time"
	+"\t\t,direct_reads"
	+"\t\t,direct_writes"
	+"\t\t,direct_read_time"
	+"\t\t,direct_write_time"
	+"\t\t,wlm_queue_time_total"
	+"\t\t,total_rqst_time"
	+"\t\t,client_idle_wait_time"
	+"\t\t,lock_waits"
	+"\t\t,lock_timeouts"
	+"\t\t,lock_escals"
	+"\t\t,lock_wait_time"
	+"\t\t,deadlocks"
	+"\t\t,wlm_queue_assignments_total"
	+"\t\t,thresh_violations"
	+"\t\t,total_sorts"
	+"\t\t,sort_overflows"
	+"\t\t,total_hash_joins"
	+"\t\t,hash_join_overflows"
	+"\t\t,total_hash_grpbys"
	+"\t\t,hash_grpby_overflows"
	+"\t\t,total_log_used"
	+"\t\t,total_log from " 
	+"\t \t db_tab"
	+"\t\t,memset_tab"
	+"\t\t,mempool_tab"
	+"\t\t,env_tab"
	+"\t\t,txn_tab"
	+"\t\t,sc_tab"	
	;
}
