/*
 * Shows a one-line message window with a single OK button on the program's shared GUI screen;
 * showMessage builds the window and hands it to that screen centered. The OK button and the 'o',
 * 'O' and Escape keys all run the same action, which only closes the window.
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
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;

public class PopMessage extends Window{
	/**
	 * Set once when the class is first used, so the screen TxtMain returns at that moment serves
	 * every later message.
	 */
	private static GUIScreen _gui = TxtMain.getGuiScreen();
	
	/*
	 * used to generate a simple message window , just 1 message line, no color or stylish
	 */
	
	public static void showMessage(String title, String message){
        PopMessage dialog = new PopMessage(title, message );
        _gui.showWindow(dialog, GUIScreen.Position.CENTER);
	}
	
	protected PopMessage(String title, String message){
		super(title);
		
		// A non-empty title gets a blank row above the message; title must not be null, since
		// equals is called on it.
		if( !title.equals("") ){
			 addComponent( new EmptySpace(1, 1));   
		}
	     Label labelMessage = new Label(message);
	     addComponent(labelMessage);
	     addComponent(new EmptySpace(1, 1));
	     Action okAction = new Action()
	        {public void doAction() {
	                close();
	            }
	        };
	     PlainButton buttonOK = new PlainButton("OK", okAction);
	        
	     int bpW = labelMessage.getPreferredSize().getColumns();
	     Panel buttonPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
	     int spacepadding = 0;
	     int buttonSpace = buttonOK.getPreferredSize().getColumns();
	     
	     if(buttonSpace < bpW) {
	           // Centers the lone button under the message, e.g. a 30-column message and a
	           // 6-column button give (30-6)/2 = 12 columns of padding.
	           spacepadding = (bpW - buttonSpace)/2;  // /2 okay here , only 1 button
	     }
	        
	     if(spacepadding > 0) {
	           buttonPanel.addComponent(new EmptySpace(spacepadding, 1));
	     }
	        
	     buttonPanel.addComponent(buttonOK);
	        
	     addComponent(buttonPanel);
	        
	     setFocus(buttonOK);
	        
	     buttonPanel.addShortcut('o', false, false, okAction);
	     buttonPanel.addShortcut('O', false, false, okAction);
	     // esc to exit
	     buttonPanel.addShortcut(Key.Kind.Escape, okAction);			
	}
}
