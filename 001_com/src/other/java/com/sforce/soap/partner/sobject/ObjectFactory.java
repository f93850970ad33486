/*
 * JAXB registry that hands the XML binding runtime new SObject instances for this package.
 */
package com.sforce.soap.partner.sobject;

import com.ibm.fluidquery.externals.javax.xml.bind_2_2_3.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public SObject createSObject() {
		return new SObject();
	}
}
