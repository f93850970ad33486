/*
 * Holds the status of one batch in a bulk job and fills it from a batchInfo XML document. parse
 * walks the stream with StAX, requires the start element it meets to be batchInfo, and hands it to
 * parseBatchInfo. That method maps known child element names onto fields, converting dates, counts
 * and the state label as it goes. The processing times stay as raw text, and the result set is
 * attached separately through setResultSet rather than by parsing.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.FluidQueryException;

/**
 * Batch information
 */
class BatchInfo
{
    @SuppressWarnings("unused")
    static String footprint = "$Revision$";
   /**
    * Each field stays null or zero until parse finds the matching element or a setter is called.
    */
   private String                   id;
   private Date                     createdDate;
   private Date                     systemModstamp;
   private int                      recordsProcessed;
   private String                   jobId;
   private JobState               state;
   private String                   stateMessage;
   /**
    * The owning job; it is final, and it is null for a BatchInfo built with the no-argument
    * constructor.
    */
   private final BulkJob                  session;
   private int                      recordsFailed;
   /**
    * Time values are kept exactly as the element text, without conversion to numbers.
    */
   private String                   processingTime;
   private String                   apiActiveProcessingTime;
   private String                   apexProcessingTime;
   /**
    * Not touched by parse; callers set it to the batch's rows with setResultSet.
    */
   private BatchResultSet resultSet;
   
   public BatchResultSet getResultSet() {
	return resultSet;
}

public void setResultSet(BatchResultSet resultSet) {
	this.resultSet = resultSet;
}

/** Constructor
    */
   BatchInfo (BulkJob session)
   {
      this.session = session;
   }
   
   
   /** Constructor for an empty batch info
    */
   BatchInfo ()
   {
      // Reference fields not listed here are null by default anyway; session must be assigned
      // because it is final.
      this.id = null;
      this.jobId = null;
      this.state = null;
      this.createdDate = null;
      this.session = null;
      this.resultSet = null;
   }


   /** Set id
    */
   void setId(String id)
   { this.id = id; }

   /** Set create date
    */
   void setCreatedDate(Date d)
   { this.createdDate = d; }
   
   /** Set systemModstamp
    */
   void setSystemModstamp(Date d)
   { this.systemModstamp = d; }
   
   /** Set records processed
    */
   void setRecordsProcessed(int recordsProcessed)
   { this.recordsProcessed = recordsProcessed; }

   /** Set job id
    */
   void setJobId(String jobId)
   { this.jobId = jobId; }

   /** Set batch state
    */
   void setState(JobState state)
   { this.state = state; }
   
   /** Set batch state message
    */
   void setStateMessage(String stateMessage)
   { this.stateMessage = stateMessage; }
   
      
   /** Set records failed
    */
   void setRecordsFailed(int recordsFailed)
   { this.recordsFailed = recordsFailed; }
   
   /** Set processing time
    */
   void setProcessingTime(String processingTime)
   { this.processingTime = processingTime; }
   
   /** Set API active processing time
    */
   void setApiActiveProcessingTime(String apiActiveProcessingTime)
   { this.apiActiveProcessingTime = apiActiveProcessingTime; }
   
   /** Set APEX processing time
    */
   void setApexProcessingTime(String apexProcessingTime)
   { this.apexProcessingTime = apexProcessingTime; }
   

   /** Get id
    */
   String getId()
   { return id; }

   /** Get create date
    */
   Date getCreatedDate()
   { return createdDate; }
   

   /** Get systemModstamp
    */
   Date getSystemModstamp()
   { return systemModstamp; }
   

   /** Get records processed
    */
   int getRecordsProcessed()
   { return recordsProcessed; }

   /** Get session
    */
   BulkJob getSession()
   { return session; }

   /** Get job id
    */
   String getJobId()
   { return jobId; }

   /** Get state
    */
   JobState getState()
   { return state; }
   
   /** Get message for state
    */
   String getStateMessage()
   { return stateMessage; }
   
   /** Get records failed
    */
   int getRecordsFailed()
   { return recordsFailed; }


   /** Parse batchInfo
    */
   void parse(InputStream xmlStream) throws FluidQueryException
   {
      XMLStreamReader xmlParser;
      XMLInputFactory xmlFactory = com.ibm.fluidquery.sforcephoenix.api.io.XmlSupport.newInputFactory();

      try
      {
            // The stream is read with the UTF-8 encoding named here.
            xmlParser = xmlFactory.createXMLStreamReader(xmlStream, "UTF-8");

         for (int state = xmlParser.next(); state != XMLStreamReader.END_DOCUMENT; state = xmlParser.next())
         {
            switch (state)
            {
               case XMLStreamReader.START_ELEMENT:
                  // require throws XMLStreamException when the element is not batchInfo, so a
                  // document with any other root fails instead of being read.
                  xmlParser.require(XMLStreamReader.START_ELEMENT, null, "batchInfo");
                 // parseBatchInfo returns with the reader on an end tag; the outer loop then keeps
                 // reading until END_DOCUMENT.
                 parseBatchInfo(xmlParser);
               default:
                  break;
            }
         }

         xmlParser.close();
      }
      catch (XMLStreamException e)
      {
         // Stream errors are rethrown through ErrorFactory.fromCause.
         throw ErrorFactory.fromCause(e);
      }

   }


   /** Parse batchInfo resource
    */
   private void parseBatchInfo(XMLStreamReader xmlParser) throws XMLStreamException
   {
      String name;
      // A new formatter is made on each call. Its zone is set to UTC, so the literal 'Z' is parsed
      // as UTC.
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      df.setTimeZone(TimeZone.getTimeZone("UTC"));

      // Each recognised child is read whole by getElementText, which leaves the reader on that
      // child's end tag, so next() moves to the following sibling instead of ending this loop.
      for (int state = xmlParser.next(); state != XMLStreamReader.END_ELEMENT; state = xmlParser.next())
      {
         switch (state)
         {
            case XMLStreamReader.START_ELEMENT:
               name = xmlParser.getLocalName();
               // compareTo returning 0 is an exact, case-sensitive name match; a state label
               // JobState does not know sets state to null, and non-integer count text throws
               // NumberFormatException out of parse.
               if (name.compareTo("id") == 0)
                  id = xmlParser.getElementText();
               else if (name.compareTo("jobId") == 0)
                  jobId = xmlParser.getElementText();
               else if (name.compareTo("state") == 0)
            	   this.state = JobState.fromLabel(xmlParser.getElementText());
               else if (name.compareTo("stateMessage") == 0)
                  stateMessage = xmlParser.getElementText();
               else if (name.compareTo("createdDate") == 0)
               {
                  // Text that does not match the pattern, for example a value without milliseconds
                  // ending in :00Z, throws ParseException and leaves createdDate as it was.
                  try { createdDate = df.parse(xmlParser.getElementText()); }
                  catch (ParseException x) {}
               }
               else if (name.compareTo("systemModstamp") == 0)
               {
                  try { systemModstamp = df.parse(xmlParser.getElementText()); }
                  catch (ParseException x) {}
               }
               else if (name.compareTo("numberRecordsProcessed") == 0)
                  recordsProcessed = Integer.parseInt(xmlParser.getElementText());
               else if (name.compareTo("numberRecordsFailed") == 0)
                  recordsFailed = Integer.parseInt(xmlParser.getElementText());
               else if (name.compareTo("totalProcessingTime") == 0)
                  processingTime = xmlParser.getElementText();
               else if (name.compareTo("apiActiveProcessingTime") == 0)
                  apiActiveProcessingTime = xmlParser.getElementText();
               else if (name.compareTo("apexProcessingTime") == 0)
                  apexProcessingTime = xmlParser.getElementText();
             // Other event types, such as whitespace between children, are skipped.
             default:
               break;
         }
      }


   }

}
