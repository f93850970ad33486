/*
 * Builds the I/O submenu window: a vertical list of buttons, each also bound to a one-key
 * shortcut, that replace the main display with a monitoring view. For every view, the constructor
 * creates a RefreshThread from the engine, a view name and lists of data set names. It then builds
 * a grid or tile that is handed that same thread, so the display and its data source are later
 * passed to TxtRootWin.switchView as a matching pair. Choosing a view swaps the root display, then
 * closes this window and the parent MenuView; the close entry closes only this window. The table
 * space and table views need TxtConn.enableExpensiveViews, and the two pureScale views need
 * Utility.checkPureScale(); otherwise an info popup appears and both menus stay open.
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
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;
import com.ibm.datatools.dsweb.otstext.grid.GridBufferPool;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridLoggingPerformance;
import com.ibm.datatools.dsweb.otstext.grid.GridPrefetch;
import com.ibm.datatools.dsweb.otstext.grid.GridPureScalePerformance;
import com.ibm.datatools.dsweb.otstext.grid.GridTable;
import com.ibm.datatools.dsweb.otstext.grid.GridTableSpace;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.dsweb.otstext.tile.TileCfStatus;
import com.ibm.datatools.dsweb.otstext.tile.TileGeneric;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuIO extends Window {
	/**
	 * Menu this window was opened from; a successful view action closes it right after this
	 * window, so neither menu is left over the new view.
	 */
	private MenuView _parentMenu;
	private RtmonEngine _rtEngine;
	/**
	 * Invisible-border vertical panel that holds every button and every keyboard shortcut; it
	 * becomes the window's only component at the end of the constructor.
	 */
	private Panel _menu;
	
	// >>>>>>>>..Close menu view Button.........>>
	private PlainButton _closeMenuBtn;
	private Action _closeAction;
	
	// >>>>>>>>..Bufferpools Button.........>>
	private PlainButton _bufferPoolMenuBtn;
	private GridGeneric _bufferPoolGrid;
	private RefreshThread _bufferPoolRefresh;
	/**
	 * Static, so each new MenuIO overwrites it; the field then refers to the grid, refresh thread
	 * and windows of the most recently built instance.
	 */
	public static Action bufferPoolAction;
			
	// >>>>>>>>..Prefetchers Button.........>>
	private PlainButton _prefetchMenuBtn;
	private GridGeneric _prefetchGrid;
	private RefreshThread _prefetchRefresh;
	private Action _prefetchAction;
	
	// >>>>>>>>..Tablespaces Button.........>>
	private PlainButton _tablespaceMenuBtn;
	/**
	 * Static like bufferPoolAction and replaced the same way on each construction; it keeps the
	 * expensive-view gate wherever it is invoked.
	 */
	public static Action tablespaceAction;
	private GridGeneric _tableSpaceGrid;
	private RefreshThread _tableSpaceRefresh;
	
	// >>>>>>>>..Tables Button.........>>
	private PlainButton _tableMenuBtn;
	public static Action tableAction;
	private GridGeneric _tableGrid;
	private RefreshThread _tableRefresh;
	
	// >>>>>>>>..Logging performnce Button.........>>
	private PlainButton _logPerfBtn;
	private GridGeneric _logPerfGrid;
	private RefreshThread _logPerfRefresh;
	private Action _logPerfAction;
	
	// >>>>>>>>..CF status Button.........>>
	private PlainButton _cfStatusBtn;
	private TileGeneric _cfStatusTile;
	private RefreshThread _cfStatusRefresh;
	private Action _cfStatusAction;
	
	// >>>>>>>>..PureScale performance Button.........>>
	private PlainButton _psPerfBtn;
	private GridGeneric _psPerfGrid;
	private RefreshThread _psPerfRefresh;
	private Action _psPerfAction;

	public MenuIO(MenuView parentMenu, RtmonEngine rtEngine) {
		// Window gets an empty title; the panel of buttons is its whole content.
		super("");
		
		this._parentMenu = parentMenu;
		this._rtEngine = rtEngine;
		this._menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
		
		// >>>>>>>>..Close menu view definition ..........>>
		this._closeAction = new Action() { 
			public void doAction() {
				// Closes only this submenu and leaves the parent MenuView open, so Escape or V
				// steps back one menu level.
				setFocus(MenuIO.this._closeMenuBtn);
				MenuIO.this.close();
			}
		};
		this._closeMenuBtn = new PlainButton("(View)                [<esc>,V]", this._closeAction);
		this._menu.addComponent(this._closeMenuBtn);
		// The three booleans-and-char form registers plain V without Ctrl or Alt; Escape is
		// registered separately and runs the same close action.
		this._menu.addShortcut('V', false, false, this._closeAction);
		this._menu.addShortcut(Key.Kind.Escape, this._closeAction);

		
		// >>>>>>>>..Bufferpool view definition ..........>>
		this._bufferPoolRefresh = new RefreshThread(this._rtEngine,
				"ioBufferPool", null,
				new String[] { "bufferPool", "bpSummary" },
				new String[] { "odBufferPool", "odBpSummary" });
		
		// Column name handed to the grid as its sort column; the same local variable is reassigned
		// for each later view.
		String sortColumnName = "PAGES_PER_VECTORED_IOS";
		// The grid receives the column definitions, their count and the refresh thread built just
		// above, the same thread switchView gets when the action runs.
		this._bufferPoolGrid = new GridBufferPool(
				TxtRtmonQueries.bufferPoolGCD,
				TxtRtmonQueries.bufferPoolGCD.length, this._bufferPoolRefresh,
				sortColumnName);
		bufferPoolAction = new Action() {
			public void doAction() {
				// Display is switched before either menu closes; then this submenu and its parent
				// both close so no menu stays over the chosen view.
				TxtRootWin.switchView(_bufferPoolGrid, _bufferPoolRefresh);
				MenuIO.this.close();
				MenuIO.this._parentMenu.close();
			}
		};
		this._bufferPoolMenuBtn = new PlainButton("Bufferpools           [b]",
				bufferPoolAction);
		// GROWS_VERTICALLY lets this button take spare vertical space in the panel's linear
		// layout; the close, logging, CF status and pureScale buttons are added without it.
		this._menu
				.addComponent(this._bufferPoolMenuBtn,
						LinearLayout.GROWS_VERTICALLY);
		this._menu.addShortcut('b', false, false, bufferPoolAction);
			
		// >>>>>>>>..Prefetchers view definition ..........>>
		this._prefetchRefresh = new RefreshThread(this._rtEngine,
				"ioPrefetcher", null, new String[] { "bufferPool" },
				new String[] { "odBufferPool" });
		// Prefetchers draw on the same bufferPool data set names as the buffer pool view, but get
		// their own RefreshThread and grid.
		sortColumnName = "BP_NAME";
		this._prefetchGrid = new GridPrefetch(
				TxtRtmonQueries.prefetchGCD, TxtRtmonQueries.prefetchGCD.length,
				this._prefetchRefresh, sortColumnName);
		this._prefetchAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_prefetchGrid, _prefetchRefresh);
				MenuIO.this.close();
				MenuIO.this._parentMenu.close();
			}
		};
		this._prefetchMenuBtn = new PlainButton("Prefetchers           [p]",
				this._prefetchAction);
		this._menu.addComponent(this._prefetchMenuBtn, LinearLayout.GROWS_VERTICALLY);
		this._menu.addShortcut('p', false, false, this._prefetchAction);
		
		// >>>>>>>>..Tablespaces view definition ..........>>
		this._tableSpaceRefresh = new RefreshThread(this._rtEngine,
				"ioTableSpace", null,
				new String[] { "tableSpaceGauge", "tableSpaceGrid" },
				new String[] { "odTableSpaceGauge", "odTableSpaceGrid" });
		// Table space rows are sorted by name.
		sortColumnName = "TBSP_NAME";

		this._tableSpaceGrid = new GridTableSpace(
				TxtRtmonQueries.tableSpaceGridGCD,
				TxtRtmonQueries.tableSpaceGridGCD.length,
				this._tableSpaceRefresh, sortColumnName);
		tablespaceAction = new Action() {
			public void doAction() {
				// Do not allow potentially expensive view
				if (TxtConn.enableExpensiveViews)
				{
					// The flag is read each time the action runs, not when the menu is built, so a
					// change to TxtConn.enableExpensiveViews applies to the next selection without
					// rebuilding this window.
					TxtRootWin.switchView(_tableSpaceGrid, _tableSpaceRefresh);
					MenuIO.this.close();
					MenuIO.this._parentMenu.close();
				}
				else
				{
					// Disabled path: focus goes back to this button, nothing is switched and both
					// menus stay open while the message is shown.
					setFocus(_tablespaceMenuBtn);
					String title, message;
					title = "Info";
					message = "This view is disabled because it is potentially expensive for databases with many tablespaces.\n";
					message = message + "Restart dsmtop with the option -x or using menu item \"Options\" to enable potentially expensive views.";
					PopMessage.showMessage(title, message);
				}
			}
		};
		this._tablespaceMenuBtn = new PlainButton("Table Spaces          [t]",
				tablespaceAction);
		this._menu
				.addComponent(this._tablespaceMenuBtn,
						LinearLayout.GROWS_VERTICALLY);
		// Lower-case t selects table spaces; upper-case T below is a separate shortcut for tables.
		this._menu.addShortcut('t', false, false, tablespaceAction);
			
		// >>>>>>>>..Tables view definition ..........>>
		this._tableRefresh = new RefreshThread(this._rtEngine,
				"ioTable", null,
				new String[] { "tableGauge", "tableGrid" },
				new String[] { "odTableGauge", "odTableGrid" });
		sortColumnName = "TABNAME";
	
		this._tableGrid = new GridTable(
				TxtRtmonQueries.tableGridGCD,
				TxtRtmonQueries.tableGridGCD.length,
				this._tableRefresh, sortColumnName);
		
		tableAction = new Action() {
			public void doAction() {
				// Do not allow potentially expensive view
				if (TxtConn.enableExpensiveViews)
				{
					// Same gate as the table space view, checked when the action runs.
					TxtRootWin.switchView(_tableGrid, _tableRefresh);
					MenuIO.this.close();
					MenuIO.this._parentMenu.close();
				}
				else
				{
					// Disabled path mirrors the table space one: focus returns to this button and
					// only a popup is shown.
					setFocus(_tableMenuBtn);
					String title, message;
					title = "Info";
					message = "This view is disabled becase it is potentially expensive for database with many tables.\n";
					message = message + "Restart dsmtop with the option -x or using menu item \"Options\" to enable potentially expensive views.";
					PopMessage.showMessage(title, message);
				}
			}
		};
		this._tableMenuBtn = new PlainButton("Table                 [T]",
				tableAction);
		this._menu
				.addComponent(this._tableMenuBtn,
						LinearLayout.GROWS_VERTICALLY);
		// Upper-case T, distinct from the t registered for table spaces.
		this._menu.addShortcut('T', false, false, tableAction);
			
		// >>>>>>>>..Logging performnce view definition ..........>>
		this._logPerfRefresh = new RefreshThread(this._rtEngine,
				"ioLogPerformance", null,
				new String[] { "logPerformance" }, 
				new String[] { "odLogPerformance" });
		// Logging performance rows are sorted by member.
		sortColumnName = "MEMBER";
		this._logPerfGrid = new GridLoggingPerformance(
				TxtRtmonQueries.logPerformanceGCD, 
				TxtRtmonQueries.logPerformanceGCD.length,
				this._logPerfRefresh, 
				sortColumnName);
		this._logPerfAction = new Action() {
			public void doAction() {
				TxtRootWin.switchView(_logPerfGrid, _logPerfRefresh);
				MenuIO.this.close();
				MenuIO.this._parentMenu.close();
			}
		};
		// Added without GROWS_VERTICALLY, like the close button.
		this._logPerfBtn = new PlainButton("Logging Performance   [g]", this._logPerfAction);
		this._menu.addComponent(this._logPerfBtn);
		this._menu.addShortcut('g', false, false, this._logPerfAction);
			
		// >>>>>>>>..CF status view definition ..........>>
		this._cfStatusRefresh = new RefreshThread(this._rtEngine,
				"ioCfInfo", null,
				new String[] { "cfInfo", "globalBufferPool" }, 
				new String[] { "odCfInfo", "odGlobalBufferPool" });
		sortColumnName = null;
		// The CF status view is a tile, not a grid; it gets a title, two display descriptions and
		// the refresh thread, but no sort column.
		this._cfStatusTile = new TileCfStatus("IO - CF Status", 
				TxtRtmonQueries.cfStatusDispDesc, 
				TxtRtmonQueries.odCfStatusDispDesc, this._cfStatusRefresh);
		this._cfStatusAction = new Action() {
			public void doAction() {
				// PureScale is checked each time the action runs; when the check fails, the view
				// is never switched to and both menus remain open.
				if (!Utility.checkPureScale()) {
					// not a pureScale system: pop up an info dialog
					setFocus(_cfStatusBtn);
					String title, message;
					title = "Info";
					message = "Available only for pureScale";
					PopMessage.showMessage(title, message);
				} else {
					// Only reached on a pureScale system; then behaves like the ungated views,
					// switching first and closing both menus.
					TxtRootWin.switchView(_cfStatusTile,
							_cfStatusRefresh);
					MenuIO.this.close();
					MenuIO.this._parentMenu.close();
				}
			}
		};
		this._cfStatusBtn = new PlainButton("CF Status             [c]", this._cfStatusAction);
		this._menu.addComponent(this._cfStatusBtn);
		this._menu.addShortcut('c', false, false, this._cfStatusAction);
			
		
		// >>>>>>>>..PureScale performance view definition ..........>>
		this._psPerfRefresh = new RefreshThread(this._rtEngine,
				"ioClusterCachePerf", null,
				new String[] { "clusterCachePerf" },
				new String[] { "odClusterCachePerf" });
		sortColumnName = "MEMBER";
		// Cluster cache performance grid is sorted by member, like the logging grid.
		this._psPerfGrid = new GridPureScalePerformance(
				TxtRtmonQueries.psPerformanceGCD,
				TxtRtmonQueries.psPerformanceGCD.length, 
				this._psPerfRefresh, 
				sortColumnName);
		this._psPerfAction = new Action() {
			public void doAction() {
				// Same pureScale gate and popup as the CF status action, with focus returned to
				// this button.
				if (!Utility.checkPureScale()) {
					// not a pureScale system: pop up an info dialog
					setFocus(_psPerfBtn);
					String title, message;
					title = "Info";
					message = "Available only for pureScale";
					PopMessage.showMessage(title, message);
				} else {
					TxtRootWin.switchView(_psPerfGrid,
							_psPerfRefresh);
					MenuIO.this.close();
					MenuIO.this._parentMenu.close();
				}
			}
		};
		
		this._psPerfBtn = new PlainButton("PureScale Performance [s]", this._psPerfAction);
		this._menu.addComponent(this._psPerfBtn);
		this._menu.addShortcut('s', false, false, this._psPerfAction);
		
		
		// The panel, holding eight buttons and their shortcuts, becomes the window's content only
		// after all of them are registered.
		addComponent(_menu);
	}

}
