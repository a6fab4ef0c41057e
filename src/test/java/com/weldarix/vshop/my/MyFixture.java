package com.weldarix.vshop.my;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.util.CacheHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

/** Shared steps of the account and web-page tests: the my tab, the server's view of this user, plain requests. */
final class MyFixture {
    static final String HOST = ServerRule.SERVER.base() + "/api";

    private MyFixture() {
    }

    /** The main screen opened on the my tab (index 2), as the tab bar shows it. */
    static ActivityController<FragmentTabActivity> myTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentTabActivity.class).putExtra("hostTab", 2);
        return Robolectric.buildActivity(FragmentTabActivity.class, intent).setup();
    }

    static View row(FragmentTabActivity tabs, int id) {
        return tabs.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String token() {
        return CacheHelper.getString("access_token", "", false);
    }

    /** The server's user for the app's current token (null while it is anonymous). */
    static Store.User me() {
        Store st = ServerRule.SERVER.store();
        synchronized (st) {
            Store.Token t = st.tokens.get(token());
            return t == null ? null : st.userOf(t);
        }
    }

    /** The text of the latest toast, plain or the app's own toast view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null) {
            return text(t.getView().findViewById(R.id.core_toast_text));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Calls a method of the page bridge the screen handed to its WebView as "msh". */
    static Object bridge(WebView web, String name, Object... args) throws Exception {
        Object msh = shadowOf(web).getJavascriptInterface("msh");
        for (Method m : msh.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(msh, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A request as a page sends it: GET with the query, POST with an urlencoded body. */
    static JSONObject request(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The <title> of a page in the app's assets. */
    static String pageTitle(String page) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            String html = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }
}
