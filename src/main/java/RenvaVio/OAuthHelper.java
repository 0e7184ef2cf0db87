/*
 * Feeds Graph requests the connection's credentials, signing in or renewing the token first when
 * asked. applyOAuthSettings and refreshToken both go through signIn, which loads the saved token,
 * chooses between a new sign-in, a renewal or nothing, and hands the work to FacebookOAuthHandler;
 * the request then reads the token straight from the connection.
 */
package RenvaVio;

/**
 * The connection's credentials and defaults as the Graph requests take them.
 */
public final class OAuthHelper {
  private OAuthHelper() {
  }

  /**
   * Hands the connection's settings on to a request: AccessToken (OAuthAccessToken), Version,
   * client_id and client_secret (OAuthClientId, OAuthClientSecret), UseAppsecretProof, and GraphURL
   * (the URL setting: where the Graph API is, when it is not the real host).
   */
  public static void applyCredentials(ActionContext context, ResultRow request) {
    ConnectionProperties3 connection = (ConnectionProperties3)context.getProperty("connection");
    request.setValue("AccessToken", getAccessToken(connection));
    request.setValue("Version", connection.getString("Version"));
    request.setValue("client_id", connection.getString("OAuthClientId"));
    request.setValue("client_secret", connection.getString("OAuthClientSecret"));
    request.setValue("UseAppsecretProof", connection.getString("UseAppsecretProof"));
    request.setValue("GraphURL", connection.getString("URL"));
  }

  /**
   * With InitiateOAuth on, signs in as needed and applies the token the connection then holds: a
   * connection with no token of its own takes the one its OAuthSettingsLocation file keeps; with
   * GETANDREFRESH and no token at all it signs in (FacebookOAuthHandler: the App-mode flow, whose
   * local web server on the CallbackURL's port catches the dialog's redirect, or, when OAuthVerifier
   * is set, the Web-mode exchange of that code); a token that expires within a day (by OAuthExpiresIn
   * and OAuthTokenTimestamp: one of unknown lifetime counts as such, -1 as one that never expires) is
   * exchanged for a new one. A new token is kept in the file. REFRESH never starts a sign-in.
   */
  public static void applyOAuthSettings(ActionContext context, ConnectionProperties3 connection, ResultRow request) throws ActionException {
    signIn(connection);
    applyCredentials(context, request);
  }

  private static void signIn(ConnectionProperties3 connection) throws ActionException {
    // Locks on the connection, so for one connection only one thread at a time loads, signs in or
    // renews.
    synchronized (connection) {
      if (PlatformUtils.isEmpty(getAccessToken(connection))) {
        ConnectionSettings.load(connection);
      }
      // The handler works on fresh settings built from the connection with an empty input row.
      ConnectionSettings settings = new ConnectionSettings(connection, new ResultRow());
      String token = getAccessToken(connection);
      if (PlatformUtils.isEmpty(token) && "GETANDREFRESH".equalsIgnoreCase(connection.getString("InitiateOAuth"))) {
        // A set verifier selects the code exchange (WEB); without one, the interactive browser
        // flow (APP) runs.
        settings.set("AuthMode", PlatformUtils.isEmpty(settings.getValue("verifier")) ? "APP" : "WEB");
        new FacebookOAuthHandler().authorize(settings);
      }
      else if (!PlatformUtils.isEmpty(token) && expiresWithinADay(connection)) {
        settings.set("token", token);
        new FacebookOAuthHandler().authorize(settings);
      }
    }
  }

  /**
   * Works in seconds: OAuthTokenTimestamp is divided by 1000, so it is read as milliseconds. With
   * OAuthExpiresIn 5184000 (60 days) and a token saved 59.5 days ago, 5184000 - 5140800 = 43200 <
   * 86400 gives true. Missing values parse as 0, which puts the expiry far in the past, so the
   * token counts as expiring; any negative lifetime returns false.
   */
  private static boolean expiresWithinADay(ConnectionProperties3 connection) {
    long lifetime = PlatformUtils.parseLong(connection.getString("OAuthExpiresIn"), 0);
    long saved = PlatformUtils.parseLong(connection.getString("OAuthTokenTimestamp"), 0) / 1000;
    return lifetime >= 0 && saved + lifetime - System.currentTimeMillis() / 1000 < 86400;
  }

  public static String getAccessToken(ConnectionProperties3 connection) {
    return connection.getString("OAuthAccessToken");
  }

  /** The SearchTerms setting, or "". */
  public static String getSearchTerms(ConnectionProperties3 connection, RequestNode table) {
    return PlatformUtils.nullToEmpty(connection.getString("SearchTerms"));
  }

  /** The Target setting (the default target of the tables that take one), or "". */
  public static String getTargetId(ConnectionProperties3 connection, RequestNode table) {
    return PlatformUtils.nullToEmpty(connection.getString("Target"));
  }

  /** Whether InitiateOAuth asks for the token to be got or refreshed (GETANDREFRESH, REFRESH). */
  public static boolean isOAuthEnabled(ConnectionProperties3 connection) {
    String initiate = connection.getString("InitiateOAuth");
    return "GETANDREFRESH".equalsIgnoreCase(initiate) || "REFRESH".equalsIgnoreCase(initiate);
  }

  /** Gives a request the token the connection holds now, before it is sent (signed in and refreshed as applyOAuthSettings says). */
  public static void refreshToken(ActionContext context, ConnectionProperties3 connection, ResultRow request) throws ActionException {
    // The token is copied even when no sign-in ran, so a disabled connection still sends whatever
    // OAuthAccessToken holds.
    if (isOAuthEnabled(connection)) {
      signIn(connection);
    }
    request.setValue("AccessToken", getAccessToken(connection));
  }
}
