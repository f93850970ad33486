package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Column descriptors, column roles and SQL text for the table and HADR grids. Each descriptor's
 * pick string is an upper-case alias from the matching query, so renaming a query alias means
 * renaming the pick too. In tableGridGCD the first data source shows per-second rates and the
 * second shows raw LONG counts of the same field. odTableGridColRole has 25 entries, one per
 * select column of tableGridSql in order, with the schema.table name first as ROW_ID; keep both in
 * step when adding a column.
 */
public class TxtRtmonQueries {
    /**
     * Short aliases keep each role array on one or two lines.
     */
    private static final ColRole RAW = ColRole.RAW;
    private static final ColRole ROW_ID = ColRole.ROW_ID;

    /**
     * Short aliases keep the priority column of the descriptor tables narrow.
     */
    private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
    private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
    private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;

    // SWB Grid and OD Grid Column Display Descriptors

    //
    // tableGridGCD
    //

    public static final GridColDesc[] tableGridGCD = {
// @formatter:off
/*  Az headerA1   headerA2     dataSrcA                    fmtA                            headerB1   headerB2     dataSrcB                    fmtB                             blen     pick                            priority   */
        new GridColDesc("Table",   "Name",     "tableGrid",   GridColFmt.LJ_TEXT,         "Table",   "Name",      "odTableGrid",   GridColFmt.LJ_TEXT,       36,      "TABNAME",                      HI),
        new GridColDesc("Table",   "Type",     "tableGrid",   GridColFmt.LJ_TEXT,         "Table",   "Type",      "odTableGrid",   GridColFmt.LJ_TEXT,        8,      "TAB_TYPE",                     LO),
        new GridColDesc("Table",   "Scans/s",  "tableGrid",   GridColFmt.PER_SEC_LABEL,   "Table",   "Scans",     "odTableGrid",   GridColFmt.LONG,          10,      "TABLE_SCANS",                  MD),
        new GridColDesc("Rows",    "Read/s",   "tableGrid",   GridColFmt.PER_SEC_LABEL,   "Rows",    "Read",      "odTableGrid",   GridColFmt.LONG,          10,      "ROWS_READ",                    MD),
        new GridColDesc("Rows",    "Inserted/s", "tableGrid", GridColFmt.PER_SEC_LABEL,   "Rows",    "Inserted",  "odTableGrid",   GridColFmt.LONG,          10,      "ROWS_INSERTED",                MD),
        new GridColDesc("Rows",    "Updated/s","tableGrid",   GridColFmt.PER_SEC_LABEL,   "Rows",    "Updated",   "odTableGrid",   GridColFmt.LONG,          10,      "ROWS_UPDATED",                 MD),
        new GridColDesc("Rows",    "Deleted/s","tableGrid",   GridColFmt.PER_SEC_LABEL,   "Rows",    "Deleted",   "odTableGrid",   GridColFmt.LONG,          10,      "ROWS_DELETED",                 MD),
        new GridColDesc("Page",    "Reorgs",   "tableGrid",   GridColFmt.LONG,            "Page",    "Reorgs",    "odTableGrid",   GridColFmt.LONG,           8,      "PAGE_REORGS",                  MD),
        new GridColDesc("Rows",    "Overflows/s", "tableGrid", GridColFmt.PER_SEC_LABEL,  "Rows",    "Overflows", "odTableGrid",   GridColFmt.LONG,          11,      "OVERFLOW_ACCESSES",            MD),
        new GridColDesc("Appl",    "Handle",   "tableGrid",   GridColFmt.LJ_TEXT,         "Appl",    "Handle",    "odTableGrid",   GridColFmt.LJ_TEXT,      10,      "APPLICATION_HANDLE",           MD),
        new GridColDesc("DB",      "User",     "tableGrid",   GridColFmt.LJ_TEXT,         "DB",      "User",      "odTableGrid",   GridColFmt.LJ_TEXT,      10,      "DBUSER",                       LO),
        new GridColDesc("# of",    "member",   "tableGrid",   GridColFmt.INT,             "# of",    "member",     "odTableGrid",   GridColFmt.INT,          6,      "NUM_MEMBERS",                  LO),
        new GridColDesc("Rows read", "Skew",    "tableGrid",   GridColFmt.DOUBLE,         "Rows read", "Skew",    "odTableGrid",   GridColFmt.DOUBLE,      10,      "ROWS_READ_SKEW",               HI),
    // @formatter:on
    };

    public static final GridColDesc[] tableUtilGridGCD = {
// @formatter:off
/*  Az headerA1   headerA2             dataSrcA                    fmtA                    headerB1   headerB2             dataSrcB                    fmtB                      blen     pick                            priority   */
        new GridColDesc("Table",     "Name",             "tableGrid",   GridColFmt.LJ_TEXT,      "Table",       "Name",             "odTableGrid",   GridColFmt.LJ_TEXT,     36,      "TABNAME",                      HI),
        new GridColDesc("Table",   "Scans/s",           "tableGrid",   GridColFmt.PER_SEC_LABEL,      "Table",       "Scans",           "odTableGrid",   GridColFmt.LONG,     10,      "TABLE_SCANS",                      MD),
        new GridColDesc("Table",   "Type",             "tableGrid",   GridColFmt.LJ_TEXT,      "Table",       "Type",             "odTableGrid",   GridColFmt.LJ_TEXT,     8,      "TAB_TYPE",                     LO),
        new GridColDesc("Tablespace","Name",           "tableGrid",   GridColFmt.LJ_TEXT,      "Tablespace",  "Name",           "odTableGrid",   GridColFmt.LJ_TEXT,      18,     "TBSP_NAME",                MD),
        new GridColDesc("# of",    "member",           "tableGrid",   GridColFmt.INT,          "# of",        "member",           "odTableGrid",   GridColFmt.INT,          6,      "NUM_MEMBERS",              LO),
        new GridColDesc("Table",   "Size",                   "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "Table",       "Size",          "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "TABLE_SIZE",                    MD),
        new GridColDesc("Table Size",   "Skew",           "tableGrid",   GridColFmt.DOUBLE,      "Table Size",    "Skew",                "odTableGrid",   GridColFmt.DOUBLE,   10,      "TABLE_SIZE_SKEW",               HI),
        new GridColDesc("Data",   "Size",            "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "Data",        "Size",             "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "DATA_SIZE",                    MD),
        new GridColDesc("LOB+Long","Size",             "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "LOB+Long",    "Size",               "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "LOB_PLUS_LONG_SIZE",                  MD),
        new GridColDesc("Index",   "Size",             "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "Index",   "Size",               "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "INDEX_SIZE",                 MD),
        new GridColDesc("XDA",   "Size",             "tableGrid",   GridColFmt.PROMOTE_BYTES_LABEL, "XDA",   "Size",               "odTableGrid",   GridColFmt.PROMOTE_BYTES_LABEL,   9,    "XDA_SIZE",                 MD),
        new GridColDesc("Page reclaims","(exclusive)", "tableGrid",   GridColFmt.LONG,"Page reclaims", "(exclusive)",        "odTableGrid",   GridColFmt.LONG,13,    "PAGE_RECLAIMS_X",                LO),
        new GridColDesc("Page reclaims","(shared)",    "tableGrid",   GridColFmt.LONG,"Page reclaims", "(shared)",           "odTableGrid",   GridColFmt.LONG,13,    "PAGE_RECLAIMS_S",                LO) };
    // @formatter:on

    /**
     * OD Column Roles for the TableGrid
     */
    public static final ColRole[] odTableGridColRole = { ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
            RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW };

    /**
     * SQL for the TableGrid the SWB
     */
    public static final String tableGridSql = "with by_member as ( " + "\tselect t.tabschema as tabschema " + "\t\t, t.tabname as tabname "
            + "\t\t, t.member " + "\t\t, t.tab_type " + "\t\t, ts.tbsp_name as tbsp_name " + "\t\t, sum(t.table_scans) as table_scans "
            + "\t\t, sum(t.rows_read) as rows_read " + "\t\t, sum(t.rows_inserted) as rows_inserted " + "\t\t, sum(t.rows_updated) as rows_updated "
            + "\t\t, sum(t.rows_deleted) as rows_deleted "
            + "\t\t, sum(coalesce(t.data_object_l_pages,0)) as data_object_l_pages "
            + "\t\t, sum(coalesce(t.index_object_l_pages,0)) as index_object_l_pages " + "\t\t, sum(t.page_reorgs) as page_reorgs "
            + "\t\t, sum(t.overflow_accesses) as overflow_accesses "
            + "\t\t, sum(coalesce(t.data_object_l_pages,0) * ts.tbsp_page_size) as data_size "
            + "\t\t, sum(coalesce(t.index_object_l_pages,0) * tsi.tbsp_page_size) as index_size "
            + "\t\t, sum(coalesce(t.lob_object_l_pages,0) * ts.tbsp_page_size) as lob_size "
            + "\t\t, sum(coalesce(t.long_object_l_pages,0) * tsl.tbsp_page_size) as long_size "
            + "\t\t, sum(coalesce(t.xda_object_l_pages,0) * ts.tbsp_page_size) as xda_size "
            + "\t\t, sum(coalesce(pai.page_reclaims_x,0)) as page_reclaims_x "
            + "\t\t, sum(coalesce(pai.page_reclaims_s,0)) as page_reclaims_s " + "\tfrom table(mon_get_table(null,null,xxx)) t "
            + "\t\tjoin table(mon_get_tablespace(null,xxx)) ts " + "\t\t\ton t.tbsp_id = ts.tbsp_id and t.member  = ts.member "
            + "\t\tjoin table(mon_get_tablespace(null,xxx)) tsi " + "\t\t\ton t.index_tbsp_id = tsi.tbsp_id and t.member  = tsi.member "
            + "\t\tjoin table(mon_get_tablespace(null,xxx)) tsl " + "\t\t\ton t.long_tbsp_id = tsl.tbsp_id and t.member  = tsl.member "
            + "\t\tleft join table(mon_get_page_access_info(null, null, xxx)) pai "
            + "\t\t\ton t.tabschema = pai.tabschema and t.tabname = pai.tabname and t.member = pai.member " + "\tgroup by t.tabschema, t.tabname, t.member, t.tab_type, ts.tbsp_name "
            + "\t) "
            + "select concat(trim(tabschema), concat( '.', tabname)) as tabname "
            + "\t, sum(table_scans) as table_scans "
            + "\t, sum(rows_read) as rows_read " + "\t, sum(rows_inserted) as rows_inserted " + "\t, sum(rows_updated) as rows_updated "
            + "\t, sum(rows_deleted) as rows_deleted "
            + "\t, sum(data_object_l_pages) as data_object_l_pages " + "\t, sum(index_object_l_pages) as index_object_l_pages "
            + "\t, sum(page_reorgs) as page_reorgs " + "\t, sum(overflow_accesses) as overflow_accesses " + "\t, tab_type "
            + "\t, tbsp_name "
            + "\t, sum(data_size + index_size) as table_size "
            // for temp tables, the application handle and the DB user are parsed out of the schema name
            + "\t, case when tab_type = 'TEMP_TABLE' and instr(tabschema, '.') > 3 "
            + "\t\tthen substr(tabschema, 2, instr(tabschema, '.') - 3) "
            + "\t\telse '-' end as APPLICATION_HANDLE " + "\t, case when tab_type = 'TEMP_TABLE' and instr(tabschema, '.') > 3 "
            + "\t\tthen substr(tabschema, instr(tabschema, '.') + 3, LENGTH(tabschema) - instr(tabschema, '.') - 2) "
            + "\t\telse '-' end as DBUSER " + "\t, count(distinct member) as num_members "
            + "\t, case when sum(data_object_l_pages) < 1 then null " + "\t\telse 1 - (avg(data_object_l_pages) * 1.0) / max(data_object_l_pages) "
            + "\t\tend as data_skew " + "\t, case when sum(rows_read) < 1 then null " + "\t\telse 1 - (avg(rows_read) * 1.0) / max(rows_read) "
            + "\t\tend as rows_read_skew " + "\t, case when sum(data_size + index_size) < 1 then null "
            + "\t\telse 1 - (avg(data_size + index_size) * 1.0) / max(data_size + index_size) " + "\t\tend as table_size_skew "
            + "\t, sum(data_size) as data_size " + "\t, sum(lob_size + long_size) as lob_plus_long_size "
            + "\t, sum(index_size) as index_size " + "\t, sum(xda_size) as xda_size " + "\t, sum(page_reclaims_x) as page_reclaims_x "
            + "\t, sum(page_reclaims_s) as page_reclaims_s " + "from by_member " + "group by tabschema, tabname, tab_type, tbsp_name ";

    //
    // odHadrSystemSummary
    //

    public static final String OD_HADR_SYSTEM_SUMMARY = "odHadrSystemSummary";

    /**
     * One role for each of the six select columns shared by both system summary queries. The cross
     * join on 1=1 keeps the single log row when no rollforward is running, with the utility
     * columns shown as 'N/A'. Each running rollforward adds one more row. avg_log_write_ms is
     * log_write_time/log_writes, for example 500 over 200 writes gives 2.5; it is null when there
     * are no writes. The _OLD query always returns a null object_type, while _10_5 reads it from
     * mon_get_utility. Progress text is cut to 30 characters.
     */
    public static final ColRole[] odHadrSystemSummaryColRole = { RAW, RAW, RAW, RAW, RAW, RAW };

    // log write totals, with the progress of a running rollforward, if any
    public static final String odHadrSystemSummarySql_OLD = "with log_tab as"
            + "\t(select\t\t sum(log_writes) as log_writes" + "\t\t,sum(num_log_write_io) as num_log_write_io"
            + "\t\t,sum(num_log_data_found_in_buffer) as num_log_data_found_in_buffer      "
            + ",case when sum(log_writes) <= 0          then null         else cast(sum(log_write_time)*1.0/sum(log_writes) as double)       end as avg_log_write_ms"
            + "\tfrom table(mon_get_transaction_log(xxx)))"
            + ",util_tab as"
            + "\t(select\t\tprogress_description\t" + " from table(snap_get_util(-1)) as util" + "\t\t ,table(snap_get_util_progress(-1)) as upro"
            + "\t where utility_type='ROLLFORWARD_RECOVERY' and" + "\t       util.utility_id=upro.utility_id) "
            + "select\t log_writes"
            + "\t,num_log_write_io"
            + "\t,num_log_data_found_in_buffer\t,avg_log_write_ms" + "\t,null as object_type"
            + "\t,case when progress_description is null then 'N/A'" + "\t      else substr(progress_description, 1, 30) end\t\t\tas progress_description "
            + "from log_tab" + "\t\tleft outer join util_tab on 1=1";

    // same summary, with the utility object type taken from mon_get_utility
    public static final String odHadrSystemSummarySql_10_5 = "with log_tab as"

            + "\t(select\t\t sum(log_writes) as log_writes" + "\t\t,sum(num_log_write_io) as num_log_write_io"
            + "\t\t,sum(num_log_data_found_in_buffer) as num_log_data_found_in_buffer      "
            + ",case when sum(log_writes) <= 0          then null         else cast(sum(log_write_time)*1.0/sum(log_writes) as double)       end as avg_log_write_ms"
            + "\tfrom table(mon_get_transaction_log(xxx)))"
            + ",util_tab as"

            + "\t(select\t\t object_type\t\t,progress_description\t" + " from table(mon_get_utility(-1)) as util" + "\t\t ,table(snap_get_util_progress(-1)) as upro"
            + "\t where utility_type='ROLLFORWARD_RECOVERY' and" + "\t       util.utility_id=upro.utility_id) " + "select\t log_writes" + "\t,num_log_write_io"
            + "\t,num_log_data_found_in_buffer\t,avg_log_write_ms" + "\t,case when object_type is null then 'N/A'" + "        else object_type end\t\t\tas object_type"
            + "\t,case when progress_description is null then 'N/A'" + "\t      else substr(progress_description, 1, 30) end\t\t\tas progress_description "
            + "from log_tab" + "\t\tleft outer join util_tab on 1=1";

    //
    // OD_HADR_ROLE_SUMMARY
    //
    public static final String OD_HADR_ROLE_SUMMARY = "odHadrRoleSummary";

    /**
     * Thirty-two roles, one per select column of odHadrRoleSummarySql_OLD in order; the trailing
     * null HADR_FLAGS and STANDBY_ERROR_TIME columns count toward the total.
     */
    public static final ColRole[] odHadrRoleSummaryColRole = { RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
            RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW };

    /**
     * Unmatched role values become an empty string, and unmatched status, state and sync mode
     * values become 'Unknown'. Heartbeat is how far time_since_last_recv exceeds
     * heartbeat_interval, floored at 0: 45 - 30 gives 15, and 20 - 30 gives 0. hadr_timeout is
     * divided by 1000.0, so 120000 becomes 120.0 seconds. Log positions are shown in hex with
     * leading zeros stripped.
     */
    public static final String odHadrRoleSummarySql_OLD = " select\t case when hadr_role = 'PRIMARY' then 'Primary'"
            + "        when hadr_role = 'STANDBY' then 'Standby'" + "\t\t  else '' end" + "\t\t\tas hadr_role"
            + "\t,case when hadr_connect_status = 'CONNECTED' then 'Connected'" + "\t      when hadr_connect_status = 'CONGESTED' then 'Congested'"
            + "        when hadr_connect_status = 'DISCONNECTED' then 'Disconnected'" + "\t\t  else 'Unknown' end" + "\t\t\tas hadr_status"
            + "\t,hadr_connect_status_time" + "\t,case when hadr_state = 'DISCONNECTED' then 'Disconnected'"
            + "\t\t  when hadr_state = 'LOCAL_CATCHUP' then 'Local catchup'"
            + "\t\t  when hadr_state = 'REMOTE_CATCHUP_PENDING' then 'Remote catchup pending'"
            + "\t\t  when hadr_state = 'REMOTE_CATCHUP' then 'Remote catchup'" + "\t\t  when hadr_state = 'PEER' then 'Peer'"
            + "\t\t  when hadr_state = 'DISCONNECTED_PEER' then 'Disconnected peer'" + "\t\t  else 'Unknown' end" + "\t\t\tas hadr_state"
            + "\t,case when hadr_syncmode = 'ASYNC' then 'Asynchronous'" + "\t\t  when hadr_syncmode = 'SYNC' then 'Synchronous'"
            + "        when hadr_syncmode = 'NEARSYNC' then 'Near synchronous'" + "\t\t  when hadr_syncmode = 'SUPERASYNC' then 'Super asynchronous'"
            + "\t\t  else 'Unknown' end" + "\t\t\tas hadr_syncmode" + "\t,hadr_log_gap" + "\t,case when time_since_last_recv-heartbeat_interval <= 0 then 0"
            + "\t      else time_since_last_recv-heartbeat_interval end" + "\t\t\tas heartbeat" + "\t,double(hadr_timeout/1000.0) as hadr_timeout_sec"
            + "\t,primary_member_host" + "\t,standby_member_host" + "\t,primary_instance" + "\t,standby_instance" + "\t,primary_log_file" + "\t,standby_log_file"
            + "\t,varchar(primary_log_page) as primary_log_page" + "\t,varchar(standby_log_page) as standby_log_page"
            + "\t,strip(hex(primary_log_pos),leading,'0') as primary_log_pos" + "\t,strip(hex(standby_log_pos),leading,'0') as standby_log_pos"
            + "  ,STANDBY_ID" + "  ,LOG_STREAM_ID" + "  ,PRIMARY_MEMBER" + "  ,STANDBY_MEMBER" + "  ,PEER_WINDOW" + "  ,STANDBY_REPLAY_LOG_FILE"
            + "  ,varchar(STANDBY_REPLAY_LOG_PAGE) as STANDBY_REPLAY_LOG_PAGE"
            + "  ,strip(hex(STANDBY_REPLAY_LOG_POS),leading,'0') as STANDBY_REPLAY_LOG_POS"
            + "  ,STANDBY_RECV_REPLAY_GAP" + "  ,PRIMARY_LOG_TIME" + "  ,STANDBY_LOG_TIME" + "  ,STANDBY_REPLAY_LOG_TIME" + "  ,null as HADR_FLAGS"
            + "  ,null as STANDBY_ERROR_TIME from table(mon_get_hadr(-1))";

}
