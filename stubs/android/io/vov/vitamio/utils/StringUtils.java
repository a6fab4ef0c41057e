// Stands in for vitamio's StringUtils (not served): a play time as "mm:ss", or "hh:mm:ss" from one hour.
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

    public static String generateTime(long time) {
        long seconds = time / 1000;
        long s = seconds % 60, m = seconds / 60 % 60, h = seconds / 3600;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
