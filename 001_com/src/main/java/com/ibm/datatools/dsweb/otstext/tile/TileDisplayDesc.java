/*
 * Lays out a tile from its TileDesc array. The constructor first scans every cell to find the
 * largest column and row positions, logging any duplicated position. It then sizes per-column
 * arrays of the maximum column, title and payload widths and fills them. Finally it registers
 * itself with each TileDesc so their width getters delegate here. That registration is the last
 * step, so delegated calls never see unfilled arrays. The horizontalTile flag changes both the
 * computed width and what the payload width getter returns.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.ibm.datatools.dsweb.otstext.gui.TxtMain;

import java.util.HashMap;

public class TileDisplayDesc  {
	
	//sequence of column descriptions
	private TileDesc[] _td;
	public TileDesc[] getTileDesc() {return _td;}


	/**
	 * Chosen at construction. It controls the width formula and whether payload width is tracked
	 * separately from column width.
	 */
	public final boolean horizontalTile;
	
	//overall width & height of this tile
	public final int width;
	public final int height;
	
	//maximum column width, title widths & payload widths for each column
	private int[]              maxColWidth;
	private int[]           maxTitleWidth;
	private int[]         maxPayloadWidth;
	
	public int getEffectiveColWidth(int col) {
		return this.maxColWidth[col];
	}
	
	public int getEffectiveTitleWidth(int col) {
		return this.maxTitleWidth[col];
	}
	
	public int getEffectivePayloadWidth(int col) {
		// Horizontal tiles keep a separate payload width; vertical tiles report the full column
		// width as the payload width.
		if (horizontalTile) {
			return this.maxPayloadWidth[col];
		}
		else {
			return this.maxColWidth[col];
		}
	}
	

	/**
	 * A tile built from cells alone is horizontal by default.
	 */
	public TileDisplayDesc(TileDesc[] td) {
		this(
			td,
			true
		);
	}
	
	
	public TileDisplayDesc(
		TileDesc[] td, 
		boolean ht
	) {
		// Holds one "x,y" key per occupied position, so a repeated key marks an overlap.
		HashMap<String,Boolean>chkOverlap = new HashMap<String,Boolean>();
		// Starting at -1 means an empty array gives height 0 and width 0 in either layout, for
		// example 2*(-1)+2 = 0.
		int maxColPos = -1;
		int maxRowPos = -1;
		_td = td;
		horizontalTile = ht;
		//get the maximum colPos and rowPos
		for (int i=0;i<_td.length;i++) {
			if (_td[i].getColPos() > maxColPos) {
				maxColPos = _td[i].getColPos();
			}
			if (_td[i].getRowPos() > maxRowPos) {
				maxRowPos = _td[i].getRowPos();
			}
			if (
				chkOverlap.get(_td[i].getPosAsString()) != null
			){
				// An overlap is only reported with a stack dump; construction continues and the
				// duplicate still counts toward the maximum widths.
				TxtMain.logOrPrintMsg("** *INTERNAL ERROR: Overlapping tile detected");
				TxtMain.logOrPrintMsg("    Title 1: " + _td[i].getColTitle1(true));
				TxtMain.logOrPrintMsg("    Title 2: " + _td[i].getColTitle2(true));				
				TxtMain.logOrPrintMsg("    colPos : " + _td[i].getColPos());
				TxtMain.logOrPrintMsg("    rowPos : " + _td[i].getRowPos());
				Thread.dumpStack();
			}
			else {
				chkOverlap.put(_td[i].getPosAsString(), true);
			}
		}
		
		if (horizontalTile) {
		    // A horizontal tile reserves two slots per position plus two, so maxColPos 2 gives
		    // width 6. The width arrays are indexed by colPos directly, though, so slots above
		    // maxColPos keep their -1.
		    this.width  = (2*maxColPos) + 2;
		}
		else {
			this.width  = maxColPos + 1;
		}
		this.height = maxRowPos + 1;
		
		//allocated arrays
		//for each column
		this.maxColWidth     = new int[this.width];
		this.maxTitleWidth   = new int[this.width];
		this.maxPayloadWidth = new int[this.width];
		



		//initialize all column widths to -1
		for (int i=0;i<this.maxColWidth.length;i++){
			this.maxColWidth[i]     = -1;
			this.maxTitleWidth[i]   = -1;
			this.maxPayloadWidth[i] = -1;
		}

		//examine each column description determining
		//which one has the maximum width for each column
		//of this tile
		for (int i=0;i<_td.length;i++) {
			// colPos is used as an array index, so each cell's position must be below this.width,
			// which holds for every cell scanned above.
			int colPos = _td[i].getColPos();
			int colWidth = _td[i].colWidth;
			if (colWidth > this.maxColWidth[colPos]) {
				this.maxColWidth[colPos] = colWidth;
			}
			
			int titleWidth = _td[i].maxTitleWidth;
			if (titleWidth > this.maxTitleWidth[colPos]) {
				this.maxTitleWidth[colPos] = titleWidth;
			}
			
			int payloadWidth = _td[i].payloadWidth;
			if (payloadWidth > this.maxPayloadWidth[colPos]) {
				this.maxPayloadWidth[colPos] = payloadWidth;
			}
		}
		
		// Registration happens only after all three arrays are filled, so a TileDesc that
		// delegates here always reads final maxima.
		for (int i=0;i<_td.length;i++) {
			_td[i].setTileDisplayDesc(this);
		}
	}
}
