package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Column roles, priorities, grid column descriptions and SQL query strings for the
 * lock, log performance, and throughput views.
 */
public class TxtRtmonQueries
{
	/**
	 * These short aliases keep the role and grid tables readable.
	 */
	private final static ColRole DELTA = ColRole.DELTA;
	private final static ColRole RAW = ColRole.RAW;
	private final static ColRole ROW_ID = ColRole.ROW_ID;
	private final static GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
	private final static GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
	private final static GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;
	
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
	
}
