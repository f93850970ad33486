/*
 * Asks the user for one line of text in a centered window with OK and Cancel, returning the typed
 * text or null. The constructor stores the result and the text box in static fields, and
 * showTextInputBox reads them after showWindow returns, so the values it sees belong to the dialog
 * built most recently.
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
import com.googlecode.lanterna.gui.component.TextBox;
import com.googlecode.lanterna.gui.dialog.DialogResult;
import com.googlecode.lanterna.input.Key;

public class TextInputArea extends Window {
	/**
	 * Static, so shared by every instance; the constructor resets it to CANCEL for each new
	 * dialog.
	 */
	private static DialogResult _dialogResult;

	private static TextBox _inputTB;

	public static String showTextInputBox(GUIScreen owner, String title, String message){

		TextInputArea dialog = new TextInputArea(title, message);
		owner.showWindow(dialog, GUIScreen.Position.CENTER);

		String txt = null;
		// Any close other than through OK leaves CANCEL in place and yields null instead of the
		// box's text.
		if( _dialogResult == DialogResult.OK ){
			txt = _inputTB.getText();
		}
		return txt ;
	}

	protected TextInputArea(String title, String message){
		super(title);
		_dialogResult = DialogResult.CANCEL;
		Label labelMessage = new Label(message);

		addComponent(labelMessage);

		int bpW = labelMessage.getPreferredSize().getColumns();

		Panel panelConfirm = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);		
		// The input box is as wide as the message label above it.
		_inputTB = new TextBox( "", bpW);
		panelConfirm.addComponent(_inputTB);				
		addComponent(panelConfirm);

		Panel buttonPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
		Action okAction = new Action(){
			public void doAction() {
				_dialogResult = DialogResult.OK;
				close();
			}
		};
		PlainButton buttonOK = new PlainButton("OK", okAction);

		Action cancelAction = new Action()
		{public void doAction() {
			_dialogResult = DialogResult.CANCEL;

			close();
		}
		};

		PlainButton buttonCancel = new PlainButton("Cancel", cancelAction);

		int spacepadding = 0;
		int buttonSpace = buttonOK.getPreferredSize().getColumns()+buttonCancel.getPreferredSize().getColumns()+1;
		if(buttonSpace < bpW) {
			// E.g. a 40-column message and 17 columns of buttons give (40-17)/2-1 = 10 columns of
			// padding; zero or less adds no spacer.
			spacepadding = (bpW - buttonSpace)/2-1;
		}

		if(spacepadding > 0) {
			buttonPanel.addComponent(new EmptySpace(spacepadding, 1));
		}

		buttonPanel.addComponent(buttonOK);
		buttonPanel.addComponent(buttonCancel);

		addComponent(buttonPanel);

		buttonPanel.addShortcut('o', false, false, okAction);
		buttonPanel.addShortcut('O', false, false, okAction);
		buttonPanel.addShortcut('c', false, false, cancelAction);
		buttonPanel.addShortcut('C', false, false, cancelAction);

		// esc to exit
		buttonPanel.addShortcut(Key.Kind.Escape, cancelAction);
		// Escape is bound on the text box's panel as well as on the button panel.
		panelConfirm.addShortcut(Key.Kind.Escape, cancelAction);

		setFocus(_inputTB);
	}
}
