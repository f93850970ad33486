package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * Told of a cursor's results by the cursors that support it (AbstractCursor.attachListener).
 */
public interface ResultListener
{
}
