/*
 * Downloads a COPY result into a local file. After the statement and its CopyOutResponse, it calls
 * processCopyMessages once per CopyData message and writes each chunk it receives through
 * onCopyData. It stops when the server sends CopyDone.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore.copy;

import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class CopyOutFile extends CopyOperation {
    /**
     * The latest chunk from onCopyData; it becomes null on CopyDone, so the final pass writes
     * nothing.
     */
    private byte[] pendingData;

    public CopyOutFile(AbstractPostgresConnection connection, CopyCommand.CopyParams copyParams) {
        super(connection, copyParams);
    }

    @Override
    public void transferData(ResponseHandler responseHandler) throws SQLException {
        responseHandler.startMessageDefault('Q').sendQuery(copyParams.getCopySql()); // V3_QUERY ...

        responseHandler.claimInput();
        // Returns once CopyOutResponse arrives, before the file is created.
        processCopyMessages(responseHandler);
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(new File(copyParams.getFileName()));
            while (!copyDone) {
                processCopyMessages(responseHandler);
                if (pendingData != null) {
                    outStream.write(pendingData);
                }
            }

        } catch (IOException ioException) {
            // If the file cannot be opened or written, the remaining copy messages are still read
            // until CopyDone, and only then is error 7021 thrown.
            while (!copyDone) {
                processCopyMessages(responseHandler);
            }
            throw context.exceptions.createException(7021, new String[]{copyParams.getFileName(), ioException.getMessage()});
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onCopyData(byte[] data) throws SQLException {
        pendingData = data;
    }
}
