package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.InteractableComponent;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.TextArea;
import com.googlecode.lanterna.gui.component.TextBox;
import com.googlecode.lanterna.gui.listener.ComponentListener;
import com.googlecode.lanterna.input.Key;
import com.googlecode.lanterna.terminal.TerminalSize;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;

//implementation of the text area to allow users to 
//select the sort position 
//setup a text area to display column information, plus a 
//label and a text box to get the user's input 
public class SortTextArea extends Window {	

	//_sortTB is the text box to get the user input as the sort 
	//position 
	private TextBox _sortTB;
	//_columnListArea is the text area class preloaded with the displayed column list 
	private TextArea _columnListArea; 
	/**
	 * Set after the first invalid-position message so the pop-up appears at most once for this
	 * window; nothing here resets it.
	 */
	private boolean _errorOccurred=false;
	//_savedSortColumnPos saves the current sort column position of the grid to be returned  
	//to the caller in case  the users choose to cancel
	int _savedSortColumnPos;
	//_originalSortOrder saves the current sort setting in the grid
	//to be returned to the grid in case the users choose to cancel
	boolean _originalSortOrder;
	//saves the sort order selected by users
	boolean _requestedSortOrder;
	//saves the column position requested by users
	int _newSortColumnPos;
	
	/**
	 * Set by the Esc action; once true, the lost-focus handler ignores the typed value, so the
	 * restored position is kept.
	 */
	boolean _cancelInvoked=false;
	
	//geter for _newSortColumnPos
	public int getNewSortColumnPos(){
		return _newSortColumnPos ;
	}
	//geter for the new sort order
	public boolean getSortOrder(){
		return _requestedSortOrder;
	}
	//constructor
	//set up text area with prompt and text box
	//title: the text area window title
	//maxWidth: maximum width of the text area
	//maxHeight: maximum height of the text area
	//sortOrder: sort order. true -- ascending; false -- descending
	//sortColumnPos: column position that is being sorted by current
	//columnList: array holding the table column names
	
	public SortTextArea(String title, int maxWidth, int maxHeight,final boolean sortOrder,int sortColumnPos, String[] columnList) {
		super(title);
		//use border-less panel to avoid conflict with the window border
		Panel body = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
		//text area to display column information
		_columnListArea = new TextArea(new TerminalSize(maxWidth, maxHeight),"");
		//save the grid's sort column position to be returned in case the user choose to cancel
		_savedSortColumnPos=TxtRootWin._currentGridComponent.getSortColumnIndex();
		//initialize _newSortColumnPos in case that user choose to cancel
		_newSortColumnPos=_savedSortColumnPos;
		//save the passed-in sort direction, which meant to be the new sort direction after the sort is completed
		_requestedSortOrder=sortOrder;
		//_originalSortOrder: remeber the original sort order
		_originalSortOrder=TxtRootWin._currentGridComponent.isSortAscending();
		//BorderLess sub-panel to display text and the text box
		Panel sortPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
		//sub-panel to hold label
		Panel labelArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
		//sub-panel to hold TextBox
		Panel editArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
		//preload the displayed column list name  into the text area
		for(int i=0; i<columnList.length; i++){
			if( columnList[i]!=null )
				_columnListArea.appendLine(columnList[i]);
		}
		// add the prompt text and input TextBox into the editArea
		// add space into labelArea to shift the editArea with TextBox down a little
		labelArea.addComponent(new EmptySpace());
		editArea.addComponent(new EmptySpace());
		// The label shows the order passed in as sortOrder, not the grid's current order.
		labelArea.addComponent(new Label("Column postion for "+((sortOrder==true)?"Ascending":"Descending")+" sort: "));
		_sortTB = new TextBox();
		editArea.addComponent(_sortTB);
		labelArea.addComponent(new EmptySpace());
		editArea.addComponent(new EmptySpace());

		//put the editArea and labelArea in the sub-panel
		sortPanel.addComponent(labelArea);
		sortPanel.addComponent(editArea);
		//put the column list area and the sub-panel  into the display panel
		body.addComponent(_columnListArea);
		body.addComponent(sortPanel);
		//add the display panel to the window
		addComponent(body);
		
		//define the callback 
		//used to capture the lost-focus event to process the users'input
	    class SortListener implements ComponentListener {

			@Override
			public void onComponentInvalidated(Component component) {
				//do nothing
		 	}
			
			public void onComponentReceivedFocus(InteractableComponent ic){
				//do nothing
			}
			/**
			 * An empty box leaves _newSortColumnPos at the grid's saved position. Text that is not
			 * a whole number, including one with spaces, becomes -1 and so fails the range check.
			 * A number equal to the grid's current sort column changes nothing.
			 */
			public void onComponentLostFocus(InteractableComponent ic){
				 String pos=_sortTB.getText();
				 Integer newSortColumnPos;
				 if(!"".equals(pos)){
					 //"" means Empty line; user's pressing ENTER after return from pop-up, but does not want
					//to change the existing postion. Treat this as a cancel case.
					try{
						// Integer(String) parses like Integer.parseInt, so " 2" or "2.0" throws
						// NumberFormatException.
						newSortColumnPos=new Integer(pos);					
				 		}
					catch (NumberFormatException fmtEx){
						 newSortColumnPos= -1 ;
					}
					// each new entry starts from the order the dialog asked for
					if(_cancelInvoked==false){
						_requestedSortOrder=sortOrder;
					}
				 
			 	 int sortColumnPos=TxtRootWin._currentGridComponent.getSortColumnIndex() ;
			 	 // newSortColumnPos is unboxed here, so the values are compared as numbers, not as
			 	 // object references.
			 	 if(sortColumnPos!=newSortColumnPos && _cancelInvoked==false ){
				
					//valid range of the column parameter
						  if((newSortColumnPos<0)||(newSortColumnPos>=TxtRootWin._currentGridComponent.getNumberOfColumns())){
							  // Valid positions are zero-based, from 0 to getNumberOfColumns()-1;
							  // with 5 columns, 0 to 4 are accepted and 5 is rejected.
							  // The order stays as it was, as on cancel.
							  _requestedSortOrder=_originalSortOrder;
							  if (_errorOccurred==false){
								PopMessage.showMessage("Error", "Invalid column position. It has to be from one of the displayed columns positions");
								_errorOccurred=true;
							  }
								  
					  	}
					else{
						//if users enter a new sort position
						_newSortColumnPos=newSortColumnPos ;
						}
				
			    	}
				}
			}
	    
	    }

	    // The value is read when focus leaves the text box, not on each keystroke.
	    SortListener sortTBListener = new SortListener();
	    _sortTB.addComponentListener(sortTBListener);
	    // Focus starts in the text box so typed digits go into it.
	    setFocus(_sortTB);
	    
	    
	    //define an action when  users choose to cancel (by pressing the Esc key)
	    Action cancelAction=new Action() {
	  		@Override
	  		public void doAction(){
	  			// Cancel restores both the position and the order, so a caller reading the getters
	  			// after close gets the grid's original sort.
	  			_newSortColumnPos=_savedSortColumnPos;
	  			_requestedSortOrder=_originalSortOrder;
	  			_cancelInvoked=true;
	  			close();
	  		}
	 
	    };
	    
	    //add the event binding to body and editArea so that
	    //the window can respond to the Esc key event
	    body.addShortcut(Key.Kind.Escape, cancelAction);
	    editArea.addShortcut(Key.Kind.Escape, cancelAction);
	    
	 
	}//end of constructor
	
	//define processing for some key strokes
	//use default for all others.
	@Override
	public void onKeyPressed(Key key){
		//do the default processing for the UP/DOWN/PAGE DOWN/PAGE UP
		if(key.getKind().equals(Key.Kind.ArrowDown)||
				key.getKind().equals(Key.Kind.ArrowUp) ||
				key.getKind().equals(Key.Kind.PageUp)||
				key.getKind().equals(Key.Kind.PageDown)
				){
			// Arrow and page keys get only the default handling and keep the current focus, unlike
			// every other key.
			super.onKeyPressed(key);
		}
		else{
			//for all other key strokes, use the default processing first
			super.onKeyPressed(key);
			//then set focus to the sortTB
			setFocus( _sortTB);
			//for "ENTER" key, close the window.
			if(key.getKind().equals(Key.Kind.Enter)){
				// By the time Enter closes the window, the key has already reached the focused
				// component and focus is back on the text box.
				close();
			}
		}
	}

	
	

}
