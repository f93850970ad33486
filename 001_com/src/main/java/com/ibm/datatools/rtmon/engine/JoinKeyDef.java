/*
 * Names a join key together with its field and index lists.
 */
package com.ibm.datatools.rtmon.engine;

import java.util.ArrayList;

public class JoinKeyDef implements Comparable<JoinKeyDef> {
    String              _joinKey;
    ArrayList<Object>   _fields;
    ArrayList<Integer>  _indexes;

    JoinKeyDef(String jk,
    		   ArrayList<Object> fields,
    		   ArrayList<Integer> indexes) {
    	_joinKey = jk;
    	_fields = fields;
    	_indexes = indexes;
    }

	@Override
	public int compareTo(JoinKeyDef otherKeyDef) {
		return this._joinKey.compareTo(otherKeyDef._joinKey);
	}
}
