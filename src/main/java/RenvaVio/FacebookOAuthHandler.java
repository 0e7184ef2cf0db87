/*
 * Runs OAuth 2.0 authorization against the Facebook Graph token endpoint using values from
 * ConnectionSettings, then may exchange a short-lived token for a long-lived one and records its
 * expiry. authorize fills an OAuthConfig with defaults, runs OAuthFlow in app or web mode, and
 * wraps any flow failure in a CsvException carrying a formatted error message. The exchange
 * response is read by a TokenResponseReader with this object registered as its handler. saveTokens
 * writes into the context that authorize stores first, so authorize must run before it; authorize
 * ends by saving that context.
 */
package RenvaVio;

import java.util.Enumeration;
import java.util.Hashtable;

public class FacebookOAuthHandler extends OAuthHandlerBase implements Authorizer, InsightAction {
  /**
   * 60 * 60 * 24 * 30 gives 2,592,000 seconds.
   */
  public static final int EXTENDED_TOKEN_LIFETIME_SECONDS = 60 * 60 * 24 * 30; // 30 days

  @Override
  public String getSpec() {
    return "";
  }

  @Override
  public void authorize(ConnectionSettings e) throws ActionException {
    // Set first because saveTokens and the exchange step below write through context.
    this.context = e;
    OAuthConfig c = OAuthConfig.fromConfig(e);

    // An empty grant type defaults to the authorization code grant.
    if (c.getGrantType().equals("")) {
      c.setGrantType("code");
    }

    c.setVersion("2.0");

    String apiVersion = e.getValue("version");

    // %1$s takes the version setting, so version 19.0 gives a path ending in
    // v19.0/oauth/access_token after the Graph base URL.
    c.setAccessTokenUrl(String.format(FacebookParams.getGraphUrl(e.getValue("GraphURL"), "https://graph.facebook.com/") + "v%1$s/oauth/access_token", apiVersion));

    c.setSuccessMessage("Facebook Authorization Successful!");
    c.setFailureMessage("Facebook Authorization Failed!");
    // Upper-casing lets "app", "App" and "APP" all select app mode; a missing AuthMode means Web.
    String authMode = PlatformUtils.orDefault(e.getValue("AuthMode"), "Web").toUpperCase();

    // Pass the state parameter on when it is set.
    if (!PlatformUtils.isEmpty(e.getValue("state")))
      c.getAdditionalParams().put("state", e.getValue("state"));

    try {
      if (authMode.equals("APP")) {
        AppAuthHelper.configure(c, e);

        // Only an empty callback_url is replaced by the local default.
        if (PlatformUtils.isEmpty(e.getValue("callback_url")))
          c.setCallbackUrl("http://localhost:33333/");
        OAuthFlow.run(c, e, true, 1);
      } else {
        OAuthFlow.run(c, e, true, 0);
      }
    } catch (Exception ex) {
      // The raw error text is reformatted as JSON using the Facebook error message and code paths.
      String message = ErrorFormatter.format(c.getUserAgent(), "json", "", PlatformUtils.getErrorMessage(ex), PlatformUtils.toArray(FacebookParams.errorMessagePaths),
              PlatformUtils.toArray(FacebookParams.errorCodePaths), null);
      throw new CsvException(message);
    }

    // Exchange a token that expires within a day for a long-lived one.
    int expiresIn = 0;
    boolean extended = false;
    if (c.getAdditionalParams().containsKey("expires")) {
      // A non-numeric expires value throws NumberFormatException here, outside the try above.
      expiresIn = Integer.parseInt((String) c.getAdditionalParams().get("expires"));
    }
    // Extend_Access_Token defaults to true; 86400 is one day in seconds, so expires 3600 triggers
    // the exchange, and a missing expires leaves 0 and also triggers it.
    if (PlatformUtils.toBoolean(e.getValue("Extend_Access_Token"), true) && expiresIn < 86400) {
      // The exchange needs both a client id and a client secret.
      if ((!PlatformUtils.isEmpty(e.getValue("client_id"))) && (!PlatformUtils.isEmpty(e.getValue("client_secret")))) {
        WebRequest req = new WebRequest(e.getHttpSettings());
        req.setContentType("application/x-www-form-urlencoded");
        req.setUrl(String.format(FacebookParams.getGraphUrl(e.getValue("GraphURL"), "https://graph.facebook.com/") + "v%1$s/oauth/access_token", apiVersion));
        PostRequest post = new PostRequest(req);
        // Each form value is URL-encoded so tokens and the callback URL cannot break the body.
        post.setBody(String.format("fb_exchange_token=%s&grant_type=fb_exchange_token&client_id=%s&client_secret=%s&redirect_uri=%s",PlatformUtils.urlEncode(c.getToken()), PlatformUtils.urlEncode(c.getClientId()), PlatformUtils.urlEncode(c.getClientSecret()), PlatformUtils.urlEncode(c.getCallbackUrl())));
        WebTransport hc = new WebTransport();
        String pReq = hc.send(post);
        TokenResponseReader mgr = new TokenResponseReader(e);
        mgr.setHandler(this);
        mgr.read(pReq, new Hashtable(), "/json", true);
        // context is the same object as e. The loop below keeps this value once the token
        // has been extended.
        context.set("ExpiresIn", String.valueOf(EXTENDED_TOKEN_LIFETIME_SECONDS));
        // Set so the copy loop below does not overwrite the extended lifetime with the short one.
        extended = true;
      }

    }

    // Copy the expiry from the token response into the settings.
    Hashtable addParams = c.getAdditionalParams();
    if (addParams != null && addParams.size() > 0) {
      Enumeration e1 = addParams.keys();
      String k;
      while (e1.hasMoreElements()) {
        k = (String) e1.nextElement();
        // Only the expires key is copied, and only when no exchange happened.
        if (k.equals("expires") && !extended) {
          e.set("ExpiresIn", (String) addParams.get(k));
        }

      }
    }

    this.context.save(); // persist any changes made in this method
  }

  @Override
  public void saveTokens(ConnectionSettings e) throws ActionException {
    // The same access token value is written to both the access token and refresh token settings.
    context.set("OAuthAccessToken", e.getResponse().getValue("access_token"));
    context.set("oauthrefreshtoken", e.getResponse().getValue("access_token"));
  }
}
