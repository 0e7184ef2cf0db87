/*
 * Sets the reply path before delegating to the base request, and overrides buildUrl to address one
 * object by its ID, by Target, or as the token's own user.
 */
package RenvaVio;

/**
 * GET of one Graph object: {Graph URL}v{Version}/{ID, else Target, else me}?fields=..., whose reply
 * is the one row (at /json).
 */
public class GraphObjectRequest extends GraphUrlBuilder {
  @Override
  public void execute(ResultRow params) throws ActionException {
    params.setValue("ItemXPath", "/json");
    super.execute(params);
  }

  @Override
  public String buildUrl(ResultRow action, String path) throws ActionException {
    // Empty values count as missing: an empty ID falls back to Target, and with both empty the
    // path is me.
    String id = !PlatformUtils.isEmpty(action.getValue("ID")) ? action.getValue("ID")
        : !PlatformUtils.isEmpty(action.getValue("Target")) ? action.getValue("Target") : "me";
    String url = FacebookParams.getGraphUrl(action.getValue("GraphURL"), "https://graph.facebook.com/") + "v" + action.getValue("Version") + "/" + id + "?";
    // Fields is URL-encoded and added after the question mark, so Fields id,name gives
    // ?&fields=id%2Cname; without Fields the URL ends at the question mark.
    return PlatformUtils.isEmpty(action.getValue("Fields")) ? url : url + "&fields=" + PlatformUtils.urlEncode(action.getValue("Fields"));
  }
}
