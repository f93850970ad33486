/*
 * Builds the full-screen main window of a Lanterna text UI. It holds a menu bar that also carries
 * every keyboard shortcut, and three content panels (summary, monitor, messages) between the top
 * and bottom status bars. switchView() puts a new component into those panels and hands control to
 * that component's refresh thread. The view state it sets is kept in static fields
 * (_currentComponent, _currentGridComponent, _currentRefreshThread), and the static helpers and
 * shortcut actions read those fields. The constructor must run before any static method, because
 * it sets _self, _gui, _rtEngine and the panels. Per-view column visibility, column order and sort
 * settings flow between the grids in _gridList and the .dsmtoprc properties file: the constructor
 * reads them and writeConfig() writes them.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.dialog.DialogResult;
import com.googlecode.lanterna.gui.layout.LayoutParameter;
import com.googlecode.lanterna.gui.layout.LinearLayout;
import com.googlecode.lanterna.terminal.TerminalSize;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.StatusBarBottom;
import com.ibm.datatools.dsweb.otstext.cmp.StatusBarTop;
import com.ibm.datatools.dsweb.otstext.cmp.SumAlign;
import com.ibm.datatools.dsweb.otstext.custom.DialogConfirm;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;
import com.ibm.datatools.dsweb.otstext.custom.TextInputArea;
import com.ibm.datatools.dsweb.otstext.custom.WinTextArea;
import com.ibm.datatools.dsweb.otstext.grid.GridApplHandleDetail;
import com.ibm.datatools.dsweb.otstext.grid.GridApplHandleDetailAgent;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridDynamicSQL;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridLockBlocking;
import com.ibm.datatools.dsweb.otstext.grid.GridLocks;
import com.ibm.datatools.dsweb.otstext.internal.CryptUtils;
import com.ibm.datatools.dsweb.otstext.menu.MenuBottleneck;
import com.ibm.datatools.dsweb.otstext.menu.MenuDisplay;
import com.ibm.datatools.dsweb.otstext.menu.MenuFile;
import com.ibm.datatools.dsweb.otstext.menu.MenuHelp;
import com.ibm.datatools.dsweb.otstext.menu.MenuIO;
import com.ibm.datatools.dsweb.otstext.menu.MenuLock;
import com.ibm.datatools.dsweb.otstext.menu.MenuMemory;
import com.ibm.datatools.dsweb.otstext.menu.MenuOther;
import com.ibm.datatools.dsweb.otstext.menu.MenuStatement;
import com.ibm.datatools.dsweb.otstext.menu.MenuThroughput;
import com.ibm.datatools.dsweb.otstext.menu.MenuView;
import com.ibm.datatools.dsweb.otstext.tile.TileDbOverview;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

// Root (top) window - this is the main screen & menu
public class TxtRootWin extends Window
{
	//default Window fields
	private static TxtRootWin       _self ;
	/**
	 * Static, yet assigned only by the constructor; every static method that shows a window
	 * dereferences it, so it must not be called before a TxtRootWin exists.
	 */
	private static GUIScreen        _gui ;
	/**
	 * Engine passed to new refresh threads and used by showMemberInfo() to stop, re-register and
	 * restart monitoring queries.
	 */
	private static RtmonEngine      _rtEngine ;
    /**
     * Horizontal, borderless bar holding the menu buttons; all plain, ctrl and alt shortcuts are
     * registered on this panel.
     */
    private Panel                   _menu;
    /**
     * Empty label that adds one blank row between the menu bar and the summary panel.
     */
    private Label                   _spacer;
    /**
     * Rebuilt by every switchView(); while gauges are hidden its components are parked in
     * _summaryPanelBackup.
     */
    private static Panel            _summaryPanel;
    /**
     * Holds the current view's main component, preceded by a centering EmptySpace only for the
     * database overview tile.
     */
    private static Panel            _monPanel;
    /**
     * Receives the component's getMessages() entries, each set to grow vertically.
     */
    private static Panel            _messagePanel;

    // File menu
    private PlainButton             _fileMenuBtn;
    /**
     * Each menu action first moves focus to its button, then opens the submenu window overlapping
     * the root window.
     */
    private Action                  _fileAction;
    private MenuFile                _fileSubMenu;
    /**
     * Options has no submenu field; its action builds a fresh EditOptions window on every use.
     */
    private PlainButton             _optionsMenuBtn;
    private Action                  _optionsAction;

    // View menu
    private PlainButton             _viewMenuBtn;
    private Action                  _viewAction;
    private MenuView                _viewSubMenu;

    // Display menu
    private PlainButton             _displayMenuBtn;
    private Action                  _displayAction;
    private MenuDisplay             _displaySubMenu;

    // Help menu
    private PlainButton             _helpMenuBtn;
    private Action                  _helpMenuAction;
    private MenuHelp                _helpSubMenu;

    // Common refresh thread for ap detail and ap detail agent grid.
    private static GridApplHandleDetail _applHandleDetailGrid;
    /**
     * Created once with the first handle's query parameters; later calls only swap the parameters
     * through setPodQueryIdParms().
     */
    private static RefreshThread _applHandleDetailRefresh;

    // ---------------------
    // The following grid list is basically a map view name to a grid. It's used to:
    // 1. preserve the "hide column" and "reorder column" operations to be saved to .dsmtoprc & restored from .dsmtoprc
    // 2. preserve the "Asc/Dsc" operations to be saved to .dsmtoprc & restored from .dsmtoprc
    private static HashMap<String, GridGeneric> _gridList = new HashMap<String, GridGeneric>();
    /**
     * Returns the static map itself, so grids put in by callers are the same ones writeConfig()
     * and the constructor's preference reader see.
     */
    public HashMap<String, GridGeneric> getGridList() {
    	return _gridList;
    }

    /**
     * Returns the most recently constructed window, or null before the constructor has run.
     */
    public static TxtRootWin getSingletonInstance () {
    	return _self;
    }

    // if this field is not null, the entire row is to be csv dumped
    // turning off csv collection means simply setting this back to null (after csv file close)
    private CSVFileHelper _CSVFileHelper;
    /**
     * Locks on _self, so the constructor must have run; the lock makes the field's latest value
     * visible to any thread calling the getter or setter.
     */
    public CSVFileHelper getCSVFileHelper() {
    	synchronized (_self) {
    		return _CSVFileHelper;
    	}
    }
    public void setCSVFileHelper (CSVFileHelper CSVFileHelper) {
    	synchronized (_self) {
    		_CSVFileHelper = CSVFileHelper;
    	}
    }

    /**
     * Null until the first switchView(); from then on it is the only thread switchView() leaves
     * active.
     */
    private static RefreshThread _currentRefreshThread = null;

    public static RefreshThread getCurrentRefreshThread() {
        return _currentRefreshThread;
    }

    /**
     * Asks the current thread to refresh at once instead of waiting; used after sort, scroll,
     * filter and delta changes so the display reflects them immediately.
     */
    public static void wakeUpCurrentRefreshThread() {
        if(_currentRefreshThread!=null) {
            _currentRefreshThread.wakeUp();
        }
    }

    // to use it smartly it's (currently) public static
    public static GridGeneric _currentGridComponent = null;
    // set in switchView()

    private static BaseCmp _currentComponent = null;
    /**
     * Terminal size captured by the last switchView(); checkRecenter() compares the live width
     * against it.
     */
    private static TerminalSize _currentTermSize = null;

    // Actions
    private Action _editColsAction;
    private Action _scrollLeft;
    private Action _scrollRight;
    private Action _scrollPageDown;
    private Action _scrollPageUp;
    private Action _freezeAction;
    private Action _showShortcutsAction;

    /**
     * Falls back to "(unknown)" until a view has been switched in.
     */
    public static String getViewName() {
    	if (_currentComponent != null) {
    		return _currentComponent.getViewName();
    	}
    	return "(unknown)";
    }
    // ---------------
    // switchView()
    // ---------------
    // Replace window content and request screen re-draw
    //
    // Screen is divided into sections
    // - panel 1: Row for summary
    // - panel 2: BaseCmp on monPanel
    // - panel 3: TextMessage on messagePanel
    //
    public static void switchView(BaseCmp component, RefreshThread refreshThread)
    {
        // Turn off current refresh thread
        if (_currentRefreshThread != null) {
            // The old thread is deactivated before anything else, so after this call only the
            // refresh thread passed in is left active.
            _currentRefreshThread.setActive(false);
        }

        // Handy pointer for grid component
        if (component instanceof GridGeneric) _currentGridComponent = (GridGeneric) component;
        else                                         _currentGridComponent = null;

        // Generic pointer for our component
        _currentComponent = component;
        // Saved so checkRecenter() can later tell how far the terminal width has drifted since
        // this layout was computed.
        _currentTermSize = TxtMain.getTerminalSize();

        // Clean up current contents
        _summaryPanel.removeAllComponents();
        // All three panels are emptied, so the components added below are the only content once
        // this method returns.
        _monPanel.removeAllComponents();
        _messagePanel.removeAllComponents();


        // NAIVE ALGORITHM to position Left Summary, Center Summary, and Right Summary components on screen
        //
        // The summary panel is laid out horizontally; spacers are computed below
        // to push each summary section into place according to its alignment.
        // The 4 rightmost columns are kept free.


        // size of current terminal screen columns
        int widthT = 0, widthLs = 0, spacerWidthL = 0, widthCs = 0, spacerWidthC = 0, widthRs = 0, spacerWidthR = 0;
        // Usable width is the terminal columns minus the 4 kept free; for a 120-column terminal
        // widthT is 116, the figure used in the examples below.
        widthT = TxtMain.getTerminalSize().getColumns() - 4;

        // Step 1: width of the left summary
        if (component.getLeftSummary() != null) {
            // Only the first left component's width counts; the others are stacked under it in a
            // vertical panel, so they are assumed no wider.
            widthLs = component.getLeftSummary()[0].getPreferredSize().getColumns();
        }

        // Step 2: widest center summary component
        BaseCmp[] _centerSummary = component.getCenterSummary();
        // The center width is the widest of all center components, since they are stacked
        // vertically in one panel.
        if (_centerSummary != null) {
            for (int i=0; i < _centerSummary.length; i++) {
                int cols = _centerSummary[i].getPreferredSize().getColumns();
                if (cols > widthCs)
                    widthCs = cols;
            }
        }

        // Step 3: width of the right summary
        BaseCmp[] _rightSummary = component.getRightSummary();
        if (_rightSummary != null) {
            // As on the left, only the first right component's width is used.
            widthRs = _rightSummary[0].getPreferredSize().getColumns();
        }

        // Step 4: compute the spacers
        if (component.getCenterSummary() != null) {
            // Center without left: C is centered on its own, e.g. widthCs 40 gives spacerWidthC =
            // (116 - 40) / 2 = 38.
            if (component.getLeftSummary() == null)
                spacerWidthC = ( widthT - widthCs )/2;

            // Right-aligned R goes after the centered C
            if (component.getRightSumAlign() == SumAlign.RIGHT)
                spacerWidthR = ( widthT - widthCs )/2 - widthRs;

            // If left summary exists
            if (component.getLeftSummary() != null) {
                // Left-aligned L keeps C at its centered column by shrinking the gap: with widthLs
                // 20, spacerWidthC = 38 - 20 = 18; otherwise the spacer goes before L so L ends
                // where centered C would start.
                if (component.getLeftSumAlign() == SumAlign.LEFT)
                    spacerWidthC = ( widthT - widthCs )/2 - widthLs;    // space between L and C
                else
                    spacerWidthL = ( widthT - widthCs )/2 - widthLs;    // space before L
            }
        } else if (component.getRightSummary() != null) {
            // Summary components are: L, R. L and R specified alignment
            if (component.getRightSumAlign() == SumAlign.LEFT) {
                // L right-aligned with R left-aligned centers the pair: widthLs 20 and widthRs 30
                // give spacerWidthL = (116 - 50) / 2 = 33.
                if (component.getLeftSumAlign() == SumAlign.RIGHT)
                    spacerWidthL = ( widthT - (widthLs + widthRs)) / 2;
                else if (component.getLeftSumAlign() == SumAlign.LEFT)
                    spacerWidthR = ( widthT - widthCs) / 2 - widthLs;
            } else if (component.getRightSumAlign() == SumAlign.RIGHT) {
                // Summary components are: L, R. L and R specified alignment
                if(component.getLeftSummary() == null) { //If only right component is present
                    // Right summary alone is pushed to the right edge: 116 - 30 = 86 spaces before
                    // it.
                    spacerWidthR = (widthT - widthRs);
                } else if (component.getLeftSumAlign() == SumAlign.LEFT) {
                    // L at the left edge, R at the right edge, gap between them: 116 - (20 + 30) =
                    // 66.
                    spacerWidthR = (widthT - (widthLs + widthRs));
                } else {
                    // L is centered, (116 - 20) / 2 = 48 spaces before it, and spacerWidthR = 48 -
                    // 30 = 18 is the gap placed before R.
                    spacerWidthL = (widthT - widthLs) / 2;
                    spacerWidthR = (widthT - widthLs) / 2 - widthRs;
                }
            } else {
                // No right alignment declared
                if (component.getLeftSumAlign() == SumAlign.LEFT) {
                    // Nothing needs to be done; already positioned
                } else if (component.getLeftSumAlign() == SumAlign.RIGHT) {
                    // A right-aligned left summary with no other summary is pushed to the edge:
                    // 116 - 20 = 96.
                    spacerWidthL = widthT - widthLs;
                } // not handling center
            }
        }

        // Finally add summary to panel
        BaseCmp[] _leftSummary = component.getLeftSummary();
        // Spacers are added only when positive; on a terminal narrower than the summaries the
        // formulas go negative and the sections are simply packed from the left.
        if (_leftSummary != null) {
            if (spacerWidthL > 0)
                _summaryPanel.addComponent(new EmptySpace(spacerWidthL,1));
            Panel leftPanel = new Panel(Panel.Orientation.VERTICAL);
            for (int i=0; i<_leftSummary.length; i++) {
                leftPanel.addComponent(_leftSummary[i]);
            }
            _summaryPanel.addComponent(leftPanel);
        }
        // Center components are stacked in their own vertical panel so the block takes one slot in
        // the horizontal summary row.
        if (_centerSummary != null) {
            if (spacerWidthC > 0)
                _summaryPanel.addComponent(new EmptySpace(spacerWidthC,1));
            Panel middlePanel = new Panel(Panel.Orientation.VERTICAL);
            for (int i=0; i<_centerSummary.length; i++) {
                middlePanel.addComponent(_centerSummary[i]);
            }
            _summaryPanel.addComponent(middlePanel);
        }
        // Added last, so the right summary always sits after the left and center blocks regardless
        // of its alignment.
        if (component.getRightSummary() != null) {
            if (spacerWidthR > 0)
                _summaryPanel.addComponent(new EmptySpace(spacerWidthR,1));
            Panel rightPanel = new Panel(Panel.Orientation.VERTICAL);
            for (int i=0; i<_rightSummary.length; i++) {
                rightPanel.addComponent(_rightSummary[i]);
            }
            _summaryPanel.addComponent(rightPanel);
        }

        // Finalize gauge status
        _summaryPanelBackup.removeAllComponents();
        // The backup is cleared first so components of the previous view cannot be restored into
        // this one; showGauges() then moves the new summary into the backup if gauges are off.
        showGauges();

        // Horizontal shift overview
        if (component instanceof TileDbOverview) {
            // The overview tile is centered using the full column count, not widthT: 120 columns
            // and an 80-column tile give 20 leading spaces.
            int terminalWidth = TxtMain.getTerminalSize().getColumns();
            int overviewWidth = component.getPreferredSize().getColumns();
            int spacerWidth = (terminalWidth - overviewWidth)/2;
            if (spacerWidth > 0)
                _monPanel.addComponent(new EmptySpace(spacerWidth,1));
        }
        // Add main component
        _monPanel.addComponent(component, LinearLayout.GROWS_HORIZONTALLY);
        // Add message panel
        Component[] _message = component.getMessages();
        if (_message != null) {
            for (int i=0; i<_message.length; i++)
                _messagePanel.addComponent(_message[i], LinearLayout.GROWS_VERTICALLY);
        }

        // The top status bar is told the new view name and set active again.
        StatusBarTop.setViewName(component.getViewName());
        StatusBarTop.setActive(true);

        // If and when switching view, csv writing (if any) should stop cleanly.
        CSVFileHelper csvfh = _self.getCSVFileHelper();
        if (csvfh != null) {
            csvfh.closeCSVWriter();
        }
        _self.setCSVFileHelper(null);

        // refreshThread must not be null: it is activated right away, and only after the component
        // is fully placed in the panels.
        _currentRefreshThread = refreshThread;

        _currentRefreshThread.setActive(true);
        StatusBarBottom.refresh(); // refresh the View Name display in bottom window
    }

    // This method has to be invoked on a regular basis because
    // for tile db overview the screen should be re-centered if terminal width change
    public static void checkRecenter() {
        // Only the overview tile is re-centered; every other view keeps its layout until the next
        // explicit switch.
        if(!(_currentComponent instanceof TileDbOverview))
        	return;
        // A drift of more than 4 columns re-runs switchView with the same component and thread,
        // e.g. 120 to 123 does nothing but 120 to 125 re-centers.
        int newWidth = TxtMain.getTerminalSize().getColumns();
        // Width must change by more than 4 columns
        if(Math.abs(_currentTermSize.getColumns() - newWidth) > 4) {
        	switchView(_currentComponent, _currentRefreshThread);
        }
    }

    // showEditColumns() should show edit columns only in applicable view
    // 'c' key controls it.
    public static void showEditColumns() {
        // Opens the column editor for the current grid; any non-grid view, such as the overview
        // tile, gets the "not supported" popup instead.
        if((_currentGridComponent != null) && (_currentGridComponent instanceof GridGeneric)) {
	        EditColumns editColumns = new EditColumns(_currentGridComponent);
	        _gui.showWindow(editColumns, GUIScreen.Position.CENTER);
        } else {
        	PopMessage.showMessage("(not supported)", "Show/hide columns is not supported for DB overview");
        }
    }

    public void registerGrid(GridGeneric grid) {
    	// Keyed by the grid's refresh thread name, the same name used in .dsmtoprc keys; a second
    	// grid with the same thread name replaces the first.
    	_gridList.put(grid.getRefreshThread().getThreadName(), grid);
    }

    // -----------------
    // toggleRefresh()
    // -----------------
    // Refresh thread is controlled by its 'active' field,
    // set through RefreshThread.setActive().
    //
    public void toggleRefresh() {
        // Flips the current thread's active flag; with no thread yet only the bottom status bar is
        // redrawn.
        if(_currentRefreshThread != null) _currentRefreshThread.setActive(!_currentRefreshThread.isActive());
        StatusBarBottom.refresh();
    }

    // -----------------
    // showShortcuts()
    // -----------------
    // Show shortcuts window
    //
    private static WinTextArea _shortcutTA = null;
    /**
     * Static help text; each entry is one row of the shortcuts window, which is sized to the entry
     * count plus one.
     */
    private static String[] _shortcutList = {
        "alt-d - Database Overview             alt-l - Sessions (connections)",
        "alt-b - Bufferpools                   alt-t - Tablespaces",
        "alt-D - Dynamic SQL (package cache)   alt-T - Tables",
        "alt-m - Database memory pools         alt-U - Locks",
        "alt-u - Utilities                     alt-s - Statements",
        "alt-A - HADR                          alt-p - Members",
        "alt-B - Top consumer (Units of work)  alt-F - Federation",
        "    k - Toggle actual / delta values  alt-J - Skew detection",
        "    a - Details for application handle    L - Query text",
        "    / - Set regexp                        g - Toggle gauge on / off",
        "    Z - Ascending sort                    z - Descending sort",
        "    O - Display settings                  w - Write parms to .dsmtoprc",
        "    > - Scroll right                      < - Scroll left",
        "    u - Scroll page up                    d - Scroll page down",
        "    c - Show / hide columns               f - Freeze display",
        "    h - Show keyboard short cuts          H - Full help menu",
        "    q - Quit",
    };
    public static void showShortcuts() {
        // The window is built on the first call and reused on every later call.
        if (_shortcutTA == null)
            _shortcutTA = new WinTextArea("Global keyboard shortcuts",72,_shortcutList.length+1,_shortcutList);
        _gui.showWindow(_shortcutTA, GUIScreen.Position.CENTER);
    }

    private Action _showSortAscAction;
    private Action _showSortDescAction;

    // -----------------
    // showSortTA()
    // -----------------
    // Show sort window
    //
    public static void showSortTA(boolean ascending)
    {
        // Returns silently when the view has no grid, and shows an error when the grid's sort
        // index is -1, which marks sorting as disabled for that view.
        SortTextArea _sortTA = null;
        if(_currentGridComponent != null) {
            if (_currentGridComponent != null && _currentGridComponent.getSortColumnIndex() == -1) {
                String viewName = _currentGridComponent.getViewName();
                PopMessage.showMessage("Error","Sort is disabled for " + viewName + " View...");
                return;
            }
        } else {
            return;
        }
        // Columns come from the current delta/actual setting, so list position i matches index i
        // of getColDesc(_showDeltas), the index later stored as the sort column.
        GridColDesc[] gcd = _currentGridComponent.getColDesc(_showDeltas);
        int numCols = gcd.length;
        String[] columnList = new String [numCols + 2];
        createSortList(ascending, gcd, numCols, columnList);
        // Window height is the column count plus 5: two header rows, one row per column and
        // margin.
        _sortTA = new SortTextArea("Sort Columns",72, numCols+5, ascending, 1, columnList);
        _gui.showWindow(_sortTA, GUIScreen.Position.CENTER);
        // The chosen order and column are read straight after showWindow returns, so this relies
        // on the dialog having closed by then; the refresh thread is then woken to re-sort.
        boolean sortOrder = _sortTA.getSortOrder();
        _currentGridComponent.setSortOrder(sortOrder);
        int sortColPos = _sortTA.getNewSortColumnPos();
        _currentGridComponent.setSortColumnIndex(sortColPos);
        wakeUpCurrentRefreshThread();
    }

    /**
     * columnList must have at least numCols + 2 slots: two header rows followed by one row per
     * column.
     */
    private static void createSortList (boolean ascending, GridColDesc[] gcd, int numCols, String []columnList)
    {
        String line=null;
        columnList[0] = "   Col Pos Column Name                       Sort";
        columnList[1] = "   ------- --------------------------------- ----";
        // Generate column name table for sort
        for (int i=0; i<numCols; i++) {
            // Col Pos Column Name                       Sort
            //  ------- --------------------------------- ----
            //      5        Ability to get log space     Asc
            line = "   " + i;
            // adjust the sortColPos for left spacing
            if (i<10) line = line + "       ";
            else      line = line + "      ";

            // A row shows title1 followed by title2 when title1 is set, otherwise title2 alone.
            if (gcd[i].getColTitle1(true) != "") {
                line = line + gcd[i].getColTitle1(true);
                line = line + " " + gcd[i].getColTitle2(true);
            }
            else if (gcd[i].getColTitle2(true) != "") {
                line = line + gcd[i].getColTitle2(true);
            }

            // Dots pad the row to 44 characters; a longer title gives a negative count, so the
            // loop adds nothing and the Asc/Desc marker follows directly.
            int  dashLen = 44 - line.length();
            for(int j=0 ; j < dashLen ; j++) {
            	line = line + ".";
            }

            // Only the grid's current sort column gets "Asc" or "Desc"; every other row ends with
            // "-". For example, column 5 sorted ascending ends with "  Asc".
            int sortColumnIndex = _currentGridComponent.getSortColumnIndex();
            boolean sortAscending = _currentGridComponent.isSortAscending();
            if ((sortColumnIndex != -1) && (sortColumnIndex == i)) {
                line = line + "  " + (sortAscending ? "Asc" : "Desc");
            } else {
                line = line + "   " + "-";
            }
            columnList[i+2] = line;
        }
    }

    private Action _sqlDetailAction;
    private static Action _appHandleDetailAction;
    private static Action _appHandleDetailAgentAction;
    private static Action _appHandleDetailReturnAction;
    private static Action _onDemandRefreshAction;
    private static Action _forceApplicationAction;
    private Action _showLockChainAction;
    private Action _filterAction;

    // inputStmtHashDialog()
    // ------------
    // Present user with an input stmt hash screen
    //
    public static void inputStmtHashDialog()
    {
        // Works only in the dynamic SQL grid; other views get an error window telling the user 'L'
        // is invalid there.
        SqlDetailTextArea sqlDetailTA = null;

        if (_currentGridComponent != null && _currentGridComponent instanceof GridDynamicSQL) {
            String hashValue = TextInputArea.showTextInputBox(_gui,"Stmt Hash Value","Enter Statement Hash Value");
            // Rows are expected to hold the execution id bytes in column 0, the hash string in 1,
            // the SQL text in 2 and a Long execution count in 4.
            Object[][] data = _currentGridComponent.getValue();
            int i = -1;
            boolean found = false;
            int len = data.length;
            // A cancelled input (null) does nothing; otherwise the rows are scanned linearly and
            // the first row whose hash matches exactly is used.
            if (hashValue != null) {
                while (!found && ++i < len) {
                    if (((String) data[i][1]).equals(hashValue))
                        found = true;
                }
                // show the query text if the corresponding row is found.
                if (found) {
                    // Here i indexes the matching row, because the loop stops incrementing as soon
                    // as found is set.
                    String sqlText = (String) data[i][2];
                    byte [] execId = (byte[]) data[i][0];
                    long numExecutions = (Long) data[i][4];

                    String headerText = "Text For Query #hashValue[numExecutions]  " + hashValue + " [" + numExecutions + "]";
                    sqlDetailTA = new SqlDetailTextArea("Query Text", 72, 30, sqlText, hashValue, execId, headerText);
                    _gui.showWindow(sqlDetailTA, GUIScreen.Position.CENTER);
                } else {
                    // The error window is 8 rows tall in debug mode and 20 otherwise.
                    WinTextArea errWin = new WinTextArea("Error", 72, (TxtMain.getDebug() ? 8 : 20),
                                                       CmpFormatters.wrapWords("There is no SQL corresponding to " + hashValue + " !!!", 72));
                    _gui.showWindow(errWin, GUIScreen.Position.CENTER);
                }
            }
        } else {
            WinTextArea errWin = new WinTextArea("Error", 72, (TxtMain.getDebug() ? 8 : 20),
                                               CmpFormatters.wrapWords("'L' is an invalid key for this view!!!", 72));
            _gui.showWindow(errWin, GUIScreen.Position.CENTER);
        }
    }

    // ----------------------
    // Method: showApplHandleDetail()
    // ----------------------
    public static void showApplHandleDetail()
    {
        String applHandle = TextInputArea.showTextInputBox(_gui,"Application Handle Value",
                                                                   "Enter application handle value");
        // Cancel or blank input returns without changing the view.
        if (applHandle == null || applHandle.trim().isEmpty()) {
            return;
        }

        // validation
        try {
            // Long.decode only validates, so decimal, hex such as "0x1F" or a leading-zero octal
            // string passes; the raw string, not the decoded number, is what goes into the query
            // parameters.
            Long.decode(applHandle);
        } catch (NumberFormatException nfe) {
            String message = "Entered application handle \"" + applHandle + "\" is invalid";
            PopMessage.showMessage("Error",message);
            return;
        }

        HashMap<String, String[]> queryIdParms = new HashMap<String, String[]>();
        // podApplHandleDetailApp has 3 place holders, podApplHandleDetailStmt has 2
        queryIdParms.put("podApplHandleDetailApp", new String[] {applHandle, applHandle, applHandle});
        queryIdParms.put("podApplHandleDetailStmt", new String[] {applHandle, applHandle});
        // The first call creates the thread with deltas ignored; later calls keep that thread and
        // only replace its query parameters.
        if ( _applHandleDetailRefresh == null ) {
            _applHandleDetailRefresh = new RefreshThread(_rtEngine,"Application Handle Detail",queryIdParms,
                    new String [] {"podApplHandleDetailSubSecAgg"});
            _applHandleDetailRefresh.setIgnoreDelta(true);
        } else {
            _applHandleDetailRefresh.setPodQueryIdParms(queryIdParms);
        }

        if ( _applHandleDetailGrid == null )
        {
            _applHandleDetailGrid = new GridApplHandleDetail(TxtRtmonQueries.podApplHandleDetailSubSecAggGridGCD,TxtRtmonQueries.podApplHandleDetailSubSecAggGridGCD.length,
                                                          _applHandleDetailRefresh, null);
        }
        // The shared grid is pointed at the new handle before it is shown or refreshed.
        _applHandleDetailGrid.setApplHandle(applHandle);

        // When a detail grid is already on screen, the thread is only reactivated; otherwise
        // switchView installs the shared grid and thread.
        if (_currentGridComponent instanceof GridApplHandleDetail ) {
            _applHandleDetailRefresh.setActive(true);
        } else {
            switchView(_applHandleDetailGrid, _applHandleDetailRefresh);
        }
    }

    public static void showMemberInfo() {
        String dbPartitionHandle = TextInputArea.showTextInputBox(_gui,"Database partition number",
                "Enter Database partition number value");
        if (dbPartitionHandle == null || dbPartitionHandle.trim().isEmpty()) {
            return;
        }

        // validation
        try {
            // Accepted range is -2 up to one below the partition count, e.g. with 4 partitions the
            // values -2 to 3 pass.
            int partitionNum = Integer.parseInt(dbPartitionHandle);
            // -2 is the lowest accepted partition number
            if (partitionNum >= StatusBarTop.getNumDBPartitions() ||
                    partitionNum < -2 ) {
                String message = "Database partition number is invalid";
                PopMessage.showMessage("Error",message);
                return;
            }
            // The member is stored before the queries are rebuilt, because initRtmonQueries and
            // addExpensiveViewsQueries receive TxtConn.member.
            TxtConn.member = partitionNum;

            // Stop monitoring and register all queries again for the new member. Meanwhile no
            // refresh and no status bar read runs: they would find the queries missing, or new ones
            // that have no columns yet.
            synchronized (RefreshThread._refreshMutex) {
            synchronized (StatusBarTop.class) {
                try {
                    // Failures while stopping are only printed; the queries are still removed and
                    // re-registered afterwards.
                    _rtEngine.stopMonitoringAll();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                TxtRtmonQueries.removeAllQueries(_rtEngine);

                TxtRtmonQueries.initRtmonQueries(_rtEngine, TxtConn.member);
                // Expensive-view queries are removed and re-added for the new member only when
                // that option is enabled.
                if (TxtConn.enableExpensiveViews) {
                    TxtRtmonQueries.removeExpensiveViewsQueries(_rtEngine);
                    TxtRtmonQueries.addExpensiveViewsQueries(_rtEngine, TxtConn.member);
                }

                // One named query is started at once, then the current view's thread is woken so
                // it refreshes against the new member.
                _rtEngine.startMonitoringImmediate("dsmtopDbconn");
                wakeUpCurrentRefreshThread();
            }
            }
        } catch (NumberFormatException nfe) {
            String message = "Entered database partition number \"" + dbPartitionHandle + "\" is invalid";
            PopMessage.showMessage("Error",message);
            return;
        } catch (RtmonException e1) {
            String message = "Initial monitor queries failed.";
            PopMessage.showMessage("Error",message);
        }
    }

    public static void showSchemaInfo() {

        String schemaString = TextInputArea.showTextInputBox(_gui,"Schema for statements",
        "Please enter the schema");
        // Blank or cancelled input clears the schema filter; otherwise the text is split on commas
        // without trimming, so "A, B" yields "A" and " B".
        if (schemaString == null || schemaString.trim().equals("")) {
            TxtConn.schema = null;
        } else {
            String[] allSchemas = schemaString.split(",");
            TxtConn.schema = allSchemas;
        }
    }

    public static void showLockChain() {
        // Step 1 validate the current grid and cast it
        WinTextArea _lockChainTA = null;
        String[] line;
        // Only the two lock grids produce a chain; any other view makes the 'l' key do nothing.
        if (_currentGridComponent != null && (_currentGridComponent instanceof GridLocks || _currentGridComponent instanceof GridLockBlocking)) {
            // Step 2 get the list of blocked agents
        	if (_currentGridComponent instanceof GridLocks) {
        		line = ((GridLocks)_currentGridComponent).getLockChain();
        	} else {
        		line = ((GridLockBlocking)_currentGridComponent).getLockChain();
        	}

            // Step 3 create the String Array and invoke WinTextArea to display this
            int numLockChains = line.length;
            // Two header rows precede the chain lines, and the window is made 5 rows taller than
            // the chain count.
            String[] lockChainList = new String [numLockChains + 2];
            lockChainList[0] = "   Blocker->Blocked Agent Chain  ";
            lockChainList[1] = "   ---------------------------------------------";
            for (int i=0; i<numLockChains; i++) {
                lockChainList[i+2] = line[i];
            }
            _lockChainTA = new WinTextArea("Locked By", 72, numLockChains + 5, lockChainList);
            _gui.showWindow(_lockChainTA, GUIScreen.Position.CENTER);
        }
    }

    /**
     * True by default; it selects which column set grids return from getColDesc() here and when
     * preferences are read or written.
     */
    private static boolean _showDeltas = true;

    public static boolean getShowDeltas() {
        return _showDeltas;
    }

    public static void setShowDeltas(boolean value) {
        _showDeltas = value;
        TxtMain.logMsg("Deltas set to " + _showDeltas);
    }

    // -----------------
    // toggleDeltas()
    // -----------------
    // Show either actual values or delta values
    //
    public static void toggleDeltas() {
        // Only flips the flag and wakes the current thread; the grids pick up the new setting on
        // their next refresh.
        _showDeltas = !_showDeltas;
        TxtMain.logMsg("Deltas toggled to " + _showDeltas);
        // force a refresh now
        wakeUpCurrentRefreshThread();
	}

    /**
     * Defaults to true; this class only stores the flag and never reads it.
     */
    private static boolean _memoryFormatKMG = true;
    public static boolean getMemoryFormatKMG() {
        return _memoryFormatKMG;
    }
    public static void setMemoryFormatKMG(boolean value) {
        _memoryFormatKMG = value;
    }
    /**
     * Both regex accessors work on the current grid only; with no grid the setter does nothing and
     * the getter returns null.
     */
    public void setInclRegexFilterRegex (Pattern regex) {
    	if (_currentGridComponent != null) {
    		_currentGridComponent.setInclRowFilterRegex(regex);
    	}
    }
    public Pattern getInclRowFilterRegex () {
    	if (_currentGridComponent != null) {
    		return _currentGridComponent.getInclRowFilterRegex();
    	}
    	return null;
    }

    /**
     * Public and static, so it can be read directly as well as through the getter; defaults to
     * false.
     */
    public static boolean _showInternalQueries = false; // default is false
    private Action _showDeltasAction;

    // Show or not internal queries
    public static boolean getShowInternalQueries() {
        return _showInternalQueries;
    }

    public static void setShowInternalQueries (boolean value) {
        _showInternalQueries = value;
    }

    /**
     * Gauges start shown; toggleGauges() flips this and showGauges() applies it to the summary
     * panel.
     */
    private static boolean _showGauges = true;
    private Action _showDBMemberAction;
    private Action _showSchemaAction;

    private Action _showSummaryPanelAction;
    // Holds the summary panel components while the gauges are hidden
    private static Panel _summaryPanelBackup;
    private Action _writeConfig;
    private Action _quitAction;

    public static void toggleGauges() {
		_showGauges = !_showGauges;
		showGauges();
        TxtMain.logMsg("Gauges toggled to " + _showGauges);
    }
    public static void showGauges() {
		// Components are moved by reference. Hiding copies the summary into the emptied backup and
		// clears the summary. Showing re-adds the backup's components but leaves the backup
		// filled; it is emptied again by the next hide or by switchView.
		int count = _summaryPanel.getComponentCount();
		int countBackup = _summaryPanelBackup.getComponentCount();
        if (!_showGauges && count > 0) {
            _summaryPanelBackup.removeAllComponents();
            for (int i=0; i<count; i++) {
                _summaryPanelBackup.addComponent(_summaryPanel.getComponentAt(i));
            }
            _summaryPanel.removeAllComponents();
        } else if (_showGauges && countBackup > 0) {
        	for (int i=0; i<countBackup; i++) {
        	    _summaryPanel.addComponent(_summaryPanelBackup.getComponentAt(i));
        	}
        }
    }

    // ---------------
    // writeConfig()
    // --------------
    // write runtime display parms to a dsmtoprc file, currently the following is considered:
    // 1. Connection parameters (host, port, db name, user, password, member, url, driver type).
    // 2. Hide / show column parms modified with interactive Hide/Show Columns Tool.
    // 3. Column reordering and sort column per view.
    // 4. Expensive views enabled/disabled.
    public static void writeConfig() {

        // Without a home directory an info popup is shown and nothing is written.
        String homeDir = TxtMain.getHomeDir();

        if (homeDir == null) {
            String title = "Info";
            String message =  "Could not find the home directory.\nOn unix, it should be $HOME.\nOn windows, it should be %UserProfile%.";
            PopMessage.showMessage(title, message);
            return;
        }

        String dsmtoprcFile = homeDir + File.separator + ".dsmtoprc";

        // Summary lines shown after saving; 20 slots plus 2 per registered grid.
        String[] prefsSummaryText = new String [20 + (_gridList.size() * 2)];
        int curLine = 0;
        prefsSummaryText[curLine++] = "# dsmtop preferences file";
        prefsSummaryText[curLine++] = "# File generated by version " + TxtMain.productVersion;
        prefsSummaryText[curLine++] = "#";
        prefsSummaryText[curLine++] = "# Written to " + dsmtoprcFile;
        prefsSummaryText[curLine++] = "# On unix, should be located in $HOME/.dsmtoprc";
        prefsSummaryText[curLine++] = "# On windows, should be located in %UserProfile%/.dsmtoprc";
        prefsSummaryText[curLine++] = "";

        // The header lines collected so far are joined and handed to Properties.store, which
        // writes them as comment lines before a timestamp and the properties.
        String comments = "\n";
        
        for (int i=0; i<curLine; i++) {
            comments += prefsSummaryText[i] + "\n" ;
        }

        FileOutputStream fos = null;

        // -1 means not yet decided; a configured type of 2 or 4 is kept, any other value is worked
        // out from host and URL below.
        int driverType = -1;
        if(TxtConn.driverType.intValue() == 2 ||
                TxtConn.driverType.intValue() == 4) {
            driverType = TxtConn.driverType.intValue();
        }

        try {
            fos = new FileOutputStream(dsmtoprcFile);
            TxtMain.logOrPrintMsg("Successfully opened: " + dsmtoprcFile);

            Properties prop = new Properties();
            // Store the version information:
            prop.setProperty("productVersion", TxtMain.productVersion);
            prop.setProperty("buildLevel", TxtMain.buildLevel);
            prop.setProperty("buildDate", TxtMain.buildDate);

            String host = TxtConn.host;
            if(host!=null && host.length() > 0) {
                prop.setProperty("host", host);
                prefsSummaryText[curLine++] = "host" + "=" + host;
                // A non-empty host with no decided type selects type 4.
                if( driverType == -1 ) {
                    driverType = 4;
                }
                TxtMain.logOrPrintMsg(".dsmtoprc host: " + TxtConn.host);
            }

            String portStr = String.valueOf(TxtConn.port);
            prop.setProperty("port", portStr);
            prefsSummaryText[curLine++] = "port" + "=" + portStr;
            TxtMain.logOrPrintMsg(".dsmtoprc port: " + TxtConn.port);

            String dbname = TxtConn.dbName;
            if(dbname!=null && dbname.length() > 0) {
                prop.setProperty("db.name", dbname);
                prefsSummaryText[curLine++] = "db.name" + "=" + dbname;
                TxtMain.logOrPrintMsg(".dsmtoprc db name: " + TxtConn.dbName);
            }

            String user = TxtConn.userId;
            if(user!=null && user.length() > 0) {
                prop.setProperty("user", user);
                prefsSummaryText[curLine++] = "user" + "=" + user;
                TxtMain.logOrPrintMsg(".dsmtoprc user: " + TxtConn.userId);
            }

            String passwd = TxtConn.userPw;
            if(passwd!=null && passwd.length() > 0) {
                // The password is written only in the form returned by CryptUtils.encryptString;
                // the log line masks it.
                prop.setProperty("password", CryptUtils.encryptString(passwd));
                prefsSummaryText[curLine++] = "password" + "=" + CryptUtils.encryptString(passwd);
                TxtMain.logOrPrintMsg(".dsmtoprc passwd: ********");
            }

            // Save the expensive views state, whether enabled or disabled
            if (TxtConn.enableExpensiveViews) {
                String enableExpensiveViewsStatus = "true";
                prop.setProperty("expensiveViewsEnabled", enableExpensiveViewsStatus);
                prefsSummaryText[curLine++] = "expensiveViewsEnabled" + "=" + enableExpensiveViewsStatus;
                TxtMain.logOrPrintMsg(".dsmtoprc enable expensive views: " + enableExpensiveViewsStatus);
            } else {
                String enableExpensiveViewsStatus = "false";
                prop.setProperty("expensiveViewsEnabled", enableExpensiveViewsStatus);
                prefsSummaryText[curLine++] = "expensiveViewsEnabled" + "=" + enableExpensiveViewsStatus;
                TxtMain.logOrPrintMsg(".dsmtoprc enable expensive views: " + enableExpensiveViewsStatus);
            }

            String member = String.valueOf(TxtConn.member);
            prop.setProperty("member", member);
            prefsSummaryText[curLine++] = "member" + "=" + member;
            TxtMain.logOrPrintMsg(".dsmtoprc member: " + TxtConn.member);

            //URL has precedence over anything else:
            String urlStr = TxtConn.url;
            // A URL starting with "jdbc" overrides the earlier choice: the prefix tested on the
            // next line stores the URL and forces type 4, while any other JDBC URL forces type 2
            // and is not written.
            if(urlStr!=null && urlStr.length() > 0 && urlStr.startsWith("jdbc")) {
                TxtConn.url = urlStr;
                if(TxtConn.url.startsWith("jdbc:db2://")) {
                    prop.setProperty("url", urlStr);
                    prefsSummaryText[curLine++] = "url" + "=" + urlStr;
                    driverType = 4;
                    TxtMain.logOrPrintMsg(".dsmtoprc URL: " + TxtConn.url);
                } else {
                    driverType = 2;
                }
            }

            // With no host, no URL and no valid configured type, type 2 is the default; e.g. host
            // set and no URL gives 4, nothing set gives 2.
            if(driverType == -1) {
                driverType = 2;
            }
            String driverTypeStr = String.valueOf(driverType);
            prop.setProperty("driver.type", driverTypeStr);
            prefsSummaryText[curLine++] = "driver.type" + "=" + driverTypeStr;
            TxtMain.logOrPrintMsg(".dsmtoprc driver type: " + driverTypeStr);

            prefsSummaryText[curLine++] = "";

            // For each view, user-changed columns are written as column.<view>.<column> = Visible
            // or Hidden. Reordered columns' original indexes are joined in current display order,
            // e.g. "3,1,2," stored as "3,1,2" once the trailing comma is trimmed.
            for (String gridName : _gridList.keySet() ) {
            	boolean viewCustomized = false;
            	String reorderedList = "";
                for (GridColDesc colDesc : _gridList.get(gridName).getColDesc(_showDeltas) ) {
                	if (colDesc.isMadeVisible() ) {
                		prop.setProperty("column." + gridName + "." + colDesc.colName, "Visible");
                		viewCustomized = true;
                	}
                	if (colDesc.isMadeHidden() ) {
                		prop.setProperty("column." + gridName + "." + colDesc.colName, "Hidden");
                		viewCustomized = true;
                	}
                	if (colDesc.wasReordered() ) {
                		reorderedList = reorderedList + Integer.toString(colDesc.getOriginalIndex()) + ",";
                		viewCustomized = true;
                	}
                }
                if (reorderedList.length() > 0) {
                	prop.setProperty("reordered." + gridName, reorderedList.substring(0, reorderedList.length()-1));
                	viewCustomized = true;
                }
                if (viewCustomized) {
                	prefsSummaryText[curLine++] = "Columns customized for view " + gridName;
                }
            }

            // Only views whose sort differs from the default get two keys, <view>.sortColumnName
            // and <view>.sortAscending, with the same thread-name key the constructor looks up.
            for ( GridGeneric grid : _gridList.values() ) {
            	if (!grid.isDefaultSorting()) {
                    prop.setProperty(grid.getRefreshThread().getThreadName() + "." + "sortColumnName", grid.getColDesc(_showDeltas)[grid.getSortColumnIndex()].colName);
                    prop.setProperty(grid.getRefreshThread().getThreadName() + "." + "sortAscending",  "" + grid.isSortAscending());
                    prefsSummaryText[curLine++] = "Sort column customized for view " + grid.getRefreshThread().getThreadName();
            	}
            }

            // that's all we're saving:
            prop.store(fos, comments);
        } catch (IOException ioe) {
            TxtMain.logOrPrintMsg("##### Unable to save .dsmtoprc ######");
            TxtMain.logOrPrintStack(ioe);
        } finally {
            // The stream is closed whether or not store succeeded; a close failure is only logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    TxtMain.logOrPrintStack(ioe);
                }
            }
        }


        // Window height is the used line count plus 2, so unused slots at the end of the array are
        // not shown.
        WinTextArea configWin = new WinTextArea("Writing .dsmtoprc preferences file:",72,(curLine+2),prefsSummaryText);

        _gui.showWindow(configWin, GUIScreen.Position.CENTER);
    }

    // ---------------
    // quit()
    // ---------------
    // Quit the window
    //
    public static void quit() {
        // The window closes only when the user confirms with OK.
        DialogResult dialogResult = DialogConfirm.showConfirm(_gui, "Quit dsmtop?");
        if (dialogResult == DialogResult.OK) {
        	_self.close();
		}
    }

    /* (non-Javadoc)
     * @see com.googlecode.lanterna.gui.Window#onClosed()
     */
    public void onClosed() {
        // Any open CSV writer is closed when the window closes.
        if (_CSVFileHelper != null) {
            _CSVFileHelper.closeCSVWriter();
        }
        _self.close();
    }

    // Application-defined fatal error
    public static void shutdownFatal(String msg) {
        // A null message becomes empty so the log line and error window can still be built.
        if (msg == null)
        	msg = "";
        TxtMain.logOrPrintMsg("SHUTDOWN INVOKED: " + msg);
        // Connection is marked inactive before monitoring is stopped.
        TxtConn.active = false;

        // Turn off rtmon
        try {
           // Every exception from stopping monitoring is caught and logged, so the error window is
           // always shown.
           _rtEngine.stopMonitoringAll();
        } catch (RtmonException exc) {
        	TxtMain.logOrPrintMsg("##### shutdownFatal(): caught RtmonException:");
        	TxtMain.logOrPrintStack(exc);
        } catch(Exception exc) {
        	TxtMain.logOrPrintMsg("##### shutdownFatal(): caught Exception:");
        	TxtMain.logOrPrintStack(exc);
        }

        final WinTextArea errWin = new WinTextArea("Fatal error encountered", 72,
                                                   (TxtMain.getDebug() ? 8 : 20),
                                                   CmpFormatters.wrapWords(msg, 72));
        // Outside debug mode the window is 20 rows and the current thread's stack is appended,
        // skipping frames from Thread.java, each formatted as class.method(file.line).
        if (!TxtMain.getDebug()) {
            StackTraceElement[] stackElemArray = null;
            Map<Thread, StackTraceElement[]> allStacks = Thread.getAllStackTraces();
            stackElemArray = allStacks.get(Thread.currentThread());
            errWin.appendLine("");

            if (stackElemArray != null) {
                for (StackTraceElement stackElem : stackElemArray ) {
                    if ((stackElem.getFileName() != null) && (!stackElem.getFileName().equals("Thread.java"))) {
                        errWin.appendLine( stackElem.getClassName() + "." + stackElem.getMethodName() + "(" + stackElem.getFileName() + "." + stackElem.getLineNumber() + ")");
                    }
                }
            }
        }

        // Showing the error, closing the CSV writer and closing the window are queued on the GUI
        // event thread with runInEventThread instead of being done on the calling thread.
        _gui.runInEventThread(new Action () {
            public void doAction() {
                _gui.showWindow(errWin, GUIScreen.Position.CENTER);
                if (_self._CSVFileHelper != null) {
                    _self._CSVFileHelper.closeCSVWriter();
                }
                _self.close();
            }
        }
                              );
    }

    /* --------------------------------------------
     * Constructor - builds the window with top-level menu buttons,
     * keyboard shortcuts and the column preferences from .dsmtoprc
     */

    public TxtRootWin (RtmonEngine rtEngine) {
    	// The window has an empty title; the top status bar added at the end serves as its
    	// heading.
    	super("");
        // The static references are set first, so menus built below and any code calling
        // getSingletonInstance() during construction already see this window, the screen and the
        // engine.
        this._self = this;
        this._gui = TxtMain.getGuiScreen();
        this._rtEngine = rtEngine;

        // build menu etc
        this._menu = new Panel(new Border.Invisible(),Panel.Orientation.HORISONTAL);
        this._spacer = new Label("");

        // Component lists for view
        this._summaryPanel = new Panel(Panel.Orientation.HORISONTAL);
        // The backup panel must exist before the first switchView, which clears it and calls
        // showGauges().
        this._summaryPanelBackup = new Panel(Panel.Orientation.HORISONTAL);

        this._monPanel = new Panel(Panel.Orientation.HORISONTAL);
        this._messagePanel = new Panel(Panel.Orientation.VERTICAL);

        // File menu
        this._fileSubMenu = new MenuFile();
        this._fileAction =  new Action() {
        	public void doAction() {
        		setFocus(_fileMenuBtn);
        		_gui.showWindow(_fileSubMenu, GUIScreen.Position.OVERLAPPING);
            }
        };
        this._fileMenuBtn = new PlainButton("File",_fileAction);
        this._menu.addComponent(_fileMenuBtn, LinearLayout.GROWS_HORIZONTALLY);
        // Shortcuts are case-sensitive: 'F' opens File while 'f' freezes the display, and 'D'
        // opens Display while 'd' pages down.
        this._menu.addShortcut('F', false, false, _fileAction);


        // Options menu
        this._optionsAction =  new Action() {
        	public void doAction() {
        		setFocus(_optionsMenuBtn);
        		_gui.showWindow(new EditOptions(_rtEngine), GUIScreen.Position.CENTER);
            }
        };
        this._optionsMenuBtn = new PlainButton("Options", _optionsAction);
        this._menu.addComponent(_optionsMenuBtn, LinearLayout.GROWS_HORIZONTALLY);
        this._menu.addShortcut('O', false, false, _optionsAction);

        // View menu
        this._viewSubMenu = new MenuView(_rtEngine);
        this._viewAction =  new Action() {
        	public void doAction() {
        		setFocus(_viewMenuBtn);
        		_gui.showWindow(_viewSubMenu, GUIScreen.Position.OVERLAPPING);
            }
        };
        this._viewMenuBtn = new PlainButton("View",_viewAction);
        this._menu.addComponent(_viewMenuBtn, LinearLayout.GROWS_HORIZONTALLY);
        this._menu.addShortcut('V', false, false, _viewAction);

        // Display menu
        this._displaySubMenu = new MenuDisplay(this);
        this._displayAction =  new Action() {
        	public void doAction() {
        		setFocus(_displayMenuBtn);
        		_gui.showWindow(_displaySubMenu, GUIScreen.Position.OVERLAPPING);
            }
        };
        this._displayMenuBtn = new PlainButton("Display",_displayAction);
        this._menu.addComponent(_displayMenuBtn, LinearLayout.GROWS_HORIZONTALLY);
        this._menu.addShortcut('D', false, false, _displayAction);

        // Help menu
        this._helpSubMenu = new MenuHelp(_gui);
        this._helpMenuAction =  new Action() {
        	public void doAction() {
        		setFocus(_helpMenuBtn);
        		_gui.showWindow(_helpSubMenu, GUIScreen.Position.OVERLAPPING);
            }
        };
        this._helpMenuBtn = new PlainButton("Help",_helpMenuAction);
        this._menu.addComponent(_helpMenuBtn, LinearLayout.GROWS_HORIZONTALLY);
        this._menu.addShortcut('H', false, false, _helpMenuAction);

        // -----------------------------------------------
        // Create common actions
        // -----------------------------------------------
        // Top window: standard features
        this._editColsAction = new Action() {
        	public void doAction() {
        		// bring up the hide/show columns detail frame
                showEditColumns();
            }
        };
        // The 'c' action just calls showEditColumns(), which handles the non-grid case itself.
        this._menu.addShortcut('c', false, false, _editColsAction);

        this._scrollLeft = new Action() {
        	public void doAction() {
        	    // Horizontal scrolls wake the refresh thread so the shifted columns are redrawn at
        	    // once.
        	    if((_currentGridComponent != null) && (_currentGridComponent instanceof GridGeneric)) {
                    _currentGridComponent.scrollLeft();
                    wakeUpCurrentRefreshThread();
                }
        	}
        };
        this._menu.addShortcut('<', false, false, _scrollLeft);

        this._scrollRight = new Action() {
        	public void doAction() {
        	    if((_currentGridComponent != null) && (_currentGridComponent instanceof GridGeneric)) {
                    _currentGridComponent.scrollRight();
                    wakeUpCurrentRefreshThread();
        	    }
        	}
        };
        this._menu.addShortcut('>', false, false, _scrollRight);

        this._scrollPageDown = new Action() {
        	public void doAction() {
        	    // Page scrolls do not wake the thread; the new page shows on the next regular
        	    // refresh.
        	    if((_currentGridComponent != null) && (_currentGridComponent instanceof GridGeneric)) {
                    _currentGridComponent.scrollPageDown();
        	    }
        	}
        };
        this._menu.addShortcut('d', false, false, _scrollPageDown);

        this._scrollPageUp= new Action() {
        	public void doAction() {
        	    if((_currentGridComponent != null) && (_currentGridComponent instanceof GridGeneric)) {
                    _currentGridComponent.scrollPageUp();
        	    }
        	}
        };
        this._menu.addShortcut('u', false, false, _scrollPageUp);

        this._freezeAction = new Action() {
        	public void doAction() {
                // Freeze toggles both the top status bar's refresh and the current view's thread.
                StatusBarTop.toggleRefresh();
                toggleRefresh();
            }
        };
        this._menu.addShortcut('f', false, false, _freezeAction);

        this._showShortcutsAction = new Action() {
        	public void doAction() {
                showShortcuts();
            }
        };
        this._menu.addShortcut('h', false, false, _showShortcutsAction);

        this._showSortAscAction = new Action() {
        	public void doAction() {
        		showSortTA(true);
            }
        };
        this._menu.addShortcut('Z', false, false, _showSortAscAction);

        this._showSortDescAction = new Action() {
        	public void doAction() {
        		showSortTA(false);
            }
        };
        this._menu.addShortcut('z', false, false, _showSortDescAction);

        this._sqlDetailAction = new Action() {
        	public void doAction() {
        		// In the application handle detail grid 'L' shows that grid's SQL text; every
        		// other view goes to the statement hash dialog.
        		if ( _currentGridComponent instanceof GridApplHandleDetail ) {
                    GridApplHandleDetail gad = (GridApplHandleDetail)_currentGridComponent;
                    gad.displaySqlText();
        		} else {
        			inputStmtHashDialog();
        		}
            }
        };
        this._menu.addShortcut('L', false, false, _sqlDetailAction);

        this._appHandleDetailAction = new Action() {
            public void doAction() {
                showApplHandleDetail();
            }
        };
        this._menu.addShortcut('a', false, false, _appHandleDetailAction);

        this._appHandleDetailAgentAction = new Action() {
            public void doAction() {
                // 's' only acts in the detail grid, opening its agent detail; 'r' below only acts
                // in the agent grid, returning to the previous panel.
                if ( _currentGridComponent instanceof GridApplHandleDetail ) {
                    ((GridApplHandleDetail)_currentGridComponent).displayAgentDetail();
                }
            }
        };
        this._menu.addShortcut('s', false, false, _appHandleDetailAgentAction);


        this._appHandleDetailReturnAction = new Action() {
            public void doAction() {
                if ( _currentGridComponent instanceof GridApplHandleDetailAgent ) {
                    ((GridApplHandleDetailAgent)_currentGridComponent).returnToPreviousPanel();
                }
            }
        };
        this._menu.addShortcut('r', false, false, _appHandleDetailReturnAction);

        // Refresh on demand while the application handle detail view is frozen
        this._onDemandRefreshAction = new Action() {
            public void doAction() {
                // 'R' refreshes once, and only when the detail or agent grid's own thread is
                // inactive, that is, while the view is frozen.
                if (_currentGridComponent instanceof GridApplHandleDetail ||
                  _currentGridComponent instanceof GridApplHandleDetailAgent ) {
                    RefreshThread rt = _currentGridComponent.getRefreshThread();
                    if (!rt.isActive()) {
                        rt.onDemandRefresh();
                    }
                }
            }
        };
        this._menu.addShortcut('R', false, false, _onDemandRefreshAction);

        // ctrl-f forces the application off
        this._forceApplicationAction = new Action() {
            public void doAction() {
                if (_currentGridComponent instanceof GridApplHandleDetail ) {
                    ((GridApplHandleDetail)_currentGridComponent).forceApplicationOff();
                }
            }
        };
        // Same letter as freeze, but the second argument asks for ctrl, so ctrl-f and plain 'f'
        // are separate shortcuts.
        this._menu.addShortcut('f', true, false, _forceApplicationAction);

        this._showLockChainAction = new Action() {
            public void doAction() {
                showLockChain();
            }
        };
       this._menu.addShortcut('l', false, false, _showLockChainAction);

        this._showDeltasAction = new Action() {
        	public void doAction() {
                 toggleDeltas();
             }
        };
        this._menu.addShortcut('k', false, false, _showDeltasAction);


        this._showDBMemberAction = new Action() {
        	public void doAction() {
                 showMemberInfo();
             }
        };
        // Plain 'm' picks a database member, while alt-m below opens the memory view.
        this._menu.addShortcut('m', false, false, _showDBMemberAction);

        this._showSchemaAction = new Action() {
        	public void doAction() {
                 showSchemaInfo();
             }
        };
        this._menu.addShortcut('S', false, false, _showSchemaAction);

        this._showSummaryPanelAction = new Action() {
        	public void doAction() {
                toggleGauges();
            }
        };
        this._menu.addShortcut('g', false, false, _showSummaryPanelAction);


        this._writeConfig = new Action() {
        	public void doAction() {
                writeConfig();
            }
        };
        this._menu.addShortcut('w', false, false, _writeConfig);

        this._filterAction = new Action() {
        	public void doAction() {
        		// The dialog stores the pattern on the current grid itself; after it closes the
        		// pattern is read back only for logging and the thread is woken to apply it.
        		if (_currentGridComponent != null) {
		            String viewName = _currentGridComponent.getViewName();
		            // Bring up regex string input text box
		            RegexFilterInputTextBox rgp = new RegexFilterInputTextBox("Java Regex Pattern String");
		            TxtMain.getGuiScreen().showWindow(rgp, GUIScreen.Position.CENTER);
		            // Read the filter set by the input text box
		            Pattern regexPattern = _currentGridComponent.getInclRowFilterRegex();
		            TxtMain.logMsg("Regex Patten set to: " + ((regexPattern != null) ? regexPattern.pattern() : null) +
		                   " View: " + viewName);
		            wakeUpCurrentRefreshThread();
        		} else {
        			PopMessage.showMessage("(not supported)", "Regex Pattern filter is not supported for this view");
        		}
         }
      };
      this._menu.addShortcut('/', false, false, _filterAction);

      // The quit action is bound to 'q' and 'Q' only after preferences are read.
      this._quitAction = new Action() {
		public void doAction() {
			    quit();
		}
      };

      // Read column preferences from the .dsmtoprc file
      String homeDir = TxtMain.getHomeDir();
      FileInputStream fis = null;

      // Preferences are read only when a home directory exists and openDsmtoprcFile returns a
      // stream; they apply only to grids already registered in _gridList at this point.
      if(homeDir != null) {
	      fis = TxtMain.openDsmtoprcFile("column preferences");
	      if (fis != null) {
	          Properties prop = new Properties();
	          try {
					prop.load(fis);
			        fis.close();
			        Enumeration keyList = prop.propertyNames();
			        String key; String gridName; String proColumnName;
			        String valueExpensiveViews;
			        while ( keyList.hasMoreElements()) {
			        	key =  (String) keyList.nextElement();

			        	// Keep the expensive views enabled if they were enabled in a previous run
						if (key.equalsIgnoreCase("expensiveViewsEnabled")) {
							// This key can only turn expensive views on; a stored "false" leaves
							// the current setting unchanged.
							valueExpensiveViews = prop.getProperty(key);
			                if(valueExpensiveViews.equalsIgnoreCase("true")) {
			                	TxtConn.enableExpensiveViews = true;
			                }
			        	}

			        	// Column order may be manually modified. if this ever breaks down, this may become culprit, in which case column order has to be made fixed.
			        	if (key.length() > 6 && key.substring(0,6).equals("column") && key.indexOf('.', 7) >= 0) {
			        		// The view name runs from index 7 to the next dot and the column name
			        		// follows the last dot, e.g. "column.ViewA.COL1" gives view "ViewA"
			        		// and column "COL1".
			        		gridName = key.substring(7, key.indexOf('.', 7));
			        		if (getGridList().get(gridName) != null) {
					        	proColumnName = key.substring(key.lastIndexOf('.') + 1);
				        		// Every column with that name is forced visible or hidden; any
				        		// value other than Visible or Hidden is logged and ignored.
				        		for (int j=0; j<_gridList.get(gridName).getColDesc(_showDeltas).length; j++) {
						        	if (_gridList.get(gridName).getColDesc(_showDeltas)[j].colName.equals(proColumnName)) {
						        		if(prop.get(key).equals("Visible")) {
							        		_gridList.get(gridName).getColDesc(_showDeltas)[j].forceVisible();
							        	}
						        		else if(prop.get(key).equals("Hidden")) {
						        			_gridList.get(gridName).getColDesc(_showDeltas)[j].forceHidden();
							        	}
						        		else {
						        			TxtMain.logMsg("Unknown directive '" + prop.get(key) + "' ignored in property " + key);
						        		}
						        	}
				        		}
			        		} else {
			        			// Keys naming a view not in _gridList are logged and skipped.
			        			TxtMain.logMsg("Unknown view name '" + gridName + "' ignored in property " + key);
			        		}
			        	}
			        	if (key.length() > 9 && key.substring(0,9).equals("reordered")) {
			        		// substring(10) skips "reordered."; the stored index list is handed
			        		// unchanged to reorderColumns, and only for grids that allow
			        		// reordering.
			        		gridName = key.substring(10);
			        		if (getGridList().get(gridName) != null && _gridList.get(gridName).isAllowedColReorder()) {
							    String reorderedList = prop.getProperty(key);
							    _gridList.get(gridName).reorderColumns(reorderedList);
			        		}
			        	}
			        }
			        // Sort settings are applied after the whole key loop. When sortAscending is
			        // missing, the grid's current direction is the default, and the order is set
			        // before the column.
			        for ( GridGeneric grid : _gridList.values() ) {
			        	String sortColumnName = prop.getProperty(grid.getRefreshThread().getThreadName() + "." + "sortColumnName");
                    	if (sortColumnName != null) {
    				        boolean sortAscending = Boolean.parseBoolean(prop.getProperty(grid.getRefreshThread().getThreadName() + "." + "sortAscending", "" + grid.isSortAscending()));
    				        grid.setSortOrder(sortAscending);
    				        grid.setSortColumnByName(sortColumnName);
				        }
			        }
			        // Only the exact value "true" enables refresh-time debugging.
			        String debugRefreshTimeStr = prop.getProperty("debug.refreshTime");
			        if (debugRefreshTimeStr != null && debugRefreshTimeStr.equals("true")) {
			        	TxtMain.setDebugRefreshTime(true);
						TxtMain.logMsg("debug.refreshTime enabled");
			        }
          } catch (IOException ioe) {
              TxtMain.logOrPrintMsg("##### Unable to load .dsmtoprc ######");
              TxtMain.logOrPrintStack(ioe);
          }

	      }
      }

      this._menu.addShortcut('q', false, false, this._quitAction);
      this._menu.addShortcut('Q', false, false, this._quitAction);

      // -----------
      // Alt shortcut keys for the views
      // ---
      this._menu.addShortcut('A',false, true, MenuOther.hadrAction);
      // The third argument true binds these to alt plus the letter, and case matters: alt-d opens
      // the overview while alt-D opens the dynamic SQL view.
      this._menu.addShortcut('b',false, true, MenuIO.bufferPoolAction);
      this._menu.addShortcut('d',false, true, MenuView.overviewAction);
      this._menu.addShortcut('D',false, true, MenuStatement.packageCacheAction);
      this._menu.addShortcut('F',false, true, MenuOther.federationAction);
      this._menu.addShortcut('J',false, true, MenuThroughput.skewAction);
      this._menu.addShortcut('l',false, true, MenuView.connectionsAction);
      this._menu.addShortcut('m',false, true, MenuMemory.dbMemHierarchyAction);
      this._menu.addShortcut('p',false, true, MenuThroughput.memberAction);
      this._menu.addShortcut('s',false, true, MenuStatement.stmtAction);
      this._menu.addShortcut('t',false, true, MenuIO.tablespaceAction);
      this._menu.addShortcut('T',false, true, MenuIO.tableAction);
      this._menu.addShortcut('u',false, true, MenuOther.utilityAction);
      this._menu.addShortcut('U',false, true, MenuLock.locksAction);
      this._menu.addShortcut('B',false, true, MenuBottleneck.unitOfWorkAction);

      // Layout the panel
      this.addComponent(StatusBarTop.getInst("statusBarTop",_gui,_rtEngine));
      this.addComponent(this._menu);
      this.addComponent(this._spacer);
      this.addComponent(this._summaryPanel);
      this.addComponent(this._monPanel);
      this.addComponent(this._messagePanel);
      this.addComponent(StatusBarBottom.getInst(_gui));

      // Finally, show overview display
      _gui.runInEventThread(MenuView.overviewAction);

      // Startup warnings are queued on the event thread after the overview action, in an
      // 80-column, 6-row window.
      if(TxtMain.hasDeferredWarning()) {
          // Present the deferred startup warnings
          
          final WinTextArea deferredWarningTA = new WinTextArea("Startup Warnings",80,6,TxtMain.getDeferredWarning());
          _gui.runInEventThread(new Action () {
              public void doAction() {
                  _gui.showWindow(deferredWarningTA, GUIScreen.Position.CENTER);
              }
          }
                                );
      }

    } // end constructor

}
