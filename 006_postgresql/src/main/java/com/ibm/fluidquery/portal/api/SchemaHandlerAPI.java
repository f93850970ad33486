package com.ibm.fluidquery.portal.api;

import java.io.IOException;
import java.util.Map;

/**
 * Schema samples and entity details a driver serves through the portal, as JSON text.
 */
public interface SchemaHandlerAPI {
	String getJSONResponse(Map<String, String> params, String kind) throws IOException;
}
