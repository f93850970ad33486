/*
 * Checks whether a Db2 database meets the needs of activity event monitoring and the
 * administrative task scheduler, and records each outcome in a ten-slot pass/fail array. checkAll
 * takes one monitoring connection from the owning connection object. It runs the scheduler checks
 * and the event monitor checks according to two config flags, hands the array back to that object
 * and reports overall success. Most checks query catalog or monitor views, but the privilege
 * checks try the real operations: they create and then drop a test task, table and event monitor.
 * Every check that runs SQL reuses the shared statement and result set fields, so the checks run
 * one after another on the same connection.
 */
package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EvemonValidate {
	private static final String _class = "EvemonValidate::";
	private IRtmonLog _log;
	private String _dbconnId= null;
	/**
	 * Shared by every query method and overwritten by each one, so it holds only the most recent
	 * statement.
	 */
	private PreparedStatement stmt= null;
	private ResultSet rs= null;
	private MonConnLuwAbstract _monConn= null;
	/**
	 * Target tablespace for the test table and event monitor. checkTbspExist treats null or empty
	 * as missing, and the name is put into queries and DDL text.
	 */
	private String _evemonTablespace = null;
	private RtmonConfig _rtmonConfig =null;
	/**
	 * One slot per check, 1 for pass and 0 for fail: 0 ATS enabled, 1 SYSTOOLSPACE, 2 task
	 * procedures, 3 tablespace named, 4 32K page, 5 table privileges, 6 event monitor privileges,
	 * 7 32K temporary tablespace, 8 member span, 9 fixed size. Slots start at 1, so a check that
	 * is skipped, or that returns without writing, keeps reporting pass.
	 */
	private int[] _valResultArr = new int[]{1,1,1,1,1,1,1,1,1,1};
    
    /**
     * Takes the logger, connection id and config from the monitoring connection, so monConn must
     * be non-null and already tied to an engine.
     */
    public EvemonValidate(MonConnLuwAbstract monConn, String evemonTablespace) {
    	this._monConn= monConn;
    	this._log= monConn._rtmonEngine.getLogger();
    	this._dbconnId= monConn.getConnId();
    	this._rtmonConfig= monConn.getConfig();
    	this._evemonTablespace = evemonTablespace;
    }
	
    /**
     * Returns the array itself, so later updates by the checks are visible to the caller.
     */
    public int[] getValResultArr()
	{
		return _valResultArr;
	}
	
	public void setValResultArr(int[] valResultArr)
	{
		this._valResultArr = valResultArr;
	}
	
	/**
	 * True only when the bluhelix.console system property equals true, ignoring case; checkAll
	 * then skips every check and passes.
	 */
	private boolean isBluhelix() {
		
        String bluhelix = System.getProperty("bluhelix.console"); 
        if ( bluhelix != null && bluhelix.equalsIgnoreCase("true")) {
        	return true;
        }
        return false;
    }
	
   public boolean isDPF(Connection conn){
	
		final String _method = "isDPF:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		String query = "select count(id) from sysibmadm.db2_member";
		boolean returnValue=false;
	    try{
	    	stmt = conn.prepareStatement(query);      
	    	rs = stmt.executeQuery(); 
	    	// A member count above 1 means a multi-member database; one member, or no row, gives
	    	// false.
	    	if(rs.next()){
	    	    int rsMenDbCount = rs.getInt(1);
	    	    if (rsMenDbCount > 1){
	    	    	returnValue=true;
	    	    }
	    	}
	    	stmt.close();
	    	rs.close();
	    		
	    	
	    	return returnValue;
	    } catch (SQLException exc) {
            // An error zeroes the member-span slot and still reports a single member, so
            // checkDpfSpanAllMem then returns true while slot 8 stays 0.
            _valResultArr[8] = 0;  
  		    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred checking dbtype is DPF." + " SQL text: " + query;
            _log.logError( errorMsg, exc );
            return returnValue;
        }	    
   }
   
	
	/**
	 * Returns true only when both groups pass; a group whose config flag is off counts as passed
	 * without any query.
	 */
	public boolean checkAll(){
        final String _method = "checkAll:: ";

		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		if (isBluhelix())
			return true;
		  boolean atsChecksPassed=false;
		  boolean evmonChecksPassed=false;
		  Connection conn = null;
		try{
		    conn  = _monConn.getConnMon("DSMRtEvActCre");
			if (_rtmonConfig._evmonActivitiesUseWatchdog) {
				// Uses & rather than && so every scheduler check runs and writes its slot even
				// after an earlier one fails.
				atsChecksPassed=checkAtsEnabled(conn) & checkSystoolspaceExists(conn) & checkPrivilegesToExeProc(conn);
			}
			else
				atsChecksPassed = true;	
			 
			if(_rtmonConfig._evmonActivitiesEnabled) { 
				// Without a tablespace name the other event monitor checks are skipped, leaving
				// slots 4 to 9 at their current values. Otherwise & again runs all six checks.
				if (!checkTbspExist())
				{
					evmonChecksPassed= false;
				}else	
					evmonChecksPassed=checkPagesize(conn) & checkPrivilegesForTable(conn) & checkPrivagesForCreateEvmon(conn)& checkTempTbspPagesize(conn)&checkDpfSpanAllMem(conn) & checkFixedSize(conn);
			}
			else
				evmonChecksPassed= true;
			// Publishes the array before closing, so the owner has the results even if close
			// throws.
			_monConn.setEvemonCheckArr(_valResultArr);
		    conn.close();
		} catch (RtmonException exc) {
           // An RtmonException leaves any flag not yet assigned at false, so the method returns
           // false.
           String errorMsg = _class + _method + _dbconnId + ": RtmonException occurred getting connection.";
        	_log.logError(errorMsg,exc);
		}
		catch (SQLException exc) {
                String errorMsg = _class + _method + _dbconnId + ": SQLException occurred closing connection.";
                _log.logError( errorMsg, exc );
         }
			
		if (atsChecksPassed && evmonChecksPassed)
			return true;
		else
			return false;
		

		
	}
	
	public boolean checkAtsEnabled(Connection conn){
		
		final String _method = "checkAtsEnabled:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		String query = "select reg_var_name, reg_var_value from table(env_get_reg_variables(-1))";
		boolean returnValue=false;
	    try{
	    	stmt = conn.prepareStatement(query);      
	    	rs = stmt.executeQuery(); 
	    	while(rs.next()){
	    	    String regVarName = rs.getString(1);
	    	    String regVarValue = rs.getString(2);
	    	    // Names and values are compared ignoring case, so DB2_ATS_ENABLE=YES passes; any
	    	    // other value, or no such row, leaves returnValue false and slot 0 set to 0.
	    	    if (regVarName.equalsIgnoreCase("db2_ats_enable") && regVarValue.equalsIgnoreCase("yes")){
	    	    	 _valResultArr[0] = 1;
	    	    	 rs.close();
	    	    	 stmt.close();  
	    	    	 returnValue=true;
	    	    	 break;
	    	    }
	    	}
	    	rs.close();
	    	stmt.close();
	    	
	    	if (!returnValue)
	    		_valResultArr[0] = 0;
	    		    	
	    	return returnValue;
	    } catch (SQLException exc) {
            _valResultArr[0] = 0;  
  		    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred checking ATS enabled." + " SQL text: " + query;
            _log.logError( errorMsg, exc );
            return returnValue;
        }
	}
	
	public boolean checkSystoolspaceExists(Connection conn){
		
		
		final String _method = "checkSystoolspaceExists:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
		String query = "select count(1) from syscat.tablespaces where tbspace='SYSTOOLSPACE'";
		try{
	    	    stmt = conn.prepareStatement(query);      
	    	    rs = stmt.executeQuery();
	    	    // No row leaves slot 1 unchanged but still returns false.
	    	    if(rs.next()){
	    	    	int rsCount=rs.getInt(1);
	    	    	if (rsCount >= 1){
	    	    		_valResultArr[1]= 1;
	    	    		rs.close();
	        	    	stmt.close();
	        	    	returnValue=true;
	    	    	}
	    	    	else
	    	        	 _valResultArr[1]=0;
	    	    	
	    	    		
	    	    }
	    	    rs.close();
	    	    stmt.close();
	    	
	    	
		    	
		    	return returnValue;
		 } catch (SQLException exc) {
             _valResultArr[1] = 0;  
  		    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred checking systoolspace exist." + " SQL text: " + query;
             _log.logError( errorMsg, exc );
             return returnValue;
         }
		    
	}
	
	public boolean checkPrivilegesToExeProc(Connection conn){
		
		boolean returnValue=false;
        final String _method = "checkPrivilegesToExeProc:: ";

		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		
		    // & makes removal run even if adding failed. If the task was never added,
		    // atsRemoveProc finds nothing and counts as success, so the result then rests on the
		    // add alone.
		    if (atsAddProc(conn) & atsRemoveProc(conn)) {
		    	_valResultArr[2]=1;
		    	returnValue= true;
		    }
		    else
		    	_valResultArr[2]=0;
		    
		    return returnValue;
		
	}
	
	/**
	 * Needs no database access: only a non-null, non-empty name passes.
	 */
	public boolean checkTbspExist(){
		final String _method = "checkTbspExist:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
		 if (_evemonTablespace != null && !_evemonTablespace.equals("")){
			 _valResultArr[3]=1;
			 returnValue= true;
		 }
		 else
			 _valResultArr[3]=0;
		 
		 return returnValue;
				
	}
	
	
	
	public boolean checkPagesize(Connection conn){
		final String _method = "checkPagesize:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
		// The member argument -1 limits mon_get_tablespace to the current member.
		String query ="select tbsp_page_size from table(mon_get_tablespace(?, -1))";
		 try{
			 stmt = conn.prepareStatement(query); 
		 	 stmt.setString(1, _evemonTablespace);
		 	 rs = stmt.executeQuery();
		     if(rs.next()){
		        	long pagesize= rs.getLong(1);
		        	rs.close();
		        	stmt.close();
		 		    // 32768 bytes is a 32K page; a 4096-byte page, for example, sets slot 4 to 0.
		 		    // No row for the name leaves slot 4 untouched and returns false.
		 		    if (pagesize == 32768){
		 		    	_valResultArr[4]=1;
		 		    	returnValue=true;
		 		    }	
		 		    else 
		 		    	_valResultArr[4]=0;
		 	 }
		     rs.close();
		     stmt.close();
		        
		   return returnValue;
		    
		 } catch (SQLException exc) {
	            _valResultArr[4] = 0;  
	  		    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred check tablespace pagesize 32k." + " SQL text: " + query;
	            _log.logError( errorMsg, exc );
	            return returnValue;
	        }
		
	}
	
	public boolean checkPrivilegesForTable(Connection conn){
		
		final String _method = "checkPrivilegesForTable:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
		    // && stops at the first failing step in create, insert, delete, drop order. A failure
		    // after the create leaves the table in place, and a later createTable reuses it
		    // because it creates only when the table is absent.
		    if (createTable(conn) && insertData(conn) && deleteData(conn) && dropTable(conn)) {
		    	 _valResultArr[5]=1;
		    	returnValue= true;
		    }
		    else
		    	_valResultArr[5]=0;
		    
		    return returnValue;
		    
		 
		
	}
	
	public boolean checkPrivagesForCreateEvmon(Connection conn){
		
		final String _method = "checkPrivagesForCreateEvmon:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
		    // The event monitor writes to the same test table name, so dropTable runs last to
		    // remove the table the monitor created; && skips later steps once one fails.
		    if (createEvmon(conn) && dropEvmon(conn) && dropTable(conn))
		    {
		    	_valResultArr[6]=1;
		    	returnValue= true;
		    }
		    else
		    	_valResultArr[6]=0;
		    
		    return returnValue;
			
		
	}
	
	public boolean checkTempTbspPagesize(Connection conn){
		
		final String _method = "checkTempTbspPagesize:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		// Datatype 'T' selects system temporary tablespaces; at least one with a 32K page passes.
		String query = "select count(1)"+
	                    "from syscat.tablespaces "+
	                    "where datatype = 'T' and pagesize = 32768"; 
		boolean returnValue=false;
		try{
	    	    stmt = conn.prepareStatement(query);      
	    	    rs = stmt.executeQuery();
	    	    if(rs.next()){
	    	    	int rsCount=rs.getInt(1);
	    	    	if (rsCount > 0){	
	    	    		_valResultArr[7]=1;
	    	    		returnValue=true;
	    	    	}
	    	    	else
	    	    		_valResultArr[7]=0;
	    	    }
	    	    stmt.close();
	    	    rs.close();
	    	
	    	
		    	
		    	return returnValue;
		 } catch (SQLException exc) {
             _valResultArr[7] = 0;  
  		    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred check temopary tablespace pagesize." + " SQL text: " + query;
             _log.logError( errorMsg, exc );
             return returnValue;
         }		 
		
	}
	
	public boolean checkDpfSpanAllMem(Connection conn){
		final String _method = "checkDpfSpanAllMem:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
		// A single-member database passes without writing slot 8.
		if (!isDPF(conn)) {
			returnValue= true;
		}
		else {
			ResultSet rsMemDb = null;
			String queryMemDb = "select count(id) from sysibmadm.db2_member"; 
			// With -2, mon_get_tablespace returns one row per member holding the tablespace.
			// Comparing that count with db2_member gives, for example, 4 and 4 for a pass, or 4
			// and 2 for a fail.
			String queryMemTp = "select count(member) from table(mon_get_tablespace(?, -2))";
			try{
                stmt = conn.prepareStatement(queryMemDb);
		    	rsMemDb = stmt.executeQuery(); 
		    	// If the member count query returns no row, the method returns false with slot 8
		    	// unchanged.
		    	if(rsMemDb.next()){
		    		int rsMenDbCount=rsMemDb.getInt(1);
		    		rsMemDb.close();
		    		stmt.close();
		    		stmt = conn.prepareStatement(queryMemTp); 
		        	stmt.setString(1, _evemonTablespace);
		        	rsMemDb = stmt.executeQuery();
		        	// A missing row counts as zero members, which fails whenever the member count
		        	// is positive.
		        	int rsMenTpCount = rsMemDb.next() ? rsMemDb.getInt(1) : 0;
		        	stmt.close();
		        	rsMemDb.close();
		        	if (rsMenDbCount ==  rsMenTpCount){
		        		_valResultArr[8]= 1;
		        		returnValue=true;
		        	}
		        	else
		        		_valResultArr[8]=0;
		        	
		    	}
		      } catch (SQLException exc) {
                 _valResultArr[8] = 0;  
       		    // Only the first query's text is logged, even when the tablespace query raised the
       		    // error.
       		    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred checking DPF tablespace span all members." + " SQL text: " + queryMemDb;
                 _log.logError( errorMsg, exc );
                 return returnValue;
              }		    
		}
		
		return returnValue;
	}
	public boolean checkFixedSize(Connection conn){
		
		final String _method = "checkFixedSize:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		String query ="select tbsp_type,tbsp_auto_resize_enabled,tbsp_max_size "
				+ " from sysibmadm.tbsp_utilization where tbsp_name = ?";
		try{
			 stmt = conn.prepareStatement(query); 
		 	 // Unquoted catalog names are stored in upper case, hence the upper-casing.
		 	 // _evemonTablespace must be non-null here, which checkAll ensures through
		 	 // checkTbspExist.
		 	 stmt.setString(1, _evemonTablespace.toUpperCase());
		 	 rs = stmt.executeQuery();
		     if(rs.next()){
		          String type= rs.getString(1);
		          int autoresize=rs.getInt(2);
		          long maxsize=rs.getLong(3);
		 		    // Only DMS tablespaces can pass: auto-resize off, or auto-resize on with a max
		 		    // size above -1. For example, DMS with auto-resize 1 and max -1 gives 0.
		 		    // Non-DMS types give 0, and no row leaves slot 9 unchanged.
		 		    if (type.equalsIgnoreCase("DMS")){
		 		    	if (autoresize==0)
		 		    		_valResultArr[9]=1;			        			        	
		 		    	else if (maxsize > -1)
		 		    		_valResultArr[9]=1;
		 		    	else
		 		    		_valResultArr[9]=0;
		 		    		
		 		    }	
		 		    else {
		 		    	_valResultArr[9]=0;
		 		    }
		 	 }
		     rs.close();
		     stmt.close();
		    
		 } catch (SQLException exc) {
	            _valResultArr[9] = 0;  
	  		    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred checking fixed maxsize." + " SQL text: " + query;
	            _log.logError( errorMsg, exc );
         }
		
		// Returns true even on error, so this check never fails checkAll; its outcome shows only
		// in slot 9.
		return true;
	}
	
	
	
	
	public boolean atsAddProc(Connection conn){
		final String _method = "atsAddProc:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue= false;
			// An existing task counts as proof of the privilege, so the add is not attempted
			// again.
			if (procExist(conn))
				returnValue= true;
			else{
				// Registers a task named test_ats_priviliges on the cron schedule '0 0 * * *'; a
				// successful call is the privilege test.
				String query = "call sysproc.admin_task_add('test_ats_priviliges',null, null,null, '0 0 * * *', 'prod','test_ats_priviliges', null, null, null )";
				try{
					stmt = conn.prepareStatement(query);      
				    stmt.executeUpdate(); 
				    stmt.close();
				    returnValue= true;
				} catch (SQLException exc) {
		            String errorMsg = _class + _method + _dbconnId + ": SQLException occurred adding proc to ATS." + " SQL text: " + query;
		            _log.logError( errorMsg, exc );
		            return returnValue;
		        }
			}
		
		return returnValue;
	}
	
	public boolean atsRemoveProc(Connection conn){
		final String _method = "atsRemoveProc:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue= false;
			// No task to remove counts as success.
			if (!procExist(conn))
				returnValue= true;
			else{
				String query = "call sysproc.admin_task_remove('test_ats_priviliges', null)";
				try{
					stmt = conn.prepareStatement(query);      
				    stmt.executeUpdate(); 
				    stmt.close();
				    returnValue= true;
				} catch (SQLException exc) {
					String errorMsg = _class + _method + _dbconnId + ": SQLException occurred remove proc from ATS." + " SQL text: " + query;
		            _log.logError( errorMsg, exc );
		            return returnValue;
		       }
			}
		return returnValue;
	}

	public boolean dropEvmon(Connection conn){
		final String _method = "dropEvmon:: ";
		boolean returnValue=false;
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		    // No monitor to drop counts as success.
		    if (!evmonExist(conn))
		    	returnValue= true;
		    else{
		    	// Setting state 0 deactivates the monitor before dropping it. A failure here is
		    	// only logged, and the drop is still attempted.
		    	String querySet = "set event monitor emonTempForCheck state 0";
			    try{	
				    stmt = conn.prepareStatement(querySet);      
				    stmt.executeUpdate(); 
				    stmt.close();			    	
			    } catch (SQLException exc) {
                    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred dropping event monitor." + " SQL text: " + querySet;
                    _log.logError( errorMsg, exc );
  		    }
			     
			    String queryDrop = "drop event monitor emonTempForCheck";
			     try{	
			    	    stmt = conn.prepareStatement(queryDrop);      
					     stmt.executeUpdate(); 
					     stmt.close();
					     returnValue= true;
				    	
			    } catch (SQLException exc) {
                    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred dropping event monitor." + " SQL text: " + queryDrop;
                    _log.logError( errorMsg, exc );
                    return returnValue;
  		    }
		    }
		    
			return returnValue;
		    	
	}
	
	public boolean evmonExist(Connection conn){
		final String _method = "evmonExist:: ";
		boolean returnValue=false;
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		// The unquoted name in the create statement is folded to upper case, so the lookup uses
		// EMONTEMPFORCHECK. On error, false is returned, which leads createEvmon to try creating
		// the monitor.
		String query= "select count(name) from SYSIBM.SYSEVENTMONITORS where name = 'EMONTEMPFORCHECK'";
		try{
			  stmt = conn.prepareStatement(query);      
			  rs = stmt.executeQuery();
			  int rsCount = 0;
			  if (rs.next()) {
			    	rsCount =rs.getInt(1);
		     }
			  stmt.close();
			  rs.close();
			  if (rsCount > 0)
				  returnValue= true;
			  else
				 returnValue=false;
					
				
			    	
				
	    } catch (SQLException exc) {
            String errorMsg = _class + _method + _dbconnId + ": SQLException occurred checking event monitor exist." + " SQL text: " + query;
            _log.logError( errorMsg, exc );
            return returnValue;
	    }
			return returnValue;
	}
	
	public boolean createEvmon(Connection conn){
		final String _method = "createEvmon:: ";
		boolean returnValue= false;
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
			// An existing monitor is taken as success without checking the privilege to create
			// one.
			if(evmonExist(conn))
				returnValue= true;
			else{					
					StringBuilder queryStrBuilder = new StringBuilder();
					// The monitor writes activity records to ibm_rtmon.evemonTempTableForCheck,
					// created in the configured tablespace.
					queryStrBuilder.append("create event monitor emonTempForCheck for Activities write to table activity (table ibm_rtmon.evemonTempTableForCheck, in ");
					queryStrBuilder.append(_evemonTablespace);
					queryStrBuilder.append(")");
					String query = queryStrBuilder.toString();
					try{
						  stmt = conn.prepareStatement(query);      
						  stmt.executeUpdate(); 
						  stmt.close();
						  returnValue= true;
				    } catch (SQLException exc) {
			            String errorMsg = _class + _method + _dbconnId + ": SQLException occurred creating event monitor." + " SQL text: " + query;
			            _log.logError( errorMsg, exc );
			            return returnValue;
				    }
			}
			
			return returnValue;
	}
	
	public boolean deleteData(Connection conn){
		final String _method = "deleteData:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
			String querySel = "select count(1) from ibm_rtmon.evemonTempTableForCheck"; 
			int rsCount=0;
			try{			
			    stmt = conn.prepareStatement(querySel);      
			    rs = stmt.executeQuery();
			    if(rs.next()){
			        	rsCount=rs.getInt(1);
			     }
			    stmt.close();
			    rs.close();
			    // An empty table returns false, so within checkPrivilegesForTable this relies on
			    // insertData having added a row first.
			    if (rsCount > 0){
		    	    
			    	    String query = "delete from ibm_rtmon.evemonTempTableForCheck";
					    try{
					    	    stmt = conn.prepareStatement(query);      
						    stmt.executeUpdate(); 
						    stmt.close();
						    returnValue=true;
					    	
					    	
					    } catch (SQLException exc) {
                            String errorMsg = _class + _method + _dbconnId + ": SQLException occurred deleting data from table." + " SQL text: " + query;
                            _log.logError( errorMsg, exc );
                            return returnValue;
					    }
					    
			    }
			    
			} catch (SQLException exc) {
                String errorMsg = _class + _method + _dbconnId + ": SQLException occurred selecting data from table." + " SQL text: " + querySel;
                _log.logError( errorMsg, exc );
                return returnValue;
            }
			   
				
			return returnValue;
		
	}
	public boolean insertData(Connection conn){
		final String _method = "insertData:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
				
	    // The single int column matches the table that createTable defines.
	    String query= "insert into ibm_rtmon.evemonTempTableForCheck values(1)";
	    try{
	    	    stmt = conn.prepareStatement(query);      
		    stmt.executeUpdate(); 
		    stmt.close();
		    return true;
	    } catch (SQLException exc) {
            String errorMsg = _class + _method + _dbconnId + ": SQLException occurred inserting data into table." + " SQL text: " + query;
            _log.logError(errorMsg,exc);
            return false;
	    }
			
	}
	public boolean tableExist(Connection conn){
		final String _method = "tableExist:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
		// Catalog names are stored in upper case, matching the unquoted names used in the create
		// and drop statements.
		String query="select count(1)  from SYSCAT.TABLES where tabname='EVEMONTEMPTABLEFORCHECK' and tabschema='IBM_RTMON'";
		int rsCount=0;
		try{
			stmt = conn.prepareStatement(query);      
		    rs = stmt.executeQuery();
		    if(rs.next()){
		        	rsCount=rs.getInt(1);
		     }
		     stmt.close();
		     rs.close();
		     // Any count above zero means the table exists; an error is reported as not existing.
		     if ( rsCount > 0)
		       returnValue=true;
		     
		     return returnValue;
			
		} catch (SQLException exc) {
                String errorMsg = _class + _method + _dbconnId + ": SQLException occurred checking table exist." + " SQL text: " + query;
                _log.logError( errorMsg, exc );
  	            return returnValue;
		}
		
	}
	
	public boolean dropTable(Connection conn){
		final String _method = "dropTable:: ";
		boolean returnValue=false;
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
			// A missing table counts as success, so the call is safe to repeat.
			if (!tableExist(conn))
				returnValue= true;
			else{
					String query = "drop table ibm_rtmon.evemonTempTableForCheck";
					try{
							stmt = conn.prepareStatement(query);      
							stmt.executeUpdate(); 
							stmt.close();
							returnValue= true;
					} catch (SQLException exc) {
                            String errorMsg = _class + _method + _dbconnId + ": SQLException occurred droping table." + " SQL text: " + query;
                            _log.logError( errorMsg, exc );
            	            return returnValue;
				    }
			}
				
			return returnValue;
	}
	
	public boolean createTable(Connection conn){
		final String _method = "createTable:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue=false;
			// An existing table counts as success without testing the create privilege.
			if (tableExist(conn))
				returnValue= true;
			else {
					// The table goes into the configured tablespace, so this also checks that the
					// tablespace accepts new tables.
					String query = "create table ibm_rtmon.evemonTempTableForCheck(id int) in " + _evemonTablespace;
					try{
							stmt = conn.prepareStatement(query);      
							stmt.executeUpdate(); 
							stmt.close();
							returnValue= true;
				    	
					} catch (SQLException exc) {
		                    String errorMsg = _class + _method + _dbconnId + ": SQLException occurred creating table." + " SQL text: " + query;
		                    _log.logError( errorMsg, exc );
		                    return returnValue;
					}
					
			}
		
		return returnValue;
			
	}
	
	public boolean procExist(Connection conn){
		final String _method = "procExist:: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + _dbconnId);
		boolean returnValue= false;
		// Scheduled tasks are listed in systools.admin_task_list, which lives in SYSTOOLSPACE.
		String query = "select count(1) from systools.admin_task_list where name = 'test_ats_priviliges'";
		
		
		try{
				stmt = conn.prepareStatement(query);      
			    rs = stmt.executeQuery();
			    // Short-circuiting skips getInt when there is no row; a count of one or more means
			    // the task is registered.
			    if(rs.next() && (rs.getInt(1) >= 1)){
			    	returnValue=true;
			    }
			    stmt.close();
			    rs.close();
			    return returnValue;
			
		     } catch (SQLException exc) {
                 String errorMsg = _class + _method + _dbconnId + ": SQLException occurred check proc exist." + " SQL text: " + query;
                 _log.logError(errorMsg, exc);
                 return returnValue;
		     }
	}
	
	

}
