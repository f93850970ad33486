package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.ColumnMetadata;
import com.ibm.fluidquery.postgresql.jdbc.base.DatabaseMetaDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ResultSetBase;
import com.ibm.fluidquery.postgresql.jdbc.base.RowCursor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

/**
 * DatabaseMetaData of the SparkSQL driver. Tables, columns, schemas and index information come
 * from the driver's query cursors (show tables, describe, show schemas); the column types of the
 * server are described by getTypeInfo and getColumnMetadata.
 */
public class SparkSQLDatabaseMetaData extends DatabaseMetaDataBase {
    private static final String[] TABLES = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
            "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };
    private static final String[] COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
            "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
            "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
            "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT" };
    private static final String[] INDEX_INFO = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE",
            "INDEX_QUALIFIER", "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY",
            "PAGES", "FILTER_CONDITION" };
    private static final String[] SCHEMAS = { "TABLE_SCHEM", "TABLE_CATALOG" };

    private final SparkSQLImplConnection connection;

    public SparkSQLDatabaseMetaData(SparkSQLImplConnection connection) {
        this.connection = connection;
    }

    @Override
    public String[] getColumnNames(int queryKind) {
        switch (queryKind) {
        case 1:
            return TABLES;
        case 2:
            return COLUMNS;
        case 13:
            return INDEX_INFO;
        case 15:
            return SCHEMAS;
        default:
            return new String[0];
        }
    }

    @Override
    public String getProductName() {
        return connection.productName;
    }

    @Override
    public String getProductVersion() {
        return connection.serverVersion;
    }

    /**
     * The cursor of a metadata call; its arguments are those of the DatabaseMetaData method
     * (getSchemas: pattern first, then catalog), the pattern arguments marked as such.
     */
    @Override
    public ResultSetBase createCursor(int queryKind, Object[] args) throws SQLException {
        SparkSqlStatement statement = (SparkSqlStatement) connection.createImplStatement(
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        statement.initialize(connection, connection.warnings);
        // As setSQL starts every statement: with asynchronous execution the cursors' queries
        // are waited for before their rows are read.
        statement.hasResultSet = statement.cancelSupported;
        ResultSetBase cursor;
        switch (queryKind) {
        case 1:
            cursor = new TablesCursor(statement, new RowCursor(new boolean[] { false, true, true, false }, args));
            break;
        case 2:
            cursor = new ColumnsCursor(statement, new RowCursor(new boolean[] { false, true, true, true }, args));
            break;
        case 13:
            cursor = new IndexInfoCursor(statement, new RowCursor(new boolean[args.length], args));
            break;
        case 15:
            cursor = new SchemasCursor(statement,
                    new RowCursor(new boolean[] { true, false }, args.length > 1 ? args[1] : null, args[0]));
            break;
        default:
            return null;
        }
        cursor.setImplStatement(statement);
        return cursor;
    }

    /** Columns are described by queries: nothing to prepare. */
    public void describeColumns(RowCursor arguments) {
    }

    /**
     * What DatabaseMetaData reports for a type of the server (its name in lower case, without
     * length or precision).
     */
    public ColumnMetadata getTypeInfo(String typeName) {
        switch (typeName) {
        case "boolean":
            return new ColumnMetadata(Types.BOOLEAN, 1, 0, null);
        case "tinyint":
            return new ColumnMetadata(Types.TINYINT, 3, 0, 10);
        case "smallint":
            return new ColumnMetadata(Types.SMALLINT, 5, 0, 10);
        case "int":
        case "integer":
            return new ColumnMetadata(Types.INTEGER, 10, 0, 10);
        case "bigint":
            return new ColumnMetadata(Types.BIGINT, 19, 0, 10);
        case "float":
            return new ColumnMetadata(Types.REAL, 7, 7, 10);
        case "double":
            return new ColumnMetadata(Types.DOUBLE, 15, 15, 10);
        case "decimal":
            return new ColumnMetadata(Types.DECIMAL, 10, 0, 10);
        case "date":
            return new ColumnMetadata(Types.DATE, 10, 0, null);
        case "timestamp":
            return new ColumnMetadata(Types.TIMESTAMP, 26, 6, null);
        case "binary":
            return new ColumnMetadata(connection.binaryDescribeCode, connection.getMaxBinarySize(), 0, null);
        case "char":
            return new ColumnMetadata(Types.CHAR, 255, 0, null);
        case "varchar":
            return new ColumnMetadata(Types.VARCHAR, 65535, 0, null);
        case "void":
        case "null":
            return new ColumnMetadata(Types.NULL, 0, 0, null);
        default:
            // string and the complex types (array, map, struct), which the server sends as text
            return new ColumnMetadata(connection.stringDescribeCode, connection.getMaxStringSize(), 0, null);
        }
    }

    /**
     * What DatabaseMetaData reports for a column type as describe gives it, e.g. "decimal(12,3)"
     * (precision 12, scale 3) or "array&lt;int&gt;".
     */
    public ColumnMetadata getColumnMetadata(String typeText) {
        String text = typeText == null ? "" : typeText.trim().toLowerCase(Locale.ROOT);
        int end = 0;
        while (end < text.length() && Character.isLetter(text.charAt(end)))
            end++;
        ColumnMetadata info = getTypeInfo(text.substring(0, end));
        int comma = text.indexOf(',');
        int close = text.indexOf(')');
        int open = text.indexOf('(');
        if (text.startsWith("decimal") && open > 0 && comma > open && close > comma) {
            info = new ColumnMetadata(Types.DECIMAL, Integer.parseInt(text.substring(open + 1, comma).trim()), 0, 10);
            info.decimalDigits = Short.valueOf(text.substring(comma + 1, close).trim());
        }
        return info;
    }
}
