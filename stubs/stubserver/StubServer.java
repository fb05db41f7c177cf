// Stand-in for the app's server (com.evsaria.u): a small working HTTP server on the JDK's
// com.sun.net.httpserver and org.json. It answers the app's form-encoded *.ashx POSTs with the
// envelope {"code","msg","type","result"}, computed from in-memory state seeded from seed.json,
// plus the update check of com.evsaria.update.Check_Self, the apk download it points at, the
// feedback page of SuggestionActivity and generated PNG images for the picture URLs it hands out.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    /** One request: its path and its parameters (query string and form body together). */
    public static final class Req {
        public final String path;
        public final Map<String, String> params;

        Req(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        /** The value, or null when missing, empty or "null". */
        public String s(String key) {
            String v = params.get(key);
            if (v == null) return null;
            v = v.trim();
            return v.isEmpty() || v.equalsIgnoreCase("null") ? null : v;
        }

        public String s(String key, String def) {
            String v = s(key);
            return v == null ? def : v;
        }

        public double d(String key, double def) {
            try {
                return Double.parseDouble(s(key));
            } catch (RuntimeException e) {
                return def;
            }
        }

        public long l(String key, long def) {
            double v = d(key, Double.NaN);
            return Double.isNaN(v) ? def : (long) v;
        }

        public int i(String key, int def) {
            return (int) l(key, def);
        }

        /** The member id, under any of the spellings the app uses. */
        public int mid() {
            for (String k : new String[] {"mid", "memberid", "memberId"}) {
                int v = i(k, 0);
                if (v > 0) return v;
            }
            return 0;
        }

        public int pageIndex() {
            return Math.max(1, i("pageIndex", 1));
        }

        public int pageSize() {
            int n = i("pageSize", 20);
            return n < 1 ? 20 : Math.min(n, 100);
        }
    }

    /** One reply envelope. */
    public static final class Reply {
        public int code, type;
        public String msg;
        public Object result;

        public Reply(int code, String msg, Object result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }

        public Reply type(int t) {
            this.type = t;
            return this;
        }

        public JSONObject json() {
            return o("code", code, "msg", msg, "type", type, "result", result == null ? "" : result);
        }
    }

    public interface Handler {
        Reply handle(Req r);
    }

    public static Reply ok(String msg, Object result) {
        return new Reply(1, msg, result);
    }

    public static Reply fail(String msg) {
        return new Reply(0, msg, "");
    }

    /** A JSON object from key/value pairs; a null value is written as "". */
    public static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    /** Adds key/value pairs to an object. */
    public static JSONObject with(JSONObject j, Object... kv) {
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    public static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object x : items) a.put(x);
        return a;
    }

    // ---------------------------------------------------------------- the server

    public final State state;
    /** Print each request and each code "sent by SMS" on the console. */
    public volatile boolean verbose = true;
    private final Map<String, Handler> byName = new HashMap<>();
    private final Map<String, Handler> byPath = new HashMap<>();
    final Random random = new Random();
    private HttpServer http;
    private ExecutorService pool;
    private final Api api;
    private final OrderApi orderApi;

    public StubServer(State state) {
        this.state = state;
        this.api = new Api(this);
        this.orderApi = new OrderApi(this, api);
        api.register();
        orderApi.register();
    }

    /** The state described by seed.json (next to this class on the class path). */
    public static State seedState() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path next to stubserver.StubServer");
            return State.fromSeed(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read seed.json: " + e, e);
        }
    }

    /** Starts a server with the seeded state on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        StubServer s = new StubServer(seedState());
        s.listen(port);
        return s;
    }

    public synchronized void listen(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port + ": " + e, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    void route(String fileName, Handler h) {
        byName.put(fileName, h);
    }

    void routePath(String path, Handler h) {
        byPath.put(path, h);
    }

    void log(String s) {
        if (verbose) System.out.println("[stubserver] " + s);
    }

    /** An absolute URL for a path the seed gives relative to the server. */
    String url(String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return (http == null ? "http://127.0.0.1/" : baseUrl()) + (path.startsWith("/") ? path.substring(1) : path);
    }

    // ---------------------------------------------------------------- API for tests and runs

    /** The last verification code sent to a phone, or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            State.SmsCode c = state.codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** Makes the update check offer a newer version of com.evsaria.u. */
    public void setUpdate(int versionCode, String remark, File apk) {
        setUpdate("com.evsaria.u", versionCode, remark, apk, false);
    }

    /** Makes the update check offer a newer version; force is sent as "isUpdate" (download at once). */
    public void setUpdate(String packageName, int versionCode, String remark, File apk, boolean force) {
        synchronized (state) {
            State.AppUpdate u = new State.AppUpdate();
            u.packageName = packageName;
            u.versionCode = versionCode;
            u.remark = remark;
            u.apk = apk;
            u.force = force;
            state.updates.put(packageName, u);
        }
    }

    public void clearUpdates() {
        synchronized (state) {
            state.updates.clear();
        }
    }

    /** The payment service confirms an online (Alipay) trade: a top-up is credited, an order is paid. */
    public boolean completeTrade(String tradeNo) {
        synchronized (state) {
            return orderApi.completeTrade(state.trades.get(tradeNo)) == null;
        }
    }

    /** The shop confirms an order waiting for it (state 4): reservations and dine-in orders go to 0. */
    public boolean confirmOrder(String orderCode) {
        synchronized (state) {
            State.Order o = state.order(orderCode);
            if (o == null || o.state != 4) return false;
            o.state = 0;
            return true;
        }
    }

    public boolean setOrderState(String orderCode, int newState) {
        synchronized (state) {
            State.Order o = state.order(orderCode);
            if (o == null) return false;
            o.state = newState;
            if (newState == 9) o.credit = o.due();
            if (newState == 3 || newState == 9) o.settledTime = System.currentTimeMillis();
            return true;
        }
    }

    /** The shop seats the first ticket in its queue; returns its number or null. */
    public String callNext(int restaurantId) {
        synchronized (state) {
            List<State.QueueTicket> q = state.queueOf(restaurantId);
            if (q.isEmpty()) return null;
            q.get(0).state = 0;
            return q.get(0).number;
        }
    }

    public void setOnline(int restaurantId, boolean online) {
        synchronized (state) {
            State.Restaurant r = state.restaurants.get(restaurantId);
            if (r != null) r.online = online;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8).replaceAll("/+", "/");
            if (path.startsWith("/")) path = path.substring(1);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (ctype.contains("json") || text.trim().startsWith("{")) parseJson(text, params);
                else parseForm(text, params);
            }
            Req req = new Req(path, params);
            if (path.equals("json/getNewApp.ashx")) {
                send(ex, 200, "application/json; charset=utf-8", updateCheck(req).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("json/getApk.ashx")) {
                downloadApk(ex, req);
            } else if (path.equalsIgnoreCase("feedback.aspx")) {
                send(ex, 200, "text/html; charset=utf-8", feedbackPage(req, ex.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path));
            } else {
                Handler h = byPath.get(path);
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (h == null) h = byName.get(name);
                Reply reply;
                if (h == null) {
                    reply = fail("未知接口: /" + path);
                } else {
                    synchronized (state) {
                        try {
                            reply = h.handle(req);
                        } catch (Api.Bad e) {
                            reply = fail(e.getMessage());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            reply = fail("服务器内部错误: " + e);
                        }
                    }
                }
                String out = reply.json().toString();
                log(ex.getRequestMethod() + " /" + path + " " + params + " -> " + (out.length() > 300 ? out.substring(0, 300) + "..." : out));
                send(ex, h == null ? 404 : 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", fail("服务器内部错误: " + t).json().toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static void parseJson(String s, Map<String, String> into) {
        try {
            JSONObject j = new JSONObject(s);
            for (java.util.Iterator<String> it = j.keys(); it.hasNext();) {
                String k = it.next();
                into.put(k, j.isNull(k) ? "null" : String.valueOf(j.opt(k)));
            }
        } catch (JSONException e) {
            parseForm(s, into);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- update check and apk

    /**
     * Check_Self posts pubkey, Imsi, appInfor ("package:versionCode") and sig, the MD5 of
     * "getNewApp" + the lower-cased "appInfor=..&pubkey=..&Imsi=.." split on "&", sorted, each
     * piece without its first "=", + the secret. The reply is not the envelope.
     */
    private JSONObject updateCheck(Req r) {
        String appInfor = r.s("appInfor"), pubkey = r.s("pubkey"), imsi = r.s("Imsi", ""), sig = r.s("sig");
        JSONObject out;
        if (appInfor == null || !appInfor.contains(":")) {
            out = o("result", 0, "msg", "缺少应用信息(appInfor)", "list", new JSONArray());
        } else if (!"test".equals(pubkey)) {
            out = o("result", 0, "msg", "未知的pubkey", "list", new JSONArray());
        } else if (sig == null || !sig.equalsIgnoreCase(updateSig(appInfor, pubkey, imsi))) {
            out = o("result", 0, "msg", "签名错误", "list", new JSONArray());
        } else {
            String pkg = appInfor.substring(0, appInfor.lastIndexOf(':'));
            int version;
            try {
                version = Integer.parseInt(appInfor.substring(appInfor.lastIndexOf(':') + 1).trim());
            } catch (NumberFormatException e) {
                version = 0;
            }
            State.AppUpdate u;
            synchronized (state) {
                u = state.updates.get(pkg);
            }
            if (u != null && u.versionCode > version) {
                String url = baseUrl() + "json/getApk.ashx?package=" + java.net.URLEncoder.encode(pkg, StandardCharsets.UTF_8)
                        + "&versionCode=" + u.versionCode;
                out = o("result", 1, "msg", "发现新版本", "list", new JSONArray().put(o("url", url, "updateRemark", u.remark,
                        "isUpdate", u.force, "versionCode", u.versionCode, "packageName", pkg)));
            } else {
                out = o("result", 0, "msg", "当前已是最新版", "list", new JSONArray());
            }
        }
        log("update check " + r.params + " -> " + out);
        return out;
    }

    static String updateSig(String appInfor, String pubkey, String imsi) {
        String[] parts = ("appInfor=" + appInfor + "&pubkey=" + pubkey + "&Imsi=" + imsi).toLowerCase().split("&");
        java.util.Arrays.sort(parts);
        StringBuilder sb = new StringBuilder("getNewApp");
        for (String p : parts) sb.append(p.replaceFirst("=", ""));
        return State.md5(sb.append("secret").toString());
    }

    private void downloadApk(HttpExchange ex, Req r) throws IOException {
        State.AppUpdate u;
        synchronized (state) {
            u = state.updates.get(r.s("package", "com.evsaria.u"));
        }
        if (u == null || u.apk == null || !u.apk.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "没有可下载的安装包".getBytes(StandardCharsets.UTF_8));
            return;
        }
        log("apk download " + u.apk);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + u.apk.getName() + "\"");
        send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(u.apk.toPath()));
    }

    // ---------------------------------------------------------------- feedback page

    private String feedbackPage(Req r, String method) {
        String note = "";
        if ("POST".equalsIgnoreCase(method)) {
            String content = r.s("content");
            if (content == null) {
                note = "<p class=\"err\">请填写意见内容。</p>";
            } else {
                synchronized (state) {
                    State.Feedback f = new State.Feedback();
                    f.memberId = r.mid();
                    f.content = content;
                    f.contact = r.s("contact", "");
                    state.feedback.add(f);
                    note = "<p class=\"ok\">感谢您的反馈！我们已收到您的第 " + state.feedback.size() + " 条意见。</p>";
                }
                log("feedback: " + content);
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>意见反馈</title><style>body{font-family:sans-serif;margin:12px}textarea,input{width:100%;box-sizing:border-box}"
                + ".err{color:#c00}.ok{color:#080}</style></head><body><h3>意见反馈</h3>" + note
                + "<form method=\"post\" action=\"feedback.aspx\"><input type=\"hidden\" name=\"mid\" value=\"" + r.mid() + "\">"
                + "<p>您的意见</p><textarea name=\"content\" rows=\"6\" placeholder=\"请输入您的意见或建议\"></textarea>"
                + "<p>联系方式</p><input name=\"contact\" placeholder=\"手机号或邮箱(选填)\">"
                + "<p><button type=\"submit\">提交</button></p></form></body></html>";
    }

    // ---------------------------------------------------------------- images

    /** A small PNG whose colour is derived from its name, so every picture URL loads. */
    static byte[] png(String name) throws IOException {
        int w = 120, h = 90, hash = name.hashCode();
        int r0 = 80 + (hash & 0x7f), g0 = 80 + ((hash >> 8) & 0x7f), b0 = 80 + ((hash >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int shade = ((x / 15 + y / 15) % 2 == 0) ? 0 : 24;
                raw.write(Math.min(255, r0 + shade));
                raw.write(Math.min(255, g0 + shade));
                raw.write(Math.min(255, b0 + shade));
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw.toByteArray());
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    // ---------------------------------------------------------------- main

    /** Runs the server on the port of system property stubserver.port (default 8591). */
    public static void main(String[] args) {
        int port = Integer.getInteger("stubserver.port", 8591);
        StubServer s = start(port);
        System.out.println("stubserver: the stand-in for the app's server is listening at " + s.baseUrl());
        System.out.println("stubserver: seeded member 13800000000 / password 123456 / pay password 123456");
    }
}
