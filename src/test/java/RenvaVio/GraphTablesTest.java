package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.GraphApiServer;
import stubs.TokenStore;

/** The bundled Graph tables through JDBC, against the Graph API stand-in. */
class GraphTablesTest {
  private GraphApiServer graph;

  @BeforeEach
  void start() throws Exception {
    graph = new GraphApiServer(0, new File("stubs/graph-data.json"), new TokenStore());
    graph.start();
  }

  @AfterEach
  void stop() {
    graph.stop();
  }

  private Connection connect(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:facebook:URL=" + graph.url() + ";OAuthAccessToken=stand-in-token;" + settings);
  }

  private static List<String> column(ResultSet rs, int n) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(n));
    }
    return values;
  }

  @Test
  void postsAreSelectedPageByPage() throws Exception {
    try (Connection c = connect("Pagesize=2;"); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("SELECT ID, Message, CreatedTime FROM Posts WHERE Target='me'");
      assertEquals(List.of("1001_1", "1001_2", "1001_3", "1001_4", "1001_5"), column(rs, 1));
    }
  }

  @Test
  void aPostIsInsertedReadAndDeleted() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      assertEquals(1, st.executeUpdate("INSERT INTO Posts (Target, Message) VALUES ('me', 'hello')"));
      ResultSet rs = st.executeQuery("SELECT SCOPE_IDENTITY()");
      assertTrue(rs.next());
      String id = rs.getString(1);
      rs = st.executeQuery("SELECT ID, Message, CreatedTime FROM Posts WHERE Target='me'");
      List<String> ids = column(rs, 1);
      assertEquals(6, ids.size());
      assertEquals(id, ids.get(0));
      rs = st.executeQuery("SELECT FromName, Message FROM Posts WHERE ID='" + id + "'");
      assertTrue(rs.next());
      assertEquals("Ann Lee", rs.getString(1));
      assertEquals("hello", rs.getString(2));
      assertFalse(rs.next());
      SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE Posts SET Message='x' WHERE ID='" + id + "'"));
      assertEquals(300, e.getErrorCode());
      assertEquals(1, st.executeUpdate("DELETE FROM Posts WHERE ID='" + id + "'"));
      assertFalse(column(st.executeQuery("SELECT ID FROM Posts WHERE Target='me'"), 1).contains(id));
    }
  }

  @Test
  void theCommentsOfAPost() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("SELECT * FROM Comments WHERE Target='1001_1'");
      assertEquals(List.of("Congratulations!", "See you there.", "Thanks, both of you!"), column(rs, rs.findColumn("Message")));
    }
  }

  @Test
  void aTokenTheGraphApiRefusesGivesItsError() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:facebook:URL=" + graph.url() + ";OAuthAccessToken=unknown;");
        Statement st = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT ID FROM Posts WHERE Target='me'").next());
      assertEquals("Invalid OAuth access token - Cannot parse access token", e.getMessage());
      assertEquals(190, e.getErrorCode());
    }
  }
}
