package com.ibm.datatools.rtmon.engine;

/**
 * Baseline metric constants
 */
public enum BaselineMetric {
    AVG,
    MAX,
    MIN,
    NUM,
    SSD
};
