/*
 * Stand-in for an S3-compatible object store with Wasabi's rename extension (the server that
 * WasabiCopyConnector talks to). It keeps buckets and objects in memory on loopback and checks each
 * request's AWS Signature V4 against the one key pair it is started with. It answers:
 *   PUT /bucket (create), PUT /bucket/key (store the body), GET /bucket/key,
 *   MOVE /bucket/key with Destination: newKey (Overwrite: true replaces an existing newKey, else 409),
 *   MOVE /bucket with Destination: newBucket (409 when newBucket exists).
 * A rename answers <MoveResult><Object><Key/><LastModified/><Size/></Object>...</MoveResult> listing
 * the objects under their new names; errors are <Error><Code/><Message/></Error> (403, 404, 409).
 * Start: S3Server PORT ACCESSKEY:SECRETKEY
 */
package stubs;

import RenvaVio.CloudStorageBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

public class S3Server {
    private final HttpServer server;
    private final String accessKey;
    private final String secretKey;
    private final Map<String, TreeMap<String, byte[]>> buckets = new HashMap<>();
    private final Map<String, Instant> modified = new HashMap<>();

    public S3Server(int port, String keyPair) throws IOException {
        accessKey = keyPair.substring(0, keyPair.indexOf(':'));
        secretKey = keyPair.substring(keyPair.indexOf(':') + 1);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        S3Server s = new S3Server(Integer.parseInt(args[0]), args[1]);
        s.start();
        System.out.println("S3 stand-in on http://127.0.0.1:" + s.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stores an object, creating its bucket. */
    public synchronized void put(String bucket, String key, byte[] data) {
        buckets.computeIfAbsent(bucket, b -> new TreeMap<>()).put(key, data);
        modified.put(bucket + "/" + key, Instant.now());
    }

    /** An object's data, or null. */
    public synchronized byte[] get(String bucket, String key) {
        TreeMap<String, byte[]> objects = buckets.get(bucket);
        return objects == null ? null : objects.get(key);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!signedRight(ex, body)) {
                error(ex, 403, "SignatureDoesNotMatch", "The request signature does not match.");
                return;
            }
            String path = ex.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            String bucket = slash < 0 ? path : path.substring(0, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            TreeMap<String, byte[]> objects = buckets.get(bucket);
            String method = ex.getRequestMethod();
            if (method.equals("PUT")) {
                if (key.isEmpty()) {
                    buckets.putIfAbsent(bucket, new TreeMap<>());
                } else {
                    // An object stored into a bucket that does not exist creates that bucket here,
                    // where S3 answers 404 NoSuchBucket.
                    put(bucket, key, body);
                }
                reply(ex, 200, "");
            } else if (objects == null) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
            } else if (method.equals("GET") && objects.containsKey(key)) {
                // A GET of a bucket with no key, which S3 answers with a listing of its objects,
                // falls through to 404 NoSuchKey here. So does every method other than PUT, GET
                // and MOVE, such as DELETE or HEAD, which S3 carries out.
                ex.sendResponseHeaders(200, objects.get(key).length == 0 ? -1 : objects.get(key).length);
                ex.getResponseBody().write(objects.get(key));
            } else if (method.equals("MOVE")) {
                move(ex, bucket, key, objects, ex.getRequestHeaders().getFirst("Destination"));
            } else {
                error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            }
        }
    }

    private void move(HttpExchange ex, String bucket, String key, TreeMap<String, byte[]> objects,
                      String dest) throws IOException {
        StringBuilder result = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MoveResult>");
        if (key.isEmpty()) {
            if (buckets.containsKey(dest)) {
                error(ex, 409, "BucketAlreadyExists", "The requested bucket name is not available.");
                return;
            }
            buckets.put(dest, buckets.remove(bucket));
            for (String k : objects.keySet()) {
                modified.put(dest + "/" + k, modified.remove(bucket + "/" + k));
            }
        } else if (!objects.containsKey(key)) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        } else if (objects.containsKey(dest)
                && !"true".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Overwrite"))) {
            error(ex, 409, "EntityAlreadyExists", "The destination key exists and Overwrite is not true.");
            return;
        } else {
            byte[] data = objects.remove(key);
            objects.put(dest, data);
            modified.put(bucket + "/" + dest, modified.remove(bucket + "/" + key));
            result.append("<Object><Key>").append(dest).append("</Key><LastModified>")
                .append(modified.get(bucket + "/" + dest)).append("</LastModified><Size>")
                .append(data.length).append("</Size></Object>");
        }
        reply(ex, 200, result.append("</MoveResult>").toString());
    }

    /** Recomputes the Signature V4 of the request as received, with this server's key pair. */
    private boolean signedRight(HttpExchange ex, byte[] body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String prefix = "AWS4-HMAC-SHA256 Credential=" + accessKey + "/";
        if (auth == null || !auth.startsWith(prefix) || !auth.contains(",SignedHeaders=")) {
            return false;
        }
        // The region is taken from the credential and used as given; any region is accepted here.
        // S3 rejects a request signed for a region other than the bucket's.
        String region = auth.substring(prefix.length()).split("/")[1];
        String names = auth.substring(auth.indexOf(",SignedHeaders=") + 15, auth.indexOf(",Signature="));
        TreeMap<String, String> signed = new TreeMap<>();
        for (String name : names.split(";")) {
            String value = ex.getRequestHeaders().getFirst(name);
            signed.put(name, value == null ? "" : value.trim());
        }
        // The x-amz-date value only has to be signed. Its time is never compared with the clock,
        // so old requests still pass here, while S3 refuses one too far off the server's time.
        if (!signed.containsKey("x-amz-date")) {
            return false;
        }
        try {
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body));
            // The payload hash must be the hex SHA-256 of the body. The UNSIGNED-PAYLOAD value
            // that S3 accepts fails here with 403.
            if (!hash.equals(signed.get("x-amz-content-sha256"))) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        String query = ex.getRequestURI().getRawQuery();
        return auth.equals(CloudStorageBase.authorization(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
            query == null ? "" : query, signed, accessKey, secretKey, region));
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        reply(ex, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
            + message + "</Message></Error>");
    }

    private static void reply(HttpExchange ex, int status, String xml) throws IOException {
        byte[] out = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
    }
}
