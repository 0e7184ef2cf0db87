/*
 * Sends one HTTP request per run and turns its JSON reply into pushed rows. execute(ActionContext)
 * stores the context and clears the paths and static values an earlier run registered, then calls
 * the subclass, which registers its paths and values and calls setRequestUrl. setRequestUrl picks
 * the method and payload, then loops through send, parse and findError, retrying the listed error
 * codes. A reply with no error goes to pushRows, which flattens each element at a repeat path into
 * a row and hands it to pushWithSubRows and push. The context and the registered paths are
 * instance state that these calls share.
 */
package RenvaVio;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request operation of the Graph API. A subclass builds the URL from the request's inputs
 * (execute(ResultRow)) and calls setRequestUrl, which sends it (GET, or POST when it has a body of its
 * own, or the Method input: POST or DELETE; a POST without a body of its own sends the
 * FieldName#/Fieldvalue# pairs as a form) and
 * pushes one row per JSON element at the repeat paths (addPath, "/json" being the reply; a request
 * that adds none gives the reply as its one row).
 * <ul>
 * <li>Nested objects are flattened into '_'-joined names: from.picture.data.url gives
 * from_picture_data_url; an array gives one value per element (actions_action_type#1, #2...);
 * spaces in names become '_'.</li>
 * <li>The subtrees named by the RelativeAggregateXPaths# inputs (relative to the row, as
 * "likes/data") are kept whole as text under the paired RelativeAggregateXPathName#: JSON, or XML
 * when AggregateFormat is xml.</li>
 * <li>paging.next goes into Nextpage, the response's x- headers into values of their names.</li>
 * <li>A reply with a message at the ErrorMessagePath inputs, or an HTTP error, raises an
 * ActionException with that message and the code at ErrorCodePath; when the code (or
 * code.subcode) is one of the RetryErrorCode inputs the request is sent again, up to
 * MaximumRequestRetries times, RetryWaitTime milliseconds apart (see
 * PlatformUtils.applyErrorHandling).</li>
 * </ul>
 */
public abstract class HttpRequestAction implements InsightAction {
  /**
   * One shared mapper parses every reply and also builds the "json" wrapper and the one-element
   * arrays used below.
   */
  private static final ObjectMapper JSON = new ObjectMapper();
  /**
   * Shared by all instances; the NORMAL policy follows redirects except from HTTPS to HTTP.
   */
  static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

  /**
   * Null until execute(ActionContext) sets it; while it is null, send uses a 60-second timeout and
   * push drops every row.
   */
  protected ActionContext context;
  /** The request's inputs. */
  protected ResultRow action;
  /**
   * The Content-Type sent with a body; null means application/x-www-form-urlencoded.
   */
  protected String contentType;
  protected byte[] body;
  /**
   * Paths from addPath, in order; when the list is empty, the whole reply under /json is the one
   * repeat path.
   */
  private final List<String> repeatPaths = new ArrayList<String>();
  /**
   * Paths from addPathSuffix, each looked up relative to every row element.
   */
  private final List<String> subRepeatPaths = new ArrayList<String>();
  /**
   * Maps an absolute reply path to the row name it gets; insertion order is kept, and adding the
   * same path again replaces its name.
   */
  private final Map<String, String> staticParams = new LinkedHashMap<String, String>();

  /** Builds the request of the inputs and sends it with setRequestUrl. */
  public abstract void execute(ResultRow params) throws ActionException;

  @Override
  public void execute(ActionContext context) throws ServiceException {
    this.context = context;
    // The registrations of an earlier run are cleared before the subclass registers its own, or
    // paths would build up across runs.
    repeatPaths.clear();
    subRepeatPaths.clear();
    staticParams.clear();
    execute(context.getInputs());
  }

  /** A path whose elements (or whose object) are the rows of the reply, as "/json/data". */
  protected void addPath(String path) {
    repeatPaths.add(path);
  }

  /** A path below each row whose array elements are rows of their own, with the row's values. */
  protected void addPathSuffix(String path) {
    subRepeatPaths.add(path);
  }

  /** A value of the reply (an absolute path, as "/json/values/start_time") given to every row as name. */
  protected void addStaticParam(String path, String name) {
    staticParams.put(path, name);
  }

  /** A value of the reply given to every row under the last name of its path. */
  protected void addXPath(String path) {
    // Takes the text after the last '/': "/json/values/start_time" gives start_time; a path
    // without '/' is used whole, since lastIndexOf gives -1.
    addStaticParam(path, path.substring(path.lastIndexOf('/') + 1));
  }

  /** The body of the request, form-urlencoded unless contentType says otherwise. */
  protected void setBody(String text) {
    // The text is encoded as UTF-8; a non-null body also makes setRequestUrl default to POST.
    body = text.getBytes(StandardCharsets.UTF_8);
  }

  /** A date or date and time as Unix seconds; any other value URL-encoded as it is. */
  protected String formatParameter(String value) {
    // Only non-numeric text is tried as a date, so a plain number such as 1500 is passed on
    // encoded rather than read as a date.
    if (!PlatformUtils.isNumeric(value)) {
      try {
        // A value that parses as a date becomes its Unix seconds, which are returned without
        // URL-encoding.
        return String.valueOf(new DateTimeValue().parse(value, false, true).getSeconds());
      }
      catch (ActionException e) {
        // not a date
      }
    }
    // This is reached for numbers and for text that fails to parse as a date.
    return PlatformUtils.urlEncode(value);
  }

  /** Fails when the input is not given: "The [name] must be specified to execute a operation operation." */
  protected void requireInput(String name, ResultRow params, String operation) throws ActionException {
    if (PlatformUtils.isEmpty(params.getValue(name))) {
      throw FacebookMessages.formatError("", FacebookMessages.ERR_MUST_SPECIFY_OPERATION, name, operation);
    }
  }

  /** Sends the request to the URL and pushes the rows of the reply. */
  protected void setRequestUrl(ResultRow params, String url) throws ActionException {
    // An explicit Method input wins, upper-cased so that delete becomes DELETE; otherwise a body
    // set by the subclass means POST and no body means GET.
    String method = PlatformUtils.isEmpty(params.getValue("Method")) ? (body != null ? "POST" : "GET") : params.getValue("Method").toUpperCase();
    // A form built below goes into this local only and leaves body unchanged.
    byte[] payload = body;
    // A form is built only for a POST with no body of its own and at least one FieldName;
    // FieldName#i pairs with Fieldvalue#i by index.
    if (payload == null && "POST".equals(method) && params.getCount("FieldName") > 0) {
      StringBuilder form = new StringBuilder();
      // Indexes start at 1, so the pairs (q, 1) and (r, 2) give q=1&r=2; names and values are
      // encoded separately so that '&' or '=' inside them cannot split the form.
      for (int i = 1; i <= params.getCount("FieldName"); i++) {
        form.append(i > 1 ? "&" : "").append(PlatformUtils.urlEncode(params.getValueAt("FieldName", i)))
            .append('=').append(PlatformUtils.urlEncode(params.getValueAt("Fieldvalue", i)));
      }
      payload = form.toString().getBytes(StandardCharsets.UTF_8);
    }
    // A missing retry count gives the default of 0, so the first error is thrown.
    int retries = PlatformUtils.parseInt(params.getValue("MaximumRequestRetries"), 0);
    // Attempt 0 is the first send; with MaximumRequestRetries 2 the request can go out three times
    // in all.
    for (int attempt = 0;; attempt++) {
      HttpResponse<byte[]> response = send(method, url, payload);
      JsonNode reply = parse(response);
      // error holds {code, message, subCode}; null means the reply is usable.
      String[] error = findError(params, reply, response);
      if (error == null) {
        // Rows are pushed only for the attempt that succeeds, so attempts that failed and were
        // retried push nothing.
        pushRows(params, reply, response);
        return;
      }
      List<String> retryCodes = params.getValues("RetryErrorCode");
      // A retry happens only while attempts remain and the code, or code.subcode such as 100.33,
      // is listed in RetryErrorCode.
      if (attempt >= retries || retryCodes == null || !(retryCodes.contains(error[0]) || retryCodes.contains(error[0] + "." + error[2]))) {
        throw new ActionException(error[0], error[1]);
      }
      try {
        // Waits RetryWaitTime milliseconds, 0 when absent, before the next attempt.
        Thread.sleep(PlatformUtils.parseInt(params.getValue("RetryWaitTime"), 0));
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag and gives up with the last error instead of retrying.
        Thread.currentThread().interrupt();
        throw new ActionException(error[0], error[1]);
      }
    }
  }

  private HttpResponse<byte[]> send(String method, String url, byte[] payload) throws ActionException {
    // The connection settings are read on every send; without a context or a ConnectionProperties3
    // the timeout is 60 seconds.
    Object connection = context == null ? null : context.getProperty("connection");
    int timeout = connection instanceof ConnectionProperties3 ? ((ConnectionProperties3)connection).getInt("Timeout", 60) : 60;
    try {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
      // A Timeout of 0 or less sets no request timeout at all.
      if (timeout > 0) {
        request.timeout(Duration.ofSeconds(timeout));
      }
      // The Content-Type header goes out only with a body.
      if (payload != null) {
        request.header("Content-Type", contentType != null ? contentType : "application/x-www-form-urlencoded");
      }
      // method() takes any verb, so DELETE or another Method input is sent as given.
      request.method(method, payload != null ? HttpRequest.BodyPublishers.ofByteArray(payload) : HttpRequest.BodyPublishers.noBody());
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }
    catch (IOException | IllegalArgumentException e) {
      // A malformed URL (IllegalArgumentException) or an I/O failure throws at once with an empty
      // code, bypassing the retry check in setRequestUrl.
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
  }

  /** The reply as JSON under a "json" root, or null when it is no JSON. */
  private static JsonNode parse(HttpResponse<byte[]> response) {
    try {
      // An empty body reads as null or as a missing node, and both are treated as no JSON.
      JsonNode reply = JSON.readTree(response.body());
      // Wrapping the reply under "json" lets every path begin with /json, as in /json/data or
      // /json/paging/next.
      return reply == null || reply.isMissingNode() ? null : JSON.createObjectNode().set("json", reply);
    }
    catch (IOException e) {
      // A body that is not JSON is not an error here; findError decides what it means.
      return null;
    }
  }

  /** The code, message and sub-code of an error reply, or null for a reply that is no error. */
  private static String[] findError(ResultRow params, JsonNode reply, HttpResponse<byte[]> response) throws ActionException {
    String message = null, code = null, subCode = null;
    // The error paths are looked up only in a JSON reply; each takes the first listed path that
    // holds a value.
    if (reply != null) {
      message = first(reply, params.getValues("ErrorMessagePath"));
      code = first(reply, params.getValues("ErrorCodePath"));
      subCode = first(reply, params.getValues("ErrorSubCodePath"));
    }
    // Success needs both no error message and a status below 400; a 200 reply that is not JSON
    // throws a parsing error that is never retried.
    if (message == null && response.statusCode() < 400) {
      if (reply == null) {
        throw FacebookMessages.formatError("", FacebookMessages.ERR_PARSING_RESPONSE);
      }
      return null;
    }
    // For an HTTP error with no message at the error paths, the raw body becomes the message, as
    // in "HTTP 404: Not Found".
    if (message == null) {
      message = "HTTP " + response.statusCode() + ": " + new String(response.body(), StandardCharsets.UTF_8).trim();
    }
    // The code falls back to the HTTP status, so listing 503 in RetryErrorCode retries that
    // status.
    return new String[] { code != null ? code : String.valueOf(response.statusCode()), message, subCode };
  }

  /** The text at the first of the paths that the reply holds a value at, or null. */
  static String first(JsonNode reply, List<String> paths) {
    // A null list is read as empty and gives null.
    for (String path : paths == null ? new ArrayList<String>() : paths) {
      JsonNode node = reply.at(path);
      // An explicit JSON null counts as absent, so the next path is tried.
      if (!node.isMissingNode() && !node.isNull()) {
        // asText gives numbers as text, so a code of 190 comes back as "190"; an object or array
        // gives an empty string.
        return node.asText();
      }
    }
    return null;
  }

  private void pushRows(ResultRow params, JsonNode reply, HttpResponse<byte[]> response) throws ActionException {
    // With no addPath call, the whole reply is the single repeat path.
    for (String path : repeatPaths.isEmpty() ? List.of("/json") : repeatPaths) {
      JsonNode found = reply.at(path);
      // A repeat path that the reply lacks, or holds null at, gives no rows rather than an error.
      if (found.isMissingNode() || found.isNull()) {
        continue;
      }
      // An array gives one row per element; an object or scalar is wrapped so that it gives one
      // row.
      for (JsonNode element : found.isArray() ? found : JSON.createArrayNode().add(found)) {
        PropertySet row = new PropertySet();
        // A top-level scalar element has an empty prefix, so flatten adds nothing for it.
        flatten(element, "", row);
        for (int i = 1; i <= params.getCount("RelativeAggregateXPaths"); i++) {
          // Aggregate paths are relative to the element, so "likes/data" becomes the pointer
          // /likes/data.
          JsonNode tree = element.at("/" + params.getValueAt("RelativeAggregateXPaths", i));
          String name = params.getValueAt("RelativeAggregateXPathName", i);
          if (!tree.isMissingNode() && !PlatformUtils.isEmpty(name)) {
            // The last step of the path names the XML root: "likes/data" gives <data>...</data>.
            String last = params.getValueAt("RelativeAggregateXPaths", i).replaceAll(".*/", "");
            // Only an AggregateFormat of json, in any case, gives JSON text; any other value, or
            // none, gives XML.
            row.setValue(name, "json".equalsIgnoreCase(params.getValue("AggregateFormat")) ? tree.toString() : toXml(last, tree));
          }
        }
        for (Map.Entry<String, String> value : staticParams.entrySet()) {
          JsonNode node = reply.at(value.getKey());
          // Static values are read from the whole reply, not from the element, and only scalars
          // are copied; an object or array at the path is skipped.
          if (!node.isMissingNode() && !node.isContainerNode()) {
            row.setValue(value.getValue(), node.asText());
          }
        }
        // Every row of the reply carries the same next-page link when the reply has one.
        JsonNode next = reply.at("/json/paging/next");
        if (next.isTextual()) {
          row.setValue("Nextpage", next.asText());
        }
        for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
          // Header names are lower-cased, so X-App-Usage becomes x-app-usage; only the first value
          // of a repeated header is kept.
          if (header.getKey().toLowerCase().startsWith("x-") && !header.getValue().isEmpty()) {
            row.setValue(header.getKey().toLowerCase(), header.getValue().get(0));
          }
        }
        // Each row is complete before any sub-rows are split from it, so the sub-rows inherit
        // every value set above.
        pushWithSubRows(element, row);
      }
    }
  }

  /** Pushes the row, or, when a sub-repeat path of the element holds an array, one row per element of it. */
  private void pushWithSubRows(JsonNode element, PropertySet row) throws ActionException {
    // Tracks whether any sub-row went out; if none did, the row itself is pushed, so an element is
    // never lost.
    boolean pushed = false;
    for (String path : subRepeatPaths) {
      // A sub-repeat path may be given with or without a leading '/'.
      JsonNode items = element.at(path.startsWith("/") ? path : "/" + path);
      // Only arrays split; a missing path or a non-array value adds no sub-rows.
      for (JsonNode item : items.isArray() ? items : JSON.createArrayNode()) {
        PropertySet sub = new PropertySet();
        // Each sub-row starts as a copy of the parent row, so the parent's values repeat on every
        // sub-row.
        sub.merge(row, true);
        String prefix = subRowPrefix(path);
        if (prefix != null) {
          // The pattern is the path's last step plus "_*": for the path "data" it is data_*, which
          // matches the parent's flattened copies of that array.
          sub.removeAll(path.replaceAll(".*/", "") + "_*");
        }
        PropertySet values = new PropertySet();
        // The item's values are flattened apart and then merged, so they land over any parent
        // values of the same names.
        flatten(item, prefix == null ? "" : prefix, values);
        sub.merge(values, true);
        push(sub);
        pushed = true;
      }
    }
    if (!pushed) {
      push(row);
    }
  }

  /**
   * The name under which the values of a sub-repeat path's element go in its row. By default (null)
   * they go under their own names, over the row's values; a prefix ("" for none) also drops the
   * row's values of the array itself (those under its name).
   */
  protected String subRowPrefix(String path) {
    // The default of null keeps the item's own names and leaves the parent's values of the array
    // in place.
    return null;
  }

  private void push(PropertySet row) throws ActionException {
    // Without a context the row is silently dropped.
    if (context != null) {
      // pushItem(null, null) emits whatever the output item holds, so the row must be merged in
      // first.
      context.getOutputItem().merge(row, true);
      context.pushItem(null, null);
    }
  }

  /** Adds the values of a JSON node to the row under '_'-joined names; an array adds one value per element. */
  static void flatten(JsonNode node, String prefix, ResultRow row) {
    // Object fields join the prefix with '_': {"from":{"id":1}} gives from_id=1.
    if (node.isObject()) {
      for (Iterator<Map.Entry<String, JsonNode>> i = node.fields(); i.hasNext();) {
        Map.Entry<String, JsonNode> field = i.next();
        // Spaces in keys become underscores, so "action type" gives action_type.
        String name = field.getKey().replace(' ', '_');
        flatten(field.getValue(), prefix.isEmpty() ? name : prefix + "_" + name, row);
      }
    }
    else if (node.isArray()) {
      // Array elements keep the array's own prefix, so each element adds one more value under the
      // same name instead of a name of its own.
      for (JsonNode element : node) {
        flatten(element, prefix, row);
      }
    }
    else if (!node.isNull() && !prefix.isEmpty()) {
      // Nulls are skipped, and a bare scalar with an empty prefix has no name to go under, so it
      // is dropped.
      row.addValue(prefix, node.asText());
    }
  }

  /** A JSON tree as XML: an object as an element of its fields, an array as one element per item. */
  static String toXml(String name, JsonNode node) {
    // An array gets no wrapper element: each item repeats the parent name, so [1,2] under n gives
    // <n>1</n><n>2</n>.
    if (node.isArray()) {
      StringBuilder xml = new StringBuilder();
      for (JsonNode element : node) {
        xml.append(toXml(name, element));
      }
      return xml.toString();
    }
    StringBuilder xml = new StringBuilder("<").append(name).append('>');
    if (node.isObject()) {
      for (Iterator<Map.Entry<String, JsonNode>> i = node.fields(); i.hasNext();) {
        Map.Entry<String, JsonNode> field = i.next();
        xml.append(toXml(field.getKey().replace(' ', '_'), field.getValue()));
      }
    }
    else if (!node.isNull()) {
      // Only &, < and > are escaped, and & comes first so that the entities added after it are not
      // escaped again.
      xml.append(node.asText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
    // A null node gives an empty element such as <n></n>.
    return xml.append("</").append(name).append('>').toString();
  }
}
