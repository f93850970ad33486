/*
 * Describes one progress bar: its title, the query that supplies its data, and the numerator and
 * denominator columns whose ratio sets the fill. The completed part is filled with '=' and the
 * rest with a space unless the second constructor overrides them.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

/**
 * Class holds histogram parameters
 * 
 * 
 */
public class HistogramDesc {
  public final String title, queryID, numeratorCol, denominatorCol;
  public char fillChar = '=';
  public char remainingFillChar = ' ';

  public HistogramDesc(String title, String queryID, String numeratorCol, String denominatorCol) {
    this.title = title;
    this.queryID = queryID;
    this.numeratorCol = numeratorCol;
    this.denominatorCol = denominatorCol;
  }

  public HistogramDesc(String title, String queryID, String numeratorCol, String denominatorCol,
      char fillChar, char remainingFillChar) {
    this.title = title;
    this.queryID = queryID;
    this.numeratorCol = numeratorCol;
    this.denominatorCol = denominatorCol;
    this.fillChar = fillChar;
    this.remainingFillChar = remainingFillChar;
  }
}
