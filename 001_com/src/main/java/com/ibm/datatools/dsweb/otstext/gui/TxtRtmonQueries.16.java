package com.ibm.datatools.dsweb.otstext.gui;

import com.ibm.datatools.dsweb.otstext.cmp.MetricColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Holds only static SQL text and the column tables that read its results, for top activities,
 * units of work and connections. Each SQL string, its ColRole array and its MetricColDesc keys
 * must agree on column names and order.
 */
public class TxtRtmonQueries {
	/**
	 * Short aliases so the column tables below stay one entry per line.
	 */
	private static final ColRole RAW = ColRole.RAW;
	private static final ColRole ROW_ID = ColRole.ROW_ID;
	/**
	 * Grid priority aliases. Every grid below gives HI only to RESOURCE_NAME.
	 */
	private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
	private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
	private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;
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

}
