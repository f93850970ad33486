/*
 * Holds one baseline entry as public fields: two int/String id pairs, three long timestamps and an
 * owner id, with no logic.
 */
package com.ibm.datatools.rtmon.engine;

public class UserBaselineDirEntry {	
	public int    _ubaseInt;
	public String _ubaseId;
	public int    _dbconnInt;
	public String _dbconnId;
	public long   _startTs;
	public long   _stopTs;
	public long   _createdTs;
	public String _ownerId;
}
