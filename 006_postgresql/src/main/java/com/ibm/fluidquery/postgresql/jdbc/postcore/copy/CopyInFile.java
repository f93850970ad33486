/*
 * Uploads a local file to the server with a COPY statement. It sends the statement, waits for the
 * server to accept copy-in, streams the file as CopyData messages and then ends the copy. The
 * CopyDone step runs in a finally block, so it is sent even when reading the file fails.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore.copy;

import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class CopyInFile extends CopyOperation {
    public CopyInFile(AbstractPostgresConnection context, CopyCommand.CopyParams copyParams) {
        super(context, copyParams);
    }

    @Override
    public void transferData(ResponseHandler responseHandler) throws SQLException {

        responseHandler.startMessageDefault('Q').sendQuery(copyParams.getCopySql()); // V3_QUERY ...
        responseHandler.claimInput();
        // Returns on CopyInResponse, or throws if the server answered with an error; either way
        // this happens before the file is opened.
        processCopyMessages(responseHandler);
        responseHandler.releaseOwner();

        InputStream inStream = null;
        byte[] bytes;
        int bufferLen = 65536;
        try {
            inStream = new FileInputStream(new File(copyParams.getFileName()));
            bytes = new byte[bufferLen];
            int actualLength;
            // Each read of up to 64 KiB goes out as its own CopyData message; the loop ends when
            // read no longer returns a positive count.
            while ((actualLength = inStream.read(bytes)) > 0) {
                responseHandler.startMessageDefault('d').writeBytes(bytes, 0, actualLength); // 'd' = V3_COPY_DATA
                responseHandler.claimInput();
                responseHandler.releaseOwner();
            }
        } catch (IOException ioException) {
            throw context.exceptions.createException(7021, new String[]{copyParams.getFileName(), ioException.getMessage()});
        } finally {
            try {
                try {
                    responseHandler.startMessageDefault('c'); // 'copy-done' i.e. completed end of file
                    responseHandler.claimInput();
                    // Reads until ReadyForQuery and picks up the update count from CommandComplete
                    // on the way.
                    processCopyMessages(responseHandler);
                } finally {
                    if (inStream != null) {
                        inStream.close();
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onCopyData(byte[] data) throws SQLException {
        // no-op
    }
}
