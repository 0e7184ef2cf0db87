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
   * With InitiateOAuth on, applies the token the connection holds once signed in (see
   * isOAuthEnabled).
   */
  public static void applyOAuthSettings(ActionContext context, ConnectionProperties3 connection, ResultRow request) {
    applyCredentials(context, request);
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

  /** Gives a request the token the connection holds now, before it is sent. */
  public static void refreshToken(ActionContext context, ConnectionProperties3 connection, ResultRow request) {
    request.setValue("AccessToken", getAccessToken(connection));
  }
}
