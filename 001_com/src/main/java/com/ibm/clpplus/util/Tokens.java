package com.ibm.clpplus.util;

/**
 * Words of the SQL statements the shell runs, lowercased as the handlers compare them, and fixed
 * message parts.
 */
public class Tokens
{
    public static final String EXCEPTION_MESSAGE = "Exception: ";
    public static final String INSERT = "insert";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
    public static final String CREATE = "create";
    public static final String SELECT = "select";
}
