package com.ibm.fluidquery.postgresql.jdbc.postcore.wire;

/**
 * DEFAULT writes protocol strings with their terminating NUL; PARALLEL (COPY data) writes them raw.
 */
public enum QueryMode {
	DEFAULT, PARALLEL
}
