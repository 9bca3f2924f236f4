/*
 * Stands in for the institute's REST server ("samweb"), which cannot be had here. It listens on
 * 127.0.0.1 (JDK com.sun.net.httpserver), keeps its data in memory as Gson JsonObjects loaded from
 * the class-path resource /standin/data.json, and answers only the calls the app makes, each
 * computed from the request and the stored data. Routes go by path exactly as the app's Retrofit
 * interfaces declare them; each area's routes live in an <Area>Handlers class named in AREAS.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** The areas whose routes are served: add one line per <Area>Handlers class (static register(StandInServer)). */
    private static final List<Consumer<StandInServer>> AREAS = List.of(
            AuthHandlers::register,
            ContentHandlers::register,
            EnrollHandlers::register,
            ScheduleHandlers::register,
            FileHandlers::register,
            ExamHandlers::register,
            UserHandlers::register,
            AssessmentHandlers::register,
            ShareHandlers::register,
            ListHandlers::register);

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A route's work: returns a JsonElement (sent as JSON) or a Reply. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** A non-JSON answer (file bytes, images) or a JSON answer with another HTTP status. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] bytes;
        /** Extra response headers. */
        public final Map<String, String> headers;

        public Reply(int status, String type, byte[] bytes) {
            this(status, type, bytes, Map.of());
        }

        public Reply(int status, String type, byte[] bytes, Map<String, String> headers) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
            this.headers = headers;
        }
    }

    /** One multipart/form-data part. */
    public static final class Part {
        public String name, filename, type;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public static final class Request {
        public final String method, path, contentType;
        public final Map<String, String> headers = new HashMap<>();
        /** Path template values ({flag}) and query parameters. */
        public final Map<String, String> params = new HashMap<>();
        public final byte[] raw;
        /** The JSON body (a RequestBase); empty when the body is not JSON. */
        public final JsonObject body;

        Request(String method, String path, String contentType, byte[] raw) {
            this.method = method;
            this.path = path;
            this.contentType = contentType == null ? "" : contentType;
            this.raw = raw;
            JsonObject b = new JsonObject();
            if (!this.contentType.startsWith("multipart") && raw.length > 0) {
                try {
                    JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) b = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                }
            }
            this.body = b;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The "uid" header: the caller's login id. */
        public String uid() {
            return header("uid");
        }

        public String param(String name) {
            return params.get(name);
        }

        /** body.field as an object, never null. */
        public JsonObject obj(String field) {
            JsonElement e = body.get(field);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The parts of a multipart/form-data body, by name. */
        public Map<String, Part> parts() {
            Map<String, Part> parts = new LinkedHashMap<>();
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!m.find()) return parts;
            String s = new String(raw, StandardCharsets.ISO_8859_1);
            for (String chunk : s.split("--" + Pattern.quote(m.group(1)))) {
                int split = chunk.indexOf("\r\n\r\n");
                if (split < 0) continue;
                Part p = new Part();
                for (String line : chunk.substring(0, split).split("\r\n")) {
                    Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(line);
                    Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (line.toLowerCase().startsWith("content-disposition") && n.find()) p.name = n.group(1);
                    if (line.toLowerCase().startsWith("content-disposition") && f.find()) p.filename = f.group(1);
                    if (line.toLowerCase().startsWith("content-type:")) p.type = line.substring(13).trim();
                }
                String content = chunk.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                p.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (p.name != null) parts.put(p.name, p);
            }
            return parts;
        }
    }

    private record Route(Pattern pattern, List<String> names, Handler handler) {
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Route> templates = new ArrayList<>();
    private JsonObject data;
    private long nextId;
    /** Prints one line per request (set by main). */
    public boolean verbose;

    private StandInServer(HttpServer http) {
        this.http = http;
        reset();
        for (Consumer<StandInServer> area : AREAS) area.accept(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Reloads the data file into memory, dropping every change made since. */
    public synchronized void reset() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json")) {
            if (in == null) throw new IllegalStateException("/standin/data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            resolveDates(data);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        nextId = 5000;
    }

    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+) (\\d{1,2}):(\\d{2})");

    /** Turns every "today+N HH:mm" string into the ISO instant of that local time N days from today. */
    private static void resolveDates(JsonElement e) {
        Iterable<Map.Entry<String, JsonElement>> fields = e.isJsonObject() ? e.getAsJsonObject().entrySet() : List.of();
        for (Map.Entry<String, JsonElement> f : fields) {
            JsonElement v = f.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                Matcher m = RELATIVE_DATE.matcher(v.getAsString());
                if (m.matches()) {
                    java.time.ZonedDateTime t = java.time.LocalDate.now().plusDays(Long.parseLong(m.group(1)))
                            .atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).atZone(java.time.ZoneId.systemDefault());
                    f.setValue(new com.google.gson.JsonPrimitive(t.toInstant().toString()));
                }
            } else {
                resolveDates(v);
            }
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) resolveDates(item);
        }
    }

    /** A date of the store or of a request (epoch milliseconds or an ISO-8601 instant) in milliseconds; 0 when absent. */
    public static long millis(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        String s = e.getAsString();
        return s.matches("-?\\d+") ? Long.parseLong(s) : java.time.Instant.parse(s).toEpochMilli();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.verbose = true;
        System.out.println("Stand-in server listening on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    /**
     * Serves a path as the Retrofit interface declares it ("samweb/rest/..." or "/samweb/...");
     * "{name}" segments match one path segment, read with r.param(name).
     */
    public void route(String path, Handler handler) {
        String p = path.startsWith("/") ? path : "/" + path;
        if (!p.contains("{")) {
            routes.put(p, handler);
            return;
        }
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{([^}]+)\\}").matcher(p);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(p.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(p.substring(last)));
        templates.add(new Route(Pattern.compile(regex.toString()), names, handler));
    }

    /** Whether a path (as route takes it) is served already. */
    public boolean serves(String path) {
        return routes.containsKey(path.startsWith("/") ? path : "/" + path);
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        Object result;
        int status = 200;
        String path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            Request r = new Request(ex.getRequestMethod(), path,
                    ex.getRequestHeaders().getFirst("Content-Type"), in.readAllBytes());
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) r.params.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                }
            }
            Handler h = routes.get(path);
            for (int i = 0; h == null && i < templates.size(); i++) {
                Matcher m = templates.get(i).pattern.matcher(path);
                if (m.matches()) {
                    h = templates.get(i).handler;
                    for (int g = 0; g < templates.get(i).names.size(); g++) {
                        r.params.put(templates.get(i).names.get(g), m.group(g + 1));
                    }
                }
            }
            if (h == null) {
                System.err.println("stand-in server: no handler for " + r.method + " " + path);
                status = 404;
                result = fail("NOT_FOUND", "No stand-in handler for " + path);
            } else if (path.startsWith("/samweb/rest/") && !authorized(r)) {
                result = fail("REQUEST_FAILED", "Authentication failed.");
            } else {
                synchronized (this) {
                    result = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = fail("SERVER_ERROR", String.valueOf(e));
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (result instanceof Reply reply) {
            status = reply.status;
            type = reply.type;
            bytes = reply.bytes;
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        } else {
            bytes = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** "auth" must be Base64 (no wrap) of the SHA-256 of the UTF-8 "uid" header, as the app's Constant.getAuth computes. */
    static boolean authorized(Request r) {
        return r.uid() != null && authFor(r.uid()).equals(r.header("auth"));
    }

    public static String authFor(String uid) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(uid.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers for handlers -------------------------------------------------------------

    /** The whole store (the data file as loaded, with every change since). */
    public JsonObject data() {
        return data;
    }

    /** A top-level list of the store, created empty when missing. */
    public JsonArray list(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> where(String list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(list)) {
            if (e.isJsonObject() && test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The first entry of a list whose field equals value, or null. */
    public JsonObject find(String list, String field, String value) {
        if (value == null) return null;
        List<JsonObject> l = where(list, o -> value.equals(str(o, field)));
        return l.isEmpty() ? null : l.get(0);
    }

    /** A new id, unique within this run. */
    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** The user whose loginId, email or mobile is the given login id (emails ignore case). */
    public JsonObject userByLogin(String loginId) {
        if (loginId == null || loginId.trim().isEmpty()) return null;
        String id = loginId.trim();
        List<JsonObject> l = where("users", u -> id.equals(str(u, "loginId")) || id.equalsIgnoreCase(str(u, "email"))
                || id.equals(str(u, "mobile")));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The user making the request (by its "uid" header). */
    public JsonObject caller(Request r) {
        return userByLogin(r.uid());
    }

    /** A user as the app's UserPojo sees it: the stored user without password, memberships or devices. */
    public JsonObject userView(JsonObject user) {
        JsonObject v = user.deepCopy();
        v.remove("password");
        v.remove("memberships");
        v.remove("devices");
        v.remove("photo");
        return v;
    }

    /**
     * The user's roles as UserPojo entries (userRoleList): the user's fields plus, per membership,
     * roleid, rolename, inst_id, inst_name, operations, the membership's assignments and for a
     * parent parentOfUId and parentOfUser (the child's full name).
     */
    public JsonArray roleEntries(JsonObject user) {
        JsonArray out = new JsonArray();
        JsonElement ms = user.get("memberships");
        if (ms == null || !ms.isJsonArray()) return out;
        for (JsonElement e : ms.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            JsonObject role = find("roles", "_id", str(m, "roleid"));
            JsonObject inst = find("institutes", "_id", str(m, "inst_id"));
            if (role == null || inst == null) continue;
            JsonObject entry = userView(user);
            for (Map.Entry<String, JsonElement> f : m.entrySet()) entry.add(f.getKey(), f.getValue().deepCopy());
            entry.addProperty("rolename", str(role, "rolename"));
            entry.add("operations", role.get("operations").deepCopy());
            entry.addProperty("inst_name", str(inst, "name"));
            JsonObject child = find("users", "_id", str(m, "parentOfUId"));
            if (child != null) entry.addProperty("parentOfUser", str(child, "fullname"));
            out.add(entry);
        }
        return out;
    }

    /** The user with userRoleList, as the login answers it. */
    public JsonObject fullUser(JsonObject user) {
        JsonObject v = userView(user);
        v.add("userRoleList", roleEntries(user));
        return v;
    }

    public static String str(JsonObject o, String field) {
        if (o == null) return null;
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        return o;
    }

    public static JsonObject ok(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject fail(String errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("errorCode", errorCode);
        o.addProperty("message", message);
        return o;
    }
}
