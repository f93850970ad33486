/*
 * Collects activity records from a Db2 activities event monitor on one monitored connection and
 * copies them into the repository table ibm_rtmon_evmon.event_activity. enableEvmonActivities
 * drops, recreates and starts the monitor. doMonEvmonActivities is the per-cycle step: it reads
 * the monitor tables with a query chosen by Db2 level, inserts each row through repoInsertToTable,
 * clears what it read and then calls repoPruneEvmonActivities. isHeavyWorkload picks the cleanup:
 * small tables are deleted by key, while large ones are read with the monitor off and then
 * truncated. firstcollect and lastCollectedTsSql carry state between cycles and are reset whenever
 * the monitor is shut down or recreated.
 */
package com.ibm.datatools.rtmon.engine;

import com.ibm.datatools.health.extn.api.util.OTSRepositoryHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * Supports CE operation of a particular JDBC <code>Connection</code>.
 *******************************************************************************/
public class EvmonActivities{

	/** This <code>Class</code>'s name, used in messaging. */
    private static final String _class = "EvmonActivities::";

    /**
     * Upper bound on attempts in the three retry helpers. Their loop runs while no attempt has
     * succeeded and retry < 2, so a statement is tried at most twice. Example: timeout, then
     * timeout again, leaves retry at 2 and the loop exits without a result.
     */
    private final int RETRIED_TIMES = 2;
    /**
     * Passed to setQueryTimeout before every attempt in the retry helpers and before the batched
     * key delete. A statement that runs longer than this raises SQLTimeoutException, which is the
     * only exception the helpers retry.
     */
    private final int QUERY_TIMEOUT = 10;//query timeout in seconds
    /**
     * Row-count threshold in isHeavyWorkload: more than 5000 rows in ibm_rtmon.activity selects
     * the heavy path. The same value also caps how many rows the heavy path fetches.
     */
    private final int MAXSTMT_SUPPORTED = 5000;

    /**
     * Read query used when the Db2 level matches none of the newer cases. It joins the activity
     * and statement tables on their four shared key columns. XMLTABLE turns the metrics stored in
     * details_xml into ordinary columns named event.*. Metrics this level does not supply are
     * selected as null, so the select list keeps the same names in the same order as the other
     * variants. That order matters: repoInsertToTable binds result column n to insert parameter
     * n+2, and doMonEvmonActivities reads columns 2, 4, 5, 6 and 15 by position. The text ends
     * inside the where clause so callers can append further "and" conditions.
     */
    private static final String _activitiesReadSql_9_7 = "" +
    		"select stmt_text, " +
			"a.activity_id," +
			"agent_id," +
			"a.uow_id," +
			"a.partition_number as member," +
			"a.appl_id," +
			"null as planid," +
			"appl_name," +
			"session_auth_id," +
			"tpmon_acc_str," +
			"tpmon_client_app," +
			"tpmon_client_userid," +
			"tpmon_client_wkstn," +
			"address," +
			"time_started," +
			"time_completed," +
			"event.wlm_queue_assignments_total," +
			"event.wlm_queue_time_total," +
			"event.rows_read," +
			"event.rows_returned," +
			"event.rows_modified," +
			"event.pool_data_l_reads," +
			"event.pool_index_l_reads," +
			"event.pool_xda_l_reads," +
			"null as pool_col_l_reads," +
			"event.pool_temp_data_l_reads," +
			"event.pool_temp_index_l_reads," +
			"event.pool_temp_xda_l_reads," +
			"null as pool_temp_col_l_reads," +
			"event.pool_data_p_reads," +
			"event.pool_index_p_reads," +
			"event.pool_xda_p_reads," +
			"null as pool_col_p_reads," +
			"event.pool_temp_data_p_reads," +
			"event.pool_temp_index_p_reads," +
			"event.pool_temp_xda_p_reads," +
			"null as pool_temp_col_p_reads," +
			"a.query_cost_estimate," +
			"a.query_card_estimate," +
			"null as query_actual_degree," +
			"workload_id," +
			"a.service_superclass_name," +
			"a.service_subclass_name," +
			"sc_work_action_set_id," +
			"sc_work_class_id," +
			"db_work_action_set_id," +
			"db_work_class_id," +
			"sqlcode," +
			"sqlwarn," +
			"activity_type," +
			"event.post_shrthreshold_sorts," +
			"event.post_threshold_sorts," +
			"event.total_routine_invocations," +
			"event.total_sorts," +
			"null as total_hash_joins," +
			"null as total_hash_loops," +
			"null as hash_join_overflows," +
			"null as hash_join_small_overflows," +
			"null as post_shrthreshold_hash_joins," +
			"null as post_threshold_hash_joins," +
			"null as total_olap_funcs," +
			"null as olap_func_overflows," +
			"coord_partition_num," +
			"partial_record," +
			"event.direct_reads," +
			"event.direct_write_time," +
			"event.direct_writes," +
			"executable_id," +
			"event.fcm_recv_volume," +
			"event.fcm_recv_wait_time," +
			"event.fcm_send_volume," +
			"event.fcm_send_wait_time," +
			"event.fcm_tq_recvs_total," +
			"event.fcm_tq_sends_total," +
			"event.lock_escals," +
			"event.lock_timeouts," +
			"event.lock_wait_time," +
			"event.lock_waits," +
			"event.log_buffer_wait_time," +
			"event.log_disk_wait_time," +
			"event.log_disk_waits_total," +
			"event.pool_data_writes," +
			"event.pool_index_writes," +
			"event.pool_read_time," +
			"event.pool_xda_writes," +
			"prep_time," +
			"routine_id," +
			"event.sort_overflows," +
			"event.stmt_exec_time," +
			"stmt_isolation," +
			"event.thresh_violations," +
			"event.total_act_wait_time," +
			"event.total_cpu_time," +
			"event.total_routine_user_code_proc_time," +
			"event.total_section_proc_time," +
			"event.total_section_sort_proc_time," +
			"event.total_section_sort_time," +
			"event.tq_tot_send_spills " +
			"from ibm_rtmon.activity as a," +
			"ibm_rtmon.activity_stmt as s, " +
			"" +
			//we need to pull down the values from the xml, and flatten them here in the query
			"XMLTABLE( XMLNAMESPACES( default 'http://www.ibm.com/xmlns/prod/db2/mon' ), '$metrics/activity_metrics'"+
			 " PASSING XMLPARSE( DOCUMENT a.details_xml ) as \"metrics\" "+
			 " COLUMNS " +
			 " WLM_QUEUE_ASSIGNMENTS_TOTAL    BIGINT PATH'wlm_queue_assignments_total'," +
			 "WLM_QUEUE_TIME_TOTAL    BIGINT PATH'wlm_queue_time_total'," +
			 "ROWS_READ    BIGINT PATH'rows_read'," +
			 "ROWS_RETURNED    BIGINT PATH'rows_returned'," +
			 "ROWS_MODIFIED    BIGINT PATH'rows_modified'," +
			 "POOL_DATA_L_READS    BIGINT PATH'pool_data_l_reads'," +
			 "POOL_INDEX_L_READS    BIGINT PATH'pool_index_l_reads'," +
			 "POOL_XDA_L_READS    BIGINT PATH'pool_xda_l_reads'," +
			 "POOL_TEMP_DATA_L_READS    BIGINT PATH'pool_temp_data_l_reads'," +
			 "POOL_TEMP_INDEX_L_READS    BIGINT PATH'pool_temp_index_l_reads'," +
			 "POOL_TEMP_XDA_L_READS    BIGINT PATH'pool_temp_xda_l_reads'," +
		 	 "POOL_DATA_P_READS    BIGINT PATH'pool_data_p_reads'," +
		 	 "POOL_INDEX_P_READS    BIGINT PATH'pool_index_p_reads'," +
		 	 "POOL_XDA_P_READS    BIGINT PATH'pool_xda_p_reads'," +
		 	 "POOL_TEMP_DATA_P_READS    BIGINT PATH'pool_temp_data_p_reads'," +
		 	 "POOL_TEMP_INDEX_P_READS    BIGINT PATH'pool_temp_index_p_reads'," +
		 	 "POOL_TEMP_XDA_P_READS    BIGINT PATH'pool_temp_xda_p_reads'," +
    		 "POST_SHRTHRESHOLD_SORTS    BIGINT PATH'post_shrthreshold_sorts'," +
    		 "POST_THRESHOLD_SORTS    BIGINT PATH'post_threshold_sorts'," +
    		 "TOTAL_ROUTINE_INVOCATIONS    BIGINT PATH'total_routine_invocations'," +
    		 "TOTAL_SORTS    BIGINT PATH'total_sorts'," +
    		 "DIRECT_READS    BIGINT PATH'direct_reads'," +
    		 "DIRECT_WRITE_TIME    BIGINT PATH'direct_write_time'," +
    		 "DIRECT_WRITES    BIGINT PATH'direct_writes'," +
    		 "FCM_RECV_VOLUME    BIGINT PATH'fcm_recv_volume'," +
    		 "FCM_RECV_WAIT_TIME    BIGINT PATH'fcm_recv_wait_time'," +
    		 "FCM_SEND_VOLUME    BIGINT PATH'fcm_send_volume'," +
    		 "FCM_SEND_WAIT_TIME    BIGINT PATH'fcm_send_wait_time'," +
    		 "FCM_TQ_RECVS_TOTAL    BIGINT PATH'fcm_tq_recvs_total'," +
    		 "FCM_TQ_SENDS_TOTAL    BIGINT PATH'fcm_tq_sends_total'," +
    		 "LOCK_ESCALS    BIGINT PATH'lock_escals'," +
    		 "LOCK_TIMEOUTS    BIGINT PATH'lock_timeouts'," +
    		 "LOCK_WAIT_TIME    BIGINT PATH'lock_wait_time'," +
    		 "LOCK_WAITS    BIGINT PATH'lock_waits'," +
    		 "LOG_BUFFER_WAIT_TIME    BIGINT PATH'log_buffer_wait_time'," +
    		 "LOG_DISK_WAIT_TIME    BIGINT PATH'log_disk_wait_time'," +
    		 "LOG_DISK_WAITS_TOTAL    BIGINT PATH'log_disk_waits_total'," +
    		 "POOL_DATA_WRITES    BIGINT PATH'pool_data_writes'," +
    		 "POOL_INDEX_WRITES    BIGINT PATH'pool_index_writes'," +
    		 "POOL_READ_TIME    BIGINT PATH'pool_read_time'," +
    		 "POOL_XDA_WRITES    BIGINT PATH'pool_xda_writes'," +
    		 "SORT_OVERFLOWS    BIGINT PATH'sort_overflows'," +
    		 "STMT_EXEC_TIME    BIGINT PATH'stmt_exec_time'," +
    		 "THRESH_VIOLATIONS    BIGINT PATH'thresh_violations'," +
    		 "TOTAL_ACT_WAIT_TIME    BIGINT PATH'total_act_wait_time'," +
    		 "TOTAL_CPU_TIME    BIGINT PATH'total_cpu_time'," +
    		 "TOTAL_ROUTINE_USER_CODE_PROC_TIME    BIGINT PATH'total_routine_user_code_proc_time'," +
    		 "TOTAL_SECTION_PROC_TIME    BIGINT PATH'total_section_proc_time'," +
    		 "TOTAL_SECTION_SORT_PROC_TIME    BIGINT PATH'total_section_sort_proc_time'," +
    		 "TOTAL_SECTION_SORT_TIME    BIGINT PATH'total_section_sort_time'," +
    		 "TQ_TOT_SEND_SPILLS    BIGINT PATH'tq_tot_send_spills'" +
    		 " ) as event " +
			" where a.activity_id = s.activity_id " +
			"  and a.appl_id = s.appl_id " +
			"  and a.uow_id = s.uow_id " +
			"  and a.partition_number = s.partition_number ";

    /**
     * Same column list as the 9_7 variant, except that query_actual_degree is read from the
     * activity table instead of being selected as null.
     */
    private static final String _activitiesReadSql_10_1 = ""+
    "select stmt_text," +
	"a.activity_id	," +
	"agent_id	," +
	"a.uow_id	," +
	"a.partition_number as member	," +
	"a.appl_id	," +
	"null as planid	," +
	"appl_name	," +
	"session_auth_id	," +
	"tpmon_acc_str	," +
	"tpmon_client_app	," +
	"tpmon_client_userid	," +
	"tpmon_client_wkstn	," +
	"address	," +
	"time_started	," +
	"time_completed	," +
	"event.wlm_queue_assignments_total	," +
	"event.wlm_queue_time_total	," +
	"event.rows_read	," +
	"event.rows_returned	," +
	"event.rows_modified	," +
	"event.pool_data_l_reads	," +
	"event.pool_index_l_reads	," +
	"event.pool_xda_l_reads	," +
	"null as pool_col_l_reads	," +
	"event.pool_temp_data_l_reads	," +
	"event.pool_temp_index_l_reads	," +
	"event.pool_temp_xda_l_reads	," +
	"null as pool_temp_col_l_reads	," +
	"event.pool_data_p_reads	," +
	"event.pool_index_p_reads	," +
	"event.pool_xda_p_reads	," +
	"null as pool_col_p_reads	," +
	"event.pool_temp_data_p_reads	," +
	"event.pool_temp_index_p_reads	," +
	"event.pool_temp_xda_p_reads	," +
	"null as pool_temp_col_p_reads	," +
	"a.query_cost_estimate	," +
	"a.query_card_estimate	," +
	"a.query_actual_degree	," +
	"workload_id	," +
	"a.service_superclass_name	," +
	"a.service_subclass_name	," +
	"sc_work_action_set_id	," +
	"sc_work_class_id	," +
	"db_work_action_set_id	," +
	"db_work_class_id	," +
	"sqlcode	," +
	"sqlwarn	," +
	"activity_type	," +
	"event.post_shrthreshold_sorts	," +
	"event.post_threshold_sorts	," +
	"event.total_routine_invocations	," +
	"event.total_sorts	," +
	"null as total_hash_joins	," +
	"null as total_hash_loops	," +
	"null as hash_join_overflows	," +
	"null as hash_join_small_overflows	," +
	"null as post_shrthreshold_hash_joins	," +
	"null as post_threshold_hash_joins	," +
	"null as total_olap_funcs	," +
	"null as olap_func_overflows	," +
	"coord_partition_num	," +
	"partial_record	," +
	"event.direct_reads	," +
	"event.direct_write_time	," +
	"event.direct_writes	," +
	"executable_id	," +
	"event.fcm_recv_volume	," +
	"event.fcm_recv_wait_time	," +
	"event.fcm_send_volume	," +
	"event.fcm_send_wait_time	," +
	"event.fcm_tq_recvs_total	," +
	"event.fcm_tq_sends_total	," +
	"event.lock_escals	," +
	"event.lock_timeouts	," +
	"event.lock_wait_time	," +
	"event.lock_waits	," +
	"event.log_buffer_wait_time	," +
	"event.log_disk_wait_time	," +
	"event.log_disk_waits_total	," +
	"event.pool_data_writes	," +
	"event.pool_index_writes	," +
	"event.pool_read_time	," +
	"event.pool_xda_writes	," +
	"prep_time	," +
	"routine_id	," +
	"event.sort_overflows	," +
	"event.stmt_exec_time	," +
	"stmt_isolation	," +
	"event.thresh_violations	," +
	"event.total_act_wait_time	," +
	"event.total_cpu_time	," +
	"event.total_routine_user_code_proc_time	," +
	"event.total_section_proc_time	," +
	"event.total_section_sort_proc_time	," +
	"event.total_section_sort_time	," +
	"event.tq_tot_send_spills	" +
	" from ibm_rtmon.activity as a," +
	"ibm_rtmon.activity_stmt as s, " +
	"" +
			"XMLTABLE( XMLNAMESPACES( default 'http://www.ibm.com/xmlns/prod/db2/mon' ), '$metrics/activity_metrics'"+
			 " PASSING XMLPARSE( DOCUMENT a.details_xml ) as \"metrics\" "+
			 " COLUMNS " +
			 " WLM_QUEUE_ASSIGNMENTS_TOTAL    BIGINT PATH'wlm_queue_assignments_total'," +
			 "WLM_QUEUE_TIME_TOTAL    BIGINT PATH'wlm_queue_time_total'," +
			 "ROWS_READ    BIGINT PATH'rows_read'," +
			 "ROWS_RETURNED    BIGINT PATH'rows_returned'," +
			 "ROWS_MODIFIED    BIGINT PATH'rows_modified'," +
			 "POOL_DATA_L_READS    BIGINT PATH'pool_data_l_reads'," +
			 "POOL_INDEX_L_READS    BIGINT PATH'pool_index_l_reads'," +
			 "POOL_XDA_L_READS    BIGINT PATH'pool_xda_l_reads'," +
			 "POOL_TEMP_DATA_L_READS    BIGINT PATH'pool_temp_data_l_reads'," +
			 "POOL_TEMP_INDEX_L_READS    BIGINT PATH'pool_temp_index_l_reads'," +
			 "POOL_TEMP_XDA_L_READS    BIGINT PATH'pool_temp_xda_l_reads'," +
		 	 "POOL_DATA_P_READS    BIGINT PATH'pool_data_p_reads'," +
		 	 "POOL_INDEX_P_READS    BIGINT PATH'pool_index_p_reads'," +
		 	 "POOL_XDA_P_READS    BIGINT PATH'pool_xda_p_reads'," +
		 	 "POOL_TEMP_DATA_P_READS    BIGINT PATH'pool_temp_data_p_reads'," +
		 	 "POOL_TEMP_INDEX_P_READS    BIGINT PATH'pool_temp_index_p_reads'," +
		 	 "POOL_TEMP_XDA_P_READS    BIGINT PATH'pool_temp_xda_p_reads'," +
    		 "POST_SHRTHRESHOLD_SORTS    BIGINT PATH'post_shrthreshold_sorts'," +
    		 "POST_THRESHOLD_SORTS    BIGINT PATH'post_threshold_sorts'," +
    		 "TOTAL_ROUTINE_INVOCATIONS    BIGINT PATH'total_routine_invocations'," +
    		 "TOTAL_SORTS    BIGINT PATH'total_sorts'," +
    		 "DIRECT_READS    BIGINT PATH'direct_reads'," +
    		 "DIRECT_WRITE_TIME    BIGINT PATH'direct_write_time'," +
    		 "DIRECT_WRITES    BIGINT PATH'direct_writes'," +
    		 "FCM_RECV_VOLUME    BIGINT PATH'fcm_recv_volume'," +
    		 "FCM_RECV_WAIT_TIME    BIGINT PATH'fcm_recv_wait_time'," +
    		 "FCM_SEND_VOLUME    BIGINT PATH'fcm_send_volume'," +
    		 "FCM_SEND_WAIT_TIME    BIGINT PATH'fcm_send_wait_time'," +
    		 "FCM_TQ_RECVS_TOTAL    BIGINT PATH'fcm_tq_recvs_total'," +
    		 "FCM_TQ_SENDS_TOTAL    BIGINT PATH'fcm_tq_sends_total'," +
    		 "LOCK_ESCALS    BIGINT PATH'lock_escals'," +
    		 "LOCK_TIMEOUTS    BIGINT PATH'lock_timeouts'," +
    		 "LOCK_WAIT_TIME    BIGINT PATH'lock_wait_time'," +
    		 "LOCK_WAITS    BIGINT PATH'lock_waits'," +
    		 "LOG_BUFFER_WAIT_TIME    BIGINT PATH'log_buffer_wait_time'," +
    		 "LOG_DISK_WAIT_TIME    BIGINT PATH'log_disk_wait_time'," +
    		 "LOG_DISK_WAITS_TOTAL    BIGINT PATH'log_disk_waits_total'," +
    		 "POOL_DATA_WRITES    BIGINT PATH'pool_data_writes'," +
    		 "POOL_INDEX_WRITES    BIGINT PATH'pool_index_writes'," +
    		 "POOL_READ_TIME    BIGINT PATH'pool_read_time'," +
    		 "POOL_XDA_WRITES    BIGINT PATH'pool_xda_writes'," +
    		 "SORT_OVERFLOWS    BIGINT PATH'sort_overflows'," +
    		 "STMT_EXEC_TIME    BIGINT PATH'stmt_exec_time'," +
    		 "THRESH_VIOLATIONS    BIGINT PATH'thresh_violations'," +
    		 "TOTAL_ACT_WAIT_TIME    BIGINT PATH'total_act_wait_time'," +
    		 "TOTAL_CPU_TIME    BIGINT PATH'total_cpu_time'," +
    		 "TOTAL_ROUTINE_USER_CODE_PROC_TIME    BIGINT PATH'total_routine_user_code_proc_time'," +
    		 "TOTAL_SECTION_PROC_TIME    BIGINT PATH'total_section_proc_time'," +
    		 "TOTAL_SECTION_SORT_PROC_TIME    BIGINT PATH'total_section_sort_proc_time'," +
    		 "TOTAL_SECTION_SORT_TIME    BIGINT PATH'total_section_sort_time'," +
    		 "TQ_TOT_SEND_SPILLS    BIGINT PATH'tq_tot_send_spills'" +
    		 " ) as event " +
	" where a.activity_id = s.activity_id " +
	"  and a.appl_id = s.appl_id " +
	"  and a.uow_id = s.uow_id " +
	"  and a.partition_number = s.partition_number ";

    /**
     * Here the column-organized pool reads and the hash join and OLAP counters also come from the
     * XML, so the XMLTABLE COLUMNS clause declares them too. Their order inside COLUMNS differs
     * from the select list, which is harmless because the select list refers to them by name. Only
     * the select list decides result positions.
     */
    private static final String _activitiesReadSql_10_5_3 = ""+
    "select stmt_text," +
	"a.activity_id	," +
	"agent_id	," +
	"a.uow_id	," +
	"a.partition_number as member	," +
	"a.appl_id	," +
	"null as planid	," +
	"appl_name	," +
	"session_auth_id	," +
	"tpmon_acc_str	," +
	"tpmon_client_app	," +
	"tpmon_client_userid	," +
	"tpmon_client_wkstn	," +
	"address	," +
	"time_started	," +
	"time_completed	," +
	"event.wlm_queue_assignments_total	," +
	"event.wlm_queue_time_total	," +
	"event.rows_read	," +
	"event.rows_returned	," +
	"event.rows_modified	," +
	"event.pool_data_l_reads	," +
	"event.pool_index_l_reads	," +
	"event.pool_xda_l_reads	," +
	"event.pool_col_l_reads	," +
	"event.pool_temp_data_l_reads	," +
	"event.pool_temp_index_l_reads	," +
	"event.pool_temp_xda_l_reads	," +
	"event.pool_temp_col_l_reads	," +
	"event.pool_data_p_reads	," +
	"event.pool_index_p_reads	," +
	"event.pool_xda_p_reads	," +
	"event.pool_col_p_reads	," +
	"event.pool_temp_data_p_reads	," +
	"event.pool_temp_index_p_reads	," +
	"event.pool_temp_xda_p_reads	," +
	"event.pool_temp_col_p_reads	," +
	"a.query_cost_estimate	," +
	"a.query_card_estimate	," +
	"a.query_actual_degree	," +
	"workload_id	," +
	"a.service_superclass_name	," +
	"a.service_subclass_name	," +
	"sc_work_action_set_id	," +
	"sc_work_class_id	," +
	"db_work_action_set_id	," +
	"db_work_class_id	," +
	"sqlcode	," +
	"sqlwarn	," +
	"activity_type	," +
	"event.post_shrthreshold_sorts	," +
	"event.post_threshold_sorts	," +
	"event.total_routine_invocations	," +
	"event.total_sorts	," +
	"event.total_hash_joins	," +
	"event.total_hash_loops	," +
	"event.hash_join_overflows	," +
	"event.hash_join_small_overflows	," +
	"event.post_shrthreshold_hash_joins	," +
	"event.post_threshold_hash_joins	," +
	"event.total_olap_funcs	," +
	"event.olap_func_overflows	," +
	"coord_partition_num	," +
	"partial_record	," +
	"event.direct_reads	," +
	"event.direct_write_time	," +
	"event.direct_writes	," +
	"executable_id	," +
	"event.fcm_recv_volume	," +
	"event.fcm_recv_wait_time	," +
	"event.fcm_send_volume	," +
	"event.fcm_send_wait_time	," +
	"event.fcm_tq_recvs_total	," +
	"event.fcm_tq_sends_total	," +
	"event.lock_escals	," +
	"event.lock_timeouts	," +
	"event.lock_wait_time	," +
	"event.lock_waits	," +
	"event.log_buffer_wait_time	," +
	"event.log_disk_wait_time	," +
	"event.log_disk_waits_total	," +
	"event.pool_data_writes	," +
	"event.pool_index_writes	," +
	"event.pool_read_time	," +
	"event.pool_xda_writes	," +
	"prep_time	," +
	"routine_id	," +
	"event.sort_overflows	," +
	"event.stmt_exec_time	," +
	"stmt_isolation	," +
	"event.thresh_violations	," +
	"event.total_act_wait_time	," +
	"event.total_cpu_time	," +
	"event.total_routine_user_code_proc_time	," +
	"event.total_section_proc_time	," +
	"event.total_section_sort_proc_time	," +
	"event.total_section_sort_time	," +
	"event.tq_tot_send_spills	" +
	" from ibm_rtmon.activity as a," +
	"ibm_rtmon.activity_stmt as s, " +
	"" +
			"XMLTABLE( XMLNAMESPACES( default 'http://www.ibm.com/xmlns/prod/db2/mon' ), '$metrics/activity_metrics'"+
			 " PASSING XMLPARSE( DOCUMENT a.details_xml ) as \"metrics\" "+
			 " COLUMNS " +
			 " WLM_QUEUE_ASSIGNMENTS_TOTAL    BIGINT PATH'wlm_queue_assignments_total'," +
			 "WLM_QUEUE_TIME_TOTAL    BIGINT PATH'wlm_queue_time_total'," +
			 "ROWS_READ    BIGINT PATH'rows_read'," +
			 "ROWS_RETURNED    BIGINT PATH'rows_returned'," +
			 "ROWS_MODIFIED    BIGINT PATH'rows_modified'," +
			 "POOL_DATA_L_READS    BIGINT PATH'pool_data_l_reads'," +
			 "POOL_INDEX_L_READS    BIGINT PATH'pool_index_l_reads'," +
			 "POOL_XDA_L_READS    BIGINT PATH'pool_xda_l_reads',"+
			 "POOL_COL_L_READS    BIGINT PATH'pool_col_l_reads'"+
			 "	,POOL_TEMP_COL_L_READS BIGINT PATH'pool_temp_col_l_reads'"+
			 "	,POOL_COL_P_READS BIGINT PATH'pool_col_p_reads'"+
			 "	,POOL_TEMP_COL_P_READS BIGINT PATH'pool_temp_col_p_reads'"+
			 "	,POOL_TEMP_DATA_L_READS BIGINT PATH'pool_temp_data_l_reads'"+
			 "	,TOTAL_HASH_JOINS BIGINT PATH'total_hash_joins'"+
			 "	,TOTAL_HASH_LOOPS BIGINT PATH'total_hash_loops'"+
			 "	,HASH_JOIN_OVERFLOWS BIGINT PATH'hash_join_overflows'"+
			 "	,HASH_JOIN_SMALL_OVERFLOWS BIGINT PATH'hash_join_small_overflows'"+
			 "	,POST_SHRTHRESHOLD_HASH_JOINS BIGINT PATH'post_shrthreshold_hash_joins'"+
			 "	,POST_THRESHOLD_HASH_JOINS BIGINT PATH'post_threshold_hash_joins'"+
			 "	,TOTAL_OLAP_FUNCS BIGINT PATH'total_olap_funcs'"+
			 "	,OLAP_FUNC_OVERFLOWS BIGINT PATH'olap_func_overflows'"+
			 "	,POOL_TEMP_INDEX_L_READS    BIGINT PATH'pool_temp_index_l_reads',POOL_TEMP_XDA_L_READS    BIGINT PATH'pool_temp_xda_l_reads'," +
		 	 "POOL_DATA_P_READS    BIGINT PATH'pool_data_p_reads'," +
		 	 "POOL_INDEX_P_READS    BIGINT PATH'pool_index_p_reads'," +
		 	 "POOL_XDA_P_READS    BIGINT PATH'pool_xda_p_reads'," +
		 	 "POOL_TEMP_DATA_P_READS    BIGINT PATH'pool_temp_data_p_reads'," +
		 	 "POOL_TEMP_INDEX_P_READS    BIGINT PATH'pool_temp_index_p_reads'," +
		 	 "POOL_TEMP_XDA_P_READS    BIGINT PATH'pool_temp_xda_p_reads'," +
    		 "POST_SHRTHRESHOLD_SORTS    BIGINT PATH'post_shrthreshold_sorts'," +
    		 "POST_THRESHOLD_SORTS    BIGINT PATH'post_threshold_sorts'," +
    		 "TOTAL_ROUTINE_INVOCATIONS    BIGINT PATH'total_routine_invocations'," +
    		 "TOTAL_SORTS    BIGINT PATH'total_sorts'," +
    		 "DIRECT_READS    BIGINT PATH'direct_reads'," +
    		 "DIRECT_WRITE_TIME    BIGINT PATH'direct_write_time'," +
    		 "DIRECT_WRITES    BIGINT PATH'direct_writes'," +
    		 "FCM_RECV_VOLUME    BIGINT PATH'fcm_recv_volume'," +
    		 "FCM_RECV_WAIT_TIME    BIGINT PATH'fcm_recv_wait_time'," +
    		 "FCM_SEND_VOLUME    BIGINT PATH'fcm_send_volume'," +
    		 "FCM_SEND_WAIT_TIME    BIGINT PATH'fcm_send_wait_time'," +
    		 "FCM_TQ_RECVS_TOTAL    BIGINT PATH'fcm_tq_recvs_total'," +
    		 "FCM_TQ_SENDS_TOTAL    BIGINT PATH'fcm_tq_sends_total'," +
    		 "LOCK_ESCALS    BIGINT PATH'lock_escals'," +
    		 "LOCK_TIMEOUTS    BIGINT PATH'lock_timeouts'," +
    		 "LOCK_WAIT_TIME    BIGINT PATH'lock_wait_time'," +
    		 "LOCK_WAITS    BIGINT PATH'lock_waits'," +
    		 "LOG_BUFFER_WAIT_TIME    BIGINT PATH'log_buffer_wait_time'," +
    		 "LOG_DISK_WAIT_TIME    BIGINT PATH'log_disk_wait_time'," +
    		 "LOG_DISK_WAITS_TOTAL    BIGINT PATH'log_disk_waits_total'," +
    		 "POOL_DATA_WRITES    BIGINT PATH'pool_data_writes'," +
    		 "POOL_INDEX_WRITES    BIGINT PATH'pool_index_writes'," +
    		 "POOL_READ_TIME    BIGINT PATH'pool_read_time'," +
    		 "POOL_XDA_WRITES    BIGINT PATH'pool_xda_writes'," +
    		 "SORT_OVERFLOWS    BIGINT PATH'sort_overflows'," +
    		 "STMT_EXEC_TIME    BIGINT PATH'stmt_exec_time'," +
    		 "THRESH_VIOLATIONS    BIGINT PATH'thresh_violations'," +
    		 "TOTAL_ACT_WAIT_TIME    BIGINT PATH'total_act_wait_time'," +
    		 "TOTAL_CPU_TIME    BIGINT PATH'total_cpu_time'," +
    		 "TOTAL_ROUTINE_USER_CODE_PROC_TIME    BIGINT PATH'total_routine_user_code_proc_time'," +
    		 "TOTAL_SECTION_PROC_TIME    BIGINT PATH'total_section_proc_time'," +
    		 "TOTAL_SECTION_SORT_PROC_TIME    BIGINT PATH'total_section_sort_proc_time'," +
    		 "TOTAL_SECTION_SORT_TIME    BIGINT PATH'total_section_sort_time'," +
    		 "TQ_TOT_SEND_SPILLS    BIGINT PATH'tq_tot_send_spills'" +
    		 " ) as event " +
	" where a.activity_id = s.activity_id " +
	"  and a.appl_id = s.appl_id " +
	"  and a.uow_id = s.uow_id " +
	"  and a.partition_number = s.partition_number ";

    /*
     * Removed nulls
     */
    private static final String _activitiesReadSql_10_5_4 = ""+
    "select stmt_text," +
	"a.activity_id	," +
	"agent_id	," +
	"a.uow_id	," +
	"a.partition_number as member	," +
	"a.appl_id	," +
	"planid	," +
	"appl_name	," +
	"session_auth_id	," +
	"tpmon_acc_str	," +
	"tpmon_client_app	," +
	"tpmon_client_userid	," +
	"tpmon_client_wkstn	," +
	"address	," +
	"time_started	," +
	"time_completed	," +
	"event.wlm_queue_assignments_total	," +
	"event.wlm_queue_time_total	," +
	"event.rows_read	," +
	"event.rows_returned	," +
	"event.rows_modified	," +
	"event.pool_data_l_reads	," +
	"event.pool_index_l_reads	," +
	"event.pool_xda_l_reads	," +
	"event.pool_col_l_reads	," +
	"event.pool_temp_data_l_reads	," +
	"event.pool_temp_index_l_reads	," +
	"event.pool_temp_xda_l_reads	," +
	"event.pool_temp_col_l_reads	," +
	"event.pool_data_p_reads	," +
	"event.pool_index_p_reads	," +
	"event.pool_xda_p_reads	," +
	"event.pool_col_p_reads	," +
	"event.pool_temp_data_p_reads	," +
	"event.pool_temp_index_p_reads	," +
	"event.pool_temp_xda_p_reads	," +
	"event.pool_temp_col_p_reads	," +
	"a.query_cost_estimate	," +
	"a.query_card_estimate	," +
	"a.query_actual_degree	," +
	"workload_id	," +
	"a.service_superclass_name	," +
	"a.service_subclass_name	," +
	"sc_work_action_set_id	," +
	"sc_work_class_id	," +
	"db_work_action_set_id	," +
	"db_work_class_id	," +
	"sqlcode	," +
	"sqlwarn	," +
	"activity_type	," +
	"event.post_shrthreshold_sorts	," +
	"event.post_threshold_sorts	," +
	"event.total_routine_invocations	," +
	"event.total_sorts	," +
	"event.total_hash_joins	," +
	"event.total_hash_loops	," +
	"event.hash_join_overflows	," +
	"event.hash_join_small_overflows	," +
	"event.post_shrthreshold_hash_joins	," +
	"event.post_threshold_hash_joins	," +
	"event.total_olap_funcs	," +
	"event.olap_func_overflows	," +
	"coord_partition_num	," +
	"partial_record	," +
	"event.direct_reads	," +
	"event.direct_write_time	," +
	"event.direct_writes	," +
	"executable_id	," +
	"event.fcm_recv_volume	," +
	"event.fcm_recv_wait_time	," +
	"event.fcm_send_volume	," +
	"event.fcm_send_wait_time	," +
	"event.fcm_tq_recvs_total	," +
	"event.fcm_tq_sends_total	," +
	"event.lock_escals	," +
	"event.lock_timeouts	," +
	"event.lock_wait_time	," +
	"event.lock_waits	," +
	"event.log_buffer_wait_time	," +
	"event.log_disk_wait_time	," +
	"event.log_disk_waits_total	," +
	"event.pool_data_writes	," +
	"event.pool_index_writes	," +
	"event.pool_read_time	," +
	"event.pool_xda_writes	," +
	"prep_time	," +
	"routine_id	," +
	"event.sort_overflows	," +
	"event.stmt_exec_time	," +
	"stmt_isolation	," +
	"event.thresh_violations	," +
	"event.total_act_wait_time	," +
	"event.total_cpu_time	," +
	"event.total_routine_user_code_proc_time	," +
	"event.total_section_proc_time	," +
	"event.total_section_sort_proc_time	," +
	"event.total_section_sort_time	," +
	"event.tq_tot_send_spills	" +
	" from ibm_rtmon.activity as a," +
	"ibm_rtmon.activity_stmt as s, " +
	"" +
			"XMLTABLE( XMLNAMESPACES( default 'http://www.ibm.com/xmlns/prod/db2/mon' ), '$metrics/activity_metrics'"+
			 " PASSING XMLPARSE( DOCUMENT a.details_xml ) as \"metrics\" "+
			 " COLUMNS " +
			 " WLM_QUEUE_ASSIGNMENTS_TOTAL    BIGINT PATH'wlm_queue_assignments_total'," +
			 "WLM_QUEUE_TIME_TOTAL    BIGINT PATH'wlm_queue_time_total'," +
			 "ROWS_READ    BIGINT PATH'rows_read'," +
			 "ROWS_RETURNED    BIGINT PATH'rows_returned'," +
			 "ROWS_MODIFIED    BIGINT PATH'rows_modified'," +
			 "POOL_DATA_L_READS    BIGINT PATH'pool_data_l_reads'," +
			 "POOL_INDEX_L_READS    BIGINT PATH'pool_index_l_reads'," +
			 "POOL_COL_L_READS    BIGINT PATH'pool_col_l_reads'"+
			 "	,POOL_TEMP_COL_L_READS BIGINT PATH'pool_temp_col_l_reads'"+
			 "	,POOL_COL_P_READS BIGINT PATH'pool_col_p_reads'"+
			 "	,POOL_TEMP_COL_P_READS BIGINT PATH'pool_temp_col_p_reads'"+
			 "	,POOL_TEMP_DATA_L_READS BIGINT PATH'pool_temp_data_l_reads'"+
			 "	,TOTAL_HASH_JOINS BIGINT PATH'total_hash_joins'"+
			 "	,TOTAL_HASH_LOOPS BIGINT PATH'total_hash_loops'"+
			 "	,HASH_JOIN_OVERFLOWS BIGINT PATH'hash_join_overflows'"+
			 "	,HASH_JOIN_SMALL_OVERFLOWS BIGINT PATH'hash_join_small_overflows'"+
			 "	,POST_SHRTHRESHOLD_HASH_JOINS BIGINT PATH'post_shrthreshold_hash_joins'"+
			 "	,POST_THRESHOLD_HASH_JOINS BIGINT PATH'post_threshold_hash_joins'"+
			 "	,TOTAL_OLAP_FUNCS BIGINT PATH'total_olap_funcs'"+
			 "	,OLAP_FUNC_OVERFLOWS BIGINT PATH'olap_func_overflows'"+
			 "	,POOL_XDA_L_READS    BIGINT PATH'pool_xda_l_reads'," +
			 "POOL_TEMP_INDEX_L_READS    BIGINT PATH'pool_temp_index_l_reads',POOL_TEMP_XDA_L_READS    BIGINT PATH'pool_temp_xda_l_reads'," +
		 	 "POOL_DATA_P_READS    BIGINT PATH'pool_data_p_reads'," +
		 	 "POOL_INDEX_P_READS    BIGINT PATH'pool_index_p_reads'," +
		 	 "POOL_XDA_P_READS    BIGINT PATH'pool_xda_p_reads'," +
		 	 "POOL_TEMP_DATA_P_READS    BIGINT PATH'pool_temp_data_p_reads'," +
		 	 "POOL_TEMP_INDEX_P_READS    BIGINT PATH'pool_temp_index_p_reads'," +
		 	 "POOL_TEMP_XDA_P_READS    BIGINT PATH'pool_temp_xda_p_reads'," +
    		 "POST_SHRTHRESHOLD_SORTS    BIGINT PATH'post_shrthreshold_sorts'," +
    		 "POST_THRESHOLD_SORTS    BIGINT PATH'post_threshold_sorts'," +
    		 "TOTAL_ROUTINE_INVOCATIONS    BIGINT PATH'total_routine_invocations'," +
    		 "TOTAL_SORTS    BIGINT PATH'total_sorts'," +
    		 "DIRECT_READS    BIGINT PATH'direct_reads'," +
    		 "DIRECT_WRITE_TIME    BIGINT PATH'direct_write_time'," +
    		 "DIRECT_WRITES    BIGINT PATH'direct_writes'," +
    		 "FCM_RECV_VOLUME    BIGINT PATH'fcm_recv_volume'," +
    		 "FCM_RECV_WAIT_TIME    BIGINT PATH'fcm_recv_wait_time'," +
    		 "FCM_SEND_VOLUME    BIGINT PATH'fcm_send_volume'," +
    		 "FCM_SEND_WAIT_TIME    BIGINT PATH'fcm_send_wait_time'," +
    		 "FCM_TQ_RECVS_TOTAL    BIGINT PATH'fcm_tq_recvs_total'," +
    		 "FCM_TQ_SENDS_TOTAL    BIGINT PATH'fcm_tq_sends_total'," +
    		 "LOCK_ESCALS    BIGINT PATH'lock_escals'," +
    		 "LOCK_TIMEOUTS    BIGINT PATH'lock_timeouts'," +
    		 "LOCK_WAIT_TIME    BIGINT PATH'lock_wait_time'," +
    		 "LOCK_WAITS    BIGINT PATH'lock_waits'," +
    		 "LOG_BUFFER_WAIT_TIME    BIGINT PATH'log_buffer_wait_time'," +
    		 "LOG_DISK_WAIT_TIME    BIGINT PATH'log_disk_wait_time'," +
    		 "LOG_DISK_WAITS_TOTAL    BIGINT PATH'log_disk_waits_total'," +
    		 "POOL_DATA_WRITES    BIGINT PATH'pool_data_writes'," +
    		 "POOL_INDEX_WRITES    BIGINT PATH'pool_index_writes'," +
    		 "POOL_READ_TIME    BIGINT PATH'pool_read_time'," +
    		 "POOL_XDA_WRITES    BIGINT PATH'pool_xda_writes'," +
    		 "SORT_OVERFLOWS    BIGINT PATH'sort_overflows'," +
    		 "STMT_EXEC_TIME    BIGINT PATH'stmt_exec_time'," +
    		 "THRESH_VIOLATIONS    BIGINT PATH'thresh_violations'," +
    		 "TOTAL_ACT_WAIT_TIME    BIGINT PATH'total_act_wait_time'," +
    		 "TOTAL_CPU_TIME    BIGINT PATH'total_cpu_time'," +
    		 "TOTAL_ROUTINE_USER_CODE_PROC_TIME    BIGINT PATH'total_routine_user_code_proc_time'," +
    		 "TOTAL_SECTION_PROC_TIME    BIGINT PATH'total_section_proc_time'," +
    		 "TOTAL_SECTION_SORT_PROC_TIME    BIGINT PATH'total_section_sort_proc_time'," +
    		 "TOTAL_SECTION_SORT_TIME    BIGINT PATH'total_section_sort_time'," +
    		 "TQ_TOT_SEND_SPILLS    BIGINT PATH'tq_tot_send_spills'" +
    		 " ) as event " +
	" where a.activity_id = s.activity_id " +
	"  and a.appl_id = s.appl_id " +
	"  and a.uow_id = s.uow_id " +
	"  and a.partition_number = s.partition_number ";

    /**
     * Procedure name handed to EvmonWatchdog.sicWatchdog and heelWatchdog together with
     * WATCHDOG_TASK and the two flag arrays.
     */
    private static final String WATCHDOG_PROC = "RTMON_EVMON_ACTIVITIES_WATCHDOG";
    private static final String WATCHDOG_TASK = "Rtmon Evmon Activities Watchdog";

    /** Activities monitor disable statement */
    private static final String _activitiesmonDisableSql = "set event monitor rtmon_evmon_activities state 0";

    /** SQL helper instance */
    private final OTSRepositoryHelper _sqlHelper = OTSRepositoryHelper.getInstance();

	/** OTS log instance. */
    private IRtmonLog _log;

    /** Owning RTMON engine instance. */
    private RtmonEngine _rtmonEngine;

    /** The parent <code>MonConnLuwAbstract</code>. */
    private MonConnLuwAbstract _monDbconn;

    /** The blackout state. */
    boolean _blackout;

    /** The OTS repository DBCONN. */
    private RepoDbconnAbstract _repoDbconn;

    /** The this <code>MonConnLuwAbstract</code>'s connection ID. */
    private final String _dbconnId;

    /**
     * The repository-assigned surrogate key for this connection.
     */
    private int _dbconnInt;

    /**
     * Tablespace for the two monitor tables. enableEvmonActivities stores it just before calling
     * createActivitiesMon; null makes the create statement omit both "in" clauses.
     */
    private String _evmonTableSpaceName;

    //watchdog recovery
    private boolean _watchdogProcCreated[] = new boolean[1];
    /**
     * One-element arrays, paired with _watchdogProcCreated, are passed into the EvmonWatchdog
     * calls so the callee can change element 0 and the change is visible here.
     * doMonEvmonActivities reads element 0 of both arrays to decide whether heelWatchdog must run
     * when the watchdog is configured off.
     */
    private boolean _watchdogTaskCreated[] = new boolean[1];

    /**
     * True after construction, shutdown or re-enable. The first cycle then skips deleting the
     * previous cycle's partial rows from the repository, because no previous collection timestamp
     * exists yet.
     */
    private boolean firstcollect = true;
    /**
     * Collection timestamp of the previous cycle. The next cycle binds it to "collected >= ?" when
     * it removes the partial rows that cycle stored.
     */
    private Timestamp lastCollectedTsSql = null;

    /**
     * Only stores collaborators and resolves the connection's integer key; it does not create or
     * start the monitor, which is left to enableEvmonActivities.
     */
    EvmonActivities(RtmonEngine rtmonEngine, MonConnLuwAbstract monDbconn, RepoDbconnAbstract repoDbconn)
    		throws InterruptedException, RtmonException, SQLException{
        _rtmonEngine = rtmonEngine;
        _monDbconn = monDbconn;
        _repoDbconn = repoDbconn;
        _log = _rtmonEngine.getLogger();
        // Connection id used in every log message and as the key registered in the persist map.
        _dbconnId = monDbconn.getConnId();
        //Be sure to prime the repository entry
        RtmonPersistMap rtmonPersistMap = RtmonPersistMap.getInstance(repoDbconn, _log);
        // The integer returned here is written as dbconn_int on every repository insert and
        // restricts every repository delete, count and prune to this connection.
        _dbconnInt = rtmonPersistMap.setGetInt(
                RtmonPersistMapType.MT_DBCONN, _dbconnId);
    }

    /**
     * Builds and runs the create statement, then switches both target tables to not logged
     * initially. Any SQLException is logged and rethrown as RtmonException with the SQL text
     * attached; the monitor connection is closed in every case.
     */
    private void createActivitiesMon() throws RtmonException, SQLException{
    	String _method = "createActivitiesMon: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        String createSql = null;
        Connection monConn = null;

        try{
        	// Monitor connections are requested with a short tag per operation; each method closes
        	// its own connection in a finally block.
        	monConn = _monDbconn.getConnMon("DSMRtEvActCre");

        	// With tablespace TS the built text is "create event monitor rtmon_evmon_activities
        	// for Activities write to table activity (table ibm_rtmon.activity in "TS"),
        	// activitystmt (table ibm_rtmon.activity_stmt in "TS")  manualstart". Without a
        	// tablespace the in clauses are left out. The name is not delimited, so the
        	// catalog stores it in upper case.
        	createSql = "create event monitor rtmon_evmon_activities for Activities write to table "+
            		"activity (table ibm_rtmon.activity";
            String evmonTableSpaceName = _evmonTableSpaceName;
            if (evmonTableSpaceName != null) {
	            // The tablespace name is wrapped in double quotes, which makes it a delimited
	            // identifier, so it must match the catalog name exactly, including case.
	            createSql += new StringBuilder(" in \"")
                  .append(evmonTableSpaceName).append("\"),").
                  append(" activitystmt (table ibm_rtmon.activity_stmt in \"")
                  .append(evmonTableSpaceName).append("\"").toString();
            } else {
            	createSql += "), activitystmt (table ibm_rtmon.activity_stmt";
            }
            // manualstart creates the monitor stopped, so nothing is written until
            // enableActivitiesMon sets its state to 1.
            createSql += ")  manualstart";

            Statement stmt = monConn.createStatement();
            stmt.executeUpdate(createSql);

            // Runs after the create because a write-to-table event monitor creates its target
            // tables when it is created. The two ALTERs therefore assume those tables now exist
            // under the IBM_RTMON schema.
            stmt.executeUpdate("ALTER TABLE \"IBM_RTMON\".\"ACTIVITY\" ACTIVATE NOT LOGGED INITIALLY");
            stmt.executeUpdate("ALTER TABLE \"IBM_RTMON\".\"ACTIVITY_STMT\" ACTIVATE NOT LOGGED INITIALLY");

            stmt.close();

            String infoMsg = _class+_method+_dbconnId+": event monitor rtmon_evmon_activities created.";
            _log.logInfo(infoMsg);

        }
        catch (SQLException exc) {
            String errorMsg = _class+_method+_dbconnId+": "+
            "SQLException occurred creating activities evmon." + " SQL text: " + createSql;
            _log.logError(errorMsg, exc);
            // Wrapping lets enableEvmonActivities callers see the failure as RtmonException; the
            // finally block still closes the connection.
            throw new RtmonException(errorMsg, exc);
        }
        finally {
            if (monConn != null) {
                monConn.close();
            }
        }
    }

    /**
     * Set blackout state.
     * @param blackout <code>boolean</code> blackout state.
     * @throws SQLException
     * @throws RtmonException
     * @throws InterruptedException
     */
    void setBlackout(boolean blackout) throws InterruptedException, RtmonException, SQLException{
    	String _method = "setBlackout: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        // false turns the monitor on and true turns it off. The field is updated only after the
        // call returns, so if enabling or disabling throws, _blackout keeps its old value.
        if (blackout == false) {
        	enableActivitiesMon();
        } else {
        	disableActivitiesMon();
        }
        _blackout = blackout;
    }

    /**
     * Run cleanup tasks such as dropping monitors.
     * @throws SQLException
     * @throws RtmonException
     * @throws InterruptedException
     */
    synchronized void shutdownEvmonActivities() throws InterruptedException, RtmonException, SQLException {
    	String _method = "shutdownEvmonActivities: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }
        // Order matters: the monitor is stopped before dropActivitiesMon tries to drop it. The two
        // resets then make the next collection cycle behave like a first one.
        disableActivitiesMon();
        dropActivitiesMon();
        firstcollect = true;
        lastCollectedTsSql = null;
    }

    /**
     * Disable the activities event monitor.
     * @throws SQLException
     * @throws RtmonException
     */
    private void disableActivitiesMon() throws RtmonException, SQLException{
    	String _method = "disableActivitiesMon: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        // Both steps below ignore their own failures: RtmonException from setting the state and
        // SQLException from heelWatchdog are swallowed. As a result, disabling a monitor that is
        // already off, or was never created, does not abort shutdown or a heavy-path cycle.
        Connection connMon = _monDbconn.getConnMon("DSMRtEvActsDis");
        try {
            Statement stmt = connMon.createStatement();
            try {
                _rtmonEngine.setEvmonState(
                        connMon, _dbconnId, "RTMON_EVMON_ACTIVITIES", 0);
            }catch (RtmonException exc) {
                // Do nothing.
            }

            stmt.close();
            //cleanup sic watchdog proc and task
            try {
            	// Called on every disable, whether or not the watchdog is configured, with the
            	// flag arrays so it can act on what was recorded.
            	EvmonWatchdog.heelWatchdog(connMon, WATCHDOG_PROC, WATCHDOG_TASK,
                        _dbconnId, _log, _watchdogProcCreated,
                        _watchdogTaskCreated);
            }catch (SQLException exc) {
                // Do nothing.
            }
        }
        finally {
            connMon.close();
        }

    }

    private void dropActivitiesMon() throws RtmonException, SQLException{
        String _method = "dropActivitiesMon: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        // The loop below runs for retry 0 through 10, so the drop is attempted up to 11 times.
        int retry_times = 10;
        boolean isDropSuccess = true;
        // Starts true so that a failed existence query inside the loop never counts as "dropped";
        // the loop then tries again.
        boolean evmonExists = true;
        String evmonGetSql = "select event_mon_state(evmonname) "+
                 "from syscat.eventmonitors where evmonname = 'RTMON_EVMON_ACTIVITIES'";

        Connection connMon = _monDbconn.getConnMon("DSMRtEvActsDrp");

        try {
        	Statement stmt = connMon.createStatement();

        	for (int retry = 0; retry <= retry_times; ++retry) {
        		try {
	                // The monitor is set inactive before each drop attempt; failures are ignored
	                // because it may already be off or absent.
	                stmt.executeUpdate(" set event monitor RTMON_EVMON_ACTIVITIES state 0");
	        	}
	            catch (SQLException exc) {
	            }

        		try {
        			String dropSql = "drop event monitor RTMON_EVMON_ACTIVITIES";
	                stmt.executeUpdate(dropSql);
	        	}
	            catch (SQLException exc) {
	                // Any error code other than -204 marks the drop as failed and skips the
	                // existence check for this pass. An error of -204 is treated as success and
	                // falls through to the check.
	                if (exc.getErrorCode() != -204) { /* event monitor could be in-drop or not yet created */
	                    isDropSuccess = false;
	                    continue;
	                }
	            }

        		// Reached after a successful drop or a -204 error. Presence of the monitor is
        		// judged only by whether syscat.eventmonitors still has the row; the returned
        		// state value is not read.
        		isDropSuccess = true;
        		try{
	                ResultSet rs = stmt.executeQuery(evmonGetSql);
	                if (rs.next()) evmonExists = true;
                	else evmonExists = false;
                	rs.close();
        		}
        		catch (SQLException eq) {
                    // do nothing
                }

        		// Example: if the monitor never existed, the drop fails with -204, the catalog
        		// query returns no row, and the loop ends on its first pass with isDropSuccess
        		// true and evmonExists false.
        		if (evmonExists == false) break;
        	}

        	// The two monitor tables are dropped only once the monitor itself is confirmed gone.
        	// Errors of -204 are silent, other errors are logged and not rethrown, and a failure
        	// on the first table does not stop the second.
        	if (isDropSuccess && !evmonExists) {
        		try {
                    String dropSql = "drop table ibm_rtmon.activity";
                    doRetriedQueryUpdate(stmt, dropSql);
                }
                catch (SQLException exc) {
                    int sqlCode = exc.getErrorCode();
                    if (sqlCode != -204) {
                        String errorMsg = _class + _method + _dbconnId +
                            " Unexpected error dropping event monitor table ibm_rtmon.activity: " + sqlCode + " " +
                            exc.getMessage();
                        _log.logError(errorMsg, exc);
                    }
                }

        		try {
                    String dropSql2 = "drop table ibm_rtmon.activity_stmt";
                    doRetriedQueryUpdate(stmt, dropSql2);
                }
                catch (SQLException exc) {
                    int sqlCode = exc.getErrorCode();
                    if (sqlCode != -204) {
                        String errorMsg = _class + _method + _dbconnId +
                            " Unexpected error dropping event monitor table ibm_rtmon.activity_stmt: " + sqlCode + " " +
                            exc.getMessage();
                        _log.logError(errorMsg, exc);
                    }
                }
        		stmt.close();
        	}
        }
        finally {
        	connMon.close();
        }
    }

    /**
     * Disable and enable the activities event monitor.
     */
    synchronized void enableEvmonActivities(String evmonTableSpaceName)
            throws InterruptedException, RtmonException, SQLException{
    	String _method = "enableEvmonActivities: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        //Drop the evmon and recreate, no delta calculation
        shutdownEvmonActivities();

        // Stored before createActivitiesMon, which reads this field to place both monitor tables.
        _evmonTableSpaceName = evmonTableSpaceName;

        // The monitor is created stopped (manualstart) and started by the next call; the counters
        // reset afterwards so the first cycle does not try to delete partial rows from an earlier
        // run.
        createActivitiesMon();
        enableActivitiesMon();

        firstcollect = true;
        lastCollectedTsSql = null;
    }
    private void enableActivitiesMon() throws InterruptedException, RtmonException, SQLException{
    	String _method = "enableActivitiesMon: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        Connection connMon = null;

        try{
        	connMon = _monDbconn.getConnMon("DSMRtEvActsEn");

            // With the watchdog configured, sicWatchdog runs before the state change and receives
            // the monitor cycle time and the disable statement _activitiesmonDisableSql.
            // Exceptions from either call propagate to the caller, and the connection is still
            // closed.
            if (_monDbconn._rtmonConfig._evmonActivitiesUseWatchdog == true) {
                EvmonWatchdog.sicWatchdog(connMon, _monDbconn.getMonCycleTimeMs(),
                        WATCHDOG_PROC, WATCHDOG_TASK,
                        _activitiesmonDisableSql, "rtmon_evmon_activities",
                        _dbconnId, _log, _watchdogProcCreated, _watchdogTaskCreated);
            }
            _rtmonEngine.setEvmonState(connMon, _dbconnId, "RTMON_EVMON_ACTIVITIES", 1);

        }
        finally {
            if (connMon != null) {
                connMon.close();
            }
        }
    }

    /**
     * Runs a query, retrying only on SQLTimeoutException. Any other SQLException propagates at
     * once. After two timeouts it returns null, which is why every caller checks rs != null before
     * reading.
     */
    private ResultSet doRetriedQueryExecution(Statement stmt, String querySQL) throws SQLException {
        String _method = "doRetriedQueryExecution: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }
        ResultSet rs = null;
        int retry = 0;
        boolean isSuccess = false;

        do {
            try {
                // The timeout is set on the shared Statement, so it also stays in effect for later
                // executions on that Statement.
                stmt.setQueryTimeout(QUERY_TIMEOUT);
                rs = stmt.executeQuery(querySQL);
                isSuccess = true;
            } catch (SQLTimeoutException sql_ex) {
                ++retry;
            }
        } while (!isSuccess && retry < RETRIED_TIMES);

        return rs;
    }

    /**
     * Update counterpart for prepared statements. Two timeouts end the loop quietly without
     * throwing, so the caller goes on as if the statement had run.
     */
    private void doRetriedQueryUpdate(PreparedStatement stmt) throws SQLException {
        String _method = "doRetriedQueryUpdate: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }
        int retry = 0;
        boolean isSuccess = false;

        do {
            try {
                stmt.setQueryTimeout(QUERY_TIMEOUT);
                stmt.executeUpdate();
                isSuccess = true;
            } catch (SQLTimeoutException sql_ex) {
                ++retry;
            }
        } while (!isSuccess && retry < RETRIED_TIMES);
    }

    /**
     * Same retry rule for SQL text run on a plain Statement. After two timeouts it returns
     * normally; any other SQLException reaches the caller, as in the table drops of
     * dropActivitiesMon.
     */
    private void doRetriedQueryUpdate(Statement stmt, String sql) throws SQLException {
        String _method = "doRetriedQueryUpdate: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        int retry = 0;
        boolean isSuccess = false;

        do {
            try {
                stmt.setQueryTimeout(QUERY_TIMEOUT);
                stmt.executeUpdate(sql);
                isSuccess = true;
            } catch (SQLTimeoutException sql_ex) {
                ++retry;
            }
        } while (!isSuccess && retry < RETRIED_TIMES);
    }

    //detect workload type, OLTP or OLAP
    private boolean isHeavyWorkload(Statement stmt) throws SQLException {
        String _method = "isHeavyWorkload: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        // Counts every row currently in the monitor's activity table, completed and partial alike.
        String query = "SELECT COUNT(*) FROM ibm_rtmon.activity";
        ResultSet rs = doRetriedQueryExecution(stmt, query);

        long rows = 0;
        // When the count query times out twice, rs is null and rows stays 0, so the workload is
        // treated as light.
        if (rs != null && rs.next()) {
            rows = rs.getLong(1);
        }

        // Strictly greater than: 5000 rows gives false and 5001 gives true. The caller keeps the
        // result in isOLTP, so isOLTP true means the heavy path.
        if (rows > MAXSTMT_SUPPORTED) {//considered as heavy workload
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Asks Db2 to capture up to 50 activities that are still running. These rows then appear in
     * the monitor tables as partial records. Every failure is logged (if error logging is active)
     * and the method returns normally, so in-progress capture never stops a collection cycle.
     */
    private void flushInProgressSQL(Connection connMon, Statement stmt)
    throws SQLException {
        String _method = "flushInProgressSQL: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        ResultSet rs = null;
        PreparedStatement persistStmt = null;

        try {
            // fetch first 50 rows bounds how many in-progress activities are captured per call.
            String query = "SELECT t.APPLICATION_HANDLE, t.UOW_ID, t.ACTIVITY_ID"+
     		" FROM TABLE(MON_GET_ACTIVITY(NULL, -2)) as t fetch first 50 rows only";

            rs = stmt.executeQuery(query);

            if (rs.next()) {
                // Prepared only when at least one running activity was found, and then reused for
                // every row with new parameter values.
                String persistSql = "CALL WLM_CAPTURE_ACTIVITY_IN_PROGRESS (?, ?, ?)";
                persistStmt = connMon.prepareStatement(persistSql);

                do {
                    // Parameters are application handle, unit of work id and activity id, in the
                    // same order as the three columns selected above.
                    persistStmt.setInt(1, rs.getInt(1));
                    persistStmt.setInt(2, rs.getInt(2));
                    persistStmt.setInt(3, rs.getInt(3));

                    try {
                        // Each capture call is attempted separately. Any SQLException is caught
                        // and the loop moves to the next activity, because the -4702 check has no
                        // effect.
                        persistStmt.executeUpdate();
                    }
                    catch (SQLException e) {
                        if (e.getErrorCode() == -4702) {
                            // Do nothing.
                            ;
                        }
                    }
                } while (rs.next());

                // Resources are closed and nulled on the normal path so the finally block does not
                // close them a second time.
                rs.close();
                rs = null;

                persistStmt.close();
                persistStmt = null;
            }
        } catch (Exception e) {
            if (_log.logErrorIsActive()) {
            _log.logError(_class + _method + _dbconnId, e);
            }
            // The finally block still runs after this return and closes whatever is still open.
            return;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if(persistStmt != null) persistStmt.close();
        }

    }

    /**
     * Run the main monitoring task.
     * @throws InterruptedException
     * @throws SQLException
     * @throws RtmonException
     */
    void
	doMonEvmonActivities(Connection connMon) throws InterruptedException, RtmonException, SQLException{
    	String _method = "doMonEvmonActivities: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        // Db2 and JVM time-zone offsets are combined into tzCorrectionMs and added to every
        // monitor timestamp stored in the repository. Example: a JVM offset of 3600000 and a Db2
        // offset of 0 give a correction of +3600000 ms.
        long db2TzOffsetMs = _monDbconn.getDb2TzOffsetMs();
        long events = 0;

        long jvmTzOffsetMs = _rtmonEngine.getJvmTzOffsetMs();
        //need to do correction from DB2 to JVM
        long tzCorrectionMs = jvmTzOffsetMs - db2TzOffsetMs;

        //------------
        //execution statistics
        //------------
        long perEventMs = 0;

        PreparedStatement persistStmt = null;
        ResultSet rs = null;

        // Filled in below: readSQL by Db2 level, and querySQL by workload path.
        String readSQL = "";
        String querySQL = "";
        String deleteInProgressSql = "";

        String errorMsg = "";
        Timestamp timeToDelete = null;

        // Start of the elapsed-time measurement logged at the end of the method.
        long monStartMs = System.currentTimeMillis();

        // With the watchdog configured, it is handled on every cycle. When the configuration is
        // off but a flag shows that a procedure or task was recorded earlier, heelWatchdog runs
        // instead, so turning the option off takes effect on the next cycle.
        if (_monDbconn._rtmonConfig._evmonActivitiesUseWatchdog == true) {
            EvmonWatchdog.sicWatchdog(connMon, _monDbconn.getMonCycleTimeMs(),
                    WATCHDOG_PROC, WATCHDOG_TASK,
                    _activitiesmonDisableSql, "rtmon_evmon_activities",
                    _dbconnId, _log, _watchdogProcCreated, _watchdogTaskCreated);
        }
        else if (_watchdogProcCreated[0] == true || _watchdogTaskCreated[0] == true) {
            EvmonWatchdog.heelWatchdog(connMon, WATCHDOG_PROC, WATCHDOG_TASK,
                    _dbconnId, _log, _watchdogProcCreated, _watchdogTaskCreated);
        }

        // ------------------------
        // OTS repository connection
        // ------------------------
        Connection connRepo = _repoDbconn.getConnRepo();
        // Declared outside the try so the finally block can close it even when creation or a later
        // step fails.
        Statement stmt = null;
        // Set whenever this cycle turns the monitor off and cleared when it turns it back on. The
        // finally block uses it to make sure the monitor is left enabled.
        boolean evmonDisabled = false;
        try {
            // This one Statement on the monitor connection serves the in-progress capture, the
            // workload count and every read query in this cycle.
            stmt = connMon.createStatement();

            //perform in-progress capture
            if(_monDbconn._rtmonConfig._evmonActivitiesCaptureInProgress) flushInProgressSQL(connMon, stmt);

       		// On the first cycle there is no previous timestamp to delete against, so the
       		// repository delete is skipped and the flag is cleared.
       		if (firstcollect == true) {
       			//perform nothing
       			firstcollect = false;
       		}
       		else {
       			// Removes from the repository this connection's partial rows stored by the
       			// previous cycle. Example: the last cycle inserted rows with collected = T and set
       			// lastCollectedTsSql to T, so "collected >= T" removes them. Fresh partial rows
       			// are read again in this cycle. Completed rows are kept.
       			deleteInProgressSql = "delete from ibm_rtmon_evmon.event_activity"+
		        " where dbconn_int = ?"+
		        " and partial_record = 1 and collected >= ?";

       			PreparedStatement prepDelete;
                try {
                	prepDelete = connRepo.prepareStatement(deleteInProgressSql);
                	prepDelete.setInt(1, _dbconnInt);//pass it to sql
                	prepDelete.setTimestamp(2, lastCollectedTsSql);//pass it to sql
                	prepDelete.executeUpdate();
                }
                catch (SQLException exc) {
                	errorMsg = _class+_method+
                    "SQLException occurred executing pruning delete old in-progress query with, " +
                    "collected > " + lastCollectedTsSql + ". SQL text: " + deleteInProgressSql;

                    _log.logError(errorMsg, exc);
                    // A failed pruning delete aborts the cycle. The finally block still closes the
                    // statement and the repository connection.
                    throw new RtmonException(errorMsg, exc);
                }
                if (prepDelete != null){
                	prepDelete.close();
                }
       		}
            //collection time based on the app server's system time
            Timestamp collectedTsSql = new Timestamp(System.currentTimeMillis() - jvmTzOffsetMs);
            // Every row inserted in this cycle gets collectedTsSql. Saving it now, before the
            // read, lets the next cycle's partial-row delete match exactly these rows, even if
            // this cycle fails later.
            lastCollectedTsSql = collectedTsSql;

            //modify querySql to suit Db2Vers
            if (_monDbconn.getDb2Vers() == Db2Vers.DB2_10_5_4 ||
            		_monDbconn.getDb2Vers() == Db2Vers.DB2_10_6) 	{
            	// DB2_10_5_4 and DB2_10_6 share the newest query, DB2_10_5_0 uses the 10_5_3 text
            	// and DB2_10_1_2 the 10_1 text. Any other level falls back to the 9_7 query.
            	readSQL = _activitiesReadSql_10_5_4;
			}
            else if (_monDbconn.getDb2Vers() == Db2Vers.DB2_10_5_0) {
            	readSQL = _activitiesReadSql_10_5_3;
            }
            else if (_monDbconn.getDb2Vers() == Db2Vers.DB2_10_1_2) {
            	readSQL = _activitiesReadSql_10_1;
			}
            else readSQL = _activitiesReadSql_9_7;

            boolean isOLTP = false;
            //check workload
            isOLTP = this.isHeavyWorkload(stmt);

            // Light path: completed rows are ordered by stmt_exec_time descending and limited to
            // _evmonActivitiesMaxReads, or to _evmonActivitiesMaxEvents when MaxReads is -1. UNION
            // ALL then adds every partial row without limit. Example: MaxReads 200 reads the 200
            // longest-running completed statements plus all partial ones. "with ur" reads at
            // uncommitted-read isolation.
            if (!isOLTP) {
            	if (_monDbconn._rtmonConfig._evmonActivitiesMaxReads != -1) {
                    querySQL = new StringBuilder("( ").
                      append(readSQL).
                      append(" and a.partial_record =0  order by stmt_exec_time desc fetch first ").
                      append(_monDbconn._rtmonConfig._evmonActivitiesMaxReads).
                      append(" rows only with ur ) ").
                      append(" UNION ALL ").
                      append("( ").
                      append(readSQL).
                      append(" and a.partial_record = 1 with ur ) ").
                      toString();
            	}
            	else {
                    querySQL = new StringBuilder("( ").
                      append(readSQL).
                      append(" and a.partial_record =0  order by stmt_exec_time desc fetch first ").
                      append(_monDbconn._rtmonConfig._evmonActivitiesMaxEvents).
                      append(" rows only with ur ) ").
                      append(" UNION ALL ").
                      append("( ").
                      append(readSQL).
                      append(" and a.partial_record = 1 with ur ) ").
                      toString();
            	}

            }
            else {//heavy workload
            	// The monitor is turned off before a heavy read so the event tables stop growing
            	// while they are read and then truncated. It is turned back on in the
            	// truncate path further down, or at the end of the cycle if that is not reached.
            	disableActivitiesMon();
            	evmonDisabled = true;

            	// Heavy-path limit: MaxReads when it is set and at most 5000, otherwise 5000.
            	// Example: 300 gives 300, while 8000 or -1 gives 5000. There is no ordering and no
            	// partial_record filter, because the tables are truncated afterwards.
            	if (_monDbconn._rtmonConfig._evmonActivitiesMaxReads != -1 &&
            			_monDbconn._rtmonConfig._evmonActivitiesMaxReads <= MAXSTMT_SUPPORTED) {
                    querySQL = new StringBuilder("( ").
                      append(readSQL).
                      append("    fetch first ").
                      append(_monDbconn._rtmonConfig._evmonActivitiesMaxReads).
                      append(" rows only with ur ) ").
                      toString();
            	}
            	else {
            		querySQL = new StringBuilder("( ").
                      append(readSQL).
                      append("    fetch first ").
                      append(MAXSTMT_SUPPORTED).
                      append(" rows only with ur ) ").
                      toString();
            	}
            }

            // A null result after two timeouts skips reading and cleanup entirely; the cycle goes
            // straight to pruning, and the finally block restores the monitor if the heavy path
            // disabled it.
            rs = doRetriedQueryExecution(stmt, querySQL);

            if (rs != null && rs.next() == true) {
                Timestamp time_completed = rs.getTimestamp("time_completed");

                int isInProgress = rs.getInt("partial_record");//partial_record
                if(isInProgress == 1) {//leverage repoPruneEvmonActivities()
                }
                else {
                    // timeToDelete is taken from the first fetched row only. If that row is a
                    // partial record it stays null. The cleanup below matches the read rows by
                    // key and does not use it.
                    if (timeToDelete == null || time_completed.compareTo(timeToDelete) < 0) {
                        timeToDelete = time_completed;
                    }
                }

                //Process result set

                //Do metadata processing
                ResultSetMetaData rsMetaData = rs.getMetaData();
                // The insert has two leading parameters, dbconn_int and collected, then one
                // placeholder per result column, then default for the last table column. Example:
                // with N result columns, the statement has N+2 placeholders, and result column n
                // binds to parameter n+2.
                int rsNumCols = rsMetaData.getColumnCount();

                String persistSql = "insert into ibm_rtmon_evmon.event_activity" +
                    " values (?,?";

                for (int pram = 0; pram < rsNumCols; pram++){
                    persistSql += ",?";
                }
                persistSql += ",default)";

                // Parameters 1 and 2 are set once here. JDBC keeps parameter values between
                // executions, so every row inserted from this result set shares them.
                persistStmt = connRepo.prepareStatement(persistSql);
                persistStmt.setInt(1, _dbconnInt);//Need to tack this on it the repo
				persistStmt.setTimestamp(2, collectedTsSql);//Need to tack this on it the repo

                List<Object[]> readKeys = new ArrayList<Object[]>();
                do {
                    //Entity type processing
                    repoInsertToTable(collectedTsSql, rs, rsMetaData, rsNumCols, tzCorrectionMs, persistSql, persistStmt, connRepo);
                    // Counts inserted rows for the statistics line; partial and completed rows are
                    // counted alike.
                    ++events;
                    // The key of each completed row read in the light path is kept for the delete below.
                    if (!isOLTP && rs.getInt("partial_record") == 0) {
                        // Key order matches the delete's placeholders: column 2 is activity_id, 6
                        // is appl_id, 4 is uow_id and 5 is the partition number selected as
                        // member.
                        readKeys.add(new Object[] {rs.getObject(2), rs.getObject(6), rs.getObject(4), rs.getObject(5)});
                    }
                }
                while (rs.next());

                if (persistStmt != null) {
                    persistStmt.close();
                }

        		if (rs != null) {
                    rs.close();
                }

                //Need to delete activity and activity_stmt associated with the ActivityEvents read and inserted into repo.
        		if (!isOLTP) {
        			PreparedStatement prepDelete = null;

    				// The completed rows that were read, matched on the four key columns, and every
    				// partial row are removed from the monitor table. Partial rows are re-captured
    				// each cycle, so none are kept.
    				if (!readKeys.isEmpty()) {
                        // One batched delete per completed row read, matched on all four key
                        // columns. Completed rows beyond the read limit stay in the table for a
                        // later cycle.
                        prepDelete = connMon.prepareStatement("delete from ibm_rtmon.activity "+
                        "where activity_id = ? and appl_id = ? "+
                        "and uow_id = ? and partition_number = ?");
                        for (Object[] key : readKeys) {
                            for (int k = 0; k < key.length; k++) {
                                prepDelete.setObject(k + 1, key[k]);
                            }
                            prepDelete.addBatch();
                        }
                        prepDelete.setQueryTimeout(QUERY_TIMEOUT);
                        prepDelete.executeBatch();
                        prepDelete.close();
    				}
    				// All partial rows are removed whether or not they were among those read.
    				prepDelete = connMon.prepareStatement("delete from ibm_rtmon.activity "+
                    "where partial_record = 1");
    				doRetriedQueryUpdate(prepDelete);

        			if (prepDelete != null) {
        				prepDelete.close();
        			}

        			// Statement rows are deleted only when no activity row with the same four keys
        			// remains. Statement text for activities still waiting in the table is
        			// therefore kept.
        			prepDelete = connMon.prepareStatement("delete from ibm_rtmon.activity_stmt as s "+
    				"where not exists(select activity_id from ibm_rtmon.activity as a where "+
    					"a.activity_id = s.activity_id "+
    					"and a.appl_id = s.appl_id "+
    					" and a.uow_id = s.uow_id "+
    					" and a.partition_number =s.partition_number)"
        			);
        			doRetriedQueryUpdate(prepDelete);
        			if (prepDelete != null) {
        				prepDelete.close();
        			}
        		}
        		else {
        			// Heavy path: the whole of both monitor tables is discarded after the read,
        			// including any rows beyond the 5000-row cap that were never read.
        			PreparedStatement prepDelete = connMon.prepareStatement("truncate table ibm_rtmon.activity immediate");
        			doRetriedQueryUpdate(prepDelete);
        			if (prepDelete != null){
        				prepDelete.close();
        			}

        			prepDelete = connMon.prepareStatement("truncate table ibm_rtmon.activity_stmt immediate");
        			doRetriedQueryUpdate(prepDelete);
        			if (prepDelete != null){
        				prepDelete.close();
        			}

        			// The monitor must be on again before the capture below, so that the
        			// in-progress activities it asks for are written to the now empty tables.
        			enableActivitiesMon();
        			evmonDisabled = false;
        			//perform in-progress capture
        			if(_monDbconn._rtmonConfig._evmonActivitiesCaptureInProgress) {
        				// After capturing, the monitor is turned off again so the partial rows can
        				// be read and the tables truncated without new rows arriving.
        				flushInProgressSQL(connMon, stmt);
        				disableActivitiesMon();
        				evmonDisabled = true;

        				// Reads only partial rows, with no row limit; the capture above asked for
        				// at most 50 activities.
        				querySQL = readSQL+" and a.partial_record = 1 with ur ";
        				rs = doRetriedQueryExecution(stmt, querySQL);//the last 50 tx in-progress
                        if (rs != null && rs.next() == true) {
                            // Position 15 in the shared select list is time_started.
                            timeToDelete = rs.getTimestamp(15);

                            //Do metadata processing
                            rsMetaData = rs.getMetaData();
                            rsNumCols = rsMetaData.getColumnCount();

                            // Rebuilt for this second result set in the same form as the first
                            // insert; parameters 1 and 2 again get this cycle's connection key and
                            // timestamp.
                            persistSql = "insert into ibm_rtmon_evmon.event_activity" +
                                " values (?,?";

                            for (int pram = 0; pram < rsNumCols; pram++){
                                persistSql += ",?";
                            }
                            persistSql += ",default)";

                            persistStmt = connRepo.prepareStatement(persistSql);
                            persistStmt.setInt(1, _dbconnInt);//Need to tack this on it the repo
            				persistStmt.setTimestamp(2, collectedTsSql);//Need to tack this on it the repo

                            do {
                                //Entity type processing
                                repoInsertToTable(collectedTsSql, rs, rsMetaData, rsNumCols, tzCorrectionMs, persistSql, persistStmt, connRepo);
                                ++events;
                            }
                            while (rs.next());

                            if (persistStmt != null) {
                                persistStmt.close();
                            }

                    		if (rs != null) {
                                rs.close();
                            }
                        }

                        // Truncates again so the partial rows just read do not remain for the next
                        // cycle.
                        prepDelete = connMon.prepareStatement("truncate table ibm_rtmon.activity immediate");
        				doRetriedQueryUpdate(prepDelete);
        				if (prepDelete != null){
        					prepDelete.close();
        				}

        				prepDelete = connMon.prepareStatement("truncate table ibm_rtmon.activity_stmt immediate");
        				doRetriedQueryUpdate(prepDelete);
        				if (prepDelete != null){
        					prepDelete.close();
        				}

        				enableActivitiesMon();
        				evmonDisabled = false;

        			}//---end of performing in-progress capture-----

        		}//end of if-else heavy-workload

            }//end if rs has at least 1 row

            // Runs after every cycle that gets this far, whether or not any rows were read.
            repoPruneEvmonActivities(connRepo);

            // The finally block calls close again on the same Statement; per JDBC, closing an
            // already closed Statement has no effect.
            stmt.close();

    	}finally {
    		try {
    			// The nested finally blocks run in order: re-enable the monitor if this cycle left
    			// it off, then close the statement, then close the repository connection. Each
    			// step runs even if the one before it throws.
    			if (evmonDisabled) {
    				enableActivitiesMon();
    			}
    		}
    		finally {
    			try {
    				if (stmt != null) {
    					stmt.close();
    				}
    			}
    			finally {
    				connRepo.close();
    			}
    		}
    	}

        //------------
        //execution statistics
        //------------
        long monStopMs = System.currentTimeMillis();
        // Integer division: 2000 ms for 400 events logs 5 msec/event, and with no events
        // perEventMs stays 0. The line is logged only when the cycle completes without an
        // exception.
        long monTotalMs = monStopMs - monStartMs;
        if (events > 0) {
        	perEventMs = monTotalMs / events;
        }
        _log.logInfo(_class + _method +_dbconnId+
        " activity evmon monitoring took "+ monTotalMs + " msec (" +
        	events + " events, " + perEventMs + " " + "msec/event)");
    }

    /**
     * Binds one result row into persistStmt and executes the insert. Result column 1, the
     * statement text, is replaced by a repository id at parameter 3. Timestamp columns are stored
     * as corrected epoch milliseconds, and every other column is bound as its JDBC object at
     * srcCol + 2. A failed insert is logged and rethrown as RtmonException, which ends the
     * caller's cycle.
     */
    private void repoInsertToTable(Timestamp collectedTsSql, ResultSet rs, ResultSetMetaData rsMetaData, int rsNumCols, long tzCorrectionMs, String persistSql, PreparedStatement persistStmt, Connection connRepo) throws RtmonException, SQLException, InterruptedException {
        String _method = "repoInsertToTable: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _dbconnId);
        }

        // Position of stmt_text in the read query; only this column gets the text-to-id treatment.
        int sqlCol = 1;

        // Read once per row from the monitored connection's setting.
        boolean normalizeSql = this._monDbconn.getNormalizeSql();

        for (int srcCol = 1; srcCol <= rsNumCols; ++srcCol) {
        	if (srcCol != sqlCol) {
        		int colType = rsMetaData.getColumnType(srcCol);
                if (colType != Types.TIMESTAMP) {
                    //Map to table with bind vars 1 * rs column, 2+...
                    try {
                        // If binding one column throws SQLException, the message goes to standard
                        // output and the loop moves on to the next column.
                        persistStmt.setObject(srcCol + 2, rs.getObject(srcCol));
                    }catch(SQLException E) {
                        System.out.println(E.toString());
                        continue;
                    }
                }
                else {//if time type
                    //Map to table with bind vars 1 * rs column, 2+...
                    Timestamp monTsSql = rs.getTimestamp(srcCol);
                    if (monTsSql != null) {
                        // Stored as a number, not a timestamp. Example: a monitor time of 1000000
                        // ms with a correction of 3600000 binds 4600000.
                        persistStmt.setLong(srcCol + 2, tzCorrectionMs + new Long(monTsSql.getTime()));
                    }
                    else {
                        persistStmt.setObject(srcCol + 2, null);
                    }
                }
            }
        	else {//srcCol == sqlCol
        		//store the statement text in the repository and bind its id

        		String sqlTextRaw = rs.getString(srcCol);
        		String sqlText;

        		if (normalizeSql) {
        			// With normalization on, the normalized text rather than the raw text is
        			// stored and hashed, so statements that normalize to the same text get the
        			// same id.
        			sqlText = _sqlHelper.getNormalizedSQL(sqlTextRaw);
        		}
        		else {
        			sqlText = sqlTextRaw;
        		}

                try {
                    // The statement text is stored once in the repository, and its hash id is
                    // bound at parameter 3, the slot of result column 1. InterruptedException is
                    // rethrown so cancellation reaches the caller. Other failures are logged and
                    // the row is still inserted with a null statement id.
                    long sqlHashId = _sqlHelper.insertSQLToRepository(sqlText);

                    //Set the stmt_text_id now
                    persistStmt.setLong(3, sqlHashId);
                }
                catch (Exception exc) {
                    if (exc instanceof InterruptedException) {
                        //propagate control back up
                        throw (InterruptedException) exc;
                    }
                    else {//don't choose to re-raise
                        this._log.logError(_class+_method+_dbconnId+
                          " caught exception:", exc);
                        persistStmt.setNull(3, Types.BIGINT);
                    }
                }
        	}
        }

        try {
            // Runs once per row; an SQLException here is logged with the insert text and rethrown
            // as RtmonException.
            persistStmt.executeUpdate();
        } catch (SQLException exc) {
            String errorMsg = _class+_method+"SQLException occurred executing repo insert."+" SQL text: "+persistSql;
            _log.logError(errorMsg, exc);
            throw new RtmonException(errorMsg, exc);
        }
    }

    /**
     * Prune the repository activity event table by retention time and by the
     * configured maximum number of events.
     * @param connRepo Repository connection.
     * @throws RtmonException
     * @throws SQLException
     */
    private void repoPruneEvmonActivities(Connection connRepo)
    		throws RtmonException, SQLException {
        String _method = "repoPruneEvmonActivities: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method);
        }

        // events counts this connection's rows for the size limit, and oldevent counts rows older
        // than the retention cutoff.
        int events = 0;
        PreparedStatement prepDelete = null;
        int oldevent = 0;

        long jvmTzOffsetMs = _rtmonEngine.getJvmTzOffsetMs();
        long nowMs = System.currentTimeMillis();

        // The cutoff uses the same clock basis as collectedTsSql (current time minus the JVM
        // offset), then steps back by the retention period. Example: with 3600000 ms of retention,
        // rows collected more than an hour before this cycle are due for removal.
        Timestamp insertionCollectedSql =
        	new Timestamp(nowMs - jvmTzOffsetMs - _monDbconn._rtmonConfig._evmonActivitiesRetentionMs);

        // Prune by time
		PreparedStatement prepStmt = connRepo.prepareStatement("select count(1)"+
                " from ibm_rtmon_evmon.event_activity"+
                " where dbconn_int = ? and collected < ? " );
        prepStmt.setInt(1, _dbconnInt);
        prepStmt.setTimestamp(2, insertionCollectedSql);

        // Counted once up front; the loop below then deletes that many rows in chunks instead of
        // re-counting.
        ResultSet rs = prepStmt.executeQuery();

        if (rs.next()){
        	oldevent = rs.getInt(1);
        }
        rs.close();

        if (prepStmt != null) {
            prepStmt.close();
        }
        prepStmt = null;

        // Example: 250 old rows are deleted as 100, then 100, then 50. The first two chunks reuse
        // the fixed 100-row statement, and the last chunk uses a new statement built with fetch
        // first 50. Each chunk is committed separately.
        if (oldevent > 0) {//if found old events
        	int batchSize = 100;
    		if (prepStmt == null){
    			prepStmt = connRepo.prepareStatement("delete"+
    					" from ibm_rtmon_evmon.event_activity"+
    					" where event_id in (select event_id"+
    					" from ibm_rtmon_evmon.event_activity"+
    					" where dbconn_int = ? and"+
    					" collected < ?"+
    					" fetch first "+batchSize+" rows only" +
    					")"
    			);
    		}
    		// Chunks of at most 100 keep each delete and its commit small.
    		while (oldevent > 0) {
    			if (oldevent >= batchSize) {
        			prepStmt.setInt(1, _dbconnInt);
            		prepStmt.setTimestamp(2, insertionCollectedSql);
            		prepStmt.execute();
            		oldevent -= batchSize;
        		} else {
        			if (prepStmt != null){
    	                try {
    	                	prepStmt.close();
    	                }
    	                catch (SQLException exc) {
    	                    // Do nothing.
    	                }
        			}
        			// The chunk size is written into the SQL text, so a new statement is prepared
        			// for the remainder; the 100-row statement is closed first.
        			prepStmt = connRepo.prepareStatement("delete"+
        					" from ibm_rtmon_evmon.event_activity"+
        					" where event_id in (select event_id"+
        					" from ibm_rtmon_evmon.event_activity"+
        					" where dbconn_int = ? and"+
        					" collected < ?"+
        					" fetch first "+oldevent+" rows only" +
        					")"
        			);
        			prepStmt.setInt(1, _dbconnInt);
            		prepStmt.setTimestamp(2, insertionCollectedSql);
        			prepStmt.execute();
        			oldevent = 0;
        		}
    			// Commits on the repository connection after each chunk, so rows already removed
    			// stay removed if a later chunk fails.
    			connRepo.commit();//commit changes
            }
        }
        // Closes whichever statement ran last: the remainder statement, or the 100-row one when
        // the count was an exact multiple of 100.
        if (prepStmt != null) {
            prepStmt.close();
        }

        // Prune by limiting overall number of events recorded
        long eventsMax = _monDbconn._rtmonConfig._evmonActivitiesMaxEvents;

        // A maximum of zero or less turns off the size limit.
        if (eventsMax > 0) {
        	prepStmt = connRepo.prepareStatement("select count(1)"+
	                " from ibm_rtmon_evmon.event_activity"+
	                " where dbconn_int = ?" );
        	prepStmt.setInt(1, _dbconnInt);

        	rs = prepStmt.executeQuery();
	        if (rs.next()){
	        	events = rs.getInt(1);
	        }
	        rs.close();
	        if (prepStmt != null) {
	            prepStmt.close();
	        }

	        // Example: 1030 stored rows with a maximum of 1000 gives 30, which is deleted in one
	        // remainder chunk. Rows go oldest first by collected.
	        long eventsToDelete = events - eventsMax;
	        if (eventsToDelete > 0) {
	        	int batchSize = 100;
	        	if (prepDelete == null){
	    			prepDelete = connRepo.prepareStatement("delete"+
	    					" from ibm_rtmon_evmon.event_activity"+
	    					" where event_id in (select event_id"+
	    					" from ibm_rtmon_evmon.event_activity"+
	    					" where dbconn_int = ?"+
	    					" order by collected asc"+
	    					" fetch first "+batchSize+" rows only" +
	    					")"
	    			);
	    		}
	        	// Same chunking as the retention prune: full chunks of 100 through one reused
	        	// statement, then one statement sized to the remainder, with a commit after each
	        	// chunk.
	        	while (eventsToDelete > 0) {
	        		if (eventsToDelete >= batchSize) {
	        			prepDelete.setInt(1, _dbconnInt);
	            		prepDelete.execute();
	            		eventsToDelete -=batchSize;
	        		} else {
	        			if (prepDelete != null){
		    	                try {
		    	                	prepDelete.close();
		    	                }
		    	                catch (SQLException exc) {
		    	                    // Do nothing.
		    	                }
	        			}
	        			prepDelete = connRepo.prepareStatement("delete"+
		    					" from ibm_rtmon_evmon.event_activity"+
		    					" where event_id in (select event_id"+
		    					" from ibm_rtmon_evmon.event_activity"+
		    					" where dbconn_int = ?"+
		    					" order by collected asc"+
		    					" fetch first "+eventsToDelete+" rows only" +
		    					")"
	        			);
	        			prepDelete.setInt(1, _dbconnInt);
	        			prepDelete.execute();
	        			eventsToDelete = 0;
	        		}
	        		// As above, each chunk is committed before the next one starts.
	        		connRepo.commit();//commit changes
	            }
	        	if (prepDelete != null) {
	        		prepDelete.close();
	        	}
	        }
        }
    }
}
