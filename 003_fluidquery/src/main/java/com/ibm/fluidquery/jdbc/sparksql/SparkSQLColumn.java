/*
 * Builds JDBC column metadata from a server type description and picks the accessor object that
 * reads that column's values. The first constructor identifies the type by comparing a prefix of
 * raw type bytes against the CliProtocol type constants. The second constructor switches on a
 * CliProtocol.TypeIndex value. Both constructors mark every column nullable, fill in name, label,
 * size, precision, scale and sign for the matched type, and then call setType. The first
 * constructor rejects some types with exception 7002. The second constructor accepts every index
 * and falls back to a varchar description for any index it does not list.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseColumnMetadata;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Column metadata built from a server type description. Each column gets the accessor that reads
 * its values; decimal, date and timestamp accessors hold text, which their getObject gives.
 */
public class SparkSQLColumn extends BaseColumnMetadata {

    /**
     * Static footprint String constant.
     */
    private static String footprint = "$Revision$";

    /**
     * An accessor object for the column.
     */
    public ColumnAccessor accessor;

    /**
     * Compares two byte arrays. Used to compare the data buffers returned by
     * column descriptor
     * 
     * @param buf1
     *            byte array to compare.
     * @param buf2
     *            byte array to compare.
     * @param count
     *            Length to use when comparing.
     * 
     * @return true if the first "count" bytes of the byte arrays match, false
     *         otherwise.
     * 
     */
    private boolean bytesEqual(byte[] buf1, byte[] buf2, int count) {
	    // Compares only the first count bytes, starting at index 0. A count of 0 returns true for
	    // any two arrays, and bytes beyond count are ignored.
	    for (int i = 0; i < count; i++) {
	        if (buf1[i] != buf2[i]) return false;
	    }

    	return true;
    }

    /**
     * Class constructor.
     * 
     * @param columnNumber
     *            Column number of the column.
     * @param tableName
     *            Table name of the column.
     * @param typeBytes
     *            Array of bytes containing the column' type.
     * @param length
     *            Number of type bytes to compare.
     * @param precision
     *            Precision of the column (if it applies).
     * @param scale
     *            Scale of the column (if it applies).
     */
    public SparkSQLColumn(int columnNumber, String tableName, String name,
	    byte[] typeBytes, int length, SparkSqlStatement stmt, int precision,
	    int scale) throws SQLException {

	// The cast throws ClassCastException for any other connection class. The connection supplies
	// the maximum string and binary sizes, the string and binary describe codes, and the exception
	// factory used below.
	SparkSQLImplConnection conn = (SparkSQLImplConnection) stmt.connection;

	this.tableName = tableName;
	this.name = name;
	this.label = name;
	// Nullability is set once, before the type is examined, so it is the same for every type.
	this.nullable = ResultSetMetaData.columnNullable;

	// The branches are tried in order, and the first type constant whose first length bytes match
	// wins. If two constants share those leading bytes, the earlier branch decides.
	if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.STRING_TYPE, length)) {
	    this.typeName = "string";
	    this.caseSensitive = true;
	    this.displaySize = conn.getMaxStringSize();
	    this.precision = this.displaySize;
	    // The string type code is taken from the connection rather than from java.sql.Types.
	    // Display size and precision are both the connection's maximum string size.
	    type = conn.stringDescribeCode;
	    
	    this.signed = false;
	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamStringValue(
		    stmt, this);
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.INT_TYPE, length)) {
	    this.typeName = "int";
	    type = Types.INTEGER;

	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.IntegerValue2(
		    stmt, this);
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.BIGINT_TYPE, length)) {
	    this.typeName = "bigint";
	    type = Types.BIGINT;

	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.LongValue(
		    stmt, this);
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.SMALLINT_TYPE, length)) {
	    this.typeName = "smallint";
	    type = Types.SMALLINT;

	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.ShortValue(
		    stmt, this);

	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.BOOLEAN_TYPE, length)) {
	    this.typeName = "boolean";
	    type = Types.BOOLEAN;
	    this.signed = false;
	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.BooleanValue(
		    stmt, this);
		
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.TINYINT_TYPE, length)) {
	    this.typeName = "tinyint";
	    type = Types.TINYINT;

	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.TinyIntValue(
		    stmt, this);

	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.DOUBLE_TYPE, length)) {
	    this.typeName = "double";
	    type = Types.DOUBLE;
	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.DoubleValue2(
		    stmt, this);
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.FLOAT_TYPE, length)) {
	    this.typeName = "float";
	    type = Types.REAL;
	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.FloatValue2(
		    stmt, this);
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.TIMESTAMP_TYPE, length)) {
	    this.typeName = "timestamp";
	    type = Types.TIMESTAMP;
	    this.signed = false;
	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.TimestampStringValue(
			    stmt,this);
	    // As with decimal and date below, the column's Java class is reported as String even
	    // though the JDBC type is TIMESTAMP.
	    this.className = "java.lang.String";
	} 
	else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.BINARY_TYPE, length)) {
	    // These fields are assigned, but the branch then throws, so the constructor never
	    // completes for a binary type here.
	    this.typeName = "binary";
	    this.displaySize = conn.getMaxBinarySize();
	    this.precision = this.displaySize;
	    type = conn.binaryDescribeCode;
	    this.signed = false;

	    // Error 7002 carries the one-based or zero-based column number exactly as passed in,
	    // converted to text.
	    throw conn.exceptions.createException(7002,
		    new String[] { columnNumber + "" });

	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.VARCHAR_TYPE, length)) {
	    this.typeName = "varchar";
	    type = Types.VARCHAR;
	    this.caseSensitive = true;
	    // The precision argument is copied unchanged, so a value of -1 becomes the display size
	    // and precision.
	    this.displaySize = precision;
	    this.precision = this.displaySize;
	    this.signed = false;

	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamStringValue(
		    stmt, this);
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.CHAR_TYPE, length)) {
	    this.typeName = "char";
	    type = Types.CHAR;
	    this.caseSensitive = true;
	    this.displaySize = precision;
	    this.precision = this.displaySize;
	    this.signed = false;

	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamStringValue(
		    stmt, this);
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.DECIMAL_TYPE, length)) {
	    this.typeName = "decimal";
	    type = Types.DECIMAL;
	    // A precision of -1 becomes 38. For example, precision 10 with scale 2 gives display size
	    // 10 + 1 + 1 = 12. Precision -1 with scale -1 gives 38 + 1 + 1 = 40. Precision 5 with
	    // scale 0 gives 6.
	    if (precision == -1) this.precision = 38;
	    else this.precision = precision;
	    // Display size counts one extra character
	    this.displaySize = this.precision + 1;
	    if (scale == -1) this.scale = 38;
	    else this.scale = scale;
	    // plus the decimal point when there is a scale
	    if (this.scale > 0) this.displaySize++;

	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.NumericValue(
		    stmt, this);
	    this.className = "java.lang.String";
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.DATE_TYPE, length)) {
	    this.typeName = "date";
	    type = Types.DATE;
	    this.signed = false;
	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamStringValue(
		    stmt, this);
	    this.className = "java.lang.String";
	    
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.NULL_TYPE, length)) {
	    this.typeName = "null";
	    type = Types.NULL;
	    this.signed = false;
	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamStringValue(
		    stmt, this);
	} else if (bytesEqual(typeBytes,
		com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol.VOID_TYPE, length)) {
	    this.typeName = "void";
	    type = Types.NULL;

	    this.signed = false;
	    throw conn.exceptions.createException(7002,
		    new String[] { columnNumber + "" });

	} else {
	    // Any type bytes matching none of the constants above end up here, with the same 7002
	    // error as binary and void.
	    throw conn.exceptions.createException(7002,
		    new String[] { columnNumber + "" });
	}

	// This line is reached only by branches that did not throw, with type holding either a Types
	// constant or a code taken from the connection.
	this.setType(type);
    }
    
    public SparkSQLColumn(int columnNumber, String tableName, String name,
    	    CliProtocol.TypeIndex typeIndex, SparkSqlStatement stmt, int precision,
    	    int scale) throws SQLException {

    	// This constructor selects by an enum index instead of by bytes, so no unknown input can
    	// cause a throw. The default case absorbs anything not listed.
    	SparkSQLImplConnection conn = (SparkSQLImplConnection) stmt.connection;

    	this.tableName = tableName;
    	this.name = name;
    	this.label = name;
    	this.nullable = ResultSetMetaData.columnNullable;

        switch (typeIndex) {

        case BOOLEAN_TYPE_INDEX:
    	    this.typeName = "boolean";
    	    type = Types.BOOLEAN;
    	    this.signed = false;
    	    // This constructor uses a different accessor class for each type than the byte-based
    	    // constructor does, such as BooleanArrayValue here instead of BooleanValue.
    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.BooleanArrayValue(
    		    stmt, this);
    	    break;

        case TINYINT_TYPE_INDEX:
    	    this.typeName = "tinyint";
    	    type = Types.TINYINT;

    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.BinaryValue3(stmt, this);
    	    break;

        case SMALLINT_TYPE_INDEX:
    	    this.typeName = "smallint";
    	    type = Types.SMALLINT;

    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.IntValue(stmt, this);
    	    break;

        case INT_TYPE_INDEX:
    	    this.typeName = "int";
    	    type = Types.INTEGER;

    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.IntegerValue(stmt, this);
    	    break;

        case BIGINT_TYPE_INDEX:
    	    this.typeName = "bigint";
    	    type = Types.BIGINT;

    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.BigIntValue(stmt, this);
    	    break;

        case FLOAT_TYPE_INDEX:
    	    this.typeName = "float";
    	    type = Types.REAL;
    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.FloatValue(stmt, this);
    	    break;

        case DOUBLE_TYPE_INDEX:
    	    this.typeName = "double";
    	    type = Types.DOUBLE;
    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.DoubleValue(stmt, this);
    	    break;

        case STRING_TYPE_INDEX:
    	    this.typeName = "string";
    	    this.caseSensitive = true;
    	    this.displaySize = conn.getMaxStringSize();
    	    this.precision = this.displaySize;
    	    type = conn.stringDescribeCode;

    	    this.signed = false;
    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamedStringValue(
    		    stmt, this);
    	    break;

        case TIMESTAMP_TYPE_INDEX:
    	    this.typeName = "timestamp";
    	    type = Types.TIMESTAMP;
    	    this.signed = false;
    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.TimestampValue(
    			    stmt,this);
    	    this.className = "java.lang.String";
    	    break;

        // Unlike the byte-based constructor, binary is accepted here and gets a BinaryValue
        // accessor, with sizes taken from the connection's binary limit.
        case BINARY_TYPE_INDEX:
    	    this.typeName = "binary";
    	    this.displaySize = conn.getMaxBinarySize();
    	    this.precision = this.displaySize;
    	    type = conn.binaryDescribeCode;
    	    this.signed = false;

    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.BinaryValue(stmt, this);
    	    
    	    break;
        case DECIMAL_TYPE_INDEX:
    	    this.typeName = "decimal";
    	    type = Types.DECIMAL;
    	    // The defaults and arithmetic match the byte-based decimal branch, for example
    	    // precision 18 with scale 0 gives display size 19.
    	    if (precision == -1) this.precision = 38;
    	    else this.precision = precision;
    	    // Display size counts one extra character
    	    this.displaySize = this.precision + 1;
    	    if (scale == -1) this.scale = 38;
    	    else this.scale = scale;
    	    // plus the decimal point when there is a scale
    	    if (this.scale > 0) this.displaySize++;

    	    // Decimal values are read through VarCharValue, and the reported Java class is String.
    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.VarCharValue(stmt, this);
    	    this.className = "java.lang.String";
    	    break;

        case NULL_TYPE_INDEX:
    	          this.typeName = "null";
                  type = Types.NULL;
        	      this.signed = false;
        	      this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamedStringValue(
        	    	    stmt, this);
        	      break;
        case DATE_TYPE_INDEX:
            	    this.typeName = "date";
                        type = Types.DATE;
            	    this.signed = false;
            	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.StreamedStringValue(
            		    stmt, this);
            	    this.className = "java.lang.String";
            	    break;
        case CHAR_TYPE_INDEX:
            this.typeName = "char";
            type = Types.CHAR;
            this.caseSensitive = true;
            // A missing precision of -1 becomes 255. For example, char(10) gives display size and
            // precision 10.
            this.displaySize = precision == -1 ? 255 : precision;
            this.precision = this.displaySize;
            this.signed = false;

            this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.ArrayValue(
        	    stmt, this);
            break;  
        // Unlisted indexes are described as VARCHAR with an ArrayValue accessor. A precision of -1
        // becomes 65535.
        default : // Attempt to treat unknown type as String.
    	    this.typeName = "varchar";
    	    type = Types.VARCHAR;
    	    this.caseSensitive = true;
    	    this.displaySize = precision == -1 ? 65535 : precision;
    	    this.precision = this.displaySize;
    	    this.signed = false;

    	    this.accessor = new com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2.ArrayValue(
    		    stmt, this);		    
    	    
    	    break;
        }

        // setType receives the type before the timestamp adjustment below. Only displaySize,
        // precision and scale are changed after this call.
        this.setType(type);
        
        // Fixed timestamp length, precision and scale for these server versions.
        if ((type == Types.TIMESTAMP) && (conn.sparkSqlMode)
                && ((conn.majorVersion > 1) || (conn.minorVersion >= 5)))
        {
            // The version test passes when the major version is above 1 or the minor version is at
            // least 5. For example, 1.5 and 2.0 pass, 1.4 fails, and 0.5 also passes through the
            // minor test. Display size 26 with scale 6 replaces whatever the switch set.
            this.displaySize = 26;
            this.precision = this.displaySize;
            this.scale = 6;
        }
        
    }
}
