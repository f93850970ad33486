/*
 * Displays lines of text in a fixed-size text area with a centered Dismiss button; the window
 * keeps its TextArea so callers can add lines with appendLine or replace them all with changeText
 * after construction. The Dismiss button and the Escape, 'D' and 'd' keys all run one action that
 * closes the window.
 */
package com.ibm.datatools.dsweb.otstext.custom;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.component.TextArea;
import com.googlecode.lanterna.input.Key;
import com.googlecode.lanterna.terminal.TerminalSize;

public class WinTextArea extends Window{
	
	private TextArea _textArea;
    
    public void appendLine(String nextline){
    	_textArea.appendLine(nextline);
    }
	
	public WinTextArea(String title, int maxWidth, int maxHeight, String[] contents){
		super(title);
		Panel textAreaPanel = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
		
		// The area's size comes from maxWidth and maxHeight, and it starts empty; the given lines
		// are added below.
		_textArea = new TextArea(new TerminalSize(maxWidth, maxHeight), "");
		
		for( int i=0; i<contents.length; i++){
			// Null entries are skipped; a null array itself would throw.
			if( contents[i]!=null )
				_textArea.appendLine(contents[i]);
		}
		
		textAreaPanel.addComponent(_textArea);
		
		 Action closeAction = new Action()
	        {public void doAction() {
	                close();
	            }
	        };
	     PlainButton dismissButton = new PlainButton("Dismiss", closeAction);
	        
	     // Centers the button against the text panel's width, e.g. a 60-column panel and a
	     // 10-column button give (60-10)/2 = 25 columns of padding.
	     int bpW = textAreaPanel.getPreferredSize().getColumns();
	     Panel buttonPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
	     int spacepadding = 0;
	     int buttonSpace = dismissButton.getPreferredSize().getColumns();
	     
	     if(buttonSpace < bpW) {
	           spacepadding = (bpW - buttonSpace)/2;  // /2 okay here , only 1 button
	     }
	        
	     if(spacepadding > 0) {
	           buttonPanel.addComponent(new EmptySpace(spacepadding, 1));
	     }
	        
	     buttonPanel.addComponent(dismissButton);	        
	     addComponent(textAreaPanel);
	     addComponent(buttonPanel);
	        
	     setFocus(dismissButton);
	        
	     //add various closing option
	     textAreaPanel.addShortcut(Key.Kind.Escape, closeAction);
	     buttonPanel.addShortcut(Key.Kind.Escape, closeAction);
	     
	     buttonPanel.addShortcut('D', false, false, closeAction);
	     buttonPanel.addShortcut('d', false, false, closeAction);
	}
	
	public void changeText(String[] contents){
		// Clears first so the new array replaces the old lines; null entries are again skipped.
		_textArea.clear();
		for( int i=0; i<contents.length; i++){
			if( contents[i]!=null )
				_textArea.appendLine(contents[i]);
		}				
	}

}
