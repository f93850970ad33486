package com.ibm.clpplus.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The shell's trace, written through java.util.logging (logger "com.ibm.clpplus"): messages at
 * FINE, method entry and exit at FINER.
 */
public class CLPPlusLogger
{
    private static final CLPPlusLogger instance = new CLPPlusLogger();

    private final Logger logger = Logger.getLogger("com.ibm.clpplus");

    public static CLPPlusLogger getInstance()
    {
        return instance;
    }

    public void write(String message)
    {
        logger.fine(message);
    }

    public void entry(Object source, String method)
    {
        logger.logp(Level.FINER, source.getClass().getName(), method, "ENTRY");
    }

    public void exit(Object source, String method, Object result)
    {
        logger.logp(Level.FINER, source.getClass().getName(), method, "RETURN {0}", result);
    }
}
