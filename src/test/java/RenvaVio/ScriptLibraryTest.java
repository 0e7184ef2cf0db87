/*
 * Writes four scripts into a fresh temporary folder per test and connects through DriverManager
 * with Location pointing at it. The scripts are then run as a table with SELECT or as procedures
 * with EXEC. The tests cover the values formatters produce, printed text that surfaces as a
 * connection warning, break inside a call loop and at script level, the formatter listing, and a
 * formatter failure carried into an SQLException.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The script statements, formatters and listing operations, used by scripts in the Location folder. */
class ScriptLibraryTest {
  @TempDir
  Path location;

  /** Writes the scripts the tests use and connects with Location pointing at them. */
  Connection connect() throws Exception {
    // Uses the per-test temporary folder. The static overload accepts any folder.
    return connect(location);
  }

  static Connection connect(Path location) throws Exception {
    // The value of s is written with XML entities, so after parsing the engine holds a<b & "c";
    // htmlencode turns it back into entities, quotes included. and(true) on "yes" gives true,
    // and(0) gives false. getcwd is fed the empty attribute "_". print with literal='false' fills
    // in [row.day] and [d], and its text surfaces as a warning.
    write(location, "formatters.rsd", "<rsb:info title='Formatters'><attr name='Day' xs:type='int'/><attr name='Html'/>"
        + "<attr name='Random' xs:type='int'/><attr name='Both'/><attr name='Either'/><attr name='Cwd'/></rsb:info>"
        + "<rsb:set attr='d' value='2024-03-07'/><rsb:set attr='s' value='a&lt;b &amp; \"c\"'/>"
        + "<rsb:set attr='x' value='yes'/><rsb:set attr='_' value=''/>"
        + "<rsb:set attr='row.Day' value='[d | day()]'/><rsb:set attr='row.Html' value='[s | htmlencode]'/>"
        + "<rsb:set attr='row.Random' value='[x | random(10)]'/><rsb:set attr='row.Both' value='[x | and(true)]'/>"
        + "<rsb:set attr='row.Either' value='[x | and(0)]'/><rsb:set attr='row.Cwd' value='[_ | getcwd()]'/>"
        + "<rsb:print literal='false'>Day [row.day] of [d]</rsb:print><rsb:push item='row'/>");
    // Each listed formatter is pushed before the equals test, so "day" is pushed and then ends the
    // loop. After the loop, "after" is pushed, and the top-level break keeps the final push from
    // running.
    write(location, "loop.rsb", "<rsb:info title='Loop'><output name='Name'/></rsb:info>"
        + "<rsb:call op='rsbListFormatters' output='f'><rsb:set attr='out.Name' value='[f.rsb:shortname]'/><rsb:push item='out'/>"
        + "<rsb:equals attr='f.rsb:shortname' value='day'><rsb:break/></rsb:equals></rsb:call>"
        + "<rsb:set attr='out.Name' value='after'/><rsb:push item='out'/><rsb:break/><rsb:push item='out'/>");
    // The operation to run comes from the required op input and is resolved at run time.
    write(location, "list.rsb", "<rsb:info title='List'><input name='op' required='true'/></rsb:info><rsb:push op='[_input.op]'/>");
    // random(0) has a bound below one.
    write(location, "badrandom.rsb", "<rsb:set attr='x' value='1'/><rsb:set attr='out.N' value='[x | random(0)]'/><rsb:push item='out'/>");
    return DriverManager.getConnection("jdbc:facebook:Location=" + location + ";");
  }

  private static void write(Path location, String name, String body) throws Exception {
    Files.write(location.resolve(name), ("<rsb:script>" + body + "</rsb:script>")
        .getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Consumes the result set to its end, collecting one named column as strings.
   */
  static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    return values;
  }

  @Test
  void aTableScriptGivesTheFormattersValuesAndItsPrintedText() throws Exception {
    try (Connection c = connect(); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("SELECT * FROM formatters");
      assertTrue(rs.next());
      assertEquals(7, rs.getInt("Day"));
      assertEquals("a&lt;b &amp; &quot;c&quot;", rs.getString("Html"));
      int random = rs.getInt("Random");
      assertTrue(random >= 0 && random < 10, "random(10) gave " + random);
      assertEquals("true", rs.getString("Both"));
      assertEquals("false", rs.getString("Either"));
      // getcwd gives the canonical path of the test process's working directory.
      assertEquals(new File(".").getCanonicalPath(), rs.getString("Cwd"));
      assertFalse(rs.next());
      // The printed text is the connection's only warning, and clearWarnings removes it.
      assertEquals("Day 7 of 2024-03-07", c.getWarnings().getMessage());
      assertNull(c.getWarnings().getNextWarning());
      c.clearWarnings();
      assertNull(c.getWarnings());
    }
  }

  @Test
  void breakEndsTheLoopOfACallAndThenTheScript() throws Exception {
    try (Connection c = connect(); Statement st = c.createStatement()) {
      // The loop sees the formatters in listing order, so it pushes the three up to and including
      // "day", then "after".
      assertEquals(List.of("and", "dateadd", "day", "after"), column(st.executeQuery("EXEC loop"), "Name"));
    }
  }

  @Test
  void theFormatterListingDescribesEachFormatter() throws Exception {
    try (Connection c = connect(); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("EXEC list op='rsbListFormatters'");
      List<String> names = new ArrayList<String>();
      while (rs.next()) {
        names.add(rs.getString("rsb:shortname"));
        if ("day".equals(rs.getString("rsb:shortname"))) {
          assertEquals("RenvaVio.DayFormatter", rs.getString("rsb:name"));
          assertEquals("[rss:attr | day([inputformat])]", rs.getString("rsb:usage"));
          assertTrue(rs.getString("rsb:description").startsWith("Returns the day component"));
          assertEquals("Date", rs.getString("rsb:group"));
          assertEquals("attribute", rs.getString("rsb:type"));
          assertEquals("inputformat", rs.getString("rsb:input_name"));
          assertEquals("false", rs.getString("rsb:input_required"));
          assertEquals("The number representation of the day of the month.", rs.getString("rsb:output"));
        }
      }
      // All eight formatters, in alphabetical order.
      assertEquals(List.of("and", "dateadd", "day", "def", "getcwd", "htmlencode", "random", "todate"), names);
    }
  }

  @Test
  void randomWithABoundBelowOneFails() throws Exception {
    try (Connection c = connect(); Statement st = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC badrandom"));
      // The SQLException wraps the formatter's IllegalArgumentException and takes over its
      // message.
      assertInstanceOf(IllegalArgumentException.class, e.getCause());
      assertEquals("bound must be positive", e.getMessage());
    }
  }
}
