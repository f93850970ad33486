package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * For each grid this class holds the SQL text, a ColRole per result column and the GridColDesc
 * entries. These pieces are tied together only by query-id and column-name strings, not by
 * reference, so a change to one has to be repeated by hand in the others.
 */
public class TxtRtmonQueries
{
    /**
     * Short aliases keep each role array on one readable line.
     */
    private final static ColRole         DELTA   = ColRole.DELTA;
    private final static ColRole         RAW     = ColRole.RAW;
    private final static ColRole         ROW_ID  = ColRole.ROW_ID;

    /**
     * Priority aliases for the last GridColDesc argument. Only the leading identifying columns get
     * HI (member and start of a reorg, and the element name), and Milliseconds gets LO.
     */
    private final static GridColDesc.GridColPriority HI      = GridColDesc.GridColPriority.HI;
    private final static GridColDesc.GridColPriority MD      = GridColDesc.GridColPriority.MD;
    private final static GridColDesc.GridColPriority LO      = GridColDesc.GridColPriority.LO;

    /**
     * Reports table and index reorganizations, one row per row of snap_get_tab_reorg. Percent
     * complete divides only when reorg_max_counter is positive, so a zero counter never reaches
     * the division. In that case a COMPLETED status yields 100 and anything else yields 0. float()
     * makes every branch a double, matching the DOUBLE format of the Pct Complete column; 250 of
     * 1000 gives 25.0. reorg_completion is returned only once reorg_end is set and is null while
     * the reorg is still running. The left outer join keeps reorgs whose reorg_index_id matches no
     * index, with INDSCHEMA and INDNAME null. Unquoted names and aliases come back upper-cased and
     * must keep matching the column names in odUtilReorgGCD, which reads them under query-id
     * "odUtilReorg". Each fragment starts with a space so adjacent pieces never fuse into one
     * token.
     */
    public static final String           odUtilReorgSql         = " select r.dbpartitionnum" +
                                                                         " , r.reorg_start" +
                                                                         " , r.reorg_phase_start" +
                                                                         " , r.reorg_end" +
                                                                         " , r.tabschema as tabschema" +
                                                                         " , r.tabname as tabname" +
                                                                         " , r.data_partition_id" +
                                                                         " , i.indschema as indschema" +
                                                                         " , i.indname as indname" +
                                                                         " , r.reorg_type" +
                                                                         " , r.reorg_phase" +
                                                                         " , case when r.reorg_max_counter > 0 then 100.0 * float(r.reorg_current_counter) / float(r.reorg_max_counter)" +
                                                                         " when r.reorg_status = 'COMPLETED' then float(100)" +
                                                                         " else float(0)" +
                                                                         " end as estimated_percent_complete" +
                                                                         " , r.reorg_rowscompressed" +
                                                                         " , r.reorg_rowsrejected" +
                                                                         " , r.reorg_status" +
                                                                         " , case when r.reorg_end is null then null" +
                                                                         " else r.reorg_completion" +
                                                                         " end as reorg_completion" +
                                                                    " from table(snap_get_tab_reorg(current_server,xxx)) r" +
                                                               " left outer join syscat.indexes i on i.tabschema=r.tabschema" +
                                                                                             " and i.tabname=r.tabname" +
                                                                                             " and i.iid=r.reorg_index_id";

    /*
     * Grid Column Descriptions
     */
    public static final GridColDesc[]    odUtilReorgGCD         = new GridColDesc[] {

        //          top-level hdr                             top-level grid fmt     width       query-id                column name              grid column priority        
        new GridColDesc("",             "Member",             GridColFmt.INT,                        3,      "odUtilReorg",      "DBPARTITIONNUM"                  , HI        ),
        new GridColDesc("",             "Start",              GridColFmt.TS2DATETIME,               19,      "odUtilReorg",      "REORG_START"                     , HI        ),
        new GridColDesc("Phase",        "Start",              GridColFmt.TS2DATETIME,               19,      "odUtilReorg",      "REORG_PHASE_START"               , MD        ),
        new GridColDesc("",             "End",                GridColFmt.TS2DATETIME,               19,      "odUtilReorg",      "REORG_END"                       , MD        ),
        new GridColDesc("Table",        "Schema",             GridColFmt.LJ_TEXT,                             "odUtilReorg",      "TABSCHEMA"                       , MD        ),
        new GridColDesc("",             "Table Name",         GridColFmt.LJ_TEXT,                             "odUtilReorg",      "TABNAME"                         , MD        ),
        new GridColDesc("",             "DataPartId",         GridColFmt.INT,                                 "odUtilReorg",      "DATA_PARTITION_ID"               , MD        ),
        new GridColDesc("Index",        "Schema",             GridColFmt.LJ_TEXT,                             "odUtilReorg",      "INDSCHEMA"                       , MD        ),
        new GridColDesc("Index",        "Name",               GridColFmt.LJ_TEXT,                             "odUtilReorg",      "INDNAME"                         , MD        ),
        new GridColDesc("",             "Type",               GridColFmt.LJ_TEXT,                             "odUtilReorg",      "REORG_TYPE"                      , MD        ),
        new GridColDesc("",             "Phase",              GridColFmt.LJ_TEXT,                             "odUtilReorg",      "REORG_PHASE"                     , MD        ),
        new GridColDesc("Pct",          "Complete",           GridColFmt.DOUBLE,                     7,       "odUtilReorg",      "ESTIMATED_PERCENT_COMPLETE"      , MD        ),
        new GridColDesc("Rows",         "Compressed",         GridColFmt.LONG,                               "odUtilReorg",      "REORG_ROWSCOMPRESSED"            , MD        ),
        new GridColDesc("Rows",         "Rejected",           GridColFmt.LONG,                               "odUtilReorg",      "REORG_ROWSREJECTED"              , MD        ),
        new GridColDesc("",             "Status",             GridColFmt.LJ_TEXT,                             "odUtilReorg",      "REORG_STATUS"                    , MD        ),
        new GridColDesc("",             "Completion",         GridColFmt.LJ_TEXT,                             "odUtilReorg",      "REORG_COMPLETION"                , MD        )
    };

    /**
     * Query id for the sub level of the time-spent grid. tsSystemGCD repeats it as the literal
     * "odtsSystem", so renaming it means changing both places.
     */
    public static final String           od_ts_system_qryid   = "odtsSystem";
    
    /**
     * One role per column of the final select in tsSystemGrid_10_1, in order. The row_number id is
     * ROW_ID, and mon_element, the four level markers, Milliseconds and denom_for_percent are all
     * RAW. Adding or moving a column in the query shifts every role after it.
     */
    public static final ColRole[]        odtsSystemColRole    = new ColRole[] {
        ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW
    };

    /**
     * Query id for the top level of the time-spent grid, repeated as the literal "deltatsSystem"
     * in every tsSystemGCD entry.
     */
    public static final String           delta_ts_system_qryid = "deltatsSystem";
    /**
     * One role per result column of tsSystemGrid_10_1 for the "deltatsSystem" query. It has the
     * same eight positions as odtsSystemColRole, but Milliseconds and denom_for_percent are DELTA,
     * matching the "(delta)" headers of the top-level grid. The element name and the level markers
     * stay RAW because each row's values there are constants in the query. Length and order must
     * track the select list, so adding or moving a column in the query means changing this array
     * too.
     */
    public static final ColRole[]        delta_ts_ColRole     = new ColRole[] {
        ROW_ID, RAW, RAW, RAW, RAW, RAW, DELTA, DELTA
    };

    /**
     * Two-level descriptions for the time-spent grid. Each entry gives the top-level header lines,
     * query "deltatsSystem" and format, then the sub-level header lines, query "odtsSystem" and
     * format, then width, column name and priority. Milliseconds is DOUBLE at the top level and
     * LONG at the sub level. The width of 50 for MON_ELEMENT covers the longest labels in the
     * query, such as "Total connection or switch user processing time" at 47 characters, so a
     * longer label needs a wider column. Column names are the upper-cased aliases from
     * tsSystemGrid_10_1. ID and DENOM_FOR_PERCENT are in the result but have no entry here.
     */
    public static final GridColDesc[]    tsSystemGCD          = new GridColDesc[] {
        //          top-level hdr                     top-level query-id, top-level grid fmt, sub-level hdr, sub-level query-id, sub-level output fmt, width, column name, grid column priority
        new GridColDesc("Time Spent",   "Element",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Time Spent",        "Element",      "odtsSystem",   GridColFmt.CUSTOM_LJ,          50    , "MON_ELEMENT"   , HI                                  ),
        new GridColDesc("Level1",       "(delta)",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Level1",            "",             "odtsSystem",   GridColFmt.CUSTOM_RJ,          7    , "LEVEL1"        , MD                                  ),
        new GridColDesc("Level2",       "(delta)",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Level2",            "",             "odtsSystem",   GridColFmt.CUSTOM_RJ,          7    , "LEVEL2"        , MD                                  ),
        new GridColDesc("Level3",       "(delta)",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Level3",            "",             "odtsSystem",   GridColFmt.CUSTOM_RJ,          7    , "LEVEL3"        , MD                                  ),
        new GridColDesc("Level4",       "(delta)",        "deltatsSystem", GridColFmt.CUSTOM_LJ, "Level4",            "",             "odtsSystem",   GridColFmt.CUSTOM_RJ,          7    , "LEVEL4"        , MD                                  ),
        new GridColDesc("Milliseconds", "(delta)     ",   "deltatsSystem", GridColFmt.DOUBLE,      "Milliseconds",      "",             "odtsSystem",   GridColFmt.LONG,               12   , "MILLISECONDS"  , LO                                  )
    };

    public static final String           tsSystemGrid_10_1    = " with                                                                                                                                                 " +
                                                                "tot_time_tab(c1,c2) as (                                                                                                                              " +
                                                                "values  (                                                                                                                                             " +
                                                                "(select  sum(client_idle_wait_time )  from table(mon_get_service_subclass(null,null,xxx)) ),                                                         " +
                                                                "(select  sum(total_rqst_time)         from table(mon_get_service_subclass(null,null,xxx)) )                                                        " +
                                                                ")                                                                                                                                                 " +
                                                                "),                                                                                                                                                  " +
                                                                "denom_tab(denom) as (                                                                                                                                 " +
                                                                "values (                                                                                                                                              " +
                                                                "select c1+c2 from tot_time_tab                                                                                                                    " +
                                                                ")                                                                                                                                                 " +
                                                                "),                                                                                                                                                  " +
                                                                "finalResult(mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent) as  (                                                       " +
                                                                "values                                                                                                                                                " +
                                                                "('Client idle wait time',  1, null, null, null,  (select sum(client_idle_wait_time) from table(mon_get_service_subclass(null,null,xxx))),              " +
                                                                "(select denom from denom_tab)),                                                                                                                   " +
                                                                "('Total request time',  1, null, null, null,  (select sum(total_rqst_time) from table(mon_get_service_subclass(null,null,xxx))),                       " +
                                                                "(select denom from denom_tab)),                                                                                                                   " +
                                                                "('Total wait time',  null, 1, null, null,  (select sum(total_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                   " +
                                                                "('Agent wait time',  null, null, 1, null,  (select sum(agent_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                   " +
                                                                "('Workload manager total queue time',  null, null, 1, null,  (select sum(wlm_queue_time_total) from table(mon_get_service_subclass(null,null,xxx))),        " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Time waited on locks',  null, null, 1, null,  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                           " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Lock wait time global',  null, null, null, 1,  (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))),                   " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Others',  null, null, null, 1,  (  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                        " +
                                                                "(select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))) ),                             " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Log buffer wait time',  null, null, 1, null,  (select sum(log_buffer_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Log disk wait time',  null, null, 1, null,  (select sum(log_disk_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                         " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('TCP/IP received wait time',  null, null, 1, null,  (select sum(tcpip_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('TCP/IP send wait time',  null, null, 1, null,  (select sum(tcpip_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                        " +
                                                                "('Interprocess communication received wait time',  null, null, 1, null,  (select sum(ipc_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),        " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Interprocess communication send wait time',  null, null, 1, null,  (select sum(ipc_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),            " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Audit subsystem wait time',  null, null, 1, null,  (select sum(audit_subsystem_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Audit file write wait time',  null, null, 1, null,  (select sum(audit_file_write_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Diagnostic log file write wait time',  null, null, 1, null,  (select sum(diaglog_write_wait_time ) from table(mon_get_service_subclass(null,null,xxx))),            " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total buffer pool physical read time', null, null, 1, null,  (select sum(pool_read_time) from table(mon_get_service_subclass(null,null,xxx))),                      " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total buffer pool physical write time', null, null, 1, null,  (select sum(pool_write_time) from table(mon_get_service_subclass(null,null,xxx))),                    " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Direct read time', null, null, 1, null,  (select sum(direct_read_time) from table(mon_get_service_subclass(null,null,xxx))),                                        " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Direct write time', null, null, 1, null,  (select sum(direct_write_time) from table(mon_get_service_subclass(null,null,xxx))),                                      " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Event monitor wait time', null, null, 1, null,  (select sum(evmon_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                                  " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total extended latch wait time', null, null, 1, null,  (select sum(total_extended_latch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),            " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Time waited for prefetch', null, null, 1, null,  (select sum(prefetch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                              " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Communication exit wait time', null, null, 1, null,  (select sum(comm_exit_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                         " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Time spent waiting to send data', null, null, 1, null,  (select sum(ida_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                       " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Time spent waiting to receive data', null, null, 1, null,  (select sum(ida_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('cluster caching facility wait time', null, null, 1, null,  (select sum(cf_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Reclaim wait time', null, null, 1, null,  (select sum(reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                                      " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Space map page reclaim wait time', null, null, 1, null,  (select sum(spacemappage_reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total compile processing time', null, 1, null, null,  (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),                    " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                  " +
                                                                "('Total synchronous RUNSTATS processing time', null, null, 1, null, (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))),               " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total statistics fabrication processing time', null, null, 1, null, (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))),         " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                                                                                                                                                                                                               " +
                                                                "('Others', null, null, 1, null,  ( (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                                      " +
                                                                "(select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                                " +
                                                                "(select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                          " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total implicit compile processing time', null, 1, null, null, (select sum(total_implicit_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),                " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total routine user code processing time', null, 1, null, null, (select sum(total_routine_user_code_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),             " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total section processing time', null, 1, null, null, (select sum(total_section_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                 " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total section sort processing time', null, null, 1, null, (select sum(total_section_sort_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                       " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Others', null, null, 1, null,  ( (select sum(total_section_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                                      " +
                                                                "(select sum(total_section_sort_proc_time) FRom table(mon_get_service_subclass(null,null,xxx))) ),                                               " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total commits processing time', null, 1, null, null, (select sum(total_commit_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                  " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total rollback processing time', null, 1, null, null, (select sum(total_rollback_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                               " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total runtime statistics processing time', null, 1, null, null, (select sum(total_runstats_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                     " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total reorganization processing time', null, 1, null, null, (select sum(total_reorg_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                            " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total load processing time', null, 1, null, null, (select sum(total_load_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                       " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                               " +
                                                                "('Total connection or switch user processing time', null, 1, null, null, (select sum(total_connect_request_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),        " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                                        " +
                                                                "('Total connection authentication processing time', null, null, 1, null, (select sum(total_connect_authentication_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),         " +
                                                                "(select c2 from tot_time_tab)),                                                                                                                                                        " +
                                                                "('Others', null, null, 1, null,  ( (select sum(total_connect_request_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                                                                       " +
                                                                "(select sum(total_connect_authentication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                              " +
                                                                "(select c2 from tot_time_tab))                                                                                                                                                     " +
                                                                ")  select integer(row_number() over()) as id, mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent from finalResult";

}
