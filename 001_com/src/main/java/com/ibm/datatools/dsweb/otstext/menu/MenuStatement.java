/*
 * Builds a statement submenu opened from a MenuView: a borderless vertical panel with a close
 * entry and two entries that each switch the root window to a grid fed by its own refresh thread.
 * Both grids and threads are created once in the constructor and both grids get
 * setDefaultSortOrder(false). Choosing a view calls TxtRootWin.switchView, then closes this window
 * and the parent menu. The two public static actions are overwritten by every new instance.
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
import com.ibm.datatools.dsweb.otstext.grid.GridDynamicSQL;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridStatement;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuStatement extends Window {
	private MenuView _parentMenu;
	private RtmonEngine _rtEngine;

	// Close button
	private Panel _menu;
	private PlainButton _closeMenuBtn;
	private Action _closeAction;
	
	// 'In-flight statements' button
	private PlainButton _stmtsMenuBtn;
	private GridGeneric _stmtsGrid;
	private RefreshThread _stmtsRefresh;
	public static Action stmtAction;

	// 'Executed SQL (pkg cache)' button
	private PlainButton _packageCacheMenuBtn;
	private GridGeneric _packageCacheGrid;
	private RefreshThread _packageCacheRefresh;
	public static Action packageCacheAction;

	public MenuStatement(final MenuView parentMenu, RtmonEngine rtEngine) {
		super("");

		_parentMenu = parentMenu;
		_rtEngine = rtEngine;

		_menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);

		// Close menu button

		_closeAction = new Action() {
			public void doAction() {
				// Closes only this submenu, leaving _parentMenu open; Escape and V both trigger
				// it.
				setFocus(_closeMenuBtn);
				close();
			}
		};

		_closeMenuBtn = new PlainButton("(View)                   [<esc>,V]",
				_closeAction);
		_menu.addComponent(_closeMenuBtn);
		_menu.addShortcut('V', false, false, _closeAction);
		_menu.addShortcut(Key.Kind.Escape, _closeAction);
		
		// Executing SQL statement button
		
		_stmtsRefresh = new RefreshThread(_rtEngine, "statementsInFlight", null, null,
				                          new String[] {"odStatements"});
		// In-flight statements start sorted by this column, with setDefaultSortOrder(false)
		// applied right after the grid is built.
		String sortColumnName = "TOTAL_CPU_TIME";
		_stmtsGrid = new GridStatement(TxtRtmonQueries.odStatementsGCD, TxtRtmonQueries.odStatementsGCD.length, _stmtsRefresh, sortColumnName);
		_stmtsGrid.setDefaultSortOrder(false);
		
		stmtAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_stmtsGrid, _stmtsRefresh);
				close();
				_parentMenu.close();
			}
		};

		_stmtsMenuBtn = new PlainButton("In-flight statements     [s]", stmtAction);
		// GROWS_VERTICALLY lets the button take extra vertical space in the panel's linear layout;
		// the close button is added without it.
		_menu.addComponent(_stmtsMenuBtn, LinearLayout.GROWS_VERTICALLY);
		_menu.addShortcut('s', false, false, stmtAction);

		// Executed SQL (from package cache)

		sortColumnName = "NUM_EXECUTIONS";
		_packageCacheRefresh = new RefreshThread(_rtEngine, "statementsPackageCache", null, null,
				                                 new String[] {TxtRtmonQueries.mkPkgCacheQueryId(sortColumnName, "desc")});
		// A GridDynamicSQL, held in a GridGeneric field just as the in-flight view holds a
		// GridStatement.
		_packageCacheGrid = new GridDynamicSQL(TxtRtmonQueries.odPkgCacheGCD, TxtRtmonQueries.odPkgCacheGCD.length, _packageCacheRefresh, sortColumnName);
		_packageCacheGrid.setDefaultSortOrder(false);
		
		packageCacheAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_packageCacheGrid, _packageCacheRefresh);
				close();
				_parentMenu.close();
			}
		};

		_packageCacheMenuBtn = new PlainButton("Executed SQL (pkg cache) [D]",
				packageCacheAction);
		_menu.addComponent(_packageCacheMenuBtn, LinearLayout.GROWS_VERTICALLY);
		// Uppercase D is the shortcut, as the label shows.
		_menu.addShortcut('D', false, false, packageCacheAction);

		// Add panel with menu buttons

		addComponent(_menu);
	}
}
