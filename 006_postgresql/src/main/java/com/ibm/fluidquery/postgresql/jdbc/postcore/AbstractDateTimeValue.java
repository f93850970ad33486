package com.ibm.fluidquery.postgresql.jdbc.postcore;

/**
 * Base of the date and time values read as text; the parsed fields stay valid while cached.
 */
public abstract class AbstractDateTimeValue extends AbstractByteValue {

    public AbstractDateTimeValue(AbstractPostgresConnection conn, int typeId, int size) {
        super(conn.jdbcConnection, typeId, size);
    }
}
