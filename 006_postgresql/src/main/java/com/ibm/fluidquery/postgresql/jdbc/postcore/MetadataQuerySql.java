/*
 * Builds the SQL text that answers JDBC-style metadata requests (tables, columns, procedures,
 * procedure columns, primary keys, indexes and key references) by selecting from table functions
 * such as GET_VIEWS() and renaming their columns to the result names those requests expect. Each
 * builder writes a fixed SELECT list, then adds one filter per non-null argument. appendConnector
 * tracks whether WHERE has already been written, so the first filter is joined with WHERE and
 * later ones with AND. Each value filter is delegated to
 * GreenplumMetadataQueries.appendValueCondition along with the connection's
 * standardConformingStrings setting. Callers get the finished string, except appendProceduresSql,
 * which writes into a builder the caller supplies.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

/**
 * Builds the SQL text for the database metadata queries.
 */
import com.ibm.fluidquery.jdbc.greenplum.GreenplumMetadataQueries;

public class MetadataQuerySql {

	/**
	 * Schema columns are always NULL and TYPE fills both TABLE_TYPE and TYPE_NAME. A null db,
	 * pattern or types array adds no filter for it, so passing all three as null selects every row
	 * of GET_VIEWS().
	 */
	static String tablesSql(AbstractPostgresConnection connection,  String db, String tableNamePattern, String[] types) 
	{
	    StringBuilder sql = new StringBuilder();		
		sql.append("SELECT ").
			append("DATABASE_NAME AS TABLE_CAT,").
			append("NULL AS TABLE_SCHEM,").
			append("NAME AS TABLE_NAME,").
			append("TYPE AS TABLE_TYPE,").
			append("DESCRIPTION AS REMARKS,").
			
			append("NULL AS TYPE_CAT,").
			append("NULL AS TYPE_SCHEM,").  
			append("TYPE AS TYPE_NAME,").
			append("NULL AS SELF_REFERENCING_COL_NAME,").
			append("NULL AS REF_GENERATION ").
			append("FROM GET_VIEWS()");
		// Starts false so the first filter written gets " WHERE " and every later one " AND ".
		boolean whereWritten = false;
        if (db != null) {
        	whereWritten = appendConnector( whereWritten, sql);        	
        	sql.append("DATABASE_NAME ");        	
            GreenplumMetadataQueries.appendValueCondition(sql, db, connection.standardConformingStrings, true);            
        }    		
        if (tableNamePattern != null) {        	
        	whereWritten = appendConnector( whereWritten, sql);
        	sql.append("NAME ");
            GreenplumMetadataQueries.appendValueCondition(sql, tableNamePattern, connection.standardConformingStrings, true);
        }
        // Each element must be non-null, since equalsIgnoreCase is called on it. Matching is
        // case-insensitive, but the literals written are lowercase. For example, {"Table", "VIEW",
        // "SYNONYM"} builds 'table','view', and SYNONYM is dropped.
        if (types != null) {
        	boolean need = false;
        	StringBuilder tmp = new StringBuilder();
        	for (int i=0; i < types.length; i++) {
        		if (types[i].equalsIgnoreCase("TABLE")) {        			
        			need = appendSeparated(need,tmp,"'table'");
        		} else if (types[i].equalsIgnoreCase("VIEW")) {
        			need = appendSeparated(need,tmp,"'view'");
        		}        	    
        	}
        	// If no element was TABLE or VIEW, tmp is empty and no type filter is added. An empty
        	// or unrecognised types array therefore filters nothing instead of matching nothing.
        	if (tmp.length() > 0) {
        		whereWritten = appendConnector( whereWritten, sql);
        		sql.append("type IN (").append(tmp.toString()).append(")");
        	}
        }               		    
		return sql.toString();
	}
	
	/**
	 * Returns the updated flag, which the caller must store back. First call with false: appends "
	 * WHERE " and returns true. The next call appends " AND ".
	 */
	private static boolean appendConnector(boolean whereWritten, StringBuilder sql) {
		if (whereWritten) {
			sql.append(" AND ");
		} else {
        	sql.append(" WHERE ");
            whereWritten = true;
		}
		return whereWritten;
	}
	/**
	 * Comma-joins list items in the same way. need=false appends "'table'" and returns true. A
	 * following "'view'" then yields "'table','view'".
	 */
	private static boolean appendSeparated(boolean need, StringBuilder sql, String more) {		
		if (need) {
			sql.append(",").append(more);
		}
		else {
			sql.append(more);
		    need = true;
		}
		return need;
	}
	
	/**
	 * ORDER BY 1,2,3,14 sorts by TABLE_CAT, TABLE_SCHEM, TABLE_NAME, then ORDINAL_POSITION, the
	 * fourteenth select item. Filters use the function's INPUT_ columns for database and view, but
	 * the output COLUMN_NAME for the column pattern.
	 */
	static String columnsSql(AbstractPostgresConnection connection, String db, String schemaPattern, String viewNamePattern, String columnNamePattern) {
		StringBuilder sql = new StringBuilder();
		sql.append("select ").
			append("DATABASE_NAME as TABLE_CAT,").
			append("NULL as TABLE_SCHEM,").
			append("VIEW_NAME as TABLE_NAME,").
			append("COLUMN_NAME as COLUMN_NAME,").
			append("COLUMN_SQL_TYPE_CODE as DATA_TYPE,").
			append("COLUMN_SQL_TYPE as TYPE_NAME,").
			append("COLUMN_SIZE as COLUMN_SIZE,").
			append("COLUMN_DECIMALS as DECIMAL_DIGITS,").
			append("10 as NUM_PREC_RADIX,").
			append("COLUMN_IS_NULLABLE as NULLABLE,").
			append("COLUMN_REMARKS as REMARKS,").
			append("NULL as COLUMN_DEF,").
			append("0 as SQL_DATA_TYPE,").
			append("ORDINAL_POSITION as ORDINAL_POSITION,").
			append("COLUMN_IS_AUTOINCREMENT as IS_AUTOINCREMENT").
			append(" from GET_VIEW_COLUMNS()");
		boolean whereWritten = false;
        if (db != null) {
        	whereWritten = appendConnector( whereWritten, sql);        	
        	sql.append("INPUT_DATABASE_NAME");
            GreenplumMetadataQueries.appendValueCondition(sql, db, connection.standardConformingStrings, false);
            
        }    		
        if (viewNamePattern != null) {        	
        	whereWritten = appendConnector( whereWritten, sql);
        	sql.append("INPUT_VIEW_NAME");
            GreenplumMetadataQueries.appendValueCondition(sql, viewNamePattern, connection.standardConformingStrings, false);
            
        }
        if (columnNamePattern != null) {
        	whereWritten = appendConnector( whereWritten, sql);
        	sql.append("COLUMN_NAME");
        	// Only this column filter passes true as the last argument. The database and view
        	// filters here pass false.
        	GreenplumMetadataQueries.appendValueCondition(sql, columnNamePattern, connection.standardConformingStrings, true);
        }
        sql.append(" ORDER BY 1,2,3,14 ");
		return sql.toString();
	}
	
	/**
	 * The WHERE clause is already written with the INPUT_TYPE condition, so optional filters are
	 * added with a plain " AND " rather than appendConnector. Nothing is returned; the text stays
	 * in the caller's builder.
	 */
	static void appendProceduresSql(AbstractPostgresConnection connection, StringBuilder sql, String db, String procedureNamePattern) {
		sql.append("SELECT ").
			append("DATABASE_NAME as PROCEDURE_CAT,").
			append("NULL as PROCEDURE_SCHEM,").
			append("NAME as PROCEDURE_NAME,").
			append("DESCRIPTION as REMARKS,").
			append("SUBTYPE as PROCEDURE_TYPE").
			append(" FROM GET_ELEMENTS() ").
			append("WHERE INPUT_TYPE = 'storedProcedures'");
		if (db != null) {
        	sql.append(" AND ");
        	sql.append("INPUT_DATABASE_NAME");
            GreenplumMetadataQueries.appendValueCondition(sql, db, connection.standardConformingStrings, false);;
		}
		if (procedureNamePattern != null) {
        	sql.append(" AND ");
        	sql.append("INPUT_NAME");
            GreenplumMetadataQueries.appendValueCondition(sql, procedureNamePattern, connection.standardConformingStrings, false);;
		}
	}
	
	static String procedureColumnsSql(AbstractPostgresConnection connection,  String db, String procedureNamePattern, String columnNamePattern) {
		// Uses the connection's borrowed builder instead of a new one, so the returned text comes
		// from that shared builder.
		StringBuilder sql = connection.borrowStringBuilder();	    
		sql.append("SELECT ").
			append("DATABASE_NAME as PROCEDURE_CAT,").
			append("NULL as PROCEDURE_SCHEM,").
			append("PROCEDURE_NAME as PROCEDURE_NAME,").
			append("COLUMN_NAME as COLUMN_NAME,").
			append("COLUMN_TYPE as COLUMN_TYPE,").
			append("COLUMN_SQL_TYPE_CODE as DATA_TYPE,").
			append("COLUMN_SQL_TYPE as TYPE_NAME,").
			append("10 as RADIX,").
			append("COLUMN_IS_NULLABLE as NULLABLE ").
			append("FROM GET_PROCEDURE_COLUMNS()");
		boolean whereWritten = false;
        if (db != null) {
        	whereWritten = appendConnector( whereWritten, sql);        	
        	sql.append("INPUT_DATABASE_NAME");
            GreenplumMetadataQueries.appendValueCondition(sql, db, connection.standardConformingStrings, false);
        }    		
        if (procedureNamePattern != null) {        	
        	whereWritten = appendConnector( whereWritten, sql);
        	sql.append("INPUT_PROCEDURE_NAME");
            GreenplumMetadataQueries.appendValueCondition(sql, procedureNamePattern, connection.standardConformingStrings, false);
        }
        if (columnNamePattern != null) {
        	whereWritten = appendConnector( whereWritten, sql);
        	sql.append("COLUMN_NAME");        	
        	GreenplumMetadataQueries.appendValueCondition(sql, columnNamePattern, connection.standardConformingStrings, true);
        }
        // Sorts by PROCEDURE_CAT, PROCEDURE_SCHEM and PROCEDURE_NAME.
        sql.append(" ORDER BY 1,2,3 ");
		return sql.toString();
	}
	
	/**
	 * KEY_SEQ is the literal 0 for every row. The result has no ORDER BY, so row order is whatever
	 * GET_PRIMARY_KEYS() yields.
	 */
	static String primaryKeysSql(AbstractPostgresConnection connection, String db, String schemaPattern, String viewNamePattern) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").
			append("DATABASE_NAME as TABLE_CAT,").
			append("NULL as TABLE_SCHEM,").
			append("VIEW_NAME as TABLE_NAME,").
			append("COLUMN_NAME as COLUMN_NAME,").
			append("0 as KEY_SEQ,").
			append("PRIMARY_KEY_NAME as PK_NAME").  
			append(" FROM GET_PRIMARY_KEYS()");
		boolean whereWritten = false;
        if (db != null) {
        	whereWritten = appendConnector( whereWritten, sql);        	
        	sql.append("DATABASE_NAME");
            GreenplumMetadataQueries.appendValueCondition(sql, db, connection.standardConformingStrings, false);     
        }    		
        if (viewNamePattern != null) {        	
        	whereWritten = appendConnector( whereWritten, sql);
        	sql.append("VIEW_NAME");
            GreenplumMetadataQueries.appendValueCondition(sql, viewNamePattern, connection.standardConformingStrings, false);
        }
		return sql.toString();
	}
	static String indexInfoSql(AbstractPostgresConnection connection,  String db, String tableNamePattern, boolean unique) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").
		    append("DATABASE_NAME AS TABLE_CAT,").
			append("NULL AS TABLE_SCHEM,").
			append("VIEW_NAME AS TABLE_NAME,").
			append("(NOT UNIQUE) AS NON_UNIQUE,").
			append("NULL AS INDEX_QUALIFIER,").
			append("INDEX_NAME AS INDEX_NAME,").
			append("TYPE AS TYPE,").
			append("ORDINAL_POSITION AS ORDINAL_POSITION,").
			append("COLUMN_NAME AS COLUMN_NAME,").
			append("ASC_OR_DESC AS ASC_OR_DESC,").
			append("NULL AS CARDINALITY,").
			append("NULL AS PAGES,").
			append("FILTER_CONDITION AS FILTER_CONDITION").
			append(" FROM GET_VIEW_INDEXES()");
		boolean whereWritten = false;
		if (db != null)	{
    	    whereWritten = appendConnector( whereWritten, sql);
    	    sql.append("DATABASE_NAME");
    	    GreenplumMetadataQueries.appendValueCondition(sql, db, connection.standardConformingStrings, false);
		}
		if (tableNamePattern != null) {    
    	    whereWritten = appendConnector( whereWritten, sql);
    	    sql.append("VIEW_NAME");
        	GreenplumMetadataQueries.appendValueCondition(sql, tableNamePattern, connection.standardConformingStrings, false);
        }
		// Adds the bare column UNIQUE as a condition, so only rows where it is true remain. With
		// no earlier filters this gives " WHERE UNIQUE"; otherwise it gives " AND UNIQUE". The
		// returned flag is discarded because nothing is appended afterwards.
		if (unique) {		
    	    appendConnector( whereWritten, sql);
    	    sql.append("UNIQUE");
		}
		return sql.toString();
	}
	/**
	 * Both rule columns get the literal 3, and DEFERRABILITY gets UNKNOWN+4, which is 7. The FROM
	 * source is chosen by qtype, and the filters use the function's INPUT_ columns.
	 */
	static String crossReferenceSql(AbstractPostgresConnection connection, String db, String tableNamePattern, int qtype) {
	    final int UNKNOWN = 3;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").
			append("PK_DATABASE_NAME as PKTABLE_CAT,").
			append("NULL as PKTABLE_SCHEM,").
			append("PK_VIEW_NAME as PKTABLE_NAME,").
			append("PK_COLUMN_NAME as PKCOLUMN_NAME,").			
			append("FK_DATABASE_NAME as FKTABLE_CAT,").
			append("NULL as FKTABLE_SCHEM,").
			append("FK_VIEW_NAME as FKTABLE_NAME,").
			append("FK_COLUMN_NAME as FKCOLUMN_NAME,").
			append("0 as KEY_SEQ,").
			append(UNKNOWN).append(" as UPDATE_RULE,").
			append(UNKNOWN).append(" as DELETE_RULE,").
			append("PK_NAME as PK_NAME,").
			append("FK_NAME as FK_NAME,").			
			append(UNKNOWN+4).append(" as DEFERRABILITY").
			append(" FROM ");
			// 11 selects the exported keys, 12 the imported (foreign) keys
			if (qtype == 11) {
			    sql.append("GET_EXPORTED_KEYS()");
			} else if (qtype == 12) {
			    sql.append("GET_FOREIGN_KEYS()");
			}
		// Filters follow the FROM source chosen above, so they apply to whichever key function
		// qtype selected.
		boolean whereWritten = false;
		if (db != null)	{
    	    whereWritten = appendConnector( whereWritten, sql);
    	    sql.append("INPUT_DATABASE_NAME");
    	    GreenplumMetadataQueries.appendValueCondition(sql, db, connection.standardConformingStrings, false);
		}
		if (tableNamePattern != null) {    
    	    whereWritten = appendConnector( whereWritten, sql);
    	    sql.append("INPUT_VIEW_NAME");
    	    GreenplumMetadataQueries.appendValueCondition(sql, tableNamePattern, connection.standardConformingStrings, false);
        }
		// Sorts by FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME and KEY_SEQ, which are select items 5,
		// 6, 7 and 9.
		sql.append(" ORDER BY 5,6,7,9 ");
		return sql.toString();
	}

}
