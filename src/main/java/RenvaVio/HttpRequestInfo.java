/*
 * Describes the request a web host serves, so the engine can read its headers, server variables,
 * path, query and body without depending on the host. Hosts implement the abstract accessors; the
 * two default methods parse getQueryString through PlatformUtils.parseQuery on every call and
 * derive the query parameters from that.
 */
package RenvaVio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The HTTP request a web host serves, as the engine reads it. Server variables are named as in
 * CGI: HTTPS ("on" or "off"), HTTP_HOST, REQUEST_METHOD.
 */
public interface HttpRequestInfo {
  String getRemoteIp();

  /** The values of a header, or null when it is absent. */
  String[] getHeaderValues(String name);

  String getHeader(String name);

  /** The table the request is for, when the host knows it; else null. */
  String getTableName();

  /** The address the host serves the service at, such as "http://127.0.0.1:8080/". */
  String getUrl();

  /** The length of the request body. */
  long getByteCount();

  /** The path of the request below the service address, such as "/Customers('John')/Name". */
  String getRequestPath();

  /** The query of the request URL, undecoded, or null. */
  String getQueryString();

  String getServerVariable(String name);

  InputStream getInputStream() throws IOException;

  /** The charset of the body, or null when the request names none. */
  String getCharacterEncoding();

  /** The names of the query's parameters, decoded, each once. */
  default String[] getParameterNames() {
    // distinct() drops repeats and keeps the order of first appearance: a=1&b=2&a=3 gives a, b.
    Vector<String> names = new Vector<String>();
    PlatformUtils.parseQuery(getQueryString(), names, new Vector<String>());
    return names.stream().distinct().toArray(String[]::new);
  }

  /** The values of a query parameter, decoded, in order. */
  default String[] getParameterValues(String name) {
    Vector<String> names = new Vector<String>();
    Vector<String> values = new Vector<String>();
    PlatformUtils.parseQuery(getQueryString(), names, values);
    // The names and values from parseQuery are parallel lists, so a value is taken at the same
    // index as its matching name.
    Vector<String> matching = new Vector<String>();
    for (int i = 0; i < names.size(); i++) {
      // Names compare exactly, case included; a=1&b=2&a=3 gives 1 and 3 for a, and an absent name
      // gives an empty array.
      if (names.get(i).equals(name)) matching.add(values.get(i));
    }
    return matching.toArray(new String[0]);
  }
}
