/*
 * Stand-in for the app's backend, which can't be had: a small working replacement of its REST API
 * and its push server, in memory. Every answer is computed from the requests and the state in
 * Store; seed data comes from seed.json beside this class. Tests and the start command start it
 * in-process on the addresses of the app's settings (res/values/config.xml).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    /** One endpoint: the caller's uid (null when logged out) and the JSON body give the data. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** A request as an endpoint sees it. */
    public static class Call {
        public final String path;
        public final String uid;
        public final JSONObject body;
        public final byte[] raw;
        /** The caller's token was ended by a login of the same account elsewhere. */
        final boolean replaced;

        Call(String path, String uid, JSONObject body, byte[] raw, boolean replaced) {
            this.path = path;
            this.uid = uid;
            this.body = body;
            this.raw = raw;
            this.replaced = replaced;
        }

        /**
         * The logged-in user; else the answer that logs the app out: 905 when the account logged
         * in on another device, 999 (token expired) for any other unknown token.
         */
        public String user() {
            if (uid == null && replaced) {
                throw new ApiError(905, "您的账号在其他设备登录");
            }
            if (uid == null) {
                throw new ApiError(999, "token超时，请重新登录");
            }
            return uid;
        }

        public String str(String key) {
            String v = body.getString(key);
            return v == null ? "" : v.trim();
        }

        public double num(String key) {
            String v = str(key);
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        }
    }

    /** An answer with an error code other than 0. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        public ApiError(String message) {
            this(1, message);
        }
    }

    public final Store store;
    public final PushServer push;
    public final DriverConsole console;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    public final String baseUrl;

    private StandInServer(String host, int httpPort, int pushPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        baseUrl = "http://" + host + ":" + http.getAddress().getPort() + "/";
        store = new Store(baseUrl);
        push = new PushServer(host, pushPort, store);
        console = new DriverConsole(this);
        Api.register(this);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts both servers; a port of 0 takes a free one. */
    public static StandInServer start(String host, int httpPort, int pushPort) throws IOException {
        return new StandInServer(host, httpPort, pushPort);
    }

    public void stop() {
        http.stop(0);
        push.stop();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] raw = readAll(exchange.getRequestBody());
        if (path.startsWith("page/")) {
            reply(exchange, 200, "text/html; charset=utf-8", store.page(path.substring(5)));
            return;
        }
        if (path.startsWith("files/")) {
            byte[] file = store.files.get(path.substring(6));
            if (file == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                reply(exchange, 200, "application/octet-stream", file);
            }
            return;
        }
        JSONObject envelope = new JSONObject(true);
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                throw new ApiError(404, "未知接口 " + path);
            }
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            String uid = store.uidOf(token);
            Object data = endpoint.answer(new Call(path, uid, parse(exchange, raw), raw, uid == null && store.wasReplaced(token)));
            envelope.put("errorCode", 0);
            envelope.put("message", "");
            envelope.put("data", data);
        } catch (ApiError e) {
            envelope.put("errorCode", e.code);
            envelope.put("message", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            envelope.put("errorCode", 500);
            envelope.put("message", String.valueOf(e));
        }
        System.out.println("[stand-in] " + path + " -> " + envelope.getIntValue("errorCode"));
        reply(exchange, 200, "application/json; charset=utf-8",
                JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject parse(HttpExchange exchange, byte[] raw) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (type != null && type.startsWith("multipart/")) {
            return new JSONObject();
        }
        Object value = text.isEmpty() ? null : JSON.parse(text);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in on its own: java standin.StandInServer [httpPort] [pushPort]. */
    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 9999;
        StandInServer server = start("127.0.0.1", httpPort, pushPort);
        System.out.println("[stand-in] listening on " + server.baseUrl + " and push port " + pushPort);
    }
}
