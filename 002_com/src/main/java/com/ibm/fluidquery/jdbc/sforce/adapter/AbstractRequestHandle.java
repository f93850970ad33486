/*
 * Adds to the shared handle base an abstract hook, prepareRequest, through which subclasses
 * configure an HttpRequestBase or fail with a DriverException.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import org.apache.http.client.methods.HttpRequestBase;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;

abstract class AbstractRequestHandle extends AbstractSfHandle {
	static String footprint = "$Revision$";
	
	AbstractRequestHandle(SfSession connection) {
		super(connection);
	}
	
	abstract void prepareRequest(HttpRequestBase request) throws DriverException;


}
