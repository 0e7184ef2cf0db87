/*
 * Drives the driver's OAuth procedures and its InitiateOAuth modes over JDBC against the Graph API
 * server in graph. The server's request log shows which sign-in and token-exchange calls were
 * made. signIn opens a connection with client credentials but no token. authorizationUrl and code
 * fetch the dialog URL and follow its redirect once, so the code can be read without a browser.
 * signInOnPort runs a connection that opens its own callback listener while the test thread plays
 * the browser. Counting exchanges tells a plain code exchange apart from a follow-up exchange that
 * extends the token.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The OAuth procedures and InitiateOAuth through JDBC, against the Graph API stand-in and its sign-in. */
@Timeout(60)
class OAuthTest extends GraphStandInTest {
  @TempDir
  Path dir;

  /** A connection to the stand-in as its app, with no token, and the settings given. */
  private Connection signIn(String settings) throws SQLException {
    // Settings are appended last, so a test can add InitiateOAuth, OAuthSettingsLocation or a
    // verifier to the fixed credentials and scope.
    return DriverManager.getConnection("jdbc:facebook:URL=" + graph.url() + ";OAuthClientId=stand-in-app;OAuthClientSecret=stand-in-secret;Scope=user_posts;" + settings);
  }

  /** The first row ("a|b|...") of a query with the values as its ? parameters. */
  private static String first(Connection c, String sql, String... values) throws SQLException {
    try (PreparedStatement st = c.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) {
        st.setString(i + 1, values[i]);
      }
      List<String> rows = rows(st.executeQuery());
      // An empty result fails with the SQL as the message, rather than with an index error from
      // get(0).
      assertTrue(!rows.isEmpty(), sql);
      return rows.get(0);
    }
  }

  /** The sign-in requests the stand-in received. */
  private List<String> signIns() {
    // Any request whose line contains /oauth counts, which covers both the dialog and the token
    // endpoint.
    return graph.requests().stream().filter(r -> r.contains("/oauth")).toList();
  }

  private long exchanges() {
    // Only POSTs to the token endpoint count, so dialog visits made by code() never raise the
    // number.
    return graph.requests().stream().filter(r -> r.equals("POST /v11.0/oauth/access_token")).count();
  }

  /** The dialog URL's redirect, not followed. */
  private static URI redirect(String url) throws Exception {
    // The default HttpClient does not follow redirects, so the 302 and its Location stay visible
    // and the callback host is never contacted.
    HttpResponse<Void> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
    assertEquals(302, reply.statusCode());
    return URI.create(reply.headers().firstValue("Location").get());
  }

  private static String param(URI uri, String name) {
    // The pairs are split on the raw query and only the matched value is decoded, so encoded
    // separators inside values cannot split a pair.
    for (String pair : uri.getRawQuery().split("&")) {
      if (pair.startsWith(name + "=")) {
        return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  private String authorizationUrl(String callback) throws SQLException {
    try (Connection c = signIn("")) {
      return first(c, "EXEC GetOAuthAuthorizationURL CallbackURL=?, State='s1'", callback);
    }
  }

  /** A code of the dialog for the callback http://localhost:33333/. */
  private String code() throws Exception {
    // Runs the whole dialog round trip without a browser by reading the code off the redirect's
    // query.
    return param(redirect(authorizationUrl("http://localhost:33333/")), "code");
  }

  private static boolean listening(int port) {
    // A successful connect means something accepts on the port; any IOException, refusal included,
    // counts as not listening.
    try (Socket probe = new Socket("localhost", port)) {
      return true;
    }
    catch (java.io.IOException e) {
      return false;
    }
  }

  @Test
  void theDialogsCodeGivesATokenThatANewConnectionUses() throws Exception {
    String url = authorizationUrl("http://localhost:33333/");
    URI dialog = URI.create(url);
    assertTrue(url.startsWith(graph.url() + "/v11.0/dialog/oauth?"), url);
    assertEquals("stand-in-app", param(dialog, "client_id"));
    assertEquals("http://localhost:33333/", param(dialog, "redirect_uri"));
    assertEquals("user_posts", param(dialog, "scope"));
    assertEquals("s1", param(dialog, "state"));
    URI back = redirect(url);
    assertEquals("s1", param(back, "state"));
    String[] reply;
    try (Connection c = signIn("")) {
      reply = first(c, "EXEC GetOAuthAccessToken AuthMode='WEB', CallbackURL='http://localhost:33333/', Verifier=?", param(back, "code")).split("\\|");
    }
    String token = reply[0];
    // 2592000 seconds is 30 days, the lifetime that the extended token carries.
    assertEquals("2592000", reply[1]);
    // the code's exchange, then fb_exchange_token for a long-lived token, as the reply gave no "expires"
    assertEquals(2, exchanges(), signIns().toString());
    // A new connection given only the token must work on its own, apart from the connection that
    // signed in.
    try (Connection c = connect("OAuthAccessToken=" + token + ";")) {
      assertEquals("1001_1", first(c, "SELECT ID FROM Posts WHERE Target='me'"));
    }
  }

  private static int freePort() throws Exception {
    // Binding port 0 and then closing the socket yields a port that was free at that moment and is
    // released for the driver's listener.
    try (ServerSocket free = new ServerSocket(0)) {
      return free.getLocalPort();
    }
  }

  /** The first row of the query on a sign-in connection with the settings, that signs in in App mode on the callback port. */
  private String signInOnPort(int port, String settings, String sql) throws Exception {
    String callback = "http://localhost:" + port + "/";
    String url = authorizationUrl(callback);
    // The connection's sign-in waits on the callback port, so it must run on another thread while
    // this thread acts as the browser.
    CompletableFuture<String> query = CompletableFuture.supplyAsync(() -> {
      try (Connection c = signIn(settings + "CallbackURL=" + callback + ";OAuthLaunchBrowserCmd=true;")) {
        return first(c, sql);
      }
      catch (SQLException e) {
        // A SQLException cannot leave a Supplier, so it is wrapped; query.get then rethrows it
        // inside an ExecutionException.
        throw new IllegalStateException(e);
      }
    });
    // the "browser": once the flow's TcpServer listens on the callback port, open the dialog and follow its redirect there
    for (int i = 0; i < 500 && !listening(port); i++) {
      Thread.sleep(10);
    }
    // Following redirects carries the request from the dialog to the callback URL, whose listener
    // answers with the success page.
    HttpResponse<String> page = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
        .send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    assertTrue(page.body().contains("Facebook Authorization Successful!"), page.body());
    // The 30-second wait bounds a stuck sign-in, well within the class's 60-second timeout.
    return query.get(30, TimeUnit.SECONDS);
  }

  @Test
  void getAndRefreshSignsInThroughTheCallbackPortAndKeepsTheTokenInTheFile() throws Exception {
    Path file = dir.resolve("settings/OAuthSettings.txt");
    String settings = "InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=" + file + ";";
    assertEquals("1001_1", signInOnPort(freePort(), settings, "SELECT ID FROM Posts WHERE Target='me'"));
    String kept = Files.readString(file);
    // The file holds exactly three lines, each ending in a newline: the token, its lifetime and
    // the timestamp.
    assertTrue(kept.matches("(?s)OAuthAccessToken=EAA\\w+\nOAuthExpiresIn=2592000\nOAuthTokenTimestamp=\\d+\n"), kept);

    int signIns = signIns().size();
    try (Connection c = signIn(settings)) {
      assertEquals("1001_1", first(c, "SELECT ID FROM Posts WHERE Target='me'"));
    }
    // An unchanged sign-in count shows that the second connection reused the saved token instead
    // of signing in again.
    assertEquals(signIns, signIns().size());
  }

  @Test
  void twoAppModeSignInsInARowOnOneCallbackPortBothGiveAToken() throws Exception {
    int port = freePort();
    // Two flows in a row on one port check that the first flow frees the callback port for the
    // second.
    for (int i = 0; i < 2; i++) {
      String reply = signInOnPort(port, "", "EXEC GetOAuthAccessToken AuthMode='APP'");
      assertTrue(reply.matches("EAA\\w+\\|2592000"), reply);
    }
  }

  @Test
  void refreshOAuthAccessTokenExchangesTheToken() throws Exception {
    try (Connection c = signIn(""); Statement st = c.createStatement();
        ResultSet rs = st.executeQuery("EXEC RefreshOAuthAccessToken OAuthRefreshToken='stand-in-token'")) {
      assertTrue(rs.next());
      assertNotEquals("stand-in-token", rs.getString("OAuthAccessToken"));
      // The exchanged token is returned as both the access token and the refresh token.
      assertEquals(rs.getString("OAuthAccessToken"), rs.getString("OAuthRefreshToken"));
      assertEquals("2592000", rs.getString("ExpiresIn"));
      assertEquals("1001_1", first(c, "SELECT ID FROM Posts WHERE Target='me'"));
    }
    // Exactly one exchange, the one RefreshOAuthAccessToken made; the later SELECT triggers none.
    assertEquals(1, exchanges());
  }

  @Test
  void aTokenThatLivesMoreThanADayIsNotExchangedAndOneThatExpiresSoonerIsExtended() throws Exception {
    // With 5183944 s, more than a day, the code exchange's lifetime is kept and only that one
    // exchange happens.
    graph.getSignIn().setExpires(5183944);
    try (Connection c = signIn("")) {
      assertTrue(first(c, "EXEC GetOAuthAccessToken AuthMode='WEB', CallbackURL='http://localhost:33333/', Verifier=?", code()).endsWith("|5183944"));
      assertEquals(1, exchanges());
      graph.getSignIn().setExpires(3600);
      // At 3600 s, under a day, the code exchange is followed by an extension returning 2592000,
      // which adds two exchanges for a total of 1 + 2 = 3.
      assertTrue(first(c, "EXEC GetOAuthAccessToken AuthMode='WEB', CallbackURL='http://localhost:33333/', Verifier=?", code()).endsWith("|2592000"));
    }
    assertEquals(3, exchanges());
  }

  @Test
  void aRefusedCodeRaisesTheSignInServicesMessage() throws Exception {
    try (Connection c = signIn(""); Statement st = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class,
          () -> st.executeQuery("EXEC GetOAuthAccessToken AuthMode='WEB', CallbackURL='http://localhost:33333/', Verifier='nope'"));
      // The server's error message reaches the SQLException message, with its code in parentheses.
      assertEquals("Invalid verification code format. (100)", e.getMessage());
    }
  }

  @Test
  void offNeitherReadsNorWritesTheSettingsFile() throws Exception {
    Path file = dir.resolve("OAuthSettings.txt");
    Files.writeString(file, "OAuthAccessToken=stand-in-token\n");
    try (Connection c = signIn("OAuthSettingsLocation=" + file + ";"); Statement st = c.createStatement()) {
      // Without InitiateOAuth the settings file is not read, so the query has no token.
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT ID FROM Posts WHERE Target='me'"));
      assertEquals("The OAuth Access Token must be specified to perform this operation.", e.getMessage());
      // GetOAuthAccessToken sets the new token on this connection even though InitiateOAuth is
      // off.
      first(c, "EXEC GetOAuthAccessToken AuthMode='WEB', CallbackURL='http://localhost:33333/', Verifier=?", code());
      // the new token serves the connection, and the file stays as it was
      assertEquals("1001_1", first(c, "SELECT ID FROM Posts WHERE Target='me'"));
    }
    assertEquals("OAuthAccessToken=stand-in-token\n", Files.readString(file));
  }

  @Test
  void refreshExchangesATokenThatExpiresWithinADayAndNeverSignsIn() throws Exception {
    Path file = dir.resolve("OAuthSettings.txt");
    // A timestamp of now with 3600 s left puts the token within a day of expiry, so REFRESH must
    // exchange it.
    Files.writeString(file, "OAuthAccessToken=stand-in-token\nOAuthExpiresIn=3600\nOAuthTokenTimestamp=" + System.currentTimeMillis() + "\n");
    try (Connection c = signIn("InitiateOAuth=REFRESH;OAuthSettingsLocation=" + file + ";")) {
      assertEquals("1001_1", first(c, "SELECT ID FROM Posts WHERE Target='me'"));
    }
    assertEquals(1, exchanges());
    // The rewritten file replaces both the token and its lifetime; the timestamp line is left
    // unchecked.
    assertTrue(Files.readString(file).matches("(?s)OAuthAccessToken=EAA\\w+\nOAuthExpiresIn=2592000\n.*"), Files.readString(file));

    // With no settings file, REFRESH has no token to exchange and does not sign in, so the query
    // fails.
    try (Connection c = signIn("InitiateOAuth=REFRESH;OAuthSettingsLocation=" + dir.resolve("none.txt") + ";"); Statement st = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT ID FROM Posts WHERE Target='me'"));
      assertEquals("The OAuth Access Token must be specified to perform this operation.", e.getMessage());
    }
  }

  @Test
  void getAndRefreshWithAVerifierSignsInWithoutABrowserAndMemoryKeepsTheToken() throws Exception {
    String settings = "InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=memory://oauth-test;CallbackURL=http://localhost:33333/;";
    // OAuthVerifier supplies the code directly, so GETANDREFRESH exchanges it without waiting on a
    // callback.
    try (Connection c = signIn(settings + "OAuthVerifier=" + code() + ";")) {
      assertEquals("1001_1", first(c, "SELECT ID FROM Posts WHERE Target='me'"));
    }
    int signIns = signIns().size();
    try (Connection c = signIn(settings)) {
      assertEquals("1001_1", first(c, "SELECT ID FROM Posts WHERE Target='me'"));
    }
    assertEquals(signIns, signIns().size());
  }
}
