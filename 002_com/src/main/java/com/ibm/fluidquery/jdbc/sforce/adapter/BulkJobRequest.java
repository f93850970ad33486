package com.ibm.fluidquery.jdbc.sforce.adapter;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;

import java.io.InputStream;
import java.util.logging.Level;

/**
 * Request to create or destroy a bulk job.
 *
 */
public class BulkJobRequest extends AbstractRequestHandle {

    /**
     * Revision ID string.
     */
    static String footprint = "$"+"Revision$";

    /**
     * The bulk job managed by this request.
     */
    private final BulkJob job;

    /**
     * The settings for the job being managed by this request.
     */
    private final String content;

    /**
     * The SForcePhoenix logger instance.
     */
    private final RecordLogger logger;

    /**
     * SObject types that are chunkable.
     */
    private static final String[] standardObjects = {
        "account", "campaign", "campaignMember", "case", "contact", "lead",
        "loginHistory", "opportunity", "task", "user",
    };

    /**
     * Constructor initializes the request data.
     *
     * @param connection The connection to service the request.
     * @param job The job being managed by the request.
     * @param content The settings for the job.
     */
    BulkJobRequest(SfSession connection, BulkJob job, String content) {
        // The logger is taken from the context once and reused by prepareRequest.
        super(connection);
        this.job = job;
        this.content = content;
        plainGet = false;
        logger = context.logger;
    }

    /**
     * Set the request headers and payload prior to sending.
     *
     * @param request The request to which the payload should be added.
     */
    @Override
    void prepareRequest(HttpRequestBase request)
            throws ConversionException {
        if (logger.isLoggable(Level.FINEST)) {
            logger.entry().with("BULK JOB CONTENT:", this.content)
                .log(Level.FINEST, "SfHandlePostBulkJob.setPostParameters");
        }
        // The V2 body is sent as JSON. The V1 body is sent as UTF-8 XML without chunking, and V1
        // requires the request to be an HttpPost.
        if (connection.isBulkV2()) {
            ((HttpEntityEnclosingRequestBase)request).setEntity(
                    new StringEntity(this.content,
                            ContentType.APPLICATION_JSON));
        } else {
            StringEntity postData = new StringEntity(content,
                    ContentType.APPLICATION_XML.withCharset("UTF-8"));

            // must prevent chunked encoding
            postData.setChunked(false);
            ((HttpPost) request).setEntity(postData);
            // isPkChunkable fills parentTable as a side effect, so the buffer must exist before
            // the condition below runs.
            StringBuilder parentTable = new StringBuilder();

            // add header for PK chunking
            if (connection.isPkChunking()
                    && !content.contains("<state>Closed</state>")
                    && isPkChunkable(parentTable)) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Table supports PkChunking");
                    if (parentTable.length() == 0) {
                        logger.log(Level.FINE, "Table has no ParentTable");
                    } else {
                        logger.entry().with("ParentTable", parentTable.toString())
                            .log(Level.FINE, "SfHandlePostBulkJob.setPostParameters");
                    }
                }
                // Example header values: chunkSize 100000 with no parent gives "true". chunkSize
                // 50000 with parent "account" gives "chunkSize=50000; parent=account".
                int chunkSize = connection.getSettings().getInt("PKChunkSize");
                if (chunkSize == 100000) {
                    if (parentTable.length() == 0) {
                        request.setHeader("Sforce-Enable-PKChunking", "true");
                    }
                    else {
                        request.setHeader("Sforce-Enable-PKChunking",
                                "true; parent=" + parentTable.toString());
                    }
                }
                else {
                    if (parentTable.length() == 0) {
                        request.setHeader("Sforce-Enable-PKChunking",
                                "chunkSize=" + chunkSize);
                    }
                    else {
                        request.setHeader("Sforce-Enable-PKChunking",
                                "chunkSize=" + chunkSize
                                + "; parent=" + parentTable.toString());
                    }
                }
            }
        }
    }

    /**
     * Determine if the table is able to support PK chunking.
     *
     * @param parentTable A string buffer to populate with the name
     * of the parent table.
     */
    private boolean isPkChunkable(StringBuilder parentTable) {
        // The job's query source table must be an SObjectTable. The name is lower-cased, so any
        // parent name written to parentTable is lower case too.
        SObjectTable sourceTable = (SObjectTable) job.loadContext.table
                .getTable();
        String tableName = sourceTable.getName().toLowerCase();

        // Custom tables are always chunkable. For a share table the parent is the custom object,
        // for example "Foo__Share" gives "foo__c".
        if (sourceTable.isCustom()) {
            if (tableName.endsWith("__share")) {
                parentTable.append(tableName.substring(0, tableName
                        .indexOf("__share"))
                        + "__c");
            }
            return true;
        }
        // A standard share table is chunkable only if its stem is in standardObjects, and the stem
        // becomes the parent. For example, "AccountShare" gives the parent "account".
        if (tableName.endsWith("share")) {
            String tableStem = tableName.substring(0, tableName
                    .indexOf("share"));
            // equalsIgnoreCase is needed because the list holds mixed-case names such as
            // "campaignMember", while tableName is lower case.
            for (String standardTable : standardObjects) {
                if (standardTable.equalsIgnoreCase(tableStem)) {
                    // add the parent table name
                    parentTable.append(tableStem);
                    return true;
                }
            }
            // A share table whose stem is not listed is rejected here, and the plain-name check
            // below is never reached.
            return false;
        }
        for (String standardTable : standardObjects) {
            if (standardTable.equalsIgnoreCase(tableName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Provide a distinct label suitable for use in this type of request.
     *
     * @return The string "BULK JOB".
     */
    @Override
    String getOperationName() {
        return "BULK JOB";
    }

    /**
     * Construct and return the URL to which the request is sent.
     *
     * @param baseUrl The base URL of the bulk api endpoint.
     * @return The full URL for the request as a string.
     */
    @Override
    String buildUrl(String baseUrl)
            throws ConversionException {
        StringBuilder urlBuf = new StringBuilder();
        if (connection.isBulkV2()) {
            urlBuf.append(baseUrl);
            urlBuf.append("services/data/v");
            urlBuf.append(connection.getApiVersion());
            urlBuf.append("/jobs/ingest");
        } else {
            urlBuf.append(baseUrl);
            urlBuf.append("services/async/");
            urlBuf.append(connection.getApiVersion());
            urlBuf.append("/job");
        }
        // Without an id the URL targets job creation. With an id it addresses that job, for
        // example "<base>services/data/v<version>/jobs/ingest/<id>".
        String id = job.getId();
        if (id != null) {
            urlBuf.append('/');
            urlBuf.append(id);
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
        // The response updates the job itself rather than a separate result held by this request.
        if (connection.isBulkV2()) {
            job.readJobJson(inStream);
        } else {
            job.parseJob(inStream);
        }
    }

    /**
     * Shall transform matching HTTP response into a conversion exception.
     *
     * @param status The HTTP response code returned to the request.
     * @param inStream The input stream of the response.
     */
    @Override
    ConversionException toError(int status, InputStream inStream) {
        return job.toError(status, inStream);
    }

    /**
     * Get the job managed by this request.
     *
     * @return The bulk job object.
     */
    public BulkJob getJob() {
        return job;
    }
}
