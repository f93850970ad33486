/*
 * Provides a Lanterna dialog for showing, hiding, resetting to automatic and reordering the
 * columns of a grid. The constructor builds a numbered column listing from the grid's column
 * descriptors. Beside it go one input text box per action, an info area with width totals, and a
 * Done button. Each text box has a listener that acts only when the box loses focus: it changes
 * the descriptors or grid order, then calls refresh(). refresh() re-evaluates visibility, replaces
 * the shared _gcd array, rebuilds the listing, empties every box and recomputes the info area.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.InteractableComponent;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.component.TextArea;
import com.googlecode.lanterna.gui.component.TextBox;
import com.googlecode.lanterna.gui.layout.LayoutParameter;
import com.googlecode.lanterna.gui.listener.ComponentListener;
import com.googlecode.lanterna.input.Key;
import com.googlecode.lanterna.terminal.TerminalSize;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;

import java.util.Arrays;
import java.util.List;

public class EditColumns extends Window {

    private GridGeneric    _grid;
    /**
     * Descriptors indexed by the "Col Pos" number shown in the listing; the listeners use the
     * typed positions directly as indexes into this array, and refresh() replaces it.
     */
    private GridColDesc[]  _gcd;
    private Panel          _body = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
    private Panel          _inputArea            = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
    private Panel          _inputLabelArea       = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
    private Panel          _inputTextBoxArea     = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
    private TextBox        _setVisibleTB         = new TextBox();
    private TextBox        _setHiddenTB          = new TextBox();
    private TextBox        _setAutoTB            = new TextBox();
    private TextBox        _setReorderTB         = new TextBox();
    private Panel          _inputInfoArea        = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
    private TextArea       _columnListArea       ;
    
    public EditColumns(GridGeneric grid) { 

    	super("Show / hide / reoder columns");
    	
    	_grid = grid;
	 	boolean showDeltas = TxtRootWin.getShowDeltas();
    	_gcd = _grid.getColDesc(showDeltas);
    	int numCols = _gcd.length;
    	GridColDesc[] gcd = _grid.getColDesc(showDeltas);
		// The height leaves room for the two header lines, one line per column and three spare
		// lines.
		_columnListArea= new TextArea(new TerminalSize(72, numCols + 5),"");
	  	// Slots 0 and 1 hold the headers and column i goes in slot i + 2, so the array is exactly
	  	// filled.
	  	String[] columnList = new String[numCols + 2];	
		populateColumnList(numCols, gcd, columnList);
		for (int i = 0; i < columnList.length; i++) { if ( columnList[i] != null) _columnListArea.appendLine(columnList[i]); }

	    _body.addComponent(_columnListArea);
	    addComponent(_body);
	
	    Action cancelAction = new Action() {
	        @Override
	        public void doAction() {
	        	EditColumns.this.close();
	        }
	    };
	    // Escape here only closes the window and, unlike the Done action, does not wake the
	    // refresh thread.
	    _body.addShortcut(Key.Kind.Escape,cancelAction);   
	
	    _inputLabelArea.addComponent(new Label("Column to show .........:"));
	    _inputLabelArea.addComponent(new Label("Column to hide .........:"));
	    _inputLabelArea.addComponent(new Label("Column to set to auto ..:"));
        // The reorder label and its text box are added under the same condition, so labels stay
        // level with their boxes.
        if (_grid.isAllowedColReorder()) {_inputLabelArea.addComponent(new Label("Columns to move in front:"));}
	    _inputLabelArea.addComponent(new EmptySpace());
	    _inputArea.addComponent(_inputLabelArea);
	    
	    SetVisibleTBListener setVisibleTBListener = new SetVisibleTBListener();
	    _setVisibleTB.addComponentListener(setVisibleTBListener);
	    SetHiddenTBListener setHiddenTBListener = new SetHiddenTBListener();
	    _setHiddenTB.addComponentListener(setHiddenTBListener);
	    SetAutoTBListener setAutoTBListener = new SetAutoTBListener();
	    _setAutoTB.addComponentListener(setAutoTBListener); 
	    SetReorderTBListener setReorderTBListener = new SetReorderTBListener();
	    _setReorderTB.addComponentListener(setReorderTBListener);
	    
	    _inputTextBoxArea.addComponent(_setVisibleTB);
	    _inputTextBoxArea.addComponent(_setHiddenTB);
		_inputTextBoxArea.addComponent(_setAutoTB);
        if (_grid.isAllowedColReorder()) {_inputTextBoxArea.addComponent(_setReorderTB);}
		_inputTextBoxArea.addComponent(new EmptySpace());
		_inputArea.addComponent(_inputTextBoxArea);
		   
		  
	    // This will show:
	    // Visible cols ..: n1/n2
	    // Visible width .: n1/n2
	    // Maximum width .: n

		refreshInfoArea();
	    _inputArea.addComponent(_inputInfoArea);

     	addComponent(_inputArea);	
	  
	    
	    // Waking the refresh thread after closing lets the grid redraw with the new column
	    // settings.
	    Action doneAction = new Action() {
	        @Override
	        public void doAction() {
	        	EditColumns.this.close();
	        	TxtRootWin.wakeUpCurrentRefreshThread();
	        }
	    };
	 
	    PlainButton doneButton = new PlainButton("Done", doneAction);
	    int doneButtonWidth = doneButton.getPreferredSize().getColumns();
	    Panel buttonPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
	    int bodyWidth = _body.getPreferredSize().getColumns();
	    // Centres the button under the listing: for example, a body 80 columns wide and a button 8
	    // wide give a 36-column spacer.
	    if (doneButtonWidth < bodyWidth) 
	    	buttonPanel.addComponent(new EmptySpace((bodyWidth  - doneButtonWidth)/2 , 1));
	    buttonPanel.addComponent(doneButton);
	    // D, d and Escape all act like pressing Done.
	    buttonPanel.addShortcut('D', false, false, doneAction);
	    buttonPanel.addShortcut('d', false, false, doneAction);
	    buttonPanel.addShortcut(Key.Kind.Escape, doneAction);
	    
	    addComponent(buttonPanel);
	    _inputArea.addShortcut(Key.Kind.Escape,doneAction);
	    setFocus(_setVisibleTB);
    }


	/**
	 * Formats one fixed-width line per descriptor in _gcd: position, dotted title, expected width,
	 * a Y when visible, and the grid's visibility status for that index.
	 */
	private void populateColumnList(int numCols, GridColDesc[] gcd, String[] columnList) {
		columnList[0] = "Col Pos Column Name                          Width  Visible Status";
		columnList[1] = "------- ------------------------------------ -----  ------- ------";
		 
		String line         = null;
		int    dashLen      = 0;
		int    expectedWidth = 0;
		for (int i = 0; i < numCols; i++) {
			line = " ";
	        line += i;
	        // One-digit positions get an extra space so the title starts in the same column as for
	        // two-digit positions.
	        if ( i < 10)
	        	line += "       ";
	        else
	        	line += "      ";	       
			String colTitle = _gcd[i].getColTitle1(true);
			// Each title part is followed by a space only when it is non-empty. For example, "CPU"
			// and "Time" give "CPU Time ", which is 9 characters and is then padded with 26 dots
			// to 35. A title longer than 35 gets no dots and pushes the rest of the line right.
			if (!"".equals(_gcd[i].getColTitle1(true))) colTitle += " "; 
			colTitle += _gcd[i].getColTitle2(true);
			if (!"".equals(_gcd[i].getColTitle2(true))) colTitle += " ";
			dashLen = 35 - colTitle.length();
			for (int j = 0; j < dashLen; j++) {colTitle += ".";}
			line += colTitle;	
	
			expectedWidth = _gcd[i].expectedWidth();
	        line += " " + expectedWidth;
	        // Same alignment trick as for the position, so the Visible column lines up for one-
	        // and two-digit widths.
	        if ( expectedWidth < 10)
	        	line += "       ";
	        else
	        	line += "      ";	
	        if ( _gcd[i].isVisible())
	        	line += "Y     ";
	        else
	        	line +=  "      ";
	        line += " " + _grid.getColVisibility(i);
	        columnList[i + 2] = line;
        
		}
	}
    
    // Update the column list with correct column visibility etc. 
    private void refresh() {
        
	 	// Visibility is evaluated before the descriptors are read, so the Visible flags reflect
	 	// forced and automatic settings together.
	 	_grid.evalColumnVisibility();
	 	boolean showDeltas = TxtRootWin.getShowDeltas();
    	_gcd = _grid.getColDesc(showDeltas);
    	int numCols = _gcd.length;
	  	String[] columnList = new String[numCols + 2];
	  
  		populateColumnList(numCols, _gcd, columnList);
	    _columnListArea.clear();
  		for (int i = 0; i < columnList.length; i++) { if ( columnList[i] != null) _columnListArea.appendLine(columnList[i]); }
	    
	    // Emptying the boxes keeps a command from being applied again when the same box later
	    // loses focus with its old text.
	    _setVisibleTB.setText("");
	    _setHiddenTB.setText("");
		_setAutoTB.setText("");
		_setReorderTB.setText("");
		refreshInfoArea();
}

	/**
	 * Sums widths over all descriptors and over visible ones only, then rebuilds the three or four
	 * info labels.
	 */
	private void refreshInfoArea() {
	    int numVisible        = 0;
	    int visibleWidth      = 0;
	    int totalWidth        = 0;
    
		for (int i = 0; i < _gcd.length; i++) {
			
			if (_gcd[i].isVisible()) {
				numVisible += 1;
				visibleWidth += _gcd[i].expectedWidth();
			 }
			totalWidth += _gcd[i].expectedWidth();
			
		}
		// One blank separates adjacent columns: visible widths 10, 8 and 5 give 23 + 2 = 25. With
		// no visible columns the result is -1.
		visibleWidth = visibleWidth + (numVisible - 1);  // add blanks between visible columns
		totalWidth   = totalWidth   + (_gcd.length - 1); 

		// Old labels are removed first so repeated refreshes do not stack duplicate lines.
		_inputInfoArea.removeAllComponents();
	    _inputInfoArea.addComponent(new Label("Visible cols ..: " + numVisible + "/" + _gcd.length));
	    // Compares the visible width against the grid's preferred width in columns.
	    _inputInfoArea.addComponent(new Label("Visible width .: " + visibleWidth + "/" + _grid.getPreferredSize().getColumns()));
	    _inputInfoArea.addComponent(new Label("Maximum width .: " + totalWidth));
	    if(_grid.isAllowedColReorder()) {
	    	_inputInfoArea.addComponent(new Label("* for resetting to original order"));
	    }
	}
	

	  	
/**
 * Inner (non-static) class so it can read this window's text boxes, grid and _gcd.
 */
class SetVisibleTBListener implements ComponentListener {
	 
		@Override
		public void onComponentInvalidated(Component component) {
		}

		// Column(s) has been specified as visible. Lets make them visible and refresh the columnList
		@Override
		public void onComponentLostFocus(InteractableComponent interactableComponent) {
			// The pattern accepts commas with optional spaces, so "3, 5 ,7" yields "3", "5" and
			// "7".
			List<String> itemList = Arrays.asList(_setVisibleTB.getText().split("\\s*,\\s*"));
				for (String item : itemList) {
					Integer colPos = _grid.txtToInt(item);
					// Positions outside the current descriptor range are skipped without a
					// message.
					if (colPos > -1 && colPos < _gcd.length) {
						_gcd[colPos].forceVisible();
						// Refreshing inside the loop also empties the box, but itemList was
						// already taken from the text, so the remaining positions are still
						// processed.
						EditColumns.this.refresh();
					}
				}
		}

		@Override
		public void onComponentReceivedFocus(InteractableComponent interactableComponent) {
		}
	 
}

class SetHiddenTBListener implements ComponentListener {
	 
		@Override
		public void onComponentInvalidated(Component component) {
		}

		// Column(s) has been specified as hidden. Lets make them hidden and refresh the columnList
		@Override
		public void onComponentLostFocus(InteractableComponent interactableComponent) {
			List<String> itemList = Arrays.asList(_setHiddenTB.getText().split("\\s*,\\s*"));
				for (String item : itemList) {
					Integer colPos = _grid.txtToInt(item);
					if (colPos > -1 && colPos < _gcd.length) {
						// The sort column and the exclusive filter column may not be hidden; such
						// an item shows an error and is skipped while the other items go on.
						if (colPos == _grid.getSortColumnIndex()) {
							String message = "The column " + _gcd[colPos].colName + " is a sort column. The sort column cannot be hidden.";
							PopMessage.showMessage("Error", message);
							continue;
						}
						if (colPos == _grid.getExclColFilterIx()) {
							String message = "The column " + _gcd[colPos].colName + " is a exclusive filter column. The exclusive filter column cannot be hidden.";
							PopMessage.showMessage("Error", message);
							continue;
						}
						_gcd[colPos].forceHidden();
						EditColumns.this.refresh();
					}
				}
		}

		@Override
		public void onComponentReceivedFocus(InteractableComponent interactableComponent) {
		}
	 
}
class SetAutoTBListener implements ComponentListener {
	 
		@Override
		public void onComponentInvalidated(Component component) {
		}

		// Column(s) has been specified as auto . Lets make them auto and refresh the columnList
		@Override
		public void onComponentLostFocus(InteractableComponent interactableComponent) {
			List<String> itemList = Arrays.asList(_setAutoTB.getText().split("\\s*,\\s*"));
				for (String item : itemList) {
					Integer colPos = _grid.txtToInt(item);
					if (colPos > -1 && colPos < _gcd.length) {
						// Clearing both forced flags hands the column back to the automatic
						// decision made by evalColumnVisibility in refresh().
						_gcd[colPos].unforceHidden(); 
						_gcd[colPos].unforceVisible();
						EditColumns.this.refresh();
					}
				}
		}

		@Override
		public void onComponentReceivedFocus(InteractableComponent interactableComponent) {
		}
	 
}

class SetReorderTBListener implements ComponentListener {

	@Override
	public void onComponentInvalidated(Component component) {
	}

	// Columns order been specified. Lets reorder them, and refresh the columnList
	@Override
	public void onComponentLostFocus(InteractableComponent interactableComponent) {
		String orderString = _setReorderTB.getText();
		// Only the exact text "*" restores the original order; any other text, including an empty
		// box, is passed whole to reorderColumns.
		if (orderString.equals("*")){
			_grid.setOriginalColumnsOrder();
			EditColumns.this.refresh();
		}else {
			_grid.reorderColumns(orderString);
			EditColumns.this.refresh();
			
		}
	}

	@Override
	public void onComponentReceivedFocus(InteractableComponent interactableComponent) {

	}
	 
}
}
