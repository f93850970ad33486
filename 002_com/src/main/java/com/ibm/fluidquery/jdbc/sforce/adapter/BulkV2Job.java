/*
 * Runs one Bulk API 2.0 ingest job. buildCreateBody and buildStateBody write the JSON bodies,
 * addBatch uploads data and then closes the upload at once, and awaitJobCompletion polls until the
 * job reaches a final state. It then fetches the successful and failed result CSVs. Status replies
 * go through BulkJobResult.parseResponse into readJobJson and updateFromJson, which refresh the
 * inherited state and counts that the polling loop tests. Ids of successful records go into ids,
 * and each failed row becomes a RowResult.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.ResponseStream;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.io.BatchData;
import com.ibm.fluidquery.sforcephoenix.api.io.Loader;
import com.ibm.fluidquery.sforcephoenix.api.io.RowResult;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.sforce.soap.partner.StatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.logging.Level;

public class BulkV2Job extends BulkJob
{
  String contentUrl;
  String lineEnding;
  String columnDelimiter;
  /**
   * These counts are set only when the job is JOBCOMPLETE or FAILED and are zero until then.
   */
  int numberRecordsProcessed;
  int numberRecordsFailed;
  /**
   * Once set, updateFromJson stops reading contentUrl, lineEnding and columnDelimiter.
   */
  boolean uploadComplete;

  /**
   * Passed as the batch number of every RowResult for a failed row.
   */
  int batchIndex;

  /**
   * Column names used to read each row of the result CSV.
   */
  static final String ID_COLUMN = "sf__Id";
  static final String ERROR_COLUMN = "sf__Error";

  @Override
	public ArrayList<BatchInfo> getBatchInfos() {
		return records;
	}
  
  private final ArrayList<BatchInfo> records = new ArrayList<BatchInfo>();

  BulkV2Job(SfSession session, Loader.LoadContext context)
  {
    super(session, context);
  }

  void updateFromJson(JsonNode jn) throws ConversionException
  {
    // Timestamps are read as UTC with milliseconds. A date that fails to parse leaves the field's
    // earlier value in place.
    DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

    id = jn.get("id").asText();
    operation = JobOperation.fromLabel(jn.get("operation").asText());
    object = jn.get("object").asText();
    createdById = jn.get("createdById").asText();
    try
    {
      createdDate = fmt.parse(jn.get("createdDate").asText());
    }
    catch (ParseException ex)
    {
    }
    try
    {
      systemModstamp = fmt.parse(jn.get("systemModstamp").asText());
    }
    catch (ParseException ex)
    {
    }
    state = BulkJobState.fromLabel(jn.get("state").asText());
    concurrencyMode = ConcurrencyMode.fromLabel(jn.get("concurrencyMode").asText());
    contentType = BulkContentType.fromLabel(jn.get("contentType").asText());
    apiVersion = jn.get("apiVersion").asText();
    if (!uploadComplete)
    {
      contentUrl = jn.get("contentUrl").asText();
      lineEnding = jn.get("lineEnding").asText();
      columnDelimiter = jn.get("columnDelimiter").asText();
    }

    // Record counts are only read once the job has reached a final state.
    if (BulkJobState.JOBCOMPLETE == state || BulkJobState.FAILED == state)
    {
      numberRecordsProcessed =
        Integer.parseInt(jn.get("numberRecordsProcessed").asText());
      numberRecordsFailed =
        Integer.parseInt(jn.get("numberRecordsFailed").asText());
    }
  } 

  @Override
  String buildCreateBody(String obj, JobOperation op, BulkContentType ct,
                         ConcurrencyMode cm, String eid)
  {
    // For example, with object Account and no external id this gives
    // {"object":"Account","contentType":"…","operation":"…"}, where the enum values appear in
    // their toString form.
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("\"object\":\"").append(obj).append('\"');
    sb.append(",\"contentType\":\"").append(ct).append('\"');
    sb.append(",\"operation\":\"").append(op).append('\"');
    if (eid != null)
    {
      sb.append(",\"externalIdFieldName\":\"").append(eid).append('\"');
    }
    sb.append("}");
    return sb.toString();
  }

  @Override
  public void addBatch(BatchData data) throws ConversionException
  {
  	super.addBatch(data);
    if (SForceErrorFactory.getLogger().isEnabled())
    {
      SForceErrorFactory.getLogger().message("Data uploaded for BulkLoad V2")
      .put("Job id", id).put("Operation", operation).put("Object", object)
      .log(Level.FINE, "SfBulkRestJobV2.addBatch");
    }
    // Each batch closes the upload with COMMIT right after it is sent.
    completeUpload(Loader.COMMIT);
  }

  /**
   * Marks the upload as complete and sends the new job state; Loader.ABORT aborts the job.
   */
  public void completeUpload(int mode)
  {
    uploadComplete = true;
    open = false;
    BulkJobState outcome =
      (mode == Loader.ABORT) ? BulkJobState.ABORTED : BulkJobState.UPLOADCOMPLETE;

    // The session receives this job together with a body such as {"state":"<UPLOADCOMPLETE
    // label>"}.
    session.startBulkJob(this, buildStateBody(outcome));
  }

  @Override
  public int awaitJobCompletion(int mode, ArrayList<RowResult> errors)
    throws ConversionException
  {
    boolean poll;
    int numfail = 0;
    BulkJobState outcome =
      (mode == Loader.ABORT) ? BulkJobState.ABORTED : BulkJobState.UPLOADCOMPLETE;

    startTime = System.currentTimeMillis();
    ParsedSettings settings = session.getSettings();

    // The setting is in seconds; a value of 5 means 5000 ms between polls.
    int pollInterval = settings.getInteger("BulkLoadPollInterval").intValue() * 1000;
    poll = true;
    // An abort always polls. Otherwise BulkLoadAsync skips polling and result fetching, and the
    // method returns the current counts, which are normally 0.
    if (outcome != BulkJobState.ABORTED)
    {
      if (settings.getBoolean("BulkLoadAsync"))
      {
        poll = false;
      }
    }
    if (poll)
    {
      SfBinding binding = session.getBinding();
      BulkJobResult bjr = null;
      // Each pass re-reads the job status through bjr, which updates state through readJobJson.
      // The loop ends on JOBCOMPLETE, FAILED or ABORTED.
      while (state != BulkJobState.JOBCOMPLETE && state != BulkJobState.FAILED
             && state != BulkJobState.ABORTED)
      {
        checkAbort();
        if (SForceErrorFactory.getLogger().isEnabled())
        {
          SForceErrorFactory.getLogger().message("Waiting for Bulk v2 job to complete")
          .put("Job id", id).log(Level.FINE, "SfBulkRestJobV2.endBulk");
        }
        try
        {
          Thread.sleep(pollInterval);
        }
        catch (InterruptedException ex)
        {
          // Restores the interrupt flag before the interruption is reported as an I/O error.
          Thread.currentThread().interrupt();
          throw ErrorFactory.forIOException(new InterruptedIOException());
        }
        bjr = new BulkJobResult(session, this);
        binding.doRequest(bjr);
      }
      
      if (SForceErrorFactory.getLogger().isEnabled())
      {
      	SForceErrorFactory.getLogger().message(
				         "Bulk v2 job execution is done").put("Job id", id).put("No of Records Processed",
             this.numberRecordsProcessed).put("No of Records Failed", this.numberRecordsFailed)
             .log(Level.FINE, "SfBulkRestJobV2.endBulk");     		
      }

      // The loop did not run if the state was already final, so a result object is created here.
      if (bjr == null)
      {
        bjr = new BulkJobResult(session, this);
      }
      // The same object is reused to fetch the successful rows as CSV, and their sf__Id values are
      // added to ids.
      bjr.setResultType(BulkJobResult.ResultType.SUCCESS);
      binding.doRequest(bjr);
      ArrayNode jarr = bjr.getResults();
      for (JsonNode xnode : jarr)
      {
        String idval = xnode.get(ID_COLUMN).asText();
        ids.add(idval);
      }
      // Failed rows are fetched only when the job reports failures. numfail is each row's index
      // within the failed set.
      if (numberRecordsFailed > 0)
      {
        bjr.setResultType(BulkJobResult.ResultType.FAILED);
        binding.doRequest(bjr);
        jarr = bjr.getResults();
        for (JsonNode xnode : jarr)
        {
          errors.add(buildRowResult(xnode, batchIndex, numfail));
          ++numfail;
        }
      }
    }
    // For example, 100 processed and 3 failed returns 97.
    return numberRecordsProcessed - numberRecordsFailed;
  }

  RowResult buildRowResult(JsonNode xnode, int batchIndex, int rowIndex)
  {
    RowResult rrs = new RowResult(batchIndex, rowIndex);

    // Update, delete and hard-delete rows get code 9564; any other operation gets the general row
    // error.
    if (operation == JobOperation.UPDATE || operation == JobOperation.DELETE || operation == JobOperation.HARD_DELETE)
    {
      rrs.setErrorCode(9564);
    }
    else
    {
      rrs.setErrorCode(SForceErrorFactory.ERR_ROW_ERROR);
    }
    String xstr = xnode.get(ERROR_COLUMN).asText();
    if (xstr != null)
    {
      rrs.setMessage(xstr);
      // The text before the first ':' is read as a StatusCode name. For example,
      // "REQUIRED_FIELD_MISSING:…" gives REQUIRED_FIELD_MISSING, which is then mapped to an SQL
      // state.
      int to = xstr.indexOf(':');
      xstr = xstr.substring(0, to);
      StatusCode sc = StatusCode.fromValue(xstr);
      rrs.setSqlState(SForceErrorFactory.sqlStateFor(sc));
    }
    // When keys are to be returned, the failed rows' ids are added to ids as well.
    if (loadContext.returnKeys)
    {
      String idval = xnode.get(ID_COLUMN).asText();
      ids.add(idval);
    }
    return rrs;
  }

  @Override
  String buildStateBody(BulkJobState js)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{\"state\":\"").append(js).append("\"}");
    return sb.toString();
  }

  @Override
  void readJobJson(InputStream ins) throws ConversionException
  {
    // The stream must be a ResponseStream; its whole content is parsed as a single JSON object.
    ResponseStream src = (ResponseStream) ins;
    try
    {
      JsonNode jroot = StringUtils.OBJECT_MAPPER.readValue(src.getContent(), JsonNode.class);
      updateFromJson(jroot);
    }
    catch (IOException ex)
    {
      throw ErrorFactory.forIOException(ex);
    }
  }
}
