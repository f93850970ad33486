package com.ibm.fluidquery.sforcephoenix.api.core;

/**
 * What a request to the data source does, for logging and error reports.
 */
public enum OperationType
{
    LOGIN, API, SELECT, INSERT, UPDATE, DELETE, GOODBYE
}
