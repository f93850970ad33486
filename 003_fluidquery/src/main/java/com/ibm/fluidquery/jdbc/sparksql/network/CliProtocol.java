package com.ibm.fluidquery.jdbc.sparksql.network;

import java.nio.charset.StandardCharsets;

/**
 * Constants of the Thrift CLI service protocol: the strict binary message headers of the requests,
 * the method names that start each reply, the SASL start of a session and the enumerations of the
 * service description (protocol versions, operation states, type ids).
 */
public final class CliProtocol
{
    private CliProtocol()
    {
    }

    /**
     * Request header: protocol version and message type call (0x80010001), the name length and the
     * method name. The sequence id follows, written by PacketWriter.writeSequenceId.
     */
    private static byte[] request(String method)
    {
        byte[] name = method.getBytes(StandardCharsets.US_ASCII);
        byte[] header = new byte[8 + name.length];
        header[0] = (byte)0x80;
        header[1] = 0x01;
        header[2] = 0x00;
        header[3] = 0x01;
        header[4] = (byte)(name.length >> 24);
        header[5] = (byte)(name.length >> 16);
        header[6] = (byte)(name.length >> 8);
        header[7] = (byte)name.length;
        System.arraycopy(name, 0, header, 8, name.length);
        return header;
    }

    private static byte[] ascii(String text)
    {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static final byte[] OPEN_SESSION            = request("OpenSession");
    public static final byte[] CLOSE_SESSION           = request("CloseSession");
    public static final byte[] GET_INFO                = request("GetInfo");
    public static final byte[] EXECUTE_STATEMENT       = request("ExecuteStatement");
    public static final byte[] GET_TABLES              = request("GetTables");
    public static final byte[] GET_COLUMNS             = request("GetColumns");
    public static final byte[] GET_OPERATION_STATUS    = request("GetOperationStatus");
    public static final byte[] CANCEL_OPERATION        = request("CancelOperation");
    public static final byte[] CLOSE_OPERATION         = request("CloseOperation");
    public static final byte[] GET_RESULT_SET_METADATA = request("GetResultSetMetadata");
    public static final byte[] FETCH_RESULTS           = request("FetchResults");

    /** Method names as they come back in a reply, after the version and the name length. */
    public static final byte[] OPEN_SESSION_REPLY            = ascii("OpenSession");
    public static final byte[] CLOSE_SESSION_REPLY           = ascii("CloseSession");
    public static final byte[] GET_INFO_REPLY                = ascii("GetInfo");
    public static final byte[] EXECUTE_STATEMENT_REPLY       = ascii("ExecuteStatement");
    public static final byte[] GET_TABLES_REPLY              = ascii("GetTables");
    public static final byte[] GET_COLUMNS_REPLY             = ascii("GetColumns");
    public static final byte[] GET_OPERATION_STATUS_REPLY    = ascii("GetOperationStatus");
    public static final byte[] CANCEL_OPERATION_REPLY        = ascii("CancelOperation");
    public static final byte[] CLOSE_OPERATION_REPLY         = ascii("CloseOperation");
    public static final byte[] GET_RESULT_SET_METADATA_REPLY = ascii("GetResultSetMetadata");
    public static final byte[] FETCH_RESULTS_REPLY           = ascii("FetchResults");

    /** Unframed session start of the Impala flavour: the same OpenSession call. */
    public static final byte[] OPEN_SESSION_HEADER = OPEN_SESSION;
    public static final byte[] OPEN_SESSION_NAME   = OPEN_SESSION_REPLY;

    /**
     * SASL start of a binary connection: status START (1), mechanism length, "PLAIN", then status
     * COMPLETE (5); the 4-byte length and the credentials follow.
     */
    public static final byte[] AUTH_REQUEST = {1, 0, 0, 0, 5, 'P', 'L', 'A', 'I', 'N', 5};
    /** The same start; with impersonation only the credentials differ. */
    public static final byte[] AUTH_REQUEST_IMPERSONATE = AUTH_REQUEST;

    /** OpenSession configuration key naming the user to impersonate. */
    public static final byte[] IMPERSONATE_USER_FIELD = ascii("hive.server2.proxy.user");
    /** OpenSession configuration key of the Impala default limit of ORDER BY. */
    public static final byte[] ORDER_BY_LIMIT_KEY = ascii("DEFAULT_ORDER_BY_LIMIT");

    /** Type qualifier keys of a primitive type entry. */
    public static final byte[] LENGTH_QUALIFIER    = ascii("characterMaximumLength");
    public static final byte[] PRECISION_QUALIFIER = ascii("precision");
    public static final byte[] SCALE_QUALIFIER     = ascii("scale");

    /** Table types of GetTables. */
    public static final byte[] TABLE_TYPE_TABLE                  = ascii("TABLE");
    public static final byte[] TABLE_TYPE_TABLE_ALTERNATE        = ascii("MANAGED_TABLE");
    public static final byte[] TABLE_TYPE_TABLE_SECOND_ALTERNATE = ascii("EXTERNAL_TABLE");
    public static final byte[] TABLE_TYPE_VIEW                   = ascii("VIEW");
    public static final byte[] TABLE_TYPE_VIEW_ALTERNATE         = ascii("VIRTUAL_VIEW");
    public static final byte[] TABLE_TYPE_SYSTEM_TABLE           = ascii("SYSTEM TABLE");
    public static final byte[] TABLE_TYPE_SYSTEM_ALTERNATE       = ascii("INDEX_TABLE");
    public static final byte[] TABLE_TYPE_GLOBAL_TEMPORARY       = ascii("GLOBAL TEMPORARY");
    public static final byte[] TABLE_TYPE_LOCAL_TEMPORARY        = ascii("LOCAL TEMPORARY");
    public static final byte[] TABLE_TYPE_ALIAS                  = ascii("ALIAS");
    public static final byte[] TABLE_TYPE_SYNONYM                = ascii("SYNONYM");

    /** Type names of the server. */
    public static final byte[] BOOLEAN_TYPE   = ascii("boolean");
    public static final byte[] TINYINT_TYPE   = ascii("tinyint");
    public static final byte[] SMALLINT_TYPE  = ascii("smallint");
    public static final byte[] INT_TYPE       = ascii("int");
    public static final byte[] BIGINT_TYPE    = ascii("bigint");
    public static final byte[] FLOAT_TYPE     = ascii("float");
    public static final byte[] DOUBLE_TYPE    = ascii("double");
    public static final byte[] STRING_TYPE    = ascii("string");
    public static final byte[] TIMESTAMP_TYPE = ascii("timestamp");
    public static final byte[] BINARY_TYPE    = ascii("binary");
    public static final byte[] DECIMAL_TYPE   = ascii("decimal");
    public static final byte[] NULL_TYPE      = ascii("null");
    public static final byte[] DATE_TYPE      = ascii("date");
    public static final byte[] VARCHAR_TYPE   = ascii("varchar");
    public static final byte[] CHAR_TYPE      = ascii("char");
    public static final byte[] VOID_TYPE      = ascii("void");

    /** Type names indexed by type id (TypeIndex order); the primitive entries are the arrays above. */
    public static final byte[][] TYPE_NAMES = {
        BOOLEAN_TYPE, TINYINT_TYPE, SMALLINT_TYPE, INT_TYPE, BIGINT_TYPE, FLOAT_TYPE, DOUBLE_TYPE,
        STRING_TYPE, TIMESTAMP_TYPE, BINARY_TYPE, ascii("array"), ascii("map"), ascii("struct"),
        ascii("uniontype"), ascii("user_defined"), DECIMAL_TYPE, NULL_TYPE, DATE_TYPE, VARCHAR_TYPE,
        CHAR_TYPE, ascii("interval_year_month"), ascii("interval_day_time"), ascii("timestamp with local time zone")
    };

    /** Text of a null value in a row of the old row format, and its lower case form. */
    public static final byte[] NULL_MARKER     = ascii("NULL");
    public static final byte[] NULL_MARKER_ALT = ascii("null");

    /** Client protocol versions, in the service's order (the ordinal is the wire value). */
    public enum ProtocolVersion
    {
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V1,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V2,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V3,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V4,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V5,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V6,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V7,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V8,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V9,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V10,
        QE_SPARKSQL_CLI_SERVICE_PROTOCOL_V11
    }

    /** Server generation: row results before protocol V6, column results from V6 on. */
    public enum ServerKind
    {
        SPARKSQL_SERVER2,
        SPARKSQL_SERVER2C
    }

    /** Operation states, in the service's order (the ordinal is the wire value). */
    public enum OperationState
    {
        INITIALIZED_STATE,
        RUNNING_STATE,
        FINISHED_STATE,
        CANCELED_STATE,
        CLOSED_STATE,
        ERROR_STATE,
        UKNOWN_STATE,
        PENDING_STATE,
        TIMEDOUT_STATE;

        public static OperationState fromValue(int value)
        {
            OperationState[] states = values();
            return value >= 0 && value < states.length ? states[value] : UKNOWN_STATE;
        }
    }

    /** Type ids, in the service's order (the ordinal is the wire value). */
    public enum TypeIndex
    {
        BOOLEAN_TYPE_INDEX,
        TINYINT_TYPE_INDEX,
        SMALLINT_TYPE_INDEX,
        INT_TYPE_INDEX,
        BIGINT_TYPE_INDEX,
        FLOAT_TYPE_INDEX,
        DOUBLE_TYPE_INDEX,
        STRING_TYPE_INDEX,
        TIMESTAMP_TYPE_INDEX,
        BINARY_TYPE_INDEX,
        ARRAY_TYPE_INDEX,
        MAP_TYPE_INDEX,
        STRUCT_TYPE_INDEX,
        UNION_TYPE_INDEX,
        USER_DEFINED_TYPE_INDEX,
        DECIMAL_TYPE_INDEX,
        NULL_TYPE_INDEX,
        DATE_TYPE_INDEX,
        VARCHAR_TYPE_INDEX,
        CHAR_TYPE_INDEX,
        INTERVAL_YEAR_MONTH_TYPE_INDEX,
        INTERVAL_DAY_TIME_TYPE_INDEX,
        TIMESTAMPLOCALTZ_TYPE_INDEX
    }
}
