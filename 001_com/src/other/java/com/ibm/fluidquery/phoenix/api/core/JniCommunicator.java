/*
 * Turns one request byte array into one reply byte array. execute checks a five-byte header (a
 * type byte and a big-endian length), decodes the message into a ProtocolMessage and encodes the
 * reply. A type-31 message is a connect; if it succeeds, it creates and opens the ProtocolSession
 * that later requests are handed to, so a connect has to come before other message types. A
 * failure while decoding or handling becomes an encoded error reply, while a bad header or a
 * failure writing that error reply returns the fixed abort buffer. When CONFIG logging is enabled,
 * both directions are hex-dumped.
 */
package com.ibm.fluidquery.phoenix.api.core;

import com.ibm.fluidquery.phoenix6_00_0307.api.core.RequestReader;
import com.ibm.fluidquery.phoenix6_00_0307.api.core.ReplyWriter;
import com.ibm.fluidquery.phoenix6_00_0307.api.core.DriverLogger;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.sql.ProtocolException;
import com.ibm.fluidquery.phoenix6_00_0307.sql.ProtocolSession;
import com.ibm.fluidquery.phoenix6_00_0307.sql.SessionFactory;
import com.ibm.fluidquery.phoenix6_00_0307.sql.result.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * No field here is synchronised. responseBuffer, calendar and protocolSession are read and
 * replaced on every execute call, so concurrent calls on one instance would share them.
 */
public class JniCommunicator {
	static String revision = "$Revision: #1 $";
	private final ErrorFactory sessionHandler;
	/**
	 * Seeds each ReplyWriter and is then replaced by that writer's output. The array execute
	 * returns is therefore the same object passed to the next call's writer.
	 */
	private byte[] responseBuffer = new byte[4096];

	private final DriverLogger driverLogger;
	// Fixed reply returned when a request cannot be processed; carries the text "ABORT".
	private static final byte[] abortResponse = new byte[37];
	private static final int minMessageLength = 5;
	/**
	 * Passed to both RequestReader and ReplyWriter on every call; its time zone is logged at FINER
	 * when a connect runs.
	 */
	private final GregorianCalendar calendar = new GregorianCalendar();
	/**
	 * Stays null until a type-31 connect succeeds. A non-connect request that arrives first fails
	 * inside execute's inner try and comes back as an error reply.
	 */
	private ProtocolSession protocolSession;
	private static final int oldConnectType = 17;
	static char[] hexDigits;

	static {
		abortResponse[0] = 2;
		abortResponse[4] = 37;

		abortResponse[9] = 5;

		abortResponse[20] = 65;
		abortResponse[21] = 66;
		abortResponse[22] = 79;
		abortResponse[23] = 82;
		abortResponse[24] = 84;

		// Indexed by a 4-bit value in byteToHex; digits above 9 are upper case.
		hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
				'D', 'E', 'F' };
	}

	/**
	 * Each driver class is loaded by name with Class.forName, which also initialises it. Any
	 * Throwable is swallowed, including a missing class, so only the drivers present on the class
	 * path are initialised, and a failure in one does not stop the rest.
	 */
	public JniCommunicator(String driverName, String buildPattern) {
		try {
			Class.forName("com.ibm.fluidquery.jdbc.acton.ActOnDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.adp.ADPDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.amazons3.AmazonS3Driver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.box.BoxDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.cassandra.CassandraDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.concur.ConcurDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.dynamicscrm.DynamicsCRMDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.elasticsearch.ElasticSearchDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.eloqua.EloquaDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.googleanalytics.GoogleAnalyticsDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.googlebigquery.GoogleBigQueryDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.googlebigtable.GoogleBigTableDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.hbase.HBaseDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.hbase.HBaseDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.hubspot.HubSpotDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.jira.JiraDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.kintone.KintoneDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.marketo.MarketoDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.marvel.MarvelDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.miniords.MiniOrdsDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.mongodb.MongoDBDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.normand.NormandDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.odata.ODataDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.onedrive.OneDriveDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.oraclesalescloud.OracleSalesCloudDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.oracleservicecloud.OracleServiceCloudDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.ords.ORDSDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.pardot.PardotDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.paypal.PayPalDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.restful.RestfulDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.rollbase.RollbaseDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.sforce.SForceDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.servicenow.ServiceNowDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.solr.SolrDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.splunk.SplunkDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.sugarcrm.SugarCRMDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.sumologic.SumoLogicDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.swagger.SwaggerDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.teamcity.TeamCityDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.teampulse.TeamPulseDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.telligent.TelligentDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.twilio.TwilioDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.twitter.TwitterDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.xactly.XactlyDriver");
		} catch (Throwable ignored) {
		}
		try {
			Class.forName("com.ibm.fluidquery.jdbc.zendesk.ZendeskDriver");
		} catch (Throwable ignored) {
		}

		ProtocolSession.configure(buildPattern, driverName);

		String processName = ProtocolSession.loggerSuffix(driverName);

		// The logger name is a fixed prefix followed by the suffix ProtocolSession derives from
		// driverName, after configure has been given the build pattern and driver name.
		Logger jdbcLogger = Logger.getLogger("datadirect.cloud.drivercommunication." + processName);

		this.driverLogger = new DriverLogger(jdbcLogger);

		// The error factory is built with the shared driverLogger and a null first argument. It is
		// handed to ProtocolSession.connect on every connect.
		this.sessionHandler = new ErrorFactory(null, this.driverLogger);
	}

	/**
	 * Byte 0 is the message type, and bytes 1-4 hold a big-endian length counted from byte 0;
	 * bytes past that length are ignored. Example: a 12-byte buffer declaring length 9 logs a
	 * warning, decodes only bytes 0-8 and gives the reader a payload of 8 bytes starting at offset
	 * 1.
	 */
	public byte[] execute(byte[] request) {
		// This check must come before logging, because logBytes reads bytes[0].
		if ((request == null) || (request.length <= 0)) {
			return abort("Invalid request buffer");
		}
		int payloadLength;
		if (this.driverLogger.isConfigEnabled()) {
			logBytes(request, true);
		}
		// Below five bytes the length field is incomplete, and extractInt(request, 1) would read
		// past the end.
		if (request.length < 5) {
			return abort("Invalid request buffer length");
		}
		int messageLength = extractInt(request, 1);
		// The declared length must cover at least the header and must not exceed the buffer;
		// otherwise the reader and stream bounds below would be wrong.
		if ((messageLength < 5) || (messageLength > request.length)) {
			return abort("Invalid request message length");
		}
		if ((this.driverLogger.isConfigEnabled()) && (messageLength < request.length)) {
			String warning = "buffer length (" + request.length
					+ ") is greater than message length (" + messageLength + ")";

			this.driverLogger.message(warning).log(Level.CONFIG, "JniCommunicator.inputBytes");
		}

		try {
			try {
				ByteArrayInputStream byteStream = new ByteArrayInputStream(
						request, 0, messageLength);
				DataInputStream dataStream = new DataInputStream(
						byteStream);

				// Only the type byte is consumed here. The stream, now positioned after it, is
				// passed on to ProtocolMessage.read.
				int messageType = dataStream.read();

				// For type 0 requests longer than 20 bytes, checkForOldConnect may throw a version
				// mismatch. That exception falls into the inner catch and becomes an error reply.
				if ((messageType == 0) && (request.length > 20)) {
					checkForOldConnect(request);
				}

				payloadLength = messageLength - 1;
				byte[] payload = request;
				int payloadOffset = 1;

				RequestReader reader = new RequestReader(payload, payloadOffset, payloadLength,
						this.calendar);

				ProtocolMessage reply;
				// A connect is decoded with no session and goes to connect() instead of
				// protocolSession.handle.
				if (messageType == 31) {
					reply = ProtocolMessage.read(null, null, messageType, dataStream,
							reader, true);

					reply = connect(reply);
				} else {
					ProtocolMessage requestMessage = ProtocolMessage.read(this.protocolSession, null, messageType,
							dataStream, reader, true);

					reply = this.protocolSession.handle(requestMessage);
				}

				ReplyWriter writer = new ReplyWriter(this.responseBuffer, this.calendar);

				reply.write(writer, false);

				// The writer's output becomes the new responseBuffer, which is both the return
				// value and the next call's starting buffer.
				this.responseBuffer = writer.toByteArray();
			} catch (Throwable failure) {
				// Any Throwable from decoding or handling, including session errors and an absent
				// session, is encoded as an error reply rather than the abort buffer.
				ProtocolMessage errorReply = ProtocolMessage.fromThrowable(failure);

				ReplyWriter errorWriter = new ReplyWriter(this.responseBuffer, this.calendar);

				errorReply.write(errorWriter, false);

				this.responseBuffer = errorWriter.toByteArray();
			}
		} catch (Throwable fatal) {
			// Reached only when building or writing the error reply itself fails. getMessage may
			// be null, and abort logs whatever it receives.
			return abort(fatal.getMessage());
		}

		if (this.driverLogger.isConfigEnabled()) {
			logBytes(this.responseBuffer, false);

			logMemoryUsage("JNI after");
		}

		return this.responseBuffer;
	}

	/**
	 * Reads big-endian ints at offsets 0, 4 and 16; the caller guarantees more than 20 bytes.
	 * Example: bytes 0-3 = 0,0,0,24, bytes 4-7 = 0,0,0,17 and bytes 16-19 = 0,0,0,11. Since 24 >
	 * 20, the second int is 17, and 11 is not 12, versionMismatch(12, 11) is thrown.
	 */
	private final void checkForOldConnect(byte[] request) {
		int version;

		if ((extractInt(request, 0) > 20)
				&& (extractInt(request, 4) == 17)
				&& ((version = extractInt(request, 16)) != 12))
			throw ErrorFactory.versionMismatch(12, version);
	}

	/**
	 * Returns the same static array on every call, so callers must treat the returned bytes as
	 * read-only.
	 */
	private final byte[] abort(String reason) {
		this.driverLogger.message("ProtocolError").param("message", (Object) reason).log(Level.CONFIG,
				"JniCommunicator.abort");

		if (this.driverLogger.isConfigEnabled()) {
			logBytes(abortResponse, false);
		}

		return abortResponse;
	}

	/**
	 * Only a reply not marked failed yields a new session, built from its connection handle and
	 * settings and opened before the reply is returned. A failed connect leaves any earlier
	 * protocolSession in place.
	 */
	private final ProtocolMessage connect(ProtocolMessage request) throws ProtocolException {
		if (this.driverLogger.isFinerEnabled()) {
			this.driverLogger.entry().param("TimeZone", (Object) this.calendar.getTimeZone().toString()).log(
					Level.FINER, "JniCommunicator.connect");
		}

		ProtocolMessage reply = ProtocolSession.connect(this.driverLogger, this.sessionHandler,
				request);

		if (!reply.isFailed()) {
			this.protocolSession = SessionFactory.create(reply.connectionHandle(),
					reply.connectionSettings());

			this.protocolSession.open();
		}

		return reply;
	}

	/**
	 * Reads four bytes big-endian. Masking each with 0xFF stops sign extension, so bytes 00 00 01
	 * 02 give 258. A first byte of 0x80 or more gives a negative result, and offset+3 must lie
	 * inside the array or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static int extractInt(byte[] bytes, int offset) {
		int value = (bytes[(offset++)] & 0xFF) << 24;
		value += ((bytes[(offset++)] & 0xFF) << 16);
		value += ((bytes[(offset++)] & 0xFF) << 8);
		value += (bytes[offset] & 0xFF);
		return value;
	}

	/**
	 * Dumps at most 32 rows of 32 bytes, hex first and then printable text. The declared length is
	 * used, cut to the array length; an array shorter than the five-byte header is dumped whole.
	 */
	final void logBytes(byte[] bytes, boolean isRequest) {
		StringBuilder builder = new StringBuilder();
		byte messageType = bytes[0];
		int length = (bytes.length < 5) ? bytes.length : Math.min(extractInt(bytes, 1), bytes.length);
		// Integer.MAX_VALUE as both bounds means no index falls in the masked range unless the
		// connect branch below sets them.
		int maskStart = 2147483647;
		int maskEnd = 2147483647;

		// Type 0 dumps are capped at 20 bytes regardless of the declared length.
		if ((messageType == 0) && (length > 20)) {
			length = 20;
		}

		// For connect requests the length-prefixed block after offset 9 is masked in the dump.
		if ((messageType == 31) && (bytes.length >= 13)) {
			// The 4-byte length sits at offset 9, and the masked range starts right after it.
			// Example: a stored length of 6 masks offsets 13 through 18.
			int maskLengthOffset = 1 + 4 + 4;

			maskStart = maskLengthOffset + 4;
			maskEnd = maskStart + extractInt(bytes, maskLengthOffset);
		}

		int rowStart = 0;

		builder.append(ProtocolMessage.describeType(messageType));
		builder.append(" ");

		builder.append(isRequest ? " request: " : " reply: ");
		builder.append(length);
		builder.append(" bytes\r\n");

		while (true) {
			for (int index = rowStart; index < rowStart + 32; ++index) {
				if (index < length) {
					byte[] source = bytes;
					int position = index;
					// Masked bytes print as hex CC here and as '*' in the text column below, so
					// the real content never reaches the log.
					byte shown = (((position >= maskStart) && (position < maskEnd)) ? -52
							: source[position]);

					builder.append(byteToHex(shown));
				} else {
					builder.append("  ");
				}
				builder.append(' ');
			}

			builder.append("        ");
			for (int index = rowStart; index < rowStart + 32; ++index) {
				if (index < length) {
					byte[] source = bytes;
					int position = index;
					byte shown = (((position >= maskStart) && (position < maskEnd)) ? 42
							: source[position]);

					builder.append(byteToASCII(shown));
				} else {
					builder.append(' ');
				}
			}
			builder.append("\r\n");
			rowStart += 32;

			// Stops once the next row would start past the dumped length. A zero-length dump still
			// prints one blank row.
			if (rowStart > length) {
				builder.append("\r\n");
				break;
			}

			// The dump is capped at 1024 bytes, which is 32 rows of 32.
			if (rowStart >= 1024) {
				builder.append("(truncating output)\r\n");

				break;
			}

		}

		this.driverLogger.message(builder.toString()).log(Level.CONFIG,
				"JniCommunicator.logBytes");
	}

	/**
	 * Dumps from offset to the end of the array with no row cap, starting rows on multiples of 32
	 * so each byte keeps its column. Example: offset 40 starts the row at 32, with its first 8
	 * columns blank.
	 */
	final void logExtraBytes(byte[] bytes, int offset) {
		StringBuilder builder = new StringBuilder();
		int length = bytes.length;

		int rowStart = offset - offset % 32;

		builder.append("offset: " + offset);
		builder.append("  full length: " + length + "\r\n");
		do {
			for (int index = rowStart; index < rowStart + 32; ++index) {
				if ((index >= offset) && (index < length)) {
					builder.append(byteToHex(bytes[index]));
				} else {
					builder.append("  ");
				}
				builder.append(' ');
			}

			builder.append("        ");
			for (int index = rowStart; index < rowStart + 32; ++index) {
				if ((index >= offset) && (index < length)) {
					builder.append(byteToASCII(bytes[index]));
				} else {
					builder.append(' ');
				}
			}
			builder.append("\r\n");
			rowStart += 32;
		} while (rowStart <= length);

		builder.append("\r\n");

		this.driverLogger.message(builder.toString()).log(Level.CONFIG,
				"JniCommunicator.logExtraBytes");
	}

	/**
	 * The shift works on the sign-extended byte, and the 0xF mask keeps only the nibble, so -1
	 * gives "FF" and 10 gives "0A".
	 */
	static char[] byteToHex(byte value) {
		return new char[] { hexDigits[(value >> 4 & 0xF)], hexDigits[(value & 0xF)] };
	}

	static char byteToASCII(byte value) {
		// Because byte is signed, values 128-255 arrive negative and fall under the <= 31 test, so
		// they print as '.' just like 127 and the control codes.
		return ((value <= 31) || (value >= 127) ? '.' : (char) value);
	}

	/**
	 * Figures are whole mebibytes by integer division, so 1.5 MiB logs as 1. inUse is total minus
	 * free. This entry is logged at FINE, while the caller gates it on CONFIG.
	 */
	private final void logMemoryUsage(String label) {
		Runtime runtime = Runtime.getRuntime();
		long maxMemory = runtime.maxMemory();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();

		this.driverLogger.message("Memory Usage");

		this.driverLogger.longParam("max", maxMemory / 1048576L);
		this.driverLogger.longParam("total", totalMemory / 1048576L);
		this.driverLogger.longParam("free", freeMemory / 1048576L);
		this.driverLogger.longParam("inUse", (totalMemory - freeMemory) / 1048576L);

		this.driverLogger.log(Level.FINE, label);
	}
}
