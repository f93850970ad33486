/*
 * Draws a one-line status bar across the top of the text UI and keeps it current from a background
 * thread. getInst builds the single instance once: it stores the screen and engine, fetches
 * environment values, creates the labels, subscribes to engine notifications on the "dsmtopDbconn"
 * connection and starts a thread that runs run. That thread calls render about every 199 ms while
 * _active is true. Each render fetches fresh values, updates label texts, resizes the two spacers
 * and then rebuilds the panel's children on the GUI event thread. handleMonNotify and
 * getCollectionTimes share the pair of collection timestamps under the class lock. All fields are
 * static, so render and the accessors depend on what getInst has set up.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Theme;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.SpinningActivityIndicator;
import com.googlecode.lanterna.gui.layout.HorisontalLayout;
import com.googlecode.lanterna.gui.layout.LayoutParameter;
import com.googlecode.lanterna.terminal.Terminal;
import com.ibm.datatools.dsweb.otstext.custom.StylishSpace;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.rtmon.engine.IRtmonNotify;
import com.ibm.datatools.rtmon.engine.QueryResult;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;

/**
 * Implements Runnable so the single instance drives its own refresh loop, and IRtmonNotify so the
 * engine can report each data collection to it.
 */
public class StatusBarTop extends Panel implements Runnable, IRtmonNotify {

    /**
     * The one instance, created by getInst; its children are cleared and re-added on every render.
     */
    private static StatusBarTop _instance = null;
    private static GUIScreen _gui;
    private static RtmonEngine _rtEngine;
    /**
     * Shown in the centre of the bar; setViewName changes it and the next render displays it.
     */
    private static String _viewName = "DB Overview";
    /**
     * Both spacers are replaced by new objects on each mkSpacers call, sized from the current
     * label texts.
     */
    private static StylishSpace _spacerLeft;
    private static StylishSpace _spacerRight;
    /**
     * Latest map returned by the engine, keyed by query name.
     */
    private static HashMap<String, QueryResult> _monData = null;
    /**
     * Width counted for the spinning indicator in mkSpacers, because that width is not taken from
     * a label text.
     */
    private static int spinningIndicatorLength = 1;
    private static String _osName = "";
    /**
     * Starts as the connected user id and is overwritten by column 0 of the first fetch that
     * returns data.
     */
    private static String _instanceName = TxtConn.userId;
    private static int _numDBPartitions = 1;
    /**
     * Set after the first fetch that returns data, even when the offset is null, so the time zone
     * is derived at most once.
     */
    private static boolean _currentDBTimeZoneSet = false;
    private static String _hadrRole = "";
    /**
     * False until the first fetch succeeds; while false, the on-demand query is used instead of
     * the monitored one.
     */
    private static boolean _firstFetch = false;
    /**
     * Null means times are shown in the JVM default zone.
     */
    private static SimpleTimeZone _currentDBTimeZone = null;
    private static Label _viewLabel;
    private static Label _leftBracketLabel;
    private static SpinningActivityIndicator _leftSpiningIndicator;
    private static Label _rightBracketLabel;
    private static Label _leftTimeLabel;
    private static Label _leftDeltaLabel;
    private static Label _leftDeltaValueLabel;
    private static Label _leftDeltaUnitsLabel;
    private static Label _leftCounterMode;
    private static Label _leftRefreshLabel;
    private static Label _leftRefreshValueLabel;
    private static Label _leftRefreshValueUnitLabel;
    private static Label _leftDB2TimeLeftParamLabel;
    private static Label _leftDB2TimeValueLabel;
    private static Label _leftDB2TimeRightParamLabel;
    private static Label _leftRefreshBackoffIndicator;
    private static Label _rightOsLabel;
    private static Label _rightHadrLabel;
    private static Label _rightMemberLabel;
    private static Label _rightInstanceLabel;
    private static Label _rightDatabaseLabel;
    private static String _threadName;
    /**
     * Read by the run loop; setActive and toggleRefresh pause or resume rendering without stopping
     * the thread.
     */
    private static boolean _active = true;
    
    public static void setViewName(String viewName) {
        _viewName = viewName;
    }
    
    public static void setActive(boolean active) {
        _active = active;
    }
    
    public static int getNumDBPartitions() {
        return _numDBPartitions;
    }
    
    public static void toggleRefresh() {
        _active = !_active;
    }
    
    public static String getHadrRole() {
        return _hadrRole;
    }

    /**
     * The left spacer is half the room the view name does not use, minus the left items; the right
     * spacer takes what remains. With 120 columns, availableWidth is 112; an 11-character view
     * name and 40 columns of left items give (112 - 11) / 2 - 40 = 10, and 30 columns of right
     * items give 112 - (40 + 10 + 11 + 30) = 21. The items counted must match the ones render
     * adds, so the delta or counter labels and the backoff indicator are counted on the same
     * conditions.
     */
    private static void mkSpacers(boolean refreshBackoff) {
        // calculate the spacer widths so the view name is centered and the right items are right justified
        int availableWidth = TxtMain.getTerminalSize().getColumns() - 8;

        int viewNameWidth = _viewLabel.getText().length();
        int leftItemsWidth = spinningIndicatorLength + _leftBracketLabel.getText().length() + _rightBracketLabel.getText().length() 
                + _leftTimeLabel.getText().length() + _leftRefreshLabel.getText().length() + _leftRefreshValueLabel.getText().length() + _leftRefreshValueUnitLabel.getText().length() 
                + _leftDB2TimeLeftParamLabel.getText().length() + _leftDB2TimeValueLabel.getText().length() + _leftDB2TimeRightParamLabel.getText().length();
        if (TxtRootWin.getShowDeltas()) {
            leftItemsWidth += _leftDeltaLabel.getText().length() + _leftDeltaValueLabel.getText().length() + _leftDeltaUnitsLabel .getText().length();
        }
        else {
            leftItemsWidth += _leftCounterMode.getText().length();
        }
        if (refreshBackoff) {
            leftItemsWidth += _leftRefreshBackoffIndicator.getText().length();
        }

        int leftSpacerWidth = (availableWidth - viewNameWidth) / 2 - leftItemsWidth;
        // A negative width becomes 1, so the spacer always takes at least one column even when the
        // items do not fit.
        leftSpacerWidth = leftSpacerWidth < 0 ? 1 : leftSpacerWidth;  
                
        int rightItemsWidth = _rightOsLabel.getText().length() + _rightHadrLabel.getText().length() + _rightMemberLabel.getText().length() + _rightInstanceLabel.getText().length() + _rightDatabaseLabel.getText().length();
        // Computed after the left spacer is clamped, so a clamped left spacer reduces the room
        // left for the right spacer.
        int rightSpacerWidth = availableWidth - (leftItemsWidth + leftSpacerWidth + viewNameWidth + rightItemsWidth);
        rightSpacerWidth = rightSpacerWidth < 0 ? 1 : rightSpacerWidth;

        _spacerLeft = new StylishSpace(Theme.Category.PROGRESS_BAR_COMPLETED, leftSpacerWidth, 1);
        _spacerRight = new StylishSpace(Theme.Category.PROGRESS_BAR_COMPLETED, rightSpacerWidth, 1);
    }

    /**
     * Formats the current time as hours, minutes and seconds in the database time zone once
     * fetchEnvValues has derived it, and in the JVM default zone before then.
     */
    private static String getCurrentTime() {
        String TIME_FORMAT = "HH:mm:ss";

        GregorianCalendar calendar;
        if (_currentDBTimeZone != null) {
            calendar = new GregorianCalendar(_currentDBTimeZone);
        } else {
            calendar = new GregorianCalendar();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT);
        // The formatter needs the zone as well, because SimpleDateFormat prints in its own zone
        // and not in the calendar's.
        if (_currentDBTimeZone != null) {
            simpleDateFormat.setTimeZone(_currentDBTimeZone);
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * The first call uses the on-demand query "odStatusBarTop"; later calls read the monitored
     * "statusBarTop" result. Any engine, SQL or interrupt error shuts the program down and leaves
     * the previous values in place. Synchronized, so it does not read while the member pick
     * registers the queries again.
     */
    public static synchronized void fetchEnvValues() {
        QueryResult   queryResult;  
          
        try {
            if (!_firstFetch) {
                _monData = _rtEngine.getDemandDataSingleDb("dsmtopDbconn", new String[] {"odStatusBarTop"});
                queryResult = _monData.get("odStatusBarTop");
                // Set only after the on-demand call returns, so a failed first call does not
                // switch to the monitored query.
                _firstFetch = true;
            } else {
                _monData = _rtEngine.getMonDataSingleDb("dsmtopDbconn", new String[] {"statusBarTop"});
                queryResult = _monData.get("statusBarTop");
            }
        } catch (RtmonException rtmExc) {
            TxtMain.logOrPrintMsg("##### StatusBarTop.refresh: " + _threadName + " caught RtmonException:");
            TxtMain.logOrPrintStack(rtmExc);
            TxtRootWin.shutdownFatal(rtmExc.getMessage());
            return;
        } catch (SQLException sqlExc) {
            TxtMain.logOrPrintMsg("##### StatusBarTop.refresh: " + _threadName + " caught SQLException:");
            TxtMain.logOrPrintStack(sqlExc);
            TxtRootWin.shutdownFatal(sqlExc.getMessage());
            return;
        } catch (InterruptedException intExc) {
            TxtMain.logOrPrintMsg("##### StatusBarTop.refresh: " + _threadName + " caught InterruptedException:");
            TxtMain.logOrPrintStack(intExc);
            TxtRootWin.shutdownFatal(intExc.getMessage());
            return;
        }

        // A missing result or null data leaves every value from the previous fetch unchanged. Row
        // 0 is read by fixed column positions: 0 is the instance name, 1 the OS name, 2 the
        // partition count, 4 the time zone offset and 5 the HADR role.
        if (queryResult != null) {
            Object[][] value = queryResult.getData();
            if (value != null) {
                _instanceName = (String) value[0][0];
                _osName = (String) value[0][1];
                _numDBPartitions = (Integer) value[0][2];
                _hadrRole = (String) value[0][5];
                
                if (_osName.equals("WIN32_NT")) {
                    _osName = "WIN_NT";
                }

                if (!_currentDBTimeZoneSet) {
                    // offset is encoded as HHMMSS
                    BigDecimal dbTimeZoneOffset = (BigDecimal) value[0][4];
                    if (dbTimeZoneOffset != null) {
                        // Integer division splits the digits and keeps the sign: 53000 gives 5
                        // hours, 30 minutes and 0 seconds, which is 19800000 ms; -53000 gives -5,
                        // -30 and 0, which is -19800000 ms.
                        int tzOffsetInt = dbTimeZoneOffset.intValue();
                        int hours = tzOffsetInt / 10000;
                        int minutes = tzOffsetInt / 100 % 100;
                        int secs = tzOffsetInt % 100;
                        int millis = ((hours * 60 + minutes) * 60 + secs) * 1000;
                        // The zone id is empty and only the raw offset matters; the same zone is
                        // also shared through TxtConn.dbTimeZone.
                        _currentDBTimeZone = new SimpleTimeZone(millis, "");
                        TxtConn.dbTimeZone = _currentDBTimeZone;
                    }
                    _currentDBTimeZoneSet = true;
                }
            }
        }
    }
    
    /**
     * Runs on the status bar thread: it fetches values, then updates label texts and spacer sizes
     * here, and hands the rebuild of the panel's children to the GUI event thread. The order
     * matters because mkSpacers measures the texts set just before it.
     */
    public static void render() {
        fetchEnvValues();
        
        _viewLabel.setText(_viewName);
        _leftTimeLabel.setText(getCurrentTime());
        _leftSpiningIndicator.tick();
        RefreshThread refreshThread = TxtRootWin.getCurrentRefreshThread();
        String deltaSpanSt, nextRefreshSt, workTimeSt; 
        if (refreshThread != null) {
            long[] collectionTimes = getCollectionTimes();
            long lastRefreshTime = refreshThread.getLastRefreshTime();
            long deltaSpan;
            // The span is measured from the last collection if it came before the last refresh,
            // and otherwise from the previous one. With collections at 1000 and 6000 ms and a
            // refresh at 7000 ms, the span is 1000 ms, shown as "1.0". If the last collection is
            // at 8000 ms, the span is 7000 - 1000 = 6000 ms, shown as "6.0".
            if (collectionTimes[1] < lastRefreshTime) {
                deltaSpan = lastRefreshTime - collectionTimes[1];
            } else {
                deltaSpan = lastRefreshTime - collectionTimes[0];
            }
            // A span of zero or less is shown as "-".
            if (deltaSpan > 0) {
                deltaSpanSt = String.format("%.1f", deltaSpan / 1000.0);
            } else {
                deltaSpanSt = "-";
            }
            nextRefreshSt = String.format("%.3f", refreshThread.msTillNextRefresh() / 1000.0);
            workTimeSt = String.format("%5.3f", TxtRootWin.getCurrentRefreshThread().getWorkTime()/ 1000.0);
        } else {
            deltaSpanSt = "-";
            nextRefreshSt = "-";
            workTimeSt= "-";
        }
        _leftDeltaValueLabel.setText(deltaSpanSt);
        _leftRefreshValueLabel.setText(nextRefreshSt);
        _leftDB2TimeValueLabel.setText(workTimeSt);
        // A refresh backoff within the last 60 seconds shows the red "!", and its width is added
        // to the spacer calculation.
        boolean refreshBackoff = System.currentTimeMillis() - TxtMain.getLastRefreshBackoff() < 60000L;
        
        // An empty OS name or HADR role leaves the label with its earlier text, which starts as
        // the value known when the panel was built.
        if (!_osName.equals("")) {
            _rightOsLabel.setText(_osName + ",");
        }
        
        if (!_hadrRole.isEmpty()) {
            _rightHadrLabel.setText("HADR[" + _hadrRole + "],");
        }
        
        mkSpacers(refreshBackoff);
              
        // Clearing and re-adding every child in order rebuilds the bar's left-to-right layout. The
        // delta labels or the counter label, and the backoff indicator, appear only on the same
        // conditions under which mkSpacers counted them.
        _gui.runInEventThread(new Action() { 
            public void doAction() {
                // Rebuilt on each pass from TxtConn.member and the partition count fetched last.
                _rightMemberLabel.setText ("member[" + TxtConn.member + "/" + _numDBPartitions + "],");
                
                _instance.removeAllComponents();
                _instance.addComponent(_leftBracketLabel);
                _instance.addComponent(_leftSpiningIndicator);
                _instance.addComponent(_rightBracketLabel);
                _instance.addComponent(_leftTimeLabel);
                if (TxtRootWin.getShowDeltas()) {
                    _instance.addComponent(_leftDeltaLabel);
                    _instance.addComponent(_leftDeltaValueLabel);
                    _instance.addComponent(_leftDeltaUnitsLabel);
                } else {
                    _instance.addComponent(_leftCounterMode);
                }
                _instance.addComponent(_leftRefreshLabel);
                _instance.addComponent(_leftRefreshValueLabel);
                _instance.addComponent(_leftRefreshValueUnitLabel);
                _instance.addComponent(_leftDB2TimeLeftParamLabel);
                _instance.addComponent(_leftDB2TimeValueLabel);
                _instance.addComponent(_leftDB2TimeRightParamLabel);
                if (refreshBackoff) {
                    _instance.addComponent(_leftRefreshBackoffIndicator);
                }
                _instance.addComponent(_spacerLeft);
                _instance.addComponent(_viewLabel);
                _instance.addComponent(_spacerRight);
                _instance.addComponent(_rightOsLabel);
                _instance.addComponent(_rightHadrLabel);
                _instance.addComponent(_rightMemberLabel);
                _instance.addComponent(_rightInstanceLabel);
                _instance.addComponent(_rightDatabaseLabel);
            }
        });
    }

    /**
     * Times of the two most recent engine notifications. Both start at class load, so spans are
     * measured from that moment until notifications arrive.
     */
    private static long _prevCollectionTime = System.currentTimeMillis();
    private static long _lastCollectionTime = System.currentTimeMillis();
    
    /**
     * Called by the engine after each collection on the subscribed connection; it moves the last
     * time into the previous slot and records the current time.
     */
    @Override
    public synchronized void handleMonNotify(String dbconnId) {
        // Takes the class lock, the same lock getCollectionTimes uses, so render never sees one
        // time updated without the other.
        synchronized (StatusBarTop.class) {
            _prevCollectionTime = _lastCollectionTime;
            _lastCollectionTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns both times in a new array, the previous time at index 0 and the last at index 1.
     */
    private static synchronized long[] getCollectionTimes() {
        return new long[] {_prevCollectionTime, _lastCollectionTime};
    }

    /**
     * Private so that getInst controls creation. It assigns the static labels, so it runs once,
     * after the first fetch has supplied the OS name, HADR role and instance name used as starting
     * texts.
     */
    private StatusBarTop() {
        super(new Border.Invisible(), Orientation.HORISONTAL);

        // Label texts also serve as widths in mkSpacers, so changing any fixed text here shifts
        // the centring.
        _viewLabel = new Label("DB Overview", Terminal.Color.WHITE, true);
        _viewLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        HorisontalLayout hLayout = new HorisontalLayout();
        hLayout.setPadding(0);
        setLayoutManager(hLayout);

        _leftBracketLabel = new Label("[", Terminal.Color.WHITE);
        _leftBracketLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        _leftSpiningIndicator = new SpinningActivityIndicator();

        _rightBracketLabel = new Label("]", Terminal.Color.WHITE);
        _rightBracketLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        _leftTimeLabel = new Label(getCurrentTime(), Terminal.Color.GREEN, true);
        _leftTimeLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        _leftDeltaLabel = new Label(" Delta span:", Terminal.Color.WHITE);
        _leftDeltaLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftDeltaValueLabel = new Label("-", Terminal.Color.GREEN, true);
        _leftDeltaValueLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftDeltaUnitsLabel = new Label(" secs", Terminal.Color.GREEN, true);
        _leftDeltaUnitsLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftCounterMode = new Label(" Counters", Terminal.Color.WHITE);
        _leftCounterMode.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftRefreshLabel = new Label(", Next refresh:", Terminal.Color.WHITE);
        _leftRefreshLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        _leftRefreshValueLabel = new Label("-", Terminal.Color.GREEN, true);
        _leftRefreshValueLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftRefreshValueUnitLabel = new Label(" secs", Terminal.Color.WHITE);
        _leftRefreshValueUnitLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftDB2TimeLeftParamLabel = new Label("(", Terminal.Color.WHITE);
        _leftDB2TimeLeftParamLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftDB2TimeValueLabel = new Label("0.000", Terminal.Color.WHITE);
        _leftDB2TimeValueLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftDB2TimeRightParamLabel = new Label(")", Terminal.Color.WHITE);
        _leftDB2TimeRightParamLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
        
        _leftRefreshBackoffIndicator = new Label("!", Terminal.Color.RED, true);
        _leftRefreshBackoffIndicator.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        _rightOsLabel = new Label(_osName, Terminal.Color.WHITE);
        _rightOsLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        _rightHadrLabel = new Label(_hadrRole, Terminal.Color.WHITE);
        _rightHadrLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        // Starting text until the first rebuild on the event thread replaces it.
        _rightMemberLabel = new Label("member[1/1],", Terminal.Color.WHITE);
        _rightMemberLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        _rightInstanceLabel = new Label(_instanceName + ":", Terminal.Color.BLUE, true);
        _rightInstanceLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);

        _rightDatabaseLabel = new Label(TxtConn.dbName, Terminal.Color.BLUE, true);
        _rightDatabaseLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
    }

    /**
     * Loops for the life of the program, rendering only while _active is set and sleeping 199 ms
     * between passes; an interrupt during the sleep is logged and passed to shutdownFatal.
     */
    @Override
    public void run() {
        while (true) {
            if (_active) {
                render();
            }
            try {
                Thread.sleep(199L);
            } catch (InterruptedException ie) {
                TxtMain.logOrPrintMsg("StatusBarTopThread interrupted");
                TxtMain.logOrPrintStack(ie);
                TxtRootWin.shutdownFatal("StatusBarTopThread interrupted");
            }
        }
    }

    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * them. The first call fetches environment values before building the panel, subscribes the
     * panel to engine notifications and starts the rendering thread under the given name.
     */
    public static StatusBarTop getInst(String threadName, GUIScreen gui, RtmonEngine rtEngine) {
        if (_instance == null) {
            _gui = gui;
            _rtEngine = rtEngine;
            _threadName = threadName;
            fetchEnvValues();

            _instance = new StatusBarTop();
            
            try {
                _rtEngine.subscribeMonNotify("dsmtopDbconn", _instance);
            } catch (RtmonException rtmExc) {
                TxtMain.logOrPrintMsg("##### StatusBarTop:  caught RtmonException:");
                TxtMain.logOrPrintStack(rtmExc);
                TxtRootWin.shutdownFatal(rtmExc.getMessage());
            }
           
            Thread runner = new Thread(_instance);
            runner.setName(threadName);
            runner.start();
        }

        return _instance;
    }

}
