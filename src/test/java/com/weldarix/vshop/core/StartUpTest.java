/*
 * Checks app start-up against the test server. It covers the access token cached under
 * access_token with its absolute expiry in ms under expires_in, refreshed when close to expiry,
 * after a 401 or when missing. Requests waiting on a fetch share one fetch. It also covers the
 * welcome pager and its dots, the three main tabs and their icons, and CacheHelper age limits and
 * BitmapUtil dots. Token tests alter the cache or the server's token table and then open a screen
 * whose requests must succeed, so data reaching the screen shows the token handling worked.
 */
package com.weldarix.vshop.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.datacenter.cachemanager.CacheManager;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.category.CategotyActivity;
import com.weldarix.vshop.ui.home.FragmentHome;
import com.weldarix.vshop.ui.my.UserFragment;
import com.weldarix.vshop.ui.video.FragmentVideo;
import com.weldarix.vshop.ui.welcome.WelcomeActivity;
import com.weldarix.vshop.util.BitmapUtil;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Issue 3: the start-up token and its refresh, the welcome pager, the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    /**
     * Empty when no token is cached.
     */
    private static String token() {
        return CacheHelper.getString("access_token", "", false);
    }

    /** Opens the main tabs on the video tab and waits until the feed from the server is on screen. */
    private static FragmentTabActivity openFeed() {
        FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class).setup().get();
        final View root = tabs.getWindow().getDecorView();
        final String first = ServerRule.SERVER.store().videos.get(0).title;
        // The feed appearing means its request got through whatever token handling the test set
        // up.
        ServerRule.await(() -> shows(root, first));
        return tabs;
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; unlike the visible-only walk
     * elsewhere, it also looks inside hidden views.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startUpStoresTheServersTokenAndItsExpiry() {
        ServerRule.awaitToken();
        // The cached token must be one the server issued.
        assertNotNull(ServerRule.SERVER.store().tokens.get(token()));
        long expires = Long.parseLong(CacheHelper.getString("expires_in", "", false));
        // More than five minutes ahead of now.
        assertTrue(expires > System.currentTimeMillis() + 300000);
    }

    @Test
    public void aTokenAboutToExpireIsRefreshedBeforeTheRequestIsSent() {
        ServerRule.awaitToken();
        String old = token();
        // One second from now counts as about to expire, so the next request must fetch a new
        // token first.
        CacheHelper.setExpires_in(String.valueOf(System.currentTimeMillis() + 1000));
        openFeed();
        assertNotEquals(old, token());
        assertTrue(Long.parseLong(CacheHelper.getString("expires_in", "", false)) > System.currentTimeMillis() + 300000);
    }

    @Test
    public void aRequestAnswered401FetchesANewTokenAndIsSentAgain() {
        ServerRule.awaitToken();
        String old = token();
        // The server stops accepting the old token, so the first feed request is refused and must
        // be retried with a fresh one.
        ServerRule.SERVER.store().expireToken(old);
        openFeed();
        assertNotEquals(old, token());
    }

    @Test
    public void requestsWaitingForANewTokenShareOneFetchAndAreEachSentOnce() throws Exception {
        ServerRule.awaitToken();
        // Emptied so the category screen has to ask the server for all three lists at once.
        CacheManager.getCacheManager().clearCache();
        int tokens = ServerRule.SERVER.store().tokens.size();
        CacheHelper.setExpires_in(String.valueOf(System.currentTimeMillis() + 1000));
        CategotyActivity categories = Robolectric.buildActivity(CategotyActivity.class).setup().get();
        ListView brands = (ListView) categories.findViewById(R.id.category_name_detial);
        ListView cats = (ListView) categories.findViewById(R.id.category_cate_detial);
        ListView effects = (ListView) categories.findViewById(R.id.category_usage_detial);
        ServerRule.await(() -> brands.getCount() > 0 && cats.getCount() > 0 && effects.getCount() > 0);
        // Sleep, then idle once more, so any extra token fetch or repeated request has time to
        // reach the server before counting.
        Thread.sleep(300);
        ServerRule.await(() -> true);
        Store st = ServerRule.SERVER.store();
        // Exactly one new token: the waiting requests shared a single fetch.
        assertEquals(tokens + 1, st.tokens.size());
        // One row per brand plus one header per distinct initial; e.g. brands Apple, Avon and
        // Boots give 3 + 2 = 5 rows.
        assertEquals(st.brands.size() + st.brands.stream().map(b -> b.initial).distinct().count(), brands.getCount());
        assertEquals(st.effects.size(), effects.getCount());
    }

    @Test
    public void aRequestMadeBeforeAnyTokenIsStoredWaitsForOne() {
        ServerRule.awaitToken();
        // With no token cached at all, requests must wait for a fetch instead of going out without
        // one.
        CacheHelper.removeCache("access_token");
        CacheHelper.removeCache("expires_in");
        openFeed();
        assertNotNull(ServerRule.SERVER.store().tokens.get(token()));
    }

    @Test
    public void welcomePagerDotsAndTheWayToTheMainTabs() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager_welcome);
        LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.layout_point);
        // Four pages but three dots: reaching the last page leads on to the main tabs.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The selected dot is the disabled one.
        assertFalse(dots.getChildAt(0).isEnabled());

        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        // Pages before the last start nothing.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        pager.setCurrentItem(3);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FragmentTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void mainTabsOpenTheirFragmentsAndHighlightTheSelectedIcon() {
        ServerRule.awaitToken();
        FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class).setup().get();
        FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
        Class<?>[] fragments = {FragmentVideo.class, FragmentHome.class, UserFragment.class};
        int[] highlight = {R.drawable.video_highlight, R.drawable.mall_highlight, R.drawable.icon_my_choosed};
        int[] normal = {R.drawable.video, R.drawable.mall, R.drawable.icon_my};
        // Runs from the last tab down so the first click moves away from the tab shown at start
        // and every click changes the tab.
        for (int i = 2; i >= 0; i--) {
            host.getTabWidget().getChildAt(i).performClick();
            ServerRule.await(() -> true);
            // Each tab's fragment is tagged with its index.
            Fragment shown = tabs.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            assertTrue(fragments[i].isInstance(shown));
            for (int t = 0; t < 3; t++) {
                assertEquals(t == i ? highlight[t] : normal[t], topIcon(host, t));
            }
        }
    }

    /** An object saved with its time ten minutes ago is still read within an hour, and not within five minutes. */
    @Test
    public void cachedObjectsKeepForTheirMinutes() {
        CacheHelper.saveObject("saved", "value", false, true);
        // Backdates the save time, kept under the key name plus timestampsec, to ten minutes ago
        // in ms: within one hour, over five minutes.
        SharedPreferencesHelper.getEditor(false).putLong("savedtimestampsec", System.currentTimeMillis() - 600000).commit();
        assertEquals("value", CacheHelper.openObjectHour("saved", false, 1));
        assertNull(CacheHelper.openObjectMinute("saved", false, 5));
    }

    /** Default dots: the selected one is drawn with the selected point, the others with the plain one. */
    @Test
    public void defaultDotsMarkTheSelectedOne() {
        Bitmap normal = ((BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(R.drawable.point_normal)).getBitmap();
        Bitmap selected = ((BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(R.drawable.point_selected)).getBitmap();
        BitmapUtil.setPointCount(2, 0);
        Bitmap dots = BitmapUtil.drawPoint(1, 0, 0);
        // c is the centre of one dot image; the first dot sits at the strip's left, the second
        // from half its width.
        int c = normal.getWidth() / 2;
        // The two images must differ at that pixel, or the checks below would prove nothing.
        assertNotEquals(normal.getPixel(c, c), selected.getPixel(c, c));
        assertEquals(normal.getPixel(c, c), dots.getPixel(c, c));
        assertEquals(selected.getPixel(c, c), dots.getPixel(dots.getWidth() / 2 + c, c));
    }

    /**
     * Reads the top compound drawable of the tab's label and the resource id Robolectric recorded
     * when creating it.
     */
    private static int topIcon(FragmentTabHost host, int tab) {
        TextView name = (TextView) host.getTabWidget().getChildAt(tab).findViewById(R.id.tabNameTv);
        Drawable top = name.getCompoundDrawables()[1];
        return shadowOf(top).getCreatedFromResId();
    }
}
