package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Constants that describe grid column layouts, column roles and SQL query
 * texts for the monitor views.
 */
public class TxtRtmonQueries
{
    // Column roles
    private final static ColRole DELTA = ColRole.DELTA;
    /**
     * These short aliases keep each role array below readable as one entry per select column.
     * Changing an entry changes the role of the column at that same position.
     */
    private final static ColRole RAW   = ColRole.RAW;
    private final static ColRole ROW_ID = ColRole.ROW_ID;

    // Column priorities
    private final static GridColDesc.GridColPriority HI   = GridColDesc.GridColPriority.HI;
    /**
     * The priority aliases are passed as the last argument of each GridColDesc. In odPkgCacheGCD
     * only the 30-character statement text is HI. The total exec, CPU and sort times are LO, while
     * their per-execution averages stay MD.
     */
    private final static GridColDesc.GridColPriority MD   = GridColDesc.GridColPriority.MD;
    private final static GridColDesc.GridColPriority LO   = GridColDesc.GridColPriority.LO;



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
        " sum(pool_data_writes) +  sum(pool_index_writes) +  sum(pool_xda_writes) +  sum(direct_writes) as writes," +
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


    // Adds LBP pages found and prefetch wait metrics, and splits pool and direct writes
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

}
