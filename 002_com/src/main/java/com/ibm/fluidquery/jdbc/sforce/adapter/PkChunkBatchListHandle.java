/*
 * Lists every batch of a bulk job and collects those not in the NOTPROCESSED state. fetchBatches
 * drives the work: while holding the session binding's lock, it builds the job's batch-list URL,
 * sends a GET carrying the session id header, and asks executeRequest for an XML stream.
 * parseBatchList then walks that stream and calls parseBatch once per batch element, and
 * parseBatch fills a fresh BatchInfo for the same job and adds it to the caller's list. The stream
 * hook parseResponse is left empty because parsing happens directly on the reader.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import org.apache.http.client.methods.HttpGet;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.core.OperationType;
import com.ibm.fluidquery.sforcephoenix.api.core.ResponseFormat;
import com.ibm.fluidquery.sforcephoenix.api.core.HttpResult;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class PkChunkBatchListHandle extends AbstractSfHandle {

	private final BatchInfo batch;
	/**
	 * The session's logger, cached here and used for all FINE-level tracing in this class.
	 */
	private final RecordLogger log;
	
	PkChunkBatchListHandle(SfSession connection, BatchInfo batch) {
		super(connection);
		this.batch = batch;
		this.log = connection.getLogger();
	}

	@Override
	String getOperationName() {
		return "BULK PKCHUNKING BATCH RESULT";
	}
	
	@Override
	String buildUrl(String baseUrl) throws DriverException {
		// The URL ends at "/batch" with no batch id, so it names the whole batch list of the job
		// rather than one batch.
		BulkJob j = batch.getSession();
		StringBuilder url = new StringBuilder();
		url.append( baseUrl);
		url.append("services/async/");
		url.append(connection.getApiVersion());
		url.append("/job/");
		url.append(j.getJobId());
		url.append("/batch");
		
		String urlStr = url.toString();
		
		if(log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, "URL for PkChunk batch  = "+urlStr);
		}
		
		return urlStr;
		
	}
	
	/**
	 * The first event must be the batchInfoList start tag, or require throws XMLStreamException.
	 * The loop then calls parseBatch on that tag itself and on each later start tag. The first
	 * call steps past the unmatched batchInfo start tag and still stops at batchInfo's end tag.
	 * This works because getElementText leaves the cursor on each field's own end tag, so the
	 * first end tag parseBatch meets is the batch's.
	 */
	void parseBatchList(XMLStreamReader parser, ArrayList <BatchInfo> batchList) throws XMLStreamException {
		// Consume the document start element
		int eventType = parser.next();
		parser.require(XMLStreamConstants.START_ELEMENT, null, "batchInfoList");
		//Read till the end of document
		while(eventType != XMLStreamConstants.END_DOCUMENT) {
			if (eventType == XMLStreamConstants.START_ELEMENT) {
				parseBatch(parser, batchList);
			}
			//Keep parsing
			eventType = parser.next();
		}
		//Close the stream
		parser.close();
	}
	
	private void parseBatch(XMLStreamReader sr, ArrayList <BatchInfo> batchList) throws XMLStreamException {
		
		
		/*
		 <batchInfoList>
			  <batchInfo>
				<id>?</id>
				<jobId>?</jobId>
				<state>?</state>
				<stateMessage>?</stateMessage>
				<createdDate>?</createdDate>
				<systemModstamp>?</systemModstamp>
				<numberRecordsProcessed>?</numberRecordsProcessed>
				<numberRecordsFailed>?</numberRecordsFailed>
				<totalProcessingTime>?</totalProcessingTime> 
				<apiActiveProcessingTime>?</apiActiveProcessingTime>
				<apexProcessingTime>?</apexProcessingTime>
			  </batchInfo>
			    .
			    .
		 </batchInfoList>
		 */
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// The pattern has a literal 'Z', so the zone must be set to UTC explicitly, or times would
		// be read in the JVM's local zone.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		int eventType = sr.next();
		// Each batch gets a new BatchInfo bound to the same BulkJob as the batch this handle was
		// created for.
		BatchInfo current = new BatchInfo(batch.getSession());
		while( eventType != XMLStreamConstants.END_ELEMENT ) {
			if( eventType == XMLStreamConstants.START_ELEMENT ) {
				String fieldName = sr.getLocalName();
				if( fieldName.compareTo("id") == 0 ) {
					current.setId(sr.getElementText());
				}
				else if(fieldName.compareTo("jobId") == 0) {
					current.setJobId(sr.getElementText());
				}
				else if(fieldName.compareTo("state") == 0) {
					current.setState(JobState.fromLabel(sr.getElementText()));
				}
				
				else if(fieldName.compareTo("stateMessage") == 0) {
					current.setStateMessage(sr.getElementText());
				}
				else if(fieldName.compareTo("createdDate") == 0) {

					// A date that does not match the pattern is skipped and its setter is not
					// called, while a non-numeric record count below throws NumberFormatException.
					try {
						current.setCreatedDate(df.parse(sr.getElementText()));
					} catch (ParseException e) {}
				}
				else if(fieldName.compareTo("systemModstamp") == 0) {
					try {
						current.setSystemModstamp(df.parse(sr.getElementText()));
					} catch (ParseException e) {}
				}
				else if(fieldName.compareTo("numberRecordsProcessed") == 0) {
					current.setRecordsProcessed(Integer.parseInt(sr.getElementText()));					
				}
				else if(fieldName.compareTo("numberRecordsFailed") == 0) {
					current.setRecordsFailed(Integer.parseInt(sr.getElementText()));
				}
				else if(fieldName.compareTo("totalProcessingTime") == 0) {
					current.setProcessingTime(sr.getElementText());
				}
				else if(fieldName.compareTo("apiActiveProcessingTime") == 0) {
					current.setApiActiveProcessingTime(sr.getElementText());
				}
				else if(fieldName.compareTo("apexProcessingTime") == 0) {
					
					current.setApexProcessingTime(sr.getElementText());
				}
				
			}
			eventType = sr.next();
			
		}
		// Only batches whose state differs from NOTPROCESSED are added, so the list can be shorter
		// than the number of batchInfo elements.
		if(current.getState() != JobState.NOTPROCESSED) {
			if(log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "Current state of PkChunk batch is  "+current.getState());
			}
			batchList.add(current);
		}
	}


	/**
	 * The binding's monitor is held across URL building, setting the session header, touch and the
	 * request, so these steps run as one unit against any other code that locks the same binding.
	 * Results are appended to batchList, and XML errors are wrapped by ErrorFactory.
	 */
	public void fetchBatches(ArrayList <BatchInfo> batchList) {

		synchronized (connection.getBinding()) {
			String url = buildUrl(connection.getBinding().getEndpointBase());
			if(connection.getLogger().isLoggable(Level.FINE)) {
				log.log(Level.FINE, "URL invoked for the batch = "+url);
			}
			HttpGet r = new HttpGet(url);
			r.setHeader("X-SFDC-Session", connection.getBinding().sessionId);
			connection.getBinding().touch();

			HttpResult response = connection.executeRequest(r, OperationType.SELECT, null, ResponseFormat.STREAM_XML, "SfHandleGetBulkPkBatchResult.getBatchList");
			if(log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "HTTP status code = "+response.getStatusCode());
			}
			try {
				parseBatchList(response.getXmlReader(), batchList);
			} catch (XMLStreamException e) {
				throw ErrorFactory.wrap(e);

			}

		}

	}


	/**
	 * Batches are read from the XML reader inside fetchBatches, so this stream hook has nothing to
	 * do.
	 */
	@Override
	void parseResponse(InputStream in) throws DriverException {
	}
	
}
