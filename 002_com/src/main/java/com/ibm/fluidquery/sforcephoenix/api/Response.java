/*
 * Marker type for results returned by session execute methods.
 */
package com.ibm.fluidquery.sforcephoenix.api;

public interface Response
{
}
