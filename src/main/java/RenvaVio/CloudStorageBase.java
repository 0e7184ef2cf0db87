/*
 * Sends one signed S3 request and turns its response into results. buildRequest records the
 * request context and the path-style URL on the effective endpoint. sendRequest then encodes the
 * body, signs it with AWS Signature V4 through authorization and sends it through one shared JDK
 * HttpClient. Next it lets the subclass's reader reject the status and body, clears the object,
 * prefix and row lists, and has the subclass's writer refill them. config reads and sets URL and
 * Region, and headers added with addHeader are signed and sent too. buildRequest must run before
 * sendRequest, which reads the context and URL it stores.
 */
package RenvaVio;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The S3 REST client that each S3-compatible provider's connector extends. A request is built for a
 * path-style target, signed with AWS Signature V4 and sent through the JDK HTTP client as Wasabi's MOVE
 * (the one request a connector sends); the provider's reader raises the errors and its writer fills the
 * result lists and the object events. Settings: URL (the endpoint; empty means the provider's own) and
 * Region.
 */
public abstract class CloudStorageBase {
  private static final HttpClient HTTP = HttpClient.newHttpClient();

  private final String accessKey;
  private final String secretKey;
  private String url;
  private String region;
  private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
  private S3RequestContext context;
  private URI requestUrl;

  /**
   * @param source the owner
   * @param creds the credentials as "accessKey:secretKey"
   * @param provider the index of the S3-compatible provider (3: Wasabi), whose builder knows its endpoint
   */
  protected CloudStorageBase(Object source, Object creds, int provider) {
    // The credentials are split at the first colon: "AK:se:cret" gives access key AK and secret
    // se:cret. Text with no colon is all access key with an empty secret, and null gives both
    // empty.
    String pair = creds == null ? "" : creds.toString();
    int i = pair.indexOf(':');
    accessKey = i < 0 ? pair : pair.substring(0, i);
    secretKey = i < 0 ? "" : pair.substring(i + 1);
    url = "";
    region = "us-east-1";
  }

  protected abstract Vector objects();

  protected abstract Vector prefixes();

  protected abstract Vector rows();

  protected abstract ResponseReader createReader();

  protected abstract ResponseWriter createWriter();

  protected abstract S3RequestBuilder createBuilder();

  /** Restores the default settings. */
  public void reset() throws ConnectorException {
    url = "";
    region = "us-east-1";
    clearHeaders();
  }

  /** Gets ("Name") or sets ("Name=Value") a setting; a set returns "". */
  public String config(String setting) throws ConnectorException {
    // The setting is split at the first '=', so a value may itself hold '='. Both sides are
    // trimmed, so " Region = eu-west-1 " sets Region to eu-west-1.
    int i = setting.indexOf('=');
    return getConfigValue(i < 0 ? new ConfigProperty(setting.trim())
      : new ConfigProperty(setting.substring(0, i).trim(), setting.substring(i + 1).trim()));
  }

  protected String getConfigValue(ConfigProperty prop) throws ConnectorException {
    if (prop.hasName("URL")) {
      if (prop.isGet()) {
        // A get of URL returns the effective endpoint, which is the provider builder's default
        // while no URL is set.
        return endpoint();
      }
      url = prop.getValue();
      return "";
    }
    else if (prop.hasName("Region")) {
      if (prop.isGet()) {
        return region;
      }
      region = prop.getValue();
      return "";
    }
    throw new ConnectorException(202, "Unknown config property name \"" + prop.getName() + "\".");
  }

  private String endpoint() {
    return url.isEmpty() ? createBuilder().defaultEndpoint() : url;
  }

  /** Fired once the body of a request has been sent. */
  public void onPartProgress(int bytesTransferred, int totalBytes, boolean[] chunks) {
  }

  /** Fired for each object that a response lists. */
  public void onObjectEvent(int eventType, String eventName, String lastModified, long objectSize,
                            String createdDate, String variant, String encryption) {
  }

  protected void clearHeaders() {
    headers.clear();
  }

  protected void addHeader(String name, String value) {
    headers.put(name, value);
  }

  /** Starts a request on a path-style target ("bucket" or "bucket/key") with an empty body. */
  protected void buildRequest(S3RequestContext ctx, String target, XmlStringBuilder body) {
    context = ctx;
    // The URL is fixed here, so a URL set later affects only the next request; Region is read at
    // send time, when the request is signed.
    requestUrl = createBuilder().url(endpoint(), target);
    body.clear();
  }

  /**
   * Signs and sends the request that buildRequest started as a MOVE (verb 8, the one the connector
   * gives); extra is its canonical query string.
   */
  protected void sendRequest(String body, int verb, String extra) throws ConnectorException {
    byte[] payload = body.getBytes(StandardCharsets.UTF_8);
    URI uri = extra.isEmpty() ? requestUrl : URI.create(requestUrl + "?" + extra);
    // A TreeMap keeps the header names sorted, as the canonical request and the SignedHeaders list
    // need them in order.
    TreeMap<String, String> signed = new TreeMap<String, String>();
    signed.put("host", uri.getRawAuthority());
    signed.put("x-amz-content-sha256", HexFormat.of().formatHex(digest("SHA-256", payload)));
    signed.put("x-amz-date", context.amzDate());
    // Added headers are lower-cased, trimmed and put last, so an added host, x-amz-date or
    // x-amz-content-sha256 replaces the computed value.
    headers.forEach((k, v) -> signed.put(k.toLowerCase(Locale.ROOT), v.trim()));
    HttpRequest.Builder request = HttpRequest.newBuilder(uri).method("MOVE", payload.length == 0
      ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(payload));
    signed.forEach((k, v) -> {
      // host is signed but not set, since the JDK client builds Host from the URI and does not let
      // callers set it.
      if (!k.equals("host")) request.header(k, v);
    });
    request.header("Authorization", authorization("MOVE", uri.getRawPath(), extra, signed,
      accessKey, secretKey, region));
    HttpResponse<String> response;
    try {
      response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    } catch (Exception e) {
      throw new ConnectorException(e, 0, ConnectorException.messageOf(e));
    }
    onPartProgress(payload.length, payload.length, new boolean[] {true});
    // The status is checked before the lists are cleared, so if the reader throws, the previous
    // results stay in place.
    createReader().check(response.statusCode(), response.body());
    objects().clear();
    prefixes().clear();
    rows().clear();
    createWriter().read(response.body(), this);
  }

  /**
   * The AWS Signature V4 Authorization header of an S3 request. The headers to sign are keyed in lower
   * case and hold x-amz-date and x-amz-content-sha256.
   */
  public static String authorization(String method, String path, String query,
                                     SortedMap<String, String> headers, String accessKey,
                                     String secretKey, String region) {
    String date = headers.get("x-amz-date");
    // The scope takes the yyyyMMdd part, the first eight characters of x-amz-date; a missing
    // x-amz-date throws NullPointerException here.
    String scope = date.substring(0, 8) + "/" + region + "/s3/aws4_request";
    StringBuilder canonical = new StringBuilder(method).append('\n').append(path).append('\n')
      .append(query).append('\n');
    headers.forEach((k, v) -> canonical.append(k).append(':').append(v).append('\n'));
    String names = String.join(";", headers.keySet());
    // The leading newline ends the header block. Then come the signed names joined by ';' (such as
    // host;x-amz-content-sha256;x-amz-date) and the payload hash.
    canonical.append('\n').append(names).append('\n').append(headers.get("x-amz-content-sha256"));
    String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + scope + "\n" + HexFormat.of().formatHex(
      digest("SHA-256", canonical.toString().getBytes(StandardCharsets.UTF_8)));
    byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
    // Each step keys an HMAC-SHA256 with the previous result. The date, region, s3 and
    // aws4_request give the signing key, and the last step, over toSign, gives the signature
    // itself.
    for (String part : new String[] {date.substring(0, 8), region, "s3", "aws4_request", toSign}) {
      key = hmac(key, part);
    }
    return "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope + ",SignedHeaders=" + names
      + ",Signature=" + HexFormat.of().formatHex(key);
  }

  private static byte[] digest(String algorithm, byte[] data) {
    try {
      return MessageDigest.getInstance(algorithm).digest(data);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] hmac(byte[] key, String data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The elements of that name in an XML response; an empty response has none. */
  static List<Element> elements(String xml, String name) {
    List<Element> list = new ArrayList<Element>();
    if (xml.isBlank()) {
      return list;
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // A document with a DOCTYPE is refused; that, and any other parse failure, becomes a "Bad
      // XML response" ConnectorException.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      NodeList nodes = factory.newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml))).getElementsByTagName(name);
      for (int i = 0; i < nodes.getLength(); i++) {
        list.add((Element) nodes.item(i));
      }
    } catch (Exception e) {
      throw new ConnectorException(e, 0, "Bad XML response: " + ConnectorException.messageOf(e));
    }
    return list;
  }

  /** The text of the first element of that name inside parent, or "". */
  static String textOf(Element parent, String name) {
    NodeList nodes = parent.getElementsByTagName(name);
    // Matches at any depth count, so a same-named element nested deeper can be the one found; a
    // missing element gives "" rather than null.
    return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
  }
}
