package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class SetupSrvCert extends CustomCodeAction {

	@Override
	public void install(InstallerProxy ip) {
		ServerDB sdb = null;
		int rc = 0;
		String spPort = "";
		String spAddr = "";
		String homeDir = "";
		String cmd = "";
		String execName = "";
		String currentDir = "";

		String ossmBinDir = "";
		String ibisProg = "ibis";
		String ossmDirName = "ossm";
		String ossmPath = "";
		String secretDir = "";
		String certDir = "";
		File certDirFile = null;

		try {
			sdb = ServerDB.getInstance();
		} catch (Exception e) {
			System.err.println("Exception thrown:\n" + e.toString());
			ip.setVariable("$SetupSrvCert$", "Connect");
			ip.setVariable("$Results$", "NOTOK");
			rc = 1;
			return;
		}

		sdb.Trace(this, "install", "enter");

		// Get GUI Values
		// Executable
		execName = ip.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");
		
		// The top directory is two levels above the executable
		currentDir = new File(execName).getParentFile().getParentFile().toString();

		// And the OSSM bin directory
		ossmBinDir = currentDir + File.separator + "bin";

		// Get Servver Property Values
		// Server Port
		spPort = ip.substitute("$SP_PORT$").trim().replace("\"", "");

		// Server Address:
		spAddr = ip.substitute("$SP_ADDR$").trim().replace("\"", "");

		// User's Home Directory:
		homeDir = ip.substitute("$spUserHomeDir$").trim().replace("\"", "");

		// Build up ossm path
		ossmPath = homeDir + File.separator + ossmDirName;
        secretDir = ossmPath + File.separator + ".secret" + File.separator;

        certDir = secretDir + File.separator + "CAs";
        certDirFile = new File(certDir);

		sdb.Trace("Exec Name: " + execName);
		sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
		sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
		sdb.Trace("Server Address: " + spAddr);
		sdb.Trace("Server Port: " + spPort);
		sdb.Trace("Home Directory: " + homeDir);
		sdb.Trace("Secret Directory: " + secretDir);
		sdb.Trace("Cert Directory: " + certDir);
		
		// Create the destination directory if it doesn't exist yet
		
		if (!certDirFile.exists()) {
			// mkdirs creates all the directories in the path
			if (!certDirFile.mkdirs()) {
				ip.setVariable("$certDirMake$", "mkdir");
				ip.setVariable("$Results$", "NOTOK");
				sdb.Trace("Could not create directory: " + certDirFile.toString());

				// Tell user exactly which directory we tried to create
				ip.setVariable("$Mountpt$", certDirFile.toString());
				rc = 1;
			}
		}
		else {
			if (!certDirFile.isDirectory()) {
				ip.setVariable("$certDirMake$", "mkdir");
				ip.setVariable("$Results$", "NOTOK");
				rc = 1;
				sdb.Trace(certDirFile.toString() + " is not a directory."	);

				// Tell user exactly which directory we tried to create
				ip.setVariable("$Mountpt$", certDirFile.toString());
			}
		}
		// See if we were able to create the destination directory
		if ( rc == 0 ) {
			sdb.Trace("Running ibis to copy server cert");
			cmd =  ossmBinDir + File.separator + ibisProg + " peer-cert "
					+ "-port " + spPort
					+ " -host " + spAddr
					+ " -exclude-leaf"
					+ " -output-directory " + certDir;

			sdb.Trace("Running command: " + cmd);
	
			// Run the ibis command
			rc = sdb.checkCmd(cmd);
		}
	
		if (rc != 0 ) {
			sdb.Trace("Command: " + cmd + " failed. Return code: " + rc);
		    ip.setVariable("$Results$","NOTOK");
	        ip.setVariable("$STDOUT$", sdb.stdTotalOutput);
	        ip.setVariable("$ERROUT$", sdb.errTotalOutput);
		}
		if (rc == 0 ) {
			String tempString = sdb.stdTotalOutput;
			if (tempString != null ) {
				String[] parseString = tempString.split("Fingerprint:");
				String[] parseString1 = parseString[1].split(",");
				sdb.Trace("parseString1[0]: " + parseString1[0]);
				ip.setVariable("$SP_FINGERPRINT$", parseString1[0]);		
			}
			else {
				sdb.Trace("ParseString[0]: is null");
			}
		}

		if ( rc == 0 ) {
		    sdb.Trace("Copy Server Cert completed.");
            ip.setVariable("$Results$","OK");
		}

		sdb.Trace(this, "install", "exit");
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void uninstall(UninstallerProxy up) {
	}

}
