/*
 * Base for cursors that fetch query results page by page as request tasks. The constructor
 * combines the fetch-size setting, the table's maximum batch size and an optional range hint into
 * a row window and a page range. fetchNext then asks createTask for one task per page, advancing
 * firstPage, and queues the tasks, optionally submitting several ahead to the session's task
 * executor. It runs the oldest queued task directly. close drains the queue, closing any result
 * streams, and marks the cursor closed so later fetches return null.
 */
package com.ibm.fluidquery.sforcephoenix.api;

import com.ibm.fluidquery.sforcephoenix.api.core.RequestTask;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.core.TaskResult;
import com.ibm.fluidquery.sforcephoenix.api.io.ColumnSource;
import com.ibm.fluidquery.sforcephoenix.api.io.ResultListener;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;
import com.ibm.fluidquery.sforcephoenix.api.type.FieldValue;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeConverter;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public abstract class AbstractCursor implements RowSource
{
    protected int startRow;
    protected int endRow;
    protected int bufferedCount = 0;
    protected int fetchMarker = -1;
    protected final Connection2 session;
    protected final Query query;
    protected boolean exhausted;
    protected String nextRecordsUrl = null;
    protected String locator = null;
    protected String queryLocator = null;
    protected boolean closed;

    // TODO: what's a good default?
    public static final int DEFAULT_BATCH_SIZE = 100;

    /**
     * Read once at construction. With read-ahead on, fetchNext keeps queuing while the queue holds
     * at most this many tasks, so up to this many plus one are queued before one is taken.
     */
    private final int readAhead;
    /**
     * When 1, a first fetch that finds a query locator or locator already set skips read-ahead.
     */
    private final int readAheadOptimization;

    /**
     * Holds tasks in page order as pollTask creates them. fetchNext takes from the head, and close
     * empties it.
     */
    private final List<RequestTask> pendingTasks = new LinkedList<RequestTask>();

    /**
     * pollTask creates a task for firstPage and increments it until it passes lastPage, so
     * firstPage is also the next page to request.
     */
    protected int firstPage;
    protected int lastPage;
    protected Integer fetchSize;
    /**
     * True until the first fetchNext and again after setLastPage. Only on such a fetch can a
     * next-records URL or locator turn read-ahead off.
     */
    private boolean firstFetch = true;

    public AbstractCursor(Connection2 session)
    {
        this.session = session;
        this.readAhead = session.getSettings().getInt("ReadAhead");
        this.readAheadOptimization = session.getSettings().getInt("ReadAheadOptimization");
        this.query = null;
    }

    public AbstractCursor(Query query, Connection2 session)
    {
        this.query = query;
        this.session = session;
        this.readAhead = session.getSettings().getInt("ReadAhead");
        this.readAheadOptimization = session.getSettings().getInt("ReadAheadOptimization");
        fetchSize = session.getSettings().getInteger("WSFetchSize");

        int maxSize = query.getTable().getMetadata().getMaxBatchSize();

        // A positive WSFetchSize is capped by a positive table maximum; a setting of 500 with a
        // maximum of 200 gives 200. Otherwise the maximum is used as is. If that is 0 or less, the
        // page computation below is skipped, firstPage and lastPage stay 0, and a single task is
        // polled.
        if (fetchSize != null && fetchSize > 0)
        {
            if (maxSize > 0)
            {
                fetchSize = Math.min(maxSize, fetchSize);
            }
        }
        else
        {
            // wsFetchSize option is not specified or unlimited
            // fall back to maximum batch size throttling or leave unlimited
            fetchSize = maxSize;
        }

        // Only a RangeHint narrows the window. A negative bound, or a subclass without paging or
        // row-limit support, keeps the defaults of row 0 and Integer.MAX_VALUE.
        RangeHint rangeHint = null;
        if (this.query.getHint() instanceof RangeHint)
        {
            rangeHint = this.query.getHint();
        }

        startRow = rangeHint != null && rangeHint.getStartRow() >= 0 && supportsPaging() ? rangeHint.getStartRow() : 0;
        endRow = rangeHint != null && rangeHint.getEndRow() >= 0 && supportsRowLimit() ? rangeHint.getEndRow() : Integer.MAX_VALUE;

        if (fetchSize != null && fetchSize > 0)
        {
            computePageRange(0, -1);
        }
    }

    /**
     * Computes the first and last page to fetch from the given row offset and optional row limit.
     */
    protected void computePageRange(int offset, long rowLimit)
    {
        int startIndex = this.startRow;
        int endIndex = this.endRow;

        // The offset shifts the start and is taken off the row count. A non-negative rowLimit
        // replaces the count, clamped to int.
        int startIndexHint = startIndex + offset;
        int numberRows = endIndex - offset;

        if (rowLimit >= 0)
        {
            numberRows = (int) Math.min(rowLimit, Integer.MAX_VALUE);
        }

        // With paging support the first page is 0. Otherwise it is the page holding the shifted
        // start row; row 250 with size 100 gives page 2.
        firstPage = supportsPaging() ? 0 : startIndexHint / fetchSize;
        // Rounds up to the page count and subtracts one to get the page holding the last row; the
        // long sum keeps a very large end row from overflowing. For example, start 0, 250 rows,
        // size 100: (0 + 250 + 100 - 1) / 100 - 1 = 2.
        lastPage = ((int) Math.min((long) startIndexHint + numberRows + fetchSize, Integer.MAX_VALUE) - 1) / fetchSize - 1;
    }

    public int getFirstPage()
    {
        return firstPage;
    }

    public int getLastPage()
    {
        return lastPage;
    }

    public final Query getQuery()
    {
        return query;
    }

    /**
     * When these return false, the constructor ignores that part of a range hint. Without paging,
     * computePageRange starts from the page holding the start row.
     */
    protected boolean supportsPaging()
    {
        return true;
    }

    protected boolean supportsRowLimit()
    {
        return true;
    }

    /**
     * Indicates whether the concrete class queries in advance of results and whether
     * the readAhead option is meaningful for the operation being performed.
     *
     * @return <code>true</code> if read ahead is used, otherwise <code>false</code>
     */
    protected boolean usesReadAhead()
    {
        // The base class opts out, so the ReadAhead setting has no effect unless a subclass
        // returns true.
        return false;
    }

    @Override
    public int getTotalRows()
    {
        return query.getTotalRows();
    }

    /**
     * These base stubs return 0, false or null until a subclass overrides them.
     */
    @Override
    public int getRowOffset()
    {
        return 0;
    }

    @Override
    public int getFetchedCount()
    {
        return 0;
    }

    @Override
    public RowSource getChild(int i)
    {
        return null;
    }

    @Override
    public ColumnSource getColumnSource(int i)
    {
        return null;
    }

    public FieldContext getColumnAt(int field)
    {
        return (FieldContext) query.getColumn(field).getField();
    }

    public TableMetadata getTableMetadata()
    {
        return query.getTable().getMetadata();
    }

    @Override
    public Object getValue(int col, FieldValue vi)
    {
        return null;
    }

    @Override
    public void close()
    {
        // Every queued task is removed, including ones already handed to the executor. A task with
        // no result yet is simply dropped.
        while (!pendingTasks.isEmpty())
        {
            TaskResult trc = pendingTasks.remove(0).getResult();
            if (trc != null)
            {
                if (trc.hasStream())
                {
                    StringUtils.closeQuietly(trc.getStream());
                }
            }
        }

        closed = true;
    }

    @Override
    public final boolean isClosed()
    {
        return closed;
    }

    @Override
    public boolean hasMoreRows()
    {
        return false;
    }

    @Override
    public long getBytesRead()
    {
        return 0;
    }

    public TypeConverter getColumnType(Connection2 connection, int col)
    {
        return query.getColumn(col).getField().getType().getConverter();
    }

    public void attachListener(ResultListener listener)
    {
        // optional operation for subclasses
    }

    /**
     * Called by callers to request the next result batch.
     */
    protected final RequestTask fetchNext()
    {
        if (isClosed())
        {
            return null;
        }

        // Read-ahead needs a positive setting and a subclass that opts in through usesReadAhead.
        boolean readAhead = this.readAhead > 0 && usesReadAhead();

        // On a first fetch, a next-records URL already present disables read-ahead. So does a
        // locator when the optimization setting is 1. Either change lasts for this call only,
        // since the flag is local.
        if (firstFetch && readAhead)
        {
            if (nextRecordsUrl != null)
            {
                readAhead = false;
            }
            else if (readAheadOptimization == 1 &&
                    (queryLocator != null || locator != null))
            {
                readAhead = false;
            }
        }

        if (readAhead)
        {
            // With readAhead 2 this stops at three queued tasks or when pages run out. A rejected
            // submission ends the loop, but the task stays queued and is still run below.
            while (pendingTasks.size() <= this.readAhead)
            {
                RequestTask task = pollTask();
                if (task == null)
                {
                    break;
                }
                else
                {
                    try
                    {
                        session.getTaskExecutor().submit(task);
                    }
                    catch (RejectedExecutionException e)
                    {
                        break;
                    }
                }
            }
        }
        else
        {
            // Without read-ahead, at most one new task is queued per call, and it is not submitted
            // to the executor.
            pollTask();
        }

        firstFetch = false;
        RequestTask next = pendingTasks.isEmpty() ? null : pendingTasks.remove(0);

        if (isClosed() || next == null)
        {
            return null;
        }

        // prepare and run execute on the calling thread. A ConversionException from run is
        // rethrown as is, and any other error is wrapped with code 9900, in which case complete is
        // never called.
        next.prepare();

        next.run();

        if (next.getError() != null)
        {
            if (next.getError() instanceof ConversionException)
            {
                throw next.getError();
            }
            else
            {
                throw ErrorFactory.wrap(null, next.getError(), 9900);
            }
        }

        next.complete();
        fetchMarker = -1;
        return next;
    }

    /**
     * Returns null once firstPage passes lastPage, when the cursor is closed, or when createTask
     * gives null. In the last case firstPage does not advance, so the same page is requested on
     * the next call.
     */
    private synchronized RequestTask pollTask()
    {
        if (firstPage <= lastPage)
        {
            if (isClosed())
            {
                return null;
            }

            RequestTask task = createTask();
            if (task != null)
            {
                firstPage++;
                pendingTasks.add(task);
                return task;
            }
        }
        return null;
    }

    public final int getFetchSize()
    {
        return fetchSize == null ? 0 : fetchSize;
    }

    /**
     * Moves the end of the page window and marks the next fetch as a first fetch, so the
     * read-ahead checks in fetchNext apply again.
     */
    public final void setLastPage(int lastPage)
    {
        this.lastPage = lastPage;
        this.firstFetch = true;
    }

    public final boolean isFirstFetch()
    {
        return firstFetch;
    }

    protected final int getCurrentPage()
    {
        return firstPage;
    }

    /**
     * The base returns null, so pollTask creates nothing and fetchNext returns null until a
     * subclass overrides this.
     */
    protected RequestTask createTask()
    {
        return null;
    }

    public int getStartRow()
    {
        return startRow;
    }

    /**
     * Changes only the row window. firstPage and lastPage stay as they are until computePageRange
     * runs again.
     */
    public void setStartRow(int startRow)
    {
        this.startRow = startRow;
    }

	@Override
	public TableSource getMetadata() {
		return getTableMetadata();
	}

	@Override
	public FieldMetadata getFieldMetadata(int column) {
		return getColumnAt(column);
	}

}
