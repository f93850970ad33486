/*
 * Builds a modal OK/Cancel window for a text terminal: the constructor lays out the message, a
 * centered button row and keyboard shortcuts, and showConfirm shows the window and reads back the
 * choice. Both button actions write _dialogResult before closing the window, and showConfirm reads
 * that field only after showWindow returns, which relies on showWindow running until the window is
 * closed.
 */
package com.ibm.datatools.dsweb.otstext.custom;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.dialog.DialogResult;
import com.googlecode.lanterna.input.Key;

public class DialogConfirm extends Window
{
    
    /**
     * Starts as CANCEL so any close that does not go through the OK action, Escape included,
     * reports CANCEL.
     */
    private DialogResult _dialogResult = DialogResult.CANCEL;
    
    /**
     * Shows a confirm dialog with the specified text and OK/Cancel, returning
     * which of the two the user chose
     * @param owner GUIScreen to show the dialog on
     * @param message Message to show in the dialog
     * @return OK if the user hit OK, otherwise CANCEL
     */
    public static DialogResult showConfirm(GUIScreen owner, String message)
    {
        DialogConfirm dialogConfirm = new DialogConfirm(message);
        owner.showWindow(dialogConfirm, GUIScreen.Position.CENTER);
        // Each call builds a new dialog, so no result carries over from an earlier call.
        return dialogConfirm._dialogResult;
    }

    protected DialogConfirm(String message)
    {
        super("");
        Label labelMessage = new Label(message);
        addComponent(labelMessage);
        
        Action okAction = new Action() {
            public void doAction() {
            	_dialogResult = DialogResult.OK;
            	close();
            }
        };
        PlainButton buttonOK = new PlainButton("OK", okAction);

        Action cancelAction = new Action() {
            public void doAction() {
            	_dialogResult = DialogResult.CANCEL;
                close();
            }
        };
        PlainButton buttonCancel = new PlainButton("Cancel", cancelAction);
        
        // The message label's width is the width the button row is centered against.
        int buttonPanelWidth = labelMessage.getPreferredSize().getColumns();

        Panel buttonPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
        int paddingSize = 0;
        int buttonSize = buttonOK.getPreferredSize().getColumns() + buttonCancel.getPreferredSize().getColumns() + 1;
        if(buttonSize < buttonPanelWidth) {
            // One more column is taken off after halving; e.g. a 40-column message and 17 columns
            // of buttons give (40-17)/2-1 = 10 columns of padding.
            paddingSize = (buttonPanelWidth - buttonSize) / 2 - 1;
        }

        // Zero or negative padding adds no spacer, for example when the buttons are as wide as the
        // message or wider.
        if(paddingSize > 0) {
            buttonPanel.addComponent(new EmptySpace(paddingSize, 1));
        }
        buttonPanel.addComponent(buttonOK);
        buttonPanel.addComponent(buttonCancel);
        addComponent(buttonPanel);

        setFocus(buttonOK);
        
        buttonPanel.addShortcut('o', false, false, okAction);
        buttonPanel.addShortcut('O', false, false, okAction);
        buttonPanel.addShortcut('c', false, false, cancelAction);
        buttonPanel.addShortcut('C', false, false, cancelAction);
        buttonPanel.addShortcut(Key.Kind.Escape, cancelAction);
    }
}
