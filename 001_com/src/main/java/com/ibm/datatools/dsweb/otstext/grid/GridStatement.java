/*
 * Fills the in-flight statements grid from query rows, hiding IBM internal statements and rows
 * outside the chosen schemas. preRender runs before render and sets the exclusion filter on the
 * statement text column from the root window's show-internal-queries switch. render copies the
 * kept rows into dataRow in order, packing them upward, and blanks the rows left over. When both
 * trace lists are supplied, it also records each row's values stamped with the current time.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.internal.QueryFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class GridStatement extends GridGeneric {

	
	@Override
	protected void preRender(Object[][] value, GridColDesc[] gColDesc, boolean showDeltas) {
		
		int stmtTextIx = getColIx("STMT_TEXT");
		
		if(TxtRootWin.getShowInternalQueries() == false) {
			String pattern = "^\\/\\* IBM_";
			Pattern p = Pattern.compile(pattern);
			setExclColFilter(p, stmtTextIx);
		}
		else
			setExclColFilter(null, -1);
	}

	
	@Override
	protected void render(	Object[][] value, Object[][] dataRow, GridColDesc[] gColDesc, boolean showDeltas,
							ArrayList<String> titleList, ArrayList<String> valueList) {


		int len = value.length;
		String tsStr = null;
		int row = 0;
		// The schema test reads COMPLETE_TEXT, not the displayed statement text column.
		int stmtTextIx = _queryResult.getColIndex("COMPLETE_TEXT");

		// The timestamp is formatted once per render, in the database time zone when known, and
		// quoted for the trace's comma-separated values.
		if(titleList != null && valueList != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			if(TxtConn.dbTimeZone != null)
				sdf.setTimeZone(TxtConn.dbTimeZone);
			tsStr = "\"" + sdf.format(new Date()) + "\"";
		}
		
		nextRow:
		for(int valRow=0; valRow<len; valRow++) {
			// gridIx counts only visible columns, so hidden descriptors leave no gap in the grid
			// row.
			int gridIx = 0;
			if(titleList != null && valueList != null)
				valueList.add(tsStr + ",");

			// A row is kept if its text matches any one configured schema; with no schema list,
			// every row is kept.
			if(TxtConn.schema != null) {
				boolean hasSchema = false;
				for(int i=0; i<TxtConn.schema.length; i++) { 
					if(QueryFilter.FilterBySchema((String) value[valRow][stmtTextIx], TxtConn.schema[i])) {
						hasSchema = true;
					}
				}
				if(hasSchema == false)
					continue nextRow;
			}
	
			// Columns
			for(int descIx=0; descIx<_numCols; descIx++) {
				if(titleList != null && valueList != null) {
					accumulateDataForTrace(value, titleList, valueList, gColDesc, showDeltas, valRow, descIx);
				}
				
				if(gColDesc[descIx].isVisible()) {
					int valCol = _queryResult.getColIndex(gColDesc[descIx].colName);
					if(gColDesc[descIx].getFormat(showDeltas) == GridColFmt.CUSTOM_LJ || gColDesc[descIx].getFormat(showDeltas) == GridColFmt.CUSTOM_RJ) {
						dataRow[row][gridIx] = renderCustom(valRow, valCol, value, gColDesc[descIx], showDeltas);
					}
					else {
						dataRow[row][gridIx] = CmpFormatters.gcdLabel(value[valRow][valCol], gColDesc[descIx], showDeltas);
					}
	
					// Left-justified text columns record each value's length as an observed width.
					if(valCol > 0 && value[valRow][valCol] != null) {
						if(gColDesc[descIx].getFormat(true) == GridColFmt.LJ_TEXT) {
							String t = value[valRow][valCol].toString();
							gColDesc[descIx].setObservedWidth(t.length());
						}
					}
					
					gridIx++;
				}
			}
			// row advances only for kept rows, so it can lag valRow; e.g. 5 rows with 2 skipped
			// fill dataRow rows 0 to 2.
			row++;
		}
	
		// initialize the remainder of the data cells, to prevent stale cells from being rendered
		for(int j= row; j<len; j++) {
			int numCol = dataRow[j].length;
			for(int k=0; k<numCol; k++)
				dataRow[j][k] = new Label("");
		}
	
	}

	
	public GridStatement(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		super("In-flight Statements", gcd, length, refreshThread, sortColumnName);
	}
}
