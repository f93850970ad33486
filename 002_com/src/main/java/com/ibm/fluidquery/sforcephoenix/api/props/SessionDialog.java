/*
 * Shows a modal Swing dialog for editing a JDBC connection string, whose settings part is parsed
 * by a driver's registered settings and defaults loaders into option states grouped into tabs,
 * each option bound to a typed control. Editing a control calls applyControlValue, which rewrites
 * only that option's segment in connectionString and in the text area. Editing the text area
 * re-parses it through collectSettings and pushes the values back through setOptionValue.
 * buildTabs must run before collectSettings, because the text area and bindings it uses are
 * created there. OK and Apply validate and record savedConnectionString, Reset restores it, and
 * Test Connect opens a JDBC connection with prompted credentials.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.auth.AuthMethod;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixDriver;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings.SettingEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LookAndFeel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.MaskFormatter;
import javax.swing.text.View;

/**
 * UI for settings.
 */
public class SessionDialog extends JDialog {
    /**
     * Icons for the password reveal toggle in createSecretControl: slashIcon is shown while the
     * text is masked, and plainIcon while the toggle is selected and the text is visible. Both are
     * loaded from class-path resources when the class initializes.
     */
    static final ImageIcon plainIcon = new ImageIcon(SessionDialog.class.getResource("/com/ibm/fluidquery/sforcephoenix/api/props/plain.png"));
    static final ImageIcon slashIcon = new ImageIcon(SessionDialog.class.getResource("/com/ibm/fluidquery/sforcephoenix/api/props/slash.png"));
    /**
     * The same favicon resource is used twice: faviconIcon is drawn in the About tab, and
     * faviconImage becomes the dialog's window icon in buildTabs.
     */
    private static final ImageIcon faviconIcon = new ImageIcon(SessionDialog.class.getResource("/com/ibm/fluidquery/sforcephoenix/api/props/favicon.png"));
    private static final Image faviconImage = Toolkit.getDefaultToolkit().getImage(SessionDialog.class.getResource("/com/ibm/fluidquery/sforcephoenix/api/props/favicon.png"));
    /**
     * Splits a JDBC URL into the driver name (group 1, letters and digits only) and an optional
     * rest starting at the next colon; the constructor uses only group 1. For a URL whose driver
     * segment is x1 followed by ':a=1', group 1 is x1. A name with other characters makes the
     * match fail, and the constructor then falls back to name lookup.
     */
    private static final Pattern jdbcPattern = Pattern.compile("jdbc:datadirect:([a-zA-Z0-9]+)(:.*)?");

    /**
     * Per-option model held by an OptionGroup. value starts as the option's default (see
     * addOption) and is updated by setOptionValue when parsed settings load and by
     * applyControlValue when the user edits; Test Connect reads the authentication method index
     * from it. binding stays null until buildTabs creates a control, and options whose type gets
     * no binding (JSON, MAP) are skipped by applyControlValue.
     */
    private static class OptionState {
        final OptionSpec option;
        Object value;

        ControlBinding binding;

        OptionState(OptionSpec option, Object value) {
            this.option = option;
            this.value = value;
        }
    }

    /**
     * One tab of the dialog. rowCount grows by two per option in addOption and sizes the tab's
     * GridBagLayout row arrays; buildTabs likewise advances two rows per option. optionStates is
     * keyed by option name and keeps insertion order, which becomes the top-to-bottom order of
     * controls and the order Canonical writes options in. htmlEditor is the help pane that
     * showOptionHelp fills for this tab.
     */
    private static class OptionGroup {
        String name;
        int rowCount;
        JPanel panel;
        JEditorPane htmlEditor;
        LinkedHashMap<String, OptionState> optionStates = new LinkedHashMap<>();
    }


    /**
     * Adapter looked up by driver name in the constructor; buildTabs passes it to both loaders and
     * puts its name in the title, and the About tab shows its version.
     */
    private final transient DriverInfo driverInfo;
    /**
     * Both loaders come from the driver's registration and are null when the name has no
     * registration. settingsLoader parses session options and lists the authenticators;
     * defaultsLoader parses configuration options and may supply the tab grouping.
     */
    private final transient SettingsLoader settingsLoader;
    private final transient DefaultsLoader defaultsLoader;
    /**
     * Results of the latest collectSettings parse; loadSettingValues reads them to push values
     * into the controls.
     */
    private transient ParsedSettings sessionSettings;
    private transient ParsedSettings configSettings;

    /**
     * Null until the first showDialog call builds the tabs, so it doubles as a built-once flag.
     * The LinkedHashMap keeps tabs in the order their groups were first named.
     */
    private transient Map<String, OptionGroup> optionGroups = null;
    /**
     * State of the option named authenticationMethod, matched ignoring case, or null when no tab
     * has it. updateAuthControls, Test Connect and the credential helpers read its index.
     */
    private transient OptionState authMethodState;
    /**
     * Maps every control name listed by any authenticator to the option state of that name, or to
     * null when no tab holds such an option; updateAuthControls skips the null entries.
     */
    private transient Map<String, OptionState> authControls;

    /**
     * Credentials typed into the Test Connect prompt. They are remembered between tests in memory
     * only and are never written into the connection string.
     */
    private String userName = null;
    private char[] password = null;

    /**
     * Driver name resolved by the constructor. The first driverName.length()+17 characters of
     * every connection string this class edits are kept as a fixed head, and the settings begin
     * after them.
     */
    private final String driverName;
    /**
     * Text area holding the working string. It is created in createConnectionStringPanel during
     * buildTabs, so collectSettings and applyControlValue can only run after buildTabs.
     */
    private JTextArea connectionStringArea;
    /**
     * Last accepted string. It is set on each showDialog call, and by OK and Apply when the
     * settings parse without errors; Reset reloads it.
     */
    private String savedConnectionString;
    /**
     * Working string that every control edit rewrites and that Test Connect connects with.
     */
    private String connectionString;
    /**
     * Flags read by applyControlValue: includeDefaults keeps options whose value equals the
     * default, and useShortNames writes the short name when an option is added. Toggling either
     * one changes only later edits, not the current text.
     */
    private boolean includeDefaults;
    private boolean useShortNames;


    /**
     * Maps a code point to the description shown beside the character control. Each line of
     * controls.txt is split at its first '=', and the left part is parsed as hexadecimal, so a
     * line '1F=some text' maps 31 to 'some text'. An IOException while reading is ignored, which
     * keeps the entries read so far; a code point absent from the map shows an empty description.
     */
    private static final Map<Integer, String> controlDescriptions = new HashMap<>();
    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(SessionDialog.class.getResourceAsStream("/com/ibm/fluidquery/sforcephoenix/api/props/controls.txt"), StringUtils.DEFAULT_CHARSET))) {
            String line;
            while ((line = reader.readLine())!=null) {
                int eq = line.indexOf('=');
                final int cp = Integer.parseInt(line.substring(0, eq), 16);
                controlDescriptions.put(cp, line.substring(eq+1));
            }
        } catch (IOException e) {
            // ignore
        }
    }


    /**
     * Demo entry point: loads one driver class by name so it registers with DriverManager, then
     * opens the dialog on a sample URL. The same URL is passed to the constructor, which resolves
     * the driver, and to showDialog, which fills the controls.
     */
    public static void main(String[] argv) throws ClassNotFoundException {
        Class.forName("com.ibm.fluidquery.jdbc.autorest.AutoRESTDriver");
        String url = "jdbc:datadirect:autorest:am=Basic;config='file:/C:/Users/someuser/Downloads/sample.rest';defaultvarcharsize=1.0x;defaultbinarysize=1.0x;DDRX=yellow;abc=def";
        final SessionDialog dialog = new SessionDialog(url);
        dialog.showDialog(url);
    }

    /**
     * Resolves only the driver name, adapter and loaders; no Swing components are built until
     * showDialog.
     */
    public SessionDialog(String connectionString) {
        DriverManager.getDrivers(); // Loads META-INF/services/java.sql.Driver
        Matcher m = jdbcPattern.matcher(connectionString);
        // A matching URL supplies the name from group 1. Otherwise the whole argument is tried as
        // a bare registered name, and failing that the first registered name is used, so an
        // unrecognised string still opens a dialog for some driver.
        if (m.matches()) {
            driverName = m.group(1);
            driverInfo = findProvider(driverName);
        } else {
            DriverInfo driver = findProvider(connectionString);
            if (driver==null) {
                driverName = PhoenixDriver.getRegisteredNames()[0];
                driverInfo = findProvider(driverName);
            } else {
                driverName = connectionString;
                driverInfo = driver;
            }
        }

        // The registration is looked up again to get the loaders; when none exists, both loaders
        // are null.
        final PhoenixDriver.Registration k = PhoenixDriver.lookup(driverName);
        settingsLoader = k==null ? null : k.settings;
        defaultsLoader = k==null ? null : k.defaults;
    }

    /** The adapter registered under the driver name, or null. */
    private static DriverInfo findProvider(String name) {
        final PhoenixDriver.Registration registration = PhoenixDriver.lookup(name);
        return registration==null ? null : registration.adapter;
    }

    public void showDialog(String connectionString) {
        // Shown from another thread, the modal dialog's event loop would start on the event thread
        // later, inside a loop entered there first (Test Connect's credentials prompt), which then
        // could not return.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(() -> showDialog(connectionString));
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
            return;
        }
        // Recorded before the built-once check, so each call changes what Reset restores even when
        // the tabs already exist. The working connectionString is set only on the first call.
        savedConnectionString = connectionString;
        try {
            // Switches to the system look and feel while the dialog is built and shown, and
            // switches back after setVisible returns. Because the dialog is modal, setVisible
            // returns only once the dialog is disposed or hidden.
            final LookAndFeel laf = UIManager.getLookAndFeel();
            final String sn = UIManager.getSystemLookAndFeelClassName();
            final boolean pushed = laf!=null && !laf.getClass().getName().equals(sn);
            if (pushed)
                UIManager.setLookAndFeel(sn);
            // Order matters: buildTabs creates the text area and control bindings, collectSettings
            // then writes the string into that area and parses it, and loadSettingValues pushes
            // the parsed values through the bindings. Calling collectSettings first would hit the
            // still-null text area.
            if (optionGroups==null) {
                optionGroups = new LinkedHashMap<String, OptionGroup>();
                buildTabs();
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                setModal(true);
                this.connectionString = connectionString;
                collectSettings();
                loadSettingValues();
            }
            setVisible(true);
            if (pushed)
                UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }


    /**
     * Writes one option's control value back into connectionString. The value is rendered as text
     * according to its type and compared with the default's text. The option's 'key=value'
     * segment, found by findOptionSegments, is then replaced, added or removed, while the segments
     * before and after it stay as they were. The text area is refreshed with the new value
     * selected. Example: settings 'a=1;b=2;c=3' with b changed to 5 become 'a=1;b=5;c=3' with '5'
     * selected.
     */
    private void applyControlValue(final OptionState state) {
        // Options without a control (JSON, MAP, or not yet built) cannot supply a value.
        if (state.binding==null)
            return;

        final Object val = state.binding.getValue();
        final String[] pair = findOptionSegments(connectionString, state.option);
        final String prefix = pair[0];
        final String optStr = pair[1];
        final String suffix = pair[2];

        final String value;
        final String sysValue;
        switch (state.option.getType()) {
            // Characters are written as hex code points: 'A' becomes 0x41, and a null value is
            // written as 0x0.
            case CHARACTER:
                value = "0x"+Integer.toHexString(val==null ? 0 : (Character)val);
                sysValue = "0x"+Integer.toHexString(state.option.getDefaultValue()==null ? 0 : (Character)state.option.getDefaultValue());
                break;
            case STRING:
            case URI:
                value = val==null ? "" : val.toString();
                sysValue = state.option.getDefaultValue()==null ? "" : state.option.getDefaultValue().toString();
                break;
            // The Short index picks the choice name from the array getMin returns, so index 1 of
            // ['None','Basic'] writes Basic; a null index means the first choice.
            case ENUM:
                value = ((String[])state.option.getMin())[val==null ? 0 : (Short)val];
                sysValue = ((String[])state.option.getMin())[state.option.getDefaultValue()==null ? 0 : (Short)state.option.getDefaultValue()];
                break;
            // These types always render as empty text on both sides, so the rules below always
            // remove them from the string.
            case MAP:
            case JSON:
                value = "";
                sysValue = "";
                break;
            // A secret's default text is always empty, so any non-empty secret is written out and
            // an empty one is removed.
            case SECRET:
                value = val==null || ((char[])val).length==0 ? "" : new String((char[])val);
                sysValue = "";
                break;
            case BOOLEAN:
            case LONG:
            case INTEGER:
            case DOUBLE:
            default:
                value = val==null ? "" : val.toString();
                sysValue = state.option.getDefaultValue()==null ? "" : state.option.getDefaultValue().toString();
                break;
        }

        // Three outcomes. An empty result removes the option; that happens when the value equals
        // the default text and defaults are excluded, or when both texts are empty. A new entry
        // uses the short name only when Short Names is on and a short name exists. An existing
        // entry keeps its key exactly as typed, up to and including '=', and only its value
        // changes. Example: an existing 'PS=10' edited to 20 becomes 'PS=20' even with Short Names
        // off.
        final String newOptStr;
        if (!includeDefaults && StringUtils.equal((Object)value, sysValue))
            newOptStr = "";
        else if (value.isEmpty() && sysValue.isEmpty())
            newOptStr = "";
        else if (optStr.isEmpty()) {
            if (useShortNames && state.option.getShortName()!=null)
                newOptStr = state.option.getShortName() + '=' + value;
            else
                newOptStr = state.option.getName() + '=' + value;
        } else
            newOptStr = optStr.substring(0, optStr.indexOf('=')+1)+value;

        // The model value follows the control even when the option is removed from the string, so
        // Test Connect sees the current authentication method.
        state.value = val;

        int selectStart = -1;
        // The head is copied from the current string, so connectionString must be at least
        // driverName.length()+17 characters long here or substring throws. Separators are added
        // only between non-empty parts. Example: with prefix 'a=1', an empty new segment and an
        // empty suffix, the result is the head plus 'a=1', with no trailing ';'.
        final StringBuilder sb = new StringBuilder(connectionString.substring(0, driverName.length()+17));
        int selectEnd = -1;
        if (!prefix.isEmpty()) {
            sb.append(prefix);
            if (!newOptStr.isEmpty() || !suffix.isEmpty())
                sb.append(';');
        }

        if (newOptStr.isEmpty()) {
            selectEnd = sb.length();
        } else {
            // selectStart points just past '=' in the new segment, so only the value is
            // highlighted. When the option is removed, only selectEnd is set, and the caret goes
            // where the segment would have been.
            selectStart = sb.length()+newOptStr.indexOf('=')+1;
            sb.append(newOptStr);
            selectEnd = sb.length();
            if (!suffix.isEmpty())
                sb.append(';');
        }
        if (!suffix.isEmpty())
            sb.append(suffix);

        connectionString = sb.toString();
        connectionStringArea.setText(connectionString);
        if (selectStart>-1) {
            connectionStringArea.getCaret().setSelectionVisible(true);
            connectionStringArea.setSelectionStart(selectStart);
            connectionStringArea.setSelectionEnd(selectEnd);
        } else if (selectEnd>-1) {
            connectionStringArea.setCaretPosition(selectEnd);
        }

        // A new authentication method changes which credential controls are editable.
        if (state==authMethodState) {
            updateAuthControls();
        }
    }

    /**
     * Splits the settings part of connectionString around the segment for option and returns
     * {prefix, segment, suffix} without the separating semicolons. Keys are compared upper-cased
     * against both the long and the short name followed by '=', so matching ignores case and the
     * first match wins. Example with settings 'a=1;b=2;c=3' and option b: the scan tests 'a=1',
     * moves past the first ';', matches 'b=2', and returns {'a=1','b=2','c=3'}. When nothing
     * matches, the whole settings part is the prefix and the other two are empty, so the caller
     * appends.
     */
    private String[] findOptionSegments(String connectionString, OptionSpec option) {
        final String key = option.getName().toUpperCase()+'=';
        final String skey = option.getShortName()==null ? null : option.getShortName().toUpperCase()+'=';
        final String upper = connectionString.toUpperCase();
        int base = driverName.length()+17;
        int baseStart = base;
        // next is -1 after the last segment, which sets base to 0 and ends the loop. A match in
        // the first segment yields an empty prefix through the base==baseStart case.
        while (base>0) {
            final int next = upper.indexOf(';', base+1);
            final boolean startEq = upper.startsWith(key, base) || (skey!=null && upper.startsWith(skey, base));
            if (startEq) {
                return new String[] {
                        connectionString.substring(baseStart, base==baseStart ? baseStart : base-1),
                        connectionString.substring(base, next==-1 ? connectionString.length() : next),
                        next==-1 ? "" : connectionString.substring(next+1)
                };
            }
            base = next+1;
        }
        return new String[] { connectionString.substring(baseStart), "", "" };

    }

    /**
     * Adds an option to the named group, creating the group on first use, so groups appear in the
     * order they are first named. Each option reserves two layout rows: one for its control and
     * one for the gap or description row that buildTabs skips. The state starts at the option's
     * default. A second option with the same name replaces the first state but still adds two
     * rows.
     */
    private void addOption(String k, OptionSpec option) {
        OptionGroup group = optionGroups.get(k);
        if (group==null) {
            group = new OptionGroup();
            group.name = k;
            optionGroups.put(k, group);
        }

        group.rowCount += 2;
        group.optionStates.put(option.getName(), new OptionState(option, option.getDefaultValue()));
    }

    /**
     * Pushes a parsed value into the first group that holds an option of that exact name. Returns
     * false when no group has it or the value equals the stored one, so unchanged values never
     * touch the control. Otherwise it stores the value and, when a control exists, shows it there.
     * Controls whose listeners react to programmatic changes (check box, spinner, combo box, radio
     * buttons) then run applyControlValue, so loading can rewrite the connection string.
     */
    private boolean setOptionValue(OptionSpec option, Object value) {
        for (OptionGroup group : optionGroups.values()) {
            OptionState optionState = group.optionStates.get(option.getName());
            if (optionState!=null) {
                if (StringUtils.equal(value, optionState.value))
                    return false;
                optionState.value = value;
                if (optionState.binding!=null) {
                    optionState.binding.setValue(value);
                    if (optionState==authMethodState) {
                        updateAuthControls();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Renders help for option as HTML into the help pane of the first tab that holds it, then
     * scrolls to the top. The body lists the valid values and the data type according to the
     * option type; MAP gets no valid-values text and no data type line.
     */
    private void showOptionHelp(OptionState option) {
        for (OptionGroup group : optionGroups.values()) {
            if (!group.optionStates.containsKey(option.option.getName()))
                continue;
            final StringBuilder sb = new StringBuilder();
            sb.append("<font size=+1><p><strong><font size=+2 color=#10A67D>").append(option.option.getName()).append("</font></strong></p>");
            sb.append("<p><strong><font size=+1>Valid Values</font></strong></p>");
            String dt = null;
            switch (option.option.getType()) {
                case BOOLEAN:
                    sb.append("<p><code>true</code> | <code>false</code> <em>-or-</em> <code>1</code> | <code>0</code></p>");
                    dt = "Boolean";
                    break;
                case CHARACTER:
                    sb.append("<p>The Unicode value of a character, in decimal or, using the <code>0x</code> prefix, in hex.</p>");
                    dt = "Character";
                    break;
                case DOUBLE:
                    sb.append("<p>Floating point number</p>");
                    dt = "Double";
                    break;
                case ENUM:
                    String[] values = (String[])option.option.getMin();
                    boolean first = true;
                    for (String v : values) {
                        if (first)
                            first = false;
                        else
                            sb.append(" | ");
                        sb.append("<code>").append(v).append("</code>");
                    }
                    sb.append("</p>");
                    dt = "Enumeration";
                    break;
                case INTEGER:
                    sb.append("<p>An integer from ").append(option.option.getMin()).append(" to ").append(option.option.getMax()).append(" inclusive</p>");
                    dt = "Integer (32-bit)";
                    break;
                case JSON:
                    sb.append("<p>Valid JSON</p>");
                    dt = "JSON";
                    break;
                case LONG:
                    sb.append("<p>A long integer from ").append(option.option.getMin()).append(" to ").append(option.option.getMax()).append(" inclusive</p>");
                    dt = "Long Integer (64-bit)";
                    break;
                case MAP:
                    break;
                case SECRET:
                case STRING:
                    sb.append("<p>String</p>");
                    dt = "String";
                    break;
                case URI:
                    sb.append("<p>A <code>file:</code>, <code>res:</code>, <code>http:</code> <em>-or-<em> <code>https:</code> URL</p>");
                    dt = "URL";
                    break;
            }

            // A Short default marks an enum, whose default is shown as the choice name at that
            // index. Other defaults are shown only when they are non-null and their text is
            // non-empty.
            if (option.option.getDefaultValue() instanceof Short) {
                sb.append("<p><strong><font size=+1>Default Value</font></strong></p>");
                sb.append("<p><code>").append(((String[])option.option.getMin())[(Short)option.option.getDefaultValue()]).append("</code></p>");
            } else if (option.option.getDefaultValue()!=null && !"".equals(option.option.getDefaultValue().toString())) {
                sb.append("<p><strong><font size=+1>Default Value</font></strong></p>");
                sb.append("<p><code>").append(option.option.getDefaultValue()).append("</code></p>");
            }

            if (dt!=null)
                sb.append("<p><strong><font size=+1>Data Type</font></strong></p><p><code>").append(dt).append("</code></p>");
            sb.append("</font>");

            group.htmlEditor.setText(sb.toString());
            group.htmlEditor.setCaretPosition(0);
            return;
        }
    }

    /**
     * Re-parses connectionString and reports problems. The text after the head, or '' when the
     * string is shorter than the head, goes to the session parser. The configuration parser then
     * gets the same text with the ConfigOptions value appended after ';', so if ConfigOptions
     * holds 'p=q' it sees the settings followed by ';p=q'. Both parsers add to one errors map.
     * Returns null when nothing remains after filtering, which OK and Apply treat as valid.
     */
    private Collection<SettingEntry> collectSettings() {
        connectionStringArea.setText(connectionString);
        final String setting;
        if (connectionString.length()<driverName.length()+17)
            setting = "";
        else
            setting = connectionString.substring(driverName.length()+17);

        final Map<String,SettingEntry> errors = new LinkedHashMap<String,SettingEntry>();
        sessionSettings = settingsLoader.getParser().parse(driverInfo, setting, errors);
        final String configOptions = sessionSettings.getString("ConfigOptions");
        final String params = configOptions==null ? setting : setting + ';' + configOptions;
        configSettings = defaultsLoader.getParser().parse(driverInfo, params, errors);

        {
            // Entries that are marked hidden and carry no message are dropped, so they never block
            // OK or Apply.
            final Iterator<Map.Entry<String, SettingEntry>> it = errors.entrySet().iterator();
            while (it.hasNext()) {
                final SettingEntry err = it.next().getValue();
                if (err.hidden && err.message==null)
                    it.remove();
            }
        }
        return errors.isEmpty() ? null : errors.values();
    }

    /**
     * Pushes the latest parse into the controls through setOptionValue: session options first,
     * then configuration options, so a name present in both ends with the configuration value.
     * Secrets come from getChars as char arrays; other values are looked up by the upper-cased
     * option name. The final updateAuthControls call brings the editable credential controls in
     * line with the loaded method.
     */
    private void loadSettingValues() {
        final Map<String,Object> values = sessionSettings.getValues();
        for (OptionSpec option : sessionSettings.getOptions().getAll()) {
            if (option.getType()==OptionType.SECRET)
                setOptionValue(option, sessionSettings.getChars(option.getName()));
            else
                setOptionValue(option, values.get(option.getName().toUpperCase()));
        }
        final Map<String,Object> defaults = configSettings.getValues();
        for (OptionSpec option : configSettings.getOptions().getAll()) {
            if (option.getType()==OptionType.SECRET)
                setOptionValue(option, configSettings.getChars(option.getName()));
            else
                setOptionValue(option, defaults.get(option.getName().toUpperCase()));
        }
        updateAuthControls();
    }

    /**
     * Enables only the credential controls named by the current authentication method and makes
     * every other authenticator control read-only. The index is read from the control, not the
     * model, and an index outside the choice array falls back to 0. The same index selects from
     * getAuthenticators(), so the two arrays are taken to be in the same order. Example: with
     * choices ['None','Basic'] and Basic selected, only the controls listed by that
     * authenticator's getControlNames stay editable.
     */
    private void updateAuthControls() {
        if (authMethodState==null)
            return;
        final Short authMethodIndex = (Short)authMethodState.binding.getValue();
        final String[] authMethods = (String[])authMethodState.option.getMin();
        final short index;
        if (authMethodIndex==null || authMethodIndex<0 || authMethodIndex>=authMethods.length)
            index = 0;
        else
            index = authMethodIndex;
        final String[] controlNames = settingsLoader.getAuthenticators()[index].getControlNames();
        final String[] ctlNames = controlNames==null ? new String[0] : controlNames;
        for (Map.Entry<String, OptionState> control : authControls.entrySet()) {
            if (control.getValue()!=null) {
                final boolean enabled = StringUtils.indexOf(ctlNames, control.getKey())>=0;
                control.getValue().binding.setEditable(enabled);
            }
        }
    }

    /**
     * Returns the state of the first option, in tab order, whose name equals name ignoring case,
     * or null.
     */
    private OptionState findOptionState(String name) {
        for (OptionGroup group : optionGroups.values()) {
            // Option and control names are matched without regard to case.
            for (Map.Entry<String, OptionState> state : group.optionStates.entrySet()) {
                if (state.getKey().equalsIgnoreCase(name))
                    return state.getValue();
            }
        }
        return null;
    }

    /**
     * Builds every tab and the surrounding panels once. Options come from loading empty settings
     * through both loaders. Without a grouping from defaultsLoader, session options go to a
     * Session tab and configuration options to a Configuration tab; otherwise each group lists
     * option names, looked up first among session options and then among configuration options.
     * The authentication lookups follow, then one split pane per group with labelled controls on
     * the left and help on the right, then the About tab, the connection string panel and the
     * buttons.
     */
    private void buildTabs() {

        final ParsedSettings session = settingsLoader.load(driverInfo, "");
        final ParsedSettings config = defaultsLoader.load(driverInfo, "");

        setIconImage(faviconImage);
        setTitle("ODBC " + driverInfo.getName() + " Driver Setup");
        setMinimumSize(new Dimension(384, 256));

        setBounds(100, 100, 768, 512);
        Map<String, String[]> grps = defaultsLoader.getGroups();
        if (grps==null) {
            // use general grouping
            for (OptionSpec option : session.getOptions().getAll()) {
                // A fixed list of names, compared ignoring case, and any name starting with '_'
                // get no control in the Session tab; they can still be typed into the connection
                // string text.
                if (!option.getName().equalsIgnoreCase("ConfigOptions") && !option.getName().equalsIgnoreCase("D2CDatastoreID") && !option.getName().equalsIgnoreCase("USER") && !option.getName().equalsIgnoreCase("PASSWORD") && !option.getName().startsWith("_"))
                    addOption("Session", option);
            }
            for (OptionSpec option : config.getOptions().getAll()) {
                addOption("Configuration", option);
            }

        } else {
            // use group configuration
            for (Map.Entry<String, String[]> entry : grps.entrySet()) {
                for (String optName : entry.getValue()) {
                    OptionSpec sessionOption = session.getOptions().findByName(optName);
                    // Each listed name must exist among the session or configuration options,
                    // because addOption reads the name of the spec it receives.
                    if (sessionOption==null) {
                        OptionSpec configOption = config.getOptions().findByName(optName);
                        addOption(entry.getKey(), configOption);
                    } else
                        addOption(entry.getKey(), sessionOption);
                }
            }
        }

        // Must run after all options are added, since both lookups search the groups. authControls
        // then holds an entry, possibly null, for every control name of every authenticator.
        authMethodState = findOptionState("authenticationMethod");
        authControls = new HashMap<String,OptionState>();
        for (AuthMethod method : settingsLoader.getAuthenticators()) {
            if (method.getControlNames()!=null) {
                for (String ctl : method.getControlNames()) {
                    authControls.put(ctl, findOptionState(ctl));
                }
            }
        }

        JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);

        for (OptionGroup group : optionGroups.values()) {
            group.panel = new JPanel();

            JScrollPane scrollPane = new JScrollPane(group.panel);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));

            final GridBagLayout layout = new GridBagLayout();
            // Column 1 takes all spare width, so controls stretch while labels keep their size.
            // The extra last row, with weight Double.MIN_VALUE, takes the spare height and keeps
            // the option rows at the top.
            layout.columnWidths = new int[]{0, 0, 0};
            layout.rowHeights = new int[group.rowCount + 1];
            layout.columnWeights = new double[]{0.0, 1.0, 0.0};
            layout.rowWeights = new double[group.rowCount + 1];
            layout.rowWeights[group.rowCount] = Double.MIN_VALUE;
            group.panel.setLayout(layout);

            // set up the components
            group.htmlEditor = new JEditorPane();
            group.htmlEditor.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            group.htmlEditor.setEditable(false);
            group.htmlEditor.setContentType("text/html");
            JScrollPane htmlScroll = new JScrollPane(group.htmlEditor);
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, htmlScroll);
            splitPane.setOneTouchExpandable(true);
            // The divider starts 512 pixels from the left, giving the options most of the
            // 768-pixel-wide window set above.
            splitPane.setDividerLocation(512);
            scrollPane.setMinimumSize(new Dimension(scrollPane.getMinimumSize().height, 256));
            htmlScroll.setMinimumSize(new Dimension(htmlScroll.getMinimumSize().height, 100));

            tabs.addTab(group.name, null, splitPane, null);

            // Each option takes a control row and then skips a row, matching the two rows
            // addOption counted. With multiLine false the description area is never created, but
            // its row is still skipped.
            int row = 0;
            for (OptionState option : group.optionStates.values()) {
                final boolean multiLine = false;

                JComponent component = null;
                JLabel label = null;
                GridBagConstraints lblConstraints = null;
                // Check boxes carry their own text, so only non-boolean options get a
                // right-aligned label in column 0, with the tooltip from describeOption.
                if (option.option.getType()!=OptionType.BOOLEAN) {
                    String desc[] = describeOption(option.option);
                    label = new JLabel(desc[0]+':');
                    if (desc[1]!=null)
                        label.setToolTipText(desc[1]);
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                    lblConstraints = new GridBagConstraints();
                    lblConstraints.fill = GridBagConstraints.BOTH;
                    lblConstraints.insets = new Insets(0, 0, multiLine ? 0 : 5, 5);
                    lblConstraints.gridx = 0;
                    lblConstraints.gridy = row;
                }

                // Each factory below also sets the control's binding on the state and may adjust
                // these constraints, such as fill or, for booleans, spanning both columns.
                GridBagConstraints cmpConstraints = new GridBagConstraints();
                cmpConstraints.gridx = 1;
                cmpConstraints.gridy = row;
                cmpConstraints.insets = new Insets(0, 0, 0, 5);
                switch (option.option.getType()) {
                    case BOOLEAN:
                        component = createBooleanControl(option, cmpConstraints);
                        break;
                    case CHARACTER:
                        component = createCharacterControl(option, cmpConstraints);
                        break;
                    case DOUBLE:
                        component = createDoubleControl(option, cmpConstraints);
                        break;
                    case ENUM:
                        final JComponent cb = createEnumControl(option, cmpConstraints);
                        component = cb;
                        break;
                    case LONG:
                        component = createNumberControl(option, cmpConstraints, true);
                        break;
                    case INTEGER:
                        component = createNumberControl(option, cmpConstraints, false);
                        break;
                    case JSON:
                        final JTextField editField = new JTextField();
                        component = editField;
                        cmpConstraints.fill = GridBagConstraints.BOTH;
                        break;
                    case MAP:
                        break;
                    case SECRET:
                        component = createSecretControl(option, cmpConstraints);
                        break;
                    case STRING:
                        component = createStringControl(option, cmpConstraints);
                        break;
                    case URI:
                        final JComponent uriComponent = createUriControl(option, cmpConstraints);
                        component = uriComponent;
                        break;
                }

                if (label!=null) {
                    group.panel.add(label, lblConstraints);
                    label.setLabelFor(component);
                }

                // The control gets an 8-pixel bottom gap, which replaces the insets set before the
                // factory ran.
                if (!multiLine)
                    cmpConstraints.insets = new Insets(0, 0, 8, 5);
                group.panel.add(component, cmpConstraints);

                ++row;

                if (multiLine) {
                    GridBagConstraints dsConstraints = new GridBagConstraints();
                    final JTextArea dsText = createAutoSizingArea(group.panel, "", row++, dsConstraints);
                    group.panel.add(dsText, dsConstraints);
                }

                ++row;

            }
        }

        tabs.addTab("About", null, createAboutPanel(driverInfo), null);

        JPanel connStrPanel = createConnectionStringPanel();
        JPanel buttonPanel = createButtonPanel();

        // Content pane rows: the tabs take all extra height, while the connection string panel and
        // the buttons keep their preferred height.
        final GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
        gridBagLayout.columnWeights = new double[]{1.0};
        gridBagLayout.rowWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
        getContentPane().setLayout(gridBagLayout);

        GridBagConstraints gbc_tabs = new GridBagConstraints();
        gbc_tabs.anchor = GridBagConstraints.NORTHWEST;
        gbc_tabs.fill = GridBagConstraints.BOTH;
        gbc_tabs.weighty = 1;
        gbc_tabs.insets = new Insets(0, 5, 5, 5);
        gbc_tabs.gridx = 0;
        gbc_tabs.gridy = 0;
        getContentPane().add(tabs, gbc_tabs);

        GridBagConstraints gbc_connStrPanel = new GridBagConstraints();
        gbc_connStrPanel.anchor = GridBagConstraints.NORTHWEST;
        gbc_connStrPanel.fill = GridBagConstraints.BOTH;
        gbc_connStrPanel.insets = new Insets(5, 5, 5, 5);
        gbc_connStrPanel.gridx = 0;
        gbc_connStrPanel.gridy = 1;
        getContentPane().add(connStrPanel, gbc_connStrPanel);

        GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
        gbc_buttonPanel.fill = GridBagConstraints.BOTH;
        gbc_buttonPanel.gridx = 0;
        gbc_buttonPanel.gridy = 2;
        getContentPane().add(buttonPanel, gbc_buttonPanel);
    }

    /**
     * Shows the errors from collectSettings as an HTML table inside a message box. Entries with a
     * name come first as 'name: message' rows, followed by entries without a name as full-width
     * rows. showMessageDialog builds a non-resizable dialog, so the hierarchy listener makes it
     * resizable once the editor is placed in it, letting long lists be enlarged.
     */
    private void showErrors(Collection<SettingEntry> errors) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<table>");
        for (SettingEntry err : errors) {
            if (err.name!=null) {
                sb.append("<tr><td valign=top><b>&#x2022;&#xA0;").append(err.name).append(":</b></td><td> ")
                        .append(err.message)
                        .append("</td></tr>");
            }
        }
        for (SettingEntry err : errors) {
            if (err.name==null) {
                sb.append("<tr><td colspan=2><b>&#x2022;&#xA0;</b>").append(err.message)
                        .append("</td></tr>");
            }
        }
        sb.append("</table>");

        final JEditorPane editor = new JEditorPane();
        editor.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        editor.setPreferredSize(new Dimension(520, 180));
        editor.setEditable(false);
        editor.setContentType("text/html");
        editor.setText(sb.toString());
        editor.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                final Window window = SwingUtilities.getWindowAncestor(editor);
                if (window instanceof Dialog) {
                    Dialog dialog = (Dialog)window;
                    if (!dialog.isResizable()) {
                        dialog.setResizable(true);
                    }
                }
            }
        });
        final JScrollPane scrollPane = new JScrollPane(editor);
        JOptionPane.showMessageDialog(this, scrollPane, "Connection String Errors", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Builds a character editor with three synced views of one code point: a text field for the
     * character itself, a decimal spinner and a hex field, plus a label with the description from
     * controlDescriptions. The binding reads the spinner model. Each view's handler updates the
     * other two and then calls applyControlValue.
     */
    private JComponent createCharacterControl(final OptionState state, GridBagConstraints constraints) {
        final JComponent component;
        final JPanel panel = new JPanel();
        final GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0};
        gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        panel.setLayout(gridBagLayout);

        // Starting values only; a non-null default below replaces them before the dialog is shown.
        final SpinnerNumberModel codepointModel = new SpinnerNumberModel(0x54, 0, Character.MAX_CODE_POINT, 1);
        MaskFormatter hexFormat = null;
        try {
            // The mask keeps a literal '0x' followed by six positions of hex digits or spaces,
            // enough for every code point up to 10FFFF. If the mask cannot be built, the field is
            // created with a null formatter.
            hexFormat = new MaskFormatter("0x******");
            hexFormat.setValidCharacters("0123456789abcdefABCDEF ");
        } catch (ParseException e) {}

        final JTextField charField = new JTextField();
        final JSpinner codepointSpinner = new JSpinner(codepointModel);
        final JFormattedTextField hexField = new JFormattedTextField(hexFormat);
        final JLabel descField = new JLabel();

        charField.setColumns(2);
        charField.setHorizontalAlignment(SwingConstants.CENTER);
        codepointSpinner.setFont(UIManager.getFont("TextArea.font"));
        hexField.setFont(UIManager.getFont("TextArea.font"));
        hexField.setColumns(8);
        descField.setHorizontalAlignment(SwingConstants.LEFT);

        final JLabel charFieldLabel = new JLabel("Character:");
        charFieldLabel.setLabelFor(charField);

        panel.add(charFieldLabel, createConstraints(0, false));
        panel.add(charField, createConstraints(1, false));

        charField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Takes only the first code point of the typed text: UTF-32BE gives four bytes per
                // code point, and the first four are joined big-endian. Example: typing 'é' gives
                // bytes 00 00 00 E9, which is 233. When this changes the spinner model, its change
                // listener also fires, updating the views and applying the value before the call
                // below applies it again.
                final String charFieldText = charField.getText();
                if (charFieldText.length()>0) {
                    try {
                        byte[] chars = charFieldText.getBytes("UTF-32BE");
                        int codepoint =
                                (chars[0]&0x000000ff)<<24
                                | (chars[1]&0x000000ff)<<16
                                | (chars[2]&0x000000ff)<<8
                                | (chars[3]&0x000000ff);
                        hexField.setText(Integer.toHexString(codepoint));
                        codepointModel.setValue(codepoint);
                        String desc = controlDescriptions.get(codepoint);
                        descField.setText(desc==null ? "" : desc);
                    } catch (UnsupportedEncodingException ex) {
                        // ignore
                    }
                }
                applyControlValue(state);
            }
        });

        final JLabel codepointFieldLabel = new JLabel("Unicode codepoint:");
        codepointFieldLabel.setLabelFor(codepointSpinner);

        panel.add(codepointFieldLabel, createConstraints(2, false));
        codepointSpinner.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }
        });
        codepointSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Arrow clicks or typed decimals update the character, the hex text and the
                // description, then write the option.
                int codepoint = (Integer)codepointModel.getValue();
                hexField.setText(Integer.toHexString(codepoint));
                charField.setText(new String(Character.toChars(codepoint)));
                String desc = controlDescriptions.get(codepoint);
                descField.setText(desc==null ? "" : desc);
                applyControlValue(state);
            }
        });
        panel.add(codepointSpinner, createConstraints(3, false));

        final JLabel paren1 =new JLabel("(decimal)");
        paren1.setLabelFor(charField);
        panel.add(paren1, createConstraints(4, false));

        hexField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // substring(2) drops the '0x' literal, and the spaces left in unfilled mask
                // positions are removed, so '0x1F600 ' parses as 1F600, which is 128512. A value
                // beyond the Unicode range puts the spinner's code point back into the field
                // instead.
                final String hexCodepoint = hexField.getText().substring(2).replace(" ", "");
                if (!hexCodepoint.isEmpty()) {
                    final int codepoint = Integer.parseInt(hexCodepoint, 16);
                    if (!Character.isValidCodePoint(codepoint)) {
                        hexField.setText(Integer.toHexString((Integer)codepointModel.getValue()));
                    } else {
                        codepointModel.setValue(codepoint);
                        charField.setText(new String(Character.toChars(codepoint)));
                        String desc = controlDescriptions.get(codepoint);
                        descField.setText(desc==null ? "" : desc);
                    }
                }
                applyControlValue(state);
            }
        });
        panel.add(hexField, createConstraints(5, false));

        JLabel paren2 = new JLabel("(hex)");
        panel.add(paren2, createConstraints(6, false));

        panel.add(descField, createConstraints(7, true));
        component = panel;
        // A Character default is shown in all views at once; without one, the spinner keeps its
        // starting value.
        if (state.option.getDefaultValue()!=null) {
            final Integer defCodepoint= ((int)(Character)state.option.getDefaultValue());
            charField.setText(new String(Character.toChars(defCodepoint)));
            hexField.setText(Integer.toHexString(defCodepoint));
            codepointModel.setValue(defCodepoint);
            String desc = controlDescriptions.get(defCodepoint);
            descField.setText(desc==null ? "" : desc);
        }

        state.binding = new ControlBinding() {
            @Override
            public void setValue(Object value) {
                // Null values and the code point already in the spinner are ignored. Otherwise all
                // views are set, and the spinner change fires applyControlValue.
                final Integer defCodepoint= value==null ? null : Integer.valueOf((Character)value);
                if (defCodepoint!=null && defCodepoint.intValue()!=(Integer)codepointSpinner.getValue()) {
                    charField.setText(new String(Character.toChars(defCodepoint)));
                    hexField.setText(Integer.toHexString(defCodepoint));
                    codepointSpinner.setValue(defCodepoint);
                    String desc = controlDescriptions.get(defCodepoint);
                    descField.setText(desc==null ? "" : desc);
                }
            }
            @Override
            public Object getValue() {
                // A code point outside the Basic Multilingual Plane needs two UTF-16 chars and
                // cannot fit in one Character, so U+FFFD is returned for it.
                final char[] chars = Character.toChars((Integer)codepointSpinner.getValue());
                if (chars.length==1)
                    return chars[0];
                else
                    return '\uFFFD';
            }
            @Override
            public void setEditable(boolean editable) {
                charField.setEditable(editable);
                codepointSpinner.setEnabled(editable);
                hexField.setEditable(editable);
            }
        };

        constraints.fill = GridBagConstraints.BOTH;
        return component;
    }

    /**
     * Constraints for one cell of the character editor's single row at column x, anchored left
     * with a 5-pixel gap below and to the right. Fill is used only for the trailing description
     * label.
     */
    private static GridBagConstraints createConstraints(int x, boolean fill) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        if (fill)
            constraints.fill = GridBagConstraints.BOTH;
        constraints.gridy = 0;
        constraints.gridx = x;
        constraints.insets = new Insets(0, 0, 5, 5);
        return constraints;
    }

    /**
     * Builds a check box that holds both the option's text and its value, so it spans the label
     * and control columns. Its item listener applies the value on every change, including changes
     * made through the binding, while focus only shows help.
     */
    private JComponent createBooleanControl(final OptionState state, GridBagConstraints constraints) {
        final JCheckBox checkBox;
        final String[] desc = describeOption(state.option);
        checkBox = new JCheckBox(desc[0]);
        if (desc[1]!=null)
            checkBox.setToolTipText(desc[1]);
        checkBox.setSelected(state.option.getDefaultValue()!=null && (Boolean)state.option.getDefaultValue());
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        checkBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }
        });
        checkBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                applyControlValue(state);
            }
        });

        state.binding = new ControlBinding() {
            @Override
            public void setValue(Object value) {
                // An equal value is skipped, so no item event fires and the connection string is
                // left alone.
                if ((Boolean)value==checkBox.isSelected()) {
                    // no-op
                } else {
                    checkBox.setSelected((Boolean)value);
                }
            }
            @Override
            public Object getValue() {
                return checkBox.isSelected();
            }

            @Override
            public void setEditable(boolean editable) {
                checkBox.setEnabled(editable);
            }
        };

        return checkBox;
    }

    /**
     * Returns {label text, tooltip or null}. The label is the description, or the option name when
     * there is none. The tooltip gives the upper-cased option name only when a description exists,
     * and the short name when one exists. Example: description 'Page size', name pageSize and
     * short name ps give {'Page size', 'Option Name=PAGESIZE | Short Option Name=ps'}; no
     * description and no short name give {'pageSize', null}.
     */
    private String[] describeOption(OptionSpec option) {
        String desc = option.getDescription();
        final StringBuilder buf = new StringBuilder();
        if (desc==null) {
            desc = option.getName();
        } else {
            buf.append("Option Name=").append(option.getName().toUpperCase());
            if (option.getShortName()!=null)
                buf.append(" | ");
        }
        if (option.getShortName()!=null)
            buf.append("Short Option Name=").append(option.getShortName());
        return new String[] { desc, buf.length()==0 ? null : buf.toString() };
    }

    /**
     * Builds a locale-formatted number field for DOUBLE options, starting at the default. The
     * value is applied when the field loses focus. The binding ignores null and equal values, so a
     * parse without this option leaves the field as it was.
     */
    private JComponent createDoubleControl(final OptionState state, GridBagConstraints constraints) {
        final JComponent component;
        NumberFormat format = NumberFormat.getNumberInstance();
        final JFormattedTextField numberEdit = new JFormattedTextField(format);
        numberEdit.setValue(state.option.getDefaultValue());
        component = numberEdit;
        constraints.fill = GridBagConstraints.BOTH;
        numberEdit.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                applyControlValue(state);
            }
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }
        });
        state.binding = new ControlBinding() {
            @Override
            public void setValue(Object value) {
                if (value==null) {
                    // no-op
                } else if (StringUtils.equal(value, numberEdit.getValue())) {
                    // no-op
                } else {
                    numberEdit.setValue(value);
                }
            }
            @Override
            public Object getValue() {
                return numberEdit.getValue();
            }

            @Override
            public void setEditable(boolean editable) {
                numberEdit.setEditable(editable);
            }
        };
        return component;
    }

    /**
     * Builds either a row of radio buttons or a combo box for an enum whose choice names come from
     * getMin; fitsInRadioButtons decides which. In both forms the value is the Short index of the
     * choice, starting at the default index, or 0 when there is no default.
     */
    private JComponent createEnumControl(final OptionState state, GridBagConstraints constraints) {
        final JComponent component;

        final String[] choices = (String[])state.option.getMin();
        final short defIdx;
        if (state.option.getDefaultValue()==null)
            defIdx = 0;
        else
            defIdx = (Short)state.option.getDefaultValue();
        if (fitsInRadioButtons(choices)) {
            final JPanel panel = new JPanel();
            final ButtonGroup group = new ButtonGroup();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
            Short j = 0;
            while (j<choices.length) {
                final JRadioButton rbutton = new JRadioButton(choices[j]);
                rbutton.setSelected(j==defIdx);
                rbutton.addFocusListener(new FocusListener() {
                    @Override
                    public void focusLost(FocusEvent e) {
                    }
                    @Override
                    public void focusGained(FocusEvent e) {
                        showOptionHelp(state);
                    }
                });
                // Button change events also fire for rollover and press, not only for selection,
                // so this listener runs often. It applies only when some button in the group is
                // selected, and applyControlValue then writes the same text again when nothing
                // changed.
                rbutton.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        final Enumeration<AbstractButton> en = group.getElements();
                        while (en.hasMoreElements()) {
                            if (en.nextElement().isSelected()) {
                                applyControlValue(state);
                                break;
                            }
                        }
                    }
                });
                panel.add(rbutton);
                group.add(rbutton);
                ++j;
            }
            component = panel;
            constraints.fill = GridBagConstraints.BOTH;

            state.binding = new ControlBinding() {
                @Override
                public void setValue(Object value) {
                    if (value==null) {
                        // no-op
                    } else if (((Short)value).shortValue()==(Short)getValue()) {
                        // no-op
                    } else {
                        // Buttons were added to the group in choice order, so the button at
                        // position i is the one selected for index i.
                        final Enumeration<AbstractButton> en = group.getElements();
                        short j = 0;
                        while (en.hasMoreElements()) {
                            final AbstractButton rbutton = en.nextElement();
                            rbutton.setSelected(j==(Short)value);
                            ++j;
                        }
                    }
                }
                @Override
                public Object getValue() {
                    final Enumeration<AbstractButton> en = group.getElements();
                    short j = 0;
                    while (en.hasMoreElements()) {
                        final AbstractButton rbutton = en.nextElement();
                        if (rbutton.isSelected()) {
                            return j;
                        }
                        ++j;
                    }
                    // With no button selected, the default index is reported.
                    return defIdx;
                }

                @Override
                public void setEditable(boolean editable) {
                    final Enumeration<AbstractButton> en = group.getElements();
                    while (en.hasMoreElements()) {
                        en.nextElement().setEnabled(editable);
                    }
                }
            };
        } else {
            final JComboBox<String> combo = new JComboBox<String>();
            combo.setModel(new DefaultComboBoxModel<String>(choices));
            if (state.option.getDefaultValue()!=null)
                combo.setSelectedIndex(defIdx);
            component = combo;

            combo.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                }
                @Override
                public void focusGained(FocusEvent e) {
                    showOptionHelp(state);
                }
            });
            // A combo selection change fires two item events, one for the deselection and one for
            // the selection; both apply the current selection.
            combo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    applyControlValue(state);
                }
            });
            state.binding = new ControlBinding() {
                @Override
                public void setValue(Object value) {
                    if (((Short)value).shortValue()==combo.getSelectedIndex()) {
                        // no-op
                    } else {
                        combo.setSelectedIndex((Short)value);
                    }
                }
                @Override
                public Object getValue() {
                    return (short)combo.getSelectedIndex();
                }
                @Override
                public void setEditable(boolean editable) {
                    combo.setEnabled(editable);
                }
            };
            // Horizontal fill keeps the combo box at its natural height.
            constraints.fill = GridBagConstraints.HORIZONTAL;
        }
        return component;
    }

    /**
     * Radio buttons are used for one to five choices whose names total at most 50 characters.
     * Example: None, Basic and OAuth2 total 15 characters, so they fit; six choices, or a null
     * array, go to a combo box.
     */
    private boolean fitsInRadioButtons(String[] choices) {
        if (choices==null || choices.length==0 || choices.length>5)
            return false;
        int rem = 50;
        for (String choice : choices) {
            rem -= choice.length();
        }
        return rem>=0;
    }

    /**
     * Builds a spinner bounded by the option's min and max, holding Long values for LONG options
     * and Integer values for INTEGER ones; a null default starts at min. Every change, including
     * arrow clicks, applies the value at once. The binding always returns a Long, widening the int
     * for INTEGER options.
     */
    private JComponent createNumberControl(final OptionState state, GridBagConstraints constraints, final boolean longNumber) {
        final JComponent component;

        final JSpinner spinner;
        final StringBuilder sb = new StringBuilder();
        if (longNumber) {
            final long min = (Long)state.option.getMin();
            final long max = (Long)state.option.getMax();
            Object intVal = state.option.getDefaultValue();
            if (intVal==null)
                intVal = state.option.getMin();
            spinner = new JSpinner(new SpinnerNumberModel(Long.valueOf((Long)intVal), Long.valueOf(min), Long.valueOf(max), Integer.valueOf(1)));
            sb.append("Minimum=").append(min).append(", Maximum=").append(max);
        } else {
            final int min = (Integer)state.option.getMin();
            final int max = (Integer)state.option.getMax();
            Object intVal = state.option.getDefaultValue();
            if (intVal==null)
                intVal = state.option.getMin();
            spinner = new JSpinner(new SpinnerNumberModel((int)(Integer)intVal, min, max, 1));
            sb.append("Minimum=").append(min).append(", Maximum=").append(max);
        }
        spinner.setToolTipText(sb.toString());
        component = spinner;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.VERTICAL;
        // Focus lands on the spinner's inner editor field rather than the spinner, so the help
        // listeners go on every descendant; holding the tree lock keeps the child list stable
        // while it is walked.
        synchronized(spinner.getTreeLock()) { // attach the help listener to the spinner's inner components too
            bindFocusListeners(spinner, state);
        }
        spinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                applyControlValue(state);
            }
        });
        state.binding = new ControlBinding() {
            @Override
            public void setValue(Object value) {
                if (StringUtils.equal(value, spinner.getValue())) {
                    // no-op
                } else {
                    spinner.setValue(value);
                }
            }
            @Override
            public Object getValue() {
                Number value = (Number)spinner.getValue();
                return longNumber ? value.longValue() : (long)value.intValue();
            }
            @Override
            public void setEditable(boolean editable) {
                spinner.setEnabled(editable);
            }
        };
        return component;
    }


    /**
     * Adds a help-on-focus listener to each descendant of parent, depth first; parent itself gets
     * none.
     */
    private void bindFocusListeners(JComponent parent, final OptionState state) {
        for (Component comp : parent.getComponents()) {
            if (comp instanceof JComponent)
                bindFocusListeners((JComponent) comp, state);
            comp.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                }

                @Override
                public void focusGained(FocusEvent e) {
                    showOptionHelp(state);
                }
            });
        }
    }


    /**
     * Builds a password field with a toggle that reveals the text. The value is applied on focus
     * loss. getValue returns null for an empty field, which applyControlValue writes as empty text
     * and so removes the option. A non-empty value is written into the connection string like any
     * other option's.
     */
    private JComponent createSecretControl(final OptionState state, GridBagConstraints constraints) {
        final JComponent component;

        final JPanel panel = new JPanel();
        final GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0, 0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0};
        gridBagLayout.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        panel.setLayout(gridBagLayout);

        final JPasswordField passwordField = new JPasswordField();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panel.add(passwordField, gridBagConstraints);
        passwordField.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                applyControlValue(state);
            }
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }
        });

        final JToggleButton rightButton = new JToggleButton();
        rightButton.setMargin(new Insets(0, 0, 0, 0));
        rightButton.setIconTextGap(0);
        rightButton.setIcon(slashIcon);
        rightButton.setSelectedIcon(plainIcon);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panel.add(rightButton, gridBagConstraints);
        // The look and feel's echo character is saved so that hiding the text again restores it;
        // echo character 0 shows the text as typed.
        final char echoChar = passwordField.getEchoChar();
        rightButton.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }
        });
        rightButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                passwordField.setEchoChar(e.getStateChange()==ItemEvent.SELECTED ? (char)0 : echoChar);
            }
        });

        component = panel;

        state.binding = new ControlBinding() {
            @Override
            public void setValue(Object value) {
                // Null is ignored, so reloading a string without the secret leaves the typed
                // secret in place; a different char array replaces the text.
                if (value==null) {
                    // no-op
                } else if (!Arrays.equals((char[])value, passwordField.getPassword())) {
                    passwordField.setText(new String((char[])value));
                }
            }
            @Override
            public Object getValue() {
                final char[] chars = passwordField.getPassword();
                return chars==null || chars.length==0 ? null : chars;
            }

            @Override
            public void setEditable(boolean editable) {
                passwordField.setEditable(editable);
            }
        };

        constraints.fill = GridBagConstraints.BOTH;
        return component;
    }

    /**
     * Builds a plain text field for STRING options, starting at the default. The value is applied
     * when focus leaves the field. The binding ignores null, so a reload that no longer contains
     * the option keeps the current text.
     */
    private JComponent createStringControl(final OptionState state, GridBagConstraints constraints) {
        final JComponent component;

        final JTextField textField = new JTextField();
        textField.setText((String)state.option.getDefaultValue());
        component = textField;
        constraints.fill = GridBagConstraints.BOTH;
        textField.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                applyControlValue(state);
            }
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }
        });
        state.binding = new ControlBinding() {
            @Override
            public void setValue(Object value) {
                if (value==null) {
                    // no-op
                } else if (StringUtils.equal(value, textField.getText())) {
                    // no-op
                } else {
                    textField.setText((String)value);
                }
            }
            @Override
            public Object getValue() {
                return textField.getText();
            }

            @Override
            public void setEditable(boolean editable) {
                textField.setEditable(editable);
            }
        };
        return component;
    }

    /**
     * Builds a text field with a '...' button that picks a file and writes it as a file: URI. The
     * binding expects java.net.URI values from the parser and returns the field text as a String.
     * In this control only the browse button applies the value; the text field's focus listener
     * shows help.
     */
    private JComponent createUriControl(final OptionState state, GridBagConstraints constraints) {
        final JComponent component;

        final JPanel panel = new JPanel();
        final GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0, 0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0};
        gridBagLayout.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        panel.setLayout(gridBagLayout);

        final JTextField editField = new JTextField();
        editField.setText((String)state.option.getDefaultValue());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panel.add(editField, gridBagConstraints);
        editField.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }
        });

        final JButton browseButton = new JButton("...");
        browseButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panel.add(browseButton, gridBagConstraints);
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(state.option.getName());
        String optionName = state.option.getName();
        browseButton.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }
            @Override
            public void focusGained(FocusEvent e) {
                showOptionHelp(state);
            }
        });

        component = panel;

        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pre-selects the current file in the chooser when the text is a file: URI, has no
                // scheme, or has a one-letter scheme taken as a drive, such as 'C:/data/a.txt',
                // which URI parses with scheme C. Text that is not a valid URI, or a relative URI
                // that File rejects, leaves the chooser as it was.
                fileChooser.setDialogTitle(optionName);
                final String val = editField.getText();
                if (!StringUtils.isEmpty(val)) {
                    try {
                        final URI uri = new URI(val);
                        final String scheme = uri.getScheme();
                        if (scheme==null || scheme.equalsIgnoreCase("file")) {
                            fileChooser.setSelectedFile(new File(uri));
                        } else if (isDriveLetterUri(uri)) {
                            fileChooser.setSelectedFile(new File(val));
                        }
                    } catch (URISyntaxException | IllegalArgumentException ef) {
                        // ignore
                    }
                }
                // Approving replaces the text with the chosen file's absolute file: URI and writes
                // the option.
                if (fileChooser.showOpenDialog(SessionDialog.this)==JFileChooser.APPROVE_OPTION) {
                    editField.setText(fileChooser.getSelectedFile().toURI().toString());
                    applyControlValue(state);
                }
            }
        });
        state.binding = new ControlBinding() {
            @Override
            public void setValue(Object value) {
                if (value==null) {
                    // no-op
                } else if (StringUtils.equal(value, editField.getText())) {
                    // no-op
                } else {
                    editField.setText(((URI)value).toString());
                }
            }
            @Override
            public Object getValue() {
                return editField.getText();
            }

            @Override
            public void setEditable(boolean editable) {
                editField.setEditable(editable);
                browseButton.setEnabled(editable);
            }
        };
        constraints.fill = GridBagConstraints.BOTH;

        return component;
    }

    /**
     * True when the scheme is a single ASCII letter, as when a drive path like 'd:/x' is parsed as
     * a URI. The scheme must be non-null; the browse handler calls this only after ruling out a
     * null scheme.
     */
    private static boolean isDriveLetterUri(URI uri) {
        final String scheme = uri.getScheme();
        if (scheme.length()!=1)
            return false;
        final char letter = scheme.charAt(0);
        return (letter>='A' && letter<='Z') || (letter>='a' && letter<='z');
    }


    /**
     * Builds the bordered panel with the editable connection string and the Include defaults and
     * Short Names check boxes. The check boxes only set the flags that applyControlValue reads, so
     * they take effect on the next control edit or on Canonical. Editing the text directly
     * re-parses it when focus leaves.
     */
    private JPanel createConnectionStringPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createLineBorder(Color.black));
        GridBagConstraints panelConstraints = new GridBagConstraints();
        panelConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelConstraints.fill = GridBagConstraints.BOTH;
        panelConstraints.insets = new Insets(0, 0, 0, 5);
        panelConstraints.gridx = 0;
        panelConstraints.gridy = 1;
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]{0, 0, 0, 0};
        layout.rowHeights = new int[]{0, 66, 0};
        layout.columnWeights = new double[]{0.5, 0.5, Double.MIN_VALUE, Double.MIN_VALUE};
        layout.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        panel.setLayout(layout);

        JLabel connStringLabel = new JLabel("Connection String:");
        connStringLabel.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.insets = new Insets(5, 5, 0, 5);
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.fill = GridBagConstraints.BOTH;
        labelConstraints.gridx = 0;
        labelConstraints.gridy = 0;
        panel.add(connStringLabel, labelConstraints);

        JCheckBox defaultsCheckBox = new JCheckBox("Include defaults?");
        defaultsCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints defaultsConstraints = new GridBagConstraints();
        defaultsConstraints.insets = new Insets(5, 5, 0, 5);
        defaultsConstraints.anchor = GridBagConstraints.EAST;
        defaultsConstraints.fill = GridBagConstraints.BOTH;
        defaultsConstraints.gridx = 1;
        defaultsConstraints.gridy = 0;
        panel.add(defaultsCheckBox, defaultsConstraints);
        defaultsCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                includeDefaults = defaultsCheckBox.isSelected();
            }
        });

        JCheckBox chckbxShortNames = new JCheckBox("Short Names?");
        chckbxShortNames.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints shortNamesConstraints = new GridBagConstraints();
        shortNamesConstraints.insets = new Insets(5, 5, 0, 5);
        shortNamesConstraints.anchor = GridBagConstraints.EAST;
        shortNamesConstraints.fill = GridBagConstraints.BOTH;
        shortNamesConstraints.gridx = 2;
        shortNamesConstraints.gridy = 0;
        panel.add(chckbxShortNames, shortNamesConstraints);
        chckbxShortNames.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                useShortNames = chckbxShortNames.isSelected();
            }
        });
        final JTextArea connStrArea = this.connectionStringArea = new JTextArea();
        connStringLabel.setLabelFor(connStrArea);
        connStrArea.setFont(UIManager.getFont("Label.font"));
        connStrArea.setLineWrap(true);
        // Clearing the traversal key sets makes Tab and Shift+Tab move focus out of the area, as
        // in other fields, instead of inserting a tab; the focus loss then triggers the re-parse
        // below.
        connStrArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        connStrArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
        GridBagConstraints connStrConstraints = new GridBagConstraints();
        connStrConstraints.insets = new Insets(0, 5, 5, 5);
        connStrConstraints.fill = GridBagConstraints.BOTH;
        connStrConstraints.gridx = 0;
        connStrConstraints.gridy = 1;
        connStrConstraints.gridwidth = 3;
        panel.add(connStrArea, connStrConstraints);
        // previousText records the text when focus is gained, so a re-parse happens only when the
        // text changed in between. Parse errors are not shown here; they surface on OK or Apply.
        connStrArea.addFocusListener(new FocusListener() {
            private String previousText = null;
            @Override
            public void focusLost(FocusEvent e) {
                if (!connStrArea.getText().equals(previousText)) {
                    connectionString = connStrArea.getText();
                    collectSettings();
                    loadSettingValues();
                }
                previousText = null;
            }
            @Override
            public void focusGained(FocusEvent e) {
                previousText = connStrArea.getText();
            }
        });
        return panel;
    }

    /**
     * Builds a read-only wrapped text area that sits under a control as a description row, drawn
     * in a dimmed foreground on the panel's background. It recomputes its row count whenever it is
     * resized, so the layout grows and shrinks with the wrapped text.
     */
    private JTextArea createAutoSizingArea(final JPanel scrollPane, final String text, int row, GridBagConstraints gridBagConstraints) {
        final JTextArea dsText = new JTextArea(text){
            @Override
            public void reshape(int x, int y, int width, int height) {
                super.reshape(x, y, width, height);
                // Above five rows, the count is replaced by the text length divided by 80, so a
                // 600-character text asks for 7 rows.
                int rows = countRows(this);
                if (rows>5)
                    rows = text.length() / 80;
                if (rows!=getRows())
                    setRows(rows);
                invalidate();
                validate();
            }
        };
        dsText.setLineWrap(true);
        dsText.setWrapStyleWord(true);
        dsText.setColumns(1);
        dsText.setRows(1);
        dsText.setPreferredSize(new Dimension(1, 0));
        dsText.setFont(UIManager.getFont("Label.font"));
        dsText.setEditable(false);
        dsText.setBackground(scrollPane.getBackground());
        Color bg = dsText.getBackground();
        Color fg = dsText.getForeground();
        float[] bgLevels = bg.getRGBColorComponents(new float[3]);
        float[] fgLevels = fg.getRGBColorComponents(new float[3]);
        // Interpolate foreground between background and full foreground at a ratio of 2:1
        fgLevels[0] = (fgLevels[0]+fgLevels[0]+bgLevels[0]) / 3;
        fgLevels[1] = (fgLevels[1]+fgLevels[1]+bgLevels[1]) / 3;
        fgLevels[2] = (fgLevels[2]+fgLevels[2]+bgLevels[2]) / 3;
        // Example: black text on a white background gives (0+0+1)/3, a grey of about 0.33 in each
        // channel.
        dsText.setForeground(new Color(fgLevels[0], fgLevels[1], fgLevels[2]));

        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 8, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        return dsText;
    }

    /**
     * Rows of wrapped text: the preferred height of the root view's first child divided by one
     * line height, so 48 pixels of text at a 16-pixel line height is 3 rows.
     */
    private static int countRows(JTextArea area) {
        return ((int)area.getUI().getRootView(area).getView(0).getPreferredSpan(View.Y_AXIS)) / area.getFontMetrics(area.getFont()).getHeight();
    }


    /**
     * Builds the About tab: labelled rows for file name, version, file date and file size in
     * columns 0 and 1, a notice text in row 5, and the favicon spanning the rows in column 2. Only
     * the version comes from the driver. Row 5 takes the spare height, so the rows stay at the
     * top.
     */
    private JPanel createAboutPanel(DriverInfo driver) {
        final JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0, 0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
        gridBagLayout.columnWeights = new double[]{0.0, 1.0, 0.0};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        panel.setLayout(gridBagLayout);

        final JLabel fnLabel = new JLabel("File Name:");
        final GridBagConstraints fnConstraints = new GridBagConstraints();
        fnConstraints.anchor = GridBagConstraints.WEST;
        fnConstraints.insets = new Insets(0, 0, 5, 5);
        fnConstraints.gridx = 0;
        fnConstraints.gridy = 0;
        panel.add(fnLabel, fnConstraints);

        final JLabel filenameLabel = new JLabel("New label");
        fnLabel.setLabelFor(filenameLabel);
        final GridBagConstraints filenameConstraints = new GridBagConstraints();
        filenameConstraints.anchor = GridBagConstraints.WEST;
        filenameConstraints.gridwidth = 2;
        filenameConstraints.insets = new Insets(0, 0, 5, 5);
        filenameConstraints.gridx = 1;
        filenameConstraints.gridy = 0;
        panel.add(filenameLabel, filenameConstraints);

        final JLabel vsLabel = new JLabel("Version:");
        final GridBagConstraints vsConstraints = new GridBagConstraints();
        vsConstraints.anchor = GridBagConstraints.WEST;
        vsConstraints.insets = new Insets(0, 0, 5, 5);
        vsConstraints.gridx = 0;
        vsConstraints.gridy = 1;
        panel.add(vsLabel, vsConstraints);

        final JLabel versionLabel = new JLabel(driver.getVersion());
        vsLabel.setLabelFor(versionLabel);
        final GridBagConstraints versionConstraints = new GridBagConstraints();
        versionConstraints.anchor = GridBagConstraints.WEST;
        versionConstraints.gridwidth = 2;
        versionConstraints.insets = new Insets(0, 0, 5, 5);
        versionConstraints.gridx = 1;
        versionConstraints.gridy = 1;
        panel.add(versionLabel, versionConstraints);

        final JLabel fdLabel = new JLabel("File Date:");
        final GridBagConstraints fdConstraints = new GridBagConstraints();
        fdConstraints.anchor = GridBagConstraints.WEST;
        fdConstraints.insets = new Insets(0, 0, 5, 5);
        fdConstraints.gridx = 0;
        fdConstraints.gridy = 2;
        panel.add(fdLabel, fdConstraints);

        final JLabel filedateLabel = new JLabel("New label");
        fdLabel.setLabelFor(filedateLabel);
        final GridBagConstraints filedateConstraints = new GridBagConstraints();
        filedateConstraints.anchor = GridBagConstraints.WEST;
        filedateConstraints.gridwidth = 2;
        filedateConstraints.insets = new Insets(0, 0, 5, 5);
        filedateConstraints.gridx = 1;
        filedateConstraints.gridy = 2;
        panel.add(filedateLabel, filedateConstraints);

        final JLabel fsLabel = new JLabel("File Size:");
        final GridBagConstraints fsConstraints = new GridBagConstraints();
        fsConstraints.anchor = GridBagConstraints.WEST;
        fsConstraints.insets = new Insets(0, 0, 5, 5);
        fsConstraints.gridx = 0;
        fsConstraints.gridy = 3;
        panel.add(fsLabel, fsConstraints);

        final JLabel filesizeLabel = new JLabel("New label");
        fsLabel.setLabelFor(filesizeLabel);
        final GridBagConstraints filesizeConstraints = new GridBagConstraints();
        filesizeConstraints.gridwidth = 2;
        filesizeConstraints.anchor = GridBagConstraints.WEST;
        filesizeConstraints.insets = new Insets(0, 0, 5, 5);
        filesizeConstraints.gridx = 1;
        filesizeConstraints.gridy = 3;
        panel.add(filesizeLabel, filesizeConstraints);

        final JTextArea textArea = new JTextArea();
        textArea.setBackground(panel.getBackground());
        textArea.setFont(UIManager.getFont("Panel.font"));
        // The year is read from the clock each time the panel is built.
        textArea.setText("\u00a9 Example Vendor 1988-" + Calendar.getInstance().get(Calendar.YEAR) + "\nAll rights reserved.\n100 Example Road\nSpringfield, XX 00000");
        final GridBagConstraints textConstraints = new GridBagConstraints();
        textConstraints.anchor = GridBagConstraints.NORTHWEST;
        textConstraints.insets = new Insets(0, 0, 0, 5);
        textConstraints.gridx = 1;
        textConstraints.gridy = 5;
        panel.add(textArea, textConstraints);

        final JLabel iconLabel = new JLabel();
        iconLabel.setIcon(faviconIcon);
        final GridBagConstraints iconConstraints = new GridBagConstraints();
        iconConstraints.gridheight = 6;
        iconConstraints.anchor = GridBagConstraints.SOUTHEAST;
        iconConstraints.gridx = 2;
        iconConstraints.gridy = 0;
        panel.add(iconLabel, iconConstraints);
        return panel;
    }

    /**
     * Builds the button row: Test Connect on the left, then a stretching strut, then OK, Cancel,
     * Apply, Reset and Canonical at 75 pixels each. OK is the root pane's default button, so Enter
     * presses it. OK and Apply both re-parse and save only when collectSettings returns null; OK
     * then closes the dialog.
     */
    private JPanel createButtonPanel() {
        final JPanel panel = new JPanel();
        final GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[] { 100, 0, 75, 75, 75, 75, 75, 0 };
        layout.rowHeights = new int[] { 23, 0 };
        layout.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
        layout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        panel.setLayout(layout);

        final JButton testButton = new JButton("Test Connect");
        testButton.setHorizontalAlignment(SwingConstants.LEFT);
        testButton.setHorizontalTextPosition(SwingConstants.LEADING);
        testButton.setActionCommand("Test");
        final GridBagConstraints testConstraints = new GridBagConstraints();
        testConstraints.anchor = GridBagConstraints.NORTHWEST;
        testConstraints.insets = new Insets(0, 5, 0, 0);
        testConstraints.gridx = 0;
        testConstraints.gridy = 0;
        panel.add(testButton, testConstraints);
        testButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Test Connect does nothing without an authentication method option. The method is
                // chosen by the model index in authMethodState.value, which follows the last
                // applied or loaded value, and credentials are prompted for only when that method
                // needs a user or password.
                if (authMethodState!=null) {
                    final AuthMethod authMethod = settingsLoader.getAuthenticators()[(Short)authMethodState.value];
                    if (authMethod.needsUser() || authMethod.needsPassword()) {
                        if (!ensureCredentials())
                            return;
                    }
                    testConnection();
                }
            }
        });

        final Component horizontalStrut = Box.createHorizontalStrut(20);
        final GridBagConstraints strutConstraints = new GridBagConstraints();
        strutConstraints.fill = GridBagConstraints.BOTH;
        strutConstraints.insets = new Insets(0, 0, 5, 5);
        strutConstraints.gridx = 1;
        strutConstraints.gridy = 0;
        panel.add(horizontalStrut, strutConstraints);

        final JButton okButton = new JButton("OK");
        okButton.setVerticalAlignment(SwingConstants.TOP);
        okButton.setActionCommand("OK");
        okButton.setToolTipText("Save these settings and exit");
        final GridBagConstraints okConstraints = new GridBagConstraints();
        okConstraints.anchor = GridBagConstraints.NORTHEAST;
        okConstraints.fill = GridBagConstraints.BOTH;
        okConstraints.insets = new Insets(0, 0, 5, 5);
        okConstraints.gridx = 2;
        okConstraints.gridy = 0;
        panel.add(okButton, okConstraints);
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final Collection<SettingEntry> errors = collectSettings();
                if (errors==null) {
                    savedConnectionString = connectionString;
                    dispose();
                } else {
                    showErrors(errors);
                }
            }
        });

        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("Cancel");
        cancelButton.setToolTipText("Revert to last saved settings and exit");
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        panel.add(cancelButton, gridBagConstraints);

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel closes without touching savedConnectionString; the working string keeps
                // any edits.
                dispose();
            }
        });
        final JButton applyButton = new JButton("Apply");
        applyButton.setActionCommand("Apply");
        applyButton.setToolTipText("Save these settings and continue editing");
        final GridBagConstraints applyConstraints = new GridBagConstraints();
        applyConstraints.anchor = GridBagConstraints.NORTHEAST;
        applyConstraints.fill = GridBagConstraints.BOTH;
        applyConstraints.insets = new Insets(0, 0, 5, 5);
        applyConstraints.gridx = 4;
        applyConstraints.gridy = 0;
        panel.add(applyButton, applyConstraints);
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final Collection<SettingEntry> errors = collectSettings();
                if (errors==null) {
                    savedConnectionString = connectionString;
                } else {
                    showErrors(errors);
                }
            }
        });
        final JButton resetButton = new JButton("Reset");
        resetButton.setActionCommand("Reset");
        resetButton.setToolTipText("Undo any changes made since the last save");
        final GridBagConstraints resetConstraints = new GridBagConstraints();
        resetConstraints.anchor = GridBagConstraints.NORTHEAST;
        resetConstraints.fill = GridBagConstraints.BOTH;
        resetConstraints.insets = new Insets(0, 0, 5, 5);
        resetConstraints.gridx = 5;
        resetConstraints.gridy = 0;
        panel.add(resetButton, resetConstraints);
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reset re-parses the last saved string and pushes its values into the controls.
                // Controls whose binding ignores null keep their text for options that string
                // lacks.
                connectionString = savedConnectionString;
                collectSettings();
                loadSettingValues();
            }
        });
        final JButton canonicalButton = new JButton("Canonical");
        canonicalButton.setActionCommand("Canonical");
        canonicalButton.setToolTipText("Remove items that have the same values as their defaults and reorder the remainder");
        final GridBagConstraints canonicalConstraints = new GridBagConstraints();
        canonicalConstraints.anchor = GridBagConstraints.NORTHEAST;
        canonicalConstraints.fill = GridBagConstraints.BOTH;
        canonicalConstraints.insets = new Insets(0, 0, 5, 5);
        canonicalConstraints.gridx = 6;
        canonicalConstraints.gridy = 0;
        panel.add(canonicalButton, canonicalConstraints);
        canonicalButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Canonical rebuilds the settings from the controls alone. The string is cut to
                // the head, and each option is applied in tab order; each one is appended at the
                // end, since no segment matches yet. Options equal to their defaults drop out
                // unless Include defaults is on, and text not tied to a control is lost. Example:
                // with a before b in the tabs, 'b=2;a=1' becomes 'a=1;b=2'.
                connectionString = connectionString.substring(0, driverName.length()+17);
                for (OptionGroup optGroup : optionGroups.values()) {
                    for (OptionState optState : optGroup.optionStates.values())
                        applyControlValue(optState);
                }
            }
        });
        return panel;
    }

    /**
     * Prompts for the credentials the current method needs and remembers them. A user or password
     * field is requested when the method says so, or when its control names include exactly 'user'
     * or 'password'; fields that are not needed are passed as null. The results are kept only for
     * what the method itself needs. Returns false when the prompt is cancelled, which stops Test
     * Connect.
     */
    private boolean ensureCredentials() {
        AuthMethod authMethod = settingsLoader.getAuthenticators()[(Short)authMethodState.value];
        boolean needUser = authMethod.needsUser();
        boolean needPass = authMethod.needsPassword();
        final String[] controlNames = authMethod.getControlNames();
        for (String ctl : controlNames==null ? new String[0] : controlNames) {
            needUser |= ctl.equals("user");
            needPass |= ctl.equals("password");
        }
        if (!needUser && !needPass)
            return true;
        // Needed fields start with the remembered value, or empty text when there is none, so a
        // second test only needs confirming.
        final CredentialsDialog dialog = new CredentialsDialog(this, needUser ? userName==null ? "" : userName : null, needPass ? password==null ? new char[0] : password : null);
        if (dialog.isConfirmed()) {
            if (authMethod.needsUser())
                userName = dialog.getUser();
            if (authMethod.needsPassword())
                password = dialog.getPassword();
            return true;
        } else
            return false;
    }

    /**
     * Opens and closes one JDBC connection with the working string and reports the result in a
     * message box. User and password are sent as a pair: when the method needs only one, the other
     * becomes empty. A password-only method with 'pw' therefore connects with user '' and password
     * 'pw', and a method that needs neither uses the URL alone. On failure the SQLException
     * message is shown.
     */
    private void testConnection() {
        final AuthMethod authMethod = settingsLoader.getAuthenticators()[(Short)authMethodState.value];

        String user = authMethod.needsUser() ? userName==null ? "" : userName : null;
        String pass = authMethod.needsPassword() ? password==null ? "" : new String(password) : null;
        if (user==null && pass!=null)
            user = "";
        if (user!=null && pass==null)
            pass = "";

        Connection conn = null;
        try {
            if (user==null)
                conn = DriverManager.getConnection(connectionString);
            else
                conn = DriverManager.getConnection(connectionString, user, pass);
            conn.close();
            JOptionPane.showMessageDialog(this, "Success!", "Connected", JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException e1) {
            JOptionPane.showMessageDialog(this, e1.getMessage(), "Not Connected", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Links an OptionState to its control. setValue shows a model value in the control, mostly
     * ignoring null and equal values. getValue reads the control in the form applyControlValue
     * expects: Character, String, Short index, Boolean, Long, Number or char[]. setEditable
     * switches the control on or off for the authentication method.
     */
    private static abstract class ControlBinding {

        /**
         * Called only from setOptionValue when a model value changes; listeners on the control may
         * then call applyControlValue.
         */
        public abstract void setValue(Object value);

        /**
         * Read by applyControlValue to build the string, and, for the authentication method, by
         * updateAuthControls.
         */
        public abstract Object getValue();

        /**
         * Called only from updateAuthControls.
         */
        public abstract void setEditable(boolean editable);

    }
}
