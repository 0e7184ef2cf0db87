/*
 * Each test gets a fresh temporary folder holding the Posts script and a JDBC connection whose
 * Location points at it, closed again afterwards. Queries go through rows, or through error, which
 * expects an SQLException and returns its message; one test also drives CrossApplyRewriter
 * directly and reads its Cursor.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CROSS APPLY through JDBC, over a script table whose columns hold JSON, XML, CSV and delimited text. */
class CrossApplyTest {
  /**
   * Row 1 has two JSON tags, a comma list and two XML t elements. Row 2 has an empty tags array
   * and three CSV lines joined by the encoded newlines. Row 3 has one tag without n and semicolon
   * text with a quoted part. The escaped brackets reach the column as plain JSON, as the star
   * test's expected Doc shows.
   */
  private static final String POSTS = "<rsb:script>\n"
      + "  <rsb:info title=\"Posts\">\n"
      + "    <attr name=\"Id\" xs:type=\"int\" key=\"true\"/>\n"
      + "    <attr name=\"Doc\" xs:type=\"string\"/>\n"
      + "    <attr name=\"Tags\" xs:type=\"string\"/>\n"
      + "    <attr name=\"Xml\" xs:type=\"string\"/>\n"
      + "  </rsb:info>\n"
      + "  <rsb:script method=\"GET\">\n"
      + "    <rsb:set attr=\"row.Id\" value=\"1\"/>\n"
      + "    <rsb:set attr=\"row.Doc\" value='{\"tags\":\\[{\"name\":\"a\",\"n\":1},{\"name\":\"b\",\"n\":2}\\]}'/>\n"
      + "    <rsb:set attr=\"row.Tags\" value=\"a,b,c\"/>\n"
      + "    <rsb:set attr=\"row.Xml\" value='&lt;r>&lt;t k=\"1\">x&lt;/t>&lt;t k=\"2\">y&lt;/t>&lt;/r>'/>\n"
      + "    <rsb:push item=\"row\"/>\n"
      + "    <rsb:set attr=\"row.Id\" value=\"2\"/>\n"
      + "    <rsb:set attr=\"row.Doc\" value='{\"tags\":\\[\\]}'/>\n"
      + "    <rsb:set attr=\"row.Tags\" value='name,n&#10;q,7&#10;\"r,s\",8'/>\n"
      + "    <rsb:push item=\"row\"/>\n"
      + "    <rsb:set attr=\"row.Id\" value=\"3\"/>\n"
      + "    <rsb:set attr=\"row.Doc\" value='{\"tags\":\\[{\"name\":\"c\"}\\]}'/>\n"
      + "    <rsb:set attr=\"row.Tags\" value='d;\"e;f\"'/>\n"
      + "    <rsb:push item=\"row\"/>\n"
      + "  </rsb:script>\n"
      + "</rsb:script>\n";

  @TempDir
  Path location;

  private Connection conn;

  @BeforeEach
  void open() throws Exception {
    Files.writeString(location.resolve("Posts.rsd"), POSTS);
    // The driver reads tables from the Location folder, so Posts.rsd becomes table Posts.
    conn = DriverManager.getConnection("jdbc:facebook:Location=" + location + ";");
  }

  @AfterEach
  void close() throws SQLException {
    conn.close();
  }

  /** The rows of a query, each row's columns joined with "|". */
  private List<String> rows(String sql) throws SQLException {
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      return SqlFrontEndTest.read(rs);
    }
  }

  private String error(String sql) {
    return assertThrows(SQLException.class, () -> rows(sql)).getMessage();
  }

  @Test
  void jsonTableGivesOneRowPerArrayElementWithTheParentsColumns() throws Exception {
    String sql = "SELECT p.Id, j.name, j.n FROM Posts p CROSS APPLY JSONTABLE(p.Doc, '$.tags') WITH (name VARCHAR(20), n INT '$.n') j";
    // Row 2's empty array yields no rows, and row 3's tag lacks n, so that column is null; n uses
    // an explicit '$.n' path while name has none.
    assertEquals(Arrays.asList("1|a|1", "1|b|2", "3|c|null"), rows(sql));
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      ResultSetMetaData md = rs.getMetaData();
      assertEquals("Id,name,n", md.getColumnName(1) + "," + md.getColumnName(2) + "," + md.getColumnName(3));
      // Types come from the script's int and from the WITH declarations.
      assertEquals(Types.INTEGER + "," + Types.VARCHAR + "," + Types.INTEGER,
          md.getColumnType(1) + "," + md.getColumnType(2) + "," + md.getColumnType(3));
      rs.next();
      // getObject returns an Integer, showing the INT declaration converts the JSON value.
      assertEquals(1, rs.getObject(3));
    }
  }

  @Test
  void stringSplitGivesOneRowPerPart() throws Exception {
    assertEquals(Arrays.asList("1|a", "1|b", "1|c"),
        rows("SELECT p.Id, s.v FROM Posts p CROSS APPLY STRING_SPLIT(p.Tags, ',') WITH (v VARCHAR(10)) s WHERE p.Id = 1"));
    // The rewriter's execute() gives the same rows as its data.
    ConnectionProperties3 settings = ((FacebookConnection) conn).getSettings();
    SqlCommand command = new CommandFactory().create(settings, FacebookStatement.COMMAND_TEXT, "SELECT s.v FROM Posts p CROSS APPLY STRING_SPLIT(p.Tags, ',') WITH (v VARCHAR(10)) s WHERE p.Id = 1");
    // The cursor here indexes columns from zero, unlike JDBC.
    Cursor data = (Cursor) new CrossApplyRewriter(settings, settings.getSource()).execute(new QueryPlan(command)).getData();
    String parts = "";
    while (data.next()) {
      parts += data.getObject(0);
    }
    assertEquals("abc", parts);
  }

  /** Two functions give every combination of their rows, the last changing fastest; a row for which either is empty gives none. */
  @Test
  void chainedFunctionsGiveEveryCombination() throws Exception {
    // Row 1 gives 2 tags × 3 parts = 6 rows. Row 2 has no tags, so nothing, even though its Tags
    // splits. Row 3 gives 1 × 1, since its Tags has no comma and stays whole.
    assertEquals(Arrays.asList("1|a|a", "1|a|b", "1|a|c", "1|b|a", "1|b|b", "1|b|c", "3|c|d;\"e;f\""),
        rows("SELECT p.Id, j.name, s.v FROM Posts p CROSS APPLY JSONTABLE(p.Doc, '$.tags') WITH (name VARCHAR(20)) j "
            + "CROSS APPLY STRING_SPLIT(p.Tags, ',') WITH (v VARCHAR(10)) s"));
    // Swapping the order makes the JSON name change fastest: row 1 gives 3 parts × 2 tags.
    assertEquals(Arrays.asList("1|a|a", "1|a|b", "1|b|a", "1|b|b", "1|c|a", "1|c|b", "3|d;\"e;f\"|c"),
        rows("SELECT p.Id, s.v, j.name FROM Posts p CROSS APPLY STRING_SPLIT(p.Tags, ',') WITH (v VARCHAR(10)) s "
            + "CROSS APPLY JSONTABLE(p.Doc, '$.tags') WITH (name VARCHAR(20)) j"));
  }

  @Test
  void xmlCsvAndDelimitedTables() throws Exception {
    // '@k' reads the attribute as INT; '.' reads the element's own text.
    assertEquals(Arrays.asList("1|1|x", "1|2|y"),
        rows("SELECT p.Id, x.k, x.t FROM Posts p CROSS APPLY XMLTABLE(p.Xml, '/r/t') WITH (k INT '@k', t VARCHAR(5) '.') x WHERE p.Id = 1"));
    // The first CSV line is a header and gives no row; the quoted "r,s" stays one field.
    assertEquals(Arrays.asList("2|q|7", "2|r,s|8"),
        rows("SELECT p.Id, c.name, c.n FROM Posts p CROSS APPLY CSVTABLE(p.Tags) WITH (name VARCHAR(5), n INT) c WHERE p.Id = 2"));
    // The quoted "e;f" is not split on the semicolon.
    assertEquals(Arrays.asList("3|d", "3|e;f"),
        rows("SELECT p.Id, d.v FROM Posts p CROSS APPLY DELIMITEDTABLE(p.Tags, ';') WITH (v VARCHAR(5)) d WHERE p.Id = 3"));
  }

  /** Stars give the columns of the table and of the function; grouping and aggregates work on the applied rows. */
  @Test
  void starsAndAggregatesOverTheAppliedRows() throws Exception {
    String apply = " FROM Posts p CROSS APPLY JSONTABLE(p.Doc, '$.tags') WITH (name VARCHAR(20), n INT) j";
    // Table columns come first, then the function's. Row 3's Xml repeats row 1's value because
    // later rows never set it.
    assertEquals(Arrays.asList("3|{\"tags\":[{\"name\":\"c\"}]}|d;\"e;f\"|<r><t k=\"1\">x</t><t k=\"2\">y</t></r>|c|null"), rows("SELECT *" + apply + " WHERE p.Id = 3"));
    // ORDER BY can use the alias k; descending puts row 3 with tag c first.
    assertEquals(Arrays.asList("3|c"), rows("SELECT p.Id AS k, j.name" + apply + " ORDER BY k DESC LIMIT 1"));
    // 2 rows from row 1, none from row 2 and 1 from row 3 give 3.
    assertEquals(Arrays.asList("3"), rows("SELECT COUNT(*)" + apply));
    // Row 3 has only one applied row, so HAVING drops it.
    assertEquals(Arrays.asList("1|2|b"), rows("SELECT p.Id, COUNT(*), MAX(j.name)" + apply + " GROUP BY p.Id HAVING COUNT(*) > 1"));
  }

  @Test
  void errors() {
    // A JSON path that does not start with '$' is rejected.
    assertEquals("The JSON path 'tags' is not valid.",
        error("SELECT j.name FROM Posts p CROSS APPLY JSONTABLE(p.Doc, 'tags') WITH (name VARCHAR(20)) j"));
    assertEquals("CROSS APPLY clause is followed by unsupported table-valued function 'FOO'.",
        error("SELECT f.v FROM Posts p CROSS APPLY FOO(p.Tags) WITH (v VARCHAR(5)) f"));
    // Leaving out WITH is an error even for a single-part split.
    assertEquals("Table-valued function requires 'STRING_SPLIT' at least 1 column definition in the WITH clause.",
        error("SELECT p.Id FROM Posts p CROSS APPLY STRING_SPLIT(p.Tags, ',') s"));
    // Here DELIMITEDTABLE also omits its delimiter; the failure comes from the second column
    // definition.
    assertEquals("DELIMITEDTABLE expression only supports a single column definition.",
        error("SELECT d.v FROM Posts p CROSS APPLY DELIMITEDTABLE(p.Tags) WITH (v VARCHAR(5), w VARCHAR(5)) d"));
  }
}
