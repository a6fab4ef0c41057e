/*
 * Runs the app end to end as one Robolectric test with native graphics. It builds the welcome
 * screen, waits for the start-up access token, and pages the welcome pager to its last page. It
 * then opens whatever activity the welcome screen started, using that same intent. It polls until
 * the texts gathered from the visible view tree include the first video title in the server's
 * store, prints them, and renders the decor view into target/start.png. ServerRule.start in
 * @BeforeClass and awaitRequests after the test keep server settings and late answers in order.
 */
package com.weldarix.vshop;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldarix.vshop.ui.welcome.WelcomeActivity;
import com.weldarix.vshop.util.CacheHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: boots MisiApp and the launcher screen as the host would, with the stand-in server running,
 * swipes through the splash pages to the main tabs, prints the texts on screen and writes target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + ServerRule.SERVER.base());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Same wait as ServerRule.awaitToken: the token is cached under access_token once the
        // start-up fetch returns.
        ServerRule.await(() -> !CacheHelper.getString("access_token", "", false).isEmpty());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager_welcome);
        // Starts at 1 because page 0 is already showing; stepping page by page fires a page change
        // each time, and reaching the last page makes the welcome screen start the next one.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull("the welcome screen started no screen", next);
        // The class is loaded from the name in the started intent, so the test follows whichever
        // screen the welcome screen chose, with the same extras.
        Activity tabs = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        View root = tabs.getWindow().getDecorView();
        String firstVideo = ServerRule.SERVER.store().videos.get(0).title;
        StringBuilder texts = new StringBuilder();
        ServerRule.await(() -> {
            // Cleared on every poll so each check sees only the latest snapshot of the tree.
            texts.setLength(0);
            collect(root, texts);
            // The brackets make the title match one whole TextView's text, not part of a longer
            // one.
            return texts.indexOf("[" + firstVideo + "]") >= 0;
        });
        System.out.println("on screen:" + texts);
        // Size comes from the layout done during setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }

    /**
     * Depth-first walk that skips whole hidden subtrees and appends each non-empty TextView as "
     * [text]", so a parent's text comes before its children's.
     */
    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
