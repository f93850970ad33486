package com.ibm.datatools.rtmon.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Per-connection store that maps each query id to a queue of results in ascending timestamp order.
 * The map and each queue are locked separately.
 */
public class MonDataDbconn {

	private String _dbconnId;
	private HashMap<String, ArrayDeque<MonQueryResult>> _monDataQueries;

	/**
	 * Combines memSource and repoSource in proper timestamp order into a newly allocated MonDataDbconn
	 *
	 * @param dbconnId
	 * @param queryIds queries will be in order of queryIds given
	 * @param startMs
	 * @param stopMs
	 * @param memSource usually the shortTerm MonDataDbconn
	 * @param repoSource usually the longTerm MonDataDbconn (in queue will be older than shortTerm)
	 * @return newly allocated MonDataDbconn containing MonQueryResults with non-null timestamps
	 * @throws RtmonException
	 */
	static MonDataDbconn mergeData(String dbconnId, String[] queryIds,
			long startMs, long stopMs, MonDataDbconn memSource, MonDataDbconn repoSource) throws RtmonException {

		ArrayDeque<MonQueryResult> queryIdRepoQ, queryIdMemQ;

		Iterator<MonQueryResult> iterRepoQ, iterMemQ;
		MonQueryResult mqrRepo=null, mqrMem=null;
		boolean queryIdDoneMerging;
		long tsRepo = 0, tsMem = 0;

		MonDataDbconn merged;

		// Merging happens only when stopMs is not -1 and memory data exists. Otherwise repoSource
		// itself is returned, not a copy, or a new empty instance.
		if ( stopMs != -1 && memSource != null ) {
			//  get data from memory
			merged = new MonDataDbconn(dbconnId);
		}
		else {
			if ( repoSource != null ) {
				//  return persisted data only
				return repoSource;
			}
			else {
				//  return empty dbconn data
				return new MonDataDbconn(dbconnId);
			}
		}

		for (String queryId : queryIds) {

			// Memory queues are cloned, but repo queues are used directly. When only one side has
			// data, that deque is stored as is, so a repo deque can end up shared with merged.
			queryIdMemQ = memSource.getMonQueryQueueClone(queryId);

			if ( repoSource != null ) {
				//  get persisted data, except most recent interval which is in memory
				queryIdRepoQ = repoSource.getMonQueryQueue(queryId);
			}
			else {
				queryIdRepoQ = null;
			}

			if ( queryIdMemQ == null && queryIdRepoQ == null ) {
				continue;
			}
			else if ( queryIdRepoQ == null ) {
				merged.addMonQueryResultArrayDeque(queryId, queryIdMemQ);
				continue;
			}
			else if ( queryIdMemQ == null ) {
				merged.addMonQueryResultArrayDeque(queryId, queryIdRepoQ);
				continue;
			}

			//  if we get this far, we have data in both queues, so
			//  get an iterator for each queue and merge them by looking at each MQR timestamp
			//
			iterMemQ = queryIdMemQ.iterator();
			iterRepoQ = queryIdRepoQ.iterator();

			queryIdDoneMerging = false;

			// A timestamp of 0 together with a null result means "nothing pending" for that side.
			// Both are back to null/0 when a query id finishes, which the next query id relies on.
			while ( ! queryIdDoneMerging ) {

				//  get next from each queue if required, then compare timestamps
				if ( mqrMem == null && iterMemQ.hasNext() ) {
					mqrMem = iterMemQ.next();
					tsMem = mqrMem.getTimestamp();
				}

				if ( mqrRepo == null && iterRepoQ.hasNext() ) {
					mqrRepo = iterRepoQ.next();
					tsRepo = mqrRepo.getTimestamp();
				}

				// Example: repo 100,200 and memory 200,300 give 100 (repo), 200 (memory; repo's
				// 200 is dropped), 300 (memory).
				if ( tsRepo == 0 || tsMem == 0 ) {
					//  at least one queue is exhausted: copy what remains of the other,
					//  and stop when both are exhausted

					if ( tsMem != 0 ) {
						// -1 means no length limit. ArrayDeque.clone copies references, so any
						// timestamp bump also changes the object held by the source queue.
						merged.addMonQueryResult(mqrMem, -1);
						mqrMem = null;
						tsMem = 0;
					}
					else if ( tsRepo != 0 ) {
						merged.addMonQueryResult(mqrRepo, -1);
						mqrRepo = null;
						tsRepo = 0;
					} else {
						queryIdDoneMerging = true;
					}
				}
				else if ( tsRepo < tsMem ) {
					merged.addMonQueryResult(mqrRepo, -1);
					mqrRepo = null;
					tsRepo = 0;
				}
				else if ( tsMem < tsRepo ) {
					merged.addMonQueryResult(mqrMem, -1);
					mqrMem = null;
					tsMem = 0;
				}
				else {
					//  same timestamp, keep the memory result and drop the repo one

					merged.addMonQueryResult(mqrMem, -1);
					mqrMem = null;
					tsMem = 0;

					mqrRepo = null;
					tsRepo = 0;
				}
			}
		}


		return merged;
	}

	MonDataDbconn(String dbconnId) {
		// With load factor 2.0 the table of 16 buckets resizes only after 32 entries.
		_monDataQueries = new HashMap<String, ArrayDeque<MonQueryResult>>(16, 2.0f);
		_dbconnId = dbconnId;
	}

	/**
	 * Adjusts monQueryResult timestamp upward by 1 ms - ensures timestamp of resulting object in queue
	 * is larger than the timestamp of object it is about to go behind in the queue -
	 * must be true when combining multiple resultsets and merging by timestamp from short and long term data
	 * and making assumptions that queue is ordered by timestamp
	 *
	 * @param monQueryResult
	 * @param maxLogicalQueueLength
	 * @throws RtmonException
	 */
	void addMonQueryResult(MonQueryResult monQueryResult, int maxLogicalQueueLength) throws RtmonException {

		String queryId = monQueryResult.getQueryId();
		ArrayDeque<MonQueryResult> resultQueue;

		MonQueryResult priorResult;
		long timestampPrior;
		
		int maxQueueLength = maxLogicalQueueLength;

		// A length of 0 or less means unbounded. Results with deltas keep one extra entry, for
		// example 10 becomes 11.
		if ( maxLogicalQueueLength > 0 && monQueryResult.hasDelta() ) {
			maxQueueLength += 1;
		}

		// The map lock covers only lookup and creation. Adds to different queries then lock only
		// their own queue.
		synchronized(_monDataQueries) {
			resultQueue = _monDataQueries.get(queryId);

			if ( resultQueue == null ) {
				resultQueue = new ArrayDeque<MonQueryResult>();
				_monDataQueries.put(queryId, resultQueue);

			}
		}

		synchronized (resultQueue) {
			// The previous newest entry is read before trimming and is still used as the timestamp
			// floor.
			priorResult = resultQueue.peekLast();
			
			if ( maxLogicalQueueLength > 0 ) {
				// Drops the oldest entries from the head until there is room for one more.
				while ( resultQueue.size() >= maxQueueLength ) {
					resultQueue.remove();
				}
			}
			
			if ( priorResult != null ) {
				//  make sure timestamps for objects in queue go up one at a time
				timestampPrior = priorResult.getTimestamp();
				// Keeps timestamps strictly increasing: a new 5000 after 5000 becomes 5001.
				if ( monQueryResult.getTimestamp() <= timestampPrior ) {
					monQueryResult.setTimestamp(timestampPrior + 1);
				}
			}

			resultQueue.add(monQueryResult);
		}
	}

	void addMonQueryResultArrayDeque(String queryId, ArrayDeque<MonQueryResult> arrayDeque) {
		synchronized(_monDataQueries) {
			// Replaces any existing queue for queryId. The deque is stored without being copied.
			_monDataQueries.put(queryId, arrayDeque);
		}
	}

	String getDbconnId() {
		return _dbconnId;
	}

	ArrayDeque<MonQueryResult> getMonQueryQueue(String queryId) {
		synchronized(_monDataQueries) {
			// Returns the live queue. Iterating it while results are being added needs the queue's
			// own lock.
			return _monDataQueries.get(queryId);
		}
	}

	/**
	 * Get copy of data queue for a query suitable for using in a different thread than calling method
	 *
	 * @param queryId
	 * @return copy of the queue, or null if there is none for queryId
	 */
	ArrayDeque<MonQueryResult> getMonQueryQueueClone(String queryId) {
		ArrayDeque<MonQueryResult> resultQueue;

		synchronized(_monDataQueries) {
			resultQueue = _monDataQueries.get(queryId);
		}

		if ( resultQueue != null ) {
			synchronized (resultQueue) {
				return resultQueue.clone();
			}
		}
		else {
			return null;
		}
	}

	MonQueryResult getMonQueryResult(String queryId) {

		ArrayDeque<MonQueryResult> resultQueue;
		MonQueryResult result = null;

		synchronized(_monDataQueries) {
			resultQueue = _monDataQueries.get(queryId);
		}

		if ( resultQueue != null ) {
			synchronized (resultQueue) {
				result = resultQueue.peekLast();
			}
		}

		return result;

	}

	/**
	 * Get last 2 MonQueryResult objects in queue (returned in an array) without removing
	 * the results. The second is null if the queue holds fewer than two objects.
	 *
	 * For non-existing queryid queue or queue with no member objects, return
	 * single dimension array of nulls.
	 *
	 * @param queryId
	 * @return last and second to last MonQueryResult
	 */
	MonQueryResult[] getMonQueryResultPair(String queryId) {
		MonQueryResult[] pair = new MonQueryResult[2];

		ArrayDeque<MonQueryResult> resultQueue;

		synchronized(_monDataQueries) {
			resultQueue = _monDataQueries.get(queryId);
		}

		if ( resultQueue != null ) {
			synchronized (resultQueue) {
				pair[0] = resultQueue.peekLast();
				// The first next() yields the last element and the second yields the one before
				// it. With one element the second call throws, giving null. An empty queue yields
				// two nulls.
				Iterator<MonQueryResult> iter = resultQueue.descendingIterator();
				try {
					iter.next();  //wind forward to last object
					pair[1] = iter.next();  // this advances to 2nd to last object
				}
				catch (NoSuchElementException exc) {
					pair[1] = null;
				}
			}
		}
		else {
			pair[0] = null;
			pair[1] = null;
		}

		return pair;
	}

	/**
	 * Get series of MonQueryResult objects in queue (returned in an ArrayList) without removing
	 * the results.
	 * If there is at least one match and the first result in the queue is a deltas
	 * object, then the prior sample (before the first match) is inserted first, may be null
	 *
	 * @param queryId
	 * @param startMs
	 * @param stopMs
	 * @return matching results, never null
	 */
	ArrayList<MonQueryResult> getMonQueryResultSeries(String queryId,
			long startMs, long stopMs) {
		MonQueryResult result;
		ArrayList<MonQueryResult> matches = new ArrayList<MonQueryResult>();
		MonQueryResult[] resultArray;

		ArrayDeque<MonQueryResult> resultQueue;

		int firstMatch = -1;

		synchronized(_monDataQueries) {
			resultQueue = _monDataQueries.get(queryId);
		}

		if ( resultQueue != null ) {

			long timestampMs;

			synchronized (resultQueue) {
				// The queue is copied under its lock, then scanned without it.
				resultArray = resultQueue.toArray(new MonQueryResult[resultQueue.size()]);
			}

			for (int res = 0; res < resultArray.length; res++ ) {
				result = resultArray[res];
				timestampMs = result.getTimestamp();

				// stopMs 0 means no upper bound. The early break relies on ascending timestamps.
				if ( stopMs != 0 && timestampMs > stopMs ) {
					break;
				}

				if ( timestampMs >= startMs ) {
					matches.add(result);
					if ( firstMatch < 0 ) {
						firstMatch = res;
					}
				}
			}

			if ( firstMatch >= 0 ) {
				// Only the first element is checked for deltas. Example: timestamps 100,200,300
				// with startMs 150 match 200,300, and 100 is put in front as the base. If the
				// first element already matches, null is put in front, so index 0 is always the
				// base slot.
				boolean hasDelta = resultArray[0].hasDelta();
				if ( hasDelta ) {
					if ( firstMatch > 0 ) {
						matches.add(0, resultArray[firstMatch-1]);
					}
					else {
						matches.add(0, null);
					}
				}
			}

		}

		return matches;
	}


	String[] getQueryIds() {
		synchronized(_monDataQueries) {
			return _monDataQueries.keySet().toArray(new String[_monDataQueries.size()]);
		}
	}
}
