package RenvaVio;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.GraphApiServer;
import stubs.TokenStore;

/** Tests against the Graph API stand-in, started on a free loopback port for each test. */
abstract class GraphStandInTest {
  protected GraphApiServer graph;

  @BeforeEach
  void start() throws Exception {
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
}
