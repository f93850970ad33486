/*
 * Stand-in for the data side of the CRM SaaS that the CRM-API driver talks to: the objects (one
 * H2 table per object in schema CRM), their describe information (read from H2's metadata) and
 * SOQL, translated into H2 SQL. Used by PartnerService; the data is loaded from a SQL script.
 */
package standin.crm;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

class CrmStore {

    static final String SCHEMA = "CRM";

    /** A field of an object, as describe reports it. */
    static final class FieldInfo {
        String name;
        int sqlType;
        int length;
        int precision;
        int scale;
        boolean nillable;
        String referenceTo;

        /** The relationship a reference field opens: AccountId gives Account, Foo__c gives Foo__r. */
        String relationshipName() {
            if (referenceTo == null) {
                return null;
            }
            if (name.endsWith("__c")) {
                return name.substring(0, name.length() - 3) + "__r";
            }
            return name.endsWith("Id") ? name.substring(0, name.length() - 2) : name;
        }
    }

    /** An object (table) with its fields in column order. */
    static final class ObjectInfo {
        String name;
        String label;
        final Map<String, FieldInfo> fields = new LinkedHashMap<>();

        FieldInfo field(String fieldName) {
            for (FieldInfo f : fields.values()) {
                if (f.name.equalsIgnoreCase(fieldName)) {
                    return f;
                }
            }
            return null;
        }

        FieldInfo relationship(String relName) {
            for (FieldInfo f : fields.values()) {
                if (relName.equalsIgnoreCase(f.relationshipName())) {
                    return f;
                }
            }
            return null;
        }
    }

    /** A SOQL query in H2 SQL, with the path of each selected field (field, or relationship and field). */
    static final class Translation {
        String sql;
        ObjectInfo object;
        boolean countOnly;
        final List<String[]> paths = new ArrayList<>();
        final Map<String, ObjectInfo> related = new LinkedHashMap<>();
    }

    /** Raised for SOQL that names no known object or field, or does not parse. */
    static final class SoqlException extends Exception {
        final String code;

        SoqlException(String code, String message) {
            super(code + ": " + message);
            this.code = code;
        }
    }

    private final Connection connection;

    CrmStore(String jdbcUrl, InputStream script) throws Exception {
        connection = DriverManager.getConnection(jdbcUrl, "sa", "");
        if (script != null) {
            try (Reader r = new InputStreamReader(script, StandardCharsets.UTF_8)) {
                org.h2.tools.RunScript.execute(connection, r);
            }
        }
    }

    Connection getConnection() {
        return connection;
    }

    synchronized List<ObjectInfo> describeAll() throws SQLException {
        List<ObjectInfo> all = new ArrayList<>();
        DatabaseMetaData md = connection.getMetaData();
        List<String[]> tables = new ArrayList<>();
        try (ResultSet rs = md.getTables(null, SCHEMA, null, new String[] {"TABLE"})) {
            while (rs.next()) {
                tables.add(new String[] {rs.getString("TABLE_NAME"), rs.getString("REMARKS")});
            }
        }
        for (String[] t : tables) {
            ObjectInfo o = new ObjectInfo();
            o.name = t[0];
            o.label = t[1] == null || t[1].isEmpty() ? t[0] : t[1];
            try (ResultSet rs = md.getColumns(null, SCHEMA, o.name, null)) {
                while (rs.next()) {
                    FieldInfo f = new FieldInfo();
                    f.name = rs.getString("COLUMN_NAME");
                    f.sqlType = rs.getInt("DATA_TYPE");
                    f.length = rs.getInt("COLUMN_SIZE");
                    f.precision = f.length;
                    f.scale = rs.getInt("DECIMAL_DIGITS");
                    f.nillable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
                    o.fields.put(f.name, f);
                }
            }
            try (ResultSet rs = md.getImportedKeys(null, SCHEMA, o.name)) {
                while (rs.next()) {
                    FieldInfo f = o.fields.get(rs.getString("FKCOLUMN_NAME"));
                    if (f != null) {
                        f.referenceTo = rs.getString("PKTABLE_NAME");
                    }
                }
            }
            all.add(o);
        }
        return all;
    }

    ObjectInfo describe(String name) throws SQLException {
        for (ObjectInfo o : describeAll()) {
            if (o.name.equalsIgnoreCase(name)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Translates one SOQL SELECT: object and field names are matched ignoring case and quoted as
     * stored, each relationship path (Account.Name) becomes a left join on its reference field,
     * COUNT() becomes COUNT(*). WHERE, ORDER BY, LIMIT and OFFSET are kept as written.
     */
    Translation translate(String soql) throws SoqlException, SQLException {
        try {
            return translate(CCJSqlParserUtil.parse(typedLiterals(soql)), soql);
        } catch (JSQLParserException e) {
            throw new SoqlException("MALFORMED_QUERY", "unexpected token in " + soql);
        }
    }

    private Translation translate(Statement st, String soql)
            throws SoqlException, SQLException, JSQLParserException {
        if (!(st instanceof PlainSelect)) {
            throw new SoqlException("MALFORMED_QUERY", "only SELECT is supported: " + soql);
        }
        PlainSelect ps = (PlainSelect) st;
        if (!(ps.getFromItem() instanceof Table) || ps.getJoins() != null) {
            throw new SoqlException("MALFORMED_QUERY", "FROM takes one object: " + soql);
        }
        Table from = (Table) ps.getFromItem();
        Translation tr = new Translation();
        tr.object = describe(from.getName());
        if (tr.object == null) {
            throw new SoqlException("INVALID_TYPE", "sObject type '" + from.getName() + "' is not supported.");
        }
        String mainAlias = from.getAlias() != null ? from.getAlias().getName() : null;
        from.setSchemaName(SCHEMA);
        from.setName(quote(tr.object.name));
        from.setAlias(new net.sf.jsqlparser.expression.Alias("t0", false));

        List<Join> joins = new ArrayList<>();
        SoqlException[] failure = new SoqlException[1];
        ExpressionVisitorAdapter visitor = new ExpressionVisitorAdapter() {
            @Override
            public void visit(Column column) {
                // JSqlParser reads SOQL's boolean literals true and false as column names.
                if (failure[0] != null || column.getTable() == null && column.getColumnName().matches("(?i)true|false")) {
                    return;
                }
                try {
                    resolve(tr, column, mainAlias, joins);
                } catch (SoqlException | SQLException e) {
                    failure[0] = e instanceof SoqlException ? (SoqlException) e
                            : new SoqlException("UNKNOWN_EXCEPTION", e.getMessage());
                }
            }
        };
        for (SelectItem<?> item : ps.getSelectItems()) {
            if (item.getExpression() instanceof AllColumns) {
                throw new SoqlException("MALFORMED_QUERY", "unexpected token: '*'");
            }
            if (item.getExpression() instanceof Function
                    && "COUNT".equalsIgnoreCase(((Function) item.getExpression()).getName())
                    && ((Function) item.getExpression()).getParameters() == null
                    && ps.getSelectItems().size() == 1) {
                ((SelectItem) item).setExpression(CCJSqlParserUtil.parseExpression("COUNT(*)"));
                tr.countOnly = true;
                continue;
            }
            // Only plain fields and a lone COUNT() may be selected in this stub. The real service
            // also accepts aggregates such as COUNT(field) or SUM and parent-to-child subqueries
            // in the select list; here these fail with MALFORMED_QUERY.
            if (!(item.getExpression() instanceof Column)) {
                throw new SoqlException("MALFORMED_QUERY", "only fields can be selected: " + item);
            }
            Column c = (Column) item.getExpression();
            String rel = c.getTable() == null || isMain(c.getTable().getName(), tr, mainAlias)
                    ? null : c.getTable().getName();
            String path = rel == null ? c.getColumnName() : rel + "." + c.getColumnName();
            item.getExpression().accept(visitor);
            if (failure[0] != null) {
                throw failure[0];
            }
            tr.paths.add(path.split("\\."));
        }
        // Apart from the resolved names, the condition reaches H2 as written, so text equality
        // follows H2's comparison rules. The real service compares most text fields without regard
        // to case.
        if (ps.getWhere() != null) {
            ps.getWhere().accept(visitor);
        }
        if (ps.getOrderByElements() != null) {
            for (OrderByElement ob : ps.getOrderByElements()) {
                ob.getExpression().accept(visitor);
            }
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        if (!joins.isEmpty()) {
            ps.setJoins(joins);
        }
        tr.sql = ps.toString();
        return tr;
    }

    private static final java.util.regex.Pattern DATE_TIME = java.util.regex.Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:T(\\d{2}:\\d{2}:\\d{2})(?:\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?)?");

    private static final java.util.regex.Pattern NULL_TEST = java.util.regex.Pattern.compile(
            "(=|!=|<>)\\s*null\\b", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * SOQL tests for null with = null and != null (IS NULL, IS NOT NULL in SQL), and writes
     * dates (2024-01-31) and date-times (2024-01-31T10:00:00.000Z) without quotes; they
     * become DATE and TIMESTAMP literals (date-times in UTC, as the store keeps them). Text in
     * quotes is left as it is.
     */
    static String typedLiterals(String soql) {
        // Only `= null`, `!= null`, `<> null` and unquoted date and date-time literals are
        // rewritten here. SOQL's relative date literals such as TODAY or LAST_N_DAYS:n pass
        // through unchanged and then fail as unknown fields or unparsed tokens, whereas the real
        // service accepts them.
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < soql.length()) {
            char c = soql.charAt(i);
            if (c == '\'') {
                int j = i + 1;
                while (j < soql.length() && soql.charAt(j) != '\'') {
                    j += soql.charAt(j) == '\\' ? 2 : 1;
                }
                out.append(soql, i, Math.min(j + 1, soql.length()));
                i = j + 1;
                continue;
            }
            java.util.regex.Matcher n = NULL_TEST.matcher(soql).region(i, soql.length());
            if ((c == '=' || c == '!' || c == '<') && n.lookingAt()) {
                out.append(n.group(1).equals("=") ? " IS NULL" : " IS NOT NULL");
                i = n.end();
                continue;
            }
            java.util.regex.Matcher m = DATE_TIME.matcher(soql).region(i, soql.length());
            boolean boundary = i == 0 || !Character.isLetterOrDigit(soql.charAt(i - 1));
            if (boundary && Character.isDigit(c) && m.lookingAt()) {
                if (m.group(2) == null) {
                    out.append("DATE '").append(m.group(1)).append('\'');
                } else {
                    String zone = m.group(3) == null || m.group(3).equals("Z") ? "Z"
                            : m.group(3).length() == 5 ? m.group(3).substring(0, 3) + ":" + m.group(3).substring(3)
                            : m.group(3);
                    java.time.OffsetDateTime t = java.time.OffsetDateTime.parse(m.group(1) + "T" + m.group(2) + zone);
                    out.append("TIMESTAMP '").append(java.sql.Timestamp.valueOf(
                            t.atZoneSameInstant(java.time.ZoneOffset.UTC).toLocalDateTime())).append('\'');
                }
                i = m.end();
                continue;
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static boolean isMain(String tableName, Translation tr, String mainAlias) {
        return tableName.equalsIgnoreCase(tr.object.name) || tableName.equalsIgnoreCase(mainAlias);
    }

    private void resolve(Translation tr, Column column, String mainAlias, List<Join> joins)
            throws SoqlException, SQLException {
        Table t = column.getTable();
        // A path may start with the queried object's name: Contact.Account.Name is Account.Name.
        if (t != null && t.getSchemaName() != null && isMain(t.getSchemaName(), tr, mainAlias)) {
            t = new Table(t.getName());
            column.setTable(t);
        }
        if (t == null || t.getName() == null || isMain(t.getName(), tr, mainAlias)) {
            if (t != null && t.getSchemaName() != null) {
                throw new SoqlException("INVALID_FIELD", "only one relationship level is supported: " + column);
            }
            FieldInfo f = tr.object.field(column.getColumnName());
            if (f == null) {
                throw new SoqlException("INVALID_FIELD", "No such column '" + column.getColumnName()
                        + "' on entity '" + tr.object.name + "'.");
            }
            column.setTable(new Table("t0"));
            column.setColumnName(quote(f.name));
            return;
        }
        // Only one relationship level becomes a join here. A deeper path such as
        // Account.Owner.Name fails with INVALID_FIELD, while the real service follows parent paths
        // several levels deep.
        if (t.getSchemaName() != null) {
            throw new SoqlException("INVALID_FIELD", "only one relationship level is supported: " + column);
        }
        FieldInfo ref = tr.object.relationship(t.getName());
        if (ref == null) {
            throw new SoqlException("INVALID_FIELD", "Didn't understand relationship '" + t.getName()
                    + "' in field path on entity '" + tr.object.name + "'.");
        }
        String relName = ref.relationshipName();
        ObjectInfo target = tr.related.get(relName);
        String alias = "r" + (new ArrayList<>(tr.related.keySet()).indexOf(relName) + 1);
        if (target == null) {
            target = describe(ref.referenceTo);
            tr.related.put(relName, target);
            alias = "r" + tr.related.size();
            Join join = new Join();
            join.setLeft(true);
            Table jt = new Table(SCHEMA, quote(target.name));
            jt.setAlias(new net.sf.jsqlparser.expression.Alias(alias, false));
            join.setRightItem(jt);
            join.addOnExpression(new EqualsTo(new Column(new Table("t0"), quote(ref.name)),
                    new Column(new Table(alias), quote("Id"))));
            joins.add(join);
        }
        FieldInfo f = target.field(column.getColumnName());
        if (f == null) {
            throw new SoqlException("INVALID_FIELD", "No such column '" + column.getColumnName()
                    + "' on entity '" + target.name + "'.");
        }
        column.setTable(new Table(alias));
        column.setColumnName(quote(f.name));
    }

    static String quote(String name) {
        return '"' + name + '"';
    }

    /** Runs a translated query; values are returned as objects in select order. */
    synchronized List<Object[]> run(String sql, List<Object> params) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The outcome of writing one record: its Id and whether it was created, or an error. */
    static final class WriteResult {
        String id;
        boolean created;
        String status;
        String message;
    }

    private long nextId = 1000000;

    /**
     * Writes one record of an object: inserts it when key is null and match is null, updates the
     * row with Id key, or (upsert) updates the row whose field match holds the record's value of
     * it and inserts when there is none. Values are the partner API's texts; nulls clears fields.
     */
    synchronized WriteResult write(String type, String key, String match, Map<String, String> values,
            List<String> nulls) {
        WriteResult result = new WriteResult();
        try {
            ObjectInfo o = describe(type);
            if (o == null) {
                return fail(result, "INVALID_TYPE", "sObject type '" + type + "' is not supported.");
            }
            List<String> names = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            for (Map.Entry<String, String> e : values.entrySet()) {
                FieldInfo f = o.field(e.getKey());
                if (f == null) {
                    return fail(result, "INVALID_FIELD", "No such column '" + e.getKey() + "' on entity '" + o.name + "'");
                }
                names.add(f.name);
                params.add(value(f, e.getValue()));
            }
            for (String n : nulls) {
                FieldInfo f = o.field(n);
                if (f == null) {
                    return fail(result, "INVALID_FIELD", "No such column '" + n + "' on entity '" + o.name + "'");
                }
                names.add(f.name);
                params.add(null);
            }
            if (match != null) {
                FieldInfo f = o.field(match);
                Object v = f == null ? null : params.get(names.indexOf(f.name));
                if (v == null) {
                    return fail(result, "REQUIRED_FIELD_MISSING", "Missing external id value of " + match);
                }
                List<Object[]> found = run("SELECT \"Id\" FROM " + SCHEMA + "." + quote(o.name) + " WHERE "
                        + quote(f.name) + " = ?", java.util.Collections.singletonList(v));
                if (found.size() > 1) {
                    return fail(result, "DUPLICATE_VALUE", "More than one record has " + match + " " + v);
                }
                key = found.isEmpty() ? null : (String) found.get(0)[0];
                int at = names.indexOf("Id");
                if (at >= 0) {
                    names.remove(at);
                    params.remove(at);
                }
            }
            StringBuilder sql = new StringBuilder();
            if (key == null) {
                String prefix = idPrefix(o);
                // A new Id is the prefix, twelve digits of a counter that starts at 1000000 in
                // each store, and a fixed AAA. For the 1000000th id with prefix 001 this gives
                // 001000001000000AAA. The real service ends its 18-character Ids with a checksum
                // of the letter case of the first fifteen instead.
                result.id = prefix + String.format("%012d", nextId++) + "AAA";
                result.created = true;
                sql.append("INSERT INTO ").append(SCHEMA).append('.').append(quote(o.name)).append(" (\"Id\"");
                for (String n : names) {
                    sql.append(", ").append(quote(n));
                }
                sql.append(") VALUES (?");
                for (int i = 0; i < names.size(); i++) {
                    sql.append(", ?");
                }
                sql.append(')');
                params.add(0, result.id);
            } else {
                result.id = key;
                sql.append("UPDATE ").append(SCHEMA).append('.').append(quote(o.name)).append(" SET \"Id\" = \"Id\"");
                for (String n : names) {
                    sql.append(", ").append(quote(n)).append(" = ?");
                }
                sql.append(" WHERE \"Id\" = ?");
                params.add(key);
            }
            if (update(sql.toString(), params) == 0) {
                return fail(result, "ENTITY_IS_DELETED", "entity is deleted");
            }
            log(result.id, o, false);
        } catch (SQLException e) {
            String state = e.getSQLState() == null ? "" : e.getSQLState();
            String code = state.equals("23502") ? "REQUIRED_FIELD_MISSING" : state.equals("23505") ? "DUPLICATE_VALUE"
                    : state.startsWith("23") ? "INVALID_CROSS_REFERENCE_KEY" : state.equals("22001") ? "STRING_TOO_LONG"
                    : state.equals("22003") ? "NUMBER_OUTSIDE_VALID_RANGE" : "FIELD_INTEGRITY_EXCEPTION";
            return fail(result, code, e.getMessage());
        } catch (IllegalArgumentException | java.time.DateTimeException e) {
            return fail(result, "FIELD_INTEGRITY_EXCEPTION", "bad value: " + e.getMessage());
        }
        return result;
    }

    /** Deletes the record with the Id, whatever its object. */
    synchronized WriteResult delete(String id) {
        WriteResult result = new WriteResult();
        result.id = id;
        try {
            for (ObjectInfo o : describeAll()) {
                if (o.field("Id") != null && update("DELETE FROM " + SCHEMA + "." + quote(o.name)
                        + " WHERE \"Id\" = ?", java.util.Collections.singletonList(id)) > 0) {
                    log(id, o, true);
                    return result;
                }
            }
            return fail(result, "ENTITY_IS_DELETED", "entity is deleted");
        } catch (SQLException e) {
            return fail(result, "FIELD_INTEGRITY_EXCEPTION", e.getMessage());
        }
    }

    /** Notes when a record was written, or that it was deleted (it then goes to the recycle bin). */
    private void log(String id, ObjectInfo o, boolean deleted) throws SQLException {
        List<Object> params = java.util.Arrays.asList(id, o.name, new java.sql.Timestamp(System.currentTimeMillis()));
        if (deleted) {
            update("DELETE FROM AUTH.MODIFIED_RECORDS WHERE ID = ?", java.util.Collections.singletonList(id));
            update("MERGE INTO AUTH.DELETED_RECORDS KEY (ID) VALUES (?, ?, ?, TRUE)", params);
        } else {
            update("MERGE INTO AUTH.MODIFIED_RECORDS KEY (ID) VALUES (?, ?, ?)", params);
        }
    }

    private static WriteResult fail(WriteResult result, String status, String message) {
        result.status = status;
        result.message = message;
        return result;
    }

    /** The key prefix of an object: that of its first row, else three characters of its name. */
    private String idPrefix(ObjectInfo o) throws SQLException {
        List<Object[]> rows = run("SELECT \"Id\" FROM " + SCHEMA + "." + quote(o.name) + " LIMIT 1",
                java.util.Collections.emptyList());
        if (!rows.isEmpty() && rows.get(0)[0] != null && ((String) rows.get(0)[0]).length() >= 3) {
            return ((String) rows.get(0)[0]).substring(0, 3);
        }
        // An object without rows gets "a" and two digits from its name's hash code. In the real
        // service each object has a fixed key prefix of its own, and this stub's hash-based prefix
        // can repeat across objects.
        return String.format("a%02d", Math.abs(o.name.hashCode()) % 100);
    }

    /** A field's value from the partner API's text of it. */
    static Object value(FieldInfo f, String text) {
        if (text == null) {
            return null;
        }
        switch (fieldType(f)) {
            case "boolean":
                return Boolean.valueOf(text);
            case "int":
            case "long":
            case "double":
                return new java.math.BigDecimal(text);
            case "date":
                return java.sql.Date.valueOf(text.length() > 10 ? text.substring(0, 10) : text);
            case "datetime":
                return text.endsWith("Z") ? java.sql.Timestamp.from(java.time.Instant.parse(text))
                        : java.sql.Timestamp.valueOf(text.replace('T', ' '));
            case "time":
                return java.sql.Time.valueOf(text.substring(0, 8));
            case "base64":
                return java.util.Base64.getDecoder().decode(text);
            default:
                return text;
        }
    }

    synchronized int update(String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            return ps.executeUpdate();
        }
    }

    /** The partner API type name of a field. */
    static String fieldType(FieldInfo f) {
        if (f.name.equals("Id")) {
            return "id";
        }
        if (f.referenceTo != null) {
            return "reference";
        }
        switch (f.sqlType) {
            case Types.BOOLEAN:
            case Types.BIT:
                return "boolean";
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "int";
            case Types.BIGINT:
                return "long";
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return "double";
            case Types.DATE:
                return "date";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "datetime";
            case Types.TIME:
                return "time";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.BLOB:
                return "base64";
            default:
                // Types here come from the column's SQL type alone, plus the Id and foreign-key
                // checks above. Partner types such as picklist, email, phone, url, currency and
                // percent, which the real service reports, never appear.
                return f.length > 255 ? "textarea" : "string";
        }
    }
}
