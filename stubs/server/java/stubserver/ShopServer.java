package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's REST server (under /api), the kuaidi100 parcel-tracking query
 * (/kuaidi100/query) and its web pages (/htmls): one JDK HTTP server on 127.0.0.1 whose state
 * lives in a Store seeded from seed.json. The Qiniu upload host is its second listener,
 * {@link UploadHost}, on the same state.
 */
public class ShopServer {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4ceISAAS+AmMIOjyiAAAAAElFTkSuQmCC");

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static class Raw {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        Raw(Object json) {
            body = (json instanceof byte[]) ? (byte[]) json : GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        }
    }

    static class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler handler;
    }

    private final HttpServer http;
    private final UploadHost upload;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    final List<Route> uploadRoutes = new ArrayList<>();

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String seed = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
        store = Store.load(text.replace("{base}", base()), base());
        UserApi.routes(this, store);
        ShopApi.routes(this, store);
        VideoApi.routes(this, store);
        // Every path under /img/ gets the same fixed bytes as image/png, without a token, whatever
        // file the path names, unlike a real image host, which returns the file that the path
        // points to.
        route("GET", "/img/.*", false, r -> {
            Raw raw = new Raw(PNG);
            raw.type = "image/png";
            return raw;
        });
        http.createContext("/", this::serve);
        upload = new UploadHost(this);
    }

    public static ShopServer start(int port) {
        try {
            ShopServer server = new ShopServer(port);
            server.http.start();
            server.upload.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** The upload host: port 80, since the SDK's make-file call drops any other port of the host it is given. */
    public String uploadBase() {
        return "http://127.0.0.1";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        upload.stop();
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println(server.base() + " (uploads: " + server.uploadBase() + ")");
    }

    void route(String method, String path, boolean auth, Handler handler) {
        route(routes, method, path, auth, handler);
    }

    void route(List<Route> table, String method, String path, boolean auth, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
        r.auth = auth;
        r.handler = handler;
        table.add(r);
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw answer = answer(routes, ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Authorization"),
                readAll(ex.getRequestBody()));
        answer.headers.put("Content-Type", answer.type);
        answer.headers.put("Access-Control-Allow-Origin", "*");
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(answer.code, answer.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    /** Answers one request from a route table, a failing handler with 500. */
    Raw answer(List<Route> table, String method, String path, String query, String type, String auth, byte[] body) {
        try {
            return dispatch(table, method, path, query, type, auth, body);
        } catch (Exception e) {
            Raw answer = new Raw(wrap(0, "", String.valueOf(e)));
            answer.code = 500;
            return answer;
        }
    }

    private Raw dispatch(List<Route> table, String method, String path, String query, String type, String auth,
                         byte[] body) throws Exception {
        boolean pathKnown = false;
        for (Route route : table) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            synchronized (store) {
                Req r = new Req(method, type, query, auth, body, m, store);
                if (route.auth && r.token == null) {
                    Raw raw = new Raw(wrap(0, "", "access_token无效或已过期"));
                    raw.code = 401;
                    return raw;
                }
                try {
                    Object data = route.handler.handle(r);
                    return data instanceof Raw ? (Raw) data : new Raw(wrap(1, data, "ok"));
                } catch (Fail f) {
                    return new Raw(wrap(0, "", f.getMessage()));
                }
            }
        }
        Raw raw = new Raw(wrap(0, "", pathKnown ? "method not allowed" : "not found"));
        raw.code = pathKnown ? 405 : 404;
        return raw;
    }

    static Map<String, Object> wrap(int status, Object data, String message) {
        return J.map("status", status, "data", data, "message", message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String newReqId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
