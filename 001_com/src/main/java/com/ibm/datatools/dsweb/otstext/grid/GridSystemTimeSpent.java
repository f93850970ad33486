/*
 * Renders a system time-spent breakdown as a tree-like grid in which each row belongs to one of
 * four levels. render orders the rows by the integer in their first column before GridGeneric lays
 * them out. A row's level is the first of LEVEL1 to LEVEL4 that holds a value. The MON_ELEMENT
 * cell is indented two spaces per level below the first and colored by level. Each filled level
 * column shows MILLISECONDS as a percentage of that row's DENOM_FOR_PERCENT; denominator_ is
 * reloaded from the row just before each use.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class GridSystemTimeSpent extends GridGeneric {
	// denominator used for the percentage calculation, taken from DENOM_FOR_PERCENT
	Double denominator_;
	
	
	@Override
	protected void render(	Object[][] value, Object[][] dataRow, GridColDesc[] gColDesc, boolean showDeltas,
			ArrayList<String> titleList, ArrayList<String> valueList) {
		// sort the value array so rows come out sorted by the first column
		Arrays.sort(value, new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				Object[] row1 = (Object[]) o1;
				Object[] row2 = (Object[]) o2;
				// Column 0 must hold a non-null Integer in every row; the order is ascending, e.g.
				// 3 before 7.
				int i1 = (Integer) row1[0];
				int i2 = (Integer) row2[0];			
				return i1-i2;
			}
		
		});
		
		// The sort is done in place on the same array that the inherited render then reads.
		super.render(value, dataRow, gColDesc, showDeltas, titleList, valueList);
	}
	
	
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {
		if(gcdElem.colName.equals("LEVEL1")) {
			return processLevelColumn("LEVEL1", valRow, value, gcdElem);
		}
		else if(gcdElem.colName.equals("LEVEL2")) {
			return processLevelColumn("LEVEL2", valRow, value, gcdElem);
		}
		else if(gcdElem.colName.equals("LEVEL3")) {
			return processLevelColumn("LEVEL3", valRow, value, gcdElem);
		}
		else if(gcdElem.colName.equals("LEVEL4")) {
			return processLevelColumn("LEVEL4", valRow, value, gcdElem);
		}
		else if(gcdElem.colName.equals("MON_ELEMENT")) {
			return processMonitorElement(valRow, value);
		}
		
		// Any other custom column gets a null label at the column's width.
		return CmpFormatters.mkNullLabel(gcdElem.getEffectiveColWidth());
	}
	
	
	private Label processMonitorElement(int valRow, Object[][] value) {
		int elementNdx = _queryResult.getColIndex("MON_ELEMENT");
		String monElementStr = String.valueOf(value[valRow][elementNdx]);
		// A row with no level column filled gets level 0, the unpadded format and the red default.
		int level = getLevelForRow(valRow, value);
		String formatStr = getFormatString(monElementStr, level);
		monElementStr = String.format(formatStr, monElementStr);
		
		Terminal.Color color = Terminal.Color.RED;
		if(level == 2)
			color = Terminal.Color.BLUE;
		else if(level == 3)
			color = Terminal.Color.CYAN;
		else if(level == 4)
			color = Terminal.Color.MAGENTA;
		return new Label(monElementStr, color);
	}
	

	private String getFormatString(String monElementStr, int level) {
		// Builds a right-justified width that pads two spaces per level below 1; e.g. a
		// 4-character name at level 3 gives "%1$8s", four leading spaces.
		String formatStr = "%1$";
		int strLen = monElementStr.length();
		switch(level) {
			case 1:
				formatStr = formatStr + strLen + "s";
				break;
			case 2:
				formatStr = formatStr + (strLen + 2) + "s";
				break;
			case 3:
				formatStr = formatStr + (strLen + 4) + "s";
				break;
			case 4:
				formatStr = formatStr +  (strLen + 6) + "s";
				break;
			default:
				formatStr = formatStr + "s";
				break;
		}
		return formatStr;
	}


	private Label processLevelColumn(String level, int valRow, Object[][] value, GridColDesc gcdElem) {
		int levelNdx = _queryResult.getColIndex(level);
		Object levelObj = value[valRow][levelNdx];
		if(levelObj != null) {
			// The denominator must be reloaded from this row, since each row carries its own
			// DENOM_FOR_PERCENT.
			computeDenominator(valRow, value);
			int milliSecondNdx = _queryResult.getColIndex("MILLISECONDS");
			// A null time counts as 0.0; going through a string lets any numeric cell type parse
			// to Double.
			Double monitorElementTime = value[valRow][milliSecondNdx] == null ? 0.0 : Double.valueOf("" + value[valRow][milliSecondNdx]);
	
			return CmpFormatters.mkPercentageLabel(monitorElementTime, denominator_, gcdElem.getEffectiveColWidth());
		}
		
		// A row shows a percentage only under the level columns it fills; the others get a null
		// label.
		return CmpFormatters.mkNullLabel(gcdElem.getEffectiveColWidth());
	}


	private int getLevelForRow(int valRow, Object[][] value) {
		String colNdx = "LEVEL";
		// Scans from LEVEL1 upward, so the lowest filled level wins.
		for(int i=1; i<=4; i++) {
			int levelNdx = _queryResult.getColIndex(colNdx + i);
			Object levelObj = value[valRow][levelNdx];
			if(levelObj != null)
				return i;
		}
		return 0;
	}


	/**
	 * read the percentage denominator from the given row, defaulting to 100
	 * @param valRow
	 * @param value
	 */
	private void computeDenominator(int valRow, Object[][] value) {
		int denomNdx = _queryResult.getColIndex("DENOM_FOR_PERCENT");
		denominator_ = value[valRow][denomNdx] == null ? 100.0 : Double.valueOf("" + value[valRow][denomNdx]);
	}


	/**
	 * Fixes the grid title and passes the rest to GridGeneric.
	 */
	public GridSystemTimeSpent(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		super("Throughput - Time spent (System)", gcd, length, refreshThread, sortColumnName);
	}

}
