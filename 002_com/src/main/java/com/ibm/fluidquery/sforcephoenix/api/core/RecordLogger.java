package com.ibm.fluidquery.sforcephoenix.api.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The driver's logger: a java.util.logging logger with a record under construction. Callers
 * build a record with the fluent calls (entry, append, with, param, section, put, add ...) and
 * write it with log(level, source); the record is then cleared. One logger serves one
 * connection at a time.
 */
public class RecordLogger
{
    protected final Logger target;

    private final StringBuilder record = new StringBuilder();

    public RecordLogger(String name)
    {
        target = Logger.getLogger(name);
    }

    public boolean isLoggable(Level level)
    {
        return target.isLoggable(level);
    }

    public boolean isEnabled()
    {
        return isLoggable(Level.CONFIG);
    }

    public boolean isFineEnabled()
    {
        return isLoggable(Level.FINE);
    }

    public boolean isDebugEnabled()
    {
        return isLoggable(Level.FINEST);
    }

    /** Starts a new record. */
    public RecordLogger entry()
    {
        return clear();
    }

    public RecordLogger clear()
    {
        record.setLength(0);
        return this;
    }

    public RecordLogger append(String text)
    {
        record.append(text);
        return this;
    }

    public RecordLogger message(String text)
    {
        return separate().append(text);
    }

    public RecordLogger param(Object value)
    {
        return separate().append(String.valueOf(value));
    }

    public RecordLogger withParam(Object value)
    {
        return entry().param(value);
    }

    public RecordLogger with(String name, Object value)
    {
        return separate().append(name).append("=").append(String.valueOf(value));
    }

    public RecordLogger withFlag(String name, boolean value)
    {
        return with(name, value);
    }

    public RecordLogger withText(String name, String value)
    {
        return with(name, value == null ? "null" : '"' + value + '"');
    }

    public RecordLogger put(String name, Object value)
    {
        return with(name, value);
    }

    public RecordLogger add(String name, Object value)
    {
        return with(name, value);
    }

    /** Opens a named section; the entries after it belong to it. */
    public RecordLogger section(String name)
    {
        return separate().append("[").append(name).append("]");
    }

    public RecordLogger beginGroup(String name)
    {
        return separate().append(name).append(" {");
    }

    public RecordLogger endGroup()
    {
        return append(" }");
    }

    private RecordLogger separate()
    {
        if (record.length() > 0 && record.charAt(record.length() - 1) != ' ')
        {
            record.append(' ');
        }
        return this;
    }

    /**
     * Writes the record built so far, tagged with its source, and clears it. With no record the
     * text itself is written.
     */
    public void log(Level level, String source)
    {
        log(level, source, (Throwable) null);
    }

    /** Writes a message tagged with its source. */
    public void log(Level level, String source, String message)
    {
        message(message).log(level, source);
    }

    public void log(Level level, String source, Throwable thrown)
    {
        if (target.isLoggable(level))
        {
            String text = record.length() == 0 ? source : source + ": " + record;
            target.log(level, text, thrown);
        }
        record.setLength(0);
    }
}
