/*
 * Holds the monitor's tunable settings in fields: switches and limits for locking, threshold and
 * activities event capture, the monitoring cycle and cache window, repository persistence and
 * retention, and a set of group ids. Durations are built from the millisecond constants declared
 * first. copyShared overwrites this object's settings with another's, one field at a time. It
 * leaves _rtmonAutoBaselineTest, _blackout and _groupIds untouched, so those stay specific to each
 * instance.
 */
package com.ibm.datatools.rtmon.engine;

import java.util.HashSet;

/**
 * A helper class that encapsulates the configuration information
 * for Rtmon
 */
public class RtmonConfig {
	
	public static final long ONE_SECOND_MS  =      1000L;
	public static final long ONE_MINUTE_MS  =      ONE_SECOND_MS*60L;
	public static final long ONE_HOUR_MS    =      ONE_MINUTE_MS*60L;
	public static final long ONE_DAY_MS     =      ONE_HOUR_MS*24L;
	/**
	 * Built by chained multiplication: 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which is the
	 * default retention for each event monitor below.
	 */
	public static final long ONE_WEEK_MS    =      ONE_DAY_MS*7L;
		
	boolean _evmonLockingEnabled = false;
	volatile long 	_evmonLockingMaxEvents = 100L;
	/**  
	 * Expressed in microseconds (µS)
	 */
	volatile long 	_evmonLockingMonLwThresh = 30000000L;
	/** 
	 * Expressed in MILLISECONDS
	 */
	volatile long 	_evmonLockingRetentionMs = ONE_WEEK_MS;
	boolean _evmonLockingUseWatchdog = true;
	String 	_evmonTableSpaceName = null;
	
	boolean _evmonThreshEnabled = false;
	volatile long 	_evmonThreshMaxEvents = 100L;
	/** 
	 * Expressed in MILLISECONDS
	 */
	volatile long	_evmonThreshRetentionMs = ONE_WEEK_MS;
	boolean	_evmonThreshUseWatchdog = true;
	
	boolean _evmonActivitiesEnabled = false;
	public long getEvmonActivitiesMaxEvents() {
		return _evmonActivitiesMaxEvents;
	}

	volatile long 	_evmonActivitiesMaxEvents = 1000L;
	
	volatile long 	_evmonActivitiesRetentionMs = ONE_WEEK_MS;
	boolean 		_evmonActivitiesUseWatchdog = true;
	volatile long	_evmonActivitiesMaxReads = 100L;
	boolean			_evmonActivitiesCaptureInProgress = false;
	
	/**
	 * With the defaults, the cache width of 3,600,000 ms is twelve times the 300,000 ms cycle time
	 * on the next line.
	 */
	public volatile long _monCacheWidthMs = 1 * ONE_HOUR_MS;
	public volatile long _monCycleTimeMs = 5 * ONE_MINUTE_MS;
    
    boolean 		_normalizeSql = true;
	
	/*---METRICS RETENTION PERSISTENCE------*/
	public volatile long _repoPersistCycleTimeMs = ONE_HOUR_MS;
	public boolean _repoPersistEnabled = true;
	public volatile long _repoPruningBlackoutMs = ONE_WEEK_MS;
	/**
	 * 217 × 86,400,000 = 18,748,800,000 ms, which is beyond the int range, so the product must
	 * stay long; ONE_DAY_MS being long makes the multiplication long.
	 */
	volatile long 	_repoRetentionMs = 217 * ONE_DAY_MS;
	
	boolean			_aixSshUsage = false;
	boolean 		_rtmonAutoBaselineTest = false;
	
	boolean         _blackout = false;
	
	/**
	 * An initial capacity of 4 with a load factor of 2.0 lets the backing table hold 8 ids before
	 * it grows.
	 */
	final HashSet<String>	_groupIds = new HashSet<String>(4, 2.0F);
	
	/**
	 * The assignments are plain and take no lock, so a thread reading during the copy can see some
	 * fields already taken from the source and others not yet replaced. The table-space name
	 * String is shared by reference.
	 */
	void copyShared(RtmonConfig rtmonConfig) {
    	_monCacheWidthMs = rtmonConfig._monCacheWidthMs;
    	_monCycleTimeMs = rtmonConfig._monCycleTimeMs;
    	
    	_repoPersistEnabled = rtmonConfig._repoPersistEnabled;
    	_repoPruningBlackoutMs = rtmonConfig._repoPruningBlackoutMs;
    	_repoRetentionMs = rtmonConfig._repoRetentionMs;
    	_repoPersistCycleTimeMs = rtmonConfig._repoPersistCycleTimeMs;
    	
    	_normalizeSql = rtmonConfig._normalizeSql;
    	
    	_evmonLockingEnabled = rtmonConfig._evmonLockingEnabled;
    	_evmonLockingMaxEvents = rtmonConfig._evmonLockingMaxEvents;
    	_evmonLockingMonLwThresh = rtmonConfig._evmonLockingMonLwThresh;
    	_evmonLockingRetentionMs = rtmonConfig._evmonLockingRetentionMs;
    	_evmonLockingUseWatchdog = rtmonConfig._evmonLockingUseWatchdog;
    	_evmonTableSpaceName = rtmonConfig._evmonTableSpaceName;
    	
    	_evmonThreshEnabled = rtmonConfig._evmonThreshEnabled;
		_evmonThreshMaxEvents = rtmonConfig._evmonThreshMaxEvents;
		_evmonThreshRetentionMs = rtmonConfig._evmonThreshRetentionMs;
		_evmonThreshUseWatchdog = rtmonConfig._evmonThreshUseWatchdog;
		
		_evmonActivitiesEnabled = rtmonConfig._evmonActivitiesEnabled;
		_evmonActivitiesMaxEvents = rtmonConfig._evmonActivitiesMaxEvents;
		_evmonActivitiesRetentionMs = rtmonConfig._evmonActivitiesRetentionMs;
		_evmonActivitiesUseWatchdog = rtmonConfig._evmonActivitiesUseWatchdog;
		_evmonActivitiesMaxReads = rtmonConfig._evmonActivitiesMaxReads;
		_evmonActivitiesCaptureInProgress = rtmonConfig._evmonActivitiesCaptureInProgress;
    	
		_aixSshUsage = rtmonConfig._aixSshUsage;
    }
}
