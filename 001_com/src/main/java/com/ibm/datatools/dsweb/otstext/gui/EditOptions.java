/*
 * Builds a Lanterna options window that lists the current connection and build details as
 * read-only labels beside editable controls for intervals, display flags and a row filter regex.
 * Each row is added to a left label panel and a right value panel in the same order, and the two
 * panels sit side by side in one horizontal body panel. Save checks the numeric fields, shows
 * every error together, applies only the values that changed, adds or removes the expensive views
 * queries on the shared engine, then closes and wakes the refresh thread. Cancel, C or Escape just
 * closes the window.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.CheckBox;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.component.TextBox;
import com.googlecode.lanterna.input.Key;
import com.googlecode.lanterna.terminal.TerminalSize;
import com.ibm.datatools.dsweb.otstext.custom.WinTextArea;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonException;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * EditOptions is a Window that shows the current connection settings
 * and allows the caller to edit the runtime options.
 */

public class EditOptions extends Window {
	/**
	 * The editable controls are fields because the Save action reads them after the constructor
	 * has returned.
	 */
	private TextBox _collectionIntervalTB;
	private TextBox _refreshRateTB;
	private CheckBox _displayModeCB;
	private CheckBox _showExpensiveViews;
	private CheckBox _memoryFormatCB;
	private TextBox _regexTextBox;
	private CheckBox _internalQueriesCB;
	/**
	 * Static, so each new window replaces the engine for all instances; Save uses it to add or
	 * remove the expensive views queries.
	 */
	private static RtmonEngine _rtEngine;

	/**
	 * Constructor sets up the Panels and TextBoxes before turning control over to the GUI.
	 *
	 * @param rtEngine RtmonEngine
	 */
	public EditOptions(RtmonEngine rtEngine) {
		super("Edit Options");
		_rtEngine = rtEngine;

		// labelArea and editArea must receive the same number of components in the same order, or
		// the labels stop lining up with their values.
		Panel body = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
		Panel labelArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
		Panel editArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);

		// Blank rows at top and bottom are added to both panels so the rows stay paired.
		labelArea.addComponent(new EmptySpace());
		editArea.addComponent(new EmptySpace());

		labelArea.addComponent(new Label("dsmtop version ......................:"));
		editArea.addComponent(new Label(TxtMain.productVersion));

		labelArea.addComponent(new Label("Build level .........................:"));
		editArea.addComponent(new Label(TxtMain.buildLevel));

		labelArea.addComponent(new Label("DB2 Product .........................:"));
		editArea.addComponent(new Label(TxtConn.productName));

		labelArea.addComponent(new Label("DB2 Version .........................:"));
		// The version is shown as three dotted parts, so levels 11, 5 and 8 display as "11.5.8".
		editArea.addComponent(new Label(TxtConn.versionLevel+"." +
										 TxtConn.releaseLevel+"." +
										 TxtConn.modificationLevel));

		// The size is read once when the window is built, e.g. 132 columns by 43 rows shows
		// "132x43", and it does not update if the terminal is resized.
		TerminalSize termSize = TxtMain.getTerminalSize();
		String screenSizeStr = termSize.getColumns() + "x" + termSize.getRows();
		labelArea.addComponent(new Label("Current screen size .................:"));
		editArea.addComponent(new Label(screenSizeStr));

		labelArea.addComponent(new Label("[-j] JDBC driver type ...............:"));
		editArea.addComponent(new Label(String.valueOf(TxtConn.driverType)));

		labelArea.addComponent(new Label("[-d] Database name ..................:"));
		editArea.addComponent(new Label(TxtConn.dbName));

		labelArea.addComponent(new Label("[-n] Hostname .......................:"));
		editArea.addComponent(new Label(TxtConn.host));

		labelArea.addComponent(new Label("[-r] Port number ....................:"));
		editArea.addComponent(new Label(TxtConn.port.toString()));

		labelArea.addComponent(new Label("[-u] User ID ........................:"));
		editArea.addComponent(new Label(TxtConn.userId));

		// Milliseconds are shown as seconds, so 5000 ms shows as "5.0"; this final value is also
		// what Save restores when the field cannot be parsed.
		final Double collectionIntervalSec = new Double((double)TxtMain.getCollectionIntervalMs() / 1000.0);
		_collectionIntervalTB = new TextBox(collectionIntervalSec.toString());
		labelArea.addComponent(new Label("[-I] Collection interval (seconds) ..:"));
		editArea.addComponent(_collectionIntervalTB);

		final Double refreshRateSec = new Double((double)TxtMain.getRefreshMs() / 1000.0);
		_refreshRateTB = new TextBox(refreshRateSec.toString());
		labelArea.addComponent(new Label("[-i] Refresh rate (seconds) .........:"));
		editArea.addComponent(_refreshRateTB);

		labelArea.addComponent(new Label("[-k] Delta ..........................:"));
		// The checkbox text is empty because its caption lives in the left panel.
		_displayModeCB = new CheckBox("",TxtRootWin.getShowDeltas());
		editArea.addComponent(_displayModeCB);

		labelArea.addComponent(new Label("[-x] Show expensive views ...........:"));
		_showExpensiveViews = new CheckBox("",TxtConn.enableExpensiveViews);
		editArea.addComponent(_showExpensiveViews);

		labelArea.addComponent(new Label("[-L] Logfile for diagnostics ........:"));
		editArea.addComponent(new Label(TxtMain.getLogFileName()));

		labelArea.addComponent(new Label("Format memory with K, M, G ..........:"));
		_memoryFormatCB = new CheckBox("",TxtRootWin.getMemoryFormatKMG());
		editArea.addComponent(_memoryFormatCB);

		labelArea.addComponent(new Label("Regex Pattern                        :"));
		// Starts empty and 40 columns wide; it is filled only when a filter pattern is already
		// set.
		_regexTextBox = new TextBox("",40);
		Pattern currentPattern = TxtRootWin.getSingletonInstance().getInclRowFilterRegex();
		String patternStr = (currentPattern != null) ? currentPattern.pattern() : null;
		if (patternStr != null) {
			_regexTextBox.setText(patternStr);
		}
		editArea.addComponent(_regexTextBox);

		labelArea.addComponent(new Label("Show Internal Queries................:"));
		_internalQueriesCB = new CheckBox("",TxtRootWin.getShowInternalQueries());
		editArea.addComponent(_internalQueriesCB);

		labelArea.addComponent(new EmptySpace());
		editArea.addComponent(new EmptySpace());

		body.addComponent(labelArea);
		body.addComponent(editArea);

		addComponent(body);

		Action saveAction = new Action() {
			public void doAction() {
				Double newCollectionIntervalSec = null;
				Double newRefreshRateSec = null;
				ArrayList<String> errList = new ArrayList<String>();
				try {
					// Double parsing accepts forms such as "2", "2.5" or "1e1"; anything else
					// throws NumberFormatException.
					newCollectionIntervalSec= new Double(_collectionIntervalTB.getText());

				}
				catch(NumberFormatException fmtEx) {
					// Falling back to the original value lets checking go on, so the interval
					// comparison and a bad refresh rate are reported in the same error window.
					newCollectionIntervalSec = collectionIntervalSec;
				    _collectionIntervalTB.setText(collectionIntervalSec.toString());
				    errList.add("Collection interval must be numeric.");
				    errList.add("Original value has been restored.");
				}

				try {
					newRefreshRateSec = new Double(_refreshRateTB.getText());

				}
				catch(NumberFormatException fmtEx) {
					newRefreshRateSec = refreshRateSec;
				    _refreshRateTB.setText(refreshRateSec.toString());
				    errList.add("Refresh rate must be numeric.");
				    errList.add("Original value has been restored.");
				}

	            // Now that we've got the numeric values as Double objects we
				// can do a valid comparison. If any value is not valid we'll
				// return to the caller without setting anything.
				if (newCollectionIntervalSec <= newRefreshRateSec) {
					errList.add("Collection interval must be greater than refresh interval.");
				}

				// Any error ends Save before the regex or any setting is applied, and the window
				// stays open for correction.
				if (errList.size() > 0)
				{
					String[] errArray = new String[errList.size()];
					errArray = errList.toArray(errArray);
				    WinTextArea errWin = new WinTextArea("Error", 78, 4,errArray);
				    TxtMain.getGuiScreen().showWindow(errWin, GUIScreen.Position.CENTER);
				    return;
				}

				// compile regex search pattern
				String regexPattern = _regexTextBox.getText();
				// A non-empty pattern is checked before any interval or checkbox is written, so a
				// syntax error leaves those settings unchanged and keeps the window open.
				if (regexPattern != null && regexPattern.length() > 0) {

					// check the regex is valid
					try {
						RegexFilterInputTextBox.setRegexPatternFromTextBox(_regexTextBox, regexPattern);
					}
					catch(PatternSyntaxException pse) {
						RegexFilterInputTextBox.showPatternError(_regexTextBox, pse, getOwner());
						return;
					}
				}
				else {
					// Clearing the text box removes the row filter.
					TxtRootWin.getSingletonInstance().setInclRegexFilterRegex(null);
				}

				// Seconds go back to whole milliseconds by truncation, so 2.5 becomes 2500 and
				// 0.0015 becomes 1; the setter runs only when the value differs.
				if (TxtMain.getCollectionIntervalMs() != newCollectionIntervalSec * 1000.0) {
					TxtMain.setCollectionIntervalMs((int)(newCollectionIntervalSec * 1000.0));
				}
				if (TxtMain.getRefreshMs() != newRefreshRateSec * 1000.0) {
					TxtMain.setRefreshMs((int)(newRefreshRateSec * 1000.0));
				}
				// Each checkbox is compared with the current setting, so unchanged options are
				// never written again.
				if (TxtRootWin.getShowDeltas() != _displayModeCB.isSelected()) {
					TxtRootWin.setShowDeltas(_displayModeCB.isSelected());
				}
				// Expensive views are switched on or off in the RtmonEngine
				// when the checkbox state changes.
				if (TxtConn.enableExpensiveViews != _showExpensiveViews.isSelected()) {
					// The flag is changed before the queries are added or removed; if the engine
					// throws, the flag is set back, an error is shown and the window stays open.
					TxtConn.enableExpensiveViews  = _showExpensiveViews.isSelected();
					try {
						if (TxtConn.enableExpensiveViews) {
							TxtRtmonQueries.addExpensiveViewsQueries(_rtEngine,TxtConn.member);
						}
						else {
	                        TxtRtmonQueries.removeExpensiveViewsQueries(_rtEngine);
						}
					} catch (RtmonException e) {
						// An engine failure returns after the intervals and delta mode have
						// already been applied, but before the memory format and internal query
						// flags are.
						e.printStackTrace();
						TxtConn.enableExpensiveViews = !_showExpensiveViews.isSelected();
						WinTextArea errWin = new WinTextArea("Error", 78, 4,
								new String[] {"Expensive views setting could not be changed.", String.valueOf(e.getMessage())});
						TxtMain.getGuiScreen().showWindow(errWin, GUIScreen.Position.CENTER);
						return;
					}
				}
				// Reached only after the expensive views step has succeeded or needed no change.
				if (TxtRootWin.getMemoryFormatKMG() != _memoryFormatCB.isSelected()) {
					TxtRootWin.setMemoryFormatKMG(_memoryFormatCB.isSelected());
				}
				if (TxtRootWin.getShowInternalQueries() != _internalQueriesCB.isSelected()) {
					TxtRootWin.setShowInternalQueries(_internalQueriesCB.isSelected());
				}

				// Ensure we close this window.
				EditOptions.this.close();

				// Force the next refresh so the user sees the results of the change.
				TxtRootWin.wakeUpCurrentRefreshThread();
			}
		};

		// The button's preferred width is measured so the space left under the body can be shared
		// out as padding.
		PlainButton saveButton = new PlainButton("Save", saveAction);
		final int saveButtonWidth = saveButton.getPreferredSize().getColumns();

		Action cancelAction = new Action() {
			public void doAction() {
				EditOptions.this.close();
			}
		};
		PlainButton cancelButton = new PlainButton("Cancel", cancelAction);
		final int cancelButtonWidth = cancelButton.getPreferredSize().getColumns();

		Panel buttonPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
		// Worked example: body 60 columns, Save 6 and Cancel 8 give (60 - 14) / 3 = 15 columns
		// before each button; if the buttons fill the body, no padding is added.
		final int bodyWidth = body.getPreferredSize().getColumns();
		int buttonPadding = 0;
		if  (saveButtonWidth + cancelButtonWidth < bodyWidth) {
			buttonPadding = (bodyWidth - (saveButtonWidth + cancelButtonWidth)) / 3;
		}
		if (buttonPadding > 0) {
			buttonPanel.addComponent(new EmptySpace(buttonPadding, 1));
		}
		buttonPanel.addComponent(saveButton);
		if (buttonPadding > 0) {
			buttonPanel.addComponent(new EmptySpace(buttonPadding, 1));
		}
		buttonPanel.addComponent(cancelButton);
		addComponent(buttonPanel);
		// Initial focus is placed on Save rather than on the first text box.
		setFocus(saveButton);

		// Upper and lower case letters are both registered, so S or s saves and C or c cancels.
		buttonPanel.addShortcut('S', false, false, saveAction);
		buttonPanel.addShortcut('s', false, false, saveAction);
		buttonPanel.addShortcut('C', false, false, cancelAction);
		buttonPanel.addShortcut('c', false, false, cancelAction);
		buttonPanel.addShortcut(Key.Kind.Escape, cancelAction);
		// Escape is registered on the body panel as well as the button panel, so either one maps
		// it to cancel.
		body.addShortcut(Key.Kind.Escape, cancelAction);
	}

}
