/*
 * Adds a one-row synthetic result holding the members with the highest and lowest MEM_POOL_USED,
 * then draws those tiles from fields cached on this object. TileGeneric.setQueryResult calls
 * injectSyntheticResults before it looks up each descriptor's query ID, so descriptors keyed to
 * "synthMembersSideSummary" find the injected result in the same map. renderCustom reads the four
 * fields rather than the passed data row, so it depends on the injection having run earlier in the
 * same refresh.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.SynthQueryResult;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.util.HashMap;

public class TileMemberSummary extends TileGeneric {
	/**
	 * These persist across refreshes: when no max or min row is found, the previous refresh's
	 * values stay in place, and they remain null until one is found.
	 */
	Long _maxMem = null;
	Long _minMem = null;
	Integer _maxMember = null;
	Integer _minMember  = null;
	
	@Override
	protected void injectSyntheticResults(HashMap<String, QueryResult> monData, boolean showDeltas) {
		// inject additional query result with columns:
		// 0     MAX_MEM_MEMBER
		// 1     MAX_MEM
		// 2     MIN_MEM_MEMBER
		// 3     MIN_MEM
		
		// grab the max/min values for mem_pool_used from the standard query		
		QueryResult result = monData.get("odThroughputMembersSideSummary");
		Object[][] value = result.getData();
		int memberColIx = result.getColIndex("MEMBER");
		int memColIx = result.getColIndex("MEM_POOL_USED");
		
		int maxRowIx = Utility.getMaxValueRowIndex(value, memColIx);
		if(maxRowIx >= 0) {
			_maxMem = (Long)value[maxRowIx][memColIx];
			_maxMember= (Integer)value[maxRowIx][memberColIx];
		}
				
		int minRowIx = Utility.getMinValueRowIndex(value, memColIx);
		if(minRowIx >= 0) {
			_minMem = (Long)value[minRowIx][memColIx];
			_minMember = (Integer)value[minRowIx][memberColIx];
		}
		
		// build pseudo-query result from max/min values
		Object[][] synthData = new Object[1][4];
		// The data array and synthColIds are paired by position, so both must keep the same column
		// order.
		synthData[0][0] = _maxMember;
		synthData[0][1] = _maxMem;
		synthData[0][2] = _minMember;
		synthData[0][3] = _minMem;
		
		// build a set of column ID strings
		String[] synthColIds = new String[4];
		synthColIds[0] = "MAX_MEM_MEMBER";
		synthColIds[1] = "MAX_MEM";
		synthColIds[2] = "MIN_MEM_MEMBER";
		synthColIds[3] = "MIN_MEM";
		
		// Add the injected QueryResult to the monData object with unique key:
		SynthQueryResult synthQr = new SynthQueryResult(synthColIds);
		synthQr.setData(synthData);
		monData.put("synthMembersSideSummary", synthQr);
	}
	
	@Override
	protected Label renderCustom(int row, Object[][] value, GridColDesc gcdElem, boolean showDeltas, int valRowIx) {		
		// No result exists yet while the TileGeneric constructor draws the empty layout, so a
		// blank label stands in for the value.
		if(_queryResult == null)
   		   return new Label(" ");
		
		if(gcdElem.colName.equals("MAX_MEM_MEMBER")) {
    		return CmpFormatters.mkIntLabel(_maxMember, gcdElem.getEffectivePayloadWidth());
    	}
        else if(gcdElem.colName.equals("MAX_MEM")) {
    		return CmpFormatters.mkPromoteBytesLabel(_maxMem, 1.0, gcdElem.getEffectivePayloadWidth());
    	}
        else if(gcdElem.colName.equals("MIN_MEM_MEMBER")) {
    		return CmpFormatters.mkIntLabel(_minMember, gcdElem.getEffectivePayloadWidth());
    	}
        else if(gcdElem.colName.equals("MIN_MEM")) {
    		return CmpFormatters.mkPromoteBytesLabel(_minMem, 1.0, gcdElem.getEffectivePayloadWidth());
    	}

		// drop through to super class code
		return super.renderCustom(row, value, gcdElem, showDeltas, valRowIx);
	}
	
	public TileMemberSummary(String viewName, TileDisplayDesc deltaTdd, TileDisplayDesc countTdd, RefreshThread refreshThread) {
		super(viewName, deltaTdd, countTdd, refreshThread, false);
	}

}
