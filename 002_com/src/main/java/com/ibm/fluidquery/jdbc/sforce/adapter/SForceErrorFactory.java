/*
 * Converts Salesforce failures into driver exceptions. SOAP faults, web service and I/O errors,
 * HTTP status codes, and bulk, report-list, metadata and configuration problems each become a
 * ConversionException, built by the inherited createException with a message, a SQL state and an
 * error code. Each method picks the SQL state from the exception type, a message prefix, a flag or
 * one of the static lookup tables. It logs at CONFIG level when that level is enabled, then
 * delegates. Per-row errors are returned as RowResult values instead of being thrown. The lookup
 * tables are filled by static initializers when the class loads and are only read afterwards.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import javax.xml.ws.WebServiceException;
import org.apache.http.conn.ConnectTimeoutException;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.DriverLogger;
import com.ibm.fluidquery.sforcephoenix.api.io.RowResult;
import com.sforce.soap.partner.StatusCode;
import com.sforce.soap.partner.UnexpectedErrorFault;
import com.sforce.soap.partner.fault.ExceptionCode;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * SForce errors
 */
public class SForceErrorFactory extends ErrorFactory
{
	static String footprint = "$Revision$";

    /** SQLState invalid session */
    static final String SQL_STATE_INVALID_SESSION = "08S01";
    /** SQLState general error */
    static final String SQL_STATE_GENERAL_ERROR = "HY000";
    /** SQLState query timeout */
    static final String SQL_STATE_TIMEOUT = "HYT00";
    /** SQLState connection timeout */
    static final String SQL_STATE_CONNECTION_TIMEOUT = "HYT01";
    /** SQLState invalid authorisation */
    static final String SQL_STATE_INVALID_AUTHORIZATION = "28000";
    /** SQLState integrity violation */
    static final String SQL_STATE_INTEGRITY_VIOLATION = "23000";
    /** SQLState server rejected the established connection */
    static final String SQL_STATE_SERVER_REJECTED = "08004";
    /** SQLState numeric value out of range */
    static final String SQL_STATE_NUMERIC_OUT_OF_RANGE = "22003";
    /** SQLState string data right truncation */
    static final String SQL_STATE_STRING_TOO_LONG = "22001";

    /** Malformed URL */
    static final int ERR_MALFORMED_URL = 10004;
    /** Row error */
    static final int ERR_ROW_ERROR = 10005;
    /** HTTP request error */
    static final int ERR_HTTP_REQUEST = 10006;
    /** HTTP error */
    static final int ERR_HTTP = 10007;
    /** Bulk error */
    static final int ERR_BULK = 10008;
    /** SAX Exception */
    static final int ERR_SAX = 10009;
    /** Parser configuration error */
    static final int ERR_PARSER_CONFIG = 10010;
    /** Bulk request error */
    static final int ERR_BULK_REQUEST = 10011;
    /** Report list error */
    static final int ERR_REPORT_LIST = 10012;
	/** Meta data error */
	static final int ERR_METADATA = 10013;
    /** General unexpected error */
    static final int ERR_UNEXPECTED = 10014;
    /** Login error */
    static final int ERR_LOGIN = 10015;
    /** Invalid Id */
    static final int ERR_INVALID_ID = 10016;
    /** Invalid field */
    static final int ERR_INVALID_FIELD = 10017;
    /** Malformed query */
    public static final int ERR_MALFORMED_QUERY = 10018;
    /** Invalid Soap object */
    static final int ERR_INVALID_SOAP_OBJECT = 10019;
    /** Privileged action error */
    static final int ERR_PRIVILEGED_ACTION = 10020;
    /** Invalid Query Locator */
    static final int ERR_INVALID_QUERY_LOCATOR = 10021;
    /** General Error */
    static final int ERR_GENERAL = 10022;
    /** Web Service Error */
    static final int ERR_WEB_SERVICE = 10023;
    /** incompatable config values */
  	static final int ERR_INCOMPATIBLE_CONFIG = 10024;
	
	/**
	 * Package-private. Names the error source "SForce" for ErrorFactory and passes in the logger
	 * that the methods below use through the inherited logger field.
	 */
	SForceErrorFactory(DriverLogger logger)
	{
		super("SForce", logger);
	}

    /**
     * Maps SOAP fault exception codes to SQL states. Only three codes are mapped: invalid login,
     * invalid session and query timeout.
     */
    private static HashMap<ExceptionCode, String> FAULT_SQL_STATES = new HashMap<>();
    static 
    {     	
        FAULT_SQL_STATES.put(ExceptionCode.INVALID_LOGIN, SQL_STATE_INVALID_AUTHORIZATION);
        FAULT_SQL_STATES.put(ExceptionCode.INVALID_SESSION_ID, SQL_STATE_INVALID_SESSION);
        FAULT_SQL_STATES.put(ExceptionCode.QUERY_TIMEOUT, SQL_STATE_TIMEOUT);
    }

    /**
     * Maps per-record Salesforce status codes to SQL states for rowError and sqlStateFor. Both
     * methods fall back to HY000 for any status not listed here.
     */
    private static HashMap<StatusCode, String> STATUS_SQL_STATES = new HashMap<>();
    static 
    {
        STATUS_SQL_STATES.put(StatusCode.DUPLICATE_VALUE, SQL_STATE_INTEGRITY_VIOLATION);
        STATUS_SQL_STATES.put(StatusCode.FIELD_INTEGRITY_EXCEPTION, SQL_STATE_INTEGRITY_VIOLATION);
        STATUS_SQL_STATES.put(StatusCode.NUMBER_OUTSIDE_VALID_RANGE, SQL_STATE_NUMERIC_OUT_OF_RANGE);
        STATUS_SQL_STATES.put(StatusCode.STRING_TOO_LONG, SQL_STATE_STRING_TOO_LONG);
    }

    /**
     * Log text for each ERR_ code, read only by exceptionError as its CONFIG log message. All 21
     * codes from ERR_MALFORMED_URL to ERR_INCOMPATIBLE_CONFIG have an entry.
     */
    private static HashMap<Integer, String> ERROR_MESSAGES = new HashMap<>();
    static 
    {
        ERROR_MESSAGES.put(ERR_MALFORMED_URL, "Malformed URL Code");
        ERROR_MESSAGES.put(ERR_ROW_ERROR, "");
        ERROR_MESSAGES.put(ERR_HTTP_REQUEST, "HTTP request error");
        ERROR_MESSAGES.put(ERR_HTTP, "HTTP error");
        ERROR_MESSAGES.put(ERR_BULK, "Bulk error");
        ERROR_MESSAGES.put(ERR_SAX, "SAX Exception");
        ERROR_MESSAGES.put(ERR_PARSER_CONFIG, "Parser Configuration error");
        ERROR_MESSAGES.put(ERR_BULK_REQUEST, "Bulk request error");
        ERROR_MESSAGES.put(ERR_REPORT_LIST, "Report List error");
        ERROR_MESSAGES.put(ERR_METADATA, "Metadata error");
        ERROR_MESSAGES.put(ERR_UNEXPECTED, "Unexpected error");
        ERROR_MESSAGES.put(ERR_LOGIN, "Login fault");
        ERROR_MESSAGES.put(ERR_INVALID_ID, "Invalid Id");
        ERROR_MESSAGES.put(ERR_INVALID_FIELD, "Invalid field");
        ERROR_MESSAGES.put(ERR_MALFORMED_QUERY, "Malformed Query");
        ERROR_MESSAGES.put(ERR_INVALID_SOAP_OBJECT, "Invalid Soap Object");
        ERROR_MESSAGES.put(ERR_PRIVILEGED_ACTION, "Previleged action error");
        ERROR_MESSAGES.put(ERR_INVALID_QUERY_LOCATOR, "Invalid query locator");
        ERROR_MESSAGES.put(ERR_GENERAL, "General error");
        ERROR_MESSAGES.put(ERR_WEB_SERVICE, "Web service error");
        ERROR_MESSAGES.put(ERR_INCOMPATIBLE_CONFIG, "Incompatible config option values");
    }
    
    /**
     * SQL state for each ERR_ code, read by exceptionError. Every code maps to HY000 except
     * ERR_LOGIN, which maps to 28000. A code missing from this table would reach createException
     * with a null SQL state.
     */
    private static HashMap<Integer, String> ERROR_SQL_STATES = new HashMap<>();
    static
    {
        ERROR_SQL_STATES.put(ERR_MALFORMED_URL, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_ROW_ERROR, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_HTTP_REQUEST, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_HTTP, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_BULK, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_SAX, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_PARSER_CONFIG, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_BULK_REQUEST, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_REPORT_LIST, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_METADATA, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_UNEXPECTED, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_LOGIN, SQL_STATE_INVALID_AUTHORIZATION);
        ERROR_SQL_STATES.put(ERR_INVALID_ID, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_INVALID_FIELD, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_MALFORMED_QUERY, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_INVALID_SOAP_OBJECT, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_PRIVILEGED_ACTION, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_INVALID_QUERY_LOCATOR, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_GENERAL, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_WEB_SERVICE, SQL_STATE_GENERAL_ERROR);
        ERROR_SQL_STATES.put(ERR_INCOMPATIBLE_CONFIG, SQL_STATE_GENERAL_ERROR);
    }

    /**
     * Extract error message, set SQL state & error code and return a new exception
     * @param exc Exception to process
     * @return new ConversionException
     */
    ConversionException unexpectedError(UnexpectedErrorFault exc)
    {
    	String errMsg = exc.getMessage();
        String sqlstate = SQL_STATE_GENERAL_ERROR;

    	// Only a message starting with the exact prefix "INVALID_SESSION_ID:" is treated as an
    	// expired session. For example, "INVALID_SESSION_ID: Session expired" gives 08S01, while
    	// any other message, or a null one, keeps HY000.
    	if (errMsg != null && errMsg.startsWith("INVALID_SESSION_ID:"))
        {
            sqlstate = SQL_STATE_INVALID_SESSION;
        }

	    // The level check skips the logging call when CONFIG is off. The fault itself is passed as
	    // the throwable so that its stack trace is logged.
	    if (logger.isLoggable(Level.CONFIG))
		    logger.log(Level.CONFIG, errMsg, exc);

		// The fault becomes the cause of the new exception. The error code is ERR_UNEXPECTED
		// whichever SQL state was chosen.
		return createException(exc, errMsg, sqlstate, ERR_UNEXPECTED);
    }

    /**
     * Extract error message, set SQL state & error code and return a new exception
     * @param exc Exception to process
     * @param connectInProgress Was connecting in progress ?
     * @return new ConversionException
     */
    ConversionException webServiceError(WebServiceException exc, boolean connectInProgress)
    {
    	String errMsg = exc.getMessage();
        // The starting state depends on the phase: a failure while connecting is reported as 08004
        // (server rejected), any other failure as HY000.
        String sqlstate = connectInProgress ? SQL_STATE_SERVER_REJECTED : SQL_STATE_GENERAL_ERROR;

		Throwable cause = exc.getCause();		
		if (cause != null)
        {
	    	// When a cause exists, its toString replaces the wrapper's message, so the text holds
	    	// the cause's class name as well as its message.
	    	errMsg = cause.toString();
            // A timeout cause refines the state by phase. For example, a SocketTimeoutException
            // while connecting gives HYT01, and the same cause during a query gives HYT00.
            if (cause instanceof SocketTimeoutException || cause instanceof ConnectTimeoutException)
            {
                sqlstate = connectInProgress ? SQL_STATE_CONNECTION_TIMEOUT : SQL_STATE_TIMEOUT;
            }
            // A SocketException cause gives 08S01 in either phase. SocketTimeoutException does not
            // extend SocketException, so this check never overrides a timeout state set above.
            if (cause instanceof SocketException)
            {
                sqlstate = SQL_STATE_INVALID_SESSION;
            }
        }

	    if (logger.isLoggable(Level.CONFIG))
		    logger.log(Level.CONFIG, errMsg, exc);

		// The whole WebServiceException, not just its cause, is kept as the cause of the new
		// exception.
		return createException(exc, errMsg, sqlstate, ERR_WEB_SERVICE);
    }
    
    /**
     * @param httpStatusCode HTTP status code of the failed request
     * @return new ConversionException
     */
	ConversionException httpRequestError(int httpStatusCode)
    {
		// No exception is available here, so only the status number is reported. For example, 503
		// gives the message "HTTP Request Error: 503" with state HY000 and code ERR_HTTP_REQUEST.
		String errMsg = "HTTP Request Error: " + httpStatusCode;

        if (logger.isLoggable(Level.CONFIG))
    	    logger.entry().param(errMsg).log(Level.CONFIG, "SfError.httpRequestError");

		return createException(null, errMsg, SQL_STATE_GENERAL_ERROR, ERR_HTTP_REQUEST);
    }

    /**
     * @param exc I/O exception to process
     * @return new ConversionException
     */
	ConversionException ioError(IOException exc)
    {
        // The default state is whatever ErrorFactory maps code 467 to, and 467 is also passed as
        // the error code below. Only the timeout and socket cases replace the state.
        String sqlState = ErrorFactory.getSqlState(467);
        String exType = "IO exception";

        // This method takes no connect flag, so unlike webServiceError it reports every timeout as
        // HYT00, even one during connect.
        if (exc instanceof SocketTimeoutException || exc instanceof ConnectTimeoutException)
        {
            sqlState = SQL_STATE_TIMEOUT;
            exType = "Timeout exception";
        }

        // Checked second. SocketTimeoutException does not extend SocketException, so a socket
        // timeout keeps the timeout state and text set above.
        if (exc instanceof SocketException)
        {
            sqlState = SQL_STATE_INVALID_SESSION;
            exType = "Socket exception";
        }

        if (logger.isLoggable(Level.CONFIG))
            logger.withParam("SfError.socketOrIOException").log(Level.CONFIG, exType, exc);

        // The I/O exception is kept as the cause. exType only changes the log text, not the
        // message passed on.
        return createException(exc, exc.getMessage(), sqlState, 467);
    }

    /**
     * @param batchRow the batch row
     * @param row the row
     * @param err the Salesforce error
     * @return RowResult
     */
    RowResult rowError(int batchRow, int row, com.sforce.soap.partner.Error err)
    {
        String sfErrMsg = err.getMessage();
    	// The status code is looked up directly. For example, STRING_TOO_LONG gives 22001, while a
    	// status absent from STATUS_SQL_STATES returns null and is replaced by HY000 below.
    	String sqlState = STATUS_SQL_STATES.get(err.getStatusCode());

        if (sqlState == null)
        {
            sqlState = SQL_STATE_GENERAL_ERROR;
        }

		if (logger.isLoggable(Level.CONFIG))
		    logger.entry().param(sfErrMsg).log(Level.CONFIG, "SfError.getRowError");

    	// Returns a RowResult rather than throwing, tagged with both batchRow and row so the
    	// failing record can be located. The error code is always ERR_ROW_ERROR.
    	RowResult result = new RowResult(batchRow, row);

        result.setMessage(sfErrMsg);
        result.setSqlState(sqlState);
        result.setErrorCode(ERR_ROW_ERROR);
    	
    	return result;
    }

    /**
     * @param err Error message
     * @return new ConversionException
     */
	ConversionException bulkError(String err)
    {
        // The caller supplies the full message text. Bulk errors always get HY000 and ERR_BULK,
        // with no cause attached.
        if (logger.isLoggable(Level.CONFIG))
            logger.entry().param(err).log(Level.CONFIG, "SfError.bulkError");

	    return createException(null, err, SQL_STATE_GENERAL_ERROR, ERR_BULK);
   }

    /**
     * @param statusCode Bulk request status code
     * @param err Error message
     * @return new ConversionException
     */
    ConversionException bulkRequestError(String statusCode, String err)
    {
		if (logger.isLoggable(Level.CONFIG))
		    logger.entry().param("Bulk Request Code: " + statusCode + " Message: " + err).log(Level.CONFIG, "SfError.bulkRequestError");

        // The status code is compared ignoring case, so "invalidsessionid" also matches. An
        // invalid session gives state 08S01 with the bare message "InvalidSessionId", and the err
        // text is dropped. Any other code gives "statusCode: err" with HY000, and a null
        // statusCode shows as "null: ...".
        if (statusCode != null && statusCode.equalsIgnoreCase("InvalidSessionId"))
            return createException(null, "InvalidSessionId", SQL_STATE_INVALID_SESSION, ERR_BULK_REQUEST);
        else
        	return createException(null, statusCode + ": " + err, SQL_STATE_GENERAL_ERROR, ERR_BULK_REQUEST);
    }

    /**
     * @param code Status error code
     * @return the SQL state for the status code, general error if none is mapped
     */	
    static String sqlStateFor(StatusCode code)
    {
    	// Static form of the lookup in rowError, for callers that need only the state. For
    	// example, DUPLICATE_VALUE and FIELD_INTEGRITY_EXCEPTION both give 23000, and
    	// NUMBER_OUTSIDE_VALID_RANGE gives 22003.
    	String sqlState = STATUS_SQL_STATES.get(code);
    	
        if (sqlState == null)
        {
            sqlState = SQL_STATE_GENERAL_ERROR;
        }

	    return sqlState;
    }

    /**
     * @param maxLength the MaxSOQLLength option
     * @return the error for a SOQL statement longer than the option allows
     */
    ConversionException soqlTooLong(int maxLength)
    {
        // Reported under ERR_MALFORMED_QUERY with state HY000, and not logged. For example,
        // maxLength 20000 gives "The SOQL statement is longer than MaxSOQLLength (20000).".
        return createException(null, "The SOQL statement is longer than MaxSOQLLength (" + maxLength + ").",
            SQL_STATE_GENERAL_ERROR, ERR_MALFORMED_QUERY);
    }

    /**
     * @param msg Error message
     * @return new ConversionException
     */
    ConversionException reportListError(String msg)
    {
        String sqlState = SQL_STATE_GENERAL_ERROR;

        // msg must not be null, since startsWith is called on it. A message beginning "Session
        // timed out" is treated as an expired session (08S01), and anything else as HY000.
        if (msg.startsWith("Session timed out"))
        {
            sqlState = SQL_STATE_INVALID_SESSION;
        }

        if (logger.isLoggable(Level.CONFIG))
            logger.entry().param(msg).log(Level.CONFIG, "SfError.reportListError");

	    return createException(null, msg, sqlState, ERR_REPORT_LIST);
   }
   
    /**
     * @param code Error code
     * @param err Error message
     * @return new ConversionException
     */
	ConversionException metadataError(com.sforce.soap._2006._04.metadata.StatusCode code, String err)
    {
		if (logger.isLoggable(Level.CONFIG))
		    logger.entry().param("MetaData Request Code: " + code + " Message: " + err).log(Level.CONFIG, "SfError.metaDataError");

        // The metadata status code is joined in by its string form, so a null code appears as
        // "null: ...". The state is always HY000 and the code ERR_METADATA.
        return createException(null, code + ": " + err, SQL_STATE_GENERAL_ERROR, ERR_METADATA);
	}

    ConversionException incompatibleConfig(String optionA, String valueA, String optionB, String valueB)
    {
        // For example, ("A","1","B","2") gives "Incompatible config option values: A=1 is
        // incompatible with B=2", reported as HY000 with ERR_INCOMPATIBLE_CONFIG.
        String message = String.format("Incompatible config option values: %s=%s is incompatible with %s=%s",
                                           optionA, valueA, optionB, valueB);

        if (logger.isLoggable(Level.CONFIG))
            logger.entry().param(message).log(Level.CONFIG, "SfError.incompatibleConfigOptionValues");

        return createException(null, message, SQL_STATE_GENERAL_ERROR, ERR_INCOMPATIBLE_CONFIG);
    }

    /**
     * @param exc Exception to process
     * @param errorCode Error code
     * @return new ConversionException
     */
	ConversionException exceptionError(Exception exc, int errorCode)
	{
		// General path for any exception paired with an ERR_ code. The code selects both the
		// CONFIG log text from ERROR_MESSAGES and the SQL state from ERROR_SQL_STATES.
		String errMsg = exc.getMessage();
		if (logger.isLoggable(Level.CONFIG))
			logger.withParam(errMsg).log(Level.CONFIG, ERROR_MESSAGES.get(errorCode), exc);
				
		// At FINE level, the full stack trace is also written into a string and logged. The
		// StringWriter starts with room for 2000 characters and grows as needed.
		if (logger.isLoggable(Level.FINE))
		{
			StringWriter sw = new StringWriter(2000);
			exc.printStackTrace(new PrintWriter(sw));
			logger.log(Level.FINE, sw.getBuffer().toString());
		}

		// For example, errorCode ERR_LOGIN gives state 28000 and ERR_BULK gives HY000. The
		// exception's message is reused and the exception is kept as the cause.
		return createException(exc, errMsg, ERROR_SQL_STATES.get(errorCode), errorCode);
	}
}
