// Backend stand-in: a small HTTP server on 127.0.0.1 speaking the app's wire format (V1 form, V2 JSON, multipart).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    /** Area files; each adds its routes. One line per area. */
    static final List<Area> AREAS = List.of(
            AccountApi::register,
            TodayApi::register,
            ListApi::register,
            DeviceApi::register,
            TaskApi::register,
            BuyApi::register,
            FeedApi::register,
            MeApi::register,
            WebApi::register,
            OrderApi::register);

    /** One call: u and v as JSON, raw fields (query + form), uploaded files by field name, the calling user or null. */
    public static class Request {
        public String endpoint;
        public JSONObject u = new JSONObject(), v = new JSONObject(), user;
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, File> files = new HashMap<>();

        public String str(String key) { return v.has(key) ? v.optString(key) : fields.getOrDefault(key, ""); }
        public int num(String key, int def) {
            try { return Integer.parseInt(str(key).trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    interface Area { void register(Backend b) throws Exception; }

    /** Answers a JSONObject/JSONArray (sent as JSON) or a String (sent as an HTML page). */
    public interface Handler { Object handle(Request r) throws Exception; }

    public final JSONObject data;
    public final JSONArray users;
    public final Map<String, String> sessions = new ConcurrentHashMap<>(); // skey -> uid
    public final Map<String, String> codes = new ConcurrentHashMap<>();    // mobile -> last SMS code
    public final Path filesDir, uploadDir;
    public final Random random = new Random();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    Backend(Path seed) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(seed), UTF_8));
        // Each area's seed sections in seed/<area>.json beside the seed file
        File[] areaSeeds = seed.toAbsolutePath().getParent().resolve("seed").toFile().listFiles();
        for (File f : areaSeeds == null ? new File[0] : areaSeeds) {
            JSONObject more = new JSONObject(new String(Files.readAllBytes(f.toPath()), UTF_8));
            for (Iterator<String> k = more.keys(); k.hasNext(); ) {
                String key = k.next();
                data.put(key, more.get(key));
            }
        }
        users = section("users");
        filesDir = seed.toAbsolutePath().getParent().resolve("files");
        uploadDir = Files.createTempDirectory("backend-uploads");
        for (Area area : AREAS) area.register(this);
    }

    public static Backend start(int port) {
        try {
            Backend b = new Backend(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json")));
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.server.createContext("/", b::serve);
            b.server.start();
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).baseUrl());
    }

    public int port() { return server.getAddress().getPort(); }
    public String url(String path) { return "http://127.0.0.1:" + port() + "/" + path; }
    public String baseUrl() { return url("Gapi/"); }
    public String fileUrl(File uploaded) { return url("uploads/" + uploaded.getName()); }
    public void stop() { server.stop(0); }

    /** Registers an endpoint, e.g. "Member/getcode"; served at /Gapi/NAME and /NAME (names match case-insensitively). */
    public void route(String name, Handler h) { routes.put(name.toLowerCase(), h); }

    // ---- state helpers ----
    public JSONArray section(String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.optJSONArray(name);
    }
    public static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) return o;
        }
        return null;
    }
    public JSONObject user(String uid) { return uid == null || uid.isEmpty() ? null : find(users, "uid", uid); }
    public static int nextId(JSONArray a, String key) {
        int max = 0;
        for (int i = 0; i < a.length(); i++) max = Math.max(max, a.optJSONObject(i).optInt(key));
        return max + 1;
    }
    public static JSONArray page(JSONArray a, int limit, int offset) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(offset, 0); i < a.length() && out.length() < limit; i++) out.put(a.opt(i));
        return out;
    }
    public String newSession(JSONObject user) {
        String skey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(skey, user.optString("uid"));
        return skey;
    }

    // ---- SMS outbox ----
    public String sendCode(String mobile) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }
    public String lastCode(String mobile) { return codes.get(mobile); }
    /** True when code is the last one sent to mobile; a matching code is used up. */
    public boolean useCode(String mobile, String code) { return !code.isEmpty() && codes.remove(mobile, code); }

    // ---- answers ----
    public static JSONObject ok(String str) throws JSONException { return new JSONObject().put("success", "yes").put("str", str); }
    public static JSONObject no(String str) throws JSONException { return new JSONObject().put("success", "no").put("str", str); }
    public static JSONObject v1(String endpoint, Object value) throws JSONException { return new JSONObject().put(endpoint, value); }
    public static JSONObject err(String code) throws JSONException { return new JSONObject().put("e", code); }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                Path dir = path.startsWith("/files/") ? filesDir : uploadDir;
                Path f = dir.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
                if (!f.startsWith(dir) || !Files.isRegularFile(f)) { send(ex, 404, "text/plain", "not found".getBytes(UTF_8)); return; }
                String type = URLConnection.guessContentTypeFromName(f.toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
                return;
            }
            Request r = new Request();
            r.endpoint = path.replaceFirst("^/(Gapi/)?", "");
            parseForm(ex.getRequestURI().getRawQuery(), r.fields);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), r);
            else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
                JSONObject o = new JSONObject(new String(body, UTF_8));
                for (Iterator<String> k = o.keys(); k.hasNext(); ) { String key = k.next(); r.fields.put(key, String.valueOf(o.get(key))); }
            } else parseForm(new String(body, UTF_8), r.fields);
            if (r.endpoint.isEmpty()) // ClientFile(File) posts to the base URL with the request under the endpoint's name
                for (String k : r.fields.keySet()) if (routes.containsKey(k.toLowerCase())) r.endpoint = k;
            r.u = json(r.fields.get("u"));
            r.v = json(r.fields.containsKey("v") ? r.fields.get("v") : r.fields.get(r.endpoint));
            r.user = user(r.u.optString("uid"));
            if (r.user == null) r.user = user(sessions.get(r.str("skey")));
            Handler h = routes.get(r.endpoint.toLowerCase());
            System.out.println("backend: " + ex.getRequestMethod() + " " + path + (h == null ? " (no route)" : ""));
            Object answer = h == null ? err("E0404") : h.handle(r);
            if (answer instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(UTF_8));
            else send(ex, h == null ? 404 : 200, "application/json; charset=utf-8", String.valueOf(answer).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"e\":\"E0500\"}".getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static JSONObject json(String s) {
        try { return s == null || s.isEmpty() ? new JSONObject() : new JSONObject(s); } catch (Exception e) { return new JSONObject(); }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go to fields, file parts are saved in uploadDir. Bytes are indexed through ISO-8859-1 (one char per byte). */
    private void parseMultipart(byte[] body, String boundary, Request r) throws IOException {
        String s = new String(body, ISO_8859_1), sep = "--" + boundary;
        for (int i = s.indexOf(sep); i >= 0 && !s.startsWith("--", i + sep.length()); ) {
            int head = s.indexOf("\r\n\r\n", i), next = s.indexOf("\r\n" + sep, head);
            if (head < 0 || next < 0) break;
            String headers = new String(s.substring(i, head).getBytes(ISO_8859_1), UTF_8);
            byte[] part = Arrays.copyOfRange(body, head + 4, next);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    Path f = uploadDir.resolve(System.nanoTime() + "_" + Paths.get(file.group(1)).getFileName());
                    Files.write(f, part);
                    r.files.put(name.group(1), f.toFile());
                } else r.fields.put(name.group(1), new String(part, UTF_8));
            }
            i = next + 2;
        }
    }
}
