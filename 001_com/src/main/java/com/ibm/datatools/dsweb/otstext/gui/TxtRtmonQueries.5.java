package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Static tables for the text monitor: SQL text, grid column descriptions and per-column roles.
 * Entries are matched to query columns by key or by position, so they change together.
 */
public class TxtRtmonQueries {
	/**
	 * Short aliases so that each role array reads as one role per line.
	 */
	private static final ColRole  DELTA  = ColRole.DELTA;
	private static final ColRole  RAW    = ColRole.RAW;
	private static final ColRole  ROW_ID = ColRole.ROW_ID;
	/**
	 * Short aliases for the priority argument that ends each GridColDesc row.
	 */
	private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
	private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
	private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;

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

}
