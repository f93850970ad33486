package com.ibm.datatools.rtmon.engine;

/**
 * Baseline information tracking class
 */
public class Baseline {
    //class identifier
    private static final String _class = "Baseline::";

    // baseline width in ms: 4 hours wide
    private static final long BASELINE_WIDTH_MS = 60 * 60 * 1000 * 4;

    // baselines per week
    private static final long BASELINES_PER_WEEK = 7 * 24 / 4;

    /**
     * Get baseline integer
     * @param timestampMs
     * @return baseline slot within the week
     */
    public static int getBaselineInt(long timestampMs, boolean rtmonAutoBaselineTest) {
        // Counts 4-hour slots since the epoch, modulo 42 slots per week. Example: 291,600,000 ms /
        // 14,400,000 = 20, and 20 % 42 = 20.
        if (!rtmonAutoBaselineTest) {
            return((int) (timestampMs / BASELINE_WIDTH_MS % BASELINES_PER_WEEK));
        }
        else {
            // Test mode uses one-minute slots, so all 42 slots repeat every 42 minutes instead of
            // every week.
            return((int) (timestampMs / (60 * 1000) % BASELINES_PER_WEEK));
        }
    }

    /**
     * Get baseline timestamp
     * @param timestampMs
     * @return start of the baseline slot containing the timestamp
     */
    public static long getBaselineTimestamp(long timestampMs, boolean rtmonAutoBaselineTest) {
        if (!rtmonAutoBaselineTest) {
            // Rounds down to the start of the 4-hour slot; for example, 15,000,000 becomes
            // 14,400,000.
            return((timestampMs - timestampMs % BASELINE_WIDTH_MS));
        }
        else {
            return(timestampMs - timestampMs % (60 * 1000));
        }
    }

    /**
     * Get week integer
     * @param timestampMs
     * @return week number modulo 5
     */
    public static int getWeekInt(long timestampMs, boolean rtmonAutoBaselineTest) {
        if (!rtmonAutoBaselineTest) {
            // 42 slots of 4 hours make one week, so this cycles through 5 weeks.
            return((int) (timestampMs / (BASELINE_WIDTH_MS * BASELINES_PER_WEEK) % 5));
        }
        else {
            return((int) (timestampMs / (60 * 1000 * BASELINES_PER_WEEK) % 5));
        }
    }

    // query
    String _queryId;

    // column
    String _colId;

    // col index
    int _colIdx = -1;

    // subset column and col index
    String _subsetColId;
    /**
     * -1 marks an index not yet assigned; the constructor leaves both indexes at -1.
     */
    int _subsetColIdx = -1;

    // baseline integer
    int _colInt;

    // subset baseline integer
    int _subsetColInt;

    /**
     * Baseline constructor
     * @param queryId query identifier
     * @param colId column identifier
     * @param subsetColId subset column
     * @throws RtmonException
     */
    Baseline(String queryId, String colId, String subsetColId)
        throws RtmonException {
        String _method = "Baseline: ";

        // check
        if (queryId == null || "".equals(queryId)) {
            // queryId and colId become map keys for the baseline data, so both are required;
            // subsetColId may be null, meaning no subsetting.
            throw(new RtmonException(_class + _method + "queryId null or empty string"));
        }
        if (colId == null || "".equals(colId)) {
            throw(new RtmonException(_class + _method + "colId null or empty string"));
        }
        _queryId = queryId;
        _colId = colId;
        _subsetColId = subsetColId;
    }

    /**
     * Get subset column id
     * @return String, subset column
     */
    String getSubsetColId() {
        return (_subsetColId);

    }

    /**
     * Are we subsetting?
     * @return if we are or not
     */
    boolean getSubsetting() {
        // Only null means not subsetting; an empty string still counts as subsetting.
        if (_subsetColId != null) {
            return(true);
        }
        else {
            return(false);
        }
    }

}
