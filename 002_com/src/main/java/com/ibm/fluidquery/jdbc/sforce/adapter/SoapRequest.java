package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.RequestInfo;
import com.sforce.soap.partner.sobject.SObject;

/**
 * The arguments of one partner SOAP call that SfSession hands to SfBinding: the SOQL of a query,
 * the locator of a queryMore, the records of a create, update or upsert (with the external ID
 * field of an upsert), or the ids of a delete.
 */
class SoapRequest extends RequestInfo
{
    String soql;

    String queryLocator;

    List<SObject> sobjects;

    String externalIdField;

    List<String> deleteIds;
}
