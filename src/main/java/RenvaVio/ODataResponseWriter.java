/*
 * Copies details of the current HTTP request into the builder's property set under odata:, atom:
 * and json: keys. It records the path and query, reads an Atom or JSON request body according to
 * the Content-Type header, and builds the full request link. It also turns each query parameter
 * starting with $ or @ into an odata: property. The method returns null; its result is the changed
 * property set.
 */
package RenvaVio;

import java.io.IOException;
import java.io.InputStream;

class ODataResponseWriter {
  private static String atomContentType = "application/atom+xml";
  private static String jsonContentType = "application/json";
  
  public PropertySet writeOdataResponse(StatementVisitor builder,
      HttpRequestInfo requestInfo, boolean requestWsdlMetadata) throws ServiceException {
    String path = requestInfo.getRequestPath();
    String query = requestInfo.getQueryString();
    PropertySet properties = builder.getProperties();
    
    // For a metadata request that carries an @wsdl input, the input is cleared, odata:wsdl is set
    // to true and the builder's output content is emptied.
    if (requestWsdlMetadata) {   
      if (builder.getPropertySet("_input").getValue("@wsdl") != null) {
        builder.getPropertySet("_input").setValue("@wsdl", (String) null);
        properties.setValue("odata:wsdl", "true");  
        builder.output.content = "";
      }
    }
    
    properties.setValue("odata:path", path);
    properties.setValue("odata:query", query);
    
    // Body and link handling need the host's live request; without one, only the path, query and
    // parameters are recorded.
    HostContext context = HostContext.getCurrent();
    if (context != null
        && context.getRequest() != null) {
      String contentType = context.getRequest().getHeader("Content-Type");
      try {    
        if (contentType != null) {
          // An Atom body is stored under both odata:postdata and atom:postdata; an empty body sets
          // neither key.
          if (contentType.contains(atomContentType)) {
            String xml = this.readRequestBody(context.getRequest());
            if (!PlatformUtils.isNullOrEmpty(xml)) {
              properties.setValue("odata:postdata", xml);
              properties.setValue("atom:postdata", xml);
            }
          } else if (contentType.contains(jsonContentType)) {
            String json = this.readRequestBody(context.getRequest());
            if (!PlatformUtils.isNullOrEmpty(json)) {            
              properties.setValue("json:postdata", json);
            }
          }
        }
        
        // An HTTPS server variable equal to "on" in any case selects https. The link is then the
        // scheme, the host header and the request path, plus "?" and the query when one is
        // present. An IOException while reading the body skips the link.
        String scheme = "http";
        if (context.getRequest().getServerVariable("HTTPS").toLowerCase().equals("on")) {
          scheme = "https";
        }
        String requestRoot = scheme + "://" + context.getRequest().getServerVariable("HTTP_HOST") + context.getRequest().getRequestPath();
        String requestQuery = context.getRequest().getQueryString();
        if (!PlatformUtils.isNullOrEmpty(requestQuery)) {
          requestRoot = requestRoot + "?" + requestQuery;
        }
        
        properties.setValue("odata:link", requestRoot);
      } catch (IOException e) {
        // ignore
      }
    }
    
    String[] names = requestInfo.getParameterNames();
    for (int i = 0; i < names.length; i++) {
      String name = names[i];
      if (!PlatformUtils.isNullOrEmpty(name)) {
        // Only names starting with $ or @ are kept, with that first character dropped. For
        // example, $filter=a&$filter=b gives odata:filter=a and odata:filter#=b, and a name with
        // no values gets one empty entry.
        if (name.charAt(0) == '$' || name.charAt(0) == '@') {
          String[] values = requestInfo.getParameterValues(name);
          String propertyName = "odata:" + name.substring(1);
          if (values.length == 0) {
            properties.addValue(propertyName, "");
          } else {
            for (int u = 0; u < values.length; u++) {
              if (u == 0) {
                properties.addValue(propertyName, values[u]);
              } else {
                properties.addValue(propertyName + "#", values[u]);
              }
            }
          }
        }
      }
    }
    return null;
  }

  private String readRequestBody(HttpRequestInfo request) throws IOException {
    InputStream input = request.getInputStream();
    ByteAccumulator builder = new ByteAccumulator();
    byte[] buffer = new byte[65536];
    int bytesRead = -1;
    // Reads to end of stream in 64 KB chunks, then decodes with the request's charset, or utf-8 if
    // none is given.
    while ((bytesRead = input.read(buffer)) >= 0) {
      builder.append(buffer, 0, bytesRead);
    }
    
    String encoding = request.getCharacterEncoding();
    if (encoding == null) {
      encoding = "utf-8";
    }
    builder.setCharset(encoding);
    return builder.getString();
  }
}
