/*
 * Runs examples.ODataHost over a JDBC connection and checks the OData service through plain HTTP.
 * The connection's Location holds copies of the people.rsd and greet.rsb scripts, and its URL
 * points at a GraphApiServer loaded from stubs/graph-data.json. start builds the Graph API server,
 * the connection and the host for every test, and stop tears them down in reverse order. get and
 * send issue requests relative to root, and xml parses the Atom and metadata replies so that
 * elements can be counted and read.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.sun.net.httpserver.HttpServer;

import stubs.GraphApiServer;
import stubs.TokenStore;

/** The OData service as an HTTP client reaches it through the example host, over a Location table and the Graph API stand-in. */
class ODataServiceTest {
  @TempDir
  Path location;
  private GraphApiServer graph;
  private Connection connection;
  private HttpServer server;
  private String root;

  @BeforeEach
  void start() throws Exception {
    for (String name : new String[] { "people.rsd", "greet.rsb" }) {
      // The copied scripts add the People table and the Greet action next to the built-in Posts
      // and Comments tables.
      Files.copy(ODataServiceTest.class.getResourceAsStream("/scripts/" + name), location.resolve(name));
    }
    graph = new GraphApiServer(0, new File("stubs/graph-data.json"), new TokenStore());
    graph.start();
    connection = DriverManager.getConnection("jdbc:facebook:Location=" + location + ";URL=" + graph.url() + ";OAuthAccessToken=stand-in-token;");
    // The last argument is the page size: with 0 all rows come back with no nextLink, while
    // serverPagingGivesPagesWithNextLinks starts a second host with 2.
    server = examples.ODataHost.start(0, connection, 0);
    // root ends in a slash, so request paths and expected context URLs are appended to it
    // directly.
    root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @AfterEach
  void stop() throws Exception {
    // The host goes first because it uses the connection, and the Graph API server goes last.
    server.stop(0);
    connection.close();
    graph.stop();
  }

  private HttpResponse<String> get(String path, String... headers) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(root + path));
    // headers takes alternating names and values, so callers pass an even count.
    if (headers.length > 0) request.headers(headers);
    return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  private HttpResponse<String> send(String method, String path, String json) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create(root + path)).header("Content-Type", "application/json")
        .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build();
    return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
  }

  private static Document xml(String text) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // The Atom and metadata replies use prefixed, namespaced elements.
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
  }

  @Test
  void theServiceDocumentListsTheTablesInJsonOrAtom() throws Exception {
    String json = get("").body();
    // JSON is the reply when no Accept header is sent, and every entity set is listed with its
    // name, kind and url.
    assertTrue(json.startsWith("{\"@odata.context\":\"" + root + "$metadata\",\"value\":["), json);
    assertTrue(json.contains("{\"name\":\"People\",\"kind\":\"EntitySet\",\"url\":\"People\"}"), json);
    assertTrue(json.contains("\"url\":\"Posts\"") && json.contains("\"url\":\"Comments\""), json);
    HttpResponse<String> atom = get("", "Accept", "application/atom+xml");
    assertEquals("application/xml;charset=utf-8", atom.headers().firstValue("Content-Type").get());
    assertTrue(atom.body().contains("<service xml:base=\"" + root + "\" "), atom.body());
    // The Atom body is indented with CRLF line ends and six spaces, so the check includes that
    // layout.
    assertTrue(atom.body().contains("<collection href=\"People\">\r\n      <atom:title>People</atom:title>"), atom.body());
  }

  @Test
  void anEntitySetIsReadThroughTheSqlEngineWithTheQueryOptions() throws Exception {
    String context = "{\"@odata.context\":\"" + root + "$metadata#People\",\"value\":[";
    assertEquals(context + "{\"Name\":\"Ann\",\"Age\":31,\"Joined\":\"2020-01-05\"},{\"Name\":\"Bo\",\"Age\":42,\"Joined\":\"2021-06-30\"},"
        + "{\"Name\":\"Cy\",\"Age\":27,\"Joined\":\"2022-11-02\"}]}", get("People").body());
    assertEquals(context + "{\"Name\":\"Ann\",\"Age\":31,\"Joined\":\"2020-01-05\"}]}", get("People?$top=1").body());
    // Decoded, the filter is Age gt 30 and not (Name eq 'Bo''s'), where '' escapes a quote inside
    // the literal. Ann (31) and Bo (42) match; Age desc orders them Bo, Ann; $skip=1 leaves Ann;
    // and $select keeps only Name and Age.
    assertEquals(context + "{\"Name\":\"Ann\",\"Age\":31}]}",
        get("People?$filter=Age%20gt%2030%20and%20not%20(Name%20eq%20'Bo''s')&$orderby=Age%20desc&$select=Name,Age&$skip=1").body());
  }

  @Test
  void thePostsOfTheGraphApiStandIn() throws Exception {
    String post = get("Posts?$top=1").body();
    assertTrue(post.startsWith("{\"@odata.context\":\"" + root + "$metadata#Posts\",\"value\":[{\"ID\":\"1001_1\","), post);
    assertTrue(post.endsWith("\"CreatedTime\":\"2024-01-05T09:00:00\",\"UpdatedTime\":\"2024-01-05T09:00:00\"}]}"), post);
    // $value returns the property's raw text instead of a JSON wrapper.
    assertEquals("Opening day at the bakery!", get("Posts('1001_1')/Message/$value").body());
  }

  @Test
  void aPropertyItsRawValueAndTheCount() throws Exception {
    // In the property response the int value 42 is written as a JSON string, while /$value gives
    // the bare 42.
    assertEquals("{\"@odata.context\":\"" + root + "$metadata#People('Bo')/Age\",\"value\":\"42\"}", get("People('Bo')/Age").body());
    // A script written during the test appears as a Notes table on the next request without
    // restarting the host; it has an int key and a Text value that contains quotes.
    Files.writeString(location.resolve("notes.rsd"), "<rsb:script><rsb:info title='Notes'><attr name='Id' xs:type='int' key='true'/><attr name='Text'/></rsb:info>"
        + "<rsb:script method='GET'><rsb:set attr='row.Id' value='7'/><rsb:set attr='row.Text' value='Say \"hi\"'/><rsb:push item='row'/></rsb:script></rsb:script>");
    // The embedded double quotes come out escaped in the JSON.
    assertTrue(get("Notes(7)/Text").body().endsWith(",\"value\":\"Say \\\"hi\\\"\"}"), get("Notes(7)/Text").body());
    assertEquals("42", get("People('Bo')/Age/$value").body());
    // $count applies $filter: Ann (31) and Cy (27) are under 40, so the count is 2.
    assertEquals("2", get("People/$count?$filter=Age%20lt%2040").body());
  }

  @Test
  void errorsComeAsODataErrors() throws Exception {
    HttpResponse<String> r = get("Nope");
    // An unknown segment yields status 500, while a property asked of a collection, below, yields
    // 404.
    assertEquals("{\"error\":{\"code\":\"DataServices\",\"message\":\"Resource not found for the segment 'Nope'\"}}", r.body());
    assertEquals(500, r.statusCode());
    r = get("People/Name");
    assertEquals(404, r.statusCode());
    assertTrue(r.body().contains("Since the segment 'People' refers to a collection"), r.body());
    // Unsupported filter functions and formats come back as error bodies; their status codes are
    // not checked here.
    assertTrue(get("People?$filter=contains(Name,'o')").body().contains("The $filter expression is not supported"));
    assertTrue(get("People?$format=xml").body().contains("Invalid $format query option"));
  }

  @Test
  void anEntityByKeyOrA404() throws Exception {
    assertEquals("{\"@odata.context\":\"" + root + "$metadata#People/$entity\",\"Name\":\"Bo\",\"Age\":42,\"Joined\":\"2021-06-30\"}", get("People('Bo')").body());
    HttpResponse<String> r = get("People('Zed')");
    assertEquals(404, r.statusCode());
    // For a missing key, the 404 message names the entity set's segment.
    assertEquals("{\"error\":{\"code\":\"DataServices\",\"message\":\"Resource not found for the segment 'People'\"}}", r.body());
  }

  @Test
  void anAtomFeed() throws Exception {
    HttpResponse<String> r = get("People?$format=atom");
    assertEquals("application/atom+xml;type=feed;charset=utf-8", r.headers().firstValue("Content-Type").get());
    Document feed = xml(r.body());
    assertEquals(3, feed.getElementsByTagName("entry").getLength());
    // The feed's own id comes first and the entries follow in order, so item 2 is the second
    // entry, Bo.
    assertEquals(root + "People('Bo')", feed.getElementsByTagName("id").item(2).getTextContent());
    assertTrue(r.body().contains("<d:Age m:type=\"Edm.Int32\">42</d:Age>"), r.body());
  }

  @Test
  void writesGoThroughTheSqlEngine() throws Exception {
    HttpResponse<String> r = send("POST", "Posts", "{\"Message\":\"hi\"}");
    assertEquals(201, r.statusCode());
    // The server assigns the ID, so it is read from the 201 body.
    String id = new ObjectMapper().readTree(r.body()).get("ID").asText();
    assertTrue(r.body().contains("#Posts/$entity\",\"ID\":\"" + id + "\"") && r.body().contains("\"Message\":\"hi\""), r.body());
    assertTrue(get("Posts?$select=ID").body().contains(id));
    assertEquals(204, send("DELETE", "Posts('" + id + "')", null).statusCode());
    // After the DELETE returns 204, the ID no longer appears in the listing.
    assertTrue(!get("Posts?$select=ID").body().contains(id));
    r = send("PATCH", "Posts('1001_1')", "{\"Message\":\"x\"}");
    // Editing a post fails with error code 300 and its message wrapped in the OData error body.
    assertEquals("{\"error\":{\"code\":\"300\",\"message\":\"Facebook does not allow posts to be modified by third-party applications.\"}}", r.body());
  }

  @Test
  void anActionRunsTheProcedure() throws Exception {
    assertEquals("{\"@odata.context\":\"" + root + "$metadata#Greet\",\"value\":[{\"Greeting\":\"Hello, Ann!\"}]}", send("POST", "Greet", "{\"Name\":\"Ann\"}").body());
    // A GET on an action returns an error that tells the client to use POST.
    assertTrue(get("Greet").body().contains("To invoke an action, you must make a POST request."));
  }

  @Test
  void serverPagingGivesPagesWithNextLinks() throws Exception {
    // A second host with page size 2; root is repointed so get targets it, and it is stopped at
    // the end of the test while start's host keeps running.
    HttpServer paged = examples.ODataHost.start(0, connection, 2);
    root = "http://127.0.0.1:" + paged.getAddress().getPort() + "/";
    String page = get("People?$select=Name").body();
    // The nextLink keeps $select and adds $skiptoken=2, the number of rows already sent.
    assertEquals("{\"@odata.context\":\"" + root + "$metadata#People\",\"value\":[{\"Name\":\"Ann\"},{\"Name\":\"Bo\"}],"
        + "\"@odata.nextLink\":\"" + root + "People?$select=Name&$skiptoken=2\"}", page);
    assertTrue(get("People?$select=Name&$skiptoken=2").body().endsWith("[{\"Name\":\"Cy\"}]}"));
    paged.stop(0);
  }

  @Test
  void theMetadataDocuments() throws Exception {
    String all = get("$metadata").body();
    // Every entity type has a matching entity set in the combined document.
    assertEquals(xml(all).getElementsByTagName("EntityType").getLength(), xml(all).getElementsByTagName("EntitySet").getLength());
    assertTrue(all.contains("<EntitySet Name=\"People\" EntityType=\"RelayDBSchema.People\"/>") && all.contains("<EntitySet Name=\"Posts\""), all);
    String people = get("People/$metadata").body();
    assertTrue(people.contains("<EntityType Name=\"People\">\r\n        <Key><PropertyRef Name=\"Name\"/></Key>\r\n"
        + "        <Property Name=\"Name\" Type=\"Edm.String\" Nullable=\"false\"/>\r\n        <Property Name=\"Age\" Type=\"Edm.Int32\"/>"), people);
    assertTrue(people.contains("<Action Name=\"Greet\">") && !people.contains("Posts"), people);
    // $sharepoint=true gives the per-set metadata without its Action and ActionImport elements.
    assertEquals(people.replaceAll("(?s)\\s*<Action .*</Action>|\\s*<ActionImport [^>]*>", ""), get("People?$sharepoint=true").body());
    JsonNode swagger = new ObjectMapper().readTree(get("$swagger").body());
    assertEquals("integer", swagger.at("/definitions/People/properties/Age/type").asText());
    // In a JSON Pointer ~1 stands for '/', so these address the paths /People('{Name}') and
    // /Greet.
    assertTrue(swagger.at("/paths/~1People('{Name}')/delete").isObject() && swagger.at("/paths/~1Greet/post").isObject());
    JsonNode oas = new ObjectMapper().readTree(get("$oas").body());
    assertEquals("date", oas.at("/components/schemas/People/properties/Joined/format").asText());
    assertTrue(oas.at("/paths/~1Posts/post/requestBody").isObject());
  }
}
