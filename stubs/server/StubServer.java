/*
 * Stand-in of the payment server, for local runs and tests: answers the app's API paths from an
 * in-memory state seeded from a JSON file. Run alone: java stubs.server.StubServer <port> [seedFile]
 */
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** A refused request, answered with its HTTP status and {"code","message"}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Req {
        String path;
        String[] params;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject device;
        JsonObject user;

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v.trim();
        }

        String b(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String b(String key, String fallback) {
            return b(key) == null ? fallback : b(key);
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final SecureRandom RANDOM = new SecureRandom();

    final LocalDate today = LocalDate.now();
    final JsonObject state;
    final Map<String, String> captchas = new LinkedHashMap<>();
    private final List<Object[]> routes = new ArrayList<>();
    private final HttpServer http;
    /** While set, each request's connection is dropped unanswered, as when the network is lost. */
    public volatile boolean offline;

    private StubServer(int port, String seedPath) throws Exception {
        System.setProperty("java.awt.headless", "true");
        state = resolve(new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))).getAsJsonObject();
        state.add("devices", new JsonObject());
        for (JsonObject o : list(arr("orders"))) if (!o.has("refund_logs")) o.add("refund_logs", new JsonArray());
        Users.register(this);
        Orders.register(this);
        Extras.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static StubServer start(int port, String seedPath) {
        try {
            return new StubServer(port, seedPath);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The digits drawn in the captcha picture of this key; null once the key is used. */
    public synchronized String captchaCode(String key) {
        return captchas.get(key);
    }

    /** The digits of the captcha picture handed out last (what the user reads off the screen). */
    public synchronized String lastCaptchaCode() {
        String code = null;
        for (String c : captchas.values()) code = c;
        return code;
    }

    /** The live state (client, users, orders, coupons, ...); requests change it while holding the server's lock. */
    public JsonObject state() {
        return state;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("stub payment server at " + s.baseUrl());
    }

    /** Seed values "today-3 10:15:00" or "today+30" become dates counted from the day the server starts. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolve(en.getValue()));
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolve(e.getAsJsonArray().get(i)));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("today[+-]\\d+( .*)?")) {
            String[] v = e.getAsString().substring(5).split(" ", 2);
            return new JsonPrimitive(today.plusDays(Integer.parseInt(v[0].replace("+", ""))) + (v.length > 1 ? " " + v[1] : ""));
        }
        return e;
    }

    void on(String method, String path, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(path.replace("{}", "([^/]+)")), h});
    }

    private void serve(HttpExchange ex) {
        if (offline) {
            ex.close();
            return;
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            for (int c; (c = in.read()) >= 0; ) body.write(c);
            String text = body.toString("UTF-8").trim();
            if (text.startsWith("{")) r.body = new JsonParser().parse(text).getAsJsonObject();
            Handler h = null;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(r.path);
                if (route[0].equals(ex.getRequestMethod()) && m.matches()) {
                    r.params = new String[m.groupCount()];
                    for (int i = 0; i < r.params.length; i++) r.params[i] = decode(m.group(i + 1));
                    h = (Handler) route[2];
                    break;
                }
            }
            if (h == null) throw new Fail(404, "Not found: " + ex.getRequestMethod() + " " + r.path);
            Object answer;
            synchronized (this) {
                if (!r.path.endsWith("/captcha") && !r.path.endsWith("/devices/android/register")) checkSignature(ex, r);
                answer = h.handle(r);
            }
            if (answer instanceof byte[]) type = "application/pdf";
            out = answer instanceof byte[] ? (byte[]) answer : (answer instanceof String ? (String) answer
                    : new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson((JsonElement) answer)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = e instanceof Fail ? ((Fail) e).status : 400;
            out = json("code", String.valueOf(status), "message", e instanceof Fail ? e.getMessage() : "Bad request: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            ex.close();
        }
    }

    /** Device-Token names the device; Global-Sign must be MD5(dev_id&auth_code&path) in upper-case hex. */
    private void checkSignature(HttpExchange ex, Req r) throws Exception {
        String token = ex.getRequestHeaders().getFirst("Device-Token"), sign = ex.getRequestHeaders().getFirst("Global-Sign");
        JsonObject device = token == null ? null : obj("devices").getAsJsonObject(token);
        if (device == null || sign == null || !sign.equals(md5(str(device, "dev_id") + "&" + str(device, "auth_code") + "&" + r.path))) {
            throw new Fail(401, "Invalid signature");
        }
        r.device = device;
        device.addProperty("app_version", ex.getRequestHeaders().getFirst("Device-Version"));
        device.addProperty("language", ex.getRequestHeaders().getFirst("Accept-Language"));
        r.user = find(arr("users"), "username", str(device, "account"));
        if ((r.path.startsWith("/api/v1.0/retail/") || r.path.startsWith("/customers/")) && r.user == null) {
            throw new Fail(401, "Please sign in first");
        }
    }

    // ---- helpers shared by the route classes ----

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    JsonArray arr(String key) {
        return state.getAsJsonArray(key);
    }

    JsonObject obj(String key) {
        return state.getAsJsonObject(key);
    }

    String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        return str(o, key).isEmpty() ? 0 : o.get(key).getAsInt();
    }

    static BigDecimal dec(JsonObject o, String key) {
        return str(o, key).isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(o, key));
    }

    /** A number from the request; shift 2 turns cents into units. */
    static BigDecimal number(String s, String what) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            throw refuse("Invalid " + what + ": " + s);
        }
    }

    static BigDecimal amount(String s, int shift) {
        BigDecimal d = number(String.valueOf(s), "amount").movePointLeft(shift);
        if (d.signum() <= 0) throw refuse("The amount must be above zero");
        return d;
    }

    static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    static JsonObject need(JsonArray list, String key, String value, String what) {
        JsonObject o = find(list, key, value);
        if (o == null) throw new Fail(404, what + " not found: " + value);
        return o;
    }

    static Fail refuse(String message) {
        return new Fail(400, message);
    }

    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null || v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject ok(String message) {
        return json("code", "0", "message", message);
    }

    /** A yyyyMMdd (or yyyy-MM-dd) query date, or the fallback when absent. */
    static LocalDate day(String s, LocalDate fallback) {
        String d = s.replace("-", "");
        try {
            return d.length() < 8 ? fallback : LocalDate.parse(d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8));
        } catch (Exception e) {
            throw refuse("Invalid date: " + s);
        }
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonObject> newest(List<JsonObject> l, String field) {
        l.sort((a, b) -> str(b, field).compareTo(str(a, field)));
        return l;
    }

    static int limit(Req r) {
        return r.q("limit").isEmpty() ? 10 : Math.max(1, Integer.parseInt(r.q("limit")));
    }

    /** One page of the list: page counts from 1 (0 counts as 1), limit defaults to 10. */
    static JsonArray page(List<JsonObject> all, Req r) {
        int limit = limit(r), page = r.q("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.q("page")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < all.size() && i < page * limit; i++) out.add(all.get(i));
        return out;
    }

    static JsonObject listed(List<JsonObject> all, Req r) {
        return json("data", page(all, r), "total", all.size());
    }

    /** The client ids of app_client_ids (comma separated), or the merchant and all its sub partners. */
    List<String> clientIds(Req r) {
        List<String> ids = new ArrayList<>();
        for (String id : r.q("app_client_ids").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        if (ids.isEmpty()) {
            ids.add(str(obj("client"), "client_id"));
            for (JsonObject p : list(arr("sub_partners"))) ids.add(str(p, "client_id"));
        }
        return ids;
    }
}
