package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

/**
 * One request: the path variables, the PHP-style bracket parameters of the query and of an
 * urlencoded body merged into nested maps (data[a][b][0][c]=v), and the caller's token and user.
 */
class Req {
    final String method;
    final String contentType;
    /** The Authorization header, or "". */
    final String authorization;
    final byte[] body;
    final Map<String, Object> params = new LinkedHashMap<>();
    private final Matcher vars;
    final Store.Token token;
    final Store.User user;

    Req(String method, String type, String query, String auth, byte[] body, Matcher vars, Store store) {
        this.method = method;
        this.body = body;
        this.vars = vars;
        this.contentType = type == null ? "" : type;
        this.authorization = auth == null ? "" : auth;
        parse(query);
        if (!contentType.startsWith("multipart/")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
        this.token = store.validToken(str("msh_access_token"));
        this.user = token == null ? null : store.userOf(token);
    }

    String var(int i) {
        return vars.group(i);
    }

    Store.User user() {
        if (user == null) {
            throw new ShopServer.Fail("请先登录");
        }
        return user;
    }

    String str(String... keys) {
        Object v = at(keys);
        return v instanceof String ? (String) v : "";
    }

    double num(String... keys) {
        try {
            return Double.parseDouble(str(keys));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @SuppressWarnings("unchecked")
    Object at(String... keys) {
        Object v = params;
        for (String k : keys) {
            if (!(v instanceof Map)) {
                return null;
            }
            v = ((Map<String, Object>) v).get(k);
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String... keys) {
        Object v = at(keys);
        List<Map<String, Object>> out = new ArrayList<>();
        if (v instanceof Map) {
            TreeMap<Integer, Map<String, Object>> sorted = new TreeMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (e.getKey().matches("\\d+") && e.getValue() instanceof Map) {
                    sorted.put(Integer.valueOf(e.getKey()), (Map<String, Object>) e.getValue());
                }
            }
            out.addAll(sorted.values());
        }
        return out;
    }

    <T> List<T> page(String name, List<T> all) {
        int current = (int) orElse(num("data", name, "pages", "current_page"), 1);
        int per = (int) orElse(num("data", name, "pages", "per_page"), 10);
        int from = Math.max(0, (current - 1) * per);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + per, all.size())));
    }

    private static double orElse(double v, double dflt) {
        return Double.isNaN(v) || v < 1 ? dflt : v;
    }

    @SuppressWarnings("unchecked")
    private void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> keys = new ArrayList<>();
            int b = key.indexOf('[');
            keys.add(b < 0 ? key : key.substring(0, b));
            while (b >= 0) {
                int e = key.indexOf(']', b);
                if (e < 0) {
                    break;
                }
                keys.add(key.substring(b + 1, e));
                b = key.indexOf('[', e);
            }
            Map<String, Object> m = params;
            for (int i = 0; i < keys.size() - 1; i++) {
                Object next = m.get(keys.get(i));
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    m.put(keys.get(i), next);
                }
                m = (Map<String, Object>) next;
            }
            m.put(keys.get(keys.size() - 1), value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    Map<String, Object> multipart() {
        Map<String, Object> parts = new LinkedHashMap<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), headers.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return parts;
    }
}
