/*
 * Pairs a display title with the query column that supplies its value; both are set once in the
 * constructor and are only read afterwards.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

/**
 * Class has metric title & columns
 * 
 * 
 */
public class MetricColDesc {
  private String _displayTitle;
  private String _queryColName;

  public MetricColDesc(String displayTitle, String queryColName) {
    _displayTitle = displayTitle;
    _queryColName = queryColName;
  }

  public String getDisplayTitle() {
    return _displayTitle;
  }

  public String getQueryColName() {
    return _queryColName;
  }
}
