/*
 * Tests the CRM adapter at three levels against one CrmStandIn shared by every test: SfSession
 * directly, the SqlSession layer, and JDBC through DriverManager. Each helper prepends
 * LoginHost=localhost to its options. read, rows and stored turn each row into one string of
 * values joined by bars, with null written as null, so expected results are lists of such strings.
 * stored queries the server's own database to check what writes left behind. Method-name order
 * lets testProceduresChangeData run after the tests that count records.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Query;
import com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.ColumnReference;
import com.ibm.fluidquery.sforcephoenix.api.query.Comparison;
import com.ibm.fluidquery.sforcephoenix.api.query.Expression;
import com.ibm.fluidquery.sforcephoenix.api.query.ObjectReference;
import com.ibm.fluidquery.sforcephoenix.sql.SqlColumnRef;
import com.ibm.fluidquery.sforcephoenix.sql.SqlOrderByCondition;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;
import com.ibm.fluidquery.sforcephoenix.sql.types.SqlType;

import com.ibm.fluidquery.jdbc.sforce.CrmStandIn;

/**
 * The adapter against the CRM stand-in (HTTPS on port 443 of this machine, as the login host
 * needs): sign-in, the catalog of objects, and queries with a filter, sorts, a limit, a related
 * object's field and paging through queryMore.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
// The JDBC tests share the driver's pooled web-service session, which serves one set of options:
// jdbcDriver signs in (after a refused password) before the tests that reuse its options.
@org.junit.jupiter.api.TestMethodOrder(org.junit.jupiter.api.MethodOrderer.MethodName.class)
class SfSessionTest
{
    /**
     * Shared by all tests; stored reads its database through getDatabase.
     */
    private static CrmStandIn standIn;

    @BeforeAll
    static void startStandIn() throws Exception
    {
        standIn = new CrmStandIn();
    }

    @AfterAll
    static void stopStandIn() throws Exception
    {
        // Null when the constructor threw, in which case there is nothing to stop.
        if (standIn != null)
            standIn.stop();
    }

    /**
     * Builds an SfSession by hand. The metadata context is a lambda that reads catalog[0], which
     * is still empty when createSession runs and is filled with the metadata listener just after.
     * The caller gets the same listener back through the array. open followed by
     * ensureConnected(true) signs in here, so a refused password throws from this method.
     */
    private static SfSession connect(String options, MessageListener[] catalog)
    {
        SforceAdapter adapter = new SforceAdapter();
        ParsedSettings settings = SforcePropertyDefinitions.INSTANCE.load(adapter, "LoginHost=localhost;" + options);
        MetadataContext context = () -> catalog[0];
        SfSession session = (SfSession) adapter.createSession(new IoContext(60), settings, settings, context);
        catalog[0] = (MessageListener) adapter.createMetadataListener(context, settings);
        session.open();
        session.ensureConnected(true);
        return session;
    }

    private static List<String> read(RowSource rows)
    {
        List<String> values = new ArrayList<String>();
        while (rows.next())
        {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < rows.getColumnCount(); i++)
                row.append(i > 0 ? "|" : "").append(rows.getValue(i));
            values.add(row.toString());
        }
        rows.close();
        return values;
    }

    @Test
    void wrongPasswordIsRefused()
    {
        // At this level a refused sign-in is a ConversionException carrying the login error code,
        // not a SQLException.
        ConversionException e = assertThrows(ConversionException.class,
            () -> connect("User=user@example.com;Password=wrong", new MessageListener[1]));
        assertEquals(SForceErrorFactory.ERR_LOGIN, e.getErrorCode());
    }

    @Test
    void catalogAndQueries()
    {
        MessageListener[] catalog = new MessageListener[1];
        // WSFetchSize=2 makes the server answer two rows at a time, so reading the seven contacts
        // below takes several pages.
        SfSession session = connect("User=user@example.com;Password=secret;SecurityToken=TOKEN;WSFetchSize=2", catalog);
        // The catalog is empty until loadTables fills it through the session; only schema 0 is
        // used.
        catalog[0].loadTables(session);
        SforceSchema schema = (SforceSchema) catalog[0].getSchema(0);
        Query account = schema.findTable("Account");
        Query contact = schema.findTable("Contact");
        assertNotNull(account);
        assertNotNull(contact);
        assertEquals("Sample Org", session.getInstanceName());

        // A filter, sorts and a limit pushed down to SOQL.
        ColumnInstance name = account.findColumn("Name");
        com.ibm.fluidquery.sforcephoenix.api.query.Query q = new com.ibm.fluidquery.sforcephoenix.api.query.Query(account,
            Arrays.asList(name, account.findColumn("NumberOfEmployees")),
            new Comparison(Expression.EQ, new ColumnReference(account.findColumn("Industry")), "Technology"));
        // The sort names its column by the query's column index. The sorts the session accepted
        // are then taken and stored on the query before its cursor opens.
        assertTrue(session.pushDownSorts(q, new SqlNode[] {
            new SqlOrderByCondition(new SqlColumnRef(name.getIndex()), new SqlType(Types.VARCHAR), true)}));
        q.orderByPushed = session.takeSortsPushedDown();
        // Limit 1 and offset 0. The portal test expects two Technology accounts in name order, and
        // this row is the later of the two, so the sort given here runs descending.
        session.setLimitOffset(q, 1, 0);
        assertEquals(Arrays.asList("Stark Industries|5000"), read(session.openQueryCursor(q, 0, false)));
        session.setLimitOffset(q, 0, 0);

        // Every contact with its account's name, read in pages of two rows.
        com.ibm.fluidquery.sforcephoenix.api.query.Query join = new com.ibm.fluidquery.sforcephoenix.api.query.Query(
            contact, Arrays.asList(contact.findColumn("LastName")), null);
        // The related object is reached through Contact's foreign key on AccountId, and the
        // account's Name is added to that reference. Each row holds LastName and then that name.
        ObjectReference toAccount = new ObjectReference(contact.getTable().findForeignKey(contact.findColumn("AccountId").getField()));
        toAccount.addColumn(name);
        join.addObjectReference(toAccount);
        List<String> rows = read(session.openQueryCursor(join, 0, false));
        // A contact with no account still appears, with null for the account name.
        assertEquals(7, rows.size());
        assertTrue(rows.contains("Coyote|Acme Corp") && rows.contains("Unattached|null"), rows.toString());
    }

    /** The SQL layer of a connection of its own driver (so of its own session pool), signed in. */
    private static SqlSession sqlSession(String options)
    {
        SforceAdapter adapter = new SforceAdapter();
        SqlSession sql = new SqlSession(adapter, SforcePropertyDefinitions.INSTANCE.load(adapter, "LoginHost=localhost;" + options));
        sql.open();
        return sql;
    }

    private static List<String> rows(ProcedureResult result)
    {
        List<String> values = new ArrayList<String>();
        // Rows are read by index and joined in the same way as read does.
        for (int r = 0; r < result.getRowCount(); r++)
        {
            Object[] row = result.getRow(r);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < row.length; i++)
                sb.append(i > 0 ? "|" : "").append(row[i]);
            values.add(sb.toString());
        }
        return values;
    }

    @Test
    void sqlSelects()
    {
        // An admin login with no security token, and results fetched two rows at a time.
        SqlSession sql = sqlSession("User=admin@example.com;Password=admin123;WSFetchSize=2");
        try
        {
            assertNotNull(sql.findTable("Contact"));
            assertTrue(sql.getTables().size() >= 2);

            // Filter and sort pushed to SOQL, the offset skipped here, a page of two at a time.
            ProcedureResult r = sql.executeQuery("SELECT Name, NumberOfEmployees AS staff FROM Account WHERE NumberOfEmployees >= ?"
                + " ORDER BY NumberOfEmployees DESC LIMIT 2 OFFSET 1", Integer.valueOf(90));
            // Column indexes here are zero-based: index 1 is the second select item, named by its
            // alias, and the integer field reports INTEGER.
            assertEquals("staff", r.getColumnName(1));
            assertEquals(Types.INTEGER, r.getSqlType(1));
            assertEquals(Arrays.asList("Umbrella|1200", "Acme Corp|250"), rows(r));

            // An inner join through the relationship, with a filter on the related object and a
            // LIKE the driver cannot take (evaluated here), sorted here on the related name.
            r = sql.executeQuery("SELECT c.LastName, a.Name FROM Contact c JOIN Account a ON c.AccountId = a.Id"
                + " WHERE a.Industry IN ('Technology', 'Manufacturing') AND c.LastName LIKE '%a%' ORDER BY a.Name, c.LastName");
            // Only contacts with an a in their last name whose account is in one of the two
            // industries remain, ordered by account name and then last name.
            assertEquals(Arrays.asList("Waddams|Initech", "Stark|Stark Industries"), rows(r));

            // Rows by key go through retrieve; an IN list on another field through IN-clause chunks.
            r = sql.executeQuery("SELECT Name FROM Account WHERE Id IN ('001000000000003AAA', '001000000000001AAA') ORDER BY Name");
            assertEquals(Arrays.asList("Acme Corp", "Initech"), rows(r));
            r = sql.executeQuery("SELECT LastName FROM Contact WHERE AccountId IN ('001000000000003AAA') ORDER BY LastName");
            assertEquals(Arrays.asList("Gibbons", "Waddams"), rows(r));
            // A checkbox field compared with a boolean (in SOQL the literal false).
            assertEquals(Arrays.asList("Doe", "Roe"), rows(sql.executeQuery("SELECT LastName FROM Lead WHERE IsConverted = ? ORDER BY LastName", Boolean.FALSE)));
        }
        finally
        {
            sql.close();
        }
    }

    @Test
    void jdbcDriver() throws Exception
    {
        // Not loaded by name: DriverManager takes the driver from META-INF/services/java.sql.Driver.
        assertTrue(java.util.ServiceLoader.load(java.sql.Driver.class).stream().anyMatch(p -> p.type() == com.ibm.fluidquery.jdbc.sforce.SForceDriver.class));
        String url = "jdbc:datadirect:sforce://localhost;WSFetchSize=2";
        // Without the security token and with a wrong password, the SQLException carries SQL state
        // 28000.
        java.sql.SQLException refused = assertThrows(java.sql.SQLException.class,
            () -> java.sql.DriverManager.getConnection(url, "user@example.com", "wrong"));
        assertEquals("28000", refused.getSQLState());
        // The token goes in the URL, while the user and password are passed as getConnection
        // arguments.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(url + ";SecurityToken=TOKEN", "user@example.com", "secret"))
        {
            java.sql.DatabaseMetaData md = c.getMetaData();
            List<String> tables = new ArrayList<String>();
            // A null catalog, null schema and null type array with the pattern % ask for every
            // table. Each table is recorded as schema.table, and both tables are expected under
            // SFORCE.
            try (java.sql.ResultSet rs = md.getTables(null, null, "%", null))
            {
                while (rs.next())
                    tables.add(rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"));
            }
            assertTrue(tables.contains("SFORCE.Account") && tables.contains("SFORCE.Contact"), tables.toString());
            // The first column of Account matching Number% must be NumberOfEmployees and report
            // INTEGER.
            try (java.sql.ResultSet rs = md.getColumns(null, null, "Account", "Number%"))
            {
                assertTrue(rs.next());
                assertEquals("NumberOfEmployees", rs.getString("COLUMN_NAME"));
                assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
            }
            try (java.sql.PreparedStatement ps = c.prepareStatement(
                "SELECT c.LastName, a.Name FROM Contact c LEFT JOIN Account a ON c.AccountId = a.Id WHERE c.LastName <> ? ORDER BY c.LastName LIMIT 4"))
            {
                // Excludes one contact by parameter. Of the rest, the first four by last name are
                // kept, each with its account name fetched by the label Name.
                ps.setString(1, "Runner");
                List<String> rows = new ArrayList<String>();
                try (java.sql.ResultSet rs = ps.executeQuery())
                {
                    while (rs.next())
                        rows.add(rs.getString(1) + "|" + rs.getString("Name"));
                }
                assertEquals(Arrays.asList("Coyote|Acme Corp", "Gibbons|Initech", "Scorpio|Globex", "Stark|Stark Industries"), rows);
            }
            // A checkbox read as a number: 1 or 0 by each number getter.
            try (java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT IsActive__c FROM Account WHERE Name IN ('Acme Corp', 'Initech') ORDER BY Name"))
            {
                // Two rows in name order, the first checkbox true and the second false. Each must
                // read as 1 or 0 through getLong, getDouble and getBigDecimal, compared together
                // as one list.
                for (int n : new int[] {1, 0})
                {
                    assertTrue(rs.next());
                    assertEquals(Arrays.asList((long) n, (double) n, java.math.BigDecimal.valueOf(n)), Arrays.asList(rs.getLong(1), rs.getDouble(1), rs.getBigDecimal(1)));
                }
            }
        }
    }

    /** A new object's columns: precision and scale of its numbers, nullability as described, and its ANSI DDL, which H2 takes. */
    @Test
    void jdbcNumberPrecisionNullabilityAndAnsiDdl() throws Exception
    {
        // Loading the class registers the driver with DriverManager before getConnection.
        Class.forName("com.ibm.fluidquery.jdbc.sforce.SForceDriver");
        // EnableTestProcs=true is set on each connection in this file that calls the test
        // procedures, such as GETTABLEANSIDDL below.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:datadirect:sforce://localhost;EnableTestProcs=true",
            "admin@example.com", "admin123"); java.sql.Statement st = c.createStatement())
        {
            // Uses the CRM's own type names NUMBER(p,s), TEXT(n) and CHECKBOX. The DROP in finally
            // removes the object even when an assertion fails.
            st.execute("CREATE TABLE Item__c (Qty__c NUMBER(5,0), Price__c NUMBER(10,2), Code__c TEXT(20) NOT NULL, Paid__c CHECKBOX)");
            try
            {
                List<String> columns = new ArrayList<String>();
                try (java.sql.ResultSet rs = c.getMetaData().getColumns(null, null, "Item__c", "%"))
                {
                    while (rs.next())
                        columns.add(rs.getString("COLUMN_NAME") + "|" + rs.getInt("COLUMN_SIZE") + "|" + rs.getInt("DECIMAL_DIGITS") + "|"
                            + rs.getInt("NULLABLE"));
                }
                // Each entry is name|COLUMN_SIZE|DECIMAL_DIGITS|NULLABLE, where NULLABLE is 0 for
                // no nulls and 1 for nullable. Id (18, not null) and Name (80, nullable) appear
                // although the CREATE did not list them, and the checkbox has size 1.
                assertEquals(Arrays.asList("Id|18|0|0", "Name|80|0|1", "Qty__c|5|0|1", "Price__c|10|2|1", "Code__c|20|0|0", "Paid__c|1|0|1"),
                    columns);
                String ddl;
                try (java.sql.ResultSet rs = st.executeQuery("CALL GETTABLEANSIDDL('Item__c')"))
                {
                    assertTrue(rs.next());
                    ddl = rs.getString(1);
                }
                // Expected mapping: TEXT(20) becomes VARCHAR(20), NUMBER(10,2) becomes
                // DECIMAL(10,2), CHECKBOX becomes BOOLEAN, and Id becomes a VARCHAR(18) primary
                // key.
                assertEquals("CREATE TABLE Item__c (Id VARCHAR(18) PRIMARY KEY, Name VARCHAR(80), Qty__c DECIMAL(5,0), Price__c DECIMAL(10,2),"
                    + " Code__c VARCHAR(20) NOT NULL, Paid__c BOOLEAN)", ddl);
                try (java.sql.Connection h2 = java.sql.DriverManager.getConnection("jdbc:h2:mem:"))
                {
                    // An in-memory H2 database runs the DDL, so DDL that H2 rejects throws and
                    // fails the test.
                    h2.createStatement().execute(ddl);
                }
            }
            finally
            {
                st.execute("DROP TABLE Item__c");
            }
        }
    }

    @Test
    void jdbcMetadataAndResultTypes() throws Exception
    {
        Class.forName("com.ibm.fluidquery.jdbc.sforce.SForceDriver");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:datadirect:sforce://localhost;WSFetchSize=2;SecurityToken=TOKEN;EnableTestProcs=true",
            "user@example.com", "secret"); java.sql.Statement st = c.createStatement())
        {
            java.sql.DatabaseMetaData md = c.getMetaData();
            // The search string escape makes _ a plain character; only tables of a listed type.
            try (java.sql.ResultSet rs = md.getColumns(null, null, "Account", "IsActive" + md.getSearchStringEscape() + "_" + md.getSearchStringEscape() + "_c"))
            {
                assertTrue(rs.next());
                assertEquals("IsActive__c", rs.getString("COLUMN_NAME"));
            }
            // The account tables are not of type VIEW, so asking only for views must give no rows.
            try (java.sql.ResultSet rs = md.getTables(null, null, "%", new String[] {"VIEW"}))
            {
                assertTrue(!rs.next());
            }
            // A SELECT's columns have the precision and scale getColumns gives.
            try (java.sql.ResultSet rs = st.executeQuery("SELECT Name, AnnualRevenue FROM Account"))
            {
                java.sql.ResultSetMetaData rsmd = rs.getMetaData();
                // For both columns, the result metadata's precision and scale must equal the
                // COLUMN_SIZE and DECIMAL_DIGITS from getColumns.
                for (int i = 1; i <= 2; i++)
                    try (java.sql.ResultSet col = md.getColumns(null, null, "Account", rsmd.getColumnName(i)))
                    {
                        assertTrue(col.next());
                        assertEquals(col.getInt("COLUMN_SIZE") + "," + col.getInt("DECIMAL_DIGITS"), rsmd.getPrecision(i) + "," + rsmd.getScale(i));
                    }
                // Mixes two columns on purpose: the precision of Name (255) and the scale of
                // AnnualRevenue (2).
                assertEquals("255,2", rsmd.getPrecision(1) + "," + rsmd.getScale(2));
            }
            // The rows written since a time have their columns' types, as a SELECT's.
            java.sql.Timestamp start = new java.sql.Timestamp(System.currentTimeMillis() - 2000);
            // Exactly one account row is changed after start. Its CreatedDate, read next, is what
            // GETUPDATEDROWS must return for the same row.
            assertEquals(1, st.executeUpdate("UPDATE Account SET IsActive__c = TRUE WHERE Name = 'Globex'"));
            java.sql.Timestamp created;
            try (java.sql.ResultSet rs = st.executeQuery("SELECT CreatedDate FROM Account WHERE Name = 'Globex'"))
            {
                assertTrue(rs.next());
                created = rs.getTimestamp(1);
            }
            try (java.sql.PreparedStatement ps = c.prepareStatement("CALL GETUPDATEDROWS('Account', ?)"))
            {
                ps.setTimestamp(1, start);
                try (java.sql.ResultSet rs = ps.executeQuery())
                {
                    assertTrue(rs.next());
                    // The checkbox set above reads as true through getString.
                    assertEquals("Globex|true", rs.getString("Name") + "|" + rs.getString("IsActive__c"));
                    assertEquals(created, rs.getObject("CreatedDate"));
                    // getObject must return a value equal to the Timestamp from getTimestamp, so
                    // the procedure's column has a timestamp type.
                    assertEquals(created, rs.getTimestamp("CreatedDate"));
                }
            }
            // getColumnClassName names the class of getObject's value.
            try (java.sql.ResultSet rs = st.executeQuery("SELECT Name, AnnualRevenue, NumberOfEmployees, IsActive__c, CreatedDate FROM Account WHERE Name = 'Globex'"))
            {
                assertTrue(rs.next());
                // For each of the five columns, the class named by getColumnClassName must equal
                // the runtime class of getObject's value for this row.
                for (int i = 1; i <= 5; i++)
                    assertEquals(rs.getObject(i).getClass().getName(), rs.getMetaData().getColumnClassName(i), "column " + i);
            }
            // An unknown column in a WHERE, as in the select list.
            java.sql.SQLException unknown = assertThrows(java.sql.SQLException.class, () -> st.executeQuery("SELECT Name FROM Account WHERE Nope = 1"));
            assertEquals("42S22", unknown.getSQLState());
        }
    }

    /**
     * Reads the CRM server's own database over its JDBC connection, binding params to positions
     * from 1. The result set is closed together with the statement.
     */
    private static List<String> stored(String sql, Object... params) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        try (java.sql.PreparedStatement st = standIn.getDatabase().prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                st.setObject(i + 1, params[i]);
            java.sql.ResultSet rs = st.executeQuery();
            while (rs.next())
            {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "|" : "").append(rs.getObject(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    void jdbcWritesOverSoap() throws Exception
    {
        Class.forName("com.ibm.fluidquery.jdbc.sforce.SForceDriver");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:datadirect:sforce://localhost;WSFetchSize=2;SecurityToken=TOKEN",
            "user@example.com", "secret"); java.sql.Statement st = c.createStatement())
        {
            // The bulk-load factory must give this connection's bulk loader class.
            assertTrue(com.ibm.fluidquery.jdbc.extensions.DDBulkLoadFactory.getInstance(c) instanceof com.ibm.fluidquery.jdbc.sforce.SforceBulkLoad);
            // One row from placeholders and one literal row in a single INSERT; the update count
            // is 2, one for each row.
            try (java.sql.PreparedStatement ps = c.prepareStatement(
                "INSERT INTO Opportunity (Name, Amount, CloseDate, AccountId) VALUES (?, ?, ?, '001000000000002AAA'), ('Beta', 2, NULL, NULL)"))
            {
                ps.setString(1, "Alpha");
                ps.setBigDecimal(2, new java.math.BigDecimal("10.50"));
                ps.setDate(3, java.sql.Date.valueOf("2025-01-31"));
                assertEquals(2, ps.executeUpdate());
            }
            // Beta's amount, set to 2 by the insert, becomes null here.
            assertEquals(1, st.executeUpdate("UPDATE Opportunity SET StageName = 'Won', Amount = NULL WHERE Name = 'Beta'"));
            // Alpha exists and takes the new stage while keeping its amount and date; Gamma is
            // new. The count of 2 covers both rows.
            assertEquals(2, st.executeUpdate("UPSERT INTO Opportunity (Name, StageName) VALUES ('Alpha', 'Lost'), ('Gamma', 'New')"));
            // Checked in the server's schema CRM with quoted identifiers. The record that existed
            // before is left out, and the amount keeps two decimals as 10.50.
            assertEquals(Arrays.asList("Alpha|Lost|10.50|2025-01-31|001000000000002AAA", "Beta|Won|null|null|null", "Gamma|New|null|null|null"),
                stored("SELECT \"Name\", \"StageName\", \"Amount\", \"CloseDate\", \"AccountId\" FROM CRM.\"Opportunity\""
                    + " WHERE \"Name\" <> 'Acme renewal' ORDER BY 1"));
            // All three rows written above are deleted, leaving only the record that was there
            // before.
            assertEquals(3, st.executeUpdate("DELETE FROM Opportunity WHERE Name IN ('Alpha', 'Beta', 'Gamma')"));
            assertEquals(Arrays.asList("Acme renewal"), stored("SELECT \"Name\" FROM CRM.\"Opportunity\""));
            // A row the server refuses (no Name) is an error.
            assertThrows(java.sql.SQLException.class, () -> st.executeUpdate("INSERT INTO Opportunity (StageName) VALUES ('x')"));
        }
    }

    @Test
    void writesThroughBulkJobs() throws Exception
    {
        // Runs the same steps once per bulk API version. BulkLoadThreshold=1 sends even these
        // small statements through bulk jobs.
        for (String version : new String[] {"V1", "V2"})
        {
            SqlSession sql = sqlSession("User=admin@example.com;Password=admin123;BulkLoadThreshold=1;BulkLoadPollInterval=1;BulkLoadVersion=" + version);
            try
            {
                assertEquals(2, sql.executeUpdate("INSERT INTO Opportunity (Name, Amount) VALUES ('Bulk1', 1), (?, NULL)", "Bulk2"));
                assertEquals(2, sql.executeUpdate("UPDATE Opportunity SET StageName = ? WHERE Name LIKE 'Bulk%'", version));
                assertEquals(2, sql.executeUpdate("UPSERT INTO Opportunity (Name, Amount) VALUES ('Bulk2', 2), ('Bulk3', 3)"));
                // Amounts come back with two decimals. Bulk2's amount went from null to 2, and
                // Bulk3, which came from the upsert, has no stage.
                assertEquals(Arrays.asList("Bulk1|" + version + "|1.00", "Bulk2|" + version + "|2.00", "Bulk3|null|3.00"),
                    stored("SELECT \"Name\", \"StageName\", \"Amount\" FROM CRM.\"Opportunity\" WHERE \"Name\" LIKE 'Bulk%' ORDER BY 1"));
                // A refused row fails the statement; the others are written.
                assertThrows(com.ibm.fluidquery.sforcephoenix.api.DriverException.class,
                    () -> sql.executeUpdate("INSERT INTO Opportunity (Name, StageName) VALUES ('Bulk4', 'x'), (NULL, 'y')"));
                assertEquals(4, sql.executeUpdate("DELETE FROM Opportunity WHERE Name LIKE 'Bulk%'"));
                assertEquals(Arrays.asList(), stored("SELECT \"Name\" FROM CRM.\"Opportunity\" WHERE \"Name\" LIKE 'Bulk%'"));
            }
            finally
            {
                sql.close();
            }
        }
    }

    @Test
    void bulkFetchInPkChunks()
    {
        // BulkFetchThreshold=1 sends even small reads through bulk jobs, and PKChunkSize=3 splits
        // the seven contacts into chunks of 3, 3 and 1.
        SqlSession sql = sqlSession("User=admin@example.com;Password=admin123;BulkFetchThreshold=1;PKChunkSize=3;BulkLoadPollInterval=1");
        try
        {
            // Seven contacts in chunks of three, a null date among them.
            ProcedureResult r = sql.executeQuery("SELECT LastName, Birthdate FROM Contact WHERE CreatedDate > TIMESTAMP '2000-01-01 00:00:00'");
            List<String> names = rows(r);
            assertEquals(7, names.size(), names.toString());
            assertTrue(names.contains("Gibbons|null") && names.contains("Coyote|1970-04-01"), names.toString());
            // Confirms the session took the chunked path for the query above.
            assertTrue(((SfSession) sql.getConnection()).isPkChunking());
            // LIMIT and OFFSET over the chunks: the second and third contacts.
            assertEquals(Arrays.asList("Runner", "Scorpio"), rows(sql.executeQuery("SELECT LastName FROM Contact LIMIT 2 OFFSET 1")));
        }
        finally
        {
            sql.close();
        }
    }

    @Test
    void ddlThroughMetadataApi() throws Exception
    {
        SqlSession sql = sqlSession("User=admin@example.com;Password=admin123");
        try
        {
            // Adds a PERCENT(p,s) type to the earlier ones. Every CREATE, ALTER and DROP here goes
            // through the metadata API.
            sql.executeUpdate("CREATE TABLE Invoice__c (Amount__c NUMBER(10,2), Paid__c CHECKBOX, Rate__c PERCENT(5,2))");
            sql.executeUpdate("ALTER TABLE Invoice__c ADD COLUMN Due__c DATE, ADD COLUMN Customer__c TEXT(18), ADD COLUMN Percent PERCENT(3,0)");
            // The foreign key makes Customer__c a link to Account, which the JOIN below follows to
            // the account name.
            sql.executeUpdate("ALTER TABLE Invoice__c ADD FOREIGN KEY (Customer__c) REFERENCES Account(Id)");
            assertEquals(1, sql.executeUpdate("INSERT INTO Invoice__c (Name, Amount__c, Due__c, Customer__c, Rate__c, Percent) VALUES ('I-1', 12.5, DATE '2025-03-01', ?, 7.25, 10)",
                "001000000000003AAA"));
            sql.executeUpdate("ALTER TABLE Invoice__c DROP COLUMN Paid__c");
            // Amount__c and Rate__c keep the scale of their inserted values, Percent 10 reads as
            // 10.0, and the dropped Paid__c no longer exists.
            assertEquals(Arrays.asList("I-1|12.5|2025-03-01|Initech|7.25|10.0"), rows(sql.executeQuery(
                "SELECT i.Name, i.Amount__c, i.Due__c, a.Name, i.Rate__c, i.Percent FROM Invoice__c i JOIN Account a ON i.Customer__c = a.Id")));
            // The new fields are granted to the admin profile only.
            assertEquals(Arrays.asList("Admin|Invoice__c.Amount__c|true|true", "Admin|Invoice__c.Customer__c|true|true",
                "Admin|Invoice__c.Due__c|true|true", "Admin|Invoice__c.Percent|true|true", "Admin|Invoice__c.Rate__c|true|true"),
                stored("SELECT * FROM AUTH.FIELD_PERMISSIONS ORDER BY FIELD"));
            sql.executeUpdate("DROP TABLE Invoice__c");
            // After DROP, findTable returns null and the server's information schema has no such
            // table; stored reads the count back as the text 0.
            assertEquals(null, sql.findTable("Invoice__c"));
            assertEquals(Arrays.asList("0"), stored("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'Invoice__c'"));
        }
        finally
        {
            sql.close();
        }
    }

    @Test
    void oauthLogins()
    {
        // An access token handed out before; a refresh token traded at the token endpoint.
        for (String options : new String[] {"AuthenticationMethod=OAuth2;AccessToken=access-1",
            "AuthenticationMethod=OAuth2;RefreshToken=refresh-1;ClientID=sample-client;ClientSecret=client-secret"})
        {
            // Each OAuth option set must sign in and read one account by its Id.
            SqlSession sql = sqlSession(options);
            try
            {
                assertEquals(Arrays.asList("Initech"), rows(sql.executeQuery("SELECT Name FROM Account WHERE Id = '001000000000003AAA'")));
            }
            finally
            {
                sql.close();
            }
        }
        // A wrong client secret fails during sign-in, inside sqlSession.
        assertThrows(com.ibm.fluidquery.sforcephoenix.api.DriverException.class,
            () -> sqlSession("AuthenticationMethod=OAuth2;RefreshToken=refresh-1;ClientID=sample-client;ClientSecret=wrong"));
    }

    @Test
    void callTestProcedures()
    {
        SqlSession sql = sqlSession("User=user@example.com;Password=secret;SecurityToken=TOKEN;EnableTestProcs=true");
        try
        {
            // The reports (by folder, unfiled ones under the organization; multiblock ones left out), then the test procedures.
            List<String> names = new ArrayList<String>();
            // listReports lists the reports first and then the test procedures; only the first
            // three names are checked.
            for (com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure p : sql.getConnection().listReports())
                names.add(p.getName());
            assertEquals(Arrays.asList("SALES_CONTACTS_BY_ACCOUNT", "UNFILED_PUBLIC_REPORTS_ACCOUNTS", "TESTMETADATAAPI"), names.subList(0, 3));
            // One row with one value: the seven contacts.
            assertEquals(Arrays.asList("7"), rows(sql.executeCall("CALL GETROWCOUNT(?)", "Contact")));
            // The ANSI DDL names the JDBC types getColumns reports, strings with their length, numbers as DECIMAL(precision,scale).
            assertEquals(Arrays.asList("CREATE TABLE Opportunity (Id VARCHAR(18) PRIMARY KEY, Name VARCHAR(120) NOT NULL, StageName VARCHAR(40),"
                + " Amount DECIMAL(18,2), CloseDate DATE, AccountId VARCHAR(18))"), rows(sql.executeCall("CALL GETTABLEANSIDDL(?)", "Opportunity")));
            // A table that does not exist makes the call fail with a DriverException.
            assertThrows(com.ibm.fluidquery.sforcephoenix.api.DriverException.class, () -> sql.executeCall("CALL GETROWCOUNT('NoSuchTable')"));
        }
        finally
        {
            sql.close();
        }
    }

    @Test
    void callReportProcedure()
    {
        SqlSession sql = sqlSession("User=user@example.com;Password=secret;SecurityToken=TOKEN");
        try
        {
            // The report's CSV export: the rows of its definition in the stand-in.
            assertEquals(Arrays.asList("Gibbons|Initech", "Stark|Stark Industries", "Waddams|Initech"),
                rows(sql.executeCall("CALL SALES_CONTACTS_BY_ACCOUNT")));
            // With an argument: its filter (the account's industry, a choice of the industries) takes it.
            ProcedureResult r = sql.executeCall("CALL SALES_CONTACTS_BY_ACCOUNT(?)", "Energy");
            // The argument Energy leaves one row.
            assertEquals(Arrays.asList("Scorpio|Globex"), rows(r));
            // Indexes are zero-based, so this is the second column, named with its object prefix.
            assertEquals("Account.Name", r.getColumnName(1));
            // The value Retail is expected to be refused with a DriverException.
            assertThrows(com.ibm.fluidquery.sforcephoenix.api.DriverException.class, () -> sql.executeCall("CALL SALES_CONTACTS_BY_ACCOUNT(?)", "Retail"));
        }
        finally
        {
            sql.close();
        }
    }

    /** Runs after the tests that count records (name order): it adds records they do not count on. */
    @Test
    void testProceduresChangeData() throws Exception
    {
        SqlSession sql = sqlSession("User=user@example.com;Password=secret;SecurityToken=TOKEN;EnableTestProcs=true");
        try
        {
            // Taken two seconds back; it starts the time window for GETUPDATEDROWS and GETDELETED
            // below.
            java.sql.Timestamp start = new java.sql.Timestamp(System.currentTimeMillis() - 2000);
            // The lead becomes an account, a contact and an opportunity.
            String lead = "00Q000000000001AAA";
            // The six arguments are passed in this order. Going by the checks below, the result
            // row holds the account id, contact id, lead id, opportunity id and TRUE at indexes 0
            // to 4.
            List<String> converted = rows(sql.executeCall("CALL CONVERTLEAD(?, ?, ?, ?, ?, ?)", null, null, "Closed - Converted", Boolean.FALSE, lead,
                "Doe deal"));
            String[] ids = converted.get(0).split("\\|");
            assertEquals(Arrays.asList(lead, "TRUE"), Arrays.asList(ids[2], ids[4]));
            assertEquals(Arrays.asList("true|" + ids[0] + "|" + ids[1] + "|" + ids[3]), stored("SELECT \"IsConverted\", \"ConvertedAccountId\","
                + " \"ConvertedContactId\", \"ConvertedOpportunityId\" FROM CRM.\"Lead\" WHERE \"Id\" = ?", lead));
            assertEquals(Arrays.asList("Doe|Doe Widgets"), stored("SELECT c.\"LastName\", a.\"Name\" FROM CRM.\"Contact\" c JOIN CRM.\"Account\" a"
                + " ON c.\"AccountId\" = a.\"Id\" WHERE c.\"Id\" = ?", ids[1]));
            // A second conversion of the same lead, here with five arguments, must fail.
            assertThrows(com.ibm.fluidquery.sforcephoenix.api.DriverException.class,
                () -> sql.executeCall("CALL CONVERTLEAD(?, ?, ?, ?, ?)", null, null, "Closed - Converted", Boolean.TRUE, lead));
            // The opportunity is among the rows written since the start; deleted, it is listed with its date.
            List<String> updated = rows(sql.executeCall("CALL GETUPDATEDROWS(?, ?)", "Opportunity", start));
            assertTrue(updated.stream().anyMatch(u -> u.startsWith(ids[3] + "|Doe deal|")), updated.toString());
            assertEquals(1, sql.executeUpdate("DELETE FROM Opportunity WHERE Name = ?", "Doe deal"));
            // The window ends one second in the future, so the record just deleted falls inside
            // it; its row starts with its id and then a date beginning with 20.
            List<String> deleted = rows(sql.executeCall("CALL GETDELETED(?, ?, ?)", "Opportunity", start, new java.sql.Timestamp(System.currentTimeMillis() + 1000)));
            assertTrue(deleted.stream().anyMatch(d -> d.startsWith(ids[3] + "|20")), deleted.toString());
            // Emptying the recycle bin purges it.
            assertEquals(Arrays.asList("ok"), rows(sql.executeCall("CALL EMPTYRECYLEBIN(?)", ids[3])));
            // After the bin is emptied, the server's table shows IN_RECYCLE_BIN false for that
            // record.
            assertEquals(Arrays.asList("false"), stored("SELECT IN_RECYCLE_BIN FROM AUTH.DELETED_RECORDS WHERE ID = ?", ids[3]));
        }
        finally
        {
            sql.close();
        }
    }
}
