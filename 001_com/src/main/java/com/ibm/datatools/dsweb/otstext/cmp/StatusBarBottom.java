/*
 * Builds and updates the one-line status bar at the bottom of the text UI as a single shared panel
 * with a horizontal layout. getInst must run first: it stores the GUIScreen, creates the labels
 * and calls refresh, which reads those static labels. Each refresh reads the root window's current
 * grid, refresh thread, row filter and CSV helper, then sets the label texts. It sizes two spacers
 * so the legend sits centred in the free width. Last, it rebuilds the panel's children on the GUI
 * event thread.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Theme;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.layout.HorisontalLayout;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.grid.GridApplHandleDetail;
import com.ibm.datatools.dsweb.otstext.grid.GridApplHandleDetailAgent;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.gui.CSVFileHelper;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;

import java.util.regex.Pattern;

public class StatusBarBottom extends Panel
{

	private static StatusBarBottom _instance;
	private static GUIScreen _gui;

	/**
	 * True when there is no refresh thread or it is inactive. refresh writes it before queuing the
	 * event-thread action, which reads it later.
	 */
	private static boolean _isFrozen = false;
	private static Label _frozenIndicator;
	private static EmptySpace _spacerLeft;
	private static Label _viewSpecific;
	private static EmptySpace _spacerRight;
	private static Label _columnsShown;
	private static EmptySpace _spacerSingle;
	private static Label _traceExportStatus;
	private static Label _userFilterFlag;


	public static void refresh()
	{
		int rowPages;
		String rowStr;
		int terminalWidth;
		int emptyWidth;

		// Usable width is the terminal columns less 4. Each visible label's width is then
		// subtracted to leave the space shared by the two spacers.
		terminalWidth = TxtMain.getTerminalSize().getColumns() -4;
		emptyWidth = terminalWidth;

		_isFrozen = TxtRootWin.getCurrentRefreshThread() == null || !(TxtRootWin.getCurrentRefreshThread().isActive());

		if(_isFrozen && !(TxtRootWin._currentGridComponent instanceof GridApplHandleDetail) && !(TxtRootWin._currentGridComponent instanceof GridApplHandleDetailAgent))
			emptyWidth -= _frozenIndicator.getPreferredSize().getColumns();


		// component specific legend

		BaseCmp curComp = TxtRootWin._currentGridComponent;

		// With no current component, or no legend, the label shows the connection host instead.
		if(curComp != null && curComp.viewSpecificHotKeyLegend() != null)
			_viewSpecific.setText(curComp.viewSpecificHotKeyLegend());
		else
			_viewSpecific.setText(TxtConn.host);


		// Paging text appears only when there is more than one page. For example, page 2 of 3 with
		// 5 of 12 columns visible gives "Page 2 of 3, 5/12 cols shown."
		if (curComp != null && curComp instanceof GridGeneric && !(curComp instanceof GridApplHandleDetail) && !(curComp instanceof GridApplHandleDetailAgent))
		{
			rowStr = "";
			rowPages = ((GridGeneric) curComp).getNumberOfRowsPages();
			if(rowPages>1)
				rowStr = "Page " + ((GridGeneric) curComp).getCurrentRowsPage() + " of " + rowPages + ", ";

			_columnsShown.setText(rowStr + ((GridGeneric) curComp).getNumberOfVisibleColumns() + "/" + ((GridGeneric) curComp).getNumberOfColumns() + " cols shown.");
		}
		else
			_columnsShown.setText("");

		_userFilterFlag.setText(_instance.getUserFilterFlag());
		_traceExportStatus.setText(_instance.getTraceExportStatusString());


		emptyWidth -= _viewSpecific.getPreferredSize().getColumns();
		emptyWidth -= _columnsShown.getPreferredSize().getColumns();
		emptyWidth -= _userFilterFlag.getPreferredSize().getColumns();
		emptyWidth -= _traceExportStatus.getPreferredSize().getColumns();
		emptyWidth -= _spacerSingle.getPreferredSize().getColumns();

		// The left spacer gets the floor of half and the right the ceiling. For example, 7 free
		// columns split as 3 and 4. At 1 or less, each spacer is still 1 wide, so the bar can be
		// wider than the terminal.
		if(emptyWidth > 1)
		{
			_spacerLeft = new EmptySpace(emptyWidth/2, 1);
			_spacerRight = new EmptySpace((emptyWidth+1)/2, 1);
		}
		else
		{
			_spacerLeft = new EmptySpace(1, 1);
			_spacerRight = new EmptySpace(1, 1);
		}


		// Everything below here is GUI related stuff - should run inside UI thread !
		_gui.runInEventThread(new Action()
		{
			@Override
			public void doAction()
			{
				// Clearing first stops repeated refreshes from appending duplicates. The spacers
				// are new objects on every call.
				_instance.removeAllComponents();

				if (_isFrozen && !(TxtRootWin._currentGridComponent instanceof GridApplHandleDetail) && !(TxtRootWin._currentGridComponent instanceof GridApplHandleDetailAgent) )
					_instance.addComponent(_frozenIndicator);

				_instance.addComponent(_spacerLeft);
				_instance.addComponent(_viewSpecific);
				_instance.addComponent(_spacerRight);
				_instance.addComponent(_columnsShown);
				_instance.addComponent(_spacerSingle);
				_instance.addComponent(_userFilterFlag);
				_instance.addComponent(_traceExportStatus);
			}
		});
	}

	private StatusBarBottom()
	{
		// Zero padding keeps the labels flush, so the summed preferred widths match what refresh
		// computed.
		super(new Border.Invisible(), Panel.Orientation.HORISONTAL);
		HorisontalLayout hLayout = new HorisontalLayout();
		hLayout.setPadding(0);
		setLayoutManager(hLayout);

		_userFilterFlag = new Label(getUserFilterFlag(), Terminal.Color.YELLOW);
		_userFilterFlag.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

		_traceExportStatus = new Label(getTraceExportStatusString(), Terminal.Color.YELLOW);
		_traceExportStatus.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

		_frozenIndicator = new Label("Frozen, press f to resume...", Terminal.Color.WHITE);
		_frozenIndicator.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

		_viewSpecific = new Label(TxtConn.host, Terminal.Color.WHITE);
		_viewSpecific.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

		_columnsShown = new Label("", Terminal.Color.WHITE);
		_columnsShown.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

		_spacerSingle = new EmptySpace(1, 1);
	}

	private String getTraceExportStatusString()
	{
		CSVFileHelper csvFileHelper = null;
		// Both flags stay "N" when the root window has no CSV helper.
		String exportStatus = "N";
		String traceStatus = "N";

		if ((csvFileHelper = TxtRootWin.getSingletonInstance().getCSVFileHelper()) != null)
		{
			exportStatus = ((csvFileHelper.getExportFileName() != null) ? "Y" : "N");
			traceStatus  = ((csvFileHelper.getTraceFileName()  != null) ? "Y" : "N");
		}
		// For example, " Export:Y Trace:N". The leading space keeps it apart from the regex flag
		// shown before it.
		return " Export:" + exportStatus + " Trace:" + traceStatus;
	}

	private String getUserFilterFlag()
	{
		Pattern regexPat = TxtRootWin.getSingletonInstance().getInclRowFilterRegex();

		// "Y" whenever an include-row filter regex is set on the root window.
		String regexStr = regexPat != null ? "Y" : "N";

		return "Regex:" + regexStr;
	}


	public static StatusBarBottom getInst(GUIScreen gui)
	{
		// The GUIScreen is stored only on the first call; later arguments are ignored. _instance
		// is assigned before refresh because refresh reads it.
		if (_instance == null)
		{
			_gui = gui;
			_instance = new StatusBarBottom();
			StatusBarBottom.refresh();
		}
		return _instance;
	}
}
