/*
 * Gathers AIX system and database CPU figures over SSH for one connection profile and writes them
 * into a monitor result. doSSHConn drives each cycle: it reads the OS type, host and credentials
 * from the profile and stops unless the OS is AIX with all values present. It then builds or
 * refreshes the SSH profile cached on the MonConnLuwWti and loads the Db2 process ids per member.
 * Next it asks AIXSSHHelper for CPU values, passes them through the connection's cumulative
 * update, and copies the outcome into the first result row. Each failing step logs and ends the
 * cycle without throwing to the caller.
 */
package com.ibm.datatools.rtmon.engine;

import com.ibm.datatools.common.db.dbmgt.DatabaseProfile;
import com.ibm.datatools.common.dbmgt.service.DatabaseProfileManagerHTTPService;
import com.ibm.datatools.rtmon.ssh.AIXSSHHelper;
import com.ibm.datatools.rtmon.ssh.SSHDatabaseProcessID;
import com.ibm.datatools.rtmon.ssh.SSHIPProfile;
import com.ibm.datatools.rtmon.ssh.SSHPartionProfile;
import com.ibm.datatools.user.auth.privileges.UserCredential;
import com.ibm.datatools.user.auth.privileges.UserCredentialsMgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class MonConnAIXSSHHelper {
	private static final String        _class = "MonConnAIXSSHHelper::";
	private final IRtmonLog            _log;
	private final String               _dbconnId;
	/**
	 * Used here only to obtain the logger at construction.
	 */
	private final RtmonEngine          _rtmonEngine;
	/**
	 * Owns state kept across cycles, namely the cached SSH profile and the cumulative CPU values.
	 */
	private final MonConnLuwWti        _monDbconn;
	
/**
* Constructor
* 
* @param monDbconn            -- Instance of MonConnLuwWti.
* @param rtmonEngine          -- Instance of RtmonEngine.
* @param dbconnId             -- Connection profile id
*/
	public MonConnAIXSSHHelper(MonConnLuwWti monDbconn, RtmonEngine rtmonEngine, String dbconnId) 
	{
		_rtmonEngine = rtmonEngine;	
		_log = _rtmonEngine.getLogger();	
		_dbconnId = dbconnId;	
		_monDbconn = monDbconn;
	}
        
    /**
     * Get userName and password from connection profile.
     * @return String[2]           -- String[0] contains userName and String[1] contains password. 
     */
    private String[] getCredential()
    {
		String _method = "getUserName: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace(_class + _method + _dbconnId );                        
		}
		
		// Unlike getHost and getOSType, this catches nothing, so a failure in the credentials
		// service reaches the catch in doSSHConn.
		final UserCredential userCred = DatabaseProfileManagerHTTPService.INSTANCE.getDbConnProfileMgr().
				getDbProfileMgr().getUserCredentialsService().
				getCredential(UserCredentialsMgr.getGlobalRequestIdentifier(), "database",
							  _dbconnId, true);
		
		return new String[] { userCred.userName, userCred.password };
    }     
    
    /**
     * Get host from connection profile.
     * @return String host         
     *                -- null - Profile could not be retrieved or host is not set.
     *                -- host
     */
    private String getHost()
    {
		String _method = "getHost: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace(_class + _method + _dbconnId );                        
		}
		
		DatabaseProfile profile = null;
		
		// A lookup failure is logged and leaves profile null, so the method returns null rather
		// than throwing.
		try {
			profile = DatabaseProfileManagerHTTPService.INSTANCE.getDbConnProfileMgr().
														getDbProfileMgr().getDatabaseProfile(_dbconnId);
	    
		} catch (Exception e) {
		    String errorMsg = _class + "getHost: Exception occurred for dbconnId '" + _dbconnId ;
			_log.logError(errorMsg, e);		
		}
	
	    if (profile != null)
	    {
	    	Properties props = profile.getProfileProperties();
	    	if (props != null)
	    	{
	    		// Null if the profile has no "host" property.
	    		return props.getProperty("host");
	    	}
	    }
		
		return null;
    }   
    
    /**
     * Get OSType from connection profile.
     * @return String OSType
     *                    -- null - Profile could not be retrieved or OSType is not set.
     *                    -- OSType
     */
    private String getOSType()
    {
		String _method = "getOSType: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace(_class + _method + _dbconnId );                        
		}
		
		DatabaseProfile profile = null;
		
		try {
			// This fetches the profile again, separately from getHost, so each cycle performs two
			// profile lookups.
			profile = DatabaseProfileManagerHTTPService.INSTANCE.getDbConnProfileMgr().
														getDbProfileMgr().getDatabaseProfile(_dbconnId);
	    
		} catch (Exception e) {
		    String errorMsg = _class + "getOSType: Exception occurred for dbconnId '" + _dbconnId ;
			_log.logError(errorMsg, e);		
		}
	
	    if (profile != null)
	    {
	    	Properties props = profile.getProfileProperties();
	    	if (props != null)
	    	{
	    		// The key is case-sensitive as "OSType", while its value is compared
	    		// case-insensitively in doSSHConn.
	    		return props.getProperty("OSType");
	    	}
	    }
		
		return null;
    }  
    
    /**
     * Read UserName and password from dbconn profile, read DB thread ids from tables and then get 
     * system and database level CPUS from AIX machine via ssh connection.
     * @param connMon                 -- Instance of ConnMon
     * @param monQueryResult          -- Instance of MonQueryResult
     */
    public void doSSHConn(java.sql.Connection connMon, MonQueryResult monQueryResult)
    {
		String _method = "doSSHConn: ";
		
		try 
		{
	    	// OS type, host and credentials are all read before any check, so a credential failure
	    	// ends the cycle even for non-AIX profiles.
	    	String osType = getOSType();
	    	String host = getHost();
	    	String[] credential = getCredential();
	    	// Only an AIX profile with host, user name and password all set goes on;
	    	// equalsIgnoreCase accepts "aix" as well as "AIX".
	    	if (osType == null || !osType.equalsIgnoreCase("AIX") || host == null 
	    			|| credential == null || credential.length != 2 || credential[0] == null || credential[1] == null)
			{
				return;
			}
			
			AIXSSHHelper aixSSHHelper = new AIXSSHHelper( _log );
			
			//Set ConnectionProfiles
			SSHIPProfile sshIPProfile  = _monDbconn.getSshIPProfile();
			// The first cycle builds the profile from the member table and caches it on the
			// connection, and later cycles reuse it and only refresh the credentials.
			if (sshIPProfile == null)
			{
				sshIPProfile = getSSHIPProfile(connMon, host, credential[0], credential[1]);
				_monDbconn.setSshIPProfile(sshIPProfile);
			}
			else
			{
				//update username and password ( might be updated )
				sshIPProfile.setUsername(credential[0]);
				sshIPProfile.setPassword(credential[1]);
			}
			
			// Null when the member query failed; the null was also cached above, so the next cycle
			// queries again.
			if (sshIPProfile == null) return;
			aixSSHHelper.setConnectionProfiles(sshIPProfile);
				
			//Set sshDatabaseProcessIDsMap
			HashMap<String, ArrayList<SSHDatabaseProcessID>> sshDatabaseProcessIDsMap  = getSSHDbThreads(connMon);			
			// Stops when the process query failed or returned no rows, since there are no
			// processes to measure.
			if (sshDatabaseProcessIDsMap == null || sshDatabaseProcessIDsMap.size() <= 0) return;			
			aixSSHHelper.setDatabaseProcessIDs(sshDatabaseProcessIDsMap);				
			
			//Get results
			double[] cpus = getSystemAndDatabaseCPUs(aixSSHHelper);
			if (cpus != null)
			{
				// The raw SSH readings are replaced by the connection's cumulative values, and
				// those are what reach the result.
				double[] cpusAIXCPUCumulativeValue = _monDbconn.updateAIXCPUCumulativeValues(cpus);
					
				//Update result
				updateAIXCPUs(monQueryResult, cpusAIXCPUCumulativeValue);
			}
		} 
		catch (Exception e) 
		{
		    // Catch-all for the whole cycle, covering credential lookups, SSH calls and result
		    // updates.
		    String errorMsg = _class + _method + "Exception occurred for dbconnId during ssh connection '" + _dbconnId ;
			_log.logError(errorMsg, e);
		}
    }
    
    /**
     * Call aixSSHHelper.getSystemAndDatabaseCPUs and returns cpus 
     * @param aixSSHHelper         -- Instance of AIXSSHHelper.
     * @return double[]
     *                  -- null - getSystemAndDatabaseCPUs throws an exception
     *                  -- array which contains CPU values
     */
    private double[] getSystemAndDatabaseCPUs(AIXSSHHelper aixSSHHelper)
    {
		String _method = "getSystemAndDatabaseCPUs: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace(_class + _method + _dbconnId );                        
		}
		
		try {
	    	// Any exception from the SSH side is logged and turned into null, so doSSHConn skips
	    	// the result update.
	    	return aixSSHHelper.getSystemAndDatabaseCPUs();
		} 
		catch (Exception e) 
		{
		    String errorMsg = _class + _method + "Exception occurred for dbconnId '" + _dbconnId ;
			_log.logError(errorMsg, e);
			return null;
		}
    }

    /**
     * Read member and Db2ProcessIDs from table 
     * @param connMon                 -- Instance of ConnMon
     * @return HashMap<String, ArrayList<SSHDatabaseProcessID>>
     *                   -- null - SQLExcetion 
     *                   -- sshDatabaseProcessIDsMap which contains database process information 
     */
    private HashMap<String, ArrayList<SSHDatabaseProcessID>> getSSHDbThreads(java.sql.Connection connMon)
    {
		String _method = "getSSHDbThreads: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace(_class + _method + _dbconnId );                        
		}
		
	    // Sorting by member is required, because the loop below groups rows by spotting a change
	    // of member between consecutive rows.
	    String queryProc = "select MEMBER, DB2_PROCESS_ID, DB2_PROCESS_NAME from table(env_get_db2_system_resources(-2)) order by member" ;
	    
	    Statement                        stmtProc   = null;
	    ResultSet                        rsProc     = null;
	    HashMap<String, ArrayList<SSHDatabaseProcessID>> sshDatabaseProcessIDsMap = null;
	    int                              memberCount = 0;
	    // Starts at -1 so that the first row always opens a new group, as long as no member is
	    // numbered -1.
	    int                              memberPre = -1;
	    
		try {
			
			stmtProc = connMon.createStatement();
            rsProc = stmtProc.executeQuery(queryProc);
            
            sshDatabaseProcessIDsMap  = new HashMap<String, ArrayList<SSHDatabaseProcessID>>();
            
            while (rsProc.next()) 
            {
            	// Example: rows (0,p1),(0,p2),(1,p3) give {"0":[p1,p2],"1":[p3]}. If a member
            	// reappeared after another one, put would replace its earlier list.
            	if (rsProc.getInt(1) != memberPre) //new member
                {
            		memberCount++;
            		memberPre = rsProc.getInt(1);
            		
                    ArrayList<SSHDatabaseProcessID> sshDatabaseProcessIDs = new ArrayList<SSHDatabaseProcessID>();
                    
            		SSHDatabaseProcessID sshDatabaseProcessID = new SSHDatabaseProcessID();
            		sshDatabaseProcessID.setMember( rsProc.getInt(1) );
            		// The numeric process id is read as a long and stored as its decimal string.
            		sshDatabaseProcessID.setProcessID( String.valueOf(rsProc.getLong(2)) );
            		sshDatabaseProcessID.setProcessName( rsProc.getString(3) );
            		
            		sshDatabaseProcessIDs.add(sshDatabaseProcessID);
            		sshDatabaseProcessIDsMap.put(String.valueOf( memberPre ), sshDatabaseProcessIDs);
                    
                }
                else // same member
                {           
            		SSHDatabaseProcessID sshDatabaseProcessID = new SSHDatabaseProcessID();
            		sshDatabaseProcessID.setMember( rsProc.getInt(1) );
            		sshDatabaseProcessID.setProcessID( String.valueOf(rsProc.getLong(2)) );
            		sshDatabaseProcessID.setProcessName( rsProc.getString(3) );
            		
            		// The list is always present here, since the previous row for the same member
            		// created it.
            		sshDatabaseProcessIDsMap.get(String.valueOf( memberPre )).add(sshDatabaseProcessID);
                }
                
            }
            rsProc.close();
            stmtProc.close();
            
            // An empty map, not null, when the query returned no rows.
            return sshDatabaseProcessIDsMap;
	    } 
		catch (SQLException exc) 
		{
		    String errorMsg = _class + _method + "SQLException occurred for dbconnId '" + _dbconnId + "'. SQL text: " + queryProc;
			_log.logError(errorMsg, exc);
			// Cleanup errors are ignored so the original SQL failure is the one logged.
			try { if (rsProc != null) rsProc.close(); if (stmtProc != null) stmtProc.close(); } catch (SQLException e) { }
			return null;
	    }

    }
        
    /**
     * Read member and host names from table and set sshIPProfile 
     * @param connMon                 -- Instance of ConnMon
     * @param host                    -- host name
     * @param userName                -- userName
     * @param password                -- password
     * @return SSHIPProfile 
     *                   -- null - SQLExcetion 
     *                   -- instance of sshIPProfile
     */
    private SSHIPProfile getSSHIPProfile(java.sql.Connection connMon, String host, String userName, String password)
    {
		String _method = "getSSHIPProfile: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace(_class + _method + _dbconnId );                        
		}
	
	    // Each row maps a member number to its host name.
	    String queryMem = "select member, host_name from table(ENV_GET_SYSTEM_RESOURCES()) order by member" ;
	    
	    Statement                        stmtMem   = null;
	    ResultSet                        rsMem     = null;
	    SSHIPProfile                     sshIPProfile = null;
	    
		try {
			
			stmtMem = connMon.createStatement();
			rsMem = stmtMem.executeQuery(queryMem);
            
            ArrayList<SSHPartionProfile> sshPartionProfileList  = new ArrayList<SSHPartionProfile>();
            // The partition list is handed to the profile before the rows are read into it, and an
            // empty result still gives a profile rather than null.
            sshIPProfile = new SSHIPProfile(host, userName, password, sshPartionProfileList);
            
            while (rsMem.next()) 
            {
            	// Members are keyed as decimal strings, the same form getSSHDbThreads uses.
            	String member = String.valueOf( rsMem.getInt(1) );
            	String hostName = rsMem.getString(2);
            	
                SSHPartionProfile sshPartionProfile = new SSHPartionProfile(member, hostName);
                sshPartionProfileList.add(sshPartionProfile);

        		if (_log.logTraceIsActive()) {
        			_log.logTrace(_class + _method + _dbconnId + " member:" + member + " hostName:" + hostName );                        
        		}
                
            }
            
            rsMem.close();
            stmtMem.close();
            
            return sshIPProfile;
	    } 
		catch (SQLException exc) 
		{
		    String errorMsg = _class + _method + "SQLException occurred for dbconnId '" + _dbconnId + "'. SQL text: " + queryMem;
			_log.logError(errorMsg, exc);
			try { if (rsMem != null) rsMem.close(); if (stmtMem != null) stmtMem.close(); } catch (SQLException e) { }
			// Null tells doSSHConn to end the cycle.
			return null;
	    }
    }
    
    /**
     * Update monQueryResult with the CPU values of AIX 
     * @param monQueryResult             -- Instance of MonQueryResult
     * @param cpusAIX                    -- The CPU values of AIX
     */
    private void updateAIXCPUs(MonQueryResult monQueryResult, double[] cpusAIX)
    {
		String _method = "updateAIXCPUs: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace(_class + _method + _dbconnId );                        
		}
		
        ArrayList<Object[]> al = monQueryResult.getRows();
        // Requires at least one row, and a first row at least as long as cpusAIX. Otherwise the
        // index exception propagates to the catch in doSSHConn.
        Object[] objArr = al.get(0);
        
        for (int i = 0; i < cpusAIX.length; i++) 
		{
        	// Overwrites the leading columns of the first row in array order. Example: with
        	// cpusAIX of length 2, columns 0 and 1 change and later columns stay as they were.
        	objArr[i] = cpusAIX[i];
		}
    }
}
