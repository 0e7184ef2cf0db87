/*
 * Stand-in for a bucket-id object store's native JSON API in the B2 layout (the server that
 * StorageClient and ObjectStore talk to). It keeps buckets, files and unfinished large files in memory
 * on loopback and accepts the one key ("keyId:applicationKey") it is started with. It answers
 * GET /b2api/v2/b2_authorize_account (Basic auth) and, with the token it issued, POST /b2api/v2/ +
 * b2_list_buckets, b2_create_bucket, b2_delete_bucket (400 while the bucket holds files or unfinished
 * large files), b2_list_file_names (prefix, delimiter, startFileName, maxFileCount; nextFileName),
 * b2_delete_file_version, b2_get_upload_url, b2_list_unfinished_large_files
 * (startFileId, maxFileCount; nextFileId), b2_list_parts, b2_finish_large_file, b2_cancel_large_file;
 * POST /upload/<bucketId> (X-Bz-File-Name) and GET/HEAD /file/<bucketName>/<fileName>.
 * A page holds at most PAGESIZE entries when the request names no maxFileCount (default 100).
 * Errors are {"status","code","message"}.
 * Start: BucketStoreServer PORT KEYID:APPLICATIONKEY [PAGESIZE]
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BucketStoreServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private static final class Bucket {
        String name;
        String type;
        final TreeMap<String, StoredFile> files = new TreeMap<>();
        final TreeMap<String, String> unfinished = new TreeMap<>();
    }

    private static final class StoredFile {
        String id;
        byte[] data;
        long time;
    }

    private static final class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final String key;
    private final int pageSize;
    /**
     * One token is issued at start, never expires and is also handed out for uploads. The real B2
     * service lets account tokens expire after 24 hours and gives each upload URL its own token.
     */
    private final String token = UUID.randomUUID().toString();
    private final Map<String, Bucket> buckets = new LinkedHashMap<>();
    private int lastId;

    public BucketStoreServer(int port, String key, int pageSize) throws IOException {
        this.key = key;
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BucketStoreServer s = new BucketStoreServer(Integer.parseInt(args[0]), args[1],
            args.length > 2 ? Integer.parseInt(args[2]) : 100);
        s.start();
        System.out.println("Bucket store stand-in on " + s.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stores a file in the named bucket. */
    public synchronized void put(String bucketName, String fileName, byte[] data) {
        StoredFile f = new StoredFile();
        f.id = nextId();
        f.data = data;
        f.time = System.currentTimeMillis();
        byName(bucketName).files.put(fileName, f);
    }

    /** Starts a large file in the named bucket (as b2_start_large_file would) and returns its file id. */
    public synchronized String startLargeFile(String bucketName, String fileName) {
        String id = nextId();
        byName(bucketName).unfinished.put(id, fileName);
        return id;
    }

    /** The file names of the named bucket, or null when there is no such bucket. */
    public synchronized List<String> fileNames(String bucketName) {
        for (Bucket b : buckets.values()) {
            if (b.name.equals(bucketName)) {
                return new ArrayList<>(b.files.keySet());
            }
        }
        return null;
    }

    private String nextId() {
        return String.format("4_z%08d", ++lastId);
    }

    private Bucket byName(String name) {
        for (Bucket b : buckets.values()) {
            if (b.name.equals(name)) {
                return b;
            }
        }
        throw new Failure(404, "not_found", "No bucket named " + name);
    }

    private Bucket byId(String id) {
        Bucket b = buckets.get(id);
        if (b == null) {
            throw new Failure(400, "bad_bucket_id", "Invalid bucketId: " + id);
        }
        return b;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                String path = ex.getRequestURI().getPath();
                byte[] body = ex.getRequestBody().readAllBytes();
                if (path.equals("/b2api/v2/b2_authorize_account")) {
                    String basic = "Basic " + Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
                    if (!basic.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                        throw new Failure(401, "unauthorized", "Invalid application key.");
                    }
                    // The real b2_authorize_account also returns fields such as allowed and
                    // recommendedPartSize. Its accountId need not equal the key id, which this
                    // stub takes from before the colon.
                    reply(ex, JSON.createObjectNode().put("accountId", key.substring(0, key.indexOf(':')))
                        .put("authorizationToken", token).put("apiUrl", url()).put("downloadUrl", url()));
                    return;
                }
                if (!token.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    throw new Failure(401, "bad_auth_token", "Invalid authorization token.");
                }
                if (path.startsWith("/b2api/v2/")) {
                    reply(ex, call(path.substring(10), JSON.readTree(body)));
                } else if (path.startsWith("/upload/")) {
                    String name = URLDecoder.decode(ex.getRequestHeaders().getFirst("X-Bz-File-Name"), StandardCharsets.UTF_8);
                    Bucket b = byId(path.substring(8));
                    if (!sha1(body).equals(ex.getRequestHeaders().getFirst("X-Bz-Content-Sha1"))) {
                        throw new Failure(400, "bad_request", "Checksum did not match data received.");
                    }
                    // Only one version is kept per name, so a second upload replaces the first;
                    // the real service keeps older versions. The checksum must equal the hex SHA-1
                    // exactly, so the real service's "do_not_verify" is refused here.
                    put(b.name, name, body);
                    reply(ex, fileJson(name, b.files.get(name), "upload"));
                } else if (path.startsWith("/file/")) {
                    int slash = path.indexOf('/', 6);
                    // Every download needs the token here, even from a public bucket. The reply
                    // also carries no X-Bz headers or Content-Type, unlike the real service.
                    StoredFile f = slash < 0 ? null : byName(path.substring(6, slash)).files.get(path.substring(slash + 1));
                    if (f == null) {
                        throw new Failure(404, "not_found", "File not present: " + path.substring(6));
                    }
                    boolean head = ex.getRequestMethod().equals("HEAD");
                    ex.sendResponseHeaders(200, head || f.data.length == 0 ? -1 : f.data.length);
                    if (!head) {
                        ex.getResponseBody().write(f.data);
                    }
                } else {
                    throw new Failure(404, "not_found", "No such call: " + path);
                }
            } catch (Failure f) {
                ObjectNode e = JSON.createObjectNode().put("status", f.status).put("code", f.code).put("message", f.getMessage());
                byte[] out = ex.getRequestMethod().equals("HEAD") ? new byte[0] : JSON.writeValueAsBytes(e);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(f.status, out.length == 0 ? -1 : out.length);
                ex.getResponseBody().write(out);
            }
        }
    }

    private JsonNode call(String name, JsonNode a) {
        ObjectNode r = JSON.createObjectNode();
        String fileId = a.path("fileId").asText();
        switch (name) {
            case "b2_list_buckets":
                ArrayNode list = r.putArray("buckets");
                // The request's accountId and any bucket filters are ignored, and every bucket is
                // listed.
                buckets.forEach((id, b) -> list.addObject().put("bucketId", id).put("bucketName", b.name).put("bucketType", b.type));
                return r;
            case "b2_create_bucket":
                String bucketName = a.path("bucketName").asText();
                if (buckets.values().stream().anyMatch(b -> b.name.equals(bucketName))) {
                    throw new Failure(400, "duplicate_bucket_name", "Bucket name is already in use.");
                }
                Bucket b = new Bucket();
                b.name = bucketName;
                // The bucket type and name are stored without the checks the real service makes.
                b.type = a.path("bucketType").asText();
                String id = nextId();
                buckets.put(id, b);
                return r.put("bucketId", id).put("bucketName", b.name).put("bucketType", b.type);
            case "b2_delete_bucket":
                Bucket gone = byId(a.path("bucketId").asText());
                if (!gone.files.isEmpty() || !gone.unfinished.isEmpty()) {
                    throw new Failure(400, "cannot_delete_non_empty_bucket", "Cannot delete non-empty bucket.");
                }
                buckets.remove(a.path("bucketId").asText());
                return r.put("bucketId", a.path("bucketId").asText()).put("bucketName", gone.name);
            case "b2_list_file_names":
                return listFiles(byId(a.path("bucketId").asText()), a, r);
            case "b2_delete_file_version":
                for (Bucket each : buckets.values()) {
                    StoredFile f = each.files.get(a.path("fileName").asText());
                    if (f != null && f.id.equals(fileId)) {
                        each.files.remove(a.path("fileName").asText());
                        return r.put("fileId", fileId).put("fileName", a.path("fileName").asText());
                    }
                }
                throw new Failure(400, "file_not_present", "File not present: " + a.path("fileName").asText());
            case "b2_get_upload_url":
                byId(a.path("bucketId").asText());
                return r.put("bucketId", a.path("bucketId").asText()).put("uploadUrl", url() + "/upload/" + a.path("bucketId").asText())
                    .put("authorizationToken", token);
            case "b2_list_unfinished_large_files":
                Bucket owner = byId(a.path("bucketId").asText());
                ArrayNode files = r.putArray("files");
                String next = null;
                for (Map.Entry<String, String> u : owner.unfinished.tailMap(a.path("startFileId").asText(""), true).entrySet()) {
                    if (files.size() == a.path("maxFileCount").asInt(pageSize)) {
                        next = u.getKey();
                        break;
                    }
                    files.addObject().put("fileId", u.getKey()).put("fileName", u.getValue()).put("action", "start");
                }
                return r.put("nextFileId", next);
            case "b2_list_parts":
                unfinished(fileId);
                // Parts are never listed here, whereas the real call returns the parts already
                // uploaded.
                r.putArray("parts");
                return r.putNull("nextPartNumber");
            case "b2_finish_large_file":
                // Any part checksum is refused and the finished file is empty, unlike the real
                // call, which joins the uploaded parts.
                if (a.path("partSha1Array").size() != 0) {
                    throw new Failure(400, "bad_request", "Part checksums do not match the uploaded parts.");
                }
                Bucket into = unfinished(fileId);
                String fileName = into.unfinished.remove(fileId);
                put(into.name, fileName, new byte[0]);
                into.files.get(fileName).id = fileId;
                return fileJson(fileName, into.files.get(fileName), "upload");
            case "b2_cancel_large_file":
                Bucket from = unfinished(fileId);
                return r.put("fileId", fileId).put("fileName", from.unfinished.remove(fileId));
            default:
                // Calls the real API accepts, such as b2_start_large_file and b2_upload_part, end
                // here as unknown calls with 400.
                throw new Failure(400, "bad_request", "Unknown call " + name);
        }
    }

    private Bucket unfinished(String fileId) {
        for (Bucket b : buckets.values()) {
            if (b.unfinished.containsKey(fileId)) {
                return b;
            }
        }
        throw new Failure(400, "bad_request", "No unfinished large file " + fileId);
    }

    /** Names at or after startFileName, under prefix; with a delimiter, deeper names fold into one folder entry. */
    private JsonNode listFiles(Bucket b, JsonNode a, ObjectNode r) {
        String prefix = a.path("prefix").asText("");
        String delimiter = a.path("delimiter").asText("");
        TreeMap<String, ObjectNode> entries = new TreeMap<>();
        for (Map.Entry<String, StoredFile> f : b.files.entrySet()) {
            String name = f.getKey();
            if (!name.startsWith(prefix)) {
                continue;
            }
            int cut = delimiter.isEmpty() ? -1 : name.indexOf(delimiter, prefix.length());
            if (cut < 0) {
                entries.put(name, fileJson(name, f.getValue(), "upload"));
            } else {
                String folder = name.substring(0, cut + delimiter.length());
                entries.put(folder, JSON.createObjectNode().put("fileName", folder).put("action", "folder").putNull("fileId"));
            }
        }
        ArrayNode files = r.putArray("files");
        String next = null;
        for (Map.Entry<String, ObjectNode> e : entries.tailMap(a.path("startFileName").asText(""), true).entrySet()) {
            if (files.size() == a.path("maxFileCount").asInt(pageSize)) {
                next = e.getKey();
                break;
            }
            files.add(e.getValue());
        }
        return r.put("nextFileName", next);
    }

    private static String sha1(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectNode fileJson(String name, StoredFile f, String action) {
        return JSON.createObjectNode().put("fileName", name).put("fileId", f.id).put("action", action)
            .put("contentLength", f.data.length).put("uploadTimestamp", f.time);
    }

    private static void reply(HttpExchange ex, JsonNode json) throws IOException {
        byte[] out = JSON.writeValueAsBytes(json);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }
}
