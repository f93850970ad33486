package com.ibm.datatools.dsweb.otstext.grid;

/**
 * GridColDesc compares these by identity and widens PERCENT_MS and PERCENT_US columns to at least
 * 7 characters.
 */
public enum GridColFmt {
    
    CUSTOM_LJ,
    
    CUSTOM_RJ,
    
    // text left justified
    LJ_TEXT,
    
    // text right justified
    RJ_TEXT,

    INT,
    LONG,
    DOUBLE,
    
    // labeled counts with units float
    DOUBLE_US_LABEL,    
    // labeled counts with units float
    DOUBLE_MS_LABEL,    
    
    // labeled counts with units float
    DOUBLE_SEC_LABEL,    
    
    DOUBLE6,

    TS2DATE,
    TS2TIME,
    TS2DATETIME,
    
    // per min label
    PER_MIN_LABEL,
    // per sec label
    PER_SEC_LABEL,
    // microsecs -> secs
    MICROSEC_TO_SEC_LABEL,
    // millisecs -> secs
    MILLISEC_TO_SEC_LABEL,
    // percents in sec
    PERCENT_SEC,
    // percents in ms
    PERCENT_MS,
    // percents in us
    PERCENT_US,
    /**
     * Unlike PERCENT_MS and PERCENT_US, this gets no minimum width from GridColDesc.
     */
    PERCENT,
    // promote bytes with label
    PROMOTE_BYTES_LABEL,
    PROMOTE_BYTES_PER_SEC_LABEL
    
   }
