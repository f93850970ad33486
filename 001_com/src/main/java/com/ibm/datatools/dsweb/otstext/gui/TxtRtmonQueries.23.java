package com.ibm.datatools.dsweb.otstext.gui;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.CUSTOM_LJ;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.CUSTOM_RJ;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.LJ_TEXT;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.LONG;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.PER_SEC_LABEL;

import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.rtmon.engine.ColRole;

public class TxtRtmonQueries {
	
	//----------------------------------------------------------------
	// ColRole
	//   These ColRole values are used in declaring queries.
	private static final ColRole DELTA   = ColRole.DELTA;
	private static final ColRole RAW     = ColRole.RAW;
	private static final ColRole ROW_ID  = ColRole.ROW_ID;
	
	private static final GridColDesc.GridColPriority HI  = GridColDesc.GridColPriority.HI;
	private static final GridColDesc.GridColPriority MD  = GridColDesc.GridColPriority.MD;
	private static final GridColDesc.GridColPriority LO  = GridColDesc.GridColPriority.LO;

	// ================================================================
	
	//----------------------------------------------------------------
	// TileDescs for CF status on Data Sharing
	private static int n1 = 0;
	/**
	 * The GBP block starts at row 13, leaving rows 11 and 12 empty after the CF rows 0 to 10. n1
	 * and n2 must stay declared above the arrays, because static initializers run in textual
	 * order.
	 */
	private static int n2 = n1 + 13;
	
	/**
	 * Column 0 holds the labels and CF1 fields. Column 1 repeats the same rows for CF2 with blank
	 * " " labels. Rows 5 and 7, and GBP row 0, bind to "SPACE" and act as heading rows.
	 */
	public final static TileDesc[] cfStatusTD = {
		// for sysibm.mon_get_cf 
		new TileDesc (0, n1 + 0, "CF Status",               "", CUSTOM_LJ, "cfInfo", "CF1"),
		new TileDesc (0, n1 + 1, "Instance ID",             "", LJ_TEXT, "cfInfo", "ID1"),
		new TileDesc (0, n1 + 2, "Home host",               "", LJ_TEXT, "cfInfo", "HOME_HOST1"),
		new TileDesc (0, n1 + 3, "Current host",            "", LJ_TEXT, "cfInfo", "CURRENT_HOST1"),
		new TileDesc (0, n1 + 4, "State",                   "", LJ_TEXT, "cfInfo", "STATE1"),
		new TileDesc (0, n1 + 5, "Cross invalidation",      "", CUSTOM_LJ, "cfInfo", "SPACE"   /* blank */         ),
		new TileDesc (0, n1 + 6, "Requests / sec",          "", CUSTOM_LJ, "cfInfo", "XI_REQUESTS1_PER_SEC"),
		new TileDesc (0, n1 + 7, "Average cross invalidation", "", CUSTOM_LJ, "cfInfo", "SPACE" /* blank */         ),
		new TileDesc (0, n1 + 8, "Request time (us)",       "", CUSTOM_LJ, "cfInfo", "AVG_REQUEST_TIME1"),
		new TileDesc (0, n1 + 9, "CPU usage %",             "", CUSTOM_LJ, "cfInfo", "CPU_USAGE_TOTAL1"),
		new TileDesc (0, n1 + 10, "Memory total (KB)",       "", CUSTOM_LJ, "cfInfo", "MEMORY_TOTAL1"),
		new TileDesc (1, n1 + 0, " ",                    "", CUSTOM_LJ, "cfInfo", "CF2"),
		new TileDesc (1, n1 + 1, " ",                    "", LJ_TEXT, "cfInfo", "ID2"),
		new TileDesc (1, n1 + 2, " ",                    "", LJ_TEXT, "cfInfo", "HOME_HOST2"),
		new TileDesc (1, n1 + 3, " ",                    "", LJ_TEXT, "cfInfo", "CURRENT_HOST2"),
		new TileDesc (1, n1 + 4, " ",                    "", LJ_TEXT, "cfInfo", "STATE2"),
		new TileDesc (1, n1 + 5, " ",                    "", CUSTOM_LJ, "cfInfo", "SPACE"     /* blank */         ),
		new TileDesc (1, n1 + 6, " ",                    "", CUSTOM_LJ, "cfInfo", "XI_REQUESTS2_PER_SEC"),
		new TileDesc (1, n1 + 7, " ",                    "", CUSTOM_LJ, "cfInfo", "SPACE"     /* blank */         ),
		new TileDesc (1, n1 + 8, " ",                    "", CUSTOM_LJ, "cfInfo", "AVG_REQUEST_TIME2"),
		new TileDesc (1, n1 + 9, " ",                    "", CUSTOM_LJ, "cfInfo", "CPU_USAGE_TOTAL2"),
		new TileDesc (1, n1 + 10, " ",                    "", CUSTOM_LJ, "cfInfo", "MEMORY_TOTAL2"),	
		
		// for sysibm.mon_get_bufferpool 
		new TileDesc (0, n2 + 0, "GBP Performance",              "", CUSTOM_LJ, "globalBufferPool", "SPACE"           ),
		new TileDesc (0, n2 + 1, "GBP data hit ratio",           "", CUSTOM_LJ, "globalBufferPool", "GBP_HIT_RATIO"   ),
		new TileDesc (0, n2 + 2, "GBP full / 10k TX",            "", CUSTOM_LJ, "globalBufferPool", "GBP_FULL"        ),

	};
	public final static TileDisplayDesc cfStatusDispDesc = new TileDisplayDesc(cfStatusTD, true);

	// TileDescs for CF status, "od" variant
	public final static TileDesc[] odCfStatusTD = {
		// for sysibm.mon_get_cf 
		new TileDesc (0,n1 + 0, "CF Status",               "", CUSTOM_LJ, "odCfInfo", "CF1"),
		new TileDesc (0,n1 + 1, "Instance ID",             "", LJ_TEXT, "odCfInfo", "ID1"),
		new TileDesc (0,n1 + 2, "Home host",               "", LJ_TEXT, "odCfInfo", "HOME_HOST1"),
		new TileDesc (0,n1 + 3, "Current host",            "", LJ_TEXT, "odCfInfo", "CURRENT_HOST1"),
		new TileDesc (0,n1 + 4, "State",                   "", LJ_TEXT, "odCfInfo", "STATE1"),
		new TileDesc (0,n1 + 5, "Cross invalidation",      "", CUSTOM_LJ, "odCfInfo", "SPACE"           /* blank */                    ),
		new TileDesc (0,n1 + 6, "Total requests",          "", CUSTOM_LJ, "odCfInfo", "XI_REQUESTS1_PER_SEC"      ),
		new TileDesc (0,n1 + 7, "Average cross invalidation", "", CUSTOM_LJ, "odCfInfo", "SPACE"           /* blank */                    ),
		new TileDesc (0,n1 + 8, "Request time (us)",       "", CUSTOM_LJ, "odCfInfo", "AVG_REQUEST_TIME1"      ),
		new TileDesc (0,n1 + 9, "CPU usage %",             "", CUSTOM_LJ, "odCfInfo", "CPU_USAGE_TOTAL1"     ),
		new TileDesc (0,n1 + 10, "Memory total (KB)",       "", CUSTOM_LJ, "odCfInfo", "MEMORY_TOTAL1"      ),
		new TileDesc (1,n1 + 0, " ",                    "", CUSTOM_LJ, "odCfInfo", "CF2"),
		new TileDesc (1,n1 + 1, " ",                    "", LJ_TEXT, "odCfInfo", "ID2"),
		new TileDesc (1,n1 + 2, " ",                    "", LJ_TEXT, "odCfInfo", "HOME_HOST2"),
		new TileDesc (1,n1 + 3, " ",                    "", LJ_TEXT, "odCfInfo", "CURRENT_HOST2"),
		new TileDesc (1,n1 + 4, " ",                    "", LJ_TEXT, "odCfInfo", "STATE2"),
		new TileDesc (1,n1 + 5, " ",                    "", CUSTOM_LJ, "odCfInfo", "SPACE"           /* blank */                    ),
		new TileDesc (1,n1 + 6, " ",                    "", CUSTOM_LJ, "odCfInfo", "XI_REQUESTS2_PER_SEC"      ),
		new TileDesc (1,n1 + 7, " ",                    "", CUSTOM_LJ, "odCfInfo", "SPACE"           /* blank */                    ),
		new TileDesc (1,n1 + 8, " ",                    "", CUSTOM_LJ, "odCfInfo", "AVG_REQUEST_TIME2"      ),
		new TileDesc (1,n1 + 9, " ",                    "", CUSTOM_LJ, "odCfInfo", "CPU_USAGE_TOTAL2"     ),
		new TileDesc (1,n1 + 10, " ",                    "", CUSTOM_LJ, "odCfInfo", "MEMORY_TOTAL2"      ),	
		// for sysibm.mon_get_bufferpool 
		new TileDesc (0,n2 + 0, "GBP Performance",              "", CUSTOM_LJ, "odGlobalBufferPool", "SPACE"           ),
		new TileDesc (0,n2 + 1, "GBP data hit ratio",           "", CUSTOM_LJ, "odGlobalBufferPool", "GBP_HIT_RATIO"   ),
		new TileDesc (0,n2 + 2, "GBP full / 10k TX",            "", CUSTOM_LJ, "odGlobalBufferPool", "GBP_FULL"        ),
	};
	/**
	 * Same row and column layout as cfStatusTD, but read from odCfInfo and odGlobalBufferPool.
	 */
	public final static TileDisplayDesc odCfStatusDispDesc = new TileDisplayDesc(odCfStatusTD, true);
	
	// ================================================================
	// GridColDescs for DS CF status on Data Sharing
	public final static String CLUSTER_CACHE_PERF     = "clusterCachePerf";
	public final static String OD_CLUSTER_CACHE_PERF   = "odClusterCachePerf";
		
	/**
	 * One role per selected column, in select order: ROW_ID for member, then DELTA for the other
	 * 10, giving 11 entries to match the 11 columns.
	 */
	public final static ColRole[] clusterCachePerfColRole={
		ROW_ID, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,DELTA, DELTA,
	};
	
	/**
	 * Same 11 positions as clusterCachePerfColRole, but the values are taken RAW.
	 */
	public final static ColRole[] odClusterCachePerfColRole={
		ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW,RAW, RAW,RAW, RAW,
	};
	
	/**
	 * The two "xxx" placeholders must be filled by tagMemberQuery before this runs. The inner join
	 * drops members whose page reclaims are all zero, because pg_access filters them out.
	 */
	public final static String clusterCachePerf_DB2_10_1_2
		= "with sc_stats as ("
		+ " select "
		+ " member"
		+ " , sum(lock_waits_global) as lock_waits_global"
		+ " , sum(lock_wait_time_global) as lock_wait_time_global"
		+ " , sum(total_rqst_time) as total_rqst_time"
		+ " , sum(lock_timeouts_global) as lock_timeouts_global"
		+ " , sum(lock_escals_global) as lock_escals_global"
		+ " , sum(cf_waits) as cf_waits"
		+ " , sum(cf_wait_time) as cf_wait_time"
		+ " , sum(reclaim_wait_time) as reclaim_wait_time"
		+ " from table(mon_get_service_subclass(null,null,xxx)) as sc"
		+ " group by member"
		+ " ), pg_access as ("
		+ " select "
		+ " member"
		+ " , sum(page_reclaims_x) as page_reclaims_x"
		+ " , sum(page_reclaims_s) as page_reclaims_s"
		+ " from table(mon_get_page_access_info(null,null,xxx))"
		+ " where page_reclaims_x > 0 or page_reclaims_s > 0"
		+ " group by member"
		+ " ) select "
		+ " sc.member"
		+ " , sc.lock_waits_global"
		+ " , sc.lock_wait_time_global"
		+ " , sc.total_rqst_time"
		+ " , sc.lock_timeouts_global"
		+ " , sc.lock_escals_global"
		+ " , sc.cf_waits"
		+ " , sc.cf_wait_time"
		+ " , pa.page_reclaims_x"
		+ " , pa.page_reclaims_s"
		+ " , sc.reclaim_wait_time"
		+ " from"
		+ " sc_stats as sc"
		+ " inner join"
		+ " pg_access as pa"
		+ " on sc.member=pa.member"
		;

	/**
	 * Each entry pairs a clusterCachePerf display with an odClusterCachePerf display. The first
	 * shows per-second labels (PER_SEC_LABEL), the od side plain counts (LONG), and ratio columns
	 * use CUSTOM_RJ in both.
	 */
	public final static GridColDesc[] psPerformanceGCD = {
		new GridColDesc("Member"			, ""				,"clusterCachePerf"		, LONG			, "Member"			, ""/*blank*/   ,"odClusterCachePerf"		, LONG			, 6, "MEMBER"							, HI),
		new GridColDesc("Global Lock"		, "Waits/sec"		,"clusterCachePerf"		, PER_SEC_LABEL	, "Global Lock"		,"Waits"   		,"odClusterCachePerf"		, LONG			, 12, "LOCK_WAITS_GLOBAL"               , MD),
		new GridColDesc("Global Lock"		, "Wait Time %"		,"clusterCachePerf"		, CUSTOM_RJ		, "Global Lock"		,"Wait Time %"	,"odClusterCachePerf"		, CUSTOM_RJ		, 12, "GLOBAL_LOCK_WAIT_TIME_RATIO"     , MD),
		new GridColDesc("Global Lock"		, "Timeouts/sec"	,"clusterCachePerf"		, PER_SEC_LABEL	, "Global Lock"		,"Timeouts" 	,"odClusterCachePerf"		, LONG			, 12, "LOCK_TIMEOUTS_GLOBAL"            , MD),
		new GridColDesc("Global Lock"		, "Escalations/sec"	,"clusterCachePerf"		, PER_SEC_LABEL	, "Global Lock"		,"Escalations" 	,"odClusterCachePerf"		, LONG			, 15, "LOCK_ESCALS_GLOBAL"              , MD),
		new GridColDesc("CF"				, "Waits/sec"		,"clusterCachePerf"		, PER_SEC_LABEL	, "CF"				,"Waits" 		,"odClusterCachePerf"		, LONG			, 12, "CF_WAITS"		                , MD),
		new GridColDesc("CF"				, "Wait Time %"		,"clusterCachePerf"		, CUSTOM_RJ		, "CF"				,"Wait Time %"	,"odClusterCachePerf"		, CUSTOM_RJ		, 12, "CF_WAITS_TIME_RATIO"		        , MD),
		new GridColDesc("Average CF"		, "Wait Time (us)"	,"clusterCachePerf"		, CUSTOM_RJ		, "Average CF"	,"Wait Time (us)"	,"odClusterCachePerf"		, CUSTOM_RJ		, 12, "AVG_CF_WAIT_TIME"		        , MD),
		new GridColDesc("Page Reclaims"		, " (exclusive)/sec","clusterCachePerf"	, PER_SEC_LABEL , "Page Reclaims"	,"(exclusive)"	,"odClusterCachePerf"		, LONG	 		, 16, "PAGE_RECLAIMS_X"             , MD),
		new GridColDesc("Page Reclaims"		, " (shared)/sec"   ,"clusterCachePerf"		, PER_SEC_LABEL , "Page Reclaims"	," (shared)"	,"odClusterCachePerf"		, LONG	 		, 13, "PAGE_RECLAIMS_S"             , LO),
		new GridColDesc("Reclaim"			, "Wait Time %"		,"clusterCachePerf"		, CUSTOM_RJ		, "Reclaim"			,"Wait Time %"	,"odClusterCachePerf"		, CUSTOM_RJ		, 12, "RECLAIM_WAIT_TIME_RATIO"		    , LO),
		
	};
	
	public static String tagInternalQuery (String query) {
		// Trimming lets the "with " test below see the keyword at position 0.
		query = query.trim();
		// Without DOTALL, "." does not match line terminators, so a query containing a newline
		// never matches and gets no unicode_fix clause. "table" is matched anywhere,
		// case-insensitively, including inside longer words.
		if (query.matches("(?i:.*table.*)")) {
			if (query.matches("(?i:with .*)")) {
				// Adds unicode_fix as the first CTE so the query keeps a single WITH clause. E.g.
				// "with sc_stats as (...)" becomes "with unicode_fix(x) as (select null from
				// sysibm.sysdummy1), sc_stats as (...)".
				query = query.replaceFirst("(?i:with)",
						  "with unicode_fix(x) as (select null from sysibm.sysdummy1), ");
			} else {
				// With no existing WITH clause, the CTE is placed in front as a standalone clause.
				query = "with unicode_fix(x) as (select null from sysibm.sysdummy1) " + query;
			}
		}
		// The tag is added to every query, whether or not it names a table.
		return "/* IBM_DSMTOP */ " + query;
	}
	
	/*
	 * Tag every non-null element of query in place.
	 */
	private static String[] tagInternalQuery (String[] query) {
		// Modifies the caller's array in place and returns that same array. Null entries stay
		// null.
		for(int i=0; i<query.length; i++) {
			if (query[i] != null) {
				query[i] = tagInternalQuery(query[i]);
			}
		}
		return query;
	}
	/**
	 * E.g. ("X", "desc") gives "odPkgCache_X_desc".
	 */
	public static String mkPkgCacheQueryId(String colName, String sortDir) {
		return "odPkgCache_" + colName + "_" + sortDir;
	}
	private static String mkPkgCacheQueryText(String baseText, String colName, String sortDir) {
		// Appends the sort and a 200-row cap, so baseText must not already end in ORDER BY or
		// FETCH FIRST. E.g. ("... q", "X", "desc") gives "... q order by X desc  fetch first 200
		// rows only".
		return baseText + " order by " + colName + " " + sortDir + " "
					+ " fetch first 200 rows only";
	}
	/*
	 * replace 'xxx' with DBPartitionNum.
	 */
	public static String tagMemberQuery(String query, int DPFMember) {
		final String locatorString ="xxx";
		// replaceAll treats "xxx" as a regex and replaces every occurrence, so both placeholders
		// in clusterCachePerf_DB2_10_1_2 get the member; e.g. member 2 gives
		// "mon_get_service_subclass(null,null,2)". Any other "xxx" in the text would be replaced
		// too.
		String tempQuery = query.replaceAll(locatorString,
				String.valueOf(DPFMember));
		return tempQuery;
	}
	 	
}
