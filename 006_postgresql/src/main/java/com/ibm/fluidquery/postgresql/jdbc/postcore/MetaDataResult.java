/*
 * Rewrites single values of DatabaseMetaData result rows so they fit the JDBC column layout.
 * getMetaValue switches on the query kind and the requested JDBC column, then either builds a
 * value (catalog from the database name, mapped type codes, typed nulls, YES/NO strings) or
 * returns a raw server column by index. Anything it does not handle goes to the parent cursor.
 * Type-dependent columns share one ColumnInfo, built lazily through the connection's fillFieldInfo
 * or fillTypeInfoByOid and dropped by invalidateCache. The connection's isDenodo flag selects
 * between two raw column layouts whose indexes differ.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class MetaDataResult extends QueryResultCursor {
	protected MetaDataResult() {
		columnCount = 1;
	}
	
	/**
	 * Type details derived from the raw columns; built on the first type-dependent request and
	 * reused by later requests until invalidateCache sets it back to null.
	 */
	ColumnInfo cachedColumnInfo;
	
	@Override
	public boolean invalidateCache(int serviceNumber) throws SQLException {
		cachedColumnInfo = null;
		return super.invalidateCache(serviceNumber);
	}

	@Override
	public BinaryCodec getMetaValue(int columnNumber, int valueID) throws SQLException {	
		AbstractPostgresConnection jdbcConnection = (AbstractPostgresConnection)connection;
		// Raw column indexes below depend on this flag, e.g. Remarks for getColumns is raw 10 with
		// it set and raw 7 without.
		boolean denodo = jdbcConnection.isDenodo;
		switch (queryInfo.queryKind) {
		case 1: // getTables
			switch (columnNumber) {
			case 1: // Table Catalog
				// Without catalog support the break passes column 1 to the parent.
				if (jdbcConnection.getSupportsCatalogs()) {
					BinaryCodec v = connection.createString();
					v.setString(connection.getDatabaseName());
					return v;
				}
				break;
			case 4: // Table Type
			{
				// Raw column 3 holds a one-letter kind: T, V and S become TABLE, VIEW and SYSTEM
				// TABLE; any other letter falls through to the parent's value.
				String tableType = columns[3].resultValue.getString(-1, exceptions);
				if (tableType.equals("T")) {
					BinaryCodec v = connection.createString();
					v.setString("TABLE");
					return v;
				}
				if (tableType.equals("V")) {
					BinaryCodec v = connection.createString();
					v.setString("VIEW");
					return v;
				}
				if (tableType.equals("S")) {
					BinaryCodec v = connection.createString();
					v.setString("SYSTEM TABLE");
					return v;
				}
				break;
			}
			default:
				// the columns after Remarks are not supplied
				if (columnNumber > 5) {
					BinaryCodec v = connection.createString();
					v.setNull();
					return v;
				}
				break;
			}
			break;
		case 2: // getColumns
			switch (columnNumber) {
			case 1: // Table Catalog;
				if (jdbcConnection.getSupportsCatalogs()) {
					// The denodo layout carries its own catalog in raw column 0; the other layout
					// reports the connection's database name.
					if (denodo) {						
						return columns[0].resultValue;
					} else {
						BinaryCodec v = connection.createString();
						v.setString(connection.getDatabaseName());
						return v;
					}
				}
				break;
			case 2: // Schema
				break;
			case 3: // Table
				break;
			case 4: // Column name 
				break;
			case 5: // Data Type
			case 6: // Data Type Name
			case 7: // Precision
			case 8: // Line length (codec server column_size)
			case 9: // scale
			case 10: // Radix
			case 11: // Nullable
			case 12: // Remarks
			case 13: // Column default value (codec) 
			case 14: // SQL Data Type
			case 15: // SQL DateTime Sub
			case 16: // Char Octet Length (codec)
			case 17: // Ordinal Position (codec)
			case 18: // Is Nullable (codec)
			case 19: // Scope Catalog (codec)
			case 20: // Scope Schema (codec)
			case 21: // Scope Table (codec)
			case 22: // Source Data Type (codec)
			case 23: // Autoincrement
			default:
				// the type information is only used from Data Type on
				if (columnNumber < 5) {
					break;
				}
				// Built once: asking for column 5 and then column 6 reads the raw type fields only
				// on the first call. Denodo rows give a JDBC type, name, length, scale and boolean
				// nullability (raw 4, 5, 6, 7, 9); other rows give a type oid, size, modifier and
				// integer nullability (raw 4, 5, 6, 10) for fillTypeInfoByOid to translate.
				if (cachedColumnInfo == null) {
					if (denodo) {
						int dataType = columns[4].resultValue.getInt(exceptions);	
						String typeName = columns[5].resultValue.getString(-1, exceptions);
						int maxlen = columns[6].resultValue.getInt(exceptions);
						int scale = columns[7].resultValue.getInt(exceptions);
						boolean nullable = columns[9].resultValue.getBoolean(exceptions);
						cachedColumnInfo = jdbcConnection.fillFieldInfo(dataType, typeName, maxlen, scale, nullable, 2);
					} else {
						int typeOid = columns[4].resultValue.getInt(exceptions);	
						int typeSize = columns[5].resultValue.getInt(exceptions);
						int typeModifier = columns[6].resultValue.getInt(exceptions);
						int nullable = columns[10].resultValue.getInt(exceptions);
						cachedColumnInfo = jdbcConnection.fillTypeInfoByOid(typeOid, typeSize, typeModifier, nullable, -1);
					}
				}
				switch(columnNumber) {
				case 5: // Data Type
				{
					BinaryCodec v = connection.createInt();
					v.setInt(cachedColumnInfo.typeCode);
					return v;
				}
				case 6: // Data Type Name
				{
					BinaryCodec v = connection.createString();
					v.setString(cachedColumnInfo.typeName);
					return v;
				}
				case 7: // Precision
				{
					BinaryCodec v = connection.createInt();
					v.setInt(cachedColumnInfo.precision);
					return v;
				}
				case 9: // scale
				{
					BinaryCodec v = connection.createInt();
					v.setInt(cachedColumnInfo.scale);
					return v;
				}
				case 11: // Nullable
				{
					BinaryCodec v = connection.createInt();
					v.setInt(cachedColumnInfo.nullable);
					return v;
				}
				case 12: // Remarks
				{
					// Remarks and default value pass straight through from the raw row, at
					// different indexes per layout.
					return columns[denodo ? 10 : 7].resultValue;
				}
				case 13: // Column default value
				{
					return columns[denodo ? 11 : 8].resultValue;
				}
				case 16: // Char Octet Length 
				{
					if (denodo) {
						BinaryCodec v = connection.createInt();
						// Octet length equals precision only for VARCHAR, e.g. VARCHAR with
						// precision 40 gives 40, INTEGER gives 0.
						v.setInt((cachedColumnInfo.typeName.equalsIgnoreCase("VARCHAR")) ? cachedColumnInfo.precision : 0);
						return v;
					} else {
						BinaryCodec v = connection.createString();
						v.setNull();
						return v;
					}
				}
				case 17: // Ordinal Position
				{
					return columns[denodo ? 13 : 9].resultValue;
				}
				case 18: // Is Nullable
				{
					BinaryCodec v = connection.createString();
					// Only columnNullable yields YES; columnNoNulls and columnNullableUnknown both
					// yield NO.
					if (cachedColumnInfo.nullable == DatabaseMetaData.columnNullable) v.setString("YES");
					else v.setString("NO");
					return v;
				}
				case 8: // Line length
				case 19: // Scope Catalog
				case 20: // Scope Schema
				case 21: // Scope Table
				case 22: // Source Data Type
				{
					// Line length and the four scope/source columns are always a null string here.
					BinaryCodec v = connection.createString();
					v.setNull();
					return v;
				}
				case 10: // Radix
				{
					if (denodo) {
						// Only the denodo layout carries a radix (raw 8); the other returns null.
						return columns[8].resultValue;
					} else {
						BinaryCodec v = connection.createString();
						v.setNull();
						return v;
					}
				}
				case 14: // SQL Data Type
				case 15: // SQL DateTime Sub
				{
					if (denodo) {
						// Both SQL Data Type and SQL DateTime Sub return the same raw column 12.
						return columns[12].resultValue;
					} else {
						BinaryCodec v = connection.createString();
						v.setNull();
						return v;
					}
				}
				case 23: // Autoincrement
				{
					if (denodo) {
						// Raw 14 is read as a boolean and turned into YES or NO.
						boolean bAutoincrement = columns[14].resultValue.getBoolean(exceptions);
						BinaryCodec v = connection.createString();
						v.setString((bAutoincrement) ? "YES" : "NO");
						return v;
					} else {
						BinaryCodec v = connection.createString();
						v.setNull();
						return v;
					}
				}
				// Column numbers above 23 leave type handling and go to the parent.
				default:
					break;
				}
				break;
			}
			break;
		case 5: // getProcedures
			switch (columnNumber) {
			case 1: // catalog
				if (jdbcConnection.getSupportsCatalogs()) {
					if (denodo) {
						return columns[0].resultValue;
					} else {
						BinaryCodec v = connection.createString();
						v.setString(connection.getDatabaseName());
						return v;
					}
				}
				break;
			case 2: // Schema
				break;
			case 3: // Procedure name
				break;
			case 4: // Reserved
			case 5: // Reserved
			case 6: // Reserved
				{
					// The three reserved JDBC columns are always a null string.
					BinaryCodec v = connection.createString();
					v.setNull();
					return v;
				}
			case 7: // Remarks
				// Remarks is raw 3 and Specific name raw 2 in both layouts.
				return columns[3].resultValue;
			case 8: // Procedure Type
				// Denodo kind "predefined" (any case) gives 2,
				// DatabaseMetaData.procedureReturnsResult, and any other kind 0,
				// procedureResultUnknown; the other layout always gives 2.
				if (denodo) {
					String kind = columns[4].resultValue.getString(-1, exceptions);
					BinaryCodec v = connection.createInt();
					if (kind.equalsIgnoreCase("predefined")) {
						v.setInt(2);
					} else {
						v.setInt(0);
					}
					return v;
				} else {
					BinaryCodec v = connection.createInt();
					v.setInt(2);
					return v;
				}
			case 9: // Specific name
				return columns[2].resultValue;
			default:
				break;
			}
			break;
		// Function columns reuse the procedure-column code: columns 14 to 17 are renumbered to 17
		// to 20, e.g. function column 15 becomes 18 and gets the ordinal position. All other
		// numbers, including 1 when catalogs are unsupported, fall through into case 6 unchanged.
		case 24: // getFunctionColumns
			switch(columnNumber) {
			case 1: //catalog
				if (jdbcConnection.getSupportsCatalogs()) {
					BinaryCodec v = connection.createString();
					v.setString(connection.getDatabaseName());
					return v;
				}
				break;
			case 2: 
			case 3: 
				break;
			// the last function columns are mapped onto the procedure column layout
			case 14:
				columnNumber = 17;
				break;
			case 15:
				columnNumber = 18;
				break;
			case 16:
				columnNumber = 19;
				break;
			case 17:
				columnNumber = 20;	
				break;
			}
			// falls through to the procedure column handling
		case 6: // getProcedureColumns
			switch (columnNumber) {
			case 1: // catalog
				if (jdbcConnection.getSupportsCatalogs()) {
					if (denodo) {
						return columns[0].resultValue;
					} else {
						BinaryCodec v = connection.createString();
						v.setString(connection.getDatabaseName());
						return v;
					}
				}
				break;
			case 2: // Schema
				break;
			case 3: // Procedure Name
				break;
			case 4: // Column name
			{
				break;
			}
			case 5: // Column mode  
			{
				// Denodo mode strings map IN to 1, INOUT to 2, OUT to 4 and anything else to 0,
				// matching the procedureColumn constants; the other layout leaves the mode to the
				// parent.
				if (denodo) {
					String resultValue = columns[4].resultValue.getString(-1, exceptions);
					BinaryCodec v = connection.createInt();
					v.setInt((resultValue.equalsIgnoreCase("IN")) ? 1 : 
							 (resultValue.equalsIgnoreCase("INOUT")) ? 2 : 
								 (resultValue.equalsIgnoreCase("OUT")) ? 4 : 0
							);
					return v;
				} else {
					break;
				}
			}
			case 6: // Data Type
			case 7: // Data type name
			case 8: // precision
			case 9: // Column size
			case 10: // Scale
			case 11: // Radix
			case 12: // nullable
			case 13: // remarks
			case 14: // Column default
			case 15: // SQL Datatype
			case 16: // sql datetime sub
			case 17: // char octet length
			case 18: // ordinal position
			case 19: // is Nullable
			case 20: // specific name
			default:
			{
				// the type information is only used from Data Type on
				if (columnNumber < 6) {
					break;
				}
				// Denodo rows give type, name and boolean nullability (raw 5, 6, 8) with zero
				// length and scale; other rows give only the type oid in raw 5, with unknown
				// nullability.
				if (cachedColumnInfo == null) {
					if (denodo) {
						int dataType = columns[5].resultValue.getInt(exceptions);	
						String typeName = columns[6].resultValue.getString(-1, exceptions);
						boolean nullable = columns[8].resultValue.getBoolean(exceptions);
						cachedColumnInfo = jdbcConnection.fillFieldInfo(dataType, typeName, 0, 0, nullable, 6);
					} else {
						int dataType = columns[5].resultValue.getInt(exceptions);	
						cachedColumnInfo = jdbcConnection.fillTypeInfoByOid(dataType, -1, -1, DatabaseMetaData.columnNullableUnknown, -1);
					}
				}
				switch(columnNumber) {
				case 6: // Data Type
				{
					BinaryCodec v = connection.createInt();
					v.setInt(cachedColumnInfo.typeCode);
					return v;
				}
				case 7: // Data Type Name
				{
					BinaryCodec v = connection.createString();
					v.setString(cachedColumnInfo.typeName);
					return v;
				}
				// Precision and Column Size report the same value.
				case 8: // Precision
				case 9: // Column Size
				{
					BinaryCodec v = connection.createInt();
					v.setInt(cachedColumnInfo.precision);
					return v;
				}
				case 10: // scale
				{
					BinaryCodec v = connection.createInt();
					v.setInt(cachedColumnInfo.scale);
					return v;
				}
				case 11: // Radix
				{
					if (denodo) {
						return columns[7].resultValue;
					}
					BinaryCodec v = connection.createString();
					v.setNull();
					return v;
				}
				case 12: // Nullable
				{
					BinaryCodec v = connection.createInt();
					v.setInt(cachedColumnInfo.nullable);
					return v;
				}
				case 18: // Ordinal Position
				{
					// Denodo gives a typed null int; the other layout passes raw 6 through.
					if (denodo)
					{
						BinaryCodec v = connection.createInt();
						v.setNull();
						return v;
					}
					return columns[6].resultValue;
				}
				case 19: // Is Nullable
				{
					BinaryCodec v = connection.createString();
					if (cachedColumnInfo.nullable == DatabaseMetaData.columnNullable) v.setString("YES");
					else v.setString("NO");
					return v;
				}
				case 20: // Specific name
				{
					return columns[2].resultValue;
				}
				case 13: // Remarks 
				case 14: // Column Default
				case 15: // Sql Data Type
				case 16: // sql datetime sub
				case 17: // char octet length
				{
					// Remarks, default, SQL type, datetime sub and octet length are always a null
					// string.
					BinaryCodec v = connection.createString();
					v.setNull();
					return v;
				}
				default:
					break;
				}
				break;
			}
			}
			break;
		case 7: // getVersionColumns
			// Unlike the other kinds, type info is built before looking at the column, from raw 2,
			// 3 and 4.
			if (cachedColumnInfo == null)
			{
				int typeOid = columns[2].resultValue.getInt(exceptions);
				int typeModifier = columns[3].resultValue.getInt(exceptions);	
				int typeLength = columns[4].resultValue.getInt(exceptions);
				cachedColumnInfo = jdbcConnection.fillTypeInfoByOid(typeOid, typeModifier, typeLength, DatabaseMetaData.columnNullableUnknown, -1);
			}
			
			switch(columnNumber) {
			// Scope is a constant 0, and Pseudo Column below a constant 1,
			// DatabaseMetaData.versionColumnNotPseudo.
			case 1: // scope
			{
				BinaryCodec v = connection.createInt();
				v.setInt(0);
				return v;
			}
			case 2: // Column Name
			{
				return columns[1].resultValue;
			}
			case 3: // Data Type
			{
				BinaryCodec v = connection.createInt();
				v.setInt(cachedColumnInfo.typeCode);
				return v;
			}
			case 4: // Type Name
			{
				BinaryCodec v = connection.createString();
				v.setString(cachedColumnInfo.typeName);
				return v;
			}
			// Column Size and Buffer Length both report precision.
			case 5: // Column Size
			case 6: // Buffer Length
			{
				BinaryCodec v = connection.createInt();
				v.setInt(cachedColumnInfo.precision);
				return v;
			}
			case 7: // Decimal Digits
			{
				BinaryCodec v = connection.createInt();
				v.setInt(cachedColumnInfo.scale);
				return v;
			}
			case 8: // Pseudo Column
			{
				BinaryCodec v = connection.createInt();
				v.setInt(1);
				return v;
			}
			}
			break;
		// Kinds 9, 13, 14 and 16 share this block; only kind 13 has special denodo handling for
		// columns 1 and 4.
		case 9:
		case 13: // getIndexInfo
		case 14:
		case 16:
			switch(columnNumber) {
			case 1: // Table catalog
				// Denodo index rows already carry their catalog, so the parent's value is kept.
				if (denodo && 13 == queryInfo.queryKind /*indeInfo*/) {
					return super.getMetaValue(columnNumber, valueID);
				}
				if (jdbcConnection.getSupportsCatalogs()) {
					BinaryCodec v = connection.createString();
					v.setString(connection.getDatabaseName());
					return v;
				}
				break;
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
				break;
			case 4:
			{
				if (denodo && 13 == queryInfo.queryKind /*indeInfo*/) {
					// Inverts the parent's boolean: true becomes false and false becomes true.
					int unique = (super.getMetaValue(columnNumber, valueID)).getBoolean(exceptions) ? 0 : 1;
					BinaryCodec result = connection.createBoolean();
					result.setBoolean(unique != 0);
					return result;
				}
				break;
			}
			case 5:
			{
				if (denodo && 14 == queryInfo.queryKind) {
					// fixedValue is an inherited field returned as an int for denodo kind 14.
					BinaryCodec fixed = connection.createInt();
					fixed.setInt(fixedValue);
					return fixed;
				}
				break;
			}
			default:
				break;
			}
			break;
		case 10: //getExportedKeys
		case 11: //getCrossReference  PKTABLE_XXX
		case 12: //getCrossReference (FKTABLE_XXX)
			switch(columnNumber) {
			case 1: //Primary key table catalog
			case 5: //Foreign key table catalog
				// Primary and foreign key catalogs follow the same rule: raw 0 for denodo, else
				// the database name.
				if (jdbcConnection.getSupportsCatalogs()) {					
					if (denodo) {						
						return columns[0].resultValue;
					} else {
						BinaryCodec v = connection.createString();
						v.setString(connection.getDatabaseName());
						return v;
					}
				}
				break;
			case 9: //Key Sequence
				// Key Sequence comes from fixedValue only for denodo cross-reference kinds 11 and
				// 12; kind 10 uses the parent.
				if (denodo && (11 == queryInfo.queryKind || 12 == queryInfo.queryKind))
				{
					BinaryCodec fixed = connection.createInt();
					fixed.setInt(fixedValue);
					return fixed;
				}
				break;
			default:
				break;
			}
			break;
		case 15: //getSchemas
			switch(columnNumber) {
			// In this kind the catalog is column 2, not column 1.
			case 2: //Table Catalog
				if (jdbcConnection.getSupportsCatalogs()) {					
					BinaryCodec v = connection.createString();
					v.setString(connection.getDatabaseName());
					return v;
				}
				break;
			default:
				break;
			}
			break;
		case 23:
			switch(columnNumber) {
			case 1:
			{
				if (jdbcConnection.getSupportsCatalogs()) {
					BinaryCodec v = connection.createString();
					v.setString(connection.getDatabaseName());
					return v;
				}
				break;
			}	
			case 5:
			{
				// the kind depends on the type oid in the fourth column
				int schemaOid = columns[3].resultValue.getInt(exceptions);
				BinaryCodec v = connection.createInt();
				if (schemaOid == 1790)
					v.setInt(2);
				else 
					v.setInt(1);
				return v;
			}
			case 6:
			{
				// Column 6 passes raw column 2 through.
				return columns[2].resultValue;
			}
			case 2:
			case 3:
			case 4:
			case 7:
				break;
			}	
			break;
		default:
			break;
		}
		// Shared exit for every case that breaks, so the parent supplies the value.
		return super.getMetaValue(columnNumber, valueID);
	}
}
