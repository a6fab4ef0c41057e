// Stands in for vitamio's Log (not served): hands on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
