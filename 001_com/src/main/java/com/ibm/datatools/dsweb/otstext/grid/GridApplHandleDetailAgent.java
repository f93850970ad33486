/*
 * Grid view listing per-agent memory for one application handle, topped by a single summary tile
 * for total memory. Before each render, preRender sums the MEMORY_POOL_USED_BYTES column into
 * _totalMemoryBytes, which getTotalMemoryBytes exposes; the summary tile is built with a reference
 * to this grid. Callers should set the application handle and the previous panel before showing
 * it, since the empty-data message uses the handle and returnToPreviousPanel switches back to the
 * stored panel.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.dsweb.otstext.tile.TileApplHandleDetailAgentSummary;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;

public class GridApplHandleDetailAgent extends GridGeneric {

	private String _applHandle;
	private Long _totalMemoryBytes;
	public static String APPL_HANDLE_DETAIL_AGENT_SYNTHID = "applHandleDetailAgentSynthId";
	private BaseCmp _previousPanel;
	public static String r_keyHint = "r: Return to previous screen";
	
	/**
	 * With no monitoring query the total is reset to zero, so an earlier sum is not kept.
	 */
	@Override
	protected void preRender(Object[][] value, GridColDesc[] gColDesc,
			boolean showDeltas) {
		if(_queryResult.getMonQuery() != null) {
			int colIx = _queryResult.getColIndex("MEMORY_POOL_USED_BYTES");
	    	_totalMemoryBytes = Utility.getSumOfAllRowsInLong(value, colIx);
		}
		else {
			_totalMemoryBytes = new Long(0);
		}
	}
	
	/**
	 * The R manual-refresh hint is shown only when auto-refresh is off; both variants end with
	 * this grid's r hint for going back.
	 */
	@Override
	public String viewSpecificHotKeyLegend() {
		boolean isActive = getRefreshThread().isActive();
		if (isActive) {
			return (GridApplHandleDetail.autoRefreshMode_On +
					GridApplHandleDetail.seperator +
					GridApplHandleDetail.f_KeyHint +
					GridApplHandleDetail.seperator +
					GridApplHandleDetailAgent.r_keyHint +
					GridApplHandleDetail.endingSpace);
		} else {
			return (GridApplHandleDetail.autoRefreshMode_Off +
					GridApplHandleDetail.seperator +
					GridApplHandleDetail.f_KeyHint +
					GridApplHandleDetail.seperator +
					GridApplHandleDetail.R_KeyHint +
					GridApplHandleDetail.seperator +
					GridApplHandleDetailAgent.r_keyHint +
					GridApplHandleDetail.endingSpace);			
		}
	}
	
	public Long getTotalMemoryBytes() {
		return _totalMemoryBytes;
	}
	
	public void setApplHandle(String applHandle) {
		_applHandle = applHandle;
	}
	
	/**
	 * Requires setPreviousPanel to have been called first, because the stored panel is
	 * dereferenced here; that panel resumes with its own refresh thread.
	 */
	public void returnToPreviousPanel() {
		TxtRootWin.switchView(_previousPanel, _previousPanel.getRefreshThread());
	}
	
	public void setPreviousPanel(BaseCmp _previousPanel) {
		this._previousPanel = _previousPanel;
	}
	
	/**
	 * Adds the column headers, or a message naming the application handle
	 * when the query returned no data.
	 * 
	 * @param gcd
	 *            - column descriptions of the grid
	 * @param showDeltas
	 */
	@Override
	protected void addColumnHeaders(GridColDesc[] gcd, boolean showDeltas) {
	    // if data is null or empty, it will display "No data is available for application handle ..."
		Object[][] value = _queryResult.getData();
		// Returning here skips the parent's headers, so an empty result shows only one red message
		// row.
		if(value == null || value.length == 0) {
			String message = "No data is available for application handle " + _applHandle + "!";
			Component displayText = new Label(message, Terminal.Color.RED, true);
			addRow(new Component[] {displayText});
			
			return;
		}
		
	    super.addColumnHeaders(gcd, showDeltas);
	}
	
	/**
	 * Single tile labelled "Total Memory:", formatted as bytes and tied to the synthetic id and
	 * the memory column that preRender sums.
	 */
	private TileDesc[] centerSummaryCountTD = { 
			new TileDesc(0, 1, "Total Memory:", "", GridColFmt.PROMOTE_BYTES_LABEL,
					13,
					APPL_HANDLE_DETAIL_AGENT_SYNTHID,
					"MEMORY_POOL_USED_BYTES") };

	private TileDisplayDesc centerSummaryCountTDD = new TileDisplayDesc(centerSummaryCountTD);
	
	/**
	 * The title is empty, and _centerSummary holds exactly one tile, which gets this grid as its
	 * source.
	 */
	public GridApplHandleDetailAgent(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		super("", gcd, length, refreshThread, sortColumnName);
		
		// To display a summary of the agent memory for the application handle
		BaseCmp centerSummary1 = new TileApplHandleDetailAgentSummary(
				"Application Handle Detail agent center summary", null, centerSummaryCountTDD,
				refreshThread, this);

		_centerSummary = new BaseCmp[] { centerSummary1 };
	}
}
