/*
 * Abstract Lanterna table that serves as the base for monitoring views. It holds a view name and
 * the refresh thread that feeds it. Subclasses fill the optional left, center and right summary
 * arrays and the message array, which stay null until then. The constructor registers the
 * component as a listener on the refresh thread, so that thread must not be null.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.component.Table;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.util.HashMap;

public abstract class BaseCmp extends Table {

	private String _viewName;
	public void setViewName(String viewName) { _viewName=viewName; }
	public String getViewName() { return _viewName; }
	
	protected RefreshThread _refreshThread;
	public RefreshThread getRefreshThread() { return _refreshThread; }

	/**
	 * Does nothing here, so a subclass that does not override it ignores the monitoring data it is
	 * given.
	 */
	public void setQueryResult(HashMap<String, QueryResult> monData, boolean showDeltas) {}

	protected BaseCmp[] _leftSummary=null;
	public BaseCmp[] getLeftSummary() { return _leftSummary; }
	
	private boolean _leftSummaryAlignLeft=false;
	public void setLeftSummaryAlignLeft(boolean value) { _leftSummaryAlignLeft = value; }
	public boolean isLeftSummaryAlignLeft() { return _leftSummaryAlignLeft; }

	/**
	 * Returns NONE when no left summary exists, LEFT if the flag is set, otherwise RIGHT; e.g. a
	 * non-null array with the flag false gives RIGHT.
	 */
	public SumAlign getLeftSumAlign() {
		if (_leftSummary==null) return SumAlign.NONE;
		if (_leftSummaryAlignLeft) return SumAlign.LEFT;
		return SumAlign.RIGHT;
	}
	protected BaseCmp[] _centerSummary=null;
	public BaseCmp[] getCenterSummary() { return _centerSummary; }
	
	protected BaseCmp[] _rightSummary=null;
	public BaseCmp[] getRightSummary() { return _rightSummary; }

	private boolean _rightSummaryAlignRight=false;
	public void setRightSumAlign(boolean value) { _rightSummaryAlignRight = value; }
	public boolean isRightSummaryAlignRight() { return _rightSummaryAlignRight; }

	/**
	 * Defaults to LEFT when a right summary exists and RIGHT only when the flag is set, the
	 * reverse of the left-summary default.
	 */
	public SumAlign getRightSumAlign() {
		if (_rightSummary==null) return SumAlign.NONE;
		if (_rightSummaryAlignRight) return SumAlign.RIGHT;
		return SumAlign.LEFT;
	}
	
	protected Component[] _messages=null;
	public Component[] getMessages() { return _messages; }

	/**
	 * Null means the view adds no hot-key legend of its own; subclasses may override.
	 */
	public String viewSpecificHotKeyLegend() { return null; }
	
	
	public BaseCmp(String viewName,int width,RefreshThread refreshThread) {
		super(width);
		_viewName = viewName;
		_refreshThread = refreshThread;
		// receive updates from the refresh thread
		refreshThread.registerListener(this);
	}
	
}
