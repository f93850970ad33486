/*
 * Builds the SQL text of the catalog queries that answer metadata requests on a Greenplum or
 * PostgreSQL server. Most builders read filter values by position from MetadataParams, take a
 * StringBuilder from the connection and append a fixed SELECT. For each non-null filter they then
 * append a column test and call appendValueCondition, which writes an = or LIKE comparison with
 * the value as a quoted literal. They finish with an ORDER BY, call params.clear() and
 * info.finish(), and return the text. The connection supplies the shared settings:
 * standardConformingStrings picks the literal form, maxIndexKeys bounds the generate_series used
 * to walk key and argument arrays, and the server version and product, through
 * catalogWithoutSource, pick between source columns and pg_get_expr.
 */
package com.ibm.fluidquery.jdbc.greenplum;

import com.ibm.fluidquery.postgresql.jdbc.base.MetadataParams;
import com.ibm.fluidquery.postgresql.jdbc.base.ResultSetInfo;
import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;
import com.ibm.fluidquery.postgresql.util.StringAccess;

/**
 * Builds the SQL text of the Greenplum catalog queries behind the metadata calls.
 */
public class GreenplumMetadataQueries {
    /*
     * Appends a comparison against the given value as a string literal.
     * If useLike is true and the value holds a wildcard, appends a LIKE comparison, otherwise uses =.
     */
    public static void appendValueCondition(StringBuilder queryBuilder, String value,
                    boolean standardConformingStrings, boolean useLike) {
        // Callers test the value for null first, because value.length() here would throw
        // NullPointerException. The loop below reads len characters from the array
        // StringAccess.chars returns, starting at the offset StringAccess.start returns, so all
        // three values must come from the same string.
        int len = value.length();
        char[] valueChars = StringAccess.chars(value);
        int valOffset = StringAccess.start(value);
        // The LIKE choice depends only on whether the value holds '_' or '%'. 'emp%' gives LIKE
        // 'emp%', while 'emp' falls back to = 'emp' even when the caller asked for LIKE, so a
        // plain name is always matched exactly.
        if (useLike) {
            useLike = (value.indexOf('_') != -1 || value.indexOf('%') != -1);
        }
        if (useLike) {
            queryBuilder.append(" LIKE "); //$NON-NLS-1$
        }
        else {
            queryBuilder.append(" = "); //$NON-NLS-1$
        }
        // With standard conforming strings on, a backslash inside '...' is an ordinary character,
        // so only quotes need doubling: O'Brien becomes 'O''Brien' and a\b is written unchanged as
        // 'a\b'.
        if (standardConformingStrings) {
            queryBuilder.append('\'');
            char currentChar;
            // len counts down to zero, so exactly value.length() characters are copied. An empty
            // value produces '' and, holding no wildcard, is always compared with =.
            while (len-- != 0) {
                currentChar = valueChars[valOffset++];
                // a doubled quote keeps the value inside the literal
                if (currentChar == '\'') {
                    queryBuilder.append('\'');
                }
                queryBuilder.append(currentChar);
            }
            queryBuilder.append('\'');
        } else {
            // Otherwise the value goes into an E'...' escape string, where a backslash starts an
            // escape sequence. Each backslash is therefore doubled before it is copied, so a\b is
            // written E'a\\b' and the server reads back a single backslash; quotes are doubled as
            // in the other branch.
            queryBuilder.append('E');
            queryBuilder.append('\'');
            char currentChar;
            while (len-- != 0) {
                currentChar = valueChars[valOffset++];
                if (currentChar == '\\') {
                    queryBuilder.append('\\');
                }
                // a doubled quote keeps the value inside the literal
                if (currentChar == '\'') {
                    queryBuilder.append('\'');
                }
                queryBuilder.append(currentChar);
            }
            queryBuilder.append('\'');
        }
    }

    /**
     * PostgreSQL 12 dropped the adsrc and consrc source columns; the source text is then built
     * from the stored expression (as QueryHandle does for its column defaults). It dropped table
     * oids too (relhasoids): no table has one.
     */
    private static boolean catalogWithoutSource(AbstractPostgresConnection connection) {
        // The Greenplum product name is excluded from the test, so a Greenplum server keeps the
        // adsrc, consrc and relhasoids forms whatever major version it reports. Only other servers
        // from major version 12 on get the pg_get_expr and no-oid forms.
        return connection.serverMajorVersion >= 12 && !AbstractPostgresConnection.greenplumName.equals(connection.serverProduct);
    }

    /**
     * getTables: 2=schema(wildcard) 3=table(wildcard) 4=types(null=tables and views)
     *
     * @return the sql for the query
     */
    public static String getTables(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // The method appends to the builder the connection lends and returns the builder's text.
        // The base query lists relations in schemas the user may use (USAGE) and on which the user
        // holds at least one of the seven table privileges tested.
        StringBuilder bld = connection.borrowStringBuilder();
        // The type column comes from the CASE: any relation in pg_catalog reports 'S', other
        // ordinary tables 'T', views 'V', and any other relkind null. pg_class stands last in the
        // FROM list so the LEFT JOIN to pg_description binds to it. objsubid 0 picks the comment
        // on the relation itself, and description is null when there is none.
        String selectText = "SELECT null as cat,n.nspname as schema,c.relname as name," //$NON-NLS-1$
                        + "(CASE when(n.nspname='pg_catalog') then 'S' when(c.relkind='r') then 'T' when(c.relkind='v') then 'V'END) as type," //$NON-NLS-1$
                        + "d.description " + "FROM pg_namespace n, pg_class c LEFT JOIN pg_description d ON " //$NON-NLS-1$ //$NON-NLS-2$
                        + "(c.oid=d.objoid AND d.objsubid=0) " //$NON-NLS-1$
                        + "WHERE n.oid=c.relnamespace " + "AND(has_table_privilege(c.oid, 'SELECT') OR " //$NON-NLS-1$ //$NON-NLS-2$
                        + "has_table_privilege(c.oid,'INSERT') OR " //$NON-NLS-1$
                        + "has_table_privilege(c.oid,'UPDATE') OR " //$NON-NLS-1$
                        + "has_table_privilege(c.oid,'DELETE') OR " //$NON-NLS-1$
                        + "has_table_privilege(c.oid,'RULE') OR " //$NON-NLS-1$
                        + "has_table_privilege(c.oid,'REFERENCES') OR " //$NON-NLS-1$
                        + "has_table_privilege(c.oid,'TRIGGER')) " //$NON-NLS-1$
                        + "AND has_schema_privilege(n.oid, 'USAGE'::text)"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());
        String schema = (String) params.get(2);

        // A null schema adds no condition, so every schema passes. A value with '_' or '%' is
        // matched with LIKE and any other value with =.
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, true);
        }
        String table = (String) params.get(3);
        // The table filter works like the schema filter, on c.relname, and is added after it, so
        // both tests hold together when both values are given.
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, true);
        }

        String[] table_type = (String[]) params.get(4);

        // A null type array limits the result to ordinary tables and views.
        if (table_type == null) {
            bld.append(" AND c.relkind IN ('r','v')"); //$NON-NLS-1$
        }
        else {
            // firstct records whether the opening ' AND (' has been written. The first entry opens
            // the group and each later entry is joined with OR. For {"TABLE","VIEW"} the appended
            // text is AND (c.relkind='r' OR c.relkind='v').
            boolean firstct = false;
            for (int idx = 0; idx < table_type.length; idx++) {
                // SYSTEM and SYSTEM TABLE both select ordinary tables in pg_catalog. Entries are
                // compared case-sensitively with equals, so "table" counts as an unknown type, and
                // a null entry throws NullPointerException.
                if (table_type[idx].equals("SYSTEM") //$NON-NLS-1$
                                || table_type[idx].equals("SYSTEM TABLE")) { //$NON-NLS-1$
                    if (firstct) {
                        bld.append(" OR "); //$NON-NLS-1$
                    }			else {
                        bld.append(" AND ("); //$NON-NLS-1$
                        firstct = true;
                    }
                    bld.append("(n.nspname='pg_catalog' AND c.relkind='r')"); //$NON-NLS-1$
                } else if (table_type[idx].equals("TABLE")) { //$NON-NLS-1$
                    if (firstct) {
                        bld.append(" OR "); //$NON-NLS-1$
                    }			else {
                        bld.append(" AND ("); //$NON-NLS-1$
                        firstct = true;
                    }
                    bld.append("c.relkind='r'"); //$NON-NLS-1$
                } else if (table_type[idx].equals("VIEW")) { //$NON-NLS-1$
                    if (firstct) {
                        bld.append(" OR "); //$NON-NLS-1$
                    }			else {
                        bld.append(" AND ("); //$NON-NLS-1$
                        firstct = true;
                    }
                    bld.append("c.relkind='v'"); //$NON-NLS-1$
                } else {
                    // An unrecognised type adds 0=1, which is never true. Inside an OR group it
                    // adds no rows; on its own, as in {"INDEX"}, the group becomes AND (0=1) and
                    // the query returns nothing.
                    if (firstct) {
                        bld.append(" OR "); //$NON-NLS-1$
                    }			else {
                        bld.append(" AND ("); //$NON-NLS-1$
                        firstct = true;
                    }
                    bld.append("0=1"); //$NON-NLS-1$
                }
            }

            // The group is closed only when something opened it. An empty array leaves firstct
            // false, appends nothing and lets every relkind through, unlike a null array.
            if (firstct) {
                bld.append(')');
            }
        }

        // Rows are sorted by type, then catalog, schema and name, which are columns 4, 1, 2 and 3
        // of the select list.
        bld.append(StringAccess.chars(" ORDER BY 4, 1, 2, 3"), StringAccess.start(" ORDER BY 4, 1, 2, 3"), " ORDER BY 4, 1, 2, 3".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Every get() call comes before this clear, because a value read afterwards would be lost.
        // info.finish() follows, and then the text is returned.
        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * getColumns: 2=schema(wildcard) 3=table(wildcard) 4=column(wildcard)
     *
     * @return the sql for the query
     */
    public static String getColumns(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // The select joins each column of an ordinary table or view (relkind r or v) to its type,
        // schema, comment and default. a.attnum>0 leaves out system columns, which have negative
        // attnum values. nullable is 0 for a NOT NULL column and 1 otherwise, and digits carries
        // atttypmod as stored.
        StringBuilder bld = connection.borrowStringBuilder();
        // When catalogWithoutSource holds, pg_get_expr(adbin, adrelid) renders the stored default
        // as text; otherwise the adsrc column is used. Either way the default is null when
        // pg_attrdef has no row for the column, because of the LEFT JOIN. pg_attribute a is listed
        // last so that both LEFT JOINs bind to it and their ON clauses can name a.
        String selectText = "SELECT null as cat,n.nspname as schema,c.relname as name," //$NON-NLS-1$
                                        + "a.attname as colname,a.atttypid as datatype,a.attlen as datatypesize,a.atttypmod as digits,d.description," //$NON-NLS-1$
                                        + (catalogWithoutSource(connection) ? "pg_catalog.pg_get_expr(f.adbin,f.adrelid)" : "f.adsrc") + " as default," //$NON-NLS-1$
                                        + "a.attnum as ordinal, " //$NON-NLS-1$
                                        + "(CASE WHEN a.attnotnull THEN 0 ELSE 1 END) as nullable " //$NON-NLS-1$
                                        + "FROM pg_catalog.pg_type q," //$NON-NLS-1$
                                        + "pg_catalog.pg_namespace n," //$NON-NLS-1$
                                        + "pg_catalog.pg_class c," //$NON-NLS-1$
                                        + "pg_catalog.pg_attribute a " //$NON-NLS-1$
                                        + "LEFT JOIN pg_catalog.pg_description d ON " //$NON-NLS-1$
                                        + "(a.attrelid=d.objoid AND a.attnum=d.objsubid) " //$NON-NLS-1$
                                        + "LEFT JOIN pg_catalog.pg_attrdef f ON " //$NON-NLS-1$
                                        + "(a.attrelid=f.adrelid AND a.attnum=f.adnum) " //$NON-NLS-1$
                                        + "WHERE a.attnum>0 " //$NON-NLS-1$
                                        + "AND c.oid=a.attrelid " //$NON-NLS-1$
                                        + "AND n.oid=c.relnamespace " //$NON-NLS-1$
                                        + "AND a.atttypid=q.oid "   //$NON-NLS-1$
                                        + "AND c.relkind in ('r','v') "      //$NON-NLS-1$
                                        + "AND has_schema_privilege(n.oid, 'USAGE')"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());

        // The three filters are independent: each null value is skipped and each non-null one adds
        // an AND with LIKE or =. Schema 'public', table 'emp%' and a null column give AND
        // n.nspname = 'public' AND c.relname LIKE 'emp%'.
        String schema = (String) params.get(2);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, true);
        }
        String table = (String) params.get(3);
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, true);
        }
        // The column filter compares a.attname, so the pattern applies to column names inside
        // every table the earlier filters let through.
        String col = (String) params.get(4);
        if (col != null) {
            bld.append(StringAccess.chars(" AND a.attname "), StringAccess.start(" AND a.attname "), " AND a.attname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            col,
                            connection.standardConformingStrings, true);
        }
        // Column 10 is ordinal (a.attnum), so within each table the columns come in their
        // attribute-number order.
        bld.append(StringAccess.chars(" ORDER BY 1, 2, 3, 10"), StringAccess.start(" ORDER BY 1, 2, 3, 10"), " ORDER BY 1, 2, 3, 10".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * getProcedures: 2=schema(wildcard) 3=procedure(wildcard)
     *
     * @return the sql for the query
     */
    public static String getProcedures(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // Produces one row per pg_proc entry joined to its schema. The LEFT JOIN with objsubid 0
        // adds the function comment as remarks, null when there is none, and type is the return
        // type oid prorettype. Overloaded functions give one row each, since nothing groups them
        // by name.
        StringBuilder bld = connection.borrowStringBuilder();
        String selectText = "SELECT null as cat,nspname as schema,proname as name," //$NON-NLS-1$
                                        + "d.description as remarks,prorettype as type " //$NON-NLS-1$
                                        + "FROM pg_catalog.pg_namespace n,pg_catalog.pg_proc p " //$NON-NLS-1$
                                        + "left join pg_catalog.pg_description d on (p.oid=d.objoid and d.objsubid=0) " //$NON-NLS-1$
                                        + "WHERE p.pronamespace=n.oid"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());
        // The schema and procedure filters follow the usual pattern: skipped when null, LIKE when
        // the value holds a wildcard, = otherwise.
        String schema = (String) params.get(2);

        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, true);
        }
        String procname = (String) params.get(3);
        if (procname != null) {
            bld.append(StringAccess.chars(" AND p.proname "), StringAccess.start(" AND p.proname "), " AND p.proname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            procname,
                            connection.standardConformingStrings, true);
        }
        // Rows are sorted by catalog, schema and name; rows for overloads of one name have no
        // further order key.
        bld.append(StringAccess.chars(" ORDER BY 1, 2, 3"), StringAccess.start(" ORDER BY 1, 2, 3"), " ORDER BY 1, 2, 3".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        params.clear();
        info.finish();
        return bld.toString();
    }

    public static String buildProcedureColumnsQuery(AbstractPostgresConnection connection, String schemaString, String procName, String paramName) {
        // Unlike the params-based builders, this one takes the three filter values as plain
        // strings and neither clears parameters nor finishes a result set; getProcedureColumns
        // does both around the call.
        StringBuilder bld = connection.borrowStringBuilder();

        // One row per series index s.n for each procedure:
        // s.n = 0 stands for the return value (prorettype),
        // s.n > 0 for an argument; proargmodes is null when all arguments are input arguments,
        // then the type comes from proargtypes, else from proallargtypes.
        String selectText = "SELECT null as cat,n.nspname as schema,p.proname as name," //$NON-NLS-1$
                        + "(CASE WHEN s.n=0 THEN ''::text " //return line
                        + "WHEN p.proargnames[s.n] IS NULL THEN ''::text " //arg has no name
                        + "ELSE p.proargnames[s.n] END) as colname," //arg name
                        + "(CASE WHEN s.n=0 THEN 5 " //return value
                        + "WHEN p.proargmodes is null THEN 1 " //all args are input
                        + "ELSE CASE p.proargmodes[s.n] " //based on arg-mode
                        + "WHEN 'i' THEN 1 " //input param
                        + "WHEN 'o' THEN 4 " //output param
                        + "WHEN 'b' THEN 2 " //input/output
                        + "ELSE 0 END " //unknown
                        + "END)::int2 as coltype,"
                        + "(case when s.n=0 then p.prorettype " //return value type
                        + "when p.proargmodes is null then p.proargtypes[s.n-1] " //all are in,use proargtypes
                        + "else p.proallargtypes[s.n] end) " //otherwise use proallargtypes
                        + "as datatype," //arg type
                        + "s.n as position, p.oid " //series index, pg_proc oid
                        + "FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,"
                        + "pg_catalog.pg_namespace n,"
                        + "(select * from generate_series(0,";
        // The select text ends inside the generate_series call, so the statement is incomplete
        // until maxIndexKeys and whereText are appended, in that order.
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());

        // maxIndexKeys becomes the upper bound of generate_series(0, maxIndexKeys, 1). Index 0 is
        // the return row and 1..maxIndexKeys cover argument positions, so with a bound of 32 each
        // procedure starts with 33 candidate rows before the WHERE trims them. proargtypes is an
        // oidvector, whose subscripts start at 0, hence s.n-1 there.
        bld.append(connection.maxIndexKeys);
        // The WHERE repeats the datatype CASE to join q, so a row whose type oid has no pg_type
        // entry is dropped. The last test keeps s.n up to the argument count. For f(x int, y
        // text), proargmodes is null and pronargs is 2, so s.n 0, 1 and 2 survive and s.n 1 reads
        // proargtypes[0]. For f(a int, OUT b int), proargmodes is {i,o} and array_upper gives 2,
        // so s.n 2 is kept with coltype 4 and its type from proallargtypes[2].
        String whereText = ",1))s(n)" //$NON-NLS-1$
                        + "WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype " //return value type oid
                        + "WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] " //all are in,use proargtypes
                        + "ELSE p.proallargtypes[s.n] END) "  //otherwise use proallargtypes
                        + "AND n.oid=p.pronamespace "
            + "AND has_schema_privilege(n.oid,'USAGE') "
            + "AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n";  //drops series values past the last argument
        bld.append(StringAccess.chars(whereText), StringAccess.start(whereText), whereText.length());

        // Schema and procedure name take LIKE when they hold a wildcard, as in the other procedure
        // query.
        if (schemaString != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schemaString,
                            connection.standardConformingStrings, true);
        }
        if (procName != null) {
            bld.append(StringAccess.chars(" AND p.proname "), StringAccess.start(" AND p.proname "), " AND p.proname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            procName,
                            connection.standardConformingStrings, true);
        }

        // A WHERE clause cannot refer to the colname alias, so the parameter filter repeats its
        // CASE. The return row and unnamed arguments have colname '', so they match only patterns
        // that also match an empty name, such as '%'.
        if (paramName != null) {
            String paramText = " AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) "; //$NON-NLS-1$
            bld.append(StringAccess.chars(paramText), StringAccess.start(paramText), paramText.length());
            appendValueCondition(
                            bld,
                            paramName,
                            connection.standardConformingStrings, true);
        }
        // Columns 8 and 7 are the pg_proc oid and s.n. Overloaded functions sharing a name
        // therefore stay apart, each listed with its return row first and then its arguments in
        // position order.
        bld.append(StringAccess.chars(" order by 1,2,3,8,7"), StringAccess.start(" order by 1,2,3,8,7"), " order by 1,2,3,8,7".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        return bld.toString();
    }

    /**
     * getProcedureColumns: 2=schema(wildcard) 3=procedure(wildcard)
     * 4=parameter(wildcard)
     *
     * @return the sql for the query
     */
    public static String getProcedureColumns(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // All three parameters are read before params.clear(); position 4 is passed on as the
        // parameter-name pattern.
        String schemaPattern = (String) params.get(2);
        String procedureNamePattern = (String) params.get(3);
        String columnNamePattern = (String) params.get(4);

        String query = buildProcedureColumnsQuery(connection, schemaPattern, procedureNamePattern, columnNamePattern);

        params.clear();
        info.finish();

        return query;
    }

    /**
     * getColumnPrivileges: 2=schema 3=table 4=column(wildcard)
     *
     * @return the sql for the query
     */
    public static String getColumnPrivileges(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // The FROM cross-joins each column with every user u as grantor and every user o as
        // grantee. o has one row per group of that user through the LEFT JOIN to pg_group, or one
        // row with null grosysid when the user is in no group. p supplies the seven privilege
        // names. A row passes through the owner branch, where relkind is r or v and u and o are
        // both the owner, or through any aclcontains test on relacl for grantee 0, o itself or o's
        // group, with grantor u.
        StringBuilder bld = connection.borrowStringBuilder();
        // The grantor reads '_SYSTEM' when it is the grantee itself. is_grantable is YES only when
        // relacl holds the item for o from u with the grant option, the TRUE argument of
        // makeaclitem. DISTINCT folds the identical rows that several groups of one grantee
        // produce. a.attisdropped keeps dropped columns out.
        String selectText = "SELECT DISTINCT null,n.nspname,c.relname,a.attname," //$NON-NLS-1$
                        + "CASE WHEN u.usename=o.usename THEN '_SYSTEM'::text ELSE u.usename END," //$NON-NLS-1$
                        + "o.usename,p.type,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))" //$NON-NLS-1$
                        + "THEN'YES'::text ELSE'NO'::text END " //$NON-NLS-1$
                        + "FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n," //$NON-NLS-1$
                        + "pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z " //$NON-NLS-1$
                        + "LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist)) o," //$NON-NLS-1$
                        + "(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type)," //$NON-NLS-1$
                        + "pg_catalog.pg_attribute a " //$NON-NLS-1$
                        + "WHERE a.attnum>0 and NOT a.attisdropped and a.attrelid = c.oid and c.relnamespace=n.oid and " //$NON-NLS-1$
                        + "(c.relkind in('r','v') and (c.relowner=o.usesysid and u.usesysid=c.relowner) " //$NON-NLS-1$
                        + "or (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE)) or " //$NON-NLS-1$
                        + "aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE)) or " //$NON-NLS-1$
                        + "aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());

        // Schema and table here pass useLike false, so they always compare with =: 'my_table' must
        // match exactly. The column value, further down, may still use LIKE.
        String schema = (String) params.get(2);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        String table = (String) params.get(3);
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }
        String column = (String) params.get(4);
        if (column != null) {
            bld.append(StringAccess.chars(" AND a.attname "), StringAccess.start(" AND a.attname "), " AND a.attname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            column,
                            connection.standardConformingStrings, true);
        }
        // Rows are ordered by column name (4) and privilege (7) only, so equal column names from
        // different tables interleave.
        bld.append(StringAccess.chars(" order by 4,7"), StringAccess.start(" order by 4,7"), " order by 4,7".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * getTablePrivileges: 2=schema(wildcard) 3=table(wildcard)
     *
     * @return the sql for the query
     */
    public static String getTablePrivileges(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // Uses the same grantor, grantee and privilege cross join as getColumnPrivileges, at table
        // level. There is no pg_attribute and no DISTINCT, and grantor and grantable are worked
        // out the same way.
        StringBuilder bld = connection.borrowStringBuilder();
        String selectText = "SELECT null as Cat,n.nspname as Schema,c.relname as Name," //$NON-NLS-1$
                                        + "CASE WHEN u.usename=o.usename THEN'_SYSTEM'::text ELSE u.usename END as GRANTOR," //$NON-NLS-1$
                                        + "o.usename as GRANTEE," //$NON-NLS-1$
                                        + "p.type as Privi," + //$NON-NLS-1$
                                        "CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))" //$NON-NLS-1$
                                        + "THEN'YES'::text ELSE'NO'::text END as Grantable " //$NON-NLS-1$
                                        + "FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n," //$NON-NLS-1$
                                        + "pg_catalog.pg_user u," //$NON-NLS-1$
                                        + "(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN " //$NON-NLS-1$
                                        + "pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist))o," //$NON-NLS-1$
                                        + "(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type)" //$NON-NLS-1$
                                        + "WHERE c.relnamespace=n.oid " //$NON-NLS-1$
                                        + "AND(c.relkind in('r','v')" //$NON-NLS-1$
                                        + "AND(c.relowner=o.usesysid AND u.usesysid=c.relowner) " //$NON-NLS-1$
                                        + "OR (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE))" //$NON-NLS-1$
                                        + "OR aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE))" //$NON-NLS-1$
                                        + "OR aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());

        // Unlike getColumnPrivileges, schema and table here take LIKE when they hold '_' or '%'.
        String schema = (String) params.get(2);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, true);
        }
        String table = (String) params.get(3);
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, true);
        }

        // Column 6 is the privilege name, so each table's rows come grouped by privilege after
        // catalog, schema and name.
        bld.append(StringAccess.chars(" order by 1,2,3,6"), StringAccess.start(" order by 1,2,3,6"), " order by 1,2,3,6".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * getPrimaryKeys: 2=schema 3=table
     *
     * @return the sql for the query
     */
    public static String getPrimaryKeys(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // generate_series(1, maxIndexKeys, 1) walks the key positions of each primary key
        // constraint (contype p). conkey[s.n] past the end of the array is null, so the equality
        // with attnum fails and those rows drop out. A key on (id, region) with conkey {1,3} gives
        // two rows, kseq 1 and 2.
        StringBuilder bld = connection.borrowStringBuilder();
        String selectText = "SELECT null as cat," //$NON-NLS-1$
                        + "n.nspname as schema,c.relname as name," //$NON-NLS-1$
                        + "a.attname as colnam,s.n as kseq,i.conname as kname " //$NON-NLS-1$
                        + "FROM pg_catalog.pg_namespace n," //$NON-NLS-1$
                        + "pg_catalog.pg_class c," //$NON-NLS-1$
                        + "pg_catalog.pg_attribute a," //$NON-NLS-1$
                        + "pg_catalog.pg_constraint i,(SELECT * FROM generate_series(1,"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());
        // The bound caps how many key columns can be reported; positions above maxIndexKeys are
        // never generated.
        bld.append(connection.maxIndexKeys);
        String whereText = ",1))s(n) " //$NON-NLS-1$
                        + "WHERE c.oid=i.conrelid AND n.oid=c.relnamespace " //$NON-NLS-1$
                        + "AND i.contype='p' AND a.attrelid=i.conrelid " //$NON-NLS-1$
                        + "AND a.attnum=i.conkey[s.n] AND (NOT a.attisdropped) " //$NON-NLS-1$
                        + "AND has_schema_privilege(n.oid,'USAGE')";   //$NON-NLS-1$
        bld.append(StringAccess.chars(whereText), StringAccess.start(whereText), whereText.length());
        // Both filters use exact = comparisons, so '_' and '%' in the values are literal
        // characters.
        String schema = (String) params.get(2);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        String table = (String) params.get(3);
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }
        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * Query for the name of the current database.
     *
     * @return the sql for the query
     */
    public static String getCurrentDatabase(AbstractPostgresConnection connection, ResultSetInfo info) {
        // Reads no parameters, so only info.finish() is called before the text is returned.
        StringBuilder bld = connection.borrowStringBuilder();
        bld.append(StringAccess.chars("SELECT current_database()"), StringAccess.start("SELECT current_database()"), //$NON-NLS-1$ //$NON-NLS-2$
                        "SELECT current_database()".length()); //$NON-NLS-1$
        info.finish();
        return bld.toString();
    }

    public static String getSchemas(AbstractPostgresConnection connection, ResultSetInfo info) {
        // The !~ operators are regular-expression non-matches, so any schema whose name contains
        // pg_toast or pg_temp anywhere is left out, including names such as pg_toast_temp_1.
        // DISTINCT and the constant null second column shape the two-column result.
        StringBuilder bld = connection.borrowStringBuilder();
        String selectText = "SELECT distinct nspname, null FROM pg_namespace " //$NON-NLS-1$
                        + "WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'";  //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());
        bld.append(StringAccess.chars("ORDER BY 1, 2"), StringAccess.start("ORDER BY 1, 2"), "ORDER BY 1, 2".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        info.finish();
        return bld.toString();
    }

    /**
     * getExportedKeys: 2=schema 3=table
     *
     * @return the sql for the query
     */
    public static String getExportedKeys(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // c and a are the referenced table and columns, fc and fa the referencing table and
        // columns, and f is the foreign key constraint. pr, joined by the LEFT JOIN, is the
        // primary key constraint of the referenced table, so pkkname is null when that table has
        // none. The LEFT JOIN follows f in the FROM list so its ON clause can name f.
        StringBuilder bld = connection.borrowStringBuilder();
        // The confupdtype and confdeltype letters map to fixed numbers, and any other letter to
        // null. defer gives 7 for a constraint that is not deferrable, 5 when it is initially
        // deferred and 6 otherwise. getImportedKeys and getCrossReference repeat this select list,
        // so the numbers must stay the same in all three.
        String selectText = "SELECT distinct null as pkcat,n.nspname as pkschema," //$NON-NLS-1$
                        + "c.relname as pkname,a.attname as pkcolname," //$NON-NLS-1$
                        + "null as fkcat,fn.nspname as fkschema," //$NON-NLS-1$
                        + "fc.relname as fkname,fa.attname as fkcolname," //$NON-NLS-1$
                        + "s.n as kseq," //$NON-NLS-1$
                        + "CASE f.confupdtype WHEN 'c' THEN 0 " //$NON-NLS-1$
                        + "WHEN 'n' THEN 2 " //$NON-NLS-1$
                        + "WHEN 'd' THEN 4 " //$NON-NLS-1$
                        + "WHEN 'r' THEN 1 " //$NON-NLS-1$
                        + "WHEN 'a' THEN 3 " //$NON-NLS-1$
                        + "ELSE NULL END AS UPDATE_RULE, " //$NON-NLS-1$
                        + "CASE f.confdeltype " //$NON-NLS-1$
                        + "WHEN 'c' THEN 0 " //$NON-NLS-1$
                        + "WHEN 'n' THEN 2 " //$NON-NLS-1$
                        + "WHEN 'd' THEN 4 " //$NON-NLS-1$
                        + "WHEN 'r' THEN 1 " //$NON-NLS-1$
                        + "WHEN 'a' THEN 3 " //$NON-NLS-1$
                        + "ELSE NULL END AS DELETE_RULE," //$NON-NLS-1$
                        + "f.conname as fkkname,pr.conname as pkkname," //$NON-NLS-1$
                        + "(CASE WHEN NOT f.condeferrable THEN 7 " //$NON-NLS-1$
                        + "WHEN f.condeferred THEN 5 ELSE 6 END) as defer " //$NON-NLS-1$
                        + "FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa," //$NON-NLS-1$
                        + "pg_catalog.pg_class c,pg_catalog.pg_class fc," //$NON-NLS-1$
                        + "pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn," //$NON-NLS-1$
                        + "pg_catalog.pg_constraint f " //$NON-NLS-1$
                        + "left join pg_catalog.pg_constraint pr " //$NON-NLS-1$
                        + "on(f.confrelid=pr.conrelid and pr.contype='p')," //$NON-NLS-1$
                        + "(SELECT * FROM generate_series(1,"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());
        // maxIndexKeys bounds the walk over key positions, as in getPrimaryKeys.
        bld.append(connection.maxIndexKeys);
        // conkey and confkey are walked in step by s.n, so each row pairs the n-th referencing
        // column with the n-th referenced column. The null past each array end, and the
        // conkey[s.n]<>0 test, stop the walk. A two-column key yields rows with kseq 1 and 2.
        String whereText = ",1))s(n)" //$NON-NLS-1$
                        + "WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND " //$NON-NLS-1$
                        + "c.oid=f.confrelid AND fc.oid=f.conrelid AND " //$NON-NLS-1$
                        + "a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND " //$NON-NLS-1$
                        + "a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] " //$NON-NLS-1$
                        + "AND f.contype='f' AND f.conkey[s.n]<>0 " //$NON-NLS-1$
                        + "AND has_schema_privilege(n.oid,'USAGE')";   //$NON-NLS-1$
        bld.append(StringAccess.chars(whereText), StringAccess.start(whereText), whereText.length());
        // The filters go on the referenced side, n.nspname and c.relname, with exact =.
        String schema = (String) params.get(2);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        String table = (String) params.get(3);
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }
        // Sorted by referencing catalog, schema and table, then kseq: columns 5, 6, 7 and 9.
        bld.append(StringAccess.chars(" order by 5,6,7,9"), StringAccess.start(" order by 5,6,7,9"), " order by 5,6,7,9".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * getImportedKeys: 5=foreign key catalog 6=foreign key schema 7=foreign key table
     *
     * @return the sql for the query
     */
    public static String getImportedKeys(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        StringBuilder bld = connection.borrowStringBuilder();

        // same select as getExportedKeys, filtered on the foreign key side
        String selectText = "SELECT distinct null as pkcat,n.nspname as pkschema," //$NON-NLS-1$
                        + "c.relname as pkname,a.attname as pkcolname," //$NON-NLS-1$
                        + "null as fkcat,fn.nspname as fkschema," //$NON-NLS-1$
                        + "fc.relname as fkname,fa.attname as fkcolname," //$NON-NLS-1$
                        + "s.n as kseq," //$NON-NLS-1$
                        + "CASE f.confupdtype WHEN 'c' THEN 0 " //$NON-NLS-1$
                        + "WHEN 'n' THEN 2 " //$NON-NLS-1$
                        + "WHEN 'd' THEN 4 " //$NON-NLS-1$
                        + "WHEN 'r' THEN 1 " //$NON-NLS-1$
                        + "WHEN 'a' THEN 3 " //$NON-NLS-1$
                        + "ELSE NULL END AS UPDATE_RULE, " //$NON-NLS-1$
                        + "CASE f.confdeltype " //$NON-NLS-1$
                        + "WHEN 'c' THEN 0 " //$NON-NLS-1$
                        + "WHEN 'n' THEN 2 " //$NON-NLS-1$
                        + "WHEN 'd' THEN 4 " //$NON-NLS-1$
                        + "WHEN 'r' THEN 1 " //$NON-NLS-1$
                        + "WHEN 'a' THEN 3 " //$NON-NLS-1$
                        + "ELSE NULL END AS DELETE_RULE," //$NON-NLS-1$
                        + "f.conname as fkkname,pr.conname as pkkname," //$NON-NLS-1$
                        + "(CASE WHEN NOT f.condeferrable THEN 7 " //$NON-NLS-1$
                        + "WHEN f.condeferred THEN 5 ELSE 6 END) as defer " //$NON-NLS-1$
                        + "FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa," //$NON-NLS-1$
                        + "pg_catalog.pg_class c,pg_catalog.pg_class fc," //$NON-NLS-1$
                        + "pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn," //$NON-NLS-1$
                        + "pg_catalog.pg_constraint f " //$NON-NLS-1$
                        + "left join pg_catalog.pg_constraint pr " //$NON-NLS-1$
                        + "on(f.confrelid=pr.conrelid and pr.contype='p')," //$NON-NLS-1$
                        + "(SELECT * FROM generate_series(1,"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());
        bld.append(connection.maxIndexKeys);
        String whereText = ",1))s(n)" //$NON-NLS-1$
                        + "WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND " //$NON-NLS-1$
                        + "c.oid=f.confrelid AND fc.oid=f.conrelid AND " //$NON-NLS-1$
                        + "a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND " //$NON-NLS-1$
                        + "a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] " //$NON-NLS-1$
                        + "AND f.contype='f' AND f.conkey[s.n]<>0 " //$NON-NLS-1$
                        + "AND has_schema_privilege(n.oid,'USAGE')";      //$NON-NLS-1$
        bld.append(StringAccess.chars(whereText), StringAccess.start(whereText), whereText.length());
        // Parameter 5 is compared with current_database(), so a value other than the current
        // database's name removes every row, and a null value skips the test.
        String schema = (String) params.get(5);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND current_database() "), StringAccess.start(" AND current_database() "), " AND current_database() ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        // Parameters 6 and 7 filter the referencing side, fn.nspname and fc.relname, with exact =.
        String table = (String) params.get(6);
        if (table != null) {
            bld.append(StringAccess.chars(" AND fn.nspname "), StringAccess.start(" AND fn.nspname "), " AND fn.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }
        String tableName = (String) params.get(7);
        if (tableName != null) {
            bld.append(StringAccess.chars(" AND fc.relname "), StringAccess.start(" AND fc.relname "), " AND fc.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            tableName,
                            connection.standardConformingStrings, false);
        }
        // Sorted by referenced catalog, schema and table, then kseq, so the columns of one key
        // stay together in order.
        bld.append(StringAccess.chars(" order by 1,2,3,9"), StringAccess.start(" order by 1,2,3,9"), " order by 1,2,3,9".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * getIndexInfo: 2=schema 3=table
     *
     * @return the sql for the query
     */
    public static String getIndexInfo(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // The query is built in pieces. w lists the tables passing the schema and table filters, i
        // unions check constraints with indexes, and s with a pairs each key position with its
        // column. A second UNION branch adds a row for each table.
        StringBuilder bld = connection.borrowStringBuilder();
        // non_unique comes from i.unique, which is 1 for check constraints and non-unique indexes
        // and 0 for unique ones. pagesCol takes the index's relpages and falls back to the table's
        // relpages when i.pages is null, as it is for constraints. ascdesc is always 'A'.
        String selectText = "SELECT null as cat,w.nspname as schem,w.relname as TabName," //$NON-NLS-1$
                                        + "i.unique as non_unique," //$NON-NLS-1$
                                        + "w.nspname as iqualifier," //$NON-NLS-1$
                                        + "i.conname as iname,i.type,s.n as ordinalPos,a.attname as colname," //$NON-NLS-1$
                                        + "'A'::char as ascdesc," //$NON-NLS-1$
                                        + "NULL as cardinalityCol,COALESCE(i.pages,w.relpages) as pagesCol," //$NON-NLS-1$
                                        + "i.consrc as FilterCondition " //$NON-NLS-1$
                                        + "FROM (SELECT c.oid,c.relpages,null,n.nspname,c.relname " //$NON-NLS-1$
                                        + "FROM pg_catalog.pg_namespace n," //$NON-NLS-1$
                                        + "pg_catalog.pg_class c " + "WHERE c.relnamespace=n.oid ";   //$NON-NLS-1$ //$NON-NLS-2$
        // The schema and table filters are appended inside the w subquery, before joinText closes
        // it with ')w', so they must be written at this point and not after the join.
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());
        String schema = (String) params.get(2);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        String table = (String) params.get(3);
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }
        // Both union branches turn their key array into text through array_to_string and
        // string_to_array. This gives the two branches one column type and an array numbered from
        // 1, which s.n starting at 1 then reads. The index type is 1 for a clustered index, 2 for
        // hash and 3 otherwise. Check constraints are always 3 and carry their expression text as
        // consrc, from pg_get_expr when catalogWithoutSource holds.
        String joinText = ")w " + "LEFT JOIN" + "(SELECT 3 AS type,NULL AS pages,1 AS unique,conrelid," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                        + "conname,string_to_array(array_to_string(conkey,' '),' ')AS conkey," //$NON-NLS-1$
                                        + (catalogWithoutSource(connection) ? "pg_catalog.pg_get_expr(conbin,conrelid) AS consrc " : "consrc ")
                                        + "FROM pg_catalog.pg_constraint WHERE contype='c' " //$NON-NLS-1$
                                        + "UNION " //$NON-NLS-1$
                                        + "SELECT CASE WHEN i.indisclustered THEN 1 WHEN m.amname='hash'" //$NON-NLS-1$
                                        + "THEN 2 ELSE 3 END," //$NON-NLS-1$
                                        + "c.relpages," //$NON-NLS-1$
                                        + "CASE WHEN i.indisunique THEN 0 ELSE 1 END," //$NON-NLS-1$
                                        + "i.indrelid," //$NON-NLS-1$
                                        + "c.relname," //$NON-NLS-1$
                                        + "string_to_array(array_to_string(ARRAY[i.indkey],' '),' ')," //$NON-NLS-1$
                                        + "NULL " //$NON-NLS-1$
                                        + "FROM pg_catalog.pg_index i " //$NON-NLS-1$
                                        + "LEFT JOIN pg_catalog.pg_class c ON c.oid=i.indexrelid," //$NON-NLS-1$
                                        + "pg_catalog.pg_am m " //$NON-NLS-1$
                                        + "WHERE m.oid=c.relam" //$NON-NLS-1$
                                        + ")i " + "ON(i.conrelid=w.oid)," //$NON-NLS-1$ //$NON-NLS-2$
                                        + "(SELECT * FROM generate_series(1,"; //$NON-NLS-1$
        bld.append(StringAccess.chars(joinText), StringAccess.start(joinText), joinText.length());
        // The bound sets how many key positions per index or constraint are examined.
        bld.append(connection.maxIndexKeys);
        // conkey[s.n] is cast back to int2 to compare with attnum. A table with no index or check
        // constraint gets nulls from the LEFT JOIN, matches no attribute and drops out of this
        // branch.
        String attributeText = ",1))s(n)," + "pg_catalog.pg_attribute a " //$NON-NLS-1$ //$NON-NLS-2$
                                        + "WHERE a.attrelid=w.oid AND a.attnum=i.conkey[s.n]::int2 "; //$NON-NLS-1$
        bld.append(StringAccess.chars(attributeText), StringAccess.start(attributeText), attributeText.length());

        // one extra row per table without index columns
        String unionText = "UNION " //$NON-NLS-1$
                                        + "SELECT null,n.nspname,c.relname,0,null,null,0,0,null,null,null,null,null " //$NON-NLS-1$
                                        + "FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c " //$NON-NLS-1$
                                        + "WHERE c.relnamespace=n.oid "; //$NON-NLS-1$
        // This branch emits one row per table passing the filters, with non_unique 0, type 0,
        // ordinal 0 and nulls elsewhere. It has thirteen columns to match the first select, and
        // UNION removes exact duplicates.
        bld.append(StringAccess.chars(unionText), StringAccess.start(unionText), unionText.length());
        // The filters are repeated for this branch; changing one set without the other makes the
        // two branches cover different tables.
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }
        // Ordered by non_unique, type, index name and ordinal position (4, 7, 6, 8), so the type-0
        // rows from the last branch sort ahead of the index rows with the same non_unique value.
        bld.append(StringAccess.chars(" ORDER BY 4,7,6,8"), StringAccess.start(" ORDER BY 4,7,6,8"), " ORDER BY 4,7,6,8".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * Pseudo columns (xmin, and oid where present): 10=schema 11=table
     *
     * @return the sql for the query
     */
    public static String getPseudoColumns(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // Neither branch selects the table name, so UNION collapses the per-table rows. The result
        // holds at most one xmin row and one oid row, however many tables the filters pass; a
        // schema with five tables still yields one xmin row. Parameters sit at positions 10 and
        // 11.
        StringBuilder bld = connection.borrowStringBuilder();
        String selectText = "SELECT null as scope,'xmin' as name," //$NON-NLS-1$
                                        + "4::int2 as type," //$NON-NLS-1$
                                        + "'integer' as typname," //$NON-NLS-1$
                                        + "10 as size," //$NON-NLS-1$
                                        + "4 as length," //$NON-NLS-1$
                                        + "0::int2 as digits," //$NON-NLS-1$
                                        + "2::int2 as pseudo " //$NON-NLS-1$
                                        + "FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n "    //$NON-NLS-1$
                                        + "WHERE c.relnamespace = n.oid " //$NON-NLS-1$
                                        + "AND has_schema_privilege(n.oid, 'USAGE'::text) "; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());

        String schema = (String) params.get(10);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        String table = (String) params.get(11);
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }
        // The filters follow each branch separately, so they are appended once after the xmin
        // select and again after the oid select.
        bld.append(StringAccess.chars(" UNION "), StringAccess.start(" UNION "), " UNION ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The oid row appears only when some table passing the filters has relhasoids set. When
        // catalogWithoutSource holds, AND false removes it outright.
        String oidText = "SELECT null," //$NON-NLS-1$
                                        + "'oid'," //$NON-NLS-1$
                                        + "4::int2," //$NON-NLS-1$
                                        + "'oid'," //$NON-NLS-1$
                                        + "10," //$NON-NLS-1$
                                        + "4," //$NON-NLS-1$
                                        + "0::int2," //$NON-NLS-1$
                                        + "2::int2 " //$NON-NLS-1$
                                        + "FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n "    //$NON-NLS-1$
                                        + "WHERE c.relnamespace = n.oid " //$NON-NLS-1$
                                        + (catalogWithoutSource(connection) ? "AND false " : "AND c.relhasoids ") //only tables created with oids
                                        + "AND has_schema_privilege(n.oid, 'USAGE'::text)"; //$NON-NLS-1$
        bld.append(StringAccess.chars(oidText), StringAccess.start(oidText), oidText.length());
        if (schema != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        if (table != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }

        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * Primary key columns: 10=schema 11=table
     *
     * @return the sql for the query
     */
    public static String getPrimaryKeyColumns(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // information_schema._pg_expandarray turns each index's indkey into rows of records, and
        // (i.keys).x is matched against attnum. Each column of a primary key index (indisprimary)
        // therefore yields one row with its type oid, length and typmod.
        StringBuilder bld = connection.borrowStringBuilder();
        String selectText = "SELECT null as cat, attr.attname, attr.atttypid, attr.attlen,attr.atttypmod FROM pg_catalog.pg_class reltable " + //$NON-NLS-1$
                        "JOIN pg_catalog.pg_attribute attr ON (reltable.oid = attr.attrelid) " + //$NON-NLS-1$
                        "JOIN pg_catalog.pg_namespace namespace ON (reltable.relnamespace = namespace.oid) " + //$NON-NLS-1$
                        "   JOIN (SELECT index.indexrelid, index.indrelid, index.indisprimary,  information_schema._pg_expandarray(index.indkey) AS keys " + //$NON-NLS-1$
                        "FROM pg_catalog.pg_index index) i ON (attr.attnum = (i.keys).x AND attr.attrelid = i.indrelid) " + //$NON-NLS-1$
                        "WHERE i.indisprimary  "; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());

        // Parameters 10 and 11 give the schema and table, compared with exact =.
        String schema = (String) params.get(10);
        if (schema != null) {
            bld.append(StringAccess.chars(" AND namespace.nspname "), StringAccess.start(" AND namespace.nspname "), //$NON-NLS-1$ //$NON-NLS-2$
                            " AND namespace.nspname ".length()); //$NON-NLS-1$
            appendValueCondition(
                            bld,
                            schema,
                            connection.standardConformingStrings, false);
        }
        String table = (String) params.get(11);
        if (table != null) {
            bld.append(StringAccess.chars(" AND reltable.relname "), StringAccess.start(" AND reltable.relname "), //$NON-NLS-1$ //$NON-NLS-2$
                            " AND reltable.relname ".length()); //$NON-NLS-1$
            appendValueCondition(
                            bld,
                            table,
                            connection.standardConformingStrings, false);
        }
        bld.append(StringAccess.chars("ORDER BY 1"), StringAccess.start("ORDER BY 1"), "ORDER BY 1".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        params.clear();
        info.finish();
        return bld.toString();
    }

    /**
     * getCrossReference: 2=primary key schema 3=primary key table
     * 5=foreign key catalog 6=foreign key schema 7=foreign key table
     *
     * @return the sql for the query
     */
    public static String getCrossReference(AbstractPostgresConnection connection, MetadataParams params, ResultSetInfo info) {
        // Uses the same select list and key walk as getExportedKeys, but both sides can be
        // filtered. Parameters 2 and 3 test the referenced schema and table, 5 is compared with
        // current_database(), and 6 and 7 test the referencing schema and table.
        StringBuilder bld = connection.borrowStringBuilder();
        String selectText = "SELECT distinct null as pkcat,n.nspname as pkschema," //$NON-NLS-1$
                        + "c.relname as pkname,a.attname as pkcolname," //$NON-NLS-1$
                        + "null as fkcat,fn.nspname as fkschema," //$NON-NLS-1$
                        + "fc.relname as fkname,fa.attname as fkcolname," //$NON-NLS-1$
                        + "s.n as kseq," //$NON-NLS-1$
                        + "CASE f.confupdtype WHEN 'c' THEN 0 " //$NON-NLS-1$
                        + "WHEN 'n' THEN 2 " //$NON-NLS-1$
                        + "WHEN 'd' THEN 4 " //$NON-NLS-1$
                        + "WHEN 'r' THEN 1 " //$NON-NLS-1$
                        + "WHEN 'a' THEN 3 " //$NON-NLS-1$
                        + "ELSE NULL END AS UPDATE_RULE, " //$NON-NLS-1$
                        + "CASE f.confdeltype " //$NON-NLS-1$
                        + "WHEN 'c' THEN 0 " //$NON-NLS-1$
                        + "WHEN 'n' THEN 2 " //$NON-NLS-1$
                        + "WHEN 'd' THEN 4 " //$NON-NLS-1$
                        + "WHEN 'r' THEN 1 " //$NON-NLS-1$
                        + "WHEN 'a' THEN 3 " //$NON-NLS-1$
                        + "ELSE NULL END AS DELETE_RULE," //$NON-NLS-1$
                        + "f.conname as fkkname,pr.conname as pkkname," //$NON-NLS-1$
                        + "(CASE WHEN NOT f.condeferrable THEN 7 " //$NON-NLS-1$
                        + "WHEN f.condeferred THEN 5 ELSE 6 END) as defer " //$NON-NLS-1$
                        + "FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa," //$NON-NLS-1$
                        + "pg_catalog.pg_class c,pg_catalog.pg_class fc," //$NON-NLS-1$
                        + "pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn," //$NON-NLS-1$
                        + "pg_catalog.pg_constraint f " //$NON-NLS-1$
                        + "left join pg_catalog.pg_constraint pr " //$NON-NLS-1$
                        + "on(f.confrelid=pr.conrelid and pr.contype='p')," //$NON-NLS-1$
                        + "(SELECT * FROM generate_series(1,"; //$NON-NLS-1$
        bld.append(StringAccess.chars(selectText), StringAccess.start(selectText), selectText.length());
        bld.append(connection.maxIndexKeys);
        String whereText = ",1))s(n)" //$NON-NLS-1$
                        + "WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND " //$NON-NLS-1$
                        + "c.oid=f.confrelid AND fc.oid=f.conrelid AND " //$NON-NLS-1$
                        + "a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND " //$NON-NLS-1$
                        + "a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] " //$NON-NLS-1$
                        + "AND f.contype='f' AND f.conkey[s.n]<>0 " //$NON-NLS-1$
                        + "AND has_schema_privilege(n.oid,'USAGE')";   //$NON-NLS-1$
        bld.append(StringAccess.chars(whereText), StringAccess.start(whereText), whereText.length());
        // All five values use =, so a value containing '_' matches only that literal name.
        String pktable = (String) params.get(2);
        if (pktable != null) {
            bld.append(StringAccess.chars(" AND n.nspname "), StringAccess.start(" AND n.nspname "), " AND n.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            pktable,
                            connection.standardConformingStrings, false);
        }
        String pkname = (String) params.get(3);
        if (pkname != null) {
            bld.append(StringAccess.chars(" AND c.relname "), StringAccess.start(" AND c.relname "), " AND c.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            pkname,
                            connection.standardConformingStrings, false);
        }
        String fkcat = (String) params.get(5);
        if (fkcat != null) {
            bld.append(StringAccess.chars(" AND current_database() "), StringAccess.start(" AND current_database() "), " AND current_database() ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            fkcat,
                            connection.standardConformingStrings, false);
        }
        String fktable = (String) params.get(6);
        if (fktable != null) {
            bld.append(StringAccess.chars(" AND fn.nspname "), StringAccess.start(" AND fn.nspname "), " AND fn.nspname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            fktable,
                            connection.standardConformingStrings, false);
        }
        String fkname = (String) params.get(7);
        if (fkname != null) {
            bld.append(StringAccess.chars(" AND fc.relname "), StringAccess.start(" AND fc.relname "), " AND fc.relname ".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            appendValueCondition(
                            bld,
                            fkname,
                            connection.standardConformingStrings, false);
        }
        // Sorted by referencing catalog, schema and table, then kseq, the same order as
        // getExportedKeys.
        bld.append(StringAccess.chars(" order by 5,6,7,9"), StringAccess.start(" order by 5,6,7,9"), " order by 5,6,7,9".length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        params.clear();
        info.finish();
        return bld.toString();
    }
}
