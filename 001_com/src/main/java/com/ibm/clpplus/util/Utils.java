/*
 * Writes the shell's text to standard output; print flushes at once, and displayMessages goes
 * through println.
 */
package com.ibm.clpplus.util;

import com.ibm.clpplus.common.Settings;

/**
 * Console output of the shell.
 */
public class Utils
{
    public static void print(String text, Settings s)
    {
        System.out.print(text);
        // Flushes here because text without a line end may otherwise stay buffered and not show.
        System.out.flush();
    }

    public static void println(String text, Settings s)
    {
        System.out.println(text);
    }

    public static void displayMessages(String messages, Settings s)
    {
        println(messages, s);
    }
}
