package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.client.methods.HttpGet;
import com.sforce.soap._2006._04.metadata.CustomField;
import com.sforce.soap._2006._04.metadata.FieldType;
import com.sforce.soap._2006._04.metadata.FileProperties;
import com.sforce.soap._2006._04.metadata.Metadata;
import com.sforce.soap._2006._04.metadata.Profile;
import com.sforce.soap._2006._04.metadata.ProfileFieldLevelSecurity;
import com.sforce.soap._2006._04.metadata.ProfileUserPermission;
import com.sforce.soap._2006._04.metadata.ReadResult;
import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.DeletedRecord;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.GetDeletedResult;
import com.sforce.soap.partner.GetServerTimestampResult;
import com.sforce.soap.partner.GetUpdatedResult;
import com.sforce.soap.partner.LeadConvert;
import com.sforce.soap.partner.LeadConvertResult;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.StatusCode;
import com.sforce.soap.partner.UpsertResult;
import com.sforce.soap.partner.sobject.SObject;
import com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression;
import com.ibm.fluidquery.sforcephoenix.api.query.Expression;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * Connection adapter for the Salesforce database.
 * It uses SOAP calls on the partner wsdl, and the bulk and REST
 * interfaces where those apply.
 */

public class SfSession extends com.ibm.fluidquery.sforcephoenix.api.Connection2 {
	
	/** The revision keyword. **/
	private static String footprint = "$Revision$";
	
	private DateFormat dateFormat;            // Date Format for date and time field columns
	private DocumentBuilder documentBuilder;
	/**
	 * Set by listReports from the binding's locale; only when it is the en_US locale are report
	 * columns given their own types and report results given column metadata.
	 */
	private Boolean usLocale = true;  // determines if report column metadata can be filled in
	/**
	 * Cleared as a side effect of building a statement with ORDER BY or with a LIMIT, and reset to
	 * true at the start of openQueryCursor, so its value after a build reflects the last statement
	 * built.
	 */
	private boolean pkChunking;

	final int maxSoqlLength;        // maximum length of a SOQL statement in characters
	/**
	 * A value of 0 means deleted rows are wanted: queries then go through queryAll and the
	 * retrieve read path is never chosen.
	 */
	private int deletedRowsBehavior;   // determines whether deleted rows are included or not
	private boolean applyToLabel;
	final static int MAX_BATCH_SIZE = 200;  // max records for create, update or delete
	/**
	 * Connection-wide state, not per query: setLimitOffset ignores its query argument, and every
	 * statement built afterwards uses these values until they are set again.
	 */
	public int limit;
	public int offset;
	final SForceErrorFactory errors; // the error factory for this connection
	/**
	 * Re-read from BulkLoadVersion by executeBatch, but createLoader can clear it, and
	 * submitBulkJob and startBulkJob read the field as it stands at that moment.
	 */
	private boolean useBulkV2 = false;
	
	/**
	 * The OP_ values are compared with RowBatch.operation. OP_NONE also serves as the "no special
	 * read path" result of selectReadPath, whose other results are the plain literals 1 to 4.
	 */
	private static final int OP_NONE = 0;
	private static final int OP_INSERT = 1;
	private static final int OP_DELETE = 2;
	private static final int OP_UPDATE = 3;
	private static final int OP_UPSERT = 4;
	private static final String TEST_METADATA_PROC = "TESTMETADATAAPI";
	private static final String DROP_TABLE_PROC = "DROPTABLE";
	private static final String EMPTY_RECYCLE_BIN_PROC = "EMPTYRECYLEBIN";
	private static final String GET_ROW_COUNT_PROC = "GETROWCOUNT";
	private static final String GET_TABLE_NATIVE_DDL_PROC = "GETTABLENATIVEDDL";
	private static final String GET_TABLE_ANSI_DDL_PROC = "GETTABLEANSIDDL";
	private static final String GET_ALL_TABLE_ANSI_DDL_PROC = "GETALLTABLEANSIDDL";
	private static final String DESCRIBE_OBJECT_PROC = "DESCRIBEOBJECT";
	private static final String CONVERT_LEAD_PROC = "CONVERTLEAD";
	private static final String GET_UPDATED_ROWS_PROC = "GETUPDATEDROWS";
	private static final String GET_DELETED_PROC = "GETDELETED";
	private static final String SLEEP_PROC = "SLEEP";
	/**
	 * Must equal the number of procedures listReports adds when test procedures are enabled, which
	 * is 12. The array is sized with this value, so adding a procedure there without raising it
	 * overflows the array.
	 */
	private static final int NUM_TEST_PROCS = 12;
	private static final String DEFAULT_LOCALE = "en_US";
	private static final String UNFILED_REPORTS_FOLDER = "Unfiled Public Reports";

	/** All initialization is done by the constructor.
	 *
	 * @param driverInfo driver information
	 * @param logger the logger
	 * @param clientProps connection properties
	 * @param globalProps global properties
	 * @param config connection configuration
	 */

	SfSession(com.ibm.fluidquery.sforcephoenix.api.DriverInfo driverInfo,
	                     com.ibm.fluidquery.sforcephoenix.api.io.IoContext logger,
	                     com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings clientProps,
	                     com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings globalProps,
	                     com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext config) {

		super(driverInfo, logger, clientProps, globalProps, config);
		this.errors = (SForceErrorFactory) getErrorFactory();
		maxSoqlLength = clientProps.getInt("MaxSOQLLength");
		pkChunking = true;
		applyToLabel = clientProps.getBoolean("ApplyToLabel");
		// This is only the default from the global descriptors; open replaces it with the
		// effective property value.
		deletedRowsBehavior = (Short)globalProps.getOptions().findByName("DeletedRowsBehavior").getDefaultValue();
		// The comparison ignores case, so "v2" also selects version 2. Any other value selects
		// version 1.
		useBulkV2 = clientProps.getString("BulkLoadVersion").equalsIgnoreCase("V2")?true:false;
		
	}
	   

	public SfBinding getBinding() {
		return (SfBinding) this.session;
	}
	/**
	 * Gets a distinct error factory object.  Metadata objects require a
	 * reference to an error factory that is independent of any single connection.
	 *
	 * @return com.ibm.fluidquery.sforcephoenix.api.ErrorFactory
	 */

	@Override
	public com.ibm.fluidquery.sforcephoenix.api.ErrorFactory createErrorFactory() {
		return new SForceErrorFactory(getErrorLogger());
	}
	

	/**
	 * Opens the connection.
	 */

	@Override
	public void open() throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		// we need to get the effective deleted rows policy
		deletedRowsBehavior = getSettings().getInt("DeletedRowsBehavior");
	}
	/**
	 * Closes any open connection.  There are no resources to dispose here.
	 */

	@Override
	public void close() {
	}
	/**
	 * Looks at the query and determines the best path to read the data.  The possible
	 * paths are as follows<br>
	 * 0  no special path, the query is executed directly<br>
	 * 1  the rows are read with a retrieve call<br>
	 * 2  the rows are read with an in clause<br>
	 * 3  the where clause is a compound expression that may hold one function<br>
	 * 4  the where clause is a negated function
	 *
	 * @param query the query
	 * @param modifiedSince long
	 * @param skipWhere boolean
	 * @return int  Returns an indicator of the read path to use
	 */

	private int selectReadPath(com.ibm.fluidquery.sforcephoenix.api.query.Query query, long modifiedSince, boolean skipWhere) {
		// A modified-since filter or a skipped where clause always sends the query down the normal
		// path, because the retrieve and in-clause readers take their values from the where clause
		// alone.
		if (modifiedSince == 0 && !skipWhere) {
			// neither sub queries nor object references can be handled
			if (query.getSubqueryCount() != 0) {
	    		return OP_NONE;
	    	}
			else if (query.getReferenceCount() != 0) {
	    		return OP_NONE;
	    	}
	    	    	
	    	// Sub queries and object references were ruled out above, so only the table's own
	    	// columns can appear in the select list from here on.
	    	com.ibm.fluidquery.sforcephoenix.api.query.Expression expr = query.getWhere();

    		if (expr == null) {
    			return OP_NONE;
    		}
    		else if (expr.getType() == Expression.AND) {
	    		// A compound where clause is returned as path 3 without looking inside it.
	    		// openQueryCursor later checks that it holds exactly one function.
	    		return 3;
    		}
    		else if (expr.getType() != Expression.IN) {
    			// A negated function becomes path 4. Any other negated expression, and any other
    			// expression type, becomes OP_NONE.
    			if (expr.getType() == Expression.NOT) {
    				  expr = ((com.ibm.fluidquery.sforcephoenix.api.query.NotExpression) expr).getOperand();
    				  if (expr.getType() == Expression.IN)
    					  return 4;
    				  else
    					  return OP_NONE;
    			}
    			else 
    				return OP_NONE;
    		}

	    	// select the appropriate read path
	    	com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance column = ((com.ibm.fluidquery.sforcephoenix.api.query.ColumnReference)
	    			((com.ibm.fluidquery.sforcephoenix.api.query.FunctionExpression) expr).getOperand()).getColumn();

	    	// Retrieve (path 1) needs all of these: a key column, a retrievable table, and deleted
	    	// rows not wanted, either by the query or by deletedRowsBehavior. In every other case
	    	// the in-clause path 2 is used.
	    	if (!query.includeDeleted && deletedRowsBehavior != 0) {
	    		if (column.getKeyPosition() >= 0
	    				&& ((SObjectTable) query.getTable().getSource()).isRetrievable())
	    			return 1;
	    		return 2;
	    	}
	    	return 2;
		}
		return OP_NONE;

	}
	
	
	/**
	 * Returns a count of the number of rows in the table.  It does this by
	 * executing a SOQL query similar to <pre>
	 * SELECT COUNT() FROM [table]</pre>
	 *
	 * @param query the table
	 * @return long
	 */

	@Override
	public long countRows(com.ibm.fluidquery.sforcephoenix.api.metadata.Query query) {
		SObjectTable sfTable = (SObjectTable) query.getSource();
		StringBuilder soql = new StringBuilder();
		soql.append("SELECT COUNT() FROM ");
		soql.append(sfTable.getName());
		// When deletedRowsBehavior is 0 the count goes through queryAll, so deleted rows are
		// included in it.
		QueryResult qr = queryRecords(soql.toString(), (deletedRowsBehavior == 0) ? true : false);
		return qr.getSize();
	}

	// If pkChunking = true and if chunkSize is less than the total number records then pkChunking is used.
	// Otherwise the regular bulkquery method is used
	public boolean isPkChunking() {
		return this.pkChunking;
	}
	
	public void setPkChunking(boolean pkChunking) {
		this.pkChunking = pkChunking;
	}
	/**
	 * Opens a cursor to read records.  There are two supported read paths:
	 * query using the normal soql interface to the database, and query
	 * using the bulk soql interface to the database.  The parameters
	 * modifiedSince and skipWhere request alternate behavior from just
	 * executing the query directly.  The modifiedSince parameter is
	 * greater than zero, only modified rows should be returned. If skip
	 * where is true, the where clause should not be executed.
	 *
	 * @param query Describes the query to run.
	 * @param modifiedSince long time
	 * @param skipWhere boolean
	 * @return the reader for the rows
	 */

	@Override
	public com.ibm.fluidquery.sforcephoenix.api.io.RowSource openQueryCursor(com.ibm.fluidquery.sforcephoenix.api.query.Query query, long modifiedSince, boolean skipWhere) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		// Must come before the build on the next line, because building may clear the flag for
		// ORDER BY or LIMIT. If it came after, it would undo that.
		pkChunking = true;
		if (session == null) {
			throw errors.forCode(9506);
		}

		// Built with the same modified-since filter and where clause handling as the count
		// statement. This string, not the count statement, is what a bulk job receives further down.
		String soql = buildSoqlQuery(query, modifiedSince, skipWhere, false).soql;

		// This is the first thing to try.  If it works, we are done
		int readPath = selectReadPath(query, modifiedSince, skipWhere);

		if (readPath != OP_NONE) {

			// holds any single function identified in the where clause
			com.ibm.fluidquery.sforcephoenix.api.query.FunctionExpression foundExpr = null;
			// hold true if a single function was found
			boolean singleRef = true;

			com.ibm.fluidquery.sforcephoenix.api.query.Expression expr = query.getWhere();
			// For a compound where clause, the fast path is used only when exactly one operand is
			// a function. With zero or with two or more, foundExpr is null or singleRef is false,
			// and the query falls through to SOAP or bulk.
			if (readPath == 3) {
				com.ibm.fluidquery.sforcephoenix.api.query.CompoundExpression topExpr = (com.ibm.fluidquery.sforcephoenix.api.query.CompoundExpression) expr;
				for (int i=0; i < topExpr.getOperandCount(); i++) {
					if (topExpr.getOperand(i).getType() == Expression.IN) {
						if (foundExpr == null) {
							foundExpr = (com.ibm.fluidquery.sforcephoenix.api.query.FunctionExpression) topExpr.getOperand(i);
						}
						else
						  singleRef = false;
					}
				}
			}
			else if (readPath == 4) {
				foundExpr = (com.ibm.fluidquery.sforcephoenix.api.query.FunctionExpression) ((com.ibm.fluidquery.sforcephoenix.api.query.NotExpression) expr).getOperand();
			}
			else
				foundExpr = (com.ibm.fluidquery.sforcephoenix.api.query.FunctionExpression)expr;

			// The values are evaluated for the data type of the function's column so that they can
			// be compared as keys or placed into an IN list.
			if (foundExpr != null && singleRef) {
				Object[] values = foundExpr.evaluateArguments(this,
						((com.ibm.fluidquery.sforcephoenix.api.query.ColumnReference) foundExpr.getOperand()).getColumn().getMetadata().getDataType());

				// Path 4, a negated function, also reaches the in-clause reader in the else
				// branch.
				if (readPath == 1) {
					if (logger.isLoggable(Level.FINE))
			    		logger.log(Level.FINE, "Querying results using Retrive Reader");			   

					RetrieveReader reader = new RetrieveReader(this, query);
					reader.setKeys(values);
					return reader;
				}
				else {
					if (logger.isLoggable(Level.FINE))
			    		logger.log(Level.FINE, "Querying results using InClause Reader");	
					SoqlQueryCursor cursor = new SoqlQueryCursor(this, query);
					cursor.runQuery(values);
					return cursor;
				}
			}
		}

		// at this point neither retrieve nor in clause applied.  We will perform the
		// query with either the soap api or the bulk api.
		// If bulk fetch is enabled and the query can be done in bulk, count the
		// rows first.  If the count is above the threshold use the bulk interface.
		
		boolean enaBulkFetch = getSettings().getBoolean("EnableBulkFetch");			   
		
		if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE,"Enable bulk fetch = "+enaBulkFetch);

		boolean canDoBulk = canDoBulk(query);
		// a small limit is cheaper through SOAP
		int limitCount = limit + offset;
		// Limit and offset together set the number of rows fetched. For example, a limit of 10 and
		// an offset of 5 gives 15. A non-zero total below BulkFetchThreshold always goes through
		// SOAP.
		if(canDoBulk && limitCount > 0) {
			if(limitCount < getSettings().getInt("BulkFetchThreshold").intValue()){
				canDoBulk = false;
			}
		}
		if (enaBulkFetch && canDoBulk) {
			
     		// This count statement omits GROUP BY, ORDER BY and LIMIT, so it counts every row that
     		// matches the filters.
     		SoqlStatement re = buildSoqlQuery(query, modifiedSince, skipWhere, true);

			// Unlike the SOAP path below, query.includeDeleted is not consulted here. Only
			// deletedRowsBehavior decides between query and queryAll.
			QueryResult qr = queryRecords(re.soql, (deletedRowsBehavior == 0) ? true : false);
			if(logger.isLoggable(Level.FINE)){
				logger.with("SOQL generated",re.soql);
				logger.with("rows returned",Integer.valueOf(qr.getSize()));
	     		logger.log(Level.FINE,"Determining Bulk or SOAP path:");
			}
			// determine if the size requested using bulk can be processed by SOAP
			if (qr.getSize() > getSettings().getInt("BulkFetchThreshold").intValue()) {
				// set the pkChunking flag either true or false based on the properties settings and the number of records
				if(pkChunking == true){
					// PK chunking survives only when EnablePKChunking is on and the row count
					// exceeds PKChunkSize. For example, 500,000 rows with a chunk size of 100,000
					// keep it on, while 80,000 rows turn it off.
					if(!getSettings().getBoolean("EnablePKChunking") || qr.getSize()<=getSettings().getInt("PKChunkSize").intValue()){
						pkChunking = false;
					}
				}
				
				if(logger.isLoggable(Level.FINE)){
		     		logger.log(Level.FINE,"Choosing bulk with PkChunking = "+pkChunking);
				}			
				// Bulk is chosen only when the count is strictly greater than BulkFetchThreshold.
				// A count equal to the threshold is read through SOAP.
				return startQueryJob(query, soql);			
			}
		}
		// at this point we are using SOAP for query
		logger.log(Level.FINE,"Querying result using SOAP");	
		
		SoqlStatement re = buildSoqlQuery(query, modifiedSince, skipWhere, false);
		
		// The length is checked before anything is sent. An over-long statement fails here with
		// soqlTooLong rather than being rejected by the server.
		if(re.soql.length() > maxSoqlLength) {
			// return an error that describes what happened
			if(logger.isLoggable(Level.FINER))
				logger.log(Level.FINER,"SOQL TOO LONG. LENGTH: "+re.soql.length()+" SOQL: "+re.soql);
			throw errors.soqlTooLong(maxSoqlLength);
		}
		// Deleted rows are wanted if the query asks for them or the connection policy is 0. Either
		// one switches the call to queryAll.
		boolean includeDeleted = (query.includeDeleted || deletedRowsBehavior == 0) ? true : false;
		QueryResult qr = queryRecords(re.soql, includeDeleted);
		SoqlReader reader = new SoqlReader(this, query,re);
		reader.setResult(qr);
		return reader;
		
	}

	/**
	 * Aggregates, GROUP BY, sub queries and related-object references each rule out the bulk path.
	 */
	private boolean canDoBulk(com.ibm.fluidquery.sforcephoenix.api.query.Query query) {
		boolean ok = true;
		if (query.aggregates != null)
			ok = false;
		else if (query.groupBy != null)
			ok = false;
		else if (query.getSubqueryCount() != 0)
			ok = false;
		else if (query.getReferenceCount() != 0)
			ok = false;

		if(logger.isLoggable(Level.FINE))
    		logger.log(Level.FINE,"canDoBulk = "+ok);

		return ok;
	}

	/**
	 * Returns true if the query fits into the SOQL length limit.  If it does not,
	 * we will not try the query at all.
	 *
	 * @param query query to test
	 * @return boolean
	 */

	@Override
	public boolean fitsInSoqlLimit(com.ibm.fluidquery.sforcephoenix.api.query.Query query) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		// Building the statement here has the same pkChunking side effect as any other build.
		if(buildSoqlQuery(query, 0, false, false).soql.length() > maxSoqlLength) {
			return false;
		}
		return true;
	}

	/**
	 * Builds a soql statement for the supplied query.  The actual work
	 * is done by buildSoqlQuery.  This method allows other methods to see the
	 * string without having to execute the query.
	 * @param query the query
	 * @return String
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */
	@Override
	public String buildSoql(
			com.ibm.fluidquery.sforcephoenix.api.query.Query query)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		return buildSoqlQuery(query, 0, false, false).soql;
	}

	@Override
	public String getInstanceName() {
		return getBinding().getInstanceName();
	}

	/**
	 * Returns null when there is no progress monitor or no metadata binding. No call is made in
	 * either case.
	 */
	public String getNamespacePrefix() throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		String prefix = null;
		MetadataClient binding = null;
		boolean proceed = getIoContext() != null;

		if (proceed) {
			binding = getBinding().getMetadataClient(this);
			proceed = binding != null;
		}
		if (proceed) {
			prefix = binding.getNamespacePrefix();
		}
		return prefix;
	}

	/**
	 * Writes the rows of the row batch.  Large inserts and upserts go through the
	 * bulk interface when bulk load is enabled; everything else is sent through
	 * SOAP in batches of 200 rows.
	 *
	 * @param rt the rows to write
	 * @return the number of rows written
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */

	@Override
	public int executeBatch(com.ibm.fluidquery.sforcephoenix.api.io.RowBatch rt)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		// Bulk load is used only when it is enabled and the batch has strictly more rows than
		// BulkLoadThreshold.
		int bulkThreshold = getSettings().getInt("BulkLoadThreshold");
		boolean enaBulkLoad = getSettings().getBoolean("EnableBulkLoad");
		int numRows = rt.rows.length;

		if (enaBulkLoad && numRows > bulkThreshold) {
			boolean canBulk = true;
			com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance[] columns = rt.columns;
			// Batches with 5000 or more columns, or with any column of SQL type -4, never take the
			// bulk path and are written through SOAP below.
			if (columns.length < 5000) {
				// binary columns cannot be loaded in bulk
				for (com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance col : columns) {
					if (((ColumnMetadata) col.getMetadata()).getSqlType() == Types.LONGVARBINARY) {
						canBulk = false;
						break;
					}
				}
				if (canBulk) {
					// The version is re-read from the properties for every batch, which restores
					// useBulkV2 after createLoader may have cleared it.
					useBulkV2 = getSettings().getString("BulkLoadVersion").equalsIgnoreCase("V2");
					if (useBulkV2) {
						return bulkLoadV2(rt);
					}
					return bulkLoad(rt);
				}
			}
		}

		// The monitor's total work is set before the loop, one unit for each SOAP call of at most
		// 200 rows.
		setBatchCount(numRows);
		int start = 0;
		int numWritten = 0;
		// A do-while loop, so the body runs once even when numRows is zero, with a chunk size of
		// zero.
		do {
			// Rows are sent in slices of at most MAX_BATCH_SIZE. For example, 450 rows are sent as
			// 200, 200 and 50, starting at rows 0, 200 and 400.
			int chunkSize = Math.min(numRows, MAX_BATCH_SIZE);
			traceRows(Level.FINEST, rt, start, chunkSize);
			switch (rt.operation) {
			case OP_INSERT:
			case OP_UPDATE:
				numWritten += saveBatch(rt, start, chunkSize);
				break;
			case OP_DELETE:
				numWritten += deleteBatch(rt, start, chunkSize);
				break;
			case OP_UPSERT:
				numWritten += upsertBatch(rt, start, chunkSize);
				break;
			default:
				com.ibm.fluidquery.sforcephoenix.api.Assert.check(false, "no expecting operation type");
				break;
			}
			start += chunkSize;
			numRows -= chunkSize;
		} while (numRows > 0);

		return numWritten;
	}

	/**
	 * Loads the rows through the bulk interface, one bulk batch per chunk of rows.
	 * Generated keys are copied back to the rows for inserts and upserts.
	 */

	protected int bulkLoad(com.ibm.fluidquery.sforcephoenix.api.io.RowBatch rt)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		// Errors reported when the loader is closed are collected here. They are added to the
		// batch only after the loader is finished.
		ArrayList batchErrors = new ArrayList<>();
		int[] keyColumns = rt.keyColumns;
		// getBulkBatchSize(-1) uses the 10000-row standard size, reduced to BulkLoadBatchSize when
		// that is set lower.
		com.ibm.fluidquery.sforcephoenix.api.io.RowBatch[] chunks = rt.split(getBulkBatchSize(-1));
		// Keys are copied back only for inserts and upserts, and only when the batch names key
		// columns.
		boolean returnKeys = keyColumns.length > 0 && (rt.operation == OP_INSERT || rt.operation == OP_UPSERT);
		com.ibm.fluidquery.sforcephoenix.api.io.Loader.LoadContext context = new com.ibm.fluidquery.sforcephoenix.api.io.Loader.LoadContext(rt.table,
				rt.columns, rt.references, rt.externalIdColumn, rt.operation, -1, returnKeys, 0);
		com.ibm.fluidquery.sforcephoenix.api.io.Loader loader = createLoader(context);
		loader.open();
		int numLoaded;
		try {
			for (int i = 0; i < chunks.length; i++) {
				com.ibm.fluidquery.sforcephoenix.api.io.RowBatch chunk = chunks[i];
				loader.addRows(chunk);
				int numErrors = chunk.getErrorCount();
				for (int j = 0; j < numErrors; j++) {
					com.ibm.fluidquery.sforcephoenix.api.io.RowResult error = chunk.getError(j);
					// Errors from the first chunk are added as they are. Errors from each later
					// chunk are wrapped with that chunk's index i.
					if (i > 0) {
						error = new com.ibm.fluidquery.sforcephoenix.api.io.RowResult(i, error);
					}
					rt.addError(error);
				}
			}
			// If addRows or close(1, ...) throws, the finally block closes the loader with mode 2,
			// so the loader is never left open.
			numLoaded = loader.close(1, batchErrors);
		} finally {
			if (loader.isOpen()) {
				loader.close(2, batchErrors);
			}
		}
		int numErrors = batchErrors.size();
		for (int i = 0; i < numErrors; i++) {
			rt.addError((com.ibm.fluidquery.sforcephoenix.api.io.RowResult) batchErrors.get(i));
		}
		if (returnKeys) {
			Object[] keys = loader.getResultKeys();
			// There must be exactly one key entry per input row across all chunks. A null entry
			// leaves its row unchanged.
			com.ibm.fluidquery.sforcephoenix.api.Assert.isTrue(keys.length == rt.rows.length);
			for (int i = 0; i < keys.length; i++) {
				Object[] row = rt.rows[i];
				Object[] rowKeys = (Object[]) keys[i];
				// rowKeys holds the key values in the same order as keyColumns.
				if (rowKeys != null) {
					for (int j = 0; j < keyColumns.length; j++) {
						row[keyColumns[j]] = rowKeys[j];
					}
				}
			}
		}
		return numLoaded;
	}

	/**
	 * Loads the rows through version 2 of the bulk interface.
	 * Generated keys are copied back to the rows for inserts and upserts.
	 */

	protected int bulkLoadV2(com.ibm.fluidquery.sforcephoenix.api.io.RowBatch rt)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		ArrayList batchErrors = new ArrayList<>();
		int[] keyColumns = rt.keyColumns;
		// Same rule as bulkLoad: keys come back only for inserts and upserts that have key
		// columns.
		boolean returnKeys = keyColumns.length > 0 && (rt.operation == OP_INSERT || rt.operation == OP_UPSERT);
		com.ibm.fluidquery.sforcephoenix.api.io.Loader.LoadContext context = new com.ibm.fluidquery.sforcephoenix.api.io.Loader.LoadContext(rt.table,
				rt.columns, rt.references, rt.externalIdColumn, rt.operation, -1, returnKeys, 0);
		List resultKeys = new ArrayList<>();
		int numLoaded = runBulkV2Jobs(rt, context, batchErrors, resultKeys);
		int numErrors = batchErrors.size();
		for (int i = 0; i < numErrors; i++) {
			rt.addError((com.ibm.fluidquery.sforcephoenix.api.io.RowResult) batchErrors.get(i));
		}
		if (returnKeys) {
			// Keys are matched to rows by position, in job order. Rows beyond the number of keys
			// returned keep their values.
			for (int i = 0; i < resultKeys.size(); i++) {
				Object[] row = rt.rows[i];
				Object[] rowKeys = (Object[]) resultKeys.get(i);
				if (rowKeys != null) {
					for (int j = 0; j < keyColumns.length; j++) {
						row[keyColumns[j]] = rowKeys[j];
					}
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.message("Bulk Load completed").with("Rows Updated", Integer.valueOf(numLoaded))
					.log(Level.FINE, "SfBulkRestJobV2.performBulkV2Insert");
		}
		return numLoaded;
	}

	/**
	 * Splits the rows into jobs of at most 1,000,000 rows (or the configured job size),
	 * uploads each job and then waits for the results of each job.
	 */

	private int runBulkV2Jobs(com.ibm.fluidquery.sforcephoenix.api.io.RowBatch rt,
			com.ibm.fluidquery.sforcephoenix.api.io.Loader.LoadContext context,
			ArrayList<com.ibm.fluidquery.sforcephoenix.api.io.RowResult> batchErrors, List<Object> resultKeys) {
		BulkV2Job job = null;
		// Each job holds at most 1,000,000 rows. BulkLoadJobSize can only lower this, and 0 keeps
		// the default. For example, a size of 250,000 splits 1,000,000 rows into 4 jobs.
		int rowsPerJob = 1000000;
		int jobSize = getSettings().getInt("BulkLoadJobSize");
		int numLoaded = 0;
		if (jobSize != 0 && jobSize < rowsPerJob) {
			rowsPerJob = jobSize;
		}
		if (logger.isDebugEnabled()) {
			logger.message("Using Bulk V2").with("Rows per job", Integer.valueOf(rowsPerJob))
					.log(Level.FINE, "SfBulkRestJobV2.performBulkV2Insert");
		}
		// Every chunk is uploaded as its own job before any job is closed, so all jobs are sent
		// before the code waits for the results of the first.
		com.ibm.fluidquery.sforcephoenix.api.io.RowBatch[] chunks = rt.split(rowsPerJob);
		ArrayList jobs = new ArrayList<>();
		boolean uploaded = false;
		try {
			for (int i = 0; i < chunks.length; i++) {
				com.ibm.fluidquery.sforcephoenix.api.io.RowBatch chunk = chunks[i];
				job = new BulkV2Job(this, context);
				job.open();
				job.jobIndex = i;
				job.addRows(chunk);
				int numErrors = chunk.getErrorCount();
				for (int j = 0; j < numErrors; j++) {
					com.ibm.fluidquery.sforcephoenix.api.io.RowResult error = chunk.getError(j);
					// Errors from chunks after the first are wrapped with the chunk index, in the
					// same way as in bulkLoad.
					if (i > 0) {
						error = new com.ibm.fluidquery.sforcephoenix.api.io.RowResult(i, error);
					}
					rt.addError(error);
				}
				jobs.add(job);
			}
			uploaded = true;
		} finally {
			// When an upload throws, every job already listed is closed with mode 2. The most
			// recently created job is also closed with mode 2 if it is still open.
			if (!uploaded) {
				for (com.ibm.fluidquery.sforcephoenix.api.io.Loader listed : (ArrayList<com.ibm.fluidquery.sforcephoenix.api.io.Loader>) jobs) {
					if (listed.isOpen()) {
						listed.close(2, batchErrors);
					}
				}
			}
			if (job != null && job.isOpen()) {
				job.close(2, batchErrors);
			}
		}
		// The jobs are closed in the order they were created, so the keys in resultKeys follow the
		// order of the input rows.
		for (com.ibm.fluidquery.sforcephoenix.api.io.Loader loader : (ArrayList<com.ibm.fluidquery.sforcephoenix.api.io.Loader>) jobs) {
			try {
				numLoaded += loader.close(1, batchErrors);
				resultKeys.addAll(Arrays.asList(loader.getResultKeys()));
			} finally {
				if (loader.isOpen()) {
					loader.close(2, batchErrors);
				}
			}
		}
		return numLoaded;
	}

	/**
	 * Opens a cursor over the ids of the rows that were deleted, or that no
	 * longer match the filter, since the given time.
	 */

	@Override
	public com.ibm.fluidquery.sforcephoenix.api.io.RowSource openChangedRowsCursor(com.ibm.fluidquery.sforcephoenix.api.metadata.Query query,
			com.ibm.fluidquery.sforcephoenix.api.query.Expression filter, long since)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		StringBuilder soql = new StringBuilder();
		SObjectTable sfTable = (SObjectTable) query.getSource();
		soql.append("SELECT ID, LastModifiedDate FROM ");
		soql.append(sfTable.getName());
		soql.append(" WHERE ");
		// A row counts as changed when it was deleted, or when it no longer matches the filter,
		// since the given time.
		if (filter != null) {
			WhereClauseBuilder where = new WhereClauseBuilder(this);
			com.ibm.fluidquery.sforcephoenix.api.query.Expression negated;
			// A filter that is already a NOT is unwrapped instead of being negated twice.
			if (filter.getType() == Expression.NOT) {
				negated = ((com.ibm.fluidquery.sforcephoenix.api.query.NotExpression) filter).getOperand();
			} else {
				negated = new com.ibm.fluidquery.sforcephoenix.api.query.Negation(filter);
			}
			// For example, this gives "(IsDeleted = true OR (NOT filter)) AND LastModifiedDate >
			// since". The comparison is strict, unlike the >= used by buildSoqlQuery.
			soql.append("(IsDeleted = true OR (");
			soql.append(where.render(negated));
			soql.append(")) AND LastModifiedDate > ");
		} else {
			soql.append("IsDeleted = true AND LastModifiedDate > ");
		}
		soql.append(DateTimeConverter.formatTimestamp(since));
		// The reader's metadata must follow the select order: column 0 of the table for ID, then
		// LastModifiedDate.
		ColumnMetadata[] md = new ColumnMetadata[2];
		md[0] = (ColumnMetadata) sfTable.getColumnAt(0);
		md[1] = (ColumnMetadata) sfTable.findColumn("LastModifiedDate");
		// Always uses queryAll, because deleted rows are only visible through it.
		QueryResult qr = queryRecords(soql.toString(), true);
		SoqlReader reader = new SoqlReader(this, sfTable, md);
		reader.setResult(qr);
		return reader;
	}

	@Override
	public long getServerTime() throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		return getServerTimestamp().getTimestamp().toGregorianCalendar().getTimeInMillis();
	}

	/**
	 * Appends the fields of a related object, and recursively of its related objects,
	 * to the select list using the relationship path as prefix.
	 */

	private void appendFields(com.ibm.fluidquery.sforcephoenix.api.query.ObjectReference ref, StringBuilder soql, String prefix) {
		SforceReference sfRef = (SforceReference) ref.getRelationship().getDefinition();
		String path;
		// The path grows with each level of nesting. For example, Account then Owner gives fields
		// such as "Account.Owner.Name". Every field is written with a leading comma, so the select
		// list must already hold an entry.
		if (prefix.length() > 0) {
			path = prefix + "." + sfRef.getRelationshipName();
		} else {
			path = sfRef.getRelationshipName();
		}
		for (int i = 0; i < ref.getColumnCount(); i++) {
			com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata f = ref.getColumn(i).getMetadata();
			soql.append(", ");
			soql.append(path);
			soql.append(".");
			soql.append(f.getName());
		}
		for (int i = 0; i < ref.getReferenceCount(); i++) {
			appendFields(ref.getObjectReference(i), soql, path);
		}
	}

	/**
	 * Returns the key values of a simple query whose where clause is a single
	 * function on a key column of a retrievable table, or null.
	 */

	private Object[] getRetrieveKeys(com.ibm.fluidquery.sforcephoenix.api.query.Query query)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		// Returns null unless there are no sub queries or references, the table is retrievable,
		// and the where clause is one function on a key column.
		if (query.getSubqueryCount() == 0 && query.getReferenceCount() == 0) {
			if (!((SObjectTable) query.getTable().getSource()).isRetrievable()) {
				return null;
			}
			com.ibm.fluidquery.sforcephoenix.api.query.Expression expr = query.getWhere();
			if (expr == null) {
				return null;
			}
			if (expr.getType() != Expression.IN) {
				return null;
			}
			com.ibm.fluidquery.sforcephoenix.api.query.FunctionExpression func = (com.ibm.fluidquery.sforcephoenix.api.query.FunctionExpression) expr;
			com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance column = ((com.ibm.fluidquery.sforcephoenix.api.query.ColumnReference) func.getOperand())
					.getColumn();
			if (column.getKeyPosition() < 0) {
				return null;
			}
			return func.evaluateArguments(this, column.getMetadata().getDataType());
		}
		return null;
	}

	/**
	 * Produces a SOQL Select statement from the supplied query.  Sub queries
	 * are built recursively.  The select fields appear in the order
	 * they appear in the query.
	 *
	 * @param query soql query expression
	 * @param modifiedSince long changes since this time.  if zero all records
	 * @param skipWhere boolean if true, the where clause is not generated
	 * @param countOnly boolean if true, the select is generated as a count
	 * @return holds the query string
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */
	private SoqlStatement buildSoqlQuery(com.ibm.fluidquery.sforcephoenix.api.query.Query query, long modifiedSince,
			boolean skipWhere, boolean countOnly) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
		boolean includeDeleted = (query.includeDeleted || deletedRowsBehavior == 0) ? true
				: false;

		SoqlStatement re = new SoqlStatement();
		SObjectTable sfTable = (SObjectTable) query.getTable().getSource();

		StringBuilder soql = new StringBuilder();
		WhereClauseBuilder where = (WhereClauseBuilder) getEnvironment().createExpressionVisitor(this);

		soql.append("SELECT ");

		boolean first = true;
		int i;
		if (countOnly) {
			soql.append("COUNT() ");
		} else {

			// output each field in the temp table
			for (i = 0; i < query.getColumnCount(); i++) {
				// Columns are written in query order, so index i is also the column's position in
				// each result row.
				if (!first) {
					soql.append(',');
				}

				com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata f = query.getColumn(i).getMetadata();
				
				String fieldExp = fieldExpression(f);

				soql.append(fieldExpression(f));
				first = false;

				// if this is the deleted or modified column, then we record its location
				if (fieldExp.equals("IsDeleted")) {
					// The match is on the field expression, so a column wrapped in TOLABEL is not
					// recognised as IsDeleted or LastModifiedDate.
					re.deletedColumn = i;
				} else if (fieldExp.equals("LastModifiedDate")) {
					re.modifiedColumn = i;

				}
			}

			// if we did not see the isDeleted column and we are including deleted
			// rows, then we need to add it in
			if (query.includeDeleted && re.deletedColumn == -1) {
				// An extra column needed by the query is appended after the query's own columns.
				// The i++ moves the next free position on for LastModifiedDate.
				soql.append(",IsDeleted");
				re.deletedColumn = i++;
			}

			// For example, with three columns and both flags set, IsDeleted lands at index 3 and
			// LastModifiedDate at index 4.
			if (query.includeModifiedDate && re.modifiedColumn == -1) {
				soql.append(",LastModifiedDate");
				re.modifiedColumn = i;

			}

			// now output each aggregate
			if (query.aggregates != null) {
				for (com.ibm.fluidquery.sforcephoenix.api.query.Expression expr : query.aggregates) {
					com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression agg = (com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression) expr;

					if (!first) {
						soql.append(',');
					}

					appendAggregate(soql, agg);
					first = false;
				}
			}

			// Related-object fields are appended after the aggregates, each with its own leading
			// comma.
			for (i = 0; i < query.getReferenceCount(); i++) {

				// output each related object
				appendFields(query.getObjectReference(i), soql, "");

			}

			// Each sub query is built recursively without a modified-since filter and becomes a
			// parenthesised select in the list, for example ",(SELECT ... FROM Contacts)".
			for (i = 0; i < query.getSubqueryCount(); i++) {
				soql.append(',');
				SoqlStatement sub = buildSoqlQuery(query.getSubquery(i), 0, false, false);
				soql.append('(');
				soql.append(sub.soql);
				soql.append(')');

			}

		}

		soql.append(" FROM ");

		// A relationship sub query names the relationship's source table in its FROM clause
		// instead of the table it reads.
		if (query.isRelationshipQuery()) {
			soql.append(query.getRelationship().getSourceTable().getName());
		} else {
			soql.append(sfTable.getName());
		}

		com.ibm.fluidquery.sforcephoenix.api.query.Expression expr = query.getWhere();

		// if the modified since value is not zero then we add
		// in that clause according to whether we have a where clause or
		// not
		boolean modifyingWhereClause = false;
		// The modified-since test comes first, and the query's own filter is wrapped in
		// parentheses after AND. For example, "WHERE LastModifiedDate >= t AND (A = 1 OR B = 2)",
		// so an OR in the filter cannot widen the date test.
		if (modifiedSince != 0) {
			soql.append(" WHERE LastModifiedDate >= ");
			soql.append(DateTimeConverter.formatTimestamp(modifiedSince));
			modifyingWhereClause = true;
		}

		if (!skipWhere) {

			if (expr != null) {
				if (modifyingWhereClause) {
					soql.append(" AND (");
				} else {
					soql.append(" WHERE ");
				}

				soql.append(where.render(expr));
				if (modifyingWhereClause) {
					soql.append(")");
				}

				modifyingWhereClause = true;
			}
		}
		// Count statements end here, without GROUP BY, ORDER BY or LIMIT.
		if (countOnly) { // if we are doing a count query just return it here
			re.soql = soql.toString();
			return re;
		}

		if (query.groupBy != null) {
			soql.append(" GROUP BY ");

			boolean added = false;
			for (com.ibm.fluidquery.sforcephoenix.api.query.Expression gp : query.groupBy) {
				if (added) {
					soql.append(",");
				}

				soql.append(gp.getColumn().getMetadata().getName());
				added = true;
			}
		}

		if (query.orderByPushed) {
			if (query.getSortItems().size() > 0) {
				// An ordered result cannot be read with PK chunking, so any pushed ORDER BY turns
				// it off.
				pkChunking = false;

				soql.append(" ORDER BY ");
				boolean addedFields = false;
	
				for (com.ibm.fluidquery.sforcephoenix.api.query.SortItem item : query.getSortItems()) {
					if (addedFields) {
						soql.append(",");
					}
	
					com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance col = item.getColumn();
	
					if (col != null) {
						soql.append(col.getMetadata().getName());
					} else { // see if we can find an aggregate by the same name
						for (com.ibm.fluidquery.sforcephoenix.api.query.Expression expr2 : query.aggregates) {
							com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression agg = (com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression) expr2;
	
							if (agg.getAlias().equals(item.getAlias()))
								appendAggregate(soql, agg);
						}
					}
	
					// Nulls sort as the lowest value in both directions: first when ascending and
					// last when descending.
					if (item.isDescending())
						soql.append(" DESC NULLS LAST");
					else
						soql.append(" ASC NULLS FIRST");
	
					addedFields = true;
				}
			}

		}
		// LIMIT is written only when limit plus offset is positive and either below PKChunkSize or
		// bulk fetch is off. Otherwise the statement has no LIMIT and PK chunking stays as it is.
		int pkChk = getSettings().getInt("PKChunkSize");
		boolean enaBulkFetch = getSettings().getBoolean("EnableBulkFetch");
		int limitVal = offset+limit;
		// No OFFSET clause is generated. The statement asks for limit plus offset rows, for
		// example LIMIT 15 for a limit of 10 and an offset of 5, and writing a LIMIT also turns
		// off PK chunking.
		if(limitVal > 0 && (limitVal < pkChk || enaBulkFetch==false)) {
			pkChunking = false;
	        soql.append(" LIMIT ").append(limitVal);
	    }
		re.soql = soql.toString();
		return re;

	}

	/**
	 * Composes a field expression from the name of the field.  Picklist fields
	 * are wrapped in TOLABEL when the connection is configured to use labels.
	 * @param f the field
	 * @return String the field expression for the field
	 */

	String fieldExpression(com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata f) {
		String fieldExp = f.getName();

		// Only PICKLIST and MULTISELECTPICKLIST fields are wrapped, and only when ApplyToLabel is
		// set. For example, "Status" becomes "TOLABEL(Status)".
		if (applyToLabel) {
			String fieldType = f.getTypeName();
			if (fieldType.equals(SforceTypeCodes.PICKLIST_TYPE_LABEL)
					|| fieldType.equals(SforceTypeCodes.MULTIPICKLIST_TYPE_LABEL)) {
				fieldExp = SforceTypeCodes.TO_LABEL + "(" +fieldExp  +")";
			}
		}
		return fieldExp;
	}
	/**
	 * Appends the aggregate expression to the stringbuilder (e.g., COUNT(ID) and SUM(AMOUNT)).
	 * If the aggregate is a count distinct, the pattern is COUNT_DISTINCT(FOO).
	 *
	 * @param soql StringBuilder to append to
	 * @param agg aggregate expression
	 */

	private void appendAggregate(StringBuilder soql, com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression agg) {
		// An unknown function code writes no function name, only the operand and the closing
		// parenthesis.
		switch (agg.getFunctionCode()) {
		case AggregateExpression.COUNT:
			if (agg.isDistinct())
				soql.append("COUNT_DISTINCT(");
			else
				soql.append("COUNT(");
			break;

		case AggregateExpression.SUM:
			soql.append("SUM(");
			break;

		case AggregateExpression.MIN:
			soql.append("MIN(");
			break;

		case AggregateExpression.MAX:
			soql.append("MAX(");
			break;

		case AggregateExpression.AVG:
			soql.append("AVG(");
			break;

		default:
			break;
		}

		com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance col = agg.getOperand()
				.getColumn();
		// An aggregate without a column, such as COUNT(*), is written against Id. For example, it
		// gives "COUNT(Id)".
		if (col != null)
			soql.append(col.getMetadata().getName());
		else
			soql.append("Id");

		soql.append(")");

	}

	/**
	 * Describes all of the objects that are queryable in the database.
	 *
	 * @param limitedAccess objects that are to be skipped; unqueryable objects are added to it
	 * @return the descriptions of the queryable objects
	 */

	List<DescribeSObjectResult> describeQueryableObjects(
			HashSet<String> limitedAccess) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		if (session == null) {
			throw errors.forCode(9506);
		}

		DescribeGlobalResult dgr = this.describeGlobal();
		List<DescribeGlobalSObjectResult> chgs = dgr.getSobjects();
		int i;

		List<String> objectsToDescribe = new ArrayList<String>();
		for (i = 0; i < chgs.size(); i++) {
			DescribeGlobalSObjectResult chg = chgs
					.get(i);

			String objName = chg.getName();

			// The caller's set is changed: every unqueryable object found here is added to it, so
			// later calls skip that object without checking.
			if (limitedAccess.contains(objName)) {
				logger.log(Level.FINER,
						"Object in always eliminate list: "
								+ objName);
			} else if (!chg.isQueryable()) {
				limitedAccess.add(objName);

				logger.log(Level.FINER,
						"Eliminated unqueryable object: " + objName);
			} else {
				// it is queryable so describe it
				objectsToDescribe.add(objName);
			}
		}

		// describe in chunks of at most MaxDescribeObjects names
		int numLeft = objectsToDescribe.size();
		int start = 0;
		ArrayList<DescribeSObjectResult> dsrList = new ArrayList<DescribeSObjectResult>(objectsToDescribe.size());

		// Objects are described in slices of MaxDescribeObjects. For example, 250 objects with a
		// limit of 100 are described as 100, 100 and 50. With no objects, one empty call returns
		// without going to the server.
		do {
			int chunkSize = Math.min(numLeft, getSettings().getInt("MaxDescribeObjects"));

			describeChunk(objectsToDescribe, start, chunkSize, dsrList,
					limitedAccess);

			start += chunkSize;
			numLeft -= chunkSize;
		} while (numLeft > 0);

		return dsrList;
	}

	/**
	 * Calls describe on a slice of the object names and appends the
	 * results to the supplied list.
	 *
	 * @param objNames names of the objects
	 * @param start int describes beginning at this index
	 * @param count int describes this number of objects
	 * @param dsrOut list to which the results are added.
	 */

	private void describeChunk(List<String> objNames, int start, int count,
			ArrayList<DescribeSObjectResult> dsrOut, HashSet<String> objectListAlwaysEliminate)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		int i;
		List<DescribeSObjectResult> dsrs;
		List chunk = null;

		// When everything fits in one slice, the whole list is passed as it is, without a sub
		// list.
		if (start == 0 && objNames.size() <= getSettings().getInt("MaxDescribeObjects")) {
			chunk = objNames;
		}
		else {
			chunk = objNames.subList(start, start+count);
		}	
		dsrs = describeSObjects(chunk);

		for (i = 0; i < dsrs.size(); i++) {
			dsrOut.add(dsrs.get(i));
		}

	}

	private List<SObject> buildSObjects(com.ibm.fluidquery.sforcephoenix.api.io.RowBatch rt, int start, int chunkSize) 
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		List<SObject> sObjects = new ArrayList<SObject>(chunkSize);

		// w3c format document for xml output
		Document dom = this.getDocumentBuilder().newDocument();
		// One DOM document serves every row in the slice. All elements built for the SObjects
		// belong to it.
		ReadContext writeContext = new ReadContext(this, dom);
		Element newObj;
		List fieldsToNull;
		List any;
		int i, j;
		com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance[] rowMd = rt.columns;
		int numFields = rowMd.length;

		for (j=0; j < chunkSize; j++) {			
			Object[] src = rt.rows[j+start];
			SObject sObject = new SObject();

			sObject.setType(rt.table.getSource().getName());
			any = sObject.getAny();

			// loop through each element in the row
			fieldsToNull = sObject.getFieldsToNull();

			// keyColumns must have at least one entry. The first key column, the Id, is never sent
			// as a field.
			for (i=0; i < numFields; i++) {
				// skip the id field
				if (i == rt.keyColumns[0])
					continue;
	
				com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance intCol = rt.columns[i];
				ColumnMetadata col = (ColumnMetadata) intCol.getMetadata();
				Object o = src[i];
	
				// A null value is put in fieldsToNull so that the server clears the field. Leaving
				// it out would keep the stored value.
				if (o == null) {
					fieldsToNull.add(col.getName());
				}
				else {
					com.ibm.fluidquery.sforcephoenix.api.metadata.ReferenceColumn refCol = null;
					if (rt.references == null)
						refCol = null;
					else
						refCol = rt.references.find(intCol);
					// A reference column is sent as a nested element named by the relationship. It
					// holds a "type" element with the referenced table and the value of the target
					// column, so the related record is found by that column instead of by Id.
					if (refCol == null) {
						any.add(col.toElement(o, writeContext));
					}
					else {
						// reference through the related object, naming its type
						SforceReference ref = (SforceReference) refCol.getRelationship().getDefinition();
						newObj = dom.createElement(ref.getRelationshipName());
						Element tableElement = dom.createElementNS("urn:sobject.partner.soap.sforce.com", "type");
						tableElement.appendChild(dom.createTextNode(ref.getReferencedTable().getName()));
						newObj.appendChild(tableElement);
						newObj.appendChild(((ColumnMetadata) refCol.getTargetColumn().getMetadata()).toElement(o, writeContext));
						any.add(newObj);

					}
				}
			}
			
			// Only an update carries the Id. An insert lets the server assign one.
			if (rt.operation == OP_UPDATE)
				sObject.setId((String)rt.rows[j+start][rt.keyColumns[0]]);

			sObjects.add(sObject);
		}
		return sObjects;
	}

	/**
	 * Processes a batch for an upsert, using the external id column of the
	 * row batch.
	 *
	 * @param rt the rows
	 * @param start index of the first row to send
	 * @param chunkSize number of rows to send
	 * @return an integer indicating how many rows were written.
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */
	
	private int upsertBatch(com.ibm.fluidquery.sforcephoenix.api.io.RowBatch rt,
			int start, int chunkSize) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		int numSuccess = 0;
   
		List<SObject> sObjects = buildSObjects(rt, start, chunkSize);
		List<UpsertResult> upsertResults = upsertRecords(rt.externalIdColumn.getMetadata().getName(), sObjects);

		int idCol = rt.keyColumns[0];

		// Results come back in the same order as the SObjects, so result j belongs to row start +
		// j.
		for (int j=0; j< upsertResults.size(); j++) {
			UpsertResult result = upsertResults.get(j);
			
			if (result.isSuccess()) {
				++numSuccess;
				
				// An idCol of -1 means there is no column to receive the id.
				if (idCol != -1) {
					rt.rows[j+start][idCol] = result.getId();
				}

			}
			else {
				// Only the first server error of each row is recorded. The full list is only
				// logged.
				com.sforce.soap.partner.Error error = result.getErrors().get(0);
				if (error != null) {
					com.ibm.fluidquery.sforcephoenix.api.io.RowResult batchError = errors.rowError(rt.getBatchNumber(),
							j + start, error);
					rt.addError(batchError);
					if (logger.isLoggable(Level.CONFIG)) {
						traceError(Level.FINER, rt, j, batchError);
						logErrors(result.getErrors());
					}
				}
				
			}
		}

		return numSuccess;
	}

	/**
	 * Processes a batch for an update or insert. Builds the objects from
	 * the rows and executes the create or update call.
	 *
	 * @param rt the rows
	 * @param start index of the first row to send
	 * @param chunkSize number of rows to send
	 * @return an integer indicating how many rows were written.
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */
	
	private int saveBatch(com.ibm.fluidquery.sforcephoenix.api.io.RowBatch rt,
			int start, int chunkSize)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
		int i;
		int numSuccess = 0;
		List<SObject> saveObjs = buildSObjects(rt, start, chunkSize);
	
		// For an update the id is already in the row, so idCol is set to -1 and nothing is written
		// back.
		boolean useUpdate = (rt.operation == OP_UPDATE);

		List<SaveResult> saveResults = createOrUpdate(saveObjs, useUpdate);
		int idCol = rt.keyColumns[0];
		if (useUpdate)
			idCol = -1;

		for (i = 0; i < saveResults.size(); i++) {
			SaveResult result = saveResults.get(i);

			if (result.isSuccess()) {
				++numSuccess;
				
				if (idCol != -1) {
					rt.rows[i+start][idCol] = result.getId();	
				}

			}
			else {
				com.sforce.soap.partner.Error error = result.getErrors().get(0);
				if (error != null) {
					com.ibm.fluidquery.sforcephoenix.api.io.RowResult batchError = errors.rowError(rt.getBatchNumber(),
							i + start, error);
					// Update failures carry vendor code 9564 instead of the one chosen by the
					// error factory.
					if (useUpdate)
						batchError.setErrorCode(9564);
					rt.addError(batchError);
					if (logger.isLoggable(Level.CONFIG)) {
						traceError(Level.FINER, rt, i, batchError);
						logErrors(result.getErrors());
					}
				}
								  
			}	
			
		}
	
		return numSuccess;
	}

	/**
	 * Processes a batch for a delete. Builds the list of ids from the first
	 * column of the rows and executes the delete call.
	 *
	 * @param rt the rows
	 * @param start index of the first row to send
	 * @param chunkSize number of rows to send
	 * @return an integer indicating how many rows were deleted.
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */
	
	private int deleteBatch(com.ibm.fluidquery.sforcephoenix.api.io.RowBatch rt, int start, int chunkSize)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
				
		int i;
		int numDeleted = 0;

		ArrayList<String> keyToDel = new ArrayList<String>(chunkSize);

		for (i=0; i < chunkSize; i++) {			
			// Ids are taken from column 0 of each row, not from keyColumns.
			keyToDel.add((String) rt.rows[i+start][0]);
		}

		List<DeleteResult> deleteResults = deleteRecords(keyToDel);

		for (i=0; i < deleteResults.size(); i++) {
			DeleteResult dr = deleteResults.get(i);
			if (dr.isSuccess()) {
				++numDeleted;
			}
			else {
				// A row that is already deleted counts as deleted, so deleting twice is not
				// reported as an error.
				com.sforce.soap.partner.Error error = dr.getErrors().get(0);
				if (error != null) {
					// a row that is already deleted counts as deleted
            	    if (error.getStatusCode().equals(StatusCode.ENTITY_IS_DELETED))
                		++numDeleted;
               		else {
						com.ibm.fluidquery.sforcephoenix.api.io.RowResult batchError = errors.rowError(rt.getBatchNumber(),
										i + start, error);
						batchError.setErrorCode(9564);
						rt.addError(batchError);
						if (logger.isLoggable(Level.CONFIG)) {
							if (logger.isLoggable(Level.FINER)) 
								traceError(Level.FINER, rt, i, batchError);
						    logErrors(dr.getErrors());
                        }
					}
				}
			}
		}

		return numDeleted;
	}

	/**
	 * Sets the total work of the monitor to the number of SOAP batches needed
	 * for the rows.
	 */

	private void setBatchCount(int numRows)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		// Rounds up. For example, 401 rows need 3 batches of at most 200.
		int numBatches = numRows / MAX_BATCH_SIZE;
		if (numRows % MAX_BATCH_SIZE > 0)
			++numBatches;
		getIoContext().setTotalUnits(numBatches);
	}

	/**
	 * Sets the total work of the monitor for a load of the given number of rows.
	 *
	 * @param numRows number of rows
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */
	
	void updateLoadProgress(int numRows)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		double loadProgress = 0.0;
		int totalUnits = 1;

		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = getIoContext();

		synchronized (session) {
			if (numRows > 0) {
				int parallel = getParallelism();
	
				// One unit per group of getParallelism rows, rounded up. For example, 1000 rows
				// with a parallelism of 1 add 1000 units to the starting unit.
				totalUnits += numRows / parallel;
				if ((numRows % parallel) > 0)
					++totalUnits;

				MetadataClient binding = getBinding().getMetadataClient(this);
				int numCreators = 1;
				if (binding != null)
					numCreators = binding.getBatchSize();

				double units = 40.0;
				// 40 units of column creation plus a quarter of that, each divided by the metadata
				// batch size and rounded up. For example, a batch size of 10 gives 1 + 4 + 1 = 6.
				// With no rows, the total is 1.
				loadProgress = 1.0 + Math.ceil(units / numCreators) + Math.ceil(units * 0.25 / numCreators);
			}		
		}

		monitor.setTotalUnits(totalUnits + (int) loadProgress);
	}

	/** Returns the number of columns created per metadata call, or 1
	 * unless column creation is serialized.
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */

	int getParallelism()
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		int parallel = 1;

		// Stays 1 unless SerializeCreateColumns is set and a monitor and a metadata binding exist.
		if (getSettings().getBoolean("SerializeCreateColumns")) {
			MetadataClient binding = null;

			boolean proceed = getIoContext() != null;
			synchronized (session) {
				if (proceed) {
					binding = getBinding().getMetadataClient(this);
					proceed = binding != null;
				}
				if (proceed) {
					parallel = binding.getBatchSize();
				}
			}
		}

		return parallel;
	}

	/** Logs the list of errors returned by the last command.
	 * @param errors List
	 */

	private void logErrors(List<com.sforce.soap.partner.Error> errors) {
		if (errors != null) {
			int i;
			com.sforce.soap.partner.Error error;
			for (i=0; i < errors.size(); i++) {
				error = errors.get(i);
				logError(error);
			}
		}
	}

	
	private void logError(com.sforce.soap.partner.Error error) {
		StringBuilder errorStr = new StringBuilder();

		errorStr.append("status:");
		errorStr.append(error.getStatusCode());
		errorStr.append("|");
		errorStr.append(error.getMessage());
		List fields = error.getFields();
		if (fields != null) {
			int i;
			for (i=0; i < fields.size(); i++) {
				errorStr.append("|");
				errorStr.append((String) fields.get(i));
			}
		}

		logger.log(Level.CONFIG,errorStr.toString());
	}

	
	private void logMetadataError(com.sforce.soap._2006._04.metadata.Error error) {
	    StringBuilder buf = new StringBuilder();
	    buf.append("status: ");
	    buf.append(error.getStatusCode());
	    buf.append(" | message: ");
	    buf.append(error.getMessage());

	    List fields = error.getFields();

	    if (fields != null && fields.size() > 0) {
	        buf.append(" | fields: ");
	        for (int i = 0; i < fields.size(); i++) {
	            if (i > 0) {
	                buf.append(", ");
	            }
	            buf.append((String)fields.get(i));
	        }
	    }
	    logger.log(Level.CONFIG,buf.toString());
	}

	/**
	 * Returns the maximum number of rows in a query.
	 *
	 * @return int
	 */

	@Override
	public int getMaxRowsPerQuery() {
		int rows = 0;

		synchronized (session) {
			rows = getBinding().getMaxRowsPerQuery();
		}
		return rows;
	}

	/**
	 * Performs a retrieve on a chunk of ids, returning the list
	 * of sobjects
	 * @param table the table whose objects are to be retrieved
	 * @param fieldList the list of fields.
	 * @param ids the ids.
	 * @return the list of sobject objects that resulted from the call.
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */

	List<SObject> retrieveRecords(String table, String fieldList,
			List<String> ids)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {    
	
		List<SObject> retrieveResults = null;

		int status = 0;
		int failures = 0;

		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = getIoContext();

		synchronized (session) {
			// The loop ends only on success or when handleFailure throws. A retried timeout or a
			// re-login after a lost connection goes round again.
			do {

				ensureConnected(true);
				try {
					retrieveResults = getBinding().retrieve(getSettings(), monitor, fieldList, table, ids);

					// A warning is added for each call that needed retries, noting how many
					// failures came before the success.
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}

					addRowCount(retrieveResults.size());

					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.retrieve", failures);
					++failures;
				}
			} while (status == 0);
		}

		return retrieveResults;
	}

	/** Converts a set of leads within one round trip from client to server.
	 *
	 * @param leads the leads to convert
	 * @return the result of each lead conversion.
	 */

	List<LeadConvertResult> convertLeads(List<LeadConvert> leads) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		List<LeadConvertResult> results = null;

		int failures = 0;
		int status = 0;

		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = getIoContext();

		synchronized (session) {
			// The call is repeated until it succeeds or handleFailure throws.
			do {
				ensureConnected(true);
				try {
					results = getBinding().convertLead(getSettings(), monitor, leads);

					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.convertLead", failures);
					++failures;
				}

			} while (status == 0);
		}

		return results;
	}

	/**
	 * Counts the number of rows in the db table represented by sfTable.
	 * @param sfTable the table to count rows of
	 * @return the number of rows in the table
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */

	int countRowsOf(SObjectTable sfTable) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		// build up a simple count select statement
		QueryResult qr = queryRecords("select count() from " + sfTable.getName(),
				(deletedRowsBehavior == 0) ? true : false);
		return qr.getSize();

	}
	
	/**
	 * Sends a SOQL query to the server.
	 *
	 * @param query String the query
	 * @param all true if deleted rows are to be included
	 * @return QueryResult
	 */

	QueryResult queryRecords(String query, boolean all) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		int failures = 0;
		int status = 0;
		ResultHolder result = null;
		SoapRequest fields = new SoapRequest();
    
		fields.soql = query;

		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					// When all is true, queryAll is used so that deleted rows are returned.
					if (all) {
						result = (ResultHolder) getBinding().queryAll(this, fields);
					} else {
						result = (ResultHolder) getBinding().execute(this, fields);
					}
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}

					// Only the rows of this first page are counted here. Later pages are counted
					// in queryMore.
					addRowCount(result.queryResult.getRecords().size());
		
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.query", failures);
					++failures;
				}
			} while (status == 0);
		}

		return result == null ? null : result.queryResult;
	}

	/**
	 * Creates or Updates a set of objects.  The update flag
	 * determines what the behavior is.
	 *
	 * @param records the objects
	 * @param useUpdate boolean true if records are to be updated
	 * @return a list of <code>SaveResult</code> objects, one for
	 * each record.  null if the execution of the command failed.
	 */

	List<SaveResult> createOrUpdate(List<SObject> records, boolean useUpdate) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		ResultHolder result = null;

		// An empty list returns an empty result without a server call.
		if (records.size() == 0)
			return new ArrayList<SaveResult>();

		SoapRequest soapRecords = new SoapRequest();
		soapRecords.sobjects = records;
		int failures = 0;
		int status = 0;

		synchronized (session) {
			// The call is repeated until it succeeds or handleFailure throws.
			do {
				ensureConnected(true);
				try {
					if (useUpdate) {
						result = (ResultHolder) getBinding().executeBatch(this, soapRecords);
					} else {
						result = (ResultHolder) getBinding().executeUpdate(this, soapRecords);
					}
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.createOrUpdate", failures);
					++failures;
				}

			} while (status == 0);
		}

		return result == null ? null : result.saveResult;
	}

	/**
	 * Upserts a set of records in the list.
	 *
	 * @param columnName the external id column
	 * @param records a list of SObject objects.
	 * @return a list of <code>UpsertResult</code> objects, one for
	 * each record in the list. null if the execution of the
	 * command failed.
	 */

	List<UpsertResult> upsertRecords(String columnName, List<SObject> records) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		ResultHolder result = null;

		SoapRequest soapRecords = new SoapRequest();		  
		soapRecords.sobjects = records;
		soapRecords.externalIdField = columnName;

		int failures = 0;
		int status = 0;

		// Same retry rule, with no empty-list shortcut, so an empty list is still sent to the
		// server.
		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					result = (ResultHolder) getBinding().upsert(this, soapRecords);
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.upsert", failures);
					++failures;
				}

			} while (status == 0);
		}

		return result == null ? null : result.upsertResult;		
	}

	/**
	 * Deletes a set of records in the list.
	 *
	 * @param objectKeys the ids of the records.
	 * @return a list of <code>DeleteResult</code> objects, one for
	 * each record.  null if the execution of the command failed.
	 */

	List<DeleteResult> deleteRecords(List<String> objectKeys)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		ResultHolder result = null;

		// An empty id list returns an empty result without a server call.
		if (objectKeys.size() == 0)
			return new ArrayList<DeleteResult>();

		SoapRequest deleteCalls = new SoapRequest();
		deleteCalls.deleteIds = objectKeys;
		int failures = 0;
		int status = 0;

		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					result = (ResultHolder) getBinding().executeAsync(this, deleteCalls);
					status = 1;
				}
				catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.delete", failures);
					++failures;
				}
			} while (status == 0);
		}
   
		return result == null ? null : result.deleteResult;
	}

	/**
	 * Retrieves the descriptions of the named objects.
	 * @param objectNames  object names
	 * @return  a list of  <code>DescribeSObjectResult</code> objects.
	 */

	private List<DescribeSObjectResult> describeSObjects(List<String> objectNames)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		List<DescribeSObjectResult> results = null;

		// An empty name list returns an empty result without a server call.
		if (objectNames.size() == 0)
			return new ArrayList<DescribeSObjectResult>();

		int failures = 0;
    	int status = 0;

		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = getIoContext();

		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					results = getBinding().describeSObjects(getSettings(), monitor, objectNames);

					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.describeSObjects", failures);
				}
				// failures is also incremented on success, which only matters if the loop ran
				// again.
				++failures;
			} while (status == 0);
		}

		return results;
	}

	/**
	 * Invoke describeGlobal to get info on all the objects in the organization.
	 * @return the describeGlobal result
	 */

	private DescribeGlobalResult describeGlobal() throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		DescribeGlobalResult dgr = null;

		int failures = 0;
		int status = 0;

		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = getIoContext();

		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					dgr = getBinding().describeGlobal(getSettings(), monitor);

					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {				
					handleFailure(cex, "SfSession.describeGlobal", failures);
					++failures;
				}
			} while (status == 0);
		}

		return dgr;

	}

	private GetServerTimestampResult getServerTimestamp() throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		GetServerTimestampResult result = null;

		int status = 0;
		int failures = 0;

		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = getIoContext();

		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					result = getBinding().getServerTimestamp(getSettings(), monitor);

					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {				
					handleFailure(cex, "SfSession.getServerTimestamp", failures);
					++failures;
				}
			} while (status == 0);
		}

		return result;
	}

	/**
	 * Get a list of updated records.
	 * @param table the table of the object to use
	 * @param startTime UTC start time to retrieve updates since
	 * @param endTime UTC time to retrieve updates until
	 * @return the updated result
	 */

	private GetUpdatedResult getUpdated(String table, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		int failures = 0;
		int status = 0;

		GetUpdatedResult result = null;

		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = getIoContext();

		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					result =
						getBinding().getUpdated(table, startTime, endTime, getSettings(), monitor);

					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.getUpdated", failures);
					++failures;
				}
			} while (status == 0);
		}
	
		return result;
	}

	/**
	 * Get a list of deleted records.
	 * @param table the table of the object to use
	 * @param startTime UTC start time to retrieve deletions since
	 * @param endTime UTC time to retrieve deletions until
	 * @return the deleted result
	 */

	private GetDeletedResult getDeleted(String table, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		GetDeletedResult result = null;

		int failures = 0;

		int status = 0;

		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = getIoContext();

		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					result = getBinding().getDeleted(table, startTime, endTime, getSettings(), monitor);

					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.getDeleted", failures);
					++failures;
				}
			} while (status == 0);
		}
		return result;
	}

	/**
	 * Executes the queryMore operation against the server.  This method
	 * takes care of failover.  It also keeps track of the number of rows
	 * in each chunk.
	 *
	 * @param queryLocator
	 * @return QueryResult
	 */

	QueryResult queryMore(String queryLocator) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		ResultHolder result = null;

		SoapRequest queryMore = new SoapRequest();
    	queryMore.queryLocator = queryLocator;
    
		int failures = 0;
		int status = 0;

		synchronized (session) {
			do {
				ensureConnected(true);
				try {
					result = (ResultHolder) getBinding().queryMore(this, queryMore);

					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}

					addRowCount(result.queryResult.getRecords().size());

					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.queryMore", failures);
					++failures;
				}
			} while (status == 0);
		}

		return result.queryResult;
	}

	/**
	 * Grants readable and editable permission on the given custom fields to the
	 * profiles that have 'View All Data' or 'Modify All Data' enabled.  Uses
	 * listMetadata to find the profiles and readMetadata to read them.
	 * Required and master-detail fields are skipped.
	 *
	 * @param fields the CustomFields
	 * @return true if successful
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException if the update failed
	 */
	boolean enableFieldAccess(List<CustomField> fields)
	    throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
		boolean status = true;
	    int batchSize = 1;
	    MetadataClient binding = null;
		/** List of CustomField metadata to use for enabling profile(s) */
	    List<CustomField> readableFields = new ArrayList<CustomField>();
	    List<Profile> readProfiles = null;
	    List<FileProperties> fileProps = null;
	    List<String> fullNames = null;
	    List<Metadata> readList = null;
	    int numProps = 0;
	    int numProfiles = 0;
	    int numMetadata = 0;
		
		// A null field list, an empty list, or a missing monitor sets status to false, and that
		// ends in the error thrown at the bottom. Only a list in which every field is required or
		// master-detail returns true early.
		status &= (fields != null);

		if (status)
			status = null != getIoContext();

		synchronized (session) {
			if (status) {
	    	    numProps = fields.size();
				status = numProps > 0;
			}
				
			// Can't make required fields readable/editable
			if (status) {
			    for (int i=0; i < numProps; i++) {
			        CustomField field = fields.get(i);
			        // Required fields and master-detail fields are skipped because their access
			        // cannot be changed. If nothing else remains, the method succeeds without
			        // changing anything.
			        if ( field.isRequired() != Boolean.TRUE &&
			             field.getType() != FieldType.MASTER_DETAIL)
			                readableFields.add(field);
			    }
				if (readableFields.size() == 0) {
				    return true;
				}
			}
			
			if (status) {
				binding = getBinding().getMetadataClient(this);
			    status = binding != null;
			}
				
			// Retrieve a list of profiles
			if (status) {
				fileProps = listMetadata("Profile");
			    status = fileProps != null;
			}
				
			// Build a list of Metadata to read from the list of FileProperties
			if (status) {
				batchSize = binding.getBatchSize();
				fullNames = new ArrayList<String>();
			    readProfiles = new ArrayList<Profile>();
	
			    numProfiles = fileProps.size();
			    for (int i=0; i < numProfiles; i++)
			        fullNames.add(fileProps.get(i).getFullName());
			    
				// Retrieve the profile metadata
				numProfiles = fullNames.size();
			    // readMetadata refuses lists larger than the binding's batch size, so the profile
			    // names are read in slices. For example, 23 profiles with a batch size of 10 are
			    // read as 10, 10 and 3.
			    for (int i=0; status && i < numProfiles; i+= batchSize) {
			        int countRemaining = numProfiles - i;
			        if (countRemaining > batchSize)
			            countRemaining = batchSize;
				    readList = readMetadata("Profile", fullNames.subList(i, i + countRemaining));
				    status = readList != null;
				    if (status) {
				        numMetadata = readList.size();
				        // Every requested profile must come back. A short read stops the loop and
				        // fails the method.
				        status = numMetadata == countRemaining;
				    }
				    if (status) {
				        for (int j=0; status && j < numMetadata; j++) {
				            Profile p = (Profile)readList.get(j);
				            if (hasAdminPermission(p))
				                readProfiles.add(p);
				        }
				    }
			    }
			}
			// Build the updated profiles
			if (status) {
				numProfiles = readProfiles.size();
			    for (int i=0; status && i < numProfiles; i++) {
			        Profile ptemp = readProfiles.get(i);
			        // The update is sent as a new Profile holding only the full name and the
			        // granted field permissions, so no other profile setting is written back.
			        Profile profile = new Profile();
			        profile.setFullName(ptemp.getFullName());
			        status = grantFieldAccess(profile, readableFields);
			        if (status)
			          readProfiles.set(i, profile);
			    }
			}
			if (status) {
			    // Write the changes to metadata in batches
			    for (int i= 0; status && i < readProfiles.size(); i+= batchSize) {
			        // Written in the same batch-sized slices as they were read, because
			        // updateMetadata also refuses oversized lists.
			        int countRemaining = numProfiles - i;
			        if (countRemaining > batchSize)
			            countRemaining = batchSize;
			        List subList = readProfiles.subList(i, i + countRemaining);
			        if (status)
			            status = updateMetadata(subList);
			    }
			}
			// Any failed step ends here as error 10013, except the early true return above.
			if (!status) {
			    throw errors.createException(null, "Failed to enable access for requested fields.", SForceErrorFactory.SQL_STATE_GENERAL_ERROR, SForceErrorFactory.ERR_METADATA);
			}
			return status;
		}
	}

	/**
	 * Adds readable/editable field access for the profile to all the fields listed.
	 *
	 * @param profile the profile
	 * @param fields the fields to add permission for
	 *
	 * @return true if successful, false if not
	 */
	boolean grantFieldAccess(Profile profile, List<CustomField> fields) {
	    // Validate input parameters
	    boolean status = true;
	    status &= profile != null;
	    status &= fields != null && fields.size() > 0;

	    if (status) {
	        List<ProfileFieldLevelSecurity> perms = profile.getFieldPermissions();
	        int numProps = fields.size();
	        for (int i=0; i < numProps; i++) {
	            String propName = fields.get(i).getFullName();
	            ProfileFieldLevelSecurity pflsTemp = findFieldSecurity(perms, propName);
	            // An existing entry for the field is reused, so a field never gets two permission
	            // entries. Read and edit are both set to true.
	            if (pflsTemp == null) {
	                pflsTemp = new ProfileFieldLevelSecurity();
	                pflsTemp.setField(propName);
	                perms.add(pflsTemp);
	            }
	            pflsTemp.setReadable(true);
	            pflsTemp.setEditable(true);
	        }
	    }
	    return status;
	}
	
	
	/**
	 * Determines if the profile has View All Data or Modify All Data enabled.
	 *
	 * @param profile the Profile
	 * @return true if profile has admin permission.
	 */
	boolean hasAdminPermission(Profile profile) {
	    boolean status = false;
	    
	    if (profile != null) {
	        List<ProfileUserPermission> userPerms = profile.getUserPermissions();
	        
	        // The loop stops once a ViewAllData or ModifyAllData entry is enabled. A disabled
	        // entry does not stop the search for the other one.
	        for (int i=0, n=userPerms.size(); !status && i < n; i++) {
	            ProfileUserPermission up = userPerms.get(i);
	            String perm = up.getName();
	            if (perm.equalsIgnoreCase("ViewAllData") || perm.equalsIgnoreCase("ModifyAllData"))
	                status = up.isEnabled();
	        }
	    }
	    
	    return status;
	}
	
	/**
	 * Finds the ProfileFieldLevelSecurity object, if it exists, in the collection.
	 *
	 * @param fields the profile's list of permissions
	 * @param key the field to search for OBJECT.FIELD
	 * @return the ProfileFieldLevelSecurity for the specified field if it exists, null if not
	 * found in the collection.
	 */
	ProfileFieldLevelSecurity findFieldSecurity(List<ProfileFieldLevelSecurity> fields, String key) {
	    boolean status = true;
	 
	    // Returns null for a null or empty list and for a null or empty key. The match on the
	    // field name is exact and case-sensitive.
	    status &= fields != null && fields.size() > 0;
	    status &= key != null && key.length() > 0;
	    ProfileFieldLevelSecurity  ret = null;
	    
	    if (status) {
	        int num = fields.size();
	        for (int i=0; ret == null && i < num; i++) {
	            ProfileFieldLevelSecurity  perm = fields.get(i);
	            if (perm.getField().equals(key))
	                ret = perm;
	        }
	    }
	    return ret;
	}
	
	/**
	 * Get the list of report procedures for the current user, followed by the
	 * test procedures if they are enabled.
	 *
	 * @return an array of procedures.
	 */

	@Override
	public com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure[] listReports()
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		if (session == null)
			throw errors.forCode(9506);

		ArrayList<ReportMetadata> reportMdArry = null;
		ColumnDef testNum = null;
		ColumnDef tblName = null;
		ColumnDef ids = null;
		com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure[] procedures = null;

		// Reports are listed only when both the Report and Folder procedures exist in the first
		// schema. Otherwise the result is an empty array, without test procedures either.
		MessageListener as = (MessageListener) metadataContext.getMessageListener();
  
		// only support Report procedures.
		if (as.getSchema(0).findProcedure("Report") == null || as.getSchema(0).findProcedure("Folder") == null)
			return new com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure[0];

		// get folder and org names for reports.
	
		synchronized (session) {

			// determine locale
			usLocale = getBinding().getLocale().toString().equals(DEFAULT_LOCALE);               			

			// The locale must be known before any report is listed, because usLocale decides how
			// report columns are typed later.
			reportMdArry = new ArrayList<ReportMetadata>();

    		try {
				// Query for folder names and IDs
				QueryResult folders = queryRecords("SELECT ID, NAME FROM FOLDER", false);
				List<SObject> records = folders.getRecords();

				HashMap<String, String> folderNames = new HashMap<String, String>();

				for (int i = 0; i < folders.getSize(); i++) {
					SObject rec = records.get(i);
					// The field list holds ID at index 0 and NAME at index 1, following the select
					// order, so get(1) is the name.
					Object val = rec.getAny().get(1);
					folderNames.put(rec.getId(),
							(val != null) ? ((Element) val).getTextContent() : null);
				}
			
				// Query for org names and IDs
				QueryResult orgs = queryRecords("SELECT ID, NAME FROM ORGANIZATION", false);
				records = orgs.getRecords();

				HashMap<String, String> orgNames = new HashMap<String, String>();

				for (int i = 0; i < orgs.getSize(); i++) {
					SObject rec = records.get(i);
					Object val = rec.getAny().get(1);
					orgNames.put(rec.getId(),
							(val != null) ? ((Element) val).getTextContent() : null);
				}

	    	  	QueryResult queryResponse = queryRecords("SELECT ID, DESCRIPTION, NAME, OWNERID, FORMAT FROM REPORT", false);

				// Indices follow the select list, with ID at 0: DESCRIPTION at 1, NAME at 2,
				// OWNERID at 3 and FORMAT at 4.
				int j = 1;
				int did = j++;
				int nm = j++;
            	int oid = j++;
				int frmt = j++;
            	String multiBlock = "multiblock";

				ReportMetadata reportMd = null;
                boolean more;
				String query;
				HashSet<String> regNames = new HashSet<String>();

				do {
	    			records = queryResponse.getRecords();

	    			// Each page of results is processed, then queryMore fetches the next until the
	    			// server reports done.
	    			for(int i = 0; i < records.size(); i++) {
						// multi block reports are not supported
						if (((Element) records.get(i).getAny().get(frmt)).getTextContent().equalsIgnoreCase(multiBlock)) {
							if(logger.isLoggable(Level.FINER))
								logger.log(Level.FINER,"The report: "+((Element) records.get(i).getAny().get(nm)).getTextContent()+", is of format: "+((Element) records.get(i).getAny().get(frmt)).getTextContent()+", which is an unsupported format.  This report is being excluded from the list of reports.");
						}else{
			
							reportMd = new ReportMetadata();

							String reportId = records.get(i).getId();
							SObject rec = records.get(i);
							// A report owned by a folder is prefixed with the folder's name. One
							// owned by the organization goes under "Unfiled Public Reports". Any
							// other owner gives no prefix.
							String folderId = folderNames.get(((Element) rec.getAny().get(oid)).getTextContent());
						
							// Check Organization name for unfiled public reports
							if (folderId == null && orgNames.get(((Element) rec.getAny().get(oid)).getTextContent()) != null)
								folderId = UNFILED_REPORTS_FOLDER;

							String reportName = ((Element) rec.getAny().get(nm)).getTextContent();			
							// The URL is the REST analytics resource for the report at the
							// factory's API version. "?isExcel=1" is added when it is stored.
							String reportUrl = getBinding().getEndpointBase() + "/services/data/v"
								+ getApiVersion() + "/analytics/reports/" + reportId;	

							// Create report name in format (Folder_Reportname)
							if (folderId != null)
								reportName = folderId + "_" + reportName;

							// For example, folder "Sales" and report "Q1 #2" give
							// "SALES_Q1_NUMBER2".
							String procName = toSqlIdentifier(reportName);

							if (regNames.isEmpty())
								regNames.add(procName);
							else if (regNames.contains(procName)) {
								// append the first free numeric suffix
								j = 0;
								// A name already taken gets the first free numeric suffix. For
								// example, "A_B" becomes "A_B_1", or "A_B_2" when "_1" is also
								// taken.
								do {
									j++;
									query = procName + "_" + Integer.toString(j);
								} while (regNames.contains(query));
								procName = query;
								regNames.add(procName);
							}
							else
								regNames.add(procName);

							reportMd.setName(procName);
							reportMd.setUrl(reportUrl + "?isExcel=1");
							reportMd.setReportId(reportId);

							// Take description if available, otherwise the empty string
							Object val = rec.getAny().get(did);					
							reportMd.setDescription((val == null) ? "" : ((Element) val).getTextContent());
							reportMdArry.add(reportMd);
						}
	    			}

	    			if (queryResponse.isDone())
	       				more = false;
	    			else {
	    				more = true;
	        			queryResponse = queryMore(queryResponse.getQueryLocator());              
	    			}       
	    		} while (more);
			} catch (Throwable e) {
	    		// Every failure while listing, including a ConversionException, is rethrown as a
	    		// RuntimeException that keeps only the message.
	    		throw new java.lang.RuntimeException(e.getMessage());
			}
		}
  
		// return test procedures if they have been enabled
		int numProcs = 0;
		if (getSettings().getBoolean("EnableTestProcs")) {
			numProcs = NUM_TEST_PROCS;
		}

		int i = reportMdArry.size();
		procedures = new com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure[numProcs + i];
		// Reports fill the front of the array and the test procedures follow in a fixed order.
		reportMdArry.toArray(procedures);

		if (numProcs > 0) {
			testNum = new ColumnDef("TESTNUM", Types.INTEGER);

			procedures[i++] = new SchemaGroup(TEST_METADATA_PROC,
		        new ColumnDef[] {testNum});

			tblName = new ColumnDef("TABLENAME", Types.VARCHAR);
			procedures[i++] = new SchemaGroup(DROP_TABLE_PROC, new ColumnDef[] {
					tblName});

			tblName = new ColumnDef("TABLENAME", Types.VARCHAR);
			procedures[i++] = new SchemaGroup(GET_ROW_COUNT_PROC, new ColumnDef[] {
					tblName});

			tblName = new ColumnDef("TABLENAME", Types.VARCHAR);
			procedures[i++] = new SchemaGroup(GET_TABLE_NATIVE_DDL_PROC, new ColumnDef[] {
					tblName});

			tblName = new ColumnDef("TABLENAME", Types.VARCHAR);
			procedures[i++] = new SchemaGroup(GET_TABLE_ANSI_DDL_PROC, new ColumnDef[] {
					tblName});

			procedures[i++] = new SchemaGroup(GET_ALL_TABLE_ANSI_DDL_PROC,
					new ColumnDef[0]);
			
			tblName = new ColumnDef("OBJECTNAME", Types.VARCHAR);
			procedures[i++] = new SchemaGroup(DESCRIBE_OBJECT_PROC, new ColumnDef[] {
					tblName});

			procedures[i++] = new SchemaGroup(CONVERT_LEAD_PROC, new ColumnDef[] {
					new ColumnDef("ACCOUNTID", Types.VARCHAR),
					new ColumnDef("CONTACTID", Types.VARCHAR),
					new ColumnDef("CONVERTEDSTATUS", Types.VARCHAR),
					new ColumnDef("DONOTCREATEOPPORTUNITY", Types.BOOLEAN),
					new ColumnDef("LEADID", Types.VARCHAR),
					new ColumnDef("OPPORTUNITYNAME", Types.VARCHAR),
					new ColumnDef("OVERWRITELEADSOURCE", Types.BOOLEAN),
					new ColumnDef("OWNERID", Types.VARCHAR),
					new ColumnDef("SENDNOTIFICATIONEMAIL", Types.BOOLEAN)});

			ColumnDef[] changeParms = new ColumnDef[] {
					new ColumnDef("TABLENAME", Types.VARCHAR),
					new ColumnDef("STARTDATE", Types.TIMESTAMP),
					new ColumnDef("ENDDATE", Types.TIMESTAMP)};
			procedures[i++] = new SchemaGroup(GET_UPDATED_ROWS_PROC, changeParms);

			procedures[i++] = new SchemaGroup(GET_DELETED_PROC, changeParms);

			procedures[i++] = new SchemaGroup(SLEEP_PROC, new ColumnDef[] {
					new ColumnDef("SECONDS", Types.INTEGER)});
			
			ids = new ColumnDef("IDS", Types.ARRAY);
			procedures[i++] = new SchemaGroup(EMPTY_RECYCLE_BIN_PROC,
			        new ColumnDef[] { ids });

		}
		
		return procedures;

	}

	/**
	 * Executes the procedure call. Uses the input parameters as parameters for
	 * the call.  Test procedures and reports are supported.
	 *
	 * @param procedure Metadata for the procedure that we are to execute
	 * @param parmList the procedure parameters
     * @param parmValues the values, in the order of the parameters
	 * @return the procedure result
	 */

	@Override
	public com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult executeProcedure(
			com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure procedure,
			com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter[] parmList,
			Object[] parmValues)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult rt = null;    
		
		// It is possible that we are using test procedures
		if ((getSettings().getBoolean("EnableTestProcs")) && (procedure instanceof SchemaGroup)) {
			// A SchemaGroup is treated as a test procedure only while EnableTestProcs is on. Every
			// other procedure must be a ReportMetadata.
			rt = runTestProcedure((SchemaGroup) procedure, parmList,
					parmValues);
		} else {
			ReportMetadata report = (ReportMetadata) procedure;
			boolean isNonEmptyParmList = parmList != null && parmList.length > 0;

			// A report with parameters, or a call that passes any, is run as a POST after its
			// parameters are loaded once. Other reports are run as a plain GET.
			if (isNonEmptyParmList || report.hasParameters() ) {
				if(!report.parametersLoaded())
					loadReportParameters(report);

				rt = runReportPost(report, parmList, parmValues);
			} else {
				rt = runReportGet(report);
			}
        
		}

		return rt;
	}

	private XMLGregorianCalendar toXmlCalendar(Long jsTimestamp) {
		DatatypeFactory df;
		try {
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new java.lang.RuntimeException(e.getMessage()); 
		} 

		GregorianCalendar gc = new GregorianCalendar();

		// getUpdated and getDeleted take time in UTC
		gc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// getUpdated and getDeleted take UTC times, so the calendar is set to UTC before the
		// instant is applied.
		gc.setTimeInMillis(jsTimestamp);

		return df.newXMLGregorianCalendar(gc);
	}
	
	/**
	 * Returns a reader over the rows of the table that have been updated
	 * between the two times.
	 *
	 * @param query the table
	 * @param jsTimestampStart start time in milliseconds
	 * @param jsTimestampEnd end time in milliseconds
	 * @return reader for the updated records
	 */

	private com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult getUpdatedRows(com.ibm.fluidquery.sforcephoenix.api.metadata.Query query,
			Long jsTimestampStart, Long jsTimestampEnd)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
		XMLGregorianCalendar startTime = toXmlCalendar(jsTimestampStart);
		XMLGregorianCalendar endTime = toXmlCalendar(jsTimestampEnd);
		GetUpdatedResult result = getUpdated(query.getName(), startTime, endTime);
    
		int count = query.getColumnCount();

		ColumnMetadata[] md = new ColumnMetadata[count];
		com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance[] columns = new com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance[count];
    
		for (int i = 0; i < count; i++) {
			com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance col = query.getColumn(i);
			columns[i] = col;
			md[i] = (ColumnMetadata) col.getMetadata();
		}
    
		RetrieveReader reader =
			new RetrieveReader(this, (SObjectTable) query.getSource(), md, columns);

		// Updated rows are read back by id through retrieve, using the query's columns.
		List<String> ids = result.getIds();
		String[] values = new String[ids.size()];
		ids.toArray(values);
		reader.setKeys(values);

		return reader;
	}
	
	/**
	 * Returns the ids and deletion dates of the rows of the table that have
	 * been deleted between the two times.
	 *
	 * @param query the table
	 * @param jsTimestampStart start time in milliseconds
	 * @param jsTimestampEnd end time in milliseconds
	 * @return the ids and deletion dates
	 */

	private com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult getDeletedRows(com.ibm.fluidquery.sforcephoenix.api.metadata.Query query,
			Long jsTimestampStart, Long jsTimestampEnd) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		XMLGregorianCalendar startTime = toXmlCalendar(jsTimestampStart);
		XMLGregorianCalendar endTime = toXmlCalendar(jsTimestampEnd);		
		GetDeletedResult result = getDeleted(query.getName(), startTime, endTime);
    
		String[] strArry = new String[] {
				"ROWID",
				"DELETEDATE"
		};

		RowTable rt = new RowTable(strArry, this.errors);
		List<DeletedRecord> rowList = result.getDeletedRecords();
    
		for (int i =0; i < rowList.size(); i++) {
			DeletedRecord rec = rowList.get(i);
			
			// The deletion date is returned as XML schema date-time text.
			strArry = new String[] {rec.getId(), rec.getDeletedDate().toXMLFormat()};
			rt.addRow(strArry);
		}

		return  rt;
	}

	private String emptyRecycleBin(ArrayList<String> ids) 
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {	

		String status = "ok";
		getBinding().emptyRecycleBin(ids, getSettings(), getIoContext());
		return status;
	}

	
	private com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult runTestProcedure(
			SchemaGroup procedure,
			com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter[] parmList,
			Object[] parmValues)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		String message = "ok";
		String procName = procedure.getName();
		// These two test procedures only return "ok".
		if (procName.equals(TEST_METADATA_PROC) || procName.equals(DROP_TABLE_PROC)) {
			// do nothing
		} else if (procName.equals(GET_ROW_COUNT_PROC)) {
			String tableName = (String) parmValues[0];

			com.ibm.fluidquery.sforcephoenix.api.metadata.Query query = getCatalog().getSchema(0)
					.findTable(tableName);

			if (query == null)
				throw errors.forCode(6620);
			message = Integer.toString(this.countRowsOf((SObjectTable) query.getSource()));
		} else if (procName.equals(GET_TABLE_NATIVE_DDL_PROC)) {
			String tableName = (String) parmValues[0];

			com.ibm.fluidquery.sforcephoenix.api.metadata.Query query = getCatalog().getSchema(0)
					.findTable(tableName);

			if (query == null)
				throw errors.forCode(6620);
			message = SforceTableDefinition.nativeDdl(query);
		} else if(procName.equals(GET_TABLE_ANSI_DDL_PROC)) {
			String tableName = (String) parmValues[0];

			com.ibm.fluidquery.sforcephoenix.api.metadata.Query query = getCatalog().getSchema(0)
					.findTable(tableName);

			if (query == null)
				throw errors.forCode(6620);
			message = SforceTableDefinition.ansiDdl(query);
		} else if (procName.equals(GET_ALL_TABLE_ANSI_DDL_PROC)) {
			// one row per custom table
			RowTable rt = new RowTable(new String[] {"TABLE_DEFINITION"}, errors);
			com.ibm.fluidquery.sforcephoenix.api.metadata.Schema schema = getCatalog().getSchema(0);
			int numTables = schema.getTableCount();

			for (int i=0; i < numTables; i++) {
				com.ibm.fluidquery.sforcephoenix.api.metadata.Query query = schema.getTable(i);
				SObjectTable table = (SObjectTable) query.getSource();

				// Only custom tables contribute a DDL row.
				if (table.isCustom()) {
					String ddl = SforceTableDefinition.ansiDdl(query);
					rt.addRow(new String[] {ddl});
				}
			}

			rt.finish();
			return rt;
		} else if (procName.equals(DESCRIBE_OBJECT_PROC)) {
			String tableName = (String) parmValues[0];

			ArrayList<String> tableNames = new ArrayList<String>();
			tableNames.add(tableName);

			List<DescribeSObjectResult> describeResults =
				this.describeSObjects(tableNames);
      
			message = Integer.toString(describeResults.size());
		} else if (procName.equals(CONVERT_LEAD_PROC)) {
			// Parameters are matched by name, so their order does not matter. An unknown name is
			// ignored, and a null boolean means false.
			LeadConvert lead = new LeadConvert();

			// convert each parm to the name and argument
			for (int i=0; i < parmList.length; i++) {
				Object parmValue = parmValues[i];
				String item = parmList[i].getName();

				if (item.equals("ACCOUNTID"))
					lead.setAccountId((String) parmValue);
				else if (item.equals("CONTACTID"))
					lead.setContactId((String) parmValue);
				else if (item.equals("CONVERTEDSTATUS"))
					lead.setConvertedStatus((String) parmValue);
				else if (item.equals("DONOTCREATEOPPORTUNITY"))
					lead.setDoNotCreateOpportunity(toBooleanOr(parmValue, false));
				else if (item.equals("LEADID"))
					lead.setLeadId((String) parmValue);
				else if (item.equals("OPPORTUNITYNAME"))
					lead.setOpportunityName((String) parmValue);
				else if (item.equals("OVERWRITELEADSOURCE"))
					lead.setOverwriteLeadSource(toBooleanOr(parmValue, false));
				else if (item.equals("OWNERID"))
					lead.setOwnerId((String) parmValue);
				else if (item.equals("SENDNOTIFICATIONEMAIL"))
					lead.setSendNotificationEmail(toBooleanOr(parmValue, false));
			}

			// go to the server.
			ArrayList<LeadConvert> leads = new ArrayList<LeadConvert>(1);
			leads.add(lead);
			List<LeadConvertResult> results = this.convertLeads(leads);
			RowTable rt = new RowTable(new String[] {
					"ACCOUNTID",
					"CONTACTID",
					"LEADID",
					"OPPORTUNITYID",
					"SUCCESS"
			}, this.errors);

			LeadConvertResult result = results.get(0);
			List<com.sforce.soap.partner.Error> rsltErrs = result.getErrors();
			// Only the first conversion error is raised, as an exception carrying that error's
			// message, SQL state and vendor code.
			if (rsltErrs != null && rsltErrs.size() > 0) {
				com.sforce.soap.partner.Error rsltErr = rsltErrs.get(0);
				com.ibm.fluidquery.sforcephoenix.api.io.RowResult err = errors.rowError(0, 0, rsltErr);

				// raise an exception that describes the error
				throw errors.createException(null, err.getMessage(), err.getSQLState(), err.getVendorCode());
			}
			else {
				rt.addRow(new String [] { result.getAccountId(),
						result.getContactId(),
						result.getLeadId(),
						result.getOpportunityId(),
						result.isSuccess() ? "TRUE" : "FALSE" });
				return rt;
			}
		} else if (procName.equals(GET_UPDATED_ROWS_PROC) ||
				procName.equals(GET_DELETED_PROC)) {
			int j;           
			String tableName = null;
			Long startDate = null;
			Long endDate = null;

			// Every parameter other than TABLENAME is read as a TimestampValue, including any
			// unknown name.
			for (j=0; j < parmList.length; j++) {
				Object parmValue = parmValues[j];
				String item = parmList[j].getName();

				if (item.equals("TABLENAME"))
					tableName = (String) parmValue;
				else {
					com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue calVal = (com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue) parmValue;
					// Seconds are scaled to milliseconds, so any fraction of a second is dropped.
					Long jsWhenMillis = (calVal == null) ? null : calVal.getEpochSeconds() * 1000L;

					if (item.equals("STARTDATE"))
						startDate = jsWhenMillis;
					else if (item.equals("ENDDATE"))
						endDate = jsWhenMillis;
				}
			}

			com.ibm.fluidquery.sforcephoenix.api.metadata.Query query = getCatalog().getSchema(0).findTable(tableName);

			if (query == null)
				throw errors.forCode(6620);

			// A start date is required. A missing end date means the current time.
			if (startDate == null)
				throw errors.forCode(423);

			if (endDate == null)
				endDate = System.currentTimeMillis();

			if (procName.equals(GET_UPDATED_ROWS_PROC))
				return getUpdatedRows(query, startDate, endDate);
			return getDeletedRows(query, startDate, endDate);
		} else if (procName.equals(SLEEP_PROC)) {
			Integer seconds = (Integer) parmValues[0];
			// For example, 10 seconds gives 10,000 milliseconds.
			long interval = seconds.intValue() * 1000; //milliseconds 
			long originalInterval = interval;
			long startTime = System.currentTimeMillis();
			while (true) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException iex) {
					long currentTime = System.currentTimeMillis();

					// sleep for the rest of the interval
					interval = originalInterval + startTime - currentTime;
					// After an interruption only the rest of the interval is slept. For example,
					// 10 s interrupted after 4 s sleeps about 6 s more. Once the time is used up,
					// the loop ends.
					if (interval >= 0) {
						continue;
					}
				}
				break;
			}
			message = seconds.toString();

		} else if (procName.equals(EMPTY_RECYCLE_BIN_PROC)) {
		    String ids = (String) parmValues[0];
		    int idx = 0;
		    ArrayList<String> idArray = new ArrayList<String>(MAX_BATCH_SIZE);
		    
		    // Splits on commas without trimming. "a,b,,c" gives "a", "b", "" and "c". A trailing
		    // comma adds no empty id, and an empty string gives no ids.
		    while (idx < ids.length()) {
		        // Find next delimiter or end of list
		        int nextDelim = ids.indexOf(',', idx);
		        if (nextDelim >= 0) {
		            // add the id and point right after delimiter
		            idArray.add(ids.substring(idx, nextDelim));
		            idx = nextDelim + 1;
		        }
		        else {
		            // copy rest of string and position at end
		            idArray.add(ids.substring(idx));
		            idx = ids.length();
		        }
		    }
		    
		    // Every id is sent in one call, so more than MAX_BATCH_SIZE ids are refused before
		    // anything is sent.
		    if (idArray.size() > MAX_BATCH_SIZE)
		        throw getErrorFactory().createException(null, "Too many ids: " +
		                idArray.size() + " > " +  MAX_BATCH_SIZE, SForceErrorFactory.SQL_STATE_GENERAL_ERROR, 0);
		    
		    message = emptyRecycleBin(idArray);
		} else
			message = "procedure not found";
  
		RowTable rt = new RowTable(new String[] {"STATUS"}, errors);
		rt.addRow(new String[]{message});
		rt.finish();
		rt.setNullable(0, DatabaseMetaData.columnNoNulls);
		rt.setScale(0, 0);
		rt.setSqlType(0, Types.VARCHAR);
		rt.setNativeType(0, 22);
    
		return rt;
	}
	
	/**
	 * A null value gives the default. Any other value must be a Boolean.
	 */
	private static boolean toBooleanOr(Object parmValue, boolean defVal) {
		return (parmValue == null) ? defVal : ((Boolean) parmValue).booleanValue();
	}

	
	private RowTable runReportPost(
			ReportMetadata report,
			com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter[] parmList,
			Object[] parmValues)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
	
		ReportRequest request = new ReportRequest(this, report, parmList, parmValues);
		RowTable rt = null;

		int failures = 0;
		int status = 0;
		// Column metadata is filled in while the lock is still held, and only with the en_US
		// locale.
		synchronized (session) {
			do {
				try {
					getBinding().doHttpPost(request, getSettings());
					rt = request.result;
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.runReportAsPost", failures);
					++failures;
				}
			} while (status == 0);

			// with the en_US locale, fill each column with the correct metadata
			if (usLocale)
				fillColumnMetadata(rt, report);
		}

		return rt;
	}

	
	private RowTable runReportGet(ReportMetadata report)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		GetReportHandle request = new GetReportHandle(this, report);
		RowTable rt = null;

		int failures = 0;
		int status = 0;
		synchronized (session) {
			do {
				try {
					getBinding().doHttpGet(request, getSettings());
					rt = request.result;
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = 1;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.runReportAsGet", failures);
					++failures;
				}
			} while (status == 0);

			if (usLocale) {
				fillColumnMetadata(rt, report);
			}
		}

		return rt;
	}


	@Override
	public int getBulkBatchSize(int operation) {
		// Operation 2 uses a 200-row standard size, and every other operation uses 10000.
		int stdSize = (operation == 2) ? 200
				: 10000;

		int userSize = getSettings().getInt("BulkLoadBatchSize");
		// The user size applies only when it is set and below the standard size. For example, 5000
		// stays 5000, while 20000 becomes 10000.
		if (userSize == 0 || userSize >= stdSize)
			return stdSize;

		return userSize;
	}

	@Override
	public com.ibm.fluidquery.sforcephoenix.api.io.Loader createLoader(com.ibm.fluidquery.sforcephoenix.api.io.Loader.LoadContext context)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		BulkJob loader = null;

		// A load with more than one thread always uses a version 1 job, whatever the bulk version.
		if (context.threads > 1)
			return new BulkJob(this, context);

		// version 2 is not used for references or queries
		useBulkV2 = useBulkV2 && !context.usesReferences() && context.operation != 5;
		// Operation 5, the one startQueryJob uses, and any load with references clear useBulkV2 on
		// the connection. It stays cleared until executeBatch reads the property again.
		if (useBulkV2)
			loader = new BulkV2Job(this, context);
		else
			loader = new BulkJob(this, context);

		return loader;
	}
	
	
	BatchInfo submitBulkJob(BulkJob job, com.ibm.fluidquery.sforcephoenix.api.io.BatchData content)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		synchronized (session) {
			BulkBatchRequest request = new BulkBatchRequest(this, job, content);

			// The version is taken from the connection field at the time of the call, not from the
			// job.
			if (useBulkV2) {
				getBinding().doRequest(request);			
				return request.resultParser == null ? null : request.resultParser.batchInfo;
			}
			getBinding().doHttpPost(request, getSettings());
			return request.resultParser == null ? null : request.resultParser.batchInfo;
		}
	}

	
	void startBulkJob(BulkJob job, String content) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
		int failures = 0;
		boolean status = false;
		BulkJobRequest request;
	
		synchronized (session) {
			request = new BulkJobRequest(this, job, content);

			do {
				try {
					if (useBulkV2) {
						getBinding().doRequest(request);
					}
					else {
						getBinding().doHttpPost(request, getSettings());
					}
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = true;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.restBulkJob", failures);
					++failures;
				}
			} while (status == false);
		}

	}

	
	void refreshBatchStatus(BatchInfo info) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		BulkBatchStatusHandle request;
		int failures = 0;
		boolean status = false;

		request = new BulkBatchStatusHandle(this, info);
	
		synchronized (session) {
			do {
				try {
					getBinding().doHttpGet(request, getSettings());
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = true;
				} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.refreshBatchStatus", failures);
					++failures;
				}
			} while (status == false);
		}
	}

	
	RowTable processBatchResults(BatchInfo info)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

        RowTable rt = null;
		int failures = 0;
		boolean status = false;

		BulkBatchResultHandle request = new BulkBatchResultHandle(this, info);

		synchronized (session) {
			do {
				try {
					getBinding().doHttpGet(request, getSettings());
					
					rt = request.result;

					if (failures > 0) 
						addWarning(errors.retryWarning(failures));
					status = true;
				}
				catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.processBatchResults", failures);
					++failures;
				}
				
         	} while (status == false);

		}

        return rt;
	}

	BatchResultSet processBulkQueryResults(BatchInfo info) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException 
	{
		BatchResultSet rt = null;
		int failures = 0;
      	boolean status = false;

		BulkBatchResultHandle request = new BulkBatchResultHandle(this, info);

		synchronized (session) {
			do {
				try {
					String urlBase = request.buildUrl(getBinding().getEndpointBase());

					HttpGet get;
					get = new HttpGet(urlBase);
					get.setHeader("X-SFDC-Session", getBinding().sessionId);
		      		
					getBinding().touch();
					com.ibm.fluidquery.sforcephoenix.api.core.HttpResult response = executeRequest(get,
							com.ibm.fluidquery.sforcephoenix.api.core.OperationType.SELECT, null,
							com.ibm.fluidquery.sforcephoenix.api.core.ResponseFormat.XML,
							"SfSession.processBulkQueryBatchResults_resultList");
                    // "result-list" may hold an array of results or a single result, and both
                    // shapes are handled.
                    JsonNode node = com.ibm.fluidquery.sforcephoenix.api.core.JsonPaths.find(response.getJson(), "/result-list");
                    JsonNode resultIdNode[];
                    if(node.isArray() == true){
                        int arrSize = node.size();
                        resultIdNode = new JsonNode[arrSize];
	                    for(int j=0;j<arrSize;j++){
	                        resultIdNode[j] = com.ibm.fluidquery.sforcephoenix.api.core.JsonPaths.find(node.get(j), "result/#text");
                        }
                    }else{
                        resultIdNode  = new JsonNode[1];
						resultIdNode[0] = com.ibm.fluidquery.sforcephoenix.api.core.JsonPaths.find(node, "result/#text");
                    }

					InputStream[] streams = new InputStream[node.size()];
					try {
					int i=0;
					for(JsonNode j:resultIdNode){
						if (j == null){
							throw request.toError(response.getStatusCode(), response.getStream());
						}
						// A JSON text node prints with its quotes. They are removed so that the id
						// can be used in the URL.
						String resultId = j.toString();
						// strip the quotes of a json string
						if(resultId.charAt(0) == '"' && resultId.charAt(resultId.length() - 1) == '"'){ 
							resultId = resultId.substring(1,resultId.length()-1);
						}
						if(logger.isLoggable(Level.FINE))
							logger.log(Level.FINE,"URL invoked for the batch = "+urlBase+"/"+resultId);
						get = new HttpGet(urlBase+"/"+resultId);
						get.setHeader("X-SFDC-Session", getBinding().sessionId);
						
						getBinding().touch();
						com.ibm.fluidquery.sforcephoenix.api.core.HttpResult responseResultSet = executeRequest(get,
								com.ibm.fluidquery.sforcephoenix.api.core.OperationType.SELECT, null,
								com.ibm.fluidquery.sforcephoenix.api.core.ResponseFormat.STREAM_CSV,
								"SfSession.processBulkQueryBatchResults_result");
						if(logger.isLoggable(Level.FINE))
							logger.log(Level.FINE,"HTTP status code = "+responseResultSet.getStatusCode());
						streams[i++] = responseResultSet.getStream();

					}
					
					// One stream is opened per result id. All are read as one CSV result whose
					// header is taken from row 0.
					BatchStream parser = new BatchStream(this.errors);
					parser.setStreams(streams);

					parser.setHeaderRow(0);  
					rt = parser.read();
					} catch (RuntimeException e) {
						closeStreams(streams);
						throw e;
					}
					info.setResultSet(rt);				
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = true;
				}
				catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) {
					handleFailure(cex, "SfSession.processBatchResults", failures);
					++failures;
				}
         	} while (status == false);

		}

        return rt;
	}

	private static void closeStreams(InputStream[] streams) {
		for (InputStream s : streams) {
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					// nothing more can be done with this stream
				}
			}
		}
	}

	@Override
	public int getTimeoutSeconds() {
		int timeout = 0;

		synchronized (session) {
			timeout = getBinding().getTimeoutSeconds();
		}
		return timeout;
	}

	
	private void loadReportParameters(com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure proc) 
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		try {
			describeReport((ReportMetadata)proc);

		} catch (IOException e) {
			throw com.ibm.fluidquery.sforcephoenix.api.ErrorFactory.fromIOException(e);
		}

		int failures = 0;
		boolean status = false;

		ReportMetadata report = (ReportMetadata) proc;
		GetParameterInfoHandle request = new GetParameterInfoHandle(this, report);

		synchronized (session) {
			do {
				try {
					getBinding().doHttpGet(request, getSettings());
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = true;
				}
				catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException e2) {
					handleFailure(e2, "SfSession.loadReportParameterInfo", failures);
					++failures;
				}
			}
			while (status == false);
		}

		if (report.hasParameters()) {
			loadReportParameterInfo2(proc); 
		}
	}

	@Override
	public void loadProcedureParameters(com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure proc)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		if (getSettings().getBoolean("EnableReportParameters")) {
			reportParametersEnabled = false;
			proc.setParameters(new com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter[0]);
		}
		else
		   loadReportParameters(proc);
	}
	
	
	private void loadReportParameterInfo2(com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure proc)
	throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		int failures = 0;
		boolean status = false;

		ReportMetadata report = (ReportMetadata) proc;

		ParameterInfoRequest reportRequest = new ParameterInfoRequest(this, report);

		synchronized (session) {
			do {
				try {
			        getBinding().doHttpPost(reportRequest, getSettings());
					if (failures > 0) {
						addWarning(errors.retryWarning(failures));
					}
					status = true;
				}
				catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException e) {
					handleFailure(e, "SfSession.loadReportParameterInfo2", failures);
					++failures;
				}
			}
			while (status == false);
		}
	}

	DateFormat getDateFormat() {
		// Created once, in the short date style of the binding's locale. Later changes to the
		// locale are not picked up.
		if (dateFormat == null) {
			synchronized (session) {
				dateFormat = DateFormat.getDateInstance(DateFormat.SHORT,
						getBinding().getLocale());
			}
		}
		return dateFormat;
	}

	
	/** A column of a custom object: its type is named by its label (TEXT, NUMBER, CHECKBOX, DATE ...). */
	@Override
	public com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor newColumnDescriptor(String table, String name, String typeLabel,
			int length, int scale, boolean required) {
		for (SforceColumnType t : SforceColumnTypes.INSTANCE.getTypes())
			if (t.getLabel().equalsIgnoreCase(typeLabel) && t.getFieldType() != null)
				return new SforceColumnDefinition(table == null ? name : table + "." + name, t, length, scale, required, null, null);
		throw errors.createException(null, "Unknown column type " + typeLabel, "HY004", SForceErrorFactory.ERR_METADATA);
	}

	@Override
	public com.ibm.fluidquery.sforcephoenix.api.io.DdlStatement newTableDefinition(String name,
			List<com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor> columns) {
		List<SforceColumnDefinition> defs = new ArrayList<SforceColumnDefinition>();
		for (com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor c : columns)
			defs.add((SforceColumnDefinition) c);
		return new SforceTableDefinition(name, defs);
	}

	@Override
	public HashMap<String, Integer> createTableDdl(
			com.ibm.fluidquery.sforcephoenix.api.io.DdlStatement ddl)	throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		SforceMetadataDdl updator = new SforceMetadataDdl(this);		    		
		return updator.createObject((SforceTableDefinition) ddl);

	}

	
	@Override
	public HashMap<String, Integer> addColumn(
			com.ibm.fluidquery.sforcephoenix.api.metadata.Query query,
			com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor desc,		
			int valueSetId)	throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		SforceMetadataDdl updator = new SforceMetadataDdl(this);			
		return updator.addColumn(query, (SforceColumnDefinition) desc, valueSetId);
					
	}

	
	@Override
	public HashMap<String, Integer> dropColumn(com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance col)
			throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		SforceMetadataDdl updator = new SforceMetadataDdl(this);
		return updator.alterDropColumn(col);
	}    

	@Override
	public HashMap<String, Integer> dropObject(com.ibm.fluidquery.sforcephoenix.api.metadata.Query query, boolean addScript) 
	    throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		SObjectTable table = (SObjectTable) query.getSource();
		SforceMetadataDdl updator = new SforceMetadataDdl(this);
		HashMap <String, Integer>results = new HashMap<String, Integer>();
		MessageListener l = (MessageListener) metadataContext.getMessageListener();
		l.addResults(results);
		updator.dropObject(table, addScript, results);
		return results;
	}

	@Override
	public HashMap<String, Integer> addForeignKey(
		com.ibm.fluidquery.sforcephoenix.api.metadata.Query query, com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance fkCol,
		com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey fk) throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
        
		SforceMetadataDdl updator = new SforceMetadataDdl(this);
		return updator.alterAddForeignKey(query, fkCol, fk);
	}

	/**
	 * Gets the document builder that is used to create the xml elements
	 * of sobjects.
	 *
	 * @return DocumentBuilder
	 * @throws com.ibm.fluidquery.sforcephoenix.api.ConversionException
	 */

	DocumentBuilder getDocumentBuilder() throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {

		// Created once and reused. A configuration failure is wrapped as error 10010.
		if (documentBuilder == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			try {
				documentBuilder = factory.newDocumentBuilder();
			}
			catch (ParserConfigurationException pcex) {
				throw errors.wrap(pcex, SForceErrorFactory.ERR_PARSER_CONFIG);
			}
		}

		return documentBuilder;
	}

	
	void setSessionState(MessageListener listener) {
		synchronized (session) { 
			getBinding().registerListener(listener);
		}
	}

	
	@Override
	public int toPlainString(int restrictedTo, com.ibm.fluidquery.sforcephoenix.api.core.QueryNode query) {
		// Returns 4 whenever deleted rows are included by policy or the table does not support
		// deleted rows.
		if (deletedRowsBehavior == 0 || !query.getTable().getSource().supportsDeleted())
			return 4;

		return super.toPlainString(restrictedTo, query);
	}


	boolean attemptFailover(com.ibm.fluidquery.sforcephoenix.api.ConversionException cex,
			int failureCount, int maxFailures) {
		
		boolean triedFailover = true;
		
		triedFailover &= cex != null;
		triedFailover &= failureCount > 0;
		triedFailover &= maxFailures > 0;
		
		// Failover is tried only for a failure count between 1 and maxFailures. Callers pass
		// ++failures and 1, so each call gets at most one new login.
		if (triedFailover)
			triedFailover = failureCount <= maxFailures;
		
		if (triedFailover)
			triedFailover |= cex.getSQLState().equals(SForceErrorFactory.SQL_STATE_INVALID_SESSION);
		
		if (triedFailover)
			triedFailover = getIoContext() != null;
		
		if (triedFailover) {
			try {
				logger.log(Level.CONFIG, "Attempting failover login");
				ensureConnected(true);
				if(getSettings().getString("authenticationMethod").equals("OAuth2.0")){
					getOAuthClient().refreshSession(this);
				}
				else
					session.onAttach(this);
				addWarning(errors.forCode(9508));
			}
			catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex2) {  
				// if a failover couldn't re-establish the connection, get
				// out right now
				triedFailover = false;
			}
		}	
	
		return triedFailover;
	}
	
	
	public List<FileProperties> listMetadata(String metadataType)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
		List<FileProperties> results = null;
		boolean proceed = true;
		int status = 0;
		int failures = 0;
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = null;
		MetadataClient binding = null;
		
		synchronized (session) {		
			proceed &= metadataType != null && metadataType.length() > 0;
			
			if (proceed) {
				monitor = getIoContext();
				proceed &= monitor != null;
			}
		
			if (proceed) {
				binding = getBinding().getMetadataClient(this);
				proceed &= binding != null;
			}
				
			if (proceed) {
				while (status == 0) { 
					try {
						ensureConnected(true);
						results = binding.listMetadata(metadataType, getApiVersion(),
							getSettings(), monitor);
						status = 1;
					}
					catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) { 
						// When attemptFailover declines or the login fails, the original exception
						// propagates.
						if (!attemptFailover(cex, ++failures, 1))
							throw cex;
					}
				}
			}
		
		}
		
		return results;
	}
	
	public boolean createMetadata(List<Metadata> metadata)
        throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
        boolean proceed = true;
        int status = 0;
        int failures = 0;
        com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = null;
        MetadataClient binding = null;
        List<com.sforce.soap._2006._04.metadata.SaveResult> results = null;
        
        proceed &= metadata != null && metadata.size() > 0;
        
        if (proceed) {
            monitor = getIoContext();
            proceed &= monitor != null;
        }
            
        synchronized (session) {     
	        if (proceed) {
	            binding = getBinding().getMetadataClient(this);
	            proceed &= binding != null;
	        }
	     
	        // Can all items be included in one call?
	        if (proceed) {
	            int batchSize = binding.getBatchSize();
	            // More items than the metadata batch size, an empty list, or no monitor or binding
	            // returns false without a call, so callers must split their lists.
	            proceed &= metadata.size() <= batchSize;
	        }
	       
	        if (proceed) {
	            while (status == 0) {
	                try {
	                    ensureConnected(true);
	                    results = binding.createMetadata(metadata, getSettings(), monitor);
	                    status = 1;
	                }
	                catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) { 
	                    if (!attemptFailover(cex, ++failures, 1))
	                        throw cex;
	                }
	            }
	            // An empty result list also counts as failure. Each failed item is logged, and the
	            // first of its errors is thrown.
	            proceed = results != null && results.size() > 0;
	        }
	        
	        if (proceed) {
	            for (int i=0; i < results.size(); i++) {
	                com.sforce.soap._2006._04.metadata.SaveResult sr = results.get(i);
	                if (!sr.isSuccess()) {
	                    logger.log(Level.CONFIG,"Errors detected during createMetadata() for object: " + sr.getFullName());
	                    throwMetadataErrors(sr.getErrors());
	                    proceed = false;
	                }
	            }
	        }
        
        }
        
        return proceed;
	}
	
	public List<Metadata> readMetadata(String metadataType, List<String> fullNames)
        throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {    
		    
        List<Metadata> ret = null;
        ReadResult readResults = null;
        boolean proceed = true;
        int status = 0;
        int failures = 0;
        com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = null;
        MetadataClient binding = null;
        
        proceed &= (metadataType != null && metadataType.length() > 0);
        proceed &= (fullNames != null && fullNames.size() > 0);
        
        if (proceed) {
            monitor = getIoContext();
            proceed &= monitor != null;
        }
           
        synchronized (session) { 
	        if (proceed) {
	            binding = getBinding().getMetadataClient(this);
	            proceed &= binding != null;
	        }
	        
	        if (proceed) {
	            int batchSize = binding.getBatchSize();
	            // Same batch-size rule: names beyond one batch return null instead of being read.
	            proceed &= fullNames.size() <= batchSize;
	        }
	        
	        if (proceed) {
	            while (status == 0) {
	                try {
	                    ensureConnected(true);
	                    readResults = binding.readMetadata(metadataType, fullNames, getSettings(), monitor);
	                    status = 1;
	                }
	                catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) { 
	                    if (!attemptFailover(cex, ++failures, 1))
	                        throw cex;
	                }
	            }
	            proceed = readResults != null;
	        }

	        if (proceed) {
	            ret = readResults.getRecords();
	        }
      
        }
        
        return ret;
	}

	
	public boolean updateMetadata(List<Metadata> metadata)
        throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
        boolean proceed = true;
        int status = 0;
        int failures = 0;
        com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = null;
        MetadataClient binding = null;
        List<com.sforce.soap._2006._04.metadata.SaveResult> results = null;
        
        proceed &= metadata != null && metadata.size() > 0;
        
        if (proceed) {
            monitor = getIoContext();
            proceed &= monitor != null;
        }
            
        synchronized (session) { 
	        if (proceed) {
	            binding = getBinding().getMetadataClient(this);
	            proceed &= binding != null;
	        }
	     
	        // Can all items be included in one call?
	        if (proceed) {
	            int batchSize = binding.getBatchSize();
	            proceed &= metadata.size() <= batchSize;
	        }
	       
	        if (proceed) {
	            while (status == 0) {
	                try {
	                    ensureConnected(true);
	                    results = binding.updateMetadata(metadata, getSettings(), monitor);
	                    status = 1;
	                }
	                catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) { 
	                    if (!attemptFailover(cex, ++failures, 1))
	                        throw cex;
	                }
	            }
	            proceed = results != null && results.size() > 0;
	        }
	        
	        if (proceed) {
	            for (int i=0; i < results.size(); i++) {
	                com.sforce.soap._2006._04.metadata.SaveResult sr = results.get(i);
	                if (!sr.isSuccess()) {
	                    logger.log(Level.CONFIG,"Errors detected during updateMetadata() for object: " + sr.getFullName());
	                    throwMetadataErrors(sr.getErrors());
	                    proceed = false;
	                }
	            }
	        }
            
        }
        
        return proceed;
	}
	
	public boolean deleteMetadata(String metadataType, List<String> fullNames)
	    throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
    	
    	boolean ret = true;
    	int status = 0;
    	int failures = 0;
    	com.ibm.fluidquery.sforcephoenix.api.io.IoContext monitor = null;
    	MetadataClient binding = null;
    	List<com.sforce.soap._2006._04.metadata.DeleteResult> results = null;
    	
    	ret &= (metadataType != null && metadataType.length() > 0);
    	ret &= (fullNames != null && fullNames.size() > 0);
    	
    	if (ret) {
    		monitor = getIoContext();
    		ret &= monitor != null;
    	}
    
    	synchronized (session) {
        	if (ret) {
        		binding = getBinding().getMetadataClient(this);
        		ret &= binding != null;
        	}
        
        	if (ret) {
        		int batchSize = binding.getBatchSize();
        		ret &= fullNames.size() <= batchSize;
        	}
            
        	if (ret) {
        		while (status == 0) {
            		try {
            			ensureConnected(true);
            			results = binding.deleteMetadata(metadataType, fullNames, getSettings(), monitor);
                		status = 1;
            		}
            		catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex) { 
                		if (!attemptFailover(cex, ++failures, 1))
                			throw cex;
            		}
        		}
        		ret = results != null && results.size() > 0;
        	}
        
        	if (ret) {
        		for (int i=0; i < results.size(); i++) {
        			com.sforce.soap._2006._04.metadata.DeleteResult dr = results.get(i);
            
        			if (!dr.isSuccess()) {
        				logger.log(Level.CONFIG,"Errors detected during deleteMetadata() for object: " + dr.getFullName());
        				throwMetadataErrors(dr.getErrors());
        				ret = false;
        			}
        		}
        	}

    	}

    	return ret;
	}
	
	private void throwMetadataErrors(List<com.sforce.soap._2006._04.metadata.Error> mdErrors) 
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		
		// Every error is logged at CONFIG, but only the first is thrown. If it is null, nothing is
		// thrown.
		if (mdErrors != null) {		
			if (logger.isLoggable(Level.CONFIG)) {
				int numErrors = mdErrors.size();
				for (int i=0; i < numErrors; i++) {
					com.sforce.soap._2006._04.metadata.Error error = mdErrors.get(i);
	         		logMetadataError(error);
				}
			}
			
			// Return the first service-provided metadata error
			com.sforce.soap._2006._04.metadata.Error mdError = mdErrors.get(0);
	
			if (mdError != null)
			   throw errors.metadataError(mdError.getStatusCode(), mdError.getMessage());
		}
	}

	private void describeReport(ReportMetadata report) throws IOException
	{
		String url = report.getUrl().split("\\?", 2)[0] + "/describe";
		HttpGet get = new HttpGet(url);
		get.setHeader("Authorization", "Bearer "+ getBinding().sessionId);

		getBinding().touch();
		com.ibm.fluidquery.sforcephoenix.api.core.HttpResult response = executeRequest(get,
				com.ibm.fluidquery.sforcephoenix.api.core.OperationType.API, null, com.ibm.fluidquery.sforcephoenix.api.core.ResponseFormat.JSON, "describeReportMetadata");
                                                      
        // A 403 response leaves the report's columns as they were, without an error.
        if(response.getStatusCode() == 403){
        	return;
        }

		// Columns are collected in the order aggregate, detail, grouping for each node.
		Iterator nodeIter = response.getJson().elements();

		ArrayList<com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureColumn> columns = new ArrayList<com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureColumn>();
		while(nodeIter.hasNext()){
			JsonNode reportNode = (JsonNode)nodeIter.next();
			 JsonNode node = reportNode.findValue("aggregateColumnInfo");
			 if(node != null)
			     addReportColumns(node, columns);
			 node = reportNode.findValue("detailColumnInfo");
			 if(node != null)
			     addReportColumns(node, columns);
			 node = reportNode.findValue("groupingColumnInfo");
			 if(node != null)
			     addReportColumns(node, columns);
		}
		report.setColumns(columns.toArray(new com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureColumn[columns.size()]));		
	}
	private void addReportColumns(JsonNode node,ArrayList<com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureColumn> columns){
		Iterator nodeIter = node.elements();
		MessageListener lstnr = (MessageListener) metadataContext.getMessageListener();
		while(nodeIter.hasNext()){
			JsonNode colInfo = (JsonNode)nodeIter.next();			
			// The label prints as a JSON string, so the first and last characters, the quotes, are
			// cut off.
			String labelName = colInfo.findValue("label").toString().substring(1, colInfo.findValue("label").toString().length()-1);			
			
			SforceColumn col;
			if (usLocale) {
				String jdbcTypeStr = colInfo.findValue("dataType").toString();
				jdbcTypeStr = jdbcTypeStr.replace("\"", "");
				// The type name is the dataType text with its quotes removed, looked up among the
				// factory's column types.
				Integer sqlTypeId = SforceColumnTypes.INSTANCE.lookup(jdbcTypeStr).getTypeId();

				// types 15 and 16 are reported as type 22
				if (sqlTypeId.intValue() == 15 || sqlTypeId.intValue() == 16)
					sqlTypeId = 22;

				col = new SforceColumn(labelName, sqlTypeId, SforceColumnTypes.INSTANCE);						
				col.setPrecision(lstnr.getPrecision(sqlTypeId.intValue()));
				
				Integer scale = lstnr.getScale(sqlTypeId);
				if (scale != null) {
					col.setScale(scale);
				}
				
				// A nullability value of 1 marks the column nullable. Any other value marks it not
				// nullable.
				if (lstnr.getNullability(sqlTypeId.intValue()).intValue() == 1) {
					col.setNullable(true);
				}
				else {
					col.setNullable(false);
				}
			} else {
				// Without the en_US locale no type is looked up, and every column gets type 22.
				col = new SforceColumn(labelName, 22, SforceColumnTypes.INSTANCE);				
			}
			col.setDisplayName(labelName);
			col.setName(labelName);					

			columns.add(col);				
		}
	}
	
	private void fillColumnMetadata(RowTable result, ReportMetadata report) 
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		for (int i = 0; i < result.getColumnCount(); i++) { 
			SforceColumn col = report.findColumn(result.getColumnName(i));
			// Result columns are matched to report columns by name. A column with no match gets
			// VARCHAR defaults.
			if (col != null) {
				result.setNullable(i, col.getNullability());
				result.setScale(i, col.getDecimalDigits());
				result.setSqlType(i, col.getSqlType());
		        result.setNativeType(i, col.getNativeTypeId());
		        result.setTypeInfo(i, col.getTypeInfo());
			} else {
				result.setNullable(i, DatabaseMetaData.columnNoNulls);
				result.setScale(i, 0);
				result.setSqlType(i, Types.VARCHAR);
		        result.setNativeType(i, 22);
		        result.setTypeInfo(i, SforceTypeInfo.DEFAULT);
			}

		}
	}
	
	/**
	 * Convert a string to an SQL identifier.
	 * Replace any '#' symbol with 'number'
	 * Replace any space with '_'
	 * Replace any '.' with '_'
	 * Remove any characters not in [a..z], [A..Z], [0..9] and '_' 
	 * Multiple underscore chars '__' are reduced to one '_'
	 * The result is upper case.
	 */
	private static String toSqlIdentifier(String name) {
		// For example, "Sales #1 report.v2" becomes "SALES_NUMBER1_REPORT_V2". Characters outside
		// letters, digits and '_' are dropped after the replacements.
		String tempName = name.replace("#", "number");
		tempName = tempName.replace(' ', '_');
		tempName = tempName.replace('.', '_');
		tempName = tempName.replaceAll("[^a-zA-Z0-9_]", "");

		// A single replace leaves pairs in longer runs. For example, "a___b" becomes "a__b" and
		// then "a_b", so the loop repeats until no "__" is left.
		do {
			tempName = tempName.replace("__", "_");
		} while (tempName.indexOf("__") > -1);

		return tempName.toUpperCase();
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	public void setLimit(int limit) {
		this.limit=limit;

	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setOffset(int offset) {
		this.offset=offset;
	}

	@Override
	public void setLimitOffset(com.ibm.fluidquery.sforcephoenix.api.query.Query query, int limit, int offset) {
		// The query is not used, so the values apply to every later statement on this connection.
		this.limit = limit;
		this.offset = offset;
	}
	@Override
	public boolean pushDownSorts(com.ibm.fluidquery.sforcephoenix.api.query.Query query, com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode[] order) {		

		// Sorts are pushed down all or nothing. One item that cannot be pushed clears every item
		// already added and returns false.
		for (com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode expr : order) {
			com.ibm.fluidquery.sforcephoenix.sql.SqlOrderByCondition orderByCondition;
			com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode[] operands =
				expr.getOperands();
			orderByCondition = (com.ibm.fluidquery.sforcephoenix.sql.SqlOrderByCondition)
				expr;

			com.ibm.fluidquery.sforcephoenix.api.query.SortItem sort = null;
			if (operands[0] instanceof com.ibm.fluidquery.sforcephoenix.sql.SqlColumnRef) {
				// A negative column index, or a column of SQL type -1, -4 or -16, rejects the
				// whole ordering.
				int columnNum = operands[0]
					.getColumnIndex();
				// long binary and long text columns cannot be sorted
				if (columnNum < 0 ||
					orderByCondition.
					getDataType().sqlType == Types.LONGVARCHAR ||
					orderByCondition.
					getDataType().sqlType == Types.LONGVARBINARY ||
					orderByCondition.
					getDataType().sqlType == Types.LONGNVARCHAR) {
					query.clearSortItems();
					return false;
				}

				boolean descending = orderByCondition
					.isDescending();
				sort = new com.ibm.fluidquery.sforcephoenix.api.query.SortItem (
					query.getTable().getColumn(
					columnNum), descending);
			}
			else if (operands[0] instanceof com.ibm.fluidquery.sforcephoenix.sql.SqlAliasRef) {
				String alias = ((com.ibm.fluidquery.sforcephoenix.sql.SqlAliasRef)operands[0]).getAlias();
				sort = new com.ibm.fluidquery.sforcephoenix.api.query.SortItem (
					alias,
					orderByCondition.
					isDescending());
			}
			else {
				query.clearSortItems();
				return false;
			}

			query.addSortItem(sort);
		}

		// Reached only when every item became a SortItem.
		markSortsPushedDown();
		return true;

	}


	BatchCursor startQueryJob(com.ibm.fluidquery.sforcephoenix.api.query.Query query, String soql)
		throws com.ibm.fluidquery.sforcephoenix.api.ConversionException {
		BatchResultSet content = null;
		BulkJob job = null;
		BatchCursor cursor = null;
		int primaryKeyIdx = -1;

		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,"SOQL generated for creating job  = "+soql);
		
		com.ibm.fluidquery.sforcephoenix.api.metadata.ReferenceMap inputMd = new com.ibm.fluidquery.sforcephoenix.api.metadata.ReferenceMap(query.getTable());
		
		// Operation 5 and a key index of -1 describe a query job with no keys returned.
		// createLoader then never picks version 2.
		com.ibm.fluidquery.sforcephoenix.api.io.Loader.LoadContext context = new com.ibm.fluidquery.sforcephoenix.api.io.Loader.LoadContext(
				query.getTable(), query.getTable().getColumns(), inputMd, null, 5,
				primaryKeyIdx, false, 0);
		
		// open creates the job on the server before the statement is set on it.
		job = (BulkJob) createLoader(context);
		job.open(); // will create the job.

		job.setSoql(soql);
		content = job.getResult();
		
		cursor = new BatchCursor(query, this, content, job);
			
		return cursor;
	}

	/**
	 * Handles a failed call.  A lost connection on the first attempt causes a
	 * new login; a timeout is retried up to WSRetryCount times.  Anything else
	 * is thrown.
	 */

	private void handleFailure(com.ibm.fluidquery.sforcephoenix.api.ConversionException cex, String message, int numTries) {

		String sqlState = cex.getSQLState();

		// A lost connection (SQL state 08S01) on the first attempt leads to a new login, and the
		// caller then tries again. The same state on a later attempt reaches the else branch and
		// is thrown.
		if (sqlState.equals(SForceErrorFactory.SQL_STATE_INVALID_SESSION) && numTries == 0){

			try {
				logger.log(Level.CONFIG, message, "Attempting failover login");
				if (getSettings().getString("authenticationMethod").equals("OAuth2.0")) {
					getOAuthClient().refreshSession(this);
				} else {
					ensureConnected(true);
				}

				// With OAuth the session is refreshed and then login is also called. If either
				// step fails, the original exception is thrown, not the one from the login.
				session.onAttach(this);
				addWarning(errors.forCode(9508));
			} catch (com.ibm.fluidquery.sforcephoenix.api.ConversionException cex2) {
				// if a failover couldn't re-establish the connection, get
				// out right now
				throw cex;
			}
		}
		else {
			// Only a timeout (SQL state HYT00) is retried, while numTries is below WSRetryCount.
			// For example, with a count of 3 the call is made at most 4 times.
			if (!sqlState.equals(SForceErrorFactory.SQL_STATE_TIMEOUT) || numTries >= getSettings().getInt("WSRetryCount").intValue()) {
				throw cex;
			}
			// retry this
			logger.log(Level.CONFIG, 
					"Detected timeout. Retrying operation.  Retry count: " + numTries);
		}
	}	

	@Override
	public boolean supportsJoinPushDown() { return true; }
	
	@Override
	public boolean supportsSubqueries() { return true; }

	@Override
	public boolean canPushDownFilter(com.ibm.fluidquery.sforcephoenix.api.query.Query query, com.ibm.fluidquery.sforcephoenix.api.query.Expression expr) {
		boolean canPush = false;
		// A null filter is never pushed down. Otherwise, the filter is pushed only when the where
		// clause builder can express it.
		if (expr != null) {
			WhereClauseBuilder wc = new WhereClauseBuilder(this);
			canPush = wc.canBuild(expr);
		}
		return canPush;
	}

	@Override
	public boolean canPushDownAggregates(com.ibm.fluidquery.sforcephoenix.api.query.Query query, com.ibm.fluidquery.sforcephoenix.api.query.Expression[] aggs) {
		if (!getSettings().getBoolean("PushDownAggregates"))
			return false;
		for (com.ibm.fluidquery.sforcephoenix.api.query.Expression aggExpr : aggs) {
			com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression agg = (com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression)aggExpr;
			switch (agg.getFunctionCode()) {
			// COUNT is pushed even without a column, and is written as COUNT(Id). SUM, MIN, MAX
			// and AVG need a column. Any other function stops the push-down.
			case AggregateExpression.COUNT:
				break;
			case AggregateExpression.SUM:
			case AggregateExpression.MIN:
			case AggregateExpression.MAX:
			case AggregateExpression.AVG:
				if (agg.getOperand().getColumn() == null)
					return false;
				break;
			default:
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean canPushDownGroupBy(com.ibm.fluidquery.sforcephoenix.api.query.Query query, com.ibm.fluidquery.sforcephoenix.api.query.Expression[] grpBys) {
		if (!getSettings().getBoolean("PushDownAggregates"))
			return false;

		for (com.ibm.fluidquery.sforcephoenix.api.query.Expression grpByExpr : grpBys) {
			// group bys must be groupable columns and must not also be aggregated
			com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance col = grpByExpr.getColumn();
			// A column that cannot be grouped, or that is also the operand of an aggregate, stops
			// the GROUP BY push-down.
			if (col != null && !col.getMetadata().isGroupable())
				return false;
			if (query.aggregates != null) {
				for (com.ibm.fluidquery.sforcephoenix.api.query.Expression aggExpr : query.aggregates) {
					if (((com.ibm.fluidquery.sforcephoenix.api.query.AggregateExpression)aggExpr).getOperand().getColumn() ==
						grpByExpr.getColumn())
						return false;
				}
			}
		}

		return true;
	}
	
	public boolean isBulkV2() {
		return useBulkV2;
	}

	@Override
	public com.ibm.fluidquery.sforcephoenix.api.Session getSessionBinding() {
		return getBinding();
	}
}
