/*
 * Runs the SQL scalar functions, aggregates and the date rewriters through JDBC on the script
 * table people. Each test uses the connection opened by connect(""), and connect can also add
 * driver settings after the Location. The row helper returns the first row as Java objects, rows
 * returns every row as "|"-joined text followed by one line of column type names, and error
 * returns the SQLException message.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SQL functions, aggregates and rewriters through JDBC, on the script table people (Name, Age,
 * Joined: a DATE) of the test scripts.
 */
class SqlFunctionsTest {
    private Connection conn;

    @BeforeEach
    void open() throws Exception {
        conn = connect("");
    }

    @AfterEach
    void close() throws SQLException {
        conn.close();
    }

    private static Connection connect(String settings) throws Exception {
        // The scripts folder is resolved to a file-system path, so Location names a real
        // directory.
        String location = Paths.get(SqlFunctionsTest.class.getResource("/scripts").toURI()).toString();
        return DriverManager.getConnection("jdbc:facebook:Location=" + location + ";" + settings);
    }

    /** The first row of a query's result, and its column types. */
    private Object[] row(String sql) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            Object[] row = new Object[rs.getMetaData().getColumnCount()];
            // getObject gives each value as the Java type the driver maps it to, so tests compare
            // Timestamps and not text.
            for (int i = 0; i < row.length; i++) row[i] = rs.getObject(i + 1);
            return row;
        }
    }

    /** Each row's values joined with "|", then the column types. */
    private List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<String>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= md.getColumnCount(); i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(sb.toString());
            }
            StringBuilder types = new StringBuilder();
            // The type line is added after all rows, so every rows() result ends with the column
            // type names.
            for (int i = 1; i <= md.getColumnCount(); i++) types.append(i > 1 ? "|" : "").append(md.getColumnTypeName(i));
            rows.add(types.toString());
        }
        return rows;
    }

    private String error(String sql) {
        // Errors are raised by running the statement through row.
        return assertThrows(SQLException.class, () -> row(sql)).getMessage();
    }

    @Test
    void dateFormatWritesTheSpecifiers() throws SQLException {
        // %Y/%m/%d %H:%i writes year, month, day, hour and minute. The seconds are not written.
        assertEquals("2021/03/04 05:06", row("SELECT DATE_FORMAT('2021-03-04 05:06:07', '%Y/%m/%d %H:%i')")[0]);
        // 2024-02-01 is day 032 of the year (31 days of January + 1). 14:07 is PM, and %e writes
        // the day unpadded as 1. %% writes a single %.
        assertEquals("032 PM 1 2024 100% Q", row("SELECT DATE_FORMAT('2024-02-01 14:07:09', '%j %p %e %X 100%% %Q')")[0]);
        // Ann's Joined date, 2020-01-05, is a Sunday.
        assertEquals("Sunday 2020-01-05", row("SELECT DATE_FORMAT(Joined, '%W %Y-%m-%d') FROM people WHERE Name = 'Ann'")[0]);
        assertEquals("The format '%M' in DATE_FORMAT function is not yet supported.", error("SELECT DATE_FORMAT('2024-02-01', '%M')"));
    }

    @Test
    void dateTime2FromPartsBuildsATimestamp() throws SQLException {
        assertEquals(Arrays.asList("2021-03-04 05:06:07.0", "TIMESTAMP"), rows("SELECT DATETIME2FROMPARTS(2021, 3, 4, 5, 6, 7, 0, 0)"));
        // A fraction of 500 at precision 3 is 0.500 seconds, shown as .5. At precision 0 the
        // fraction is .0.
        assertEquals(Arrays.asList("2021-03-04 05:06:07.5", "TIMESTAMP"), rows("SELECT DATETIME2FROMPARTS(2021, 3, 4, 5, 6, 7, 500, 3)"));
        assertEquals("Year is not a valid value.", error("SELECT DATETIME2FROMPARTS('x', 3, 4, 5, 6, 7, 0, 0)"));
    }

    @Test
    void asciiGivesTheCode() throws SQLException {
        assertEquals(Arrays.asList("65", "INTEGER"), rows("SELECT ASCII('A')"));
        // The empty string gives code 0 instead of an error.
        assertEquals(Arrays.asList("0", "INTEGER"), rows("SELECT ASCII('')"));
    }

    @Test
    void dateAddFamilyGivesWhatItsDateaddGives() throws SQLException {
        Object[] r = row("SELECT DATE_ADD(Joined, INTERVAL 2 MONTH), DATEADD('MONTH', 2, Joined) FROM people WHERE Name = 'Ann'");
        // Ann's 2020-01-05 plus two months is 2020-03-05, returned as a Timestamp although Joined
        // is a DATE.
        assertEquals(Timestamp.valueOf("2020-03-05 00:00:00"), r[0]);
        assertEquals(r[1], r[0]);
    }

    @Test
    void avgAndMaxPerGroup() throws SQLException {
        // Sunday holds only Ann (31). Wednesday holds Bo (42) and Cy (27), so the average is (42 +
        // 27) / 2 = 34.5, the maximum age is 42 and MAX(Name) is "Cy". Both maxima exceed 30, so
        // HAVING keeps both groups.
        assertEquals(Arrays.asList("Sunday|31.0|31|Ann", "Wednesday|34.5|42|Cy", "VARCHAR|DOUBLE|INTEGER|VARCHAR"),
                rows("SELECT DATE_FORMAT(Joined, '%W') AS day, AVG(Age), MAX(Age), MAX(Name) FROM people"
                        + " GROUP BY DATE_FORMAT(Joined, '%W') HAVING MAX(Age) > 30 ORDER BY day"));
        // AVG keeps the DECIMAL type for a decimal literal and gives a DATE for a date column.
        assertEquals(Arrays.asList("1.5|2021-06-12", "DECIMAL|DATE"), rows("SELECT AVG(1.5), AVG(Joined) FROM people"));
    }

    @Test
    void wrongArgumentCountsAreTheFunctionsErrors() {
        assertEquals("The function DATE_FORMAT takes 2 argument(s), not 1.", error("SELECT DATE_FORMAT('2024-02-01')"));
        assertEquals("The function AVG takes 1 argument(s), not 2.", error("SELECT AVG(Age, Age) FROM people"));
    }

    /** Each unit, added and subtracted, with INTERVAL and with a number of days; the alias stays. */
    @Test
    void dateAddRewriterUnits() throws SQLException {
        String d = "'2021-03-04 05:06:07'";
        // Each unit shifts only its own field of 2021-03-04 05:06:07. A bare number counts days:
        // minus 3 gives 03-01 and plus 5 gives 03-09. The lowercase date_add is accepted as well.
        assertEquals(Arrays.asList("2022-03-04 05:06:07.0|2021-02-04 05:06:07.0|2021-03-05 05:06:07.0|2021-03-04 04:06:07.0"
                + "|2021-03-04 05:07:07.0|2021-03-04 05:06:06.0|2021-03-01 05:06:07.0|2021-03-09 05:06:07.0",
                "TIMESTAMP|TIMESTAMP|TIMESTAMP|TIMESTAMP|TIMESTAMP|TIMESTAMP|TIMESTAMP|TIMESTAMP"),
                rows("SELECT DATE_ADD(" + d + ", INTERVAL 1 YEAR), DATE_SUB(" + d + ", INTERVAL 1 MONTH), ADDDATE(" + d
                        + ", INTERVAL 1 DAY), SUBDATE(" + d + ", INTERVAL 1 HOUR), date_add(" + d + ", INTERVAL 1 MINUTE), DATE_SUB("
                        + d + ", INTERVAL 1 SECOND), DATE_SUB(" + d + ", 3), ADDDATE(" + d + ", 5) AS x"));
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT ADDDATE(Joined, 5) AS x FROM people")) {
            // The rewritten ADDDATE keeps its alias x as the column name.
            assertEquals("x", rs.getMetaData().getColumnName(1));
        }
    }

    /** Against a DATE column of a script's rsb:info, <= d and > d become < d+1 and >= d+1; nothing else changes. */
    @Test
    void predicateRewriterOnADateColumn() throws Exception {
        // The settings come from the driver's own connection class and supply the parse context
        // used below.
        ConnectionProperties3 settings = ((FacebookConnection) conn).getSettings();
        SelectStatement select = SqlParser.parseSelect(new SqlTokenizer("SELECT Name FROM people p WHERE p.Joined <= '2021-06-30'"
                + " AND NOT Joined > '2021-06-30 10:00' AND Joined = '2021-06-30' AND Age <= 40"), settings.getParseContext());
        // <= '2021-06-30' becomes < the next day, and NOT > '2021-06-30 10:00' becomes NOT >=
        // '2021-07-01', dropping the time. = and the non-date Age test stay as they were. The AND
        // chain nests from the left.
        assertEquals("(((p.Joined < '2021-07-01' AND NOT Joined >= '2021-07-01') AND Joined = '2021-06-30') AND Age <= 40)",
                new PredicateRewriter(settings).rewriteWhere(select).toString());
        // NAME of the derived table is not a DATE column, so <= 'B' is left as it is and only
        // AGGREGATE_FUNCTIONS matches.
        assertEquals(Arrays.asList("AGGREGATE_FUNCTIONS", "VARCHAR"),
                rows("SELECT d.NAME FROM (SELECT NAME FROM sys_sqlinfo) d WHERE d.NAME <= 'B'"));
    }

    /** MaximumColumnSize caps DefaultColumnSize for text without a size. */
    @Test
    void typeDescriptorLimits() throws Exception {
        try (Connection c = connect("DefaultColumnSize=4000;MaximumColumnSize=1000");
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT DATE_FORMAT('2024-02-01', '%Y')")) {
            // DATE_FORMAT returns text without a size, so it takes DefaultColumnSize 4000, capped
            // to MaximumColumnSize 1000.
            assertEquals(1000, rs.getMetaData().getPrecision(1));
        }
    }
}
