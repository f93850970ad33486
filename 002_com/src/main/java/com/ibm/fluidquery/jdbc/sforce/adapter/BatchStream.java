package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.CsvReader;

/**
 * Reads CSV results of the server: a whole report or batch result into a RowTable, or the result
 * streams of a bulk query (one CSV per stream, each with its header line) as one BatchResultSet
 * whose rows are handed on one by one.
 */
class BatchStream
{
    private final SForceErrorFactory errors;

    private InputStream[] streams = new InputStream[0];

    private int headerRow;

    private final List<String[]> rows = new ArrayList<String[]>();

    private int next;

    private BatchResultSet resultSet;

    BatchStream(SForceErrorFactory errors)
    {
        this.errors = errors;
    }

    /**
     * Reads a CSV result whose opening quote the caller has already read: its header names the
     * columns of the table.
     */
    RowTable parse(BufferedReader in) throws IOException
    {
        StringBuilder text = new StringBuilder("\"");
        char[] buf = new char[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            text.append(buf, 0, n);
        BufferedReader reader = new BufferedReader(new StringReader(text.toString()));
        List<String> header = CsvReader.readRecord(reader);
        RowTable table = new RowTable(header.toArray(new String[0]), errors);
        List<String> record;
        while ((record = CsvReader.readRecord(reader)) != null)
        {
            if (record.size() == 1 && record.get(0).isEmpty())
                continue;
            table.addRow(record.toArray(new String[0]));
        }
        table.finish();
        return table;
    }

    void setStreams(InputStream[] streams)
    {
        this.streams = streams;
    }

    /** The line (0 based) of each stream that names the columns. */
    void setHeaderRow(int headerRow)
    {
        this.headerRow = headerRow;
    }

    /** Reads the streams; the result's rows are then read with nextRow. */
    BatchResultSet read()
    {
        resultSet = new BatchResultSet(errors, this);
        rows.clear();
        next = 0;
        try
        {
            for (InputStream s : streams)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(s, StandardCharsets.UTF_8));
                List<String> record;
                int line = 0;
                while ((record = CsvReader.readRecord(reader)) != null)
                {
                    if (line++ == headerRow)
                    {
                        if (resultSet.getColumnCount() == 0)
                            resultSet.setColumnNames(record.toArray(new String[0]));
                        continue;
                    }
                    if (line <= headerRow)
                        continue;
                    if (record.size() == 1 && record.get(0).isEmpty())
                        continue;
                    // A query result leaves a null field empty.
                    record.replaceAll(v -> v.isEmpty() ? null : v);
                    rows.add(record.toArray(new String[0]));
                }
                reader.close();
            }
        }
        catch (IOException e)
        {
            throw ErrorFactory.fromIOException(e);
        }
        resultSet.setRowCount(rows.size());
        return resultSet;
    }

    /** Makes the next row the current row of the result set. */
    void nextRow()
    {
        if (next < rows.size())
            resultSet.setValues(rows.get(next++));
    }

    /** Closes the streams. */
    void closeBatch()
    {
        for (InputStream s : streams)
        {
            try
            {
                s.close();
            }
            catch (IOException e)
            {
                // nothing more is read from it
            }
        }
    }
}
