/*
 * A File menu window offering CSV export, CSV trace, writing preferences and quitting, plus a
 * close entry. Export and trace share one CSVFileHelper kept on the root window singleton. That
 * helper is created on first use and afterwards only switched to the requested trace type, then
 * shown centred as a dialog and stored back on the root window. Quitting closes that helper's
 * writer, if one exists, before closing this menu and asking the root window to quit.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.layout.LinearLayout;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.gui.CSVFileHelper;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;

public class MenuFile extends Window {

    /**
     * Reference to this window, used from the anonymous actions, where a bare this would be the
     * Action.
     */
    private MenuFile _self = this;
    
    /**
     * Built at declaration, so it exists before the constructor body adds entries to it.
     */
    private Panel _menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);

    private PlainButton _closeMenuBtn;
    /**
     * Also initialised at declaration, so it is already set when the constructor builds the close
     * button with it; unlike the other menus, it does not move focus before closing.
     */
    private Action _closeAction = new Action() {
        public void doAction() {
            close();
        }
    };
    
    private PlainButton _exportMenuBtn;
    private Action _exportAction;
    
    private PlainButton _traceMenuBtn;
    private Action _traceAction;

    private PlainButton _writeParamMenuBtn;
    private Action _writeParamAction;

    private PlainButton _quitMenuBtn;
    private Action _quitAction;
    
    public MenuFile () {
        super("");

        //-------------------------------------------------------------------------------------------------------------------
        //                                             Close menu / Cancel operation
        //-------------------------------------------------------------------------------------------------------------------
        _closeMenuBtn = new PlainButton("(File)               [F,<esc>]", _closeAction);
        _menu.addComponent(_closeMenuBtn, LinearLayout.GROWS_VERTICALLY);
        // Uppercase F and Escape both close the menu.
        _menu.addShortcut('F', false, false, _closeAction);
        _menu.addShortcut(Key.Kind.Escape, _closeAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                         Export data from grid to csv
        //-------------------------------------------------------------------------------------------------------------------
        _exportAction = new Action() {
            public void doAction() {
                setFocus(_exportMenuBtn);
                // Both export and trace pass the same title; only the trace type differs.
                createCSVFileHelper(CSVFileHelper.TRACE_TYPE.EXPORT, "Enter File Name For Writing Data To CSV");
                // In Lanterna 2, showWindow blocks until the dialog closes, so this menu stays
                // open underneath until the file dialog is dismissed.
                close();
            }
        };
        
        _exportMenuBtn = new PlainButton("Export...            [e]", _exportAction);
        _menu.addComponent(_exportMenuBtn);
        _menu.addShortcut('e', false, false, _exportAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                         Trace data from grid to csv
        //-------------------------------------------------------------------------------------------------------------------
        _traceAction = new Action() {
            public void doAction() {
                setFocus(_traceMenuBtn);
                // Same helper as export, switched to TRACE mode.
                createCSVFileHelper(CSVFileHelper.TRACE_TYPE.TRACE, "Enter File Name For Writing Data To CSV");
                close();
            }
        };
        
        _traceMenuBtn = new PlainButton("Trace...             [t]", _traceAction);
        _menu.addComponent(_traceMenuBtn);
        _menu.addShortcut('t', false, false, _traceAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                             Write the preferences file
        //-------------------------------------------------------------------------------------------------------------------
        _writeParamAction = new Action() {
            public void doAction() {
                setFocus(_writeParamMenuBtn);
                // Saves the preferences and then closes the menu.
                TxtRootWin.writeConfig();
                close();
            }
        };
        
        _writeParamMenuBtn = new PlainButton("Write preferences... [w]", _writeParamAction);
        _menu.addComponent(_writeParamMenuBtn);
        _menu.addShortcut('w', false, false, _writeParamAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                              Quit dsmtop
        //-------------------------------------------------------------------------------------------------------------------
        _quitAction = new Action() {
            public void doAction() {
                setFocus(_quitMenuBtn);
                
                // close the csv file if open
                CSVFileHelper csvFileHelper = TxtRootWin.getSingletonInstance().getCSVFileHelper();
                // The helper is null until export or trace has been used once, so there may be no
                // writer to close.
                if (csvFileHelper != null) {
                    csvFileHelper.closeCSVWriter();
                }
                
                // The menu closes before TxtRootWin.quit runs, so quitting does not leave this
                // window behind.
                _self.close();
                TxtRootWin.quit();
            }
        };
        
        _quitMenuBtn = new PlainButton("Quit                 [q]", _quitAction);
        _menu.addComponent(_quitMenuBtn, LinearLayout.GROWS_VERTICALLY);
        _menu.addShortcut('q', false, false, _quitAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                            Add menu to window
        //-------------------------------------------------------------------------------------------------------------------
        addComponent(_menu);
    }
    
    /**
     * Reuses the helper stored on the root window singleton or creates one, sets its mode, shows
     * it as a centred dialog and stores it back. The title only applies when the helper is first
     * created; a reused helper keeps the title it was built with.
     */
    private void createCSVFileHelper(CSVFileHelper.TRACE_TYPE traceType, String title) {
        // The helper is read before the lock is taken, so the null check inside the block uses
        // this earlier read.
        CSVFileHelper csvFileHelper = TxtRootWin.getSingletonInstance().getCSVFileHelper();
        
        // The lock on the root window singleton is held while the dialog is shown and until the
        // helper is stored back.
        synchronized (TxtRootWin.getSingletonInstance()) {
            if (csvFileHelper == null) {
                // First use: the helper is created with the given title and mode.
                csvFileHelper = new CSVFileHelper(title, traceType);
            }
            else {
                // Later uses keep the same helper and only change whether it exports or traces.
                csvFileHelper.setTraceType(traceType);
            }
            
            TxtMain.getGuiScreen().showWindow(csvFileHelper, GUIScreen.Position.CENTER);
            // The helper is stored after showWindow returns, so a helper created on first use is
            // registered only once its dialog has closed.
            TxtRootWin.getSingletonInstance().setCSVFileHelper(csvFileHelper);
        }
        
    }
}
