package com.ibm.datatools.dsweb.otstext.gui;

import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonException;

/**
 * Static helpers that unregister real-time monitoring queries from an RtmonEngine by their string
 * ids.
 */
public class TxtRtmonQueries 
{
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
