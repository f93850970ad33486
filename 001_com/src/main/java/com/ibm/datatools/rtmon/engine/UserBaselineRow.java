/*
 * Package-private holder for one baseline row: four int keys and five Double statistics that may
 * be null.
 */
package com.ibm.datatools.rtmon.engine;

public class UserBaselineRow {
	
	int ubaseInt;
	int queryInt;
	int colInt;
	int subsetInt;
	Double avg; 
	Double max;
	Double min;
	Double num;
	Double ssd;

}
