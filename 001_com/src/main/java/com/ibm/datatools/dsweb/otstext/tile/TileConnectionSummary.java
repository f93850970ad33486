/*
 * Renders the derived columns of the connection summary tile by overriding renderCustom from
 * TileGeneric. Each recognised column name maps to two raw counter columns. Their indexes are
 * looked up by name in _queryResult, and Utility.getValueRatio combines the two cells of the
 * current row. The result is formatted as a percentage or plain number label sized to the column's
 * effective payload width. Any other column falls through to the superclass, and nothing is
 * rendered until a query result is present.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.internal.Utility;

/**
 * Extends TileGeneric so it can provide some custom rendering for the
 * connection summary tile.
 *
 */
public class TileConnectionSummary extends TileGeneric {


	@Override
	protected Label renderCustom(int row, Object[][] value, GridColDesc gcdElem, 
		                         boolean showDeltas, int valRowIx) {
		// Column indexes can only be resolved against a loaded query result, so a blank
		// single-space label is shown until one exists.
		if (_queryResult == null) {
			return new Label(" "); 
		}
		Double ratio = null;
		int colIx1;
		int colIx2;
		// The four percentage ratios share PAGE_CLEANS or TOTAL_SORTS as one operand, so they all
		// fail together if that column is missing from the query.
		if (gcdElem.colName.equals("THRESHOLD_RATIO")) {
			colIx1 = _queryResult.getColIndex("POOL_DRTY_PG_THRSH_CLNS");
			colIx2 = _queryResult.getColIndex("PAGE_CLEANS");
			ratio = Utility.getValueRatio(value, valRowIx, colIx1, colIx2);
			return CmpFormatters.mkPercentageLabel(ratio, 1.0D, gcdElem.getEffectivePayloadWidth());
		}
		else if (gcdElem.colName.equals("AVG_SORTS_PER_TRANS")) {
			colIx1 = _queryResult.getColIndex("TOTAL_SORTS");
			colIx2 = _queryResult.getColIndex("TOTAL_TRANS");
			ratio = Utility.getValueRatio(value, valRowIx, colIx1, colIx2);
			return CmpFormatters.mkDoubleLabel(ratio, gcdElem.getEffectivePayloadWidth());
		}
		else if (gcdElem.colName.equals("AVG_TRANS_PER_SEC")) {
			colIx1 = _queryResult.getColIndex("TOTAL_TRANS");
			// In delta mode the TOTAL_TRANS cell goes to mkPerSecLabel with no divisor. In
			// cumulative mode it is combined with DB_DURATION instead.
			if (showDeltas) {		
				return CmpFormatters.mkPerSecLabel(value[valRowIx][colIx1], gcdElem.getEffectivePayloadWidth());
			}
			else {
				colIx2 = _queryResult.getColIndex("DB_DURATION");
				ratio = Utility.getValueRatio(value, valRowIx, colIx1, colIx2);
				return CmpFormatters.mkDoubleLabel(ratio, gcdElem.getEffectivePayloadWidth());
			}
		}
		else if (gcdElem.colName.equals("SORT_RATIO_OVF")) {
			colIx1 = _queryResult.getColIndex("SORT_OVERFLOWS");
			colIx2 = _queryResult.getColIndex("TOTAL_SORTS");
			ratio = Utility.getValueRatio(value, valRowIx, colIx1, colIx2);
			return CmpFormatters.mkPercentageLabel(ratio, 1.0D, gcdElem.getEffectivePayloadWidth());
			
		}
		else if (gcdElem.colName.equals("STOLEN_PAGES_RATIO")) {
			colIx1 = _queryResult.getColIndex("POOL_LSN_GAP_CLNS");
			colIx2 = _queryResult.getColIndex("PAGE_CLEANS");
			ratio = Utility.getValueRatio(value, valRowIx, colIx1, colIx2);
			return CmpFormatters.mkPercentageLabel(ratio, 1.0D, gcdElem.getEffectivePayloadWidth());
		}
		else if (gcdElem.colName.equals("DIRTY_PAGES_RATIO")) {
			colIx1 = _queryResult.getColIndex("POOL_DRTY_PG_STEAL_CLNS");
			colIx2 = _queryResult.getColIndex("PAGE_CLEANS");
			ratio = Utility.getValueRatio(value, valRowIx, colIx1, colIx2);
			return CmpFormatters.mkPercentageLabel(ratio, 1.0D, gcdElem.getEffectivePayloadWidth());
		}
		// Columns not handled above, including plain counters, keep the generic rendering.
		return super.renderCustom(
			row, 
			value, 
			gcdElem, 
			showDeltas, 
			valRowIx);		
	}


	
	/**
	 * Passes false as the last TileGeneric flag, whereas TileDbOverview passes true and also
	 * installs a center gauge.
	 */
	public TileConnectionSummary(
	    String viewName, 
	    TileDisplayDesc deltaTdd, 
	    TileDisplayDesc countTdd, 
	    RefreshThread refreshThread    
	) {
		super(viewName, deltaTdd, countTdd, refreshThread, false);
	}
   
}
