/*
 * Keeps a database-side safety net for one event monitor. sicWatchdog creates an SQL procedure in
 * schema ibm_rtmon that runs the caller's evmonDisableSql, then adds or reschedules a Db2
 * administrative task that calls it once, starting some time after the database's current
 * timestamp. heelWatchdog drops the procedure and removes the task. Callers pass two one-element
 * boolean arrays, watchdogProcCreated and watchdogTaskCreated, as in-out flags shared across
 * calls, and these flags decide between create and update on the next sicWatchdog call. Task steps
 * run only when the catalog lists the SYSTOOLSPACE table space; otherwise the task flag is reset
 * to false.
 */
package com.ibm.datatools.rtmon.engine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Creates, schedules and removes the watchdog stored procedure and ATS task for an event monitor in the monitored database.
 * 
 */
// ********************************************************************************************************************************************************
public class EvmonWatchdog
// ********************************************************************************************************************************************************
{
// ********************************************************************************************************************************************************
// Class-wide variables
// ********************************************************************************************************************************************************

	private static final String _class = "EvmonWatchdog::";

	// delay (in minutes) added to the monitor cycle time when (re-)scheduling the Watchdog ATS task
	private static final long WATCHDOG_DELAY_MINUTES = 15;

	// ********************************************************************************************************************************************************
	// Get the current timestamp of the monitored database
	// ********************************************************************************************************************************************************

	static Timestamp getDb2CurrentTimestamp(Connection connMon,String dbconnId,IRtmonLog log) throws SQLException
	{
		String _method = "getDb2CurrentTimestamp: ";
		if (log.logTraceIsActive()) log.logTrace(_class+_method+dbconnId);
		
		// Reads the clock of the monitored database rather than the JVM, so begin times computed
		// from it line up with the database clock that runs the task.
		Statement stmt = connMon.createStatement();
		ResultSet rs = stmt.executeQuery("select current timestamp from sysibm.sysdummy1");
		// sysibm.sysdummy1 holds one row, so a single next() positions on the only result.
		rs.next();
		Timestamp currentTs = rs.getTimestamp(1);
		rs.close();
		stmt.close();
		return currentTs;
	}
	
	// ********************************************************************************************************************************************************
	// Watchdog SP and ATS task heel 
	// ********************************************************************************************************************************************************

	static void heelWatchdog(Connection connMon,String watchdogProc,String watchdogTask,String dbconnId,IRtmonLog log,boolean[] watchdogProcCreated,boolean[] watchdogTaskCreated)
		throws SQLException
	{
		String _method = "heelWatchdog: ";
		if (log.logTraceIsActive()) log.logTrace(_class+_method+dbconnId);

		// Drop the Watchdog SP -- always an attempt
		Statement stmt = connMon.createStatement();
		// The drop is attempted even when watchdogProcCreated is already false; a failure, such as
		// a procedure that does not exist, is ignored and leaves the flag as it was.
		try
		{
			stmt.executeUpdate("drop procedure ibm_rtmon."+watchdogProc);
			// Cleared only on a successful drop, so the next sicWatchdog call creates the
			// procedure again.
			watchdogProcCreated[0] = false;
		}
		catch (SQLException exc)
		{
			// swallow
		}
		stmt.close();
		
		// Drop the Watchdog ATS task (if SYSTOOLSPACE is defined)
		if (systoolspaceExists(connMon,dbconnId,log))
		{
			// The task name is concatenated into the call text, so it must not contain a single
			// quote.
			CallableStatement callStmt = connMon.prepareCall("{call sysproc.admin_task_remove('"+watchdogTask+"',null)}");
			try
			{
				callStmt.executeUpdate();
				// As with the procedure, the flag clears only when removal succeeds; after a
				// failed removal the task still counts as present, so sicWatchdog will try an
				// update instead of an add.
				watchdogTaskCreated[0] = false;
			}
			catch (SQLException exc)
			{
				// swallow
			}
			// Without SYSTOOLSPACE no admin task can exist, so the else branch below marks it
			// absent without calling the database.
			callStmt.close();		
		}
		else watchdogTaskCreated[0] = false;
	}
	
	// ********************************************************************************************************************************************************
	// Watchdog SP and ATS task SIC
	// ********************************************************************************************************************************************************

	static void sicWatchdog(Connection connMon,long monCycleTimeMs,String watchdogProc,String watchdogTask,String evmonDisableSql,String evmonName,String dbconnId,IRtmonLog log,boolean[] watchdogProcCreated,boolean[] watchdogTaskCreated)
		throws InterruptedException, RtmonException, SQLException
	{
		String _method = "sicWatchdog: ";
		if (log.logTraceIsActive()) log.logTrace(_class+_method+dbconnId);

		// ADMIN_TASK_ADD arguments in order: task name, begin timestamp, end timestamp (none),
		// maximum invocations (1), cron schedule, procedure schema and name, then no procedure
		// input, options or remarks.
		String addWatchdogSql = 
				"{call sysproc.admin_task_add('"+watchdogTask+"'"
			+		  ",?"								// Begin timestamp
			+		  ",null"
			+		  ",1"
			+		  ",?"								// Cron string
			+		  ",'IBM_RTMON'"
			+		  ",'"+watchdogProc+"'"
			+		  ",null"
			+		  ",null"
			+		  ",null"
			+		  ")}";
		
		// ADMIN_TASK_UPDATE takes the task name, begin, end, maximum invocations and schedule,
		// then options and remarks; it gets the same begin and schedule as the add, so both paths
		// leave the task with one run on the same schedule.
		String updateWatchdogSql = 
				"{call sysproc.admin_task_update('"+watchdogTask+"'"
			+		  ",?"								// Begin timestamp
			+		  ",null"
			+		  ",1"
			+		  ",?"								// Cron string
			+		  ",null"
			+		  ",null"
			+		  ")}";
		
		// Cron fields are minute, hour, day, month and weekday, so this fires every minute; with a
		// maximum of one invocation, the procedure runs once, at the first scheduled minute from
		// the begin timestamp on.
		String cronString = "0-59 * * * *";
		
		// Create the Watchdog SP, if not already created
		PreparedStatement prepStmt = null;
		Statement stmt = connMon.createStatement();
		// create or replace would also succeed over an existing procedure; the flag only saves
		// repeating the DDL on every call.
		if (!watchdogProcCreated[0])
		{
			try
			{
				// evmonDisableSql is pasted between single quotes as the value of a varchar(100)
				// variable, so it must fit in 100 characters and contain no single quote; the
				// procedure runs it with execute immediate.
				stmt.executeUpdate("create or replace procedure ibm_rtmon."+watchdogProc+"()"
						+" specific ibm_rtmon."+watchdogProc
						+" language sql"
						+" begin"
						+" declare stmt varchar(100);"
					    +" set stmt = '"+evmonDisableSql+"';"
					    +" execute immediate stmt;"
					    +" end"
				);
				
				watchdogProcCreated[0] = true;
			}
			catch (SQLException exc)
			{
				// A creation failure is logged, not thrown, and the flag stays false, so the next
				// call tries again.
				log.logError(_class+_method+dbconnId+" watchdog SP for '"+evmonName+"' not created due to exception:",exc);
			}
		}
		stmt.close();

		// (Re)-Schedule the Watchdog ATS task (if SYSTOOLSPACE is defined;  create the task if needed, else (re-)schedule it)
		if (systoolspaceExists(connMon,dbconnId,log))
		{
			Timestamp currentTs = getDb2CurrentTimestamp(connMon,dbconnId,log);
			// Example: database time 12:00:00 and monCycleTimeMs 60000 give 12:00:00 + 60 s + 15
			// min = 12:16:00 as the begin timestamp; each successful call pushes this forward
			// again.
			Timestamp beginTs  = new Timestamp(currentTs.getTime()+monCycleTimeMs+WATCHDOG_DELAY_MINUTES*60*1000);
			
			if (!watchdogTaskCreated[0])
			{
				try
				{
					prepStmt = connMon.prepareStatement(addWatchdogSql);
					prepStmt.setTimestamp(1,beginTs);
					prepStmt.setString(2,cronString);
					prepStmt.executeUpdate();
					// Set only after the add succeeds; a failed add is logged and retried as an
					// add on the next call.
					watchdogTaskCreated[0] = true;
				}
				catch (SQLException exc)
				{
					log.logError(_class+_method+dbconnId+" watchdog ATS task for '"+evmonName+"' not created due to exception:",exc);
				}
			}
			else
			{
				try
				{
					prepStmt = connMon.prepareStatement(updateWatchdogSql);
					prepStmt.setTimestamp(1,beginTs);
					prepStmt.setString(2,cronString);
					prepStmt.executeUpdate();
				}
				catch (SQLException exc)
				{
					// A failed reschedule is only logged; the flag stays true and the task keeps
					// its earlier begin time.
					log.logError(_class+_method+dbconnId+" watchdog ATS task for '"+evmonName+"' not rescheduled due to exception:",exc);
				}
			}
			// prepStmt is still null only if prepareStatement itself threw, so the statement is
			// closed whenever one was created.
			if (prepStmt != null) prepStmt.close();
		}
		else watchdogTaskCreated[0] = false;		
	}
	
	// ********************************************************************************************************************************************************
	// Check to see if the table space SYSTOOLSPACE is defined
	// ********************************************************************************************************************************************************

	private static boolean systoolspaceExists(Connection connMon,String dbconnId,IRtmonLog log)
		throws SQLException
	{
		String _method = "systoolspaceExists: ";
		if (log.logTraceIsActive()) log.logTrace(_class+_method+dbconnId);

		boolean exists = false;
		Statement stmt = connMon.createStatement();
		// count(1) always yields exactly one row, so next() needs no check; any count of one or
		// more means the table space exists.
		ResultSet rs = stmt.executeQuery("select count(1) from syscat.tablespaces where tbspace='SYSTOOLSPACE'");
		rs.next();
		if (rs.getInt(1) >= 1) exists = true;
		rs.close();
		stmt.close();
		
		return exists;
	}

// ********************************************************************************************************************************************************
}
// ********************************************************************************************************************************************************
