/*
 * Configures the table I/O grid and its summary components. The constructor gives a GaugeGeneric
 * two gauge descriptions and a TileMemory two tile layouts. In each pair, the first reads from
 * "tableGauge" with rate formats and the second reads from "odTableGauge". preRender hides tables
 * whose TABNAME starts with SYSIBM unless internal queries are shown.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileMemory;

import java.util.regex.Pattern;

public class GridTable extends GridGeneric {
	/**
	 * Gauge description read from "tableGauge"; odCenterHD repeats it over "odTableGauge", and the
	 * constructor passes both to the gauge.
	 */
	private HistogramDesc[] centerHD = {
			new HistogramDesc("Rows r+w/s ", "tableGauge", "ROWS_READ", "ROWS_TOTAL", 'r', 'w'),
			};
	
	private HistogramDesc[] odCenterHD = {
			new HistogramDesc("Rows r+w/s ", "odTableGauge", "ROWS_READ", "ROWS_TOTAL", 'r', 'w'),
			};

	
	// Summary region: top-right Tiles
	private TileDesc[] rightSummaryDeltaTD = {
			new TileDesc(0,0,"Rows reads/s:", "", GridColFmt.PER_SEC_LABEL, 16, "tableGauge", "ROWS_READ"),
			new TileDesc(0,1,"Rows written/s:", "", GridColFmt.PER_SEC_LABEL, 16, "tableGauge", "ROWS_WRITTEN"),
			new TileDesc(0,2,"Temp space:", "", GridColFmt.CUSTOM_RJ, 6, "tableGauge", "TMPSP_SIZE"),
			new TileDesc(0,3,"Active usr space:", "", GridColFmt.CUSTOM_RJ, 6, "tableGauge", "TBSP_SIZE"),
			};
	
	/**
	 * Counterpart of the delta tiles: the row tiles use LONG instead of PER_SEC_LABEL, and every
	 * tile reads from "odTableGauge".
	 */
	private TileDesc[] rightSummaryCountTD = {
			new TileDesc(0,0,"Rows reads:", "", GridColFmt.LONG, 16, "odTableGauge", "ROWS_READ"),
			new TileDesc(0,1,"Rows written:", "", GridColFmt.LONG, 16, "odTableGauge", "ROWS_WRITTEN"),
			new TileDesc(0,2,"Temp space:", "", GridColFmt.CUSTOM_RJ, 6, "odTableGauge", "TMPSP_SIZE"),
			new TileDesc(0,3,"Active usr space:", "", GridColFmt.CUSTOM_RJ, 6, "odTableGauge", "TBSP_SIZE"),
			};

	/**
	 * These two displays are passed to TileMemory as a delta layout and a count layout.
	 */
	private TileDisplayDesc rightSummaryDeltaTDD = new TileDisplayDesc(rightSummaryDeltaTD);
	private TileDisplayDesc rightSummaryCountTDD = new TileDisplayDesc(rightSummaryCountTD);


	@Override
	protected void preRender(Object[][] value, GridColDesc[] gColDesc, boolean showDeltas) {
		
		int tabNameIx = getColIx("TABNAME");
		
		// Unless internal queries are shown, the filter excludes rows whose TABNAME begins with
		// SYSIBM; null and -1 clear it.
		if(TxtRootWin.getShowInternalQueries() == false) {
			String pattern = "^SYSIBM";
			Pattern p = Pattern.compile(pattern);
			setExclColFilter(p, tabNameIx);
		}
		else
			setExclColFilter(null, -1);
	}

	
	public GridTable(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		super("IO - Table", gcd, length, refreshThread, sortColumnName);

		// Sets the summary regions held by GridGeneric: the gauge goes in the center and the tiles
		// on the right, both with this grid's refresh thread.
		_centerSummary = new BaseCmp[] {
				new GaugeGeneric("IO Table Gauge", centerHD, odCenterHD, refreshThread)
				};

		_rightSummary = new BaseCmp[] {
				new TileMemory("Table right Summary", rightSummaryDeltaTDD, rightSummaryCountTDD, refreshThread)
				};
	}
}
