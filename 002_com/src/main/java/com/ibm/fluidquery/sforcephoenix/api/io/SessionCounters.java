/*
 * Declares the counters of a web-service session as pairs of reads and updates, beside running
 * totals of requests and errors; storage and thread handling belong to each implementation.
 */
package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * The counters a web-service session keeps: requests, bytes, errors, retries and requests in
 * flight.
 */
public interface SessionCounters
{
    int getRequestCount();

    void recordRequest(boolean active);

    void setRequestCount(int requestCount);

    /**
     * The totals have no setters, unlike the counts set through setRequestCount and setErrorCount.
     */
    int getTotalRequests();

    int getTotalErrors();

    long getByteCount();

    void addBytes(int byteCount);

    void setByteCount(long byteCount);

    int getErrorCount();

    void incrementErrorCount();

    void decrementErrorCount();

    void setErrorCount(int errorCount);

    int getRetryCount();

    void incrementRetryCount();

    void decrementRetryCount();

    void setRetryCount(int retryCount);

    int getActiveCount();

    void incrementActiveCount();

    void decrementActiveCount();

    void setActiveCount(int activeCount);
}
