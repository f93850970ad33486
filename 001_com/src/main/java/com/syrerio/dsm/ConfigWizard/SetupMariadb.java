/*
 * Installer custom action that builds a MariaDB instance under an install tree and registers the
 * ossm services on a Unix host, using su, systemctl and generated shell scripts. install reads
 * panel variables through the InstallerProxy and derives paths from the extractor location and the
 * user's home directory. It then runs a fixed chain: initialize the data directory, start
 * mysqld_safe on a background ConfigThread, poll mysqladmin status, apply a hardening SQL file,
 * run ossmctl db-genpw and set-admin, install the services, stop the temporary server and start
 * ossm.service. The local variables rc and procFailed carry the outcome from step to step, so each
 * step runs only after the previous ones succeeded. Most failure paths set $Results$ to NOTOK,
 * call shutdownMariadb and empty the data directory with cleanDirectory.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Only install does work; the uninstall hook and the two status-message getters are empty.
 */
public class SetupMariadb extends CustomCodeAction
{
   /**
    * Outcome is reported only through the $Results$ installer variable, not by exception. Each 'rc
    * != 0 && !procFailed' block handles one failure exactly once, and the procFailed it sets then
    * blocks every later step.
    */
   public void install(InstallerProxy ip)
   {
      // Setup local variables
      ServerDB sdb = null;
      // Exit status of the most recent command; the code treats zero as success for every step.
      int rc = 0;
      String mariadbUser = "";
      String mariadbDataDir = "";
      File mariadbDataDirFile = null;
      String mariadbName  = "mariadb.cfg";
      String mariadbCfg = "";
      String cmd = "";
      String sp_pwd = "";
      String sp_pwd_escape = "";
      String sp_user = "";
      String execName = "";
      String currentDir = "";
      String ossmBinDir = "";
      String mariadbDir = "";
      String homeDir = "";
      String ossmPath = "";
      String ossmCfg = "";
      String secretPath = "";
      String ossmDirName  = "ossm";
      String ossmJsonName = "config_primary.json";
      String execScript = "";
      String ossmService = "ossm.service";
      String compress_file = "compress_file";
      // Milliseconds slept before each status check. With maxCount 25 the startup poll gives up
      // after the 26th failed check, so it waits up to 26 × 20 s = 520 s.
      int delay = 20000;
      int maxCount = 25;
      int count = 0;
      // Set once a failure has been handled, so later steps and later failure blocks are skipped.
      Boolean procFailed = false;
      File secureFile = null;


      // Initialize the ServerDB
      try
      {
         // If this fails there is no ServerDB to trace with, so the error goes to stderr and
         // install returns at once.
         sdb = ServerDB.getInstance();
      }
      catch (Exception e) {
         System.err.println("Exception thrown:\n" + e.toString());
         ip.setVariable("$Results$", "NOTOK");
         rc = 1;
         procFailed = true;
         return;
      }
      sdb.Trace (this, "install", "enter");

      // Put up the window stating we are configuring Mariadb
      ip.setProgressTitle("Configuring Open Snap Store Manager instance.");
      ip.setProgressDescription("Configuring Open Snap Store Manager instance.");

      // Get the Installation panel values
      mariadbUser = ip.substitute("$MARIADB_USER$").trim().replace("\"","");
      mariadbDataDir = ip.substitute("$MARIADB_DATADIR$").trim().replace("\"","");
      mariadbDataDirFile = new File(mariadbDataDir);
      execName = ip.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"","");
      // The password keeps any quotes; it is passed through ServerDB.shellQuote and the result is
      // used on the shell line at 360.
      sp_pwd = ip.substitute("$SP_PWD$").trim();
      sp_pwd_escape = ServerDB.shellQuote(sp_pwd);
      sp_user = ip.substitute("$SP_USER$").trim().replace("\"","");

      // Two levels above the extractor executable, e.g. /opt/ossm/_inst/setup gives /opt/ossm.
      // execName needs at least two parent directories, otherwise getParentFile returns null and
      // this line throws.
      currentDir = new File(execName).getParentFile().getParentFile().toString();
      ossmBinDir = currentDir +  File.separator + "bin";
      // Made absolute so the --basedir value and the su commands do not depend on the installer's
      // working directory.
      mariadbDir =  new File(currentDir +  File.separator + "mariadb").getAbsolutePath();
      homeDir =  ip.substitute("$spUserHomeDir$").trim().replace("\"","");
      // The per-user directory that holds the secret, config_primary.json and mariadb.cfg;
      // compress_file is also copied here at the end.
      ossmPath =  homeDir + File.separator + ossmDirName;
      secretPath = ossmPath + File.separator + ".secret";
      ossmCfg = ossmPath + File.separator + ossmJsonName;
      mariadbCfg = ossmPath + File.separator + mariadbName;


      //Display the inputs
      sdb.Trace("Mariadb User: " + mariadbUser);
      sdb.Trace("Mariadb Database: " + mariadbDataDir);
      sdb.Trace("Exec Name: " + execName);
      sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
      sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
      sdb.Trace("Mariadb database directory" + mariadbDir);
      sdb.Trace("Ossm Path: " + ossmPath);
      sdb.Trace("secretPath: " + secretPath);
      sdb.Trace("Mariadb Config: " + mariadbCfg);
      
      
      // Create the mariadb database with mysql_install_db
      if (rc == 0 && !procFailed) {
         sdb.Trace("Creating mariadb database.");
         // Runs directly as the installer process; --user tells mysql_install_db which account
         // should own the new data files.
         cmd = mariadbDir + File.separator +  "scripts" + File.separator +
                      "mysql_install_db --basedir=" + mariadbDir +
                      " --datadir=" + mariadbDataDir +
                      " --user=" + mariadbUser;
         sdb.Trace("Running command: " + cmd);
         rc = sdb.checkCmd(cmd);
      }
      // Only the contents of the data directory are removed. cleanDirectory keeps the directory
      // itself.
      if (rc != 0 && !procFailed) {
         sdb.Trace("Command: " + cmd + " failed.");
         ip.setVariable("$Results$", "NOTOK");
         procFailed = true;
         sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
         cleanDirectory(mariadbDataDirFile);
      }

      // Start the mariadb database.
      if (rc == 0 && !procFailed) {
         sdb.Trace("Starting up the mariadb database.");
         // Single quotes keep the whole path plus its option as one -c argument for the target
         // user's login shell.
         cmd = "su - " + mariadbUser + " -c '" +  mariadbDir + File.separator + "bin" + 
                        File.separator + "mysqld_safe --defaults-file=" + mariadbCfg + "'";

         try {
            execScript=createTempScript(".mysqld_safe", ".sh");

            // Create Script File
            if (!createExecFile(execScript,cmd,ip,sdb)) {
                rc = 1;
                procFailed = true;
            }

            // Run the script in the background
            sdb.Trace("Running command: " + execScript); 
            // mysqld_safe keeps running while the server is up, so it runs on its own thread. The
            // thread deletes the script when the command returns, and the poll loop below decides
            // whether startup worked.
            new ConfigThread(sdb, execScript).start();
            
         }
         catch(Exception e) {
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            procFailed = true;
            // Shutdown is attempted even though the server may never have started; its result is
            // not checked.
            shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
            sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
            cleanDirectory(mariadbDataDirFile);
         }
      }

      // Check status of the mariadb database.
      if (rc == 0 && !procFailed) {
         Boolean done = false;
         // Cleared so the first pass creates one status script, and each retry rewrites that same
         // file.
         execScript = "";
         sdb.Trace("Checking for the mariadb startup status."); 
         while (!done) {
            // Sleep for a bit before checking status
            try {
               // The first check also waits the full delay, giving the background server time to
               // come up.
               Thread.sleep(delay);                
            } 
            catch(InterruptedException e) {
               sdb.Trace("Exception thrown: " + e.toString());
            }

            // Check status of mariadb
            cmd = "su - " + mariadbUser + " -c '" + mariadbDir + File.separator + 
                            "bin" + File.separator + "mysqladmin " +
                            "--defaults-file=" + mariadbCfg + " status'";

            try {
               if (execScript.isEmpty()) {
                  execScript=createTempScript(".mysqladmin_status", ".sh");
               }

               // Create Script File
               if (!createExecFile(execScript,cmd,ip,sdb)) {
                  rc = 1;
               }

               // Run the script
               sdb.Trace("Running command: " + execScript);
               // The script's exit code is mysqladmin's own, because createExecFile ends every
               // script with exit $rc.
               rc = sdb.checkCmd(execScript);
            }
            catch(Exception e) {
               sdb.Trace("File process failed: " + e.toString());
               ip.setVariable("$Results$", "NOTOK");
               rc = 1;
               procFailed = true;
               shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
               sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
               cleanDirectory(mariadbDataDirFile);
            }

            // Check results
            if (rc == 0) {
               sdb.Trace("Command: successful.");
               deleteFile(execScript,sdb);
               done = true;
            } else {
               count++;
               sdb.Trace("Command: failed.  Return code: " + rc + " Rerunning count: " + count);
               // count runs 1, 2, …, 26. The comparison first holds at 26, which ends the loop and
               // rolls back.
               if (count > maxCount) {
                  done = true;
                  sdb.Trace("Max Count of: " + maxCount + " reached.  Mariadb did not start within time frame.");
                  ip.setVariable("$Results$", "NOTOK");
                  procFailed = true;
                  deleteFile(execScript,sdb);
                  shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
                  sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
                  cleanDirectory(mariadbDataDirFile);
               }
            }
         }                   
      }

      /*  Create the SQL file that secures the database  */
      if (rc == 0 && !procFailed) {
         try {
            // Create and open the file
            secureFile = new File(createTempScript(".secure", ".sql"));
            FileWriter fw = new FileWriter(secureFile,false);
            BufferedWriter bw = new BufferedWriter(fw);
            PrintWriter mywriter = new PrintWriter(bw);
            sdb.Trace("Creating file: " + secureFile.toString());

            // Create set pwd statement
            mywriter.format(Locale.US, "set password for '%s'@'localhost' = PASSWORD('ossm');",mariadbUser);
            mywriter.println();

            // Delete anonymous users
            mywriter.format(Locale.US, "delete from mysql.user where user='';");
            mywriter.println();

            // Disallow remote Root access
            mywriter.format(Locale.US, "delete from mysql.user where user='root' and host not in ('localhost','127.0.0.1','::1');");
            mywriter.println();

            //Drop the test database
            mywriter.format(Locale.US, "drop database if exists test;");
            mywriter.println();

            // Disable access to any database that starts with test_
            mywriter.print("delete from mysql.db where db='test' or db='test\\_%';");
            mywriter.println();

            // Flush privileges
            mywriter.format(Locale.US, "flush privileges;");
            mywriter.println();

            // Close and flush the file
            mywriter.close();
            bw.close();
            if (mywriter.checkError()) {
               throw new IOException("Error writing file " + secureFile.toString());
            }

            // Read permission for all is needed because the redirect at 276 runs in a shell owned
            // by mariadbUser, not by the installer.
            sdb.checkCmd("chmod 755 " + secureFile.toString());
            sdb.checkCmd("cat " + secureFile.toString());
         }
         catch (java.io.IOException e) {
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            procFailed = true;
            // secureFile is null if createTempScript itself threw, and then there is nothing to
            // delete.
            if (secureFile != null) {
               deleteFile(secureFile.toString(),sdb);
            }
            shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
            sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
            cleanDirectory(mariadbDataDirFile);
	 }
      }

      // Setup the Mariadb user, password, and databases
      if (rc == 0 && !procFailed) {
         sdb.Trace("Setting up the mariadb database.");
         // Double quotes pass the redirect into the su shell, so the SQL file is opened as
         // mariadbUser.
         cmd = "su - " + mariadbUser + " -c \"" + mariadbDir + File.separator + "bin" + 
                        File.separator + "mysql --defaults-file=" + mariadbCfg + 
                        " < " + secureFile.toString() + "\"";

         try {
            execScript=createTempScript(".mysql", ".sh");

            // Create Script File
            if (!createExecFile(execScript,cmd,ip,sdb)) {
                rc = 1;
                procFailed = true;
            }

            // Run the script
            sdb.Trace("Running command: " + execScript);
            rc = sdb.checkCmd(execScript);
         }
         catch(Exception e) {
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            procFailed = true;
            deleteFile(secureFile.toString(),sdb);
            deleteFile(execScript,sdb);
            sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
            cleanDirectory(mariadbDataDirFile);
            shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
         }
         // Cleanup runs on both paths. After an exception these files were already deleted, so
         // these calls only trace that the file does not exist.
         deleteFile(secureFile.toString(),sdb);
         deleteFile(execScript,sdb);
      }
      if (rc != 0 && !procFailed) {
         sdb.Trace("Command: " + cmd + " failed.");
         ip.setVariable("$Results$", "NOTOK");
         procFailed = true;
         shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
         sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
         cleanDirectory(mariadbDataDirFile);
      }


      // Generate a new database password with ossmctl
      if (rc == 0 && !procFailed) {
         sdb.Trace("Clearing out password."); 
         // db-genpw runs as mariadbUser against the same config JSON and MariaDB bin directory
         // that the service install at 400 uses.
         cmd = "su - " + mariadbUser + " -c \"" +  ossmBinDir + File.separator + "ossmctl " +
            "service db-genpw -c " + ossmCfg + " -m " + mariadbDir + File.separator + "bin" + "\"";
         
         try {
            execScript=createTempScript(".ossmctl", ".sh");

            // Create Script File
            if (!createExecFile(execScript,cmd,ip,sdb)) {
                rc = 1;
                procFailed = true;
            }

            // Run the script
            sdb.Trace("Running command: " + execScript);
            rc = sdb.checkCmd(execScript);
         }
         catch(Exception e) {
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            procFailed = true;
            deleteFile(execScript,sdb);
            shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
            sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
            cleanDirectory(mariadbDataDirFile);
         }
         deleteFile(execScript,sdb);
     }
     if (rc != 0 && !procFailed) {
         sdb.Trace("Command: " + cmd + " failed.");
         ip.setVariable("$Results$", "NOTOK");
         procFailed = true;
         shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
         sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
         cleanDirectory(mariadbDataDirFile);
     }

      // Setup the Spectrum protect User
      if (rc == 0 && !procFailed) {
         sdb.Trace("Setting up the password for the Spectrum protect user: " + sp_user);
         // The pipe needs a shell, so the whole pipeline is one argument to /bin/sh -c. echo feeds
         // the password to ossmctl's standard input.
         String[] cmdStr = {"/bin/sh", "-c", "echo " + sp_pwd_escape + " | " + ossmBinDir + File.separator + "ossmctl service set-admin -a " + sp_user + " -s " + secretPath};
         // Masked form of the command, so the password is not traced
         String tracedCmd = " echo <admin's password> | " + ossmBinDir + File.separator + "ossmctl service set-admin -a " + sp_user + " -s " + secretPath;

         try { 
             // Run cmd
             sdb.Trace("Running command: " + tracedCmd);                
             // tracedCmd is traced instead of cmdStr, so the escaped password does not reach the
             // trace.
             rc = sdb.checkCmd(cmdStr,false);
         }
         catch(Exception e) {
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            procFailed = true;
            shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
            sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
            cleanDirectory(mariadbDataDirFile);
         }
      }
      if (rc != 0 && !procFailed) {
        sdb.Trace("Command failed.");
        ip.setVariable("$Results$", "NOTOK");
        procFailed = true;
        shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
        sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
        cleanDirectory(mariadbDataDirFile);
      }

      // Remove already existing services; the result is ignored
      if (rc == 0 && !procFailed) {
         sdb.Trace("Removing the ossm services if it exist."); 
         cmd = ossmBinDir + File.separator +  "ossmctl service uninstall ";
         sdb.Trace("Running command: " + cmd);
	 sdb.Trace("This command will fail if the ossmctl service does not exist.");
         // The return value is not stored in rc, so a failed uninstall on a fresh host does not
         // stop the run.
         sdb.checkCmd(cmd);
      }

      //Setup the ossm services
      if (rc == 0 && !procFailed) {
         sdb.Trace("Creating the ossm services."); 
         // Passes the same mariadb.cfg and bin directory used for the temporary server, so the
         // service runs the database initialized above.
         cmd = ossmBinDir + File.separator + "ossmctl service install " +
                  "-c " + ossmCfg + " -a " + sp_user + "  -i " + mariadbUser + " -d " + mariadbCfg + " -m " + mariadbDir + File.separator + "bin";
         sdb.Trace("Running command: " + cmd);
         rc = sdb.checkCmd(cmd);
      }
      if (rc != 0 && !procFailed) {
         sdb.Trace("Command: " + cmd + " failed.");
         ip.setVariable("$Results$", "NOTOK");
         procFailed = true;
         shutdownMariadb(ip,sdb,mariadbUser,mariadbDir,mariadbCfg);
         sdb.Trace("Cleaning up directory: " + mariadbDataDirFile.toString());
         cleanDirectory(mariadbDataDirFile);
      }

      // Shut down the database before starting the services
      if (rc == 0 && !procFailed) {
         // Stops the server started by mysqld_safe before systemd starts the service with the same
         // config file. The returned Boolean is ignored.
         shutdownMariadb(ip,sdb,mariadbUser, mariadbDir, mariadbCfg);
       }

      // Startup the ossm service
      if (rc == 0 && !procFailed) {
         sdb.Trace("Starting the ossm services"); 
         cmd = "systemctl start " + ossmService;
         sdb.Trace("Running command: " + cmd);
         rc = sdb.checkCmd(cmd);
      }
      // Unlike the earlier failure blocks, this one keeps the initialized data directory.
      if (rc != 0 && !procFailed) {
         sdb.Trace("Command: " + cmd + " failed.");
         ip.setVariable("$Results$", "NOTOK");
         procFailed = true;
         shutdownMariadb(ip,sdb,mariadbUser, mariadbDir, mariadbCfg);
      }
      
      // Check status of the ossm service
      if (rc == 0 && !procFailed) {
         // Sleep for a bit before checking status
         sdb.Trace("Checking status of the " + ossmService); 
         try {
            // A single fixed wait with no retries, unlike the database poll above.
            Thread.sleep(delay);
            
         } 
         catch(InterruptedException e) {
            sdb.Trace("Exception thrown: " + e.toString());
         }

         // Check status of ossm service 
         cmd = "systemctl is-active " + ossmService;
         sdb.Trace("Running command: " + cmd);
         rc = sdb.checkCmd(cmd);
     }
     // procFailed stays false here; the non-zero rc alone keeps the copy step from running.
     if (rc != 0 && !procFailed) {
        sdb.Trace("Command: " + cmd + " failed.");
        ip.setVariable("$Results$", "NOTOK");
     }

     //copy compress_file
      if (rc == 0 && !procFailed) {
         sdb.Trace("Copy compress_file"); 
         // -f overwrites any copy already in ossmPath.
         cmd = "cp -f " + ossmBinDir + File.separator +  compress_file + "  " + ossmPath;  
         sdb.Trace("Running command: " + cmd);
         rc = sdb.checkCmd(cmd);
      }
      if (rc != 0 && !procFailed) {
         sdb.Trace("Command: " + cmd + " failed.");
         ip.setVariable("$Results$", "NOTOK");
         procFailed = true;
      }

     // Successful completion
      if (rc == 0) {
         sdb.Trace("Mariadb setup and configuration is completed.");
         ip.setVariable("$Results$", "OK");
         procFailed = true;
      }
      
      sdb.Trace (this, "install", "exit");
   }
   /**
    * Returns true only when the shutdown script exits 0. Every caller in install ignores the
    * value.
    */
   public Boolean shutdownMariadb(InstallerProxy ip, ServerDB sdb, String mariadbUser, String mariadbDir, String mariadbCfg) 
   {
      String execScript = "";
      String cmd = "";
      Boolean success = false;
      int rc = 0;
 
     // Bring down the database
      sdb.Trace("Shutdowning Mariadb process."); 
      // Double quotes wrap the -c argument, the same quoting used for the mysql step.
      cmd = "su - " + mariadbUser + " -c \"" +  mariadbDir + File.separator + "bin" +
               File.separator + "mysqladmin --defaults-file=" + mariadbCfg + " shutdown\"";
      
      try {
         execScript=createTempScript(".mysqladmin", ".sh");

         // Create Script File
         if (!createExecFile(execScript,cmd,ip,sdb)) {
            rc = 1;
         }

         // Run the script
         sdb.Trace("Running command: " + execScript);
         rc = sdb.checkCmd(execScript);
      }
      catch(Exception e) {
         sdb.Trace("File process failed: " + e.toString());
         ip.setVariable("$Results$", "NOTOK");
         rc = 1;
         success = false;
         deleteFile(execScript,sdb);
      }
      // Also runs after the catch, so the script is removed either way. A second delete only
      // traces and returns false.
      deleteFile(execScript,sdb);

      if (rc == 0) {
         success = true;
      } else {
         success = false;
      }

      return success;
   }
    /**
     * Same as the five-argument form with display true, so the command text is traced.
     */
    public Boolean createExecFile(String filename, String cmd, InstallerProxy ip, ServerDB sdb) 
    {
       return createExecFile(filename,cmd,ip,sdb,true);
    }
    /**
     * display false leaves the command text out of the trace. On any write failure it sets
     * $Results$ to NOTOK and returns false.
     */
    public Boolean createExecFile(String filename, String cmd, InstallerProxy ip, ServerDB sdb, Boolean display) 
    {
	File execScript = null;
        PrintWriter writer = null;
        Boolean results = true;
        try {

           // Create and open the file
           execScript = new File(filename);
           FileWriter fw = new FileWriter(execScript,false);
           BufferedWriter bw = new BufferedWriter(fw);
           writer = new PrintWriter(bw);
           sdb.Trace("Creating file: " + filename);
           if (display){ sdb.Trace("Adding command: " + cmd); }

           // Create the execScript and close
           writer.println();
           // stderr is merged into stdout, and the status is captured and passed to exit. A
           // mysqladmin exit of 1, for example, makes the script exit 1, so checkCmd sees the
           // command's own status.
           writer.format(Locale.US, "%s 2>&1",cmd);
           writer.println();
           writer.format(Locale.US, "rc=$?");
           writer.println();
           writer.format(Locale.US, "echo return code $rc");
           writer.println();
           writer.format(Locale.US, "exit $rc");
           writer.println();

           writer.close();
           bw.close();
           if (writer.checkError()) {
              throw new IOException("Error writing file " + filename);
           }
           // Makes the script executable so checkCmd can run it by path; the chmod result is not
           // checked.
           sdb.checkCmd("chmod 755 " + filename);
        }
        catch(java.io.IOException e){
           sdb.Trace("File process failed: " + e.toString());
           ip.setVariable("$Results$", "NOTOK");
           results = false;
        }
        return results;
     }
     private String createTempScript(String prefix, String suffix) throws IOException
     {
        // createTempFile creates an empty file with a unique name, which createExecFile later
        // overwrites. Prefixes must be at least three characters, which all prefixes used here
        // are.
        return File.createTempFile(prefix, suffix, new File("/tmp")).toString();
     }
     /**
      * Returns false only when the file was missing. The result of delete is not checked, so true
      * means the file existed, not that it was removed.
      */
     public Boolean deleteFile(String filename, ServerDB sdb) 
     {
        Boolean results = true;
        File f = new File(filename);
        if (f.exists()) {
           sdb.Trace("Removing file: " + f.toString());
           f.delete(); 
        } else { 
           sdb.Trace("File: " + filename +  " does not exist");
           results = false;
        }
        sdb.Trace("Results: " + results);
        return results;
     }

     /**
      * Recursive and depth-first: a subdirectory is emptied before it is deleted. dir itself is
      * kept.
      */
     public void cleanDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, for example after
        // mysql_install_db failed before creating it.
        if (files == null) {
           return;
        }
        for(File file: files) {
           if (file.isDirectory()) { cleanDirectory(file); }
           file.delete();
        }
     }
 
     /**
      * An inner, non-static class, so run can call the enclosing deleteFile.
      */
     private class ConfigThread extends Thread {
        ServerDB sdb;
        String cmd;
        public ConfigThread(ServerDB sdb, String cmd) {
           this.sdb = sdb;
           this.cmd = cmd;
        }
        /**
         * This thread waits for the command, not the installer thread. cmd is the script path, so
         * it is deleted once the server process exits.
         */
        public void run() {
           sdb.checkCmd(cmd);
           deleteFile(cmd, sdb);
        }
     }

   /**
    * Left empty, so uninstall neither stops ossm.service nor removes the data directory or files
    * created by install.
    */
   public void uninstall(UninstallerProxy up)
   {

   }
   public String getInstallStatusMessage()
   {

     // No custom status text is supplied for install.
     return null;
   }
   public String getUninstallStatusMessage()
   {

     // No custom status text is supplied for uninstall.
     return null;
   }
}
