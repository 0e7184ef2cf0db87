/*
 * Example web host for the driver's OData service (ODataService). The JDK's HTTP server on
 * loopback serves the service at its root: each request goes, through a HostContext, to the
 * service on a JDBC connection to the driver, and the status, content type and body the service
 * gives are sent back. This is the host's part only; the service and its writers are the driver's.
 * Start: ODataHost PORT JDBC-URL [PAGE-SIZE], e.g. ODataHost 8080 "jdbc:facebook:Location=/path/to/scripts;" 2
 * (the page size, ds:serverpagingsize, is 0 by default: no server paging)
 */
package examples;

import RenvaVio.HostContext;
import RenvaVio.HttpRequestInfo;
import RenvaVio.ODataService;
import RenvaVio.ResultRow;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

public class ODataHost {
    /** Serves the OData service of the connection on a loopback port (0: any free one), in pages of pageSize rows (0: all). */
    public static HttpServer start(int port, Connection connection, int pageSize) throws IOException {
        // Binds to the loopback address only, so the service can be reached only from this
        // machine. Port 0 lets the system pick a free port, and a backlog of 0 takes the system's
        // default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The single context at "/" takes every path, so the service gets the full request path
        // through getRequestPath and routes the request itself. All requests share the one
        // connection passed in.
        server.createContext("/", exchange -> {
            try {
                // Each request gets a new HostContext that wraps its own exchange.
                HostContext context = new HostContext(new Request(exchange));
                ResultRow inputs = new ResultRow();
                // The page size goes in as text on every request, so 2 becomes "2" and 0 becomes
                // "0".
                inputs.setValue("ds:serverpagingsize", String.valueOf(pageSize));
                // run fills the context's response, so it has to come before getResponse.
                context.run(connection, new ODataService(), inputs);
                HostContext.Response response = context.getResponse();
                if (response.getContentType() != null) {
                    exchange.getResponseHeaders().set("Content-Type", response.getContentType());
                }
                // An empty body is sent as -1, which tells the JDK server that no body follows.
                // Any other length is sent as a fixed Content-Length, so the write below must
                // supply exactly that many bytes.
                exchange.sendResponseHeaders(response.getStatus(), response.getBody().length == 0 ? -1 : response.getBody().length);
                exchange.getResponseBody().write(response.getBody());
            } catch (Exception e) {
                // Any exception from the service or from the writing becomes a 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            } finally {
                // Closes the exchange on success and on failure alike, which ends the request.
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // The arguments are port, JDBC URL and an optional page size that defaults to 0. A missing
        // or non-numeric port or page size throws at startup.
        HttpServer server = start(Integer.parseInt(args[0]), DriverManager.getConnection(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
        // Prints the port the server actually bound, which differs from args[0] when that argument
        // was 0.
        System.out.println("OData service at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** The exchange's request as the service reads it. */
    private static class Request implements HttpRequestInfo {
        private final HttpExchange exchange;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String getRemoteIp() { return exchange.getRemoteAddress().getAddress().getHostAddress(); }
        public String[] getHeaderValues(String name) {
            List<String> values = exchange.getRequestHeaders().get(name);
            // An absent header gives null, not an empty array.
            return values == null ? null : values.toArray(new String[0]);
        }
        public String getHeader(String name) { return exchange.getRequestHeaders().getFirst(name); }
        public String getTableName() { return null; }
        public String getUrl() { return "http://" + getHeader("Host") + "/"; }
        /**
         * A missing Content-Length counts as 0. A non-numeric value throws NumberFormatException.
         */
        public long getByteCount() { return Long.parseLong(exchange.getRequestHeaders().getOrDefault("Content-Length", List.of("0")).get(0)); }
        public String getRequestPath() { return exchange.getRequestURI().getPath(); }
        /**
         * The raw query keeps its percent-encoding and is null when the URI has no query.
         */
        public String getQueryString() { return exchange.getRequestURI().getRawQuery(); }
        public String getServerVariable(String name) {
            // Answers only three names: HTTPS is always "off", HTTP_HOST comes from the Host
            // header, and REQUEST_METHOD is the exchange's method. Every other name gives null.
            return name.equals("HTTPS") ? "off" : name.equals("HTTP_HOST") ? getHeader("Host") : name.equals("REQUEST_METHOD") ? exchange.getRequestMethod() : null;
        }
        public InputStream getInputStream() { return exchange.getRequestBody(); }
        public String getCharacterEncoding() { return null; }
    }
}
