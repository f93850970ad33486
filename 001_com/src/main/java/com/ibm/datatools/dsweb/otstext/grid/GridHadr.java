/*
 * Builds the HADR grid and attaches two summary tiles beside it. The tiles share the grid's
 * refresh thread and each is driven by a TileDisplayDesc wrapping a fixed TileDesc array. The
 * first array shows log-write counts and refresh status from odHadrSystemSummary; the second shows
 * role, connection, primary, standby and replay details from odHadrRoleSummary.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileGeneric;

public class GridHadr extends GridGeneric {
	
	/**
	 * Six entries, all reading odHadrSystemSummary, in pairs whose first argument is 0, 1 or 2 and
	 * second is 1 or 2; LONG formats show counts, DOUBLE_MS_LABEL the average log write time,
	 * RJ_TEXT the object type and progress description.
	 */
	private TileDesc[] centerSummaryCountTD1 = {
            new TileDesc(0, 1, "Log Writes:", "", GridColFmt.LONG, 6, 
                    "odHadrSystemSummary", "LOG_WRITES"), 
            new TileDesc(0, 2, "Log wtime:", "", GridColFmt.DOUBLE_MS_LABEL, 6, 
                    "odHadrSystemSummary", "AVG_LOG_WRITE_MS"), 
            new TileDesc(1, 1, "Log IOs:", "", GridColFmt.LONG, 6, 
                    "odHadrSystemSummary", "NUM_LOG_WRITE_IO"), 
            new TileDesc(1, 2, "Log Buff:", "", GridColFmt.LONG, 6, 
                    "odHadrSystemSummary", "NUM_LOG_DATA_FOUND_IN_BUFFER"), 
            new TileDesc(2, 1, "Rf type:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrSystemSummary", "OBJECT_TYPE"), 
            new TileDesc(2, 2, "Rf status:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrSystemSummary", "PROGRESS_DESCRIPTION"), };
	
	/**
	 * Field initializers run in textual order, so this must stay below the array it wraps or it
	 * would receive null.
	 */
	private TileDisplayDesc centerSummaryCountTDD1 = new TileDisplayDesc(centerSummaryCountTD1);
	
	
	/**
	 * Every entry reads odHadrRoleSummary and falls into one of five groups marked row 1 to row 5.
	 * Each group opens with a CUSTOM_RJ entry on column BLANK whose label is the group heading,
	 * then a CUSTOM_RJ DASH_LINE15 entry; these have width 10, all other entries width 6. Rows 1
	 * and 5 hold eight entries and rows 2 to 4 hold nine; row 5 ends with a blank CUSTOM_RJ
	 * filler. Timestamps use TS2DATETIME, timeouts and peer window DOUBLE_SEC_LABEL, counters and
	 * ids LONG, everything else RJ_TEXT.
	 */
	private TileDesc[] centerSummaryCountTD2 = {
            // row 1
            new TileDesc(0, 1, "General", "", GridColFmt.CUSTOM_RJ, 6, 
                    "odHadrRoleSummary", "BLANK"), 
            new TileDesc(0, 2, "----------", "", GridColFmt.CUSTOM_RJ, 10, 
                    "odHadrRoleSummary", "DASH_LINE15"), 
            new TileDesc(0, 3, "Role:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "HADR_ROLE"), 
            new TileDesc(0, 4, "Standby ID:", "", GridColFmt.LONG, 6, 
                    "odHadrRoleSummary", "STANDBY_ID"), 
            new TileDesc(0, 5, "Log stream ID:", "", GridColFmt.LONG, 6, 
                    "odHadrRoleSummary", "LOG_STREAM_ID"), 
            new TileDesc(0, 6, "Log gap:", "", GridColFmt.LONG, 6, 
                    "odHadrRoleSummary", "HADR_LOG_GAP"), 
            new TileDesc(0, 7, "HADR Flags:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "HADR_FLAGS"), 
            new TileDesc(0, 8, "Error time:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_ERROR_TIME"), 
            // row 2
            new TileDesc(1, 1, "Connection", "", GridColFmt.CUSTOM_RJ, 6, 
                    "odHadrRoleSummary", "BLANK"), 
            new TileDesc(1, 2, "----------", "", GridColFmt.CUSTOM_RJ, 10, 
                    "odHadrRoleSummary", "DASH_LINE15"), 
            new TileDesc(1, 3, "State:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "HADR_STATE"), 
            new TileDesc(1, 4, "Status:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "HADR_STATUS"), 
            new TileDesc(1, 5, "Time:", "", GridColFmt.TS2DATETIME, 6, 
                    "odHadrRoleSummary", "HADR_CONNECT_STATUS_TIME"), 
            new TileDesc(1, 6, "Mode:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "HADR_SYNCMODE"), 
            new TileDesc(1, 7, "Heartbeat:", "", GridColFmt.LONG, 6, 
                    "odHadrRoleSummary", "HEARTBEAT"), 
            new TileDesc(1, 8, "Timeout:", "", GridColFmt.DOUBLE_SEC_LABEL, 6, 
                    "odHadrRoleSummary", "HADR_TIMEOUT_SEC"), 
            new TileDesc(1, 9, "Peer window:", "", GridColFmt.DOUBLE_SEC_LABEL, 6, 
                    "odHadrRoleSummary", "PEER_WINDOW"), 
            // row 3
            new TileDesc(2, 1, "Primary", "", GridColFmt.CUSTOM_RJ, 6, 
                    "odHadrRoleSummary", "BLANK"), 
            new TileDesc(2, 2, "----------", "", GridColFmt.CUSTOM_RJ, 10, 
                    "odHadrRoleSummary", "DASH_LINE15"), 
            new TileDesc(2, 3, "Host:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "PRIMARY_MEMBER_HOST"), 
            new TileDesc(2, 4, "Instance:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "PRIMARY_INSTANCE"), 
            new TileDesc(2, 5, "Member:", "", GridColFmt.LONG, 6, 
                    "odHadrRoleSummary", "PRIMARY_MEMBER"), 
            new TileDesc(2, 6, "Log file:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "PRIMARY_LOG_FILE"), 
            new TileDesc(2, 7, "Log page:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "PRIMARY_LOG_PAGE"), 
            new TileDesc(2, 8, "Log LSN:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "PRIMARY_LOG_POS"), 
            new TileDesc(2, 9, "Log time:", "", GridColFmt.TS2DATETIME, 6, 
                    "odHadrRoleSummary", "PRIMARY_LOG_TIME"), 
            // row 4
            new TileDesc(3, 1, "Standby", "", GridColFmt.CUSTOM_RJ, 6, 
                    "odHadrRoleSummary", "BLANK"), 
            new TileDesc(3, 2, "----------", "", GridColFmt.CUSTOM_RJ, 10, 
                    "odHadrRoleSummary", "DASH_LINE15"), 
            new TileDesc(3, 3, "Host:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_MEMBER_HOST"), 
            new TileDesc(3, 4, "Instance:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_INSTANCE"), 
            new TileDesc(3, 5, "Member:", "", GridColFmt.LONG, 6, 
                    "odHadrRoleSummary", "STANDBY_MEMBER"), 
            new TileDesc(3, 6, "Log file:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_LOG_FILE"), 
            new TileDesc(3, 7, "Log page:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_LOG_PAGE"), 
            new TileDesc(3, 8, "Log LSN:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_LOG_POS"), 
            new TileDesc(3, 9, "Log time:", "", GridColFmt.TS2DATETIME, 6, 
                    "odHadrRoleSummary", "STANDBY_LOG_TIME"), 
            // row 5
            new TileDesc(4, 1, "Replay", "", GridColFmt.CUSTOM_RJ, 6, 
                    "odHadrRoleSummary", "BLANK"), 
            new TileDesc(4, 2, "----------", "", GridColFmt.CUSTOM_RJ, 10, 
                    "odHadrRoleSummary", "DASH_LINE15"), 
            new TileDesc(4, 3, "Log file:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_REPLAY_LOG_FILE"), 
            new TileDesc(4, 4, "Log page:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_REPLAY_LOG_PAGE"), 
            new TileDesc(4, 5, "Log LSN:", "", GridColFmt.RJ_TEXT, 6, 
                    "odHadrRoleSummary", "STANDBY_REPLAY_LOG_POS"), 
            new TileDesc(4, 6, "Log time:", "", GridColFmt.TS2DATETIME, 6, 
                    "odHadrRoleSummary", "STANDBY_REPLAY_LOG_TIME"), 
            new TileDesc(4, 7, "RR gap:", "", GridColFmt.LONG, 6, 
                    "odHadrRoleSummary", "STANDBY_RECV_REPLAY_GAP"),
            new TileDesc(4, 8, " ", "", GridColFmt.CUSTOM_RJ, 6, 
                    "odHadrRoleSummary", "BLANK"), 
            };
    
	/**
	 * Like the first descriptor, this must follow its array; both are set before the constructor
	 * body runs, after the super call.
	 */
	private TileDisplayDesc centerSummaryCountTDD2 = new TileDisplayDesc(centerSummaryCountTD2);
	    
    
	public GridHadr(GridColDesc[] gcd, 
					int length, 
					RefreshThread refreshThread,
					String sortColumnName)
	{
		// The base grid is created first, and the two tiles are then built on the same
		// refreshThread, so grid and summaries refresh through one thread.
		super("Other - HADR", gcd, length, refreshThread, sortColumnName);            
        BaseCmp _centerSummary1 = new TileGeneric("HADR center summary1", null, centerSummaryCountTDD1,
                refreshThread, false);
        // The second tile is built with one extra true argument that the first does not get.
        BaseCmp _centerSummary2 = new TileGeneric("HADR center summary2", null, centerSummaryCountTDD2,
                refreshThread, false, true);
		// Order sets which summary comes first: the system summary, then the role summary.
		_centerSummary = new BaseCmp[] {_centerSummary1, _centerSummary2};
	}
}
