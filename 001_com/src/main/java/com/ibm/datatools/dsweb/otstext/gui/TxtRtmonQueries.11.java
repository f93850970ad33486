package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

public class TxtRtmonQueries
{
    private final static ColRole  DELTA = ColRole.DELTA;
    private final static ColRole  RAW   = ColRole.RAW;
    private final static ColRole  ROW_ID= ColRole.ROW_ID;
    
    private final static GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
    private final static GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
    private final static GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;
    
    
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
      new GridColDesc( "Reorg",    "End",          GridColFmt.TS2DATETIME,    "odUtilAll", "REORG_END",                MD),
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
    
    
}
