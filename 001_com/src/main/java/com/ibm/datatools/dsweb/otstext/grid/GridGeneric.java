package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.TextGraphics;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.StatusBarBottom;
import com.ibm.datatools.dsweb.otstext.gui.CSVFileHelper;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GridGeneric extends BaseCmp {
	
	protected int _numCols, _numVisibleCols;
	protected Object[][]  _saveValue = null;
	private GUIScreen _gui;	
	protected GridColDesc[] _gcd;	
	private Component[] _colTitleRow1, _colTitleRow2, _hRuleRow;
	
	protected QueryResult _queryResult;
	private String _deltaQueryID;
	private String _counterQueryID;
	/**
	 * Synchronized with setQueryIDs so readers on other threads see the latest pair.
	 */
	protected synchronized String getQueryID(boolean showDelta) {
		return showDelta ? _deltaQueryID : _counterQueryID;
	}
	protected synchronized void setQueryIDs(String deltaQueryID, String countQueryID) {
		_deltaQueryID = deltaQueryID;
		_counterQueryID = countQueryID;
	}
	
	// Hardcoded sort failsafe backup copy
	private String _defaultSortColumnName = null;
	private Boolean _defaultSortAscending = null;
	
	protected int _sortColumn = -1;
	protected String _sortColumnName;
	protected boolean _sortAscending = true;
	// The paged scroll region is fixed to exclude header info, add 3.
	private final int GRID_HEAD_ROWS = 3;
	// Number of screen rows not available to the grid when filling with blank rows.
	private final int MIN_WINDOW_ROWS = 8;
	/**
	 * Rows per page, 0 until the first repaint; paging and refreshGrid do nothing while it is not
	 * positive.
	 */
	private int _height;
	private int _currentPage = 1;
	/**
	 * Table row cache: the 3 header rows, then data rows, so data row i sits at i +
	 * GRID_HEAD_ROWS.
	 */
	private Component[][] _dataRow = null;
	private int _dataRows;

	private Pattern _inclRowFilterRegex;
	public Pattern getInclRowFilterRegex() {
		return _inclRowFilterRegex;
	}
	public void setInclRowFilterRegex(Pattern ifr) {
		_inclRowFilterRegex = ifr;
	}
	
	private Pattern _exclColFilterRegex;
	private int _exclColFilterIx = -1;
	// Column index is the absolute one not the relative one.
	public void setExclColFilter(Pattern ecr, int colIx) {
		_exclColFilterRegex = ecr;
		_exclColFilterIx = colIx;
		// Unhide this column if hidden.
		if (colIx > -1 && _gcd != null && _gcd[colIx].isMadeHidden())
			_gcd[colIx].unforceHidden();
	}
	public Pattern getExclColRegex() {
		return _exclColFilterRegex;
	}
	/**
	 * Absolute (unfiltered) filter column index
	 * @return
	 */
	public int getExclColFilterIx() {
		return _exclColFilterIx;
	}
	/**
	 * Filtered (visible) filter column index
	 * @return
	 */
	public int getGridExclColFilterIx() {
		if (_exclColFilterIx == -1)  // N/A
			return -1;

		// Filter column 5 with columns 1 and 3 hidden gives grid index 3.
		int gridExclColFilterIx = _exclColFilterIx;
		
		if (_gcd != null) {
			for (int descIx = 0; descIx < _gcd.length; descIx++) {
				if (descIx >= _exclColFilterIx)	// Reached position of the filter col?
					break; // Done

				// If we're dealing with a hidden column with a lower absolute index 
				// than the filter col then its rel ix is less, so decrement it (now 0-based).
				if (!(_gcd[descIx].isVisible()))
						gridExclColFilterIx--;
			}
		}
		return gridExclColFilterIx;
	}
	
	private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
	private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
	private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;
	public static final String DASH_LINE15 = "---------------";
	public static final String DASH_LINE10 = "----------";
	private int _prevVisibleCols = _numVisibleCols;
	private GridColDesc[] _originalGCD;
	private boolean _allowColReorder;

	/**
	 * Recomputes every visible flag and _numVisibleCols within a budget of terminal columns minus
	 * 4. Each shown column costs max(expectedWidth, 8) plus 1 for padding, though the fit test
	 * leaves out that 1. With 80 terminal columns the budget is 76, and widths 5, 12 and 30 cost
	 * 9, 13 and 31, 53 in total. Precedence is sort column, filter column, explicitly shown, then
	 * HI, MD, LO, each in array order. The priority passes skip forced-hidden columns, and a
	 * column no pass touches keeps its previous flag.
	 */
	public void evalColumnVisibility() {
		int terminalWidth = TxtMain.getTerminalSize().getColumns() - 4;
		int allocatedWidth = 0, minAvg = 8;
		// The count must equal the cells render fills per row, since setQueryResult sizes each row
		// array with it.
		_numVisibleCols = 0;
			
		// The sort and filter columns are shown even if they alone exceed the budget; the
		// grid-index lookups for both count only hidden columns to their left.
		if (_sortColumn != -1) {
			_gcd[_sortColumn].setVisible(true);	// Always include the sort column (excl)
			allocatedWidth += Math.max(_gcd[_sortColumn].expectedWidth(), minAvg) + 1;
			_numVisibleCols++;
		}
		
		if (_exclColFilterIx != -1 && _exclColFilterIx != _sortColumn) {
			_gcd[_exclColFilterIx].setVisible(true);	// Always include the filter column (excl)
			allocatedWidth += Math.max(_gcd[_exclColFilterIx].expectedWidth(), minAvg) + 1;
			_numVisibleCols++;
		}
		
		int i;
		// START BY USING COLS EXPLICITLY MADE VISIBLE
		for (i = 0; i < _gcd.length; i++) {
			GridColDesc gcd = _gcd[i];
			if (gcd.isMadeVisible() && i != _sortColumn && i != _exclColFilterIx) {
				if (allocatedWidth + Math.max(gcd.expectedWidth(), minAvg) < terminalWidth) {
					gcd.setVisible(true);
					allocatedWidth += Math.max(gcd.expectedWidth(), minAvg) + 1;
					_numVisibleCols++;
				} else
					gcd.setVisible(false);
			}
		}

		// ADD IN ALL HI COLS
		for (i = 0; i < _gcd.length; i++) {
			GridColDesc gcd = _gcd[i];
			if (gcd.displayPriority == HI && !gcd.isMadeVisible() && i != _sortColumn && i != _exclColFilterIx) {
				if (allocatedWidth + Math.max(gcd.expectedWidth(), minAvg) < terminalWidth && !gcd.isMadeHidden()) {
					gcd.setVisible(true);
					allocatedWidth += Math.max(gcd.expectedWidth(), minAvg) + 1;
					_numVisibleCols++;
				} else
					gcd.setVisible(false);
			}
		}
		
		// ... AND MEDIUM COLUMNS
		for (i = 0; i < _gcd.length; i++) {
			GridColDesc gcd = _gcd[i];
			if (gcd.displayPriority == MD && !gcd.isMadeVisible() && i != _sortColumn && i != _exclColFilterIx) {
				if (allocatedWidth + Math.max(gcd.expectedWidth(), minAvg) < terminalWidth && !gcd.isMadeHidden()) {
					gcd.setVisible(true);
					allocatedWidth += Math.max(gcd.expectedWidth(), minAvg) + 1;
					_numVisibleCols++;
				} else
					gcd.setVisible(false);
			}
		}
		
		// ... AND LO COLS
		for (i = 0; i < _gcd.length; i++) {
			GridColDesc gcd = _gcd[i];
			if (gcd.displayPriority == LO && !gcd.isMadeVisible() && i != _sortColumn && i != _exclColFilterIx) {
				if (allocatedWidth + Math.max(gcd.expectedWidth(), minAvg) < terminalWidth && !gcd.isMadeHidden()) {
					gcd.setVisible(true);
					allocatedWidth += Math.max(gcd.expectedWidth(), minAvg) + 1;
					_numVisibleCols++;
				} else
					gcd.setVisible(false);
			}
		}
	}
	
	
	/**
	 * Converts text to integer. Returns -1 on parse error.
	 * 
	 * @param textIn
	 * @return
	 */
	public Integer txtToInt(String textIn) {
		// -1 doubles as the error value; reorderColumns rejects it as out of range.
		Integer intOut = -1;
		if (textIn != "") {
			try {
				intOut = new Integer(textIn);
			} catch (NumberFormatException fmtEx) {
				intOut = -1;
			}
		}
		return intOut;
	}
	
	public void reorderColumns(String orderString) {
		Integer[] indexes = new Integer[_gcd.length];
		// Parse reorder command into column position indices.
		int j, i = 0;
		// j advances past each token by its length plus one for the comma, so a fully valid
		// directive leaves j one past the end, and the decremented j below equals the string
		// length. For "2,0" j ends at 4, and 4 - 1 = 3 is the length. A bad token, a trailing
		// comma or more tokens than columns leaves j short, and nothing is applied.
		for (j = 0; j < orderString.length() && i < indexes.length; j += 1) {
			String aCol;
			int endPos = orderString.indexOf(",", j);
			if (endPos >= 0)
				aCol = orderString.substring(j, endPos);
			else
				aCol = orderString.substring(j, orderString.length());
			// Empty and non-numeric tokens come back as -1 and are rejected as out of range below.
			int colPos = txtToInt(aCol);
			// Check for dupes or column positions out of range.
			int dupPos = -1;
			for (int k = 0 ; k < i; k++) {
				if (indexes[k] == colPos) {
					dupPos = colPos;
					break;
				}
			}
			if (dupPos != -1) {
				TxtMain.logMsg("Column " + dupPos + " appears twice in column reordering directive '" + orderString + "'.");
				break;
			} else if (colPos < 0 || colPos >= _gcd.length) {
				TxtMain.logMsg("Column '" + aCol + "' in column reordering directive '" + orderString + "' is out of range.");
				break;
			} else {
				indexes[i++] = colPos;
				j += aCol.length();
			}
		}
		// Now use those indices to reorganize the column array.
		// First check whether we're at the end - no checked errors.
		if (--j > 0 && j == orderString.length()) {
			// The columns to reorder, and where to put them in the table.
			int counter = 0;
			// Listed columns move, in the order given, to positions 0, 1, and so on; unlisted ones
			// keep their relative order after them. With A B C D and "2,0", C moves to slot 0
			// giving C A B D, A's pending index 0 becomes 1, and moving it to slot 1 copies
			// nothing.
			while (counter < indexes.length && indexes[counter] != null) {
				// Extract the column to move.
				GridColDesc colDesc = _gcd[indexes[counter]];
				// Mark it as user re-ordered for later reference
				colDesc.setWasReordered(true);
				// Shift all the columns between the [curr] and [column pos] positions right by one in array.
				System.arraycopy(_gcd, counter, _gcd, counter + 1, indexes[counter] - counter);
				// Drop the [column to move] into its new position.
				_gcd[counter] = colDesc;
				// Adjust following indices that were shifted right by the move.
				for (int i1 = counter + 1; i1 < indexes.length && indexes[i1] != null; i1++) {
					// Moving a column to slot counter shifts every column from counter up to its
					// old slot right by one, so pending indices below the moved one are bumped.
					if (indexes[i1] < indexes[counter])
						indexes[i1] = indexes[i1] + 1;
				}
				counter += 1;
			}
		} else if (indexes[0] != null) {
			// Parsing stopped early on an error, so the directive is not applied.
			TxtMain.logMsg("Bad column reordering directive '" + orderString + "' ignored.");
		}
		// the reordering may have changed the position of the sort column, so find it again.
		_sortColumn = lookupSortColumnName(_gcd, _sortColumnName);
	}
	
	public void setOriginalColumnsOrder() {
		// Cloning again keeps _originalGCD intact for later resets, since reorderColumns
		// rearranges _gcd in place. The descriptors themselves are shared, so their reorder flags
		// are cleared here.
		_gcd = _originalGCD.clone();	// Cloned old version
		for (GridColDesc colDesc : _gcd) {
			if (colDesc.wasReordered()) {
				colDesc.setWasReordered(false);
			}			
		}
		// The reset may have changed the position of the sort column, so find it again.
		_sortColumn = lookupSortColumnName(_gcd, _sortColumnName);
	}

	/**
	 * Force-hides one column per call: the first visible one that is neither the sort column nor
	 * HI priority. The forced flag makes the priority passes in evalColumnVisibility skip it until
	 * it is cleared.
	 */
	public void scrollLeft() {
		GridColDesc[] gcd = getColDesc(TxtRootWin.getShowDeltas());
		for (int i = 0; i < gcd.length; i++) {
			if (gcd[i].isVisible() &&
				i != getSortColumnIndex() && 
				gcd[i].displayPriority != HI) {
				// Found first nibble. Do not allow removal of high priority cols.
				gcd[i].forceHidden();
				break;
			}
		}
	}

	/**
	 * Unhides one forced-hidden column per call: the last one before the first visible column
	 * after it, or else the last forced-hidden column. Columns hidden 0 then 1 by scrollLeft come
	 * back 1 then 0.
	 */
	public void scrollRight() {
		GridColDesc[] gcd = getColDesc(TxtRootWin.getShowDeltas());
		int prevHiddenCol = -1;	// Assume nothing hidden
		for (int i = 0; i < gcd.length; i++) {
			if (gcd[i].isVisible() && prevHiddenCol != -1) {
				gcd[prevHiddenCol].unforceHidden();
				break;
			} else if (gcd[i].isMadeHidden()) {
				prevHiddenCol = i;
				continue;
			}
		}
		// if all the cols in the table are visible then we couldn't find a hidden one.
		if (prevHiddenCol != -1 && gcd[prevHiddenCol].isMadeHidden())
			// get the last hidden col in the table and unhide it.
			gcd[prevHiddenCol].unforceHidden();
	}

	@Override
	public void repaint(TextGraphics graphics) {
		// Rows per page are the drawn height minus the 3 header rows; a change alters the page
		// count, so the status bar is refreshed.
		int vHeight = graphics.getHeight() - GRID_HEAD_ROWS;
		if (vHeight != _height) {
			_height = vHeight;
			if (_height > 0)
				StatusBarBottom.refresh();
		}
		super.repaint(graphics);
	}
	
	public void scrollPageUp() {
		if (_currentPage > 1 && _height > 0) {
			_currentPage--;
			refreshGrid();
		}
	}
	
	public void scrollPageDown() {
		// Pages are 1-based: height 20 with 45 rows allows pages 1 to 3, since 3 * 20 is not below
		// 45.
		if (_height > 0 && _currentPage * _height < _dataRows) {
			_currentPage++;
			refreshGrid();
		}
	}
	   
	public synchronized void refreshGrid() {
		// Must be initialized by repaint function first (happens in Lanterna event thread).
		if (_height <= 0)
			return;
		// check to see if we need to build these. Cannot do at construction because col titles, etc. are not required.
		if (_dataRow == null) {
			// The cache must be captured before removeAllRows below, while the table still holds
			// the headers and every data row.
			int tableRows = GRID_HEAD_ROWS + _dataRows;	// Add 3 rows of headers.
			_dataRow = new Component[tableRows][_numVisibleCols];
			for (int i = 0; i < tableRows; i++)
				_dataRow[i] = getRow(i);	// add all the rows once
		}
		// Rebuild the entire current page of data, plus header.
		removeAllRows();
		// Add the first 3 rows of column headers. Then adjust rel. row r/t paging.
		for (int i = 0; i < GRID_HEAD_ROWS; i++)
			addRow(_dataRow[i]);
		// Do not allow invalid page rows to be set.
		int prevPageRows = (_currentPage-1) * _height;
		// When data shrank, step back until the page's first row exists. With 25 rows and height
		// 20, page 3 starts at 40, so it drops to page 2, which starts at 20.
		while (_currentPage > 1 && prevPageRows >= _dataRows) {
			_currentPage--;
			prevPageRows = (_currentPage-1) * _height;
		}
		// On proper page, so add the correct set of rows.
		for (int i = (_currentPage-1) * _height; i < _dataRows ; i++) {
			addRow(_dataRow[i + GRID_HEAD_ROWS]);
		}
		// Pads with empty labels up to terminal rows minus 8 so rows left from a longer page are
		// blanked; blank rows need the table's column count.
		int fillRows = TxtMain.getTerminalSize().getRows();
		fillRows -= MIN_WINDOW_ROWS;
		//fill in rows with spaces to account for removed ones
		//(paged down to page with fewer rows ending up with old rows) 
		for (int valRow = getNrOfRows(); valRow < fillRows; valRow++) {
			Component[] blankRow = new Component[_numVisibleCols];
			for (int valCol = 0; valCol < _numVisibleCols; valCol++)
				blankRow[valCol] = new Label("");
			addRow(blankRow);
		}
		// Now that the new row data has been added, update the status bar.
		StatusBarBottom.refresh();
	}    
	
	@Override
	public void setQueryResult(final HashMap<String, QueryResult> monData, final boolean showDeltas) {
		Object[][]  value = null;	
		
		if (_gcd.length == 0)
			return;
		
		injectSyntheticResults(monData, showDeltas);
		
		CSVFileHelper csvFileHelper = TxtRootWin.getSingletonInstance().getCSVFileHelper();
		// The export writer is flushed and closed from the GUI thread once the rows are rendered.
		if (csvFileHelper != null) {
			csvFileHelper.setCloseExportWriterFromGUiThread(true);
		}

		// Used to contain data for the CSV tracing.
		ArrayList<String> titleList = (csvFileHelper != null) ? new ArrayList<String>() : null;
		ArrayList<String> valueList = (csvFileHelper != null) ? new ArrayList<String>() : null;
		// Sets up the column headers for the csv tracing.
		if (csvFileHelper != null) {
			setupForTrace(titleList, _gcd);
		}
		
		_queryResult = monData.get(getQueryID(showDeltas));
		value = _queryResult.getData();	
		preRender(value, _gcd, showDeltas);
		
		// Must follow preRender and come before dataRow is allocated, because render fills exactly
		// _numVisibleCols cells and the grid sort index depends on the new flags.
		evalColumnVisibility();
		
		int rows = monData.get(getQueryID(showDeltas)).getData().length;
		final Component[][] dataRow = new Component[rows][_numVisibleCols];
		render(value, dataRow, _gcd, showDeltas, titleList, valueList);
				
		// dataRow holds only visible columns, so sort takes the grid index while the format comes
		// from the absolute descriptor.
		int sortColNdx = getGridSortColumnIndex();
		if (sortColNdx != -1)
			sort(dataRow, sortColNdx, isSortAscending(), _gcd[_sortColumn].getFormat(showDeltas));
	
		
		// Add the rendered rows in the event thread.
		final int length = value.length;
		// Table rows are changed only inside this action; the labels and their sort are prepared
		// beforehand on the calling thread.
		_gui.runInEventThread(new Action() {
			public void doAction() {			
				if (_numVisibleCols == _prevVisibleCols) {
					// Remove rows from cmp in reverse order, as rows after a 
					// new empty one are displayed in the first empty position.
					for (int valRow = getNrOfRows() - 1; valRow >= 0; valRow--)
						removeRow(valRow);
				} else
					alterTableStructure(_numVisibleCols);
				// Makes refreshGrid capture the rows of this reload.
				_dataRow = null;		
				// Call now (event thread) to add correct column header data and count of 3.				
				addColumnHeaders(_gcd, showDeltas);
				// Lock on the shared CSVFileHelper lock while the rows are added and exported.
				CSVFileHelper csvFileHelper = TxtRootWin.getSingletonInstance().getCSVFileHelper();
				// With no CSV helper a fresh object leaves the block uncontended; otherwise this
				// lock is the one also held around the trace accumulation below.
				Object lock = (csvFileHelper != null) ? CSVFileHelper.lock : new Object();
				synchronized (lock) {					
					renderRows(dataRow, length, csvFileHelper);
				}		
				// Counts rows that passed the filters rather than query rows, so paging follows
				// what is shown.
				_dataRows = getNrOfRows() - GRID_HEAD_ROWS;

				// Page 1 is already in place and only needs padding; a later page is rebuilt by
				// refreshGrid, which may step the page back.
				if (_currentPage <= 1) {			
					int fillRows = TxtMain.getTerminalSize().getRows();
					fillRows -= MIN_WINDOW_ROWS;
					//fill in rows with spaces to account for removed ones
					for (int valRow = getNrOfRows(); valRow < fillRows; valRow++) {
						Component[] blankRow = new Component[_numVisibleCols];
						for (int valCol = 0; valCol < _numVisibleCols; valCol++)			
							blankRow[valCol] = new Label("");
						addRow(blankRow);
					}
					StatusBarBottom.refresh();
				} else
					refreshGrid();
			}

			// Exports the headers and each added row, then flushes and closes the export writer,
			// so one export holds a single refresh.
			private void renderRows(final Component[][] dataRow, final int length, CSVFileHelper csvFileHelper) {
				printColumnHeadersToCSVforExport(_colTitleRow1, _colTitleRow2, csvFileHelper);
				Pattern inclRowFilterRegex = TxtRootWin.getSingletonInstance().getInclRowFilterRegex();
				Pattern exclColFilterRegex = getExclColRegex();
				boolean filterRegex = inclRowFilterRegex != null || exclColFilterRegex != null;
				int exclColFilterIx = getGridExclColFilterIx();	
				for (int valRow = 0; valRow < length; valRow++) {
					if (filterRegex) {
						if (!rowFiltered(dataRow[valRow], inclRowFilterRegex, exclColFilterRegex, exclColFilterIx)) {
							addRow(dataRow[valRow]);
							printDataRowToCSVForExport(dataRow[valRow], csvFileHelper);
						}
					} else {
						addRow(dataRow[valRow]);
						printDataRowToCSVForExport(dataRow[valRow], csvFileHelper);
					}
				}    
				if (csvFileHelper != null && csvFileHelper.getExportFileWriter() != null)
					csvFileHelper.flushAndCloseExportWriter();
			}
			
		});    		
		saveValue(value);		
		// Push the trace data onto the accumulator array lists in the CSVFileHelper singleton.
		if (csvFileHelper != null) {
			synchronized (CSVFileHelper.lock) {
				csvFileHelper.addTitlesToGridTitleList(titleList);
				csvFileHelper.addValuesToGridValueList(valueList);
			}
		}
		Pattern regexPat = TxtRootWin.getSingletonInstance().getInclRowFilterRegex();
		if (_prevVisibleCols != _numVisibleCols || csvFileHelper != null || regexPat != null)
			StatusBarBottom.refresh();
	}
	
	/**
	 * Returns true when the row is to be dropped. With an include regex the row stays only if some
	 * cell's text contains a match. The exclude regex then looks only at the filter column and
	 * drops the row on a match or a missing cell, even if the include test passed.
	 */
	private boolean rowFiltered(Component[] row, Pattern inclRowFilterRegex, Pattern exclColFilterRegex, int exclColFilterIx) {
		boolean filtered = true;
		String colStr = null;
		Matcher m = null;
		if (inclRowFilterRegex != null) {
			for (int i = 0; i < row.length; i++) {
				colStr = ((Label)row[i]).getText();
				m = inclRowFilterRegex.matcher(colStr);
				if (m.find()) {
					filtered = false;
					break;
				}				
			}
		} else
			filtered = false;		
		if (exclColFilterRegex != null) {
			// Indexed by grid position; evalColumnVisibility always shows the filter column, so
			// the index lands on it.
			Label lab = (Label) row[exclColFilterIx];
			if (lab == null) { 
				filtered = true;
			} else {
				colStr = ((Label)row[exclColFilterIx]).getText();
				m = exclColFilterRegex.matcher(colStr);
				if (m.find())
					filtered = true;
			}
		} 
		return filtered;
	}	

	public synchronized Object[][] getValue() {
		return null;
	}
	
	
	public synchronized void saveValue(Object[][] value) { 
	}
	
	/**
	 * Sorts the rows in place on grid column colPos; Arrays.sort on objects is stable, so equal
	 * keys keep render order.
	 */
	protected void sort(final Component[][] data, final int colPos, final boolean sortOrder, final GridColFmt format) {	
		class StringComparator implements Comparator<Component[]> {
			
			private int _colPos = 0;
			private boolean _sortOrder = true;
			private GridColFmt _format;
			
			private long kbUnit = 1024;
			private long mbUnit = kbUnit * 1024;
			private long gbUnit = mbUnit * 1024;
			private long tbUnit = gbUnit * 1024;
			
			public StringComparator(int colPos, boolean sortOrder, GridColFmt format) {
				_colPos = colPos;
				_sortOrder = sortOrder;
				_format = format;
			}
			
			@Override
			public int compare(Component[] o1, Component[] o2) {
				
				String s1 = ((Label)o1[_colPos]).getText();
				String s2 = ((Label)o2[_colPos]).getText();
				if (_format == GridColFmt.PROMOTE_BYTES_LABEL && TxtRootWin.getMemoryFormatKMG() == true) {
					double l1 = 0;
					double l2 = 0;
					// convert bytes to a numeric
					String unit = s1.substring(s1.length()-1);
					String value = s1.substring(0, s1.length()-1);
					if (unit.equals("K")) {
						l1 = Double.valueOf(value) * kbUnit;
					} else if (unit.equals("M")) {
						l1 = Double.valueOf(value) * mbUnit;
					} else if (unit.equals("G")) {
						l1 = Double.valueOf(value) * gbUnit;
					} else if (unit.equals("T")) {
						l1 = Double.valueOf(value) * tbUnit;
					}
					unit = s2.substring(s2.length()-1);
					value = s2.substring(0, s2.length()-1);
					if (unit.equals("K")) {
						l2 = Double.valueOf(value) * kbUnit;
					} else if (unit.equals("M")) {
						l2 = Double.valueOf(value) * mbUnit;
					} else if (unit.equals("G")) {
						l2 = Double.valueOf(value) * gbUnit;
					} else if (unit.equals("T")) {
						l2 = Double.valueOf(value) * tbUnit;
					}
					// now compare
					if (l1 == l2)
						return 0;
					if(_sortOrder) {
						return l1 < l2 ? -1 : 1;  
					} else {
						return l1 < l2 ? 1 : -1;
					}
				} else if (_format == GridColFmt.LONG || _format == GridColFmt.DOUBLE || _format == GridColFmt.INT ) {
					double l1 = 0;
					double l2 = 0;
					// A cell that fails to parse ranks as 0.
					try {
						l1 = Double.valueOf(s1);
					} catch (NumberFormatException nfe) {
					}
					try {
						l2 = Double.valueOf(s2);
					} catch (NumberFormatException nfe) {
					}
					if (l1 == l2)
						return 0;
					if(_sortOrder) {
						return l1 < l2 ? -1 : 1;  
					} else {
						return l1 < l2 ? 1 : -1;
					}					
				} else {				
					int cmp = s1.compareTo(s2);
					if(_sortOrder) {
						return cmp;
					} else {
						return -cmp;
					}
				}
			}
		}
		StringComparator stringComparator = new StringComparator(colPos,sortOrder, format);
        Arrays.sort(data, stringComparator);
	}
	
	/*
	 * ADD COLUMN HEADERS 
	 */	
	protected void addColumnHeaders(GridColDesc[] gcd, boolean showDeltas) {
		int nrVisCols = _numVisibleCols;
		int gridSortCol = getGridSortColumnIndex();
		if (_colTitleRow1.length != nrVisCols) {
			_colTitleRow1 = new Component[nrVisCols];
			_colTitleRow2 = new Component[nrVisCols];
			_hRuleRow = new Component[nrVisCols];
		}
		for (int i = 0, j = 0; i < _numCols; i++) {
			if (gcd[i].isVisible()) {
				if (gcd[i].getFormat(true) == GridColFmt.LJ_TEXT ||  gcd[i].getFormat(true) == GridColFmt.RJ_TEXT
						|| gcd[i].getFormat(true) == GridColFmt.CUSTOM_LJ) {
					_colTitleRow1[j] = new Label(gcd[i].getColTitle1(showDeltas));
					_colTitleRow2[j] = new Label(gcd[i].getColTitle2(showDeltas));
				} else { // other formats are right-justified
					_colTitleRow1[j] = CmpFormatters.mkRjTextLabel(gcd[i].getColTitle1(showDeltas), gcd[i].expectedWidth(), Terminal.Color.BLACK);
					_colTitleRow2[j] = CmpFormatters.mkRjTextLabel(gcd[i].getColTitle2(showDeltas), gcd[i].expectedWidth(), Terminal.Color.BLACK);
				}
				String separatorChar;
				if(j == gridSortCol) {
					if (isSortAscending())
						separatorChar = "^";
					else 
						separatorChar = "v";
				} else
					separatorChar = "=";
				_hRuleRow[j] = CmpFormatters.mkSeparatorLabel(gcd[i].expectedWidth(), separatorChar);
				j++;
			}
		}
		addRow(_colTitleRow1);
		addRow(_colTitleRow2);
		addRow(_hRuleRow);
	}

	/**
	 * Implemented in subclasses to insert hard coded data before the user specified data results are used.
	 * Used for static hard coded rows for presentation.
	 * @param monData 
	 * @param showDeltas 
	 */
	protected void injectSyntheticResults(HashMap<String, QueryResult> monData, boolean showDeltas) {
		return;
	}
		
	/**
	 * Implemented in subclasses to do work necessary before the data is rendered. 
	 * @param value
	 * @param gColDesc
	 * @param showDeltas 
	 */
	protected void preRender(Object[][]  value, GridColDesc[] gColDesc, boolean showDeltas) {
		
	}

	/**
	 * Fills dataRow with one label per visible column in descriptor order, gridIx skipping hidden
	 * ones. Cells are read through the result's index for each column name, so result order need
	 * not match. With trace lists, every column, hidden or not, also goes to valueList.
	 */
	protected void render(Object[][]  value, Object[][]  dataRow, GridColDesc[] gColDesc, boolean showDeltas,
			ArrayList<String> titleList, ArrayList<String> valueList) {
		int len = value.length;
		String tsStr = null;
		// Setup the timestamp that will be the first column in the CSV trace file.
		if (titleList != null && valueList != null) {			
			// One timestamp per call, so every row of this refresh carries the same value, in the
			// database time zone when one is set.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			if (TxtConn.dbTimeZone != null) {
				sdf.setTimeZone(TxtConn.dbTimeZone);
			}
			tsStr = "\"" + sdf.format(new Date()) + "\"";
		}
		for (int valRow = 0; valRow < len; valRow++) {
			// gridIx is the col position in the grid, skipping hidden columns.
			int gridIx = 0;		
			// Insert timestamp (used for CSV trace files) as first col of every row.
			if (titleList != null && valueList != null) {
				valueList.add(tsStr + ",");
			}
			for (int descIx = 0; descIx < _numCols; descIx++) {
				// Add the cell value to the list that will be saved into a CSV trace file.
				if (titleList != null && valueList != null) {
					accumulateDataForTrace(value, titleList, valueList, gColDesc, showDeltas, valRow,
						descIx);
				}
				if (gColDesc[descIx].isVisible()) {
					int valCol = _queryResult.getColIndex(gColDesc[descIx].colName);
					// Render custom cells
					if (gColDesc[descIx].getFormat(showDeltas) == GridColFmt.CUSTOM_LJ
							|| gColDesc[descIx].getFormat(showDeltas) == GridColFmt.CUSTOM_RJ) {
						dataRow[valRow][gridIx] = renderCustom(valRow, valCol, value, gColDesc[descIx], showDeltas);
					} else {
						dataRow[valRow][gridIx] = CmpFormatters.gcdLabel(value[valRow][valCol],
							gColDesc[descIx], showDeltas);
					}
					if(valCol > 0 && value[valRow][valCol] != null && gColDesc[descIx].getFormat(true) == GridColFmt.LJ_TEXT) {
						String t = value[valRow][valCol].toString();
						gColDesc[descIx].setObservedWidth(t.length());
					}					
					gridIx++; // Increment for every visible column
				} // if visible
			} // inner/col for		
		} // outer/row for			
	}
	
	/**
	 * Assembles the titles for the first row of the CSV trace files.
	 * @param titleList
	 * @param gColDesc
	 */
	protected void setupForTrace(ArrayList<String> titleList, GridColDesc[] gColDesc) {		
		titleList.add("\"Timestamp\",");
		String colTitle1;
		String colTitle2;
		String str;
		for (int descIx = 0; descIx < _numCols; descIx++) {				
			colTitle1 = gColDesc[descIx].getColTitle1(true);// note - showDeltas is always true here
			colTitle2 = gColDesc[descIx].getColTitle2(true);// note - showDeltas is always true here
			str = "\"" + colTitle1.trim() + " " + colTitle2.trim() + "\"";
			// One String per element.
			if (descIx + 1 < _numCols) {
				str += ",";
				titleList.add(str);
			} else if (descIx + 1 == _numCols) {
				str += "\n";
				titleList.add(str);				
			}			
		}
	}
	
	protected void accumulateDataForTrace(Object[][]  value, ArrayList<String> titleList,
			ArrayList<String> valueList, GridColDesc[] gColDesc, boolean showDeltas, int valRow, int descIx) {
		// Formats the cell as the grid would, even for hidden columns, so trace text matches the
		// on-screen formatting.
		int valCol = _queryResult.getColIndex(gColDesc[descIx].colName);
		Label valueLabel = null;
		// Render custom cells
		if (gColDesc[descIx].getFormat(showDeltas) == GridColFmt.CUSTOM_LJ
				|| gColDesc[descIx].getFormat(showDeltas) == GridColFmt.CUSTOM_RJ) {
			valueLabel = renderCustom(valRow, valCol, value, gColDesc[descIx], showDeltas);
		} else {
			valueLabel = CmpFormatters.gcdLabel(value[valRow][valCol], gColDesc[descIx],
				showDeltas);
		}		
		String str = "\"" + valueLabel.getText().trim() + "\"";
		if (descIx + 1 < _numCols) {
			str += ",";
			valueList.add(str);
		} else if (descIx + 1 == _numCols) {
			str += "\n";
			valueList.add(str);
		}
	}

	private void printColumnHeadersToCSVforExport(Component[] colTitle1,
			Component[] colTitle2, CSVFileHelper csvFileHelper) {
		if ((csvFileHelper != null) && (csvFileHelper.getExportFileWriter() != null)) {
			String columnHeaderText = null;
			Label colLabel1 = null, colLabel2 = null;
			String colTextStr1 = null, colTextStr2 = null;
			for (int i = 0; i < colTitle1.length; i++) {
				colLabel1 = (colTitle1[i] == null) ? null : (Label) colTitle1[i];
				colLabel2 = (colTitle2[i] == null) ? null : (Label) colTitle2[i];
				colTextStr1 = (colLabel1 == null) ? "" : colLabel1.getText();
				colTextStr2 = (colLabel2 == null) ? "" : colLabel2.getText();
				columnHeaderText = "\"" + colTextStr1.trim() + " "
						+ colTextStr2.trim() + "\"";

				csvFileHelper.writeToExportFile(columnHeaderText);

				if (i + 1 < colTitle1.length) {
					csvFileHelper.writeToExportFile(",");
				} else {
					csvFileHelper.writeToExportFile('\n');
				}
			}		
		}
	}
	
	private void printDataRowToCSVForExport(Component[] dataRow, CSVFileHelper csvFileHelper) {
		if ((csvFileHelper != null) && (csvFileHelper.getExportFileWriter() != null)) {
			String labelText = null;
			for (int i = 0; i < dataRow.length; i++) {
				labelText = ((Label)dataRow[i]).getText();
				csvFileHelper.writeToExportFile(labelText == null ? "" : "\"" + labelText.trim() + "\"");
				if (i + 1 < dataRow.length) {
					csvFileHelper.writeToExportFile(",");
				} else {
					csvFileHelper.writeToExportFile('\n');
				}
			}		
		}
	}

	protected Label renderCustom(int valRow, int valCol, Object[][]  value,
			GridColDesc gcdElem, boolean showDeltas) {
		return new Label("****");
	}
	
	public GridColDesc[] getColDesc(boolean showDeltas) {
		return _gcd;
	}

	/**
	 * Labels follow precedence: the sort and filter columns outrank explicit show or hide, which
	 * outrank priority.
	 */
	public String getColVisibility(int colNo) {
		GridColDesc gcd = _gcd[colNo];
		
		if (colNo == _sortColumn)
			return "Sort Col";
		else if (colNo == _exclColFilterIx)
			return "Filter Col";
		else if (gcd.isMadeVisible())
			return "Show";
		else if (gcd.isMadeHidden())
			return "Hide";
		else if (gcd.displayPriority == HI)
			return "auto HI";
		else if (gcd.displayPriority == MD)
			return "auto MED";
		else if (gcd.displayPriority == LO)
			return "auto LO";
		else 
			return "auto HIDDEN";
	}
	
	public int getSortColumnIndex() {
		return _sortColumn;
	}
	
	/**
	 * Converts the (nominal) position into the actual position in the grid, allowing for invisible columns
	 * @return the translated position
	 */
	public int getGridSortColumnIndex() {
		if (_sortColumn == -1)	// N/A
			return -1;
		
		// Sort column 4 with column 2 hidden gives grid index 3; a null _gcd gives 0.
		int gridSortCol = _sortColumn;
		if (_gcd != null) {
			for (int descIx = 0; descIx < _gcd.length; descIx++) {
				if (descIx >= _sortColumn)	// Reached position of grid sort col?
					break; // Done	

				// If we're dealing with a hidden column with a lower absolute index 
				// than the sort col then its rel ix is less, so decrement it.
				if (!(_gcd[descIx].isVisible()))	// 0-based
						gridSortCol--;
			}
		} else
			gridSortCol = 0;
		
		return gridSortCol;
	}
	
	public void setSortColumnByName(String columnName) {
		for (int i = 0; i < _gcd.length; i++) {
			GridColDesc col = _gcd[i];
			if (col.colName.equals(columnName)) {
				setSortColumnIndex(i);
				return;
			}
		}
	}
	
	/**
	 * Out-of-range indices are ignored. The name is kept so lookupSortColumnName can find the
	 * column again after a reorder.
	 */
	public void setSortColumnIndex(int sortColumn) {
		if (sortColumn >= 0 && sortColumn < _gcd.length) {
			_sortColumn = sortColumn;
			_sortColumnName = _gcd[sortColumn].colName;
			if ( _gcd != null && _gcd[sortColumn].isMadeHidden()) {
				_gcd[sortColumn].unforceHidden();
			}
		}
	}

	public boolean isSortAscending() {
		return _sortAscending;
	}
	
	/**
	 * True when no default name was given, or when both the column name and the order match the
	 * defaults. setSortOrder changes only the current order, and setDefaultSortOrder changes both.
	 */
	public boolean isDefaultSorting() {
		// defaults aren't initialized
		if(_defaultSortColumnName == null)
			return true;
		// current sort column or order is not default 
		if ( (_defaultSortAscending != _sortAscending) || 
			 !_defaultSortColumnName.equals(_sortColumnName) )
			return false;
		
		return true;
	}

	public void setSortOrder(boolean sortAscending) {
		_sortAscending = sortAscending;
	}

	public void setDefaultSortOrder(boolean sortAscending) {
		_defaultSortAscending = sortAscending;
		_sortAscending = sortAscending;
	}

	
	public int getNumberOfColumns() {
		return _numCols;
	}
	
	public int getNumberOfVisibleColumns() {
		return _numVisibleCols;
	}
	
	/**
	 * A null name means no sort column, -1.
	 */
	public int lookupSortColumnName(GridColDesc[] gcd, String colName) {
		if (colName == null)
			return -1;
		
		int len = gcd.length;
		for (int i = 0; i < len; i++) {
			if (gcd[i].colName.equals(colName))
				return i;
		}
		return 0;	// Force default to first column, where specified column isn't found.
	}

	public int getNumberOfRowsPages() {
		// Ceiling of rows over height: 45 rows at 20 give 3, 40 give 2, and no rows give 0; -1
		// before the first repaint.
		if (_height <= 0)	// Not yet initialized
			return -1;
		else if ((_dataRows % _height) == 0)
			return _dataRows / _height;
		else
			return (_dataRows / _height) + 1;
	}
	
	public int getColIx(String colName) {
		for (int i = 0; i < _gcd.length; i++) {
			if (_gcd[i].colName.equals(colName))
				return i;
		}
		return -1;
	}

	public boolean isAllowedColReorder() {
		return _allowColReorder;
	}
	
	public void disallowColReorder() {
		_allowColReorder = false;
	}

	public int getCurrentRowsPage() {
		return _currentPage;
	}

	public GridGeneric(String viewName, GridColDesc[] gcd, GridColDesc[] odGcd, int length, RefreshThread refreshThread, String sortColumnName) {
		this(viewName, gcd, length, refreshThread, sortColumnName);
	}

	/**
	 * gcd is kept by reference, so reorderColumns rearranges the caller's array. _numCols bounds
	 * the header and render loops and must not exceed gcd.length.
	 */
	public GridGeneric(String viewName, GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		super(viewName, length, refreshThread);
		_sortColumnName = sortColumnName;
		// Hardcoded sort failsafe backup copy
		_defaultSortColumnName = sortColumnName;
		_defaultSortAscending = _sortAscending;
		_sortColumn = lookupSortColumnName(gcd, _sortColumnName); // remember, gcd gets rearranged
		_numCols = length;
		_gui = TxtMain.getGuiScreen();
		_gcd = gcd;
		if (_gcd.length > 0)
			this.setQueryIDs(_gcd[0].getQueryID(true), _gcd[0].getQueryID(false));
		for (int i = 0; i < _gcd.length; i++) 
			_gcd[i].setOriginalIndex(i);
		// Validate the query IDs of each GridColDesc object
		if (gcd != null) {
			for (int i = 0; i < gcd.length; i++) {
				// Check whether the query ID inside the GridColDesc is registered in the refresh thread
				if (!refreshThread.deltaQueryIdExists(gcd[i].getQueryID(true))
					&& !refreshThread.countQueryIdExists(gcd[i].getQueryID(false))) {
					if (TxtMain.getDebug())
						Thread.dumpStack();
					TxtRootWin.shutdownFatal("** *INTERNAL ERROR in GridGeneric: Delta query ID "
							+ gcd[i].getQueryID(true) + " in GridColDesc not registered in refreshThread.");	
				}
			}
		}
		setColumnPaddingSize(1);
		int gridSortCol = getGridSortColumnIndex();
		// The first table has all _numCols columns: three header rows and a placeholder row of
		// dashes.
		_colTitleRow1 = new Component[_numCols];
		_colTitleRow2 = new Component[_numCols];
		_hRuleRow = new Component[_numCols];
		Component [] dataRow = new Component[_numCols];
		for (int i = 0; i < _numCols; i++) {
			if (_gcd[i].getFormat(true) == GridColFmt.LJ_TEXT ||  _gcd[i].getFormat(true) == GridColFmt.RJ_TEXT) {
				_colTitleRow1[i] = new Label(_gcd[i].getColTitle1(true));
				_colTitleRow2[i] = new Label(_gcd[i].getColTitle2(true));
			} else { // other formats are right-justified
				_colTitleRow1[i] = CmpFormatters.mkRjTextLabel(_gcd[i].getColTitle1(true), _gcd[i].colWidth, Terminal.Color.BLACK);
				_colTitleRow2[i] = CmpFormatters.mkRjTextLabel(_gcd[i].getColTitle2(true), _gcd[i].colWidth, Terminal.Color.BLACK);
			}
			String separatorChar;
			if (i == gridSortCol) {
				if (isSortAscending())
					separatorChar = "^";
				else 
					separatorChar = "v";
			} else
				separatorChar = "=";
			_hRuleRow[i] = CmpFormatters.mkSeparatorLabel(_gcd[i].colWidth, separatorChar);					
			dataRow[i] = new Label("-");
		}
		addRow(_colTitleRow1);
		addRow(_colTitleRow2);
		addRow(_hRuleRow);
		addRow(dataRow);
		TxtRootWin.getSingletonInstance().registerGrid(this);
		// Kept apart from _gcd so setOriginalColumnsOrder can restore the starting order after
		// reorders.
		_originalGCD = gcd.clone();	// Clone, not just reference copy.
		_allowColReorder = true;
	}

}
