/*
 * Builds a wizard panel that asks for the account the server instance will run under, and checks
 * that account before the wizard moves on. SetLabels loads the message-file texts that initialize
 * later reads, so SetLabels must run first. initialize then lays out a label column and a field
 * column; the instance name and password rows appear only on Windows. okToContinue validates the
 * entries in stages, and each stage runs only while rc is still 0. It reports the outcome through
 * the $ValidateUser$ variable rather than its return value, which is always true. The focus
 * handlers keep a placeholder hint in the Windows user ID field while that field is empty.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerConfigConstants;
import com.syrerio.dsm.ServerConfig.WinClusterInfo;
import com.syrerio.dsm.UpgradeWizard.UpgradeStatus;
import com.syrerio.dsm.UpgradeWizard.UpgradeStatusList;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/****************************************************************************
 * DESCRIPTION: Collects the user ID and password for the Windows/Unix user
 * that the instance will run under.
 *
 *****************************************************************************/

public class InstUserPanel extends CommonPanel
                           implements ServerConfigConstants,
                                      FocusListener
{
   private static final long serialVersionUID = 1L;

   private JTextField jInstance = null;
   private JTextField jUserid = null;
   private JPasswordField jPassword = null;
   private String PanelDesc = null;
   private String instanceLabel = null;
   private String useridLabel = null;
   private String passwordLabel = null;
   private String sshNote = null;
   private String upgradeInstKey = null;
   private String domainUserNote = null;
   /**
    * Hint shown in the Windows user ID field; okToContinue treats an entry equal to this hint as
    * no user ID at all.
    */
   private String userIdDefault = "<domain>\\<account_name>";
   /**
    * Set once in initialize from $IsUpgrade$, then read again by okToContinue when it decides how
    * to handle an instance name that already exists.
    */
   private boolean isUpgrade = false;
   private boolean isWindows = false;

// layout constants
   private static final int COLUMN1_WIDTH   = 100;
   /**
    * Column widths in pixels: each row's label sits in a COLUMN1_WIDTH column and its field in a
    * COLUMN2_WIDTH column, with a 2-pixel gap between them.
    */
   private static final int COLUMN2_WIDTH   = 180;
   private static final int TEXT_FIELD_HEIGHT = 28;
   private static final int UNIX_GRID_HEIGHT  = TEXT_FIELD_HEIGHT;
   /**
    * Column height used when the instance, user ID and password rows are all shown; Unix shows
    * only the user ID row, so UNIX_GRID_HEIGHT is one field height.
    */
   private static final int WIN_GRID_HEIGHT   = 90;

   /**
    * Reads PanelDesc and the label strings that only SetLabels assigns, so they must be loaded
    * beforehand or the labels and description come out null.
    */
   protected void initialize()
   { // Class initializer
      String instKey = null;
      JLabel jPasswordLabel = null;

      sdb.Trace("enter");
      commonInit(PanelDesc);
      int gridHeight;

      // Kept in the field because okToContinue branches on the same platform test.
      isWindows = sdb.isWindows();

      if (isWindows) {gridHeight = WIN_GRID_HEIGHT;}
      else             gridHeight = UNIX_GRID_HEIGHT;

      if (proxy.substitute("$IsUpgrade$").equals("True"))
      {
         isUpgrade = true;
      }

      sdb.Trace("Is Upgrade? " + isUpgrade);

      JLabel jInstanceLabel = new JLabel(instanceLabel);
      jInstanceLabel.setFocusable(false);
      jInstanceLabel.setFont(font);
      jInstanceLabel.setBackground(background);
      jInstanceLabel.setPreferredSize(new Dimension(COLUMN1_WIDTH,
                                                    UNIX_GRID_HEIGHT));
      jInstanceLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      jInstanceLabel.setVerticalAlignment(SwingConstants.CENTER);
      jInstanceLabel.setOpaque(true);

      JLabel jUseridLabel = new JLabel(useridLabel);
      jUseridLabel.setFocusable(false);
      jUseridLabel.setFont(font);
      jUseridLabel.setBackground(background);
      jUseridLabel.setPreferredSize(new Dimension(COLUMN1_WIDTH,
                                                  UNIX_GRID_HEIGHT));
      jUseridLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      jUseridLabel.setVerticalAlignment(SwingConstants.CENTER);
      jUseridLabel.setOpaque(true);

      // The password label and field are built only on Windows, so jPasswordLabel and jPassword
      // stay null on Unix; every later use of them is guarded by isWindows.
      if (isWindows)
      {
         jPasswordLabel = new JLabel(passwordLabel);
         jPasswordLabel.setFocusable(false);
         jPasswordLabel.setFont(font);
         jPasswordLabel.setBackground(background);
         jPasswordLabel.setPreferredSize(new Dimension(COLUMN1_WIDTH,
                                                       UNIX_GRID_HEIGHT));
         jPasswordLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
         jPasswordLabel.setVerticalAlignment(SwingConstants.CENTER);
         jPasswordLabel.setOpaque(true);
      }

      JPanel col1 = new JPanel();
      col1.setLayout(new BoxLayout(col1, BoxLayout.Y_AXIS));
      col1.setBackground(background);
      col1.setPreferredSize(new Dimension(COLUMN1_WIDTH, gridHeight));

      // On Unix the instance label is created but never added, which leaves a single user ID row.
      if (isWindows)
      {
         col1.add(jInstanceLabel);   // add the instance label
         col1.add(Box.createRigidArea(new Dimension(0, 11)));
      }

      col1.add(jUseridLabel);        // add the userid label

      if (isWindows)
      {
         col1.add(Box.createRigidArea(new Dimension(0, 11)));
         col1.add(jPasswordLabel);   // add the password label
      }

      // During an upgrade the existing Windows instance key is preferred and remembered in
      // upgradeInstKey, so okToContinue can recognise that name as the instance being upgraded
      // rather than a clash.
      if (isUpgrade)
      {
         instKey = sdb.getWinInstanceKey();

         if (instKey != null)
         {
            upgradeInstKey = instKey;
         }
      }

      // Covers both a fresh install and an upgrade where no key was found; in either case the
      // instance field starts with the name getNextInstance proposes.
      if (instKey == null)
      {
         instKey = sdb.getNextInstance();
      }

      jInstance = new JTextField(instKey); // create the instance text field
      jInstance.setFocusable(true);
      jInstance.setEnabled(true);
      jInstance.setFont(font);
      jInstance.setPreferredSize(new Dimension(COLUMN2_WIDTH,
                                               TEXT_FIELD_HEIGHT));
      jInstance.setHorizontalAlignment(SwingConstants.LEFT);
      jInstance.setOpaque(true);
      jInstanceLabel.setLabelFor(jInstance);

      jUserid = new JTextField(null);     // create the username text field
      jUserid.setFocusable(true);
      jUserid.setFont(font);
      jUserid.setPreferredSize(new Dimension(COLUMN2_WIDTH,
                                             TEXT_FIELD_HEIGHT));
      jUserid.setHorizontalAlignment(SwingConstants.LEFT);
      jUserid.setOpaque(true);

      // Only Windows shows the <domain>\<account_name> hint, and only there does this panel listen
      // for focus changes to clear and restore it.
      if (isWindows) {
    	jUserid.setText(userIdDefault);
    	jUserid.addFocusListener(this);
      }

      jUseridLabel.setLabelFor(jUserid);

      if (isWindows)
      {
         jPassword = new JPasswordField(null);  // create the password field
         jPassword.setFocusable(true);
         jPassword.setFont(font);
         jPassword.setPreferredSize(new Dimension(COLUMN2_WIDTH,
                                                  TEXT_FIELD_HEIGHT));
         jPassword.setHorizontalAlignment(SwingConstants.LEFT);
         jPassword.setOpaque(true);
         jPasswordLabel.setLabelFor(jPassword);
      }

      JPanel col2 = new JPanel();
      col2.setLayout(new BoxLayout(col2, BoxLayout.Y_AXIS));
      col2.setBackground(background);
      col2.setPreferredSize(new Dimension(COLUMN2_WIDTH, gridHeight));

      if (isWindows)
      {
         col2.add(jInstance);        // add the text field to the column
         col2.add(Box.createRigidArea(new Dimension(0, 5)));
      }

      col2.add(jUserid);             // add the text field to the column
      // This spacer is added on Unix too, after the lone user ID field.
      col2.add(Box.createRigidArea(new Dimension(0, 5)));

      if (isWindows) col2.add(jPassword);   // add the text field to the column

      // Create the grid
      JPanel grid1 = new JPanel();
      grid1.setLayout(new BoxLayout(grid1, BoxLayout.X_AXIS));
      grid1.setBackground(background);
      grid1.add(col1);
      // 2-pixel horizontal gap between the label column and the field column.
      grid1.add(Box.createRigidArea(new Dimension(2, gridHeight)));
      grid1.add(col2);

      add(grid1);
      add(Box.createRigidArea(new Dimension(0, 8)));

      // Shows whichever Windows or Unix note text SetLabels picked.
      JTextArea jNote = new JTextArea(sshNote);
      jNote.setFocusable(false);
      jNote.setLineWrap(true);
      jNote.setWrapStyleWord(true);
      jNote.setFont(font);
      jNote.setBackground(background);
      jNote.setPreferredSize(new Dimension( 400, 112));
      jNote.setOpaque(true);

      add(jNote);

      // When an upgrade reaches the Load phase, the user ID already recorded in the current
      // upgrade status replaces whatever the field holds, including the Windows hint, and the
      // field is disabled.
      if (isUpgrade &&
          proxy.substitute("$NextPhase$").equals("Load"))
      {
         UpgradeStatus us = UpgradeStatusList.getInstance().getCurrent();

         if (us != null)
         {
            String userid = us.getInstanceUser();
            sdb.Trace("Instance user from Upgrade Status is " +
                      userid);

            if (userid != null)
            {
               jUserid.setText(userid);
               jUserid.setEnabled(false);
            }
         }
      }

      sdb.Trace("exit");
   } // initialize

   /**
    * Runs its checks as a chain gated on rc: first the user ID checks, then on Windows the
    * instance name, then the home directory, then setting $inst_dir$. Any failure leaves a reason
    * code in $ValidateUser$ and a nonzero rc, which skips every later stage.
    */
   public boolean okToContinue()
   {
      sdb.Trace("enter");

      int rc = 0;
      boolean domainUser = false;
      boolean clusters = false;
      char[] pw = null;
      String userid = jUserid.getText();

      // Trimmed so that surrounding blanks neither count as content nor trip the space check.
      if (userid == null)
      {
         userid = "";
      }
      else userid = userid.trim();

      if (isWindows)
      {
         pw = jPassword.getPassword();
      }
      else {           // Required, since we're not prompting
         pw = new char[6];
         pw[0]='1';
         pw[1]='2';
         pw[2]='3';
         pw[3]='4';
         pw[4]='\0';
      }

      // Both variables are reset on every call so values left by an earlier attempt do not carry
      // into this check.
      proxy.setVariable("$CLUSTER_TSM$", "No");
      proxy.setVariable("$ValidateUser$", "OK");

      // Checks run in this order and the first match wins: empty or the untouched Windows hint,
      // root, embedded spaces, a missing Windows password, then the DB2 user check. For example,
      // "root" yields RootNotAllowed without validateUserForDB2 ever being called.
      if (userid.length() == 0 || (isWindows && userid.equals(userIdDefault)))
      {
         proxy.setVariable("$ValidateUser$", "UserMissing");
         rc = -1;
      }
      else if (userid.equals("root"))
      {
         proxy.setVariable("$ValidateUser$", "RootNotAllowed");
         rc = -1;
      }
      else if (userid.contains(" "))
      {
         proxy.setVariable("$ValidateUser$", "SpacesNotAllowed");
         rc = -1;
      }
      else if ((pw == null || pw.length == 0) && isWindows)
      {
         proxy.setVariable("$ValidateUser$", "PwMissing");
         rc = -1;
      }
      else switch (sdb.validateUserForDB2(userid))
      {
         case 0:
         {
            // Only a user that passes validateUserForDB2 is tried with the password; a successful
            // connection records that user as $inst_userid$.
            switch (sdb.connectAsUser(userid, pw))
            {
               case 0:
               {
                  proxy.setVariable("$inst_userid$", userid);
                  break;
               }
               // Both home-directory codes map to NoHome and leave rc at 202, so the later stages
               // are skipped just as they are with -1.
               case 101:      // Can't validate homeDir
               case 202:      // Home directory string returned is blank
               {
                  proxy.setVariable("$ValidateUser$", "NoHome");
                  rc = 202;
                  break;
               }
               default: {
                  proxy.setVariable("$ValidateUser$", "CantConnect");
                  rc = -1;
                  break;
               }
            }

            break;
         }
         case 308: {                // UserID is invalid
            proxy.setVariable("$ValidateUser$", "InvalidUser");
            rc = -1;
            break;
         }
         case 309: {                // implicit admin not in Administrators group
            proxy.setVariable("$ValidateUser$", "InvalidGroup");
            rc = -1;
            break;
         }
         case 330: {                // Cannot find user
            proxy.setVariable("$ValidateUser$", "UserNotFound");
            rc = -1;
            break;
         }
         default: {
            proxy.setVariable("$ValidateUser$", "InvalidUser");
            rc = -1;
            break;
         }
      }

      // The instance name stage applies only on Windows, where the instance field is shown, and
      // only if the user checks passed.
      if (rc == 0 && isWindows)
      {
         String instName = jInstance.getText();

         if (instName == null)
         {
            instName = "";
         }
         else instName = instName.trim();

         sdb.Trace("Instance name is " + instName);

         // A backslash after the first character marks a qualified name, which counts as a domain
         // user unless the qualifier is ".". For example, dom\svc gives parts[0] = "dom" and
         // counts as a domain user, while .\svc is a local account.
         if (userid.indexOf("\\") > 0)
         {
            // The string "\\" + "\\" is a regex that matches one literal backslash.
            String[] parts = userid.split("\\" + "\\");

            if (!parts[0].equals("."))
            {
               domainUser = true;
            }
         }

         if (instName.length() == 0)
         {
            sdb.Trace("Instance name is empty");
            proxy.setVariable("$ValidateUser$", "InstNameMissing");
            rc = -1;
         }
         else
         {
            // Cluster detection is attempted only for domain users; a local account leaves
            // clusters false.
            if (domainUser)
            {
               clusters = WinClusterInfo.isClusterEnvironment();
            }

            sdb.Trace("Cluster environment?: " + clusters);
            sdb.Trace("Domain User? " + domainUser);
            sdb.Trace("Cluster_TSM: " +
                      proxy.substitute("$CLUSTER_TSM$"));

            // rc now carries the code from setInstanceName; any code other than 0 or 320 stays
            // nonzero and skips the home-directory check.
            rc = sdb.setInstanceName(instName);

            switch (rc)
            {
               case 0: {
                  proxy.setVariable("$inst_name$", instName);

                  if (clusters && domainUser)
                  {
                     proxy.setVariable("$NEW_CLUSTER_ENV$", "YES");
                  }

                  break;
               }
               // rc keeps the value 310 here, so $inst_dir$ is not set and $ValidateUser$ stays
               // InvalidInstanceName.
               case 310: {  // Invalid name
                  sdb.Trace("Instance name is invalid: " + instName);
                  proxy.setVariable("$inst_name$", instName);
                  proxy.setVariable("$ValidateUser$", "InvalidInstanceName");
                  break;
               }
               // An existing name is handled in three ways. On a fresh install in a clustered
               // domain, $RECLUSTER_TSM$ is set to Yes. A name equal to the instance being
               // upgraded is accepted. Any other case reports InstanceExists.
               case 320:   // Instance name exists
               {
                  if (!isUpgrade && clusters && domainUser)
                  {
                     sdb.Trace("Need to ask if they would like to cluster");
                     proxy.setVariable("$inst_name$", instName);
                     proxy.setVariable("$RECLUSTER_TSM$", "Yes");
                  }
                  else if (upgradeInstKey != null &&
                           upgradeInstKey.equals(instName))
                  {
                     if (clusters)
                     {
                        proxy.setVariable("$NEW_CLUSTER_ENV$", "YES");
                     }
                  }
                  else
                  {
                     proxy.setVariable("$inst_name$", instName);
                     proxy.setVariable("$ValidateUser$", "InstanceExists");

                     if (clusters)
                     {
                        proxy.setVariable("$NEW_CLUSTER_ENV$", "YES");
                     }
                  }

                  // rc is reset to 0 in every branch, so the home-directory check and the
                  // $inst_dir$ step still run afterwards.
                  rc = 0;
                  break;
               }
               default: {      // All other return codes are unexpected
                  proxy.setVariable("$ValidateUser$", Integer.toString(rc));
                  break;
               }
            }
         }
      }

      sdb.Trace("Cluster_TSM: " + proxy.substitute("$CLUSTER_TSM$"));

      sdb.Trace("Checkpoint, $ValidateUser$ is " +
                proxy.substitute("$ValidateUser$") + ", rc is " + rc);

      // Reached only when every earlier stage left rc at 0; each nonzero result here maps to a
      // reason code and sets rc to -1.
      if (rc == 0) // last chance. validate home directory
      {
         rc = sdb.validateHomeDirectory();

         sdb.Trace("rc from validateHomeDirectory was " + rc);

         switch (rc)
         {
            case 0: {
               break;
            }
            case 204: {
               proxy.setVariable("$ValidateUser$", "NoHome");
               rc = -1;
               break;
            }
            case 303: {        // Partial or inconsistent installation
               proxy.setVariable("$ValidateUser$", "Inconsistent");
               rc = -1;
               break;
            }
            case 304: {        // DB2 not installed
               proxy.setVariable("$ValidateUser$", "DB2Error");
               rc = -1;
               break;
            }
            case 307: {        // DB2 DB already exists
               proxy.setVariable("$ValidateUser$", "DbExists");
               rc = -1;
               break;
            }
            default: {
               proxy.setVariable("$ValidateUser$", Integer.toString(rc));
               rc = -1;
               break;
            }
         }
      }

      // $inst_dir$ is set only when every stage succeeded.
      if (rc == 0)
      {
         String instDir = sdb.getInstanceDir();

         sdb.Trace("Setting $inst_dir$ to " + instDir);
         proxy.setVariable("$inst_dir$", instDir);
      }

      sdb.Trace("$ValidateUser$ is " + proxy.substitute("$ValidateUser$"));
      sdb.Trace("exit");

      // The outcome is carried only in $ValidateUser$ and the other variables set above, never in
      // this return value.
      return true;         // always proceed to next panel
   }

   /**
    * Fills PanelTitle, PanelDesc, the label strings and the note from the message file, choosing
    * Windows or Unix keys for the description and the note. Only the instance label gets a
    * built-in fallback; any other missing key is traced, and the field keeps whatever getValue
    * returned.
    */
   protected void SetLabels()
   {
      String method = "SetLabels";
      String key;
      sdb.Trace(this, method, "enter");

      boolean isWindows = sdb.isWindows();

      sdb.Trace(this, method, "The wizard is being run in " + 
                proxy.substitute("$INSTALLER_LOCALE$"));

      PanelTitle = proxy.getValue("InstUserPanel.PanelTitle");
      if (PanelTitle == null || PanelTitle.length() == 0)
      {
         sdb.Trace(this, method, "InstUserPanel.PanelTitle not found in msg file.");
      }

    if (isWindows)
    {
       key = "InstUserPanel.WinPanelDesc";
    }
    else {
       key = "InstUserPanel.PanelDesc";
    }

      PanelDesc = proxy.getValue(key);
      if (PanelDesc == null || PanelDesc.length() == 0)
      {
    	  sdb.Trace(this, method, key + " not found in msg file.");
      }

      instanceLabel = proxy.getValue("InstUserPanel.Instance");
      if (instanceLabel == null || instanceLabel.length() == 0)
      {
         instanceLabel = "Instance:";
      }

      useridLabel = proxy.getValue("InstUserPanel.Userid");
      if (useridLabel == null || useridLabel.length() == 0)
      {
         sdb.Trace(this, method, "InstUserPanel.Userid not found in msg file.");
      }

      passwordLabel = proxy.getValue("InstUserPanel.Password");
      if (passwordLabel == null || passwordLabel.length() == 0)
      {
         sdb.Trace(this, method, "InstUserPanel.Password not found in msg file.");
      }

    if (isWindows)
    {
    	key = "InstUserPanel.WinNote";
    }
    else {
       key = "InstUserPanel.UnixNote";
    }

      sshNote = proxy.getValue(key);
      if (sshNote == null || sshNote.length() == 0)
      {
    	  sdb.Trace(this, method, key + " not found in msg file.");
      }

      domainUserNote = proxy.getValue("InstUserPanel.DomainUserNote");
      if (domainUserNote == null || domainUserNote.length() == 0)
      {
         sdb.Trace("InstUserPanel.DomainUserNote not found in msg file.");
      }

      sdb.Trace(this, method, "exit");
   } // SetLables

	/**
	 * Clears the Windows hint when the user ID field gains focus, so typing does not append to it;
	 * any other text is left alone.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		sdb.Trace("Got Focus, cleaing field");
		if (jUserid.getText().equals(userIdDefault)) {
			jUserid.setText("");
		}
	}

	/**
	 * Restores the hint when the field is left empty; a field holding only blanks is not reset.
	 */
	@Override
	public void focusLost(FocusEvent e) {
	    sdb.Trace("Lost Focus, setting default (if blank)");
	    if (jUserid.getText().equals("")) {
	    	jUserid.setText(userIdDefault);
	    }
	}
}
