package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.io.ColumnSource;
import com.ibm.fluidquery.sforcephoenix.api.io.RowCursor;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;
import com.ibm.fluidquery.sforcephoenix.api.query.QueryColumn;
import com.ibm.fluidquery.sforcephoenix.api.query.QueryCondition;
import com.ibm.fluidquery.sforcephoenix.api.query.QueryExpression;
import com.ibm.fluidquery.sforcephoenix.api.query.QueryGroup;
import com.ibm.fluidquery.sforcephoenix.api.query.QueryWrapper;
import com.ibm.fluidquery.sforcephoenix.api.type.FieldValue;
import com.sforce.soap.partner.QueryResult;

import java.util.HashSet;

/**
 * Tear-off class to feed the IResultSet implementation with data for
 * queries.  This manages running multiple queries if the key join
 * values flowed here use a number of SQL characters that would exceed
 * the length limitations SF has for SOQL statements.
 *
 * The cursor builds SOQL queries in so far as it can to get the rows
 * requested.
 *
 */
public class SoqlQueryCursor implements RowSource, RowCursor {

    /**
     * Revision ID string.
     */
    static String footprint = "$"+"Revision$";

    /**
     * The connection being used.
     */
    private final SfSession connection;

    /**
     * The source of the data.
     */
    private final Query query;

    /**
     * The columns that the result set is to support.
     */
    private final ColumnMetadata[] columns;

    /**
     * The actual result pages from SF.
     */
    private final SoqlReader rowCursor;

    /**
     * If true, there are no more rows left to examine.
     */
    private boolean exhausted;

    /**
     * Used to assemble the SOQL statements to access the data.
     */
    private final StringBuilder queryBuilder;

    /**
     * The column in the key field set being examined.
     */
    private ColumnMetadata keyColumn;

    /**
     * The offset at which the code will insert key criteria after
     * it writes the front part of an SOQL IN condition.
     */
    private int  whereOffset;

    /**
     * The list of ids that the query will select from/use.
     */
    private Object[] keys;

    /**
     * The index referencing the next key to use in building the WHERE clause.
     */
    private int keyIndex;

    /**
     * Tracks the latest SOQL statement executed.
     */
    private final SoqlStatement queryInfo;

    /**
     * The deleted rows mode that SForcePhoenix is honoring.
     */
    private final int deletedRowsBehavior;

    /**
     * Highwater mark for queryTxt.
     */
    private final int maxSqlLength;

    /**
     * Construct a cursor for the given driver and query.
     *
     * @param connection The per-connection state.
     * @param query The query that will produce the result rows.
     */
    SoqlQueryCursor(SfSession connection, Query query) {
        // Each query column's field must be a ColumnMetadata, or the cast in the loop below
        // throws.
        this.connection = connection;
        this.query = query;
        queryBuilder = new StringBuilder();
        queryInfo = new SoqlStatement();
        rowCursor = new SoqlReader(connection, query, queryInfo);
        deletedRowsBehavior = connection.getSettings().getInt("DeletedRowsBehavior");
        // Two characters are held back for the "))" that sendNextChunk appends after the key list.
        // For example, a limit of 100 leaves 98 for everything before it.
        maxSqlLength = connection.maxSoqlLength - 2;
        int count = query.getColumnCount();
        columns = new ColumnMetadata[count];
        for (int ix = 0; ix < count; ix++) {
            ColumnInfo col = query.getColumn(ix);
            columns[ix] = (ColumnMetadata) col.getField();
        }
    }

    /**
     * Prepare the query cursor to fetch rows.
     *
     * @param keys The associated keys used to get the child rows.
     * @throws ConversionException if data access fails.
     */
    void runQuery(Object[] keys)
            throws ConversionException {
        // keys must not be null. When there are duplicates, this.keys becomes the HashSet contents
        // in no fixed order. When there are none, the caller's array is used as is.
        boolean hasDuplicates = false;

        // Eliminate duplicate keys.
        HashSet<Object> uniqueKeys = new HashSet<Object>();
        for (Object key : keys) {
            if (!uniqueKeys.add(key)) {
                hasDuplicates = true;
            }
        }
        if (hasDuplicates) {
            this.keys = uniqueKeys.toArray();
        } else {
            this.keys = keys;
        }

        SObjectTable table = (SObjectTable) getTable();

        // when set, columns are prefixed with the table name
        boolean spinOff = false;
        queryBuilder.append("SELECT ");
        boolean first = true;
        // This builds the column list, for example "SELECT Id, Name FROM Contact".
        for (int co = 0; co < query.getColumnCount(); co++) {
            if (!first) {
                queryBuilder.append(", ");
            }
            FieldMetadata col = query.getColumn(co).getField();
            if (spinOff) {
                // prefix with table name
                queryBuilder.append(table.getName());
                queryBuilder.append(".");
            }
            String name = col.getName();
            queryBuilder.append(name);
            first = false;
        }
        queryBuilder.append(" FROM ");
        queryBuilder.append(table.getName());
        boolean hasWhere = false;
        // copy expression
        QueryExpression expr = query.getWhere();
        QueryCondition cond = null;
        boolean notIt = false;
        // Kind 20 wraps the key condition in NOT. With no keys, NOT IN excludes nothing, so the
        // query is sent without a WHERE clause and the method returns at once.
        if (expr.getKind() == 20) { // NOT
            cond = (QueryCondition) ((QueryWrapper) expr).getInner();
            notIt = true;
            if (keys.length==0) {
                // no need to restrict the query if keys are empty
                String sql = queryBuilder.toString();
                queryInfo.soql = sql;
                QueryResult result = connection.queryRecords(sql,
                        deletedRowsBehavior == 0);
                rowCursor.setResult(result);
                return;
            }
        } else if (expr.getKind() == 28) { // AND
            WhereClauseBuilder wclb = new WhereClauseBuilder(connection);
            QueryGroup grp = (QueryGroup) expr;
            for (int ex = 0; ex < grp.size(); ex++) {
                if (grp.get(ex).getKind() == 30) {
                    // extract out request key field
                    cond = (QueryCondition) grp.get(ex);
                    continue;
                } else {
                    if (hasWhere) {
                        queryBuilder.append(" AND (");
                    } else {
                        // start the WHERE clause
                        queryBuilder.append(" WHERE (");
                        hasWhere = true;
                    }
                    // assemble
                    wclb.clear();
                    queryBuilder.append(wclb.render(grp.get(ex)));
                    queryBuilder.append(")");
                }
            }
        }
        // The key IN condition always comes after any other conditions. Example: "... WHERE (Name
        // = 'x') AND (AccountId IN (" followed by the keys.
        if (hasWhere) {
            queryBuilder.append(" AND (");
        } else {
            // start the WHERE clause
            queryBuilder.append(" WHERE (");
        }
        // When the WHERE expression is neither NOT nor AND, it must itself be the key condition.
        if (cond == null) {
            // the where is the condition to assemble
            cond = (QueryCondition) expr;
        }

        // The key condition's operand must be a QueryColumn.
        keyColumn = (ColumnMetadata) ((QueryColumn) cond.getOperand()).getColumn().getField();
        queryBuilder.append(keyColumn.getName());
        if (notIt) {
            queryBuilder.append(" NOT");
        }
        queryBuilder.append(" IN (");
        // whereOffset marks where the key list starts, so each chunk can rewind the builder to
        // this point.
        whereOffset = queryBuilder.length();
        // A plain IN with no keys cannot match any row, so no query is sent.
        if (keys.length == 0) {
            // if no rows ever match the keys than no further IO is needed.
            exhausted = true;
        } else {
            sendNextChunk();
        }
    }

    /**
     * Fill in the remainder of the where clause and send
     * the query to SF.
     *
     * @throws ConversionException when IO errors occur.
     */
    private void sendNextChunk()
            throws ConversionException {

        // before sending more data, make sure the last result
        // set message was consumed.
        rowCursor.close();

        // back up and assemble the where clause.
        queryBuilder.setLength(whereOffset);
        // At least one key is always added, even past the limit, so each call makes progress. A
        // later key that pushes the length past maxSqlLength is removed and left for the next
        // chunk.
        boolean first = true;
        while (keyIndex < keys.length) {
            int trunc = queryBuilder.length();
            if (!first) {
                queryBuilder.append(",");
            }
            keyColumn.appendValue(queryBuilder, keys[keyIndex]);

            // check if over size limit for the SOQL statement
            if (!first && queryBuilder.length() > maxSqlLength) {
                // truncate back to last index:
                queryBuilder.setLength(trunc);
                break;
            }
            first = false;
            keyIndex++;
        }

        // close paren on IN list and parent set on expression
        // set log buffer to final sql text.
        queryBuilder.append("))");
        // The first ")" closes the IN list and the second closes the parenthesis opened before the
        // key column.
        String qtext = queryBuilder.toString();
        queryInfo.soql = qtext;

        // send query
        QueryResult result = connection.queryRecords(qtext,
                deletedRowsBehavior == 0);
        // rows to result set adapter.
        rowCursor.setResult(result);
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int getNestedCount() {
        return 0;
    }

    @Override
    public RowSource getChildCursor(int column)
            throws ConversionException {
        return null;
    }

    @Override
    public ColumnSource getChildLob(int column)
            throws ConversionException {
        return null;
    }

    @Override
    public FieldMetadata getColumn(int column) {
        return columns[column];
    }

    @Override
    public TableSource getTable() {
        return query.getSource().getTable();
    }

    /**
     * Return a column value of the current row.
     */
    @Override
    public Object getValue(int column)
            throws ConversionException {
        return rowCursor.getValue(column);
    }

    /**
     * Advance to the next row, sending further chunks of keys as needed.
     */
    @Override
    public boolean next()
            throws ConversionException {
        // After exhaustion, and after close, next returns false without touching the reader.
        if (exhausted) {
            return false;
        }
        boolean hasRow = rowCursor.next();
        if (!hasRow) {
            // go on to the next chunk of keys
            while (keyIndex < keys.length) {
                sendNextChunk();
                hasRow = rowCursor.next();
                if (hasRow) {
                    break;
                }
            }
            if (!hasRow) {
                exhausted = true;
            }
        }
        return hasRow;
    }

    @Override
    public boolean isDone() {
        // The cursor counts as done when the reader is null or when the reader itself is done.
        return rowCursor == null || rowCursor.isDone();
    }

    @Override
    public void close()
            throws ConversionException {
        // Setting exhausted first means any later call to next returns false.
        exhausted = true;
        if (rowCursor != null) {
            rowCursor.close();
        }
    }

    @Override
    public boolean isCached()
            throws ConversionException {
        return false;
    }

    @Override
    public long getCurrentRow()
            throws ConversionException {
        return 0L;
    }

    @Override
    public Object getTypedValue(int column, FieldValue target)
            throws ConversionException {
        return null;
    }
}
