/*
 * Implements a statement handler that talks to the server in a tagged binary request and reply
 * format. Each request is built in the writer held as statementContext: prepareRequest writes a
 * precomputed length, then the message name, a sequence id, tagged fields and stop bytes.
 * sendAndCheck then validates the reply header, and the caller walks the reply fields from
 * currentResult. A typical run goes through resetState (opens a session and stores sessionHandle),
 * executeSql and sendRequest (store operationHandle and set pendingExecute), fetchRows with
 * readRow, skipRow or fetchResultRows (read rows), closeResultSet (ends the operation) and
 * onExecuteComplete (ends the session). Errors reported by the server collect in pendingError and
 * are thrown only after the reply has been read to its end. useV6Protocol picks between batch-wise
 * column readers and an older row-by-row path that can copy rows into a BufferedStreamReader.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLResultSet;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLColumn;
import com.ibm.fluidquery.jdbc.sparksql.ColumnData;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.buffered.BufferedStreamReader;
import com.ibm.fluidquery.jdbc.sparksql.network.SecureSocketReader;
import com.ibm.fluidquery.jdbc.sparksql.network.TransportBase;
import com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.RowCursor;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.KerberosTicket;
import com.ibm.fluidquery.postgresql.util.Tracer;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Server2Protocol reads and writes the CLI service protocol of a server
 * connection as a stream.
 */
public class Server2Protocol extends SparkSqlHandler
{
    private static String footprint = "$Revision$";
    /**
     * Size of the scratch array that fetchResultRows uses to copy row bytes. Variable-width values
     * longer than this are copied in chunks of at most this many bytes.
     */
    static final int BUFFER_SIZE  = 256;
    /**
     * Error found while a reply is parsed. It is held here so the rest of the reply can still be
     * consumed before it is thrown. Each request clears it before it writes.
     */
    protected SQLException pendingError;
    /**
     * Shared scratch array for encoded statement text, credentials, the session-open body and the
     * expected column-type prefix. Methods only ever replace it with a larger array, so its length
     * never drops below the 1024 set in the constructor.
     */
    protected byte[] buffer;
    /**
     * String reader used by the pre-V6 describeTable and executeShow paths. It is created with
     * size 4096 on first use and then reused.
     */
    private StringValue textReader;
    static final byte TAG_BYTE = 9;

    /**
     * Cleared by ResultStream.open. While it is set, ResultStream.read returns -1 at once.
     */
    boolean streamDone;
    /**
     * The one ResultStream shared by openRowStream and openBinaryStream. Opening it again resets
     * its position, so only one stream is readable at a time.
     */
    ResultStream resultStream;
    /**
     * Bytes delivered so far by the open ResultStream. open resets it and getFetchSize reports it.
     */
    int streamPos;
    /**
     * Set by enableSecurityLayer and cleared by disableSecurityLayer. While set, keep-alives are
     * not sent.
     */
    boolean securityLayerEnabled;
    
    /**
     * Opaque handle for the current operation.
     */
    protected byte [] operationHandle;
    /**
     * True when there is a pending execute request that has not yet been
     * closed using the closeResultSet method.
     */
    protected boolean pendingExecute;

    public static final int FETCH_SIZE  = 50;

    /**
     * Indicates whether this connection supports protocol V6 or later.
     */
    boolean useV6Protocol;
    
    /**
     * Buffer that stores the first column from result sets.  Custom
     * code paths for v6 use this.
     */
    private BinaryValue2 firstColumnBuffer;
    /**
     * Buffer that stores the second column from result sets.  Custom
     * code paths for v6 use this.
     */
    private BinaryValue2 secondColumnBuffer;
    /**
     * Buffer that stores the third column from result sets.  Custom
     * code paths for v6 use this.
     */
    private BinaryValue2 thirdColumnBuffer;

    /**
     * Row count of the current batch, as read by readRow.
     */
    int lastRowCount;

    /**
     * First part of the operation handle received after an execute call.
     */
    byte [] firstValue;
    /**
     * Second part of the operation handle received after an execute call.
     */
    byte [] secondValue;

    /**
     * Constructor that initializes the network and statement
     * @param mux transport that supplies the reader and the writer
     * @param stmt statement that owns this handler
     */
    public Server2Protocol(TransportBase mux, SparkSqlStatement stmt)
    {
        // The reader and writer come from the same transport. The writer, kept as
        // statementContext, is where every request in this class is assembled.
        statement = stmt;
        currentResult = mux.getReader();
        statementContext = mux.getWriter();
        // Initial scratch size. Later methods grow the buffer but never shrink it.
        buffer = new byte[1024];
        // The comparison uses enum ordinals, so it depends on ProtocolVersion constants being
        // declared in ascending order. The flag chooses the batch-based paths in describeTable,
        // executeShow, fetchRows, readRow, skipRow, fetchResultRows and readColumnMetadata.
        useV6Protocol = statement.networkConnection.connection.protocolVersion.ordinal() >=
                        CliProtocol.ProtocolVersion.QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V6.ordinal();
    }
    
    /**
     * Clears the send buffer and reserves room for a request.
     * @param nBytes request length
     */
    protected void prepareRequest(int nBytes)
        throws SQLException
    {
        // Resets the writer's first packet and writes the length the caller computed. Each
        // caller's length sum must match the bytes it writes next, so any change to a request's
        // fields must also change that request's length expression.
        statementContext.resetFirstPacket();
        statementContext.writeLength(nBytes);
    }

    /**
     * Reads the header of the next reply.
     */
    protected void resetInput()
        throws SQLException
    {
        // Consumes the header integer of the next reply. sendAndCheck calls this before it checks
        // the version short.
        currentResult.readHeaderInt();
    }

    /**
     * Replaces the reader of the current result.
     * @param newBuffer new reader
     */
    @Override
    public void setRowBuffer(PacketReader newBuffer)
    {
        // Every later read in this class goes through currentResult, so this switches where both
        // rows and replies come from.
        currentResult = newBuffer;
    }

    /**
     * Closes the pending operation on the server.
     * @exception SQLException -
     */
    @Override
    public void closeResultSet() throws SQLException
    {
        int length;
        byte tag;
        byte fieldTag;

        // Nothing to close unless buildOperationHandle has set pendingExecute after an execute
        // reply.
        if(!pendingExecute)
            return;

        // Any earlier result set is released before the writer is reused, as at the start of most
        // requests in this class.
        releaseLastResultSet();
        // The length is the message name plus 4 bytes for the sequence id, then a 3-byte field
        // header (tag and 2-byte id), the handle bytes and two stop bytes. Example: a 14-byte name
        // and a 65-byte handle give 14+4+3+65+1+1 = 88.
        length =  CliProtocol.CLOSE_OPERATION.length + 4     // CLOSE_OPERATION frame
                + 3 + operationHandle.length + 1             // operationHandle field
                + 1;
        // Cleared so that only status errors from this reply are left in it.
        pendingError = null;
        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.CLOSE_OPERATION.length, CliProtocol.CLOSE_OPERATION);
        statementContext.writeSequenceId();                      // TCloseOperationReq
        statementContext.writeByte((byte)12);                 // field tag 1 = operationHandle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(operationHandle.length, operationHandle);
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.flush();

        // Cleared before the reply is read. A failing close therefore does not leave the operation
        // marked open, and no later call tries to close the same handle again.
        pendingExecute = false;

        sendAndCheck(CliProtocol.CLOSE_OPERATION_REPLY);

        // Walks the reply's top-level fields until a zero tag. Only field 0 as a struct is
        // entered, and inside it only field 1 as a struct is read as a status. Everything else is
        // skipped by its tag.
        loop:for(;;)
        {
            // A zero tag ends the reply. A status error recorded in pendingError is not thrown
            // here; it stays in the field.
            if(0 == (tag = currentResult.readByte()))
                return;

            switch(currentResult.readShort())
            {
                case 0:                                         // result struct
                    if(12 == tag)
                    {
                        for(;;)
                        {
                            // A zero field tag ends the result struct, and control returns to the
                            // outer loop.
                            if(0 == (fieldTag = currentResult.readByte()))
                                continue loop;

                            switch(currentResult.readShort())
                            {
                                case 1:                          // Status
                                    if(12 == fieldTag)
                                    {
                                        readStatusMessages();
                                        continue;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            currentResult.skipValue(false, tag);
                        }
                    }
                    currentResult.skipValue(false, tag);
                    continue;
                default:
                    currentResult.skipValue(false, tag);
                    continue;
            }
        }//loop
    }

    /**
     * Closes the current result set when all rows were received,
     * otherwise switches to a new reader for the remaining rows.
     * @param rowSet result set
     * @param rowsReceived rows still to drain
     * @param fetchSize fetch size of the result set
     * @param hasMore whether the server has further batches
     */
    @Override
    public void handleResultSet(SparkSQLResultSet rowSet, int rowsReceived, int fetchSize,
                                   boolean hasMore)
        throws SQLException
    {
        // A spare count of zero marks the end of the result: remaining rows are drained or a
        // keep-alive is sent, the operation is closed and the primary cache is cleared. Otherwise
        // the connection's reader becomes the current reader for the rows still to come.
        if(currentResult.spare == 0)
        {
            // reached end of result
            if(((SparkSQLImplConnection)statement.connection).impalaMode)
            {
                // rowsReceived-- == 1 is true only on the last pass, so skipRow checks the
                // trailing end bytes just after the final row. Example: 3 rows call skipRow with
                // false, false, true.
                while(rowsReceived > 0)
                    skipRow(rowsReceived-- == 1);    // drain unneeded rows from network
            }
            else
                sendKeepAlive();

            closeResultSet();
            // Cleared after the close, so the next fetchRows does not find this result set in the
            // primary cache.
            currentResult.connection.connection.primaryCache = null;
        }
        else
            setRowBuffer(currentResult.connection.getReader());
    }

    /**
     * Sends an SQL statement to the server for execution.
     * @param sql sql
     * @exception SQLException - Exception
     */
    @Override
    public void executeSql(String sql)
        throws SQLException
    {
        // Read once, so that the length sum and the optional field written further down stay in
        // agreement.
        boolean cancelProtocol = statement.cancelSupported;
        int utf8Length;
        int frameLength;

        // An operation still open from an earlier execute is closed first, because the reply to
        // this request replaces operationHandle.
        if(pendingExecute)
            closeResultSet();
        releaseLastResultSet();
        // Cleared so that waitUntilDone acts only on cancels requested while this statement runs.
        statement.cancelRequested = false;

        // The worst-case encoded size is characters times maxBytesPerChar. If the buffer is too
        // small, it grows to that size rounded up to a multiple of 64. Example: 100 characters at
        // 3 bytes give 300, and (300+63) & ~63 = 320.
        if(sql.length()*statementContext.connection.maxBytesPerChar > buffer.length)
        {
            int size = sql.length()*statementContext.connection.maxBytesPerChar+63;
            buffer = new byte[size & ~63];
        }
        try
        {
           // encode returns the number of bytes produced, which is written below as the length of
           // the statement string.
           utf8Length = statementContext.connection.charEncoding.encode(sql, buffer, 0);
        }
        catch(CharsetException ex)
        {
            // Charset failures are turned into SQLException by the connection's exception factory.
            throw statementContext.connection.exceptions.wrap(ex);
        }

        // Sum of the parts: name plus 4 for the sequence id; a 3-byte header and the session
        // handle; a 3-byte header, 4-byte length and the text; 9 bytes for the empty map from
        // writeRowHeader; two stop bytes. Example: a 16-byte name, a 54-byte handle and 20 text
        // bytes give 20+57+27+9+2 = 115.
        frameLength =  CliProtocol.EXECUTE_STATEMENT.length + 4   // EXECUTE_STATEMENT frame
                     + 1 +2+ statementContext.sessionHandle.length // session handle field
                     + 1 +2+ 4+utf8Length                          // statement text
                     + 9                                           // empty confOverlay map
                     + 1
                     + 1;                                          // STOP tags
        // The optional field 4 takes 4 bytes: tag, 2-byte id and one value byte.
        if(cancelProtocol)
            frameLength += 4;                                      // boolean field 4
        pendingError = null;
        prepareRequest(frameLength);
        statementContext.writeBytes(CliProtocol.EXECUTE_STATEMENT.length, CliProtocol.EXECUTE_STATEMENT);
        statementContext.writeSequenceId();
        statementContext.writeByte((byte)12);                 // field tag 1 = session handle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(statementContext.sessionHandle.length, statementContext.sessionHandle);
        statementContext.writeByte((byte)11);
        statementContext.writeShort((short)2);
        statementContext.writeInt(utf8Length);
        statementContext.writeBytes(utf8Length, buffer);
        // Field 3 is an empty map, and its 9 bytes are counted in the length above.
        writeRowHeader((short)3);
        // Field 4 is written with the value 1 only when the statement reports cancel support,
        // matching the 4 bytes added to the length.
        if(cancelProtocol)
        {
            statementContext.writeByte((byte)2);
            statementContext.writeShort((short)4);
            statementContext.writeByte((byte)1);
        }
        // These two zero bytes are the final two bytes counted as stop tags in the length.
        statementContext.writeByte((byte)0);
        statementContext.writeByte((byte)0);
        statementContext.flush();

        // Reads the execute reply. That reply stores the new operation handle and, depending on
        // resultType, may wait for the operation or close it.
        executeBuffered();
    }

    /**
     * Retrieves table column metadata with a DESCRIBE statement.
     * @param sql table name
     * @param columnNames receives the column names
     * @param columnTypes receives the column types, may be null
     * @param remarks receives the comments, may be null
     * @param describeFormatted if true, issues "DESCRIBE FORMATTED".
     * @return number of rows read
     */
    @Override
    public int describeTable(String sql, ArrayList<String> columnNames,
        ArrayList<String> columnTypes,
        ArrayList<String> remarks, boolean describeFormatted)
        throws SQLException
    {
        int rowsFetched;
        int serverRowsReceived;

        releaseLastResultSet();
        pendingError = null;
        // A connection schema name is put in front of the table name. Example: table t with schema
        // s is described as s.t.
        if(null != statement.networkConnection.connection.schemaName)
            sql = statement.networkConnection.connection.schemaName + "." + sql;

        // From V6 on, results come as column batches. Each fetch asks for up to 1024 rows and
        // carries one list of columns, and each BinaryValue2 walks the values of one column.
        if(useV6Protocol)
        {
            int batchSize = 1024;
            executeSql((describeFormatted) ? "describe formatted "+sql : "describe "+sql);
            if(null == firstColumnBuffer)
                firstColumnBuffer = new BinaryValue2(statement, (ColumnDescriptor)null, 4096);
            serverRowsReceived = 3;
            rowsFetched = 0;
            for(;;)
            {
                // The value returned by fetchRows is not used here. The checks below read from the
                // point where fetchRows stopped.
                fetchRows(batchSize);
                // Each batch must open with a list (15) of structs (12) as field 3, holding either
                // 1 or 3 columns. Any other header breaks out of the loop to the keep-alive and
                // error 7001 after it.
                if(15 != currentResult.readByte()
                    || 3 != currentResult.readShort()
                    || 12 != currentResult.readByte()   // rowSet field
                    || (serverRowsReceived = currentResult.readInt()) != 1 && serverRowsReceived != 3)
                    break;

                // Row 0 is advanced before the first read, which reads the column for the batch.
                // Later rows are advanced after each read. The first column ends the row only in
                // the one-column form (which "describe formatted" may give too).
                int rowsInBatch = firstColumnBuffer.advanceRow(0, 1 == serverRowsReceived);
                // In the three-column form, the second and third column buffers also start their
                // batch. The third passes true because it is the last column of the row.
                if(3 == serverRowsReceived)
                {
                    // Both extra buffers are created together the first time they are needed and
                    // reused on later calls.
                    if(null == secondColumnBuffer)
                    {
                        secondColumnBuffer = new BinaryValue2(statement, (ColumnDescriptor)null, 4096);
                        thirdColumnBuffer = new BinaryValue2(statement, (ColumnDescriptor)null, 4096);
                    }
                    secondColumnBuffer.advanceRow(0, false);
                    thirdColumnBuffer.advanceRow(0, true);
                }
                // rowsInBatch is the batch row count returned when the first column starts its
                // batch. An empty batch goes straight to the end-byte check.
                if(rowsInBatch > 0)
                {
                    rowsFetched += rowsInBatch;
                    if(1 == serverRowsReceived)
                    {
                        // Single column result: each value holds name, type and
                        // comment separated by tabs.
                        for(int currentRow=0; ; )
                        {
                            // Reads the current row of the single column. A null value leaves
                            // every output entry for this row empty.
                            String val = firstColumnBuffer.getString(batchSize-1, statement.connection.exceptions);
                            // The value is split on tabs. Example: "id\tint\tkey" gives the name
                            // "id", the type "int" and the remark "key". Missing parts become
                            // empty strings, and every part is trimmed.
                            String [] parts = (null == val) ? null : val.split("\t");
                            // colName
                            columnNames.add((null == parts || parts.length == 0 || null == parts[0])
                                            ? "" : parts[0].trim());
                            // colType
                            if(null != columnTypes)
                                columnTypes.add((null == parts ||
                                                 parts.length <= 1
                                                 || null == parts[1])? "" : parts[1].trim());
                            // comment
                            if(null != remarks)
                                remarks.add((null == parts ||
                                               parts.length <= 2
                                               || null == parts[2])? "" : parts[2].trim());
                            // Row 0 was positioned before the loop, so the column is advanced only
                            // between reads. A batch of n rows makes n-1 further advances.
                            if(++currentRow == rowsInBatch)
                                break;
                            // Passes true because the single column is also the last column of the
                            // row.
                            firstColumnBuffer.advanceRow(currentRow, true);
                        }
                    }
                    else
                    {
                        // Three column DESCRIBE result.
                        for(int currentRow=0; ; )
                        {
                            // In the three-column form, values are stored as returned without
                            // trimming, and only nulls are replaced by empty strings.
                            String val = firstColumnBuffer.getString(batchSize-1, statement.connection.exceptions);
                            // colName
                            columnNames.add((null == val) ? "" : val);
                            // colType
                            if(null != columnTypes)
                            {
                                val = secondColumnBuffer.getString(batchSize-1, statement.connection.exceptions);
                                columnTypes.add((null == val) ? "" : val);
                            }
                            // comment
                            if(null != remarks)
                            {
                                val = thirdColumnBuffer.getString(batchSize-1, statement.connection.exceptions);
                                remarks.add((null == val) ? "" : val);
                            }
                            if(++currentRow == rowsInBatch)
                                break;
                            // Moves the columns on to the next row in column order, and the third
                            // column passes true as the last one.
                            firstColumnBuffer.advanceRow(currentRow, false);
                            if(null != columnTypes)
                                secondColumnBuffer.advanceRow(currentRow, false);
                            if(null != remarks)
                                thirdColumnBuffer.advanceRow(currentRow, true);
                        }// for each result row
                    }
                }
                // After the column data, three zero bytes must close the row set and the result.
                // Any other byte raises error 7001.
                if(0 != currentResult.readByte() || // TBaseHandle close Field
                    0 != currentResult.readByte() ||
                    0 != currentResult.readByte()) // TBaseHandle END TAG
                    throw statement.networkConnection.exceptions.newException(7001);

                // A batch with fewer than the maximum number of rows is the last one.
                if(rowsInBatch < batchSize)
                {
                    // The operation is closed before the running total is returned, just as at the
                    // end of the pre-V6 path.
                    closeResultSet();
                    return rowsFetched;
                }
            }

            // Reached only through the break taken on an unexpected batch header.
            sendKeepAlive();
            throw statement.networkConnection.exceptions.newException(7001);
        }

        // Before V6, rows arrive one at a time. Each row is a list header followed by three column
        // values, which textReader reads in order.
        if(null == textReader)
            textReader = new StringValue(statement, (ColumnDescriptor)null, 4096);

        executeSql((describeFormatted) ? "describe formatted "+sql : "describe "+sql);

        rowsFetched = 0;
        // Integer.MAX_VALUE asks for every remaining row. The outer loop repeats until a fetch
        // returns 0.
        serverRowsReceived = fetchRows(Integer.MAX_VALUE);

        while(0 != serverRowsReceived)
        {
            rowsFetched += serverRowsReceived;

            // safety counts the rows of this fetch. Each row must begin with a list tag, field 1,
            // a struct tag and a column count of exactly 3.
            for(int safety = 0; safety < serverRowsReceived; safety++)
            {
                if(15 != currentResult.readByte()
                    || 1 != currentResult.readShort()
                    || 12 != currentResult.readByte()   // rowSet field
                    || 3 != currentResult.readInt())
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }

                // colName
                textReader.advanceRow(1, false);
                // The first column's value is the name, trimmed. Unlike type and remark, it is not
                // checked for null.
                columnNames.add(textReader.getString(1024,
                                                    statement.connection.exceptions).trim());

                // colType
                textReader.advanceRow(1, false);
                if(null != columnTypes)
                {
                    // Null types and null remarks are stored as empty strings. Otherwise the value
                    // is trimmed.
                    if(textReader.isNull())
                        columnTypes.add("");
                    else
                        columnTypes.add(textReader.getString(1024,
                                statement.connection.exceptions).trim());
                }

                // comment
                textReader.advanceRow(1, true);
                if(null != remarks)
                {
                    if(textReader.isNull())
                        remarks.add("");
                    else
                        remarks.add(textReader.getString(1024,
                            statement.connection.exceptions).trim());
                }
    
            }

            // include tBaseHandleData END tag
            if(0 != currentResult.readByte()
                || 0 != currentResult.readByte()
                || 0 != currentResult.readByte())
            {
                throw statement.networkConnection.exceptions.newException(7001);
            }

            // Asks for the next batch. A count of zero ends the loop.
            serverRowsReceived = fetchRows(Integer.MAX_VALUE);
        }

        // Closes the operation once all rows have been read.
        closeResultSet();
        return rowsFetched;
    }
    
    /**
     * Sends a fetch request for the current operation and positions the
     * reader at the returned rows.
     * @param maxRows maximum number of rows to fetch
     * @return count of the returned row list (1 for an empty V6 batch), or zero
     * @exception SQLException -
     */
    @Override
    public int fetchRows(int maxRows)
        throws SQLException
    {
        int resultCount = 0;
        int rowCount;
        byte tag;
        byte fieldTag;

        SparkSQLImplConnection conn = statementContext.connection.connection;
        SparkSQLResultSet primary = conn.primaryCache,
                          secondary = conn.secondaryCache;

        // When both caches are set and are different objects, the earlier result set's buffers are
        // released before the new fetch.
        if(null != primary && null != secondary && primary != secondary)
            releaseLastResultSet(); // free any setMaxRows buffers

        // Replies are read from the session's reader, replacing any buffered reader that
        // fetchResultRows left as current.
        currentResult = conn.serverSession.getReader();

        // The secondary cache is also made primary. Both then refer to the same set, so the
        // release check above is skipped on the next call unless another set is stored in between.
        conn.primaryCache = conn.secondaryCache;

        // Sum of the parts: name plus 4 for the sequence id, 3 plus the handle, 7 for the
        // orientation field (tag, id, 4-byte value), 11 for the max-rows field (tag, id, 8-byte
        // value) and 2 stop bytes.
        int length = CliProtocol.FETCH_RESULTS.length + 4           // FETCH_RESULTS frame
                   + 3 + operationHandle.length                     // operationHandle
                   + 7                                              // orientation
                   + 11                                             // maxRows
                   + 2;
        pendingError = null;
        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.FETCH_RESULTS.length, CliProtocol.FETCH_RESULTS);
        statementContext.writeSequenceId();

        statementContext.writeByte((byte)12);                       // field tag 1 = Handle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(operationHandle.length, operationHandle);
        statementContext.writeTypedInt((short)2, 0);                 // field tag 2 = orientation
        // The row limit for this fetch: 1024 in the V6 describe and show paths, Integer.MAX_VALUE
        // in their older paths.
        statementContext.writeTypedLong((short)3, maxRows);         // field tag 3 = max rows
        statementContext.writeByte((byte)0);                        // field stop
        statementContext.writeByte((byte)0);                        // field stop
        statementContext.flush();
        sendAndCheck(CliProtocol.FETCH_RESULTS_REPLY);

        // A zero first byte means the reply carries no fields, and 0 is returned without reading
        // further.
        if(0 == currentResult.readByte())                          // doesn't exist
            return 0;

        // The field id of the first field is read and not checked.
        currentResult.readShort();                                  // field tag

        loop:for(;;)
        {
            // At the closing zero tag one more byte is skipped. Then a pending status error is
            // thrown, or 0 is returned, since resultCount is not changed in this method.
            if(0 == (tag = currentResult.readByte()))
            {
                currentResult.skip(1);
                if(null != pendingError)
                    throw pendingError;
                return resultCount;
            }

            switch(currentResult.readShort())
            {
                case 1:
                    if(12 == tag)
                    { // status
                        // A status error is only recorded here. It is thrown when the closing tag
                        // is reached or after the row count has been returned.
                        readStatusMessages();
                        continue;
                    }
                    break;
                case 2:
                    if(2 == tag)
                    { // HasMoreRows
                        // The HasMoreRows flag's single value byte is skipped. The batch size
                        // logic in readRow and in the callers decides when to stop.
                        currentResult.skip(1);
                        continue;
                    }
                    break;
                case 3:
                    if(12 == tag)
                    { // results
                        for(;;)
                        {
                            if(0 == (fieldTag = currentResult.readByte()))
                                continue loop;

                            switch(currentResult.readShort())
                            {
                                // The rows list is field 2 of the results struct. Its element type
                                // byte is read, then its count, which leaves the reader at the row
                                // data.
                                case 2:
                                    if(15 == fieldTag)
                                    { // rows
                                        currentResult.readByte();               // element type
                                        rowCount = currentResult.readInt();
                                        // For an empty list, V6 returns 1 with the reader still
                                        // inside the row set, so callers read the column data
                                        // next. Older servers must then send three zero bytes, and
                                        // 0 is returned.
                                        if (0 == rowCount)
                                        {
                                            if (useV6Protocol)
                                                return 1;
                                            if (0 != currentResult.readByte()
                                                 || 0 != currentResult.readByte() // frame Tag
                                                 || 0 != currentResult.readByte()) // rowSet FieldStop
                                                throw statement.networkConnection.exceptions.newException(7001);
                                        }
                                        return rowCount;
                                    }
                                    currentResult.skipValue(false, fieldTag);
                                    continue;
                                default:
                                    // Other fields of the results struct are skipped. The first
                                    // argument here is true, unlike in the outer skips.
                                    currentResult.skipValue(true, fieldTag);
                                    continue;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Top-level fields that were not handled above are skipped using their tag.
            currentResult.skipValue(false, tag);
        }//loop

    }

    /**
     * Requests the result set metadata of the current operation and reads
     * the column descriptions.
     * @exception SQLException - Exception
     */
    @Override
    public void flushResults() throws SQLException
    {
        int length;
        byte tag;
        byte fieldTag;
        byte subTag;

        releaseLastResultSet();

        // Same framing as closeResultSet: name plus 4, 3 plus the handle, and two stop bytes.
        length =  CliProtocol.GET_RESULT_SET_METADATA.length + 4  // GET_RESULT_SET_METADATA frame
                + 1 +2+ operationHandle.length               // TGetResultSetMetadataReq.operationHandle
                + 1                                          // TBaseHandleData end tag
                + 1;                                         // STOP tag
        pendingError = null;
        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.GET_RESULT_SET_METADATA.length, CliProtocol.GET_RESULT_SET_METADATA);
        statementContext.writeSequenceId();                      // TGetResultSetMetadataReq
        statementContext.writeByte((byte)12);                 // field tag 1 = operationHandle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(operationHandle.length, operationHandle);
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.flush();

        sendAndCheck(CliProtocol.GET_RESULT_SET_METADATA_REPLY);

        // Walks from the result struct to the field 2 schema struct and then to its field 1 column
        // list. The list's count goes to readColumnMetadata, which rebuilds
        // statement.columnDescriptions.
        loop:for(;;)
        {
            if(0 == (tag = currentResult.readByte()))
            {
                // A status error is thrown only after the whole reply has been consumed, so the
                // stream stays aligned for the next request.
                if(null != pendingError)
                    throw pendingError;
                return;
            }

            switch(currentResult.readShort())
            {
                case 0:                                         // result struct
                    if(12 == tag)
                    {
                        level2:for(;;)
                        {
                            if(0 == (fieldTag = currentResult.readByte()))
                                continue loop;

                            switch(currentResult.readShort())
                            {
                                case 1:                          // Status
                                    if(12 == fieldTag)
                                    { // Status struct
                                        readStatusMessages();
                                        continue;
                                    }
                                    break;
                                case 2:                          // schema
                                    if(12 == fieldTag)
                                    {
                                        for(;;)
                                        {
                                            if(0 == (subTag = currentResult.readByte()))
                                                continue level2;
                                            switch(currentResult.readShort())
                                            {
                                                case 1:                 // column list
                                                    if(15 == subTag)
                                                    {
                                                        // An element type of 0 leaves the list handling for
                                                        // the skip below. With a struct element type, the
                                                        // column count follows and is passed on.
                                                        if(0 == (tag = currentResult.readByte()))
                                                            break;
                                                        if(12 == tag)
                                                            readColumnMetadata(currentResult.readInt());
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            currentResult.skipValue(false, tag);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            currentResult.skipValue(false, tag);
                        }
                    }
                    currentResult.skipValue(false, tag);
                    continue;
                default:
                    currentResult.skipValue(false, tag);
                    continue;
            }
        }
    }

    /**
     * Sends a SHOW request to the server for execution.
     * @param what - type of object to display
     * @param names - receives the first column of each row
     * @return # of rows returned
     * @exception SQLException -
     */
    @Override
    public int executeShow(String what, ArrayList<String> names)
        throws SQLException
    {
        int dim;
        int rowsFetched = 0;
        int serverRowsReceived;

        if(useV6Protocol)
        {
            int batchSize = 1024;
            boolean forHive = false;
            boolean handleDatabase = false;
            int expFields = 1;
            BinaryValue2 dbBuffer = null;
            BooleanArrayValue isTableBuffer = null;
            // For "tables" in sparkSqlMode, the expected number of columns depends on the server
            // version. forHive is false only when majorVersion <= 1 and minorVersion < 3 (for
            // example 1.2). From 2.1 on, a leading database column also arrives, which makes 3
            // columns.
            if(what.equals("tables"))
            {
                SparkSQLImplConnection conn = statement.networkConnection.connection;
                if(conn.sparkSqlMode)
                {
                    forHive = !(conn.majorVersion <= 1 && conn.minorVersion < 3);
                    if(forHive)
                    {
                        expFields++;
                        isTableBuffer = new BooleanArrayValue(statement, null);
                        handleDatabase = (conn.majorVersion > 2
                            || (conn.majorVersion == 2 && conn.minorVersion >= 1));
                        if(handleDatabase)
                        {
                            expFields++;
                            dbBuffer = new BinaryValue2(statement, (ColumnDescriptor)null, 4096);
                        }
                    }
                }
                // A connection schema name turns "tables" into "tables in <schema>". This applies
                // whether or not sparkSqlMode is set.
                String dbName = conn.schemaName;
                if(null != dbName)
                    what = what + " in " + dbName;
            }
            executeSql("show " + what);
            if(null == firstColumnBuffer)
                firstColumnBuffer = new BinaryValue2(statement, (ColumnDescriptor)null, 4096);
            for(;;)
            {
                fetchRows(batchSize);
                // The batch header is read field by field, so that the check below can accept
                // either one column or exactly expFields columns.
                byte listTag = currentResult.readByte();
                short fieldId = currentResult.readShort();
                byte elementTag = currentResult.readByte();
                serverRowsReceived = currentResult.readInt();
                // A batch with more than one column must match expFields. A single column passes
                // the count check for every request.
                if(15 != listTag || 3 != fieldId || 12 != elementTag
                    || serverRowsReceived > 1 && expFields != serverRowsReceived)
                    break;

                // A single column carries no table type info.
                if(serverRowsReceived == 1)
                {
                    // With one column the extra buffers are not used, and the name column ends the
                    // row itself.
                    handleDatabase = false;
                    forHive = false;
                }
                // With three columns the database column comes first, so names receives the
                // second column. The name column keeps the row only when it is the last column.
                if(handleDatabase)
                    dbBuffer.advanceRow(0, false);
                // !forHive is true when the name column is the last column. When a boolean column
                // follows it, that buffer keeps the row instead.
                int rowsInBatch = firstColumnBuffer.advanceRow(0, !forHive);
                if(forHive)
                    isTableBuffer.advanceRow(0, true);
                if(rowsInBatch > 0)
                {
                    rowsFetched += rowsInBatch;
                    for(int currentRow=0; ; )
                    {
                        // Values are added as read, including nulls.
                        String val = firstColumnBuffer.getString(batchSize-1, statement.connection.exceptions);
                        names.add(val);
                        if(++currentRow == rowsInBatch)
                            break;
                        firstColumnBuffer.advanceRow(currentRow, !forHive);
                    }
                }
                // Three zero bytes must close each batch. Any other byte raises error 7001.
                if(0 != currentResult.readByte() || // TBaseHandle close Field
                    0 != currentResult.readByte() ||
                    0 != currentResult.readByte()) // TBaseHandle END TAG
                    throw statement.networkConnection.exceptions.newException(7001);

                // A batch with fewer than the maximum number of rows is the last one.
                if(rowsInBatch < batchSize)
                {
                    closeResultSet();
                    return rowsFetched;
                }
            }

            // Reached only through the break taken on a header that does not match.
            sendKeepAlive();
            throw statement.networkConnection.exceptions.newException(7001);
        } // if useV6Protocol

        if(null == textReader)
            textReader = new StringValue(statement, (ColumnDescriptor)null, 4096);

        executeSql("show " + what);
        serverRowsReceived = fetchRows(Integer.MAX_VALUE);

        while(0 != serverRowsReceived)
        {
            rowsFetched += serverRowsReceived;

            for(int safety = 0; safety < serverRowsReceived; safety++)
            {
                // Unlike the pre-V6 describeTable, the column count here is read separately and
                // may be any value of at least 1.
                if (15 != currentResult.readByte()
                    || 1 != currentResult.readShort()
                    || 12 != currentResult.readByte())   // rowSet field
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }

                // read the column count
                if((dim = currentResult.readInt()) < 1)
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }

                // With one column, its advance also ends the row. With several columns, the first
                // value is taken, the middle ones are passed over, and the last ends the row.
                // Example: dim 3 makes exactly one middle advance.
                if(1 == dim)
                {
                    textReader.advanceRow(1, true);
                    names.add(textReader.getString(1023, statement.connection.exceptions));
                }
                else
                {
                    textReader.advanceRow(1, false);
                    names.add(textReader.getString(1023,
                            statement.connection.exceptions));
                    // advance to the last column
                    for(int colCount = 1; colCount < dim-1; colCount++)
                        textReader.advanceRow(1, false);
                    // get the last column
                    textReader.advanceRow(1, true);
                }
            }

            // include tBaseHandleData END tag
            if(0 != currentResult.readByte()
                || 0 != currentResult.readByte()
                || 0 != currentResult.readByte())
            {
                // Three zero bytes must follow the last row of each fetch.
                throw statement.networkConnection.exceptions.newException(7001);
            }

            serverRowsReceived = fetchRows(Integer.MAX_VALUE);
        }

        // The operation is closed after the final, empty fetch.
        closeResultSet();
        return rowsFetched;
    }

    /**
     * Sends the buffered execute request and closes its result set.
     */
    @Override
    public void handleCancelResponse() throws SQLException
    {
        // Reads the reply to the execute request that was already written, then closes the
        // operation it opened.
        executeBuffered();
        closeResultSet();
    }
    
    /**
     * Reads the next row of the current result into the column accessors.
     * @param lastRow if true, checks the end tags after the row (before V6).
     */
    @Override
    public void readRow(boolean lastRow) throws SQLException
    {
        ColumnDescriptions descriptions = statement.columnDescriptions;
        int columnCount = descriptions.count(0);
        int index;
        int rowPosition = 1;
        pendingError = null;
        
        // From V6 on, the row index within the batch is the secondary cache's row count. Row 0
        // reads the batch header and the end bytes, while later rows only advance the accessors.
        if(useV6Protocol)
        {
            SparkSQLResultSet cache = statement.networkConnection.connection.secondaryCache;
            int currentRow = cache.getRowCount();
            int batchRowCount;
            if(0 == currentRow)
            {
                // First row of a batch checks the batch header.
                lastRowCount = 0;
                // A V6 batch is list field 3 with one struct per column, and its count must equal
                // the number of described columns.
                if(15 != currentResult.readByte()
                    || 3 != currentResult.readShort()
                    || 12 != currentResult.readByte()   // rowSet field
                    || columnCount != currentResult.readInt())
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }
            }
            // Advance all columns except the last without keeping the row.
            for(index = 1; index < columnCount; index++)
            {
                SparkSQLColumn currentColumn = (SparkSQLColumn)descriptions.get(index);
                currentColumn.accessor.advanceRow(currentRow, false);
            }
            // Advance the last column and keep the row.
            {
                SparkSQLColumn currentColumn = (SparkSQLColumn)descriptions.get(columnCount);
                // The last column's advance returns the number of rows in the batch.
                batchRowCount = currentColumn.accessor.advanceRow(currentRow, true);
            }
            if(0 == currentRow)
            {
                // batchRemaining counts the rows after this one. Example: a batch of 50 rows
                // leaves 49.
                cache.batchRemaining = batchRowCount-1;
                // hasMore changes only for a batch smaller than the fetch size: an empty batch
                // sets it false, a non-empty short batch sets it true. Example: fetch size 50 with
                // 20 rows gives true, 0 rows gives false.
                if(batchRowCount < cache.getFetchSize())
                    cache.hasMore = 0 != batchRowCount;
                // The three end bytes are checked once per batch, on its first row.
                if(0 != currentResult.readByte()
                    || 0 != currentResult.readByte()
                    || 0 != currentResult.readByte())
                {
                    throw statement.networkConnection.exceptions.newException(7001);
                }
                // Set last. While it is nonzero, sendKeepAlive returns without sending as the
                // later rows of this batch are read.
                lastRowCount = batchRowCount;
            }
        }
        else
        {
            // A pre-V6 row is a list as field 1 of structs, and its count must equal the number of
            // described columns.
            if(15 != currentResult.readByte()
                || 1 != currentResult.readShort()
                || 12 != currentResult.readByte() // rowSet field
                || columnCount != currentResult.readInt())
            {
                sendKeepAlive();
                throw statement.networkConnection.exceptions.newException(7001);
            }

            // Advance all columns except the last without keeping the row.
            for(index = 1; index < columnCount; index++)
            {
                SparkSQLColumn currentColumn = (SparkSQLColumn)descriptions.get(index);
                // rowPosition starts at 1. Each advance returns the position that is passed to the
                // next column.
                rowPosition = currentColumn.accessor.advanceRow(rowPosition, false);
            }
            // Advance the last column and keep the row.
            {
                SparkSQLColumn currentColumn = (SparkSQLColumn)descriptions.get(columnCount);
                currentColumn.accessor.advanceRow(rowPosition, true);
            }

            // Before V6 the three end bytes follow only the last row, so lastRow must be true
            // just for that row.
            if(lastRow && (0 != currentResult.readByte()
                || 0 != currentResult.readByte()
                || 0 != currentResult.readByte()))
            {
                throw statement.networkConnection.exceptions.newException(7001);
            }
        }
    }
    
    /**
     * Reads past the data of one row without keeping it (before V6).
     * @param lastRow if true, checks the end tags after the row
     */
    @Override
    public void skipRow(boolean lastRow) throws SQLException
    {
        int index;
        
        // V6 rows are consumed batch-wise by readRow, so this returns without reading anything.
        if(useV6Protocol)
            return;
        ColumnDescriptions descriptions = statement.columnDescriptions;
        int columnCount = descriptions.count(0);
        int skipWidth = 0;
        int skipType = 0;
        int skipBytes = 0;
        
        // The 8 bytes read as one long must equal the constant with the column count OR-ed into
        // its low bits. That is the same row header that fetchResultRows checks.
        if((0xf00010c00000000L | columnCount) != currentResult.readLong())
        {
            sendKeepAlive();
            throw statement.networkConnection.exceptions.newException(7001);
        }

        // Each column's accessor type selects the field id, value tag, byte width and skip rule
        // its value must match, and -1 marks variable width. Types not listed keep the settings of
        // the previous column, or zeros for the first.
        for(index = 1; index <= columnCount; index++)
        {
            int type = ((SparkSQLColumn)descriptions.get(index)).accessor.getType();
            switch(type)
            {
                case 160:
                case 170:
                    skipType = 7;
                    skipBytes = 11;
                    skipWidth = -1;
                    break;
                case 161:
                    skipType = 4;
                    skipBytes = 8;
                    skipWidth = 8;
                    break;
                case 162:
                    skipType = 5;
                    skipBytes = 10;
                    skipWidth = 12;
                    break;
                case 163:
                    skipType = 3;
                    skipBytes = 6;
                    skipWidth = 6;
                    break;
                case 164:
                    skipType = 2;
                    skipBytes = 3;
                    skipWidth = 5;
                    break;
                case 165:
                case 166:
                    skipType = 6;
                    skipBytes = 4;
                    skipWidth = 12;
                    break;
                case 167:
                    skipType = 1;
                    skipBytes = 2;
                    skipWidth = 5;
                    break;
                case 168:
                    skipType = 7;
                    skipBytes = 11;
                    skipWidth = -1;
                    break;
                default:
                    break;
            }

            // Each column value must be a struct, tag 12.
            if(12 != currentResult.readByte())
            {
                sendKeepAlive();
                throw statement.networkConnection.exceptions.newException(7001);
            }
            short fieldId = currentResult.readShort();
            // The only mismatch allowed is a type 163 column arriving as field 4, which is then
            // skipped as an 8-byte value.
            if(skipType != fieldId)
            {
                if(type != 163 || fieldId != 4)
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }
                skipBytes = 8;
                skipWidth = 8;
            }
            byte valueTag = currentResult.readByte();
            // On a matching tag, a fixed-width value skips skipWidth bytes. A variable-width value
            // skips 2 bytes, reads a 4-byte length and skips that length plus 2. Example: length 5
            // consumes 2+4+7 = 13 bytes.
            if(skipBytes == valueTag)
            {
                if(0 < skipWidth)
                    currentResult.skip(skipWidth);      // fixed width value
                else
                {
                    // variable width value
                    currentResult.skip(2);
                    skipWidth = currentResult.readInt();  // value length
                    skipWidth += 2;
                    currentResult.skip(skipWidth);
                }
            }
            else
            {
                // A zero value tag means an empty value struct, which must be followed by one more
                // zero byte.
                if(0 != valueTag)
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }
                if(0 != currentResult.readByte())
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }
            }
        }

        // One zero byte must end the row after its last column.
        if(0 != currentResult.readByte()) // field stop
        {
            throw statement.networkConnection.exceptions.newException(7001);
        }
        // TBaseHandleData END tag
        if(lastRow &&
            (0 != currentResult.readByte()
                || 0 != currentResult.readByte()
                || 0 != currentResult.readByte()))
        {
            throw statement.networkConnection.exceptions.newException(7001);
        }
    }

    /**
     * Sends the buffered execute request and reads its reply.
     * @exception SQLException exception.
     */
    protected void executeBuffered()
        throws SQLException
    {
        // Executes use the execute reply name. Catalog requests call sendRequest with their own
        // reply names.
        sendRequest(CliProtocol.EXECUTE_STATEMENT_REPLY);
    }

    /**
     * Sends the buffered request and reads the execute reply, storing the
     * returned operation handle.
     * @param request name of the expected reply message
     * @exception SQLException Error response received from server.
     */
    protected void sendRequest(byte[] request) throws SQLException
    {
        byte tag;
        byte fieldTag;
        byte subTag;
        int clientId = 0;
        byte hasMoreResults = 0;
        boolean gotResult = false;

        pendingError = null;
        // Validates the reply header. A server exception reply is thrown from sendAndCheck before
        // any fields are read.
        sendAndCheck(request);

        loop:for(;;)
        {
            if(0 == (tag = currentResult.readByte()))
            {
                // The handle is rebuilt only when a nonempty handle part arrived. Otherwise
                // operationHandle and pendingExecute keep their earlier values.
                if(gotResult)
                    buildOperationHandle(clientId, hasMoreResults);

                // Thrown after the handle has been built, so a failed statement still leaves
                // pendingExecute set and its operation can be closed later.
                if(null != pendingError)
                    throw pendingError;

                // A resultType of 0 with the reply's flag set to 1 is raised to 2. Any resultType
                // other than 2 closes the operation straight away.
                if(0 == statement.resultType && 1 == hasMoreResults)
                    statement.resultType = 2;

                // When the statement expects a result set and a handle arrived, the status is
                // polled until the operation leaves the running and pending states.
                if(statement.hasResultSet && gotResult)
                    waitUntilDone();    // wait till operation is complete
                if(2 != statement.resultType)
                    closeResultSet();
                return;
            }

            switch(currentResult.readShort())
            {
                case 0:                                         // result struct
                    if(12 == tag)
                    {
                        level2:for(;;)
                        {
                            if(0 == (fieldTag = currentResult.readByte()))
                                continue loop;

                            switch(currentResult.readShort())
                            {
                                case 1:                          // Status
                                    if(12 == fieldTag)
                                    {
                                        readStatusMessages();
                                        continue;
                                    }
                                    break;
                                case 2:                          // operation handle
                                    if(12 == fieldTag)
                                    {
                                        for(;;)
                                        {
                                            if(0 == (subTag = currentResult.readByte()))
                                                continue level2;

                                            switch(currentResult.readShort())
                                            {
                                                case 1:                  // handle identifier
                                                    if(12 == subTag)
                                                    {
                                                        // Reads both binary parts of the handle and notes
                                                        // whether either one was nonempty. The byte after
                                                        // them is skipped.
                                                        gotResult = readBinaryParams();
                                                        currentResult.skip(1);
                                                        continue;
                                                    }
                                                    break;
                                                case 2:                  // int field
                                                    if(8 == subTag)
                                                    {
                                                        // The i32 field stored in the rebuilt handle.
                                                        clientId = currentResult.readInt();
                                                        continue;
                                                    }
                                                    break;
                                                case 3:                  // bool field
                                                    if(2 == subTag)
                                                    {
                                                        // The bool field copied into the last value byte of
                                                        // the rebuilt handle and tested above against
                                                        // resultType.
                                                        hasMoreResults = currentResult.readByte();
                                                        continue;
                                                    }
                                                    break;
                                                case 4:                  // double field
                                                    if(4 == subTag)
                                                    {
                                                        // The field's 8 bytes are consumed and not kept.
                                                        double value = currentResult.readLong();
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            currentResult.skipValue(false, tag);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            currentResult.skipValue(false, tag);
                        }
                    }
                    currentResult.skipValue(false, tag);
                    continue;
                default:
                    currentResult.skipValue(false, tag);
                    continue;
            }
        }//loop
    }
    
    /**
     * Reads the two binary parts of the operation handle.
     * @return true if the server returned either part.
     */
    boolean readBinaryParams() throws SQLException
    {
        int length;
        boolean gotResult = false;
        
        // Two string fields follow in order. Each is a tag 11, a 2-byte id that is not checked,
        // and a 4-byte length.
        if(11 != currentResult.readByte())
            throw statement.networkConnection.exceptions.newException(7001);
        currentResult.readShort();
        length = currentResult.readInt();
        if(length > 0)
        {
            // The array is reused when the length matches and reallocated otherwise. A zero-length
            // part leaves the value from an earlier reply in place.
            if(null == firstValue
                || firstValue.length != length)
            {
                firstValue = new byte[length];
            }
            currentResult.readBytes(firstValue, 0, length);
            gotResult = true;
        }
        if(11 != currentResult.readByte())
            throw statement.networkConnection.exceptions.newException(7001);
        currentResult.readShort();
        length = currentResult.readInt();
        if(length > 0)
        {
            if(null == secondValue
                || secondValue.length != length)
            {
                secondValue = new byte[length];
            }
            currentResult.readBytes(secondValue, 0, length);
            gotResult = true;
        }
        return gotResult;
    }
    
    /**
     * Builds the operation handle used by later requests from firstValue,
     * secondValue and the two values received with them.
     * @param clientId int value of the handle
     * @param hasMoreResults bool value of the handle
     */
    void buildOperationHandle(int clientId, int hasMoreResults)
    {
        int index;

        // 13 = 9 header bytes plus the 4-byte first length. 3+4 cover the second part's header and
        // length. The final 13 hold a stop byte, the i32 field (3+4), the bool field (3+1) and a
        // last stop byte. Example: two 16-byte parts give 13+16+7+16+13 = 65.
        int length = 13 + firstValue.length
             + 3 + 4 + secondValue.length
             + 13;
        // The array is reused across executes when the size is unchanged.
        if(null == operationHandle || operationHandle.length != length)
            operationHandle = new byte[length];
        index = 0;
        // The handle is stored already encoded, so requests can copy it unchanged after their own
        // field header.
        operationHandle[index++] = (byte)12;
        operationHandle[index++] = (byte)0;
        operationHandle[index++] = (byte)1;
        operationHandle[index++] = (byte)12;
        operationHandle[index++] = (byte)0;
        operationHandle[index++] = (byte)1;
        operationHandle[index++] = (byte)11;
        operationHandle[index++] = (byte)0;
        operationHandle[index++] = (byte)1;
        
        length = firstValue.length;
        // The length is written with the most significant byte first.
        operationHandle[index++] = (byte)(length >> 24);
        operationHandle[index++] = (byte)(length >> 16);
        operationHandle[index++] = (byte)(length >> 8);
        operationHandle[index++] = (byte)length;
        System.arraycopy(firstValue , 0, operationHandle, index, length);
        index += length;
        operationHandle[index++] = (byte)11;
        operationHandle[index++] = (byte)0;
        operationHandle[index++] = (byte)2;
        length = secondValue.length;
        operationHandle[index++] = (byte)(length >> 24);
        operationHandle[index++] = (byte)(length >> 16);
        operationHandle[index++] = (byte)(length >> 8);
        operationHandle[index++] = (byte)length;
        System.arraycopy(secondValue , 0, operationHandle, index, length);
        index += length;
        operationHandle[index++] = (byte)0;
        operationHandle[index++] = (byte)8;
        operationHandle[index++] = (byte)0;
        operationHandle[index++] = (byte)2;
        operationHandle[index++] = (byte)(clientId >> 24);
        operationHandle[index++] = (byte)(clientId >> 16);
        operationHandle[index++] = (byte)(clientId >> 8);
        operationHandle[index++] = (byte)clientId;
        operationHandle[index++] = (byte)2;
        operationHandle[index++] = (byte)0;
        operationHandle[index++] = (byte)3;
        operationHandle[index++] = (byte)hasMoreResults;
        operationHandle[index++] = (byte)0;                          //TBaseData Field stop.
        // Marks the operation as open, so closeResultSet and the next executeSql will close it.
        pendingExecute = true;
    }

    /**
     * Reads the header of a reply and checks that it is the expected
     * reply message.
     * @param expectedReply name of the expected reply message
     * @exception SQLException exception
     */
    protected void sendAndCheck(
        byte[] expectedReply)
        throws SQLException
    {
        boolean valid = true;
        try
        {
            resetInput();                                         // prepare for reply
            // The first short must equal -32767. Any other value marks the reply invalid without
            // reading further.
            valid = currentResult.readShort() == -32767;          // protocol version
            if(valid)
            {
                // Message type 2 is a normal reply. Type 3 is an exception: its header is skipped
                // and its fields become pendingError. Anything else is invalid.
                switch(currentResult.readShort())                 // message type
                {
                    case 2:                                       // reply
                        break;
                    case 3:                                       // exception
                        // Skips the message name, whose length is read first, plus 4 more bytes,
                        // so readErrorResponse starts at the error fields.
                        currentResult.skip(currentResult.readInt() + 4);
                        readErrorResponse();
                        valid = false;
                        break;
                    default:
                        valid = false;
                        break;
                }
            }
            if(valid)
                valid = expectedReply.length == currentResult.readInt();
            if(valid)
                valid = currentResult.matchBytes(expectedReply, expectedReply.length);
            if(valid)
                valid = currentResult.readInt() == statement.networkConnection.sequenceId;
        }
        finally
        {
            // On a failed check, error 7001 is recorded unless a server error is already pending,
            // and a keep-alive is sent.
            if(!valid)
            {
                if(null == pendingError)
                    pendingError = statement.networkConnection.exceptions.newException(7001);
                sendKeepAlive();
            }
        }

        // Throws the server's exception or the 7001 recorded above.
        if(null != pendingError)
            throw pendingError;
    }

    /**
     * Does nothing for this protocol.
     * @param signal s
     * @exception SQLException - exception
     */
    public void handleSignal(byte signal)
        throws SQLException
    {
    }

    /**
     * Reads an exception reply, transforming the error text into a
     * <code>SQLException</code> for throwing back to the application.
     * @exception SQLException exception
     */
    protected void readErrorResponse()
        throws SQLException
    {
        byte tag;
        int errorCode = 0;
        String sqlState = "HY000";
        String errorText = null;

        // Reads fields until a zero tag. Field 1 is the message text and field 2 the numeric code.
        for(tag = currentResult.readByte(); 0 != tag; tag = currentResult.readByte())
        {
            switch(currentResult.readShort())
            {
                case 1:                                         // field 1 is errorMessage
                    errorText = currentResult.readString();
                    break;
                case 2:                                         // errorCode
                    errorCode = currentResult.readInt();
                    break;
                case 3:                                         // SQLState, not used
                    if((currentResult.readString()).equals("08S01"))
                        sqlState = "01000";
                    break;
                default:
                    break;
            }
        }

        String [] textParams = new String[1];
        textParams[0] = errorText;
        // The text goes into message 6001 with a state from mapSqlState and the server's error
        // code. It is stored rather than thrown, so sendAndCheck throws it after its checks.
        pendingError = statement.networkConnection.exceptions.createException(6001,
                               textParams, mapSqlState((SparkSQLImplConnection)statement.connection,
                                                       errorText), errorCode);
    }

    /**
     * Reads the column descriptions of a result set.
     * @param columnCount number of columns
     * @exception SQLException -
     */
    private void readColumnMetadata(
        int columnCount)
        throws SQLException
    {
        String tableName = "";
        int dataType = 0;
        int columnsRead = 0;

        // expected prefix of each column type entry
        buffer[0] = 12;
        buffer[1] = 0;
        buffer[2] = 2;
        buffer[3] = 15;
        buffer[4] = 0;
        buffer[5] = 1;
        buffer[6] = 12;
        buffer[7] = buffer[8] = buffer[9] = 0;
        buffer[10] = 1;
        buffer[11] = 12;
        // A new descriptions object replaces the statement's, so columns from any earlier result
        // are dropped.
        statement.columnDescriptions = new ColumnDescriptions();

        while(columnsRead < columnCount)
        {
            byte tag = 0;
            int precision = -1;
            int scale = -1;

            // Each column entry starts with string field 1, the column name.
            if(11 != currentResult.readByte()
                || 1 != currentResult.readShort())
            { // columnName
                sendKeepAlive();
                throw statement.networkConnection.exceptions.newException(7001);
            }
            String columnName = currentResult.readString();
            // A name containing a dot is split at the last dot. Example: t.c gives table t and
            // column c. Later columns without a dot keep the last table name seen.
            int dot = columnName.lastIndexOf(".");
            if(dot > 0)
            {
                tableName = columnName.substring(0, dot);
                columnName = columnName.substring(dot+1);
            }
            // The 12 bytes staged in buffer must come next for every column. A mismatch raises
            // error 7001.
            if(!currentResult.matchBytes(buffer, 12))
            {
                sendKeepAlive();
                throw statement.networkConnection.exceptions.newException(7001);     // unexpected reply
            }
            // The short after the prefix picks the entry kind. 1 reads an i32 type code. 2 to 6
            // are skipped field by field.
            switch(currentResult.readShort())
            {
                case 1:                         // primitive type entry
                    if(8 != currentResult.readByte()
                        || 1 != currentResult.readShort())
                    {
                        sendKeepAlive();
                        throw statement.networkConnection.exceptions.newException(7001);
                    }
                    // The type code, followed by the tag that says whether qualifiers follow.
                    dataType = currentResult.readInt();
                    tag = currentResult.readByte();
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    while((tag = currentResult.readByte()) != 0)
                        currentResult.skipValue(false, tag);

                    // Entries 2 to 6 are skipped and marked -1. No column is added for them, but
                    // columnsRead still counts them.
                    dataType = -1;
                    break;
                default:
                    break;
            }
            // Tag 12 after the type code opens qualifiers: a map from string keys to structs that
            // each hold one i32 value.
            if(12 == tag)
            { // type qualifiers
                currentResult.skip(2);
                if(13 != currentResult.readByte())
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);     // unexpected reply
                }
                currentResult.skip(2);
                byte keyTag = currentResult.readByte();
                byte valueTag = currentResult.readByte();
                if(11 != keyTag || 12 != valueTag)
                { // Map
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }
                int mapSize = currentResult.readInt();
                for(int entry = 0; entry < mapSize; entry++)
                {
                    int keyLength = currentResult.readInt();              // map key length
                    // A length or precision key sets precision, and the scale key sets scale. Any
                    // other key raises error 7001.
                    if(keyLength == CliProtocol.LENGTH_QUALIFIER.length
                        && currentResult.matchBytes(CliProtocol.LENGTH_QUALIFIER, CliProtocol.LENGTH_QUALIFIER.length)
                        || keyLength == CliProtocol.PRECISION_QUALIFIER.length
                        && currentResult.matchBytes(CliProtocol.PRECISION_QUALIFIER, CliProtocol.PRECISION_QUALIFIER.length))
                    {
                        if(8 != currentResult.readByte() || 1 != currentResult.readShort())
                        {
                            sendKeepAlive();
                            throw statement.networkConnection.exceptions.newException(7001);
                        }
                        precision = currentResult.readInt();
                    }
                    else
                    {
                        if(keyLength != CliProtocol.SCALE_QUALIFIER.length
                            || !currentResult.matchBytes(CliProtocol.SCALE_QUALIFIER, CliProtocol.SCALE_QUALIFIER.length))
                        {
                            sendKeepAlive();
                            throw statement.networkConnection.exceptions.newException(7001);
                        }
                        if(8 != currentResult.readByte() || 1 != currentResult.readShort())
                        {
                            sendKeepAlive();
                            throw statement.networkConnection.exceptions.newException(7001);
                        }
                        scale = currentResult.readInt();
                    }
                    if(0 != currentResult.readByte())
                    {                      // MappedEntry field stop
                        sendKeepAlive();
                        throw statement.networkConnection.exceptions.newException(7001);     // unexpected reply
                    }
                }//for

                // Skips the 4 bytes that follow the qualifier map.
                currentResult.skip(4);
            }
            else if(0 != tag || 0 != currentResult.readByte() || 0 != currentResult.readByte())
            {   // field stop, struct stop, struct stop
                sendKeepAlive();
                throw statement.networkConnection.exceptions.newException(7001);     // unexpected reply
            }
            // The ordinal position is i32 field 3.
            if(8 != currentResult.readByte()
                || 3 != currentResult.readShort())
            { // ordinalPosition
                sendKeepAlive();
                throw statement.networkConnection.exceptions.newException(7001);
            }
            int position = currentResult.readInt();
            tag = currentResult.readByte();                     // field stop or comment tag
            // An optional comment string is skipped by its length, then the field stop must
            // follow.
            if (11 == tag) {
                currentResult.skip(2);
                int commentLength = currentResult.readInt();   // comment length, skip ahead
                currentResult.skip(commentLength);

                tag = currentResult.readByte();                 // field stop
            }

            if(0 != tag)
            {
                sendKeepAlive();
                throw statement.networkConnection.exceptions.newException(7001);
            }
            try
            {
                // dataType indexes TYPE_NAMES before V6 and TypeIndex.values() from V6 on. An
                // out-of-range code raises the array index exception of the language.
                if(-1 != dataType)
                {
                    if(!useV6Protocol)
                    {
                      statement.columnDescriptions.add(new SparkSQLColumn(position, tableName,
                                            columnName, CliProtocol.TYPE_NAMES[dataType],
                                            CliProtocol.TYPE_NAMES[dataType].length,
                                            statement, precision, scale));
                    }
                    else
                    {
                      statement.columnDescriptions.add(new SparkSQLColumn(position, tableName,
                                            columnName, CliProtocol.TypeIndex.values()[dataType],
                                            statement, precision, scale));
                    }
                }
            }
            catch(SQLException ex)
            {
                // A keep-alive is sent before a failure in building a column is passed on.
                sendKeepAlive();
                throw ex;
            }
            // Counts every entry, including the skipped kinds 2 to 6 for which no column is added.
            columnsRead++;
        }
    }

    /**
     * Writes no parameter data for this protocol.
     * @param value parameter data
     * @param columnNum The column position within the row.
     * @return 0
     * @exception SQLException exception.
     */
    @Override
    public int writeParameter(ColumnData value, int columnNum)
        throws SQLException
    {
        return 0;
    }

    private int readChunk(byte[] buffer, int offset, int length, int count)
        throws SQLException
    {
        // Returns 0 for every call, which ResultStream.read in binary mode reports as end of data.
        return 0;
    }

   /**
     * @param value parameter data
     * @param columnNum column position
     * @return columnNum
     * @exception SQLException exception.
     */
    @Override
    public int writeParameterBatch(ColumnData value, int columnNum)
        throws SQLException
    {
        return columnNum;
    }


    /**
     * Copies bytes from the current reader into a buffer, refilling the
     * reader as needed.
     * @param buf target buffer
     * @param start offset in the target buffer
     * @param count number of bytes to copy
     * @return The number of bytes copied
     * @exception SQLException - exception
     */
    private int copyFromBuffer(byte[] buf, int start, int count)
        throws SQLException
    {
        // An empty reader is refilled with at most its buffer size before anything is copied.
        if(currentResult.count == currentResult.pos)
        {
                currentResult.ensureBytes(count < currentResult.buf.length ? count
                                                                       : currentResult.buf.length);
        }

        // Fast path when the whole count is already buffered. Otherwise the loop copies what is
        // buffered, refills and repeats. Example: count 300 with 100 buffered copies 100, then
        // refills for the remaining 200.
        if(count <= currentResult.count - currentResult.pos)
        {
            // syncPosition is called with each chunk size just before that chunk is copied.
            currentResult.syncPosition(currentResult.headerOffset, count);
            System.arraycopy(currentResult.buf, currentResult.pos, buf, start, count);
            currentResult.pos += count;
        }
        else
        {
            int offset = 0;
            int remainingCount = count;
            while(remainingCount > 0)
            {
                int minCount = currentResult.count - currentResult.pos;
                if(remainingCount > minCount)
                {
                    currentResult.syncPosition(currentResult.headerOffset, minCount);
                        System.arraycopy(currentResult.buf, currentResult.pos, buf, start + offset,
                                         minCount);
                    remainingCount -= minCount;
                    offset += minCount;
                    currentResult.pos += minCount;
                    currentResult.ensureBytes(remainingCount < currentResult.buf.length ? remainingCount
                                                                                    : currentResult.buf.length);
                }
                else
                {
                    currentResult.syncPosition(currentResult.headerOffset, remainingCount);
                        System.arraycopy(currentResult.buf, currentResult.pos, buf, start + offset,
                                         remainingCount);
                    offset += remainingCount;
                    currentResult.pos += remainingCount;
                    remainingCount = 0;
                }
            }
        }
        // Returns the requested count, which the loop has copied in full.
        return count;
    }


    public ResultStream openRowStream(int length)
    {
        // openRowStream reads through copyFromBuffer and openBinaryStream through readChunk. Both
        // reuse the same stream object.
        if ( null == resultStream )
            resultStream = new ResultStream();
        resultStream.open(length, false);
        return resultStream;
    }

    /**
     * @param length stream length
     * @return ResultStream
     */
    public ResultStream openBinaryStream(int length)
    {
        if ( null == resultStream )
            resultStream = new ResultStream();
        resultStream.open(length, true);
        return resultStream;
    }

    /**
     * @return the number of bytes read from the current stream
     */
    @Override
    public int getFetchSize()
    {
        return streamPos;
    }
    
    /**
     * Writes the authentication request with the user name, the optional
     * impersonated user and the password.
     * @param connProperties connection properties
     */
    @Override
    public void applyProperties(
    BaseConnectionProperties connProperties)
        throws SQLException
    {
        // An impersonated user, when set, is sent along with the credentials.
        char [] impersonateUser = statement.networkConnection.connection.impersonateUser == null ? null :
            statement.networkConnection.connection.impersonateUser.toCharArray();
        int impersLen = (impersonateUser == null) ? 0 : impersonateUser.length;
        
        releaseLastResultSet();
        // The message name depends on whether an impersonated user is present.
        if(impersLen > 0)
            statementContext.writeBytes(CliProtocol.AUTH_REQUEST_IMPERSONATE.length, CliProtocol.AUTH_REQUEST_IMPERSONATE);
        else
            statementContext.writeBytes(CliProtocol.AUTH_REQUEST.length, CliProtocol.AUTH_REQUEST);
        char [] userNameText;
        char [] passwordText;
        // With noAuthentication, the fixed name and password "anonymous" replace the connection
        // properties.
        if(statement.networkConnection.connection.noAuthentication)
        {
            userNameText = "anonymous".toCharArray();
            passwordText = "anonymous".toCharArray();
        }
        else
        {
            // A missing or empty user or password fails with 7015 after the message name has
            // already been written.
            if (null == (userNameText = connProperties.getUser()) || userNameText.length == 0)
                throw statement.networkConnection.exceptions.newException(7015);

            if (null == (passwordText = connProperties.getPassword()) || passwordText.length == 0)
                throw statement.networkConnection.exceptions.newException(7015);
        }

        // Worst case is all characters times maxBytesPerChar, plus room for separators. Example:
        // 5+8+0 characters at 3 bytes give (15)*3+3 = 48. A smaller buffer would grow to (48+32) &
        // ~15 = 80.
        int approxSize = (userNameText.length + passwordText.length + impersLen + 2) *
                             statement.networkConnection.maxBytesPerChar + 3;
        int nBytes;
        if(buffer.length < approxSize)
        {
            buffer = new byte[(approxSize+32) & ~15];
        }
        try
        {
            //send userName before password.
            nBytes = 0;
            // With impersonation the layout is user, zero, impersonated user. Without it, it is
            // zero, user. The password always follows another zero byte.
            if(impersLen > 0)
            {
                nBytes += statement.networkConnection.charEncoding.encode(userNameText, 0, userNameText.length, buffer, nBytes);
                buffer[nBytes++] = 0;
                nBytes += statement.networkConnection.charEncoding.encode(impersonateUser, 0, impersLen, buffer, nBytes);
            }
            else
            {
                buffer[nBytes++] = 0;
                nBytes += statement.networkConnection.charEncoding.encode(userNameText, 0, userNameText.length, buffer, nBytes);
            }
            //send password.
            buffer[nBytes++] = 0;
            nBytes += statement.networkConnection.charEncoding.encode(passwordText, 0, passwordText.length, buffer, nBytes);
        }
        catch (Exception ex)
        {
            throw statement.networkConnection.exceptions.wrap(ex);
        }
        // The body length goes first, then the encoded bytes, then the flush sends the request.
        statementContext.writeInt(nBytes);
        statementContext.writeBytes(nBytes, buffer);
        statementContext.flush();
    }

    /**
     * Sends a message name followed by a length-prefixed body.
     * @param msgType message name
     * @param msgLength body length
     * @param message body
     * @exception SQLException -
     */
    public void sendKeyValue(byte[] msgType, int msgLength, byte[] message)
        throws SQLException
    {
        // Writes the name, a 4-byte body length and the first msgLength bytes of message, then
        // flushes.
        releaseLastResultSet();
        statementContext.writeBytes(msgType.length, msgType);
        statementContext.writeInt(msgLength);
        statementContext.writeBytes(msgLength, message);
        statementContext.flush();
    }

    /**
     * Reads the next frame header on a secure socket.
     * @return true if the frame length is zero.
     * @exception SQLException -
     */
    @Override
    public boolean hasMoreResults()
        throws SQLException
    {
        byte messageId;
        int length;
        
        // Only a SecureSocketReader is checked. For any other reader, false is returned without
        // reading.
        if(currentResult instanceof SecureSocketReader)
        {
            messageId = currentResult.readByte();
            // 'H' starts an HTTP response
            if(72 == messageId)
            {
                // If the bytes after the H spell TTP, the reply is an HTTP response and error 6023
                // is raised. Any other H gives error 7012 with the byte value.
                if(currentResult.count >= 4
                    && currentResult.buf[currentResult.pos] == 'T'
                    && currentResult.buf[currentResult.pos+1] == 'T'
                    && currentResult.buf[currentResult.pos+2] == 'P')
                    throw new SQLException("Received binary response when expecting "
                                           +" HTTP transport", "HY000", 6023);
                throw statement.networkConnection.exceptions.create(
                    7012, new String[] {
                        Integer.toString(messageId)});
            }
        }
        else
            return false;

        // Otherwise the next 4 bytes are a frame length. A positive length is skipped and false
        // returned.
        if(0 != (length = currentResult.readInt()))
        {   // response frame length
            if(length > 0)
                currentResult.skip(length);
            return false;
        }
        // Return true if the first 4 bytes were zero.
        return true;
    }

    /**
     * Reads a length, reads that many bytes ahead in Impala mode and
     * sends a keep-alive. Errors are ignored.
     * @return byte count
     */
    public int readLengthAndSkip()
    {
        int length = 0;
        try
        {
            // Any failure in the read or in the keep-alive is swallowed, and the length read so
            // far is returned, or 0 if the read failed.
            length = currentResult.readInt();
            if(((SparkSQLImplConnection)statement.connection).impalaMode)
                currentResult.ensureBytes(length);

            sendKeepAlive();
        }
        catch (Exception ex)
        {
        }
        return length;
    }
    
    /**
     * Called to read a single byte value from the data stream.
     * @return the next data byte, or 0 on error
     */
    public byte readByteValue()
    {
            byte result = 0;
            try
            {
                    // A failed read is swallowed and 0 is returned in its place.
                    result = currentResult.readByte();
            }
            catch(SQLException ex)
            {
            }
            return result;
    }
    
    /**
     * Opens a session on the server and stores its session handle.
     * @exception SQLException Error response received from server.
     */
    @Override
    public void resetState()
        throws SQLException
    {
        byte tag;
        byte fieldTag;
        short fieldId;
        
        char [] impersonateUser = (statement.networkConnection.connection.impersonateUser == null) ? null : 
                statement.networkConnection.connection.impersonateUser.toCharArray();
        
        int neededBytes = 0;
        int index = 0;
        int requestLength = 12;
        
        // An empty impersonateUser is treated as none. Otherwise the estimate grows by its
        // worst-case encoded size plus overhead.
        if(impersonateUser != null && impersonateUser.length != 0)
            requestLength += neededBytes + (impersonateUser.length *statement.networkConnection.maxBytesPerChar + 2) + 1 + 4;
        else
            impersonateUser = null;
        
        // Grows the buffer to (requestLength+32) rounded down to a multiple of 16 when needed.
        if(buffer.length < requestLength)
        {
            buffer = new byte[(requestLength+32) & ~15];
        }
        
        buffer[index++] = 12;                                   // field 1, struct
        buffer[index++] = 0;
        buffer[index++] = 1;
        buffer[index++] = 8;                                    // field 1, i32 protocol version
        buffer[index++] = 0;
        buffer[index++] = 1;
        // The ordinal of protocolVersion is sent as the version number, most significant byte
        // first.
        int versionOrdinal = statementContext.connection.connection.protocolVersion.ordinal();
        buffer[index++] = (byte)(versionOrdinal >> 24);
        buffer[index++] = (byte)(versionOrdinal >> 16);
        buffer[index++] = (byte)(versionOrdinal >> 8);
        buffer[index++] = (byte)versionOrdinal;
        
        if (null != impersonateUser)
        {
            int mapSize,fieldLength;
            byte [] key;
            
            // Field 4 is a map with a single string pair: the impersonation key and the encoded
            // user name.
            buffer[index++] = 13;                               // field 4, configuration map
            buffer[index++] = 0;
            buffer[index++] = 4;
            
            buffer[index++] = 11;                               // key type string
            buffer[index++] = 11;                               // value type string
            mapSize = 1;                                        // map size
            buffer[index++] = (byte)(mapSize>> 24);
            buffer[index++] = (byte)(mapSize>> 16);
            buffer[index++] = (byte)(mapSize>> 8);
            buffer[index++] = (byte)(mapSize);
            
            key = CliProtocol.IMPERSONATE_USER_FIELD;
            fieldLength = key.length;
            buffer[index++] = (byte)(fieldLength>> 24);
            buffer[index++] = (byte)(fieldLength>> 16);
            buffer[index++] = (byte)(fieldLength>> 8);
            buffer[index++] = (byte)(fieldLength);
            System.arraycopy(key , 0, buffer, index, fieldLength);
            index += fieldLength;
            
            // The value length is known only after encoding, so 4 bytes are reserved here and
            // filled in afterwards.
            final int valueLengthPos = index; 
            index += 4; //placeholder for the value length
            
            try {
                fieldLength = statement.networkConnection.charEncoding.encode(impersonateUser, 0,
                        impersonateUser.length, buffer, index);
                index += fieldLength;
            }
            catch (Exception ex) {
                throw statement.networkConnection.exceptions.wrap(ex);
            }
            
            //go back and set the value length in the proper location
            buffer[valueLengthPos] = (byte)(fieldLength >> 24);
            buffer[valueLengthPos+1] = (byte)(fieldLength >> 16);
            buffer[valueLengthPos+2] = (byte)(fieldLength >> 8);
            buffer[valueLengthPos+3] = (byte)(fieldLength);
        }
        
        // Two stop bytes end the body. bodyLength then counts every byte written.
        buffer[index++] = 0;
        buffer[index++] = 0;                                    // field stops
        
        int bodyLength = index;

        // The length is the name plus 4 for the sequence id plus the body.
        int length =  CliProtocol.OPEN_SESSION.length + 4       // OPEN_SESSION frame header
                    + bodyLength;
        
        pendingError = null;
        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.OPEN_SESSION.length, CliProtocol.OPEN_SESSION);
        statementContext.writeSequenceId();
        statementContext.writeBytes(bodyLength, buffer);
        statementContext.flush();
        // Reads the reply. Its field 3 supplies the session handle that later requests write.
        sendAndCheck(CliProtocol.OPEN_SESSION_REPLY);
        
        for(;;)
        {
            if(0 == (tag = currentResult.readByte()))
            {
                if(null != pendingError)
                    throw pendingError;
                return;
            }

            switch(currentResult.readShort())
            {
                case 0:                                         // at frame level
                    if(12 == tag)                               // TOpenSessionResp
                    {
                        // Fields 1 to 4 are read in that order: one left out is passed over,
                        // and any other id is skipped with its value. A stop byte ends the loop
                        // early.
                        for(int fieldNumber=1; fieldNumber <= 4; fieldNumber++)
                        {
                            if(0 == (fieldTag = currentResult.readByte()))
                                break;

                            fieldId = currentResult.readShort();
                            if(fieldId < fieldNumber || fieldId > 4)
                                currentResult.skipValue(true, fieldTag);
                            else
                            {
                                fieldNumber = fieldId;
                                switch(fieldId)
                                {
                                    case 1:                          // Status
                                        if(12 == fieldTag)
                                        {
                                            readStatusMessages();
                                        }
                                        break;
                                    case 2:                          // serverVersion
                                        if(8 == fieldTag)
                                        {
                                            currentResult.readInt();
                                        }
                                        break;
                                    case 3:                          // sessionHandle
                                        if(12 == fieldTag)
                                        {
                                            // The session handle is kept as 54 bytes: a 3-byte
                                            // field header and then 50 bytes copied from the
                                            // reply, after which one byte is skipped. This relies
                                            // on that part of the reply being exactly 50 bytes
                                            // long.
                                            statementContext.sessionHandle = new byte[54];
                                            statementContext.sessionHandle[0] = 12;
                                            statementContext.sessionHandle[1] = 0;
                                            statementContext.sessionHandle[2] = 1;
                                            currentResult.readBytes(statementContext.sessionHandle, 3, 50);
                                            currentResult.skip(1);
                                        }
                                        break;
                                    case 4:                           // configuration
                                        if(13 == fieldTag)
                                            currentResult.skipValue(true, fieldTag);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        continue;
                    }
                    currentResult.skipValue(false, tag);
                    continue;
                default:
                    currentResult.skipValue(false, tag);
                    continue;
            }
        }//loop
    }
    
    
    /**
     * Read and process StatusMessages.
     * <p>Sets pendingError when the status code reports an error.
     * @exception SQLException Error response received from server.
     */
    protected void readStatusMessages()
        throws SQLException
    {
        String errorText = null;
        int errorCode = 0;
        byte tag;
        byte subTag;
        int length;
        int severity;
        StringBuilder buf=null;

        severity = 0;
        // Reads status fields until a zero tag. Only fields 1, 2, 4 and 5 affect the result.
        for(tag = currentResult.readByte(); 0 != tag; tag = currentResult.readByte())
        {
            switch(currentResult.readShort())
            {
                case 1:                             // status code, 3 and 4 are errors
                    // Codes 3 and 4 mark errors. Any other code leaves pendingError as it was.
                    severity = currentResult.readInt();
                    break;
                case 2:                             // infoMessages
                    subTag = currentResult.readByte();            // element type
                    length = currentResult.readInt();             // count
                    // Info messages are joined into the form info_msgs = { "a", "b" }. Elements
                    // that are not strings are skipped.
                    buf = new StringBuilder("info_msgs = { ");
                    for(int msg = 0; msg < length; msg++)
                    {
                        if(subTag == 11) {
                            if(msg != 0)
                                buf.append(", ");
                            String warning = currentResult.readString();
                            buf.append('"').append(warning).append('"');
                         } else {
                            currentResult.skipValue(true, subTag);
                        }
                    }
                    buf.append(" }");
                    break;
                case 3:                                         // SQLState, not used
                    if((currentResult.readString()).equals("08S01"))
                    {
                        String sqlState = "01000";
                    }
                    break;
                case 4:                                         // errorCode
                    errorCode = currentResult.readInt();
                    break;
                case 5:                                         // errorMessage
                    errorText = currentResult.readString();
                    break;
                default:
                    break;
            }
        }
        // Without an error message, the joined info text is used, cut to 1024 characters with
        // "..." at the end. Example: a 1500-character text becomes 1021 characters plus "...".
        if(3 == severity || 4 == severity)
        { // error or severe error
            if(null == errorText)
            {
                if(null != buf) {
                    if(buf.length() > 1024) {
                        buf.setLength(1024 - 3);
                        buf.append("...");
                    }
                    errorText = buf.toString();
                } else {
                    errorText = "No error message returned";
                }
            }
            String [] textParams = new String[1];
            textParams[0] = errorText;
            // Stored in pendingError, replacing any earlier error. The caller throws it once the
            // reply has been read.
            pendingError = statement.networkConnection.exceptions.createException(6001,
                                   textParams, mapSqlState((SparkSQLImplConnection)statement.connection,
                                                           errorText), errorCode);
        }
    }
    
    /**
     * Closes the server session, if one is open, and switches the security layer off.
     * @exception SQLException Error response received from server.
     */
    @Override
    public void onExecuteComplete()
        throws SQLException
    {
        byte tag;
        byte fieldTag;
        
        // A session is closed only when resetState has stored a handle.
        if(null != statementContext.sessionHandle)
        {
            releaseLastResultSet();
            // Name plus 4 for the sequence id, a 3-byte header, the session handle, and two stop
            // bytes.
            int length = CliProtocol.CLOSE_SESSION.length + 4    // CLOSE_SESSION frame
                       + 1 +2                                    // session handle field
                       + statementContext.sessionHandle.length+1
                       + 1;                                      // struct close
            pendingError = null;
            prepareRequest(length);
            statementContext.writeBytes(CliProtocol.CLOSE_SESSION.length, CliProtocol.CLOSE_SESSION);
            statementContext.writeSequenceId();
            statementContext.writeByte((byte)12);                // field 1
            statementContext.writeShort((short)1);
            statementContext.writeBytes(statementContext.sessionHandle.length, statementContext.sessionHandle);
            statementContext.writeByte((byte)0);                 // field stop
            statementContext.writeByte((byte)0);                 // field stop
            statementContext.flush();
            try
            {
                // On a failed reply, the handle is dropped and the security layer switched off
                // before the error is passed on, so the handler ends up without a session either
                // way.
                sendAndCheck(CliProtocol.CLOSE_SESSION_REPLY);
            }
            catch(SQLException ex)
            {
                statementContext.sessionHandle = null;
                disableSecurityLayer();
                throw ex;
            }

            loop:for(;;)
            {
                if(0 == (tag = currentResult.readByte()))
                    break;

                switch(currentResult.readShort())
                {
                    case 0:                                         // result struct
                        if(12 == tag)
                        {
                            for(;;)
                            {
                                if(0 == (fieldTag = currentResult.readByte()))
                                    continue loop;
                                switch(currentResult.readShort())
                                {
                                    case 1:                          // Status
                                        if(12 == fieldTag)
                                        {
                                            readStatusMessages();
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                currentResult.skipValue(false, tag);
                            }
                        }
                        currentResult.skipValue(false, tag);
                        continue;
                    default:
                        currentResult.skipValue(false, tag);
                        continue;
                }
            }
            // Cleared after the reply has been read, so a second call sends no close.
            statementContext.sessionHandle = null;
        }
        // The security layer is switched off before pendingError is thrown, so even a failed close
        // leaves the handler without it.
        disableSecurityLayer();                                 // switch the security layer off
        
        if(null != pendingError)
            throw pendingError;
    }
    
    /**
     * Skipped while the security layer is on, and for V6 while the current batch still has rows.
     * @exception SQLException - Exception
     */
    @Override
    protected void sendKeepAlive()
        throws SQLException
    {
        // No keep-alive is sent while the security layer is on, nor from V6 on while lastRowCount
        // shows rows of the current batch.
        if(false == securityLayerEnabled)
        {
            if(useV6Protocol)
            {
                if(0 != lastRowCount)
                    return;
            }
            // Reached only when the security layer is off and, for V6, when no rows of a batch are
            // recorded.
            super.sendKeepAlive();
        }
    }
    
    /**
     * Writes an empty string-to-string map field.
     * @param fieldLevel the field id.
     * @exception SQLException c.
     */
    protected void writeRowHeader(short fieldLevel)
        throws SQLException
    {
        // 9 bytes in all (tag, 2-byte id, two type bytes and a 4-byte size of 0), matching the 9
        // counted in the length in executeSql.
        statementContext.writeByte((byte)13);                 // map tag
        statementContext.writeShort(fieldLevel);              // field id
        statementContext.writeByte((byte)11);                 // key type
        statementContext.writeByte((byte)11);                 // value type
        statementContext.writeInt(0);                         // size
    }
    
    /**
     * Reads the given number of rows from the network and copies them into
     * a buffered reader, which then becomes the current reader (before V6).
     * @param current result set whose columns describe the rows
     * @param searchRows number of rows to read
     * @return rows fetched
     * @exception SQLException exception
     */
    @Override
    public int fetchResultRows(
        SparkSQLResultSet current,
        int searchRows)
        throws SQLException
    {
        // V6 returns the requested count without reading, because readRow consumes batches itself.
        if(useV6Protocol)
            return searchRows;
        
        if(0 == searchRows)
            return 0;

        // Scratch array for one column's header and value, or for chunks of longer values.
        byte [] rowBuff = new byte[BUFFER_SIZE];
        ColumnDescriptions descriptions = current.rowSet;
        BufferedStreamReader replayMemo;
        int columnCount = descriptions.count(0);
        int valueWidth = 0;
        int expectedFieldId = 0;
        int expectedValueTag = 0;

        SparkSQLImplConnection conn = (SparkSQLImplConnection)statement.connection;
        // A reader parked in conn.parkedReader is used for this call and then cleared, so two calls
        // never write into the same buffered reader.
        if(null == conn.parkedReader)
        {
            // A new buffered reader is sized like the current reader's buffer.
            replayMemo = new BufferedStreamReader(statement.networkConnection, currentResult.buf.length);
        }
        else
        {
            replayMemo = (BufferedStreamReader)conn.parkedReader;
            conn.parkedReader = null;
        }
        int originalRows = searchRows;

        try
        {
            // The same 8-byte row header that skipRow checks, with the column count in the low
            // bits.
            long rowHeader = 0xf00010c00000000L | columnCount;
            for(int currentRows=searchRows; currentRows > 0; currentRows--)
            {
                if(rowHeader != currentResult.readLong())
                {
                    sendKeepAlive();
                    throw statement.networkConnection.exceptions.newException(7001);
                }
                // Every header, field and value is copied so that the buffered reader replays
                // exactly the bytes readRow would have seen on the network.
                replayMemo.buffer.writeLong(rowHeader);

                for(int column = 1; column <= columnCount; column++)
                {
                    int columnType = ((SparkSQLColumn)descriptions.get(column)).accessor.getType();
                    // Same selection as in skipRow: the accessor type gives the field id, value
                    // tag and width expected for each column.
                    switch(columnType)
                    {
                        case 160:
                        case 170:
                            expectedFieldId = 7;
                            expectedValueTag = 11;
                            valueWidth = -1;
                            break;
                        case 161:
                            expectedFieldId = 4;
                            expectedValueTag = 8;
                            valueWidth = 8;
                            break;
                        case 162:
                            expectedFieldId = 5;
                            expectedValueTag = 10;
                            valueWidth = 12;
                            break;
                        case 163:
                            expectedFieldId = 3;
                            expectedValueTag = 6;
                            valueWidth = 6;
                            break;
                        case 164:
                            expectedFieldId = 2;
                            expectedValueTag = 3;
                            valueWidth = 5;
                            break;
                        case 165:
                        case 166:
                            expectedFieldId = 6;
                            expectedValueTag = 4;
                            valueWidth = 12;
                            break;
                        case 167:
                            expectedFieldId = 1;
                            expectedValueTag = 2;
                            valueWidth = 5;
                            break;
                        case 168:
                            expectedFieldId = 7;
                            expectedValueTag = 11;
                            valueWidth = -1;
                            break;
                        default:
                            break;
                    }

                    if(12 != currentResult.readByte())
                    {
                        sendKeepAlive();
                        throw statement.networkConnection.exceptions.newException(7001);
                    }
                    short fieldId = currentResult.readShort();
                    if(expectedFieldId != fieldId)
                    {
                        if(columnType != 163 || fieldId != 4)
                        {
                            sendKeepAlive();
                            throw statement.networkConnection.exceptions.newException(7001);
                        }
                        // Setting expectedFieldId to 4 makes the copied header carry the field id
                        // that was actually received.
                        expectedFieldId = 4;
                        expectedValueTag = 8;
                        valueWidth = 8;
                    }
                    // copy the struct tag, field id and value tag
                    rowBuff[0] = (byte)12;
                    // The field id is copied as two bytes, most significant first.
                    rowBuff[1] = (byte)(expectedFieldId >> 8);
                    rowBuff[2] = (byte)expectedFieldId;
                    byte valueTag = currentResult.readByte();
                    rowBuff[3] = valueTag;
                    // A fixed-width value is copied with its 4 header bytes. A variable-width
                    // value copies a 10-byte header, then the length plus 2 bytes in chunks of at
                    // most 256. Example: length 600 copies 602 bytes as 256, 256 and 90.
                    if(expectedValueTag == valueTag)
                    {
                        if(0 < valueWidth)
                        {                  // fixed width value
                            currentResult.readBytes(rowBuff, 4, valueWidth);
                            replayMemo.buffer.write(rowBuff, 0, 4+valueWidth);
                        }
                        else
                        {                  // variable width value
                            short valueField = currentResult.readShort();
                            rowBuff[4] = (byte)(valueField >> 8);
                            rowBuff[5] = (byte)valueField;
                            valueWidth = currentResult.readInt();   // value length
                            rowBuff[6] = (byte)(valueWidth >> 24);
                            rowBuff[7] = (byte)(valueWidth >> 16);
                            rowBuff[8] = (byte)(valueWidth >> 8);
                            rowBuff[9] = (byte)valueWidth;
                            replayMemo.buffer.write(rowBuff, 0, 10);
                            valueWidth += 2;

                            int readChunk;
                            for(; 0 < valueWidth; valueWidth -= readChunk)
                            {
                                readChunk = valueWidth < BUFFER_SIZE ? valueWidth : BUFFER_SIZE;
                                currentResult.readBytes(rowBuff, 0, readChunk);
                                replayMemo.buffer.write(rowBuff, 0, readChunk);
                            }
                        }
                    }
                    else
                    {
                        if(0 != valueTag)
                        {
                            sendKeepAlive();
                            throw statement.networkConnection.exceptions.newException(7001);
                        }
                        // empty value: write the header bytes and the stop byte that follows
                        rowBuff[4] = currentResult.readByte();
                        replayMemo.buffer.write(rowBuff, 0, 5);
                    }
                } // end of for each column

                // Copies the stop byte that ends the row after its last column.
                replayMemo.buffer.write(replayMemo.buffer.length(), currentResult.readByte());
            } // end of for each result row

            // Three zero bytes must follow the last row of the fetch.
            if(0 != currentResult.readByte() // TBaseHandle.operationHandle end
                || 0!= currentResult.readByte()
                || 0!= currentResult.readByte())
            {
                sendKeepAlive();
                throw statement.networkConnection.exceptions.newException(7001);
            }
                
            // write the closing tags
            rowBuff[0] = 0;
            rowBuff[1] = 0;
            rowBuff[2] = 0;
            replayMemo.buffer.write(rowBuff, 0, 3);
        }
        catch(CharsetException ex)
        {
            // Encoding failures while copying become error 6017 with state HY000.
            throw statement.networkConnection.exceptions.create(6017, "HY000");
        }
        // all rows that will be returned are now in the buffered reader.
        currentResult = replayMemo;
        return originalRows;
    }
    
    /**
     * Requests a string value for the session by its numeric code.
     * @param infoType code of the requested value
     * @return the returned string, or null
     * @exception SQLException exception.
     */
    @Override
    public String getInfo(int infoType)
        throws SQLException
    {
        int valueLength=0;

        String value = null;
        byte tag;
        byte fieldTag;
        byte subTag;

        releaseLastResultSet();  // release unprocessed rows
        // Name plus 4 for the sequence id, 3 plus the session handle, 7 for the i32 code field,
        // and two stop bytes.
        int length = CliProtocol.GET_INFO.length + 4           // GET_INFO frame
                   + 1 +2+ statementContext.sessionHandle.length // session handle
                   + 1 +2+ 4                                   // requested code
                   + 1
                   + 1;                                        // STOP tags
        pendingError = null;
        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.GET_INFO.length, CliProtocol.GET_INFO);
        statementContext.writeSequenceId();
        statementContext.writeByte((byte)12);                 // field tag 1 = session handle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(statementContext.sessionHandle.length, statementContext.sessionHandle);
        statementContext.writeByte((byte)8);                  // field tag 2 = code
        statementContext.writeShort((short)2);
        statementContext.writeInt(infoType);
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.flush();
        sendAndCheck(CliProtocol.GET_INFO_REPLY);

        loop:for(;;)
        {
            if(0 == (tag = currentResult.readByte()))     // field tag
            {
                if(null != pendingError)
                    throw pendingError;
                // Returns the last string value found, or null if the reply held none.
                return value;
            }

            switch(currentResult.readShort())
            {
                case 0:                                         // result struct
                    if(12 == tag)
                    {
                        level2:for(;;)
                        {
                            if(0 == (fieldTag = currentResult.readByte()))
                                continue loop;

                            switch(currentResult.readShort())
                            {
                                case 1:                          // Status
                                    if(12 == fieldTag)
                                    {
                                        readStatusMessages();
                                        continue;
                                    }
                                    break;
                                case 2:                          // value struct
                                    if(12 == fieldTag)
                                    {
                                        for(;;)
                                        {
                                            if(0 == (subTag = currentResult.readByte()))
                                                continue level2;

                                            switch(currentResult.readShort())
                                            {
                                                case 1:                      // string value
                                                    if(11 == subTag)
                                                    {
                                                        valueLength = currentResult.readInt();
                                                        // The string is read with the length that precedes
                                                        // it.
                                                        value = currentResult.readStringOfLength(valueLength);
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            currentResult.skipValue(false, tag);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            currentResult.skipValue(false, tag);
                        }
                    }
                    currentResult.skipValue(false, tag);
                    continue;
                default:
                    currentResult.skipValue(false, tag);
                    continue;
            }
        }//loop
    }

    //  -----------------------------------------------------------------------
    //  Catalog metadata requests.
    //  -----------------------------------------------------------------------
    
    public boolean getTables(RowCursor keys)
        throws SQLException {
        boolean table = false;
        boolean view = false;
        boolean system = false;
        boolean global = false;
        boolean local = false;
        boolean alias = false;
        boolean synonym = false;

        releaseLastResultSet();
        SparkSQLImplConnection conn = (SparkSQLImplConnection)statement.connection;

        // A non-empty catalog returns false without sending a request.
        String catalog = (String)keys.getObject(1);
        // if the catalog is specified, return an empty result set
        if (catalog != null && catalog.length() != 0) {
            return false;
        }

        // Blank schema and table patterns become "%".
        String schema = (String)keys.getObject(2);
        if (schema == null || schema.length() == 0) {
            schema = "%";
        }

        String table_name = (String)keys.getObject(3);
        if (table_name == null || table_name.length() == 0) {
            table_name = "%";
        }

        String[] types = (String[])keys.getObject(4);

        int length = -1;
        int typesCount = 0;

        if ( !conn.impalaMode || conn.useKerberos ) {
            // Base length: name plus 4, the handle field, an empty catalog string (3+4), the
            // schema and table strings, the list header (1+2+1+4) and two stop bytes. Type names
            // are added below.
            length = CliProtocol.GET_TABLES.length + 4 +
                        1 + 2 + statementContext.sessionHandle.length +   // session handle
                        1 + 2 + 4 +                                       // catalogName
                        1 + 2 + 4 + schema.length() +                     // schemaName
                        1 + 2 + 4 + table_name.length() +                 // tableName
                        1 + 2 + 1 + 4 +                                   // tableTypes list header
                        1 + 1;                                            // STOP tags
        }
        pendingError = null;

        // A null types array asks for every type: 7 names in impalaMode, and otherwise 11, with
        // alternates for table, view and system.
        if (types == null) {
            synonym = true;
            alias = true;
            local = true;
            global = true;
            system = true;
            view = true;
            table = true;
            if ( conn.impalaMode ) {
                typesCount = 7;
                if ( conn.useKerberos ) {
                    length += 4 + CliProtocol.TABLE_TYPE_TABLE.length +
                              4 + CliProtocol.TABLE_TYPE_VIEW.length +
                              4 + CliProtocol.TABLE_TYPE_SYSTEM_TABLE.length +
                              4 + CliProtocol.TABLE_TYPE_GLOBAL_TEMPORARY.length +
                              4 + CliProtocol.TABLE_TYPE_LOCAL_TEMPORARY.length +
                              4 + CliProtocol.TABLE_TYPE_ALIAS.length +
                              4 + CliProtocol.TABLE_TYPE_SYNONYM.length;
                }
            } else {
                typesCount = 11;
                length += 4 + CliProtocol.TABLE_TYPE_TABLE.length +
                          4 + CliProtocol.TABLE_TYPE_TABLE_ALTERNATE.length +
                          4 + CliProtocol.TABLE_TYPE_TABLE_SECOND_ALTERNATE.length +
                          4 + CliProtocol.TABLE_TYPE_VIEW.length +
                          4 + CliProtocol.TABLE_TYPE_VIEW_ALTERNATE.length +
                          4 + CliProtocol.TABLE_TYPE_SYSTEM_TABLE.length +
                          4 + CliProtocol.TABLE_TYPE_SYSTEM_ALTERNATE.length +
                          4 + CliProtocol.TABLE_TYPE_GLOBAL_TEMPORARY.length + 
                          4 + CliProtocol.TABLE_TYPE_LOCAL_TEMPORARY.length + 
                          4 + CliProtocol.TABLE_TYPE_ALIAS.length + 
                          4 + CliProtocol.TABLE_TYPE_SYNONYM.length;

            }
        } else {
            // Each recognized type sets its flag and adds its names. Outside impalaMode, TABLE
            // sends 3 names and VIEW and SYSTEM send 2 each. Unknown names are ignored.
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals("TABLE")) {
                    table = true;
                    typesCount += 1;
                    if ( !conn.impalaMode ) {
                        typesCount += 2;
                        length += 4 + CliProtocol.TABLE_TYPE_TABLE.length +
                                  4 + CliProtocol.TABLE_TYPE_TABLE_ALTERNATE.length +
                                  4 + CliProtocol.TABLE_TYPE_TABLE_SECOND_ALTERNATE.length;
                    }
                } else if (types[i].equals("VIEW")) {
                    view = true;
                    typesCount += 1;
                    if ( !conn.impalaMode ) {
                        typesCount += 1;
                        length += 4 + CliProtocol.TABLE_TYPE_VIEW.length +
                                  4 + CliProtocol.TABLE_TYPE_VIEW_ALTERNATE.length;
                    }
                } else if (types[i].equals("SYSTEM") || types[i].equals("SYSTEM TABLE") ) {
                    system = true;
                    typesCount += 1;
                    if ( !conn.impalaMode ) {
                        typesCount += 1;
                        length += 4 + CliProtocol.TABLE_TYPE_SYSTEM_TABLE.length +
                                  4 + CliProtocol.TABLE_TYPE_SYSTEM_ALTERNATE.length;
                    }
                } else if (types[i].equals("GLOBAL TEMPORARY")) {
                    global = true;
                    typesCount += 1;
                    if ( !conn.impalaMode ) {
                        length += 4 + CliProtocol.TABLE_TYPE_GLOBAL_TEMPORARY.length;
                    }
                } else if (types[i].equals("LOCAL TEMPORARY")) {
                    local = true;
                    typesCount += 1;
                    if ( !conn.impalaMode ) {
                        length += 4 + CliProtocol.TABLE_TYPE_LOCAL_TEMPORARY.length;
                    }
                } else if (types[i].equals("ALIAS")) {
                    alias = true;
                    typesCount += 1;
                    if ( !conn.impalaMode ) {
                        length += 4 + CliProtocol.TABLE_TYPE_ALIAS.length;
                    }
                } else if (types[i].equals("SYNONYM")) {
                    synonym = true;
                    typesCount += 1;
                    if ( !conn.impalaMode ) {
                        length += 4 + CliProtocol.TABLE_TYPE_SYNONYM.length;
                    }
                }
            }
            // In impalaMode with Kerberos, each set flag adds its single name to the length once.
            if ( conn.impalaMode && conn.useKerberos ) {
                length += (table ? 4 + CliProtocol.TABLE_TYPE_TABLE.length : 0) +
                          (view ? 4 + CliProtocol.TABLE_TYPE_VIEW.length : 0) +
                          (system ? 4 + CliProtocol.TABLE_TYPE_SYSTEM_TABLE.length : 0) +
                          (global ? 4 + CliProtocol.TABLE_TYPE_GLOBAL_TEMPORARY.length : 0) +
                          (local ? 4 + CliProtocol.TABLE_TYPE_LOCAL_TEMPORARY.length : 0) +
                          (alias ? 4 + CliProtocol.TABLE_TYPE_ALIAS.length : 0) +
                          (synonym ? 4 + CliProtocol.TABLE_TYPE_SYNONYM.length : 0);
            }
        }

        // When no known type was requested, false is returned and nothing is sent.
        if (!table && !view && !system && !global &&
            !local && !alias && !synonym) {
            // No requested types
            return false;
        }

        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.GET_TABLES.length, CliProtocol.GET_TABLES);
        statementContext.writeSequenceId();                  // TGetTablesReq
        statementContext.writeByte((byte)12);             // field tag  = session handle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(statementContext.sessionHandle.length, statementContext.sessionHandle);
        statementContext.writeByte((byte)11);             // field tag  = catalogName
        statementContext.writeShort((short)2);
        statementContext.writeInt(0);

        statementContext.writeByte((byte)11);             // field tag  = schemaName
        statementContext.writeShort((short)3);
        statementContext.writeInt(schema.length());
        // Each character is written as one byte, so the length field counts characters.
        for(int i=0;i<schema.length();i++) {
            statementContext.writeByte((byte)schema.charAt(i));
        }

        statementContext.writeByte((byte)11);             // field tag  = tableName
        statementContext.writeShort((short)4);
        statementContext.writeInt(table_name.length());
        for(int i=0;i<table_name.length();i++) {
            statementContext.writeByte((byte)table_name.charAt(i));
        }

        statementContext.writeByte((byte)15);             // field tag  = 5 : <List> tableTypes
        statementContext.writeShort((short)5);
        statementContext.writeByte((byte)11);             // list type
        // typesCount is the number of list elements, and the name blocks below must add up to it.
        statementContext.writeInt(typesCount);

        if(table)
        {
            statementContext.writeInt(CliProtocol.TABLE_TYPE_TABLE.length);            // bytes follow
            statementContext.writeBytes(CliProtocol.TABLE_TYPE_TABLE.length, CliProtocol.TABLE_TYPE_TABLE);
            if ( !conn.impalaMode ) {
                statementContext.writeInt(CliProtocol.TABLE_TYPE_TABLE_ALTERNATE.length);
                statementContext.writeBytes(CliProtocol.TABLE_TYPE_TABLE_ALTERNATE.length, CliProtocol.TABLE_TYPE_TABLE_ALTERNATE);
                statementContext.writeInt(CliProtocol.TABLE_TYPE_TABLE_SECOND_ALTERNATE.length);
                statementContext.writeBytes(CliProtocol.TABLE_TYPE_TABLE_SECOND_ALTERNATE.length, CliProtocol.TABLE_TYPE_TABLE_SECOND_ALTERNATE);
            }
        }
        if(view)
        {
            statementContext.writeInt(CliProtocol.TABLE_TYPE_VIEW.length);
            statementContext.writeBytes(CliProtocol.TABLE_TYPE_VIEW.length, CliProtocol.TABLE_TYPE_VIEW);
            if ( !conn.impalaMode ) {
                statementContext.writeInt(CliProtocol.TABLE_TYPE_VIEW_ALTERNATE.length);
                statementContext.writeBytes(CliProtocol.TABLE_TYPE_VIEW_ALTERNATE.length, CliProtocol.TABLE_TYPE_VIEW_ALTERNATE);
            }
        }
        if(system)
        {
            statementContext.writeInt(CliProtocol.TABLE_TYPE_SYSTEM_TABLE.length);
            statementContext.writeBytes(CliProtocol.TABLE_TYPE_SYSTEM_TABLE.length, CliProtocol.TABLE_TYPE_SYSTEM_TABLE);
            if ( !conn.impalaMode ) {
                statementContext.writeInt(CliProtocol.TABLE_TYPE_SYSTEM_ALTERNATE.length);
                statementContext.writeBytes(CliProtocol.TABLE_TYPE_SYSTEM_ALTERNATE.length, CliProtocol.TABLE_TYPE_SYSTEM_ALTERNATE);
            }
        }
        if(global)
        {
            statementContext.writeInt(CliProtocol.TABLE_TYPE_GLOBAL_TEMPORARY.length);
            statementContext.writeBytes(CliProtocol.TABLE_TYPE_GLOBAL_TEMPORARY.length, CliProtocol.TABLE_TYPE_GLOBAL_TEMPORARY);
        }
        if(local)
        {
            statementContext.writeInt(CliProtocol.TABLE_TYPE_LOCAL_TEMPORARY.length);
            statementContext.writeBytes(CliProtocol.TABLE_TYPE_LOCAL_TEMPORARY.length, CliProtocol.TABLE_TYPE_LOCAL_TEMPORARY);
        }
        if(alias)
        {
            statementContext.writeInt(CliProtocol.TABLE_TYPE_ALIAS.length);
            statementContext.writeBytes(CliProtocol.TABLE_TYPE_ALIAS.length, CliProtocol.TABLE_TYPE_ALIAS);
        }
        if(synonym)
        {
            statementContext.writeInt(CliProtocol.TABLE_TYPE_SYNONYM.length);
            statementContext.writeBytes(CliProtocol.TABLE_TYPE_SYNONYM.length, CliProtocol.TABLE_TYPE_SYNONYM);
        }

        statementContext.writeByte((byte)0);             // field stop
        statementContext.writeByte((byte)0);             // field stop
        statementContext.flush();                        // TGetTablesReq
        // The reply is read like an execute reply, so this catalog request also gets an operation
        // handle whose rows are fetched as usual.
        sendRequest(CliProtocol.GET_TABLES_REPLY);
        return true;
    }

    public boolean getSchemas(RowCursor keys)
        throws SQLException {

        releaseLastResultSet();
        SparkSQLImplConnection conn = (SparkSQLImplConnection)statement.connection;
        // catalog name column
        String catalog = (String)keys.getObject(1);
        // A non-empty catalog returns false without sending a request, and blank patterns below
        // become "%".
        if (catalog != null && catalog.length() != 0) {
            return false;
        }

        // schema pattern column
        String schema = (String)keys.getObject(2);
        if (schema == null || schema.length() == 0) {
            schema = "%";
        }

        String table = (String)keys.getObject(3);
        if (table == null || table.length() == 0) {
            table = "%";
        }

        String col = (String)keys.getObject(4);
        if (col == null || col.length() == 0) {
            col = "%";
        }

        int length = -1;
        if ( !conn.impalaMode || conn.useKerberos ) {
            // Name plus 4, the handle field, the empty catalog string and the schema, table and
            // column strings, each string with 3+4 header bytes, and two stop bytes.
            length = CliProtocol.GET_COLUMNS.length + 4 +
                        1 + 2 + statementContext.sessionHandle.length +   // session handle
                        1 + 2 + 4 +                                       // catalogName
                        1 + 2 + 4 + schema.length() +                     // schemaName
                        1 + 2 + 4 + table.length() +                      // tableName
                        1 + 2 + 4 + col.length() +                        // columnName
                        1 + 1;                                            // STOP tags
        }
        pendingError = null;

        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.GET_COLUMNS.length, CliProtocol.GET_COLUMNS);
        statementContext.writeSequenceId();
        statementContext.writeByte((byte)12);             // field tag  = session handle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(statementContext.sessionHandle.length, statementContext.sessionHandle);
        statementContext.writeByte((byte)11);             // field tag  = catalogName
        statementContext.writeShort((short)2);
        statementContext.writeInt(0);

        statementContext.writeByte((byte)11);             // field tag  = schemaName
        statementContext.writeShort((short)3);
        statementContext.writeInt(schema.length());
        for(int i=0;i<schema.length();i++) {
            statementContext.writeByte((byte)schema.charAt(i));
        }

        statementContext.writeByte((byte)11);             // field tag  = tableName
        statementContext.writeShort((short)4);
        statementContext.writeInt(table.length());
        for(int i=0;i<table.length();i++) {
            statementContext.writeByte((byte)table.charAt(i));
        }

        statementContext.writeByte((byte)11);             // field tag  = colName
        statementContext.writeShort((short)5);
        statementContext.writeInt(col.length());
        for(int i=0;i<col.length();i++) {
            statementContext.writeByte((byte)col.charAt(i));
        }

        statementContext.writeByte((byte)0);             // field stop
        statementContext.writeByte((byte)0);             // field stop
        statementContext.flush();
        // The reply provides an operation handle for the rows, as in getTables.
        sendRequest(CliProtocol.GET_COLUMNS_REPLY);
        return true;
    }
    
    public void enableSecurityLayer(KerberosTicket saslClient)
    {
        int qop = saslClient.getQop();
        // Only a protection above 1 (none) switches the security layer on. Keep-alives then stay
        // off until disableSecurityLayer.
        if(1 < qop)
        {
            // wrap the outbound packets
            securityLayerEnabled = true;
            // The writer wraps outgoing data using the ticket's context, message properties,
            // protection level and maximum wrap size.
            statementContext.enableSecurity(saslClient.getContext(), saslClient.getMessageProp(), qop, saslClient.getMaxWrap());
                
            //unwrap the inbound packets
            currentResult.enableSecurity(saslClient.getContext(), saslClient.getMessageProp(), qop);
        }
    }
    
    public void disableSecurityLayer()
    {
        // Both directions stop wrapping, and keep-alives become possible again.
        statementContext.disableSecurity();
        currentResult.disableSecurity();
        securityLayerEnabled = false;
    }
    
    /**
     * Wait for an asynchronous SQL operation to complete.
     * @exception SQLException throws when the operation was canceled
     */
    protected void waitUntilDone()
        throws SQLException
    {
            CliProtocol.OperationState opState;
            boolean sentCancelRequest = false;
            // The delay between polls comes from the connection. Zero or less means polling
            // without sleeping.
            long sleepInterval = ((SparkSQLImplConnection)statement.connection).asyncPollDelayInterval;

            for(;;)
            {
                // Each pass sends a status request for the current operation handle.
                opState = pollState();

                // Any state other than running or pending ends the wait. It returns, unless a
                // cancel was sent or the state is canceled, in which case error 6078 is thrown
                // with state HY008.
                if(CliProtocol.OperationState.RUNNING_STATE != opState
                    && CliProtocol.OperationState.PENDING_STATE != opState)
                {
                    if(false == sentCancelRequest && CliProtocol.OperationState.CANCELED_STATE != opState)
                        return;
                    throw statement.networkConnection.exceptions.create(6078, "HY008");
                }
                // A cancel the statement asks for is sent once. Polling goes on until the server
                // reports a final state.
                if(false == sentCancelRequest && statement.cancelRequested)
                {
                        cancelRequest();
                        statement.cancelRequested = false;
                        sentCancelRequest = true;
                }
                if(sleepInterval > 0L)
                {
                    try
                    {
                            // An interrupt during the sleep is ignored, and polling continues.
                            Thread.sleep(sleepInterval);
                    }
                    catch(InterruptedException e)
                    { }
                }
            }
    }
    
    /**
     * Request the active state of an asynchronous SQL operation.
     * @return operation state.
     * @exception SQLException - Exception
     */
    public CliProtocol.OperationState pollState()
        throws SQLException
    {
        int opState = 0;
        int length;
        byte tag;
        byte fieldTag;
        int errorCode = -1;
        String errorMessage = null;
        String sqlState = null;

        releaseLastResultSet();
        pendingError = null;

        // Name plus 4, 3 plus the handle, and two stop bytes.
        length = CliProtocol.GET_OPERATION_STATUS.length + 4   // GET_OPERATION_STATUS frame
               + 3 + operationHandle.length                   // operationHandle
               + 2;                                           // field stops
        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.GET_OPERATION_STATUS.length, CliProtocol.GET_OPERATION_STATUS);
        statementContext.writeSequenceId();                      // TGetOperationStatusReq
        statementContext.writeByte((byte)12);                 // field tag 1 = operationHandle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(operationHandle.length, operationHandle);
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.flush();
        sendAndCheck(CliProtocol.GET_OPERATION_STATUS_REPLY);

        loop:for(;;)
        {
            if(0 == (tag = currentResult.readByte()))
            {
                // The state value from field 2 is turned into the enum once the reply has ended.
                CliProtocol.OperationState result = CliProtocol.OperationState.fromValue(opState);
                // A server error message becomes pendingError unless the state is canceled or a
                // status error is already pending.
                if(CliProtocol.OperationState.CANCELED_STATE != result && null == pendingError && null != errorMessage)
                {
                    String [] textParams = new String[1];
                    textParams[0] = errorMessage;
                    pendingError = statement.networkConnection.exceptions.createException(6001,
                                           textParams, mapSqlState((SparkSQLImplConnection)statement.connection,
                                                                   errorMessage), errorCode);
                }
                if(null != pendingError)
                    throw pendingError;

                return result;
            }

            switch(currentResult.readShort())
            {
                case 0:                                         // result struct
                    if(12 == tag)
                    {
                        for(;;)
                        {
                            if(0 == (fieldTag = currentResult.readByte()))
                                continue loop;

                            switch(currentResult.readShort())
                            {
                                case 1:                          // Status
                                    if(12 == fieldTag)
                                    {
                                        readStatusMessages();
                                    }
                                    continue;
                                case 2:                          // operation state
                                    // Field 2 carries the numeric operation state.
                                    opState = currentResult.readInt();
                                    continue;
                                case 3:
                                    if((currentResult.readString()).equals("08S01"))
                                        sqlState = "01000";
                                    continue;
                                case 4:                          // errorCode
                                    errorCode = currentResult.readInt();
                                    continue;
                                case 5:                          // errorMessage
                                    errorMessage = currentResult.readString();
                                    continue;
                                default:
                                    // Unknown result fields are skipped using their own tag.
                                    currentResult.skipValue(true, fieldTag);
                                    continue;
                            }
                        }
                    }
                    currentResult.skipValue(false, tag);
                    continue;
                default:
                    currentResult.skipValue(false, tag);
                    continue;
            }
        }//loop
    }
    
    /**
     * Cancel an asynchronous SQL operation.
     * @exception SQLException - Exception
     */
    public void cancelRequest()
        throws SQLException
    {
        // With no operation handle yet, there is nothing to cancel and nothing is sent.
        if(null == operationHandle)
            return;
        byte tag;
        byte fieldTag;

        releaseLastResultSet();
        pendingError = null;
        // Name plus 4, 3 plus the handle, and two stop bytes.
        int length = CliProtocol.CANCEL_OPERATION.length + 4    // CANCEL_OPERATION frame
                   + 3 + operationHandle.length                // operationHandle
                   + 2;                                        // field stops

        prepareRequest(length);
        statementContext.writeBytes(CliProtocol.CANCEL_OPERATION.length, CliProtocol.CANCEL_OPERATION);
        statementContext.writeSequenceId();                      // TCancelOperationReq
        statementContext.writeByte((byte)12);                 // field tag 1 = operationHandle
        statementContext.writeShort((short)1);
        statementContext.writeBytes(operationHandle.length, operationHandle);
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.writeByte((byte)0);                  // field stop
        statementContext.flush();
        sendAndCheck(CliProtocol.CANCEL_OPERATION_REPLY);

        loop:for(;;)
        {
            if(0 == (tag = currentResult.readByte()))
            {
                if(null != pendingError)
                    throw pendingError;
                return;
            }

            switch(currentResult.readShort())
            {
                case 0:                                         // result struct
                    if(12 == tag)
                    {
                        for(;;)
                        {
                            if(0 == (fieldTag = currentResult.readByte()))
                                continue loop;

                            switch(currentResult.readShort())
                            {
                                case 1:                          // Status
                                    if(12 == fieldTag)
                                    {
                                        readStatusMessages();
                                        continue;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            currentResult.skipValue(true, fieldTag);
                        }
                    }
                    currentResult.skipValue(false, tag);
                    continue;
                default:
                    currentResult.skipValue(false, tag);
                    continue;
            }
        }//loop
    }

    @Override
    public InputStream getClobStream(int length)
    {
        // Clob streams are read in binary mode, through readChunk.
        return openBinaryStream(length);
    }

    @Override
    public InputStream getBlobStream(int length)
    {
        // Blob streams are read in row mode, through copyFromBuffer.
        return openRowStream(length);
    }

    /**
     * An InputStream over the current reader that stops after byteLimit bytes. Only read(byte[],
     * int, int) moves data; the other overrides return fixed values.
     */
    public class ResultStream extends InputStream
    {
        int byteLimit;
        boolean binaryMode;

        void open(int length, boolean mode)
        {
            // Resets the shared position and done flag, so any earlier stream from this handler
            // starts over.
            byteLimit = length;
            streamPos = 0;
            binaryMode = mode;
            streamDone = false;
        }

        @Override
        public int available() {return 0;}

        @Override
        public void close() { }

        @Override
        public void mark(int readLimit) { }

        @Override
        public boolean markSupported() {return false;}

        @Override
        public int read() {return 0;}

        @Override
        public int read(byte [] b) {return 0;}

        @Override
        public void reset() { }

        @Override
        public long skip(long n) {return 0L;}

        @Override
        public int read(byte[] buf, int offset, int length) {
            int rc = 0;

            // Returns -1 once byteLimit bytes have been read or streamDone is set.
            if (streamPos == byteLimit || streamDone )
                return -1;

            int count  = length;
            // The count is clipped to what remains. Example: limit 100, position 90 and a request
            // of 20 give 10.
            if (streamPos + length > byteLimit )
                count  = byteLimit - streamPos;

            try {
                if ( !binaryMode ) {
                    rc = copyFromBuffer(buf, offset, count);
                } else {
                    rc = readChunk(buf, offset, length, count);
                    if ( 0 == rc )
                        return -1;
                }
            } catch (Exception ex) {
                Tracer.log(ex);
                return -1;
            }
            // The shared position grows by the bytes delivered, and getFetchSize reports it.
            streamPos += rc;
            return rc;
        }
    }
}
