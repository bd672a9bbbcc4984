// Stand-in for the app's backend, which can't be had: an HTTP server on 127.0.0.1 answering the
// app's calls from in-memory state seeded by stubs/data.json. The SMS gateway is this console.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (tests) or {@link #main(String[])}. System properties:
 * {@code theboat.port} (default 8686) and {@code theboat.data} (default stubs/data.json).
 */
public final class StandInServer {

    static {
        // The captcha is drawn with java.awt; no display is needed.
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private static volatile StandInServer current;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;

    private StandInServer(int port, String dataPath) throws IOException {
        store = new Store(dataPath);
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.getInteger("theboat.port", 8686));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
    }

    /** Starts a server with fresh state from the data file ({@code theboat.data}); port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        Support.clockOffset = 0;
        StandInServer server = new StandInServer(port, System.getProperty("theboat.data", "stubs/data.json"));
        current = server;
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (current == this) current = null;
    }

    // ---- For tests: what the SMS gateway and the captcha image carry, and the back office ----

    /** The last SMS code sent to the mobile, or null. */
    public static String lastSms(String mobile) {
        synchronized (running().store) {
            return running().store.lastSms.get(mobile);
        }
    }

    /** The text of the captcha image last fetched for the device, or null. */
    public static String captcha(String deviceNo) {
        synchronized (running().store) {
            return running().store.captchas.get(deviceNo);
        }
    }

    /** The service station confirms the installation: the order goes from "0" to "1". */
    public static boolean confirmInstall(String orderId) {
        synchronized (running().store) {
            return running().api.confirmInstall(orderId).code == 200 && running().store.orders.get(orderId).status.equals("1");
        }
    }

    /** Staff approve the submitted verification: level "3" becomes "4". */
    public static boolean approve(String mobile) {
        synchronized (running().store) {
            Store.User u = running().store.byMobile(mobile);
            running().api.approve(mobile);
            return u != null && u.level.equals("4");
        }
    }

    /** A new app version is published: the version check offers it from now on. */
    public static void release(int version) {
        synchronized (running().store) {
            running().store.version.put("version", version);
        }
    }

    /** The back office sends the driver a system notice (a new unread message, listed first). */
    public static void notice(String mobile, String title, String text) {
        synchronized (running().store) {
            running().store.message(running().store.byMobile(mobile), "系统通知", title, text);
        }
    }

    /** The last feedback received (user_id, content, email, image, time), or null. */
    public static Map<String, Object> lastFeedback() {
        synchronized (running().store) {
            java.util.List<com.alibaba.fastjson.JSONObject> all = running().store.feedbacks;
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }

    /** Time passes on the server: its clock moves forward (install windows lapse, ads end). */
    public static void advanceClock(long millis) {
        synchronized (running().store) {
            Support.clockOffset += millis;
        }
    }

    /** Staff freeze the account: level "1" (the app then logs it out). */
    public static void freeze(String mobile) {
        synchronized (running().store) {
            running().store.byMobile(mobile).level = "1";
        }
    }

    private static StandInServer running() {
        StandInServer s = current;
        if (s == null) throw new IllegalStateException("stand-in server not started");
        return s;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> fields = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Support.Part> files = new HashMap<>();
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                files = Support.parseMultipart(body, type, fields);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            Api.Req req = new Api.Req(ex.getRequestURI().getPath(), host, fields, files);
            Api.Reply reply;
            synchronized (store) {
                reply = api.handle(req);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
