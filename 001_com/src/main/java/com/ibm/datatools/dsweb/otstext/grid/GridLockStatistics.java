package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;

public class GridLockStatistics extends GridGeneric {
	
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value,
			GridColDesc gcdElem, boolean showDeltas) {
		
		// Only delta mode shows a value; otherwise the cell shows "#####". A null time counts as
		// 0%.
		if (gcdElem.colName.equals("LOCK_WAIT_TIME")) { // lock wait time is displayed as % in delta mode
			int timeIndex = _queryResult.getColIndex("LOCK_WAIT_TIME");
			if (showDeltas) // in delta mode - show as a percentage
			{
				double timeMs = 0;
				// Each column divides by its own constant before mkPercentageLabel. For example,
				// 3600 here gives 0.1, while 3.6E06 CPU time below also gives 0.1.
				if (value[valRow][timeIndex] != null) timeMs = (Double) value[valRow][timeIndex]/36000.d; 
				return CmpFormatters.mkPercentageLabel(timeMs,1.d, 
					gcdElem.getEffectiveColWidth());
			}
			else return new Label("#####");
		}
		else
		if (gcdElem.colName.equals("TOTAL_CPU_TIME")) { // CPU is displayed as % in delta mode
			int timeIndex = _queryResult.getColIndex("TOTAL_CPU_TIME");
			if (showDeltas) // in delta mode - show as a percentage
			{
				double timeMs = 0;
				if (value[valRow][timeIndex] != null) timeMs = (Double) value[valRow][timeIndex]/3.6E07;
				return CmpFormatters.mkPercentageLabel(timeMs, 1.d, 
					gcdElem.getEffectiveColWidth());
			}
			else return new Label("#####");
		}
		else return new Label("#####");
	}

	public GridLockStatistics(GridColDesc[] gcd, 
					int length, RefreshThread refreshThread,
					String sortColumnName)
	{
		super("Locking - Lock Statistics", gcd, length, refreshThread, sortColumnName);            
	}

}
