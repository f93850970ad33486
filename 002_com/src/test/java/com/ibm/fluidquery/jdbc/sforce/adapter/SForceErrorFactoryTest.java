/*
 * Checks the SQL state and error code that one SForceErrorFactory, built with a null argument,
 * gives for service faults, transport exceptions and row status codes. Each fault message begins
 * with its code before a colon. A session fault maps to 08S01, an unknown fault to HY000, and a
 * login fault to 28000 with the error code passed in.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.xml.ws.WebServiceException;

import org.junit.jupiter.api.Test;

import com.sforce.soap.partner.LoginFault;
import com.sforce.soap.partner.StatusCode;
import com.sforce.soap.partner.UnexpectedErrorFault;

/** How the service's faults and transport errors become SQL states and error codes. */
class SForceErrorFactoryTest
{
    private final SForceErrorFactory errors = new SForceErrorFactory(null);

    @Test
    void faultsMapToSqlStates()
    {
        assertEquals("08S01", errors.unexpectedError(
                new UnexpectedErrorFault("INVALID_SESSION_ID: Invalid Session ID found")).getSQLState());
        assertEquals("HY000", errors.unexpectedError(new UnexpectedErrorFault("UNKNOWN_EXCEPTION: x")).getSQLState());
        assertEquals("28000", errors.exceptionError(new LoginFault("INVALID_LOGIN: bad"), 10015).getSQLState());
        assertEquals(10015, errors.exceptionError(new LoginFault("INVALID_LOGIN: bad"), 10015).getErrorCode());
    }

    @Test
    void transportErrorsDependOnTheCauseAndOnConnecting()
    {
        // The same timeout cause gives HYT01 when the flag is true and HYT00 when it is false. A
        // socket reset gives 08S01, and an exception with no cause gives 08004.
        WebServiceException timeout = new WebServiceException(new SocketTimeoutException("read timed out"));
        assertEquals("HYT01", errors.webServiceError(timeout, true).getSQLState());
        assertEquals("HYT00", errors.webServiceError(timeout, false).getSQLState());
        assertEquals("08S01", errors.webServiceError(new WebServiceException(new SocketException("reset")), true).getSQLState());
        assertEquals("08004", errors.webServiceError(new WebServiceException("refused"), true).getSQLState());
    }

    @Test
    void rowErrorsCarryTheStatusSqlState()
    {
        com.sforce.soap.partner.Error err = new com.sforce.soap.partner.Error();
        // sqlStateFor reads only the status code: DUPLICATE_VALUE maps to the integrity-violation
        // constant and INVALID_FIELD to HY000.
        err.setStatusCode(StatusCode.DUPLICATE_VALUE);
        err.setMessage("duplicate");
        assertEquals(SForceErrorFactory.SQL_STATE_INTEGRITY_VIOLATION, SForceErrorFactory.sqlStateFor(err.getStatusCode()));
        assertEquals("HY000", SForceErrorFactory.sqlStateFor(StatusCode.INVALID_FIELD));
        // For report list errors the message text decides the state: a timed-out session gives
        // 08S01, and other text gives HY000.
        assertEquals("HY000", errors.reportListError("Unexpected page").getSQLState());
        assertEquals("08S01", errors.reportListError("Session timed out").getSQLState());
    }
}
