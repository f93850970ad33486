package com.ibm.fluidquery.jdbc.sforce.adapter;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;

import java.io.InputStream;
import java.util.logging.Level;

/**
 * Request to add a batch of data to a bulk api job.
 *
 */
class BulkBatchRequest extends AbstractRequestHandle {

    /**
     * Revision ID string.
     */
    static String footprint = "$"+"Revision$";

    /**
     * Job that owns the batch.
     */
    private final BulkJob job;

    /**
     * The outbound content of the batch being created.
     */
    private final com.ibm.fluidquery.sforcephoenix.api.io.BatchData batchContent;

    /**
     * The result parser for a bulk api request to create a batch.
     */
    BatchResultParser resultParser;

    /**
     * Build a request to create a batch.
     *
     * @param connection The connection to service the request.
     * @param job The bulk job that is providing scope for the batch.
     * @param batchContent The outbound content to go into the batch.
     */
    BulkBatchRequest(SfSession connection, BulkJob job,
            com.ibm.fluidquery.sforcephoenix.api.io.BatchData batchContent) {
        // plainGet stays false for batch creation, the same setting BulkJobRequest uses.
        super(connection);
        this.job = job;
        this.batchContent = batchContent;
        plainGet = false;
    }

    /**
     * Set the outbound entity on the request.
     *
     * @param request The request being built and sent to the
     * remote endpoint.
     */
    @Override
    void prepareRequest(HttpRequestBase request)
            throws ConversionException {
        // The guard keeps batchContent.getText() from being built unless FINEST logging is
        // enabled.
        RecordLogger logger = context.logger;
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST,
                    "SfHandlePostBulkBatch.setPostParameters",
                    "CREATE BATCH REQUEST CONTENT: \n"
                    + batchContent.getText());
        }
        // Chunked transfer encoding is turned off on the batch entity, as it is for the V1 job
        // body. The request must be an HttpEntityEnclosingRequestBase, or the cast below throws
        // ClassCastException.
        AbstractHttpEntity entity = batchContent.getEntity();
        entity.setChunked(false);
        ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
    }

    /**
     * Provide a distinct label suitable for use in this type of request.
     *
     * @return The string "BULK BATCH".
     */
    @Override
    String getOperationName() {
        return "BULK BATCH";
    }

    /**
     * Construct and return the URL to which the request is sent.
     *
     * @param baseUrl The base portion of the URL for salesforce.
     * @return The full URL for the request as a string.
     */
    @Override
    String buildUrl(String baseUrl)
            throws ConversionException {
        StringBuilder urlBuf = new StringBuilder();
        // For Bulk V2 the job must be a BulkV2Job. The URL is the base URL followed by that job's
        // contentUrl.
        if (connection.isBulkV2()) {
            urlBuf.append(baseUrl);
            urlBuf.append(((BulkV2Job) job).contentUrl);
        } else {
            // The V1 form is "<base>services/async/<version>/job/<jobId>/batch". baseUrl must end
            // with "/" because "services/async/" is appended directly.
            urlBuf.append(baseUrl);
            urlBuf.append("services/async/");
            urlBuf.append(connection.getApiVersion());
            urlBuf.append("/job");
            urlBuf.append("/");
            urlBuf.append(job.getId());
            urlBuf.append("/batch");
        }
        return urlBuf.toString();
    }

    /**
     * shall parse responses to the perticular request type
     *
     * @param inStream The input stream of the response.
     */
    @Override
    void parseResponse(InputStream inStream)
            throws ConversionException {
        // A new parser is made for each response. resultParser keeps the latest parse for callers
        // to read after the request completes.
        resultParser = new BatchResultParser(job);
        resultParser.parse(inStream);
    }

    /**
     * Shall transform matching HTTP response into a conversion exception.
     *
     * @param status The HTTP response code returned to the request.
     * @param inStream The input stream of the response.
     */
    @Override
    ConversionException toError(int status, InputStream inStream) {
        // Errors go through the owning job, so batch and job requests turn HTTP failures into
        // exceptions the same way.
        return job.toError(status, inStream);
    }
}
