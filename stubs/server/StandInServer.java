/*
 * StandInServer: a stand-in for the servers these machines cannot reach (the OCPF data API at
 * ocpf.example and the other hosts the app's code names). It is not those servers: it does the
 * work the app's calls ask for on its own small store, which starts from the seed file beside it
 * (ocpf.json) and keeps what it is sent (records created, updates applied) for the life of the
 * process. JDK only. One process serves every host by its Host header and path, over HTTPS on
 * 127.0.0.1:443 and HTTP on 127.0.0.1:80 (root is needed for those ports); stubs/server/hosts
 * points the hosts at this machine and tools/standin-keys.sh makes its key.
 *
 * Run: java stubs/server/StandInServer.java <keystore.p12> <password> [seed dir, default stubs/server]
 */
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    record Answer(int status, Object json) {}

    /** The OCPF store: companies, menus, contents, app users, coupons, coupon users, tag types. */
    static Map<String, Object> ocpf;

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 2 ? args[2] : "stubs/server");
        ocpf = map(Json.parse(Files.readString(dir.resolve("ocpf.json"))));
        dpoint = map(Json.parse(Files.readString(dir.resolve("dpoint.json"))));
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stand-in server on 127.0.0.1:443 (https) and :80 (http)");
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Answer answer;
        try {
            synchronized (StandInServer.class) {
                answer = host.equals("ocpf.example") ? ocpf(ex, body)
                        : host.equals("users.popinfo.jp") ? popinfo(ex, body)
                        : host.startsWith("dpoint-") ? dpoint(ex, host, body)
                        : error(404, "STUB-404", "nothing at " + host + ex.getRequestURI());
            }
        } catch (RuntimeException e) {
            answer = error(400, "STUB-400", String.valueOf(e));
        }
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + answer.status());
        byte[] out = answer.json() instanceof byte[] png ? png : Json.write(answer.json()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out == answer.json() ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer.status(), out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // ---- OCPF: <base>/api/v1/<resource>, signed as the SDK's RequestHeaders signs ----

    static Answer ocpf(HttpExchange ex, String body) {
        URI uri = ex.getRequestURI();
        if (!uri.getPath().startsWith("/api/v1/")) {
            return error(404, "OCPF-404", "no such resource: " + uri);
        }
        Headers h = ex.getRequestHeaders();
        String token = (String) map(ocpf.get("companies")).get(String.valueOf(h.getFirst("X-OCPF-Company-Id")));
        if (token == null) {
            return error(401, "OCPF-401-01", "unknown company id");
        }
        // Sign-Key = hex(HMAC-SHA256(nonce + auth token, payload + path from /api/ with query)) + nonce
        String key = String.valueOf(h.getFirst("X-OCPF-Sign-Key"));
        String signed = body + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        if (key.length() < 96 || !key.substring(0, 64).equals(hmac(key.substring(64) + token, signed))) {
            return error(401, "OCPF-401-02", "sign key does not match");
        }
        String resource = uri.getPath().substring("/api/v1/".length());
        String user = String.valueOf(h.getFirst("X-OCPF-User-Id"));
        Map<String, Object> in = body.isEmpty() ? Map.of() : map(Json.parse(body));
        switch (ex.getRequestMethod() + " " + resource) {
            case "GET mstAppMenus":
                return new Answer(200, Map.of("mstAppMenus", wrap("mstAppMenu", list("mstAppMenus"))));
            case "GET contents":
                return new Answer(200, Map.of("contents", wrap("content", list("contents"))));
            case "GET date":
                return new Answer(200, Map.of("date", now()));
            case "GET couponUsers":
                return new Answer(200, Map.of("couponUsers", wrap("couponUser",
                        couponUsers(user, "select=display".equals(uri.getRawQuery())))));
            case "POST mstAppUsers": {
                Map<String, Object> created = new LinkedHashMap<>(map(in.get("mstAppUser")));
                created.put("ocpfUserId", String.valueOf(nextId("mstAppUsers", "ocpfUserId")));
                list("mstAppUsers").add(created);
                return new Answer(201, Map.of("mstAppUser", created));
            }
            case "PUT mstAppUsers": {
                Map<String, Object> appUser = find("mstAppUsers", "ocpfUserId", user);
                if (appUser == null) {
                    return error(404, "OCPF-404-01", "no app user " + user);
                }
                appUser.putAll(map(in.get("mstAppUser")));
                appUser.put("ocpfUserId", user);
                return new Answer(200, Map.of("mstAppUser", appUser));
            }
            case "POST couponUsers": {
                // Registers a coupon for the calling user: the one named in the body, else the welcome coupon.
                Object couponId = map(map(in.get("couponUser")).get("coupon")).getOrDefault("couponId", ocpf.get("welcomeCouponId"));
                if (find("mstAppUsers", "ocpfUserId", user) == null || find("coupons", "couponId", couponId) == null) {
                    return error(404, "OCPF-404-02", "no app user " + user + " or coupon " + couponId);
                }
                Map<String, Object> created = new LinkedHashMap<>();
                created.put("couponUserId", nextId("couponUsers", "couponUserId"));
                created.put("couponId", couponId);
                created.put("userId", Long.valueOf(user));
                created.put("usedCount", 0L);
                created.put("deleteFlag", false);
                created.put("createDate", stamp());
                list("couponUsers").add(created);
                return new Answer(201, Map.of("couponUsers", wrap("couponUser", List.of(withCoupon(created)))));
            }
            case "PUT couponUsers": {
                // Marks each listed coupon of the calling user used once.
                Map<String, Object> used = null;
                for (Object entry : (List<?>) in.get("couponUsers")) {
                    used = find("couponUsers", "couponUserId", map(map(entry).get("couponUser")).get("couponUserId"));
                    if (used == null || !user.equals(String.valueOf(used.get("userId")))) {
                        return error(404, "OCPF-404-03", "no such coupon of user " + user);
                    }
                    Map<String, Object> coupon = find("coupons", "couponId", used.get("couponId"));
                    long count = ((Number) used.get("usedCount")).longValue();
                    if ("1".equals(coupon.get("countLimitFlag")) && count >= ((Number) coupon.get("useCount")).longValue()) {
                        return error(409, "OCPF-409-01", "coupon used up");
                    }
                    used.put("usedCount", count + 1);
                    used.put("updateDate", stamp());
                }
                return new Answer(200, Map.of("couponUser", withCoupon(used)));
            }
            case "POST informTagTypes": {
                List<Object> ids = new ArrayList<>();
                for (Object link : (List<?>) in.get("popInfoLinks")) {
                    ids.add(String.valueOf(map(link).get("infoId")));
                }
                List<Object> types = new ArrayList<>();
                for (Object type : list("informTagTypes")) {
                    if (ids.contains(String.valueOf(map(type).get("infoId")))) {
                        types.add(type);
                    }
                }
                return new Answer(200, Map.of("informTagTypes", types, "tagDefaultImages", list("tagDefaultImages")));
            }
            default:
                if (resource.startsWith("couponUsersCf/") && ex.getRequestMethod().equals("GET")) {
                    Map<String, Object> couponUser = find("couponUsers", "couponUserId", resource.substring(14));
                    if (couponUser != null && user.equals(String.valueOf(couponUser.get("userId")))) {
                        return new Answer(200, Map.of("couponUser", withCoupon(couponUser)));
                    }
                }
                return error(404, "OCPF-404", "no such resource: " + ex.getRequestMethod() + " " + uri);
        }
    }

    // ---- Popinfo: https://users.popinfo.jp/api/3.0/users/android/[<popinfo id>/[<kind>/]] ----

    /** Registered devices by Popinfo id, each with what it was sent (token, choices, events, ...). */
    static final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();

    static Answer popinfo(HttpExchange ex, String body) {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (!path.startsWith("/api/3.0/users/android/")) {
            return error(404, "POPINFO-404", "no such resource: " + path);
        }
        String[] parts = path.substring("/api/3.0/users/android/".length()).split("/");
        Map<String, Object> in = body.isEmpty() ? Map.of() : map(Json.parse(body));
        if (parts[0].isEmpty() && method.equals("POST")) {
            String id = String.valueOf(100000 + devices.size() + 1);
            Map<String, Object> device = new LinkedHashMap<>(in);
            device.put("popinfo_id", id);
            device.put("user_id", "u" + id);
            devices.put(id, device);
            return new Answer(201, Map.of("popinfo_id", id, "user_id", "u" + id));
        }
        Map<String, Object> device = devices.get(parts[0]);
        if (device == null) {
            return error(404, "POPINFO-404", "unknown device: " + parts[0]);
        }
        if (parts.length == 1 && method.equals("PUT")) {
            device.putAll(in);
            return new Answer(200, device);
        }
        if (parts.length == 2) {
            @SuppressWarnings("unchecked")
            List<Object> kept = (List<Object>) device.computeIfAbsent(parts[1], k -> new ArrayList<>());
            if (method.equals("POST")) {
                kept.add(in);
                return new Answer(201, in);
            }
            if (method.equals("GET")) {
                return new Answer(200, Map.of(parts[1], kept));
            }
        }
        return error(404, "POPINFO-404", "no such resource: " + method + " " + path);
    }

    /** The user's coupons, each with its coupon; for display only those inside their display period. */
    static List<Object> couponUsers(String user, boolean display) {
        List<Object> found = new ArrayList<>();
        for (Object o : list("couponUsers")) {
            Map<String, Object> couponUser = withCoupon(map(o));
            Map<String, Object> coupon = map(couponUser.get("coupon"));
            long now = now();
            if (user.equals(String.valueOf(couponUser.get("userId"))) && !Boolean.TRUE.equals(couponUser.get("deleteFlag"))
                    && (!display || ((Number) coupon.get("displaydateFrom")).longValue() < now
                            && now < ((Number) coupon.get("displaydateTo")).longValue())) {
                found.add(couponUser);
            }
        }
        return found;
    }

    static Map<String, Object> withCoupon(Map<String, Object> couponUser) {
        Map<String, Object> copy = new LinkedHashMap<>(couponUser);
        copy.put("coupon", find("coupons", "couponId", couponUser.get("couponId")));
        return copy;
    }

    static List<Object> wrap(String name, List<Object> records) {
        List<Object> wrapped = new ArrayList<>();
        for (Object r : records) {
            wrapped.add(Map.of(name, r));
        }
        return wrapped;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(String name) {
        return (List<Object>) ocpf.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static Map<String, Object> find(String name, String idField, Object id) {
        for (Object o : list(name)) {
            if (String.valueOf(map(o).get(idField)).equals(String.valueOf(id))) {
                return map(o);
            }
        }
        return null;
    }

    static long nextId(String name, String idField) {
        long max = 0;
        for (Object o : list(name)) {
            max = Math.max(max, Long.parseLong(String.valueOf(map(o).get(idField))));
        }
        return max + 1;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }

    /** The error body the SDK decodes as ErrorData. */
    static Answer error(int status, String msgId, String details) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("code", status);
        detail.put("message", status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : status == 409 ? "Conflict" : "Bad Request");
        detail.put("msgId", msgId);
        detail.put("details", details);
        detail.put("date", stamp());
        return new Answer(status, Map.of("error", detail));
    }

    static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- dpoint SDK: https://dpoint-config.example/<file> (store configs, wording resource, card
    // design images) and https://dpoint-api.example/api/<call> (point API; each answer
    // {common:{result_code}, data:{...}}). Calls after an auth answer for the member it named. ----

    /** The dpoint store: configs by file name, the wording resource, the members. */
    static Map<String, Object> dpoint;
    /** The member of the last successful auth or token, or null. */
    static Map<String, Object> dpointMember;

    static Answer dpoint(HttpExchange ex, String host, String body) {
        String path = ex.getRequestURI().getPath();
        if (host.equals("dpoint-config.example")) {
            if (path.startsWith("/design/")) {
                return new Answer(200, png(path.hashCode()));
            }
            Object file = path.equals("/resource.json") ? dpoint.get("resource") : map(dpoint.get("configs")).get(path.substring(1));
            return file == null ? error(404, "DPOINT-404", "no such file: " + path) : new Answer(200, file);
        }
        Map<String, Object> in = body.isEmpty() ? Map.of() : map(Json.parse(body));
        if (path.equals("/api/auth")) {
            dpointMember = null;
            for (Object member : (List<?>) dpoint.get("members")) {
                if (String.valueOf(map(member).get("ott")).equals(String.valueOf(in.get("ott")))) {
                    dpointMember = map(member);
                }
            }
            return dpointMember == null ? dpointResult("1000", Map.of())
                    : dpointResult(dpointMember.get("result_code"), Map.of("cert_level", dpointMember.get("cert_level")));
        }
        if (dpointMember == null) {
            return dpointResult("1000", Map.of());
        }
        switch (path) {
            case "/api/ott":
                dpointMember.put("ott", "ott-" + System.nanoTime());
                return dpointResult("0000", Map.of("ott", dpointMember.get("ott")));
            case "/api/point":
                return dpointResult(dpointMember.get("result_code"), dpointMember.get("point"));
            case "/api/card_number":
                return dpointResult(dpointMember.getOrDefault("card_result_code", "0000"), dpointMember.get("card"));
            case "/api/contract_info":
                return dpointResult("0000", dpointMember.get("contract"));
            default:
                return error(404, "DPOINT-404", "no such call: " + path);
        }
    }

    static Answer dpointResult(Object resultCode, Object data) {
        return new Answer(200, Map.of("common", Map.of("result_code", resultCode), "data", data));
    }

    /** A plain placeholder image: a 32x20 PNG of one colour picked by the seed. */
    static byte[] png(int seed) {
        try {
            java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
            for (int y = 0; y < 20; y++) {
                raw.write(0);
                for (int x = 0; x < 32; x++) {
                    raw.write(new byte[]{(byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            pngChunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(32).putInt(20).put((byte) 8).put((byte) 2).array());
            java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
            try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(packed)) {
                z.write(raw.toByteArray());
            }
            pngChunk(out, "IDAT", packed.toByteArray());
            pngChunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void pngChunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Just enough JSON: objects as LinkedHashMap, arrays as ArrayList, integers as Long. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json json = new Json(s);
            Object value = json.value();
            json.space();
            if (json.i != s.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + json.i);
            }
            return value;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (next('}')) {
                    return m;
                }
                do {
                    space();
                    String k = (String) value();
                    expect(':');
                    m.put(k, value());
                } while (next(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (next(']')) {
                    return l;
                }
                do {
                    l.add(value());
                } while (next(','));
                expect(']');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(c) >= 0) {
                            c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                        }
                    }
                }
                return b.toString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.0123456789eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean next(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("JSON: expected '" + c + "' at " + i);
            }
        }

        static String write(Object v) {
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object e : (List<?>) v) {
                    b.append(b.length() > 1 ? "," : "").append(write(e));
                }
                return b.append(']').toString();
            }
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return b.append('"').toString();
            }
            return String.valueOf(v);
        }
    }
}
