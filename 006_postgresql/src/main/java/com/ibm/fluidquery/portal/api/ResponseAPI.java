package com.ibm.fluidquery.portal.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An HTTP response of the portal.
 */
public interface ResponseAPI {
	void writeTo(OutputStream out) throws IOException;
}
