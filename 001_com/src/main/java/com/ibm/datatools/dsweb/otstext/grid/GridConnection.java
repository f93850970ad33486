/*
 * Builds the sessions (connections) grid as a subclass of GridGeneric and fills in the parts that
 * differ from the generic grid. preRender runs before rows are drawn and sets or clears a row
 * filter on the INTERNAL_APPL column, based on the global show-internal-queries switch.
 * renderCustom turns selected columns into labels computed from other cells of the same row, such
 * as ratios, an I/O mix string, event colouring and an application name with its activity type.
 * The constructor builds the center, left and right summary panels from the descriptor tables
 * declared as fields.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.dsweb.otstext.tile.TileConnectionSummary;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileGeneric;

import java.util.regex.Pattern;

/**
 * Grid for database sessions: per-row custom cells plus a gauge and three summary tiles, all fed
 * by the same refresh thread passed to the constructor.
 */
public class GridConnection extends GridGeneric {	

	/**
	 * Called before each render, so the filter follows the current state of
	 * TxtRootWin.getShowInternalQueries() on every refresh rather than being fixed at
	 * construction.
	 */
	@Override
	protected void preRender(Object[][] value, GridColDesc[] gColDesc, boolean showDeltas) {
		//filter out INTERNAL
		int internalApplIx = getColIx("INTERNAL_APPL");
		// When internal queries are hidden, rows whose INTERNAL_APPL value starts with "Yes" are
		// handed to setExclColFilter; when shown, passing null and -1 resets any filter set by an
		// earlier refresh.
		if (!TxtRootWin.getShowInternalQueries()) {
			// The anchor means only values beginning with "Yes" match, so a value like "No" or a
			// "Yes" later in the text does not.
			String pattern = "^Yes";
			Pattern p = Pattern.compile(pattern);
			setExclColFilter( p, internalApplIx);
		}else {
			//cancel the filters
			setExclColFilter(null, -1);
		}
			
	}
	
	/**
	 * Builds the label for one cell of a column whose value is not shown as is, reading other
	 * cells of row valRow through column indexes looked up by name in _queryResult; any column not
	 * handled below falls through to a null label.
	 */
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {
		// With no query result there are no column indexes to look up, so a one-space label stands
		// in for every custom cell.
		if (_queryResult == null) return new Label(" ");
		
		//SESSION_TOTAL_CPU_RATIO
		if (gcdElem.colName.equals("SESSION_TOTAL_CPU_RATIO")) {
			// The ratio column has no value of its own; it is computed from the TOTAL_CPU_TIME
			// cell of the same row and rendered as a percentage within the column's payload width.
			int colIx = _queryResult.getColIndex( "TOTAL_CPU_TIME");
			Double ratio = Utility.getCellOfTotalColRatio( value, valRow, colIx);
			return CmpFormatters.mkPercentageLabel( ratio, 1d, gcdElem.getEffectivePayloadWidth());
		}
		
		//STMT_TOTAL_CPU_RATIO
		if (gcdElem.colName.equals("STMT_TOTAL_CPU_RATIO")) {
			// Same scheme as the session ratio, but the source column is STMT_TOTAL_CPU_TIME_US.
			int colIx = _queryResult.getColIndex( "STMT_TOTAL_CPU_TIME_US");
			Double ratio = Utility.getCellOfTotalColRatio( value, valRow, colIx);
			return CmpFormatters.mkPercentageLabel( ratio, 1d, gcdElem.getEffectivePayloadWidth());
		}
		
		
		//IO_TOTAL_RATIO
		if (gcdElem.colName.equals("IO_TOTAL_RATIO")) {
			// Same scheme again, with TOTAL_IO as the source column.
			int colIx = _queryResult.getColIndex( "TOTAL_IO");
			Double ratio = Utility.getCellOfTotalColRatio( value, valRow, colIx);
			return CmpFormatters.mkPercentageLabel( ratio, 1d, gcdElem.getEffectivePayloadWidth());
		}
		
		//MEM_TOTAL_RATIO
		if (gcdElem.colName.equals("MEM_TOTAL_RATIO")) {
			// Same scheme, with MEMORY_POOL_USED_BYTES as the source column.
			int colIx = _queryResult.getColIndex( "MEMORY_POOL_USED_BYTES");
			Double ratio = Utility.getCellOfTotalColRatio( value, valRow, colIx);
			return CmpFormatters.mkPercentageLabel( ratio, 1d, gcdElem.getEffectivePayloadWidth());
		}
		
		//IO_TYPE
		if (gcdElem.colName.equals("IO_TYPE") ) {
			// Splits logical reads into data, index and temp shares of their sum, in that order.
			int colIxDReads = _queryResult.getColIndex( "POOL_DATA_L_READS");
			int colIxIReads = _queryResult.getColIndex( "POOL_INDEX_L_READS");
			int colIxTReads = _queryResult.getColIndex( "LOGICAL_TEMP_READS");
			
			Object currentValDReads = value[valRow][colIxDReads];
			Object currentValIReads = value[valRow][colIxIReads];
			Object currentValTReads = value[valRow][colIxTReads];
			
			// All three reads are converted to Double before summing, so the three source columns
			// can hold any type Utility.getDouble accepts.
			Double dReads = Utility.getDouble( currentValDReads,  true);
			Double iReads = Utility.getDouble( currentValIReads,  true);
			Double tReads = Utility.getDouble( currentValTReads,  true);
			
			// The total is used only to scale each share to a whole percentage.
			Double total = (dReads + iReads+ tReads);
			// With a zero total no label is returned here, and because the following branches hang
			// off an else, control goes straight to the null label at the end of the method.
			if ( total > 0 ) {			
				// The cast to long truncates, so the shares can sum to less than 100: reads of 1,
				// 1 and 1 give 33, 33 and 33.
				long dWeight = (long)((dReads/total)*100);
				long iWeight = (long)((iReads/total)*100);
				long tWeight = (long)((tReads/total)*100);
				// For example, data 50, index 30 and temp 20 reads give a total of 100 and the
				// text "50d | 30i | 20t", right-justified to the column width.
				String io_type = String.valueOf(dWeight) + "d | " + String.valueOf(iWeight) + "i | " + String.valueOf(tWeight) +"t";
				return CmpFormatters.mkRjTextLabel( io_type, gcdElem.getEffectiveColWidth());
			}
		} else
		
		// we show color on meaningfull columns that can bring a text notification
		if (gcdElem.colName.equals("APPLICATION_HANDLE") ) { 			
			// The handle is shown as is, but its colour comes from getColorByEvents for the whole
			// row, with mode argument 1.
			int colIxAH = _queryResult.getColIndex( "APPLICATION_HANDLE");
			// The cell is cast to Long and unboxed, so this column must hold a Long value.
			long appHandle = (Long) value[valRow][colIxAH];
			Terminal.Color color = Utility.getColorByEvents(_queryResult, value, valRow, 1);
			return CmpFormatters.mkLjTextLabel( appHandle, color);
		}
		else if (gcdElem.colName.equals("EVENT_STATE") ) { 			
			// The three event columns share one pattern: their own text coloured by
			// getColorByEvents with mode argument 2, unlike the handle's 1.
			int colIxAH = _queryResult.getColIndex( "EVENT_STATE");
			String eventStr = (String) value[valRow][colIxAH];
			Terminal.Color color = Utility.getColorByEvents(_queryResult, value, valRow, 2);
			return CmpFormatters.mkLjTextLabel( eventStr, color);
		}
		else if (gcdElem.colName.equals("EVENT_OBJECT") ) { 			
			// Same as EVENT_STATE, reading the EVENT_OBJECT cell.
			int colIxAH = _queryResult.getColIndex( "EVENT_OBJECT");
			String eventStr = (String) value[valRow][colIxAH];
			Terminal.Color color = Utility.getColorByEvents(_queryResult, value, valRow, 2);
			return CmpFormatters.mkLjTextLabel( eventStr, color);
		}
		else if (gcdElem.colName.equals("EVENT_TYPE") ) { 			
			// Same as EVENT_STATE, reading the EVENT_TYPE cell.
			int colIxAH = _queryResult.getColIndex( "EVENT_TYPE");
			String eventStr = (String) value[valRow][colIxAH];
			Terminal.Color color = Utility.getColorByEvents(_queryResult, value, valRow, 2);			
			return CmpFormatters.mkLjTextLabel( eventStr, color);
		} else
			
		//add activity type to APPLICATION_NAME
		if (gcdElem.colName.equals("APPLICATION_NAME")) {
			// The displayed name combines two cells of the row: the application name and, when
			// present, the activity type.
			int colIxAppName = _queryResult.getColIndex( "APPLICATION_NAME");
			int colixActType = _queryResult.getColIndex( "ACTIVITY_TYPE");
			
			String appName = null;
			// Only a non-null activity type is appended, so a name "app" with type "T" becomes
			// "app (T)", and with no type it stays "app".
			if ( value[valRow][colixActType] != null) {
				appName = (String) value[valRow][colIxAppName] + " (" + 
						(String) value[valRow][colixActType] +")";
			} else {
				appName = (String) value[valRow][colIxAppName]; 
			}
			return CmpFormatters.mkLjTextLabel( appName);
		}
		
		// Reached by any column without a branch above and by IO_TYPE rows whose read total is
		// zero.
		return CmpFormatters.mkNullLabel( gcdElem.getEffectiveColWidth());
	}
	
	/**
	 * Per-second variant of the center tile; each entry reads a column of the connSummary source,
	 * and its count twin below lists the same columns in the same order.
	 */
	private TileDesc[] centerSummaryDeltaTD = {
			new TileDesc(0, 1, "Static SQL stmts/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "STATIC_SQL_STMTS"),
			new TileDesc(0, 2, "Bufferpool writes/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "BP_WRITES"),
			new TileDesc(0, 3, "DB files closed/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "FILES_CLOSED"),
			new TileDesc(0, 4, "Logs writes/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "LOG_WRITES"),
			new TileDesc(0, 5, "Total trans/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "TOTAL_TRANS"),
			new TileDesc(0, 6, "Stolen pages%:", "", GridColFmt.CUSTOM_RJ, 6, "connSummary", "STOLEN_PAGES_RATIO"),
			new TileDesc(0, 7, "Sort heap alloc:", "", GridColFmt.LONG, 6, "connSummary", "SORT_HEAP_ALLOCATED_BYTES"),
			new TileDesc(0, 8, "File system used:", "", GridColFmt.PROMOTE_BYTES_LABEL, 6, "connSummary", "FS_USED_SIZE_BYTES"),
			new TileDesc(0, 9, "Active OLAP funcs/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "ACTIVE_OLAP_FUNCS"),
			
			new TileDesc(1, 1, "Post hash joins/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "POST_THRESHOLD_HASH_JOINS"),
			new TileDesc(1, 2, "Direct reads/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "DIRECT_READS"),
			new TileDesc(1, 3, "Deadlocks/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "DEADLOCKS"),
			new TileDesc(1, 4, "Avg log wrt time:", "", GridColFmt.DOUBLE_MS_LABEL, 6, "connSummary", "AVG_LOG_WRT_TIME_MS"),
			new TileDesc(1, 5, "Sort ratio ovf/s:", "", GridColFmt.CUSTOM_RJ, 6, "connSummary", "SORT_RATIO_OVF"),
			new TileDesc(1, 6, "Avg query/sess:", "", GridColFmt.DOUBLE, 6, "connSummary", "AVG_QUERY_PER_CON"),
			new TileDesc(1, 7, "Dirty pages%:", "", GridColFmt.CUSTOM_RJ, 6, "connSummary", "DIRTY_PAGES_RATIO"),
			new TileDesc(1, 8, "File system free:", "", GridColFmt.PROMOTE_BYTES_LABEL, 6, "connSummary", "FS_FREE_SIZE_BYTES"),
			new TileDesc(1, 9, "Tot OLAP funcs/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "TOTAL_OLAP_FUNCS"),
	};	
	/**
	 * Count variant of the center tile, reading the same columns from odConnSummary; rate formats
	 * become LONG, while ratio, average, millisecond and byte entries keep the format of their
	 * delta twin.
	 */
	private TileDesc[] centerSummaryCountTD = {
			new TileDesc(0, 1, "Static SQL stmts:", "", GridColFmt.LONG, 6, "odConnSummary", "STATIC_SQL_STMTS"),
			new TileDesc(0, 2, "Bufferpool writes:", "", GridColFmt.LONG, 6, "odConnSummary", "BP_WRITES"),
			new TileDesc(0, 3, "DB files closed:", "", GridColFmt.LONG, 6, "odConnSummary", "FILES_CLOSED"),
			new TileDesc(0, 4, "Logs writes:", "", GridColFmt.LONG, 6, "odConnSummary", "LOG_WRITES"),
			new TileDesc(0, 5, "Total trans:", "", GridColFmt.LONG, 6, "odConnSummary", "TOTAL_TRANS"),
			new TileDesc(0, 6, "Stolen pages%:", "", GridColFmt.CUSTOM_RJ, 6, "odConnSummary", "STOLEN_PAGES_RATIO"),
			new TileDesc(0, 7, "Sort heap alloc:", "", GridColFmt.LONG, 6, "odConnSummary", "SORT_HEAP_ALLOCATED_BYTES"),
			new TileDesc(0, 8, "File system used:", "", GridColFmt.PROMOTE_BYTES_LABEL, 6, "odConnSummary", "FS_USED_SIZE_BYTES"),
			new TileDesc(0, 9, "Active OLAP funcs:", "", GridColFmt.LONG, 6, "odConnSummary", "ACTIVE_OLAP_FUNCS"),
			
			new TileDesc(1, 1, "Post hash joins:", "", GridColFmt.LONG, 6, "odConnSummary", "POST_THRESHOLD_HASH_JOINS"),
			new TileDesc(1, 2, "Direct reads:", "", GridColFmt.LONG, 6, "odConnSummary", "DIRECT_READS"),
			new TileDesc(1, 3, "Deadlocks:", "", GridColFmt.LONG, 6, "odConnSummary", "DEADLOCKS"),
			new TileDesc(1, 4, "Avg log wrt time:", "", GridColFmt.DOUBLE_MS_LABEL, 6, "odConnSummary", "AVG_LOG_WRT_TIME_MS"),
			new TileDesc(1, 5, "Sort ratio ovf:", "", GridColFmt.CUSTOM_RJ, 6, "odConnSummary", "SORT_RATIO_OVF"),
			new TileDesc(1, 6, "Avg query/sess:", "", GridColFmt.DOUBLE, 6, "odConnSummary", "AVG_QUERY_PER_CON"),
			new TileDesc(1, 7, "Dirty pages%:", "", GridColFmt.CUSTOM_RJ, 6, "odConnSummary", "DIRTY_PAGES_RATIO"),
			new TileDesc(1, 8, "File system free:", "", GridColFmt.PROMOTE_BYTES_LABEL, 6, "odConnSummary", "FS_FREE_SIZE_BYTES"),
			new TileDesc(1, 9, "Tot OLAP funcs:", "", GridColFmt.LONG, 6, "odConnSummary", "TOTAL_OLAP_FUNCS"),
	};
	/**
	 * These wrappers must stay below the arrays they wrap: Java runs instance initializers in
	 * textual order and rejects a forward reference by simple name.
	 */
	private TileDisplayDesc centerSummaryDeltaTDD = new TileDisplayDesc(centerSummaryDeltaTD);
	/**
	 * Passed together with the delta descriptor into one TileConnectionSummary, which receives
	 * both variants.
	 */
	private TileDisplayDesc centerSummaryCountTDD = new TileDisplayDesc(centerSummaryCountTD);
	
	/**
	 * One histogram for the center gauge, built from the ACTIVE_CONN and TOTAL_CONN columns of the
	 * odConnectionGauge source.
	 */
	private HistogramDesc[] centerHD = {
			new HistogramDesc("ActSessions", "odConnectionGauge", "ACTIVE_CONN", "TOTAL_CONN"),
	};
	
	/**
	 * Delta descriptors for the left tile; the TOTAL_CONN entry reads odConnectionGauge in LONG
	 * format, unlike the other entries, which read connSummary.
	 */
	private TileDesc[] leftSummaryDeltaTD = {
			new TileDesc(0, 1, "FCM buffers sent/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "TOTAL_BUFFERS_SENT"),
			new TileDesc(0, 2, "FCM buffers rec/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "TOTAL_BUFFERS_RCVD"),
			new TileDesc(0, 3, "Dynamic SQL stmts/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "DYNAMIC_SQL_STMTS"),
			new TileDesc(0, 4, "Bufferpool reads/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "BP_READS"),
			new TileDesc(0, 5, "Oldest trans. id:", "", GridColFmt.LONG, 6, "connSummary", "OLDEST_TRXID"),
			new TileDesc(0, 6, "Logs to redo:", "", GridColFmt.PROMOTE_BYTES_LABEL, 6, "connSummary", "LOG_TO_REDO_FOR_RECOVERY"),
			new TileDesc(0, 7, "Total sorts/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "TOTAL_SORTS"),
			new TileDesc(0, 8, "Total connections:", "", GridColFmt.LONG, 6, "odConnectionGauge", "TOTAL_CONN"),			
			new TileDesc(0, 9, "Page cleans/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "PAGE_CLEANS"),
			new TileDesc(0, 10, "Active hash joins/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "ACTIVE_HASH_JOINS"),
	};
	/**
	 * Count twin of the left delta table, matching it entry for entry, including the
	 * odConnectionGauge TOTAL_CONN row.
	 */
	private TileDesc[] leftSummaryCountTD = {
			new TileDesc(0, 1, "FCM buffers sent:", "", GridColFmt.LONG, 6, "odConnSummary", "TOTAL_BUFFERS_SENT"),
			new TileDesc(0, 2, "FCM buffers rec:", "", GridColFmt.LONG, 6, "odConnSummary", "TOTAL_BUFFERS_RCVD"),
			new TileDesc(0, 3, "Dynamic SQL stmts:", "", GridColFmt.LONG, 6, "odConnSummary", "DYNAMIC_SQL_STMTS"),
			new TileDesc(0, 4, "Bufferpool reads:", "", GridColFmt.LONG, 6, "odConnSummary", "BP_READS"),
			new TileDesc(0, 5, "Oldest trans. id:", "", GridColFmt.LONG, 6, "odConnSummary", "OLDEST_TRXID"),
			new TileDesc(0, 6, "Logs to redo:", "", GridColFmt.PROMOTE_BYTES_LABEL, 6, "odConnSummary", "LOG_TO_REDO_FOR_RECOVERY"),
			new TileDesc(0, 7, "Total sorts:", "", GridColFmt.LONG, 6, "odConnSummary", "TOTAL_SORTS"),
			new TileDesc(0, 8, "Total connections:", "", GridColFmt.LONG, 6, "odConnectionGauge", "TOTAL_CONN"),			
			new TileDesc(0, 9, "Page cleans:", "", GridColFmt.LONG, 6, "odConnSummary", "PAGE_CLEANS"),
			new TileDesc(0, 10, "Active hash joins:", "", GridColFmt.LONG, 6, "odConnSummary", "ACTIVE_HASH_JOINS"),
	};	
	/**
	 * Built from the left arrays above, so it relies on the same textual initializer order as the
	 * center descriptors.
	 */
	private TileDisplayDesc leftSummaryDeltaTDD = new TileDisplayDesc(leftSummaryDeltaTD);
	/**
	 * Paired with leftSummaryDeltaTDD in the left tile constructed in the constructor.
	 */
	private TileDisplayDesc leftSummaryCountTDD = new TileDisplayDesc(leftSummaryCountTD);

	/**
	 * Delta descriptors for the right tile; the first three entries and the ratio and percent
	 * entries keep non-rate formats even in this per-second table.
	 */
	private TileDesc[] rightSummaryDeltaTD = {
			new TileDesc(0, 1, "Active utilities:", "", GridColFmt.LONG, 6, "connSummary", "NUM_OF_UTILITY"),
			new TileDesc(0, 2, "FCM buffers LWM:", "", GridColFmt.LONG, 6, "connSummary", "BUFF_FREE_BOTTOM"),
			new TileDesc(0, 3, "Connections HWM:", "", GridColFmt.LONG, 6, "connSummary", "COORD_AGENTS_TOP"),
			new TileDesc(0, 4, "Post sorts/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "POST_THRESHOLD_SORTS"),
			new TileDesc(0, 5, "Direct writes/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "DIRECT_WRITES"),
			new TileDesc(0, 6, "Lock escalations/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "LOCK_ESCALS"),						
			new TileDesc(0, 7, "Logs reads/s:", "", GridColFmt.PER_SEC_LABEL, 6, "connSummary", "LOG_READS"),
			new TileDesc(0, 8, "Avg sorts/trans:", "", GridColFmt.CUSTOM_RJ, 6, "connSummary", "AVG_SORTS_PER_TRANS"),
			new TileDesc(0, 9, "Avg trans/sec:", "", GridColFmt.CUSTOM_RJ, 6, "connSummary", "AVG_TRANS_PER_SEC"),
			new TileDesc(0, 10, "Threshold%:", "", GridColFmt.CUSTOM_RJ, 6, "connSummary", "THRESHOLD_RATIO"),
			new TileDesc(0, 11, "Percent FS used:", "", GridColFmt.PERCENT, 6, "connSummary", "PERCENT_FS_USED"),
	};
	/**
	 * Count twin of the right delta table, with rate entries switched to LONG and odConnSummary as
	 * the source.
	 */
	private TileDesc[] rightSummaryCountTD = {
			new TileDesc(0, 1, "Active utilities:", "", GridColFmt.LONG, 6, "odConnSummary", "NUM_OF_UTILITY"),
			new TileDesc(0, 2, "FCM buffers LWM:", "", GridColFmt.LONG, 6, "odConnSummary", "BUFF_FREE_BOTTOM"),
			new TileDesc(0, 3, "Connections HWM:", "", GridColFmt.LONG, 6, "odConnSummary", "COORD_AGENTS_TOP"),
			new TileDesc(0, 4, "Post sorts:", "", GridColFmt.LONG, 6, "odConnSummary", "POST_THRESHOLD_SORTS"),
			new TileDesc(0, 5, "Direct writes:", "", GridColFmt.LONG, 6, "odConnSummary", "DIRECT_WRITES"),
			new TileDesc(0, 6, "Lock escalations:", "", GridColFmt.LONG, 6, "odConnSummary", "LOCK_ESCALS"),						
			new TileDesc(0, 7, "Logs reads:", "", GridColFmt.LONG, 6, "odConnSummary", "LOG_READS"),
			new TileDesc(0, 8, "Avg sorts/trans:", "", GridColFmt.CUSTOM_RJ, 6, "odConnSummary", "AVG_SORTS_PER_TRANS"),
			new TileDesc(0, 9, "Avg trans/sec:", "", GridColFmt.CUSTOM_RJ, 6, "odConnSummary", "AVG_TRANS_PER_SEC"),
			new TileDesc(0, 10, "Threshold%:", "", GridColFmt.CUSTOM_RJ, 6, "odConnSummary", "THRESHOLD_RATIO"),
			new TileDesc(0, 11, "Percent FS used:", "", GridColFmt.PERCENT, 6, "odConnSummary", "PERCENT_FS_USED"),
	};
	
	/**
	 * Wraps the right delta array declared just above, again relying on textual initializer order.
	 */
	private TileDisplayDesc rightSummaryDeltaTDD = new TileDisplayDesc(rightSummaryDeltaTD);
	/**
	 * Paired with rightSummaryDeltaTDD in the single right tile.
	 */
	private TileDisplayDesc rightSummaryCountTDD = new TileDisplayDesc(rightSummaryCountTD);
	
	/**
	 * Field initializers run right after the super call returns, so every descriptor field is
	 * already built when the summary components below use it.
	 */
	public GridConnection(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		// The grid title, column descriptors, length, refresh thread and initial sort column are
		// handled by GridGeneric.
		super("Sessions (connections)", gcd, length, refreshThread, sortColumnName);
		
		//set the center summary		
		GaugeGeneric centerGauge = new GaugeGeneric("Connections Gauge", null, centerHD, refreshThread);
		// The center tile gets both display descriptors, with the per-second and the count view of
		// the same metrics.
		TileGeneric centerTile = new TileConnectionSummary("Sessions Center Summary",
				centerSummaryDeltaTDD, centerSummaryCountTDD,
				refreshThread);
		// The center summary holds the gauge first and the tile second; every summary component
		// here shares the constructor's refreshThread.
		_centerSummary = new BaseCmp[]{ centerGauge, centerTile };
		
		//left and right summary
		_leftSummary = new BaseCmp[]{ new TileConnectionSummary("Sessions left Summary",
				leftSummaryDeltaTDD, leftSummaryCountTDD,
				refreshThread)
		};
		// The right summary, like the left, is a single tile built from its own delta and count
		// descriptor pair.
		_rightSummary = new BaseCmp[]{ new TileConnectionSummary("Sessions right Summary",
				rightSummaryDeltaTDD, rightSummaryCountTDD,
				refreshThread)
		};		
	}
}
