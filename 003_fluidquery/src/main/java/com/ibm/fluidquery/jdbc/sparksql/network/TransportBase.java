/*
 * Holds the connection settings and text decoding that every transport shares, and declares the
 * reader, writer, socket and timeout methods that concrete transports supply. The constructor
 * reads serverName, portNumber and ENCRYPTIONMETHOD and sets up a UTF-8 decoder; a decoder setup
 * failure is reported with SQLState 08001.
 */
package com.ibm.fluidquery.jdbc.sparksql.network;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.WarningQueue;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.PacketWriter;
import com.ibm.fluidquery.postgresql.util.CharDecoder;
import com.ibm.fluidquery.postgresql.util.Decoder;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.Utf8Decoder;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * This class provides common reading and writing facilities for a particular
 * transport.
 * 
 */
public abstract class TransportBase {
	private static String footprint = "$Revision$";
	public final SparkSQLImplConnection connection;
	public Decoder charEncoding;
	public final CharDecoder charDecoder;
	public final BaseExceptions exceptions;
	public final int maxBytesPerChar;
	public final int sequenceId;
	public int fetchSize = 8;
	protected final String serverName;
	protected final int portNumber;
	protected final String encryptionMethod;
	
	public int status = 0;

	public TransportBase(BaseConnectionProperties properties,
			WarningQueue context, BaseExceptions exceptions,
			SparkSQLImplConnection connection) throws SQLException {
		try {
			this.connection = connection;
			this.serverName = properties.get("serverName");
			// A missing or non-numeric port makes parseInt throw NumberFormatException, which is
			// not caught here and passes out unchecked.
			this.portNumber = Integer.parseInt(properties.get("portNumber"));
			this.encryptionMethod = properties.get("ENCRYPTIONMETHOD");
			this.exceptions = exceptions;
			// The encoding is fixed to UTF-8 whatever the properties say, and the decoder and
			// maxBytesPerChar are derived from it once.
			charEncoding = new Utf8Decoder(); 
			charDecoder = charEncoding.createDecoder();
			maxBytesPerChar = charEncoding.maxBytesPerChar();
			sequenceId = 0;
		} catch (CharsetException e) {
			throw exceptions.wrapException(e, "08001");
		}
	}

	/**
	 * Only drops the decoder reference; subclasses release their own resources, and HttpTransport
	 * calls this first.
	 */
	public void close() {
		charEncoding = null;
	}

	/**
	 * HttpTransport applies this through the request config rather than on a socket.
	 */
	public abstract void setSocketTimeout(int timeout) throws IOException;
	public abstract int getSocketTimeout() throws IOException;

	public abstract Socket getSocket();

	public abstract PacketReader getReader();

	public abstract PacketWriter getWriter();

}
