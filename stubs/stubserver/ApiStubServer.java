// Stand-in for the app's REST backend (not available here): see README.
// A small in-memory HTTP server (JDK HttpServer + Gson) answering the endpoints the app calls.
// State comes from seed.json at start; every change is kept in memory until stop().
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiStubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final boolean AUTH = true, OPEN = false;

    private final HttpServer http;
    private final JsonObject db; // the seed's tables and datafiles (by SDK key), plus "applicants", "devices" and "call_requests"
    private final Map<String, Long> tokens = new HashMap<>(); // token -> user id
    private final Set<String> sessions = new HashSet<>(); // video call sessions issued
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** A request as a handler sees it: path parameters, raw query, JSON body, the caller's user id (0 if open). */
    private record Call(String[] p, String query, JsonObject body, long uid) {}

    private record Reply(int status, String type, String body) {}

    private record Route(boolean auth, Pattern pattern, Handler handler) {}

    private interface Handler { Reply handle(Call c); }

    /** An error answer {"error": message}, thrown from anywhere in a handler. */
    private static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    public static ApiStubServer start(int port) throws IOException { return new ApiStubServer(port); }

    private ApiStubServer(int port) throws IOException {
        try (InputStream in = ApiStubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not on the classpath");
            db = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        for (String table : List.of("applicants", "devices", "call_requests")) db.add(table, new JsonArray());
        addRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public synchronized JsonObject questionnaire(long id) { return find("questionnaires", "id", "" + id); }

    public synchronized JsonObject caseUpdate(long id) { return find("updates", "id", "" + id); }

    public synchronized JsonArray devices() { return db.getAsJsonArray("devices"); }

    public static void main(String[] args) throws IOException {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl()); // the server's own thread keeps the JVM running
    }

    private void addRoutes() {
        on(OPEN, "POST api/v1/users/login", c -> {
            JsonObject u = find("users", "email", str(c.body, "email"));
            if (u == null || !str(u, "password").equals(str(c.body, "password"))) throw new Fail(401, "Invalid credentials");
            return ok(login(u));
        });
        on(OPEN, "POST api/v1/users/account/check", c -> ok(account(c.body, false)));
        on(OPEN, "POST api/v1/users/account/verify", c -> ok(account(c.body, true)));
        on(AUTH, "PATCH api/v1/users/update/{userId}", c -> {
            if (!c.p[0].equals("" + c.uid)) throw new Fail(403, "Forbidden");
            JsonObject u = get("users", c.p[0]);
            if (!str(u, "password").equals(str(c.body, "old_password"))) throw new Fail(422, "Wrong password");
            u.addProperty("password", str(c.body, "new_password"));
            return ok(json("message", "Password updated"));
        });
        on(OPEN, "GET auth/verify", c -> {
            Matcher m = Pattern.compile("(^|&)token=([^&]*)").matcher(c.query);
            Long uid = m.find() ? tokens.get(URLDecoder.decode(m.group(2), UTF_8)) : null;
            return ok(json("valid", uid != null, "user_id", uid));
        });
        on(OPEN, "POST api/v1/users/password", c -> {
            JsonObject u = find("users", "email", str(c.body, "email"));
            if (u == null || !str(u, "verification_code").equals(str(c.body, "code"))) throw new Fail(422, "Invalid code");
            u.addProperty("password", str(c.body, "password"));
            return ok(login(u));
        });
        on(AUTH, "GET api/v1/users/{userId}/cases", c ->
                ok(json("cases", where("cases", "user_id", c.p[0]).stream().map(this::caseView).toList())));
        on(AUTH, "PUT api/v1/callus/create", c -> {
            add("call_requests", c.body);
            return reply(201, json("id", all("call_requests").size()));
        });
        on(AUTH, "GET api/v1/cases/{caseId}", c -> {
            JsonObject r = caseView(get("cases", c.p[0]));
            r.add("updates", GSON.toJsonTree(where("updates", "case_id", c.p[0])));
            return ok(r);
        });
        on(AUTH, "GET api/v1/witness/details/{witnessId}", c -> ok(get("witnesses", c.p[0])));
        on(AUTH, "PATCH api/v1/witness/{witnessId}/update", c -> {
            JsonObject w = get("witnesses", c.p[0]);
            for (String key : List.of("name", "email", "phone_number"))
                if (c.body.has(key) && !c.body.get(key).isJsonNull()) w.add(key, c.body.get(key));
            return ok(json("id", c.p[0]));
        });
        on(AUTH, "GET api/v1/videocall/{id}/session/join", c -> {
            JsonObject call = get("video_calls", c.p[0]);
            if (call.get("ended").getAsBoolean()) throw new Fail(410, "Call has ended");
            String session = hex(16);
            sessions.add(session);
            return ok(json("id", call.get("id"), "session_id", session, "url", baseUrl() + "videocall/room/" + session));
        });
        on(OPEN, "GET videocall/room/{session}", c -> {
            if (!sessions.contains(c.p[0])) throw new Fail(404, "Not found");
            return new Reply(200, "text/html", "<html><body><h1>Video call room</h1><p>Session " + c.p[0] + "</p></body></html>");
        });
        on(AUTH, "POST api/v1/questionnaires/{questionnaireId}/applicant", c -> {
            JsonObject q = get("questionnaires", c.p[0]), a = find("applicants", "questionnaire_id", c.p[0]);
            if (!q.get("completed_at").isJsonNull()) throw new Fail(450, "ID check not available");
            if (a == null) a = add("applicants", json("id", all("applicants").size() + 1, "applicant_id", hex(12),
                    "token", null, "review_status", "init", "user_id", c.uid, "questionnaire_id", q.get("id")));
            return ok(a);
        });
        on(AUTH, "GET api/v1/applicants/{id}/token", c -> {
            JsonObject a = get("applicants", c.p[0]);
            a.addProperty("token", hex(24));
            return ok(a);
        });
        on(AUTH, "GET api/v1/questionnaires/{id}", c -> ok(get("questionnaires", c.p[0])));
        on(AUTH, "PATCH api/v1/questionnaires/{id}/questions", c -> {
            JsonObject q = get("questionnaires", c.p[0]);
            JsonArray stored = q.getAsJsonArray("questions"), changed = new JsonArray();
            for (JsonElement e : c.body.getAsJsonArray("questions")) {
                JsonObject given = e.getAsJsonObject();
                for (int i = 0; i < stored.size(); i++)
                    if (str(stored.get(i).getAsJsonObject(), "id").equals(str(given, "id"))) {
                        stored.set(i, given);
                        changed.add(given);
                    }
            }
            q.addProperty("updated_at", now());
            return ok(json("questions", changed));
        });
        on(AUTH, "POST api/v1/questionnaires/{id}/sign", c -> {
            JsonObject q = get("questionnaires", c.p[0]);
            int left = q.get("signatures").getAsInt();
            if (str(c.body, "signature").isEmpty() || left == 0) throw new Fail(422, "Nothing to sign");
            for (JsonElement s : q.getAsJsonArray("signatories"))
                if (str(s.getAsJsonObject(), "id").equals(str(c.body, "signatory_id"))) s.getAsJsonObject().addProperty("signed", 1);
            q.addProperty("signatures", --left);
            if (left == 0) {
                q.addProperty("completed_at", now());
                for (JsonObject u : where("updates", "id", str(q, "update_id"))) {
                    u.addProperty("to_do", 0);
                    u.add("completed_at", q.get("completed_at"));
                }
            }
            return ok(q);
        });
        on(AUTH, "PATCH api/v1/updates/{updateId}", c -> {
            JsonObject u = get("updates", c.p[0]);
            JsonElement at = c.body.has("completed_at") ? c.body.get("completed_at") : JsonNull.INSTANCE;
            u.add("completed_at", at);
            u.addProperty("to_do", 0);
            for (JsonObject q : where("questionnaires", "update_id", c.p[0])) q.add("completed_at", at);
            return ok(u);
        });
        on(AUTH, "POST api/v1/devices", c ->
                reply(201, add("devices", json("type", c.body.get("type"), "token", c.body.get("token"), "user_id", c.uid))));
        on(OPEN, "GET datafiles/{sdkKey}.json", c -> { // the feature-flag datafile host
            JsonElement datafile = db.getAsJsonObject("datafiles").get(c.p[0]);
            if (datafile == null) throw new Fail(404, "Not found");
            return ok(datafile);
        });
    }

    /** Registers a route "METHOD path"; each "{name}" in the path matches one path segment. */
    private void on(boolean auth, String route, Handler handler) {
        routes.add(new Route(auth, Pattern.compile(route.replace(".", "\\.").replaceAll("\\{\\w+}", "([^/]+)")), handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        Reply reply;
        synchronized (this) {
            try {
                reply = dispatch(ex, body);
            } catch (Fail f) {
                reply = reply(f.status, json("error", f.getMessage()));
            } catch (RuntimeException e) { // malformed JSON or wrong fields in the request
                reply = reply(400, json("error", "Bad request"));
            }
        }
        byte[] out = reply.body.getBytes(UTF_8);
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Reply dispatch(HttpExchange ex, String body) {
        String key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(1);
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(key);
            if (!m.matches()) continue;
            String[] p = new String[m.groupCount()];
            for (int i = 0; i < p.length; i++) p[i] = m.group(i + 1);
            Long uid = 0L;
            if (route.auth) {
                String auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
                uid = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                if (uid == null) throw new Fail(401, "Unauthorized");
            }
            JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            return route.handler.handle(new Call(p, Objects.toString(ex.getRequestURI().getRawQuery(), ""), json, uid));
        }
        throw new Fail(404, "Not found");
    }

    private JsonObject login(JsonObject user) {
        String token = hex(24);
        tokens.put(token, user.get("id").getAsLong());
        return json("token", token, "user_id", user.get("id"));
    }

    private JsonObject account(JsonObject body, boolean checkCode) {
        JsonObject u = find("users", "email", str(body, "email"));
        boolean verified = checkCode && u != null && str(u, "verification_code").equals(str(body, "code"));
        return json("email", str(body, "email"), "exists", u != null, "verified", verified);
    }

    private JsonObject caseView(JsonObject k) {
        long todo = where("updates", "case_id", str(k, "id")).stream().filter(u -> str(u, "to_do").equals("1")).count();
        return json("id", k.get("id"), "title", k.get("title"), "subject", k.get("subject"),
                "organisation", k.get("organisation"), "solicitor", k.get("solicitor"), "outstanding_updates", todo);
    }

    // Tables: the objects in db's arrays, matched on a member read as a string.

    private List<JsonObject> all(String table) { return where(table, null, null); }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table))
            if (key == null || str(e.getAsJsonObject(), key).equals(value)) r.add(e.getAsJsonObject());
        return r;
    }

    private JsonObject find(String table, String key, String value) {
        List<JsonObject> r = where(table, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The object with this id, or a 404. */
    private JsonObject get(String table, String id) {
        JsonObject o = find(table, "id", id);
        if (o == null) throw new Fail(404, "Not found");
        return o;
    }

    private JsonObject add(String table, JsonObject o) {
        db.getAsJsonArray(table).add(o);
        return o;
    }

    /** A member as a string; "" when missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A new object from key, value pairs (values: JSON elements, strings, numbers, booleans, lists or null). */
    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static Reply ok(JsonElement body) { return reply(200, body); }

    private static Reply reply(int status, JsonElement body) { return new Reply(status, "application/json", GSON.toJson(body)); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String now() { return ISO.format(Instant.now()); }
}
