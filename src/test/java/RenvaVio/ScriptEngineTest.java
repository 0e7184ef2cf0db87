/*
 * Writes three scripts into a class-wide temporary folder once, then builds a connection whose
 * Location is that folder and keeps its ResourceManager for every test. The scripts must exist
 * before the manager is built, which is why writeScripts runs as @BeforeAll. call runs a procedure
 * and flattens every column of every row into one list, so each test compares a single list.
 * Together the tests cover item reads, formatter chains, bracket escapes, conditions, metadata of
 * the bundled scripts, and paging through a table script.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the script engine, run through a connection's scripts (ResourceManager). */
class ScriptEngineTest {
  /**
   * Every script is wrapped in this opening tag; write appends the matching closing tag.
   */
  private static final String NS = "<rsb:script>";

  @TempDir
  static Path location;
  static ResourceManager manager;

  @BeforeAll
  static void writeScripts() throws Exception {
    // Outputs are pushed in declaration order. def() with no argument on the missing "nothing"
    // feeds todate, giving today. list#1 and list#2 build an array, which [list#2] and [list#]
    // read. \\[ in Java source is \[ in the script, a literal bracket. The two case branches at
    // the end read a missing attribute and an array without an index.
    write("templates.rsb", "<rsb:info title='Templates'><input name='Day' default='2024-03-31'/>"
        + "<output name='Today'/><output name='Before'/><output name='Second'/><output name='Count'/><output name='Text'/><output name='Fallback'/></rsb:info>"
        + "<rsb:set attr='out.Today' value='[ nothing | def() | todate(\"yyyy-MM-dd\") ]'/>"
        + "<rsb:set attr='out.Before' value='[_input.day | dateadd(Month, -1, \"yyyy-MM-dd\")]'/>"
        + "<rsb:set attr='list#1' value='a'/><rsb:set attr='list#2' value='b'/>"
        + "<rsb:set attr='out.Second' value='[list#2]'/><rsb:set attr='out.Count' value='[list#]'/>"
        + "<rsb:set attr='out.Text' value='\\[x\\] [_INPUT.Day]'/>"
        + "<rsb:set attr='out.Fallback' value='[_input.missing | def(\"none\")]'/>"
        + "<rsb:push item='out'/>"
        + "<rsb:equals attr='case' value='missing'><rsb:set attr='x' value='[nothing]'/></rsb:equals>"
        + "<rsb:equals attr='case' value='array'><rsb:set attr='x' value='[list]'/></rsb:equals>");
    // Result grows by appending to itself, so its final text shows which branches ran and in what
    // order.
    write("conditions.rsb", "<rsb:info title='Conditions'><output name='Result'/></rsb:info><rsb:set attr='out.Result' value=''/>"
        + "<rsb:exists attr='A'><rsb:set attr='out.Result' value='[out.result]exists '/></rsb:exists>"
        + "<rsb:notexists attr='A'><rsb:set attr='out.Result' value='[out.result]notexists '/></rsb:notexists>"
        + "<rsb:check attr='A'><rsb:set attr='out.Result' value='[out.result]check '/></rsb:check>"
        + "<rsb:equals attr='_input.B' value='yes'><rsb:set attr='out.Result' value='[out.result]equals'/></rsb:equals>"
        + "<rsb:push item='out'/>");
    // The first run has no rows@next, so it pushes N=1 with rows@next=2. The manager then runs the
    // script again with rows@next=2 as input, and that branch pushes N=2 with no token, which ends
    // paging.
    write("pages.rsd", "<rsb:info title='Pages'><attr name='N' xs:type='int'/></rsb:info>"
        + "<rsb:notexists attr='rows@next'><rsb:set attr='row.N' value='1'/><rsb:set attr='row.rows@next' value='2'/><rsb:push item='row'/></rsb:notexists>"
        + "<rsb:exists attr='rows@next'><rsb:set attr='row.N' value='[_input.rows@next]'/><rsb:push item='row'/></rsb:exists>");
    ConnectionProperties3 settings = new ConnectionProperties3();
    settings.setProperty("Location", location.toString());
    manager = new FacebookConnection("jdbc:facebook:", settings).getSettings().getResourceManager();
  }

  private static void write(String name, String body) throws Exception {
    Files.write(location.resolve(name), (NS + body + "</rsb:script>").getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Reads the cursor to the end; it is not closed here.
   */
  private static List<Object> call(String procedure, Map<String, ?> inputs) throws Exception {
    Cursor cursor = manager.call(procedure, inputs);
    List<Object> values = new ArrayList<Object>();
    while (cursor.next()) {
      for (int i = 0; i < cursor.getColumns().length; i++) {
        values.add(cursor.getObject(i));
      }
    }
    return values;
  }

  @Test
  void everyBundledScriptIsReadAndItsInfoKept() throws Exception {
    for (String name : SchemaCatalog.forFacebook().getSchemaNames()) {
      assertNotNull(manager.getMetadata(name), name);
    }
    // Unquoted attribute values: <rsb:equals attr=_input.authmode value="APP">.
    List<ResultRow> token = manager.getMetadata("GetOAuthAccessToken.rsb");
    // The second metadata row of the token script carries the default written without quotes.
    assertEquals("APP", token.get(1).getValue("default"));
    // A raw "<" inside a value, and a duplicate attribute.
    ResultRow id = manager.getMetadata("Posts.rsd").get(1);
    assertEquals("ID", id.getValue("name"));
    assertEquals("true", id.getValue("key"));
  }

  @Test
  void templatesReadItemsAndRunFormatterChains() throws Exception {
    // _INPUT.Day reads the same input as _input.day, so item names ignore case. Subtracting one
    // month from the 31st lands on the last day of the shorter month, as the expected value shows.
    assertEquals(List.of(LocalDate.now().toString(), "2024-02-29", "b", "2", "[x] 2024-03-31", "none"), call("templates", Map.of()));
    // A script error reaches the caller as an ActionException whose message begins with the rule
    // that was broken.
    ActionException missing = assertThrows(ActionException.class, () -> call("templates", Map.of("case", "missing")));
    assertTrue(missing.getMessage().startsWith("Trying to access the value of an attribute that does not exist."));
    ActionException array = assertThrows(ActionException.class, () -> call("templates", Map.of("case", "array")));
    assertTrue(array.getMessage().startsWith("Trying to access an array as a value."));
  }

  @Test
  void conditionsChooseTheirBranches() throws Exception {
    // With A absent only notexists runs. An empty A counts for exists but not for check.
    assertEquals(List.of("notexists "), call("conditions", Map.of()));
    assertEquals(List.of("exists "), call("conditions", Map.of("A", "")));
    // equals matches "YES" against "yes", so the comparison ignores case.
    assertEquals(List.of("exists check equals"), call("conditions", Map.of("A", "1", "B", "YES")));
  }

  @Test
  void aPageTokenFetchesTheNextPage() throws Exception {
    // select takes a null third argument here and must keep going across pages until the script
    // stops giving a token. xs:type int makes the values Integers.
    Cursor cursor = manager.select("pages", Map.of(), null);
    List<Object> values = new ArrayList<Object>();
    while (cursor.next()) {
      values.add(cursor.getObject(0));
    }
    cursor.close();
    assertEquals(List.of(1, 2), values);
  }
}
