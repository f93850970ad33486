/*
 * Holds one equality filter on a monitor column. The constructor checks the value against the
 * column's type: a Long for NUMBER, or a String without single quotes for STRING. setColIndex
 * finds the column's position in a query, and passesFilter compares one row value against the
 * stored value. The column index stays -1 until setColIndex is called.
 */
package com.ibm.datatools.rtmon.engine;

public class MonFilter {
	
	private final static String _class = "MonFilter::";
	
	private MonFilterCol _col;
	/**
	 * Stays -1 until setColIndex has run against a query.
	 */
	private int _colIndex = -1;
	private Object _colValue;

	
	/**
	 * Create a filter that matches a single value of a column.
	 * 
	 * @param col
	 * @param colValue
	 * @throws RtmonException
	 */
	public MonFilter(MonFilterCol col, Object colValue) throws RtmonException {
		
		validateFilter(col, colValue);
			
		_col = col;
		_colValue = colValue;
	}
	

	int getColIndex() {
		return _colIndex;
	}

	
	String getColName() {		return _col.name();	}

	MonFilterType getFilterType() {
		return _col.getColType();
	}

	Object getColValue() {
		return _colValue;
	}
	
	boolean passesFilter(Object inputColVal) throws RtmonException {
		long inputLongVal;
		
		final String _method = "passesFilter: ";
		
		// The constructor rejects a null value, so a null input never passes.
		if ( inputColVal == null ) {
			if ( _colValue == null ) {
				return true;
			}
			return false;
		}
		if ( _colValue == null ) {
			return false;
		}

		MonFilterType colType = getFilterType(); 
		
		switch (colType) {
		case NUMBER:

			// Long, Integer and Short inputs are widened to long. For example, an Integer 42
			// matches a filter value of Long 42. Other types, such as BigDecimal, throw.
			if ( inputColVal instanceof Long ) {
				inputLongVal = (Long)inputColVal;
			}
			else if ( inputColVal instanceof Integer ) {
				inputLongVal = (Integer)inputColVal;
			}
			else if ( inputColVal instanceof Short ) {
				inputLongVal = (Short)inputColVal;
			}
			else {
				throw new RtmonException(_class + _method +
						"unsupported column type for NUMBER filter" + inputColVal.getClass());
			}
			// The cast holds because validateFilter accepts only a Long for NUMBER columns.
			if ( inputLongVal == (Long)_colValue ) {
				return true;
			}
			return false;

		case STRING:
			if ( inputColVal instanceof String ) {
				// Exact match, so case and surrounding spaces count.
				return inputColVal.equals((String)_colValue);
			}
			else {
				throw new RtmonException(_class + _method +
						"unsupported column type for STRING filter" + inputColVal.getClass());
			}
		default:
			// Reached only for a filter type other than NUMBER or STRING.
			throw new RtmonException(_class + _method + "unknown filter column type " + colType);
		}
	}

	void setColIndex(MonQueryAbstract monQuery) {
		// Looks up the column by its enum constant name, for example "WORKLOAD_NAME".
		_colIndex = monQuery.getColIndex(getColName());
	}

	private void validateFilter(MonFilterCol col, Object colValue) throws RtmonException {
		final String _method = "validateFilter: ";
		
		final CharSequence singleQuote = "'";
		
		if ( col == null ) {
			throw new RtmonException(_class + _method + "filter column name is null");
		}
		
		if ( colValue == null ) {
			throw new RtmonException(_class + _method + "filter column value is null");
		}
		
		MonFilterType colType = col.getColType();
		switch (colType) {
		case NUMBER:
			if ( ! (colValue instanceof Long) ) {
				throw new RtmonException(_class + _method +
						          "filter column value wrong type (expecting Long)");
			}
			break;
		case STRING:
			if ( ! (colValue instanceof String) ) {
				throw new RtmonException(_class + _method +
			          "filter column value wrong type (expecting String)");
			}

			String colValueString = (String)colValue;
			
			// A value containing a single quote, such as "it's", is rejected.
			if ( colValueString.contains(singleQuote) ) {
				throw new RtmonException(_class + _method +
				          "filter column value contains quotes: " + colValueString);
			}
			
			break;
		default:
			throw new RtmonException(_class + _method + "unknown filter column type " + colType);
		}
		
		
	}

}
