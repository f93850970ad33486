/*
 * Turns SQL text into calls on the driver's session. jsqlparser parses each statement. For a
 * SELECT, executeQuery builds a Plan of the FROM table and its relationship joins and converts the
 * WHERE into the driver's Expression model. It then asks the Connection2 how much of the filter,
 * sort and row range it will take, and finishes the rest over the rows the cursor returns.
 * executeUpdate turns INSERT/UPSERT VALUES into one RowBatch, and UPDATE/DELETE into a key SELECT
 * through executeQuery followed by a batch; DDL goes to the driver and then reloads the catalog.
 * Parameter markers are bound in one pass per statement through Plan.nextParam, and values pass
 * between JDBC's Java types and the driver's internal forms through fromJdbc and toJdbc.
 */
package com.ibm.fluidquery.sforcephoenix.sql;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.fluidquery.sforcephoenix.api.CatalogMetadata;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.SchemaMetadata;
import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;
import com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.api.io.RowBatch;
import com.ibm.fluidquery.sforcephoenix.api.io.RowResult;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataListener;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter;
import com.ibm.fluidquery.sforcephoenix.api.metadata.SourceColumn;
import com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Query;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableReference;
import com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.Comparison;
import com.ibm.fluidquery.sforcephoenix.api.query.CompoundExpression;
import com.ibm.fluidquery.sforcephoenix.api.query.Conjunction;
import com.ibm.fluidquery.sforcephoenix.api.query.Disjunction;
import com.ibm.fluidquery.sforcephoenix.api.query.Expression;
import com.ibm.fluidquery.sforcephoenix.api.query.InList;
import com.ibm.fluidquery.sforcephoenix.api.query.IsNotNull;
import com.ibm.fluidquery.sforcephoenix.api.query.IsNull;
import com.ibm.fluidquery.sforcephoenix.api.query.Negation;
import com.ibm.fluidquery.sforcephoenix.api.query.ObjectReference;
import com.ibm.fluidquery.sforcephoenix.api.query.QueryCondition;
import com.ibm.fluidquery.sforcephoenix.api.query.ReferenceTraversal;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;
import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;
import com.ibm.fluidquery.sforcephoenix.api.type.TimeValue;
import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;
import com.ibm.fluidquery.sforcephoenix.sql.types.SqlType;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.AlterOperation;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.ForeignKeyIndex;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;
import net.sf.jsqlparser.statement.upsert.Upsert;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * The SQL layer of one connection of a driver: it signs in, reads the driver's catalog, writes
 * rows (INSERT, UPSERT, UPDATE, DELETE, see executeUpdate), runs the driver's DDL and runs SELECT statements over one table of the catalog and the tables it joins through their
 * relationships (a join on the table's foreign key and the related table's key). It hands the
 * driver what the driver can do (the filter, sorts, LIMIT/OFFSET, the related tables' columns)
 * and does the rest itself: a filter the driver cannot take, sorts, and the rows skipped and
 * kept.
 */
public class SqlSession implements MetadataContext
{
    /**
     * The driver's session behind every statement; created by the constructor, opened by open and
     * released by close.
     */
    private final Connection2 connection;

    /**
     * The driver's metadata listener, which also serves as the catalog (a CatalogMetadata) that
     * getTables, findTable and the reload after DDL read; the driver reaches it through
     * getMessageListener.
     */
    private final MetadataListener catalog;

    public SqlSession(DriverInfo driver, ParsedSettings settings)
    {
        // The listener is created before the session, so getMessageListener already returns it
        // when createSession is handed this context; the parsed settings fill both settings
        // arguments of createSession.
        this.catalog = driver.createMetadataListener(this, settings);
        this.connection = driver.createSession(new IoContext(0), settings, settings, this);
    }

    @Override
    public MetadataListener getMessageListener()
    {
        return catalog;
    }

    public Connection2 getConnection()
    {
        return connection;
    }

    /** Signs in and reads the catalog. */
    public void open()
    {
        // The order matters: the catalog is read over the connection only after it is opened and
        // ensureConnected has been called on it.
        connection.open();
        connection.ensureConnected(true);
        catalog.load(connection);
    }

    public void close()
    {
        // The connection is closed before the driver session is released.
        connection.close();
        connection.releaseSession();
    }

    /** The tables of the catalog, schema by schema. */
    public List<TableMetadata> getTables()
    {
        List<TableMetadata> tables = new ArrayList<TableMetadata>();
        // The listener is read as the catalog; tables come schema by schema in the catalog's
        // order, then by table index within each schema.
        CatalogMetadata c = catalog;
        for (int s = 0; s < c.getSchemaCount(); s++)
        {
            SchemaMetadata schema = c.getSchema(s);
            for (int t = 0; t < schema.getTableCount(); t++)
                tables.add(schema.getTableMetadata(t));
        }
        return tables;
    }

    /** The named table of the catalog (case ignored), or null. */
    public TableMetadata findTable(String name)
    {
        // The first schema with a matching table wins, so a name present in two schemas resolves
        // to the earlier schema.
        for (int s = 0; s < catalog.getSchemaCount(); s++)
        {
            TableMetadata t = catalog.getSchema(s).findTableMetadata(name);
            if (t != null)
                return t;
        }
        return null;
    }

    /** The JDBC columns of DatabaseMetaData.getTables. */
    public static final String[] TABLE_COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
        "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"};

    /** The JDBC columns of DatabaseMetaData.getColumns. */
    public static final String[] COLUMN_COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
        "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
        "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
        "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"};

    private static boolean matches(String pattern, String name)
    {
        // A null pattern accepts every name; a null name is matched as the empty string, so "%"
        // still accepts it while "A%" does not. Metadata patterns honour the backslash escape
        // (escapes is true).
        return pattern == null || likePattern(pattern, true).matcher(name == null ? "" : name).matches();
    }

    /**
     * The tables whose schema and name match the LIKE patterns (null: any), as getTables lists
     * them; none unless types (null: any) lists their type, TABLE.
     */
    public ProcedureResult listTables(String schemaPattern, String tablePattern, String[] types)
    {
        ProcedureResult result = new ProcedureResult(TABLE_COLUMNS);
        for (TableMetadata t : getTables())
        {
            String schema = t.getSchema().getName();
            // Every catalog entry is reported as type TABLE, so a types array that does not
            // contain exactly "TABLE" (List.contains compares with equals, case counts) gives no
            // rows. The catalog column is always null and REMARKS carries the table's label.
            if (matches(schemaPattern, schema) && matches(tablePattern, t.getName()) && (types == null || Arrays.asList(types).contains("TABLE")))
                result.addRow(new Object[] {null, schema, t.getName(), "TABLE", t.getLabel(), null, null, null, null, null});
        }
        return result;
    }

    /** The columns of the matching tables, as getColumns lists them. */
    public ProcedureResult listColumns(String schemaPattern, String tablePattern, String columnPattern)
    {
        ProcedureResult result = new ProcedureResult(COLUMN_COLUMNS);
        for (TableMetadata t : getTables())
        {
            String schema = t.getSchema().getName();
            // A table is skipped as a whole when its schema or its name does not match; columns
            // are then filtered one by one.
            if (!matches(schemaPattern, schema) || !matches(tablePattern, t.getName()))
                continue;
            for (int i = 0; i < t.getColumnCount(); i++)
            {
                com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata f = t.getColumn(i);
                if (!matches(columnPattern, f.getName()))
                    continue;
                ColumnType type = f.getType();
                // Fields that are FieldContext give their maximum length and scale; other fields
                // fall back to the column type's precision and a scale of 0.
                int size = f instanceof com.ibm.fluidquery.sforcephoenix.api.FieldContext
                    ? ((com.ibm.fluidquery.sforcephoenix.api.FieldContext) f).getMaxLength() : type.getPrecision();
                int scale = f instanceof com.ibm.fluidquery.sforcephoenix.api.FieldContext
                    ? ((com.ibm.fluidquery.sforcephoenix.api.FieldContext) f).getScale() : 0;
                // The first column (index 0) is always reported as not nullable, whatever its
                // field says; the other columns follow the field, or their type when the field is
                // no FieldContext.
                boolean nullable = i > 0 && (f instanceof com.ibm.fluidquery.sforcephoenix.api.FieldContext
                    ? ((com.ibm.fluidquery.sforcephoenix.api.FieldContext) f).isNullable() : type.isNullable());
                // The row follows COLUMN_COLUMNS: NUM_PREC_RADIX is 10, CHAR_OCTET_LENGTH repeats
                // the size, ORDINAL_POSITION is the 1-based index, IS_AUTOINCREMENT comes from the
                // type and IS_GENERATEDCOLUMN is always NO.
                result.addRow(new Object[] {null, schema, t.getName(), f.getName(), Integer.valueOf(type.getJdbcType()),
                    type.getLabel(), Integer.valueOf(size), null, Integer.valueOf(scale), Integer.valueOf(10),
                    Integer.valueOf(nullable ? 1 : 0), null, null, null, null, Integer.valueOf(size), Integer.valueOf(i + 1),
                    nullable ? "YES" : "NO", null, null, null, null, type.isAutoIncrement() ? "YES" : "NO", "NO"});
            }
        }
        return result;
    }

    /**
     * Every error of this layer is raised through here with vendor code 0 and no cause; state is
     * the SQLSTATE, such as 42S02 for an unknown table or 0A000 for an unsupported form.
     */
    private static SqlException error(String state, String message)
    {
        return new SqlException(message, state, 0, null);
    }

    /** The tables of one statement, by alias (and name), with their statement tables. */
    private static final class Source
    {
        /**
         * The statement's own Query over the table; columns are looked up on it with findColumn.
         */
        final Query table;

        /**
         * Null for the FROM table; for a joined table, the object reference built from the foreign
         * key, which collects the joined columns the reader must also return.
         */
        final ObjectReference reference;

        /**
         * True for a join that is neither LEFT nor OUTER: rows whose foreign key is null are
         * dropped after reading.
         */
        final boolean inner;

        /**
         * The FROM table's foreign-key column of the join; null for the FROM table itself.
         */
        final ColumnInstance keyColumn;

        Source(Query table, ObjectReference reference, boolean inner, ColumnInstance keyColumn)
        {
            this.table = table;
            this.reference = reference;
            this.inner = inner;
            this.keyColumn = keyColumn;
        }
    }

    /** What one SELECT reads: its tables and the columns the reader returns, in their order. */
    private final class Plan
    {
        /**
         * Keyed by the lower-cased, unquoted name or alias. The FROM table is entered under both,
         * so one Source can appear twice; loops that must see each table once wrap the values in a
         * LinkedHashSet, which keeps insertion order (FROM table first, then joins in statement
         * order).
         */
        final Map<String, Source> sources = new LinkedHashMap<String, Source>();

        Source main;

        /**
         * The FROM table's columns the cursor returns, in the order use first added them; they
         * fill the first positions of each row.
         */
        final List<ColumnInstance> mainColumns = new ArrayList<ColumnInstance>();

        final Object[] params;

        /**
         * Index of the next unused value of params; literal advances it, so markers are bound in
         * the order the code converts the parts (WHERE, then LIMIT, then OFFSET in executeQuery;
         * SET before WHERE in executeUpdate).
         */
        int nextParam;

        Plan(Object[] params)
        {
            // A null array becomes an empty one, so a statement without markers needs no
            // parameters and a marker without a value fails in literal.
            this.params = params == null ? new Object[0] : params;
        }

        Source source(String qualifier)
        {
            // A null qualifier means the column reference is unqualified; callers then search
            // every table.
            if (qualifier == null)
                return null;
            // Only the qualifier's table name is looked up, unquoted and lower-cased, so "Acc",
            // acc and `ACC` name the same table.
            Source s = sources.get(unquote(qualifier).toLowerCase());
            if (s == null)
                throw error("42S02", "Unknown table " + qualifier);
            return s;
        }

        /** The column a reference names, and the table it is in. */
        Object[] resolve(Column c)
        {
            String name = unquote(c.getColumnName());
            Source s = c.getTable() != null && c.getTable().getName() != null ? source(c.getTable().getName()) : null;
            // With a qualifier only that table is searched; otherwise every table in insertion
            // order, so an unqualified name present in both the FROM table and a joined table
            // resolves to the FROM table.
            List<Source> candidates = s != null ? Collections.singletonList(s) : new ArrayList<Source>(new java.util.LinkedHashSet<Source>(sources.values()));
            for (Source src : candidates)
            {
                ColumnInstance col = src.table.findColumn(name);
                // The result is a pair, the Source then the ColumnInstance, which callers cast
                // back.
                if (col != null)
                    return new Object[] {src, col};
            }
            throw error("42S22", "Unknown column " + c.getFullyQualifiedName());
        }

        /** Makes the reader return the column (once); returns the column. */
        ColumnInstance use(Source src, ColumnInstance col)
        {
            // The FROM table's columns go into mainColumns, a joined table's into its object
            // reference, each at most once (the reference is checked by identity). Repeated calls
            // with the same column change nothing, so every conversion step can call it freely.
            if (src == main)
            {
                if (!mainColumns.contains(col))
                    mainColumns.add(col);
            }
            else
            {
                boolean present = false;
                for (int i = 0; i < src.reference.getColumnCount(); i++)
                    present |= src.reference.getColumn(i) == col;
                if (!present)
                    src.reference.addColumn(col);
            }
            return col;
        }

        /** The position of each column in the reader's rows. */
        Map<ColumnInstance, Integer> readerPositions()
        {
            // An identity map, since the positions belong to these column instances. Example:
            // mainColumns [Id, Name] and one join reading [Owner] give Id 0, Name 1 and Owner 2.
            // It must be built after the last use call, as a later column would have no position.
            Map<ColumnInstance, Integer> pos = new IdentityHashMap<ColumnInstance, Integer>();
            int i = 0;
            for (ColumnInstance c : mainColumns)
                pos.put(c, i++);
            for (Source s : new java.util.LinkedHashSet<Source>(sources.values()))
                if (s.reference != null)
                    for (int k = 0; k < s.reference.getColumnCount(); k++)
                        pos.put(s.reference.getColumn(k), i++);
            return pos;
        }
    }

    private static String unquote(String name)
    {
        // Strips one matching pair of double quotes or backticks: "\"Name\"" gives Name and `Name`
        // gives Name; a single quote character on its own (length 1) is kept.
        if (name.length() > 1 && (name.startsWith("\"") && name.endsWith("\"") || name.startsWith("`") && name.endsWith("`")))
            return name.substring(1, name.length() - 1);
        return name;
    }

    private Query table(String name)
    {
        // Each call builds a new Query over the table's metadata, so every statement works on its
        // own columns and references; an unknown name is 42S02.
        TableMetadata t = findTable(unquote(name));
        if (t == null)
            throw error("42S02", "No such table: " + name);
        return new Query(t);
    }

    /**
     * Runs a SELECT; params are the values of its parameter markers (?), in their order. The
     * result's values are in JDBC's Java types (String, Integer, Double, BigDecimal, Boolean,
     * java.sql.Date, Time, Timestamp, byte[]), its column types java.sql.Types.
     */
    public ProcedureResult executeQuery(String sql, Object... params)
    {
        Statement st = parse(sql);
        // Only a plain SELECT is run here; any other kind of statement is refused with 0A000.
        if (!(st instanceof PlainSelect))
            throw error("0A000", "Only SELECT statements are supported.");
        PlainSelect ps = (PlainSelect) st;
        if (!(ps.getFromItem() instanceof Table))
            throw error("0A000", "The FROM clause must name a table.");
        Plan plan = new Plan(params);
        Table from = (Table) ps.getFromItem();
        // The FROM table has no reference and no key column; it is registered under its name and,
        // when given, its alias, so either can qualify a column.
        plan.main = new Source(table(from.getName()), null, false, null);
        plan.sources.put(unquote(from.getName()).toLowerCase(), plan.main);
        if (from.getAlias() != null)
            plan.sources.put(unquote(from.getAlias().getName()).toLowerCase(), plan.main);
        // Joins are added before the select list is read, so columns qualified by a joined table's
        // alias resolve.
        if (ps.getJoins() != null)
            for (Join j : ps.getJoins())
                addJoin(plan, j);

        // The select list.
        List<String> labels = new ArrayList<String>();
        List<ColumnInstance> outputs = new ArrayList<ColumnInstance>();
        for (SelectItem<?> item : ps.getSelectItems())
        {
            net.sf.jsqlparser.expression.Expression e = item.getExpression();
            // A bare * takes the FROM table's columns only, since src is then plan.main; t.* takes
            // the named table's columns. Each column is registered with use and labelled by its
            // column name.
            if (e instanceof AllColumns || e instanceof AllTableColumns)
            {
                Source src = e instanceof AllTableColumns ? plan.source(((AllTableColumns) e).getTable().getName()) : plan.main;
                List<Source> all = src != null ? Collections.singletonList(src)
                    : new ArrayList<Source>(new java.util.LinkedHashSet<Source>(plan.sources.values()));
                for (Source s : all)
                    for (ColumnInstance c : s.table.getColumns())
                    {
                        outputs.add(plan.use(s, c));
                        labels.add(c.getName());
                    }
            }
            else if (e instanceof Column)
            {
                Object[] r = plan.resolve((Column) e);
                outputs.add(plan.use((Source) r[0], (ColumnInstance) r[1]));
                // The label is the item's alias, unquoted, or else the column's own name.
                labels.add(item.getAlias() != null ? unquote(item.getAlias().getName()) : ((ColumnInstance) r[1]).getName());
            }
            else
                throw error("0A000", "Only columns can be selected: " + e);
        }

        // The filter, in the driver's model; joined tables' columns are reached through their
        // relationship.
        Expression where = ps.getWhere() == null ? null : toExpression(plan, ps.getWhere());
        // The WHERE has already been converted, registering its columns and consuming its
        // parameters. Each inner join now also reads the FROM table's foreign-key column, so the
        // row loop can drop rows whose key is null.
        for (Source s : plan.sources.values())
            if (s.inner)
                plan.use(plan.main, s.keyColumn);

        // The sort keys; the sorts are pushed when every key is a column of the main table and
        // the filter is pushed.
        List<OrderByElement> order = ps.getOrderByElements() == null ? Collections.<OrderByElement>emptyList() : ps.getOrderByElements();
        // Each sort key is a triple: the registered column, true when descending, and the Source,
        // which tells whether the key lies on the FROM table.
        List<Object[]> sortKeys = new ArrayList<Object[]>();
        for (OrderByElement o : order)
        {
            // ORDER BY accepts column references only; positions and expressions are refused.
            if (!(o.getExpression() instanceof Column))
                throw error("0A000", "ORDER BY must name columns: " + o);
            Object[] r = plan.resolve((Column) o.getExpression());
            sortKeys.add(new Object[] {plan.use((Source) r[0], (ColumnInstance) r[1]), Boolean.valueOf(!o.isAsc()), r[0]});
        }
        // The probe carries the FROM table and its columns without a filter, only so
        // canPushDownFilter can judge the whole WHERE; the answer is all or nothing.
        com.ibm.fluidquery.sforcephoenix.api.query.Query probe = new com.ibm.fluidquery.sforcephoenix.api.query.Query(
            plan.main.table, plan.mainColumns, null);
        // No WHERE counts as a pushed filter.
        boolean pushFilter = where == null || connection.canPushDownFilter(probe, where);
        com.ibm.fluidquery.sforcephoenix.api.query.Query q = new com.ibm.fluidquery.sforcephoenix.api.query.Query(
            plan.main.table, plan.mainColumns, pushFilter ? where : null);
        // The joined tables' references go into the query, so the driver reads their columns
        // alongside the FROM table's.
        for (Source s : new java.util.LinkedHashSet<Source>(plan.sources.values()))
            if (s.reference != null)
                q.addObjectReference(s.reference);

        // Without ORDER BY there is nothing to sort, which counts as sorts already done.
        boolean sortsPushed = order.isEmpty();
        // Sorts are offered only when the filter went to the driver; with a local filter the
        // driver's rows are filtered and sorted here in any case.
        if (!order.isEmpty() && pushFilter)
        {
            boolean allMain = true;
            SqlNode[] nodes = new SqlNode[sortKeys.size()];
            for (int i = 0; i < nodes.length; i++)
            {
                ColumnInstance c = (ColumnInstance) sortKeys.get(i)[0];
                allMain &= sortKeys.get(i)[2] == plan.main;
                // Each key is sent as an SqlOrderByCondition over the column's index in its table,
                // with the SQL type of the column's field and the direction.
                nodes[i] = new SqlOrderByCondition(new SqlColumnRef(c.getIndex()),
                    new SqlType(c.getMetadata().getType().getSqlType()), ((Boolean) sortKeys.get(i)[1]).booleanValue());
            }
            // All keys must lie on the FROM table, pushDownSorts must accept them and
            // takeSortsPushedDown must confirm; q.orderByPushed records the driver's answer.
            if (allMain && connection.pushDownSorts(q, nodes))
            {
                q.orderByPushed = connection.takeSortsPushedDown();
                sortsPushed = q.orderByPushed;
            }
        }

        // Rows to skip and keep.
        long limit = ps.getLimit() != null && ps.getLimit().getRowCount() != null ? number(plan, ps.getLimit().getRowCount()) : -1;
        // No LIMIT gives limit -1, meaning every row. The offset comes from an OFFSET clause, else
        // from the LIMIT's own offset part, else 0.
        long offset = ps.getOffset() != null ? number(plan, ps.getOffset().getOffset())
            : ps.getLimit() != null && ps.getLimit().getOffset() != null ? number(plan, ps.getLimit().getOffset()) : 0;
        boolean innerJoins = false;
        for (Source s : plan.sources.values())
            innerJoins |= s.inner;
        // The row range goes to the driver only when it also takes the filter and the order, no
        // inner join removes rows afterwards, and a LIMIT is given. For example, LIMIT 10 with an
        // inner join stays local, since rows without a related record are only removed after
        // reading.
        boolean pushRange = pushFilter && sortsPushed && !innerJoins && limit >= 0;
        // Taken after the last use call, so every selected, filtered, sorted and join-key column
        // has its position.
        Map<ColumnInstance, Integer> pos = plan.readerPositions();

        List<Object[]> rows = new ArrayList<Object[]>();
        // When the range is not pushed, 0 and 0 are sent; the finally block sends 0 and 0 again
        // after reading, even when the cursor fails.
        connection.setLimitOffset(q, pushRange ? (int) limit : 0, pushRange ? (int) offset : 0);
        try
        {
            RowSource source = connection.openQueryCursor(q, 0, false);
            try
            {
                // Each row is read value by value up to the number of positioned columns, in the
                // layout of readerPositions.
                while (source.next())
                {
                    Object[] row = new Object[pos.size()];
                    for (int i = 0; i < row.length; i++)
                        row[i] = source.getValue(i);
                    // A filter evaluated here keeps a row only when it is TRUE; FALSE and unknown
                    // (null) both drop it.
                    if (!pushFilter && !Boolean.TRUE.equals(evaluate(where, row, pos)))
                        continue;
                    // For each inner join, a null foreign-key value means no related record, and
                    // the row is dropped.
                    boolean keep = true;
                    for (Source s : plan.sources.values())
                        if (s.inner && row[pos.get(s.keyColumn)] == null)
                            keep = false;
                    if (keep)
                        rows.add(row);
                }
            }
            finally
            {
                // The cursor is closed even when reading or evaluating a row throws.
                source.close();
            }
        }
        finally
        {
            connection.setLimitOffset(q, 0, 0);
        }
        // Sorted here as well when the driver took the sorts: a driver may read some filters
        // another way (by key) that keeps no order; the sort is stable on rows already in order.
        sort(rows, sortKeys, pos);
        // The offset is clamped to the list: of 10 rows, OFFSET 3 LIMIT 5 keeps indexes 3 to 7
        // (subList 3 to 8), OFFSET 12 keeps none, and a negative offset counts as 0.
        int fromIndex = (int) Math.min(rows.size(), Math.max(offset, 0));
        int to = limit < 0 ? rows.size() : (int) Math.min(rows.size(), fromIndex + limit);
        rows = rows.subList(fromIndex, to);

        // The result columns are named by the labels gathered from the select list, in select-list
        // order.
        ProcedureResult result = new ProcedureResult(labels.toArray(new String[0]));
        // Every field of the catalog is a FieldContext.
        for (int i = 0; i < outputs.size(); i++)
            result.describe(i, (com.ibm.fluidquery.sforcephoenix.api.FieldContext) outputs.get(i).getMetadata());
        // Each value is taken from the row at its column's position and turned into JDBC form by
        // the column's JDBC type; a column selected twice reads the same position.
        for (Object[] row : rows)
        {
            Object[] out = new Object[outputs.size()];
            for (int i = 0; i < out.length; i++)
                out[i] = toJdbc(row[pos.get(outputs.get(i))], outputs.get(i).getMetadata().getType().getJdbcType());
            result.addRow(out);
        }
        return result;
    }

    private static Statement parse(String sql)
    {
        try
        {
            // PERCENT, a column type of the driver's DDL, is a keyword to the parser; quoted, it is read as a type name.
            // Only a PERCENT in a column's type place (after "(", "," or ADD [COLUMN], and a name) is quoted;
            // quoted names and strings are passed over as they stand.
            if (Pattern.compile("\\s*(CREATE|ALTER)\\s+TABLE\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(sql).matches())
                sql = Pattern.compile("\"[^\"]*\"|`[^`]*`|'[^']*'|((?:[(,]|\\bADD\\s+(?:COLUMN\\s+)?+)\\s*(?!ADD\\s)(?:\\w+|\"[^\"]*\"|`[^`]*`)\\s+)PERCENT\\b",
                    Pattern.CASE_INSENSITIVE).matcher(sql).replaceAll(m -> Matcher.quoteReplacement(m.group(1) == null ? m.group() : m.group(1) + "\"PERCENT\""));
            // Any other statement reaches jsqlparser as written. Example: CREATE TABLE T (Share
            // PERCENT(5,2)) becomes CREATE TABLE T (Share "PERCENT"(5,2)), and columnDescriptor
            // unquotes the type name back to PERCENT. A parse failure becomes SQLSTATE 42000 with
            // the parser's message.
            return CCJSqlParserUtil.parse(sql);
        }
        catch (JSQLParserException e)
        {
            throw new SqlException("Syntax error: " + e.getMessage(), "42000", 0, e);
        }
    }

    /** True for a CALL of a procedure (see executeCall). */
    public static boolean isCall(String sql)
    {
        // The whole text must match: leading blanks are allowed, case is ignored and DOTALL lets
        // the statement run over several lines.
        return Pattern.compile("\\s*CALL\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(sql).matches();
    }

    /**
     * Runs CALL name(arguments) of a procedure the driver lists (Connection2.listReports: its
     * reports, then its test procedures). The arguments are literals or parameter markers (params),
     * taken as the types of the procedure's first parameters: a test procedure's are its column
     * definitions (name, type), a report's are loaded when it is first called with arguments.
     */
    public ProcedureResult executeCall(String sql, Object... params)
    {
        Statement st = parse(sql);
        // The parser reads CALL as an Execute statement; anything else is 42000.
        if (!(st instanceof Execute))
            throw error("42000", "Not a CALL: " + sql);
        Execute call = (Execute) st;
        String name = unquote(call.getName());
        com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure proc = null;
        // Names are compared ignoring case; when several procedures match, the last one listed
        // wins, since the loop does not stop at the first.
        for (com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure p : connection.listReports())
            if (p.getName().equalsIgnoreCase(name))
                proc = p;
        if (proc == null)
            throw error("42000", "No such procedure: " + name);
        // A CALL without an argument list has no arguments.
        List<net.sf.jsqlparser.expression.Expression> args = call.getExprList() == null
            ? Collections.<net.sf.jsqlparser.expression.Expression>emptyList() : call.getExprList();
        ProcedureParameter[] parms;
        // A test procedure's parameters are built from its column definitions, by their names and
        // indexes.
        if (proc instanceof SourceTable)
        {
            SourceColumn[] defs = ((SourceTable) proc).getColumnDefinitions();
            parms = new ProcedureParameter[defs.length];
            for (int i = 0; i < defs.length; i++)
                parms[i] = new ProcedureParameter(defs[i].getName(), defs[i].getIndex(), false);
        }
        else
        {
            // A report called without arguments runs as it is (executeProcedure loads what it needs).
            if (proc.getParameters() == null && !args.isEmpty())
                connection.loadProcedureParameters(proc);
            // A report whose parameters are still null has none, so any argument then fails the
            // count check below.
            parms = proc.getParameters() == null ? new ProcedureParameter[0] : proc.getParameters();
        }
        // More arguments than parameters is 07001; fewer is allowed, and only the first
        // values.length parameters are passed to the driver (Arrays.copyOf).
        if (args.size() > parms.length)
            throw error("07001", name + " takes " + parms.length + " arguments.");
        // The plan here only binds parameter markers, in argument order.
        Plan plan = new Plan(params);
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++)
        {
            // A single argument is read as a parenthesised expression.
            net.sf.jsqlparser.expression.Expression arg = args.get(i);
            // Each argument is turned into the internal form of its parameter's SQL type through
            // fromJdbc.
            values[i] = fromJdbc(literal(plan, arg instanceof Parenthesis ? ((Parenthesis) arg).getExpression() : arg), parms[i].getSqlType());
        }
        ProcedureResult result = connection.executeProcedure(proc, Arrays.copyOf(parms, values.length), values);
        // The values in JDBC's Java types for the columns' types, as a SELECT's.
        for (int r = 0; r < result.getRowCount(); r++)
            for (int i = 0; i < result.getColumnCount(); i++)
                result.getRow(r)[i] = toJdbc(result.getRow(r)[i], result.getSqlType(i));
        return result;
    }

    /** True for the statements executeUpdate runs (INSERT, UPDATE, DELETE, UPSERT and DDL). */
    public static boolean isUpdate(String sql)
    {
        // The whole text must start with one of these words; case is ignored and the statement may
        // span lines.
        return Pattern.compile("\\s*(INSERT|UPDATE|DELETE|UPSERT|CREATE|ALTER|DROP)\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(sql).matches();
    }

    /**
     * Runs an INSERT, UPSERT (matching rows on its first column), UPDATE or DELETE; params are the
     * values of its parameter markers in their order. The rows an UPDATE or DELETE changes are
     * those its WHERE selects. Returns the number of rows written; the first row the driver
     * refuses is raised as an error after the others are written.
     */
    public int executeUpdate(String sql, Object... params)
    {
        Statement st = parse(sql);
        Plan plan = new Plan(params);
        RowBatch batch;
        // INSERT and UPSERT share one path; only the batch operation and the key handling differ.
        if (st instanceof Insert || st instanceof Upsert)
        {
            boolean insert = st instanceof Insert;
            Table t = insert ? ((Insert) st).getTable() : ((Upsert) st).getTable();
            ExpressionList<Column> names = insert ? ((Insert) st).getColumns() : ((Upsert) st).getColumns();
            Values values = insert ? ((Insert) st).getValues() : ((Upsert) st).getValues();
            // A column list and VALUES are required, so INSERT ... SELECT and INSERT without
            // columns are refused.
            if (names == null || values == null)
                throw error("0A000", "INSERT and UPSERT take a column list and VALUES.");
            Query q = table(t.getName());
            // An UPSERT matches rows on its first column; keyed on the key column, the key is
            // sent as a field and nothing is written back.
            ColumnInstance match = names.isEmpty() ? null : q.findColumn(unquote(names.get(0).getColumnName()));
            // Example: UPSERT INTO Account (Id, Name) names column 0 first, so byKey is true and
            // cols is [Id, Name]. UPSERT INTO Account (Ext, Name) matches on Ext, and cols is [Id,
            // Ext, Name], with Id left null. An INSERT is never byKey.
            boolean byKey = !insert && match == q.getColumn(0);
            List<ColumnInstance> cols = new ArrayList<ColumnInstance>();
            // When not keyed, column 0 (the key) leads every row and stays null unless the
            // statement names it.
            if (!byKey)
                cols.add(q.getColumn(0));
            int[] at = new int[names.size()];
            for (int i = 0; i < at.length; i++)
            {
                ColumnInstance c = q.findColumn(unquote(names.get(i).getColumnName()));
                if (c == null)
                    throw error("42S22", "Unknown column " + names.get(i));
                // A column named twice is added once; both VALUES positions then map to it and the
                // later value wins.
                if (!cols.contains(c))
                    cols.add(c);
                // at[i] maps the i-th VALUES position to its place in cols: for INSERT INTO
                // Account (Name, Phone) cols is [Id, Name, Phone] and at is [1, 2].
                at[i] = cols.indexOf(c);
            }
            List<Object[]> rows = new ArrayList<Object[]>();
            List<?> list = values.getExpressions();
            // Rows of one value each are parsed as values in parentheses.
            boolean multi = !list.isEmpty() && (list.get(0) instanceof ExpressionList || list.get(0) instanceof Parenthesis);
            // VALUES (1, 'a') is one list of values, taken as one row; VALUES (1, 'a'), (2, 'b')
            // is a list of lists, one per row; VALUES (1), (2) yields parenthesised values, one
            // row each.
            for (Object r : multi ? list : Collections.singletonList(list))
            {
                List<?> exprs = r instanceof Parenthesis ? Collections.singletonList(((Parenthesis) r).getExpression()) : (List<?>) r;
                // Every row must give exactly one value per named column, or 21S01 is raised.
                if (exprs.size() != at.length)
                    throw error("21S01", "VALUES has " + exprs.size() + " values for " + at.length + " columns.");
                Object[] row = new Object[cols.size()];
                // Each value is converted to the internal form of its column's type; unnamed
                // columns stay null.
                for (int i = 0; i < at.length; i++)
                    row[at[i]] = fromJdbc(literal(plan, (net.sf.jsqlparser.expression.Expression) exprs.get(i)), cols.get(at[i]));
                rows.add(row);
            }
            // The int array is {-1} for an UPSERT on the key column and {0} otherwise, 0 being the
            // key's place in cols.
            batch = new RowBatch(q, cols.toArray(new ColumnInstance[0]), insert ? RowBatch.INSERT : RowBatch.UPSERT,
                new int[] {byKey ? -1 : 0}, rows.toArray(new Object[0][]), 0);
            // The first named column is passed on as the match column, for INSERT as well as
            // UPSERT.
            batch.externalIdColumn = match;
        }
        else if (st instanceof Update || st instanceof Delete)
        {
            boolean update = st instanceof Update;
            Table t = update ? ((Update) st).getTable() : ((Delete) st).getTable();
            net.sf.jsqlparser.expression.Expression where = update ? ((Update) st).getWhere() : ((Delete) st).getWhere();
            Query q = table(t.getName());
            List<ColumnInstance> cols = new ArrayList<ColumnInstance>();
            // UPDATE and DELETE rows start with the table's key column, by which the driver's
            // batch identifies the row.
            cols.add(q.getColumn(0));
            List<Object> set = new ArrayList<Object>();
            if (update)
                for (UpdateSet us : ((Update) st).getUpdateSets())
                    for (int i = 0; i < us.getColumns().size(); i++)
                    {
                        // The key column cannot be set, and an unknown column is refused, both as
                        // 42S22.
                        ColumnInstance c = q.findColumn(unquote(us.getColumns().get(i).getColumnName()));
                        if (c == null || c == cols.get(0))
                            throw error("42S22", "Cannot set column " + us.getColumns().get(i));
                        cols.add(c);
                        // SET values are converted now, consuming their parameter markers before
                        // the WHERE's.
                        set.add(fromJdbc(literal(plan, us.getValues().get(i)), c));
                    }
            // The rows to change: the keys the WHERE selects, with the parameters left.
            String select = "SELECT " + cols.get(0).getName() + " FROM " + t.getFullyQualifiedName()
                + (t.getAlias() != null ? " " + t.getAlias().getName() : "") + (where != null ? " WHERE " + where : "");
            // Example: UPDATE Account SET Name = ? WHERE Id = ? with params [x, 7] binds x to SET,
            // then runs SELECT Id FROM Account WHERE Id = ? with [7]. The table's alias is kept so
            // qualified columns in the WHERE still resolve.
            ProcedureResult keys = executeQuery(select, Arrays.copyOfRange(plan.params, plan.nextParam, plan.params.length));
            Object[][] rows = new Object[keys.getRowCount()][];
            for (int r = 0; r < rows.length; r++)
            {
                rows[r] = new Object[cols.size()];
                // Each row holds a key found by the SELECT, followed by the same SET values for
                // every row.
                rows[r][0] = keys.getRow(r)[0];
                for (int i = 0; i < set.size(); i++)
                    rows[r][i + 1] = set.get(i);
            }
            // When the WHERE selects nothing, 0 is returned and the driver is not called.
            if (rows.length == 0)
                return 0;
            // The key sits at position 0 of cols for both UPDATE and DELETE.
            batch = new RowBatch(q, cols.toArray(new ColumnInstance[0]), update ? RowBatch.UPDATE : RowBatch.DELETE,
                new int[] {0}, rows, 0);
        }
        else if (st instanceof CreateTable || st instanceof Alter || st instanceof Drop)
        {
            // DDL writes no rows and returns 0; its parameters are not read.
            executeDdl(st);
            return 0;
        }
        else
            throw error("0A000", "Not an INSERT, UPSERT, UPDATE, DELETE, CREATE, ALTER or DROP statement.");
        // All rows go to the driver in one batch; the count it returns is what executeUpdate
        // returns.
        int written = connection.executeBatch(batch);
        if (batch.getErrorCount() > 0)
        {
            // Only the first refused row is raised, numbered from 1; a missing SQLSTATE becomes
            // HY000 and the driver's vendor code is kept.
            RowResult e = batch.getError(0);
            throw new SqlException("Row " + (e.getRow() + 1) + ": " + e.getMessage(), e.getSQLState() == null ? "HY000" : e.getSQLState(),
                e.getVendorCode(), null);
        }
        return written;
    }

    /**
     * Runs CREATE TABLE, ALTER TABLE ADD / DROP COLUMN, ALTER TABLE ADD FOREIGN KEY or DROP TABLE
     * through the driver's DDL
     * (column types are the driver's, such as TEXT(80) or NUMBER(10,2)), then reads the catalog
     * again.
     */
    private void executeDdl(Statement st)
    {
        // A CREATE TABLE without column definitions still reaches the driver, with an empty column
        // list; the table name is unquoted.
        if (st instanceof CreateTable)
        {
            CreateTable ct = (CreateTable) st;
            List<ColumnDescriptor> cols = new ArrayList<ColumnDescriptor>();
            if (ct.getColumnDefinitions() != null)
                for (ColumnDefinition cd : ct.getColumnDefinitions())
                    cols.add(columnDescriptor(null, cd));
            connection.createTableDdl(connection.newTableDefinition(unquote(ct.getTable().getName()), cols));
        }
        else if (st instanceof Drop)
        {
            Drop drop = (Drop) st;
            // Any DROP other than DROP TABLE is refused; an unknown table is 42S02 through
            // table().
            if (!"TABLE".equalsIgnoreCase(drop.getType()))
                throw error("0A000", "Only DROP TABLE is supported.");
            connection.dropObject(table(drop.getName().getName()), false);
        }
        else
        {
            Alter alter = (Alter) st;
            // The table is resolved once, and every alter expression of the statement acts on this
            // Query.
            Query q = table(alter.getTable().getName());
            for (AlterExpression ae : alter.getAlterExpressions())
            {
                // The expressions are tried in this order: ADD with column types, DROP with a
                // column name, then ADD of a single-column foreign key; anything else is refused
                // with 0A000.
                if (ae.getOperation() == AlterOperation.ADD && ae.getColDataTypeList() != null)
                    for (AlterExpression.ColumnDataType cd : ae.getColDataTypeList())
                        connection.addColumn(q, columnDescriptor(q.getName(), cd), 0);
                else if (ae.getOperation() == AlterOperation.DROP && ae.getColumnName() != null)
                {
                    ColumnInstance c = q.findColumn(unquote(ae.getColumnName()));
                    if (c == null)
                        throw error("42S22", "Unknown column " + ae.getColumnName());
                    connection.dropColumn(c);
                }
                else if (ae.getOperation() == AlterOperation.ADD && foreignKey(ae) != null)
                {
                    // The column becomes a reference to the named table's key.
                    String[] fk = foreignKey(ae);
                    ColumnInstance c = q.findColumn(unquote(fk[0]));
                    TableMetadata target = findTable(unquote(fk[1]));
                    if (c == null || target == null)
                        throw error("42S02", "Unknown column or table in " + ae);
                    // The reference is built on the altering table at the column's index, named
                    // after the target table and pointed at its metadata.
                    TableReference key = new TableReference(q.getTable(), c.getIndex());
                    key.setName(target.getName());
                    key.setReferencedTable(target);
                    connection.addForeignKey(q, c, key);
                }
                else
                    throw error("0A000", "Only ADD COLUMN, DROP COLUMN and ADD FOREIGN KEY are supported: " + ae);
            }
        }
        // Reached only when every step above succeeded; an error thrown partway through skips the
        // reload.
        catalog.load(connection);
    }

    /** The column and referenced table of ADD FOREIGN KEY (col) REFERENCES table, or null. */
    private static String[] foreignKey(AlterExpression ae)
    {
        // The parser can report a foreign key in two forms, as FK columns with a source table or
        // as a ForeignKeyIndex; both count only with a single column, and null makes executeDdl
        // refuse the expression.
        if (ae.getFkColumns() != null && ae.getFkColumns().size() == 1 && ae.getFkSourceTable() != null)
            return new String[] {ae.getFkColumns().get(0), ae.getFkSourceTable()};
        if (ae.getIndex() instanceof ForeignKeyIndex && ae.getIndex().getColumnsNames().size() == 1)
            return new String[] {ae.getIndex().getColumnsNames().get(0), ((ForeignKeyIndex) ae.getIndex()).getTable().getName()};
        return null;
    }

    private ColumnDescriptor columnDescriptor(String table, ColumnDefinition cd)
    {
        // The type's arguments give the length and scale: NUMBER(10,2) gives 10 and 2, TEXT(80)
        // gives 80 and 0, no arguments give 0 and 0. A non-integer argument throws
        // NumberFormatException from parseInt.
        List<String> args = cd.getColDataType().getArgumentsStringList();
        int length = args != null && args.size() > 0 ? Integer.parseInt(args.get(0).trim()) : 0;
        int scale = args != null && args.size() > 1 ? Integer.parseInt(args.get(1).trim()) : 0;
        // The column's specs are joined with spaces and upper-cased, so not null is detected as
        // NOT NULL; other specs such as DEFAULT are not passed on.
        String specs = cd.getColumnSpecs() == null ? "" : String.join(" ", cd.getColumnSpecs()).toUpperCase();
        // The type name is unquoted, undoing the quoting parse gives PERCENT.
        return connection.newColumnDescriptor(table, unquote(cd.getColumnName()), unquote(cd.getColDataType().getDataType()), length, scale,
            specs.contains("NOT NULL"));
    }

    /** A JDBC value in the internal form of the column's type. */
    static Object fromJdbc(Object v, ColumnInstance col)
    {
        return fromJdbc(v, col.getMetadata().getType().getJdbcType());
    }

    /** A JDBC value in the internal form of the type (java.sql.Types). */
    static Object fromJdbc(Object v, int jdbcType)
    {
        // Null stays null for every type.
        if (v == null)
            return null;
        switch (jdbcType)
        {
        // A date becomes whole seconds since the epoch at midnight, no nanos: epoch day 1 becomes
        // 86400. Text is read as yyyy-mm-dd by Date.valueOf.
        case Types.DATE:
            if (v instanceof String)
                v = java.sql.Date.valueOf((String) v);
            return v instanceof java.sql.Date ? new TimestampValue(((java.sql.Date) v).toLocalDate().toEpochDay() * 86400L, 0, 0) : v;
        // Seconds are floored, so the nanos, which hold the full fraction, always add forward:
        // -1500 ms gives -2 seconds plus 500000000 nanos, which is -1.5 seconds.
        case Types.TIMESTAMP:
            if (v instanceof String)
                v = java.sql.Timestamp.valueOf((String) v);
            if (v instanceof java.sql.Timestamp)
                return new TimestampValue(Math.floorDiv(((java.sql.Timestamp) v).getTime(), 1000L), ((java.sql.Timestamp) v).getNanos(), 0);
            return v;
        // A time becomes its second of the day: 01:00:00 gives 3600; fractions are not kept.
        case Types.TIME:
            if (v instanceof String)
                v = java.sql.Time.valueOf((String) v);
            return v instanceof java.sql.Time ? new TimeValue(((java.sql.Time) v).toLocalTime().toSecondOfDay(), 0, 0) : v;
        // Byte arrays are wrapped for the driver; other values pass as they are.
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
            return v instanceof byte[] ? new BinaryValue((byte[]) v) : v;
        // Numbers and text pass through BigDecimal so only exact integers fit: "12.0" gives 12,
        // while "12.5" or 3000000000 throw ArithmeticException.
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
            return v instanceof Number || v instanceof String ? Integer.valueOf(new BigDecimal(v.toString()).intValueExact()) : v;
        // As for INTEGER, but within long's range.
        case Types.BIGINT:
            return v instanceof Number || v instanceof String ? Long.valueOf(new BigDecimal(v.toString()).longValueExact()) : v;
        // Read from the value's text, so a BigDecimal 0.1 becomes the double nearest 0.1.
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
            return v instanceof Number || v instanceof String ? Double.valueOf(v.toString()) : v;
        case Types.DECIMAL:
        case Types.NUMERIC:
            return v instanceof Number || v instanceof String ? new BigDecimal(v.toString()) : v;
        // Text is true only for "true" in any case; a number is true when its int value is not 0.
        case Types.BOOLEAN:
        case Types.BIT:
            return v instanceof String ? Boolean.valueOf((String) v) : v instanceof Number ? Boolean.valueOf(((Number) v).intValue() != 0) : v;
        // Other types take text: strings unchanged, any other value by its toString.
        default:
            return v instanceof String ? v : v.toString();
        }
    }

    private static long number(Plan plan, net.sf.jsqlparser.expression.Expression e)
    {
        Object v = literal(plan, e);
        // Only numbers are accepted, whether literals or parameter values; text such as '10' is
        // 22023.
        if (!(v instanceof Number))
            throw error("22023", "LIMIT and OFFSET take numbers: " + e);
        // A decimal is truncated toward zero: LIMIT 2.7 reads 2 rows.
        return ((Number) v).longValue();
    }

    /** A join on the main table's foreign key and the related table's key column. */
    private void addJoin(Plan plan, Join j)
    {
        // Only a LEFT, OUTER or plain inner join on a table with one equality in ON is accepted;
        // RIGHT, FULL and CROSS joins are refused.
        if (!(j.getRightItem() instanceof Table) || j.getOnExpressions() == null || j.getOnExpressions().size() != 1
            || !(j.getOnExpressions().iterator().next() instanceof EqualsTo) || j.isRight() || j.isFull() || j.isCross())
            throw error("0A000", "Only joins on a relationship (ON a.key = b.Id) are supported.");
        Table t = (Table) j.getRightItem();
        Query related = table(t.getName());
        // The placeholder lets the ON clause resolve the joined table's columns before the real
        // Source exists, since its reference needs the foreign key found from that ON.
        Source placeholder = new Source(related, null, false, null);
        // A joined table is registered under its alias if it has one, else under its name, never
        // both.
        String alias = t.getAlias() != null ? unquote(t.getAlias().getName()).toLowerCase() : unquote(t.getName()).toLowerCase();
        plan.sources.put(alias, placeholder);
        EqualsTo on = (EqualsTo) j.getOnExpressions().iterator().next();
        if (!(on.getLeftExpression() instanceof Column) || !(on.getRightExpression() instanceof Column))
            throw error("0A000", "A join compares two columns.");
        Object[] a = plan.resolve((Column) on.getLeftExpression());
        Object[] b = plan.resolve((Column) on.getRightExpression());
        // The sides may come in either order: ON b.Id = a.AccountId works like ON a.AccountId =
        // b.Id.
        if (a[0] == placeholder)
        {
            Object[] x = a;
            a = b;
            b = x;
        }
        // One side must be the FROM table and the other the joined table; an unqualified column
        // found in the FROM table counts as the FROM side, so qualifying both sides avoids
        // surprises.
        if (a[0] != plan.main || b[0] != placeholder)
            throw error("0A000", "A join relates the FROM table to the joined table.");
        ColumnInstance fkColumn = (ColumnInstance) a[1];
        ForeignKey fk = plan.main.table.getTable().findForeignKey(fkColumn.getField());
        // The FROM column needs a foreign key to this very table (compared by identity), and the
        // other side must be the first key column of the joined table.
        if (fk == null || fk.getReferencedTable() != related.getTable() || ((ColumnInstance) b[1]).getKeyPosition() != 0)
            throw error("0A000", "No relationship from " + fkColumn.getName() + " to " + related.getName());
        // Only LEFT or OUTER makes the join outer; a plain or INNER join keeps only rows with a
        // related record.
        boolean inner = !j.isLeft() && !j.isOuter();
        Source src = new Source(related, new ObjectReference(fk), inner, fkColumn);
        // Every alias entry that held the placeholder now holds the real Source.
        for (Map.Entry<String, Source> e : plan.sources.entrySet())
            if (e.getValue() == placeholder)
                e.setValue(src);
    }

    /** The filter in the driver's model. */
    private Expression toExpression(Plan plan, net.sf.jsqlparser.expression.Expression e)
    {
        // A single expression in parentheses is unwrapped.
        if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) e).size() == 1)
            return toExpression(plan, (net.sf.jsqlparser.expression.Expression) ((ParenthesedExpressionList<?>) e).get(0));
        // Each AND or OR becomes a two-operand conjunction or disjunction, so a AND b AND c nests.
        if (e instanceof AndExpression)
            return new Conjunction(Arrays.asList(toExpression(plan, ((AndExpression) e).getLeftExpression()),
                toExpression(plan, ((AndExpression) e).getRightExpression())));
        if (e instanceof OrExpression)
            return new Disjunction(Arrays.asList(toExpression(plan, ((OrExpression) e).getLeftExpression()),
                toExpression(plan, ((OrExpression) e).getRightExpression())));
        if (e instanceof NotExpression)
            return new Negation(toExpression(plan, ((NotExpression) e).getExpression()));
        if (e instanceof IsNullExpression)
        {
            // The operand must be a column; IS NOT NULL gives IsNotNull.
            Expression col = column(plan, ((IsNullExpression) e).getLeftExpression());
            return ((IsNullExpression) e).isNot() ? new IsNotNull(col) : new IsNull(col);
        }
        if (e instanceof InExpression)
        {
            InExpression in = (InExpression) e;
            // IN takes only a list of literals or markers; a subquery is refused. NOT IN wraps the
            // list in a Negation.
            if (!(in.getRightExpression() instanceof ExpressionList))
                throw error("0A000", "IN takes a list of values.");
            List<Object> values = new ArrayList<Object>();
            for (Object v : (ExpressionList<?>) in.getRightExpression())
                values.add(literal(plan, (net.sf.jsqlparser.expression.Expression) v));
            Expression list = new InList(column(plan, in.getLeftExpression()), values.toArray());
            return in.isNot() ? new Negation(list) : list;
        }
        if (e instanceof Between)
        {
            Between b = (Between) e;
            // x BETWEEN 1 AND 5 becomes x >= 1 AND x <= 5; the start's marker is bound before the
            // end's, and NOT BETWEEN negates the pair.
            Expression range = new Conjunction(Arrays.asList(
                (Expression) new Comparison(Expression.GE, column(plan, b.getLeftExpression()), literal(plan, b.getBetweenExpressionStart())),
                new Comparison(Expression.LE, column(plan, b.getLeftExpression()), literal(plan, b.getBetweenExpressionEnd()))));
            return b.isNot() ? new Negation(range) : range;
        }
        if (e instanceof LikeExpression)
        {
            LikeExpression like = (LikeExpression) e;
            // The pattern must be a literal or marker; NOT LIKE wraps the comparison in a
            // Negation.
            Expression c = new Comparison(Expression.LIKE, column(plan, like.getLeftExpression()), literal(plan, like.getRightExpression()));
            return like.isNot() ? new Negation(c) : c;
        }
        if (e instanceof BinaryExpression)
        {
            // Only these six operators are mapped; other binary operators get 0 and fall through
            // to the error below.
            int op = e instanceof EqualsTo ? Expression.EQ : e instanceof NotEqualsTo ? Expression.NE
                : e instanceof GreaterThan ? Expression.GT : e instanceof GreaterThanEquals ? Expression.GE
                : e instanceof MinorThan ? Expression.LT : e instanceof MinorThanEquals ? Expression.LE : 0;
            BinaryExpression be = (BinaryExpression) e;
            if (op != 0)
            {
                // A name that is no column and no TRUE or FALSE: an unknown column, as elsewhere.
                for (net.sf.jsqlparser.expression.Expression side : Arrays.asList(be.getLeftExpression(), be.getRightExpression()))
                    if (side instanceof Column && !((Column) side).getColumnName().matches("(?i)true|false"))
                        plan.resolve((Column) side);
                // The column goes on the left: Amount > 5 stays as written, while 5 < Amount
                // becomes Amount > 5 through mirror.
                if (be.getLeftExpression() instanceof Column && isColumn(plan, (Column) be.getLeftExpression()))
                    return new Comparison(op, column(plan, be.getLeftExpression()), literal(plan, be.getRightExpression()));
                if (be.getRightExpression() instanceof Column && isColumn(plan, (Column) be.getRightExpression()))
                    return new Comparison(mirror(op), column(plan, be.getRightExpression()), literal(plan, be.getLeftExpression()));
            }
        }
        // Also reached when neither side is a column, as in 1 = 1.
        throw error("0A000", "Unsupported condition: " + e);
    }

    private static int mirror(int op)
    {
        // Flips the operator for swapped sides; EQ and NE stay as they are.
        switch (op)
        {
        case Expression.GT: return Expression.LT;
        case Expression.GE: return Expression.LE;
        case Expression.LT: return Expression.GT;
        case Expression.LE: return Expression.GE;
        default: return op;
        }
    }

    private static boolean isColumn(Plan plan, Column c)
    {
        // A failed resolution counts as no column, as with TRUE or FALSE, which the parser reads
        // as column names; resolve binds no parameter.
        try
        {
            plan.resolve(c);
            return true;
        }
        catch (DriverException e)
        {
            return false;
        }
    }

    /** A column operand: of the main table, or of a joined table through its relationship. */
    private static Expression column(Plan plan, net.sf.jsqlparser.expression.Expression e)
    {
        if (!(e instanceof Column))
            throw error("0A000", "A condition tests a column: " + e);
        // The column is registered with use so the reader returns it. A joined table's column is
        // reached through its reference's relationship.
        Object[] r = plan.resolve((Column) e);
        Source src = (Source) r[0];
        ColumnInstance col = plan.use(src, (ColumnInstance) r[1]);
        Expression ref = new com.ibm.fluidquery.sforcephoenix.api.query.ColumnReference(col);
        return src == plan.main ? ref : new ReferenceTraversal(src.reference.getRelationship(), ref);
    }

    /** The value of a literal or parameter marker. */
    private static Object literal(Plan plan, net.sf.jsqlparser.expression.Expression e)
    {
        if (e instanceof JdbcParameter)
        {
            // Markers are bound in call order; too few values is 07001, while values left over are
            // not checked.
            if (plan.nextParam >= plan.params.length)
                throw error("07001", "No value for parameter " + (plan.nextParam + 1));
            return plan.params[plan.nextParam++];
        }
        if (e instanceof StringValue)
            return ((StringValue) e).getValue();
        if (e instanceof LongValue)
            return Long.valueOf(((LongValue) e).getValue());
        // The BigDecimal is built from the literal's text, so 0.1 stays exactly 0.1.
        if (e instanceof DoubleValue)
            return new BigDecimal(((DoubleValue) e).toString());
        if (e instanceof NullValue)
            return null;
        if (e instanceof DateValue)
            return ((DateValue) e).getValue();
        if (e instanceof net.sf.jsqlparser.expression.TimestampValue)
            return ((net.sf.jsqlparser.expression.TimestampValue) e).getValue();
        if (e instanceof net.sf.jsqlparser.expression.TimeValue)
            return ((net.sf.jsqlparser.expression.TimeValue) e).getValue();
        if (e instanceof DateTimeLiteralExpression)
        {
            DateTimeLiteralExpression d = (DateTimeLiteralExpression) e;
            // Quotes around the text are removed; a literal that is neither DATE nor TIME is read
            // as a timestamp (yyyy-mm-dd hh:mm:ss).
            String text = d.getValue().replace("'", "").trim();
            switch (d.getType())
            {
            case DATE: return java.sql.Date.valueOf(text);
            case TIME: return java.sql.Time.valueOf(text);
            default: return java.sql.Timestamp.valueOf(text);
            }
        }
        // A unary minus applies to whole numbers and decimals; other signed values fall through to
        // the error.
        if (e instanceof SignedExpression && ((SignedExpression) e).getSign() == '-')
        {
            Object v = literal(plan, ((SignedExpression) e).getExpression());
            if (v instanceof Long)
                return Long.valueOf(-((Long) v).longValue());
            if (v instanceof BigDecimal)
                return ((BigDecimal) v).negate();
        }
        // TRUE and FALSE, which the parser reads as column names, become booleans in any case.
        if (e instanceof Column && (((Column) e).getColumnName().equalsIgnoreCase("true") || ((Column) e).getColumnName().equalsIgnoreCase("false")))
            return Boolean.valueOf(((Column) e).getColumnName());
        throw error("0A000", "Unsupported value: " + e);
    }

    /** The truth of the filter for a row (null when unknown). */
    private Boolean evaluate(Expression e, Object[] row, Map<ColumnInstance, Integer> pos)
    {
        // Three-valued logic: null means unknown, as in SQL.
        switch (e.getType())
        {
        case Expression.AND:
        case Expression.OR:
        {
            CompoundExpression c = (CompoundExpression) e;
            boolean and = e.getType() == Expression.AND;
            // AND starts TRUE and returns at the first FALSE; an unknown operand makes the result
            // unknown unless a later one is FALSE. Example: TRUE AND null is null, null AND FALSE
            // is FALSE. OR is the mirror image.
            Boolean result = Boolean.valueOf(and);
            for (int i = 0; i < c.getOperandCount(); i++)
            {
                Boolean v = evaluate(c.getOperand(i), row, pos);
                if (v != null && v.booleanValue() != and)
                    return v;
                if (v == null)
                    result = null;
            }
            return result;
        }
        case Expression.NOT:
        {
            Boolean v = evaluate(((QueryCondition) e).getOperand(), row, pos);
            // NOT of unknown stays unknown.
            return v == null ? null : Boolean.valueOf(!v.booleanValue());
        }
        case Expression.IS_NULL:
            // IS NULL and IS NOT NULL are never unknown.
            return Boolean.valueOf(value(((QueryCondition) e).getOperand(), row, pos) == null);
        case Expression.IS_NOT_NULL:
            return Boolean.valueOf(value(((QueryCondition) e).getOperand(), row, pos) != null);
        case Expression.IN:
        {
            InList in = (InList) e;
            Object v = value(in.getOperand(), row, pos);
            if (v == null)
                return null;
            // The list is converted for the column's data type; null items never match, and no
            // match gives FALSE even when the list holds a null.
            for (Object o : in.getValues(connection, in.getOperand().getColumn().getMetadata().getDataType()))
                if (o != null && compare(v, o) == 0)
                    return Boolean.TRUE;
            return Boolean.FALSE;
        }
        default:
        {
            Comparison c = (Comparison) e;
            Object v = value(c.getOperand(), row, pos);
            Object o = c.getValue(connection, c.getOperand().getColumn().getMetadata().getDataType());
            // Either side null makes the comparison unknown.
            if (v == null || o == null)
                return null;
            if (c.getOperator() == Expression.LIKE)
                return Boolean.valueOf(likePattern(o.toString(), false).matcher(v.toString()).matches());
            int cmp = compare(v, o);
            switch (c.getOperator())
            {
            case Expression.EQ: return Boolean.valueOf(cmp == 0);
            case Expression.NE: return Boolean.valueOf(cmp != 0);
            case Expression.GT: return Boolean.valueOf(cmp > 0);
            case Expression.GE: return Boolean.valueOf(cmp >= 0);
            case Expression.LT: return Boolean.valueOf(cmp < 0);
            // Only LE is left once the other operators are taken.
            default: return Boolean.valueOf(cmp <= 0);
            }
        }
        }
    }

    private static Object value(Expression operand, Object[] row, Map<ColumnInstance, Integer> pos)
    {
        // Every column a condition names was registered through use, so it has a position.
        return row[pos.get(operand.getColumn())];
    }

    /** Compares two values of one column; text without regard to case, as the data source does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b)
    {
        // Text is compared ignoring case.
        if (a instanceof String && b instanceof String)
            return ((String) a).compareToIgnoreCase((String) b);
        if (a instanceof Number && b instanceof Number)
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        // Any other pair uses the first value's natural ordering.
        return ((Comparable) a).compareTo(b);
    }

    /**
     * A LIKE pattern as a regular expression; in a metadata pattern (escapes) the search string
     * escape (\) makes the next _, % or \ a plain character.
     */
    private static Pattern likePattern(String like, boolean escapes)
    {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < like.length(); i++)
        {
            char ch = like.charAt(i);
            // With escapes, a backslash before _, % or another backslash makes that character
            // plain; before any other character it is kept as a plain backslash.
            if (escapes && ch == '\\' && i + 1 < like.length() && "_%\\".indexOf(like.charAt(i + 1)) >= 0)
                re.append(Pattern.quote(String.valueOf(like.charAt(++i))));
            else
                re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        // Case is ignored and DOTALL lets % span line breaks; callers use matches(), so the whole
        // text must match.
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /** Sorts the rows by the keys (nulls first ascending, last descending). */
    private static void sort(List<Object[]> rows, List<Object[]> keys, final Map<ColumnInstance, Integer> pos)
    {
        // The chain starts with a comparator that finds every pair equal, then adds one key after
        // another, so later keys only break ties.
        Comparator<Object[]> cmp = (x, y) -> 0;
        for (final Object[] key : keys)
        {
            final int i = pos.get((ColumnInstance) key[0]);
            final boolean desc = ((Boolean) key[1]).booleanValue();
            Comparator<Object[]> c = (x, y) -> {
                Object a = x[i];
                Object b = y[i];
                // Nulls sort before values; descending flips the result, putting nulls last.
                int r = a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b);
                return desc ? -r : r;
            };
            cmp = cmp.thenComparing(c);
        }
        // List.sort is stable, so rows the keys find equal keep the order they were read in.
        rows.sort(cmp);
    }

    /** A value of the internal form of the type (java.sql.Types) as JDBC hands it out. */
    static Object toJdbc(Object v, int jdbcType)
    {
        if (v == null)
            return null;
        switch (jdbcType)
        {
        case Types.DATE:
            // Seconds are floored to whole days, so -1 seconds falls on epoch day -1.
            return v instanceof TimestampValue ? java.sql.Date.valueOf(java.time.LocalDate.ofEpochDay(Math.floorDiv(((TimestampValue) v).getSeconds(), 86400L))) : v;
        case Types.TIMESTAMP:
            if (v instanceof TimestampValue)
            {
                // The milliseconds come from whole seconds, and setNanos then sets the entire
                // fraction.
                java.sql.Timestamp ts = new java.sql.Timestamp(((TimestampValue) v).getSeconds() * 1000L);
                ts.setNanos(((TimestampValue) v).getNanos());
                return ts;
            }
            return v;
        case Types.TIME:
            // Seconds wrap at a day: 90000 gives 01:00:00.
            return v instanceof TimeValue ? java.sql.Time.valueOf(java.time.LocalTime.ofSecondOfDay(((TimeValue) v).getSeconds() % 86400)) : v;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
            // Wrapped bytes are handed out as the plain byte array.
            return v instanceof BinaryValue ? ((BinaryValue) v).getBytes() : v;
        default:
            // Every other type is handed out in its internal form unchanged.
            return v;
        }
    }
}
