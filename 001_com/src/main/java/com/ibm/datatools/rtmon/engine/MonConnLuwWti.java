/*
 * Gets monitoring connections from a repository manager's connection manager, keyed by connection
 * id and tagged with a client program name. It reads the database name from that connection's
 * profile properties. Connection manager failures become RtmonException, and a blackout error code
 * gets its own message. The class also keeps running totals of AIX CPU values and an SSH profile
 * that can be set only once.
 */
package com.ibm.datatools.rtmon.engine;

import com.ibm.datatools.common.repository.mgr.IRepositoryMgrService;
import com.ibm.datatools.common.services.util.BaseException;
import com.ibm.datatools.rtmon.ssh.SSHIPProfile;

import java.sql.Connection;
import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;

public class MonConnLuwWti extends MonConnLuwAbstract {

	private final static String _class = "MonConnLuwWti::";
	private final static String ERR_STR_BLACKOUT =  "3500" ;

	/**
	 * Six running totals, changed only inside updateAIXCPUCumulativeValues while holding this
	 * array's lock.
	 */
	private double[] _aixCPUCumulativeValues =  new double[6];

	private SSHIPProfile _sshIPProfile;

	public double[] updateAIXCPUCumulativeValues(double[] newCPUs){
		synchronized (_aixCPUCumulativeValues) {
			if(newCPUs != null){
				// Adds slot by slot, so a shorter input changes only the leading slots. For
				// example, {1.5, 2} raises only slots 0 and 1. Callers must pass at most six
				// values.
				for(int j=0; j < newCPUs.length; j++){
					_aixCPUCumulativeValues[j] += newCPUs[j];
				}
			}

			// Returns a copy taken under the lock, so callers get a consistent snapshot and cannot
			// change the totals.
			return _aixCPUCumulativeValues.clone();
		}
	}



	public synchronized SSHIPProfile getSshIPProfile() {
		if(_sshIPProfile != null){
			return _sshIPProfile.clone();
		}
		return null;
	}

	public synchronized void setSshIPProfile(SSHIPProfile sshIPProfile) {
		// Only the first non-null profile is kept, and later calls are ignored. Passing null
		// leaves the profile unset.
		if(this._sshIPProfile == null ){
			this._sshIPProfile = sshIPProfile;
		}
	}


	private final IRepositoryMgrService _repoMgr;


	MonConnLuwWti(RtmonEngine rtmonEngine, String dbconnId, RtmonConfig rtmonConfig, Object repoMgr ) {

		_rtmonEngine = rtmonEngine;
		_log = _rtmonEngine.getLogger();
		_connId = dbconnId;
		// An object that is not an IRepositoryMgrService fails here with ClassCastException.
		_repoMgr = (IRepositoryMgrService) repoMgr;
		_metadata = new MonConnMetadata(this);

		_rtmonConfig.copyShared(rtmonConfig);

		_rtmonConfig._groupIds.add("rtmonMon");
		_rtmonConfig._groupIds.add("rtmonPersistOnly");
		_rtmonConfig._groupIds.add("rtmonDpfPersistOnly");

	}

	@Override
	Connection getConnMonInternal(String appName) throws RtmonException {

		String _method = "getConnMonInternal: ";

		if ( _log.logTraceIsActive() ) {
			_log.logTrace(_class + _method + _connId);
		}

		Properties connProps = new Properties();
		String errorMsg;
		Connection connMon;
		try {
			// For example, a 15-character name is rejected before any connection is tried.
			if (appName == null || "".equals(appName) || appName.length() > 14 ) {
				// the client program name must be non-empty and at most 14 characters
				throw new RtmonException(_class + _method + _connId + " appName '" + appName + "' must be non-empty and <= 14 chars");
			}
			
			connProps.put("clientProgramName", appName);

			connMon = _repoMgr.getConnectionManager().getConnection(_connId, connProps);
			// The reset runs only when getConnection returned without throwing.
			_metadata.reset();
			
			return connMon;
		}
		catch (BaseException exc) {
			// Only the blackout error code gets the "DB BLACKOUT" prefix. Every other code reports
			// the WTI message.
			if ( ERR_STR_BLACKOUT.equals(exc.getErrCode()) ) {
				errorMsg = "DB BLACKOUT: " + _class + _method + _connId +
				" scheduled DB blackout prevented connection to monitored DB";
			}
			else {
				errorMsg = _class + _method + _connId +
				" failed to connect to monitored DB (failure in WTI). WTI error: " + exc.getMessage();
			}
			// The original BaseException is kept as the cause.
			throw new RtmonException(errorMsg, exc);
		}
	}

	@Override
	String getDbName() {
		String _method = "getDbName: ";
		Properties props;
		String dbName = null;

		if ( _log.logTraceIsActive() ) {
			_log.logTrace(_class + _method + _connId);
		}

		IConnectionProfile profile =
			_repoMgr.getConnectionManager().getConnectionProfile(_connId);

		// Returns null when there is no profile, no base properties or no databaseName key.
		if ( profile != null ) {
			props = profile.getBaseProperties();
			if ( props != null ) {
				dbName = props.getProperty("databaseName");
			}
		}

		return dbName;
	}


}
