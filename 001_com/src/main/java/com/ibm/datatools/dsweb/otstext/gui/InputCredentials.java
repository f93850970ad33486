/*
 * Builds a terminal dialog that shows the connection settings held in TxtConn's static fields,
 * lets the user edit them, and tests a connection with them. The constructor uses the URL and
 * driver-type flags to pick which edit boxes to create, and keeps each one in a field; boxes it
 * does not create stay null. The Connect action copies every non-null box back into TxtConn,
 * checks the driver type, then calls TxtConn.testConnection(). The window closes only when neither
 * error flag was raised. Quit sets TxtConn.abortStartup and closes.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.PasswordBox;
import com.googlecode.lanterna.gui.component.PlainButton;
import com.googlecode.lanterna.gui.component.TextBox;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;
import com.ibm.datatools.dsweb.otstext.custom.WinTextArea;

import java.sql.SQLException;

/**
 * A Window whose boxes are filled from TxtConn when it is built, and are written back to TxtConn
 * only when Connect is pressed.
 */
public class InputCredentials extends Window{

    private TextBox _hostTB;
    private TextBox _portTB;
    private TextBox _dbNameTB;
    private TextBox _userIdTB;
    private PasswordBox _userPwTB;
    private Label _driverTypeLB;
    private TextBox _urlTB;
    private GUIScreen _gui;
    PlainButton _connectButton;
    PlainButton _quitButton;
    /**
     * Set when the driver type read at Connect is neither 2 nor 4. It skips the connection test
     * and keeps the window open, and is cleared again at the end of the same Connect press.
     */
    boolean _invalidDriverTypeError = false;
    /**
     * Set when testConnection() fails with an SQLException or IllegalArgumentException, so the
     * window stays open for another try. It is cleared at the end of the same press.
     */
    boolean _connectError = false;
    boolean _urlSet = false;
    boolean _type4Url = false;
    boolean _driverTypeSet = false;

    
    /**
     * urlSet picks a URL box over the host, port and database boxes, and type4Url adds user ID and
     * password to the URL form. driverTypeSet makes the layout follow TxtConn.driverType, while
     * useType4Driver picks the type 4 layout when no driver type was set.
     */
    public InputCredentials(final GUIScreen gui, boolean urlSet, boolean type4Url,
            boolean driverTypeSet, boolean useType4Driver){
        super("Input Credentials");
        _gui = gui;
        _urlSet = urlSet;
        _type4Url = type4Url;
        _driverTypeSet = driverTypeSet;
        
        Panel body = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
        Panel labelArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
        Panel editArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
        // Each label and its box are added to the two columns in the same order, and these blank
        // rows top and bottom keep both columns the same height so the rows line up.
        labelArea.addComponent(new EmptySpace());
        editArea.addComponent(new EmptySpace());
        if (!urlSet){
            if (driverTypeSet){
                // With a set driver type, 4 gets the network fields and 2 only the database name.
                // Any other value adds no fields and leaves _driverTypeLB null, so Connect skips
                // the driver check.
                if (TxtConn.driverType.intValue() == 4){
                    // Type 4: host, port, database name, user ID and password
                    _driverTypeLB = new Label(Integer.toString(TxtConn.driverType.intValue()));
                    labelArea.addComponent(new Label("[-j] Driver Type ...................:"));
                    editArea.addComponent(_driverTypeLB);

                    _hostTB = new TextBox(TxtConn.host, 50);
                    labelArea.addComponent(new Label("[-n] Host ..........................:"));
                    editArea.addComponent(_hostTB);

                    _portTB = new TextBox(Integer.toString(TxtConn.port.intValue()), 50);
                    labelArea.addComponent(new Label("[-r] Port ..........................:"));
                    editArea.addComponent(_portTB);

                    _dbNameTB = new TextBox(TxtConn.dbName, 50);
                    labelArea.addComponent(new Label("[-d] Database name .................:"));
                    editArea.addComponent(_dbNameTB);

                    _userIdTB = new TextBox(TxtConn.userId, 50);
                    labelArea.addComponent(new Label("[-u] User ID .......................:"));
                    editArea.addComponent(_userIdTB);

                    _userPwTB = new PasswordBox(TxtConn.userPw, 50);
                    labelArea.addComponent(new Label("[-p] Password ......................:"));
                    editArea.addComponent(_userPwTB);

                } else if (TxtConn.driverType.intValue() == 2){
                    // Type 2: only the database name
                    _driverTypeLB = new Label(Integer.toString(TxtConn.driverType.intValue()));
                    labelArea.addComponent(new Label("[-j] Driver Type ...................:"));
                    editArea.addComponent(_driverTypeLB);

                    _dbNameTB = new TextBox(TxtConn.dbName, 50);
                    labelArea.addComponent(new Label("[-d] Database name .................:"));
                    editArea.addComponent(_dbNameTB);
                } 
            } else if (useType4Driver){
                _driverTypeLB = new Label(Integer.toString(TxtConn.driverType.intValue()));
                labelArea.addComponent(new Label("[-j] Driver Type ...................:"));
                editArea.addComponent(_driverTypeLB);

                _hostTB = new TextBox(TxtConn.host, 50);
                labelArea.addComponent(new Label("[-n] Host ..........................:"));
                editArea.addComponent(_hostTB);

                _portTB = new TextBox(Integer.toString(TxtConn.port.intValue()), 50);
                labelArea.addComponent(new Label("[-r] Port ..........................:"));
                editArea.addComponent(_portTB);

                _dbNameTB = new TextBox(TxtConn.dbName, 50);
                labelArea.addComponent(new Label("[-d] Database name .................:"));
                editArea.addComponent(_dbNameTB);

                _userIdTB = new TextBox(TxtConn.userId, 50);
                labelArea.addComponent(new Label("[-u] User ID .......................:"));
                editArea.addComponent(_userIdTB);

                _userPwTB = new PasswordBox(TxtConn.userPw, 50);
                labelArea.addComponent(new Label("[-p] Password ......................:"));
                editArea.addComponent(_userPwTB);
            } else {
                _driverTypeLB = new Label(Integer.toString(TxtConn.driverType.intValue()));
                labelArea.addComponent(new Label("[-j] Driver Type ...................:"));
                editArea.addComponent(_driverTypeLB);

                _dbNameTB = new TextBox(TxtConn.dbName, 50);
                labelArea.addComponent(new Label("[-d] Database name .................:"));
                editArea.addComponent(_dbNameTB);
            }
        } else if (urlSet){
            _driverTypeLB = new Label(Integer.toString(TxtConn.driverType.intValue()));
            labelArea.addComponent(new Label("[-j] Driver Type ...................:"));
            editArea.addComponent(_driverTypeLB);

            _urlTB = new TextBox(TxtConn.url, 50);
            labelArea.addComponent(new Label("[-j] URL ...........................:"));
            editArea.addComponent(_urlTB);

            // A type 4 URL also needs user ID and password
            if (type4Url){
                _userIdTB = new TextBox(TxtConn.userId, 50);
                labelArea.addComponent(new Label("[-u] User ID .......................:"));
                editArea.addComponent(_userIdTB);

                _userPwTB = new PasswordBox(TxtConn.userPw, 50);
                labelArea.addComponent(new Label("[-p] Password ......................:"));
                editArea.addComponent(_userPwTB);
            }
        }
        labelArea.addComponent(new EmptySpace());
        editArea.addComponent(new EmptySpace());

        body.addComponent(labelArea);
        body.addComponent(editArea);

        this.addComponent(body);

        // Runs for the Connect button and the C/c shortcuts. Only boxes that were created are
        // read, so the null checks decide which TxtConn fields a given layout can change.
        Action connectAction = new Action() {
            public void doAction() {
                if (_urlTB != null){
                    String newUrl = _urlTB.getText();
                    if (TxtConn.url != newUrl)
                        TxtConn.url = newUrl;
                }
                if (_hostTB != null){
                    String newHost = _hostTB.getText();
                    if (TxtConn.host != newHost)
                        TxtConn.host = newHost;
                }
                if (_portTB != null){
                    // Text that is not a whole number leaves the port at -1. For example "50000"
                    // gives 50000, while "5000a" or an empty box throws NumberFormatException and
                    // stores -1.
                    Integer newPort = -1;
                    try{
                        newPort = new Integer(_portTB.getText());
                    } catch(NumberFormatException fmtEx){ /*newPort equals -1*/ }
                    if (TxtConn.port != newPort)
                        TxtConn.port = newPort;
                }
                if (_dbNameTB != null){
                    String newDbName = _dbNameTB.getText();
                    if (TxtConn.dbName != newDbName)
                        TxtConn.dbName = newDbName;
                }
                if (_userIdTB != null){
                    String newUserId = _userIdTB.getText();
                    if (TxtConn.userId != newUserId)
                        TxtConn.userId = newUserId;
                }
                if (_userPwTB != null){
                    String newUserPw = _userPwTB.getText();
                    if (TxtConn.userPw != newUserPw)
                        TxtConn.userPw = newUserPw;
                }
                if (_driverTypeLB != null){
                    // The driver type is read back from a label, not an edit box, so this rechecks
                    // the value TxtConn already had. For example, a starting type of 3 shows the
                    // error and no connection is tried.
                    Integer newDriverType = new Integer(_driverTypeLB.getText());
                    if ((newDriverType.intValue() != 2) && (newDriverType.intValue() != 4) ){
                        _invalidDriverTypeError = true;
                        PopMessage.showMessage("Error",
                                "Invalid JDBC Driver Type. JDBC Driver type can be 2 or 4");
                    } else if (TxtConn.driverType != newDriverType){
                        TxtConn.driverType = newDriverType;
                    }
                }
                if (!_invalidDriverTypeError){
                    try{
                        setFocus(_connectButton);
                        // If this returns normally, no flag is set and the window closes below.
                        TxtConn.testConnection();
                    } catch (java.lang.InstantiationException e) {
                        WinTextArea errWin = new WinTextArea("Fatal Error:", 72, 8,
                                CmpFormatters.wrapWords(e.getMessage(), 72));
                        _gui.showWindow(errWin, GUIScreen.Position.CENTER);
                        System.exit(-1);
                    } catch (IllegalAccessException e) {
                        WinTextArea errWin = new WinTextArea("Fatal Error:", 72, 8,
                                CmpFormatters.wrapWords(e.getMessage(), 72));
                        _gui.showWindow(errWin, GUIScreen.Position.CENTER);
                        System.exit(-1);
                    } catch (ClassNotFoundException e) {
                        WinTextArea errWin = new WinTextArea("Fatal Error:", 72, 8,
                                CmpFormatters.wrapWords(e.getMessage(), 72));
                        _gui.showWindow(errWin, GUIScreen.Position.CENTER);
                        System.exit(-1);
                    } catch (SQLException e) {
                        WinTextArea errWin = new WinTextArea("Invalid Connection parameters:", 72, 8,
                                CmpFormatters.wrapWords(e.getMessage(), 72));
                        _gui.showWindow(errWin, GUIScreen.Position.CENTER);
                        _connectError = true;
                        // We're going to let the user try again
                    } catch (java.lang.IllegalArgumentException e) {
                        WinTextArea errWin = new WinTextArea("Invalid Connection parameters:", 72, 8,
                                CmpFormatters.wrapWords(e.getMessage(), 72));
                        _gui.showWindow(errWin, GUIScreen.Position.CENTER);
                        _connectError = true;
                        // We're going to let the user try again
                    }
                }
                // Both flags are reset here so that each press starts clean. Without this, one
                // failed attempt would stop the window from ever closing.
                if (_invalidDriverTypeError || _connectError){
                    _invalidDriverTypeError = false;
                    _connectError = false;
                } else {
                    InputCredentials.this.close();
                }
            }
        };

        _connectButton = new PlainButton("Connect", connectAction);

        // Button widths are measured before layout so that the free space in the body row can be
        // shared out as padding.
        int connectButtonWidth = _connectButton.getPreferredSize().getColumns();

        Action quitAction = new Action() {
            public void doAction() {
                // Tells TxtConn that startup should stop. Nothing is copied from the boxes, so the
                // stored settings stay as they were.
                TxtConn.abortStartup = true;
                InputCredentials.this.close();
            }
        };

        _quitButton = new PlainButton("Quit", quitAction);

        int quitButtonWidth = _quitButton.getPreferredSize().getColumns();

        Panel buttonPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);

        int bodyWidth = body.getPreferredSize().getColumns();
        int buttonPadding = 0;
        // Padding is the body width left over after both buttons, divided by three, and a spacer
        // of that width goes before each button. For example, a body of 60 with Connect 11 and
        // Quit 8 columns gives (60 - 19) / 3 = 13. If the buttons fill or exceed the body, padding
        // stays 0 and no spacers are added.
        if(connectButtonWidth + quitButtonWidth < bodyWidth)
            buttonPadding = (bodyWidth - (connectButtonWidth + quitButtonWidth)) / 3;

        if(buttonPadding > 0) //Add space between
            buttonPanel.addComponent(new EmptySpace(buttonPadding, 1));
        buttonPanel.addComponent(_connectButton);
        if(buttonPadding > 0) //Add space between
            buttonPanel.addComponent(new EmptySpace(buttonPadding, 1));
        buttonPanel.addComponent(_quitButton);
        this.addComponent(buttonPanel);

        // Connect starts with the focus, so the prefilled settings can be tried straight away.
        setFocus(_connectButton);

        // Shortcuts are registered for both letter cases with no modifier keys, so C or c connects
        // and Q or q quits.
        buttonPanel.addShortcut('C', false, false, connectAction);
        buttonPanel.addShortcut('c', false, false, connectAction);
        buttonPanel.addShortcut('Q', false, false, quitAction);
        buttonPanel.addShortcut('q', false, false, quitAction);
    }     
    
}
