/*
 * Builds a wizard panel where the user picks a server instance user, types that user's password,
 * presses a button to fetch that instance's registration keys, and picks one key. SetLabels fills
 * the static label strings that initialize reads, so it has to run first or the labels are null.
 * initialize creates the widgets only when at least one instance user is found. The instance combo
 * and the button both send events to actionPerformed, but only the button loads keys. okToContinue
 * then copies the chosen instance, key and password into installer variables.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerConfigConstants;
import com.syrerio.dsm.ServerConfig.ServerDB;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class RemoveRegKeyPanel extends CommonPanel implements ServerConfigConstants, ActionListener
{
  private static final long serialVersionUID=1L;

  /**
   * Height in pixels used by every row; all Dimension values here are pixels.
   */
  private final int TEXT_FIELD_HEIGHT=23;

  /**
   * Inset on each side of the empty spacer panels placed between rows.
   */
  private final int EMPTY_VALUE=3;

  /**
   * Width of the two label rows, and also the maximum and minimum width of the password label.
   */
  private final int TEXT_FIELD_WIDTH=500;

  /**
   * Width of both combo boxes.
   */
  private final int COLUMN_WIDTH=400;

  /**
   * Preferred width of the password label, and the maximum and minimum width of the password
   * field.
   */
  private final int COLUMN_WIDTH_PWD=400;

  /**
   * Created only when initialize finds at least one instance user, so it stays null otherwise.
   */
  private JComboBox jTSMInstanceList=null;

  /**
   * Starts empty; it gets a model only after actionPerformed fetches keys for the selected
   * instance.
   */
  private JComboBox jRegKeyList=null;

  private JButton jGenRegKeyList=null;

  /**
   * Label strings are static and so shared by every instance of this panel; the last SetLabels
   * call decides their text.
   */
  private static String pwdInstLabel=null;

  private static String regKeyPrompt=null;

  /**
   * Passed to getTSMInstanceList, and compared against the selection in actionPerformed so that
   * choosing this entry counts as no choice.
   */
  private static String promptInst=null;

  private static String PanelDesc=null;

  private static String boxLabelText=null;

  private static String regKeyLabel=null;

  private static String regKeyButtonLabel=null;

  JLabel jInstPwdLabel=null;

  private ArrayList<String> keyList=new ArrayList<String>();

  private JTextField jInstPwdName=null;

  /**
   * Assigned to actionType by initialize when $OSSM_REVOKE_REG_KEY$ resolves to 1.
   */
  public static final int OSSM_REVOKE_REG_KEY=5;

  public static final int OSSM_INSTANCE_CREATE=1;

  public static final int OSSM_SYNC_ADMIN=2;

  /**
   * Stays -1 unless $OSSM_REVOKE_REG_KEY$ substitutes to "1" once quotes and surrounding blanks are
   * removed.
   */
  public int actionType=-1;

  /**
   * Depends on SetLabels having run, because it uses PanelDesc and the other static labels. The
   * rows are added in a fixed top-to-bottom order.
   */
  protected void initialize()
  {
    sdb.Trace("enter");

    this.commonInit(PanelDesc);

    JLabel jRegKeyLabel=new JLabel(regKeyLabel);
    JLabel jBoxLabel=new JLabel(boxLabelText);

    jBoxLabel.setFont(font);
    jBoxLabel.setBackground(background);
    jBoxLabel.setOpaque(true);
    jBoxLabel.setPreferredSize(new Dimension(TEXT_FIELD_WIDTH, TEXT_FIELD_HEIGHT));
    jBoxLabel.setMaximumSize(new Dimension(TEXT_FIELD_WIDTH, TEXT_FIELD_HEIGHT));
    jBoxLabel.setMinimumSize(new Dimension(TEXT_FIELD_WIDTH, TEXT_FIELD_HEIGHT));

    jRegKeyLabel.setFont(font);
    jRegKeyLabel.setBackground(background);
    jRegKeyLabel.setOpaque(true);
    jRegKeyLabel.setPreferredSize(new Dimension(TEXT_FIELD_WIDTH, TEXT_FIELD_HEIGHT));
    jRegKeyLabel.setMaximumSize(new Dimension(TEXT_FIELD_WIDTH, TEXT_FIELD_HEIGHT));
    jRegKeyLabel.setMinimumSize(new Dimension(TEXT_FIELD_WIDTH, TEXT_FIELD_HEIGHT));

    // Get the list of TSM instances for the combo box
    sdb.Trace("calling query tsm instances");
    promptInst=proxy.getValue("Ossm.Reg.Inst.Prompt");
    // The executable path is trimmed and has all double quotes removed, so a value such as "
    // \"/opt/app/bin/tool\" " becomes /opt/app/bin/tool before it is used.
    ArrayList<String> tsmInstances=sdb.getTSMInstanceList(proxy.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", ""), true, promptInst);
    sdb.Trace("Return from call ");

    // With the same clean-up, " \"1\" " becomes "1" and sets actionType. Any other value,
    // including an empty one, leaves actionType at -1.
    String revokeKeys=proxy.substitute("$OSSM_REVOKE_REG_KEY$").trim().replace("\"", "");
    if (revokeKeys.equals("1"))
    {
      this.actionType=OSSM_REVOKE_REG_KEY;
      sdb.Trace("Set actionType to OSSM_REVOKE_REG_KEY");
    }

    // display if there is at least 1 instance user
    if (tsmInstances.size()>0)
    {
      jTSMInstanceList=new JComboBox(tsmInstances.toArray());
      jTSMInstanceList.setEnabled(true);
      jTSMInstanceList.setSelectedIndex(0);
      jTSMInstanceList.setEditable(false);
      jTSMInstanceList.setFont(font);
      jTSMInstanceList.setPreferredSize(new Dimension(COLUMN_WIDTH, TEXT_FIELD_HEIGHT));
      jTSMInstanceList.setMaximumSize(new Dimension(COLUMN_WIDTH, TEXT_FIELD_HEIGHT));
      jTSMInstanceList.setMinimumSize(new Dimension(COLUMN_WIDTH, TEXT_FIELD_HEIGHT));
      jTSMInstanceList.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
      jBoxLabel.setLabelFor(jTSMInstanceList);

      JPanel gridRow=new JPanel();
      JPanel gridRowa=new JPanel();
      JPanel gridRowb=new JPanel();

      gridRow.setLayout(new BoxLayout(gridRow, BoxLayout.LINE_AXIS));
      gridRow.setBackground(background);
      gridRowa.setLayout(new BoxLayout(gridRowa, BoxLayout.LINE_AXIS));
      gridRowa.setBackground(background);

      gridRow.add(jBoxLabel);
      gridRowa.add(jTSMInstanceList);
      // gridRowb gets no content; only its border gives the blank gap under the instance list.
      // gridRow2b and gridRow3a work the same way.
      gridRowb.setBorder(new EmptyBorder(new Insets(EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE)));

      jTSMInstanceList.setSelectedIndex(0);

      // ********************************************************************************
      // Registration Key portion after the TSM instances have loaded.
      // *********************************************************************************
      // Draws the combo box.
      jRegKeyList=new JComboBox();
      jRegKeyList.setEnabled(true);
      jRegKeyList.setEditable(false);
      jRegKeyList.setFont(font);
      jRegKeyList.setPreferredSize(new Dimension(COLUMN_WIDTH, TEXT_FIELD_HEIGHT));
      jRegKeyList.setMaximumSize(new Dimension(COLUMN_WIDTH, TEXT_FIELD_HEIGHT));
      jRegKeyList.setMinimumSize(new Dimension(COLUMN_WIDTH, TEXT_FIELD_HEIGHT));

      JPanel gridRow1=new JPanel();
      JPanel gridRow1a=new JPanel();
      gridRow1.setLayout(new BoxLayout(gridRow1, BoxLayout.LINE_AXIS));
      gridRow1.setBackground(background);
      gridRow1a.setLayout(new BoxLayout(gridRow1a, BoxLayout.LINE_AXIS));
      gridRow1a.setBackground(background);
      gridRow1.add(jRegKeyLabel);
      gridRow1a.add(jRegKeyList);

      // ********************************************************************************
      // Password for instance user
      // ********************************************************************************
      jInstPwdLabel=new JLabel(pwdInstLabel);
      jInstPwdLabel.setFocusable(false);
      jInstPwdLabel.setFont(font);
      jInstPwdLabel.setBackground(background);
      jInstPwdLabel.setPreferredSize(new Dimension(COLUMN_WIDTH_PWD, TEXT_FIELD_HEIGHT));
      jInstPwdLabel.setMaximumSize(new Dimension(TEXT_FIELD_WIDTH, TEXT_FIELD_HEIGHT));
      jInstPwdLabel.setMinimumSize(new Dimension(TEXT_FIELD_WIDTH, TEXT_FIELD_HEIGHT));
      jInstPwdLabel.setOpaque(true);

      // Stored as a JTextField, so the password is read later through getText as a plain String.
      jInstPwdName=new JPasswordField(25);
      jInstPwdName.setFocusable(true);
      jInstPwdName.setFont(font);
      jInstPwdName.setOpaque(true);
      jInstPwdName.setMaximumSize(new Dimension(COLUMN_WIDTH_PWD, TEXT_FIELD_HEIGHT));
      jInstPwdName.setMinimumSize(new Dimension(COLUMN_WIDTH_PWD, TEXT_FIELD_HEIGHT));

      // drawButton
      jGenRegKeyList=new JButton(regKeyButtonLabel);
      jGenRegKeyList.setFont(font);
      jGenRegKeyList.setOpaque(true);
      // The button and the instance combo share this listener, and actionPerformed tells them
      // apart by event source.
      jGenRegKeyList.addActionListener(this);

      JPanel gridRow2=new JPanel();
      JPanel gridRow2a=new JPanel();
      JPanel gridRow2b=new JPanel();

      gridRow2.setLayout(new BoxLayout(gridRow2, BoxLayout.LINE_AXIS));
      gridRow2a.setLayout(new BoxLayout(gridRow2a, BoxLayout.LINE_AXIS));
      gridRow2.add(jInstPwdLabel);
      gridRow2a.add(jInstPwdName);
      gridRow2b.setBorder(new EmptyBorder(new Insets(EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE)));

      JPanel gridRow3=new JPanel();
      JPanel gridRow3a=new JPanel();

      gridRow3.setLayout(new BoxLayout(gridRow3, BoxLayout.LINE_AXIS));
      gridRow3.add(jGenRegKeyList);
      gridRow3a.setBorder(new EmptyBorder(new Insets(EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE)));

      // The add order sets the visual order: instance, password, generate button, and then the
      // keys list, which sits below the button that fills it.
      this.add(gridRow); // Instance Label
      this.add(gridRowa); // Instance list
      this.add(gridRowb); // Blank
      // pwd section
      this.add(gridRow2); // pwd label
      this.add(gridRow2a); // password entry box.
      this.add(gridRow2b); // Add Blank
      // button to generate new key list
      this.add(gridRow3); // add Generate button
      this.add(gridRow3a); // Blank
      this.add(gridRow1); // Keys label
      this.add(gridRow1a); // Keys list

      // Registered after the setSelectedIndex calls above, so those initial selections do not
      // reach actionPerformed.
      jTSMInstanceList.addActionListener(this);
    }
    return;
  } // end initialize

  public void actionPerformed(ActionEvent ae)
  {
    String ossmJsonName="config_primary.json";
    // The selection and password are read before the source check. This relies on both fields
    // existing, and they do whenever this listener has been registered.
    String selectedInstance=(String)jTSMInstanceList.getSelectedItem();
    String instPwd=jInstPwdName.getText();
    String ossmDirName="ossm";

    sdb.Trace("Selected Instance: " + selectedInstance);

    // A change of instance only traces and returns. The key list keeps the keys from the last
    // button press until the button is pressed again.
    if (ae.getSource()!=jGenRegKeyList)
    {
      sdb.Trace("Exit. Only run actionPerformed when the GenRegKeyList button is pressed");
      return;
    }
    else if ((selectedInstance==null) || (selectedInstance.length()==0) || (selectedInstance.equals(promptInst)))
    {
      sdb.Trace("Either the instance is null, size 0 or equal to the prompt message");
      sdb.Trace("returning out of the actionPerformed until correct instance choosen.");
      return;
    }
    else if ((instPwd==null) || (instPwd.length()==0))
    {
      sdb.Trace("Password has not been entered.");
      sdb.Trace("returning out of actionPerformed until password has been entered.");
      return;
    }

    // Quote the password for the shell.
    String pwd_escape=ServerDB.shellQuote(instPwd);
    String tsmInstName=proxy.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
    String execName=proxy.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");

    // Goes two levels up from the executable. For example, /opt/app/bin/tool gives /opt/app, so
    // ossmBinDir is /opt/app/bin. A path with fewer than two parent levels makes getParentFile
    // return null, and the second call then throws NullPointerException.
    String currentDir=new File(execName).getParentFile().getParentFile().toString();
    String ossmBinDir=currentDir + File.separator + "bin";

    // get the home directory
    String homeDir=sdb.getUserHomeDir(selectedInstance);
    // For home /home/inst1 this gives " . /home/inst1/sqllib/db2profile; " and ossmCfg
    // /home/inst1/ossm/config_primary.json.
    String db2Source=" . " + homeDir + File.separator + "sqllib" + File.separator + "db2profile; ";
    String ossmPath=homeDir + File.separator + ossmDirName;
    String ossmCfg=ossmPath + File.separator + ossmJsonName;

    Hashtable hash=new Hashtable();

    // The shell-quoted password is passed, not the raw text. regKeyPrompt is handed on along with
    // it.
    ArrayList<String> regKeys=sdb.getRegKeyList(db2Source, ossmBinDir, ossmCfg, selectedInstance, pwd_escape, true, regKeyPrompt);
    String[] regKeysStr=regKeys.toArray(new String[regKeys.size()]);

    hash.put(selectedInstance, regKeysStr);
    Object instanceKeys=hash.get(selectedInstance);

    // DefaultComboBoxModel built from a non-empty array selects its first item, so after a fetch a
    // key is already selected for okToContinue.
    if (instanceKeys==null)
      jRegKeyList.setModel(new DefaultComboBoxModel());
    else
      jRegKeyList.setModel(new DefaultComboBoxModel((String[])instanceKeys));

  }

  /**
   * Sets $SelectTSMInstance$ to OK up front, so only the no-selection path replaces it. Each later
   * step runs only while result is still true, which means a failed step leaves the variables of
   * the later steps untouched.
   */
  public boolean okToContinue()
  {
    boolean result=true;
    String chosenInstance=null;
    String instanceStr=null;
    sdb.Trace("enter");

    proxy.setVariable("$SelectTSMInstance$", "OK");

    int idx=jTSMInstanceList.getSelectedIndex();

    // getSelectedIndex returns -1 when nothing is selected.
    if (idx<0)
    {
      sdb.Trace("No TSM Server Instance selected");
      // This is the validation test variable set to OK above. If no TSM object name is selected
      // then set it to none so installer will trap it and catch this error.
      proxy.setVariable("$SelectTSMInstance$", "NoneSelected");
      result=false;
    }

    if (result==true)
    {
      sdb.Trace("TSM instance user selected: " + (jTSMInstanceList.getSelectedItem().toString()));
      instanceStr=jTSMInstanceList.getSelectedItem().toString();

      // If an instance user is selected, set the SP_INSTANCE_USER variable, else clear it.
      if (instanceStr!=null)
      {
        proxy.setVariable("$SP_INSTANCE_USER$", instanceStr);
        result=true;
      }
      else
      {
        sdb.Trace("No TSM instance user was selected.");
        result=false;
        proxy.setVariable("$SP_INSTANCE_USER$", "");
      }
    }

    if (result==true)
    {
      // The selected key is null when the key list is empty, for example when the button was never
      // pressed. $OSSM_REG_KEY$ is then set to "" and the password step is skipped.
      Object selectedKey=jRegKeyList.getSelectedItem();
      chosenInstance=(selectedKey==null) ? null : selectedKey.toString();
      if (chosenInstance!=null)
      {
        proxy.setVariable("$OSSM_REG_KEY$", chosenInstance);
        result=true;
      }
      else
      {
        sdb.Trace("No registration key was selected.");
        result=false;
        proxy.setVariable("$OSSM_REG_KEY$", "");
      }
    }

    if (result==true)
    {
      String instPwdStr=jInstPwdName.getText();
      if (instPwdStr==null)
      {
        instPwdStr="";
        result=false;
      }
      else
      {
        // The stored password is trimmed: " secret " becomes "secret". actionPerformed passes the
        // untrimmed text when it fetches keys.
        instPwdStr=instPwdStr.trim();
      }
      proxy.setVariable("$SP_INSTANCE_USER_PWD$", instPwdStr);
      sdb.Trace("Instance User pwd has been set.");
    }

    sdb.Trace("exit, result " + result);

    return true;
  } // End of okToContinue

  /**
   * Loads the panel texts from the message file, falling back to defaults.
   */
  protected void SetLabels()
  {
    sdb.Trace("enter");

    sdb.Trace("The wizard is being run in " + proxy.substitute("$INSTALLER_LOCALE$"));

    // Each lookup here follows the same pattern: a null or empty message-file value is traced and
    // replaced by built-in English text.
    regKeyPrompt=proxy.getValue("_ia.Ossm.Reg.Key.Prompt");
    if ((regKeyPrompt==null) || (regKeyPrompt.length()==0))
    {
      sdb.Trace("_ia.Ossm.Reg.Key.Prompt not found in msg file.");
      regKeyPrompt="Choose an registration key";
    }
    PanelTitle=proxy.getValue("_ia.Ossm.RegKey.Revoke.title");
    if ((PanelTitle==null) || (PanelTitle.length()==0))
    {
      sdb.Trace("_ia.Ossm.RegKey.Revoke.title not found in msg file.");
      PanelTitle="Revoke API Key";
    }
    PanelDesc=proxy.getValue("_ia.Reg.Key.Revoke.desc");
    if ((PanelDesc==null) || (PanelDesc.length()==0))
    {
      sdb.Trace("_ia.RegKey.Revoke.desc not found in msg file.");
      PanelDesc="Revoke an API key for a specific Spectrum Protect server instance.";
    }

    boxLabelText=proxy.getValue("_ia.Ossm.instance.SelectionPanel.BoxLabel");
    if ((boxLabelText==null) || (boxLabelText.length()==0))
    {
      sdb.Trace("_ia.Ossm.instance.SelectionPanel.BoxLabel not found in msg file.");
      boxLabelText="IBM Spectrum Protect server instance user";
    }

    regKeyLabel=proxy.getValue("_ia.Ossm.RegKey.Selection.Panel");
    if ((regKeyLabel==null) || (regKeyLabel.length()==0))
    {
      sdb.Trace("_ia.Ossm.RegKey.Selection.Panel");
      regKeyLabel="Registration keys.";
    }

    regKeyButtonLabel=proxy.getValue("_ia.Ossm.generate.reg.keys.button");
    if ((regKeyButtonLabel==null) || (regKeyButtonLabel.length()==0))
    {
      sdb.Trace("_ia.Ossm.generate.reg.keys.button not found in msg file.");
      regKeyButtonLabel="Generate List of Existing Keys";
    }

    pwdInstLabel=proxy.getValue("_ia.Ossm.inst.user.pwd.prompt");
    if ((pwdInstLabel==null) || (pwdInstLabel.length()==0))
    {
      sdb.Trace("_ia.Ossm.inst.user.pwd.prompt not found in msg file.");
      pwdInstLabel="Spectrum Protect instance user password.";
    }

    return;
  }

}
