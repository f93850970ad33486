/*
 * Builds the locking submenu window: a close entry plus four lock views, each reachable by button
 * or one-key shortcut. The constructor pairs each view's RefreshThread with a grid built over it.
 * Each view action passes that pair to TxtRootWin.switchView and then closes this window and the
 * parent MenuView. No view here is gated; every action switches unconditionally.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.layout.LinearLayout;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridLockBlocking;
import com.ibm.datatools.dsweb.otstext.grid.GridLockStatistics;
import com.ibm.datatools.dsweb.otstext.grid.GridLocks;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuLock extends Window {
	/**
	 * Menu this window was opened from; each view action closes it after closing this window.
	 */
	private MenuView _parentMenu;
	private RtmonEngine _rtEngine;
	private Panel _menu;

	

	// >>>>>>>>..Close menu view Button.........>>
	private PlainButton _closeMenuBtn;
	private Action _closeAction;

	// >>>>>>>>..Lock Statics Button.........>>
	private PlainButton _lkStatsBtn;
	private GridGeneric _lkStatsGrid;
	private RefreshThread _lkStatsRefresh;
	private Action _lkStatsAction;

	// >>>>>>>>..Blocker / Waiters (Lock Block) Button.........>>
	private PlainButton _lkBlockBtn;
	private GridGeneric _lkBlockGrid;
	private RefreshThread _lkBlockRefresh;
	private Action _lkBlockAction;

	// >>>>>>>>..Locks Button.........>>
	private PlainButton _locksMenuBtn;
	private GridGeneric _locksGrid;
	private RefreshThread _locksRefresh;
	/**
	 * Static, so each new MenuLock overwrites it and it refers to the latest instance's locks
	 * grid, thread and windows.
	 */
	public static Action locksAction;

	// >>>>>>>>..Locked Object Button.........>>
	private PlainButton _lkObjBtn;
	private GridGeneric _lkObjGrid;
	private RefreshThread _lkObjRefresh;
	private Action _lkObjAction;

	public MenuLock(MenuView parentMenu, RtmonEngine rtEngine) {
		super("");

		this._parentMenu = parentMenu;
		this._rtEngine = rtEngine;
		this._menu = new Panel(new Border.Invisible(),
				Panel.Orientation.VERTICAL);
		// >>>>>>>>..Close menu view definition ..........>>
		this._closeAction = new Action() {
			public void doAction() {
				// Closes only this submenu; the parent MenuView stays open, so Escape or V goes
				// back one level.
				setFocus(MenuLock.this._closeMenuBtn);
				MenuLock.this.close();
			}
		};
		this._closeMenuBtn = new PlainButton(
				"(View)              [<esc>,V]", this._closeAction);
		// Unlike the close entries in the I/O and memory menus, this one is added with
		// GROWS_VERTICALLY.
		this._menu.addComponent(this._closeMenuBtn, LinearLayout.GROWS_VERTICALLY);
		this._menu.addShortcut('V', false, false, this._closeAction);
		this._menu.addShortcut(Key.Kind.Escape, this._closeAction);

		// >>>>>>>>..Lock Statistics view definition ..........>>
		this._lkStatsRefresh = new RefreshThread(this._rtEngine,
				"lockingStatistics", null,
				new String[] { "lockStatistics" }, 
				new String[] { "odLockStatistics" });
		// Lock statistics rows are sorted by application handle.
		String sortColumnName = "APPLICATION_HANDLE";
		this._lkStatsGrid = new GridLockStatistics(
				TxtRtmonQueries.lockStatisticsGCD, 
				TxtRtmonQueries.lockStatisticsGCD.length,
				this._lkStatsRefresh, 
				sortColumnName);
		this._lkStatsAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_lkStatsGrid, _lkStatsRefresh);
				MenuLock.this.close();
				MenuLock.this._parentMenu.close();
			}
		};
		this._lkStatsBtn = new PlainButton("Lock Statistics     [s]", this._lkStatsAction);
		this._menu.addComponent(this._lkStatsBtn);
		this._menu.addShortcut('s', false, false, this._lkStatsAction);

		// >>>>>>>>..Blocker / Waiters (Lock Block) view definition ..........>>
		this._lkBlockRefresh = new RefreshThread(this._rtEngine,
				"lockingBlockersWaiters", null, null,
				new String[] { "odLockBlockers" });
		// The blockers grid is built with a null sort column, and its refresh thread gets only the
		// last name list, with the two before it null.
		sortColumnName = null;
		this._lkBlockGrid = new GridLockBlocking(
				TxtRtmonQueries.odLockBlockersGCD,
				TxtRtmonQueries.odLockBlockersGCD.length, this._lkBlockRefresh,
				sortColumnName);
		this._lkBlockAction = new Action() {
			public void doAction() {
				// Switch the display first, then close this submenu and its parent, the same order
				// used by every action in this menu.
				TxtRootWin.switchView(_lkBlockGrid, _lkBlockRefresh);
				MenuLock.this.close();
				MenuLock.this._parentMenu.close();
			}
		};
		this._lkBlockBtn = new PlainButton("Blockers, waiters   [b]",
				this._lkBlockAction);
		this._menu.addComponent(this._lkBlockBtn);
		this._menu.addShortcut('b', false, false, this._lkBlockAction);

		// >>>>>>>>..Locks view definition ..........>>
		this._locksRefresh = new RefreshThread(this._rtEngine,
				"lockingAllLocks", new String[] { "odLocksSummary" }, null,
				new String[] { "odLocks" });
		// The locks thread is the only one in this menu given a list in the third argument
		// position; its grid sorts by agent id.
		sortColumnName = "AGENTID";
		this._locksGrid = new GridLocks(TxtRtmonQueries.odLocksGCD,
				TxtRtmonQueries.odLocksGCD.length, _locksRefresh,
				sortColumnName);

		locksAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_locksGrid, _locksRefresh);
				MenuLock.this.close();
				MenuLock.this._parentMenu.close();
			}
		};
		this._locksMenuBtn = new PlainButton("Locks               [U]", locksAction);
		this._menu.addComponent(this._locksMenuBtn,
				LinearLayout.GROWS_VERTICALLY);
		// Upper-case U is the shortcut; the other lock views use lower-case letters.
		this._menu.addShortcut('U', false, false, locksAction);

		// >>>>>>>>..Locked Objects view definition ..........>>
		this._lkObjRefresh = new RefreshThread(this._rtEngine,
				"lockingLockedObjects", null, null,
				new String[] { "odLockedObjects" });
		sortColumnName = "REQ_APPLICATION_HANDLE";
		// Locked objects use the plain GridGeneric with an explicit title rather than a
		// specialised grid subclass, sorted by requesting application handle.
		this._lkObjGrid = new GridGeneric("Locking - Locked Objects",
				TxtRtmonQueries.lockedObjectsGCD,
				TxtRtmonQueries.lockedObjectsGCD.length, this._lkObjRefresh,
				sortColumnName);
		this._lkObjAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_lkObjGrid, _lkObjRefresh);
				MenuLock.this.close();
				MenuLock.this._parentMenu.close();
			}
		};
		this._lkObjBtn = new PlainButton("Locked Objects      [o]", this._lkObjAction);
		this._menu.addComponent(this._lkObjBtn);
		this._menu.addShortcut('o', false, false, this._lkObjAction);
		
		// The panel, with five buttons and their shortcuts, becomes the window's content.
		addComponent(_menu);

	}

}
