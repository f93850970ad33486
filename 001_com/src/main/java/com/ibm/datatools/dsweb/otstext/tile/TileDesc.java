/*
 * Describes one cell of a tile: a GridColDesc that also carries a grid position, colPos as X and
 * rowPos as Y. Both constructors fix the column priority at HI. When a TileDisplayDesc is built
 * over an array of these, it registers itself with each one. The effective width getters then
 * return the widest width found among all cells sharing the same colPos, so cells in one tile
 * column line up. Before registration, every getter falls back to this cell's own colWidth.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;

public class TileDesc extends GridColDesc {
	
	//pos
	private int colPos;//X
	private int rowPos;//Y
	public void setColPos(int colPos) {this.colPos = colPos;}
	public int getColPos(){return this.colPos;}
	public void setRowPos(int rowPos){this.rowPos = rowPos;}
	public int getRowPos(){ return this.rowPos;}
	/**
	 * Produces the "x,y" key, for example "1,3", that TileDisplayDesc uses to detect two cells at
	 * the same position.
	 */
	public String getPosAsString(){return "" + colPos + "," + rowPos;}
	
	
	/**
	 * Stays null until a TileDisplayDesc registers itself, and the width getters test it on every
	 * call.
	 */
	private TileDisplayDesc _tileDisplayDesc = null;
	
	/**
	 * this is called by TileDisplayDesc as a way of this TileDesc
	 * being able to access the TileDisplayDesc responsible
	 * for defining the ultimate display width for this column.
	 * 
	 * @param td
	 */
	public void setTileDisplayDesc(TileDisplayDesc td) {
		_tileDisplayDesc = td;
	}
	
	
	
	@Override
	public int getEffectiveColWidth(){
		// Delegates by colPos, so the value reflects every cell in this tile column, not just this
		// one.
		if (_tileDisplayDesc != null) {
			return _tileDisplayDesc.getEffectiveColWidth(this.colPos);
		}
		else {
		    return this.colWidth;
		}
	}

	
	public int getEffectiveTitleWidth(){
		if (_tileDisplayDesc != null) {
			return _tileDisplayDesc.getEffectiveTitleWidth(this.colPos);
		}
		else {
		    // The fallback is colWidth rather than this cell's own title width, so before
		    // registration title, column and payload widths are all equal.
		    return this.colWidth;
		}
	}
	
	@Override
	public int getEffectivePayloadWidth(){
		if (_tileDisplayDesc != null) {
			return _tileDisplayDesc.getEffectivePayloadWidth(this.colPos);
		}
		else {
		    return this.colWidth;
		}
	}
	

	
	
	public TileDesc(
	    int xIn, 
	    int yIn,		
		String colTitle1, 
		String colTitle2, 
        GridColFmt format, 
        String queryID, 
        String colName) {
		// Tile cells always get HI priority; neither constructor lets a caller choose another.
		super(colTitle1, colTitle2, format, queryID, colName, GridColDesc.GridColPriority.HI);
		this.setColPos(xIn);
		this.setRowPos(yIn);
	}
	
	public TileDesc(
	    int xIn, 
	    int yIn,
		String colTitle1, 
		String colTitle2, 
        GridColFmt format, 
        int payloadWidth,
        String queryID, 
        String colName
	) {
		super(
		    colTitle1, 
		    colTitle2, 
		    format,	
		    payloadWidth,
		    queryID, 
		    colName,
			GridColDesc.GridColPriority.HI
		);
		this.setColPos(xIn);
		this.setRowPos(yIn);
	}

}
