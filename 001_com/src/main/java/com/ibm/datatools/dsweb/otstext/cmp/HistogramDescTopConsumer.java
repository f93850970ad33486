/*
 * Supplies a fixed set of six bar descriptors, each showing one kind of time as a share of
 * TOTAL_TIME, all read from the same odTopConsumerGauge query.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

/**
 * Class holds histogram descriptors for Top consumers
 * 
 * 
 */
public class HistogramDescTopConsumer {
  /**
   * Because all six descriptors share one query ID, that query's single result row must contain
   * every column named here.
   */
  private HistogramDesc[] odCenterHD = { new HistogramDesc("Wait lock ms%", "odTopConsumerGauge",
      "LOCK_WAIT_TIME", "TOTAL_TIME"),
      new HistogramDesc("Sort ms%", "odTopConsumerGauge", "TOTAL_SECTION_SORT_TIME",
          "TOTAL_TIME"),
      new HistogramDesc("BP r/w ms%", "odTopConsumerGauge", "BP_IO_TIME", "TOTAL_TIME"),
      new HistogramDesc("Async r/w ms%", "odTopConsumerGauge", "BP_ASYNC_IO_TIME", "TOTAL_TIME"),
      new HistogramDesc("Pref wait ms%", "odTopConsumerGauge", "PREFETCH_WAIT_TIME", "TOTAL_TIME"),
      new HistogramDesc("Dir r/w ms%", "odTopConsumerGauge", "DIRECT_IO_TIME", "TOTAL_TIME") };

  public HistogramDescTopConsumer() {
  }

  /**
   * 
   * @return Histogram descriptor for Top consumers 
   */
  public HistogramDesc[] getHistogramDesc() {
    // The same array instance is returned on every call, so a change made by one caller is seen by
    // all later callers.
    return odCenterHD;
  }
}
