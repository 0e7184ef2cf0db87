package RenvaVio;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.GraphApiServer;
import stubs.TokenStore;

/** Tests against the Graph API stand-in, started on a free loopback port for each test. */
abstract class GraphStandInTest {
  protected GraphApiServer graph;

  @BeforeEach
  void start() throws Exception {
    // Port 0 takes a free port, which graph.url() then reports; the data file path is relative to
    // the working directory.
    graph = new GraphApiServer(0, new File("stubs/graph-data.json"), new TokenStore());
    graph.start();
  }

  @AfterEach
  void stop() {
    graph.stop();
  }

  /** A connection to the stand-in with its token and the settings given. */
  protected Connection connect(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:facebook:URL=" + graph.url() + ";OAuthAccessToken=stand-in-token;" + settings);
  }

  /** The rows of a result as "a|b|..." of the columns named, or of all its columns. */
  protected static List<String> rows(ResultSet rs, String... columns) throws SQLException {
    List<String> rows = new ArrayList<String>();
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      // With no names given, every column is read by index from 1 to the column count; a SQL null
      // is appended as the text "null".
      int n = columns.length > 0 ? columns.length : rs.getMetaData().getColumnCount();
      for (int i = 0; i < n; i++) {
        row.append(i > 0 ? "|" : "").append(columns.length > 0 ? rs.getString(columns[i]) : rs.getString(i + 1));
      }
      rows.add(row.toString());
    }
    return rows;
  }
}
