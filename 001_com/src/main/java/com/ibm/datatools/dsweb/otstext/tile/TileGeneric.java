package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.StatusBarBottom;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.dsweb.otstext.gui.CSVFileHelper;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tile view: each TileDesc becomes a title label and a value label placed in a fixed grid. There
 * are two descriptor sets, one for delta mode and one for count mode.
 */
public class TileGeneric extends BaseCmp {
	private int _numTileDesc;
	private int _width;
	private int _height;
	private GUIScreen _gui;
	/**
	 * Index 0 holds the delta-mode descriptors and index 1 the count-mode descriptors. Either may
	 * be null when that mode was not supplied.
	 */
	private TileDesc[][] _td = new TileDesc[2][];
	private boolean _horizontalTiles = true;
	protected QueryResult _queryResult;
	private boolean _writeTilesToCSV = true;
	private boolean _allowMultiple;
	
	@Override
	public void setQueryResult(HashMap<String, QueryResult> monData, boolean showDeltas) {
		TileDesc[] td;
		
		// Delta descriptors are used when delta mode is on and a delta set exists, or when no count
		// set exists; otherwise the count set is used.
		if((showDeltas && _td[0] != null) || _td[1] == null)
			td = _td[0];
		else
			td = _td[1];
		
		_numTileDesc = td.length;
		
		// Runs before the lookup loop so that query IDs a subclass adds to monData can be found by
		// the descriptors.
		injectSyntheticResults(monData, showDeltas);
		
		CSVFileHelper csvFileHelper = TxtRootWin.getSingletonInstance().getCSVFileHelper();	
		ArrayList<String> titleList = null;	
		ArrayList<String> valueList = null;
	
		// optionally add time stamp to tile section
		if(csvFileHelper != null) {
			titleList = new ArrayList<String>();
			titleList.add("Timestamp");
			valueList = new ArrayList<String>();
			
			// The timestamp uses the database time zone when it is known, otherwise the JVM
			// default. It is always the first CSV title/value pair.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			if (TxtConn.dbTimeZone != null)
				sdf.setTimeZone(TxtConn.dbTimeZone);
			valueList.add(sdf.format(new Date()));
		}
		
		// Loop: each tile descriptor
		final ArrayList<Component[][]> cellsList = new ArrayList<Component[][]>();
		for (int i = 0; i < _numTileDesc; i++) {
			// Get query result
			_queryResult = monData.get(td[i].getQueryID(true));
			// A missing result for any descriptor is fatal and nothing is drawn for this refresh.
			if(_queryResult == null) {
				final String errMsg = "#### Internal Error: TileGeneric: no results for query ID "
				+ td[i].getQueryID(true) + " in tile descriptor " + i + " (" + td[i].colName + ")";
				TxtRootWin.shutdownFatal(errMsg);
				return;
			}
			
			// verify query result
			Object[][] value = _queryResult.getData();
			// Zero or one row both render into the single first tile; with zero rows the value
			// cells show placeholders.
			if(value.length == 1 || value.length == 0) {
				if (cellsList.isEmpty()) {	// handle first data row of result set
					Component[][] cells = new Component[_height][_width];
					cellsList.add(cells);
				}
				
				// render tile for the single data row of the result set
				renderTile(cellsList.get(0), td[i], value, showDeltas, titleList, valueList, 0);
			} else if(value.length > 1){
				// Result row N of every query renders into tile N, so tiles are shared across
				// descriptors and are created on first use.
				if(_allowMultiple) {		// handle all data rows of result set
					for (int row = 0; row < value.length; row++) {
						// The size check short-circuits before get(), so a row beyond the list end
						// adds a new grid instead of throwing.
						if ((row > cellsList.size() - 1) || (cellsList.get(row) == null)) {
							Component[][] cells = new Component[_height][_width];
							cellsList.add(cells);
						}
						renderTile(cellsList.get(row), td[i], value, showDeltas, titleList, valueList, row);
					}
					continue;
				} else {					// _allowMultiple == false
					final String errMsg = "TileGeneric.setQueryResult value for query ID " + td[i].getQueryID(true) +
					" has too many rows: " + value.length;
					TxtRootWin.shutdownFatal(errMsg);
					return;
				}
			}
		}
		
		// Prepare result for rendering on GUI
		Iterator<Component[][]> cellsIte = cellsList.iterator();
		while (cellsIte.hasNext()) {
			Component[][] cells = cellsIte.next();
			
			// Loop: Add empty cells after all the results to avoid glitch on screen drawing
			for (int col = 0; col < _width; col++) {
				for (int row = 0; row < _height; row++) {
					if (cells[row][col] == null) {
						cells[row][col] = new EmptySpace();
					}
				}
			}
		}
		
		// Render on GUI (using final variable)
		_gui.runInEventThread(new Action() {

			@Override
			public void doAction() {
				// Discard old results
				for (int valRow = TileGeneric.this.getNrOfRows() - 1; valRow >= 0; valRow--) {
					// Rows are removed from last to first so the indices of the rows not yet
					// removed stay valid.
					TileGeneric.this.removeRow(valRow);
				}

				// Display new results
				boolean firstLoop = true;
				Iterator<Component[][]> cellsIte = cellsList.iterator();
				while (cellsIte.hasNext()) {
					if (firstLoop) {
						firstLoop = false;
					} else {
						// Consecutive tiles are separated by one blank row; the first tile has
						// none.
						TileGeneric.this.addRow(new Component[] { new Label("") });	// Separate tiles with a blank row    
					}
					
					Component[][] cells = cellsIte.next();
					for (int valRow = 0; valRow < TileGeneric.this._height; valRow++) {
						TileGeneric.this.addRow(cells[valRow]);
					}
				}
			}
		});
		
		// Write information to CSV file, if present and configured for
		if(csvFileHelper != null) {
			// The shared CSV lock keeps this title and value pair from interleaving with other
			// writers. The status bar refreshes even when this tile does not write to CSV.
			if(_writeTilesToCSV) {
				synchronized(CSVFileHelper.lock) {
					csvFileHelper.addTitlesToTileTitleList(titleList);
					csvFileHelper.addValuesToTileValueList(valueList);
				}
			}
			StatusBarBottom.refresh();
		}
	}

	/**
	 * Horizontal layout puts the title at column colPos*2 and the value at colPos*2+1 of row
	 * rowPos. Vertical layout uses rows rowPos*4 (title 1), +1 (title 2) and +2 (value) of column
	 * colPos. For example, rowPos 1 and colPos 2 give cells[1][4] and [1][5] horizontally, or
	 * cells[4..6][2] vertically.
	 */
	private void renderTile(Component[][] cells, TileDesc td, Object[][] value, boolean showDeltas, ArrayList<String> titleList, ArrayList<String> valueList, int valueRowIx) {
		Object val = null;
		int col = td.getColPos();
		int row = td.getRowPos();
		
		if (_horizontalTiles) { // compress the tile into one row
			if (td.getFormat(true) == GridColFmt.CUSTOM_LJ || td.getFormat(true) == GridColFmt.CUSTOM_RJ) {
				// For custom string, reprocess the display value
				
				// Title column
				Label titleLabel = CmpFormatters.mkRjTextLabel(td.getColTitle1(true), td.getEffectiveTitleWidth(), Terminal.Color.BLUE);
				cells[row][col * 2] = titleLabel;
				if(titleList != null) {
					// The CSV title drops colons and padding, so "Reads:" becomes "Reads".
					String cleanedTitle1 = titleLabel.getText().trim().replace(":", "");
					titleList.add(cleanedTitle1);
				}
				
				// Value column
				Label valueLabel = renderCustom(row, value, td, showDeltas, valueRowIx);
				cells[row][col * 2 + 1] = valueLabel;
				if(valueList != null) {
					valueList.add(valueLabel.getText().trim());
				}
			}
			else {
				// Title column
				Label titleLabel = CmpFormatters.mkRjTextLabel(td.getColTitle1(true), td.getEffectiveTitleWidth(), Terminal.Color.BLUE);
				cells[row][col * 2] = titleLabel;
				if(titleList != null) {
					String cleanedTitle1 = titleLabel.getText().trim().replace(":", "");
					titleList.add(cleanedTitle1);
				}
					
				// Value column
				if(value != null && value.length != 0) {
					// With no rows, val stays null and gcdLabel receives null.
					int colIx = _queryResult.getColIndex(td.colName);
					val = value[valueRowIx][colIx];
				}				
				Label valueLabel = CmpFormatters.gcdLabel(val, td, showDeltas);
				cells[row][col * 2 + 1] = valueLabel;
				if(valueList != null) {
					valueList.add(valueLabel.getText().trim());
				}
			}

		} else { // expand the tile into separate title and value rows
			if (td.getFormat(true) == GridColFmt.CUSTOM_LJ || td.getFormat(true) == GridColFmt.CUSTOM_RJ) {
				// For custom string, reprocess the display value
				// Title columns
				Label title1 = CmpFormatters.mkRjTextLabel(td.getColTitle1(true), td.getEffectiveColWidth(), Terminal.Color.BLUE);
				cells[row * 4][col] = title1;
				Label title2 = CmpFormatters.mkRjTextLabel(td.getColTitle2(true), td.getEffectiveColWidth(), Terminal.Color.BLUE);
				cells[row * 4 + 1][col] = title2;
				
				// Value column
				Label valueLabel = null;
				// Only an empty result gives "-". A null value, as passed during construction,
				// still goes to renderCustom.
				if (value != null && value.length == 0) {	// show '-' if we know we won't get a result
					String valString = "-";
					// Builds a right-justifying format such as "%12s" for a payload width of 12.
					String format = String.format("%%%ds", td.getEffectivePayloadWidth());
					String valFormatted = String.format(format, valString);
					valueLabel = new Label(valFormatted);
				} else {									// assume we will get a result
					valueLabel = renderCustom(row, value, td, showDeltas, valueRowIx);
				}
				cells[row * 4 + 2][col] = valueLabel;
				
				if(titleList != null) {
					String cleanedTitle1 = title1.getText().trim().replace(":", "");
					String cleanedTitle2 = title2.getText().trim().replace(":", "");
					titleList.add(cleanedTitle1 + " " + cleanedTitle2);
				}
				if(valueList != null) {
					valueList.add(valueLabel.getText().trim());
				}
				
			} else {
				// Title columns
				Label title1 = CmpFormatters.mkRjTextLabel(td.getColTitle1(true), td.getEffectiveColWidth(), Terminal.Color.BLUE);
				cells[row * 4][col] = title1;
				Label title2 = CmpFormatters.mkRjTextLabel(td.getColTitle2(true), td.getEffectiveColWidth(), Terminal.Color.BLUE);
				cells[row * 4 + 1][col] = title2;
					
				// Value column, show the current value only
				Label valueLabel = null;
				if(value == null || value.length == 0) {
					String valString = "-";
					String format = String.format("%%%ds", td.getEffectivePayloadWidth());
					String valFormatted = String.format(format, valString);	
					valueLabel = new Label(valFormatted);
				} else {
					int colIx = _queryResult.getColIndex(td.colName);
					val = value[valueRowIx][colIx];
					valueLabel = CmpFormatters.gcdLabel(val, td, true);	
				}
				cells[row * 4 + 2][col] = valueLabel;
				
				if(titleList != null) {
					String cleanedTitle1 = title1.getText().trim().replace(":", "");
					String cleanedTitle2 = title2.getText().trim().replace(":", "");
					titleList.add(cleanedTitle1 + " " + cleanedTitle2);
				}
				if(valueList != null) {
					valueList.add(valueLabel.getText().trim());
				}
			}
		}
	}
	
	// support for special processing in a sub-class
	protected void injectSyntheticResults(HashMap<String, QueryResult> monData, boolean showDeltas) {
		// no-op in base class
	}
	
	/**
	 * Base handling covers only filler names; subclasses check their own names first and fall
	 * through to here.
	 */
	protected Label renderCustom(int row, Object[][] value, GridColDesc gcdElem, boolean showDeltas, int valueRowIx) {
		if(gcdElem.colName.equals("BLANK")) {
    		return CmpFormatters.mkLjTextLabel(" ");
    	}
		else if(gcdElem.colName.equals("DASH_LINE15")) {
    		return CmpFormatters.mkLjTextLabel("---------------", Terminal.Color.BLUE);
    	}
		else if(gcdElem.colName.equals("DASH_LINE10")) {
    		return CmpFormatters.mkLjTextLabel("----------", Terminal.Color.BLUE);
    	}
		else {
			// unexpected
			return new Label("****");
		}
	}
	
	public TileGeneric(String viewName, TileDisplayDesc deltaTdd, TileDisplayDesc countTdd, RefreshThread refreshThread, boolean writeTilesToCSV) {
		this(viewName, deltaTdd, countTdd, refreshThread, writeTilesToCSV, false);
	}

	public TileGeneric(String viewName, TileDisplayDesc deltaTdd, TileDisplayDesc countTdd, RefreshThread refreshThread, boolean writeTilesToCSV, boolean allowMultiple) {
		// At least one of the two descriptors must be non-null; the component width comes from the
		// delta one when present.
		super(viewName, deltaTdd != null ? deltaTdd.width : countTdd.width, refreshThread);
		
		_writeTilesToCSV = writeTilesToCSV;
		_allowMultiple = allowMultiple;
		_gui = TxtMain.getGuiScreen();
		
		// Prepare the grid structure during the construction of new grid
		if (deltaTdd != null) {
			_td[0] = deltaTdd.getTileDesc();
			_horizontalTiles = deltaTdd.horizontalTile;
		}
		if (countTdd != null) {
			_td[1] = countTdd.getTileDesc();
			// When both descriptors are given, the count descriptor's orientation wins because it
			// is assigned last.
			_horizontalTiles = countTdd.horizontalTile;
		}
		
		TileDisplayDesc tdd;
		TileDesc[] td;
		// The initial layout follows the global delta mode at construction time; later refreshes
		// keep _width and _height.
		if((TxtRootWin.getShowDeltas() && deltaTdd != null) || countTdd == null) {
			tdd = deltaTdd;
			td = _td[0];
		} else {
			tdd = countTdd;
			td = _td[1];
		}
		_numTileDesc = td.length;
		
		// For a descriptor of width 3 and height 2, the horizontal grid is 6 columns by 3 rows and
		// the vertical grid is 3 columns by 8 rows.
		if (_horizontalTiles) {
			// compress tile into single row
			_width = tdd.width * 2;
			_height = tdd.height + 1;
		} else {
			// expand tile into separate title and value rows
			_width = tdd.width;
			_height = tdd.height * 4;
		}
		setColumnPaddingSize(1);
		
		Component[][] cells  = new Component[_height][_width];
		
		// Loop: based on each tile descriptor
		for(int i = 0; i < _numTileDesc; i++) {
			// A null value draws titles and placeholder values before the first refresh. The null
			// lists keep this pass out of the CSV.
			renderTile(cells, td[i], null, TxtRootWin.getShowDeltas(), null, null, 0);
		}
		
		// Loop: Add empty cells after all the results to avoid glitch on screen drawing
		for (int col = 0; col < _width; col++) {
			for (int row = 0; row < _height; row++) {
				if (cells[row][col] == null) {
					cells[row][col] = new EmptySpace();
				}
			}
		}		

		for (int row = 0; row < _height; row++) {
			addRow(cells[row]);
		}
	}
}
