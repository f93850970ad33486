package com.ibm.datatools.dsweb.otstext.gui;

import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Holds the tile layouts, display descriptors, column roles and the legacy
 * connection summary SQL used by the real-time monitor's database overview
 * and connection summary views.
 */
public class TxtRtmonQueries {
    /**
     * Column roles
     */
    private static final ColRole    DELTA           = ColRole.DELTA;
    /**
     * These short aliases keep each role table in rows of ten, with a running count after every
     * row. Roles are matched to columns only by position, so the table must follow the select list
     * of connSummarySql_OLD one for one. For example, entry 2 is RAW for sort_heap_allocated_bytes
     * and entry 12 is RAW for avg_log_wrt_time_ms. Entries 16 and 17 are RAW for the filesystem
     * sizes, and entry 34 is RAW for percent_fs_used, while counters such as total_trans (3) and
     * deadlocks (6) are DELTA. That select list has exactly 37 columns, which is why the last row
     * ends with 37. Inserting, removing or reordering a column in the SQL without the same change
     * here gives every later column the wrong role.
     */
    private static final ColRole    RAW             = ColRole.RAW;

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

}
