/*
 * Turns CSV text into a JSON array of objects, one per data record, keyed by the header record's
 * field names. readArray calls readRecord once for the header and then once per record until
 * readRecord returns null at end of input. Quoted fields keep commas and line breaks, and a
 * doubled quote inside them yields one quote.
 */
package com.ibm.fluidquery.sforcephoenix.api.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;

/**
 * Reads CSV (RFC 4180: fields separated by commas, quoted with '"' where they hold commas, quotes
 * or line breaks) whose first line names the columns.
 */
public class CsvReader
{
    /** The rows as objects whose fields are the named columns' text. */
    public ArrayNode readArray(InputStream in, Charset charset)
    {
        ArrayNode rows = StringUtils.OBJECT_MAPPER.createArrayNode();
        try (Reader reader = new BufferedReader(new InputStreamReader(in, charset)))
        {
            // Empty input has no header, so the result is an empty array.
            List<String> header = readRecord(reader);
            if (header == null)
                return rows;
            List<String> record;
            while ((record = readRecord(reader)) != null)
            {
                ObjectNode row = rows.addObject();
                // Keys come from the header: a short record gets null for its missing columns,
                // extra fields past the header are dropped, and a repeated header name keeps the
                // later column's value.
                for (int i = 0; i < header.size(); i++)
                    row.put(header.get(i), i < record.size() ? record.get(i) : null);
            }
            return rows;
        }
        catch (IOException e)
        {
            // The reader is closed by try-with-resources first; the IOException is turned into the
            // driver's error.
            throw ErrorFactory.fromIOException(e);
        }
    }

    /** The fields of the next record, or null at the end; the reader must support mark. */
    public static List<String> readRecord(Reader reader) throws IOException
    {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean any = false;
        int c;
        while ((c = reader.read()) != -1)
        {
            any = true;
            if (inQuotes)
            {
                if (c != '"')
                    field.append((char) c);
                else
                {
                    // Marks before peeking so a character after the closing quote can be pushed
                    // back; for "a""b" the peek sees the second quote and appends one, giving a"b.
                    reader.mark(1);
                    int next = reader.read();
                    if (next == '"')
                        field.append('"');
                    else
                    {
                        inQuotes = false;
                        // At end of input there is nothing to push back, so reset is skipped.
                        if (next != -1)
                            reader.reset();
                    }
                }
            }
            else if (c == '"')
                inQuotes = true;
            else if (c == ',')
            {
                fields.add(field.toString());
                field.setLength(0);
            }
            else if (c == '\n')
            {
                fields.add(field.toString());
                return fields;
            }
            else if (c != '\r')
                field.append((char) c);
        }
        // Null only when no character was read, so after a final line break the next call ends the
        // loop; a blank line in the middle yields one empty field instead.
        if (!any)
            return null;
        fields.add(field.toString());
        return fields;
    }
}
