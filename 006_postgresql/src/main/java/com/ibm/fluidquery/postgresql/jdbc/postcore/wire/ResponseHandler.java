package com.ibm.fluidquery.postgresql.jdbc.postcore.wire;

import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.FieldDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.CachedRow;
import com.ibm.fluidquery.postgresql.jdbc.base.WarningQueue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;
import com.ibm.fluidquery.postgresql.jdbc.postcore.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.postcore.ColumnInfo;
import com.ibm.fluidquery.postgresql.jdbc.postcore.StreamDecodable;
import com.ibm.fluidquery.postgresql.util.ByteCodec;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class ResponseHandler {

	private ByteStream input;
	private MessageBuffer spareStream;
	private MessageSender sender;
	PgSession connection;
	private WarningQueue warnings;
	byte[] stringBuffer;
	public boolean inError;
	public boolean cancelRequested;
	public byte messageType;
	int messageLength;
	SQLException lastError;

	public ResponseHandler(PgSession connection, WarningQueue warnings) {
		this.connection = connection;
		this.sender = connection.messageSender;
		this.input = connection.mainInput;
		this.warnings = warnings;
	}

	public ByteStream getInput() {
		return input;
	}

	/**
	 * Starts a message in default mode without flushing.
	 */
	public MessageSender startMessageDefault(char type) throws SQLException {
		return startTypedMessage(type, QueryMode.DEFAULT, false);
	}

	/**
	 * Starts a message in default mode.
	 */
	public MessageSender startMessage(char type, boolean flush) throws SQLException {
		return startTypedMessage(type, QueryMode.DEFAULT, flush);
	}

	/**
	 * Starts a message, first draining or buffering any responses still pending on the input.
	 */
	public MessageSender startTypedMessage(char type, QueryMode mode, boolean flush) throws SQLException {
		if (connection.baseConnection.checkPending) {
			connection.baseConnection.runCheck();
		}

		// Responses already sent on the shared input must be consumed first, or the new reply
		// would be read by the wrong handler. Our own are discarded; another handler's are copied
		// into its spare buffer.
		if (connection.inputOwner != null) {
			if (connection.inputOwner == this) {
				// Discard our own pending responses
				drainToReady();
			} else {
				connection.inputOwner.bufferUntilReady();
			}
		}

		// Whatever is still unread in our spare buffer belongs to an earlier request, so it is
		// dropped before a new one begins.
		if (input == spareStream) {
			// If we are reading from the spare stream, then we can just throw it away.
			spareStream.reset();
			input = connection.mainInput;
		}

		sender.begin(type, mode, flush);
		return sender;
	}

	/**
	 * Flushes any pending output.
	 */
	public void flushSender() {
		sender.flush();
	}

	public void clearError() {
		input.resetState();
		lastError = null;
	}

	/**
	 * Sends the pending message and makes this handler the owner of the input stream.
	 */
	public ByteStream claimInput() throws SQLException {
		sender.send();
		connection.inputOwner = this;
		input.resetState();
		lastError = null;
		return input;
	}

	public ByteStream claimInputIf(boolean claim) throws SQLException {
		// With claim false this only sends and leaves ownership and error state alone.
		if (claim) {
			connection.inputOwner = this;
			input.resetState();
			lastError = null;
		}
		sender.send();
		return input;
	}

	/**
	 * Releases ownership of the input stream.
	 */
	public void releaseOwner() {
		connection.inputOwner = null;
	}

	/**
	 * Drains the input stream to ReadyForQuery.
	 */
	public void drainToReady() throws SQLException {
		if (input != spareStream) {
			// 90 is the ReadyForQuery type byte 'Z'.
			byte ready = (byte) 90;
			boolean inError = false;

			while (true) {
				byte type = readMessageHeader();

				// An error in the drained responses ends through handleCopyCompletion, which never
				// closes an open transaction; a clean run uses finishCompletion.
				if (type == ready) {
					if (inError) {
						handleCopyCompletion();
						return;
					}
					finishCompletion();
					return;
				} else if (type == (byte) 'E') {
					inError = true;
				}

				input.skip(messageLength);
			}
		} else {
			// Reading from the spare buffer: just discard it.
			spareStream.reset();
		}
	}

	/**
	 * Copies the pending responses up to and including ReadyForQuery into the spare buffer,
	 * so that the shared input stream can be used by another handler.
	 */
	public void bufferUntilReady() throws SQLException {
		if (spareStream == null)
			spareStream = new MessageBuffer(connection);
		else
			spareStream.reset();

		try {
			int fileMode = -1;

			// Backup remaining input
			boolean finished = false;
			while (!finished) {
				int remaining = input.limit - input.position;
				if (remaining < 6)
				{
					input.fill(6 - remaining);
				}

				int offset = input.position;
				byte type = input.buffer[offset++];
				// The 6-byte fill covers the type byte, the 4-byte length and, for ReadyForQuery,
				// the status byte that offset points at once the header is parsed.
				int messageLength = ((input.buffer[offset++] & 0xff) << 24) | ((input.buffer[offset++] & 0xff) << 16)
						| ((input.buffer[offset++] & 0xff) << 8) | (input.buffer[offset++] & 0xff);

				// Add on entire message, including the byte code and length!
				spareStream.append(input.readBlock(1 + messageLength));

				if (type == (byte) 'Z') {
					finished = true;
					// This is the ReadyForQuery transaction status; 'T' means the session is
					// inside a transaction block.
					fileMode = input.buffer[offset] & 0xff;
				}
			}

			// From here on this handler replays its responses from the copy, and the shared input
			// is free for the caller that forced the buffering.
			input = spareStream;
			connection.inputOwner = null;

			// The open transaction is closed here for mode 2, which is why finishCompletion skips
			// that step when it replays from the spare buffer.
			if (fileMode == (int) 'T') {
				connection.baseConnection.transactionState.idle = false;
				if (connection.transactionErrorMode == 2) {
					connection.baseConnection.closeOpenTransaction();
				}
			}
		} catch (Exception e) {
			throw connection.errorFactory.create(6001, new String[] { e.getMessage() });
		}
	}

	/**
	 * Reads a zero-terminated string that is split across input buffers into stringBuffer.
	 *
	 * @return index of the zero terminator within stringBuffer.
	 */
	private int readStringIntoBuffer() throws SQLException {
		// A string can never be longer than its message body, so messageLength bytes always hold
		// it.
		if (stringBuffer == null || stringBuffer.length < messageLength) {
			stringBuffer = new byte[messageLength];
		}

		// Copy the non zero-terminated contents of input into stringBuffer
		System.arraycopy(input.buffer, input.position, stringBuffer, 0, input.limit - input.position);

		// The input is emptied so every later read lands directly in stringBuffer after the bytes
		// already copied.
		int bytesRead = input.limit - input.position;
		input.limit = 0;
		input.position = 0;

		// Append to this buffer all bytes up until the zero termination
		int posZero = -1;
		while (posZero == -1) {
			int bytesToReadToFillBuffer;
			// Each read is capped at the input buffer size. This keeps the bytes past the
			// terminator, which all come from the last read, small enough to fit back into
			// input.buffer.
			if (input.buffer.length < stringBuffer.length - bytesRead)
				bytesToReadToFillBuffer = input.buffer.length;
			else
				bytesToReadToFillBuffer = stringBuffer.length - bytesRead;

			int newBytesRead = input.read(stringBuffer, bytesRead, bytesToReadToFillBuffer);
			int newPosZero = bytesRead;
			for (; newPosZero < bytesRead + newBytesRead; newPosZero++) {
				if (stringBuffer[newPosZero] == '\0') {
					posZero = newPosZero;
					break;
				}
			}

			bytesRead += newBytesRead;
		}

		if (posZero < bytesRead) {
			// Put any remaining contents back into input
			int extraBytes = bytesRead - posZero - 1;
			// Bytes read past the terminator belong to the next field or message, so they are put
			// back as unread input.
			System.arraycopy(stringBuffer, posZero + 1, input.buffer, 0, extraBytes);

			input.position = 0;
			input.limit = extraBytes;
		}

		// The string starts at index 0, so this is also its length in bytes.
		return posZero;
	}

	public final String readString() throws SQLException {
		int posZero = -1;
		for (int scan = input.position; scan < input.limit; scan++) {
			if (input.buffer[scan] == 0) {
				posZero = scan;
				break;
			}
		}

		String result = null;
		try {
			if (posZero == -1) {
				int messageStringLength = readStringIntoBuffer();
				result = connection.charDecoder.decode(stringBuffer, 0, messageStringLength);
			} else {
				result = connection.charDecoder.decode(input.buffer, input.position, posZero - input.position);
				input.position = posZero + 1;
			}
		} catch (CharsetException e) {
			throw connection.errorFactory.create(6001, new String[] { e.getMessage() });
		}

		return result;
	}

	public final int matchString(byte[][] captions) throws SQLException {
		int posZero = -1;
		for (int scan = input.position; scan < input.limit; scan++) {
			if (input.buffer[scan] == 0) {
				posZero = scan;
				break;
			}
		}

		int offset, messageStringLength;
		byte[] buffer;
		if (posZero == -1) {
			messageStringLength = readStringIntoBuffer();
			buffer = stringBuffer;
			offset = 0;
		} else {
			buffer = input.buffer;
			offset = input.position;
			messageStringLength = (posZero - input.position);
			input.position = (posZero + 1);
		}

		// Try to match the buffer against one of the captions
		for (int i = 0; i < captions.length; i++) {
			byte[] decodedCopy = captions[i];
			// Comparison is on raw bytes with no charset decoding, and the string is consumed
			// whether or not a caption matches.
			if (decodedCopy.length == messageStringLength) {
				boolean match = true;
				for (int j = 0; j < messageStringLength; j++) {
					if (decodedCopy[j] != buffer[offset + j]) {
						match = false;
						break;
					}
				}

				if (match)
					return i;
			}
		}

		return -1;
	}

	public final void skipString() throws SQLException {
		int posZero = -1;
		while (posZero == -1) {
			while (input.position < input.limit) {
				// Consumes through the terminator, refilling one byte at a time when the buffer
				// runs out.
				if (input.buffer[input.position++] == 0) {
					return;
				}
			}

			input.fill(1);
		}
	}

	/**
	 * Skips to the end of the current message.
	 */
	public void skipMessageBody() throws SQLException {
		input.skip(messageLength);
	}

	public byte peekByte() throws SQLException {
		boolean ok = true;
		if (input.position >= input.limit)
			try {
				input.fill(1);
			} catch (Exception e) {
				ok = false;
			}
		// A failed fill yields 0 instead of an exception, so loops such as the 'D' scan in
		// readColumnMetadata stop at end of input. The position never advances.
		return ok ? input.buffer[input.position] : 0;
	}

	/**
	 * Reads messages, processing notices, until the first message that is not a notice.
	 * An error message is thrown as an exception.
	 *
	 * @return the first valid message type byte.
	 */
	public byte readMessage() throws SQLException {
		while (true) {
			messageType = input.readByte();
			// messageLength is the body length, without the 4-byte length field. A length field of
			// 9 gives a 5-byte body.
			messageLength = input.readInt() - 4;

			if (messageType != 'N') {
				break;
			}

			processNotice();
		}

		if (messageType == 'E') {
			throw parseError();
		} else {
			return messageType;
		}
	}

	/**
	 * Reads only the message header.
	 *
	 * @return the message type byte.
	 */
	public byte readMessageHeader() throws SQLException {
		messageType = input.readByte();
		messageLength = input.readInt() - 4;
		return messageType;
	}

	/**
	 * Processes a notice, adding its message and hint as a warning.
	 *
	 * @return the SQLSTATE code of the notice.
	 */
	public String processNotice() throws SQLException {
		inError = false;
		byte type = input.readByte();
		String msg = "";
		StringBuilder alertMessage = new StringBuilder();

		// Each field is a type byte plus a zero-terminated string, and a 0 type byte ends the
		// list. The message gets ". " appended before the hint.
		while (type != 0) {
			switch (type) {
				case 'C': // SQLSTATE Code
					msg = readString();
					break;

				case 'S': // Severity - ignored
					skipString();
					break;

				case 'M': // Message - our warning
					alertMessage.append(readString()).append(". ");
					break;

				case 'H': // Hint
					alertMessage.append(readString());
					break;

				default: // Ignored

					skipString();
					break;
			}

			type = input.readByte();
		}

		// A warning is added only when a message or hint was present; the SQLSTATE is returned, or
		// "" if none was sent.
		if (alertMessage.length() > 0) {
			warnings.addWarning(6001, new String[] { alertMessage.toString() });
		}

		return msg;
	}

	/**
	 * Processes an ERROR message.
	 */
	public SQLException parseError() throws SQLException {
		inError = false;
		byte type = input.readByte();
		String sqlstate = "";
		StringBuilder errorMessage = new StringBuilder();

		while (type != 0) {
			switch (type) {
				case 'C': // SQLSTATE Code
					sqlstate = readString();
					break;

				case 'S': // Error Severity - ignored
					skipString();
					break;

				case 'M': // Message
					errorMessage.append(readString()).append(". ");
					break;

				case 'H': // Hint
					errorMessage.append(readString());
					break;

				default: // Ignored
					skipString();
					break;
			}

			type = input.readByte();
		}

		// Server shutdown (57P01) is reported as 08S01 so callers see a lost connection.
		if ("57P01".equalsIgnoreCase(sqlstate)) {
			// Report a server shutdown as a communication link failure
			sqlstate = "08S01";
		}

		String[] msgArgs = { errorMessage.toString() };
		// manufacture and return the error
		lastError = connection.errorFactory.createWithState(6001, msgArgs, sqlstate, 0);

		// If ReadyForQuery follows on the main input, complete the transaction handling now
		if (input != spareStream) {
			boolean ok = true;
			if (input.position >= input.limit)
				try {
					input.fill(1);
				} catch (Exception e) {
					ok = false;
				}
			// A trailing ReadyForQuery is consumed now so finishTransaction can record the
			// transaction state and chain any rollback notice onto lastError.
			if (ok && input.buffer[input.position] == (byte) 'Z') {
				readMessage();
				finishTransaction();
			}
		}


		return lastError;
	}

	/**
	 * Reads a table of field descriptions.
	 *
	 * @param con Owning connection
	 * @param result Resultset, either binary or text
	 */
	public void readFieldDescriptions(AbstractPostgresConnection con, CachedRow result, boolean binary)
			throws SQLException {
		// Get the number of fields
		int nf = input.readShort(), i = 0, n = binary ? 1 : 0;

		while (i < nf) {
			FieldDescriptor fd = new FieldDescriptor();

			// Only the type OID is read per field; every other attribute comes from describeType.
			fd.oid = input.readInt(); // Type OID

			ColumnInfo ci = con.fillTypeInfoByOid(fd.oid, -1, -1, DatabaseMetaData.columnNullableUnknown, -1);
			fd.sqlType = ci.typeCode;

			fd.precision = ci.precision;
			fd.scale = ci.scale;
			fd.displaySize = ci.displaySize;
			fd.maxLength = ci.radix;
			fd.charset = ci.encoding;

			fd.nullable = 2;
			fd.searchable = 1;

			// Create the BinaryCodec
			fd.codec = BinaryCodec.forSqlType(fd.sqlType);
			result.setField(n++, fd);

			i++;
		}
	}

	public ColumnDescriptor[] readColumnMetadata(boolean max, ColumnDescriptor[] cd, int mark) throws SQLException {
		int tableId = 0;
		int colNumber = 0;
		int found = 0;
		int consumed = 0;
		byte[] buffer = new byte[256];

		input.readShort(); // Column attribute count
		consumed += 2;

		// Expects the row-description header to have been read already; its column list is skipped
		// because only the data rows are used.
		input.skip(messageLength - consumed);

		// Process the attribute rows
		while ('D' == peekByte()) {
			consumed = 0;
			// consumed must count every byte read from this row so that the final skip lands on
			// the next message.
			readMessageHeader();

			input.readShort(); // Unused attribute count
			consumed += 2;

			// Table OID
			int protoLength = input.readInt();
			consumed += 4;

			// A length of zero or less (NULL) reads no bytes and leaves the previous value in
			// place.
			if (protoLength > 0) {
				input.readFully(buffer, 0, protoLength);
				consumed += protoLength;
				tableId = Integer.parseInt(ByteCodec.toAsciiString(buffer, protoLength));
			}

			// Column number
			protoLength = input.readInt();
			consumed += 4;

			if (protoLength > 0) {
				input.readFully(buffer, 0, protoLength);
				consumed += protoLength;
				colNumber = Integer.parseInt(ByteCodec.toAsciiString(buffer, protoLength));
			}

			// Apply the attribute to the first column descriptor with the same table and column number.
			for (int i = 0; i < cd.length; i++) {
				ColumnDescriptor colDesc = cd[i];

				if (tableId == colDesc.tableOid && colNumber == colDesc.columnNumber) {
					found++;

					if (connection.baseConnection.useDatabaseAsCatalog()) {
						colDesc.catalogName = connection.baseConnection.getDatabaseName();
					}

					// Read the attribute fields 3 to 9
					int factor = 3;
					// Fields 3 to 9 are read only for a matching descriptor; otherwise the skip
					// below passes over them.
					while (factor <= 9) {
						// Field length
						protoLength = input.readInt();
						consumed += 4;

						if (protoLength > buffer.length) {
							// Use larger buffer
							buffer = new byte[protoLength];
						}

						if (protoLength > 0) {
							input.readFully(buffer, 0, protoLength);
							consumed += protoLength;

							switch (factor) {
								case 7: { // Not-null flag
									String nullable = ByteCodec.toAsciiString(buffer, protoLength);
									// Only "f" sets 1; any other text sets 0.
									colDesc.nullable = nullable.equals("f") ? 1 : 0;
									break;
								}
								case 5:
									colDesc.name = colDesc.label = decodeString(buffer, protoLength);
									break;
								case 8: { // Column default
									String def = ByteCodec.toAsciiString(buffer, protoLength);
									// max selects exact "identity" matching; otherwise any default
									// that starts with "nextval" counts as auto-increment.
									if (max) {
										colDesc.autoIncrement = def.equals("identity");
									} else {
										colDesc.autoIncrement = def.startsWith("nextval");
									}
									break;
								}
								case 3: // Schema name
									colDesc.schemaName = decodeString(buffer, protoLength);
									break;
								case 4: // Table name
									colDesc.tableName = decodeString(buffer, protoLength);
									break;
								case 9:
									// Store updatability for querying later.
									String editable = ByteCodec.toAsciiString(buffer, protoLength);
									if (editable.equals("u")) {
										// 'u' = Updatable column.
										colDesc.writable = true;
									} else {
										colDesc.writable = false;
									}
									break;
							}

						}
						factor++;
					}
					break;
				}
			}

			input.skip(messageLength - consumed);
		}

		// When not every descriptor was filled directly, later descriptors for the same table and
		// column copy from the first filled one with a non-empty table name.
		if (found + mark != cd.length) {
			// Copy metadata to later columns of the same table and column number
			for (int i = 0; i < cd.length; i++) {
				if (cd[i].tableName.length() > 0) {
					for (int j = i + 1; j < cd.length; j++) {
						if (cd[j].tableOid == cd[i].tableOid && cd[j].columnNumber == cd[i].columnNumber) {
							cd[j].baseColumnName = cd[i].baseColumnName;
							cd[j].catalogName = cd[i].catalogName;
							cd[j].tableName = cd[i].tableName;
							cd[j].name = cd[j].label = cd[i].name;
							cd[j].nullable = cd[i].nullable;
							cd[j].autoIncrement = cd[i].autoIncrement;
							cd[j].writable = cd[i].writable;
						}
					}
				}
			}
		}
		// The reply is consumed through ReadyForQuery before returning.
		drainToReady();
		return cd;
	}

	public ColumnDescriptor[] readColumnInfos(AbstractPostgresConnection con, boolean sql) throws SQLException {
		int i = 0, nf = input.readShort();
		ColumnDescriptor[] cd = new ColumnDescriptor[nf];

		while (i < nf) {
			cd[i] = new ColumnDescriptor();
			cd[i].name = cd[i].label = readString();

			// Field order follows the row description: name, table OID, column number, type OID,
			// size, modifier, then a 2-byte format code that is skipped.
			cd[i].tableOid = input.readInt(); // Table OID
			cd[i].columnNumber = input.readShort(); // Column Number
			cd[i].typeOid = input.readInt(); // Column Type
			cd[i].typeSize = input.readShort(); // Type size
			cd[i].typeModifier = input.readInt(); // Type modifier
			input.skip(2); // Ignore format

			if (sql)
				cd[i].sqlType = (short) con.fillTypeInfoByOid(cd[i].typeOid, cd[i].typeModifier, cd[i].typeSize, DatabaseMetaData.columnNullableUnknown, -1).typeCode;
			else
				cd[i].sqlType = 0;

			cd[i].prepare(con);
			i++;
		}

		return cd;
	}

	public void readColumnValues(ColumnDescriptor[] cd) throws SQLException {
		// Get the number of values
		int nf = input.readShort(), i = 0;

		// For each value
		while (i < nf) {
			// Each reader consumes exactly its own value; cd must have at least nf entries.
			((StreamDecodable) cd[i].resultValue).readFrom(input);
			i++;
		}
	}

	public void handleCopyCompletion() throws SQLException {
		inError = false; // Clear error flag
		byte type = input.readByte();
		if (spareStream != null)
			try {
				// And reset the stream
				spareStream.reset();
			} catch (Exception e) {
			}

		// Connected to main input stream again
		input = connection.mainInput;

		// Release connection
		if (connection.inputOwner == this) {
			connection.inputOwner = null;
		}

		// Idle
		if (type == 'I') {
			connection.baseConnection.transactionState.idle = true;
		}
		// In a transaction block
		else if (type == 'T') {
			connection.baseConnection.transactionState.idle = false;
		}
	}

	/**
	 * Completes processing of a ReadyForQuery message.
	 */
	public void finishCompletion() throws SQLException {
		// Clear error flag
		inError = false;

		byte type = input.readByte();
		if (spareStream != null)
			try {
				// And reset the stream
				spareStream.reset();
			} catch (Exception e) {
			}

		// Release connection
		if (connection.inputOwner == this) {
			connection.inputOwner = null;
		}

		if (type == 'I') // Idle
		{
			connection.baseConnection.transactionState.idle = true;
		} else if (type == 'T') // Transaction
		{
			connection.baseConnection.transactionState.idle = false;

			// Check transaction mode
			if ((input != spareStream) && (connection.transactionErrorMode == 2)) {
				connection.baseConnection.closeOpenTransaction();
			}
		}

		// Switched back only after the status byte is read, because that byte may still come from
		// the spare buffer.
		input = connection.mainInput;
	}

	/**
	 * Called to complete a transaction after an error.
	 */
	public void finishTransaction() throws SQLException {
		// Clear error flag
		inError = false;
		byte type = input.readByte();
		if (spareStream != null)
			try {
				// And reset the stream
				spareStream.reset();
			} catch (Exception e) {
			}

		// Release connection
		if (connection.inputOwner == this) {
			connection.inputOwner = null;
		}

		if (type == 'I') // Idle
		{
			connection.baseConnection.transactionState.idle = true;
		} else if (type == 'E') // Failed transaction
		{
			if (connection.transactionErrorMode == 1) {
				// The error is saved and restored around the rollback so the original error stays
				// at the head of the chain, with the rollback notice chained after it.
				SQLException temp = lastError;
				connection.baseConnection.executeSql("ROLLBACK");
				SQLException additional = connection.errorFactory.createFor(7005);
				lastError = temp;
				lastError.setNextException(additional);
			} else if (connection.transactionErrorMode == 2) {
				SQLException temp = lastError;
				connection.baseConnection.rollbackTransaction();
				SQLException additional = connection.errorFactory.createFor(7006);
				lastError = temp;
				lastError.setNextException(additional);
			}
		} else if (type == 'T') // Transaction
		{
			// Check transaction mode
			if ((input != spareStream) && (connection.transactionErrorMode == 2)) {
				connection.baseConnection.closeOpenTransaction();
			}
		}

		// Back to the main input stream
		input = connection.mainInput;
	}

	public final int parseUpdateCount() throws SQLException {
		// Need to ensure complete message fits in input buffer
		if (input.position + messageLength >= input.limit) {
			input.fill(messageLength - (input.limit - input.position));
		}

		byte[] src = input.buffer;
		int pos = input.position;

		if (src[pos] == (byte) 'I' && src[pos + 1] == (byte) 'N' && src[pos + 2] == (byte) 'S'
				&& src[pos + 3] == (byte) 'E' && src[pos + 4] == (byte) 'R' && src[pos + 5] == (byte) 'T'
				&& src[pos + 6] == (byte) ' ') {
			// Insert: "INSERT oid count"
			input.position += 7; // Skip "INSERT "
			// An INSERT tag carries an OID before the count; this skips through the space after
			// it.
			while (src[input.position++] != (byte) ' ') {
			}
		} else if (src[pos] == (byte) 'D' && src[pos + 1] == (byte) 'E' && src[pos + 2] == (byte) 'L'
				&& src[pos + 3] == (byte) 'E' && src[pos + 4] == (byte) 'T' && src[pos + 5] == (byte) 'E'
				&& src[pos + 6] == (byte) ' ') {
			// Delete: "DELETE count"
			input.position += 7; // Skip "DELETE "
		} else if (src[pos] == (byte) 'U' && src[pos + 1] == (byte) 'P' && src[pos + 2] == (byte) 'D'
				&& src[pos + 3] == (byte) 'A' && src[pos + 4] == (byte) 'T' && src[pos + 5] == (byte) 'E'
				&& src[pos + 6] == (byte) ' ') {
			// Update: "UPDATE count"
			input.position += 7; // Skip "UPDATE "
		} else if (src[pos] == (byte) 'S' && src[pos + 1] == (byte) 'E' && src[pos + 2] == (byte) 'L'
				&& src[pos + 3] == (byte) 'E' && src[pos + 4] == (byte) 'C' && src[pos + 5] == (byte) 'T') {
			// Select: no update count
			input.position += messageLength; // Skip the message
			return -1;
		} else if (src[pos] == (byte) 'B' && src[pos + 1] == (byte) 'E' && src[pos + 2] == (byte) 'G'
				&& src[pos + 3] == (byte) 'I' && src[pos + 4] == (byte) 'N' && src[pos + 5] == (byte) '\0') {
			// Begin: no update count
			input.position += 6; // Skip "BEGIN" and terminator
			// A BEGIN tag has no count and clears the pending-begin flag.
			connection.beginPending = false;
			return -1;
		} else if (src[pos] == (byte) 'C' && src[pos + 1] == (byte) 'O' && src[pos + 2] == (byte) 'P'
				&& src[pos + 3] == (byte) 'Y' && src[pos + 4] == (byte) ' ') {
			// Copy. Always followed by count
			input.position += 5; // Skip "COPY "
		} else {
			input.position += messageLength; // Skip the message
			// Unknown tags report 0 rows.
			return 0;
		}

		int updateCount = 0;
		while (src[input.position] != '\0') {
			// 48 is '0'. "UPDATE 12" gives 1 * 10 + 2 = 12.
			updateCount = updateCount * 10 + (src[input.position] - 48);
			input.position++;
		}

		input.position++; // Skip null term.
		return updateCount;
	}

	public int getMessageLength() {
		return messageLength;
	}

	public WarningQueue getWarnings() {
		return warnings;
	}

	private String decodeString(byte[] buffer, int length) {
		String result = "";
		
		Decoder decoder = connection.getDecoder();
		
		try
		{
			// A decoding failure yields "" and a warning, not an exception.
			result = decoder.decode(buffer, 0, length);
		}
		catch (CharsetException e)
		{
			warnings.addWarning(6001, new String[] {e.getMessage() } );
		}
		
		return result;
	}
}
