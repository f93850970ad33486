/*
 * Builds a submenu window, opened from a MenuView, that holds a borderless vertical panel of
 * buttons; each button has an action that a single-key shortcut can also trigger. Every grid and
 * its refresh thread is created once in the constructor. The view actions pass a grid and its
 * thread to TxtRootWin.switchView, then close this window and the parent menu. The HADR action
 * first checks the role from StatusBarTop, and the federation action only shows a popup, so either
 * can leave the menu open.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.StatusBarTop;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridHadr;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuOther extends Window {
	private MenuView _parentMenu;
	private RtmonEngine _rtEngine;

	// Close button
	private Panel _menu;
	private PlainButton _closeMenuBtn;
	private Action _closeAction;

	// Utilities button
	private PlainButton _utilityBtn;
	private GridGeneric _utilGrid;
	private RefreshThread _utilRefresh;
	/**
	 * Static, so each new MenuOther replaces the action held here with its own; the same holds for
	 * hadrAction and federationAction.
	 */
	public static Action utilityAction;

	// REORG button
	private PlainButton _reorgBtn;
	private GridGeneric _reorgGrid;
	private RefreshThread _reorgRefresh;
	private Action _reorgAction;

	// HADR button
	private PlainButton _hadrBtn;
	public static Action hadrAction;
	private GridGeneric _hadrGrid;
	private RefreshThread _hadrRefresh;

	// Data Federation button
	private PlainButton _federationBtn;
	public static Action federationAction;

	public MenuOther(final MenuView parentMenu, RtmonEngine rtEngine) {
		super("");

		_parentMenu = parentMenu;
		_rtEngine = rtEngine;

		_menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);

		// Close menu button

		_closeAction = new Action() {
			public void doAction() {
				// Only this submenu closes and _parentMenu stays open, unlike the view actions
				// below.
				setFocus(_closeMenuBtn);
				close();
			}
		};

		_closeMenuBtn = new PlainButton("(View)     [<esc>,V]", _closeAction);
		_menu.addComponent(_closeMenuBtn);
		// The two false flags mean no Ctrl or Alt is needed; Escape is bound as a second key for
		// the same action.
		_menu.addShortcut('V', false, false, _closeAction);
		_menu.addShortcut(Key.Kind.Escape, _closeAction);

		// Utilities button
		
		_utilRefresh = new RefreshThread(_rtEngine, "otherUtilities", null, null,
				                         new String[] {"odUtilAll"});
		// Given to the grid as its initial sort column; the variable is reused for the REORG grid.
		String sortColumnName = "UTILITY_START_TIME";
		// The column count is taken from the length of the same array passed as the first
		// argument, so the two always agree.
		_utilGrid = new GridGeneric("Other - Utilities", TxtRtmonQueries.odUtilAllGCD, TxtRtmonQueries.odUtilAllGCD.length, _utilRefresh, sortColumnName);
		utilityAction = new Action() {
			public void doAction() {
				// The grid is switched in together with the refresh thread built for it, then both
				// menu windows are closed.
				TxtRootWin.switchView(_utilGrid, _utilRefresh);
				close();
				_parentMenu.close();
			}
		};
		
		_utilityBtn = new PlainButton("Utilities  [u]", utilityAction);
		_menu.addComponent(_utilityBtn);
		_menu.addShortcut('u', false, false, utilityAction);
		
		// REORG button
		 
		_reorgRefresh = new RefreshThread(_rtEngine, "otherReorg", null, null,
                	                      new String[] {"odUtilReorg"});
		sortColumnName = "REORG_START";
		_reorgGrid = new GridGeneric("Other - REORG", TxtRtmonQueries.odUtilReorgGCD,  TxtRtmonQueries.odUtilReorgGCD.length, _reorgRefresh, sortColumnName);
		_reorgAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_reorgGrid, _reorgRefresh);
				close();
				_parentMenu.close();
			}
		};

		_reorgBtn = new PlainButton("REORG      [r]", _reorgAction);
		_menu.addComponent(_reorgBtn);
		_menu.addShortcut('r', false, false, _reorgAction);
		
		// HADR button
		// Popup a warning if the current database is not member of a cluster
		// or switch to the HADR grid
		
		_hadrRefresh = new RefreshThread(_rtEngine, "otherHadr", null, null,
				                         new String[] {"odHadrSystemSummary", "odHadrRoleSummary"});
		// A GridHadr with no sort column; its refresh thread is given two names rather than one.
		_hadrGrid = new GridHadr(TxtRtmonQueries.odHadrDummyGridGCD, TxtRtmonQueries.odHadrDummyGridGCD.length, _hadrRefresh, null);
		hadrAction = new Action() {
			public void doAction() {
				// An empty role counts as no HADR cluster: focus returns to the HADR button, the
				// popup names TxtConn.dbName, and both menus stay open.
				if (StatusBarTop.getHadrRole().isEmpty()) {
					setFocus(_hadrBtn);
					String title = "Info";
					String message = "Database " + TxtConn.dbName + " is not member of a HADR cluster";
					PopMessage.showMessage(title, message);
				} else {
					TxtRootWin.switchView(_hadrGrid, _hadrRefresh);
					close();
					_parentMenu.close();
				}
			}
		};
		_hadrBtn = new PlainButton("HADR       [A]", hadrAction);
		_menu.addComponent(_hadrBtn);
		_menu.addShortcut('A', false, false, hadrAction);

		// Data Federation button
		// Popup a warning indicating this feature is not implemented
		
		federationAction = new Action() {
			public void doAction() {
				// Only a popup is shown; no grid or refresh thread exists for this entry and
				// neither menu closes.
				setFocus(_federationBtn);
				String title = "(not implemented)";
				String message = "Show monitoring data for data federation";
				PopMessage.showMessage(title, message);
			}
		};
		_federationBtn = new PlainButton("Federation [F]", federationAction);
		_menu.addComponent(_federationBtn);
		_menu.addShortcut('F', false, false, federationAction);
		
		// Add panel with menu buttons
		
		addComponent(_menu);
	}
}
