/**
 * Maps this package's XML elements to the sobject namespace; QUALIFIED makes locally declared
 * elements namespace-qualified too.
 */
@XmlSchema(namespace = "urn:sobject.partner.soap.sforce.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.sforce.soap.partner.sobject;

import com.ibm.fluidquery.externals.javax.xml.bind_2_2_3.annotation.XmlNsForm;
import com.ibm.fluidquery.externals.javax.xml.bind_2_2_3.annotation.XmlSchema;
