/*
 * Builds a storage submenu opened from a MenuView, with a close entry and entries for the table
 * space and table utilization grids. Each grid and its refresh thread are built in the constructor
 * whatever the settings. Each action checks TxtConn.enableExpensiveViews when it runs. If the flag
 * is set, the root window switches to the grid and both menus close; if not, focus returns to the
 * pressed button and an info popup explains how to enable the view. Because the flag is read at
 * action time, a change made after the menu is built takes effect on the next selection.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridTableSpaceUtil;
import com.ibm.datatools.dsweb.otstext.grid.GridTableUtil;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuStorage extends Window {
	private MenuView _parentMenu;
	private RtmonEngine _rtEngine;

	// Close button
	private Panel _menu;
	private PlainButton _closeMenuBtn;
	private Action _closeAction;
	
	// Table space utilization button
	private PlainButton _tbspUtilBtn;
	private Action _tbspUtilAction;
	private GridGeneric _tbspUtilGrid;
	private RefreshThread _tableSpaceRefresh;

	// Table utilization button
	private PlainButton _tableUtilBtn;
	private Action _tableUtilAction;
	private GridGeneric _tableUtilGrid;
	private RefreshThread _tableRefresh;

	public MenuStorage(final MenuView parentMenu, RtmonEngine rtEngine) {
		super("");
		
		_parentMenu = parentMenu;
		_rtEngine = rtEngine;
		
		_menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
		
		// Close menu button

		_closeAction = new Action() {
			public void doAction() {
				// Closes only this submenu; _parentMenu stays open.
				setFocus(_closeMenuBtn);
				close();
			}
		};

		_closeMenuBtn = new PlainButton("(View)                  [<esc>,V]", _closeAction);
		_menu.addComponent(_closeMenuBtn);
		_menu.addShortcut('V', false, false, _closeAction);
		_menu.addShortcut(Key.Kind.Escape, _closeAction);

		// Table space utilization button
		
		_tableSpaceRefresh = new RefreshThread(_rtEngine, "storageTableSpace", null,
				                               new String[] {"tableSpaceGrid"},
				                               new String[] {"odTableSpaceGrid"});
		// Unlike the refresh threads in the other menus, this one gets a non-null fourth argument;
		// the grid starts sorted by TBSP_NAME.
		_tbspUtilGrid = new GridTableSpaceUtil(TxtRtmonQueries.tableSpaceUtilGridGCD, TxtRtmonQueries.tableSpaceUtilGridGCD.length, _tableSpaceRefresh, "TBSP_NAME");
		_tbspUtilAction = new Action() {
			public void doAction() {
				if (TxtConn.enableExpensiveViews) {
					TxtRootWin.switchView(_tbspUtilGrid, _tableSpaceRefresh);
					close();
					_parentMenu.close();
				} else {
					// Focus goes back to the pressed button before the popup, and neither menu
					// closes, so the user stays in this submenu.
					setFocus(_tbspUtilBtn);
					String title = "Info";
					String message = "This view is disabled because it is potentially expensive for databases with many tablespaces.\n";
					      message += "Restart dsmtop with the option -x or using menu item \"Options\" to enable potentially expensive views.";
					PopMessage.showMessage(title, message);
				}
			}
		};

		_tbspUtilBtn = new PlainButton("Table Space Utilization [t]", _tbspUtilAction);
		_menu.addComponent(_tbspUtilBtn);
		// Lowercase t opens table spaces and uppercase T below opens tables, so the two keys
		// differ only by case.
		_menu.addShortcut('t', false, false, _tbspUtilAction);
		
		// Table utilization button
		
		_tableRefresh = new RefreshThread(_rtEngine, "storageTable", null,
                                          new String[] {"tableGrid"},
                                          new String[] {"odTableGrid"});
		// Follows the table space entry, with its own refresh thread and TABNAME as the initial
		// sort column.
		_tableUtilGrid = new GridTableUtil(TxtRtmonQueries.tableUtilGridGCD, TxtRtmonQueries.tableUtilGridGCD.length, _tableRefresh, "TABNAME");
		_tableUtilAction = new Action() {
			public void doAction() {
				// When the flag is off, the popup differs from the table space one only in
				// speaking of tables.
				if (TxtConn.enableExpensiveViews) {
					TxtRootWin.switchView(_tableUtilGrid, _tableRefresh);
					close();
					_parentMenu.close();
				} else {
					setFocus(_tableUtilBtn);
					String title = "Info";
					String message = "This view is disabled becase it is potentially expensive for database with many tables.\n";
                    message += "Restart dsmtop with the option -x or using menu item \"Options\" to enable potentially expensive views.";
                    PopMessage.showMessage(title, message);
				}
			}
		};
		
		_tableUtilBtn = new PlainButton("Table utilization       [T]", _tableUtilAction);
		_menu.addComponent(_tableUtilBtn);
		_menu.addShortcut('T', false, false, _tableUtilAction);

		// Add panel with menu buttons
		
		addComponent(_menu);
	}
}
