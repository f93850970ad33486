package com.ibm.datatools.rtmon.engine;

/**
 * Result column role
 */

public enum ColRole {
	ROW_ID ("I"),  // also the timestamp
	RAW    ("R"),  // raw from database
	DELTA  ("D"),  // delta (rate) calculated from multiple snapshots
	DELTA_CALC ("C"); // calculated from other deltas

    /**
     * Each role has a distinct one-letter abbreviation, so an abbreviation maps back to exactly
     * one role.
     */
    private final String _abbr;
        
    ColRole(String abbr)
    {
        _abbr = abbr;
    }

	public String getAbbr() {
		return _abbr;
	}
	
}
