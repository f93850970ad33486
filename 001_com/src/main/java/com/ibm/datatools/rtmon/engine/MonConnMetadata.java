package com.ibm.datatools.rtmon.engine;

import java.sql.SQLException;

/**
 * Status of one monitoring connection. reset() runs on every new connection and sets the
 * connection time. Between resets only the first exception is recorded.
 */
public class MonConnMetadata  {
	private final MonConnAbstract _monConn;

	private long _connTimestampMs;

	private boolean _dbBlackout;

	private MonConnErrorType _errorType = MonConnErrorType.ERR_NONE;

	// info about the first exception caught since the last reset
	private boolean _exceptionCaught;
	private String _exceptionMsg;


	private boolean _sqlException;
	private int _sqlErrorCode;
	private String _sqlState;

	MonConnMetadata(MonConnAbstract monConn) {
		_monConn = monConn;
	}

	long getConnTimestamp() {
		return _connTimestampMs;
	}

	boolean getDbBlackout() {
		return _dbBlackout;
	}

	String getDbconnId() {
		return _monConn.getConnId();
	}

	public MonConnErrorType getErrorType() {
		return _errorType;
	}

	public boolean getExceptionCaught() {
		return _exceptionCaught;
	}

	public String getExceptionMsg() {
		return _exceptionMsg;
	}

	boolean getMonitoringOn() {
		return _monConn.getMonitoringOn();
	}
	
	public boolean getSqlException() {
		return _sqlException;
	}
	
	/**
	 * @return int value of sqlCode, or 0 if none or no SQLException
	 */
	public int getSqlErrorCode() {
		return _sqlErrorCode;
	}
	
	public String getSqlState() {
		return _sqlState;
	}

	synchronized void reset() {
		_connTimestampMs = System.currentTimeMillis();
		_dbBlackout = false;
		_errorType = MonConnErrorType.ERR_NONE;
		_exceptionCaught = false;
		_exceptionMsg = null;
		_sqlException = false;
		_sqlErrorCode = 0;
		_sqlState = null;
	}

	/**
	 * set DbBlackout to indicate that monitoring of this connection
	 * was prevented due to a scheduled maintenance window is in effect
	 * for the monitored database server
	 */
	void setDbBlackout() {
		_dbBlackout = true;
	}

	/**
	 * This method is synchronized so that exceptions coming from various threads simultaneously
	 * don't cause unexpected values
	 *
	 * Only saves info from 1st exc to occur for this dbconn
	 *
	 * @param exc
	 * @param errorType
	 */
	synchronized void setExceptionInfo(Exception exc, MonConnErrorType errorType) {

		Integer errorCode = 0;
		boolean errorCodeFound = false;
		String errorCodeStr = null;
		
		boolean sqlStateFound = false;
		String sqlStateStr = null;
		
		// Later exceptions are ignored until reset(), so the first failure's details survive.
		if ( ! _exceptionCaught ) {
			_exceptionCaught = true;
			_errorType = errorType;
			_exceptionMsg = exc.getMessage();
			
			_sqlException = false;
			_sqlErrorCode = 0;
			_sqlState = null;
			
			if ( exc instanceof SQLException ) {
				_sqlException = true;
				_sqlErrorCode = ((SQLException)exc).getErrorCode();
				_sqlState = ((SQLException)exc).getSQLState();
			}
			else {
				if ( _exceptionMsg != null ) {
					// not a SQLException, but the message may still carry
					// "ERRORCODE=<code>," and "SQLSTATE=<state>" as in:
					// ... ERRORCODE=-4499, SQLSTATE=null
					int idx = _exceptionMsg.indexOf("ERRORCODE=");
					// A marker at position 0 is not matched. For "... ERRORCODE=-4499,
					// SQLSTATE=08001" the code is -4499, the text between the 10-character marker
					// and the next comma.
					if ( idx > 0 ) {
						errorCodeStr = _exceptionMsg.substring(idx+10);
						idx = errorCodeStr.indexOf(",");
						// Without a comma after the code, no error code is taken.
						if ( idx > 0 ) {
							errorCodeStr = errorCodeStr.substring(0, idx);
							try {
								errorCode = Integer.parseInt(errorCodeStr);
								errorCodeFound =  true;
							} catch (NumberFormatException e) {
								// leave errorCode = 0, errorCodeFound = false
							}
						}
					}
		
					// SQLSTATE value is taken as the 5 characters following "SQLSTATE="
					idx = _exceptionMsg.indexOf("SQLSTATE=");
					if ( idx > 0 ) {
						try {
							// The 5 characters after the 9-character "SQLSTATE=" marker, for
							// example "08001". With fewer than 5 characters left, no state is
							// taken.
							sqlStateStr = _exceptionMsg.substring(idx+9, idx+9+5);
							sqlStateFound = true;
						} catch (IndexOutOfBoundsException e) {
						}
						
					}
					
					// Parsed values mark the exception as SQL even though exc is not an
					// SQLException. If only the state is found, the error code stays 0.
					if ( errorCodeFound || sqlStateFound ) {
						_sqlException = true;
						if ( errorCodeFound ) {
							_sqlErrorCode = errorCode;
						}
						if ( sqlStateFound ) {
							_sqlState = sqlStateStr;
						}
					}
				}
			}
		}
	}
}
