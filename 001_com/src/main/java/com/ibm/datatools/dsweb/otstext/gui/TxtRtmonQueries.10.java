package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

// SQL query strings, grid column descriptions and column roles for the memory set,
// status bar, skew monitor and activities-in-flight views.
public class TxtRtmonQueries {
    /**
     * Short aliases keep the role and column tables below compact.
     */
    private static final ColRole DELTA = ColRole.DELTA;
    private static final ColRole RAW = ColRole.RAW;
    private static final ColRole ROW_ID = ColRole.ROW_ID;

    private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
    private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
    private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;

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
}
