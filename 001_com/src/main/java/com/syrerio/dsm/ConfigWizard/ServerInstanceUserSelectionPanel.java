/*
 * A wizard panel in which the user picks a server instance user from a list and, depending on a
 * mode read from wizard variables, also enters a listening port, an instance user password, or an
 * administrator ID and password. setActionType chooses the mode. SetLabels resolves localized
 * texts into static fields, with built-in fallbacks. initialize builds the rows from those texts
 * and the fetched instance list. okToContinue copies the chosen and typed values back into wizard
 * variables. The mode in actionType, the static label strings and the input fields are shared, and
 * each field exists only when its mode is active.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerConfigConstants;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Each visual row is its own JPanel holding one label, field or spacer, and rows are added to the
 * panel in sequence: instance label, instance combo, a bordered spacer, then the rows for the
 * active mode.
 */
public class ServerInstanceUserSelectionPanel extends CommonPanel implements
		ServerConfigConstants {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed pixel height shared by every label, combo, text field and horizontal rigid spacer, so
	 * all rows line up at 23 pixels.
	 */
	private final int TEXT_FIELD_HEIGHT = 23;
	private final int EMPTY_VALUE = 3;
	private final int TEXT_FIELD_WIDTH = 250;
	/**
	 * Labels get this width as preferred, minimum and maximum size, which pins them at 500 pixels
	 * under BoxLayout instead of letting them stretch or shrink.
	 */
	private final int LABEL_WIDTH = 500;
	/**
	 * Width used for the instance combo, the port field and the administrator ID field.
	 */
	private final int COLUMN_WIDTH = 120;
	/**
	 * Width used for both password fields, so longer secrets stay visible while typing.
	 */
	private final int COLUMN_WIDTH_PWD = 420;

	/**
	 * Built in initialize from the installer locale variable, with "en" as the fallback, and
	 * passed to every message lookup in SetLabels; it stays null until initialize has run.
	 */
	public Locale wizardLocale = null;
	public String wizardLocaleStr = null;

	/**
	 * Created only when the instance list is non-empty; okToContinue treats a null combo the same
	 * as no selection.
	 */
	private JComboBox jComboBox = null;
	/**
	 * Each input field is created only in the mode that needs it and stays null otherwise, so
	 * okToContinue reads each one only under the same actionType check.
	 */
	private JTextField jPortName = null;
	private JTextField jAdminIDName = null;
	/**
	 * Both password fields are declared as JTextField but hold JPasswordField objects, so input is
	 * masked while getText still returns plain text.
	 */
	private JTextField jAdminPwdName = null;
	private JTextField jInstPwdName = null;
	/**
	 * These label strings are static, so they are shared by every instance of the panel; SetLabels
	 * writes them and initialize reads them.
	 */
	private static String PanelDesc = null;
	private static String boxLabelText = null;
	private static String portLabel = null;
	/**
	 * Prefilled into the port field, which exists only in instance create mode.
	 */
	public String defaultPort = "3337";
	private static String adminLabel = null;
	private static String pwdLabel = null;
	private static String pwdDescLabel = null;
	private static String pwdInstLabel = null;
	/**
	 * Mode codes for actionType; while actionType keeps its initial -1, no mode branch matches and
	 * only the instance selection rows are built.
	 */
	public static final int OSSM_INSTANCE_CREATE = 1;
	public static final int OSSM_SYNC_ADMIN = 2;
	public static final int OSSM_CREATE_TOKEN = 3;
	public static final int OSSM_LIST_REG_KEY = 4;
	public int actionType = -1;

	/**
	 * Filled by the instance-list call in initialize; an empty list means no combo and no mode
	 * rows at all.
	 */
	public ArrayList<String> tsmInstances = null;

	/**
	 * Builds the panel: resolves the locale, fixes the mode, passes the description to commonInit,
	 * fetches the instance list and adds the rows. Every widget it creates is read later by
	 * okToContinue.
	 */
	@Override
	protected void initialize() {
		sdb.Trace("enter");

		// A null or empty substitution falls back to "en"; for example "de" gives new
		// Locale("de"), which carries a language only, with no country.
		wizardLocaleStr = proxy.substitute("$INSTALLER_LOCALE$");
		if (wizardLocaleStr != null && wizardLocaleStr.length() > 0) {
			sdb.Trace("The wizard is being run in " + wizardLocaleStr);
		} else {
			wizardLocaleStr = "en";
			sdb.Trace("The INSTALLER_LOCALE is null, setting to en");
		}
		wizardLocale = new Locale(wizardLocaleStr);
		// Must come before the widget code below, because every branch there tests actionType.
		setActionType();
		// PanelDesc is non-null here only if SetLabels has already run, because only SetLabels
		// assigns it.
		commonInit(PanelDesc);

		// query_tsm to get the list of TSM instance users
		sdb.Trace("calling query tsm instances");
		// The executable path is trimmed and then stripped of every double quote; for example  "a
		// b"  with outer spaces becomes a b, and the space inside the quotes is kept.
		tsmInstances = sdb.getTSMInstanceList(proxy.substitute(
				"$EXTRACTOR_EXECUTABLE$").trim().replace("\"", ""));
		sdb.Trace("Return from call ");

		// define a couple of label
		JLabel jPortLabel = null;
		JLabel jAdminIDLabel = null;
		JLabel jAdminPwdLabel = null;
		JLabel jAdminPwdDescLabel = null;
		JLabel jInstPwdLabel = null;
		// Created in every case, but added to the panel only when at least one instance was found.
		JLabel jBoxLabel = new JLabel(boxLabelText);
		jBoxLabel.setFont(font);
		jBoxLabel.setBackground(background);
		jBoxLabel.setOpaque(true);
		jBoxLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
				TEXT_FIELD_HEIGHT));
		jBoxLabel.setMaximumSize(new Dimension(LABEL_WIDTH, TEXT_FIELD_HEIGHT));
		jBoxLabel.setMinimumSize(new Dimension(LABEL_WIDTH, TEXT_FIELD_HEIGHT));

		// getTSMInstanceList must return a list here. When it is empty, nothing is added after
		// commonInit's content and jComboBox stays null, so okToContinue records NoneSelected.
		if (tsmInstances.size() > 0) {

			// Now create a combo box and populate with the inctance names
			jComboBox = new JComboBox(tsmInstances.toArray());
			jComboBox.setEnabled(true);
			jComboBox.setSelectedIndex(0);
			jComboBox.setEditable(false);
			jComboBox.setFont(font);
			jComboBox.setPreferredSize(new Dimension(COLUMN_WIDTH,
					TEXT_FIELD_HEIGHT));
			jComboBox.setMaximumSize(new Dimension(COLUMN_WIDTH,
					TEXT_FIELD_HEIGHT));
			jComboBox.setMinimumSize(new Dimension(COLUMN_WIDTH,
					TEXT_FIELD_HEIGHT));

			// gridRow holds the box label and an 8-pixel spacer, gridRowa the combo, and gridRowb
			// has no children; its 3-pixel empty border only opens a gap.
			JPanel gridRow = new JPanel();
			JPanel gridRowa = new JPanel();
			JPanel gridRowb = new JPanel();

			gridRow.setLayout(new BoxLayout(gridRow, BoxLayout.X_AXIS));
			gridRow.setBackground(background);
			gridRow.add(jBoxLabel);
			gridRow.add(Box.createRigidArea(new Dimension(8, TEXT_FIELD_HEIGHT)));

			gridRowa.setLayout(new BoxLayout(gridRowa, BoxLayout.X_AXIS));
			gridRowa.setBackground(background);
			gridRowa.add(jComboBox);

			gridRowb.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));

			add(gridRow);
			add(gridRowa);
			add(gridRowb);

			// These branches only create the widgets for the active mode; two further if chains on
			// the same actionType place them into rows and add those rows, so a new mode needs
			// changes in all three chains and in okToContinue.
			if (actionType == OSSM_INSTANCE_CREATE) {

				// Add the 'listening' port info to the GUI
				jPortLabel = new JLabel(portLabel);
				jPortLabel.setFocusable(false);
				jPortLabel.setFont(font);
				jPortLabel.setBackground(background);
				jPortLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jPortLabel.setMaximumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jPortLabel.setMinimumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jPortLabel.setHorizontalTextPosition(JLabel.RIGHT);
				jPortLabel.setVerticalAlignment(JLabel.CENTER);
				jPortLabel.setOpaque(true);

				// The 10-column count drives the preferred size, while the minimum and maximum
				// sizes pin the width at COLUMN_WIDTH.
				jPortName = new JTextField(10);
				jPortName.setText(defaultPort);
				jPortName.setFocusable(true);
				jPortName.setFont(font);
				jPortName.setHorizontalAlignment(JTextField.LEFT);
				jPortName.setOpaque(true);
				jPortName.setMaximumSize(new Dimension(COLUMN_WIDTH,
						TEXT_FIELD_HEIGHT));
				jPortName.setMinimumSize(new Dimension(COLUMN_WIDTH,
						TEXT_FIELD_HEIGHT));

			} else if (actionType == OSSM_LIST_REG_KEY) {

				// Add the 'instance user' password info to the GUI
				jInstPwdLabel = new JLabel(pwdInstLabel);
				jInstPwdLabel.setFocusable(false);
				jInstPwdLabel.setFont(font);
				jInstPwdLabel.setBackground(background);
				jInstPwdLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jInstPwdLabel.setMaximumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jInstPwdLabel.setMinimumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jInstPwdLabel.setHorizontalTextPosition(JLabel.RIGHT);
				jInstPwdLabel.setVerticalAlignment(JLabel.CENTER);
				jInstPwdLabel.setOpaque(true);

				// 25 columns for the preferred size, bounded to COLUMN_WIDTH_PWD by the minimum
				// and maximum sizes.
				jInstPwdName = new JPasswordField(25);
				jInstPwdName.setFocusable(true);
				jInstPwdName.setFont(font);
				jInstPwdName.setHorizontalAlignment(JPasswordField.LEFT);
				jInstPwdName.setOpaque(true);
				jInstPwdName.setMaximumSize(new Dimension(COLUMN_WIDTH_PWD,
						TEXT_FIELD_HEIGHT));
				jInstPwdName.setMinimumSize(new Dimension(COLUMN_WIDTH_PWD,
						TEXT_FIELD_HEIGHT));

			} 
			else if (actionType == OSSM_SYNC_ADMIN) {

				// Add the 'admin user id' info to the GUI
				jAdminIDLabel = new JLabel(adminLabel);
				jAdminIDLabel.setFocusable(false);
				jAdminIDLabel.setFont(font);
				jAdminIDLabel.setBackground(background);
				jAdminIDLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jAdminIDLabel.setMaximumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jAdminIDLabel.setMinimumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jAdminIDLabel.setHorizontalTextPosition(JLabel.RIGHT);
				jAdminIDLabel.setVerticalAlignment(JLabel.CENTER);
				jAdminIDLabel.setOpaque(true);

				// Only a maximum size is set here, so under BoxLayout this field can shrink below
				// COLUMN_WIDTH when space is short.
				jAdminIDName = new JTextField(10);
				jAdminIDName.setFocusable(true);
				jAdminIDName.setFont(font);
				jAdminIDName.setHorizontalAlignment(JTextField.LEFT);
				jAdminIDName.setOpaque(true);
				jAdminIDName.setMaximumSize(new Dimension(COLUMN_WIDTH,
						TEXT_FIELD_HEIGHT));

				// Add the 'admin user' password info to the GUI
				jAdminPwdLabel = new JLabel(pwdLabel);
				jAdminPwdLabel.setFocusable(false);
				jAdminPwdLabel.setFont(font);
				jAdminPwdLabel.setBackground(background);
				jAdminPwdLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jAdminPwdLabel.setMaximumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jAdminPwdLabel.setMinimumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jAdminPwdLabel.setHorizontalTextPosition(JLabel.RIGHT);
				jAdminPwdLabel.setVerticalAlignment(JLabel.CENTER);
				jAdminPwdLabel.setOpaque(true);

				// add a note to take care of MFA password for admin user (if
				// applicable)
				jAdminPwdDescLabel = new JLabel(pwdDescLabel);
				jAdminPwdDescLabel.setFocusable(false);
				jAdminPwdDescLabel.setFont(font);
				jAdminPwdDescLabel.setBackground(background);
				jAdminPwdDescLabel.setOpaque(true);

				// 50 columns for the preferred size, bounded to COLUMN_WIDTH_PWD by the minimum
				// and maximum sizes.
				jAdminPwdName = new JPasswordField(50);
				jAdminPwdName.setFocusable(true);
				jAdminPwdName.setFont(font);
				jAdminPwdName.setHorizontalAlignment(JPasswordField.LEFT);
				jAdminPwdName.setOpaque(true);
				jAdminPwdName.setMaximumSize(new Dimension(COLUMN_WIDTH_PWD,
						TEXT_FIELD_HEIGHT));
				jAdminPwdName.setMinimumSize(new Dimension(COLUMN_WIDTH_PWD,
						TEXT_FIELD_HEIGHT));

			}
			 else if (actionType == OSSM_CREATE_TOKEN) {

				// Add the 'instance user' password info to the GUI
				jInstPwdLabel = new JLabel(pwdInstLabel);
				jInstPwdLabel.setFocusable(false);
				jInstPwdLabel.setFont(font);
				jInstPwdLabel.setBackground(background);
				jInstPwdLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jInstPwdLabel.setMaximumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jInstPwdLabel.setMinimumSize(new Dimension(LABEL_WIDTH,
						TEXT_FIELD_HEIGHT));
				jInstPwdLabel.setHorizontalTextPosition(JLabel.RIGHT);
				jInstPwdLabel.setVerticalAlignment(JLabel.CENTER);
				jInstPwdLabel.setOpaque(true);

				jInstPwdName = new JPasswordField(25);
				jInstPwdName.setFocusable(true);
				jInstPwdName.setFont(font);
				jInstPwdName.setHorizontalAlignment(JPasswordField.LEFT);
				jInstPwdName.setOpaque(true);
				jInstPwdName.setMaximumSize(new Dimension(COLUMN_WIDTH_PWD,
						TEXT_FIELD_HEIGHT));

				jInstPwdName.setMinimumSize(new Dimension(COLUMN_WIDTH_PWD,
						TEXT_FIELD_HEIGHT));

			}

			// All seven row panels are created in every mode, but only the rows filled for the
			// active mode are added below.
			JPanel gridRow1 = new JPanel();
			JPanel gridRow1a = new JPanel();
			JPanel gridRow1b = new JPanel();
			JPanel gridRow2 = new JPanel();
			JPanel gridRow2a = new JPanel();
			JPanel gridRow2b = new JPanel();
			JPanel gridRow3 = new JPanel();

			gridRow1.setLayout(new BoxLayout(gridRow1, BoxLayout.X_AXIS));
			gridRow1.setBackground(background);

			gridRow1a.setLayout(new BoxLayout(gridRow1a, BoxLayout.X_AXIS));
			gridRow1a.setBackground(background);

			// gridRow1b is added only in sync admin mode, where it separates the ID rows from the
			// password rows.
			gridRow1b.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));

			if (actionType == OSSM_SYNC_ADMIN) {
				gridRow2.setLayout(new BoxLayout(gridRow2, BoxLayout.X_AXIS));
				gridRow2.setBackground(background);
				gridRow3.setLayout(new BoxLayout(gridRow3, BoxLayout.X_AXIS));
				gridRow3.setBackground(background);
				gridRow2a.setLayout(new BoxLayout(gridRow2a, BoxLayout.X_AXIS));
				gridRow2a.setBackground(background);
			}
			
			// Each mode places its label in gridRow1 and its input in gridRow1a; sync admin mode
			// also uses gridRow2, gridRow2a and gridRow3.
			if (actionType == OSSM_INSTANCE_CREATE) {
				gridRow1.add(jPortLabel);
				gridRow1a.add(jPortName);
			} 
			else if (actionType == OSSM_SYNC_ADMIN) {

				gridRow1.add(jAdminIDLabel);
				gridRow1a.add(jAdminIDName);

				gridRow2.setLayout(new BoxLayout(gridRow2, BoxLayout.X_AXIS));
				gridRow2.setBackground(background);
				gridRow2a.setLayout(new BoxLayout(gridRow2a, BoxLayout.X_AXIS));
				gridRow2a.setBackground(background);
				gridRow2.add(jAdminPwdLabel);
				gridRow2a.add(jAdminPwdName);
				gridRow3.setLayout(new BoxLayout(gridRow3, BoxLayout.X_AXIS));
				gridRow3.setBackground(background);
				gridRow3.add(jAdminPwdDescLabel);
				gridRow3.add(Box.createRigidArea(new Dimension(8,
						TEXT_FIELD_HEIGHT)));

			} else if (actionType == OSSM_LIST_REG_KEY) {
				// The label row gets an 8x23 spacer after the label and then a zero-width rigid
				// area 11 pixels high.
				gridRow1.add(jInstPwdLabel);
				gridRow1.add(Box.createRigidArea(new Dimension(8,
						TEXT_FIELD_HEIGHT)));
				gridRow1a.add(jInstPwdName);
				gridRow1
						.add(Box.createRigidArea(new Dimension(0, 11)));
			} else if (actionType == OSSM_CREATE_TOKEN) {
				gridRow1.add(jInstPwdLabel);
				gridRow1.add(Box.createRigidArea(new Dimension(8,
						TEXT_FIELD_HEIGHT)));
				gridRow1a.add(jInstPwdName);
				gridRow1
						.add(Box.createRigidArea(new Dimension(0, 11)));
			}

			// Sync admin mode adds six rows in this order: ID label, ID field, spacer, password
			// label, password field and the note. The other modes add one label row and one input
			// row.
			if (actionType == OSSM_INSTANCE_CREATE) {
				add(gridRow1);
				add(gridRow1a);
			} else if (actionType == OSSM_SYNC_ADMIN) {
				add(gridRow1);
				add(gridRow1a);
				add(gridRow1b);
				add(gridRow2);
				add(gridRow2a);
				add(gridRow3);
			}
			 else if (actionType == OSSM_LIST_REG_KEY) {
				add(gridRow1);
				add(gridRow1a);
			}  
			else if (actionType == OSSM_CREATE_TOKEN) {
				add(gridRow1);
				add(gridRow1a);
			}
		}
		sdb.Trace("exit");
	}

	/**
	 * Checks four flag variables in a fixed order (sync admin, instance create, create token, list
	 * key) and takes the first whose value, after trimming and removing double quotes, equals "1";
	 * for example "1" in quotes matches, while "true" or "01" do not. If several flags are set,
	 * the earlier one wins. When none matches, actionType keeps whatever value it had, which
	 * starts at -1. Both initialize and SetLabels call it, so both see the same mode.
	 */
	public void setActionType() {
		sdb.Trace("enter setActionType");
		if (proxy.substitute("$OSSM_SYNC_ADMIN$").trim().replace("\"", "")
				.equals("1")) {
			actionType = OSSM_SYNC_ADMIN;
			sdb.Trace("Set actionType to OSSM_SYNC_ADMIN");
		} else if (proxy.substitute("$OSSM_INSTANCE_CREATE$").trim()
				.replace("\"", "").equals("1")) {
			actionType = OSSM_INSTANCE_CREATE;
			sdb.Trace("actionType is OSSM INSTANCE CREATE");
		} else if (proxy.substitute("$OSSM_CREATE_TOKEN$").trim()
				.replace("\"", "").equals("1")) {
			actionType = OSSM_CREATE_TOKEN;
			sdb.Trace("actionType is OSSM_CREATE_TOKEN");
		} else if (proxy.substitute("$OSSM_LIST_REG_KEY$").trim()
				.replace("\"", "").equals("1")) {
			actionType = OSSM_LIST_REG_KEY;
			sdb.Trace("actionType is OSSM_LIST_REG_KEY");
		} else {
			sdb.Trace("Invalid or no actionType specified.");
		}

	}

	/**
	 * Called by the wizard when this panel has focus.
	 */
	@Override
	public void panelIsDisplayed() {
		sdb.Trace("entry");
		sdb.Trace("Exit");
	}

	/**
	 * Called by the wizard before advancing to the next panel. Return true to
	 * continue, or false to cancel.
	 * 
	 */
	@Override
	public boolean okToContinue() {
		// The selection variable is set to OK first and overwritten with NoneSelected only when
		// nothing is selected. Each later step runs only while result is still true and writes the
		// variables for the active mode.
		boolean result = true;

		sdb.Trace("enter");
		proxy.setVariable("$SelectTSMInstance$", "OK");

		// ServerInstanceUser Combo box should have something in it
		// (it is not created when no instances were found)
		int idx = jComboBox != null ? jComboBox.getSelectedIndex() : -1;
		if (idx < 0) {
			sdb.Trace("No TSM Server Instance selected");
			proxy.setVariable("$SelectTSMInstance$", "NoneSelected");
			result = false;
		}

		// Set the server instance user variable
		if (result) {
			sdb.Trace("TSM instance user selected: "
					+ jComboBox.getSelectedItem().toString());
			// The selected instance name is written to $SP_INSTANCE_USER$ for later steps.
			String instance = jComboBox.getSelectedItem().toString();
			if (instance != null) {
				proxy.setVariable("$SP_INSTANCE_USER$", instance);
				result = true;
			} else {
				sdb.Trace("No TSM instance user was selected.");
				result = false;
				proxy.setVariable("$SP_INSTANCE_USER$", "");
			}
		}
		if (result) {

			if (actionType == OSSM_INSTANCE_CREATE) {
				// Set the server port
				String portStr = jPortName.getText();
				if (portStr == null) {
					portStr = "";
					result = false; // Port string is required
				} else {
					portStr = portStr.trim();
				}
				proxy.setVariable("$OSSM_PORT$", portStr);
				sdb.Trace("Port selected is: " + portStr);
			}
		}
		if (result) {

			if (actionType == OSSM_LIST_REG_KEY) {
				// Set the instance user password
				String instPwdStr = jInstPwdName.getText();
				if (instPwdStr == null) {
					instPwdStr = "";
					result = false; // User pwd is required
				} else {
					instPwdStr = instPwdStr.trim();
				}
				proxy.setVariable("$SP_INSTANCE_USER_PWD$", instPwdStr);
				sdb.Trace("Instance User pwd has been set.");
			}
		}
		if (result) {

			if (actionType == OSSM_CREATE_TOKEN) {
				// Set the instance user password
				String instPwdStr = jInstPwdName.getText();
				if (instPwdStr == null) {
					instPwdStr = "";
					result = false; // User pwd is required
				} else {
					instPwdStr = instPwdStr.trim();
				}
				proxy.setVariable("$SP_INSTANCE_USER_PWD$", instPwdStr);
				sdb.Trace("Instance User pwd has been set.");
			}
		}

		// admin user id is required
		if (result) {
			if (actionType == OSSM_SYNC_ADMIN) {

				// The administrator ID is trimmed and stored in $SP_USER$.
				String adminIDStr = jAdminIDName.getText();
				if (adminIDStr == null) {
					adminIDStr = "";
					result = false;
				} else {
					adminIDStr = adminIDStr.trim();
				}
				proxy.setVariable("$SP_USER$", adminIDStr);
				sdb.Trace("Admin ID selected is: " + adminIDStr);
			}

		}
		// we need a password for the admin user id
		if (result) {
			if (actionType == OSSM_SYNC_ADMIN) {
				// Now get the password
				String adminPwdStr = jAdminPwdName.getText();
				if (adminPwdStr == null) {
					adminPwdStr = "";
					result = false;
				} else {
					adminPwdStr = adminPwdStr.trim();
				}
				proxy.setVariable("$SP_PWD$", adminPwdStr);
				sdb.Trace("SP Admin User Pwd set");
			}

		}

		// result is only traced; the value returned does not depend on it.
		sdb.Trace("exit, result " + result);
		return true;
	}

	/**
	 * Sets the text values for all Labels on the panel.
	 * 
	 */
	@Override
	protected void SetLabels() {
		sdb.Trace("enter");
		setActionType();
		sdb.Trace("The wizard is being run in "
				+ proxy.substitute("$INSTALLER_LOCALE$"));

		sdb.Trace("ActionType: " + actionType);

		if (actionType == OSSM_INSTANCE_CREATE) {
			sdb.Trace("SetLabels Action type is OSSM_INSTANCE_CREATE");
			PanelTitle = proxy.getValue("_ia.Ossm.instance.config.title",
					wizardLocale);
			if (PanelTitle == null || PanelTitle.length() == 0) {
				sdb.Trace("_ia.Ossm.instance.config.title not found in msg file.");
				PanelTitle = "Open Snap Store Manager Instance Configuration.";
			}
			PanelDesc = proxy.getValue("_ia.Ossm.instance.config.desc",
					wizardLocale);
			if (PanelDesc == null || PanelDesc.length() == 0) {
				sdb.Trace("_ia.Ossm.instance.config.desc not found in msg file.");
				PanelDesc = "Open Snap Store Manager instance configuration inputs.";
			}
		}
		if (actionType == OSSM_CREATE_TOKEN) {

			PanelTitle = proxy.getValue("_ia.Ossm.New.Reg.Key.title",
					wizardLocale);
			if (PanelTitle == null || PanelTitle.length() == 0) {
				sdb.Trace("_ia.Ossm.New.Reg.Key.title not found in msg file.");
				PanelTitle = "Generate New Registration Token";
			}
			PanelDesc = proxy
					.getValue("_ia.Ossm.New.Reg.Key.desc", wizardLocale);
			if (PanelDesc == null || PanelDesc.length() == 0) {
				sdb.Trace("_ia.Ossm.New.Reg.Key.desc not found in msg file.");
				PanelDesc = "Generate a new registration token for a specific Open Snap Store Manager instance.";
			}
		}
		
		if (actionType == OSSM_LIST_REG_KEY) {
			PanelTitle = proxy.getValue("_ia.Ossm.List.Reg.Key.title",
					wizardLocale);
			if (PanelTitle == null || PanelTitle.length() == 0) {
				sdb.Trace("_ia.Ossm.New.Reg.Key.title not found in msg file.");
				PanelTitle = "List API Keys.";
			}
			PanelDesc = proxy
					.getValue("_ia.Ossm.List.Reg.Key.desc", wizardLocale);
			if (PanelDesc == null || PanelDesc.length() == 0) {
				sdb.Trace("_ia.Ossm.List.Reg.Key.desc not found in msg file.");
				PanelDesc = "List registration keys for a specific Open Snap Store Manager instance.";
			}
		}
		

		
		if (actionType == OSSM_SYNC_ADMIN) {
			PanelTitle = proxy.getValue("_ia.Ossm.Sync.AdminID.title",
					wizardLocale);
			if (PanelTitle == null || PanelTitle.length() == 0) {
				sdb.Trace("_ia.Ossm.Sync.AdminID.title not found in msg file.");
				PanelTitle = "Synchronize the Spectrum Protect server administrator ID";
			}
			PanelDesc = proxy
					.getValue("_ia.Ossm.Sync.AdminID.desc", wizardLocale);
			if (PanelDesc == null || PanelDesc.length() == 0) {
				sdb.Trace("_ia.Ossm.Sync.AdminID.desc not found in msg file.");
				PanelDesc = "Synchronize Spectrum Protect server administrator with the Open Snap Store Manager server.";
			}

		}

		// boxLabelText.
		boxLabelText = proxy.getValue("_ia.Ossm.instance.SelectionPanel.BoxLabel", wizardLocale);
		if (boxLabelText == null || boxLabelText.length() == 0) {
			sdb.Trace("_ia.Ossm.instance.SelectionPanel.BoxLabel not found in msg file.");
			boxLabelText = "IBM Spectrum Protect server instance user";
		}
		
		portLabel = proxy.getValue("_ia.Ossm.listen.port.prompt", wizardLocale);
		if (portLabel == null || portLabel.length() == 0) {
			sdb.Trace("_ia.Ossm.listen.port.prompt not found in msg file.");
			portLabel = "Open Snap Store Manager listening port.";
		}

		// adminLabel
		adminLabel = proxy.getValue("_ia.Ossm.sp.user_id.prompt", wizardLocale);
		if (adminLabel == null || adminLabel.length() == 0) {
			sdb.Trace("_ia.Ossm.sp.user_id.prompt not found in msg file.");
			adminLabel = "Server administrator ID.";
		}

		// pwdLabel
		pwdLabel = proxy.getValue("_ia.Ossm.sp.user.pwd.prompt", wizardLocale);
		if (pwdLabel == null || pwdLabel.length() == 0) {
			sdb.Trace("_ia.Ossm.sp.user.pwd.prompt not found in msg file.");
			pwdLabel = "Server administrator password.";
		}

		// pwdDescLabel, MFA password text
		pwdDescLabel = proxy.getValue("_ia.Ossm.sp_user_pwd.desc", wizardLocale);
		if (pwdDescLabel == null || pwdDescLabel.length() == 0) {
			sdb.Trace("_ia.Ossm.sp_user_pwd.desc not found in msg file.");
			// The fallback is HTML so that the JLabel wraps the note onto two lines.
			pwdDescLabel = "<html>NOTE:  If the administrator uses multi factor authentication (MFA),<br/> then append the MFA password to the administrator's password.</html> ";
		}
		sdb.Trace("Label is: " + pwdDescLabel);

		// pwdInstLabel
		pwdInstLabel = proxy.getValue("_ia.Ossm.inst_user_pwd.prompt",
				wizardLocale);
		if (pwdInstLabel == null || pwdInstLabel.length() == 0) {
			sdb.Trace("_ia.Ossm.inst_user_pwd.prompt not found in msg file.");
			pwdInstLabel = "Spectrum Protect instance user password.";
		}

	}

}
