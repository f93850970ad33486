/*
 * A Display menu window whose entries act on the current view: freezing or resuming refresh,
 * opening application-handle or statement detail, sorting descending or ascending, toggling deltas
 * against counters, editing columns and choosing a database member. Each entry is a button on a
 * shared vertical panel plus a one-key shortcut, both wired to the same Action, so a click and a
 * key press run identical code. Most actions call a static TxtRootWin method and close this menu.
 * The freeze entry alone also uses the root window instance passed to the constructor.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.layout.LinearLayout;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.cmp.StatusBarTop;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;

public class MenuDisplay extends Window {
    
    /**
     * Root window instance, used only by the freeze action; all the other actions go through
     * static TxtRootWin methods.
     */
    private TxtRootWin _rootWin;

    /**
     * Borderless vertical panel holding every entry; buttons appear in the order they are added
     * below.
     */
    private Panel _menu;

    private PlainButton _closeMenuBtn;
    private Action _closeAction;

    private PlainButton _freezeMenuBtn;
    private Action _freezeAction;
    
    private PlainButton _appHndlDetailMenuBtn;
    private Action _appHndlDetailAction;
    
    private PlainButton _stmtDetailMenuBtn;
    private Action _stmtDetailAction;
    
    private PlainButton _sortDescMenuBtn;
    private Action _sortDescAction;
    
    private PlainButton _sortAscendMenuBtn;
    private Action _sortAscendAction;
    
    private PlainButton _toggleDeltasMenuBtn;
    private Action _toggleDeltasAction;
    
    private PlainButton _showHideColsMenuBtn;
    private Action _showHideColsAction;
    
    //data partitioning feature support 
    private PlainButton _dpfMemberMenuBtn;
    private Action _dpfMemberAction;
    
    public MenuDisplay (TxtRootWin rootWin) {
        super("");
        _rootWin = rootWin;
        _menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);

        //-------------------------------------------------------------------------------------------------------------------
        //                                             Close menu / Cancel operation
        //-------------------------------------------------------------------------------------------------------------------
        _closeAction = new Action() {
            public void doAction() {
                // Focus returns to the close entry before the window closes, so a shortcut press
                // leaves the same highlight a click would.
                setFocus(_closeMenuBtn);
                close();
            }
        };
        
        _closeMenuBtn = new PlainButton("(Display)                     [<esc>,D]", _closeAction);
        _menu.addComponent(_closeMenuBtn, LinearLayout.GROWS_VERTICALLY);
        // Uppercase D and Escape both close the menu, as the label says.
        _menu.addShortcut('D', false, false, _closeAction);
        _menu.addShortcut(Key.Kind.Escape, _closeAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                 Freeze / resume display
        //-------------------------------------------------------------------------------------------------------------------
        _freezeAction = new Action() {
            public void doAction() {
                setFocus(_freezeMenuBtn);
                // Both the status bar flag and the root window's refresh state are toggled in one
                // step, so they stay in step; calling only one of them would leave the status bar
                // showing a state the view is not in.
                StatusBarTop.toggleRefresh();
                _rootWin.toggleRefresh();
                close();
            }
        };
        
        // The label's trailing spaces line the shortcut keys up in one column across the entries.
        _freezeMenuBtn = new PlainButton("Freeze / resume display       [f]", _freezeAction);
        _menu.addComponent(_freezeMenuBtn, LinearLayout.GROWS_VERTICALLY);
        _menu.addShortcut('f', false, false, _freezeAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                 display applhandle details
        //-------------------------------------------------------------------------------------------------------------------
        _appHndlDetailAction = new Action() {
            public void doAction() {
                // This menu closes before the detail view opens, so the detail view is not shown
                // underneath the menu.
                close();
                TxtRootWin.showApplHandleDetail();
            }
        };
        
        _appHndlDetailMenuBtn = new PlainButton("App Handle Detail             [a]", _appHndlDetailAction);
        _menu.addComponent(_appHndlDetailMenuBtn, LinearLayout.GROWS_VERTICALLY);
        // Lowercase a with no modifier flags.
        _menu.addShortcut('a', false, false, _appHndlDetailAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                               display statement detail
        //-------------------------------------------------------------------------------------------------------------------
        _stmtDetailAction = new Action() {
            public void doAction() {
                setFocus(_stmtDetailMenuBtn);
                // The statement hash prompt opens before this menu closes; the opposite order to
                // the application-handle entry above.
                TxtRootWin.inputStmtHashDialog();
                close();
            }
        };
        
        _stmtDetailMenuBtn = new PlainButton("Statement detail              [L]", _stmtDetailAction);
        _menu.addComponent(_stmtDetailMenuBtn, LinearLayout.GROWS_VERTICALLY);
        _menu.addShortcut('L', false, false, _stmtDetailAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                               Sort descending columns
        //-------------------------------------------------------------------------------------------------------------------
        _sortDescAction = new Action() {
            public void doAction() {
                setFocus(_sortDescMenuBtn);
                // false selects descending order; the ascending entry below passes true to the
                // same method.
                TxtRootWin.showSortTA(false);
                close();
            }
        };
        
        _sortDescMenuBtn = new PlainButton("Sort columns (descending)     [z]", _sortDescAction);
        _menu.addComponent(_sortDescMenuBtn, LinearLayout.GROWS_VERTICALLY);
        // Lowercase z is descending and uppercase Z is ascending, so the two shortcuts are told
        // apart only by case.
        _menu.addShortcut('z', false, false, _sortDescAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                               Sort ascending columns
        //-------------------------------------------------------------------------------------------------------------------
        _sortAscendAction = new Action() {
            public void doAction() {
                setFocus(_sortAscendMenuBtn);
                // true asks showSortTA for ascending order.
                TxtRootWin.showSortTA(true);
                close();
            }
        };
        
        _sortAscendMenuBtn = new PlainButton("Sort columns (ascending)      [Z]", _sortAscendAction);
        _menu.addComponent(_sortAscendMenuBtn, LinearLayout.GROWS_VERTICALLY);
        _menu.addShortcut('Z', false, false, _sortAscendAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                               Switch between deltas/counters for differential columns
        //-------------------------------------------------------------------------------------------------------------------
        _toggleDeltasAction = new Action() {
            public void doAction() {
                setFocus(_toggleDeltasMenuBtn);
                // Switches the differential columns between per-interval deltas and accumulated
                // counters.
                TxtRootWin.toggleDeltas();
                close();
            }
        };
        
        _toggleDeltasMenuBtn = new PlainButton("Toggle deltas / counters      [k]", _toggleDeltasAction);
        _menu.addComponent(_toggleDeltasMenuBtn, LinearLayout.GROWS_VERTICALLY);
        _menu.addShortcut('k', false, false, _toggleDeltasAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                               Show/hide columns
        //-------------------------------------------------------------------------------------------------------------------
        _showHideColsAction = new Action() {
            public void doAction() {
                setFocus(_showHideColsMenuBtn);
                // The menu closes before the column editor opens, the same order as the
                // application-handle entry.
                close();
                TxtRootWin.showEditColumns();
            }
        };
        
        _showHideColsMenuBtn = new PlainButton("Show / hide / reorder columns [c]", _showHideColsAction);
        // Added without GROWS_VERTICALLY, unlike the entries above it.
        _menu.addComponent(_showHideColsMenuBtn);
        _menu.addShortcut('c', false, false, _showHideColsAction);

        // The panel is attached here, before the member entry is created; the member entry is
        // still added to this same panel object, so it shows as the last entry.
        addComponent(_menu);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                               Specify DPF member
        //-------------------------------------------------------------------------------------------------------------------
        _dpfMemberAction = new Action() {
            public void doAction() {
                // Opens the database member prompt, then closes this menu.
                TxtRootWin.showMemberInfo();
                close();
            }
        };
        
        // The label names this entry as the database member choice.
        _dpfMemberMenuBtn = new PlainButton("Specify DB member             [m]", _dpfMemberAction);
        _menu.addComponent(_dpfMemberMenuBtn, LinearLayout.GROWS_VERTICALLY);
        // Lowercase m with no modifier flags.
        _menu.addShortcut('m', false, false, _dpfMemberAction);
    }
    
}
