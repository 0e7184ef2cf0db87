/*
 * Gets an OAuth access token by the authorization code grant: run takes the code from the settings
 * or, through awaitCode, from a short-lived local web server, then posts it to the token URL.
 * awaitCode binds a TcpServer to the callback URL, opens the browser on getAuthorizationUrl's
 * address, and blocks on a future that CallbackCatcher completes from the server's data events.
 * The catcher and the server refer to each other, so the server reference must be set before
 * listening starts.
 */
package RenvaVio;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The OAuth 2.0 authorization code flow of an OAuthConfig. The code (the verifier) comes from the
 * settings (mode 0, web), or (mode 1, app) from the redirect of the authorization dialog, which a
 * TcpServer on the callback URL's host and port catches while the browser (the launch command with
 * the URL, else the desktop's browser) shows the dialog, for at most the config's web server
 * timeout. The code is then exchanged at the access token URL (a form POST of grant_type
 * authorization_code, code, client_id, client_secret and redirect_uri) for the token, which the
 * config holds (getToken) and, when saveToken, the settings too (OAuthAccessToken, and ExpiresIn
 * from expires_in); the reply's other values (such as "expires") go into the config's additional
 * params. A config that already holds a token (one to be exchanged) has nothing to get.
 */
public final class OAuthFlow {
  private OAuthFlow() {
  }

  /**
   * Fills the config with a token and, if saveToken is set, copies it to the settings; mode 1
   * waits for the browser redirect, and any other mode uses the configured verifier.
   */
  public static void run(OAuthConfig config, ConnectionSettings settings, boolean saveToken, int mode) throws ActionException {
    // A config that already holds a token returns at once, so no request is sent and the settings
    // stay unchanged.
    if (!config.getToken().isEmpty()) {
      return;
    }
    String code = mode == 1 ? awaitCode(config) : config.getVerifier();
    if (PlatformUtils.isEmpty(code)) {
      throw new ActionException("", "No verifier is given: open the authorization URL (GetOAuthAuthorizationURL), and give the code of its redirect as the Verifier.");
    }
    WebRequest request = new WebRequest(settings.getHttpSettings());
    request.setContentType("application/x-www-form-urlencoded");
    request.setUrl(config.getAccessTokenUrl());
    PostRequest post = new PostRequest(request);
    // Every value is URL-encoded, so a secret containing & or = cannot split into extra form
    // fields.
    post.setBody("grant_type=authorization_code&code=" + PlatformUtils.urlEncode(code) + "&client_id=" + PlatformUtils.urlEncode(config.getClientId())
        + "&client_secret=" + PlatformUtils.urlEncode(config.getClientSecret()) + "&redirect_uri=" + PlatformUtils.urlEncode(config.getCallbackUrl()));
    new TokenResponseReader(settings).read(new WebTransport().send(post), config.getAdditionalParams(), "/json", false);
    // The token comes from the response the reader has just stored in the settings, so this line
    // must follow the read.
    config.setToken(settings.getResponse().getValue("access_token"));
    if (saveToken) {
      settings.set("OAuthAccessToken", config.getToken());
      settings.set("ExpiresIn", settings.getResponse().getValue("expires_in"));
    }
  }

  /**
   * The authorization dialog's URL: the authorize URL with client_id, redirect_uri (the callback
   * URL), response_type=code, scope when there is one, and each additional param (as state).
   */
  public static String getAuthorizationUrl(OAuthConfig config) {
    StringBuilder url = new StringBuilder(config.getAuthorizeUrl()).append(config.getAuthorizeUrl().contains("?") ? '&' : '?')
        .append("client_id=").append(PlatformUtils.urlEncode(config.getClientId()))
        .append("&redirect_uri=").append(PlatformUtils.urlEncode(config.getCallbackUrl())).append("&response_type=code");
    if (!config.getScope().isEmpty()) {
      url.append("&scope=").append(PlatformUtils.urlEncode(config.getScope()));
    }
    for (Enumeration<?> names = config.getAdditionalParams().keys(); names.hasMoreElements();) {
      Object name = names.nextElement();
      url.append('&').append(PlatformUtils.urlEncode(name.toString())).append('=')
          .append(PlatformUtils.urlEncode(String.valueOf(config.getAdditionalParams().get(name))));
    }
    return url.toString();
  }

  /** The code the dialog's redirect to the callback URL carries; its error param fails the flow. */
  private static String awaitCode(OAuthConfig config) throws ActionException {
    URI callback = URI.create(config.getCallbackUrl());
    CallbackCatcher catcher = new CallbackCatcher(config);
    TcpServer server = new TcpServer(catcher, null);
    // The catcher answers and disconnects through this reference, so it is set before the server
    // starts listening and events can arrive.
    catcher.server = server;
    try {
      server.setBindHost(callback.getHost());
      server.setBindPort(callback.getPort() < 0 ? 80 : callback.getPort());
      // the port may be bound again while the last sign-in's connections wait in TIME_WAIT
      server.setBindExclusively(false);
      // Listening starts before the browser opens, so the redirect cannot reach the port before
      // the server is there.
      server.setListening(true);
      launchBrowser(config.getLaunchBrowserCmd(), getAuthorizationUrl(config));
      // Blocks for at most the timeout in seconds; the catcher only completes the future with a
      // code or an error, so a null code means the dialog sent an error.
      String[] reply = catcher.reply.get(config.getWebServerTimeout(), TimeUnit.SECONDS);
      if (reply[0] == null) {
        throw new ActionException("", config.getFailureMessage() + " " + reply[1]);
      }
      return reply[0];
    }
    catch (ConnectorException e) {
      throw new ActionException(String.valueOf(e.getCode()), e.getMessage(), e);
    }
    catch (TimeoutException e) {
      throw new ActionException("", "No authorization code reached " + callback + " within " + config.getWebServerTimeout() + " seconds.");
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
    catch (ExecutionException e) {
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
    finally {
      // Runs on every path, including the timeout, so the server is closed before the method
      // returns or throws.
      server.closeAll();
    }
  }

  /**
   * Runs the command with the URL as its last argument, or the desktop browser when no command is
   * set; with neither available nothing opens and the wait runs to its timeout.
   */
  private static void launchBrowser(String command, String url) throws ActionException {
    try {
      if (!PlatformUtils.isEmpty(command)) {
        // The command is split on whitespace and run without a shell, so "open -a Browser" becomes
        // three arguments and quotes are not honoured.
        List<String> words = new ArrayList<String>(Arrays.asList(command.trim().split("\\s+")));
        words.add(url);
        new ProcessBuilder(words).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      }
      else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(URI.create(url));
      }
    }
    catch (IOException e) {
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
  }

  /**
   * The local web server's events: each HTTP request to the callback gets a page (the config's
   * success or failure message, or 404 for a request with neither a code nor an error, such as a
   * browser's favicon) and is closed; the first with a code or an error gives the reply {code, error}.
   */
  private static final class CallbackCatcher implements EventSink {
    final CompletableFuture<String[]> reply = new CompletableFuture<String[]>();
    /**
     * Holds the partial request text for each connection id, since a request may arrive in several
     * data events.
     */
    final Map<String, StringBuilder> requests = new ConcurrentHashMap<String, StringBuilder>();
    final OAuthConfig config;
    TcpServer server;

    CallbackCatcher(OAuthConfig config) {
      this.config = config;
    }

    /**
     * ISO-8859-1 maps every byte to one char, so a request split across events concatenates
     * without broken characters.
     */
    public void onDataIn(String id, byte[] data, boolean isEOF) {
      StringBuilder request = requests.computeIfAbsent(id, k -> new StringBuilder());
      request.append(new String(data, StandardCharsets.ISO_8859_1));
      // Waits for the blank line that ends the headers; a request whose last data arrives with EOF
      // is left unanswered.
      if (isEOF || request.indexOf("\r\n\r\n") < 0) {
        return;
      }
      requests.remove(id);
      // The target is the second word of the request line: "GET /cb?code=abc&state=x HTTP/1.1"
      // gives "/cb?code=abc&state=x", whose query "code=abc&state=x" is then parsed.
      String target = request.toString().split(" ", 3).length > 1 ? request.toString().split(" ", 3)[1] : "";
      Vector<String> names = new Vector<String>(), values = new Vector<String>();
      PlatformUtils.parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "", names, values);
      String code = names.contains("code") ? values.get(names.indexOf("code")) : null;
      String error = names.contains("error") ? values.get(names.indexOf("error")) : null;
      String page = code != null ? config.getSuccessMessage() : error != null ? config.getFailureMessage() : "Not found";
      String html = "<html><body><h1>" + page + "</h1></body></html>";
      server.sendString(id, (code == null && error == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
          + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + html.length() + "\r\nConnection: close\r\n\r\n" + html);
      server.disconnect(id);
      // Requests without a code or an error leave the future pending, so the wait continues for
      // the real redirect.
      if (code != null || error != null) {
        reply.complete(new String[] { code, error });
      }
    }

    public void onConnectionRequest(String host, int port, boolean[] allow) {
    }

    public void onConnectionStatus(String id, int status, String description) {
    }

    public void onDisconnected(String id, int status, String description) {
      // Drops the buffer of a connection that goes away before its headers were complete.
      requests.remove(id);
    }

    public void onConnectionClosed(String id) {
    }

    public void onLog(String id, int logType, String message) {
    }
  }
}
