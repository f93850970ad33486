/*
 * Installer action that writes the OSSM JSON configuration file under the instance user's home
 * directory. install reads installer variables through the proxy and derives the ossm directory,
 * its .secret/CAs subdirectory and the config file path. It creates any missing directories,
 * copies an existing config to a timestamped backup, and writes the JSON line by line. It then
 * runs chmod and chown on the whole ossm tree. A local rc flag carries failure from step to step,
 * and outcomes are reported through $Results$, $CreateOssmJson$ and message variables such as
 * $Mountpt$ and $CfgFile$.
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

/*
 * Creates a JSON configuration file for OSSM
 * 
 */
public class CreateOssmJson extends CustomCodeAction
{
    /**
     * Steps run in order and each is guarded by rc, so the first failure leaves its own
     * $CreateOssmJson$ code (mkdir or file) and a NOTOK $Results$ in place, and the later steps
     * are skipped. $Results$ becomes OK only after every step has passed.
     */
    public void install(InstallerProxy ip) {
        ServerDB sdb = null;
        int rc = 0;

        // Variable for what is pass into this routine
        String spPort = "";           // TSM Server port
        String spAddr = "";           // TSM Server IP address
        String spUser = "";           // User ID to access the TSM Server
        String spInstanceUser = "";   // TSM Server instance user
        String homeDir = "";          // Home directory of this user
        String ossmDirName = "ossm";  // OSSM sub-directory name
        String ossmJsonName = "config_primary.json";
        String ossmCfg = "";
        String ossmPath = "";
        String ossmJsonBk = "";
        String currentDir = "";
        String secretDir = "";
        String boundDir = "";
        String logDir = "";
        String execName = "";
        File execFile = null;
        File ossmPathFile = null;
        File ossmFile = null;
        File ossmFileBk = null;
        File secretDirFile = null;
        // The time is read once at entry, so the backup name is fixed for the whole run:
        // config_primary.json.sav_ followed by the current millisecond count.
        String currTimeMillis = Long.toString(System.currentTimeMillis());
        String groupID = "";
        String ossmBinDir = "";
        String ossmPort = "";
        String hostList = "";

        try {
            // Without a ServerDB no tracing is possible, so this failure goes to stderr and
            // returns at once, marking $Results$ as failed rather than the NOTOK used by the later
            // failures.
            sdb = ServerDB.getInstance();
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$CreateOssmJson$", "Connect");
            ip.setVariable("$Results$", "failed");
            rc = 1;
            return;
        }

        sdb.Trace(this, "install", "enter");

        // Every value is trimmed and has all double quotes removed before it is used in paths and
        // JSON text, so an entered value of "1500" in quotes becomes 1500.
        spPort = ip.substitute("$SP_PORT$").trim().replace("\"", "");               // TSM Server port
        spUser = ip.substitute("$SP_USER$").trim().replace("\"", "");               // User ID to access the TSM Server
        spInstanceUser = ip.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");  // TSM Server instance user
        groupID = ip.substitute("$GroupID$").trim().replace("\"", "");              // OSSM group ID
        spAddr = ip.substitute("$SP_ADDR$").trim().replace("\"", "");               // TSM Server IP address
        homeDir = ip.substitute("$spUserHomeDir$").trim().replace("\"", "");        // OSSM Home directory of this user
        execName = ip.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");  // get the executable name of this program
        // The executable's grandparent is used as the base directory; for example, /opt/x/bin/tool
        // gives /opt/x. A path with fewer than two parent levels makes getParentFile return null
        // and throws a NullPointerException here.
        currentDir = new File (execName).getParentFile().getParentFile().toString();
        ossmBinDir = currentDir + File.separator + "bin";
        ossmPort = ip.substitute("$OSSM_PORT$").trim().replace("\"", "");         // OSSM port
        sdb.Trace("SP Addr: " + spAddr + " SP User: " + spUser + " SP Port: " + spPort + " Home directory: " + homeDir);
        sdb.Trace("TSM Server Instance User: " + spInstanceUser);
        sdb.Trace("Exec Name: " + execName);
        sdb.Trace("Group ID: " + groupID);

        // With a home directory of /home/u, this gives /home/u/ossm and the config file
        // /home/u/ossm/config_primary.json.
        ossmPath = homeDir + File.separator + ossmDirName;
        ossmCfg = ossmPath + File.separator + ossmJsonName;
        sdb.Trace("ossmPath: " + ossmPath);
        sdb.Trace("OSSM Cfg file: " + ossmCfg);

        sdb.Trace("SP Instance User: " + spInstanceUser);
        sdb.Trace("OSSM Port: " + ossmPort);
        // Format the local host list for the agent_host entry
		hostList = sdb.formatLocalHostList(spAddr);
		sdb.Trace("HostList: " + hostList);
		
        // create the JSON configuration file for OSSM 
        try {
            execFile = new File(execName);
            sdb.Trace("Current directory: " + currentDir);
            // secretDir keeps a trailing separator, and it is written that way into secret_path.
            // boundDir is a fixed absolute path that does not depend on the home directory.
            secretDir = ossmPath + File.separator + ".secret" + File.separator;
            boundDir = "/ossm/volmapping";
            logDir = ossmPath + File.separator + "log";
            // Create OSSM path directory if needed
            ossmPathFile = new File(ossmPath);
            secretDirFile = new File(secretDir + File.separator + "CAs");
            // A missing ossm directory is created with all its parents. If the path exists but is
            // not a directory, the step fails. In both failure cases $Mountpt$ carries the path
            // for the error message.
            if ((rc == 0) && !ossmPathFile.exists()) {
                if (!ossmPathFile.mkdirs()) {
                    ip.setVariable("$CreateOssmJson$", "mkdir");
                    ip.setVariable("$Results$", "NOTOK");
                    sdb.Trace("Could not create directory: " + ossmPathFile.toString());
                    // Provide a good error message
                    ip.setVariable("$Mountpt$", ossmPathFile.toString());
                    rc = 1;
                }
            } else if(!ossmPathFile.isDirectory()) {
            	ip.setVariable("$CreateOssmJson$", "mkdir");
                ip.setVariable("$Results$", "NOTOK");
                rc = 1;
                sdb.Trace(ossmPathFile.toString() + " is not a directory.");
                // Provide a good error message
                ip.setVariable("$Mountpt$", ossmPathFile.toString());
            }
            // mkdirs on .secret/CAs also creates .secret itself. The same not-a-directory check
            // applies here as for the ossm directory.
            if ((rc == 0) && !secretDirFile.exists()) {
                if (!secretDirFile.mkdirs()) {
                    ip.setVariable("$CreateOssmJson$", "mkdir");
                    ip.setVariable("$Results$", "NOTOK");
                    sdb.Trace("Could not create directory: " + secretDirFile.toString());
                    // Provide a good error message
                    ip.setVariable("$Mountpt$", secretDirFile.toString());
                    rc = 1;
                }
            } else if(!secretDirFile.isDirectory()) {
            	ip.setVariable("$CreateOssmJson$", "mkdir");
                ip.setVariable("$Results$", "NOTOK");
                rc = 1;
                sdb.Trace(secretDirFile.toString() + " is not a directory.");
                // Provide a good error message
                ip.setVariable("$Mountpt$", secretDirFile.toString());
            }
            if (rc == 0) {
                ossmFile = new File(ossmCfg);
                // The old file is copied before it is deleted. If the copy throws, control jumps
                // to the catch before the delete, so the previous config stays in place.
                if (ossmFile.exists()) {
                    sdb.Trace("File: " + ossmFile.toString() + " exists.");
                    // copy the file to a backup
                    ossmJsonBk = ossmFile.toString() + ".sav_" + currTimeMillis;
                    ossmFileBk = new File(ossmJsonBk);
                    sdb.Trace("Creating a backup of file: " + ossmFile.toString() + " to file: " +
                            ossmFileBk.toString());
                    copyFileUsingFileChannels(ossmFile, ossmFileBk);
                    // delete the existing file
                    sdb.Trace("Deleting existing file: " + ossmFile.toString());
                    ossmFile.delete();
                }
                sdb.Trace("Creating file " + ossmFile.toString());
                // build the JSON file one line at a time
                PrintWriter writer = new PrintWriter(new FileWriter(ossmFile));
                writer.format(Locale.US, "{");
                writer.println();
                writer.format(Locale.US, "  \"pod\": {");
                writer.println();
                writer.format(Locale.US, "      \"sp_addr\": \"%s\",", spAddr);
                writer.println();
                writer.format(Locale.US, "      \"agent_host\": %s,", hostList);
                writer.println();
                writer.format(Locale.US, "      \"sp_port\": %s,", spPort);
                writer.println();
                writer.format(Locale.US, "      \"secret_path\": \"%s\",", secretDir);
                writer.println();
                writer.format(Locale.US, "      \"log_path\": \"%s\",", logDir);
                writer.println();
                writer.format(Locale.US, "      \"pod_user\": \"%s\",", spInstanceUser);
                writer.println();
                writer.format(Locale.US, "       \"bound_path\": \"%s\",", boundDir);
                writer.println();
                writer.format(Locale.US, "       \"db_driver\": \"%s\",", "db2");
                writer.println();
                // the instance user is used as the db2 instance
                writer.format(Locale.US, "       \"db_instance\": \"%s\",", spInstanceUser);
                writer.println();
                writer.format(Locale.US, "       \"db_schema\": \"%s\",", "OSSM");
                writer.println();
                writer.format(Locale.US, "      \"api_port\": %s,", ossmPort);
                writer.println();
                writer.format(Locale.US, "       \"db_alias\": \"%s\"", "TSMDB1");
                writer.println();
                writer.format(Locale.US, "   }");
                writer.println();
                writer.format(Locale.US, "}");
                writer.println();
                writer.close();
                // PrintWriter does not throw on write errors. checkError after close reports them,
                // and turning that into an IOException routes them to the same catch as the other
                // file failures.
                if (writer.checkError()) {
                    throw new IOException("Error writing file: " + ossmFile.toString());
                }
            }
        } catch (IOException e) {
            // Any IOException from the backup copy or from writing ends up here with the file
            // failure code, and $CfgFile$ names the file for the message.
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$CreateOssmJson$", "file");
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            // Provide meaningful message
            ip.setVariable("$CfgFile$", ossmFile.toString());
        }


        // add the correct permissions on the files and directories
        if (rc == 0) {
            String cmd = "";
            // The permissions are set on the whole tree first, then ownership moves to the
            // instance user and group. The return values of these commands are not used, so rc
            // stays as it was.
            cmd = "chmod -R 700  " + ossmPath;
            sdb.Trace("Running command: " + cmd);
            sdb.checkCmd(cmd);
            cmd = "chown -R "  + spInstanceUser + ":" + groupID + "  " + ossmPath;
            sdb.Trace("Running command: " + cmd);
            sdb.checkCmd(cmd);
        }

        if (rc == 0) {
            ip.setVariable("$Results$", "OK");
            sdb.Trace("ossm Config file " + ossmFile.toString() + " was created successfully");
        }

        sdb.Trace(this, "install", "exit");
    }

    /**
     * Uninstall has no work to do, and both status message methods return null.
     */
    public void uninstall(UninstallerProxy up) {
    }

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    /**
     * Copies src file to dst file. If the dst file does not exist, it is created
     */
    public static void copyFileUsingFileChannels(File source, File dest)
            throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            // FileOutputStream creates or truncates the destination. transferFrom copies the
            // source's full size starting at offset 0. The finally block closes whichever channels
            // were opened, so if opening the source fails, the destination is never created.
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

}
