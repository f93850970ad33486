package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.io.BatchData;
import com.ibm.fluidquery.sforcephoenix.api.io.Loader;
import com.ibm.fluidquery.sforcephoenix.api.io.RowBatch;
import com.ibm.fluidquery.sforcephoenix.api.io.RowResult;
import com.ibm.fluidquery.sforcephoenix.api.io.XmlSupport;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;

/**
 * A job of the Bulk API (version 1): rows are sent as CSV batches to a job of the table's object;
 * closing the job waits for its batches and reads their results (the ids of the rows written and
 * the errors of the rows refused). A query job (operation 5) runs one SOQL batch whose results
 * are read as CSV result sets.
 */
class BulkJob implements Loader
{
    private static final String JOB_NS = "http://www.force.com/2009/06/asyncapi/dataload";

    final SfSession session;

    final Loader.LoadContext loadContext;

    String id;

    String object;

    JobOperation operation;

    BulkJobState state;

    ConcurrencyMode concurrencyMode;

    BulkContentType contentType;

    String apiVersion;

    String createdById;

    Date createdDate;

    Date systemModstamp;

    boolean open;

    long startTime;

    int jobIndex;

    /** The ids of the rows written, in the order of the rows (null for a failed row). */
    final List<String> ids = new ArrayList<String>();

    private final ArrayList<BatchInfo> batches = new ArrayList<BatchInfo>();

    private final List<Integer> batchSizes = new ArrayList<Integer>();

    BulkJob(SfSession session, Loader.LoadContext context)
    {
        this.session = session;
        this.loadContext = context;
        this.object = context.table.getSource().getName();
        this.operation = toOperation(context.operation);
        this.contentType = BulkContentType.defaultValue();
        this.concurrencyMode = ConcurrencyMode.defaultValue();
    }

    private static JobOperation toOperation(int op)
    {
        switch (op)
        {
        case RowBatch.INSERT:
            return JobOperation.INSERT;
        case RowBatch.DELETE:
            return JobOperation.DELETE;
        case RowBatch.UPDATE:
            return JobOperation.UPDATE;
        case RowBatch.UPSERT:
            return JobOperation.UPSERT;
        default:
            return JobOperation.QUERY;
        }
    }

    String getId()
    {
        return id;
    }

    String getJobId()
    {
        return id;
    }

    /** Creates the job on the server. */
    @Override
    public void open()
    {
        String extId = loadContext.externalIdColumn == null ? null : loadContext.externalIdColumn.getName();
        session.startBulkJob(this, buildCreateBody(object, operation, contentType, concurrencyMode, extId));
        open = true;
    }

    @Override
    public boolean isOpen()
    {
        return open;
    }

    /** The body that creates the job (a jobInfo document). */
    String buildCreateBody(String obj, JobOperation op, BulkContentType ct, ConcurrencyMode cm, String eid)
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"" + JOB_NS + "\">");
        sb.append("<operation>").append(op).append("</operation>");
        sb.append("<object>").append(obj).append("</object>");
        if (eid != null)
            sb.append("<externalIdFieldName>").append(eid).append("</externalIdFieldName>");
        sb.append("<concurrencyMode>").append(cm).append("</concurrencyMode>");
        sb.append("<contentType>").append(ct).append("</contentType>");
        return sb.append("</jobInfo>").toString();
    }

    /** The body that moves the job to the state. */
    String buildStateBody(BulkJobState js)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"" + JOB_NS + "\"><state>" + js + "</state></jobInfo>";
    }

    /** Sends the rows of the batch as one CSV batch of the job. */
    @Override
    public void addRows(RowBatch rows)
    {
        StringBuilder csv = new StringBuilder();
        ColumnInstance[] columns = rows.columns;
        for (int c = 0; c < columns.length; c++)
        {
            if (c > 0)
                csv.append(',');
            csv.append(quote(columns[c].getName()));
        }
        csv.append('\n');
        // No document: the converters give the values as text.
        ReadContext context = null;
        for (Object[] row : rows.rows)
        {
            for (int c = 0; c < columns.length; c++)
            {
                if (c > 0)
                    csv.append(',');
                Object v = row[c];
                if (v == null)
                    csv.append("#N/A");
                else
                {
                    ColumnMetadata col = (ColumnMetadata) columns[c].getMetadata();
                    csv.append(quote(col.getType().getConverter().convertValue(v, col, context).toString()));
                }
            }
            csv.append('\n');
        }
        batchSizes.add(rows.rows.length);
        addBatch(new BatchData(csv.toString()));
    }

    private static String quote(String text)
    {
        return '"' + text.replace("\"", "\"\"") + '"';
    }

    /** Sends a batch of the job. */
    void addBatch(BatchData content)
    {
        BatchInfo info = session.submitBulkJob(this, content);
        if (info != null)
            batches.add(info);
    }

    /** Sends the SOQL of a query job as its batch. */
    void setSoql(String soql)
    {
        batchSizes.add(0);
        addBatch(new BatchData(soql));
    }

    ArrayList<BatchInfo> getBatchInfos()
    {
        return batches;
    }

    ArrayList<BatchInfo> getBatches()
    {
        return getBatchInfos();
    }

    /**
     * Closes the job (mode 1) or aborts it (mode 2); after a close waits for the batches and
     * returns the number of rows written, adding the errors of the others.
     */
    @Override
    public int close(int mode, ArrayList<RowResult> errors)
    {
        // A 2.0 job is no longer open once its upload is complete; its results are still awaited.
        if (!open)
            return this instanceof BulkV2Job && ((BulkV2Job) this).uploadComplete && mode != Loader.ABORT
                ? awaitJobCompletion(mode, errors) : 0;
        open = false;
        session.startBulkJob(this, buildStateBody(mode == Loader.ABORT ? BulkJobState.ABORTED : BulkJobState.CLOSED));
        // A query job's rows are read through its cursor; there are no rows written to count.
        return mode == Loader.ABORT || operation == JobOperation.QUERY ? 0 : awaitJobCompletion(mode, errors);
    }

    /** Stops waiting when the statement was cancelled or its time is up. */
    void checkAbort()
    {
        session.getIoContext().check();
    }

    /** Polls the batches until each is completed or failed. */
    private void awaitBatches()
    {
        int interval = session.getSettings().getInteger("BulkLoadPollInterval").intValue() * 1000;
        startTime = System.currentTimeMillis();
        while (!isDone())
        {
            checkAbort();
            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw ErrorFactory.create(9936, "Interrupted while waiting for bulk job " + id);
            }
            for (BatchInfo b : batches)
                if (!finished(b))
                    session.refreshBatchStatus(b);
        }
        // With PK chunking the query batch is not processed: the server splits it into chunk
        // batches, which are listed after it and awaited in turn.
        if (operation == JobOperation.QUERY && session.isPkChunking() && batches.size() == 1
            && batches.get(0).getState() == JobState.NOTPROCESSED)
        {
            new PkChunkBatchListHandle(session, batches.get(0)).fetchBatches(batches);
            if (batches.size() > 1)
                awaitBatches();
        }
    }

    private static boolean finished(BatchInfo b)
    {
        return b.getState() == JobState.COMPLETED || b.getState() == JobState.FAILED || b.getState() == JobState.NOTPROCESSED;
    }

    /** Whether every batch of the job is completed, failed or not processed. */
    boolean isDone()
    {
        for (BatchInfo b : batches)
            if (!finished(b))
                return false;
        return true;
    }

    /**
     * Waits for the batches, then reads the results: the ids of the rows written and an error
     * for each refused row. Returns the number written.
     */
    int awaitJobCompletion(int mode, ArrayList<RowResult> errors)
    {
        awaitBatches();
        int written = 0;
        for (int b = 0; b < batches.size(); b++)
        {
            BatchInfo info = batches.get(b);
            if (info.getState() == JobState.FAILED)
                throw session.errors.bulkError(info.getStateMessage());
            RowTable results = session.processBatchResults(info);
            for (int r = 0; r < results.getRowCount(); r++)
            {
                Object[] row = results.getRow(r);
                boolean success = "true".equalsIgnoreCase(String.valueOf(row[1]));
                ids.add(success ? (String) row[0] : null);
                if (success)
                    written++;
                else
                {
                    RowResult err = new RowResult(b, r);
                    err.setMessage(String.valueOf(row[3]));
                    err.setSqlState(SForceErrorFactory.SQL_STATE_GENERAL_ERROR);
                    err.setErrorCode(SForceErrorFactory.ERR_ROW_ERROR);
                    errors.add(err);
                }
            }
        }
        return written;
    }

    /** The id of each row written, as the row's generated key. */
    @Override
    public Object[] getResultKeys()
    {
        Object[] keys = new Object[ids.size()];
        for (int i = 0; i < keys.length; i++)
            keys[i] = ids.get(i) == null ? null : new Object[] {ids.get(i)};
        return keys;
    }

    /**
     * Waits for the query batch and returns its first result set (with PK chunking the first
     * batch is not processed and the chunks start at the second).
     */
    BatchResultSet getResult()
    {
        awaitBatches();
        if (batches.isEmpty())
            return null;
        return getBatchResult(batches.size() > 1 ? 1 : 0);
    }

    BatchResultSet getBatchResult(int i)
    {
        return session.processBulkQueryResults(batches.get(i));
    }

    /** 1 closes the job once its results are read; 2 marks it finished. */
    void setStatus(int status)
    {
        if (status == 1 && open)
            close(Loader.COMMIT, new ArrayList<RowResult>());
        else if (status == 2)
            open = false;
    }

    /** Reads a jobInfo document of the server into the job. */
    void parseJob(InputStream in)
    {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            XMLStreamReader r = XmlSupport.newInputFactory().createXMLStreamReader(in, "UTF-8");
            while (r.hasNext())
            {
                if (r.next() != XMLStreamReader.START_ELEMENT || r.getLocalName().equals("jobInfo"))
                    continue;
                String name = r.getLocalName();
                String text = r.getElementText();
                if (name.equals("id"))
                    id = text;
                else if (name.equals("object"))
                    object = text;
                else if (name.equals("operation"))
                    operation = JobOperation.fromLabel(text);
                else if (name.equals("state"))
                    state = BulkJobState.fromLabel(text);
                else if (name.equals("createdById"))
                    createdById = text;
                else if (name.equals("apiVersion"))
                    apiVersion = text;
                else if (name.equals("concurrencyMode"))
                    concurrencyMode = ConcurrencyMode.fromLabel(text);
                else if (name.equals("contentType"))
                    contentType = BulkContentType.fromLabel(text);
                else if (name.equals("createdDate") || name.equals("systemModstamp"))
                {
                    try
                    {
                        if (name.equals("createdDate"))
                            createdDate = fmt.parse(text);
                        else
                            systemModstamp = fmt.parse(text);
                    }
                    catch (ParseException e)
                    {
                        // a date that does not parse keeps its previous value
                    }
                }
            }
            r.close();
        }
        catch (XMLStreamException e)
        {
            throw ErrorFactory.fromCause(e);
        }
    }

    /** Reads a job description of the server (Bulk API 2.0 jobs read JSON). */
    void readJobJson(InputStream in) throws ConversionException
    {
        parseJob(in);
    }

    /**
     * The error of a refused request: the exceptionCode and exceptionMessage of the server's
     * error document, or the HTTP status.
     */
    ConversionException toError(int status, InputStream in)
    {
        String body = "";
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null)
                in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8.name());
        }
        catch (IOException e)
        {
            // the status alone describes the error
        }
        String code = between(body, "exceptionCode>", "<");
        String message = between(body, "exceptionMessage>", "<");
        if (code == null)
            return session.errors.httpRequestError(status);
        return session.errors.bulkRequestError(code, message);
    }

    ConversionException createError(int status, InputStream in)
    {
        return toError(status, in);
    }

    private static String between(String text, String start, String end)
    {
        int i = text.indexOf(start);
        if (i < 0)
            return null;
        int j = text.indexOf(end, i + start.length());
        return j < 0 ? null : text.substring(i + start.length(), j);
    }
}
