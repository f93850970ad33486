/*
 * Builds the throughput submenu window: a vertical panel of buttons, each with a keyboard
 * shortcut, that either closes the menu or opens one monitoring view. For each view the
 * constructor pairs a RefreshThread, built from the shared RtmonEngine with a name and query-name
 * arrays, with a grid that is given that same RefreshThread, a column-descriptor array from
 * TxtRtmonQueries and a sort column. Choosing a view hands the grid and its RefreshThread to
 * TxtRootWin.switchView, then closes this window and the parent MenuView so the view is left on
 * screen. Everything is built once in the constructor, and the actions read the fields when they
 * run, not when they are created.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.layout.LayoutParameter;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridMembers;
import com.ibm.datatools.dsweb.otstext.grid.GridSystemTimeSpent;
import com.ibm.datatools.dsweb.otstext.grid.GridThroughput;
import com.ibm.datatools.dsweb.otstext.grid.GridWorkloadAssignment;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuThroughput extends Window {

	/**
	 * Menu that opened this one; each view action closes it after this window so that no menu
	 * stays over the new view.
	 */
	private MenuView _parentMenu;
	private RtmonEngine _rtEngine;
	private Panel _menu;

	private PlainButton _closeMenuBtn;
	private Action _closeAction;
	
	private PlainButton _workloadMenuBtn;
	private GridGeneric _workloadGrid;
	private RefreshThread _workloadRefresh;
	private Action _workloadAction;
	
	private PlainButton _workloadAssignmentMenuBtn;
	private GridGeneric _workloadAssignmentGrid;
	private RefreshThread _workloadAssignmentRefresh;
	private Action _workloadAssignmentAction;
	
	private PlainButton _serviceClassBtn;
	private GridGeneric _serviceClassGrid;
	private RefreshThread _serviceClassRefresh;
	private Action _serviceClassAction;
  
  private PlainButton _memberBtn;
  private GridGeneric _membersGrid;
  private RefreshThread _membersRefresh;
  /**
   * Public and static, unlike most actions here, so it can be run without a reference to this
   * window; every new MenuThroughput replaces it with an action bound to that instance's grid and
   * refresh thread.
   */
  public static Action memberAction;
  
  private PlainButton _skewBtn;
  /**
   * Same static arrangement as memberAction, replaced on each construction.
   */
  public static Action skewAction;
  private RefreshThread _skewMonitorRefresh;
  private GridGeneric _skewMonitorGrid;
	
  // time spent
	private PlainButton _timeSpentSystemBtn;
	private Action _timeSpentSystemAction;
	private GridGeneric _timeSpentSystemGrid;
	private RefreshThread _timeSpentSystemRefresh;
  
  @SuppressWarnings("static-access")
  public MenuThroughput(MenuView parentMenu, RtmonEngine rtEngine) { 
    super("");
    _parentMenu = parentMenu;
    _rtEngine = rtEngine;
    
    _menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
    
    // Closes only this window and leaves the parent MenuView showing. Focus moves back to the
    // close entry first, so the window's focus is on its top entry when this same instance is
    // shown again.
    _closeAction = new Action() {
			@Override
			public void doAction() {
				setFocus(_closeMenuBtn);
		    close();
			}
    };
    _closeMenuBtn = new PlainButton("(View)                [<esc>,V]", _closeAction);
    _menu.addComponent(_closeMenuBtn, new LayoutParameter[]{});
    // Both V and Escape run the close action, matching the two keys in the button label.
    _menu.addShortcut('V', false, false, _closeAction);
    _menu.addShortcut(Key.Kind.Escape, _closeAction);
		
		// The second argument is the thread's name and the first array is null here; the last two
		// arrays have one entry each, pairing throughputWorkload with odThroughputWorkload. The
		// grid below gets this same thread, and switchView later receives both together.
		_workloadRefresh = new RefreshThread(_rtEngine, "throughputWorkload", null,
				new String[] {"throughputWorkload"}, new String[]{"odThroughputWorkload"});
		String sortColumnName = "TOTAL_CPU_TIME";
		// The descriptor array is passed together with its length, and rows are sorted on
		// TOTAL_CPU_TIME.
		_workloadGrid = new GridThroughput("Throughput - Workloads",
				TxtRtmonQueries.throughputWorkloadGCD, TxtRtmonQueries.throughputWorkloadGCD.length, _workloadRefresh, sortColumnName);
    // false is passed here and for the workload-assignment and service-class grids; the members,
    // skew and time-spent grids keep their default.
    _workloadGrid.setDefaultSortOrder(false);
		
		// Switch first, then close this submenu, then the parent MenuView, so the selected view is
		// left showing with no menu over it.
		_workloadAction = new Action() {
			@Override
			public void doAction() {
				TxtRootWin.switchView(_workloadGrid, _workloadRefresh);
				close();
				_parentMenu.close();
			}
		};
		_workloadMenuBtn = new PlainButton("Workloads             [w]", _workloadAction);
		_menu.addComponent(_workloadMenuBtn, new LayoutParameter[]{});
		_menu.addShortcut('w', false, false, _workloadAction);
		
		_workloadAssignmentRefresh = new RefreshThread(_rtEngine, "throughputWorkloadAssignment", null,
				new String[] {"workloadAssignment"}, new String[]{"odWorkloadAssignment"});
		// sortColumnName is reused for each grid; each grid receives its value at construction, so
		// reassigning it afterwards does not change grids already built.
		sortColumnName = "APPLICATION_HANDLE";
		_workloadAssignmentGrid = new GridWorkloadAssignment("Throughput - Workload Assignment",
				TxtRtmonQueries.workloadAssignmentGCD, TxtRtmonQueries.workloadAssignmentGCD.length, 
				_workloadAssignmentRefresh, sortColumnName);
    _workloadAssignmentGrid.setDefaultSortOrder(false);
		
		_workloadAssignmentAction = new Action() {
			@Override
			public void doAction() {
				TxtRootWin.switchView(_workloadAssignmentGrid, _workloadAssignmentRefresh);
				close();
				_parentMenu.close();
			}
		};
		_workloadAssignmentMenuBtn = new PlainButton("Workload Assignment   [a]", _workloadAssignmentAction);
		_menu.addComponent(_workloadAssignmentMenuBtn, new LayoutParameter[]{});
		_menu.addShortcut('a', false, false, _workloadAssignmentAction);
		
		_serviceClassRefresh = new RefreshThread(_rtEngine, "throughputServiceClass", null,
				new String[] {"throughputServiceClass"}, new String[]{"odThroughputServiceClass"});
		sortColumnName = "TOTAL_CPU_TIME";
		_serviceClassGrid = new GridThroughput("Throughput - Service classes",
				TxtRtmonQueries.throughputServiceClassGCD, TxtRtmonQueries.throughputServiceClassGCD.length, _serviceClassRefresh, sortColumnName);
    _serviceClassGrid.setDefaultSortOrder(false);
		
		_serviceClassAction = new Action() {
			@Override
			public void doAction() {
				TxtRootWin.switchView(_serviceClassGrid, _serviceClassRefresh);
				close();
				_parentMenu.close();
			}
		};
		_serviceClassBtn = new PlainButton("Service classes       [s]", _serviceClassAction);
		_menu.addComponent(_serviceClassBtn, new LayoutParameter[]{});
		_menu.addShortcut('s', false, false, _serviceClassAction);
    
    
		// Members
    _membersRefresh = new RefreshThread(_rtEngine, "throughputMembers",
        new String[] { "odThroughputMembersSideSummary" },
        new String[] { "throughputMembers", "throughputMembersSummary" },
        new String[] { "odThroughputMembers", "odThroughputMembersSummary" });
    sortColumnName = "MEMBER";
    // The members refresh thread is the only one in this window with a non-null first array, and
    // it passes two entries per array, pairing throughputMembers with odThroughputMembers and
    // throughputMembersSummary with odThroughputMembersSummary by position.
    _membersGrid = new GridMembers(TxtRtmonQueries.throughputMembersGCD,
        TxtRtmonQueries.throughputMembersGCD.length, _membersRefresh, sortColumnName);

    memberAction = new Action() {
      @Override
      public void doAction() {
        TxtRootWin.switchView(_membersGrid, _membersRefresh);
        close();
        _parentMenu.close();
      }
    };
    _memberBtn = new PlainButton("Members               [p]", memberAction);
    _menu.addComponent(_memberBtn, new LayoutParameter[] {});
    _menu.addShortcut('p', false, false, memberAction);
    
    
    // Skew monitor
    skewAction = new Action() {
      @Override
      public void doAction() {
        // When Utility.checkDPF() returns false, focus stays on the skew button, an Info popup is
        // shown, and the method returns without switching the view or closing either menu.
        // _skewMonitorGrid and _skewMonitorRefresh are assigned only after this action is created,
        // which works because they are read only when the action runs.
        if (!(Utility.checkDPF())) {
          setFocus(_skewBtn);
          String title = "Info";
          String message = "Available only for DPF";
          PopMessage.showMessage(title, message);
          return;
        }
        TxtRootWin.switchView(_skewMonitorGrid, _skewMonitorRefresh);
        close();
        _parentMenu.close();
      }
    };
    _skewBtn = new PlainButton("Skew monitor          [J]", skewAction);
    _menu.addComponent(_skewBtn, new LayoutParameter[] {});
    _menu.addShortcut('J', false, false, skewAction);

    _skewMonitorRefresh = new RefreshThread(_rtEngine, "throughputSkewMonitor", null,
        new String[] { "skewMonitor" }, new String[] { "odSkewMonitor" });
    sortColumnName = "MEMBER";
    // Plain GridGeneric with MEMBER as the sort column, built after the action and button that
    // refer to it.
    _skewMonitorGrid = new GridGeneric("Throughput - Skew monitor",
        TxtRtmonQueries.skewMonitorGCD, TxtRtmonQueries.skewMonitorGCD.length,
        _skewMonitorRefresh, sortColumnName);
    // Skew monitor finish
    
    
    // time spent
		sortColumnName = null;
		_timeSpentSystemRefresh = new RefreshThread(_rtEngine, "throughputTimeSpentSystem", null,
				new String[] {"deltatsSystem"}, new String[] {"odtsSystem"});
		// Gets the null sort column set just above instead of a column name.
		_timeSpentSystemGrid = new GridSystemTimeSpent(TxtRtmonQueries.tsSystemGCD,
				TxtRtmonQueries.tsSystemGCD.length, _timeSpentSystemRefresh, sortColumnName);
		
		_timeSpentSystemAction = new Action() {
			@Override
			public void doAction() {
				// Unlike the other view actions, this one first moves focus to its own button, so
				// focus is on that entry the next time this window is shown.
				setFocus(_timeSpentSystemBtn);
				TxtRootWin.switchView(_timeSpentSystemGrid, _timeSpentSystemRefresh);
				close();
				_parentMenu.close();
			}
		};
		_timeSpentSystemBtn = new PlainButton("Time spent (System)   [x]", _timeSpentSystemAction);
		_menu.addComponent(_timeSpentSystemBtn, new LayoutParameter[]{});
		_menu.addShortcut('x', false, false, _timeSpentSystemAction);
    // time spent finish
		
	  
    addComponent(_menu, new LayoutParameter[]{});
  }
}
