/*
 * Writes the service as Swagger 2.0 or OpenAPI 3.0 JSON, building a Jackson tree from the metadata
 * items in writeDocument and flushing it at once. Action items become POST paths with string
 * parameters. Table items get a schema of their columns, an entity-set path and, when a key column
 * exists, a path for one entity, limited to the verbs in odata:methods. The helpers body, response
 * and type hold the points where the two formats differ.
 */
package RenvaVio;

import java.net.URI;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The service as Swagger 2.0 or OpenAPI 3.0 JSON, from the rows of the metadata document: per
 * table a definition (schema) with its columns' types, a path for the entity set (GET; POST) and
 * one for an entity by key (GET; PATCH and PUT for MERGE; DELETE), with the verbs of the table's
 * methods (all when its script has no method blocks); per procedure a POST path with its parameters.
 */
class OpenApiWriter extends MetadataDocumentWriter {
  private final boolean oas;
  /**
   * Each value is a JSON schema type, then an optional format after a space; an unlisted Edm type
   * becomes a plain string.
   */
  private static final Map<String, String> TYPES = Map.of("Edm.Int32", "integer int32", "Edm.Int64", "integer int64", "Edm.Double",
      "number double", "Edm.Decimal", "number", "Edm.Boolean", "boolean", "Edm.Binary", "string byte", "Edm.Date", "string date",
      "Edm.DateTime", "string date-time", "Edm.DateTimeOffset", "string date-time");
  private final ObjectMapper mapper = new ObjectMapper();

  OpenApiWriter(boolean oas) {
    this.oas = oas;
  }

  @Override
  public void writeDocument(StatementVisitor V) throws ActionException {
    URI root = URI.create(serviceRoot());
    // The oas flag picks the version key and its value.
    ObjectNode document = mapper.createObjectNode().put(oas ? "openapi" : "swagger", oas ? "3.0.0" : "2.0");
    document.putObject("info").put("title", V.getProperties().getValue("odata:container")).put("version", "1.0");
    if (oas) {
      document.putArray("servers").addObject().put("url", root.toString());
    } else {
      // Swagger splits the root URL into host, basePath and schemes; OpenAPI keeps it whole as a
      // server URL.
      document.put("host", root.getAuthority()).put("basePath", root.getPath()).putArray("schemes").add(root.getScheme());
    }
    ObjectNode paths = document.putObject("paths");
    // Both formats use the same $ref target paths as the ref built below.
    ObjectNode definitions = oas ? document.putObject("components").putObject("schemas") : document.putObject("definitions");
    for (PropertySet item : items) {
      String action = item.getValue("odata:action");
      // An action item becomes a single POST path whose body lists every parameter as a string,
      // then the loop moves on.
      if (action != null) {
        ObjectNode schema = mapper.createObjectNode().put("type", "object");
        ObjectNode parameters = schema.putObject("properties");
        for (int i = 0; i < item.getCount("odata:pname"); i++) {
          parameters.putObject(item.getAt("odata:pname", i)).put("type", "string");
        }
        ObjectNode post = paths.putObject("/" + action).putObject("post").put("summary", PlatformUtils.nullToEmpty(item.getValue("odata:description")));
        body(post, schema);
        response(post, "200", "OK", null);
        continue;
      }
      String table = item.getValue("odata:table");
      // Upper-cased and checked by substring; an empty value allows every verb.
      String methods = PlatformUtils.nullToEmpty(item.getValue("odata:methods")).toUpperCase();
      boolean all = methods.isEmpty();
      ObjectNode properties = definitions.putObject(table).put("type", "object").putObject("properties");
      String key = null;
      String keyType = null;
      for (int i = 0; i < item.getCount("odata:cname"); i++) {
        String type = edmType(item.getAt("odata:cdatatype", i));
        type(properties.putObject(item.getAt("odata:cname", i)), type);
        // Only the first key column is used, so a table with a composite key gets a path for its
        // first key alone.
        if (key == null && "true".equalsIgnoreCase(item.getAt("odata:iskey", i))) {
          key = item.getAt("odata:cname", i);
          keyType = type;
        }
      }
      ObjectNode ref = mapper.createObjectNode().put("$ref", (oas ? "#/components/schemas/" : "#/definitions/") + table);
      ObjectNode set = paths.putObject("/" + table);
      if (all || methods.contains("GET")) {
        ObjectNode list = mapper.createObjectNode().put("type", "object");
        // GET on the set answers with an object whose value is an array of the table's schema.
        list.putObject("properties").putObject("value").put("type", "array").set("items", ref);
        response(set.putObject("get"), "200", "OK", list);
      }
      if (all || methods.contains("POST")) {
        ObjectNode post = set.putObject("post");
        body(post, ref);
        response(post, "201", "Created", ref);
      }
      // Without a key column, no path for a single entity is written.
      if (key == null) {
        continue;
      }
      // A string key is quoted in the path: key Id on table Orders gives "/Orders('{Id}')", an
      // integer key "/Orders({Id})".
      String quote = keyType.equals("Edm.String") ? "'" : "";
      ObjectNode entity = paths.putObject("/" + table + "(" + quote + "{" + key + "}" + quote + ")");
      ObjectNode parameter = entity.putArray("parameters").addObject().put("name", key).put("in", "path").put("required", true);
      // OpenAPI puts the parameter's type under its schema, Swagger on the parameter itself.
      type(oas ? parameter.putObject("schema") : parameter, keyType);
      if (all || methods.contains("GET")) {
        response(entity.putObject("get"), "200", "OK", ref);
      }
      // MERGE allows both PATCH and PUT; otherwise neither is written.
      for (String verb : all || methods.contains("MERGE") ? new String[] { "patch", "put" } : new String[0]) {
        ObjectNode update = entity.putObject(verb);
        body(update, ref);
        response(update, "204", "No Content", null);
      }
      if (all || methods.contains("DELETE")) {
        response(entity.putObject("delete"), "204", "No Content", null);
      }
    }
    output.append(document.toString());
    flush(V);
  }

  @Override
  protected String contentType(StatementVisitor V) {
    return "application/json;charset=utf-8";
  }

  /** The JSON body of a request: Swagger's body parameter, OpenAPI's requestBody. */
  private void body(ObjectNode operation, ObjectNode schema) {
    if (oas) {
      operation.putObject("requestBody").put("required", true).putObject("content").putObject("application/json").set("schema", schema);
    } else {
      operation.putArray("parameters").addObject().put("name", "body").put("in", "body").put("required", true).set("schema", schema);
    }
  }

  /** A response of an operation, with the schema of its JSON body when it has one. */
  private void response(ObjectNode operation, String status, String description, ObjectNode schema) {
    // Each operation gets only one response entry.
    ObjectNode response = operation.putObject("responses").putObject(status).put("description", description);
    if (schema != null) {
      (oas ? response.putObject("content").putObject("application/json") : response).set("schema", schema);
    }
  }

  /** The JSON schema type (and format) of an Edm type. */
  private static void type(ObjectNode node, String edmType) {
    // The first word is the type, and a second word, when present, is the format.
    String[] type = TYPES.getOrDefault(edmType, "string").split(" ");
    node.put("type", type[0]);
    if (type.length > 1) node.put("format", type[1]);
  }
}
