/*
 * Drives the category screen under Robolectric against the stub server. One test goes from the
 * mall tab through the brand, category and effect lists to the screens their taps start. The other
 * checks that the effect list is served from the response cache for an hour. Cache ages are
 * shifted in the SQLite table rather than waited out, and store values a test changes are put back
 * in finally blocks because every test shares the store.
 */
package com.weldarix.vshop.home;

import static com.weldarix.vshop.home.MallFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.datacenter.cachemanager.CacheManager;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.category.CategotyActivity;
import com.weldarix.vshop.ui.common.searchresult.SearchResultActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import stubserver.Store;

/** Issue 5: the brand, category and effect lists, their response cache, and the results they open. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * Runs once before the first test, so all tests of the class share one stub server and its
     * store.
     */
    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    private static ListView list(CategotyActivity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Returns only once the effect list holds one row per effect in the store, so callers can read
     * the names straight away.
     */
    private static CategotyActivity openCategories() {
        ServerRule.awaitToken();
        CategotyActivity a = Robolectric.buildActivity(CategotyActivity.class).setup().get();
        tapRow(list(a, R.id.category_sort), "功效");
        ServerRule.await(() -> list(a, R.id.category_usage_detial).getChildCount() == store().effects.size());
        return a;
    }

    /** Makes every cached answer older by the given minutes. */
    private static void age(int minutes) throws Exception {
        // Subtracts minutes × 60000 ms from every cached row's createtime through the manager's
        // private helper. For example, age(59) moves each entry back 3,540,000 ms, and the long
        // literal keeps the product out of int arithmetic.
        Field helper = CacheManager.class.getDeclaredField("cacheHelper");
        helper.setAccessible(true);
        ((SQLiteOpenHelper) helper.get(CacheManager.getCacheManager())).getWritableDatabase()
                .execSQL("UPDATE cache SET createtime = createtime - ?", new Object[]{minutes * 60000L});
    }

    @Test
    public void brandsCategoriesAndEffectsLoadAndATapOpensTheirResults() {
        // Cleared so the lists come from the server, not from answers an earlier test cached.
        CacheManager.getCacheManager().clearCache();
        FragmentTabActivity tabs = openMall();
        tabs.findViewById(R.id.title_right_menu).performClick();
        CategotyActivity a = follow(tabs, CategotyActivity.class).get();
        ListView brands = list(a, R.id.category_name_detial);
        // Expected rows: one header per initial in ascending TreeMap order, each followed by its
        // names in store order. For example, brands with initials L, B, L give B, its name, L,
        // then the two L names.
        TreeMap<String, List<String>> alpha = new TreeMap<>();
        for (Store.Named b : store().brands) {
            alpha.computeIfAbsent(b.initial, k -> new ArrayList<>()).add(b.name);
        }
        List<String> rows = new ArrayList<>();
        alpha.forEach((letter, names) -> {
            rows.add(letter);
            rows.addAll(names);
        });
        ServerRule.await(() -> brands.getCount() == rows.size());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < brands.getCount(); i++) {
            shown.add(((TextView) brands.getAdapter().getView(i, null, brands)).getText().toString());
        }
        assertEquals(rows, shown);

        View bar = a.findViewById(R.id.SideBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Touches the side bar 11.5/27 of the way down; the overlay must read L at once and be
        // gone after a second of main-looper time.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 11.5f / 27, 0));
        assertEquals("L", text(a, R.id.country_letter));
        assertEquals(View.VISIBLE, a.findViewById(R.id.country_letter).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.country_letter).getVisibility());

        tapRow(brands, "兰若");
        Intent brand = shadowOf(a).getNextStartedActivity();
        assertEquals(Arrays.asList("兰若", "5"), Arrays.asList(brand.getStringExtra("brandname"), brand.getStringExtra("brand_id")));

        // Switching to 品类 must hide both the side bar and the brand list.
        tapRow(list(a, R.id.category_sort), "品类");
        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(bar.getVisibility(), brands.getVisibility()));
        ListView cats = list(a, R.id.category_cate_detial);
        ServerRule.await(() -> texts(cats, 0).containsAll(Arrays.asList("护肤", "面霜", "彩妆", "口红")));

        tapRow(list(a, R.id.category_sort), "功效");
        ListView effects = list(a, R.id.category_usage_detial);
        ServerRule.await(() -> texts(effects, 0).containsAll(Arrays.asList("补水", "控油", "舒缓")));
        // The tap finishes the category screen and starts results whose only chip is the effect
        // and whose only goods row is g06.
        tapRow(effects, "控油");
        assertTrue(a.isFinishing());
        SearchResultActivity results = follow(a, SearchResultActivity.class).get();
        assertEquals(Arrays.asList("控油"), texts(results.findViewById(R.id.filt_name), 0));
        ServerRule.await(() -> goodsTitles(results).equals(Arrays.asList(title("g06"))));
    }

    @Test
    public void theListsAreAnsweredFromTheCacheForAnHourAndFromTheServerWhenItIsEmpty() throws Exception {
        CacheManager.getCacheManager().clearCache();
        Store.Named oily = store().effects.get(2);
        String name = oily.name;
        try {
            assertTrue(effectNames(openCategories()).contains(name));
            oily.name = "清爽控油";
            // Within the hour the cached answer is reused, so the renamed effect must not show
            // yet.
            assertTrue(effectNames(openCategories()).contains(name));
            age(59);
            assertTrue(effectNames(openCategories()).contains(name));
            // The entries are now 61 minutes old, past the hour, so the list is fetched again and
            // carries the new name.
            age(2);
            assertTrue(effectNames(openCategories()).contains("清爽控油"));
            // A second open still lacks the old name, so the stale answer is not served again.
            assertFalse(effectNames(openCategories()).contains(name));
        } finally {
            oily.name = name;
            CacheManager.getCacheManager().clearCache();
        }
    }

    private static List<String> effectNames(CategotyActivity a) {
        return texts(list(a, R.id.category_usage_detial), 0);
    }
}
