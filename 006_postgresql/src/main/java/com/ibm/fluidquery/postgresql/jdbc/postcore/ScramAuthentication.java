/*
 * Runs a SCRAM-SHA-256 SASL exchange over the connection's ResponseHandler in four calls that must
 * come in order: startAuthentication reads the mechanism and creates the ScramSession,
 * sendClientFinalMessage sends the session's initial response, receiveServerFirstMessage reads the
 * server challenge and sends the final client message, and verifyServerFinalMessage checks the
 * server's reply. The scramSession and mechanism fields carry state between the calls. Each send
 * releases stream ownership, starts a 'p' message and then reclaims input. CharsetException from
 * the session is wrapped into SQLException.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.MessageSender;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.ScramSession;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Utility class to perform SCRAM authentication with a Postgres server.
 */
public class ScramAuthentication {
  private AbstractPostgresConnection connection;
  private final String username;
  private final String password;
  private final ResponseHandler stream;
  private ScramSession scramSession;
  private String mechanism;
  private static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

  public ScramAuthentication(String username, String password, ResponseHandler stream, AbstractPostgresConnection connection) {
    this.username = username;
    this.password = password;
    this.stream = stream;
    this.connection = connection;
  }

  /**
   * Start phase one of the SASL challenge-response authentication.
   */
  public void startAuthentication() throws SQLException {
	// Connections that are not plain Postgres fail with ErrorCode7030 before anything is read.
	if (!connection.isPlainPostgres)
		throw (connection.exceptions.createException(PgErrorMessages.ErrorCode7030));

    String mech = stream.readString();

    // In the plus case, we just need to get past this step and do the same as we do with SCRAM-SHA-256
    if ("SCRAM-SHA-256-PLUS".equals(mech)) {
      mech = "SCRAM-SHA-256";
    }

    this.mechanism = mech;

    try {
    	// Must succeed before the later phases, which all use scramSession.
    	scramSession = new ScramSession("*", password, ScramSession.HashAlgorithm.SHA256, 24);
    } catch (CharsetException e) {
    	throw (connection.exceptions.wrapException(e));
    }
  }

  /**
   * Phase two of the SASL challenge-response authentication.
   */
  public void sendClientFinalMessage() throws SQLException {
	    String clientFirstMessageString;
		try {
			clientFirstMessageString = new String(scramSession.initialResponse());
		} catch (CharsetException e) {
			throw (connection.exceptions.wrapException(e));
		}
	    // The mechanism name goes first, then endMessage, then a length prefix and the UTF-8
	    // message bytes.
	    byte[] mechData = mechanism.getBytes(UTF8_CHARSET);
	    byte[] message = clientFirstMessageString.getBytes(UTF8_CHARSET);
	
	    stream.releaseOwner();
	    MessageSender payload = stream.startMessageDefault('p');
	    payload.writeBytes(mechData, 0, mechData.length);
	    payload.endMessage();
	    payload.writeInt(message.length);
	    payload.writeBytes(message, 0, message.length);
	    stream.claimInput();
  }

  /**
   * Phase three of the SASL challenge-response authentication
   */
  public void receiveServerFirstMessage(int length) throws SQLException {
    // length is the payload size from the caller; the whole payload is read into buf before
    // parsing.
    byte[] buf = new byte[length];
    stream.getInput().readFully(buf, 0, length);
    String serverFirstMessageString = new String(buf);

    byte[] newMessage;
	try {
		// processServerFirst must run before clientFinal can build the reply.
		scramSession.processServerFirst(serverFirstMessageString);
		newMessage = scramSession.clientFinal();
	} catch (CharsetException e) {
		throw (connection.exceptions.wrapException(e));
	}

    stream.releaseOwner();
    MessageSender payload = stream.startMessageDefault('p');
    payload.writeBytes(newMessage, 0, newMessage.length);
    stream.claimInput();
  }

  /**
   * Phase four of the SASL challenge-response authentication.
   */
  public void verifyServerFinalMessage(int length) throws SQLException {
    byte[] buf = new byte[length];
    stream.getInput().readFully(buf, 0, length);
    String serverFinalMessageString = new String(buf);

    try {
		scramSession.verifyServerFinal(serverFinalMessageString);
	} catch (CharsetException e) {
		throw (connection.exceptions.wrapException(e));
	}
  }

  /**
   * Null until startAuthentication has run; the PLUS variant is reported as SCRAM-SHA-256.
   */
  public String getMechanism() {
    return mechanism;
  }
}
