package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
 * (/kuaidi100/query) and the Qiniu form upload ("/" and /qiniu/upload): one JDK HTTP server on
 * 127.0.0.1 whose state lives in a Store seeded from seed.json.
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

    private static class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler handler;
    }

    private final HttpServer http;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String seed = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
        store = Store.load(text.replace("{base}", base()), base());
        UserApi.routes(this, store);
        ShopApi.routes(this, store);
        VideoApi.routes(this, store);
        route("GET", "/img/.*", false, r -> {
            Raw raw = new Raw(PNG);
            raw.type = "image/png";
            return raw;
        });
        http.createContext("/", this::serve);
    }

    public static ShopServer start(int port) {
        try {
            ShopServer server = new ShopServer(port);
            server.http.start();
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

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println(server.base());
    }

    void route(String method, String path, boolean auth, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
        r.auth = auth;
        r.handler = handler;
        routes.add(r);
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw answer;
        try {
            answer = dispatch(ex);
        } catch (Exception e) {
            answer = new Raw(wrap(0, "", String.valueOf(e)));
            answer.code = 500;
        }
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

    private Raw dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            byte[] body = readAll(ex.getRequestBody());
            synchronized (store) {
                Req r = new Req(ex, body, m, store);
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
