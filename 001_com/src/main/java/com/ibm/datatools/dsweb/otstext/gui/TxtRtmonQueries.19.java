package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Column layouts, column roles and SQL for the text tablespace and table views, each grid having a
 * live name and an od name.
 */
public class TxtRtmonQueries {

    //*******************************************************************************
    // Basic Tablespace Grid
    //*******************************************************************************
    private static final ColRole DELTA = ColRole.DELTA;
    /**
     * Short aliases keep the role arrays below readable; they are the same constants as in
     * ColRole.
     */
    private static final ColRole RAW = ColRole.RAW;
    /**
     * ROW_ID is used only in tableGridColRole, as its first entry.
     */
    private static final ColRole ROW_ID = ColRole.ROW_ID;
    /**
     * Short aliases for the grid priorities. Some rows spell out GridColDesc.GridColPriority
     * instead, and both forms give the same value.
     */
    private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
    /**
     * MD is the priority of most columns; HI is given only to the tablespace name.
     */
    private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
    /**
     * LO marks the optional columns, such as the XDA, FSC and Minimum Recovery_Time entries.
     */
    private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;
    /**
     * Each entry gives the header lines for tableSpaceGrid, then the header lines for
     * odTableSpaceGrid, then a number, the source column name and a priority. The live grid labels
     * counters PER_SEC_LABEL with "/s" headers, while the od grid shows the same column as LONG
     * without "/s". In most rows the number equals the length of the longest live header word, for
     * example 11 for "PrefPages/s". The "column N" notes give array positions, so inserting an
     * entry moves every later one.
     */
    public static final GridColDesc[] tableSpaceGridGCD = new GridColDesc[] {
        // column 0
        new GridColDesc("Tablespace",        "Name",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tablespace", "Name", "odTableSpaceGrid", GridColFmt.LJ_TEXT,      10, "TBSP_NAME", GridColDesc.GridColPriority.HI),
        // column 1,2
        new GridColDesc("Logical",           "Reads/s",    "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Logical", "Reads", "odTableSpaceGrid",   GridColFmt.LONG, 7, "POOL_L_READS", MD),
        new GridColDesc("Physical",          "Reads/s",    "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Physical", "Reads", "odTableSpaceGrid",   GridColFmt.LONG, 8, "POOL_P_READS", MD),
        new GridColDesc("Hit",               "Ratio%",     "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Hit", "Ratio%", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ, 6, "HIT_RATIO",MD),
        new GridColDesc("Async",             "Reads%",     "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Async",  "Reads%", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ,             6, "ASYNC_READ_RATIO", MD),
        new GridColDesc("Pages",             "Aread",      "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Pages", "Aread", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ,              5, "AVG_PAGES_AREAD", MD),
        // column 6, 7
        new GridColDesc("",                  "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "WRITES", MD),
        new GridColDesc("Async",             "Reads/s",    "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Async", "Reads", "odTableSpaceGrid",   GridColFmt.LONG, 7, "ASYNC_READS", MD),
        new GridColDesc("Async",             "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Async", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "ASYNC_WRITES", MD),
        new GridColDesc("Direct",            "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Direct", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "DIRECT_WRITES", MD),
        // columns 10, 11
        new GridColDesc("Data",              "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Data", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "POOL_DATA_WRITES", MD),
        new GridColDesc("Index",             "Writes/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Index", "Writes", "odTableSpaceGrid",   GridColFmt.LONG, 8, "POOL_INDEX_WRITES", MD),
        // column 12
        new GridColDesc("Avg_Reads",         "Dir_Reqs",   "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Avg_Reads", "Dir_Reqs", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ,9, "AVG_READ_REQUEST", MD),
        // column 13
        new GridColDesc("Avg",               "RdTime(ms)", "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Avg", "RdTime(ms)", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ, 10, "AVG_READ_TIME", MD),
        // column 14
        new GridColDesc("Avg",               "WrTime(ms)", "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Avg", "WrTime(ms)", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ, 10, "AVG_WRITE_TIME", MD),
        // column 15
        new GridColDesc("Tbsp",              "Type",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tbsp", "Type",       "odTableSpaceGrid",   GridColFmt.LJ_TEXT,        4, "TBSP_CONTENT_TYPE", MD),
        // column 16
        new GridColDesc("# of",              "DBP",        "tableSpaceGrid", GridColFmt.INT, "# of", "DBP", "odTableSpaceGrid",   GridColFmt.INT,       4, "NUM_DBP", MD),
        // column 17
        new GridColDesc("Avg",               "PrefSize",   "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Avg", "PrefSize", "odTableSpaceGrid",   GridColFmt.CUSTOM_RJ,       8, "AVG_PREFSIZE", MD),
        // column 18
        new GridColDesc("I/O",               "Skew",       "tableSpaceGrid", GridColFmt.DOUBLE, "I/O", "Skew", "odTableSpaceGrid",   GridColFmt.DOUBLE,       4, "IO_SKEW", MD),
        // column 19
        new GridColDesc("Tbspace",           "Status",     "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tbspace", "Status", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       7, "TBSP_STATE", MD),
        // column 20
        new GridColDesc("Tbspace",           "Type",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tbspace", "Type", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       7, "TBSP_TYPE", MD),
        // column 21
        new GridColDesc("FSC",               "On",         "tableSpaceGrid", GridColFmt.LJ_TEXT, "FSC", "On", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       3, "FS_CACHING", GridColDesc.GridColPriority.LO),
        // column 22
        new GridColDesc("File",              "Closed/s",   "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "File", "Closed",   "odTableSpaceGrid",   GridColFmt.LONG,       8, "FILES_CLOSED", GridColDesc.GridColPriority.LO),
        new GridColDesc("Victim",            "Buffers/s",  "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Victim", "Buffers",   "odTableSpaceGrid",   GridColFmt.LONG,       8, "POOL_NO_VICTIM_BUFFER", MD),
        // column 24
        new GridColDesc("Unread",            "PrefPages/s", "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Unread", "PrefPages",   "odTableSpaceGrid",   GridColFmt.LONG,       11, "UNREAD_PREFETCH_PAGES", MD),
        // column 25
        new GridColDesc("XDA",            "l_reads/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "XDA", "l_reads",           "odTableSpaceGrid",   GridColFmt.LONG,       9, "XDA_L_READS", LO),
        // column 26
        new GridColDesc("XDA",            "p_reads/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "XDA", "p_reads",           "odTableSpaceGrid",   GridColFmt.LONG,       9, "XDA_P_READS", LO),
        // column 27
        new GridColDesc("XDA",            "l_writes/s",     "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "XDA", "l_writes",          "odTableSpaceGrid",   GridColFmt.LONG,       10, "XDA_WRITES", MD),
        // column 28
        new GridColDesc("Prefetch",          "Size",           "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Prefetch", "Size",    "odTableSpaceGrid",    GridColFmt.CUSTOM_RJ,    8, "PREFETCH_SIZE_BYTES", LO),
        // column 29
        new GridColDesc("",                  "IO/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "", "IO", "odTableSpaceGrid",   GridColFmt.LONG,       4, "IO", MD),
    };

    //*******************************************************************************
    // Tablespace Utilization Grid
    //*******************************************************************************
    public static final GridColDesc[] tableSpaceUtilGridGCD = new GridColDesc[] {
        new GridColDesc("Tablespace",        "Name",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tablespace", "Name", "odTableSpaceGrid", GridColFmt.LJ_TEXT,      10, "TBSP_NAME", GridColDesc.GridColPriority.HI),
        new GridColDesc("Logical",           "Reads/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Logical", "Reads", "odTableSpaceGrid",   GridColFmt.LONG,       7, "POOL_L_READS", MD),
        // column 2
        new GridColDesc("Physical",          "Reads/s",       "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "Physical", "Reads", "odTableSpaceGrid",   GridColFmt.LONG,       8, "POOL_P_READS", MD),
        // column 3
        new GridColDesc("",                  "Writes/s",      "tableSpaceGrid", GridColFmt.PER_SEC_LABEL, "", "Writes", "odTableSpaceGrid",   GridColFmt.LONG,       8, "WRITES", MD),
        // column 4
        new GridColDesc("Tbsp",              "Type",       "tableSpaceGrid", GridColFmt.LJ_TEXT, "Tbsp", "Type",       "odTableSpaceGrid",   GridColFmt.LJ_TEXT,        4, "TBSP_CONTENT_TYPE", MD),
        // column 5
        new GridColDesc("# of",              "DBP",        "tableSpaceGrid", GridColFmt.INT, "# of", "DBP", "odTableSpaceGrid",   GridColFmt.INT,       4, "NUM_DBP", MD),
        // column 6
        new GridColDesc("Space",             "Used",    "tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Space", "Used", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL,       5, "USED_SPACE_BYTES", MD),
        // column 7
        new GridColDesc("Total",             "Size",     "tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Total", "Size", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL,       5, "TOTAL_SPACE_BYTES", MD),
        // column 8
        new GridColDesc("# of",              "Extents",    "tableSpaceGrid", GridColFmt.DOUBLE, "# of", "Extents", "odTableSpaceGrid",   GridColFmt.DOUBLE,        10, "NUM_EXTENT", LO),
        // column 9
        new GridColDesc("High",              "WaterMark","tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "High", "WaterMark", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL, 9, "TOP_SPACE_BYTES", MD),
        // column 10
        new GridColDesc("Max High",          "WaterMark","tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Max High", "WaterMark", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL, 9, "MAX_TOP_SPACE_BYTES", MD),
        // column 11
        new GridColDesc("%",                 "Full",     "tableSpaceGrid", GridColFmt.PERCENT,"%", "Full", "odTableSpaceGrid",   GridColFmt.PERCENT,       6, "PERCENT_FULL", MD),
        // column 12
        new GridColDesc("Data",              "Skew",       "tableSpaceGrid", GridColFmt.DOUBLE, "Data", "Skew", "odTableSpaceGrid",   GridColFmt.DOUBLE,       4, "DATA_SKEW", MD),
        // column 13
        new GridColDesc("Auto",              "Stor",    "tableSpaceGrid", GridColFmt.LJ_TEXT, "Auto", "Stor", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       4, "TBSP_USING_AUTO_STORAGE", MD),
        // column 14
        new GridColDesc("Auto",              "Size",     "tableSpaceGrid", GridColFmt.LJ_TEXT, "Auto", "Size", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       4, "TBSP_AUTO_RESIZE_ENABLED", MD),
        // column 15
        new GridColDesc("Failed",            "Resize",     "tableSpaceGrid", GridColFmt.LJ_TEXT, "Failed", "Resize", "odTableSpaceGrid",   GridColFmt.LJ_TEXT,       6, "TBSP_LAST_RESIZE_FAILED", MD),
        // column 16
        new GridColDesc("Last",              "Resize",     "tableSpaceGrid", GridColFmt.TS2DATETIME, "Last", "Resize", "odTableSpaceGrid",   GridColFmt.TS2DATETIME, 6, "TBSP_LAST_RESIZE_TIME", MD),
        // column 17
        new GridColDesc("Page",              "Size",     "tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Page", "Size", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL,       4, "TBSP_PAGE_SIZE_BYTES", MD),
        // column 18
        new GridColDesc("Extent",            "Size",     "tableSpaceGrid", GridColFmt.PROMOTE_BYTES_LABEL, "Extent", "Size", "odTableSpaceGrid",   GridColFmt.PROMOTE_BYTES_LABEL,       6, "EXTENT_SIZE_BYTES", MD),
        // column 19
        new GridColDesc("Prefetch",              "Size",       "tableSpaceGrid", GridColFmt.CUSTOM_RJ, "Prefetch", "Size", "odTableSpaceGrid",  GridColFmt.CUSTOM_RJ,   8, "PREFETCH_SIZE_BYTES", LO),
        // column 20
        new GridColDesc("Minimum",           "Recovery_Time", "tableSpaceGrid", GridColFmt.TS2DATETIME, "Minimum", "Recovery_Time", "odTableSpaceGrid",   GridColFmt.TS2DATETIME, 13, "MIN_RECOVERY_TIME", LO),

    };

    //*******************************************************************************
    //
    // Table Gauge
    //
    //*******************************************************************************
    public static final String TABLE_GAUGE = "tableGauge";
    /**
     * The live and od variants of the table gauge are told apart by these two names.
     */
    public static final String OD_TABLE_GAUGE = "odTableGauge";
    /**
     * One role per column of tableGaugeSql, in select order. The row counters (rows_read,
     * rows_written, rows_total) are DELTA, the two sizes are RAW. Adding, removing or moving a
     * select column needs the same change here.
     */
    public static final ColRole[] tableGaugeColRole = new ColRole[] {DELTA, DELTA, RAW, RAW, DELTA };
    /**
     * The odTableGauge variant takes all five gauge columns as RAW, so it shows them as read
     * rather than as deltas.
     */
    public static final ColRole[] odTableGaugeColRole = new ColRole[] {RAW, RAW, RAW, RAW, RAW };

    /**
     * The tbsp block adds data and index logical pages per member and tablespace, times that
     * tablespace's page size, leaving out SYSTEMP; tmpsp takes only SYSTEMP. Both sizes are
     * divided by 1024, so 2000 pages of 4096 bytes give 8192000 / 1024 = 8000. The five selected
     * columns, in order, are rows_read, rows_written, tmpsp_size, tbsp_size and rows_total, and
     * rows_total is rows_read plus rows_written.
     */
    public static final String tableGaugeSql = " with " +
            "tbsp as (select ((sum(tb.data_object_l_pages) + sum(tb.index_object_l_pages)) * tbs.TBSP_PAGE_SIZE) as tb_size " +
            "from table (mon_get_table(null, null, xxx)) tb , table(mon_get_tablespace(null, xxx)) tbs " +
            "where tb.tbsp_id = tbs.tbsp_id and tb.member = tbs.member " +
                    "and (tbs.TBSP_CONTENT_TYPE != 'SYSTEMP' and tbs.TBSP_CONTENT_TYPE != 'SYSTEMP') " +
            "group by tb.member, tbs.tbsp_name, tbs.TBSP_PAGE_SIZE) ,    " +
            "tmpsp as (select tbs.tbsp_name, ((sum(tb.data_object_l_pages) + sum(tb.index_object_l_pages)) * tbs.TBSP_PAGE_SIZE) as tmptb_size " +
            "from table (mon_get_table(null, null, xxx)) tb , table(mon_get_tablespace(null, xxx)) tbs " +
            "where tb.tbsp_id = tbs.tbsp_id and tb.member = tbs.member " +
                "and (tbs.TBSP_CONTENT_TYPE = 'SYSTEMP' and tbs.TBSP_CONTENT_TYPE = 'SYSTEMP')    " +
            "group by tb.member, tbs.tbsp_name, tbs.TBSP_PAGE_SIZE) " +
            "select " +
            "sum(rows_read) as rows_read ," +
            "(sum(rows_inserted) +  sum(rows_updated) + sum(rows_deleted)) as rows_written ," +
            "(select (sum(tmptb_size) / 1024) from tmpsp) as tmpsp_size ," +
            "(select (sum(tb_size) / 1024) from tbsp) as tbsp_size ," +
            "(sum(rows_read) + sum(rows_inserted) +  sum(rows_updated) + sum(rows_deleted)) as rows_total " +
            "from table(mon_get_table(null,null,xxx))" ;

    //*******************************************************************************
    //
    // Table Grid
    //
    //*******************************************************************************
    public static final String TABLE_GRID = "tableGrid";
    /**
     * The live and od variants of the table grid are told apart by these two names.
     */
    public static final String OD_TABLE_GRID = "odTableGrid";
    /**
     * One role per column of the table grid, in order; the trailing numbers are running counts, so
     * this array covers 25 columns. The first column is ROW_ID, and there are DELTA entries in
     * positions 2 to 6 and at 10. Inserting a column anywhere shifts every later role.
     */
    public static final ColRole[] tableGridColRole = new ColRole[] {ROW_ID, DELTA, DELTA, DELTA, DELTA,
                                                                      DELTA, RAW, RAW, RAW, DELTA, // 10
                                                                      RAW, RAW, RAW, RAW, RAW, // 15
                                                                      RAW, RAW, RAW, RAW, RAW, // 20
                                                                      RAW, RAW, RAW, RAW, RAW}; // 25
}
