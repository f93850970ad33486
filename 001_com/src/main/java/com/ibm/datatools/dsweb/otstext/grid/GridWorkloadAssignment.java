package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.internal.SqlTextCache;
import com.ibm.datatools.rtmon.engine.ExecId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * This is a grid that presents workload assignments. Its construction is largely driven by the GridGeneric class.
 */
public class GridWorkloadAssignment extends GridGeneric
{

	/**
	 * preRender fills this and renderCustom reads it by row index. Rows must keep the same order
	 * and count between the two calls.
	 */
	String [] sqlText = null;
	
	/**
	 * A hook during pre-rendering, before render, in which grid specific modifications
	 * to the value array can be made.
	 *
	 * @param value
	 * @param gColDesc
	 * @param showDeltas
	 */
	@Override
	protected void preRender(Object[][] value, GridColDesc[] gColDesc, boolean showDeltas)
	{
		// set the statement text from the sql text cache
		sqlText = new String[value.length];
		ExecId [] execIds = new ExecId [ value.length ];
		
		int executableIdIx = _queryResult.getColIndex("EXECUTABLE_ID");
		int stmtTextIx = _queryResult.getColIndex("STMT_TEXT");
		for (int i = 0; i < value.length; i++ )  
		{
			// Every row must hold EXECUTABLE_ID as a byte[]; any other type fails this cast.
			execIds[i] = new ExecId( (byte[]) value[i][executableIdIx]);			
		}
		// Each sqlText[i] is written back into row i, so the lookup must return one entry per
		// ExecId, in the same order.
		sqlText = SqlTextCache.getSqlTexts(execIds);
		for (int i = 0; i < sqlText.length; i++) {
			// for all rows in the result
			value[i][stmtTextIx] = sqlText[i];	// put the sql text into STMT_TEXT
		} 		
		
		
		
		// If we don't show the internal queries we need to exclude the rows that have INTERNAL_APPL equals to Yes.
		// Get the index of the column to filter by.
		int internalApplIx = getColIx ("INTERNAL_APPL");
		
		if(!TxtRootWin.getShowInternalQueries())
		{
			// Rows whose INTERNAL_APPL starts with "Yes" are hidden. The else branch clears the
			// filter so that those rows show again.
			String pattern = "^Yes";
			Pattern p = Pattern.compile(pattern);
			setExclColFilter(p, internalApplIx);
		}
		else
			setExclColFilter(null, -1);
	}



	/**
	 * Overrides base class render method and allows processing of additional derived columns for specific
	 * grids.
	 * <p>This processing expects current metric data that corresponds to the described column headings,
	 * the formatted output values will be returned in the dataRow array, which matches the column headings.
	 * <p>Left over rows of the dataRow array are filled with blank labels.
	 *
	 * @param value
	 * @param dataRow
	 * @param gColDesc
	 * @param showDeltas
	 * @param titleList
	 * @param valueList
	 */
	@Override
	protected void render(Object[][] value, Object[][] dataRow, GridColDesc[] gColDesc, boolean showDeltas, ArrayList<String> titleList, ArrayList<String> valueList) {

		int len = value.length;
		if (value.length == 0 || dataRow.length == 0) {
			return; // either value or labels can be 0 rows.
		}
		_queryResult.getColIndex("STMT_TEXT");
		String tsStr = null;
		// Counts rows written to dataRow; valRow counts rows of value.
		int row = 0; // row number in the view may be different of from row number in query data
		if (titleList != null && valueList != null)
		{
			// One timestamp per call, shared by every traced row. It uses the database time zone
			// when one is known, otherwise the local one.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");			
			if (TxtConn.dbTimeZone != null)
			   sdf.setTimeZone(TxtConn.dbTimeZone);
			tsStr = "\"" + sdf.format(new Date()) + "\"";
		}
		for (int valRow = 0; valRow < len; valRow++) {
			int gridIx = 0; // relative to the grid columns what the column is being populated
			if (titleList != null && valueList != null)
				valueList.add(tsStr+",");
			// descIx walks every descriptor, hidden ones included, so the trace gets all columns,
			// while gridIx advances only for visible ones.
			for (int descIx = 0; descIx < _numCols; descIx++) {
				if (titleList != null && valueList != null)
					super.accumulateDataForTrace(value, titleList, valueList, gColDesc, showDeltas, valRow, descIx);
				if (gColDesc[descIx].isVisible()) { // do not write to labels later used by the grid if not visible
					int valCol = _queryResult.getColIndex(gColDesc[descIx].colName);
					// custom columns are formatted by the renderCustom method,
					// regular data columns by CmpFormatters
					if (gColDesc[descIx].getFormat(showDeltas) == GridColFmt.CUSTOM_LJ
							|| gColDesc[descIx].getFormat(showDeltas) == GridColFmt.CUSTOM_RJ) {
						dataRow[row][gridIx] = renderCustom(valRow, valCol, value, gColDesc[descIx], showDeltas);
					} else {
						dataRow[row][gridIx] = CmpFormatters.gcdLabel(value[valRow][valCol], gColDesc[descIx],
								showDeltas);
					}
					// Only non-null LJ_TEXT values outside column 0 feed the observed column
					// width.
					if (valCol > 0 && value[valRow][valCol] != null) // save back longest 
					{
						if (gColDesc[descIx].getFormat(showDeltas) == GridColFmt.LJ_TEXT) {

							String t = value[valRow][valCol].toString();
							gColDesc[descIx].setObservedWidth(t.length());
						}
					}
					gridIx++; // tracks display columns separately from metric columns

				} // end if visible check
			} // for each col in this row of labels
			row++; // increment for rows in case not all results displayed
		} // for each row of metrics AKA value

		// ensure that left over rows in the labels array provided are blank
		for(int j = row; j < dataRow.length; j++)
		{
			int numCol = dataRow[j].length;
			for(int k = 0; k < numCol; k++)
			{
				dataRow[j][k] = new Label(""); // left over rows should be entirely blank.
			}
		}


	}

	/**
	 * This method is an override of the base class method that allows subclasses to return a label specifically
	 * for one of the columns.
	 *
	 * @param valRow
	 * @param valCol
	 * @param value
	 * @param gcdElem
	 * @param showDeltas
	 */
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {
		if ( gcdElem.colName.equals("SHORT_STMT_TEXT") )
		{			
			// Reads the text saved by preRender, not value, so valRow must index the same row as
			// in that call.
			if (sqlText[valRow] == null)
			{
				return new Label("-", gcdElem.getEffectiveColWidth());
			}
			else if (sqlText[valRow].length() > 30 ) {
				// Text is cut to at most one less than the effective column width. For example, a width of
				// 20 shows 19 characters.
				String shortSqlText = sqlText[valRow].substring(0, Math.min(sqlText[valRow].length(), gcdElem.getEffectiveColWidth()-1));
				return new Label(shortSqlText, gcdElem.getEffectiveColWidth());
			}
			else
			{
				return new Label(sqlText[valRow], gcdElem.getEffectiveColWidth());
			}
		}
		else
			return new Label("#####");
	}

	/**
	 * Returns the saved off values needed to correctly determine delta values.
	 *
	 * @return Object[][] matrix of saved values used to calculate delta values
	 */
	@Override
	public synchronized Object[][] getValue() {

		// Returns the saved array itself. saveValue clones only the outer array, so its rows are
		// the same objects the caller passed, including the STMT_TEXT written in preRender.
		return _saveValue;

	}

	/**
	 * Saves a shallow copy of the values needed to correctly determine delta values.
	 *
	 * @param value matrix of values used to calculate delta values
	 */
	@Override
	public synchronized void saveValue(Object[][] value) {

		// save backup for next round.
		_saveValue = value.clone();
	}


	/**
	 * Constructor
	 *
	 * @param title
	 * @param gcd
	 * @param length
	 * @param refreshThread
	 * @param sortColumnName
	 */
	public GridWorkloadAssignment(String title, GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		// All layout comes from the descriptors; this grid adds only statement text handling and
		// the internal query filter.
		super(title, gcd, length, refreshThread, sortColumnName);

	}

}
