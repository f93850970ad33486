package com.ibm.fluidquery.sforcephoenix.api;

/**
 * A request a connection hands to its session (Session.execute and the like); each driver
 * subclasses it with what its service needs.
 */
public abstract class RequestInfo
{
}
