/*
 * Renders the package-cache SQL grid: preRender fetches each row's statement text by executable
 * id, writes it into the STMT_TEXT column and sets the internal-query filter. render then builds
 * the visible cells, dropping rows that have no text or match no configured schema, and optionally
 * feeds trace output. renderCustom reads the same sqlText array by value-row index, so preRender
 * must run on the same value array before render. Changing the sort column rebuilds the query id
 * used by both the grid and its refresh thread.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.dsweb.otstext.internal.QueryFilter;
import com.ibm.datatools.dsweb.otstext.internal.SqlTextCache;
import com.ibm.datatools.rtmon.engine.ExecId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class GridDynamicSQL extends GridGeneric {
    
    /**
     * Statement texts, index-aligned with the value rows last passed to preRender; renderCustom
     * reads it by valRow for the STMT_HASH and SHORT_STMT_TEXT cells.
     */
    String[] sqlText = null;
    
	@Override
	public String viewSpecificHotKeyLegend() {
    	return ("L: Query Text");
	}

	@Override
	protected void preRender(Object[][] value, GridColDesc[] gColDesc, boolean showDeltas) {

		// only DynSQL tile has STMT_TEXT column; no need to check for existence of the column
        sqlText = new String[value.length];

		ExecId execIds[] = new ExecId[value.length];
		int executableIdIx;
		int stmtTextIx;
		int gridStmtTextIx;


		executableIdIx = _queryResult.getColIndex("EXECUTABLE_ID");
		stmtTextIx = _queryResult.getColIndex("STMT_TEXT");

		// Each row's EXECUTABLE_ID bytes become an ExecId, so the cache is asked once for the
		// whole batch in row order.
		for (int i=0; i < value.length; i++) {
			execIds[i] = new ExecId((byte[]) value[i][executableIdIx]);
	    }

		// Replaces the array allocated above; the copy loop is bounded by the returned array's
		// length, not by value.length.
		sqlText = SqlTextCache.getSqlTexts(execIds);
		for (int i=0; i < sqlText.length; i++ ) {
			value[i][stmtTextIx] = sqlText[i];
	    }

		gridStmtTextIx = super.getColIx("SHORT_STMT_TEXT");

		if (!TxtRootWin.getShowInternalQueries()) {
			String pattern =  "^\\/\\* IBM_";
			Pattern p = Pattern.compile(pattern);
			setExclColFilter(p, gridStmtTextIx);
			}
		else {
			setExclColFilter(null, -1);
			}
	}
	
	@Override
	protected void render(Object[][] value, Object[][] dataRow,
			GridColDesc[] gColDesc, boolean showDeltas,
			ArrayList<String> titleList, ArrayList<String> valueList) {
    	
		int len = value.length;
		int valCol, gridIx, descIx, row, valRow;
		int stmtTextIx;
		String tsStr = null;
		
		stmtTextIx = _queryResult.getColIndex("STMT_TEXT");
		
		// pre-compute the timestamp so that the timestamp in each grid line is not 
		// different by [few] MS
		if (titleList!=null  && valueList!=null) { 
			// One quoted timestamp per render call, in the database time zone when it is known, so
			// every traced line of a refresh carries the same time.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			if (TxtConn.dbTimeZone!=null) sdf.setTimeZone(TxtConn.dbTimeZone);
			final Date dt =  new Date();
			tsStr = "\"" + sdf.format(dt) + "\"";
		}
  
		// valRow walks the input rows and row counts output lines; rows skipped here do not
		// advance row, so dataRow stays packed from the top.
		for (row = 0, valRow=0; valRow<len; valRow++) {
			gridIx = 0;
			if (value[valRow][stmtTextIx] != null) {			

				// With schemas configured, a row is kept when at least one schema matches its
				// statement text under QueryFilter.FilterBySchema.
				if (TxtConn.schema != null){
					boolean hasSchema = false;
					for (int i=0; i<TxtConn.schema.length; i++) {
						if (QueryFilter.FilterBySchema((String) value[valRow][stmtTextIx], TxtConn.schema[i]))
						{
							hasSchema = true;
							
						}
					}
					
					if (!hasSchema) continue; // if the SQL does not have any of the input schema, then continue
				}

				if (titleList!=null  && valueList!=null) { // for the data gathering mode
					valueList.add(tsStr + ",");                        
				}
                                						
				for (descIx=0; descIx<_numCols; descIx++){ // cycle through the displayable columns of this row
					if (titleList!=null  && valueList!=null) { // for the data gathering mode
							// Trace data is gathered before the visibility check, so hidden
							// columns are traced too.
							super.accumulateDataForTrace(value, titleList, valueList, gColDesc,
									showDeltas, valRow, descIx); 
					}
					if (gColDesc[descIx].isVisible()) {
						valCol = _queryResult.getColIndex(gColDesc[descIx].colName);
						if (gColDesc[descIx].getFormat(true)==GridColFmt.CUSTOM_LJ ||
								gColDesc[descIx].getFormat(true)==GridColFmt.CUSTOM_RJ ) {

							dataRow[row][gridIx] = renderCustom(valRow, valCol, 
									value, gColDesc[descIx], showDeltas);							

						}

						else {
							dataRow[row][gridIx] = 
								CmpFormatters.gcdLabel(value[valRow][valCol], gColDesc[descIx], showDeltas);
						}
						
						// LJ_TEXT columns report each non-null text length as an observed width.
						if (valCol > 0 && value[valRow][valCol] != null ) {
							if (gColDesc[descIx].getFormat(true)==GridColFmt.LJ_TEXT) {
								String t = (value[valRow][valCol]).toString();
								gColDesc[descIx].setObservedWidth(t.length());
							}
						}
						
						gridIx++	;					
					
							
					}

				}
				row++;
			}
		}

		// Rows left over after filtering get empty labels, so cells from an earlier refresh are
		// not left on screen.
		for (int j=row; j<len; j++) {
			int numCol = dataRow[j].length;
			for (int k=0; k<numCol; k++) {
				dataRow[j][k] = new Label("");
			}
		}

	}
	
	/*
	 * Provides table-specific customization of cell contents
	 */
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value,
			GridColDesc gcdElem, boolean showDeltas) {
		String shortSqlText;

		if (gcdElem.colName.equals("STMT_HASH")) {
			int stmtHashIx = _queryResult.getColIndex("STMT_HASH");
			Label hashValue = CmpFormatters.mkHashcodeLabel(sqlText[valRow], gcdElem.getEffectiveColWidth());
			value[valRow][stmtHashIx] = hashValue.getText(); // Save hash code into the return array as well
			return hashValue;
		}
		if (gcdElem.colName.equals("SHORT_STMT_TEXT")) {
			// Texts over 30 characters are cut to the effective width: with width 20, a
			// 45-character text shows its first 20 characters.
			if ( sqlText[valRow].length() > 30) {
				shortSqlText = sqlText[valRow].substring(0,
						Math.min(gcdElem.getEffectiveColWidth(), sqlText[valRow].length()));
				return new Label(shortSqlText, gcdElem.getEffectiveColWidth());
			}
			else return new Label(sqlText[valRow], gcdElem.getEffectiveColWidth());
		}
		// Any other custom column gets a placeholder label.
		return new Label("#####");
	}

  
    
    // Save current values with this element
    //
    @Override
    public synchronized Object[][] getValue() {
    	return _saveValue;
    }

    @Override
    public synchronized void saveValue(Object[][] value) {
    	// Array clone copies only the outer array; the row arrays stay shared with the caller.
    	_saveValue = value.clone();
    }


    // Override to the base class: work as usual, but also recompute the 
    // query IDs for the component's new sort column and sort order
    //
    @Override
    public void setSortColumnIndex(int sortColumn) {
    	// The base update runs first; the id is then built from _sortColumnName and the direction,
    	// and the same id goes to both query slots and the refresh thread's count queries.
    	super.setSortColumnIndex(sortColumn);
        String queryID;
    	if (_sortAscending) {
    		queryID = TxtRtmonQueries.mkPkgCacheQueryId(_sortColumnName, "asc");
    	} else {
    		queryID = TxtRtmonQueries.mkPkgCacheQueryId(_sortColumnName, "desc");
    	}
        setQueryIDs(queryID, queryID);
    	_refreshThread.setCountQueryIDs(new String[] {queryID});
    }
    

    
    
    public GridDynamicSQL(GridColDesc[] gcd, 
    				int length, 
    				RefreshThread refreshThread, 
    				String sortColumnName)
    {
        super("Executed SQL (package cache)", gcd, length, refreshThread, sortColumnName);            
   }
}
