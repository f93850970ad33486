/*
 * Writes mariadb.cfg into an ossm directory under the home directory that CheckUser stored in
 * $spUserHomeDir$, then hands that directory to the database user. install reads the port, data
 * directory and user from installer variables and creates the directory if needed. It backs up any
 * existing file with copyFileUsingFileChannels, writes a fresh file, and finally runs chmod and
 * chown. Progress is tracked in rc. On failure $CreateMariadbCfg$ names the failing stage
 * (Connect, mkdir or file) and $Results$ becomes NOTOK; success sets $Results$ to OK.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * Create the Mariadb config file
 *   
 */
public class CreateMariadbCfg extends CustomCodeAction {

	public void install(InstallerProxy ip) {
		ServerDB sdb = null;
		int rc = 0;
		String  mariadbPort = "";
		String  mariadbDataDir = "";
		String  homeDir = "";
		String  ossmDirName = "ossm";
		String  mariadbName = "mariadb.cfg";
		String  mariadbCfg = "";
		String  ossmPath = "";
		String  mariadbCfgBk = "";
		String  mariadbUser = "";
		String  groupID = "";
		
		File ossmPathFile = null;
		File mariadbFile = null;
		File mariadbFileBk = null;
		
		// The time is taken once at the start so the backup name differs from run to run, e.g.
		// mariadb.cfg.sav-<millis>.
		String currTimeMillis = Long.toString(System.currentTimeMillis());
		// These values are written verbatim into the [mysqld] section. 536870912 bytes is 512 MiB
		// (512 * 1048576), used for both the buffer pool and the log file size.
		String mariadbMaxConnection = "300";
		String innodb_buffer_pool_size = "536870912";
		String innodb_log_file_size = "536870912";
		
        try {
            sdb  = ServerDB.getInstance();
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$CreateMariadbCfg$", "Connect");
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            return;
        }
        sdb.Trace(this, "install", "enter");

        mariadbPort = ip.substitute("$MARIADB_PORT$").trim().replace("\"", "");
        mariadbDataDir = ip.substitute("$MARIADB_DATADIR$").trim().replace("\"", "");
        mariadbUser =  ip.substitute("$MARIADB_USER$").trim().replace("\"", "");
        homeDir = ip.substitute("$spUserHomeDir$").trim().replace("\"", "");
        groupID = ip.substitute("$GroupID$").trim().replace("\"", "");
        sdb.Trace("Mariadb user: " + mariadbUser + " Home directory: " + homeDir + " Mariadb Port: " + mariadbPort + " MariadbDataDir: " + mariadbDataDir);

    	// With home /home/inst this gives /home/inst/ossm and /home/inst/ossm/mariadb.cfg.
    	ossmPath = homeDir + File.separator + ossmDirName;
    	mariadbCfg = ossmPath + File.separator + mariadbName;
    	
    	sdb.Trace("Group ID: " + groupID);
    	sdb.Trace("ossmPath: "  + ossmPath);
    	sdb.Trace("mariadbCfg file: " + mariadbCfg);
    	

        try {
            // A failed mkdirs and an existing non-directory at this path both report mkdir, with
            // the path stored in $Mountpt$. rc then stops the file from being written.
            ossmPathFile = new File(ossmPath);

            // create the ossm directory if it does not exist
            if (!ossmPathFile.exists()) {
                if (!(ossmPathFile.mkdirs())) {
                    // failed to create the directory
                    ip.setVariable("$CreateMariadbCfg$", "mkdir");
                    ip.setVariable("$Results$", "NOTOK");
                    ip.setVariable("$Mountpt$", ossmPathFile.toString());
                    rc = 1;
                }
            } else if (!ossmPathFile.isDirectory()) {
                //not a directory
                ip.setVariable("$CreateMariadbCfg$", "mkdir");
                ip.setVariable("$Results$", "NOTOK");
                ip.setVariable("$Mountpt$", ossmPathFile.toString());
                rc = 1;
            }
        	
        	// create or replace the mariadb config file
            if (rc == 0) {

                // create the mariadb config file
                mariadbFile = new File(mariadbCfg);
                if (mariadbFile.exists()) {
	                sdb.Trace("File: " + mariadbFile.toString() + " exists.");
	                // The old file is copied aside and only then deleted. If the copy throws, the
	                // delete is never reached and the original survives.
	                mariadbCfgBk = mariadbFile.toString() + ".sav-" + currTimeMillis;
	                mariadbFileBk = new File(mariadbCfgBk);
	                sdb.Trace("Creating a backup of file: " + mariadbFile.toString() + " to file: " + mariadbFileBk.toString());
	                copyFileUsingFileChannels(mariadbFile, mariadbFileBk);
	                sdb.Trace("Deleting existing file: " + mariadbFile.toString());
	                mariadbFile.delete();	
                } 
                sdb.Trace("Creating file " +  mariadbFile.toString());
                // FileWriter creates the file or truncates it. PrintWriter swallows write errors,
                // so checkError is consulted after close and turned into an IOException for the
                // handler below.
                PrintWriter writer = new PrintWriter(new FileWriter(mariadbFile));
                // [client-server] holds the port shared by client and server, and [mysqld] holds
                // the server-only settings. Each setting line is indented by three spaces.
                writer
                .format(Locale.US, "%s", "[client-server]");
                writer.println();
                
                writer
                .format(Locale.US, "   port=%s", mariadbPort);
                writer.println();

                writer
                .format(Locale.US, "%s", "[mysqld]");
                writer.println();
                
                writer
                .format(Locale.US, "   datadir=%s", mariadbDataDir);
                writer.println();
                
                writer
                .format(Locale.US, "   max_connections=%s", mariadbMaxConnection);
                writer.println();

                writer
                .format(Locale.US, "   innodb_buffer_pool_size=%s", innodb_buffer_pool_size);
                writer.println();
                
                writer
                .format(Locale.US, "   innodb_log_file_size=%s", innodb_log_file_size);
                writer.println();

                writer.close();
                if (writer.checkError()) {
                    throw new IOException("Error writing file " + mariadbFile.toString());
                }
            }
        } catch (IOException e) {
            // An I/O failure in the backup or the write lands here and is reported as the file
            // stage, with the config path in $CfgFile$.
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$CreateMariadbCfg$", "file");
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            ip.setVariable("$CfgFile$", mariadbFile.toString());
        }
        
        if (rc == 0) {       	
        	// Change the permissions and ownership of the directory.
        	
        	String cmd = "";
        	    	
        	// Both commands are recursive, so chmod leaves the new file and any backups readable
        	// only by their owner, and chown makes the database user and the group ID from
        	// CheckUser that owner. Their exit codes are not examined, so $Results$ becomes OK
        	// once the file has been written.
        	cmd = "chmod -R 700  " + ossmPath;
    		sdb.Trace("Running command: " + cmd);
    		sdb.checkCmd(cmd);

        	
        	cmd = "chown -R " + mariadbUser + ":" + groupID + "  " + ossmPath;
    		sdb.Trace("Running command: " + cmd);
    		sdb.checkCmd(cmd);
        }
        

        if (rc == 0) {
        	ip.setVariable("$Results$", "OK");
        	sdb.Trace("Mariadb file " + mariadbFile.toString() + " was created successfully");
        }

        sdb.Trace(this, "install", "exit");
	}

    
    /**
     * Copies the whole source into dest, creating or truncating dest, with one transferFrom
     * starting at position 0. The finally block closes whichever channels were opened, so a
     * failure opening dest still closes the source channel.
     */
    public static void copyFileUsingFileChannels(File source, File dest)
            throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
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
