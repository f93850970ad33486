/*
 * Turns failures from Salesforce SOAP, bulk, report-list and metadata calls, and from IO and
 * web-service layers, into ConversionException or RowError values that carry a message, a SQL
 * state and a numeric message code. Four static lookup tables are filled once in the static block
 * and are only read afterwards. Each factory method picks a SQL state from a table or by testing
 * the cause type or a message prefix. It then logs at CONFIG when that level is enabled and builds
 * the result through the inherited newError.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.externals.javax.xml.ws_1_1.WebServiceException;
import com.ibm.fluidquery.externals.org.apache.http_4_5_2.conn.ConnectTimeoutException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.core.ConnectionSettings;
import com.ibm.fluidquery.phoenix6_00_0307.api.io.RowError;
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
 * A factory that knows how to interpret and map errors from the Salesforce
 * libraries.
 *
 */
class SfErrorMapper extends ErrorFactory {

        static String revision = "$Revision: #4 $";
        //
        // SQL State values
        //
        final static String sqlStateInvalidSession = "08S01";
        final static String sqlStateGeneralError = "HY000";
        final static String sqlStateTimeout = "HYT00";
        final static String sqlStateConnectionTimeout = "HYT01";

        final static String sqlStateInvalidAuth = "28000";
        final static String sqlStateIntegrityViolation = "23000";

        /**
         * Used only by webServiceError, as the base state for bulk calls when the cause is neither
         * a timeout nor a socket exception.
         */
        final static String sqlStateServerRejected = "08004";
        final static String sqlStateNumericOutOfRange = "22003";
        final static String sqlStateStringTruncation = "22001";

        //
        // Message Codes
        //
        final static int malformedUrlCode = 10004;
        final static int emptyMessageCode = 10005;
        final static int httpRequestCode = 10006;
        final static int httpErrorCode = 10007;
        final static int bulkErrorCode = 10008;

        final static int saxErrorCode = 10009;
        final static int parserConfigCode = 10010;
        final static int bulkRequestCode = 10011;
        final static int reportListCode = 10012;
        final static int metadataCode = 10013;
        final static int unexpectedCode = 10014;
        final static int loginFaultCode = 10015;
        final static int invalidIdCode = 10016;
        final static int invalidFieldCode = 10017;
        final static int malformedQueryCode = 10018;
        final static int invalidSoapObjectCode = 10019;
        final static int privilegedActionCode = 10020;
        final static int invalidLocatorCode = 10021;
        final static int generalErrorCode = 10022;
        final static int webServiceCode = 10023;
        final static int incompatibleOptionCode = 10024;

        /**
         * Static and shared by every instance, so changes here affect all connections; the shown
         * code writes to them only in the static block.
         */
        private static HashMap<ExceptionCode, String> exceptionSqlStates;
        private static HashMap<StatusCode, String> statusCodeSqlStates;
        private static HashMap<Integer, String> messagesByCode;
        private static HashMap<Integer, String> sqlStatesByCode;

/* Static Constructor */ static {
                exceptionSqlStates = new HashMap<ExceptionCode, String>();
                exceptionSqlStates.put(ExceptionCode.INVALID_LOGIN, sqlStateInvalidAuth);
                exceptionSqlStates.put(ExceptionCode.INVALID_SESSION_ID, sqlStateInvalidSession);
                exceptionSqlStates.put(ExceptionCode.QUERY_TIMEOUT, sqlStateTimeout);

                // Two status codes share the integrity state. Any status code missing here falls
                // back to the general error state in rowError and sqlStateFor.
                statusCodeSqlStates = new HashMap<StatusCode, String>();
                statusCodeSqlStates.put(StatusCode.DUPLICATE_VALUE, sqlStateIntegrityViolation);
                statusCodeSqlStates.put(StatusCode.FIELD_INTEGRITY_EXCEPTION, sqlStateIntegrityViolation);
                statusCodeSqlStates.put(StatusCode.NUMBER_OUTSIDE_VALID_RANGE, sqlStateNumericOutOfRange);
                statusCodeSqlStates.put(StatusCode.STRING_TOO_LONG, sqlStateStringTruncation);

                // In the shown code these texts appear only in the CONFIG log line written by
                // error(), never as the thrown message; emptyMessageCode maps to an empty text.
                messagesByCode = new HashMap<Integer, String>();
                messagesByCode.put(malformedUrlCode, "Malformed URL Code");
                messagesByCode.put(emptyMessageCode, "");
                messagesByCode.put(httpRequestCode, "HTTP request error");
                messagesByCode.put(httpErrorCode, "HTTP error");
                messagesByCode.put(bulkErrorCode, "Bulk error");
                messagesByCode.put(saxErrorCode, "SAX Exception");
                messagesByCode.put(parserConfigCode, "Parser Configuration error");
                messagesByCode.put(bulkRequestCode, "Bulk request error");
                messagesByCode.put(reportListCode, "Report List error");
                messagesByCode.put(metadataCode, "Metadata error");
                messagesByCode.put(unexpectedCode, "Unexpected error");
                messagesByCode.put(loginFaultCode, "Login fault");
                messagesByCode.put(invalidIdCode, "Invalid Id");
                messagesByCode.put(invalidFieldCode, "Invalid field");
                messagesByCode.put(malformedQueryCode, "Malformed Query");
                messagesByCode.put(invalidSoapObjectCode, "Invalid Soap Object");
                messagesByCode.put(privilegedActionCode, "Previleged action error");
                messagesByCode.put(invalidLocatorCode, "Invalid query locator");
                messagesByCode.put(generalErrorCode, "General error");
                messagesByCode.put(webServiceCode, "Web service error");
                messagesByCode.put(incompatibleOptionCode, "Incompatible config option values");

                // Every code maps to the general error state except loginFaultCode, which maps to
                // the invalid-auth state. A new code passed to error() needs an entry here, or its
                // state is null.
                sqlStatesByCode = new HashMap<Integer, String>();
                sqlStatesByCode.put(malformedUrlCode, sqlStateGeneralError);
                sqlStatesByCode.put(emptyMessageCode, sqlStateGeneralError);
                sqlStatesByCode.put(httpRequestCode, sqlStateGeneralError);
                sqlStatesByCode.put(httpErrorCode, sqlStateGeneralError);
                sqlStatesByCode.put(bulkErrorCode, sqlStateGeneralError);

                sqlStatesByCode.put(saxErrorCode, sqlStateGeneralError);
                sqlStatesByCode.put(parserConfigCode, sqlStateGeneralError);
                sqlStatesByCode.put(bulkRequestCode, sqlStateGeneralError);
                sqlStatesByCode.put(reportListCode, sqlStateGeneralError);
                sqlStatesByCode.put(metadataCode, sqlStateGeneralError);
                sqlStatesByCode.put(unexpectedCode, sqlStateGeneralError);
                sqlStatesByCode.put(loginFaultCode, sqlStateInvalidAuth);
                sqlStatesByCode.put(invalidIdCode, sqlStateGeneralError);
                sqlStatesByCode.put(invalidFieldCode, sqlStateGeneralError);
                sqlStatesByCode.put(malformedQueryCode, sqlStateGeneralError);
                sqlStatesByCode.put(invalidSoapObjectCode, sqlStateGeneralError);
                sqlStatesByCode.put(privilegedActionCode, sqlStateGeneralError);
                sqlStatesByCode.put(invalidLocatorCode, sqlStateGeneralError);
                sqlStatesByCode.put(generalErrorCode, sqlStateGeneralError);
                sqlStatesByCode.put(webServiceCode, sqlStateGeneralError);
                sqlStatesByCode.put(incompatibleOptionCode, sqlStateGeneralError);
        }

        /**
         * The name "SForce" and the connection settings go to ErrorFactory, which supplies the
         * logger and newError used throughout.
         */
        SfErrorMapper(ConnectionSettings settings) {
                super("SForce", settings);
        }

    /**
     * Reports an unexpected error that occurred in the service side.
     *
     *
     * @param exception
     *            The exception that is the cause of the error.
     * @return The error to be thrown.
     */
    final ConversionException unexpectedError(UnexpectedErrorFault exception) {
	String message = exception.getMessage();
	String sqlState = sqlStateGeneralError;

	// The prefix check runs only on a non-null message; for example "INVALID_SESSION_ID: expired"
	// yields the invalid-session state, and anything else keeps the general state.
	if (message != null && message.startsWith("INVALID_SESSION_ID:")) {
	    sqlState = sqlStateInvalidSession;
	}

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, message, exception);
	}

	return this.newError(exception, message, sqlState, unexpectedCode);
    }

    /**
     * Reports an unexpected error that occurred within the library.
     *
     *
     * @param exception
     *            The exception that is the cause of the error.
     * @return The error to be thrown.
     */
    final ConversionException webServiceError(WebServiceException exception, boolean bulk) {
	String message = exception.getMessage();
	// The bulk flag changes both the base state and the timeout state.
	String sqlState = bulk ? sqlStateServerRejected : sqlStateGeneralError;

	Throwable cause = exception.getCause();

	if (cause != null) {
	    // The cause's toString replaces the outer message, so the reported text starts with the
	    // cause's class name.
	    message = cause.toString();

	    if (cause instanceof SocketTimeoutException || cause instanceof ConnectTimeoutException) {
		// For example, a SocketTimeoutException cause gives the connection-timeout state when bulk
		// is true and the plain timeout state when it is false.
		sqlState = bulk ? sqlStateConnectionTimeout : sqlStateTimeout;
	    }

	    // Checked after the timeout test, so if a cause matched both, this assignment would take
	    // effect.
	    if (cause instanceof SocketException) {
		sqlState = sqlStateInvalidSession;
	    }
	}

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, message, exception);
	}

	return this.newError(exception, message, sqlState, webServiceCode);
    }

    /**
     * No cause is attached; for a status of 404 the message is "HTTP Request Error: 404" with the
     * general error state.
     */
    final ConversionException httpRequestError(int statusCode) {
	String message = "HTTP Request Error: " + statusCode;

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, "SfError.httpRequestError", message);
	}

	return this.newError(null, message, sqlStateGeneralError, httpRequestCode);
    }

    final ConversionException ioError(IOException exception) {

	// The default state is the general error state HY000; 467 is the code passed to newError.
	// Timeout and socket exceptions override it below, the later check winning if both match.
	String sqlState = sqlStateGeneralError;

	String text = "IO exception";

	if (exception instanceof SocketTimeoutException || exception instanceof ConnectTimeoutException) {
	    sqlState = sqlStateTimeout;
	    text = "Timeout exception";
	}

	if (exception instanceof SocketException) {
	    sqlState = sqlStateInvalidSession;
	    text = "Socket exception";
	}

	if (this.logger.isLoggable(Level.CONFIG)) {
		// The fixed message key is logged first, then the chosen text with the exception and its
		// stack.
		this.logger.logMessage("SfError.socketOrIOException");
	    this.logger.log(Level.CONFIG, text, exception);
	}

	// The text chosen above is used only for logging; the error carries the exception's own
	// message, which may be null.
	return this.newError(exception, exception.getMessage(), sqlState, 467);
    }

	/**
	 * Builds a per-row error for a failed record instead of an exception to throw; rowIndex and
	 * rowSource are passed through unchanged.
	 */
	final RowError rowError(int rowIndex, int rowSource, com.sforce.soap.partner.Error item) {
	String message = item.getMessage();
	// Uses the same status-code lookup and general-state fallback as sqlStateFor.
	String sqlState = statusCodeSqlStates.get(item.getStatusCode());

	if (sqlState == null) {
	    sqlState = sqlStateGeneralError;
	}

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, "SfError.getRowError", message);
	}

        RowError error = new RowError(rowIndex, rowSource);
        error.setMessage(message);
        error.setSqlState(sqlState);
        // Every row error gets emptyMessageCode, whatever its status code.
        error.setCode(emptyMessageCode);

        return error;
    }

    /**
     * Error Building for Bulk API Errors
     */
    final ConversionException bulkError(String message) {

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, "SfError.bulkError", message);
	}

	return this.newError(null, message, sqlStateGeneralError, bulkErrorCode);
    }

    final ConversionException bulkRequestError(String code, String message) {

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, "SfError.bulkRequestError", "Bulk Request Code: " + code + " Message: " + message);
	}

	// The match ignores case, so "invalidsessionid" also yields the invalid-session state, and the
	// server's message is replaced by the fixed text.
	if (code != null && code.equalsIgnoreCase("InvalidSessionId")) {
	    return this.newError(null, "InvalidSessionId", sqlStateInvalidSession, bulkRequestCode);
	}

	// Joins code and message; a null code renders as "null: " followed by the message.
	return this.newError(null, code + ": " + message, sqlStateGeneralError, bulkRequestCode);
    }

    /**
     * Retrieves the equivalent standard SQL State code for a Salesforce
     * specific status code.
     *
     * @param statusCode
     *            The Salesforce status code.
     * @return The SQL State code.
     */
    static String sqlStateFor(StatusCode statusCode) {
	// Static, so callers can map a status code without an instance; the result is never null.
	String sqlState = statusCodeSqlStates.get(statusCode);

	if (sqlState == null) {
	    sqlState = sqlStateGeneralError;
	}

	return sqlState;
    }

    final ConversionException reportListError(String message) {

	String sqlState = sqlStateGeneralError;
	// The message must be non-null, since startsWith is called on it directly; a "Session timed
	// out" prefix selects the invalid-session state.
	if (message.startsWith("Session timed out")) {
	    sqlState = sqlStateInvalidSession;
	}

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, "SfError.reportListError", message);
	}

	return this.newError(null, message, sqlState, reportListCode);
    }

    final ConversionException metadataError(com.sforce.soap._2006._04.metadata.StatusCode code, String message) {

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, "SfError.metaDataError", "MetaData Request Code: " + code + " Message: " + message);
	}

	// The metadata status code is turned into text through its toString and prefixed to the
	// message.
	return this.newError(null, code + ": " + message, sqlStateGeneralError, metadataCode);
    }

    final ConversionException incompatibleConfigError(String option1, String value1, String option2, String value2) {
	// For example, options a=1 and b=2 give "Incompatible config option values: a=1 is
	// incompatible with b=2".
	String message = String.format("Incompatible config option values: %s=%s is incompatible with %s=%s", //
		option1, value1, option2, value2);

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.log(Level.CONFIG, "SfError.incompatibleConfigOptionValues", message);
	}

	return this.newError(null, message, sqlStateGeneralError, incompatibleOptionCode);
    }

    /**
     * Generic path for any exception tagged with one of the message codes above; the message and
     * SQL state both come from the static tables and the exception.
     */
    final ConversionException error(Exception exception, int code) {
	String message = exception.getMessage();

	if (this.logger.isLoggable(Level.CONFIG)) {
	    this.logger.logMessage(message);
	    // For a code not registered in messagesByCode, the log message here is null.
	    this.logger.log(Level.CONFIG, messagesByCode.get(code), exception);
	}

	if (this.logger.isLoggable(Level.FINE)) {
	    // The full stack trace is written to a string and logged only at FINE, on top of the
	    // CONFIG entry; 2000 is only the starting capacity and the buffer grows as needed.
	    StringWriter output = new StringWriter(2000);
	    exception.printStackTrace(new PrintWriter(output));
	    this.logger.fine(output.getBuffer().toString());
	}

	// The state comes from sqlStatesByCode, so an unregistered code passes a null state to
	// newError.
	return this.newError(exception, message, sqlStatesByCode.get(code), code);
    }

}
