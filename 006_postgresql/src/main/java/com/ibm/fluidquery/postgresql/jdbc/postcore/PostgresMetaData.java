/*
 * Turns a metadata request kind and its arguments into the catalog query text built by
 * GreenplumMetadataQueries, and gives the JDBC column names of each kind's result. getQuery and
 * getColumnNames use the same kind numbers, so a kind added to one needs its pair in the other;
 * kinds that neither handles get a null query and no column names. The product name and version
 * come from fields of the connection, which must be an AbstractPostgresConnection or the cast
 * fails.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.jdbc.greenplum.GreenplumMetadataQueries;
import com.ibm.fluidquery.postgresql.jdbc.base.MetaDataInfo;
import com.ibm.fluidquery.postgresql.jdbc.base.MetadataParams;
import com.ibm.fluidquery.postgresql.jdbc.base.ResultSetInfo;

import java.sql.SQLException;

/**
 * The catalog queries of a PostgreSQL or Greenplum connection (GreenplumMetadataQueries), read by
 * MetaDataResult, which rewrites the columns of each query kind into the JDBC layout.
 */
public class PostgresMetaData extends MetaDataInfo {

	/**
	 * Shared result columns of the exported, imported and cross-reference key kinds; their 1-based
	 * positions match the parameter slots those kinds fill: 2 and 3 for PKTABLE_SCHEM and
	 * PKTABLE_NAME, 6 and 7 for FKTABLE_SCHEM and FKTABLE_NAME.
	 */
	private static final String[] KEYS = { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME",
			"FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE",
			"FK_NAME", "PK_NAME", "DEFERRABILITY" };

	@Override
	public String getQuery(int kind, Object[] args) throws SQLException {
		AbstractPostgresConnection conn = (AbstractPostgresConnection) connection;
		MetadataParams p = new MetadataParams();
		ResultSetInfo info = new ResultSetInfo();
		switch (kind) {
		case 1:
			p.set(2, args[1]);
			p.set(3, args[2]);
			p.set(4, args[3]);
			return GreenplumMetadataQueries.getTables(conn, p, info);
		case 2:
			p.set(2, args[1]);
			p.set(3, args[2]);
			p.set(4, args[3]);
			return GreenplumMetadataQueries.getColumns(conn, p, info);
		case 3:
			p.set(2, args[1]);
			p.set(3, args[2]);
			p.set(4, args[3]);
			return GreenplumMetadataQueries.getColumnPrivileges(conn, p, info);
		case 4:
			p.set(2, args[1]);
			p.set(3, args[2]);
			return GreenplumMetadataQueries.getTablePrivileges(conn, p, info);
		case 5:
			p.set(2, args[1]);
			p.set(3, args[2]);
			return GreenplumMetadataQueries.getProcedures(conn, p, info);
		case 6:
			p.set(2, args[1]);
			p.set(3, args[2]);
			p.set(4, args[3]);
			return GreenplumMetadataQueries.getProcedureColumns(conn, p, info);
		case 8:
			// Kinds 8 and 15 take no arguments.
			return GreenplumMetadataQueries.getCurrentDatabase(conn, info);
		case 9:
			p.set(2, args[1]);
			p.set(3, args[2]);
			return GreenplumMetadataQueries.getPrimaryKeys(conn, p, info);
		case 10:
			p.set(2, args[1]);
			p.set(3, args[2]);
			return GreenplumMetadataQueries.getExportedKeys(conn, p, info);
		case 11:
			p.set(2, args[1]);
			p.set(3, args[2]);
			// Kind 11 skips args[3]: args[1] and args[2] fill the PKTABLE slots, args[4] and
			// args[5] the FKTABLE ones.
			p.set(6, args[4]);
			p.set(7, args[5]);
			return GreenplumMetadataQueries.getCrossReference(conn, p, info);
		case 12:
			// Kind 12 puts its two arguments in the FKTABLE slots, whereas kind 10 puts the same
			// argument positions in the PKTABLE slots.
			p.set(6, args[1]);
			p.set(7, args[2]);
			return GreenplumMetadataQueries.getImportedKeys(conn, p, info);
		case 13:
			p.set(2, args[1]);
			p.set(3, args[2]);
			return GreenplumMetadataQueries.getIndexInfo(conn, p, info);
		case 15:
			return GreenplumMetadataQueries.getSchemas(conn, info);
		case 17:
			p.set(10, args[1]);
			p.set(11, args[2]);
			return GreenplumMetadataQueries.getPseudoColumns(conn, p, info);
		// Kinds 7, 14, 16 and any other number have no query.
		default:
			return null;
		}
	}

	@Override
	public String[] getColumnNames(int kind) {
		switch (kind) {
		case 1:
			return new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
					"TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };
		case 2:
			return new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
					"COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
					"COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
					"IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE",
					"IS_AUTOINCREMENT" };
		case 3:
			return new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE",
					"PRIVILEGE", "IS_GRANTABLE" };
		case 4:
			return new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE",
					"IS_GRANTABLE" };
		case 5:
			return new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2",
					"RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME" };
		case 6:
			return new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE",
					"DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS",
					"COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
					"IS_NULLABLE", "SPECIFIC_NAME" };
		case 8:
			return new String[] { "TABLE_CAT" };
		case 9:
			return new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" };
		case 10:
		case 11:
		case 12:
			// Cloned so that a caller changing the returned array does not alter KEYS for later
			// calls.
			return KEYS.clone();
		case 13:
			return new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER",
					"INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES",
					"FILTER_CONDITION" };
		case 15:
			return new String[] { "TABLE_SCHEM", "TABLE_CATALOG" };
		case 17:
			// the rows of the Greenplum query: xmin, and oid where a table has oids
			return new String[] { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
					"DECIMAL_DIGITS", "PSEUDO_COLUMN" };
		default:
			return new String[0];
		}
	}

	@Override
	public String getProductName() {
		return ((AbstractPostgresConnection) connection).serverProduct;
	}

	@Override
	public String getProductVersion() {
		return ((AbstractPostgresConnection) connection).serverVersion;
	}
}
