/*
 * Builds a wizard panel that lists API keys by running the instance's key-listing tool as the
 * instance user and showing its output in a text area. SetLabels loads the panel title and
 * description from the message file, with built-in text as fallback. The description is held in a
 * static field that only SetLabels assigns, so SetLabels needs to run before initialize for
 * commonInit to receive it. The panel has no input to check, and okToContinue always lets the
 * wizard move on.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerConfigConstants;
import com.syrerio.dsm.ServerConfig.ServerDB;

import java.io.File;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * @brief This class implements the panel that lists the API keys of an
 * Open Snap Store Manager instance.
 * 
 */
 
public class ListRegKeyPanel extends CommonPanel implements ServerConfigConstants {
	private static final long serialVersionUID = 1L;

	private final int TEXT_FIELD_HEIGHT = 23;	/* Height of text fields */
	private final int EMPTY_VALUE = 3;			/* Size of empty values */
	private final int TEXT_FIELD_WIDTH = 500;	/* Width of text fields */
	private final int COLUMN_WIDTH = 400;		/* Width of columns */
	private final int COLUMN_WIDTH_PWD = 400;		/* Width of columns */

	private JComboBox<String> jTSMInstanceList = null;
	private JComboBox<String> jRegKeyList = null;
	private JTextArea jRegListTextArea = null;
	private JButton jGenRegKeyList = null;

	private static String pwdInstLabel = null;
	private static String regKeyPrompt = null;
	private static String promptInst = null;
	private static String PanelDesc = null;
	private static String boxLabelText = null;
	private static String regKeyLabel = null;
	private static String regKeyButtonLabel = null;

	JLabel jInstPwdLabel = null;

	private ArrayList<String> keyList = new ArrayList<String>();
	private JTextField jInstPwdName = null;

	// Types of OSSM actions
	public static final int OSSM_REVOKE_REG_KEY = 5;
	public static final int OSSM_INSTANCE_CREATE = 1;
	public static final int OSSM_SYNC_ADMIN = 2;
	
	public int actionType = -1;

	@Override
	protected void initialize() {
		sdb.Trace("enter");
		int rc = 0;
		String spInstanceUser = "";
		String execName = "";
		String currentDir = "";
		String ossmBinDir = "";
		String topDir = "";
		String homeDir = "";
		String ossmPath = "";
		String ossmCfg = "";
		String ossmDirName = "ossm";
		String db2Source = "";
		String ossmJsonName = "config_primary.json";
		String sp_pwd_escape = "";
		String sp_pwd =  "";
		String cmd =  "";

		commonInit(PanelDesc);

		// Get the sp user and related parameters from the proxy
		spInstanceUser = proxy.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
		execName = proxy.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");

		// Derives directories from the extractor executable path, for example /opt/x/bin/extractor
		// gives currentDir /opt/x, topDir /opt and ossmBinDir /opt/x/bin.
		currentDir = new File(execName).getParentFile().getParentFile().toString();
		topDir = new File(currentDir).getParentFile().toString();
		ossmBinDir = currentDir + File.separator + "bin";

		// The config file is expected at <home>/ossm/config_primary.json under the instance user's
		// home directory.
		homeDir = sdb.getUserHomeDir(spInstanceUser);
		// The leading " . " sources the sqllib profile in the same shell, and the trailing "; "
		// separates it from the command that follows.
		db2Source = " . " + homeDir + File.separator + "sqllib" + File.separator + "db2profile; ";
		ossmPath = homeDir + File.separator + ossmDirName;
		ossmCfg = ossmPath + File.separator + ossmJsonName;
		sp_pwd = proxy.substitute("$SP_INSTANCE_USER_PWD$").trim();
		// Quote the password for use in the shell command
		sp_pwd_escape = ServerDB.shellQuote(sp_pwd);
		
		sdb.Trace("SP Instance User: " + spInstanceUser);
		sdb.Trace("Exec Name: " + execName);
		sdb.Trace("Top Directory: " + topDir);
		sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
		sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
		sdb.Trace("Ossm Path: " + ossmPath);
		sdb.Trace("ossmCfg: " + ossmCfg);
		sdb.Trace("DB2 Profile Source String: " + db2Source);

      	sdb.Trace("spInstanceUser: " + spInstanceUser);

      	
        // The password reaches the tool on standard input through echo, and tail -n +2 drops the
        // first line of the tool's output.
        cmd = db2Source + "echo " + sp_pwd_escape + " | " + ossmBinDir + File.separator + "ossmctl service ls-keys -c " + ossmCfg + " -u " + spInstanceUser
              + " | tail -n +2";
        // wrap in quotes for passing to su
        cmd = "su - " + spInstanceUser + " -c " + ServerDB.shellQuote(cmd);
        // invoke shell to run command
        String[] cmdStr = {
             "/bin/sh", "-c", cmd
        };
        // Same command with the password masked, for tracing
        String tracedCmd = "su - " + spInstanceUser + " -c " + db2Source + "echo <admin's password> | " + ossmBinDir + File.separator + "ossmctl service ls-keys -c " + ossmCfg + " -u " + spInstanceUser
        		+ " | tail -n +2";
        
        sdb.Trace("Running command: " + tracedCmd);
        
		// Set up to defaults.
        jRegListTextArea = new JTextArea();
        // checkCmd fills sdb.stdTotalOutputLF, which is read below, so the text area can only be
        // filled after this call.
        rc = sdb.checkCmd( cmdStr, false, false );

		JPanel gridRow = new JPanel();

        gridRow.setLayout( new BoxLayout( gridRow, BoxLayout.X_AXIS ) );
        gridRow.setBackground( background );

        jRegListTextArea.setFont( font );
        // Shows the command's captured output, one key per line, as the panel's only content.
        jRegListTextArea.setText( sdb.stdTotalOutputLF );


        gridRow.add( jRegListTextArea );
        add( gridRow );    
	}

	@Override
	public boolean okToContinue() {
		// No field is validated, so the result is fixed at true.
		boolean result = true;

		sdb.Trace("exit, result " + result);
		return true;
	}


	@Override
	protected void SetLabels() {
		sdb.Trace("enter");
		sdb.Trace("The wizard is being run in " + proxy.substitute("$INSTALLER_LOCALE$"));
		
		PanelTitle = proxy.getValue("_ia.Ossm.List.Reg.Key.title");
		// A missing or empty message key falls back to English text, and the miss is traced so
		// absent translations can be spotted.
		if (PanelTitle == null || PanelTitle.length() == 0) {
			sdb.Trace("_ia.Ossm.List.Reg.Key.title not found in msg file.");
			PanelTitle = "List API Key";
		}
		
		PanelDesc = proxy.getValue("_ia.Ossm.List.Reg.Key.desc");
		// Stored in the static PanelDesc that initialize later hands to commonInit.
		if (PanelDesc == null || PanelDesc.length() == 0) {
			sdb.Trace("_ia.Ossm.List.Reg.Key.desc not found in msg file.");
			PanelDesc = "List API keys for a specific Open Snap Store Manager instance.";
		}

	}
}
