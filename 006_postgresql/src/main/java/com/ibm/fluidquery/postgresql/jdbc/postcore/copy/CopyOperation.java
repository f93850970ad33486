/*
 * Base for COPY transfers over one connection. Subclasses send the COPY statement and move the
 * data. processCopyMessages reads server replies until one that ends the current step, and passes
 * each CopyData payload to onCopyData. The message loop writes copyDone, updateCount and the copy
 * format codes. Subclasses read copyDone and updateCount between calls to processCopyMessages.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore.copy;

import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler;

import java.sql.SQLException;

public abstract class CopyOperation {
    protected final AbstractPostgresConnection context;
    protected CopyCommand.CopyParams copyParams;
    /**
     * Set when the server sends CopyDone; CopyOutFile loops until it is true.
     */
    protected boolean copyDone;
    /**
     * Row count from the most recent CommandComplete message.
     */
    protected int updateCount;
    /**
     * Filled from CopyInResponse or CopyOutResponse: one format code per column, plus the overall
     * format byte.
     */
    private int[] columnFormats;
    private int overallFormat;

    public CopyOperation(AbstractPostgresConnection context, CopyCommand.CopyParams copyParams) {
        this.context = context;
        this.copyParams = copyParams;
    }

    /**
     * Sends CopyFail, which asks the server to abort a copy-in in progress.
     */
    public void cancelCopy(ResponseHandler responseHandler) throws SQLException {
        responseHandler.startMessageDefault('f'); // CopyFail -- "copy-failed"
        responseHandler.claimInput();
        responseHandler.releaseOwner();
    }

    public abstract void transferData(ResponseHandler responseHandler) throws SQLException;

    public abstract void onCopyData(byte[] data) throws SQLException;

    /**
     * Messages '2', 'C' and CopyDone let the loop go on; an error, ReadyForQuery, a copy response,
     * one CopyData message, or 'D' or 'T' end it, so each call delivers at most one data payload.
     */
    protected void processCopyMessages(ResponseHandler responseHandler) throws SQLException {
        SQLException previousException = null;
        ByteStream input = responseHandler.getInput(); // response
        boolean finished = false;
        int actualLength;
        byte actualType;
        byte[] payload;
        while (!finished)
        {
            actualType = responseHandler.readMessage();
            actualLength = responseHandler.getMessageLength();
            switch (actualType) {
                case '2':
                {
                    responseHandler.skipMessageBody();
                    break;
                }
                case 'C': {
                    updateCount = responseHandler.parseUpdateCount();
                    break;
                }

                case 'E': // error
                {
                    // The error is kept and the loop stops; it is rethrown after the loop, wrapped
                    // with the file name.
                    previousException = responseHandler.parseError();
                    finished = true;
                    break;
                }

                case 'Z': { // Ready for Query (eom)
                    responseHandler.handleCopyCompletion();
                    finished = true;
                    break;
                }

                case 'G': //CopyInResponse
                case 'H': {
                    readFormatInfo(input);
                    finished = true;
                    break;
                }

                case 'c': // CopyDone
                {
                    responseHandler.skipMessageBody();
                    copyDone = true;
                    // A null payload tells the subclass that no more data follows; CopyOutFile
                    // clears its last chunk with it, so that chunk is not written twice.
                    onCopyData(null);
                    break;
                }

                case 'd':
                    // The body goes into a new array, so the subclass may keep it after the next
                    // message is read.
                    payload = new byte[actualLength];
                    input.readBytes(payload, 0, actualLength);
                    onCopyData(payload);
                    finished = true;
                    break;
                case 'D':
                case 'T': {
                    responseHandler.skipMessageBody();
                    finished = true;
                    break;
                }
                default: {
                    // Any other message type ends the transfer with error 7022, which names the
                    // type.
                    throw context.exceptions.createException(7022, new String[]{String.valueOf(actualType)});
                }
            }
        }
        if (previousException != null) {
            throw context.exceptions.createException(7023, new String[]{copyParams.getFileName(), previousException.getMessage()});
        }
    }

    private void readFormatInfo(ByteStream input) throws SQLException {
        // Layout of the copy response: one byte of overall format, a 16-bit column count, then one
        // 16-bit format code per column.
        overallFormat = input.readByte();
        short columnCount = input.readShort();
        columnFormats = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnFormats[i] = input.readShort();
        }
    }

    public int getUpdateCount() {
        return updateCount;
    }

}
