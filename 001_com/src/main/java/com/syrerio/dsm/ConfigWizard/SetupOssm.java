/*
 * Installer custom action that reads installer variables to choose one OSSM task and runs it as
 * shell commands through ServerDB.checkCmd. The tasks are full setup, admin sync, key generation,
 * key revocation, key listing, status checks and an su check. Most commands source the instance
 * home's sqllib/db2profile and run under `su - <instance user>`. Task methods chain their steps
 * behind `rc == 0` guards, so the first failing guarded step skips the rest. Results go back only
 * through installer variables such as $Results$, $ROOTKEY$, $OSSM_STATUS$ and $LISTKEYS$. A return
 * code of 101 marks a failed su check and leaves $Results$ at SUCHECKFAILED. install must run
 * first, because it sets the wizardLocale that every task method passes to getValue.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class SetupOssm extends CustomCodeAction {
	/**
	 * Codes 1 to 8 only serve as labels for the switch in install. INVALID_VALUE (-1) matches no
	 * case and falls to the switch's default branch.
	 */
	public static final int OSSM_INSTANCE_CREATE = 1;
	public static final int OSSM_SYNC_ADMIN = 2;
	public static final int OSSM_CREATE_TOKEN = 3;
	public static final int OSSM_LIST_REG_KEY = 4;
	public static final int OSSM_REVOKE_REG_KEY = 5;
	public static final int IS_OSSM_STARTED = 6;
	public static final int IS_TSM_INSTANCE_STARTED = 7;
	public static final int IS_SUCHECK = 8;
	public static final int INVALID_VALUE = -1;
	// Wizard locale properties
	public String wizardLocaleStr = null;
	public Locale wizardLocale = null;

	public void install(InstallerProxy ip) {
		ServerDB sdb = null; // Instance of ServerDB class
		Boolean success = true;
		int actionType = INVALID_VALUE;

		String ossmService = "ossm.service";
		try {
			// Without a ServerDB nothing can be traced or run, so the action reports NOTOK and
			// returns before any variable is read.
			sdb = ServerDB.getInstance();
		} catch (Exception e) {
			System.err.println("Exception thrown:\n" + e.toString());
			ip.setVariable("$Results$", "NOTOK");
			success = false;
			return;
		}
		// get the installation wizard's locale
		wizardLocaleStr = ip.substitute("$INSTALLER_LOCALE$");

		// A null or empty $INSTALLER_LOCALE$ falls back to "en", so wizardLocale is never built
		// from an empty string.
		if (wizardLocaleStr == null || wizardLocaleStr.length() <= 0) {
			// If we cannot find the current locale, default to English.
			wizardLocaleStr = "en";
			sdb.Trace("The INSTALLER_LOCALE is null, setting to en");
		} else {
			sdb.Trace("The wizard is being run in " + wizardLocaleStr);
		}

		// We have a valid locale to run the wizard in.
		wizardLocale = new Locale(wizardLocaleStr);

		// Flags are tested in a fixed priority and the first match wins. The three status flags
		// must equal "True" and the five task flags must equal "1", after trimming and removing
		// double quotes: `"True" ` becomes True. If both $IS_OSSM_STARTED$ and
		// $OSSM_INSTANCE_CREATE$ are set, only the status check runs.
		if (ip.substitute("$IS_OSSM_STARTED$").trim().replace("\"", "").equals("True")) {
			actionType = IS_OSSM_STARTED;
			sdb.Trace("actionType is IS_OSSM_STARTED");
		} else if (ip.substitute("$IS_TSM_INSTANCE_STARTED$").trim().replace("\"", "")
				.equals("True")) {
			actionType = IS_TSM_INSTANCE_STARTED;
			sdb.Trace("actionType is IS_TSM_INSTANCE_STARTED$");
		}else if (ip.substitute("$OSSM_SUCHECK$").trim().replace("\"", "")
				.equals("True")) {
			actionType = IS_SUCHECK;
			sdb.Trace("actionType is OSSM_SUCHECK");
		} else if (ip.substitute("$OSSM_INSTANCE_CREATE$").trim().replace("\"", "")
				.equals("1")) {
			actionType = OSSM_INSTANCE_CREATE;
			sdb.Trace("actionType is OSSM INSTANCE CREATE");
		} else if (ip.substitute("$OSSM_SYNC_ADMIN$").trim().replace("\"", "").equals("1")) {
			actionType = OSSM_SYNC_ADMIN;
			sdb.Trace("actionType is OSSM_SYNC_ADMIN");
		} else if (ip.substitute("$OSSM_CREATE_TOKEN$").trim().replace("\"", "").equals("1")) {
			actionType = OSSM_CREATE_TOKEN;
			sdb.Trace("actionType is OSSM_CREATE_TOKEN");
		}else if (ip.substitute("$OSSM_LIST_REG_KEY$").trim().replace("\"", "").equals("1")) {
			actionType = OSSM_LIST_REG_KEY;
			sdb.Trace("actionType is OSSM_LIST_REG_KEY");
		}else if (ip.substitute("$OSSM_REVOKE_REG_KEY$").trim().replace("\"", "").equals("1")) {
			actionType = OSSM_REVOKE_REG_KEY;
			sdb.Trace("actionType is OSSM_REVOKE_REG_KEY");
		} else {
			actionType = INVALID_VALUE;
			sdb.Trace("actionType is invalid");
		}

		// The Boolean results land in the local success, but install returns void. Callers
		// therefore see outcomes only through the installer variables that the helper methods set.
		switch (actionType) {
		case OSSM_INSTANCE_CREATE:  {
			sdb.Trace("Case Action Type is OSSM_INSTANCE_CREATE");
			success = ossmFullConfig(ip, sdb);

			break;
		}
		case OSSM_SYNC_ADMIN: {
			sdb.Trace("Case Action Type is OSSM_SYNC_ADMIN");
			success = synchronizeAdmin(ip, sdb);
			break;
		}
		case OSSM_CREATE_TOKEN: {
			sdb.Trace("Case Action Type is OSSM_CREATE_TOKEN");
			success = generateRegKey(ip, sdb, true);
			break;
		}
		case OSSM_LIST_REG_KEY: {
			sdb.Trace("Case Actoin Type is OSSM_LIST_REG_KEY");
			success = listRegKeys(ip, sdb);
			break;
			}
		case OSSM_REVOKE_REG_KEY: {
			sdb.Trace("Case Action Type is OSSM_REVOKE_REG_KEY");
			success = removeRegKey(ip, sdb);
			break;
		}
		// Only $OSSM_STATUS$ is written here. $Results$ keeps whatever value it had before,
		// because isOssmRunning never sets it.
		case IS_OSSM_STARTED: {
			sdb.Trace("Case Action Type is IS_OSSM_STARTED");
			sdb.Trace("Checking status of the " + ossmService);
			if (!isOssmRunning(ip, sdb, ossmService)) {
				sdb.Trace(
						"Process isOssmRunning failed or service (ossm.service) or command (ossmctl) is not running.");
				ip.setVariable("$OSSM_STATUS$", "NOTRUNNING");
			} else {
				sdb.Trace("Ossm service (ossm.service) or command (ossmctl) is running");
				ip.setVariable("$OSSM_STATUS$", "RUNNING");
			}
			break;
		}
		// Writes $DSMSERV_INSTANCE_STATUS$ only. An empty $SP_INSTANCE_USER$ makes
		// isTSMInstanceRunning return false, which reports NOTRUNNING.
		case IS_TSM_INSTANCE_STARTED:  {
			sdb.Trace("Case Action Type is IS_TSM_INSTANCE_STARTED");			
			if (!isTSMInstanceRunning(ip, sdb)) {
				sdb.Trace("The dsmserv is not running for instance.");
				ip.setVariable("$DSMSERV_INSTANCE_STATUS$", "NOTRUNNING");
			} else {
				sdb.Trace("The dsmserv is running for instance.");
				ip.setVariable("$DSMSERV_INSTANCE_STATUS$", "RUNNING");
			}
			break;
		}
		case IS_SUCHECK: {
			sdb.Trace("Case Action Type is IS_SUCHECK");
			// suCheck writes $Results$ only on failure (SUCHECKFAILED). A passing check leaves
			// $Results$ untouched.
			suCheck(ip, sdb);

			break;
		}
		// Reached when no flag matched, so the installer sees NOTOK without any command having
		// run.
		default: {
			sdb.Trace("Case Actoin Type is Unknown");
			ip.setVariable("$Results$", "NOTOK");
			break;
		}
		}
	}
	/**
	 * Chains syncAdmin, startOssmService and isOssmRunning, with waits of 3 and 20 seconds. Unlike
	 * ossmFullConfig, it neither cleans up nor installs the service, so the systemctl start only
	 * succeeds if the unit already exists.
	 */
	public Boolean synchronizeAdmin(InstallerProxy ip, ServerDB sdb) {
		int rc = 0;
		String spInstanceUser = "";
		String sp_pwd = "";
		String sp_pwd_escape = "";
		String sp_user = "";
		String execName = "";
		String currentDir = "";
		String ossmBinDir = "";
		String topDir = "";
		String homeDir = "";
		String ossmPath = "";
		String ossmCfg = "";
		String secretPath = "";
		String ossmDirName = "ossm";
		Boolean procFailed = false;
		String ossmService = "ossm.service";
		String db2Source = "";
		String ossmJsonName = "config_primary.json";
		

		sdb.Trace(this, "install", "enter");

		ip.setProgressTitle(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));
		ip.setProgressDescription(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));

		spInstanceUser = ip.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
		execName = ip.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");
		// The password keeps any double quotes, unlike the other values, and is wrapped by
		// shellQuote so any characters survive the shell. For example, pa'ss becomes 'pa'\''ss'.
		sp_pwd = ip.substitute("$SP_PWD$").trim();
		sp_pwd_escape = shellQuote(sp_pwd);
		sp_user = ip.substitute("$SP_USER$").trim().replace("\"", "");


		

		// Takes the grandparent of the extractor executable. For /a/b/c/run, currentDir is /a/b,
		// topDir is /a and ossmBinDir is /a/b/bin. A path with fewer than two parent levels makes
		// getParentFile return null and the chained call throw NullPointerException.
		currentDir = new File(execName).getParentFile().getParentFile().toString();
		topDir = new File(currentDir).getParentFile().toString();
		ossmBinDir = currentDir + File.separator + "bin";
		homeDir = ip.substitute("$spUserHomeDir$").toString().trim().replace("\"", "");
		// Produces ` . '<home>/sqllib/db2profile'; `. The script is sourced in the same shell that
		// runs ossmctl, so the command inherits the environment the profile sets.
		db2Source = " . " + shellQuote(homeDir + File.separator + "sqllib" + File.separator + "db2profile") + "; ";
		ossmPath = homeDir + File.separator + ossmDirName;
		ossmCfg = ossmPath + File.separator + ossmJsonName;
		secretPath = ossmPath + File.separator + ".secret";
		

		sdb.Trace("SP Instance User: " + spInstanceUser);
		sdb.Trace("Exec Name: " + execName);
		sdb.Trace("Top Directory: " + topDir);
		sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
		sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
		sdb.Trace("Ossm Path: " + ossmPath);
		sdb.Trace("ossmCfg: " + ossmCfg);
		sdb.Trace("DB2 Profile Source String: " + db2Source);
		sdb.Trace("sp_user: " + sp_user);
		sdb.Trace("spInstanceUser: " + spInstanceUser);
		sdb.Trace("secretPath: " + secretPath);

		ip.setProgressPercentage(0);
		// rc starts at 0, so this first guard always passes. Each later block runs only while
		// every earlier step succeeded.
		if (rc == 0) {
			// Add Admin user
			ip.setProgressPercentage(5);
			rc = syncAdmin(ip, sdb, db2Source, sp_pwd_escape, ossmBinDir, sp_user, ossmCfg,spInstanceUser, secretPath);
			sleep(3, sdb);
			if (rc != 0) {
				sdb.Trace("Process syncAdmin failed.");
				procFailed = true;
			}
		}

		if (rc == 0) {
			ip.setProgressPercentage(50);
			// Runs only when syncAdmin returned 0. The 20-second sleep gives the unit time to
			// start before isOssmRunning checks it.
			rc = startOssmService(ip, sdb, ossmService);
			sleep(20, sdb);
		}

		// procFailed ensures only the first failing stage is traced. A syncAdmin failure has
		// already set it, so this branch traces only a start failure.
		if (rc != 0 && !procFailed) {
			sdb.Trace("Process startOssmService failed.");
			procFailed = true;
		}
		// A failed status check is turned into rc 1, so a service that started but is not active
		// or visible still ends in NOTOK.
		if (rc == 0) {
			sdb.Trace("Checking status of the " + ossmService);
			if (!isOssmRunning(ip, sdb, ossmService)) {
				rc = 1;
				sdb.Trace("Process isOssmRunning failed or service is not running.");
			} else {
				sdb.Trace("Ossm is running");
				rc = 0;
			}
		}

		if (rc == 0) {
			sdb.Trace("Process syncAdmin is completed.");
			ip.setVariable("$Results$", "OK");
			return true;
		} else {
			// On 101 the method returns without overwriting $Results$, so the SUCHECKFAILED value
			// set by syncAdmin reaches the installer.
			if (rc == 101) {
				sdb.Trace("su check failed");
				return false;
			}
		}

		sdb.Trace("Process syncAdmin failed.");
		ip.setVariable("$Results$", "NOTOK");
		return false;
	}

	/**
	 * Full setup, in this order: cleanup, API file removal, admin sync, key generation, removal of
	 * any old service, service install, start, status check and firewall. Progress moves from 0 to
	 * 50 along the way. The registration key from genKey ends up in $ROOTKEY$.
	 */
	public Boolean ossmFullConfig(InstallerProxy ip, ServerDB sdb) {
		int rc = 0;
		String spInstanceUser = "";
		String sp_pwd = "";
		String sp_pwd_escape = "";
		String sp_user = "";
		String execName = "";
		String currentDir = "";
		String ossmBinDir = "";
		String topDir = "";
		String homeDir = "";
		String ossmPath = "";
		String ossmCfg = "";
		String secretPath = "";
		String ossmDirName = "ossm";
		String ossmJsonName = "config_primary.json";
		Boolean procFailed = false;
		String ossmService = "ossm.service";
		String rootkeyFile = "";
		String rootkey = "rootkey.csv";
		String db2Source = "";
		String ossmPort = "";

		sdb.Trace(this, "install", "enter");

		ip.setProgressTitle(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));
		ip.setProgressDescription(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));

		spInstanceUser = ip.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
		execName = ip.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");
		sp_pwd = ip.substitute("$SP_PWD$").trim();
		sp_pwd_escape = shellQuote(sp_pwd);
		sp_user = ip.substitute("$SP_USER$").trim().replace("\"", "");
		ossmPort = ip.substitute("$OSSM_PORT$").trim().replace("\"", "");

		currentDir = new File(execName).getParentFile().getParentFile().toString();
		topDir = new File(currentDir).getParentFile().toString();
		ossmBinDir = currentDir + File.separator + "bin";
		homeDir = ip.substitute("$spUserHomeDir$").toString().trim().replace("\"", "");
		ossmPath = homeDir + File.separator + ossmDirName;
		db2Source = " . " + shellQuote(homeDir + File.separator + "sqllib" + File.separator + "db2profile") + "; ";
		secretPath = ossmPath + File.separator + ".secret";
		rootkeyFile = secretPath + File.separator + rootkey;
		ossmCfg = ossmPath + File.separator + ossmJsonName;

		sdb.Trace("SP Instance User: " + spInstanceUser);
		sdb.Trace("Exec Name: " + execName);
		sdb.Trace("Top Directory: " + topDir);
		sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
		sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
		sdb.Trace("Ossm Path: " + ossmPath);
		sdb.Trace("secretPath: " + secretPath);
		sdb.Trace("Rootkey: " + rootkeyFile);
		sdb.Trace("DB2 Profile Source String: " + db2Source);
		sdb.Trace("OSSM Port: " + ossmPort);
		ip.setProgressPercentage(0);

		ip.setProgressPercentage(5);
		// Cleanup result is ignored; configuration continues regardless
		cleanUpOssm(ip, sdb, db2Source, ossmBinDir, ossmCfg, spInstanceUser);
		
		if (rc == 0) {
			ip.setProgressPercentage(10);
			
			// Deletes api.enc and api.pwd under .secret before syncAdmin, which receives the same
			// secretPath. The return value is always true and is not checked.
			removeApiFiles(sdb, secretPath);
			
			// Add Admin user
			rc = syncAdmin(ip, sdb, db2Source, sp_pwd_escape, ossmBinDir, sp_user, ossmCfg,
					spInstanceUser, secretPath);
			sleep(3, sdb);
			if (rc != 0) {
				sdb.Trace("Process syncAdmin failed.");
				procFailed = true;
			}
		}

		if (rc == 0) {
			ip.setProgressPercentage(15);
			// Get registration key
			rc = genKey(ip, sdb, db2Source, ossmBinDir, ossmCfg, spInstanceUser, false, "");
			sleep(3, sdb);
		}

		if (rc == 0) {
			ip.setProgressPercentage(20);
			// Remove OSSM services if they exist
			removeOssmService(ip, sdb, db2Source, ossmBinDir, ossmService);
			sleep(3, sdb);
		}

		if (rc == 0) {
			ip.setProgressPercentage(30);
			// Create OSSM services.
			rc = createService(ip, sdb, db2Source, ossmBinDir, sp_user, spInstanceUser, ossmCfg,
					ossmService);
			sleep(3, sdb);
		}

		if (rc != 0 && !procFailed) {
			sdb.Trace("Process createService failed.");
			procFailed = true;
		}

		if (rc == 0) {
			ip.setProgressPercentage(50);
			rc = startOssmService(ip, sdb, ossmService);
			// Delay 20 seconds to give service an opportunity to start
			sleep(20, sdb);
		}

		// procFailed is still false if the failing rc came from startOssmService or any earlier
		// unrecorded stage. The flag only controls tracing, not the return value.
		if (rc != 0 && !procFailed) {
			sdb.Trace("Process startOssmService failed.");
			procFailed = true;
		}

		if (rc == 0) {
			sdb.Trace("Checking status of the " + ossmService);
			if (!isOssmRunning(ip, sdb, ossmService)) {
				rc = 1;
				sdb.Trace("Process isOssmRunning failed or service is not running.");
			} else {
				sdb.Trace("Ossm is running");
				rc = 0;
			}
		}

		// A firewall failure does not change rc, so the setup still reports OK. $FIREWALL$ is set
		// only when every firewall step succeeded.
		if (rc == 0) {
			// Set Firewall rules.
			if (setFireWall(ossmPort, ip, sdb)) {
				ip.setVariable("$FIREWALL$",ip.getValue("_ia.Ossm.listen.Port.Firewall", wizardLocale));
			}
		}

		// The su-check path returns before $Results$ is rewritten. Every other nonzero rc,
		// including 1 from a failed status check, ends in NOTOK.
		if (rc == 0) {
			sdb.Trace("OSSM setup and configuration is completed.");
			ip.setVariable("$Results$", "OK");
			return true;
		} else {
			if (rc == 101) {
				sdb.Trace("su check failed.");
				return false;
			}
		}

		sdb.Trace("OSSM setup and configuration failed.");
		ip.setVariable("$Results$", "NOTOK");
		return false;
	}
	/**
	 * Sets the progress title, description and status text and returns true. No command runs and
	 * $Results$ is not written.
	 */
	public Boolean listRegKeys(InstallerProxy ip, ServerDB sdb) {
		sdb.Trace(this, "install", "enter");
		ip.setProgressTitle(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));
		ip.setProgressDescription(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));
		ip.setProgressStatusText("List registration keys for IBM Spectrum Protect server instance.");
		return true;
	}

	/**
	 * Revokes the key given in $OSSM_REG_KEY$. It pipes the instance user's password from
	 * $SP_INSTANCE_USER_PWD$, not the admin's $SP_PWD$ used by the setup paths.
	 */
	public Boolean removeRegKey(InstallerProxy ip, ServerDB sdb) {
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
		Boolean procFailed = false;
		String db2Source = "";
		String ossmJsonName = "config_primary.json";
		String sp_pwd_escape = "";
		String sp_pwd = "";
		String regKey ="";
		
		

		sdb.Trace(this, "install", "enter");
		ip.setProgressTitle(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));
		ip.setProgressDescription(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));
		
		spInstanceUser = ip.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
		execName = ip.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");
		

		currentDir = new File(execName).getParentFile().getParentFile().toString();
		topDir = new File(currentDir).getParentFile().toString();
		ossmBinDir = currentDir + File.separator + "bin";
		homeDir = ip.substitute("$spUserHomeDir$").toString().trim().replace("\"", "");
		db2Source = " . " + shellQuote(homeDir + File.separator + "sqllib" + File.separator + "db2profile") + "; ";
		ossmPath = homeDir + File.separator + ossmDirName;
		ossmCfg = ossmPath + File.separator + ossmJsonName;
		// The password is trimmed and shell-quoted, but double quotes are kept, matching how
		// $SP_PWD$ is handled elsewhere.
		sp_pwd = ip.substitute("$SP_INSTANCE_USER_PWD$").trim();
		sp_pwd_escape = shellQuote(sp_pwd);
		regKey = ip.substitute("$OSSM_REG_KEY$").trim().replace("\"","");

		sdb.Trace("SP Instance User: " + spInstanceUser);
		sdb.Trace("Exec Name: " + execName);
		sdb.Trace("Top Directory: " + topDir);
		sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
		sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
		sdb.Trace("Ossm Path: " + ossmPath);
		sdb.Trace("ossmCfg: " + ossmCfg);
		sdb.Trace("DB2 Profile Source String: " + db2Source);
		sdb.Trace("spInstanceUser: " + spInstanceUser);

		ip.setProgressPercentage(0);

		if (rc == 0) {
			ip.setProgressPercentage(50);
			rc = rmKey(ip, sdb, db2Source, sp_pwd_escape, ossmBinDir, ossmCfg, spInstanceUser, regKey);
			sleep(3, sdb);
			if (rc != 0) {
				sdb.Trace("Process rmKey failed.");
				procFailed = true;
			}
		}

		if (rc == 0) {
			sdb.Trace("Process rmKey is completed.");
			ip.setVariable("$Results$", "OK");
			return true;
		} else {
			if (rc == 101) {
				sdb.Trace("su check failed.");
				return false;
			}
		}

		sdb.Trace("Process rmKey failed.");
		ip.setVariable("$Results$", "NOTOK");
		return false;
	}
	
	/**
	 * isCreateToken selects the genKey variant. With true, $SP_INSTANCE_USER_PWD$ is read and
	 * piped to ossmctl. With false, sp_pwd_escape stays empty and no password is sent.
	 */
	public Boolean generateRegKey(InstallerProxy ip, ServerDB sdb, Boolean isCreateToken) {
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
		Boolean procFailed = false;
		String db2Source = "";
		String ossmJsonName = "config_primary.json";
		String sp_pwd_escape = "";
		String sp_pwd = "";
		
		

		sdb.Trace(this, "install", "enter");
		ip.setProgressTitle(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));
		ip.setProgressDescription(ip.getValue("_ia.Configure.OSSM.Instance.status", wizardLocale));
		
		spInstanceUser = ip.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
		execName = ip.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");
		

		currentDir = new File(execName).getParentFile().getParentFile().toString();
		topDir = new File(currentDir).getParentFile().toString();
		ossmBinDir = currentDir + File.separator + "bin";
		homeDir = ip.substitute("$spUserHomeDir$").toString().trim().replace("\"", "");
		db2Source = " . " + shellQuote(homeDir + File.separator + "sqllib" + File.separator + "db2profile") + "; ";
		ossmPath = homeDir + File.separator + ossmDirName;
		ossmCfg = ossmPath + File.separator + ossmJsonName;
		if (isCreateToken) {
			sp_pwd = ip.substitute("$SP_INSTANCE_USER_PWD$").trim();
			sp_pwd_escape = shellQuote(sp_pwd);
		}

		sdb.Trace("SP Instance User: " + spInstanceUser);
		sdb.Trace("Exec Name: " + execName);
		sdb.Trace("Top Directory: " + topDir);
		sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
		sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
		sdb.Trace("Ossm Path: " + ossmPath);
		sdb.Trace("ossmCfg: " + ossmCfg);
		sdb.Trace("DB2 Profile Source String: " + db2Source);
		sdb.Trace("spInstanceUser: " + spInstanceUser);

		ip.setProgressPercentage(0);

		if (rc == 0) {
			ip.setProgressPercentage(50);
			rc = genKey(ip, sdb, db2Source, ossmBinDir, ossmCfg, spInstanceUser, isCreateToken, sp_pwd_escape);
			sleep(3, sdb);
			if (rc != 0) {
				sdb.Trace("Process genKey failed.");
				procFailed = true;
			}
		}

		if (rc == 0) {
			sdb.Trace("Process generateRegKey is completed.");
			ip.setVariable("$Results$", "OK");
			return true;
		} else {
			if (rc == 101) {
				sdb.Trace("Process failed on su check");
				return false;
			}
		}

		sdb.Trace("Process generateRegKEy failed.");
		ip.setVariable("$Results$", "NOTOK");
		return false;
	}

	/**
	 * Only tests whether su to the instance user works, by calling ServerDB.isSuAvailable. No
	 * command is run through checkCmd.
	 */
	public Boolean suCheck(InstallerProxy ip, ServerDB sdb) {
		String spInstanceUser = "";
		

		sdb.Trace(this, "install", "enter");

		spInstanceUser = ip.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");

		sdb.Trace("SP Instance User: " + spInstanceUser);

		if (!sdb.isSuAvailable(spInstanceUser)) {
			sdb.Trace("su check failed.");
			ip.setVariable("$Results$", "SUCHECKFAILED");
			return false;
		} else {
			return true;
		}
	}
	
	
	
	/**
     * Override to indicate the total install's estimated runtime.
     */
	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		return 100;
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void uninstall(UninstallerProxy up) {
	}

	/**
	 * Builds the ossmctl sync-admin command, pipes the quoted password into it and runs it as the
	 * instance user. Returns 101 when su is not available and otherwise the exit code from
	 * checkCmd. Any nonzero result also sets $Results$ to NOTOK.
	 */
	public int syncAdmin(InstallerProxy ip, ServerDB sdb, String db2Source, String sp_pwd_escape,
			String ossmBinDir, String sp_user, String ossmCfg, String spInstanceUser,String secretPath) {
		int rc = 0;
		String cmd = "";

		ip.setProgressStatusText(ip.getValue("_ia.SP.Set.Password.status"));

		sdb.Trace("Setting up the password for the Spectrum protect user: " + sp_user);

		if (!sdb.isSuAvailable(spInstanceUser)) {
			sdb.Trace("su check failed.");
			ip.setVariable("$Results$", "SUCHECKFAILED");
			return 101;
		}

		cmd = db2Source + "echo " + sp_pwd_escape + " | " + shellQuote(ossmBinDir + File.separator + "ossmctl")
				+ " service sync-admin -c " + shellQuote(ossmCfg) + " -a " + shellQuote(sp_user);
		// The whole inner command is quoted a second time, so its own quotes are escaped again.
		// For example, ` . '/h/sqllib/db2profile'; ...` becomes `' . '\''/h/sqllib/db2profile'\'';
		// ...'`. /bin/sh hands su one argument, and the instance user's login shell undoes the
		// inner layer.
		cmd = "su - " + shellQuote(spInstanceUser) + " -c  " + shellQuote(cmd);
		String[] cmdStr = { "/bin/sh", "-c", cmd };
		// The traced form drops all quoting and shows a placeholder instead of the password, so
		// the trace never contains the password value.
		String tracedCmd = "su - " + spInstanceUser + " -c " + db2Source + "echo <admin's password> | "
				+ ossmBinDir + File.separator + "ossmctl service sync-admin -c " + ossmCfg
				+ " -a " + sp_user;
		sdb.Trace("Running command: " + tracedCmd);

		rc = sdb.checkCmd(cmdStr, new Boolean(false), new Boolean(true), sp_pwd_escape);
		if (rc != 0) {
			sdb.Trace("Command failed.");
			ip.setVariable("$Results$", "NOTOK");
		}
		return rc;
	}
	/**
	 * Lists keys by running ls-keys under su and copies sdb.stdTotalOutput into $LISTKEYS$. That
	 * field belongs to the shared ServerDB, so it holds the output of the last command run. A zero
	 * exit with empty output becomes rc 1 and NOTOK.
	 */
	public int listKeys(InstallerProxy ip, ServerDB sdb, String db2Source, String ossmBinDir,
			String ossmCfg, String spInstanceUser, String sp_pwd_escape) {
		int rc = 0;
		String cmd = "";

		ip.setProgressStatusText("List registration keys for IBM Spectrum Protect server instance.");

		sdb.Trace("List registration keys for Spectrum protect user: " + spInstanceUser);

		if (!sdb.isSuAvailable(spInstanceUser)) {
			sdb.Trace("su check failed.");
			ip.setVariable("$Results$", "SUCHECKFAILED");
			return 101;
		}

		cmd = db2Source + "echo " + sp_pwd_escape + " | " + shellQuote(ossmBinDir + File.separator + "ossmctl")
				+ " service ls-keys -c " + shellQuote(ossmCfg) + " -u " + shellQuote(spInstanceUser);
		cmd = "su - " + shellQuote(spInstanceUser) + " -c  " + shellQuote(cmd);
		String[] cmdStr = { "/bin/sh", "-c", cmd };
		String tracedCmd = "su - " + spInstanceUser + " -c " + db2Source + "echo <admin's password> | "
				+ ossmBinDir + File.separator + "ossmctl service ls-keys -c " + ossmCfg
				+ " -u " + spInstanceUser;
		sdb.Trace("Running command: " + tracedCmd);

		rc = sdb.checkCmd(cmdStr, new Boolean(false), new Boolean(false), sp_pwd_escape);
		if (rc == 0) {
			if ((sdb.stdTotalOutput != null && sdb.stdTotalOutput.length() > 0)) {
				ip.setVariable("$LISTKEYS$", sdb.stdTotalOutput);
				sdb.Trace("Registration key are listed.");
			} else {
				ip.setVariable("$LISTKEYS$", "");
				sdb.Trace("No registration keys displayed");
				rc = 1;
			}
		}
		if (rc != 0) {
			sdb.Trace("Command failed.");
			ip.setVariable("$Results$", "NOTOK");
		}
		return rc;
	}
	/**
	 * Runs `ossmctl service cleanup` as the instance user, with no password and an empty last
	 * argument to checkCmd. A failure is only traced here and does not touch $Results$, apart from
	 * the su-check case.
	 */
	public int cleanUpOssm(InstallerProxy ip, ServerDB sdb, String db2Source, String ossmBinDir,
			String ossmCfg, String spInstanceUser ) {
		int rc = 0;
		String cmd = "";

		ip.setProgressStatusText(ip.getValue("_ia.SP.Clean.up.ossm"));

		sdb.Trace("Clean up OSSM instance for: " + spInstanceUser);

		if (!sdb.isSuAvailable(spInstanceUser)) {
			sdb.Trace("su check failed.");
			ip.setVariable("$Results$", "SUCHECKFAILED");
			return 101;
		}

		cmd = db2Source  + " " + shellQuote(ossmBinDir + File.separator + "ossmctl") + " service cleanup -c " + shellQuote(ossmCfg);
		cmd = "su - " + shellQuote(spInstanceUser) + " -c  " + shellQuote(cmd);
		
		String[] cmdStr = { "/bin/sh", "-c", cmd };
		sdb.Trace("Running command: " + cmd);

		rc = sdb.checkCmd(cmdStr, new Boolean(true), new Boolean(true), "");
		if (rc == 0) {
			sdb.Trace("Command successful.");
		}
		if (rc != 0) {
			sdb.Trace("Command failed.");
		}
		return rc;
	}
	/**
	 * Generates a key as the instance user. In token mode the quoted password is piped in and `-u`
	 * names the user; otherwise only the config file is passed. The key is taken from
	 * sdb.stdOutput, not stdTotalOutput.
	 */
	public int genKey(InstallerProxy ip, ServerDB sdb, String db2Source, String ossmBinDir,
			String ossmCfg, String spInstanceUser, Boolean isCreateToken, String sp_pwd_escape) {
		int rc = 0;
		String cmd = "";
		String tracedCmd = "";

		ip.setProgressStatusText(ip.getValue("_ia.Ossm.New.Reg.Key.title"));

		sdb.Trace("Generating registration token for the Spectrum protect user: " + spInstanceUser);

		if (!sdb.isSuAvailable(spInstanceUser)) {
			sdb.Trace("su check failed.");
			ip.setVariable("$Results$", "SUCHECKFAILED");
			return 101;
		}

		if (isCreateToken) {
			cmd = db2Source + "echo " + sp_pwd_escape + " | " + shellQuote(ossmBinDir + File.separator + "ossmctl")
					+ " service gen-key -u " + shellQuote(spInstanceUser) + " -c " + shellQuote(ossmCfg);
			tracedCmd = "su - " + spInstanceUser + " -c " + db2Source + "echo <user's password> | "
					+ ossmBinDir + File.separator + "ossmctl service gen-key -u "
					+ spInstanceUser + " -c " + ossmCfg;
		} else {
			cmd = db2Source + shellQuote(ossmBinDir + File.separator + "ossmctl") + " service gen-key -c "
					+ shellQuote(ossmCfg);
			tracedCmd = db2Source + ossmBinDir + File.separator + "ossmctl service gen-key -c "
					+ ossmCfg;

		}

		// The su wrapping applies to both branches, so the non-token gen-key also runs as the
		// instance user, even though its traced form shows no su prefix.
		cmd = "su - " + shellQuote(spInstanceUser) + " -c  " + shellQuote(cmd);
		String[] cmdStr = { "/bin/sh", "-c", cmd };

		sdb.Trace("Running command: " + tracedCmd);

		rc = sdb.checkCmd(cmdStr, new Boolean(false), new Boolean(false), sp_pwd_escape);
		if (rc != 0) {
			sdb.Trace("Command failed.");
			ip.setVariable("$Results$", "NOTOK");
		}

		// A zero exit with empty output sets rc to 1 and clears $ROOTKEY$, but leaves $Results$
		// for the caller to set.
		if (rc == 0) {
			if ((sdb.stdOutput != null && sdb.stdOutput.length() > 0)) {
				ip.setVariable("$ROOTKEY$", sdb.stdOutput);
				sdb.Trace("Registration key was generated.");
			} else {
				ip.setVariable("$ROOTKEY$", "");
				sdb.Trace("No registration key was generated.");
				rc = 1;
			}
		}

		return rc;
	}

	/**
	 * Same su and password-pipe pattern as syncAdmin. The key from $OSSM_REG_KEY$ is shell-quoted
	 * and passed with -k. The traced command shows the key but masks the password.
	 */
	public int rmKey(InstallerProxy ip, ServerDB sdb, String db2Source, String sp_pwd_escape, String ossmBinDir,
			String ossmCfg, String spInstanceUser, String key) {
		int rc = 0;
		String cmd = "";

		ip.setProgressStatusText(ip.getValue("_ia.Reg.Key.Revoke.desc"));

		sdb.Trace("Remove registration key for the Spectrum protect user: " + spInstanceUser);

		if (!sdb.isSuAvailable(spInstanceUser)) {
			sdb.Trace("su check failed.");
			ip.setVariable("$Results$", "SUCHECKFAILED");
			return 101;
		}

		cmd = db2Source + "echo " + sp_pwd_escape + " | " + shellQuote(ossmBinDir + File.separator + "ossmctl")
				+ " service rm-key -u " + shellQuote(spInstanceUser) + " -c " + shellQuote(ossmCfg) + " -k " + shellQuote(key);

		cmd = "su - " + shellQuote(spInstanceUser) + " -c  " + shellQuote(cmd);
		String[] cmdStr = { "/bin/sh", "-c", cmd };
		String tracedCmd = "su - " + spInstanceUser + " -c " + db2Source + "echo <user's password> | "
				+ ossmBinDir + File.separator + "ossmctl service rm-key -u " + spInstanceUser
				+ " -c " + ossmCfg + " -k " + key;
		
		sdb.Trace("Running command: " + tracedCmd);

		rc = sdb.checkCmd(cmdStr, new Boolean(false), new Boolean(false), sp_pwd_escape);
		if (rc != 0) {
			sdb.Trace("Command failed.");
			ip.setVariable("$Results$", "NOTOK");
		}
		return rc;
	}
	

	/**
	 * Runs `ossmctl service uninstall` directly, without su, under the installer's own account,
	 * after sourcing the profile. The return code is passed back, but ossmFullConfig ignores it.
	 */
	public int removeOssmService(InstallerProxy ip, ServerDB sdb, String db2Source,
			String ossmBinDir, String ossmService) {
		int rc = 0;
		String cmd = "";

		ip.setProgressStatusText(ip.getValue("_ia.OSSM.Service.Remove.status") + " " + ossmService);
		sdb.Trace("Removing the ossm services if it exist.");

		cmd = db2Source + shellQuote(ossmBinDir + File.separator + "ossmctl") + " service uninstall";
		String[] cmdStr = { "/bin/sh", "-c", cmd };
		sdb.Trace("Running command: " + cmd);

		rc = sdb.checkCmd(cmdStr, new Boolean(true));
		return rc;
	}

	/**
	 * Installs the service as the primary instance for the instance user, without su.
	 * $OSSM_SERVICE$ is set whether or not the install succeeded. Only a failure sets $Results$ to
	 * NOTOK.
	 */
	public int createService(InstallerProxy ip, ServerDB sdb, String db2Source, String ossmBinDir,
			String sp_user, String spInstanceUser, String ossmCfg, String ossmService) {
		int rc = 0;
		String cmd = "";

		ip.setProgressStatusText(ip.getValue("_ia.OSSM.Service.Create.status") + " " + ossmService);
		sdb.Trace("Creating the ossm services.");

		cmd = db2Source + shellQuote(ossmBinDir + File.separator + "ossmctl") + " service install -c " + shellQuote(ossmCfg)
				+ "  -i " + shellQuote(spInstanceUser) + " --primary";

		String[] cmdStr = { "/bin/sh", "-c", cmd };
		sdb.Trace("Running command: " + cmd);

		rc = sdb.checkCmd(cmdStr, new Boolean(true));
		ip.setVariable("$OSSM_SERVICE$", ossmService);
		if (rc != 0) {
			sdb.Trace("Command: " + cmd + " failed.");
			ip.setVariable("$Results$", "NOTOK");
		}

		return rc;
	}

	/**
	 * Starts the unit through systemctl. ossmService is concatenated without quoting, and both
	 * callers pass the constant "ossm.service". Progress is forced to 50 regardless of the
	 * caller's value.
	 */
	public int startOssmService(InstallerProxy ip, ServerDB sdb, String ossmService) {
		int rc = 0;
		String cmd = "";

		// Progress is set to 50% at this point.
		ip.setProgressPercentage(50);
		ip.setProgressStatusText(ip.getValue("_ia.OSSM.Service.Start.status") + " " + ossmService);
		sdb.Trace("Starting the ossm services");
		cmd = "systemctl start " + ossmService;

		String[] cmdStr = { "/bin/sh", "-c", cmd };
		sdb.Trace("Running command: " + cmd);

		rc = sdb.checkCmd(cmdStr, new Boolean(true));

		if (rc != 0) {
			sdb.Trace("Command: " + cmd + " failed.");
			ip.setVariable("$Results$", "NOTOK");
		}
		return rc;
	}

	/**
	 * isOssmRunning is is used to verify the service ossm.service is telling
	 * that it is running. 
	 * 
	 */
	public Boolean isOssmRunning(InstallerProxy ip, ServerDB sdb, String ossmService) {
		int rc = 0;
		// grep -v grep removes the grep commands themselves and grep -v jre drops lines that
		// mention jre. The pipeline's exit status is the last grep's, so no surviving line usually
		// already gives a nonzero rc.
		String getServerStatusCmd = "ps -ef | grep ossmctl | grep -v grep | grep -v jre";
		Boolean isRunning = false;
		String cmd = "";
		sdb.Trace("Checking status of the " + ossmService);
		cmd="systemctl is-active " + ossmService;
		sdb.Trace("Running command: " + cmd);
		String [] cmdStr = {"/bin/sh", "-c", cmd};
		rc = sdb.checkCmd(cmdStr, new Boolean(true));

		if (rc != 0) {
			sdb.Trace("Command: " + cmd + " failed.");
			sdb.Trace("Service ossm.service is not running.");
			isRunning  = false;
		}
		if (rc == 0) {
			sdb.Trace("Command: " + cmd + " success");
			sdb.Trace("The service ossm.service is running.");
			isRunning  = true;
		}
		// If service is not running the check for running command ossmctl
		if (!isRunning) {
			sdb.Trace("Checking if OSSM Control agent (ossmctl) is running...");
			cmdStr = new String[] { "/bin/sh", "-c", getServerStatusCmd };
			rc = sdb.checkCmd(cmdStr, new Boolean(true));

			// Running requires both a zero exit and non-empty stdTotalOutput. A zero rc with empty
			// output still counts as not running.
			if (rc == 0) {
				if (sdb.stdTotalOutput != null && !sdb.stdTotalOutput.isEmpty()
						&& sdb.stdTotalOutput.length() != 0) {
					sdb.Trace("OSSM Control agent (ossmctl) is running.");
					sdb.Trace("Process information: " + sdb.stdTotalOutput);
					isRunning = true;
				} else {
					sdb.Trace("OSSM Control agent (ossmctl) is not running.");
					isRunning = false;
				}
			} else {
				sdb.Trace("rc is not 0 when issue " + getServerStatusCmd + " RC is " + rc);
				sdb.Trace("OSSM Control agent (ossmctl) is not running.");
				isRunning = false;
			}
		}
		return isRunning;
	}
	
	/**
	 * isTSMInstanceRunning is used to verify that the server instance service
	 * or its dsmserv process is running.
	 * 
	 */
	public Boolean isTSMInstanceRunning(InstallerProxy ip, ServerDB sdb) {
		int rc = 0;
		String spInstanceUser = ip.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
		if (spInstanceUser != null && spInstanceUser.length() > 0) {
			String getServerStatusCmd =  "ps -ef | grep dsmserv | grep " + shellQuote(spInstanceUser) + " | grep -v grep | grep -v jre";
			Boolean isRunning = false;
			String cmd = "";
			sdb.Trace("Checking status of the " + spInstanceUser);
			cmd="systemctl is-active " + shellQuote(spInstanceUser + ".service");
			sdb.Trace("Running command: " + cmd);
			String [] cmdStr = {"/bin/sh", "-c", cmd};
			rc = sdb.checkCmd(cmdStr, new Boolean(true));

			if (rc != 0) {
				sdb.Trace("Command: " + cmd + " failed.");
				sdb.Trace("Service " + spInstanceUser + ".service is not running.");
				isRunning  = false;
			}
			if (rc == 0) {
				sdb.Trace("Command: " + cmd + " success");
				sdb.Trace("The service ossm.service is running.");
				isRunning  = true;
			}
			// If service is not running the check for a running dsmserv process
			if (!isRunning) {
				sdb.Trace("Checking if dsmserv for instance user " + spInstanceUser + " is running...");
				cmdStr = new String[] { "/bin/sh", "-c", getServerStatusCmd };
				rc = sdb.checkCmd(cmdStr, new Boolean(true));

				if (rc == 0) {
					if (sdb.stdTotalOutput != null && !sdb.stdTotalOutput.isEmpty()
							&& sdb.stdTotalOutput.length() != 0) {
						sdb.Trace("dsmserv for instance user " + spInstanceUser + " is running.");
						sdb.Trace("Process information: " + sdb.stdTotalOutput);
						isRunning = true;
					} else {
						sdb.Trace("dsmserv for instance user " + spInstanceUser + " is not running.");
						isRunning = false;
					}
				} else {
					sdb.Trace("rc is not 0 when issue " + getServerStatusCmd + " RC is " + rc);
					sdb.Trace("dsmserv for instance user " + spInstanceUser + " is not running.");
					isRunning = false;
				}
			}
			return isRunning;
		}
		return false;
	}
	

	/**
	 * Deletes api.enc and api.pwd under secretPath when they exist. It returns true even if a
	 * delete fails or neither file was present.
	 */
	public Boolean removeApiFiles(ServerDB sdb, String secretPath) {
		String apiEncPath = secretPath + File.separator + "api.enc";
		String apiPwdPath = secretPath + File.separator + "api.pwd";
		File apiEncFile = new File(apiEncPath);
		File apiPwdFile = new File(apiPwdPath);
		
		sdb.Trace("Enter removeApiFiles");
		sdb.Trace("File:  " + apiEncPath);
		sdb.Trace("File:  " + apiPwdPath);
		if (apiEncFile.exists()) {
			sdb.Trace("Removing file " + apiEncPath);
			apiEncFile.delete();
		}
		if (apiPwdFile.exists()) {
			sdb.Trace("removing file " + apiPwdPath);
			apiPwdFile.delete();
		}
		sdb.Trace("exiting");
		return true;
	}
	

	/**
	 * Four firewall steps: confirm the binary exists with ls, query --list-ports to see that
	 * firewalld answers, add the port permanently, then reload. A port of 8443 becomes '8443/tcp'.
	 * The first nonzero rc skips the remaining steps and makes the method return false.
	 */
	public Boolean setFireWall(String ossmPort, InstallerProxy ip, ServerDB sdb) {
		int rc = 0;
		String firewallCmd = "/usr/bin/firewall-cmd";
		String cmd = "";
		String portStr = ossmPort + "/tcp";
		Boolean status = true;

		sdb.Trace("setFireWall");

		if (rc == 0) {
			sdb.Trace("Checking to see if the command: " + firewallCmd + " exist.");
			cmd = "ls " + firewallCmd;
			sdb.Trace("Running command: " + cmd);
			String[] cmdStr = { "/bin/sh", "-c", cmd };
			rc = sdb.checkCmd(cmdStr, new Boolean(true));
		}

		if (rc == 0) {
			sdb.Trace("Checking to see if the firewalld is running");
			cmd = firewallCmd + " --list-ports";
			sdb.Trace("Running command: " + cmd);
			String[] cmdStr = { "/bin/sh", "-c", cmd };
			rc = sdb.checkCmd(cmdStr, new Boolean(true));
		}

		if (rc == 0) {
			sdb.Trace("Adding port: " + ossmPort + " to firewall rules.");
			cmd = firewallCmd + " --permanent --add-port " + shellQuote(portStr);
			sdb.Trace("Running command: " + cmd);
			String[] cmdStr = { "/bin/sh", "-c", cmd };
			rc = sdb.checkCmd(cmdStr, new Boolean(true));
		}

		if (rc == 0) {
			sdb.Trace("Reload firewall");
			// The reload is needed because --permanent only changes the stored configuration.
			// --reload loads that configuration into the running firewall.
			cmd = firewallCmd + " --reload ";
			sdb.Trace("Running command: " + cmd);
			String[] cmdStr = { "/bin/sh", "-c", cmd };
			rc = sdb.checkCmd(cmdStr, new Boolean(true));
		}

		if (rc == 0) {
			status = true;
		} else {
			status = false;
		}

		return status;
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen). it's becomes 'it'\''s' and an empty value becomes ''. A null value throws
	 * NullPointerException.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Waits seconds × 1000 milliseconds, so 20 becomes 20000. An interrupt ends the wait early and
	 * is only traced.
	 */
	void sleep(int seconds, ServerDB sdb) {
		try {
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			sdb.Trace("Exception thrown: " + e.toString());
		}
	}

	/**
	 * Skips the first line and splits the second on "OSSMAPIKey=". The text after the first marker
	 * goes into $ROOTKEY$, and then the file is deleted. For "id,OSSMAPIKey=abc" the key is abc. A
	 * line without the marker, or no second line, returns false and keeps the file.
	 */
	public Boolean readRootKeyFile(String rootKeyFile, InstallerProxy ip, ServerDB sdb) {
		File file = null;
		Boolean success = true;

		// Create file instance
		file = new File(rootKeyFile);

		String line = null;

		if (file.exists()) {
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				// skip first line
				line = br.readLine();
				line = br.readLine();
				sdb.Trace("Entry: " + line);

				String[] parseString = line == null ? new String[0] : line.split("OSSMAPIKey=");
				if (parseString.length < 2) {
					sdb.Trace("Key file: " + rootKeyFile + " has no key entry.");
					return false;
				}
				sdb.Trace("Parse String: " + parseString[0] + "   Parse String: " + parseString[1]);
				ip.setVariable("$ROOTKEY$", parseString[1]);
				
				br.close();
				
				sdb.Trace("Removing file: " + file.toString());
				file.delete();
				
			} catch (IOException e) {
				sdb.Trace("Filed to process file.  " + e.toString());
				success = false;
			}
		} else {
			sdb.Trace("Key file: " + rootKeyFile + " not found.");
			success = false;
		}
		return success;
	}

	/**
	 * Returns true whenever the file existed, even if the delete itself fails. It returns false
	 * only for a missing path.
	 */
	public Boolean deleteFile(String filename, ServerDB sdb) {
		Boolean results = true;

		File f = new File(filename);

		if (f.exists()) {
			sdb.Trace("Removing file: " + f.toString());
			f.delete();
		} else {
			sdb.Trace("File: " + filename + " does not exist");
			results = false;
		}
		sdb.Trace("Results: " + results);
		return results;
	}

	/**
	 * Empties a directory depth-first, deleting each subdirectory's contents before the
	 * subdirectory itself, because File.delete fails on a non-empty directory. The top directory
	 * itself is kept.
	 */
	public void cleanDirectory(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				cleanDirectory(file);
			file.delete();
		}
	}

	/**
	 * Runs one command string on its own thread through the single-argument checkCmd. It then
	 * hands the same string to deleteFile, which treats it as a file path.
	 */
	private class ConfigThread extends Thread {
		ServerDB sdb;
		String cmd;

		public ConfigThread(ServerDB sdb, String cmd) {
			this.sdb = sdb;
			this.cmd = cmd;
		}

		public void run() {
			sdb.checkCmd(cmd);
			deleteFile(cmd, sdb);
		}
	}
}
