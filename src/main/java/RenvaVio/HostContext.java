/*
 * Carries one request and its response through run. run makes the instance the thread's current
 * context, feeds the request into a driver session and runs the operation. Rows the operation
 * pushes stream into a writer created at the first row, and the visitor's output goes to a buffer
 * that becomes the response body. On a ServiceException the buffer is replaced by a JSON error,
 * and the previous current context is restored in every case.
 */
package RenvaVio;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.SQLException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * What a web host hands the engine for one HTTP request: the request, and the response the run
 * fills. While run() serves it, it is the current context of the thread (getCurrent), which the
 * OData service reads.
 */
public class HostContext {
  /**
   * run restores the value it found, so a run nested inside another on the same thread hands the
   * outer context back.
   */
  private static final ThreadLocal<HostContext> CURRENT = new ThreadLocal<HostContext>();
  private final HttpRequestInfo request;
  private final Response response = new Response();
  /**
   * Chosen by ODataWriterBase.create from the visitor of the first pushed row, or after the
   * operation when no row was pushed.
   */
  private ODataWriterBase writer;

  public HostContext(HttpRequestInfo request) {
    this.request = request;
  }

  /** The context of the request the current thread serves, or null. */
  public static HostContext getCurrent() {
    return CURRENT.get();
  }

  /** The module that an "@name" segment of the request path names ("/@mod/Customers" gives "mod"), or null. */
  public static String getModuleName(HostContext context) {
    // A null context or path gives no segment; only the first segment that starts with @ and is
    // longer than it counts, so /@/@x gives x.
    String path = context == null ? "" : PlatformUtils.nullToEmpty(context.getRequest().getRequestPath());
    for (String segment : path.split("/")) {
      if (segment.startsWith("@") && segment.length() > 1) {
        return segment.substring(1);
      }
    }
    return null;
  }

  public HttpRequestInfo getRequest() {
    return request;
  }

  public Response getResponse() {
    return response;
  }

  /**
   * Serves the request with an operation (such as ODataService) on the scripts of a connection of
   * the driver. The inputs are the operation's settings (ds:*; without ds:operation, every table and
   * procedure of the connection is served). The request goes into the run's properties
   * (ODataResponseWriter, data:httpmethod, the Accept header), a JSON body into the input
   * odata:postdata; each row the operation
   * pushes is written by the writer its operation type selects. An error gives an OData error
   * body, with the status the run set, else 500.
   */
  public void run(Connection connection, InsightAction operation, ResultRow inputs) throws SQLException {
    ResourceManager scripts = connection.unwrap(ConnectionProperties3.class).getResourceManager();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Saved so that the finally block can restore it.
    HostContext outer = CURRENT.get();
    CURRENT.set(this);
    try {
      DataSession session = scripts.open(null, null);
      StatementVisitor visitor = ((DataServiceRequest)session).getServerSession();
      // Output is buffered so that an error can discard what was already written before the error
      // body goes out.
      visitor.responseWriter = body;
      new ODataResponseWriter().writeOdataResponse(visitor, request, false);
      visitor.getProperties().setValue("data:httpmethod", request.getServerVariable("REQUEST_METHOD"));
      visitor.getPropertySet("_httpheaders").setValue("Accept", request.getHeader("Accept"));
      ResultRow input = visitor.getItem("_input", true);
      input.merge(inputs, true);
      // A JSON request body that the run's properties hold as json:postdata reaches the operation
      // as odata:postdata.
      if (visitor.getProperties().getValue("json:postdata") != null) {
        input.setValue("odata:postdata", visitor.getProperties().getValue("json:postdata"));
      }
      if (input.getValues("ds:operation") == null) {
        // A host that names no tables (ds:operation with ds:name) serves every table and
        // procedure of the connection, by the title of its rsb:info.
        for (String extension : new String[] { ".rsd", ".rsb" }) {
          for (String file : scripts.getScriptNames(extension)) {
            input.addValue("ds:operation", file);
            input.addValue("ds:name", ResourceManager.getTitle(scripts.getMetadata(file), file));
          }
        }
      }
      visitor.addListener(new ResultHandler() {
        @Override
        public void emit(StatementVisitor v, PropertySet row) throws ActionException {
          if (writer == null) writer = ODataWriterBase.create(v);
          writer.writeEntity(v, row);
        }
      });
      scripts.getSchemaResolver().runStatement(session, operation);
      // With no pushed rows the writer is still created so the document is written; if create
      // gives null, the body stays empty and the content type stays null.
      if (writer == null) writer = ODataWriterBase.create(visitor);
      if (writer != null) {
        writer.writeDocument(visitor);
        response.contentType = writer.contentType(visitor);
      }
    } catch (ServiceException e) {
      body.reset();
      // An error status set during the run is kept, so 404 stays 404, while a success status such
      // as 200 becomes 500.
      response.status = response.status >= 400 ? response.status : 500;
      response.contentType = "application/json;charset=utf-8";
      ObjectNode error = new ObjectMapper().createObjectNode();
      // Gives a body such as {"error":{"code":"X","message":"Y"}} for code X and message Y.
      error.putObject("error").put("code", e.getCode()).put("message", e.getMessage());
      body.writeBytes(PlatformUtils.toBytes(error.toString()));
    } finally {
      CURRENT.set(outer);
    }
    // Reached after success or a ServiceException; any other failure propagates and leaves the
    // previous body, which is empty at first.
    response.body = body.toByteArray();
  }

  /** The response a run fills: its status (200 unless set), content type (null when none) and body. */
  public static class Response {
    /**
     * Stays 200 unless setStatus changes it; run reads it to choose the error status.
     */
    private int status = 200;
    private String contentType;
    private byte[] body = new byte[0];

    public void setStatus(int status) {
      this.status = status;
    }

    public int getStatus() {
      return status;
    }

    public String getContentType() {
      return contentType;
    }

    public byte[] getBody() {
      return body;
    }
  }
}
