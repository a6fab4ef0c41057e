package com.weldarix.vshop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.login.LoginAcitivty;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.MisiHelper;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubserver.ShopServer;

/**
 * Starts the stand-in shop server once per JVM, points the app's settings at it (before the app is created:
 * call {@link #start()} from a test class's @BeforeClass), and waits on the app's main looper.
 */
public final class ServerRule {
    public static final ShopServer SERVER = ShopServer.start(0);

    static {
        System.setProperty("vshop.api", SERVER.base() + "/api");
        System.setProperty("vshop.web", SERVER.base() + "/api");
        System.setProperty("vshop.kuaidi100", SERVER.base() + "/kuaidi100");
        System.setProperty("vshop.upload", SERVER.uploadBase());
    }

    private ServerRule() {
    }

    public static void start() {
    }

    /** Waits for the access token that MisiApp fetches at start-up. */
    public static void awaitToken() {
        await(() -> !CacheHelper.getString("access_token", "", false).isEmpty());
    }

    /** Signs in through the real login screen, as a user taps its button, and waits for the cached user. */
    public static userModel login() {
        awaitToken();
        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        login.findViewById(R.id.lgoin).performClick();
        await(() -> MisiHelper.getuser() != null);
        return MisiHelper.getuser();
    }

    /** Pulls the list up as a drag would, failing if pull-up is off, and waits until its loading line is gone again. */
    public static void pullUp(PullToRefreshBase<?> view) {
        if (!view.pullToRefresh(false)) {
            throw new AssertionError("pull-up is off");
        }
        View loading = view.getChildAt(view.getChildCount() - 1);
        await(() -> loading.getVisibility() != View.VISIBLE);
    }

    /**
     * Waits until the app's request queue holds no request, so that no answer reaches a later test: call it from each
     * test class's @After. Volley drops a request from its queue once its answer has been handed on; a filter that
     * cancels none counts those still there.
     */
    public static void awaitRequests() {
        RequestQueue queue = MisiApp.getApplication().getRequestQueue();
        await(() -> {
            int[] open = {0};
            queue.cancelAll(request -> {
                open[0]++;
                return false;
            });
            return open[0] == 0;
        });
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads), or fails after 10 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
