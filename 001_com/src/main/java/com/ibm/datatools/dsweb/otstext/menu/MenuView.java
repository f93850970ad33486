/*
 * Builds the top-level View menu window, a vertical panel of buttons, each bound to a keyboard
 * shortcut. Two entries, Overview and Connections, open a view directly: each pairs a refresh
 * thread on the shared RtmonEngine with the tile or grid that displays it, passes both to
 * TxtRootWin.switchView and closes this menu. The other entries show a submenu window over this
 * one through the GUIScreen fetched from TxtMain. Each submenu is built once in the constructor
 * with this menu as its parent, and the submenu's own view actions close both windows. The
 * GUIScreen is fetched once at construction and reused by every submenu action.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.layout.LayoutParameter;
import com.googlecode.lanterna.gui.layout.LinearLayout;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThreadConnection;
import com.ibm.datatools.dsweb.otstext.grid.GridConnection;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.dsweb.otstext.tile.TileDbOverview;
import com.ibm.datatools.dsweb.otstext.tile.TileGeneric;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuView extends Window {

	private GUIScreen _gui;
	private RtmonEngine _rtEngine;
	private Panel _menu;

	private PlainButton _closeMenuBtn;
	private Action _closeAction;
	
	private PlainButton _overviewMenuBtn;
	private TileGeneric _overviewTile;
	private RefreshThread _overviewRefresh;
	/**
	 * Public and static like connectionsAction, so either can be run without a reference to this
	 * window; each construction replaces both with actions bound to this instance.
	 */
	public static Action overviewAction;
	
	private PlainButton _throughputMenuBtn;
	private Action _throughputAction;
	/**
	 * Submenus are created once and kept, so each showWindow call shows the same instance with the
	 * focus it had when it was closed.
	 */
	private MenuThroughput _throughputSubMenu;
	
	private PlainButton _topConsumersMenuBtn;
	private Action _topConsumersAction;
	private MenuBottleneck _topConsumersSubMenu;

	
	private PlainButton _connectionsMenuBtn;
	private GridGeneric _connectionsGrid;
	private RefreshThread _connectionsRefresh;
	public static Action connectionsAction;
	
	private PlainButton _statementMenuBtn;
	private Action _statementAction;
	private MenuStatement _statementSubMenu;
	
	private PlainButton _ioMenuBtn;
	private Action _ioAction;
	private MenuIO _ioSubMenu;
	
	private PlainButton _lockingMenuBtn;
	private Action _lockingAction;
	private MenuLock _lockMenu;
	
	private PlainButton _memoryMenuBtn;
	private MenuMemory _memoryMenu;
	private Action _memoryAction;
	
	private PlainButton _storageMenuBtn;
	private MenuStorage _storageMenu;
	private Action _storageAction;
	
	private PlainButton _otherMenuBtn;
	private MenuOther _otherMenu;
	private Action _otherAction;
	
  @SuppressWarnings("static-access")
  public MenuView(RtmonEngine rtEngine) { 
    super("");
    _gui = TxtMain.getGuiScreen();
    _rtEngine = rtEngine;
    
    _menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
    
    // Closes this menu after moving focus to the close entry, so the window's focus is on its top
    // entry if it is shown again.
    _closeAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_closeMenuBtn);
		    close();
			}
    };
    _closeMenuBtn = new PlainButton("(View)           [<esc>,V]", _closeAction);
    _menu.addComponent(_closeMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
    _menu.addShortcut('V', false, false, _closeAction);
    _menu.addShortcut(Key.Kind.Escape, _closeAction);
		
		// The first array here holds odConnectionGauge, the same name the connections refresh
		// thread passes in its first array.
		_overviewRefresh = new RefreshThread(_rtEngine, "dbOverview", new String[]{"odConnectionGauge"}, 
				new String[]{"dbSummary"}, new String[]{"odDbSummary"});
		// The tile takes two descriptor sets from TxtRtmonQueries plus the refresh thread, and
		// unlike the grids it gets no sort column.
		_overviewTile = new TileDbOverview("DB Overview", TxtRtmonQueries.dbOverviewDispDesc,
				TxtRtmonQueries.odDbOverviewDispDesc, _overviewRefresh);
		
		// MenuView holds no parent reference, so a direct view closes only this window.
		overviewAction = new Action() {
			@Override
			public void doAction() {
				TxtRootWin.switchView(_overviewTile, _overviewRefresh);
				close();
			}
		};
		_overviewMenuBtn = new PlainButton("Overview         [d]", overviewAction);
		_menu.addComponent(_overviewMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		_menu.addShortcut('d', false, false, overviewAction);
		
		// this is passed as the parent so the submenu's view actions can close this menu as well
		// as themselves.
		_throughputSubMenu = new MenuThroughput(this, _rtEngine);
		_throughputAction = new Action() {
			@Override
			public void doAction() {
				// Focus moves to the chosen entry before the submenu is shown, so that entry is
				// selected when the user comes back to this menu.
				setFocus(_throughputMenuBtn);
				_gui.showWindow(_throughputSubMenu, GUIScreen.Position.OVERLAPPING);
			}
		};
		_throughputMenuBtn = new PlainButton("Throughput       [t] >", _throughputAction);
		_menu.addComponent(_throughputMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		_menu.addShortcut('t', false, false, _throughputAction);
		
		_topConsumersSubMenu = new MenuBottleneck(this, _rtEngine);
		_topConsumersAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_topConsumersMenuBtn);
				_gui.showWindow(_topConsumersSubMenu, GUIScreen.Position.OVERLAPPING);
			}
		};
		_topConsumersMenuBtn = new PlainButton("Top consumers    [B] >", _topConsumersAction);
		_menu.addComponent(_topConsumersMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		_menu.addShortcut('B', false, false, _topConsumersAction);
		
		
		// RefreshThreadConnection is used here instead of the base RefreshThread; the last two
		// arrays pair by position, connectionGrid with odConnectionGrid and connSummary with
		// odConnSummary.
		_connectionsRefresh = new RefreshThreadConnection(_rtEngine, "connections",
				new String[]{"odConnectionGauge"}, 
				new String[]{"connectionGrid", "connSummary"},
				new String[]{"odConnectionGrid", "odConnSummary"});
		// The connections grid is sorted on SESSION_TOTAL_CPU_RATIO, and false is passed to
		// setDefaultSortOrder as for the throughput grids.
		String sortColumnName = "SESSION_TOTAL_CPU_RATIO";
		_connectionsGrid = new GridConnection(TxtRtmonQueries.connectionsGCD, TxtRtmonQueries.connectionsGCD.length,
				_connectionsRefresh, sortColumnName);
    _connectionsGrid.setDefaultSortOrder(false);
		connectionsAction = new Action() {
			@Override
			public void doAction() {
				TxtRootWin.switchView(_connectionsGrid, _connectionsRefresh);
				close();
			}
		};
		_connectionsMenuBtn = new PlainButton("Connections      [l]", connectionsAction);
		_menu.addComponent(_connectionsMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		_menu.addShortcut('l', false, false, connectionsAction);
		
		_statementSubMenu = new MenuStatement(this, _rtEngine);
		_statementAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_statementMenuBtn);
				_gui.showWindow(_statementSubMenu, GUIScreen.Position.OVERLAPPING);
			}
		};
		_statementMenuBtn = new PlainButton("Statements       [s] >", _statementAction);
		_menu.addComponent(_statementMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		// Shortcut characters are case-distinct: s opens Statements while S opens Storage, and l
		// opens Connections while L opens Locking.
		_menu.addShortcut('s', false, false, _statementAction);
		
		
		_ioSubMenu = new MenuIO(this, _rtEngine);
		_ioAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_ioMenuBtn);
				_gui.showWindow(_ioSubMenu, GUIScreen.Position.OVERLAPPING);
			}
		};
		_ioMenuBtn = new PlainButton("IO               [I] >", _ioAction);
		_menu.addComponent(_ioMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		_menu.addShortcut('I', false, false, _ioAction);
		
		_lockMenu = new MenuLock(this, _rtEngine);
		_lockingAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_lockingMenuBtn);
				_gui.showWindow(_lockMenu, GUIScreen.Position.OVERLAPPING);
			}
		};
		_lockingMenuBtn = new PlainButton("Locking          [L] >", _lockingAction);
		_menu.addComponent(_lockingMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		_menu.addShortcut('L', false, false, _lockingAction);
		
		// The Memory, Storage and Other submenus receive the constructor parameter rtEngine rather
		// than the field, but both refer to the same engine.
		_memoryMenu = new MenuMemory(this, rtEngine);
		_memoryAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_memoryMenuBtn);
				_gui.showWindow(_memoryMenu, GUIScreen.Position.OVERLAPPING);
			}
		};
		_memoryMenuBtn = new PlainButton("Memory           [m] >", _memoryAction);
		// Every entry except Memory is added with GROWS_VERTICALLY; Memory gets an empty parameter
		// array.
		_menu.addComponent(_memoryMenuBtn, new LayoutParameter[]{});
		_menu.addShortcut('m', false, false, _memoryAction);
		
		_storageMenu = new MenuStorage(this, rtEngine);
		_storageAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_storageMenuBtn);
				_gui.showWindow(_storageMenu, GUIScreen.Position.OVERLAPPING);
			}
		};
		_storageMenuBtn = new PlainButton("Storage          [S] >", _storageAction);
		_menu.addComponent(_storageMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		_menu.addShortcut('S', false, false, _storageAction);
		
		_otherMenu = new MenuOther(this, rtEngine);
		_otherAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_otherMenuBtn);
				_gui.showWindow(_otherMenu, GUIScreen.Position.OVERLAPPING);
			}
		};
		_otherMenuBtn = new PlainButton("Other            [o] >", _otherAction);
		_menu.addComponent(_otherMenuBtn, new LayoutParameter[]{LinearLayout.GROWS_VERTICALLY});
		_menu.addShortcut('o', false, false, _otherAction);
		
    // The panel becomes the window's only component, after all of its entries and shortcuts have
    // been registered.
    addComponent(_menu, new LayoutParameter[]{});
	}
}
