package com.syrerio.dsm.ServerConfig;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;

/**
 * Class to interact with the server (or to be more precise, the server code)
 *
 */
public class ServerDB implements ServerConfigConstants, OutputParser {
  
  public String instance = null;
	private String userid = null;
	private String homeDir = null;
	public String stdOutput = null;
	private String dbDirs[] = null;
	private String activeLogDir = null;
	private String archLogDir = null;
  private String mirrorLogDir = null;
  private String archFailDir = null;
  private String failedDbDir = null;
  private String serverBinDir = null;
  private String serverTsmDir = null;
  
  private String dbFileSystems = null;
  private String activeLogFileSystem = null;
  private String archLogFileSystem = null;
  private String mirrorLogFileSystem = null;
  
  private String instanceDir = null;
	private OptionsFile optFile = null;
	private boolean isWindows;
  private boolean isSecondaryNode;
	private char fileSep;
  private String dbFileFilename = null;
  private ArrayList<String> formatOutput = null;
  private long logSize = 2;
 
  /**
   * Opens a file for writing through the given remote access object, creating its parent directories.
   * @param ra The remote access object to use
   * @param filename The file to open
   * @return The writer, or null if the file could not be opened
   */
  
	protected BufferedWriter openFileForWritingEx(RemoteAccess ra, String filename){
		final String method = "openFileForWritingEx";
		BufferedWriter writer = null;
		Trace.trEntry(Trace.CONFIG, this, method, "Filename is " + filename);
		try{
      if (!ra.inSession()) {
        ra.beginSession();
      }
      String parentDir = (new File(filename)).getParent();
      ra.mkDirs(parentDir);
      writer = new BufferedWriter(ra.getFileWriter(filename, getLanguageEncoder(), ra.getLineSeparator(), false));
		} catch (ConnectException ce) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Could not establish connection");
			Trace.trFFDC(Trace.CONFIG, this, method, ce);
		} catch (Exception e){
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception trying to write file " + filename);
			Trace.trFFDC(Trace.CONFIG, this, method, e);
		}
		Trace.trExit(Trace.CONFIG, this, method);
		return writer;
	}

	public void closeFile(BufferedWriter writer){
		final String method = "closeFile";
		Trace.trEntry(Trace.CONFIG, this, method);
		if (writer != null) {
			try {
				writer.flush();
				writer.close();

			} catch (IOException ioe) {
				Trace.trFFDC(Trace.CONFIG, this, method, ioe);
			}
		}
		Trace.trExit(Trace.CONFIG, this, method);
	}

	public String getHomeDirectory(){
		return homeDir;
	}
	
	public String getstdOutput() {
	  return stdOutput;
	}
	
	public String[] getDbDirs() {
	  final String method = "getDbDirs";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "Returning " + dbDirs.length + " directories");
	  return dbDirs;
	}

	/**
	 * Sets the database directories.
	 * @param dirs - database directories to set.
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int setDbDirs(String[] dirs) {
	  final String method = "setDbDirs";
	  int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method);

    //Try and ensure we are not going to need to create the same directory.
      ArrayList<String> dirList = new ArrayList<String>();
      for (int i=0; i<dirs.length && rc==0; i++) {
      	if(dirs[i] == null || dirs[i].trim().length() == 0){
      		continue;
      	}
      	Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dirs[i]);
        File f = new File(dirs[i]);
        try {
          dirs[i] = f.getCanonicalPath();
        } catch (IOException e) {
          Trace.trFFDC(Trace.CONFIG, this, method, e);
        }
        Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dirs[i]);

        rc = validateDirectory(dirs[i], 0, true, DirectoryType.DBDIR);
        if (rc == 0) {
        	//The user input may have trailing spaces, so trim it.
        	dirList.add(dirs[i].trim());
        } else {
        	//Remember the one that was not OK
          failedDbDir = new String(dirs[i]);
        }
      }

      if (rc == 0) {
        if (dirList.size() == 0) { //all were null or empty, we have no dirs
          rc =  205;
          failedDbDir = "";
        } else {
          Trace.trPrintf(Trace.CONFIG, this, method, "Setting " + dirList.size() + " db directories.");
      
          for (int j=0; j<dirList.size()-1 && rc==0; j++) {
            for (int k=j+1; k<dirList.size() && rc==0; k++) {
              String dir1 = (String) dirList.get(j);
              String dir2 = (String) dirList.get(k);
              failedDbDir = (String) dirList.get(j);
              if (isWindows) {
                dir1 = dir1.toUpperCase();
                dir2 = dir2.toUpperCase();
              }
              if (dir1.equals(dir2)) {
                Trace.trPrintf(Trace.CONFIG, this, method, "Dir at index " + j + " is the same as the dir at index " + k);
                rc = 206;
              }
            }
          }
          if (rc == 0) {			
            dbDirs = new String[dirList.size()];
            for (int i=0; i<dirList.size(); i++) {
              dbDirs[i] = (String) dirList.get(i);
            }
          }
        }
      }

	  Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
	  return rc;
	}

  /**
   * Returns the database directory that last failed validation
   * @return the database directory that last failed validation
   */
	public String getFailedDbDir() {
	  return failedDbDir;	  
	}
	
  /**
   * Sets the log file size. If it is too small it is set to the minimum; if it is too big its set to the maximum
   * @param logSizeGB The log size, in gigabytes.
   */
	public void setLogSize(long logSizeGB) {
    final String method = "setLogSize";
    Trace.trEntry(Trace.CONFIG, this, method, "Setting log to " + logSizeGB);
    // Make sure the log we will be given is within valid bounds (2GB -> 512GB)
    if(logSizeGB < 2){
      logSizeGB = 2;
    } else if(logSizeGB > 512){
      logSizeGB = 512;
    }

    logSize = logSizeGB;

    Trace.trExit(Trace.CONFIG, this, method, "Set log to " + logSize);
	}
	
	public String getActiveLogDir() {
	  final String method = "getActiveLogDirr";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "returning " + activeLogDir);
	  return activeLogDir;
	}
	
    public String getDbFileSystems() {
      return dbFileSystems;
    }

    public String getActiveLogFileSystem() {
      return activeLogFileSystem;
    }

    public String getArchLogFileSystem() {
      return archLogFileSystem;
    }

    public String getMirrorLogFileSystem() {
      return mirrorLogFileSystem;
    }

	/**
	 * Sets the active log directory.
	 * @param dir - directory to be set.
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int setActiveLogDir(String dir) {
    String method = "setActiveLogDir";
        int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dir);
    if (dir != null) { 
      File f = new File(dir);
      try {
        dir = f.getCanonicalPath();
      } catch (IOException e) {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
      Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dir);
	  
      rc = validateDirectory(dir, logSize, true, DirectoryType.ACTIVELOGDIR);
      if (rc == 0) {
        activeLogDir = dir.trim();
      }
    }
	  Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
	  return rc;
	}

	public String getMirrorLogDir() {
	  final String method = "getMirrorLogDirr";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "returning " + mirrorLogDir);
	  return mirrorLogDir;
	}

	/**
	 * Sets the mirror log directory.
	 * @param dir - directory to be set.
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int setMirrorLogDir(String dir) {
    final String method = "setMirrorLogDir";
    int rc = 0;
    Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dir);
    if (dir != null) { 
      File f = new File(dir);
      try {
        dir = f.getCanonicalPath();
      } catch (IOException e) {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
      Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dir);

      if (dir != null) {
        rc = validateDirectory(dir, logSize, true, DirectoryType.MIRRORLOGDIR);
        if (rc == 0) {
          mirrorLogDir = dir.trim();
        }
      } else {
        mirrorLogDir = null;
      }
    } else {
      mirrorLogDir = null;
    }
	  Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
	  return rc;
	}
	
	public String getArchiveLogDir() {
	  final String method = "getArchiveLogDir";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "Returning " + archLogDir);
	  return archLogDir;
	}

	/**
	 * Sets the archive log directory.
	 * @param dir - directory to be set.
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int setArchiveLogDir(String dir) {
	  final String method = "setArchiveLogDir";
	  int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dir);
    if (dir != null) { 
      File f = new File(dir);
      try {
        dir = f.getCanonicalPath();
      } catch (IOException e) {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
      Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dir);
    
      rc = validateDirectory(dir, 0, true, DirectoryType.ARCHIVELOGDIR);
      if (rc == 0) {
        archLogDir = dir.trim();
      }
    }
	  Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
	  return rc;
	}

	
	public String getArchFailLogDir() {
	  final String method = "getArchFailLogDir";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "Returning " + archFailDir);
	  return archFailDir;
	}

	/**
	 * Sets the archive failover directory.
	 * @param dir - directory to be set.
	 * @return Return code. 0 for success or an RC_ value.
	 */	
	public int setArchFailLogDir(String dir) {
	  final String method = "setArchFailLogDir";
	  int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dir);
    if (dir != null) { 
      File f = new File(dir);
      try {
        dir = f.getCanonicalPath();
      } catch (IOException e) {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
      Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dir);

      if (dir != null) {
        rc = validateDirectory(dir, 0, true, DirectoryType.FAILARCHLOGDIR);
        if (rc == 0) {
          archFailDir = dir.trim();
        }
      } else {
        archFailDir = null;
      }
    } else {
      archFailDir = null;
    }
    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
    return rc;
	}

	/**
	 * Formats the newly created database. 
	 * @param sn - an object through which the thread doing the format will supply status
   * @param createInstance - passed on to the format thread; if true, the instance is set up before the format
	 * @param forLoad - specifies whether we will use FORMAT or LOADFORMAT
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int format(StatusNotifier sn, boolean createInstance, boolean forLoad) {
	  final String method = "format";
	  int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method);
    String formatCmd = "";
    String chownCmd = "";
    String dbStr;
    String archLogStr;
    String mirrorLogStr;
    String actLogStr;
    String logSizeStr;
    String archFailLogStr;

	  formatOutput = new ArrayList<String>();
	  Trace.trPrintf(Trace.CONFIG, this, method, "for load: " + (forLoad ? "yes" : "no"));
	  Trace.trPrintf(Trace.CONFIG, this, method, "logSize: " + logSize);
	  Trace.trPrintf(Trace.CONFIG, this, method, "dbDirs: " + (dbDirs == null ? 0 : dbDirs.length) + " directory(ies)");
	  Trace.trPrintf(Trace.CONFIG, this, method, "activeLogDir: " + activeLogDir);
	  Trace.trPrintf(Trace.CONFIG, this, method, "archLogDir: " + archLogDir);
    Trace.trPrintf(Trace.CONFIG, this, method, "instDir: " + instanceDir);
    
    String file1 = instanceDir + File.separator + "dsmserv.opt";
    //Set ownership of the options file to the instance user
    chownCmd = "/usr/bin/chown " + userid + " " + file1;
    checkCmd(chownCmd);

	 if(dbDirs == null && isSecondaryNode){
      formatOutput.add("The database directory was not specified");
      rc = 204;
    } else if(dbDirs == null || activeLogDir == null || archLogDir == null || instanceDir == null){
      if(dbDirs == null) formatOutput.add("The database directory was not specified");
      if(activeLogDir == null) formatOutput.add("The active log directory was not specified");
      if(archLogDir == null) formatOutput.add("The archive log directory was not specified");
      if(instanceDir == null) formatOutput.add("The instance directory was not specified");
      rc = 204;
    }

    if(rc == 0){
      logSizeStr = " activelogsize=" + (logSize * 1024 );

      createDbFile();
      if ( dbFileFilename != null )
      {
        dbStr = " dbfile=\\\"" + dbFileFilename + "\\\"";
      } else {
        dbStr = " dbdir=\\\"" + dbDirs[0].trim();
        for (int i=1; i<dbDirs.length; i++) {
          dbStr = dbStr + "," + dbDirs[i].trim();
        }
        dbStr = dbStr + "\\\"";
      }

      actLogStr = " activelogdir=\\\"" + activeLogDir + "\\\"";
      archLogStr = " archlogdir=\\\"" + archLogDir + "\\\"";
      if(mirrorLogDir != null){
        mirrorLogStr = " mirrorlogdir=\\\"" + mirrorLogDir.trim() + "\\\"";
        Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogDir is: " + mirrorLogDir);
        Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogStr is: " + mirrorLogStr);
      } else {
        mirrorLogStr = "";
        Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogDIr is: null");
        Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogStr is: null");
      }
      if(archFailDir != null){
        archFailLogStr = " archfailoverlogdir=\\\"" + archFailDir.trim() + "\\\"";
        Trace.trPrintf(Trace.CONFIG, this, method, "archFailDir is: " + archFailDir);
        Trace.trPrintf(Trace.CONFIG, this, method, "archFailLogStr is: " + archFailLogStr);
      } else {
        archFailLogStr = "";
        Trace.trPrintf(Trace.CONFIG, this, method, "archFailDir is: null");
        Trace.trPrintf(Trace.CONFIG, this, method, "archFailLogStr is: null");
      }
      
      if(rc == 0){
        try {
          if(isWindows){
            formatCmd = "\"" + serverBinDir + "\\dsmserv\" -k " + instance;
          } else {
            formatCmd = ". ~/sqllib/db2profile; "+String.format("cd %s; %s/server/bin/dsmserv",instanceDir, serverTsmDir);
          }
    
          if(forLoad){
            formatCmd += " LOADFORMAT ";
          } else {
            formatCmd += " FORMAT ";
          }
          
          formatCmd += dbStr + actLogStr + archLogStr + mirrorLogStr + archFailLogStr + logSizeStr;
          
          if(!isWindows){
            formatCmd = "su - " + userid + " -c  \"" + formatCmd + "\"";
          }
          
          
          // start the format thread
          Trace.trPrintf(Trace.CONFIG, this, method, "Spawning thread to do the [load]format");
          FormatThread ft = new FormatThread(formatCmd, sn, createInstance, forLoad, optFile.getLanguageDecoder());
          ft.start();
          Trace.trPrintf(Trace.CONFIG, this, method, "Format thread started");
        } catch (Exception e) {
          Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
          Trace.trFFDC(Trace.CONFIG, this, method, e);
          rc = 10;
        }
      }
    }
    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
    return rc;
  }

	/**
	 * Sets up the secondary node for connecting to the primary node
	 * @param sn - an object through which the thread doing the SND setup will supply status
	 * @return Return code. 0 for success or an RC_ value.
	 */	
	
	public int setupSecondaryNode(StatusNotifier sn) {
    final String method = "setupSecondaryNode";
    int rc = 0;
    Trace.trEntry(Trace.CONFIG, this, method);

    // start the secondary node set up thread
    SecondaryNodeSetupThread sndsu = new SecondaryNodeSetupThread(sn);
    sndsu.start();
    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
    return rc;
  }
 
  private void createDbFile() {
    final String base = instanceDir + fileSep + "dbfile.";
    final String method = "createDbFile";
    boolean fileExists = true;
    int idx = 0;
    RemoteAccess userRA = getUserRA();
   
    Trace.trEntry(Trace.CONFIG, this, method, "Looking for free file based on " + base);
    dbFileFilename = null;
    try {
      for (idx = 1; fileExists; idx++) {
        fileExists = userRA.exists(base + idx);
      }
      idx--;

      dbFileFilename = (base + idx);
      BufferedWriter writer = openFileForWritingEx(userRA, dbFileFilename);
      for (int i=0; i<dbDirs.length; i++) {
        Trace("addling line " + dbDirs[i]);
        writer.write(dbDirs[i].trim());
        writer.newLine();
      }
      closeFile(writer);
    } catch (Exception e) {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
    }
    Trace.trExit(Trace.CONFIG, this, method, "Created: " + dbFileFilename);
    return;
  }

  
  /**
   * Returns the charset encoding for this platform.
   * 
   * @return The charset encoding
   */
  public CharsetEncoder getLanguageEncoder() {
    CharsetEncoder result = null;
    try {
      Trace("Using default charset " + Charset.defaultCharset().name());
      result = Charset.defaultCharset().newEncoder();
    } catch (Exception e) {
      Trace("Default charset is null");
    }
     
    if(result != null){
      result.onUnmappableCharacter(CodingErrorAction.REPORT);
    }
    Trace("Returning " + (result==null ? "null" : result.charset().name()));
    return (result);
  }
  
  /**
   * Parses a Format.Out file and saves the format output in the formatOutput list.
   * Also determines the success or failure of the format / load format by looking for certain
   * strings within the output.
   * 
   * @return Return code. 0 for success or an RC_ value.
   */
  private int parseFormatOutput(CharsetDecoder decoder) {
    final String method = "parseFormatOutput";
    int rc = 0;
    String line = null;
    BufferedReader reader;
    String outFile = instanceDir + fileSep + "Format.Out";
    RemoteAccess userRA = getUserRA();

    Trace.trEntry(Trace.CONFIG, this, method);
    try {
      if (!userRA.inSession()) {
        userRA.beginSession();
      }
      if(!userRA.exists(outFile)){
        Trace.trPrintf(Trace.CONFIG, this, method, "File " + outFile + " not found.");
        rc = 10;
      } else {
        Trace.trPrintf(Trace.CONFIG, this, method, "Opening file Format.Out");
        if (decoder != null){
          reader = new BufferedReader(userRA.getFileReader(outFile, decoder, userRA.getLineSeparator()));
        } else {
          reader = new BufferedReader(userRA.getFileReader(outFile));          
        }
        while((line = reader.readLine()) != null){
        	line = line.trim();
          Trace.trPrintf(Trace.CONFIG, this, method, "Read line: " + line);
          formatOutput.add(line);
          //Look for indications that the format failed
          if( rc == 0
              && line.indexOf("ANR2678E") != -1 /* TSM */
              ){
                Trace.trPrintf(Trace.CONFIG, this, method, "Format failed");
                // Got a failure
                rc = 401;
          }
        }       
      }
    } catch (IOException ioe) {
      Trace.trPrintf(Trace.CONFIG, this, method, "IOException received");
      Trace.trFFDC(Trace.CONFIG, this, method, ioe);
      rc = 10;
    } catch (RemoteAccessAuthException e) {
    	Trace.trFFDC(Trace.CONFIG, this, method, e);
    	rc = 10;
	}
    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
    return (rc);
  }

}
