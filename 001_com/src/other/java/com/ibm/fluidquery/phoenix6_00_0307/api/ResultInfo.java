/*
 * Getters for column and row counts, a delay and a dirty state.
 */
package com.ibm.fluidquery.phoenix6_00_0307.api;

public interface ResultInfo {

	public int getColumnCount();

	public int getRowCount();

	public int getDelay();

	public boolean isDirty();

}
