/*
 * A Bottleneck submenu window that offers three views (units of work, connections and activities)
 * and an entry that closes it. For each view the constructor builds a refresh thread on the shared
 * monitoring engine and a grid fed by that thread. Choosing an entry hands that same grid and
 * thread pair to TxtRootWin.switchView, then closes this submenu and its parent menu. Grids and
 * threads are created once per menu instance, so choosing an entry again reuses the same objects
 * rather than building new ones.
 */
package com.ibm.datatools.dsweb.otstext.menu;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.layout.LinearLayout;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridGeneric;
import com.ibm.datatools.dsweb.otstext.grid.GridTopActivities;
import com.ibm.datatools.dsweb.otstext.grid.GridTopConnection;
import com.ibm.datatools.dsweb.otstext.grid.GridTopUOW;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

public class MenuBottleneck extends Window {

    /**
     * Parent menu that each view action closes right after this submenu, so picking a view
     * dismisses both menu layers together.
     */
    private MenuView _parentMenu;
    /**
     * Engine handed to all three refresh threads, so every view reads from the same engine
     * instance.
     */
    private RtmonEngine _rtEngine;

    /**
     * Borderless vertical panel that holds every entry in the order added; the keyboard shortcuts
     * are registered on it too.
     */
    private Panel _menu;

    private PlainButton _closeMenuBtn;
    private Action _closeAction;

    private PlainButton _unitOfWorkBtn;
    /**
     * Public and static, so each new MenuBottleneck overwrites it with an action bound to its own
     * grid and thread; any caller outside this class gets the action of the most recently built
     * instance.
     */
    public static Action unitOfWorkAction;
    private GridGeneric _uowGrid;
    private RefreshThread _uowRefresh;

    private PlainButton _connectionBtn;
    private Action _connectionAction;
    private GridGeneric _connGrid;
    private RefreshThread _connRefresh;

    private PlainButton _activitiesBtn;
    private Action _activitiesAction;
    private GridGeneric _activitiesGrid;
    private RefreshThread _activitiesRefresh;
    
    public MenuBottleneck (MenuView parentMenu, RtmonEngine rtEngine) {
        super("");
        _parentMenu = parentMenu;
        _rtEngine = rtEngine;

        _menu = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);

        //-------------------------------------------------------------------------------------------------------------------
        //                                             Close menu / Cancel operation
        //-------------------------------------------------------------------------------------------------------------------
        
        _closeAction = new Action() {
            public void doAction() {
                // Focus moves onto the close entry first, so running this from a shortcut key
                // leaves the same entry highlighted as a click would.
                setFocus(_closeMenuBtn);
                close();
            }
        };
        
        _closeMenuBtn = new PlainButton("(View)        [<esc>,V]", _closeAction);
        _menu.addComponent(_closeMenuBtn, LinearLayout.GROWS_VERTICALLY);
        // Plain V with both modifier flags false; Escape below runs the same action, matching the
        // label text.
        _menu.addShortcut('V', false, false, _closeAction);
        _menu.addShortcut(Key.Kind.Escape, _closeAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                   View active unit of work
        //-------------------------------------------------------------------------------------------------------------------
        
        _uowRefresh = new RefreshThread(_rtEngine, "topConsumerUOW", null, null, new String[]{"odAllUow", "odTopConsumerGauge"},
                new String[]{"synthTopUow"});
        // The grid receives the unit-of-work column definitions, the length of that array, the
        // refresh thread that feeds it and the "ITEM_NUM" string; the same thread is later passed
        // with it to switchView.
        _uowGrid = new GridTopUOW(TxtRtmonQueries.synthTopUowGCD, TxtRtmonQueries.synthTopUowGCD.length, _uowRefresh, "ITEM_NUM");
        
        unitOfWorkAction = new Action() {
            public void doAction() {
                setFocus(_unitOfWorkBtn);
                // The root view is switched first, then this submenu and then the parent close;
                // MenuBottleneck.this is needed because a bare this inside the anonymous class
                // would be the Action.
                TxtRootWin.switchView(_uowGrid, _uowRefresh);
                MenuBottleneck.this.close();
                _parentMenu.close();
            }
        };
        
        _unitOfWorkBtn = new PlainButton("Units of work [B]", unitOfWorkAction);
        _menu.addComponent(_unitOfWorkBtn);
        // Uppercase B with no modifier flags, unlike the lowercase keys used for the other two
        // views.
        _menu.addShortcut('B', false, false, unitOfWorkAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                     View active conns
        //-------------------------------------------------------------------------------------------------------------------
        _connRefresh = new RefreshThread(_rtEngine, "topConsumerConnection", null, null,
                new String[]{"odAllConnection", "odTopConsumerGauge"}, new String[]{"synthTopConnection"});
        // Same pattern as the unit-of-work view: the connection column definitions and their
        // count, fed by _connRefresh.
        _connGrid = new GridTopConnection(TxtRtmonQueries.synthTopConnectionGCD, TxtRtmonQueries.synthTopConnectionGCD.length, _connRefresh, "ITEM_NUM");
        
        _connectionAction = new Action() {
            public void doAction() {
                // Unlike the unit-of-work action, focus is not moved before switching, so the
                // highlight stays wherever it was.
                TxtRootWin.switchView(_connGrid, _connRefresh);
                MenuBottleneck.this.close();
                _parentMenu.close();
            }
        };
        
        _connectionBtn = new PlainButton("Connections   [c]", _connectionAction);
        _menu.addComponent(_connectionBtn);
        _menu.addShortcut('c', false, false, _connectionAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                                       View active activities
        //-------------------------------------------------------------------------------------------------------------------
        _activitiesRefresh = new RefreshThread(_rtEngine, "topConsumerActivities", null, null,
                new String[]{"odAllActivities", "odTopConsumerGauge"}, new String[]{"synthTopActivities"});
        // Activities grid built like the other two, from its own column definitions and
        // _activitiesRefresh.
        _activitiesGrid = new GridTopActivities(TxtRtmonQueries.synthTopActivitiesGCD, TxtRtmonQueries.synthTopActivitiesGCD.length, _activitiesRefresh, "ITEM_NUM");
        
        _activitiesAction = new Action() {
            public void doAction() {
                // Same order as the other views: switch the root view, then close this submenu and
                // the parent menu.
                TxtRootWin.switchView(_activitiesGrid, _activitiesRefresh);
                MenuBottleneck.this.close();
                _parentMenu.close();
            }
        };
        
        _activitiesBtn = new PlainButton("Activities    [a]", _activitiesAction);
        _menu.addComponent(_activitiesBtn);
        // Lowercase a with no modifier flags; a shortcut only fires while this window holds the
        // key input.
        _menu.addShortcut('a', false, false, _activitiesAction);
        
        //-------------------------------------------------------------------------------------------------------------------
        //                        Add menu to window
        //-------------------------------------------------------------------------------------------------------------------
        addComponent(_menu);
    }
}
