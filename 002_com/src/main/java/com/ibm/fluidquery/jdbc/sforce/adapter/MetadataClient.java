/*
 * Wraps the Metadata SOAP port for one SfBinding. The constructor prepares the session header and
 * call options. connect builds the port from the bundled WSDL, adds proxy, API, logging and gzip
 * handling, points it at the binding's metadata server URL, and stores the organization namespace
 * from describeMetadata. Each operation method works the same way: if a required argument is null
 * or empty, it returns null without calling the server. Otherwise it applies timeouts, counts the
 * SOAP request, logs entry, calls ioContext.beforeCall, makes the call, turns any
 * WebServiceException into the driver's error, and logs exit. connect must run before any
 * operation, because it sets metadataPort and httpClientPolicy.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import org.apache.cxf.configuration.security.ProxyAuthorizationPolicy;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.ClientImpl;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.transport.common.gzip.GZIPInInterceptor;
import org.apache.cxf.transport.common.gzip.GZIPOutInterceptor;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.sforce.soap._2006._04.metadata.AllOrNoneHeader;
import com.sforce.soap._2006._04.metadata.CallOptions;
import com.sforce.soap._2006._04.metadata.DeleteResult;
import com.sforce.soap._2006._04.metadata.DescribeMetadataResult;
import com.sforce.soap._2006._04.metadata.FileProperties;
import com.sforce.soap._2006._04.metadata.ListMetadataQuery;
import com.sforce.soap._2006._04.metadata.Metadata;
import com.sforce.soap._2006._04.metadata.MetadataPortType;
import com.sforce.soap._2006._04.metadata.MetadataService;
import com.sforce.soap._2006._04.metadata.ReadResult;
import com.sforce.soap._2006._04.metadata.SaveResult;
import com.sforce.soap._2006._04.metadata.SessionHeader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

class MetadataClient
{
	private static String footprint = "$Revision$";

	private MetadataPortType metadataPort;

	private final SessionHeader sessionHeader;

	private final CallOptions callOptions;

	private final SfBinding context;

	/**
	 * Taken from the port's HTTP conduit in connect; every call rewrites its timeouts first.
	 */
	private HTTPClientPolicy httpClientPolicy;

	/**
	 * Fixed at 10 and only exposed through getBatchSize.
	 */
	private final int batchSize = 10;	

	private final RecordLogger logger;

	private final SForceErrorFactory errorTranslator;

	/**
	 * Stays null until connect gets a describe result.
	 */
	private String namespacePrefix = null;

	MetadataClient(SfBinding context)
	{
		this.context = context;
		this.logger = context.getLogger();
		this.errorTranslator = context.errors;

		this.callOptions = new CallOptions();
		this.callOptions.setClient(SfBinding.CLIENT_NAME);
		this.sessionHeader = new SessionHeader();
		// The session id is copied into the header once, here; no method in this class changes it
		// afterwards.
		this.sessionHeader.setSessionId(context.sessionId);
	}

	void connect(SfSession session) throws ConversionException {
		boolean compress;

		/* Create the basic port object */
		URL url = context.getResourceUrl("metadata.wsdl");
		MetadataService metasvc = new MetadataService(url);

		ParsedSettings settings = session.getSettings();
		// Compression is on only when WSCompressData equals "Compress", ignoring case.
		compress = settings.getString("WSCompressData").equalsIgnoreCase("Compress");

		/* Customize for this server */
		metadataPort = metasvc.getMetadata();
		Client client = ClientProxy.getClient(metadataPort);
		// These casts need the port to run on CXF's client with an HTTP conduit.
		HTTPConduit http = (HTTPConduit) ((ClientImpl) client).getConduit();
		this.httpClientPolicy = http.getClient();

		ProxyAuthorizationPolicy proxpol = context.createProxyPolicy(settings);
		if (proxpol != null) {
			http.setProxyAuthorization(proxpol);
		}

		List<Interceptor<? extends Message>> in = client.getInInterceptors();
		List<Interceptor<? extends Message>> out = client.getOutInterceptors();

		// ApiInInterceptor is always added; SOAP logging interceptors are added only when LogSOAP
		// is set.
		in.add(new ApiInInterceptor());
		if (settings.getBoolean("LogSOAP")) {
			in.add(new LoggingInInterceptor());
			out.add(new LoggingOutInterceptor());
		}
		if (compress) {
			in.add(new GZIPInInterceptor());
			out.add(new GZIPOutInterceptor());
		}

		BindingProvider provider = (BindingProvider) metadataPort;
		Map<String, Object> requestContext = provider.getRequestContext();
		// Replaces the WSDL's endpoint with the binding's metadata server URL.
		requestContext
				.put("javax.xml.ws.service.endpoint.address", context.metadataServerUrl);

		// With an empty API version, describeMetadata returns null and namespacePrefix stays null.
		DescribeMetadataResult describeResponse = describeMetadata(session.getApiVersion(), settings, session.getIoContext());
		if (describeResponse != null) {
			this.namespacePrefix = describeResponse.getOrganizationNamespace();
		}

	}
	public int getBatchSize() {
		return batchSize;
	}

	public String getNamespacePrefix() {
		return namespacePrefix;
	}
	
	List<SaveResult> createMetadata(List<Metadata> metadata, ParsedSettings settings, IoContext ioContext)
			throws ConversionException {
		List<SaveResult> res = null;
		// Despite its name, fastfail is true only when every check passes, and only then does the
		// call go ahead. For example, an empty list gives size 0, and the method returns null.
		boolean fastfail = true;
		int batchlen = 0;

		fastfail &= (metadata != null && (batchlen = metadata.size()) > 0);
		fastfail &= (settings != null);
		fastfail &= (ioContext != null);

		if (fastfail) {
			boolean fine = logger.isLoggable(Level.FINE);
			applyTimeouts(httpClientPolicy, settings);
			// The counter goes up before the call, so calls that fail are counted too.
			++context.soapRequestCount;
			if (fine) {
				context.logEnter("METADATA createMetadata", "count: " + batchlen);
			}
			ioContext.beforeCall();
			try {
				// Asks the server to apply the whole batch or none of it.
				AllOrNoneHeader ah = new AllOrNoneHeader();
				ah.setAllOrNone(true);
				res = metadataPort.createMetadata(metadata, sessionHeader, callOptions, ah);
			} catch (WebServiceException e) {
				throw errorTranslator.webServiceError(e, false);
			}
			if (fine) {
				// logExit is skipped when the call throws.
				context.logExit(null);
			}
		}
		return res;
	}

	ReadResult readMetadata(String type, List<String> names, ParsedSettings settings, IoContext ioContext)
			throws ConversionException {
		ReadResult res = null;
		boolean fastfail = true;

		// Type and names must both be non-empty, or the method returns null without a call.
		fastfail &= (type != null && type.length() > 0);
		fastfail &= (names != null && names.size() > 0);
		fastfail &= (settings != null);
		fastfail &= (ioContext != null);

		if (fastfail) {
			boolean fine = logger.isLoggable(Level.FINE);
			applyTimeouts(httpClientPolicy, settings);
			++context.soapRequestCount;
			if (fine) {
				context.logEnter("METADATA readMetadata", "type: " + type + ", count: "
						+ names.size());
			}
			ioContext.beforeCall();
			try {
				res = metadataPort.readMetadata(type, names, sessionHeader, callOptions);
			} catch (WebServiceException e) {
				throw errorTranslator.webServiceError(e, false);
			}
			if (fine) {
				context.logExit(null);
			}
		}
		return res;
	}

	List<SaveResult> updateMetadata(List<Metadata> metadata, ParsedSettings settings, IoContext ioContext)
			throws ConversionException {
		List<SaveResult> res = null;
		boolean fastfail = true;
		int batchlen = 0;

		fastfail &= (metadata != null && (batchlen = metadata.size()) > 0);
		fastfail &= (settings != null);
		fastfail &= (ioContext != null);

		if (fastfail) {
			boolean fine = logger.isLoggable(Level.FINE);
			applyTimeouts(httpClientPolicy, settings);
			++context.soapRequestCount;
			if (fine) {
				context.logEnter("METADATA updateMetadata", "count: " + batchlen);
			}
			ioContext.beforeCall();
			try {

				AllOrNoneHeader ah = new AllOrNoneHeader();
				ah.setAllOrNone(true);
				// Updates use the same all-or-none header as creates.
				res = metadataPort.updateMetadata(metadata, sessionHeader, callOptions, ah);

			} catch (WebServiceException e) {
				throw errorTranslator.webServiceError(e, false);
			}
			if (fine) {
				context.logExit(null);
			}
		}
		return res;
	}

	List<DeleteResult> deleteMetadata(String type, List<String> names,
			ParsedSettings settings, IoContext ioContext)
					throws ConversionException {
		List<DeleteResult> res = null;
		boolean fastfail = true;

		fastfail &= (type != null && type.length() > 0);
		fastfail &= (names != null && names.size() > 0);
		fastfail &= (settings != null);
		fastfail &= (ioContext != null);

		if (fastfail) {
			boolean fine = logger.isLoggable(Level.FINE);
			applyTimeouts(httpClientPolicy, settings);
			++context.soapRequestCount;
			if (fine) {
				context.logEnter("METADATA deleteMetadata", "type: " + type + ", count: "
						+ names.size());
			}
			ioContext.beforeCall();
			try {

				AllOrNoneHeader ah = new AllOrNoneHeader();
				ah.setAllOrNone(true);
				// Deletes name items by type and full names, with all-or-none processing.
				res = metadataPort.deleteMetadata(type, names, sessionHeader, callOptions, ah);

			} catch (WebServiceException e) {
				throw errorTranslator.webServiceError(e, false);
			}
			if (fine) {
				context.logExit(null);
			}
		}
		return res;
	}

	DescribeMetadataResult describeMetadata(String version, ParsedSettings settings, IoContext ioContext)
			throws ConversionException {
		DescribeMetadataResult res = null;
		Double asofver = 0.0;
		boolean fastfail = true;

		fastfail &= (version != null && version.length() > 0);
		fastfail &= (settings != null);
		fastfail &= (ioContext != null);

		if (fastfail) {
			boolean fine = logger.isLoggable(Level.FINE);
			applyTimeouts(httpClientPolicy, settings);
			++context.soapRequestCount;
			if (fine) {
				context.logEnter("METADATA describeMetadata", "API version: " + version);
			}
			try {
				// The version string must parse as a double. A value like "v1" raises ERR_GENERAL
				// after the request has already been counted and logged.
				asofver = Double.valueOf(version);
			} catch (NumberFormatException e) {
				throw errorTranslator.exceptionError(e, SForceErrorFactory.ERR_GENERAL);
			}
			ioContext.beforeCall();
			try {
				res = metadataPort.describeMetadata(asofver, sessionHeader, callOptions);
			} catch (WebServiceException e) {
				throw errorTranslator.webServiceError(e, false);
			}
			if (fine) {
				context.logExit(null);
			}
		}
		return res;
	}

	List<FileProperties> listMetadata(String type, String version, ParsedSettings settings,
			IoContext ioContext)
					throws ConversionException {
		List<FileProperties> res = null;
		Double asofver = 0.0;
		boolean fastfail = true;

		fastfail &= (type != null && type.length() > 0);
		fastfail &= (version != null && version.length() > 0);
		fastfail &= (settings != null);
		fastfail &= (ioContext != null);

		if (fastfail) {
			boolean fine = logger.isLoggable(Level.FINE);
			applyTimeouts(httpClientPolicy, settings);
			++context.soapRequestCount;
			if (fine) {
				context.logEnter("METADATA listMetadata", "type: " + type + ", API version: "
						+ version);
			}
			// A single query for the given type is sent; no folder is set on it.
			ListMetadataQuery queries = new ListMetadataQuery();
			queries.setType(type);
			List<ListMetadataQuery> qs = new ArrayList<ListMetadataQuery>();
			qs.add(queries);
			try {
				// Parsed the same way as in describeMetadata; a non-numeric version fails before
				// any network call.
				asofver = Double.valueOf(version);
			} catch (NumberFormatException e) {
				throw errorTranslator.exceptionError(e, SForceErrorFactory.ERR_GENERAL);
			}
			ioContext.beforeCall();
			try {
				res = metadataPort.listMetadata(qs, asofver, sessionHeader, callOptions);
			} catch (WebServiceException e) {
				throw errorTranslator.webServiceError(e, false);
			}
			if (fine) {
				context.logExit(null);
			}
		}
		return res;
	}

	/**
	 * WSTimeout is in seconds and is applied as both receive and connection timeout. Multiplying
	 * by 1000L gives a long, so a setting of 30 becomes 30000 ms without int overflow.
	 */
	private void applyTimeouts(HTTPClientPolicy pol, ParsedSettings settings) {
		long tmocfg = settings.getInteger("WSTimeout").intValue() * 1000L;
		httpClientPolicy.setReceiveTimeout(tmocfg);
		httpClientPolicy.setConnectionTimeout(tmocfg);
	}

}
