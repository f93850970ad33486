package com.ibm.db2js.dc.json;

import com.ibm.ecmts.common.ContentTypes;
import com.ibm.ecmts.common.FormattedMessage;
import com.ibm.ecmts.common.IMessage;
import com.ibm.ecmts.common.Metadata;
import com.ibm.ecmts.constructor.IConstructedDocument;
import com.ibm.ecmts.constructor.IConstructor;
import com.ibm.ecmts.constructor.exceptions.ConstructorConfigurationException;
import com.ibm.ecmts.constructor.exceptions.ConstructorException;
import com.ibm.ecmts.constructor.exceptions.ConstructorInitException;
import com.ibm.ecmts.constructor.exceptions.FilterServiceException;
import com.ibm.ecmts.constructor.exceptions.PopulateDocumentsException;
import com.ibm.ecmts.constructor.service.IFilterService;
import com.ibm.es.nuvo.indexer.DocumentConstructor;
import com.ibm.nosql.bson.BasicBSONObject;
import com.ibm.nosql.bson.types.BasicBSONList;
import com.ibm.nosql.json.api.Decoder;
import com.ibm.nosql.json.util.JSON;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns each document's JSON or BSON data into metadata entries. With no usable configuration,
 * every scalar field is indexed under its dotted path. Otherwise only the fields listed under the
 * "IModel" key are indexed.
 */
public class JSONConstructor implements IConstructor {

	public static final String configListKey = "IModel";
	public static final String configSourceKey = "source";
	public static final String configTargetKey = "targetname";
	public static final String configTypeKey = "datatype";
	
	private BasicBSONList bConfigList = null; 

	private static final Logger s_logger = Logger.getLogger(DocumentConstructor.class.getName()); 
	
	/**
	 * Method convert byte array to String in hexadecimal format
	 * @param bytes 
	 * @return String hex
	 */
	final protected  static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two uppercase hex digits, so the output is twice the input length. For
	 * example, {0x0A, (byte)0xFF} gives "0AFF". The mask with 0xFF stops negative bytes from
	 * sign-extending before the shift.
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	/**
	 * Walks the value recursively and adds one metadata entry per scalar. For example,
	 * {"a":{"b":[1,2]},"c":true} gives "a.b"="1", "a.b"="2" and "c"="true". Array items keep the
	 * parent path with no index, so repeated keys are expected. Only String, Integer, Long, Double
	 * and Boolean are indexed, and other types are skipped.
	 */
	private void indexAllFields(String path, Object parsedJSONDocument,
			IConstructedDocument cd) {
		// check for null input
		if (parsedJSONDocument == null) {
			return;
		}
		// we got a JSONObject, we have to loop on its members and delegate to indexAllFields
		if (parsedJSONDocument instanceof BasicBSONObject) {
			BasicBSONObject jsonObject = (BasicBSONObject) parsedJSONDocument;
			String memberName = "";
			Object memberValue = null;
			//using iterator to loop over memebers of the JSONObject.
			Iterator iter = jsonObject.entrySet().iterator();
			while (iter.hasNext()) {
				//creating an entry and setting it's member name and member value
				Map.Entry entry = (Map.Entry) iter.next();
				memberName = (String) entry.getKey();
				memberValue = entry.getValue();
				
				//constructing path to member value
				if (path.isEmpty()) {
					// At the top level the path is empty, so no leading dot is added.
					indexAllFields(memberName, memberValue, cd);
				} else {
					indexAllFields(path + "." + memberName, memberValue, cd);
				}
			}
			// found a ordered sequence, need to loop over the values
			// delegate to indexAllFields
		} else if (parsedJSONDocument instanceof BasicBSONList) {
			BasicBSONList jsonArray = (BasicBSONList) parsedJSONDocument;
			Iterator<Object> i = jsonArray.iterator();
			Object j = null;
			//using iterator to loop over items of the JSONArray.
			while (i.hasNext()) {
				j = i.next();
				//indexAll on every value of the array.
				indexAllFields(path, j, cd);
			}
			//wnat to index only following types : String, Integer, Long, Double and Boolean
		} else if (parsedJSONDocument instanceof String ||
				parsedJSONDocument instanceof Integer ||
				parsedJSONDocument instanceof Long ||
				parsedJSONDocument instanceof Double ||
				parsedJSONDocument instanceof Boolean) {
			// we got a value, we can index
			cd.addMetaData(new Metadata(path, parsedJSONDocument.toString()));
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE,	"JSONConstructor.indexAllFields(...): key " + path + " content " + parsedJSONDocument.toString());
			}
		} else {
			//object type not supported
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE,	"JSONConstructor.indexAllFields(...): Object not supported");
			}
		}
	}

	@Override
	public void initialize(String hostID, String initParamaters) throws ConstructorInitException {
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Entry: JSONConstructor.initialize(String, String)");
		}
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Exit: JSONConstructor.initialize(String, String)");
		}
	}

	@Override
	public void initialize(String hostID, Map<String, String> initParamaters) throws ConstructorInitException {
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Entry: JSONConstructor.initialize(String, Map)");
		}
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Exit: JSONConstructor.initialize(String, Map)");
		}
	}

	@Override
	public void notifyShutdown() {
	}

	/**
	 * Creates a decoder object and loop over each IConstructedDocument
	 */
	@Override
	public void populateDocuments(
			LinkedList<IConstructedDocument> constructedDocumentList,
			IFilterService filterService) throws PopulateDocumentsException,
			FilterServiceException {
		// Using logger
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Entry: JSONConstructor.populateDocuments(...)");
		}
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...): document count= " + constructedDocumentList.size());
		}
		
		// setting decoder
		Decoder decoder = new Decoder();
		
		boolean loopOnAllMembers = false;

		// A missing or empty config list switches to indexing every field.
		if (null == bConfigList ) {
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...): ConfigList is null");
			}
			loopOnAllMembers = true;
		} else if ( bConfigList.isEmpty() ) {
			loopOnAllMembers = true;
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...): ConfigList is empty");
			}
		} 
		
		// looping over all the IConstructedDocument of the list
		for (int index = 0; index < constructedDocumentList.size(); index++) {
			// Each document is handled in its own try, so one bad document gets an error message
			// attached and the loop goes on with the next.
			try {
				IConstructedDocument cd = constructedDocumentList.get(index);
				BasicBSONObject parsedBSONDocument;
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...): ConstructedDocumentData " + new String(cd.getConstructedDocumentData()));
					s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...): ConstructedDocumentData in hex:" + bytesToHex(cd.getConstructedDocumentData()));
				}
				if (ContentTypes.ContentType.PlainText == cd.getContentType()) {
					// PlainText content is parsed as JSON text, and every other content type is
					// decoded as binary BSON. The cast means the top-level value must be an
					// object. Any other top-level value throws, and the catch below records it on
					// this document.
					parsedBSONDocument = (BasicBSONObject)JSON.parse(new String(cd.getConstructedDocumentData()));
					if (s_logger.isLoggable(Level.FINE)) {
						s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...): Contenty type: PlainText");
					}
				} else {
					parsedBSONDocument = (BasicBSONObject)decoder.decode(cd.getConstructedDocumentData());
					if (s_logger.isLoggable(Level.FINE)) {
						s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...):Contenty type: Binary or unknown");
					}
				}
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...):entire  BSON document "+ parsedBSONDocument);
				}
				// setting the output document to an empty byte array.
				cd.setDocumentContent(new ByteArrayInputStream(new byte[0]));

				if (loopOnAllMembers) {
					if (null == parsedBSONDocument || parsedBSONDocument.isEmpty()) {
						// nothing parsed, leave
					} else {
						// loop on all members
						indexAllFields("", parsedBSONDocument, cd);
					}
				} else {
					//loop through list of config
					for (Object object : bConfigList) {
						// Config entries are expected to be objects. A non-object entry throws
						// inside the try, so the whole document is marked failed.
						BasicBSONObject configObj = (BasicBSONObject) object;
						String source = (String) configObj.get(configSourceKey);
						//check if source is not null
						if (null == source)
							//if null, cannot index so we skip
							continue;
						//get targetname and datatype of source
						String targetname = (String) configObj.get(configTargetKey);
						String datatype = (String) configObj.get(configTypeKey);
						//if datatype is null set it to String
						if (null == datatype)
							datatype = new String("String");
						
						if (s_logger.isLoggable(Level.FINE)) {
							s_logger.log(Level.FINE, "JSONConstructor.populateDocuments(...): source: " + source +
							configTargetKey + " : " + targetname +
							configTypeKey + " : " + datatype);
						}
						//getting member value of source.
						Object memberValueObject = parsedBSONDocument;
						// The source is a dotted path walked one object level at a time. For
						// example, "a.b" on {"a":{"b":5}} yields 5. If a step lands on a
						// non-object, such as an array or a scalar, the value becomes null and
						// nothing is added.
						StringTokenizer tokenizer = new StringTokenizer(source, ".");
						while (null != memberValueObject
								&& tokenizer.hasMoreTokens()) {
							if (memberValueObject instanceof BasicBSONObject) {
								memberValueObject = ((BasicBSONObject)memberValueObject).get(tokenizer
										.nextToken());
							} else {
								memberValueObject = null;
							}
						}
						//if member value is null, there is no member
						if (null != memberValueObject) {
							// Without a target name, the metadata key is the dotted source path
							// itself.
							if (null == targetname) {
								//target name is null, so we use source
								cd.addMetaData(new Metadata(source, memberValueObject.toString()));
								if (s_logger.isLoggable(Level.FINE)) {
									s_logger.log(Level.FINE,	"Iteration " + index + " target name is null " + memberValueObject.toString());
								}
							} else {
								//using the target name.
								cd.addMetaData(new Metadata(targetname, memberValueObject.toString()));
								if (s_logger.isLoggable(Level.FINE)) {
									s_logger.log(Level.FINE,	"Iteration " + index + " target name is not null "	+ memberValueObject.toString());
								}
							}
						}
					}
				}
				//adding indexed on field
				Date d = Calendar.getInstance().getTime();
				// Every document that did not throw gets this timestamp, even when nothing else
				// was indexed.
				cd.addMetaData(new Metadata("IndexedOn", d.toString()));
			} catch(Exception e) {
				//on error, add FormattedMessage to IConstructedDocument.
				FormattedMessage fm = new FormattedMessage("POPULATE_DOCUMENT_FAILED:" + e.getMessage(),
						IMessage.MessageType.ERROR, "UNDEFINED_MESSAGE_CODE",
						e);
				constructedDocumentList.get(index).addConstructorMessage(fm);
				//logging error
				if (s_logger.isLoggable(Level.SEVERE)) {
					s_logger.log(Level.SEVERE, fm.getFormattedText());
				}
			}
		}
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Exit: JSONConstructor.populateDocuments(...)");
		}
	}

	/**
	 * Sets the configuration given by the user to JSONConstructor
	 */
	@Override
	public void setConfiguration(String hostID, byte[] configurationData)
			throws ConstructorConfigurationException {
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Entry: JSONPrep.setConfiguration(...)");
		}
		//set current configuration list to null.
		bConfigList = null;
		//checking if configuration data exists
		if( null != configurationData) {
			//if so we log the information
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "JSONPrep.setConfiguration(...) length=" + configurationData.length + ", " + new String(configurationData));
			}
			//we parse configuration data to json.
			BasicBSONObject configulationJSON = (BasicBSONObject)JSON.parse(new String(configurationData));
			// "IModel" must hold a list. Any other value leaves the list null.
			if (configulationJSON != null && configulationJSON.get(configListKey) instanceof BasicBSONList) {
				bConfigList = (BasicBSONList)configulationJSON.get(configListKey);
			}
		} else {
			//add information to logs.
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "JSONPrep.setConfiguration(...) no config data");
			}
		}
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Exit: JSONPrep.setConfiguration(...)");
		}
	}

	@Override
	public void uninitialize() throws ConstructorException {
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger
			.log(Level.FINE, "Entry: JSONConstructor.uninitialize()");
		}
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger
			.log(Level.FINE, "Exit: JSONConstructor.uninitialize()");
		}
	}

}
