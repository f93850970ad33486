/*
 * Renders a vertical list of labeled progress bars, each filled by the ratio of two columns from a
 * query result. setQueryResult chooses a descriptor array, builds a title label and a bar for each
 * descriptor, sets the bar from numerator divided by denominator, and then rebuilds the rows on
 * the GUI event thread. The cell and bar arrays are sized from the descriptors chosen on the first
 * call and are reused afterwards. A missing query result, or a result with more than one row, ends
 * the program through shutdownFatal.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.ProgressBar;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Class for displaying progress bars
 * 
 * 
 */
public class GaugeGeneric extends BaseCmp {
  private HistogramDesc[] _hd;
  private HistogramDesc[] _odHd;
  private ProgressBar[] _histogram = null;
  private Component[][] _cells = null;
  private GUIScreen _gui = TxtMain.getGuiScreen();

  @Override
  public void setQueryResult(HashMap<String, QueryResult> monData, boolean showDeltas) {
    // With deltas on, _hd is used, or _odHd if _hd is null; with deltas off, _odHd is always used.
    HistogramDesc[] activeHd = showDeltas ? (_hd == null) ? _odHd : _hd : _odHd;
    if (_histogram == null) {
      _histogram = new ProgressBar[activeHd.length];
      // one extra row for the trailing spacer
      _cells = new Component[activeHd.length + 1][2];
    }
    for (int i = 0; i < activeHd.length; i++) {
      QueryResult queryResult = monData.get(activeHd[i].queryID);

      // Every descriptor's queryID must have an entry in monData; otherwise the program shuts down
      // and no rows are rebuilt.
      if (queryResult == null) {
        String errMsg = "#### Internal Error: GaugeGeneric: no results for query ID " + activeHd[i].queryID
            + " (" + activeHd[i].numeratorCol + "/" + activeHd[i].denominatorCol + ")";
        TxtRootWin.shutdownFatal(errMsg);
        return;
      }

      Object[][] vals = queryResult.getData();

      // A gauge expects exactly one row, and each column it needs is looked up by name through
      // getColIndex.
      if (vals.length == 1) {

        _cells[i][0] = new Label(activeHd[i].title);
        _histogram[i] = new ProgressBar(25);
        _histogram[i].setCompleteFillChar(activeHd[i].fillChar);
        _histogram[i].setRemainingFillChar(activeHd[i].remainingFillChar);
        _cells[i][1] = _histogram[i];

        Object num = vals[0][queryResult.getColIndex(activeHd[i].numeratorCol)];
        Object denom = vals[0][queryResult.getColIndex(activeHd[i].denominatorCol)];

        if (num == null || denom == null) {
          // A null numerator or denominator counts as no data, not as an error.
          _histogram[i].setProgress(0); // null values show an empty bar
        } else {
          Double numerator = null, denominator = null;

          // Long, Integer and BigDecimal are widened to Double; any other type is cast directly,
          // so it must already be a Double.
          if (num.getClass().equals(Long.class)) {
            numerator = new Double(((Long) num).longValue());
          } else if (num.getClass().equals(Integer.class)) {
            numerator = new Double(((Integer) num).intValue());
          } else if (num.getClass().equals(BigDecimal.class)) {
            numerator = new Double(((BigDecimal) num).doubleValue());
          } else {
            numerator = (Double) num;
          }

          if (denom.getClass().equals(Long.class)) {
            denominator = new Double(((Long) denom).longValue());
          } else if (denom.getClass().equals(Integer.class)) {
            denominator = new Double(((Integer) denom).intValue());
          } else if (denom.getClass().equals(BigDecimal.class)) {
            denominator = new Double(((BigDecimal) denom).doubleValue());
          } else {
            denominator = (Double) denom;
          }

          // A zero or negative value on either side gives an empty bar, so the division below
          // never sees a zero denominator. For example, numerator 30 and denominator 120 give a
          // progress of 0.25.
          if (numerator <= 0 || denominator <= 0) {
            _histogram[i].setProgress(0);
          } else if (numerator > denominator) {
            _histogram[i].setProgress(1);
            String msg = "Error: " + "\n" + "Wrong numerator or denominator of histogram." + "\n" +
              "Numerator should be less and equal denominator." + "\n" + "numerator = " + numerator + ", " +
              "denominator = " + denominator + "\n" +
              "View name: " + TxtRootWin.getViewName() + "\n" +
              "Histogram title: " + activeHd[i].title;

            TxtMain.logMsg(msg);
          } else {
            _histogram[i].setProgress(numerator / denominator);
          }

        }

      } else if (vals.length == 0) {
        // With no rows, a dash label takes the place of the bar.
        _cells[i][0] = new Label(activeHd[i].title);
        _cells[i][1] = new Label(" - ");
      } else if (vals.length > 1) {
        TxtRootWin.shutdownFatal("GaugeGeneric.setQueryResult value has too many rows: " + vals.length);
      }
    }

    // Components are changed only on the event thread; the old rows are cleared before the new
    // ones are added, so rows don't pile up between refreshes.
    _gui.runInEventThread(new Action() {

      @Override
      public void doAction() {
        if (getNrOfRows() > 0) {
          removeAllRows();
        }

        for (int i = 0; i < activeHd.length; i++) {
          addRow(_cells[i]);
        }

        // A one-by-one spacer fills the extra last slot and becomes the final row.
        _cells[activeHd.length][0] = new EmptySpace(1, 1);
        _cells[activeHd.length][1] = new EmptySpace(1, 1);

        addRow(_cells[activeHd.length]);

      }
    });
  }

  /**
   * hd supplies the bars shown with deltas on; odHd is used otherwise, or when hd is null.
   */
  public GaugeGeneric(String gaugeName, HistogramDesc[] hd, HistogramDesc[] odHd, RefreshThread refreshThread) {
    super(gaugeName, 2, refreshThread);
    _hd = hd;
    _odHd = odHd;
  }
}
