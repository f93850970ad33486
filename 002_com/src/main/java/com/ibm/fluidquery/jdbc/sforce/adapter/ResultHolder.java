package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.Response;
import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.UpsertResult;

/**
 * The result of one partner SOAP call made by SfBinding for a SoapRequest.
 */
class ResultHolder implements Response
{
    QueryResult queryResult;

    List<SaveResult> saveResult;

    List<UpsertResult> upsertResult;

    List<DeleteResult> deleteResult;
}
