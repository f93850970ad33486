/**
 * QUALIFIED puts every local element in this package in this namespace.
 */
@XmlSchema(namespace = "urn:sobject.partner.soap.sforce.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.sforce.soap.partner.sobject;

import com.ibm.fluidquery.externals.javax.xml.bind_2_2_11.annotation.XmlNsForm;
import com.ibm.fluidquery.externals.javax.xml.bind_2_2_11.annotation.XmlSchema;
