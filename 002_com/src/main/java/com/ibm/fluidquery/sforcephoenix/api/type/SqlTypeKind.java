package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * The formats a field's values may have besides a pattern of its own: the SQL defaults (DEFAULT),
 * epoch milliseconds (MILLIS), SQL literals such as time'12:30:00' (SQL_LITERAL) and quoted text
 * (QUOTED). A field's format is one of these constants (compared by identity) or a pattern.
 */
public class SqlTypeKind
{
    public static final String DEFAULT = "default";
    public static final String MILLIS = "millis";
    public static final String SQL_LITERAL = "sql";
    public static final String QUOTED = "quoted";
}
