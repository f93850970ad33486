/*
 * A Help menu window with a close entry, an entry that shows the keyboard shortcut list and an
 * About entry. The About dialog is built once in the constructor from version fields of TxtMain.
 * It is shown centred on the screen passed to the constructor each time its entry is chosen.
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
import com.ibm.datatools.dsweb.otstext.custom.WinTextArea;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;

public class MenuHelp extends Window {

    /**
     * Screen that the About dialog is shown on.
     */
    private GUIScreen _gui;
    
    private Panel _menu;

    private Action _closeAction;
    private PlainButton _closeMenuBtn;

    private Action _showShortcutsAction;
    private PlainButton _showShortcutsBtn;
    
    /**
     * Built once in the constructor and shown again each time the About entry is chosen.
     */
    private WinTextArea _aboutTextArea;
    private Action _aboutAction;
    private PlainButton _aboutMenuBtn;
    
    public MenuHelp (GUIScreen gui) {
        super("");
        
        _gui = gui;
        _menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);

        //-------------------------------------------------------------------------------------------------------------------
        //                                             Close menu / Cancel operation
        //-------------------------------------------------------------------------------------------------------------------
        _closeAction = new Action() {
            public void doAction() {
                // Focus moves onto the close entry before closing, so a shortcut press leaves the
                // same highlight as a click.
                setFocus(_closeMenuBtn);
                close();
            }
        };
        
        _closeMenuBtn = new PlainButton("(Help)    [<esc>,H]", _closeAction);
        _menu.addComponent(_closeMenuBtn, LinearLayout.GROWS_VERTICALLY);
        // Uppercase H closes the menu, while lowercase h shows the shortcut list, so the two keys
        // are told apart only by case.
        _menu.addShortcut('H', false, false, _closeAction);
        _menu.addShortcut(Key.Kind.Escape, _closeAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                             Show the keyboard shortcuts
        //-------------------------------------------------------------------------------------------------------------------
        _showShortcutsAction = new Action() {
            public void doAction() {
                // Neither moves focus nor closes this menu, so the Help menu stays open after the
                // shortcut list is shown.
                TxtRootWin.showShortcuts();
            }
        };

        _showShortcutsBtn = new PlainButton("Shortcuts [h]", _showShortcutsAction);
        _menu.addComponent(_showShortcutsBtn, LinearLayout.GROWS_VERTICALLY);
        _menu.addShortcut('h', false, false, _showShortcutsAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                                 Show the about dialog
        //-------------------------------------------------------------------------------------------------------------------
        _aboutTextArea = new WinTextArea("Help About", 96, 11, new String[] {
               "dsmtop version: " + TxtMain.productVersion,
               "Build Level   : " + TxtMain.buildLevel,
               "Build Date    : " + TxtMain.buildDate,
               "",    
               "(C) COPYRIGHT IBM CORP. 2014-2016",
               "Other product and service names might be trademarks of IBM or other companies.",
               "",
               "Lanterna Copyright (C) 2010-2012, licensed under the GNU Lesser General Public License v3.0",
               "see https://www.openhub.net/p/lanterna",
               ""
            });
        
        // The version, build level and build date lines in the text area were read from TxtMain
        // once, when this menu was constructed.
        _aboutAction = new Action() {
            public void doAction() {
                setFocus(_aboutMenuBtn);
                // In Lanterna 2, showWindow blocks until the dialog closes, so this menu closes
                // only after the About window is dismissed.
                _gui.showWindow(_aboutTextArea, GUIScreen.Position.CENTER);
                close();
            }
        };
        
        _aboutMenuBtn = new PlainButton("About     [a]", _aboutAction);
        _menu.addComponent(_aboutMenuBtn, LinearLayout.GROWS_VERTICALLY);
        // Lowercase a with no modifier flags.
        _menu.addShortcut('a', false, false, _aboutAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                                   Add menu to window
        //-------------------------------------------------------------------------------------------------------------------
        addComponent(_menu);
    }
    
}
