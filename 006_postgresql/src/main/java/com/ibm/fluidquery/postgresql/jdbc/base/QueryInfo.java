package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * What a cursor's rows answer: 0 for a user query, otherwise the metadata query kind.
 */
public class QueryInfo {
	public int queryKind;

	public QueryInfo(int queryKind) {
		this.queryKind = queryKind;
	}
}
