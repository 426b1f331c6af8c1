/*
 * StandInServer: a stand-in for the servers these machines cannot reach (the OCPF data API at
 * ocpf.example, Popinfo at users.popinfo.jp, the dpoint SDK's store configs and point API, and the
 * app's own hosts: its web API, ads, uploads and web pages). It is not those servers: it does the
 * work the app's calls ask for on its own small store, which starts from the seed files beside it
 * (ocpf.json, app.json, dpoint.json) and keeps what it is sent
 * (records created, updates applied, taps, uploads) for the life of the process. JDK only. One
 * process serves every host by its Host header and path, over HTTPS on 127.0.0.1:443 and HTTP on
 * 127.0.0.1:80 (root is needed for those ports); stubs/server/hosts points the hosts at this
 * machine and tools/standin-keys.sh makes its key.
 *
 * Run: java stubs/server/StandInServer.java <keystore.p12> <password> [seed dir, default stubs/server]
 */
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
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
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    record Answer(int status, Object json, String type) {
        Answer(int status, Object json) {
            this(status, json, "application/json; charset=utf-8");
        }
    }

    /** The OCPF store: companies, menus, contents, app users, coupons, coupon users, tag types. */
    static Map<String, Object> ocpf;

    /** The app's own store: configs, mk tokens, install dates, members, game, ads, pages; taps and uploads sent. */
    static Map<String, Object> app;

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 2 ? args[2] : "stubs/server");
        ocpf = map(Json.parse(Files.readString(dir.resolve("ocpf.json"))));
        dpoint = map(Json.parse(Files.readString(dir.resolve("dpoint.json"))));
        app = map(Json.parse(Files.readString(dir.resolve("app.json"))));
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
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        Answer answer;
        try {
            synchronized (StandInServer.class) {
                answer = host.equals("ocpf.example") ? ocpf(ex, body)
                        : host.equals("users.popinfo.jp") ? popinfo(ex, body)
                        : host.startsWith("dpoint-") ? dpoint(ex, host, body)
                        : web(ex, host, body, raw);
            }
        } catch (RuntimeException e) {
            answer = error(400, "STUB-400", String.valueOf(e));
        }
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + answer.status());
        Object json = answer.json();
        byte[] out = json instanceof byte[] ? (byte[]) json : (json instanceof String ? (String) json : Json.write(json)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.type());
        ex.sendResponseHeaders(answer.status(), answer.status() == 204 ? -1 : out.length);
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
            case "GET mstAppUsers":
                return new Answer(200, Map.of("mstAppUser", find("mstAppUsers", "ocpfUserId", user)));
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
        if (path.startsWith("/api/3.0/users/segment_form/android/")) {
            return segmentForm(method, path.substring(36).split("/"), body);
        }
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

    /**
     * The segment form of a device: one choice per campaign (key id) from the seed's segment ranges;
     * sent to .../end.html, the choices are kept as the SDK sends them ({campaign_id, segments}).
     */
    static Answer segmentForm(String method, String[] parts, String body) {
        Map<String, Object> device = devices.get(parts[0]);
        if (device == null) {
            return error(404, "POPINFO-404", "unknown device: " + parts[0]);
        }
        Map<String, Object> ranges = map(app.get("segmentForm"));
        if (parts.length == 1 && method.equals("GET")) {
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"end.html\">");
            for (String campaign : ranges.keySet()) {
                form.append("<select name=\"").append(campaign).append("\">");
                List<?> range = (List<?>) ranges.get(campaign);
                for (long v = (Long) range.get(0); v <= (Long) range.get(1); v++) {
                    form.append("<option>").append(v).append("</option>");
                }
                form.append("</select>");
            }
            return page("Segments", form.append("<button>Send</button></form>").toString());
        }
        if (parts.length == 2 && parts[1].equals("end.html") && method.equals("POST")) {
            List<Object> sent = new ArrayList<>();
            for (Map.Entry<String, String> choice : query(body).entrySet()) {
                List<?> range = (List<?>) ranges.get(choice.getKey());
                long v = Long.parseLong(choice.getValue());
                if (range == null || v < (Long) range.get(0) || v > (Long) range.get(1)) {
                    return error(400, "POPINFO-400", "no segment " + choice);
                }
                sent.add(Map.of("campaign_id", choice.getKey(), "segments", List.of(choice.getValue())));
            }
            list(device, "segments").addAll(sent);
            return page("Segments sent", "Thank you.");
        }
        return error(404, "POPINFO-404", "no such page: " + method + " " + String.join("/", parts));
    }

    // ---- The app's own hosts: web API (retail-service, api), uploads (www4.api), ads and pages ----

    static Answer web(HttpExchange ex, String host, String body, byte[] raw) {
        URI uri = ex.getRequestURI();
        String method = ex.getRequestMethod();
        Map<String, String> q = query(uri.getRawQuery());
        if (method.equals("POST") && host.equals("platform.example")) {
            q = query(body);
        }
        String uid = String.valueOf(q.get("uid"));
        boolean signed = signed(uid, q.get("hkey"));
        Map<String, Object> members = store("members");
        Map<String, Object> member = map(members.get(uid));
        switch (method + " " + host + uri.getPath()) {
            case "GET retail-service.example/mk2/api/1.0/configs":
                return "android".equals(q.get("platform")) ? ok("config", app.get("configs")) : ng(400, "unknown platform");
            case "PUT retail-service.example/mk2/api/1.0/configs":
                // Lets a test announce another app version (or messages) until it puts the old ones back.
                map(app.get("configs")).putAll(map(Json.parse(body)));
                return ok("config", app.get("configs"));
            case "GET retail-service.example/mk2/api/1.0/token": {
                // key must be the company's OCPF auth token and uid an OCPF app user; the token is that uid's, made once.
                if (!map(ocpf.get("companies")).containsValue(q.get("key")) || find("mstAppUsers", "ocpfUserId", uid) == null) {
                    return ng(401, "unknown uid or key");
                }
                installed(uid);
                Object token = store("tokens").computeIfAbsent(uid, k -> UUID.randomUUID().toString().replace("-", ""));
                return ok("token", Map.of("value", token));
            }
            case "GET retail-service.example/mk2/api/1.0/members":
                return !signed ? ng(401, "hkey does not match") : ok("member", Map.of("isPointMember", !member.isEmpty(),
                        "cardNo", "true".equals(q.get("isCardDisp")) ? member.getOrDefault("cardNo", "") : ""));
            case "DELETE retail-service.example/mk2/api/1.0/gameMembers":
                // Lets a test start from a game not yet played today.
                if (!signed) {
                    return ng(401, "hkey does not match");
                }
                store("played").remove(uid);
                return ok("game", Map.of());
            case "GET retail-service.example/mk2/api/1.0/gameMembers": {
                if (!signed) {
                    return ng(401, "hkey does not match");
                }
                // One draw a day: after the explanation page has been opened today the game is used.
                Map<String, Object> game = map(app.get("game"));
                List<String> lots = new ArrayList<>(map(game.get("lots")).keySet());
                String lot = lots.get(new Random().nextInt(lots.size()));
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("used", today().equals(store("played").get(uid)));
                result.put("popup", game.get("popup"));
                result.put("titles", game.get("titles"));
                result.put("lot", lot);
                Map<String, Object> coupon = new LinkedHashMap<>();
                coupon.put("title", map(game.get("lots")).get(lot));
                return new Answer(200, Map.of("status", "OK", "game", result, "coupon", coupon));
            }
            case "GET retail-service.example/mk2/api/1.0/userInst": {
                if (!signed) {
                    return ng(401, "hkey does not match");
                }
                // Coupons with timeLimitHours run that long from the install (the welcome coupon among them).
                long inst = installed(uid);
                Map<String, Object> answer = new LinkedHashMap<>();
                List<Object> limited = new ArrayList<>();
                for (Object o : list("coupons")) {
                    Map<String, Object> coupon = new LinkedHashMap<>(map(o));
                    if (coupon.get("timeLimitHours") instanceof Long hours) {
                        coupon.put("timeLimited", true);
                        coupon.put("limitdateFrom", inst);
                        coupon.put("displaydateFrom", inst);
                        coupon.put("limitdateTo", inst + hours * 3600);
                        coupon.put("displaydateTo", inst + hours * 3600);
                        limited.add(coupon);
                        if (coupon.get("couponId").equals(ocpf.get("welcomeCouponId"))) {
                            answer.put("welcomeLimitdateTo", inst + hours * 3600);
                            answer.put("welcomeDisplaydateTo", inst + hours * 3600);
                        }
                    }
                }
                answer.put("status", "OK");
                answer.put("timeLimitedCoupons", limited);
                answer.put("nowDate", now());
                answer.put("instDate", inst);
                return new Answer(200, answer);
            }
            case "POST api.example/app/api/1.0/spss/tappedAds": {
                Map<String, Object> tap = new LinkedHashMap<>(map(Json.parse(body)));
                if (!signed || String.valueOf(tap.get("shorturl")).isEmpty()
                        || !String.valueOf(tap.get("taptime")).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d")
                        || !List.of("true", "false").contains(tap.get("adtype"))) {
                    return ng(400, "bad tap or hkey");
                }
                tap.put("uid", uid);
                tap.put("rdid", q.get("rdid"));
                list(app, "tappedAds").add(tap);
                return new Answer(200, Map.of("status", "OK"));
            }
            case "POST www4.api.example/sss/api/SaveQRCode.ashx":
            case "POST www4.api.example/sss/api/SaveImageFile.ashx": {
                // Kept per code and registry key (a key the seed's pages hand out); answered 204 as the app expects.
                Map<String, Object> upload = new LinkedHashMap<String, Object>(q);
                upload.put("kind", uri.getPath().substring(9));
                if (uri.getPath().endsWith("SaveQRCode.ashx")) {
                    upload.put("qrcode", map(Json.parse(body)).get("qrcode"));
                } else {
                    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    String all = new String(raw, StandardCharsets.ISO_8859_1);
                    for (String part : all.split("--" + type.replaceFirst(".*boundary=\"?([^;\"]*).*", "$1"))) {
                        int start = part.indexOf("\r\n\r\n");
                        if (part.contains("name=\"fileUpload\"") && start > 0) {
                            upload.put("file", part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                        }
                    }
                }
                if (q.get("code") == null || q.get("registrykey") == null || upload.getOrDefault("qrcode", upload.get("file")) == null) {
                    return error(400, "UPLOAD-400", "code, registrykey and the QR code or file are needed");
                }
                if (!map(app.get("registryKeys")).containsKey(q.get("registrykey"))) {
                    return error(404, "UPLOAD-404", "unknown registry key");
                }
                list(store("uploads"), q.get("code") + "/" + q.get("registrykey")).add(upload);
                return new Answer(204, "");
            }
            case "GET contents.example/mk2/resources/json/ads_v2.json":
                return new Answer(200, app.get("ads"));
            case "GET banner.example/mk2/jsp/pointMember/banner":
            case "GET contents.example/mk2/jsp/pointMember/banner": {
                // getMemberInfo() answers true:<stage> for a signed-in member, else false.
                String info = signed && !member.isEmpty() ? "true:" + member.get("stage") : "false";
                return page("Member", (info.startsWith("true") ? "Card " + esc(member.get("cardNo")) : "Not a member")
                        + "<script>function getMemberInfo() { return \"" + esc(info) + "\"; }</script>");
            }
            case "GET game.example/resources/explanation.html":
                if (signed) {
                    store("played").put(uid, today());
                }
                return page("Game", esc(q.get("titles")) + "<p>" + esc(q.get("lot")) + "<p>" + esc(q.getOrDefault("coupon", "")));
            case "GET platform.example/api2/resources/point_mig_1.html":
            case "GET platform.example/api2/resources/point_new_input.html":
            case "GET platform.example/api2/resources/point_new_top_2.html":
                // Registration: the card number scanned (barcode) or typed; empty gets a new card.
                return page("Registration", "<form method=\"post\" action=\"point_member_card.html\">"
                        + "<input type=\"hidden\" name=\"uid\" value=\"" + esc(uid) + "\"><input type=\"hidden\" name=\"hkey\" value=\""
                        + esc(q.get("hkey")) + "\"><input name=\"cardNo\" value=\"" + esc(q.getOrDefault("barcode", "")) + "\"><button>Register</button></form>");
            case "POST platform.example/api2/resources/point_member_card.html":
                if (!signed) {
                    return page("Registration", "Please start again from the app.");
                }
                member = new LinkedHashMap<>(Map.of("stage", app.get("newMemberStage"), "cardNo",
                        q.getOrDefault("cardNo", "").isEmpty() ? String.format("9881%09d", members.size() + 1) : q.get("cardNo")));
                members.put(uid, member);
                // fall through: the card page
            case "GET platform.example/api2/resources/point_member_card.html":
                return page("Member card", signed && !member.isEmpty() ? "Card " + esc(member.get("cardNo")) + " " + esc(member.get("stage")) : "Not a member");
            default:
                if (method.equals("GET") && uri.getPath().endsWith(".png")) {
                    return new Answer(200, png(host + uri.getPath()), "image/png");
                }
                // Plain pages: the seed names each by host and path, or a folder of them by a path ending in '/'.
                for (Map.Entry<String, Object> p : map(app.get("pages")).entrySet()) {
                    String at = host + uri.getPath();
                    if (method.equals("GET") && (at.equals(p.getKey()) || p.getKey().endsWith("/") && at.startsWith(p.getKey()))) {
                        return page(String.valueOf(p.getValue()), esc(uri.getPath()));
                    }
                }
                return error(404, "STUB-404", "nothing at " + method + " " + host + uri);
        }
    }

    /** Whether hkey is the app's signature for uid: HMAC-SHA256(nonce + uid's mk token, "uid=<uid>&key=<OCPF auth token>/api/1.0/token") + nonce. */
    static boolean signed(String uid, String hkey) {
        Object token = store("tokens").get(uid);
        if (token == null || hkey == null || hkey.length() < 96) {
            return false;
        }
        for (Object key : map(ocpf.get("companies")).values()) {
            if (hkey.substring(0, 64).equals(hmac(hkey.substring(64) + token, "uid=" + uid + "&key=" + key + "/api/1.0/token"))) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> store(String name) {
        return map(app.computeIfAbsent(name, k -> new LinkedHashMap<>()));
    }

    /** When uid was first seen (seeded, or now). */
    static long installed(String uid) {
        return ((Number) store("installs").computeIfAbsent(uid, k -> now())).longValue();
    }

    static String today() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return day.format(new Date());
    }

    static Answer ok(String name, Object value) {
        return new Answer(200, Map.of("status", "OK", name, value));
    }

    static Answer ng(int status, String message) {
        return new Answer(status, Map.of("status", "NG", "message", message));
    }

    static Answer page(String title, String body) {
        return new Answer(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>", "text/html; charset=utf-8");
    }

    static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid placeholder image, its colour from the name. */
    static byte[] png(String name) {
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 320, 100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A query string or form body as a map of decoded names and values. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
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

    static List<Object> list(String name) {
        return list(ocpf, name);
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> store, String name) {
        return (List<Object>) store.computeIfAbsent(name, k -> new ArrayList<>());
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
                return new Answer(200, png(host + path), "image/png");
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
            // Input that ends early, including an empty string, throws
            // StringIndexOutOfBoundsException here or in a later charAt, not a parse error. handle
            // still answers 400 because both are RuntimeExceptions, but a bad seed file read in
            // main ends the process.
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (next('}')) {
                    return m;
                }
                do {
                    space();
                    // A key that is not a string, as in {1:2}, fails with a ClassCastException
                    // where a strict JSON parser reports a syntax error.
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
                // Unlike RFC 8259, raw control characters inside a string are taken as they are,
                // and an escape JSON does not define, such as \q, keeps just the letter q.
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
            // The number scan takes any run of these characters, so text that RFC 8259 rejects
            // gets through: "+5" reads as 5.0 and "01" as 1.
            while (i < s.length() && "+-.0123456789eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            }
            // An integer outside the long range, such as one of 20 digits, throws
            // NumberFormatException here, although JSON allows it as a number.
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
