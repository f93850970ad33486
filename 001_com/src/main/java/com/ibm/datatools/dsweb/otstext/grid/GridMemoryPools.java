/*
 * Sets up a memory pools grid with no custom cell rendering. It adds a left tile that shows the
 * self-tuning setting as left-justified text, and a center gauge of three histograms. Each
 * histogram compares a memory figure from odMemPoolDbSummary against its high-water mark or
 * maximum.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileMemory;

public class GridMemoryPools extends GridGeneric
{
	private TileDesc [] leftSummaryCountTD = { 
			new TileDesc(0,0,"Self Tuning:", "", GridColFmt.LJ_TEXT, 12, "odLeftMemPoolDbSummary", "SELF_TUNING_MEM"), 
	};
	private TileDisplayDesc leftSummaryCountTDD  = new TileDisplayDesc(leftSummaryCountTD);
	
	private HistogramDesc [] odCenterHD =
	{
			new HistogramDesc("Memory % of HWM","odMemPoolDbSummary", "MEMORY_POOL_USED","MEMORY_POOL_USED_HWM"),
			new HistogramDesc("Sort heap % of HWM","odMemPoolDbSummary", "SHARED_SORT_MEMORY_USED","SHARED_SORT_MEMORY_USED_HWM"),
			new HistogramDesc("Mem Skew % of HWM","odMemPoolDbSummary", "SKEW_MEMORY_USED","MAX_MEMORY_USED"),
	};
	
	/**
	 * Unlike the fixed-title grids, the view name comes from the caller. The gauge gets null for
	 * its first histogram set and only odCenterHD for the second.
	 */
	public GridMemoryPools(String viewName, GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		super(viewName,gcd, length, refreshThread, sortColumnName);
		_leftSummary = new BaseCmp[] { 	new TileMemory("Memory Left Summary",null,leftSummaryCountTDD, refreshThread) };
		_centerSummary = new BaseCmp[] {	new GaugeGeneric("Mem pool histos",null,odCenterHD,refreshThread) };		
	}
}
