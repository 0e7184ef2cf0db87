package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bundled Graph tables through JDBC, against the Graph API stand-in. */
class GraphTablesTest extends GraphStandInTest {

  /** The requests the stand-in received, decoded. */
  private List<String> requests() {
    List<String> requests = new ArrayList<String>();
    for (String r : graph.requests()) {
      requests.add(URLDecoder.decode(r, StandardCharsets.UTF_8));
    }
    return requests;
  }

  /** A statement whose one parameter is the id. */
  private static PreparedStatement byId(Connection c, String sql, String id) throws SQLException {
    PreparedStatement ps = c.prepareStatement(sql);
    ps.setString(1, id);
    return ps;
  }

  @Test
  void postsAreSelectedPageByPage() throws Exception {
    try (Connection c = connect("Pagesize=2;"); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("SELECT ID, Message, CreatedTime FROM Posts WHERE Target='me'");
      // Five posts at two a page take three requests, at offsets 0, 2 and 4, the last returning
      // the single remaining row.
      assertEquals(List.of("1001_1", "1001_2", "1001_3", "1001_4", "1001_5"), rows(rs, "ID"));
      List<String> requests = requests();
      assertEquals(3, requests.size());
      assertTrue(requests.get(0).startsWith("GET /v11.0/me/posts?&limit=2&fields=id, from{id,name,picture}, to, message,"), requests.get(0));
      assertTrue(requests.get(2).endsWith("&offset=4"), requests.get(2));
    }
  }

  @Test
  void aLimitStopsThePaging() throws Exception {
    try (Connection c = connect("Pagesize=2;"); Statement st = c.createStatement()) {
      // LIMIT 3 replaces the page size in the request, and since all three rows arrive at once no
      // second page is asked for.
      assertEquals(List.of("1001_1", "1001_2", "1001_3"), rows(st.executeQuery("SELECT ID FROM Posts LIMIT 3")));
      assertEquals(1, requests().size());
      assertTrue(requests().get(0).contains("&limit=3&"), requests().get(0));
    }
  }

  @Test
  void whereConditionsBecomeGraphParameters() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      assertEquals(List.of("1001_3", "1001_4"), rows(st.executeQuery(
          "SELECT ID FROM Posts WHERE Target='me' AND CreatedTime >= '2024-01-02' AND CreatedTime < '2024-01-04' ORDER BY ID")));
      // Traced: >= '2024-01-02' gives since=1704153600, midnight UTC of that day in epoch seconds,
      // and < '2024-01-04' gives until=1704326400, two days of 86400 seconds later.
      assertTrue(requests().get(0).contains("&since=1704153600&until=1704326400&"), requests().get(0));
      st.executeQuery("SELECT Message FROM Posts WHERE ID='1001_2'").next();
      st.executeQuery("SELECT Name FROM Users").next();
      st.executeQuery("SELECT Name FROM Pages").next();
      List<String> requests = requests();
      // The ID condition reads the post itself rather than a list, Users with no target reads /me,
      // and Pages lists /me/accounts.
      assertTrue(requests.get(1).startsWith("GET /v11.0/1001_2?&fields=id,"), requests.get(1));
      assertTrue(requests.get(2).startsWith("GET /v11.0/me?&fields=id,name,picture,"), requests.get(2));
      assertTrue(requests.get(3).startsWith("GET /v11.0/me/accounts?"), requests.get(3));
      // Ratings has no default target, so a query without a Target condition is refused with this
      // message.
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Ratings"));
      assertEquals("A target must be specified to perform this operation.", e.getMessage());
    }
  }

  @Test
  void aTableScriptWithoutARelationTypeReadsAnObjectById(@TempDir Path dir) throws Exception {
    // A table script saved in the Location directory defines a table named Me; with no
    // relationtype set, it reads one object by its ID.
    Files.writeString(dir.resolve("Me.rsd"), "<rsb:script><rsb:info title=\"Me\"><attr name=\"ID\" xs:type=\"string\" key=\"true\" other:internalcolumnname=\"id\" other:selectname=\"id\"/>"
        + "<attr name=\"Name\" xs:type=\"string\" other:internalcolumnname=\"name\" other:selectname=\"name\"/></rsb:info><rsb:script method=\"GET\">"
        + "<rsb:call op=\"facebookadoSelectOperation\" output=\"out\"><rsb:push item=\"out\"/></rsb:call></rsb:script></rsb:script>");
    try (Connection c = connect("Pagesize=2;Location=" + dir + ";"); Statement st = c.createStatement()) {
      assertEquals(List.of("1001|Ann Lee"), rows(st.executeQuery("SELECT ID, Name FROM Me WHERE ID='1001'")));
      // Without an ID condition there is no object to read, and the result is empty.
      assertFalse(st.executeQuery("SELECT Name FROM Me").next());
    }
  }

  @Test
  void nestedRepliesAreFlattened() throws Exception {
    // FromPicture and CommentsCount come from nested fields of the post, and CommentsData holds
    // the nested comment array, written as JSON by default.
    String select = "SELECT FromPicture, CommentsCount, CommentsData FROM Posts WHERE ID='1001_1'";
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery(select);
      assertTrue(rs.next());
      assertEquals("https://example.com/ann.jpg", rs.getString(1));
      assertEquals(3, rs.getInt(2));
      assertTrue(rs.getString(3).startsWith("[{\"id\":\"1001_1_1\",\"message\":\"Congratulations!\","), rs.getString(3));
    }
    try (Connection c = connect("AggregateFormat=XML;"); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery(select);
      assertTrue(rs.next());
      // With AggregateFormat=XML the same nested data is written as XML elements instead.
      assertTrue(rs.getString(3).startsWith("<data><id>1001_1_1</id><message>Congratulations!</message>"), rs.getString(3));
    }
  }

  @Test
  void rateLimitedRequestsAreTriedAgain() throws Exception {
    graph.setRateLimit(1, 300);
    // With retries allowed and a wait between tries, the rate-limited pages are tried again until
    // all five rows arrive.
    try (Connection c = connect("Pagesize=2;MaximumRequestRetries=3;RetryWaitTime=350;"); Statement st = c.createStatement()) {
      assertEquals(5, rows(st.executeQuery("SELECT ID FROM Posts")).size());
    }
    try (Connection c = connect("Pagesize=2;MaximumRequestRetries=0;"); Statement st = c.createStatement()) {
      // The lambda also reads the rows, since the refusal can come on a later page; with no
      // retries, Graph error #4 surfaces as the error code and as "(#4) message" text.
      SQLException e = assertThrows(SQLException.class, () -> rows(st.executeQuery("SELECT ID FROM Posts")));
      assertEquals(4, e.getErrorCode());
      assertEquals("(#4) Application request limit reached", e.getMessage());
    }
  }

  @Test
  void aPostIsInsertedReadAndDeleted() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      assertEquals(1, st.executeUpdate("INSERT INTO Posts (Target, Message) VALUES ('me', 'hello')"));
      // SCOPE_IDENTITY() returns the ID that the insert just created.
      ResultSet rs = st.executeQuery("SELECT SCOPE_IDENTITY()");
      assertTrue(rs.next());
      String id = rs.getString(1);
      rs = st.executeQuery("SELECT ID, Message, CreatedTime FROM Posts WHERE Target='me'");
      List<String> ids = rows(rs, "ID");
      assertEquals(6, ids.size());
      assertEquals(id, ids.get(0));
      rs = byId(c, "SELECT FromName, Message FROM Posts WHERE ID=?", id).executeQuery();
      assertTrue(rs.next());
      assertEquals("Ann Lee", rs.getString(1));
      assertEquals("hello", rs.getString(2));
      assertFalse(rs.next());
      // UPDATE on a post is refused with error code 300, while DELETE by the same ID counts one
      // row.
      SQLException e = assertThrows(SQLException.class, () -> byId(c, "UPDATE Posts SET Message='x' WHERE ID=?", id).executeUpdate());
      assertEquals(300, e.getErrorCode());
      assertEquals(1, byId(c, "DELETE FROM Posts WHERE ID=?", id).executeUpdate());
      assertFalse(rows(st.executeQuery("SELECT ID FROM Posts WHERE Target='me'")).contains(id));
      // A like inserted on post 1001_3 is then listed under the ID 1001.
      assertEquals(1, st.executeUpdate("INSERT INTO Likes (Target) VALUES ('1001_3')"));
      assertEquals(List.of("1001"), rows(st.executeQuery("SELECT ID FROM Likes WHERE Target='1001_3'")));
    }
  }

  @Test
  void refusedChangesGiveTheirErrors() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("DELETE FROM Posts WHERE ID='nope'"));
      // A delete of an unknown ID is refused by the Graph API with code 100, wrapped in a message
      // that names the ID.
      assertTrue(e.getMessage().startsWith("Error attempting to delete Id nope. Unsupported get request. Object with ID 'nope'"), e.getMessage());
      assertEquals(100, e.getErrorCode());
      e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO Posts (Target, Name) VALUES ('me', 'x')"));
      // A Post insert with neither a Message nor a Link is refused with this message.
      assertEquals("Either a link or a message must be specified when inserting a Post.", e.getMessage());
    }
  }

  @Test
  void theCommentsOfAPost() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("SELECT * FROM Comments WHERE Target='1001_1'");
      // The Target condition names the post whose comments are listed.
      assertEquals(List.of("Congratulations!", "See you there.", "Thanks, both of you!"), rows(rs, "Message"));
    }
  }

  @Test
  void aTokenTheGraphApiRefusesGivesItsError() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:facebook:URL=" + graph.url() + ";OAuthAccessToken=unknown;");
        Statement st = c.createStatement()) {
      // A token the Graph API refuses fails on the first query, with Graph's error 190 as the
      // error code.
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT ID FROM Posts WHERE Target='me'").next());
      assertEquals("Invalid OAuth access token - Cannot parse access token", e.getMessage());
      assertEquals(190, e.getErrorCode());
      // sys_connect also fails with 190 under a refused token, and with an accepted one returns no
      // rows, so it reports the token's state as an error or an empty result.
      assertEquals(190, assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM sys_connect")).getErrorCode());
    }
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      assertFalse(st.executeQuery("SELECT * FROM sys_connect").next());
    }
  }
}
