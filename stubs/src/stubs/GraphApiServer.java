/*
 * Stand-in for the Facebook Graph API (what the driver's Graph operations talk to), on loopback. It
 * keeps objects (JSON objects by id) and edges (an object's ordered list of child ids, by "id/edge")
 * in memory, seeded from a JSON data file (stubs/graph-data.json: "tokens", "objects", "edges"), and
 * accepts the tokens of its TokenStore (the data file's, and those a sign-in stand-in sharing the
 * store issues). Paths may begin with a version (/v11.0/); "me" is the token's owner.
 *  - GET /{id}[?fields=...]: the object with the fields asked for (all when none), always with its
 *    id. A field is a stored value (a{b,c} keeps b and c of it) or an edge, given as
 *    {"data":[...]} with its first limit(n) items (25 without) and, for summary(true),
 *    "summary":{"total_count":N}; a field the object lacks is left out.
 *  - GET /{id}/{edge}[/{sub}]: the edge's objects, newest first, with fields, since/until (on
 *    created_time, ISO or Unix seconds), limit (25) and offset; {"data":[...],"paging":{"next":url}}
 *    where next (the same request with the next offset, on this server) is there only while rows
 *    remain. posts and published_posts read the feed edge.
 *  - POST /{id}/{edge}: a new object from the form or query fields (names in lower case), from the
 *    token's owner, created now, first on the edge ({"id":...}); likes adds the owner to the edge
 *    ({"success":true}). A post's link or attached_media gives its attachments (data[].url or
 *    data[].target.id).
 *  - POST /{id}/photos and /{id}/videos: an upload, as multipart/form-data (its file part kept as a
 *    data: URL) or as url= (photos) or file_url= (videos): a new object whose source is the file or
 *    the link, with the other fields ({"id":...}); a photo unless published=false also gets a post on
 *    the feed ({"id":...,"post_id":...}). No file or link: 324, "Requires upload file".
 *  - The sign-in (SignInService) answers /dialog/oauth and /oauth/access_token on the same port.
 *  - DELETE /{id}: removes the object from the store and every edge.
 *  - GET /{id}/insights[/{metric,...}] (or ?metric=..., or video_insights): {"data":[{name, period,
 *    title, description, id, values:[{value, end_time}]}]}, computed from the stored objects for
 *    each day that ends by until (end_time: the next day, 08:00 UTC), over the period's days (day 1,
 *    week 7, days_28 28; lifetime and range: one value); names ignore case, none means all. An
 *    object: page_engaged_users, page_post_engagements, page_fans and
 *    page_consumptions_by_consumption_type (its posts by kind); an object of type application:
 *    api_calls (the requests received), one element per time ({name, period, time, values:[{value}]}).
 *  - Ad report jobs: POST /{ad account}/insights stores a job, complete at once ({"report_run_id"});
 *    GET /{run} is the job (async_status, async_percent_completion); GET /{run}/insights sums the
 *    daily stats of the account's ads within the job's time_range (a row per ad for level=ad).
 *  - Errors are {"error":{"message","type","code","fbtrace_id"}} with status 400: no token (104),
 *    an unknown token (190), an unknown object (100), and, once setRateLimit allows a token only so
 *    many calls in a time window, a call beyond them (4, "Application request limit reached").
 *  - GET /media/photo: a 1x1 PNG; any other /media/ path: a web page (links for a post to name).
 *  - requests() lists the requests received (method, path and query), in order.
 * Start: GraphApiServer PORT [DATAFILE]
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves Graph API replies from in-memory maps on loopback. The constructor loads tokens, objects
 * and edges from the seed file and mounts a synchronized JSON handler on "/" and a separate media
 * handler, so start() must come after construction. Because that handler is synchronized, the
 * maps, the request log and the rate windows are touched by one exchange at a time. Each exchange
 * is logged before any check, and its query, form and multipart fields are merged into one map. A
 * leading version is then stripped, and the call passes the sign-in, token and rate checks before
 * going on to insights, render, list, upload, create or remove. Object ids and report-run ids are
 * both numbered from the one lastId counter.
 */
public class GraphApiServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final Pattern MODIFIER = Pattern.compile("\\.(\\w+)\\(([^)]*)\\)");

    static final class Failure extends RuntimeException {
        final String type;
        final int code;

        Failure(String type, int code, String message) {
            super(message);
            this.type = type;
            this.code = code;
        }
    }

    /** A field asked for: its name, its modifiers (limit, summary) and the fields asked of it. */
    private static final class Field {
        String name;
        final Map<String, String> modifiers = new LinkedHashMap<>();
        List<Field> fields;
    }

    private final HttpServer server;
    private final TokenStore tokens;
    private final SignInService signIn;
    private final Map<String, ObjectNode> objects = new LinkedHashMap<>();
    private final Map<String, List<String>> edges = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Long> requestTimes = new ArrayList<>();
    private final Map<String, List<Long>> calls = new LinkedHashMap<>();
    private int rateCalls;
    private long rateWindow;
    private int lastId;

    public GraphApiServer(int port, File data, TokenStore tokens) throws IOException {
        this.tokens = tokens;
        JsonNode seed = JSON.readTree(data);
        seed.path("tokens").fields().forEachRemaining(e -> tokens.put(e.getKey(), e.getValue().asText()));
        seed.path("objects").fields().forEachRemaining(e -> objects.put(e.getKey(), (ObjectNode) e.getValue()));
        seed.path("edges").fields().forEachRemaining(e -> {
            List<String> ids = new ArrayList<>();
            e.getValue().forEach(id -> ids.add(id.asText()));
            edges.put(e.getKey(), ids);
        });
        signIn = new SignInService(tokens, seed.path("signin"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/media/", GraphApiServer::media);
    }

    public static void main(String[] args) throws IOException {
        GraphApiServer s = new GraphApiServer(Integer.parseInt(args[0]),
            new File(args.length > 1 ? args[1] : "stubs/graph-data.json"), new TokenStore());
        s.start();
        System.out.println("Graph API stand-in on " + s.url() + " (connection property URL=" + s.url() + ")");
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

    /** The sign-in stand-in that answers beside this one. */
    public SignInService getSignIn() {
        return signIn;
    }

    /** The requests received so far: "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Allows each token at most calls requests in any window of millis milliseconds (0 calls: no limit). */
    public synchronized void setRateLimit(int calls, long millis) {
        rateCalls = calls;
        rateWindow = millis;
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        int status = 200;
        JsonNode reply;
        try {
            reply = answer(x);
        } catch (Failure f) {
            status = 400;
            ObjectNode error = JSON.createObjectNode();
            error.putObject("error").put("message", f.getMessage()).put("type", f.type).put("code", f.code)
                .put("fbtrace_id", "stand-in");
            reply = error;
        }
        byte[] body = JSON.writeValueAsBytes(reply);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(x.getResponseHeaders().containsKey("Location") ? 302 : status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private static void media(HttpExchange x) throws IOException {
        boolean png = x.getRequestURI().getPath().equals("/media/photo");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (png) {
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", body);
        } else {
            body.writeBytes("<html><body>A page</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        x.getResponseHeaders().set("Content-Type", png ? "image/png" : "text/html");
        x.sendResponseHeaders(200, body.size());
        x.getResponseBody().write(body.toByteArray());
        x.close();
    }

    private JsonNode answer(HttpExchange x) throws IOException {
        String method = x.getRequestMethod();
        requests.add(method + " " + x.getRequestURI().getRawPath() + (x.getRequestURI().getRawQuery() == null ? "" : "?" + x.getRequestURI().getRawQuery()));
        requestTimes.add(System.currentTimeMillis() / 1000);
        Map<String, String> params = form(x.getRequestURI().getRawQuery());
        if ("POST".equals(method) && String.valueOf(x.getRequestHeaders().getFirst("Content-Type"))
                .startsWith("application/x-www-form-urlencoded")) {
            params.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        multipart(x, params);
        String path = x.getRequestURI().getPath().replaceAll("^/+", "");
        String version = path.matches("v[0-9.]+(/.*)?") ? path.substring(0, path.indexOf('/') < 0 ? path.length() : path.indexOf('/') + 1) : "";
        path = path.substring(version.length());
        if (signIn.handles(path)) {
            return signIn.answer(x, path, params);
        }
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            throw new Failure("OAuthException", 104, "An access token is required to request this resource.");
        }
        String me = tokens.owner(token);
        if (me == null) {
            throw new Failure("OAuthException", 190, "Invalid OAuth access token - Cannot parse access token");
        }
        if (rateCalls > 0) {
            long now = System.currentTimeMillis();
            List<Long> recent = calls.computeIfAbsent(token, k -> new ArrayList<>());
            recent.removeIf(t -> t <= now - rateWindow);
            if (recent.size() >= rateCalls) {
                throw new Failure("OAuthException", 4, "(#4) Application request limit reached");
            }
            recent.add(now);
        }
        String[] segments = path.split("/", 2);
        String id = "me".equals(segments[0]) ? me : segments[0];
        // Any accepted token may read, post to or delete any stored object here, because nothing
        // checks the token's permissions or the object's owner. The Graph API refuses calls that
        // the token's permissions do not cover.
        ObjectNode object = find(id);
        String edge = segments.length > 1 ? segments[1] : null;
        if (edge != null && edge.matches("posts|published_posts")) {
            edge = "feed";
        }
        if (edge != null && edge.matches("(video_)?insights(/.*)?")) {
            return insights(id, object, edge, method, params);
        }
        switch (method) {
            case "GET":
                return edge == null ? render(id, object, parseFields(params.get("fields")))
                    : list(id, edge, params, x.getRequestURI().getRawQuery(), version + path);
            case "POST":
                if (edge == null) {
                    throw new Failure("GraphMethodException", 100, "Unsupported post request.");
                }
                return edge.matches("photos|videos") ? upload(id, edge, params, me) : create(id, edge, params, me);
            case "DELETE":
                remove(id);
                return JSON.createObjectNode().put("success", true);
            default:
                throw new Failure("GraphMethodException", 100, "Unsupported method " + method);
        }
    }

    /**
     * Insights of an object (GET /{id}/insights[/{metric,...}] or ?metric=..., also video_insights),
     * an ad report job (POST /{ad account}/insights) or the rows of a finished job (GET /{run}/insights).
     */
    private JsonNode insights(String id, ObjectNode object, String edge, String method, Map<String, String> params) {
        if ("POST".equals(method)) {
            String run = "run_" + (++lastId + 1000);
            // The job is stored already finished, at 100 percent. A client polling GET /{run}
            // therefore never sees the not-started or running states that the Graph API reports
            // while an async report is still being built.
            ObjectNode job = JSON.createObjectNode().put("account", id).put("async_status", "Job Completed").put("async_percent_completion", 100);
            params.forEach((name, value) -> job.put(name.toLowerCase(), value));
            objects.put(run, job);
            return JSON.createObjectNode().put("report_run_id", run);
        }
        if (object.has("async_status")) {
            return report(object);
        }
        boolean app = "application".equals(object.path("type").asText());
        String period = params.getOrDefault("period", app ? "daily" : "day");
        long until = time(params.getOrDefault("until", params.get("from")), System.currentTimeMillis() / 1000);
        long since = time(params.get("since"), until - 86400);
        String asked = edge.contains("/") ? edge.substring(edge.indexOf('/') + 1) : params.getOrDefault("metric", "");
        List<String> names = asked.isEmpty() ? new ArrayList<>(app ? List.of("api_calls") : List.of("page_consumptions_by_consumption_type",
            "page_engaged_users", "page_fans", "page_post_engagements")) : List.of(asked.toLowerCase().split(","));
        ArrayNode data = JSON.createArrayNode();
        for (String name : names) {
            ArrayNode values = JSON.createArrayNode();
            if (period.matches("lifetime|range")) {
                values.add(JSON.createObjectNode().set("value", metric(id, name, period.equals("range") ? since : 0, until)));
            } else {
                // One value per day that ends by until (end_time: the next day, 08:00 UTC), each over the period's days up to it.
                int days = period.equals("week") ? 7 : period.equals("days_28") ? 28 : 1;
                for (long day = since - Math.floorMod(since, 86400); day + 86400 <= until; day += 86400) {
                    values.add(JSON.createObjectNode().put("end_time", OffsetDateTime.ofInstant(java.time.Instant.ofEpochSecond(day + 86400 + 8 * 3600),
                        ZoneOffset.UTC).format(TIME)).set("value", metric(id, name, day - (days - 1) * 86400L, day + 86400)));
                }
            }
            if (app) {
                values.forEach(v -> data.add(JSON.createObjectNode().put("name", name).put("period", period)
                    .put("time", v.path("end_time").asText(OffsetDateTime.ofInstant(java.time.Instant.ofEpochSecond(until), ZoneOffset.UTC).format(TIME)))
                    .set("values", JSON.createArrayNode().add(JSON.createObjectNode().set("value", v.get("value"))))));
            } else {
                data.add(JSON.createObjectNode().put("name", name).put("period", period).put("title", name.replace('_', ' '))
                    .put("description", "The " + name.replace('_', ' ') + " of the stand-in's stored objects.").put("id", id + "/insights/" + name + "/" + period)
                    .set("values", values));
            }
        }
        return JSON.createObjectNode().set("data", data);
    }

    /**
     * A metric over the times [start, end): for an object, from its feed posts, their comments and
     * its likes; for an application, from the requests this stand-in received.
     */
    private JsonNode metric(String id, String name, long start, long end) {
        List<ObjectNode> posts = new ArrayList<>(), comments = new ArrayList<>();
        for (String post : edges.getOrDefault(id + "/feed", List.of())) {
            if (objects.containsKey(post)) {
                posts.add(objects.get(post));
                edges.getOrDefault(post + "/comments", List.of()).stream().filter(objects::containsKey).forEach(c -> comments.add(objects.get(c)));
            }
        }
        posts.removeIf(o -> !within(o, start, end));
        comments.removeIf(o -> !within(o, start, end));
        switch (name) {
            case "api_calls":
                return JSON.getNodeFactory().numberNode(requestTimes.stream().filter(t -> t >= start && t < end).count());
            case "page_consumptions_by_consumption_type":
                ObjectNode kinds = JSON.createObjectNode();
                for (ObjectNode post : posts) {
                    String type = post.path("type").asText();
                    String kind = type.equals("photo") ? "photo view" : type.equals("video") ? "video play" : post.has("link") ? "link clicks" : "other clicks";
                    kinds.put(kind, kinds.path(kind).asInt() + 1);
                }
                return kinds;
            case "page_engaged_users":
                return JSON.getNodeFactory().numberNode(comments.stream().map(c -> c.path("from").path("id").asText()).distinct().count());
            case "page_fans":
                return JSON.getNodeFactory().numberNode(edges.getOrDefault(id + "/likes", List.of()).size());
            case "page_post_engagements":
                return JSON.getNodeFactory().numberNode(comments.size());
            default:
                throw new Failure("OAuthException", 100, "(#100) The value must be a valid insights metric");
        }
    }

    /** The fields of a multipart/form-data body: a text part as its text, a file part as a data: URL (its Content-Type, base64). */
    private static void multipart(HttpExchange x, Map<String, String> params) throws IOException {
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            return;
        }
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1).trim()))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) {
                continue;
            }
            String head = part.substring(0, end);
            String text = part.substring(end + 4);
            byte[] content = (text.endsWith("\r\n") ? text.substring(0, text.length() - 2) : text).getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileType = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
            params.put(name.group(1).toLowerCase(), head.contains("filename=") ? "data:" + (fileType.find() ? fileType.group(1).trim()
                : "application/octet-stream") + ";base64," + Base64.getEncoder().encodeToString(content) : new String(content, StandardCharsets.UTF_8));
        }
    }

    /** A post's link ({"data":[{"url":link}]}) or attached_media ([{"media_fbid":id}, ...]) as its attachments ({"data":[{"target":{"id":id}}]}). */
    private static void attachMedia(ObjectNode object) {
        if (object.has("link")) {
            object.putObject("attachments").putArray("data").addObject().put("url", object.get("link").asText());
        }
        if (object.has("attached_media")) {
            ArrayNode data = object.putObject("attachments").putArray("data");
            try {
                JSON.readTree(object.get("attached_media").asText()).forEach(m -> data.addObject().putObject("target").put("id", m.path("media_fbid").asText()));
            } catch (IOException e) {
                throw new Failure("OAuthException", 100, "(#100) attached_media is not valid JSON");
            }
        }
    }

    /** An upload to the photos or videos of an object (see the header). */
    private JsonNode upload(String parent, String edge, Map<String, String> params, String me) {
        String source = params.getOrDefault("source", params.getOrDefault("url", params.get("file_url")));
        if (source == null) {
            throw new Failure("OAuthException", 324, "(#324) Requires upload file");
        }
        Map<String, String> fields = new LinkedHashMap<>(params);
        fields.keySet().removeAll(List.of("url", "file_url"));
        fields.put("source", source);
        if (params.containsKey("caption")) {
            fields.put("name", params.get("caption"));
        }
        ObjectNode reply = (ObjectNode) create(parent, edge, fields, me);
        if ("photos".equals(edge) && !"false".equals(params.get("published"))) {
            Map<String, String> post = new LinkedHashMap<>();
            post.put("object_id", reply.get("id").asText());
            if (params.containsKey("caption")) {
                post.put("message", params.get("caption"));
            }
            reply.put("post_id", create(parent, "feed", post, me).get("id").asText());
        }
        return reply;
    }

    private static boolean within(ObjectNode object, long start, long end) {
        long t = time(object.path("created_time").asText(null), 0);
        return t >= start && t < end;
    }

    /**
     * The rows of a finished ad report job: one per ad of the account (level=ad) or one for the
     * account, summing the daily stats of its ads within the job's time_range (both days included).
     */
    private JsonNode report(ObjectNode job) {
        JsonNode range = parse(job.path("time_range").asText("{}"));
        String since = range.path("since").asText("0000-01-01"), until = range.path("until").asText("9999-12-31");
        ArrayNode data = JSON.createArrayNode();
        ObjectNode total = null;
        for (String ad : edges.getOrDefault(job.path("account").asText() + "/ads", List.of())) {
            ObjectNode row = "ad".equals(job.path("level").asText()) || total == null ? JSON.createObjectNode() : total;
            if (row != total) {
                row.put("account_id", objects.get(job.path("account").asText()).path("account_id").asText()).put("date_start", since).put("date_stop", until);
                if ("ad".equals(job.path("level").asText())) {
                    row.put("ad_id", ad).put("ad_name", objects.get(ad).path("name").asText());
                } else {
                    total = row;
                }
                data.add(row);
            }
            for (JsonNode day : objects.get(ad).path("stats")) {
                if (day.path("date").asText().compareTo(since) >= 0 && day.path("date").asText().compareTo(until) <= 0) {
                    day.fields().forEachRemaining(f -> {
                        if (f.getValue().isNumber()) {
                            row.put(f.getKey(), row.path(f.getKey()).asLong() + f.getValue().asLong());
                        }
                    });
                    day.path("actions").fields().forEachRemaining(f -> {
                        ArrayNode actions = row.has("actions") ? (ArrayNode) row.get("actions") : row.putArray("actions");
                        ObjectNode action = null;
                        for (JsonNode a : actions) {
                            action = a.path("action_type").asText().equals(f.getKey()) ? (ObjectNode) a : action;
                        }
                        if (action == null) {
                            action = actions.addObject().put("action_type", f.getKey()).put("value", "0");
                        }
                        action.put("value", String.valueOf(action.path("value").asLong() + f.getValue().asLong()));
                    });
                }
            }
        }
        return JSON.createObjectNode().set("data", data);
    }

    private static JsonNode parse(String json) {
        try {
            return JSON.readTree(json.replace('\'', '"'));
        } catch (IOException e) {
            throw new Failure("OAuthException", 100, "(#100) time_range is not valid JSON");
        }
    }

    private ObjectNode find(String id) {
        ObjectNode object = objects.get(id);
        if (object == null) {
            throw new Failure("GraphMethodException", 100, "Unsupported get request. Object with ID '" + id
                + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation");
        }
        return object;
    }

    /** The object with the fields asked for (every stored value when fields is null) and its id. */
    private ObjectNode render(String id, ObjectNode object, List<Field> fields) {
        ObjectNode out = JSON.createObjectNode();
        out.put("id", id);
        if (fields == null) {
            out.setAll(object);
            return out;
        }
        for (Field f : fields) {
            JsonNode value = object.get(f.name);
            if (value != null) {
                out.set(f.name, select(value, f.fields));
            } else if (edges.containsKey(id + "/" + f.name) || !f.modifiers.isEmpty()) {
                List<String> ids = edges.getOrDefault(id + "/" + f.name, List.of());
                ObjectNode summary = JSON.createObjectNode();
                ArrayNode data = summary.putArray("data");
                int limit = Integer.parseInt(f.modifiers.getOrDefault("limit", "25"));
                for (String child : ids.subList(0, Math.min(limit, ids.size()))) {
                    data.add(render(child, find(child), f.fields));
                }
                if ("true".equals(f.modifiers.get("summary"))) {
                    summary.putObject("summary").put("total_count", ids.size());
                }
                out.set(f.name, summary);
            }
        }
        return out;
    }

    /** A stored value with only the sub-fields asked for (of an object, or of each object of an array). */
    private static JsonNode select(JsonNode value, List<Field> fields) {
        if (fields == null) {
            return value;
        }
        if (value.isArray()) {
            ArrayNode out = JSON.createArrayNode();
            value.forEach(v -> out.add(select(v, fields)));
            return out;
        }
        if (!value.isObject()) {
            return value;
        }
        ObjectNode out = JSON.createObjectNode();
        for (Field f : fields) {
            if (value.has(f.name)) {
                out.set(f.name, select(value.get(f.name), f.fields));
            }
        }
        return out;
    }

    private JsonNode list(String id, String edge, Map<String, String> params, String query, String path) {
        List<Field> fields = parseFields(params.get("fields"));
        long since = time(params.get("since"), Long.MIN_VALUE), until = time(params.get("until"), Long.MAX_VALUE);
        List<String> ids = new ArrayList<>();
        for (String child : edges.getOrDefault(id + "/" + edge, List.of())) {
            JsonNode created = objects.containsKey(child) ? objects.get(child).get("created_time") : null;
            long t = created == null ? 0 : time(created.asText(), 0);
            if (objects.containsKey(child) && (created == null || t >= since && t <= until)) {
                ids.add(child);
            }
        }
        int limit = Integer.parseInt(params.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        ObjectNode out = JSON.createObjectNode();
        ArrayNode data = out.putArray("data");
        for (String child : ids.subList(Math.min(offset, ids.size()), Math.min(offset + limit, ids.size()))) {
            data.add(render(child, objects.get(child), fields));
        }
        // Paging here holds only an offset-based next link. The Graph API's edge replies also
        // carry cursors (before and after) and a previous link, which this never gives.
        ObjectNode paging = out.putObject("paging");
        if (offset + limit < ids.size()) {
            String rest = query == null ? "" : query.replaceAll("(^|&)offset=[^&]*", "");
            paging.put("next", url() + "/" + path + "?" + rest + "&offset=" + (offset + limit));
        }
        return out;
    }

    private JsonNode create(String parent, String edge, Map<String, String> params, String me) {
        List<String> children = edges.computeIfAbsent(parent + "/" + edge, k -> new ArrayList<>());
        if ("likes".equals(edge)) {
            if (!children.contains(me)) {
                children.add(0, me);
            }
            return JSON.createObjectNode().put("success", true);
        }
        String id = parent + "_" + (++lastId + 1000);
        ObjectNode object = JSON.createObjectNode();
        params.forEach((name, value) -> {
            if (!name.matches("access_token|appsecret_proof|method")) {
                object.put(name.toLowerCase(), value);
            }
        });
        attachMedia(object);
        ObjectNode from = object.putObject("from").put("id", me);
        if (objects.containsKey(me) && objects.get(me).has("name")) {
            from.put("name", objects.get(me).get("name").asText());
        }
        String now = OffsetDateTime.now(ZoneOffset.UTC).format(TIME);
        object.put("created_time", now).put("updated_time", now);
        objects.put(id, object);
        children.add(0, id);
        return JSON.createObjectNode().put("id", id);
    }

    private void remove(String id) {
        objects.remove(id);
        edges.values().forEach(ids -> ids.remove(id));
        edges.keySet().removeIf(key -> key.startsWith(id + "/"));
    }

    /** The fields parameter: name[.limit(n)][.summary(true)][{fields}], ..., or null when there is none. */
    private static List<Field> parseFields(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        List<Field> fields = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ',';
            if (c == '{' || c == '(') {
                depth++;
            } else if (c == '}' || c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String spec = text.substring(start, i).trim();
                start = i + 1;
                if (spec.isEmpty()) {
                    continue;
                }
                Field f = new Field();
                int brace = spec.indexOf('{');
                if (brace >= 0) {
                    f.fields = parseFields(spec.substring(brace + 1, spec.lastIndexOf('}')));
                    spec = spec.substring(0, brace);
                }
                Matcher m = MODIFIER.matcher(spec);
                while (m.find()) {
                    f.modifiers.put(m.group(1), m.group(2));
                }
                f.name = spec.replaceAll("\\..*", "").trim();
                fields.add(f);
            }
        }
        return fields;
    }

    /** A time (ISO, as created_time, or Unix seconds) in Unix seconds, or the default when none is given. */
    private static long time(String text, long none) {
        if (text == null || text.isEmpty()) {
            return none;
        }
        if (text.matches("[0-9]+")) {
            return Long.parseLong(text);
        }
        try {
            return OffsetDateTime.parse(text, TIME).toEpochSecond();
        } catch (RuntimeException e) {
            return java.time.LocalDate.parse(text.substring(0, 10)).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
