/*
 * Parses a sign-in's JSON reply, picks the object at a JSON pointer under a synthetic "json" root,
 * and copies its scalar members into a ResultRow and into the caller's extras. The row becomes the
 * settings' response only when it holds a non-empty access_token. Then, if save is true and a
 * handler was given through setHandler, the handler stores the tokens. So setHandler must come
 * before read for anything to be saved.
 */
package RenvaVio;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the JSON token reply of a sign-in into its settings: the values at the root path (below a
 * "json" root, as "/json") become the settings' response (getResponse); every value but the access
 * token also goes into the extras (so "expires" reaches an OAuthConfig's additional params); and,
 * when asked, the handler stores the tokens (saveTokens).
 */
public class TokenResponseReader {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final ConnectionSettings settings;
  private Authorizer handler;

  public TokenResponseReader(ConnectionSettings settings) {
    this.settings = settings;
  }

  public void setHandler(Authorizer handler) {
    this.handler = handler;
  }

  /** Fails for a reply that is no JSON object, or that holds no access_token. */
  @SuppressWarnings("unchecked")
  public void read(String body, Hashtable extras, String root, boolean save) throws ActionException {
    JsonNode reply;
    try {
      // Putting the parsed body under "json" lets root be a pointer such as "/json" or
      // "/json/data". A path that does not exist gives a missing node, whose fields() is empty, so
      // the access_token check then fails.
      reply = JSON.createObjectNode().set("json", JSON.readTree(body)).at(root);
    }
    catch (IOException e) {
      throw FacebookMessages.formatError("", FacebookMessages.ERR_PARSING_RESPONSE);
    }
    ResultRow response = new ResultRow();
    for (Iterator<Map.Entry<String, JsonNode>> i = reply.fields(); i.hasNext();) {
      Map.Entry<String, JsonNode> value = i.next();
      // Objects and arrays are skipped; only scalars become values, and a JSON null becomes the
      // text "null".
      if (value.getValue().isValueNode()) {
        response.setValue(value.getKey(), value.getValue().asText());
        if (!"access_token".equals(value.getKey())) {
          extras.put(value.getKey(), value.getValue().asText());
        }
      }
    }
    if (PlatformUtils.isEmpty(response.getValue("access_token"))) {
      throw FacebookMessages.formatError("", FacebookMessages.ERR_INVALID_RESPONSE);
    }
    settings.setResponse(response);
    if (save && handler != null) {
      handler.saveTokens(settings);
    }
  }
}
