/*
 * Builds a wizard panel where the user sets the active log size in gigabytes and picks the active,
 * mirror, primary archive and secondary archive log directories, then hands them to the sdb object
 * and reports the outcome through proxy variables. SetLabels loads the texts into static fields
 * with fallbacks, and initialize uses those fields to lay out a spinner and four rows, each a text
 * field plus a browse button. Each browse button goes through actionPerformed, which opens a
 * directory chooser and writes the chosen canonical path back into the matching field. When the
 * user leaves the panel, okToContinue calls GetPanelValues to copy the trimmed field values into
 * the working variables. It then stores them one at a time in a fixed order and maps the result
 * onto $ValidateLogs$, $ValidateLogs_dir$ and $hostnamex$.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerConfigConstants;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * This panel asks user for the recovery log locations.
 */

public class LogDirPanel
    extends CommonPanel
    implements ServerConfigConstants, ActionListener {

    private static final long serialVersionUID = 1L;

    //  minimum, maximum and default log size values in Gigabytes
    private static final int MIN_LOG_SIZE_GB = 2;
    private static final int MAX_LOG_SIZE_GB = 512;
    private static final int DEF_LOG_SIZE_GB = 16;
    
    // Components
    private JSpinner jLogSizeSpinner = null;
    /**
     * Each text field is the only source for its matching working variable: GetPanelValues reads
     * it on every okToContinue, and actionPerformed reads it to pick the chooser's starting
     * directory.
     */
    private JTextField jActLog = null;
    private JTextField jMirrorLog = null;
    private JTextField jArchLog1 = null;
    private JTextField jArchLog2 = null;

    // Working variables
    private String actLogDir = null;
    /**
     * Set only by GetPanelValues, always trimmed and never null, so an empty field shows up here
     * as a zero-length string that okToContinue can test with length().
     */
    private String mirrorLogDir = null;
    private String archLog1Dir = null;
    private String archLog2Dir = null;
    /**
     * Log size in gigabytes, clamped by GetPanelValues to the 2 to 512 range before okToContinue
     * passes it to sdb.setLogSize.
     */
    private long logSize = 0;

    // Action commands
    private static final String actLogButtonAction = "actLog";
    /**
     * Each browse button carries one of these as its action command, and actionPerformed compares
     * the event's command against them to choose which field to read and fill, so the four values
     * must stay distinct.
     */
    private static final String mirrorLogButtonAction = "mirrorLog";
    private static final String archLog1ButtonAction = "archLog1";
    private static final String archLog2ButtonAction = "archLog2";

    // Labels
    private static String panelDesc = null;
    /**
     * Static, so every instance shares the texts from the last SetLabels call; initialize reads
     * them while building components, so SetLabels must have run first for the labels and
     * description to have text.
     */
    private static String logSizeLabel = null;
    private static String actLogLabel = null;
    private static String mirrorLogLabel = null;
    private static String archLog1Label = null;
    private static String archLog2Label = null;
    private static String buttonText = null;

    /**
     * Initialize elements on the panel
     */
    @Override
    protected void initialize() {
        final String method = "initialize";
        sdb.Trace(this, method,  "enter");

        // Set the panel description, border, background colour, font, etc.
        commonInit(panelDesc);

        // Text field height
        final int TEXT_FIELD_HEIGHT = 27;

        // Create ACTIVE log size label and option
        SpinnerNumberModel logModel =
                new SpinnerNumberModel(new Integer(DEF_LOG_SIZE_GB), new Integer(MIN_LOG_SIZE_GB), new Integer(MAX_LOG_SIZE_GB), new Integer(1));  // start value, min val, max val, step size
        // The model starts at 16 and steps by 1 between 2 and 512, the same bounds GetPanelValues
        // enforces, so values that come through the spinner should pass the clamp unchanged.
        jLogSizeSpinner = new JSpinner(logModel);
        jLogSizeSpinner.setFont(font);
        // The row uses an X_AXIS BoxLayout, which stretches children toward their maximum size;
        // capping the spinner at 60 by 27 keeps it from spreading across the whole row next to its
        // label.
        jLogSizeSpinner.setMaximumSize(new Dimension(60, TEXT_FIELD_HEIGHT));
        jLogSizeSpinner.setOpaque(true);
        jLogSizeSpinner.getEditor().setOpaque(true);

        final JLabel jLogSizeLabel = new JLabel(logSizeLabel);
        jLogSizeLabel.setFont(font);
        jLogSizeLabel.setBackground(background);
        jLogSizeLabel.setOpaque(true);
        jLogSizeLabel.setLabelFor(jLogSizeSpinner);

        // Create a panel to hold the log size label and spinner
        final JPanel gridRow1 = new JPanel();
        gridRow1.setLayout(new BoxLayout(gridRow1, BoxLayout.X_AXIS));
        gridRow1.setBackground(background);

        // Add the sub-panels to the sizing panel
        gridRow1.add(jLogSizeLabel);
        gridRow1.add(jLogSizeSpinner);

        // Rows are added in this order: log size, active log, primary archive, mirror, secondary
        // archive, with an 8-pixel rigid area after each as vertical spacing.
        add(gridRow1);
        add(Box.createRigidArea(new Dimension(0, 8)));

        // Create ACTIVE log label and option
        final JLabel jActLogLabel = new JLabel(actLogLabel);
        jActLogLabel.setFont(font);
        jActLogLabel.setBackground(background);
        jActLogLabel.setOpaque(true);

        // A null initial text leaves the field empty, so GetPanelValues reads an empty string
        // until the user types a path or picks one with the browse button.
        jActLog = new JTextField(null);
        jActLogLabel.setLabelFor(jActLog);
        jActLog.setFocusable(true);
        jActLog.setFont(getFont());
        jActLog.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));
        jActLog.setHorizontalAlignment(JTextField.LEFT);
        jActLog.setOpaque(true);

        final JButton jActLogChooser = new JButton(buttonText);
        jActLogChooser.setVerticalTextPosition(AbstractButton.CENTER);
        jActLogChooser.setHorizontalTextPosition(AbstractButton.CENTER);
        // actionPerformed tells the four browse buttons apart by this action command, not by the
        // button object, so each button must get its own command.
        jActLogChooser.setActionCommand(actLogButtonAction);
        jActLogChooser.addActionListener(this);

        // Create a panel to hold the active sub-panels
        final JPanel gridRow2 = new JPanel();
        gridRow2.setLayout(new BoxLayout(gridRow2, BoxLayout.X_AXIS));
        gridRow2.setBackground(background);
        // The row's preferred size matches the text field's 200 by 27, so the row is sized around
        // one field plus its button.
        gridRow2.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));

        // Add the sub-panels to the sizing panel
        gridRow2.add(jActLog);
        gridRow2.add(jActLogChooser);

        add(jActLogLabel);
        add(gridRow2);
        add(Box.createRigidArea(new Dimension(0, 8)));

        // Create PRIMARY ARCHIVE label and option
        final JLabel jArchLog1Label = new JLabel(archLog1Label);
        jArchLog1Label.setFont(font);
        jArchLog1Label.setBackground(background);
        jArchLog1Label.setOpaque(true);

        // Like the active log field, this primary archive field is required: okToContinue reports
        // ArchiveMissing when it is blank.
        jArchLog1 = new JTextField(null);
        jArchLog1Label.setLabelFor(jArchLog1);
        jArchLog1.setFocusable(true);
        jArchLog1.setFont(getFont());
        jArchLog1.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));
        jArchLog1.setHorizontalAlignment(JTextField.LEFT);
        jArchLog1.setOpaque(true);

        final JButton jArchLog1Chooser = new JButton(buttonText);
        jArchLog1Chooser.setVerticalTextPosition(AbstractButton.CENTER);
        jArchLog1Chooser.setHorizontalTextPosition(AbstractButton.CENTER);
        jArchLog1Chooser.setActionCommand(archLog1ButtonAction);
        jArchLog1Chooser.addActionListener(this);

        // Create a panel to hold the primary archive sub-panels
        final JPanel gridRow3 = new JPanel();
        gridRow3.setLayout(new BoxLayout(gridRow3, BoxLayout.X_AXIS));
        gridRow3.setBackground(background);
        gridRow3.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));

        // Add the sub-panels to the sizing panel
        gridRow3.add(jArchLog1);
        gridRow3.add(jArchLog1Chooser);

        add(jArchLog1Label);
        add(gridRow3);
        add(Box.createRigidArea(new Dimension(0, 8)));

        // Create MIRROR log label and option
        final JLabel jMirrorLogLabel = new JLabel(mirrorLogLabel);
        jMirrorLogLabel.setFont(font);
        jMirrorLogLabel.setBackground(background);
        jMirrorLogLabel.setOpaque(true);

        // The mirror field is optional; when it is left empty, okToContinue clears the mirror
        // directory in sdb instead of failing.
        jMirrorLog = new JTextField(null);
        jMirrorLogLabel.setLabelFor(jMirrorLog);
        jMirrorLog.setFocusable(true);
        jMirrorLog.setFont(getFont());
        jMirrorLog.setPreferredSize(new Dimension(75, TEXT_FIELD_HEIGHT));
        jMirrorLog.setHorizontalAlignment(JTextField.LEFT);
        jMirrorLog.setOpaque(true);

        final JButton jMirrorLogChooser = new JButton(buttonText);
        jMirrorLogChooser.setVerticalTextPosition(AbstractButton.CENTER);
        jMirrorLogChooser.setHorizontalTextPosition(AbstractButton.CENTER);
        jMirrorLogChooser.setActionCommand(mirrorLogButtonAction);
        jMirrorLogChooser.addActionListener(this);

        // Create a panel to hold the mirror sub-panels
        final JPanel gridRow4 = new JPanel();
        gridRow4.setLayout(new BoxLayout(gridRow4, BoxLayout.X_AXIS));
        gridRow4.setBackground(background);
        gridRow4.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));

        // Add the sub-panels to the gridRow4 panel
        gridRow4.add(jMirrorLog);
        gridRow4.add(jMirrorLogChooser);

        add(jMirrorLogLabel);
        add(gridRow4);
        add(Box.createRigidArea(new Dimension(0, 8)));

        // Create SECONDARY ARCHIVE label and option
        final JLabel jArchLog2Label = new JLabel(archLog2Label);
        jArchLog2Label.setFont(font);
        jArchLog2Label.setBackground(background);
        jArchLog2Label.setOpaque(true);

        // The secondary archive field is also optional; a blank value makes okToContinue pass null
        // to sdb.setArchFailLogDir.
        jArchLog2 = new JTextField(null);
        jArchLog2Label.setLabelFor(jArchLog2);
        jArchLog2.setFocusable(true);
        jArchLog2.setFont(getFont());
        jArchLog2.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));
        jArchLog2.setHorizontalAlignment(JTextField.LEFT);
        jArchLog2.setOpaque(true);

        final JButton jArchLog2Chooser = new JButton(buttonText);
        jArchLog2Chooser.setVerticalTextPosition(AbstractButton.CENTER);
        jArchLog2Chooser.setHorizontalTextPosition(AbstractButton.CENTER);
        jArchLog2Chooser.setActionCommand(archLog2ButtonAction);
        jArchLog2Chooser.addActionListener(this);

        // Create a panel to hold the secondary archive sub-panels
        final JPanel gridRow5 = new JPanel();
        gridRow5.setLayout(new BoxLayout(gridRow5, BoxLayout.X_AXIS));
        gridRow5.setBackground(background);
        gridRow5.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));

        // Add the sub-panels to the sizing panel
        gridRow5.add(jArchLog2);
        gridRow5.add(jArchLog2Chooser);

        add(jArchLog2Label);
        add(gridRow5);
        add(Box.createRigidArea(new Dimension(0, 8)));

      sdb.Trace(this, method, "exit");
    }

    /**
     * Validates the panel values and stores them in the SDB.
     *
     * @return always true; errors are reported through $ValidateLogs$
     */
    @Override
    public boolean okToContinue() {
        final String method = "okToContinue";

        int rc = 0;

        sdb.Trace(this, "okToContinue",  "enter");
        // GetPanelValues must run first so the working variables match the current field text,
        // trimmed and non-null, before the length checks; $ValidateLogs$ is then reset to OK so a
        // result from an earlier attempt does not carry over.
        GetPanelValues();
        
        // Reset the validation result variable
        proxy.setVariable("$ValidateLogs$", "OK");

        // Set SDB log size
        sdb.setLogSize(logSize);

        // The required checks stop at the first gap: a blank active directory reports
        // ActiveMissing even if the archive is blank too. rc -1 skips every sdb update, the host
        // name step and the code mapping below, so $ValidateLogs$ keeps the missing-field value.
        if (actLogDir.length() == 0) {
          sdb.Trace(this, "install",  "Active log directory not specified");
          proxy.setVariable("$ValidateLogs$", "ActiveMissing");
          rc = -1;
        } else if (archLog1Dir.length() == 0) {
          sdb.Trace(this, "install",  "Archive log directory not specified");
          proxy.setVariable("$ValidateLogs$", "ArchiveMissing");
          rc = -1;
        }
        sdb.Trace(this, "okToContinue", "rc: " + rc);

        // Update the SDB with the user-provided log locations
        if (rc == 0) {
            // Each later setter runs only while rc is still 0, so the first nonzero code ends the
            // chain. $ValidateLogs_dir$ is written after each call, so on failure it names the
            // directory whose setter failed; for example, if setArchiveLogDir returns 202 it holds
            // archLog1Dir, and the switch reports NotFound.
            rc = sdb.setActiveLogDir(actLogDir);
            proxy.setVariable("$ValidateLogs_dir$", actLogDir);
            sdb.Trace(this, "okToContinue", "setActiveLogDir rc: " + rc);

            if (rc == 0) {
                rc = sdb.setArchiveLogDir(archLog1Dir);
                proxy.setVariable("$ValidateLogs_dir$", archLog1Dir);
            }
            sdb.Trace(this, "okToContinue", "setArchiveLogDir rc: " + rc);

            if (rc == 0) {
                // The mirror is optional: an empty value sets the mirror to null and leaves rc as
                // it was, so a missing mirror never stops the chain.
                if (mirrorLogDir.length() > 0) {
                    rc = sdb.setMirrorLogDir(mirrorLogDir);
                    proxy.setVariable("$ValidateLogs_dir$", mirrorLogDir);
                } else {
                    sdb.setMirrorLogDir(null);
                    proxy.setVariable("$ValidateLogs_dir$", "");
                }
            }
            sdb.Trace(this, "okToContinue", "setMirrorLogDir rc: " + rc);

            sdb.Trace(this, "okToContinue", "archLog2Dir: " + archLog2Dir);
            if (rc == 0) {
                // A blank secondary archive value clears the setting with null and clears
                // $ValidateLogs_dir$, the same way the mirror is handled.
                if (archLog2Dir.trim().length() > 0) {
                    rc = sdb.setArchFailLogDir(archLog2Dir);
                    proxy.setVariable("$ValidateLogs_dir$", archLog2Dir);
                } else {
                    sdb.setArchFailLogDir(null);
                    proxy.setVariable("$ValidateLogs_dir$", "");
                }
            }
            sdb.Trace(this, "okToContinue", "setArchFailLogDir rc: " + rc);

            // Is everything in accordance with the SDB rules?
            if (rc == 0) {
            	// The cross-check of all directories runs only after each one was accepted on its
            	// own; $ValidateLogs_dir$ is cleared first, so a failure here carries no directory
            	// name.
            	rc = sdb.validateLogDirs(true);
                proxy.setVariable("$ValidateLogs_dir$", "");
            }

            // If all is well, store the short upper-case host name
            if (rc == 0)
            {
                String hostname = null;
                
                try {
                    // Upper-cases the local host name and cuts it at the first dot, so
                    // "node7.lab.local" becomes "NODE7"; a name with no dot is kept whole after
                    // upper-casing.
                    hostname = InetAddress.getLocalHost().getHostName().toUpperCase();

                    // Keep only the part before the first dot
                    final int firstDot = hostname.indexOf(".");
                    if (firstDot != -1)
                        hostname = hostname.substring(0, firstDot);
                }
                catch (UnknownHostException uhe)
                {
                    // If the local host can't be resolved, the fixed name SERVER1 is used instead
                    // and the exception is traced, so $hostnamex$ is still set.
                    hostname = "SERVER1";
                    sdb.Trace(this, "okToContinue", uhe);
                }

                // Reached only when every setter and the cross-check returned 0, so after any
                // failure $hostnamex$ keeps whatever value it had before.
                proxy.setVariable("$hostnamex$", hostname);
            }
            
            // Translate the return code into the validation result variable
            switch(rc) {
                // Known return codes from the sdb setters or validateLogDirs map to named results,
                // and 101 and 202 both mean NotFound. Any other nonzero code is stored as its
                // decimal text, so 305 becomes "305". $ValidateLogs$ stays OK only when rc ends at
                // 0.
                case 0: // all is well, OK
                    break;
                case 101:
                case 202:
                    proxy.setVariable("$ValidateLogs$", "NotFound");
                    break;
                case 201:
                    proxy.setVariable("$ValidateLogs$", "NotEmpty");
                    break;
                case 203:
                    proxy.setVariable("$ValidateLogs$", "NotEnoughSpace");
                    break;
                case 206:
                    proxy.setVariable("$ValidateLogs$", "DuplicateDir");
                    break;
                case 207:
                    proxy.setVariable("$ValidateLogs$", "DirInTsmRoot");
                    break;
                case 209:
                    proxy.setVariable("$ValidateLogs$", "FATVolumeDetected");
                    break;
                case 717:
                    proxy.setVariable("$ValidateLogs$", "DirectoryNotShared");
                    break;
                default:
                    proxy.setVariable("$ValidateLogs$", Integer.toString(rc));
            }
        }
        sdb.Trace(this, "okToContinue",  "exit");
        return true;
    }


    /**
     * Copies the four text fields and the spinner into the working variables. Each string is made
     * non-null and trimmed, so "  /db/log  " becomes "/db/log" and a field of only spaces becomes
     * "", which okToContinue treats as not specified.
     */
    private void GetPanelValues()
    {
        final String method = "GetPanelValues";

        sdb.Trace(this, "GetPanelValues",  "enter");
        actLogDir = jActLog.getText();
        if (actLogDir == null) {
            actLogDir = "";
        }
        actLogDir = actLogDir.trim();
        sdb.Trace(this, "GetPanelValues", "Active log: " + actLogDir);

        mirrorLogDir = jMirrorLog.getText();
        if (mirrorLogDir == null) {
            mirrorLogDir = "";
        }
        mirrorLogDir = mirrorLogDir.trim();
        sdb.Trace(this, "GetPanelValues", "Mirror log: " + mirrorLogDir);

        archLog1Dir = jArchLog1.getText();
        if (archLog1Dir == null) {
            archLog1Dir = "";
        }
        archLog1Dir = archLog1Dir.trim();
        sdb.Trace(this, "GetPanelValues", "Primary archive log: " + archLog1Dir);

        archLog2Dir = jArchLog2.getText();
        if (archLog2Dir == null) {
            archLog2Dir = "";
        }
        archLog2Dir = archLog2Dir.trim();
        sdb.Trace(this, "GetPanelValues", "Secondary archive log: " + archLog2Dir);

        // The spinner's model was built from Integer values, which is why the cast is used; the
        // value is then widened to long for sdb.setLogSize.
        final Integer sizeValue = (Integer)jLogSizeSpinner.getValue();
        sdb.Trace(this, "GetPanelValues", "Before adjusting, log size is " + sizeValue.toString());
        if (sizeValue != null) {
        	logSize = sizeValue.longValue();
        }

        // Make sane if necessary.  The spinner should have prevented this.
        if (logSize < MIN_LOG_SIZE_GB) { 
        	// A value below the range is raised and one above is lowered: 1 becomes 2, 600 becomes
        	// 512, and an in-range value such as 16 passes through unchanged.
        	logSize = MIN_LOG_SIZE_GB;
        }
        if (logSize > MAX_LOG_SIZE_GB) {
        	logSize = MAX_LOG_SIZE_GB;
        }
        sdb.Trace(this, "GetPanelValues", "After adjusting, log size is " + logSize);

        sdb.Trace(this, "GetPanelValues",  "exit");
    }


    /**
     * Sets the various labels on the panel from the messages file.
     */
    @Override
    protected void SetLabels() {
        final String method = "SetLabels";

        sdb.Trace(this, "SetLabels",  "enter");

        // Each text is looked up by key through proxy, and when the lookup returns null or an
        // empty string a built-in English default is used and the miss is traced.
        PanelTitle = proxy.getValue("LogDirPanel.title");
        if (PanelTitle == null || PanelTitle.length() == 0) {
            sdb.Trace(this, "SetLabels", "LogDirPanel.title not found in msg file.");
            PanelTitle = "Recovery Log Directories";
        }

        panelDesc = proxy.getValue("LogDirPanel.PanelDesc");
        if (panelDesc == null || panelDesc.length() == 0) {
            sdb.Trace(this, "SetLabels", "LogDirPanel.PanelDesc not found in msg file.");
            panelDesc = "Please specify the directories for the database recovery logs.";
        }

        // Only this label gets a trailing space after a colon, because it sits in the same
        // horizontal row as the spinner, while each directory label is added above its own row.
        logSizeLabel = proxy.getValue("LogDirPanel.LogSizeLabel");
        if (logSizeLabel == null || logSizeLabel.length() == 0) {
            sdb.Trace(this, "SetLabels", "LogDirPanel.LogSizeLabel not found in msg file.");
            logSizeLabel = "*Active log size (GB):";
        }

        // If label ends in a ":" make sure there is a space afterwards.
        if ( logSizeLabel.endsWith(":"))
        	logSizeLabel = logSizeLabel + " ";

        actLogLabel = proxy.getValue("LogDirPanel.ActLogLabel");
        if (actLogLabel == null || actLogLabel.length() == 0) {
            sdb.Trace(this, "SetLabels", "LogDirPanel.ActLogLabel not found in msg file.");
            // The leading asterisk in these defaults marks the entries treated as required: the
            // active and primary archive directories, which okToContinue checks, and the log size,
            // which the spinner always fills.
            actLogLabel = "*Active log directory:";
        }

        mirrorLogLabel = proxy.getValue("LogDirPanel.MirrorLogLabel");
        if (mirrorLogLabel == null || mirrorLogLabel.length() == 0) {
            sdb.Trace(this, "SetLabels", "LogDirPanel.MirrorLogLabel not found in msg file.");
            mirrorLogLabel = "Active log mirror directory:";
        }

        archLog1Label = proxy.getValue("LogDirPanel.ArchLog1Label");
        if (archLog1Label == null || archLog1Label.length() == 0) {
            sdb.Trace(this, "SetLabels", "LogDirPanel.ArchLog1Label not found in msg file.");
            archLog1Label = "*Primary archive log directory:";
        }

        archLog2Label = proxy.getValue("LogDirPanel.ArchLog2Label");
        if (archLog2Label == null || archLog2Label.length() == 0) {
            sdb.Trace(this, "SetLabels", "LogDirPanel.ArchLog2Label not found in msg file.");
            archLog2Label = "Secondary archive log directory:";
        }

        // No fallback is applied here, so whatever the lookup returns is used as the text of all
        // four browse buttons.
        buttonText = proxy.getValue("FindFileOrFolderPanel.chooseTitle");

        sdb.Trace(this, "SetLabels",  "exit");
    }

    /**
     * Implements Button Event Handler.
     *
     * @param event
     *            ActionEvent
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        final String method = "actionPerformed";
        // newDir starts empty, so if getCanonicalPath throws it stays empty and the field is left
        // unchanged.
        String newDir = "";
        final String thisEvent = event.getActionCommand();

        sdb.Trace(this, "actionPerformed",  "enter, event: " + thisEvent);

        // The buttons are assigned to pop up the directory chooser.
        if (thisEvent.equals(actLogButtonAction) ||
                thisEvent.equals(mirrorLogButtonAction) ||
                thisEvent.equals(archLog1ButtonAction) ||
                thisEvent.equals(archLog2ButtonAction)) {
            // A new chooser is built on every click; on Windows it gets null and "" as arguments,
            // and elsewhere it gets the substituted $inst_userid$ value and "/".
            TSMFileChooser dirChooser = null;

            if (sdb.isWindows()) {
                dirChooser = new TSMFileChooser(null, "");
            } else {
                dirChooser = new TSMFileChooser(
                   proxy.substitute("$inst_userid$"), "/");
            }
            dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // The chooser opens at the path the matching field currently holds, whether it was
            // typed or chosen earlier.
            if (thisEvent.equals(actLogButtonAction)) {
                dirChooser.setCurrentDirectory(new File(jActLog.getText()));
            } else if (thisEvent.equals(mirrorLogButtonAction)) {
                dirChooser.setCurrentDirectory(new File(jMirrorLog.getText()));
            } else if (thisEvent.equals(archLog1ButtonAction)) {
                dirChooser.setCurrentDirectory(new File(
                  jArchLog1.getText()));
            } else if (thisEvent.equals(archLog2ButtonAction)) {
                  dirChooser.setCurrentDirectory(new File(
                    jArchLog2.getText()));
            }
            // showOpenDialog blocks until the dialog closes, with the wizard frame as its parent;
            // cancelling or closing returns something other than APPROVE_OPTION, and all fields
            // stay as they were.
            final int rc = dirChooser.showOpenDialog(gui.getFrame());
            // Determine if the user chose a directory
            if (rc == JFileChooser.APPROVE_OPTION) {
                try {
                    // getCanonicalPath returns an absolute path with relative parts and symbolic
                    // links resolved, so the field receives that resolved form.
                    newDir =
                        dirChooser.getSelectedFile().getCanonicalPath();
                } catch (IOException e) {
                    // do nothing else
                }
                // Any valid directory?
                if (newDir != null && newDir.length() != 0) {
                    // The same action command comparison used above picks which field receives the
                    // chosen directory.
                    if (thisEvent.equals(actLogButtonAction)) {
                        jActLog.setText(newDir);
                    } else if (thisEvent.equals(mirrorLogButtonAction)) {
                        jMirrorLog.setText(newDir);
                    } else if (thisEvent.equals(archLog1ButtonAction)) {
                        jArchLog1.setText(newDir);
                    } else if (thisEvent.equals(archLog2ButtonAction)) {
                        jArchLog2.setText(newDir);
                    }
                }
                // This trace runs for every approved dialog, even when newDir stayed empty and no
                // field changed.
                sdb.Trace(this, "actionPerformed",
                                    "You chose directory " + newDir);
            }
        }
        sdb.Trace(this, "actionPerformed",  "exit");
    }

} // LogDirPanel
