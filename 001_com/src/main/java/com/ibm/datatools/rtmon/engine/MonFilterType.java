package com.ibm.datatools.rtmon.engine;

/**
 * NUMBER filter values are held as Long. Integer and Short inputs are widened when compared.
 */
public enum MonFilterType {
	NUMBER,   // supports long
	STRING    // supports String
}
