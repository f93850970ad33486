/*
 * Renders a members grid whose custom cells are memory sizes in K, scaled to the largest unit that
 * fits, and attaches summary components around it. The center gauge gets two histogram sets over
 * the same skew and maximum columns, one set per summary query. The left and right tiles report
 * the members with the highest and lowest memory from one synthesized side-summary query.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileMemberSummary;

public class GridMembers extends GridGeneric 
{
	// Scales a memory value given in K to M, G or T
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {
	String unit = "K";
	// A null cell shows "#####". The value is cast to long before being widened to double.
	if( value[valRow][valCol] != null ){
		double val = ((long)value[valRow][valCol]) * 1.0;
		// 1 Mega Byte is 1024 K, yes 1024 not 1000
		int mbUnit = 1024;
		int gbUnit = 1024*mbUnit;
		// 1024*1024*1024 is 1073741824, which is still within int range, so none of the thresholds
		// overflow.
		int tbUnit = gbUnit*1024;
		// The comparisons are strict, so exactly 1024 K stays "1024.0K". A value of 3145728 K
		// exceeds gbUnit and prints as 3.0G.
		if(val > tbUnit )
		{
			val /= tbUnit;
			unit = "T";
		}else
		if(val > gbUnit )
		{
			val /= gbUnit;
			unit = "G";
		}else
		if( val > mbUnit ){
			val /= mbUnit;
			unit = "M";
		}
		// The unit letter is built into the pattern. With an effective width of 8 the pattern is
		// %7.1f followed by the letter, so the number and the unit together fill the column.
		String format = String.format("%%%d.1f" + unit,gcdElem.getEffectiveColWidth()-1); // 1 char for the unit of measurement
		String valFormatted = String.format(format,val);
		return new Label(valFormatted);
	 }	
	return new Label("#####");
}

	/**
	 * Each histogram pairs a skew column with its maximum column. centerHD reads
	 * throughputMembersSummary, and odCenterHD reads the same columns from
	 * odThroughputMembersSummary.
	 */
	private HistogramDesc [] centerHD = 
	{
			new HistogramDesc("Mem Skew%","throughputMembersSummary", "SKEW_MEM_POOL_USED","MAX_MEM_POOL_USED"),
			new HistogramDesc("Pool HWM Skew%","throughputMembersSummary", "SKEW_MEM_POOL_USED_HWM","MAX_MEM_POOL_USED_HWM"),
			new HistogramDesc("BufSent Skew%","throughputMembersSummary", "SKEW_TOTAL_BUFFERS_SENT","MAX_TOTAL_BUFFERS_SENT"),
			new HistogramDesc("BufRec Skew%","throughputMembersSummary", "SKEW_TOTAL_BUFFERS_RCVD","MAX_TOTAL_BUFFERS_RCVD"),
	 };
	
	private HistogramDesc [] odCenterHD =
	{
			new HistogramDesc("Mem Skew%","odThroughputMembersSummary", "SKEW_MEM_POOL_USED","MAX_MEM_POOL_USED"),
			new HistogramDesc("Pool HWM Skew%","odThroughputMembersSummary", "SKEW_MEM_POOL_USED_HWM","MAX_MEM_POOL_USED_HWM"),
			new HistogramDesc("BufSent Skew%","odThroughputMembersSummary", "SKEW_TOTAL_BUFFERS_SENT","MAX_TOTAL_BUFFERS_SENT"),
			new HistogramDesc("BufRec Skew%","odThroughputMembersSummary", "SKEW_TOTAL_BUFFERS_RCVD","MAX_TOTAL_BUFFERS_RCVD"),
	};
	
	private TileDesc [] leftSummaryCountTD = { 
			new TileDesc(0,1,"Max mem member:","",GridColFmt.CUSTOM_RJ,6,"synthMembersSideSummary", "MAX_MEM_MEMBER"), 
			new TileDesc(0,2,"Max memory:","",GridColFmt.CUSTOM_RJ,6,"synthMembersSideSummary", "MAX_MEM"), 
	};
	private TileDisplayDesc leftSummaryCountTDD  = new TileDisplayDesc(leftSummaryCountTD);
	
	private TileDesc [] rightSummaryCountTD = { 
			new TileDesc(0,1,"Min mem member:","",GridColFmt.CUSTOM_RJ,6,"synthMembersSideSummary", "MIN_MEM_MEMBER"), 
			new TileDesc(0,2,"Min memory:","",GridColFmt.CUSTOM_RJ,6,"synthMembersSideSummary", "MIN_MEM"), 
	};
	private TileDisplayDesc rightSummaryCountTDD  = new TileDisplayDesc(rightSummaryCountTD);

	/**
	 * The gauge receives both histogram sets, and each side tile is a TileMemberSummary over its
	 * own pair of descriptors.
	 */
	public GridMembers(GridColDesc[] gcd, int length, RefreshThread refreshThread,String sortColumnName) {
		super("Throughput - Members",gcd, length, refreshThread, sortColumnName); 
		_centerSummary = new BaseCmp[] {
				new GaugeGeneric("Throughput Members Gauge",centerHD,odCenterHD,refreshThread) 
		}; 
		
		_leftSummary = new BaseCmp[] {
				new TileMemberSummary("Members left Summary",null,leftSummaryCountTDD, refreshThread)
		};
		
		_rightSummary = new BaseCmp[] { 
				new TileMemberSummary("Members right Summary",null,rightSummaryCountTDD, refreshThread)
		};
	}
}
