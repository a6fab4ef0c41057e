package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Small helpers for building answers. */
final class J {
    private J() {
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static Map<String, Object> lists(String name, Object list) {
        return map(name, map("lists", list));
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static boolean same(double a, double b) {
        return Math.abs(a - b) < 0.005;
    }

    static String now() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    static String today() {
        return format("yyyy-MM-dd");
    }

    private static String format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date());
    }
}
