/*
 * Runs SQL through JDBC against the driver's built-in system tables (sys_sqlinfo, sys_catalogs),
 * against local views and against the script tables of the test scripts folder. The tests cover
 * parsing, name resolution, filtering, grouping, ordering, joins, parameters, batches and
 * procedure calls. Each test gets its own connection from open and loses it in close, and local
 * views live only on the connection that created them, so the view names v, a, b and w never clash
 * between tests. The rows/read helpers turn each result into "|"-joined strings, so every
 * assertion compares plain lists.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SQL front end through JDBC: statements on the system tables and local views.
 */
class SqlFrontEndTest {
    private Connection conn;

    @BeforeEach
    void open() throws SQLException {
        conn = DriverManager.getConnection("jdbc:facebook:");
    }

    @AfterEach
    void close() throws SQLException {
        conn.close();
    }

    /** The rows of a query, each row's columns joined with "|". */
    private List<String> rows(String sql) throws SQLException {
        // Try-with-resources closes the result set and then the statement, after read has used up
        // every row.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return read(rs);
        }
    }

    /** Each row of a result, its columns joined with "|". */
    static List<String> read(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<String>();
        // JDBC columns are 1-based, so the loop below runs from 1 to n inclusive.
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            // For SQL NULL, getString returns null and StringBuilder appends "null", which is how
            // rows such as "IDENTIFIER_PATTERN|null" are written.
            for (int i = 1; i <= n; i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            rows.add(sb.toString());
        }
        return rows;
    }

    private String error(String sql) {
        // The lambda runs the whole query. Only an SQLException passes; any other exception, or
        // none, fails the test.
        return assertThrows(SQLException.class, () -> rows(sql)).getMessage();
    }

    private void update(String sql) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    @Test
    void sqlInfoRowsFilteredAndSorted() throws SQLException {
        // SUPPORTSENHANCEDSQL comes last although 'E' (69) sorts before '_' (95) by code. In lower
        // case, '_' (95) sorts before 'e' (101), which matches this order.
        assertEquals(Arrays.asList("SUPPORTS_BATCH_OPERATIONS|NO", "SUPPORTS_MULTIPLE_CATALOGS|NO",
                "SUPPORTS_MULTIPLE_SCHEMAS|NO", "SUPPORTSENHANCEDSQL|false"),
                rows("SELECT NAME, VALUE FROM sys_sqlinfo WHERE NAME LIKE 'SUPPORTS%' ORDER BY NAME"));
    }

    @Test
    void countMatchesTheRows() throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM sys_sqlinfo")) {
            ResultSetMetaData md = rs.getMetaData();
            // The count column is named after its expression text and has the INTEGER type.
            assertEquals("COUNT(*)", md.getColumnName(1));
            assertEquals(Types.INTEGER, md.getColumnType(1));
            assertTrue(rs.next());
            // The count is checked against the number of rows an unfiltered select returns.
            assertEquals(rows("SELECT * FROM sys_sqlinfo").size(), rs.getInt(1));
        }
    }

    @Test
    void catalogsAreTheConnections() throws SQLException {
        assertEquals(Arrays.asList("Facebook"), rows("SELECT CatalogName FROM sys_catalogs"));
    }

    @Test
    void localViewReadsLikeATable() throws SQLException {
        update("CREATE LOCAL VIEW v AS SELECT NAME FROM sys_sqlinfo WHERE NAME LIKE 'SUPPORTS%'");
        // Without ORDER BY, the view returns the rows in the source's order, unlike the sorted
        // query in the first test.
        assertEquals(Arrays.asList("SUPPORTS_MULTIPLE_SCHEMAS", "SUPPORTS_MULTIPLE_CATALOGS", "SUPPORTSENHANCEDSQL",
                "SUPPORTS_BATCH_OPERATIONS"), rows("SELECT * FROM v"));
        try (Connection other = DriverManager.getConnection("jdbc:facebook:"); Statement st = other.createStatement()) {
            // A second connection cannot see v, because local views belong to the connection that
            // created them.
            assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM v"));
        }
    }

    @Test
    void badStatementsName() {
        // Error positions are 1-based, so the first word is at position 1.
        assertTrue(error("SELEC 1").contains("position 1 near 'SELEC'"));
        assertTrue(error("SELECT NoSuchColumn FROM sys_sqlinfo").startsWith("Unknown column name 'NoSuchColumn'"));
    }

    @Test
    void parseErrorsGiveThePosition() {
        // The statement is 34 characters long, so position 35 is one past its end, where the
        // condition is missing.
        assertTrue(error("SELECT NAME FROM sys_sqlinfo WHERE").contains("position 35 near 'end of statement'"));
        // "SELECT NAME FROM sys_sqlinfo ORDER " takes 35 characters, so the word NAME starts at
        // 36.
        assertTrue(error("SELECT NAME FROM sys_sqlinfo ORDER NAME").contains("position 36 near 'NAME': 'BY' expected"));
        // The unclosed quote opens at 43: 29 characters up to "sys_sqlinfo ", plus "WHERE " (6)
        // and "NAME " (5) and "= " (2), plus 1.
        assertTrue(error("SELECT NAME FROM sys_sqlinfo WHERE NAME = 'x").contains("position 43: the quoted text is not closed"));
    }

    @Test
    void resolverChecks() {
        // With two tables in FROM, the unqualified NAME is rejected as ambiguous.
        assertTrue(error("SELECT NAME FROM sys_sqlinfo a, sys_catalogs b").startsWith("Ambiguous column name 'NAME'"));
        // The select list has two items, so ORDER BY 3 is out of range.
        assertEquals("The ORDER BY position number 3 is out of range of the number of items in the select list.",
                error("SELECT NAME, VALUE FROM sys_sqlinfo ORDER BY 3"));
        assertEquals("Column or expression 'NAME' is invalid in the HAVING clause because it is not contained in either"
                + " an aggregate function or the GROUP BY clause.", error("SELECT VALUE FROM sys_sqlinfo GROUP BY VALUE HAVING NAME = 'x'"));
        assertEquals("Cannot use an aggregate in GROUP BY clause", error("SELECT VALUE FROM sys_sqlinfo GROUP BY COUNT(NAME)"));
        assertEquals("Cannot perform an aggregate function on an expression containing an aggregate",
                error("SELECT COUNT(COUNT(NAME)) FROM sys_sqlinfo"));
    }

    @Test
    void orderByPositionsAliasesAndDirection() throws SQLException {
        // The spaces at both ends let the string sit between the select list and the ORDER BY
        // text.
        String where = " FROM sys_sqlinfo WHERE NAME LIKE 'IDENTIFIER%' ";
        List<String> desc = Arrays.asList("IDENTIFIER_QUOTE_OPEN_CHAR|[", "IDENTIFIER_QUOTE_CLOSE_CHAR|]", "IDENTIFIER_PATTERN|null");
        assertEquals(desc, rows("SELECT NAME, VALUE" + where + "ORDER BY 1 DESC"));
        // The alias n names the same column as position 1, so both forms give the same order.
        assertEquals(desc, rows("SELECT NAME AS n, VALUE" + where + "ORDER BY n DESC"));
        // Ascending VALUE puts null first, then '[' (91) before ']' (93). NAME DESC only breaks
        // ties.
        assertEquals(Arrays.asList("IDENTIFIER_PATTERN|null", "IDENTIFIER_QUOTE_OPEN_CHAR|[", "IDENTIFIER_QUOTE_CLOSE_CHAR|]"),
                rows("SELECT NAME, VALUE" + where + "ORDER BY VALUE, NAME DESC"));
    }

    @Test
    void groupByHavingLimitOffset() throws SQLException {
        String q = "SELECT VALUE, COUNT(*) AS n FROM sys_sqlinfo WHERE VALUE IN ('NO', 'YES', 'false', 'true')"
                + " GROUP BY VALUE HAVING COUNT(*) > 1 ORDER BY n DESC";
        // Only NO (10 rows) and false (3) have more than one row, so HAVING drops the YES and true
        // groups. The counts are then sorted in descending order.
        assertEquals(Arrays.asList("NO|10", "false|3"), rows(q));
        // OFFSET 1 skips NO|10. LIMIT 5 exceeds the one row left and takes it.
        assertEquals(Arrays.asList("false|3"), rows(q + " LIMIT 5 OFFSET 1"));
        assertEquals(Arrays.asList("NO|10"), rows(q + " LIMIT 1"));
        // COUNT over no matching rows still gives a single row with 0, not an empty result.
        assertEquals(Arrays.asList("0"), rows("SELECT COUNT(*) FROM sys_sqlinfo WHERE NAME = 'none'"));
    }

    @Test
    void whereConditions() throws SQLException {
        // The lowercase literal 'count' finds the row COUNT, so this equality ignores case.
        assertEquals(Arrays.asList("COUNT"), rows("SELECT NAME FROM sys_sqlinfo WHERE NAME = 'count'"));
        assertEquals(Arrays.asList("35"), rows("SELECT COUNT(*) FROM sys_sqlinfo WHERE NAME <> 'COUNT'"));
        // NOT applies only to VALUE = 'NO'. The three conditions are joined by AND.
        assertEquals(Arrays.asList("10"), rows("SELECT COUNT(VALUE) FROM sys_sqlinfo WHERE VALUE IS NOT NULL AND NOT VALUE = 'NO' AND VALUE NOT LIKE '%,%'"));
        // COUNT and GROUP_BY match through IN ('NONE' matches nothing), and SQL_CAP matches
        // through the parenthesised OR branch on VALUE.
        assertEquals(Arrays.asList("COUNT", "GROUP_BY", "SQL_CAP"), rows("SELECT NAME FROM sys_sqlinfo"
                + " WHERE NAME IN ('COUNT', 'GROUP_BY', 'NONE') OR (VALUE LIKE '%replicate,' AND NAME NOT IN ('X'))"));
    }

    @Test
    void joinKinds() throws SQLException {
        update("CREATE LOCAL VIEW a AS SELECT NAME FROM sys_sqlinfo WHERE NAME LIKE 'SUPPORTS_MULTIPLE%'");
        // The column list renames the view's column to N, which the joins below must use.
        update("CREATE LOCAL VIEW b (N) AS SELECT NAME FROM sys_sqlinfo WHERE NAME LIKE '%SCHEMAS' OR NAME = 'COUNT'");
        String cols = "SELECT a.NAME, b.N FROM ";
        String order = " ORDER BY 1, 2";
        // From these results, a holds MULTIPLE_CATALOGS and MULTIPLE_SCHEMAS and b holds
        // MULTIPLE_SCHEMAS and COUNT, with exactly one match.
        assertEquals(Arrays.asList("SUPPORTS_MULTIPLE_SCHEMAS|SUPPORTS_MULTIPLE_SCHEMAS"), rows(cols + "a JOIN b ON a.NAME = b.N" + order));
        assertEquals(Arrays.asList("SUPPORTS_MULTIPLE_CATALOGS|null", "SUPPORTS_MULTIPLE_SCHEMAS|SUPPORTS_MULTIPLE_SCHEMAS"),
                rows(cols + "a LEFT OUTER JOIN b ON a.NAME = b.N" + order));
        assertEquals(Arrays.asList("null|COUNT", "SUPPORTS_MULTIPLE_SCHEMAS|SUPPORTS_MULTIPLE_SCHEMAS"),
                rows(cols + "a RIGHT JOIN b ON a.NAME = b.N" + order));
        // A full join gives 1 matched row + 1 row only in a + 1 row only in b = 3 rows.
        assertEquals(3, rows(cols + "a FULL JOIN b ON a.NAME = b.N").size());
        // A cross join pairs every row: 2 × 2 = 4 rows.
        assertEquals(4, rows(cols + "a CROSS JOIN b").size());
        // A comma join filtered by WHERE gives the same rows as the explicit inner join.
        assertEquals(rows(cols + "a JOIN b ON a.NAME = b.N"), rows(cols + "a, b WHERE a.NAME = b.N"));
        // The ON condition tests only the catalog column, so it joins the single matched pair to
        // the single catalog row.
        assertEquals(Arrays.asList("SUPPORTS_MULTIPLE_SCHEMAS|Facebook"), rows("SELECT a.NAME, c.CatalogName"
                + " FROM (a JOIN b ON a.NAME = b.N) JOIN sys_catalogs c ON c.CatalogName = 'Facebook'"));
        // A derived table with an alias is read like a view, filtered again inside the subquery.
        assertEquals(Arrays.asList("SUPPORTS_MULTIPLE_CATALOGS"),
                rows("SELECT d.NAME FROM (SELECT NAME FROM a WHERE NAME LIKE '%CATALOGS') AS d"));
    }

    @Test
    void parametersAndBatches() throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT VALUE FROM sys_sqlinfo WHERE NAME = ?")) {
            ps.setString(1, "IDENTIFIER_QUOTE_OPEN_CHAR");
            assertEquals(Arrays.asList("["), read(ps.executeQuery()));
            // After clearParameters the ? is unbound, so running the query again must fail.
            ps.clearParameters();
            assertThrows(SQLException.class, ps::executeQuery);
        }
        // Statements split by ';' run in order; the view created by the first serves the second,
        // and the rows returned are those of the last statement.
        assertEquals(Arrays.asList("1"), rows("CREATE LOCAL VIEW w AS SELECT NAME FROM sys_sqlinfo WHERE NAME = 'COUNT';"
                + " SELECT COUNT(*) FROM w"));
        // Only CREATE LOCAL VIEW is accepted; plain CREATE VIEW is rejected as unsupported.
        assertTrue(error("CREATE VIEW v AS SELECT NAME FROM sys_sqlinfo").startsWith("This kind of statement is not supported"));
    }

    private static Connection scripts() throws Exception {
        // The scripts resource URL is turned through a URI into a file-system path for the
        // Location setting, so the resources must sit in a folder, not inside a jar.
        return DriverManager.getConnection("jdbc:facebook:Location=" + Paths.get(SqlFrontEndTest.class.getResource("/scripts").toURI()) + ";");
    }

    @Test
    void scriptTablesAndProcedures() throws Exception {
        try (Connection c = scripts(); Statement st = c.createStatement()) {
            assertEquals(Arrays.asList("Bo|42", "Ann|31"), read(st.executeQuery("SELECT Name, Age FROM people WHERE Age > 30 ORDER BY Age DESC")));
            // The same procedure is called three ways: with EXEC and a named @Name argument, with
            // a JDBC call escape and a bound ?, and with an escape holding a literal. A leading
            // space before '{' is accepted.
            assertEquals(Arrays.asList("Hello, Ann!"), read(st.executeQuery("EXEC greet @Name = 'Ann'")));
            try (CallableStatement cs = c.prepareCall(" {call greet(?)}")) {
                cs.setString(1, "Bo");
                assertEquals(Arrays.asList("Hello, Bo!"), read(cs.executeQuery()));
            }
            assertEquals(Arrays.asList("Hello, Cy!"), read(st.executeQuery(" {call greet('Cy')}")));
            // The update reports 0 affected rows.
            assertEquals(0, st.executeUpdate("UPDATE people SET Age = 5 WHERE Name = 'Ann'"));
        }
    }

    /** A date compared with text reads the text as a date. */
    @Test
    void datesComparedWithText() throws Exception {
        try (Connection c = scripts(); Statement st = c.createStatement()) {
            // The month/day/year literal is read as a date and matches only Bo's Joined value.
            assertEquals(Arrays.asList("Bo"), read(st.executeQuery("SELECT Name FROM people WHERE Joined = '06/30/2021'")));
            // The literal with a time is read as midnight of that day, so >= takes Bo, who joined
            // that day, and Cy.
            assertEquals(Arrays.asList("Bo", "Cy"), read(st.executeQuery("SELECT Name FROM people WHERE Joined >= '2021-06-30 00:00:00'")));
        }
    }
}
