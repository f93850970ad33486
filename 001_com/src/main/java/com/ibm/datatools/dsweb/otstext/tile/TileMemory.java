/*
 * Shows a memory value from the data row as a fixed-width number with a K, M or G unit.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;

public class TileMemory extends TileGeneric {

	@Override
    protected Label renderCustom(int row, Object[][] value, GridColDesc gcdElem, boolean showDeltas, int valRowIx) {
    	// Formats as #.#K, #.#M, #.#G
    	String unit = "K";
    	double val;
    	// The tile's row position serves as the column index, and null data, as during
    	// construction, shows 0.0K.
    	if(value == null || value[valRowIx][row] == null) {
    	   val = 0;
    	} else {
    	   val = (double)(Long)value[valRowIx][row];
    	}
    	// Each step divides only above 1024, so 3,145,728 becomes 3.0G while exactly 1024 stays
    	// 1024.0K.
    	if(val > 1024.0) {
    		val = val / 1024.0;
    		unit = "M";
    	}
    	if(val > 1024.0) {
    		val = val / 1024.0;
    		unit = "G";
    	}
    	String format = String.format("%%%d.1f" + unit, gcdElem.getEffectivePayloadWidth() - 1);
    	String valFormatted = String.format(format, val);
    	return new Label(valFormatted);
    }
	
	public TileMemory(String viewName, TileDisplayDesc deltaTdd, TileDisplayDesc countTdd, RefreshThread refreshThread) {
		super(viewName, deltaTdd, countTdd, refreshThread, false);
	}	
}
