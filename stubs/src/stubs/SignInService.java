/*
 * Stand-in for the Facebook sign-in (the OAuth authorization dialog and token endpoint), on loopback.
 * It answers beside the Graph API stand-in, on its port (GraphApiServer hands it the paths below, as
 * the driver's URL setting names one host for both), and shares its TokenStore, so that the Graph
 * stand-in accepts the tokens it issues. The data file's "signin" names the user who signs in and
 * the apps: {"user": id, "apps": {client_id: client_secret}}. Paths may begin with a version.
 *  - GET /dialog/oauth?client_id&redirect_uri[&scope][&state][&response_type=code]: the user approves
 *    at once: 302 to redirect_uri?code=C[&state=S]. An unknown client_id or no redirect_uri: 400.
 *  - GET or POST (form) /oauth/access_token: code=C with client_id, client_secret and the dialog's
 *    redirect_uri (grant_type authorization_code, or none) gives a new token of the user; C holds
 *    once. grant_type=fb_exchange_token with fb_exchange_token=T, client_id and client_secret gives a
 *    new token of T's owner. Reply: {"access_token","token_type":"bearer","expires_in":5183944}, also
 *    with "expires" once setExpires gives it a lifetime.
 *  - Errors are {"error":{"message","type":"OAuthException","code"}} with status 400: a wrong app or
 *    secret (101), a wrong or used code or redirect_uri (100), an unknown token to exchange (190).
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class SignInService {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final TokenStore tokens;
    private final String user;
    private final Map<String, String> apps = new HashMap<>();
    /** The codes the dialog gave, with the client_id and redirect_uri they were given for. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int expires;

    public SignInService(TokenStore tokens, JsonNode settings) {
        this.tokens = tokens;
        this.user = settings.path("user").asText();
        settings.path("apps").fields().forEachRemaining(e -> apps.put(e.getKey(), e.getValue().asText()));
    }

    /** Token replies also give "expires": the lifetime in seconds (0: they leave it out). */
    public synchronized void setExpires(int seconds) {
        expires = seconds;
    }

    /** Whether the path (after the version) is the sign-in's. */
    public boolean handles(String path) {
        return path.equals("dialog/oauth") || path.equals("oauth/access_token");
    }

    /** The reply to a request of the sign-in's paths, with its query and form fields. */
    public synchronized JsonNode answer(HttpExchange x, String path, Map<String, String> params) {
        if (path.equals("dialog/oauth")) {
            // The scope is never read, so no permissions are recorded for the token, unlike
            // Facebook, which grants the requested ones.
            app(params.get("client_id"), null);
            String redirect = params.get("redirect_uri");
            // Any non-empty redirect_uri is taken here. Facebook only accepts redirect URIs that
            // the app is configured with.
            if (redirect == null || redirect.isEmpty()) {
                throw new GraphApiServer.Failure("OAuthException", 100, "Invalid redirect_uri");
            }
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            String code = HexFormat.of().formatHex(bytes);
            codes.put(code, new String[] { params.get("client_id"), redirect });
            String state = params.get("state");
            x.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
            return JSON.createObjectNode();
        }
        app(params.get("client_id"), params.getOrDefault("client_secret", ""));
        String owner;
        if ("fb_exchange_token".equals(params.get("grant_type"))) {
            // The token to exchange is only looked up for its owner, not checked against
            // client_id. The reply is a new token even when the old one would do.
            owner = tokens.owner(params.get("fb_exchange_token"));
            if (owner == null) {
                throw new GraphApiServer.Failure("OAuthException", 190, "Invalid OAuth access token - Cannot parse access token");
            }
        } else {
            String[] given = codes.remove(String.valueOf(params.get("code")));
            if (given == null || !given[0].equals(params.get("client_id")) || !given[1].equals(params.get("redirect_uri"))) {
                throw new GraphApiServer.Failure("OAuthException", 100, "Invalid verification code format.");
            }
            owner = user;
        }
        ObjectNode reply = JSON.createObjectNode().put("access_token", tokens.issue(owner)).put("token_type", "bearer")
            .put("expires_in", 5183944);
        if (expires > 0) {
            reply.put("expires", expires);
        }
        return reply;
    }

    /** Fails for a client_id that is no app, or (when one is given to check) a wrong secret. */
    private void app(String clientId, String secret) {
        if (clientId == null || !apps.containsKey(clientId) || secret != null && !secret.equals(apps.get(clientId))) {
            throw new GraphApiServer.Failure("OAuthException", 101, "Error validating application. Invalid application ID or secret.");
        }
    }
}
