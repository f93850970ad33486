/*
 * Builds and reads one REST request about a bulk ingest job. buildUrl points at the job itself for
 * INFO, or at a results resource for SUCCESS or FAILED. parseResponse either passes a JSON status
 * reply back into the job through readJobJson or reads CSV rows into results. One instance can be
 * reused by changing resultType between requests, and results then holds only the last CSV
 * response.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.core.ResponseFormat;
import com.ibm.fluidquery.sforcephoenix.api.core.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;

public class BulkJobResult extends AbstractSfHandle
{
  private final BulkJob job;
  /**
   * Stays null until a non-JSON response has been parsed.
   */
  private ArrayNode results;
  private ResultType resultType;
  
  /**
   * Each label except INFO's is the path segment added after the job id.
   */
  enum ResultType
  {
    INFO("Info"),
    SUCCESS("successfulResults"),
    FAILED("failedResults");
    
    private final String label;
    
    ResultType(String label)
    {
      this.label = label;
    }
    
    @Override
    public String toString() {
    	return label;
    }
  }
  
  /**
   * Primary constructor
   */
  BulkJobResult(SfSession str, BulkJob job)
  {
    super(str);
    this.job = job;
    // INFO is the default, so a new instance first asks for the job's status.
    resultType = ResultType.INFO;
  }

  @Override
  String getOperationName() 
  {
    return "BULK JOB RESULT";
  }
  
  @Override
  String buildUrl(String urlRoot) throws ConversionException
  {
    StringBuilder sb = new StringBuilder(urlRoot);
    sb.append("services/data/v");
    sb.append(job.session.getApiVersion());
    sb.append("/jobs/ingest/");
    String idval = job.getJobId();
    sb.append(idval);
    // With SUCCESS the URL ends in "/jobs/ingest/<job id>/successfulResults"; INFO adds nothing
    // after the id.
    if (ResultType.INFO != resultType)
    {
      sb.append('/').append(resultType.toString());
    }
    return sb.toString();
  }
  
  @Override
  void parseResponse(InputStream ins) throws ConversionException
  {
    // responseFormat is inherited. JSON replies update the job's fields, and any other format is
    // read as CSV.
    if (responseFormat.equals(ResponseFormat.JSON))
    {
      job.readJobJson(ins);
    }
    else
    {
      CsvReader csvReader = new CsvReader();
      // Result CSV is always decoded as UTF-8.
      Charset cset = Charset.forName("UTF-8");
      results = csvReader.readArray(ins, cset);
    }
  }

  /**
   * @return the resultType
   */
  public ResultType getResultType()
  {
    return resultType;
  }

  /**
   * @param resultType the resultType to set
   */
  public void setResultType(ResultType resultType)
  {
    this.resultType = resultType;
  }

  /**
   * @return the results
   */
  public ArrayNode getResults()
  {
    return results;
  }
}
