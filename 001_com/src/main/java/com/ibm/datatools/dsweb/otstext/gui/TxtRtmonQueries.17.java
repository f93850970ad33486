package com.ibm.datatools.dsweb.otstext.gui;

import com.ibm.datatools.dsweb.otstext.cmp.MetricColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * SQL text for the monitoring gauges and grids, together with the column roles and descriptors
 * that pair with their result columns. Each table function call passes the token xxx as an
 * argument. It is not a value, so the text must have it replaced before it can run.
 */
public class TxtRtmonQueries
{
	//
	// Snapshot column roles
	//
	private static final ColRole DELTA = ColRole.DELTA; 	// Isolate difference for counters
	/**
	 * In the tablespace gauge, RAW is kept for values that are averages, constants, counts or
	 * sizes, where a difference between two snapshots would have no meaning.
	 */
	private static final ColRole RAW = ColRole.RAW; 		// Get the raw value
	
	/**
	 * Short aliases for the grid column priorities. In synthTopConnectionGCD only RESOURCE_NAME is
	 * HI.
	 */
	private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
	private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
	private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;	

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
}
