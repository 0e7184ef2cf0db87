/*
 * Talks to an object store's JSON API over one shared HttpClient. The first request that needs
 * credentials runs authorize, which trades the key for an account id, an API URL, a download URL
 * and a token, and every later request reuses them. Management calls build their body with args
 * and post it with call; json and check turn each reply into a tree or an exception. Listings keep
 * their results in instance lists and their page position in markers, so one client holds one
 * listing of each kind at a time.
 */
package RenvaVio;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A client of a bucket-id object store over its native JSON API (the B2 layout): b2_authorize_account
 * with the key, then POST {apiUrl}/b2api/v2/b2_* calls, uploads to the URL that b2_get_upload_url hands
 * out, and downloads by name from {downloadUrl}/file/bucketName/fileName. Buckets are addressed by id.
 * A listing starts over when its marker is empty and adds each further page to its list.
 */
public class StorageClient {
    /**
     * Shared by all instances; each request sets its own Authorization header.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Sent as the content checksum header of the bodiless upload in createObject.
     */
    private static final String EMPTY_SHA1 = "da39a3ee5e6b4b0d3255bfef95601890afd80709";

    private final String authUrl;
    private final String key;
    /**
     * These four stay null until authorize fills them all from one reply; a non-null token is the
     * sign that the other three are set.
     */
    private String accountId;
    private String token;
    private String apiUrl;
    private String downloadUrl;

    /**
     * Result lists that the list methods fill and the getters hand out as they are, so a caller
     * holding one sees later pages arrive in that same list.
     */
    private final List<BucketInfo> buckets = new ArrayList<BucketInfo>();
    private final List<String> objects = new ArrayList<String>();
    private final List<UploadInfo> uploads = new ArrayList<UploadInfo>();
    /**
     * listOptions holds the prefix, delimiter and page marker of listObjects; uploadOptions is
     * used here only for the marker of listUploads.
     */
    private final ListOptions listOptions = new ListOptions();
    private final TransferOptions uploadOptions = new TransferOptions();

    /**
     * @param config the URL of the store's authorization service (null: https://api.backblazeb2.com)
     * @param key the application key as "keyId:applicationKey"
     */
    public StorageClient(Object config, Object key) {
        // A null config falls back to the default authorization host; a null key becomes empty
        // text, which authorize still sends, encoded, as Basic credentials.
        this.authUrl = config == null ? "https://api.backblazeb2.com" : config.toString();
        this.key = key == null ? "" : key.toString();
    }

    /**
     * Null counts as empty text: lengthOf(null) is 0, and compareText(null, "a") is below zero, as
     * "".compareTo("a") is.
     */
    protected int lengthOf(String s) {
        return s == null ? 0 : s.length();
    }

    protected int compareText(String a, String b) {
        return (a == null ? "" : a).compareTo(b == null ? "" : b);
    }

    public List<BucketInfo> getBuckets() {
        return buckets;
    }

    /** The names that the listing found: files, and folders ending in the delimiter. */
    public List<String> getObjects() {
        return objects;
    }

    public List<UploadInfo> getUploads() {
        return uploads;
    }

    public void setPrefix(String prefix) {
        listOptions.prefix = prefix;
    }

    public void setDelimiter(String delimiter) {
        listOptions.delimiter = delimiter;
    }

    public void setMarker(String marker) {
        listOptions.marker = marker;
    }

    public String getMarker() {
        return listOptions.marker;
    }

    public String getUploadMarker() {
        return uploadOptions.marker;
    }

    public void listBuckets() {
        // args() is evaluated before its put argument, so authorize has set accountId by the time
        // it is read, even on the first call.
        JsonNode r = call("b2_list_buckets", args().put("accountId", accountId));
        // Each call replaces the whole bucket list; the reply is read as a single page.
        buckets.clear();
        for (JsonNode b : r.path("buckets"))
            buckets.add(new BucketInfo(b.path("bucketName").asText(), b.path("bucketId").asText()));
    }

    /** Creates a bucket of the given type (empty: private) and returns its id. */
    public String createBucket(String name, String type) {
        // An empty type becomes allPrivate; a reply without bucketId yields empty text, not null.
        return call("b2_create_bucket", args().put("accountId", accountId).put("bucketName", name)
            .put("bucketType", type.isEmpty() ? "allPrivate" : type)).path("bucketId").asText();
    }

    public void deleteBucket(String bucketId) {
        call("b2_delete_bucket", args().put("accountId", accountId).put("bucketId", bucketId));
    }

    public void listObjects(String bucketId) {
        // An empty marker starts a new listing and drops the earlier names; any other marker
        // continues the listing and appends this page.
        if (listOptions.marker.isEmpty())
            objects.clear();
        ObjectNode a = args().put("bucketId", bucketId);
        // putIfSet leaves out empty values, so the first page begins at the start of the bucket.
        putIfSet(a, "startFileName", listOptions.marker);
        putIfSet(a, "prefix", listOptions.prefix);
        putIfSet(a, "delimiter", listOptions.delimiter);
        JsonNode r = call("b2_list_file_names", a);
        for (JsonNode f : r.path("files"))
            objects.add(f.path("fileName").asText());
        // The next start name, or "" when the reply has none or it is null, which marks the end.
        // For example, nextFileName "c" sets the marker to "c"; the next call sends startFileName
        // "c" and appends; a final null resets it to "". A loop that runs while getMarker() is not
        // empty reads the whole listing.
        listOptions.marker = text(r, "nextFileName");
    }

    public void listUploads(String bucketId) {
        // Same paging as listObjects, keyed by file id instead of file name.
        if (uploadOptions.marker.isEmpty())
            uploads.clear();
        ObjectNode a = args().put("bucketId", bucketId);
        putIfSet(a, "startFileId", uploadOptions.marker);
        JsonNode r = call("b2_list_unfinished_large_files", a);
        for (JsonNode f : r.path("files"))
            uploads.add(new UploadInfo(f.path("fileId").asText(), f.path("action").asText()));
        uploadOptions.marker = text(r, "nextFileId");
    }

    public void abortUpload(String fileId) {
        call("b2_cancel_large_file", args().put("fileId", fileId));
    }

    /** Finishes an unfinished upload with the parts it holds. */
    public void completeUpload(String fileId) {
        // Up to 1000 parts are requested in one call; their contentSha1 values go into
        // partSha1Array in the order the listing returns them.
        JsonNode parts = call("b2_list_parts", args().put("fileId", fileId).put("maxPartCount", 1000));
        ObjectNode a = args().put("fileId", fileId);
        ArrayNode sha1s = a.putArray("partSha1Array");
        for (JsonNode p : parts.path("parts"))
            sha1s.add(p.path("contentSha1").asText());
        call("b2_finish_large_file", a);
    }

    public void deleteObject(String bucketId, String path) {
        // The store returns the first name at or after path, so the name must be compared to tell
        // an exact match from the next file.
        JsonNode files = call("b2_list_file_names", args().put("bucketId", bucketId)
            .put("startFileName", path).put("maxFileCount", 1)).path("files");
        // An empty listing, or a different first name, counts as not found with status 404.
        if (files.size() == 0 || !path.equals(files.get(0).path("fileName").asText()))
            throw new ConnectorException(404, "File not found: " + path);
        // Deletes the version whose id that one-file listing returned.
        call("b2_delete_file_version", args().put("fileName", path)
            .put("fileId", files.get(0).path("fileId").asText()));
    }

    /** Creates an empty object (a folder when the path ends in "/"). */
    public void createObject(String bucketId, String path) {
        // The upload URL comes with its own token, which replaces the account token in the upload
        // request.
        JsonNode target = call("b2_get_upload_url", args().put("bucketId", bucketId));
        // json is used here only for its checks: a non-200 status or an unreadable reply throws,
        // and the parsed reply is dropped.
        json(send(HttpRequest.newBuilder(URI.create(target.path("uploadUrl").asText()))
            .header("Authorization", target.path("authorizationToken").asText())
            .header("X-Bz-File-Name", PlatformUtils.encodeUrlPath(path))
            .header("Content-Type", "b2/x-auto")
            .header("X-Bz-Content-Sha1", EMPTY_SHA1)
            .POST(HttpRequest.BodyPublishers.noBody())));
    }

    /** Downloads an object by bucket name and path. */
    public byte[] getObject(String bucketName, String path) {
        // check throws on any status but 200, so a missing object raises a ConnectorException with
        // code 404 instead of returning.
        return check(send(download(bucketName, path).GET())).body();
    }

    public boolean objectExists(String bucketName, String path) {
        // HEAD asks only for the status: 404 means absent, 200 means present, and any other status
        // throws through check.
        HttpResponse<byte[]> r = send(download(bucketName, path).method("HEAD", HttpRequest.BodyPublishers.noBody()));
        if (r.statusCode() == 404)
            return false;
        check(r);
        return true;
    }

    private HttpRequest.Builder download(String bucketName, String path) {
        // Authorizing first makes sure downloadUrl and token are set; the bucket name and the path
        // each go through encodeUrlPath on their own.
        authorize();
        return HttpRequest.newBuilder(URI.create(downloadUrl + "/file/" + PlatformUtils.encodeUrlPath(bucketName)
            + "/" + PlatformUtils.encodeUrlPath(path))).header("Authorization", token);
    }

    private ObjectNode args() {
        // Every API call builds its arguments here, and that is why call finds apiUrl and token
        // set without authorizing itself.
        authorize();
        return JSON.createObjectNode();
    }

    private void authorize() {
        // Once a token is set it is kept for the life of the client, so the authorization request
        // is sent at most once.
        if (token != null)
            return;
        // The key goes as HTTP Basic credentials, its UTF-8 bytes in Base64: "id:key" becomes
        // "aWQ6a2V5".
        JsonNode r = json(send(HttpRequest.newBuilder(URI.create(authUrl + "/b2api/v2/b2_authorize_account"))
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)))
            .GET()));
        // Missing fields become empty text, not null; a missing token therefore still stops
        // authorize from running again.
        accountId = r.path("accountId").asText();
        apiUrl = r.path("apiUrl").asText();
        downloadUrl = r.path("downloadUrl").asText();
        token = r.path("authorizationToken").asText();
    }

    private JsonNode call(String name, ObjectNode args) {
        // The token goes bare in Authorization, with no scheme, and the arguments go as the JSON
        // body.
        return json(send(HttpRequest.newBuilder(URI.create(apiUrl + "/b2api/v2/" + name))
            .header("Authorization", token)
            .POST(HttpRequest.BodyPublishers.ofString(args.toString()))));
    }

    private static HttpResponse<byte[]> send(HttpRequest.Builder request) {
        try {
            // Any failure to send or receive, an interrupt included, becomes a ConnectorException
            // with code 0, which no HTTP status uses.
            return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (Exception e) {
            throw new ConnectorException(e, 0, ConnectorException.messageOf(e));
        }
    }

    /** Raises an error response ({"status","code","message"}) as a ConnectorException with the status as code. */
    private static HttpResponse<byte[]> check(HttpResponse<byte[]> r) {
        // Only 200 counts as success; any other status, 2xx included, throws.
        if (r.statusCode() == 200)
            return r;
        // For example, a 400 whose body has code "x" and message "y" throws "x: y", and a 400 with
        // no JSON body throws "HTTP 400".
        String message = "HTTP " + r.statusCode();
        try {
            JsonNode e = JSON.readTree(r.body());
            if (e.has("code"))
                message = e.path("code").asText() + ": " + e.path("message").asText();
        } catch (Exception ignored) {
            // Not a JSON error body (a HEAD answer has none): the status says it all.
        }
        throw new ConnectorException(r.statusCode(), message);
    }

    private static JsonNode json(HttpResponse<byte[]> r) {
        try {
            // check runs before parsing, so an error reply throws with its status, not as bad
            // JSON.
            return JSON.readTree(check(r).body());
        } catch (java.io.IOException e) {
            throw new ConnectorException(e, 0, "Bad JSON response: " + ConnectorException.messageOf(e));
        }
    }

    private static void putIfSet(ObjectNode args, String name, String value) {
        // Null and empty are both left out of the request.
        if (value != null && !value.isEmpty())
            args.put(name, value);
    }

    private static String text(JsonNode node, String name) {
        // Missing, null and non-text fields all read as "", which the list methods take as the
        // last page.
        return node.path(name).isTextual() ? node.path(name).textValue() : "";
    }
}
