/*
 * Holds the constants that describe Graph API error replies and the codes worth a retry, and
 * builds the base Graph API URL for a request.
 */
package RenvaVio;

/**
 * How the Graph API tells of an error, which errors are worth a retry, and where the Graph API is.
 */
public final class FacebookParams {
  /**
   * Where an error reply, {"error":{"message","type","code","error_subcode"}}, holds its message
   * (each of these lists is comma-separated).
   */
  public static final String errorMessagePaths = "/json/error/message";
  /** Where an error reply holds its code. */
  public static final String errorCodePaths = "/json/error/code";
  /** Where an error reply holds the sub-code that goes with its code. */
  public static final String errorCodePathPair = "/json/error/error_subcode";
  /**
   * The codes of errors that pass, so that the request is tried again: 1 (unknown), 2 (service
   * unavailable), 4 (application rate limit), 17 (user rate limit), 32 (page rate limit), 341
   * (application limit) and 613 (calls within one hour).
   */
  public static final String retryErrorCodes = "1,2,4,17,32,341,613";

  /**
   * No instances are made; every member is static.
   */
  private FacebookParams() {
  }

  /**
   * The Graph API URL that a request goes to, ending in "/": the connection's URL setting (which
   * OAuthHelper.applyCredentials hands on to a request as GraphURL), else the host given (the real one).
   */
  public static String getGraphUrl(String url, String host) {
    // An empty url falls back to host, which is returned unchanged. Otherwise a trailing / is
    // added only when it is missing, so "graph/v2" and "graph/v2/" both give "graph/v2/".
    return PlatformUtils.isEmpty(url) ? host : url.endsWith("/") ? url : url + "/";
  }
}
