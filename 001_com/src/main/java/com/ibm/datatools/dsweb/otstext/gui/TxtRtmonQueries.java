package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.rtmon.engine.ColRole;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.*;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc.GridColPriority;
import com.ibm.datatools.dsweb.otstext.cmp.MetricColDesc;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.CUSTOM_LJ;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.CUSTOM_RJ;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.LJ_TEXT;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.LONG;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.PER_SEC_LABEL;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonException;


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

    /*
     * Holds the tile layouts, display descriptors, column roles and the legacy
     * connection summary SQL used by the real-time monitor's database overview
     * and connection summary views.
     */
    /* ====================================================================================================================== *\
     *|                                                   Database Overview                                                    |*
    \* ====================================================================================================================== */
    /**
     * Database Overview report
     */
    public static final TileDesc   dbOverviewTD[] =
    {
         new TileDesc(0, 0, "Start",         "Date",             GridColFmt.CUSTOM_RJ, 10, "dbSummary",             "DB_CONN_DATE")
        ,new TileDesc(1, 0, "Start",         "Time",             GridColFmt.CUSTOM_RJ,     "dbSummary",             "DB_CONN_TIME")
        ,new TileDesc(2, 0, "Database",      "Status",           GridColFmt.RJ_TEXT,       "dbSummary",             "DB_STATUS")
        ,new TileDesc(3, 0, "System",        "Physical Mem",     GridColFmt.LONG,          "dbSummary",             "MEMORY_TOTAL")
        ,new TileDesc(4, 0, "Instance Mem",  "Committed",        GridColFmt.LONG,          "dbSummary",             "INSTANCE_MEMORY_COMMITTED")
        ,new TileDesc(5, 0, "Database Mem",  "Committed",        GridColFmt.LONG,          "dbSummary",             "DATABASE_MEMORY_COMMITTED")
        ,new TileDesc(6, 0, "BufferPool",    "Memory Used",      GridColFmt.LONG,          "dbSummary",             "BUFFERPOOL_MEMORY_USED")
        ,new TileDesc(7, 0, "Shared Sort",   "Memory Used",      GridColFmt.LONG,          "dbSummary",             "SHARED_SORT_MEMORY_USED")

        ,new TileDesc(0, 1, "",              "Transactions/s",   GridColFmt.PER_SEC_LABEL, "dbSummary",             "TOTAL_TXNS")
        ,new TileDesc(1, 1, "Select",        "Stmts/s",          GridColFmt.PER_SEC_LABEL, "dbSummary",             "SELECT_SQL_STMTS")
        ,new TileDesc(2, 1, "UID",           "Stmts/s",          GridColFmt.PER_SEC_LABEL, "dbSummary",             "UID_SQL_STMTS")
        ,new TileDesc(3, 1, "Activities",    "Completed/s",      GridColFmt.PER_SEC_LABEL, "dbSummary",             "ACT_COMPLETED_TOTAL")
        ,new TileDesc(4, 1, "Activities",    "Aborted/s",        GridColFmt.PER_SEC_LABEL, "dbSummary",             "ACT_ABORTED_TOTAL")
        ,new TileDesc(5, 1, "Activities",    "Queued/s",         GridColFmt.PER_SEC_LABEL, "dbSummary",             "WLM_QUEUE_ASSIGNMENTS_TOTAL")
        ,new TileDesc(6, 1, "Pct Time",      "Queued",           GridColFmt.CUSTOM_RJ,     "dbSummary",             "PERCENT_TIME_QUEUED")
        ,new TileDesc(7, 1, "Threshold",     "Violations/m",     GridColFmt.PER_MIN_LABEL, "dbSummary",             "THRESH_VIOLATIONS")

        ,new TileDesc(0, 2, "",              "Connections",      GridColFmt.LONG,          "odConnectionGauge",     "TOTAL_CONN")
        ,new TileDesc(1, 2, "Active",        "Connections",      GridColFmt.LONG,          "odConnectionGauge",     "ACTIVE_CONN")
        ,new TileDesc(2, 2, "Locks",         "Held",             GridColFmt.LONG,          "dbSummary",             "LOCKS_HELD")
        ,new TileDesc(3, 2, "Lock",          "Waits",            GridColFmt.LONG,          "dbSummary",             "LOCK_WAITS")
        ,new TileDesc(4, 2, "Lock",          "Escalations/m",    GridColFmt.PER_MIN_LABEL, "dbSummary",             "LOCK_ESCALS")
        ,new TileDesc(5, 2, "",              "Deadlocks/m",      GridColFmt.PER_MIN_LABEL, "dbSummary",             "DEADLOCKS")
        ,new TileDesc(6, 2, "Log",           "Reads/s",          GridColFmt.PER_SEC_LABEL, "dbSummary",             "LOG_READS")
        ,new TileDesc(7, 2, "Log",           "Writes/s",         GridColFmt.PER_SEC_LABEL, "dbSummary",             "LOG_WRITES")

        ,new TileDesc(0, 3, "Logical",       "Reads/s",          GridColFmt.PER_SEC_LABEL, "dbSummary",             "LOGICAL_READS")
        ,new TileDesc(1, 3, "Physical",      "Reads/s",          GridColFmt.PER_SEC_LABEL, "dbSummary",             "PHYSICAL_READS")
        ,new TileDesc(2, 3, "Hit",           "Ratio",            GridColFmt.CUSTOM_RJ,     "dbSummary",             "HIT_RATIO")
        ,new TileDesc(3, 3, "Async",         "Reads/s",          GridColFmt.PER_SEC_LABEL, "dbSummary",             "ASYNC_READS")
        ,new TileDesc(4, 3, "",              "Writes/s",         GridColFmt.PER_SEC_LABEL, "dbSummary",             "DIRECT_WRITES")
        ,new TileDesc(5, 3, "Async",         "Writes/s",         GridColFmt.PER_SEC_LABEL, "dbSummary",             "ASYNC_WRITES")
        ,new TileDesc(6, 3, "Avg P",         "Read Time",        GridColFmt.CUSTOM_RJ,     "dbSummary",             "AVG_P_READ_TIME")
        ,new TileDesc(7, 3, "Avg D",         "Read Time",        GridColFmt.CUSTOM_RJ,     "dbSummary",             "AVG_DIRECT_READ_TIME")

        ,new TileDesc(0, 4, "",              "Sorts/m",          GridColFmt.PER_MIN_LABEL, "dbSummary",             "TOTAL_SORTS")
        ,new TileDesc(1, 4, "Sort",          "Overflows/m",      GridColFmt.PER_MIN_LABEL, "dbSummary",             "SORT_OVERFLOWS")
        ,new TileDesc(2, 4, "Hash",          "Joins/m",          GridColFmt.PER_MIN_LABEL, "dbSummary",             "TOTAL_HASH_JOINS")
        ,new TileDesc(3, 4, "Hash Join",     "Overflows/m",      GridColFmt.PER_MIN_LABEL, "dbSummary",             "HASH_JOIN_OVERFLOWS")
        ,new TileDesc(4, 4, "Hash",          "Grpbys/m",         GridColFmt.PER_MIN_LABEL, "dbSummary",             "TOTAL_HASH_GRPBYS")
        ,new TileDesc(5, 4, "Hash Grpby",    "Overflows/m",      GridColFmt.PER_MIN_LABEL, "dbSummary",             "HASH_GRPBY_OVERFLOWS")
        ,new TileDesc(6, 4, "Avg P",         "Write Time",       GridColFmt.CUSTOM_RJ,     "dbSummary",             "AVG_P_WRITE_TIME")
        ,new TileDesc(7, 4, "Avg D",         "Write Time",       GridColFmt.CUSTOM_RJ,     "dbSummary",             "AVG_DIRECT_WRITE_TIME")
    };
    /**
     * This must be declared after dbOverviewTD. Static fields are initialised in textual order, so
     * moving it above the array would pass a null array. The layout is 8 columns (first argument 0
     * to 7) by 5 rows (second argument 0 to 4), 40 tiles, with each cell used exactly once. A
     * duplicate or missing pair would put two metrics in one cell or leave one cell empty. Tiles
     * whose label ends in /s use PER_SEC_LABEL and those ending in /m use PER_MIN_LABEL, so
     * changing one of the pair means changing the other. Only the first tile passes an explicit
     * width (10). Both connection tiles read from the odConnectionGauge grid rather than
     * dbSummary, so they change only when that grid does.
     */
    public static final TileDisplayDesc dbOverviewDispDesc =
                                new TileDisplayDesc(dbOverviewTD, false);

    /**
     * Database Overview tiles showing totals instead of rates.
     */
    public static final TileDesc[] odDbOverviewTD = {
         //#         Row #   Label   Label       Fmt                 Width  Grid ID                         Col ID
        new TileDesc(0,      0,      "Start",    "Date",             GridColFmt.CUSTOM_RJ,  10,   "odDbSummary",        "DB_CONN_DATE")
        ,new TileDesc(1,     0,      "Start",    "Time",             GridColFmt.CUSTOM_RJ,        "odDbSummary",        "DB_CONN_TIME")
        ,new TileDesc(2,     0,      "Database", "Status",           GridColFmt.RJ_TEXT,          "odDbSummary",        "DB_STATUS")
        ,new TileDesc(3,     0,      "System",   "Physical Mem",     GridColFmt.LONG,             "odDbSummary",        "MEMORY_TOTAL")
        ,new TileDesc(4,     0,      "Instance Mem",  "Committed",   GridColFmt.LONG,             "odDbSummary",        "INSTANCE_MEMORY_COMMITTED")
        ,new TileDesc(5,     0,      "Database Mem",  "Committed",   GridColFmt.LONG,             "odDbSummary",        "DATABASE_MEMORY_COMMITTED")
        ,new TileDesc(6,     0,      "BufferPool",    "Memory Used", GridColFmt.LONG,             "odDbSummary",        "BUFFERPOOL_MEMORY_USED")
        ,new TileDesc(7,     0,      "Shared Sort",   "Memory Used", GridColFmt.LONG,             "odDbSummary",        "SHARED_SORT_MEMORY_USED")

        ,new TileDesc(0,     1,      "",         "Transactions",     GridColFmt.LONG,             "odDbSummary",        "TOTAL_TXNS")
        ,new TileDesc(1,     1,      "Select",   "Stmts",            GridColFmt.LONG,             "odDbSummary",        "SELECT_SQL_STMTS")
        ,new TileDesc(2,     1,      "UID",      "Stmts",            GridColFmt.LONG,             "odDbSummary",        "UID_SQL_STMTS")
        ,new TileDesc(3,     1,      "Activities", "Completed",      GridColFmt.LONG,             "odDbSummary",        "ACT_COMPLETED_TOTAL")
        ,new TileDesc(4,     1,      "Activities", "Aborted",        GridColFmt.LONG,             "odDbSummary",        "ACT_ABORTED_TOTAL")
        ,new TileDesc(5,     1,      "Activities", "Queued",         GridColFmt.LONG,             "odDbSummary",        "WLM_QUEUE_ASSIGNMENTS_TOTAL")
        ,new TileDesc(6,     1,      "Pct Time",   "Queued",         GridColFmt.CUSTOM_RJ,        "odDbSummary",        "PERCENT_TIME_QUEUED")
        ,new TileDesc(7,     1,      "Threshold",  "Violations",     GridColFmt.LONG,             "odDbSummary",        "THRESH_VIOLATIONS")

        ,new TileDesc(0,     2,      "",         "Connections",      GridColFmt.LONG,             "odConnectionGauge",  "TOTAL_CONN")
        ,new TileDesc(1,     2,      "Active",   "Connections",      GridColFmt.LONG,             "odConnectionGauge",  "ACTIVE_CONN")
        ,new TileDesc(2,     2,      "Locks",    "Held",             GridColFmt.LONG,             "odDbSummary",        "LOCKS_HELD")
        ,new TileDesc(3,     2,      "Lock",     "Waits",            GridColFmt.LONG,             "odDbSummary",        "LOCK_WAITS")
        ,new TileDesc(4,     2,      "Lock",     "Escalations",      GridColFmt.LONG,             "odDbSummary",        "LOCK_ESCALS")
        ,new TileDesc(5,     2,      "",         "Deadlocks",        GridColFmt.LONG,             "odDbSummary",        "DEADLOCKS")
        ,new TileDesc(6,     2,      "Log",      "Reads",            GridColFmt.LONG,             "odDbSummary",        "LOG_READS")
        ,new TileDesc(7,     2,      "Log",      "Writes",           GridColFmt.LONG,             "odDbSummary",        "LOG_WRITES")

        ,new TileDesc(0,     3,      "Logical",  "Reads",            GridColFmt.LONG,             "odDbSummary",        "LOGICAL_READS")
        ,new TileDesc(1,     3,      "Physical", "Reads",            GridColFmt.LONG,             "odDbSummary",        "PHYSICAL_READS")
        ,new TileDesc(2,     3,      "Hit",      "Ratio",            GridColFmt.CUSTOM_RJ,        "odDbSummary",        "HIT_RATIO")
        ,new TileDesc(3,     3,      "Async",    "Reads",            GridColFmt.LONG,             "odDbSummary",        "ASYNC_READS")
        ,new TileDesc(4,     3,      "",         "Writes",           GridColFmt.LONG,             "odDbSummary",        "DIRECT_WRITES")
        ,new TileDesc(5,     3,      "Async",    "Writes",           GridColFmt.LONG,             "odDbSummary",        "ASYNC_WRITES")
        ,new TileDesc(6,     3,      "Avg P",    "Read Time",        GridColFmt.CUSTOM_RJ,        "odDbSummary",        "AVG_P_READ_TIME")
        ,new TileDesc(7,     3,      "Avg D",    "Read Time",        GridColFmt.CUSTOM_RJ,        "odDbSummary",        "AVG_DIRECT_READ_TIME")

        ,new TileDesc(0,     4,      "",         "Sorts",            GridColFmt.LONG,             "odDbSummary",        "TOTAL_SORTS")
        ,new TileDesc(1,     4,      "Sort",     "Overflows",        GridColFmt.LONG,             "odDbSummary",        "SORT_OVERFLOWS")
        ,new TileDesc(2,     4,      "Hash",     "Joins",            GridColFmt.LONG,             "odDbSummary",        "TOTAL_HASH_JOINS")
        ,new TileDesc(3,     4,      "Hash Join",     "Overflows",   GridColFmt.LONG,             "odDbSummary",        "HASH_JOIN_OVERFLOWS")
        ,new TileDesc(4,     4,      "Hash",     "Grpbys",           GridColFmt.LONG,             "odDbSummary",        "TOTAL_HASH_GRPBYS")
        ,new TileDesc(5,     4,      "Hash Grpby",     "Overflows",  GridColFmt.LONG,             "odDbSummary",        "HASH_GRPBY_OVERFLOWS")
        ,new TileDesc(6,     4,      "Avg P",    "Write Time",       GridColFmt.CUSTOM_RJ,        "odDbSummary",        "AVG_P_WRITE_TIME")
        ,new TileDesc(7,     4,      "Avg D",    "Write Time",       GridColFmt.CUSTOM_RJ,        "odDbSummary",        "AVG_DIRECT_WRITE_TIME")
    };
    /**
     * This must come after odDbOverviewTD for the same static initialisation order reason. Every
     * metric sits in the same cell as in dbOverviewTD, so switching between the rate and total
     * views keeps each value in place. Only the format and the label suffix change: PER_SEC_LABEL
     * and PER_MIN_LABEL become LONG, and "/s" or "/m" is dropped. Ratios, times and dates keep
     * CUSTOM_RJ and RJ_TEXT in both layouts. Moving a tile in one array without moving it in the
     * other breaks that alignment.
     */
    public static final TileDisplayDesc odDbOverviewDispDesc =
                                new TileDisplayDesc(odDbOverviewTD, false);

	/* ====================================================================================================================== *\
     *|                                                       Connection Summary                                              |*
    \* ====================================================================================================================== */

    /*
     * Column roles
     */
    /*
     * These short aliases keep each role table in rows of ten, with a running count after every
     * row. Roles are matched to columns only by position, so the table must follow the select list
     * of connSummarySql_OLD one for one. For example, entry 2 is RAW for sort_heap_allocated_bytes
     * and entry 12 is RAW for avg_log_wrt_time_ms. Entries 16 and 17 are RAW for the filesystem
     * sizes, and entry 34 is RAW for percent_fs_used, while counters such as total_trans (3) and
     * deadlocks (6) are DELTA. That select list has exactly 37 columns, which is why the last row
     * ends with 37. Inserting, removing or reordering a column in the SQL without the same change
     * here gives every later column the wrong role.
     */
    // Role of each connection summary column, in column order.
    public final static ColRole[]  connSummaryColRole = new ColRole[]
    { DELTA,    RAW,    DELTA,  DELTA,  DELTA,  DELTA,  DELTA,  DELTA,  DELTA,  DELTA,      // 10
      DELTA,    RAW,    RAW,    DELTA,  DELTA,  RAW,    RAW,    DELTA,  DELTA,  DELTA,      // 20
      DELTA,    RAW,    DELTA,  DELTA,  DELTA,  RAW,    RAW,    RAW,    DELTA,  DELTA,      // 30
      DELTA,    DELTA,  DELTA,  RAW,    RAW,    RAW,    DELTA };                            // 37

    /**
     * Every entry here is RAW, so every connection summary column is taken as read, with no column
     * treated as DELTA. This matches the od tile layout above, which shows totals instead of
     * rates. The array must keep the same 37 entries as connSummaryColRole, because a role is
     * matched to its column only by index. Adding or dropping a column means changing both arrays
     * and the SQL together.
     */
    public final static ColRole[]  odConnSummaryColRole = new ColRole[]
    { RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    // 10
      RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    // 20
      RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    // 30
      RAW,    RAW,    RAW,    RAW,    RAW,    RAW,    RAW };                          // 37

    // Old connection summary SQL
    public final static String connSummarySql_OLD = "with service_tab as("+
            "select sum(direct_reads) as direct_reads,"+
            "sum(pool_data_writes + pool_index_writes + pool_xda_writes) as bp_writes,"+
            "sum(pool_data_l_reads + pool_index_l_reads + pool_temp_data_l_reads + pool_temp_index_l_reads \t+ pool_xda_l_reads + pool_temp_xda_l_reads) "+
                    "\t\tas bp_reads,sum(total_sorts) as total_sorts,"+
            "sum(post_threshold_sorts) as post_threshold_sorts,sum(direct_writes) as direct_writes,"+
            "sum(lock_escals) as lock_escals,sum(sort_overflows) as sort_overflows,"+
            "sum(total_app_commits + total_app_rollbacks) as total_trans,sum(deadlocks) as deadlocks from table(mon_get_service_subclass(null,null,xxx))"+
    "), trx_log_tab as("+
            "select sum(log_writes) as log_writes,case when sum(log_writes) = 0 then null"+
            "\t   else cast(sum(log_write_time)*1.0/sum(log_writes) as double) end"+
            "\t\t\t\tas avg_log_wrt_time_ms,sum(log_to_redo_for_recovery) as log_to_redo_for_recovery,"+
            "sum(log_reads) as log_reads from table(mon_get_transaction_log(xxx))"+
    "), cont_tab as("+
            "select sum(fs_used_size) as fs_used_size_bytes,sum(fs_free_size) as fs_free_size_bytes from "+
            "(select distinct container_id, fs_used_size, (fs_total_size-fs_used_size) as fs_free_size from table(mon_get_container('',xxx)))"+
    "), fcm_cl as("+
            "select sum(total_buffers_sent) as total_buffers_sent,sum(total_buffers_rcvd) as total_buffers_rcvd "+
            "from table(mon_get_fcm_connection_list(xxx))"+
    "), fcm as("+
            "select sum(buff_free_bottom) as buff_free_bottom from table(mon_get_fcm(xxx))"+
    "), bp as("+
            "select sum(pool_drty_pg_thrsh_clns) as pool_drty_pg_thrsh_clns,sum(pool_lsn_gap_clns) as pool_lsn_gap_clns,"+
            "sum(pool_drty_pg_steal_clns) as pool_drty_pg_steal_clns,"+
            "sum(pool_lsn_gap_clns + pool_drty_pg_steal_clns + pool_drty_pg_thrsh_clns) as page_cleans,sum(files_closed) as files_closed from table(mon_get_bufferpool(null, xxx))"+
    "), uow as ("+
            "select application_handle as oldest_trxID from table(mon_get_unit_of_work(null, xxx)) order by uow_start_time fetch first row only"+
    ")"+
    "select null as post_threshold_hash_joins,null as sort_heap_allocated_bytes,total_trans,sort_overflows,"+
            "direct_reads,deadlocks,bp_writes,null as static_sql_stmts,files_closed,log_writes,"+
            "pool_lsn_gap_clns,avg_log_wrt_time_ms,null as avg_query_per_con,"+
            "pool_drty_pg_steal_clns,null as total_olap_funcs,fs_used_size_bytes,fs_free_size_bytes,total_buffers_sent,total_buffers_rcvd,"+
            "null as dynamic_sql_stmts,bp_reads,log_to_redo_for_recovery,total_sorts,page_cleans,"+
            "null as active_hash_joins,null as num_of_utility,buff_free_bottom,null as coord_agents_top,"+
            "post_threshold_sorts,direct_writes,lock_escals,"+
            "log_reads,pool_drty_pg_thrsh_clns,cast(1-fs_free_size_bytes*1.0/(fs_free_size_bytes+fs_used_size_bytes) as double) as percent_fs_used,"+
            "null as db_duration,oldest_trxID,null as active_olap_funcs from service_tab,trx_log_tab,cont_tab,fcm_cl,fcm,bp,uow";
 

    //queries operating with mon_get_connection: 10.5 

    /*
     * Short aliases keep each entry of the role and column tables on one line.
     */
    /*
     * HI, MD and LO are the priority given as the last argument of each GridColDesc entry.
     */
    public static final String connectionsSql_10_5 =
    		"with act_tab as( "+
    				"\tselect application_handle "+ 
    				"\t\t,dbpartitionnum as member "+ 
    				"\t\t,sum(total_cpu_time) as stmt_total_cpu_time_us "+             
    				"\t\t,max(query_cost_estimate) as query_cost_estimate "+
    				"\t\t,max(query_actual_degree) as query_actual_degree "+         
    				"\t\t,sum(rows_returned) as fetch_count"+
    				"      ,min(activity_type) as activity_type"+ 
    				"\tfrom table(mon_get_activity(null, xxx)) " +  
    				"\tgroup by application_handle, dbpartitionnum "+                                      
    				"\t) "+
    				", mem_tab as( "+
    				"\tselect application_handle "+                        
                    "\t\t,member "+          
                    "\t\t,sum(memory_pool_used)*1024 as memory_pool_used_bytes "+  
                    "\tfrom table(mon_get_memory_pool(null, current_server, xxx)) "+ 
                    "\tgroup by application_handle, member) "+           
                    ", events(PRIORITY, EVENT_STATE, EVENT_TYPE, EVENT_OBJECT) as ( "+
                    "\tvalues(1, 'EXECUTING', 'PROCESS', 'LOCK_ESCALATION') "+
                    "\t\t, (2, 'IDLE', 'ACQUIRE', 'LOCK')\t\t\t"+
                    ", (3, 'IDLE', 'WAIT', 'WLM_QUEUE')\t\t\t"+
                    ", (4, 'IDLE', 'WAIT', 'QP_QUEUE')\t\t\t"+
                    ", (5, 'EXECUTING', 'PROCESS', 'COMP_DICT_BLD')\t\t\t"+
                    ", (6, 'EXECUTING', 'PROCESS', 'INDEX_RECREATE')\t\t\t"+
                    ", (7, 'EXECUTING', 'PROCESS', 'ROUTINE')\t\t\t"+
                    ", (8, 'EXECUTING', 'PROCESS', 'IMPLICIT_REBIND')\t\t\t"+
                    ", (9, 'EXECUTING', 'PROCESS', 'REQUEST')\t\t\t"+
                    ", (10, 'IDLE', 'WAIT', 'REMOTE_REQUEST')\t\t\t"+
                    ", (11, 'IDLE', 'WAIT', 'REQUEST')"+
                    "\t\t) "+
                    ",t_agent as ( "+                                       
                    "\tselect \t\tROW_NUMBER() over(partition by application_handle  order by priority) as rows "+
                    "\t\t, application_handle, member, a.EVENT_STATE, a.EVENT_TYPE, a.EVENT_OBJECT, priority "+                                                
                    "\tfrom table(wlm_get_service_class_agents(null,null,null,xxx)) as a "+            
                    "\t\tleft join events on a.EVENT_STATE = events.EVENT_STATE "+
                    "\t\t\tand a.EVENT_TYPE = events.EVENT_TYPE and a.EVENT_OBJECT = events.EVENT_OBJECT "+
                    "\twhere a.application_handle <> 0 "+
                    "\t) "+
                    ", agent as ( "+
                    "\tselect application_handle, EVENT_STATE, EVENT_TYPE, EVENT_OBJECT "+
                    "\tfrom t_agent "+
                    "\twhere rows = 1 "+
                    "\t) "+
                    ", agg as ( " +
                    "\tselect conn.application_handle "+
                    "\t\t,sum(conn.pool_data_l_reads + conn.pool_index_l_reads + conn.pool_temp_data_l_reads "+ 
                    "\t\t\t+ conn.pool_temp_index_l_reads + conn.pool_data_writes + conn.pool_index_writes " +                               
                    "\t\t\t+ conn.pool_xda_l_reads + conn.pool_temp_xda_l_reads + conn.pool_xda_writes "+                          
                    "\t\t\t+ conn.pool_col_l_reads + conn.pool_temp_col_l_reads + conn.pool_col_writes " +                          
                    "\t\t\t) as total_io " +    
                    "\t\t,sum(conn.rows_read) as rows_read "+
                    "\t\t,sum(conn.rows_modified) as rows_modified "+ 
                    "\t\t,sum(conn.pool_data_l_reads + conn.pool_index_l_reads " +
                    "\t\t\t+ conn.pool_temp_data_l_reads + conn.pool_temp_index_l_reads " +
                    "\t\t\t+ conn.pool_xda_l_reads + conn.pool_temp_xda_l_reads " +
                    "\t\t\t+ conn.pool_col_l_reads + conn.pool_temp_col_l_reads " +
                    "\t\t\t) as io_reads " +
                    "\t\t,sum(conn.pool_data_writes + conn.pool_index_writes " +
                    "\t\t\t+ conn.pool_xda_writes + conn.pool_col_writes " +
                    "\t\t\t) as io_writes " +
                    "\t\t,sum(memory_pool_used_bytes) as memory_pool_used_bytes "+     
                    "\t\t,sum(conn.num_assoc_agents) as num_assoc_agents "+   
                    "\t\t,sum(query_actual_degree) as query_actual_degree "+ 
                    "\t\t,sum(cast(conn.lock_wait_time/1000.0 as double)) as lock_wait_time_sec "+
                    "\t\t,sum(conn.num_locks_held) as num_locks_held "+ 
                    "\t\t,sum(cast(conn.total_section_sort_time/1000.0 as double)) as total_section_sort_time_sec "+
                    "\t\t,sum(conn.rows_returned) as rows_returned "+
                    "\t\t,sum(fetch_count) as fetch_count"+
                    "      ,min(act_tab.activity_type) as activity_type "+ 
                    "\t\t,sum(conn.dynamic_sql_stmts) as dynamic_sql_stmts "+
                    "\t\t,sum(conn.static_sql_stmts) as static_sql_stmts "+
                    "\t\t,sum(conn.xquery_stmts) as xquery_stmts "+
                    "\t\t,min(conn.connection_start_time) as connection_start_time "+              
                    "\t\t,sum(conn.pool_data_l_reads) as pool_data_l_reads "+  
                    "\t\t,sum(conn.pool_index_l_reads) as pool_index_l_reads "+           
                    "\t\t,sum(conn.pool_temp_data_l_reads + conn.pool_temp_index_l_reads "+   
                    "\t\t\t+ conn.pool_temp_xda_l_reads + conn.pool_temp_col_l_reads " +
                    "\t\t\t) as logical_temp_reads "+                   
                    "\t\t,sum(conn.sort_overflows) as sort_overflows "+
                    "\t\t,sum(conn.hash_join_overflows) as hash_join_overflows "+
                    "\t\t,min(conn.COORD_MEMBER) as COORD_MEMBER "+
                    "\t\t,sum(conn.total_connect_request_time + conn.total_connect_authentication_time " +
                    "\t\t\t) as total_connect_time_ms "+         
                    "\t\t,sum(conn.total_cpu_time) as total_cpu_time "+    
                    "\t\t,sum(stmt_total_cpu_time_us) as stmt_total_cpu_time_us "+             
                    "\t\t,sum(query_cost_estimate) as query_cost_estimate "+
                    "\tfrom table(mon_get_connection(null, xxx, 1)) as conn "+
                    "\t\tleft outer join mem_tab "+
                    "\t\t\ton conn.application_handle = mem_tab.application_handle and conn.member = mem_tab.member " +
                    "\t\tleft outer join act_tab "+
                    "\t\t\ton conn.application_handle = act_tab.application_handle and conn.member = act_tab.member "+
                    "\tgroup by conn.application_handle "+

                    "\t) "+
                    "select conn.application_handle " +
                    "\t,agg.total_io "+
                    "\t,agent.event_state, agent.event_type, agent.event_object "+
                    "\t,conn.application_name "+
                    " ,agg.activity_type "+
                    "\t,agg.rows_read "+
                    "\t,agg.rows_modified " +
                    "\t,agg.io_reads " +
                    "\t,agg.io_writes " +
                    "\t,agg.memory_pool_used_bytes " +
                    "\t,agg.num_assoc_agents "+
                    "\t,agg.query_actual_degree "+
                    "\t,agg.lock_wait_time_sec "+
                    "\t,agg.num_locks_held "+
                    "\t,agg.total_section_sort_time_sec "+
                    "\t,agg.rows_returned "+
                    "\t,agg.fetch_count "+
                    "\t,agg.dynamic_sql_stmts "+
                    "\t,agg.static_sql_stmts "+
                    "\t,agg.xquery_stmts " +
                    "\t,conn.execution_id " +
                    "\t,conn.system_auth_id " +
                    "\t,conn.client_hostname "+
                    "\t,conn.client_platform "+ 
                    "\t,agg.connection_start_time " +
                    "\t,conn.uow_start_time as uow_start_time "+                                            
                    "\t,case when conn.uow_start_time is null then null "+   
                    "\t\telse cast(((cast(julian_day(current timestamp) as decfloat(34)) * 86400 "+
                    "\t\t+ extract(hour from current timestamp) * 60 * 60 "+
                    "\t\t+ extract(minute from current timestamp) * 60 "+
                    "\t\t+ extract(second from current timestamp) "+
                    "\t\t- (cast(julian_day(conn.uow_start_time) as decfloat(34)) * 86400 "+
                    "\t\t+ extract(hour from conn.uow_start_time) * 60 * 60 "+
                    "\t\t+ extract(minute from conn.uow_start_time) * 60 "+
                    "\t\t+ extract(second from conn.uow_start_time)))) as double) "+
                    "\t\tend as uow_state_time_sec "+   
                    "\t,agg.pool_data_l_reads "+
                    "\t,agg.pool_index_l_reads "+
                    "\t,agg.logical_temp_reads "+                   
                    "\t,agg.sort_overflows "+
                    "\t,agg.hash_join_overflows "+            
                    "\t,conn.client_pid "+   
                    "\t,agg.COORD_MEMBER "+    
                    "\t,agg.total_connect_time_ms "+   
                    "\t,agg.total_cpu_time "+
                    "\t,agg.stmt_total_cpu_time_us "+             
                    "\t,agg.query_cost_estimate "+
                    "\t,conn.last_request_type as last_request_type "+
                	"\t,case when conn.is_system_appl = 0 then varchar('No', 3) "+
            		"\t\telse varchar('Yes', 3) "+
        		"\t\tend"+
            		"\tas internal_appl"+
                    " from table(mon_get_connection(null, xxx, 1)) as conn "+
                    "\tinner join agg "+
                    "\t\ton conn.application_handle = agg.application_handle and conn.member = agg.COORD_MEMBER "+                          
                    "\tleft join agent "+                
                    "\t\ton agg.application_handle = agent.application_handle ";

    /**
     * One role per column of connectionsSql_10_5, in select order (42 columns): the application
     * handle identifies the row; the counters shown per second or as a share of time in
     * connectionsGCD are DELTA; states, names, sizes and times are RAW.
     */
    public static final ColRole[] connectionGridColRole = {
        ROW_ID, DELTA, RAW, RAW, RAW, RAW, RAW, DELTA, DELTA, DELTA,      // 10
        DELTA, RAW, RAW, RAW, DELTA, RAW, RAW, DELTA, DELTA, DELTA,       // 20
        DELTA, DELTA, RAW, RAW, RAW, RAW, RAW, RAW, RAW, DELTA,           // 30
        DELTA, DELTA, DELTA, DELTA, RAW, RAW, RAW, DELTA, RAW, RAW,       // 40
        RAW, RAW                                                          // 42
    };
    /**
     * The on-demand connections grid shows totals: every column RAW, the handle as row id.
     */
    public static final ColRole[] odConnectionGridColRole = {
        ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW
    };

    /**
     * Column layout for the connections result, one entry per displayed column. Each entry gives a
     * two-line header, a grid name and a format for "connectionGrid", then the same for
     * "odConnectionGrid". It then gives a number, the upper-case result column name, and a
     * priority. Counter columns use PER_SEC_LABEL with a "/s" header in connectionGrid but plain
     * LONG totals in odConnectionGrid. Lock wait and session CPU likewise switch from PERCENT_SEC
     * and PERCENT_US to DOUBLE and LONG. A column name here must match a result column name
     * exactly, so renaming an alias in the query means renaming it here too. Only
     * APPLICATION_HANDLE carries HI.
     */
    public static final GridColDesc[] connectionsGCD = new GridColDesc[]{
        new GridColDesc("Application",  "Handle",       "connectionGrid",       GridColFmt.CUSTOM_LJ,   "Application", "Handle", "odConnectionGrid", GridColFmt.CUSTOM_LJ,   11, "APPLICATION_HANDLE", HI), 
        new GridColDesc("Session CPU %", "Total",       "connectionGrid",       GridColFmt.CUSTOM_RJ,   "Session CPU %", "Total", "odConnectionGrid", GridColFmt.CUSTOM_RJ,   13, "SESSION_TOTAL_CPU_RATIO", MD),
        new GridColDesc("Stmt CPU %", "Total", "connectionGrid",       GridColFmt.CUSTOM_RJ,   "Stmt CPU %", "Total", "odConnectionGrid",     GridColFmt.CUSTOM_RJ,   10, "STMT_TOTAL_CPU_RATIO", MD),
        new GridColDesc("IO %", "Total", "connectionGrid",GridColFmt.CUSTOM_RJ,   "IO %", "Total", "odConnectionGrid", GridColFmt.CUSTOM_RJ,   6, "IO_TOTAL_RATIO", MD),
        new GridColDesc("Memory %", "Total", "connectionGrid",      GridColFmt.CUSTOM_RJ,   "Memory %", "Total", "odConnectionGrid", GridColFmt.CUSTOM_RJ,       8,  "MEM_TOTAL_RATIO", MD),
        new GridColDesc("Event", "State", "connectionGrid",      GridColFmt.CUSTOM_LJ,   "Event", "State", "odConnectionGrid", GridColFmt.CUSTOM_LJ,      12, "EVENT_STATE", MD),
        new GridColDesc("Event", "Type", "connectionGrid",      GridColFmt.CUSTOM_LJ,   "Event", "Type", "odConnectionGrid", GridColFmt.CUSTOM_LJ,      12, "EVENT_TYPE", MD),
        new GridColDesc("Event", "Object", "connectionGrid",      GridColFmt.CUSTOM_LJ,   "Event", "Object", "odConnectionGrid", GridColFmt.CUSTOM_LJ,      12, "EVENT_OBJECT", MD),
        new GridColDesc("Application",  "Name",         "connectionGrid",      GridColFmt.CUSTOM_LJ,   "Application", "Name", "odConnectionGrid",     GridColFmt.CUSTOM_LJ,   11, "APPLICATION_NAME", MD),
        new GridColDesc("Rows", "Read/s", "connectionGrid", GridColFmt.PER_SEC_LABEL, "Rows", "Read", "odConnectionGrid", GridColFmt.LONG, 10,  "ROWS_READ", MD),
        new GridColDesc("Rows", "Written/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Rows", "Written", "odConnectionGrid", GridColFmt.LONG, 9,  "ROWS_MODIFIED", MD),
        new GridColDesc("IO", "Reads/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "IO", "Reads", "odConnectionGrid", GridColFmt.LONG, 6, "IO_READS", MD),
        new GridColDesc("IO", "Writes/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "IO", "Writes", "odConnectionGrid", GridColFmt.LONG, 8, "IO_WRITES", MD),
        new GridColDesc("Session", "Memory",   "connectionGrid",      GridColFmt.PROMOTE_BYTES_LABEL,   "Session", "Memory", "odConnectionGrid", GridColFmt.PROMOTE_BYTES_LABEL, 7, "MEMORY_POOL_USED_BYTES", MD),
        new GridColDesc("Assoc.", "Agents", "connectionGrid", GridColFmt.LONG,   "Assoc.", "Agents", "odConnectionGrid", GridColFmt.LONG,   6,  "NUM_ASSOC_AGENTS", LO),
        new GridColDesc("Paral.", "Degree", "connectionGrid", GridColFmt.INT,   "Paral.", "Degree", "odConnectionGrid", GridColFmt.INT,   6,  "QUERY_ACTUAL_DEGREE", LO),
        new GridColDesc("Lockwait",     "Time",         "connectionGrid",      GridColFmt.PERCENT_SEC,   "Lockwait", "Time(s)", "odConnectionGrid", GridColFmt.DOUBLE,   8, "LOCK_WAIT_TIME_SEC", MD),
        new GridColDesc("Locks",     "Held",         "connectionGrid",      GridColFmt.LONG,   "Locks", "Held", "odConnectionGrid", GridColFmt.LONG,   5,  "NUM_LOCKS_HELD", MD), 
        new GridColDesc("Sort",      "Time(s)",      "connectionGrid",      GridColFmt.DOUBLE,   "Sort", "Time(s)", "odConnectionGrid", GridColFmt.DOUBLE,   7, "TOTAL_SECTION_SORT_TIME_SEC", MD),
        new GridColDesc("Rows",      "Returned/s",   "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Rows", "Returned", "odConnectionGrid", GridColFmt.LONG, 10, "ROWS_RETURNED", MD),
        new GridColDesc("Fetch Count",      "(Stmt)/s",   "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Fetch Count", "(Stmt)", "odConnectionGrid", GridColFmt.LONG,   11, "FETCH_COUNT", LO),  
        new GridColDesc("Dynamic",   "SQL/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Dynamic",     "SQL",    "odConnectionGrid", GridColFmt.LONG,   7,  "DYNAMIC_SQL_STMTS", LO), 
        new GridColDesc("Static",    "SQL/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Static", "SQL", "odConnectionGrid", GridColFmt.LONG,   6,  "STATIC_SQL_STMTS", LO), 
        new GridColDesc("#of",  "XQueries/s",    "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "#of", "XQueries", "odConnectionGrid", GridColFmt.LONG,   10, "XQUERY_STMTS", LO),
        new GridColDesc("OS",        "User",         "connectionGrid",      GridColFmt.LJ_TEXT,         "OS", "User", "odConnectionGrid", GridColFmt.LJ_TEXT,         8, "EXECUTION_ID", MD),
        new GridColDesc("DB",        "User",         "connectionGrid",      GridColFmt.LJ_TEXT,         "DB", "User", "odConnectionGrid", GridColFmt.LJ_TEXT,         8,"SYSTEM_AUTH_ID", MD),
        new GridColDesc("Client",    "HostName",   "connectionGrid",      GridColFmt.LJ_TEXT,         "Client", "HostName", "odConnectionGrid", GridColFmt.LJ_TEXT,         8, "CLIENT_HOSTNAME", MD),         
        new GridColDesc("Client",    "Platform",     "connectionGrid",      GridColFmt.LJ_TEXT,        "Client", "Platform", "odConnectionGrid", GridColFmt.LJ_TEXT,        8, "CLIENT_PLATFORM", LO),
        new GridColDesc("Conection", "Start Time","connectionGrid",      GridColFmt.TS2DATETIME,                "Conection", "Start Time", "odConnectionGrid", GridColFmt.TS2DATETIME,       19, "CONNECTION_START_TIME", MD),
        new GridColDesc("Status",    "Enter Time", "connectionGrid",      GridColFmt.TS2DATETIME,   "Status", "Enter Time", "odConnectionGrid", GridColFmt.TS2DATETIME, 19, "UOW_START_TIME", MD),  
        new GridColDesc("TimeIn",    "Status(s)",    "connectionGrid",      GridColFmt.DOUBLE,        "TimeIn",     "Status(s)",    "odConnectionGrid",     GridColFmt.DOUBLE,        9,  "UOW_STATE_TIME_SEC", MD),           
        new GridColDesc("IO Type",      "(Data/Index/Temp)", "connectionGrid", GridColFmt.CUSTOM_RJ,   "IO Type", "(Data/Index/Temp)", "odConnectionGrid", GridColFmt.CUSTOM_RJ,   17, "IO_TYPE", MD), 
        new GridColDesc("Sort",  "Overflow/s",                  "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Sort", "Overflow", "odConnectionGrid", GridColFmt.LONG, 10, "SORT_OVERFLOWS", MD), 
        new GridColDesc("Hash Join", "Overflow/s",              "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Hash Join", "Overflow", "odConnectionGrid", GridColFmt.LONG, 11, "HASH_JOIN_OVERFLOWS", MD),
        new GridColDesc("Client", "PID", "connectionGrid",   GridColFmt.LONG,   "Client", "PID", "odConnectionGrid", GridColFmt.LONG,   6, "CLIENT_PID", LO),
        
        new GridColDesc("Coordinator", "Number",  "connectionGrid",       GridColFmt.INT,         "Coordinator", "Number", "odConnectionGrid", GridColFmt.INT, 11, "COORD_MEMBER", MD),
        new GridColDesc("Last", "Operation",  "connectionGrid",       GridColFmt.LJ_TEXT,         "Last", "Operation", "odConnectionGrid", GridColFmt.LJ_TEXT, 9, "LAST_REQUEST_TYPE", MD),
        
        new GridColDesc("TimeTo", "Connect(ms)",  "connectionGrid",       GridColFmt.LONG,         "TimeTo", "Connect(ms)", "odConnectionGrid", GridColFmt.LONG, 11, "TOTAL_CONNECT_TIME_MS", LO),
        new GridColDesc("Session", "CPU",  "connectionGrid",       GridColFmt.PERCENT_US,         "Session", "CPU(us)", "odConnectionGrid", GridColFmt.LONG, 11, "TOTAL_CPU_TIME", LO),
        new GridColDesc("Statement", "CPU(us)",  "connectionGrid",       GridColFmt.LONG,         "Statement", "CPU(us)", "odConnectionGrid", GridColFmt.LONG, 8, "STMT_TOTAL_CPU_TIME_US", LO),
        new GridColDesc("Max Cost", "Estimate",  "connectionGrid",       GridColFmt.LONG,         "Max Cost", "Estimate", "odConnectionGrid", GridColFmt.LONG, 8, "QUERY_COST_ESTIMATE", MD),
        new GridColDesc("Internal", "Application", "connectionGrid",       GridColFmt.LJ_TEXT,         "Internal","Application", "odConnectionGrid", GridColFmt.LJ_TEXT, 11, "INTERNAL_APPL", MD) 
    };


    /**
     * Nineteen roles, every one RAW. The count and order are the contract with whatever reads this
     * array, so adding or removing a column means adding or removing a role here.
     */
    public static final ColRole odPkgCacheColRole[] = {
    	RAW, RAW, RAW, RAW, RAW, 
        RAW, RAW, RAW, RAW, RAW, 
        RAW, RAW, RAW, RAW, 
        RAW, RAW, RAW, RAW, 
        RAW 
    };



    /*
     * Constants that describe grid column layouts, column roles and SQL query
     * texts for the monitor views.
     */
    // Column roles
    /*
     * These short aliases keep each role array below readable as one entry per select column.
     * Changing an entry changes the role of the column at that same position.
     */
    // Column priorities
    /*
     * The priority aliases are passed as the last argument of each GridColDesc. In odPkgCacheGCD
     * only the 30-character statement text is HI. The total exec, CPU and sort times are LO, while
     * their per-execution averages stay MD.
     */
    // @formatter:off
    // Statement text and hash are returned as placeholders ('-')
    private final static String odPkgCacheSql = " select " +
        " executable_id," +
        " '-' as stmt_hash," +
        " '-' as stmt_text," +
        " '-' as short_stmt_text," +
        " sum(num_executions) as num_executions," +
        " double(sum(stmt_exec_time)) as stmt_exec_time," +

        " case when (sum(num_exec_with_metrics) > 0) then" +
        " double(sum(stmt_exec_time))/sum(num_exec_with_metrics)" +
        " else null end as" +
        " avg_stmt_exec_time," +

        " double(sum(total_cpu_time)) as total_cpu_time," +

        " case when (sum(num_exec_with_metrics) > 0) then" +
        " double(sum(total_cpu_time))/sum(num_exec_with_metrics)" +
        " else 0.0 end as" +
        " avg_cpu_time," +

        " sum(rows_read) as rows_read," +
        " sum(rows_modified) as rows_modified," +

        " sum(pool_data_l_reads) as pool_data_l_reads," +
        " case when (sum(pool_data_l_reads) > 0) then" +
        " 1.0 - double(sum(pool_data_p_reads))/sum(pool_data_l_reads)" +
        " else null end as" +
        " data_hit_percent," +

        " sum(pool_index_l_reads) as pool_index_l_reads," +

        " case when (sum(pool_index_l_reads) > 0) then" +
        " 1.0 - double(sum(pool_index_p_reads))/sum(pool_index_l_reads)"+
        " else null end as index_hit_percent," +

        " sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) as temp_l_reads," +
        " case when ((sum(pool_temp_data_l_reads) +  sum(pool_temp_index_l_reads) ) > 0) then" +
        " 1.0 - (double(sum(pool_temp_data_p_reads) +  sum(pool_temp_index_p_reads))/(sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads)))" +
        " else null end as temp_hit_percent," +

        " case when (sum(num_exec_with_metrics) > 0) then" +
        " sum(total_section_sorts)/sum(num_exec_with_metrics)" +
        " else 0 end as avg_sort_per_exec," +
        " double(sum(total_section_sort_time)) as total_section_sort_time" +

        " from table(mon_get_pkg_cache_stmt( 'D', NULL, NULL, xxx)) mgp" +
        " group by mgp.executable_id";
        // @formatter:on

    public static final GridColDesc[] odPkgCacheGCD = {
        new GridColDesc("SQL_Statement",  "HashValue"      , GridColFmt.CUSTOM_LJ, 10, "odPkgCache_NUM_EXECUTIONS_desc", "STMT_HASH"       , MD)
      , new GridColDesc("Sql"           , "Statement (30 first char.)" , GridColFmt.CUSTOM_RJ, 30, "odPkgCache_NUM_EXECUTIONS_desc", "SHORT_STMT_TEXT", HI)
      , new GridColDesc("Num"           , "Execution"    , GridColFmt.LONG, 9, "odPkgCache_NUM_EXECUTIONS_desc", "NUM_EXECUTIONS" , MD)
      , new GridColDesc(""              , "Exec Time"    , GridColFmt.MILLISEC_TO_SEC_LABEL, 10, "odPkgCache_NUM_EXECUTIONS_desc", "STMT_EXEC_TIME", LO)
      , new GridColDesc("Avg"           , "Exec Time"    , GridColFmt.MILLISEC_TO_SEC_LABEL, 10, "odPkgCache_NUM_EXECUTIONS_desc", "AVG_STMT_EXEC_TIME", MD)
      , new GridColDesc(""              , "Cpu Time"     , GridColFmt.MICROSEC_TO_SEC_LABEL, 10, "odPkgCache_NUM_EXECUTIONS_desc", "TOTAL_CPU_TIME", LO)
      , new GridColDesc("Avg"           , "Cpu Time"     , GridColFmt.MICROSEC_TO_SEC_LABEL, 10, "odPkgCache_NUM_EXECUTIONS_desc", "AVG_CPU_TIME", MD)
      , new GridColDesc(""              , "Rows Read"    , GridColFmt.LONG , 12, "odPkgCache_NUM_EXECUTIONS_desc", "ROWS_READ"    , MD)
      , new GridColDesc(""              , "Rows Written" , GridColFmt.LONG , 12, "odPkgCache_NUM_EXECUTIONS_desc", "ROWS_MODIFIED", MD)
      , new GridColDesc(""              , "Data L_reads" , GridColFmt.LONG , 12, "odPkgCache_NUM_EXECUTIONS_desc", "POOL_DATA_L_READS", MD)
      , new GridColDesc(""              , "Data Hits %"  , GridColFmt.PERCENT,  7, "odPkgCache_NUM_EXECUTIONS_desc", "DATA_HIT_PERCENT", MD)
      , new GridColDesc("Index"         , "L_Reads"      , GridColFmt.LONG , 12, "odPkgCache_NUM_EXECUTIONS_desc", "POOL_INDEX_L_READS", MD)
      , new GridColDesc(""              , "Index Hits %" , GridColFmt.PERCENT,  7, "odPkgCache_NUM_EXECUTIONS_desc", "INDEX_HIT_PERCENT", MD)
      , new GridColDesc("Temp"          , "L_Reads"      , GridColFmt.LONG , 12, "odPkgCache_NUM_EXECUTIONS_desc", "TEMP_L_READS", MD)
      , new GridColDesc(""              , "Temp Hits %"  , GridColFmt.PERCENT, 12, "odPkgCache_NUM_EXECUTIONS_desc", "TEMP_HIT_PERCENT", MD)
      , new GridColDesc("Avg Sort"      , "Per Exec"     , GridColFmt.LONG , 9, "odPkgCache_NUM_EXECUTIONS_desc", "AVG_SORT_PER_EXEC", MD)
      , new GridColDesc("Sort"          , "Time"         , GridColFmt.MILLISEC_TO_SEC_LABEL, 9, "odPkgCache_NUM_EXECUTIONS_desc", "TOTAL_SECTION_SORT_TIME", LO)
    };

    /**
     * This key is paired with odBufferPoolColRole. Keep the name and the array together when
     * renaming or moving either one.
     */
    public final static String OD_BUFFER_POOL = "odBufferPool";
    /**
     * There are 32 roles: position 0 is the ROW_ID and positions 1 to 31 are all RAW. The length
     * must match the number of columns the matching query returns. Adding or removing a column
     * without adding or removing a role here shifts every later role by one.
     */
    public final static ColRole[] odBufferPoolColRole = {ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW};


    /**
     * This key goes with bpSummaryColRole and bpSummarySql_OLD / bpSummarySql_10_5.
     */
    public final static String BP_SUMMARY = "bpSummary";
    /**
     * This key goes with odBpSummaryColRole, which covers the same 17 summary columns but marks
     * them RAW instead of DELTA.
     */
    public final static String OD_BP_SUMMARY = "odBpSummary";
    /**
     * There are 17 roles, one for each select column of bpSummarySql_OLD and bpSummarySql_10_5
     * (numbered 0 to 16 in their comments). Both queries return every hit ratio as a separate
     * numerator and denominator sum rather than as a ratio. That way every column is a summed
     * counter and can carry the same DELTA role. The ratio is then formed from the pair, for
     * example data_hit_numerator 900 over data_hit_denominator 1000 gives a 90% data hit ratio.
     * Both queries keep the same 17 positions, and the OLD one returns null at positions 4 and 5,
     * so one role array serves both.
     */
    public final static ColRole[] bpSummaryColRole = {DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA};
    /**
     * These are the same 17 positions as bpSummaryColRole, all marked RAW. Any column added to the
     * summary queries needs an entry here and in bpSummaryColRole.
     */
    public final static ColRole[] odBpSummaryColRole = {RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW};


    // Without the column-organized (col) pool metrics
    public final static String bpSummarySql_OLD = "select\t"+
	/* 0  1 */
    "sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\t"+
        "as data_hit_numerator ,"+
    "sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_denominator ,"+
    /* 2  3 */
    "sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\t"+
        "as idx_hit_numerator ,"+
    "sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_denominator ,"+
    /* 4  5 */
	"null as col_hit_numerator ," +
	"null as col_hit_denominator ,"+
    /* 6  7 */
    "sum(pool_temp_data_l_reads + pool_temp_index_l_reads + "+
        "pool_temp_xda_l_reads) - \t\t"+
    "sum(pool_temp_data_p_reads + pool_temp_index_p_reads + "+
        "pool_temp_xda_p_reads)\t\t"+
        "as temp_hit_numerator ,"+
    "sum(pool_temp_data_l_reads + pool_temp_index_l_reads + "+
        "pool_temp_xda_l_reads) as temp_hit_denominator ,"+
    /* 8  9 */
    "sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\t"+
        "as xda_hit_numerator ,"+
    "sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator ,"+
        /* 10 11 */
    "sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + "+
        "pool_xda_lbp_pages_found\t\t"+
        "- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found "+
        "- pool_async_xda_lbp_pages_found) \t\t"+
        "as all_hit_ratio_numerator ,"+
    "sum(pool_data_l_reads + pool_index_l_reads + pool_xda_l_reads + "+
        "pool_temp_data_l_reads\t \t+ pool_temp_xda_l_reads + "+
        "pool_temp_index_l_reads)\t\t"+
        "as all_hit_ratio_denominator ,"+
    /* 12 13 */
    "sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + "+
        "pool_temp_index_p_reads\t\t+ pool_xda_p_reads +"+
        " pool_temp_xda_p_reads + direct_reads)\t\t\t"+
        "as io_type_r ,"+
    "sum(pool_data_writes + pool_index_writes + pool_xda_writes + "+
        "direct_writes) as io_type_w ,"+

    /* 14 15 16 */

    "sum(pool_data_l_reads) as io_type_d ,"+
    "sum(pool_index_l_reads) as io_type_i ,"+
    "sum(pool_temp_data_l_reads + pool_temp_index_l_reads + "+
        "pool_temp_xda_l_reads) as io_type_t "+
    "from table(mon_get_bufferpool(null,xxx))";



    // With the column-organized (col) pool metrics
    public final static String bpSummarySql_10_5 = "select\t"+
	/* 0  1 */
    "sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\t"+
        "as data_hit_numerator ,"+
    "sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_denominator ,"+
    /* 2  3 */
    "sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\t"+
        "as idx_hit_numerator ,"+
    "sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_denominator ,"+
    /* 4  5 */
	"sum(pool_col_lbp_pages_found - pool_async_col_lbp_pages_found)\t\t"+
        "as col_hit_numerator ,"+
    "sum(pool_col_l_reads + pool_temp_col_l_reads) as col_hit_denominator ,"+
    /* 6  7 */
    "sum(pool_temp_data_l_reads + pool_temp_index_l_reads + "+
        "pool_temp_xda_l_reads + pool_temp_col_l_reads) -\t\t"+
    "sum(pool_temp_data_p_reads + pool_temp_index_p_reads + "+
        "pool_temp_xda_p_reads + pool_temp_col_p_reads)\t\t"+
        "as temp_hit_numerator ,"+
    "sum(pool_temp_data_l_reads + pool_temp_index_l_reads + "+
        "pool_temp_xda_l_reads + pool_temp_col_l_reads)\t\t"+
		"as temp_hit_denominator ,"+
    /* 8  9 */
    "sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\t"+
        "as xda_hit_numerator ,"+
    "sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator ,"+
        /* 10 11 */
    "sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + "+
        "pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t"+
        "- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found "+
        "- pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found) \t\t"+
        "as all_hit_ratio_numerator ,"+
    "sum(pool_data_l_reads + pool_index_l_reads + pool_xda_l_reads + "+
		"pool_col_l_reads + pool_temp_data_l_reads\t \t"+
		"+ pool_temp_xda_l_reads + pool_temp_index_l_reads + "+
		"pool_temp_col_l_reads)\t\t"+
        "as all_hit_ratio_denominator ,"+
    /* 12 13 */
    "sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + "+
        "pool_temp_index_p_reads\t\t+ pool_xda_p_reads +"+
        " pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads + direct_reads)\t\t\t"+
        "as io_type_r ,"+
    "sum(pool_data_writes + pool_index_writes + pool_xda_writes + "+
        "pool_col_writes + direct_writes) as io_type_w ,"+

    /* 14 15 16 */

    "sum(pool_data_l_reads) as io_type_d ,"+
    "sum(pool_index_l_reads) as io_type_i ,"+
    "sum(pool_temp_data_l_reads + pool_temp_index_l_reads + "+
        "pool_temp_xda_l_reads + pool_temp_col_l_reads) as io_type_t "+
    "from table(mon_get_bufferpool(null,xxx))";


    /**
     * This key is paired with bufferPoolColRole and the bufferPoolSql queries.
     */
    public final static String BUFFER_POOL = "bufferPool";
    /**
     * There are 32 roles, and their positions line up with the 32 select columns of
     * bufferPoolSql_10_1. Position 0 is bp_name, the group-by key, and is the ROW_ID. Cumulative
     * counters are DELTA. The RAW positions are the ratio, percent and size-like columns:
     */
    public final static ColRole[] bufferPoolColRole = {ROW_ID, DELTA, DELTA, DELTA, DELTA, RAW, RAW,
        DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, RAW, RAW, RAW,
        DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, RAW,
        DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA};


    // Placeholder values (1 or null) stand for columns this variant does not compute
    public final static String bufferPoolSql_OLD = " select" +
        " bp_name," +
        " sum(pool_data_l_reads) +  sum(pool_index_l_reads) +  sum(pool_xda_l_reads) +  sum(pool_temp_data_l_reads) +  sum(pool_temp_index_l_reads) +  sum(pool_temp_xda_l_reads) as l_reads," +
        " sum(pool_data_p_reads) +  sum(pool_index_p_reads) +  sum(pool_xda_p_reads) +  sum(pool_temp_data_p_reads) +  sum(pool_temp_index_p_reads) +  sum(pool_temp_xda_p_reads) as p_reads," +
        " 1 as lbp_pages_found," +
        " 1 as async_lbp_pages_found," +
        " 1 as hit_ratio," +
        " 1 as async_reads_percent," +
        " sum(pool_data_writes) +  sum(pool_index_writes) +  sum(pool_xda_writes) as pool_writes," +
        " sum(direct_writes) as direct_writes," +
        " sum(pool_async_data_reads) +  sum(pool_async_index_reads) +  sum(pool_async_xda_reads) as async_reads," +
        " sum(pool_async_read_time) as async_read_time," +
        " sum(pool_async_data_writes) +  sum(pool_async_index_writes) +  sum(pool_async_xda_writes) as async_writes," +
        " sum(pool_async_write_time) as async_write_time," +
        " 1 as async_writes_percent," +
        " count(*) as number_of_DBP," +
        " sum(bp_cur_buffsz) as bp_cur_buffsz," +
        " sum(files_closed) as files_closed," +
        " sum(block_ios) as block_ios," +
        " sum(pages_from_block_ios) as pages_from_block_ios," +
        " sum(vectored_ios) as vectored_ios," +
        " sum(pages_from_vectored_ios) as pages_from_vectored_ios," +
        " sum(pool_no_victim_buffer) as pool_no_victim_buffer," +
        " sum(unread_prefetch_pages) as unread_prefetch_pages," +
        " 1 as unread_prefetch_page_percent," +
        " sum(pool_xda_l_reads) +  sum(pool_temp_xda_l_reads) as xda_l_reads," +
        " sum(pool_xda_p_reads) +  sum(pool_temp_xda_p_reads) as xda_p_reads," +
        " sum(pool_xda_writes) as pool_xda_writes," +
        " sum(direct_read_reqs) as direct_read_reqs," +
        " sum(direct_reads) as direct_reads," +
        " null as prefetch_wait_time," +
        " null as prefetch_waits," +
        " sum(unread_prefetch_pages) as unread_prefetch_pages" +
        " from table(mon_get_bufferpool( '', xxx)) mgb group by mgb.bp_name";


    // Adds LBP pages found and prefetch wait metrics
    public final static String bufferPoolSql_10_1 = " select" +
        " bp_name," +
        " sum(pool_data_l_reads) +  sum(pool_index_l_reads) +  sum(pool_xda_l_reads) +  sum(pool_temp_data_l_reads) +  sum(pool_temp_index_l_reads) +  sum(pool_temp_xda_l_reads)  as l_reads," +
        " sum(pool_data_p_reads) +  sum(pool_index_p_reads) +  sum(pool_xda_p_reads) +  sum(pool_temp_data_p_reads) +  sum(pool_temp_index_p_reads) +  sum(pool_temp_xda_p_reads)  as p_reads," +
        " sum(pool_data_lbp_pages_found) +  sum(pool_index_lbp_pages_found) +  sum(pool_xda_lbp_pages_found)  as lbp_pages_found," +
        " sum(pool_async_data_lbp_pages_found) +  sum(pool_async_index_lbp_pages_found) +  sum(pool_async_xda_lbp_pages_found) as async_lbp_pages_found," +
        " 1 as hit_ratio," +
        " 1 as async_reads_percent," +
        " sum(pool_data_writes) +  sum(pool_index_writes) +  sum(pool_xda_writes) as pool_writes," +
        " sum(direct_writes) as direct_writes," +
        " sum(pool_async_data_reads) +  sum(pool_async_index_reads) +  sum(pool_async_xda_reads)  as async_reads," +
        " sum(pool_async_read_time) as async_read_time," +
        " sum(pool_async_data_writes) +  sum(pool_async_index_writes) +  sum(pool_async_xda_writes)  as async_writes," +
        " sum(pool_async_write_time) as async_write_time," +
        " 1 as async_writes_percent," +
        " count(*) as number_of_DBP," +
        " sum(bp_cur_buffsz) as bp_cur_buffsz," +
        " sum(files_closed) as files_closed," +
        " sum(block_ios) as block_ios," +
        " sum(pages_from_block_ios) as pages_from_block_ios," +
        " sum(vectored_ios) as vectored_ios," +
        " sum(pages_from_vectored_ios) as pages_from_vectored_ios," +
        " sum(pool_no_victim_buffer) as pool_no_victim_buffer," +
        " sum(unread_prefetch_pages) as unread_prefetch_pages," +
        " 1 as unread_prefetch_page_percent," +
        " sum(pool_xda_l_reads) +  sum(pool_temp_xda_l_reads) as xda_l_reads," +
        " sum(pool_xda_p_reads) +  sum(pool_temp_xda_p_reads) as xda_p_reads," +
        " sum(pool_xda_writes) as pool_xda_writes," +
        " sum(direct_read_reqs) as direct_read_reqs," +
        " sum(direct_reads) as direct_reads," +
        " sum(prefetch_wait_time) as prefetch_wait_time," +
        " sum(prefetch_waits) as prefetch_waits," +
        " sum(unread_prefetch_pages) as unread_prefetch_pages" +
        " from table(mon_get_bufferpool( '', xxx)) mgb group by mgb.bp_name";

/*
 * Static tables for the text monitor: SQL text, grid column descriptions and per-column roles.
 * Entries are matched to query columns by key or by position, so they change together.
 */
/*
 * Short aliases so that each role array reads as one role per line.
 */
/*
 * Short aliases for the priority argument that ends each GridColDesc row.
 */
/**
 * Each coalesce(..., 0) inside a sum keeps the whole total from becoming null when the
 * column-organized metric is null on every row. A null sum added to the other sums would make the
 * result null.
 */
public static final String bufferPoolSql_10_5 =
	" select bp_name"
	+ ", sum(pool_data_l_reads) +  sum(pool_index_l_reads) +  sum(pool_xda_l_reads) +  sum(coalesce(pool_col_l_reads, 0)) +  sum(pool_temp_data_l_reads) +  sum(pool_temp_index_l_reads) +  sum(pool_temp_xda_l_reads) +  sum(coalesce(pool_temp_col_l_reads, 0)) as l_reads"
	+ ", sum(pool_data_p_reads) +  sum(pool_index_p_reads) +  sum(pool_xda_p_reads) +  sum(coalesce(pool_col_p_reads, 0)) +  sum(pool_temp_data_p_reads) +  sum(pool_temp_index_p_reads) +  sum(pool_temp_xda_p_reads) +  sum(coalesce(pool_temp_col_p_reads, 0)) as p_reads"
	+ ", sum(pool_data_lbp_pages_found) +  sum(pool_index_lbp_pages_found) +  sum(pool_xda_lbp_pages_found) +  sum(coalesce(pool_col_lbp_pages_found, 0)) as lbp_pages_found"
	+ ", sum(pool_async_data_lbp_pages_found) +  sum(pool_async_index_lbp_pages_found) +  sum(pool_async_xda_lbp_pages_found) +  sum(coalesce(pool_async_col_lbp_pages_found, 0)) as async_lbp_pages_found"
	+ ", 1 as hit_ratio"
	+ ", 1 as async_reads_percent"
	+ ", sum(pool_data_writes) +  sum(pool_index_writes) +  sum(pool_xda_writes) +  sum(coalesce(pool_col_writes, 0)) as pool_writes"
	+ ", sum(direct_writes) as direct_writes"
	+ ", sum(pool_async_data_reads) +  sum(pool_async_index_reads) +  sum(pool_async_xda_reads) +  sum(coalesce(pool_async_col_reads, 0)) as async_reads"
	+ ", sum(pool_async_read_time) as async_read_time"
	+ ", sum(pool_async_data_writes) +  sum(pool_async_index_writes) +  sum(pool_async_xda_writes) +  sum(coalesce(pool_async_col_writes, 0)) as async_writes"
	+ ", sum(pool_async_write_time) as async_write_time"
	+ ", 1 as async_writes_percent"
	+ ", count(*) as number_of_DBP"
	+ ", sum(bp_cur_buffsz) as bp_cur_buffsz"
	+ ", sum(files_closed) as files_closed"
	+ ", sum(block_ios) as block_ios"
	+ ", sum(pages_from_block_ios) as pages_from_block_ios"
	+ ", sum(vectored_ios) as vectored_ios"
	+ ", sum(pages_from_vectored_ios) as pages_from_vectored_ios"
	+ ", sum(pool_no_victim_buffer) as pool_no_victim_buffer"
	+ ", sum(unread_prefetch_pages) as unread_prefetch_pages"
	+ ", 1 as unread_prefetch_page_percent"
	+ ", sum(pool_xda_l_reads) +  sum(pool_temp_xda_l_reads) as xda_l_reads"
	+ ", sum(pool_xda_p_reads) +  sum(pool_temp_xda_p_reads) as xda_p_reads"
	+ ", sum(pool_xda_writes) as pool_xda_writes"
	+ ", sum(direct_read_reqs) as direct_read_reqs"
	+ ", sum(direct_reads) as direct_reads"
	+ ", sum(prefetch_wait_time) as prefetch_wait_time"
	+ ", sum(prefetch_waits) as prefetch_waits"
	+ ", sum(unread_prefetch_pages) as unread_prefetch_pages"
	+ " from table(mon_get_bufferpool( '', xxx)) mgb"
	+ " group by mgb.bp_name"
	;

/**
 * Each entry has two header and format sets, tagged bufferPool and odBufferPool. The first shows
 * per-second rates (PER_SEC_LABEL), the second the accumulated counts (LONG). These are followed
 * by a number, a result column key and a priority.
 */
public static final GridColDesc[] bufferPoolGCD = new GridColDesc[] {
	  new GridColDesc ( "BufferPool"  , "Name"          , "bufferPool" , GridColFmt.LJ_TEXT        , "BufferPool"  , "Name"       , "odBufferPool" , GridColFmt.LJ_TEXT        , 15 , "BP_NAME"  , HI)
	, new GridColDesc ( "Delta"       , "l_reads/s"     , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Actual"      , "l_reads"    , "odBufferPool" , GridColFmt.LONG           , 12 , "L_READS"  , MD)
	, new GridColDesc ( "Delta"       , "p_reads/s"     , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Actual"      , "p_reads"    , "odBufferPool" , GridColFmt.LONG           , 12 , "P_READS"  , MD)
	, new GridColDesc ( "Hit"         , "Ratio %"       , "bufferPool" , GridColFmt.CUSTOM_RJ      , "Hit"         , "Ratio %"    , "odBufferPool" , GridColFmt.CUSTOM_RJ      ,  7 , "HIT_RATIO"  , MD)
	, new GridColDesc ( "Async"       , "Reads %"       , "bufferPool" , GridColFmt.CUSTOM_RJ      , "Async"       , "Reads %"    , "odBufferPool" , GridColFmt.CUSTOM_RJ      ,  7 , "ASYNC_READS_PERCENT"       , MD)
	, new GridColDesc ( "Delta"       , "Bp Writes/s"   , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Actual"      , "Bp Writes"  , "odBufferPool" , GridColFmt.LONG           , 12 , "POOL_WRITES"  , MD)
	, new GridColDesc ( "Delta"       , "Direct Writes/s" , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Actual"      , "Direct Writes"    , "odBufferPool" , GridColFmt.LONG           , 12 , "DIRECT_WRITES"  , MD)
	, new GridColDesc ( "Delta"       , "a_reads/s"     , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Actual"      , "a_reads"    , "odBufferPool" , GridColFmt.LONG           , 12 , "ASYNC_READS"  , MD)
	, new GridColDesc ( "Async"       , "ReadMs"        , "bufferPool" , GridColFmt.CUSTOM_RJ      , "Async"       , "ReadMs"     , "odBufferPool" , GridColFmt.CUSTOM_RJ      ,  6 , "ASYNC_READS_MS"       , MD)
	, new GridColDesc ( "Delta"       , "a_writes/s"    , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Actual"      , "a_writes"   , "odBufferPool" , GridColFmt.LONG           , 12 , "ASYNC_WRITES"  , MD)
	, new GridColDesc ( "Async"       , "WrtMs"         , "bufferPool" , GridColFmt.CUSTOM_RJ      , "Async"       , "WrtMs"      , "odBufferPool" , GridColFmt.CUSTOM_RJ      ,  6 , "ASYNC_WRITES_MS"  , MD)
	, new GridColDesc ( "Async"       , "Wrt %"         , "bufferPool" , GridColFmt.CUSTOM_RJ      , "Async"       , "Wrt %"      , "odBufferPool" , GridColFmt.CUSTOM_RJ      ,  7 , "ASYNC_WRITES_PERCENT"       , MD)
	, new GridColDesc ( "# of"        , "DBP"           , "bufferPool" , GridColFmt.INT            , "# of"        , "DBP"        , "odBufferPool" , GridColFmt.INT            ,  5 , "NUMBER_OF_DBP"  , MD)
	, new GridColDesc ( "BP"          , "Pages"         , "bufferPool" , GridColFmt.LONG           , "BP"          , "Pages"      , "odBufferPool" , GridColFmt.LONG           , 10 , "BP_CUR_BUFFSZ"    , MD)
	, new GridColDesc ( "Files"       , "Closed/s"      , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Files"       , "Closed"     , "odBufferPool" , GridColFmt.LONG           ,  9 , "FILES_CLOSED"   , MD)
	, new GridColDesc ( "Block"       , "IOs/s"         , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Block"       , "IOs"        , "odBufferPool" , GridColFmt.LONG           ,  9 , "BLOCK_IOS"  , MD)
	, new GridColDesc ( "Pages"       , "BlkIOs/s"      , "bufferPool" , GridColFmt.CUSTOM_RJ      , "Pages"       , "BlkIOs"     , "odBufferPool" , GridColFmt.CUSTOM_RJ      ,  9 , "PAGES_PER_BLOCK_IOS"    , MD)
	, new GridColDesc ( "Vectored"    , "IOs/s"         , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Vectored"    , "IOs"       , "odBufferPool" , GridColFmt.LONG            , 9 , "VECTORED_IOS", LO)
	, new GridColDesc ( "Pages"       , "VctIOs/s"      , "bufferPool" , GridColFmt.CUSTOM_RJ      , "Pages"       , "VctIOs"     , "odBufferPool" , GridColFmt.CUSTOM_RJ       , 9 , "PAGES_PER_VECTORED_IOS", LO)
	, new GridColDesc ( "Victim"      , "Pages/s"       , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Victim"      , "Pages"      , "odBufferPool" , GridColFmt.LONG           ,  9 , "POOL_NO_VICTIM_BUFFER"   , LO)
	, new GridColDesc ( "Unread"      , "PrefPages/s"   , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Unread"      , "PrefPages"  , "odBufferPool" , GridColFmt.LONG           , 11 , "UNREAD_PREFETCH_PAGES"   , MD)
	, new GridColDesc ( "%Unread"     , "PrefPages"     , "bufferPool" , GridColFmt.CUSTOM_RJ      , "%Unread"     , "PrefPages"  , "odBufferPool" , GridColFmt.CUSTOM_RJ      ,  9 , "UNREAD_PREFETCH_PAGE_PERCENT"   , MD)
	, new GridColDesc ( "XDA"         , "l_reads/s"     , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "XDA"         , "l_reads"    , "odBufferPool" , GridColFmt.LONG           , 12 , "XDA_L_READS"  , MD)
	, new GridColDesc ( "XDA"         , "p_reads/s"     , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "XDA"         , "p_reads"    , "odBufferPool" , GridColFmt.LONG           , 12 , "XDA_P_READS"  , MD)
	, new GridColDesc ( "XDA"         , "writes/s"      , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "XDA"         , "writes"     , "odBufferPool" , GridColFmt.LONG           , 12 , "POOL_XDA_WRITES"  , MD)
	, new GridColDesc ( "Avg_Reads"   , "Dir_Reqs"     , "bufferPool" , GridColFmt.CUSTOM_RJ      , "Avg_Reads"   , "Dir_Reqs"   , "odBufferPool" , GridColFmt.CUSTOM_RJ           , 12 , "AVERAGE_DIRECT_READS"  , MD)
	};


/**
 * Uses the same bufferPool and odBufferPool tags and several of the same keys as bufferPoolGCD
 * (BP_NAME, P_READS, ASYNC_READS, UNREAD_PREFETCH_PAGES). Unread prefetch pages are formatted as
 * DOUBLE in the first set and LONG in the second.
 */
public static final GridColDesc[] prefetchGCD = new GridColDesc[] {
	  new GridColDesc ( "BufferPool"  , "Name"          , "bufferPool" , GridColFmt.LJ_TEXT     , "BufferPool"  , "Name"              , "odBufferPool" , GridColFmt.LJ_TEXT     , 15 , "BP_NAME"                  , HI)
	, new GridColDesc ( "Prefetch"    , "Ratio %"       , "bufferPool" , GridColFmt.CUSTOM_RJ   , "Prefetch"    , "Ratio %"           , "odBufferPool" , GridColFmt.CUSTOM_RJ   ,  7 , "PREFETCH_RATIO"         , MD)
	, new GridColDesc ( "Cleaner"     , "Ratio %"       , "bufferPool" , GridColFmt.CUSTOM_RJ   , "Cleaner"     , "Ratio %"           , "odBufferPool" , GridColFmt.CUSTOM_RJ   ,  7 , "CLEANER_RATIO"          , MD)
	, new GridColDesc ( "Physical"    , "Reads / S"     , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Physical"    , "Reads"         , "odBufferPool" , GridColFmt.LONG   , 12      , "P_READS"            , LO)
	, new GridColDesc ( "Asynchronous" , "Reads / S"    , "bufferPool" , GridColFmt.PER_SEC_LABEL  , "Asynchronous", "Reads"         , "odBufferPool" , GridColFmt.LONG   , 12      , "ASYNC_READS"        , MD)
	, new GridColDesc ( "Prefetch"    , "Waits Time (ms)" , "bufferPool" , GridColFmt.CUSTOM_RJ  , "Prefetch"    , "Waits Time (ms)" , "odBufferPool" , GridColFmt.CUSTOM_RJ   ,  7 , "PREFETCH_WAIT_TIME_MS"              , MD)
	, new GridColDesc ( "Unread"      , "PrefPages"     , "bufferPool" , GridColFmt.DOUBLE      , "Unread"      ,"PrefPages"          , "odBufferPool" , GridColFmt.LONG   , 12      , "UNREAD_PREFETCH_PAGES"   , LO)
	};

/**
 * The od-prefixed name goes with the all-RAW role array, as odBufferPool goes with the
 * accumulated-count headers in the grid tables.
 */
public static final String LOCK_STATISTICS           = "lockStatistics";
public static final String OD_LOCK_STATISTICS    = "odLockStatistics";
/**
 * One role per column of lockStatisticsDB2_10_1_2, in select order, 32 entries. Adding, removing
 * or moving a column means changing the query and both role arrays together.
 */
public static final ColRole[] lockStatisticsColRole = new ColRole[] {
	  ROW_ID                    // APPLICATION_HANDLE
	, RAW                       // WORKLOAD_OCCURRENCE_STATE
	, DELTA                     // TOTAL_CPU_TIME
	, RAW                       // MEMORY_POOL_USED
	, DELTA                     // TOTAL_ROWS_READ
	, RAW                       // NUM_LOCKS_HELD
	, DELTA                     // LOCK_WAITS
	, DELTA                     // LOCK_WAIT_TIME
	, DELTA                     // LOCK_TIMEOUTS
	, DELTA                     // LOCK_ESCALS
	, DELTA                     // DEADLOCKS
	, RAW                       // UOW_LOG_SPACE_USED
	, RAW                       // IDLE_TIME_SEC
	, RAW                       // THRESH_VIOLATIONS
	, RAW                       // APPLICATION_NAME
	, RAW                       // SESSION_AUTH_ID
	, RAW                       // WORKLOAD_NAME
	, RAW                       // CONNECTION_START_TIME
	, DELTA                     // TOTAL_WAIT_TIME
	, DELTA                     // TOTAL_RQST_TIME
	, DELTA                     // CLIENT_IDLE_WAIT_TIME
	, DELTA                     // POOL_L_READS
	, DELTA                     // LOCK_WAIT_TIME_GLOBAL
	, DELTA                     // LOCK_TIMEOUTS_GLOBAL
	, DELTA                     // LOCK_WAITS_GLOBAL
	, DELTA                     // ROWS_RETURNED
	, DELTA                     // FCM_VOLUME
	, DELTA                     // CF_WAITS
	, DELTA                     // CF_WAIT_TIME
	, DELTA                     // EXT_TABLE_SEND_VOLUME
	, DELTA                     // EXT_TABLE_RECV_VOLUME
	, RAW                       // COORD_MEMBER
	};


/**
 * Same length and order as lockStatisticsColRole, but every value column is RAW, so the
 * accumulated totals are kept rather than differenced.
 */
public static final ColRole[] odLockStatisticsColRole = new ColRole[] {
		ROW_ID                    // APPLICATION_HANDLE
		, RAW                       // WORKLOAD_OCCURRENCE_STATE
		, RAW                     // TOTAL_CPU_TIME
		, RAW                       // MEMORY_POOL_USED
		, RAW                     // TOTAL_ROWS_READ
		, RAW                       // NUM_LOCKS_HELD
		, RAW                     // LOCK_WAITS
		, RAW                     // LOCK_WAIT_TIME
		, RAW                     // LOCK_TIMEOUTS
		, RAW                     // LOCK_ESCALS
		, RAW                     // DEADLOCKS
		, RAW                       // UOW_LOG_SPACE_USED
		, RAW                       // IDLE_TIME_SEC
		, RAW                       // THRESH_VIOLATIONS
		, RAW                       // APPLICATION_NAME
		, RAW                       // SESSION_AUTH_ID
		, RAW                       // WORKLOAD_NAME
		, RAW                       // CONNECTION_START_TIME
		, RAW                     // TOTAL_WAIT_TIME
		, RAW                     // TOTAL_RQST_TIME
		, RAW                     // CLIENT_IDLE_WAIT_TIME
		, RAW                     // POOL_L_READS
		, RAW                     // LOCK_WAIT_TIME_GLOBAL
		, RAW                     // LOCK_TIMEOUTS_GLOBAL
		, RAW                     // LOCK_WAITS_GLOBAL
		, RAW                     // ROWS_RETURNED
		, RAW                     // FCM_VOLUME
		, RAW                       // CF_WAITS
		, RAW                     // CF_WAIT_TIME
		, RAW                     // EXT_TABLE_SEND_VOLUME
		, RAW                     // EXT_TABLE_RECV_VOLUME
		, RAW                       // COORD_MEMBER
		};

/**
 * The decfloat(34) cast keeps the seconds arithmetic from overflowing: a julian_day of about
 * 2,460,000 times 86400 is about 2.1 × 10^11, far past the INTEGER limit of 2,147,483,647.
 */
public static final String lockStatisticsDB2_10_1_2 =
		"with mguow as ( " +
		"\tselect application_handle " +
		"\t\t, member " +
		"\t\t, sum(num_locks_held) as num_locks_held " +
		"\t\t, sum(uow_log_space_used) as uow_log_space_used " +
		"\t\t, min(workload_name) as workload_name " +
		"\tfrom table(mon_get_unit_of_work(null, xxx)) " +
		"\tgroup by application_handle, member " +
		"\t) , " +
		"\tmgmem as ( " +
		"\tselect application_handle " +
		"\t\t, sum(memory_pool_used) as memory_pool_used " +
		"\tfrom table(mon_get_memory_pool(null, current_server, xxx)) " +
		"\tgroup by application_handle " +
		"\t) , " +
		"\tconns as ( " +
		"\tselect mgcon.application_handle " +
		"\t\t, (select max(workload_occurrence_state) " +
		"\tfrom table(mon_get_unit_of_work(mgcon.application_handle,mgcon.coord_member))) as workload_occurrence_state " +
		"\t\t, mgcon.coord_member    " +
		"\t\t, sum(mgcon.total_cpu_time) as total_cpu_time " +
		"\t\t, sum(mgcon.act_completed_total) as act_completed_total " +
		"\t\t, sum(mgcon.rows_read) as total_rows_read " +
		"\t\t, sum(mguow.num_locks_held) as num_locks_held " +
		"\t\t, sum(mgcon.lock_waits) as lock_waits " +
		"\t\t, sum(mgcon.lock_wait_time) as lock_wait_time " +
		"\t\t, sum(mgcon.lock_timeouts) as lock_timeouts " +
		"\t\t, sum(mgcon.lock_escals) as lock_escals " +
		"\t\t, sum(mgcon.deadlocks) as deadlocks " +
		"\t\t, sum(mguow.uow_log_space_used) as uow_log_space_used " +
		"\t\t, case " +
		"\t\t\twhen " +
		"\t\t\t\t(select max(event_state) " +
		"\t\t\t\t\tfrom table(wlm_get_service_class_agents_v97(null,null,mgcon.application_handle,mgcon.coord_member)) " +
		"\t\t\t\t\twhere agent_type = 'COORDINATOR' " +
		"\t\t\t\t) = 'IDLE' and " +
		"\t\t\t\t(select max(event_type) " +
		"\t\t\t\t\tfrom table(wlm_get_service_class_agents_v97(null,null,mgcon.application_handle,mgcon.coord_member)) " +
		"\t\t\t\t\twhere agent_type = 'COORDINATOR' " +
		"\t\t\t\t) = 'WAIT' " +
		"\t\t\tthen " +
		"\t\t\t\t(select " +
		"\t\t\t\t\tmax((cast(julian_day(current timestamp) as decfloat(34)) * 86400 " +
		"\t\t\t\t\t+ extract(hour from current timestamp) * 60 * 60 " +
		"\t\t\t\t\t+ extract(minute from current timestamp) * 60 " +
		"\t\t\t\t\t+ extract(second from current timestamp)) " +
		"\t\t\t\t\t-(cast(julian_day(wgs.agent_state_last_update_time) as decfloat(34)) * 86400 " +
		"\t\t\t\t\t+ extract(hour from wgs.agent_state_last_update_time) * 60 * 60 " +
		"\t\t\t\t\t+ extract(minute from wgs.agent_state_last_update_time) * 60 " +
		"\t\t\t\t\t+ extract(second from wgs.agent_state_last_update_time))) " +
		"\t\t\t\t from table(wlm_get_service_class_agents_v97(null,null,mgcon.application_handle,mgcon.coord_member)) wgs " +
		"\t\t\t\t) " +
		"\t\t\telse 0.0 end as idle_time_sec " +
		"\t\t, sum(mgcon.thresh_violations) as thresh_violations " +
		"\t\t, mgcon.application_name as application_name " +
		"\t\t, mgcon.session_auth_id as session_auth_id " +
		"\t\t, mguow.workload_name as workload_name " +
		"\t\t, min(mgcon.connection_start_time) as connection_start_time " +
		"\t\t, sum(mgcon.total_wait_time) as total_wait_time " +
		"\t\t, sum(mgcon.total_rqst_time) as total_rqst_time " +
		"\t\t, sum(mgcon.client_idle_wait_time) as client_idle_wait_time " +
		"\t\t, null as ext_table_send_volume      " +
		"\t\t\t\t, null as ext_table_recv_volume      " +
		"\t\t\t\t, sum(mgcon.pool_data_l_reads + mgcon.pool_index_l_reads + mgcon.pool_temp_data_l_reads + "+
		"\t\t\tmgcon.pool_temp_index_l_reads + mgcon.pool_xda_l_reads + mgcon.pool_temp_xda_l_reads) "+
		"\t\t\tas pool_l_reads " +
		"\t\t, sum(mgcon.lock_wait_time_global) as lock_wait_time_global " +
		"\t\t, sum(mgcon.lock_timeouts_global) as lock_timeouts_global " +
		"\t\t, sum(mgcon.lock_waits_global) as lock_waits_global " +
		"\t\t, sum(mgcon.rows_returned) as rows_returned " +
		"\t\t, sum(mgcon.fcm_send_volume + mgcon.fcm_recv_volume) as fcm_volume " +
		"\t\t, sum(cf_waits) as cf_waits " +
		"\t\t, sum(cf_wait_time) as cf_wait_time " +
		"\tfrom mguow " +
		"\tjoin table(mon_get_connection(null, xxx)) as mgcon " +
		"\t\ton mguow.application_handle = mgcon.application_handle and " +
		"\t\tmguow.member = mgcon.member " +
		"\tgroup by mgcon.application_handle " +
		"\t\t, mgcon.coord_member " +
		"\t\t, mgcon.application_name " +
		"\t\t, mgcon.session_auth_id " +
		"\t\t, mguow.workload_name " +
		"\t) select conns.application_handle         " +
		"\t, conns.workload_occurrence_state  " +
		"\t, conns.total_cpu_time             " +
		"\t, mgmem.memory_pool_used           " +
		"\t, conns.total_rows_read            " +
		"\t, conns.num_locks_held             " +
		"\t, conns.lock_waits                 " +
		"\t, conns.lock_wait_time             " +
		"\t, conns.lock_timeouts              " +
		"\t, conns.lock_escals                " +
		"\t, conns.deadlocks                  " +
		"\t, conns.uow_log_space_used         " +
		"\t, conns.idle_time_sec              " +
		"\t, conns.thresh_violations          " +
		"\t, conns.application_name           " +
		"\t, conns.session_auth_id            " +
		"\t, conns.workload_name              " +
		"\t, conns.connection_start_time      " +
		"\t, conns.total_wait_time            " +
		"\t, conns.total_rqst_time            " +
		"\t, conns.client_idle_wait_time      " +
		"\t, conns.pool_l_reads\t\t\t    " +
		"\t, conns.lock_wait_time_global      " +
		"\t, conns.lock_timeouts_global       " +
		"\t, conns.lock_waits_global          " +
		"\t, conns.rows_returned              " +
		"\t, conns.fcm_volume                 " +
		"\t, conns.cf_waits\t\t\t\t\t" +
		"\t, conns.cf_wait_time\t\t\t    " +
		"\t, conns.ext_table_send_volume\t  " +
		"\t\t, conns.ext_table_recv_volume\t  " +
		"\t\t, conns.coord_member         " +
		"\t\tfrom conns join mgmem on \t" +
		"conns.application_handle = mgmem.application_handle ";

	/*
	 * Holds the lock views as matching sets of SQL text, per-column role arrays and grid column
	 * descriptors, keyed by data-set names such as "odLockedObjects".
	 */
	/*
	 * These are short aliases so the role and priority arrays below stay readable on one line.
	 */
	/**
	 * Lock Statistics
	 */
	public static final GridColDesc[] lockStatisticsGCD = new GridColDesc[] {
			new GridColDesc("Application", "Handle", "lockStatistics",LONG, "Application", "Handle","odLockStatistics",LONG,11, "APPLICATION_HANDLE",HI),
			new GridColDesc("Application", "Name", "lockStatistics",LJ_TEXT, "Application", "Name", "odLockStatistics",LJ_TEXT,11, "APPLICATION_NAME",HI),
			new GridColDesc("User", "ID", "lockStatistics",LJ_TEXT, "User", "ID","odLockStatistics",LJ_TEXT,12, "SESSION_AUTH_ID",HI),
			new GridColDesc("Lock", "Waits/s", "lockStatistics",PER_SEC_LABEL, "Lock", "Waits","odLockStatistics",LONG,10, "LOCK_WAITS",HI),
			new GridColDesc("Lock Wait", "Time %", "lockStatistics",CUSTOM_RJ, "Lock Wait","Time(s)","odLockStatistics",LONG, 8, "LOCK_WAIT_TIME", HI),
			new GridColDesc("Lock", "Timeouts/s", "lockStatistics",PER_SEC_LABEL, "Lock", "Timeouts","odLockStatistics",LONG,10, "LOCK_TIMEOUTS",MD),
			new GridColDesc("Lock", "Escalations/s", "lockStatistics",PER_SEC_LABEL, "Lock", "Escalations","odLockStatistics",LONG,	13, "LOCK_ESCALS",MD),
			new GridColDesc("Dead", "Locks/s", "lockStatistics", PER_SEC_LABEL, "Dead","Locks", "odLockStatistics",LONG,10, "DEADLOCKS",HI),
			new GridColDesc("UOW", "State", "lockStatistics", LJ_TEXT, "UOW", "State","odLockStatistics",LJ_TEXT,12, "WORKLOAD_OCCURRENCE_STATE",HI),
			new GridColDesc("Conection", "Start Time", "lockStatistics", TS2DATETIME, "Conection", "Start Time","odLockStatistics",	TS2DATETIME,19,"CONNECTION_START_TIME",MD),
			new GridColDesc("Coordinator", "Number", "lockStatistics", INT, "Coordinator", "Number", "odLockStatistics", INT, 11,"COORD_MEMBER", LO),
			new GridColDesc("% CPU Time", "", "lockStatistics", CUSTOM_RJ, "Total", "CPU Time", "odLockStatistics",LONG, 13, "TOTAL_CPU_TIME", LO),
			new GridColDesc("Memory Pool", "Used(KB)", "lockStatistics",	PROMOTE_BYTES_LABEL, "Memory Pool", "Used(KB)","odLockStatistics",	PROMOTE_BYTES_LABEL,12,"MEMORY_POOL_USED", LO),
			new GridColDesc("Rows", "Read/s",  "lockStatistics",PER_SEC_LABEL, "Rows", "Read", "odLockStatistics", LONG, 10, "TOTAL_ROWS_READ", MD),
			new GridColDesc("Logical", "reads/s","lockStatistics", PER_SEC_LABEL, "Logical", "reads","odLockStatistics",LONG,10,"POOL_L_READS", MD),
			new GridColDesc("Locks", "Held", "lockStatistics",LONG, "Locks", "Held","odLockStatistics",LONG,5,"NUM_LOCKS_HELD",HI),
			new GridColDesc("Log Used", "(KB)", "lockStatistics",PROMOTE_BYTES_LABEL, "Log Used", "(KB)", "odLockStatistics", PROMOTE_BYTES_LABEL, 8,"UOW_LOG_SPACE_USED", MD),
			new GridColDesc("Idle", "Time", "lockStatistics",LONG, "Idle", "Time","odLockStatistics",LONG,10,"IDLE_TIME_SEC", LO),
			new GridColDesc("Workload", "Name", "lockStatistics",LJ_TEXT, "Workload", "Name","odLockStatistics",LJ_TEXT,8,"WORKLOAD_NAME",LO)
		};

	/**
	 * Locked Objects
	 */
	public static final String OD_LOCKED_OBJECTS = "odLockedObjects";

	/**
	 * There is one role per selected column, in select order, so any change to the column list
	 * must change this array too. The first column, lock_name, is the row id.
	 */
	public static final ColRole[] odLockedObjectsColRole = new ColRole[] {
			ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
			RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW
		};

	/**
	 * The statement texts are cut to 32000 characters and cast to VARCHAR, so both come back as
	 * plain strings rather than large objects. The query selects 20 columns, which matches the 20
	 * entries of odLockedObjectsColRole.
	 */
	public static final String lockedObjectsDB2_10_1_2 = " select lock_name , lock_object_type , lock_wait_elapsed_time , tabschema , tabname , data_partition_id , lock_mode , lock_current_mode , lock_mode_requested , req_application_handle , req_agent_tid , req_member , req_application_name , req_userid , trim(cast(substr(req_stmt_text,1,32000) as varchar(32000))) as req_stmt_text , hld_application_handle , hld_member , hld_application_name , hld_userid , trim(cast(substr(hld_current_stmt_text,1,32000) as varchar(32000))) as hld_current_stmt_text from sysibmadm.mon_lockwaits";

	/**
	 * The grid shows the requesting side only. The hld_ columns and data_partition_id are fetched
	 * but have no descriptor. "Lock Mode" is the requested mode, while "Original Lock mode" is the
	 * current mode.
	 */
	public static final GridColDesc[] lockedObjectsGCD = new GridColDesc[] {
			new GridColDesc("Application", "Handle", LONG, 11, "odLockedObjects", "REQ_APPLICATION_HANDLE", HI),
			new GridColDesc("Application", "Name", LJ_TEXT, 11, "odLockedObjects", "REQ_APPLICATION_NAME", HI),
			new GridColDesc("User", "ID", LJ_TEXT, 12, "odLockedObjects", "REQ_USERID", HI),
			new GridColDesc("Object", "Type", LJ_TEXT, 10, "odLockedObjects", "LOCK_OBJECT_TYPE", MD),
			new GridColDesc("Table", "Schema", LJ_TEXT, 8, "odLockedObjects", "TABSCHEMA", MD),
			new GridColDesc("Table", "Name", LJ_TEXT, 8, "odLockedObjects", "TABNAME", MD),
			new GridColDesc("Lock", "Name", LJ_TEXT, 26, "odLockedObjects", "LOCK_NAME", MD),
			new GridColDesc("Lock", "Mode", LJ_TEXT, 4, "odLockedObjects", "LOCK_MODE_REQUESTED", MD),
			new GridColDesc("Original", "Lock mode", LJ_TEXT, 6, "odLockedObjects", "LOCK_CURRENT_MODE", MD),
			new GridColDesc("Wait", "Time (s)", LONG, 10, "odLockedObjects", "LOCK_WAIT_ELAPSED_TIME", HI),
			new GridColDesc("SQL", "", LJ_TEXT, 30, "odLockedObjects", "REQ_STMT_TEXT", LO),
			new GridColDesc("Database", "Member", INT, 11, "odLockedObjects", "REQ_MEMBER", LO)
		};

	/**
	 * Lock Blockers
	 */
	public static final String OD_LOCK_BLOCKERS = "odLockBlockers";

	/**
	 * There are 12 roles for the 12 output columns of odLockBlockersDB2_10_1_2, with
	 * HOLDER_APPLICATION_HANDLE as the row id. Keep the length in step with that select list.
	 */
	public static final ColRole[] odLockBlockersColRole = new ColRole[] {
			ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW
		};

	/**
	 * Waiters are locks in status W or C, holders are locks in status G, and the two are paired on
	 * lock_name. Only holders with at least one waiter appear. Each row is one holder per member,
	 * name, user, state and mode. For example, if two applications wait on a lock the holder owns,
	 * with waits of 5 and 3, then NUM_WAITERS is 2, the total wait is 8 and the maximum is 5.
	 * HOLDER_IS_BLOCKED counts the holder's own waiting locks, matched on application handle only,
	 * so any value above 0 means the blocker is itself waiting.
	 */
	public static final String odLockBlockersDB2_10_1_2 = "with lk_waiters as ( \t select l.application_handle \t\t , l.member \t\t , s.application_name as application_name \t\t , u.workload_occurrence_state \t\t , l.lock_status            \t\t , l.lock_mode              \t\t , l.lock_name \t\t , u.num_locks_held \t\t , u.lock_waits \t\t , u.lock_wait_time \t from table(mon_get_locks(null,xxx)) l \t join table(mon_get_unit_of_work(l.application_handle,l.member)) u \t \ton l.application_handle = u.application_handle and l.member = u.member \t join table(wlm_get_service_class_workload_occurrences(null,null,xxx)) s \t \ton l.application_handle = s.application_handle and l.member = s.member \t where \t\tl.lock_status in ('W','C') \t) , \tlks_held as ( \t\tselect l.application_handle \t\t\t, l.member \t\t\t, s.session_auth_id as session_auth_id \t\t\t, s.application_name as application_name \t\t\t, u.workload_occurrence_state \t\t\t, l.lock_status            \t\t\t, l.lock_mode              \t\t\t, l.lock_name \t\t\t, u.num_locks_held \t\t\t, u.lock_waits \t\t\t, u.lock_wait_time \t\tfrom table(mon_get_locks(null,xxx)) l \t\tjoin table(mon_get_unit_of_work(l.application_handle,l.member)) u \t\t\ton l.application_handle = u.application_handle and l.member = u.member \t\tjoin table(wlm_get_service_class_workload_occurrences(null,null,xxx)) s \t\t\ton l.application_handle = s.application_handle and l.member = s.member \t\twhere l.lock_status='G' \t) select lh.application_handle as holder_application_handle \t, lh.member as member \t, lh.application_name as holder_application_name \t, lh.session_auth_id as session_auth_id \t, lh.workload_occurrence_state as holder_transaction_state \t, lh.lock_mode as holder_lock_mode \t, sum(lh.lock_waits) as holder_lock_waits \t, sum(lh.num_locks_held) as holder_num_locks_held \t, count(*) as num_waiters \t, sum(lw.lock_wait_time) as waiter_total_wait_time \t, max(lw.lock_wait_time) as waiter_max_wait_time \t, (\tselect count(*) from lk_waiters lkw \t\twhere lkw.application_handle = lh.application_handle \t\t) as holder_is_blocked from lks_held lh, lk_waiters lw where lh.lock_name = lw.lock_name group by lh.application_handle, lh.member, \t  lh.application_name, lh.session_auth_id, \t  lh.workload_occurrence_state, lh.lock_mode ";

	/**
	 * Each descriptor names an output column of odLockBlockersDB2_10_1_2 in upper case, the form
	 * DB2 returns for unquoted names. A renamed SQL alias must be renamed here as well.
	 */
	public static final GridColDesc[] odLockBlockersGCD = new GridColDesc[] {
			new GridColDesc("Application", "Handle", LONG, 12, "odLockBlockers", "HOLDER_APPLICATION_HANDLE", HI),
			new GridColDesc("Member", "", LONG, 6, "odLockBlockers", "MEMBER", LO),
			new GridColDesc("Application", "Name", LJ_TEXT, 20, "odLockBlockers", "HOLDER_APPLICATION_NAME", HI),
			new GridColDesc("Transaction", "State", LJ_TEXT, 12, "odLockBlockers", "HOLDER_TRANSACTION_STATE", HI),
			new GridColDesc("User", "ID", LJ_TEXT, 12, "odLockBlockers", "SESSION_AUTH_ID", HI),
			new GridColDesc("Lock", "Mode", LJ_TEXT, 8, "odLockBlockers", "HOLDER_LOCK_MODE", MD),
			new GridColDesc("Number of", "Lock Waits", LONG, 10, "odLockBlockers", "HOLDER_LOCK_WAITS", MD),
			new GridColDesc("Number of", "Lock Held", LONG, 9, "odLockBlockers", "HOLDER_NUM_LOCKS_HELD", MD),
			new GridColDesc("Number of", "Transactions Blocked", LONG, 20, "odLockBlockers", "NUM_WAITERS", HI),
			new GridColDesc("Lock Wait Time of", "Blocked Transactions (ms)", LONG, 25, "odLockBlockers", "WAITER_TOTAL_WAIT_TIME", HI),
			new GridColDesc("Maximum", "Wait Time", LONG, 9, "odLockBlockers", "WAITER_MAX_WAIT_TIME", MD),
			new GridColDesc("Is", "Blocked", CUSTOM_LJ, 8, "odLockBlockers", "HOLDER_IS_BLOCKED", HI)
		};

	/**
	 * Locks
	 */
	public static final String OD_LOCKS = "odLocks";

	/**
	 * There are 13 roles for the 13 output columns of the odLocks queries. None is ROW_ID, because
	 * no single selected column is unique after the final grouping.
	 */
	public static final ColRole[] odLocksColRole = new ColRole[] {
			RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW
		};

	/**
	 * lk_blockers counts holder and waiter pairs per handle and member. It reaches lockt through a
	 * left join, so IS_BLOCKER is null, not 0, for sessions that block nobody. LOCKED_BY is set
	 * only for waiting or converting locks, and it takes the first granted holder of the same lock
	 * name, so other holders are not shown. OBJECT_NAME comes out null when no table row matches,
	 * because concat with null yields null. The final group by sums lock_count across rows that
	 * agree on all other columns, so several locks with the same mode and status on one object
	 * show as a single row.
	 */
	public static final String odLocksSql_10_5 = "with \tlk_waiters as ( \t\tselect \t\t\tl.application_handle \t\t  , l.member \t\t  , l.lock_name \t\tfrom table(mon_get_locks(null,xxx)) l \t\twhere l.lock_status in ('W','C') \t) \t, \tlks_held as ( \t\tselect \t\t\tl.application_handle \t\t  , l.member \t\t  , l.lock_name \t\tfrom table(mon_get_locks(null,xxx)) l \t\twhere l.lock_status = 'G' \t) \t, \tlk_blockers as ( \t\tselect \t\t\tlh.application_handle as application_handle \t\t  , lh.member as member \t\t  , count(*) as is_blocker \t\tfrom lks_held lh, lk_waiters lw \t\twhere lh.lock_name = lw.lock_name \t\tgroup by lh.application_handle, lh.member \t) \t, \tlockt as ( \t\tselect l.application_handle as agentid \t\t\t, a.application_name as app_name \t\t\t, a.event_state, a.event_type, a.event_object \t\t\t, concat(concat(strip(t.tabschema, BOTH, ' '), '.'), t.tabname) as object_name \t\t\t, l.lock_mode \t\t\t, l.lock_object_type as object_type \t\t\t, l.lock_status \t\t\t, l.lock_count \t\t\t, lb.is_blocker \t\t\t, case when l.lock_status in ('W','C') then \t\t\t\t( \tselect application_handle \t\t\t\t\tfrom lks_held \t\t\t\t\twhere lock_name = l.lock_name fetch first rows only \t\t\t\t) \t\t\t\telse null \t\t\t\tend as locked_by \t\t\t, ts.tbsp_name as tbspace \t\tfrom table(mon_get_locks(null,xxx)) l \t\tleft join table(mon_get_agent(null,null,null,xxx)) a \t\t\ton  a.application_handle = l.application_handle and a.agent_type='COORDINATOR' \t\t\t\tand a.application_handle<>0 \t\tleft join table(mon_get_table(null,null, xxx)) t \t\t\ton  l.tab_file_id = t.tab_file_id and l.tbsp_id = t.tbsp_id \t\t\t\tand l.member = t.member \t\tleft join lk_blockers lb \t\t\ton l.application_handle = lb.application_handle and l.member = lb.member \t\tleft join table(mon_get_tablespace(null, xxx)) ts \t\t\ton l.tbsp_id = ts.tbsp_id and l.member = ts.member \t) select agentid, app_name, event_state, event_type, event_object, object_name, lock_mode, object_type, lock_status, sum(lock_count) as lock_count, is_blocker, locked_by, tbspace from lockt group by agentid,app_name,event_state, event_type, event_object, object_name, lock_mode, object_type, lock_status, is_blocker, locked_by, tbspace ";

	/**
	 * This query has the same 13 output columns, in the same order, as odLocksSql_10_5, so
	 * odLocksColRole fits both. It differs only in taking coordinator agents from
	 * wlm_get_service_class_agents. lock_name is selected inside lockt but is dropped from the
	 * final select and the group by.
	 */
	public static final String odLocksSql_old = "with \tlk_waiters as ( \t\tselect \t\t\tl.application_handle \t\t  , l.member \t\t  , l.lock_name \t\tfrom table(mon_get_locks(null,xxx)) l \t\twhere l.lock_status in ('W','C') \t) \t, \tlks_held as ( \t\tselect \t\t\tl.application_handle \t\t  , l.member \t\t  , l.lock_name \t\tfrom table(mon_get_locks(null,xxx)) l \t\twhere l.lock_status = 'G' \t) \t, \tlk_blockers as ( \t\tselect \t\t\tlh.application_handle as application_handle \t\t  , lh.member as member \t\t  , count(*) as is_blocker \t\tfrom lks_held lh, lk_waiters lw \t\twhere lh.lock_name = lw.lock_name \t\tgroup by lh.application_handle, lh.member \t) \t, \tlockt as ( \t\tselect l.application_handle as agentid \t\t\t, a.application_name as app_name \t\t\t, a.event_state, a.event_type, a.event_object \t\t\t, lock_name \t\t\t, concat(concat(strip(t.tabschema, BOTH, ' '), '.'), t.tabname) as object_name \t\t\t, l.lock_mode \t\t\t, l.lock_object_type as object_type \t\t\t, l.lock_status \t\t\t, l.lock_count \t\t\t, lb.is_blocker \t\t\t, case when l.lock_status in ('W','C') then \t\t\t\t( \tselect application_handle \t\t\t\t\tfrom lks_held \t\t\t\t\twhere lock_name = l.lock_name fetch first rows only \t\t\t\t) \t\t\t\telse null \t\t\t\tend as locked_by \t\t\t, ts.tbsp_name as tbspace \t\tfrom table(mon_get_locks(null,xxx)) l \t\tleft join table(wlm_get_service_class_agents(null,null,null,xxx)) a \t\ton  a.application_handle = l.application_handle and a.agent_type='COORDINATOR' \t\t\t\tand a.application_handle<>0 \t\tleft join table(mon_get_table(null,null, xxx)) t \t\t\ton  l.tab_file_id = t.tab_file_id and l.tbsp_id = t.tbsp_id \t\t\t\tand l.member = t.member \t\tleft join lk_blockers lb \t\t\ton l.application_handle = lb.application_handle and l.member = lb.member \t\tleft join table(mon_get_tablespace(null, xxx)) ts \t\t\ton l.tbsp_id = ts.tbsp_id and l.member = ts.member \t) select agentid, app_name, event_state, event_type, event_object, object_name, lock_mode, object_type, lock_status, sum(lock_count) as lock_count, is_blocker, locked_by, tbspace from lockt group by agentid,app_name,event_state, event_type, event_object, object_name, lock_mode, object_type, lock_status, is_blocker, locked_by, tbspace ";
	
	/*
	 * Column roles, priorities, grid column descriptions and SQL query strings for the
	 * lock, log performance, and throughput views.
	 */
	/*
	 * These short aliases keep the role and grid tables readable.
	 */
	/**
	 * Each entry carries two header lines, a format, a width, the owning view "odLocks", a column
	 * name and a display priority.
	 */
	public static final GridColDesc[] odLocksGCD = new GridColDesc[]
	{
		new GridColDesc("Application", "Handle", GridColFmt.LONG, 12, "odLocks", "AGENTID", HI) 
		, new GridColDesc("Application", "Name", GridColFmt.LJ_TEXT, 20, "odLocks", "APP_NAME", HI) 
		, new GridColDesc("Event", "State", GridColFmt.LJ_TEXT, 12, "odLocks", "EVENT_STATE", MD) 
		, new GridColDesc("Event", "Type", GridColFmt.LJ_TEXT, 12, "odLocks", "EVENT_TYPE", MD) 
		, new GridColDesc("Event", "Object", GridColFmt.LJ_TEXT, 12, "odLocks", "EVENT_OBJECT", MD) 
		, new GridColDesc("Object", "Name", GridColFmt.CUSTOM_LJ, 40, "odLocks", "OBJECT_NAME", MD) 
		, new GridColDesc("Lock", "Mode", GridColFmt.LJ_TEXT, 8, "odLocks", "LOCK_MODE", MD) 
		, new GridColDesc("Object", "Type", GridColFmt.LJ_TEXT, 10, "odLocks", "OBJECT_TYPE", MD) 
		, new GridColDesc("Lock", "Status", GridColFmt.CUSTOM_LJ, 10, "odLocks", "LOCK_STATUS", HI) 
		, new GridColDesc("Lock", "Count", GridColFmt.CUSTOM_LJ, 8, "odLocks", "LOCK_COUNT", HI) 
		, new GridColDesc("Is", "Blocker", GridColFmt.CUSTOM_LJ, 8, "odLocks", "IS_BLOCKER", HI) 
		, new GridColDesc("Locked", "By", GridColFmt.CUSTOM_LJ, 8, "odLocks", "LOCKED_BY", MD) 
		, new GridColDesc("Tablespace", "Name", GridColFmt.LJ_TEXT, 30, "odLocks", "TBSPACE", MD)
	};

	public static final String  OD_LOCKS_SUMMARY  = "odLocksSummary";
	
	/**
	 * The four RAW entries are the four summary columns: locks_held, lock_list_ratio, locks_wait
	 * and appl_connected.
	 */
	public static final ColRole[] odLocksSummaryColRole = new ColRole[]
	{
		RAW, RAW, RAW, RAW
	};
	
	/**
	 * Every lock summary variant must return these same four columns in this order, since
	 * odLocksSummaryColRole is shared by both. This one has no database-level figure, so
	 * lock_list_ratio is a literal null that keeps the slot filled.
	 */
	public static final String odLocksSummarySql_OLD = "with lock_tab as("
		+ "select \t"
		+ "count(*) as locks_held "
		+ "from table(MON_GET_LOCKS(null,xxx))),"
		+ "lockwait_tab as("
		+ "select \t"
		+ "count(*) as locks_wait "
		+ "from table(MON_GET_APPL_LOCKWAIT(null,xxx))),"
		+ "conn_tab as("
		+ "select\t"
		+ "count(*) as appl_connected "
		+ "from table(mon_get_connection(null,xxx)))"
		+ "select "
		+ "locks_held,"
		+ "null as lock_list_ratio,"
		+ "locks_wait,"
		+ "appl_connected "
		+ "from lock_tab"
		+ "\tleft outer join lockwait_tab"
		+ "\t\ton 1=1"
		+ "\tleft outer join conn_tab"
		+ "\t\ton 1=1";
 
	/**
	 * Each CTE is a single aggregate with no group by, so it yields exactly one row even when
	 * nothing matches: count(*) gives 0. The left outer joins on 1=1 then produce exactly one
	 * summary row.
	 */
	public static final String odLocksSummarySql_10_5 = "with lock_tab as("
		+ "select \t"
		+ "count(*) as locks_held "
		+ "from table(mon_get_locks(null,xxx))),"
		+ "lockwait_tab as("
		+ "select \t"
		+ "count(*) as locks_wait "
		+ "from table(mon_get_appl_lockwait(null,xxx))),"
		+ "conn_tab as("
		+ "select\t"
		+ "count(*) as appl_connected "
		+ "from table(mon_get_connection(null,xxx))),"
		+ "db_tab as("
		+ "select \t"
		+ "sum(lock_list_in_use) as lock_list_in_use_bytes "
		+ "from table (mon_get_database(xxx)))"
		+ "select "
		+ "locks_held,"
		+ "cast(locks_held*1.0/lock_list_in_use_bytes as double) as lock_list_ratio,"
		+ "locks_wait,"
		+ "appl_connected "
		+ "from lock_tab"
		+ "\tleft outer join lockwait_tab"
		+ "\t\ton 1=1"
		+ "\tleft outer join conn_tab"
		+ "\t\ton 1=1"
		+ "\tleft outer join db_tab"
		+ "\t\ton 1=1";

	public static final String  OD_LOG_PERFORMANCE  = "odLogPerformance";
	
	/**
	 * Member is the row key; the remaining eight columns are shown as read, with no differencing.
	 */
	public static final ColRole[] odLogPerformanceColRole = new ColRole[]
	{
		ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW
	};
	
	public static final String  LOG_PERFORMANCE  = "logPerformance";
	
	/**
	 * This has the same length as odLogPerformanceColRole. The only difference is that the eight
	 * value columns are DELTA here and RAW there.
	 */
	public static final ColRole[] logPerformanceColRole = new ColRole[]
	{
		ROW_ID, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA
	};
	
	/**
	 * Each entry gives labels and format for LOG_PERFORMANCE, then for OD_LOG_PERFORMANCE, then
	 * width, column name and priority. AVG_LOG_WRITE_MS, AVG_LOG_READ_MS, ACTIVITIES_COMMITS and
	 * AVG_COMMIT_TIME_MS are not column names the query returns. These entries use CUSTOM_RJ in
	 * both views.
	 */
	public static final GridColDesc[] logPerformanceGCD = new GridColDesc[]
	{
		new GridColDesc("Member", "", LOG_PERFORMANCE, GridColFmt.LONG, "Member", "", OD_LOG_PERFORMANCE, GridColFmt.LONG, 8, "MEMBER", HI) 
		, new GridColDesc("Delta", "Log Writes/s", LOG_PERFORMANCE, GridColFmt.PER_SEC_LABEL, "Actual", "Log Writes", OD_LOG_PERFORMANCE, GridColFmt.LONG, 12, "NUM_LOG_WRITE_IO", HI) 
		, new GridColDesc("Average Log", "Writes Times(ms)", LOG_PERFORMANCE, GridColFmt.CUSTOM_RJ, "Average Log", "Writes Times(ms)", OD_LOG_PERFORMANCE, GridColFmt.CUSTOM_RJ, 12, "AVG_LOG_WRITE_MS", HI) 
		, new GridColDesc("Delta", "Log Reads/s", LOG_PERFORMANCE, GridColFmt.PER_SEC_LABEL, "Actual", "Log Reads", OD_LOG_PERFORMANCE, GridColFmt.LONG, 12, "NUM_LOG_READ_IO", MD) 
		, new GridColDesc("Average Log", "Reads Times(ms)", LOG_PERFORMANCE, GridColFmt.CUSTOM_RJ, "Average Log", "Reads Times(ms)", OD_LOG_PERFORMANCE, GridColFmt.CUSTOM_RJ, 12, "AVG_LOG_READ_MS", MD) 
		, new GridColDesc("Delta", "LogFullEvents/s", LOG_PERFORMANCE, GridColFmt.PER_SEC_LABEL, "Actual", "LogFullEvents", OD_LOG_PERFORMANCE, GridColFmt.LONG, 12, "NUM_LOG_BUFFER_FULL", MD) 
		, new GridColDesc("Delta", "Commits/s", LOG_PERFORMANCE, GridColFmt.PER_SEC_LABEL, "Actual", "Commits", OD_LOG_PERFORMANCE, GridColFmt.LONG, 12, "TOTAL_APP_COMMITS", HI) 
		, new GridColDesc("Delta", "Activities/Commits", LOG_PERFORMANCE, GridColFmt.CUSTOM_RJ, "Actual", "Activities/Commits", OD_LOG_PERFORMANCE, GridColFmt.CUSTOM_RJ, 12, "ACTIVITIES_COMMITS", HI) 
		, new GridColDesc("Average", "Commits Times(ms)", LOG_PERFORMANCE, GridColFmt.CUSTOM_RJ, "Average", "Commits Times(ms)", OD_LOG_PERFORMANCE, GridColFmt.CUSTOM_RJ, 12, "AVG_COMMIT_TIME_MS", MD)
	};
	
	/**
	 * temp1 and temp2 are each reduced to one row per member and then inner-joined on member. A
	 * member present in only one of the two functions is left out of the result.
	 */
	public static final String logPerformanceSql = " with"
		+ " temp1 as ("
		+ "select member"
		+ " ,sum(act_completed_total) as act_completed_total"
		+ " ,sum(total_app_commits) as total_app_commits"
		+ " ,sum(total_commit_time) as total_commit_time"
		+ " from table(mon_get_service_subclass(null, null, xxx))"
		+ " group by member"
		+ ")"
		+ " ,temp2 as ("
		+ "select member"
		+ " ,sum(num_log_read_io) as num_log_read_io"
		+ " ,sum(num_log_write_io) as num_log_write_io"
		+ " ,avg(log_read_time) as log_read_time"
		+ " ,avg(log_write_time) as log_write_time"
		+ " ,sum(num_log_buffer_full) as num_log_buffer_full"
		+ " from table(mon_get_transaction_log(xxx))"
		+ " group by member"
		+ ")"
		+ " select temp1.member"
		+ " ,num_log_write_io"
		+ " ,log_write_time"
		+ " ,num_log_read_io"
		+ " ,log_read_time"
		+ " ,num_log_buffer_full"
		+ " ,total_app_commits"
		+ " ,act_completed_total"
		+ " ,total_commit_time"
		+ " from temp1, temp2"
		+ " where temp1.member = temp2.member";
	
	public static final String THROUGHPUT_WORKLOAD  = "throughputWorkload";
	public static final String OD_THROUGHPUT_WORKLOAD = "odThroughputWorkload";
	
	/**
	 * This needs 26 entries, one per select column of either throughput query. workload_name is
	 * the row key, evaluationorder is kept raw, and the 24 counters are DELTA.
	 */
	public static final ColRole[] throughputWorkloadColRole = new ColRole[]
	{
		ROW_ID, RAW,
		DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
		DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
		DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
		DELTA, DELTA, DELTA, DELTA, DELTA, DELTA
	};
	public static final ColRole[] odThroughputWorkloadColRole = new ColRole[]
	{
		ROW_ID, RAW,
		RAW, RAW, RAW, RAW, RAW, RAW,
		RAW, RAW, RAW, RAW, RAW, RAW,
		RAW, RAW, RAW, RAW, RAW, RAW,
		RAW, RAW, RAW, RAW, RAW, RAW
	};
	
	/**
	 * total_hash_grpbys and hash_grpby_ofl are literal nulls here. They keep the column count at
	 * 26 so the role arrays and throughputWorkloadGCD stay aligned with the 10_5 query.
	 */
	public static final String throughputWorkloadSql_OLD = "select"
		+ " mgw.workload_name"
		+ ",wkld.evaluationorder"
		+ ",sum(total_cpu_time) as total_cpu_time"
		+ ",sum(act_completed_total) as act_completed_total"
		+ ",sum(act_aborted_total) as act_aborted_total"
		+ ",sum(act_rejected_total) as act_rejected_total"
		+ ",sum(app_rqsts_completed_total) as app_rqsts_completed_total"
		+ ",sum(total_app_rqst_time) as total_app_rqst_time"
		+ ",sum(wlm_queue_assignments_total) as act_queued_total"
		+ ",sum(rows_read) as rows_read"
		+ ",sum(rows_modified) as rows_modified"
		+ ",sum(rows_returned) as rows_returned"
		+ ",sum(pool_data_l_reads) + sum(pool_index_l_reads) + sum(pool_xda_l_reads) + sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) + sum(pool_temp_xda_l_reads) as logical_reads"
		+ ",sum(direct_reads) as direct_reads"
		+ ",sum(direct_writes) as direct_writes"
		+ ",sum(lock_waits) as lock_waits"
		+ ",sum(lock_timeouts) as lock_timeouts"
		+ ",sum(lock_escals) as lock_escals"
		+ ",sum(deadlocks) as deadlocks"
		+ ",sum(thresh_violations) as thresh_vio"
		+ ",sum(total_sorts) as total_sorts"
		+ ",sum(sort_overflows) as sort_ofl"
		+ ",null as total_hash_grpbys"
		+ ",null as hash_grpby_ofl"
		+ ",sum(total_app_commits) as total_app_commits"
		+ ",sum(total_commit_time) as total_commit_time"
		+ " from table(mon_get_workload(null, xxx)) mgw,syscat.workloads wkld"
		+ " where mgw.workload_id = wkld.workloadid"
		+ " group by mgw.workload_name, wkld.evaluationorder";
	
	/**
	 * This differs from the OLD query only in the column-organized pool reads added to
	 * logical_reads and the two real hash group-by sums. The column order is identical.
	 */
	public static final String throughputWorkloadSql_10_5 = "select"
		+ " mgw.workload_name"
		+ ",wkld.evaluationorder"
		+ ",sum(total_cpu_time) as total_cpu_time"
		+ ",sum(act_completed_total) as act_completed_total"
		+ ",sum(act_aborted_total) as act_aborted_total"
		+ ",sum(act_rejected_total) as act_rejected_total"
		+ ",sum(app_rqsts_completed_total) as app_rqsts_completed_total"
		+ ",sum(total_app_rqst_time) as total_app_rqst_time"
		+ ",sum(wlm_queue_assignments_total) as act_queued_total"
		+ ",sum(rows_read) as rows_read"
		+ ",sum(rows_modified) as rows_modified"
		+ ",sum(rows_returned) as rows_returned"
		+ ",sum(pool_data_l_reads) + sum(pool_index_l_reads) + sum(pool_xda_l_reads) + sum(pool_col_l_reads) + sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) + sum(pool_temp_xda_l_reads) + sum(pool_temp_col_l_reads) as logical_reads"
		+ ",sum(direct_reads) as direct_reads"
		+ ",sum(direct_writes) as direct_writes"
		+ ",sum(lock_waits) as lock_waits"
		+ ",sum(lock_timeouts) as lock_timeouts"
		+ ",sum(lock_escals) as lock_escals"
		+ ",sum(deadlocks) as deadlocks"
		+ ",sum(thresh_violations) as thresh_vio"
		+ ",sum(total_sorts) as total_sorts"
		+ ",sum(sort_overflows) as sort_ofl"
		+ ",sum(total_hash_grpbys) as total_hash_grpbys"
		+ ",sum(hash_grpby_overflows) as hash_grpby_ofl"
		+ ",sum(total_app_commits) as total_app_commits"
		+ ",sum(total_commit_time) as total_commit_time"
		+ " from table(mon_get_workload(null, xxx)) mgw,syscat.workloads wkld"
		+ " where mgw.workload_id = wkld.workloadid"
		+ " group by mgw.workload_name, wkld.evaluationorder";

	/**
	 * The entries follow the select order of the throughput queries, except AVG_APP_RQST_TIME. The
	 * query returns total_app_rqst_time in that position instead. The delta view shows counts per
	 * minute, while the OD view shows the raw LONG totals.
	 */
	public static final GridColDesc[] throughputWorkloadGCD = new GridColDesc[]
	{
		new GridColDesc("Workload", "Name", THROUGHPUT_WORKLOAD, GridColFmt.LJ_TEXT, "Workload", "Name", OD_THROUGHPUT_WORKLOAD, GridColFmt.LJ_TEXT, 22, "WORKLOAD_NAME", HI) 
		, new GridColDesc("Eval", "Order", THROUGHPUT_WORKLOAD, GridColFmt.LJ_TEXT, "Eval", "Order", OD_THROUGHPUT_WORKLOAD, GridColFmt.LJ_TEXT, 5, "EVALUATIONORDER", MD) 
		, new GridColDesc("", "CPU time", THROUGHPUT_WORKLOAD, GridColFmt.PERCENT_US, "CPU", "time(US)", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 12, "TOTAL_CPU_TIME", MD) 
		, new GridColDesc("Activities", "completed/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Activities", "completed", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 11, "ACT_COMPLETED_TOTAL", MD) 
		, new GridColDesc("Activities", "aborted/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Activities", "aborted", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 10, "ACT_ABORTED_TOTAL", LO) 
		, new GridColDesc("Activities", "rejected/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Activities", "rejected", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 10, "ACT_REJECTED_TOTAL", LO) 
		, new GridColDesc("App rqsts", "completed/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "App rqsts", "completed", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 11, "APP_RQSTS_COMPLETED_TOTAL", MD) 
		, new GridColDesc("Avg app rqst", "time (ms)", THROUGHPUT_WORKLOAD, GridColFmt.CUSTOM_RJ, "Avg app rqst", "time (ms)", OD_THROUGHPUT_WORKLOAD, GridColFmt.CUSTOM_RJ, 10, "AVG_APP_RQST_TIME", MD) 
		, new GridColDesc("Activities", "queued/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Activities", "queued", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 10, "ACT_QUEUED_TOTAL", MD) 
		, new GridColDesc("Rows", "read/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Rows", "read", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 12, "ROWS_READ", MD) 
		, new GridColDesc("Rows", "modified/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Rows", "modified", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 12, "ROWS_MODIFIED", MD) 
		, new GridColDesc("Rows", "returned/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Rows", "returned", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 12, "ROWS_RETURNED", MD) 
		, new GridColDesc("Logical", "reads/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Logical", "reads", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 11, "LOGICAL_READS", MD) 
		, new GridColDesc("Direct", "reads/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Direct", "reads", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 10, "DIRECT_READS", LO) 
		, new GridColDesc("Direct", "writes/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Direct", "writes", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 10, "DIRECT_WRITES", LO) 
		, new GridColDesc("Lock", "waits/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Lock", "waits", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 10, "LOCK_WAITS", MD) 
		, new GridColDesc("Lock", "timeout/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Lock", "timeout", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 10, "LOCK_TIMEOUTS", MD) 
		, new GridColDesc("Lock", "escal/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Lock", "escal", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 11, "LOCK_ESCALS", MD) 
		, new GridColDesc("", "Deadlock/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "", "Deadlock", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 10, "DEADLOCKS", MD) 
		, new GridColDesc("Threshold", "violation/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Threshold", "violation", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 11, "THRESH_VIO", MD) 
		, new GridColDesc("", "Sort/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "", "Sort", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 11, "TOTAL_SORTS", MD) 
		, new GridColDesc("Sort", "overflow/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Sort", "overflow", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 11, "SORT_OFL", MD) 
		, new GridColDesc("Hash group", "by op/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Hash group", "by op", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 11, "TOTAL_HASH_GRPBYS", MD) 
		, new GridColDesc("Hash group", "by overflow/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Hash group", "by overflow", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 13, "HASH_GRPBY_OFL", MD) 
		, new GridColDesc("Application", "commits/m", THROUGHPUT_WORKLOAD, GridColFmt.PER_MIN_LABEL, "Application", "commits", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 12, "TOTAL_APP_COMMITS", LO) 
		, new GridColDesc("Commit", "time", THROUGHPUT_WORKLOAD, GridColFmt.PERCENT_MS, "Commit", "time(MS)", OD_THROUGHPUT_WORKLOAD, GridColFmt.LONG, 8, "TOTAL_COMMIT_TIME", LO)
	};
	
	public static final String  THROUGHPUT_MEMBERS  = "throughputMembers";
	public static final String  OD_THROUGHPUT_MEMBERS  = "odThroughputMembers";

  /*
   * Constants pairing monitoring SQL with column roles and grid column descriptions for the
   * throughput members and workload assignment reports. Live and od variants share one column order.
   */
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
           "(max(total_buffers_sent)-sum(total_buffers_sent)/(select count(*) from conn_tab))" +
             " as skew_total_buffers_sent," +
            "max(total_buffers_sent) as max_total_buffers_sent," +
           "(max(total_buffers_rcvd)-sum(total_buffers_rcvd)/(select count(*) from conn_tab))" +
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

  /*
   * Static tables for the text monitor: SQL text, per-column roles and grid column descriptors that
   * must stay in step with each other.
   */
  // Column display priorities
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

  /*
   * Every column of the statement query uses this role. Adding a column to odStatementsSql needs a
   * new entry in odStatementsColRole at the same position.
   */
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

    // SQL query strings, grid column descriptions and column roles for the memory set,
    // status bar, skew monitor and activities-in-flight views.
    /*
     * Short aliases keep the role and column tables below compact.
     */
    /**
     * Each pool row gets its set name in parentheses with two leading spaces, and each set row
     * gets the plain name, so a set and its pools group apart. The sortable name set.pool places
     * each pool right after its set, for example BP pools under DBMP.DBMP.BP. Set rows carry '' as
     * pool type, which gives them no pool count. The left outer join keeps pools that have no
     * config mapping, with null config columns.
     */
    public static final String odDbHierMemSetPoolSql =
            " with map (dbcfg_name, mem_pool_name) as ( " +
            "select * from ( " +
            "values ( 'database_memory', 'database_memory' ), " +
            "( 'dbheap', 'DATABASE' ), " +
            "( 'logbufsz', 'logbufsz' ), " +
            "( 'pckcachesz', 'PACKAGE_CACHE' ), " +
            "( 'catalogcache_sz', 'CAT_CACHE' ), " +
            "( 'util_heap_sz', 'UTILITY' ), " +
            "( 'locklist', 'LOCK_MGR' ), " +
            "( 'sheapthres_shr', 'SHARED_SORT' )" +
            ") " +
            "), " +
            "cfg as ( " +
            "select cfg.name " +
            ", min(cfg.value_flags) as value_flags " +
            ", case when sum(cast(cfg.value as bigint)) > 0 then sum(cast(cfg.value as bigint)) * 4 * 1024 else null end as value_bytes " +
            ", map.mem_pool_name from sysibmadm.dbcfg as cfg, map " +
            "where cfg.name = map.dbcfg_name " +
            "group by name, map.mem_pool_name), " +
            "memp as ( " +
            "select mp.member " +
            ", '  (' || mp.memory_set_type || ')' as memory_set_name " +
            ", mp.memory_pool_type " +
            ", null as memory_set_used " +
            ", mp.memory_pool_used " +
            ", null as memory_set_committed " +
            ", mp.memory_pool_used_hwm " +
            ", (double(mp.memory_pool_used)) / (select sum(double(memory_pool_used)) from table(mon_get_memory_pool(null,current_server,xxx))) as used_percent_total " +
            ", mp.memory_set_type || '.' || mp.memory_pool_type as sortable_name " +
            "from table(mon_get_memory_pool(null,current_server,xxx)) as mp " +
            "union all " +
            "select ms.member " +
            ", ms.memory_set_type as memory_set_name " +
            ", '' as memory_pool_type " +
            ", ms.memory_set_used " +
            ", null as memory_pool_used " +
            ", ms.memory_set_committed " +
            ", ms.memory_set_used_hwm as memory_pool_used_hwm " +
            ", null as used_percent_total " +
            ", ms.memory_set_type as sortable_name " +
            "from table(mon_get_memory_set(null,current_server,xxx)) as ms ) " +
            "select memp.memory_set_name " +
            ", memp.memory_pool_type " +
          // memory values are reported in KB; multiply by 1024 to get bytes
            ", sum(memp.memory_set_used)*1024 as memory_set_used " +
            ", sum(memp.memory_set_committed)*1024 as memory_set_committed " +
            ", (sum(memp.memory_set_committed) - sum(memp.memory_set_used))*1024 as additional_committed " +
            ", sum(memp.memory_pool_used)*1024 as memory_pool_used " +
            ", sum(memp.memory_pool_used_hwm)*1024 as memory_pool_used_hwm " +
            ", sum(memp.used_percent_total) as used_percent_total " +
            ", case when memory_pool_type <> '' then count(*) else null end as num_pools " +
            ", case when memory_pool_type = 'BP' " +
            "then (select cast(count(*) as varchar(9)) from table(mon_get_bufferpool(null,xxx)) where automatic=1) || '/' || " +
            "(select cast(count(*) as varchar(9)) from table(mon_get_bufferpool(null,xxx))) " +
            "else  min(cfg.value_flags) " +
            "end as value_flags " +
            ", cfg.name as dbcfg_name " +
            ", cfg.value_bytes as value_bytes " +
            ", memp.sortable_name " +
            "from memp " +
            "left outer join cfg on cfg.mem_pool_name = memp.memory_pool_type " +
            "group by memp.memory_set_name, memp.memory_pool_type, cfg.name, cfg.value_bytes, memp.sortable_name";

    /**
     * Each entry names a column alias of odDbHierMemSetPoolSql in upper case, and all thirteen
     * select columns appear in select order. Used HWM reads MEMORY_POOL_USED_HWM, which also holds
     * the set HWM on set rows.
     */
    public static final GridColDesc[] odDbHierMemSetPoolGCD = {
            new GridColDesc( "Memory",         "Set",                      GridColFmt.LJ_TEXT,     15, "odDbHierMemSetPool", "MEMORY_SET_NAME",    HI ),
            new GridColDesc( "Memory",         "Pool",                     GridColFmt.LJ_TEXT,     18, "odDbHierMemSetPool", "MEMORY_POOL_TYPE",   HI ),
            new GridColDesc( "Mem Set",        "Used",                     GridColFmt.PROMOTE_BYTES_LABEL, 8, "odDbHierMemSetPool", "MEMORY_SET_USED",     LO ),
            new GridColDesc( "Mem Set",        "Committed",                GridColFmt.PROMOTE_BYTES_LABEL, 9, "odDbHierMemSetPool", "MEMORY_SET_COMMITTED",MD ),
            new GridColDesc( "Additional",     "Committed Mem",            GridColFmt.PROMOTE_BYTES_LABEL, 12, "odDbHierMemSetPool", "ADDITIONAL_COMMITTED",LO ),
            new GridColDesc( "Memory",         "Pool Used",                GridColFmt.PROMOTE_BYTES_LABEL, 9, "odDbHierMemSetPool", "MEMORY_POOL_USED",    MD ),
            new GridColDesc( "Memory",         "Used HWM",                 GridColFmt.PROMOTE_BYTES_LABEL, 8, "odDbHierMemSetPool", "MEMORY_POOL_USED_HWM",MD ),
            new GridColDesc( "Percent of",     "Total Mem",                GridColFmt.PERCENT,     7, "odDbHierMemSetPool", "USED_PERCENT_TOTAL",  MD ),
            new GridColDesc( "Number of",      "Pools",                    GridColFmt.INT,         8, "odDbHierMemSetPool", "NUM_POOLS",           MD ),
            new GridColDesc( "",               "Automatic",                GridColFmt.LJ_TEXT,     9, "odDbHierMemSetPool", "VALUE_FLAGS",         MD ),
            new GridColDesc( "DB Config",      "Name",                     GridColFmt.LJ_TEXT,     16, "odDbHierMemSetPool", "DBCFG_NAME",          MD ),
            new GridColDesc( "DB Config",      "Value",                    GridColFmt.PROMOTE_BYTES_LABEL, 9, "odDbHierMemSetPool", "VALUE_BYTES",         MD ),
            new GridColDesc( "Sortable",       "Name",                     GridColFmt.LJ_TEXT,  12, "odDbHierMemSetPool", "SORTABLE_NAME",       MD )
    };

    /**
     * Twelve roles, one per column of odInstMemSetByMemberSql in select order. All are RAW, so no
     * column is treated as a delta.
     */
    public static final ColRole[] odInstMemSetByMemberColRole = {
            RAW, RAW, RAW, RAW,
            RAW, RAW, RAW, RAW,
            RAW,
            RAW, RAW, RAW
    };

    /**
     * FCM sets are kept only for the lowest-numbered member of each host, while every other set
     * type shows for every member. A null db_name is replaced by '' before concatenation, because
     * joining a null in SQL yields null and would blank the sortable name, for example
     * host1..FCM.0. Percent of committed divides by the total over all rows the function returns,
     * FCM rows dropped by the filter included, so 200 KB of 1000 KB gives 0.2.
     */
    public static final String odInstMemSetByMemberSql =
            "  with min_member as ( " +
            "select host_name, min(member) as member from table(mon_get_memory_set(null,null,xxx)) group by host_name) " +
            "select " +
            "  host_name " +
            ", db_name " +
            ", memory_set_type " +
            ", member " +
            ", memory_set_used*1024 as memory_set_used " +
            ", memory_set_committed*1024 as memory_set_committed " +
            ", (memory_set_committed - memory_set_used)*1024 as additional_committed " +
            ", memory_set_used_hwm*1024 as memory_set_used_hwm " +
            ", double(memory_set_committed) / (select sum(memory_set_committed) from table(mon_get_memory_set(null,null,xxx))) as percent_of_committed_mem " +
            ", double(memory_set_used) / double(memory_set_used_hwm) as percent_of_used_hwm " +
            ", (select count(*) from table(mon_get_memory_pool(null,ms.db_name,ms.member)) as mp where mp.memory_set_type=ms.memory_set_type) as num_pools " +
            ", host_name || '.' ||" +
            "    (case when db_name is null then '' else db_name end) ||" +
            "   '.' || memory_set_type || '.' || member as sortable_name " +
            "from table(mon_get_memory_set(null,null,xxx)) as ms where" +
            "   memory_set_type <> 'FCM' or" +
            "   member in (select member from min_member)";

    /**
     * Twelve entries, matching the aliases of odInstMemSetByMemberSql in select order.
     */
    public static final GridColDesc[] odInstMemSetByMemberGCD = {
            new GridColDesc( "",       "Host Name",    GridColFmt.LJ_TEXT, 21, "odInstMemSetByMember", "HOST_NAME",              HI ),
            new GridColDesc( "",       "Database",     GridColFmt.LJ_TEXT,  8, "odInstMemSetByMember", "DB_NAME",                HI ),
            new GridColDesc( "Memory", "Set",          GridColFmt.LJ_TEXT, 11, "odInstMemSetByMember", "MEMORY_SET_TYPE",        HI ),
            new GridColDesc( "",       "Member",
                    GridColFmt.INT,             6, "odInstMemSetByMember", "MEMBER",                   HI ),
            new GridColDesc( "Used",   "Memory",       GridColFmt.PROMOTE_BYTES_LABEL, 8, "odInstMemSetByMember", "MEMORY_SET_USED",         MD ),
            new GridColDesc( "Committed", "Memory",    GridColFmt.PROMOTE_BYTES_LABEL, 9, "odInstMemSetByMember", "MEMORY_SET_COMMITTED",    MD ),
            new GridColDesc( "Additional","Committed Mem",
                                               GridColFmt.PROMOTE_BYTES_LABEL, 13, "odInstMemSetByMember", "ADDITIONAL_COMMITTED",    LO ),
            new GridColDesc( "Used",      "Memory HWM",GridColFmt.PROMOTE_BYTES_LABEL, 10, "odInstMemSetByMember", "MEMORY_SET_USED_HWM",      MD ),
            new GridColDesc( "Percent of","Committed Mem",
                                               GridColFmt.PERCENT,         7, "odInstMemSetByMember", "PERCENT_OF_COMMITTED_MEM", MD ),
            new GridColDesc( "Percent of","Used HWM",
                                               GridColFmt.PERCENT,         7, "odInstMemSetByMember", "PERCENT_OF_USED_HWM",      LO ),
            new GridColDesc( "Number of", "Pools",
                                               GridColFmt.INT,             8, "odInstMemSetByMember", "NUM_POOLS",                MD ),
            new GridColDesc( "Sortable",  "Name",      GridColFmt.LJ_TEXT, 12, "odInstMemSetByMember", "SORTABLE_NAME",           MD )
    };

    public static final String STATUS_BAR_TOP = "statusBarTop";
    public static final String OD_STATUS_BAR_TOP = "odStatusBarTop";
    /**
     * Six roles for the six status bar columns. The instance name identifies the row.
     */
    public static final ColRole[] statusBarTopColRole = {
            ROW_ID, // never takes deltas
            RAW, RAW, RAW,
            RAW, RAW
    };
    /**
     * The left outer joins on 1=1 attach the single-row pieces to each environment row, and still
     * return a row when one piece is empty. With no HADR rows the role comes back null and is
     * shown as ''. Any role other than PRIMARY or STANDBY is also shown as ''. If env_resources
     * returns nothing, the query returns no row. The tabs inside the string are only whitespace.
     */
    public static final String statusBarTopSql =
         "  with env_resources as        " +
         "(select os_name          " +
         "from         table(SYSPROC.ENV_GET_SYSTEM_RESOURCES())),    " +
         "inst_info as        " +
         "(select inst_name,                 " +
         "num_dbpartitions          " +
         "from sysibmadm.env_inst_info),    " +
         "time_info as        " +
         "(select char(current time) as current_time,                " +
         "current timezone as current_timezone          " +
         "from sysibm.sysdummy1),\t   " +
         "hadr_info as\t\t  " +
         "(select case when hadr_role = 'PRIMARY' then 'Primary'\t                   " +
         "when hadr_role = 'STANDBY' then 'Standby'\t\t\t\t       " +
         "else '' end\t\t\t\t\t    " +
         "as hadr_role\t\t   " +
         "from table(mon_get_hadr(-1))) " +
         "select inst_info.inst_name, \t\t  " +
         "env_resources.os_name,         " +
         "inst_info.num_dbpartitions,        " +
         "time_info.current_time,        " +
         "time_info.current_timezone,\t\t  " +
         "case when hadr_role is null then ''\t\t\t   " +
         "else hadr_role end\t\t\t\t" +
         "as hadr_role " +
         "from        env_resources\t\t\t" +
         "left outer join inst_info on 1=1\t\t\t" +
         "left outer join time_info on 1=1\t\t\t" +
         "left outer join hadr_info on 1=1";

    public static final String SKEW_MONITOR = "skewMonitor";
    public static final String OD_SKEW_MONITOR = "odSkewMonitor";
    /**
     * Sixteen roles line up by position with the sixteen skew query columns. The fourteen DELTA
     * entries cover total_cpu_time through rqsts_completed_total, which are cumulative sums. The
     * final RAW one is the in-flight activity count.
     */
    public static final ColRole[] skewMonitorColRole = {
            ROW_ID, // never takes deltas
            DELTA, DELTA, DELTA, DELTA,
            DELTA, DELTA, DELTA, DELTA,
            DELTA, DELTA, DELTA,
            DELTA, DELTA,
            DELTA,
            // not a delta
            RAW
    };

    /**
     * Same column layout as skewMonitorColRole, but all RAW, so the odSkewMonitor formats show the
     * summed totals as returned.
     */
    public static final ColRole[] odSkewMonitorColRole = {
            ROW_ID, // never takes deltas
            RAW, RAW, RAW, RAW,
            RAW, RAW, RAW, RAW,
            RAW, RAW, RAW,
            RAW, RAW,
            RAW,
            RAW
    };

    /**
     * Logical reads already include the temp reads, so the temp column is a subset of it. FCM
     * volume is divided by 1024.0 rather than 1024 so the KB value keeps its fraction, for example
     * 1536 bytes gives 1.5. The in-flight count is a subquery correlated on each member's value.
     */
    public static final String skewMonitor_OLD =
            "  select member " +
            ", sum(total_cpu_time) as total_cpu_time " +
            ", sum(pool_data_l_reads) + sum(pool_index_l_reads) + sum(pool_xda_l_reads) + sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) + sum(pool_temp_xda_l_reads) as logical_reads " +
            ", sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) + sum(pool_temp_xda_l_reads) as logical_temp_reads " +
            ", sum(rows_read) as rows_read " +
            ", sum(rows_modified) as rows_modified " +
            ", sum(fcm_tq_recvs_total) as fcm_tq_recvs_total " +
            ", sum(fcm_tq_sends_total) as fcm_tq_sends_total " +
            ", sum(tq_tot_send_spills) as tq_tot_send_spills " +
            ", sum(sort_overflows) as overflows " +
            ", sum(fcm_recv_volume + fcm_send_volume) / 1024.0 as fcm_volume " +
            ", sum(fcm_sends_total) as fcm_sends_total " +
            ", sum(fcm_recvs_total) as fcm_recvs_total " +
            ", sum(act_completed_total) as act_completed_total " +
            ", sum(rqsts_completed_total) as rqsts_completed_total " +
            ", (select count(*) from table(wlm_get_workload_occurrence_activities(null,mgsc.member))) as num_activities " +
            "from table(mon_get_service_subclass(null,null,xxx)) mgsc " +
            "group by member";

   // 10.5.0 variant:
   // - overflows also add hash join, OLAP function and hash group-by overflows
   // - logical reads also include column-organized reads, e.g., POOL_COL_L_READS
   public static final String skewMonitor_10_5_0 =
            "  select member " +
            ", sum(total_cpu_time) as total_cpu_time " +
            ", sum(pool_data_l_reads) + sum(pool_index_l_reads) + sum(pool_xda_l_reads) + sum(pool_col_l_reads) + sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) + sum(pool_temp_xda_l_reads) + sum(pool_temp_col_l_reads) as logical_reads " +
            ", sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) + sum(pool_temp_xda_l_reads) + sum(pool_temp_col_l_reads) as logical_temp_reads " +
            ", sum(rows_read) as rows_read " +
            ", sum(rows_modified) as rows_modified " +
            ", sum(fcm_tq_recvs_total) as fcm_tq_recvs_total " +
            ", sum(fcm_tq_sends_total) as fcm_tq_sends_total " +
            ", sum(tq_tot_send_spills) as tq_tot_send_spills " +
            ", sum(sort_overflows) + sum(hash_join_overflows) + sum(olap_func_overflows) + sum(hash_grpby_overflows) as overflows " +
            ", sum(fcm_recv_volume + fcm_send_volume) / 1024.0 as fcm_volume " +
            ", sum(fcm_sends_total) as fcm_sends_total " +
            ", sum(fcm_recvs_total) as fcm_recvs_total " +
            ", sum(act_completed_total) as act_completed_total " +
            ", sum(rqsts_completed_total) as rqsts_completed_total " +
            ", (select count(*) from table(wlm_get_workload_occurrence_activities(null,mgsc.member))) as num_activities " +
            "from table(mon_get_service_subclass(null,null,xxx)) mgsc " +
            "group by member";

    public static final String OD_ACT_IN_FLIGHT = "odActInFlight";
    /**
     * The member column identifies the row, and the activity count is taken as is.
     */
    public static final ColRole[] odActInFlightColRole = {
            ROW_ID, // never takes deltas
            RAW
    };

    /**
     * A member with no activities in flight produces no row, because the count comes from grouping
     * the returned activities.
     */
    public static final String odActInFlightSql =
            "  select member" +
                    ", count(*) as num_activities" +
                    " from table(wlm_get_workload_occurrence_activities(null,xxx))" +
                    " group by member";

    /**
     * Each entry carries two header and format sets, one for skewMonitor, labelled per second, and
     * one for odSkewMonitor, labelled as totals, and both share one width. Entries follow the
     * query's column order. FCM volume is labelled KB to match the division in the query.
     */
    public static final GridColDesc[] skewMonitorGCD = {
            new GridColDesc(  "",           "Member",   "skewMonitor", GridColFmt.INT,              "",         "Member",       "odSkewMonitor", GridColFmt.INT,        5,  "MEMBER",                       HI ),
            new GridColDesc(  "CPU",        "Time",     "skewMonitor", GridColFmt.PERCENT_US,       "CPU",      "Time",         "odSkewMonitor", GridColFmt.DOUBLE_US_LABEL,     9,  "TOTAL_CPU_TIME",               MD ),
            new GridColDesc(  "Logical",    "Reads/s",  "skewMonitor", GridColFmt.PER_SEC_LABEL,    "Logical",  "Reads",        "odSkewMonitor", GridColFmt.LONG,       9,  "LOGICAL_READS",                MD ),
            new GridColDesc(  "Logical Temp","Reads/s",  "skewMonitor", GridColFmt.PER_SEC_LABEL,    "Logical Temp","Reads",     "odSkewMonitor", GridColFmt.LONG,       12, "LOGICAL_TEMP_READS",           LO ),
            new GridColDesc(  "Rows",       "Read/s",   "skewMonitor", GridColFmt.PER_SEC_LABEL,    "Rows",     "Read",         "odSkewMonitor", GridColFmt.LONG,       9,  "ROWS_READ",                    LO ),
            new GridColDesc(  "Rows",       "Modified/s","skewMonitor", GridColFmt.PER_SEC_LABEL,    "Rows",     "Modified",     "odSkewMonitor", GridColFmt.LONG,       10, "ROWS_MODIFIED",                LO ),
            new GridColDesc(  "",           "TQ Recvs/s","skewMonitor", GridColFmt.PER_SEC_LABEL,    "",         "TQ Recvs",     "odSkewMonitor", GridColFmt.LONG,       12,"FCM_TQ_RECVS_TOTAL",            MD ),
            new GridColDesc(  "",           "TQ Sends/s","skewMonitor", GridColFmt.PER_SEC_LABEL,    "",         "TQ Sends",     "odSkewMonitor", GridColFmt.LONG,       12,"FCM_TQ_SENDS_TOTAL",            MD ),
            new GridColDesc(  "",           "TQ Spills/s","skewMonitor",GridColFmt.PER_SEC_LABEL,    "",         "TQ Spills",    "odSkewMonitor", GridColFmt.LONG,       12,"TQ_TOT_SEND_SPILLS",            MD ),
            new GridColDesc(  "",           "Overflows/s","skewMonitor",GridColFmt.PER_SEC_LABEL,    "",         "Overflows",    "odSkewMonitor", GridColFmt.LONG,       12,"OVERFLOWS",                     MD ),
            new GridColDesc(  "FCM",        "Volume (KB/s)","skewMonitor",GridColFmt.PER_SEC_LABEL,    "FCM",      "Volume (KB)",  "odSkewMonitor", GridColFmt.DOUBLE,     12,"FCM_VOLUME",                    MD ),
            new GridColDesc(  "FCM Buffers","Sent/s",   "skewMonitor", GridColFmt.PER_SEC_LABEL,    "FCM Buffers","Sent",       "odSkewMonitor", GridColFmt.LONG,       12,"FCM_SENDS_TOTAL",               LO ),
            new GridColDesc(  "FCM Buffers","Recvd/s",  "skewMonitor", GridColFmt.PER_SEC_LABEL,    "FCM Buffers","Recvd",      "odSkewMonitor", GridColFmt.LONG,       12,"FCM_RECVS_TOTAL",               LO ),
            new GridColDesc(  "Activities", "Completed/s","skewMonitor",GridColFmt.PER_SEC_LABEL,    "Activities","Completed",   "odSkewMonitor", GridColFmt.LONG,       12,"ACT_COMPLETED_TOTAL",           LO ),
            new GridColDesc(  "",           "Requests/s","skewMonitor", GridColFmt.PER_SEC_LABEL,    "",         "Requests","odSkewMonitor", GridColFmt.LONG,            12,"RQSTS_COMPLETED_TOTAL",         MD ),
            new GridColDesc(  "In-flight",  "Activities","skewMonitor", GridColFmt.INT,              "In-flight","Activities",   "odSkewMonitor", GridColFmt.INT,        10,"NUM_ACTIVITIES",                LO )
    };

    public static final String THROUGHPUT_SERVICE_CLASS = "throughputServiceClass";
    public static final String OD_THROUGHPUT_SERVICE_CLASS = "odThroughputServiceClass";
    
    
    public static final ColRole[] throughputServiceClassColRole = { ROW_ID,    ROW_ID,    DELTA,  DELTA,  DELTA, DELTA,
                                                                    DELTA,     DELTA,     DELTA,  DELTA,  DELTA, DELTA,
                                                                    DELTA,     DELTA,     DELTA,  DELTA,  DELTA, DELTA,
                                                                    DELTA,     DELTA,     DELTA,  DELTA,  DELTA, DELTA    };
    
    
    public static final ColRole[] odThroughputServiceClassColRole = { ROW_ID,    ROW_ID,    RAW,  RAW,  RAW, RAW,
                                                                      RAW,       RAW,       RAW,  RAW,  RAW, RAW,
                                                                      RAW,       RAW,       RAW,  RAW,  RAW, RAW,
                                                                      RAW,       RAW,       RAW,  RAW,  RAW, RAW    };

    public static final String throughputServiceClass_OLD =
        "select "+
            "service_superclass_name,"+
            "service_subclass_name,"+
            "sum(total_cpu_time) as total_cpu_time,"+
            "sum(act_completed_total) as act_completed_total,"+
            "sum(act_aborted_total) as act_aborted_total,"+
            "sum(act_rejected_total) as act_rejected_total,"+
            "sum(app_rqsts_completed_total) as app_rqsts_completed_total,"+
            "sum(total_app_rqst_time) as total_app_rqst_time,"+
            "sum(wlm_queue_assignments_total) as act_queued_total,"+
            "sum(rows_read) as rows_read,"+
            "sum(rows_modified) as rows_modified,"+
            "sum(rows_returned) as rows_returned,"+
            "sum(pool_data_l_reads) + sum(pool_index_l_reads) + sum(pool_xda_l_reads) + "+
            "sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) + sum(pool_temp_xda_l_reads) "+
            "as logical_reads,"+
            "sum(direct_reads) as direct_reads,"+
            "sum(direct_writes) as direct_writes,"+
            "sum(lock_waits) as lock_waits,"+
            "sum(lock_timeouts) as lock_timeouts,"+
            "sum(lock_escals) as lock_escals,"+
            "sum(deadlocks) as deadlocks,"+
            "sum(thresh_violations) as thresh_vio,"+
            "sum(total_sorts) as total_sorts,"+
            "sum(sort_overflows) as sort_ofl,"+
            "null as total_hash_grpbys,"+
            "null as hash_grpby_ofl "+
        "from table(mon_get_service_subclass(null, null, xxx)) "+
        "group by service_superclass_name, service_subclass_name";
    
    
    public static final String throughputServiceClass_10_5 =
        "select "+
            "service_superclass_name,"+
            "service_subclass_name,"+
            "sum(total_cpu_time) as total_cpu_time,"+
            "sum(act_completed_total) as act_completed_total,"+
            "sum(act_aborted_total) as act_aborted_total,"+
            "sum(act_rejected_total) as act_rejected_total,"+
            "sum(app_rqsts_completed_total) as app_rqsts_completed_total,"+
            "sum(total_app_rqst_time) as total_app_rqst_time,"+
            "sum(wlm_queue_assignments_total) as act_queued_total,"+
            "sum(rows_read) as rows_read,"+
            "sum(rows_modified) as rows_modified,"+
            "sum(rows_returned) as rows_returned,"+
            "sum(pool_data_l_reads) + sum(pool_index_l_reads) + sum(pool_xda_l_reads) + sum(pool_col_l_reads) + "+
            "sum(pool_temp_data_l_reads) + sum(pool_temp_index_l_reads) + sum(pool_temp_xda_l_reads) + "+
            "sum(pool_temp_col_l_reads) "+
            "as logical_reads,"+
            "sum(direct_reads) as direct_reads,"+
            "sum(direct_writes) as direct_writes,"+
            "sum(lock_waits) as lock_waits,"+
            "sum(lock_timeouts) as lock_timeouts,"+
            "sum(lock_escals) as lock_escals,"+
            "sum(deadlocks) as deadlocks,"+
            "sum(thresh_violations) as thresh_vio,"+
            "sum(total_sorts) as total_sorts,"+
            "sum(sort_overflows) as sort_ofl,"+
            "sum(total_hash_grpbys) as total_hash_grpbys,"+
            "sum(hash_grpby_overflows) as hash_grpby_ofl "+
        "from table(mon_get_service_subclass(null, null, xxx)) "+
        "group by service_superclass_name, service_subclass_name";

    public static final GridColDesc[] throughputServiceClassGCD
    = { new GridColDesc(  "Service",      "Superclass Name",      "throughputServiceClass",
                                             GridColFmt.LJ_TEXT,   "Service",      "Superclass Name",        "odThroughputServiceClass",
                                             GridColFmt.LJ_TEXT,      26,  "SERVICE_SUPERCLASS_NAME",  HI),
        new GridColDesc(  "Service",      "Subclass Name",      "throughputServiceClass",
                                             GridColFmt.LJ_TEXT,   "Service",      "Subclass Name",        "odThroughputServiceClass",
                                             GridColFmt.LJ_TEXT,      18,  "SERVICE_SUBCLASS_NAME",  HI),
        new GridColDesc(  "",             "CPU time",  "throughputServiceClass",
                                             GridColFmt.PERCENT_US,  "CPU",    "time(US)",              "odThroughputServiceClass",
                                             GridColFmt.LONG,         12,  "TOTAL_CPU_TIME",         MD),
        new GridColDesc(  "Activities",   "completed/m",      "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Activities",  "completed",             "odThroughputServiceClass",
                                             GridColFmt.LONG,         11,  "ACT_COMPLETED_TOTAL",    MD),
        new GridColDesc(  "Activities",   "aborted/m",        "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Activities",  "aborted",               "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "ACT_ABORTED_TOTAL",      LO),
        new GridColDesc(  "Activities",   "rejected/m",       "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Activities",  "rejected",              "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "ACT_REJECTED_TOTAL",     LO),
        new GridColDesc(  "App rqsts",    "completed/m",      "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "App rqsts",   "completed",             "odThroughputServiceClass",
                                             GridColFmt.LONG,         11,  "APP_RQSTS_COMPLETED_TOTAL", MD),
        new GridColDesc(  "Avg app rqst", "time (ms)",        "throughputServiceClass",
                                             GridColFmt.CUSTOM_RJ, "Avg app rqst",    "time (ms)",             "odThroughputServiceClass",
                                             GridColFmt.CUSTOM_RJ,    10,  "AVG_APP_RQST_TIME",      MD),
        new GridColDesc(  "Activities",   "queued/m",         "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Activities",  "queued",                "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "ACT_QUEUED_TOTAL",       MD),
        new GridColDesc(  "Rows",         "read/m",           "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Rows",        "read",                  "odThroughputServiceClass",
                                             GridColFmt.LONG,         12,  "ROWS_READ",              MD),
        new GridColDesc(  "Rows",         "modified/m",       "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Rows",        "modified",              "odThroughputServiceClass",
                                             GridColFmt.LONG,         11,  "ROWS_MODIFIED",          MD),
        new GridColDesc(  "Rows",         "returned/m",       "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Rows",        "returned",              "odThroughputServiceClass",
                                             GridColFmt.LONG,         12,  "ROWS_RETURNED",          MD),
        new GridColDesc(  "Logical",      "reads/m",          "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Logical",     "reads",                 "odThroughputServiceClass",
                                             GridColFmt.LONG,         11,  "LOGICAL_READS",          MD),
        new GridColDesc(  "Direct",       "reads/m",          "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Direct",      "reads",                 "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "DIRECT_READS",           LO),
        new GridColDesc(  "Direct",       "writes/m",          "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Direct",      "writes",              "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "DIRECT_WRITES",          LO),
        new GridColDesc(  "Lock",         "waits/m",          "throughputServiceClass",
                                            GridColFmt.PER_MIN_LABEL, "Lock",        "waits",               "odThroughputServiceClass",
                                             GridColFmt.LONG,         11,  "LOCK_WAITS",             MD),
        new GridColDesc(  "Lock",         "timeout/m",        "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Lock",        "timeout",             "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "LOCK_TIMEOUTS",          MD),
        new GridColDesc(  "Lock",         "escal/m",          "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Lock",        "escal",               "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "LOCK_ESCALS",            MD),
        new GridColDesc(  "",             "Deadlock/m",       "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "",           "Deadlock",             "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "DEADLOCKS",              MD),
        new GridColDesc(  "Threshold",    "violation/m",      "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Threshold",    "violation",             "odThroughputServiceClass",
                                             GridColFmt.LONG,         11,  "THRESH_VIO",             MD),
        new GridColDesc(  "",             "Sort/m",           "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "",             "Sort",                   "odThroughputServiceClass",
                                             GridColFmt.LONG,         11,  "TOTAL_SORTS",            MD),
        new GridColDesc(  "Sort",         "overflow/m",       "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Sort",         "overflow",               "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "SORT_OFL",               MD),
        new GridColDesc(  "Hash group",   "by op/m",       "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Hash group",         "by op",               "odThroughputServiceClass",
                                             GridColFmt.LONG,         10,  "TOTAL_HASH_GRPBYS",               MD),
        new GridColDesc(  "Hash group",   "by overflow/m",       "throughputServiceClass",
                                             GridColFmt.PER_MIN_LABEL, "Hash group",         "by overflow",               "odThroughputServiceClass",
                                             GridColFmt.LONG,         13,  "HASH_GRPBY_OFL",               MD)
    };

    public static final ColRole[] odUtilAllColRole
    = { RAW,     RAW,     RAW,      RAW,  RAW,      RAW,    RAW,      RAW,
        RAW,     RAW,     RAW,      RAW,  RAW,      RAW,    RAW,      RAW,
        RAW,     RAW,     RAW,      RAW,  RAW,      RAW,    RAW,      RAW,
        RAW,     RAW,     RAW,      RAW   };
    
    // Running utilities from snaputil/snaputil_progress, plus table reorgs from snap_get_tab_reorg
    public static final String odUtilAllSql =
        " select u.dbpartitionnum , u.utility_id , u.utility_type , u.utility_start_time , "+
                "p.progress_start_time , u.utility_description as utility_description , "+
                "null as reorg_end , u.utility_state , u.utility_invoker_type , "+
                "null as tabschema , null as tabname , null as data_partition_id , "+
                "null as indschema , null as indname , null as reorg_type , "+
                "u.utility_priority , null as reorg_phase , "+
                "case when progress_total_units > 0 then (progress_completed_units * 100.0) / progress_total_units "+
                "else null end as estimated_percent_complete , "+
                "p.progress_completed_units , null as reorg_rowscompressed , "+
                "null as reorg_rowsrejected , null as reorg_completion , "+
                "p.progress_total_units , p.progress_description as progress_description , "+
                "p.progress_work_metric , p.progress_seq_num , "+
                "u.progress_list_attr , u.progress_list_cur_seq_num "+
        "from sysibmadm.snaputil u "+
        "left outer join sysibmadm.snaputil_progress p "+
          "on u.utility_id = p.utility_id and u.dbpartitionnum = p.dbpartitionnum "+
        "where u.utility_dbname = current server "+
        "union all select r.dbpartitionnum , null as utility_id , 'REORG' as utility_type , "+
                "r.reorg_start as utility_start_time , r.reorg_phase_start as progress_start_time , "+
                "null as utility_description , r.reorg_end , r.reorg_status as utility_state , "+
                "null as utility_invoker_type , r.tabschema as tabschema , r.tabname as tabname , "+
                "r.data_partition_id , i.indschema as indschema , i.indname as indname , r.reorg_type , "+
                "null as utility_priority , r.reorg_phase , "+
                "case when r.reorg_max_counter > 0 then 100.0 * float(r.reorg_current_counter) / "+
                                                       "float(r.reorg_max_counter) "+
                "when r.reorg_status = 'COMPLETED' then float(100) else float(0) end "+
                "as estimated_percent_complete , "+
                "null as progress_completed_units , r.reorg_rowscompressed , r.reorg_rowsrejected , "+
                "case when r.reorg_end is null then null else r.reorg_completion end as reorg_completion , "+
                "null as progress_total_units , null as progress_description , "+
                "null as progress_work_metric , null as progress_seq_num , "+
                "null as progress_list_attr , null as progress_list_cur_seq_num "+
        "from table(snap_get_tab_reorg(current_server,xxx)) r "+
        "left outer join syscat.indexes i "+
        "on i.tabschema=r.tabschema and i.tabname=r.tabname and i.iid=r.reorg_index_id";
    
    public static final GridColDesc[] odUtilAllGCD =
    { new GridColDesc( "",         "Member",       GridColFmt.INT,         3,  "odUtilAll", "DBPARTITIONNUM",          HI),
      new GridColDesc( "Utility",  "Id",           GridColFmt.INT,        12,  "odUtilAll", "UTILITY_ID",              LO),
      new GridColDesc( "Utility",  "Type",         GridColFmt.LJ_TEXT,    12,  "odUtilAll", "UTILITY_TYPE",            HI),
      new GridColDesc( "Utility",  "Start_time",   GridColFmt.TS2DATETIME,19,  "odUtilAll", "UTILITY_START_TIME",      HI),
      new GridColDesc( "Progress", "Start_time",   GridColFmt.TS2DATETIME,19,  "odUtilAll", "PROGRESS_START_TIME",     MD),
      new GridColDesc( "Utility",  "Description",  GridColFmt.LJ_TEXT,        "odUtilAll", "UTILITY_DESCRIPTION",      MD),
      new GridColDesc( "Reorg",    "End",          GridColFmt.TS2DATETIME,19,  "odUtilAll", "REORG_END",                MD),
      new GridColDesc( "Utility",  "State",        GridColFmt.LJ_TEXT,        "odUtilAll", "UTILITY_STATE",            MD),
      new GridColDesc( "Invoke",   "Type",         GridColFmt.LJ_TEXT,        "odUtilAll", "UTILITY_INVOKER_TYPE",     LO),
      new GridColDesc( "Table",    "Schema",       GridColFmt.LJ_TEXT,        "odUtilAll", "TABSCHEMA",                HI),
      new GridColDesc( "Table",    "Name",         GridColFmt.LJ_TEXT,        "odUtilAll", "TABNAME",                  HI),
      new GridColDesc( "Partition","ID",           GridColFmt.INT,        8,  "odUtilAll", "DATA_PARTITION_ID",        LO),
      new GridColDesc( "Index",    "Schema",       GridColFmt.LJ_TEXT,        "odUtilAll", "INDSCHEMA",                MD),
      new GridColDesc( "Index",    "Name",         GridColFmt.LJ_TEXT,        "odUtilAll", "INDNAME",                  MD),
      new GridColDesc( "Reorg",    "Type",         GridColFmt.LJ_TEXT,        "odUtilAll", "REORG_TYPE",               MD),
      new GridColDesc( "Utility",  "Priority",     GridColFmt.INT,        8,  "odUtilAll", "UTILITY_PRIORITY",         MD),
      new GridColDesc( "Reorg",    "Phase",        GridColFmt.LJ_TEXT,        "odUtilAll", "REORG_PHASE",              HI),
      new GridColDesc( "Percent",  "Complete",     GridColFmt.DOUBLE,     7,  "odUtilAll", "ESTIMATED_PERCENT_COMPLETE",HI),
      new GridColDesc( "Progress", "Complete Unit",GridColFmt.LONG,       12,  "odUtilAll", "PROGRESS_COMPLETED_UNITS", LO),
      new GridColDesc( "Reorg Rows","Compressed",  GridColFmt.LONG,       12,  "odUtilAll", "REORG_ROWSCOMPRESSED",    MD),
      new GridColDesc( "Reorg Rows","Rejected",    GridColFmt.LONG,       12,  "odUtilAll", "REORG_ROWSREJECTED",      MD),
      new GridColDesc( "Reorg",    "Completion",   GridColFmt.LJ_TEXT,        "odUtilAll", "REORG_COMPLETION",         MD),
      new GridColDesc( "Progress", "Total units",  GridColFmt.LONG,       12,  "odUtilAll", "PROGRESS_TOTAL_UNITS",    LO),
      new GridColDesc( "Progress", "Description",GridColFmt.LJ_TEXT,        "odUtilAll", "PROGRESS_DESCRIPTION",      MD),
      new GridColDesc( "Progress", "Work Metric",   GridColFmt.LJ_TEXT,        "odUtilAll", "PROGRESS_WORK_METRIC",      LO),
      new GridColDesc( "Progress", "Seq num",      GridColFmt.INT,        8,  "odUtilAll", "PROGRESS_SEQ_NUM",         MD),
      new GridColDesc( "Progress", "List Attr",      GridColFmt.LJ_TEXT,        "odUtilAll", "PROGRESS_LIST_ATTR",         MD),
      new GridColDesc( "Progress List", "Cur Seq Num",      GridColFmt.INT,        8,  "odUtilAll", "PROGRESS_LIST_CUR_SEQ_NUM",         MD)
    };
    
    public static final String OD_UTIL_REORG = "odUtilReorg";
    
    public static final ColRole[] odUtilReorgColRole
    = { RAW,     RAW,     RAW,      RAW,  RAW,      RAW,    RAW,      RAW,
        RAW,     RAW,     RAW,      RAW,  RAW,      RAW,    RAW,      RAW  };

    /*
     * For each grid this class holds the SQL text, a ColRole per result column and the GridColDesc
     * entries. These pieces are tied together only by query-id and column-name strings, not by
     * reference, so a change to one has to be repeated by hand in the others.
     */
    /*
     * Short aliases keep each role array on one readable line.
     */
    /*
     * Priority aliases for the last GridColDesc argument. Only the leading identifying columns get
     * HI (member and start of a reorg, and the element name), and Milliseconds gets LO.
     */
    /**
     * Reports table and index reorganizations, one row per row of snap_get_tab_reorg. Percent
     * complete divides only when reorg_max_counter is positive, so a zero counter never reaches
     * the division. In that case a COMPLETED status yields 100 and anything else yields 0. float()
     * makes every branch a double, matching the DOUBLE format of the Pct Complete column; 250 of
     * 1000 gives 25.0. reorg_completion is returned only once reorg_end is set and is null while
     * the reorg is still running. The left outer join keeps reorgs whose reorg_index_id matches no
     * index, with INDSCHEMA and INDNAME null. Unquoted names and aliases come back upper-cased and
     * must keep matching the column names in odUtilReorgGCD, which reads them under query-id
     * "odUtilReorg". Each fragment starts with a space so adjacent pieces never fuse into one
     * token.
     */
    public static final String           odUtilReorgSql         = " select r.dbpartitionnum" +
                                                                         " , r.reorg_start" +
                                                                         " , r.reorg_phase_start" +
                                                                         " , r.reorg_end" +
                                                                         " , r.tabschema as tabschema" +
                                                                         " , r.tabname as tabname" +
                                                                         " , r.data_partition_id" +
                                                                         " , i.indschema as indschema" +
                                                                         " , i.indname as indname" +
                                                                         " , r.reorg_type" +
                                                                         " , r.reorg_phase" +
                                                                         " , case when r.reorg_max_counter > 0 then 100.0 * float(r.reorg_current_counter) / float(r.reorg_max_counter)" +
                                                                         " when r.reorg_status = 'COMPLETED' then float(100)" +
                                                                         " else float(0)" +
                                                                         " end as estimated_percent_complete" +
                                                                         " , r.reorg_rowscompressed" +
                                                                         " , r.reorg_rowsrejected" +
                                                                         " , r.reorg_status" +
                                                                         " , case when r.reorg_end is null then null" +
                                                                         " else r.reorg_completion" +
                                                                         " end as reorg_completion" +
                                                                    " from table(snap_get_tab_reorg(current_server,xxx)) r" +
                                                               " left outer join syscat.indexes i on i.tabschema=r.tabschema" +
                                                                                             " and i.tabname=r.tabname" +
                                                                                             " and i.iid=r.reorg_index_id";

    /*
     * Grid Column Descriptions
     */
    public static final GridColDesc[]    odUtilReorgGCD         = new GridColDesc[] {

        //          top-level hdr                             top-level grid fmt     width       query-id                column name              grid column priority        
        new GridColDesc("",             "Member",             GridColFmt.INT,                        3,      "odUtilReorg",      "DBPARTITIONNUM"                  , HI        ),
        new GridColDesc("",             "Start",              GridColFmt.TS2DATETIME,               19,      "odUtilReorg",      "REORG_START"                     , HI        ),
        new GridColDesc("Phase",        "Start",              GridColFmt.TS2DATETIME,               19,      "odUtilReorg",      "REORG_PHASE_START"               , MD        ),
        new GridColDesc("",             "End",                GridColFmt.TS2DATETIME,               19,      "odUtilReorg",      "REORG_END"                       , MD        ),
        new GridColDesc("Table",        "Schema",             GridColFmt.LJ_TEXT,                             "odUtilReorg",      "TABSCHEMA"                       , MD        ),
        new GridColDesc("",             "Table Name",         GridColFmt.LJ_TEXT,                             "odUtilReorg",      "TABNAME"                         , MD        ),
        new GridColDesc("",             "DataPartId",         GridColFmt.INT,                                 "odUtilReorg",      "DATA_PARTITION_ID"               , MD        ),
        new GridColDesc("Index",        "Schema",             GridColFmt.LJ_TEXT,                             "odUtilReorg",      "INDSCHEMA"                       , MD        ),
        new GridColDesc("Index",        "Name",               GridColFmt.LJ_TEXT,                             "odUtilReorg",      "INDNAME"                         , MD        ),
        new GridColDesc("",             "Type",               GridColFmt.LJ_TEXT,                             "odUtilReorg",      "REORG_TYPE"                      , MD        ),
        new GridColDesc("",             "Phase",              GridColFmt.LJ_TEXT,                             "odUtilReorg",      "REORG_PHASE"                     , MD        ),
        new GridColDesc("Pct",          "Complete",           GridColFmt.DOUBLE,                     7,       "odUtilReorg",      "ESTIMATED_PERCENT_COMPLETE"      , MD        ),
        new GridColDesc("Rows",         "Compressed",         GridColFmt.LONG,                               "odUtilReorg",      "REORG_ROWSCOMPRESSED"            , MD        ),
        new GridColDesc("Rows",         "Rejected",           GridColFmt.LONG,                               "odUtilReorg",      "REORG_ROWSREJECTED"              , MD        ),
        new GridColDesc("",             "Status",             GridColFmt.LJ_TEXT,                             "odUtilReorg",      "REORG_STATUS"                    , MD        ),
        new GridColDesc("",             "Completion",         GridColFmt.LJ_TEXT,                             "odUtilReorg",      "REORG_COMPLETION"                , MD        )
    };

    /**
     * Query id for the sub level of the time-spent grid. tsSystemGCD repeats it as the literal
     * "odtsSystem", so renaming it means changing both places.
     */
    public static final String           od_ts_system_qryid   = "odtsSystem";
    
    /**
     * One role per column of the final select in tsSystemGrid_10_1, in order. The row_number id is
     * ROW_ID, and mon_element, the four level markers, Milliseconds and denom_for_percent are all
     * RAW. Adding or moving a column in the query shifts every role after it.
     */
    public static final ColRole[]        odtsSystemColRole    = new ColRole[] {
        ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW
    };

    /**
     * Query id for the top level of the time-spent grid, repeated as the literal "deltatsSystem"
     * in every tsSystemGCD entry.
     */
    public static final String           delta_ts_system_qryid = "deltatsSystem";
    /**
     * One role per result column of tsSystemGrid_10_1 for the "deltatsSystem" query. It has the
     * same eight positions as odtsSystemColRole, but Milliseconds and denom_for_percent are DELTA,
     * matching the "(delta)" headers of the top-level grid. The element name and the level markers
     * stay RAW because each row's values there are constants in the query. Length and order must
     * track the select list, so adding or moving a column in the query means changing this array
     * too.
     */
    public static final ColRole[]        delta_ts_ColRole     = new ColRole[] {
        ROW_ID, RAW, RAW, RAW, RAW, RAW, DELTA, DELTA
    };

    /**
     * Two-level descriptions for the time-spent grid. Each entry gives the top-level header lines,
     * query "deltatsSystem" and format, then the sub-level header lines, query "odtsSystem" and
     * format, then width, column name and priority. Milliseconds is DOUBLE at the top level and
     * LONG at the sub level. The width of 50 for MON_ELEMENT covers the longest labels in the
     * query, such as "Total connection or switch user processing time" at 47 characters, so a
     * longer label needs a wider column. Column names are the upper-cased aliases from
     * tsSystemGrid_10_1. ID and DENOM_FOR_PERCENT are in the result but have no entry here.
     */
    public static final GridColDesc[]    tsSystemGCD          = new GridColDesc[] {
        //          top-level hdr                     top-level query-id, top-level grid fmt, sub-level hdr, sub-level query-id, sub-level output fmt, width, column name, grid column priority
        new GridColDesc("Time Spent",   "Element",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Time Spent",        "Element",      "odtsSystem",   GridColFmt.CUSTOM_LJ,          50    , "MON_ELEMENT"   , HI                                  ),
        new GridColDesc("Level1",       "(delta)",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Level1",            "",             "odtsSystem",   GridColFmt.CUSTOM_RJ,          7    , "LEVEL1"        , MD                                  ),
        new GridColDesc("Level2",       "(delta)",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Level2",            "",             "odtsSystem",   GridColFmt.CUSTOM_RJ,          7    , "LEVEL2"        , MD                                  ),
        new GridColDesc("Level3",       "(delta)",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Level3",            "",             "odtsSystem",   GridColFmt.CUSTOM_RJ,          7    , "LEVEL3"        , MD                                  ),
        new GridColDesc("Level4",       "(delta)",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Level4",            "",             "odtsSystem",   GridColFmt.CUSTOM_RJ,          7    , "LEVEL4"        , MD                                  ),
        new GridColDesc("Milliseconds", "(delta)     ",   "deltatsSystem", GridColFmt.DOUBLE,      "Milliseconds",      "",             "odtsSystem",   GridColFmt.LONG,               12   , "MILLISECONDS"  , LO                                  )
    };

    public static final String           tsSystemGrid_10_1    = " with                                                                                                                                                 " +
                                                                "tot_time_tab(c1,c2) as (                                                                                                                              " +
                                                                "values  (                                                                                                                                             " +
                                                                "(select  sum(client_idle_wait_time )  from table(mon_get_service_subclass(null,null,xxx)) ),                                                         " +
                                                                "(select  sum(total_rqst_time)         from table(mon_get_service_subclass(null,null,xxx)) )                                                        " +
                                                                ")                                                                                                                                                 " +
                                                                "),                                                                                                                                                  " +
                                                                "denom_tab(denom) as (                                                                                                                                 " +
                                                                "values (                                                                                                                                              " +
                                                                "select c1+c2 from tot_time_tab                                                                                                                    " +
                                                                ")                                                                                                                                                 " +
                                                                "),                                                                                                                                                  " +
                                                                "finalResult(mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent) as  (                                                       " +
                                                                "values                                                                                                                                                " +
                                                                "('Client idle wait time',  1, null, null, null,  (select sum(client_idle_wait_time) from table(mon_get_service_subclass(null,null,xxx))),              " +
                                                                "(select denom from denom_tab)),                                                                                                                   " +
                                                                "('Total request time',  1, null, null, null,  (select sum(total_rqst_time) from table(mon_get_service_subclass(null,null,xxx))),                       " +
                                                                "(select denom from denom_tab)),                                                                                                                   " +
                                                                "('Total wait time',  null, 1, null, null,  (select sum(total_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                   " +
                                                                "('Agent wait time',  null, null, 1, null,  (select sum(agent_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                   " +
                                                                "('Workload manager total queue time',  null, null, 1, null,  (select sum(wlm_queue_time_total) from table(mon_get_service_subclass(null,null,xxx))),        " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Time waited on locks',  null, null, 1, null,  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                           " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Lock wait time global',  null, null, null, 1,  (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))),                   " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Others',  null, null, null, 1,  (  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                        " +
                                                                "(select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))) ),                             " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Log buffer wait time',  null, null, 1, null,  (select sum(log_buffer_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Log disk wait time',  null, null, 1, null,  (select sum(log_disk_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                         " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('TCP/IP received wait time',  null, null, 1, null,  (select sum(tcpip_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('TCP/IP send wait time',  null, null, 1, null,  (select sum(tcpip_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Interprocess communication received wait time',  null, null, 1, null,  (select sum(ipc_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),        " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Interprocess communication send wait time',  null, null, 1, null,  (select sum(ipc_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),            " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Audit subsystem wait time',  null, null, 1, null,  (select sum(audit_subsystem_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Audit file write wait time',  null, null, 1, null,  (select sum(audit_file_write_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Diagnostic log file write wait time',  null, null, 1, null,  (select sum(diaglog_write_wait_time ) from table(mon_get_service_subclass(null,null,xxx))),            " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total buffer pool physical read time', null, null, 1, null,  (select sum(pool_read_time) from table(mon_get_service_subclass(null,null,xxx))),                      " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total buffer pool physical write time', null, null, 1, null,  (select sum(pool_write_time) from table(mon_get_service_subclass(null,null,xxx))),                    " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Direct read time', null, null, 1, null,  (select sum(direct_read_time) from table(mon_get_service_subclass(null,null,xxx))),                                        " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Direct write time', null, null, 1, null,  (select sum(direct_write_time) from table(mon_get_service_subclass(null,null,xxx))),                                      " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Event monitor wait time', null, null, 1, null,  (select sum(evmon_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                                  " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total extended latch wait time', null, null, 1, null,  (select sum(total_extended_latch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),            " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Time waited for prefetch', null, null, 1, null,  (select sum(prefetch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                              " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Communication exit wait time', null, null, 1, null,  (select sum(comm_exit_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                         " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Time spent waiting to send data', null, null, 1, null,  (select sum(ida_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                       " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Time spent waiting to receive data', null, null, 1, null,  (select sum(ida_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('cluster caching facility wait time', null, null, 1, null,  (select sum(cf_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Reclaim wait time', null, null, 1, null,  (select sum(reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                                      " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Space map page reclaim wait time', null, null, 1, null,  (select sum(spacemappage_reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total compile processing time', null, 1, null, null,  (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),                    " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total synchronous RUNSTATS processing time', null, null, 1, null, (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))),               " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total statistics fabrication processing time', null, null, 1, null, (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))),         " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                                                                                                                                                                                                               " +
                                                                "('Others', null, null, 1, null,  ( (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                                      " +
                                                                "(select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                                " +
                                                                "(select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total implicit compile processing time', null, 1, null, null, (select sum(total_implicit_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),                " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total routine user code processing time', null, 1, null, null, (select sum(total_routine_user_code_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),             " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total section processing time', null, 1, null, null, (select sum(total_section_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                 " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total section sort processing time', null, null, 1, null, (select sum(total_section_sort_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                       " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Others', null, null, 1, null,  ( (select sum(total_section_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                                      " +
                                                                "(select sum(total_section_sort_proc_time) FRom table(mon_get_service_subclass(null,null,xxx))) ),                                               " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total commits processing time', null, 1, null, null, (select sum(total_commit_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                  " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total rollback processing time', null, 1, null, null, (select sum(total_rollback_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                               " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total runtime statistics processing time', null, 1, null, null, (select sum(total_runstats_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                     " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total reorganization processing time', null, 1, null, null, (select sum(total_reorg_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                            " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total load processing time', null, 1, null, null, (select sum(total_load_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                       " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total connection or switch user processing time', null, 1, null, null, (select sum(total_connect_request_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),        " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                                        " +
                                                                "('Total connection authentication processing time', null, null, 1, null, (select sum(total_connect_authentication_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),         " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                                        " +
                                                                "('Others', null, null, 1, null,  ( (select sum(total_connect_request_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                                       " +
                                                                "(select sum(total_connect_authentication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                              " +
                                                                "(select c2 from tot_time_tab))                                                                                                                                                     " +
                                                                ")  select integer(row_number() over()) as id, mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent from finalResult";
	
    
    
	/*
	 * This class contains runtime monitoring queries.
	 */
	/**
	 * Runtime monitoring query for the system grid. It returns one row per time element, arranged
	 * as a tree four levels deep, together with the denominator each row's share should be taken
	 * against.
	 */
	public static final String tsSystemGrid_10_5_3=
		

			"with   tot_time_tab(c1,c2) as (    values  (                                                                                            (select  sum(client_idle_wait_time )  from table(mon_get_service_subclass(null,null,xxx)) ),        (select  sum(total_rqst_time)         from table(mon_get_service_subclass(null,null,xxx)) )       )                                                                                                ),                                                                                                 denom_tab(denom) as (                                                                                values (                                                                                             select c1+c2 from tot_time_tab                                                                   )                                                                                                ),                                                                                                finalResult(mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent) as  (   \t    values                                                                                                                                           " +
			"\t      ('Client idle wait time',  1, null, null, null,  (select sum(client_idle_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       \t        (select denom from denom_tab)),                                                                                                              " +
			"\t      ('Total request time',  1, null, null, null,  (select sum(total_rqst_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        (select denom from denom_tab)),                                                                                                              " +
			"\t      ('Total wait time',  null, 1, null, null,  (select sum(total_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   \t        (select c2 from tot_time_tab)),                                                                                                              " +
			"\t      ('Agent wait time',  null, null, 1, null,  (select sum(agent_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   \t        (select c2 from tot_time_tab)),                                                                                                              " +
			"\t      ('Workload manager total queue time',  null, null, 1, null,  (select sum(wlm_queue_time_total) from table(mon_get_service_subclass(null,null,xxx))),   \t        (select c2 from tot_time_tab)),                                                                                                                     " +
			"\t      ('Time waited on locks',  null, null, 1, null,  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                      \t        (select c2 from tot_time_tab)),                                                                                                                     " +
			"\t      ('Lock wait time global',  null, null, null, 1,  (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))),              \t        (select c2 from tot_time_tab)),                                                                                                                     " +
			"\t      ('Others',  null, null, null, 1,  (  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))) -                                \t                                           (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))) ),                        \t        (select c2 from tot_time_tab)),                                                                                                                     " +
			"\t      ('Log buffer wait time',  null, null, 1, null,  (select sum(log_buffer_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        (select c2 from tot_time_tab)),                                                                                                                     " +
			"\t      ('Log disk wait time',  null, null, 1, null,  (select sum(log_disk_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    \t        (select c2 from tot_time_tab)),                                                                                                                     " +
			"\t      ('TCP/IP received wait time',  null, null, 1, null,  (select sum(tcpip_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),           \t        (select c2 from tot_time_tab)),                                                                                                                     " +
			"\t      ('TCP/IP send wait time',  null, null, 1, null,  (select sum(tcpip_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),               \t        (select c2 from tot_time_tab)), " +
			"\t      ('Interprocess communication received wait time',  null, null, 1, null,  (select sum(ipc_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),   \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Interprocess communication send wait time',  null, null, 1, null,  (select sum(ipc_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Audit subsystem wait time',  null, null, 1, null,  (select sum(audit_subsystem_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Audit file write wait time',  null, null, 1, null,  (select sum(audit_file_write_wait_time) from table(mon_get_service_subclass(null,null,xxx))),              \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Diagnostic log file write wait time',  null, null, 1, null,  (select sum(diaglog_write_wait_time ) from table(mon_get_service_subclass(null,null,xxx))),       \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Total buffer pool physical read time', null, null, 1, null,  (select sum(pool_read_time) from table(mon_get_service_subclass(null,null,xxx))),                 \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Total buffer pool physical write time', null, null, 1, null,  (select sum(pool_write_time) from table(mon_get_service_subclass(null,null,xxx))),               \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Direct read time', null, null, 1, null,  (select sum(direct_read_time) from table(mon_get_service_subclass(null,null,xxx))),                                   \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Direct write time', null, null, 1, null,  (select sum(direct_write_time) from table(mon_get_service_subclass(null,null,xxx))),                                 \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Event monitor wait time', null, null, 1, null,  (select sum(evmon_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                             \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Total extended latch wait time', null, null, 1, null,  (select sum(total_extended_latch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Time waited for prefetch', null, null, 1, null,  (select sum(prefetch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                         \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Communication exit wait time', null, null, 1, null,  (select sum(comm_exit_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Time spent waiting to send data', null, null, 1, null,  (select sum(ida_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                  \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Time spent waiting to receive data', null, null, 1, null,  (select sum(ida_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),               \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('cluster caching facility wait time', null, null, 1, null,  (select sum(cf_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Reclaim wait time', null, null, 1, null,  (select sum(reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                                 \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Space map page reclaim wait time', null, null, 1, null,  (select sum(spacemappage_reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),     \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Total compile processing time', null, 1, null, null,  (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),               \t        (select c2 from tot_time_tab)),                                                                                                                               " +
			"\t      ('Total synchronous RUNSTATS processing time', null, null, 1, null, (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))),       \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total statistics fabrication processing time', null, null, 1, null, (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))), \t        (select c2 from tot_time_tab)),                                                                                                                                                                                                                                                                                                                          " +
			"\t      ('Others', null, null, 1, null,  ( (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                             \t                                         (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                       \t                                         (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                  \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total implicit compile processing time', null, 1, null, null, (select sum(total_implicit_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),        \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total routine user code processing time', null, 1, null, null, (select sum(total_routine_user_code_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),     \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total section processing time', null, 1, null, null, (select sum(total_section_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                         \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total section sort processing time', null, null, 1, null, (select sum(total_section_sort_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),               \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total column-organized processing time', null, null, 1, null, (select sum(total_col_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                    \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Others', null, null, 1, null,  ( (select sum(total_section_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                             \t                                         (select sum(total_section_sort_proc_time) FRom table(mon_get_service_subclass(null,null,xxx))) -                                        \t                                         (select sum(total_col_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                                \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total commits processing time', null, 1, null, null, (select sum(total_commit_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                          \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total rollback processing time', null, 1, null, null, (select sum(total_rollback_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                       \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total runtime statistics processing time', null, 1, null, null, (select sum(total_runstats_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),             \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total reorganization processing time', null, 1, null, null, (select sum(total_reorg_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                    \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total load processing time', null, 1, null, null, (select sum(total_load_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                               \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total non-wait time for online backups', null, 1, null, null, null,                 \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total non-wait time creating / re-creating indexes', null, 1, null, null,                                                                           null,                                                                          \t        (select c2 from tot_time_tab)),                                                                                                                                         " +
			"\t      ('Total connection or switch user processing time', null, 1, null, null, (select sum(total_connect_request_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),\t        (select c2 from tot_time_tab)),                                                                                                                                                  " +
			"\t      ('Total connection authentication processing time', null, null, 1, null, (select sum(total_connect_authentication_proc_time ) from table(mon_get_service_subclass(null,null,xxx))), \t        (select c2 from tot_time_tab)),                                                                                                                                                  " +
			"\t      ('Others', null, null, 1, null,  ( (select sum(total_connect_request_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                              \t                                         (select sum(total_connect_authentication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                      \t        (select c2 from tot_time_tab))                                                                                                                                                   " +
			"\t  )" +
			"\tselect integer(row_number() over()) as id, mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent from finalResult " 
			
			;
	
	/*
	 * Concatenation adds no line breaks, so the SQL is one long line and each fragment relies on its
	 * padding spaces or leading tab to keep it apart from the next. Keep a space or tab at every join,
	 * or tokens such as a closing parenthesis and the next keyword will run together.
	 */
	// query strings
	// 10.5.4 version
	// START: RTMON SYSTEM GRID
	public final static String tsSystemGrid_10_5_4 =
				////////////
				// Query1 = retrieve the two grand totals  (client idle wait and total request)
				"with   tot_time_tab(c1,c2) as (    values  (                                                                                            (select  sum(client_idle_wait_time )  from table(mon_get_service_subclass(null,null,xxx)) ),"+ 
				"        (select  sum(total_rqst_time)         from table(mon_get_service_subclass(null,null,xxx)) )"+
				"       )                                                                                                ),"+
				"                                                                                                 denom_tab(denom) as ("+
				"                                                                                values ("+
				"                                                                                             select c1+c2 from tot_time_tab"+ 
				"                                                                   )"+
				"                                                                                                ),"+
				"                                                                                                finalResult(mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent) as  (   "+
                ////////////
                // level 1 - grand totals
				"\t    values                                                                                                                                           "+
				"\t      ('Client idle wait time',  1, null, null, null,  (select sum(client_idle_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select denom from denom_tab)),                                                                                                              "+
				"\t      ('Total request time',  1, null, null, null,  (select sum(total_rqst_time) from table(mon_get_service_subclass(null,null,xxx))),                "+  
				"\t        (select denom from denom_tab)),                                                                                                              "+
				////////////
				// level 2 - major classes
				// 1. wait time = c2
				"\t      ('Total wait time',  null, 1, null, null,  (select sum(total_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                              "+
				////////////
				// level 3 - minor classes under total wait time
				"\t      ('Agent wait time',  null, null, 1, null,  (select sum(agent_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                              "+
				"\t      ('Workload manager total queue time',  null, null, 1, null,  (select sum(wlm_queue_time_total) from table(mon_get_service_subclass(null,null,xxx))),   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('Time waited on locks',  null, null, 1, null,  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                      "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				////////////
				// level 4 - breakdown of time waited on locks
				"\t      ('Lock wait time global',  null, null, null, 1,  (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))),              "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('Others',  null, null, null, 1,  (  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))) -                                "+
				"\t                                           (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))) ),                        "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('Log buffer wait time',  null, null, 1, null,  (select sum(log_buffer_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('Log disk wait time',  null, null, 1, null,  (select sum(log_disk_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('TCP/IP received wait time',  null, null, 1, null,  (select sum(tcpip_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),           "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('TCP/IP send wait time',  null, null, 1, null,  (select sum(tcpip_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)), "+
				"\t      ('Interprocess communication received wait time',  null, null, 1, null,  (select sum(ipc_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Interprocess communication send wait time',  null, null, 1, null,  (select sum(ipc_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Audit subsystem wait time',  null, null, 1, null,  (select sum(audit_subsystem_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Audit file write wait time',  null, null, 1, null,  (select sum(audit_file_write_wait_time) from table(mon_get_service_subclass(null,null,xxx))),              "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Diagnostic log file write wait time',  null, null, 1, null,  (select sum(diaglog_write_wait_time ) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Total buffer pool physical read time', null, null, 1, null,  (select sum(pool_read_time) from table(mon_get_service_subclass(null,null,xxx))),                 "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Total buffer pool physical write time', null, null, 1, null,  (select sum(pool_write_time) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Direct read time', null, null, 1, null,  (select sum(direct_read_time) from table(mon_get_service_subclass(null,null,xxx))),                                   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Direct write time', null, null, 1, null,  (select sum(direct_write_time) from table(mon_get_service_subclass(null,null,xxx))),                                 "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Event monitor wait time', null, null, 1, null,  (select sum(evmon_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                             "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Total extended latch wait time', null, null, 1, null,  (select sum(total_extended_latch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Time waited for prefetch', null, null, 1, null,  (select sum(prefetch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                         "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Communication exit wait time', null, null, 1, null,  (select sum(comm_exit_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Time spent waiting to send data', null, null, 1, null,  (select sum(ida_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                  "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Time spent waiting to receive data', null, null, 1, null,  (select sum(ida_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('cluster caching facility wait time', null, null, 1, null,  (select sum(cf_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Reclaim wait time', null, null, 1, null,  (select sum(reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                                 "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Space map page reclaim wait time', null, null, 1, null,  (select sum(spacemappage_reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),     "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				////////////
				// level 2 - major classes
				// 2. compile processing time = c2
				"\t      ('Total compile processing time', null, 1, null, null,  (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				////////////
				// level 3 - minor classes under total compile process time grand total
				"\t      ('Total synchronous RUNSTATS processing time', null, null, 1, null, (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				"\t      ('Total statistics fabrication processing time', null, null, 1, null, (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))), "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                                                                                                                                                                                                          "+ 
				"\t      ('Others', null, null, 1, null,  ( (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                             "+
				"\t                                         (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                       "+
				"\t                                         (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                  "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
				// 3. Total implicit compile processing time = c2
				"\t      ('Total implicit compile processing time', null, 1, null, null, (select sum(total_implicit_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),        "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
				// 4. Total routine user code processing time = c2
				"\t      ('Total routine user code processing time', null, 1, null, null, (select sum(total_routine_user_code_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),     "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 5. Total section processing time = c2
				"\t      ('Total section processing time', null, 1, null, null, (select sum(total_section_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                         "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 3 - minor classes under total section processing time
				"\t      ('Total section sort processing time', null, null, 1, null, (select sum(total_section_sort_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				"\t      ('Total column-organized processing time', null, null, 1, null, (select sum(total_col_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                    "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				"\t      ('Others', null, null, 1, null,  ( (select sum(total_section_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                             "+
				"\t                                         (select sum(total_section_sort_proc_time) FRom table(mon_get_service_subclass(null,null,xxx))) -                                        "+
				"\t                                         (select sum(total_col_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                                "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
				// 6. Total commit processing time = c2
				"\t      ('Total commits processing time', null, 1, null, null, (select sum(total_commit_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                          "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
				// 7. Total rollback processing time = c2
				"\t      ('Total rollback processing time', null, 1, null, null, (select sum(total_rollback_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 8. Total runtime statistics processing time = c2
				"\t      ('Total runtime statistics processing time', null, 1, null, null, (select sum(total_runstats_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),             "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 9. Total reorganization processing time = c2
				"\t      ('Total reorganization processing time', null, 1, null, null, (select sum(total_reorg_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                    "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 10. Total load processing time = c2
				"\t      ('Total load processing time', null, 1, null, null, (select sum(total_load_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 11. Total non-wait time for online backups = c2
				"\t      ('Total non-wait time for online backups', null, 1, null, null, (select sum(total_backup_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                 "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 12. Total non-wait time creating / re-creating indexes = c2
				"\t      ('Total non-wait time creating / re-creating indexes', null, 1, null, null,                                                                           "+
				"(select sum(total_index_build_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                                                          "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 13. Total connection or switch user processing time = c2
				"\t      ('Total connection or switch user processing time', null, 1, null, null, (select sum(total_connect_request_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),"+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                                  "+
				////////////
				// level 3 - minor classes under total connection or switch user processing time
				"\t      ('Total connection authentication processing time', null, null, 1, null, (select sum(total_connect_authentication_proc_time ) from table(mon_get_service_subclass(null,null,xxx))), "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                                  "+
				"\t      ('Others', null, null, 1, null,  ( (select sum(total_connect_request_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                              "+
				"\t                                         (select sum(total_connect_authentication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                      "+
				"\t        (select c2 from tot_time_tab))                                                                                                                                                   "+
		        "\t  )"+
				"\tselect integer(row_number() over()) as id, mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent from finalResult "
                ;
	// END: RTMON SYSTEM GRID

    /*
     * Holds fixed SQL text and the column-role arrays that go with it. There is no instance state;
     * every member is a static final constant.
     */
    /*
     * Short alias so the column-role arrays below stay readable; it is the same ColRole.RAW value.
     */
    /*
     * Short alias for ColRole.ROW_ID, used for the first entry of a column-role array.
     */
    /**
     * Builds a time breakdown from mon_get_service_subclass. Passing null for the first two
     * arguments sums every service class. Each later tuple repeats the same table-function call
     * with the same third argument, so a change to that argument has to be made in every call,
     * including those inside tot_time_tab.
     */
    static public final String tsSystemGrid_10_6 =
"with   tot_time_tab(c1,c2) as (    "
+ "values  (                                                                                            "
+ "(select  sum(client_idle_wait_time )  from table(mon_get_service_subclass(null,null,xxx)) ),        "
+ "(select  sum(total_rqst_time)         from table(mon_get_service_subclass(null,null,xxx)) )       )    "
+ "                                                                                            ),     "
+ "                                                                                             "
+ "denom_tab(denom) as (                                                                                "
+ "values (                                                                                             "
+ "select c1+c2 from tot_time_tab                                                                   )    "
+ "                                                                                            ),        "
+ "                                                                                            "
+ "finalResult(mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent) as  (   \t "
+ "   values                                                                                               "
+ "                                                                                                           "
+ "\t      ('Client idle wait time',  1, null, null, null,                                                   "
+ "  (select sum(client_idle_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       \t        "
+ "(select denom from denom_tab)),                                                                              "
+ "\t      ('Total request time',  1, null, null, null,                                                        "
+ " (select sum(total_rqst_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        "
+ "(select denom from denom_tab)),                                                                              "
+ "\t      ('Total wait time',  null, 1, null, null,                                                           "
+ " (select sum(total_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "\t      ('Agent wait time',  null, null, 1, null,                                                           "
+ " (select sum(agent_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "\t      ('Workload manager total queue time',  null, null, 1, null,                                        "
+ " (select sum(wlm_queue_time_total) from table(mon_get_service_subclass(null,null,xxx))),   \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "      \t      ('Time waited on locks',  null, null, 1, null,                                    "
+ "                                                           (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                      \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "      \t      ('Lock wait time global',  null, null, null, 1,                                           "
+ "                                                         (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))),              \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "      \t      ('Others',  null, null, null, 1,                                                             "
+ "                                                                        (  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))) -                                \t                                  "
+ "                                           (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))) ),                         \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "      \t      ('Log buffer wait time',  null, null, 1, null,                                             "
+ "                                                                       (select sum(log_buffer_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "      \t      ('Log disk wait time',  null, null, 1, null,                                                 "
+ "                                                                          (select sum(log_disk_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "      \t      ('TCP/IP received wait time',  null, null, 1, null,                                      "
+ "                                                                                     (select sum(tcpip_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),            \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "      \t      ('TCP/IP send wait time',  null, null, 1, null,                                             "
+ "                                                                                        (select sum(tcpip_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "\t      ('Interprocess communication received wait time',  null, null, 1, null,                              "
+ "                                                                             (select sum(ipc_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),    \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Interprocess communication send wait time',  null, null, 1, null,                               "
+ "                                                                             (select sum(ipc_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),        \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Audit subsystem wait time',  null, null, 1, null,                                               "
+ "                                                                              (select sum(audit_subsystem_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                 \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Audit file write wait time',  null, null, 1, null,                                                "
+ "                                                                              (select sum(audit_file_write_wait_time) from table(mon_get_service_subclass(null,null,xxx))),               \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Diagnostic log file write wait time',  null, null, 1, null,                                       "
+ "                                                                             (select sum(diaglog_write_wait_time ) from table(mon_get_service_subclass(null,null,xxx))),        \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total buffer pool physical read time', null, null, 1, null,                                      "
+ " (select sum(pool_read_time) from table(mon_get_service_subclass(null,null,xxx))),                  \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total buffer pool physical write time', null, null, 1, null,                                     "
+ " (select sum(pool_write_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Direct read time', null, null, 1, null,                                                          "
+ " (select sum(direct_read_time) from table(mon_get_service_subclass(null,null,xxx))),                                    \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Direct write time', null, null, 1, null,                                                         "
+ " (select sum(direct_write_time) from table(mon_get_service_subclass(null,null,xxx))),                                  \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Event monitor wait time', null, null, 1, null,                                                   "
+ " (select sum(evmon_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                              \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total extended latch wait time', null, null, 1, null,                                            "
+ " (select sum(total_extended_latch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),        \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Time waited for prefetch', null, null, 1, null,                                                  "
+ " (select sum(prefetch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                          \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Communication exit wait time', null, null, 1, null,                                              "
+ " (select sum(comm_exit_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Time spent waiting to send data', null, null, 1, null,                                           "
+ " (select sum(ida_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Time spent waiting to receive data', null, null, 1, null,                                        "
+ " (select sum(ida_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('cluster caching facility wait time', null, null, 1, null,                                        "
+ " (select sum(cf_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                      \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Reclaim wait time', null, null, 1, null,                                                         "
+ " (select sum(reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                                  \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Space map page reclaim wait time', null, null, 1, null,                                          "
+ " (select sum(spacemappage_reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),      \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('External table receive wait time', null, null, 1, null,                                          "
+ " (select sum(ext_table_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),            \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('External table send wait time', null, null, 1, null,                                             "
+ " (select sum(ext_table_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),            \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total compile processing time', null, 1, null, null,                                             "
+ " (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),                \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total synchronous RUNSTATS processing time', null, null, 1, null,                                "
+ " (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))),        \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total statistics fabrication processing time', null, null, 1, null,                              "
+ "(select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))),  \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "                                                                                                                "
+ "                                                                                                             "
+ "\t      ('Others', null, null, 1, null,                                                                    "
+ " ( (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -              \t                          "
+ "                            (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -        \t                           "
+ "                            (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),   \t "
+ "                               (select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total implicit compile processing time', null, 1, null, null,                                    "
+ "(select sum(total_implicit_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),         \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total routine user code processing time', null, 1, null, null,                                   "
+ "(select sum(total_routine_user_code_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),      \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total section processing time', null, 1, null, null,                                             "
+ "(select sum(total_section_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                  \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total section sort processing time', null, null, 1, null,                                        "
+ "(select sum(total_section_sort_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),        \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total column-organized processing time', null, null, 1, null,                                    "
+ "(select sum(total_col_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                         \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Others', null, null, 1, null,                                                                    "
+ " ( (select sum(total_section_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -               \t                          "
+ "                            (select sum(total_section_sort_proc_time) FRom table(mon_get_service_subclass(null,null,xxx))) -      \t                         "
+ "                            (select sum(total_col_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                   \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total commits processing time', null, 1, null, null,                                             "
+ "(select sum(total_commit_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                               \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total rollback processing time', null, 1, null, null,                                             "
+ "(select sum(total_rollback_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                            \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total runtime statistics processing time', null, 1, null, null,                                  "
+ "(select sum(total_runstats_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),             \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total reorganization processing time', null, 1, null, null,                                      "
+ "(select sum(total_reorg_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                           \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total load processing time', null, 1, null, null,                                                 "
+ "(select sum(total_load_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                    \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total non-wait time for online backups', null, 1, null, null,                                    "
+ "(select sum(total_backup_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                      \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total non-wait time creating / re-creating indexes', null, 1, null, null,                                                                 "
+ "  (select sum(total_index_build_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                                                "
+ "                       \t        (select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "\t      ('Total connection or switch user processing time', null, 1, null, null,                                                                    "
+ "(select sum(total_connect_request_proc_time ) from table(mon_get_service_subclass(null,null,xxx))), "
+ "   \t        (select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "                                                                                             "
+ "\t      ('Total connection authentication processing time', null, null, 1, null,                                     "
+ "(select sum(total_connect_authentication_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),  \t        "
+ "(select c2 from tot_time_tab)),                                                                              "
+ "                                                                                             "
+ "                                                                                             "
+ "\t      ('Others', null, null, 1, null,                                                 "
+ " ( (select sum(total_connect_request_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -              \t                          "
+ "                            (select sum(total_connect_authentication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),        "
+ " \t        (select c2 from tot_time_tab))                                                                              "
+ "                                                                                             "
+ "\t  )"
+ "\tselect integer(row_number() over()) as id, mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent from finalResult ";

    /**
     * Its value matches the shared prefix of odAllActivitiesColRole and odAllActivitiesSql_OLD
     * below.
     */
    static public final String OD_ALL_ACTIVITIES = "odAllActivities";
    /**
     * Has 26 entries: ROW_ID followed by 25 RAW. This matches the 26 columns in the
     * odAllActivitiesSql_OLD select list, where application_handle comes first. Adding, removing
     * or reordering a select column means changing this array in the same position.
     */
    static public final ColRole[] odAllActivitiesColRole = { ROW_ID, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW };
    /**
     * Reports one row per application handle, application name, activity type and statement text.
     * It sums metrics across all activities and partitions in that group. For elapsed time it
     * keeps the largest value in the group, which is the longest-running activity.
     */
    static public final String odAllActivitiesSql_OLD = " select "
        +"wlo.application_handle , "
        +"conn.application_name , "
        +"det.activity_type , "
        +"case when length(det.stmt_text) <= 30 "
        +"     then cast(det.stmt_text as varchar(30)) "
        +"       else cast(substr(det.stmt_text,1,27) || '...' as varchar(30)) "
        +"end "
        +"      as stmt_text , "
        +"sum(det.total_cpu_time) as total_cpu_time , "
        +"max(case when wlo.local_start_time is null then null "
        +"    else cast(((cast(julian_day(current timestamp) as decfloat(34)) * 86400 "
        +"  + extract(hour from current timestamp) * 60 * 60 "
        +"  + extract(minute from current timestamp) * 60 "
        +"  + extract(second from current timestamp) "
        +"   - (cast(julian_day(wlo.local_start_time) as decfloat(34)) * 86400 "
        +"  + extract(hour from wlo.local_start_time) * 60 * 60 "
        +"  + extract(minute from wlo.local_start_time) * 60 "
        +"  + extract(second from wlo.local_start_time)))) as bigint) end) "
        +"       as elapse_time_sec , "
        +"sum(det.stmt_exec_time) as stmt_exec_time , "
        +"null as num_agents , "
        +"sum(det.rows_read) as rows_read , "
        +"sum(det.rows_returned) as rows_returned , "
        +"sum(det.rows_modified) as rows_modified , "
        +"sum(det.pool_data_l_reads+det.pool_temp_data_l_reads "
        +"        +det.pool_xda_l_reads+det.pool_temp_xda_l_reads "
        +"        +det.pool_index_l_reads+det.pool_temp_index_l_reads) "
        +"       as pool_l_reads , "
        +"sum(det.pool_data_l_reads + det.pool_index_l_reads + det.pool_temp_data_l_reads + det.pool_temp_index_l_reads "
        +"        + det.pool_xda_l_reads + det.pool_temp_xda_l_reads "
        +"        + det.pool_data_writes + det.pool_index_writes + pool_xda_writes) "
        +"       as io_rw , "
        +"sum(det.total_section_sort_time) as total_section_sort_time , "
        +"sum(det.total_sorts) as total_sorts , "
        +"sum(det.sort_overflows) as sort_overflows , "
        +"sum(det.fcm_send_volume+det.fcm_recv_volume) as fcm_volume , "
        +"max(det.query_cost_estimate) as query_cost_estimate , "
        +"null as query_card_estimate , "
        +"sum(det.lock_wait_time) as lock_wait_time , "
        +"sum(det.lock_waits) as lock_waits , "
        +"sum(det.lock_escals) as lock_escals , "
        +"null as lock_wait_time_global , "
        +"null as lock_waits_global , "
        +"null as cf_wait_time , "
        +"null as cf_waits "
        +"from TABLE(wlm_get_workload_occurrence_activities(null, xxx)) as wlo "
        +"left outer join table(mon_get_connection(wlo.application_handle,dbpartitionnum)) as conn "
        +"on wlo.application_handle = conn.application_handle and wlo.dbpartitionnum = conn.member "
        +"left outer join table(mon_get_memory_pool(null, current_server, xxx)) as mem "
        +"on wlo.application_handle = mem.application_handle and wlo.dbpartitionnum = mem.member, "
        +"TABLE(MON_GET_ACTIVITY_DETAILS(wlo.application_handle ,wlo.uow_id ,wlo.activity_id ,dbpartitionnum)) as actdetails, "
        +"XMLTABLE (XMLNAMESPACES( "
        +"DEFAULT 'http://www.ibm.com/xmlns/prod/db2/mon'), "
        +"'$actmetrics/db2_activity_details' "
        +"PASSING XMLPARSE(DOCUMENT ACTDETAILS.DETAILS) as \"actmetrics\" "
        +"COLUMNS "
        +"\"TOTAL_CPU_TIME\"   BIGINT PATH 'activity_metrics/total_cpu_time', "
        +"\"TOTAL_ACT_TIME\"    BIGINT PATH 'activity_metrics/total_act_time', "
        +"\"ACTIVITY_TYPE\"		VARCHAR(32) PATH 'activity_type', "
        +"\"STMT_EXEC_TIME\"    BIGINT PATH 'activity_metrics/stmt_exec_time', "
        +"\"ROWS_READ\"         BIGINT PATH 'activity_metrics/rows_read', "
        +"\"ROWS_RETURNED\"     BIGINT PATH 'activity_metrics/rows_returned', "
        +"\"ROWS_MODIFIED\"     BIGINT PATH 'activity_metrics/rows_modified', "
        +"\"POOL_DATA_L_READS\"             BIGINT PATH 'activity_metrics/pool_data_l_reads', "
        +"\"POOL_TEMP_DATA_L_READS\"  BIGINT PATH 'activity_metrics/pool_temp_data_l_reads', "
        +"\"POOL_XDA_L_READS\"      BIGINT PATH 'activity_metrics/pool_xda_l_reads', "
        +"\"POOL_TEMP_XDA_L_READS\"   BIGINT PATH 'activity_metrics/pool_temp_xda_l_reads', "
        +"\"POOL_INDEX_L_READS\"      BIGINT PATH 'activity_metrics/pool_index_l_reads', "
        +"\"POOL_TEMP_INDEX_L_READS\" BIGINT PATH 'activity_metrics/pool_temp_index_l_reads', "
        +"\"POOL_DATA_WRITES\" 		  BIGINT PATH 'activity_metrics/pool_data_writes', "
        +"\"POOL_INDEX_WRITES\" 	  BIGINT PATH 'activity_metrics/pool_index_writes', "
        +"\"TOTAL_SECTION_SORT_TIME\" BIGINT PATH 'activity_metrics/total_section_sort_time', "
        +"\"TOTAL_SORTS\"       BIGINT PATH 'activity_metrics/total_sorts', "
        +"\"SORT_OVERFLOWS\"            BIGINT PATH 'activity_metrics/sort_overflows', "
        +"\"FCM_SEND_VOLUME\"   BIGINT PATH 'activity_metrics/fcm_send_volume', "
        +"\"FCM_RECV_VOLUME\"   BIGINT PATH 'activity_metrics/fcm_recv_volume', "
        +"\"QUERY_COST_ESTIMATE\"       BIGINT PATH 'query_cost_estimate', "
        +"\"LOCK_WAIT_TIME\"    BIGINT PATH 'activity_metrics/lock_wait_time', "
        +"\"LOCK_WAITS\"                BIGINT PATH 'activity_metrics/lock_waits', "
        +"\"STMT_TEXT\"         VARCHAR(32) PATH 'stmt_text', "
        +"\"LOCK_ESCALS\"       BIGINT PATH 'activity_metrics/lock_escals') as det "
        +"group by wlo.application_handle, conn.application_name, det.activity_type, stmt_text";
/*
 * Holds only static SQL text and the column tables that read its results, for top activities,
 * units of work and connections. Each SQL string, its ColRole array and its MetricColDesc keys
 * must agree on column names and order.
 */
/*
 * Short aliases so the column tables below stay one entry per line.
 */
/*
 * Grid priority aliases. Every grid below gives HI only to RESOURCE_NAME.
 */
//	***********************************************************************************
//	Top-Activities 
//	***********************************************************************************
	public static final String odAllActivitiesSql_10_5 = "with act_tab as (" 
			+"select act.application_handle "
			+ ", conn.application_name "
			+ ", activity_type "
			+ ", case when stmt_text is null then null "
			+ "       when length(stmt_text) <= 30 then cast(stmt_text as varchar(30))" 
			+ "        else cast(substr(stmt_text,1,27) || '...' as varchar(30)) end"
			+ "\t\t\tas stmt_text "
			+ ", act.total_cpu_time "
			+",case when act.local_start_time is null then null"
			+"\t\t else cast(((cast(julian_day(current timestamp) as decfloat(34)) * 86400"
			+ "\t\t\t\t \t+ extract(hour from current timestamp) * 60 * 60"
			+ "\t\t\t\t \t+ extract(minute from current timestamp) * 60"
			+ "\t\t\t\t \t+ extract(second from current timestamp)"
			+"\t\t\t   \t   - (cast(julian_day(act.local_start_time) as decfloat(34)) * 86400"
			+ "\t\t\t\t \t+ extract(hour from act.local_start_time) * 60 * 60"
			+ "\t\t\t\t \t+ extract(minute from act.local_start_time) * 60"
			+ "\t\t\t\t \t+ extract(second from act.local_start_time)))) as bigint) end"
			+ "\t\t\tas elapse_time_sec "
			+ ", act.stmt_exec_time "
			+ ", num_agents "
			+ ", act.rows_read "
			+ ", act.rows_returned "
			+ ", act.rows_modified "
			+ ", act.pool_data_l_reads+act.pool_temp_data_l_reads "
			+"\t\t+act.pool_xda_l_reads+act.pool_temp_xda_l_reads " 
			+"\t\t+act.pool_index_l_reads+act.pool_temp_index_l_reads"
			+"\t\t+act.pool_col_l_reads+act.pool_temp_col_l_reads"
			+"\t\t\tas pool_l_reads "
			+ ", act.pool_data_l_reads + act.pool_index_l_reads + act.pool_temp_data_l_reads + act.pool_temp_index_l_reads"
			+ "\t\t+ act.pool_xda_l_reads + act.pool_temp_xda_l_reads + act.pool_col_l_reads + act.pool_temp_col_l_reads"
			+ "\t\t+ act.pool_data_writes + act.pool_index_writes + act.pool_xda_writes + act.pool_col_writes"
			+ "\t\tas io_rw "
			+", act.total_section_sort_time "
			+", act.total_sorts "
			+", act.sort_overflows "
			+", act.fcm_send_volume+act.fcm_recv_volume as fcm_volume "
			+", act.query_cost_estimate "
			+", act.query_card_estimate "
			+", act.lock_wait_time "
			+", act.lock_waits " 
			+", act.lock_escals "   
			+", act.lock_wait_time_global " 
			+", act.lock_waits_global " 

			+", act.cf_waits "
			+", act.cf_wait_time "

			+ "from table(mon_get_activity(null, xxx)) as act " 
			+"\tleft outer join table(mon_get_connection(null,xxx,1)) as conn "
			+ "\ton "
			+"\tact.application_handle=conn.application_handle and " 
			+ "\t\tact.dbpartitionnum=conn.member "
			+"left outer join table(mon_get_memory_pool(null, current_server, xxx" 
			+")) as mem "
			+"\ton act.application_handle=mem.application_handle and " 
			+ "\t   act.dbpartitionnum=mem.member"
			
			+") select application_handle "
			+ ", application_name "
			+ ", activity_type "
			+ ", stmt_text "	
			+ ", sum(total_cpu_time) as total_cpu_time "
			+ ", max(elapse_time_sec) as elapse_time_sec "
			+ ", sum(stmt_exec_time) as stmt_exec_time "
			+ ", sum(num_agents) as num_agents "
			+ ", sum(rows_read) as rows_read "
			+ ", sum(rows_returned) as rows_returned "
			+ ", sum(rows_modified) as rows_modified "
			+ ", sum(pool_l_reads) as pool_l_reads "
			+ ", sum(io_rw) as io_rw "
			+", sum(total_section_sort_time) as total_section_sort_time "
			+", sum(total_sorts) as total_sorts "
			+", sum(sort_overflows) as sort_overflows "
			+", sum(fcm_volume) as fcm_volume "
			+", max(query_cost_estimate) as query_cost_estimate "
			+", max(query_card_estimate) as query_card_estimate "
			+", sum(lock_wait_time) as lock_wait_time " 
			+", sum(lock_waits) as lock_waits " 
			+", sum(lock_escals) as lock_escals " 
			+", sum(lock_wait_time_global) as lock_wait_time_global " 
			+", sum(lock_waits_global) as lock_waits_global " 
			+", sum(cf_wait_time) as cf_wait_time " 
			+", sum(cf_waits) as cf_waits " 
			
			+"from act_tab "

			+"group by application_handle, application_name, activity_type"
			+", stmt_text"

			;

	/**
	 * Each key is the upper-cased alias of a column in odAllActivitiesSql_10_5, since unquoted Db2
	 * identifiers come back in upper case. A key with no matching alias cannot find its column.
	 * The SQL sums per-member rows for each application, activity type and statement text. Elapsed
	 * time and the two estimates use max instead, because adding them across members would
	 * overstate a single statement. Statement text is capped at 30 characters: longer text becomes
	 * its first 27 characters plus "...". Activities of one application and type whose texts share
	 * those 27 characters therefore fall into one group.
	 */
	public static final MetricColDesc[] 
	topActivitiesMCD	= {
			  new MetricColDesc("CPU Time"							,"TOTAL_CPU_TIME")
			, new MetricColDesc("Elapsed time"						,"ELAPSE_TIME_SEC")
			, new MetricColDesc("Statement Exec Time"				,"STMT_EXEC_TIME")
			, new MetricColDesc("Num Agents"						,"NUM_AGENTS")
			, new MetricColDesc("Rows Read"							,"ROWS_READ")
			, new MetricColDesc("Rows Returned"						,"ROWS_RETURNED")
			, new MetricColDesc("Rows Written"						,"ROWS_MODIFIED")
			, new MetricColDesc("Logical Reads"						,"POOL_L_READS")
			, new MetricColDesc("IO r/w"							,"IO_RW")
			
			, new MetricColDesc("Sort Time"							,"TOTAL_SECTION_SORT_TIME")
			, new MetricColDesc("Num Sorts"							,"TOTAL_SORTS")
			, new MetricColDesc("Sort Overflows"					,"SORT_OVERFLOWS")

			, new MetricColDesc("FCM Traffic"						,"FCM_VOLUME")			
			
			, new MetricColDesc("Query Cost Estimate"				,"QUERY_COST_ESTIMATE")			
			, new MetricColDesc("Query Cardinality Estimate"		,"QUERY_CARD_ESTIMATE")			

			, new MetricColDesc("Lock Wait Time"					,"LOCK_WAIT_TIME")		
			, new MetricColDesc("Lock Waits"						,"LOCK_WAITS")	
			, new MetricColDesc("Lock Escalations"					,"LOCK_ESCALS")	
			, new MetricColDesc("Lock Wait Time (Global)"			,"LOCK_WAIT_TIME_GLOBAL")		
			, new MetricColDesc("Lock Waits (Global)"				,"LOCK_WAITS_GLOBAL")	

			, new MetricColDesc("CF Wait Time"						,"CF_WAIT_TIME")		
			, new MetricColDesc("CF Waits"							,"CF_WAITS")	

	};
	/**
	 * Used as the source name in every row of synthTopActivitiesGCD.
	 */
	public static final String SYNTH_TOP_ACTIVITIES = "synthTopActivities";
	/**
	 * ITEM_NO, RESOURCE_NAME, RESOURCE_USAGE and RESOURCE_VALUE are not columns of the activities
	 * SQL. The other four are its grouping columns. The STMT_TEXT width of 30 matches the
	 * 30-character cap the SQL puts on that text.
	 */
	public static final GridColDesc[] 
	synthTopActivitiesGCD = {
				new GridColDesc("Item",			"No",	GridColFmt.INT,7,	SYNTH_TOP_ACTIVITIES, "ITEM_NO", MD)
				, new GridColDesc("",			"Server Resource",	GridColFmt.LJ_TEXT,	15,			SYNTH_TOP_ACTIVITIES, "RESOURCE_NAME", HI)
				, new GridColDesc("Application","Handle",GridColFmt.LONG,	11	,SYNTH_TOP_ACTIVITIES, "APPLICATION_HANDLE", MD)				
				, new GridColDesc("Resource","Usage",	GridColFmt.PERCENT,8,		SYNTH_TOP_ACTIVITIES, "RESOURCE_USAGE", MD)
				, new GridColDesc("Resource","Value",	GridColFmt.LONG,12,			SYNTH_TOP_ACTIVITIES, "RESOURCE_VALUE", LO)
				, new GridColDesc("Application","Name",	GridColFmt.LJ_TEXT,	11	,SYNTH_TOP_ACTIVITIES, "APPLICATION_NAME", MD)
				, new GridColDesc("Activity","Type",	GridColFmt.LJ_TEXT,	8,			SYNTH_TOP_ACTIVITIES, "ACTIVITY_TYPE", LO)
				, new GridColDesc("Statement","Text",	GridColFmt.LJ_TEXT,	30,			SYNTH_TOP_ACTIVITIES, "STMT_TEXT", LO)
	};
	//***************************************************************************************
//	Top Unit of Work 
//	***************************************************************************************
public static final String OD_ALL_UOW = "odAllUow";
/**
 * One role per column of odAllUOWSql_OLD and odAllUOWSql_10_5, in select order: 23 entries for 23
 * columns. Adding, removing or reordering a select column without changing this array shifts every
 * role after it. Only application_handle, the first column, is ROW_ID.
 */
public static final ColRole[] odAllUOWColRole ={
		ROW_ID					 //application_handle
		,RAW						//application name
		,RAW						//uow_start_time 
		,RAW						//log space used
		,RAW						// CPU used
		,RAW				   // elapse time				
		,RAW					 //rows_read 
		,RAW					 //rows_returned 
		,RAW					 //rows_modified 
		,RAW					 //pool_l_reads 
		,RAW					 //io_rw 
		,RAW					 //memory_pool_used 
		,RAW					 //fcm_volume 
		,RAW					 //num_locks_held 
		,RAW					 //lock_escals 
		,RAW					 //lock_timeouts 
		,RAW					 //lock_waits 
		,RAW					 //lock_wait_time_ms 
		,RAW					 //lock_wait_time_global_ms 
		,RAW					 //lock_waits_global 
		,RAW					 //cf_wait_time_ms 
		,RAW					 //cf_waits 
		,RAW					 //stmt_text
		};

/**
 * Elapsed seconds turn each timestamp into julian_day * 86400 + hours * 3600 + minutes * 60 +
 * seconds and then subtract. Start 10:00:00 and now 10:01:30 on the same day gives 90. The day
 * count times 86400 is about 2e11, beyond an int, so it is computed in decfloat(34) before the
 * final bigint cast. That cast drops fractional seconds. Rows are summed across members per
 * application handle, name and start time. Elapsed time uses max because every member reports the
 * same start. stmt_text is always null here and is kept only to hold its position.
 */
public static final String odAllUOWSql_OLD = ""
	
+"select " 
+"\t uow.application_handle "
+"\t,application_name"
+"\t,uow.uow_start_time"
+"\t,sum(uow_log_space_used) as uow_log_space_used "
+"\t,sum(uow.total_cpu_time) as total_cpu_time_us"
+"\t,max(case when uow.uow_start_time is null then null"
+"\t\t  else cast(((cast(julian_day(current timestamp) as decfloat(34)) * 86400"
+"\t\t\t\t \t+ extract(hour from current timestamp) * 60 * 60"
+"\t\t\t\t \t+ extract(minute from current timestamp) * 60"
+"\t\t\t\t \t+ extract(second from current timestamp)"
+"\t\t\t   \t   - (cast(julian_day(uow.uow_start_time) as decfloat(34)) * 86400"
+"\t\t\t\t \t+ extract(hour from uow.uow_start_time) * 60 * 60"
+"\t\t\t\t \t+ extract(minute from uow.uow_start_time) * 60"
+"\t\t\t\t \t+ extract(second from uow.uow_start_time)))) as bigint) end)"
+"\t\t\tas uow_elapse_time_sec "
+"\t,sum(uow.rows_read) as rows_read "
+"\t,sum(uow.rows_returned) as rows_returned "
+"\t,sum(uow.rows_modified) as rows_modified "
+"\t,sum(uow.pool_data_l_reads + uow.pool_temp_data_l_reads"
+"\t\t+ uow.pool_xda_l_reads + uow.pool_temp_xda_l_reads " 
+"\t\t+ uow.pool_index_l_reads + uow.pool_temp_index_l_reads) " 
+"\t\t\tas pool_l_reads "
+"\t,sum(uow.pool_data_l_reads + uow.pool_index_l_reads + uow.pool_temp_data_l_reads + uow.pool_temp_index_l_reads"
+"\t\t+ uow.pool_xda_l_reads + uow.pool_temp_xda_l_reads"
+"\t\t+ uow.pool_data_writes + uow.pool_index_writes + uow.pool_xda_writes)" 
+"\t\tas io_rw "
+"\t,sum(memory_pool_used) as memory_pool_used "
+"\t,sum(uow.fcm_send_volume+uow.fcm_recv_volume) as fcm_volume "
+"\t,sum(uow.num_locks_held) as num_locks_held "
+"\t,sum(uow.lock_escals) as lock_escals "
+"\t,sum(uow.lock_timeouts) as lock_timeouts "
+"\t,sum(uow.lock_waits) as lock_waits "
+"\t,sum(uow.lock_wait_time) as lock_wait_time_ms "
+"\t,sum(uow.lock_wait_time_global) as lock_wait_time_global_ms "
+"\t,sum(uow.lock_waits_global) as lock_waits_global "
+"\t,sum(uow.cf_wait_time) as cf_wait_time_ms "
+"\t,sum(uow.cf_waits) as cf_waits"
+"\t,null as stmt_text "

+"from table(mon_get_unit_of_work(null, xxx)) as uow "
+"\tleft outer join table(mon_get_connection(null,xxx"
+")) as conn "
+"\ton "
+"\tuow.application_handle=conn.application_handle and "
+"\t\tuow.member=conn.member "
+"\tleft outer join table(mon_get_memory_pool(null, current_server, xxx"
+")) as mem "
+"\ton "
+"\tuow.application_handle=mem.application_handle and "
+"\t\tuow.member=mem.member "
+ "group by uow.application_handle, application_name, uow.uow_start_time" 
			;


/**
 * Same 23 columns in the same order as odAllUOWSql_OLD, so odAllUOWColRole and topUowMCD serve
 * both. Here pool_l_reads and io_rw also add the pool_col_* counters. The unit-of-work and
 * connection table functions also take a trailing argument of 1.
 */
public static final String odAllUOWSql_10_5 = ""
+"select " 
+"\t uow.application_handle "
+"\t,conn.application_name"
+"\t,uow.uow_start_time"
+"\t,sum(uow_log_space_used) as uow_log_space_used "
+"\t,sum(uow.total_cpu_time) as total_cpu_time_us"
+"\t,max(case when uow.uow_start_time is null then null"
+"\t\t  else cast(((cast(julian_day(current timestamp) as decfloat(34)) * 86400"
+"\t\t\t\t \t+ extract(hour from current timestamp) * 60 * 60"
+"\t\t\t\t \t+ extract(minute from current timestamp) * 60"
+"\t\t\t\t \t+ extract(second from current timestamp)"
+"\t\t\t   \t   - (cast(julian_day(uow.uow_start_time) as decfloat(34)) * 86400"
+"\t\t\t\t \t+ extract(hour from uow.uow_start_time) * 60 * 60"
+"\t\t\t\t \t+ extract(minute from uow.uow_start_time) * 60"
+"\t\t\t\t \t+ extract(second from uow.uow_start_time)))) as bigint) end)"
+"\t\t\tas uow_elapse_time_sec "
+"\t,sum(uow.rows_read) as rows_read "
+"\t,sum(uow.rows_returned) as rows_returned "
+"\t,sum(uow.rows_modified) as rows_modified "
+"\t,sum(uow.pool_data_l_reads+uow.pool_temp_data_l_reads"
+"\t\t+uow.pool_xda_l_reads+uow.pool_temp_xda_l_reads " 
+"\t\t+uow.pool_index_l_reads+uow.pool_temp_index_l_reads"
+"\t\t+uow.pool_col_l_reads+uow.pool_temp_col_l_reads) " 
+"\t\t\tas pool_l_reads "
+"\t,sum(uow.pool_data_l_reads + uow.pool_index_l_reads + uow.pool_temp_data_l_reads + uow.pool_temp_index_l_reads"
+"\t\t+uow.pool_xda_l_reads + uow.pool_temp_xda_l_reads + uow.pool_col_l_reads + uow.pool_temp_col_l_reads"
+"\t\t+ uow.pool_data_writes + uow.pool_index_writes + uow.pool_xda_writes + uow.pool_col_writes)" 
+"\t\tas io_rw "
+"\t,sum(memory_pool_used) as memory_pool_used "
+"\t,sum(uow.fcm_send_volume+uow.fcm_recv_volume) as fcm_volume "
+"\t,sum(uow.num_locks_held) as num_locks_held "
+"\t,sum(uow.lock_escals) as lock_escals "
+"\t,sum(uow.lock_timeouts) as lock_timeouts "
+"\t,sum(uow.lock_waits) as lock_waits "
+"\t,sum(uow.lock_wait_time) as lock_wait_time_ms "
+"\t,sum(uow.lock_wait_time_global) as lock_wait_time_global_ms "
+"\t,sum(uow.lock_waits_global) as lock_waits_global "
+"\t,sum(uow.cf_wait_time) as cf_wait_time_ms "
+"\t,sum(uow.cf_waits) as cf_waits"
+"\t,null as stmt_text "

+"from table(mon_get_unit_of_work(null, xxx"
+", 1"
+")) as uow "
+"\tleft outer join table(mon_get_connection(null,xxx"
+",1"
+")) as conn "
+"\ton "
+"\tuow.application_handle=conn.application_handle and "
+"\t\tuow.member=conn.member "
+"\tleft outer join table(mon_get_memory_pool(null, current_server, xxx"
+")) as mem "
+"\ton "
+"\tuow.application_handle=mem.application_handle and "
+"\t\tuow.member=mem.member "
+ "group by uow.application_handle, conn.application_name, uow.uow_start_time"
			;
	
/**
 * Keys are the upper-cased aliases shared by both unit-of-work queries. The _MS and _US suffixes
 * come from those aliases and must be changed in both places together. Handle, name, start time
 * and statement text are left out because they identify the row rather than measure it.
 */
public static final MetricColDesc[] 
	topUowMCD	= {
		  new MetricColDesc("Log space used"					,"UOW_LOG_SPACE_USED")

		, new MetricColDesc("CPU Time"						,"TOTAL_CPU_TIME_US")
		, new MetricColDesc("Elapsed time"						,"UOW_ELAPSE_TIME_SEC")
		, new MetricColDesc("Rows Read"							,"ROWS_READ")
		, new MetricColDesc("Rows Returned"						,"ROWS_RETURNED")
		, new MetricColDesc("Rows Written"						,"ROWS_MODIFIED")
		, new MetricColDesc("Logical Reads"						,"POOL_L_READS")
		, new MetricColDesc("IO r/w"							,"IO_RW")
		, new MetricColDesc("Memory"							,"MEMORY_POOL_USED")

		, new MetricColDesc("FCM Traffic"						,"FCM_VOLUME")	
		

		, new MetricColDesc("Num locks held"				,"NUM_LOCKS_HELD")			
		, new MetricColDesc("Lock Escalations"					,"LOCK_ESCALS")			
		, new MetricColDesc("Lock timeouts"						,"LOCK_TIMEOUTS")			
		, new MetricColDesc("Lock Waits"						,"LOCK_WAITS")			
		, new MetricColDesc("Lock Wait Time"					,"LOCK_WAIT_TIME_MS")		
		, new MetricColDesc("Lock Wait Time (Global)"			,"LOCK_WAIT_TIME_GLOBAL_MS")		
		, new MetricColDesc("Lock waits (global)"				,"LOCK_WAITS_GLOBAL")			
		, new MetricColDesc("CF Wait Time"						,"CF_WAIT_TIME_MS")		
		, new MetricColDesc("CF Waits"							,"CF_WAITS")	

	};
/**
 * Used as the source name in every row of synthTopUowGCD.
 */
public static final String SYNTH_TOP_UOW = "synthTopUow";
/**
 * Same layout as synthTopActivitiesGCD, except UOW start time takes the place of activity type.
 * UOW_START_TIME is a timestamp column, formatted by TS2DATETIME into 20 characters.
 */
public static final GridColDesc[] 
	synthTopUowGCD = {
				new GridColDesc("Item",			"No",	GridColFmt.INT,			7,	SYNTH_TOP_UOW, "ITEM_NO", MD)
				, new GridColDesc("",			"Server Resource",					GridColFmt.LJ_TEXT,				15,	SYNTH_TOP_UOW, "RESOURCE_NAME", HI)
				, new GridColDesc("Application","Handle",						GridColFmt.LONG,			11,	SYNTH_TOP_UOW, "APPLICATION_HANDLE", MD)				

				, new GridColDesc("Resource","Usage",							GridColFmt.PERCENT,			8,	SYNTH_TOP_UOW, "RESOURCE_USAGE", MD)
				, new GridColDesc("Resource","Value",							GridColFmt.LONG,			12, SYNTH_TOP_UOW, "RESOURCE_VALUE", LO)
				, new GridColDesc("Application","Name",							GridColFmt.LJ_TEXT,			11,	SYNTH_TOP_UOW, "APPLICATION_NAME", MD)
				, new GridColDesc("UOW","start time",							GridColFmt.TS2DATETIME,		20, SYNTH_TOP_UOW, "UOW_START_TIME", LO)
				, new GridColDesc("","Latest statement text",					GridColFmt.LJ_TEXT,			30, SYNTH_TOP_UOW, "STMT_TEXT", LO)

	};

//	***********************************************************************************
//	Top Connection 
//	***********************************************************************************
public static final String OD_ALL_CONNECTION="odAllConnection";
	/**
	 * One role per column of odAllConnectionSql_OLD, in select order: 26 entries for 26 columns.
	 * Columns that the query fills with a constant or null still need an entry here, or every
	 * later role would shift.
	 */
	public static final ColRole[] odAllConnectionColRole ={
		     ROW_ID						// application handle
			, RAW						// application name
			, RAW						// executable id
			, RAW						// text
			, RAW						// CPU time
			, RAW						// rows_read
			, RAW						// rows_returned
			, RAW						// rows_modified
			, RAW						// pool_l_reads
			, RAW						// io_rw
			, RAW						// memory_pool_used
			, RAW						// total_section_sort_time_ms
			, RAW						// total_sorts
			, RAW						// sort_overflows
			, RAW						// threshold violations
			, RAW						// FCM_volume
			, RAW						// num_assoc_agents
			, RAW						// num_locks_held
			, RAW						// lock_escals
			, RAW						// lock_timeouts
			, RAW						// lock_waits
			, RAW						// lock_wait_time_ms
			, RAW						// lock_wait_time_global_ms
			, RAW						// lock_waits_global
			, RAW						// cf_wait_time_ms
			, RAW						// cf_waits
	};
	/**
	 * The inner conn_tab computes per-member sums such as pool_l_reads and io_rw. The outer select
	 * then totals them per application handle, name and executable id. stmt_text is the constant
	 * '-'. num_assoc_agents and the global lock and CF columns are null. These placeholders exist
	 * only so that column positions match odAllConnectionColRole. Executable id comes from the
	 * package-cache row matching each connection's last_executable_id on the same member. When no
	 * row matches, executable id is null.
	 */
	public static final String odAllConnectionSql_OLD=""
 +"with conn_tab as("
 +"select "
 +"\t application_handle "
 +"  ,member "
 +"  ,last_executable_id "
 +"\t,application_name "
 +"\t,total_cpu_time "
 +"\t,rows_read "
 +"\t,rows_returned "
 +"\t,rows_modified "
 +"\t,pool_data_l_reads+pool_temp_data_l_reads\t\t+pool_xda_l_reads+pool_temp_xda_l_reads " 
 +"\t\t+pool_index_l_reads+pool_temp_index_l_reads "
 +"\t\t\tas pool_l_reads"
 +"\t,total_section_sort_time"
 +"\t,total_sorts"
 +"\t,sort_overflows"
 +"\t,thresh_violations "
 +"\t,fcm_send_volume+fcm_recv_volume as fcm_volume "
 +"\t,num_locks_held "
 +"\t,lock_escals "
 +"\t,lock_timeouts "
 +"\t,lock_waits "
 +"\t,lock_wait_time "
 +"\t,pool_data_l_reads + pool_index_l_reads + pool_temp_data_l_reads + pool_temp_index_l_reads" 
 +"\t\t+ pool_xda_l_reads + pool_temp_xda_l_reads + pool_data_writes + pool_index_writes + pool_xda_writes" 
 +"\t\tas io_rw "
 +"from table(mon_get_connection(null,xxx))" 
 +") select "
 +"\t conn_tab.application_handle as application_handle "
 +"\t,conn_tab.application_name as application_name " // no avg of application_name
 +"  ,pcs.executable_id as executable_id"
 +"\t,'-' as stmt_text "
+"\t,sum(conn_tab.total_cpu_time) as total_cpu_time_us "
+"\t,sum(conn_tab.rows_read) as rows_read "
+"\t,sum(conn_tab.rows_returned) as rows_returned "
+"\t,sum(conn_tab.rows_modified) as rows_modified "
+"\t,sum(conn_tab.pool_l_reads) as pool_l_reads"
+"\t,sum(conn_tab.io_rw) as io_rw "
+"\t,sum(memory_pool_used) as memory_pool_used"
+"\t,sum(conn_tab.total_section_sort_time) as total_section_sort_time_ms"
+"\t,sum(conn_tab.total_sorts) as total_sorts"
+"\t,sum(conn_tab.sort_overflows) as sort_overflows"
+"\t,sum(conn_tab.thresh_violations) as thresh_violations "
+"\t,sum(conn_tab.fcm_volume) as fcm_volume "
+"\t,null as num_assoc_agents "
// conn level
+"\t,sum(conn_tab.num_locks_held) as num_locks_held "
+"\t,sum(conn_tab.lock_escals) as lock_escals "
+"\t,sum(conn_tab.lock_timeouts) as lock_timeouts "
+"\t,sum(conn_tab.lock_waits) as lock_waits "
+"\t,sum(conn_tab.lock_wait_time) as lock_wait_time_ms "
+"\t,null as lock_wait_time_global_ms "
+"\t,null as lock_waits_global "
+"\t,null as cf_wait_time_ms "
+"\t,null as cf_waits "
+"from conn_tab "
+"\tleft outer join table(mon_get_memory_pool(null, current_server, xxx)) as mem "
+ "\t\ton "
+ "\tconn_tab.application_handle=mem.application_handle and " 
+ "\t\t\tconn_tab.member=mem.member"
+"\tleft outer join  table(wlm_get_workload_occurrence_activities(null, xxx)) as wlo"
+"\t\ton "
+"\tconn_tab.application_handle=wlo.application_handle and"
+ "\t\t\tconn_tab.member=wlo.dbpartitionnum"
+"\tleft outer join table(mon_get_pkg_cache_stmt(null, null, null, xxx)) as pcs"
+"\t\ton "
+"\tconn_tab.last_executable_id = pcs.executable_id and"
+ "\t\t\tconn_tab.member = pcs.member "
+"group by conn_tab.application_handle, application_name, pcs.executable_id" 
;

    /*
     * SQL text for the monitoring gauges and grids, together with the column roles and descriptors
     * that pair with their result columns. Each table function call passes the token xxx as an
     * argument. It is not a value, so the text must have it replaced before it can run.
     */
    //
    // Snapshot column roles
    //
    // All connection info query, summed per application handle, name, executable id and statement text
    public static final String odAllConnectionSql_10_5 =
        "with temp_tab as(" +
        "select " +
        "\t conn.application_handle " +
        "\t,conn.application_name" +
        "\t,pcs.executable_id " +
        "  ,'-' as stmt_text " +
        "\t,conn.total_cpu_time "+
        "\t,conn.rows_read "+
        "\t,conn.rows_returned "+
        "\t,conn.rows_modified "+
        "\t,conn.pool_data_l_reads+conn.pool_temp_data_l_reads"+
                "\t\t+conn.pool_xda_l_reads+conn.pool_temp_xda_l_reads "+
                "\t\t+conn.pool_index_l_reads+conn.pool_temp_index_l_reads"+
                "\t\t+conn.pool_col_l_reads+conn.pool_temp_col_l_reads "+
                "\t\t\tas pool_l_reads " +
        "\t,conn.pool_data_l_reads + conn.pool_index_l_reads" +
                " + conn.pool_temp_data_l_reads + conn.pool_temp_index_l_reads"+
                "\t\t+ conn.pool_xda_l_reads + conn.pool_temp_xda_l_reads"+
                " + conn.pool_col_l_reads + conn.pool_temp_col_l_reads"+
                "\t\t+ conn.pool_data_writes + conn.pool_index_writes"+
                " + conn.pool_xda_writes + conn.pool_col_writes"+
                "\t\tas io_rw"+
        "\t,memory_pool_used"+
        "\t,conn.total_section_sort_time"+
        "\t,conn.total_sorts"+
        "\t,conn.sort_overflows"+
        "\t,conn.thresh_violations " +
        "\t,conn.fcm_send_volume+conn.fcm_recv_volume as fcm_volume " +
        "\t,conn.num_assoc_agents " +
        "\t,conn.num_locks_held " +
        "\t,conn.lock_escals " +
        "\t,conn.lock_timeouts " +
        "\t,conn.lock_waits " +
        "\t,conn.lock_wait_time " +
        "\t,conn.lock_wait_time_global " +
        "\t,conn.lock_waits_global " +
        "\t,conn.cf_wait_time " +
        "\t,conn.cf_waits "+
        "from table(mon_get_connection(null,xxx)) as conn "  +
        "\tleft outer join "  +
        " table(mon_get_activity(null, xxx)) as act "+
            "\t\ton "+
            "\tconn.application_handle=act.application_handle and "+
            "\t\t\tconn.member=act.dbpartitionnum " +

        "  left outer join  "+
        " table(mon_get_pkg_cache_stmt(null, null, null, xxx)) as pcs"+
        "\t\ton "+
            "\tconn.last_executable_id = pcs.executable_id and"+
            "\t\t\tconn.member = pcs.member "+
        "\tleft outer join table(mon_get_memory_pool(null, current_server, xxx)) as mem "+
        "\t\ton "+
            "\tconn.application_handle=mem.application_handle and "+
            "\t\t\tconn.member=mem.member)" +
        "select " +
        "\t application_handle " +
        "\t,application_name" +
        "\t,executable_id"+
        "\t,stmt_text "+
        "\t,sum(total_cpu_time) as total_cpu_time_us "+
        "\t,sum(rows_read) as rows_read "+
        "\t,sum(rows_returned) as rows_returned "+
        "\t,sum(rows_modified) as rows_modified "+
        "\t,sum(pool_l_reads) as pool_l_reads"+
        "\t,sum(io_rw) as io_rw"+
        "\t,sum(memory_pool_used) as memory_pool_used"+
        "\t,sum(total_section_sort_time) as total_section_sort_time_ms"+
        "\t,sum(total_sorts) as total_sorts"+
        "\t,sum(sort_overflows) as sort_overflows"+
        "\t,sum(thresh_violations) as thresh_violations " +
        "\t,sum(fcm_volume) as fcm_volume " +
        "\t,sum(num_assoc_agents) as num_assoc_agents " +
        "\t,sum(num_locks_held) as num_locks_held " +
        "\t,sum(lock_escals) as lock_escals " +
        "\t,sum(lock_timeouts) as lock_timeouts " +
        "\t,sum(lock_waits) as lock_waits " +
        "\t,sum(lock_wait_time) as lock_wait_time_ms " +
        "\t,sum(lock_wait_time_global) as lock_wait_time_global_ms " +
        "\t,sum(lock_waits_global) as lock_waits_global " +
        "\t,sum(cf_wait_time) as cf_wait_time_ms " +
        "\t,sum(cf_waits) as cf_waits from temp_tab " +        
        "group by application_handle, application_name, executable_id, stmt_text";

    /**
     * Maps each label to a summed column of odAllConnectionSql_10_5. The names must be the
     * upper-case form of its aliases, unit suffix included (TOTAL_CPU_TIME_US, LOCK_WAIT_TIME_MS);
     * the grouping columns APPLICATION_HANDLE, APPLICATION_NAME, EXECUTABLE_ID and STMT_TEXT are
     * not metrics and stay out. The query returns 22 sums and there are 22 entries here. Because
     * every join in the query is a left outer join, a connection with no activity, cache or memory
     * row still produces a row, with nulls from those tables. POOL_L_READS adds data, temp data,
     * xda, temp xda, index, temp index, column and temp column logical reads. IO_RW is the same
     * sum plus the data, index, xda and column writes.
     */
    public static final MetricColDesc[] topConnectionMCD = 
    {
        new MetricColDesc("CPU Time", "TOTAL_CPU_TIME_US"),
        new MetricColDesc("Rows Read", "ROWS_READ"),     
        new MetricColDesc("Rows Returned", "ROWS_RETURNED"),
        new MetricColDesc("Rows Written", "ROWS_MODIFIED"),      
        new MetricColDesc("Logical Reads", "POOL_L_READS"),
        new MetricColDesc("IO r/w", "IO_RW"),
        new MetricColDesc("Memory", "MEMORY_POOL_USED"),    
        new MetricColDesc("Sort time", "TOTAL_SECTION_SORT_TIME_MS"),      
        new MetricColDesc("Num sorts", "TOTAL_SORTS"),
        new MetricColDesc("Sort overflows", "SORT_OVERFLOWS"),
        new MetricColDesc("Num threshold violations", "THRESH_VIOLATIONS"),
        new MetricColDesc("FCM Traffic", "FCM_VOLUME"), 
        new MetricColDesc("Num agents", "NUM_ASSOC_AGENTS"),
        new MetricColDesc("Num locks held", "NUM_LOCKS_HELD"),
        new MetricColDesc("Lock Escalations", "LOCK_ESCALS"),
        new MetricColDesc("Lock timeouts", "LOCK_TIMEOUTS"),
        new MetricColDesc("Lock Waits", "LOCK_WAITS"),
        new MetricColDesc("Lock Wait Time", "LOCK_WAIT_TIME_MS"),
        new MetricColDesc("Lock Wait Time (Global)", "LOCK_WAIT_TIME_GLOBAL_MS"),
        new MetricColDesc("Lock waits (global)", "LOCK_WAITS_GLOBAL"),
        new MetricColDesc("CF Wait Time", "CF_WAIT_TIME_MS"),
        new MetricColDesc("CF Waits", "CF_WAITS")        
    };

    /**
     * Passed as the source name to every column of synthTopConnectionGCD, so changing it changes
     * all seven columns at once.
     */
    public static final String SYNTH_TOP_CONNECTION = "synthTopConnection";
    /*
     * Short aliases for the grid column priorities. In synthTopConnectionGCD only RESOURCE_NAME is
     * HI.
     */
    /**
     * Of these columns, APPLICATION_HANDLE, APPLICATION_NAME and STMT_TEXT share names with the
     * connection query's result. ITEM_NO, RESOURCE_NAME, RESOURCE_USAGE and RESOURCE_VALUE are not
     * produced by it. The connection query always returns '-' for STMT_TEXT.
     */
    public static final GridColDesc[] synthTopConnectionGCD = 
    {
        new GridColDesc("Item", "No", GridColFmt.INT, 7, SYNTH_TOP_CONNECTION,
            "ITEM_NO", MD),                        
        new GridColDesc("", "Server Resource", GridColFmt.LJ_TEXT, 15, SYNTH_TOP_CONNECTION,
            "RESOURCE_NAME", HI),
        new GridColDesc("Application", "Handle", GridColFmt.LONG, 11, SYNTH_TOP_CONNECTION,
            "APPLICATION_HANDLE", MD),
        new GridColDesc("Resource", "Usage", GridColFmt.PERCENT, 8, SYNTH_TOP_CONNECTION,
            "RESOURCE_USAGE", MD),                        
        new GridColDesc("Resource", "Value", GridColFmt.LONG, 12, SYNTH_TOP_CONNECTION,
            "RESOURCE_VALUE", LO),                        
        new GridColDesc("Application", "Name", GridColFmt.LJ_TEXT, 11, SYNTH_TOP_CONNECTION,
            "APPLICATION_NAME", MD),
        new GridColDesc("", "Latest statement text", GridColFmt.LJ_TEXT, 30, SYNTH_TOP_CONNECTION,
            "STMT_TEXT", LO),
    };        

    //---------------
    // TOP CONSUMERS
    //---------------
    public static final String OD_TOP_CONSUMER_GAUGE = "odTopConsumerGauge";

    /**
     * One role per column of the top consumer gauge query, in select order: lock_wait_time,
     * total_section_sort_time, bp_io_time, bp_async_io_time, prefetch_wait_time, direct_io_time,
     * total_time. Both the old and the 10.5 query return these seven in this order. total_time is
     * the sum of the other six. For example, lock 100, sort 50, bp I/O 200, async 300, prefetch 25
     * and direct 25 give 700, so each part can be read as a share of that total.
     */
    public static final ColRole[] odTopConsumerGaugeColRole = 
    {
	RAW, RAW, RAW, RAW, RAW, RAW, RAW 
    // TODO: Better DELTA all but last col?
    };  
        
    // Connection wait times plus buffer pool async I/O time
    public static final String odTopConsumerGaugeSql_OLD=
        "with conn as"+
	"\t(select"+
	"\t \t sum(lock_wait_time) as lock_wait_time "+
        "  \t,sum(total_section_sort_time) as total_section_sort_time"+
	"\t\t,sum(pool_read_time + pool_write_time) as bp_io_time "+
	"\t\t,sum(prefetch_wait_time) as prefetch_wait_time"+
	"\t\t,sum(direct_read_time + direct_write_time) as direct_io_time"+
	"\t\t,sum(lock_wait_time + total_section_sort_time + pool_read_time + pool_write_time + prefetch_wait_time + direct_read_time + direct_write_time)"+
	"\t\t\tas total_time1 "+
        "\tfrom table(mon_get_connection(null,xxx))), "+
	"bp as"+
	"\t(select " +
        "  \tsum(pool_async_read_time + pool_async_write_time) as bp_async_io_time "+
        "\tfrom table(mon_get_bufferpool(null,xxx))) "+
        "select" +
        "\t lock_wait_time"+
	"\t,total_section_sort_time"+
	"\t,bp_io_time "+
        "\t,bp_async_io_time"+
	"\t,prefetch_wait_time"+
	"\t,direct_io_time"+
	"\t,total_time1 + bp_async_io_time as total_time"+
        " from conn, bp";

    // 10.5 Query with async read time and direct I/O time
    public static final String odTopConsumerGaugeSql_10_5 =
        "select"+
        "\t sum(lock_wait_time) as lock_wait_time "+
        "  ,sum(total_section_sort_time) as total_section_sort_time"+
	"\t,sum(pool_read_time + pool_write_time) as bp_io_time "+
        "  ,sum(pool_async_read_time + pool_async_write_time) as bp_async_io_time "+	
	"\t,sum(prefetch_wait_time) as prefetch_wait_time"+
	"\t,sum(direct_read_time + direct_write_time) as direct_io_time"+
	"\t,sum(lock_wait_time + total_section_sort_time + pool_read_time + pool_write_time + pool_async_read_time + pool_async_write_time + prefetch_wait_time + direct_read_time + direct_write_time)"+
	"\t\tas total_time "+
        "from table(mon_get_database(xxx))"; 

    //---------------------------------
    // TABLESPACE INFO: Gauges and Grid
    //---------------------------------
    public static final String TABLE_SPACE_GAUGE = "tableSpaceGauge";
    /**
     * Each gauge name has a matching ColRole array below. The od variant is paired with
     * odTableSpaceGaugeColRole, the other with tableSpaceGaugeColRole.
     */
    public static final String OD_TABLE_SPACE_GAUGE = "odTableSpaceGauge";

    /*
     * In the tablespace gauge, RAW is kept for values that are averages, constants, counts or
     * sizes, where a difference between two snapshots would have no meaning.
     */
    /**
     * One role per column of the tablespace gauge query, matched by position, so this array must
     * keep the same 21 entries in the same order as the query's final select list. The first 13
     * columns and the last four are running counters and take DELTA. Positions 14 to 17
     * (avg_hit_ratio_numer, avg_hit_ratio_denom, abnormal_total, temp_space_size_bytes) stay RAW
     * because they are not counters: a delta of the constant 1 would be 0, and a tablespace count
     * or a byte size has to be shown as it stands.
     */
    public static final ColRole[] tableSpaceGaugeColRole = {
	DELTA, DELTA,
	DELTA, DELTA,	DELTA,	DELTA,
	DELTA,	DELTA,	DELTA,	DELTA,
	DELTA,	DELTA,	DELTA,	RAW, RAW,
	RAW,	RAW,	DELTA,	DELTA,	DELTA,
	DELTA
    };
    
    /**
     * Same 21 positions as tableSpaceGaugeColRole, but every column is RAW, so the counters are
     * shown as returned with no interval difference.
     */
    public static final ColRole[] odTableSpaceGaugeColRole = {
	RAW, RAW,
	RAW, RAW, RAW, RAW,
	RAW, RAW,
	RAW, RAW, RAW, RAW,
	RAW,	RAW, RAW, RAW, RAW, RAW,
	RAW,	RAW, RAW
    };
    
    
    // Tablespace gauge values summed over all tablespaces, without column-organized counters
    public static final String tableSpaceGaugeSql_OLD=
        " with all_tsp as("+
        "select"+
        "\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)"+
        "\t\tas data_hit_ratio_numer"+
        " \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom"+
        " \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)"+
        "\t\tas idx_hit_ratio_numer"+
        " \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom"+	
        " \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found"+
        "\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) "+ 
        "\t\tas all_hit_ratio_numer"+
        " \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads"+	
        "\t\t+ pool_index_l_reads + pool_temp_index_l_reads) "+ 
        "\t\tas pool_l_reads"+
        " \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads"+
        "\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)" +
        "\t\tas io_type_r"+
        " \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes"+
        " \t,sum(pool_data_l_reads) as io_type_d"+
        " \t,sum(pool_index_l_reads) as io_type_i"+
        " \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t"+
        "   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null"+
        "\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found"+
        "\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0"+
        "\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) "+ 
        "\t\tas avg_hit_ratio_numer"+
        "\t,1 as avg_hit_ratio_denom "+
        "\t,null as col_hit_numerator "+
        "\t,null as col_hit_denominator "+ 
        "\t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)"+
        "\t\tas xda_hit_numerator "+
        "\t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator "+        
        "from table(mon_get_tablespace(null,xxx))),"+
        "temp_tsp as("+
        "select"+
        "\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -"+
        "\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)"+
        "\t\tas temp_hit_ratio_numer"+
        "\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom"+ 
        "\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes"+
        " from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),"+
        "abnormal_tsp as("+
        "select"+
        "\tcount(*) as abnormal_total"+
        " from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') "+
        "select"+
        "\t all_hit_ratio_numer"+
        "\t,pool_l_reads"+
        "\t,data_hit_ratio_numer"+
        "\t,data_hit_ratio_denom"+
        "\t,idx_hit_ratio_numer"+
        "\t,idx_hit_ratio_denom"+
        "\t,temp_hit_ratio_numer"+
        "\t,temp_hit_ratio_denom"+
        "\t,io_type_r"+
        "\t,writes"+
        "\t,io_type_d"+
        "\t,io_type_i"+
        "\t,io_type_t"+
        "\t,avg_hit_ratio_numer"+
        "\t,avg_hit_ratio_denom"+
        "\t,abnormal_total"+
        "\t,temp_space_size_bytes"+
        "\t,col_hit_numerator"+
        "\t,col_hit_denominator"+
        "\t,xda_hit_numerator"+
        "\t,xda_hit_denominator"+
        " from all_tsp, temp_tsp, abnormal_tsp";

    // Gauge computations may vary by RTMON version.
    public static final String tableSpaceGaugeSql_10_5=
        " with all_tsp as("+
        "select"+
        "\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)"+
        "\t\tas data_hit_ratio_numer"+
        " \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom"+
        " \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)"+
        "\t\tas idx_hit_ratio_numer"+
        " \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom"+	
        " \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found"+
        "\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found) "+ 
        "\t\tas all_hit_ratio_numer"+
        " \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads "+	
        "\t\t+ pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) "+ 
        "\t\tas pool_l_reads"+
        " \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads"+
        "\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads + direct_reads)" +
        "\t\tas io_type_r"+
        " \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + pool_col_writes + direct_writes) as writes"+
        " \t,sum(pool_data_l_reads) as io_type_d"+
        " \t,sum(pool_index_l_reads) as io_type_i"+
        " \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) as io_type_t"+
        "   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads"+
        "\t\t                 + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) = 0 then null"+
        "\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found"+
        "\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found)*1.0"+
        "\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads"+
        "\t\t\t\t\t\t + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) end) as double) "+ 
        "\t\tas avg_hit_ratio_numer"+
        "\t,1 as avg_hit_ratio_denom "+
        "\t,sum(pool_col_lbp_pages_found - pool_async_col_lbp_pages_found)"+
        "\t\tas col_hit_numerator "+
        "\t,sum(pool_col_l_reads + pool_temp_col_l_reads) as col_hit_denominator "+
        "\t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)"+
        "\t\tas xda_hit_numerator "+
        "\t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator "+        
        "from table(mon_get_tablespace(null,xxx))),"+
        "temp_tsp as("+
        "select"+
        "\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) -"+
        "\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads + pool_temp_col_p_reads)"+
        "\t\tas temp_hit_ratio_numer"+
        "\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads)"+
        "\t\tas temp_hit_ratio_denom"+ 
        "\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes"+
        " from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),"+
        "abnormal_tsp as("+
        "select"+
        "\tcount(*) as abnormal_total"+
        " from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') "+
        "select"+
        "\t all_hit_ratio_numer"+
        "\t,pool_l_reads"+
        "\t,data_hit_ratio_numer"+
        "\t,data_hit_ratio_denom"+
        "\t,idx_hit_ratio_numer"+
        "\t,idx_hit_ratio_denom"+
        "\t,temp_hit_ratio_numer"+
        "\t,temp_hit_ratio_denom"+
        "\t,io_type_r"+
        "\t,writes"+
        "\t,io_type_d"+
        "\t,io_type_i"+
        "\t,io_type_t"+
        "\t,avg_hit_ratio_numer"+
        "\t,avg_hit_ratio_denom"+
        "\t,abnormal_total"+
        "\t,temp_space_size_bytes"+
        "\t,col_hit_numerator"+
        "\t,col_hit_denominator"+
        "\t,xda_hit_numerator"+
        "\t,xda_hit_denominator"+
        " from all_tsp, temp_tsp, abnormal_tsp";  

    /**
     * Names for the tablespace grid; the od form follows the same naming as the od gauges above.
     */
    public static final String TABLE_SPACE_GRID = "tableSpaceGrid";
    public static final String OD_TABLE_SPACE_GRID = "odTableSpaceGrid";
    
    /*
     * Holds the table space grid queries and the column-role arrays that go with them. Both query
     * strings return the same 46 select-list columns in the same order, and each role array also has
     * 46 entries. Adding, removing or moving a column in one query therefore means changing the other
     * query and both role arrays at the same position.
     */
    /*
     * These are short aliases for the ColRole constants, used only to keep the long role arrays
     * readable. They are the same enum values, so either spelling can be used in the arrays.
     */
    // ********  Tablespace grid queries ************
    public static final ColRole[] tableSpaceGridColRole =
    {
        ROW_ID, RAW, RAW, 
        DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
        DELTA, RAW, DELTA, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
        RAW, RAW, RAW, RAW, DELTA
    };
    /**
     * Role array of the same length, 46, with ROW_ID at index 0 and every other column RAW. No
     * column here is marked DELTA. It has to stay aligned, entry for entry, with the same select
     * list as tableSpaceGridColRole.
     */
    public static final ColRole[] odTableSpaceGridColRole =
    {
        ROW_ID, RAW, RAW, 
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW
    };
    
    /**
     * Table space summary query without the column-organized (col) pool counters.
     * The placeholder xxx stands for the second argument of the monitor table functions.
     */
    public static final String tableSpaceGridSql_OLD = 
        "select " +
            "\tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) " +
                "\t\telse cast(tbsp_name as varchar(30)) end " +
                    "\t\t\tas tbsp_name " +
            "\t," +
            "case when tbsp_content_type='ANY' then varchar('Regular', 16)   " +
            		"\t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   " +
            		"\t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   " +
            		"\t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           " +
            		"else varchar('Unknown', 16) end " +
            		"\t\t\tas tbsp_content_type " +
            "\t," +
            "tbsp_state " +
            "\t," +
            "sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
                "\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) " +
                "\t\tas pool_l_reads " +
            "\t," +
            "sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads " +
                "\t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) " +
                "\t\tas pool_p_reads  " +
            "\t," +
            "sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found " +
                "\t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  " +
                "\t\tas all_hit_ratio_numer " +
            "\t," +
            "sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads " +
            "\t," +
            "sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req " +
            "\t," +
            "sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes " +
            "\t," +
            "sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes " +
            "\t," +
            "sum(mtsp.direct_writes) as direct_writes " +
            "\t," +
            "sum(mtsp.pool_data_writes) as pool_data_writes " +
            "\t," +
            "sum(mtsp.pool_index_writes) as pool_index_writes " +
            "\t," +
            "sum(mtsp.direct_reads) as direct_reads " +
            "\t," +
            "sum(mtsp.direct_read_reqs) as direct_read_reqs  " +
            "\t," +
            "sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms " +
            "\t," +
            "sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads " +
                "\t\t+ mtsp.direct_reads) as total_reads   " +
            "\t," +
            "sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms " +
            "\t," +
            "sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes " +
            "\t," +
            "count(*) as num_dbp " +
            "\t," +
            "sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) " +
                "\t\tas read_bytes " +
            "\t," +
            "sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes " +
            "\t," +
            "sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes " +
            "\t," +
            "case when sum(tbsp_extent_size) = 0 then null " +
            	  "\t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end " +
                "\t\t\tas num_extent  " +
            "\t," +
            "case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) " +
            	  "\t\t  else null end " +
                "\t\t\tas top_space_bytes  " +
            "\t," +
            "case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) " +
            	  "\t\t  else null end " +
                "\t\t\tas max_top_space_bytes  " +
            "\t," +
            "cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) " +
            		"\t\t  \t   else null end as double) " +
                "\t\t\tas percent_full " +
            "\t," +
            "case when max(tbsp_max_page_top) = 0 then null " +
            	  "\t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end " +
                "\t\t\tas data_skew " +
            "\t," +
            "case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
                "\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null " +
            	"\t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
                "\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 " +
                "\t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
                "\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) " +
            	"\t\tend as io_skew " +
            "\t," +
            "max(tbsp_type) as tbsp_type " +
            "\t," +
    	    "case when max(fs_caching) = 0 then varchar('Yes', 3) " +
    		  "\t\t  else varchar('No', 3) end " +
    	        "\t\t\tas fs_caching " +
    	    "\t," +
            "case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) " +
            	  "\t\t  else varchar('No', 3) end " +
                "\t\t\tas tbsp_using_auto_storage " +
            "\t," +
            "case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) " +
            	  "\t\t  else varchar('No', 3) end " +
                "\t\t\tas tbsp_auto_resize_enabled " +
            "\t," +
            "null as tbsp_last_resize_failed  " +
            "\t," +
            "null as tbsp_last_resize_time\t\t\t" +
            ",sum(mtsp.files_closed) as files_closed " +
            "\t,sum(pool_no_victim_buffer) as pool_no_victim_buffer " +
            "\t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages " +
            "\t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads " +
            "\t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads " +
            "\t,sum(mtsp.pool_xda_writes) as xda_writes " +
            "\t,sum(tbsp_page_size) as tbsp_page_size_bytes " +
            "\t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes " +
            "\t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes " +
            "\t,min(tablespace_min_recovery_time) as min_recovery_time " +
            "\t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes " +
                "\t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads " +
                "\t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) " +
                "\t\tas io " +
            "from table(mon_get_tablespace(null,xxx)) as mtsp " +
            "\tleft outer join syscat.bufferpools as bp " +
                "\t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid " +
            "\tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp " +
                "\t\ton bp.bpname=mbp.bp_name and " +
                "\t\t   mtsp.member=mbp.member " +
            "group by tbsp_name, tbsp_content_type, tbsp_state ";
    
    /**
     * Table space summary query that also counts the column-organized (col) pool reads and writes
     * and reports the last auto-resize failure and time.
     * The placeholder xxx stands for the second argument of the monitor table functions.
     */
    public static final String tableSpaceGridSql_10_5 = 
        "select " +
            "\tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) " +
            	  "\t\t  else cast(tbsp_name as varchar(30)) end " +
                    "\t\t\tas tbsp_name " +
            "\t," +
            "case when tbsp_content_type='ANY' then varchar('Regular', 16)   " +
            	  "\t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   " +
            	  "\t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   " +
            	  "\t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           " +
            	  "else varchar('Unknown', 16) end " +
            		"\t\t\tas tbsp_content_type " +
            "\t," +
            "tbsp_state " +
            "\t," +
            "sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
        		"\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads " +
        		"\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) " +
        		"\t\tas pool_l_reads " +
            "\t," + 
            "sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads " +
        		"\t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads " +
        		"\t\t+ mtsp.pool_col_p_reads + mtsp.pool_temp_col_p_reads) " +
        		"\t\tas pool_p_reads  " +
            "\t," + 
            "sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found + mtsp.pool_col_lbp_pages_found " +
        		"\t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found - mtsp.pool_async_col_lbp_pages_found)  " +
        		"\t\tas all_hit_ratio_numer " +
            "\t," + 
             "sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads) " +
        		"\t\tas async_reads " +
            "\t," + 
            "sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs + mtsp.pool_async_col_read_reqs) " +
        		"\t\tas async_read_req " +
            "\t," + 
            "sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes) " +
        		"\t\tas writes " +
            "\t," + 
            "sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes + mtsp.pool_async_col_writes) " +
        		"\t\tas async_writes " +
            "\t," + 
            "sum(mtsp.direct_writes) as direct_writes " +
            "\t," + 
            "sum(mtsp.pool_data_writes) as pool_data_writes " +
            "\t," + 
            "sum(mtsp.pool_index_writes) as pool_index_writes " +
            "\t," + 
            "sum(mtsp.direct_reads) as direct_reads " +
            "\t," + 
            "sum(mtsp.direct_read_reqs) as direct_read_reqs  " +
            "\t," + 
            "sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms " +
            "\t," + 
            "sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads " +
        		"\t\t+ mtsp.direct_reads) as total_reads   " +
        		"\t," + 
            "sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms " +
            "\t," + 
            "sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) " +
        		"\t\tas total_writes " +
            "\t," + 
            "count(*) as num_dbp " +
            "\t," + 
            "sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads)) " +
        		"\t\tas read_bytes " +
            "\t," + 
            "sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes " +
            "\t," + 
            "sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes " +
            "\t," + 
            "case when sum(tbsp_extent_size) = 0 then null " +
            	  "\t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end " +
        		"\t\t\tas num_extent  " +
        		"\t," + 
            "case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) " +
            	  "\t\t  else null end " +
        		"\t\t\tas top_space_bytes  " +
        		"\t," + 
            "case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) " +
            	  "\t\t  else null end " +
        		"\t\t\tas max_top_space_bytes  " +
        		"\t," + 
            "cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) " +
            		"\t\t       else null end as double) " +
        		"\t\t\tas percent_full " +
        		"\t," + 
            "case when max(tbsp_max_page_top) = 0 then null " +
            	  "\t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end " +
        		"\t\t\tas data_skew " +
            "\t," + 
            "case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
        		"\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads " +
        		"\t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) = 0 then null " +
        		"\t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
        		"\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads " +
        		"\t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) * 1.0 " +
        		"\t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
        		"\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads " +
        		"\t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads)) " +
            	"\t\tend as io_skew " +
        	"\t," + 
            "max(tbsp_type) as tbsp_type " +
            "\t," + 
        	"case when max(fs_caching) = 0 then varchar('Yes', 3) " +
        	      "\t\t  else varchar('No', 3) end " +
            	"\t\t\tas fs_caching " +
            "\t," + 
            "case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) " +
            	  "\t\t  else varchar('No', 3) end " +
            	"\t\t\tas tbsp_using_auto_storage " +
            "\t," + 
            "case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) " +
            	  "\t\t  else varchar('No', 3) end " +
            	"\t\t\tas tbsp_auto_resize_enabled " +
            "\t," + 
            "case when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) = 1 then varchar('Yes', 3) " +
            	  "\t\t  when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) <> 1 then varchar('No', 3) " +
            	  "\t\t  else null end " +
            	"\t\t\tas tbsp_last_resize_failed  " +
            "\t," + 
            "min(tbsp_last_resize_time) as tbsp_last_resize_time\t\t\t" +
            ",sum(mtsp.files_closed) as files_closed " +
            "\t,sum(pool_no_victim_buffer) as pool_no_victim_buffer " +
            "\t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages " +
            "\t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads " +
            "\t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads " +
            "\t,sum(mtsp.pool_xda_writes) as xda_writes " +
            "\t,sum(tbsp_page_size) as tbsp_page_size_bytes " +
            "\t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes " +
            "\t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes " +
            "\t,min(tablespace_min_recovery_time) as min_recovery_time " +
            "\t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes " +
            	"\t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads " +
            	"\t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads " +
            	"\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) " +
        		"\t\tas io " +
            "from table(mon_get_tablespace(null,xxx)) as mtsp " +
            "\tleft outer join syscat.bufferpools as bp " +
            	"\t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid " +
            "\tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp " +
            	"\t\ton bp.bpname=mbp.bp_name and " +
            	"\t\t   mtsp.member=mbp.member " +
            "group by tbsp_name, tbsp_content_type, tbsp_state ";

    /*
     * Column layouts, column roles and SQL for the text tablespace and table views, each grid having a
     * live name and an od name.
     */
    /*
     * Short aliases keep the role arrays below readable; they are the same constants as in
     * ColRole.
     */
    /*
     * ROW_ID is used only in tableGridColRole, as its first entry.
     */
    /*
     * Short aliases for the grid priorities. Some rows spell out GridColDesc.GridColPriority
     * instead, and both forms give the same value.
     */
    /*
     * MD is the priority of most columns; HI is given only to the tablespace name.
     */
    /*
     * LO marks the optional columns, such as the XDA, FSC and Minimum Recovery_Time entries.
     */
    //*******************************************************************************
    // Basic Tablespace Grid
    //*******************************************************************************
    /**
     * Each entry gives the header lines for tableSpaceGrid, then the header lines for
     * odTableSpaceGrid, then a number, the source column name and a priority. The live grid labels
     * counters PER_SEC_LABEL with "/s" headers, while the od grid shows the same column as LONG
     * without "/s". In most rows the number equals the length of the longest live header word, for
     * example 11 for "PrefPages/s". The "column N" notes give array positions, so inserting an
     * entry moves every later one.
     */
    public static final GridColDesc[] tableSpaceGridGCD = new GridColDesc[] {
        // column 0
        new GridColDesc("Tablespace",        "Name",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tablespace", "Name", "odTableSpaceGrid", GridColFmt.LJ_TEXT,      10, "TBSP_NAME", GridColDesc.GridColPriority.HI),
        // column 1,2
        new GridColDesc("Logical",           "Reads/s",    "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Logical", "Reads", "odTableSpaceGrid",   GridColFmt.LONG, 7, "POOL_L_READS", MD),
        new GridColDesc("Physical",          "Reads/s",    "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Physical", "Reads", "odTableSpaceGrid",   GridColFmt.LONG, 8, "POOL_P_READS", MD),
        new GridColDesc("Hit",               "Ratio%",     "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Hit", "Ratio%", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ, 6, "HIT_RATIO",MD),
        new GridColDesc("Async",             "Reads%",     "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Async",  "Reads%", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ,             6, "ASYNC_READ_RATIO", MD),
        new GridColDesc("Pages",             "Aread",      "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Pages", "Aread", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ,              5, "AVG_PAGES_AREAD", MD),
        // column 6, 7
        new GridColDesc("",                  "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "WRITES", MD),
        new GridColDesc("Async",             "Reads/s",    "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Async", "Reads", "odTableSpaceGrid",   GridColFmt.LONG, 7, "ASYNC_READS", MD),
        new GridColDesc("Async",             "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Async", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "ASYNC_WRITES", MD),
        new GridColDesc("Direct",            "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Direct", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "DIRECT_WRITES", MD),
        // columns 10, 11
        new GridColDesc("Data",              "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Data", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "POOL_DATA_WRITES", MD),
        new GridColDesc("Index",             "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Index", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "POOL_INDEX_WRITES", MD),
        // column 12
        new GridColDesc("Avg_Reads",         "Dir_Reqs",   "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Avg_Reads", "Dir_Reqs", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ,9, "AVG_READ_REQUEST", MD),
        // column 13
        new GridColDesc("Avg",               "RdTime(ms)", "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Avg", "RdTime(ms)", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ, 10, "AVG_READ_TIME", MD),
        // column 14
        new GridColDesc("Avg",               "WrTime(ms)", "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Avg", "WrTime(ms)", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ, 10, "AVG_WRITE_TIME", MD),
        // column 15
        new GridColDesc("Tbsp",              "Type",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tbsp", "Type",       "odTableSpaceGrid",   GridColFmt.LJ_TEXT,        4, "TBSP_CONTENT_TYPE", MD),
        // column 16
        new GridColDesc("# of",              "DBP",        "tableSpaceGrid", GridColFmt.INT, "# of", "DBP", "odTableSpaceGrid",   GridColFmt.INT,       4, "NUM_DBP", MD),
        // column 17
        new GridColDesc("Avg",               "PrefSize",   "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Avg", "PrefSize", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ,       8, "AVG_PREFSIZE", MD),
        // column 18
        new GridColDesc("I/O",               "Skew",       "tableSpaceGrid", GridColFmt.DOUBLE, "I/O", "Skew", "odTableSpaceGrid",   GridColFmt.DOUBLE,       4, "IO_SKEW", MD),
        // column 19
        new GridColDesc("Tbspace",           "Status",     "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tbspace", "Status", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       7, "TBSP_STATE", MD),
        // column 20
        new GridColDesc("Tbspace",           "Type",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tbspace", "Type", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       7, "TBSP_TYPE", MD),
        // column 21
        new GridColDesc("FSC",               "On",         "tableSpaceGrid", GridColFmt.LJ_TEXT, "FSC", "On", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       3, "FS_CACHING", GridColDesc.GridColPriority.LO),
        // column 22
        new GridColDesc("File",              "Closed/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "File", "Closed",   "odTableSpaceGrid",   GridColFmt.LONG,       8, "FILES_CLOSED", GridColDesc.GridColPriority.LO),
        new GridColDesc("Victim",            "Buffers/s",  "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Victim", "Buffers",   "odTableSpaceGrid",   GridColFmt.LONG,       8, "POOL_NO_VICTIM_BUFFER", MD),
        // column 24
        new GridColDesc("Unread",            "PrefPages/s", "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Unread", "PrefPages",   "odTableSpaceGrid",   GridColFmt.LONG,       11, "UNREAD_PREFETCH_PAGES", MD),
        // column 25
        new GridColDesc("XDA",            "l_reads/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "XDA", "l_reads",           "odTableSpaceGrid",   GridColFmt.LONG,       9, "XDA_L_READS", LO),
        // column 26
        new GridColDesc("XDA",            "p_reads/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "XDA", "p_reads",           "odTableSpaceGrid",   GridColFmt.LONG,       9, "XDA_P_READS", LO),
        // column 27
        new GridColDesc("XDA",            "l_writes/s",     "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "XDA", "l_writes",          "odTableSpaceGrid",   GridColFmt.LONG,       10, "XDA_WRITES", MD),
        // column 28
        new GridColDesc("Prefetch",          "Size",           "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Prefetch", "Size",    "odTableSpaceGrid",    GridColFmt.CUSTOM_RJ,    8, "PREFETCH_SIZE_BYTES", LO),
        // column 29
        new GridColDesc("",                  "IO/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "", "IO", "odTableSpaceGrid",   GridColFmt.LONG,       4, "IO", MD),
    };

    //*******************************************************************************
    // Tablespace Utilization Grid
    //*******************************************************************************
    public static final GridColDesc[] tableSpaceUtilGridGCD = new GridColDesc[] {
        new GridColDesc("Tablespace",        "Name",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tablespace", "Name", "odTableSpaceGrid", GridColFmt.LJ_TEXT,      10, "TBSP_NAME", GridColDesc.GridColPriority.HI),
        new GridColDesc("Logical",           "Reads/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Logical", "Reads", "odTableSpaceGrid",   GridColFmt.LONG,       7, "POOL_L_READS", MD),
        // column 2
        new GridColDesc("Physical",          "Reads/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Physical", "Reads", "odTableSpaceGrid",   GridColFmt.LONG,       8, "POOL_P_READS", MD),
        // column 3
        new GridColDesc("",                  "Writes/s",      "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "", "Writes", "odTableSpaceGrid",   GridColFmt.LONG,       8, "WRITES", MD),
        // column 4
        new GridColDesc("Tbsp",              "Type",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tbsp", "Type",       "odTableSpaceGrid",   GridColFmt.LJ_TEXT,        4, "TBSP_CONTENT_TYPE", MD),
        // column 5
        new GridColDesc("# of",              "DBP",        "tableSpaceGrid", GridColFmt.INT, "# of", "DBP", "odTableSpaceGrid",   GridColFmt.INT,       4, "NUM_DBP", MD),
        // column 6
        new GridColDesc("Space",             "Used",    "tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Space", "Used", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL,       5, "USED_SPACE_BYTES", MD),
        // column 7
        new GridColDesc("Total",             "Size",     "tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Total", "Size", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL,       5, "TOTAL_SPACE_BYTES", MD),
        // column 8
        new GridColDesc("# of",              "Extents",    "tableSpaceGrid", GridColFmt.DOUBLE, "# of", "Extents", "odTableSpaceGrid",   GridColFmt.DOUBLE,        10, "NUM_EXTENT", LO),
        // column 9
        new GridColDesc("High",              "WaterMark","tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "High", "WaterMark", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL, 9, "TOP_SPACE_BYTES", MD),
        // column 10
        new GridColDesc("Max High",          "WaterMark","tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Max High", "WaterMark", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL, 9, "MAX_TOP_SPACE_BYTES", MD),
        // column 11
        new GridColDesc("%",                 "Full",     "tableSpaceGrid", GridColFmt.PERCENT,"%", "Full", "odTableSpaceGrid",   GridColFmt.PERCENT,       6, "PERCENT_FULL", MD),
        // column 12
        new GridColDesc("Data",              "Skew",       "tableSpaceGrid", GridColFmt.DOUBLE, "Data", "Skew", "odTableSpaceGrid",   GridColFmt.DOUBLE,       4, "DATA_SKEW", MD),
        // column 13
        new GridColDesc("Auto",              "Stor",    "tableSpaceGrid", GridColFmt.LJ_TEXT, "Auto", "Stor", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       4, "TBSP_USING_AUTO_STORAGE", MD),
        // column 14
        new GridColDesc("Auto",              "Size",     "tableSpaceGrid", GridColFmt.LJ_TEXT, "Auto", "Size", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       4, "TBSP_AUTO_RESIZE_ENABLED", MD),
        // column 15
        new GridColDesc("Failed",            "Resize",     "tableSpaceGrid", GridColFmt.LJ_TEXT, "Failed", "Resize", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       6, "TBSP_LAST_RESIZE_FAILED", MD),
        // column 16
        new GridColDesc("Last",              "Resize",     "tableSpaceGrid", GridColFmt.TS2DATETIME, "Last", "Resize", "odTableSpaceGrid",   GridColFmt.TS2DATETIME, 6, "TBSP_LAST_RESIZE_TIME", MD),
        // column 17
        new GridColDesc("Page",              "Size",     "tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Page", "Size", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL,       4, "TBSP_PAGE_SIZE_BYTES", MD),
        // column 18
        new GridColDesc("Extent",            "Size",     "tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Extent", "Size", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL,       6, "EXTENT_SIZE_BYTES", MD),
        // column 19
        new GridColDesc("Prefetch",              "Size",       "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Prefetch", "Size", "odTableSpaceGrid",  GridColFmt.CUSTOM_RJ,   8, "PREFETCH_SIZE_BYTES", LO),
        // column 20
        new GridColDesc("Minimum",           "Recovery_Time", "tableSpaceGrid", GridColFmt.TS2DATETIME, "Minimum", "Recovery_Time", "odTableSpaceGrid",   GridColFmt.TS2DATETIME, 13, "MIN_RECOVERY_TIME", LO),

    };

    //*******************************************************************************
    //
    // Table Gauge
    //
    //*******************************************************************************
    public static final String TABLE_GAUGE = "tableGauge";
    /**
     * The live and od variants of the table gauge are told apart by these two names.
     */
    public static final String OD_TABLE_GAUGE = "odTableGauge";
    // Column roles for the table gauges and registration of the tablespace and table queries.
    /*
     * One role per column of the tableGauge query, in select order. The counters rows_read and
     * rows_written are DELTA, the sizes tmpsp_size and tbsp_size are RAW, and rows_total is DELTA.
     * Any column added, removed or moved in that query needs the matching change here so the roles
     * stay aligned.
     */
    /**
     * One role per column of tableGaugeSql, in select order. The row counters (rows_read,
     * rows_written, rows_total) are DELTA, the two sizes are RAW. Adding, removing or moving a
     * select column needs the same change here.
     */
    public static final ColRole[] tableGaugeColRole = new ColRole[] {DELTA, DELTA, RAW, RAW, DELTA };
    /*
     * Roles for the same five columns of odTableGauge, all of them RAW; unlike tableGaugeColRole,
     * none is marked DELTA.
     */
    /**
     * The odTableGauge variant takes all five gauge columns as RAW, so it shows them as read
     * rather than as deltas.
     */
    public static final ColRole[] odTableGaugeColRole = new ColRole[] {RAW, RAW, RAW, RAW, RAW };

    /**
     * The tbsp block adds data and index logical pages per member and tablespace, times that
     * tablespace's page size, leaving out SYSTEMP; tmpsp takes only SYSTEMP. Both sizes are
     * divided by 1024, so 2000 pages of 4096 bytes give 8192000 / 1024 = 8000. The five selected
     * columns, in order, are rows_read, rows_written, tmpsp_size, tbsp_size and rows_total, and
     * rows_total is rows_read plus rows_written.
     */
    public static final String tableGaugeSql = " with " +
            "tbsp as (select ((sum(tb.data_object_l_pages) + sum(tb.index_object_l_pages)) * tbs.TBSP_PAGE_SIZE) as tb_size " +
            "from table (mon_get_table(null, null, xxx)) tb , table(mon_get_tablespace(null, xxx)) tbs " +
            "where tb.tbsp_id = tbs.tbsp_id and tb.member = tbs.member " +
                    "and (tbs.TBSP_CONTENT_TYPE != 'SYSTEMP' and tbs.TBSP_CONTENT_TYPE != 'SYSTEMP') " +
            "group by tb.member, tbs.tbsp_name, tbs.TBSP_PAGE_SIZE) ,    " +
            "tmpsp as (select tbs.tbsp_name, ((sum(tb.data_object_l_pages) + sum(tb.index_object_l_pages)) * tbs.TBSP_PAGE_SIZE) as tmptb_size " +
            "from table (mon_get_table(null, null, xxx)) tb , table(mon_get_tablespace(null, xxx)) tbs " +
            "where tb.tbsp_id = tbs.tbsp_id and tb.member = tbs.member " +
                "and (tbs.TBSP_CONTENT_TYPE = 'SYSTEMP' and tbs.TBSP_CONTENT_TYPE = 'SYSTEMP')    " +
            "group by tb.member, tbs.tbsp_name, tbs.TBSP_PAGE_SIZE) " +
            "select " +
            "sum(rows_read) as rows_read ," +
            "(sum(rows_inserted) +  sum(rows_updated) + sum(rows_deleted)) as rows_written ," +
            "(select (sum(tmptb_size) / 1024) from tmpsp) as tmpsp_size ," +
            "(select (sum(tb_size) / 1024) from tbsp) as tbsp_size ," +
            "(sum(rows_read) + sum(rows_inserted) +  sum(rows_updated) + sum(rows_deleted)) as rows_total " +
            "from table(mon_get_table(null,null,xxx))" ;

    //*******************************************************************************
    //
    // Table Grid
    //
    //*******************************************************************************
    public static final String TABLE_GRID = "tableGrid";
    /**
     * The live and od variants of the table grid are told apart by these two names.
     */
    public static final String OD_TABLE_GRID = "odTableGrid";
    /**
     * One role per column of the table grid, in order; the trailing numbers are running counts, so
     * this array covers 25 columns. The first column is ROW_ID, and there are DELTA entries in
     * positions 2 to 6 and at 10. Inserting a column anywhere shifts every later role.
     */
    public static final ColRole[] tableGridColRole = new ColRole[] {ROW_ID, DELTA, DELTA, DELTA, DELTA,
                                                                      DELTA, RAW, RAW, RAW, DELTA, // 10
                                                                      RAW, RAW, RAW, RAW, RAW, // 15
                                                                      RAW, RAW, RAW, RAW, RAW, // 20
                                                                      RAW, RAW, RAW, RAW, RAW}; // 25

    // SWB Grid and OD Grid Column Display Descriptors

    //
    // tableGridGCD
    //

    /*
     * Column descriptors, column roles and SQL text for the table and HADR grids. Each descriptor's
     * pick string is an upper-case alias from the matching query, so renaming a query alias means
     * renaming the pick too. In tableGridGCD the first data source shows per-second rates and the
     * second shows raw LONG counts of the same field. odTableGridColRole has 25 entries, one per
     * select column of tableGridSql in order, with the schema.table name first as ROW_ID; keep both in
     * step when adding a column.
     */
    /*
     * Short aliases keep each role array on one or two lines.
     */
    /*
     * Short aliases keep the priority column of the descriptor tables narrow.
     */
    public static final GridColDesc[] tableGridGCD = {
// @formatter:off
/*  Az headerA1   headerA2     dataSrcA                    fmtA                            headerB1   headerB2     dataSrcB                    fmtB                             blen     pick                            priority   */
        new GridColDesc("Table",   "Name",     "tableGrid",   GridColFmt.LJ_TEXT,         "Table",   "Name",      "odTableGrid",   GridColFmt.LJ_TEXT,       36,      "TABNAME",                      HI),
        new GridColDesc("Table",   "Type",     "tableGrid",   GridColFmt.LJ_TEXT,         "Table",   "Type",      "odTableGrid",   GridColFmt.LJ_TEXT,        8,      "TAB_TYPE",                     LO),
        new GridColDesc("Table",   "Scans/s",  "tableGrid",   GridColFmt.PER_SEC_LABEL,   "Table",   "Scans",     "odTableGrid",   GridColFmt.LONG,          10,      "TABLE_SCANS",                  MD),
        new GridColDesc("Rows",    "Read/s",   "tableGrid",   GridColFmt.PER_SEC_LABEL,   "Rows",    "Read",      "odTableGrid",   GridColFmt.LONG,          10,      "ROWS_READ",                    MD),
        new GridColDesc("Rows",    "Inserted/s", "tableGrid", GridColFmt.PER_SEC_LABEL,   "Rows",    "Inserted",  "odTableGrid",   GridColFmt.LONG,          10,      "ROWS_INSERTED",                MD),
        new GridColDesc("Rows",    "Updated/s","tableGrid",   GridColFmt.PER_SEC_LABEL,   "Rows",    "Updated",   "odTableGrid",   GridColFmt.LONG,          10,      "ROWS_UPDATED",                 MD),
        new GridColDesc("Rows",    "Deleted/s","tableGrid",   GridColFmt.PER_SEC_LABEL,   "Rows",    "Deleted",   "odTableGrid",   GridColFmt.LONG,          10,      "ROWS_DELETED",                 MD),
        new GridColDesc("Page",    "Reorgs",   "tableGrid",   GridColFmt.LONG,            "Page",    "Reorgs",    "odTableGrid",   GridColFmt.LONG,           8,      "PAGE_REORGS",                  MD),
        new GridColDesc("Rows",    "Overflows/s", "tableGrid", GridColFmt.PER_SEC_LABEL,  "Rows",    "Overflows", "odTableGrid",   GridColFmt.LONG,          11,      "OVERFLOW_ACCESSES",            MD),
        new GridColDesc("Appl",    "Handle",   "tableGrid",   GridColFmt.LJ_TEXT,         "Appl",    "Handle",    "odTableGrid",   GridColFmt.LJ_TEXT,      10,      "APPLICATION_HANDLE",           MD),
        new GridColDesc("DB",      "User",     "tableGrid",   GridColFmt.LJ_TEXT,         "DB",      "User",      "odTableGrid",   GridColFmt.LJ_TEXT,      10,      "DBUSER",                       LO),
        new GridColDesc("# of",    "member",   "tableGrid",   GridColFmt.INT,             "# of",    "member",     "odTableGrid",   GridColFmt.INT,          6,      "NUM_MEMBERS",                  LO),
        new GridColDesc("Rows read", "Skew",    "tableGrid",   GridColFmt.DOUBLE,         "Rows read", "Skew",    "odTableGrid",   GridColFmt.DOUBLE,      10,      "ROWS_READ_SKEW",               HI),
    // @formatter:on
    };

    public static final GridColDesc[] tableUtilGridGCD = {
// @formatter:off
/*  Az headerA1   headerA2             dataSrcA                    fmtA                    headerB1   headerB2             dataSrcB                    fmtB                      blen     pick                            priority   */
        new GridColDesc("Table",     "Name",             "tableGrid",   GridColFmt.LJ_TEXT,      "Table",       "Name",             "odTableGrid",   GridColFmt.LJ_TEXT,     36,      "TABNAME",                      HI),
        new GridColDesc("Table",   "Scans/s",           "tableGrid",   GridColFmt.PER_SEC_LABEL,      "Table",       "Scans",           "odTableGrid",   GridColFmt.LONG,     10,      "TABLE_SCANS",                      MD),
        new GridColDesc("Table",   "Type",             "tableGrid",   GridColFmt.LJ_TEXT,      "Table",       "Type",             "odTableGrid",   GridColFmt.LJ_TEXT,     8,      "TAB_TYPE",                     LO),
        new GridColDesc("Tablespace","Name",           "tableGrid",   GridColFmt.LJ_TEXT,      "Tablespace",  "Name",           "odTableGrid",   GridColFmt.LJ_TEXT,      18,     "TBSP_NAME",                MD),
        new GridColDesc("# of",    "member",           "tableGrid",   GridColFmt.INT,          "# of",        "member",           "odTableGrid",   GridColFmt.INT,          6,      "NUM_MEMBERS",              LO),
        new GridColDesc("Table",   "Size",                   "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "Table",       "Size",          "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "TABLE_SIZE",                    MD),
        new GridColDesc("Table Size",   "Skew",           "tableGrid",   GridColFmt.DOUBLE,      "Table Size",    "Skew",                "odTableGrid",   GridColFmt.DOUBLE,   10,      "TABLE_SIZE_SKEW",               HI),
        new GridColDesc("Data",   "Size",            "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "Data",        "Size",             "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "DATA_SIZE",                    MD),
        new GridColDesc("LOB+Long","Size",             "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "LOB+Long",    "Size",               "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "LOB_PLUS_LONG_SIZE",                  MD),
        new GridColDesc("Index",   "Size",             "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "Index",   "Size",               "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "INDEX_SIZE",                 MD),
        new GridColDesc("XDA",   "Size",             "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "XDA",   "Size",               "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "XDA_SIZE",                 MD),
        new GridColDesc("Page reclaims","(exclusive)", "tableGrid",   GridColFmt.LONG,"Page reclaims", "(exclusive)",        "odTableGrid",   GridColFmt.LONG,13,    "PAGE_RECLAIMS_X",                LO),
        new GridColDesc("Page reclaims","(shared)",    "tableGrid",   GridColFmt.LONG,"Page reclaims", "(shared)",           "odTableGrid",   GridColFmt.LONG,13,    "PAGE_RECLAIMS_S",                LO) };
    // @formatter:on

    /**
     * OD Column Roles for the TableGrid
     */
    public static final ColRole[] odTableGridColRole = { ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
            RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW };

    /**
     * SQL for the TableGrid the SWB
     */
    public static final String tableGridSql = "with by_member as ( " + "\tselect t.tabschema as tabschema " + "\t\t, t.tabname as tabname "
            + "\t\t, t.member " + "\t\t, t.tab_type " + "\t\t, ts.tbsp_name as tbsp_name " + "\t\t, sum(t.table_scans) as table_scans "
            + "\t\t, sum(t.rows_read) as rows_read " + "\t\t, sum(t.rows_inserted) as rows_inserted " + "\t\t, sum(t.rows_updated) as rows_updated "
            + "\t\t, sum(t.rows_deleted) as rows_deleted "
            + "\t\t, sum(coalesce(t.data_object_l_pages,0)) as data_object_l_pages "
            + "\t\t, sum(coalesce(t.index_object_l_pages,0)) as index_object_l_pages " + "\t\t, sum(t.page_reorgs) as page_reorgs "
            + "\t\t, sum(t.overflow_accesses) as overflow_accesses "
            + "\t\t, sum(coalesce(t.data_object_l_pages,0) * ts.tbsp_page_size) as data_size "
            + "\t\t, sum(coalesce(t.index_object_l_pages,0) * tsi.tbsp_page_size) as index_size "
            + "\t\t, sum(coalesce(t.lob_object_l_pages,0) * ts.tbsp_page_size) as lob_size "
            + "\t\t, sum(coalesce(t.long_object_l_pages,0) * tsl.tbsp_page_size) as long_size "
            + "\t\t, sum(coalesce(t.xda_object_l_pages,0) * ts.tbsp_page_size) as xda_size "
            + "\t\t, sum(coalesce(pai.page_reclaims_x,0)) as page_reclaims_x "
            + "\t\t, sum(coalesce(pai.page_reclaims_s,0)) as page_reclaims_s " + "\tfrom table(mon_get_table(null,null,xxx)) t "
            + "\t\tjoin table(mon_get_tablespace(null,xxx)) ts " + "\t\t\ton t.tbsp_id = ts.tbsp_id and t.member  = ts.member "
            + "\t\tjoin table(mon_get_tablespace(null,xxx)) tsi " + "\t\t\ton t.index_tbsp_id = tsi.tbsp_id and t.member  = tsi.member "
            + "\t\tjoin table(mon_get_tablespace(null,xxx)) tsl " + "\t\t\ton t.long_tbsp_id = tsl.tbsp_id and t.member  = tsl.member "
            + "\t\tleft join table(mon_get_page_access_info(null, null, xxx)) pai "
            + "\t\t\ton t.tabschema = pai.tabschema and t.tabname = pai.tabname and t.member = pai.member " + "\tgroup by t.tabschema, t.tabname, t.member, t.tab_type, ts.tbsp_name "
            + "\t) "
            + "select concat(trim(tabschema), concat( '.', tabname)) as tabname "
            + "\t, sum(table_scans) as table_scans "
            + "\t, sum(rows_read) as rows_read " + "\t, sum(rows_inserted) as rows_inserted " + "\t, sum(rows_updated) as rows_updated "
            + "\t, sum(rows_deleted) as rows_deleted "
            + "\t, sum(data_object_l_pages) as data_object_l_pages " + "\t, sum(index_object_l_pages) as index_object_l_pages "
            + "\t, sum(page_reorgs) as page_reorgs " + "\t, sum(overflow_accesses) as overflow_accesses " + "\t, tab_type "
            + "\t, tbsp_name "
            + "\t, sum(data_size + index_size) as table_size "
            // for temp tables, the application handle and the DB user are parsed out of the schema name
            + "\t, case when tab_type = 'TEMP_TABLE' and instr(tabschema, '.') > 3 "
            + "\t\tthen substr(tabschema, 2, instr(tabschema, '.') - 3) "
            + "\t\telse '-' end as APPLICATION_HANDLE " + "\t, case when tab_type = 'TEMP_TABLE' and instr(tabschema, '.') > 3 "
            + "\t\tthen substr(tabschema, instr(tabschema, '.') + 3, LENGTH(tabschema) - instr(tabschema, '.') - 2) "
            + "\t\telse '-' end as DBUSER " + "\t, count(distinct member) as num_members "
            + "\t, case when sum(data_object_l_pages) < 1 then null " + "\t\telse 1 - (avg(data_object_l_pages) * 1.0) / max(data_object_l_pages) "
            + "\t\tend as data_skew " + "\t, case when sum(rows_read) < 1 then null " + "\t\telse 1 - (avg(rows_read) * 1.0) / max(rows_read) "
            + "\t\tend as rows_read_skew " + "\t, case when sum(data_size + index_size) < 1 then null "
            + "\t\telse 1 - (avg(data_size + index_size) * 1.0) / max(data_size + index_size) " + "\t\tend as table_size_skew "
            + "\t, sum(data_size) as data_size " + "\t, sum(lob_size + long_size) as lob_plus_long_size "
            + "\t, sum(index_size) as index_size " + "\t, sum(xda_size) as xda_size " + "\t, sum(page_reclaims_x) as page_reclaims_x "
            + "\t, sum(page_reclaims_s) as page_reclaims_s " + "from by_member " + "group by tabschema, tabname, tab_type, tbsp_name ";

    //
    // odHadrSystemSummary
    //

    public static final String OD_HADR_SYSTEM_SUMMARY = "odHadrSystemSummary";

    /**
     * One role for each of the six select columns shared by both system summary queries. The cross
     * join on 1=1 keeps the single log row when no rollforward is running, with the utility
     * columns shown as 'N/A'. Each running rollforward adds one more row. avg_log_write_ms is
     * log_write_time/log_writes, for example 500 over 200 writes gives 2.5; it is null when there
     * are no writes. The _OLD query always returns a null object_type, while _10_5 reads it from
     * mon_get_utility. Progress text is cut to 30 characters.
     */
    public static final ColRole[] odHadrSystemSummaryColRole = { RAW, RAW, RAW, RAW, RAW, RAW };

    // log write totals, with the progress of a running rollforward, if any
    public static final String odHadrSystemSummarySql_OLD = "with log_tab as"
            + "\t(select\t\t sum(log_writes) as log_writes" + "\t\t,sum(num_log_write_io) as num_log_write_io"
            + "\t\t,sum(num_log_data_found_in_buffer) as num_log_data_found_in_buffer      "
            + ",case when sum(log_writes) <= 0          then null         else cast(sum(log_write_time)*1.0/sum(log_writes) as double)       end as avg_log_write_ms"
            + "\tfrom table(mon_get_transaction_log(xxx)))"
            + ",util_tab as"
            + "\t(select\t\tprogress_description\t" + " from table(snap_get_util(-1)) as util" + "\t\t ,table(snap_get_util_progress(-1)) as upro"
            + "\t where utility_type='ROLLFORWARD_RECOVERY' and" + "\t       util.utility_id=upro.utility_id) "
            + "select\t log_writes"
            + "\t,num_log_write_io"
            + "\t,num_log_data_found_in_buffer\t,avg_log_write_ms" + "\t,null as object_type"
            + "\t,case when progress_description is null then 'N/A'" + "\t      else substr(progress_description, 1, 30) end\t\t\tas progress_description "
            + "from log_tab" + "\t\tleft outer join util_tab on 1=1";

    // same summary, with the utility object type taken from mon_get_utility
    public static final String odHadrSystemSummarySql_10_5 = "with log_tab as"

            + "\t(select\t\t sum(log_writes) as log_writes" + "\t\t,sum(num_log_write_io) as num_log_write_io"
            + "\t\t,sum(num_log_data_found_in_buffer) as num_log_data_found_in_buffer      "
            + ",case when sum(log_writes) <= 0          then null         else cast(sum(log_write_time)*1.0/sum(log_writes) as double)       end as avg_log_write_ms"
            + "\tfrom table(mon_get_transaction_log(xxx)))"
            + ",util_tab as"

            + "\t(select\t\t object_type\t\t,progress_description\t" + " from table(mon_get_utility(-1)) as util" + "\t\t ,table(snap_get_util_progress(-1)) as upro"
            + "\t where utility_type='ROLLFORWARD_RECOVERY' and" + "\t       util.utility_id=upro.utility_id) " + "select\t log_writes" + "\t,num_log_write_io"
            + "\t,num_log_data_found_in_buffer\t,avg_log_write_ms" + "\t,case when object_type is null then 'N/A'" + "        else object_type end\t\t\tas object_type"
            + "\t,case when progress_description is null then 'N/A'" + "\t      else substr(progress_description, 1, 30) end\t\t\tas progress_description "
            + "from log_tab" + "\t\tleft outer join util_tab on 1=1";

    //
    // OD_HADR_ROLE_SUMMARY
    //
    public static final String OD_HADR_ROLE_SUMMARY = "odHadrRoleSummary";

    /**
     * Thirty-two roles, one per select column of odHadrRoleSummarySql_OLD in order; the trailing
     * null HADR_FLAGS and STANDBY_ERROR_TIME columns count toward the total.
     */
    public static final ColRole[] odHadrRoleSummaryColRole = { RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
            RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW };

    /**
     * Unmatched role values become an empty string, and unmatched status, state and sync mode
     * values become 'Unknown'. Heartbeat is how far time_since_last_recv exceeds
     * heartbeat_interval, floored at 0: 45 - 30 gives 15, and 20 - 30 gives 0. hadr_timeout is
     * divided by 1000.0, so 120000 becomes 120.0 seconds. Log positions are shown in hex with
     * leading zeros stripped.
     */
    public static final String odHadrRoleSummarySql_OLD = " select\t case when hadr_role = 'PRIMARY' then 'Primary'"
            + "        when hadr_role = 'STANDBY' then 'Standby'" + "\t\t  else '' end" + "\t\t\tas hadr_role"
            + "\t,case when hadr_connect_status = 'CONNECTED' then 'Connected'" + "\t      when hadr_connect_status = 'CONGESTED' then 'Congested'"
            + "        when hadr_connect_status = 'DISCONNECTED' then 'Disconnected'" + "\t\t  else 'Unknown' end" + "\t\t\tas hadr_status"
            + "\t,hadr_connect_status_time" + "\t,case when hadr_state = 'DISCONNECTED' then 'Disconnected'"
            + "\t\t  when hadr_state = 'LOCAL_CATCHUP' then 'Local catchup'"
            + "\t\t  when hadr_state = 'REMOTE_CATCHUP_PENDING' then 'Remote catchup pending'"
            + "\t\t  when hadr_state = 'REMOTE_CATCHUP' then 'Remote catchup'" + "\t\t  when hadr_state = 'PEER' then 'Peer'"
            + "\t\t  when hadr_state = 'DISCONNECTED_PEER' then 'Disconnected peer'" + "\t\t  else 'Unknown' end" + "\t\t\tas hadr_state"
            + "\t,case when hadr_syncmode = 'ASYNC' then 'Asynchronous'" + "\t\t  when hadr_syncmode = 'SYNC' then 'Synchronous'"
            + "        when hadr_syncmode = 'NEARSYNC' then 'Near synchronous'" + "\t\t  when hadr_syncmode = 'SUPERASYNC' then 'Super asynchronous'"
            + "\t\t  else 'Unknown' end" + "\t\t\tas hadr_syncmode" + "\t,hadr_log_gap" + "\t,case when time_since_last_recv-heartbeat_interval <= 0 then 0"
            + "\t      else time_since_last_recv-heartbeat_interval end" + "\t\t\tas heartbeat" + "\t,double(hadr_timeout/1000.0) as hadr_timeout_sec"
            + "\t,primary_member_host" + "\t,standby_member_host" + "\t,primary_instance" + "\t,standby_instance" + "\t,primary_log_file" + "\t,standby_log_file"
            + "\t,varchar(primary_log_page) as primary_log_page" + "\t,varchar(standby_log_page) as standby_log_page"
            + "\t,strip(hex(primary_log_pos),leading,'0') as primary_log_pos" + "\t,strip(hex(standby_log_pos),leading,'0') as standby_log_pos"
            + "  ,STANDBY_ID" + "  ,LOG_STREAM_ID" + "  ,PRIMARY_MEMBER" + "  ,STANDBY_MEMBER" + "  ,PEER_WINDOW" + "  ,STANDBY_REPLAY_LOG_FILE"
            + "  ,varchar(STANDBY_REPLAY_LOG_PAGE) as STANDBY_REPLAY_LOG_PAGE"
            + "  ,strip(hex(STANDBY_REPLAY_LOG_POS),leading,'0') as STANDBY_REPLAY_LOG_POS"
            + "  ,STANDBY_RECV_REPLAY_GAP" + "  ,PRIMARY_LOG_TIME" + "  ,STANDBY_LOG_TIME" + "  ,STANDBY_REPLAY_LOG_TIME" + "  ,null as HADR_FLAGS"
            + "  ,null as STANDBY_ERROR_TIME from table(mon_get_hadr(-1))";
  
	// Query text constants and column role arrays for the real-time monitor's HADR and
	// application handle views.
	/*
	 * These are short aliases so that the role arrays below fit one entry per column on a line.
	 */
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

    /*
     * Holds the SQL text, per-column roles and grid column layouts for the text monitor views. Each
     * view is named by a string constant, and that same string is used as the tblName of its grid
     * columns.
     */
    /*
     * Short aliases keep the role and priority arrays below readable. They are the same enum
     * constants, not copies.
     */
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

    //----------------------------------------------------------------
    // ColRole
    //   These ColRole values are used in declaring queries.
    private static int cfFirstRow = 0;

    /*
     * The GBP block starts at row 13, leaving rows 11 and 12 empty after the CF rows 0 to 10.
     * cfFirstRow and gbpFirstRow must stay declared above the arrays, because static initializers
     * run in textual order.
     */
    /**
     * Static fields initialise in textual order, so cfFirstRow is already 0 here and gbpFirstRow
     * starts at 13. Declaring gbpFirstRow first would make this a compile error.
     */
    private static int gbpFirstRow = cfFirstRow + 13;


	// ================================================================
	
	//----------------------------------------------------------------
	// TileDescs for CF status on Data Sharing
	
	/**
	 * Column 0 holds the labels and CF1 fields. Column 1 repeats the same rows for CF2 with blank
	 * " " labels. Rows 5 and 7, and GBP row 0, bind to "SPACE" and act as heading rows.
	 */
	public final static TileDesc[] cfStatusTD = {
		// for sysibm.mon_get_cf 
		new TileDesc (0, cfFirstRow + 0, "CF Status",               "", CUSTOM_LJ, "cfInfo", "CF1"),
		new TileDesc (0, cfFirstRow + 1, "Instance ID",             "", LJ_TEXT, "cfInfo", "ID1"),
		new TileDesc (0, cfFirstRow + 2, "Home host",               "", LJ_TEXT, "cfInfo", "HOME_HOST1"),
		new TileDesc (0, cfFirstRow + 3, "Current host",            "", LJ_TEXT, "cfInfo", "CURRENT_HOST1"),
		new TileDesc (0, cfFirstRow + 4, "State",                   "", LJ_TEXT, "cfInfo", "STATE1"),
		new TileDesc (0, cfFirstRow + 5, "Cross invalidation",      "", CUSTOM_LJ, "cfInfo", "SPACE"   /* blank */         ),
		new TileDesc (0, cfFirstRow + 6, "Requests / sec",          "", CUSTOM_LJ, "cfInfo", "XI_REQUESTS1_PER_SEC"),
		new TileDesc (0, cfFirstRow + 7, "Average cross invalidation", "", CUSTOM_LJ, "cfInfo", "SPACE" /* blank */         ),
		new TileDesc (0, cfFirstRow + 8, "Request time (us)",       "", CUSTOM_LJ, "cfInfo", "AVG_REQUEST_TIME1"),
		new TileDesc (0, cfFirstRow + 9, "CPU usage %",             "", CUSTOM_LJ, "cfInfo", "CPU_USAGE_TOTAL1"),
		new TileDesc (0, cfFirstRow + 10, "Memory total (KB)",       "", CUSTOM_LJ, "cfInfo", "MEMORY_TOTAL1"),
		new TileDesc (1, cfFirstRow + 0, " ",                    "", CUSTOM_LJ, "cfInfo", "CF2"),
		new TileDesc (1, cfFirstRow + 1, " ",                    "", LJ_TEXT, "cfInfo", "ID2"),
		new TileDesc (1, cfFirstRow + 2, " ",                    "", LJ_TEXT, "cfInfo", "HOME_HOST2"),
		new TileDesc (1, cfFirstRow + 3, " ",                    "", LJ_TEXT, "cfInfo", "CURRENT_HOST2"),
		new TileDesc (1, cfFirstRow + 4, " ",                    "", LJ_TEXT, "cfInfo", "STATE2"),
		new TileDesc (1, cfFirstRow + 5, " ",                    "", CUSTOM_LJ, "cfInfo", "SPACE"     /* blank */         ),
		new TileDesc (1, cfFirstRow + 6, " ",                    "", CUSTOM_LJ, "cfInfo", "XI_REQUESTS2_PER_SEC"),
		new TileDesc (1, cfFirstRow + 7, " ",                    "", CUSTOM_LJ, "cfInfo", "SPACE"     /* blank */         ),
		new TileDesc (1, cfFirstRow + 8, " ",                    "", CUSTOM_LJ, "cfInfo", "AVG_REQUEST_TIME2"),
		new TileDesc (1, cfFirstRow + 9, " ",                    "", CUSTOM_LJ, "cfInfo", "CPU_USAGE_TOTAL2"),
		new TileDesc (1, cfFirstRow + 10, " ",                    "", CUSTOM_LJ, "cfInfo", "MEMORY_TOTAL2"),	
		
		// for sysibm.mon_get_bufferpool 
		new TileDesc (0, gbpFirstRow + 0, "GBP Performance",              "", CUSTOM_LJ, "globalBufferPool", "SPACE"           ),
		new TileDesc (0, gbpFirstRow + 1, "GBP data hit ratio",           "", CUSTOM_LJ, "globalBufferPool", "GBP_HIT_RATIO"   ),
		new TileDesc (0, gbpFirstRow + 2, "GBP full / 10k TX",            "", CUSTOM_LJ, "globalBufferPool", "GBP_FULL"        ),
	};
	public final static TileDisplayDesc cfStatusDispDesc = new TileDisplayDesc(cfStatusTD, true);

	// TileDescs for CF status, "od" variant
	public final static TileDesc[] odCfStatusTD = {
		// for sysibm.mon_get_cf 
		new TileDesc (0,cfFirstRow + 0, "CF Status",               "", CUSTOM_LJ, "odCfInfo", "CF1"),
		new TileDesc (0,cfFirstRow + 1, "Instance ID",             "", LJ_TEXT, "odCfInfo", "ID1"),
		new TileDesc (0,cfFirstRow + 2, "Home host",               "", LJ_TEXT, "odCfInfo", "HOME_HOST1"),
		new TileDesc (0,cfFirstRow + 3, "Current host",            "", LJ_TEXT, "odCfInfo", "CURRENT_HOST1"),
		new TileDesc (0,cfFirstRow + 4, "State",                   "", LJ_TEXT, "odCfInfo", "STATE1"),
		new TileDesc (0,cfFirstRow + 5, "Cross invalidation",      "", CUSTOM_LJ, "odCfInfo", "SPACE"           /* blank */                    ),
		new TileDesc (0,cfFirstRow + 6, "Total requests",          "", CUSTOM_LJ, "odCfInfo", "XI_REQUESTS1_PER_SEC"      ),
		new TileDesc (0,cfFirstRow + 7, "Average cross invalidation", "", CUSTOM_LJ, "odCfInfo", "SPACE"           /* blank */                    ),
		new TileDesc (0,cfFirstRow + 8, "Request time (us)",       "", CUSTOM_LJ, "odCfInfo", "AVG_REQUEST_TIME1"      ),
		new TileDesc (0,cfFirstRow + 9, "CPU usage %",             "", CUSTOM_LJ, "odCfInfo", "CPU_USAGE_TOTAL1"     ),
		new TileDesc (0,cfFirstRow + 10, "Memory total (KB)",       "", CUSTOM_LJ, "odCfInfo", "MEMORY_TOTAL1"      ),
		new TileDesc (1,cfFirstRow + 0, " ",                    "", CUSTOM_LJ, "odCfInfo", "CF2"),
		new TileDesc (1,cfFirstRow + 1, " ",                    "", LJ_TEXT, "odCfInfo", "ID2"),
		new TileDesc (1,cfFirstRow + 2, " ",                    "", LJ_TEXT, "odCfInfo", "HOME_HOST2"),
		new TileDesc (1,cfFirstRow + 3, " ",                    "", LJ_TEXT, "odCfInfo", "CURRENT_HOST2"),
		new TileDesc (1,cfFirstRow + 4, " ",                    "", LJ_TEXT, "odCfInfo", "STATE2"),
		new TileDesc (1,cfFirstRow + 5, " ",                    "", CUSTOM_LJ, "odCfInfo", "SPACE"           /* blank */                    ),
		new TileDesc (1,cfFirstRow + 6, " ",                    "", CUSTOM_LJ, "odCfInfo", "XI_REQUESTS2_PER_SEC"      ),
		new TileDesc (1,cfFirstRow + 7, " ",                    "", CUSTOM_LJ, "odCfInfo", "SPACE"           /* blank */                    ),
		new TileDesc (1,cfFirstRow + 8, " ",                    "", CUSTOM_LJ, "odCfInfo", "AVG_REQUEST_TIME2"      ),
		new TileDesc (1,cfFirstRow + 9, " ",                    "", CUSTOM_LJ, "odCfInfo", "CPU_USAGE_TOTAL2"     ),
		new TileDesc (1,cfFirstRow + 10, " ",                    "", CUSTOM_LJ, "odCfInfo", "MEMORY_TOTAL2"      ),	
		// for sysibm.mon_get_bufferpool 
		new TileDesc (0,gbpFirstRow + 0, "GBP Performance",              "", CUSTOM_LJ, "odGlobalBufferPool", "SPACE"           ),
		new TileDesc (0,gbpFirstRow + 1, "GBP data hit ratio",           "", CUSTOM_LJ, "odGlobalBufferPool", "GBP_HIT_RATIO"   ),
		new TileDesc (0,gbpFirstRow + 2, "GBP full / 10k TX",            "", CUSTOM_LJ, "odGlobalBufferPool", "GBP_FULL"        ),
	};
	/**
	 * Same row and column layout as cfStatusTD, but read from odCfInfo and odGlobalBufferPool.
	 */
	public final static TileDisplayDesc odCfStatusDispDesc = new TileDisplayDesc(odCfStatusTD, true);
	
	// ================================================================
	// GridColDescs for DS CF status on Data Sharing
	public final static String CLUSTER_CACHE_PERF     = "clusterCachePerf";
	public final static String OD_CLUSTER_CACHE_PERF   = "odClusterCachePerf";
		
	/**
	 * One role per selected column, in select order: ROW_ID for member, then DELTA for the other
	 * 10, giving 11 entries to match the 11 columns.
	 */
	public final static ColRole[] clusterCachePerfColRole={
		ROW_ID, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,DELTA, DELTA,
	};
	
	/**
	 * Same 11 positions as clusterCachePerfColRole, but the values are taken RAW.
	 */
	public final static ColRole[] odClusterCachePerfColRole={
		ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW,RAW, RAW,RAW, RAW,
	};
	
	/**
	 * The two "xxx" placeholders must be filled by tagMemberQuery before this runs. The inner join
	 * drops members whose page reclaims are all zero, because pg_access filters them out.
	 */
	public final static String clusterCachePerf_DB2_10_1_2
		= "with sc_stats as ("
		+ " select "
		+ " member"
		+ " , sum(lock_waits_global) as lock_waits_global"
		+ " , sum(lock_wait_time_global) as lock_wait_time_global"
		+ " , sum(total_rqst_time) as total_rqst_time"
		+ " , sum(lock_timeouts_global) as lock_timeouts_global"
		+ " , sum(lock_escals_global) as lock_escals_global"
		+ " , sum(cf_waits) as cf_waits"
		+ " , sum(cf_wait_time) as cf_wait_time"
		+ " , sum(reclaim_wait_time) as reclaim_wait_time"
		+ " from table(mon_get_service_subclass(null,null,xxx)) as sc"
		+ " group by member"
		+ " ), pg_access as ("
		+ " select "
		+ " member"
		+ " , sum(page_reclaims_x) as page_reclaims_x"
		+ " , sum(page_reclaims_s) as page_reclaims_s"
		+ " from table(mon_get_page_access_info(null,null,xxx))"
		+ " where page_reclaims_x > 0 or page_reclaims_s > 0"
		+ " group by member"
		+ " ) select "
		+ " sc.member"
		+ " , sc.lock_waits_global"
		+ " , sc.lock_wait_time_global"
		+ " , sc.total_rqst_time"
		+ " , sc.lock_timeouts_global"
		+ " , sc.lock_escals_global"
		+ " , sc.cf_waits"
		+ " , sc.cf_wait_time"
		+ " , pa.page_reclaims_x"
		+ " , pa.page_reclaims_s"
		+ " , sc.reclaim_wait_time"
		+ " from"
		+ " sc_stats as sc"
		+ " inner join"
		+ " pg_access as pa"
		+ " on sc.member=pa.member"
		;

	/**
	 * Each entry pairs a clusterCachePerf display with an odClusterCachePerf display. The first
	 * shows per-second labels (PER_SEC_LABEL), the od side plain counts (LONG), and ratio columns
	 * use CUSTOM_RJ in both.
	 */
	public final static GridColDesc[] psPerformanceGCD = {
		new GridColDesc("Member"			, ""				,"clusterCachePerf"		, LONG			, "Member"			, ""/*blank*/   ,"odClusterCachePerf"		, LONG			, 6, "MEMBER"							, HI),
		new GridColDesc("Global Lock"		, "Waits/sec"		,"clusterCachePerf"		, PER_SEC_LABEL	, "Global Lock"		,"Waits"   		,"odClusterCachePerf"		, LONG			, 12, "LOCK_WAITS_GLOBAL"               , MD),
		new GridColDesc("Global Lock"		, "Wait Time %"		,"clusterCachePerf"		, CUSTOM_RJ		, "Global Lock"		,"Wait Time %"	,"odClusterCachePerf"		, CUSTOM_RJ		, 12, "GLOBAL_LOCK_WAIT_TIME_RATIO"     , MD),
		new GridColDesc("Global Lock"		, "Timeouts/sec"	,"clusterCachePerf"		, PER_SEC_LABEL	, "Global Lock"		,"Timeouts" 	,"odClusterCachePerf"		, LONG			, 12, "LOCK_TIMEOUTS_GLOBAL"            , MD),
		new GridColDesc("Global Lock"		, "Escalations/sec"	,"clusterCachePerf"		, PER_SEC_LABEL	, "Global Lock"		,"Escalations" 	,"odClusterCachePerf"		, LONG			, 15, "LOCK_ESCALS_GLOBAL"              , MD),
		new GridColDesc("CF"				, "Waits/sec"		,"clusterCachePerf"		, PER_SEC_LABEL	, "CF"				,"Waits" 		,"odClusterCachePerf"		, LONG			, 12, "CF_WAITS"		                , MD),
		new GridColDesc("CF"				, "Wait Time %"		,"clusterCachePerf"		, CUSTOM_RJ		, "CF"				,"Wait Time %"	,"odClusterCachePerf"		, CUSTOM_RJ		, 12, "CF_WAITS_TIME_RATIO"		        , MD),
		new GridColDesc("Average CF"		, "Wait Time (us)"	,"clusterCachePerf"		, CUSTOM_RJ		, "Average CF"	,"Wait Time (us)"	,"odClusterCachePerf"		, CUSTOM_RJ		, 12, "AVG_CF_WAIT_TIME"		        , MD),
		new GridColDesc("Page Reclaims"		, " (exclusive)/sec","clusterCachePerf"	, PER_SEC_LABEL , "Page Reclaims"	,"(exclusive)"	,"odClusterCachePerf"		, LONG	 		, 16, "PAGE_RECLAIMS_X"             , MD),
		new GridColDesc("Page Reclaims"		, " (shared)/sec"   ,"clusterCachePerf"		, PER_SEC_LABEL , "Page Reclaims"	," (shared)"	,"odClusterCachePerf"		, LONG	 		, 13, "PAGE_RECLAIMS_S"             , LO),
		new GridColDesc("Reclaim"			, "Wait Time %"		,"clusterCachePerf"		, CUSTOM_RJ		, "Reclaim"			,"Wait Time %"	,"odClusterCachePerf"		, CUSTOM_RJ		, 12, "RECLAIM_WAIT_TIME_RATIO"		    , LO),
		
	};
	
	public static String tagInternalQuery (String query) {
		// Trimming lets the "with " test below see the keyword at position 0.
		query = query.trim();
		// Without DOTALL, "." does not match line terminators, so a query containing a newline
		// never matches and gets no unicode_fix clause. "table" is matched anywhere,
		// case-insensitively, including inside longer words.
		if (query.matches("(?i:.*table.*)")) {
			if (query.matches("(?i:with .*)")) {
				// Adds unicode_fix as the first CTE so the query keeps a single WITH clause. E.g.
				// "with sc_stats as (...)" becomes "with unicode_fix(x) as (select null from
				// sysibm.sysdummy1), sc_stats as (...)".
				query = query.replaceFirst("(?i:with)",
						  "with unicode_fix(x) as (select null from sysibm.sysdummy1), ");
			} else {
				// With no existing WITH clause, the CTE is placed in front as a standalone clause.
				query = "with unicode_fix(x) as (select null from sysibm.sysdummy1) " + query;
			}
		}
		// The tag is added to every query, whether or not it names a table.
		return "/* IBM_DSMTOP */ " + query;
	}
	
	/*
	 * Tag every non-null element of query in place.
	 */
	private static String[] tagInternalQuery (String[] query) {
		// Modifies the caller's array in place and returns that same array. Null entries stay
		// null.
		for(int i=0; i<query.length; i++) {
			if (query[i] != null) {
				query[i] = tagInternalQuery(query[i]);
			}
		}
		return query;
	}
	/**
	 * E.g. ("X", "desc") gives "odPkgCache_X_desc".
	 */
	public static String mkPkgCacheQueryId(String colName, String sortDir) {
		return "odPkgCache_" + colName + "_" + sortDir;
	}
	private static String mkPkgCacheQueryText(String baseText, String colName, String sortDir) {
		// Appends the sort and a 200-row cap, so baseText must not already end in ORDER BY or
		// FETCH FIRST. E.g. ("... q", "X", "desc") gives "... q order by X desc  fetch first 200
		// rows only".
		return baseText + " order by " + colName + " " + sortDir + " "
					+ " fetch first 200 rows only";
	}
	/*
	 * replace 'xxx' with DBPartitionNum.
	 */
	public static String tagMemberQuery(String query, int DPFMember) {
		// replaceAll treats "xxx" as a regex and replaces every occurrence, so both placeholders
		// in clusterCachePerf_DB2_10_1_2 get the member; e.g. member 2 gives
		// "mon_get_service_subclass(null,null,2)". Any other "xxx" in the text would be replaced
		// too.
		return query.replaceAll(memberReplacement,
				String.valueOf(DPFMember));
	}
    
	/*
	 * One text per Db2Vers slot (OLD, 9.7.6, 9.7.7, 9.7.9, 10.1.2, 10.5.0, 10.5.4, 10.6), each set
	 * to the member and tagged; null slots stay null.
	 */
	private static String[] tagVersions(int DPFMember, String... texts) {
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] != null) texts[i] = tagMemberQuery(texts[i], DPFMember);
		}
		return tagInternalQuery(texts);
	}
	// The pre-10.5 text for the first five slots, the 10.5 text for the last three.
	private static String[] oldNew(int DPFMember, String oldText, String newText) {
		return tagVersions(DPFMember, oldText, oldText, oldText, oldText, oldText, newText, newText, newText);
	}
	// A query that needs Db2 10.1.2 or later.
	private static String[] from10_1_2(int DPFMember, String text) {
		return tagVersions(DPFMember, null, null, null, null, text, text, text, text);
	}
	private static String tagAll(int DPFMember, String text) {
		return tagInternalQuery(tagMemberQuery(text, DPFMember));
	}

	/**
	 * Registers every monitored and on-demand query of the views, except the expensive ones
	 * (addExpensiveViewsQueries), for the given member. removeAllQueries removes the same ids.
	 */
	public static void initRtmonQueries(RtmonEngine rtmon, int m) throws RtmonException {
		rtmon.addDemandQuery("odMemPoolDbSummary", odMemPoolDbSummaryColRole, tagAll(m, odMemPoolDbSummarySql));
		rtmon.addDemandQuery("odLeftMemPoolDbSummary", odLeftMemPoolDbSummaryColRole, tagVersions(m,
				odLeftMemPoolDbSummaryOldSql, odLeftMemPoolDbSummaryOldSql, odLeftMemPoolDbSummaryOldSql,
				odLeftMemPoolDbSummaryOldSql, odLeftMemPoolDbSummaryOldSql, odLeftMemPoolDbSummarySql_10_5_3,
				odLeftMemPoolDbSummarySql_10_5_4, odLeftMemPoolDbSummarySql_10_5_4));
		rtmon.addDemandQuery("odDbConnTime", odDbConnTimeColRole, oldNew(m, dbConnTime_OLD, dbConnTime_10_5));
		rtmon.addMonQuery("dbConnTime", odDbConnTimeColRole, oldNew(m, dbConnTime_OLD, dbConnTime_10_5));
		rtmon.addMonQuery("dbSummary", dbSummaryColRole, oldNew(m, dbSummary_OLD, dbSummary_10_5));
		rtmon.addDemandQuery("odDbSummary", odDbSummaryColRole, oldNew(m, dbSummary_OLD, dbSummary_10_5));
		rtmon.addMonQuery("connectionGrid", connectionGridColRole, tagVersions(m,
				null, null, null, null, null, connectionsSql_10_5, connectionsSql_10_5, connectionsSql_10_5));
		rtmon.addDemandQuery("odConnectionGrid", odConnectionGridColRole, tagVersions(m,
				null, null, null, null, null, connectionsSql_10_5, connectionsSql_10_5, connectionsSql_10_5));
		for (GridColDesc gcd : odPkgCacheGCD) {
			if (!gcd.colName.equals("STMT_HASH") && !gcd.colName.equals("SHORT_STMT_TEXT")) {
				for (String dir : new String[] {"asc", "desc"}) {
					rtmon.addDemandQuery(mkPkgCacheQueryId(gcd.colName, dir), odPkgCacheColRole,
							tagAll(m, mkPkgCacheQueryText(odPkgCacheSql, gcd.colName, dir)));
				}
			}
		}
		String[] bufferPoolTexts = {bufferPoolSql_OLD, bufferPoolSql_OLD, bufferPoolSql_OLD, bufferPoolSql_OLD,
				bufferPoolSql_10_1, bufferPoolSql_10_5, bufferPoolSql_10_5, bufferPoolSql_10_5};
		rtmon.addDemandQuery("odBufferPool", odBufferPoolColRole, tagVersions(m, bufferPoolTexts.clone()));
		rtmon.addMonQuery("bufferPool", bufferPoolColRole, tagVersions(m, bufferPoolTexts.clone()));
		rtmon.addMonQuery("bpSummary", bpSummaryColRole, oldNew(m, bpSummarySql_OLD, bpSummarySql_10_5));
		rtmon.addDemandQuery("odBpSummary", odBpSummaryColRole, oldNew(m, bpSummarySql_OLD, bpSummarySql_10_5));
		rtmon.addDemandQuery("odLogPerformance", odLogPerformanceColRole, tagAll(m, logPerformanceSql));
		rtmon.addMonQuery("logPerformance", logPerformanceColRole, tagAll(m, logPerformanceSql));
		rtmon.addDemandQuery("odLocks", odLocksColRole, oldNew(m, odLocksSql_old, odLocksSql_10_5));
		rtmon.addDemandQuery("odLocksSummary", odLocksSummaryColRole, oldNew(m, odLocksSummarySql_OLD, odLocksSummarySql_10_5));
		rtmon.addMonQuery("connSummary", connSummaryColRole, tagAll(m, connSummarySql_OLD));
		rtmon.addDemandQuery("odConnSummary", odConnSummaryColRole, tagAll(m, connSummarySql_OLD));
		rtmon.addMonQuery("throughputWorkload", throughputWorkloadColRole, oldNew(m, throughputWorkloadSql_OLD, throughputWorkloadSql_10_5));
		rtmon.addDemandQuery("odThroughputWorkload", odThroughputWorkloadColRole, oldNew(m, throughputWorkloadSql_OLD, throughputWorkloadSql_10_5));
		rtmon.addMonQuery("throughputMembers", throughputMembersColRole, oldNew(m, throughputMembersSql_OLD, throughputMembersSql_10_5));
		rtmon.addDemandQuery("odThroughputMembers", odThroughputMembersColRole, oldNew(m, throughputMembersSql_OLD, throughputMembersSql_10_5));
		rtmon.addMonQuery("throughputMembersSummary", throughputMembersSummaryColRole, tagAll(m, throughputMembersSummarySql));
		rtmon.addDemandQuery("odThroughputMembersSummary", odThroughputMembersSummaryColRole, tagAll(m, throughputMembersSummarySql));
		rtmon.addDemandQuery("odThroughputMembersSideSummary", odThroughputMembersSideSummaryColRole, tagAll(m, throughputMembersSideSummarySql));
		rtmon.addMonQuery("workloadAssignment", workloadAssignmentColRole, oldNew(m, workloadAssigmentSQL_OLD, workloadAssigmentSQL));
		rtmon.addDemandQuery("odWorkloadAssignment", odWorkloadAssignmentColRole, oldNew(m, workloadAssigmentSQL_OLD, workloadAssigmentSQL));
		rtmon.addDemandQuery("odStatements", odStatementsColRole, oldNew(m, odStatementsSql_OLD, odStatementsSql));
		rtmon.addDemandQuery("odDbHierMemSetPool", odDbHierMemSetPoolColRole, tagAll(m, odDbHierMemSetPoolSql));
		rtmon.addDemandQuery("odInstMemSetByMember", odInstMemSetByMemberColRole, tagAll(m, odInstMemSetByMemberSql));
		rtmon.addDemandQuery("odStatusBarTop", statusBarTopColRole, tagAll(m, statusBarTopSql));
		rtmon.addMonQuery("statusBarTop", statusBarTopColRole, tagAll(m, statusBarTopSql));
		rtmon.addMonQuery("skewMonitor", skewMonitorColRole, oldNew(m, skewMonitor_OLD, skewMonitor_10_5_0));
		rtmon.addDemandQuery("odSkewMonitor", odSkewMonitorColRole, oldNew(m, skewMonitor_OLD, skewMonitor_10_5_0));
		rtmon.addDemandQuery("odActInFlight", odActInFlightColRole, tagAll(m, odActInFlightSql));
		rtmon.addMonQuery("throughputServiceClass", throughputServiceClassColRole, oldNew(m, throughputServiceClass_OLD, throughputServiceClass_10_5));
		rtmon.addDemandQuery("odThroughputServiceClass", odThroughputServiceClassColRole, oldNew(m, throughputServiceClass_OLD, throughputServiceClass_10_5));
		rtmon.addDemandQuery("odUtilAll", odUtilAllColRole, tagAll(m, odUtilAllSql));
		rtmon.addDemandQuery("odUtilReorg", odUtilReorgColRole, tagAll(m, odUtilReorgSql));
		rtmon.addDemandQuery("odConnectionGauge", odConnectionGaugeColRole, oldNew(m, odConnectionGaugeSql_OLD, odConnectionGaugeSql_10_5));
		String[] tsSystemTexts = {tsSystemGrid_10_1, tsSystemGrid_10_1, tsSystemGrid_10_1, tsSystemGrid_10_1,
				tsSystemGrid_10_1, tsSystemGrid_10_5_3, tsSystemGrid_10_5_4, tsSystemGrid_10_6};
		rtmon.addDemandQuery(od_ts_system_qryid, odtsSystemColRole, tagVersions(m, tsSystemTexts.clone()));
		rtmon.addMonQuery(delta_ts_system_qryid, delta_ts_ColRole, tagVersions(m, tsSystemTexts.clone()));
		rtmon.addDemandQuery("odAllActivities", odAllActivitiesColRole, oldNew(m, odAllActivitiesSql_OLD, odAllActivitiesSql_10_5));
		rtmon.addDemandQuery("odAllUow", odAllUOWColRole, oldNew(m, odAllUOWSql_OLD, odAllUOWSql_10_5));
		rtmon.addDemandQuery("odAllConnection", odAllConnectionColRole, oldNew(m, odAllConnectionSql_OLD, odAllConnectionSql_10_5));
		rtmon.addDemandQuery("odTopConsumerGauge", odTopConsumerGaugeColRole, oldNew(m, odTopConsumerGaugeSql_OLD, odTopConsumerGaugeSql_10_5));
		rtmon.addDemandQuery("odHadrSystemSummary", odHadrSystemSummaryColRole, oldNew(m, odHadrSystemSummarySql_OLD, odHadrSystemSummarySql_10_5));
		rtmon.addDemandQuery("odHadrRoleSummary", odHadrRoleSummaryColRole, oldNew(m, odHadrRoleSummarySql_OLD, odHadrRoleSummarySql_10_5));
		rtmon.addDemandQuery("podApplHandleDetailApp", odApplHandleDetailColRole, oldNew(m, podApplicationHandleDetailSql_OLD, podApplicationHandleDetailSql_10_5));
		rtmon.addDemandQuery("podApplHandleDetailStmt", podApplHandleDetailStmtSummaryColRole, oldNew(m, podApplHandleDetailStmtSummarySql_OLD, podApplHandleDetailStmtSummarySql_10_5));
		rtmon.addDemandQuery("podApplHandleDetailAgent", podApplHandleDetailAgentColRole, oldNew(m, podApplHandleDetailAgentSql_OLD, podApplHandleDetailAgentSql_10_5));
		rtmon.addDemandQuery("odCfInfo", odCfInfoColRole, from10_1_2(m, cfInfo_DB2_10_1_2));
		rtmon.addMonQuery("cfInfo", cfInfoColRole, from10_1_2(m, cfInfo_DB2_10_1_2));
		rtmon.addDemandQuery("odGlobalBufferPool", odGlobalBufferPoolColRole, from10_1_2(m, globalBufferPool_DB2_10_1_2));
		rtmon.addMonQuery("globalBufferPool", globalBufferPoolColRole, from10_1_2(m, globalBufferPool_DB2_10_1_2));
		rtmon.addDemandQuery("odClusterCachePerf", odClusterCachePerfColRole, from10_1_2(m, clusterCachePerf_DB2_10_1_2));
		rtmon.addMonQuery("clusterCachePerf", clusterCachePerfColRole, from10_1_2(m, clusterCachePerf_DB2_10_1_2));
		rtmon.addDemandQuery("odLockBlockers", odLockBlockersColRole, from10_1_2(m, odLockBlockersDB2_10_1_2));
		rtmon.addDemandQuery("odLockStatistics", odLockStatisticsColRole, from10_1_2(m, lockStatisticsDB2_10_1_2));
		rtmon.addMonQuery("lockStatistics", lockStatisticsColRole, from10_1_2(m, lockStatisticsDB2_10_1_2));
		rtmon.addDemandQuery("odLockedObjects", odLockedObjectsColRole, from10_1_2(m, lockedObjectsDB2_10_1_2));
	}

	// The texts of Db2 10.6 and later are those of 10.5.4: the last slot is repeated.
	private static String[] withDb2_10_6(String[] texts) {
		String[] all = java.util.Arrays.copyOf(texts, texts.length + 1);
		all[texts.length] = texts[texts.length - 1];
		return all;
	}

    // Registers the tablespace and table gauge and grid queries, both monitored and on demand.
    public static void addExpensiveViewsQueries(RtmonEngine rtmon, int DPFMember) throws RtmonException {
        rtmon.addDemandQuery("odTableSpaceGauge", odTableSpaceGaugeColRole, tagInternalQuery(withDb2_10_6(
                new String[] {
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t+ pool_index_l_reads + pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,null as col_hit_numerator \t,null as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t+ pool_index_l_reads + pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,null as col_hit_numerator \t,null as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t+ pool_index_l_reads + pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,null as col_hit_numerator \t,null as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t+ pool_index_l_reads + pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,null as col_hit_numerator \t,null as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads \t\t+ pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + pool_col_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t                 + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t\t\t\t\t + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,sum(pool_col_lbp_pages_found - pool_async_col_lbp_pages_found)\t\tas col_hit_numerator \t,sum(pool_col_l_reads + pool_temp_col_l_reads) as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads + pool_temp_col_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads)\t\tas temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads \t\t+ pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + pool_col_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t                 + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t\t\t\t\t + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,sum(pool_col_lbp_pages_found - pool_async_col_lbp_pages_found)\t\tas col_hit_numerator \t,sum(pool_col_l_reads + pool_temp_col_l_reads) as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads + pool_temp_col_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads)\t\tas temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads \t\t+ pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + pool_col_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t                 + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t\t\t\t\t + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,sum(pool_col_lbp_pages_found - pool_async_col_lbp_pages_found)\t\tas col_hit_numerator \t,sum(pool_col_l_reads + pool_temp_col_l_reads) as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads + pool_temp_col_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads)\t\tas temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember)
                }
            )));

        // Monitored counterpart of odTableSpaceGauge, registered through addMonQuery with
        // tableSpaceGaugeColRole. The seven strings repeat the text above word for word, so a
        // change to one set belongs in the other as well.
        rtmon.addMonQuery("tableSpaceGauge", tableSpaceGaugeColRole, tagInternalQuery(withDb2_10_6(
                new String[] {
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t+ pool_index_l_reads + pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,null as col_hit_numerator \t,null as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t+ pool_index_l_reads + pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,null as col_hit_numerator \t,null as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t+ pool_index_l_reads + pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,null as col_hit_numerator \t,null as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t+ pool_index_l_reads + pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads + pool_index_l_reads + pool_temp_index_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,null as col_hit_numerator \t,null as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads) as temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads \t\t+ pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + pool_col_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t                 + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t\t\t\t\t + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,sum(pool_col_lbp_pages_found - pool_async_col_lbp_pages_found)\t\tas col_hit_numerator \t,sum(pool_col_l_reads + pool_temp_col_l_reads) as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads + pool_temp_col_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads)\t\tas temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads \t\t+ pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + pool_col_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t                 + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t\t\t\t\t + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,sum(pool_col_lbp_pages_found - pool_async_col_lbp_pages_found)\t\tas col_hit_numerator \t,sum(pool_col_l_reads + pool_temp_col_l_reads) as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads + pool_temp_col_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads)\t\tas temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember), 
                    tagMemberQuery(" with all_tsp as(select\t sum(pool_data_lbp_pages_found - pool_async_data_lbp_pages_found)\t\tas data_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads) as data_hit_ratio_denom \t,sum(pool_index_lbp_pages_found - pool_async_index_lbp_pages_found)\t\tas idx_hit_ratio_numer \t,sum(pool_index_l_reads + pool_temp_index_l_reads) as idx_hit_ratio_denom \t,sum(pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t- pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found) \t\tas all_hit_ratio_numer \t,sum(pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads \t\t+ pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(pool_data_p_reads + pool_index_p_reads + pool_temp_data_p_reads + pool_temp_index_p_reads\t\t+ pool_xda_p_reads + pool_temp_xda_p_reads + pool_col_p_reads + pool_temp_col_p_reads + direct_reads)\t\tas io_type_r \t,sum(pool_data_writes + pool_index_writes + pool_xda_writes + pool_col_writes + direct_writes) as writes \t,sum(pool_data_l_reads) as io_type_d \t,sum(pool_index_l_reads) as io_type_i \t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) as io_type_t   ,cast(avg(case when (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t                 + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) = 0 then null\t\t\t\t   else (pool_data_lbp_pages_found + pool_index_lbp_pages_found + pool_xda_lbp_pages_found + pool_col_lbp_pages_found\t\t\t\t\t\t - pool_async_data_lbp_pages_found - pool_async_index_lbp_pages_found - pool_async_xda_lbp_pages_found - pool_async_col_lbp_pages_found)*1.0\t\t\t\t\t\t / (pool_data_l_reads + pool_temp_data_l_reads + pool_xda_l_reads + pool_temp_xda_l_reads\t\t\t\t\t\t + pool_index_l_reads + pool_temp_index_l_reads + pool_col_l_reads + pool_temp_col_l_reads) end) as double) \t\tas avg_hit_ratio_numer\t,1 as avg_hit_ratio_denom \t,sum(pool_col_lbp_pages_found - pool_async_col_lbp_pages_found)\t\tas col_hit_numerator \t,sum(pool_col_l_reads + pool_temp_col_l_reads) as col_hit_denominator \t,sum(pool_xda_lbp_pages_found - pool_async_xda_lbp_pages_found)\t\tas xda_hit_numerator \t,sum(pool_xda_l_reads + pool_temp_xda_l_reads) as xda_hit_denominator from table(mon_get_tablespace(null,xxx))),temp_tsp as(select\t sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads) -\t\tsum(pool_temp_data_p_reads + pool_temp_index_p_reads + pool_temp_xda_p_reads + pool_temp_col_p_reads)\t\tas temp_hit_ratio_numer\t,sum(pool_temp_data_l_reads + pool_temp_index_l_reads + pool_temp_xda_l_reads + pool_temp_col_l_reads)\t\tas temp_hit_ratio_denom\t,sum(tbsp_used_pages * tbsp_page_size) as temp_space_size_bytes from table(mon_get_tablespace(null,xxx)) where tbsp_content_type in('SYSTEMP','USRTEMP')),abnormal_tsp as(select\tcount(*) as abnormal_total from table(mon_get_tablespace(null,xxx)) where tbsp_state <> 'NORMAL') select\t all_hit_ratio_numer\t,pool_l_reads\t,data_hit_ratio_numer\t,data_hit_ratio_denom\t,idx_hit_ratio_numer\t,idx_hit_ratio_denom\t,temp_hit_ratio_numer\t,temp_hit_ratio_denom\t,io_type_r\t,writes\t,io_type_d\t,io_type_i\t,io_type_t\t,avg_hit_ratio_numer\t,avg_hit_ratio_denom\t,abnormal_total\t,temp_space_size_bytes\t,col_hit_numerator\t,col_hit_denominator\t,xda_hit_numerator\t,xda_hit_denominator from all_tsp, temp_tsp, abnormal_tsp", DPFMember)
                }
        )));

        rtmon.addDemandQuery("odTableSpaceGrid", odTableSpaceGridColRole, tagInternalQuery(withDb2_10_6(
                new String[] {
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\telse cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t  \t   else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,null as tbsp_last_resize_failed  \t,null as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember), 
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\telse cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t  \t   else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,null as tbsp_last_resize_failed  \t,null as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\telse cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t  \t   else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,null as tbsp_last_resize_failed  \t,null as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\telse cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t  \t   else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,null as tbsp_last_resize_failed  \t,null as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\t  else cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads \t\t+ mtsp.pool_col_p_reads + mtsp.pool_temp_col_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found + mtsp.pool_col_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found - mtsp.pool_async_col_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads) \t\tas async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs + mtsp.pool_async_col_read_reqs) \t\tas async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes) \t\tas writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes + mtsp.pool_async_col_writes) \t\tas async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) \t\tas total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t       else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads)) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,case when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) = 1 then varchar('Yes', 3) \t\t  when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) <> 1 then varchar('No', 3) \t\t  else null end \t\t\tas tbsp_last_resize_failed  \t,min(tbsp_last_resize_time) as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\t  else cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads \t\t+ mtsp.pool_col_p_reads + mtsp.pool_temp_col_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found + mtsp.pool_col_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found - mtsp.pool_async_col_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads) \t\tas async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs + mtsp.pool_async_col_read_reqs) \t\tas async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes) \t\tas writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes + mtsp.pool_async_col_writes) \t\tas async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) \t\tas total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t       else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads)) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,case when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) = 1 then varchar('Yes', 3) \t\t  when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) <> 1 then varchar('No', 3) \t\t  else null end \t\t\tas tbsp_last_resize_failed  \t,min(tbsp_last_resize_time) as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\t  else cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads \t\t+ mtsp.pool_col_p_reads + mtsp.pool_temp_col_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found + mtsp.pool_col_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found - mtsp.pool_async_col_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads) \t\tas async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs + mtsp.pool_async_col_read_reqs) \t\tas async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes) \t\tas writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes + mtsp.pool_async_col_writes) \t\tas async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) \t\tas total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t       else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads)) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,case when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) = 1 then varchar('Yes', 3) \t\t  when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) <> 1 then varchar('No', 3) \t\t  else null end \t\t\tas tbsp_last_resize_failed  \t,min(tbsp_last_resize_time) as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember)
                }
        )));

        // Monitored counterpart of odTableSpaceGrid, registered through addMonQuery with
        // tableSpaceGridColRole. Its seven strings repeat that text, so a change to one set
        // belongs in the other to keep both grids alike.
        rtmon.addMonQuery("tableSpaceGrid", tableSpaceGridColRole, tagInternalQuery(withDb2_10_6(
                new String[] {
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\telse cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t  \t   else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,null as tbsp_last_resize_failed  \t,null as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember), 
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\telse cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t  \t   else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,null as tbsp_last_resize_failed  \t,null as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\telse cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t  \t   else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,null as tbsp_last_resize_failed  \t,null as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\telse cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t  \t   else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,null as tbsp_last_resize_failed  \t,null as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\t  else cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads \t\t+ mtsp.pool_col_p_reads + mtsp.pool_temp_col_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found + mtsp.pool_col_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found - mtsp.pool_async_col_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads) \t\tas async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs + mtsp.pool_async_col_read_reqs) \t\tas async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes) \t\tas writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes + mtsp.pool_async_col_writes) \t\tas async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) \t\tas total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t       else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads)) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,case when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) = 1 then varchar('Yes', 3) \t\t  when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) <> 1 then varchar('No', 3) \t\t  else null end \t\t\tas tbsp_last_resize_failed  \t,min(tbsp_last_resize_time) as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\t  else cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads \t\t+ mtsp.pool_col_p_reads + mtsp.pool_temp_col_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found + mtsp.pool_col_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found - mtsp.pool_async_col_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads) \t\tas async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs + mtsp.pool_async_col_read_reqs) \t\tas async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes) \t\tas writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes + mtsp.pool_async_col_writes) \t\tas async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) \t\tas total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t       else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads)) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,case when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) = 1 then varchar('Yes', 3) \t\t  when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) <> 1 then varchar('No', 3) \t\t  else null end \t\t\tas tbsp_last_resize_failed  \t,min(tbsp_last_resize_time) as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember),
                    tagMemberQuery(
                        "select \tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) \t\t  else cast(tbsp_name as varchar(30)) end \t\t\tas tbsp_name \t,case when tbsp_content_type='ANY' then varchar('Regular', 16)   \t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   \t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   \t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           else varchar('Unknown', 16) end \t\t\tas tbsp_content_type \t,tbsp_state \t,sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas pool_l_reads \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads \t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads \t\t+ mtsp.pool_col_p_reads + mtsp.pool_temp_col_p_reads) \t\tas pool_p_reads  \t,sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found + mtsp.pool_col_lbp_pages_found \t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found - mtsp.pool_async_col_lbp_pages_found)  \t\tas all_hit_ratio_numer \t,sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads) \t\tas async_reads \t,sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs + mtsp.pool_async_col_read_reqs) \t\tas async_read_req \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes) \t\tas writes \t,sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes + mtsp.pool_async_col_writes) \t\tas async_writes \t,sum(mtsp.direct_writes) as direct_writes \t,sum(mtsp.pool_data_writes) as pool_data_writes \t,sum(mtsp.pool_index_writes) as pool_index_writes \t,sum(mtsp.direct_reads) as direct_reads \t,sum(mtsp.direct_read_reqs) as direct_read_reqs  \t,sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms \t,sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads \t\t+ mtsp.direct_reads) as total_reads   \t,sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms \t,sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) \t\tas total_writes \t,count(*) as num_dbp \t,sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads)) \t\tas read_bytes \t,sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes \t,sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes \t,case when sum(tbsp_extent_size) = 0 then null \t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end \t\t\tas num_extent  \t,case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) \t\t  else null end \t\t\tas top_space_bytes  \t,case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) \t\t  else null end \t\t\tas max_top_space_bytes  \t,cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) \t\t       else null end as double) \t\t\tas percent_full \t,case when max(tbsp_max_page_top) = 0 then null \t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end \t\t\tas data_skew \t,case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) = 0 then null \t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) * 1.0 \t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads \t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads \t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads)) \t\tend as io_skew \t,max(tbsp_type) as tbsp_type \t,case when max(fs_caching) = 0 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas fs_caching \t,case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_using_auto_storage \t,case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) \t\t  else varchar('No', 3) end \t\t\tas tbsp_auto_resize_enabled \t,case when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) = 1 then varchar('Yes', 3) \t\t  when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) <> 1 then varchar('No', 3) \t\t  else null end \t\t\tas tbsp_last_resize_failed  \t,min(tbsp_last_resize_time) as tbsp_last_resize_time\t\t\t,sum(mtsp.files_closed) as files_closed \t,sum(pool_no_victim_buffer) as pool_no_victim_buffer \t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages \t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads \t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads \t,sum(mtsp.pool_xda_writes) as xda_writes \t,sum(tbsp_page_size) as tbsp_page_size_bytes \t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes \t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes \t,min(tablespace_min_recovery_time) as min_recovery_time \t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes \t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads \t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads \t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) \t\tas io from table(mon_get_tablespace(null,xxx)) as mtsp \tleft outer join syscat.bufferpools as bp \t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid \tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp \t\ton bp.bpname=mbp.bp_name and \t\t   mtsp.member=mbp.member group by tbsp_name, tbsp_content_type, tbsp_state ", DPFMember)
                }
        )));

        // Returns five columns in this order: rows_read, rows_written, tmpsp_size, tbsp_size,
        // rows_total. That matches the five entries of tableGaugeColRole. The tbsp block takes
        // tables in non-SYSTEMP tablespaces, and tmpsp takes only SYSTEMP ones. Both group by
        // member, tablespace name and page size, so each page count is multiplied by the page size
        // of its own tablespace: 100 data plus 20 index pages at 8192 give 983,040 bytes. The
        // summed sizes are divided by 1024 in integer arithmetic, so 983,040 gives 960 and 5000
        // bytes give 4. Each scalar subquery returns null when its block has no rows, so
        // tmpsp_size is null when no table sits in a SYSTEMP tablespace. rows_written adds
        // inserted, updated and deleted rows, and rows_total adds rows_read to that sum.
        rtmon.addMonQuery("tableGauge", tableGaugeColRole, tagInternalQuery(
                tagMemberQuery(
                    " with tbsp as (select ((sum(tb.data_object_l_pages) + sum(tb.index_object_l_pages)) * tbs.TBSP_PAGE_SIZE) as tb_size from table (mon_get_table(null, null, xxx)) tb , table(mon_get_tablespace(null, xxx)) tbs where tb.tbsp_id = tbs.tbsp_id and tb.member = tbs.member and (tbs.TBSP_CONTENT_TYPE != 'SYSTEMP' and tbs.TBSP_CONTENT_TYPE != 'SYSTEMP') group by tb.member, tbs.tbsp_name, tbs.TBSP_PAGE_SIZE) " + 
                    ",    tmpsp as (select tbs.tbsp_name, ((sum(tb.data_object_l_pages) + sum(tb.index_object_l_pages)) * tbs.TBSP_PAGE_SIZE) as tmptb_size from table (mon_get_table(null, null, xxx)) tb , table(mon_get_tablespace(null, xxx)) tbs where tb.tbsp_id = tbs.tbsp_id and tb.member = tbs.member and (tbs.TBSP_CONTENT_TYPE = 'SYSTEMP' and tbs.TBSP_CONTENT_TYPE = 'SYSTEMP')    group by tb.member, tbs.tbsp_name, tbs.TBSP_PAGE_SIZE) " + 
                    "select sum(rows_read) as rows_read " + 
                    ",(sum(rows_inserted) +  sum(rows_updated) + sum(rows_deleted)) as rows_written " + 
                    ",(select (sum(tmptb_size) / 1024) from tmpsp) as tmpsp_size " + 
                    ",(select (sum(tb_size) / 1024) from tbsp) as tbsp_size " + 
                    ",(sum(rows_read) + sum(rows_inserted) +  sum(rows_updated) + sum(rows_deleted)) as rows_total from table(mon_get_table(null,null,xxx))",
                    DPFMember)
                    )
                );
        
        // Same query text as tableGauge, registered on demand with odTableGaugeColRole. Keep the
        // two strings identical so both gauges report the same five columns.
        rtmon.addDemandQuery("odTableGauge", odTableGaugeColRole, tagInternalQuery(
            tagMemberQuery(
                " with tbsp as (select ((sum(tb.data_object_l_pages) + sum(tb.index_object_l_pages)) * tbs.TBSP_PAGE_SIZE) as tb_size from table (mon_get_table(null, null, xxx)) tb , table(mon_get_tablespace(null, xxx)) tbs where tb.tbsp_id = tbs.tbsp_id and tb.member = tbs.member and (tbs.TBSP_CONTENT_TYPE != 'SYSTEMP' and tbs.TBSP_CONTENT_TYPE != 'SYSTEMP') group by tb.member, tbs.tbsp_name, tbs.TBSP_PAGE_SIZE) " + 
                ",    tmpsp as (select tbs.tbsp_name, ((sum(tb.data_object_l_pages) + sum(tb.index_object_l_pages)) * tbs.TBSP_PAGE_SIZE) as tmptb_size from table (mon_get_table(null, null, xxx)) tb , table(mon_get_tablespace(null, xxx)) tbs where tb.tbsp_id = tbs.tbsp_id and tb.member = tbs.member and (tbs.TBSP_CONTENT_TYPE = 'SYSTEMP' and tbs.TBSP_CONTENT_TYPE = 'SYSTEMP')    group by tb.member, tbs.tbsp_name, tbs.TBSP_PAGE_SIZE) " + 
                "select sum(rows_read) as rows_read " + 
                ",(sum(rows_inserted) +  sum(rows_updated) + sum(rows_deleted)) as rows_written " + 
                ",(select (sum(tmptb_size) / 1024) from tmpsp) as tmpsp_size " + 
                ",(select (sum(tb_size) / 1024) from tbsp) as tbsp_size " + 
                ",(sum(rows_read) + sum(rows_inserted) +  sum(rows_updated) + sum(rows_deleted)) as rows_total from table(mon_get_table(null,null,xxx))",
                DPFMember)
                )
            );
        
    
        rtmon.addMonQuery("tableGrid", tableGridColRole, tagInternalQuery(
                tagMemberQuery("with by_member as ( \tselect t.tabschema as tabschema \t\t, t.tabname as tabname \t\t, t.member \t\t, t.tab_type \t\t, ts.tbsp_name as tbsp_name \t\t, sum(t.table_scans) as table_scans \t\t, sum(t.rows_read) as rows_read \t\t, sum(t.rows_inserted) as rows_inserted \t\t, sum(t.rows_updated) as rows_updated \t\t, sum(t.rows_deleted) as rows_deleted \t\t, sum(coalesce(t.data_object_l_pages,0)) as data_object_l_pages \t\t, sum(coalesce(t.index_object_l_pages,0)) as index_object_l_pages \t\t, sum(t.page_reorgs) as page_reorgs \t\t, sum(t.overflow_accesses) as overflow_accesses \t\t, sum(coalesce(t.data_object_l_pages,0) * ts.tbsp_page_size) as data_size \t\t, sum(coalesce(t.index_object_l_pages,0) * tsi.tbsp_page_size) as index_size \t\t, sum(coalesce(t.lob_object_l_pages,0) * ts.tbsp_page_size) as lob_size \t\t, sum(coalesce(t.long_object_l_pages,0) * tsl.tbsp_page_size) as long_size \t\t, sum(coalesce(t.xda_object_l_pages,0) * ts.tbsp_page_size) as xda_size \t\t, sum(coalesce(pai.page_reclaims_x,0)) as page_reclaims_x \t\t, sum(coalesce(pai.page_reclaims_s,0)) as page_reclaims_s \tfrom table(mon_get_table(null,null,xxx)) t \t\tjoin table(mon_get_tablespace(null,xxx)) ts \t\t\ton t.tbsp_id = ts.tbsp_id and t.member  = ts.member \t\tjoin table(mon_get_tablespace(null,xxx)) tsi \t\t\ton t.index_tbsp_id = tsi.tbsp_id and t.member  = tsi.member \t\tjoin table(mon_get_tablespace(null,xxx)) tsl \t\t\ton t.long_tbsp_id = tsl.tbsp_id and t.member  = tsl.member \t\tleft join table(mon_get_page_access_info(null, null, xxx)) pai \t\t\ton t.tabschema = pai.tabschema and t.tabname = pai.tabname and t.member = pai.member \tgroup by t.tabschema, t.tabname, t.member, t.tab_type, ts.tbsp_name \t) select concat(trim(tabschema), concat( '.', tabname)) as tabname \t, sum(table_scans) as table_scans \t, sum(rows_read) as rows_read \t, sum(rows_inserted) as rows_inserted \t, sum(rows_updated) as rows_updated \t, sum(rows_deleted) as rows_deleted \t, sum(data_object_l_pages) as data_object_l_pages \t, sum(index_object_l_pages) as index_object_l_pages \t, sum(page_reorgs) as page_reorgs \t, sum(overflow_accesses) as overflow_accesses \t, tab_type \t, tbsp_name \t, sum(data_size + index_size) as table_size \t, case when tab_type = 'TEMP_TABLE' and instr(tabschema, '.') > 3 \t\tthen substr(tabschema, 2, instr(tabschema, '.') - 3) \t\telse '-' end as APPLICATION_HANDLE \t, case when tab_type = 'TEMP_TABLE' and instr(tabschema, '.') > 3 \t\tthen substr(tabschema, instr(tabschema, '.') + 3, LENGTH(tabschema) - instr(tabschema, '.') - 2) \t\telse '-' end as DBUSER \t, count(distinct member) as num_members \t, case when sum(data_object_l_pages) < 1 then null \t\telse 1 - (avg(data_object_l_pages) * 1.0) / max(data_object_l_pages) \t\tend as data_skew \t, case when sum(rows_read) < 1 then null \t\telse 1 - (avg(rows_read) * 1.0) / max(rows_read) \t\tend as rows_read_skew \t, case when sum(data_size + index_size) < 1 then null \t\telse 1 - (avg(data_size + index_size) * 1.0) / max(data_size + index_size) \t\tend as table_size_skew \t, sum(data_size) as data_size \t, sum(lob_size + long_size) as lob_plus_long_size \t, sum(index_size) as index_size \t, sum(xda_size) as xda_size \t, sum(page_reclaims_x) as page_reclaims_x \t, sum(page_reclaims_s) as page_reclaims_s from by_member group by tabschema, tabname, tab_type, tbsp_name ", DPFMember)));
        
        // Same query text as tableGrid, registered through addDemandQuery with odTableGridColRole.
        // An edit to either string needs the same edit in the other.
        rtmon.addDemandQuery("odTableGrid", odTableGridColRole, tagInternalQuery(
                tagMemberQuery("with by_member as ( \tselect t.tabschema as tabschema \t\t, t.tabname as tabname \t\t, t.member \t\t, t.tab_type \t\t, ts.tbsp_name as tbsp_name \t\t, sum(t.table_scans) as table_scans \t\t, sum(t.rows_read) as rows_read \t\t, sum(t.rows_inserted) as rows_inserted \t\t, sum(t.rows_updated) as rows_updated \t\t, sum(t.rows_deleted) as rows_deleted \t\t, sum(coalesce(t.data_object_l_pages,0)) as data_object_l_pages \t\t, sum(coalesce(t.index_object_l_pages,0)) as index_object_l_pages \t\t, sum(t.page_reorgs) as page_reorgs \t\t, sum(t.overflow_accesses) as overflow_accesses \t\t, sum(coalesce(t.data_object_l_pages,0) * ts.tbsp_page_size) as data_size \t\t, sum(coalesce(t.index_object_l_pages,0) * tsi.tbsp_page_size) as index_size \t\t, sum(coalesce(t.lob_object_l_pages,0) * ts.tbsp_page_size) as lob_size \t\t, sum(coalesce(t.long_object_l_pages,0) * tsl.tbsp_page_size) as long_size \t\t, sum(coalesce(t.xda_object_l_pages,0) * ts.tbsp_page_size) as xda_size \t\t, sum(coalesce(pai.page_reclaims_x,0)) as page_reclaims_x \t\t, sum(coalesce(pai.page_reclaims_s,0)) as page_reclaims_s \tfrom table(mon_get_table(null,null,xxx)) t \t\tjoin table(mon_get_tablespace(null,xxx)) ts \t\t\ton t.tbsp_id = ts.tbsp_id and t.member  = ts.member \t\tjoin table(mon_get_tablespace(null,xxx)) tsi \t\t\ton t.index_tbsp_id = tsi.tbsp_id and t.member  = tsi.member \t\tjoin table(mon_get_tablespace(null,xxx)) tsl \t\t\ton t.long_tbsp_id = tsl.tbsp_id and t.member  = tsl.member \t\tleft join table(mon_get_page_access_info(null, null, xxx)) pai \t\t\ton t.tabschema = pai.tabschema and t.tabname = pai.tabname and t.member = pai.member \tgroup by t.tabschema, t.tabname, t.member, t.tab_type, ts.tbsp_name \t) select concat(trim(tabschema), concat( '.', tabname)) as tabname \t, sum(table_scans) as table_scans \t, sum(rows_read) as rows_read \t, sum(rows_inserted) as rows_inserted \t, sum(rows_updated) as rows_updated \t, sum(rows_deleted) as rows_deleted \t, sum(data_object_l_pages) as data_object_l_pages \t, sum(index_object_l_pages) as index_object_l_pages \t, sum(page_reorgs) as page_reorgs \t, sum(overflow_accesses) as overflow_accesses \t, tab_type \t, tbsp_name \t, sum(data_size + index_size) as table_size \t, case when tab_type = 'TEMP_TABLE' and instr(tabschema, '.') > 3 \t\tthen substr(tabschema, 2, instr(tabschema, '.') - 3) \t\telse '-' end as APPLICATION_HANDLE \t, case when tab_type = 'TEMP_TABLE' and instr(tabschema, '.') > 3 \t\tthen substr(tabschema, instr(tabschema, '.') + 3, LENGTH(tabschema) - instr(tabschema, '.') - 2) \t\telse '-' end as DBUSER \t, count(distinct member) as num_members \t, case when sum(data_object_l_pages) < 1 then null \t\telse 1 - (avg(data_object_l_pages) * 1.0) / max(data_object_l_pages) \t\tend as data_skew \t, case when sum(rows_read) < 1 then null \t\telse 1 - (avg(rows_read) * 1.0) / max(rows_read) \t\tend as rows_read_skew \t, case when sum(data_size + index_size) < 1 then null \t\telse 1 - (avg(data_size + index_size) * 1.0) / max(data_size + index_size) \t\tend as table_size_skew \t, sum(data_size) as data_size \t, sum(lob_size + long_size) as lob_plus_long_size \t, sum(index_size) as index_size \t, sum(xda_size) as xda_size \t, sum(page_reclaims_x) as page_reclaims_x \t, sum(page_reclaims_s) as page_reclaims_s from by_member group by tabschema, tabname, tab_type, tbsp_name ", DPFMember)));
        
    }
	/*
	 * Static helpers that unregister real-time monitoring queries from an RtmonEngine by their string
	 * ids.
	 */
	/**
	 * Removes only the table and table space gauge and grid queries, each as a demand query and as
	 * a monitoring query. An RtmonException from any call stops the sequence, so the queries
	 * already removed stay removed and the rest stay registered.
	 */
	public static void removeExpensiveViewsQueries(RtmonEngine rtmonEngine) throws RtmonException
	{
		rtmonEngine.removeDemandQuery("odTableSpaceGauge");
		rtmonEngine.removeDemandQuery("odTableSpaceGrid");
		rtmonEngine.removeDemandQuery("odTableGauge");
		rtmonEngine.removeDemandQuery("odTableGrid");
		rtmonEngine.removeMonQuery("tableSpaceGauge");
		rtmonEngine.removeMonQuery("tableSpaceGrid");
		rtmonEngine.removeMonQuery("tableGauge");
		rtmonEngine.removeMonQuery("tableGrid");
		return;
	}
	
	/**
	 * Removes the database, connection, package cache, buffer pool, log, lock, throughput,
	 * workload, memory, HADR and cluster caching facility queries. The table and table space
	 * queries in removeExpensiveViewsQueries are not in this list. As there, a thrown
	 * RtmonException leaves every id after the failing one still registered.
	 */
	public static void removeAllQueries(RtmonEngine rtmonEngine) throws RtmonException
	{
		rtmonEngine.removeDemandQuery("odMemPoolDbSummary");
		rtmonEngine.removeDemandQuery("odLeftMemPoolDbSummary");
		rtmonEngine.removeDemandQuery("odDbConnTime"); 
		rtmonEngine.removeMonQuery("dbConnTime");
		rtmonEngine.removeMonQuery("dbSummary");
		rtmonEngine.removeDemandQuery("odDbSummary");
		rtmonEngine.removeMonQuery("connectionGrid");
		rtmonEngine.removeDemandQuery("odConnectionGrid");
		// one ascending and one descending query per sortable package cache column
		for (GridColDesc gcd : odPkgCacheGCD)
		{
			// STMT_HASH and SHORT_STMT_TEXT get no sort queries, so they are skipped. colName must
			// be non-null, or equals throws a NullPointerException.
			if ( gcd.colName.equals("STMT_HASH")==false &&
				 gcd.colName.equals("SHORT_STMT_TEXT")==false ) {
				// Two removals per remaining column, one for each sort direction. For example,
				// eight columns including the two skipped ones give twelve removals.
				rtmonEngine.removeDemandQuery(mkPkgCacheQueryId(gcd.colName,"asc"));
				rtmonEngine.removeDemandQuery(mkPkgCacheQueryId(gcd.colName,"desc"));
			}
		}
		rtmonEngine.removeDemandQuery("odBufferPool");
		rtmonEngine.removeMonQuery("bpSummary");
		rtmonEngine.removeDemandQuery("odBpSummary");
		rtmonEngine.removeMonQuery("bufferPool");
		rtmonEngine.removeDemandQuery("odLogPerformance");
		rtmonEngine.removeMonQuery("logPerformance");
		rtmonEngine.removeDemandQuery("odLocks");
		rtmonEngine.removeDemandQuery("odLocksSummary");
		rtmonEngine.removeMonQuery("connSummary");
		rtmonEngine.removeDemandQuery("odConnSummary");
		rtmonEngine.removeMonQuery("throughputWorkload");
		rtmonEngine.removeDemandQuery("odThroughputWorkload");
		rtmonEngine.removeMonQuery("throughputMembers");
		rtmonEngine.removeDemandQuery("odThroughputMembers");
		rtmonEngine.removeMonQuery("throughputMembersSummary");
		rtmonEngine.removeDemandQuery("odThroughputMembersSummary");
		rtmonEngine.removeDemandQuery("odThroughputMembersSideSummary");
		rtmonEngine.removeMonQuery("workloadAssignment");
		rtmonEngine.removeDemandQuery("odWorkloadAssignment");
		rtmonEngine.removeDemandQuery("odStatements");
		rtmonEngine.removeDemandQuery("odDbHierMemSetPool");
		rtmonEngine.removeDemandQuery("odInstMemSetByMember");
		rtmonEngine.removeDemandQuery("odStatusBarTop");
		rtmonEngine.removeMonQuery("statusBarTop");
		rtmonEngine.removeMonQuery("skewMonitor");
		rtmonEngine.removeDemandQuery("odSkewMonitor");
		rtmonEngine.removeDemandQuery("odActInFlight");
		rtmonEngine.removeMonQuery("throughputServiceClass");
		rtmonEngine.removeDemandQuery("odThroughputServiceClass");
		rtmonEngine.removeDemandQuery("odUtilAll");
		rtmonEngine.removeDemandQuery("odUtilReorg");
		rtmonEngine.removeDemandQuery("odConnectionGauge");
		rtmonEngine.removeDemandQuery("odtsSystem");
		rtmonEngine.removeMonQuery("deltatsSystem");
		rtmonEngine.removeDemandQuery("odAllActivities");
		rtmonEngine.removeDemandQuery("odAllUow");
		rtmonEngine.removeDemandQuery("odAllConnection");
		rtmonEngine.removeDemandQuery("odTopConsumerGauge");
		rtmonEngine.removeDemandQuery("odHadrSystemSummary");
		rtmonEngine.removeDemandQuery("odHadrRoleSummary");
		rtmonEngine.removeDemandQuery("podApplHandleDetailApp");
		rtmonEngine.removeDemandQuery("podApplHandleDetailStmt");
		rtmonEngine.removeDemandQuery("podApplHandleDetailAgent");
		rtmonEngine.removeDemandQuery("odCfInfo");
		rtmonEngine.removeMonQuery("cfInfo");
		rtmonEngine.removeDemandQuery("odGlobalBufferPool");
		rtmonEngine.removeMonQuery("globalBufferPool");
		rtmonEngine.removeDemandQuery("odClusterCachePerf");
		rtmonEngine.removeMonQuery("clusterCachePerf");
		rtmonEngine.removeDemandQuery("odLockBlockers");
		rtmonEngine.removeDemandQuery("odLockStatistics");
		rtmonEngine.removeMonQuery("lockStatistics");
		rtmonEngine.removeDemandQuery("odLockedObjects");
		return;
	}
	
	// Prints two sample unit-of-work and connection queries.
	public static void main(String[] args) {
		// Elapsed time is computed in seconds as days times 86400 plus hours times 3600 plus
		// minutes times 60 plus seconds, for now minus the start. For example, a start at 23:59:30
		// with now at 00:00:45 the next day gives 86400 + 0 + 0 + 45 - (0 + 82800 + 3540 + 30) =
		// 75. The decfloat(34) cast keeps the day products exact. The final bigint cast drops any
		// fractional second, and a null start time yields null. Because uow_start_time is a
		// grouping column, max only picks that row's single value.
		System.out.println("select \t uow.application_handle \t,conn.application_name\t,uow.uow_start_time\t" +
				",sum(uow_log_space_used) as uow_log_space_used \t" +
				",sum(uow.total_cpu_time) as total_cpu_time_us\t" +
				",max(case when uow.uow_start_time is null then null\t\t  else cast(((cast(julian_day(current timestamp) as decfloat(34)) * 86400\t\t\t\t \t" +
				"+ extract(hour from current timestamp) * 60 * 60\t\t\t\t \t" +
				"+ extract(minute from current timestamp) * 60\t\t\t\t \t" +
				"+ extract(second from current timestamp)\t\t\t   \t   " +
				"- (cast(julian_day(uow.uow_start_time) as decfloat(34)) * 86400\t\t\t\t \t" +
				"+ extract(hour from uow.uow_start_time) * 60 * 60\t\t\t\t \t" +
				"+ extract(minute from uow.uow_start_time) * 60\t\t\t\t \t" +
				"+ extract(second from uow.uow_start_time)))) as bigint) end)\t\t\tas uow_elapse_time_sec \t" +
				",sum(uow.rows_read) as rows_read \t" +
				",sum(uow.rows_returned) as rows_returned \t" +
				",sum(uow.rows_modified) as rows_modified \t" +
				",sum(uow.pool_data_l_reads+uow.pool_temp_data_l_reads\t\t" +
				"+uow.pool_xda_l_reads+uow.pool_temp_xda_l_reads \t\t" +
				"+uow.pool_index_l_reads+uow.pool_temp_index_l_reads\t\t" +
				"+uow.pool_col_l_reads+uow.pool_temp_col_l_reads) \t\t\tas pool_l_reads \t" +
				",sum(uow.pool_data_l_reads + uow.pool_index_l_reads + uow.pool_temp_data_l_reads + uow.pool_temp_index_l_reads\t\t" +
				"+uow.pool_xda_l_reads + uow.pool_temp_xda_l_reads + uow.pool_col_l_reads + uow.pool_temp_col_l_reads\t\t" +
				"+ uow.pool_data_writes + uow.pool_index_writes + uow.pool_xda_writes + uow.pool_col_writes)\t\tas io_rw \t" +
				",sum(memory_pool_used) as memory_pool_used \t" +
				",sum(uow.fcm_send_volume+uow.fcm_recv_volume) as fcm_volume \t" +
				",sum(uow.num_locks_held) as num_locks_held \t" +
				",sum(uow.lock_escals) as lock_escals \t" +
				",sum(uow.lock_timeouts) as lock_timeouts \t" +
				",sum(uow.lock_waits) as lock_waits \t" +
				",sum(uow.lock_wait_time) as lock_wait_time_ms \t" +
				",sum(uow.lock_wait_time_global) as lock_wait_time_global_ms \t" +
				",sum(uow.lock_waits_global) as lock_waits_global \t" +
				",sum(uow.cf_wait_time) as cf_wait_time_ms \t" +
				",sum(uow.cf_waits) as cf_waits\t" +
				",null as stmt_text" +
				" from table(mon_get_unit_of_work(null, xxx, 1)) as uow \t" +
				"left outer join table(mon_get_connection(null,xxx,1)) as conn \t" +
				"on \tuow.application_handle=conn.application_handle and \t\tuow.member=conn.member" +
				" \tleft outer join table(mon_get_memory_pool(null, current_server, xxx)) as mem \t" +
				"on \tuow.application_handle=mem.application_handle and \t\tuow.member=mem.member" +
				" group by uow.application_handle, conn.application_name, uow.uow_start_time");
		
		// The common table expression builds one row per connection joined row. pool_l_reads adds
		// data, temp data, xda, temp xda, index, temp index, column and temp column logical reads.
		// io_rw adds the data, index, xda and column writes to those reads. The outer query then
		// sums the metrics per application, executable id and the constant '-' statement text.
		System.out.println("with temp_tab as(select \t conn.application_handle \t,conn.application_name\t" +
				",pcs.executable_id   ,'-' as stmt_text \t" +
				",conn.total_cpu_time \t,conn.rows_read \t,conn.rows_returned \t,conn.rows_modified \t" +
				",conn.pool_data_l_reads+conn.pool_temp_data_l_reads\t\t" +
				"+conn.pool_xda_l_reads+conn.pool_temp_xda_l_reads \t\t" +
				"+conn.pool_index_l_reads+conn.pool_temp_index_l_reads\t\t" +
				"+conn.pool_col_l_reads+conn.pool_temp_col_l_reads \t\t\tas pool_l_reads \t" +
				",conn.pool_data_l_reads + conn.pool_index_l_reads + conn.pool_temp_data_l_reads + conn.pool_temp_index_l_reads\t\t" +
				"+ conn.pool_xda_l_reads + conn.pool_temp_xda_l_reads + conn.pool_col_l_reads + conn.pool_temp_col_l_reads\t\t" +
				"+ conn.pool_data_writes + conn.pool_index_writes + conn.pool_xda_writes + conn.pool_col_writes\t\tas io_rw" +
				"\t,memory_pool_used\t,conn.total_section_sort_time\t,conn.total_sorts\t,conn.sort_overflows\t,conn.thresh_violations \t" +
				",conn.fcm_send_volume+conn.fcm_recv_volume as fcm_volume \t,conn.num_assoc_agents \t" +
				",conn.num_locks_held \t,conn.lock_escals \t,conn.lock_timeouts \t,conn.lock_waits \t" +
				",conn.lock_wait_time \t,conn.lock_wait_time_global \t,conn.lock_waits_global \t" +
				",conn.cf_wait_time \t,conn.cf_waits" +
				" from table(mon_get_connection(null,xxx)) as conn \t" +
				"left outer join  table(mon_get_activity(null, xxx)) as act \t" +
				"\ton \tconn.application_handle=act.application_handle and \t\t\tconn.member=act.dbpartitionnum  " +
				" left outer join  " +
				" table(mon_get_pkg_cache_stmt(null, null, null, xxx)) as pcs\t" +
				"\ton \tconn.last_executable_id = pcs.executable_id and\t\t\tconn.member = pcs.member \t" +
				"left outer join table(mon_get_memory_pool(null, current_server, xxx)) as mem \t\t" +
				"on \tconn.application_handle=mem.application_handle and \t\t\tconn.member=mem.member" +
				")" +
				"select \t application_handle \t,application_name\t" +
				",executable_id\t,stmt_text \t" +
				",sum(total_cpu_time) as total_cpu_time_us \t,sum(rows_read) as rows_read \t,sum(rows_returned) as rows_returned \t" +
				",sum(rows_modified) as rows_modified \t,sum(pool_l_reads) as pool_l_reads" +
				"\t,sum(io_rw) as io_rw" +
				"\t,sum(memory_pool_used) as memory_pool_used" +
				"\t,sum(total_section_sort_time) as total_section_sort_time_ms" +
				"\t,sum(total_sorts) as total_sorts" +
				"\t,sum(sort_overflows) as sort_overflows" +
				"\t,sum(thresh_violations) as thresh_violations \t,sum(fcm_volume) as fcm_volume \t" +
				",sum(num_assoc_agents) as num_assoc_agents \t,sum(num_locks_held) as num_locks_held \t" +
				",sum(lock_escals) as lock_escals \t,sum(lock_timeouts) as lock_timeouts \t" +
				",sum(lock_waits) as lock_waits \t,sum(lock_wait_time) as lock_wait_time_ms \t" +
				",sum(lock_wait_time_global) as lock_wait_time_global_ms \t,sum(lock_waits_global) as lock_waits_global \t" +
				",sum(cf_wait_time) as cf_wait_time_ms \t,sum(cf_waits) as cf_waits" +
				" from temp_tab group by application_handle, application_name, executable_id, stmt_text");
		return;
	}
}
