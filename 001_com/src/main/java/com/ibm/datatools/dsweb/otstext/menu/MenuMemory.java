/*
 * Builds the memory submenu window: a close entry and two views, database memory pools and
 * instance memory sets, each opened by button or one-key shortcut. Each view's RefreshThread is
 * created once in the constructor and passed both to its grid and, when the view is chosen, to
 * TxtRootWin.switchView. The view actions close the parent MenuView before this window, the
 * reverse of the order in the I/O and locking menus.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridMemoryPools;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuMemory extends Window {
	private MenuView _parentMenu;
	private RtmonEngine _rtEngine;
	private Panel _menu;
	// >>>>>>>>..Close menu view Button.........>>
	private PlainButton _closeMenuBtn;
	private Action _closeAction;

	// >>>>>>>>..DB Memory Hierarchy Button.........>>
	private PlainButton _dbMemHierarchyBtn;
	private GridGeneric _dbMemHierarchyGrid;
	private RefreshThread _dbMemHierarchyRefresh;
	/**
	 * Static, so each new MenuMemory overwrites it with an action bound to the latest instance's
	 * grid and windows.
	 */
	public static Action dbMemHierarchyAction;

	// >>>>>>>>..Instance Memory Sets by Member Button.........>>
	private PlainButton _instMemSetByMemberBtn;
	private GridGeneric _instMemSetByMemberGrid;
	private RefreshThread _instMemSetByMemberRefresh;
	private Action _instMemSetByMemberAction;

	public MenuMemory(MenuView parentMenu, RtmonEngine rtEngine) {
		super("");
		this._parentMenu = parentMenu;
		this._rtEngine = rtEngine;
		this._menu = new Panel(new Border.Invisible(),
				Panel.Orientation.VERTICAL);
		// >>>>>>>>..Close menu view definition ..........>>
		this._closeAction = new Action() {
			public void doAction() {
				// Closes only this submenu; the parent MenuView stays open.
				setFocus(MenuMemory.this._closeMenuBtn);
				MenuMemory.this.close();
			}
		};
		this._closeMenuBtn = new PlainButton(
				"(View)                [<esc>,V]", this._closeAction);
		this._menu.addComponent(this._closeMenuBtn);
		this._menu.addShortcut('V', false, false, this._closeAction);
		// V without Ctrl or Alt and Escape both run the close action.
		this._menu.addShortcut(Key.Kind.Escape, this._closeAction);

		// >>>>>>>>..DB Memory Hierarchy view definition ..........>>
		this._dbMemHierarchyRefresh = new RefreshThread(this._rtEngine,
				"memoryDbMemHierarchy", null, null, new String[] {
						"odDbHierMemSetPool", "odMemPoolDbSummary", "odLeftMemPoolDbSummary" });

		// The specialised pool grid takes its title as the first argument, then the column
		// definitions, their count, the refresh thread and SORTABLE_NAME as sort column.
		this._dbMemHierarchyGrid = new GridMemoryPools(
				"Memory - Database memory pools",
				TxtRtmonQueries.odDbHierMemSetPoolGCD,
				TxtRtmonQueries.odDbHierMemSetPoolGCD.length,
				this._dbMemHierarchyRefresh, "SORTABLE_NAME");

		dbMemHierarchyAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_dbMemHierarchyGrid,
						_dbMemHierarchyRefresh);
				// Parent is closed before this window here, after the display has already been
				// switched.
				MenuMemory.this._parentMenu.close();
				MenuMemory.this.close();
			}
		};
		this._dbMemHierarchyBtn = new PlainButton(
				"Database memory pools [m]", dbMemHierarchyAction);
		this._menu.addComponent(this._dbMemHierarchyBtn);
		// Lower-case m opens database memory pools.
		this._menu.addShortcut('m', false, false, dbMemHierarchyAction);

		// >>>>>>>>..Instance Memory Sets by Member view definition
		// ..........>>
		this._instMemSetByMemberRefresh = new RefreshThread(this._rtEngine,
				"memoryInstanceMemSets", null, null,
				new String[] { "odInstMemSetByMember" });

		// Instance memory sets use the plain GridGeneric with the same SORTABLE_NAME sort column
		// as the pool grid.
		this._instMemSetByMemberGrid = new GridGeneric(
				"Memory - Instance memory sets",
				TxtRtmonQueries.odInstMemSetByMemberGCD,
				TxtRtmonQueries.odInstMemSetByMemberGCD.length,
				this._instMemSetByMemberRefresh, "SORTABLE_NAME");

		this._instMemSetByMemberAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_instMemSetByMemberGrid,
						_instMemSetByMemberRefresh);
				MenuMemory.this._parentMenu.close();
				MenuMemory.this.close();
			}
		};
		this._instMemSetByMemberBtn = new PlainButton(
				"Instance memory sets  [i]", this._instMemSetByMemberAction);
		this._menu.addComponent(this._instMemSetByMemberBtn);
		this._menu.addShortcut('i', false, false, this._instMemSetByMemberAction);

		// The panel with three buttons and their shortcuts becomes the window's content.
		addComponent(_menu);
	}

}
